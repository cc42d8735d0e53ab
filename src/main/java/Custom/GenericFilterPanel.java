/*
 * A Swing panel that shows one digital filter's coefficients b0 to b4 and a1 to a4, plus a mode
 * value, and reads and writes them as controller parameters. After initialise attaches it to a
 * controller, it requests the software version string. The reply decides which filter list the
 * combo shows and which parameter field numbers apply, then triggers reads of two sample-time
 * values and of the ten filter values. Every reply comes back through onControllerReply, keyed by
 * a request ID, and fills a text field or a stored number. A calculator window can be opened with
 * the ratio of those two stored numbers, and its coefficients copied into the fields.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;

import WelriTec.FilterGUI;

import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GenericFilterPanel extends javax.swing.JPanel implements IDockablePanel,IControllerStateListener,IClassPanel,IControllerReplyListener
{

	/**
	 * Owner used as the parent of the error dialog shown when handling a reply fails.
	 */
	private Frame m_oFrameOwner;
	
	/**
	 * Set only by initialise. onClose, the request helpers and every button action dereference it,
	 * so initialise must run before any of them.
	 */
	private IController m_oController;
	/**
	 * Told about controller address changes so it can update this panel's tab.
	 */
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;

	
	/**
	 * Vertical container that holds every row of the panel, from top to bottom.
	 */
	private javax.swing.JPanel m_oPanelMain = null;        

	/**
	 * Coefficient and mode fields hold the values as text. Replies write the controller's value
	 * string into them, and Write sends their text back unchanged, with no local parsing.
	 */
	private javax.swing.JTextField m_oTextCoeffA1;
	private javax.swing.JTextField m_oTextCoeffA2;
	private javax.swing.JTextField m_oTextCoeffA3;
	private javax.swing.JTextField m_oTextCoeffA4;
	private javax.swing.JTextField m_oTextCoeffB0;
	private javax.swing.JTextField m_oTextCoeffB1;
	private javax.swing.JTextField m_oTextCoeffB2;
	private javax.swing.JTextField m_oTextCoeffB3;
	private javax.swing.JTextField m_oTextCoeffB4;	
	private javax.swing.JTextField m_oTextMode;
	
	/**
	 * The combo's model is replaced once the software version is known. On MCXD software its
	 * selected item chooses the block of field numbers.
	 */
	private javax.swing.JComboBox m_oComboFilSelect;
	private javax.swing.JButton m_oButtonRead;
	private javax.swing.JButton m_oButtonWrite;
	private javax.swing.JButton m_oButtonCalculator;
	private javax.swing.JButton m_oButtonUpdateFromCalculator;

	/**
	 * Calculator window. It stays null until first opened and is reused while it is still visible.
	 */
	private FilterGUI m_oFilterGUI = null;
	
		
	/**
	 * Raw values read from the controller, whose ratio m_lVeldiv / m_lSwifrq is handed to the
	 * calculator. When the controller answers "N/A" they default to 10 and 10000, which gives
	 * 0.001.
	 */
	private long m_lVeldiv;
	private long m_lSwifrq;
	
	//Default version, used until the software version has been read
	private  String  m_strManuSoftwareVersion = "G361";
	
	/**
	 * Controller parameter numbers for each value. setFieldNumber rewrites them according to the
	 * software version and the selected filter, and every read and write request uses them as the
	 * parameter address.
	 */
	private int m_iFieldNumA1;
	private int m_iFieldNumA2;
	private int m_iFieldNumA3;
	private int m_iFieldNumA4;
	private int m_iFieldNumB0;
	private int m_iFieldNumB1;
	private int m_iFieldNumB2;
	private int m_iFieldNumB3;
	private int m_iFieldNumB4;	
	private int m_iFieldNumMode;
	private int m_iFieldNumVeldiv;
	private int m_iFieldNumSwifrq;

	/**
	 * Single entry, used for any software version that does not start with "MCXD".
	 */
	private String[] m_strIndFilterNames = { "Velocity Loop - Generic Filter" };

	/**
	 * Eight entries, used for MCXD software. Each string must match exactly one literal compared
	 * in setFieldNumber; a name that matches none leaves the previous field numbers in place.
	 */
	private String[] m_strGVFilterNames = { "Drive 1 - Velocity Filter","Drive 1 - Stab. Filter","Drive 1 - Tracking. Filter",
								"Drive 1 - Gyro Feedback Filter","Drive 2 - Velocity Filter","Drive 2 - Stab. Filter",
								"Drive 2 - Tracking. Filter","Drive 2 - Gyro Feedback Filter" };

	
	/**
	 * Request IDs that tag each outgoing request, so onControllerReply can route the reply to the
	 * right field. They must stay distinct.
	 */
	private final int ID_COEFF_A1 = 1;
	private final int ID_COEFF_A2 = 2;
	private final int ID_COEFF_A3 = 3;
	private final int ID_COEFF_A4 = 4;
	private final int ID_COEFF_B0 = 5;
	private final int ID_COEFF_B1 = 6;
	private final int ID_COEFF_B2 = 7;
	private final int ID_COEFF_B3 = 8;
	private final int ID_COEFF_B4 = 9;
	private final int ID_MODE = 10;
	private final int ID_VELDIV = 11;
	private final int ID_SWIFRQ = 12;
	private final int ID_MANSFW  = 13;

	private static final long serialVersionUID = 1L;
	
	
	public IController getController() {		
		return m_oController;
	}

	public String getNodeLabel() {
	
		return m_strLabel;
	}

	public String getIdentifier() {
		// Returns the four-character text "null", not a null reference.
		return "null";
	}
	


	/**
	 * Order matters: the controls must exist before setFieldNumber and addActionListeners use
	 * them. No controller is set yet, so nothing is requested here.
	 */
	public GenericFilterPanel() 
	{
		super();		
		setVisible(true);
		createControls();
		setFieldNumber();
		addActionListeners();
	}


	
	/**
	 * Requires initialise to have run, since it uses the stored controller.
	 */
	public void onClose() 
	{		
		m_oController.detachStateListener(this);
	}
	

	/**
	 * Passes the controller's new address and this panel's label on to the tabbed pane.
	 */
	public void onControllerAddressChange() 
	{
		int iNewAddress = m_oController.getControllerAddress();		
		m_oUndockableTabbedPane.onControllerAddressChange(this, iNewAddress, m_strLabel);
	}

	
	public void onControllerAccessLevelChange() 
	{	
		
	}

	
	/**
	 * Dispatches on the request ID that was set when the request was made. Any exception thrown
	 * while handling the reply, such as a NumberFormatException from parsing, is caught and shown
	 * in a dialog instead of propagating to the caller.
	 */
	public void onControllerReply(CControllerRequest request) 
	{		
		
		int iRequestID = request.getRequestId();
		String strValue = request.getValueString();
		
		try
		{
			switch (iRequestID)
			{
				case ID_COEFF_B0:
					
					m_oTextCoeffB0.setText(strValue);
					break;
					
				case ID_COEFF_B1:
					
					m_oTextCoeffB1.setText(strValue);
					break;
					
				case ID_COEFF_B2:
					
					m_oTextCoeffB2.setText(strValue);
					break;
					
				case ID_COEFF_B3:
					
					m_oTextCoeffB3.setText(strValue);
					break;
					
				case ID_COEFF_B4:	
				
						m_oTextCoeffB4.setText(strValue);
						break;
						
				case ID_COEFF_A1:
					
					m_oTextCoeffA1.setText(strValue);
					break;
					
				case ID_COEFF_A2:
					
					m_oTextCoeffA2.setText(strValue);
					break;
					
				case ID_COEFF_A3:
					
					m_oTextCoeffA3.setText(strValue);
					break;
					
				case ID_COEFF_A4:
					
					m_oTextCoeffA4.setText(strValue);
					break;
					
				case ID_MODE:
					
					m_oTextMode.setText(strValue);
					break;
					
				case ID_VELDIV:
					
					// "N/A" means the controller has no value; the fallback keeps the ratio
					// defined. Any other non-numeric text fails in parseLong and ends in the
					// dialog.
					if (!strValue.equals("N/A"))
					{
						m_lVeldiv = Long.parseLong(strValue);					
					}
					else
					{
						m_lVeldiv = 10;
					}
					break;
					
				case ID_SWIFRQ:
					
					if (!strValue.equals("N/A"))
					{
						m_lSwifrq = Long.parseLong(strValue);	
					}
					else
					{
						m_lSwifrq = 10000;
					}						
					break;
					
				// Only a reply without the error flag moves loading on. After an error reply the
				// version and field numbers stay as they were and no coefficient reads follow.
				case ID_MANSFW:
					
					if(!request.getErrorFlag())
					{
						
						String strMsg = null;
						Vector oVec = null;	
						int noOfParamElements = 0;
									
						oVec = request.getValueStrings();
							
						// The element count comes from the parameter definition for 12018, not
						// from the reply. If the vector holds fewer strings, get throws and the
						// catch below shows the message.
						noOfParamElements = getNoOfParameterElements(12018);		
						int i;
						//Join the element strings into the version string
						strMsg = "";
						for (i = 0; i < noOfParamElements; i++)
						{
							strMsg += (String)oVec.get(i);
						}	
						// A joined string that starts with "N/A" means no version is available;
						// anything else is kept as the version.
						if (!(strMsg.startsWith("N/A")))
						{					
							m_strManuSoftwareVersion = strMsg;
						}
						else
						{
							//Version string not available, fall back to the default
							m_strManuSoftwareVersion = "G361";
													
						}						
						// This must come first: it swaps the combo list and recomputes the field
						// numbers, which the two reads below then use.
						changePanelBasedOnVersion();
						//Read T sample params here after reading software version so fieldnumbers are set properly
						readTsampParams();
						// Reads the coefficients for the first filter of the new list, at the
						// field numbers just chosen.
						readFilterParams();
						
					}	
					
					break;
			}
		}
		catch (Exception e)
		{
			 // Shows the exception's message only; the reply is then dropped.
			 JOptionPane.showMessageDialog(m_oFrameOwner, "Exception in GenericFilterPanel "+e.getMessage());
			 
		}

	}

	
	/**
	 * The parameter named m_oController shadows the field, hence the this. qualifier. The
	 * references are stored and the listener is attached before the version read, because that
	 * read's reply needs them.
	 */
	public void initialise(Frame                      oFrameOwner,
			               IController                m_oController,
			               String                      strLabel,
			               CUndockableTabbedPane oUndockableTabbedPane) 
	{
		
		m_oFrameOwner = oFrameOwner;
		this.m_oController = m_oController;
		m_strLabel = strLabel;
		m_oUndockableTabbedPane = oUndockableTabbedPane;
		
		m_oController.attachStateListener(this);
	
		//Read controls
		readSoftwareVersion();	
		
	}
	
	/**
	 * Each row is a horizontal box. Glue on the left, then a label with a preferred size of
	 * 400x27, a 1-pixel gap and a control of 200x27, so the controls line up on the right.
	 */
	private void createControls()
	{
		JPanel oPanel = null;
		JLabel oLabel = null;
		
		m_oPanelMain = new JPanel();
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));
		add(m_oPanelMain);
		
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0, 2)));
		
		
		
		// filter selection combo  
		oLabel = new JLabel("Selected Filter");
		// Starts with the single-entry list; changePanelBasedOnVersion may swap it later.
		m_oComboFilSelect = new JComboBox(m_strIndFilterNames);
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oComboFilSelect.setPreferredSize(new Dimension(200, 27));
		// This runs before addActionListeners, so selecting the first item here does not fire a
		// read.
		m_oComboFilSelect.setSelectedIndex(0);
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oComboFilSelect);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
		
		
		// b0 
		oLabel = new JLabel("Filter Coefficient b0");
		m_oTextCoeffB0 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffB0.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffB0);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
			
		
		//b1 
		oLabel = new JLabel("Filter Coefficient b1");
		m_oTextCoeffB1 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffB1.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffB1);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);

		// b2 
		oLabel = new JLabel("Filter Coefficient b2");
		m_oTextCoeffB2 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffB2.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffB2);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);

		// b3 
		oLabel = new JLabel("Filter Coefficient b3");
		m_oTextCoeffB3 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffB3.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffB3);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
	
		// b4
		oLabel = new JLabel("Filter Coefficient b4");
		m_oTextCoeffB4 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffB4.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffB4);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);

		
		// a1 
		oLabel = new JLabel("Filter Coefficient a1");
		m_oTextCoeffA1 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffA1.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffA1);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
		
		// a2 
		oLabel = new JLabel("Filter Coefficient a2");
		m_oTextCoeffA2 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffA2.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffA2);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
		// a3 
		oLabel = new JLabel("Filter Coefficient a3");
		m_oTextCoeffA3 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffA3.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffA3);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
		// a4 
		oLabel = new JLabel("Filter Coefficient a4");
		m_oTextCoeffA4 = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextCoeffA4.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextCoeffA4);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
		// Mode
		oLabel = new JLabel("Filter Mode");
		m_oTextMode = new JTextField();
		oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		m_oTextMode.setPreferredSize(new Dimension(200, 27));
		oPanel.add(Box.createHorizontalGlue());
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		oPanel.add(m_oTextMode);		
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
			
		// Small vertical gap between the value rows and the button row.
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0, 5)));	
		
		oPanel = new JPanel();
		m_oButtonRead = new JButton("Read");
		m_oButtonWrite = new JButton("Write");
		m_oButtonCalculator = new JButton("Calculator...");
		m_oButtonUpdateFromCalculator = new JButton("Update From Calculator");
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oPanel.add(m_oButtonRead);
		oPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel.add(m_oButtonWrite);
		oPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel.add(m_oButtonCalculator);
		oPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel.add(m_oButtonUpdateFromCalculator);
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(oPanel);
		
		// Gap for end of panel
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0, 15)));
		
        		
	}
	
	/**
	 * Picks the combo list by version prefix, then recomputes the field numbers. For example, with
	 * "MCXD..." the eight-entry list is installed, its first item "Drive 1 - Velocity Filter" is
	 * selected, and A1 becomes 5800.
	 */
	private void changePanelBasedOnVersion()
	{
		if(m_strManuSoftwareVersion != null)
		{			
			if((m_strManuSoftwareVersion.startsWith("MCXD")))				 
			{
				DefaultComboBoxModel cbm = new DefaultComboBoxModel(m_strGVFilterNames);
				m_oComboFilSelect.setModel(cbm);						
			}
			else
			{
				DefaultComboBoxModel cbm = new DefaultComboBoxModel(m_strIndFilterNames);
				m_oComboFilSelect.setModel(cbm); 
			}
			//need to update field numbers for tParams (e.g veldiv, swifrq) and filter coeffs based on version
			setFieldNumber();
		}
	}
	
	/**
	 * For non-MCXD versions it uses one fixed block, 1351 to 1360. For MCXD it uses 4150 and 4402
	 * for the sample-time values, and a block of ten consecutive numbers per filter, in the order
	 * A1 to A4, B0 to B4, then Mode.
	 */
	private void setFieldNumber()
	{
		//MCXD software uses different field numbers, chosen per selected filter
		if((m_strManuSoftwareVersion.startsWith("MCXD")))
		{
			m_iFieldNumVeldiv = 4150;
			m_iFieldNumSwifrq = 4402;
			
			// Only the MCXD branch reads the selection, so with the default "G361" version the
			// combo's contents do not matter here.
			String strItem = (String)m_oComboFilSelect.getSelectedItem();
			if(strItem.equals("Drive 1 - Velocity Filter"))
			{
				// Drive 1 velocity filter: base 5800, so Mode is base + 9 = 5809.
				m_iFieldNumA1 = 5800;
				m_iFieldNumA2 = 5801;
				m_iFieldNumA3 = 5802;
				m_iFieldNumA4 = 5803;
				m_iFieldNumB0 = 5804;
				m_iFieldNumB1 = 5805;
				m_iFieldNumB2 = 5806;
				m_iFieldNumB3 = 5807;
				m_iFieldNumB4 = 5808;
				m_iFieldNumMode = 5809;
				
			}
			if(strItem.equals("Drive 1 - Stab. Filter"))
			{
				m_iFieldNumA1 = 5900;
				m_iFieldNumA2 = 5901;
				m_iFieldNumA3 = 5902;
				m_iFieldNumA4 = 5903;
				m_iFieldNumB0 = 5904;
				m_iFieldNumB1 = 5905;
				m_iFieldNumB2 = 5906;
				m_iFieldNumB3 = 5907;
				m_iFieldNumB4 = 5908;
				m_iFieldNumMode = 5909;
				
				
			}
			if(strItem.equals("Drive 1 - Tracking. Filter"))
			{
				
				m_iFieldNumA1 = 6000;
				m_iFieldNumA2 = 6001;
				m_iFieldNumA3 = 6002;
				m_iFieldNumA4 = 6003;
				m_iFieldNumB0 = 6004;
				m_iFieldNumB1 = 6005;
				m_iFieldNumB2 = 6006;
				m_iFieldNumB3 = 6007;
				m_iFieldNumB4 = 6008;
				m_iFieldNumMode = 6009;
				
				
				
			}
			
			if(strItem.equals("Drive 1 - Gyro Feedback Filter"))
			{	
				m_iFieldNumA1 = 6065;
				m_iFieldNumA2 = 6066;
				m_iFieldNumA3 = 6067;
				m_iFieldNumA4 = 6068;
				m_iFieldNumB0 = 6069;
				m_iFieldNumB1 = 6070;
				m_iFieldNumB2 = 6071;
				m_iFieldNumB3 = 6072;
				m_iFieldNumB4 = 6073;
				m_iFieldNumMode = 6074;
			}
			
			// Drive 2 blocks sit 50 above the matching Drive 1 block for velocity, stab and
			// tracking (5800 becomes 5850), and 20 above it for the gyro filter (6065 becomes
			// 6085).
			if(strItem.equals("Drive 2 - Velocity Filter"))
			{
				
				m_iFieldNumA1 = 5850;
				m_iFieldNumA2 = 5851;
				m_iFieldNumA3 = 5852;
				m_iFieldNumA4 = 5853;
				m_iFieldNumB0 = 5854;
				m_iFieldNumB1 = 5855;
				m_iFieldNumB2 = 5856;
				m_iFieldNumB3 = 5857;
				m_iFieldNumB4 = 5858;
				m_iFieldNumMode = 5859;
			}
			if(strItem.equals("Drive 2 - Stab. Filter"))
			{
				m_iFieldNumA1 = 5950;
				m_iFieldNumA2 = 5951;
				m_iFieldNumA3 = 5952;
				m_iFieldNumA4 = 5953;
				m_iFieldNumB0 = 5954;
				m_iFieldNumB1 = 5955;
				m_iFieldNumB2 = 5956;
				m_iFieldNumB3 = 5957;
				m_iFieldNumB4 = 5958;
				m_iFieldNumMode = 5959;
			}
			
			if(strItem.equals("Drive 2 - Tracking. Filter"))
			{
				m_iFieldNumA1 = 6050;
				m_iFieldNumA2 = 6051;
				m_iFieldNumA3 = 6052;
				m_iFieldNumA4 = 6053;
				m_iFieldNumB0 = 6054;
				m_iFieldNumB1 = 6055;
				m_iFieldNumB2 = 6056;
				m_iFieldNumB3 = 6057;
				m_iFieldNumB4 = 6058;
				m_iFieldNumMode = 6059;
			}
			
			if(strItem.equals("Drive 2 - Gyro Feedback Filter"))
			{	
				m_iFieldNumA1 = 6085;
				m_iFieldNumA2 = 6086;
				m_iFieldNumA3 = 6087;
				m_iFieldNumA4 = 6088;
				m_iFieldNumB0 = 6089;
				m_iFieldNumB1 = 6090;
				m_iFieldNumB2 = 6091;
				m_iFieldNumB3 = 6092;
				m_iFieldNumB4 = 6093;
				m_iFieldNumMode = 6094;
			}
		}
		else
		{			
			// Non-MCXD versions have one filter, so these numbers ignore the combo selection.
			m_iFieldNumA1 = 1351;
			m_iFieldNumA2 = 1352; 
			m_iFieldNumA3 = 1353; 
			m_iFieldNumA4 = 1354; 
			m_iFieldNumB0 = 1355; 
			m_iFieldNumB1 = 1356; 
			m_iFieldNumB2 = 1357; 
			m_iFieldNumB3 = 1358; 
			m_iFieldNumB4 = 1359; 
			m_iFieldNumMode =  1360;
			
			m_iFieldNumVeldiv =  1136;
			m_iFieldNumSwifrq =  1194;
			
		}
		
		
	}
	

	private void addActionListeners()
	{
		// A new filter selection recomputes the field numbers and re-reads that filter's values.
		// The sample-time values are not re-read because their numbers do not depend on the
		// selected filter.
		m_oComboFilSelect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{				
				setFieldNumber();
				readFilterParams();				
			}
		});
		
		
		
		m_oButtonRead.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{				
				// Sends the ten read requests again; the fields update as the replies arrive
				// through onControllerReply.
				readFilterParams();
				
			}
		});
		
		m_oButtonWrite.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{				
				// Sends whatever text each field holds at the moment of the click.
				writeFilterParams();
				
			}
		});
		
		m_oButtonCalculator.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{		
				//only create filter object if not already opened
				if(m_oFilterGUI == null || !m_oFilterGUI.isVisible())
				{
					// Casting to float before dividing avoids integer division. With 10 and 10000,
					// long division would give 0, while this gives 0.001.
					m_oFilterGUI = new FilterGUI((float)m_lVeldiv/m_lSwifrq);	
				}
			}
		});
		
		m_oButtonUpdateFromCalculator.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{	
				//Only want to update the fields if the Filter GUI is visible
				if(m_oFilterGUI != null && m_oFilterGUI.isVisible())
				{
					// The calculator's arrays are indexed from 0 and need at least five entries
					// each.
					double [] dblArrayCoeffNumb = null;
					double [] dblArrayCoeffDenomb = null;
					int iMode = 0;
					
					dblArrayCoeffNumb = m_oFilterGUI.getCoeffNumer();
					dblArrayCoeffDenomb = m_oFilterGUI.getCoeffDenom();
					iMode = m_oFilterGUI.getMode();
					
					// Denominator entry 0 has no field on this panel, so only entries 1 to 4 are
					// copied, into a1 to a4.
					m_oTextCoeffA1.setText(Double.toString(dblArrayCoeffDenomb[1]));
					m_oTextCoeffA2.setText(Double.toString(dblArrayCoeffDenomb[2]));
					m_oTextCoeffA3.setText(Double.toString(dblArrayCoeffDenomb[3]));
					m_oTextCoeffA4.setText(Double.toString(dblArrayCoeffDenomb[4]));
					
					m_oTextCoeffB0.setText(Double.toString(dblArrayCoeffNumb[0]));
					m_oTextCoeffB1.setText(Double.toString(dblArrayCoeffNumb[1]));
					m_oTextCoeffB2.setText(Double.toString(dblArrayCoeffNumb[2]));
					m_oTextCoeffB3.setText(Double.toString(dblArrayCoeffNumb[3]));
					m_oTextCoeffB4.setText(Double.toString(dblArrayCoeffNumb[4]));
					
					// The mode is shown as a decimal integer, for example 3 becomes "3".
					m_oTextMode.setText(Integer.toString(iMode));
				}
				
				
			}
		});	
		
	}
	
	/**
	 * Parameter 12018 is requested under ID_MANSFW. Its reply drives the rest of the loading, so
	 * nothing else is read until that reply arrives.
	 */
	private void readSoftwareVersion()
	{
		makeReadRequest(12018, ID_MANSFW);
	}
	
	/**
	 * Uses the field numbers chosen for the current version, so it must run after setFieldNumber.
	 */
	private void readTsampParams()
	{
		makeReadRequest(m_iFieldNumVeldiv, ID_VELDIV);
		makeReadRequest(m_iFieldNumSwifrq, ID_SWIFRQ);
		
	}
	
	/**
	 * Ten independent requests. Each reply is matched by ID, not by arrival order.
	 */
	private void readFilterParams()
	{
		makeReadRequest(m_iFieldNumB0, ID_COEFF_B0);
		makeReadRequest(m_iFieldNumB1, ID_COEFF_B1);
		makeReadRequest(m_iFieldNumB2, ID_COEFF_B2);
		makeReadRequest(m_iFieldNumB3, ID_COEFF_B3);
		makeReadRequest(m_iFieldNumB4, ID_COEFF_B4);
		
		makeReadRequest(m_iFieldNumA1, ID_COEFF_A1);
		makeReadRequest(m_iFieldNumA2, ID_COEFF_A2);
		makeReadRequest(m_iFieldNumA3, ID_COEFF_A3);
		makeReadRequest(m_iFieldNumA4, ID_COEFF_A4);
		
		makeReadRequest(m_iFieldNumMode, ID_MODE);
		
	}
	
	/**
	 * Writes in the same order as the reads: b0 to b4, then a1 to a4, then the mode.
	 */
	private void writeFilterParams()
	{
		makeWriteRequest(m_iFieldNumB0, ID_COEFF_B0,m_oTextCoeffB0.getText());
		makeWriteRequest(m_iFieldNumB1, ID_COEFF_B1,m_oTextCoeffB1.getText());
		makeWriteRequest(m_iFieldNumB2, ID_COEFF_B2,m_oTextCoeffB2.getText());
		makeWriteRequest(m_iFieldNumB3, ID_COEFF_B3,m_oTextCoeffB3.getText());
		makeWriteRequest(m_iFieldNumB4, ID_COEFF_B4,m_oTextCoeffB4.getText());
		
		makeWriteRequest(m_iFieldNumA1, ID_COEFF_A1,m_oTextCoeffA1.getText());
		makeWriteRequest(m_iFieldNumA2, ID_COEFF_A2,m_oTextCoeffA2.getText());
		makeWriteRequest(m_iFieldNumA3, ID_COEFF_A3,m_oTextCoeffA3.getText());
		makeWriteRequest(m_iFieldNumA4, ID_COEFF_A4,m_oTextCoeffA4.getText());
		
		makeWriteRequest(m_iFieldNumMode, ID_MODE,m_oTextMode.getText());
	}
	
	/****************************************************************************************
	Function name	: makeReadRequest

	Description		: This function will make a read request for the parameter
	              	  specified by the iFieldNumber argument.

	Argument        : int iFieldNumber
	Argument        : int iRequestID
	****************************************************************************************/
	private void makeReadRequest(int iFieldNumber, int iRequestID)
	{
		// A new request object per call, with this panel registered as its reply listener so the
		// answer reaches onControllerReply.
		CControllerRequest oRequestObj = new CControllerRequest();
		
		//Create read request for specified field number
		oRequestObj.initialiseParameterReadRequest(this, iRequestID, iFieldNumber);
		m_oController.request(oRequestObj);
	}
	
	/****************************************************************************************
	Function name	: makeWriteRequest

	Description		: This function will make a write request for the parameter
	              	  specified by the iFieldNumber argument.

	Argument        : int iFieldNumber
	Argument		: int iRequestID
	Argument		: String strValue
	****************************************************************************************/
	private void makeWriteRequest(int iFieldNumber, int iRequestID, String strValue)
	{
		CControllerRequest oRequestObj = new CControllerRequest();

		//Create write request for specified field number
		oRequestObj.initialiseParameterWriteRequest(this, iRequestID, iFieldNumber, strValue);
		m_oController.request(oRequestObj);
	}
	
	/**
	 * Looks up the parameter's definition in the CDravaVik singleton. The int argument is boxed to
	 * Integer.
	 */
	private int getNoOfParameterElements(Integer iFid)
	{
		int iNoOfParameterElements = 0;
		iNoOfParameterElements = CDravaVik.getInstance().getParameter(iFid).getNoOfElements();
		return iNoOfParameterElements;
	}
	
	

}
