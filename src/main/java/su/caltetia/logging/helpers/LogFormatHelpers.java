package su.caltetia.logging.helpers;

import java.nio.charset.Charset;

/**
 * Вспомогательный класс для более удобного формирования
 * сообщений для отправки в лог
 */
public class LogFormatHelpers {
    /**
     * Формирование строки формата согласно строке-формату
     *
     * @param format формат строки
     * @param value  объект для сохранения в строку
     * @return класс-обёртка форматированной строки
     */
    public static Format format(String format, Object value) {
        // A null format throws NullPointerException at this call, not when the message is written.
        return new Format(format, value);
    }

    /**
     * HEX представление байта
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Hex hex(byte value) {
        // Always two digits. Negative bytes show their low bits, so -1 gives "FF".
        return new Num2Hex(value);
    }

    /**
     * HEX представление 16-ти битного целого числа
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Hex hex(short value) {
        // Always four digits, so (short)-2 gives "FFFE".
        return new Num2Hex(value);
    }

    /**
     * HEX представление int
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Hex hex(int value) {
        // Always eight digits, so 255 gives "000000FF".
        return new Num2Hex(value);
    }

    /**
     * HEX представление long
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Hex hex(long value) {
        // Always sixteen digits, so a long is never cut short.
        return new Num2Hex(value);
    }

    /**
     * Представление байта в виде десятичного числа
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Dec decimal(byte value) {
        // Signed decimal, so (byte)0xFF prints "-1", while hex() prints "FF".
        return new Num2Dec(value);
    }

    /**
     * Представление 16-ти битного целого числа в виде десятичного числа
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Dec decimal(short value) {
        return new Num2Dec(value);
    }

    /**
     * Представление int в виде десятичного числа
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Dec decimal(int value) {
        return new Num2Dec(value);
    }

    /**
     * Представление long в виде десятичного числа
     *
     * @param value значение
     * @return класс-обёртка строки
     */
    public static Num2Dec decimal(long value) {
        return new Num2Dec(value);
    }

    /**
     * Визуализация массива байт в кодировке по умолчанию
     *
     * @param data данные
     * @return класс-обёртка строки
     */
    public static StringDump string(byte[] data) {
        // Uses the JVM default charset, so the output depends on the platform setting.
        return new StringDump(data);
    }

    /**
     * Визуализация массива байт в кодировке
     *
     * @param data    данные
     * @param charset кодировка
     * @return класс-обёртка строки
     */
    public static StringDump string(byte[] data, Charset charset) {
        // Bytes are decoded only when toString is called, not here.
        return new StringDump(data, charset);
    }

    /**
     * Визуализация массива байт в кодировке
     *
     * @param data        данные
     * @param charsetName набор символов
     * @return класс-обёртка строки
     */
    public static StringDump string(byte[] data, String charsetName) {
        // Charset.forName throws at this call for an unknown or illegal name.
        return new StringDump(data, charsetName);
    }

    /**
     * Визуализация массива байт в виде HEX строки. Формат представления:<br>
     * <code>af 2d 0c 1c 65 53 <b>[сепаратор]</b></code>
     *
     * @param data данные
     * @return класс-обёртка дампа
     */
    public static HexDump hexdump(byte[] data) {
        // Null data is accepted and prints as "null".
        return new HexDump(data);
    }

    /**
     * Визуализация массива байт в виде HEX строки. Формат представления:<br>
     * <code>af 2d 0c 1c 65 53 <b>[сепаратор]</b></code>
     *
     * @param data       данные
     * @param sizeOfLine количество выводимых байт в строке. Если 0, то
     *                   данные будут выводиться в одну строку
     * @return класс-обёртка дампа
     */
    public static HexDump hexdump(byte[] data, int sizeOfLine) {
        // A negative sizeOfLine throws IllegalArgumentException. Zero keeps everything on one
        // line.
        return new HexDump(data, sizeOfLine);
    }

    /**
     * Визуализация массива байт в виде HEX строки. Формат представления:<br>
     * <code>af 2d 0c 1c 65 53 <b>[сепаратор]</b></code>
     *
     * @param data   данные
     * @param offset сдвиг, с которого начинаются выводимые байты
     * @param length количество выводимых байт
     * @return класс-обёртка дампа
     */
    public static HexDump hexdump(byte[] data, int offset, int length) {
        // Bounds are checked right away. If offset plus length runs past the array,
        // ArrayIndexOutOfBoundsException is thrown.
        return new HexDump(data, offset, length);
    }

    /**
     * Визуализация массива байт в виде HEX строки. Формат представления:<br>
     * <code>af 2d 0c 1c 65 53 <b>[сепаратор]</b></code>
     *
     * @param data       данные
     * @param offset     сдвиг, с которого начинаются выводимые байты
     * @param length     количество выводимых байт
     * @param sizeOfLine количество выводимых байт в строке. Если 0, то
     *                   данные будут выводиться в одну строку
     * @return класс-обёртка дампа
     */
    public static HexDump hexdump(byte[] data, int offset, int length, int sizeOfLine) {
        return new HexDump(data, offset, length, sizeOfLine);
    }
}
