/*
 * Contract for a script executed with an owner frame and a controller.
 */
package TorneRix;

import Controller.IController;

import java.awt.Frame;

public interface IClassScript 
{
	public void execute(Frame oOwnerFrame, IController iController);

}
