/*
 * A Swing panel that sets up a drive's regeneration (recovery) resistor by reading and writing
 * controller parameters through CControllerRequest objects. The constructor builds the controls
 * and an in-memory table of resistor records, and initialise must then be called to attach the
 * controller and send the first reads. Each reply comes back through onControllerReply, which
 * fills the fields; the drive-size and bus-voltage replies also narrow the configuration list to
 * records matching the bus voltage, resistor type and drive size. In Standard mode the values of a
 * selected record are written. In Non-Standard mode the values typed into the fields are written.
 * Both write paths end with a read-back and a null request, whose reply opens a dialog saying
 * whether any error flag was seen.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;

import GarneRel.IGarneRel;

import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CDS2000RegenResistorPanel extends javax.swing.JPanel
                                       implements IDockablePanel,
                                                  IControllerStateListener,
												  IClassPanel,
												  IControllerReplyListener 
{
	// ID's (RequestId's)
	private final int ID_WRITERESISTANCE = 1;
	/**
	 * Request ids tag each request so onControllerReply can route its reply. Ids 1 to 4 are writes
	 * whose replies fall to the default case and only feed the error flag. Ids 5 to 10 are reads
	 * whose values fill the panel. Id 11 marks the completion dialog.
	 */
	private final int ID_WRITEPOWER = 2;
	private final int ID_WRITECOEFFICIENT = 3;
	private final int ID_WRITEPROTECTION = 4;
	private final int ID_READRESISTANCE = 5;
	private final int ID_READPOWER = 6;
	private final int ID_READCOEFFICIENT = 7;
	private final int ID_READPROTECTION = 8;
	private final int ID_READDRIVESIZE = 9;
	private final int ID_READBUSVOLTAGE = 10;
	private final int ID_POPUPDOWNLOADCOMPLETE = 11;
	/**
	 * The owner frame is used as the parent of every message dialog. It is null until initialise
	 * runs.
	 */
	private Frame m_oFrameOwner;
	/**
	 * The controller is null until initialise runs, so every request path, and onClose, depends on
	 * initialise having been called first.
	 */
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	private JLabel m_oLabelSelectConfiguration;
	private JLabel m_oLabelMotorName;
	private JTextField m_oTextFieldMotorName;
	private JButton m_oButtonRefresh;
	private JPanel m_oPanel;
	private IGarneRel m_oGarneRel;
	private JTextField m_oTextFieldRecoveryResistanceCoefficient;
	private JLabel m_oRegenResistorProtection;
	private JLabel m_oLabelRecoveryResistancePower;
	private JLabel m_oLabelRecoveryResistanceCoefficient;
	private JLabel m_oLabelRecoveryResistance;
	private JLabel m_oLabelRecoveryParameters;
	private JLabel m_oLabelRegenResistorProtection;
	private JRadioButton m_oRadioButtonNonstandard;
	private JRadioButton m_oRadioButtonStandard;
	private JLabel m_oLabelConfiguration;
	private JButton m_oButtonRead;
	private JComboBox m_oComboBoxResistorType;
	private JLabel m_oLabelResistorType;
	private JTextField m_oTextFieldBusVoltage;
	private JLabel m_oLabelBusVoltage;
	private JLabel m_oLabelSelectType;
	private JButton m_oButtonDownloadConfiguration;
	private JList m_oListConfigurations;
	private JTextField m_oTextFieldRecoveryResistance;
	private JComboBox m_oComboBoxRegenResistorProtection;
	private JTextField m_oTextFieldRecoveryResistancePower;
	private ButtonGroup m_oButtonGroupConfiguration;
	/**
	 * These six flags hold the enable state chosen by the two mode methods, and enableControls
	 * applies them to the widgets. Exactly one of the two groups is on: the type combo and the
	 * list, or the four manual fields.
	 */
	private boolean m_bEnableResistorType;
	private boolean m_bEnableRecoveryResistance;
	private boolean m_bEnableRegenResistorProtection;
	private boolean m_bEnableRecoveryResistancePower;
	private boolean m_bEnableRecoveryResistanceCoefficient;
	private boolean m_bEnableConfigurations;
	/**
	 * Holds CResistorRecord rows, filled once by createResistorRecords and only read afterwards by
	 * the list and download code.
	 */
	private Vector m_oVectorResistorRecords;
	/**
	 * Stays false until the constructor has built the record table, so the radio listener does not
	 * filter a table that is still null during construction.
	 */
	private boolean m_bCreated = false;
	
	/**
	 * Drive size exactly as text from the controller. It is empty until the drive-size reply
	 * arrives, and while it is empty no record matches, so the list stays empty.
	 */
	private String m_strDriveSize = "";
	/**
	 * Set by any reply that carries an error, reads included. Only the two write methods clear it,
	 * at the start of a download, so the completion dialog reports on everything that replied
	 * since then.
	 */
	private boolean m_bErrorOccurred = false;
	private static final long serialVersionUID = 1L;
	
	//===========================================================================================================
	public String getIdentifier()
	{
		// Returns the four-letter text "null", not a null reference.
		return("null");
	}
	
	/**
	 * One row of the standard-configuration table. Every field is text and is matched by exact
	 * string equality, so the voltage must equal the bus-voltage field text (for example "400")
	 * and the drive size must equal the controller's text (for example "9.0").
	 */
	private class CResistorRecord
	{
		public String m_strCode;
		public String m_strVoltage;
		public String m_strResistorType;
		public String m_strResistance;
		public String m_strPower;
		public String m_strCoefficient;
		public String m_strDriveSize;
		
		public CResistorRecord(String p_strCode, String p_strVoltage, 
								String p_strResistorType, String p_strResistance,
								String p_strPower, String p_strCoefficient,
								String p_strDriveSize)
		{
			m_strCode = p_strCode;
			m_strVoltage = p_strVoltage;
			m_strResistorType = p_strResistorType;
			m_strResistance = p_strResistance;
			m_strPower = p_strPower;
			m_strCoefficient = p_strCoefficient;
			m_strDriveSize = p_strDriveSize;
		}
	}
	
	//===========================================================================================================
	public CDS2000RegenResistorPanel() 
	{
		// Order matters here. Listeners are attached before the Standard radio is selected, so
		// that selection fires the listener and sets the Standard enable state. m_bCreated is set
		// only after the table exists, which keeps that early event from populating the list.
		super();
		initGUI();		
		createButtonGroup();
		setVisible(true);
		addActionListeners();
		initialiseRadioButtonStates();
		createResistorRecords();
		m_bCreated = true;
	}
	
	//===========================================================================================================
	public void onClose()
	{
		// Undoes the attachStateListener from initialise. Calling it before initialise fails
		// because the controller is still null.
		m_oController.detachStateListener(this);
	}	
  
	//===========================================================================================================
	public IController getController()
	{
		return(m_oController);
	}
	
	//===========================================================================================================
	public String getNodeLabel()
	{
		return(m_strLabel);
	}
	
	//===========================================================================================================
	public void onControllerAddressChange()
	{
		// Passes the controller's new address and this panel's label to the tabbed pane, so the
		// pane can update whatever it shows for this panel.
		int intNewControllerAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this, intNewControllerAddress, m_strLabel);
	}	
	
	//===========================================================================================================
	public void onControllerAccessLevelChange()
	{
	  
	}

	//===========================================================================================================
	public void initialise(Frame p_oFrameOwner, IController p_oController, String p_strLabel, 
	         CUndockableTabbedPane p_oUndockableTabbedPane)
	{
		// Stores the collaborators first, because readParameters and the listener registration
		// both go through m_oController.
		m_oFrameOwner = p_oFrameOwner;
		m_oController = p_oController;
		m_strLabel = p_strLabel;
		m_oUndockableTabbedPane = p_oUndockableTabbedPane;
		// Registers for state changes such as address changes, which arrive in
		// onControllerAddressChange. The reads below send their replies straight to this panel as
		// the request listener.
		m_oController.attachStateListener(this);
		readParameters();
	}
	
	//===========================================================================================================
	public void onControllerReply(CControllerRequest p_oRequest)
	{
		// Every reply, whatever its kind, passes through the error check before it is routed by
		// id.
		int intRequestId = p_oRequest.getRequestId();
		boolean bError = p_oRequest.getErrorFlag();
		System.out.println("bError = "+bError);
		if(bError)
		{
			// The flag is only ever set here, never cleared, so one failed reply marks the whole
			// download sequence as having errors.
			m_bErrorOccurred = true;
		}
		// The null request is queued after all writes and read-backs. Its reply therefore reports
		// on the error flag as it stands when that reply arrives.
		if(intRequestId == ID_POPUPDOWNLOADCOMPLETE)
		{
			if(!m_bErrorOccurred)
			{
				JOptionPane.showMessageDialog(m_oFrameOwner, "Configuration Download Complete. No errors occurred.");
			}
			else
			{
				JOptionPane.showMessageDialog(m_oFrameOwner, "Configuration Download Complete. Some errors occurred. See log for details.");
			}
		}
		else
		{
			// For write replies the value is fetched but falls to the default case and is not
			// used.
			String strValue = p_oRequest.getValueString();
			switch(intRequestId)
			{
				case ID_READRESISTANCE:
				m_oTextFieldRecoveryResistance.setText(strValue);
				break;
				
				case ID_READPOWER:
				m_oTextFieldRecoveryResistancePower.setText(strValue);
				break;
				
				case ID_READCOEFFICIENT:
				m_oTextFieldRecoveryResistanceCoefficient.setText(strValue);
				break;
				
				case ID_READPROTECTION:
				// Only the exact text "1" shows Enabled, and any other value shows Disabled,
				// matching the "1"/"0" that the write paths send.
				if(strValue.equals("1"))
				{
					m_oComboBoxRegenResistorProtection.setSelectedItem("Enabled");
				}
				else
				{
					m_oComboBoxRegenResistorProtection.setSelectedItem("Disabled");
				}
				break;
				
				case ID_READDRIVESIZE:
				// Setting the combo fires its item listener only if the selection actually
				// changes. When the type stays the same, the list is refreshed later by the
				// bus-voltage reply instead.
				m_strDriveSize = strValue;
				updateResistorTypeComboBox();
				break;
				
				case ID_READBUSVOLTAGE:
				// The list is filtered after the voltage text is set because
				// populateConfigurationsList reads the voltage from this field.
				m_oTextFieldBusVoltage.setText(strValue);
				populateConfigurationsList();
				break;
				
				default:
				break;
			}
		}
	}
	
	//===========================================================================================================
	private void initGUI() 
	{
		try
		{
			// A null layout means every component is placed only by its setBounds call. Widths and
			// positions must be edited by hand: the left column spans x 10 to 275, the right
			// column x 290 to 560, and the list and buttons sit below. An exception is printed and
			// the remaining components are left null.
			setPreferredSize( new Dimension(580,355) );
			setLayout(null);
			
			//=====================================================
			m_oLabelRecoveryParameters = new JLabel();
			add(m_oLabelRecoveryParameters);
			m_oLabelRecoveryParameters.setText("Recovery Parameters");
			m_oLabelRecoveryParameters.setBounds(290, 10, 270, 25);
			// A titled border with an empty title draws a frame around the heading label.
			m_oLabelRecoveryParameters.setBorder(BorderFactory.createTitledBorder(""));
			//=====================================================
			m_oLabelRecoveryResistance = new JLabel();
			add(m_oLabelRecoveryResistance);
			m_oLabelRecoveryResistance.setText("Recovery Resistance (Ohm)");
			m_oLabelRecoveryResistance.setBounds(295, 40, 165, 25);
			//=====================================================
			m_oLabelRegenResistorProtection = new JLabel();
			add(m_oLabelRegenResistorProtection);
			m_oLabelRegenResistorProtection.setText("Regen Resistor Protection");
			m_oLabelRegenResistorProtection.setBounds(295, 70, 165, 25);
			//=====================================================
			m_oLabelRecoveryResistancePower = new JLabel();
			add(m_oLabelRecoveryResistancePower);
			m_oLabelRecoveryResistancePower.setText("Recovery Resistance Power (W)");
			m_oLabelRecoveryResistancePower.setBounds(295, 100, 165, 25);
			//=====================================================
			m_oLabelRecoveryResistanceCoefficient = new JLabel();
			add(m_oLabelRecoveryResistanceCoefficient);
			m_oLabelRecoveryResistanceCoefficient.setText("Recovery Resistance Coefficient");
			m_oLabelRecoveryResistanceCoefficient.setBounds(295, 130, 165, 25);
			//=====================================================
			m_oTextFieldRecoveryResistance = new JTextField();
			add(m_oTextFieldRecoveryResistance);
			m_oTextFieldRecoveryResistance.setBounds(470, 40, 90, 25);
			//=====================================================
			m_oTextFieldRecoveryResistancePower = new JTextField();
			add(m_oTextFieldRecoveryResistancePower);
			m_oTextFieldRecoveryResistancePower.setBounds(470, 100, 90, 25);
			//=====================================================
			ComboBoxModel oComboBoxModelRegenResistorProtection = 
								new DefaultComboBoxModel(
										new String[] { "Disabled", "Enabled" });
			// The protection combo holds exactly "Disabled" and "Enabled". Both the reply handler
			// and writeNonstandardParameters compare against these strings.
			m_oComboBoxRegenResistorProtection = new JComboBox();
			add(m_oComboBoxRegenResistorProtection);
			m_oComboBoxRegenResistorProtection.setModel(oComboBoxModelRegenResistorProtection);
			m_oComboBoxRegenResistorProtection.setBounds(470, 70, 90, 25);
			//=====================================================
			m_oTextFieldRecoveryResistanceCoefficient = new JTextField();
			add(m_oTextFieldRecoveryResistanceCoefficient);
			m_oTextFieldRecoveryResistanceCoefficient.setBounds(470, 130, 90, 25);
			//=====================================================
			m_oLabelSelectConfiguration = new JLabel();
			add(m_oLabelSelectConfiguration);
			m_oLabelSelectConfiguration.setText("Select Configuration");
			m_oLabelSelectConfiguration.setBounds(10, 160, 550, 30);
			m_oLabelSelectConfiguration.setBorder(BorderFactory.createTitledBorder(""));
			//=====================================================
			m_oListConfigurations = new JList();
			JScrollPane oScrollPane = new JScrollPane();
			// The list sits inside a scroll pane, so its selection and data are used through
			// m_oListConfigurations while only the scroll pane is added to the panel.
			oScrollPane.getViewport().setView(m_oListConfigurations);
			add(oScrollPane);
			oScrollPane.setBounds(10, 195, 550, 100);
			m_oListConfigurations.setBounds(10, 195, 550, 100);
			//=====================================================
			m_oButtonDownloadConfiguration = new JButton();
			add(m_oButtonDownloadConfiguration);
			m_oButtonDownloadConfiguration.setText("Download Configuration");
			m_oButtonDownloadConfiguration.setBounds(265, 305, 170, 25);
			//=====================================================
			m_oLabelSelectType = new JLabel();
			add(m_oLabelSelectType);
			m_oLabelSelectType.setText("Select Type");
			m_oLabelSelectType.setBounds(10, 70, 265, 25);
			m_oLabelSelectType.setBorder(BorderFactory.createTitledBorder(""));
			//=====================================================
			m_oLabelBusVoltage = new JLabel();
			add(m_oLabelBusVoltage);
			m_oLabelBusVoltage.setText("Bus Voltage");
			m_oLabelBusVoltage.setBounds(15, 100, 115, 25);
			//=====================================================
			m_oTextFieldBusVoltage = new JTextField();
			add(m_oTextFieldBusVoltage);
			// The bus-voltage field is display only. It is always disabled, and only the
			// bus-voltage reply sets its text.
			m_oTextFieldBusVoltage.setEnabled(false);
			m_oTextFieldBusVoltage.setBounds(190, 100, 85, 25);
			//=====================================================
			m_oLabelResistorType = new JLabel();
			add(m_oLabelResistorType);
			m_oLabelResistorType.setText("Resistor Type");
			m_oLabelResistorType.setBounds(15, 130, 115, 25);
			//=====================================================
			ComboBoxModel jComboBox2Model = 
				new DefaultComboBoxModel(
						new String[] { "Internal", "External" });
			// "Internal" and "External" must match the resistor-type text in the record table
			// exactly, because filtering compares them with equals.
			m_oComboBoxResistorType = new JComboBox();
			add(m_oComboBoxResistorType);
			m_oComboBoxResistorType.setModel(jComboBox2Model);
			m_oComboBoxResistorType.setBounds(190, 130, 85, 25);
			//=====================================================
			m_oButtonRead = new JButton();
			add(m_oButtonRead);
			m_oButtonRead.setText("Read");
			m_oButtonRead.setBounds(440, 305, 120, 25);
			//=====================================================
			m_oLabelConfiguration = new JLabel();
			add(m_oLabelConfiguration);
			m_oLabelConfiguration.setText("Configuration");
			m_oLabelConfiguration.setBounds(10, 10, 265, 25);
			m_oLabelConfiguration.setBorder(BorderFactory.createTitledBorder(""));
			//=====================================================
			m_oRadioButtonStandard = new JRadioButton();
			add(m_oRadioButtonStandard);
			m_oRadioButtonStandard.setText("Standard");
			m_oRadioButtonStandard.setBounds(40, 40, 85, 25);
			//=====================================================
			m_oRadioButtonNonstandard = new JRadioButton();
			add(m_oRadioButtonNonstandard);
			m_oRadioButtonNonstandard.setText("Non-Standard");
			m_oRadioButtonNonstandard.setBounds(145, 40, 95, 25);
		}
		catch(Exception exception)
		{
			System.out.println("CDS2000RegenResistorPanel::initGUI - Exception");
			exception.printStackTrace();
		}
	}
	
	//===========================================================================================================
	private void createButtonGroup()
	{
		// Grouping makes the radios mutually exclusive. Selecting Non-Standard therefore deselects
		// Standard, which fires the only item listener the radios have.
		m_oButtonGroupConfiguration = new ButtonGroup();
		m_oButtonGroupConfiguration.add(m_oRadioButtonStandard);
		m_oButtonGroupConfiguration.add(m_oRadioButtonNonstandard);
	}
	
	//===========================================================================================================
	private void enableStandardControls()
	{
		// Standard mode takes values from the table, so the type combo and the list are enabled
		// and the four manual value controls are disabled.
		m_bEnableResistorType = true;
		m_bEnableRecoveryResistance = false;
		m_bEnableRegenResistorProtection = false;
		m_bEnableRecoveryResistancePower = false;
		m_bEnableRecoveryResistanceCoefficient = false;
		m_bEnableConfigurations = true;
		enableControls();
	}
	
	//===========================================================================================================
	private void enableNonstandardControls()
	{
		// Non-Standard mode is the inverse: values are typed in, so the manual fields are enabled
		// and the type combo and the list are disabled.
		m_bEnableResistorType = false;
		m_bEnableRecoveryResistance = true;
		m_bEnableRegenResistorProtection = true;
		m_bEnableRecoveryResistancePower = true;
		m_bEnableRecoveryResistanceCoefficient = true;
		m_bEnableConfigurations = false;
		enableControls();
	}
	
	//===========================================================================================================
	private void enableControls()
	{
		// The bus-voltage field is not part of either group and stays disabled in both modes.
		m_oComboBoxResistorType.setEnabled(m_bEnableResistorType);
		m_oTextFieldRecoveryResistance.setEnabled(m_bEnableRecoveryResistance);
		m_oComboBoxRegenResistorProtection.setEnabled(m_bEnableRegenResistorProtection);
		m_oTextFieldRecoveryResistancePower.setEnabled(m_bEnableRecoveryResistancePower);
		m_oTextFieldRecoveryResistanceCoefficient.setEnabled(m_bEnableRecoveryResistanceCoefficient);
		m_oListConfigurations.setEnabled(m_bEnableConfigurations);
	}
	
	//===========================================================================================================
	private void initialiseRadioButtonStates()
	{
		// Selecting Standard here fires the radio listener, because the selection changes from
		// unselected to selected. This applies the Standard enable state while m_bCreated is still
		// false.
		m_oRadioButtonStandard.setSelected(true);
		m_oRadioButtonNonstandard.setSelected(false);
	}
	
	//===========================================================================================================
	private void addActionListeners()
	{
		// Only the Standard radio has a listener. It fires on both selection and deselection, so
		// one handler covers switching into either mode.
		m_oRadioButtonStandard.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent p_oItemEvent)
				{
					if(m_oRadioButtonStandard.isSelected())
					{
						enableStandardControls();
						// Without this guard, the event fired during construction would filter a
						// record table that has not been created yet.
						if(m_bCreated)
						{
							populateConfigurationsList();
						}
					}
					else
					{
						// Standard has been deselected, meaning Non-Standard is now chosen.
						enableNonstandardControls();
						if(m_bCreated)
						{
							// In Non-Standard mode populateConfigurationsList finds no matches, so
							// this call clears the list.
							populateConfigurationsList();
						}
					}
				}
			}
		);
		//=======================================================
		m_oButtonDownloadConfiguration.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent p_oActionEvent)
				{
					// The selected mode decides whether values come from the chosen table record
					// or from the typed fields.
					if(m_oRadioButtonStandard.isSelected())
					{
						writeStandardParameters();
					}
					else
					{
						writeNonstandardParameters();
					}
				}
			}
		);
		//=======================================================
		m_oButtonRead.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent p_oActionEvent)
				{
					// Re-reads all six parameters, and the replies refresh every field and the
					// list.
					readParameters();
				}
			}
		);
		//=======================================================
		m_oComboBoxResistorType.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent p_oItemEvent)
				{
					// Each change of selection fires a DESELECTED event and then a SELECTED event.
					// Acting only on SELECTED refilters the list once per change.
					if(p_oItemEvent.getStateChange() == ItemEvent.SELECTED)
					{
						populateConfigurationsList();
					}
				}
			}
		);
	}
	
	//===========================================================================================================
	private void createResistorRecords()
	{
		// The table is built in four blocks: 400 V External, 400 V Internal, 230 V External and
		// 230 V Internal. Within each block every drive size appears only once, so a voltage, type
		// and drive-size filter yields at most one code. Internal rows exist only for drive sizes
		// 9.0 to 22.0.
		m_oVectorResistorRecords = new Vector();
		//=============================================================================
		// Voltage = Nominal Mains Supply Voltage in Volts
		// Resistor Type = External or Internal
		// Resistance = Recovery Resistance
		// Power = Recovery Resistance Power
		// Coefficient = Recovery Resistance Coefficient
		// DriveSize = Drive Size
		//=============================================================================
		
		//=============================================================================
		// Nominal Mains Supply Voltage = 400V, External Recovery Resistance Type
		//=============================================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1000 (3/9)", 
												 "400", 
												 "External",
												 "75",
												 "100",
												 "71",
												 "9.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1001 (4/12)", 
												 "400", 
												 "External",
												 "75",
												 "100",
												 "71",
												 "12.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1002 (6/15)", 
												 "400", 
												 "External",
												 "51",
												 "200",
												 "53",
												 "15.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1003 (8/22)", 
												 "400", 
												 "External",
												 "51",
												 "200",
												 "53",
												 "22.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1008 (14/42)", 
												 "400", 
												 "External",
												 "33",
												 "250",
												 "43",
												 "42.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1005 (20/45)", 
												 "400", 
												 "External",
												 "12",
												 "370",
												 "74",
												 "45.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1006 (25/70)", 
												 "400", 
												 "External",
												 "12",
												 "370",
												 "74",
												 "70.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1007 (30/90)", 
												 "400", 
												 "External",
												 "12",
												 "370",
												 "74",
												 "90.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1009 (50/140)", 
												 "400", 
												 "External",
												 "10",
												 "750",
												 "21",
												 "140.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1010 (60/180)", 
												 "400", 
												 "External",
												 "10",
												 "750",
												 "21",
												 "180.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ10?? (100/240)", 
												 "400", 
												 "External",
												 "3.9",
												 "1000",
												 "14",
												 "240.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ10?? (180/320)", 
												 "400", 
												 "External",
												 "3.9",
												 "1000",
												 "14",
												 "320.0"));
		
		//=============================================================================
		// Nominal Mains Supply Voltage = 400V, Internal Recovery Resistance Type
		//=============================================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1000 (3/9)", 
												 "400", 
												 "Internal",
												 "82",
												 "150",
												 "84",
												 "9.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1001 (4/12)", 
												 "400", 
												 "Internal",
												 "82",
												 "150",
												 "84",
												 "12.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1002 (6/15)", 
												 "400", 
												 "Internal",
												 "56",
												 "150",
												 "78",
												 "15.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1003 (8/22)", 
												 "400", 
												 "Internal",
												 "56",
												 "150",
												 "78",
												 "22.0"));
		//=============================================================================
		// Nominal Mains Supply Voltage = 230V, External Recovery Resistance Type
		//=============================================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1000 (3/9)", 
												 "230", 
												 "External",
												 "75",
												 "100",
												 "72",
												 "9.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1001 (4/12)", 
												 "230", 
												 "External",
												 "75",
												 "100",
												 "72",
												 "12.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1002 (6/15)", 
												 "230", 
												 "External",
												 "51",
												 "200",
												 "54",
												 "15.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1003 (8/22)", 
												 "230", 
												 "External",
												 "51",
												 "200",
												 "54",
												 "22.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1008 (14/42)", 
												 "230", 
												 "External",
												 "33",
												 "250",
												 "45",
												 "42.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1008 (20/45)", 
												 "230", 
												 "External",
												 "12",
												 "370",
												 "75",
												 "45.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1006 (25/70)", 
												 "230", 
												 "External",
												 "12",
												 "370",
												 "75",
												 "70.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1007 (30/90)", 
												 "230", 
												 "External",
												 "12",
												 "370",
												 "75",
												 "90.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1009 (50/140)", 
												 "230", 
												 "External",
												 "8.2",
												 "750",
												 "20",
												 "140.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1010 (60/180)", 
												 "230", 
												 "External",
												 "8.2",
												 "750",
												 "20",
												 "180.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ10?? (100/240)", 
												 "230", 
												 "External",
												 "3.9",
												 "1000",
												 "15",
												 "240.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ10?? (180/320)", 
												 "230", 
												 "External",
												 "3.9",
												 "1000",
												 "15",
												 "320.0"));
			
		//=============================================================================
		// Nominal Mains Supply Voltage = 230V, Internal Recovery Resistance Type
		//=============================================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1000 (3/9)", 
												 "230", 
												 "Internal",
												 "82",
												 "150",
												 "87",
												 "9.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1001 (4/12)", 
												 "230", 
												 "Internal",
												 "82",
												 "150",
												 "87",
												 "12.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1002 (6/15)", 
												 "230", 
												 "Internal",
												 "56",
												 "150",
												 "80",
												 "15.0"));
		//=======================================================
		m_oVectorResistorRecords.add(new CResistorRecord("CZ1002 (8/22)", 
												 "230", 
												 "Internal",
												 "56",
												 "150",
												 "80",
												 "22.0"));
	}
	
	//===========================================================================================================
	private void updateResistorTypeComboBox()
	{
		// The drive size arrives as text from the controller. A value that does not parse throws
		// NumberFormatException out of the reply handler. Drive sizes above 22.0, for example
		// "42.0", select External; 22.0 and below, for example "15.0", select Internal.
		double dDriveSize = Double.parseDouble(m_strDriveSize);
		// The comparison is strictly greater than, so a drive size of exactly 22.0 selects
		// Internal.
		if(dDriveSize > 22.0)
		{
			m_oComboBoxResistorType.setSelectedItem("External");
		}
		else
		{
			m_oComboBoxResistorType.setSelectedItem("Internal");
		}
	}
	
	//===========================================================================================================
	private void populateConfigurationsList()
	{
		// Reads the filter values from the widgets at call time. The result therefore depends on
		// which replies have already arrived.
		String strResistorType = (String)m_oComboBoxResistorType.getSelectedItem();
		String strVoltage = m_oTextFieldBusVoltage.getText();
		Vector oVector = new Vector();
		
		// Outside Standard mode the vector stays empty, so the list is cleared rather than left
		// stale.
		if(m_oRadioButtonStandard.isSelected())
		{
			Enumeration enumeration = m_oVectorResistorRecords.elements();
			while(enumeration.hasMoreElements())
			{
				CResistorRecord oResistorRecord =
							(CResistorRecord)enumeration.nextElement();
				// Worked example: with a bus voltage of "400", type "External" and drive size
				// "42.0", only the record with code "CZ1008 (14/42)" matches. A voltage reported
				// as "400.0" would match nothing, because comparison is on exact text.
				if(oResistorRecord.m_strVoltage.equals(strVoltage) &&
					oResistorRecord.m_strResistorType.equals(strResistorType) &&
					oResistorRecord.m_strDriveSize.equals(m_strDriveSize))
				{
					oVector.add(oResistorRecord.m_strCode);
				}
			}
		}
		// setListData replaces the list contents, which drops any previous selection.
		m_oListConfigurations.setListData(oVector);
	}
	
	//===========================================================================================================
	private void writeStandardParameters()
	{
		// Clears errors left from earlier replies so the completion dialog reports only this
		// download.
		m_bErrorOccurred = false;
		// getSelectedValue returns null when nothing is selected, and that case leads to the
		// prompt in the else branch.
		String strConfiguration = (String)m_oListConfigurations.getSelectedValue();
		String strResistorType = (String)m_oComboBoxResistorType.getSelectedItem();
		String strVoltage = m_oTextFieldBusVoltage.getText();
		if(strConfiguration != null)
		{
			Enumeration enumeration = m_oVectorResistorRecords.elements();
			while(enumeration.hasMoreElements())
			{
				CResistorRecord oResistorRecord =
									(CResistorRecord)enumeration.nextElement();
				// The code alone is not enough to find the record, because the same code appears
				// under both voltages and both types. The record is matched again on all four
				// fields, read from the widgets as they are now. If nothing matches, for example
				// because the bus voltage changed after the list was filled, nothing is sent and
				// no message appears.
				if(oResistorRecord.m_strCode.equals(strConfiguration) &&
					oResistorRecord.m_strVoltage.equals(strVoltage) &&
					oResistorRecord.m_strResistorType.equals(strResistorType) &&
					oResistorRecord.m_strDriveSize.equals(m_strDriveSize))
				{
					// The parameter ids are the same ones that readParameters reads: 3083 for
					// resistance, 6165 for power, 6164 for coefficient and 6160 for protection.
					executeWriteRequest(ID_WRITERESISTANCE,
										3083,
										oResistorRecord.m_strResistance);
					executeWriteRequest(ID_WRITEPOWER,
										6165,
										oResistorRecord.m_strPower);
					executeWriteRequest(ID_WRITECOEFFICIENT,
										6164,
										oResistorRecord.m_strCoefficient);
					// Standard configurations always switch protection on.
					executeWriteRequest(ID_WRITEPROTECTION,
										6160,
										"1");
					// The read-back is queued after the writes so the fields show what the
					// controller now holds. The null request goes last so its reply comes after
					// them.
					readParameters();
					executeNullRequest(ID_POPUPDOWNLOADCOMPLETE);
					// The first match is enough, since the table has at most one record per
					// voltage, type, drive-size and code combination.
					break;
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "Please select a configuration!");
		}
	}
	
	//===========================================================================================================
	private void writeNonstandardParameters()
	{
		// Clears earlier error state so that only replies from this download count toward the
		// completion dialog.
		m_bErrorOccurred = false;
		String strResistance = m_oTextFieldRecoveryResistance.getText();
		// Only emptiness is checked. The text is sent exactly as typed, so any non-numeric input
		// reaches the controller.
		if(strResistance.length() == 0)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "Please enter Recovery Resistance!");
			return;
		}
		String strPower = m_oTextFieldRecoveryResistancePower.getText();
		if(strPower.length() == 0)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "Please enter Recovery Resistance Power!");
			return;
		}
		String strCoefficient = m_oTextFieldRecoveryResistanceCoefficient.getText();
		if(strCoefficient.length() == 0)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "Please enter Recovery Resistance Coefficient!");
			return;
		}
		// In this path protection is written first, before the three values. The Standard path
		// writes it last.
		String strProtection = (String)m_oComboBoxRegenResistorProtection.getSelectedItem();
		if(strProtection.equals("Enabled"))
		{
			executeWriteRequest(ID_WRITEPROTECTION, 6160, "1");
		}
		else
		{
			executeWriteRequest(ID_WRITEPROTECTION, 6160, "0");
		}
		executeWriteRequest(ID_WRITERESISTANCE, 3083, strResistance);
		executeWriteRequest(ID_WRITEPOWER, 6165, strPower);
		executeWriteRequest(ID_WRITECOEFFICIENT, 6164, strCoefficient);
		// As in the Standard path, the read-back and then the null request follow the writes, so
		// the dialog reply comes after them.
		readParameters();
		executeNullRequest(ID_POPUPDOWNLOADCOMPLETE);
	}
	
	//===========================================================================================================
	private void readParameters()
	{
		// Drive size is requested before bus voltage. If the replies come back in that order, the
		// resistor-type combo is set before the bus-voltage reply filters the list.
		executeReadRequest(ID_READRESISTANCE, 3083);
		executeReadRequest(ID_READPOWER, 6165);
		executeReadRequest(ID_READCOEFFICIENT, 6164);
		executeReadRequest(ID_READPROTECTION, 6160);
		executeReadRequest(ID_READDRIVESIZE, 3085);
		executeReadRequest(ID_READBUSVOLTAGE, 5049);
	}
	
	//===========================================================================================================
	private void executeReadRequest(int p_intRequestId, int p_intParameterId)
	{
		System.out.println("executeReadRequest");
		// A parameter not known to the CDravaVik singleton is skipped silently. It then gets no
		// reply, and its field keeps its old text.
		if(doesParameterExist(p_intParameterId))
		{
			CControllerRequest oControllerRequest = new CControllerRequest();
			oControllerRequest.initialiseParameterReadRequest(this, p_intRequestId, p_intParameterId);
			m_oController.request(oControllerRequest);
		}
	}
	
	//===========================================================================================================
	private void executeWriteRequest(int p_intRequestId, int p_intParameterId, String p_strValue)
	{
		// Writes skip the existence check that reads apply, so every write is sent to the
		// controller.
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterWriteRequest(this, p_intRequestId, p_intParameterId, p_strValue);
		m_oController.request(oControllerRequest);
	}
	
	//===========================================================================================================
	private void executeNullRequest(int p_intRequestId)
	{
		// The null request carries only its id. Its reply is used purely as an end-of-sequence
		// marker for the completion dialog.
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseNullRequest(this, p_intRequestId);
		m_oController.request(oControllerRequest);
	}
	
	//===========================================================================================================
	private boolean doesParameterExist(int p_intParameterId)
	{
		// Asks the shared CDravaVik instance whether the parameter id exists, passing the int
		// boxed as an Integer.
		return(CDravaVik.getInstance().doesParameterExist(new Integer(p_intParameterId)));
	}
}
