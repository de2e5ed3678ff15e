package su.caltetia.logging.helpers;

/**
 * Класс-обёртка для метода {@code String#format(String, Object...)}. Используется в
 * сочетании с ведением логов при указании параметров. Позволяет сформировать
 * по определённым правилам строку по переданным данным. Использование:
 * <pre>
 * logger.log(
 *     Level.WARN,
 *     "{0} {1}",
 *     new Format("%d", 58),
 *     new Format("%s", "16.04-2012"));
 * </pre>
 * Результат:
 * <pre>
 * 58 16.04-2012
 * </pre>
 */
public class Format {
    /**
     * Данные, для сохранения в строку
     */
    private final Object value;

    /**
     * Формат строки
     */
    private final String format;

    /**
     * Инициализация класса
     * @param format    формат строки
     * @param value     данные, для сохранения в строку
     */
    public Format(String format, Object value) {
        // Null is rejected here, when the wrapper is built, rather than later inside the log call.
        // A null value is allowed.
        if ( format == null ) {
            throw new NullPointerException("format");
        }
        this.value = value;
        this.format = format;
    }

    @Override
    public String toString() {
        // Formatting is deferred to this call, so a pattern that does not match the value throws
        // here, not in the constructor.
        return String.format(format, value);
    }
}
