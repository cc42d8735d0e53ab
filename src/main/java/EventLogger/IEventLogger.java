/*
 * Single callback through which a CEvent is handed to a logger.
 */
package EventLogger;

public interface IEventLogger {
	void logEvent(CEvent i_oEvent);
}
