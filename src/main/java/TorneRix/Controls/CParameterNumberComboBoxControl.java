/*
 * Lets the user pick, by name, a parameter number that becomes the value of the parameter held in
 * m_oParameterNumber, and shows that parameter's current value as the selected entry. The list is
 * filled from the CDravaVik database in one of four orders chosen from a popup menu. Reads and
 * writes are sent through the controller with this control as the reply listener, and
 * onControllerReply moves the selection or updates the status bar. The shared flag
 * m_bEnableStateListener decides whether a selection change sends anything, so that only user
 * choices write and repopulating or applying a reply does not.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CParameterNumberComboBoxControl
extends JComboBox 
implements 
		IGraphicalControl,
		IControllerReplyListener 
{
	private static final long serialVersionUID = 1L;
	private Integer m_oParameterNumber;
	private IController m_oController;
	/**
	 * Set when a request is sent and cleared in onControllerReply for any reply type.
	 */
	private boolean m_bRequestOutstanding;
	private IStatusListener m_oStatusListener = null;
	private JPopupMenu m_oPopupMenu = null;
	private JMenuItem m_oReadMenuItem = null;
	private JMenuItem m_oWriteMenuItem = null;
	private JMenuItem m_oSortByNameMenuItem = null;
	private JMenuItem m_oSortByNumberMenuItem = null;
	private JMenuItem m_oSortByCommentMenuItem = null;
	private JMenuItem m_oSortByFunctionMenuItem = null;
	private String m_strAccess = null;
	/**
	 * Starts false, so the item events fired while the constructor fills the list send no writes;
	 * it first becomes true after the first controller reply.
	 */
	private boolean m_bEnableStateListener = false;

	
	public CParameterNumberComboBoxControl(	IController pController,
										          String strAccess,
										          Integer theParameterNumber)
	{
		m_oController = pController;
		m_oParameterNumber = theParameterNumber;
		m_bRequestOutstanding = false;
		
		// Fills the list before the item listener is added, so the selection that addItem makes on
		// the first entry is not heard by CComboBoxListener.
		populateComboBoxByName();
		createPopupMenu();
		addPopupListener();
		addEnterKeyListener();
		addItemListener();
		// Runs after createPopupMenu because it disables m_oWriteMenuItem, which must already
		// exist; the argument is used here because m_strAccess is only assigned on the next
		// statement.
		setAccessFromXML(strAccess);
		
		m_strAccess = strAccess;
	}	

	
	// IGraphicalControl methods
	public void setStatusListener(IStatusListener pListener)
	{
		m_oStatusListener = pListener;
	}
	
	
	/**
	 * Asks for the current value of m_oParameterNumber; the reply comes back through
	 * onControllerReply, which selects the matching entry.
	 */
	public void executeReadRequest()
	{
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterReadRequest(this, 0, m_oParameterNumber.intValue());
		m_oController.request(oRequest);
		m_bRequestOutstanding = true;
	}


	/**
	 * Sends the selected entry's parameter number as a decimal string, so choosing an item whose
	 * number is 42 writes "42" to m_oParameterNumber.
	 */
	public void executeWriteRequest()
	{
		// A control configured with access "Read" never writes, whatever triggered the call.
		if (m_strAccess.equals("Read"))
			return;
		
		CComboBoxItem theSelectedItem = (CComboBoxItem) getSelectedItem();
		String strSelectedParameterName = theSelectedItem.getParameterNumber().toString();
		
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterWriteRequest(this, 1, m_oParameterNumber.intValue(), strSelectedParameterName); 
		m_oController.request(oRequest);
		m_bRequestOutstanding = true;
	}
	
	
	public boolean isRequestOutstanding()
	{
		return m_bRequestOutstanding;
	}


	// IControllerReplyListener method
	public void onControllerReply(CControllerRequest pRequest)
	{
		byte iRequestType = pRequest.getRequestType();
		IControllerParameter theParameter = null;		
		String strParameterName = pRequest.getStatusString();
		
		// RT_WRITE_PARAM replies only update the status bar; every other type is parsed as a parameter
		// number, so a non-numeric value string throws NumberFormatException.
		if (iRequestType != CControllerRequest.RT_WRITE_PARAM)
		{
			// We set the combo box value.  The value string represents the parameter number.
			String strParameterValue = pRequest.getValueString();
			// For example, a value string of "17" selects the entry whose parameter number is 17.
			int iParameterValue = Integer.parseInt(strParameterValue);
			// Turning the flag off stops setSelectedIndex from firing a write and a read, which
			// would otherwise loop on every reply; it is left on afterwards, so from the first
			// reply onward user selections write.
			m_bEnableStateListener = false;
			selectParameterNumber(iParameterValue);
			m_bEnableStateListener = true;
		}			
		else
		{
			// updating status bar
			if (m_oStatusListener != null)
			{
				m_oStatusListener.updateStatusString(strParameterName);
			}			
		}	
		
		m_bRequestOutstanding = false;	
	}
	

	// Event listeners added
	private void addItemListener()
	{
		addItemListener(new CComboBoxListener());
	}
	
	
	// Local methods
	private void selectParameterNumber(int iParameterToSelect)
	{
		// Linear search that selects the first entry with a matching number; if none matches, the
		// current selection is left unchanged.
		int iItem = 0;
		Integer intObject = null;
		
		int iItemCount = getItemCount();
		
		for (iItem = 0; iItem < iItemCount; iItem++)
		{
			intObject = ((CComboBoxItem)getItemAt(iItem)).getParameterNumber();
			if (iParameterToSelect == intObject.intValue())
			{
				setSelectedIndex(iItem);
				return;
			}
		}
	}

	
    // Functions for populating the combo box
	private void populateComboBoxByName()
	{
		IDravaVik theDatabase = CDravaVik.getInstance();
	  	IControllerParameter theParameter = null;
	  	
		removeAllItems();

		Enumeration e = theDatabase.getParametersSortedByName().elements();
		while (e.hasMoreElements())
		{
			theParameter = (IControllerParameter) e.nextElement();
			String strParameterName = theParameter.getName();
			int iParameterNumber = theParameter.getNumber();
			Integer oInteger = new Integer(iParameterNumber);
			addItem(new CComboBoxItem(oInteger, strParameterName));
		}
	}
	

	private void populateComboBoxByNumber()
	{
		IDravaVik theDatabase = CDravaVik.getInstance();
	  	IControllerParameter theParameter = null;
	  	removeAllItems();
		
		Enumeration e = theDatabase.getParametersSortedByNumber().elements();
		while (e.hasMoreElements())
		{
			theParameter = (IControllerParameter) e.nextElement();
			String strParameterName = theParameter.getName();
			int iParameterNumber = theParameter.getNumber();
			Integer oInteger = new Integer(iParameterNumber);
			addItem(new CComboBoxItem(oInteger, strParameterName));
		}
	}	
	
	
	private void populateComboBoxByComment()
	{
		IDravaVik theDatabase = CDravaVik.getInstance();
		IControllerParameter theParameter = null;
		removeAllItems();
		
		Enumeration e = theDatabase.getParametersSortedByComment().elements();
		while (e.hasMoreElements())
		{
			theParameter = (IControllerParameter) e.nextElement();
			String strParameterName = theParameter.getName();
			int iParameterNumber = theParameter.getNumber();
			Integer oInteger = new Integer(iParameterNumber);
			addItem(new CComboBoxItem(oInteger, strParameterName));
		}
	}

	
	/**
	 * Unlike the other orders, this walks the first getSize() numbers of getParameterNumbers() in
	 * vector order and looks each name up by number.
	 */
	private void populateComboBoxByFunction()
	{
		IDravaVik theDatabase = CDravaVik.getInstance();
		removeAllItems();
		int iParameterCount = theDatabase.getSize();
		Vector vParaNumbers = theDatabase.getParameterNumbers();
		IControllerParameter theParameter = null;
		Integer oInteger = null;
		String strParameterName = null;
		
		for (int iParameter = 0; iParameter < iParameterCount; iParameter++)
		{
			oInteger = (Integer) vParaNumbers.elementAt(iParameter);
			strParameterName = theDatabase.getParameter(oInteger).getName();
			addItem(new CComboBoxItem(oInteger, strParameterName));
		}
	}
	
	
	// Inner class which represents an item in the combo box.
	private class CComboBoxItem
	{
		private Integer m_oParameterNumber;
		private String m_strParameterName;
		
		public CComboBoxItem(Integer theParameterNumber, String strParameterName)
		{
			m_oParameterNumber = theParameterNumber;
			m_strParameterName = strParameterName;
		}
		
		public Integer getParameterNumber()
		{
			return m_oParameterNumber;
		}
		
		public String getParameterName()
		{
			return m_strParameterName;
		}
		
		public String toString()
		{
			return m_strParameterName;
		}
	}
	
	
	/**
	 * Read and Write act on the controller; the four sort items only rebuild the list and never
	 * send requests.
	 */
	private void createPopupMenu()
	{
		m_oPopupMenu = new JPopupMenu();
		m_oReadMenuItem = new JMenuItem("Read", KeyEvent.VK_R);
		m_oWriteMenuItem = new JMenuItem("Write", KeyEvent.VK_W);
		m_oSortByNameMenuItem = new JMenuItem("Sort by name", KeyEvent.VK_N);
		m_oSortByNumberMenuItem = new JMenuItem("Sort by number", KeyEvent.VK_U);
		m_oSortByCommentMenuItem = new JMenuItem("Sort by comment", KeyEvent.VK_C);
		m_oSortByFunctionMenuItem = new JMenuItem("Sort by function", KeyEvent.VK_F);
		
		m_oPopupMenu.add(m_oReadMenuItem);
		m_oPopupMenu.add(m_oWriteMenuItem);
		m_oPopupMenu.add(m_oSortByNameMenuItem);
		m_oPopupMenu.add(m_oSortByNumberMenuItem);
		m_oPopupMenu.add(m_oSortByCommentMenuItem);
		m_oPopupMenu.add(m_oSortByFunctionMenuItem);

		m_oReadMenuItem.addActionListener(new ReadActionListener());
		m_oWriteMenuItem.addActionListener(new WriteActionListener());
		m_oSortByNameMenuItem.addActionListener(new PopulateByNameActionListener());
		m_oSortByNumberMenuItem.addActionListener(new PopulateByNumberActionListener());
		m_oSortByCommentMenuItem.addActionListener(new PopulateByCommentActionListener());
		m_oSortByFunctionMenuItem.addActionListener(new PopulateByFunctionActionListener());
	}


	private void addPopupListener()
	{
		addMouseListener(new CPopupListener());
	}


	/**
	 * Only the exact string "Read" restricts the control; it disables both the combo box and the
	 * Write menu item.
	 */
	private void setAccessFromXML(String strAccess)
	{
		if (strAccess.equals("Read")) 
		{
			setEnabled(false);
			m_oWriteMenuItem.setEnabled(false);
		}
	}


	// Inner classes for listening to popup events
	private class ReadActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			executeReadRequest();
		}
	}
	
	
	private class WriteActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			executeWriteRequest();
		}
	}


	/**
	 * Each sort listener saves the flag, turns it off while removeAllItems and addItem fire
	 * selection events, and then restores the saved value rather than setting it to true, so a
	 * list sorted before the first reply still sends no writes.
	 */
	private class PopulateByNameActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean bEnable = m_bEnableStateListener;
			m_bEnableStateListener = false;
			populateComboBoxByName();
			m_bEnableStateListener = bEnable;
		}
	}
	
	
	private class PopulateByNumberActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean bEnable = m_bEnableStateListener;
			m_bEnableStateListener = false;
			populateComboBoxByNumber();
			m_bEnableStateListener = bEnable;
		}
	}


	private class PopulateByCommentActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean bEnable = m_bEnableStateListener;
			m_bEnableStateListener = false;
			populateComboBoxByComment();
			m_bEnableStateListener = bEnable;
		}
	}	
	
	
	private class PopulateByFunctionActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean bEnable = m_bEnableStateListener;
			m_bEnableStateListener = false;
			populateComboBoxByFunction();
			m_bEnableStateListener = bEnable;
		}
	}	
	
	// ContextMenu control
	private class CPopupListener extends MouseAdapter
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
			if (e.isPopupTrigger())
			{
				m_oPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}	

	
	/**
	 * Enter writes the current selection and then asks for a read, so the display can be refreshed
	 * from the controller's reply.
	 */
	private void addEnterKeyListener()
	{
		addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_ENTER) 
					{
						executeWriteRequest();
						executeReadRequest();
					}
				}
			});
	}	
	
	
	private class CComboBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// JComboBox also fires a DESELECTED event for the old item, so checking SELECTED gives
			// one write per change; the flag filters out changes the code makes itself.
			if (e.getStateChange() == ItemEvent.SELECTED && m_bEnableStateListener) 
			{
				executeWriteRequest();
				executeReadRequest();
			}
		}
	}
}
