/*
 * Lets callers attach or detach an IEventLogger on an implementing object.
 */
package EventLogger;

public interface IEventLoggable {
	void attachEventLogger(IEventLogger i_EventLogger);
	void detachEventLogger(IEventLogger i_EventLogger);
}
