package su.caltetia.logging.helpers;

/**
 * Класс дампа бинарных данных в виде их HEX представления. Используется в
 * сочетании с ведением логов при указании параметров. Формат строки:<br>
 * <code>af 2d 0c 1c 65 53 <b>[сепаратор]</b></code>
 * <p>
 * Использование:
 * <pre>
 * logger.log(
 *     Level.WARN,
 *     "HEX: {0};",
 *     new HexDump(byteArray, offset, length, sizeOfLine));
 * </pre>
 * Результат:
 * <pre>
 * HEX: f2 3a 33 a3 4d 8c ad 67
 *      68 8f 12 03 a8 ba f3 c3
 *      45 2d 77 34 32 fe 1a d2;
 * </pre>
 */
public class HexDump {
    /**
     * Данные
     */
    private final byte[] data;

    /**
     * Смещение в массиве данных, с которого начинается вывод
     */
    private final int offset;

    /**
     * Количество выводимых байт
     */
    private final int length;

    /**
     * Количество байт в строке. Если равно 0, то
     * строка будет формироваться, пока не закончатся данные [по умолчанию]
     */
    private final int sizeOfLine;

    /**
     * Значение по умолчанию количества байт в строке. Если равно 0, то строка будет формироваться,
     * пока не закончатся данные.
     */
    static final int DEFAULT_LINE_SIZE = 0;

    /**
     * Символ перевода строки
     */
    public static String newline = System.getProperty("line.separator");

    /**
     * Кэш дампа. Используется для кэширования результатов
     * формирования дампа
     */
    private String cache;

    /**
     * Инициализация класса
     * @param data          данные
     */
    public HexDump(byte[] data) {
        // A null array gets length 0 and later prints as the text "null".
        this(data, 0, (data != null) ? data.length : 0, DEFAULT_LINE_SIZE);
    }

    /**
     * Инициализация класса
     * @param data          данные
     * @param sizeOfLine    количество байт в строке. Если равно 0, то
     * строка будет формироваться, пока не закончатся данные [по умолчанию]
     */
    public HexDump(byte[] data, int sizeOfLine) {
        this(data, 0, (data != null) ? data.length : 0, sizeOfLine);
    }

    /**
     * Инициализация класса
     * @param data      данные
     * @param offset    смещение в массиве данных, с которого начинается вывод
     * @param length    количество выводимых байт
     */
    public HexDump(byte[] data, int offset, int length) {
        this(data, offset, length, DEFAULT_LINE_SIZE);
    }

    /**
     * Инициализация класса
     * @param data          данные
     * @param offset        смещение в массиве данных, с которого начинается вывод
     * @param length        количество выводимых байт
     * @param sizeOfLine    количество байт в строке. Если равно 0, то
     * строка будет формироваться, пока не закончатся данные [по умолчанию]
     */
    public HexDump(byte[] data, int offset, int length, int sizeOfLine) {
        // Bounds are checked only for a non-null array, so with null data any offset and length
        // are accepted.
        if ( data != null ) {
            if ( offset < 0 ) {
                throw new ArrayIndexOutOfBoundsException(offset);
            }
            if ( length < 0 ) {
                throw new IllegalArgumentException("length: " + length);
            }
            // The range must end inside the array. With 10 bytes, offset 8 and length 3 end at 11
            // and are rejected.
            if ( offset + length > data.length ) {
                throw new ArrayIndexOutOfBoundsException(offset + length);
            }
        }
        // Zero means one unbroken line. A negative size is rejected even when data is null.
        if ( sizeOfLine < 0 ) {
            throw new IllegalArgumentException("sizeOfLine: " + sizeOfLine);
        }
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.sizeOfLine = sizeOfLine;
    }

    /**
     * Функция дампа данных.
     * @return строка, представляющая собой дамп данных
     */
    private String hexDump() {
        if ( data == null ) {
            return "null";
        }
        // Number of bytes already written on the current line.
        int j = 0;
        StringBuilder sb = new StringBuilder();
        for ( int i = offset, end = offset + length; i < end; i++ ) {
            /*
             * Если строка заполнена нужное количество раз, то формируем новую,
             * предварительно удалив сепаратор предыдущей строки
             */
            if ( sizeOfLine != 0 && j == sizeOfLine ) {
                sb.setLength(sb.length() - 1);
                sb.append(newline);
                j = 0;
            }
            // The mask maps the signed byte to 0..255, so (byte)-14 prints as "f2" rather than
            // "fffffff2".
            String hex = Integer.toHexString(0xFF & data[i]);
            // Single-digit values are padded, so 0x0c gives "0c" and every byte takes exactly two
            // characters.
            if ( hex.length() == 1 ) {
                sb.append('0');
            }
            sb.append(hex);
            sb.append(' ');
            j++;
        }
        // The space after the last byte is kept. An empty range gives "".
        return sb.toString();
    }

    @Override
    public String toString() {
        // The dump is built on the first call only. Changes made to the array afterwards do not
        // appear in the output.
        if ( cache == null ) {
            cache = hexDump();
        }
        return cache;
    }
}
