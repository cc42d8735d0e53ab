package Custom;

import Controller.IController;
import Controller.IControllerStateListener;

import TorneRix.CMainFrame;
import TorneRix.CNavigatorPanel;
import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CHyperlinkControl;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CDS2000VFReferenceSourcePanel extends JPanel implements IDockablePanel, IControllerStateListener,
	IClassPanel
	{

	public String getIdentifier()
		{
		// This returns the literal text "null", not a null reference.
		return "null";
		}
	
	/**
	 * Maximum current into the drive. 
	 * defaulted to 1
	 */
	private final int ID_READIREFMAX = 1;


	/** Maximum velocity in digitals. */
	private final int ID_READVELMAX = 2;


	/** Reference to the parent of this component, if there is one. */
    private Frame m_oFrameOwner = null;

	/** Reference the m_oController with which the parameter category is associated. */
	private IController m_oController = null;

	/** The name of this parameter category. */
	private String m_strLabel;

	/** This contains a reference to the tabbed pane that contains this panel, if there is one. */
	private CUndockableTabbedPane m_oUndockableTabbedPane = null;


	/** Label representing REFERENCE SOURCE */
	private JLabel m_oLabelReferenceSourceHeader;

	/** Label representing REFERENCE SOURCE */
	private JLabel m_oLabelReferenceSource;

	/** ComboBox control for REFERENCE SOURCE */
	private JComboBox m_oComboBoxReferenceSource;

  	/** Bit modify control for REFERENCE SOURCE */
	private CDS2000VFBitModifyReferenceSourceControl m_oBitModifyReferenceSource;

	/** Hyperlink Control for navigating to the analog input panel. */
	private CHyperlinkControl m_oHyperlinkReferenceSourceAnalog;

	/** Hyperlink Control for navigating to the digital input panel. */
	private CHyperlinkControl m_oHyperlinkReferenceSourceDigital;

	/** Write All button. */
	private JButton m_oButtonWriteAll;

	/** Read All button. */
	private JButton m_oButtonReadAll;


   /**
    * Make the compiler happy.
    */
   private static final long serialVersionUID = 1L;


	/** Constructor. Just makes myself visible since I am starting life as a tab
	 *	in a tabbed panel. The rest of the initialisation code is handled
	 *	in the initialise() method which must be called.
	 */
	public CDS2000VFReferenceSourcePanel()
		{
		this.setVisible(true);
		}

	
	/**
	 *	This is called by CNavigatorPanel when the user selects another node in
	 *	the tree. Stop listening to the m_oController.
	 */
	public void onClose()
		{
		// This assumes initialise() has been called; otherwise the controller is null.
		m_oController.detachStateListener(this);
		}
		

	/**
	 *	Get the m_oController with which this class is associated.
	 *	@return A reference to the IController.
	 */
	public IController getController()
		{
		return m_oController;
		}

	
	/**
	 *	Get the name of this category.
	 *	@return The category name.
	 */
	public String getNodeLabel()
		{
		return m_strLabel;
		}

	
	/** 
	 * Get programatically called if the address changes.  
	 * You should call the onControllerAddressChange() method
     * of the CUndockableTabbedPane parent.
	 */
	public void onControllerAddressChange()
		{
		int iAddress = m_oController.getControllerAddress();

		// This needs a tabbed pane to have been passed to initialise().
		m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
		}


	/**
	 * Get programatically called if the access level changes.  Does nothing.
     */
	public void onControllerAccessLevelChange()
		{
		}

	/**
	 *	I am starting life in a tab so do all the initialisation I need here.
	 *  @param a_oFrameOwner a reference to the CMainFrame.
	 *  @param a_oController a reference to the active controller.
	 *	@param strLabel the label for this panel.
	 *  @param a_oUndockableTabbedPane a reference to the tabbed pane that
	 *  displays this panel.
	 */
	public void initialise(Frame a_oFrameOwner, IController a_oController, 
		String strLabel, CUndockableTabbedPane a_oUndockableTabbedPane)
		{
		m_oFrameOwner = a_oFrameOwner;
		m_oController = a_oController;
		m_strLabel = strLabel;
		m_oUndockableTabbedPane = a_oUndockableTabbedPane;

		// Listen to the controller state changes.
		m_oController.attachStateListener(this);
		
        // Create all the buttons.
		createButtons();

        // Add component listeners.
		addComponentListeners();

        // So something when a button is pressed!
		addActionListeners();
		}


	/**
	 *	Create and add the buttons to me.
	 */
    private void createButtons()
		{
		this.setPreferredSize(new Dimension(580, 355));
		// With a null layout every child relies on its setBounds() call, so the preferred size
		// above has to cover them all.
		this.setLayout(null);

		m_oLabelReferenceSourceHeader = new javax.swing.JLabel();
		this.add(m_oLabelReferenceSourceHeader);
		m_oLabelReferenceSourceHeader.setText("Reference Source");
		m_oLabelReferenceSourceHeader.setBounds(10, 10, 374, 25);
	    m_oLabelReferenceSourceHeader.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

		m_oLabelReferenceSource = new javax.swing.JLabel();
		this.add(m_oLabelReferenceSource);
		m_oLabelReferenceSource.setText("Reference Source");
		m_oLabelReferenceSource.setBounds(15, 43, 249, 25);

		m_oComboBoxReferenceSource = new javax.swing.JComboBox();
		this.add(m_oComboBoxReferenceSource);
		m_oComboBoxReferenceSource.setBounds(276, 43, 108, 25);

		// Create data element.
		Integer parameterId = new Integer(2001);
		// Create data control.
		m_oBitModifyReferenceSource = new CDS2000VFBitModifyReferenceSourceControl(m_oController, parameterId, 
        	"ReadWrite", this);
		// Add items to Combo Box.
        m_oBitModifyReferenceSource.addBit(2, "Digital", "Analog", m_oComboBoxReferenceSource);

		// Populate the navigator panel in the hyperlink object.
		CNavigatorPanel oNavigatorPanel = getNavigatorPanel();
			
		// Setup Hyper links.
		m_oHyperlinkReferenceSourceAnalog = new CHyperlinkControl("Setup Analog Input...", "PanelDS2000vfAnalogInput.xml", "Analog Input",
			oNavigatorPanel);
		this.add(m_oHyperlinkReferenceSourceAnalog);
		m_oHyperlinkReferenceSourceAnalog.setBounds(59, 83, 141, 25);

		m_oHyperlinkReferenceSourceDigital = new CHyperlinkControl("Setup Digital Input...", "PanelDS2000vfDigitalInput.xml", "Digital Input",
			oNavigatorPanel);
		this.add(m_oHyperlinkReferenceSourceDigital);
		m_oHyperlinkReferenceSourceDigital.setBounds(205, 83, 141, 25);

 
	 		
 		// Write All and Read All buttons. 
 		m_oButtonWriteAll = new JButton("Write All");
		this.add(m_oButtonWriteAll);
		m_oButtonWriteAll.setBounds(109, 153, 91, 25);
	
		m_oButtonReadAll = new JButton("Read All");
		this.add(m_oButtonReadAll);
		m_oButtonReadAll.setBounds(205, 153, 99, 25);
		}
	
	
	/**
	 *	Adds the ComponentListeners.
	 */
	private void addComponentListeners()
		{
		// Values are re-read each time the panel is shown, as well as when Read All is pressed.
		addComponentListener(new CComponentListener());
		}

	
	/**
	 *	This is called by the system when the user selects this component
	 *	and makes it visible. We want to read all current values from the
	 *	controller when the user shows the page.
	 */
	private class CComponentListener extends ComponentAdapter
		{
		public void componentShown(ComponentEvent a_oEvent)
			{
			// First, lets read the values.
			readAll();
			}
		}

	
	/**
	 * Add action listeners to the Read All and Write All buttons.
	 * Note that listeners for the hyperlinks are not needed because
	 * that is handled by the hyperlink controls themselves.
	 */
	private void addActionListeners()
		{
       // Read All button.
		m_oButtonReadAll.addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent a_oEvent)
					{
					readAll();
                   }
				}
			);
		
		// Write All button.
		m_oButtonWriteAll.addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent a_oEvent)
					{
					writeAll();
					}
				}
			);
		}
	

	/**
	 * Get the active navigator panel from the CMainFrame.
	 * @return a reference to the active navigator panel.
	 */
	private CNavigatorPanel getNavigatorPanel()
		{
		// Get handle of the navigator panel from parent CMainFrame.
		CMainFrame oFrame = (CMainFrame)m_oFrameOwner;
		return oFrame.getActiveNavigator();
		}


	/**
	 * Read all data from controller.
	 */
	private void readAll()
		{
		// Read all parameters from controller.
		m_oBitModifyReferenceSource.executeReadRequest();
		}


	/**
	 * Write all parameters to controller.
	 */
	private void writeAll()
		{
		m_oBitModifyReferenceSource.executeWriteRequest();
		}
		
	/**
	 * Updates button states.
	 */
	public void updateButtonStates()
		{
		// If the reference source is ANALOG then enable the AI button else enable DI.
		if (m_oComboBoxReferenceSource.getSelectedIndex() == 0)
			{
			m_oHyperlinkReferenceSourceAnalog.setEnabled(false);
			m_oHyperlinkReferenceSourceDigital.setEnabled(true);
			}
		else
			{
			m_oHyperlinkReferenceSourceAnalog.setEnabled(true);
			m_oHyperlinkReferenceSourceDigital.setEnabled(false);
			}
		}


	}  // End class CDS2000VFReferenceSourcePanel
