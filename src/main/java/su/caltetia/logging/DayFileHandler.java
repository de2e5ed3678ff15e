/*
 * Writes log records into one folder per day, with one FileHandler for each logger-name prefix,
 * set up from LogManager properties or added through addLoggerHandler. The handlers map ties name
 * prefixes to LoggerHandler entries. The empty key holds the main entry, which every constructor
 * sets up, and other entries borrow from it any encoding, level, filter or formatter they leave
 * unset. Each constructor runs configure, then parsePattern to split patterns into folder and
 * file, then checkDateChange to open the files. On each publish, checkDateChange reopens the files
 * under a new day folder if the day has changed, and the record goes to the entry with the longest
 * matching prefix.
 */
package su.caltetia.logging;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class DayFileHandler extends Handler {

    /** Files for log */
    private final TreeMap<String, LoggerHandler> handlers = new TreeMap<String, LoggerHandler>();
    /** Last log datetime */
    private volatile Calendar logDate;
    /** Some naming to subdirectories to make subsystem identifiable */
    private volatile String subDirectory;

    /**
     * Only this constructor reads the comma list in the <class>.loggers property and so loads
     * entries beyond the main one. The other constructors read the main entry from properties and
     * then override its pattern and sizes with their arguments.
     */
    public DayFileHandler() throws IOException, SecurityException {
        configure(true);
        parsePattern();
        checkDateChange();
    }

    public DayFileHandler(final String pattern)
            throws IOException,
            SecurityException {
        // An empty pattern is rejected before any configuration is read, and a null pattern throws
        // NullPointerException at this check.
        if (pattern.length() < 1) {
            throw new IllegalArgumentException();
        }
        configure(false);
        LoggerHandler handler = handlers.get("");
        handler.pattern = pattern;
        // A limit of 0 means FileHandler applies no size limit, and a count of 1 keeps a single
        // file; both replace the values taken from the properties.
        handler.limit = 0;
        handler.count = 1;
        parsePattern();
        checkDateChange();
    }

    public DayFileHandler(final String pattern, final boolean append)
            throws IOException,
            SecurityException {
        if (pattern.length() < 1) {
            throw new IllegalArgumentException();
        }
        configure(false);
        LoggerHandler handler = handlers.get("");
        handler.pattern = pattern;
        handler.limit = 0;
        handler.count = 1;
        // Here append comes only from the argument, while the one-argument form keeps the .append
        // property, which defaults to false.
        handler.append = append;
        parsePattern();
        checkDateChange();
    }

    public DayFileHandler(final String pattern, final int limit, final int count)
            throws IOException,
            SecurityException {
        // FileHandler needs a limit of 0 or more and a count of at least 1. Here bad values throw,
        // whereas configure clamps them.
        if (limit < 0 || count < 1 || pattern.length() < 1) {
            throw new IllegalArgumentException();
        }
        configure(false);
        LoggerHandler handler = handlers.get("");
        handler.pattern = pattern;
        handler.limit = limit;
        handler.count = count;
        parsePattern();
        checkDateChange();
    }

    public DayFileHandler(
            final String pattern,
            final int limit,
            final int count,
            final boolean append)
            throws IOException,
            SecurityException {
        if (limit < 0 || count < 1 || pattern.length() < 1) {
            throw new IllegalArgumentException();
        }
        configure(false);
        LoggerHandler handler = handlers.get("");
        handler.pattern = pattern;
        handler.limit = limit;
        handler.count = count;
        handler.append = append;
        parsePattern();
        checkDateChange();
    }

    /**
     * Builds entries keyed by property prefix: the main entry reads <class>.level, <class>.pattern
     * and so on, and an extra entry named app reads <class>.app.level, <class>.app.pattern and so
     * on. Each entry is then registered under the logger names in its .logger property.
     */
    private void configure(boolean shouldLoadAdditionalLoggers) {
        LogManager manager = LogManager.getLogManager();
        String cname = getClass().getName();
        TreeMap<String, LoggerHandler> configHandlers = new TreeMap<String, LoggerHandler>();
        if (shouldLoadAdditionalLoggers) {
            String[] loggers = LogManagerProcs.getStringProperty(manager, cname + ".loggers", "").split(",");
            for (int i = 0; i < loggers.length; ++i) {
                configHandlers.put(loggers[i].trim(), new LoggerHandler());
            }
        }
        // This is put after the loop so that a blank name in the .loggers list cannot keep its own
        // entry under the empty key. The empty key also sorts first in the TreeMap, so the main
        // entry is configured and registered before any extra one.
        configHandlers.put("", new LoggerHandler());
        // Level here is this package's subclass, so Level.INFO is the inherited standard INFO
        // constant.
        java.util.logging.Level defaultLevel = LogManagerProcs.getLevelProperty(manager, cname
                + ".level", Level.INFO);
        for (Map.Entry<String, LoggerHandler> entry : configHandlers.entrySet()) {
            String loggerPrefix = entry.getKey();
            LoggerHandler handler = entry.getValue();
            if (!"".equals(loggerPrefix)) {
                loggerPrefix = "." + loggerPrefix;
            }
            // Only the main entry gets a default level. Extra entries keep null and later take the
            // main FileHandler's level in initFH.
            handler.level = LogManagerProcs.getLevelProperty(manager, cname
                    + loggerPrefix + ".level",
                    ("".equals(loggerPrefix) ? defaultLevel : null));
            // An unset .logger property splits to a single empty name, which puts the main entry
            // under the empty key that routing and initFH rely on. An extra entry left unset also
            // yields the empty name, and it is skipped below because the main entry already holds
            // that name.
            handler.logNames = LogManagerProcs.getStringProperty(manager, cname
                    + loggerPrefix + ".logger", "").split(",");
            for (int i = 0; i < handler.logNames.length; ++i) {
                handler.logNames[i] = handler.logNames[i].trim();
            }
            handler.pattern = LogManagerProcs.getStringProperty(manager, cname
                    + loggerPrefix + ".pattern", "log/java%u.log");
            handler.limit = LogManagerProcs.getIntProperty(manager, cname
                    + loggerPrefix + ".limit", 0);
            // A negative limit is clamped to 0 and a count of 0 or less to 1, where FileHandler
            // itself would throw on them.
            if (handler.limit < 0) {
                handler.limit = 0;
            }
            handler.count = LogManagerProcs.getIntProperty(manager, cname
                    + loggerPrefix + ".count", 1);
            if (handler.count <= 0) {
                handler.count = 1;
            }
            handler.append = LogManagerProcs.getBooleanProperty(manager, cname
                    + loggerPrefix + ".append", false);
            handler.filter = LogManagerProcs.getFilterProperty(manager, cname
                    + loggerPrefix + ".filter", null);
            handler.formatter = LogManagerProcs.getFormatterProperty(manager,
                    cname + loggerPrefix + ".formatter", new SimpleFormatter());
            handler.encoding = LogManagerProcs.getStringProperty(manager, cname
                    + loggerPrefix + ".encoding", null);
            // The main entry's settings also become this Handler's own. Calling super leaves the
            // per-file handlers untouched; they get their settings in initFH.
            if ("".equals(loggerPrefix)) {
                super.setLevel(handler.level);
                super.setFilter(handler.filter);
                super.setFormatter(handler.formatter);
                // If the encoding is rejected, it falls back to null, the platform default, so
                // construction carries on.
                try {
                    super.setEncoding(handler.encoding);
                } catch (Exception ex) {
                    try {
                        super.setEncoding(null);
                    } catch (Exception ex2) {
                        // doing a setEncoding with null should always work.
                    }
                }
            }
            // A name that is already mapped keeps its first entry, so when entries share a name,
            // the one configured earlier in key order wins it.
            synchronized (handlers) {
                for (int i = 0; i < handler.logNames.length; ++i) {
                    if (handlers.get(handler.logNames[i]) != null) {
                        continue;
                    }
                    handlers.put(handler.logNames[i], handler);
                }
            }
        }
    }

    private void parsePattern() {
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                doParsePattern(handler);
            }
        }
    }

    /**
     * Splits at the last / or \ and keeps the separator on the folder part. For example,
     * "log/java%u.log" gives "log/" and "java%u.log", and a pattern with no separator gives an
     * empty folder.
     */
    private void doParsePattern(final LoggerHandler handler) {
        int lastSepIdx = Math.max(handler.pattern.lastIndexOf('/'),
                handler.pattern.lastIndexOf('\\'));
        if (lastSepIdx != -1) {
            handler.patternDir = handler.pattern.substring(0, lastSepIdx + 1);
            handler.patternFile = handler.pattern.substring(lastSepIdx + 1);
        } else {
            handler.patternDir = "";
            handler.patternFile = handler.pattern;
        }
    }

    /**
     * Inserts the day folder between the pattern's folder and its file name, after the
     * subdirectory if one is set. With subdirectory web, "log/java%u.log" becomes
     * log/web/<year>-<month>-<day>/java%u.log. logDate must already be set, which checkDateChange
     * does.
     */
    private String generatePattern(final LoggerHandler handler) {
        String strDate = String.format("%1$tY-%1$tm-%1$td", logDate);
        if (subDirectory != null && !subDirectory.trim().isEmpty()) {
            return handler.patternDir + subDirectory + '/' + strDate + '/'
                    + handler.patternFile;
        } else {
            return handler.patternDir + strDate + '/' + handler.patternFile;
        }
    }

    private void initFH(final LoggerHandler handler) throws IOException {
        String path = generatePattern(handler);
        // Creates the day folder first, because FileHandler does not create missing directories.
        new File(path).getParentFile().mkdirs();
        // The main entry is opened first if needed, because the settings below fall back to its
        // FileHandler for anything this entry leaves null.
        LoggerHandler main = handlers.get("");
        if (main != handler && main.fh == null) {
            initFH(main);
        }
        handler.fh = new FileHandler(path, handler.limit, handler.count,
                handler.append);
        handler.file = new File(path);
        handler.fh.setEncoding((handler.encoding != null ? handler.encoding
                : main.fh.getEncoding()));
        handler.fh.setLevel(handler.level != null ? handler.level : main.fh
                .getLevel());
        handler.fh.setFilter(handler.filter != null ? handler.filter : main.fh
                .getFilter());
        handler.fh.setFormatter(handler.formatter != null ? handler.formatter
                : main.fh.getFormatter());
        // Level.ALWAYS is just below OFF, so these opening lines pass any level threshold except
        // OFF, though the entry's filter can still drop them.
        LogRecord rec = new LogRecord(Level.ALWAYS, "==== Starting log ====");
        rec.setLoggerName("System Message");
        handler.fh.publish(rec);
        rec = new LogRecord(
                Level.ALWAYS,
                "If you use a SecurityManager ensure it provides FilePermission \"delete\" for log files' locks, or folders will not be changed on date change");
        rec.setLoggerName("System Message");
        handler.fh.publish(rec);
    }

    /**
     * Only the day of month is compared with the last recorded day. The first call, and any call
     * after the day number changes, closes and reopens every entry in a fresh day folder.
     * Iteration starts at the empty key, so the main entry is reopened before the entries that
     * borrow its settings. An entry mapped under several names is reopened once for each name.
     */
    private synchronized void checkDateChange()
            throws IOException,
            SecurityException {
        Calendar today = Calendar.getInstance();
        if (logDate == null
                || logDate.get(Calendar.DAY_OF_MONTH) != today
                        .get(Calendar.DAY_OF_MONTH)) {
            logDate = today;
            synchronized (handlers) {
                for (Map.Entry<String, LoggerHandler> entry : handlers
                        .entrySet()) {
                    LoggerHandler handler = entry.getValue();
                    if (handler.fh != null) {
                        handler.fh.close();
                    }
                    initFH(handler);
                }
            }
        }
    }

    /**
     * Routing takes the longest key that is a prefix of the logger name. Prefixes of a name sort in
     * order of length, so walking down from floorEntry, the first key that is a prefix is the
     * longest. The "" key of the main handler is a prefix of every name. With keys "", "com.a" and
     * "com.a.x", "com.a.b" and "com.a.y" go to "com.a", while "com.b" goes to the main handler.
     */
    @Override
    public void publish(LogRecord record) {
        try {
            // This runs before routing so that a record written just after the day changes goes to
            // the new folder.
            checkDateChange();
            LoggerHandler handler = null;
            // A record with no logger name is routed as the empty name, which only the main entry
            // matches.
            String loggerName = record.getLoggerName() == null ? "" : record.getLoggerName();
            synchronized (handlers) {
                Map.Entry<String, LoggerHandler> entry = handlers
                        .floorEntry(loggerName);
                // The loop always ends, because the empty key is a prefix of every name. Matching
                // is by plain string prefix, not by dot-separated parts. With keys "", "com.a" and
                // "com.a.x", the name "com.ab" gets floorEntry "com.a.x", which is not a prefix,
                // then lowerEntry "com.a", which is.
                while (!loggerName.startsWith(entry.getKey())) {
                    entry = handlers.lowerEntry(entry.getKey());
                }
                handler = entry.getValue();
                // This Handler's own level and filter are not checked here; the chosen FileHandler
                // applies its own.
                handler.fh.publish(record);
            }
        } catch (Exception ex) {
            // Any failure, including one while reopening files on a new day, goes to the
            // ErrorManager instead of reaching the logger.
            reportError(null, ex, ErrorManager.OPEN_FAILURE);
        }
    }

    @Override
    public void flush() {
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null) {
                    handler.fh.flush();
                }
            }
        }
    }

    /**
     * Closes the files but keeps the entries and their fh references, so a later date change
     * closes them again and opens new ones.
     */
    @Override
    public void close() throws SecurityException {
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null) {
                    handler.fh.close();
                }
            }
        }
    }

    /**
     * Used when the subdirectory changes. After closing each entry, it deletes the File recorded
     * for that entry and then the file's folder; File.delete removes a folder only if it is empty.
     */
    private void deleteLogFiles() {
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null) {
                    handler.fh.close();
                    handler.file.delete();
                    handler.file.getParentFile().delete();
                }
            }
        }
    }

    /**
     * The level goes to the main FileHandler and to entries that have no level of their own and so
     * were taking the main one.
     */
    @Override
    public synchronized void setLevel(java.util.logging.Level newLevel) throws SecurityException {
        super.setLevel(newLevel);
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null
                        && ("".equals(entry.getKey()) || handler.level == null)) {
                    handler.fh.setLevel(newLevel);
                }
            }
        }
    }

    /**
     * An entry that had no filter takes the new one and keeps it stored, so initFH reuses it when
     * the files are reopened.
     */
    @Override
    public void setFilter(Filter newFilter) throws SecurityException {
        super.setFilter(newFilter);
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null
                        && ("".equals(entry.getKey()) || handler.filter == null)) {
                    handler.filter = newFilter;
                    handler.fh.setFilter(newFilter);
                }
            }
        }
    }

    /**
     * The formatter is stored on the entries it reaches, in the same way as the filter, so
     * reopened files keep it.
     */
    @Override
    public void setFormatter(Formatter newFormatter) throws SecurityException {
        super.setFormatter(newFormatter);
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null
                        && ("".equals(entry.getKey()) || handler.formatter == null)) {
                    handler.formatter = newFormatter;
                    handler.fh.setFormatter(newFormatter);
                }
            }
        }
    }

    /**
     * Throws UnsupportedEncodingException from super before any entry is touched if the encoding
     * is unknown.
     */
    @Override
    public void setEncoding(String encoding)
            throws SecurityException,
            UnsupportedEncodingException {
        super.setEncoding(encoding);
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null
                        && ("".equals(entry.getKey()) || handler.encoding == null)) {
                    handler.encoding = encoding;
                    handler.fh.setEncoding(encoding);
                }
            }
        }
    }

    /**
     * Every open FileHandler gets the same ErrorManager, whatever the entry's settings.
     */
    @Override
    public void setErrorManager(ErrorManager em) {
        super.setErrorManager(em);
        synchronized (handlers) {
            for (Map.Entry<String, LoggerHandler> entry : handlers.entrySet()) {
                LoggerHandler handler = entry.getValue();
                if (handler.fh != null) {
                    handler.fh.setErrorManager(em);
                }
            }
        }
    }

    /**
     * Holds one entry's settings and its open FileHandler. The public constructors let callers
     * build entries for addLoggerHandler, while configure uses the private one and fills the
     * fields from properties.
     */
    public static class LoggerHandler {
        /** Our file */
        private FileHandler fh;
        /**
         * The path generatePattern gave when the file was opened; deleteLogFiles uses it.
         */
        private File file;
        /**
         * The logger-name prefixes this entry is registered under in the handlers map.
         */
        private String[] logNames;
        /** Append to an existing log file instead of overwriting it */
        private Boolean append = true;
        /** File size limit */
        private Integer limit = 0;
        /** Maximum number of files */
        private Integer count = 1;
        /** Pattern of output */
        private String pattern;
        /**
         * The folder part of pattern with its trailing separator, or empty; doParsePattern sets
         * it.
         */
        private String patternDir;
        private String patternFile;
        /** Formatter of message */
        private Formatter formatter;
        /** Filter of output */
        private Filter filter;
        /** Filter of level */
        private java.util.logging.Level level;
        /** Encoding of output */
        private String encoding;

        private LoggerHandler() {
        }

        /**
         * Fields not passed stay null, so initFH takes the encoding, level, filter and formatter
         * from the main entry.
         */
        public LoggerHandler(final String[] logNames, String pattern) {
            this.logNames = logNames;
            this.pattern = pattern;
        }

        public LoggerHandler(final String[] logNames, String pattern, boolean append) {
            this.logNames = logNames;
            this.append = append;
            this.pattern = pattern;
        }

        public LoggerHandler(
                final String[] logNames,
                String pattern,
                boolean append,
                int limit,
                int count) {
            this.logNames = logNames;
            this.append = append;
            this.limit = limit;
            this.count = count;
            this.pattern = pattern;
        }

        public LoggerHandler(
                final String[] logNames,
                String pattern,
                boolean append,
                int limit,
                int count,
                Formatter formatter,
                Filter filter) {
            this.logNames = logNames;
            this.append = append;
            this.limit = limit;
            this.count = count;
            this.pattern = pattern;
            this.formatter = formatter;
            this.filter = filter;
        }

        public LoggerHandler(
                final String[] logNames,
                String pattern,
                boolean append,
                int limit,
                int count,
                Formatter formatter,
                Filter filter,
                String encoding,
                java.util.logging.Level level) {
            this.logNames = logNames;
            this.append = append;
            this.limit = limit;
            this.count = count;
            this.pattern = pattern;
            this.formatter = formatter;
            this.filter = filter;
            this.encoding = encoding;
            this.level = level;
        }
    }

    public synchronized String getSubDirectory() {
        return subDirectory;
    }

    /**
     * Returns early if the value is unchanged, including when both are null, because any change
     * deletes the current files.
     */
    public synchronized void setSubDirectory(final String subDirectory) throws IOException {
        if (this.subDirectory == null ? subDirectory == null : this.subDirectory
                .equals(subDirectory)) {
            return;
        }
        this.subDirectory = subDirectory;
        // Removes the files from the old location before the entries are reopened under the new
        // subdirectory for the same day.
        deleteLogFiles();
        // The set holds each entry once, even if it is mapped under several names, and keeps the
        // map's key order, so the main entry under the empty key is opened before the rest.
        for (LoggerHandler handler : new LinkedHashSet<LoggerHandler>(handlers.values())) {
            initFH(handler);
        }
    }

    /**
     * Names and pattern must be non-blank. Unlike configuration loading, registration replaces any
     * existing mapping for a name. If the file cannot be opened, the handler is not registered and
     * the failure goes to the ErrorManager.
     */
    public void addLoggerHandler(final LoggerHandler handler) {
        if (handler.logNames == null || handler.logNames.length == 0) {
            throw new IllegalArgumentException("logNames: " + handler.logNames);
        }
        // A null name in the array throws NullPointerException at this check.
        for (int i = 0; i < handler.logNames.length; ++i) {
            if ("".equals(handler.logNames[i].trim())) {
                throw new IllegalArgumentException("logName: " + handler.logNames[i]);
            }
        }
        if (handler.pattern == null || "".equals(handler.pattern.trim())) {
            throw new IllegalArgumentException("pattern: " + handler.pattern);
        }
        // Split here because the entry did not go through parsePattern, and initFH needs the two
        // parts.
        doParsePattern(handler);
        try {
            // The file is opened before the entry is registered, so a failed open leaves the map
            // unchanged.
            initFH(handler);
            synchronized (handlers) {
                for (int i = 0; i < handler.logNames.length; ++i) {
                    LoggerHandler replaced = handlers.put(handler.logNames[i], handler);
                    // A replaced entry that no name maps to any more is closed.
                    if (replaced != null && replaced.fh != null && !handlers.containsValue(replaced)) {
                        replaced.fh.close();
                    }
                }
            }
        } catch (IOException ex) {
            // setEncoding in initFH can throw UnsupportedEncodingException, which is an
            // IOException, after the FileHandler is already open, so that handler is closed here.
            if (handler.fh != null) {
                handler.fh.close();
            }
            reportError(null, ex, ErrorManager.OPEN_FAILURE);
        }
    }
}
