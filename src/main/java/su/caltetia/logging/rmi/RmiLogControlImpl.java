/*
 * Serves the control interface over RMI by passing each call to java.util.logging loggers or to
 * RmiLogHandler's static state and its first-created instance. Setter calls are logged at FINE
 * before they take effect. The logger-list path is checked against a configured folder before it
 * is stored. Load and save of that list then use the stored path.
 */
package su.caltetia.logging.rmi;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import su.caltetia.logging.LogManagerProcs;
import su.caltetia.logging.LoggerManager;

public class RmiLogControlImpl extends UnicastRemoteObject implements RmiLogControl {
	private static final long serialVersionUID = 6806874582718785067L;
	
	
	/**
	 * Logs this object's own setter calls, so those messages can land in the same buffer the
	 * viewer reads.
	 */
	private static final LoggerManager log = new LoggerManager();

	public RmiLogControlImpl() throws RemoteException {
		super();
	}
	
	public RmiLogControlImpl(int port) throws RemoteException {
		super(port);
	}

	public RmiLogControlImpl(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
		super(port, csf, ssf);
	}

	
	@Override
	public Level getLevel(String loggerName) throws RemoteException {
		Logger logger = Logger.getLogger(loggerName);
		while(logger.getLevel() == null) logger = logger.getParent();
		return logger.getLevel();
	}

	@Override
	public void setLevel(String logger, Level level) throws RemoteException {
		// A null level would make the logger inherit again, so null is rejected here rather than
		// treated as "reset".
		if (level == null) throw new NullPointerException("level");
		log.log(Level.FINE, "Установка уровня лога {0} для {1}", level, logger);
		Logger.getLogger(logger).setLevel(level);
	}
	

	@Override
	public int getLimit() throws RemoteException {
		return RmiLogHandler.getLimit();
	}
	
	@Override
	public void setLimit(int limit) throws RemoteException {
		log.log(Level.FINE, "Установка лимита сообщений {0}", limit);
		RmiLogHandler.setLimit(limit);
	}


	@Override
	public Level getHandlerLevel() throws RemoteException {
		// ref is the first RmiLogHandler the LogManager created, so this reads the level of that
		// instance only.
		return RmiLogHandler.ref.getLevel();
	}
	
	@Override
	public void setHandlerLevel(Level level) throws RemoteException {
		log.log(Level.FINE, "Установка уровня лога {0} для {1}", level, getClass().getName());
		RmiLogHandler.ref.setLevel(level);
	}


	@Override
	public String getLoggerPath() throws RemoteException {
		return RmiLogHandler.getLoggerPath();
	}
	
	@Override
	public void setLoggerPath(String loggerPath) throws RemoteException {
		// The path comes from a remote client, so it must stay in the folder of the loggers list set in logging.properties.
		Path dir = Paths.get(LogManagerProcs.getStringProperty(LogManager.getLogManager(),
				RmiLogHandler.class.getName() + ".loggers_list", "loggers_list.properties")).toAbsolutePath().normalize().getParent();
		// normalize() removes ".." segments first, so "conf/../secret.properties" becomes
		// "secret.properties" and fails when dir is ".../conf". Path.startsWith compares whole
		// name elements, so "conf2" does not match "conf".
		if (!Paths.get(loggerPath).toAbsolutePath().normalize().startsWith(dir))
			throw new IllegalArgumentException("Файл списка логгеров вне папки " + dir + ": " + loggerPath);
		RmiLogHandler.setLoggerPath(loggerPath);
	}

	@Override
	public List<String> loadLoggersList() throws RemoteException {
		log.log(Level.FINE, "Загрузка списка логгеров.");
		return RmiLogHandler.loadLoggersList();
	}

	@Override
	public void saveLoggersList(List<String> loggers) throws RemoteException {
		log.log(Level.FINE, "Сохранение списка логгеров.");
		RmiLogHandler.saveLoggersList(loggers);
	}
	
}
