/*
 * Access manager the controller queries: a numeric level compared against parameter read and write
 * levels, plus password, refresh and listeners.
 */
package Controller;

public interface IAccessManager
{
	void setController(IController oController);
	void updatePassword(String strPassword);
	int getAccessLevel();
	void setAccessLevel(int iAccessLevel);
	void requestAccessLevelUpdate();
	void attachAccessManagerListener(IAccessManagerListener oAccessManagerListener);
	void detachAccessManagerListener(IAccessManagerListener oAccessManagerListener);
}
