/*
 * Toolbar action that reads one fixed parameter from the controller. Each click asks the
 * controller manager for the active controller; if none is active it shows an error dialog,
 * otherwise it sends that controller a read request. The request names this object as the reply
 * listener, tagged with ID_READ, but the reply handler takes no action on it.
 */
package TorneRix.ToolbarControls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CParameterReadButtonAction extends AbstractAction implements IControllerReplyListener
{
	private final int ID_READ = 1;
	
	private Integer m_oParameterNumber;
	private IControllerManager m_oControllerManager;
	private IController m_oController;
	
	private static final long serialVersionUID = 1l;

	public CParameterReadButtonAction(String strName, Icon oIcon, String strParameterNumber, 
								IControllerManager oControllerManager)
	{
		super(strName, oIcon);
		
		// Parsing happens at construction, so a non-numeric parameter string throws
		// NumberFormatException when the button is built, not when it is clicked.
		m_oParameterNumber = new Integer(Integer.parseInt(strParameterNumber));
		m_oControllerManager = oControllerManager;
		
		//This reference will be set up when actionPerformed() is called
		m_oController = null;
	}
	
	/**
	 * The active controller is looked up on every click and stored, because executeReadRequest
	 * sends its request through that field.
	 */
	public void actionPerformed(ActionEvent oActionEvent)
	{
		//Get active controller
		m_oController = m_oControllerManager.getActiveController();
		
		if(m_oController == null)
		{
			JOptionPane.showMessageDialog(null, "Error: No Controller is currently active.");
		}
		else
		{
			executeReadRequest();
		}
	}
	
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		int iRequestId = oControllerRequest.getRequestId();
		
		// A reply is matched by the id it was sent with; ID_READ is the only id this class uses.
		switch(iRequestId)
		{
		case ID_READ:
			break;
			
		default:break;
		}
	}
	
	private void executeReadRequest()
	{
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterReadRequest(this, ID_READ, m_oParameterNumber.intValue());
		m_oController.request(oControllerRequest);
	}

}
