package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IDravaVik;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//----------------------------------------------------------------------
//								CBitModifyControl
//----------------------------------------------------------------------
//
// A CBitModifyControl allows the user to modify a group of bits on
// the controller. The control allows the user to associate a JComboBox 
// with each of the 32 bits that make up the value. The JComboboxes 
// and their item text are populated externally. When the value is
// displayed, the bits are updated in the associated combo boxes. The 32
// bits are stored in an array.
//
//----------------------------------------------------------------------


public class CBitModifyControl implements IGraphicalControl, IControllerReplyListener

{
    private Integer m_oParameterNumber;
    private IController m_oController;
    private boolean m_bRequestOutstanding;
    private Vector<CBit> m_oVectorBits;
    private boolean [] m_abBits; // The array of bits, where m_abBits [iBitNumber] = true => Bit Setting = On.
    private IStatusListener m_oStatusListener = null;
    private boolean m_bWritable = true;
    private String m_strAccess = null;
    
    // m_bEnableStateListener is set false when setting the bits from a controller read and 
    // set true after setting.
    
    private boolean m_bEnableStateListener = false;
    
    
    //----------------------------------------------------------------------
    //    setStatusListener
    //----------------------------------------------------------------------
    public void setStatusListener (IStatusListener oStatusListener)
    
    {
        m_oStatusListener = oStatusListener;
    }


    //----------------------------------------------------------------------
    //    CBitModifyControl ()
    //----------------------------------------------------------------------
    // Constructor.
    public CBitModifyControl (IController oController, Integer oParameterNumber, String strAccess)
    { 
        m_oParameterNumber = oParameterNumber;
        m_oController = oController;
        m_bRequestOutstanding = false;
        m_oVectorBits = new Vector<CBit>(); // The vector of CBit objects associated with this control.
        m_abBits = new boolean [Integer.SIZE]; // Create an array of 32 boolean elements to represent the parameter.
        // Must come after m_oController is assigned, because isParameterWritable reads the access
        // manager from it. The result is fixed here and passed to every CBit as it is added, so
        // later access level changes do not reach existing combo boxes.
        m_bWritable = isParameterWritable (m_oParameterNumber);
        m_strAccess = strAccess;
    }
    

    //----------------------------------------------------------------------
    //    executeReadRequest()
    //----------------------------------------------------------------------
    public void executeReadRequest ()
    
    {
        // Request id 0 marks a plain read. onControllerReply dispatches on this id to refresh the
        // combo boxes.
        CControllerRequest oRequest = new CControllerRequest ();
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
        // An access string of "Read" suppresses all writes. m_strAccess must be non-null here.
        if (m_strAccess.equals ("Read"))
        {
            return;
        }
        
        // A write is read-modify-write. The current value is read first (id 1) so that bits with
        // no combo box keep the controller's setting rather than being forced to zero.
        readValueBeforeBitWrite ();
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
        int iRequestId = oRequest.getRequestId();
        switch (iRequestId)
        {
        case 0:
            // This is a plain parameter read.
            String strValueString = oRequest.getValueString ();
            // Disable the item listener while the combo boxes are set from the controller value.
            // Otherwise each setSelectedItem would fire a SELECTED event and start a write back to
            // the controller.
            m_bEnableStateListener = false;
            updateBitsArrayFromValueString (strValueString);
            updateBitsVectorFromBitsArray ();
            // Also turns the item listener on after the first completed read. It starts false, so
            // no user-driven writes happen before then.
            m_bEnableStateListener = true;
            break;
            
        case 1:
            // This is the read part of a modification of an individual bit.
            strValueString = oRequest.getValueString ();
            // Load the controller's current value into the array before the combo box selections
            // are overlaid on it in writeModifiedBits.
            // No combo box is changed on this path, so the item listener is left as it is. A
            // value that does not parse sends no write.
            if (updateBitsArrayFromValueString (strValueString))
            {
                writeModifiedBits ();
            }
            break;
            
        case 2:
            // This is the write part of a modification of an individual bit.
            executeReadRequest ();
            break;
            
        default:
            break;
        }
        
        m_bRequestOutstanding = false;
        
    }


    //----------------------------------------------------------------------
    //    addBit()
    //----------------------------------------------------------------------
    // Add a bit to the set managed by this control.
    public void addBit (int iBitNumber, String strBitOff, String strBitOn, JComboBox oComboBox)
    
    {
        // Create a new bit and add to the vector.
        CBit oBit = new CBit (iBitNumber, strBitOff, strBitOn, oComboBox, m_bWritable);
        // The bit number is used directly as a subscript into m_abBits, so it must lie in 0..31.
        m_oVectorBits.add (oBit);
    }


    //----------------------------------------------------------------------
    //    readValueBeforeBitWrite()
    //----------------------------------------------------------------------
    // The first part of a modify bit write.
    private void readValueBeforeBitWrite ()
    
    {
        CControllerRequest oRequest = new CControllerRequest ();
        // Id 1 routes the reply to writeModifiedBits rather than to a display refresh.
        oRequest.initialiseParameterReadRequest (this,
                                                 1,
                                                 m_oParameterNumber.intValue ());
        m_oController.request (oRequest);
        m_bRequestOutstanding = true;
    }


