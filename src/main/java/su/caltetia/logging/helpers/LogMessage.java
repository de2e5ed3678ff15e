package su.caltetia.logging.helpers;

/**
 * Класс-обёртка формирования строки согласно форматированию
 * <p>
 * Используется в сочетании с ведением логов при указании параметров
 * Позволяет сформировать по определённым правилам строку по переданным
 * данным.
 * <p>
 * Использование:
 * <pre>
 * import static su.caltetia.logging.helpers.LogMessage.lfmt;
 *
 * logger.log(Level.WARN, lfmt("%d %s", someInt, someStr).toString());
 * </pre>
 * Результат:
 * <pre>
 * 58 Message
 * </pre>
 */
public class LogMessage {
    /**
     * Формат строки
     */
    private final String format;

    /**
     * Данные, для сохранения в строку
     */
    private final Object[] args;

    /**
     * Инициализация класса
     *
     * @param format формат строки
     * @param args   данные, для сохранения в строку
     */
    private LogMessage(String format, Object[] args) {
        // A null format fails at creation. The args array is stored as given, not copied.
        if (format == null) {
            throw new NullPointerException("format");
        }
        this.format = format;
        this.args = args;
    }

    @Override
    public String toString() {
        try {
            // Any failure while formatting, including one thrown by an argument's toString, is
            // turned into a marker text instead of being propagated.
            return String.format(format, args);
        } catch (Throwable t) {
            return "[Error while printing log message: " + t.toString() + "(" + format + ")]";
        }
    }

    /**
     * Возвращает объект, представляющий форматированное значение.
     *
     * @see    LogMessage#toString()
     *
     * @param format    формат строки
     * @param args      данные, для сохранения в строку
     * @return          объект, представляющий форматированное значение
     */
    public static LogMessage lfmt(String format, Object... args) {
        // No string work happens here. Formatting runs only when toString is called.
        return new LogMessage(format, args);
    }
}
