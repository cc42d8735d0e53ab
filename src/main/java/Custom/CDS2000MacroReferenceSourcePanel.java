/*
 * Shows one combo box that selects between DSP and DPRAM, backed by bit 5 of parameter 2001
 * through a CBitModifyControl, and an Advanced Setup button that opens another panel class through
 * the active navigator. The constructor builds the components and listeners. initialise binds the
 * controller, creates the bit control, caches the access level, sets the button state and
 * registers with the access manager. Reads happen whenever the panel is shown or Read All is
 * pressed, and Write All sends the bit back. The Advanced button is enabled only at access level 2
 * or above with "DSP" selected, and it is re-evaluated on access changes and on selection changes.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IAccessManagerListener;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import TorneRix.CMainFrame;
import TorneRix.CNavigatorPanel;
import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CBitModifyControl;
import TorneRix.IBDSPanel;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class CDS2000MacroReferenceSourcePanel extends javax.swing.JPanel
                             implements IDockablePanel, IControllerStateListener,
                                          IClassPanel, IControllerReplyListener, IAccessManagerListener, IBDSPanel
{

  public String getIdentifier()
  {
    return "null";
  }


//##############################################################################

// Variables -------------------------------------------------------------------

private Frame                 m_oFrameOwner;
/**
 * Null until initialise; the listeners created in the constructor only use it when they fire.
 */
private IController           m_oController;

private CUndockableTabbedPane m_oUndockableTabbedPane;
private String                m_strLabel;

private JLabel                  m_oLabelConfiguration;
private JLabel                  m_oLabelDpramDsp;
private JComboBox               m_oComboBoxDpramDsp;
private JButton                 m_oButtonAdvanced;
private JButton                 m_oButtonReadAll;
private JButton                 m_oButtonWriteAll;
/**
 * Created in initialise because it needs the controller; readParameters and writeAll both go
 * through it, so both require initialise to have run.
 */
private CBitModifyControl       m_oBitModifyControl = null;
/**
 * Cached access level; starting at 0 keeps the Advanced button disabled until updateAccessLevel
 * reads the real value.
 */
private int                     m_iControllerAccessLevel = 0;

private static final long serialVersionUID = 1;

  //#########################################################
  // Methods public to interface
  //

  // Constructor -----------------------------------------------------------------

  public CDS2000MacroReferenceSourcePanel()
  {
    // Components and listeners need no controller, so they are built here; a component-shown event
    // only works once initialise has created the bit control.
    initGUI();
    setVisible(true);

    addActionListeners();
    addComponentListeners();
    addItemListeners();
  }

  // onClose --------------------------------------------------------------------

  public void onClose()
  {
    m_oController.detachStateListener(this);
  }

  // getController ---------------------------------------------------------------

  public IController getController()
  {
    return m_oController;
  }

  // getNodeLabel ----------------------------------------------------------------

  public String getNodeLabel()
  {
    return m_strLabel;
  }

  // onControllerAddressChange ---------------------------------------------------

  public void onControllerAddressChange()
  {
    int iAddress = m_oController.getControllerAddress();

    m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
  }
  
  // onControllerAccessLevelChange ---------------------------------------------------

  public void onControllerAccessLevelChange()
  {}

