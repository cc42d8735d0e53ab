package Custom;

import Controller.IController;
import Controller.IControllerStateListener;

import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Tab panel offering a single button that forces a database upload to the attached controller.
 */
public class CT361SerialDatabaseUploadPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel {

	private static final long serialVersionUID = 1L;
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	private CT361SerialDatabaseUploadManager m_oT361SerialDatabaseUploadManager;
	
	// Panels.
	private JPanel m_oPanelMain = null;
	private JPanel m_oPanelUpload = null;
	private JButton m_oButtonUpload = null;
	
	@Override
	public IController getController() {
		return m_oController;
	}
	

	@Override
	public String getNodeLabel() {
		return m_strLabel;
	}

	@Override
	public String getIdentifier() {
		return "null";
	}
	
	/**
	 * Controls are built here, but the controller and upload manager only exist after
	 * initialise(), so the button must not be pressed before then.
	 */
	public CT361SerialDatabaseUploadPanel() {
		setVisible(true);
		createControls();
		addActionListeners();
	}
	
		// IDockablePanel implementation.
	public void onClose() {
		// De-register interest in Controller state changed notifications.
		m_oController.detachStateListener(this);		
	}

	// IControllerStateListener implementation.
	public void onControllerAddressChange()
	{
		// Keeps the tab label and the upload manager's target address in step with the
		// controller's current address.
		int iControllerAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this, iControllerAddress, m_strLabel);
		
		// Inform upload manager of address change.
		m_oT361SerialDatabaseUploadManager.setControllerAddress(iControllerAddress);	
	}

	public void onControllerAccessLevelChange() { }
	
	// IClassPanel implementation.
	public void initialise(Frame oFrameOwner, IController	oController, String strLabel,
			CUndockableTabbedPane oUndockableTabbedPane) {
		// Keep reference to CFrame owner.
		m_oFrameOwner = oFrameOwner;
		// Keep reference to Controller object.
		m_oController = oController;
		// Keep description to allow changes to owner undockable tabbed pane.
		m_strLabel = strLabel;
		// Keep reference to owner undockable tabbed pane.
		m_oUndockableTabbedPane = oUndockableTabbedPane;
		// Register interest in Controller state changed notifications.
		m_oController.attachStateListener(this);
		
		// Create database upload manager.
		m_oT361SerialDatabaseUploadManager =
			new CT361SerialDatabaseUploadManager();
			
		// The upload manager is created per panel and given the owner frame for its own dialogs.
		m_oT361SerialDatabaseUploadManager.initialise(oFrameOwner);		
	}
	


	private void createControls() {
		// Allocate space for panels.
		m_oPanelMain = new JPanel();
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));

		m_oPanelUpload = new JPanel();
		m_oPanelUpload.setLayout(new BoxLayout(m_oPanelUpload, BoxLayout.X_AXIS));
		m_oButtonUpload = new JButton("Upload");
		m_oPanelUpload.add(m_oButtonUpload);
		m_oPanelMain.add(m_oPanelUpload);
	
		// Parent panel to be in flow mode.
		this.add(m_oPanelMain);	
	}
	
	private void addActionListeners() {
		// Setting force upload before loadDatabase makes the upload happen on every button press.
		this.m_oButtonUpload.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Force the upload.
					m_oT361SerialDatabaseUploadManager.setForceUpload(true);
					// Load database.
					m_oT361SerialDatabaseUploadManager.loadDatabase();
				}
			}
		);
	}
	
}
