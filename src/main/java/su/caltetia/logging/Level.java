/*
 * Defines three extra levels beside the standard ones, all sharing SEVERE's resource bundle name.
 */
package su.caltetia.logging;

public class Level extends java.util.logging.Level {
    private final static String defaultBundle = SEVERE.getResourceBundleName(); 
    /**
     * OFF minus one passes every threshold except OFF.
     */
    public static final Level ALWAYS = new Level("ALWAYS", OFF.intValue() - 1, defaultBundle);
    /**
     * At 2000, this is above SEVERE's 1000 and FATAL_ERROR's 1100.
     */
    public static final Level BUG_REPORT = new Level("BUG REPORT", 2000, defaultBundle);
    public static final Level FATAL_ERROR = new Level("FATAL ERROR", SEVERE.intValue() + 100, defaultBundle);
	private static final long serialVersionUID = -5024269095010827948L;

    protected Level(String name, int value, String resourceBundleName) {
        super(name, value, resourceBundleName);
    }

    protected Level(String name, int value) {
        super(name, value);
    }
}