// onAccessLevelChanged ---------------------------------------------------

  public void onAccessLevelChanged()
  {
   // The cache is refreshed first because updateAdvancedButtonState reads m_iControllerAccessLevel
   // rather than asking the access manager.
   updateAccessLevel();

   updateAdvancedButtonState();
  }

  // initialise ------------------------------------------------------------------

  public void initialise(Frame oFrameOwner, IController oController, String strLabel,
                         CUndockableTabbedPane oUndockableTabbedPane)
  {
    m_oFrameOwner           = oFrameOwner;
    m_oController           = oController;
    m_strLabel              = strLabel;
    m_oUndockableTabbedPane = oUndockableTabbedPane;

    m_oController.attachStateListener(this);

    // Links the combo box to the parameter bit, which must happen before any read or write is
    // triggered.
    createBitModifyControl();
    
    // The level must be cached before the button state is computed from it.
    updateAccessLevel();

    updateAdvancedButtonState();
    
    // From here on, access changes arrive through onAccessLevelChanged and keep the button state
    // current.
    attachToAccessManager();
  }

  // onControllerReply --------------------------------------------
  
  public void onControllerReply(CControllerRequest oRequest)
  {
    int     iRequestID = oRequest.getRequestId();
    String   strValue   = oRequest.getValueString();

  }
  
  private void initGUI()
  {
    // Any exception while building is printed with its stack trace, and construction continues
    // with whatever components were added before it.
    try
    {
      this.setPreferredSize(new java.awt.Dimension(580, 355));
      this.setLayout(null);
      {
        m_oButtonWriteAll = new JButton();
        this.add(m_oButtonWriteAll);
        m_oButtonWriteAll.setText("Write All");
        m_oButtonWriteAll.setBounds(107, 145, 91, 25);
      }
      {
        m_oLabelDpramDsp = new JLabel();
        this.add(m_oLabelDpramDsp);
        m_oLabelDpramDsp.setText("DPRAM (From PMAC) / DSP (Internal Digital Source)");
        m_oLabelDpramDsp.setBounds(15, 43, 252, 25);
      }
      {
        // Created without items; it is tied to bit 5 of parameter 2001 in createBitModifyControl.
        m_oComboBoxDpramDsp = new JComboBox();
        this.add(m_oComboBoxDpramDsp);
        m_oComboBoxDpramDsp.setBounds(276, 43, 108, 25);
      }
      {
        m_oButtonReadAll = new JButton();
        this.add(m_oButtonReadAll);
        m_oButtonReadAll.setText("Read All");
        m_oButtonReadAll.setBounds(203, 145, 99, 25);
      }
      {
        m_oLabelConfiguration = new JLabel();
        this.add(m_oLabelConfiguration);
        m_oLabelConfiguration.setText("Reference Source (Torque Loop Control)");
        m_oLabelConfiguration.setBounds(10, 10, 373, 25);
        m_oLabelConfiguration.setBorder(BorderFactory.createTitledBorder(""));
      }
      {
        m_oButtonAdvanced = new JButton();
        this.add(m_oButtonAdvanced);
        m_oButtonAdvanced.setText("Advanced Setup...");
        m_oButtonAdvanced.setBounds(107, 95, 195, 26);
      }
    }
    catch (Exception e)
    {
        System.out.println("CDS2000MacroReferenceSourcePanel::initGUI() - Exception");
        e.printStackTrace();
    }
  }

  private void createBitModifyControl()
  {
    Integer oIndex = new Integer(2001);
    m_oBitModifyControl = new CBitModifyControl(m_oController, oIndex, "ReadWrite");

    // Ties bit 5 to the combo with the texts "DSP" and "DPRAM"; updateAdvancedButtonState compares
    // the selected text with "DSP", so these strings must match.
    m_oBitModifyControl.addBit(5, "DSP", "DPRAM", m_oComboBoxDpramDsp);
  }

  private CNavigatorPanel getNavigatorPanel()
  {
    // The cast requires that the owner frame given to initialise is a CMainFrame.
    return ((CMainFrame)m_oFrameOwner).getActiveNavigator();
  }

  private void addActionListeners()
  {
    m_oButtonAdvanced.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent oEvent)
      {
        // The panel to open is named by a class-name string, so renaming that class without
        // changing this string breaks the button.
        getNavigatorPanel().loadPanelClassFile("Custom.CDS2000MacroAdvancedReferenceSourcePanel",
                                               "Advanced Reference Source");
      }
    });

    m_oButtonReadAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent oEvent)
      {
        readParameters();
      }
    });
    m_oButtonWriteAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent oEvent)
      {
        writeAll();
      }
    });
  }

  private void addComponentListeners()
  {
    addComponentListener(new CDS2000MacroReferenceSourcePanelComponentListener());
  }

  private void addItemListeners()
  {
    m_oComboBoxDpramDsp.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent oEvent)
      {
        // A selection change also fires DESELECTED for the old item, so filtering on SELECTED runs
        // the update once per change.
        if (oEvent.getStateChange() == ItemEvent.SELECTED)
        {
            updateAdvancedButtonState();
        }
      }
    });

  }

  private class CDS2000MacroReferenceSourcePanelComponentListener extends ComponentAdapter
  {
    public void componentShown(ComponentEvent oEvent)
    {
        // Re-reads the bit from the controller every time the panel becomes visible.
        readParameters();
    }
  }

  // readParameters --------------------------------------------------------

  private void readParameters()
  {
    m_oBitModifyControl.executeReadRequest();
  }

  // writeAll --------------------------------------------------------

  public void writeAll()
  {
    m_oBitModifyControl.executeWriteRequest();
  }

  private void attachToAccessManager()
  {
    // Makes the access manager call onAccessLevelChanged on this panel.
    m_oController.getAccessManager().attachAccessManagerListener(this);
  }

  private void updateAccessLevel()
  {
    m_iControllerAccessLevel = m_oController.getAccessManager().getAccessLevel();
   System.out.println("updateAccessLevel - m_iControllerAccessLevel = " + m_iControllerAccessLevel);
  }

// Method to enable or disable advanced button state based on controller access level
// and current state.

private void updateAdvancedButtonState()
{
  // For example, level 1 with DSP selected gives disabled, level 2 with DSP gives enabled, and
  // level 3 with DPRAM gives disabled.
  if (m_iControllerAccessLevel < 2)
  {
    m_oButtonAdvanced.setEnabled(false);
  }
  else
  {
    // The selected item is cast to String and compared by content with "DSP".
    String strSelectedItem = (String)m_oComboBoxDpramDsp.getSelectedItem();

    if (strSelectedItem.equals("DSP"))
    {
      m_oButtonAdvanced.setEnabled(true);
    }
    else
    {
      m_oButtonAdvanced.setEnabled(false);
    }
  }
}

} // End of CDS2000MacroReferenceSourcePanel Class
