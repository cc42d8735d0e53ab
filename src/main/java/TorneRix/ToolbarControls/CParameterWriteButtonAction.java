/*
 * Toolbar action that writes a fixed value string to one fixed parameter. Each click asks the
 * controller manager for the active controller; if none is active it shows an error dialog,
 * otherwise it sends a single write request. The request names this object as the reply listener
 * with ID_WRITE, but replies cause no further action.
 */
package TorneRix.ToolbarControls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CParameterWriteButtonAction extends AbstractAction implements IControllerReplyListener
{
	private final int ID_WRITE = 1;
	
	private Integer m_oParameterNumber;
	private String m_strParameterValue;
	private IControllerManager m_oControllerManager;
	private IController m_oController;
	
	private static final long serialVersionUID = 1l;

	public CParameterWriteButtonAction(String strName, Icon oIcon, String strParameterNumber, 
								String strParameterValue, IControllerManager oControllerManager)
	{
		super(strName, oIcon);
		
		// Only the parameter number is parsed here, so a bad number fails at construction; the
		// value string is stored and sent without any checks.
		m_oParameterNumber = new Integer(Integer.parseInt(strParameterNumber));
		m_strParameterValue = strParameterValue;
		m_oControllerManager = oControllerManager;
		
		//This reference will be set up when actionPerformed() is called
		m_oController = null;
	}
	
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
			executeWriteRequest();
		}
	}
	
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		int iRequestId = oControllerRequest.getRequestId();
		
		switch(iRequestId)
		{
		case ID_WRITE:
			break;
			
		default:break;
		}
	}
	
	/**
	 * This depends on actionPerformed having just set m_oController to a non-null controller;
	 * calling it at any other time could use a stale or null reference.
	 */
	private void executeWriteRequest()
	{
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterWriteRequest(this, ID_WRITE, 
				m_oParameterNumber.intValue(), m_strParameterValue);
		m_oController.request(oControllerRequest);
	}

}
