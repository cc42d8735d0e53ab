/*
 * Provides a dockable panel that links the controller to a profile editor over a TCP socket on
 * this machine. Button presses become IRequest objects: request() appends each one to a queue, and
 * serviceRequestQueue() runs them one at a time. Connecting queues a socket-open request and then
 * a read-thread request, so the thread starts only if the socket opened. The CSocketReadThread
 * loops on the socket, parses bracketed commands and asks the controller for two parameter values;
 * when the second reply arrives it writes both back. initialise() must run before the controller
 * callbacks or onClose(), because they use the stored controller.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements the docking, controller-state and class-panel interfaces, so the host tabbed pane can
 * hold this panel and the controller can report address changes to it.
 */
public class CAIFClientPanel
extends JPanel 
implements IDockablePanel, 
		   IControllerStateListener,
		   IClassPanel
{

	private static final long serialVersionUID = 1L;
	private Frame m_oFrameOwner;
    private IController m_oController;
    private CUndockableTabbedPane m_oUndockableTabbedPane;
    private String m_strLabel;

    private JPanel m_oPanelMain = null;
    private JLabel m_oLabelPort = null;
    private JTextField m_oTextFieldPort = null;
    private JButton m_oButtonConnect = null;
    private JLabel m_oLabelConnectedState;
    private JButton m_oButtonAifUpload = null;
    private JButton m_oButtonAifDownload = null;
    /**
     * The socket and its two streams are set together by connectToAifServer. The streams stay null
     * until a connection succeeds, and createSocketReadThread checks for that.
     */
    private Socket m_oSocket = null;
    private DataOutputStream m_oDataOutputStream = null;
    private DataInputStream m_oDataInputStream = null;
    // true while a socket read thread is running for the open connection
    private volatile boolean m_bReadThreadRunning = false;
    
    // the request queue is used to service requests synchronously.
    private Vector<IRequest> m_oVectorRequestQueue  = new Vector<IRequest>();
    // this variable is true if we are waiting for a reply
    private boolean m_bWaitingForReply = false;
    
    /**
     * This value only fills the text field at start-up; each connect attempt parses the field's
     * current text instead.
     */
    private int m_iPort = 1001;

    /**
     * Synchronized so the read thread, which clears the flag after each command, and the Swing
     * thread see the same value.
     */
    private synchronized boolean getWaitingForReply()
    {
        return m_bWaitingForReply;
    }

    private synchronized void setWaitingForReply(
        boolean bWaitingForReply)
    {
        m_bWaitingForReply = bWaitingForReply;
    }

    public IController getController()
    {
        return m_oController;
    }

    public String getNodeLabel()
    {
        return m_strLabel;
    }

    /**
     * Returns the four-letter text "null", not a null reference.
     */
    public String getIdentifier()
    {
        return "null";
    }

    /**
     * Controls are built before listeners are added and before the label is set, because both
     * later steps use the buttons and state label that createControls creates.
     */
    public CAIFClientPanel() 
    {
    	super();
    	
		setVisible(true);
		
		createControls();
		addActionListeners();

		updateConnectedState(false);
	}
    
	/**
	 * Detaches from the controller that initialise attached; calling this before initialise would
	 * use a null controller.
	 */
	public void onClose()
	{
		m_oController.detachStateListener(this);
	}

	/**
	 * Passes the controller's current address and this panel's label, together with the panel
	 * itself, to the owning tabbed pane.
	 */
	public void onControllerAddressChange()
	{
		int iControllerAddress;
		
		iControllerAddress = m_oController.getControllerAddress();
		m_oUndockableTabbedPane.onControllerAddressChange(this,iControllerAddress,m_strLabel);
	}
	
	public void onControllerAccessLevelChange()
	{
		
	}

    /**
     * Stores the owner frame, controller, label and tab pane, then registers for controller state
     * changes. The frame is the parent of every dialog shown here.
     */
    public void initialise(Frame oFrameOwner, IController oController, String strLabel, 
    					   CUndockableTabbedPane oUndockableTabbedPane)
	{
    	m_oFrameOwner = oFrameOwner;
    	m_oController = oController;
    	m_strLabel = strLabel;
    	m_oUndockableTabbedPane = oUndockableTabbedPane;
    	
    	m_oController.attachStateListener(this);
	}
    
	/**
	 * Stacks the rows vertically: the connect button, the state label, the upload button, the
	 * download button, then the port label with a five-column field. Rigid areas of 100, 30, 5 and
	 * 30 pixels give the vertical gaps.
	 */
	private void createControls()
	{
		
		m_oPanelMain = new JPanel();
		
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain,BoxLayout.Y_AXIS));
		
		JPanel oPanelTemp1 = new JPanel();
		oPanelTemp1.setLayout(new BoxLayout(oPanelTemp1,BoxLayout.X_AXIS));
		
		m_oButtonConnect = new JButton("Connect to AiF Profile Editor");
		oPanelTemp1.add(m_oButtonConnect);
		
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0,100)));
		m_oPanelMain.add(oPanelTemp1);
		
		JPanel oPanelTemp2a = new JPanel();
		oPanelTemp2a.setLayout(new BoxLayout(oPanelTemp2a,BoxLayout.X_AXIS));
		m_oLabelConnectedState = new JLabel("State : Disconnected");
		oPanelTemp2a.add(m_oLabelConnectedState);
		m_oPanelMain.add(oPanelTemp2a);
		
		JPanel oPanelTemp2 = new JPanel();
		oPanelTemp2.setLayout(new BoxLayout(oPanelTemp2,BoxLayout.X_AXIS));
		
		m_oButtonAifUpload = new JButton("AiF Upload ...");
		oPanelTemp2.add(m_oButtonAifUpload);
		
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0,30)));
		m_oPanelMain.add(oPanelTemp2);

		JPanel oPanelTemp2b = new JPanel();
		oPanelTemp2b.setLayout(new BoxLayout(oPanelTemp2b,BoxLayout.X_AXIS));
		
		m_oButtonAifDownload = new JButton("AiF Download and Save ...");
		oPanelTemp2b.add(m_oButtonAifDownload);
		
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0,5)));
		m_oPanelMain.add(oPanelTemp2b);
		
		JPanel oPanelTemp3 = new JPanel();
		oPanelTemp3.setLayout(new BoxLayout(oPanelTemp3,BoxLayout.X_AXIS));
		
		m_oLabelPort = new JLabel("Port");
		m_oTextFieldPort = new JTextField(5);
		
		oPanelTemp3.add(Box.createRigidArea(new Dimension(50,0)));
		oPanelTemp3.add(m_oLabelPort);
		oPanelTemp3.add(Box.createRigidArea(new Dimension(5,0)));
		oPanelTemp3.add(m_oTextFieldPort);
		oPanelTemp3.add(Box.createRigidArea(new Dimension(50,0)));

		
		m_oPanelMain.add(Box.createRigidArea(new Dimension(0,30)));
		m_oPanelMain.add(oPanelTemp3);
		
		m_oTextFieldPort.setText(String.valueOf(m_iPort));
		
		add(m_oPanelMain);

	}
	
	private void addActionListeners()
	{
		
	    m_oButtonConnect.addActionListener(
	            new ActionListener()
	            {
	                public void actionPerformed(ActionEvent ae)
	                {
	                    onConnect();
	                }
	            }
	        );
	    m_oButtonAifUpload.addActionListener(
	    		new ActionListener()
	    		{
	    			public void actionPerformed(ActionEvent ae)
	    			{
	    				onUpload();
	    			}
	    		}
	    );
	    m_oButtonAifDownload.addActionListener(
	    		new ActionListener()
	    		{
	    			public void actionPerformed(ActionEvent ae)
	    			{
	    				onDownload();
	    			}
	    		}
	    );
		
	}
	
	/**
	 * Queues the connect before the read-thread creation. createSocketReadThread checks for an
	 * input stream, so a failed connect leaves no thread started.
	 */
	private void onConnect()
	{
		request(new CRequestAifConnect());
		request(new CRequestCreateSocketReadThread());
	}
	
	private void onUpload()
	{
		request(new CRequestAifUpload());
	}
	
	private void onDownload()
	{
		request(new CRequestAifDownload());
	}

	/**
	 * Unit of work for the request queue: execute performs the action and getString names it for
	 * the console trace.
	 */
	private interface IRequest 
	{
	    public void execute();        
	    public String getString();
	}

	private class CRequestAifConnect
	implements IRequest
	{        
	    public void execute()
	    {
	        connectToAifServer();
	    }
        
        public String getString()
	    {
	        return "connectToAifServer";
	    }
	}

	private class CRequestCreateSocketReadThread
	implements IRequest
	{        
	    public void execute()
	    {
	    	createSocketReadThread();
	    }
        
        public String getString()
	    {
	        return "createSocketReadThread";
	    }
	}
	
	private class CRequestAifUpload
	implements IRequest
	{        
		public void execute()
		{
			executeAifUpload();
		}
	    
	    public String getString()
		{
	        return "executeAifUpload";
	    }
	}
	
	private class CRequestAifDownload
	implements IRequest
	{
	    public void execute()
	    {
	    	executeAifDownload();
	    }
	    
	    public String getString()
	    {
	        return "executeAifDownload";
	    }
	}
	
	/**
	 * Opens a socket to the entered port on localhost and wraps its streams. If a read thread is
	 * already running, the call returns at once, so a second press while connected never replaces
	 * the live socket. Port text such as "abc" or "" raises NumberFormatException and only shows a
	 * dialog. Connection failures also only show a dialog and leave the state label unchanged.
	 */
	private void connectToAifServer()
	{
		String a_strHostName = "localhost";
		int a_iPortNumber;
		
		if ( m_bReadThreadRunning )
		{
			return;
		}
		
		try
 		{
			a_iPortNumber = Integer.parseInt(m_oTextFieldPort.getText());
			m_oSocket = new Socket(a_strHostName,a_iPortNumber);
			m_oDataOutputStream = new DataOutputStream(m_oSocket.getOutputStream());
			m_oDataInputStream = new DataInputStream(m_oSocket.getInputStream());
			
			updateConnectedState(true);
 		}
		catch ( NumberFormatException ex )
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "Please enter a valid port number!");
		}
		catch ( UnknownHostException ex )
		{
			System.err.println("UnknownHostException in connectToAIFServer");
			JOptionPane.showMessageDialog(m_oFrameOwner,"Could not connect to Contoso AIF GUI ! (Unknown Host Exception)");
		}
		catch ( IOException ex )
		{
			System.err.println("IOException in connectToAIFServer");
			JOptionPane.showMessageDialog(m_oFrameOwner,"Could not connect to Contoso AIF GUI!\nEnsure profile editor is running and TCP/IP port is correct!");
		}
		

	}
	
	/**
	 * Starts the reader only when a connection has produced an input stream and no reader is
	 * running. The flag is set before the thread starts, so a second call cannot start a second
	 * reader; the thread clears the flag when the socket fails.
	 */
	private void createSocketReadThread()
	{
		if ( m_oDataInputStream != null && !m_bReadThreadRunning)
		{
			m_bReadThreadRunning = true;
			CSocketReadThread oRunnableReadThread = new CSocketReadThread();
			Thread oSocketReadThread = new Thread(oRunnableReadThread);
			oSocketReadThread.start();
		}
	}
	
	/**
	 * Creates a new script object on each press, so nothing carries over between uploads; the
	 * script runs on the calling thread.
	 */
	private void executeAifUpload()
	{
		CAIFUploadScript oAifUploadScript = new CAIFUploadScript();
		oAifUploadScript.execute(m_oFrameOwner, m_oController);
	}
	
	/**
	 * Creates a new script per press, so its count of outstanding requests starts at zero each
	 * time.
	 */
	private void executeAifDownload()
	{
		CAIFDownloadScript oAifDownloadScript = new CAIFDownloadScript();
		oAifDownloadScript.execute(m_oFrameOwner, m_oController);
	}
	
	/**
	 * Synchronized because both the Swing thread and the read thread change this label.
	 */
	private synchronized void updateConnectedState(boolean bConnected)
	{
		if ( bConnected )
		{
			m_oLabelConnectedState.setText("State : Connected");
		}
		else
		{
			m_oLabelConnectedState.setText("State : Disconnected");
		}
	}

	/**
	 * Every request is queued first and then the queue is serviced. If a reply is awaited, the new
	 * request waits until the read thread services the queue after its next command.
	 */
	private void request( IRequest oRequest )
	{
	    System.out.println( "CAIFClientPanel.request - entering - " + oRequest.getString());

	    // always add to queue                        
	    addToQueue(oRequest);

	    // service the queue
	    serviceRequestQueue(); 
	}

	private synchronized void addToQueue( IRequest oRequest )
	{
	    // add the request to the queue
	    m_oVectorRequestQueue.addElement(oRequest);
	}

	/**
	 * The queue must not be empty, because Vector.firstElement throws NoSuchElementException when
	 * it is. serviceRequestQueue checks the size first while holding the same lock.
	 */
	private synchronized IRequest  removeFromQueue()
	{
	    IRequest oRequest;
	    // get the first request
	    oRequest = m_oVectorRequestQueue.firstElement();
	    // now remove it
	    m_oVectorRequestQueue.removeElementAt(0);

	    return oRequest;
	}

	/**
	 * Called when the read thread ends, so stale requests are dropped and the next request runs at
	 * once.
	 */
	private synchronized void resetQueue()
	{
	    // remove all requests from queue
	    m_oVectorRequestQueue.removeAllElements();
	    // set up for first request
	    setWaitingForReply( false );
	}


	/**
	 * Service the request queue by processing the oldest request
	 * (first in the queue) unless a reply is awaited.
	 */
	private synchronized void serviceRequestQueue()
	{
	    IRequest oRequest;

	    System.out.println( "CAIFClientPanel.serviceRequestQueue - entering");

	    // At most one request runs per call. The request executes while this object's lock is
	    // held, so other synchronized methods wait until it returns.
	    if ((m_oVectorRequestQueue.size() > 0) && (!getWaitingForReply()))
	    {
	        // get first request from queue
	        oRequest = removeFromQueue();
	        System.out.println( "serviceRequestQueue - about to execute " + oRequest.getString());
	        // proceed with processing request
	        oRequest.execute();
	    }
	}


	/**
	 * Reads commands from the profile editor socket and answers
	 * position queries with values read from the controller.
	 */
	private class CSocketReadThread
	implements Runnable,
	IControllerReplyListener
	{

		/**
		 * Request ids given to the controller, so that onControllerReply can tell which position,
		 * and which of the two commands, a reply belongs to.
		 */
		private static final int ID_READENCPOS1OBS = 1;
		private static final int ID_READENCPOS2OBS = 2;
		private static final int ID_READENCPOS1NFZ = 3;
		private static final int ID_READENCPOS2NFZ = 4;

		
		/**
		 * Values from the latest replies; the handler for the second reply combines both into the
		 * message sent back to the editor.
		 */
		private String m_strValueStringEncoderPosition1;
		private String m_strValueStringEncoderPosition2;

		/**
		 * Reads commands until the stream throws. End of stream also ends the loop, because
		 * DataInputStream.readByte throws EOFException, which is an IOException. The cleanup then
		 * clears the running flag so a new connect can start a reader, shows the disconnected
		 * state and empties the queue.
		 */
		public void run()
		{
			try
			{
				while (true)
				{
					readFromInputStream();
				}
			}
			catch (IOException ex)
			{
				System.out.println("IOException occurred. Terminating thread");
				m_bReadThreadRunning = false;
				updateConnectedState(false);
				resetQueue();
				return;
			}
		}

		/**
		 * the request processing is completed in the onControllerReply function of the
		 * class that originated  the  request. The originator is  responsible for cleaning 
		 * up request values such as parameter index etc.
		 */
		public void onControllerReply(
		    CControllerRequest oControllerRequest)
		{
		    boolean bError;
		    String strMessage;
		    int iRequestId;

		    System.out.println( "CSocketReadThread.onControllerReply - entering");

		    // check for an error
		    bError = oControllerRequest.getErrorFlag();
		    // On error only a dialog is shown, and nothing is written to the editor for this
		    // command.
		    if (bError == true)
		    {
		        strMessage = oControllerRequest.getStatusString();
		        System.out.println( "Error occurred: " + strMessage);
		        JOptionPane.showMessageDialog(m_oFrameOwner, "Error occurred: " + strMessage);
		    }
		    else
		    {
		        // get the request id
		        iRequestId = oControllerRequest.getRequestId();

		        // A position 1 reply is only stored; a position 2 reply stores its value and then
		        // sends both. For example, after "(getposobs)" with values "120" and "-45", the
		        // editor receives "(getposobs;120;-45)". The position 1 value sent is whatever was
		        // stored last, so it belongs to this command only if its reply arrived before the
		        // position 2 reply.
		        switch (iRequestId)
		        {
		        	case ID_READENCPOS1OBS:
		        		System.out.println("CAIFClientPanel.onControllerReply - encpos1obs");
		        		onReplyReadEncoderPosition1(oControllerRequest);
		        		break;
		        	case ID_READENCPOS2OBS:
		        		System.out.println("CAIFClientPanel.onControllerReply - encpos2obs");
		        		onReplyReadEncoderPosition2(oControllerRequest);
		        		replyToAifGuiWithObsData();
		        		break;
		        	case ID_READENCPOS1NFZ:
		        		System.out.println("CAIFClientPanel.onControllerReply - encpos1nfz");
		        		onReplyReadEncoderPosition1(oControllerRequest);
		        		break;
		        	case ID_READENCPOS2NFZ:
		        		System.out.println("CAIFClientPanel.onControllerReply - encpos2nfz");
		        		onReplyReadEncoderPosition2(oControllerRequest);
		        		replyToAifGuiWithNfzData();
		        		break;
		        }
		    }
		}
		
		/**
		 * Reads one byte at a time into a 100-byte buffer. After each byte it decodes the whole
		 * buffer, with unfilled bytes still zero, and checks it against the command prefixes. For
		 * example, the first check matches once the 11 bytes of "(getposobs)" have arrived.
		 * Prefixes ending in ";" carry data, which getReplyData consumes up to the closing
		 * bracket. If 100 bytes arrive without matching any prefix, an IOException ends the
		 * connection.
		 */
		private void readFromInputStream()
		throws IOException
		{
			int iIndex = 0;
			byte[] acData = new byte[100];
			String strCommandReceived;
			
			String strCommandGetPosObsString = "(getposobs)";
			String strCommandGetPosNfzString = "(getposnfz)";
			String strCommandNotifyAccessLevelChangeString = "(notifyaccesslevelchange)";
			String strCommandGetLogFileString = "(getlogfile;";
			String strCommandGetShortLogFileString = "(getshortlogfile;";
			String strCommandGetUserNameString = "(getusername;";
			String strCommandGetAccessLevelString = "(getaccesslevel;";
			

			try
			{
				int iLoop = 1;
				while ( iLoop == 1 )
				{
					if ( iIndex >= acData.length )
					{
						throw new IOException("Command from profile editor exceeds " + acData.length + " bytes");
					}
					acData[iIndex] = m_oDataInputStream.readByte();
					iIndex++;
					strCommandReceived = new String(acData);

					if ( strCommandReceived.startsWith(strCommandGetPosObsString))
					{
						System.out.println("CAIFClientPanel.readFromInputStream - getposobs received ");
						iLoop=0;
						onCommandGetposobs();
					}
					else
					if ( strCommandReceived.startsWith(strCommandGetPosNfzString))
					{
						System.out.println("CAIFClientPanel.readFromInputStream - getposnfz received ");
						iLoop=0;
						onCommandGetposnfz();
					}
					else
					if ( strCommandReceived.startsWith(strCommandNotifyAccessLevelChangeString))
					{
						iLoop=0;
					}
					else
					if ( strCommandReceived.startsWith(strCommandGetLogFileString))
					{
						iLoop=0;
						getReplyData();
					}
					else
					if ( strCommandReceived.startsWith(strCommandGetShortLogFileString))
					{
						iLoop=0;
						getReplyData();
					}
					else
					if ( strCommandReceived.startsWith(strCommandGetUserNameString))
					{
						iLoop=0;
						getReplyData();
					}
					else
					if ( strCommandReceived.startsWith(strCommandGetAccessLevelString))
					{
						iLoop=0;
						getReplyData();
					}
				}
				
				// Reached only after a command is recognised: clears the wait flag and runs the
				// next queued request, if any.
				setWaitingForReply(false);
				serviceRequestQueue();
			}
			catch (IOException ex)
			{
				System.out.println("IOException in readInputStream");
				// Shows the disconnect dialog and rethrows, so run() ends the thread and resets
				// the state.
				JOptionPane.showMessageDialog(
						m_oFrameOwner,
						"WinDrive has been disconnected from the AIF Profile Editor!");
				throw ex;
			}
		}
		
		/**
		 * Both reads are issued at once; the reply carrying the second id is what triggers the
		 * answer to the editor.
		 */
		private void onCommandGetposobs()
		{
			requestEncoderPosition1FromController(ID_READENCPOS1OBS);
			requestEncoderPosition2FromController(ID_READENCPOS2OBS);
		}
		
		private void onCommandGetposnfz()
		{
			requestEncoderPosition1FromController(ID_READENCPOS1NFZ);
			requestEncoderPosition2FromController(ID_READENCPOS2NFZ);
		}
		
		/**
		 * Reads bytes up to a close bracket (41) and returns the text before it. For input
		 * "alice)", the bracket is stored at index 5, iIndex ends at 6, and substring(0,5) gives
		 * "alice". More than 100 bytes without a bracket throws IOException.
		 */
		private String getReplyData()
		throws IOException
		{
			String strValueString;
	        String strValueStringWithBrackets;

			byte[] acData= new byte[100];
			int iIndex = 0;

			strValueString = "";
			
			try
			{
				int iLoop = 1;
				while ( iLoop == 1 )
				{
					if ( iIndex >= acData.length )
					{
						throw new IOException("Reply data from profile editor exceeds " + acData.length + " bytes");
					}
					acData[iIndex] = m_oDataInputStream.readByte();
					//if we have read a close bracket we assume we have reached the end of string
					if ( acData[iIndex] == 41 )
					{
						iLoop = 0;
					}
					strValueString = new String(acData);
					iIndex++;
				}
			}
			catch (IOException ex)
			{
				System.out.println("IOException in getReplyData");
				throw ex;
			}
			// strip the closing bracket
			strValueStringWithBrackets = strValueString.substring(0,iIndex-1);
			return strValueStringWithBrackets;
		}

		/**
		 * Builds a read request for a fixed parameter index, with this thread object as listener;
		 * the controller later calls onControllerReply with the given id.
		 */
		private void requestEncoderPosition1FromController(
		        int iRequestId)
		{
		    // construct a new request
			int iParameterIndexEncoderPosition1 = 20267;
			
		    CControllerRequest oRequest = new CControllerRequest();

		    // initialise
		    oRequest.initialiseParameterReadRequest(this, iRequestId, iParameterIndexEncoderPosition1);

		    // now issue the request (onControllerReply function is called on completion)
		    m_oController.request(oRequest);
		}

		private void requestEncoderPosition2FromController(
		        int iRequestId)
		{
		    // construct a new request
			int iParameterIndexEncoderPosition2 = 20300;
			
		    CControllerRequest oRequest = new CControllerRequest();

		    // initialise
		    oRequest.initialiseParameterReadRequest(this, iRequestId, iParameterIndexEncoderPosition2);

		    // now issue the request (onControllerReply function is called on completion)
		    m_oController.request(oRequest);
		}
		
		private void onReplyReadEncoderPosition1(
		        CControllerRequest oControllerRequest)
		{
			m_strValueStringEncoderPosition1 = oControllerRequest.getValueString();
			System.out.println("m_strValueStringEncoderPosition1 = " + m_strValueStringEncoderPosition1);
		}

		private void onReplyReadEncoderPosition2(
		        CControllerRequest oControllerRequest)
		{
			m_strValueStringEncoderPosition2 = oControllerRequest.getValueString();
			System.out.println("m_strValueStringEncoderPosition2 = " + m_strValueStringEncoderPosition2);
		}
		
		/**
		 * Writes "(getposobs;" + position 1 + ";" + position 2 + ")", encoded with the platform
		 * default charset. A write failure is only logged, so the editor gets no reply.
		 */
		private void replyToAifGuiWithObsData()
		{
			String strTempData0 = "(getposobs;";
			String strTempData1 = strTempData0 + m_strValueStringEncoderPosition1;
			String strTempData2 = strTempData1 + ";";
			String strTempData3 = strTempData2 + m_strValueStringEncoderPosition2;
			String strData = strTempData3 + ")";

			byte[] acData = strData.getBytes();
			try
			{
				m_oDataOutputStream.write(acData);
			}
			catch (IOException ex)
			{
				System.out.println("IOException in CAIFClientPanel.onCommandGetposobs");
			}
		}

		/**
		 * Same layout as the obs reply, but with the "(getposnfz;" prefix.
		 */
		private void replyToAifGuiWithNfzData()
		{
			String strTempData0 = "(getposnfz;";
			String strTempData1 = strTempData0 + m_strValueStringEncoderPosition1;
			String strTempData2 = strTempData1 + ";";
			String strTempData3 = strTempData2 + m_strValueStringEncoderPosition2;
			String strData = strTempData3 + ")";

			byte[] acData = strData.getBytes();
			try
			{
				m_oDataOutputStream.write(acData);
			}
			catch (IOException ex)
			{
				System.out.println("IOException in CAIFClientPanel.replyToAIFGUIGetposobs");
			}
		}
	}
}
