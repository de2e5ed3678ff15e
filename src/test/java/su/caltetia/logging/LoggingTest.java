/*
 * Tests the core classes without any configuration file. The capture method swaps a logger's
 * handler chain for one handler that stores the records, so a test can inspect the raw LogRecord.
 * The tests cover LoggerManager's naming, caller fields and bundle handling, how the custom levels
 * rank, ChainFilter's delegation and CollectionContentPrinter's output.
 */
package su.caltetia.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggingTest {
    /**
     * Multi-line printing uses the platform line separator, so the expected text is built with the
     * same one.
     */
    private static final String NL = System.getProperty("line.separator");

    /** Collects what reaches the logger's own handler. */
    private static List<LogRecord> capture(final Logger logger) {
        final List<LogRecord> records = new ArrayList<>();
        // Turning off parent handlers keeps the records out of the root handlers, so the list
        // holds only what this logger publishes.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // The record is stored without formatting, so the message and parameters can be
                // checked as they were passed in.
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return records;
    }

    /** Wraps LoggerManager, as a caller's own logging class would. */
    private static class Wrapper {
        static LoggerManager create() {
            // The test expects the logger from this call to be named after LoggingTest, the class
            // that called create, and not after Wrapper.
            return new LoggerManager(1, null);
        }
    }

    @Test
    public void loggerManagerNamesItselfAndFillsTheCaller() {
        LoggerManager log = new LoggerManager();
        assertEquals(LoggingTest.class.getName(), log.getLogger().getName());
        assertEquals(LoggingTest.class.getName(), Wrapper.create().getLogger().getName());
        List<LogRecord> records = capture(log.getLogger());
        Exception thrown = new Exception("boom");

        log.warning(thrown, "value {0}", 42);

        assertEquals(1, records.size());
        LogRecord record = records.get(0);
        // The source class and method must be the test method, not a method inside LoggerManager.
        assertEquals(LoggingTest.class.getName(), record.getSourceClassName());
        assertEquals("loggerManagerNamesItselfAndFillsTheCaller", record.getSourceMethodName());
        // The pattern stays unformatted, and the value travels in the parameters.
        assertEquals("value {0}", record.getMessage());
        assertArrayEquals(new Object[] {42}, record.getParameters());
        assertSame(thrown, record.getThrown());
    }

    @Test
    public void loggerManagerDropsRecordsBelowTheLevelAndBundlesThatDoNotLoad() {
        // The test expects a bundle that cannot load to leave no bundle name and to throw nothing.
        LoggerManager log = new LoggerManager("test.below", "no.such.Bundle");
        assertNull(log.getLogger().getResourceBundleName());
        List<LogRecord> records = capture(log.getLogger());
        // INFO falls below WARNING and is dropped. FATAL_ERROR ranks above WARNING and is kept.
        log.getLogger().setLevel(Level.WARNING);

        log.info("dropped");
        log.log(Level.FATAL_ERROR, "kept");

        assertEquals(1, records.size());
        assertEquals("kept", records.get(0).getMessage());
    }

    @Test
    public void levelsRank() {
        Logger logger = Logger.getLogger("test.levels");
        // FATAL_ERROR ranks above SEVERE, ALWAYS ranks at least as high as BUG_REPORT, and OFF
        // ranks above ALWAYS.
        logger.setLevel(Level.FATAL_ERROR);
        assertFalse(logger.isLoggable(Level.SEVERE));
        assertTrue(logger.isLoggable(Level.FATAL_ERROR));
        logger.setLevel(Level.BUG_REPORT);
        assertTrue(logger.isLoggable(Level.ALWAYS));
        logger.setLevel(Level.OFF);
        assertFalse(logger.isLoggable(Level.ALWAYS));
    }

    @Test
    public void chainFilterFollowsThePreviousFilter() {
        LogRecord record = new LogRecord(Level.INFO, "m");
        ChainFilter filter = new ChainFilter();
        // With no previous filter, any non-null record passes and null is rejected.
        assertTrue(filter.isLoggable(record));
        assertFalse(filter.isLoggable(null));
        // A rejection from the previous filter decides the result.
        filter.setPreviousInChain(r -> false);
        assertFalse(filter.isLoggable(record));
        assertTrue(new ChainFilter(r -> true).isLoggable(record));
    }

    @Test
    public void collectionContentPrinterPrintsElements() {
        List<String> list = new ArrayList<>(Arrays.asList("a", null));
        // In multi-line mode, each element goes on its own line after a tab, and the ", "
        // separator stays before the line break.
        assertEquals("java.util.ArrayList [a, null]", new CollectionContentPrinter<>(list, false).toString());
        assertEquals("java.util.ArrayList [" + NL + "\ta, " + NL + "\tnull" + NL + "]",
                new CollectionContentPrinter<>(list, true).toString());
        // An empty collection prints as its class name and "[]".
        assertEquals("java.util.Collections$EmptyList []",
                new CollectionContentPrinter<>(Collections.emptyList(), false).toString());
    }
}
