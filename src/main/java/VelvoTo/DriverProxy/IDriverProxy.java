package VelvoTo.DriverProxy;

// provides a way to request various events 
// from devices connected to the driver
// and asynchronously receive notification of the reply
// from the driver.
public interface IDriverProxy 
{
	/**
	 * Returns at once; the reply arrives later through the request's listener.
	 */
	public void request( CDriverProxyRequest oRequest_p );
	public void emptyRequestQueue();
}
