package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

// Clears the scope mode in the controller
public class CDS2000ScopeReset implements IControllerReplyListener
{
	// private data
	private static final int ID_STOPCONTROLLERSCOPEMODE = 1;
	private IController m_oController;

	// constructor
	public CDS2000ScopeReset(IController oController)
	{
		// save args
		m_oController = oController;
	}

	// explicitly stop controller scope mode
	public void stopControllerScopeMode()
	{
		// the request is sent three times
		for (int i=0;i<3;i++)
		{
			// compile parameter number
			int iParameterNumber = 6043;
			// set parameter value
			String strValue = "0";
			// build a request
			CControllerRequest oControllerRequest = new CControllerRequest();
			oControllerRequest.initialiseParameterWriteRequest(this,ID_STOPCONTROLLERSCOPEMODE,iParameterNumber,strValue);
			m_oController.request(oControllerRequest);
		}
	}

	// called when the Controller has completed processing a request
    public void onControllerReply(CControllerRequest oControllerRequest)
    {
    	// check for errors...  nothing we could do anyway
    	if (oControllerRequest.getErrorFlag())
    	{
    		String strStatus = oControllerRequest.getStatusString();
    		System.out.println("CScopeModel.onControllerReply - error: " + strStatus);
    		System.out.println("CScopeModel.onControllerReply - parameter number = " + oControllerRequest.getParameterNumber());
    	}
    	else  // take action based on the request ID
    	{
    		switch (oControllerRequest.getRequestId())
			{
			case ID_STOPCONTROLLERSCOPEMODE:
				System.out.println("CDS2000ScopeReset.onControllerReply - stop controller scope mode reply");
				break;

			default:
				break;
			}
    	}
    }

}
