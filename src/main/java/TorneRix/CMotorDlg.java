/*
 * Shows one motor's parameters in an editable dialog and sends them either to a motor database or
 * to a controller. Text fields are built from a dialog template and filled from the motor object.
 * Save writes them back into that motor in its database, and Save As writes them into a copy in a
 * database file the user picks. Download walks a download template and turns each line into a
 * controller write request; a single-bit line becomes a read whose reply queues a modified
 * write-back, and an end marker request closes the download. Replies arrive through
 * onControllerReply, which matches them by request id, reports errors using labels from a labels
 * file, and announces completion when the marker is answered.
 */
package TorneRix;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;

import GarneRel.CGarneRelManager;
import GarneRel.IMotor;
import GarneRel.IGarneRel;

import RenreLix.NonStdRenreLixDlg;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Implements IControllerReplyListener so that each request it queues can name this dialog as the
 * listener for its reply. The fields at the bottom hold the state shared between the button
 * handlers and those replies.
 */
public class CMotorDlg extends JDialog implements IControllerReplyListener
{
	/** Constructor.
	* @param oOwnerFrame parent of dialog
	* @param strMotorName name of motor
	* @param oController controller object used for executing requests
	*/
	public CMotorDlg(	Frame oOwnerFrame,
						String strMotorName,
						IGarneRel oGarneRel,
						IController oController,
						String strPathPrefix		)
	{
		// Non-modal dialog owned by the frame, so setVisible below returns and the constructor
		// finishes while the dialog stays open.
		super(oOwnerFrame,"Motor");

		m_oOwnerFrame = oOwnerFrame;

		// Both maps are filled before any reply can arrive, since onControllerReply and every save
		// and download path read them.
		m_oHashtableTextFields = new Hashtable<String,JTextField>();
		m_oHashtableNameLabel = new Hashtable<Integer,String>();

		m_oGarneRel = oGarneRel;
		// Looked up once by name. Every value shown in a new text field, and every fallback value
		// in a download, comes from this motor object.
		m_oMotor = getMotor(strMotorName,oGarneRel);
		m_oController = oController;

		// A placeholder only: each bit line of a download replaces it, and each read reply reloads
		// it from m_oHashtableBitData.
		m_oParameterBitData = new CParameterBitData();

		m_strPathPrefix = strPathPrefix;

		// The labels are used only when an error reply names a parameter. Both loaders need
		// m_strPathPrefix, which is set just above.
		loadNameLabelHashtable();

		// createControls creates the buttons, so addActionListeners must come after it.
		createControls();

		addActionListeners();

		// pack sizes the dialog to its content. The width then gets 30 extra pixels and the height
		// is fixed at 400, leaving the scroll pane to show the rows that do not fit.
		pack();

		Dimension oDimension = getSize();
		oDimension.width += 30;
oDimension.height = 400;
		setSize(oDimension);

		setLocationRelativeTo(oOwnerFrame);

		setVisible(true);

		setResizable(false);
	}

	/**
	 * Description - used by the Controller to notify this object when a Request in its queue has been serviced.
	 * @param oControllerRequest the request that has just been completed
	 */
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		// Request ids used by this class: 1 for plain parameter writes, 2 for the read before a
		// bit write, 3 for the bit write-back and 4 for the end-of-download null request.
		int iRequestID = oControllerRequest.getRequestId();
		boolean bError = oControllerRequest.getErrorFlag();

		System.out.println("CMotorDlg.onControllerReply - bError = " + bError);

