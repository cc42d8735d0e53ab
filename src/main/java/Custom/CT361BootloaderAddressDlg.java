/*
 * Writes a bootloader address to a controller by sending a chain of parameter write requests
 * through the shared socket driver proxy. The user enters a decimal address, or setAddressAuto
 * supplies one. A first signature write goes to register 0x3006, then a second signature, then the
 * address value to register 0x3007. Each step is started from onProxyReply when the previous
 * request's reply comes back, matched by its callback id. If the first write fails, a modeless
 * prompt asks for a controller reset while comm signature writes are retried on a 100 ms timer;
 * once one succeeds, the chain resumes at the second signature.
 */
package Custom;

import Controller.IController;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class CT361BootloaderAddressDlg extends JDialog implements IDriverProxyReplyListener
{

    /**
     * Callback ids passed with each request; onProxyReply switches on the returned request id to
     * decide which step replied and what to send next.
     */
    private static final int ID_BOOT = 1;  
    private static final int ID_SIGNATUREADDRESS = 2;  
    private static final int ID_ADDRESSVALUE = 3;  
    private static final int ID_SIGNATUREEXIT = 4;  
    private static final int ID_COMM = 5;
    private static final int ID_COMMREPLY = 6;
    
    private static Logger m_oLogger = Logger.getLogger("Custom.CT361BootloaderAddressDlg");
    
    private JButton m_oButtonAddress;
    private JTextField m_oTextFieldAddress;
    private JButton m_oButtonClose;
    private JPanel m_oPanelMain;

    private Frame m_oFrameOwner;
    private IController m_oController;
    private int m_iCommand; 

    /**
     * Counts comm signature retries after a failed first write; reset to 0 on each ID_BOOT failure
     * and capped by the check in onProxyReply.
     */
    private int m_iWriteSignatureCommRetries = 0;

    /**
     * Reset prompt, created only on an ID_BOOT failure and disposed when a comm write succeeds or
     * retries run out.
     */
    private CMessageDlg m_oMessageDlg = null;
    
    /**
     * Address to write, set by executeWriteAddress or setAddressAuto before the chain starts and
     * read again by writeAddressValue and the success message.
     */
    private int m_iAddress = 0;
    
    private static final long serialVersionUID = 1L;

    /** Constructor */
    public CT361BootloaderAddressDlg(Frame oFrameOwner, IController oController, boolean visible)
    {
        // Call super class method
        super(oFrameOwner, "System Command");

        // The logger is static, so each new dialog sets the shared logger to ALL, letting the info
        // entries logged at every step pass its level check.
        m_oLogger.setLevel(Level.ALL);
        
        // set member data
        m_oController = oController;
        m_oFrameOwner = oFrameOwner;

        // create components and add action listeners
        createControls();
        addActionListeners();
        addKeyListener();

        // calculate sizes and display
        pack();
        setLocationRelativeTo(m_oFrameOwner);
        if (visible)
            setVisible(true);
        else
            setVisible(false);
        setResizable(false);
        // Makes Enter trigger Write Address, the same as clicking it.
        getRootPane().setDefaultButton(m_oButtonAddress);
    }

    /************************************************************************
     * private void createControls()
     * 
     * Description = creates the controls, sets border
     ***********************************************************************/
    private void createControls()
    {
        // create controls
        m_oButtonAddress = new JButton("Write Address");
        m_oTextFieldAddress = new JTextField();

        m_oButtonClose = new JButton("Close");

        // create panels, add inset border, add in components
        m_oPanelMain = new JPanel(new GridLayout(2, 1, 5, 5));
        m_oPanelMain.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        m_oPanelMain.add(m_oButtonAddress);
        m_oPanelMain.add(m_oTextFieldAddress);
        
        // only using close button for this form. putting button onto JPanel
        JPanel oTempPanel = new JPanel();
        oTempPanel.add(m_oButtonClose);

        // Create panel, set layout and add in main panel
        JPanel oTempPanel2 = new JPanel();
        oTempPanel2.setLayout(new BoxLayout(oTempPanel2, BoxLayout.Y_AXIS));
        oTempPanel2.add(m_oPanelMain);
        oTempPanel2.add(oTempPanel);
        this.getContentPane().add(oTempPanel2);
    }

    /************************************************************************
     * private void addActionListeners()
     * 
     * Description = adds action listeners for close and address buttons
     ***********************************************************************/
    private void addActionListeners()
    {
        m_oButtonClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        
        m_oButtonAddress.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                executeWriteAddress();
            }
        });
    }

    private void addKeyListener()
    {
        // The true argument binds the key release rather than the press; Escape then disposes the
        // dialog just as the Close button does.
        KeyStroke oKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
        getRootPane().getInputMap().put(oKey, "CloseAction");
        getRootPane().getActionMap().put("CloseAction", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
    }
    
    /**
     * Parses the field and starts the chain only if parsing succeeds; on bad input nothing is
     * sent.
     */
    private void executeWriteAddress()
    {
        try 
        {
            // Decimal only: "1000" gives 1000, while "0x3E8", an empty field or a value beyond int
            // range throws NumberFormatException.
            m_iAddress = Integer.parseInt(m_oTextFieldAddress.getText());

            writeSignatureBoot();
        } 
        catch (NumberFormatException e) 
        {
            JOptionPane.showMessageDialog(this,"Please enter a valid address (decimal format)");
        }
    }
    
    private void writeSignatureBoot()
    {
        m_oLogger.info("entering");

        // First step of the chain; a successful reply leads to writeSignatureAddress, and a
        // failure starts the reset and comm retry path.
        writeSignature( 0x3006, 0x746F6F62, ID_BOOT);
    }

    private void writeSignatureAddress()
    {
        m_oLogger.info("entering");
        
        // Second step, reached either after the first write or after a comm read succeeds; success
        // leads to writeAddressValue.
        writeSignature(0x3006, 0x72646461, ID_SIGNATUREADDRESS);
    }

    private void writeAddressValue()
    {
        m_oLogger.info("entering");
        
        // Final step; the int address widens to long and is stored highest byte first by
        // writeSignatureReverse.
        writeSignatureReverse(0x3007, m_iAddress, ID_ADDRESSVALUE);
    }

    private void writeSignatureExit()
    {
        m_oLogger.info("entering");
        
        writeSignature(0x3006, 0x74697865, ID_SIGNATUREEXIT);
    }

    /**
     * Builds a one-element parameter write request for the given register, places the low 32 bits
     * of lData in the first four bytes of its data buffer, lowest byte first, and sends it; the
     * reply arrives in onProxyReply carrying iCallbackValue as its id.
     */
    private void writeSignature(int iRegAddress, long lData, int iCallbackValue)
    {
        try
        {
            // write value to controller
            int iElementNumberLow = 0;
            int iElementNumberHigh = 4;
            int iRegisterTypeID = 4;
            int iCount = 1;
            CDriverProxyRequest oRequest = new CDriverProxyRequest();
            oRequest.initialiseParameterWriteRequest(iElementNumberLow, iElementNumberHigh, iRegAddress,
                    iRegisterTypeID, iCount, this, iCallbackValue);
            byte[] btabData = oRequest.getDataBuffer();
            
            ByteArrayOutputStream oBos = new ByteArrayOutputStream();
            DataOutputStream oDos = new DataOutputStream(oBos);
            // writeLong emits eight big-endian bytes, so index 7 is the least significant; indexes
            // 0 to 3 are dropped. For example, 0x11223344 fills the buffer as 44 33 22 11.
            oDos.writeLong(lData);
            byte[] btabDataReversed = oBos.toByteArray();
            
            // lowest byte first
            btabData[0] = btabDataReversed[7];  
            btabData[1] = btabDataReversed[6];
            btabData[2] = btabDataReversed[5];
            btabData[3] = btabDataReversed[4];
            
            // Send the request out and wait for reply
            CSocketsDriverProxy.getInstance().request(oRequest);
        }
        catch (IOException oEx)
        {
            // Thrown only by the stream writes before sending; no request goes out, so no reply
            // arrives and the chain stops here.
            m_oLogger.log(Level.SEVERE, "IOException.");
            JOptionPane.showMessageDialog(this, "IOException occurred generating or sending bootloader address command");
        }
    }

    /**
     * Same request as writeSignature, but the low 32 bits are stored highest byte first; used only
     * for the address value.
     */
    private void writeSignatureReverse(int iRegAddress, long lData, int iCallbackValue)
    {
        try
        {
            // write value to controller
            int iElementNumberLow = 0;
            int iElementNumberHigh = 4;
            int iRegisterTypeID = 4;
            int iCount = 1;
            CDriverProxyRequest oRequest = new CDriverProxyRequest();
            oRequest.initialiseParameterWriteRequest(iElementNumberLow, iElementNumberHigh, iRegAddress,
                    iRegisterTypeID, iCount, this, iCallbackValue);
            byte[] btabData = oRequest.getDataBuffer();
            
            ByteArrayOutputStream oBos = new ByteArrayOutputStream();
            DataOutputStream oDos = new DataOutputStream(oBos);
            oDos.writeLong(lData);
            byte[] btabDataReversed = oBos.toByteArray();
            
            // highest byte first
            btabData[3] = btabDataReversed[7];  
            btabData[2] = btabDataReversed[6];
            btabData[1] = btabDataReversed[5];
            btabData[0] = btabDataReversed[4];
            
            // Send the request out and wait for reply
            CSocketsDriverProxy.getInstance().request(oRequest);
        }
        catch (IOException oEx)
        {
            m_oLogger.log(Level.SEVERE, "IOException.");
            JOptionPane.showMessageDialog(this, "IOException occurred generating or sending bootloader address command");
        }
    }
    
    /**
     * Read request with the same element and type parameters; onProxyReply checks only whether it
     * failed, not the value read.
     */
    private void readReply(int iRegAddress, int iCallbackValue)
    {
        // read value from controller
        int iElementNumberLow = 0;
        int iElementNumberHigh = 4;
        int iRegisterTypeID = 4;
        int iCount = 1;
        CDriverProxyRequest oRequest = new CDriverProxyRequest();
        oRequest.initialiseParameterReadRequest(iElementNumberLow, iElementNumberHigh, iRegAddress, iRegisterTypeID,
                iCount, this, iCallbackValue);
        //Send the request out and wait for reply
        CSocketsDriverProxy.getInstance().request(oRequest);
    }
    
    private void displaySuccessMessage()
    {
        JOptionPane.showMessageDialog(this, "Address Value of " + m_iAddress + " Written successfully!");
    }

    /**
     * Drives the whole sequence: each successful reply starts the next step, and each failure
     * either retries the comm write or reports an error, so no step runs until the one before it
     * has replied.
     */
    public void onProxyReply(CDriverProxyRequest oRequest)
    {
        m_oLogger.info("entering");

        int iRequestId = oRequest.getRequestId();
        m_oLogger.info("iRequestId = " + iRequestId);
        
        if (oRequest.didErrorOccur())
        {
            m_oLogger.info("error");
            
            switch (iRequestId)
            {
            // On a failed first write, resets the retry count, schedules a comm write for 100 ms
            // later and then shows the reset prompt; the prompt is modeless, so showing it does
            // not block the timer.
            case ID_BOOT:
                m_oLogger.info("error ID_WRITEBOOT");
                m_iWriteSignatureCommRetries = 0;
                executeWaitBeforeWriteSignatureComm();
                openMessageDlg();
                break;

            case ID_COMM:
                m_oLogger.info("error ID_COMM");
                // Trace: the first comm write fails with count 0 and is retried (count 1), the
                // second fails and is retried (count 2), and the third fails and gives up, making
                // three comm writes in all.
                if (m_iWriteSignatureCommRetries < 2)
                {
                    executeWaitBeforeWriteSignatureComm();
                    m_iWriteSignatureCommRetries++;
                    m_oLogger.info("m_iWriteSignatureCommRetries = " + m_iWriteSignatureCommRetries);
                }
                else
                {
                    m_oLogger.info("Could not communicate with controller");
                    closeMessageDlg();
                    JOptionPane
                            .showMessageDialog(
                                    m_oFrameOwner,
                                    "Error in writing address to controller. Failed to communicate with controller.\n\n Check serial connection to controller & Re-try choosing file and Establishing Comms again.");
                }
                break;

            // Any other failing step, such as either signature write, the address write or the
            // comm read, aborts with the proxy's status text and sends nothing further.
            default:
                String sStatus = oRequest.getStatusString();
                String sError = "Error in writing address to controller. Aborting write. Error: ";
                sError = sError + sStatus;
                m_oLogger.log(Level.SEVERE, sError);
                m_oLogger.log(Level.SEVERE, "iRequestId = " + iRequestId);
                JOptionPane.showMessageDialog(m_oFrameOwner, sError);
                break;
            }
        }
        else
        {
            m_oLogger.info("no error");
            switch (iRequestId)
            {
            case ID_BOOT:
                writeSignatureAddress();
                break;
            
            case ID_SIGNATUREADDRESS:
                writeAddressValue();
                break;
                
            case ID_ADDRESSVALUE:
                displaySuccessMessage();
                break;
            
            case ID_SIGNATUREEXIT:
                displaySuccessMessage();
                break;
                
            // A comm write was accepted, so the prompt closes and register 0x3007 is read; success
            // of that read resumes the chain at the second signature, skipping the first write.
            case ID_COMM:
                closeMessageDlg();
                readCommReply(ID_COMMREPLY);
                break;
                
            case ID_COMMREPLY:
                writeSignatureAddress();
                break;
            }
        }
    }
  
    private void openMessageDlg()
    {
        m_oMessageDlg = new CMessageDlg(m_oFrameOwner);
    }

    /**
     * Requires that openMessageDlg ran first; reached only after an ID_BOOT failure has created
     * the prompt.
     */
    private void closeMessageDlg()
    {
        m_oMessageDlg.dispose();
    }

    /**
     * Modeless notice asking for a controller reset, shown while comm writes are attempted.
     */
    private class CMessageDlg extends JDialog
    {
        private JLabel m_oLabel = new JLabel("Please reset or power up controller.");

        private static final long serialVersionUID = 1L;

        public CMessageDlg(Frame oFrameOwner)
        {
            // set title
            super(oFrameOwner, "Message");

            // create controls
            createControls();

            //calculate sizes and display
            displayDialog(oFrameOwner);
            // The window close button does nothing, so the prompt stays up until closeMessageDlg
            // disposes it.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }

        private void createControls()
        {
            // create container panel and add label
            JPanel oPanel = new JPanel();
            oPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
            oPanel.add(m_oLabel);
            this.setContentPane(oPanel);
        }

        /**
         * JDialog(Frame, String) is modeless, so setVisible returns at once and the constructor
         * completes.
         */
        private void displayDialog(Frame oFrameOwner)
        {
            //Calculate size
            this.pack();

            //set dialog to centre on owning frame and display
            setLocationRelativeTo(oFrameOwner);
            setVisible(true);
        }
    }

    /**
     * Entry point for callers outside the dialog: skips parsing, shows the value in the field and
     * starts the chain directly.
     */
    public void setAddressAuto(int iAddress)
    {
        m_iAddress = iAddress;
        m_oTextFieldAddress.setText(Integer.toString(iAddress));
        writeSignatureBoot();
    }
    
    /**
     * One-shot Swing timer; its action runs on the event dispatch thread 100 ms later and sends a
     * single comm write.
     */
    private void executeWaitBeforeWriteSignatureComm()
    {
        m_oLogger.info("entering");

        ActionListener oActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                executeWriteSignatureComm();
            }
        };
        Timer oTimer = new Timer(100, oActionListener);
        oTimer.setRepeats(false);
        oTimer.start();
    }
    private void executeWriteSignatureComm()
    {
        m_oLogger.info("entering");

        // Comm signature write tagged ID_COMM; its reply either triggers the retry logic or closes
        // the prompt and starts the register read.
        writeSignature(0x3006, 0x6D6D6F63, ID_COMM);
    }

    private void readCommReply(int iCallbackValue)
    {
        m_oLogger.info("entering");

        // Reads the same register the address value is written to, tagging the reply with the
        // given callback id.
        readReply(0x3007, iCallbackValue);
    }
}
