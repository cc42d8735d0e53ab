/*
 * Wraps a CController and passes requests through a FIFO queue, so that a parameter's unit
 * information can be fetched from the controller before that parameter is accessed. For a request
 * where both the parameter and this wrapper have unit-on-request enabled, it writes the parameter
 * number to 10003, reads the scaling from 10004, reads the unit type from 10005, updates the
 * parameter definition, and only then forwards the original request. m_bExpectingReply holds the
 * queue while that chain runs, and m_oCurrentControllerRequest tells the reply handlers which
 * parameter to update. Other requests go straight to the wrapped controller, and the remaining
 * IController methods delegate to it.
 */
package Custom;

import Controller.CController;
import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;
import DravaVik.CUnitConverter;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import EventLogger.IEventLoggable;
import EventLogger.IEventLogger;

import java.util.Vector;

public class CT361Controller implements IControllerReplyListener, IController, IEventLoggable
{
	/**
	 * Ids of the three helper requests in the unit lookup chain, routed by onControllerReply.
	 */
	private final int ID_WRITENUMBER 			= 1;
	private final int ID_READUNITSCALING 		= 2;
	private final int ID_READUNITTYPE			= 3;
	
	private IController m_oController;
	/**
	 * The request whose unit lookup is in progress; m_bExpectingReply keeps it from being replaced
	 * until the chain ends.
	 */
	private CControllerRequest m_oCurrentControllerRequest;
	private Vector<CControllerRequest> m_oControllerRequestQueue;
	/**
	 * True from the start of a unit lookup until the original request is forwarded; while it is
	 * set, serviceRequestQueue sends nothing.
	 */
	private boolean m_bExpectingReply;
	private double dUnitScaling;
	private int iUnitType;
	/**
	 * Global switch: when false, no request gets a unit lookup, whatever the per-parameter
	 * setting.
	 */
	private boolean m_bControllerUnitOnRequestEnabled;
	
	/**
	 * @param bControllerUnitOnRequestEnabled the bControllerUnitOnRequestEnabled to set
	 */
	public void setControllerUnitOnRequestEnabled(boolean bControllerUnitOnRequestEnabled)
	{
		m_bControllerUnitOnRequestEnabled = bControllerUnitOnRequestEnabled;
	}

	/**
	 * @return the bControllerUnitOnRequestEnabled
	 */
	public boolean getControllerUnitOnRequestEnabled()
	{
		return m_bControllerUnitOnRequestEnabled;
	}

	public CT361Controller()
	{
		m_oControllerRequestQueue = new Vector<CControllerRequest>();
		m_bExpectingReply = false;
		dUnitScaling = 1.0;
		iUnitType = 1;
		m_bControllerUnitOnRequestEnabled = true;
		m_oController = new CController();
	}

