/*
 * Gives toolbar actions their target controller; callers treat null as no active controller.
 */
package TorneRix.ToolbarControls;

import Controller.IController;

public interface IControllerManager
{
	IController getActiveController();
}
