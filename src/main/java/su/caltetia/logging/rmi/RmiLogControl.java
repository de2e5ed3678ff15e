/*
 * Remote RMI contract for adjusting logging at runtime, published under a fixed bind name and
 * port. It covers logger levels, the level and size limit of the in-memory record buffer, and the
 * file holding the list of logger names.
 */
package su.caltetia.logging.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;

public interface RmiLogControl extends Remote {
	public static final String RMI_BIND_NAME = "Log/Control";
	public static final int PORT = 53472;
	
	
	Level getLevel(String logger) throws RemoteException;
	void setLevel(String logger, Level level) throws RemoteException;

	Level getHandlerLevel() throws RemoteException;
	void setHandlerLevel(Level level) throws RemoteException;

	int getLimit() throws RemoteException;
	void setLimit(int limit) throws RemoteException;
	
	String getLoggerPath() throws RemoteException;
	void setLoggerPath(String loggerPath) throws RemoteException;
	/**
	 * Returns the logger names stored as keys in the list file, sorted.
	 */
	List<String> loadLoggersList() throws RemoteException;
	void saveLoggersList(List<String> loggers) throws RemoteException; 

}
