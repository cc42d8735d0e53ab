/*
 * Drives a controller's bootloader through the driver proxy, either to download a .pgm firmware
 * file or to send a system-reset command. Each bootloader step is an asynchronous proxy request
 * tagged with an ID_ constant; onProxyReply receives the reply, switches on that tag and issues
 * the next request, so a whole download is a chain of reply-triggered calls whose progress lives
 * in instance fields. A download writes 4-byte signatures to address 12294 and data to 12295,
 * writes a baud value and reconfigures the proxy driver, queries the bootloader version to pick a
 * block size, reads the 256-byte program information block (PIB), rebuilds it, writes it back,
 * streams the file after its 68-byte header, and ends with an exit signature. Choosing a file
 * first sets the download address and enables the download button. Single-shot Swing timers put
 * pauses between some steps, and failed signature writes are retried while a dialog asks for the
 * controller to be reset or powered up.
 */
package Custom;

import Controller.IController;
import Controller.IControllerStateListener;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CMainFrame;
import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Cursor;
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
 * Replies from the driver proxy arrive through onProxyReply, and no step waits for its own reply,
 * so every value a later step needs is kept in the fields below: file stream, byte counts, PIB
 * buffers, retry counters and the pending command.
 */
public class CT361SerialCodeDownloadPanel extends JPanel implements
		IDockablePanel, IControllerStateListener, IClassPanel,
		IDriverProxyReplyListener {
	/**
	 * Command code held in m_iCommand and checked after the APP0 signature succeeds; it shares the
	 * value 7 with ID_WRITEINFO, but the two are compared in different places, so they do not
	 * collide.
	 */
	private static final int CMD_SYSTEMRESET = 7;
	/**
	 * Request tags for the firmware download chain; each request carries one and onProxyReply
	 * switches on it to choose the next step, so the values must stay distinct from every other
	 * ID_ constant.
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
	 * Tags for the system-reset chain, which reuses the boot, comm and exit signatures of the
	 * download but continues through its own cases in onProxyReply.
	 */
	private static final int ID_BOOT = 16;
	private static final int ID_COMM = 17;
	private static final int ID_COMMREPLY = 18;
	private static final int ID_APP0 = 19;
	private static final int ID_DATA = 20;
	private static final int ID_EXIT = 21;
	/**
	 * Tags for the bootloader version query issued after the driver reconfiguration; the value
	 * reply sets the program block size.
	 */
	private static final int ID_VERSIONCOMMAND = 22;
	private static final int ID_VERSIONVALUE = 23;
	
	private static Logger m_oLogger;
	private JLabel m_oLabelCodeFile;
	private JTextField m_oTextFieldCodeFile;
	private JButton m_oButtonChooseFile;
	private JLabel m_oLabelDownloadProgress;
	private JProgressBar m_oProgressBar;
	private JButton m_oButtonDownloadFile;
	private JLabel m_oLabelDownloadStatus;
	private JButton m_oButtonSendApplicationParameter;
	private JButton m_oButtonViewPIB;
	private JButton m_oButtonSetAddress;
	private JButton m_oButtonSystemReset;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	private String m_strFirmwareFile;
	private int m_iNumberWriteCyclesFlash;
	/**
	 * PIB as read back from the controller, filled one transfer per reply; of its contents only
	 * bytes 10 to 13, the flash write count, are used.
	 */
	private byte[] m_abPIBRead;
	/**
	 * PIB built for this download and written back in 64-byte pieces before the firmware itself.
	 */
	private byte[] m_abPIB;
	/**
	 * Cursors into m_abPIBRead and m_abPIB; each advances by the bytes copied, and each is reset
	 * to 0 before its transfer starts.
	 */
	private int m_iPIBIndexRead = 0;
	private int m_iPIBIndex = 0;
	private File m_oFirmwareFile;
	private FileInputStream m_oFirmwareFileInputStream;
	/**
	 * Firmware bytes not yet placed in a program block, excluding the 68-byte header; decremented
	 * when a block is built, not when it is acknowledged.
	 */
	private long m_lFirmwareBytesRemaining = 0;
	/**
	 * Count of program blocks built so far, shown on the progress bar and reset to 0 when a
	 * download starts.
	 */
	private int m_iCurrentProgramBlock = 0;
	/**
	 * Retry counters for program-block and comm-signature errors; each is zeroed when its phase
	 * starts, and the block counter is also zeroed after every acknowledged block.
	 */
	private int m_iWriteProgramBlockRetries = 0;
	private int m_iWriteSignatureCommRetries = 0;
	/**
	 * Prompt asking for a controller reset or power-up while comm retries run; replaced by
	 * openMessageDlg and disposed by closeMessageDlg.
	 */
	private CMessageDlg m_oMessageDlg = null;
	/**
	 * Wall-clock milliseconds when the first program block was sent; the base for the
	 * time-remaining estimate.
	 */
	private long m_lStartTime = 0;
	/**
	 * Full firmware file length, including the 68-byte header.
	 */
	private long m_lFirmwareBytesTotal = 0;
	/**
	 * Pending operation for the system-reset chain, set before the boot signature and read when
	 * the APP0 signature is acknowledged.
	 */
	private int m_iCommand;
	private static final long serialVersionUID = 1L;
	/**
	 * Bytes per transfer when reading and writing the PIB; 256 / 64 gives four transfers each way.
	 */
	private int m_iTransferDataSize = 64;
	/**
	 * Version word returned by the bootloader; only bit 15 is tested.
	 */
	private int m_iBooloaderVersion = 0;
	/**
	 * Bytes per program block: 240 when the bootloader version has bit 15 set, otherwise 64.
	 */
	private int m_iPgmTransferDataSize = 64;
	/**
	 * Timestamps for the per-block duration printout: the start is taken whenever a reply arrives,
	 * the end just before the next block is sent.
	 */
	private long m_lstartTime;
	private long m_lendTime;

	static {
		m_oLogger = Logger
				.getLogger("Custom.CT361SerialCodeDownloadPanel");
	}
	
	public IController getController() {
		return m_oController;
	}

	public String getNodeLabel() {
		return m_strLabel;
	}

	public String getIdentifier() {
		return "null";
	}

	/**
	 * Builds the controls and wires the buttons. The panel is not usable until initialise supplies
	 * the owner frame and controller, which the listeners and the reply handler dereference.
	 */
	public CT361SerialCodeDownloadPanel() {
		m_oLogger.setLevel(Level.ALL);
		m_oLogger.info("entering");
		setVisible(true);
		createControls();
		addActionListeners();
		m_oLogger.info("exiting");
	}

	/**
	 * Detaches from controller state changes and asks the proxy to resume status polling, which a
	 * download stops when it begins.
	 */
	public void onClose() {
		m_oController.detachStateListener(this);
		System.out.println("CT361SerialDownloadPanel - onClose");
		startPollingDriverProxyListeners();
	}

	/**
	 * Forwards the controller's current address to the tabbed pane so it can update this panel's
	 * tab under the stored label.
	 */
	public void onControllerAddressChange() {
		int iAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress,
				m_strLabel);
	}

	public void onControllerAccessLevelChange() {
	}
	


	/**
	 * Must run before any button is used or any reply arrives: it stores the frame used as dialog
	 * parent and cursor owner, and registers for controller state events that onClose later
	 * removes.
	 */
	public void initialise(Frame frameOwner, IController controller,
			String strLabel, CUndockableTabbedPane undockableTabbedPane) {
		m_oLogger.info("entering");
		m_oFrameOwner = frameOwner;
		m_oController = controller;
		m_strLabel = strLabel;
		m_oUndockableTabbedPane = undockableTabbedPane;
		m_oController.attachStateListener(this);
	}

	/**
	 * Single dispatch point for both bootloader chains. The request id names the step that just
	 * finished, and each case starts the next step, schedules it on a timer, retries the same
	 * step, or ends the operation with a message. Failures and successes go through separate
	 * switches, because a failed step means a retry or an abort rather than advancing.
	 */
	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest) {
		m_lstartTime = System.currentTimeMillis();
		m_oLogger.info("entering");
		int iRequestId = oDriverProxyRequest.getRequestId();
		if (oDriverProxyRequest.didErrorOccur()) {
			m_oLogger.info("error occured");
			switch (iRequestId) {
			// A failed boot signature is treated as the controller not yet listening: retry
			// counting restarts, the comm signature is sent 100 ms later, and the reset/power-up
			// prompt opens.
			case ID_WRITEBOOT:
				m_oLabelDownloadStatus
						.setText("Status: Attempting to initiate download procedure");
				m_oLogger.info("error ID_WRITEBOOT");
				m_iWriteSignatureCommRetries = 0;
				executeWaitBeforeWriteSignatureComm();
				openMessageDlg();
				break;
			case ID_WRITECOMM:
				m_oLabelDownloadStatus
						.setText("Status: Attempting to initiate download procedure");
				m_oLogger.info("error ID_WRITECOMM");
				// Allows 21 comm attempts in all: the first, scheduled by the boot error, plus 20
				// retries, each 100 ms after the previous failure.
				if (m_iWriteSignatureCommRetries < 20) {
					executeWaitBeforeWriteSignatureComm();
					++m_iWriteSignatureCommRetries;
				} else {
					m_oLogger.info("Could not communicate with controller");
					closeMessageDlg();
					JOptionPane
							.showMessageDialog(
									m_oFrameOwner,
									"Error in firmware download. Failed to communicate with controller.");
				}
				break;
			case ID_WRITEPROGRAMBLOCK:
				m_oLogger.info("error ID_WRITEPROGRAMBLOCK");
				// With a limit of 4 a block is sent at most five times. The same request object is
				// resent, so the file bytes already read are reused and m_lFirmwareBytesRemaining
				// is not reduced again.
				if (m_iWriteProgramBlockRetries < 4) {
					retryWriteProgramBlock(oDriverProxyRequest);
					++m_iWriteProgramBlockRetries;
				} else {
					// Abort path: closes the firmware stream, resumes status polling, restores the
					// normal cursor and shows the proxy's status text.
					try {
						closeFirmwareFileInputStream();
					} catch (IOException e) {
						m_oLogger.log(Level.SEVERE, "IOException closing firmware file");
					}
					startPollingDriverProxyListeners();
					m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(m_oFrameOwner,
							"Error in firmware download. Aborting download. Error: "
									+ oDriverProxyRequest.getStatusString());
					m_oProgressBar.setValue(0);
				}
				break;
			// Same recovery as a failed download boot, but the comm signature is tagged ID_COMM so
			// its reply continues the reset chain instead of the download.
			case ID_BOOT:
				m_iWriteSignatureCommRetries = 0;
				executeWaitBeforeWriteSignatureComm(ID_COMM);
				openMessageDlg();
				break;
			case ID_COMM:
				// The reset chain allows 5 retries, so 6 comm attempts in all, against 21 for a
				// download.
				if (m_iWriteSignatureCommRetries < 5) {
					executeWaitBeforeWriteSignatureComm(ID_COMM);
					++m_iWriteSignatureCommRetries;
				} else {
					closeMessageDlg();
					JOptionPane
							.showMessageDialog(this,
									"Error: Failed to perform operation. Failed to communicate with controller.");
				}
				break;
			// Any other failed step ends the operation at once with the proxy's status text; this
			// path restores the cursor and clears the progress bar.
			default:
				m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				String strStatusString = oDriverProxyRequest.getStatusString();
				String strErrorMessagePrefix =
						"Error in firmware download. Aborting download. Error: ";
				String strErrorMessage = strErrorMessagePrefix
						+ strStatusString;
				m_oLogger.log(Level.SEVERE, strErrorMessage);
				m_oLogger.log(Level.SEVERE, "iRequestId = " + iRequestId);
				JOptionPane.showMessageDialog(m_oFrameOwner, strErrorMessage);
				m_oProgressBar.setValue(0);
			}
		} else {
			// Success path; an IOException from the firmware stream or from the PIB builders is
			// caught once for every case below.
			try {
				switch (iRequestId) {
				case ID_WRITEBOOT:
					m_oLogger.info("ID_WRITEBOOT");
					// When the boot signature is accepted directly, the baud command follows after
					// a one-second pause.
					executeWaitBeforeWriteSignatureBaud();
					break;
				case ID_WRITECOMM:
					m_oLogger.info("ID_WRITECOMM");
					// The controller answered, so the reset prompt is closed and the comm reply is
					// read before the chain continues with the baud command.
					closeMessageDlg();
					executeReadCommReply(ID_READCOMMREPLY);
					break;
				case ID_READCOMMREPLY:
					m_oLogger.info("ID_READCOMMREPLY");
					executeWriteSignatureBaud();
					break;
				case ID_WRITEBAUDCOMMAND:
					m_oLogger.info("ID_WRITEBAUDCOMMAND");
					executeWriteBaudValue();
					break;
				case ID_WRITEBAUDVALUE:
					m_oLogger.info("ID_WRITEBAUDVALUE");
					executeSwitchDriverTo57600();
					break;
				case ID_SWITCHDRIVERTO57600:
					m_oLogger.info("ID_SWITCHDRIVERTO57600");
					executeWriteSignatureVers();
					break;
				// Starts the PIB read with a fresh 256-byte buffer and a zero cursor, then
				// requests the first 64 bytes.
				case ID_WRITEINFO:
					m_oLogger.info("ID_WRITEINFO");
					m_abPIBRead = new byte[256];
					m_iPIBIndexRead = 0;
					executeReadProgramInformationBlock();
					break;
				case ID_READPIB:
					m_oLabelDownloadStatus
							.setText("Status: Reading program information block");
					m_oLogger.info("ID_READPIB");
					copyProgramInformationBlockData(oDriverProxyRequest);
					// With 64-byte transfers the cursor is 64, 128 and 192 after the first three
					// replies; 192 <= 192 still triggers a fourth read, which fills the buffer to
					// 256 and ends the loop.
					if (m_iPIBIndexRead <= 256
							- m_iTransferDataSize)
						executeReadProgramInformationBlock();
					else {
						// The write count is taken from the block read back before the new block
						// is built, because createProgramInformationBlock stores that count plus
						// one.
						extractNumberWriteCyclesFlash();
						createProgramInformationBlock();
						executeWriteSignatureProg();
					}
					break;
				case ID_WRITEPROG:
					m_oLogger.info("ID_WRITEPROG");
					m_iPIBIndex = 0;
					executeWriteProgramInformationBlock(ID_WRITEPIBBLOCK);
					break;
				case ID_WRITEPIBBLOCK:
					m_oLabelDownloadStatus
							.setText("Status: Downloading program information block");
					m_oLogger.info("ID_WRITEPIBBLOCK");
					// After the first and second acknowledgements the cursor is 64 and 128, so
					// another normal piece follows; after the third it is 192, and the fourth and
					// final piece is tagged ID_WRITEPIBBLOCKLAST.
					if (m_iPIBIndex < 256
							- m_iTransferDataSize)
						executeWriteProgramInformationBlock(ID_WRITEPIBBLOCK);
					else
						executeWriteProgramInformationBlock(ID_WRITEPIBBLOCKLAST);
					break;
				case ID_WRITEPIBBLOCKLAST:
					m_oLabelDownloadStatus
							.setText("Status: Downloading program information block");
					m_oLogger.info("ID_WRITEPIBBLOCKLAST");
					// With the PIB written, the firmware file is opened past its header and the
					// first program block goes out 1.4 seconds later.
					openFirmwareFileInputStream();
					executeWaitBeforeFirstWriteProgramBlock();
					break;
				case ID_WRITEPROGRAMBLOCK:
					m_oLogger.info("ID_WRITEPROGRAMBLOCK");
					// An acknowledged block clears the retry count, advances the progress bar and
					// the time estimate, then sends the next block; executeWriteProgramBlock
					// re-tags the final one itself.
					m_iWriteProgramBlockRetries = 0;
					m_oProgressBar.setValue(m_iCurrentProgramBlock);
					updateDownloadStatus();
					executeWriteProgramBlock(ID_WRITEPROGRAMBLOCK);
					break;
				case ID_WRITEPROGRAMBLOCKLAST:
					m_oLogger.info("ID_WRITEPROGRAMBLOCKLAST");
					// The last block is acknowledged, so the stream is closed before the exit
					// signature.
					closeFirmwareFileInputStream();
					executeWriteSignatureExit();
					break;
				case ID_WRITEEXIT:
					m_oLabelDownloadStatus
							.setText("Status: Firmware download complete");
					m_oLogger.info("ID_WRITEEXIT");
					// The driver reconfiguration request goes out before the completion message;
					// the parameter-database check runs only when its reply arrives.
					executeSwitchDriverTo19200();
					m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					JOptionPane.showMessageDialog(m_oFrameOwner,
							"Firmware download complete!");
					m_oProgressBar.setValue(0);
					// Downloading stays disabled until another file is chosen, because setAddress
					// is what enables the button.
					m_oButtonDownloadFile.setEnabled(false);
					break;
				case ID_SWITCHDRIVERTO19200:
					JOptionPane
							.showMessageDialog(m_oFrameOwner,
									"About to check controller parameter database version");
					((CMainFrame) m_oFrameOwner)
							.autoLoadDravaVik();
					break;
				case ID_BOOT:
					writeSignatureApp0(ID_APP0);
					break;
				case ID_COMM:
					closeMessageDlg();
					readCommReply(ID_COMMREPLY);
					break;
				case ID_COMMREPLY:
					writeSignatureApp0(ID_APP0);
					break;
				// The acknowledged APP0 signature branches on the pending command; only
				// CMD_SYSTEMRESET is handled, and it writes a zero data word.
				case ID_APP0:
					switch (m_iCommand) {
					case CMD_SYSTEMRESET:
						writeDataSystemReset(ID_DATA);
						break;
					}
					break;
				case ID_DATA:
					writeSignatureExit(ID_EXIT);
					break;
				case ID_EXIT:
					displaySuccessMessage();
					break;
				case ID_VERSIONCOMMAND:
					m_oLogger.info("ID_VERSIONCOMMAND");
					executeReadVersReply(ID_VERSIONVALUE);
					break;
				case ID_VERSIONVALUE:
					m_oLogger.info("ID_VERSIONVALUE");
					byte[] abData = oDriverProxyRequest.getDataBuffer();
					// The first two reply bytes form a 16-bit word, low byte first: bytes {0x05,
					// 0x80} give 0x8005 = 32773, whose bit 15 is set, so program blocks become 240
					// bytes.
					m_iBooloaderVersion = ((abData[1] & 0xff) << 8) | (abData[0] & 0xff);
					System.out.println("m_iBooloaderVersion = " + m_iBooloaderVersion);
					
					if ( (m_iBooloaderVersion & 32768) == 32768 ) {
						m_iPgmTransferDataSize = 240;
					} else {
						m_iPgmTransferDataSize = 64;
					}
					// A one-second pause comes before the info signature that starts the PIB read.
					executeWaitBeforeWriteSignatureInfo();
					break;
				}
			} catch (IOException e) {
				m_oLogger.log(Level.SEVERE,
						"IOException trying to upgrade firmware");
				JOptionPane.showMessageDialog(m_oFrameOwner,
						"IOException trying to upgrade Firmware!");
				m_oProgressBar.setValue(0);
			}
		}
	}

	/**
	 * Lays out label, path, progress bar and status in a five-row column beside a 3x2 grid of
	 * buttons; the path field is disabled so the path only comes from the file chooser, and
	 * downloading stays disabled until a file is chosen.
	 */
	private void createControls() {
		m_oLabelCodeFile = new JLabel("Code File");
		m_oTextFieldCodeFile = new JTextField();
		m_oTextFieldCodeFile.setEnabled(false);
		m_oButtonChooseFile = new JButton("Choose File + Establish Comms...");
		m_oLabelDownloadProgress = new JLabel("Download Progress");
		m_oProgressBar = new JProgressBar();
		m_oButtonDownloadFile = new JButton("Download File");
		m_oLabelDownloadStatus = new JLabel("Download Status");
		m_oButtonSendApplicationParameter = new JButton("Erase Commands...");
		m_oButtonViewPIB = new JButton("View Program Information Block...");
		m_oButtonSetAddress = new JButton("Set Address...");
		m_oButtonSystemReset = new JButton("System Reset");
		m_oButtonDownloadFile.setEnabled(false);

		JPanel oPanelWest = new JPanel();
		oPanelWest.setLayout(new GridLayout(5, 1, 10, 10));

		JPanel oPanelEast = new JPanel();
		oPanelEast.setLayout(new GridLayout(3, 2, 10, 10));

		m_oLabelCodeFile.setPreferredSize(new Dimension(500, 25));

		oPanelWest.add(m_oLabelCodeFile);
		oPanelWest.add(m_oTextFieldCodeFile);
		oPanelWest.add(m_oLabelDownloadProgress);
		oPanelWest.add(m_oProgressBar);
		oPanelWest.add(m_oLabelDownloadStatus);

		oPanelEast.add(m_oButtonChooseFile);
		oPanelEast.add(m_oButtonDownloadFile);
		oPanelEast.add(m_oButtonSendApplicationParameter);
		oPanelEast.add(m_oButtonViewPIB);
		oPanelEast.add(m_oButtonSetAddress);
		oPanelEast.add(m_oButtonSystemReset);

		add(oPanelWest);
		add(oPanelEast);
	}

	/**
	 * Chooser filter that shows directories and files whose lower-cased name ends in pgm.
	 */
	private class CCodeDownloadFileFilter extends FileFilter {

		private String[] m_aExtensions = { "pgm" };
		private String m_strDescription = "pgm Files (*.pgm)";

		public CCodeDownloadFileFilter() {
		}

		/**
		 * The test has no leading dot, so any name ending in those three letters passes, for
		 * example setuppgm.
		 */
		public boolean accept(File oFile) {
			if (oFile.isDirectory())
				return true;
			if (oFile.getName().toLowerCase().endsWith("pgm"))
				return true;
			return false;
		}

		public String getDescription() {
			return m_strDescription;
		}
	}

	/**
	 * Choosing a file stores its directory as the next starting point, puts the path in the text
	 * field and runs setAddress, which opens the address dialog and enables downloading.
	 */
	private void addActionListeners() {
		m_oButtonChooseFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CApplicationPreferencesRegistry oApplicationPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
				String strCurrentDirectory = oApplicationPreferencesRegistry.getCurrentFilePath();
				JFileChooser oFileChooser = new JFileChooser(strCurrentDirectory);
				oFileChooser.setMultiSelectionEnabled(false);
				CCodeDownloadFileFilter oCodeDownloadFileFilter = new CCodeDownloadFileFilter();
				oFileChooser.addChoosableFileFilter(oCodeDownloadFileFilter);
				oFileChooser.setFileFilter(oCodeDownloadFileFilter);
				int iResponse = oFileChooser.showDialog(m_oFrameOwner,
						"Select Code File");
				if (iResponse == JFileChooser.APPROVE_OPTION) {
					oApplicationPreferencesRegistry.setCurrentFilePath(oFileChooser.getCurrentDirectory().getPath());
					File oFile = oFileChooser.getSelectedFile();
					String strFile = oFile.getPath();
					m_oTextFieldCodeFile.setText(strFile);
					setAddress(strFile);
				}
			}
		});
		m_oButtonDownloadFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (JOptionPane
						.showConfirmDialog(
								m_oFrameOwner,
								"Are you sure you really want to download new firmware to the controller?") == JOptionPane.OK_OPTION) {
					// Confirmed download: wait cursor, proxy status polling stopped (it resumes on
					// a program-block abort or in onClose), block counters reset, and the path
					// read from the text field.
					m_oFrameOwner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					stopPollingDriverProxyListeners();
					m_iCurrentProgramBlock = 0;
					m_iWriteProgramBlockRetries = 0;
					m_strFirmwareFile = m_oTextFieldCodeFile.getText();
					// Only an existing file starts the chain, beginning with the boot signature.
					if (doesFileExist(m_strFirmwareFile))
						executeWriteSignatureBoot();
					else
						JOptionPane.showMessageDialog(m_oFrameOwner,
								"Firmware file does not exist!");
				}
			}
		});
		m_oButtonSendApplicationParameter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CT361BootloaderApplicationParameterDlg
						.getInstance(m_oFrameOwner, m_oController);
			}
		});
		m_oButtonViewPIB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				CT361BootloaderProgramInformationBlockDlg.getInstance(
						m_oFrameOwner, m_oController);
			}
		});
		m_oButtonSetAddress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new CT361BootloaderAddressDlg(m_oFrameOwner, m_oController,
						true);
			}
		});
		m_oButtonSystemReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				executeSystemReset();
			}
		});
	}

	private boolean doesFileExist(String strFile) {
		File oFile = new File(strFile);
		return oFile.exists();
	}


	/**
	 * First download step. writeSignature sends the value low byte first, and the reply selects
	 * either the baud path or the comm-retry path.
	 */
	private void executeWriteSignatureBoot() {
		m_oLogger.info("entering");
		writeSignature(12294, 1953460066L, ID_WRITEBOOT);
	}

	/**
	 * Schedules the comm signature 100 ms later on a single-shot Swing timer, so the retry runs
	 * later on the event dispatch thread rather than inside the reply handler.
	 */
	private void executeWaitBeforeWriteSignatureComm() {
		m_oLogger.info("entering");
		ActionListener oActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				executeWriteSignatureComm();
			}
		};
		Timer timer = new Timer(100, oActionListener);
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Same delayed comm signature, but with a caller-chosen tag so the reset chain can reuse it.
	 */
	private void executeWaitBeforeWriteSignatureComm(final int iRequestId) {
		m_oLogger.info("entering");
		ActionListener oActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				executeWriteSignatureComm(iRequestId);
			}
		};
		Timer timer = new Timer(100, oActionListener);
		timer.setRepeats(false);
		timer.start();
	}

	private void executeWriteSignatureComm() {
		m_oLogger.info("entering");
		writeSignature(12294, 1835888483L, ID_WRITECOMM);
	}

	private void executeWriteSignatureComm(final int iRequestId) {
		m_oLogger.info("entering");
		writeSignature(12294, 1835888483L, iRequestId);
	}
	
	private void executeReadCommReply(int iRequestId) {
		m_oLogger.info("entering");
		readReply(12295, iRequestId);

	}

	/**
	 * Reads one 4-byte unit at the given address from controller 0; the reply serves only as an
	 * acknowledgement, and its data is not inspected.
	 */
	private void readReply(int iAddress, int iRequestId) {
		final int iControllerAddress = 0;
		final int iSize = 4;
		final int iUnitSize = 4;
		final int iNumberOfUnits = 1;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(iControllerAddress,
				iSize, iAddress, iUnitSize, iNumberOfUnits, this,
				iRequestId);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	private void executeWriteSignatureVers() {
		m_oLogger.info("entering");
		writeSignature(12294, 1936876918L,
				ID_VERSIONCOMMAND);
	}
	
	/**
	 * Reads the bootloader version as two 4-byte units at address 12295 with size 2; the handler
	 * uses the first two bytes of the returned buffer.
	 */
	private void executeReadVersReply(int iRequestId) {
		m_oLogger.info("entering");
		final int iControllerAddress = 0;
		final int iSize = 2;
		final int iDataAddress = 12295;
		final int iUnitSize = 4;
		final int iNumberOfUnits = 2;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(iControllerAddress,
				iSize, iDataAddress, iUnitSize, iNumberOfUnits, this,
				iRequestId);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	/**
	 * One-second pause before the baud command after a boot signature that was accepted directly.
	 */
	private void executeWaitBeforeWriteSignatureBaud() {
		m_oLogger.info("entering");
		ActionListener oActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				executeWriteSignatureBaud();
			}
		};
		Timer timer = new Timer(1000, oActionListener);
		timer.setRepeats(false);
		timer.start();
	}

	private void executeWriteSignatureBaud() {
		m_oLogger.info("entering");
		writeSignature(12294, 1685414242L, ID_WRITEBAUDCOMMAND);
	}

	/**
	 * With a default driver name containing DCC, the baud value comes from the upgrade-baud-rate
	 * option, and a non-numeric option throws NumberFormatException; otherwise it is 57600.
	 * byte_swap combined with writeSignature's low-byte-first order sends the value high byte
	 * first: 57600 = 0xE100 goes out as 00 00 E1 00.
	 */
	private void executeWriteBaudValue() {
		m_oLogger.info("entering");
		int iAddress = 12295;
		int iBaudValue;
		CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();

		if (oApplicationOptionsRegistry.getDefaultDriver().matches(
				".*DCC.*")) {

			String strBaudRate = oApplicationOptionsRegistry
					.getUpgradeBaudRate();
			int iBaudRate = Integer.parseInt(strBaudRate);
			iBaudValue = iBaudRate;
		} else {
			iBaudValue = 57600;
		}
		writeSignature(iAddress, byte_swap(iBaudValue),
				ID_WRITEBAUDVALUE);
	}

	/**
	 * Driver reconfiguration request with driver 1 and both baud arguments 0; its reply moves the
	 * chain on to the version query.
	 */
	private void executeSwitchDriverTo57600() {
		m_oLogger.info("entering");
		int iDriver = 1;
		int iOldBaudRate = 0;
		int iNewBaudRate = 0;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseConfigureDriverRequest(iDriver,
				iOldBaudRate, iNewBaudRate, this, ID_SWITCHDRIVERTO57600);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	/**
	 * Same request with driver 2; its reply runs the parameter-database check in the main frame.
	 */
	private void executeSwitchDriverTo19200() {
		m_oLogger.info("entering");
		int iDriver = 2;
		int iOldBaudRate = 0;
		int iNewBaudRate = 0;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseConfigureDriverRequest(iDriver,
				iOldBaudRate, iNewBaudRate, this, ID_SWITCHDRIVERTO19200);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}
	
	/**
	 * Records the pending command first, because the APP0 reply reads m_iCommand to choose the
	 * data write; then sends the same boot signature a download uses, tagged ID_BOOT.
	 */
	private void executeSystemReset() {
		m_iCommand = CMD_SYSTEMRESET;
		m_oLogger.info("entering");
		writeSignature(12294, 1953460066L, ID_BOOT);
	}


	/**
	 * Data word 0 written to 12295 for the reset command; its reply sends the exit signature.
	 */
	private void writeDataSystemReset(int iRequestId) {
		m_oLogger.info("entering");
		writeSignature(12295, 0, iRequestId);
	}

	private void executeWaitBeforeWriteSignatureInfo() {
		ActionListener oActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				executeWriteSignatureInfo();
			}
		};
		Timer timer = new Timer(1000, oActionListener);
		timer.setRepeats(false);
		timer.start();
	}

	private void executeWriteSignatureInfo() {
		m_oLogger.info("entering");
		writeSignature(12294, 1868983913L, ID_WRITEINFO);
	}

	/**
	 * Requests the next 64 bytes of the PIB from address 12295; copyProgramInformationBlockData
	 * appends each reply.
	 */
	private void executeReadProgramInformationBlock() {
		m_oLogger.info("entering");
		final int iControllerAddress = 0;
		int iSize = m_iTransferDataSize;
		final int iUnitSize = 4;
		final int iNumberOfUnits = m_iTransferDataSize;

		System.out.println("m_iTransferDataSize = " + m_iTransferDataSize);
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(iControllerAddress,
				iSize, 12295, iUnitSize,
				iNumberOfUnits, this, ID_READPIB);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	/**
	 * Appends reply bytes at m_iPIBIndexRead; the 256 bound stops the copy at the end of the
	 * buffer.
	 */
	private void copyProgramInformationBlockData(
			CDriverProxyRequest oDriverProxyRequest) {
		m_oLogger.info("entering");
		byte abData[] = oDriverProxyRequest.getDataBuffer();
		for (int i = 0; i < m_iTransferDataSize && m_iPIBIndexRead < 256; ++i) {
			m_abPIBRead[m_iPIBIndexRead] = abData[i];
			m_iPIBIndexRead++;
		}
	}

	private void executeWriteSignatureProg() {
		m_oLogger.info("entering");
		writeSignature(12294, 1735357040L, ID_WRITEPROG);
	}

	private void writeSignatureApp0(int iRequestId) {
		m_oLogger.info("entering");
		writeSignature(12294, 812675169L, iRequestId);
	}

	private void readCommReply(int iRequestId) {
		m_oLogger.info("entering");
		readReply(12295, iRequestId);
	}

	private void writeSignatureExit(int iRequestId) {
		m_oLogger.info("entering");
		writeSignature(12294, 1953069157L, iRequestId);
	}

	/**
	 * Reads PIB bytes 10 to 13 as a big-endian int, so bytes 00 00 01 2C give 300.
	 */
	private void extractNumberWriteCyclesFlash() throws IOException {
		m_oLogger.info("entering");
		byte abData[] = new byte[4];
		abData[0] = m_abPIBRead[10];
		abData[1] = m_abPIBRead[11];
		abData[2] = m_abPIBRead[12];
		abData[3] = m_abPIBRead[13];
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(
				abData);
		java.io.DataInputStream oDataInputStream = new java.io.DataInputStream(
				oByteArrayInputStream);
		m_iNumberWriteCyclesFlash = oDataInputStream.readInt();
	}

	/**
	 * Fills the request buffer with the next m_iTransferDataSize bytes of m_abPIB and advances the
	 * cursor; the caller picks the tag so the fourth piece can be marked last.
	 */
	private void executeWriteProgramInformationBlock(int iRequestId) {
		m_oLogger.info("entering");
		final int iControllerAddress = 0;
		int iSize = m_iTransferDataSize;
		final int iUnitSize = 4;
		final int iNumberOfUnits = m_iTransferDataSize;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterWriteRequest(iControllerAddress,
				iSize, 12295, iUnitSize,
				iNumberOfUnits, this, iRequestId);
		byte abData[] = oDriverProxyRequest.getDataBuffer();
		for (int i = 0; i < m_iTransferDataSize && m_iPIBIndex < 256; ++i) {
			abData[i] = m_abPIB[m_iPIBIndex];
			++m_iPIBIndex;
		}
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	/**
	 * Skips the 64-byte header and the 4-byte program CRC, which reach the controller inside the
	 * PIB instead. The progress maximum is the number of full blocks: 24000 program bytes at 240
	 * per block give 100.
	 */
	private void openFirmwareFileInputStream() throws FileNotFoundException,
			IOException {
		m_oFirmwareFile = new File(m_strFirmwareFile);
		m_lFirmwareBytesTotal = m_oFirmwareFile.length();
		// the first 68 bytes of the file are header (64) and program crc (4)
		m_lFirmwareBytesRemaining = m_oFirmwareFile.length()
				- 68;
		m_oFirmwareFileInputStream = new FileInputStream(m_oFirmwareFile);
		// A short skip is only logged and printed; reading then continues from wherever the stream
		// stands.
		if (m_oFirmwareFileInputStream
				.skip(68) != 68) {
			m_oLogger.log(Level.SEVERE, "Incorrect number of bytes skipped.");
			System.out
					.println("CT361SerialCodeDownloadPanel::openFirmwareFileInputStream - Error: incorrect number of bytes skipped");
		}
		m_oProgressBar.setMinimum(0);
		m_oProgressBar
				.setMaximum((int) (m_lFirmwareBytesRemaining / m_iPgmTransferDataSize));
	}

	private void closeFirmwareFileInputStream() throws IOException {
		m_oFirmwareFileInputStream.close();
	}

	/**
	 * Waits 1.4 seconds after the PIB write, then stamps the start time and sends the first
	 * program block; an IOException here is logged and printed.
	 */
	private void executeWaitBeforeFirstWriteProgramBlock() {
		ActionListener oActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					updateStartTime();
					executeWriteProgramBlock(ID_WRITEPROGRAMBLOCK);
				} catch (IOException e) {
					m_oLogger
							.log(Level.SEVERE,
									"CT361SerialCodeDownloadPanel.executeWaitBeforeWriteProgramBlock - IOException");
					System.out
							.println("CT361SerialCodeDownloadPanel.executeWaitBeforeWriteProgramBlock - IOException");
				}
			}
		};
		Timer timer = new Timer(1400, oActionListener);
		timer.setRepeats(false);
		timer.start();
	}

	private void updateStartTime() {
		m_lStartTime = new Date().getTime();
	}

	private long getCurrentTime() {
		Date oDate = new Date();
		long lCurrentTime = oDate.getTime();
		return lCurrentTime;
	}

	/**
	 * Estimates time left from the average so far: elapsed / (total - remaining) milliseconds per
	 * byte, times the remaining bytes. With total 24068, remaining 12000 and 60000 ms elapsed,
	 * 12068 bytes count as sent at about 4.97 ms each, giving 59661 ms, shown as 0 min 59 sec.
	 */
	private void updateDownloadStatus() {
		long lCurrentTime = getCurrentTime();
		long lTimeElapsed = lCurrentTime - m_lStartTime;
		System.out.println("lCurrentTime = " + lCurrentTime);
		System.out.println("lTimeElapsed = " + lTimeElapsed);
		System.out.println("m_lFirmwareBytesTotal = " + m_lFirmwareBytesTotal);
		System.out.println("m_lFirmwareBytesRemaining = "
				+ m_lFirmwareBytesRemaining);
		long lFirmwareBytesDownloaded = m_lFirmwareBytesTotal
				- m_lFirmwareBytesRemaining;
		System.out.println("lFirmwareBytesDownloaded = "
				+ lFirmwareBytesDownloaded);
		double dTimePerByte = (double) lTimeElapsed
				/ ((double) lFirmwareBytesDownloaded);
		System.out.println("dTimePerByte = " + dTimePerByte);
		long lTimeRemaining = (long) (m_lFirmwareBytesRemaining * dTimePerByte);
		long lTimeRemainingInMinutes = lTimeRemaining / (1000 * 60);
		long lTimeRemainingInSeconds = (lTimeRemaining / 1000)
				% 60;
		m_oLabelDownloadStatus.setText("Status: Time remaining = "
				+ lTimeRemainingInMinutes + " min "
				+ lTimeRemainingInSeconds + " sec");
	}

	/**
	 * Builds the next program block. The chunk is the full block size, or what remains if that is
	 * smaller; the remaining count drops before the block is sent; and the request always declares
	 * the full block size, whatever the chunk length.
	 */
	private void executeWriteProgramBlock(int iRequestId)
			throws IOException {
		m_oLogger.info("entering");
		int iChunk = m_iPgmTransferDataSize;
		// With 1000 program bytes at 240 per block the chunks are 240, 240, 240, 240 and 40;
		// remaining reaches 0 on the fifth, which is then re-tagged as the last.
		if (m_lFirmwareBytesRemaining <= m_iPgmTransferDataSize)
			iChunk = (int) m_lFirmwareBytesRemaining;
		m_lFirmwareBytesRemaining -= iChunk;
		final int iControllerAddress = 0;
		int iSize = m_iPgmTransferDataSize;
		final int iUnitSize = 4;
		final int iNumberOfUnits = m_iPgmTransferDataSize;
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterWriteRequest(iControllerAddress,
				iSize, 12295, iUnitSize,
				iNumberOfUnits, this, iRequestId);
		byte abData[] = oDriverProxyRequest.getDataBuffer();
		// Reads byte by byte. An early end of file stops filling the chunk, and the block is still
		// sent.
		for (int i = 0; i < iChunk; ++i) {
			int iByte = m_oFirmwareFileInputStream.read();
			if (iByte >= 0) {
				abData[i] = (byte) iByte;
			} else {
				System.out
						.println("CT361SerialDownloadPanel::executeWriteProgramBlock - no bytes left in file");
				m_oLogger.log(Level.SEVERE, "No bytes left in file.");
				break;
			}
		}
		// Re-tagging after the buffer is filled marks the block whose chunk emptied the remaining
		// count, including when the program length is an exact multiple of the block size.
		if (m_lFirmwareBytesRemaining < 1)
			oDriverProxyRequest.setRequestId(ID_WRITEPROGRAMBLOCKLAST);
		m_iCurrentProgramBlock++;
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		m_lendTime = System.currentTimeMillis();
		oDriverProxy.request(oDriverProxyRequest);
		System.out.println("Duration of ProgramBlock Chunk = " + (m_lendTime - m_lstartTime) + "milliseconds");
	}

	/**
	 * Resends the same request object unchanged, so its data buffer and tag are those of the
	 * failed block.
	 */
	private void retryWriteProgramBlock(CDriverProxyRequest oDriverProxyRequest) {
		m_oLogger.info("entering");
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	private void executeWriteSignatureExit() {
		m_oLogger.info("entering");
		writeSignature(12294, 1953069157L, ID_WRITEEXIT);
	}



	/**
	 * Builds the 256-byte PIB field by field into disjoint ranges 0-1, 2-5, 6-9, 10-13, 14-20, 21,
	 * 22-85, 86-149 and 150-253; the CRC over bytes 0-253 must come last and goes into 254-255.
	 */
	private void createProgramInformationBlock() throws IOException {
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

	/**
	 * Layout version 1, high byte first.
	 */
	private void writeVersionProgramInformationBlock(byte[] aby) {
		// PROGRAM INFORMATION VERSION NUMBER (2 bytes)
		aby[0] = 0x00;
		aby[1] = 0x01;
	}

	/**
	 * Program length is the file length minus the 68-byte header and CRC; the low four bytes of
	 * the big-endian long go to bytes 2-5, so 1000 is stored as 00 00 03 E8.
	 */
	private void writeProgramLength(byte[] aby) throws IOException {
		long lProgramLength = new File(m_strFirmwareFile).length()
				- 68;
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(
				oByteArrayOutputStream);
		oDataOutputStream.writeLong(lProgramLength);
		byte abData[] = oByteArrayOutputStream.toByteArray();
		aby[2] = abData[4];
		aby[3] = abData[5];
		aby[4] = abData[6];
		aby[5] = abData[7];
	}

	/**
	 * Copies the 4 bytes at file offset 64, just after the header, into PIB bytes 6-9 unchanged. A
	 * short read shows a message but the buffer is still copied; a file error is reported and
	 * leaves bytes 6-9 at 0.
	 */
	private void writeProgramCrc(byte[] aby) throws IOException,
			FileNotFoundException {
		try {
			File oFile = new File(m_strFirmwareFile);
			byte abCrc[] = new byte[4];
			FileInputStream oFileInputStream = new FileInputStream(oFile);
			oFileInputStream.skip(64);
			if (oFileInputStream.read(abCrc, 0, 4) != 4)
				JOptionPane.showMessageDialog(m_oFrameOwner,
						"Unable to read program crc");
			aby[6] = abCrc[0];
			aby[7] = abCrc[1];
			aby[8] = abCrc[2];
			aby[9] = abCrc[3];
		} catch (FileNotFoundException e) {
			m_oLogger
					.log(Level.SEVERE,
							"CT361SerialCodeDownloadPanel::writeProgramCrc() - FileNotFoundException");
			JOptionPane
					.showMessageDialog(m_oFrameOwner,
							"CT361SerialCodeDownloadPanel::writeProgramCrc() - FileNotFoundException");
		} catch (IOException e) {
			m_oLogger
					.log(Level.SEVERE,
							"CT361SerialCodeDownloadPanel::writeProgramCrc() - IOException.");
			JOptionPane
					.showMessageDialog(m_oFrameOwner,
							"CT361SerialCodeDownloadPanel::writeProgramCrc() - IOException");
		}
	}

	/**
	 * Stores the flash write count read from the controller plus one, big-endian, in bytes 10-13:
	 * 300 read becomes 301, stored as 00 00 01 2D.
	 */
	private void writeNumberWriteCyclesFlash(byte[] aby) throws IOException {
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(
				oByteArrayOutputStream);
		m_iNumberWriteCyclesFlash++;
		oDataOutputStream.writeInt(m_iNumberWriteCyclesFlash);
		byte abData[] = oByteArrayOutputStream.toByteArray();
		aby[10] = abData[0];
		aby[11] = abData[1];
		aby[12] = abData[2];
		aby[13] = abData[3];
	}

	/**
	 * Each field is written as a 4-byte big-endian int and only its low byte [3] is kept; the
	 * stream is reset before every write so the array holds just that int. The century is fixed at
	 * 20 and the year stored as year - 2000. Calendar months start at 0, hence the + 1, so March
	 * is stored as 3.
	 */
	private void writeDateAndTime(byte[] aby) throws IOException {
		Calendar oCalendar = Calendar.getInstance();
		int iCentury = 20;
		int iYear = oCalendar.get(Calendar.YEAR) - 2000;
		int iMonth = oCalendar.get(Calendar.MONTH) + 1;
		int iDay = oCalendar.get(Calendar.DAY_OF_MONTH);
		int iHour = oCalendar.get(Calendar.HOUR_OF_DAY);
		int iMinute = oCalendar.get(Calendar.MINUTE);
		int iSecond = oCalendar.get(Calendar.SECOND);
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(
				oByteArrayOutputStream);
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iCentury);
		aby[14] = oByteArrayOutputStream.toByteArray()[3];
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iYear);
		aby[15] = oByteArrayOutputStream.toByteArray()[3];
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iMonth);
		aby[16] = oByteArrayOutputStream.toByteArray()[3];
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iDay);
		aby[17] = oByteArrayOutputStream.toByteArray()[3];
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iHour);
		aby[18] = oByteArrayOutputStream.toByteArray()[3];
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iMinute);
		aby[19] = oByteArrayOutputStream.toByteArray()[3];
		oByteArrayOutputStream.reset();
		oDataOutputStream.writeInt(iSecond);
		aby[20] = oByteArrayOutputStream.toByteArray()[3];
	}

	/**
	 * Single 0xFF filler after the timestamp.
	 */
	private void writeFillByte(byte[] aby) {
		int ID_FILLBYTE = 0xff;
		aby[21] = (byte) ID_FILLBYTE;
	}

	/**
	 * Copies the file's first 64 bytes into PIB bytes 22-85; a short read still copies the whole
	 * buffer, with unread bytes left at 0.
	 */
	private void writeSoftwareVersion(byte[] aby) {
		try {
			File oFile = new File(m_strFirmwareFile);
			byte abData[] = new byte[64];
			FileInputStream oFileInputStream = new FileInputStream(oFile);
			if (oFileInputStream.read(abData, 0, 64) != 64) {
				m_oLogger.log(Level.SEVERE,
						"Unable to read file header information.");
				JOptionPane.showMessageDialog(m_oFrameOwner,
						"Unable to read file header information");
			}
			for (int i = 0; i < 64; ++i)
				aby[22 + i] = abData[i];
		} catch (FileNotFoundException e) {
			m_oLogger
					.log(Level.SEVERE,
							"CT361SerialCodeDownloadPanel::writeSoftwareVersion() - FileNotFoundException.");
			JOptionPane
					.showMessageDialog(m_oFrameOwner,
							"CT361SerialCodeDownloadPanel::writeSoftwareVersion() - FileNotFoundException");
		} catch (IOException e) {
			m_oLogger
					.log(Level.SEVERE,
							"CT361SerialCodeDownloadPanel::writeSoftwareVersion() - IOException.");
			JOptionPane
					.showMessageDialog(m_oFrameOwner,
							"CT361SerialCodeDownloadPanel::writeSoftwareVersion() - IOException");
		}
	}

	/**
	 * Uses the JVM's user.name property in the platform default charset, truncated to 64 bytes and
	 * zero-padded: a 5-byte name fills bytes 86-90, and 91-149 become 0.
	 */
	private void writeOperatorName(byte[] aby) {
		byte abOperatorName[] = System.getProperty("user.name").getBytes();
		int i, iOperatorNameLength = abOperatorName.length;
		for (i = 0; i < iOperatorNameLength
				&& i < 64; ++i) {
			aby[86 + i] = abOperatorName[i];
		}
		for (; i < 64; ++i) {
			aby[86 + i] = 0;
		}
	}

	/**
	 * 0xFF over bytes 150-253, between the operator name and the CRC.
	 */
	private void writeFillBytes(byte[] aby) {
		for (int i = 150; i < 254; ++i)
			aby[i] = (byte) 0xff;
	}

	/**
	 * Runs crc_16 over bytes 0-253 from an initial 0, then feeds two zero bytes to push the
	 * message through the 16-bit register; the low 16 bits of the result go to bytes 254-255, high
	 * byte first.
	 */
	private void writePibCrc(byte[] aby) throws IOException {
		int iCrc = 0x0000;
		for (int i = 0; i < 254; ++i)
			iCrc = crc_16(iCrc, aby[i]);
		for (int i = 0; i < 2; ++i)
			iCrc = crc_16(iCrc, (short) 0x0000);
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(
				oByteArrayOutputStream);
		oDataOutputStream.writeInt(iCrc);
		byte abData[] = oByteArrayOutputStream.toByteArray();
		aby[254] = abData[2];
		aby[255] = abData[3];
	}

	/**
	 * Writes one 4-byte unit to controller 0 at iBaseAddress. Only the low 32 bits of lSignature
	 * are sent, least significant byte first, so 0x01020304 goes out as 04 03 02 01.
	 */
	private void writeSignature(int iBaseAddress, long lSignature,
			int iRequestNumber) {
		try {
			final int iControllerAddress = 0;
			final int iSize = 4;
			final int iUnitSize = 4;
			final int iNumberOfUnits = 1;
			CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
			oDriverProxyRequest.initialiseParameterWriteRequest(iControllerAddress,
					iSize, iBaseAddress, iUnitSize,
					iNumberOfUnits, this, iRequestNumber);
			byte abData[] = oDriverProxyRequest.getDataBuffer();

			ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream oDataOutputStream = new DataOutputStream(
					oByteArrayOutputStream);
			oDataOutputStream.writeLong(lSignature);
			byte abConvertedData[] = oByteArrayOutputStream.toByteArray();
			abData[0] = abConvertedData[7];
			abData[1] = abConvertedData[6];
			abData[2] = abConvertedData[5];
			abData[3] = abConvertedData[4];
			IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
			oDriverProxy.request(oDriverProxyRequest);
		} catch (IOException e) {
			m_oLogger
					.log(Level.SEVERE,
							"CT361SerialCodeDownloadPanel::writeSignature() - IOException.");
			JOptionPane.showMessageDialog(m_oFrameOwner,
					"IOException occurred generating or converting bootloader command");
		}
	}


	/**
	 * Bitwise CRC-16 with polynomial 0x1021: each data bit, most significant first, is shifted
	 * into bit 0 of the register, and when bit 15 shifts out the register is XORed with 0x1021.
	 * The 0x1020 branch is the same case, since ((crc << 1) + 1) ^ 0x1021 equals (crc << 1) ^
	 * 0x1020. A negative byte widened to short does no harm, because only bit 7 is tested as the
	 * value shifts left.
	 */
	private int crc_16(int iCrc, short sData) throws IOException {
		for (int i = 0; i < 8; i++) {
			int crctmp;
			if ((sData & 0x80) != 0) {
				if ((iCrc & 0x8000) != 0) {
					crctmp = (iCrc << 1) ^ 0x1020;
				} else {
					crctmp = (iCrc << 1) + 1;
				}
			} else {
				if ((iCrc & 0x8000) != 0) {
					crctmp = (iCrc << 1) ^ 0x1021;
				} else {
					crctmp = ((iCrc << 1));
				}
			}
			sData <<= 1;
			iCrc = truncate16BitCrc(crctmp);
		}
		return iCrc;
	}

	private long crc_32(long lCrc, int sData) throws IOException {
		for (int i = 0; i < 8; i++) {
			long crctmp;
			if ((sData & 0x80) != 0) {
				if ((lCrc & 0x80000000) != 0) {
					crctmp = (lCrc << 1) ^ 0x4C11DB6;
				} else {
					crctmp = (lCrc << 1) + 1;
				}
			} else {
				if ((lCrc & 0x80000000) != 0) {
					crctmp = (lCrc << 1) ^ 0x4C11DB7;
				} else {
					crctmp = ((lCrc << 1));
				}
			}
			sData <<= 1;
			lCrc = truncate32BitCrc(crctmp);
		}
		return lCrc;
	}

	/**
	 * Keeps the low 16 bits of i by round-tripping it through a big-endian stream, the same as i &
	 * 0xFFFF: 0x1A345 becomes 0xA345.
	 */
	private int truncate16BitCrc(int i) throws IOException {
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(
				oByteArrayOutputStream);
		oDataOutputStream.writeInt(i);
		byte abData[] = oByteArrayOutputStream.toByteArray();
		byte abConvertedData[] = new byte[4];
		abConvertedData[0] = 0x00;
		abConvertedData[1] = 0x00;
		abConvertedData[2] = abData[2];
		abConvertedData[3] = abData[3];
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(
				abConvertedData);
		DataInputStream oDataInputStream = new DataInputStream(
				oByteArrayInputStream);
		return oDataInputStream.readInt();
	}

	private long truncate32BitCrc(long l) throws IOException {
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream oDataOutputStream = new DataOutputStream(
				oByteArrayOutputStream);
		oDataOutputStream.writeLong(l);
		byte abData[] = oByteArrayOutputStream.toByteArray();
		byte abConvertedData[] = new byte[8];
		abConvertedData[0] = 0x00;
		abConvertedData[1] = 0x00;
		abConvertedData[2] = 0x00;
		abConvertedData[3] = 0x00;
		abConvertedData[4] = abData[4];
		abConvertedData[5] = abData[5];
		abConvertedData[6] = abData[6];
		abConvertedData[7] = abData[7];
		ByteArrayInputStream oByteArrayInputStream = new ByteArrayInputStream(
				abConvertedData);
		DataInputStream oDataInputStream = new DataInputStream(
				oByteArrayInputStream);
		return oDataInputStream.readLong();
	}

	/**
	 * Opens a new non-modal prompt and keeps only the latest reference, which closeMessageDlg
	 * disposes.
	 */
	private void openMessageDlg() {
		m_oMessageDlg = new CMessageDlg(m_oFrameOwner);

	}

	private void closeMessageDlg() {
		m_oMessageDlg.dispose();
	}

	/**
	 * Non-modal dialog that becomes visible as soon as it is constructed; closing it from the
	 * title bar does nothing, so it stays up until the reply handler disposes it.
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
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}

		private void createControls()
		{
			JPanel oPanel = new JPanel();
			oPanel.setBorder(BorderFactory
					.createEmptyBorder(20, 20, 20, 20));
			oPanel.add(m_oLabel);
			setContentPane(oPanel);
		}

		private void displayDialog(Frame oFrameOwner)
		{
			pack();
			setLocationRelativeTo(oFrameOwner);
			setVisible(true);
		}
	}
	
	private void displaySuccessMessage() {
		JOptionPane.showMessageDialog(this, "Operation performed successfully!");
	}
	
	private void displayFailureNotice() {
		JOptionPane.showMessageDialog(this, "Error: Failed to perform operation!");

	}
	
	/**
	 * Asks the proxy to resume status polling, paired with the stop request made when a download
	 * starts.
	 */
	private void startPollingDriverProxyListeners() {
		System.out
		.println("CT361SerialCodeDownloadPanel.startPollingDriverProxyListeners - entering");
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseStartPollingStatusListenersRequest(this);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}
	
	private void stopPollingDriverProxyListeners(){
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseStopPollingStatusListenersRequest(this);
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oDriverProxyRequest);
	}

	/**
	 * Finds the bootloader address for a chosen file. When all eight program name and address
	 * options are empty, built-in patterns on the lower-cased path decide. Otherwise up to four
	 * configured name patterns are tried in order, each only when both its name and address are
	 * set, and each used as a regex that must match the whole lower-cased path. The address dialog
	 * opens with the not-found flag, and a found address is filled in automatically.
	 */
	private void setAddress(String strFileName) {
		boolean bAddressWasNotFound = false;
		int iAddress = 0;
		CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry
				.getInstance();
		String strFileNameLowerCase = strFileName;
		strFileNameLowerCase = strFileNameLowerCase.toLowerCase();
		System.out.println("CT361SerialDownloadPanel::setAddress strFileName = " + strFileNameLowerCase);
		
		if ("".equals(oApplicationOptionsRegistry.getProgramName1())
				&& "".equals(oApplicationOptionsRegistry.getProgramAddress1())
				&& "".equals(oApplicationOptionsRegistry.getProgramName2())
				&& "".equals(oApplicationOptionsRegistry.getProgramAddress2())
				&& "".equals(oApplicationOptionsRegistry.getProgramName3())
				&& "".equals(oApplicationOptionsRegistry.getProgramAddress3())
				&& "".equals(oApplicationOptionsRegistry.getProgramName4())
				&& "".equals(oApplicationOptionsRegistry.getProgramAddress4())) {
			// mtnmdl.pgm is tested before the broader mtn...pgm pattern, which would also match
			// it; mtnmdl_x.pgm fails this first test because of the _x and gets the
			// extended-memory address.
			if (strFileNameLowerCase.matches(".*mtnmdl\\.pgm.*")) {
				iAddress = Integer
						.parseInt(oApplicationOptionsRegistry.getProgramAddressModel());
			}
	
			else if (strFileNameLowerCase.matches(".*mtnmdl_x\\.pgm.*")) {
				iAddress = Integer
						.parseInt(oApplicationOptionsRegistry.getProgramAddressModelExtMemory());
			} else if (strFileNameLowerCase
					.matches(".*mtn.*\\.pgm.*|.*out.*\\.pgm.*")) {
				iAddress = Integer
						.parseInt(oApplicationOptionsRegistry.getProgramAddressDefault());
			} else if(strFileNameLowerCase.matches(".*fpg.*\\.pgm.*")) {
				iAddress = Integer
						.parseInt(oApplicationOptionsRegistry.getProgramAddressFpga());
			} else {
				bAddressWasNotFound = true;
			}
		
		} else {
			// Starts as not found. A matching configured pair clears the flag, and the flag stops
			// the later pairs, since each following pair is tried only while it is still set.
			bAddressWasNotFound = true;
			if (!"".equals(oApplicationOptionsRegistry.getProgramName1())
					&& !"".equals(oApplicationOptionsRegistry.getProgramAddress1())) {
				if (strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName1())) {
					iAddress = Integer
							.parseInt(oApplicationOptionsRegistry.getProgramAddress1());
				}
				// The flag is recomputed from the same match, so a pair that does not match leaves
				// it set for the next one.
				bAddressWasNotFound = !strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName1());
			}
	
			if (bAddressWasNotFound && !"".equals(oApplicationOptionsRegistry.getProgramName2()) && !"".equals(oApplicationOptionsRegistry.getProgramAddress2())) {
				if (strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName2())) {
					iAddress = Integer
							.parseInt(oApplicationOptionsRegistry.getProgramAddress2());
				}
				bAddressWasNotFound = !strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName2());
				
			}
	
			if (bAddressWasNotFound && !"".equals(oApplicationOptionsRegistry.getProgramName3()) && !"".equals(oApplicationOptionsRegistry.getProgramAddress3())) {
				if (strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName3())) {
					iAddress = Integer
							.parseInt(oApplicationOptionsRegistry.getProgramAddress3());
				}
				bAddressWasNotFound = !strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName3());
			}
	
			if (bAddressWasNotFound && !"".equals(oApplicationOptionsRegistry.getProgramName4()) && !"".equals(oApplicationOptionsRegistry.getProgramAddress4())) {
				if (strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName4())) {
					iAddress = Integer
							.parseInt(oApplicationOptionsRegistry.getProgramAddress4());
				}
				bAddressWasNotFound = !strFileNameLowerCase.matches(oApplicationOptionsRegistry.getProgramName4());
			}
		}
		// The dialog is created in both cases; setAddressAuto is called only when a pattern
		// matched.
		CT361BootloaderAddressDlg oAddressDlg = new CT361BootloaderAddressDlg(
				m_oFrameOwner, m_oController, bAddressWasNotFound);
		if(!bAddressWasNotFound){
			oAddressDlg.setAddressAuto(iAddress);
		}
		// Downloading is enabled whether or not an address was found.
		m_oButtonDownloadFile.setEnabled(true);
		System.out.println("CT361SerialDownloadPanel::setAddress iAddress = " + iAddress);
		return;
	}

	/**
	 * Reverses the four bytes of an int: 0x0000E100 becomes 0x00E10000.
	 */
	private static int byte_swap(int thing) {
		return (((thing >> 0) & 0xff) << 24)
				| (((thing >> 8) & 0xff) << 16)
				| (((thing >> 16) & 0xff) << 8)
				| ((thing >> 24) & 0xff) << 0;
	}
}
