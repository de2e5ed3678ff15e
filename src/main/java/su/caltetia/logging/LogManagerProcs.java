package su.caltetia.logging;

import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.LogManager;

/**
 * Reads typed handler settings from the properties that LogManager loaded, the way LogManager does
 * for the JDK's own handlers. A missing or unusable value gives the default.
 */
public final class LogManagerProcs {

    private LogManagerProcs() {
    }

    /**
     * Returns the trimmed value of the property, or the default if it is not set.
     */
    public static String getStringProperty(final LogManager manager, final String name, final String defaultValue) {
        String val = manager.getProperty(name);
        return val == null ? defaultValue : val.trim();
    }

    /**
     * Parses the property as an int. A value that is not a number gives the default.
     */
    public static int getIntProperty(final LogManager manager, final String name, final int defaultValue) {
        String val = getStringProperty(manager, name, null);
        if (val == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Takes "true" or "1" as true and "false" or "0" as false, in any case. Any other value gives
     * the default.
     */
    public static boolean getBooleanProperty(final LogManager manager, final String name, final boolean defaultValue) {
        String val = getStringProperty(manager, name, "");
        if (val.equalsIgnoreCase("true") || val.equals("1")) {
            return true;
        }
        if (val.equalsIgnoreCase("false") || val.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Parses the property with Level.parse, so a level name or a number is accepted.
     */
    public static java.util.logging.Level getLevelProperty(final LogManager manager, final String name,
            final java.util.logging.Level defaultValue) {
        String val = getStringProperty(manager, name, null);
        if (val == null) {
            return defaultValue;
        }
        try {
            return java.util.logging.Level.parse(val);
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    /**
     * Creates the filter class named by the property with its no-argument constructor.
     */
    public static Filter getFilterProperty(final LogManager manager, final String name, final Filter defaultValue) {
        return newInstance(getStringProperty(manager, name, null), Filter.class, defaultValue);
    }

    /**
     * Creates the formatter class named by the property with its no-argument constructor.
     */
    public static Formatter getFormatterProperty(final LogManager manager, final String name,
            final Formatter defaultValue) {
        return newInstance(getStringProperty(manager, name, null), Formatter.class, defaultValue);
    }

    /**
     * Loads the class through the system class loader. A class that cannot be loaded, made or is
     * not of the wanted type gives the default.
     */
    private static <T> T newInstance(final String className, final Class<T> type, final T defaultValue) {
        if (className == null) {
            return defaultValue;
        }
        try {
            Class<?> c = ClassLoader.getSystemClassLoader().loadClass(className);
            return type.cast(c.getDeclaredConstructor().newInstance());
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
