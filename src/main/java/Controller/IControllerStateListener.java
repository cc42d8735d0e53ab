/*
 * Callbacks for changes to a controller's address or access level.
 */
package Controller;

public interface IControllerStateListener
{
	// Controller address changed

	void onControllerAddressChange();

	void onControllerAccessLevelChange();
}
