package TorneRix;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import EventLogger.CEvent;
import EventLogger.IEventLoggable;
import EventLogger.IEventLogger;

import ZalveVia.CMacro;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

// ****************************************************************************
//
//     CZalveViaPanel.java
//
//     Class that is responsible for the macro player panel
//
// ****************************************************************************

public class CZalveViaPanel
	extends JPanel
	implements
		IEventLogger,
		IControllerReplyListener,
		IDockablePanel,
		IControllerStateListener
{

	// --- Private data ---
	
	// - Constants -
	
	// Controller request ids

	private static final int	ID_PARAMREAD					=	1;
	private static final int	ID_PARAMWRITE					=	2;
	private static final int	ID_CONFIGDOWNLOADLASTPARAM		=	3;
	private static final int	ID_CONFIGUPLOADPARAMREAD		=	10;
	private static final int	ID_CONFIGUPLOADMESSAGE			=	11;
	
	// - Menu and Toolbar variables -
	
	private JToolBar			m_oToolBar;

	private JPopupMenu			m_oPopupMenu;
	
	private JMenu				m_oMenuAction;
	private JMenuItem			m_oMenuItemStartRecording;
	private JMenuItem			m_oMenuItemStopRecording;
	private JCheckBoxMenuItem	m_oMenuItemRecordRead;
	private JCheckBoxMenuItem	m_oMenuItemRecordWrite;
	private JMenuItem			m_oMenuItemClearMacro;
	private JMenuItem			m_oMenuItemPlayMacro;
	private JMenuItem			m_oMenuItemSaveMacro;
	private JMenuItem			m_oMenuItemLoadMacro;
	private JMenuItem			m_oMenuItemConfigurationUpload;
	private JMenuItem			m_oMenuItemConfigurationDownload;

	// - Table variables -
	private CZalveViaTableModel	m_oZalveViaTableModel	=	null;
	private JTable					m_oTable;
	private JScrollPane				m_oScrollPane;
	
	// - Other private data -
	
	// Event Loggable object
	private IEventLoggable				m_oEventLoggable;
	
	private Frame						m_oOwnerFrame;
	
	// The Controller that this Panel is controlling
	private IController					m_oController;
	
	private CUndockableTabbedPane		m_oUndockableTabbedPane;
	private String						m_strLabel;
	
	private BufferedWriter				m_oConfigurationBufferedWriter;
	private int							m_iCurrentAccessLevel		=	0;
	private boolean						m_bErrorOccured				=	false;		

	// --- Data for Menu and ToolBar buttons ---
	
	private JButton					m_oStartRecordingButton;
	private JButton					m_oStopRecordingButton;
	private JToggleButton			m_oRecordReadButton;
	private JToggleButton			m_oRecordWriteButton;
	private JButton					m_oClearMacroButton;
	private JButton					m_oPlayMacroButton;
	private JButton					m_oSaveMacroButton;
	private JButton					m_oLoadMacroButton;
	private JButton					m_oConfigUploadButton;
	private JButton					m_oConfigDownloadButton;
	private StartRecordingButtonAction	m_oStartRecordingButtonAction;
	private StopRecordingButtonAction	m_oStopRecordingButtonAction;
	private ClearMacroButtonAction		m_oClearMacroButtonAction;
	private PlayMacroButtonAction		m_oPlayMacroButtonAction;
	private SaveMacroButtonAction		m_oSaveMacroButtonAction;
	private LoadMacroButtonAction		m_oLoadMacroButtonAction;
	private ConfigUploadButtonAction	m_oConfigUploadButtonAction;
	private ConfigDownloadButtonAction	m_oConfigDownloadButtonAction;

	// Unique Serial UID
	private static final long serialVersionUID = 1L;
		

	/**
	 * getController method comment.
	 */
	public IController getController()
	{
		return m_oController;
	}
	

	/**
	 * getNodeLabel method comment.
	 */
	public String getNodeLabel()
	{
		return m_strLabel;
	}
	

	/**
	 * getIdentifier method comment.
	 */
	public String getIdentifier()
	{
		// Always returns the literal text "null", not a null reference.
		return "null";
	}

	
	// ------------------------------------------------------------------
	// CZalveViaPanel()
	//
	// Constructor
	//
	// ------------------------------------------------------------------
	public CZalveViaPanel(
		Frame				oOwnerFrame,
		IEventLoggable		oEventLoggable,
		IController			oController,
		CUndockableTabbedPane	oUndockableTabbedPane,
		String				strLabel
							)
	{
		m_oEventLoggable	=	oEventLoggable;
		m_oOwnerFrame		=	oOwnerFrame;
		m_oController		=	oController;
		m_oUndockableTabbedPane	=	oUndockableTabbedPane;
		m_strLabel			=	strLabel;
		
		setLayout();
		
		createActions();
		
		createToolbar();
		// This must run after createToolbar(), because it disables buttons that are created there.
		enableToolbarButtons();
		
		createTable();

		addTableDoubleClickListener();
		
		// createMenu() must run after createToolbar(), because the record check items reuse the
		// toggle buttons' models.
		createMenu();

		setSize(new java.awt.Dimension(600,200));
		
		setVisible(true);
		
		// The panel starts out not recording. This call also sets the start and stop actions to
		// their idle state.
		detachEventLoggerFromEventLoggable();		
		
		// Register for controller state changes; onClose() undoes this and the event logger
		// attachment.
		attachControllerStateListenerToController();

		// This must come after createTable(), because the popup listener is also added to the
		// table and scroll pane.
		addPopupListeners();
	} // end of CZalveViaPanel()


	// ------------------------------------------------------------------
	// logEvent()
	//
	// Every time an event is logged by the event logger, it is added
	// to the macro as provisional information
	// ------------------------------------------------------------------
	public void logEvent(CEvent oEvent)
	{
		// A new macro is created for each event; nothing is added when the event type is filtered
		// out.
		CMacro				oMacro		=	new CMacro();
		byte				nType		=	oEvent.getEventType();

		switch(nType)
		{
			// A read request is recorded as a parameter read and a write request as a parameter
			// write; all other event types are ignored.
			case CEvent.ET_PARAM_READ_REQUEST:
				// Events are recorded only while the matching toggle is selected; the menu check
				// item shares this model, so either control switches it.
				if(m_oRecordReadButton.getModel().isSelected() == false)
					return;
				
				oMacro.initialiseParameterReadMacro(oEvent.getNumber());
				break;
				
			case CEvent.ET_PARAM_WRITE_REQUEST:
				if(m_oRecordWriteButton.getModel().isSelected() == false)
					return;

				oMacro.initialiseParameterWriteMacro(
									oEvent.getNumber(),
									oEvent.getValueStrings()
									);
				break;
				
			default:
				return;
		}

		// Events come from the driver proxy's reply thread; the table is updated on the event thread
		final CMacro oLoggedMacro = oMacro;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_oZalveViaTableModel.logMacro(oLoggedMacro);
			}
		});
	} // end of logEvent()
	
	
	// ------------------------------------------------------------------
	// onControllerReply()
	// ------------------------------------------------------------------
	public void onControllerReply(CControllerRequest oRequest)
	{
		boolean							bErrorFlag;
		
		bErrorFlag					=	oRequest.getErrorFlag();
		// The error flag is sticky: once any reply reports an error it stays true until a new
		// upload or download resets it, so the final message covers the whole run.
		if(bErrorFlag == true)
			m_bErrorOccured = bErrorFlag;
		
		switch(oRequest.getRequestId())
		{
			case ID_PARAMREAD:
				break;
			
			case ID_PARAMWRITE:
				break;
				
			// Reached only for the last request of a played macro. It restores the access level
			// that was saved before playback and clears the wait cursor set in playMacro().
			case ID_CONFIGDOWNLOADLASTPARAM:
				m_oController.getAccessManager().setAccessLevel(m_iCurrentAccessLevel);
				m_oOwnerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

				displayDownloadSuccessMessage();
				break;
				
			// Each reply to a template read is appended to the upload file as PARAM_WRITE lines,
			// "PARAM_WRITE<tab>number<tab>value", one per array element as saveMacro() writes
			// them, so the saved file can later be loaded and played back as a download.
			case ID_CONFIGUPLOADPARAMREAD:
				try
				{
					String strParameterNumber = Integer.toString(
							oRequest.getParameterNumber());
					for(String strValue : oRequest.getValueStringArray())
					{
						m_oConfigurationBufferedWriter.write("PARAM_WRITE");
						m_oConfigurationBufferedWriter.write("\t");
						m_oConfigurationBufferedWriter.write( strParameterNumber );
						m_oConfigurationBufferedWriter.write("\t");
						m_oConfigurationBufferedWriter.write(strValue);
						m_oConfigurationBufferedWriter.newLine();
					}
					// Flush after every line because replies arrive one at a time and nothing else
					// flushes or closes this writer.
					m_oConfigurationBufferedWriter.flush();
				}
				catch(IOException e)
				{
					System.out.println("IOException occurred in CZalveViaPanel::onControllerReply()");	
					m_bErrorOccured = true;
					m_oOwnerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}	
				break;	
				
			// The null request is queued after all template reads, so its reply arrives once the
			// reads have been answered and the upload file is complete.
			case ID_CONFIGUPLOADMESSAGE:
				displayUploadSuccessMessage();
				m_oOwnerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				break;	
				
			default:
				break;
		}
	} // end of onControllerReply()
	
	
	// ------------------------------------------------------------------
	// displayDownloadSuccessMessage()
	//
	// Display the appropriate download success message
	//
	// ------------------------------------------------------------------
	private void displayDownloadSuccessMessage()
	{
		if(m_bErrorOccured == false)
			JOptionPane.showMessageDialog(
					m_oOwnerFrame,
					"Configuration download complete with no errors.");
		else
			JOptionPane.showMessageDialog(
					m_oOwnerFrame,
					"Configuration download complete. Some errors occured. See log for details.");
	} // end of displayDownloadSuccessMessage()
	
	
	// ------------------------------------------------------------------
	// displayUploadSuccessMessage()
	//
	// Display the appropriate upload success message
	//
	// ------------------------------------------------------------------
	private void displayUploadSuccessMessage()
	{
		if(m_bErrorOccured == false)
			JOptionPane.showMessageDialog(
					m_oOwnerFrame,
					"Configuration upload complete with no errors.");
		else
			JOptionPane.showMessageDialog(
					m_oOwnerFrame,
					"Configuration upload complete. Some errors occured. See log for details.");
	} // end of displayUploadSuccessMessage()
	
	
	// ------------------------------------------------------------------
	// updateTableModel()
	//
	// Update the table model
	//
	// ------------------------------------------------------------------
	public void updateTableModel()
	{
		m_oZalveViaTableModel.updateTable();
	} // end of updateTableModel()
	
	
	// ----------------------------------------------------------------------------
	// onClose()
	//
	// Function called by parent Panel when the Panel has been closed. It detaches
	// the event logger from the Event Loggable object
	//
	// ----------------------------------------------------------------------------
	public void onClose()
	{
		detachEventLoggerFromEventLoggable();
		
		detachControllerStateListenerFromController();
	} // end of onClose()
	

	// ----------------------------------------------------------------------------
	// onControllerAddressChange()
	//
	// Called when the address of the Controller that this Panel is responsible
	// for changes.
	//
	// ----------------------------------------------------------------------------
	public void onControllerAddressChange()
	{
		int						nControllerAddress;
		
		// Get the new address
		nControllerAddress = m_oController.getControllerAddress();
		
		// Get UndockableTabbedPane to update its labels
		m_oUndockableTabbedPane.onControllerAddressChange(
										this, nControllerAddress, m_strLabel);
	} // end of onControllerAddressChange()
	

	// ----------------------------------------------------------------------------
	// onControllerAccessLevelChange()
	//
	// Called when the access level of the Controller that this Panel is responsible
	// for changes.
	//
	// ----------------------------------------------------------------------------
	public void onControllerAccessLevelChange() {}
	
	
	// ----------------------------------------------------------------------------
	// attachControllerStateListenerToController()
	//
	// Attach this Panel as a Controller State Listener to the Controller so it
	// will receive constant updates on the status of the Controller State
	//
	// ----------------------------------------------------------------------------
	private void attachControllerStateListenerToController()
	{
		m_oController.attachStateListener(this);
	} // end of attachControllerStateListenerToController()
	
	
	// ----------------------------------------------------------------------------
	// detachControllerStateListenerFromController()
	//
	// Detach this Panel as a Controller State Listener from the Controller
	//
	// ----------------------------------------------------------------------------
	private void detachControllerStateListenerFromController()
	{
		m_oController.detachStateListener(this);
	} // end of detachControllerStateListenerFromController()
	
	
	// ------------------------------------------------------------------
	// setLayout()
	//
	// Set the layout for the panel
	//
	// ------------------------------------------------------------------
	private void setLayout()
	{
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	} // end of setLayout()


	// ------------------------------------------------------------------
	// createActions()
	//
	// Create all the actions to be attached to the Menu and ToolBar
	//
	// ------------------------------------------------------------------
	private void createActions()
	{
		m_oStartRecordingButtonAction =
							new StartRecordingButtonAction();
		m_oStopRecordingButtonAction =
							new StopRecordingButtonAction();
		m_oClearMacroButtonAction =
							new ClearMacroButtonAction();
		m_oPlayMacroButtonAction =
							new PlayMacroButtonAction();
		m_oSaveMacroButtonAction =
							new SaveMacroButtonAction();
		m_oLoadMacroButtonAction =
							new LoadMacroButtonAction();
		m_oConfigUploadButtonAction =
							new ConfigUploadButtonAction();
		m_oConfigDownloadButtonAction =
							new ConfigDownloadButtonAction();
	} // end of createActions()
	

	// ------------------------------------------------------------------
	// createToolbar()
	//
	// Create the toolbar
	//
	// ------------------------------------------------------------------
	private void createToolbar()
	{
		Image					oImage;		
		
		m_oToolBar			=	new JToolBar();
		m_oToolBar.setLayout(new BoxLayout(m_oToolBar, BoxLayout.X_AXIS));
		
		// Create Start Recording Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("startrecording.gif"));
		m_oStartRecordingButton	=	new JButton();
		// The custom model lets the start button stay drawn as pressed while recording.
		m_oStartRecordingButton.setModel(new CStartRecordingButtonModel());
		m_oStartRecordingButton.setMaximumSize(new Dimension(50, 50));
		m_oStartRecordingButton.setAction(m_oStartRecordingButtonAction);
		m_oStartRecordingButton.setToolTipText("Start Recording");
		m_oStartRecordingButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oStartRecordingButton);
		
		// Create Stop Recording Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("stoprecording.gif"));
		m_oStopRecordingButton	=	new JButton();
		m_oStopRecordingButton.setAction(m_oStopRecordingButtonAction);
		m_oStopRecordingButton.setToolTipText("Stop Recording");
		m_oStopRecordingButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oStopRecordingButton);
		
		// Create Clear Macro Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("clearmacro.gif"));
		m_oClearMacroButton	=	new JButton();
		m_oClearMacroButton.setAction(m_oClearMacroButtonAction);
		m_oClearMacroButton.setToolTipText("Clear Macro");
		m_oClearMacroButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oClearMacroButton);
		
		// Create Play Macro Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("playmacro.gif"));
		m_oPlayMacroButton	=	new JButton();
		m_oPlayMacroButton.setAction(m_oPlayMacroButtonAction);
		m_oPlayMacroButton.setToolTipText("Play Macro");
		m_oPlayMacroButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oPlayMacroButton);
		
		// Create Record Read Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("recordread.gif"));
		m_oRecordReadButton	=	new JToggleButton();
		m_oRecordReadButton.setMaximumSize(new Dimension(50, 50));
		m_oRecordReadButton.setToolTipText("Record Read Parameter");
		m_oRecordReadButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oRecordReadButton);
		
		// Create Record Write Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("recordwrite.gif"));
		m_oRecordWriteButton	=	new JToggleButton();
		m_oRecordWriteButton.setMaximumSize(new Dimension(50, 50));
		m_oRecordWriteButton.setToolTipText("Record Write Parameter");
		m_oRecordWriteButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oRecordWriteButton);
		
		// Create Save Macro Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("savemacro.gif"));
		m_oSaveMacroButton	=	new JButton();
		// JToolBar.add(Action) creates and adds its own button, so the JButton built on the line
		// above is discarded. The next add puts the same button in again, which leaves it at the
		// end of the toolbar.
		m_oSaveMacroButton = m_oToolBar.add(m_oSaveMacroButtonAction);
		m_oSaveMacroButton.setToolTipText("Save Macro");
		m_oSaveMacroButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oSaveMacroButton);
		
		// Create Load Macro Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("loadmacro.gif"));
		m_oLoadMacroButton	=	new JButton();
		m_oLoadMacroButton = m_oToolBar.add(m_oLoadMacroButtonAction);
		m_oLoadMacroButton.setToolTipText("Load Macro");
		m_oLoadMacroButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oLoadMacroButton);
		
		// Create Configuration Upload Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("configupload.gif"));
		m_oConfigUploadButton	=	new JButton();
		m_oConfigUploadButton = m_oToolBar.add(m_oConfigUploadButtonAction);
		m_oConfigUploadButton.setToolTipText("Configuration Upload");
		m_oConfigUploadButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oConfigUploadButton);
		
		// Create Configuration Download Button
		oImage = Toolkit.getDefaultToolkit().getImage(
				ClassLoader.getSystemResource("configdownload.gif"));
		m_oConfigDownloadButton	=	new JButton();
		m_oConfigDownloadButton = m_oToolBar.add(m_oConfigDownloadButtonAction);
		m_oConfigDownloadButton.setToolTipText("Configuration Download");
		m_oConfigDownloadButton.setIcon(new ImageIcon(oImage));		
		m_oToolBar.add(m_oConfigDownloadButton);
		
		JPanel oToolBarPanel	=	new JPanel();
		oToolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oToolBarPanel.add(m_oToolBar);
		add(oToolBarPanel);
	} // end of createToolbar()
	

	// ------------------------------------------------------------------
	// enableToolbarButtons()
	//
	// If the minimal macro player option has been specified in the
	// application options file, then disable the recording, saving and
	// configuration buttons, leaving only what is needed to play macros.
	//
	// ------------------------------------------------------------------
	private void enableToolbarButtons()
	{
		String					strMinimalZalveVia;
		
		CApplicationOptionsRegistry oApplicationOptionsRegistry =
			CApplicationOptionsRegistry.getInstance();
		
		// Only the exact text "true" turns on minimal mode; any other value or a missing option
		// leaves every button enabled.
		strMinimalZalveVia = oApplicationOptionsRegistry.getMinimalZalveVia();
		if(
		   (strMinimalZalveVia != null) &&
		   (strMinimalZalveVia.equals("true") == true)
		  )
		{
			m_oStartRecordingButton.setEnabled(false);
			m_oStopRecordingButton.setEnabled(false);
			m_oRecordReadButton.setEnabled(false);
			m_oRecordWriteButton.setEnabled(false);
			m_oSaveMacroButton.setEnabled(false);
			m_oConfigUploadButton.setEnabled(false);
			m_oConfigDownloadButton.setEnabled(false);
		}
	} // end of enableToolbarButtons()
	

	/**
	 * Button model that reports pressed and armed while setPushed(true) is in effect, so the start
	 * recording button looks held down while recording is on.
	 */
	private class CStartRecordingButtonModel
		extends DefaultButtonModel
	{
		private boolean		m_bPushed		=	false;
		private static final long serialVersionUID = 1L;
		
		public CStartRecordingButtonModel(){}
		
		public boolean	isPressed()
		{
			if(m_bPushed == true)
				return true;
			else
				return super.isPressed();
		}
		
		public boolean	isArmed()
		{
			if(m_bPushed == true)
				return true;
			else
				return super.isArmed();
		}
		
		public void		setPushed(boolean bPushed)
		{
			m_bPushed = bPushed;
		}
	}
	
	
	private class StartRecordingButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public StartRecordingButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			// Attaching the logger also swaps which of the start and stop actions is enabled.
			attachEventLoggerToEventLoggable();
			((CStartRecordingButtonModel)
				m_oStartRecordingButton.getModel()).setPushed(true);
		}
	}
	
	private class StopRecordingButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
	
		public StopRecordingButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			detachEventLoggerFromEventLoggable();
			((CStartRecordingButtonModel)
					m_oStartRecordingButton.getModel()).setPushed(false);
		}
	}
	
	private class ClearMacroButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ClearMacroButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			m_oZalveViaTableModel.clearTable();
		}
	}
	
	private class PlayMacroButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public PlayMacroButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			// Back up the current access level; it is restored when the
			// last request of the macro replies
			m_iCurrentAccessLevel = m_oController.getAccessManager().getAccessLevel();
			playMacro();
		}
	}
	
	private class SaveMacroButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public SaveMacroButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			saveMacro();			
		}
	}
	
	private class LoadMacroButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public LoadMacroButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			loadMacro();
		}
	}
	
	private class ConfigUploadButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ConfigUploadButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			uploadConfiguration();
		}
	}
	
	private class ConfigDownloadButtonAction
		extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ConfigDownloadButtonAction(){}
		
		public void actionPerformed(ActionEvent e)
		{
			downloadConfiguration();
		}
	}
	
	
	// ------------------------------------------------------------------
	// createTable()
	//
	// Create the table
	//
	// ------------------------------------------------------------------
	private void createTable()
	{
		m_oZalveViaTableModel	=	new CZalveViaTableModel();
		m_oTable					=	new JTable(m_oZalveViaTableModel);
		m_oTable.getTableHeader().setReorderingAllowed(false);		
		m_oScrollPane				=	new JScrollPane(m_oTable);
		
		add(m_oScrollPane);
	} // end of createTable()
	
	
	// ------------------------------------------------------------------
	// createMenu()
	//
	// Create the menu
	//
	// ------------------------------------------------------------------
	private void createMenu()
	{
		m_oPopupMenu				=	new JPopupMenu();
		
		m_oMenuAction				=	new JMenu("Action");
		
		m_oMenuAction.setMnemonic(KeyEvent.VK_A);
		
		m_oPopupMenu.add(m_oMenuAction);
		
		m_oMenuItemStartRecording				=	new JMenuItem();
		m_oMenuItemStopRecording				=	new JMenuItem();
		m_oMenuItemRecordRead					=	new JCheckBoxMenuItem();
		m_oMenuItemRecordWrite					=	new JCheckBoxMenuItem();
		m_oMenuItemClearMacro					=	new JMenuItem();
		m_oMenuItemPlayMacro					=	new JMenuItem();
		m_oMenuItemSaveMacro					=	new JMenuItem();
		m_oMenuItemLoadMacro					=	new JMenuItem();
		m_oMenuItemConfigurationUpload			=	new JMenuItem();
		m_oMenuItemConfigurationDownload		=	new JMenuItem();
		
		m_oMenuAction.add(m_oMenuItemStartRecording);
		m_oMenuAction.add(m_oMenuItemStopRecording);
		m_oMenuAction.add(m_oMenuItemRecordRead);
		m_oMenuAction.add(m_oMenuItemRecordWrite);
		m_oMenuAction.add(m_oMenuItemClearMacro);
		m_oMenuAction.add(m_oMenuItemPlayMacro);
		m_oMenuAction.add(m_oMenuItemSaveMacro);
		m_oMenuAction.add(m_oMenuItemLoadMacro);
		m_oMenuAction.add(m_oMenuItemConfigurationUpload);
		m_oMenuAction.add(m_oMenuItemConfigurationDownload);
		
		m_oMenuItemStartRecording.setAction(m_oStartRecordingButtonAction);
		m_oMenuItemStopRecording.setAction(m_oStopRecordingButtonAction);
		m_oMenuItemClearMacro.setAction(m_oClearMacroButtonAction);
		m_oMenuItemPlayMacro.setAction(m_oPlayMacroButtonAction);
		m_oMenuItemSaveMacro.setAction(m_oSaveMacroButtonAction);
		m_oMenuItemLoadMacro.setAction(m_oLoadMacroButtonAction);
		m_oMenuItemConfigurationUpload.setAction(m_oConfigUploadButtonAction);
		m_oMenuItemConfigurationDownload.setAction(m_oConfigDownloadButtonAction);
	
		// The check items share the toggle buttons' models, so the menu and the toolbar always
		// show the same record state.
		m_oMenuItemRecordRead.setModel(m_oRecordReadButton.getModel());
		m_oMenuItemRecordWrite.setModel(m_oRecordWriteButton.getModel());
		
		// In minimal mode the menu items stay as disabled as the matching toolbar buttons.
		m_oMenuItemStartRecording.setEnabled(m_oStartRecordingButton.isEnabled());
		m_oMenuItemStopRecording.setEnabled(m_oStopRecordingButton.isEnabled());
		m_oMenuItemRecordRead.setEnabled(m_oRecordReadButton.isEnabled());
		m_oMenuItemRecordWrite.setEnabled(m_oRecordWriteButton.isEnabled());
		m_oMenuItemSaveMacro.setEnabled(m_oSaveMacroButton.isEnabled());
		m_oMenuItemConfigurationUpload.setEnabled(m_oConfigUploadButton.isEnabled());
		m_oMenuItemConfigurationDownload.setEnabled(m_oConfigDownloadButton.isEnabled());
		
		m_oMenuItemStartRecording.setText("Start Recording");
		m_oMenuItemStopRecording.setText("Stop Recording");
		m_oMenuItemRecordRead.setText("Record Read Parameter");
		m_oMenuItemRecordWrite.setText("Record Write Parameter");
		m_oMenuItemClearMacro.setText("Clear Macro");
		m_oMenuItemPlayMacro.setText("Play Macro");
		m_oMenuItemSaveMacro.setText("Save Macro...");
		m_oMenuItemLoadMacro.setText("Load Macro...");
		m_oMenuItemConfigurationUpload.setText("Configuration Upload...");
		m_oMenuItemConfigurationDownload.setText("Configuration Download...");
	} // end of createMenu()
	
	
	// ------------------------------------------------------------------
	// attachEventLoggerToEventLoggable()
	//
	// Attach this Panel as an Event Logger to the Event Loggable object
	//
	// ------------------------------------------------------------------
	private void attachEventLoggerToEventLoggable()
	{
		m_oEventLoggable.attachEventLogger(this);
		// Disabling the action also disables every button and menu item that uses it, which
		// prevents attaching twice.
		m_oStartRecordingButtonAction.setEnabled(false);
		m_oStopRecordingButtonAction.setEnabled(true);
	} // end of attachEventLoggerToEventLoggable()
	
	
	// ------------------------------------------------------------------
	// detachEventLoggerFromEventLoggable()
	//
	// Detach this Panel as an Event Logger from the Event Loggable object
	//
	// ------------------------------------------------------------------
	private void detachEventLoggerFromEventLoggable()
	{
		m_oEventLoggable.detachEventLogger(this);
		m_oStartRecordingButtonAction.setEnabled(true);
		m_oStopRecordingButtonAction.setEnabled(false);
	} // end of detachEventLoggerFromEventLoggable()
	
	
	// ------------------------------------------------------------------
	// addPopupListeners()
	//
	// Add Popup Listeners
	//
	// ------------------------------------------------------------------
	private void addPopupListeners()
	{
		CPopupListener oPopupListener = new CPopupListener();
		addMouseListener(oPopupListener);
		m_oTable.addMouseListener(oPopupListener);
		m_oScrollPane.addMouseListener(oPopupListener);
	} // end of addPopupListeners()
	
	
	// ------------------------------------------------------------------
	// playMacro()
	//
	// Play the macros that are currently in the table
	//
	// ------------------------------------------------------------------
	private void playMacro()
	{
		int						nMacroType;
		CMacro					oMacro;
		CControllerRequest		oControllerRequest;
		String[]				oaValues;
		int						nParameterNumber;
		int						i;
		Vector					oVector;
		int						nVectorSize;
		int						nId;
		
		oControllerRequest				=	null;
		oMacro							=	null;
		nMacroType						=	0;
		nParameterNumber				=	0;
		oaValues						=	null;
		
		// The live vector of the table model is iterated, so it must not be changed while this
		// loop runs.
		oVector				=	m_oZalveViaTableModel.getMacros();
		nVectorSize			=	oVector.size();		
		
		// If there is at least one macro to be played, show the wait cursor
		// until the last request has replied
		if(nVectorSize > 0)
			m_oOwnerFrame.setCursor(
									new Cursor(Cursor.WAIT_CURSOR));
		
		// Play each macro
		for(i=0; i < nVectorSize; i++)
		{	
			oMacro				=	(CMacro)oVector.get(i);	
			nMacroType			=	oMacro.getMacroType();

			oControllerRequest	=	new CControllerRequest();

			// A macro type other than a parameter read or write falls through with an uninitialised
			// request that is still sent to the controller.
			switch(nMacroType)
			{
				case CMacro.MT_PARAM_READ:	// Parameter read
					// Only the last macro gets ID_CONFIGDOWNLOADLASTPARAM, so its reply marks the
					// end of playback: it restores the saved access level, resets the cursor and
					// shows the result message. Reordering or skipping requests would move that
					// point.
					if(i == nVectorSize - 1)
						nId		=	ID_CONFIGDOWNLOADLASTPARAM;
					else
						nId		=	ID_PARAMREAD;

					oControllerRequest.initialiseParameterReadRequest(
													this,
													nId,	
													Integer.parseInt(oMacro.getParameterNumber())
													);
					break;

				case CMacro.MT_PARAM_WRITE:	// Parameter write
					// Same rule as for reads: the final request carries the end-of-playback id
					// whether it is a read or a write.
					if(i == nVectorSize - 1)
						nId		=	ID_CONFIGDOWNLOADLASTPARAM;
					else
						nId		=	ID_PARAMWRITE;

					nParameterNumber	=	Integer.parseInt(oMacro.getParameterNumber());
					oaValues	=	oMacro.getValueStrings();

					oControllerRequest.initialiseParameterWriteRequest(
													this,
													nId,
													nParameterNumber,
													""
													);
					oControllerRequest.setValueStringArray(oaValues);
					break;

			}
						
			// Execute the request
			m_oController.request(oControllerRequest);
		}
	} // end of playMacro()
	

	// ------------------------------------------------------------------
	// saveMacro()
	//
	// Save the macros that appear in the table to file
	//
	// ------------------------------------------------------------------
	private void saveMacro()
	{
		CMacro		oMacro;
		File		oFile;
		int			nMacroType;

		CApplicationPreferencesRegistry oPrefsRegistry =
					CApplicationPreferencesRegistry.getInstance();
		String		strCurrentFilePath	=	oPrefsRegistry.getCurrentFilePath();
		JFileChooser oFileChooser		=	new JFileChooser(strCurrentFilePath);
	
		if(oFileChooser.showSaveDialog(m_oOwnerFrame) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// The chosen directory is remembered so the next file dialog opens there.
				oPrefsRegistry.setCurrentFilePath(
					oFileChooser.getCurrentDirectory().getPath());

				oFile					=	oFileChooser.getSelectedFile();
				FileWriter oFileWriter	=	new FileWriter(oFile);
				
				BufferedWriter oBufferedWriter
										=
									new BufferedWriter(oFileWriter);

				Vector oVector			=	m_oZalveViaTableModel.getMacros();
				int nVectorSize			=	oVector.size();
				
				int i;
				oMacro					=	null;
				for(i=0; i < nVectorSize; i++)
				{
					oMacro				=	(CMacro)oVector.get(i);

					nMacroType			=	oMacro.getMacroType();

					if(nMacroType == CMacro.MT_PARAM_READ)
					{
						oBufferedWriter.write(oMacro.getMacroTypeString());
						oBufferedWriter.write("\t");
						oBufferedWriter.write(oMacro.getParameterNumber());	
						oBufferedWriter.write("\t");
						// Read macros have no value, so a fixed "N/A" keeps every line at three
						// tab-separated fields for loadMacro().
						oBufferedWriter.write("N/A");
						oBufferedWriter.newLine();
					}
					else if(nMacroType == CMacro.MT_PARAM_WRITE)
					{
						String[] oaValues = oMacro.getValueStrings();
						int j;
						// Each element of an array write gets its own line with the same type and
						// number, which is the layout loadMacro() expects when it regroups them.
						for(j=0; j < oaValues.length; j++)
						{
							oBufferedWriter.write(oMacro.getMacroTypeString());
							oBufferedWriter.write("\t");
							oBufferedWriter.write(oMacro.getParameterNumber());	
							oBufferedWriter.write("\t");
							oBufferedWriter.write(oaValues[j]);
							oBufferedWriter.newLine();
						}
					}	
				}
				
				// The writer is flushed but never closed.
				oBufferedWriter.flush();
			}
			catch(IOException e)
			{
				JOptionPane.showMessageDialog(this, "Could not save macro");
			}
		}	
	} // end of saveMacro()
	
	
	// ------------------------------------------------------------------
	// loadMacro()
	//
	// Load a macro from file
	//
	// ------------------------------------------------------------------
	private int loadMacro()
	{
		CMacro						oMacro;
		File						oFile;
		String						strLine;
		int							nValueStringArraySize;
		String						strMacroType;
		int							i;
		String[]					straValues;
		String						strParameterNumber;
		String						strValue;
		CApplicationPreferencesRegistry oPrefsRegistry =
					CApplicationPreferencesRegistry.getInstance();
		String						strCurrentFilePath;
		StringTokenizer				oStringTokenizer;
		
		strCurrentFilePath	=	oPrefsRegistry.getCurrentFilePath();

		JFileChooser oFileChooser	=	new JFileChooser(strCurrentFilePath);

		int nResult				=	oFileChooser.showOpenDialog(m_oOwnerFrame);

		if(nResult == JFileChooser.APPROVE_OPTION)
		{
			Vector oVector		=	m_oZalveViaTableModel.getMacros();
			// The current macros are removed as soon as a file is chosen, so a read failure part
			// way through leaves only the rows loaded so far.
			oVector.clear();
			BufferedReader oBufferedReader	=	null;

			try
			{
				oPrefsRegistry.setCurrentFilePath(
					oFileChooser.getCurrentDirectory().getPath());

				oFile			=	oFileChooser.getSelectedFile();
				FileReader oFileReader	=	new FileReader(oFile);

				oBufferedReader
										=
									new BufferedReader(oFileReader);
				
				strLine			=	oBufferedReader.readLine();
				
				while(strLine != null)
				{
					oStringTokenizer	=	new StringTokenizer(strLine);
					
					try
					{
						strMacroType		=	oStringTokenizer.nextToken();
					}
					catch(NoSuchElementException e)
					{
						// A blank line has no tokens, so it is treated as a comment and ignored,
						// as is any line with an unknown type token.
						strMacroType	=	"COMMENT";
					}
						
					if(strMacroType.equals("PARAM_READ") == true)
					{
						// The third token of a read line is required, although it is only the
						// "N/A" placeholder written by saveMacro().
						strParameterNumber	=	oStringTokenizer.nextToken();
						strValue			=	oStringTokenizer.nextToken();
						
						oMacro				=	new CMacro();
						oMacro.initialiseParameterReadMacro(
														strParameterNumber);
						oVector.addElement(oMacro);
					}
					else if(strMacroType.equals("PARAM_WRITE") == true)
					{	
						strParameterNumber	=	oStringTokenizer.nextToken();
						strValue			=	oStringTokenizer.nextToken();
						
						// An array parameter is saved as one line per element, all with the same
						// number. The element count comes from the parameter database, not from
						// the file. For example, a parameter with 3 elements uses this line and
						// the next two.
						nValueStringArraySize				=	getNoOfElements(
											Integer.parseInt(strParameterNumber) );
						straValues			=	new String[nValueStringArraySize];	
						straValues[0]		=	strValue;
												
						// The remaining elements of an array parameter are on
						// the following lines
						for(i=1; i < nValueStringArraySize; i++)
						{
							// The following lines are read whatever their type token says; a file
							// that ends early gives a null line here and the tokenizer throws.
							strLine			=	oBufferedReader.readLine();
							oStringTokenizer=	new StringTokenizer(strLine);
							strMacroType	=	oStringTokenizer.nextToken();
							
							strParameterNumber	=	oStringTokenizer.nextToken();
							strValue			=	oStringTokenizer.nextToken();
							straValues[i]		=	strValue;
						}
						oMacro		=	new CMacro();
						oMacro.initialiseParameterWriteMacro(
												strParameterNumber,
												straValues
													);
						oVector.addElement(oMacro);		
					}
					
					strLine	=	oBufferedReader.readLine();
				}
			}
			catch(IOException e)
			{
				JOptionPane.showMessageDialog(this, "Could not load macro");
			}
			catch(NoSuchElementException e)
			{
				JOptionPane.showMessageDialog(this, "Could not load macro");
				nResult	=	JFileChooser.ERROR_OPTION;
			}
			catch(NullPointerException e)
			{
				JOptionPane.showMessageDialog(this, "Could not load macro");
				nResult	=	JFileChooser.ERROR_OPTION;
			}
			catch(NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, "Could not load macro");
				nResult	=	JFileChooser.ERROR_OPTION;
			}
			finally
			{
				if(oBufferedReader != null)
				{
					try
					{
						oBufferedReader.close();
					}
					catch(IOException e)
					{
					}
				}
			}
			// Refresh even after an error so the table shows whatever was loaded.
			m_oZalveViaTableModel.updateTable();
		}
		// Returns the chooser result, or ERROR_OPTION when a line could not be parsed, so
		// downloadConfigurationDefaultMethod() plays the macro only when a whole file was opened.
		return nResult;
	} // end of loadMacro()


	// ------------------------------------------------------------------
	// getNoOfElements()
	//
	// Get the number of elements for a given parameter number
	//
	// ------------------------------------------------------------------
	private int getNoOfElements(int nParameterNumber)
	{
		Integer	oParameterNumber =	new Integer(nParameterNumber);
		
		CDravaVik oDravaVik = CDravaVik.getInstance();	
		// Throws if the number is not in the database, because getParameter's result is used
		// without a check.
		return oDravaVik.getParameter(
																oParameterNumber).getNoOfElements();
	} // end of getNoOfElements()
	
	
	// ------------------------------------------------------------------
	// uploadConfiguration()
	//
	// Upload the configuration. This can be done in one of two ways, using
	// the default method, or a custom method specified by the user in the
	// application options file.
	//
	// ------------------------------------------------------------------
	private void uploadConfiguration()
	{
		String					strConfigurationUploadClass;
		
		CApplicationOptionsRegistry oApplicationOptionsRegistry =
			CApplicationOptionsRegistry.getInstance();

		strConfigurationUploadClass	=
			oApplicationOptionsRegistry.getConfigurationUploadClass();
		
		// When a custom class is configured, it replaces the default template upload completely.
		if(strConfigurationUploadClass != null)
			uploadConfigurationCustomMethod();
		else
			uploadConfigurationDefaultMethod();
	} // end of uploadConfiguration()
	

	// ------------------------------------------------------------------
	// uploadConfigurationDefaultMethod()
	//
	// Upload the configuration using a default method where all parameters
	// present in the configuration template file are uploaded
	//
	// ------------------------------------------------------------------
	private void uploadConfigurationDefaultMethod()
	{
		int						nParameterNumber;
		FileReader				oFileReader;
		BufferedReader			oBufferedReader;
		String					strLine;
		CControllerRequest		oControllerRequest;
		String					strConfigurationTemplatePath;
		String					strFullConfigurationTemplatePath;
		File					oFile;
		StringTokenizer			oStringTokenizer;
		
		
		oControllerRequest		=	null;
		
		try
		{
			CApplicationOptionsRegistry oApplicationOptionsRegistry =
				CApplicationOptionsRegistry.getInstance();
			
			// Get the configuration template path from the application
			// options file
			strConfigurationTemplatePath	=	oApplicationOptionsRegistry.getConfigurationUploadTemplate();

			// Get the full configuration template path
			strFullConfigurationTemplatePath =
				oApplicationOptionsRegistry.getPathForFile(oApplicationOptionsRegistry.getConfigurationPath(),
				                                           strConfigurationTemplatePath);
			
			// Open the configuration template file
			oFileReader =
				new FileReader(strFullConfigurationTemplatePath);
			oBufferedReader =
				new BufferedReader(oFileReader);
			
			// Open the file into which the configuration upload is going to be
			// saved
			CApplicationPreferencesRegistry oPrefsRegistry =
						CApplicationPreferencesRegistry.getInstance();
			String	strCurrentFilePath	=	oPrefsRegistry.getCurrentFilePath();
			JFileChooser oFileChooser	=	new JFileChooser(strCurrentFilePath);
			oFileChooser.setDialogTitle("Save Configuration Macro");	
			// Cancelling the save dialog returns before any request is sent.
			if(oFileChooser.showSaveDialog(m_oOwnerFrame) != JFileChooser.APPROVE_OPTION)
				return;

			oPrefsRegistry.setCurrentFilePath(
					oFileChooser.getCurrentDirectory().getPath());

			oFile					=	oFileChooser.getSelectedFile();
			FileWriter oFileWriter	=	new FileWriter(oFile);

			// The replies to the read requests are written to this file
			m_oConfigurationBufferedWriter	=	new BufferedWriter(oFileWriter);

			// Upload the configuration	
			strLine		=	oBufferedReader.readLine();
			// Reset before any reads are sent so that errors from an earlier run do not affect
			// this upload's final message.
			m_bErrorOccured	=	false;
			
			while(strLine != null)
			{
				// Get the parameter number
				oStringTokenizer	=	new StringTokenizer(strLine);
				// The first token on each template line must be a parameter number; a blank line
				// or a non-numeric token throws an unchecked exception and stops the upload.
				nParameterNumber	=	Integer.parseInt(oStringTokenizer.nextToken());	

				// Template parameters that are unknown to the parameter database are skipped
				// rather than requested.
				if(CDravaVik.getInstance().
						  doesParameterExist(new Integer(nParameterNumber)) == true)
				{
					oControllerRequest	=	new CControllerRequest();
					oControllerRequest.initialiseParameterReadRequest(
														this,
														ID_CONFIGUPLOADPARAMREAD,
														nParameterNumber);
					m_oController.request(oControllerRequest);
				}	
				
				strLine	=	oBufferedReader.readLine();
			}
		
			oControllerRequest		=	new CControllerRequest();
			oControllerRequest.initialiseNullRequest(
					this,
					ID_CONFIGUPLOADMESSAGE);
			m_oController.request(oControllerRequest);			
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(this,	
			                              "IOException in CZalveViaPanel::uploadConfiguration()");	
		}
	} // end of uploadConfigurationDefaultMethod()
	
	
	// ------------------------------------------------------------------
	// uploadConfigurationCustomMethod()
	//
	// Upload the configuration using a custom method as specified by the
	// user in the application options file
	//
	// ------------------------------------------------------------------
	private void uploadConfigurationCustomMethod()
	{
		String					strConfigurationUploadClass;
		
		CApplicationOptionsRegistry oApplicationOptionsRegistry =
			CApplicationOptionsRegistry.getInstance();

		strConfigurationUploadClass	=
			oApplicationOptionsRegistry.getConfigurationUploadClass();
		
		// If no class is specified, just return
		if(strConfigurationUploadClass == null)
			return;
		
		// Load the specified script
		loadScriptClassFile(strConfigurationUploadClass);
	} // end of uploadConfigurationCustomMethod()
	
	
	// ------------------------------------------------------------------
	// loadScriptClassFile()
	//
	// Load a class .class file and execute it.
	// ------------------------------------------------------------------
	private void loadScriptClassFile(String strScriptClassFileName)
	{
		Object					oObject;
		Class					oClass;
		IClassScript			oClassScript;
		
		try
		{
			// The class named in the options must be on the classpath, have a public no-argument
			// constructor, and implement IClassScript; a wrong type causes an unchecked
			// ClassCastException that is not caught here.
			oClass		=	Class.forName(strScriptClassFileName);
			oObject		=	oClass.newInstance();
			oClassScript =  (IClassScript) oObject;
			// The script receives the frame and the controller and runs in place of the default
			// method.
			oClassScript.execute(m_oOwnerFrame, m_oController);
		}
		catch(ClassNotFoundException e)
		{
			System.out.println("Class " + strScriptClassFileName + " not found exception");
		}
		catch(InstantiationException e)
		{
			System.out.println("Instantiation Exception when trying to instantiate class " +
				strScriptClassFileName);
		}
		catch(IllegalAccessException e)
		{
			System.out.println("IllegalAccessException when trying to instantiate class " +
				strScriptClassFileName);
		}
	} // end of loadScriptClassFile()
	
	
	// ------------------------------------------------------------------
	// downloadConfiguration()
	//
	// Download the configuration
	// This can be done in one of two ways, using
	// the default method, or a custom method specified by the user in the
	// application options file.
	//
	// ------------------------------------------------------------------
	private void downloadConfiguration()
	{
		String					strConfigurationDownloadClass;
		
		CApplicationOptionsRegistry oApplicationOptionsRegistry =
			CApplicationOptionsRegistry.getInstance();

		strConfigurationDownloadClass	=
			oApplicationOptionsRegistry.getConfigurationDownloadClass();
		
		if(strConfigurationDownloadClass != null)
			downloadConfigurationCustomMethod();
		else
			downloadConfigurationDefaultMethod();
	} // end of downloadConfiguration()
	

	// ------------------------------------------------------------------
	// downloadConfigurationDefaultMethod()
	//
	// Download a configuration to the drive using the default method
	//
	// ------------------------------------------------------------------
	private void downloadConfigurationDefaultMethod()
	{
		int						nResult;
		IAccessManager			oAccessManager;

		// The warning is shown before the file dialog and there is no way to cancel at this step.
		JOptionPane.showMessageDialog(
				null,
				"Warning: Ensure the drive is disabled before performing configuration download",
				"Warning",
				JOptionPane.WARNING_MESSAGE);
		
		nResult		=	loadMacro();

		if(
		   (nResult == JFileChooser.APPROVE_OPTION) &&
		   (m_oZalveViaTableModel.getMacros().size() > 0)
		  )
		{
			m_bErrorOccured					=	false;
			oAccessManager					=	m_oController.getAccessManager();
			m_iCurrentAccessLevel			=	oAccessManager.getAccessLevel();
			// Raise the access level to 100 for the whole download; the previous level saved just
			// above is put back only when the reply with ID_CONFIGDOWNLOADLASTPARAM arrives, so a
			// macro with no rows is not played.
			oAccessManager.setAccessLevel(100);

			playMacro();
		}
	} // end of downloadConfigurationDefaultMethod()
	
	
	// ------------------------------------------------------------------
	// downloadConfigurationCustomMethod()
	//
	// Download a configuration to the drive using a custom method
	//
	// ------------------------------------------------------------------
	private void downloadConfigurationCustomMethod()
	{
		String					strConfigurationDownloadClass;
		
		CApplicationOptionsRegistry oApplicationOptionsRegistry =
			CApplicationOptionsRegistry.getInstance();

		strConfigurationDownloadClass	=
			oApplicationOptionsRegistry.getConfigurationDownloadClass();
		
		// If no class is specified, just return
		if(strConfigurationDownloadClass == null)
			return;
		
		// Load the specified script
		loadScriptClassFile(strConfigurationDownloadClass);
	} // end of downloadConfigurationCustomMethod()

	
	// ------------------------------------------------------------------
	// addTableDoubleClickListener()
	//
	// If a table cell is double clicked, this will bring up a dialog
	// displaying the relevant info
	//
	// ------------------------------------------------------------------
	private void addTableDoubleClickListener()
	{
		m_oTable.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e)
			{
				int nRow;
				
				// See if this was indeed a double click
				if(e.getClickCount() == 2)
				{
					// Double-clicking below the last row gives -1 from rowAtPoint, and the get()
					// in createMacroDialog() would then throw.
					nRow	=	m_oTable.rowAtPoint(e.getPoint());
					createMacroDialog(nRow);
				}
			}
		});		
	} // end of addTableDoubleClickListener()
	
	
	// ------------------------------------------------------------------
	// createMacroDialog()
	//
	// Create the macro dialog
	//
	// ------------------------------------------------------------------
	private void createMacroDialog(int nRow)
	{
		CMacro					oMacro;
		Vector					oVector;
		
		// Get the macros
		oVector =	m_oZalveViaTableModel.getMacros();
		oMacro	=	(CMacro)oVector.get(nRow);
		
		new CMacroDlg(m_oOwnerFrame, oMacro, this);
	} // end of createMacroDialog()
	
	
	// ------------------------------------------------------------------
	// scrollToEnd()
	//
	// Scroll down to the last element in the table
	//
	// ------------------------------------------------------------------
	private void scrollToEnd()
	{
		JScrollBar oVerticalScrollBar	=	m_oScrollPane.getVerticalScrollBar();
		// Setting the value to the maximum scrolls to the bottom; Swing limits it to maximum minus
		// the visible extent.
		oVerticalScrollBar.setValue(oVerticalScrollBar.getMaximum());
	} // end of scrollToEnd()
	
	
	// **********************************************************************
	//
	// --  Inner classes  --
	//
	// **********************************************************************
	
	// ------------------------------------------------------------------
	// CZalveViaTableModel
	//
	// The model for the information to be displayed in the Table
	//
	// ------------------------------------------------------------------
	public class CZalveViaTableModel
		extends AbstractTableModel
	{
		// Private data for the inner class
		private Vector<CMacro>			m_oMacros			=	null;
		private String[]			m_oaColumnNames		=
		{
			"Macro Type",
			"Number",
			"Value"
		};
		private static final long serialVersionUID = 1L;
	
		public Vector<CMacro> getMacros()
		{
			return m_oMacros;
		}
		
		public CZalveViaTableModel()
		{
			m_oMacros = new Vector<CMacro>();	
		}
	
		public boolean isCellEditable(int nRow, int nCol)
		{
			return false;
		}
	
		public int getRowCount()
		{
			return m_oMacros.size();
		}
	
		public int getColumnCount()
		{
			return 3;
		}
		
		private int getParameterType(int nNumber)
		{
			Integer oNumber					=	new Integer(nNumber);
			
			CDravaVik oDravaVik =
											CDravaVik.getInstance();
			
			return oDravaVik.getParameter(oNumber).getType();
		}
		
		public Object getValueAt(int nRow, int nCol)
		{
			CMacro					oMacro;	
			Object					oValue			=	null;
			String[]				oaValueStrings	=	null;
			String					strValue		=	null;
			int						nType;
			int						nParameterNumber;			
			
			oMacro					=	m_oMacros.get(nRow);	

			switch(nCol)
			{
				case 0:	// Macro Type
					strValue		=	oMacro.getMacroTypeString();
					break;
				case 1:	// Parameter Number
					strValue		=	oMacro.getParameterNumber();
					break;
					
				case 2: // Parameter Value
					oaValueStrings	=	oMacro.getValueStrings();
					
					if(oaValueStrings == null)
						strValue	=	"N/A";	
					else
					{
						// Formats values by parameter type. For example, {"1","2","3"} shows as
						// "1,2,3", but for TYPE_STRING it shows as "123" with no separators.
						nParameterNumber
										=	Integer.parseInt(oMacro.getParameterNumber());
						nType			=	getParameterType(nParameterNumber);
						int nSize		=	oaValueStrings.length;
							
						strValue		=	"";
						int i;
						for(i=0; i < nSize; i++)
						{
							strValue = strValue + oaValueStrings[i];

							// Put a comma after each element except the last,
							// unless the parameter is of TYPE_STRING
							if( (i < nSize-1) && (nType != IControllerParameter.TYPE_STRING) )
								strValue = strValue + ",";
						}	
					}
					break;
				default:
					strValue		=	"N/A";
					break;
			}

			oValue					=	strValue;
			return oValue;
		}
	
		public String getColumnName(int nIndex)
		{
			return m_oaColumnNames[nIndex];
		}
	
		public void logMacro(CMacro oMacro)
		{
			m_oMacros.addElement(oMacro);
			// Scroll before firing the change, so the position is set from the old table size; the
			// new last row may stay just out of view.
			scrollToEnd();
			updateTable();
		}

		public void clearTable()
		{
			m_oMacros.clear();
			updateTable();
		}
		
		public void updateTable()
		{
			// A whole-table change event makes the JTable reread every row, which is needed
			// because rows are added and removed without per-row events.
			fireTableChanged(new TableModelEvent(this));
		}
	} // End CZalveViaTableModel

	
	// -----------------------------------------------------------------
	// CPopupListener
	//
	// Popup Menu Listener class
	//
	// ------------------------------------------------------------------
	private class CPopupListener
		extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			 maybeShowPopup(e);
		}
		
		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}
		
		private void maybeShowPopup(MouseEvent e)
		{
			// Both press and release are checked because platforms differ in which mouse event is
			// the popup trigger.
			if(e.isPopupTrigger())
			{
				m_oPopupMenu.show(e.getComponent(),
								  e.getX(), e.getY());
			}
		}
	} // end of CPopupListener
} // end of CZalveViaPanel
// **********************************************************************
