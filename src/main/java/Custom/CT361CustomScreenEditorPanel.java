package Custom;

import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;
import DravaVik.CControllerParameterException;
import DravaVik.IDravaVik;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CMainFrame;
import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CComboBoxControl;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *
 * This class is responsible for providing a UI to allow the user to generate an XML file which defines a dialog
 * box which can be loaded by the Custom Screens Navigator Node.
 *
 * In addition the class adds the generated screen file to the navigator definition file.
 *
 * This class is intended to be a basic tool to allow some simple custom screens to be created on site.
 * This tool supports basic Edit Boxes and Bit displays etc.
 * 
 */
public class CT361CustomScreenEditorPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel{
	private static final long serialVersionUID = 1L; // From JPanel
	/**
	 * Logger.getLogger returns the same logger for the same name, so the level set in the
	 * constructor applies to every user of this name.
	 */
	private static Logger m_oLogger = Logger.getLogger("Custom.CT361CustomScreenEditorPanel");

	// Screen Location Frame (Top frame)
	private JButton m_oButtonNewScreen;		
	private JButton m_oButtonOpenScreen;	
	private JButton m_oButtonSaveScreen;	
	private JLabel m_oLabelScreenFile;
	/**
	 * Save reads its target path from this field, the chooser writes the chosen path into it, and
	 * New clears it.
	 */
	private JTextField m_oTextFieldScreenFile;
	private JButton m_oButtonChooseFile;

	// Dialog Title Frame
	private JLabel m_oLabelDialogTitle;
	/**
	 * The text is copied into the DialogTitle element on each save; clearInitNewDOM blanks it and
	 * loadConfigFile fills it from the opened file.
	 */
	private JTextField m_oTextFieldDialogTitle;

	// Define the table to be placed within a panel (Parameter Entry Frame)
	private DefaultTableModel m_oTableModel;	// Set to non-editable
	private JScrollPane m_oScrollPane;			// To scroll down the table
	private JTable m_oTable;	
	/**
	 * The number of slots in each row array; the table gets one extra column. The bit and combo
	 * layouts below must fit in these 100 slots, and the highest slot they use is 61, for the
	 * tenth BitDisplay bit (7 + 6*9).
	 */
	private int m_iNumOfArgs = 100;				// number of table cells per row 	
	/**
	 * A fixed row count for the table model; redrawTable never shows rows of m_alRows beyond this
	 * count.
	 */
	private int m_iNumOfRows = 100;				// number of table rows to show	
	/**
	 * The backing store for the table. Entry i is table row i, slot 0 holds the item type and slot
	 * k holds the value shown in column k. It must stay index-aligned with m_alDialogItemElements.
	 */
	private ArrayList<String []> m_alRows = new ArrayList<String[]>(); // Stored the array of table rows

	// Popup menu, invoked by right mouse down
	private JPopupMenu m_oPopupMenu;
	private JMenuItem m_oMenuItemArrayTableControl;
	private JMenuItem m_oMenuItemBitDisplay;
	private JMenuItem m_oMenuItemBitModify;
	private JMenuItem m_oMenuItemButton;
	private JMenuItem m_oMenuItemRunButton;
	private JMenuItem m_oMenuItemColumnSeparator;
	private JMenuItem m_oMenuItemComboBox;
	private JMenuItem m_oMenuItemCustomHyperlink;
	private JMenuItem m_oMenuItemEditBox;
	private JMenuItem m_oMenuItemEmptyLine;
	private JMenuItem m_oMenuItemHyperlink;
	private JMenuItem m_oMenuItemIcon;
	private JMenuItem m_oMenuItemMacroButton;
	private JMenuItem m_oMenuItemMainLabel;
	private JMenuItem m_oMenuItemParameterNumberComboBoxControl;
	private JMenuItem m_oMenuItemParameterNumberTextFieldControl;
	private JMenuItem m_oMenuItemPasswordBox;
	private JMenuItem m_oMenuItemSectionLabel;
	private JMenuItem m_oMenuItemStringControl;
	private JMenuItem m_oMenuItemText;
	/**
	 * The only menu entry that removes anything; every other item opens the entry dialog for its
	 * own item type.
	 */
	private JMenuItem m_oMenuItemDelete;

	// Remaining Attributes
	private Frame m_oFrameOwner;				// parent frame (CMainFrame)
	/**
	 * Null until initialise runs. isParameterReadable and onClose use it, and it is passed to
	 * every entry dialog, so files should be opened only after initialise.
	 */
	private IController m_oController;
	/**
	 * Set in initialise and used only to forward address changes for this panel's tab.
	 */
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;					// Name to put on Tab
	/**
	 * Replaced as a whole by clearInitNewDOM and loadConfigFile; saveConfigFile writes whatever
	 * tree it holds at that moment.
	 */
	private Document m_oDocument;				// XML dialog document

	/**
	 * The row where the next loaded item goes. New and Open reset it to 0, and each add...ToDialog
	 * method increments it only when it actually adds a row, so during a load it equals
	 * m_alRows.size().
	 */
	private int m_iCurrentRow;					// Gets incremented when new rows are added

	/**
	 * An upper bound of 10 on combo box entries and on bits per BitDisplay or BitModify item.
	 * Insert, update and load all apply it, comparing it with int loop indices through unboxing.
	 */
	Integer m_oMaxNumComboBoxEntries = new Integer(10); // limit the number of combo box options and bits

	private String m_strFirmwareFile;    			// Full path of firmware file
	private File m_oFirmwareFile;        			// File object
	private FileInputStream m_oFirmwareFileInputStream;

	/**
	 * Index i holds the DOM element behind table row i. Delete, update and insert all find
	 * elements by the selected row, so every change to m_alRows must be mirrored here at the same
	 * index.
	 */
	private ArrayList<Element> m_alDialogItemElements = new ArrayList<Element>(); // Saves the list of elements for Table Entry Dialog
	/**
	 * Parent of all DialogItem elements. A new item goes in front of the element tracked at the
	 * next row, or at the end, so its DialogItem children keep the table's row order.
	 */
	private Element m_oElementDialogItems;			// Element holding the Dialog Items
	/**
	 * Null for a fresh DOM until the first save adds the element; after a load it points at the
	 * file's own DialogTitle element.
	 */
	private Element m_oElementDialogTitle;			// Screen Title
	/**
	 * The root of the screen content: DialogTitle, when present, is its first child, and
	 * DialogItems follows it.
	 */
	private Element m_oElementDialog;				// Entire Dialog
	/**
	 * Set in the constructor before clearInitNewDOM. Every element created or looked up in this
	 * class uses it, and JDOM lookups match on the namespace, so children in another namespace are
	 * not found.
	 */
	private Namespace m_oNamespace;                 // Name space of the xml file

	// - Accessor Methods -----------------------------------------------------------------------------------------

	public IController  getController(){ return m_oController;}
	public String getNodeLabel(){ return m_strLabel;}
	/**
	 * Returns the four-letter string, not a null reference.
	 */
	public String getIdentifier(){ return "null";}

	// -- Methods Overridden from JPanel --------------------------------------------------------------------------

	/**
	 * Default Constructor.
	 */
	public CT361CustomScreenEditorPanel()
	{
		// Level.ALL means the logger itself no longer filters any message by level.
		m_oLogger.setLevel(Level.ALL);
		m_oLogger.info("entering");
		setVisible( true );

		// The order matters here. createControls builds the table and scroll pane that
		// addPopupListeners attaches to, and createMenu must create the menu items before
		// addActionListeners registers listeners on them.
		createControls();	// Add UI components
		createMenu();		// Create popup menu
		addPopupListeners();// Add mousedown listeners
		addActionListeners();

		// The namespace must be set before clearInitNewDOM, because that method builds every
		// element in it. clearInitNewDOM also writes the title field, so it has to run after
		// createControls.
		m_oLogger.info("exiting");

		// Create the name space
		m_oNamespace = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");

		// Add in basic elements which need to be inserted into the JDOM tree
		clearInitNewDOM();
	}

	/**
	* Called when closing a tab
	*/
	public void onClose()
	{
		// This needs initialise to have run, because m_oController is set only there; it undoes
		// the attachStateListener call made in initialise.
		m_oController.detachStateListener( this );
		System.out.println( "CT361SerialDownloadPanel - onClose" );
	}
	
	/** 
	 * Add address to tab label whenever the address changes
	 */
	public void onControllerAddressChange() {
		// Reachable only after initialise has attached this listener and set both fields used
		// here; the new address goes to the tabbed pane together with this panel and its label.
		int iAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange( this, iAddress, m_strLabel );
	}

	/** 
	* Notification of the fact that the access level has just changed for a controller.
	*/
	public void onControllerAccessLevelChange() {
	}

	/** 
	* Initialise this panel.  Assumes that the calling method will set the visibility on in this component.
	* @param  frame - the owner frame that in which this panels components will either be displayed OR a dialog owned by this frame will be displayed.
	* @param  controller - information relating to the controller you are connected to.
	* @param oStrLabel - The name that has been given to put on the tab
	* @param  undockableTabbedPane - this panel is maintained within the tabbed pane see <code>CUndockableTabbedPane</code> for details.
	*/
	public void initialise(Frame frame, IController controller, String oStrLabel, CUndockableTabbedPane undockableTabbedPane) {
		m_oLogger.info("entering");
		// The owner of every dialog and message box. addCustomFileToNavigator casts it to
		// CMainFrame, so the caller must pass a frame of that type.
		m_oFrameOwner = frame;
		m_oController = controller;
		m_strLabel = oStrLabel;
		m_oUndockableTabbedPane = undockableTabbedPane;
		// Registers for address changes. onClose detaches the listener, so each initialise call
		// should be matched by one onClose.
		m_oController.attachStateListener(this); // to listen for changes to the controller's address
	}

	/**
	 * Create the UI components
	 */
	private void createControls( ){
		// Screen Location Frame (Top frame, containing 3 components
		m_oButtonNewScreen = new JButton( "New Screen" );		
		m_oButtonOpenScreen = new JButton( "Open Screen..." );	
		m_oButtonSaveScreen = new JButton ("Save/Create Screen");	
		m_oLabelScreenFile = new JLabel("Screen File");
		m_oTextFieldScreenFile = new JTextField();
		m_oButtonChooseFile = new JButton("Choose File...");

		m_oLabelDialogTitle = new JLabel("Dialog Title");
		m_oTextFieldDialogTitle = new JTextField();

		// Three horizontal strips are added to this panel in order: the buttons, the file line and
		// the title line. The table panel from createTable follows them.
		JPanel oJPanel = new JPanel();					// Panel containing buttons
		oJPanel.setLayout(new BoxLayout(oJPanel, BoxLayout.X_AXIS));
		// Equal preferred sizes keep the three buttons the same width.
		m_oButtonNewScreen.setPreferredSize(new Dimension(166, 27));
		m_oButtonOpenScreen.setPreferredSize(new Dimension(166, 27));
		m_oButtonSaveScreen.setPreferredSize(new Dimension(166, 27));

		JPanel oJPanelFileLocation = new JPanel();		// Panel containing the screen file line
		oJPanelFileLocation.setLayout(new BoxLayout(oJPanelFileLocation, BoxLayout.X_AXIS));
		m_oLabelScreenFile.setPreferredSize(new Dimension(70, 27));
		m_oTextFieldScreenFile.setPreferredSize(new Dimension(350, 27));
		m_oButtonChooseFile.setPreferredSize(new Dimension(100, 27));

		JPanel oJPanelDialogTitle = new JPanel();		// Panel containing last line
		oJPanelDialogTitle.setLayout(new BoxLayout(oJPanelDialogTitle, BoxLayout.X_AXIS));
		m_oLabelDialogTitle.setPreferredSize(new Dimension(70, 27));
		// Both lines add up to 540 pixels: 70 + 10 + 350 + 10 + 100 on the file line and 70 + 10 +
		// 460 here, so the title field ends where the chooser button does.
		m_oTextFieldDialogTitle.setPreferredSize(new Dimension(460, 27));

		// Rigid areas are fixed gaps: 180 pixels before the first button and 50 between buttons.
		oJPanel.add( Box.createRigidArea( new Dimension( 180, 0 ) ) );
		oJPanel.add( m_oButtonNewScreen );			// 2nd line down
		oJPanel.add( Box.createRigidArea( new Dimension( 50, 0 ) ) );
		oJPanel.add( m_oButtonOpenScreen );			// 2nd line down
		oJPanel.add( Box.createRigidArea( new Dimension( 50, 0 ) ) );
		oJPanel.add( m_oButtonSaveScreen );			// 2nd line down

		oJPanelFileLocation.add( m_oLabelScreenFile );
		oJPanelFileLocation.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		oJPanelFileLocation.add( m_oTextFieldScreenFile );
		oJPanelFileLocation.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		oJPanelFileLocation.add( m_oButtonChooseFile );

		oJPanelDialogTitle.add( m_oLabelDialogTitle );
		oJPanelDialogTitle.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
		oJPanelDialogTitle.add( m_oTextFieldDialogTitle );

		// This panel keeps its default layout, so the strips are placed one after another in the
		// order they are added.
		add(oJPanel);						// Button row top screen
		add(oJPanelFileLocation);			// Text with button
		add(oJPanelDialogTitle);			// Text which spans frame

		// The table panel must be added last so that it sits below the three strips. This call
		// also creates m_oTable, which the later setup steps in the constructor need.
		createTable();
	}

