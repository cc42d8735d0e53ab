/*
 * Dockable panel with a single button that, after the user confirms, raises the access level to
 * 100 and asks the sockets driver proxy to switch into demo mode. initialise supplies the frame,
 * controller, label and tab pane and registers the panel as a controller state listener, so it
 * must run before the button or onClose is used; onClose removes that registration. Controller
 * address changes are passed to the tab pane along with this panel and its label.
 */
package Custom;

import Controller.IController;
import Controller.IControllerStateListener;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CT361DemoModePanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel, IDriverProxyReplyListener
{

	private static final long serialVersionUID = 1L;
	private static final int ID_SWITCHTODEMOMODE  = 1;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;	
	private String m_strLabel; 
	private JPanel m_oPanelMain = null;
	private JPanel m_oPanelDemoMode = null;
	private JButton m_oButtonDemoMode = null;

	@Override
	public IController getController()
	{
		return m_oController;
	}
	
	@Override
	public String getNodeLabel()
	{
		return m_strLabel;
	}
	
	@Override
	public String getIdentifier()
	{
		// Returns the four-letter text null, not a null reference.
		return "null";
	}

	public CT361DemoModePanel()
	{
		super();
		
		this.setVisible(true);
		// Controls are built before listeners are attached because addActionListeners needs the
		// button to exist.
		this.createControls();
		this.addActionListeners();
		
	}

	@Override
	public void onClose()
	{
		m_oController.detachStateListener((IControllerStateListener) this);
	}

	@Override
	public void onControllerAddressChange()
	{
		int iControllerAddress;
		
		iControllerAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this,iControllerAddress,m_strLabel);
	}
	
	@Override
	public void onControllerAccessLevelChange()
	{
		
	}

	@Override
	public void initialise(Frame oFrameOwner, IController oController, String strLabel, CUndockableTabbedPane oUndockableTabbedPane)
	{
		m_oFrameOwner 				= oFrameOwner;
		m_oController 				= oController;
		m_strLabel    				= strLabel;
		m_oUndockableTabbedPane 	= oUndockableTabbedPane;
		
		// attach as state listener
		m_oController.attachStateListener(this);
	}

	/* (non-Javadoc)
	 * @see VelvoTo.DriverProxy.IDriverProxyReplyListener#onProxyReply(VelvoTo.DriverProxy.CDriverProxyRequest)
	 */
	@Override
	public void onProxyReply(CDriverProxyRequest oCDriverProxyRequest)
	{
		// No ids are handled, so the reply to the demo mode request is ignored.
		switch( oCDriverProxyRequest.getRequestId() )
		{
		}
	}
	
	private void createControls()
	{
		m_oPanelMain 	= new JPanel();
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain,BoxLayout.Y_AXIS));
		
		m_oPanelDemoMode = new JPanel();
		m_oPanelDemoMode.setLayout(new BoxLayout(m_oPanelDemoMode,BoxLayout.X_AXIS));
		m_oButtonDemoMode = new JButton("Switch To Demo Mode");
		m_oPanelDemoMode.add(m_oButtonDemoMode);
		m_oPanelMain.add(m_oPanelDemoMode);
		
		this.add(m_oPanelMain);
	}

	private void addActionListeners()
	{	
		m_oButtonDemoMode.addActionListener(new ActionListener()
												{
													@Override
													public void actionPerformed(ActionEvent oActionEvent)
													{
														CT361DemoModePanel.this.switchToDemoMode();
													}
												});
	}

	private void switchToDemoMode()
	{
		int 				iConfirmDialog;
		CDriverProxyRequest oCDriverProxyRequest;
		
		// Any answer other than Yes, including closing the dialog, sends nothing.
		iConfirmDialog = JOptionPane.showConfirmDialog(m_oFrameOwner,"WinDrive will be set into demo mode. To resume communications you will need to restart WinDrive. Are you sure you want to continue?");
		if( iConfirmDialog == JOptionPane.YES_OPTION )
		{
			// Access is raised before the request is sent; this panel does not lower it again.
			this.m_oController.getAccessManager().setAccessLevel(100);
			
			oCDriverProxyRequest = new CDriverProxyRequest();
			oCDriverProxyRequest.initialiseSwitchToDemoModeRequest(this,ID_SWITCHTODEMOMODE);
			
			// The request goes to the process-wide proxy singleton rather than through
			// m_oController.
			CSocketsDriverProxy.getInstance().request(oCDriverProxyRequest);
		}
	}
	

}
