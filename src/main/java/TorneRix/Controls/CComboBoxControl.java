/*
 * A combo box for one controller parameter, where each item pairs a controller value with the text
 * shown. Items are added through addComboBoxItem, which also indexes them by value so that a read
 * reply can be turned back into a selection. Reads are sent with id 0 and writes with id 1.
 * Replies are told apart by request type, and only read replies change the selection, with the
 * item listener muted while they do. A user selection, the Enter key or the Write menu item each
 * writes the selected value and then reads it back, while the Read menu item only reads.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

//----------------------------------------------------------------------
//		 		     CComboBoxControl
//----------------------------------------------------------------------
//
//  A CComboBoxControl is a parameter, specified as a selection from a JComboBox.
// 
//----------------------------------------------------------------------


public class CComboBoxControl extends JComboBox implements IGraphicalControl, IControllerReplyListener


{    
    /**
     * Unboxed in executeReadRequest and executeWriteRequest, so setParameterNumber must be called
     * before any read or write.
     */
    private Integer m_oParameterNumber;
    /**
     * Keyed by the controller value, not the display text, so a read reply can be matched to its
     * item.
     */
    private Hashtable<String, CComboBoxItem> m_oHashtable;
    private IController m_oController;
    private JPopupMenu m_oPopupMenu = null;
    private JMenuItem m_oReadMenuItem = null;
    private JMenuItem m_oWriteMenuItem = null;
    private boolean m_bRequestOutstanding;
    private IStatusListener m_oStatusListener = null;
    private String m_strAccess = null;
    /**
     * Starts false, so item events fired while items are being added send no write; the first read
     * reply sets it true and it stays true.
     */
    private boolean m_bEnableStateListener = false; 
    
    //----------------------------------------------------------------------
    //      CComboBoxControl
    //----------------------------------------------------------------------
    // Constructor
    public CComboBoxControl (IController oController, String strAccess)	
    
    { 
        super();
        m_oHashtable = new Hashtable<String, CComboBoxItem> ();
        m_oController = oController;
        m_bRequestOutstanding = false;
        createPopupMenu ();
        addPopupListener ();
        addEnterKeyListener ();
        addItemListener();
        // Must run after createPopupMenu because it disables m_oWriteMenuItem, which is null until
        // then; strAccess must not be null since equals is called on it.
        setAccessFromXML (strAccess);
        m_strAccess = strAccess;
        createToolTips ();
    }    
    
    
    //----------------------------------------------------------------------
    //    setStatusListener
    //----------------------------------------------------------------------
    public void setStatusListener (IStatusListener oStatusListener)
    
    {
        m_oStatusListener = oStatusListener;
    }


    //----------------------------------------------------------------------
    //    executeReadRequest()
    //----------------------------------------------------------------------
    public void executeReadRequest ()
    
    {
        
        CControllerRequest oRequest = new CControllerRequest ();
        // The reply to this request is recognised in onControllerReply by its request type, not by
        // this id.
        oRequest.initialiseParameterReadRequest (this,
                                          0,
                                          m_oParameterNumber.intValue ());
        m_oController.request (oRequest);
        m_bRequestOutstanding = true;
    }
    

    //----------------------------------------------------------------------
    //    executeWriteRequest()
    //----------------------------------------------------------------------
    public void executeWriteRequest()
    
    {
        // A read-only control sends nothing here; callers that read afterwards, such as the Enter
        // key and item listeners, still perform their read.
        if (m_strAccess.equals ("Read"))
        {
            return;
        }
        
        // The message dialog is modal, so the write waits until it is dismissed, and the write is
        // sent whatever the user does with it.
        displayPopupMessage ();
        // Assumes at least one item has been added, since an empty box has no selected item to
        // cast.
        CComboBoxItem oItem = (CComboBoxItem) getSelectedItem();
        String strValueString = oItem.getValue ();
        CControllerRequest oRequest = new CControllerRequest ();
        // A write reply has a different request type, so it only clears the outstanding flag.
        oRequest.initialiseParameterWriteRequest (this,
                                                  1,
                                                  m_oParameterNumber.intValue (),
                                                  strValueString);
        m_oController.request (oRequest);
        m_bRequestOutstanding = true;
    }
    
    
    //----------------------------------------------------------------------
    //    isRequestOutstanding()
    //----------------------------------------------------------------------
    public boolean isRequestOutstanding ()
    
    {
        return m_bRequestOutstanding;
    }


    //----------------------------------------------------------------------
    //    onControllerReply
    //----------------------------------------------------------------------
    public void onControllerReply (CControllerRequest oRequest)
    
    {
        // Dispatches on the request type, not the request id. Only RT_READ_PARAM replies update the
        // selection.
        byte iRequestType = oRequest.getRequestType();
        switch (iRequestType)
        {
            
        case CControllerRequest.RT_READ_PARAM:
            String strValueString = oRequest.getValueString ();
            // Muting the listener keeps setComboBoxSelection's setSelectedItem from firing a write
            // of the value that was just read.
            m_bEnableStateListener = false;
            setComboBoxSelection (strValueString);
            m_bEnableStateListener = true;
            break;
            
        default:
            break;
        }
        
        // Cleared for every reply type, write replies included.
        m_bRequestOutstanding = false;
    }


    //----------------------------------------------------------------------
    //    setParameterNumber()
    //----------------------------------------------------------------------
    public void setParameterNumber (Integer oNumber)
    
    {
        m_oParameterNumber = oNumber;
    }


    //----------------------------------------------------------------------
    //    addComboBoxItem()
    //----------------------------------------------------------------------
    // Add an item to the combo box.
    public void addComboBoxItem (String strValue, String strString)
    
    {
        // Items added this way show no warning before they are written.
        addComboBoxItem (strValue, strString, null, false);
    }



    //----------------------------------------------------------------------
    //    addComboBoxItem()
    //----------------------------------------------------------------------
    // Add an item to the combo box with a popup warning message.
    public void addComboBoxItem (String strValue, String strString, String strPopup, boolean bHasPopup)
    
    {
        CComboBoxItem oComboBoxItem = new CComboBoxItem (strValue, strString, strPopup, bHasPopup);
        // The first item added to an empty box becomes selected and fires an item event, which is
        // ignored while m_bEnableStateListener is still false.
        addItem (oComboBoxItem);
        // A second item with the same value replaces the first in the table, so reads then select
        // the later one, while both remain in the list.
        m_oHashtable.put (strValue, oComboBoxItem); // In case we need to find a selection in the hashtable later.
    }
    

    //----------------------------------------------------------------------
    //    setComboBoxSelection()
    //----------------------------------------------------------------------
    // Set the selected item, by looking up the value provided.
    private void setComboBoxSelection (String strValueString)
    
    {
        // For example, a reply of "3" selects the item added with value "3", and that item's
        // display text is shown.
        CComboBoxItem oItem = m_oHashtable.get (strValueString);
        
        // A value such as "9" with no item gets a new item whose display text is also "9"; it
        // stays in the list and is found directly on later reads.
        if (oItem == null)
        {
            addComboBoxItem (strValueString, strValueString); // Unknown combo selection - so add it as a string so that it can be set.
            oItem = m_oHashtable.get (strValueString);
        }
        
        // Reached only from a read reply, while the listener is muted, so this selection sends no
        // write.
        setSelectedItem (oItem);
    }


    //----------------------------------------------------------------------
    //    Class CComboBoxItem
    //----------------------------------------------------------------------
    // Combo box item, containing user-defined value / strings.
    // The m_strValue value is written to the controller.
    // The m_strString value is displayed.
    private class CComboBoxItem 
    {
        private String m_strValue; // The selection value
        private String m_strString; // The selection string
        /**
         * Shown by displayPopupMessage before this item is written, but only when m_bHasPopup is
         * true.
         */
        private String m_strPopup;
        private boolean m_bHasPopup;
        
        public String getValue ()
        {
            return m_strValue;
        }
        
        public String getString ()
        {
            return m_strString;
        }
        
        public String getPopup ()
        {
            return m_strPopup;
        }
        
        public boolean getHasPopup ()
        {
            return m_bHasPopup;
        }

        public CComboBoxItem (String strValue, String strString, String strPopup, boolean bHasPopup)
        {
            m_strValue = strValue;
            m_strString = strString;
            m_strPopup = strPopup;
            m_bHasPopup = bHasPopup;
        }
        
        // Used by the combo box to control what is displayed.
        public String toString ()
        {
            // The box and the tooltip renderer both display this text rather than the value.
            return m_strString;
        }
        
    }


    //----------------------------------------------------------------------
    //    createPopupMenu()
    //----------------------------------------------------------------------
    // Create the popup menu for a field.
    private void createPopupMenu ()
    
    {
        m_oPopupMenu = new JPopupMenu ();
        m_oReadMenuItem = new JMenuItem ("Read", KeyEvent.VK_R);
        m_oWriteMenuItem = new JMenuItem ("Write", KeyEvent.VK_W);

        // Add the menu items to the menu.
        m_oPopupMenu.add (m_oReadMenuItem);
        m_oPopupMenu.add (m_oWriteMenuItem);

        // Add the listeners ...
        m_oReadMenuItem.addActionListener (new ReadActionListener ());
        m_oWriteMenuItem.addActionListener (new WriteActionListener ());
    }
    

    //----------------------------------------------------------------------
    //    addPopupListener()
    //----------------------------------------------------------------------
    // Add the mouse listener for the popup.
    private void addPopupListener ()
    
    {
        CPopupListener oListener = new CPopupListener ();
        addMouseListener (oListener);
    }
    
    
    //----------------------------------------------------------------------
    //    addItemListener()
    //----------------------------------------------------------------------
    // Add the item listener.
    private void addItemListener ()
    
    {
        CComboBoxListener oListener = new CComboBoxListener ();
        addItemListener (oListener);
    }
    
    
    //----------------------------------------------------------------------
    //    displayPopupMessage()
    //----------------------------------------------------------------------
    // Display a popup warning message if one exists for the selection.
    private void displayPopupMessage ()
    
    {
        CComboBoxItem oItem = (CComboBoxItem) getSelectedItem();
        // The flag alone decides, so an item that has a message but a false flag shows nothing.
        if (oItem.getHasPopup() == true)
        {
            // Display a popup message.
            JOptionPane.showMessageDialog (null, oItem.getPopup());
        }
    }


    //----------------------------------------------------------------------
    //    setAccessFromXML()
    //----------------------------------------------------------------------
    // Set read-only access if specified in the XML.
    private void setAccessFromXML (String strAccess)
    
    {
        if (strAccess.equals ("Read"))
        {
            // The field is specified as read-only in the XML, so make read-only.
            setEnabled (false);
            // For a read-only field the box is disabled and its font made bold, and the Write menu
            // item is disabled too.
            Font oFont = getFont();
            Font oNewFont = oFont.deriveFont (Font.BOLD);
            setFont (oNewFont);
            m_oWriteMenuItem.setEnabled (false);
        }
    }
    

    //----------------------------------------------------------------------
    //    Class CComboBoxListener
    //----------------------------------------------------------------------
    // For combo box selections, write the selection and then do a parameter read.
    private class CComboBoxListener implements ItemListener
    
    {
        
        public void itemStateChanged (ItemEvent oItem)
        
        {
            // Only SELECTED is acted on; a selection change also fires DESELECTED for the old
            // item, which would otherwise send a second write.
            if (oItem.getStateChange() == ItemEvent.SELECTED && m_bEnableStateListener)
            {
                executeWriteRequest ();
                // The read that follows brings back the value the controller actually holds and
                // reselects it with the listener muted.
                executeReadRequest ();
            }
        }
        
    }
    
    //----------------------------------------------------------------------
    //    Class ReadActionListener
    //----------------------------------------------------------------------
    // Action listener class.
    private class ReadActionListener implements ActionListener
    
    {
        public void actionPerformed (ActionEvent oActionEvent)
        
        {
            executeReadRequest ();
        }
    }    


    //----------------------------------------------------------------------
    //    Class WriteActionListener
    //----------------------------------------------------------------------
    // Action listener class.
    private class WriteActionListener implements ActionListener
    
    {
        public void actionPerformed (ActionEvent oActionEvent)
        
        {
            executeWriteRequest ();
            // Reads back after writing, so the shown selection matches what the controller
            // accepted.
            executeReadRequest ();
        }
    }    
    
    
    //----------------------------------------------------------------------
    //    Class CPopupListener
    //----------------------------------------------------------------------
    // Mouse listener class for the popup menu.
    private class CPopupListener extends MouseAdapter
    
    {
        //----------------------------------------------------------------------
        //    mousePressed
        //----------------------------------------------------------------------
        public void mousePressed (MouseEvent oMouseEvent)
        
        {
            maybeShowPopup (oMouseEvent);
        }


        //----------------------------------------------------------------------
        //    mouseReleased()
        //----------------------------------------------------------------------
        // On some platforms the popup trigger is the mouse release.
        public void mouseReleased (MouseEvent oMouseEvent)
        
        {
            maybeShowPopup (oMouseEvent);
        }


        //----------------------------------------------------------------------
        //    maybeShowPopup()
        //----------------------------------------------------------------------
        private void maybeShowPopup (MouseEvent oMouseEvent)
        
        {
            if (oMouseEvent.isPopupTrigger())
            {
                // Shows the Read and Write menu at the click position within the box.
                m_oPopupMenu.show (oMouseEvent.getComponent(),
                           oMouseEvent.getX(), oMouseEvent.getY());
            }
        }
        
    }


    //----------------------------------------------------------------------
    //    addEnterKeyListener()
    //----------------------------------------------------------------------
    // Add a listener for enter key clicks.
    private void addEnterKeyListener ()
    
    {
        addKeyListener 
        (
            new KeyAdapter() 
            {
                public void keyPressed (KeyEvent e) 
                {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) 
                    {
                        // Enter writes the current selection and reads it back, the same as the
                        // Write menu item.
                        executeWriteRequest ();
                        executeReadRequest ();
                    }
                }
            }
        );
    }
    

    //----------------------------------------------------------------------
    //    createToolTips()
    //----------------------------------------------------------------------
    private void createToolTips ()
    
    {
        // Replaces the default renderer so that highlighting a row also sets the list's tooltip.
        setRenderer (new TooltipComboBoxRenderer());
    }


    //----------------------------------------------------------------------
    //    Class TooltipComboBoxRenderer
    //----------------------------------------------------------------------
    // Custom renderer for a JComboBox control to set hints.
    class TooltipComboBoxRenderer extends BasicComboBoxRenderer 
    {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent
        (
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus
        ) 
        
        {
            if (isSelected) 
            {
                setBackground (list.getSelectionBackground());
                setForeground (list.getSelectionForeground());
                
                // Index -1 is the call that renders the closed box's own display rather than a
                // list row, so only real rows set the tooltip.
                if (-1 < index) 
                {
                    // The tooltip is the item's display text, so text wider than the list can be
                    // read in full.
                    list.setToolTipText (value == null ? "" : value.toString ());
                    
                }
            } 
            
            else 
            {
                setBackground (list.getBackground());
                setForeground (list.getForeground());
            }
            
            setFont (list.getFont());
            // For a CComboBoxItem, toString yields its display string.
            setText ((value == null) ? "" : value.toString ());
            return this;
        }
    }
    
    private static final long serialVersionUID = 1L;
}
