package Custom;

import Controller.CControllerRequest;
import Controller.IController;

import TorneRix.Controls.CBitModifyControl;

public class CDS2000VFBitModifyReferenceSourceControl extends CBitModifyControl
	{

    /** Reference to the CController. 
	*/
	IController m_oController = null;

    /** Reference to the CDS2000VFReferenceSourcePanel. 
	*/
    CDS2000VFReferenceSourcePanel m_oPanel = null;


	/** Constructor.
	 * @param a_oController a reference to controller.
	 * @param a_oParameterID the parameter identifier.
	 * @param access specifies whether the control should be read only or read/write.
	 * @param a_oPanel the panel whose button states are updated.
	 * */
	public CDS2000VFBitModifyReferenceSourceControl(IController a_oController, Integer a_oParameterID, String access,
		CDS2000VFReferenceSourcePanel a_oPanel)
		{
		super(a_oController, a_oParameterID, access);
		m_oController = a_oController;
		m_oPanel = a_oPanel;
		}
	

	/** 
	 *	Called by the CControllerRequest thread when the main 
	 *  thread is trying to update the GUI. You should
	 *  never select anything in the AWT event queue from a 
	 *  thread as the main thread can access it too,
	 *  you should instead provide an onControllerReply_() method
	 *  so we will do the work for you.
	 *  @param request the request that just got fulfilled.
	 * */
	public void onControllerReply(CControllerRequest request)
		{
		switch (request.getRequestId())
			{
			case 0:
				// The base class handles the reply first, so the combo box reflects the value read
				// before the button states are worked out from it.
				super.onControllerReply(request);

				// Update the button states.
				updateButtonStates();
				break;

			default:
				// Other request ids are passed straight to the base class and leave the hyperlinks
				// unchanged.
				super.onControllerReply(request);
				break;
			}
		}


	/**
	 * Update the states of the buttons.
	 */
	private void  updateButtonStates()
		{
		System.out.println("******************updateButtonStates");
		// This runs on the thread that delivers the reply, not necessarily on the Swing event
		// thread.
		m_oPanel.updateButtonStates();
		}


	} // End class CDS2000VFBitModifyReferenceSourceControl