    //----------------------------------------------------------------------
    //    writeModifiedBits()
    //----------------------------------------------------------------------
    // The second part of a modify bit write.
    private void writeModifiedBits ()
    
    {
        // Only bits that have a CBit are overwritten. All other bits keep the value just read in
        // readValueBeforeBitWrite.
        updateBitsArrayFromBitsVector ();
        String strValueString = getValueStringFromBitsArray ();
        CControllerRequest oRequest = new CControllerRequest ();
        // Id 2 makes the reply trigger a fresh plain read.
        oRequest.initialiseParameterWriteRequest (this,
                                            2,
                                            m_oParameterNumber.intValue (),
                                            strValueString);
        m_oController.request (oRequest);
        m_bRequestOutstanding = true;
    }


    //----------------------------------------------------------------------
    //    updateBitsArrayFromValueString()
    //----------------------------------------------------------------------
    // Update the bits array from the 32-bit decimal value for the
    // parameter, as received from the controller. Extract the bits in this
    // decimal value and set in the array.
    private boolean updateBitsArrayFromValueString (String strValueString)
    
    {
        
        long lValue;
        
        try 
        {
            // Parsed as a long so that an unsigned 32-bit value up to 4294967295 fits. On a parse
            // failure the array is left unchanged and false is returned.
            lValue = Long.parseLong (strValueString);
        }
        
        catch (NumberFormatException e)
        {
            System.out.println ("CBitModifyControl : NumberFormatException occured trying to parse " + strValueString);
            return false;
        }
        
        String strBinary = Long.toBinaryString (lValue);
        int iSize = m_abBits.length;
        
        // Prefill the bits array with false.
        for (int i=0 ; i<iSize ; i++)
        {
            // Clear first, because Long.toBinaryString drops leading zeros. Bits above the highest
            // set bit would otherwise keep stale values.
            m_abBits [i] = false;
        }
        
        // Pick out the set bits from the binary string, and correctly insert into the bits array.
        // The binary string holds the most significant bit first, while the array
        // holds bit 0 at subscript 0, so we need to reverse.
        int iSubscript;
        int iLength = strBinary.length ();
        for (int i=iLength-1 ; i>=0 ; i--)
        {
            if (strBinary.charAt (i) == '1')
            {
                // Reverse the index. For example, 6 gives "110" with length 3: i=2 ('0') goes to
                // subscript 0, i=1 to 1 and i=0 to 2, so bits 1 and 2 are set.
                iSubscript = iLength - i - 1;
                m_abBits [iSubscript] = true;
            }
            else
            {
                iSubscript = iLength - i - 1;
                m_abBits [iSubscript] = false;
            }
        }
        return true;
    }


    //----------------------------------------------------------------------
    //    updateBitsVectorFromBitsArray()
    //----------------------------------------------------------------------
    private void updateBitsVectorFromBitsArray ()
    
    {
        int iSize = m_oVectorBits.size ();
        for (int i=0 ; i<iSize ; i++)
        {
            m_oVectorBits.get (i).updateBitFromBitsArray ();
        }
    }


    //----------------------------------------------------------------------
    //    getValueStringFromBitsArray()
    //----------------------------------------------------------------------
    // Load a binary string from the bits array and convert to a decimal string.
    private String getValueStringFromBitsArray ()
    
    {
        String strBinary = "";
        
        // Always build all 32 characters, bit 31 first. For example, only bits 1 and 2 set gives
        // "...0110", which is "6".
        int iStartSubscript = Integer.SIZE -1;
        int iEndSubscript = 0;
        
        for (int i=iStartSubscript ; i>=iEndSubscript ; i--)
        {
            if (m_abBits [i] == true)
            {
                strBinary = strBinary + "1";
            }
            else
            {
                strBinary = strBinary + "0";
            }
        }
        
        // Parsed in base 2 as a long, so a set bit 31 yields 2147483648 rather than a negative
        // int.
        long lValue = Long.parseLong (strBinary, 2);
        String strDecimal = Long.toString (lValue);
        return strDecimal;
    }
    
    
    //----------------------------------------------------------------------
    //    updateBitsArrayFromBitsVector()
    //----------------------------------------------------------------------
    // Prior to a write update the bits array from the bits vector.
    private void updateBitsArrayFromBitsVector ()
    
    {
        int iSize = m_oVectorBits.size ();
        for (int i=0 ; i<iSize ; i++)
        {
            m_oVectorBits.get (i).updateBitsArrayFromBit ();
        }
    }
    
    
    //----------------------------------------------------------------------
    //    isParameterWritable()
    //----------------------------------------------------------------------
    // Returns true if the parameter is writable by the current gui access,
    // by referring to the controller parameter database.
    private boolean isParameterWritable (Integer oParameterNumber)
    
