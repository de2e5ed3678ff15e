/*
 * Tests DayFileHandler as java.util.logging builds it from properties. The handler has a main
 * pattern and two prefix entries, "app" and "db", and each file is written under a folder named
 * after the current date. Each test logs through ordinary loggers, flushes, and reads the XML
 * files back. It compares the message texts that follow the two start markers the handler writes
 * when it opens a file. The tests cover routing by the longest logger prefix, how levels
 * propagate, moving files to a subdirectory, adding entries at run time and reopening files on a
 * new day.
 */
package su.caltetia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DayFileHandlerTest {
    /**
     * Every property key starts with the handler's class name.
     */
    private static final String C = "su.caltetia.logging.DayFileHandler";
    /**
     * The lazy group makes each message element match on its own. Because '.' does not match line
     * breaks, a message that spans lines would be skipped.
     */
    private static final Pattern MESSAGE = Pattern.compile("<message>(.*?)</message>");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DayFileHandler handler;
    private String today;

    @Before
    public void configure() throws Exception {
        String dir = tmp.getRoot().getPath();
        // "loggers" lists the names of the entries. Each entry has a logger prefix, a file pattern
        // and a formatter. Only db sets its own level, SEVERE, while the handler itself is set to
        // FINE.
        handler = (DayFileHandler) TestConfig.read("handlers=" + C,
                C + ".pattern=" + dir + "/main.log",
                C + ".level=FINE",
                C + ".filter=su.caltetia.logging.ChainFilter",
                C + ".formatter=java.util.logging.XMLFormatter",
                C + ".loggers=app, db",
                C + ".app.logger=app",
                C + ".app.pattern=" + dir + "/app.log",
                C + ".app.formatter=java.util.logging.XMLFormatter",
                C + ".db.logger=app.db",
                C + ".db.pattern=" + dir + "/db.log",
                C + ".db.formatter=java.util.logging.XMLFormatter",
                C + ".db.level=SEVERE");
        // This gives the date as a four-digit year, a month and a day joined by hyphens. The tests
        // expect the handler to put each file in a folder of this name, between the pattern's
        // directory and its file name.
        today = String.format("%1$tY-%1$tm-%1$td", Calendar.getInstance());
    }

    @After
    public void reset() {
        // reset closes and removes every handler, so the files are released and the next test's
        // configuration starts from nothing.
        LogManager.getLogManager().reset();
    }

    /** The messages of a file after its two start markers, which must be there. */
    private List<String> records(final String path) throws Exception {
        // Flushing first makes the file hold every record published so far before it is read.
        handler.flush();
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
        List<String> messages = new ArrayList<>();
        for (Matcher m = MESSAGE.matcher(text); m.find();) {
            messages.add(m.group(1));
        }
        // If the file lacks the markers, get throws rather than failing the assertion.
        assertEquals("==== Starting log ====", messages.get(0));
        assertTrue(messages.get(1).startsWith("If you use a SecurityManager"));
        return messages.subList(2, messages.size());
    }

    @Test
    public void routesRecordsByTheLongestPrefix() throws Exception {
        assertEquals(Level.FINE, handler.getLevel());
        assertTrue(handler.getFilter() instanceof ChainFilter);
        assertTrue(handler.getFormatter() instanceof XMLFormatter);

        // app.core and app.net match only the "app" prefix, so they go to app.log. app.db.x
        // matches both "app" and "app.db", and the longer prefix sends it to db.log. The logger
        // "other" matches no entry and falls to main.log.
        Logger.getLogger("app.core").info("core");
        Logger.getLogger("app.net").info("net");
        // The record is SEVERE because the db entry drops anything below its own SEVERE level.
        Logger.getLogger("app.db.x").severe("db");
        Logger.getLogger("other").info("other");

        assertEquals(Arrays.asList("other"), records(today + "/main.log"));
        assertEquals(Arrays.asList("core", "net"), records(today + "/app.log"));
        assertEquals(Arrays.asList("db"), records(today + "/db.log"));
    }

    @Test
    public void setLevelReachesEntriesWithoutALevelOfTheirOwn() throws Exception {
        // The app entry has no level of its own, so it takes WARNING: "dropped" is filtered and
        // "kept" passes. The db entry keeps SEVERE, so its WARNING record is dropped.
        handler.setLevel(Level.WARNING);
        Logger.getLogger("app.core").info("dropped");
        Logger.getLogger("app.core").warning("kept");
        Logger.getLogger("app.db.x").warning("below own level");

        assertEquals(Arrays.asList("kept"), records(today + "/app.log"));
        // db.log must still exist and hold its two markers even though it has no records.
        assertEquals(Arrays.asList(), records(today + "/db.log"));
    }

    @Test
    public void setSubDirectoryMovesTheFiles() throws Exception {
        // The subdirectory goes between the pattern's directory and the date folder, giving
        // svc/<date>/main.log.
        handler.setSubDirectory("svc");
        Logger.getLogger("other").info("moved");

        assertFalse(new File(tmp.getRoot(), today + "/main.log").exists());
        assertEquals(Arrays.asList("moved"), records("svc/" + today + "/main.log"));
    }

    @Test
    public void addLoggerHandlerRoutesANewPrefix() throws Exception {
        String dir = tmp.getRoot().getPath();
        handler.addLoggerHandler(new DayFileHandler.LoggerHandler(new String[] {"net"}, dir + "/net.log"));
        Logger.getLogger("net.x").info("added");
        assertEquals(Arrays.asList("added"), records(today + "/net.log"));

        try {
            // A blank logger name and a blank pattern are each expected to throw
            // IllegalArgumentException.
            handler.addLoggerHandler(new DayFileHandler.LoggerHandler(new String[] {" "}, dir + "/x.log"));
            fail("blank logger name");
        } catch (IllegalArgumentException expected) {
        }
        try {
            handler.addLoggerHandler(new DayFileHandler.LoggerHandler(new String[] {"x"}, " "));
            fail("blank pattern");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void anotherDayReopensTheFiles() throws Exception {
        Logger.getLogger("other").info("yesterday");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Setting the private logDate to yesterday makes the next publish see a new day. After the
        // files are reopened, main.log holds only "today", so the earlier "yesterday" record no
        // longer appears in the file.
        Field logDate = DayFileHandler.class.getDeclaredField("logDate");
        logDate.setAccessible(true);
        logDate.set(handler, yesterday);

        Logger.getLogger("other").info("today");

        assertEquals(Arrays.asList("today"), records(today + "/main.log"));
    }
}
