/*
 * Receives each length-prefixed message read while the proxy streams.
 */
package VelvoTo.DriverProxy;

public interface IDriverProxyStreamingListener extends IDriverProxyListener
{
	public void onStreamedData( int iMessageLength, byte[] oDataBuffer );
}
