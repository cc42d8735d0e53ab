/*
 * Tracks a controller's access level through two parameters whose numbers a subclass supplies. A
 * password write, tagged ID_WRITEPASSWORD, is followed on success by a read of the access
 * parameter, tagged ID_READACCESSLEVEL. The read's reply sets the stored level and notifies every
 * attached listener. A failed reply of either kind shows a dialog with the status string and
 * changes nothing. setController must be called before either request.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IAccessManagerListener;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class CT361AccessManager implements IAccessManager, IControllerReplyListener {
    /**
     * Request ids that tag this manager's requests so onControllerReply can tell the two replies
     * apart.
     */
    private static final int ID_READACCESSLEVEL = 0;
    private static final int ID_WRITEPASSWORD = 1;

    /** Controller for which this is the Access Manager */
    private IController m_oController;
    
    /**
     * Listeners are notified in attach order; the same listener can be attached twice and is then
     * called twice.
     */
    private Vector<IAccessManagerListener> m_oVectorAccessManagerListeners = new Vector<IAccessManagerListener>();

    /** Access level recorded by the Access Manager */
    private int m_iAccessLevel;

    public CT361AccessManager() {
        // Level 2 is reported until the first successful read replaces it.
        m_iAccessLevel = 2;
    }

    /** Getter/setter */
    public int getAccessLevel() {
        return m_iAccessLevel;
    }

    /** Getter/setter */
    public void setAccessLevel(int a_iAccessLevel) {
        m_iAccessLevel = a_iAccessLevel;
    }
    
    public void setController(IController a_oController) {
        m_oController = a_oController;
    }

    // IControllerReplyListener
    public void onControllerReply(CControllerRequest a_oControllerRequest) {
        int iRequestId;
        boolean bErrorFlag;
        String strReply;

        iRequestId = a_oControllerRequest.getRequestId();
        strReply = a_oControllerRequest.getStatusString();
        bErrorFlag = a_oControllerRequest.getErrorFlag();
        // Any id other than these two is ignored in both branches.
        if (bErrorFlag) {
            switch(iRequestId) {
                case ID_READACCESSLEVEL: {
                    JOptionPane.showMessageDialog(null, "Error reading parameter: " + strReply);
                    break;
                }
                case ID_WRITEPASSWORD: {
                    JOptionPane.showMessageDialog(null, "Error writing parameter: " + strReply);
                    break;
                }
            }
        }
        else {
            switch(iRequestId) {
                case ID_READACCESSLEVEL: {
                    onReplyReadAccessLevel(a_oControllerRequest);
                    break;
                }
                case ID_WRITEPASSWORD: {
                    // Request access level from controller after writing password
                    requestAccessLevelFromController();
                    break;
                }
            }
        }
    }

    // IAccessManager
    public void updatePassword(String a_strNewPassword) {
        // Sends the new password without waiting; the level is read again only once the write
        // reply arrives without error.
        updatePasswordFromDialog(a_strNewPassword);
    }

    // IAccessManager
    public void requestAccessLevelUpdate() {
        requestAccessLevelFromController();
    }

    // IAccessManager
    public void attachAccessManagerListener(IAccessManagerListener a_oAccessManagerListener) {
        m_oVectorAccessManagerListeners.addElement(a_oAccessManagerListener);
    }

    // IAccessManager
    public void detachAccessManagerListener(IAccessManagerListener a_oAccessManagerListener) {
        // removeElement drops only the first match, so a listener attached twice stays attached
        // once.
        m_oVectorAccessManagerListeners.removeElement(a_oAccessManagerListener);
    }

    protected abstract int getPasswordParameterNumber();

    protected abstract int getAccessParameterNumber();

    /** Read the Access Level from the reply */
    private void onReplyReadAccessLevel(CControllerRequest a_oControllerRequest) {
        String strReply;
        int iReplyValue;

        // Read access level from reply
        strReply = a_oControllerRequest.getValueString();
        // A reply that is not a plain integer throws NumberFormatException, which leaves the level
        // unchanged and notifies nobody.
        iReplyValue = Integer.parseInt(strReply);
        m_iAccessLevel = iReplyValue;

        // Notify listeners
        notifyAccessManagerListenersAccessLevelChanged();
    }

    /** Notify all listeners that the access level has changed */
    private void notifyAccessManagerListenersAccessLevelChanged() {
        Enumeration oEnumerationListener;
        IAccessManagerListener oAccessManagerListener = null;

        // Iterates the listener vector's own enumeration rather than a copy.
        oEnumerationListener = m_oVectorAccessManagerListeners.elements();
        while (oEnumerationListener.hasMoreElements()) {
            oAccessManagerListener = (IAccessManagerListener) oEnumerationListener.nextElement();
            oAccessManagerListener.onAccessLevelChanged(); // IAccessManagerListener callback
        }
    }

    /** Write the new password to the controller */
    private void updatePasswordFromDialog(String a_strNewPassword) {
        int iParameterNumber;
        iParameterNumber = getPasswordParameterNumber();
        CControllerRequest oControllerRequest = new CControllerRequest();
        // The password goes to the controller as the written value string, under the subclass's
        // parameter number.
        oControllerRequest.initialiseParameterWriteRequest(this, ID_WRITEPASSWORD, iParameterNumber, a_strNewPassword);
        m_oController.request(oControllerRequest);
    }

    /** Request the access level from the controller */
    private void requestAccessLevelFromController() {
        int iAccessParameterNumber;
        CControllerRequest oControllerRequest;
        System.out.println("Access Manager ControllerAddress = " + m_oController.getControllerAddress());

        // The parameter number comes from the subclass; the reply is handled by
        // onReplyReadAccessLevel.
        iAccessParameterNumber = getAccessParameterNumber();

        oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterReadRequest(this, ID_READACCESSLEVEL, iAccessParameterNumber);
        m_oController.request(oControllerRequest);
    }
}
