package TorneRix.Scope;

import Controller.IController;

import TorneRix.IClassScript;

import java.awt.Frame;

/**
 * Launch the scope panel.
 * 
 *
 */
public class CScopeLauncher implements IClassScript {
	/**
	 * Launch the CScopeFrame from panel execution
	 */
	public void execute(Frame oMainFrame, IController oController) {
		// Must come before displayScopePanel, which needs the instance.
		CScopeFrame.getInstance(oController);
		CScopeFrame.displayScopePanel();
	}

}
