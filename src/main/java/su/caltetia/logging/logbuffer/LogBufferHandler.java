package su.caltetia.logging.logbuffer;

import java.util.LinkedList;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

import org.apache.commons.collections.list.TreeList;

import su.caltetia.logging.LogManagerProcs;

/**
 * Класс-обработчик для хранения логов в виде, удобном для дальнейшей выгрузки на UI. Класс использует
 * файл свойств logging.properties. Синтаксис конфигурационных настроек:<br />
 * <code>
 * classNameClass.level=INFO<br />
 * classNameClass.limit=100<br />
 * <br />
 * classNameClass.filter=some.package.SomeFilterClass<br />
 * classNameClass.formatter=some.package.SomeFormatterClass<br />
 * some.package.SomeFormatterClass.somesettings=[args]<br />
 * classNameClass.encoding=UTF-8
 * </code>
 * <br />
 *
 * @see java.util.logging.Level
 */
public class LogBufferHandler extends Handler {

    /** Массив записей логов. Используется для хранения записей логов в виде, удобном
     * для дальнейшего представления на стороне UI
     */
    private static final TreeList logRecords = new TreeList();

    /** Ограничение количества хранимых записей лога
     */
    private static int limit;

    /** Ссылка на экземпляр данного класса
     */
    public static volatile LogBufferHandler ref;

    /**
     * configure runs for every instance and rewrites the shared static limit, so the last handler
     * created decides it.
     */
    public LogBufferHandler() {
        configure();
        // Only the first instance becomes ref. Later instances do not replace it.
        if (ref == null) {
            ref = this;
        }
    }

    @Override
    public void publish(LogRecord record) {
        String msg;

        // Разрешён вывод записи?
        if (!isLoggable(record)) {
            return;
        }

        // Попытка форматирования сообщения
        try {
            // If formatting fails, the error goes to the ErrorManager and the record is dropped.
            msg = getFormatter().format(record);
        } catch (Exception ex) {
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }

        // Запись в БУФЕР!
        synchronized (LogBufferHandler.class) {
            // The formatted text is stored, not the LogRecord.
            logRecords.add(msg);
            // пока количество хранимых записей логов больше ограничения
            while (logRecords.size() > Math.max(limit, 0)) {
                // удаляем первый элемент
                logRecords.remove(0);
            }
        }
    }

    /**
     * Records stay only in memory, so there is nothing to flush or release.
     */
    @Override
    public void flush() {
        // NOOP
    }

    @Override
    public void close() throws SecurityException {
        // NOOP
    }

    /**
     * Геттер для получения размера списка хранимых сообщений
     * @see #setLimit(int)
     * @return количество хранимых записей логов
     */
    public static int getLimit() {
        return limit;
    }

    /**
     * Сеттер для установки размера списка хранимых сообщений
     * @see #getLimit()
     * @param limit количество хранимых записей логов
     */
    public static void setLimit(int limit) {
        LogBufferHandler.limit = limit;
    }

    /**
     * получение записи логов
     *
     * @return массив записей логов. Внимание! Получение записей синхронизировано!
     * Не злоупотребляйте частотой вызова этого метода.
     */
    public synchronized static TreeList getLogRecords() {
        // This returns the shared list itself, not a copy.
        return logRecords;
    }

    /**
     * Клонирование записей логов начиная с определённой. Позволяет не заботиться о синхронизации
     * @param startId индекс записи, с которой будет формироваться массив доступных
     * @param count   количество копируемых записей
     * @return список записей логов
     */
    public synchronized static LinkedList<String> cloneLogRecords(int startId, int count) {
        // The copy lets callers iterate without holding the lock. The range must lie within the
        // current size.
        return new LinkedList<>(logRecords.subList(startId, startId + count));
    }

    /**
     * Чтение настроек из файла свойств
     */
    private void configure() {
        LogManager manager = LogManager.getLogManager();
        final String cname = getClass().getName();

        // Defaults: limit 100, level INFO, no filter, XMLFormatter.
        setLimit(LogManagerProcs.getIntProperty(manager, cname + ".limit", 100));
        setLevel(LogManagerProcs.getLevelProperty(manager, cname + ".level", Level.INFO));
        setFilter(LogManagerProcs.getFilterProperty(manager, cname + ".filter", null));
        setFormatter(LogManagerProcs.getFormatterProperty(manager, cname + ".formatter", new XMLFormatter()));

        try {
            // An unsupported encoding falls back to null, which means the platform default
            // encoding.
            setEncoding(LogManagerProcs.getStringProperty(manager, cname + ".encoding", null));
        } catch (Exception ex) {
            try {
                setEncoding(null);
            } catch (Exception ex2) {
                // doing a setEncoding with null should always work.
            }
        }
    }
}
