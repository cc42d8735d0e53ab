/*
 * Runs a firmware download to a controller as a chain of asynchronous requests sent through the
 * CSocketsDriverProxy singleton. Each request carries an ID_ constant, and its reply returns to
 * onProxyReply, which picks the next step from that id. The chain writes four-byte signatures to
 * parameter 12294 and data to 12295: boot, then either info directly or comm plus a baud change
 * and a local driver switch before info, a four-part read of a 256-byte program information block,
 * a rebuilt block written back in four 64-byte parts, the program image in 64-byte blocks, then
 * exit and a driver switch back. One-shot Swing Timers insert fixed pauses between some steps. The
 * steps share the block buffers and their indexes, the open firmware stream with its remaining
 * byte count, and the retry counters, so a second download started before the first ends would
 * overwrite them.
 */
package Custom;

import Controller.IController;
import Controller.IControllerStateListener;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

/**
 * A dockable panel that also listens for controller state changes and for driver proxy replies;
 * the same instance is passed as the reply listener on every request, so all replies arrive in one
 * method.
 */
public class CT361CANCodeDownloadPanel extends JPanel 
			implements IDockablePanel, IControllerStateListener, IClassPanel,  IDriverProxyReplyListener { 

	/**
	 * Request ids tag each request so onProxyReply can tell which step a reply belongs to, and the
	 * values need only be distinct; the two LAST ids mark the final part of a multi-part write, so
	 * its reply moves the chain on instead of sending another part.
	 */
	private static final int ID_WRITEBOOT = 1;
	private static final int ID_WRITECOMM = 2;
	private static final int ID_READCOMMREPLY = 3;
	private static final int ID_WRITEBAUDCOMMAND = 4;
	private static final int ID_WRITEBAUDVALUE = 5;
	private static final int ID_SWITCHDRIVERTO57600 = 6;
	private static final int ID_WRITEINFO = 7;
	private static final int ID_READPIB = 8;
	private static final int ID_WRITEPROG = 9;
	private static final int ID_WRITEPIBBLOCK = 10;
	private static final int ID_WRITEPIBBLOCKLAST = 11;
	private static final int ID_WRITEPROGRAMBLOCK = 12;
	private static final int ID_WRITEPROGRAMBLOCKLAST = 13;
	private static final int ID_WRITEEXIT = 14;
	private static final int ID_SWITCHDRIVERTO19200 = 15;

	/**
	 * Static, so the level set by any constructor applies to every instance.
	 */
	private static Logger m_oLogger = Logger.getLogger("Custom.CT361CANCodeDownloadPanel");
	
	private JLabel m_oLabelCodeFile;
	private JTextField m_oTextFieldCodeFile;
	private JButton m_oButtonChooseFile;
	private JLabel m_oLabelDownloadProgress;
	private JProgressBar m_oProgressBar;
	private JButton m_oButtonDownloadFile;
	private JLabel m_oLabelDownloadStatus;
	private JButton m_oButtonSendApplicationParameter;
	private JButton m_oButtonViewPIB;
	
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;

	private String m_strLabel;
	private String m_strFirmwareFile;
	
	/**
	 * Flash write-cycle count taken from bytes 10 to 13 of the block read back; incremented once
	 * when the new block is built.
	 */
	private int m_iNumberWriteCyclesFlash;
	
	/**
	 * The 256-byte block read from the controller, filled 64 bytes per reply; replaced by a fresh
	 * array each time the info signature succeeds.
	 */
	private byte[] m_abPIBRead;
	
	/**
	 * The 256-byte block built by createProgramInformationBlock and sent back in four 64-byte
	 * parts.
	 */
	private byte[] m_abPIB;
	
	/**
	 * Next free position in m_abPIBRead: 0, 64, 128, 192, then 256 after the fourth read.
	 */
	private int m_iPIBIndexRead = 0;
	
	/**
	 * Next byte of m_abPIB to send; executeWriteProgramInformationBlock advances it by 64 per
	 * part.
	 */
	private int m_iPIBIndex = 0;
	
	private File m_oFirmwareFile;
	
	/**
	 * Stays open from the last block-information reply until the final program block is
	 * acknowledged or the retries for a block run out.
	 */
	private FileInputStream m_oFirmwareFileInputStream;
	
	/**
	 * Program bytes not yet placed in a request; starts at the file length minus its 68 leading
	 * bytes and is reduced before each block is read, so it reaches zero on the block that becomes
	 * the last.
	 */
	private long m_lFirmwareBytesRemaining = 0;
	
	/**
	 * Count of program blocks sent in this download; shown on the progress bar after each
	 * acknowledged block and reset by the Download button.
	 */
	private int m_iCurrentProgramBlock = 0;
	
	/**
	 * Resends of the current program block, cleared on each success.
	 */
	private int m_iWriteProgramBlockRetries = 0;
	/**
	 * Resends of the comm signature after the boot signature failed.
	 */
	private int m_iWriteSignatureCommRetries = 0;
	
	/**
	 * Prompt shown while the comm signature is retried; null until the first boot failure.
	 */
	private CMessageDlg m_oMessageDlg = null;

	/**
	 * Set when the first program block is sent and used by updateDownloadStatus for the time
	 * estimate.
	 */
	private long m_lStartTime = 0;
	private long m_lFirmwareBytesTotal = 0;
	
	private static final long serialVersionUID = 1L;

	public IController getController(){
		return m_oController;
	}
	
	public String getNodeLabel(){
		return m_strLabel;
	}

	public String getIdentifier() {
		return "null"; 
	}

	/**
	 * Only builds the controls; the frame, controller and label arrive later through initialise.
	 */
	public CT361CANCodeDownloadPanel(){
		// Level.OFF also hides SEVERE messages, so failures show only through System.out and
		// dialogs.
		m_oLogger.setLevel(Level.OFF);		
		setVisible(true);
		createControls();
		addActionListeners();
		m_oLogger.info("exiting");
	}


	/**
	 * Undoes the attach made in initialise; calling it before initialise would dereference a null
	 * controller.
	 */
	public void onClose() {
		m_oController.detachStateListener(this);
	}
	
	/**
	 * Forwards the controller's new address, with this panel and its label, to the tabbed pane
	 * given in initialise.
	 */
	public void onControllerAddressChange(){
		int iAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
	}
	public void onControllerAccessLevelChange(){			
	}
	
	/**
	 * Must be called once after construction; attaching as a state listener here is what lets
	 * controller changes reach this panel, and onClose removes it.
	 */
	public void initialise(Frame oFrameOwner, 
			IController oController,
			String strLabel,
			CUndockableTabbedPane oUndockableTabbedPane) {
		m_oLogger.info("entering");
		m_oFrameOwner = oFrameOwner;
		m_oController = oController;
		m_strLabel = strLabel;
		m_oUndockableTabbedPane = oUndockableTabbedPane;
		m_oController.attachStateListener(this);
	}
	
	
	/**
	 * Moves the download on by one step per reply, chosen by the request id; error replies and
	 * success replies go to separate switches.
	 */
	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest) {
		m_oLogger.info("entering");
		int iRequestId = oDriverProxyRequest.getRequestId();
		
		if (oDriverProxyRequest.didErrorOccur()){
			m_oLogger.info("error occured");
			// Only boot, comm and program-block failures get special handling; any other failed
			// step falls to the default case and the chain stops there.
			switch (iRequestId){
			// A failed boot signature does not end the download: it starts the comm path,
			// resetting the retry count and then showing the reset prompt. The comm write is
			// delayed 100 ms by a Swing Timer, so the non-modal prompt is already on screen before
			// it goes out.
			case ID_WRITEBOOT:{
				System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEBOOT error");
				m_oLabelDownloadStatus.setText("Status: Attempting to initiate download procedure");
				m_oLogger.info("error ID_WRITEBOOT");
				m_iWriteSignatureCommRetries = 0;
				executeWaitBeforeWriteSignatureComm();
				openMessageDlg();
				break;
			}
			case ID_WRITECOMM:{
				System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITECOMM error");
				m_oLabelDownloadStatus.setText("Status: Attempting to initiate download procedure");
				m_oLogger.info("error ID_WRITECOMM");
				// The first comm write plus up to 20 resends gives at most 21 attempts about 100
				// ms apart; once the count is 20, the prompt closes and the user is told
				// communication failed.
				if (m_iWriteSignatureCommRetries < 20){
					executeWaitBeforeWriteSignatureComm();
					m_iWriteSignatureCommRetries++;
				} else {
					m_oLogger.info("Could not communicate with controller");
					closeMessageDlg();
					JOptionPane.showMessageDialog(m_oFrameOwner, "Error in firmware download. Failed to communicate with controller.");
				}
				break;
			}
			case ID_WRITEPROGRAMBLOCK:{
				System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEPROGRAMBLOCK error");
				m_oLogger.info("error ID_WRITEPROGRAMBLOCK");
				// Resends the same request object, so its data and id are unchanged and the
				// remaining byte count is not decremented again. The counter is cleared on every
				// successful block, so the limit of four applies per block. Once the retries are
				// used up, the download ends with a message.
				if (m_iWriteProgramBlockRetries < 4){
					retryWriteProgramBlock(oDriverProxyRequest);
					m_iWriteProgramBlockRetries++;
				} else {
					String strError = "Error in firmware download. Aborting download. Error: " + oDriverProxyRequest.getStatusString();
					m_oLogger.log(Level.SEVERE, strError);
					// Clearing the counter on abort lets the next download start with its full set
					// of block retries.
					m_iWriteProgramBlockRetries = 0;
					try {
						closeFirmwareFileInputStream();
					} catch (IOException oException){
						m_oLogger.log(Level.SEVERE, "IOException closing firmware file");
					}
					JOptionPane.showMessageDialog(m_oFrameOwner, strError);
					m_oProgressBar.setValue(0);
				}
				break;
			}
			// Reached for every failed request id not listed above; nothing is resent and no
			// stream is closed here.
			default:{
				String strReply = oDriverProxyRequest.getStatusString();
				String strError = "Error in firmware download. Aborting download. Error: ";
				strError += strReply;
				m_oLogger.log(Level.SEVERE, strError);
				m_oLogger.log(Level.SEVERE, "iRequestId = " + iRequestId);
				
				JOptionPane.showMessageDialog(m_oFrameOwner, strError);
				m_oProgressBar.setValue(0);
				break;
			}
			}
		} else {
		
			// An IOException from building the block, opening the firmware file or reading it ends
			// the download with a message.
			try{
				switch (iRequestId){
				// A successful boot signature skips the comm and baud steps and goes, after 100
				// ms, straight to the info signature.
				case ID_WRITEBOOT:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEBOOT no error");
					m_oLogger.info("ID_WRITEBOOT");
					executeWaitBeforeWriteSignatureInfo();
					break;
				}
				// Comm succeeded after the reset prompt, so the prompt closes and the reply
				// parameter is read.
				case ID_WRITECOMM:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITECOMM no error");
					m_oLogger.info("ID_WRITECOMM");
					closeMessageDlg();
					executeReadCommReply(ID_READCOMMREPLY);
					break;
				}
				// The value read back is not examined; any successful read moves on to the baud
				// command.
				case ID_READCOMMREPLY:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_READCOMMREPLY no error");
					executeWriteSignatureBaud();
					break;
				}
				case ID_WRITEBAUDCOMMAND:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEBAUDCOMMAND no error");
					m_oLogger.info("ID_WRITEBAUDCOMMAND");
					executeWriteBaudValue();
					break;
				}
				// The controller has taken the baud value, so the local driver is reconfigured
				// before the next signature.
				case ID_WRITEBAUDVALUE:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEBAUDVALUE no error");
					m_oLogger.info("ID_WRITEBAUDVALUE");
					
					executeSwitchDriverTo57600();
					break;
				}
				// Rejoins the path that a successful boot signature takes.
				case ID_SWITCHDRIVERTO57600:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_SWITCHDRIVERTO57600 no error");
					m_oLogger.info("ID_SWITCHDRIVERTO57600");
					executeWaitBeforeWriteSignatureInfo();
					break;
				}
				case ID_WRITEINFO:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEINFO no error");
					m_oLogger.info("ID_WRITEINFO");
					// A fresh buffer each time means a repeated download never sees bytes left
					// over from an earlier read.
					m_abPIBRead = new byte[256];
					m_iPIBIndexRead = 0;
					executeReadProgramInformationBlock();
					break;
				}
				case ID_READPIB:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_READPIB no error");
					m_oLabelDownloadStatus.setText("Status: Reading program information block");
					m_oLogger.info("ID_READPIB");
					copyProgramInformationBlockData(oDriverProxyRequest);
					// After each 64-byte copy, the index is 64, 128, 192 or 256; values up to 192
					// ask for another part, so exactly four reads fill the buffer before the new
					// block is built from it.
					if (m_iPIBIndexRead <= 192){
						executeReadProgramInformationBlock();
					} else {
						extractNumberWriteCyclesFlash();
						createProgramInformationBlock();
						executeWriteSignatureProg();
					}
					break;
				}
				case ID_WRITEPROG:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEPROG no error");
					m_oLogger.info("ID_WRITEPROG");
					// Resets the send index before the first of the four parts.
					m_iPIBIndex = 0;
					executeWriteProgramInformationBlock(ID_WRITEPIBBLOCK);
					break;
				}
				case ID_WRITEPIBBLOCK:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEPIBBLOCK no error");
					m_oLabelDownloadStatus.setText("Status: Downloading program information block");
					m_oLogger.info("ID_WRITEPIBBLOCK");
					// Part one leaves the index at 64, part two at 128 and part three at 192; at
					// 192, the fourth part is sent as ID_WRITEPIBBLOCKLAST, so its reply opens the
					// firmware file instead of sending a fifth part.
					if (m_iPIBIndex < 192){
						executeWriteProgramInformationBlock(ID_WRITEPIBBLOCK);
					} else {
						executeWriteProgramInformationBlock(ID_WRITEPIBBLOCKLAST);
					}
					break;
				}
				case ID_WRITEPIBBLOCKLAST:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEPIBBLOCKLAST no error");
					m_oLabelDownloadStatus.setText("Status: Downloading program information block");
					m_oLogger.info("ID_WRITEPIBBLOCKLAST");
					// The file is opened and the progress bar sized before the 1400 ms pause ahead
					// of the first program block.
					openFirmwareFileInputStream();
					executeWaitBeforeFirstWriteProgramBlock();
					break;
				}
				case ID_WRITEPROGRAMBLOCK:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEPROGRAMBLOCK no error");
					m_oLogger.info("ID_WRITEPROGRAMBLOCK");
					// A success resets the per-block retry count, updates progress and the time
					// estimate, then sends the next block; executeWriteProgramBlock itself
					// relabels the final one.
					m_iWriteProgramBlockRetries = 0;
					m_oProgressBar.setValue(m_iCurrentProgramBlock);
					updateDownloadStatus();
					executeWriteProgramBlock(ID_WRITEPROGRAMBLOCK);
					break;
				}
				case ID_WRITEPROGRAMBLOCKLAST:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEPROGRAMBLOCKLAST no error");
					m_oLogger.info("ID_WRITEPROGRAMBLOCKLAST");
					// All program bytes are acknowledged, so the stream closes before the exit
					// signature.
					closeFirmwareFileInputStream();
					executeWriteSignatureExit();
					break;
				}
				case ID_WRITEEXIT:{
					System.out.println("CT361CANCodeDownloadPanel.onProxyReply - ID_WRITEEXIT no error");
					m_oLabelDownloadStatus.setText("Status: Firmware download complete");
					m_oLogger.info("ID_WRITEEXIT");
					// Restores the driver rate; the reply to this request matches no success case,
					// so the chain ends here.
					executeSwitchDriverTo19200();
					JOptionPane.showMessageDialog(m_oFrameOwner, "Firmware download complete!");
					m_oProgressBar.setValue(0);
					break;
				}
				}
			} catch (IOException oException){
				m_oLogger.log(Level.SEVERE, "IOException trying to upgrade firmware");
				JOptionPane.showMessageDialog(m_oFrameOwner, "IOException trying to upgrade Firmware!");
				m_oProgressBar.setValue(0);
			}
		}
	}
	
	/**
	 * Five rows in one grid (file label and path, progress label and bar, status) and a two-by-two
	 * button grid, both added to this panel's default layout.
	 */
	private void createControls(){
		m_oLabelCodeFile = new JLabel("Code File");
		m_oTextFieldCodeFile = new JTextField();
		m_oButtonChooseFile = new JButton("Choose File...");
		m_oLabelDownloadProgress = new JLabel("Download Progress");
		m_oProgressBar = new JProgressBar();
		m_oButtonDownloadFile = new JButton("Download File");
		m_oLabelDownloadStatus = new JLabel("Download Status");
		m_oButtonSendApplicationParameter = new JButton("System Command...");
		m_oButtonViewPIB = new JButton("View Program Information Block...");
		
		JPanel oPanelLabels = new JPanel();
		oPanelLabels.setLayout(new GridLayout(5,1,10,10));
		JPanel oPanelButtons = new JPanel();
		oPanelButtons.setLayout(new GridLayout(2,2,10,10));
		
		m_oLabelCodeFile.setPreferredSize(new Dimension(500,25));
		oPanelLabels.add(m_oLabelCodeFile);
		oPanelLabels.add(m_oTextFieldCodeFile);
		oPanelLabels.add(m_oLabelDownloadProgress);
		oPanelLabels.add(m_oProgressBar);
		oPanelLabels.add(m_oLabelDownloadStatus);
		
		oPanelButtons.add(m_oButtonChooseFile);
		oPanelButtons.add(m_oButtonDownloadFile);
		oPanelButtons.add(m_oButtonSendApplicationParameter);
		oPanelButtons.add(m_oButtonViewPIB);
		
		add(oPanelLabels);
		add(oPanelButtons);
	}
	
	/**
	 * Directories are accepted so the chooser can still navigate; other files pass when their
	 * lower-cased name ends in pgm.
	 */
	private class CCodeDownloadFileFilter extends FileFilter {
		private String[] m_aExtensions = {"pgm"};
		private String m_strDescription = "pgm Files (*.pgm)";
		
		public CCodeDownloadFileFilter(){
		}
		
		public boolean accept(File oFile){
			if (oFile.isDirectory()){
				return true;
			} else {				
				if (oFile.getName().toLowerCase().endsWith("pgm")){
					return true;
				} else {
					return false;
				}
			}
		}
		
		public String getDescription(){
			return m_strDescription;
		}
	}
	
	private void addActionListeners(){
		// Stores the chosen directory in the preferences registry so the next chooser opens there;
		// only the path text is set, and nothing is read from the file yet.
		m_oButtonChooseFile.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent oActionEvent){
				CApplicationPreferencesRegistry oApplicationPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
				String strPath = oApplicationPreferencesRegistry.getCurrentFilePath();
				JFileChooser oJFileChooser = new JFileChooser(strPath);
				oJFileChooser.setMultiSelectionEnabled(false);
				CCodeDownloadFileFilter oCodeDownloadFileFilter = new CCodeDownloadFileFilter();
				oJFileChooser.addChoosableFileFilter(oCodeDownloadFileFilter);
				oJFileChooser.setFileFilter(oCodeDownloadFileFilter);
				int iResult = oJFileChooser.showDialog(m_oFrameOwner, "Select Code File");
				if (iResult == JFileChooser.APPROVE_OPTION){
					String strCurrentDir = oJFileChooser.getCurrentDirectory().getPath();
					oApplicationPreferencesRegistry.setCurrentFilePath(strCurrentDir);	
					String strChosenFile = oJFileChooser.getSelectedFile().getPath();
					m_oTextFieldCodeFile.setText(strChosenFile);
				}
			}
		});
		
		// The path is copied from the text field only when the user confirms, so later edits to
		// the field do not affect a download already running; the block counter restarts at zero.
		m_oButtonDownloadFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent oActionEvent){
				int iResult = JOptionPane.showConfirmDialog(m_oFrameOwner, "Are you sure you really want to download new firmware to the controller?");
				if (iResult == JOptionPane.YES_OPTION){
					m_iCurrentProgramBlock = 0;
					m_strFirmwareFile = m_oTextFieldCodeFile.getText();
					executeWriteSignatureBoot();
				}
				
			}
		});
		
		m_oButtonSendApplicationParameter.addActionListener(new ActionListener(){ 	
			public void actionPerformed(ActionEvent oActionEvent){
				CT361BootloaderApplicationParameterDlg.getInstance(m_oFrameOwner, m_oController);
			}
		});
		
		m_oButtonViewPIB.addActionListener(new ActionListener(){ 	
			public void actionPerformed(ActionEvent oActionEvent){
				CT361BootloaderProgramInformationBlockDlg.getInstance(m_oFrameOwner, m_oController);
			}
		});
	}
	
	/**
	 * First step of every download; its reply decides between the direct path and the
	 * reset-and-comm path.
	 */
	private void executeWriteSignatureBoot(){
		System.out.println("CT361CANCodeDownloadPanel.executeWriteSignatureBoot - entering");
		m_oLogger.info("entering");
		int iDestinationParNo = 12294;
		long lSignature = 1953460066L;
		int iRequestId = ID_WRITEBOOT;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	
	/**
	 * One-shot 100 ms delay; the Timer fires on the Swing event thread after the current handler
	 * has returned.
	 */
	private void executeWaitBeforeWriteSignatureComm(){
		m_oLogger.info("entering");
		ActionListener oActionListener = new ActionListener(){
			public void actionPerformed(ActionEvent oActionEvent){
				executeWriteSignatureComm();
			}
		};
		int iDelay = 100;
		Timer oTimer = new Timer(iDelay, oActionListener);
		oTimer.setRepeats(false);
		oTimer.start();
	}
	
	private void executeWriteSignatureComm(){
		m_oLogger.info("entering");
		int iDestinationParNo = 12294;
		long lSignature = 1835888483L;
		int iRequestId = ID_WRITECOMM;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	
	
	/**
	 * Reads the reply parameter through readReply, tagged with the given id.
	 */
	private void executeReadCommReply(int iRequestId){
		m_oLogger.info("entering");
		int iDestinationParNo = 12295;
		readReply(iDestinationParNo, iRequestId);
	}
	
	/**
	 * Builds a read of one four-byte element from index 1 of the given parameter; the reply comes
	 * back to onProxyReply under iRequestId.
	 */
	private void readReply(int iSourceParNo, int iRequestId){
		int iStartIndex = 0;
		int iNumberOfBytesPerElement = 4;
		int iSourceIndex = 1;
		int iNumberOfElements = 1;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(iStartIndex, iNumberOfBytesPerElement, iSourceParNo, iNumberOfElements, iSourceIndex, this, iRequestId);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	
	
	private void executeWaitBeforeWriteSignatureBaud(){
		m_oLogger.info("entering");
		ActionListener oActionListener = new ActionListener(){
			public void actionPerformed(ActionEvent oActionEvent){
		 		executeWriteSignatureBaud();
			}
		};
		int iDelay = 1000;
		Timer oTimer = new Timer(iDelay, oActionListener);
		oTimer.setRepeats(false);
		oTimer.start();
	}
	
	/**
	 * Sent after the comm reply has been read; its success leads to the baud value write on
	 * parameter 12295.
	 */
	private void executeWriteSignatureBaud(){
		System.out.println("CT361CANCodeDownloadPanel.executeWriteSignatureBaud - entering");
		m_oLogger.info("entering");
		int iDestinationParNo = 12294;
		long lSignature = 1685414242L;
		int iRequestId = ID_WRITEBAUDCOMMAND;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	
	/**
	 * Uses writeSignature only as a four-byte write, here to parameter 12295 rather than 12294.
	 */
	private void executeWriteBaudValue(){
		m_oLogger.info("entering");
		int iDestinationParNo = 12295;	
		long lSignature = 14745600;
		int iRequestId = ID_WRITEBAUDVALUE;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	
	/**
	 * Unlike the signature steps, this is a driver configuration request; its reply still arrives
	 * in onProxyReply under ID_SWITCHDRIVERTO57600.
	 */
	private void executeSwitchDriverTo57600(){
		m_oLogger.info("entering");
		int iBitRateSetting = 1;
		int iValue = 0;
		int iRequestId = ID_SWITCHDRIVERTO57600;
		int iExtra = 0;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseConfigureDriverRequest(iBitRateSetting, iValue, iExtra, this, iRequestId);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * Same request as executeSwitchDriverTo57600 but with bit-rate setting 2; sent once the exit
	 * signature succeeds.
	 */
	private void executeSwitchDriverTo19200(){
		m_oLogger.info("entering");
		int iBitRateSetting = 2;
		int iValue = 0;
		int iRequestId = ID_SWITCHDRIVERTO19200;
		int iExtra = 0;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseConfigureDriverRequest(iBitRateSetting, iValue, iExtra, this, iRequestId);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * Shared 100 ms pause before the info signature, reached from both the boot success and the
	 * driver-switch success.
	 */
	private void executeWaitBeforeWriteSignatureInfo(){
		ActionListener oActionListener = new ActionListener(){
			public void actionPerformed(ActionEvent oActionEvent){
		 		executeWriteSignatureInfo();
			}
		};
		int iDelay = 100;
		Timer oTimer = new Timer(iDelay, oActionListener);
		oTimer.setRepeats(false);
		oTimer.start();
	}
	
	private void executeWriteSignatureInfo(){
		m_oLogger.info("entering");
		int iDestinationParNo = 12294;
		long lSignature = 1868983913L;
		int iRequestId = ID_WRITEINFO;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	
	/**
	 * Each call asks for one 64-byte element from index 1 of parameter 12295; the four calls are
	 * chained by the ID_READPIB replies.
	 */
	private void executeReadProgramInformationBlock(){
		m_oLogger.info("entering");
		int iStartIndex = 0;
		int iNumberOfBytesPerElement = 64;
		int iSourceParNo = 12295;
		int iNumberOfElements = 1;
		int iSourceIndex = 1;
		int iRequestId = ID_READPIB;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(iStartIndex, iNumberOfBytesPerElement, iSourceParNo, iNumberOfElements, iSourceIndex, this, iRequestId);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * Appends the first 64 bytes of the reply at m_iPIBIndexRead; the index check in onProxyReply
	 * stops the chain after four calls, so the 256-byte buffer is filled exactly.
	 */
	private void copyProgramInformationBlockData(CDriverProxyRequest oDriverProxyRequest){
		m_oLogger.info("entering");
		byte[] abDriverProxyRequestData = oDriverProxyRequest.getDataBuffer();
		for (int i = 0; i < 64; i++){
			m_abPIBRead[m_iPIBIndexRead] = abDriverProxyRequestData[i];
			m_iPIBIndexRead++;
		}
	}
	
	private void executeWriteSignatureProg(){
		m_oLogger.info("entering");
		int iDestinationParNo = 12294;
		long lSignature = 1735357040L;
		int iRequestId = ID_WRITEPROG;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	
	/**
	 * Bytes 10 to 13 of the block read back are a big-endian int, e.g. 00 00 01 2C gives 300.
	 * writeNumberWriteCyclesFlash puts it back, one higher, at the same offsets.
	 */
	private void extractNumberWriteCyclesFlash() throws IOException{
		m_oLogger.info("entering");
		byte abSubArray[] = new byte[4];
		abSubArray[0] = m_abPIBRead[10];
		abSubArray[1] = m_abPIBRead[11];
		abSubArray[2] = m_abPIBRead[12];
		abSubArray[3] = m_abPIBRead[13];
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(abSubArray);
		DataInputStream oDataInputStream = new DataInputStream(oByteArrayInputStream);
		m_iNumberWriteCyclesFlash = oDataInputStream.readInt();
	}
	
	/**
	 * Copies the next 64 bytes of m_abPIB into the request and advances the index; four calls
	 * cover bytes 0 to 255.
	 */
	private void executeWriteProgramInformationBlock(int iRequestId){
		m_oLogger.info("entering");
		int iStartIndex = 0;
		int iNumberOfBytesPerElement = 64;
		int iDestinationParNo = 12295;
		int iNumberOfElements = 1;
		int iStartDestinationIndex = 1;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterWriteRequest(iStartIndex, iNumberOfBytesPerElement, iDestinationParNo, iNumberOfElements, iStartDestinationIndex, this, iRequestId);
		byte[] abDriverProxyRequestData = oDriverProxyRequest.getDataBuffer();
		for (int i = 0; i < 64; i++){
			abDriverProxyRequestData[i] = m_abPIB[m_iPIBIndex];
			m_iPIBIndex++;
		}
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * Skips the 68 leading bytes, which the block-building methods read separately (64 header
	 * bytes, then four CRC bytes), so only the program image is streamed. The bar's maximum is the
	 * program length divided by 64, rounded down: for 1000 bytes it is 15, while 16 blocks are
	 * sent.
	 */
	private void openFirmwareFileInputStream() throws FileNotFoundException, IOException{
		m_oFirmwareFile = new File(m_strFirmwareFile);
		m_lFirmwareBytesTotal = m_oFirmwareFile.length();
		m_lFirmwareBytesRemaining = m_oFirmwareFile.length() - 68;
		m_oFirmwareFileInputStream = new FileInputStream(m_oFirmwareFile);
		long lBytesSkipped = m_oFirmwareFileInputStream.skip(68);
		if (lBytesSkipped != 68){
			m_oLogger.log(Level.SEVERE, "Incorrect number of bytes skipped.");
			System.out.println("CT361CANCodeDownloadPanel::openFirmwareFileInputStream - Error: incorrect number of bytes skipped");
		}
		m_oProgressBar.setMinimum(0);
		m_oProgressBar.setMaximum((int)(m_lFirmwareBytesRemaining / 64));
	}
	
	private void closeFirmwareFileInputStream() throws IOException{
		m_oFirmwareFileInputStream.close();
	}
	
	/**
	 * Waits 1400 ms before the first block, then starts the clock for the time estimate; an
	 * IOException here is only logged.
	 */
	private void executeWaitBeforeFirstWriteProgramBlock(){
		ActionListener oActionListener = new ActionListener(){
			public void actionPerformed(ActionEvent oActionEvent){
		 		try {
		 			updateStartTime();
					executeWriteProgramBlock(ID_WRITEPROGRAMBLOCK);
				} catch (IOException e) {
					m_oLogger.log(Level.SEVERE, "CT361CANCodeDownloadPanel.executeWaitBeforeWriteProgramBlock - IOException");
					System.out.println("CT361CANCodeDownloadPanel.executeWaitBeforeWriteProgramBlock - IOException");
				}
			}
		};
		int iDelay = 1400;
		Timer oTimer = new Timer(iDelay, oActionListener);
		oTimer.setRepeats(false);
		oTimer.start();
	}
	
	private void updateStartTime(){
		Date oDate = new Date();
		m_lStartTime = oDate.getTime();
	}
	
	private long getCurrentTime(){
		Date oDate = new Date();
		return oDate.getTime();
	}
	
	/**
	 * Estimates from the average so far: downloaded bytes are the total minus the remaining bytes,
	 * time per byte is the elapsed time over that, and the estimate is the remaining bytes times
	 * it. With 2000 ms over 200 bytes (10 ms a byte) and 6000 bytes left, 60000 ms shows as 1 min
	 * 0 sec.
	 */
	private void updateDownloadStatus(){
		long lCurrentTime = getCurrentTime();
		long lTimeElapsed = lCurrentTime - m_lStartTime;
		System.out.println("lCurrentTime = " + lCurrentTime);
		System.out.println("lTimeElapsed = " + lTimeElapsed);
		System.out.println("m_lFirmwareBytesTotal = " + m_lFirmwareBytesTotal);
		System.out.println("m_lFirmwareBytesRemaining = " + m_lFirmwareBytesRemaining);
		long lFirmwareBytesDownloaded = m_lFirmwareBytesTotal - m_lFirmwareBytesRemaining;
		System.out.println("lFirmwareBytesDownloaded = " + lFirmwareBytesDownloaded);
		double dTimePerByte = (double)lTimeElapsed / (double)lFirmwareBytesDownloaded;
		System.out.println("dTimePerByte = " + dTimePerByte);
		
		double dTimeRemaining = m_lFirmwareBytesRemaining * dTimePerByte;
		long lTimeRemainingInMilliSeconds = (long) (dTimeRemaining);
		long lTimeRemainingSeconds = lTimeRemainingInMilliSeconds / 1000;
		long lTimeRemainingMinutes = lTimeRemainingSeconds / 60;
		lTimeRemainingSeconds = lTimeRemainingSeconds % 60;
		String strDownloadStatus = "Status: " + "Time remaining = " + lTimeRemainingMinutes + " min " + lTimeRemainingSeconds + " sec";
		m_oLabelDownloadStatus.setText(strDownloadStatus);
	}
	
	/**
	 * Builds one block from the firmware stream. The size is 64, or the remainder when 64 or fewer
	 * bytes are left, and the remaining count drops before the bytes are read. With 130 program
	 * bytes, the blocks are 64, 64 and 2, and the third is relabelled last; with exactly 128, the
	 * second one is.
	 */
	private void executeWriteProgramBlock(int iRequestId) throws IOException{
		m_oLogger.info("entering");
		
		int iStartIndex = 0;
		int iNumberOfBytesPerElement = 64;
		int iDestinationParNo = 12295;
		int iNumberOfElements = 1;
		int iStartDestinationIndex = 1;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		
		int iNumberOfBytesToWrite = 64;
		if (m_lFirmwareBytesRemaining <= 64){
			iNumberOfBytesToWrite = (int)m_lFirmwareBytesRemaining;
		}
		m_lFirmwareBytesRemaining = m_lFirmwareBytesRemaining - iNumberOfBytesToWrite;
				
		oDriverProxyRequest.initialiseParameterWriteRequest(iStartIndex, iNumberOfBytesPerElement, iDestinationParNo, iNumberOfElements, iStartDestinationIndex, this, iRequestId);
		byte[] abDriverProxyRequestData = oDriverProxyRequest.getDataBuffer();
		byte bByte;
		int iByte;
		for (int i = 0; i < iNumberOfBytesToWrite; i++){
			iByte = m_oFirmwareFileInputStream.read();
			if (iByte >= 0){
				bByte = (byte) iByte;
				abDriverProxyRequestData[i] = bByte;
			} else {
				System.out.println("CT361SerialDownloadPanel::executeWriteProgramBlock - no bytes left in file");
				m_oLogger.log(Level.SEVERE, "No bytes left in file.");
				break;
			}
		}
		// the final block is tagged so its reply ends the download
		if (m_lFirmwareBytesRemaining < 1){
			oDriverProxyRequest.setRequestId(ID_WRITEPROGRAMBLOCKLAST);
		}
		m_iCurrentProgramBlock++;
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * No bytes are read from the stream, so its position stays in step with the blocks already
	 * sent.
	 */
	private void retryWriteProgramBlock(CDriverProxyRequest oDriverProxyRequest){
		m_oLogger.info("entering");
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * Sent once the last program block is acknowledged; its success shows the completion message
	 * and restores the driver rate.
	 */
	private void executeWriteSignatureExit(){
		m_oLogger.info("entering");
		int iDestinationParNo = 12294;
		long lSignature = 1953069157L;
		int iRequestId = ID_WRITEEXIT;
		writeSignature(iDestinationParNo, lSignature, iRequestId);
	}
	

	/**
	 * Fills the block in offset order: 0-1 version, 2-5 program length, 6-9 program CRC from the
	 * file, 10-13 write cycles, 14-20 date and time, 21 fill, 22-85 file header, 86-149 operator
	 * name, 150-253 fill, 254-255 CRC. The CRC must come last because it covers every earlier
	 * byte.
	 */
	private void createProgramInformationBlock() throws IOException{
		m_oLogger.info("entering");
		m_abPIB = new byte[256];
		writeVersionProgramInformationBlock(m_abPIB);
		writeProgramLength(m_abPIB);
		writeProgramCrc(m_abPIB);
		writeNumberWriteCyclesFlash(m_abPIB);
		writeDateAndTime(m_abPIB);
		writeFillByte(m_abPIB);
		writeSoftwareVersion(m_abPIB);
		writeOperatorName(m_abPIB);
		writeFillBytes(m_abPIB);
		writePibCrc(m_abPIB);
	}
	
	private void writeVersionProgramInformationBlock(byte[] abPIB){
		abPIB[0] = 0;
		abPIB[1] = 1;
	}
	
	/**
	 * writeLong gives eight big-endian bytes, and the low four go to offsets 2 to 5; a 4164-byte
	 * file gives 4096, or 0x1000, stored as 00 00 10 00.
	 */
	private void writeProgramLength(byte[] abPIB) throws IOException{
		File oFirmwareSourceFile = new File(m_strFirmwareFile);
		long lProgramLength = oFirmwareSourceFile.length() - 68;
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeLong(lProgramLength);
		byte[] abTemp = oByteArrayOutputStream.toByteArray();
		abPIB[2] = abTemp[4];
		abPIB[3] = abTemp[5];
		abPIB[4] = abTemp[6];
		abPIB[5] = abTemp[7];	
	}
	
	/**
	 * Copies file bytes 64 to 67 unchanged to offsets 6 to 9. A short read or an open failure only
	 * shows a message, and the block is still built with those offsets left at zero or partly
	 * filled.
	 */
	private void writeProgramCrc(byte[] abPIB) throws IOException, FileNotFoundException {
		try{
			File oFirmwareSourceFile = new File(m_strFirmwareFile);
			byte[] abTemp = new byte[4];
			FileInputStream oFileInputStream = new FileInputStream(oFirmwareSourceFile);
			oFileInputStream.skip(64);
			if (oFileInputStream.read(abTemp, 0, 4) != 4){
				JOptionPane.showMessageDialog(m_oFrameOwner, "Unable to read program crc");
			}
			abPIB[6] = abTemp[0];
			abPIB[7] = abTemp[1];
			abPIB[8] = abTemp[2];
			abPIB[9] = abTemp[3];
		} catch (FileNotFoundException oFileNotFoundException){
			m_oLogger.log(Level.SEVERE, "CT361CANCodeDownloadPanel::writeProgramCrc() - FileNotFoundException");
			JOptionPane.showMessageDialog(m_oFrameOwner, "CT361CANCodeDownloadPanel::writeProgramCrc() - FileNotFoundException");
		} catch (IOException oIOException){
			m_oLogger.log(Level.SEVERE, "CT361CANCodeDownloadPanel::writeProgramCrc() - IOException.");
			JOptionPane.showMessageDialog(m_oFrameOwner, "CT361CANCodeDownloadPanel::writeProgramCrc() - IOException");
		}
	}
	
	/**
	 * Increments the count read back and stores it as a big-endian int at offsets 10 to 13, where
	 * extractNumberWriteCyclesFlash read it; 300 becomes 301, written as 00 00 01 2D.
	 */
	private void writeNumberWriteCyclesFlash(byte[] abPIB) throws IOException{
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		m_iNumberWriteCyclesFlash++;
		oDataOutputStream.writeInt(m_iNumberWriteCyclesFlash);
		byte[] abTemp = oByteArrayOutputStream.toByteArray();
		abPIB[10] = abTemp[0];
		abPIB[11] = abTemp[1];
		abPIB[12] = abTemp[2];
		abPIB[13] = abTemp[3];
	}
	
	/**
	 * Each field is written as an int after a reset, so byte 3 of the stream is its low byte; a
	 * minute of 45 becomes 0x2D. Calendar months count from zero, hence the +1, and the year is
	 * stored as its difference from 2000, beside a fixed century byte of 20.
	 */
	private void writeDateAndTime(byte[] abPIB) throws IOException{
		Calendar oCalendar = Calendar.getInstance();
		int iCentury = 20;
		int iYear = oCalendar.get(Calendar.YEAR) - 2000;
		int iMonth = oCalendar.get(Calendar.MONTH) + 1;
		int iDay = oCalendar.get(Calendar.DAY_OF_MONTH);
		int iHour = oCalendar.get(Calendar.HOUR_OF_DAY);
		int iMinute = oCalendar.get(Calendar.MINUTE);
		int iSecond = oCalendar.get(Calendar.SECOND);
		
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iCentury);
		abPIB[14] = oByteArrayOutputStream.toByteArray()[3];
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iYear);
		abPIB[15] = oByteArrayOutputStream.toByteArray()[3];
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iMonth);
		abPIB[16] = oByteArrayOutputStream.toByteArray()[3];
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iDay);
		abPIB[17] = oByteArrayOutputStream.toByteArray()[3];
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iHour);
		abPIB[18] = oByteArrayOutputStream.toByteArray()[3];
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iMinute);
		abPIB[19] = oByteArrayOutputStream.toByteArray()[3];
		
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iSecond);
		abPIB[20] = oByteArrayOutputStream.toByteArray()[3];
	}
	
	private void writeFillByte(byte[] abPIB){
		abPIB[21] = (byte)255;
	}
	
	/**
	 * Copies the first 64 bytes of the firmware file to offsets 22 to 85; the same bytes are
	 * skipped when the program is streamed.
	 */
	private void writeSoftwareVersion(byte[] abPIB){
		try{
			File oFirmwareSourceFile = new File(m_strFirmwareFile);
			byte[] abTemp = new byte[64];
			FileInputStream oFileInputStream = new FileInputStream(oFirmwareSourceFile);
			if (oFileInputStream.read(abTemp, 0, 64) != 64){
				m_oLogger.log(Level.SEVERE, "Unable to read file header information.");
				JOptionPane.showMessageDialog(m_oFrameOwner, "Unable to read file header information");
			}
			
			for (int i = 0; i < 64; i++){
				abPIB[i + 22] = abTemp[i]; 
			}
		} catch (FileNotFoundException oFileNotFoundException){
			m_oLogger.log(Level.SEVERE, "CT361CANCodeDownloadPanel::writeSoftwareVersion() - FileNotFoundException");
			JOptionPane.showMessageDialog(m_oFrameOwner, "CT361CANCodeDownloadPanel::writeSoftwareVersion() - FileNotFoundException");
		} catch (IOException oIOException){
			m_oLogger.log(Level.SEVERE, "CT361CANCodeDownloadPanel::writeSoftwareVersion() - IOException.");
			JOptionPane.showMessageDialog(m_oFrameOwner, "CT361CANCodeDownloadPanel::writeSoftwareVersion() - IOException");
		}
		
	}
	
	/**
	 * Encodes the user name with the platform default charset, stores up to 64 bytes at offsets 86
	 * to 149 and pads the rest with zeros; a five-byte name leaves offsets 91 to 149 at zero.
	 */
	private void writeOperatorName(byte[] abPIB){
		String strUserName = System.getProperty("user.name");
		byte[] abByte = strUserName.getBytes();
		// index for abPIB starting at 86 for string beginning
		int iStringLength = abByte.length;
		int i;
		for (i = 0; i < iStringLength && i < 64; i++){
			abPIB[i + 86] = abByte[i]; 
		}
		for (;i<64;i++){
			abPIB[i + 86] = 0;
		}
		
	}
	
	/**
	 * Covers offsets 150 to 253, leaving 254 and 255 for the CRC.
	 */
	private void writeFillBytes(byte[] abPIB){
		for (int i = 150; i < 254; i++){
			abPIB[i] = (byte)0xff;
		}
	}
	
	/**
	 * Runs crc_16 from zero over bytes 0 to 253, then stores the low 16 bits big-endian at offsets
	 * 254 and 255.
	 */
	private void writePibCrc(byte[] abPIB) throws IOException{
		int iCRC = 0;
		int iByte;
		
		for (int i = 0; i < 254; i++){
			iCRC = crc_16(iCRC, abPIB[i]);
		}
		
		// two trailing zero bytes flush the CRC
		iByte = 0;
		for (int i = 0; i < 2; i++){
			iCRC = crc_16(iCRC, (short)iByte);
		}
		
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeInt(iCRC);
		byte[] abTemp = oByteArrayOutputStream.toByteArray();
		abPIB[254] = abTemp[2];
		abPIB[255] = abTemp[3];
	}
	
	/**
	 * Writes one four-byte element at index 1 of the given parameter. The value goes out least
	 * significant byte first: writeLong lays the long out big-endian and bytes 7 down to 4 are
	 * copied, so 0x01020304 is sent as 04 03 02 01, and any bits above 32 are dropped.
	 */
	private void writeSignature(int iDestinationParNo, long lSignature, int iRequestId){
		try{
			int iStartIndex = 0;
			int iNumberOfBytesPerElement = 4;
			int iNumberOfElements = 1;
			int iStartDestinationIndex = 1;
			CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
			oDriverProxyRequest.initialiseParameterWriteRequest(iStartIndex, iNumberOfBytesPerElement, iDestinationParNo, iNumberOfElements, iStartDestinationIndex, this, iRequestId);
			byte[] abDriverProxyRequestData = oDriverProxyRequest.getDataBuffer();
			ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
			oDataOutputStream.writeLong(lSignature);
			byte[] abTemp = oByteArrayOutputStream.toByteArray();
			// copy bytes into data buffer
			abDriverProxyRequestData[0] = abTemp[7];
			abDriverProxyRequestData[1] = abTemp[6];
			abDriverProxyRequestData[2] = abTemp[5];
			abDriverProxyRequestData[3] = abTemp[4];
			CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
		} catch (IOException oIOException){
			m_oLogger.log(Level.SEVERE, "CT361CANCodeDownloadPanel::writeSignature() - IOException.");
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred generating or sending bootloader command");
		}
	}	
	
	/**
	 * Shifts the data bits in, most significant first. Each step equals shifting the accumulator
	 * left, bringing the data bit into bit 0, and XORing 0x1021 when bit 15 was set before the
	 * shift; with both bits set, (x|1)^0x1021 equals x^0x1020, the first branch. Only bit 0x80 is
	 * tested across eight shifts, so a negative byte widened to short gives the same result as its
	 * unsigned value.
	 */
	private int crc_16(int iAccumulator, short iByte) throws IOException{
		int iByteMask = 0x1020;
		for (int i = 0; i < 8; i++)
		{
			if (((int)iByte & 0x80)!= 0){
				if ((iAccumulator & 0x8000) != 0){
					iAccumulator = (iAccumulator << 1) ^ iByteMask;
				} else {
					iAccumulator = (iAccumulator << 1) + 1;
				}
			} else {
				if ((iAccumulator & 0x8000) != 0){
					iAccumulator = (iAccumulator << 1) ^ 0x1021;
				} else {
					iAccumulator = iAccumulator << 1;
				}
			}
			iByte = (short) (iByte << 1);
			iAccumulator = truncate16BitCrc(iAccumulator);
		}
			
		return iAccumulator;
	}
	
	@SuppressWarnings("unused")
	private long crc_32(long lAccumulator, int iByte) throws IOException{
		long lByteMask = 0x04c11db6L;
		for (int i = 0; i < 8; i++)
		{
			if ((iByte & 0x80)!= 0){
				if ((lAccumulator & ~0x7fffffffL) != 0){
					lAccumulator = (lAccumulator << 1) ^ lByteMask;
				} else {
					lAccumulator = (lAccumulator << 1) + 1;
				}
			} else {
				if ((lAccumulator & ~0x7fffffffL) != 0){
					lAccumulator = (lAccumulator << 1) ^ (long)(0x04c11db7);
				} else {
					lAccumulator = lAccumulator << 1;
				}
			}
			iByte = iByte << 1;
			lAccumulator = truncate32BitCrc(lAccumulator);
		}
	
		return lAccumulator;
	}
		
	
	/**
	 * Keeps the low 16 bits by writing the int big-endian and reading bytes 2 and 3 back behind
	 * two zero bytes, the same as masking with 0xFFFF; 0x1ABCD gives 0xABCD, and the result is
	 * never negative.
	 */
	private int truncate16BitCrc(int iNumber) throws IOException{
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeInt(iNumber);
		byte[] abTemp = oByteArrayOutputStream.toByteArray();
		byte[] abSubArray = new byte[4];
		abSubArray[0] = 0;
		abSubArray[1] = 0;
		abSubArray[2] = abTemp[2];
		abSubArray[3] = abTemp[3];
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(abSubArray);
		DataInputStream oDataInputStream = new DataInputStream(oByteArrayInputStream);
		int iResult = oDataInputStream.readInt();
		return iResult;
		
	}
	
	private long truncate32BitCrc(long lNumber) throws IOException{
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeLong(lNumber);
		byte[] abTemp = oByteArrayOutputStream.toByteArray();
		byte[] abSubArray = new byte[8];
		abSubArray[0] = 0;
		abSubArray[1] = 0;
		abSubArray[2] = 0;
		abSubArray[3] = 0;
		abSubArray[4] = abTemp[4];
		abSubArray[5] = abTemp[5];
		abSubArray[6] = abTemp[6];
		abSubArray[7] = abTemp[7];
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(abSubArray);
		DataInputStream oDataInputStream = new DataInputStream(oByteArrayInputStream);
		long lResult = oDataInputStream.readLong();
		return lResult;
		
	}
	
	/**
	 * The dialog's constructor shows it, and because it is non-modal the call returns at once.
	 */
	private void openMessageDlg(){
		m_oMessageDlg = new CMessageDlg(m_oFrameOwner);
	}
	
	/**
	 * Called when the comm signature succeeds or its retries run out.
	 */
	private void closeMessageDlg(){
		m_oMessageDlg.dispose();
	}
	
	/**
	 * Non-modal prompt with no buttons; DO_NOTHING_ON_CLOSE keeps it up until closeMessageDlg
	 * disposes of it.
	 */
	private class CMessageDlg extends JDialog {
		private JLabel m_oLabel;
		private static final long serialVersionUID = 1L;
		
		public CMessageDlg(Frame oOwner){
			super(oOwner, "Message");
			m_oLabel = new JLabel("Please reset or power up controller.");
			createControls();
			displayDialog(oOwner);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
		
		private void createControls(){
			JPanel oPanel = new JPanel();
			oPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			oPanel.add(m_oLabel);
			setContentPane(oPanel);
		}
		
		private void displayDialog(Frame oOwner){
			pack();
			setLocationRelativeTo(oOwner);
			setVisible(true);
		}
	}
}
