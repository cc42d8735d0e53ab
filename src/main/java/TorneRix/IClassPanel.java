/*
 * Contract for a panel initialised with owner frame, controller, node and a CUndockableTabbedPane.
 */
package TorneRix;

import Controller.IController;

import java.awt.Frame;

public interface IClassPanel 
{
	public void initialise(Frame oOwnerJFrame, IController iController,  String strNode, CUndockableTabbedPane oCJTabbedPane);
}
