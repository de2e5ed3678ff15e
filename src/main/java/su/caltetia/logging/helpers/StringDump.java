package su.caltetia.logging.helpers;

import java.nio.charset.Charset;

/**
 * Класс для представления массива байт в виде строки
 */
public class StringDump {
    /**
     * Данные, для сохранения в строку
     */
    private final byte[] data;

    /**
     * Кодировка
     */
    private final Charset charset;

    /**
     * Инициализация класса.
     * @param data      данные
     */
    public StringDump(byte[] data) {
        this.data = data;
        // The default charset is read once, when the wrapper is created.
        this.charset = Charset.defaultCharset();
    }

    /**
     * Инициализация класса.
     * @param data      данные
     * @param charset   кодировка
     */
    public StringDump(byte[] data, Charset charset) {
        this.data = data;
        this.charset = charset;
    }

    /**
     * Инициализация класса.
     * @param data          данные
     * @param charsetName   кодировка
     */
    public StringDump(byte[] data, String charsetName) {
        this.data = data;
        // An unknown or illegal charset name throws here, at construction, not when the log is
        // written.
        this.charset = Charset.forName(charsetName);
    }

    @Override
    public String toString() {
        // Malformed bytes are replaced with the charset's replacement characters. Null data throws
        // NullPointerException.
        return new String(data, charset);
    }
}
