package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;

import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

/**
 * CT361FaultHistoryPanel.java
 * 
 * Class to display a panel which shows system fault history information.
 */

public class CT361FaultHistoryPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener {

	private static final long serialVersionUID = 1L;

	// Request IDs
	private final int ID_BYTESUSED = 1;
	private final int ID_CURRENTPOSITION = 2;
	private final int ID_READPOSITION = 3;
	
	private final int ID_TIMESTAMP = 4;
	private final int ID_DATA1 = 5;
	private final int ID_DATA2 = 6;
	private final int ID_READPOSITIONWRITE = 7;
	
	private final int ID_TOTALSIZE = 8;

	
	
	private IController m_oController;
	private String m_strLabel;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private JTextField m_oTextFieldNoOfRecords;
	private JButton m_oButtonUpload;
	private CFaultHistoryTableModel m_oFaultHistoryTableModel;
	
	int m_iNumberOfRows = 10;
	private JTextField m_oTextFieldBytes;
	private JTextField m_oTextFieldCurrentPosition;
	private JTextField m_oTextFieldReadPosition;
	
	private int m_iCurrentRow = 0;
	
	private Vector<CEvent> m_oVectorEvents;

	private CEvent m_oCurrentEvent;
	
	

	private JTable m_oFaultHistoryTable;
	
	private JScrollPane m_oScrollPane;
	
	
	
	
	
	
		
		
		
	private JPanel m_oPanelMain = null;
	private JTextField m_oTextFieldExportFile;
	private JButton m_oButtonBrowseExportFile;
	private JTextField m_oTextFieldNoOfMostRecentRecords;
	private int m_iNoOfMostRecentRecords;
	private JButton m_oButtonUploadMostRecent;
	private JButton m_oButtonExport;
	private boolean m_bUploadMostRecent;
	private BufferedWriter m_oExportBufferedWriter;
	private CT361EventTable m_oEventTable;
	private Frame m_oFrameOwner;
	private int m_iOutstandingRequests = 0;
	
	// Holds the current TotalSize value read from the controller
	private int m_iTotalSize = 0;
	
	// Boolean to indicate whether "Wrap Around" is supported or not for this controller
	private boolean m_bWrapAround = false;
	
	// Radio buttons to determine whether fault history events times are displayed as seconds or calendar time.
	private JRadioButton m_oRadioButtonSeconds;
	private JRadioButton m_oRadioButtonCalendarTime;
	
	/* Boolean to control whether fault history event times are displayed in seconds (false) or calendar time (true)
	*/
	private boolean m_bCalendarTime = false;
	
	
	/**
	 * This method gets the IController object associated with this panel, as required by
	 * the IClassPanel interface.
	 */
	public IController getController()
	{
		return m_oController;
	}

    /**
     * This method gets the label assigned to the panel when the initialise() method
     * is called.
     */
	public String getNodeLabel()
	{
		return m_strLabel;
	}

    /**
     * This method gets the identifier associated with this panel, as declared in the
     * IDockablePanel interface.  It is set to "null".
     */
	public String getIdentifier()
	{
		return "null";
	}



	/**
	 * Constructor method for CT361FaultHistoryPanel, which sets the JPanel to visible,
	 * and calls methods to create the GUI for the controller.
	 */
	public CT361FaultHistoryPanel()
	{
		super();
	    
		setVisible(true);
		
		m_oVectorEvents = new Vector<CEvent>();
		
		createTable();
		createControls();
		addActionListeners();
		loadEventTable();
        
		
	}

	/**
	 * This method is called when the parameter page is closed.  In this case
	 * the state listener is detached.
	 */
	public void onClose()
	{
		m_oController.detachStateListener(this);
	}


    /**
     * Methods declared in the IControllerStateListener interface
     */
	public void onControllerAddressChange()
	{
		int iAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
	}

