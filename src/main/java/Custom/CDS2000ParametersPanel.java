package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Panel with save, restore and default macro buttons that are enabled only while the drive status
 * read back shows the drive disabled.
 */
public class CDS2000ParametersPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener
{
	// private data
	private final int ID_READDRIVESTATUS = 1;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	/**
	 * Starts false, so until the first status reply the buttons act as if the drive were disabled.
	 */
	boolean m_bDriveEnabled = false;
	private JLabel m_oLabelParameters;
	private JLabel m_oLabelSaveParameters;
	private JLabel m_oLabelRestoreParameters;
	private JLabel m_oLabelSetDefaults;
	private CDS2000MacroButtonControlParameters m_oButtonSaveParameters;
	private CDS2000MacroButtonControlParameters m_oButtonRestoreParameters;
	private CDS2000MacroButtonControlParameters m_oButtonSetDefaults;
	private JTextArea m_oTextAreaCaution;
	private static final long serialVersionUID = 1L;

	// return an identifier for this plug-in
	public String getIdentifier()
	{
		return "null";
	}

	public CDS2000ParametersPanel()
	{
    	initGUI();
    	setVisible(true);
	}

	// called when the window is closed
	public void onClose()
	{
		// remove this panel as a listener to the controller
		m_oController.detachStateListener(this);
	}

	// get the controller that this panel operates with
	public IController getController()
	{
		return m_oController;
	}

	// get the label identifying this panel
	public String getNodeLabel()
	{
		return m_strLabel;
	}

	// called by the controller when the id changes
	public void onControllerAddressChange()
	{
		// get the new id
		int iControllerAddress = m_oController.getControllerAddress();

		// update the tree node label
		m_oUndockableTabbedPane.onControllerAddressChange(this,iControllerAddress,m_strLabel);
	}

	// called by the controller when the user access level changes
	public void onControllerAccessLevelChange()
	{
		// nothing to do
	}

	// initialise the module
	public void initialise(Frame oFrameOwner,IController oController,String strLabel,CUndockableTabbedPane oUndockableTabbedPane)
	{
		// store arguments
		m_oFrameOwner = oFrameOwner;
		m_oController = oController;
		m_strLabel = strLabel;
		m_oUndockableTabbedPane = oUndockableTabbedPane;

		// attach self as listener to the controller
		m_oController.attachStateListener(this);

		// create buttons (cannot do this in the constructor, as the buttons need the controller)
		createButtons();

		// add component listeners
		addComponentListeners();
	}

