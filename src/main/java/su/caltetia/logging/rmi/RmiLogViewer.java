/*
 * Remote RMI contract for paging through the handler's buffered, formatted log records by index.
 */
package su.caltetia.logging.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RmiLogViewer extends Remote {
	public final static String RMI_BIND_NAME = "Log/Viewer";
	public final static int PORT = 53473;
	
	
	int getLogRecordCount() throws RemoteException;
	List<String> getLogRecords(int from, int count) throws RemoteException;

}
