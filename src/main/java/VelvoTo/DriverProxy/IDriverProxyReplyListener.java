/*
 * Marks listeners that receive request replies, adding no methods.
 */
package VelvoTo.DriverProxy;

public interface IDriverProxyReplyListener extends IDriverProxyListener
{
}
