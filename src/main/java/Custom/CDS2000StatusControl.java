package Custom;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;
import VelvoTo.DriverProxy.IDriverProxyStatusListener;

import TorneRix.CMainFrame;
import TorneRix.ToolbarControls.IStatusControl;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
* This component is the simplest of all the toolbar components. It simply
* changes its text and background colour when the driver has performed
*	a request. This component is of type IStatusControl.
*/
public class CDS2000StatusControl extends JTextField 
	implements IDriverProxyStatusListener, IDriverProxyReplyListener, IStatusControl
	{

   /**
    * Make the compiler happy.
    */
   private static final long serialVersionUID = 1L;
	/**
	 * Timer used to periodically read the fault statuses from the DS2000.
	 */
	private Timer m_oTimer = null;

   /**
	 * Reference to the main frame.
	 */
	private CMainFrame m_oMainFrame = null;
  
	/** 
	 * Are there any faults?
	 */
	private boolean m_bFault = false;

	/** 
	 * Are there any faults?
	 */
	private boolean m_bFault1 = false;

   /** 
	 * Should we be polling this control?  This is used to prevent the user from
    * receiving a lot of error messages on a lost connection.
	 */
	private boolean m_bEnablePolling = true;

	/**
	 * Request identifier.
	 */
	private static final int ID_READFAULTS = 1;

   /**
	 * Second request identifier.
	 */
	private static final int ID_READFAULTS1 = 2;
	
	/** 
	 * Constructor.
	 */
	public CDS2000StatusControl()
		{
		super(30);
		}


	/**
	 * Initialises any members. Called by the toolbar.
	 * Override to provide additional functionality.
	 * @param a_oMainFrame The main frame.
	 */
	public void initialise(CMainFrame a_oMainFrame)
		{
		// Create the attach proxy request.
		attachToProxy();
		// The frame must be set before commenceStatusPolling() starts the timer, since each tick
		// reads the active controller through it.
		m_oMainFrame = a_oMainFrame;
		// The control starts disabled and red until the first non-progress status update recolours
		// it.
		this.setEnabled(false);
		this.setBackground(Color.red);
		this.setForeground(Color.black);
		}

	
	/** This is called by the CControllerRequest thread. You should never
	 *	modify anything in the AWT event queue from a thread, you should
	 *	instead wrap it in a SwingUtilities.invokeLater(Runnable) statement.
	 *	@param request The request that just got processed.
	 */
	public void onProxyReply(CDriverProxyRequest request)
		{
		if (!request.didErrorOccur())
			{
			int iRequestId = request.getRequestId();

			try
				{
				byte bytValue[] = request.getDataBuffer();

				// The same decoding is used for both request ids, so each reply is read as one
				// unsigned 16 bit value in the range 0 to 65535.
				int iValue = getUnsign16ValueFromBuffer(bytValue);
				switch (iRequestId)
					{
					case ID_READFAULTS :
						// Any non-zero value counts as a fault; the individual bits are not
						// examined.
						if (iValue != 0)
							{
							m_bFault = true;
							}
						else
							{
							m_bFault = false;
							}
						break;
					case ID_READFAULTS1 :
						if (iValue != 0)
							{
							m_bFault1 = true;
							}
						else
							{
							m_bFault1 = false;
							}
						break;
					}
				}
			catch (IOException a_oIOException)
				{
				System.out.println("CDS2000StatusControl::onProxyReply - " 
					+ "IOException trying to convert data in CDS2000StatusControl");
				}
			}
		}


	/** 
	 * This is called by the CControllerRequest thread. You should never
	 *	modify anything in the AWT event queue from a thread, you should
	 *	instead wrap it in a SwingUtilities.invokeLater(Runnable) statement.
	 *	@param request The request that just got processed.
	 */
	public void onStatusUpdate(CDriverProxyRequest request)
		{
		// Get the request type.
		int iRequestType = request.getRequestType();

		// The status text is updated for every request type, including the ones that leave the
		// colour unchanged.
		this.setText(request.getStatusString());
		
		// Choose operation depending on request type.
		switch (iRequestType)
			{
			// These request types leave the colour and the timer unchanged.
			case CDriverProxyRequest.RT_SOCKET_OPEN :
			// Request types 100 to 105 neither recolour the control nor restart the timer.
			case CDriverProxyRequest.RT_SOCKET_CLOSE :
			case CDriverProxyRequest.RT_SOCKET_STATUS :
			case CDriverProxyRequest.RT_SET_DEMO_MODE :
			case CDriverProxyRequest.RT_SET_RUN_MODE :
			case CDriverProxyRequest.RT_ATTACH_STATUS_LISTENER :
				break;
			default :
				// A failed request shows red even when the fault flags are clear, so a comms error
				// takes precedence over orange.
				if (request.didErrorOccur())
					{
					this.setBackground(Color.red);
					}
				else if ((m_bFault) || (m_bFault1))
					{
					// Orange is shown if either fault word was non-zero on its last successful
					// read.
					this.setBackground(Color.orange);
					}
				else
					{
					this.setBackground(Color.green);
					}
				// Start status polling again.
				if (m_oTimer != null)
					{
					if (m_bEnablePolling)
						{
						// Start timer again.
						System.out.println("CDS2000StatusControl.onStatusUpdate - restarting timer");
						// Polling continues only through this restart, so a single update that is
						// not of types 100 to 105 is needed to keep it going.
						m_oTimer.restart();
						}
					}
				break;
			}
		}


	/**
	 * Stop polling for the node of the drive whose status this control
	 * is displaying. This is because we do not want to flood the user
	 * with errors when the connection is lost.
	 */
	public void stopPolling()
		{
		// The flag is cleared as well as stopping the timer, so that a late status update cannot
		// restart polling.
		m_bEnablePolling = false;
		if (m_oTimer != null)
			{
			m_oTimer.stop();
			}
		}
		
	
	/**
	 * Start polling for the node of the drive whose status this control
	 * is displaying.
	 */
	public void startPolling()
		{
		m_bEnablePolling = true;
		if (m_oTimer != null)
			{
			// This does nothing until commenceStatusPolling() has created the timer.
			m_oTimer.restart();
			}
		}

	
	/**
	 * Public method called explicitly by the toolbar.
	 * Kicks off the timer.
	 * Override to provide additional functionality.
	 */
	public void commenceStatusPolling()	
		{
		// Each call replaces the current timer, so calling it twice leaves the first timer
		// unreferenced.
		createTimer();
		}

	
	/**
	 * Attach to the proxy so that we get told what's going on.
	 */
	private void attachToProxy()
		{
		// Create the attach proxy request.
		IDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		oRequest.initialiseAttachStatusListenerRequest(this);
	
		oDriverProxy.request(oRequest);
		}


	/**
	 * Create the timer used to poll the controller every few hundred
	 * milliseconds, this effectively reads the drive status.
	 */
	private void createTimer()
		{
		// Create a single-shot timer; it is restarted on each status update.
		ActionListener oAction = new ActionListener()
			{
			public void actionPerformed(ActionEvent evt)
				{
		      // Both reads are queued on each tick, and their replies are told apart by the
		      // request identifier.
		      requestParameter(4012, ID_READFAULTS);
		      requestParameter(4013, ID_READFAULTS1);
				}
			};
		m_oTimer = new Timer(500, oAction);
		// With repeats off, a new tick happens only when onStatusUpdate() or startPolling()
		// restarts the timer, so requests cannot pile up behind a slow link.
		m_oTimer.setRepeats(false);
		m_oTimer.start();
		}

	
	/**
	 *	Request the specified parameter and add itself as a driver
	 *	proxy reply listener so it gets told when it has arrived.
	 *	@param a_iParameterNumber The parameter number to read.
	 *	@param requestIdentifier An identifier for the request used
	 *	by this class only. May not be implemented in descendents.
    */
   private void requestParameter(int a_iParameterNumber, int requestIdentifier)
   	{
    	// The active controller is looked up on every tick, so polling follows whichever
    	// controller is currently selected.
    	int iControllerAddress = m_oMainFrame.getActiveController().getControllerAddress();
    	Integer  oParameterNumber = new Integer(a_iParameterNumber);
    	// The parameter must exist in the database; its size and three indices give the node, pane
    	// and parameter used on the wire.
    	IControllerParameter oParameter = CDravaVik.getInstance().getParameter(oParameterNumber);
		int iSize = oParameter.getSize(); 
		int iNode = oParameter.getIndex1(); 
		int iPane = oParameter.getIndex2();
		int iPar = oParameter.getIndex3();
		CDriverProxyRequest request = new CDriverProxyRequest();
		request.initialiseParameterReadRequest(iControllerAddress,iSize,iNode,iPane,iPar,this,requestIdentifier);
		CSocketsDriverProxy.getInstance().request(request);
  		}

	

	/**
	 * Take a 2 element byte array and convert it into an unsigned 16 
	 * bit value. The first element holds the low byte and the second
	 * element the high byte.
	 *
	 * @param a_bytDataBuffer the 2 element data array.
	 */
	private int getUnsign16ValueFromBuffer(byte a_bytDataBuffer[]) 
		throws IOException
		{
		int iReturnValue;
		DataInputStream dataInput;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream bufferedOutput = new DataOutputStream(output);

		// Two leading zero bytes make readInt() return a non-negative value; for example, bytes
		// {0x34, 0x12} are written as 00 00 12 34, giving 0x1234 = 4660.
		bufferedOutput.writeByte(0);
		bufferedOutput.writeByte(0);
		// The buffer must hold at least two bytes. The byte order is swapped here because the
		// buffer is little-endian and DataInputStream reads big-endian.
		bufferedOutput.writeByte(a_bytDataBuffer[1]);
		bufferedOutput.writeByte(a_bytDataBuffer[0]);

		dataInput = getDataInputStream(output);
		// readInt() needs exactly the four bytes written above.
		iReturnValue = dataInput.readInt();
		return iReturnValue;
		}


	/**	
	 *	Return the buffer as a DataInputStream to allow 
	 *	IEEE conversions using readFloat, etc.
   	 * @param a_oDataOutputStream The stream to get a DataInputStream for
     * @return 	The DataInputStream equivalent of a_oDataOutputStream
	 */
	private DataInputStream getDataInputStream(ByteArrayOutputStream a_oDataOutputStream)
		{
		byte bytBuffer[] = a_oDataOutputStream.toByteArray(); //get the bytes from to somewhere sensible for the stream
       	ByteArrayInputStream oInputStream = new ByteArrayInputStream(bytBuffer); //create the ByteArrayInputStream 
       	DataInputStream oDataInputStream = new DataInputStream(oInputStream);
		return oDataInputStream;
		}


	} // End class CDS2000StatusControl
