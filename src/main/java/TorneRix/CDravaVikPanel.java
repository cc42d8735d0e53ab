/*
 * Lists every parameter of the shared CDravaVik database in a read-only table with name, number,
 * type and comment columns. The same table can be refilled in order of name, number, comment or
 * index, the last with blank rows between groups. Clicks on the column headers and a right-click
 * popup menu choose the order. The constructor registers the panel with the controller and the
 * database, and onClose removes both registrations. A database update rebuilds the table, an
 * access level below 3 closes the tab, and a double-click or Enter on a row opens a
 * CControllerParameterDlg for that row's parameter number.
 */
package TorneRix;

import Controller.IController;
import Controller.IControllerStateListener;

import DravaVik.CControllerParameter;
import DravaVik.CDravaVik;
import DravaVik.CParameterNotFoundException;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;
import DravaVik.IDravaVikListener;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class CDravaVikPanel extends JPanel implements IDockablePanel,
                                                                         IControllerStateListener,
                                                                         IDravaVikListener
{
    private final static long serialVersionUID = 1L;
    /**
     * Replaced together with the table on each createTable call; clearTable reads its row and
     * column counts.
     */
    private CDravaVikTableModel m_oDravaVikTableModel;
    private JTable m_oTable;
    private JScrollPane m_oScrollPane;
    /**
     * Owner frame passed to each parameter dialog opened from this table.
     */
    private Frame m_oOwnerFrame;
    private IController m_oController;
    private CUndockableTabbedPane m_oUndockableTabbedPane;
    private String m_strLabel;
    private JPopupMenu m_oPopupMenu;

	@Override
	public IController getController()
	{
		return m_oController;
	}

	
	@Override
	public String getNodeLabel()
	{
		return m_strLabel;
	}

	
	@Override
	public String getIdentifier()
	{
		// Returns the four-letter string "null", not a null reference.
		return "null";
	}

	
    public CDravaVikPanel(Frame oOwnerFrame,
                                             IController oController,
                                             CUndockableTabbedPane oTabbedPane,
                                             String strLabel)
    {
        m_oOwnerFrame = oOwnerFrame;
        m_oController = oController;
        m_oUndockableTabbedPane = oTabbedPane;
        m_strLabel = strLabel;
        // Registers with the controller and the shared database before the table is built; onClose
        // undoes both.
        attachToController();
        attachToDravaVik();
        // The header and popup listeners below use m_oTable and m_oScrollPane, so createTable has
        // to run first.
        createTable();
        addColumnHeaderListener();
        createMenu();
        addPopupListeners();
        
        setVisible(true);
    }
    
    
	@Override
	public void onClose()
	{
		detachFromController();
		detachFromDravaVik();
	}
	

	@Override
	public void onControllerAddressChange()
	{
	    int iAddress = m_oController.getControllerAddress();
	    // Hands the tabbed pane this panel, the controller's current address and the panel label.
	    m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
	}

	
	@Override
	public void onControllerAccessLevelChange()
	{
        // close the tab when the access level drops below 3
        if(m_oController.getAccessManager().getAccessLevel() < 3) {
            m_oUndockableTabbedPane.closeTab(this);
        }	
	}	
	
	
    /**
     * Removes the old scroll pane and builds a new model, table and scroll pane. The header and
     * popup listeners are then attached again because the old ones belonged to the discarded
     * objects. The popup menu and the panel's own popup listener from the constructor are kept.
     */
    public void onDravaVikUpdate()
    {
        // rebuild the table from the updated database
        this.remove(m_oScrollPane);
        createTable();
        addColumnHeaderListener();
        CPopupListener oPopupListener = new CPopupListener();
        m_oTable.addMouseListener(oPopupListener);
        m_oScrollPane.addMouseListener(oPopupListener);
        // Layout must be redone after the child component is swapped.
        this.revalidate();
    }
    
    
    private void attachToController()
    {
        m_oController.attachStateListener(this);
    }
    
    
    private void detachFromController()
    {
        m_oController.detachStateListener(this);
    }
    
    
    private void attachToDravaVik()
    {
        CDravaVik.getInstance().attachDravaVikListener(this);
    }
    
    
    private void detachFromDravaVik()
    {
        CDravaVik.getInstance().detachDravaVikListener(this);
    }
    
    
    /**
     * The model gets the parameter count plus the group count as its row count, which leaves room
     * for the separator rows of the index order. For example, 10 parameters in 2 groups give 12
     * rows; the other orders fill rows 0..9 and leave rows 10 and 11 blank.
     */
    private void createTable()
    {
        IDravaVik oDatabase = CDravaVik.getInstance();
        int iSize = oDatabase.getSize();
        int iNumberOfGroups = oDatabase.getNumberOfGroups();
        
        String[] strColumnNames = { "Name", "Number", "Type", "Comment" };

        m_oDravaVikTableModel = new CDravaVikTableModel(strColumnNames, iSize + iNumberOfGroups);

        m_oTable = new JTable(m_oDravaVikTableModel);
        m_oTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_oTable.getTableHeader().setReorderingAllowed(false);
        
        m_oTable.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) 
            {
                if (e.getClickCount() == 2) 
                {
                    int iRow = m_oTable.rowAtPoint(e.getPoint());
                    // rowAtPoint gives -1 for a click below the last row, and
                    // createControllerParameterDialog ignores that value.
                    createControllerParameterDialog(iRow);
                }
            }
        });
        
        m_oTable.addKeyListener(new KeyAdapter() 
        {
            public void keyPressed(KeyEvent e) 
            {
                if(e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    System.out.println("enter key pressed");
                    // Consumed so the table's own key binding for Enter does not also act on this
                    // key press.
                    e.consume();
                    int iRow = m_oTable.getSelectedRow();
                    createControllerParameterDialog(iRow);
                }
            }                 
        });

        // The table is first filled in parameter-number order.
        populateTableByNumber();
        m_oScrollPane = new JScrollPane(m_oTable);
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(m_oScrollPane);
        
        //make the comment column a reasonable width
        m_oTable.getColumnModel().getColumn(3).setPreferredWidth(300);
    }
    
    
    /**
     * Sorts the numbers ascending and writes one parameter per row starting at row 0. The loop
     * runs getSize() times, so the number list must hold at least that many entries.
     */
    private void populateTableByNumber()
    {
    	IDravaVik oDatabase = CDravaVik.getInstance();
    	int iSize = oDatabase.getSize();
    	Vector<IControllerParameter> oVectorControllerParameters = null;
    	Vector<Integer> oVectorParameterNumbers = oDatabase.getParameterNumbers();
    	Collections.sort(oVectorParameterNumbers);
    	IControllerParameter oControllerParameter = null;
    	for(int i=0; i < iSize; i++)
    	{
	    		oControllerParameter = oDatabase.getParameter(oVectorParameterNumbers.elementAt(i));
		        m_oTable.setValueAt(oControllerParameter.getName(), i, 0);
		        m_oTable.setValueAt(oControllerParameter.getNumberString(), i, 1);
		        m_oTable.setValueAt(oControllerParameter.getTypeString(), i, 2);
		        m_oTable.setValueAt(oControllerParameter.getComment(), i, 3);
        }        
    }
    
    
    /**
     * Fills the table by parameter name in natural String order, which is case-sensitive, so
     * "Zeta" sorts before "alpha".
     */
    private void populateTableByName()
    {
    	IDravaVik oDatabase = CDravaVik.getInstance();
    	int iSize = oDatabase.getSize();
        try 
        {
        	Vector<IControllerParameter> oVectorControllerParameters = null;
        	Vector<String> oVectorParameterNames = oDatabase.getParameterNames();
	    	Collections.sort(oVectorParameterNames);
	    	IControllerParameter oControllerParameter = null;
	    	for(int i=0; i < iSize; i++)
	    	{
		    		oControllerParameter = oDatabase.getParameterByName(oVectorParameterNames.elementAt(i));
			        m_oTable.setValueAt(oControllerParameter.getName(), i, 0);
			        m_oTable.setValueAt(oControllerParameter.getNumberString(), i, 1);
			        m_oTable.setValueAt(oControllerParameter.getTypeString(), i, 2);
			        m_oTable.setValueAt(oControllerParameter.getComment(), i, 3);
	        }        
        } 
        catch (CParameterNotFoundException e) 
        {
        	// A name that is not found stops the fill at that row, and later rows keep the blanks
        	// written by clearTable.
        	System.out.println("CDravaVikPanel.populateTableByName - parameter not found");
        }
    }
    
    
    /**
     * Sorts the parameter objects by comment, ignoring case, and casts each one to
     * CControllerParameter, so getParameters must return objects of that class.
     */
    private void populateTableByComment()
    {
        IDravaVik oDatabase = CDravaVik.getInstance();
        int iSize = oDatabase.getSize();
        Vector oVectorControllerParameters = null;
        oVectorControllerParameters = oDatabase.getParameters();
        Collections.sort(oVectorControllerParameters, new CControllerParameterCommentComparator());
        CControllerParameter oControllerParameter = null;
        for(int i=0; i < iSize; i++)
        {
                oControllerParameter = (CControllerParameter) oVectorControllerParameters.get(i);
                m_oTable.setValueAt(oControllerParameter.getName(), i, 0);
                m_oTable.setValueAt(oControllerParameter.getNumberString(), i, 1);
                m_oTable.setValueAt(oControllerParameter.getTypeString(), i, 2);
                m_oTable.setValueAt(oControllerParameter.getComment(), i, 3);
        }        
    }
    
    
    private class CControllerParameterCommentComparator implements Comparator<IControllerParameter>
    {
        public int compare(IControllerParameter oControllerParameter1,
                            IControllerParameter oControllerParameter2) 
        {
            int       iReturnValue;
            
            // Compares comments ignoring case: "alpha" against "Beta" gives a negative result, so
            // "alpha" is listed first.
            iReturnValue = oControllerParameter1.getComment().compareToIgnoreCase(oControllerParameter2.getComment());
            
            return iReturnValue;
        }


        public boolean equals(IControllerParameter oControllerParameter) 
        {
            return equals(oControllerParameter);
        }
    }


    /**
     * Fills rows in ascending parameter index and writes a blank separator row before each
     * parameter whose group flag is set, so the row counter runs ahead of i by the number of
     * groups seen. With indexes 0..3 and flags on 0 and 2, the rows are blank, p0, p1, blank, p2,
     * p3.
     */
    private void populateTableByIndex()
    {
    	IDravaVik oDatabase = CDravaVik.getInstance();
    	int iSize = oDatabase.getSize();
        try 
        {
        	Vector<IControllerParameter> oVectorControllerParameters = null;
        	Vector<Integer> oVectorParameterIndexes = oDatabase.getParameterIndexes();
	    	Collections.sort(oVectorParameterIndexes);
	    	IControllerParameter oControllerParameter = null;
	    	int iRowCount = 0;
	    	for(int i=0; i < iSize; i++)
	    	{
		    		oControllerParameter = oDatabase.getParameterByIndex(oVectorParameterIndexes.elementAt(i));
		    		if (oControllerParameter.getGroupFlag())
		    		{
		    			oVectorControllerParameters = new Vector<IControllerParameter>();
				        m_oTable.setValueAt("", iRowCount, 0);
				        m_oTable.setValueAt("", iRowCount, 1);
				        m_oTable.setValueAt("", iRowCount, 2);
				        m_oTable.setValueAt("", iRowCount, 3);
				        iRowCount++;
		    		}
			        m_oTable.setValueAt(oControllerParameter.getName(), iRowCount, 0);
			        m_oTable.setValueAt(oControllerParameter.getNumberString(), iRowCount, 1);
			        m_oTable.setValueAt(oControllerParameter.getTypeString(), iRowCount, 2);
			        m_oTable.setValueAt(oControllerParameter.getComment(), iRowCount, 3);
			        iRowCount++;
	        }        
        } 
        catch (CParameterNotFoundException e) 
        {
        	// A missing index stops the fill; rows after that point stay blank from clearTable.
        	System.out.println("CDravaVikPanel.populateTableByIndex - parameter not found");
        }
    }
    
    
    /**
     * Blanks every cell over the model's full row count, so a fill that writes fewer rows than the
     * previous one leaves no old entries below it.
     */
    private void clearTable()
    {
    	int iRow = m_oDravaVikTableModel.getRowCount();
    	int iCol = m_oDravaVikTableModel.getColumnCount();
    	
    	for(int i = 0; i < iRow; i++)
    		for(int j = 0; j < iCol; j++)
    			m_oTable.setValueAt("", i, j);
    }
    
    
    private void addColumnHeaderListener()
    {
    	MouseListener oListener = new MouseAdapter() {
    		public void mouseClicked(MouseEvent e) {
    		    TableColumnModel columnModel = m_oTable.getColumnModel();
    		    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    		    // The click x-position gives a view column, which is converted to a model column;
    		    // -1 means the click was outside every column, and such a click is ignored.
    		    int column = m_oTable.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1)
				{
					// Headers for name, number and comment re-sort the table. The Type header
					// (model column 2) has no sort, and index order is offered only in the popup
					// menu.
					if(column == 0)
					{
						clearTable();
						populateTableByName();
					}
					else if(column == 1)
					{
						clearTable();
						populateTableByNumber();
					}
					else if(column == 3)
					{
						clearTable();
						populateTableByComment();
					}
				}
    		}
    	};
    	JTableHeader th = m_oTable.getTableHeader();
    	th.addMouseListener(oListener);
    }
    
    
    private void addPopupListeners()
    {
        // One listener instance is shared by the panel, the table and the scroll pane, so a
        // right-click on any of them shows the same menu.
        CPopupListener oPopupListener = new CPopupListener();
        addMouseListener(oPopupListener);
        m_oTable.addMouseListener(oPopupListener);
        m_oScrollPane.addMouseListener(oPopupListener);
    }
    
    
    private void createMenu()
    {
        m_oPopupMenu = new JPopupMenu();
        JMenu oMenuAction = new JMenu("Action");
      	// All four sort items sit in a single Action submenu with mnemonic A.
      	oMenuAction.setMnemonic(KeyEvent.VK_A);
        m_oPopupMenu.add(oMenuAction);
        JMenuItem oMenuItemSortByName = new JMenuItem();
        JMenuItem oMenuItemSortByNumber = new JMenuItem();
        JMenuItem oMenuItemSortByComment = new JMenuItem();
        JMenuItem oMenuItemSortByIndex = new JMenuItem();
        oMenuAction.add(oMenuItemSortByName);
        oMenuAction.add(oMenuItemSortByNumber);
        oMenuAction.add(oMenuItemSortByComment);
        oMenuAction.add(oMenuItemSortByIndex);
        oMenuItemSortByName.setAction(new CSortByNameButtonAction());
        oMenuItemSortByNumber.setAction(new CSortByNumberButtonAction());
        oMenuItemSortByComment.setAction(new CSortByCommentButtonAction());
        oMenuItemSortByIndex.setAction(new CSortByIndexButtonAction());
        // Text is set after setAction because setAction copies the action's properties, including
        // its unset name, onto the item.
        oMenuItemSortByName.setText("Sort by name");
        oMenuItemSortByNumber.setText("Sort by number");
        oMenuItemSortByComment.setText("Sort by comment");
        // The index order appears in the menu as sorting by function.
        oMenuItemSortByIndex.setText("Sort by function");
    }
    
    
    private class CSortByNameButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public CSortByNameButtonAction()
        {
        }

        public void actionPerformed(ActionEvent arg0) 
        {
        	// Each sort action clears the table first, then refills it from row 0.
        	clearTable();
        	populateTableByName();        
        }
    }


    private class CSortByNumberButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public CSortByNumberButtonAction()
        {
        }

        public void actionPerformed(ActionEvent arg0) 
        {
        	clearTable();
        	populateTableByNumber();
        }
    }


    private class CSortByIndexButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public CSortByIndexButtonAction()
        {
        }

        public void actionPerformed(ActionEvent arg0) 
        {
        	clearTable();
        	populateTableByIndex();
        }
    }


    private class CSortByCommentButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public CSortByCommentButtonAction()
        {
        }

        public void actionPerformed(ActionEvent arg0) 
        {
            clearTable();
            populateTableByComment();
        }
    }


    private class CPopupListener extends MouseAdapter 
    {
        public void mousePressed(MouseEvent e) 
        {
            // Both press and release are checked because the popup trigger comes on different
            // mouse events on different platforms.
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) 
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) 
        {
            if (e.isPopupTrigger()) {
                m_oPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    
    class CDravaVikTableModel extends DefaultTableModel 
    {
        private static final long serialVersionUID = 1L;

        public CDravaVikTableModel(String[] strColumnNames,
                                                      int iRowCount)
        {
            super(strColumnNames, iRowCount);
        }
        
        /**
         * No cell is editable, so a double-click opens the parameter dialog instead of a cell
         * editor; the populate methods still write cells through setValueAt.
         */
        public boolean isCellEditable(int iRow, int iColumn)
        {
            return false;
        }
    }
    
    
    private void createControllerParameterDialog(int iRow)
    {
        // no row selected, or a blank group separator row
        if (iRow < 0)
        {
            return;
        }
        // Column 1 holds the text from getNumberString for that row.
        String strNumber = (String) m_oTable.getValueAt(iRow, 1);
        // Null means a row not filled since the model was built, and empty text means a cleared or
        // separator row; neither opens a dialog.
        if (strNumber == null || strNumber.length() == 0)
        {
            return;
        }
        // Integer.valueOf throws NumberFormatException when the text is not a decimal integer.
        Integer oParameterNumber = Integer.valueOf(strNumber);
        // The dialog gets the owner frame and this panel's controller, and no reference to it is
        // kept here.
        new CControllerParameterDlg(m_oOwnerFrame, m_oController, oParameterNumber);
    }

}
