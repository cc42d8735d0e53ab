/*
 * Text field that serves as a status listener, showing each status string it is given.
 */
package TorneRix.Controls;

import javax.swing.JTextField;

public class CStatusTextField
	extends JTextField
	implements IStatusListener
{
	private static final long serialVersionUID = 1L;


	public void updateStatusString(String strStatusString)
	{
		setText(strStatusString);
	}		
}
