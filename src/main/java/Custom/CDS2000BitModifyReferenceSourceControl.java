/*
 * Bit modify control that also refreshes its reference source panel's buttons. After the base
 * control handles a reply with request id 0, the panel is told to update; replies with other ids
 * go to the base control only.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;

import TorneRix.Controls.CBitModifyControl;

public class CDS2000BitModifyReferenceSourceControl extends CBitModifyControl
{
  IController m_oController;
  CDS2000ReferenceSourcePanel m_oPanel;
  
  public CDS2000BitModifyReferenceSourceControl(IController oController, Integer iMemoryAddress, String strBit, CDS2000ReferenceSourcePanel oPanel)
  {
    super( oController, iMemoryAddress, strBit );
    m_oController = oController;
    m_oPanel = oPanel;
  }

  public void onControllerReply(CControllerRequest oControllerRequest)
  {
    switch( oControllerRequest.getRequestId() )
    {
      case 0:
        super.onControllerReply(oControllerRequest);
        // Runs after super handles the reply, so the panel refresh comes after the base control's
        // own update.
        updateButtonStates();
        break;
        
      default:
        super.onControllerReply(oControllerRequest);
        break;
    }
  } 
  
  private void updateButtonStates()
  {
    System.out.println( "******************updateButtonStates" );
    
    m_oPanel.updateButtonStates();
  }

}
