package TorneRix.ToolbarControls;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;
import VelvoTo.DriverProxy.IDriverProxyStatusListener;

import TorneRix.CMainFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * This class is responsible for updating a textfield to show the latest status
 * of a Proxy Request.  It can also poll a given FPGA register for a status to be
 * displayed 
 * 
 * @see IDriverProxyStatusListener
 *
 */
public class CStatusControl extends JTextField implements
		IDriverProxyStatusListener, IDriverProxyReplyListener, IStatusControl
{
	private Timer m_oTimer;
	private CMainFrame m_oMainFrame;
	private Integer m_oParameterNumber;
	
	private boolean m_bEnablePolling;
	
	private static final long serialVersionUID = 1l;

	public CStatusControl(int iTextLength, CMainFrame oMainFrame, int iParameterNumber)
	{
		super(iTextLength);
		m_oTimer = null;
		// The fields are set only after attachToProxy, so any status update arriving during
		// registration would see them as null.
		m_oMainFrame = null;
		m_oParameterNumber = null;
		m_bEnablePolling = true;
		attachToProxy();
		
		m_oMainFrame = oMainFrame;
		m_oParameterNumber = new Integer(iParameterNumber);
		
		// The field is display only and starts red until a non-command status turns it green.
		setEnabled(false);
		setBackground(Color.red);
		setForeground(Color.black);
	}
	
	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest)
	{
		//Not used
	}

	/**
	 * When a proxy request's status changes, it wishes to display a status message
	 * to the user.  This is also used when the register polling timer fires.
	 */
	public void onStatusUpdate(CDriverProxyRequest oDriverProxyRequest)
	{
		String strStatusString = oDriverProxyRequest.getStatusString();

		//If status is printable string, display
		if(strStatusString.length() > 0)
			setText(strStatusString);

		//Setting the background to red or green depending on whether the
		//request was successful or not is only relevant for commands.  Parameter
		//status requests cannot set whether the request generated an error or not.
		//In that case simply retain the color that is currently set.
		int iRequestType = oDriverProxyRequest.getRequestType();

		switch(iRequestType)
		{
		// These request types neither recolour the field nor restart the poll.
		case CDriverProxyRequest.RT_SOCKET_OPEN:			//Viewing the returned status of controller commands
		case CDriverProxyRequest.RT_SOCKET_CLOSE:			//is pretty pointless
		case CDriverProxyRequest.RT_SOCKET_STATUS:
		case CDriverProxyRequest.RT_SET_DEMO_MODE:
		case CDriverProxyRequest.RT_SET_RUN_MODE:
		case CDriverProxyRequest.RT_ATTACH_STATUS_LISTENER:
			break;
			
		default:
			//Change status colour depending of whether error occured or not
			if(oDriverProxyRequest.didErrorOccur() == true)
				this.setBackground(Color.red);
			else
				this.setBackground(Color.green);
					
			//Now poll this status value again if timer has been created
			if(m_oTimer != null)
			{
				// The timer is one-shot, so polling continues only because each status reply
				// restarts it. If a reply never arrives, polling stops.
				if(m_bEnablePolling == true)
					m_oTimer.restart();
			}	
			
			break;
		}
	}

	public void initialise(CMainFrame oMainFrame)
	{
		//Not yet used
	}
	
	public void commenceStatusPolling()
	{
		//Not yet used
	}
	
	private void attachToProxy()
	{
		IDriverProxy oProxy = CSocketsDriverProxy.getInstance();
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		oRequest.initialiseAttachStatusListenerRequest(this);
		oProxy.request(oRequest);
	}
	
	/**
	 * Nothing in this class calls this method, so m_oTimer stays null and the restarts in this
	 * class do nothing.
	 */
	private void createTimer()
	{
		//Set up timer to poll controller at regular intervals
		//Cannot call requestParameter because need a handle on oTimer
		//before this method gets called on first run through
		int iPollPeriod = 2000;

		//Marry timer event to action listener
		ActionListener oActionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent oActionEvent)
			{
				requestParameter();
			}
		};
		
		m_oTimer = new Timer(iPollPeriod, oActionListener);
		// One-shot, so the next read is sent only after the previous one has reported its status.
		m_oTimer.setRepeats(false);
		m_oTimer.start();
	}
	
	private void requestParameter()
	{
		// Throws if no controller is active when the timer fires.
		int iControllerAddress = m_oMainFrame.getActiveController().getControllerAddress();
		Integer oInteger = m_oParameterNumber;
		IControllerParameter oParameter = CDravaVik.getInstance().getParameter(oInteger);
		int iSize = oParameter.getSize();
		int iIndex1 = oParameter.getIndex1();
		int iIndex2 = oParameter.getIndex2();
		int iIndex3 = oParameter.getIndex3();
		// Polling always reads only the first element of the parameter.
		int iFirstElement = 0;
		
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		oRequest.initialiseParameterReadRequest(iControllerAddress, iSize, iIndex1, iIndex2, 
												iIndex3, this, iFirstElement);
		
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		oDriverProxy.request(oRequest);
	}

	/**
	 * This method stops the status display from being continuously updated by polling
	 * the FPGA register.  It doesn't stop the fact that statuses are being received in
	 * response to proxy requests.
	 * 
	 * @see onStatusUpdate()
	 */
	public void stopPolling()
	{
		// Also stops onStatusUpdate from restarting the timer.
		m_bEnablePolling = false;
		
		if(m_oTimer != null)
			m_oTimer.stop();
	}
	
	/**
	 * Starts polling of the FPGA register
	 */
	public void startPolling()
	{
		m_bEnablePolling = true;
		
		if(m_oTimer != null)
			m_oTimer.restart();
	}
}