	// This function is called by the Controller when a request is completely processed
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		// only handle replies without errors
		if (oControllerRequest.getErrorFlag() == false)
		{
			// allow common handling of parameter access, according to the request state
			int iId = oControllerRequest.getRequestId();
			String strValue = oControllerRequest.getValueString();

			switch (iId)
			{
			case ID_READDRIVESTATUS:
				onReadDrivestatusReply(oControllerRequest);
				break;

			default:
				break;
			}
		}
	}


	// class methods
	private void initGUI()
	{
		try
		{
			{
				this.setPreferredSize(new java.awt.Dimension(580, 355));
				// Absolute layout; every child gets explicit setBounds, so new controls need
				// bounds or they will not show.
				this.setLayout(null);
				m_oLabelParameters = new JLabel();
				this.add(m_oLabelParameters);
				m_oLabelParameters.setText("Parameters");
				m_oLabelParameters.setBounds(10, 10, 374, 25);
				m_oLabelParameters.setBorder(BorderFactory.createTitledBorder(""));
			}
			{
				m_oLabelSaveParameters = new JLabel();
				this.add(m_oLabelSaveParameters);
				m_oLabelSaveParameters.setText("Save Parameters");
				m_oLabelSaveParameters.setBounds(15, 43, 249, 25);
			}
			{
				m_oLabelRestoreParameters = new JLabel();
				this.add(m_oLabelRestoreParameters);
				m_oLabelRestoreParameters.setText("Restore Parameters");
				m_oLabelRestoreParameters.setBounds(15, 73, 249, 25);
			}
			{
				m_oLabelSetDefaults = new JLabel();
				this.add(m_oLabelSetDefaults);
				m_oLabelSetDefaults.setText("Set Parameter Defaults");
				m_oLabelSetDefaults.setBounds(15, 103, 249, 25);
			}
		}
		catch (Exception e)
		{
			System.out.println("CDS2000ParametersPanel::initGUI - Exception");
			e.printStackTrace();
		}
	}

	private void createButtons()
	{
		String strActiveMacroDirectory = CApplicationOptionsRegistry.getInstance().getActiveMacroDirectory();

		// save parameters
    	{
    		m_oButtonSaveParameters = new CDS2000MacroButtonControlParameters(m_oController,"Save",strActiveMacroDirectory,"MacroUtilitySaveParameters.txt");
    		this.add(m_oButtonSaveParameters);
    		m_oButtonSaveParameters.setBounds(276, 43, 108, 25);
    	}
    	// restore parameters
    	{
    		m_oButtonRestoreParameters = new CDS2000MacroButtonControlParameters(m_oController,"Restore",strActiveMacroDirectory,"MacroUtilityRestoreParameters.txt");
    		this.add(m_oButtonRestoreParameters);
    		m_oButtonRestoreParameters.setBounds(276, 73, 108, 25);
    	}
    	// set defaults
    	{
    		m_oButtonSetDefaults = new CDS2000MacroButtonControlParameters(m_oController,"Set Defaults",strActiveMacroDirectory,"MacroUtilitySetParameterDefaults.txt");
    		this.add(m_oButtonSetDefaults);
    		m_oButtonSetDefaults.setBounds(276, 103, 108, 25);
    	}
    	{
    		m_oTextAreaCaution = new JTextArea();
    		m_oTextAreaCaution.setLineWrap(true);
    		m_oTextAreaCaution.setWrapStyleWord(true);
    		// Matching the panel background makes the text area look like a label rather than an
    		// input box.
    		m_oTextAreaCaution.setBackground(this.getBackground());
    		m_oTextAreaCaution.setForeground(Color.RED);
    		this.add(m_oTextAreaCaution);
    		m_oTextAreaCaution.setText("CAUTION! Parameter operations may only be performed if drive is disabled!");
    		m_oTextAreaCaution.setBounds(10, 150, 400, 122);
    	}
	}

	/**
	 * Registered after the buttons exist, since a shown event leads to updateButtonStatus, which
	 * uses all three buttons.
	 */
	private void addComponentListeners()
	{
		addComponentListener(new CComponentListener());
	}

	// define inner class
	private class CComponentListener extends ComponentAdapter
	{
		/**
		 * Each time the panel becomes visible the drive status is read again, so button state
		 * follows the drive across tab switches.
		 */
		public void componentShown(ComponentEvent e)
		{
			// read the current state of the drive
			readDrivestatus();
		}
	}

	/**
	 * Reads parameter 2001; bit 3 of its value is taken as the drive enabled flag.
	 */
	private void readDrivestatus()
	{
		// compile parameter number
		int iParameterNumber = 2001;
		// build a request
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterReadRequest(this,ID_READDRIVESTATUS,iParameterNumber);
		m_oController.request(oControllerRequest);
	}

	private void onReadDrivestatusReply(CControllerRequest oControllerRequest)
	{
		// get the value
		String strDriveStatus = oControllerRequest.getValueString();
		// convert it to an int
		int iDriveStatus = 0;
		try
		{
			iDriveStatus = Integer.parseInt(strDriveStatus);
		}
		catch (NumberFormatException oNumberFormatException)
		{
			System.out.println("CDS2000ParametersPanel::onReadDrivestatusReply - NumberFormatException trying to parse iDriveStatus");
		}
		// examine bit 3 (mask = 2^3 = 8)
		if ((iDriveStatus & 8) == 0)
		{
			// bit is clear, so drive is disabled
			m_bDriveEnabled = false;
		}
		else
		{
			// drive is enabled
			m_bDriveEnabled = true;
		}

		// update the button status on the basis of the drive information
		updateButtonStatus();
	}

	private void updateButtonStatus()
	{
		System.out.println("entering updateButtonStatus");
		if (m_bDriveEnabled)
		{
			System.out.println("drive enabled = true");
			// buttons may not be pushed
			m_oButtonSaveParameters.setEnabled(false);
			m_oButtonRestoreParameters.setEnabled(false);
			m_oButtonSetDefaults.setEnabled(false);
		}
		else
		{
			System.out.println("drive enabled = false");
			// buttons may be pushed
			m_oButtonSaveParameters.setEnabled(true);
			m_oButtonRestoreParameters.setEnabled(true);
			m_oButtonSetDefaults.setEnabled(true);
		}
	}
}