    {
        IAccessManager oAccessManager = m_oController.getAccessManager ();
        IDravaVik oDatabase = CDravaVik.getInstance ();
        // A parameter unknown to the database is treated as not writable.
        if (oDatabase.doesParameterExist (oParameterNumber))
        {
            int iWriteAccessLevel = oDatabase.getParameter (oParameterNumber).getControllerWriteAccessLevel ();
            // A numerically higher access level grants access to parameters with a lower or equal
            // write level.
            if (oAccessManager.getAccessLevel () >= iWriteAccessLevel)
            {
                return true;
            }
            
            return false;
        }
        
        return false;
    }
    
    
    //----------------------------------------------------------------------
    //    Class CBit
    //----------------------------------------------------------------------
    // Selects a bit-level of a parameter.
    private class CBit 
    
    {
        private int m_iBitNumber;
        private String m_strBitOff;
        private String m_strBitOn;
        private JComboBox m_oComboBox;
        private JPopupMenu m_oPopupMenu = null;
        private JMenuItem m_oReadMenuItem = null;
        private JMenuItem m_oWriteMenuItem = null;


        //----------------------------------------------------------------------
        //    CBit()
        //----------------------------------------------------------------------
        // Hook up the JComboBox item so that we can update it on parameter writes.
        public CBit (int iBitNumber, String strBitOff, String strBitOn, JComboBox oComboBox, boolean bWritable)
        
        {
            m_iBitNumber = iBitNumber;
            m_strBitOff = strBitOff;
            m_strBitOn = strBitOn;
            m_oComboBox = oComboBox;
            // "Off" is added first, so index 0 is off and index 1 is on. Adding to an empty box
            // auto-selects the first item; the item listener is attached later, so that selection
            // does not cause a write.
            m_oComboBox.addItem (m_strBitOff);
            m_oComboBox.addItem (m_strBitOn);
            createPopupMenu ();
            addPopupListener ();
            addEnterKeyListener ();
            addItemListener();
            // Must follow createPopupMenu, because a non-writable bit disables m_oWriteMenuItem.
            setAccessFromController (bWritable);
        }
        
        
        //----------------------------------------------------------------------
        //    createPopupMenu()
        //----------------------------------------------------------------------
        // Create the popup menu for a bit.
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
            m_oComboBox.addMouseListener (oListener);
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
                    m_oPopupMenu.show (oMouseEvent.getComponent(),
                               oMouseEvent.getX(), oMouseEvent.getY());
                }
            }
            
        }



        //----------------------------------------------------------------------
        //    updateBitFromBitsArray()
        //---------------------------------------------------------------------- 
        public void updateBitFromBitsArray ()
        
        {
            // m_iBitNumber must be in 0..31 to index the 32-element array.
            if (m_abBits [m_iBitNumber] == true)
            {
                m_oComboBox.setSelectedItem (m_strBitOn);
            }
            else
            {
                m_oComboBox.setSelectedItem (m_strBitOff);
            }
        }
    
        
        //----------------------------------------------------------------------
        //    updateBitsArrayFromBit()
        //---------------------------------------------------------------------- 
        public void updateBitsArrayFromBit ()
        {
            String str    = m_oComboBox.getSelectedItem().toString ();
        
            // Any selection other than the "off" text counts as on.
            if (str.equals (m_strBitOff))
            {
                m_abBits [m_iBitNumber] = false;
            }
            else
            {
                m_abBits [m_iBitNumber] = true;
            }
        }
        
        
        //----------------------------------------------------------------------
        //    addEnterKeyListener()
        //----------------------------------------------------------------------
        // Add a listener for enter key clicks.
        private void addEnterKeyListener ()
        
        {
            m_oComboBox.addKeyListener 
            (
                new KeyAdapter() 
                {
                    public void keyPressed (KeyEvent e) 
                    {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) 
                        {
                            // Enter starts a write and a plain read at once. The write is itself a
                            // read, write, read sequence.
                            executeWriteRequest ();
                            executeReadRequest ();
                        }
                    }
                }
            );
        }


        //----------------------------------------------------------------------
        //    setAccessFromController()
        //----------------------------------------------------------------------
        // Inhibit write access.
        private void setAccessFromController (boolean bWritable)
        
        {
            // This only ever disables. A writable bit leaves the combo box and menu item in their
            // default enabled state.
            if (bWritable == false)
            {
                m_oComboBox.setEnabled (false);
                m_oWriteMenuItem.setEnabled (false);
            }
        }     
        
        
        //----------------------------------------------------------------------
        //    CItemListener
        //----------------------------------------------------------------------
        // This class implements an ItemListener for the JComboBox
        private class CItemListener implements ItemListener
            {
                public void itemStateChanged (ItemEvent oItem)
                {
                    // Only SELECTED events while the flag is true cause a write. This filters out
                    // the DESELECTED half of each change and selections made from controller
                    // reads.
                    if (oItem.getStateChange() == ItemEvent.SELECTED && m_bEnableStateListener)
                    {
                        executeWriteRequest ();
                    }
                }
            } // CItemListener

            
            //----------------------------------------------------------------------
            //    addItemListener
            //----------------------------------------------------------------------
            // Create an instance of the ItemListener and add it to the object's
            // JComboBox.
            private void addItemListener ()
            
            {
                CItemListener oListener = new CItemListener ();
                m_oComboBox.addItemListener (oListener);
            } 
                   
        
    } // CBit
    
    
}
