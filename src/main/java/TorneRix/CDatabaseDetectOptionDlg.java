/*
 * Shows a modal dialog with Retry, Demo Mode and Exit Application buttons whose constructor blocks
 * until one is chosen, then reports the choice through getReturnCode as 1, 2 or 3. createControls
 * builds the buttons before addActionListeners wires them, and each listener stores its code and
 * disposes the dialog, which lets the constructor return.
 */
package TorneRix;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CDatabaseDetectOptionDlg extends JDialog {

	public int getReturnCode()
	{
		return m_iReturnCode;
	}

	public CDatabaseDetectOptionDlg(final Frame _oOwnerFrame)
	{
		super(_oOwnerFrame, "Controller Parameter Database Auto Detect", true);

		createControls();
		addActionListeners();

		pack();

		setLocationRelativeTo(m_oOwnerFrame);
		// Because the dialog is modal, this call does not return until a listener disposes it, so
		// the return code is final once the constructor finishes.
		setVisible(true);
		setResizable(false);
	}

	private void createControls()
	{
		m_oButtonRetry = new JButton("Retry");
		m_oButtonDemoMode = new JButton("Demo Mode");
		m_oButtonExitApplication = new JButton("Exit Application");

		GridLayout oGridLayout = new GridLayout(0, 3);
		oGridLayout.setHgap(5);
		oGridLayout.setVgap(3);
		m_oPanelMain = new JPanel(oGridLayout);

		EmptyBorder oEmptyBorder = new EmptyBorder(5, 5, 5, 4);
		m_oPanelMain.setBorder(oEmptyBorder);

		m_oPanelMain.add(m_oButtonRetry);
		m_oPanelMain.add(m_oButtonDemoMode);
		m_oPanelMain.add(m_oButtonExitApplication);

		getContentPane().add(m_oPanelMain);
	}

	private void addActionListeners()
	{
		m_oButtonRetry.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_iReturnCode = 1;
				dispose();
			}
		});

		m_oButtonDemoMode.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_iReturnCode = 2;
				dispose();
			}
		});

		m_oButtonExitApplication.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_iReturnCode = 3;
				dispose();
			}
		});
	}

	private JButton	m_oButtonRetry;
	private JButton	m_oButtonDemoMode;
	private JButton	m_oButtonExitApplication;

	private JPanel	m_oPanelMain;

	private Frame	m_oOwnerFrame;
	/**
	 * Starts at 3, so closing the window without pressing a button reads the same as Exit
	 * Application.
	 */
	private int		m_iReturnCode = 3;

	private static final long serialVersionUID = 1L;
}
