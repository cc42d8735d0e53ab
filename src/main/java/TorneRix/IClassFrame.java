/*
 * Contract for a frame initialised with owner, main window, controller and identifier.
 */
package TorneRix;

import Controller.IController;

import java.awt.Frame;

public interface IClassFrame
{
	public void initialise(Frame oOwnerFrame, Frame oMainWindow, IController iController, String strIdentifier);
	
}
