/*
 * A button that writes a preset value string to one controller parameter each time it is pressed.
 * The parameter number and value are supplied after construction through setParameterNumber and
 * setValueString. The action listener registered in the constructor calls writeToController, which
 * sends a write request with id 1 and marks a request outstanding until onControllerReply clears
 * it. Reads are not supported, and the reply content is never inspected.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

//----------------------------------------------------------------------
//		 		     CButtonControl
//----------------------------------------------------------------------
//
//  A CButtonControl is a 'button' control, which writes a user-defined 
//  value to the controller when a button is pressed.
// 
//----------------------------------------------------------------------


public class CButtonControl extends JButton implements IGraphicalControl, IControllerReplyListener

{    
    /**
     * Unboxed in writeToController, so setParameterNumber must be called before the first press.
     */
    private Integer m_oParameterNumber;
    /**
     * Sent unchanged as the write value on every press.
     */
    private String m_strValueString;
    private IController m_oController;
    /**
     * True from a press until the controller's reply arrives.
     */
    private boolean m_bRequestOutstanding;
    private IStatusListener m_oStatusListener = null;
    private static final long serialVersionUID = 1L;
    
    //----------------------------------------------------------------------
    //      CButtonControl
    //----------------------------------------------------------------------
    // Constructor
    public CButtonControl (IController oController, String strLabel)	
    
    { 
        super();
        m_oController = oController;
        m_bRequestOutstanding = false;
        setHorizontalAlignment (SwingConstants.LEFT);
        setText (strLabel);
        // The listener is live from construction, so the parameter number and value need to be set
        // before the button can be pressed.
        addActionListeners ();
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
    // The button does not support read requests.
    public void executeReadRequest ()
    
    {
        
    }
    

    //----------------------------------------------------------------------
    //    executeWriteRequest()
    //----------------------------------------------------------------------
    // The button does not support write requests.
    public void executeWriteRequest()
    
    {        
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
        // The reply is not examined and no read-back follows, so the button shows nothing of the
        // result.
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
    //    setValueString()
    //----------------------------------------------------------------------
    public void setValueString (String strValueString)
    
    {
        m_strValueString = strValueString;
    }


    //----------------------------------------------------------------------
    //    addActionListeners()
    //----------------------------------------------------------------------
    private void addActionListeners ()

    {
        // Add action listener for button presses
        addActionListener (new ActionListener ()
                {
                    public void actionPerformed (ActionEvent oActionEvent)

                    {
                        // Every press sends a new write, even while an earlier one is still
                        // outstanding.
                        writeToController ();
                    }
                }
                ); 

    }


    //----------------------------------------------------------------------
    //    writeToController()
    //----------------------------------------------------------------------
    private void writeToController ()
    
    {
        // setValueString should have been called to set the m_strValueString variable.
        CControllerRequest oRequest = new CControllerRequest ();
        // Id 1 is carried back in the reply, but onControllerReply does not look at it.
        oRequest.initialiseParameterWriteRequest (this,
                                                  1,
                                                  m_oParameterNumber.intValue(),
                                                  m_strValueString);
        m_oController.request (oRequest);
        m_bRequestOutstanding = true;
    }
}
