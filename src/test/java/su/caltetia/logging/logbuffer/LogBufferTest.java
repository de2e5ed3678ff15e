/*
 * Tests LogBufferHandler and LogBufferControl. Each test starts from a configuration with a limit
 * of 3, a level and a filter that cannot be used, and a message-only SimpleFormatter. The handler
 * and its static record list are shared through static state, and the control reads and changes
 * them. The tests cover dropping the oldest records at the limit, publishing blocked while the
 * class lock is held, handler and logger levels, and the sorted loggers list file.
 */
package su.caltetia.logging.logbuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import su.caltetia.logging.TestConfig;

public class LogBufferTest {
    private static final String C = "su.caltetia.logging.logbuffer.LogBufferHandler";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LogBufferHandler handler;
    private LogBufferControl control;

    @Before
    public void configure() throws Exception {
        // The static ref and the static record list would otherwise carry records from an earlier
        // test in the same JVM.
        LogBufferHandler.ref = null;
        LogBufferHandler.getLogRecords().clear();
        // "NOPE" cannot be parsed, so the test expects the default level INFO. The filter class
        // cannot load, so there is no filter. The format %5$s prints only the message, so each
        // record reads "m1", "m2" and so on.
        handler = (LogBufferHandler) TestConfig.read("handlers=" + C,
                C + ".limit=3",
                C + ".level=NOPE",
                C + ".filter=no.such.Filter",
                C + ".formatter=java.util.logging.SimpleFormatter",
                "java.util.logging.SimpleFormatter.format=%5$s");
        // The loggers list file does not exist yet, so the first load returns an empty list.
        control = new LogBufferControl(new File(tmp.getRoot(), "loggers.properties").getPath());
    }

    @After
    public void reset() {
        LogManager.getLogManager().reset();
    }

    @Test
    public void keepsFormattedRecordsUpToTheLimit() {
        // Four records with a limit of 3 drop m1 and leave m2, m3 and m4. Offset 1 with count 2
        // then returns m3 and m4.
        for (int i = 1; i <= 4; i++) {
            Logger.getLogger("buffer").info("m" + i);
        }
        assertEquals(3, control.getLimit());
        assertEquals(3, control.getLogRecordCount());
        assertEquals(Arrays.asList("m3", "m4"), control.getLogRecords(1, 2));

        // After the limit drops to 1, the next record leaves only m5.
        control.setLimit(1);
        Logger.getLogger("buffer").info("m5");
        assertEquals(Arrays.asList("m5"), control.getLogRecords(0, control.getLogRecordCount()));
    }

    @Test
    public void publishWaitsWhileTheRecordsAreRead() throws Exception {
        Thread publisher = new Thread(() -> Logger.getLogger("buffer").info("m"));
        // getLogRecords and cloneLogRecords hold this lock while they read the records.
        synchronized (LogBufferHandler.class) {
            publisher.start();
            publisher.join(200);
            assertTrue(publisher.isAlive());
        }
        publisher.join();
        assertEquals(1, control.getLogRecordCount());
    }

    @Test
    public void handlerLevelFallsToTheDefaultAndCanBeSet() {
        assertEquals(Level.INFO, control.getHandlerLevel());
        assertNull(handler.getFilter());
        control.setHandlerLevel(Level.WARNING);
        Logger.getLogger("buffer").info("dropped");
        // setHandlerLevel changes the handler's own level, so the INFO record never reaches the
        // buffer.
        assertEquals(Level.WARNING, handler.getLevel());
        assertEquals(0, control.getLogRecordCount());
    }

    @Test
    public void loggerLevelsComeFromTheNearestAncestor() {
        Logger parent = Logger.getLogger("lb");
        Logger child = Logger.getLogger("lb.child");
        parent.setLevel(Level.FINE);
        // The leaf logger has no level of its own, so getLevel walks up to lb's FINE. Once
        // lb.child is set, that nearer ancestor's SEVERE is returned.
        assertEquals(Level.FINE, control.getLevel("lb.child.leaf"));
        control.setLevel("lb.child", Level.SEVERE);
        assertEquals(Level.SEVERE, child.getLevel());
        assertEquals(Level.SEVERE, control.getLevel("lb.child.leaf"));
        try {
            // A null level is expected to throw NullPointerException.
            control.setLevel("lb.child", null);
            fail("null level");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void loggersListIsSavedAndLoadedSorted() {
        assertTrue(control.loadLoggersList().isEmpty());
        control.saveLoggersList(new ArrayList<>(Arrays.asList("b.x", "a.y")));
        assertEquals(Arrays.asList("a.y", "b.x"), control.loadLoggersList());
    }
}