	@Override
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		// Each helper reply starts the next step, so the chain runs one step per reply: the number
		// write, then the scaling read, then the unit type read, then the original request.
		switch(oControllerRequest.getRequestId())
		{
		case ID_WRITENUMBER:
			// The reply to the number write is not checked; the scaling read follows regardless.
			readParameterUnitScaling();
			break;
		case ID_READUNITSCALING:
			try
			{
				updateScalingFactor(oControllerRequest);
			}
			catch(RuntimeException oException)
			{
				// No usable value; the current scaling is kept.
			}
			// The unit type read runs even when the scaling value could not be parsed, so a bad
			// value does not stall the queue.
			readParameterUnitType();
			break;
		case ID_READUNITTYPE:
			try
			{
				updateUnitType(oControllerRequest);
			}
			catch(RuntimeException oException)
			{
				// No usable value; the current unit type is kept.
			}
			// executeOriginalRequest clears m_bExpectingReply first, so serviceRequestQueue can
			// then start the next queued request.
			executeOriginalRequest();
			serviceRequestQueue();
			break;					
		}
	}

	@Override
	public void request(CControllerRequest oControllerRequest)
	{
		// Every request is queued first, so callers get FIFO order even while a lookup is running.
		addRequestToQueue(oControllerRequest);
		serviceRequestQueue();
	}

	private void serviceRequestQueue()
	{
		// Only one lookup chain runs at a time; new requests wait in the queue and are picked up
		// after that chain's original request is forwarded.
		if( m_bExpectingReply == false )
		{
			if( m_oControllerRequestQueue.size() > 0 )
			{
				m_oCurrentControllerRequest = removeRequestFromQueue();
				executeRequest(m_oCurrentControllerRequest);
			}
		}
	}

	private void executeRequest(CControllerRequest oControllerRequest)
	{
		int 					iParameterNumber;
		IControllerParameter	oControllerParameter;
		
		// Null requests skip the unit lookup and are passed straight through.
		if( oControllerRequest.getRequestType() == CControllerRequest.RT_NULL )
		{
			m_oController.request(oControllerRequest);
			// executeRequest and serviceRequestQueue call each other for pass-through requests, so
			// a run of them drains within one call, using one pair of stack frames per request.
			serviceRequestQueue();
		}
		else
		{
			iParameterNumber = oControllerRequest.getParameterNumber();
			
			// The parameter must exist in the DravaVik registry; its per-parameter flag is
			// combined with the wrapper's switch.
			oControllerParameter = getControllerParameter(new Integer(iParameterNumber));
			
			if( oControllerParameter.getUnitOnRequestEnabled() && m_bControllerUnitOnRequestEnabled )
			{
				// write parameter number
				m_bExpectingReply = true;
				// The flag is set before the write so that any request arriving before the chain
				// ends is queued rather than executed.
				writeParameterFieldNumber(oControllerRequest.getParameterNumber());
			}
			else
			{
				m_oController.request(oControllerRequest);
				serviceRequestQueue();
			}
		}
	}

	private void writeParameterFieldNumber(int iParameterNumber)
	{
		final int PARAMETERUNITPARAMETERNUMBER = 10003;
		
		String strParameterValue; 
		
		strParameterValue = Integer.toString(iParameterNumber);
		
		CControllerRequest oControllerRequest = new CControllerRequest();
		// The later reads of 10004 and 10005 are applied to the parameter whose number is written
		// here.
		oControllerRequest.initialiseParameterWriteRequest(this,ID_WRITENUMBER,PARAMETERUNITPARAMETERNUMBER,strParameterValue);
		m_oController.request(oControllerRequest);
	}

	private void readParameterUnitScaling()
	{
		final int PARAMETERUNITSCALING = 10004;
		int iParameterNumber;
		
		iParameterNumber = PARAMETERUNITSCALING;
		
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterReadRequest(this,ID_READUNITSCALING,iParameterNumber);
		
		m_oController.request(oControllerRequest);
	}
	
	private void readParameterUnitType()
	{
		final int PARAMETERUNITTYPE = 10005;
		int iParameterNumber;
		
		iParameterNumber = PARAMETERUNITTYPE;
		
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterReadRequest(this,ID_READUNITTYPE,iParameterNumber);
		m_oController.request(oControllerRequest);
	}

	private void updateScalingFactor(CControllerRequest oControllerRequest)
	{
		double dScalingFactor;
		int iParameterNumber;
		Integer oParameterNumber;
		IDravaVik oDravaVik;
		IControllerParameter oControllerParameter;
		
		// Replies from the helper requests are not checked for errors. A bad value string throws
		// NumberFormatException, which onControllerReply catches so the lookup chain still
		// completes.
		dScalingFactor = Double.parseDouble(oControllerRequest.getValueString());
		
		// The value is applied to the parameter of the request held in
		// m_oCurrentControllerRequest, not to parameter 10004 that was read.
		iParameterNumber = m_oCurrentControllerRequest.getParameterNumber();
		oParameterNumber = new Integer(iParameterNumber);
		oDravaVik = CDravaVik.getInstance();
		oControllerParameter = oDravaVik.getParameter(oParameterNumber);
		
		oControllerParameter.setScalingFactor(dScalingFactor);
	}

	private void updateUnitType(CControllerRequest oControllerRequest)
	{
		String strUnitType;
		int iParameterNumber;
		Integer oParameterNumber;
		IDravaVik oDravaVik;
		IControllerParameter oControllerParameter;
		CUnitConverter oUnitConverter;
		
		// The numeric reply is mapped to a name, so 15 becomes TEMPERATURE and any unmapped number
		// becomes NOUNIT; a non-integer value throws NumberFormatException, which
		// onControllerReply catches.
		strUnitType = getUnitType(Integer.parseInt(oControllerRequest.getValueString()));
		iParameterNumber = m_oCurrentControllerRequest.getParameterNumber();
		System.out.println("CT361Controller.updateUnitType - iParameterNumber = " + iParameterNumber);
		oParameterNumber = new Integer(iParameterNumber);
		oDravaVik = CDravaVik.getInstance();
		oControllerParameter = oDravaVik.getParameter(oParameterNumber);
		
		// Only a change of unit type refreshes the unit data and notifies listeners, so repeated
		// lookups of an unchanged parameter cause no notifications.
		if( oControllerParameter.getUnitType().equals(strUnitType) == false )
		{
			oControllerParameter.setUnitType(strUnitType);
			updateParameterUnitInformation(oControllerParameter);
			
			oUnitConverter = CUnitConverter.getInstance();
			oUnitConverter.notifyUnitConverterListenersUnitTypesChanged();
		}
	}

	private void updateParameterUnitInformation(IControllerParameter oControllerParameter)
	{
		String strUnitType;
		String strUnit;
		double dFactor;
		double dOffset;
		CUnitConverter oCUnitConverter;
		CUnitConverter.CUnit oCUnit;
		
		strUnitType = oControllerParameter.getUnitType();
		oCUnitConverter = CUnitConverter.getInstance();
		oCUnit = oCUnitConverter.getSelectedUnit(strUnitType);
		
		// Without a selected unit the parameter gets the neutral unit - with factor 1.0 and offset
		// 0.0.
		if( oCUnit == null )
		{
			strUnit = "-";
			dFactor = 1.0;
			dOffset = 0.0;
		}
		else
		{	
			strUnit = oCUnit.getUnit();
			dFactor = oCUnit.getFactor();
			dOffset = oCUnit.getOffset();
		}
		
		oControllerParameter.setUnit(strUnit);
		oControllerParameter.setUnitFactor(dFactor);
		oControllerParameter.setUnitOffset(dOffset);
	}

	private void executeOriginalRequest()
	{
		// The original request is forwarded only after both updates have been attempted.
		m_oController.request(m_oCurrentControllerRequest);
		m_bExpectingReply = false;
	}

	@Override
	public void setAcceptRequests(boolean bValue)
	{
		m_oController.setAcceptRequests(bValue);		
	}

	@Override
	public int getControllerAddress()
	{
		return m_oController.getControllerAddress();
	}

	@Override
	public void updateControllerAddress(int iAddress)
	{
		m_oController.updateControllerAddress(iAddress);	
	}


	@Override
	public void attachStateListener(IControllerStateListener oControllerStateListener)
	{
		m_oController.attachStateListener(oControllerStateListener);
	}

	@Override
	public void detachStateListener(IControllerStateListener oControllerStateListener)
	{
		m_oController.detachStateListener(oControllerStateListener);	
	}

	@Override
	public void setSuppressDialogs(boolean bSuppressDialogs)
	{
		m_oController.setSuppressDialogs(bSuppressDialogs);
	}

	@Override
	public IAccessManager getAccessManager()
	{
		return m_oController.getAccessManager();	
	}

	@Override
	public void setAccessManager(IAccessManager oAccessManager)
	{
		m_oController.setAccessManager(oAccessManager);	
	}

	@Override
	public void emptyRequestQueue()
	{
		m_oControllerRequestQueue.removeAllElements();
		// Clearing the flag abandons any running lookup chain, so new requests are not blocked
		// behind it.
		m_bExpectingReply = false;
		m_oController.emptyRequestQueue();
	}

	@Override
	public void attachEventLogger(IEventLogger oEventLogger)
	{
		m_oController.attachEventLogger(oEventLogger);
	}
	
	@Override
	public void detachEventLogger(IEventLogger oEventLogger)
	{
		m_oController.detachEventLogger(oEventLogger);
	}	
	
	private void addRequestToQueue(CControllerRequest oControllerRequest)
	{
		m_oControllerRequestQueue.addElement(oControllerRequest);
	}

	private CControllerRequest removeRequestFromQueue()
	{
		CControllerRequest oControllerRequest;
		
		// Takes the oldest request; serviceRequestQueue checks the size first because firstElement
		// throws on an empty queue.
		oControllerRequest = m_oControllerRequestQueue.firstElement();
		m_oControllerRequestQueue.removeElementAt(0);
		return oControllerRequest;
	}

	private IControllerParameter getControllerParameter(Integer oParameterNumber)
	{
		return CDravaVik.getInstance().getParameter(oParameterNumber);
	}

	/**
	 * Maps the unit type number read from the controller to its name.
	 */
	private String getUnitType(int iUnitType)
	{
		String strUnitType;
		
		switch(iUnitType)
		{
		case 0:
			strUnitType = "NOUNIT";
			break;
		case 1:
			strUnitType = "LENGTH";
			break;
		case 2:
			strUnitType = "AREA";
			break;
		case 3:
			strUnitType = "VOLUME";
			break;
		case 4:
			strUnitType = "MASS";
			break;
		case 5:
			strUnitType = "TIME";
			break;
		case 6:
			strUnitType = "FREQUENCY";
			break;
		case 7:
			strUnitType = "FORCE";
			break;
		case 8:
			strUnitType = "VELOCITY";
			break;
		case 9:
			strUnitType = "ACCELERATION";
			break;
		case 10:
			strUnitType = "ANGLE";
			break;
		case 11:
			strUnitType = "TORQUE";
			break;
		case 12:
			strUnitType = "TORQUECHANGE";
			break;
		case 13:
			strUnitType = "ANGULARVELOCITY";
			break;
		case 14:
			strUnitType = "ANGULARACCELERATION";
			break;
		case 15:
			strUnitType = "TEMPERATURE";
			break;
		case 16:
			strUnitType = "VOLTAGE";
			break;
		case 17:
			strUnitType = "CURRENT";
			break;
		case 18:
			strUnitType = "POWER";
			break;
		case 19:
			strUnitType = "RESISTANCE";
			break;
		case 20:
			strUnitType = "CAPACITANCE";
			break;
		case 21:
			strUnitType = "INDUCTANCE";
			break;
		case 22:
			strUnitType = "BACKEMF";
			break;
		case 23:
			strUnitType = "CURRENTLOOPPGAIN";
			break;
		case 24:
			strUnitType = "CURRENTLOOPIGAIN";
			break;
		case 25:
			strUnitType = "VELOCITYLOOPPGAIN";
			break;
		case 26:
			strUnitType = "VELOCITYLOOPIGAIN";
			break;
		case 27:
			strUnitType = "POSITIONLOOPPGAIN";
			break;
		case 28:
			strUnitType = "POSITIONLOOPIGAIN";
			break;
		case 29:
			strUnitType = "PERCENTAGE";
			break;
		case 30:
			strUnitType = "UNITONREQUEST";
			break;
		// Only the numbers 0 to 30 have names; anything else, including negatives, falls back to
		// NOUNIT, the same as 0.
		default:
			strUnitType = "NOUNIT";
			break;		
		}
		
		return strUnitType;
	}
}
