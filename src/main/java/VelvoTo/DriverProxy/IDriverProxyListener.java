package VelvoTo.DriverProxy;

// receives the reply to a CDriverProxyRequest 
// through the onProxyReply method
public interface IDriverProxyListener 
{
	/**
	 * Called on the dispatcher thread, not on the thread that sent the request.
	 */
	public void onProxyReply( CDriverProxyRequest oRequest_p );
}
