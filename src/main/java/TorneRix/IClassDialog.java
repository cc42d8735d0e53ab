/*
 * Contract for a dialog initialised from an owner frame and controller.
 */
package TorneRix;

import Controller.IController;

import java.awt.Frame;

public interface IClassDialog 
{
    public void initialise(Frame oOwnerFrame, IController oController);
}
