package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Class providing a graphical control that allows the setting and reading
 * of string values.
 *
 */
public class CStringControl extends JTextField implements IGraphicalControl, IControllerReplyListener {

    private Integer m_oParameterNumber;
    private IController m_oController;
    private boolean m_bRequestOutstanding;
    private IStatusListener m_oStatusListener = null;
    private JPopupMenu m_oPopupMenu = null;
    private JMenuItem m_oReadMenuItem = null;
    private JMenuItem m_oWriteMenuItem = null;
    private String m_strAccess = null;
    private String m_strBase = "Dec";
    private static final long serialVersionUID = 1L;

    /**
     * Text entry maps one character to one parameter element, so the parameter's element count
     * caps the string length and the rest is padded with "\0".
     */
    public CStringControl(IController a_oController, String a_strAccess, Integer a_oParameterNumber, String a_strBase)
    {
        //Store
        m_oController = a_oController;
        m_oParameterNumber = a_oParameterNumber;

        //Set request progress flag
        m_bRequestOutstanding = false;

        //Enable control
        setVisible(true);

        //Set up popup menu
        createPopupMenu();
        addPopupListener();

        //Add key listeners
        addEnterKeyListener();

        //Set editability according to controller
        setAccessFromController();

        //Set editability according to specified access level
        setAccessFromXML(a_strAccess);

        //Store
        m_strAccess = a_strAccess;
        m_strBase = a_strBase;
    }

    /**
     * Interface for registering a status listener
     *
     * @param  a_oStatusListener - the status listener
     */
    @Override
    public void setStatusListener(IStatusListener a_oStatusListener)
    {
        m_oStatusListener = a_oStatusListener;
    }

    /**
     * Interface for executing a read request.
     */
    @Override
    public void executeReadRequest()
    {
        //Create read request
        CControllerRequest oRequest = new CControllerRequest();
        // Request type 0 is a read; onControllerReply only fills the text for type 1, so a reply
        // to this request changes the status string and the outstanding flag but not the text.
        oRequest.initialiseParameterReadRequest(this,
                                                0,
                                                m_oParameterNumber.intValue());
        //Queue request
        m_oController.request(oRequest);

        //Set request progress flag
        m_bRequestOutstanding = true;
    }

    /**
     * Interface for executing a write request.
     */
    @Override
    public void executeWriteRequest()
    {
        //Don't execute a write request if the associated GUI element is read only
        if (m_strAccess.equals("Read")) {
            // A control built with access "Read" never sends a write, even if the controller would
            // allow it.
            return;
        }

        //Get the string vector from the control
        Vector valueStrings = getValueStringVectorFromControl();

        //Check if vector is valid
        if (!isValidValueStringVector(valueStrings)) {
            // A single element that the parameter rejects blocks the whole write; nothing is
            // queued and the outstanding flag stays as it was.
            JOptionPane.showMessageDialog(this, "Error: Please enter a valid write value for all array elements!");
            return;
        }

        //Create write request
        CControllerRequest oRequest = new CControllerRequest();
        // Type 1 is a write; the empty value string is unused because the per-character vector set
        // below carries the value.
        oRequest.initialiseParameterWriteRequest(this,
                                                 1,
                                                 m_oParameterNumber.intValue(),
                                                 "");
        //Set value strings
        oRequest.setValueStrings(valueStrings);

        //Queue request
        m_oController.request(oRequest);

        //Set request progress flag
        m_bRequestOutstanding = true;
    }

    /**
     * Interface for querying if a request is outstanding.
     *
     * @return boolean flag indicating if a request is outstanding.
     */
    @Override
    public boolean isRequestOutstanding()
    {
        return m_bRequestOutstanding;
    }

