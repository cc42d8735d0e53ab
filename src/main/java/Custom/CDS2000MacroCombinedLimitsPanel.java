/*
 * Builds a fixed-layout panel of labelled edit and combo controls, each bound to one controller
 * parameter, and drives their reads and writes. initialise stores the controller and host tab pane
 * and registers for state changes. It then creates the controls and finally wires the listeners,
 * in that order because the controls need the controller and the listeners need the buttons. Each
 * time the panel is shown, two parameter reads go out whose replies arrive in onControllerReply
 * and set maximum range checking on the speed and current edits, and then every control re-reads
 * its value. The Read All and Write All buttons repeat the read or write across all five controls.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CComboBoxControl;
import TorneRix.Controls.CEditControl;
import TorneRix.IBDSPanel;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/*
-------------------------------------------------------------------------------

  Panel : CDS2000MacroCombinedLimitsPanel
    A panel for viewing and modifying the DS2000 Macro Combined
    Limits.
    
    The panel is created from the IDockablePanel interface type, so that the
    class can be loaded in from a file to any node of the navigator panel that
    needs to be of this type.

-------------------------------------------------------------------------------

*/
public class CDS2000MacroCombinedLimitsPanel extends JPanel 
                       implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener,
                       IBDSPanel
{

  public String getIdentifier()
  {
    return "null";
  }


  /**
   * Request ids tag the two limit reads so onControllerReply can route each reply to its handler;
   * they must stay distinct from each other.
   */
  private final int ID_READRPMMOT                             = 1; 
  private final int ID_READTGLMOT                             = 2; 

//##############################################################################

// Variables -------------------------------------------------------------------

private Frame                     m_oFrameOwner;
/**
 * Set only by initialise; the controls are created after it is assigned, since each one is
 * constructed around this controller.
 */
private IController               m_oController;

/**
 * Host pane that is told about controller address changes together with this panel and its label.
 */
private CUndockableTabbedPane     m_oUndockableTabbedPane;
/**
 * Label supplied by initialise, returned by getNodeLabel and passed along on address changes.
 */
private String                    m_strLabel;

private JLabel                    m_oLabelLimits;
private JLabel                    m_oLabelAbsoluteLimits;
private JLabel                    m_oLabelCurrentReference;
private JLabel                    m_oLabelMaxSpeed;
private JLabel                    m_oLabelMaxCurrent;
private JLabel                    m_oLabelIGBTLimits;
private JLabel                    m_oLabelIGBTProtectionEnable;
private JLabel                    m_oLabelIGBTTpk;
private JLabel                    m_oLabelIGBTFaultProtectionEnable;
/**
 * Each of these controls is bound to one parameter number and performs its own read and write
 * requests; the panel only triggers them.
 */
private CEditControl              m_oEditControlMaxSpeed;
private CEditControl              m_oEditControlMaxCurrent;
private CComboBoxControl          m_oComboBoxIGBTProtectionEnable;
private CEditControl              m_oEditControlIGBTTpk;
private CComboBoxControl          m_oComboBoxIGBTFaultProtectionEnable;
private JButton                   m_oButtonWriteAll;
private JButton                   m_oButtonReadAll;

private static final long serialVersionUID = 1;

  //#########################################################
  // Methods public to interface
  //

  // Constructor -----------------------------------------------------------------

  public CDS2000MacroCombinedLimitsPanel()
  {
    // The components are not built here but in initialise, because the controls cannot be created
    // before the controller is known.
    setVisible(true);
  } 

  // onClose --------------------------------------------------------------------
  
  public void onClose()
  {
    // Undoes the registration made in initialise, so it relies on initialise having set
    // m_oController.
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

    // Passes the new address with the node label so the tab pane can update its entry for this
    // panel.
    m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
  }
  
  // onControllerAccessLevelChange ---------------------------------------------------

  public void onControllerAccessLevelChange()
  {}

  // initialise ------------------------------------------------------------------

  public void initialise(Frame oFrameOwner, IController oController, String strLabel,
                         CUndockableTabbedPane oUndockableTabbedPane)
  {
    m_oFrameOwner           = oFrameOwner;
    m_oController           = oController;
    m_strLabel              = strLabel;
    m_oUndockableTabbedPane = oUndockableTabbedPane;
    
    // This registration is what causes onControllerAddressChange and onControllerAccessLevelChange
    // to be called; onClose removes it.
    m_oController.attachStateListener(this);
    
      // createButtons must come first, since addActionListeners attaches to the buttons it
      // creates.
      createButtons();
      addComponentListeners();
      addActionListeners();
  }

  // onControllerReply --------------------------------------------
  
  public void onControllerReply(CControllerRequest oRequest)
  {
    int     iRequestID = oRequest.getRequestId();
    String   strValue   = oRequest.getValueString();


    // The id was set when the request was built in readRpmMot or readTglMot; replies carrying any
    // other id fall to default and are ignored.
    switch(iRequestID)
    {
      case(ID_READRPMMOT):
      {
        onReadRpmMotReply(oRequest);
        break;
      }

      case(ID_READTGLMOT):
      {
        onReadTglMotReply(oRequest);
        break;
      }

      default:
      {
        break;
      }
    }
  }
  
  // Method to initialise all buttons, position them and add to panel.
  // This method is called from the initialise() method.

  private void createButtons()
  {
    // With the null layout every component is placed by the absolute setBounds calls below, within
    // the 580 by 355 preferred size.
    this.setPreferredSize(new java.awt.Dimension(580, 355));
    this.setLayout(null);
    {
      m_oLabelLimits = new JLabel("Limits", SwingConstants.CENTER);
      this.add(m_oLabelLimits);
      m_oLabelLimits.setBounds(15, 10, 374, 25);
      m_oLabelLimits.setOpaque(true);
      m_oLabelLimits.setBackground(Color.orange);
    }
    {
      m_oLabelAbsoluteLimits = new JLabel("Absolute Limits", SwingConstants.CENTER);
      m_oLabelAbsoluteLimits.setBorder(BorderFactory.createTitledBorder(""));
      this.add(m_oLabelAbsoluteLimits);
      m_oLabelAbsoluteLimits.setBounds(15, 43, 374, 25);
    }
    {
      // Value rows start at y=73 and step by 30 pixels; labels occupy x=15 to 264, and the
      // controls start at x=276, leaving a 12-pixel gap.
      m_oLabelMaxSpeed = new JLabel();
      this.add(m_oLabelMaxSpeed);
      m_oLabelMaxSpeed.setText("Max. Speed [rpm]");
      m_oLabelMaxSpeed.setBounds(15, 73, 249, 25);
    }
    {
      m_oLabelMaxCurrent = new JLabel();
      this.add(m_oLabelMaxCurrent);
      m_oLabelMaxCurrent.setText("Max. Current [Apk]");
      m_oLabelMaxCurrent.setBounds(15, 103, 249, 25);
    }
    {
      m_oLabelIGBTLimits = new JLabel("I^2T IGBT Limits", SwingConstants.CENTER);
      m_oLabelIGBTLimits.setBorder(BorderFactory.createTitledBorder(""));
      this.add(m_oLabelIGBTLimits);
      m_oLabelIGBTLimits.setBounds(15, 133, 374, 25);
    }
    {
      m_oLabelIGBTProtectionEnable = new JLabel();
      this.add(m_oLabelIGBTProtectionEnable);
      m_oLabelIGBTProtectionEnable.setText("I^2T IGBT Protection Enable");
      m_oLabelIGBTProtectionEnable.setBounds(15, 163, 249, 25);
    }
    {
      m_oLabelIGBTTpk = new JLabel();
      this.add(m_oLabelIGBTTpk);
      m_oLabelIGBTTpk.setText("Time I^2T IGBT Tpk [ms]");
      m_oLabelIGBTTpk.setBounds(15, 193, 249, 25);
    }
    {
      m_oLabelIGBTFaultProtectionEnable = new JLabel();
      this.add(m_oLabelIGBTFaultProtectionEnable);
      m_oLabelIGBTFaultProtectionEnable.setText("Fault I^2T IGBT Prot. Enable");
      m_oLabelIGBTFaultProtectionEnable.setBounds(15, 223, 249, 25);
    }
    {
      Integer oIndex = new Integer(3074);
      // Each control gets the controller, a parameter number boxed as Integer and the access mode
      // "ReadWrite"; edit controls also take the display format "Dec".
      m_oEditControlMaxSpeed = new CEditControl(m_oController, 1, "ReadWrite", oIndex, "Dec", 0);
      this.add(m_oEditControlMaxSpeed);
      m_oEditControlMaxSpeed.setBounds(276, 73, 108, 25);
    }
    {
      Integer oIndex = new Integer(3028);
      m_oEditControlMaxCurrent = new CEditControl(m_oController, 0, "ReadWrite", oIndex, "Dec", 0);
      this.add(m_oEditControlMaxCurrent);
      m_oEditControlMaxCurrent.setBounds(276, 103, 108, 25);
    }
    {
      Integer oIndex = new Integer(6135);
      m_oComboBoxIGBTProtectionEnable = new CComboBoxControl(m_oController, "ReadWrite");
      m_oComboBoxIGBTProtectionEnable.setParameterNumber(oIndex);
      // Pairs the value strings "0" and "1" with the shown texts Disabled and Enabled; the
      // fault-protection combo below uses the same pairing.
      m_oComboBoxIGBTProtectionEnable.addComboBoxItem("0", "Disabled");
      m_oComboBoxIGBTProtectionEnable.addComboBoxItem("1", "Enabled");
      this.add(m_oComboBoxIGBTProtectionEnable);
      m_oComboBoxIGBTProtectionEnable.setBounds(276, 163, 108, 25);
    }
    {
      Integer oIndex = new Integer(6136);
      m_oEditControlIGBTTpk = new CEditControl(m_oController, 1, "ReadWrite", oIndex, "Dec", 0);
      this.add(m_oEditControlIGBTTpk);
      m_oEditControlIGBTTpk.setBounds(276, 193, 108, 25);
    }
    {
      Integer oIndex = new Integer(6134);
      m_oComboBoxIGBTFaultProtectionEnable = new CComboBoxControl(m_oController, "ReadWrite");
      m_oComboBoxIGBTFaultProtectionEnable.setParameterNumber(oIndex);
      m_oComboBoxIGBTFaultProtectionEnable.addComboBoxItem("0", "Disabled");
      m_oComboBoxIGBTFaultProtectionEnable.addComboBoxItem("1", "Enabled");
      this.add(m_oComboBoxIGBTFaultProtectionEnable);
      m_oComboBoxIGBTFaultProtectionEnable.setBounds(276, 223, 108, 25);
    }
    {
      m_oButtonWriteAll = new JButton("Write All");
      this.add(m_oButtonWriteAll);
      // Write All and Read All share one row at y=293, below the last control row at y=223.
      m_oButtonWriteAll.setBounds(109, 293, 91, 25);
    }
    {
      m_oButtonReadAll = new JButton("Read All");
      this.add(m_oButtonReadAll);
      m_oButtonReadAll.setBounds(205, 293, 99, 25);
    }
  }

    // addComponentListeners ---------------------------------------------------

    private void addComponentListeners()
    {
      // Registered so that becoming visible triggers the limit and value reads.
      addComponentListener(new CComponentListener());
    }  
    
    private class CComponentListener extends ComponentAdapter
    {  
      public void componentShown(ComponentEvent oEvent)
      {
          // The two limit requests are sent before the value reads; each limit reply later sets
          // the maximum range check on its edit control.
          readLimitingParameters();
          readAll();
      }
    }
  
  // addActionListeners ---------------------------------------------------------------

  private void addActionListeners()
  {
    // Read All re-reads the five values but does not re-request the limits, which are fetched only
    // when the panel is shown.
    m_oButtonReadAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent oEvent)
      {
        readAll();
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

  /*
  ---------------------------------------------------------------------------
    Method  : readLimitingParameters()
    Purpose : Read the limiting parameters for the edit boxes, so that range
              checking can be carried out on a specific controller.
  ---------------------------------------------------------------------------
  */
  private void readLimitingParameters()
  {
    // readRpmMot feeds the max speed edit and readTglMot the max current edit, each through its
    // reply handler.
    readRpmMot();
    readTglMot();
  }

  private void readRpmMot()
  {
    int iRequestId = ID_READRPMMOT;                  
    // Parameter 5050 is read; its reply value becomes the upper limit for the max speed edit.
    int iParameter = 5050;                 

    CControllerRequest oRequest = new CControllerRequest();                

    // This panel is given as the reply listener, so the answer comes back to onControllerReply
    // carrying ID_READRPMMOT.
    oRequest.initialiseParameterReadRequest(this, iRequestId, iParameter);
    
    m_oController.request(oRequest);
  }

  private void onReadRpmMotReply(CControllerRequest oRequest)
  {
    double   fValue;
    String   strValue = oRequest.getValueString();

    try
    {
      // For example, a reply of "3000" becomes 3000.0 as the highest value the speed edit accepts;
      // a non-numeric reply is only logged and range checking stays as it was.
      fValue = Double.parseDouble(strValue);
      m_oEditControlMaxSpeed.enableMaxRangeChecking(fValue);
    }
    catch (NumberFormatException e)
    {
      System.out.println("CDS2000MacroCombinedLimitsPanel::onReadRpmMotReply() - NumberFormatException");
    }
  }

  private void readTglMot()
  {
    int iRequestId = ID_READTGLMOT;                  
    // Parameter 5048 is read; its reply value becomes the upper limit for the max current edit.
    int iParameter = 5048;                 

    CControllerRequest oRequest = new CControllerRequest();                

    oRequest.initialiseParameterReadRequest(this, iRequestId, iParameter);
    
    m_oController.request(oRequest);
  }

  private void onReadTglMotReply(CControllerRequest oRequest)
  {
    double   fValue;
    String   strValue = oRequest.getValueString();

    try
    {
      // Parsed the same way as the speed limit; a reply that fails to parse is logged and sets no
      // limit.
      fValue = Double.parseDouble(strValue);
      m_oEditControlMaxCurrent.enableMaxRangeChecking(fValue);
    }
    catch (NumberFormatException e)
    {
      System.out.println("CDS2000MacroCombinedLimitsPanel::onReadTglMotReply() - NumberFormatException");
    }
  }
  
  // readAll --------------------------------------------------------

  private void readAll()
  {
    // Each control issues its own read request in the order listed.
    m_oEditControlMaxSpeed.executeReadRequest();
    m_oEditControlMaxCurrent.executeReadRequest();
    m_oComboBoxIGBTProtectionEnable.executeReadRequest();
    m_oEditControlIGBTTpk.executeReadRequest();
    m_oComboBoxIGBTFaultProtectionEnable.executeReadRequest();
  }  
  
  // writeAll --------------------------------------------------------

  public void writeAll()
  {
    // Each control writes its own current value as a separate request, in the same order as
    // readAll.
    m_oEditControlMaxSpeed.executeWriteRequest();
    m_oEditControlMaxCurrent.executeWriteRequest();
    m_oComboBoxIGBTProtectionEnable.executeWriteRequest();
    m_oEditControlIGBTTpk.executeWriteRequest();
    m_oComboBoxIGBTFaultProtectionEnable.executeWriteRequest();
  }
  
} // End of CDS2000MacroCombinedLimitsPanel Class
