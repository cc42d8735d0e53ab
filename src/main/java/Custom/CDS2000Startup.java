package Custom;

import Controller.IController;

import TorneRix.IClassScript;

import java.awt.Frame;

/**
 * Startup script: on launch, clears any scope mode left active in the controller.
 */
public class CDS2000Startup implements IClassScript
{
	// private data
	private static final int ID_STOPCONTROLLERSCOPEMODE = 1;

	// called on startup
	public void execute(Frame oFrame,IController oController)
	{
		// clear controller scope mode
		new CDS2000ScopeReset(oController).stopControllerScopeMode();
	}
}
