package TorneRix;

import Controller.IController;
import Controller.IControllerStateListener;

import GarneRel.CMotor;
import GarneRel.CGarneRelManager;
import GarneRel.IMotor;
import GarneRel.IGarneRel;
import GarneRel.IGarneRelStateListener;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * This panel can be accessed from the navigation panel. It is the page where the motor database is viewed and 
 * modified.
 *
 */
public class CGarneRelPanel extends JPanel implements IDockablePanel, IControllerStateListener, IGarneRelStateListener
{
	private CGarneRelTableModel m_oGarneRelTableModel;
	private JTable m_oTable;
	private Frame m_oOwnerFrame;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;	
	private String m_strLabel;
	private IGarneRel m_oGarneRel;
	private JTextField m_oTextFieldSearch;
	private JPanel m_oButtonPanel;
	
	private String m_strPathPrefix = "";
	
	private static final long serialVersionUID = 1L;
	
	/*
	 * (non-Javadoc)
	 * @see TorneRix.IDockablePanel#getController()
	 */
    public IController getController()
    {
    	return m_oController;
    }
    
	/*
	 * (non-Javadoc)
	 * @see TorneRix.IDockablePanel#getNodeLabel()
	 */
    public String getNodeLabel()
    {
        return m_strLabel;
    }

	/*
	 * (non-Javadoc)
	 * @see TorneRix.IDockablePanel#getIdentifier()
	 */
    public String getIdentifier()
    {
        return "null";
    }
	
    /*
     * The constructor of the panel.
     */
	public CGarneRelPanel(Frame oOwnerFrame, IController oController, CUndockableTabbedPane oUndockableTabbedPane,
			String strDataBaseName, String strPathPrefix, String strLabel)
	{
		m_oOwnerFrame = oOwnerFrame;
		m_oController = oController; 
		m_oUndockableTabbedPane = oUndockableTabbedPane;	

		m_strLabel = strLabel;
		m_strPathPrefix = strPathPrefix;

		// Order matters: the database has to be loaded before attaching to it and before building
		// the buttons and table, because both of those read m_oGarneRel.
		attachToController();
		loadGarneRel(strDataBaseName);
		attachToGarneRel();
		setLayout();
		createButtonPanel();
		createTable();
		
		this.setVisible(true);		
	}
	
	/**
	 * Class called when the user wants to go to the next panel in the navigation panel.
	 * 
	 *
	 */
	private class CButtonActionNext extends AbstractAction 
	{
		String m_strHyperlink;
		String m_strNodeLabel;
		CNavigatorPanel m_oNavigatorPanel;
		private static final long serialVersionUID = 1L;

		
		/*
		 * Set the hyperlink (i.e. the panel to be loaded).
		 */
		public void setHyperlink(String strHyperlink)
		{
			m_strHyperlink = strHyperlink;
		}
		
		/*
		 * Set the node label.
		 */
		public void setNodeLabel(String strNodeLabel)
		{
			m_strNodeLabel = strNodeLabel;
		}

		/*
		 * Constructor.
		 */
		public CButtonActionNext(CNavigatorPanel oNavigatorPanel) 
		{
			m_oNavigatorPanel = oNavigatorPanel;
		}
		
