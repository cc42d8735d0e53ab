/*
 * A macro button that reads controller parameter 2001 when clicked and plays its macro only if bit
 * 0x08 of the reply is clear; otherwise it shows an error dialog. The read and its reply are
 * linked by the request id ID_READDRIVEENABLED, and replies with any other id are passed on to the
 * base class.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;

import TorneRix.Controls.CMacroButtonControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class CDS2000MacroButtonControlParameters extends CMacroButtonControl
{
	/**
	 * Tags the drive-state read so onControllerReply can tell its reply apart from the base
	 * class's own requests.
	 */
	private final int ID_READDRIVEENABLED = 10;
	IController m_oController;
	
	private static final long serialVersionUID = 1L;

	public CDS2000MacroButtonControlParameters(IController oController, String strName, String strCaption, String strMacro)
	{
		super(oController, strName, strCaption, strMacro);
		m_oController = oController;
	}

    // IControllerReplyListener
	public void onControllerReply(CControllerRequest oRequest)
	{
	    int nRequestId = oRequest.getRequestId();
	
	    switch (nRequestId) {
	    case ID_READDRIVEENABLED:
	    	onReplyReadDriveEnabled(oRequest);
	    	break;
	    default:
	    	super.onControllerReply(oRequest);
	    }
	}

	protected void addActionListeners()
	{
    	// The click does not play the macro directly; playing waits for the reply to the read sent
    	// here.
    	addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt)
	    	{
    			readDriveEnabled();
    		}
    	});
	}
    
	// Execute Read Request
	private void readDriveEnabled()
	{
	    int nParameter = 2001;	// ParamID 
	
	    CControllerRequest 		oRequest 	= new CControllerRequest();
	    oRequest.initialiseParameterReadRequest(this, ID_READDRIVEENABLED, nParameter);
	    m_oController.request(oRequest);
	}

	private void onReplyReadDriveEnabled(CControllerRequest oRequest)
	{
	    // Example: a reply of "9" gives 9 & 8 = 8, so the drive counts as enabled and the dialog
	    // appears; "4" gives 4 & 8 = 0, so the macro plays.
	    String	strValue	= oRequest.getValueString();
	    
		// Test if the drive is enabled
		boolean bEnabled = ((Integer.parseInt(strValue) & 0x08) != 0x00);
		if ( bEnabled )
		{
			JOptionPane.showMessageDialog( null, "Error: Drive must be disabled before attempting this operation!");
		}
		else
		{
			playMacro();
		}
	}

	
}
