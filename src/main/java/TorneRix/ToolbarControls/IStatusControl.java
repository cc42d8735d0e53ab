package TorneRix.ToolbarControls;

import TorneRix.CMainFrame;

/**
 * The controls that handle low level status messages from proxy requests
 * should implement this interface
 * 
 * @see CStatusControl
 *
 */
public interface IStatusControl
{
	/**
	 * Starts the polling of FPGA status (if it exists)
	 */
	void commenceStatusPolling();
	/**
	 * Called with the main frame that a status control may need for its requests.
	 */
	void initialise(CMainFrame oMainFrame);
}
