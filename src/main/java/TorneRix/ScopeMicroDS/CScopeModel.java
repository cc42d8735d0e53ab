/*
 * Holds the state of a one-channel streaming scope view (channel settings, trigger, timebase,
 * cursors and sample buffer) and tells attached listeners about each change with a change code.
 * Starting a run sends a chain of requests in which each reply triggers the next step: a driver
 * configure through the socket proxy, then a controller parameter write, then proxy streaming
 * mode. Stopping walks the chain backwards, and onControllerReply and onProxyReply route each
 * reply by its request id. Streamed byte packets arrive in onStreamedData, which, depending on
 * trigger mode and status, searches for a level crossing and appends converted samples to channel
 * 0. Conversion multiplies by a full-scale value chosen from the analog-output source. Until
 * updateParametersFromController's replies have come back, that value is 0.0 and every sample
 * converts to zero.
 */
package TorneRix.ScopeMicroDS;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.Types.CUnsign8;

import Custom.CDS2000ChannelSourceDialog;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;
import VelvoTo.DriverProxy.IDriverProxyStreamingListener;

import TorneRix.CApplicationOptionsRegistry;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

//******************************************************************************
/**
 * @see IScopeModel
 */
//******************************************************************************
public class CScopeModel
	implements
		IScopeModel,
		IControllerReplyListener,
		IDriverProxyReplyListener,
		IDriverProxyStreamingListener
{
	/**
	 * Constants that match up with the values stored in the AnalogOut parameter.
	 */
	private static final int AO_ZERO               =  1;
	private static final int AO_SPEEDREFERENCE     =  2;
	private static final int AO_SPEEDERROR         =  3;
	private static final int AO_CURRENTREF         =  4;
	private static final int AO_ILIMIT             =  5;
	private static final int AO_UPHASEELPOS        =  6;
	private static final int AO_VPHASEELPOS        =  7;
	private static final int AO_UPHASEDETCUR       =  8;
	private static final int AO_VPHASEDETCUR       =  9;
	private static final int AO_UPHASEBEMF         = 10;
	private static final int AO_VPHASEBEMF         = 11;
	private static final int AO_UPHASEVOLTAGE      = 12;
	private static final int AO_VPHASEVOLTAGE      = 13;
	private static final int AO_BUSVOLTAGE         = 14;
	private static final int AO_TACHO              = 15;
	private static final int AO_STATORRMSCURR      = 16;
	/**
	 * AO_UNKNOWN is the fallback that every per-controller table returns for an unmapped raw code.
	 * getAnalogOutString, updateMaxVarValue and getChannelSourceUnitsString map it to "Unknown",
	 * 0.0 and empty units.
	 */
	private static final int AO_UNKNOWN            = 17;

	/**
	 * Trigger modes set through updateTriggerMode. ROLL, SINGLE and CONTINUOUS reset status and
	 * start scope mode, and STOP sends the stop chain.
	 */
	public final static int TM_STOP       = 1;
	public final static int TM_ROLL       = 2;
	public final static int TM_SINGLE     = 3;
	public final static int TM_CONTINUOUS = 4;

	/**
	 * Slopes read by getTriggerIndex. BOTH accepts either a rising or a falling crossing of the
	 * level.
	 */
	public final static int TS_RISING  = 1;
	public final static int TS_FALLING = 2;
	public final static int TS_BOTH    = 3;

	/**
	 * Status values driving onStreamedData: a trigger is searched for only in WAITING, and samples
	 * are stored only in SAMPLING or in roll mode.
	 */
	public final static int TSTS_INIT     = 0;
	public final static int TSTS_WAITING  = 1;
	public final static int TSTS_SAMPLING = 2;
	public final static int TSTS_STOPPED  = 3;

	/**
	 * Request ids carried by each controller or proxy request and handed back with its reply, so
	 * the two reply handlers can tell which step of the start, stop or parameter-read sequence has
	 * finished.
	 */
	private static final int ID_STARTCONTROLLERSCOPEMODE =  200;
	private static final int ID_STOPCONTROLLERSCOPEMODE  =  201;
	private static final int ID_STARTDRIVERSCOPEMODE     =  202;
	private static final int ID_STOPDRIVERSCOPEMODE      =  203;
	private static final int ID_STARTPROXYSTREAMINGMODE  =  204;
	private static final int ID_STOPPROXYSTREAMINGMODE   =  205;	
	private static final int ID_READANALOGOUT            =  210;
	private static final int ID_READVELMAX               =  211;
	private static final int ID_READIREFMAX              =  212;
	private static final int ID_READTACHOSCALE           =  213;

	
	/**
	 * Each channel row has indices 0 to 10000. updateTimebaseMaxNumberOfDataPoints clamps to one
	 * less than this, so displayData's write index never passes 10000.
	 */
	private static final int MAXDATAPOINTSLIMIT = 10001;

	/**
	 * Set by initialise. Every controller request is sent through it, so initialise must run
	 * before updateParametersFromController or any start or stop.
	 */
	private IController m_oController = null;
	/** Reference to frame that created us so dialogs are centred. */
	private JFrame m_oFrameOwner = null;

	/**
	 * Listeners in attach order. Vector allows duplicates, so a listener attached twice receives
	 * each notification twice.
	 */
	private Vector<IScopeListener> m_oVectorScopeListeners = new Vector<IScopeListener>();
	
	/**
	 * Wall-clock milliseconds captured by resetTimestamp; getTimestamp measures elapsed seconds
	 * from here.
	 */
	private long m_lStartTime = 0;
	
	/**
	 * Set by updateMaxVarValue from the analog-output source. convertStreamedDataToDouble
	 * multiplies every sample by it, so while it is 0.0 all samples plot and trigger as zero.
	 */
	private double m_dMaxVarValue = 0.0; // Max var value and min var value are the same but opposite signs. 	 

	/**
	 * Filled by the onReplyRead handlers and consumed only by updateMaxVarValue. They stay 0.0
	 * until their replies arrive.
	 */
	private double m_dVelmax = 0.0;
	private double m_dIrefmax = 0.0;
	private double m_dTachoscale = 0.0;
	
	/**
	 * Two entries each, one per cursor. The setters index them directly, so a cursor number
	 * outside 0..1 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] m_aiCursorState = {1, 2};
	private double[] m_adVerticalCursorPosition = {50.0, 100.0};
	private double[] m_adHorizontalCursorPosition = {50.0, 100.0}; 

	/**
	 * Four channels, indices 0..3. Only channel 0 starts enabled, and only channel 0 ever receives
	 * streamed samples.
	 */
	private int[] m_aiChannelEnable = {1, 0, 0, 0};
	/**
	 * A single source name and unit string shared by every channel, set from the analog-out reply.
	 */
	private String m_strChannelSource = "Unknown";
	private String m_strChannelSourceUnits = "Unknown";
	private double[] m_adChannelScaling = {10.0, 1.0, 1.0, 1.0};
	private double[] m_adChannelOffset = {0.0, 0.0, 0.0, 0.0};
	private double[] m_adChannelOffsetIncrement = {1.0, 1.0, 1.0, 1.0};
	
	/**
	 * Last converted sample seen by getTriggerIndex, and whether one exists yet. It is kept across
	 * packets, so a crossing that spans the end of one packet and the start of the next is still
	 * found.
	 */
	private boolean m_bTriggerSourceLastValueSet = false;
	private double m_dTriggerSourceLastValue = 0.0;
	private int m_iTriggerSource = 3079;
	private Color m_oTriggerSourceColour = Color.black;
	private double m_dTriggerLevel = 0.0;
	private double m_dTriggerDelay = 0.0;
	/**
	 * Starts STOPPED to match the initial TM_STOP mode.
	 */
	private int m_iTriggerStatus = TSTS_STOPPED;
	private int m_iTriggerCoupling = 0;
	private int m_iTriggerSlope = TS_RISING;
	private int m_iTriggerMode = TM_STOP;

	/**
	 * Defaults until a view calls the matching update methods. The max point count is both
	 * displayData's wrap point and the end-of-capture threshold in onStreamedData.
	 */
	private double m_dTimebaseTimePerDivision = 0.5;
	private int m_iTimebaseMaxNumberOfDataPoints = 5000;
	private int m_iTimebaseOffset = 0;

	/**
	 * Four rows of MAXDATAPOINTSLIMIT points, filled by initialiseDataPoints. displayData replaces
	 * entries of row 0 only.
	 */
	private Point2D.Double[][] m_aDataPoints = new Point2D.Double[4][MAXDATAPOINTSLIMIT];
	/**
	 * Count of valid points per channel. Only index 0 changes: resetPlot sets it to 0 and
	 * displayData advances or wraps it.
	 */
	private int[] m_aiNumberOfDataPoints = {0,0,0,0};
	
	
	// IScopeModel method implementations ====================================

	public int getChannelEnable(int iChannel)
	{
		return m_aiChannelEnable[iChannel];
	}

	public String getChannelSource(int iChannel)
	{
		// The channel index is ignored; every channel reports the one shared source string.
		return m_strChannelSource;
	}
	
	public String getChannelSourceUnits()
	{
		return m_strChannelSourceUnits;
	}

	public double getChannelScaling(int iChannel)
	{
		return m_adChannelScaling[iChannel];
	}
	
	public double getChannelOffset(int iChannel)
	{
		return m_adChannelOffset[iChannel];
	}

	public double getChannelOffsetIncrement(int iChannel)
	{
		return m_adChannelOffsetIncrement[iChannel];
	}

	public int getTriggerSource()
	{
		return m_iTriggerSource;
	}

	public Color getTriggerSourceColour()
	{
		return m_oTriggerSourceColour;
	}
	
	public double getTriggerLevel()
	{
		return m_dTriggerLevel;
	}
	
	public double getTriggerDelay()
	{
		return m_dTriggerDelay;
	}
	
	public int getTriggerStatus()
	{
		return m_iTriggerStatus;
	}

	public int getTriggerCoupling()
	{
		return m_iTriggerCoupling;
	}

	public int getTriggerSlope()
	{
		return m_iTriggerSlope;
	}

	public int getTriggerMode()
	{
		return m_iTriggerMode;
	}

    public double getTimebaseTimePerDivision()
    {
    	return m_dTimebaseTimePerDivision;
    }
    
    public int getTimebaseMaxNumberOfDataPoints()
    {
    	return m_iTimebaseMaxNumberOfDataPoints;
    }
    
    public int getTimebaseOffset()
    {
    	return m_iTimebaseOffset;
    }
    
    public Point2D.Double[][] getDataPoints()
    {
    	// Returns the model's own array. Entries past getNumberOfDataPoints for a channel hold
    	// older samples or the initial (index, 0) points.
    	return m_aDataPoints;
    }
    
    public int getNumberOfDataPoints(int iChannel)
    {
    	return m_aiNumberOfDataPoints[iChannel];
    }
    
    public int[] getCursorState()
    {
    	// The cursor getters return the internal arrays themselves. Writing into them changes the
    	// model without any listener notification.
    	return m_aiCursorState;
    }
    
    public double[] getVerticalCursorPositions()
    {
    	return m_adVerticalCursorPosition;
    }
    
    public double[] getHorizontalCursorPositions()
    {
    	return m_adHorizontalCursorPosition;
    }
    
    
	/**
	 * Method and associated data used for initialising the object.
	 */
	// ================================================================================
	public void initialise(
			IController oController,
			JFrame oFrameOwner)
	// ================================================================================
	{
		// Both are stored first because controller requests and the dialogs use them.
		m_oController = oController;
		m_oFrameOwner = oFrameOwner;
		
		// Fills every buffer slot before any plot reads it, then marks time zero for getTimestamp.
		initialiseDataPoints();
		resetTimestamp();
	}


	/**
	 * Method called when parent dialog window is closing.
	 */
	// ================================================================================
	public void onClose()
	// ================================================================================
	{
		// Sends the first stop request whatever the current mode, even if scope mode was never
		// started.
		stopScopeMode();
		System.out.println("CScopeModel.onClose()");
	}
	
	
	/**
	 * Methods that handle the local list of IScopeListener objects that
	 * listen for changes in our model.
	 */
	// ================================================================================
	public void attachScopeListener(IScopeListener oListener)
	// ================================================================================
	{
		m_oVectorScopeListeners.addElement(oListener);
	}

	// ================================================================================
	public void detachScopeListener(IScopeListener oListener)
	// ================================================================================
	{
		// removeElement drops only the first matching entry. Detaching a listener that is not
		// attached has no effect.
		m_oVectorScopeListeners.removeElement(oListener);
	}
	
	// ================================================================================
	public void notifyScopeListenersModelChanged(int iChanges)
	// ================================================================================
	{
		IScopeListener oListener = null;
		
		// Listeners are called one after another on the calling thread with the same change code.
		// One that throws prevents the rest from being told.
		Enumeration enumScopeListeners = m_oVectorScopeListeners.elements();

		while (enumScopeListeners.hasMoreElements())
    	{
			oListener = (IScopeListener) enumScopeListeners.nextElement();
			oListener.onScopeModelChanged(iChanges);
    	}
	}

	
	/**
	 * Method used to read the relevant parameters from the controller
	 * to set up the model prior to getting data.
	 */
	// ================================================================================
	public void updateParametersFromController()
	// ================================================================================
	{
		// The analog-out read is issued last. If replies come back in request order, velmax,
		// irefmax and tachoscale are already stored when onReplyReadAnalogOut derives the
		// full-scale value from them.
		readVelmax();
		readIrefmax();
		readTachoscale();
		readAnalogOut();
	}
	
	
	/**
	 * Method that creates, displays and initialises a CDS2000ChannelSourceDialog.
	 */
	// ================================================================================
	public void displayChannelSourceDialog()
	// ================================================================================
	{
		// The dialog is given this model at construction, and through initialise the owner frame
		// and controller.
		CDS2000ChannelSourceDialog createdDialog = new CDS2000ChannelSourceDialog(
				m_oFrameOwner,
				"Channel Source",
				this);
			
		createdDialog.initialise(m_oFrameOwner, m_oController);
	}
	
	
	
	/**
	 * Initialise the DataPoints array so that all the DataPoints are (t, 0)
	 * where t is the data point index (i.e. 0 to 10000).
	 */
	// ================================================================================
	private void initialiseDataPoints()
	// ================================================================================
	{
		int iDataPoint = 0;
		
		// Each point starts as (index, 0.0), so x equals the sample index until displayData
		// overwrites it with a time in seconds.
		for (int iChannel = 0; iChannel < 4; iChannel++)
		{
			for (iDataPoint = 0; iDataPoint < MAXDATAPOINTSLIMIT; iDataPoint++)
			{
				m_aDataPoints[iChannel][iDataPoint] = new Point2D.Double(iDataPoint, 0.0);
			}
		}
	}
	
	
	// Model update method implementations ============================================

	/**
	 * Method used to set the cursor state.
	 */
	// ================================================================================
	public void setCursorState(int iCursorNumber, int iCursorState)
	// ================================================================================
	{
		// No range check: iCursorNumber must be 0 or 1.
		m_aiCursorState[iCursorNumber] = iCursorState;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CURSORSTATE);
	}


	/**
	 * Methods used to manage the cursor position.
	 */
	// ================================================================================
	public void setVerticalCursorPosition(int iCursorNumber, double dCursorPosition)
	// ================================================================================
	{
		m_adVerticalCursorPosition[iCursorNumber] = dCursorPosition;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CURSORPOSITION);
	}
	
	// ================================================================================
	public void setHorizontalCursorPosition(int iCursorNumber, double dCursorPosition)
	// ================================================================================
	{
		m_adHorizontalCursorPosition[iCursorNumber] = dCursorPosition;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CURSORPOSITION);
	}
	
	
	/**
	 * Method to enable / disable a particular channel.
	 */
	// ================================================================================
	public void updateChannelEnable(int iChannel, int iChannelEnable)
	// ================================================================================
	{
		// No range check: iChannel must be 0..3.
		m_aiChannelEnable[iChannel] = iChannelEnable;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELENABLE);
	}


	/**
	 * Method to update the source for all the channels. Note only channel 0 is supported.
	 */
	// ================================================================================
	public void updateChannelSource(String strChannelSource)
	// ================================================================================
	{	
		m_strChannelSource = strChannelSource;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELSOURCE);
	}
	
	public void updateChannelSourceUnits(String strChannelSourceUnits)
	{
		m_strChannelSourceUnits = strChannelSourceUnits;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELSOURCEUNITS);
	}

	
	/**
	 * Method used to update a Channel Scaling. Forces an update of the
	 * Channel Offset Increment (the same thing for the microDS).
	 */
	// ================================================================================
	public void updateChannelScaling(int iChannel, double dChannelScaling)
	// ================================================================================
	{
		m_adChannelScaling[iChannel] = dChannelScaling;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELSCALING);
		
		// On this model the offset step equals the scaling, so changing one always changes both.
		// Listeners receive two separate notifications, CHANGED_CHANNELSCALING and then
		// CHANGED_CHANNELOFFSETINCREMENT.
		m_adChannelOffsetIncrement[iChannel] = dChannelScaling;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELOFFSETINCREMENT);
	}
	
	public void updateChannelOffset(int iChannel, double dChannelOffset)
	{
		m_adChannelOffset[iChannel] = dChannelOffset;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELOFFSET);
	}
	
	public void updateChannelOffsetNoCommit(int iChannel, double dChannelOffset)
	{
		// The NoCommit variant behaves identically here. It stores the offset and sends the same
		// CHANGED_CHANNELOFFSET notification.
		m_adChannelOffset[iChannel] = dChannelOffset;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELOFFSET);
	}
	
	public void updateTriggerSource(int iTriggerSource)
	{
		// Source, level, coupling and slope are stored without notifying listeners.
		// getTriggerIndex picks up the level and slope on the next packet it searches.
		m_iTriggerSource = iTriggerSource;
	}
	
	public void updateTriggerLevel(double dTriggerLevel)
	{
		m_dTriggerLevel = dTriggerLevel;
	}
	
	public void updateTriggerDelay(double dTriggerDelay)
	{
		m_dTriggerDelay = dTriggerDelay;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERDELAY);
	}
	
	public void updateTriggerDelayNoCommit(double dTriggerDelay)
	{
		// Same effect as updateTriggerDelay, including the CHANGED_TRIGGERDELAY notification.
		m_dTriggerDelay = dTriggerDelay;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERDELAY);
	}
	
	public void updateTriggerCoupling(int iTriggerCoupling)
	{
		m_iTriggerCoupling = iTriggerCoupling;
	}
	
	public void updateTriggerSlope(int iTriggerSlope)
	{
		m_iTriggerSlope = iTriggerSlope;
	}
	
	public void updateTriggerMode(int iTriggerMode)
	{
		m_iTriggerMode = iTriggerMode;
		// Listeners see the mode change before the status change and before any start or stop
		// request is sent.
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERMODE);

		// The trigger status depends on the mode.
		if (m_iTriggerMode == TM_ROLL)
		{
			// Status is set before the start chain is sent, so packets are handled under the new
			// mode. resetPlot empties channel 0 first.
			updateTriggerStatus(TSTS_SAMPLING);
			resetPlot();
			startScopeMode();
		}
		else if (m_iTriggerMode == TM_CONTINUOUS)
		{
			updateTriggerStatus(TSTS_WAITING);
			resetPlot();
			startScopeMode();
		}
		else if (m_iTriggerMode == TM_SINGLE)
		{
			// Clearing the flag makes getTriggerIndex ignore a value left from an earlier run, so
			// the first sample of the new capture cannot fire the trigger by itself. Continuous
			// mode keeps the old value.
			m_bTriggerSourceLastValueSet = false;
			updateTriggerStatus(TSTS_WAITING);
			resetPlot();
			startScopeMode();
		}
		else if (m_iTriggerMode == TM_STOP)
		{
			// Stopping does not call resetPlot, so the captured points stay in the buffer.
			updateTriggerStatus(TSTS_STOPPED);
			stopScopeMode();
		}
	}
	
	private void updateTriggerStatus(int iTriggerStatus)
	{
		m_iTriggerStatus = iTriggerStatus;
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERSTATUS);
	}
	
	
	public void updateTimebaseTimePerDivision(double dTimebaseTimePerDivision)
	{
		m_dTimebaseTimePerDivision = dTimebaseTimePerDivision; 
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASETIMEPERDIVISION);
	}
	
	public void updateTimebaseMaxNumberOfDataPoints(int iTimebaseMaxNumberOfDataPoints)
	{
		// For example, 20000 becomes 10000 and -5 becomes 0. The upper bound keeps displayData's
		// highest write index inside the 10001-slot row.
		if (iTimebaseMaxNumberOfDataPoints > (MAXDATAPOINTSLIMIT-1))
		{
			m_iTimebaseMaxNumberOfDataPoints = MAXDATAPOINTSLIMIT-1; 
		}
		else if (iTimebaseMaxNumberOfDataPoints < 0)
		{
			m_iTimebaseMaxNumberOfDataPoints = 0; 
		}
		else
		{
			m_iTimebaseMaxNumberOfDataPoints = iTimebaseMaxNumberOfDataPoints; 	
		}

		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASEMAXNUMBEROFDATAPOINTS);
	}
	
	public void updateTimebaseOffset(int iTimebaseOffset)
	{
		// No range check; the value is only stored and announced.
		m_iTimebaseOffset = iTimebaseOffset; 
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASEOFFSET);
	}
	
	private void updatePlotFromController()
	{
		// Only a change code is sent. Listeners fetch the points through getDataPoints and
		// getNumberOfDataPoints.
		notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELDATA);
	}
	
	
	/**
	 * Method that is called by the controller once request has been responded to.
	 */
	// ================================================================================
	public void onControllerReply(CControllerRequest oRequest)
	// ================================================================================
	{
		// A failed request of any id is logged and shown in a modal message, and it is not routed.
		// A failure inside the start or stop chain therefore halts the chain at that step.
		if (oRequest.getErrorFlag() == true)
		{
			int iParameterNumber = 0;
			String strStatus = oRequest.getStatusString();
			
			System.out.println("CScopeModel.onControllerReply - error: " + strStatus);
			iParameterNumber = oRequest.getParameterNumber();
			System.out.println("CScopeModel.onControllerReply - parameter number = " + iParameterNumber);
			JOptionPane.showMessageDialog(
					m_oFrameOwner,
					"Error: " + strStatus);
		}
		else
		{
			int iRequestId = oRequest.getRequestId();
			
			switch (iRequestId)
			{
				case ID_STARTCONTROLLERSCOPEMODE:
					System.out.println("start controller scope mode reply");
					// The controller write has been acknowledged, so the start chain's last step
					// switches the proxy to streaming.
					startProxyStreamingMode();
					break;
					
				case ID_STOPCONTROLLERSCOPEMODE:
					System.out.println("stop controller scope mode reply");
					// The stop chain's last step runs after the controller write: the driver is
					// reconfigured.
					stopDriverScopeMode();
					break;
					
				case ID_READANALOGOUT:
					onReplyReadAnalogOut(oRequest);
					break;

				// These replies only store values. They affect samples once a later analog-out
				// reply recomputes m_dMaxVarValue.
				case ID_READVELMAX:
					onReplyReadVelmax(oRequest);
					break;

				case ID_READIREFMAX:
					onReplyReadIrefmax(oRequest);
					break;
					
				case ID_READTACHOSCALE:
					onReplyReadTachoscale(oRequest);
					break;

				// Replies with any other id are ignored.
				default:
					break;
			}
		}
    }


	// IDriverProxyReplyListener method implementations =============================================

	// ================================================================================
	public void onProxyReply(CDriverProxyRequest oProxyRequest)
	// ================================================================================
	{
		// Proxy errors are only logged. No dialog is shown and the chain does not continue.
		int iRequestId = oProxyRequest.getRequestId();
		
		if (oProxyRequest.didErrorOccur() == true)
		{
			switch (iRequestId)
			{
				case ID_STARTDRIVERSCOPEMODE:
					System.out.println("error: start driver scope mode reply");
					break;
					
				case ID_STOPDRIVERSCOPEMODE:
					System.out.println("error: stop driver scope mode reply");
					break;
					
				case ID_STOPPROXYSTREAMINGMODE:
					System.out.println("error: stop proxy scope mode reply");
					break;
					
				default:
					break;
			}
		}
		else
		{
			switch (iRequestId)
			{
				case ID_STARTDRIVERSCOPEMODE:
					System.out.println("start driver scope mode reply");
					// The driver is configured, so the start chain moves on to the controller
					// write. The ID_STARTPROXYSTREAMINGMODE reply falls to default, so nothing
					// follows the final start step.
					startControllerScopeMode();
					break;
					
				case ID_STOPDRIVERSCOPEMODE:
					System.out.println("stop driver scope mode reply");
					break;
					
				case ID_STOPPROXYSTREAMINGMODE:
					System.out.println("stop proxy scope mode reply");
					// The proxy is back in request-reply mode, so the stop chain continues with
					// the controller write. stopDriverScopeMode is sent only from that write's
					// reply.
					stopControllerScopeMode();
					break;
				
				default:
					break;
			}
		}
	}


	/**
	 * Method used to store the timestamp for use in generating time for our chart. 
	 */
	// ================================================================================
	private void resetTimestamp()
	// ================================================================================
	{
		Calendar oCalendar = Calendar.getInstance();
		m_lStartTime = oCalendar.getTimeInMillis();
	}

	
	/**
	 * Method used to generate a timestamp based on the current time minus the start time.
	 */
	private double getTimestamp()
	{
		Calendar oCalendar = Calendar.getInstance();
		// For example, 2500 ms after resetTimestamp gives 2.5 seconds.
		double dTimestamp = (oCalendar.getTimeInMillis() - m_lStartTime) / 1000.0;
		return dTimestamp;
	}
	
	// ================================================================================
	public void startScopeMode()
	// ================================================================================
	{
		// Only the first request is sent here. The rest of the start chain runs from the reply
		// handlers, so this returns before streaming is on.
		startDriverScopeMode();	
	}

	
	/**
	 * Methods used to start and stop scope mode. Starting configures the driver, then the
	 * controller, then sets the proxy streaming mode; stopping runs the same chain in reverse.
	 */
	// ================================================================================
	private void startDriverScopeMode()
	// ================================================================================
	{		
		// Function number 2 with both parameters 0 forms the start request; stopDriverScopeMode
		// sends function 3 with the same zero parameters.
		int iDriverFunction = 2;
		int iDriverParam1 = 0;
		int iDriverParam2 = 0;
		CDriverProxyRequest oProxyRequest = new CDriverProxyRequest();
				
		oProxyRequest.initialiseConfigureDriverRequest(
				iDriverFunction,
				iDriverParam1,
				iDriverParam2,
				this,					// IDriverProxyReplyListener object
				ID_STARTDRIVERSCOPEMODE);
		
		// Note all communication sent via the socket.
		CSocketsDriverProxy.getInstance().request(oProxyRequest);
	}
	
	// ================================================================================
	private void startControllerScopeMode()
	// ================================================================================
	{
		// Writes the fixed value to parameter 6043. stopControllerScopeMode writes "0" to the same
		// parameter.
		int iParameterNumber = 6043;
		String strParamValue = "21930";
		CControllerRequest oControllerRequest = new CControllerRequest();
		
		oControllerRequest.initialiseParameterWriteRequest(
				this,					// IControllerReplyListener object
				ID_STARTCONTROLLERSCOPEMODE,
				iParameterNumber,
				strParamValue);		

		// The result comes back through onControllerReply tagged ID_STARTCONTROLLERSCOPEMODE.
		m_oController.request(oControllerRequest);
	}
	
	// ================================================================================
	private void startProxyStreamingMode()
	// ================================================================================
	{		
		CDriverProxyRequest oProxyRequest = new CDriverProxyRequest();
				
		oProxyRequest.initialiseSetStreamingModeRequest(
				this,					// IDriverProxyReplyListener object
				ID_STARTPROXYSTREAMINGMODE);
		
		// Note all communication sent via the socket.
		CSocketsDriverProxy.getInstance().request(oProxyRequest);
	}

	
	// ================================================================================
	public void stopScopeMode()
	// ================================================================================
	{
		// The stop chain begins with the proxy, the reverse of the start order.
		stopProxyStreamingMode();
	}

	
	// ================================================================================
	private void stopProxyStreamingMode()
	// ================================================================================
	{		
		CDriverProxyRequest oProxyRequest = new CDriverProxyRequest();
				
		oProxyRequest.initialiseSetRequestReplyModeRequest(
				this,					// IDriverProxyReplyListener object
				ID_STOPPROXYSTREAMINGMODE);
		
		// Note all communication sent via the socket.
		CSocketsDriverProxy.getInstance().request(oProxyRequest);
	}
	
	// ================================================================================
	private void stopControllerScopeMode()
	// ================================================================================
	{		
		int iParameterNumber = 6043;
		String strParamValue = "0";
		CControllerRequest oControllerRequest = new CControllerRequest();
		
		oControllerRequest.initialiseParameterWriteRequest(
				this,					// IControllerReplyListener object
				ID_STOPCONTROLLERSCOPEMODE,
				iParameterNumber,
				strParamValue);		

		m_oController.request(oControllerRequest);
	}
	
	// ================================================================================
	private void stopDriverScopeMode()
	// ================================================================================
	{		
		int iDriverFunction = 3;
		int iDriverParam1 = 0;
		int iDriverParam2 = 0;
		CDriverProxyRequest oProxyRequest = new CDriverProxyRequest();
				
		oProxyRequest.initialiseConfigureDriverRequest(
				iDriverFunction,
				iDriverParam1,
				iDriverParam2,
				this,					// IDriverProxyReplyListener object
				ID_STOPDRIVERSCOPEMODE);
		
		// Note all communication sent via the socket.
		CSocketsDriverProxy.getInstance().request(oProxyRequest);
	}
	
	/**
	 * Method used to deal with the received streamed data.
	 */
	// ================================================================================
	public void onStreamedData(int iNumberOfPoints, byte[] aRawData)
	// ================================================================================
	{
		// Single and continuous capture use the trigger, roll mode stores every sample, and any
		// other mode only reports STOPPED.
		if ((m_iTriggerMode == TM_CONTINUOUS) || (m_iTriggerMode == TM_SINGLE))
		{
			// Stays 0 when already sampling, so the whole packet is stored. It is set to the
			// crossing index when this packet fires the trigger.
			int iIndex = 0;
			
			if (m_iTriggerStatus == TSTS_WAITING)
			{
				iIndex = getTriggerIndex(iNumberOfPoints, aRawData);
				
				// While waiting, a packet without a crossing is dropped. Its samples still update
				// the previous value for the next search.
				if (iIndex > -1)
				{
					// The plot is emptied at the moment of triggering, so the capture begins with
					// the triggering sample at time 0.
					resetPlot();
					updateTriggerStatus(TSTS_SAMPLING);
				}
			}
			
			if (m_iTriggerStatus == TSTS_SAMPLING)
			{
				System.out.println("iIndex = " + iIndex);
				displayData(iNumberOfPoints, aRawData, iIndex);
				
				// With the default 5000, the capture ends once channel 0 holds more than 4500
				// points. The check runs only after a whole packet, so the count can go past 4500
				// first.
				if (m_aiNumberOfDataPoints[0] > (m_iTimebaseMaxNumberOfDataPoints - 500))
				{
					if (m_iTriggerMode == TM_SINGLE)
					{
						// Single mode ends itself: updateTriggerMode(TM_STOP) sets STOPPED again
						// and sends the stop chain.
						updateTriggerStatus(TSTS_STOPPED);
						updateTriggerMode(TM_STOP);
					}
					else if (m_iTriggerMode == TM_CONTINUOUS)
					{
						// Continuous mode rearms. The next packet is searched for a new crossing,
						// and resetPlot runs again when one is found.
						updateTriggerStatus(TSTS_WAITING);
					}
				}
			}
		}				
		else if (m_iTriggerMode == TM_ROLL)
		{
			// Won't use the trigger at all.
			displayData(iNumberOfPoints, aRawData, 0);
			// Roll mode never clears between packets. displayData wraps the count to 0 at the
			// timebase maximum, so new points overwrite the oldest from slot 0 onward.
			updateTriggerStatus(TSTS_SAMPLING);
		}
		else
		{
			// We've stopped. Do nothing.
			updateTriggerStatus(TSTS_STOPPED);
		}
	
		
	}

	
	/**
	 * Look through the raw data to find where the trigger happens.
	 * If the trigger level is crossed return the index of the sample at which it
	 * was crossed otherwise return -1.
	 * The last value is only compared against once it has been set; every sample
	 * processed updates it.
	 */
	private int getTriggerIndex(int iNumberOfPoints, byte[] aRawData)
	{
		double dData = 0.0;
		boolean bTriggered = false;
		
		// No data samples means no trigger.
		if (iNumberOfPoints <= 0)
		{
		}
		else
		{
			// Samples use the same conversion as the plot, so the trigger level is compared in
			// displayed units.
			for (int iDataSample = 0; iDataSample < iNumberOfPoints; iDataSample++)
			{
				dData = convertStreamedDataToDouble(aRawData[iDataSample]);
				bTriggered = false;
				
				// Check the trigger level only if it has been set otherwise there is no last value to compare with.
				if (m_bTriggerSourceLastValueSet)
				{
					switch (m_iTriggerSlope)
					{
						// Rising needs the previous value strictly below the level and the current
						// value at or above it. With level 1.0, previous 0.5 and current 1.2 it
						// fires; with previous 1.0 it does not.
						case TS_RISING:
						{
							// Check if the current value is greater than the trigger level and the previous value
							// wasn't. Return this index.
							if (dData >= m_dTriggerLevel && m_dTriggerLevel > m_dTriggerSourceLastValue)
							{
								bTriggered = true;
								System.out.println("CScopeModel.getTriggerIndex - Triggered");
							}
							
							break;
						}
						
						// Falling mirrors this: previous value strictly above the level, current
						// value at or below it.
						case TS_FALLING:
						{
							if (dData <= m_dTriggerLevel && m_dTriggerLevel < m_dTriggerSourceLastValue)
							{
								bTriggered = true;
								System.out.println("CScopeModel.getTriggerIndex - Triggered");
							}
							
							break;
						}
						
						// Either crossing fires. The break inside the first branch leaves the
						// switch just as the final break does.
						case TS_BOTH:
						{
							if (dData >= m_dTriggerLevel && m_dTriggerLevel > m_dTriggerSourceLastValue)
							{
								bTriggered = true;
								System.out.println("CScopeModel.getTriggerIndex - Triggered");
								break;
							}
							else if (dData <= m_dTriggerLevel && m_dTriggerLevel < m_dTriggerSourceLastValue)
							{
								bTriggered = true;
								System.out.println("CScopeModel.getTriggerIndex - Triggered");
							}
							
							break;
						}
					}
				}
					
				// Always update the last value with the current (and use it next loop).
				m_dTriggerSourceLastValue = dData;
				// Updated before the return, so after a trigger the stored previous value is the
				// triggering sample, not the packet's last sample.
				m_bTriggerSourceLastValueSet = true;
					
				// If we are triggered then return the current index.
				if (bTriggered == true)
				{
					return iDataSample;
				}
			}
		}
	
		// Also returned for a zero or negative point count, with the previous value left
		// unchanged.
		return -1;
	}	
	
	
	/**
	 * Process the received bytes starting at the given offset and store them in channel 0.
	 * Note: all updates to model after the last data value has been processed.
	 */
	// ================================================================================
	private void displayData(
			int iNumberOfPoints,
			byte[] aRawData,
			int iDataOffset)
	// ================================================================================
	{
		byte[] aOneStreamedSampleOfData = new byte[1]; // Only reading 1 sample, stored in byte[0].
		CUnsign8 oStreamedData = new CUnsign8();
		double dResolutionFactor = 0.001;
		double dData = 0.0;
		double dTime = 0.0;
		
		// Starts at the trigger index. When iDataOffset is at or past iNumberOfPoints nothing is
		// stored, but listeners are still notified.
		for (int iDataSample = iDataOffset; iDataSample < iNumberOfPoints; iDataSample++)
		{
			dData = convertStreamedDataToDouble(aRawData[iDataSample]); 
				
			// Time comes from the slot index, not the clock: slot 1500 gives 1.5 s at 0.001 per
			// sample.
			dTime = (m_aiNumberOfDataPoints[0] * dResolutionFactor);
			
			// Writes at the current count. The count is at most the timebase maximum, which is at
			// most 10000, so the write stays inside the 10001-slot row.
			m_aDataPoints[0][m_aiNumberOfDataPoints[0]] = new Point2D.Double(dTime, dData);
			
			// With a maximum of 5000, the sample at slot 5000 is stored, then the count wraps to 0
			// and the next sample overwrites slot 0.
			if (m_aiNumberOfDataPoints[0] < m_iTimebaseMaxNumberOfDataPoints)
			{
				m_aiNumberOfDataPoints[0]++;
			}
			else
			{
				m_aiNumberOfDataPoints[0] = 0;
			}					
		}
		
		// One notification per packet, not per sample.
		updatePlotFromController();
	}

	
	// ================================================================================
	private double convertStreamedDataToDouble(byte bData)
	// ================================================================================
	{
		byte[] aByte = new byte[1]; // Only reading 1 byte for a 1 byte value.
		CUnsign8 oCUnsign8 = new CUnsign8(); // Use to convert bytes to integers as CUnsign8 handles IO endian IO correctly for us.
		double dData = 0.0;
		long lDigitalValue = 0;
		
		aByte[0] = bData;
		
		try
		{
			// The byte is passed through CUnsign8, and its integral value becomes the digital
			// value scaled below.
			oCUnsign8.convertFromCByteArray(aByte);
			lDigitalValue = oCUnsign8.getIntegralValue();
		}
		catch (IOException e)
		{
			System.out.println("IOException in CScopeModel.getTriggerIndex");
		}
		
		// Seems to be a fixed max value assumed. Not related to the actual data.
		dData = ((lDigitalValue * 4.0) - 512.0) * m_dMaxVarValue / 450.0;
		
		// With m_dMaxVarValue 500, a digital value of 128 gives (512-512)*500/450 = 0, and 255
		// gives 508*500/450 ≈ 564.4. On an IOException the digital value stays 0, giving
		// -512*500/450 ≈ -568.9.
		return dData;
	}
	
	
	/**
	 * Resets the Data Points to be empty. This should be done prior to updates and
	 * triggering.
	 */
	// ================================================================================
	private void resetPlot()
	// ================================================================================
	{
		// Only channel 0 is cleared. Its old points stay in the array but fall outside the count.
		m_aiNumberOfDataPoints[0] = 0;
		updatePlotFromController();
	}
	
	
	/** Configuration methods for setting up the streaming data. */
	/////////////////////////////////////////////////////////////////////////////////

	// ================================================================================
	private void readAnalogOut()
	// ================================================================================
	{		
		// Each read pairs a fixed parameter number with its own request id, so onControllerReply
		// sends the reply to the matching onReplyRead handler.
		final int PARAM_NUMBER_ANALOGOUT = 4016;
		CControllerRequest oControllerRequest = new CControllerRequest();
		
		oControllerRequest.initialiseParameterReadRequest(
				this,					// IControllerReplyListener object
				ID_READANALOGOUT,
				PARAM_NUMBER_ANALOGOUT);

		m_oController.request(oControllerRequest);
	}

	// ================================================================================
	private void readVelmax()
	// ================================================================================
	{		
		final int PARAM_NUMBER_VELMAX = 3074;

		CControllerRequest oControllerRequest = new CControllerRequest();
		
		oControllerRequest.initialiseParameterReadRequest(
				this,					// IControllerReplyListener object
				ID_READVELMAX,
				PARAM_NUMBER_VELMAX);

		m_oController.request(oControllerRequest);
	}

	// ================================================================================
	private void readIrefmax()
	// ================================================================================
	{		
		final int PARAM_NUMBER_IREFMAX = 3028;

		CControllerRequest oControllerRequest = new CControllerRequest();
		
		oControllerRequest.initialiseParameterReadRequest(
				this,					// IControllerReplyListener object
				ID_READIREFMAX,
				PARAM_NUMBER_IREFMAX);

		m_oController.request(oControllerRequest);
	}
	
	// ================================================================================
	private void readTachoscale()
	// ================================================================================
	{		
		final int PARAM_NUMBER_TACHOSCALE = 3048;

		CControllerRequest oControllerRequest = new CControllerRequest();
		
		oControllerRequest.initialiseParameterReadRequest(
				this,					// IControllerReplyListener object
				ID_READTACHOSCALE,
				PARAM_NUMBER_TACHOSCALE);

		m_oController.request(oControllerRequest);
	}
	// ================================================================================
	private void onReplyReadAnalogOut(CControllerRequest oRequest)
	// ================================================================================
	{				
		int iAnalogOutCode = 0;
		
		// The raw parameter text becomes an internal AO_ code. That code then selects the full
		// scale, name, units and default scaling, with the scale set first.
		iAnalogOutCode = getAnalogOutCode(oRequest.getValueString());
			
		updateMaxVarValue(iAnalogOutCode);
		// Note only a single source for channel 0.
		updateChannelSource(getAnalogOutString(iAnalogOutCode));
		updateChannelSourceUnits(getChannelSourceUnitsString(iAnalogOutCode));
		
		// Set the default channel 0 scaling for this source.
		setChannelScalingDefaults(iAnalogOutCode);
	}
	// ================================================================================
	private void onReplyReadVelmax(CControllerRequest oRequest)
	// ================================================================================
	{				
		// Double.parseDouble throws NumberFormatException on non-numeric text, and nothing here
		// catches it. The same holds for the two handlers below.
		m_dVelmax = Double.parseDouble(oRequest.getValueString());
			
		System.out.println("onReplyReadVelmax - m_dVelmax = " + m_dVelmax);
	}

	// ================================================================================
	private void onReplyReadIrefmax(CControllerRequest oRequest)
	// ================================================================================
	{				
		m_dIrefmax = Double.parseDouble(oRequest.getValueString());
			
		System.out.println("onReplyReadIrefmax - m_dIrefmax = " + m_dIrefmax);
	}
	
	// ================================================================================
	private void onReplyReadTachoscale(CControllerRequest oRequest)
	// ================================================================================
	{				
		m_dTachoscale = Double.parseDouble(oRequest.getValueString());
			
		System.out.println("onReplyReadTachoscale - m_dTachoscale = " + m_dTachoscale);
	}
	
	
	// ================================================================================
	// Couple of private methods used to convert the AnalogOut parameter value return from
	// the controller.
	// ================================================================================
	private int getAnalogOutCode(String strAnalogOutCode)
	{
		// Integer.parseInt throws on non-integer text. The controller name picks the table:
		// MicroDS shares the DS2000 table, and an unrecognised name shows a message and returns
		// AO_UNKNOWN.
		int iAnalogOutCode = 0;
		int iAnalogOutSource = AO_UNKNOWN;		
		String strControllerName = CApplicationOptionsRegistry.getInstance().getControllerName();
		
		iAnalogOutCode = Integer.parseInt(strAnalogOutCode);

		if (strControllerName.equals("DS2000"))
		{
			iAnalogOutSource = getDS2000AnalogOutCode(iAnalogOutCode);
		}
		else if (strControllerName.equals("DS2000VF"))
		{
			iAnalogOutSource = getDS2000VFAnalogOutCode(iAnalogOutCode);
		}
		else if (strControllerName.equals("DS2000Macro"))
		{
			iAnalogOutSource = getDS2000MacroAnalogOutCode(iAnalogOutCode);
		}
		else if (strControllerName.equals("MicroDS"))
		{
			iAnalogOutSource = getDS2000AnalogOutCode(iAnalogOutCode);
		}
		else
		{
			JOptionPane.showMessageDialog(
					null,
					"Unknown controller type. Cannot determine channel source (analog output).");	
		}

		return iAnalogOutSource;
	}
	/**
	 * Raw codes 0..14 map in order to AO_ZERO through AO_TACHO; any other code stays AO_UNKNOWN.
	 */
	private int getDS2000AnalogOutCode(int iAnalogOutCode)
	{
		int iAnalogOutSource = AO_UNKNOWN;		
		
		switch(iAnalogOutCode)
		{
			case 0:
				iAnalogOutSource = AO_ZERO;
				break;
			case 1:
				iAnalogOutSource = AO_SPEEDREFERENCE;
				break;
			case 2:
				iAnalogOutSource = AO_SPEEDERROR;
				break;
			case 3:
				iAnalogOutSource = AO_CURRENTREF;
				break;
			case 4:
				iAnalogOutSource = AO_ILIMIT;
				break;
			case 5:
				iAnalogOutSource = AO_UPHASEELPOS;
				break;
			case 6:
				iAnalogOutSource = AO_VPHASEELPOS;
				break;
			case 7:
				iAnalogOutSource = AO_UPHASEDETCUR;
				break;
			case 8:
				iAnalogOutSource = AO_VPHASEDETCUR;
				break;
			case 9:
				iAnalogOutSource = AO_UPHASEBEMF;
				break;
			case 10:
				iAnalogOutSource = AO_VPHASEBEMF;
				break;
			case 11:
				iAnalogOutSource = AO_UPHASEVOLTAGE;
				break;
			case 12:
				iAnalogOutSource = AO_VPHASEVOLTAGE;
				break;
			case 13:
				iAnalogOutSource = AO_BUSVOLTAGE;
				break;
			case 14:
				iAnalogOutSource = AO_TACHO;
				break;
		}
	
		return iAnalogOutSource;
	}
	/**
	 * Only raw codes 0..4 are mapped here. Raw code 1 gives AO_UPHASEDETCUR, whereas the DS2000
	 * table gives AO_SPEEDREFERENCE.
	 */
	private int getDS2000VFAnalogOutCode(int iAnalogOutCode)
	{
		int iAnalogOutSource = AO_UNKNOWN;		
		
		switch(iAnalogOutCode)
		{
			case 0:
				iAnalogOutSource = AO_ZERO;
				break;
			case 1:
				iAnalogOutSource = AO_UPHASEDETCUR;
				break;
			case 2:
				iAnalogOutSource = AO_VPHASEDETCUR;
				break;
			case 3:
				iAnalogOutSource = AO_BUSVOLTAGE;
				break;
			case 4:
				iAnalogOutSource = AO_STATORRMSCURR;
				break;
		}
	
		return iAnalogOutSource;
	}
	/**
	 * Raw codes 0..12. This table has no speed reference or speed error, so raw code 1 gives
	 * AO_CURRENTREF.
	 */
	private int getDS2000MacroAnalogOutCode(int iAnalogOutCode)
	{
		int iAnalogOutSource = AO_UNKNOWN;		
		
		switch(iAnalogOutCode)
		{
			case 0:
				iAnalogOutSource = AO_ZERO;
				break;
			case 1:
				iAnalogOutSource = AO_CURRENTREF;
				break;
			case 2:
				iAnalogOutSource = AO_ILIMIT;
				break;
			case 3:
				iAnalogOutSource = AO_UPHASEELPOS;
				break;
			case 4:
				iAnalogOutSource = AO_VPHASEELPOS;
				break;
			case 5:
				iAnalogOutSource = AO_UPHASEDETCUR;
				break;
			case 6:
				iAnalogOutSource = AO_VPHASEDETCUR;
				break;
			case 7:
				iAnalogOutSource = AO_UPHASEBEMF;
				break;
			case 8:
				iAnalogOutSource = AO_VPHASEBEMF;
				break;
			case 9:
				iAnalogOutSource = AO_UPHASEVOLTAGE;
				break;
			case 10:
				iAnalogOutSource = AO_VPHASEVOLTAGE;
				break;
			case 11:
				iAnalogOutSource = AO_BUSVOLTAGE;
				break;
			case 12:
				iAnalogOutSource = AO_TACHO;
				break;
		}
	
		return iAnalogOutSource;
	}
	
	
	/**
	 * A code outside the listed cases keeps the default "Unknown".
	 */
	private String getAnalogOutString(int iAnalogOutSource)
	{
		String strAnalogOutString = "Unknown";
			
		switch(iAnalogOutSource)
		{
			case AO_ZERO:           strAnalogOutString = "Zero Setting";     break;
			case AO_SPEEDREFERENCE: strAnalogOutString = "Speed Reference";  break;
			case AO_SPEEDERROR:     strAnalogOutString = "Speed Error";      break;
			case AO_CURRENTREF:     strAnalogOutString = "Current Ref.";     break;
			case AO_ILIMIT:         strAnalogOutString = "I Limit";          break;
			case AO_UPHASEELPOS:    strAnalogOutString = "U Phase El.Pos.";  break;
			case AO_VPHASEELPOS:    strAnalogOutString = "V Phase El.Pos.";  break;
			case AO_UPHASEDETCUR:   strAnalogOutString = "U Phase Det. Cur."; break;
			case AO_VPHASEDETCUR:   strAnalogOutString = "V Phase Det. Cur."; break;
			case AO_UPHASEBEMF:     strAnalogOutString = "U Phase B.E.M.F."; break;
			case AO_VPHASEBEMF:     strAnalogOutString = "V Phase B.E.M.F."; break;
			case AO_UPHASEVOLTAGE:  strAnalogOutString = "U Phase Voltage";  break;
			case AO_VPHASEVOLTAGE:  strAnalogOutString = "V Phase Voltage";  break;
			case AO_BUSVOLTAGE:     strAnalogOutString = "Bus Voltage";      break;
			case AO_TACHO:          strAnalogOutString = "Tacho";            break;
			case AO_STATORRMSCURR:  strAnalogOutString = "Stator RMS Curr."; break;
			case AO_UNKNOWN:        strAnalogOutString = "Unknown";          break;
		}
	
		return strAnalogOutString;
	}
	
	/**
	 * Speed sources scale from velmax, current sources from irefmax times 10, and the rest use
	 * fixed values. With velmax 3000, speed reference gives 3000 and speed error gives 300.
	 */
	private void updateMaxVarValue(int iAnalogOutSource)
	{	
		switch(iAnalogOutSource)
		{
			case AO_ZERO:
				m_dMaxVarValue = 0.0;
				break;
			case AO_SPEEDREFERENCE:
				m_dMaxVarValue = m_dVelmax;
				break;
			case AO_SPEEDERROR:
				m_dMaxVarValue = m_dVelmax / 10.0;
				break;
			case AO_CURRENTREF:
				m_dMaxVarValue = m_dIrefmax * 10.0;
				break;
			case AO_ILIMIT:
				m_dMaxVarValue = m_dIrefmax * 10.0;
				break;
			case AO_UPHASEELPOS:
				m_dMaxVarValue = 4095;
				break;
			case AO_VPHASEELPOS:
				m_dMaxVarValue = 4095;
				break;
			case AO_UPHASEDETCUR:
				m_dMaxVarValue = m_dIrefmax * 10.0;
				break;
			case AO_VPHASEDETCUR:
				m_dMaxVarValue = m_dIrefmax * 10.0;
				break;
			case AO_UPHASEBEMF:
				m_dMaxVarValue = 500;
				break;
			case AO_VPHASEBEMF:
				m_dMaxVarValue = 500;
				break;
			case AO_UPHASEVOLTAGE:
				m_dMaxVarValue = 500;
				break;
			case AO_VPHASEVOLTAGE:
				m_dMaxVarValue = 500;
				break;
			case AO_BUSVOLTAGE:
				m_dMaxVarValue = 1000;
				break;
			case AO_TACHO:
				// With velmax 3000 and tachoscale 20 this gives 1500. If tachoscale is still 0.0,
				// the double division gives Infinity, or NaN when velmax is also 0.
				m_dMaxVarValue = m_dVelmax * 10.0 / m_dTachoscale;
				break;
			case AO_STATORRMSCURR:
				m_dMaxVarValue = m_dIrefmax * 10.0;
				break;
			case AO_UNKNOWN:
				m_dMaxVarValue = 0.0;
				break;
			default:
				m_dMaxVarValue = 0.0;
				break;
		}
	}

	
	private String getChannelSourceUnitsString(int iAnalogOutSource)
	{	
		// Most sources, and any unlisted code, get empty units. Only speed reference, tacho,
		// current reference, bus voltage and stator RMS current have a unit.
		String strChannelSourceUnitsString = "Unknown";
		
		switch(iAnalogOutSource)
		{
			case AO_ZERO:
				strChannelSourceUnitsString = "";
				break;
			case AO_SPEEDREFERENCE:
				strChannelSourceUnitsString = "rpm";
				break;
			case AO_SPEEDERROR:
				strChannelSourceUnitsString = "";
				break;
			case AO_CURRENTREF:
				strChannelSourceUnitsString = "Apk";
				break;
			case AO_ILIMIT:
				strChannelSourceUnitsString = "";
				break;
			case AO_UPHASEELPOS:
				strChannelSourceUnitsString = "";
				break;
			case AO_VPHASEELPOS:
				strChannelSourceUnitsString = "";
				break;
			case AO_UPHASEDETCUR:
				strChannelSourceUnitsString = "";
				break;
			case AO_VPHASEDETCUR:
				strChannelSourceUnitsString = "";
				break;
			case AO_UPHASEBEMF:
				strChannelSourceUnitsString = "";
				break;
			case AO_VPHASEBEMF:
				strChannelSourceUnitsString = "";
				break;
			case AO_UPHASEVOLTAGE:
				strChannelSourceUnitsString = "";
				break;
			case AO_VPHASEVOLTAGE:
				strChannelSourceUnitsString = "";
				break;
			case AO_BUSVOLTAGE:
				strChannelSourceUnitsString = "V";
				break;
			case AO_TACHO:
				strChannelSourceUnitsString = "rpm";
				break;
			case AO_STATORRMSCURR:
				strChannelSourceUnitsString = "Arms";
				break;
			case AO_UNKNOWN:
				strChannelSourceUnitsString = "";
				break;
			default:
				strChannelSourceUnitsString = "";
				break;
		}
		
		return strChannelSourceUnitsString;
	}
	
	/**
	 * Sets a fixed default scaling on the first channel (Channel 0) for the given
	 * source, so the user has a sensible starting point to edit.
	 */
	private void setChannelScalingDefaults(int iAnalogOutSource)
	{
		// Only five sources change the scaling; for any other source, channel 0 keeps its current
		// scaling. Each call also sets the offset increment through updateChannelScaling.
		int iChannel = 0;
		
		switch(iAnalogOutSource)
		{
			case AO_SPEEDREFERENCE:
				updateChannelScaling(iChannel, 500.0);
				break;
			case AO_TACHO:
				updateChannelScaling(iChannel, 500.0);
				break;
			case AO_CURRENTREF:
				updateChannelScaling(iChannel, 10.0);
				break;
			case AO_STATORRMSCURR:
				updateChannelScaling(iChannel, 10.0);
				break;
			case AO_BUSVOLTAGE:
				// The int literal 200 is widened to 200.0 for the double parameter.
				updateChannelScaling(iChannel, 200);
				break;
		}
	}
}