		/*
		 * When the button is pressed, load the next panel.
		 */
		public void actionPerformed(ActionEvent e) 
		{
			m_oNavigatorPanel.loadXMLFile(m_strHyperlink, m_strNodeLabel);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see TorneRix.IDockablePanel#onClose()
	 */
    public void onClose()
    {
        m_oController.detachStateListener(this);
        // Detaching from both sources lets the panel stop receiving callbacks once it has been
        // closed.
        m_oGarneRel.detachStateListener(this);
    }

    /*
     * (non-Javadoc)
     * @see Controller.IControllerStateListener#onControllerAddressChange()
     */
    public void onControllerAddressChange()
    {
        int nControllerAddress = m_oController.getControllerAddress();
        m_oUndockableTabbedPane.onControllerAddressChange(this, nControllerAddress, m_strLabel);
	}


    /*
     * (non-Javadoc)
     * @see Controller.IControllerStateListener#onControllerAccessLevelChange()
     */
    public void onControllerAccessLevelChange()
	{
	    	// Do nothing
	}

    /*
     * (non-Javadoc)
     * @see GarneRel.IGarneRelStateListener#onGarneRelSaved()
     */
	public void onGarneRelSaved()
	{
		// The row count is set to the database size before clearing and refilling, so that
		// clearTable and populateTable, which loop over getSize() rows, never write past the end
		// of the model.
		updateTableModelRowCount();
		clearTable();
		populateTable();
	}

	/*
	 * This panel will now be attached to the controller, so that it receives CController 
	 * callback methods.
	 */
    private void attachToController()
    {
        m_oController.attachStateListener(this);
    }
    
    /*
     * This panel will now be attached to the motor database, so that it receives motor database 
	 * callback methods.
     */
    private void attachToGarneRel()
    {
        m_oGarneRel.attachStateListener(this);    	
    }
    
    /*
     * Load the motor database specified by the file name.
     */
    private void loadGarneRel(String strDataBaseName)
    {
    	CGarneRelManager oGarneRelManager = CGarneRelManager.getInstance();
    	m_oGarneRel = oGarneRelManager.getGarneRel(strDataBaseName);
    }
    
    /*
     * Set the layout of the panel, BoxLayout Y Axis.
     */
    private void setLayout()
    {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /*
     * Create the button panel (a flow layout).
     */
	private void createButtonPanel()
	{
		m_oButtonPanel = new JPanel();
		this.add(m_oButtonPanel);
		m_oButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		JButton oButtonMotorDetails = new JButton("Motor Details / Download Motor");
		oButtonMotorDetails.addActionListener(new ButtonMotorDetailsActionListener());
		m_oButtonPanel.add(oButtonMotorDetails);
		
		JButton oButtonCreate = new JButton("Create Entry");
		oButtonCreate.addActionListener(new ButtonCreateActionListener());
		m_oButtonPanel.add(oButtonCreate);
		
		JButton oButtonDelete= new JButton("Delete Entry");
		oButtonDelete.addActionListener(new ButtonDeleteActionListener());
		m_oButtonPanel.add(oButtonDelete);
		
		// For a read-only database Create and Delete are disabled, but viewing details is still
		// allowed.
		if(!m_oGarneRel.getWriteAccess())
		{
			oButtonCreate.setEnabled(false);
			oButtonDelete.setEnabled(false);
		}
		
		// Search field
	    JLabel oLabelSearch = new JLabel("Search Motor:");
	    m_oButtonPanel.add(oLabelSearch);
		
		m_oTextFieldSearch = new JTextField(20);
	    m_oButtonPanel.add(m_oTextFieldSearch);
	    
	    addSearchListener();
	}
	
	/*
	 * Execute this class when the view details button is clicked. 
	 */
	private class ButtonMotorDetailsActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent arg0) 
		{
			int nSelectedRow = m_oTable.getSelectedRow();
			if(nSelectedRow != -1)
			{
				createMotorDialog(nSelectedRow);				
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Please select a motor by clicking on the table!");				
			}
		}
	}	

