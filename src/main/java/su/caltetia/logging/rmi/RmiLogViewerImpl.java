/*
 * Exposes RmiLogHandler's shared record buffer over RMI. Count and page calls are made separately,
 * so a client pages with getLogRecordCount then getLogRecords. Records may be trimmed from the
 * front between the two calls, which shifts indexes.
 */
package su.caltetia.logging.rmi;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

public class RmiLogViewerImpl extends UnicastRemoteObject implements RmiLogViewer {
	private static final long serialVersionUID = -4059911479911541852L;

	public RmiLogViewerImpl() throws RemoteException {
		super();
	}
	
	public RmiLogViewerImpl(int port) throws RemoteException {
		super(port);
	}

	public RmiLogViewerImpl(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
		super(port, csf, ssf);
	}

	
	@Override
	public int getLogRecordCount() throws RemoteException {
		return RmiLogHandler.getLogRecords().size();
	}

	@Override
	public List<String> getLogRecords(int from, int count) throws RemoteException {
		// Returns a copied page taken under the handler's lock, so it stays stable after
		// serialization.
		return RmiLogHandler.cloneLogRecords(from, count);
	}

}
