/*
 * Tests RmiLogHandler through its RMI control and viewer. Each test loads a configuration with a
 * limit of 3, a loggers list in the temporary folder and message-only formatting. It then exports
 * both objects and makes every call through stubs, so each argument and result crosses RMI. @After
 * unexports both objects and resets LogManager. The tests cover levels, the limit, the loggers
 * list, changing the loggers list path and publishing blocked while the class lock is held.
 */
package su.caltetia.logging.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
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

public class RmiTest {
    private static final String C = "su.caltetia.logging.rmi.RmiLogHandler";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RmiLogControlImpl controlImpl;
    private RmiLogViewerImpl viewerImpl;

    @Before
    public void export() throws Exception {
        // Stubs point at this machine's loopback.
        System.setProperty("java.rmi.server.hostname", "localhost");
        // The static ref and the static record list would otherwise carry records between tests.
        RmiLogHandler.ref = null;
        RmiLogHandler.getLogRecords().clear();
        TestConfig.read("handlers=" + C,
                C + ".limit=3",
                C + ".loggers_list=" + new File(tmp.getRoot(), "loggers.properties").getPath(),
                C + ".formatter=java.util.logging.SimpleFormatter",
                "java.util.logging.SimpleFormatter.format=%5$s");
        controlImpl = new RmiLogControlImpl();
        viewerImpl = new RmiLogViewerImpl();
    }

    @After
    public void unexport() throws Exception {
        // Forced unexporting lets the next test export new objects even if a call is still open.
        UnicastRemoteObject.unexportObject(controlImpl, true);
        UnicastRemoteObject.unexportObject(viewerImpl, true);
        LogManager.getLogManager().reset();
    }

    @Test
    public void controlAndViewerWorkThroughTheirStubs() throws Exception {
        // toStub returns the exported stub, so each call goes through RMI even within this JVM.
        RmiLogControl control = (RmiLogControl) RemoteObject.toStub(controlImpl);
        RmiLogViewer viewer = (RmiLogViewer) RemoteObject.toStub(viewerImpl);
        assertEquals(new File(tmp.getRoot(), "loggers.properties").getPath(), control.getLoggerPath());

        Logger logger = Logger.getLogger("rmi.app");
        // Setting "rmi" reaches "rmi.app" as its nearest ancestor with a level, so "dropped" never
        // reaches the handler.
        control.setLevel("rmi", Level.WARNING);
        assertEquals(Level.WARNING, control.getLevel("rmi.app"));
        logger.info("dropped");
        for (int i = 1; i <= 3; i++) {
            logger.warning("w" + i);
        }
        assertEquals(3, viewer.getLogRecordCount());
        // Offset 1 with count 2 gives w2 and w3.
        assertEquals(Arrays.asList("w2", "w3"), viewer.getLogRecords(1, 2));

        assertEquals(3, control.getLimit());
        // With the limit at 2 and the handler at SEVERE, the WARNING record is dropped. Adding "s"
        // leaves the buffer as w3 and s.
        control.setLimit(2);
        control.setHandlerLevel(Level.SEVERE);
        assertEquals(Level.SEVERE, control.getHandlerLevel());
        logger.warning("below handler level");
        logger.severe("s");
        assertEquals(Arrays.asList("w3", "s"), viewer.getLogRecords(0, viewer.getLogRecordCount()));

        assertTrue(control.loadLoggersList().isEmpty());
        control.saveLoggersList(new ArrayList<>(Arrays.asList("rmi.b", "rmi.a")));
        assertEquals(Arrays.asList("rmi.a", "rmi.b"), control.loadLoggersList());

        String other = new File(tmp.getRoot(), "other.properties").getPath();
        control.setLoggerPath(other);
        assertEquals(other, control.getLoggerPath());
        try {
            // A path that uses ".." to leave the loggers list folder is expected to be rejected,
            // and the earlier path stays in place.
            control.setLoggerPath(new File(tmp.getRoot(), "../outside.properties").getPath());
            fail("a path outside the loggers list folder");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(other, control.getLoggerPath());
    }

    @Test
    public void publishWaitsWhileTheRecordsAreRead() throws Exception {
        Thread publisher = new Thread(() -> Logger.getLogger("rmi.app").info("m"));
        // getLogRecords and cloneLogRecords hold this lock while they read the records.
        synchronized (RmiLogHandler.class) {
            publisher.start();
            publisher.join(200);
            assertTrue(publisher.isAlive());
        }
        publisher.join();
        assertEquals(1, RmiLogHandler.getLogRecords().size());
    }
}
