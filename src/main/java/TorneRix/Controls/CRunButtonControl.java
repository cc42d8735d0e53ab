/*
 * A button that, when clicked, starts an external program with the configured executable and a
 * command line split into separate arguments. It sends no controller requests, so its read and
 * write methods do nothing and its outstanding flag stays false. Any exception while starting the
 * program is reported to the user in a message dialog.
 */
package TorneRix.Controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class CRunButtonControl
  extends JButton
	implements IGraphicalControl {

	private static final long serialVersionUID = 1L;
	private boolean m_bRequestOutstanding;
	private IStatusListener m_oStatusListener = null;
	private String m_strButtonLabel = null;
	private String m_strExecutable = null;
	private String m_strArguments = null;

	public CRunButtonControl(String strLabelOnButton, 
			String strExecutable,
			String strArguments) {
		m_bRequestOutstanding = false;
		setHorizontalAlignment(SwingConstants.LEFT);
		setText(strLabelOnButton);
		m_strExecutable = strExecutable;
		m_strArguments = strArguments;
		addActionListeners();
	}

	public void setStatusListener(IStatusListener pListener) {
		m_oStatusListener = pListener;
	}

	public void executeReadRequest() {
		// Does nothing.
	}

	public void executeWriteRequest() {
		// does nothing.
	}

	public boolean isRequestOutstanding() {
		return m_bRequestOutstanding;
	}


	private void addActionListeners() {

		addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The purpose of this is to run an executable file.
						try {
							Runtime oRuntime = Runtime.getRuntime();
							System.out.println("Excecutable =" + m_strExecutable + " " + m_strArguments);
							// The executable is passed whole as the first element and the
							// arguments are split on whitespace into the following elements.
							List<String> oCommand = new ArrayList<String>();
							oCommand.add(m_strExecutable);
							// The executable stays a single element even if it contains spaces,
							// while the argument string is split on whitespace; for example, "-v
							// data.txt" gives the command [executable, "-v", "data.txt"].
							StringTokenizer oTokens = new StringTokenizer(String.valueOf(m_strArguments));
							while (oTokens.hasMoreTokens()) {
								oCommand.add(oTokens.nextToken());
							}
							// The launch does not wait for the program to finish, and its output
							// streams are not read here.
							oRuntime.exec(oCommand.toArray(new String[0]));
						}
						catch (Exception ex) {
							JOptionPane.showMessageDialog(null, "Exception occured trying to execute the Run Button's Executable! Check Executable & Argument values.");
						}
					}
				}
		);

	}	

}