	/*
	 * Execute this class when the create button is clicked. 
	 */
	private class ButtonCreateActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent arg0) 
		{
			createMotor();			
		}
	}
	
	/*
	 * Execute this class when the delete button is clicked. 
	 */
	private class ButtonDeleteActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent arg0) 
		{
			deleteMotor();			
		}
	}

	/*
	 * Add a listener to search for a motor. 
	 */
	private void addSearchListener()
	{
		m_oTextFieldSearch.getDocument().addDocumentListener(
				new CDocumentAdapter()
		);
	}
	
    /**
     * Every kind of document change, including deletions, runs the search again.
     */
    private class CDocumentAdapter implements DocumentListener
    {
        public void insertUpdate(DocumentEvent arg0)
        {
        	executeSearch();
        }

        public void removeUpdate(DocumentEvent arg0)
        {
        	executeSearch();
        }

        public void changedUpdate(DocumentEvent arg0)
        {
        	executeSearch();
        }
    }
	
    /*
     * Search the motor database. Called when a character is entered in the motor search field.
     */
    private void executeSearch()
    {
    	String strSearchFor = m_oTextFieldSearch.getText();
    	searchMotor(strSearchFor);    	
    }
    
    /*
     * Create a new motor in the database and add it to the table.
     */
    private void createMotor()
    {
    	// Get a name for the new motor.
    	CMotorNameDlg oMotorNameDlg = new CMotorNameDlg(m_oOwnerFrame);
    	boolean bOkStatus = oMotorNameDlg.getOkStatus();
    	if(bOkStatus)
    	{
        	String strMotor = oMotorNameDlg.getMotorName();

        	// Create the motor in the database.
        	IMotor oMotor = m_oGarneRel.getMotor(strMotor);
        	// Names are made upper case by CMotorNameDlg, so this check catches duplicates only
        	// when the stored names are upper case as well.
        	if(oMotor != null)
        	{
        		JOptionPane.showMessageDialog(null, "Motor name already exists. Please choose a different name");
        	}
        	else
        	{
        		CMotor oNewMotor = new CMotor(strMotor);
        		m_oGarneRel.addMotor(oNewMotor);

        		// Save the motor database.
        		saveGarneRel();

        		// Open the motor dialog.
        		new CMotorDlg(m_oOwnerFrame, strMotor, m_oGarneRel, m_oController, m_strPathPrefix);
        	}
    	}
    }
    
    /*
     * Delete the motor from the database and the table.
     */
    private void deleteMotor()
    {
    	// Are you sure?
    	int nResult = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this motor?");
    	// Confirmation is asked before the selection is checked, so with nothing selected the user
    	// confirms and then sees a "No motor selected" message.
    	if(nResult == JOptionPane.YES_OPTION)
    	{
    		// Get the selected row in the table.
    		int nRow = m_oTable.getSelectedRow();
    		if(nRow == -1)
    		{
    			JOptionPane.showMessageDialog(this, "No motor selected!");
    			return;
    		}
    		String strMotor = (String)m_oTable.getValueAt(nRow, 0);

        	// Delete the motor from the database.
    		m_oGarneRel.deleteMotor(strMotor);
       		
    		// Save the motor database.
    		saveGarneRel();
    	}
    }
    
    /*
     * Find the motor in the table.
     */
    private void searchMotor(String strMotor)
    {
 	   String strMotorName;
 	   int nRow;
 	   int nColumn = 0;
    	
       int nNumberOfRows = m_oTable.getRowCount();  
       for (nRow = 0; nRow < nNumberOfRows; nRow++) 
       {  
    	   // Prefix match ignoring case, and the first matching row is selected. For example "ab"
    	   // selects "ABC100" ahead of "XAB". An empty search text matches row 0.
    	   strMotorName = (String)m_oTable.getValueAt(nRow, nColumn);
    	   // Prevent case sensitivity.
    	   strMotorName = strMotorName.toLowerCase();
    	   strMotor = strMotor.toLowerCase();
    	   // Is this the motor? If so, select it.
           if(strMotorName.startsWith(strMotor)) 
           {  
               m_oTable.changeSelection(nRow, nColumn, false, false); 
               return;
           }  
       }  
    }

    /*
     * The motor database is loaded so update the row count of the table model.
     */
    private void updateTableModelRowCount() 
    {    
        int nTableSize = m_oGarneRel.getSize();
        
        // Set the number of rows in the table model to be equal to the number of 
        // motors in the database.
        m_oGarneRelTableModel.setRowCount(nTableSize);        
    }
	
    private void saveGarneRel()
    {
    	try
    	{
			m_oGarneRel.save();
		} catch (Exception e) 
		{
			JOptionPane.showMessageDialog(this, "Exception trying to save the motor database!");
		} 
    }
    
    /*
     * Create the table, add listeners and populate.
     */
    private void createTable() 
    {
    	int nTableSize = m_oGarneRel.getSize();
    	
        String vColumnNames[] = {"MotorName"};

        m_oGarneRelTableModel = new CGarneRelTableModel(vColumnNames, nTableSize);
        
        m_oTable = new JTable(m_oGarneRelTableModel);
        m_oTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);    	        
    	m_oTable.getTableHeader().setReorderingAllowed(false);
    	
    	m_oTable.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) 
            {
                // Is this a double click?
            	if (e.getClickCount() == 2) 
            	{
                    // Find what row was clicked on.
                    Point oPoint = e.getPoint();
                    // rowAtPoint returns -1 when the double-click lands below the last row, and
                    // createMotorDialog does not guard against that.
                    int nRow = m_oTable.rowAtPoint(oPoint);
                    
                    createMotorDialog(nRow);
                }
            }
        });

        m_oTable.addKeyListener(new KeyAdapter() 
        {
			public void keyPressed(KeyEvent e) 
			{
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
				{	
					// The Enter key is consumed so the table does not also move its selection to
					// the next row.
					e.consume();
					// If nothing is selected the row is -1, which createMotorDialog does not
					// check.
					createMotorDialog(m_oTable.getSelectedRow());					
				}
			}
		});
        
        populateTable();
		
        this.add(new JScrollPane(m_oTable));
    }
    
    /*
     * When the table is created or the database changes, update the table.
     */
    private void populateTable()
    {        
    	int nIndex;
    	int nTableSize = m_oGarneRel.getSize();
    	
    	// Get the stored motor table.
    	Vector vStoredMotorNames = m_oGarneRel.getMotorNames();
    	// Sort the motor table alphabetically.
    	Collections.sort(vStoredMotorNames);
    	
    	for(nIndex = 0; nIndex < nTableSize; nIndex++)
    	{
    		// Get name of the motor.
    		String strMotorName = (String)vStoredMotorNames.elementAt(nIndex);
    		
    		// Get this motor from the database.
    		IMotor oMotor = m_oGarneRel.getMotor(strMotorName);    		
    		
    		m_oTable.setValueAt(oMotor.getMotorName(), nIndex, 0);
    	}    	
    }

    /*
     * Clears the table.
     * 
     */
    private void clearTable()
    {        
    	int nIndex;
    	int nColumn;
    	int nTableSize = m_oGarneRel.getSize();
    	for(nIndex = 0; nIndex < nTableSize; nIndex++)
    	{
    		// The table has a single column, so only column 0 is cleared.
    		for(nColumn = 0; nColumn < 1; nColumn++)
    		{
    			m_oTable.setValueAt("", nIndex, nColumn);
    		}
    	}
    }

    /*
     * Create the motor details dialog.
     */
    private void createMotorDialog(int nRow)
    {
        String strMotorName;
        strMotorName = (String)m_oTable.getValueAt(nRow, 0);
        new CMotorDlg(m_oOwnerFrame, strMotorName, m_oGarneRel, m_oController, m_strPathPrefix);
    }
	
	/*
	 * The table model for the motor database.
	 *
	 */
	 class CGarneRelTableModel extends DefaultTableModel 
	 {
		private static final long serialVersionUID = 1L;

	 	public CGarneRelTableModel(String[] columnNames, int numRows) 
		{
	 		super(columnNames, numRows);
	 	}
	 	
	 	/**
	 	 * Cells are read-only, so changes go only through the dialogs and the database.
	 	 */
	 	public boolean isCellEditable(int row, int column) 
	 	{
	 		return false;
	 	}
	 }
 }
