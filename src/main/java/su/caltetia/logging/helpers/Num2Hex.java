package su.caltetia.logging.helpers;

/**
 * Вспомогательный класс для вывода целых чисел в шестнадцатеричной системе
 * счисления. Используется в сочетании с ведением логов при указании аргументов.
 */
public final class Num2Hex {
    /**
     * Значение
     */
    private final long value;

    /**
     * Количество отображаемых шестнадцатеричных цифр
     */
    private final int numHexDigits;

    /**
     * Кэш строки результата. Используется для кэширования
     * результатов формирования строки
     */
    private String cache;

    /**
     * Инициализация класса для преобразования byte в отображаемую в виде шестнадцатеричного представления строку
     *
     * @param value выводимое значение
     */
    public Num2Hex(byte value) {
        this.value = value;
        // The digit count follows the width of the source type, so widening to long does not
        // change the output length.
        numHexDigits = 2;
    }

    /**
     * Инициализация класса для преобразования short в отображаемую в виде шестнадцатеричного представления строку
     *
     * @param value выводимое значение
     */
    public Num2Hex(short value) {
        this.value = value;
        numHexDigits = 4;
    }

    /**
     * Инициализация класса для преобразования int в отображаемую в виде шестнадцатеричного представления строку
     *
     * @param value выводимое значение
     */
    public Num2Hex(int value) {
        this.value = value;
        numHexDigits = 8;
    }

    /**
     * Инициализация класса для преобразования long в отображаемую в виде шестнадцатеричного представления строку
     *
     * @param value выводимое значение
     */
    public Num2Hex(long value) {
        this.value = value;
        numHexDigits = 16;
    }

    @Override
    public final String toString() {
        if (cache == null) {
            StringBuilder sb = new StringBuilder();
            // Negative values are sign-extended in the long, so a byte -1 gives sixteen "F" digits
            // here.
            String hexStr = Long.toHexString(value).toUpperCase();
            // дополняем нулями до полного количество символов. Количество символов зависит от
            // конкретного целого числового типа данных
            int numZeroes = this.numHexDigits - hexStr.length();
            // For sign-extended negatives numZeroes is negative and nothing is added.
            for (int i = 0; i < numZeroes; i++) {
                sb.append('0');
            }
            sb.append(hexStr);
            // Only the last numHexDigits characters are kept. For byte -1, "FFFFFFFFFFFFFFFF"
            // becomes "FF". For 0x1A, "1A" stays "1A".
            cache = sb.substring(sb.length() - numHexDigits);
        }
        return cache;
    }
}
