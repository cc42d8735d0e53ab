/*
 * Controller operations used by clients: queuing and clearing requests, the target address,
 * request acceptance, dialog suppression, the access manager and state listeners; extends
 * IEventLoggable.
 */
package Controller;

import EventLogger.IEventLoggable;

public interface IController extends IEventLoggable
{
	void setAcceptRequests(boolean bAcceptRequests);
	int getControllerAddress();
	void updateControllerAddress(int iControllerAddress);
	void attachStateListener(IControllerStateListener oStateListener);
	void detachStateListener(IControllerStateListener oStateListener);
	void setSuppressDialogs(boolean bSuppressDialogs);
	IAccessManager getAccessManager();
	void setAccessManager(IAccessManager oAccessManager);
	void request(CControllerRequest oControllerRequest);
	void emptyRequestQueue();
}
