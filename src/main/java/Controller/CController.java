/*
 * Runs controller parameter requests one at a time. request() queues a CControllerRequest, and
 * when nothing is in flight the head of the queue is checked against the CDravaVik parameter
 * database and the access manager. It is then turned into a driver proxy read or write and sent
 * through the CSocketsDriverProxy singleton. onProxyReply fills the current request with decoded
 * values, status and error flag, logs it, hands it to the request's own listener and starts the
 * next queued request. m_bExpectingReply and m_oCurrentControllerRequest are shared by all these
 * paths, and paths that send nothing clear the flag and service the queue themselves so it keeps
 * moving.
 */
package Controller;

import DravaVik.CDravaVik;
import DravaVik.CControllerParameterException;
import DravaVik.IControllerParameter;

import EventLogger.CEvent;
import EventLogger.IEventLoggable;
import EventLogger.IEventLogger;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CController implements IDriverProxyReplyListener, IController, IEventLoggable
{
	// Data members

	private static Logger m_oLogger = Logger.getLogger("CController");

	/**
	 * Address placed in both driver proxy read and write requests; starts at 1 and changes only
	 * through updateControllerAddress.
	 */
	private int m_iControllerAddress = 1;
	/**
	 * First-in first-out: request() appends at the end and serviceRequestQueue takes from index 0.
	 */
	private Vector<CControllerRequest> m_oControllerRequestQueue = new Vector<CControllerRequest>();
	/**
	 * True while a request is in flight; it stops serviceRequestQueue from starting a second
	 * request before the reply for the first has been handled.
	 */
	private boolean m_bExpectingReply = false;
	/**
	 * Request being processed; the reply and error paths read this field, not a parameter, so it
	 * must stay set until the reply has been returned.
	 */
	private CControllerRequest m_oCurrentControllerRequest = null;
	/**
	 * Parameter looked up for the current read or write; onReadParamReply uses it to decode the
	 * reply buffer.
	 */
	private IControllerParameter m_oCurrentControllerParameter = null;
	private Vector<IEventLogger> m_oVectorEventLoggers = new Vector<IEventLogger>();
	private Vector<IControllerStateListener> m_oVectorStateListeners = new Vector<IControllerStateListener>();
	/**
	 * When false, request() drops incoming requests without queuing them or calling their
	 * listeners.
	 */
	private boolean m_bAcceptRequests = true;
	/**
	 * When true, no JOptionPane dialog is shown for permission or range errors; logging and
	 * returning replies are unchanged.
	 */
	private boolean m_bSuppressDialogs = false;
	/**
	 * Must be set before any read or write runs, because both access checks call getAccessLevel on
	 * it directly.
	 */
	private IAccessManager m_oAccessManager;

	// Public interface

	public int getControllerAddress()
	{
		return m_iControllerAddress;
	}

	public void setAcceptRequests(boolean bAcceptRequests)
	{
		m_bAcceptRequests = bAcceptRequests;
	}

	public void setSuppressDialogs(boolean bSuppressDialogs)
	{
		m_bSuppressDialogs = bSuppressDialogs;
	}

	public IAccessManager getAccessManager()
	{
		return m_oAccessManager;
	}

	public void setAccessManager(IAccessManager oAccessManager)
	{
		m_oAccessManager = oAccessManager;
	}

	public void request(CControllerRequest oControllerRequest)
	{
		// Queuing then servicing means a request starts immediately when nothing is in flight;
		// otherwise it waits until a reply services the queue again.
		if (m_bAcceptRequests)
		{
			addRequestToQueue(oControllerRequest);
			serviceRequestQueue();
		}
	}

	public void onProxyReply(CDriverProxyRequest oProxyRequest)
	{
		// Called by the driver proxy, since each proxy request is initialised with this object as
		// its reply listener.
		if (oProxyRequest.didErrorOccur())
		{
			onErrorReply();
		}
		else
		{
			onParamReply(oProxyRequest);
		}

		try
		{
			// The flag is cleared only after the listener returns, so a request queued from inside
			// onControllerReply is not sent then but by the serviceRequestQueue call that follows.
			updateStatusString(m_oCurrentControllerRequest, oProxyRequest);
			logReply(m_oCurrentControllerRequest);
			returnReply(m_oCurrentControllerRequest);
			m_bExpectingReply = false;
			serviceRequestQueue();
		}
		catch (Exception e)
		{
			// Clearing the flag lets a later request() start again; the queue is not serviced from
			// this branch.
			System.out.println("****************** CController.onProxyReply - Exception *******************");
			m_bExpectingReply = false;
		}
	}

	public void attachEventLogger(IEventLogger oEventLogger)
	{
		m_oVectorEventLoggers.addElement(oEventLogger);
	}

	public void detachEventLogger(IEventLogger oEventLogger)
	{
		m_oVectorEventLoggers.removeElement(oEventLogger);
	}

	public void attachStateListener(IControllerStateListener oStateListener)
	{
		m_oVectorStateListeners.addElement(oStateListener);
	}

	public void detachStateListener(IControllerStateListener oStateListener)
	{
		m_oVectorStateListeners.removeElement(oStateListener);
	}

	public void updateControllerAddress(int iControllerAddress)
	{
		// Later proxy requests use the new address; requests already sent are not affected.
		m_iControllerAddress = iControllerAddress;
		notifyStateListenersControllerAddressChanged();
	}

	// Internal implementation

	private void onErrorReply()
	{
		// On error no values are decoded, so the request keeps whatever value array it already
		// had.
		m_oCurrentControllerRequest.setErrorFlag(true);
	}

	/**
	 * The cases match the request type codes passed to initialiseParameterReadRequest and
	 * initialiseParameterWriteRequest on the proxy request in the execute methods.
	 */
	private void onParamReply(CDriverProxyRequest oProxyRequest)
	{
		switch (oProxyRequest.getRequestType())
		{
			case CDriverProxyRequest.RT_READ_PARAM:
				onReadParamReply(oProxyRequest);
				break;
			case CDriverProxyRequest.RT_WRITE_PARAM:
				onWriteParamReply(oProxyRequest);
				break;
			default:
				assert false;
		}
	}

	private void onReadParamReply(CDriverProxyRequest oProxyRequest)
	{
		byte[] abyDataBuffer = oProxyRequest.getDataBuffer();
		// Fraction digits come from the request, so each caller chooses the decimal places of the
		// returned value strings.
		int iFractionDigits = m_oCurrentControllerRequest.getFractionDigits();
		try
		{
			int iNoOfElements = m_oCurrentControllerParameter.getNoOfElements();
			String[] astrValueStrings = m_oCurrentControllerParameter.convertDataToValueStrings(abyDataBuffer, iFractionDigits);
			m_oCurrentControllerRequest.setValueStringArray(astrValueStrings);
		}
		catch (IOException oException)
		{
			// After this failure the request's value array is left unchanged, which for a request
			// built by initialiseParameterReadRequest is null.
			System.out.println("CController.onReadParamReply - IOException occurred converting parameter data to value string");
		}
	}

	private void onWriteParamReply(CDriverProxyRequest oProxyRequest)
	{
	}

	private void updateStatusString(CControllerRequest oControllerRequest, CDriverProxyRequest oProxyRequest)
	{
		// The proxy's status text is copied on both error and success replies, before logReply
		// reads it.
		String strStatusString = oProxyRequest.getStatusString();
		oControllerRequest.setStatusString(strStatusString);
	}

	private void returnReply(CControllerRequest oControllerRequest)
	{
		// The listener comes from the request itself, so each reply goes to whoever built that
		// request.
		IControllerReplyListener oControllerReplyListener = oControllerRequest.getControllerReplyListener();
		oControllerReplyListener.onControllerReply(oControllerRequest);
	}

	private void notifyStateListenersControllerAddressChanged()
	{
		IControllerStateListener oStateListener = null;
		Enumeration oEnum = m_oVectorStateListeners.elements();
		while (oEnum.hasMoreElements())
		{
			oStateListener = (IControllerStateListener)oEnum.nextElement();
			oStateListener.onControllerAddressChange();
		}
	}

	private void notifyStateListenersControllerAccessLevelChanged()
	{
		IControllerStateListener oStateListener = null;
		Enumeration oEnum = m_oVectorStateListeners.elements();
		while (oEnum.hasMoreElements())
		{
			oStateListener = (IControllerStateListener)oEnum.nextElement();
			oStateListener.onControllerAccessLevelChange();
		}
	}

	private void addRequestToQueue(CControllerRequest oControllerRequest)
	{
		m_oControllerRequestQueue.addElement(oControllerRequest);
	}

	private CControllerRequest removeRequestFromQueue()
	{
		// Callers check that the size is above zero first; firstElement throws
		// NoSuchElementException on an empty Vector.
		CControllerRequest oControllerRequest = m_oControllerRequestQueue.firstElement();
		m_oControllerRequestQueue.removeElementAt(0);
		return oControllerRequest;
	}

	private void serviceRequestQueue()
	{
		// Example: A in flight, B queued; request(C) appends C and returns here without sending.
		// After A's reply B is sent, and C only after B's reply.
		if (!m_bExpectingReply && m_oControllerRequestQueue.size() > 0)
		{
			m_bExpectingReply = true;
			try
			{
				m_oCurrentControllerRequest = removeRequestFromQueue();
				executeRequest(m_oCurrentControllerRequest);
			}
			catch (Exception e)
			{
				System.out.println("********************* CController.serviceRequestQueue - Exception ***********************");
				// Clears the flag so later calls can run, but does not move on to the next queued
				// request.
				m_bExpectingReply = false;
			}
		}
	}

	private void executeRequest(CControllerRequest oControllerRequest)
	{
		byte byRequestType;
		byRequestType = oControllerRequest.getRequestType();
		switch (byRequestType)
		{
			case CControllerRequest.RT_READ_PARAM:
			case CControllerRequest.RT_WRITE_PARAM:
				int iParameterNumber = oControllerRequest.getParameterNumber();
				// Checked before any lookup, so the execute methods below only see parameter
				// numbers the database reports as existing.
				if (!doesParameterExist(new Integer(iParameterNumber)))
				{
					// Unknown parameter: hand the request back to the listener unprocessed
					m_oCurrentControllerRequest.getControllerReplyListener().onControllerReply(m_oCurrentControllerRequest);
					m_bExpectingReply = false;
					serviceRequestQueue();
					break;
				}
				executeParamRequest(oControllerRequest);
				break;
			case CControllerRequest.RT_NULL:
				// Null requests never reach the driver; the request is returned straight away, so
				// one queued behind others is answered only after every request ahead of it.
				IControllerReplyListener oControllerReplyListener = m_oCurrentControllerRequest.getControllerReplyListener();
				if (oControllerReplyListener == null)
				{
					System.out.println("oControllerReplyListener = null");
				}
				if (m_oCurrentControllerRequest == null)
				{
					System.out.println("m_oCurrentControllerRequest = null");
				}
				oControllerReplyListener.onControllerReply(m_oCurrentControllerRequest);
				m_bExpectingReply = false;
				serviceRequestQueue();
				break;
			default:
				assert false;
				break;
		}
	}

	private void executeParamRequest(CControllerRequest oControllerRequest)
	{
		m_oCurrentControllerRequest = oControllerRequest;
		// Logged before the access check, so a denied request still produces a request event,
		// followed by an access violation event.
		logRequest(m_oCurrentControllerRequest);
		byte byRequestType = oControllerRequest.getRequestType();
		switch (byRequestType)
		{
			case CControllerRequest.RT_READ_PARAM:
				executeReadParamRequest(oControllerRequest);
				break;
			case CControllerRequest.RT_WRITE_PARAM:
				executeWriteParamRequest(oControllerRequest);
				break;
			default:
				assert false;
		}
	}

	private void executeReadParamRequest(CControllerRequest oControllerRequest)
	{
		int iParameterNumber = oControllerRequest.getParameterNumber();
		m_oCurrentControllerParameter = getControllerParameter(new Integer(iParameterNumber));
		// Size and the three index values are passed unchanged into the proxy read request.
		int iSize = m_oCurrentControllerParameter.getSize();
		int iType = m_oCurrentControllerParameter.getIndex1();
		int iMarker = m_oCurrentControllerParameter.getIndex2();
		int iSequence = m_oCurrentControllerParameter.getIndex3();
		boolean bSuppressUnitConversion = oControllerRequest.getSuppressUnitConversion();
		// The flag is set on the shared parameter object before the reply arrives, because
		// onReadParamReply decodes through the same object.
		m_oCurrentControllerParameter.setSuppressUnitConversion(bSuppressUnitConversion);

		// Example: access level 2 against a read level of 3 fails; nothing is sent, the request's
		// listener receives no reply, and the next queued request is started.
		if (!checkIsParameterReadAccessible(m_oCurrentControllerParameter))
		{
			if (!m_bSuppressDialogs) JOptionPane.showMessageDialog(null, "Error: Attempting to read parameter without permission");
			logAccessViolationEvent(m_oCurrentControllerParameter);
			m_bExpectingReply = false;
			serviceRequestQueue();
			return;
		}

		CDriverProxyRequest oProxyRequest = new CDriverProxyRequest();
		oProxyRequest.initialiseParameterReadRequest(m_iControllerAddress, iSize, iType, iMarker, iSequence, this, 1);
		makeRequest(oProxyRequest);
	}

	private void executeWriteParamRequest(CControllerRequest oControllerRequest)
	{
		int iParameterNumber = oControllerRequest.getParameterNumber();
		m_oCurrentControllerParameter = getControllerParameter(new Integer(iParameterNumber));

		if (!checkIsParameterWriteAccessible(m_oCurrentControllerParameter))
		{
			if (!m_bSuppressDialogs) JOptionPane.showMessageDialog(null, "Error: Attempting to write parameter without permission");
			logAccessViolationEvent(m_oCurrentControllerParameter);
			m_bExpectingReply = false;
			serviceRequestQueue();
			return;
		}

		int iSize = m_oCurrentControllerParameter.getSize();
		int iType = m_oCurrentControllerParameter.getIndex1();
		int iMarker = m_oCurrentControllerParameter.getIndex2();
		int iSequence = m_oCurrentControllerParameter.getIndex3();

		CDriverProxyRequest oProxyRequest = new CDriverProxyRequest();
		// Value strings are converted straight into the new proxy request's own data buffer, which
		// makeRequest then sends.
		byte[] abyDataBuffer = oProxyRequest.getDataBuffer();
		boolean bSuppressUnitConversion = oControllerRequest.getSuppressUnitConversion();

		try
		{
			String[] astrValueStrings = oControllerRequest.getValueStringArray();
			// Unit conversion is suppressed only for this conversion; the finally block resets it
			// to false whatever the outcome.
			m_oCurrentControllerParameter.setSuppressUnitConversion(bSuppressUnitConversion);
			m_oCurrentControllerParameter.convertValueStringsToData(astrValueStrings, abyDataBuffer);
		}
		catch (IOException oException)
		{
			System.out.println("CController.executeWriteParamRequest - IOException occurred converting " +
								"value string to parameter data");
			// After an IOException the flag is cleared and the write is not sent.
			m_bExpectingReply = false;
			serviceRequestQueue();
			return;
		}
		catch (NumberFormatException e)
		{
			System.out.println("CController.executeWriteParamRequest - NumberFormatException occurred " +
        					   "converting value string to parameter data");
			m_bExpectingReply = false;
			serviceRequestQueue();
			return;
		}
		catch (CControllerParameterException e)
		{
			System.out.println("CController.executeWriteParamRequest - CControllerParameterException occurred " +
        					   "converting value string to parameter data");
			// Unlike IO and number-format errors, a range error is reported back: the request is
			// flagged, given a status text, logged and returned to its listener before the dialog
			// appears.
			m_oCurrentControllerRequest.setErrorFlag(true);
			m_oCurrentControllerRequest.setStatusString("Attempting to write parameter value outside allowable range.");

			logRangeViolationEvent(m_oCurrentControllerParameter);

			returnReply(m_oCurrentControllerRequest);

			if (!m_bSuppressDialogs) JOptionPane.showMessageDialog(null, "Error: Attempting to write parameter value outside allowable range.");

			m_bExpectingReply = false;
			serviceRequestQueue();
			return;
		}
		finally
		{
			m_oCurrentControllerParameter.setSuppressUnitConversion(false);
		}

		m_oCurrentControllerParameter.setSuppressUnitConversion(false);
		oProxyRequest.initialiseParameterWriteRequest(m_iControllerAddress, iSize, iType, iMarker, iSequence, this, 2);
		makeRequest(oProxyRequest);
	}

	private boolean checkIsParameterReadAccessible(IControllerParameter oControllerParameter)
	{
		// Uses greater-or-equal, so a parameter whose read level equals the current access level
		// is readable.
		if (m_oAccessManager.getAccessLevel() >= oControllerParameter.getControllerReadAccessLevel())
		{
			return true;
		}
		return false;
	}

	private boolean checkIsParameterWriteAccessible(IControllerParameter oControllerParameter)
	{
		// Same rule as reads, but against the parameter's separate write level.
		if (m_oAccessManager.getAccessLevel() >= oControllerParameter.getControllerWriteAccessLevel())
		{
			return true;
		}
		return false;
	}

	private boolean doesParameterExist(Integer oParameterNumber)
	{
		CDravaVik oDravaVik = CDravaVik.getInstance();
		return oDravaVik.doesParameterExist(oParameterNumber);
	}

	private IControllerParameter getControllerParameter(Integer oParameterNumber)
	{
		CDravaVik oDravaVik = CDravaVik.getInstance();
		return oDravaVik.getParameter(oParameterNumber);
	}

	private void makeRequest(CDriverProxyRequest oProxyRequest)
	{
		// The call returns without the reply; m_bExpectingReply stays true until onProxyReply
		// runs.
		CSocketsDriverProxy.getInstance().request(oProxyRequest);
	}

	// Empty the controller's request queue

	public void emptyRequestQueue()
	{
		// Only waiting requests are discarded; a request already in flight still gets its reply,
		// and the flag is left untouched.
		m_oControllerRequestQueue.removeAllElements();
	}

	// Logging support

	private void logRequest(CControllerRequest oControllerRequest)
	{
		byte byRequestType;

		// If there are no loggers there is no need to construct a log entry

		if (m_oVectorEventLoggers.isEmpty())
		{
			return;
		}
		int iParameterNumber = oControllerRequest.getParameterNumber();
		// Lookup is by number again because logRequest is called with the request, not with
		// m_oCurrentControllerParameter.
		IControllerParameter oParameter = getControllerParameter(new Integer(iParameterNumber));

		// Don't log requests for parameters with more than 255 elements

		int iNoOfElements = oParameter.getNoOfElements();
		if (iNoOfElements > 255)
		{
			return;
		}

		String strParameterName = oParameter.getName();
		String strParameterNumber = oParameter.getNumberString();
		String strMessage = null;
		CEvent oEvent = new CEvent();

		byRequestType = oControllerRequest.getRequestType();
		switch (byRequestType)
		{
			case CControllerRequest.RT_READ_PARAM:
				oEvent.initialiseParameterReadRequestEvent(strParameterName, strParameterNumber);
				break;
			case CControllerRequest.RT_WRITE_PARAM:
				// Write request events carry the value strings being written; read request events
				// carry only name and number.
				oEvent.initialiseParameterWriteRequestEvent(strParameterName, strParameterNumber, oControllerRequest.getValueStringArray());
				break;
			default:
				assert false;
		}
		logEvent(oEvent);
	}

	private void logReply(CControllerRequest oControllerRequest)
	{
		byte byRequestType;

		// If there are no loggers there is no need to construct a log entry

		if (m_oVectorEventLoggers.isEmpty())
		{
			return;
		}

		int iParameterNumber = oControllerRequest.getParameterNumber();
		// Called after the status string is copied, so the logged event shows the proxy's status.
		IControllerParameter oParameter = getControllerParameter(new Integer(iParameterNumber));

		// Don't log replies for parameters with more than 255 elements

		int iNoOfElements = oParameter.getNoOfElements();
		if (iNoOfElements > 255)
		{
			return;
		}

		String strParameterName = oParameter.getName();
		String strParameterNumber = oParameter.getNumberString();
		String strParameterValue = null;
		String strStatusString = oControllerRequest.getStatusString();
		CEvent oEvent = new CEvent();

		byRequestType = oControllerRequest.getRequestType();
		switch (byRequestType)
		{
			case CControllerRequest.RT_READ_PARAM:
				// Read reply events carry the decoded values and status; write reply events carry
				// only the status.
				oEvent.initialiseParameterReadReplyEvent(strParameterName, strParameterNumber, oControllerRequest.getValueStringArray(), strStatusString);
				break;
			case CControllerRequest.RT_WRITE_PARAM:
				oEvent.initialiseParameterWriteReplyEvent(strParameterName, strParameterNumber, strStatusString);
				break;
			default:
				assert false;
		}
		logEvent(oEvent);
	}

	private void logAccessViolationEvent(IControllerParameter oControllerParameter)
	{
		// Construct the event

		String strParameterName = oControllerParameter.getName();
		String strParameterNumber = oControllerParameter.getNumberString();
		String strMessage = "Insufficient Access Rights";
		CEvent oEvent = new CEvent();
		// Written whether or not a dialog is shown, so the log keeps denied reads and writes even
		// with dialogs suppressed.
		oEvent.initialiseAccessViolationEvent(strParameterName, strParameterNumber, strMessage);

		// Log it

		logEvent(oEvent);
	}

	private void logRangeViolationEvent(IControllerParameter oControllerParameter)
	{
		// Construct the event

		String strParameterName = oControllerParameter.getName();
		String strParameterNumber = oControllerParameter.getNumberString();
		String strMessage = "Parameter value outside permissible range";
		CEvent oEvent = new CEvent();
		oEvent.initialiseRangeViolationEvent(strParameterName, strParameterNumber, strMessage);

		// Log it

		logEvent(oEvent);
	}

	private void logEvent(CEvent oEvent)
	{
		IEventLogger oEventLogger = null;
		Enumeration oEnum = m_oVectorEventLoggers.elements();
		// Loggers are called in attach order on the calling thread; with none attached nothing
		// happens.
		while (oEnum.hasMoreElements())
		{
			oEventLogger = (IEventLogger)oEnum.nextElement();
			oEventLogger.logEvent(oEvent);
		}
	}
}
