/*
 * Reads a 256-byte program information block from a T361 bootloader and shows its decoded fields
 * in a single reused dialog. getInstance shows the dialog and starts an asynchronous request chain
 * through CSocketsDriverProxy, and onProxyReply advances it by request id. The chain writes a boot
 * signature, then after a 100 ms delay an info signature, then repeats a 64-byte parameter read
 * four times into m_abPIBRead. It finishes with an exit signature. When the exit reply arrives,
 * the extract methods decode fixed offsets of the buffer into fields, and updateControls copies
 * them into the text fields.
 */
package Custom;

import Controller.IController;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class CT361BootloaderProgramInformationBlockDlg extends JDialog implements IDriverProxyReplyListener
{
	/**
	 * Request ids that onProxyReply uses to pick the next step; a successful sequence gets replies
	 * in the order 1, 2, 3 (four times), 4.
	 */
	private static final int ID_WRITESIGNATUREBOOT = 1;
	private static final int ID_WRITEINFO = 2;
	private static final int ID_READPIB = 3;
	private static final int ID_WRITESIGNATUREEXIT = 4;

	/**
	 * Shared by every instance; the constructor raises its level to ALL, so the "entering" info
	 * messages are logged.
	 */
	private static Logger m_oLogger = Logger.getLogger("Custom.CT361BootloaderProgramInformationBlockDlg");
	private JLabel m_oLabelVersionPib;
	private JLabel m_oLabelProgramLength;
	private JLabel m_oLabelProgramChecksum;
	private JLabel m_oLabelNoWriteCyclesFlash;
	private JLabel m_oLabelDateOfLastProgramming;
	private JLabel m_oLabelTimeOfLastProgramming;
	private JLabel m_oLabelSoftwareVersionFirmware;
	private JLabel m_oLabelNameOfOperatorLastProgramming;
	private JLabel m_oLabelPibCrc;

	private JTextField m_oTextFieldVersionPib;
	private JTextField m_oTextFieldProgramLength;
	private JTextField m_oTextFieldProgramChecksum;
	private JTextField m_oTextFieldNoWriteCyclesFlash;
	private JTextField m_oTextFieldDateOfLastProgramming;
	private JTextField m_oTextFieldTimeOfLastProgramming;
	private JTextField m_oTextFieldSoftwareVersionFirmware;
	private JTextField m_oTextFieldNameOfOperatorLastProgramming;
	private JTextField m_oTextFieldPibCrc;

	private JButton m_oButtonClose;
	private JPanel m_oPanelMain;
	private Frame m_oOwnerFrame;
	private IController m_oController;
	/**
	 * Raw block assembled from the read replies; writeSignatureBoot replaces it with a fresh
	 * 256-byte array, and the extract methods read fixed offsets 0 to 255 from it.
	 */
	private byte[] m_abPIBRead;
	/**
	 * Next free position in m_abPIBRead; it advances by 64 per read reply and decides when reading
	 * stops.
	 */
	private int m_iPIBIndexRead = 0;
	/**
	 * Decoded values, filled by the extract methods and turned into text by updateControls.
	 */
	private int m_iVersionPib;
	private int m_iProgramLength;
	private String m_strProgramChecksum;
	private int m_iNoWriteCyclesFlash;
	private String m_strDateOfLastProgramming;
	private String m_strTimeOfLastProgramming;
	private String m_strSoftwareVersionFirmware;
	private String m_strNameOfOperatorLastProgramming;
	private String m_strPibCrc;

	/**
	 * Single dialog returned by getInstance; it is kept after dispose, so a later call shows the
	 * same window again.
	 */
	private static CT361BootloaderProgramInformationBlockDlg s_oT361BootloaderPIBDlg = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Lazily creates the shared dialog, shows it and starts a new read sequence on every call,
	 * including when the dialog is already open.
	 */
	public static CT361BootloaderProgramInformationBlockDlg getInstance(Frame oFrameOwner, IController oController)
	{
		if (s_oT361BootloaderPIBDlg == null)
		{
			s_oT361BootloaderPIBDlg = new CT361BootloaderProgramInformationBlockDlg(oFrameOwner, oController);
		}
		// The JDialog(Frame, String) constructor makes the dialog modeless, so this returns at
		// once and the requests start while the dialog is on screen with empty fields.
		s_oT361BootloaderPIBDlg.setVisible(true);

		
		s_oT361BootloaderPIBDlg.writeSignatureBoot();
	
		
		return s_oT361BootloaderPIBDlg;
	}

	/**
	 * Builds the controls, then wires Close and Escape, and packs last so the window size fits the
	 * finished layout.
	 */
	public CT361BootloaderProgramInformationBlockDlg(Frame oFrameOwner, IController oController)
	{
		super(oFrameOwner, "Program Information Block");
		m_oLogger.setLevel(Level.ALL);
		
		m_oController = oController;
		
		createControls();
		addActionListeners();
		addKeyListener();
		
		pack();
		setLocationRelativeTo(m_oOwnerFrame);
		setResizable(false);
		
		// Pressing Enter anywhere in the dialog triggers Close.
		getRootPane().setDefaultButton(m_oButtonClose);
	}

	/**
	 * Each of the nine rows is a horizontal box holding a right-aligned label, a 5-pixel gap and a
	 * text field, stacked vertically above the Close button.
	 */
	private void createControls()
	{
		m_oPanelMain = new JPanel();
		EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 4);
		m_oPanelMain.setBorder(emptyBorder);
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));
		
		JPanel oPanelTextFields = new JPanel();
		oPanelTextFields.setLayout(new BoxLayout(oPanelTextFields, BoxLayout.Y_AXIS));
		
		m_oLabelVersionPib = new JLabel("Version PIB", SwingConstants.RIGHT);
		m_oLabelProgramLength = new JLabel("Program Length", SwingConstants.RIGHT);
		m_oLabelProgramChecksum = new JLabel("Program Checksum", SwingConstants.RIGHT);
		m_oLabelNoWriteCyclesFlash = new JLabel("Number Of Write Cycles Flash", SwingConstants.RIGHT);
		m_oLabelDateOfLastProgramming = new JLabel("Date Of Last Programming", SwingConstants.RIGHT);
		m_oLabelTimeOfLastProgramming = new JLabel("Time Of Last Programming", SwingConstants.RIGHT);
		m_oLabelSoftwareVersionFirmware = new JLabel("Software Version Firmware", SwingConstants.RIGHT);
		m_oLabelNameOfOperatorLastProgramming = new JLabel("Name Of Operator Last Programming", SwingConstants.RIGHT);
		m_oLabelPibCrc = new JLabel("PIB CRC", SwingConstants.RIGHT);

		// Only this field sets a column count; in a Y-axis BoxLayout its preferred width sets the
		// dialog width that the other fields stretch to fill.
		m_oTextFieldVersionPib = new JTextField(40);
		m_oTextFieldProgramLength = new JTextField();
		m_oTextFieldProgramChecksum = new JTextField();
		m_oTextFieldNoWriteCyclesFlash = new JTextField();
		m_oTextFieldDateOfLastProgramming = new JTextField();
		m_oTextFieldTimeOfLastProgramming = new JTextField();
		m_oTextFieldSoftwareVersionFirmware = new JTextField();
		m_oTextFieldNameOfOperatorLastProgramming = new JTextField();
		m_oTextFieldPibCrc = new JTextField();
	
		JPanel oPanelVersionPib = new JPanel();
		oPanelVersionPib.setLayout(new BoxLayout(oPanelVersionPib, BoxLayout.X_AXIS));
		// Every label gets the same 180-pixel preferred width, so the text fields line up in one
		// column.
		m_oLabelVersionPib.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelVersionPib.add(m_oLabelVersionPib);
		oPanelVersionPib.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelVersionPib.add(m_oTextFieldVersionPib);
		oPanelVersionPib.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelVersionPib);
	
		JPanel oPanelProgramLength = new JPanel();
		oPanelProgramLength.setLayout(new BoxLayout(oPanelProgramLength, BoxLayout.X_AXIS));
		m_oLabelProgramLength.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelProgramLength.add(m_oLabelProgramLength);
		oPanelProgramLength.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelProgramLength.add(m_oTextFieldProgramLength);
		oPanelProgramLength.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelProgramLength);

		JPanel oPanelProgramChecksum = new JPanel();
		oPanelProgramChecksum.setLayout(new BoxLayout(oPanelProgramChecksum, BoxLayout.X_AXIS));
		m_oLabelProgramChecksum.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelProgramChecksum.add(m_oLabelProgramChecksum);
		oPanelProgramChecksum.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelProgramChecksum.add(m_oTextFieldProgramChecksum);
		oPanelProgramChecksum.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelProgramChecksum);
	
		JPanel oPanelNoWriteCyclesFlash = new JPanel();
		oPanelNoWriteCyclesFlash.setLayout(new BoxLayout(oPanelNoWriteCyclesFlash, BoxLayout.X_AXIS));
		m_oLabelNoWriteCyclesFlash.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelNoWriteCyclesFlash.add(m_oLabelNoWriteCyclesFlash);
		oPanelNoWriteCyclesFlash.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelNoWriteCyclesFlash.add(m_oTextFieldNoWriteCyclesFlash);
		oPanelNoWriteCyclesFlash.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelNoWriteCyclesFlash);
		
		JPanel oPanelDateOfLastProgramming = new JPanel();
		oPanelDateOfLastProgramming.setLayout(new BoxLayout(oPanelDateOfLastProgramming, BoxLayout.X_AXIS));
		m_oLabelDateOfLastProgramming.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelDateOfLastProgramming.add(m_oLabelDateOfLastProgramming);
		oPanelDateOfLastProgramming.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelDateOfLastProgramming.add(m_oTextFieldDateOfLastProgramming);
		oPanelDateOfLastProgramming.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelDateOfLastProgramming);
		
		JPanel oPanelTimeOfLastProgramming = new JPanel();
		oPanelTimeOfLastProgramming.setLayout(new BoxLayout(oPanelTimeOfLastProgramming, BoxLayout.X_AXIS));
		m_oLabelTimeOfLastProgramming.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelTimeOfLastProgramming.add(m_oLabelTimeOfLastProgramming);
		oPanelTimeOfLastProgramming.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelTimeOfLastProgramming.add(m_oTextFieldTimeOfLastProgramming);
		oPanelTimeOfLastProgramming.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelTimeOfLastProgramming);

		JPanel oPanelSoftwareVersionFirmware = new JPanel();
		oPanelSoftwareVersionFirmware.setLayout(new BoxLayout(oPanelSoftwareVersionFirmware, BoxLayout.X_AXIS));
		m_oLabelSoftwareVersionFirmware.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelSoftwareVersionFirmware.add(m_oLabelSoftwareVersionFirmware);
		oPanelSoftwareVersionFirmware.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelSoftwareVersionFirmware.add(m_oTextFieldSoftwareVersionFirmware);
		oPanelSoftwareVersionFirmware.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelSoftwareVersionFirmware);
		
		JPanel oPanelNameOfOperatorLastProgramming = new JPanel();
		oPanelNameOfOperatorLastProgramming.setLayout(new BoxLayout(oPanelNameOfOperatorLastProgramming, BoxLayout.X_AXIS));
		m_oLabelNameOfOperatorLastProgramming.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelNameOfOperatorLastProgramming.add(m_oLabelNameOfOperatorLastProgramming);
		oPanelNameOfOperatorLastProgramming.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelNameOfOperatorLastProgramming.add(m_oTextFieldNameOfOperatorLastProgramming);
		oPanelNameOfOperatorLastProgramming.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelNameOfOperatorLastProgramming);
		
		JPanel oPanelPibCrc = new JPanel();
		oPanelPibCrc.setLayout(new BoxLayout(oPanelPibCrc, BoxLayout.X_AXIS));
		m_oLabelPibCrc.setPreferredSize(new java.awt.Dimension(180, 27));
		oPanelPibCrc.add(m_oLabelPibCrc);
		oPanelPibCrc.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelPibCrc.add(m_oTextFieldPibCrc);
		oPanelPibCrc.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelTextFields.add(oPanelPibCrc);
		
		m_oButtonClose = new JButton("Close");
		
		JPanel oPanelButtons = new JPanel();
		oPanelButtons.add(m_oButtonClose);
		
		m_oPanelMain.add(oPanelTextFields);
		m_oPanelMain.add(oPanelButtons);

		getContentPane().add(m_oPanelMain);
	}

	private void addActionListeners()
	{
		m_oButtonClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// dispose only releases the window; any request already sent can still reply and
				// update the fields.
				dispose();
			}
		});
	}
	
	private void addKeyListener()
	{
		// The final true binds the release of Escape rather than the press, and the binding maps
		// to the same dispose as the Close button.
		KeyStroke oKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		getRootPane().getInputMap().put(oKeyStroke, "CloseAction");
		
		AbstractAction oCloseAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		};

		getRootPane().getActionMap().put("CloseAction", oCloseAction);
	}
	
	/**
	 * Starts the sequence; the buffer and index are reset first so a repeated getInstance call
	 * does not append to the previous block.
	 */
	private void writeSignatureBoot()
	{
		m_oLogger.info("entering");
		m_abPIBRead = new byte[256];
		m_iPIBIndexRead = 0;
		writeSignature(12294 /*bootloader signature parameter number*/, 0x746f6f62, ID_WRITESIGNATUREBOOT);
	}

	/**
	 * Uses a one-shot Swing Timer, so the info signature is written 100 ms after the boot
	 * signature reply, on the Swing event thread rather than inside the reply callback.
	 */
	private void executeWaitBeforeWriteSignatureInfo(final int iId)
	{
		ActionListener oActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent oActionEvent)
			{
				executeWriteSignatureInfo(iId);
			}
		};

		Timer oTimer = new Timer(100, oActionListener);
		oTimer.setRepeats(false);
		oTimer.start();
	}
	
	private void executeWriteSignatureInfo(int iId)
	{
		m_oLogger.info("entering");
		writeSignature(12294 /*bootloader signature parameter number*/, 0x6f666e69, iId);
	}
	
	/**
	 * Asks for 64 bytes of parameter 0x3007 with the same arguments on every call; the reply comes
	 * back to onProxyReply with id ID_READPIB.
	 */
	private void executeReadPib(int iId)
	{
		m_oLogger.info("entering");
		int iDataBufferOffset = 0;
		int iLength = 64;
		int iParameterNumber = 0x3007;
		int iDataTypeSize = 4;
		int iNumberOfBytesReadSoFar = 64;
		//Read PIB data from T361 parameters
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(iDataBufferOffset, iLength, iParameterNumber, iDataTypeSize,
				iNumberOfBytesReadSoFar, this, iId);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);

	}
	
	private void writeSignatureExit(int iId)
	{
		m_oLogger.info("entering");
		writeSignature(12294 /*bootloader signature parameter number*/, 0x74697865, iId);
	}

	/**
	 * Appends the first 64 bytes of the reply at m_iPIBIndexRead; the caller only reads again
	 * while the index is at most 192, so the writes never pass index 255.
	 */
	private void copyProgramInformationBlockData(CDriverProxyRequest oDriverProxyRequest)
	{
		m_oLogger.info("entering");
		byte[] abDataBuffer = oDriverProxyRequest.getDataBuffer();
		
		for(int i=0; i<64; i++)
		{
			m_abPIBRead[m_iPIBIndexRead] = abDataBuffer[i];
			m_iPIBIndexRead++;
		}
	}
	
	/**
	 * Writes the low four bytes of iSignatureValue to a parameter, least significant byte first,
	 * and the reply comes back to onProxyReply with iId.
	 */
	private void writeSignature(int iParameterNumber, long iSignatureValue, int iId)
	{
		try
		{
			int iDataBufferOffset = 0;
			int iLength = 4;
			int iDataTypeSize = 4;
			int iNumberOfBytesWrittenSoFar = 1;
			CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
			oDriverProxyRequest.initialiseParameterWriteRequest(iDataBufferOffset, iLength, iParameterNumber, iDataTypeSize, iNumberOfBytesWrittenSoFar, this, iId);
			byte[] abDataBuffer = oDriverProxyRequest.getDataBuffer();
			ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
			// writeLong emits eight bytes with the most significant byte first; for 0x11223344
			// that is 00 00 00 00 11 22 33 44.
			oDataOutputStream.writeLong(iSignatureValue);
			byte[] abBuffer = oByteArrayOutputStream.toByteArray();
			
			// Taking bytes 7 down to 4 reverses the low word, so the example buffer becomes 44 33
			// 22 11.
			abDataBuffer[0] = abBuffer[7];
			abDataBuffer[1] = abBuffer[6];
			abDataBuffer[2] = abBuffer[5];
			abDataBuffer[3] = abBuffer[4];
			CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
		}
		catch (IOException oIOException)
		{
			m_oLogger.log(Level.SEVERE, "IOException.");
			JOptionPane.showMessageDialog(this, "IOException occurred generating or sending bootloader PIB command");
		}
	}
	
	/**
	 * Drives the read sequence one step per reply: each successful reply sends the next request,
	 * and ids outside the four constants are ignored.
	 */
	@Override
	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest)
	{
		m_oLogger.info("entering");
		
		int iId = oDriverProxyRequest.getRequestId();
		// On any error no further request is sent, so the chain ends and the fields keep their old
		// text.
		if (oDriverProxyRequest.didErrorOccur())
		{
			m_oLogger.info("error occurred");
			displayFailureNotice();
		}
		else
		{
			try
			{
				switch(iId)
				{
					case ID_WRITESIGNATUREBOOT:
						executeWaitBeforeWriteSignatureInfo(ID_WRITEINFO);
						break;
					case ID_WRITEINFO:
						executeReadPib(ID_READPIB);
						break;
					case ID_READPIB:
						copyProgramInformationBlockData(oDriverProxyRequest);
						// Index after each copy: 64, 128, 192 lead to another read; 256 ends
						// reading, so four replies fill the buffer.
						if (m_iPIBIndexRead <= 192)
						{
							executeReadPib(ID_READPIB);
						}
						else
						{
							// The flash write-cycle count is decoded here before the exit
							// signature; updateControls decodes it again with the other fields.
							extractNoWriteCyclesFlash();
							writeSignatureExit(ID_WRITESIGNATUREEXIT);
						}
						break;
					case ID_WRITESIGNATUREEXIT:
						// Fields are filled only after the exit signature is confirmed, so a
						// failed exit write leaves them empty even though the block was read.
						updateControls();
						break;
					default:
						break;
				}
			}
			catch(IOException oIOException)
			{
				m_oLogger.info("IOException occurred processing PIB reply");
				displayFailureNotice();
			}
		}
	
	}

	private void displayFailureNotice()
	{
		JOptionPane.showMessageDialog(this, "Error occurred trying to read PIB!");
	}

	/**
	 * Decodes every field from m_abPIBRead and then writes them to the text fields; it runs from
	 * onProxyReply, in the thread that delivers proxy replies.
	 */
	private void updateControls() throws IOException
	{
		extractVersionPib();
		extractProgramLength();
		extractProgramChecksum();
		extractNoWriteCyclesFlash();
		extractDateOfLastProgramming();
		extractTimeOfLastProgramming();
		extractSoftwareVersionFirmware();
		extractNameOfOperatorLastProgramming();
		extractPibCrc();
				
		String strVersionPib = Integer.toString(m_iVersionPib);
		String strProgramLength = Integer.toString(m_iProgramLength);
		String strNoWriteCyclesFlash = Integer.toString(m_iNoWriteCyclesFlash);
		
		m_oTextFieldVersionPib.setText(strVersionPib);
		m_oTextFieldProgramLength.setText(strProgramLength);
		m_oTextFieldProgramChecksum.setText(m_strProgramChecksum);
		m_oTextFieldNoWriteCyclesFlash.setText(strNoWriteCyclesFlash);
		m_oTextFieldDateOfLastProgramming.setText(m_strDateOfLastProgramming);
		m_oTextFieldTimeOfLastProgramming.setText(m_strTimeOfLastProgramming);
		m_oTextFieldSoftwareVersionFirmware.setText(m_strSoftwareVersionFirmware);
		m_oTextFieldNameOfOperatorLastProgramming.setText(m_strNameOfOperatorLastProgramming);
		m_oTextFieldPibCrc.setText(m_strPibCrc);
	}

	/**
	 * Reads bytes 0 and 1 as an unsigned big-endian 16-bit value, because the two leading zero
	 * bytes keep the int non-negative; bytes 0x01 0x02 give 258.
	 */
	private void extractVersionPib() throws IOException
	{
		byte[] abData = new byte[4];
		abData[0] = 0;
		abData[1] = 0;
		abData[2] = m_abPIBRead[0];
		abData[3] = m_abPIBRead[1];
		ByteArrayInputStream oArrayInputStream = new ByteArrayInputStream(abData);
		DataInputStream oDataInputStream = new DataInputStream(oArrayInputStream);
		m_iVersionPib = oDataInputStream.readInt();
	}
	
	/**
	 * Bytes 2 to 5 form a signed big-endian int, so a value with the top bit set is shown as
	 * negative.
	 */
	private void extractProgramLength() throws IOException
	{
		byte[] abData = new byte[4];
		abData[0] = m_abPIBRead[2];
		abData[1] = m_abPIBRead[3];
		abData[2] = m_abPIBRead[4];
		abData[3] = m_abPIBRead[5];
		ByteArrayInputStream oArrayInputStream = new ByteArrayInputStream(abData);
		DataInputStream oDataInputStream = new DataInputStream(oArrayInputStream);
		m_iProgramLength = oDataInputStream.readInt();
	}
	
	/**
	 * Bytes 6 to 9 are shown in hex without leading zeros or padding; for example 0x0000ABCD shows
	 * as "abcd".
	 */
	private void extractProgramChecksum() throws IOException
	{
		byte[] abData = new byte[4];
		abData[0] = m_abPIBRead[6];
		abData[1] = m_abPIBRead[7];
		abData[2] = m_abPIBRead[8];
		abData[3] = m_abPIBRead[9];
		ByteArrayInputStream oArrayInputStream = new ByteArrayInputStream(abData);
		DataInputStream oDataInputStream = new DataInputStream(oArrayInputStream);
		m_strProgramChecksum = Integer.toHexString(oDataInputStream.readInt());
	}
	
	private void extractNoWriteCyclesFlash() throws IOException
	{
		byte[] abData = new byte[4];
		abData[0] = m_abPIBRead[10];
		abData[1] = m_abPIBRead[11];
		abData[2] = m_abPIBRead[12];
		abData[3] = m_abPIBRead[13];
		ByteArrayInputStream oArrayInputStream = new ByteArrayInputStream(abData);
		DataInputStream oDataInputStream = new DataInputStream(oArrayInputStream);
		m_iNoWriteCyclesFlash = oDataInputStream.readInt();
	}
	
	private void extractDateOfLastProgramming() throws IOException
	{
		// Bytes 14 to 17 are appended as signed Java bytes, so any value of 128 or more is shown
		// as negative.
		m_strDateOfLastProgramming = "Century=" + m_abPIBRead[14] + " Year=" + m_abPIBRead[15] + " Month=" + m_abPIBRead[16] + " Day=" + m_abPIBRead[17];
	}

	private void extractTimeOfLastProgramming() throws IOException
	{
		// Bytes 18 to 20 are formatted the same way; byte 21 is not read.
		m_strTimeOfLastProgramming = "Hours=" + m_abPIBRead[18] + " Minutes=" + m_abPIBRead[19] + " Seconds=" + m_abPIBRead[20];
	}

	/**
	 * Takes bytes from offset 22 up to the first zero byte, at most 64 of them, so the field spans
	 * offsets 22 to 85.
	 */
	private void extractSoftwareVersionFirmware()
	{
		int iByteCount=0;
		while((iByteCount < 64) && ((int)m_abPIBRead[22+iByteCount] != 0))
			iByteCount++;
		// The bytes are decoded with the platform default charset.
		m_strSoftwareVersionFirmware = new String(m_abPIBRead, 22, iByteCount);
	}
	
	/**
	 * Same scan as the firmware version, starting at offset 86, so this field spans offsets 86 to
	 * 149.
	 */
	private void extractNameOfOperatorLastProgramming()
	{
		int iByteCount=0;
		while((iByteCount < 64) && ((int)m_abPIBRead[86+iByteCount] != 0))
			iByteCount++;
		m_strNameOfOperatorLastProgramming = new String(m_abPIBRead, 86, iByteCount);
	}
	
	/**
	 * Bytes 254 and 255 form an unsigned big-endian 16-bit value and are shown in hex; for example
	 * bytes 0x12 0x34 show as "1234".
	 */
	private void extractPibCrc() throws IOException
	{
		byte[] abData = new byte[4];
		abData[0] = 0;
		abData[1] = 0;
		abData[2] = m_abPIBRead[254];
		abData[3] = m_abPIBRead[255];
		ByteArrayInputStream oArrayInputStream = new ByteArrayInputStream(abData);
		DataInputStream oDataInputStream = new DataInputStream(oArrayInputStream);
		m_strPibCrc = Integer.toHexString(oDataInputStream.readInt());
	}
	
}
