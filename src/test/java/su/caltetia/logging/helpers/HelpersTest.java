/*
 * Tests the parameter helpers: hex, decimal, hexdump, string, format and lfmt. Each helper returns
 * an object whose toString makes the text only when it is printed. The tests check that text, both
 * directly and through SimpleFormatter.formatMessage, and check the exceptions thrown for bad
 * hexdump bounds.
 */
package su.caltetia.logging.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static su.caltetia.logging.helpers.LogFormatHelpers.decimal;
import static su.caltetia.logging.helpers.LogFormatHelpers.format;
import static su.caltetia.logging.helpers.LogFormatHelpers.hex;
import static su.caltetia.logging.helpers.LogFormatHelpers.hexdump;
import static su.caltetia.logging.helpers.LogFormatHelpers.string;
import static su.caltetia.logging.helpers.LogMessage.lfmt;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.junit.Test;

public class HelpersTest {
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void helpersFillARecordsParameters() {
        // formatMessage fills each {n} with its parameter's text.
        LogRecord record = new LogRecord(Level.INFO, "{0} {1} {2} {3} {4} {5}");
        record.setParameters(new Object[] {hex((byte) 0x1A), decimal(-5), hexdump(new byte[] {1, (byte) 0xF2}),
                string("привет".getBytes(StandardCharsets.UTF_8), "UTF-8"), format("%04d", 58), lfmt("%s-%d", "a", 7)});
        // hexdump writes lowercase bytes with a trailing space, which is why there are two spaces
        // before the decoded string. hex(byte) writes two uppercase digits.
        assertEquals("1A -5 01 f2  привет 0058 a-7", new SimpleFormatter().formatMessage(record));
    }

    @Test
    public void hexAndDecimalKeepTheWidthOfTheirType() {
        // The digit count follows the type: 2 for byte, 4 for short, 8 for int and 16 for long,
        // written in two's complement.
        assertEquals("FF", hex((byte) -1).toString());
        assertEquals("FFFE", hex((short) -2).toString());
        assertEquals("000000FF", hex(255).toString());
        assertEquals("FFFFFFFFFFFFFFFF", hex(-1L).toString());
        assertEquals("000000000000001A", hex(0x1AL).toString());
        // The byte is read as signed, so 0xFF prints as -1.
        assertEquals("-1", decimal((byte) 0xFF).toString());
        assertEquals("-32768", decimal(Short.MIN_VALUE).toString());
        assertEquals("9223372036854775807", decimal(Long.MAX_VALUE).toString());
    }

    @Test
    public void hexdumpBreaksLinesAndTakesARange() {
        byte[] data = {1, 2, 3, 4, 5};
        // With 2 bytes per line, a line break replaces the space after each full line, and the
        // last byte keeps its trailing space.
        assertEquals("01 02" + NL + "03 04" + NL + "05 ", hexdump(data, 2).toString());
        // Offset 1 and length 3 select the bytes at indexes 1 to 3.
        assertEquals("02 03 04 ", hexdump(data, 1, 3).toString());
        assertEquals("02" + NL + "03 ", hexdump(data, 1, 2, 1).toString());
        assertEquals("null", hexdump(null).toString());
    }

    @Test
    public void hexdumpRejectsBadBounds() {
        byte[] data = new byte[10];
        try {
            // Bounds that fall outside the array throw ArrayIndexOutOfBoundsException: here -1,
            // and 8 + 3 = 11 for ten bytes. A negative length or line size throws
            // IllegalArgumentException.
            hexdump(data, -1, 2);
            fail("negative offset");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            hexdump(data, 8, 3);
            fail("range past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            hexdump(data, 0, -1);
            fail("negative length");
        } catch (IllegalArgumentException expected) {
        }
        try {
            hexdump(data, -1);
            fail("negative line size");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lfmtReportsAPatternThatDoesNotFit() {
        // %d cannot take a String, so the text holds the exception's class name and ends with the
        // pattern in parentheses.
        String text = lfmt("%d", "x").toString();
        assertTrue(text, text.startsWith("[Error while printing log message: java.util.IllegalFormatConversionException"));
        assertTrue(text, text.endsWith("(%d)]"));
    }
}