    /**
     * Interface for processing a controller reply.
     *
     * @param  a_oRequest - the request containing the reply
     */
    @Override
    public void onControllerReply(CControllerRequest a_oRequest)
    {
        //Get request type
        byte iRequestType = a_oRequest.getRequestType();

        //Status string
        String strStatus = null;

        //Response parameters
        boolean bErrorFlag = false;
        // Stays null on error or on an unknown request type; it is only read inside case 1.
        Vector oValueStrings = null;

        //Get status string from request
        strStatus = a_oRequest.getStatusString();

        //Get status flag from request
        bErrorFlag = a_oRequest.getErrorFlag();
        // On an error reply the field shows "N/A" but the status string is still forwarded and the
        // flag still cleared.
        if (bErrorFlag) {
            //Set text
            setText("N/A");
        } else {
            //Process request according to type
            switch (iRequestType) {
                // Each reply element holds one character; they are joined in order, e.g.
                // "A","B","\0","\0" becomes "AB".
                case CControllerRequest.RT_READ_PARAM:
                    //Get response parameters
                    oValueStrings = a_oRequest.getValueStrings();

                    //Create result string
                    String strResult = "";

                    //Get number of elements
                    int iNoOfParameterElements = getNoOfParameterElements();
                    //Stop at the first '\0' element
                    for (int i = 0; i < iNoOfParameterElements; i++) {
                        // Reads as many elements as the parameter database reports, so the reply
                        // must hold at least that many or get() throws.
                        String strCurrent = (String) oValueStrings.get(i);
                        // An empty element has no first character and throws here; only a leading
                        // "\0" ends the string.
                        if (strCurrent.toCharArray()[0] == '\0') {
                            System.out.println("end of string");
                            break;
                        }
                        strResult += (String) oValueStrings.get(i);
                        System.out.println("string = " + (String) oValueStrings.get(i));
                    }
                    //Set text
                    setText(strResult);
                    break;

            }
        }

        //Update status string
        if (m_oStatusListener != null) {
            // The listener is optional; without one the status string is dropped.
            m_oStatusListener.updateStatusString(strStatus);
        }

        //Reset request progress flag
        m_bRequestOutstanding = false;
    }

    /**
     * Returns the number of elements contained in the parameter.
     */
    private int getNoOfParameterElements()
    {
        //Get a reference to the list parameter from the controller parameter database
        IDravaVik oDatabase = CDravaVik.getInstance();
        //Get number of elements
        return oDatabase.getParameter(m_oParameterNumber).getNoOfElements();
    }

    /**
     * Creates the popup menu.
     */
    private void createPopupMenu()
    {
        m_oPopupMenu = new JPopupMenu();
        // Keyboard mnemonics R and W select the items while the menu is open.
        m_oReadMenuItem = new JMenuItem("Read", KeyEvent.VK_R);
        m_oWriteMenuItem = new JMenuItem("Write", KeyEvent.VK_W);

        m_oPopupMenu.add(m_oReadMenuItem);
        m_oPopupMenu.add(m_oWriteMenuItem);

        m_oReadMenuItem.addActionListener(new ReadActionListener());
        m_oWriteMenuItem.addActionListener(new WriteActionListener());
    }

    /**
     * Adds popup listener to the control.
     */
    private void addPopupListener()
    {
        addMouseListener(new CPopupListener());
    }

