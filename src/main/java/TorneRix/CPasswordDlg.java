/*
 * Shows one shared dialog where the user submits a password for a controller and sees that
 * controller's current access level. getInstance builds the dialog once. On every call it then
 * rebinds the dialog to the given controller, shows it, registers it as a listener on that
 * controller's access manager and asks the manager for a fresh level. The manager reports back
 * through onAccessLevelChanged, which copies the level into a read-only field. Closing with the
 * Close button or Escape detaches the listener before disposing, so a later getInstance can attach
 * it again.
 */
package TorneRix;

import Controller.IAccessManagerListener;
import Controller.IController;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class CPasswordDlg extends JDialog implements IAccessManagerListener
{
	private JLabel m_oLabelPassword;
	private JPasswordField m_oPasswordFieldPassword;
	private JLabel m_oLabelControllerAccessLevel;
	private JTextField m_oTextFieldControllerAccessLevel;
	private JButton m_oButtonSubmitPassword;
	private JButton m_oButtonClose;
	private JPanel m_oPanelMain;
	private Frame m_oFrameOwner;
	private IController m_oController;
	
	/**
	 * Holds the one dialog reused by getInstance. It is created on the first call and never
	 * cleared in this class, so later calls reuse the same controls, including any password text
	 * still in the field.
	 */
	private static CPasswordDlg s_oPasswordDlg = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Builds and lays out the controls but does not show the dialog. getInstance shows it and
	 * wires it to the access manager. pack must follow createControls so the window size fits the
	 * filled grid.
	 */
	public CPasswordDlg(Frame oOwner, IController oController) {
		super(oOwner,"Controller Access Level");
		m_oController = oController;
		createControls();
		addActionListeners();
		addKeyListener();
		pack();
		setLocationRelativeTo(m_oFrameOwner);
		setResizable(false);
		// Pressing Enter in the dialog, including in the password field, triggers Submit Password.
		getRootPane().setDefaultButton(m_oButtonSubmitPassword);
	}
	
	public static CPasswordDlg getInstance(Frame oOwner, IController oController)
	{
		if (s_oPasswordDlg == null)
		{
			s_oPasswordDlg = new CPasswordDlg(oOwner,oController);
		}
		
		// Reassigned on every call because the dialog outlives the call that created it. Attach,
		// refresh, submit and detach then all use the latest caller's controller.
		s_oPasswordDlg.m_oController = oController;
		s_oPasswordDlg.setVisible(true);
		// Attaching comes before requestAccessLevelUpdate so that the listener is registered by
		// the time the manager reports the level through onAccessLevelChanged.
		s_oPasswordDlg.attachToAccessManager();
		s_oPasswordDlg.requestAccessLevelUpdate();
		return s_oPasswordDlg;		
	}

	public void onAccessLevelChanged()
	{
		// Reads the level from the controller's access manager instead of from an event argument,
		// so the field shows whatever the manager holds at callback time.
		String strAccessLevel = String.valueOf(m_oController.getAccessManager().getAccessLevel());
		m_oTextFieldControllerAccessLevel.setText(strAccessLevel);
	}

	private void createControls()
	{
		m_oLabelPassword = new JLabel("Password");
		m_oPasswordFieldPassword = new JPasswordField();
		m_oLabelControllerAccessLevel = new JLabel("Controller Access Level");
		m_oTextFieldControllerAccessLevel = new JTextField();
		m_oButtonSubmitPassword = new JButton("Submit Password");
		m_oButtonClose = new JButton("Close");

		// GridLayout(0,2) means any number of rows in two columns. Components fill left to right,
		// so each label sits beside its field and the two buttons share the last row.
		GridLayout oLayout = new GridLayout(0,2);
		oLayout.setHgap(5);
		oLayout.setVgap(3);
		m_oPanelMain = new JPanel(oLayout);
		EmptyBorder oEmptyBorder = new EmptyBorder(5,5,5,4);
		m_oPanelMain.setBorder(oEmptyBorder);

		m_oPanelMain.add(m_oLabelPassword);
		m_oPanelMain.add(m_oPasswordFieldPassword);
		m_oPanelMain.add(m_oLabelControllerAccessLevel);
		m_oPanelMain.add(m_oTextFieldControllerAccessLevel);
		// Disabled so the level is display-only; only onAccessLevelChanged writes it.
		m_oTextFieldControllerAccessLevel.setEnabled(false);
		m_oPanelMain.add(m_oButtonSubmitPassword);
		m_oPanelMain.add(m_oButtonClose);

		getContentPane().add(m_oPanelMain);
	}
	
	private void addActionListeners()
	{
		m_oButtonSubmitPassword.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updatePasswordFromDialog();
			}
		});

		m_oButtonClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				exitFromDialog();
			}
		});
		
	}

	private void addKeyListener()
	{
		// The final true binds the key release, so the dialog closes when Escape is let go.
		KeyStroke oStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		Object strKey = "CloseAction";
		getRootPane().getInputMap().put(oStroke,strKey);
		getRootPane().getActionMap().put(strKey,new AbstractAction() {
	    	private static final long serialVersionUID = 1L;

	    		public void actionPerformed(ActionEvent e)
	    		{
	    			exitFromDialog();
	    		}
		});
	}

	private void exitFromDialog()
	{
		// Detaching first stops the access manager from calling back into a disposed dialog.
		// getInstance attaches it again on the next show.
		detachFromAccessManager();
		dispose();
	}
	
	private void attachToAccessManager()
	{
		m_oController.getAccessManager().attachAccessManagerListener(this);
	}

	private void detachFromAccessManager()
	{
		m_oController.getAccessManager().detachAccessManagerListener(this);
	}

	private void updatePasswordFromDialog()
	{
		System.out.println("CPasswordDlg.updatePassword");
		// getPassword returns a char array, which becomes a String because updatePassword takes
		// text. The field is not cleared after submitting.
		char[] ayPassword = m_oPasswordFieldPassword.getPassword();
		String strPassword = new String(ayPassword);
		m_oController.getAccessManager().updatePassword(strPassword);
	}

	private void requestAccessLevelUpdate()
	{
		System.out.println("PasswordDlg ControllerAddress = " + m_oController.getControllerAddress());
		// Only asks for an update; the new value arrives later through onAccessLevelChanged.
		m_oController.getAccessManager().requestAccessLevelUpdate();
	}

}