	/**
	 * Create the table and insert into panel
	 */
	private void createTable( )
	{
		// Create table and name columns
		String[] sTemp = new String[m_iNumOfArgs + 1];

		// The header array sets the model to m_iNumOfArgs + 1 = 101 columns; column 0 shows the
		// item type.
		sTemp[0] = "Item";

		for(int i = 1; i < m_iNumOfArgs; i++) {
			// Header text follows the column index: column 3 is titled Arg3, matching slot 3 of a
			// row array.
			sTemp[i] = "Arg"+ Integer.toString(i);
		}

		// The model refuses cell editing, so cell values change only through the setValueAt calls
		// in redrawTable and clearTableEntries.
		m_oTableModel = new CEditorTableModel( sTemp, m_iNumOfRows); // Set up the default table model
		m_oTable = new JTable( m_oTableModel );
		// Single selection matters because insert, update and delete each act on getSelectedRow,
		// one row at a time.
		m_oTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Row 0 starts selected, so getSelectedRow returns 0 rather than -1 before the user clicks
		// anything.
		m_oTable.getSelectionModel().setSelectionInterval(0,0);

		// Stop the user from reordering columns, and turn off automatic column resizing
		m_oTable.getTableHeader().setReorderingAllowed(false);
		// With auto-resize off, the 101 columns keep their widths and the scroll pane shows a
		// horizontal bar instead of squeezing them.
		m_oTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Setup mouse clicked on table to generate a dialog popup when the cursor is over a cell in the middle of the 
		// Table and the user double clicks
		m_oTable.addMouseListener(new MouseAdapter()
		{
			// This event is also fired if the user selects a single cell, and then single clicks on the cell
			public void mouseClicked(MouseEvent e)
			{
				// Only double clicks open the editor. The first press of the pair has already
				// selected the row, and updateDOMfromDialog reads that selected row.
				if (e.getClickCount() == 2) {
					System.out.println("double clicked");

					// rowAtPoint gives the row under the pointer; updateEntryDialog does nothing
					// for rows at or past the end of m_alRows.
					int iRowIndex = m_oTable.rowAtPoint(e.getPoint()) ;
					updateEntryDialog(iRowIndex);
				}
			}
		});
		// Setup Enter Key to generate a dialog popup when the cursor is over a cell within the table.
		m_oTable.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int iKey = e.getKeyCode();
				if (iKey == KeyEvent.VK_ENTER) {
					System.out.println("enter key pressed");
					// Consuming the event stops JTable's own Enter binding from moving the
					// selection to the next row, so the selected row is still the row being
					// edited.
					e.consume();
					updateEntryDialog(m_oTable.getSelectedRow());
				}
			}
		});

		// Create a scroll pane and add the panel to it
		JPanel oPanel = new JPanel();				
		// Scroll bars appear only when the 101 columns or the 100 rows outgrow the 650 by 330
		// panel.
		m_oScrollPane = new JScrollPane(m_oTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oPanel.add(m_oScrollPane);

		oPanel.setPreferredSize(new Dimension(650,330));
		add(oPanel);

		// Widens the item type column; the other columns keep the default width.
		m_oTable.getColumnModel().getColumn(0).setPreferredWidth(100);
	}

	/**
	 * loads the table with data
	 */
	private void addToTable( int iRowNumber, String[] sEntries)
	{
		// A row number past the end appends instead of inserting, so a selected blank row below
		// the data adds to the end. For example, with 3 rows and row 7 selected, the new row
		// becomes row 3.
		if (iRowNumber < m_alRows.size())
		{
			m_alRows.add(iRowNumber, sEntries);
		}
		else
		{
			m_alRows.add(sEntries);
		}

		// The whole table is rewritten from m_alRows, which shifts every row below an insert down
		// by one.
		redrawTable();

		// Make the next row selected
		m_oTable.getSelectionModel().setSelectionInterval(m_oTable.getSelectedRow() +1, m_oTable.getSelectedRow() +1);
	}

	/**
	 * Removes row iRowNumber from m_alRows, and its element from both the DOM and the tracking
	 * list, so the two lists stay aligned. An index at or past the end changes nothing except the
	 * redraw.
	 */
	private void deleteFromTable( int iRowNumber)
	{
		if (iRowNumber < m_alRows.size())
		{
			m_alRows.remove(iRowNumber);
			// getChildren returns JDOM's live list, so removing from it detaches the element from
			// DialogItems in the document.
			List<Element> oDialogItems = m_oElementDialogItems.getChildren();
			// The element is found by row index before the tracking list shrinks, so both m_alRows
			// and this list lose the same index.
			Element oDeleteEntry = m_alDialogItemElements.get(iRowNumber);
			oDialogItems.remove(oDeleteEntry);
			m_alDialogItemElements.remove(oDeleteEntry);
		}

		redrawTable();
	}

	/**
	 * Copies m_alRows into the first m_iNumOfArgs columns of all m_iNumOfRows table rows. Null
	 * slots and rows past the data are blanked, so removed rows leave no stale text behind. Each
	 * redraw makes 100 x 100 = 10,000 setValueAt calls.
	 */
	private void redrawTable()
	{
		// The outer index iColumnNumber runs over rows, and iEntryNumber runs over columns.
		for (int iColumnNumber = 0; iColumnNumber < m_iNumOfRows; iColumnNumber++)
		{
			for (int iEntryNumber = 0; iEntryNumber < m_iNumOfArgs; iEntryNumber++)
			{
				if (iColumnNumber < m_alRows .size())
				{
					if (m_alRows.get(iColumnNumber)[iEntryNumber] != null)
					{
						m_oTable.setValueAt(m_alRows.get(iColumnNumber)[iEntryNumber], iColumnNumber, iEntryNumber );
					}
					else
					{
						m_oTable.setValueAt("", iColumnNumber, iEntryNumber );
					}
				}
				else
				{
					m_oTable.setValueAt("", iColumnNumber, iEntryNumber );
				}
			}
		}
	}

	/**
	 * Present dialog box to change the contents of the line displayed
	 */
	private void updateEntryDialog(int iRowNumber )
	{
		// Rows at or past the end of m_alRows are blank and have nothing to edit.
		if (iRowNumber < m_alRows.size())
		{
			String sItemType = (String)m_oTable.getValueAt(iRowNumber, 0);

			// Blank rows are not editable, and neither are the two item types whose DOM item holds
			// nothing but their type.
			if (	sItemType.equals("") ||
					sItemType.equals("ColumnSeparator") ||
					sItemType.equals("EmptyLine") )
			{
				return;
			}

			// The dialog receives only the argument slots: column i+1 goes to sEntries[i], so
			// column 1 becomes entry 0 and the item type is passed separately.
			String[] sEntries = new String[m_iNumOfArgs];
			int i, iEntry;

			for (iEntry = 0, i = 1; iEntry < m_iNumOfArgs; iEntry++, i++)
			{
				sEntries[iEntry] =(String)m_oTable.getValueAt(iRowNumber, i);
			}

			// Launch dialog box
			CT361CustomScreenEditorEntryDlg oDialog = new CT361CustomScreenEditorEntryDlg(
					m_oFrameOwner, 
					m_oController, 
					sItemType,
					sEntries);

			// Update DOM with dialog contents where OK selected
			if (oDialog.getReturn() == true)
			{
				// The DOM is changed first, and then the row array is replaced by getValues, whose
				// slot 0 holds the item type, so the DOM and the table show the same dialog
				// values.
				updateDOMfromDialog(oDialog, sItemType);

				// Update jtable display
				m_alRows.set(iRowNumber, oDialog.getValues());
				redrawTable();
			}
		}
	}

	/**
	 * Present dialog box to enter the contents of a new line
	 */
	private void insertEntryDialog(String sItemType)
	{
		// A blank form: every slot starts as an empty string, so the dialog receives no nulls.
		String[] sEntries = new String[m_iNumOfArgs];
		int i ;

		for (i = 0; i < m_iNumOfArgs; i++)
		{
			sEntries[i] = "";
		}

		// Launch dialog box
		CT361CustomScreenEditorEntryDlg oDialog = new CT361CustomScreenEditorEntryDlg(
				m_oFrameOwner, 
				m_oController, 
				sItemType,
				sEntries);

		// Update DOM with entries from dialog if OK selected
		if (oDialog.getReturn() == true)
		{
			// This must run before addToTable, because both read getSelectedRow and addToTable
			// moves the selection one row down.
			insertIntoDOMfromDialog(oDialog, sItemType);

			// Update jtable
			addToTable(m_oTable.getSelectedRow(), oDialog.getValues());
		}
	}

	/**
	* Attach the popup menu listener
	*
	*/

	private void addPopupListeners()
	{
		// One listener is shared by the panel, the table and its scroll pane, so a right click
		// anywhere in the editor opens the same menu.
		CPopupListener oPopupListener = new CPopupListener();

		addMouseListener(oPopupListener );
		m_oTable.addMouseListener(oPopupListener );
		m_oScrollPane.addMouseListener(oPopupListener );
	}

	/**
	 * Builds the insert entries, then a separator and the delete entry; their actions are wired in
	 * addActionListeners.
	 */
	private void createMenu()
	{
		m_oPopupMenu	= new JPopupMenu();

		m_oMenuItemArrayTableControl = new JMenuItem("Insert Array Table Control");
		m_oMenuItemBitDisplay = new JMenuItem("Insert Bit Display");
		m_oMenuItemBitModify = new JMenuItem("Insert Bit Modify");
		m_oMenuItemButton = new JMenuItem("Insert Button");
		m_oMenuItemRunButton = new JMenuItem("Insert Run Button");
		m_oMenuItemColumnSeparator = new JMenuItem("Insert Column Separator");
		m_oMenuItemComboBox = new JMenuItem("Insert Combo Box");
		m_oMenuItemCustomHyperlink = new JMenuItem("Insert Custom Hyperlink");
		m_oMenuItemEditBox = new JMenuItem("Insert Edit Box");
		m_oMenuItemEmptyLine = new JMenuItem("Insert Empty Line");
		m_oMenuItemHyperlink = new JMenuItem("Insert Hyperlink");
		m_oMenuItemIcon = new JMenuItem("Insert Icon");
		m_oMenuItemMacroButton = new JMenuItem("Insert Macro Button");
		m_oMenuItemMainLabel = new JMenuItem("Insert Main Label");
		m_oMenuItemParameterNumberComboBoxControl = new JMenuItem("Insert Parameter Number ComboBox Control");
		m_oMenuItemParameterNumberTextFieldControl = new JMenuItem("Insert Parameter Number Text Field Control");
		m_oMenuItemPasswordBox = new JMenuItem("Insert Password Box");
		m_oMenuItemSectionLabel = new JMenuItem("Insert Section Label");
		m_oMenuItemStringControl = new JMenuItem("Insert String Control");
		m_oMenuItemText = new JMenuItem("Insert Text");
		m_oMenuItemDelete = new JMenuItem("Delete Item");

		m_oPopupMenu.add( m_oMenuItemArrayTableControl );
		m_oPopupMenu.add( m_oMenuItemBitDisplay );
		m_oPopupMenu.add( m_oMenuItemBitModify );
		m_oPopupMenu.add( m_oMenuItemButton );
		m_oPopupMenu.add( m_oMenuItemRunButton );
		m_oPopupMenu.add( m_oMenuItemColumnSeparator );
		m_oPopupMenu.add( m_oMenuItemComboBox );
		m_oPopupMenu.add( m_oMenuItemCustomHyperlink );
		m_oPopupMenu.add( m_oMenuItemEditBox );
		m_oPopupMenu.add( m_oMenuItemEmptyLine );
		m_oPopupMenu.add( m_oMenuItemHyperlink );
		m_oPopupMenu.add( m_oMenuItemIcon );
		m_oPopupMenu.add( m_oMenuItemMacroButton );
		m_oPopupMenu.add( m_oMenuItemMainLabel );
		m_oPopupMenu.add( m_oMenuItemParameterNumberComboBoxControl );
		m_oPopupMenu.add( m_oMenuItemParameterNumberTextFieldControl );
		m_oPopupMenu.add( m_oMenuItemPasswordBox );
		m_oPopupMenu.add( m_oMenuItemSectionLabel );
		m_oPopupMenu.add( m_oMenuItemStringControl );
		m_oPopupMenu.add( m_oMenuItemText );
		m_oPopupMenu.addSeparator();
		m_oPopupMenu.add( m_oMenuItemDelete );
	}

	/**
	* Listener used to determine when this popup menu should be shown
	*
	*/

	private class CPopupListener extends MouseAdapter
	{
		/**
		 * Both press and release are checked because platforms differ in which of the two events
		 * Swing reports as the popup trigger.
		 */
		public void mousePressed(MouseEvent event) 
		{
			maybeShowPopup(event);
		}

		public void mouseReleased(MouseEvent event) 
		{
			maybeShowPopup(event);
		}

		private void maybeShowPopup(MouseEvent event) 
		{
			if (event.isPopupTrigger()) 
			{ 
				// The menu opens at the pointer, inside whichever component received the click.
				m_oPopupMenu.show(event.getComponent(), event.getX(), event.getY());
			}
		}
	}

	/**
	 * Wires the four buttons and every popup item. Each insert item passes its item type string to
	 * insertEntryDialog, and that string must match the type names tested in
	 * insertIntoDOMfromDialog, updateDOMfromDialog and loadConfigFile.
	 */
	private void addActionListeners()
	{
		m_oButtonNewScreen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Starting over is confirmed first, because it discards the table and the DOM
				// without saving them.
				if (JOptionPane.showConfirmDialog(
						m_oFrameOwner, "Are you sure you really want to delete all Screen Entries and start again?") == JOptionPane.YES_OPTION) 
				{
					// Clears the target path, so the next save asks for a file again.
					m_oTextFieldScreenFile.setText("");
					m_iCurrentRow = 0;

					// The table and rows are cleared, then a fresh DOM replaces the old one and
					// empties the tracking list, leaving all three at zero items.
					clearTableEntries();
					clearInitNewDOM();
				}
			}
		});
		m_oButtonOpenScreen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				String strSelectedFile;

				// A cancelled chooser returns null and leaves the current screen untouched.
				if ((strSelectedFile = xmlFileSelectionDialog()) != null)
				{
					// The row counter and the table must be empty before the load, because each
					// loaded item is appended at m_iCurrentRow.
					m_iCurrentRow = 0;
					clearTableEntries();
					loadConfigFile(strSelectedFile);
				}
			}
		});
		m_oButtonSaveScreen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Check if user has entered a filename
				if (m_oTextFieldScreenFile.getText().length() == 0)
				{
					// Perform XML file selection if the user has not selected a filename
					xmlFileSelectionDialog();
				}

				// Checked again because the chooser may have been cancelled and left the field
				// empty.
				if (m_oTextFieldScreenFile.getText().length() == 0)
				{
					JOptionPane.showMessageDialog(m_oFrameOwner, "User must select a filename to save/create the screen.");	
				}
				else if (m_oTextFieldDialogTitle.getText().length() == 0)
				{
					JOptionPane.showMessageDialog(m_oFrameOwner, "User must Enter a Dialog Title for the screen.");	
				}
				else
				{
					// Check if the full path was entered by user. If not prefix it with configuration path
					int iFileSepLocation;
					// A name typed without a path separator ("\\" or "/") gets the configuration
					// directory put in front. For example, "pump.xml" becomes "<config
					// dir>/pump.xml". The prefixed path is written back into the text field, so
					// later saves use it as it is.
					if ((iFileSepLocation = Math.max(m_oTextFieldScreenFile.getText().lastIndexOf("\\"), m_oTextFieldScreenFile.getText().lastIndexOf("/"))) == -1)
					{
						CApplicationOptionsRegistry oOptionsRegistry = CApplicationOptionsRegistry.getInstance(); 
						// Get the Configuration Path
						String strConfigurationPath = oOptionsRegistry.getConfigurationDirectory();

						// Put the Configuration Path in front of the filename without path
						m_oTextFieldScreenFile.setText(strConfigurationPath + "/" + m_oTextFieldScreenFile.getText()); 
					}

					// User has selected a filename or has entered one into the text box
					saveConfigFile(m_oTextFieldScreenFile.getText());
					// Runs after saveConfigFile whether or not the overwrite was confirmed, since
					// saveConfigFile returns nothing. The navigator entry takes the dialog title
					// as its label.
					addCustomFileToNavigator(m_oTextFieldDialogTitle.getText(), m_oTextFieldScreenFile.getText());
				}
			}
		});
		m_oButtonChooseFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Only fills the path field; nothing is loaded or saved.
				xmlFileSelectionDialog();
			}
		});

		// Popup Menu events
		m_oMenuItemArrayTableControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The insert items differ only in the type string they pass on.
				insertEntryDialog("ArrayTableControl");
			}
		});
		m_oMenuItemBitDisplay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("BitDisplay");
			}
		});
		m_oMenuItemBitModify.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("BitModify");
			}
		});
		m_oMenuItemButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("Button");
			}
		});
		m_oMenuItemRunButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("RunButton");
			}
		});
		m_oMenuItemColumnSeparator.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("ColumnSeparator");
			}
		});
		m_oMenuItemComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("ComboBox");
			}
		});
		m_oMenuItemCustomHyperlink.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("CustomHyperlink");
			}
		});
		m_oMenuItemEditBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("EditBox");
			}
		});
		m_oMenuItemEmptyLine.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// EmptyLine and ColumnSeparator also go through the dialog, although their DOM
				// item holds only ItemType.
				insertEntryDialog("EmptyLine");
			}
		});
		m_oMenuItemHyperlink.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("Hyperlink");
			}
		});
		m_oMenuItemIcon.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("Icon");
			}
		});
		m_oMenuItemMacroButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("MacroButton");
			}
		});
		m_oMenuItemMainLabel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("MainLabel");
			}
		});
		m_oMenuItemParameterNumberTextFieldControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("ParameterNumberTextFieldControl");
			}
		});
		m_oMenuItemParameterNumberComboBoxControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("ParameterNumberComboBoxControl");
			}
		});
		m_oMenuItemPasswordBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("PasswordBox");
			}
		});
		m_oMenuItemSectionLabel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("SectionLabel");
			}
		});
		m_oMenuItemStringControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("StringControl");
			}
		});
		m_oMenuItemText.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				insertEntryDialog("Text");
			}
		});
		m_oMenuItemDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Removes the selected row's table row and its DOM element together.
				deleteFromTable(m_oTable.getSelectedRow());
			}
		});
	}

	/**
	 * Shows directories so the user can navigate, and files whose names end in xml in any letter
	 * case.
	 */
	private class CEditorFileFilter extends FileFilter {
		private String[] m_aExtensions;
		private String m_strDescription;

		public CEditorFileFilter()
		{
			m_aExtensions = new String[] {"xml"};
			m_strDescription = "xml Screen Files (*.xml)";
		}

		/**
		 * Return true if this file should be shown in the directory pane,
		 * false if it shouldn't.
		 */
		public boolean accept(File f) 
		{
			if (f.isDirectory()) 
			{
				return true;
			}

			// Only the final letters are compared, so a name with no dot such as dataxml passes,
			// and so does pump.XML.
			if (f.getName().toLowerCase().endsWith("xml"))
			{
				return true;
			}


			return false;
		}

		/**
		 * Returns the human readable description of this filter.
		 */
		public String getDescription() 
		{
			return m_strDescription;
		}
	}

	/**
	 * Opens a chooser in the last used directory. On approval it stores that directory for next
	 * time, writes the full path into the screen file field and returns the path; on cancel it
	 * returns null and leaves the field unchanged.
	 */
	private String xmlFileSelectionDialog()
	{
		CApplicationPreferencesRegistry oPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
		String strPath = oPreferencesRegistry.getCurrentFilePath();

		JFileChooser oFileChooser = new JFileChooser(strPath);
		oFileChooser.setMultiSelectionEnabled(false);

		CEditorFileFilter oFileFilter = new CEditorFileFilter();
		oFileChooser.addChoosableFileFilter(oFileFilter);
		// The filter is added and also made current, so the chooser opens filtered to xml files.
		oFileChooser.setFileFilter(oFileFilter);

		int iReturnValue = oFileChooser.showDialog(m_oFrameOwner, "Select Screen File");	

		if (iReturnValue == JFileChooser.APPROVE_OPTION )
		{
			// Store the path, for next time.
			strPath = oFileChooser.getCurrentDirectory().getPath();
			oPreferencesRegistry.setCurrentFilePath(strPath);

			// Get the selected file
			String strFilename = oFileChooser.getSelectedFile().getPath(); // Full path + filename
			m_oTextFieldScreenFile.setText(strFilename);
			return strFilename;
		}
		return null;
	}


	/**
	 * saveConfigFile - writes the screen DOM to the given file, asking before over-writing
	 */	

	private void saveConfigFile(String strFileName)
	{
		// Stays true for a new file; only a declined overwrite prompt clears it.
		boolean blSaveFile = true;

		try
		{
			if (doesFileExist(strFileName))
			{
				// Any answer but Yes, including closing the prompt, keeps the existing file.
				if (JOptionPane.showConfirmDialog(
								m_oFrameOwner, "Are you sure you really want to over-write XML screen file?") != JOptionPane.YES_OPTION) 
				{
					blSaveFile = false;
				}
			}

			if (blSaveFile == true)
			{
				// The title element is created or refreshed from the text field just before
				// writing, so title edits reach the file only on save.
				setDialogTitle();

				FileWriter oFileWriter = new FileWriter(strFileName);

				// Pretty format with tab indents; the whole DOM is written out on every save.
				Format oFormat = Format.getPrettyFormat();
				oFormat.setIndent("\t");

				XMLOutputter oXMLOutputter = new XMLOutputter(oFormat);
				oXMLOutputter.output(m_oDocument, oFileWriter);

				// Closing flushes the buffered writer; without it the file on disk could be left
				// incomplete.
				oFileWriter.close();
			}
		}
		catch(IOException e) 
		{
			// All write errors end in this one message, and nothing is retried.
			JOptionPane.showMessageDialog(this,		// Owner
					"XMLOutputter/Writer exception");
		}
	}


	/**
	 * doesFileExist
	 * @return boolean
	 */	

	private boolean doesFileExist(String strXMLInputFile)
	{
		// A plain existence check; a directory with that name also counts as existing.
		boolean blResult = true;

		File oFile = new File(strXMLInputFile);

		if(oFile.exists())
		{
			// ok
		}
		else
		{
			// failed
			blResult = false;
		}

		return blResult;
	}

	/**
	 * clearTableEntries - clears the contents of the table
	 */
	private void clearTableEntries()
	{
		// Blanks all m_iNumOfArgs + 1 = 101 columns of every row, then clears the backing rows.
		// The tracking list is left for clearInitNewDOM or loadConfigFile to clear.
		for (int i = 0; i < m_iNumOfArgs + 1; i ++)
		{
			for (int j = 0; j < m_iNumOfRows; j ++)
			{
				m_oTable.setValueAt("", j, i );
			}
		}

		// Resets the selection to row 0, so the next insert or load starts at the top.
		m_oTable.getSelectionModel().setSelectionInterval(0,0);
		m_alRows.clear();
	}

	/**
	 * clearInitNewDOM - clears the contents of a DOM and then add
	 * the basic elements to it enabling it to be written to
	 */
	private void clearInitNewDOM()
	{
		try 
		{
			// Emptied together with the DOM rebuild, since its elements belong to the tree being
			// dropped.
			m_alDialogItemElements.clear();

			// Create a new Document
			Element oDialogsElement = new Element("Dialogs", m_oNamespace);
			
			// Builds Dialogs, then Dialog, then DialogItems. DialogTitle is not added here;
			// setDialogTitle adds it on the first save.
			m_oElementDialog = new Element("Dialog", m_oNamespace);
			oDialogsElement.addContent(m_oElementDialog);
			
			m_oElementDialogItems = new Element("DialogItems", m_oNamespace);
			m_oElementDialog.addContent(m_oElementDialogItems);

			// Null marks that the new DOM has no title element yet.
			m_oElementDialogTitle = null;
			m_oTextFieldDialogTitle.setText("");
			
			// The Document takes Dialogs as its root; the previous document and all its elements
			// are dropped.
			m_oDocument = new Document(oDialogsElement);
		}
		catch ( IllegalAddException e )
		{
			JOptionPane.showMessageDialog(this,		// Owner
					"SAXBuilder.build exception");
		}
	}
	
	/**
	 * setDialogTitle - sets the title in the dialog from the
	 * already set text field. Note the title is always the first
	 * element in the xml structure
	 */
	private void setDialogTitle()
	{
		// The first call for a tree without a title adds the element at content index 0 of Dialog,
		// ahead of DialogItems; later calls only replace its text.
		if (m_oElementDialogTitle == null)
		{
			m_oElementDialogTitle = new Element("DialogTitle", m_oNamespace);
			m_oElementDialogTitle.setText(m_oTextFieldDialogTitle.getText());
			m_oElementDialog.addContent(0, m_oElementDialogTitle);
		}
		else
		{
			m_oElementDialogTitle.setText(m_oTextFieldDialogTitle.getText());
		}
	}

	/**
	 * insertIntoDOMfromDialog - adds a new dialog item element at the selected row
	 */	

	private void insertIntoDOMfromDialog(
			CT361CustomScreenEditorEntryDlg oDialog, 
			String sItemType)
	{
		// create templates for writing JDOM entries
		Element	oSingleDialogItem = null; // Create a new element (<Dialog ItemType)
		// The tracking-list insert position is the table's selected row, clamped to the number of tracked
		// elements. For example, with 3 items and row 7 selected, the element goes in at 3, after
		// the last item.
		int iInsertPosition = m_oTable.getSelectedRow();
		
		if (iInsertPosition > m_alDialogItemElements.size())
		{
			iInsertPosition = m_alDialogItemElements.size();
		}

		// Each branch builds one DialogItem whose children follow a fixed slot layout from
		// getValues. Slot 0 is always the item type, and the later slots depend on the type; the
		// add...ToDialog methods use the same layout when loading.
		if (sItemType.equals("EditBox"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0])); // Always the same
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("FractionDigits", m_oNamespace).addContent(oDialog.getValues()[3]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[4]));

			// Optional children are written only when the value differs from its default, Dec
			// here. loadEditBox puts the same default back when the child is missing, so the
			// defaults on both sides must stay the same.
			if (oDialog.getValues()[5].equals("Dec") == false)
			{
				oSingleDialogItem.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[5]));
			}

			// Width is left out at its default of 100, and Digits below is left out at 0.
			if (oDialog.getValues()[6].equals("100") == false)
			{
				oSingleDialogItem.addContent(new Element("Width", m_oNamespace).addContent(oDialog.getValues()[6]));
			}

			if (oDialog.getValues()[7].equals("0") == false)
			{
				oSingleDialogItem.addContent(new Element("Digits", m_oNamespace).addContent(oDialog.getValues()[7]));
			}
			// The element goes into the tracking list at the row index. Its place among the DOM
			// children is set at the end of this method.
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("PasswordBox"))
		{
			// Same layout as EditBox up to Base, with no Width or Digits.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0])); // Always the same
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("FractionDigits", m_oNamespace).addContent(oDialog.getValues()[3]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[4]));

			if (oDialog.getValues()[5].equals("Dec") == false)
			{
				oSingleDialogItem.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[5]));
			}

			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("ComboBox"))
		{
			// ComboBox keeps Access in slot 3, and the value and text pairs start at slot 4.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[3]));

			// ComboBoxItems (list element)
			Element oComboBoxItemsElement = new Element("ComboBoxItems", m_oNamespace);
			// The list element is attached before it is filled, and it stays even when the dialog
			// gives no pairs.
			oSingleDialogItem.addContent(oComboBoxItemsElement);

			// Note that the maximum number of combo box items is limited
			for(int iIndex = 0; 
				(oDialog.getValues()[4 + (2*iIndex)] != null) && 
				(oDialog.getValues()[5 + (2*iIndex)] != null) &&
				(oDialog.getValues()[4 + (2*iIndex)].equals("") == false) &&
				(oDialog.getValues()[5 + (2*iIndex)].equals("") == false) &&
				(iIndex < m_oMaxNumComboBoxEntries); 
				iIndex ++)  
			{

				// Pair i sits in slots 4+2i and 5+2i. The loop stops at the first pair with a null
				// or empty half, or after 10 pairs, so pair 9, in slots 22 and 23, is the last
				// one.
				String oValue  = oDialog.getValues()[4 + (2*iIndex)];
				String oString = oDialog.getValues()[5 + (2*iIndex)];

				// ComboBoxItem
				Element oComboBoxItemElement = new Element("ComboBoxItem", m_oNamespace);
				oComboBoxItemsElement.addContent(oComboBoxItemElement);
				oComboBoxItemElement.addContent(new Element("Value", m_oNamespace).addContent(oValue));
				oComboBoxItemElement.addContent(new Element("String", m_oNamespace).addContent(oString));
			}
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("Button"))
		{
			// Button stores ParameterValue in slot 2, before the two labels.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ParameterValue", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[3]));
			oSingleDialogItem.addContent(new Element("ButtonLabel", m_oNamespace).addContent(oDialog.getValues()[4]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("RunButton"))
		{
			// RunButton has no parameter number: slots 1 to 4 hold the two labels, the executable
			// and the arguments.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ButtonLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("Executable", m_oNamespace).addContent(oDialog.getValues()[3]));
			oSingleDialogItem.addContent(new Element("Arguments", m_oNamespace).addContent(oDialog.getValues()[4]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("MacroButton"))
		{
			// MacroButton keeps the macro file in slot 1, ahead of the labels.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("MacroFile", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("ButtonLabel", m_oNamespace).addContent(oDialog.getValues()[3]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("BitDisplay"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));

			// Bits (list element)
			Element oBitsElement = new Element("Bits", m_oNamespace);
			oSingleDialogItem.addContent(oBitsElement);

			// Note that the maximum number of bits is limited
			for(int iIndex = 0; 
				(oDialog.getValues()[2 + (6*iIndex)] != null) && 
				(oDialog.getValues()[2 + (6*iIndex)].equals("") == false) &&
				(iIndex < m_oMaxNumComboBoxEntries); 
				iIndex ++)  
			{
				// Bit i takes six slots starting at 2+6i. Only the bit number decides when to
				// stop, so a bit with a number but empty other fields is still written. Bit 9, the
				// last one allowed, uses slots 56 to 61.
				String oBitNumber = oDialog.getValues()[2 + (6*iIndex)];
				String oBitLabel = oDialog.getValues()[3 + (6*iIndex)];
				String oBitOff = oDialog.getValues()[4 + (6*iIndex)];
				String oBitOn  = oDialog.getValues()[5 + (6*iIndex)];
				String oBitOffColour  = oDialog.getValues()[6 + (6*iIndex)];
				String oBitOnColour = oDialog.getValues()[7 + (6*iIndex)];

				// Bit
				Element oBitElement = new Element("Bit", m_oNamespace);
				oBitsElement.addContent(oBitElement);
				oBitElement.addContent(new Element("BitNumber", m_oNamespace).addContent(oBitNumber));
				oBitElement.addContent(new Element("BitLabel", m_oNamespace).addContent(oBitLabel));
				oBitElement.addContent(new Element("BitOff", m_oNamespace).addContent(oBitOff));
				oBitElement.addContent(new Element("BitOn", m_oNamespace).addContent(oBitOn));
				oBitElement.addContent(new Element("BitOffColor", m_oNamespace).addContent(oBitOffColour));
				oBitElement.addContent(new Element("BitOnColor", m_oNamespace).addContent(oBitOnColour));
			}
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("BitModify"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));

			// Access is optional for BitModify, with ReadWrite as the default; it fills slot 2,
			// which is why the bits start at slot 3 rather than 2.
			if (oDialog.getValues()[2].equals("ReadWrite") == false)
			{
				oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[2]));
			}

			// Bits (list element)
			Element oBitsElement = new Element("Bits", m_oNamespace);
			oSingleDialogItem.addContent(oBitsElement);

			// Note that the maximum number of bits is limited
			for(int iIndex = 0; 
				(oDialog.getValues()[3 + (4*iIndex)] != null) && 
				(oDialog.getValues()[3 + (4*iIndex)].equals("") == false) &&
				(iIndex < m_oMaxNumComboBoxEntries) ; 
				iIndex ++)  
			{
				// Bit i takes four slots starting at 3+4i, so the tenth bit ends at slot 42.
				String oBitNumber = oDialog.getValues()[3 + (4*iIndex)];
				String oBitLabel = oDialog.getValues()[4 + (4*iIndex)];
				String oBitOff = oDialog.getValues()[5 + (4*iIndex)];
				String oBitOn  = oDialog.getValues()[6 + (4*iIndex)];

				// Bit
				Element oBitElement = new Element("Bit", m_oNamespace);
				oBitsElement.addContent(oBitElement);
				oBitElement.addContent(new Element("BitNumber", m_oNamespace).addContent(oBitNumber));
				oBitElement.addContent(new Element("BitLabel", m_oNamespace).addContent(oBitLabel));
				oBitElement.addContent(new Element("BitOff", m_oNamespace).addContent(oBitOff));
				oBitElement.addContent(new Element("BitOn", m_oNamespace).addContent(oBitOn));
			}
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("ArrayTableControl"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[3]));

			// ArrayTableControl defaults are Base Dec, WidthOffset 30 and Rows 4;
			// loadArrayTableControl restores the same values when a child is missing.
			if (oDialog.getValues()[4].equals("Dec") == false)
			{
				oSingleDialogItem.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[4]));
			}

			if (oDialog.getValues()[5].equals("30") == false)
			{
				oSingleDialogItem.addContent(new Element("WidthOffset", m_oNamespace).addContent(oDialog.getValues()[5]));
			}

			if (	(oDialog.getValues()[6].equals("4"))   == false)
			{
				oSingleDialogItem.addContent(new Element("Rows", m_oNamespace).addContent(oDialog.getValues()[6]));
			}
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("StringControl"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[3]));

			// The defaults Dec and 100 are the ones loadStringControl assumes.
			if (oDialog.getValues()[4].equals("Dec") == false)
			{
				oSingleDialogItem.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[4]));
			}

			if (oDialog.getValues()[5].equals("100") == false)
			{
				oSingleDialogItem.addContent(new Element("Width", m_oNamespace).addContent(oDialog.getValues()[5]));
			}
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("ParameterNumberTextFieldControl"))
		{
			// Both parameter number controls share one layout: number, label and access.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[3]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("ParameterNumberComboBoxControl"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ParameterNumber", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[3]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("Hyperlink"))
		{
			// Hyperlink and CustomHyperlink build identical children and differ only in ItemType.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("Hyperlink", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("NodeLabel", m_oNamespace).addContent(oDialog.getValues()[3]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("CustomHyperlink"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("ItemLabel", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("Hyperlink", m_oNamespace).addContent(oDialog.getValues()[2]));
			oSingleDialogItem.addContent(new Element("NodeLabel", m_oNamespace).addContent(oDialog.getValues()[3]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("Icon"))
		{
			// Icon and Text both carry a NumberOfRows child, taken from slot 2.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("IconFile", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("NumberOfRows", m_oNamespace).addContent(oDialog.getValues()[2]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("MainLabel"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("MainLabel", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("Columns", m_oNamespace).addContent(oDialog.getValues()[2]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("SectionLabel"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("SectionLabel", m_oNamespace).addContent(oDialog.getValues()[1]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("Text"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			oSingleDialogItem.addContent(new Element("Text", m_oNamespace).addContent(oDialog.getValues()[1]));
			oSingleDialogItem.addContent(new Element("NumberOfRows", m_oNamespace).addContent(oDialog.getValues()[2]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("ColumnSeparator"))
		{
			// ColumnSeparator and EmptyLine carry nothing but their type.
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}
		else if (sItemType.equals("EmptyLine"))
		{
			oSingleDialogItem = new Element("DialogItem", m_oNamespace);
			oSingleDialogItem.addContent(new Element("ItemType", m_oNamespace).addContent(oDialog.getValues()[0]));
			m_oElementDialogItems.addContent(iInsertPosition, oSingleDialogItem);
			m_alDialogItemElements.add(iInsertPosition, oSingleDialogItem);
		}

		// Content indices also count text nodes, so the new element is placed in front of the
		// element tracked after it, or at the end when it is the last one.
		if (oSingleDialogItem != null)
		{
			// Detaching undoes the content-index add made in the branch above, so the element can
			// be placed again by element position.
			oSingleDialogItem.detach();
			// With tracked items A, B and C and row 1 selected, the list is now A, N, B, C, and 2
			// < 4, so N goes in at B's content index, just before B. With row 3 selected, the list
			// is A, B, C, N, and N is appended.
			if (iInsertPosition + 1 < m_alDialogItemElements.size())
			{
				m_oElementDialogItems.addContent(m_oElementDialogItems.indexOf(m_alDialogItemElements.get(iInsertPosition + 1)), oSingleDialogItem);
			}
			else
			{
				m_oElementDialogItems.addContent(oSingleDialogItem);
			}
		}
	}

	/**
	 * updateDOMfromDialog - updates the dialog item element of the selected row
	 */	

	private void updateDOMfromDialog(CT361CustomScreenEditorEntryDlg oDialog, String sItemType)
	{
		// create templates for writing JDOM entries
		Element	oDialogItemTarget = null;
		// The element is looked up by the selected row, which the double click or Enter that
		// opened the dialog leaves on the edited row.
		int iInsertPosition = m_oTable.getSelectedRow();
		
		// get the DOM element for this row
		if (iInsertPosition < m_alDialogItemElements.size())
		{
			oDialogItemTarget = m_alDialogItemElements.get(iInsertPosition);
		}

		// Only the text of existing children is replaced. ItemType is never rewritten, because a
		// row's type cannot change here.
		if (oDialogItemTarget != null)
		{
			if (sItemType.equals("EditBox"))
			{
				// Required children are expected to be present, as insertIntoDOMfromDialog always
				// creates them.
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("FractionDigits", m_oNamespace).setText(oDialog.getValues()[3]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[4]);

				// An optional child is written when the value is not the default or the child
				// already exists. Once present it stays, so setting Base back to Dec later writes
				// Dec explicitly instead of removing the child.
				if (oDialog.getValues()[5].equals("Dec") == false || oDialogItemTarget.getChild("Base", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Base", m_oNamespace) == null)
					{
						// A child added here goes after the existing ones. For example, an item
						// created with Width 120 and later given Base Hex ends up with Width
						// before Base.
						oDialogItemTarget.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[5]));
					}
					else
					{
						oDialogItemTarget.getChild("Base", m_oNamespace).setText(oDialog.getValues()[5]);
					}
				}

				if (oDialog.getValues()[6].equals("100") == false || oDialogItemTarget.getChild("Width", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Width", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Width", m_oNamespace).addContent(oDialog.getValues()[6]));
					}
					else
					{
						oDialogItemTarget.getChild("Width", m_oNamespace).setText(oDialog.getValues()[6]);
					}
				}

				if (oDialog.getValues()[7].equals("0") == false || oDialogItemTarget.getChild("Digits", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Digits", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Digits", m_oNamespace).addContent(oDialog.getValues()[7]));
					}
					else
					{
						oDialogItemTarget.getChild("Digits", m_oNamespace).setText(oDialog.getValues()[7]);
					}
				}
			}

			else if (sItemType.equals("PasswordBox"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("FractionDigits", m_oNamespace).setText(oDialog.getValues()[3]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[4]);

				if (oDialog.getValues()[5].equals("Dec") == false || oDialogItemTarget.getChild("Base", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Base", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[5]));
					}
					else
					{
						oDialogItemTarget.getChild("Base", m_oNamespace).setText(oDialog.getValues()[5]);
					}
				}
			}

			else if (sItemType.equals("ComboBox"))
			{
				// The same fixed children are replaced as on insert; the pairs are then merged
				// into the existing ComboBoxItems list.
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[3]);

				// ComboBoxItems (list element)
				Element oComboBoxItemsElement = oDialogItemTarget.getChild("ComboBoxItems", m_oNamespace);

				// Note that the maximum number of combo box items is limited
				Iterator<Element> oChild = oComboBoxItemsElement.getChildren("ComboBoxItem", m_oNamespace).iterator();

				// Existing ComboBoxItem children are reused in order, and new ones are appended
				// once the existing ones run out. If the new list is shorter, the surplus existing
				// entries are removed after the loop.
				int iIndex;
				for(iIndex = 0; 
					(oDialog.getValues()[4 + (2*iIndex)] != null) && 
					(oDialog.getValues()[5 + (2*iIndex)] != null) &&
					(oDialog.getValues()[4 + (2*iIndex)].equals("") == false) &&
					(oDialog.getValues()[5 + (2*iIndex)].equals("") == false) &&
					(iIndex < m_oMaxNumComboBoxEntries); 
					iIndex ++)  
				{
					// Slots match the insert code: pair i sits at 4+2i and 5+2i, with the same
					// stop rules.
					String oValue  = oDialog.getValues()[4 + (2*iIndex)];
					String oString = oDialog.getValues()[5 + (2*iIndex)];

					// Update or create ComboBoxItem
					if (oChild.hasNext())
					{
						Element oComboBoxItemElement = oChild.next();
						// Existing children are reused in document order, and each is expected to
						// hold Value and String.
						oComboBoxItemElement.getChild("Value", m_oNamespace).setText(oValue);
						oComboBoxItemElement.getChild("String", m_oNamespace).setText(oString);
					}
					else
					{
						Element oComboBoxItemElement = new Element("ComboBoxItem", m_oNamespace);
						oComboBoxItemsElement.addContent(oComboBoxItemElement);
						oComboBoxItemElement.addContent(new Element("Value", m_oNamespace).addContent(oValue));
						oComboBoxItemElement.addContent(new Element("String", m_oNamespace).addContent(oString));
					}

				}
				List<Element> oComboBoxItemList = oComboBoxItemsElement.getChildren("ComboBoxItem", m_oNamespace);
				// Trims surplus entries. With 5 existing items and 3 new pairs, iIndex ends at 3
				// and index 3 is removed twice, leaving 3 items. When the loop ended at the cap of
				// 10, nothing is trimmed.
				while ((iIndex < m_oMaxNumComboBoxEntries) && (oComboBoxItemList.size() > iIndex))
				{
					oComboBoxItemList.remove(iIndex);
				}
			}
			else if (sItemType.equals("Button"))
			{
				// Button, RunButton and MacroButton have fixed children only, so their text is
				// replaced slot for slot.
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ParameterValue", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[3]);
				oDialogItemTarget.getChild("ButtonLabel", m_oNamespace).setText(oDialog.getValues()[4]);
			}
			else if (sItemType.equals("RunButton"))
			{
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ButtonLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("Executable", m_oNamespace).setText(oDialog.getValues()[3]);
				oDialogItemTarget.getChild("Arguments", m_oNamespace).setText(oDialog.getValues()[4]);
			}
			else if (sItemType.equals("MacroButton"))
			{
				oDialogItemTarget.getChild("MacroFile", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("ButtonLabel", m_oNamespace).setText(oDialog.getValues()[3]);
			}

			else if (sItemType.equals("BitDisplay"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);

				// Bits (list element)
				Element oBitsElement = oDialogItemTarget.getChild("Bits", m_oNamespace);

				// Note that the maximum number of bits is limited
				Iterator<Element> oChildIterator = oBitsElement.getChildren("Bit", m_oNamespace).iterator();

				// Same reuse rule as for combo box items, with each bit taking 6 slots from index
				// 2. Surplus existing Bit elements are removed after the loop.
				int iIndex;
				for(iIndex = 0; 
					(oDialog.getValues()[2 + (6*iIndex)] != null) && 
					(oDialog.getValues()[2 + (6*iIndex)].equals("") == false) &&
					(iIndex < m_oMaxNumComboBoxEntries); 
					iIndex ++)  
				{
					String oBitNumber = oDialog.getValues()[2 + (6*iIndex)];
					String oBitLabel = oDialog.getValues()[3 + (6*iIndex)];
					String oBitOff = oDialog.getValues()[4 + (6*iIndex)];
					String oBitOn  = oDialog.getValues()[5 + (6*iIndex)];
					String oBitOffColour  = oDialog.getValues()[6 + (6*iIndex)];
					String oBitOnColour = oDialog.getValues()[7 + (6*iIndex)];

					// Update or create Bit
					if (oChildIterator.hasNext())
					{
						Element oBitElement = oChildIterator.next();
						oBitElement.getChild("BitNumber", m_oNamespace).setText(oBitNumber);
						oBitElement.getChild("BitLabel", m_oNamespace).setText(oBitLabel);
						oBitElement.getChild("BitOff", m_oNamespace).setText(oBitOff);
						oBitElement.getChild("BitOn", m_oNamespace).setText(oBitOn);
						oBitElement.getChild("BitOffColor", m_oNamespace).setText(oBitOffColour);
						oBitElement.getChild("BitOnColor", m_oNamespace).setText(oBitOnColour);
					}
					else
					{
						Element oBitElement = new Element("Bit", m_oNamespace);
						oBitsElement.addContent(oBitElement);
						oBitElement.addContent(new Element("BitNumber", m_oNamespace).addContent(oBitNumber));
						oBitElement.addContent(new Element("BitLabel", m_oNamespace).addContent(oBitLabel));
						oBitElement.addContent(new Element("BitOff", m_oNamespace).addContent(oBitOff));
						oBitElement.addContent(new Element("BitOn", m_oNamespace).addContent(oBitOn));
						oBitElement.addContent(new Element("BitOffColor", m_oNamespace).addContent(oBitOffColour));
						oBitElement.addContent(new Element("BitOnColor", m_oNamespace).addContent(oBitOnColour));
					}
				}
				List<Element> oBitList = oBitsElement.getChildren("Bit", m_oNamespace);
				// The same trimming rule as for combo items; removing from the live list detaches
				// the Bit elements from Bits.
				while ((iIndex < m_oMaxNumComboBoxEntries) && (oBitList.size() > iIndex))
				{
					oBitList.remove(iIndex);
				}
			}
			else if (sItemType.equals("BitModify"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);

				// BitModify keeps its optional Access child by the same rule used for Base
				// elsewhere, with ReadWrite as the default.
				if (oDialog.getValues()[2].equals("ReadWrite") == false || oDialogItemTarget.getChild("Access", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Access", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Access", m_oNamespace).addContent(oDialog.getValues()[2]));
					}
					else
					{
						oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[2]);
					}
				}

				// Bits (list element)
				Element oBitsElement = oDialogItemTarget.getChild("Bits", m_oNamespace);

				// Note that the maximum number of bits is limited
				Iterator<Element> oChildIterator = oBitsElement.getChildren("Bit", m_oNamespace).iterator();

				// Each bit takes 4 slots, from index 3. Existing Bit elements are reused in order
				// and new ones are appended after them. Surplus ones are removed after the loop.
				int iIndex;
				for(iIndex = 0; 
					(oDialog.getValues()[3 + (4*iIndex)] != null) && 
					(oDialog.getValues()[3 + (4*iIndex)].equals("") == false) &&
					(iIndex < m_oMaxNumComboBoxEntries); 
					iIndex ++)  
				{
					String oBitNumber = oDialog.getValues()[3 + (4*iIndex)];
					String oBitLabel = oDialog.getValues()[4 + (4*iIndex)];
					String oBitOff = oDialog.getValues()[5 + (4*iIndex)];
					String oBitOn  = oDialog.getValues()[6 + (4*iIndex)];

					// Update or create Bit
					if (oChildIterator.hasNext())
					{
						Element oBitElement = oChildIterator.next();
						oBitElement.getChild("BitNumber", m_oNamespace).setText(oBitNumber);
						oBitElement.getChild("BitLabel", m_oNamespace).setText(oBitLabel);
						oBitElement.getChild("BitOff", m_oNamespace).setText(oBitOff);
						oBitElement.getChild("BitOn", m_oNamespace).setText(oBitOn);
					}
					else
					{
						Element oBitElement = new Element("Bit", m_oNamespace);
						oBitsElement.addContent(oBitElement);
						oBitElement.addContent(new Element("BitNumber", m_oNamespace).addContent(oBitNumber));
						oBitElement.addContent(new Element("BitLabel", m_oNamespace).addContent(oBitLabel));
						oBitElement.addContent(new Element("BitOff", m_oNamespace).addContent(oBitOff));
						oBitElement.addContent(new Element("BitOn", m_oNamespace).addContent(oBitOn));
					}
				}
				List<Element> oBitList = oBitsElement.getChildren("Bit", m_oNamespace);
				while ((iIndex < m_oMaxNumComboBoxEntries) && (oBitList.size() > iIndex))
				{
					oBitList.remove(iIndex);
				}
			}
			else if (sItemType.equals("ArrayTableControl"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[3]);

				// Three optional children, each handled by the rule above, with the defaults Dec,
				// 30 and 4.
				if (oDialog.getValues()[4].equals("Dec") == false || oDialogItemTarget.getChild("Base", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Base", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[4]));
					}
					else
					{
						oDialogItemTarget.getChild("Base", m_oNamespace).setText(oDialog.getValues()[4]);
					}
				}

				if (oDialog.getValues()[5].equals("30") == false || oDialogItemTarget.getChild("WidthOffset", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("WidthOffset", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("WidthOffset", m_oNamespace).addContent(oDialog.getValues()[5]));
					}
					else
					{
						oDialogItemTarget.getChild("WidthOffset", m_oNamespace).setText(oDialog.getValues()[5]);
					}
				}

				if (oDialog.getValues()[6].equals("4") == false || oDialogItemTarget.getChild("Rows", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Rows", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Rows", m_oNamespace).addContent(oDialog.getValues()[6]));
					}
					else
					{
						oDialogItemTarget.getChild("Rows", m_oNamespace).setText(oDialog.getValues()[6]);
					}
				}
			}
			else if (sItemType.equals("StringControl"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[3]);

				if (oDialog.getValues()[4].equals("Dec") == false || oDialogItemTarget.getChild("Base", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Base", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Base", m_oNamespace).addContent(oDialog.getValues()[4]));
					}
					else
					{
						oDialogItemTarget.getChild("Base", m_oNamespace).setText(oDialog.getValues()[4]);
					}
				}

				if (oDialog.getValues()[5].equals("100") == false || oDialogItemTarget.getChild("Width", m_oNamespace) != null)
				{
					if (oDialogItemTarget.getChild("Width", m_oNamespace) == null)
					{
						oDialogItemTarget.addContent(new Element("Width", m_oNamespace).addContent(oDialog.getValues()[5]));
					}
					else
					{
						oDialogItemTarget.getChild("Width", m_oNamespace).setText(oDialog.getValues()[5]);
					}
				}
			}

			else if (sItemType.equals("ParameterNumberComboBoxControl"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[3]);
			}
			else if (sItemType.equals("ParameterNumberTextFieldControl"))
			{
				oDialogItemTarget.getChild("ParameterNumber", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("Access", m_oNamespace).setText(oDialog.getValues()[3]);
			}
			else if (sItemType.equals("Hyperlink"))
			{
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("Hyperlink", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("NodeLabel", m_oNamespace).setText(oDialog.getValues()[3]);
			}
			else if (sItemType.equals("CustomHyperlink"))
			{
				oDialogItemTarget.getChild("ItemLabel", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("Hyperlink", m_oNamespace).setText(oDialog.getValues()[2]);
				oDialogItemTarget.getChild("NodeLabel", m_oNamespace).setText(oDialog.getValues()[3]);
			}
			else if (sItemType.equals("Icon"))
			{
				oDialogItemTarget.getChild("IconFile", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("NumberOfRows", m_oNamespace).setText(oDialog.getValues()[2]);
			}
			else if (sItemType.equals("MainLabel"))
			{
				oDialogItemTarget.getChild("MainLabel", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("Columns", m_oNamespace).setText(oDialog.getValues()[2]);
			}
			else if (sItemType.equals("SectionLabel"))
			{
				oDialogItemTarget.getChild("SectionLabel", m_oNamespace).setText(oDialog.getValues()[1]);
			}
			else if (sItemType.equals("Text"))
			{
				oDialogItemTarget.getChild("Text", m_oNamespace).setText(oDialog.getValues()[1]);
				oDialogItemTarget.getChild("NumberOfRows", m_oNamespace).setText(oDialog.getValues()[2]);
			}
			else if (sItemType.equals("ColumnSeparator"))
			{
				// Empty on purpose
			}
			else if (sItemType.equals("EmptyLine"))
			{
				// Empty on purpose
			}
		}
		else
		{
			// Shown when no tracked element exists at the selected row.
			JOptionPane.showMessageDialog(this,		// Owner
					"Attempt to update blank entry in DOM");
		}
	}

	/**
	 * loadConfigFile - reads a screen file into the DOM and the table
	 */	
	private void loadConfigFile(String strFile)
	{
		// XML file input stream
		FileInputStream	oXMLInputStream = null;

		try	// to open the XML file for input
		{
			oXMLInputStream = new FileInputStream(strFile);
		}

		catch(FileNotFoundException e)
		{
			JOptionPane.showMessageDialog(this,		// Owner
					"XML dialog definition file not found");
		}


		// create document builder
		SAXBuilder oBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// Do not resolve external entities
		oBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		oBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		try 
		{
			// Cleared before parsing. The caller has already emptied the table and reset
			// m_iCurrentRow, so rows and tracked elements are rebuilt together from index 0.
			m_alDialogItemElements.clear();

			// The parsed document replaces the current DOM as a whole.
			m_oDocument = oBuilder.build(oXMLInputStream);

			Element oRootElement = m_oDocument.getRootElement();

			// The Dialog, DialogTitle and DialogItems fields are pointed at the loaded tree, so
			// later inserts, updates and saves edit it in place.
			m_oElementDialog = oRootElement.getChild("Dialog",m_oNamespace);
			
			// Get the dialog title and place in jtextfield
			m_oElementDialogTitle = m_oElementDialog.getChild("DialogTitle", m_oNamespace); 
			m_oTextFieldDialogTitle.setText(m_oElementDialogTitle.getText());

			m_oElementDialogItems = m_oElementDialog.getChild("DialogItems",m_oNamespace);
			// Only DialogItem children in the namespace are visited, in document order, and that
			// order becomes the row order.
			List<Element> oDialogItemList = m_oElementDialogItems.getChildren("DialogItem", m_oNamespace);

			for (Iterator<Element> oIterator = oDialogItemList.iterator(); oIterator.hasNext();) 
			{
				Element oDialogItem = oIterator.next();
				Element ItemTypeElement = oDialogItem.getChild("ItemType", m_oNamespace);

				// The ItemType text picks the loader. A type that no branch matches adds neither a
				// row nor a tracking entry, and its element stays in the DOM.
				String strItemType = ItemTypeElement.getText();

				try
				{
					// Decide what type of dialog component is represented and load it
					if (strItemType.equals("EditBox"))
					{
						// The element is tracked before its loader runs. If the loader throws or
						// skips the row, the tracking entry is removed again after the loader.
						m_alDialogItemElements.add(oDialogItem);
						loadEditBox(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("PasswordBox"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadPasswordBox(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("ComboBox"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadComboBox(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("Button"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadButton(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("RunButton"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadRunButton(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("MacroButton"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadMacroButton(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("BitDisplay"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadBitDisplay(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("BitModify"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadBitModify(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("ArrayTableControl"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadArrayTableControl(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("StringControl"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadStringControl(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("ParameterNumberTextFieldControl"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadParameterNumberTextFieldControl(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("ParameterNumberComboBoxControl"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadParameterNumberComboBoxControl(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("Hyperlink"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadHyperlink(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("CustomHyperlink"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadCustomHyperlink(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("Icon"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadIcon(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("MainLabel"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadMainLabel(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("SectionLabel"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadSectionLabel(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("Text"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadText(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("ColumnSeparator"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadColumnSeparator(m_oNamespace, oDialogItem);
					}
					else if (strItemType.equals("EmptyLine"))
					{
						m_alDialogItemElements.add(oDialogItem);
						loadEmptyLine(m_oNamespace, oDialogItem);
					}
				}
				catch (CControllerParameterException oException)
				{
					// A missing parameter is only reported on the console; the item gets no row,
					// and loading moves on to the next item.
					System.out.println("CT361CustomScreenEditorPanel.loadConfigFile - Invalid parameter number encountered");
				}

				// Keep the tracked elements in step with the table rows
				if (m_alDialogItemElements.size() > m_alRows.size())
				{
					// At most one entry is added per item, so removing the last entry restores the
					// match. For example, an item whose loader threw or returned early leaves
					// sizes 4 and 3, and the fourth tracked element is removed. Its element stays
					// in the DOM and is still written on save.
					m_alDialogItemElements.remove(m_alDialogItemElements.size() - 1);
				}
			}
		}
		catch ( JDOMException e )
		{
			// Thrown by build, so it comes before any row has been added; the caller has already
			// cleared the table.
			JOptionPane.showMessageDialog(this,		// Owner
					"SAXBuilder.build exception");
		}
		catch ( IOException e )
		{
			JOptionPane.showMessageDialog(this,		// Owner
			"IO Exception: Error opening Screen definition file, in Custom Editor");
		}
	}
	/**
	 * loadXXXXX - reads the fields of an item element and adds the item to the table
	 */	
	private void loadEditBox(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		// Reads four required children and three optional ones, filling in the defaults that the
		// insert and update code leaves out: Dec, 100 and 0. A file that omits Width therefore
		// shows 100 in the table.
		String sParameterNumber;
		String sItemLabel;
		String sFractionDigits;
		String sBase;
		String sWidth;
		String sDigits;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oFractionDigitsElement = oChild.getChild("FractionDigits", oNamespace);
		sFractionDigits = oFractionDigitsElement.getText();

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		// Handle optional elements
		sBase = "Dec";
		Element oBaseElement = oChild.getChild("Base", oNamespace);
		if(oBaseElement != null)
			sBase = oBaseElement.getText();

		sWidth = "100";
		Element oWidthElement = oChild.getChild("Width", oNamespace);
		if(oWidthElement != null)
			sWidth = oWidthElement.getText();

		sDigits = "0";
		Element oDigitsElement = oChild.getChild("Digits", oNamespace);
		if(oDigitsElement != null)
			sDigits = oDigitsElement.getText();

		addEditBoxToDialog(
				sItemLabel, 
				sParameterNumber, 
				sFractionDigits, 
				sAccess, 
				sBase, 
				sWidth, 
				sDigits
		);
	}

	/**
	 * Like loadEditBox, except that Base is the only optional child.
	 */
	private void loadPasswordBox(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sItemLabel;
		String sFractionDigits;
		String sBase;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oFractionDigitsElement = oChild.getChild("FractionDigits", oNamespace);
		sFractionDigits = oFractionDigitsElement.getText();

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		// Handle optional elements
		sBase = "Dec";
		Element oBaseElement = oChild.getChild("Base", oNamespace);
		if(oBaseElement != null)
			sBase = oBaseElement.getText();

		addPasswordBoxToDialog(
				sItemLabel, 
				sParameterNumber, 
				sFractionDigits, 
				sAccess, 
				sBase
		);
	}

	/**
	 * Passes the ComboBoxItems element on whole; addComboBoxToDialog reads at most 10 entries from
	 * it.
	 */
	private void loadComboBox(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sItemLabel;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oComboBoxItemsElement = oChild.getChild("ComboBoxItems",oNamespace);

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		addComboBoxToDialog(
				sItemLabel, 
				sParameterNumber, 
				oComboBoxItemsElement, 
				oNamespace,
				sAccess
		);
	}

	/**
	 * Reads the four fixed children; addButtonToDialog puts them into slots as number, value, item
	 * label and button label, the order the insert code uses.
	 */
	private void loadButton(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sParameterValue;
		String sItemLabel;
		String sButtonLabel;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oParameterValueElement = oChild.getChild("ParameterValue", oNamespace);
		sParameterValue = oParameterValueElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oButtonLabelElement = oChild.getChild("ButtonLabel", oNamespace);
		sButtonLabel = oButtonLabelElement.getText();

		addButtonToDialog(
				sItemLabel, 
				sButtonLabel,
				sParameterNumber, 
				sParameterValue);
	}

	/**
	 * RunButton needs no controller lookup; addRunButtonToDialog stores the strings as read.
	 */
	private void loadRunButton(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sItemLabel;
		String sButtonLabel;
		String sExecutable;
		String sArguments;

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oButtonLabelElement = oChild.getChild("ButtonLabel", oNamespace);
		sButtonLabel = oButtonLabelElement.getText();

		Element oExecutableElement = oChild.getChild("Executable", oNamespace);
		sExecutable = oExecutableElement.getText();

		Element oArgumentsElement = oChild.getChild("Arguments", oNamespace);
		sArguments = oArgumentsElement.getText();

		addRunButtonToDialog(
				sItemLabel, 
				sButtonLabel,
				sExecutable, 
				sArguments);
	}

	private void loadMacroButton(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sMacroFile;
		String sItemLabel;
		String sButtonLabel;

		Element oMacroFileElement = oChild.getChild("MacroFile", oNamespace);
		sMacroFile = oMacroFileElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oButtonLabelElement = oChild.getChild("ButtonLabel", oNamespace);
		sButtonLabel = oButtonLabelElement.getText();

		addMacroButtonToDialog(
				sItemLabel,
				sButtonLabel, 
				sMacroFile
		);
	}

	/**
	 * The Bits element is passed on whole; addBitDisplayToDialog unpacks at most 10 bits from it.
	 */
	private void loadBitDisplay(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		String sTextParameterNumber = oParameterNumberElement.getText();

		Element oBitsElement = oChild.getChild("Bits",oNamespace);

		addBitDisplayToDialog(
				sTextParameterNumber, 
				oBitsElement, 
				oNamespace
		);
	}

	private void loadBitModify(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		String sTextParameterNumber = oParameterNumberElement.getText();

		Element oBitsElement = oChild.getChild("Bits",oNamespace);

		// Handle Access default
		String sTextAccess = "ReadWrite";
		// ReadWrite is assumed when Access is missing, which is the same default the insert code
		// leaves out.
		Element oAccessElement = oChild.getChild("Access",oNamespace);
		if(oAccessElement != null){
			sTextAccess = oAccessElement.getText();
		}

		addBitModifyToDialog(
				sTextParameterNumber, 
				oBitsElement, 
				oNamespace,
				sTextAccess
		);
	}

	/**
	 * The defaults Dec, 30 and 4 match the values insertIntoDOMfromDialog leaves out for this
	 * type.
	 */
	private void loadArrayTableControl(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sItemLabel;
		String sBase;
		String sWidthOffset;
		String sRows;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		// Handle optional elements
		sBase = "Dec";
		Element oBaseElement = oChild.getChild("Base", oNamespace);
		if(oBaseElement != null)
			sBase = oBaseElement.getText();

		sWidthOffset = "30";
		Element oWidthOffsetElement = oChild.getChild("WidthOffset", oNamespace);
		if(oWidthOffsetElement != null)
			sWidthOffset = oWidthOffsetElement.getText();

		sRows = "4";
		Element oRowsElement = oChild.getChild("Rows", oNamespace);
		if(oRowsElement != null)
			sRows = oRowsElement.getText();

		addArrayTableControlToDialog(
				sItemLabel, 
				sParameterNumber,
				sAccess,
				sBase,
				sWidthOffset,
				sRows
		);
	}

	/**
	 * The defaults Dec and 100 are the same as for EditBox.
	 */
	private void loadStringControl(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sItemLabel;
		String sBase;
		String sWidth;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		// Handle optional elements
		sBase = "Dec";
		Element oBaseElement = oChild.getChild("Base", oNamespace);
		if(oBaseElement != null)
			sBase = oBaseElement.getText();

		sWidth = "100";
		Element oWidthElement = oChild.getChild("Width", oNamespace);
		if(oWidthElement != null)
			sWidth = oWidthElement.getText();

		addStringControlToDialog(
				sItemLabel, 
				sParameterNumber,
				sAccess,
				sBase,
				sWidth
		);
	}

	/**
	 * Both parameter number loaders read the same three children and differ only in the add method
	 * they call.
	 */
	private void loadParameterNumberTextFieldControl(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sItemLabel;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		addParameterNumberTextFieldControlToDialog(
				sItemLabel, 
				sParameterNumber,
				sAccess
		);
	}

	private void loadParameterNumberComboBoxControl(Namespace oNamespace, Element oChild) throws CControllerParameterException
	{
		String sParameterNumber;
		String sItemLabel;

		Element oParameterNumberElement = oChild.getChild("ParameterNumber", oNamespace);
		sParameterNumber = oParameterNumberElement.getText();

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oAccessElement = oChild.getChild("Access", oNamespace);
		String sAccess = oAccessElement.getText();

		addParameterNumberComboBoxControlToDialog(
				sItemLabel, 
				sParameterNumber,
				sAccess
		);
	}

	/**
	 * Hyperlinks, icons, labels, text and the two layout items take no parameter number, so their
	 * loaders cannot throw CControllerParameterException.
	 */
	private void loadHyperlink(Namespace oNamespace, Element oChild)
	{
		String sItemLabel;
		String sHyperlink;
		String sNodeLabel;

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oHyperlinkElement = oChild.getChild("Hyperlink", oNamespace);
		sHyperlink = oHyperlinkElement.getText();

		Element oNodeLabelElement = oChild.getChild("NodeLabel", oNamespace);
		sNodeLabel = oNodeLabelElement.getText();

		addHyperlinkToDialog(
				sItemLabel, 
				sHyperlink,
				sNodeLabel
		);
	}

	private void loadCustomHyperlink(Namespace oNamespace, Element oChild)
	{
		String sItemLabel;
		String sHyperlink;
		String sNodeLabel;

		Element oItemLabelElement = oChild.getChild("ItemLabel", oNamespace);
		sItemLabel = oItemLabelElement.getText();

		Element oHyperlinkElement = oChild.getChild("Hyperlink", oNamespace);
		sHyperlink = oHyperlinkElement.getText();

		Element oNodeLabelElement = oChild.getChild("NodeLabel", oNamespace);
		sNodeLabel = oNodeLabelElement.getText();

		addCustomHyperlinkToDialog(
				sItemLabel, 
				sHyperlink,
				sNodeLabel
		);
	}

	private void loadIcon(Namespace oNamespace, Element oChild)
	{
		String sIconFile;
		String sNumberOfRows;

		Element oIconFileElement = oChild.getChild("IconFile", oNamespace);
		sIconFile = oIconFileElement.getText();

		Element oNumberOfRowsElement = oChild.getChild("NumberOfRows", oNamespace);
		sNumberOfRows = oNumberOfRowsElement.getText();

		addIconToDialog(
				sIconFile, 
				sNumberOfRows
		);
	}

	private void loadMainLabel(Namespace oNamespace, Element oChild)
	{
		String sMainLabel;
		String sColumns;

		Element oMainLabelElement = oChild.getChild("MainLabel", oNamespace);
		sMainLabel = oMainLabelElement.getText();

		Element oColumnsElement = oChild.getChild("Columns", oNamespace);
		sColumns = oColumnsElement.getText();

		addMainLabelToDialog(
				sMainLabel, 
				sColumns
		);
	}

	private void loadSectionLabel(Namespace oNamespace, Element oChild)
	{
		String sSectionLabel;

		Element oSectionLabelElement = oChild.getChild("SectionLabel", oNamespace);
		sSectionLabel = oSectionLabelElement.getText();

		addSectionLabelToDialog(
				sSectionLabel 
		);
	}

	private void loadText(Namespace oNamespace, Element oChild)
	{
		String sText;
		String sNumberOfRows;

		Element oTextElement = oChild.getChild("Text", oNamespace);
		sText = oTextElement.getText();

		Element oNumberOfRowsElement = oChild.getChild("NumberOfRows", oNamespace);
		sNumberOfRows = oNumberOfRowsElement.getText();

		addTextToDialog(
				sText, 
				sNumberOfRows
		);
	}

	/**
	 * The element is not read, because the row holds only the type.
	 */
	private void loadColumnSeparator(Namespace oNamespace, Element oChild)
	{
		addColumnSeparatorToDialog();
	}

	private void loadEmptyLine(Namespace oNamespace, Element oChild)
	{
		addEmptyLineToDialog();
	}


	/**
	 * Validates the parameter number, then appends an EditBox row at m_iCurrentRow. An unknown
	 * parameter number throws, so the caller drops the row; a known but unreadable one returns
	 * without adding a row. Neither case changes m_iCurrentRow.
	 */
	public void addEditBoxToDialog(
			String     sItemLabel, 
			String     sParameterNumber,
			String	   sFractionDigits,
			String     sAccess,
			String	   sBase,
			String     sWidth,
			String	   sDigits
	) throws CControllerParameterException
	{	

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		// Readability depends on the controller's current access level, so the same file can load
		// more rows at a higher level.
		if (!isParameterReadable(oParameterNumber))
			return;

		// Slots follow the insert layout: 0 type, 1 number, 2 label, 3 fraction digits, 4 access,
		// 5 base, 6 width and 7 digits. The remaining slots stay null and show blank.
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "EditBox";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sFractionDigits;
		sValues[4] = sAccess;
		sValues[5] = sBase;
		sValues[6] = sWidth;
		sValues[7] = sDigits;

		// Post-increment: the row goes at the current index, and the counter then points past it.
		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Unlike EditBox, only existence is checked here, so an unreadable parameter still gets a
	 * PasswordBox row.
	 */
	private void addPasswordBoxToDialog(
			String     sItemLabel, 
			String     sParameterNumber,
			String	   sFractionDigits,
			String     sAccess,
			String	   sBase
	) throws CControllerParameterException
	{	

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "PasswordBox";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sFractionDigits;
		sValues[4] = sAccess;
		sValues[5] = sBase;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Checks only that the parameter exists, then lays out up to 10 value and text pairs from slot
	 * 4, in document order.
	 */
	private void addComboBoxToDialog(
			String    sItemLabel, 
			String    sParameterNumber,
			Element   oComboBoxItems,
			Namespace oNamespace,
			String    sAccess
	) throws CControllerParameterException
	{	
		int iIndex;
		Integer oParameterNumber = new Integer(sParameterNumber);

		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "ComboBox";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sAccess;

		CComboBoxControl oComboBoxControl = new CComboBoxControl(
				m_oController,
				sAccess);
		oComboBoxControl.setParameterNumber(oParameterNumber);

		Iterator<Element> oChild = oComboBoxItems.getChildren("ComboBoxItem", oNamespace).iterator();

		iIndex = 0;
		// Entries beyond the 10th in the file get no slots in the row.
		while(oChild.hasNext() && iIndex < m_oMaxNumComboBoxEntries.intValue())
		{
			Element oComboBoxItem = oChild.next();

			Element oValueElement =  oComboBoxItem.getChild("Value", oNamespace);
			String sValue = oValueElement.getText();

			Element oStringElement =  oComboBoxItem.getChild("String", oNamespace);
			String sString = oStringElement.getText();

			// Entry 2 lands in slots 8 and 9, the positions the insert and update code read back.
			sValues[4 + (2*iIndex)] = sValue;
			sValues[5 + (2*iIndex)] = sString;

			iIndex++;
		}	
		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Existence only; slots 1 to 4 hold number, value, item label and button label.
	 */
	private void addButtonToDialog(
			String sItemLabel, 
			String sButtonLabel, 
			String sParameterNumber, 
			String sParameterValue
	) throws CControllerParameterException
	{
		JLabel oItemLabel = new JLabel(sItemLabel);

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "Button";
		sValues[1] = sParameterNumber;
		sValues[2] = sParameterValue;
		sValues[3] = sItemLabel;
		sValues[4] = sButtonLabel;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * No parameter check; the four strings are stored as read.
	 */
	private void addRunButtonToDialog(
			String sItemLabel, 
			String sButtonLabel, 
			String sExecutable, 
			String sArguments
	) throws CControllerParameterException
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "RunButton";
		sValues[1] = sItemLabel;
		sValues[2] = sButtonLabel;
		sValues[3] = sExecutable;
		sValues[4] = sArguments;

		addToTable(m_iCurrentRow++, sValues);
	}

	private void addMacroButtonToDialog(
			String sItemLabel, 
			String sButtonLabel, 
			String sMacroFile
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "MacroButton";
		sValues[1] = sMacroFile;
		sValues[2] = sItemLabel;
		sValues[3] = sButtonLabel;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Checks existence only, then lays out up to 10 bits of six slots each, starting at slot 2.
	 */
	private void addBitDisplayToDialog(
			String    sParameterNumber,
			Element   oBits,
			Namespace oNamespace
	) throws CControllerParameterException
	{

		int iIndex;

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "BitDisplay";
		sValues[1] = sParameterNumber;

		// Iterate through the list of bits
		Iterator<Element> oChild = oBits.getChildren("Bit", oNamespace).iterator();

		// Note that the maximum number of bits is limited
		iIndex = 0;
		while(oChild.hasNext() && iIndex < m_oMaxNumComboBoxEntries.intValue())
		{
			Element oBit = oChild.next();

			Element oBitNumberElement = oBit.getChild("BitNumber", oNamespace);
			String sBitNumber = oBitNumberElement.getText();

			Element oBitLabelElement = oBit.getChild("BitLabel", oNamespace);
			String sBitLabel = oBitLabelElement.getText();

			Element oBitOffElement = oBit.getChild("BitOff", oNamespace);
			String sBitOff = oBitOffElement.getText();

			Element oBitOnElement = oBit.getChild("BitOn", oNamespace);
			String sBitOn = oBitOnElement.getText();

			Element oBitOffColorElement = oBit.getChild("BitOffColor", oNamespace);
			String sBitOffColor = oBitOffColorElement.getText();

			Element oBitOnColorElement = oBit.getChild("BitOnColor", oNamespace);
			String sBitOnColor = oBitOnColorElement.getText();

			// Bit 1 fills slots 8 to 13: number, label, off text, on text, off colour and on
			// colour.
			sValues[2 + (6*iIndex)] = sBitNumber;
			sValues[3 + (6*iIndex)] = sBitLabel;
			sValues[4 + (6*iIndex)] = sBitOff;
			sValues[5 + (6*iIndex)] = sBitOn;
			sValues[6 + (6*iIndex)] = sBitOffColor;
			sValues[7 + (6*iIndex)] = sBitOnColor;

			iIndex++;
		}	
		addToTable(m_iCurrentRow++, sValues);
	}


	/**
	 * Checks existence and readability, as EditBox does. Access goes in slot 2, and the bits
	 * follow with four slots each from slot 3.
	 */
	private void addBitModifyToDialog(
			String    sParameterNumber,
			Element   oBits,
			Namespace oNamespace,
			String    sAccess	
	) throws CControllerParameterException
	{
		int iIndex;
		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		if (!isParameterReadable(oParameterNumber))
			return;

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "BitModify";
		sValues[1] = sParameterNumber;
		sValues[2] = sAccess;

		// Iterate through the list of bits
		Iterator<Element> oChild = oBits.getChildren("Bit", oNamespace).iterator();

		// Note that the maximum number of bits is limited
		iIndex = 0;
		while(oChild.hasNext() && iIndex < m_oMaxNumComboBoxEntries.intValue())
		{
			Element oBit = oChild.next();

			Element oBitNumberElement = oBit.getChild("BitNumber", oNamespace);
			String sBitNumber = oBitNumberElement.getText();

			Element oBitLabelElement = oBit.getChild("BitLabel", oNamespace);
			String sBitLabel = oBitLabelElement.getText();

			Element oBitOffElement = oBit.getChild("BitOff", oNamespace);
			String sBitOff = oBitOffElement.getText();

			Element oBitOnElement = oBit.getChild("BitOn", oNamespace);
			String sBitOn = oBitOnElement.getText();

			// Bit 2 fills slots 11 to 14.
			sValues[3 + (4*iIndex)] = sBitNumber;
			sValues[4 + (4*iIndex)] = sBitLabel;
			sValues[5 + (4*iIndex)] = sBitOff;
			sValues[6 + (4*iIndex)] = sBitOn;

			iIndex++;
		}	
		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Existence only; slots 1 to 6 hold number, label, access, base, width offset and rows.
	 */
	private void addArrayTableControlToDialog(
			String     sItemLabel, 
			String     sParameterNumber,
			String     sAccess,
			String	   sBase,
			String	   sWidthOffset,
			String	   sRows
	) throws CControllerParameterException
	{
		JLabel oItemLabel = new JLabel(sItemLabel);

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "ArrayTableControl";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sAccess;
		sValues[4] = sBase;
		sValues[5] = sWidthOffset;
		sValues[6] = sRows;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Existence only; slots 1 to 5 hold number, label, access, base and width.
	 */
	private void addStringControlToDialog(
			String     sItemLabel, 
			String     sParameterNumber,
			String     sAccess,
			String	   sBase,
			String	   sWidth
	) throws CControllerParameterException
	{
		JLabel oItemLabel = new JLabel(sItemLabel);

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "StringControl";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sAccess;
		sValues[4] = sBase;
		sValues[5] = sWidth;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Existence only; number, label and access go in slots 1 to 3.
	 */
	private void addParameterNumberTextFieldControlToDialog(
			String     sItemLabel, 
			String     sParameterNumber,
			String     sAccess
	) throws CControllerParameterException
	{
		JLabel oItemLabel = new JLabel(sItemLabel);

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "ParameterNumberTextFieldControl";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sAccess;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * The same checks and slots as the text field control, with its own type name in slot 0.
	 */
	private void addParameterNumberComboBoxControlToDialog(
			String     sItemLabel, 
			String     sParameterNumber,
			String     sAccess
	) throws CControllerParameterException
	{
		JLabel oItemLabel = new JLabel(sItemLabel);

		Integer oParameterNumber = new Integer(sParameterNumber);

		// Check the parameter exists
		if (!CDravaVik.getInstance().doesParameterExist(oParameterNumber))
		{
			throw new CControllerParameterException("Invalid Parameter Number");
		}

		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "ParameterNumberComboBoxControl";
		sValues[1] = sParameterNumber;
		sValues[2] = sItemLabel;
		sValues[3] = sAccess;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Stores the label, the link and the node label in slots 1 to 3, with no check.
	 */
	private void addHyperlinkToDialog(
			String sItemLabel, 
			String sHyperlink, 
			String sNodeLabel
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "Hyperlink";
		sValues[1] = sItemLabel;
		sValues[2] = sHyperlink;
		sValues[3] = sNodeLabel;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * The same slots as addHyperlinkToDialog; only slot 0 differs.
	 */
	private void addCustomHyperlinkToDialog(
			String sItemLabel, 
			String sHyperlink, 
			String sNodeLabel
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "CustomHyperlink";
		sValues[1] = sItemLabel;
		sValues[2] = sHyperlink;
		sValues[3] = sNodeLabel;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * Slot 1 holds the icon file and slot 2 the number of rows.
	 */
	private void addIconToDialog(
			String sIconFile, 
			String sNumberOfRows
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "Icon";
		sValues[1] = sIconFile;
		sValues[2] = sNumberOfRows;

		addToTable(m_iCurrentRow++, sValues);
	}

	private void addMainLabelToDialog(
			String sMainLabel, 
			String sColumns
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "MainLabel";
		sValues[1] = sMainLabel;
		sValues[2] = sColumns;

		addToTable(m_iCurrentRow++, sValues);
	}

	private void addSectionLabelToDialog(
			String sSectionLabel 
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "SectionLabel";
		sValues[1] = sSectionLabel;

		addToTable(m_iCurrentRow++, sValues);
	}

	private void addTextToDialog(
			String sText, 
			String sNumberOfRows
	)
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "Text";
		sValues[1] = sText;
		sValues[2] = sNumberOfRows;

		addToTable(m_iCurrentRow++, sValues);
	}

	/**
	 * The row holds only its type; updateEntryDialog does not open the editor for such rows.
	 */
	private void addColumnSeparatorToDialog()
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "ColumnSeparator";

		addToTable(m_iCurrentRow++, sValues);
	}

	private void addEmptyLineToDialog()
	{
		String[] sValues = new String[m_iNumOfArgs];

		sValues[0] = "EmptyLine";

		addToTable(m_iCurrentRow++, sValues);
	}

	/*
	 * Helper functions
	 */
	private boolean isParameterReadable(Integer oParameterNumber)
	{
		// True only when the parameter exists and the controller's current access level is at
		// least the parameter's read level; for example, level 2 against a read level of 3 gives
		// false. It needs initialise to have set m_oController.
		IAccessManager oAccessManager = m_oController.getAccessManager();
		IDravaVik oDravaVik = CDravaVik.getInstance();

		if (oDravaVik.doesParameterExist(oParameterNumber))
		{
			int iReadAccessLevel = oDravaVik.getParameter(oParameterNumber).getControllerReadAccessLevel();

			if (oAccessManager.getAccessLevel() >= iReadAccessLevel)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists a saved screen under the navigator's Custom Screens node. It parses the navigator
	 * definition file and adds a Leaf with the title, type XML and the bare file name unless an
	 * existing Leaf matches. It then writes the file back and asks the main frame's active
	 * navigator to rebuild its tree from it.
	 */
	private void addCustomFileToNavigator(String strTitle, String strXMLFile)
	{
		// Add the screen file to the navigator xml file
		CApplicationOptionsRegistry oOptionsRegistry = CApplicationOptionsRegistry.getInstance(); 
		// Get the Configuration Path
		String strConfigurationPath = oOptionsRegistry.getConfigurationPath();
		// getPathForFile turns this name into a full path below; the variable then holds the path
		// that is both read and rewritten.
		String strFileNoPath = oOptionsRegistry.getNavigatorTabDefinitionFile();

		int iFileSepLocation;

		FileInputStream	oXMLInputStream = null;

		// First open the existing navigator tree file
		try
		{
			System.out.println("strConfigurationPath = " + strConfigurationPath);
			strFileNoPath = oOptionsRegistry.getPathForFile(strConfigurationPath, strFileNoPath);
			System.out.println("strXMLFile = " + strFileNoPath);
			oXMLInputStream = new FileInputStream(strFileNoPath);
		}

		catch(FileNotFoundException e)
		{
			JOptionPane.showMessageDialog(this,		// Owner
					"XML navigator definition file not found");
		}

		// create document builder
		SAXBuilder oBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// Do not resolve external entities
		oBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		oBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document oNavigatorDocument = null;

		try 
		{
			oNavigatorDocument = oBuilder.build(oXMLInputStream);
			Element oRootElement = oNavigatorDocument.getRootElement();
			// Built from the same prefix and URI as m_oNamespace, so elements found with it match
			// the new Leaf created with m_oNamespace.
			Namespace oNamespace = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");

			// Only direct children of Navigator are searched; a Custom Screens node nested deeper
			// is not found.
			Element oNavigatorElement = oRootElement.getChild("Navigator", oNamespace);
			List<Element> oChildList = oNavigatorElement.getChildren();

			// Find the "Custom Screens" sub section of the navigator file.
			for (Iterator<Element> oIterator = oChildList.iterator(); oIterator.hasNext();) 
			{
				Element oChild = oIterator.next();

				String strName = oChild.getName();

				if (strName.equals("Node") == true)
				{
					Element oNodeElement = oChild;
					// Each Node child is expected to have a Label, and the match is on its exact
					// text.
					String strNodeLabel = oNodeElement.getChild("Label", oNamespace).getText();

					// If the label is Custom Screens this is the node we need to add to.
					if (strNodeLabel.equals("Custom Screens"))
					{
						// Check if the file has already been catered for
						List<Element> oLeafChildList = oNodeElement.getChildren("Leaf", oNamespace);
						boolean blFileNameMatched = false;

						// Strip any path, leaving only the filename
						if ((iFileSepLocation = Math.max(strXMLFile.lastIndexOf("\\"), strXMLFile.lastIndexOf("/"))) != -1)
						{
							// Strips the directory: a path ending in /screens/pump.xml leaves
							// pump.xml. This runs once per matching node, and a second run finds
							// no separator.
							strXMLFile = strXMLFile.substring(iFileSepLocation + 1);
						}

						for (Iterator<Element> oLeafIterator = oLeafChildList.iterator(); oLeafIterator.hasNext();) 
						{
							Element oLeafElement = oLeafIterator.next();

							// A leaf matches when its File text occurs anywhere in the name, so an
							// existing leaf for pump.xml also matches a new file called
							// mypump.xml, and no leaf is added for it.
							blFileNameMatched = (strXMLFile.indexOf(oLeafElement.getChild("File", oNamespace).getText()) != -1);

							// if we get a match we should ignore rest of file names
							if (blFileNameMatched == true)
							{
								break;
							}
						}

						if (blFileNameMatched == true)
						{
							// Cancel - File already catered for
						}
						else
						{
							// File has not been catered for so add a new leaf
							Element oLeafElement = new Element("Leaf", m_oNamespace);
							oLeafElement.addContent(new Element("Label", m_oNamespace).addContent(strTitle));
							// Type is always XML, the label is the dialog title, and File holds
							// the name without its path.
							oLeafElement.addContent(new Element("Type", m_oNamespace).addContent("XML"));
							oLeafElement.addContent(new Element("File", m_oNamespace).addContent(strXMLFile));

							// Add content to the current node
							oNodeElement.addContent(oLeafElement);

							// Write new document with added element to disk, and then rebuild the navigator tree
							FileWriter oFileWriter = new FileWriter(strFileNoPath);

							Format oFormat = Format.getPrettyFormat();
							oFormat.setIndent("\t");

							XMLOutputter oXMLOutputter = new XMLOutputter(oFormat);
							// The whole navigator document is rewritten, so the original file's
							// layout is replaced by this pretty format.
							oXMLOutputter.output(oNavigatorDocument, oFileWriter);

							// The file is closed before the tree is rebuilt from it, so the
							// navigator reads the complete new content.
							oFileWriter.close();

							((CMainFrame) m_oFrameOwner).getActiveNavigator().createTree(strFileNoPath);
						}

					}
				}
			}
		}
		catch ( JDOMException e )
		{
			JOptionPane.showMessageDialog(this,		// Owner
					"SAXBuilder.build exception");
		}
		catch ( IOException e )
		{
			// Covers errors from both reading and writing the navigator file.
			JOptionPane.showMessageDialog(this,		// Owner
			"IO Exception: Error opening XML Navigator definition file");
		}
	}

//-- Inner Classes --------------------------------------------------------------------------------------------

	/**
	 * A non-editable table model
	 */
	class CEditorTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * The header names set the column count and iNumOfRows sets the row count; every cell
		 * starts as null until redrawTable writes it.
		 */
		public CEditorTableModel( String[] sTemp, int iNumOfRows )
		{
			super( sTemp, iNumOfRows);
		}

		/**
		 * Blocks cell editors only. setValueAt still changes cells, which is how redrawTable fills
		 * them.
		 */
		public boolean isCellEditable(int row, int column){return false;}
	}

}
