/*
 * Receives the application's main frame and loads the parameter database.
 */
package DravaVik;

import java.awt.Frame;

public interface IDravaVikManager
{
	public void initialise(Frame oMainFrame);
	public void loadDatabase();	
}
