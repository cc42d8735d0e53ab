/*
 * Lets the user connect to and disconnect from a driver over a socket and shows whether the
 * connection is open. Every action goes to the shared CSocketsDriverProxy as a request carrying
 * this dialog as reply listener and a numeric request id. Replies come back through onProxyReply,
 * which picks the follow-up by id. Host and port are loaded from CApplicationPreferencesRegistry
 * before the controls are built, so the fields start with the stored values, and are written back
 * after each connect. getInstance keeps one shared dialog and requests the socket status on every
 * show so the controls match the connection.
 */
package TorneRix;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class CSocketConnectionDlg extends JDialog implements IDriverProxyReplyListener
{
	private JLabel m_oLabelServerHost;
	private JLabel m_oLabelServerPort;
	private JTextField m_oTextFieldServerHost;
	private JTextField m_oTextFieldServerPort;
	private JButton m_oButtonConnect;
	private JButton m_oButtonDisconnect;
	private JPanel m_oPanelMain;
	/**
	 * Typed as CMainFrame rather than Frame because onProxyReply calls autoLoadDravaVik on it.
	 */
	private CMainFrame m_oOwnerFrame;
    /**
     * Last host and port used: loaded from the registry, overwritten by Connect from the text
     * fields, then saved back.
     */
    private String m_strDriverHostName;
    private int m_iDriverPort;
	
	private static CSocketConnectionDlg s_oSocketConnectionDlg = null;
	private static final long serialVersionUID = 1L;

	public CSocketConnectionDlg(CMainFrame oOwnerFrame)
	{
		// false makes the dialog modeless, so the owner frame stays usable while it is open.
		super(oOwnerFrame,"Driver Connection",false);
		m_oOwnerFrame = oOwnerFrame;

		// Must run before createControls, which seeds the text fields from these values.
		loadConnectionSettings();
		createControls();
		addActionListeners();
		addKeyListener();
		pack();
		setLocationRelativeTo(m_oOwnerFrame);
		setResizable(false);		
	}
	
	public static CSocketConnectionDlg getInstance(Frame oOwner)
	{
		if (s_oSocketConnectionDlg == null)
		{
			// The cast requires the owner to be a CMainFrame; any other Frame throws
			// ClassCastException on the first call. Later calls ignore oOwner and reuse the
			// existing dialog.
			s_oSocketConnectionDlg = new CSocketConnectionDlg((CMainFrame) oOwner);
		}
		s_oSocketConnectionDlg.setVisible(true);
		// A status request is sent on every show, and its reply, id 3, sets which controls are
		// enabled.
		s_oSocketConnectionDlg.getSocketStatus();
		return s_oSocketConnectionDlg;
	}

	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest)
	{
		int iRequestId = oDriverProxyRequest.getRequestId();
		
		// Request ids: 1 = socket open, 2 = socket close, 3 = socket status
		switch(iRequestId)
		{
			case 3:
				// The status reply decides which controls can be used, through
				// updateDialogControlStates.
				updateDialogControlStates(oDriverProxyRequest.getSocketOpen());
				break;
			case 1:
				// A reply to the open request, id 1, makes the main frame run autoLoadDravaVik. A
				// close reply, id 2, or any other id is ignored here, because each button also
				// sends a status request whose reply updates the controls.
				m_oOwnerFrame.autoLoadDravaVik();
				break;
			default:
				break;
		}
	}

	private void loadConnectionSettings()
	{
		CApplicationPreferencesRegistry oRegistry = CApplicationPreferencesRegistry.getInstance();
		m_strDriverHostName = oRegistry.getDriverHostName();
		m_iDriverPort = oRegistry.getDriverPort();
	}

	private void saveConnectionSettings()
	{
		CApplicationPreferencesRegistry oRegistry = CApplicationPreferencesRegistry.getInstance();
		oRegistry.setDriverHostName(m_strDriverHostName);
		oRegistry.setDriverPort(m_iDriverPort);
	}

	private void createControls()
	{
		m_oLabelServerHost = new JLabel("Driver Host");
		m_oLabelServerPort = new JLabel("Driver Port");
		m_oTextFieldServerHost = new JTextField(m_strDriverHostName);
		m_oTextFieldServerPort = new JTextField(Integer.toString(m_iDriverPort));
		m_oButtonConnect = new JButton("Connect");
		m_oButtonDisconnect = new JButton("Disconnect");

		GridLayout oLayout = new GridLayout(0,2);
		oLayout.setHgap(5);
		oLayout.setVgap(3);
		m_oPanelMain = new JPanel(oLayout);
		EmptyBorder oEmptyBorder = new EmptyBorder(5,5,5,4);
		m_oPanelMain.setBorder(oEmptyBorder);

		m_oPanelMain.add(m_oLabelServerHost);
		m_oPanelMain.add(m_oTextFieldServerHost);
		m_oPanelMain.add(m_oLabelServerPort);
		m_oPanelMain.add(m_oTextFieldServerPort);
		m_oPanelMain.add(m_oButtonConnect);
		m_oPanelMain.add(m_oButtonDisconnect);

		getContentPane().add(m_oPanelMain);
	}
	
	private void addActionListeners()
	{
		m_oButtonConnect.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_strDriverHostName = m_oTextFieldServerHost.getText();
				String strPort = m_oTextFieldServerPort.getText();
				// Non-numeric port text makes parseInt throw NumberFormatException here, before
				// openSocket. Nothing is sent and nothing is saved, although m_strDriverHostName
				// already holds the new host text.
				m_iDriverPort = Integer.parseInt(strPort);
				openSocket(m_strDriverHostName,m_iDriverPort);
				// Saved right after the open request is sent and before any reply, so the stored
				// values come from the fields whatever the outcome of the connection.
				saveConnectionSettings();
				// Status is requested after the open request so the reply with id 3 can set the
				// controls. The ids let onProxyReply tell the replies apart.
				getSocketStatus();
			}
		});

		m_oButtonDisconnect.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				closeSocket();
				getSocketStatus();
			}
		});
		
	}

	private void addKeyListener()
	{
		KeyStroke oStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		Object strKey = "CloseAction";
		getRootPane().getInputMap().put(oStroke,strKey);
		getRootPane().getActionMap().put(strKey,new AbstractAction() {
	    	private static final long serialVersionUID = 1L;

	    		public void actionPerformed(ActionEvent e)
	    		{
	    			// Escape only disposes. The socket stays as it is, and getInstance can show
	    			// the same dialog again.
	    			dispose();
	    		}
		});
	}

	private void openSocket(String strServerName, int iPort)
	{
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		// Id 1 tags the reply for onProxyReply, and this dialog is the listener that receives it.
		oDriverProxyRequest.initialiseSocketOpenRequest(strServerName,iPort,this,1);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);		
	}

	private void closeSocket()
	{
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseSocketCloseRequest(this,2);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}

	private void getSocketStatus()
	{
		CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseSocketStatusRequest(this,3);
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}

	
	/**
	 * Host and port are locked while connected, so the fields keep showing the values that were
	 * used to open the connection.
	 */
	private void updateDialogControlStates(boolean bConnected)
	{
		if (bConnected)
		{
			m_oTextFieldServerHost.setEnabled(false);
			m_oTextFieldServerPort.setEnabled(false);
			m_oButtonConnect.setEnabled(false);
			m_oButtonDisconnect.setEnabled(true);
		}
		else
		{
			m_oTextFieldServerHost.setEnabled(true);
			m_oTextFieldServerPort.setEnabled(true);
			m_oButtonConnect.setEnabled(true);
			m_oButtonDisconnect.setEnabled(false);			
		}
	}
}
