/*
 * A do-nothing access manager: every method returns at once, so passwords, listeners and the
 * controller reference are ignored, and getAccessLevel always reports 0.
 */
package Controller;

public class CAccessManagerDefault implements IAccessManager
{
	// Constructor

	public CAccessManagerDefault()
	{
		return;
	}

	public void updatePassword(String strPassword)
	{
		return;
	}

	public void requestAccessLevelUpdate()
	{
		return;
	}

	public void attachAccessManagerListener(IAccessManagerListener oAccessManagerListener)
	{
		return;
	}

	public void detachAccessManagerListener(IAccessManagerListener oAccessManagerListener)
	{
		return;
	}

	public int getAccessLevel()
	{
		// CController grants a read or write only when this level is at least the parameter's
		// required level, so with this manager only parameters requiring level 0 or below pass.
		return 0;
	}

	public void setAccessLevel(int iAccessLevel)
	{
		return;
	}

	public void setController(IController oController)
	{
		return;
	}



}
