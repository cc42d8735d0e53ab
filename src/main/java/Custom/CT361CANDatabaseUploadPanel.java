/*
 * Provides a dockable tab with a single Upload button that forces a CAN database upload through
 * CT361CANDatabaseUploadManager. The constructor only builds the button. initialise must run
 * before the button is pressed or the panel is closed, because it stores the controller, registers
 * the panel as a state listener and creates the upload manager. Address changes are passed on to
 * the owning undockable tabbed pane, and onClose detaches the listener.
 */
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

public class CT361CANDatabaseUploadPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel
{
	private Frame m_oFrameOwner;
	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;
	private CT361CANDatabaseUploadManager m_oT361CANDatabaseUploadManager;
	
	private JPanel m_oPanelMain = null;
	private JPanel m_oPanelUpload = null;
	
	private JButton m_oButtonUpload = null;
	
	private static final long serialVersionUID = 1L;
	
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
		// Returns the four-letter text "null", not a null reference.
		return "null";
	}
	

    //Constructor
	public CT361CANDatabaseUploadPanel()
	{
		setVisible(true);
		createControls();
		addActionListeners();
	}

	@Override
	public void onClose()
	{
		// Undoes the attachStateListener call made in initialise, so m_oController must already be
		// set.
		m_oController.detachStateListener(this);
	}

	@Override
	public void onControllerAddressChange()
	{
		int iControllerAddress = m_oController.getControllerAddress();
		// Passes the new address and this panel's label to the tabbed pane that holds it.
		m_oUndockableTabbedPane.onControllerAddressChange(this, iControllerAddress, m_strLabel);
	}

	@Override
	public void onControllerAccessLevelChange()
	{
		//no action required, however method is defined in class IControllerStateListener - java interface
	}

	@Override
	public void initialise(Frame oFrameOwner, IController oController, String strLabel, CUndockableTabbedPane oUndockableTabbedPane)
	{
		m_oFrameOwner = oFrameOwner;
		m_oController = oController;
		m_strLabel = strLabel;
		m_oUndockableTabbedPane = oUndockableTabbedPane;
		m_oController.attachStateListener(this);

		// A new manager is created on each initialise call and is given only the owner frame.
		m_oT361CANDatabaseUploadManager = new CT361CANDatabaseUploadManager();
		m_oT361CANDatabaseUploadManager.initialise(oFrameOwner);
	}

	private void createControls()
	{
        m_oPanelMain = new JPanel();
        m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));
        
        m_oPanelUpload = new JPanel();
        m_oPanelUpload.setLayout(new BoxLayout(m_oPanelUpload, BoxLayout.X_AXIS));
        m_oButtonUpload = new JButton("Upload");
        m_oPanelUpload.add(m_oButtonUpload);
        m_oPanelMain.add(m_oPanelUpload);
        add(m_oPanelMain);
	}

	private void addActionListeners()
	{
		m_oButtonUpload.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// The force flag is set before loadDatabase, so every button press requests an
				// upload.
				m_oT361CANDatabaseUploadManager.setForceUpload(true);
				m_oT361CANDatabaseUploadManager.loadDatabase();
			}
		});
    }
}
