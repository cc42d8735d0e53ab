package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import GarneRel.CGarneRelManager;
import GarneRel.IGarneRel;

import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that shows the motor model read from the controller; the name is looked up in a motor
 * database loaded once at construction.
 */
public class CDS2000MotorIdentificationPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener
{
	// private data
	private final int ID_READPARAM = 1;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	private JLabel m_oLabelMotorName;
	private JTextField m_oTextFieldMotorName;
	private JButton m_oButtonRefresh;
	private JPanel m_oPanel;
	private IGarneRel m_oGarneRel;

	private static final long serialVersionUID = 1L;

	// return an identifier for this plug-in
	public String getIdentifier()
	{
		return "null";
	}

	// constructor
	public CDS2000MotorIdentificationPanel()
	{
		setVisible(true);
		// Controls must exist before enableControls and addActionListeners touch them, so this
		// order is fixed.
		createControls();
		enableControls();
		addActionListeners();
		// use a hardcoded path for the motor database
		loadGarneRel("../data/motors/DatabaseMotorParametersStandard.mot");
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
	}

	// This function is called by the Controller when a request is completely processed
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		// switch on request id
		switch (oControllerRequest.getRequestId())
		{
		// Replies are handled whatever their error flag, so an error reply still reaches the parse
		// and may show "N/A".
		case ID_READPARAM:
			updateMotorNameFromController(oControllerRequest);
			break;

		default:
			break;
		}
	}

	// private methods
	private void createControls()
	{
		m_oLabelMotorName = new JLabel("Motor Model");
		m_oTextFieldMotorName = new JTextField();
		m_oButtonRefresh = new JButton("Refresh");

		javax.swing.Box.Filler oBoxFiller1 = new javax.swing.Box.Filler(new Dimension(5,25),new Dimension(5,25),new Dimension(5,25));
		JPanel oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel,BoxLayout.X_AXIS));
		oPanel.add(m_oTextFieldMotorName);
		oPanel.add(oBoxFiller1);
		oPanel.add(m_oButtonRefresh);

		m_oPanel = new JPanel();
		m_oPanel.setLayout(new BoxLayout(m_oPanel,BoxLayout.Y_AXIS));
		m_oPanel.setPreferredSize(new Dimension(600,300));

		m_oLabelMotorName.setAlignmentX(Component.LEFT_ALIGNMENT);
		oPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		m_oLabelMotorName.setMaximumSize(new Dimension(600,25));
		m_oTextFieldMotorName.setMaximumSize(new Dimension(400,25));
		m_oButtonRefresh.setMaximumSize(new Dimension(150,25));

		m_oPanel.add(m_oLabelMotorName);
		m_oPanel.add(oPanel);

		add(m_oPanel);
	}

	/**
	 * The field is display only: disabled, with black text so the value stays readable on the grey
	 * background.
	 */
	private void enableControls()
	{
		m_oTextFieldMotorName.setEnabled(false);
		m_oTextFieldMotorName.setBackground(Color.lightGray);
		m_oTextFieldMotorName.setDisabledTextColor(Color.black);
	}

	private void addActionListeners()
	{
		m_oButtonRefresh.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent oActionEvent)
			{
				executeReadRequest();
			}
		}
				   );
	}

	/**
	 * Sends a read of parameter 5083; the reply arrives later through onControllerReply tagged
	 * with ID_READPARAM.
	 */
	private void executeReadRequest()
	{
		// compile parameter number
		int iParameterNumber = 5083;
		// build a request
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterReadRequest(this,ID_READPARAM,iParameterNumber);
		// m_oController is set only by initialise, so pressing Refresh before initialise has run
		// would dereference null.
		m_oController.request(oControllerRequest);
	}

	/**
	 * The reply value comes back as a string; 0 and 65535 both show "Nonstandard Motor", any other
	 * integer is looked up by motor ID.
	 */
	private void updateMotorNameFromController(CControllerRequest oControllerRequest)
	{
		// get the reply value
		String strValue = oControllerRequest.getValueString();

		try
		{
			// convert to an integer
			int iValue = Integer.parseInt(strValue);
			// handle special case
			if(iValue == 65535)
			{
				m_oTextFieldMotorName.setText("Nonstandard Motor");
			}
			else if(iValue == 0)
			{
				m_oTextFieldMotorName.setText("Nonstandard Motor");
			}
			else  // it's a standard motor
			{
				// find the motor in the database
				String strName = m_oGarneRel.getMotorByMotorID(iValue).getMotorName();
				m_oTextFieldMotorName.setText(strName);
			}
		}
		catch(NumberFormatException oNumberFormatException)
		{
			// cannot convert string to int
			System.out.println("CDS2000MotorIdentificationPanel::updateMotorNameFromController() - NumberFormatException");
			// for now, indicate that we could not obtain the value from the controller
			m_oTextFieldMotorName.setText("N/A");
		}
	}

	/**
	 * The database comes from the shared manager instance; the path is relative to the working
	 * directory.
	 */
	private void loadGarneRel(String strPath)
	{
		m_oGarneRel = CGarneRelManager.getInstance().getGarneRel(strPath);
	}


}
