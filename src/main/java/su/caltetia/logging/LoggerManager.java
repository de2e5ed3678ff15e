/*
 * Wraps a java.util.logging Logger named after a class, an object's class, a given name or, in the
 * stack-based constructors, the class that created it. Each log call checks the level first. It
 * then builds a LogRecord carrying the parameters, the nearest resource bundle up the logger tree,
 * the logger name and the calling class and method found from the stack, and hands it to the
 * logger. The level-named helpers all lead into the four-argument log method.
 */
package su.caltetia.logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LoggerManager {
    private final Logger logger;

    /**
     * Names the logger after the class whose code runs new LoggerManager(); a static field in
     * class Foo gives a logger named after Foo. Any failure becomes an Error.
     */
    public LoggerManager() {
        try {
            logger = construct(getOwnerClass(0), null);
        } catch (final Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Names the logger after the frame depth steps above the constructing class: 0 is that class,
     * 1 is its caller, for a class that wraps LoggerManager.
     */
    public LoggerManager(final int depth, final String resourceBundleName) {
        try {
            logger = construct(getOwnerClass(depth), resourceBundleName);
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Frame 0 is this method, inside LoggerManager. Skipping LoggerManager frames therefore lands
     * on the caller, and depth more frames on the caller's callers.
     */
    private Class getOwnerClass(final int depth) throws ClassNotFoundException {
        // For a call through the default constructor in Foo, frames 0 and 1 are getOwnerClass and
        // the constructor, and frame 2 is Foo, so depth 0 returns Foo. A depth past the end of the
        // stack throws ArrayIndexOutOfBoundsException, which the constructors turn into an Error.
        StackTraceElement stes[] = new Throwable().getStackTrace();
        String cname;
        for (int i = 0; i < stes.length; ++i) {
            cname = stes[i].getClassName();
            if (!LoggerManager.class.getName().equals(cname)) {
                return Class.forName(stes[i + depth].getClassName());
            }
        }
        throw new Error("Owner class not found");
    }

    public LoggerManager(final Class c) {
        logger = construct(c, null);
    }

    public LoggerManager(final Object owner) {
        logger = construct(owner, null);
    }

    public LoggerManager(final String loggerName) {
        logger = construct(loggerName, null);
    }

    public LoggerManager(final Class c, final String resourceBundleName) {
        logger = construct(c, resourceBundleName);
    }

    public LoggerManager(final Object owner, final String resourceBundleName) {
        logger = construct(owner, resourceBundleName);
    }

    public LoggerManager(final String loggerName, final String resourceBundleName) {
        logger = construct(loggerName, resourceBundleName);
    }

    /**
     * A bundle name that cannot be loaded is set to null, so a missing bundle yields a logger
     * without a bundle instead of a MissingResourceException from Logger.getLogger.
     */
    private Logger construct(Class c, String resourceBundleName) {
        if (resourceBundleName != null) {
            try {
                ResourceBundle.getBundle(resourceBundleName);
            } catch (MissingResourceException e) {
                resourceBundleName = null;
            }
        }
        // A null class throws NullPointerException at getName.
        return Logger.getLogger(c.getName(), resourceBundleName);
    }

    private Logger construct(Object owner, String resourceBundleName) {
        if (owner == null) {
            throw new NullPointerException("owner");
        }
        if (resourceBundleName != null) {
            try {
                ResourceBundle.getBundle(resourceBundleName);
            } catch (MissingResourceException e) {
                resourceBundleName = null;
            }
        }
        return Logger.getLogger(owner.getClass().getName(), resourceBundleName);
    }

    private Logger construct(String loggerName, String resourceBundleName) {
        if (loggerName == null) {
            throw new NullPointerException("loggerName");
        }
        if (resourceBundleName != null) {
            try {
                ResourceBundle.getBundle(resourceBundleName);
            } catch (MissingResourceException e) {
                resourceBundleName = null;
            }
        }
        return Logger.getLogger(loggerName, resourceBundleName);
    }

    public Logger getLogger() {
        return logger;
    }

    public void log(final java.util.logging.Level level, final String msg, final Object... params) {
        log(level, null, msg, params);
    }

    public void log(final java.util.logging.Level level, final Throwable thrown) {
        log(level, thrown, null);
    }

    public void log(final java.util.logging.Level level, final Throwable thrown, String msg, final Object... params) {
        // Checked first so that records below the logger's level cost nothing to build.
        if (!logger.isLoggable(level)) {
            return;
        }
        // A throwable-only call arrives here with a null message, so log(level, thrown) records
        // the text "null" with the throwable and an empty parameter array.
        if (msg == null) {
            msg = "null";
        }
        LogRecord record = new LogRecord(level, msg);
        record.setThrown(thrown);
        record.setParameters(params);
        record.setResourceBundle(getEffectiveResourceBundle());
        record.setLoggerName(logger.getName());
        // The caller is set explicitly so that the source shown is the caller of this class, not a
        // frame inside it.
        inferCaller(record);
        logger.log(record);
    }

    /**
     * Level here is this package's subclass, and the SEVERE and other standard names it inherits
     * are the java.util.logging constants.
     */
    public void severe(final String msg, final Object... params) {
        log(Level.SEVERE, msg, params);
    }

    public void severe(final Throwable thrown) {
        log(Level.SEVERE, thrown);
    }

    public void severe(final Throwable thrown, String msg, final Object... params) {
        log(Level.SEVERE, thrown, msg, params);
    }

    public void warning(final String msg, final Object... params) {
        log(Level.WARNING, msg, params);
    }

    public void warning(final Throwable thrown) {
        log(Level.WARNING, thrown);
    }

    public void warning(final Throwable thrown, String msg, final Object... params) {
        log(Level.WARNING, thrown, msg, params);
    }


    public void info(final String msg, final Object... params) {
        log(Level.INFO, msg, params);
    }

    public void info(final Throwable thrown) {
        log(Level.INFO, thrown);
    }

    public void info(final Throwable thrown, String msg, final Object... params) {
        log(Level.INFO, thrown, msg, params);
    }

    public void config(final String msg, final Object... params) {
        log(Level.CONFIG, msg, params);
    }

    public void config(final Throwable thrown) {
        log(Level.CONFIG, thrown);
    }

    public void config(final Throwable thrown, String msg, final Object... params) {
        log(Level.CONFIG, thrown, msg, params);
    }

    public void fine(final String msg, final Object... params) {
        log(Level.FINE, msg, params);
    }

    public void fine(final Throwable thrown) {
        log(Level.FINE, thrown);
    }

    public void fine(final Throwable thrown, String msg, final Object... params) {
        log(Level.FINE, thrown, msg, params);
    }


    public void finer(final String msg, final Object... params) {
        log(Level.FINER, msg, params);
    }

    public void finer(final Throwable thrown) {
        log(Level.FINER, thrown);
    }

    public void finer(final Throwable thrown, String msg, final Object... params) {
        log(Level.FINER, thrown, msg, params);
    }

    public void finest(final String msg, final Object... params) {
        log(Level.FINEST, msg, params);
    }

    public void finest(final Throwable thrown) {
        log(Level.FINEST, thrown);
    }
    public void finest(final Throwable thrown, String msg, final Object... params) {
        log(Level.FINEST, thrown, msg, params);
    }


    /**
     * The first loop stops at the first Logger or LoggerManager frame, which is frame 0, since
     * this method runs inside LoggerManager. The second loop skips that run of frames and takes
     * the first other one. For Foo.bar calling info, the frames inferCaller, log, log and info are
     * skipped and Foo.bar is recorded. If no frame qualifies, the record is left as it was.
     */
    private void inferCaller(LogRecord record) {
        String cname;
        StackTraceElement stes[] = new Throwable().getStackTrace();
        int ix = 0;
        while (ix < stes.length) {
            StackTraceElement ste = stes[ix];
            cname = ste.getClassName();
            if ("java.util.logging.Logger".equals(cname) || "su.caltetia.logging.LoggerManager".equals(cname)) {
                break;
            }
            ++ix;

        }
        while (ix < stes.length) {
            StackTraceElement ste = stes[ix];
            cname = ste.getClassName();
            if ("java.util.logging.Logger".equals(cname) || "su.caltetia.logging.LoggerManager".equals(cname)) {
                ++ix;
                continue;
            }
            record.setSourceClassName(cname);
            record.setSourceMethodName(ste.getMethodName());
            return;
        }
    }

    /**
     * Walks from this logger up through its parents to the root and returns the first bundle
     * found.
     */
    private ResourceBundle getEffectiveResourceBundle() {
        Logger target = logger;
        while (target != null) {
            ResourceBundle rb = target.getResourceBundle();
            if (rb != null) {
                return rb;
            }
            target = target.getParent();
        }
        return null;
    }
}
