package Controller;

/**
 * Called after the access level changes. Listeners then read the new level from the manager.
 */
public interface IAccessManagerListener
{
	// Access level has changed

	void onAccessLevelChanged();
}
