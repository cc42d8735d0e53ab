package VelvoTo.DriverProxy;

// a listener attached to the driver proxy is notified
// with every request the proxy has handled,
// and told when to stop and start polling.
public interface IDriverProxyStatusListener extends IDriverProxyListener
{
	/**
	 * Called for every handled request, right after onProxyReply.
	 */
	public void onStatusUpdate( CDriverProxyRequest oRequest_p );
	public void stopPolling();
	public void startPolling();
}
