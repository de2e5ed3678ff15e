package su.caltetia.logging.logbuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import su.caltetia.logging.LoggerManager;

/**
 * Control facade over the static buffer of LogBufferHandler and over a properties file whose keys
 * are logger names.
 */
public class LogBufferControl
{
    private static final LoggerManager log = new LoggerManager();

    private final String loggerPath;

    /**
     *  @param loggerPath путь к файлу свойств, ключами которого являются имена логгеров
     */
    public LogBufferControl(String loggerPath)
    {
        this.loggerPath = loggerPath;
    }


    /**
     *  счётчик количества записей в логе
     */
    public int getLogRecordCount()
    {
        // This counts the single static buffer that all handlers share.
        return LogBufferHandler.getLogRecords().size();
    }

    /**
     * Получение массива хранимых записей начиная с определённой
     *
     * @param startId индекс записи, с которой будет формироваться массив доступных
     * @param count   количество записей в массиве
     * @return список записей логов
     */
    public List<String> getLogRecords(int startId, int count)
    {
        // startId plus count must not exceed the buffer size, or subList throws
        // IndexOutOfBoundsException.
        return LogBufferHandler.cloneLogRecords(startId, count);
    }

    /**
     *  Получение уровня отладки
     */
    public Level getLevel(final String loggerName)
    {
        // Walks up to the nearest ancestor that has an explicit level, the level actually in
        // effect. Some ancestor, at least the root logger, must have one.
        Logger logger = Logger.getLogger(loggerName);

        while(logger.getLevel() == null)
            logger = logger.getParent();

        return logger.getLevel();
    }

    /**
     *  Установка уровня отладки
     */
    public void setLevel(final String loggerName, Level level)
    {
        // Null is rejected here, although Logger.setLevel(null) would make the logger inherit its
        // parent's level.
        if (level == null)
            throw new NullPointerException("level");

        log.log(Level.FINE, "Установка уровня лога {0} для {1}", level, loggerName);

        Logger.getLogger(loggerName).setLevel(level);
    }

    /**
     *  Получение уровня логгирования обработчика
     */
    public Level getHandlerLevel()
    {
        // ref belongs to the first LogBufferHandler created and is null until one exists.
        return LogBufferHandler.ref.getLevel();
    }

    /**
     *  Установка уровня логгирования обработчика
     */
    public void setHandlerLevel(Level level)
    {
        log.log(Level.FINE, "Установка уровня лога {0} для {1}", level, getClass().getName());

        LogBufferHandler.ref.setLevel(level);
    }

    /**
     * Метод для получения ограничения по количеству хранимых записей в логе
     *
     * @return количество записей, которые будет хранить буфер
     */
    public int getLimit()
    {
        return LogBufferHandler.getLimit();
    }

    /**
     * Метод для установки ограничения по количеству хранимых записей в логе
     *
     * @param bufferSize количество записей, которые будет хранить буфер
     */
    public void setLimit(int bufferSize)
    {
        // Lowering the limit does not trim at once. The extra oldest records are dropped when the
        // next record is published.
        LogBufferHandler.setLimit(bufferSize);
    }

    /**
     * Only the keys of the file are used and values are ignored. A missing file gives an empty
     * list. The result is always sorted.
     */
    public List<String> loadLoggersList()
    {
        List<String> loggers = new LinkedList<>();
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(new File(loggerPath));
            final Properties p = new Properties();
            p.load(fis);
            for (String loggerName : p.stringPropertyNames())
                loggers.add(loggerName);
        }
        catch (FileNotFoundException ex) { /* Сontinue */ }
        catch (IOException ex)
        {
            log.log(Level.WARNING, ex, "Не удалось загрузить список логгеров из файла {0}", loggerPath);
        }
        finally
        {
            if (fis != null)
                try { fis.close(); } catch (IOException ignored) {}
        }

        Collections.sort(loggers);
        return loggers;
    }

    public void saveLoggersList(final List<String> loggers)
    {
        // The caller's list is sorted in place.
        Collections.sort(loggers);

        FileOutputStream fos = null;
        try
        {
            // The file is overwritten entirely.
            fos = new FileOutputStream(new File(loggerPath));
            final Properties p = new Properties();

            // Each name is stored as a key with an empty value, matching loadLoggersList, which
            // reads only keys.
            for (int i = 0; i < loggers.size(); i++)
                p.setProperty(loggers.get(i), "");

            p.store(fos, null);
        }
        catch (final IOException ex)
        {
            log.log(Level.WARNING, ex, "Не удалось сохранить список логгеров в файл {0}", loggerPath);
        }
        finally
        {
            if (fos != null)
                try { fos.close(); } catch (IOException ignored) {}
        }
    }
}