	/** 
	 * This method is part of the state listener functionality defined by the IControllerStateListener interface.
	 * In this case it is not required but must be included to allow the class to be a state listener.
	 */
	public void onControllerAccessLevelChange()
	{
	}

	
	/**
	 * This method is part of the request/reply functionality defined by the IControllerReplyListener interface.
	 * Replies from the controller are received by this method.  The received reply is decoded according to 
	 * the RequestID contained in the request.
	 */
	public void onControllerReply(CControllerRequest oRequest)
	{
		
		int iRequestID = oRequest.getRequestId();
		String strValueString = oRequest.getValueString();
		
		
		
		try
		{
			switch (iRequestID)
			{
				// Update m_oTextFieldBytes with current number of records used (number of events in Fault History Log)
				case ID_BYTESUSED:
				{
					System.out.println("BytesUsed=errlogsiz: strValueString = " + strValueString);
					
					// Calculate number of records displayed by dividing the number of bytes displayed by 12.
					int iRecordsUsed = Integer.parseInt(strValueString);
					// Each record takes 12 bytes, so 240 bytes gives 20 records; any partial
					// record is dropped by integer division.
					String strRecordsUsed = Integer.toString(iRecordsUsed/12);
					m_oTextFieldBytes.setText(strRecordsUsed);
					System.out.println("ID_BYTESUSED strValueString = " + strRecordsUsed);
					break;
				}
				
				// Update m_oTextFieldCurrentPosition with current position (i.e. records used)
				case ID_CURRENTPOSITION:
				{					

					System.out.println("CurrentPosition=errlogcur: strValueString = " + strValueString);
				
					// Calculate current position, by subtracting 2 and dividing by 12
					int iCurrentPosition = (Integer.parseInt(strValueString)-2)/12;
					String strCurrentPosition = Integer.toString(iCurrentPosition);
					
					// In a "Most Recent" upload this reply only supplies the end point; the read
					// position write below triggers the event reads in its own reply.
					if (m_bUploadMostRecent)
					{
						// Initialise retrieval of the most recent events using the m_iNoOfMostRecentRecords value
						int iStartByteOffset = 0;
						
						m_iNoOfMostRecentRecords = getNoOfMostRecentRecords();
						
						if (iCurrentPosition>=m_iNoOfMostRecentRecords)
						{
							// Enough records are logged before the current position
							iStartByteOffset = ((iCurrentPosition - m_iNoOfMostRecentRecords)*12 + 2);
						}
						else
						{
							// Without wrap around the log cannot be read past its start, so the
							// request is trimmed to the records that exist and the text field is
							// updated to show it.
							if (!m_bWrapAround)
							{
								// Fewer records are logged than requested, so start from the beginning
								iStartByteOffset = 2;
								
								// Reset iNoOfMostRecentRecords to be number of records.
								m_iNoOfMostRecentRecords = iCurrentPosition;
								m_oTextFieldNoOfMostRecentRecords.setText(strCurrentPosition);
							}
							else
							{
								// This is section of code for a controller which supports Wrap Around
								
								// Calculate the number of offset bytes for the start of the first valid record
								int iNumberOfOffsetBytes = (m_iTotalSize-2)%12;
								
								// Aligns the start to the last whole 12-byte slot and steps back
								// over the missing records, e.g. total size 1000 gives (1000-2)%12
								// = 2, and 20 wanted with 5 before the current position gives
								// 1000-2-15*12 = 818, which is again 2 plus a multiple of 12.
								iStartByteOffset = m_iTotalSize - iNumberOfOffsetBytes - (m_iNoOfMostRecentRecords - iCurrentPosition)*12;
							}
							
						}
				
						// Set the row count of the table to the required number of most recent records
						m_oFaultHistoryTableModel.setRowCount(m_iNoOfMostRecentRecords);
						
						
						// Set Read Position parameter to the calculated start offset
						int iReadPosition = iStartByteOffset;
						// The event reads are sent from the ID_READPOSITIONWRITE reply, so they go
						// out after the controller has the new read position.
						makeWriteRequest(1498, ID_READPOSITIONWRITE, Integer.toString(iReadPosition));
					}
					else
					{
						// Set the text field to cuurent position
						m_oTextFieldCurrentPosition.setText(strCurrentPosition);
					}
					
					System.out.println("ID_CURRENTPOSITION strValueString = " + strCurrentPosition);
					break;
				}
				
				// Update m_oTextFieldReadPosition with current Read Position (i.e. offset from start of log)
				case ID_READPOSITION:
				{
					System.out.println("Read Position=errlogptr: strValueString = " + strValueString);
					
					// Calculate Read Position, by subtracting 2 and dividing by 12
					int iReadPosition = (Integer.parseInt(strValueString)-2)/12;
					String strReadPosition = Integer.toString(iReadPosition);
					
					m_oTextFieldReadPosition.setText(strReadPosition);
					System.out.println("ID_READPOSITION strValueString = " + strReadPosition);
					break;
				}
				
				// Populate timestamps in Fault History Log
				case ID_TIMESTAMP:
				{
					System.out.println("ID_TIMESTAMP strValueString = " + strValueString);
					
					decodeTimestamp(strValueString);
					break;
				}
				
				// Populate Temperature, Status and Action in Fault History Log
				case ID_DATA1:
				{
					System.out.println("ID_DATA1 strValueString = " + strValueString);
					
					decodeData1(strValueString);	
					break;
				}
				
				// Populate data in Fault History Log
				case ID_DATA2:
				{
					System.out.println("ID_DATA2 strValueString = " + strValueString);
					
					decodeData2(strValueString);	
					
					// Increment current row (must be incremented here because the 3 reads must happen sequentially
					m_iCurrentRow++;
					System.out.println("***** CT361FaultHistoryPanel::onControllerReply m_iCurrentRow = " + m_iCurrentRow);
					
					// One outstanding count stands for a whole event, so it is only released here,
					// after the third reply.
					m_iOutstandingRequests--;
					updateCursorState();

					// Update the table on-screen
					reDrawTable();
					
					// Ends the "Most Recent" mode once every requested row is in, so later current
					// position replies only update the text field again.
					if ((m_bUploadMostRecent)&&(m_iCurrentRow==m_iNoOfMostRecentRecords))
					{
						// Clear the m_bUploadMostRecent flag
						m_bUploadMostRecent = false;
					}	
					
					break;
				}
				
				// Next step of upload procedure
				case ID_READPOSITIONWRITE:
				{
	
					// A read position write from the plain upload button also replies here; only
					// the "Most Recent" path starts reads from it.
					if (m_bUploadMostRecent)
					{
						for (int iIndex = 0; iIndex < m_iNoOfMostRecentRecords; iIndex++)
						{
							// Read all 3 values (timestamp, data1, data2)
							readEvent();
							m_iOutstandingRequests++;
							updateCursorState();
						}		
						
						// With no records to read no ID_DATA2 reply will arrive, so end the mode here
						if (m_iNoOfMostRecentRecords == 0)
						{
							m_bUploadMostRecent = false;
						}
					}
					
					break;
				}				
				   
				case ID_TOTALSIZE:
				{
					System.out.println("Total Size=errlogtotsiz: strValueString = " + strValueString);	
					
					// Kept for the wrap-around offset sum in the ID_CURRENTPOSITION reply, which
					// is why current position is only read after this value arrives.
					m_iTotalSize = Integer.parseInt(strValueString);						

					// Read Current Position (parameter 1495)
					readCurrentPosition();						
					break;
				}	
				
			}
		}
		catch (IOException exIOException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException in CT361FaultHistoryPanel");
			m_bUploadMostRecent = false;
			m_iOutstandingRequests = 0;
			updateCursorState();
		}
	}
		
	

	
	/**
	 * This method initialises the FaultHistoryPanel, by setting up references to the
	 * owning frame, current controller, tabbed pane to which the panel belongs, and tab name.
	 * This panel also adds the FaultHistoryPanel as a state listener, so that it can receive 
	 * notifications of state changes.
	 */
	public void initialise(Frame oFrameOwner, IController oController, String strTabName, CUndockableTabbedPane oUndockableTabbedPane)
	{
		
		// Keep references to the owning frame, the controller, the tab name, and the undockable tabbed pane
        m_oFrameOwner = oFrameOwner;
		m_oController = oController;
		m_strLabel = strTabName;
		m_oUndockableTabbedPane = oUndockableTabbedPane;
		// Attached here and detached in onClose, so onClose must not run before initialise.
		m_oController.attachStateListener(this);
		
		// Determine whether controller supports wrap around or not
		Integer oParameterTotalSize = new Integer(21207);
		
		
		// The presence of parameter 21207 in the database is what marks wrap-around support; it
		// decides whether "Most Recent" reads total size first.
		if (CDravaVik.getInstance().doesParameterExist(oParameterTotalSize))
		{
			m_bWrapAround = true;
		}
		

		// Read Bytes Used to see how many records are in the Fault History Log (parameter 1494)
		readBytesUsed();
		
		// Read Current Position (parameter 1495)
		readCurrentPosition();
		
		// Read Read Position (parameter 1498)
		readReadPosition();
	}
	