    /**
     * Class providing a standard table model whose first column is not editable.
     */
    private class CArrayTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        /**
         * Not referenced elsewhere in this class.
         */
        public CArrayTableModel(String[] columnNames, int rowCount)
        {
            super(columnNames, rowCount);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            if (column == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Gets the string vector from the text field.
     */
    private Vector getValueStringVectorFromControl()
    {
        //Declare result object
        Vector oValueStrings = new Vector();

        //Get text from control
        String strText = getText();
        // Every character becomes its own element, so "AB" with a 4-element parameter gives
        // "A","B","\0","\0".
        int iLength = strText.length();

        //Add characters in turn
        for (int i = 0; i < iLength; i++) {
            oValueStrings.addElement(strText.substring(i, i + 1));
        }

        //Add null characters
        int iNoOfParameterElements = getNoOfParameterElements();
        // No padding and no truncation when the text is as long as or longer than the element
        // count; a longer text yields more elements than the parameter holds.
        for (int i = iLength; i < iNoOfParameterElements; i++) {
            oValueStrings.addElement("\0");
        }

        //We're done
        return oValueStrings;
    }

    /**
     * Checks if a specified vector of value strings is consistent with the data type of the control.
     */
    private boolean isValidValueStringVector(Vector a_oValueStrings)
    {
        //Get reference to the controller parameter
        IDravaVik oDatabase = CDravaVik.getInstance();
        IControllerParameter oControllerParameter = oDatabase.getParameter(m_oParameterNumber);

        //Get number of value strings
        int iNoOfValueStrings = a_oValueStrings.size();
        //Check for each value string if it is well formed
        for (int i = 0; i < iNoOfValueStrings; i++) {
            // Stops at the first rejected element; an empty vector counts as valid.
            if (!oControllerParameter.isValidValueString((String) a_oValueStrings.get(i))) {
                return false;
            }
        }

        //We're done
        return true;
    }

    /**
     * Sets the access strategy for the control based on the XML entry.
     * 
     * @param  a_strAccess - the new access level
     */
    private void setAccessFromXML(String a_strAccess)
    {
        //Set editability
        if (a_strAccess.equals("Read")) {
            // Black disabled text keeps read-only values readable instead of the default grey.
            setEnabled(false);
            setDisabledTextColor(Color.black);
            m_oWriteMenuItem.setEnabled(false);
        }
    }

    /**
     * Private class for handling read action.
     */
    private class ReadActionListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent ev)
        {
            executeReadRequest();
        }
    }

    /**
     * Private class for handling write action.
     */
    private class WriteActionListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent ev)
        {
            //Execute write request
            executeWriteRequest();
            //Read back value to refresh the display
            executeReadRequest();
        }
    }

    /**
     * Private class for handling mouse pressed actions.
     */
    private class CPopupListener extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {
            // Checked on both press and release because platforms raise the popup trigger on
            // different ones.
            if (e.isPopupTrigger()) {
                m_oPopupMenu.show(e.getComponent(),
                                  e.getX(), e.getY());
            }
        }
    }

    /**
     * Adds key listener to control.
     */
    private void addEnterKeyListener()
    {
        //Add key listener
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The read follows straight after the write even when the write returned
                    // early, so a rejected or read-only entry still refreshes from the controller.
                    executeWriteRequest();
                    //Read back value to refresh the display
                    executeReadRequest();
                }
            }
        });
    }

    /**
     * Sets the access strategy for the control based on the controller access strategy.
     * The control is disabled if the controller does not have write access; the control remains enabled otherwise.
     */
    private void setAccessFromController()
    {
        //Set editability
        if (!isParameterWritable(m_oParameterNumber)) {
            // Called before setAccessFromXML, so either source alone can disable the control;
            // neither can re-enable it.
            setEnabled(false);
            setDisabledTextColor(Color.black);
            m_oWriteMenuItem.setEnabled(false);
        }
    }

    /**
     * Returns if this parameter is writable from the GUI, based on the current access level.
     *
     * @param  a_oParameterNumber - the parameter number
     */
    private boolean isParameterWritable(Integer a_oParameterNumber)
    {
        //Get current access level
        IAccessManager oAccessManager = m_oController.getAccessManager();

        //Extract write access level from controller parameter database
        IDravaVik oDatabase = CDravaVik.getInstance();
        boolean bIsParameterWritable = false;
        // An unknown parameter number is treated as not writable rather than failing.
        if (oDatabase.doesParameterExist(a_oParameterNumber)) {
            int iAccessLevel = oDatabase.getParameter(a_oParameterNumber).getControllerWriteAccessLevel();
            //Compare with current access level
            if (oAccessManager.getAccessLevel() >= iAccessLevel) {
                bIsParameterWritable = true;
            }
        }

        return bIsParameterWritable;
    }
}
