package Custom;

import Controller.IController;
import Controller.IControllerStateListener;

import TorneRix.CMainFrame;
import TorneRix.CNavigatorPanel;
import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CCustomHyperlinkControl;
import TorneRix.Controls.CHyperlinkControl;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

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

/**
 * Panel selecting the reference source through bit 2 of parameter 2001, with links to the matching
 * input setup panels.
 */
public class CDS2000ReferenceSourcePanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel
{
	// private data
	private final int ID_READIREFMAX = 1;
	private final int ID_READVELMAX = 2;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	private JLabel m_oLabelReferenceSourceHeader;
	private JLabel m_oLabelReferenceSource;
	private JComboBox m_oComboBoxReferenceSource;
	private CDS2000BitModifyReferenceSourceControl m_oBitModifyReferenceSource;
	private CHyperlinkControl m_oHyperlinkReferenceSourceAnalog;
	private CCustomHyperlinkControl m_oHyperlinkControlReferenceSourceDigital;
	private JButton m_oButtonWriteAll;
	private JButton m_oButtonReadAll;

	private static final long serialVersionUID = 1L;

	// return an identifier for this plug-in
	public String getIdentifier()
	{
		return "null";
	}

	// constructor
	public CDS2000ReferenceSourcePanel()
	{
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

		// create buttons
		createButtons();

		// add component listeners
		addComponentListeners();

		// add action listeners
		addActionListeners();
	}


	// class methods
	private void createButtons()
	{
		this.setPreferredSize(new java.awt.Dimension(580, 355));
		this.setLayout(null);
		m_oLabelReferenceSourceHeader = new JLabel();
		this.add(m_oLabelReferenceSourceHeader);
		m_oLabelReferenceSourceHeader.setText("Reference Source");
		m_oLabelReferenceSourceHeader.setBounds(10, 10, 374, 25);
		m_oLabelReferenceSourceHeader.setBorder(BorderFactory.createTitledBorder(""));

		// Reference Source combo and label
		m_oLabelReferenceSource = new JLabel();
		this.add(m_oLabelReferenceSource);
		m_oLabelReferenceSource.setText("Reference Source");
		m_oLabelReferenceSource.setBounds(15, 43, 249, 25);
		m_oComboBoxReferenceSource = new JComboBox();
		this.add(m_oComboBoxReferenceSource);
		m_oComboBoxReferenceSource.setBounds(276, 43, 108, 25);
		// set up the bit modifier
		Integer oOperationTypeIndex = new Integer(2001);
		// The panel passes itself so the bit modifier can call back into it, for example to
		// updateButtonStates.
		m_oBitModifyReferenceSource = new CDS2000BitModifyReferenceSourceControl(m_oController,oOperationTypeIndex,"ReadWrite",this);
		m_oBitModifyReferenceSource.addBit(2,"Digital","Analog",m_oComboBoxReferenceSource);

		// get the navigator panel reference
		CNavigatorPanel oNavigator = getNavigatorPanel();
		// define button to open Analog Input panel
		m_oHyperlinkReferenceSourceAnalog = new CHyperlinkControl("Setup Analog Input...","PanelDS2000AnalogInput.xml","Analog Input",oNavigator);
		this.add(m_oHyperlinkReferenceSourceAnalog);
		m_oHyperlinkReferenceSourceAnalog.setBounds(59,83,141,25);
		// define button to open Digital Input panel
		m_oHyperlinkControlReferenceSourceDigital = new CCustomHyperlinkControl("Setup Digital Input...","Custom.CDS2000DigitalInputPanel","Digital Input",oNavigator);
		this.add(m_oHyperlinkControlReferenceSourceDigital);
		m_oHyperlinkControlReferenceSourceDigital.setBounds(205, 83, 141, 25);

		// Write Reference Source
		m_oButtonWriteAll = new JButton("Write All");
        this.add(m_oButtonWriteAll);
        m_oButtonWriteAll.setBounds(109, 153, 91, 25);

        // Read Reference Source
        m_oButtonReadAll = new JButton("Read All");
        this.add(m_oButtonReadAll);
        m_oButtonReadAll.setBounds(205, 153, 99, 25);
	}

	private void addComponentListeners()
	{
		addComponentListener(new CComponentListener());
	}

	// define inner class
	private class CComponentListener extends ComponentAdapter
	{
		/**
		 * Every time the panel is shown the reference source is read again, refreshing the combo
		 * from the controller.
		 */
		public void componentShown(ComponentEvent e)
		{
			// read all parameters on this page
			readAll();
		}
	}

	private void addActionListeners()
	{
    		// Read Reference Source
    		m_oButtonReadAll.addActionListener(
    		new ActionListener()
    		{
    			public void actionPerformed(ActionEvent oActionEvent)
    			{
    				readAll();
    			}
    		}
    		);
    		// Write Reference Source
    		m_oButtonWriteAll.addActionListener(
    		new ActionListener()
    		{
    			public void actionPerformed(ActionEvent oActionEvent)
    			{
    				writeAll();
    			}
    		}
    		);
    }

	// method to obtain a reference to the Navigator panel
	private CNavigatorPanel getNavigatorPanel()
	{
		return ((CMainFrame)m_oFrameOwner).getActiveNavigator();
	}

	private void readAll()
	{
		// read the Reference Source from the controller
		m_oBitModifyReferenceSource.executeReadRequest();
	}

	private void writeAll()
	{
		// write the Reference Source to the controller
		m_oBitModifyReferenceSource.executeWriteRequest();
	}

	/**
	 * Combo index 0 is Digital: only the link for the active source is enabled, the other one
	 * greyed.
	 */
	public void updateButtonStates()
	{
		// digital/analog input combo box controls enablement of digital/analog input panels
		if (m_oComboBoxReferenceSource.getSelectedIndex() == 0)
		{
			// digital
			m_oHyperlinkReferenceSourceAnalog.setEnabled(false);
			m_oHyperlinkControlReferenceSourceDigital.setEnabled(true);
		}
		else
		{
			m_oHyperlinkReferenceSourceAnalog.setEnabled(true);
			m_oHyperlinkControlReferenceSourceDigital.setEnabled(false);
		}
	}
}
