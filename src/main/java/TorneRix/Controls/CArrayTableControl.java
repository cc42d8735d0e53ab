/*
 * A Swing panel that shows one array parameter as a two-column table of element index and value,
 * and moves the values to and from a controller through asynchronous requests. Reads and writes
 * are started from a right-click popup or by callers; each sends a CControllerRequest naming this
 * control as reply listener and sets an outstanding flag that onControllerReply clears. The row
 * count comes from the parameter's element count in the CDravaVik singleton. Editing and writing
 * are disabled when the controller's access level is below the parameter's write level or when the
 * access string is "Read". Read values can be shown as hex, and cells typed with a 0x prefix are
 * turned back into decimal before validation and sending.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import TorneRix.CFormatConverter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CArrayTableControl extends JPanel implements IGraphicalControl, IControllerReplyListener
{
	private Integer m_oParameterNumber;
	private IController m_oController;
	private boolean m_bRequestOutstanding;
	private IStatusListener m_oStatusListener = null;
	private JPopupMenu m_oPopupMenu = null;
	private JMenuItem m_oReadMenuItem = null;
	private JMenuItem m_oWriteMenuItem = null;
	private CArrayTableModel m_oArrayTableModel;
	private JTable m_oArrayTable;
	private JScrollPane m_oScrollPane;
	private String m_strAccess = null; 
	private String m_strBase = "Dec";
		
	private static final long serialVersionUID = 1L;
		
	/**
	 * Order matters: setAccessFromController and setAccessFromXML change m_oArrayTable and
	 * m_oWriteMenuItem, so createTable and createPopupMenu must run first. strAccess must be
	 * non-null because it is compared with equals here and in executeWriteRequest.
	 */
	public CArrayTableControl(IController oController, String strAccess, Integer oParameterNumber, String strBase)
	{
		m_oController = oController;
		m_oParameterNumber = oParameterNumber;
		m_bRequestOutstanding = false;
		createTable();
		setVisible(true);			
		createPopupMenu();
		addPopupListener();
		setAccessFromController();
		setAccessFromXML(strAccess);
		m_strAccess = strAccess;
		m_strBase = strBase;
	}
	
    public void setStatusListener(IStatusListener oStatusListener)
	{
		m_oStatusListener = oStatusListener;
	}
	    
	/**
	 * Sends request type 0 for the whole parameter; the values arrive later in onControllerReply,
	 * which fills the value column.
	 */
	public void executeReadRequest()
	{
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterReadRequest(this, 0, m_oParameterNumber.intValue());
		m_oController.request(oRequest);
		
		m_bRequestOutstanding = true;
	}
	
	/**
	 * Returns without sending anything when access is "Read", even if called directly rather than
	 * from the disabled menu item.
	 */
	public void executeWriteRequest()
	{
		if (m_strAccess.equals("Read"))
		{
			return;
		}
		
		// Commits a cell that is still being typed into, so the table model holds the text read
		// below.
		stopTableEditing();
		
		Vector oValueStringVector = getValueStringVectorFromTable();
		if (isValidValueStringVector(oValueStringVector))
		{
			CControllerRequest oRequest = new CControllerRequest();
			// Type code 1 with an empty single value; the per-element values travel in the vector
			// set on the next line.
			oRequest.initialiseParameterWriteRequest(this, 1, m_oParameterNumber.intValue(), "");
			oRequest.setValueStrings(oValueStringVector);
			m_oController.request(oRequest);
			
			m_bRequestOutstanding = true;
		}
		else
		{
			// No request is sent here, so the outstanding flag keeps its previous value.
			JOptionPane.showMessageDialog(this, "Error: Please enter a valid write value for all array elements!"); 		
		}
	}
	
	public boolean isRequestOutstanding()
	{
		return m_bRequestOutstanding;
	}
	
	/**
	 * An error reply sets every value cell to "N/A"; a successful read copies the values in. The
	 * status string is passed on and the outstanding flag cleared for every reply, including write
	 * replies.
	 */
	public void onControllerReply(CControllerRequest oRequest)
	{
		byte iRequestType = oRequest.getRequestType();
		String strErrorNumber = null;
		String strStatusString = oRequest.getStatusString();
		
		if (oRequest.getErrorFlag())
		{
			setTableValuesToNA();
		}
		else if (iRequestType == CControllerRequest.RT_READ_PARAM)
		{
			Vector oValueStrings = oRequest.getValueStrings();
			int iNoOfParameterElements = getNoOfParameterElements();
			// Indexes the reply by the current element count, so the reply must hold at least that
			// many value strings.
			for (int iElement=0; iElement<iNoOfParameterElements; ++iElement)
			{
				String strValue = (String)oValueStrings.get(iElement);
				if (m_strBase.equals("Hex")) { strValue = CFormatConverter.convertDecToHexString(strValue); }
				m_oArrayTable.setValueAt(strValue, iElement, 1);
			}
		}
		
		if (m_oStatusListener != null)
		{
			m_oStatusListener.updateStatusString(strStatusString);
		}
		
		m_bRequestOutstanding = false;
	}
	
	/**
	 * The row count is fixed here; column 0 gets the index strings "0", "1" and so on.
	 */
	private void createTable()
	{
		int iNoOfParameterElements = getNoOfParameterElements();
		String strColumnNames[] = {"Element", "Value"};
		
		m_oArrayTableModel = new CArrayTableModel(strColumnNames, iNoOfParameterElements);
		m_oArrayTable = new JTable(m_oArrayTableModel);
		// Column reordering is disabled because setValueAt and getValueAt use view column indices,
		// and the code assumes column 1 is always the value.
		m_oArrayTable.getTableHeader().setReorderingAllowed(false);
		
		for (int iElement=0; iElement<iNoOfParameterElements; ++iElement)
		{
			String strElement = String.valueOf(iElement);
			m_oArrayTable.setValueAt(strElement, iElement, 0);
		}
		
		m_oScrollPane = new JScrollPane(m_oArrayTable);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(m_oScrollPane);
	}
	
	private int getNoOfParameterElements()
	{
		int iNoOfParameterElements = CDravaVik.getInstance().getParameter(m_oParameterNumber).getNoOfElements();
		return iNoOfParameterElements;
	}
	
	private void createPopupMenu()
	{
		m_oPopupMenu = new JPopupMenu();
		m_oReadMenuItem = new JMenuItem("Read", KeyEvent.VK_R);
		m_oWriteMenuItem = new JMenuItem("Write", KeyEvent.VK_W);
		m_oPopupMenu.add(m_oReadMenuItem);
		m_oPopupMenu.add(m_oWriteMenuItem);
		
		m_oReadMenuItem.addActionListener(new ReadActionListener());
		m_oWriteMenuItem.addActionListener(new WriteActionListener());
	}	
	
	private void addPopupListener()
	{
		CPopupListener oPopupListener = new CPopupListener();
		m_oArrayTable.addMouseListener(oPopupListener);	
	}
	
	/**
	 * Keeps the index column read-only; the value column is editable unless the whole table has
	 * been disabled.
	 */
	private class CArrayTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		public CArrayTableModel(String[] asStrColumnNames, int iNoOfRows)
		{
			super(asStrColumnNames, iNoOfRows);
		}
		
		public boolean isCellEditable(int iRow, int iColumn)
		{
			if (iColumn == 0)
			{
				return false;
			}
			
			return true;
		}		
	}	
	
	/**
	 * Cells that do not start with 0x or 0X are passed on as typed. For example, "0x1F" becomes
	 * "1F" and is then converted to decimal text.
	 */
	private Vector getValueStringVectorFromTable()
	{
		Vector oValueStringVector = new Vector();
		int iNoOfParameterElements = getNoOfParameterElements();
		for (int iElement=0; iElement<iNoOfParameterElements; ++iElement)
		{
			String strValue = (String)m_oArrayTable.getValueAt(iElement, 1);
			if (strValue.startsWith("0x") || strValue.startsWith("0X"))
			{
				strValue = strValue.substring(2);
				strValue = CFormatConverter.convertHexToDecString(strValue);
			}
			oValueStringVector.addElement(strValue);
		}

		return oValueStringVector;
	}
	
	private void setTableValuesToNA()
	{
		int iNoOfParameterElements = getNoOfParameterElements();
		for (int iElement=0; iElement<iNoOfParameterElements; ++iElement)
		{
			m_oArrayTable.setValueAt("N/A", iElement, 1);
		}		
	}
	
	private void stopTableEditing()
	{
		if (m_oArrayTable.isEditing())
		{
			m_oArrayTable.getCellEditor(m_oArrayTable.getEditingRow(), m_oArrayTable.getEditingColumn()).stopCellEditing();
		}
	}
	
	/**
	 * Returns true for an empty vector and stops at the first string the parameter rejects.
	 */
	private boolean isValidValueStringVector(Vector oValueStringVector)
	{
		boolean bValidValueStringVector = true;

		IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(m_oParameterNumber);
		int iNoOfParameterElements = oValueStringVector.size();
		for (int iElement=0; iElement<iNoOfParameterElements; ++iElement)
		{
			String strValueString = (String)oValueStringVector.get(iElement);
			if (!oControllerParameter.isValidValueString(strValueString))
			{
				bValidValueStringVector = false;
				break;
			}
		}
		
		return bValidValueStringVector;
	}
	
	private class ReadActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			executeReadRequest();
		}
	}	
	
	private class WriteActionListener implements ActionListener
	{
		/**
		 * The read is sent right after the write so the table shows what the controller holds; it
		 * is sent even when the write was refused or failed validation.
		 */
		public void actionPerformed(ActionEvent oEvent)
		{			
			executeWriteRequest();
			executeReadRequest();
		}
	}	
	
	/**
	 * Checks both press and release because Swing reports the popup trigger on press on some
	 * platforms and on release on others.
	 */
	private class CPopupListener extends MouseAdapter 
	{
		public void mousePressed(MouseEvent oEvent) 
		{
	        maybeShowPopup(oEvent);
	    }

	    public void mouseReleased(MouseEvent oEvent) 
	    {
	        maybeShowPopup(oEvent);
	    }

	    private void maybeShowPopup(MouseEvent oEvent) 
	    {
	        if (oEvent.isPopupTrigger())
	        {
	            m_oPopupMenu.show(oEvent.getComponent(), oEvent.getX(), oEvent.getY());
	        }
	    }
	}	
	
	private void setAccessFromController()
	{
		if (!isParameterWritable(m_oParameterNumber))
		{
			m_oArrayTable.setEnabled(false);
			m_oWriteMenuItem.setEnabled(false);
			// A disabled table gets the panel's background so it visibly reads as non-editable.
			m_oArrayTable.setBackground(getBackground());
		}
	}
	
	private void setAccessFromXML(String strAccess)
	{
		if (strAccess.equals("Read"))
		{
			m_oArrayTable.setEnabled(false);
			m_oWriteMenuItem.setEnabled(false);
			m_oArrayTable.setBackground(getBackground());
		}		
	}
	
	/**
	 * Returns false when the parameter is not in the database. Otherwise the controller level must
	 * be at least the parameter's write level: with a parameter level of 2, a controller level of
	 * 3 is writable and a level of 1 is not.
	 */
	private boolean isParameterWritable(Integer oParameterNumber)
	{
		// Get the objects we need.
		
		IAccessManager oAccessManager = m_oController.getAccessManager();
		IDravaVik oDravaVik = CDravaVik.getInstance();			
		boolean bParameterExistsInDatabase = oDravaVik.doesParameterExist(oParameterNumber); 
		
		boolean bParameterIsWritable = false;
		
		if (bParameterExistsInDatabase)
		{
			int iParameterAccessLevel = oDravaVik.getParameter(oParameterNumber).getControllerWriteAccessLevel();
			int iControllerAccessLevel = oAccessManager.getAccessLevel();
			
			System.out.println("iParameterAccessLevel = "+iParameterAccessLevel);
			System.out.println("iControllerAccessLevel = "+iControllerAccessLevel);
			
			if (iControllerAccessLevel >= iParameterAccessLevel)
			{
				bParameterIsWritable = true;
			}
		}

		return bParameterIsWritable;
	}	
}