		// Any failed request, whatever its id, is reported and remembered in m_bErrorOccured so
		// the completion message can mention it.
		if (bError)
		{
			m_bErrorOccured = true;

			int iParameterNumber = oControllerRequest.getParameterNumber();
			Integer oParameterNumber = new Integer(iParameterNumber);
			// The label comes from the labels file. A parameter with no line there gives null,
			// which appears as "null" in the message.
			String strDisplayLabel = m_oHashtableNameLabel.get(oParameterNumber);
			String strStatusString = oControllerRequest.getStatusString();

			JOptionPane.showMessageDialog(null,"Error: " + strDisplayLabel + ", " + strStatusString);

			// Yes empties the controller queue, so the queued end marker never replies and no
			// completion message appears; the cursor is restored here instead. No, or closing this
			// box, which returns neither option, leaves the remaining requests queued and the
			// download carries on.
			int iReturnValue = JOptionPane.showConfirmDialog(null,"Error occured. Do you want to abort download?","Error",JOptionPane.YES_NO_OPTION);
			switch (iReturnValue)
			{
				case JOptionPane.YES_OPTION :
					setDefaultCursor();
					m_oController.emptyRequestQueue();
					break;
				case JOptionPane.NO_OPTION :
					break;
			}
		}
		else
		{
			String strValueString;
			// Successful replies with ids 1 and 3 match no case and need no further action.
			switch (iRequestID)
			{
				// null request queued after the last parameter: download finished
				case 4 :
					// Bit write-backs are queued when their reads are answered, behind this
					// marker, so the marker is queued once more to come after them.
					if (m_bBitWritesQueued)
					{
						// Example: bit lines for parameters 7 and 9 queue read A, read B and
						// marker M. Replies to A and B queue write-backs W7 and W9 behind M. When
						// M is answered the flag is set, so M is queued again behind W7 and W9,
						// and its second reply, with the flag now clear, ends the download.
						m_bBitWritesQueued = false;
						executeNullRequest();
						break;
					}
					// Reached when the marker is answered with no write-back queued since it was
					// last sent, which ends the download and restores the wait cursor set by
					// processMotorParameterDownloadTemplate.
					setDefaultCursor();
					if (!m_bErrorOccured)
					{
						JOptionPane.showMessageDialog(null,"Parameter Download Complete!");
					}
					else
					{
						m_bErrorOccured = false;
						JOptionPane.showMessageDialog(null,"Parameter Download complete. Some errors occured!");
					}
					break;
				// read part of a bit write: now write back the modified value
				case 2 :
					strValueString = oControllerRequest.getValueString();
					// Each read request is the key for its own line's bit data, so a reply picks
					// up the right bit even though m_oParameterBitData has since been overwritten
					// by later lines. Removing the entry stops the map from keeping answered
					// requests.
					m_oParameterBitData = m_oHashtableBitData.remove(oControllerRequest);
					int iParameterNumber = oControllerRequest.getParameterNumber();
					// All reads are queued before any write-back, so an earlier bit line of the
					// same parameter gives the value its write-back will leave.
					if (m_oHashtableBitValues.containsKey(iParameterNumber))
						strValueString = m_oHashtableBitValues.get(iParameterNumber);
					// If the value does not parse as an int, the bits stay as they were: all clear
					// for this fresh object, apart from the requested bit applied next.
					m_oParameterBitData.updateBitsArrayFromValueString(strValueString);
					writeModifiedBits(iParameterNumber);
					break;
			}
		}
	}

	/**
	 * Fills m_oHashtableNameLabel from the labels file, one line per parameter: a number, then a
	 * label word or quoted string, e.g. 12 "Max current" maps 12 to Max current. A line whose
	 * second token is a number or is missing leaves sval null and is skipped; a blank line gives
	 * parameter 0 with a null label and is skipped too. A missing or unreadable file only shows a
	 * message, leaving the map empty or partial.
	 */
	private void loadNameLabelHashtable()
	{
		try
		{
			CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
			String strFilename = oApplicationOptionsRegistry.getPathForFile(	oApplicationOptionsRegistry.getConfigurationPath(),
																				m_strPathPrefix + oApplicationOptionsRegistry.getMotorParameterLabelsTemplate());

			FileReader oFileReader = new FileReader(strFilename);
			BufferedReader oBufferedReader = new BufferedReader(oFileReader);
			String strLine = oBufferedReader.readLine();

			while (strLine != null)
			{
				StringReader oStringReader = new StringReader(strLine);
				StreamTokenizer oStreamTokenizer = new StreamTokenizer(oStringReader);
				// Quoted labels may contain spaces, while a bare word ends at whitespace or
				// punctuation.
				oStreamTokenizer.quoteChar('\"');
				oStreamTokenizer.nextToken();
				int iParameterNumber = (int)oStreamTokenizer.nval;
System.out.println("CMotorDlg.loadNameLabelHashtable - iParameterNumber = " + iParameterNumber);
				oStreamTokenizer.nextToken();
				String strDisplayLabel = oStreamTokenizer.sval;
System.out.println("CMotorDlg.loadNameLabelHashtable - strDisplayLabel = " + strDisplayLabel);

				Integer oParameterNumber = new Integer(iParameterNumber);
				if (strDisplayLabel != null)
					m_oHashtableNameLabel.put(oParameterNumber,strDisplayLabel);

				strLine = oBufferedReader.readLine();
			}
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			System.out.println("FileNotFoundException in CMotorDlg::createControls");
			JOptionPane.showMessageDialog(null,"FileNotFoundException in CMotorDlg::createControls");
		}
		catch (IOException oIOException)
		{
			System.out.println("IOException in CMotorDlg::createControls");
			JOptionPane.showMessageDialog(null,"IOException in CMotorDlg::createControls");
		}
	}

	/**
	 * Builds the two-column grid of label and text-field rows from the dialog template, then the
	 * button panel below it. Each template line gives a motor field name and a display label; e.g.
	 * Imax "Peak current" makes a row labelled Peak current holding the motor's Imax value. Lines
	 * whose first token is not a word or quoted string are skipped. If the template cannot be
	 * read, a message is shown and the dialog holds only the rows read so far plus the buttons.
	 */
	private void createControls()
	{
		// Zero rows lets GridLayout add as many rows as the two columns need.
		GridLayout oGridLayout = new GridLayout(0,2); // rows, columns
		oGridLayout.setHgap(5);
		oGridLayout.setVgap(3);

		m_oPanelMain = new JPanel(oGridLayout);
		EmptyBorder oEmptyBorder = new EmptyBorder(5,5,5,4);
		m_oPanelMain.setBorder(oEmptyBorder);

		try
		{
			CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
			String strFilename = oApplicationOptionsRegistry.getPathForFile(	oApplicationOptionsRegistry.getConfigurationPath(),
																				m_strPathPrefix + oApplicationOptionsRegistry.getMotorParameterDialogTemplate());

System.out.println("CMotorDlg::createControls - template = " + strFilename);

			FileReader oFileReader = new FileReader(strFilename);
			BufferedReader oBufferedReader = new BufferedReader(oFileReader);
			String strLine = oBufferedReader.readLine();

			while (strLine != null)
			{
				StringReader oStringReader = new StringReader(strLine);
				StreamTokenizer oStreamTokenizer = new StreamTokenizer(oStringReader);
				oStreamTokenizer.quoteChar('\"');
				oStreamTokenizer.nextToken();
				String strName = oStreamTokenizer.sval;
				if (strName == null)
				{
					strLine = oBufferedReader.readLine();
					continue;
				}
				oStreamTokenizer.nextToken();
				String strLabel = oStreamTokenizer.sval;

				JLabel oLabel = new JLabel(strLabel);

				// Field names unknown to getValueStringFromMotor start as "0.0".
				String strValue = getValueStringFromMotor(strName);
				JTextField oTextField = new JTextField(strValue);

				m_oPanelMain.add(oLabel);
				m_oPanelMain.add(oTextField);

				// Keyed by the template name, which is what download FIELD lines and
				// updateMotorFromDialog look up. A repeated name adds a second row, but only the
				// later text field stays in the map.
				m_oHashtableTextFields.put(strName,oTextField);

				// The adapter gets this row's index and later divides it by the final
				// m_iTextFieldCount, which is complete once this loop ends, before the dialog is
				// shown.
				oTextField.addFocusListener(new CTextFieldFocusAdapter(m_iTextFieldCount));

				m_iTextFieldCount++;

				strLine = oBufferedReader.readLine();
			}
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			System.out.println("FileNotFoundException in CMotorDlg::createControls ");
			System.out.println("m_strPathPrefix" + m_strPathPrefix);
			JOptionPane.showMessageDialog(null,"FileNotFoundException in CMotorDlg::createControls ");
		}
		catch (IOException oIOException)
		{
			System.out.println("IOException in CMotorDlg::createControls");
			JOptionPane.showMessageDialog(null,"IOException in CMotorDlg::createControls");
		}

		m_oButtonSave = new JButton("Save Parameters...");
			m_oButtonSaveAs = new JButton("Save Parameters As...");
		m_oButtonDownloadMotor = new JButton("Download Parameters To Controller...");
		m_oButtonClose = new JButton("Close");
		m_oButtonRenreLix = new JButton("PI Calculator...");

		GridLayout oGridLayout1 = new GridLayout(0,2);
		oGridLayout1.setHgap(5);
		oGridLayout1.setVgap(3);

		JPanel oPanelButtons = new JPanel(oGridLayout1);
		oPanelButtons.setBorder(new EmptyBorder(5,5,5,4));
		oPanelButtons.add(m_oButtonSave);
		oPanelButtons.add(m_oButtonSaveAs);
		oPanelButtons.add(m_oButtonDownloadMotor);
		oPanelButtons.add(m_oButtonClose);
		oPanelButtons.add(m_oButtonRenreLix);

		Container oContainer = getContentPane();
		// Stacks the scrolling field grid above the button panel.
		oContainer.setLayout(new BoxLayout(oContainer,BoxLayout.Y_AXIS));
		m_oScrollPane = new JScrollPane(m_oPanelMain);
		// Scrolls by 10 pixels per unit step of the arrows or wheel.
		m_oScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		oContainer.add(m_oScrollPane);
		oContainer.add(oPanelButtons);

		// Write access of the database passed in decides whether Save and the PI calculator can be
		// used; Save As checks the access of the file it picks instead.
		boolean bWriteAccess = m_oGarneRel.getWriteAccess();
		if (!bWriteAccess)
			m_oButtonSave.setEnabled(false);

		CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
		oApplicationOptionsRegistry.getControllerName();

		// ------- PI calculator only available if enabled in options file
		String strEnableRenreLix = oApplicationOptionsRegistry.getEnableRenreLix();
		// Compared exactly, so only the lowercase string "false" disables the button; the
		// read-only check below can disable it as well.
		if (strEnableRenreLix.equals("false"))
			m_oButtonRenreLix.setEnabled(false);

		// ------- PI calculator not available in read only mode
		if (!bWriteAccess)
			m_oButtonRenreLix.setEnabled(false);
	}

	/**
	 * Keeps the focused text field in view by moving the scrollbar toward the field's share of the
	 * whole panel. Example with 40 fields and a maximum of 1000: field 20 gives a fraction of 0.5,
	 * a high target of 500 and a low target of 250. A current value of 100 moves to 250, 600 moves
	 * to 500, and anything from 250 to 500 is left alone. Field 0 has targets -250 and 0, so it
	 * scrolls to the top.
	 */
	private class CTextFieldFocusAdapter extends FocusAdapter
	{
		private int m_iIndex = 0;

		public CTextFieldFocusAdapter(int iIndex)
		{
			m_iIndex = iIndex;
		}

		public void focusGained(FocusEvent oFocusEvent)
		{
			if (oFocusEvent.getID() == FocusEvent.FOCUS_GAINED)
			{
				JScrollBar oVerticalScrollBar = m_oScrollPane.getVerticalScrollBar();
				int iMaximum = oVerticalScrollBar.getMaximum();
				float fFraction = (float)m_iIndex / (float)m_iTextFieldCount;
				int iCurrentValue = oVerticalScrollBar.getValue();
				int iTargetLowValue = (int)(fFraction * iMaximum) - 250;
				int iTargetHighValue = (int)(fFraction * iMaximum);

				if (iCurrentValue < iTargetLowValue)
					oVerticalScrollBar.setValue(iTargetLowValue);
				else if (iCurrentValue > iTargetHighValue)
				{
					oVerticalScrollBar.setValue(iTargetHighValue);
				}
			}
		}
	}

	/**
	 * Wires each button to its action. Close only disposes the dialog and does not remove requests
	 * already queued to the controller.
	 */
	private void addActionListeners()
	{
		m_oButtonSave.addActionListener	(new ActionListener()
										{
											public void actionPerformed(ActionEvent oActionEvent)
											{
												save();
											}
										}
										);

		m_oButtonSaveAs.addActionListener	(new ActionListener()
										{
											public void actionPerformed(ActionEvent oActionEvent)
											{
												saveAs();
											}
										}
										);

		m_oButtonDownloadMotor.addActionListener	(new ActionListener()
													{
														public void actionPerformed(ActionEvent oActionEvent)
														{
															downloadMotor();
														}
													}
													);

		m_oButtonClose.addActionListener	(new ActionListener()
											{
												public void actionPerformed(ActionEvent oActionEvent)
												{
													dispose();
												}
											}
											);

		m_oButtonRenreLix.addActionListener	(new ActionListener()
													{
													public void actionPerformed(ActionEvent oActionEvent)
													{
														openRenreLix();
													}
													}
													);
	}

	private IMotor getMotor(String strMotorName, IGarneRel oGarneRel)
	{
		IMotor oMotor = oGarneRel.getMotor(strMotorName);
		return oMotor;
	}

	/**
	 * Saves the dialog's edits into m_oMotor in the database the dialog was opened with. Only Yes
	 * proceeds; No, Cancel and closing the confirm box do nothing.
	 */
	private void save()
	{
		int iReturnValue = JOptionPane.showConfirmDialog(this,"Are you sure you want to save the parameters to the motor database?");
		switch (iReturnValue)
		{
			case JOptionPane.YES_OPTION :

				// Refuses a rename onto a name another motor already uses. Keeping the current
				// name is allowed and overwrites this motor's entry.
				if (doesMotorExist())
				{
					JOptionPane.showMessageDialog(null,"Motor name already exists. Please choose a different name");
					return;
				}

				try
				{
					// The old name must be read before updateMotorFromDialog, which may rename the
					// motor, so that the old entry is the one deleted. Example: renaming M1 to M2
					// deletes M1, edits the object to M2, adds it and saves.
					String strMotorName = m_oMotor.getMotorName();

					m_oGarneRel.deleteMotor(strMotorName);
					updateMotorFromDialog(m_oMotor);
					// add the edited motor
					m_oGarneRel.addMotor(m_oMotor);
					m_oGarneRel.save();
				}
				catch (FileNotFoundException oFileNotFoundException)
				{
					JOptionPane.showMessageDialog(null,"File not found exception occured when trying to save to motor database");
				}
				catch (IOException oIOException)
				{
					JOptionPane.showMessageDialog(null,"IO exception occured when trying to save to motor database");
				}
				break;
			case JOptionPane.NO_OPTION :
				break;
		}
	}

	/**
	 * True only when the MotorName text field holds a name different from the motor's current one
	 * and the database already has a motor under it. Requires the dialog template to define a
	 * MotorName field, since the lookup result is used directly.
	 */
	private boolean doesMotorExist()
	{
		boolean bResult = false;

		JTextField oJTextField = m_oHashtableTextFields.get("MotorName");
		String strMotorName = oJTextField.getText();

		if (!strMotorName.equals(m_oMotor.getMotorName()))
		{
			if (m_oGarneRel.getMotor(strMotorName) == null)
				bResult = false;
			else
				bResult = true;
		}

		return bResult;
	}

	/**
	 * Saves the edited values, as a copy made by m_oMotor.copy(), into a motor database file
	 * chosen by the user. The chooser starts at ../data/motors, resolved against the working
	 * directory, with the motor database filter selected. An existing motor of the same name in
	 * the target file is replaced, and a read-only file is refused with a message.
	 */
	private void saveAs()
	{
		JFileChooser oJFileChooser = new JFileChooser("../data/motors");

		oJFileChooser.setMultiSelectionEnabled(false);

		CGarneRelFileFilter oGarneRelFileFilter = new CGarneRelFileFilter();
		// add an instance of the motor database file filter
		oJFileChooser.addChoosableFileFilter(oGarneRelFileFilter);
		// make this the default file filter
		oJFileChooser.setFileFilter(oGarneRelFileFilter);

		// show the file browse dialog
		int iReturnValue = oJFileChooser.showDialog(this,"Select Motor Database File");

		if (iReturnValue == JFileChooser.APPROVE_OPTION)
		{
			File oFile = oJFileChooser.getSelectedFile();
			String strFullPathAndFilename = oFile.getPath();
			// if read write access to the selected motor database file then save to the file
			IGarneRel oGarneRel = CGarneRelManager.getInstance().getGarneRel(strFullPathAndFilename);
			boolean bWriteAccess = oGarneRel.getWriteAccess();
			if (bWriteAccess)
			{
				IMotor oMotor = m_oMotor.copy();
				updateMotorFromDialog(oMotor);
				// The copy gets the motor ID "65535". This runs after updateMotorFromDialog, so it
				// also overrides any MotorID field in the dialog.
				oMotor.setMotorID("65535");
				String strMotorName = oMotor.getMotorName();
				// Deleting first removes any existing entry of the same name before the copy is
				// added.
				oGarneRel.deleteMotor(strMotorName);
				oGarneRel.addMotor(oMotor);
				try
				{
					oGarneRel.save();
				}
				catch (IOException oIOException)
				{
					System.out.println("IOException in CMotorDlg::saveAs()");
					JOptionPane.showMessageDialog(this,"IO exception occured when trying to save to motor database");
				}
			}
			else
				JOptionPane.showMessageDialog(	this,
												"This motor database is read only!");
		}
	}

	/**
	 * Accepts folders, so the user can navigate into them, and files whose name ends with "mot" in
	 * any letter case, e.g. MOTORS.MOT.
	 */
	private class CGarneRelFileFilter extends FileFilter
	{
		private String[] m_aExtensions = { "mot" };
		private String m_strDescription = "Motor Database Files (*.mot)";

		public CGarneRelFileFilter() {}

		public boolean accept(File oFile)
		{
			if (oFile.isDirectory())
				return true;

			String strFilename = oFile.getName();
			boolean bAccept = strFilename.toLowerCase().endsWith(m_aExtensions[0]);

			if (bAccept)
				return true;

			return false;
		}

		public String getDescription()
		{
			return m_strDescription;
		}
	}

	/**
	 * Asks for confirmation, locates the download template under the configuration path with
	 * m_strPathPrefix in front of its name, and processes it; only Yes continues. The catch covers
	 * a FileNotFoundException raised while the path is built.
	 */
	private void downloadMotor()
	{
		int iReturnValue = JOptionPane.showConfirmDialog(this,"Are you sure you want to download these motor parameters to the controller?");

		switch (iReturnValue)
		{
			case JOptionPane.YES_OPTION :
				break;
			default :
				return;
		}

		CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
		oApplicationOptionsRegistry.getControllerName();

		try
		{
			String strFilename = oApplicationOptionsRegistry.getPathForFile(	oApplicationOptionsRegistry.getConfigurationPath(),
																				m_strPathPrefix + oApplicationOptionsRegistry.getMotorParameterDownloadTemplate());

			processMotorParameterDownloadTemplate(strFilename);
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			JOptionPane.showMessageDialog(this,"Error: could not find motor parameter download template");
		}
	}

	/**
	 * Reads the download template line by line, queues one controller request per usable line,
	 * then queues the end marker. Lines whose command is neither FIELD nor CONST leave the bit
	 * unset and are skipped. A FIELD value comes from the dialog's text field when one exists, so
	 * unsaved edits are downloaded, and otherwise from the motor object; a CONST value comes from
	 * the line itself. A bit of "-" means a whole-parameter write with optional scaling, while a
	 * bit number means a read-modify-write of that one bit.
	 */
	private void processMotorParameterDownloadTemplate(String strTemplateFileName)
	{
		try
		{
			// Both the dialog and its owner show the wait cursor until the end marker's reply, or
			// an abort, restores it.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			m_oOwnerFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Write-back values are kept for one download only, so a later download starts from
			// values read from the controller.
			m_oHashtableBitValues.clear();

			FileReader oFileReader = new FileReader(strTemplateFileName);
			BufferedReader oBufferedReader = new BufferedReader(oFileReader);

			String strLine = oBufferedReader.readLine();

			while (strLine != null)
			{
				CTemplateLineInfo oTemplateLineInfo = new CTemplateLineInfo();
				parseTemplateFileLine(strLine,oTemplateLineInfo);
				if (oTemplateLineInfo.m_strDestinationBit == null)
				{
					strLine = oBufferedReader.readLine();
					continue;
				}

				String strValueString = "0.0";

				String strCommandType = oTemplateLineInfo.m_strCommandType;

				// Any command other than FIELD is treated as CONST here.
				if (strCommandType.equals("FIELD"))
				{
					String strFieldName = oTemplateLineInfo.m_strDatabaseField;
					if (isFieldInHashtable(strFieldName))
					{
						strValueString = getValueStringFromDialog(strFieldName);
					}
					else
					{
						// Covers fields of the motor that the dialog template leaves out; unknown
						// names give "0.0".
						strValueString = getValueStringFromMotor(strFieldName);
					}
				}
				else //strCommandType.equals("CONST")
				{
					strValueString = oTemplateLineInfo.m_strDestinationValue;
				}

				String strDestinationParameter = oTemplateLineInfo.m_strDestinationParameter;
				String strDestinationBit = oTemplateLineInfo.m_strDestinationBit;
				String strScaling = oTemplateLineInfo.m_strScaling;

				if (strDestinationBit.equals("-"))
				{
					executeWriteRequest(strValueString,strDestinationParameter,strScaling);
				}
				else
				{
					executeBitWriteRequest(strValueString,strDestinationParameter,strDestinationBit);
System.out.println("CMotorDlg::processMotorParameterDownloadTemplate - strValueString = " + strValueString);
System.out.println("CMotorDlg::processMotorParameterDownloadTemplate - strDestinationParameter = " + strDestinationParameter);
System.out.println("CMotorDlg::processMotorParameterDownloadTemplate - strDestinationBit = " + strDestinationBit);
				}

				strLine = oBufferedReader.readLine();
			}

			// Queued after every line's request, so its reply comes after all of theirs;
			// onControllerReply re-queues it once bit write-backs have been added behind it.
			executeNullRequest();
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			JOptionPane.showMessageDialog(null,"Error: Motor Parameter Template not found!");
		}
		catch (IOException oIOException)
		{
			JOptionPane.showMessageDialog(null,"Error: Motor Parameter Template IOException!");
		}
	}

	/**
	 * Splits one template line into a CTemplateLineInfo. The layout is command, then field name or
	 * constant value, then parameter number, then a bit number or non-number, then a scaling or
	 * non-number. For example, FIELD Imax 12 - 10 gives field Imax, parameter "12", bit "-" and
	 * scaling "10.0". A missing or non-numeric bit or scaling token, including the end of the
	 * line, becomes "-". Returning early for any other command leaves m_strDestinationBit null,
	 * which the caller treats as a line to skip.
	 */
	private void parseTemplateFileLine(String strLine, CTemplateLineInfo oTemplateLineInfo) throws IOException
	{
		StringReader oStringReader = new StringReader(strLine);
		StreamTokenizer oStreamTokenizer = new StreamTokenizer(oStringReader);
		oStreamTokenizer.quoteChar('\"');
		oStreamTokenizer.nextToken();
		oTemplateLineInfo.m_strCommandType = oStreamTokenizer.sval;
		// token is a database field that may include spaces
		oStreamTokenizer.nextToken();
		if ("FIELD".equals(oTemplateLineInfo.m_strCommandType))
		{
			oTemplateLineInfo.m_strDatabaseField = oStreamTokenizer.sval;
		}
		else if ("CONST".equals(oTemplateLineInfo.m_strCommandType))
		{
			oTemplateLineInfo.m_strDestinationValue = oStreamTokenizer.sval;
		}
		else
		{
			return;
		}
		// the rest of the line contains parameter number, bit number and scaling
		oStreamTokenizer.nextToken();
		// The numeric token is truncated to an int, so 12.7 gives "12".
		oTemplateLineInfo.m_strDestinationParameter = Integer.toString((int)oStreamTokenizer.nval);
		oStreamTokenizer.nextToken();
		// Bit numbers are truncated to ints as well; executeBitWriteRequest uses them as an index
		// into 32 bits.
		if (oStreamTokenizer.ttype == StreamTokenizer.TT_NUMBER)
			oTemplateLineInfo.m_strDestinationBit = Integer.toString((int)oStreamTokenizer.nval);
		else
			oTemplateLineInfo.m_strDestinationBit = "-";

		oStreamTokenizer.nextToken();
		// Scaling keeps its fractional part, written by Double.toString: 0.5 becomes "0.5" and 10
		// becomes "10.0".
		if (oStreamTokenizer.ttype == StreamTokenizer.TT_NUMBER)
			oTemplateLineInfo.m_strScaling = Double.toString(oStreamTokenizer.nval);
		else
			oTemplateLineInfo.m_strScaling = "-";
	}

	/**
	 * Holder for one parsed template line; fields a line does not set stay null.
	 */
	private class CTemplateLineInfo
	{
		public String m_strCommandType;
		public String m_strDatabaseField;
		public String m_strDestinationValue;
		public String m_strDestinationParameter;
		public String m_strDestinationBit;
		public String m_strScaling;
	}

	/**
	 * Queues a request with id 4 and no parameter, used only as a marker whose reply
	 * onControllerReply treats as the end of the download.
	 */
	private void executeNullRequest()
	{
		CControllerRequest oControllerRequest = new CControllerRequest();

		// request id 4 marks the end of the download
		oControllerRequest.initialiseNullRequest(	this,
													4);

		m_oController.request(oControllerRequest);
	}

	/**
	 * Queues a write (id 1) of one whole parameter. A value of "-" skips the line, a scaling other
	 * than "-" multiplies the value first, and parameters unknown to CDravaVik are skipped without
	 * a message.
	 */
	private void executeWriteRequest(String strValueString, String strParameterNumber, String strScaling)
	{
		if (strValueString.equals("-"))
			return;

		// For example, a value of "2.5" with a scaling of "10.0" is sent as "25.0". A value that
		// is not numeric is reported and the parameter is skipped.
		if (!strScaling.equals("-"))
		{
			try
			{
				strValueString = scaleValueString(strValueString,strScaling);
			}
			catch (NumberFormatException oNumberFormatException)
			{
				m_bErrorOccured = true;
				JOptionPane.showMessageDialog(null,"Error: invalid value \"" + strValueString + "\" for parameter " + strParameterNumber);
				return;
			}
		}

		// The number was produced by Integer.toString in parseTemplateFileLine, so this parse
		// always succeeds for template lines.
		int iParameterNumber = Integer.parseInt(strParameterNumber);
		Integer oParameterNumber = new Integer(iParameterNumber);

		if (!doesParameterExist(oParameterNumber))
		{
			return;
		}

		CControllerRequest oControllerRequest = new CControllerRequest();

		oControllerRequest.initialiseParameterWriteRequest(	this,
															1,
															iParameterNumber,
															strValueString,
															true);

		// The plain value string stays on the request. The vector of element strings is added only
		// for multi-element parameters, e.g. "1, 2, 3" for a three-element parameter.
		if (getNoOfParameterElements(iParameterNumber) > 1)
		{
			Vector oValueStrings = getValueStringVectorFromString(strValueString,iParameterNumber);
			oControllerRequest.setValueStrings(oValueStrings);
		}

		m_oController.request(oControllerRequest);
	}

	/**
	 * Starts a single-bit change. Only a value of exactly "1" sets the bit; any other value, such
	 * as "0" or "1.0", clears it. The bit number must be 0 to 31, the size of the bits array, or
	 * the later update throws. Nothing is written here: the read queued below fetches the current
	 * value, and its reply writes the change.
	 */
	private void executeBitWriteRequest(String strValueString, String strParameterNumber, String strBitNumber)
	{
		if (strValueString.equals("-"))
			return;

		int iParameterNumber = Integer.parseInt(strParameterNumber);
		Integer oParameterNumber = new Integer(iParameterNumber);

		if (!doesParameterExist(oParameterNumber))
		{
			return;
		}

		int iRequestedBit = Integer.parseInt(strBitNumber);
		// A fresh object per line, so pending reads from earlier lines keep their own bit data in
		// m_oHashtableBitData.
		m_oParameterBitData = new CParameterBitData();
		m_oParameterBitData.setRequestedBit(iRequestedBit);
		boolean bRequestedBitValue = (strValueString.equals("1"));
		m_oParameterBitData.setRequestedBitValue(bRequestedBitValue);

		readValueBeforeBitWrite(iParameterNumber);
	}

	/**
	 * Queues a read (id 2) of the parameter and records which bit change it carries, keyed by the
	 * request object itself.
	 */
	private void readValueBeforeBitWrite(int iParameterNumber)
	{
		CControllerRequest oControllerRequest = new CControllerRequest();

		// read the current value first; the reply (id 2) triggers writeModifiedBits
		oControllerRequest.initialiseParameterReadRequest(	this,
															2,
															iParameterNumber);
		// Stored before the request reaches the controller, so the entry exists however soon the
		// reply comes back.
		m_oHashtableBitData.put(oControllerRequest, m_oParameterBitData);

		m_oController.request(oControllerRequest);
	}

	/**
	 * Applies the pending bit to the value loaded into m_oParameterBitData, queues the write-back
	 * (id 3) and records the result per parameter. Example: a read value of "5" with bit 1 set to
	 * 1 gives "7". A later bit line for the same parameter then starts from "7" instead of its own
	 * read reply.
	 */
	private void writeModifiedBits(int iParameterNumber)
	{
		m_oParameterBitData.updateBitsArrayFromRequestedBit();
		String strValueString = m_oParameterBitData.getValueStringFromBitsArray();
		m_oHashtableBitValues.put(iParameterNumber, strValueString);

		CControllerRequest oControllerRequest = new CControllerRequest();

		oControllerRequest.initialiseParameterWriteRequest(	this,
															3,
															iParameterNumber,
															strValueString);
		// Tells the end-marker reply that write-backs now sit behind it in the queue.
		m_bBitWritesQueued = true;

		m_oController.request(oControllerRequest);
	}

	/**
	 * Holds a 32-bit value as an array of bits, with index 0 the least significant, plus one
	 * requested bit change. A value string is loaded into the array, the requested bit is applied,
	 * and the array is turned back into a decimal string.
	 */
	private class CParameterBitData
	{
		private boolean[] m_abBits = new boolean[32];
		private int m_iRequestedBit = 0;
		private boolean m_bRequestedBitValue = false;

		public CParameterBitData() {}

		public void setRequestedBit(int iRequestedBit)
		{
			m_iRequestedBit = iRequestedBit;
		}

		public void setRequestedBitValue(boolean bRequestedBitValue)
		{
			m_bRequestedBitValue = bRequestedBitValue;
		}

		public void updateBitsArrayFromRequestedBit()
		{
			m_abBits[m_iRequestedBit] = m_bRequestedBitValue;
		}

		/**
		 * Parses a decimal int and spreads its binary digits over the array. Example: "5" gives
		 * "101"; walking from the last character, position 2 sets bit 0, position 1 clears bit 1
		 * and position 0 sets bit 2. A negative value gives 32 binary digits, its two's
		 * complement, so bit 31 is set. A value that is not an int, such as "5.0", is only logged
		 * and leaves the array unchanged.
		 */
		public void updateBitsArrayFromValueString(String strValueString)
		{
			int iValueInt = 0;

			try
			{
				iValueInt = Integer.parseInt(strValueString);
			}
			catch (NumberFormatException oNumberFormatException)
			{
				System.out.println("CParameterBitData : NumberFormatException occured trying to parse strValueString");
				return;
			}

			String strBits = Integer.toBinaryString(iValueInt);

			// clear bits left over from a previously read value
			for (int iIndex = 0; iIndex < m_abBits.length; iIndex++)
			{
				m_abBits[iIndex] = false;
			}

			int iLength = strBits.length();
			for (int iIndex = iLength - 1; iIndex >= 0; iIndex--)
			{
				if (strBits.charAt(iIndex) == '1')
				{
					// iLength - iIndex - 1 turns a character position counted from the left into a
					// bit position counted from the right.
					m_abBits[iLength - iIndex - 1] = true;
				}
				else
				{
					m_abBits[iLength - iIndex - 1] = false;
				}
			}
		}

		/**
		 * Builds 32 binary digits from bit 31 down to bit 0 and parses them as a long, because a
		 * string with bit 31 set exceeds the int range. The cast back to int restores the sign, so
		 * all bits set gives "-1".
		 */
		public String getValueStringFromBitsArray()
		{
			String strBits = "";
			for (int iIndex = 31; iIndex >= 0; iIndex--)
			{
				if (m_abBits[iIndex])
				{
					strBits += "1";
				}
				else
				{
					strBits += "0";
				}
			}

			int iValueInt = (int)Long.parseLong(strBits,2);

			return Integer.toString(iValueInt);
		}
	}

	/**
	 * Copies every text field into the motor through setMotorValueString. Hashtable key order is
	 * unspecified, so the setters run in no fixed order.
	 */
	private void updateMotorFromDialog(IMotor oMotor)
	{
		Enumeration oEnumerationKeys = m_oHashtableTextFields.keys();

		while (oEnumerationKeys.hasMoreElements())
		{
			String strName = (String)oEnumerationKeys.nextElement();
			String strValueString = m_oHashtableTextFields.get(strName).getText();
			setMotorValueString(oMotor,strName,strValueString);
		}
	}

	/**
	 * Maps a template field name to the matching motor setter. A name with no branch here, such as
	 * the T200_ names readable in getValueStringFromMotor, is ignored, so its text field is shown
	 * but never stored in the motor. A new field needs a branch both here and in
	 * getValueStringFromMotor.
	 */
	private void setMotorValueString(IMotor oMotor, String strName, String strValueString)
	{
		if (strName.equals("MotorName"))
		{
			oMotor.setMotorName(strValueString);
		}
		else if (strName.equals("Io"))
		{
			oMotor.setIo(strValueString);
		}
		else if (strName.equals("Imax"))
		{
			oMotor.setImax(strValueString);
		}
		else if (strName.equals("Nn"))
		{
			oMotor.setNn(strValueString);
		}
		else if (strName.equals("Nmax"))
		{
			oMotor.setNmax(strValueString);
		}
		else if (strName.equals("J"))
		{
			oMotor.setJ(strValueString);
		}
		else if (strName.equals("Kt"))
		{
			oMotor.setKt(strValueString);
		}
		else if (strName.equals("Rtt"))
		{
			oMotor.setRtt(strValueString);
		}
		else if (strName.equals("Ltt"))
		{
			oMotor.setLtt(strValueString);
		}
		else if (strName.equals("LttMod"))
		{
			oMotor.setLttMod(strValueString);
		}
		else if (strName.equals("Ld"))
		{
			oMotor.setLd(strValueString);
		}
		else if (strName.equals("Lq"))
		{
			oMotor.setLq(strValueString);
		}
		else if (strName.equals("Pm"))
		{
			oMotor.setPm(strValueString);
		}
		else if (strName.equals("Pr"))
		{
			oMotor.setPr(strValueString);
		}
		else if (strName.equals("Ores"))
		{
			oMotor.setOres(strValueString);
		}
		else if (strName.equals("MotorThermistorPresent"))
		{
			oMotor.setMotorThermistorPresent(strValueString);
		}
		else if (strName.equals("NominalVoltage"))
		{
			oMotor.setNominalVoltage(strValueString);
		}
		else if (strName.equals("APHAPOS"))
		{
			oMotor.setAPHAPOS(strValueString);
		}
		else if (strName.equals("ID"))
		{
			oMotor.setID(strValueString);
		}
		else if (strName.equals("SG"))
		{
			oMotor.setSG(strValueString);
		}
		else if (strName.equals("EncoderOrResolverFeedback"))
		{
			oMotor.setEncoderOrResolverFeedback(strValueString);
		}
		else if (strName.equals("EncoderPulsesNumber"))
		{
			oMotor.setEncoderPulsesNumber(strValueString);
		}
		else if (strName.equals("PTCNTCThreshold"))
		{
			oMotor.setPTCNTCThreshold(strValueString);
		}
		else if (strName.equals("DS2000MicroDSIniPhaseShift"))
		{
			oMotor.setDS2000MicroDSIniPhaseShift(strValueString);
		}
		else if (strName.equals("DS2000MicroDSMaxPhaseShift"))
		{
			oMotor.setDS2000MicroDSMaxPhaseShift(strValueString);
		}
		else if (strName.equals("Ke"))
		{
			oMotor.setKe(strValueString);
		}
		else if (strName.equals("In"))
		{
			oMotor.setIn(strValueString);
		}
		else if (strName.equals("DS2100_dp"))
		{
			oMotor.setDS2100_dp(strValueString);
		}
		else if (strName.equals("DS2100_di"))
		{
			oMotor.setDS2100_di(strValueString);
		}
		else if (strName.equals("DS2100_qp"))
		{
			oMotor.setDS2100_qp(strValueString);
		}
		else if (strName.equals("DS2100_qi"))
		{
			oMotor.setDS2100_qi(strValueString);
		}
		else if (strName.equals("DS2100_oap"))
		{
			oMotor.setDS2100_oap(strValueString);
		}
		else if (strName.equals("DS2100_oai"))
		{
			oMotor.setDS2100_oai(strValueString);
		}
		else if (strName.equals("DS2100_obp"))
		{
			oMotor.setDS2100_obp(strValueString);
		}
		else if (strName.equals("DS2100_obi"))
		{
			oMotor.setDS2100_obi(strValueString);
		}
		else if (strName.equals("DS2100_cali"))
		{
			oMotor.setDS2100_cali(strValueString);
		}
		else if (strName.equals("DS2100_calk"))
		{
			oMotor.setDS2100_calk(strValueString);
		}
		else if (strName.equals("rref"))
		{
			oMotor.setrref(strValueString);
		}
		else if (strName.equals("DS2100_comfbk"))
		{
			oMotor.setDS2100_comfbk(strValueString);
		}
		else if (strName.equals("DS2100_comofs"))
		{
			oMotor.setDS2100_comofs(strValueString);
		}
		else if (strName.equals("DS2100_enctyp"))
		{
			oMotor.setDS2100_enctyp(strValueString);
		}
		else if (strName.equals("DS2100_encsup"))
		{
			oMotor.setDS2100_encsup(strValueString);
		}
		else if (strName.equals("encinc"))
		{
			oMotor.setencinc(strValueString);
		}
		else if (strName.equals("ssibit"))
		{
			oMotor.setssibit(strValueString);
		}
		else if (strName.equals("DS2100_ssicod"))
		{
			oMotor.setDS2100_ssicod(strValueString);
		}
		else if (strName.equals("DS2100_ssimsk"))
		{
			oMotor.setDS2100_ssimsk(strValueString);
		}
		else if (strName.equals("Vmax"))
		{
			oMotor.setVmax(strValueString);
		}
		else if (strName.equals("Vrgnoff"))
		{
			oMotor.setVrgnoff(strValueString);
		}
		else if (strName.equals("Vrgnon"))
		{
			oMotor.setVrgnon(strValueString);
		}
		else if (strName.equals("DS2100_ntca0"))
		{
			oMotor.setDS2100_ntca0(strValueString);
		}
		else if (strName.equals("DS2100_ntca1"))
		{
			oMotor.setDS2100_ntca1(strValueString);
		}
		else if (strName.equals("DS2100_ntca2"))
		{
			oMotor.setDS2100_ntca2(strValueString);
		}
		else if (strName.equals("DS2100_ntca3"))
		{
			oMotor.setDS2100_ntca3(strValueString);
		}
		else if (strName.equals("DS2100_ntcmin"))
		{
			oMotor.setDS2100_ntcmin(strValueString);
		}
		else if (strName.equals("DS2100_ntcmax"))
		{
			oMotor.setDS2100_ntcmax(strValueString);
		}
		else if (strName.equals("DS2100_tlmena"))
		{
			oMotor.setDS2100_tlmena(strValueString);
		}
		else if (strName.equals("DS2100_tlmstt"))
		{
			oMotor.setDS2100_tlmstt(strValueString);
		}
		else if (strName.equals("DS2100_tlmspn"))
		{
			oMotor.setDS2100_tlmspn(strValueString);
		}
		else if (strName.equals("Tmax"))
		{
			oMotor.setTmax(strValueString);
		}
		else if (strName.equals("MassCu"))
		{
			oMotor.setMassCu(strValueString);
		}
		else if (strName.equals("Mn"))
		{
			oMotor.setMn(strValueString);
		}
		else if (strName.equals("MotorID"))
		{
			oMotor.setMotorID(strValueString);
		}
		else if (strName.equals("EncIncPhs"))
		{
			oMotor.setEncIncPhs(strValueString);
		}
		else if (strName.equals("EncComCfg"))
		{
			oMotor.setEncComCfg(strValueString);
		}
		else if (strName.equals("EncIncCom"))
		{
			oMotor.setEncIncCom(strValueString);
		}
		else if (strName.equals("EncIncZof"))
		{
			oMotor.setEncIncZof(strValueString);
		}
		else if (strName.equals("EncSng"))
		{
			oMotor.setEncSng(strValueString);
		}
		else if (strName.equals("EncMul"))
		{
			oMotor.setEncMul(strValueString);
		}
		else if (strName.equals("EncEncStsMsk"))
		{
			oMotor.setEncEncStsMsk(strValueString);
		}
		else if (strName.equals("EncDir"))
		{
			oMotor.setEncDir(strValueString);
		}
		else if (strName.equals("EncBdr"))
		{
			oMotor.setEncBdr(strValueString);
		}
		else if (strName.equals("EncDebWin"))
		{
			oMotor.setEncDebWin(strValueString);
		}
	}

	private boolean isFieldInHashtable(String strFieldName)
	{
		return m_oHashtableTextFields.containsKey(strFieldName);
	}

	/**
	 * Returns the field's current text. Callers check isFieldInHashtable first, since a missing
	 * name has no field to read.
	 */
	private String getValueStringFromDialog(String strFieldName)
	{
		String strValueString = "0.0";

		JTextField oJTextField = m_oHashtableTextFields.get(strFieldName);
		strValueString = oJTextField.getText();

		return strValueString;
	}

	/**
	 * Reads one motor value by field name; names without a branch return "0.0". Used both to fill
	 * new text fields and, during a download, for FIELD lines the dialog does not show.
	 */
	private String getValueStringFromMotor(String strFieldName)
	{
		String strValueString = "0.0";

		if (strFieldName.equals("MotorName"))
		{
			strValueString = m_oMotor.getMotorName();
		}
		else if (strFieldName.equals("Io"))
		{
			strValueString = m_oMotor.getIo();
		}
		else if (strFieldName.equals("Imax"))
		{
			strValueString = m_oMotor.getImax();
		}
		else if (strFieldName.equals("Nn"))
		{
			strValueString = m_oMotor.getNn();
		}
		else if (strFieldName.equals("Nmax"))
		{
			strValueString = m_oMotor.getNmax();
		}
		else if (strFieldName.equals("J"))
		{
			strValueString = m_oMotor.getJ();
		}
		else if (strFieldName.equals("Kt"))
		{
			strValueString = m_oMotor.getKt();
		}
		else if (strFieldName.equals("Rtt"))
		{
			strValueString = m_oMotor.getRtt();
		}
		else if (strFieldName.equals("Ltt"))
		{
			strValueString = m_oMotor.getLtt();
		}
		else if (strFieldName.equals("LttMod"))
		{
			strValueString = m_oMotor.getLttMod();
		}
		else if (strFieldName.equals("Ld"))
		{
			strValueString = m_oMotor.getLd();
		}
		else if (strFieldName.equals("Lq"))
		{
			strValueString = m_oMotor.getLq();
		}
		else if (strFieldName.equals("Pm"))
		{
			strValueString = m_oMotor.getPm();
		}
		else if (strFieldName.equals("Pr"))
		{
			strValueString = m_oMotor.getPr();
		}
		else if (strFieldName.equals("Ores"))
		{
			strValueString = m_oMotor.getOres();
		}
		else if (strFieldName.equals("MotorThermistorPresent"))
		{
			strValueString = m_oMotor.getMotorThermistorPresent();
		}
		else if (strFieldName.equals("NominalVoltage"))
		{
			strValueString = m_oMotor.getNominalVoltage();
		}
		else if (strFieldName.equals("APHAPOS"))
		{
			strValueString = m_oMotor.getAPHAPOS();
		}
		else if (strFieldName.equals("ID"))
		{
			strValueString = m_oMotor.getID();
		}
		else if (strFieldName.equals("SG"))
		{
			strValueString = m_oMotor.getSG();
		}
		else if (strFieldName.equals("EncoderOrResolverFeedback"))
		{
			strValueString = m_oMotor.getEncoderOrResolverFeedback();
		}
		else if (strFieldName.equals("EncoderPulsesNumber"))
		{
			strValueString = m_oMotor.getEncoderPulsesNumber();
		}
		else if (strFieldName.equals("T200_3_ILoopGain"))
		{
			strValueString = m_oMotor.getT200_3_ILoopGain();
		}
		else if (strFieldName.equals("T200_4_ILoopGain"))
		{
			strValueString = m_oMotor.getT200_4_ILoopGain();
		}
		else if (strFieldName.equals("T200_5_ILoopGain"))
		{
			strValueString = m_oMotor.getT200_5_ILoopGain();
		}
		else if (strFieldName.equals("T200_6_ILoopGain"))
		{
			strValueString = m_oMotor.getT200_6_ILoopGain();
		}
		else if (strFieldName.equals("T200_7_ILoopGain"))
		{
			strValueString = m_oMotor.getT200_7_ILoopGain();
		}
		else if (strFieldName.equals("PTCNTCThreshold"))
		{
			strValueString = m_oMotor.getPTCNTCThreshold();
		}
		else if (strFieldName.equals("DS2000MicroDSIniPhaseShift"))
		{
			strValueString = m_oMotor.getDS2000MicroDSIniPhaseShift();
		}
		else if (strFieldName.equals("DS2000MicroDSMaxPhaseShift"))
		{
			strValueString = m_oMotor.getDS2000MicroDSMaxPhaseShift();
		}
		else if (strFieldName.equals("Ke"))
		{
			strValueString = m_oMotor.getKe();
		}
		else if (strFieldName.equals("In"))
		{
			strValueString = m_oMotor.getIn();
		}
		else if (strFieldName.equals("DS2100_dp"))
		{
			strValueString = m_oMotor.getDS2100_dp();
		}
		else if (strFieldName.equals("DS2100_di"))
		{
			strValueString = m_oMotor.getDS2100_di();
		}
		else if (strFieldName.equals("DS2100_qp"))
		{
			strValueString = m_oMotor.getDS2100_qp();
		}
		else if (strFieldName.equals("DS2100_qi"))
		{
			strValueString = m_oMotor.getDS2100_qi();
		}
		else if (strFieldName.equals("DS2100_oap"))
		{
			strValueString = m_oMotor.getDS2100_oap();
		}
		else if (strFieldName.equals("DS2100_oai"))
		{
			strValueString = m_oMotor.getDS2100_oai();
		}
		else if (strFieldName.equals("DS2100_obp"))
		{
			strValueString = m_oMotor.getDS2100_obp();
		}
		else if (strFieldName.equals("DS2100_obi"))
		{
			strValueString = m_oMotor.getDS2100_obi();
		}
		else if (strFieldName.equals("DS2100_cali"))
		{
			strValueString = m_oMotor.getDS2100_cali();
		}
		else if (strFieldName.equals("DS2100_calk"))
		{
			strValueString = m_oMotor.getDS2100_calk();
		}
		else if (strFieldName.equals("rref"))
		{
			strValueString = m_oMotor.getrref();
		}
		else if (strFieldName.equals("DS2100_comfbk"))
		{
			strValueString = m_oMotor.getDS2100_comfbk();
		}
		else if (strFieldName.equals("DS2100_comofs"))
		{
			strValueString = m_oMotor.getDS2100_comofs();
		}
		else if (strFieldName.equals("DS2100_enctyp"))
		{
			strValueString = m_oMotor.getDS2100_enctyp();
		}
		else if (strFieldName.equals("DS2100_encsup"))
		{
			strValueString = m_oMotor.getDS2100_encsup();
		}
		else if (strFieldName.equals("encinc"))
		{
			strValueString = m_oMotor.getencinc();
		}
		else if (strFieldName.equals("ssibit"))
		{
			strValueString = m_oMotor.getssibit();
		}
		else if (strFieldName.equals("DS2100_ssicod"))
		{
			strValueString = m_oMotor.getDS2100_ssicod();
		}
		else if (strFieldName.equals("DS2100_ssimsk"))
		{
			strValueString = m_oMotor.getDS2100_ssimsk();
		}
		else if (strFieldName.equals("Vmax"))
		{
			strValueString = m_oMotor.getVmax();
		}
		else if (strFieldName.equals("Vrgnoff"))
		{
			strValueString = m_oMotor.getVrgnoff();
		}
		else if (strFieldName.equals("Vrgnon"))
		{
			strValueString = m_oMotor.getVrgnon();
		}
		else if (strFieldName.equals("DS2100_ntca0"))
		{
			strValueString = m_oMotor.getDS2100_ntca0();
		}
		else if (strFieldName.equals("DS2100_ntca1"))
		{
			strValueString = m_oMotor.getDS2100_ntca1();
		}
		else if (strFieldName.equals("DS2100_ntca2"))
		{
			strValueString = m_oMotor.getDS2100_ntca2();
		}
		else if (strFieldName.equals("DS2100_ntca3"))
		{
			strValueString = m_oMotor.getDS2100_ntca3();
		}
		else if (strFieldName.equals("DS2100_ntcmin"))
		{
			strValueString = m_oMotor.getDS2100_ntcmin();
		}
		else if (strFieldName.equals("DS2100_ntcmax"))
		{
			strValueString = m_oMotor.getDS2100_ntcmax();
		}
		else if (strFieldName.equals("DS2100_tlmena"))
		{
			strValueString = m_oMotor.getDS2100_tlmena();
		}
		else if (strFieldName.equals("DS2100_tlmstt"))
		{
			strValueString = m_oMotor.getDS2100_tlmstt();
		}
		else if (strFieldName.equals("DS2100_tlmspn"))
		{
			strValueString = m_oMotor.getDS2100_tlmspn();
		}
		else if (strFieldName.equals("Tmax"))
		{
			strValueString = m_oMotor.getTmax();
		}
		else if (strFieldName.equals("MassCu"))
		{
			strValueString = m_oMotor.getMassCu();
		}
		else if (strFieldName.equals("Mn"))
		{
			strValueString = m_oMotor.getMn();
		}
		else if (strFieldName.equals("MotorID"))
		{
			strValueString = m_oMotor.getMotorID();
		}
		else if (strFieldName.equals("EncIncPhs"))
		{
			strValueString = m_oMotor.getEncIncPhs();
		}
		else if (strFieldName.equals("EncComCfg"))
		{
			strValueString = m_oMotor.getEncComCfg();
		}
		else if (strFieldName.equals("EncIncCom"))
		{
			strValueString = m_oMotor.getEncIncCom();
		}
		else if (strFieldName.equals("EncIncZof"))
		{
			strValueString = m_oMotor.getEncIncZof();
		}
		else if (strFieldName.equals("EncSng"))
		{
			strValueString = m_oMotor.getEncSng();
		}
		else if (strFieldName.equals("EncMul"))
		{
			strValueString = m_oMotor.getEncMul();
		}
		else if (strFieldName.equals("EncEncStsMsk"))
		{
			strValueString = m_oMotor.getEncEncStsMsk();
		}
		else if (strFieldName.equals("EncDir"))
		{
			strValueString = m_oMotor.getEncDir();
		}
		else if (strFieldName.equals("EncBdr"))
		{
			strValueString = m_oMotor.getEncBdr();
		}
		else if (strFieldName.equals("EncDebWin"))
		{
			strValueString = m_oMotor.getEncDebWin();
		}

		return strValueString;
	}

	/**
	 * Multiplies in float precision and returns Float.toString of the product, so an integral
	 * value still gains a decimal: "100" scaled by "1.0" becomes "100.0". A non-numeric value or
	 * scaling throws NumberFormatException, which executeWriteRequest catches.
	 */
	private String scaleValueString(String strValueString, String strScaling)
	{
		float fInitialValue = Float.parseFloat(strValueString);
		float fScaling = Float.parseFloat(strScaling);
		float fScaled = fInitialValue * fScaling;

		return Float.toString(fScaled);
	}

	/**
	 * Opens the PI calculator with the motor object's Rtt, Ld and Lq values rather than text the
	 * user may have edited. The calculator receives this dialog so it can call
	 * updateGainsFromRenreLix.
	 */
	private void openRenreLix()
	{
		// open the non standard PI calculator dialog
		NonStdRenreLixDlg oRenreLix = new NonStdRenreLixDlg(this);
		oRenreLix.setRtt(m_oMotor.getRtt());
		oRenreLix.setLd(m_oMotor.getLd());
		oRenreLix.setLq(m_oMotor.getLq());
	}

	// used to update the gain textfields in this motor dialog when the pi calculator dialog is saved
	public void updateGainsFromRenreLix(NonStdRenreLixDlg oRenreLix)
	{
		// Overwrites eight gain text fields without saving them; Save or Download then picks them
		// up. Each of the eight DS2100 gain names must be in the dialog template, since each
		// lookup result is used directly.
		JTextField oJTextField;
		oJTextField = m_oHashtableTextFields.get("DS2100_dp");
		oJTextField.setText(oRenreLix.getDS2100_dp());
		oJTextField = m_oHashtableTextFields.get("DS2100_di");
		oJTextField.setText(oRenreLix.getDS2100_di());
		oJTextField = m_oHashtableTextFields.get("DS2100_qp");
		oJTextField.setText(oRenreLix.getDS2100_qp());
		oJTextField = m_oHashtableTextFields.get("DS2100_qi");
		oJTextField.setText(oRenreLix.getDS2100_qi());
		oJTextField = m_oHashtableTextFields.get("DS2100_oap");
		oJTextField.setText(oRenreLix.getDS2100_oap());
		oJTextField = m_oHashtableTextFields.get("DS2100_oai");
		oJTextField.setText(oRenreLix.getDS2100_oai());
		oJTextField = m_oHashtableTextFields.get("DS2100_obp");
		oJTextField.setText(oRenreLix.getDS2100_obp());
		oJTextField = m_oHashtableTextFields.get("DS2100_obi");
		oJTextField.setText(oRenreLix.getDS2100_obi());
	}

	/**
	 * Undoes the wait cursor set on both windows at the start of a download.
	 */
	private void setDefaultCursor()
	{
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		m_oOwnerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private boolean doesParameterExist(Integer oParameterNumber)
	{
		CDravaVik oDravaVik = CDravaVik.getInstance();

		return oDravaVik.doesParameterExist(oParameterNumber);
	}

	/**
	 * Splits a multi-element value on commas and spaces and converts each 0x or 0X token from hex
	 * with CFormatConverter. For example, "10, 0x1F 3" for a three-element parameter yields "10",
	 * the converted "1F", and "3". If the token count differs from the element count, a message is
	 * shown and the vector comes back empty.
	 */
	private Vector getValueStringVectorFromString(String strValueString, int iParameterNumber)
	{
		Vector oValueStrings = new Vector();
		int iCount = 0;
		int iNoOfElements = getNoOfParameterElements(iParameterNumber);

		StringTokenizer oStringTokenizer = new StringTokenizer(strValueString,", ");

		if (iNoOfElements == oStringTokenizer.countTokens())
		{
			while (iCount < iNoOfElements)
			{
				String strValue = oStringTokenizer.nextToken();

				if (strValue.startsWith("0x") || strValue.startsWith("0X"))
					strValue = CFormatConverter.convertHexToDecString(strValue.substring(2));

				oValueStrings.addElement(strValue);
				iCount++;
			}
		}
		else
			JOptionPane.showMessageDialog(null,"Error: Invalid number of values in string for array entry !");

		return oValueStrings;
	}

	private int getNoOfParameterElements(int iParameterNumber)
	{
		Integer oParameterNumber = new Integer(iParameterNumber);

		// Only called after doesParameterExist has accepted the number.
		return CDravaVik.getInstance().getParameter(oParameterNumber).getNoOfElements();
	}

	private JButton m_oButtonSave;
	private JButton m_oButtonSaveAs;
	private JButton m_oButtonDownloadMotor;
	private JButton m_oButtonClose;
	private JButton m_oButtonRenreLix;
	private JPanel m_oPanelMain;

	private IGarneRel m_oGarneRel;
	private IMotor m_oMotor;

	private IController m_oController;

	/**
	 * Template field name mapped to its text field; the only source of the values the dialog
	 * saves, and of the values it downloads for the fields it shows.
	 */
	private Hashtable<String,JTextField> m_oHashtableTextFields;
	/**
	 * Parameter number mapped to display label, read from the labels file and used in error
	 * messages.
	 */
	private Hashtable<Integer,String> m_oHashtableNameLabel;
	/**
	 * Bit data of the template line being processed during a download, then of the read reply
	 * being handled.
	 */
	private CParameterBitData m_oParameterBitData;
	// The bit to write for each queued read of a bit line
	private Hashtable<CControllerRequest,CParameterBitData> m_oHashtableBitData = new Hashtable<CControllerRequest,CParameterBitData>();
	/**
	 * Set by each bit write-back, and cleared when the end marker is re-queued behind them.
	 */
	private boolean m_bBitWritesQueued = false;
	// The value each bit write-back of this download leaves in its parameter
	private Hashtable<Integer,String> m_oHashtableBitValues = new Hashtable<Integer,String>();

	private Frame m_oOwnerFrame;
	/**
	 * Set by any failed request or unscalable value, and cleared when the completion message
	 * reports the errors.
	 */
	private boolean m_bErrorOccured = false;

	private JScrollPane m_oScrollPane;
	/**
	 * Number of rows built by createControls, and the denominator of the focus adapter's scroll
	 * fraction.
	 */
	private int m_iTextFieldCount = 0;
	/**
	 * Placed in front of each template file name looked up under the configuration path.
	 */
	private String m_strPathPrefix = "";

	private static final long serialVersionUID = 1L;
}