	/**
	 * This method creates the table used to hold the Fault History Log within the Log Tab
	 */
	private void createTable()
	{
		
	    m_oPanelMain = new JPanel();
	    m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));
	    add(m_oPanelMain);
		


		JPanel oPanelTable = new JPanel();
		oPanelTable.setLayout(new BoxLayout(oPanelTable, BoxLayout.Y_AXIS));		
		oPanelTable.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Fault History Table"));
		
		String[] straColumnHeadings = {"Seq",
				   "Time","Temperature","Status","Action","Data2"};
		
		m_oFaultHistoryTableModel = new CFaultHistoryTableModel(straColumnHeadings, m_iNumberOfRows);
		
		m_oFaultHistoryTable = new JTable(m_oFaultHistoryTableModel);
		m_oFaultHistoryTable.getTableHeader().setReorderingAllowed(false);
		m_oFaultHistoryTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		m_oFaultHistoryTable.getColumnModel().getColumn(1).setPreferredWidth(120);
		m_oFaultHistoryTable.getColumnModel().getColumn(2).setPreferredWidth(80);
		m_oFaultHistoryTable.getColumnModel().getColumn(3).setPreferredWidth(250);
		m_oFaultHistoryTable.getColumnModel().getColumn(4).setPreferredWidth(50);
		m_oFaultHistoryTable.getColumnModel().getColumn(5).setPreferredWidth(70);
		
		
		// Create ScrollPane to hold table
		m_oScrollPane = new JScrollPane(m_oFaultHistoryTable);
		
		// Set up Preferred size of parent panel
		m_oScrollPane.setPreferredSize(new Dimension(500,190));
		
		
		
		oPanelTable.add(m_oScrollPane);
		
		
		// Create radio buttons for interpreting and displaying fault history time in seconds or calendar time.
		// Create Panel to hold the Radio Buttons
		JPanel oPanelTimeRadioButtons = new JPanel();
		oPanelTimeRadioButtons.setLayout(new BoxLayout(oPanelTimeRadioButtons, BoxLayout.X_AXIS));
		
		// Create label for radio buttons
		JLabel oLabelTimeRadioButtons = new JLabel("Interpret time as Seconds, or Calendar Time (Seconds since 1/1/1970)");
		oLabelTimeRadioButtons.setPreferredSize(new Dimension(300, 20));
		oPanelTimeRadioButtons.add(oLabelTimeRadioButtons);
		
		// Add spacing between label and radio buttons
		oPanelTimeRadioButtons.add(Box.createRigidArea(new Dimension(100, 0)));
		
		// Create Radio Buttons (use ButtonGroup to contain buttons, so they behave like radio buttons)
		m_oRadioButtonSeconds = new JRadioButton("Seconds");
		m_oRadioButtonSeconds.setActionCommand("Seconds");
		m_oRadioButtonSeconds.setSelected(true);

		
		m_oRadioButtonCalendarTime = new JRadioButton("Calendar Time");
		m_oRadioButtonCalendarTime.setActionCommand("Calendar Time");

		
		ButtonGroup oButtonGroupTimeRadio = new ButtonGroup();
		oButtonGroupTimeRadio.add(m_oRadioButtonSeconds);
		oButtonGroupTimeRadio.add(m_oRadioButtonCalendarTime);

		oPanelTimeRadioButtons.add(m_oRadioButtonSeconds);
		oPanelTimeRadioButtons.add(Box.createRigidArea(new Dimension(20, 0)));
		oPanelTimeRadioButtons.add(m_oRadioButtonCalendarTime);
		oPanelTimeRadioButtons.add(Box.createRigidArea(new Dimension(40, 0)));
		
		// Add the Time Radio button panel to the Table panel
		oPanelTable.add(oPanelTimeRadioButtons);

		
		
		m_oPanelMain.add(oPanelTable);
	}
	
	/**
	 * This method creates the read position, most recent records and export controls.
	 */
	private void createControls()
	{
		JPanel oPanelMain = new JPanel();
		oPanelMain.setLayout(new BoxLayout(oPanelMain, BoxLayout.Y_AXIS));		
		oPanelMain.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Set Read Position"));
		
		JLabel oLabelBytes = new JLabel("Records Used Since last Controller Power-up");
		oLabelBytes.setPreferredSize(new Dimension(230, 20));
		
		m_oTextFieldBytes = new JTextField();
		m_oTextFieldBytes.setPreferredSize(new Dimension(75, 20));
		m_oTextFieldBytes.setEnabled(false);
		m_oTextFieldBytes.setBackground(Color.lightGray);
		m_oTextFieldBytes.setDisabledTextColor(Color.black);
		
		JLabel oLabelCurrentPosition = new JLabel("Event Log Current Position");
		oLabelCurrentPosition.setPreferredSize(new Dimension(240, 20));
		m_oTextFieldCurrentPosition = new JTextField();
		m_oTextFieldCurrentPosition.setPreferredSize(new Dimension(75, 20));
		m_oTextFieldCurrentPosition.setEnabled(false);
		m_oTextFieldCurrentPosition.setBackground(Color.lightGray);
		m_oTextFieldCurrentPosition.setDisabledTextColor(Color.black);
		
		JPanel oPanelRecordsUsedEventLogCurrentPosition = new JPanel();
		oPanelRecordsUsedEventLogCurrentPosition.setLayout(new BoxLayout(oPanelRecordsUsedEventLogCurrentPosition, BoxLayout.X_AXIS));
		oPanelRecordsUsedEventLogCurrentPosition.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelRecordsUsedEventLogCurrentPosition.add(oLabelBytes);
		oPanelRecordsUsedEventLogCurrentPosition.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelRecordsUsedEventLogCurrentPosition.add(m_oTextFieldBytes);
		oPanelRecordsUsedEventLogCurrentPosition.add(Box.createRigidArea(new Dimension(20, 0)));
		oPanelRecordsUsedEventLogCurrentPosition.add(oLabelCurrentPosition);
		oPanelRecordsUsedEventLogCurrentPosition.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelRecordsUsedEventLogCurrentPosition.add(m_oTextFieldCurrentPosition);
		oPanelMain.add(oPanelRecordsUsedEventLogCurrentPosition);
		
		JLabel oLabelEventLogReadPosition = new JLabel("Event Log Read Position");
		oLabelEventLogReadPosition.setPreferredSize(new Dimension(230, 20));
		m_oTextFieldReadPosition = new JTextField();
		m_oTextFieldReadPosition.setPreferredSize(new Dimension(75, 20));
		
		JLabel oLabelNumberOfRecords = new JLabel("Number of records to upload");
		oLabelNumberOfRecords.setPreferredSize(new Dimension(240, 20));
		m_oTextFieldNoOfRecords = new JTextField();
		m_oTextFieldNoOfRecords.setPreferredSize(new Dimension(75, 20));
		m_oTextFieldNoOfRecords.setText("20");
		
		JPanel oPanelEventLogReadPosition = new JPanel();
		oPanelEventLogReadPosition.setLayout(new BoxLayout(oPanelEventLogReadPosition, BoxLayout.X_AXIS));
		oPanelEventLogReadPosition.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelEventLogReadPosition.add(oLabelEventLogReadPosition);
		oPanelEventLogReadPosition.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelEventLogReadPosition.add(m_oTextFieldReadPosition);
		oPanelEventLogReadPosition.add(Box.createRigidArea(new Dimension(20, 0)));
		oPanelEventLogReadPosition.add(oLabelNumberOfRecords);
		oPanelEventLogReadPosition.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelEventLogReadPosition.add(m_oTextFieldNoOfRecords);
		
		oPanelMain.add(Box.createRigidArea(new Dimension(0, 5)));
		oPanelMain.add(oPanelEventLogReadPosition);

		JPanel oPanelUploadFromController = new JPanel();
		m_oButtonUpload = new JButton("Upload from Controller");
		m_oButtonUpload.setPreferredSize(new Dimension(150, 20));
		oPanelUploadFromController.setLayout(new BoxLayout(oPanelUploadFromController, BoxLayout.X_AXIS));
		oPanelUploadFromController.add(Box.createRigidArea(new Dimension(510, 0)));
		oPanelUploadFromController.add(m_oButtonUpload);

		oPanelMain.add(Box.createRigidArea(new Dimension(0, 5)));
		oPanelMain.add(oPanelUploadFromController);
		
		m_oPanelMain.add(oPanelMain);
		
		// ----------------------------------------------------------------
		// ----------------------------------------------------------------
		// Controls for uploading most recent records
		JLabel oLabelNumberOfMostRecentRecords = new JLabel("Number of Most Recent records to upload");
		oLabelNumberOfMostRecentRecords.setPreferredSize(new Dimension(230, 20));
		
		m_oTextFieldNoOfMostRecentRecords = new JTextField();
		m_oTextFieldNoOfMostRecentRecords.setPreferredSize(new Dimension(75, 20));
		m_oTextFieldNoOfMostRecentRecords.setText("20");
		
		m_oButtonUploadMostRecent =  new JButton("Upload from Controller");
		m_oButtonUploadMostRecent.setPreferredSize(new Dimension(150, 20));
		
		JPanel oPanelMostRecentRecords = new JPanel();
		oPanelMostRecentRecords.setLayout(new BoxLayout(oPanelMostRecentRecords, BoxLayout.X_AXIS));		
		oPanelMostRecentRecords.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Most Recent Records"));		
		oPanelMostRecentRecords.add(oLabelNumberOfMostRecentRecords);
		oPanelMostRecentRecords.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanelMostRecentRecords.add(m_oTextFieldNoOfMostRecentRecords);	
		oPanelMostRecentRecords.add(Box.createRigidArea(new Dimension(195, 0)));
		oPanelMostRecentRecords.add(m_oButtonUploadMostRecent);
		
		m_oPanelMain.add(oPanelMostRecentRecords);
		
		
		

 		// Export Error Log to File GUI
		JPanel oPanelExportTableToFile = new JPanel();
		oPanelExportTableToFile.setLayout(new BoxLayout(oPanelExportTableToFile, BoxLayout.X_AXIS));		
		oPanelExportTableToFile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Export Table to File"));
		
		JLabel oLabelExportFile = new JLabel("Export File");
		oLabelExportFile.setPreferredSize(new Dimension(60, 20));
		m_oTextFieldExportFile = new JTextField();
		m_oTextFieldExportFile.setPreferredSize(new Dimension(150, 20));
		
		m_oButtonBrowseExportFile = new JButton("Browse...");
		m_oButtonBrowseExportFile.setPreferredSize(new Dimension(150, 20));		
		
		m_oButtonExport = new JButton("    Export to File    ");
		m_oButtonExport.setPreferredSize(new Dimension(150, 20));		
		
		oPanelExportTableToFile.add(oLabelExportFile);
		oPanelExportTableToFile.add(Box.createRigidArea(new Dimension(3, 0)));
		oPanelExportTableToFile.add(m_oTextFieldExportFile);
		oPanelExportTableToFile.add(Box.createRigidArea(new Dimension(3,0)));
		oPanelExportTableToFile.add(m_oButtonBrowseExportFile);
		oPanelExportTableToFile.add(m_oButtonExport);
		m_oPanelMain.add(oPanelExportTableToFile);	
		

	}
	
	private void addActionListeners()
	{
		// ActionListener for "Upload from Controller" button
		m_oButtonUpload.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)			
			{	
				// Clear the m_oVectorEvents vector
				m_oVectorEvents.clear();
				
				// Update the controller with Requested Read Position
				updateReadPositionFromDialog();
				
				// Clear Table in GUI
				clearTable();
				
				// Reset the current row counter
				m_iCurrentRow = 0;	
				
				// Initialise the required number of records
				int iNoOfRecords = getNoOfRecords();
				
				// Set the row count of the table to the required number of records
				m_oFaultHistoryTableModel.setRowCount(iNoOfRecords);
				
				// Loop for iNoOfRecords times, and read event details for each.
				for (int iIndex = 0; iIndex < iNoOfRecords; iIndex++)
				{
					// Read all 3 values (timestamp, data1, data2)
					readEvent();
					// Counted once per event, matching the single decrement in the ID_DATA2 reply.
					m_iOutstandingRequests++;
					updateCursorState();
				}		
			
				// Read Bytes Used to see how many records are in the Fault History Log (parameter 1494)
				readBytesUsed();
				
				// Read Current Position (parameter 1495)
				readCurrentPosition();
				
				// Read Read Position (parameter 1498)
				readReadPosition();
					
			}
		});


		// -------------------------------------------------------------------------------------
		// Browse button for export file
		m_oButtonBrowseExportFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)
			{
				exportFileSelectionDialog();
			}
		}	
		);
		
		// -------------------------------------------------------------------------------------
		// Export button for Fault History Table
		m_oButtonExport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)
			{
				if (m_oTextFieldExportFile.getText().length() > 0)
				{
					// Export File name has been selected, do the export.
					ExportVectorToFile();
				}
				else
				{
					// Export File name has not been selected, show message dialog box.
					JOptionPane.showMessageDialog(m_oFrameOwner, "User must Select/Enter export file name.");
				}
			}
				
		}
		);
		
		// -------------------------------------------------------------------------------------
		// Upload "Most Recent" button.
		// Read Current Position, set the read position to created number of records from current 
		// position.
		m_oButtonUploadMostRecent.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)
			{
				// Set flag to initiate upload, in onControllerReply section
				m_bUploadMostRecent = true;
				
				// Clear the m_oVectorEvents vector
				m_oVectorEvents.clear();
				
				// Clear Table in GUI
				clearTable();
				
				// Reset the current row counter
				m_iCurrentRow = 0;
				
				
				// With wrap around the total size is read first, and its reply then reads the
				// current position.
				if (m_bWrapAround)
				{
					// Read Total Size (parameter 21207)
					readTotalSize();
				}
				else
				{
					// Read Current Position (parameter 1495)
					readCurrentPosition();
				}
				
			}
		});
		
		// -------------------------------------------------------------------------------------
		// Time/Calendar Time Radio Button Handlers
		m_oRadioButtonSeconds.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)			
			{
				String strActionCommand = oEvent.getActionCommand();
				if (strActionCommand == "Seconds")
				{
					m_bCalendarTime = false;

					// Re-draw the Fault History table.
					reDrawTable();
				}
				
			}
		});
		
		m_oRadioButtonCalendarTime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)			
			{
				String strActionCommand = oEvent.getActionCommand();
				if (strActionCommand == "Calendar Time")
				{
					m_bCalendarTime = true;

					// Re-draw the Fault History table.
					reDrawTable();
				}
				
			}
		});
		
	}
	
	/**
	 * This method loads the shared CT361EventTable instance which is used for
	 * looking up event names from status codes.
	 */
	private void loadEventTable()
	{
		m_oEventTable = CT361EventTable.getInstance();
	}
	
	/**
	 * This method makes a read request to the controller, to read the value of parameter 1494,
	 * which is Errors Logged.
	 */
	private void readBytesUsed()
	{
		makeReadRequest(1494, ID_BYTESUSED);
	}

	/**
	 * This method makes a read request to the controller, to read the value of parameter 1495,
	 * which is Log Index (or Log Current Position).
	 */
	private void readCurrentPosition()
	{
		makeReadRequest(1495, ID_CURRENTPOSITION);
	}
	
	/**
	 * This method makes a read request to the controller, to read the value of parameter 1498,
	 * which is Log Pointer (or Log Current Read Position).
	 */
	private void readReadPosition()
	{
		makeReadRequest(1498, ID_READPOSITION);
	}
	
	/**
	 * This method makes a read request to the controller, to read the value of parameter 21207,
	 * which is Log Total Size.
	 */
	private void readTotalSize()
	{
		makeReadRequest(21207, ID_TOTALSIZE);
	}
	
	/**
	 * This method makes 3 read requests to the controller, to read the values of parameters 
	 * 1499, 1500 and 1501, which are Timestamp, Data 1 and Data 2 respectively.
	 */
	private void readEvent()
	{
		// Three reads per event; the order of these calls matches the decode order in
		// onControllerReply.
		makeReadRequest(1499, ID_TIMESTAMP);
		makeReadRequest(1500, ID_DATA1);
		makeReadRequest(1501, ID_DATA2);
	}	
	
	/**
	 * This method updates the Read Position controller parameter with the value provided in 
	 * the Read Position textbox within the GUI.
	 */
	private void updateReadPositionFromDialog()
	{
		// Retrieve the record number from the text field, then multiply it by 12 then 
		// add 2, and write it to the controller parameter Read Position
		int iReadPosition = 12*Integer.parseInt(this.m_oTextFieldReadPosition.getText()) + 2;
		
		// Write the start byte offset to Read Position parameter of controller (ID_READPOSITIONWRITE)
		makeWriteRequest(1498, ID_READPOSITIONWRITE, Integer.toString(iReadPosition));
	}
	
	/**
	 * This method packages up the parameters for doing a "read" request, and passes it
	 * to the controller.  The request is for a read, and specifies the parameter number,
	 * plus is an application specific ID (identifier).  In this case, the identifier
	 * (request ID) is employed by the onControllerReply method, to allow the panel to
	 * distinguish between replies from different read requests.
	 */
	private void makeReadRequest(int iParameterNumber, int iIdentifier)
	{
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterReadRequest(this, iIdentifier, iParameterNumber);
	    m_oController.request(oRequest);
	}
	
	/**
	 * This method packages up the parameters for doing a "write" request, and passes it
	 * to the controller.  The request is for a write, and specifies the parameter number,
	 * the request ID, plus the parameter value to be written.
	 */
	private void makeWriteRequest(int iParameterNumber, int iIdentifier, String strValue)
	{
		// Initialise the controller request
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterWriteRequest(this, iIdentifier, iParameterNumber, strValue);
	    m_oController.request(oRequest);
	}	
	
	/**
	 * This method clears the Fault History Table in the GUI.
	 */
	private void clearTable()
	{
		int iNumberOfRows = m_oFaultHistoryTableModel.getRowCount();
		int iNumberOfColumns = m_oFaultHistoryTableModel.getColumnCount();
		
		for (int iRow = 0; iRow < iNumberOfRows; iRow++)
		{
			for (int iCol = 0; iCol < iNumberOfColumns; iCol++)
			{
				m_oFaultHistoryTable.setValueAt("", iRow, iCol);
			}
		}
		
	}
	
	/**
	 * This method re-draws the Fault History Table in the GUI from the contents 
	 * of m_oVectorEvents
	 */
	private void reDrawTable()
	{
		int iNumberOfRows = m_oFaultHistoryTableModel.getRowCount();
		int iNumberOfColumns = m_oFaultHistoryTableModel.getColumnCount();
		
		// Iterate for every Row
		for (int iRow = 0; iRow < iNumberOfRows; iRow++)
		{
			// Check that this Row Number is within the bounds for m_oVectorEvents
			if (iRow < m_oVectorEvents.size())
			{
				// Retrieve the required Row
				CEvent oEvent = m_oVectorEvents.get(iRow);

				// Populate FaultHistoryTable
				m_oFaultHistoryTable.setValueAt(oEvent.getSeq(), iRow, 0);
				
				if (m_bCalendarTime == true)
				{
					m_oFaultHistoryTable.setValueAt(oEvent.getTimeCalendar(), iRow, 1);
				}
				else
				{
					m_oFaultHistoryTable.setValueAt(oEvent.getTimeSeconds(), iRow, 1);
				}
				m_oFaultHistoryTable.setValueAt(oEvent.getTemp(), iRow, 2);
				m_oFaultHistoryTable.setValueAt(oEvent.getStatusCode(), iRow, 3);
				m_oFaultHistoryTable.setValueAt(oEvent.getAction(), iRow, 4);
				m_oFaultHistoryTable.setValueAt(oEvent.getErrCode(), iRow, 5);
			}
		}
			
	}	
	
	/**
	 * 
	 * The following class is used to force the columns to be non-editable
	 *
	 */
	private class CFaultHistoryTableModel  extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		public CFaultHistoryTableModel(String[] straColumnHeadings, int iNumberOfRows)
		{
			super(straColumnHeadings, iNumberOfRows);
		}
		
		public boolean isCellEditable(int iRow, int iCol)
		{
			return false;
		}
	}
	
	/**
	 * This method decodes the timestamp received from the controller, and stores it within
	 * the corresponding row in the Fault History Table.
	 */
	private void decodeTimestamp(String strTimestamp)
	{
		// Set the Sequence 
		String strSeq = Integer.toString(m_iCurrentRow);
		m_oFaultHistoryTable.setValueAt(strSeq, m_iCurrentRow, 0);
		
		// INSTANTIATE CEvent for the current event
		m_oCurrentEvent = new CEvent();
		
		// Store SEQ and TIME (Seconds)
		m_oCurrentEvent.setSeq(strSeq);
		m_oCurrentEvent.setTimeSeconds(strTimestamp);

		// Store TIME (Calendar Time)
		String strTimeCalendar = "";
		try 
		{
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			// The timestamp is seconds and Date takes milliseconds, hence the factor of 1000; the
			// text is formatted in the default time zone.
			strTimeCalendar = oSimpleDateFormat.format(new Date(Long.parseLong(strTimestamp)*1000));
			
		}
		catch (Exception ex)
		{
			// A timestamp that does not parse as a number shows as "N/A" in calendar view, while
			// the seconds view still shows the raw string.
			strTimeCalendar = "N/A";
		}

		m_oCurrentEvent.setTimeCalendar(strTimeCalendar);
		
		
		// Display Time in either Calendar format or Seconds.
		if (m_bCalendarTime == true)
		{
			m_oFaultHistoryTable.setValueAt(strTimeCalendar, m_iCurrentRow, 1);
		}
		else
		{
			m_oFaultHistoryTable.setValueAt(strTimestamp, m_iCurrentRow, 1);
		}		
		
	}
	
	/*
	 * This method decodes data 1 received from the controller, and calculates and stores
	 * the status code received from it.  This status code is then used to lookup the
	 * event name within the CT361EventTable object.  It is the
	 * event name which is stored within the corresponding row of the Fault History Table.
	 */
	
	private void decodeData1(String strData1) throws IOException
	{

		long iData1 = Long.parseLong(strData1);

		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
	    DataOutputStream oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
	    // Written big-endian into 8 bytes, so indexes 4 to 7 hold the low 32 bits of the value.
	    oDataOutputStream.writeLong(iData1);
	
	    byte[] abyteData1 =  oByteArrayOutputStream.toByteArray();
	    

	    // Read value of Temperature from byte array, and store into fault history table
	    byte byteTemperature = abyteData1[4];
	    String strByteTemperature = Byte.toString(byteTemperature);
	    m_oFaultHistoryTable.setValueAt(strByteTemperature, m_iCurrentRow, 2);

	    // Create a byte array with length 4, and store last two bytes of data1 into it
	    	    
	    byte[] abyteStatus = new byte[4];
	    abyteStatus[0] = 0;
	    abyteStatus[1] = 0;
	    abyteStatus[2] = abyteData1[6];
	    abyteStatus[3] = abyteData1[7];
	    
	    // Read value of Status from byte array
	    
	    
	    ByteArrayInputStream oBAinputstream = new ByteArrayInputStream(abyteStatus);
	    DataInputStream oindata = new DataInputStream(oBAinputstream);
	    int iStatusCode = oindata.readInt();
	    System.out.println ("CT361FaultHistory.decodeData1:  iStatusCode = " + iStatusCode);
        
	    String strStatus = m_oEventTable.getEventString(iStatusCode);
	    m_oFaultHistoryTable.setValueAt(strStatus, m_iCurrentRow, 3);

	    // Read value of Action from byte array, and store into fault history table
	    // Values for action should appear as SET or CLEAR, rather than 1 and 2.
	    byte byteAction = abyteData1[5];
	    String strAction = Byte.toString(byteAction);
	    
	    // Action values other than 1 and 2 are shown as their plain number.
	    if (strAction.equals("1"))
	    {
	    	strAction = "Set";
	    }
	    else if (strAction.equals("2"))
	    {
	    	strAction = "Clear";
	    }
	    
	    m_oFaultHistoryTable.setValueAt(strAction, m_iCurrentRow, 4);	

	    // used for export to file function
	    m_oCurrentEvent.setTemp(strByteTemperature);
	    m_oCurrentEvent.setStatusCode(strStatus);
	    m_oCurrentEvent.setAction(strAction);
	}
	
	/**
	 * This method decodes data 2 received from the controller, and stores the error code
	 * data (hex value) received from it.
	 */
	private void decodeData2(String strData2) throws IOException
	{
	    // Error Code is displayed for all instances of fault history events.
	    long iHexValue = Long.parseLong(strData2);
	    // Shown as upper-case hex with a 0x prefix, e.g. 255 becomes "0xFF"; a negative value
	    // gives all 16 hex digits.
	    String strHexValue = Long.toHexString(iHexValue);
	    strHexValue = strHexValue.toUpperCase();
	    strHexValue = "0x" + strHexValue;
	    m_oFaultHistoryTable.setValueAt(strHexValue, m_iCurrentRow, 5);

	    m_oCurrentEvent.setErrCode(strHexValue);
	    
	    // The event is only added to the vector here, so export and redraw see an event only after
	    // all three of its replies.
	    m_oVectorEvents.add(m_oCurrentEvent);
	    
	}
	
	/**
	 * This method determines and returns the number of fault history event records specified
	 * by the GUI (i.e. content of textbox).
	 */
	private int getNoOfRecords()
	{
		int iNoOfRecords = Integer.parseInt(this.m_oTextFieldNoOfRecords.getText());
		
		return iNoOfRecords;
	}
	
	/**
	 * This class is used to form objects representing events.  This provides 
	 * greater functionality when searching and sorting events.
	 */
	private class CEvent
	{
		private String m_strSeq;
		private String m_strTimeSeconds;
		private String m_strTimeCalendar;
		private String m_strTemp;
		private String m_strAction;
		private String m_strStatusCode;
		private String m_strErrCode;
        


		/**
		 * Constructor method for CEvent class
		 */
		public CEvent()
		{
		}
		
		public void setSeq(String strSeq)
		{
			m_strSeq = strSeq;
		}
		
		public void setTimeSeconds(String strTimeSeconds)
		{
			m_strTimeSeconds = strTimeSeconds;
		}

		public void setTimeCalendar(String strTimeCalendar)
		{
			m_strTimeCalendar = strTimeCalendar;
		}
		
		public void setTemp(String strTemp)
		{
			m_strTemp = strTemp;
		}
		
		public void setAction(String strAction)
		{
			m_strAction = strAction;
		}
		
		public void setStatusCode(String strStatusCode)
		{
			m_strStatusCode = strStatusCode;
		}
		
		public void setErrCode(String strErrCode)
		{
			m_strErrCode = strErrCode;
		}
							
		public String getSeq()
		{
			return m_strSeq;
		}
		
		public String getTimeSeconds()
		{
			return m_strTimeSeconds;
		}
		
		public String getTimeCalendar()
		{
			return m_strTimeCalendar;
		}
		
		public String getTemp()
		{
			return m_strTemp;
		}
		
		public String getAction()
		{
			return m_strAction;
		}
		
		public String getStatusCode()
		{
			return 	m_strStatusCode;
		}
		
		public String getErrCode()
		{
			return 	m_strErrCode;
		}

	}

	

	/**
	 * This class defines the comparator used to sort the list of CEvent objects by
	 * status. 
	 */
	private class CEventComparatorStatus implements Comparator
	{
		/**
		 * This method overrides the compare() method, and returns an int to
		 * indicate the order. 
		 */
		public int compare(Object oObject1, Object oObject2)
		{
			CEvent oEvent1 = (CEvent) oObject1;
			CEvent oEvent2 = (CEvent) oObject2;		
			// Status strings are compared as text, so the order is alphabetical by event name.
			return oEvent1.getStatusCode().compareTo(oEvent2.getStatusCode());

		}	
		
		/**
		 * This method overrides the equals() method, 
		 */
		public boolean equals(Object oObject)
		{
			return super.equals(oObject);
		}		
	}	
	

	/**
	 * This class defines the comparator used to sort the list of Events by
	 * time. 
	 */
	private class CEventComparatorTime implements Comparator
	{
		/**
		 * This method overrides the compare() method, and returns an int to
		 * indicate the order. 
		 */
		public int compare(Object oObject1, Object oObject2)
		{
			CEvent oEvent1 = (CEvent) oObject1;
			CEvent oEvent2 = (CEvent) oObject2;		
			// Seconds are compared as strings, so "100" sorts before "99".
			return oEvent1.getTimeSeconds().compareTo(oEvent2.getTimeSeconds());

		}	
		
		/**
		 * This method overrides the equals() method, 
		 */
		public boolean equals(Object oObject)
		{
			return super.equals(oObject);
		}		
	}	
	



	
	/**
	 * This method defines the method used to initiate the file selection dialog
	 * box for the Export Fault History Table to File function.  Having selected the
	 * file, the name is stored within the m_oTextFieldExportFile text field.
	 */
	
    private String exportFileSelectionDialog()
    {
        int iReturnValue;
        String strPath;

        CApplicationPreferencesRegistry oPreferenceRegistry = 
            CApplicationPreferencesRegistry.getInstance();

        // Extract the current file path used by the application,
        // so that the dialog knows where it should start from
        String strExportFilePath = oPreferenceRegistry.getCurrentFilePath();

        // Instantiate a JFileChooser using the current file path		
        JFileChooser oJFileChooser = new JFileChooser(strExportFilePath);

        // Prevent multiple selection of files
        oJFileChooser.setMultiSelectionEnabled(false);

        // Set the default file filter to be only .csv files
        CEditorFileFilter oEditorFileFilter = new CEditorFileFilter();
        oJFileChooser.addChoosableFileFilter(oEditorFileFilter);
        oJFileChooser.setFileFilter(oEditorFileFilter);

        // Create the actual file selection window
        iReturnValue = oJFileChooser.showDialog(this.m_oFrameOwner, "Select Export File");

        // If the user has selected a file
        if (iReturnValue == JFileChooser.APPROVE_OPTION)
        {
            // store the new path in the preferences registry for the application
            oPreferenceRegistry.setCurrentFilePath(oJFileChooser.getCurrentDirectory().getPath());

            // Get the path of the file selected
            File oFileSaved = oJFileChooser.getSelectedFile();
            strPath = oFileSaved.getPath();
            this.m_oTextFieldExportFile.setText(strPath);
            
            return strPath;
        }
        else
        {
            // the operation was cancelled, so return null
            return null;
        }				
    }	
    
    /**
     * This class defines the file filter required by the export file dialog
     */
    private class CEditorFileFilter extends FileFilter
    {
        private String[] m_aExtensions = new String [] {"csv"};
        private String m_strDescription = "Export Error Log Files (*.csv)";

        public CEditorFileFilter()
        {
        }

        /**
         * Directories are always accepted so the user can move through folders in the dialog.
         */
        public boolean accept(File oFile)
        {
            if (oFile.isDirectory())
            {
                return true;
            }

            String strFilename = oFile.getName().toLowerCase();
            for (int iIndex = 0; iIndex < m_aExtensions.length; iIndex++)	
                if (strFilename.endsWith(m_aExtensions[iIndex]))
                {
                    return true;
                }
            return false;
        }
        
        public String getDescription()
        {
            return m_strDescription;
        }
    }


    /**
     * This method returns the value in the text field controlling the number of
     * records to be uploaded for the "Most Recent" upload function
     */
	private int getNoOfMostRecentRecords() 
	{
		return Integer.parseInt(m_oTextFieldNoOfMostRecentRecords.getText());
	}
	
	/** 
	 * This method is used to export the Fault History Table contents from the Vector
	 * to a CSV file.
	 */
	private void ExportVectorToFile()
	{
		FileWriter oFileWriter;
				
		try
		{
			oFileWriter = new FileWriter(m_oTextFieldExportFile.getText());
			m_oExportBufferedWriter = new BufferedWriter(oFileWriter);
			
			// Write Header Line
			if (m_bCalendarTime)
			{
				m_oExportBufferedWriter.write("Seq,Time,Time (Calendar),Temp,Action,Event (Status Code),Error Code");
				m_oExportBufferedWriter.newLine();
			}
			else
			{
				m_oExportBufferedWriter.write("Seq,Time,Temp,Action,Event (Status Code),Error Code");
				m_oExportBufferedWriter.newLine();
			}
			
			
			// Get enumeration and iterate through vector
			Enumeration oEnumerationVectorElements = m_oVectorEvents.elements();
			
			while (oEnumerationVectorElements.hasMoreElements())
			{
				CEvent oEvent = (CEvent) oEnumerationVectorElements.nextElement();
				
				m_oExportBufferedWriter.write(oEvent.getSeq() + ",");
				m_oExportBufferedWriter.write(oEvent.getTimeSeconds() + ",");
				
				if (m_bCalendarTime)
				{
					m_oExportBufferedWriter.write(oEvent.getTimeCalendar() + ",");
				}
	
				m_oExportBufferedWriter.write(oEvent.getTemp() + ",");
				m_oExportBufferedWriter.write(oEvent.getAction() + ",");
				m_oExportBufferedWriter.write(oEvent.getStatusCode() + ",");
				m_oExportBufferedWriter.write(oEvent.getErrCode());
				m_oExportBufferedWriter.newLine();
			}
			
			
			
			
			m_oExportBufferedWriter.flush();
			// Closing the writer also closes the FileWriter under it.
			m_oExportBufferedWriter.close();
		}
		catch (IOException exIOException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException in CT361FaultHistoryPanel::ExportVectorToFile()");			
		}

	}

	
	/**
	 * This method is used to make the pointer a "wait" cursor
	 */
	private void setWaitCursor()
	{
		m_oFrameOwner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	
	/**
	 * This method is used to make the pointer a "default" cursor
	 */
	private void setDefaultCursor()
	{
		m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));		
	}
	
	/**
	 * This method applys the correct cursor state to the pannel
	 */
	private void updateCursorState()
	{
		if (m_iOutstandingRequests>0)
		{
			// Set Cursor to WAIT cursor
			setWaitCursor();
		}
		else
		{
			// Set Cursor to DEFAULT cursor
			setDefaultCursor();
		}		
	}

}
