/*
 * Sends one of five NVM erase commands to a controller through the sockets driver proxy, as a
 * chain of asynchronous 4-byte parameter writes. Each button stores its command code in m_iCommand
 * and then writes the boot signature. Every request names this dialog as listener and carries a
 * step id, and onProxyReply moves the chain on by that id: boot, app0, the command's data word,
 * exit, then a success message. If the boot write fails, the user is asked to reset the controller
 * and the comm signature is retried on a 100 ms timer. Once it succeeds, the comm reply is read
 * and the chain rejoins at app0.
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
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class CT361BootloaderApplicationParameterDlg extends JDialog implements IDriverProxyReplyListener
{	
	/**
	 * Erase command codes, held in m_iCommand from the button click until the ID_APP0 reply picks
	 * the data word to send.
	 */
	private static final int CMD_ERASECUSTOMERPARAMETERNVM =	1;
	private static final int CMD_ERASEALLPARAMETERNVM =	2;
	private static final int CMD_ERASEERRORLOGNVM =	3;
	private static final int CMD_ERASEELAPSEDTIMENVM =	4;
	private static final int CMD_ERASEALLNVM =	6;
	
	 /**
	  * Step ids attached to each proxy request. onProxyReply switches on them to choose the next
	  * step, so every value must stay distinct.
	  */
	 private static final int ID_BOOT =			1;
	 private static final int ID_COMM =			2;
	 private static final int ID_COMMREPLY =	3;
	 private static final int ID_APP0 =			4;
	 private static final int ID_DATA =			5;
	 private static final int ID_EXIT =			6;
	
	private static Logger m_oLogger;
	  
	private JButton m_oButtonEraseCustomerParameterNVM;
	private JButton m_oButtonEraseAllParameterNVM;
	private JButton m_oButtonEraseErrorLogNVM;
	private JButton m_oButtonEraseElapsedTimeNVM;
	private JButton m_oButtonEraseAllNVM;
	private JButton m_oButtonClose;
	private JPanel m_oPanelMain;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private int m_iCommand;
	/**
	 * Counts comm-signature retries after a failed boot write. It is reset to 0 on each ID_BOOT
	 * error and allows at most five retries.
	 */
	private int m_iWriteSignatureCommRetries;
	/**
	 * Reset prompt, created on an ID_BOOT error and disposed when the comm write succeeds or its
	 * retries run out.
	 */
	private CT361BootloaderApplicationParameterDlg.CMessageDlg m_oMessageDlg;
	private static final long serialVersionUID = 1;
	/**
	 * Shared instance for getInstance. Close and Escape only dispose the dialog, so the reference
	 * stays and later calls show the same dialog again.
	 */
	private static CT361BootloaderApplicationParameterDlg s_oT361BootloaderApplicationParameterDlg;
	

	  static
	  {
	    m_oLogger = Logger.getLogger("Custom.CT361BootloaderApplicationParameterDlg");
	    s_oT361BootloaderApplicationParameterDlg = null;
	  }
	  
	  /**
	   * Creates the dialog on the first call only; every call makes it visible and returns it.
	   */
	  public static CT361BootloaderApplicationParameterDlg getInstance(Frame oFrameOwner, IController oController)
	  {
	    if (s_oT361BootloaderApplicationParameterDlg == null) {
	      s_oT361BootloaderApplicationParameterDlg = new CT361BootloaderApplicationParameterDlg(oFrameOwner, oController);
	    }
	    s_oT361BootloaderApplicationParameterDlg.setVisible(true);
	    return s_oT361BootloaderApplicationParameterDlg;
	  }
	  
	  /**
	   * Builds and lays out the controls before pack() so the size fits them. Close is the default
	   * button, so Enter also closes the dialog.
	   */
	  public CT361BootloaderApplicationParameterDlg(Frame oFrameOwner, IController oController)
	  {
	    super(oFrameOwner, "Erase Commands");
	    
	    m_iWriteSignatureCommRetries = 0;
	    m_oMessageDlg = null;
	    
	    m_oLogger.setLevel(Level.ALL);	    
	    m_oController = oController;
	    m_oFrameOwner = oFrameOwner;
	    
	    createControls();
	    addActionListeners();
	    addKeyListener();
	    pack();
	    setLocationRelativeTo(m_oFrameOwner);
	    setResizable(false);
	    getRootPane().setDefaultButton(m_oButtonClose);
	  }
	  
	  private void createControls()
	  {
	    m_oButtonEraseCustomerParameterNVM = new JButton("Erase All Customer Parameter NVM");
	    m_oButtonEraseAllParameterNVM = new JButton("Erase All Parameter NVM");
	    m_oButtonEraseErrorLogNVM = new JButton("Erase Error Log NVM");
	    m_oButtonEraseElapsedTimeNVM = new JButton("Erase Elapsed Time NVM");
	    m_oButtonEraseAllNVM = new JButton("Erase All NVM");
	    
	    m_oButtonClose = new JButton("Close");

	    // Five rows in one column with 5-pixel gaps, one row for each erase button.
	    m_oPanelMain = new JPanel(new GridLayout(5, 1, 5, 5));
	    m_oPanelMain.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
	    m_oPanelMain.add(m_oButtonEraseCustomerParameterNVM);
	    m_oPanelMain.add(m_oButtonEraseAllParameterNVM);
	    m_oPanelMain.add(m_oButtonEraseErrorLogNVM);
	    m_oPanelMain.add(m_oButtonEraseElapsedTimeNVM);
	    m_oPanelMain.add(m_oButtonEraseAllNVM);
	    
	    JPanel oPanelBottom = new JPanel();
	    oPanelBottom.add(m_oButtonClose);
	    
	    JPanel oPanelTemp = new JPanel();
	    oPanelTemp.setLayout(new BoxLayout(oPanelTemp, BoxLayout.Y_AXIS));
	    oPanelTemp.add(m_oPanelMain);
	    oPanelTemp.add(oPanelBottom);
	    getContentPane().add(oPanelTemp);
	  }
	  
	  private void addActionListeners()
	  {
	    m_oButtonClose.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.dispose();
	      }
	    });
	    m_oButtonEraseCustomerParameterNVM.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.executeEraseCustomerParameterNVM();
	      }
	    });
	    m_oButtonEraseAllParameterNVM.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.executeEraseAllParameterNVM();
	      }
	    });
	    m_oButtonEraseErrorLogNVM.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.executeEraseErrorLogNVM();
	      }
	    });
	    m_oButtonEraseElapsedTimeNVM.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.executeEraseElapsedTimeNVM();
	      }
	    });
	    m_oButtonEraseAllNVM.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.executeEraseAllNVM();
	      }
	    });
	  }
	  
	  private void addKeyListener()
	  {
	    // The last argument true fires the action on key release rather than on press.
	    KeyStroke oKeyEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
	    
	    getRootPane().getInputMap().put(oKeyEscape, "CloseAction");
	    getRootPane().getActionMap().put("CloseAction", new AbstractAction()
	    {
	      private static final long serialVersionUID = 1L;
	      
	      public void actionPerformed(ActionEvent e)
	      {
	    	  CT361BootloaderApplicationParameterDlg.this.dispose();
	      }
	    });
	  }
	  
	  /**
	   * Each handler records its command before starting the chain, because the code is read only
	   * later, when the ID_APP0 reply arrives.
	   */
	  private void executeEraseCustomerParameterNVM()
	  {
		  m_iCommand = CMD_ERASECUSTOMERPARAMETERNVM;
		  writeSignatureBoot();
	  }
	  
	  private void executeEraseAllParameterNVM()
	  {
		  m_iCommand = CMD_ERASEALLPARAMETERNVM;
		  writeSignatureBoot();
	  }
	  
	  private void executeEraseErrorLogNVM()
	  {
		  m_iCommand = CMD_ERASEERRORLOGNVM;
		  writeSignatureBoot();
	  }
	  
	  private void executeEraseElapsedTimeNVM()
	  {
		  m_iCommand = CMD_ERASEELAPSEDTIMENVM;
		  writeSignatureBoot();
	  }
	  
	  private void executeEraseAllNVM()
	  {
		  m_iCommand = CMD_ERASEALLNVM;
		  writeSignatureBoot();
	  }
	  
	  private void writeSignatureBoot()
	  {
		  m_oLogger.info("entering");
		  // Signature writes go to device 0x3006, while data words and the comm reply use 0x3007.
		  final int iDeviceID = 0x3006;
		  final long lBOOT = 0x746F6F62L; // "boot"
		  
		  writeSignature(iDeviceID, lBOOT, ID_BOOT);
	  }
	  
	  /**
	   * Uses a single-shot Swing timer, so the comm write runs on the event thread 100 ms later
	   * without blocking the current caller.
	   */
	  private void executeWaitBeforeWriteSignatureComm(final int iRequestId)
	  {
		  m_oLogger.info("entering");
		  ActionListener oTimerListener = new ActionListener()
		  {
			  public void actionPerformed(ActionEvent oTimerEvent)
			  {
				  executeWriteSignatureComm(iRequestId);
			  }
		  };
			Timer oTimer;

			oTimer = new Timer(100, oTimerListener);
			oTimer.setRepeats(false);
			oTimer.start();		  
	  }
	  
	  private void executeWriteSignatureComm(final int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3006;
		  final long lComm = 0x6D6D6F63L;
		  
		  writeSignature(iDeviceID, lComm, iRequestId);
	  }
	  
	  private void writeSignatureApp0(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3006;
		  final long lApp0 = 0x30707061L;
		  
		  writeSignature(iDeviceID, lApp0, iRequestId);
	  }
	  
	  /**
	   * Reads one 4-byte element. onProxyReply checks only whether an error occurred, not the
	   * value that was read.
	   */
	  private void readCommReply(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3007;
		  
		  readReply(iDeviceID, iRequestId);
	  }
	  
	  private void writeSignatureExit(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3006;
		  final long lExit = 0x74697865L;
		  
		  writeSignature(iDeviceID, lExit, iRequestId);
	  }
	  
	  /**
	   * The data word takes the same write path as the signatures. writeSignature reverses the low
	   * 32 bits, so 0x01000000 goes out as bytes 00 00 00 01.
	   */
	  private void writeDataEraseCustomerParameterNVM(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3007;
		  final long lData = 0x01000000L;
		  
		  writeSignature(iDeviceID, lData, iRequestId);
	  }
	  
	  private void writeDataEraseAllParameterNVM(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3007;
		  final long lData = 0x07000000L;
		  
		  writeSignature(iDeviceID, lData, iRequestId);
	  }
	  
	  private void writeDataEraseErrorLogNVM(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3007;
		  final long lData = 0x08000000L;
		  
		  writeSignature(iDeviceID, lData, iRequestId);
	  }	  
	  
	  private void writeDataEraseElapsedTimeNVM(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3007;
		  final long lData = 0x10000000L;
		  
		  writeSignature(iDeviceID, lData, iRequestId);
	  }

	  
	  private void writeDataEraseAllNVM(int iRequestId)
	  {
		  m_oLogger.info("entering");
		  final int iDeviceID = 0x3007;
		  final long lData = 0x3F000000L;
		  
		  writeSignature(iDeviceID, lData, iRequestId);
	  }
	  
	  /**
	   * Every signature and data write goes through here, as slot 0 with one 4-byte element.
	   * Passing this and iRequestId routes the reply to onProxyReply with the step to resume.
	   */
	  private void writeSignature(int iDeviceID, long lSignature, int iRequestId)
	  {		
		try
	    {
			int iSlot = 0;
			int iWriteLength = 4;
			int iElementLength = 4;
			int iNumItems = 1;

			CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest ();
			oDriverProxyRequest.initialiseParameterWriteRequest(iSlot, iWriteLength, iDeviceID, iElementLength, iNumItems, this, iRequestId);

			// The request's own buffer is filled in place, so the bytes must be set before
			// request() is called.
			byte[] iDataBuffer = oDriverProxyRequest.getDataBuffer();
			ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
			// writeLong emits 8 bytes big-endian, so aiBuf[4..7] hold the low 32 bits high byte
			// first. For 0x07000000, aiBuf[4] is 0x07 and the rest are 0, giving a buffer of 00 00
			// 00 07.
			oDataOutputStream.writeLong(lSignature);
			byte[] aiBuf = oByteArrayOutputStream.toByteArray();		

			// Low 32 bits of the signature, least significant byte first
			iDataBuffer[0] = aiBuf[7];
			iDataBuffer[1] = aiBuf[6];
			iDataBuffer[2] = aiBuf[5];
			iDataBuffer[3] = aiBuf[4];
			
			CSocketsDriverProxy oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
			oSocketsDriverProxy.request(oDriverProxyRequest);	
	    }
	    catch (IOException oIOException)
	    {
	    	// A failure here only logs and notifies the user. No request is sent, so no reply
	    	// comes and the chain stops.
	    	m_oLogger.log(Level.SEVERE, "IOException.");
	    	JOptionPane.showMessageDialog(this,
	        		"IOException occurred generating or sending bootloader system command");	    
	    }	    
	  }
	  
	  /**
	   * Unlike writeSignature, nothing here throws IOException, so there is no try block.
	   */
	  private void readReply(int iDeviceID, int iRequestId)
	  {
			int iSlot = 0;
			int iReadLength = 4;
			int iElementLength = 4;
			int iNumItems = 1;

			CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest ();
			oDriverProxyRequest.initialiseParameterReadRequest(iSlot, iReadLength, iDeviceID, iElementLength, iNumItems, this, iRequestId);

			CSocketsDriverProxy oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
			oSocketsDriverProxy.request(oDriverProxyRequest);	
	  }
	  
	  private void displaySuccessMessage()
	  {
	    JOptionPane.showMessageDialog(this,
	        "Operation performed successfully!");
	  }
	  
	  private void displayFailureNotice()
	  {
	    JOptionPane.showMessageDialog(this,
	        "Error: Failed to perform operation!");	 
	  }
	  
	/**
	 * Drives the erase sequence. Only the request id and the error flag decide the next call, and
	 * each step issues exactly one new request or ends the chain with a message.
	 */
	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest)
	{
	    m_oLogger.info("entering");

		int iRequestId = oDriverProxyRequest.getRequestId();
	    m_oLogger.info("iRequestId = " + iRequestId);
	    
		if (oDriverProxyRequest.didErrorOccur())
		{
		    m_oLogger.info("error");
			
			// An error on ID_BOOT or ID_COMM starts or continues the reset-and-retry path. An
			// error on any other step ends the chain with a failure notice.
			switch (iRequestId)
			{
				case ID_BOOT:
				{
					m_iWriteSignatureCommRetries = 0;
					// The timer is started before the prompt opens. The prompt is non-modal, so
					// its constructor returns and the timer still fires 100 ms later.
					executeWaitBeforeWriteSignatureComm(ID_COMM);
					openMessageDlg();
				}
				break;
					
				case ID_COMM:
				{
					// With the counter at 0 after the boot error, failures 1 to 5 each schedule a
					// retry and raise it to 5. The sixth failure gives up, so at most six comm
					// writes are made.
					if (m_iWriteSignatureCommRetries < 5)
					{
						executeWaitBeforeWriteSignatureComm(ID_COMM);
						m_iWriteSignatureCommRetries++;
					}
					else
					{
						closeMessageDlg();
						JOptionPane.showMessageDialog(this,
						        "Error: Failed to perform operation. Failed to communicate with controller.");	 
					}
				}
				break;
					
				default:
				{
					displayFailureNotice();
				}
				break;
					
			}
			
			
		}
		else
		{
		    m_oLogger.info("no error");

		    // The success path moves one step per reply: BOOT to APP0, or COMM to COMMREPLY to
		    // APP0, then DATA, EXIT and the success message.
		    switch (iRequestId)
			{
				case ID_BOOT:
				{
					writeSignatureApp0(ID_APP0);
				}
				break;
					
				case ID_COMM:
				{
					// Comm succeeded, so the reset prompt is no longer needed before the reply is
					// read.
					closeMessageDlg();
					readCommReply(ID_COMMREPLY);
				}
				break;

				case ID_COMMREPLY:
				{
					writeSignatureApp0(ID_APP0);
				}
				break;

				// Application selected; send the data for the chosen erase command
				case ID_APP0:
				{
					// The command chosen by the last button press when this reply arrives decides
					// which data word is written.
					switch(m_iCommand)
					{
						case CMD_ERASECUSTOMERPARAMETERNVM:
							writeDataEraseCustomerParameterNVM(ID_DATA);
						break;
							
						case CMD_ERASEALLPARAMETERNVM:
							writeDataEraseAllParameterNVM(ID_DATA);
						break;
							
						case CMD_ERASEERRORLOGNVM:
							writeDataEraseErrorLogNVM(ID_DATA);
						break;
							
						case CMD_ERASEELAPSEDTIMENVM:
							writeDataEraseElapsedTimeNVM(ID_DATA);
						break;
							
						case CMD_ERASEALLNVM:
							writeDataEraseAllNVM(ID_DATA);
						break;
					}
				}
				break;
				
				case ID_DATA:
				{
					writeSignatureExit(ID_EXIT);
				}
				break;

				case ID_EXIT:
				{
					displaySuccessMessage();
				}
				break;
			
				// A reply with an unrecognised id is ignored and ends the chain silently.
				default:
				break;
			}
			
		}
		
	}
	  
	  /**
	   * Replaces the stored reference each time, and the constructor shows the prompt at once.
	   */
	  private void openMessageDlg()
	  {
		  m_oMessageDlg = new CMessageDlg(m_oFrameOwner);
	  }
	  
	  /**
	   * Disposes the prompt most recently opened by openMessageDlg.
	   */
	  private void closeMessageDlg()
	  {
		  m_oMessageDlg.dispose();
	  }

	  /**
	   * Non-modal prompt asking the user to reset or power up the controller while the comm write
	   * is retried.
	   */
	  private class CMessageDlg extends JDialog
	  {
		  private JLabel m_oLabel;
		  private static final long serialVersionUID = 1L;
		  
		  public CMessageDlg(Frame oFrameOwner)
		  {
			  super(oFrameOwner, "Message");
			  
			  m_oLabel = new JLabel("Please reset or power up controller.");
			  createControls();
			  displayDialog(oFrameOwner);
			  // The window's close button does nothing, so the prompt disappears only through
			  // closeMessageDlg.
			  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		  }
		  
		  private void createControls()
		  {
			  JPanel oPanelDialog = new JPanel();
			  
			  oPanelDialog.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			  oPanelDialog.add(m_oLabel);
			  
			  setContentPane(oPanelDialog);
		  }
		  
		    private void displayDialog(Frame oFrameOwner)
		    {
		        // Sizes the dialog before centring it on the owner, since setLocationRelativeTo
		        // uses the current size.
		        pack();
		        setLocationRelativeTo(oFrameOwner);
		        setVisible(true);
		    }
	  }
}
