/*
 * Handler that keeps the newest formatted log records as strings in a bounded, shared in-memory
 * list, for remote readers to page through. All state is static and shared by every instance.
 * publish formats outside the lock, then appends and trims under the class lock, and the static
 * synchronized readers take the same lock. configure reads the handler's logging.properties
 * entries once, at construction. It also keeps the path of a properties file whose keys are logger
 * names, which the remote control loads and saves.
 */
package su.caltetia.logging.rmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

import org.apache.commons.collections.list.TreeList;

import su.caltetia.logging.LogManagerProcs;
import su.caltetia.logging.LoggerManager;

public class RmiLogHandler extends Handler {
	/**
	 * Set only by the first constructed handler, so later instances never replace it.
	 */
	public static volatile RmiLogHandler ref;

	/**
	 * Oldest record at index 0. Guarded by the RmiLogHandler.class monitor, the same lock static
	 * synchronized methods take.
	 */
	private static final TreeList logRecords = new TreeList();
	private static int limit = 0;
	private static String loggerPath;
	private static final LoggerManager log = new LoggerManager();

	public RmiLogHandler() {
		super();
		configure();
		if (ref == null) ref = this;
	}
	
	public void publish(LogRecord record) {
		if (!isLoggable(record)) return;
		
		String msg;
		try {
			msg = getFormatter().format(record);
		} catch (Exception ex) {
			reportError(null, ex, ErrorManager.FORMAT_FAILURE);
			return;
		}
		
		synchronized (RmiLogHandler.class) {
			logRecords.add(msg);
			while (logRecords.size() > Math.max(limit, 0)) logRecords.remove(0);
		}
	}
	
    public void flush() {}

    public void close() throws SecurityException {}


    public static int getLimit() {
    	return limit;
    }

    public static void setLimit(int limit) {
    	RmiLogHandler.limit = limit;
    }

    public static String getLoggerPath() {
        return loggerPath;
    }

    public static void setLoggerPath(String loggerPath) { 
        RmiLogHandler.loggerPath = loggerPath;
    }

    /**
     * Returns the live list, not a copy; the lock is released on return, so callers such as size()
     * read it unguarded.
     */
    public static synchronized TreeList getLogRecords() {
    	return logRecords;
    }
    

	/**
	 * Copies under the lock so the remote caller gets a stable page. A range past the current size
	 * makes subList throw IndexOutOfBoundsException.
	 */
	public static synchronized LinkedList<String> cloneLogRecords(int from, int count) {
		return new LinkedList<>(logRecords.subList(from, from+count));
	}
    
    
    /**
     * Only property keys are used; values are ignored. A missing file yields an empty list without
     * a warning.
     */
    public static List<String> loadLoggersList() {
		List<String> loggers = new LinkedList<String>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(loggerPath));
			Properties p = new Properties();
			p.load(fis);
			for(String loggerName: p.stringPropertyNames()) loggers.add(loggerName);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			log.log(Level.WARNING, e, "Не удалось загрузить список логгеров из файла {0}", loggerPath);
		} finally {
			if (fis != null) try { fis.close();	} catch (IOException e) {}
		}
		Collections.sort(loggers);
		return loggers;
    }

    public static void saveLoggersList(List<String> loggers) {
        // Sorts the caller's list in place before writing.
        Collections.sort(loggers);

        FileOutputStream fos = null;
        try {
        	try {
	        	fos = new FileOutputStream(new File(loggerPath));
	        	Properties p = new Properties();
	        	// Each name becomes a key with an empty value, matching what loadLoggersList reads
	        	// back.
	        	for (int i=0; i<loggers.size(); i++) p.setProperty(loggers.get(i), "");
	        	p.store(fos, null);
	        } catch (IOException e) {
	        	log.log(Level.WARNING, e, "Не удалось сохранить список логгеров в файл {0}", loggerPath);
	        }
        } finally {
        	if (fos != null) try { fos.close();	} catch (IOException e) {}
		}
    }


	private void configure() {
		LogManager manager = LogManager.getLogManager();
		String cname = getClass().getName();
		
		// Relative paths such as the default resolve against the process working directory.
		setLoggerPath(LogManagerProcs.getStringProperty(manager, cname +".loggers_list", "loggers_list.properties"));		
		setLimit(LogManagerProcs.getIntProperty(manager, cname +".limit", 100));
		
		setLevel(LogManagerProcs.getLevelProperty(manager, cname +".level", Level.INFO));
		setFilter(LogManagerProcs.getFilterProperty(manager, cname +".filter", null));
		setFormatter(LogManagerProcs.getFormatterProperty(manager, cname +".formatter", new XMLFormatter()));
		try { setEncoding(LogManagerProcs.getStringProperty(manager, cname +".encoding", null));
		} catch (Exception ex) { try { setEncoding(null); } catch (Exception ex2) { /*Игнорируем.*/ } }		
	}

}
