package su.caltetia.logging.helpers;

/**
 * Вспомогательный класс для вывода целых чисел в десятичной системе счисления.
 * Используется в сочетании с ведением логов при указании аргументов.
 */
public final class Num2Dec {
    /**
     * Значение
     */
    private final long value;
    /**
     * Кэш строки результата. Используется для кэширования
     * результатов формирования строки
     */
    private String cache;

    /**
     * Инициализация класса для преобразования byte в отображаемую в виде десятичного числа строку
     *
     * @param value выводимое значение
     */
    public Num2Dec(byte value) {
        // The value is widened to long with its sign kept, so (byte)-1 prints "-1".
        this.value = value;
    }

    /**
     * Инициализация класса для преобразования short в отображаемую в виде десятичного числа строку
     *
     * @param value выводимое значение
     */
    public Num2Dec(short value) {
        this.value = value;
    }

    /**
     * Инициализация класса для преобразования int в отображаемую в виде десятичного числа строку
     *
     * @param value выводимое значение
     */
    public Num2Dec(int value) {
        this.value = value;
    }

    /**
     * Инициализация класса для преобразования long в отображаемую в виде десятичного числа строку
     *
     * @param value выводимое значение
     */
    public Num2Dec(long value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        if (cache == null) {
            // The text is computed once and then reused. Two concurrent first calls may each
            // compute it, but both produce the same string.
            cache = Long.toString(value);
        }
        return cache;
    }
}
