/*
 * Carries one request to CController and back. An initialise method sets the type, reply listener,
 * id and parameter number, and reads and writes also copy the parameter's element count from the
 * CDravaVik database at that moment. Write requests allocate a value array of that length with
 * only element 0 filled. For reads, the controller replaces the array with the decoded values and
 * sets the status string and error flag. Null requests carry only a listener, an id and an
 * optional message.
 */
package Controller;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import java.util.Vector;

public class CControllerRequest
{
	/**
	 * Type codes read by CController.executeRequest; a request left at the default 0 matches none
	 * of them.
	 */
	public final static byte RT_READ_PARAM    = 1;
	public final static byte RT_WRITE_PARAM   = 2;
	public final static byte RT_NULL          = 3;

	private byte    m_byRequestType               = 0;
	private IControllerReplyListener m_oControllerReplyListener = null;
	private int     m_iRequestId                  = 0;
	private int     m_iParameterNumber            = 0;
	private Vector  m_oVectorValueStrings         = new Vector();
	/**
	 * For writes this is sized to the element count; for reads it stays null until the controller
	 * stores the decoded array, whose length comes from the parameter.
	 */
	private String[]  m_astrValueStrings          = null;
	private String  m_strStatusString             = null;
	/**
	 * Decimal places for decoded read values; 0 unless setFractionDigits is called before the
	 * request is queued.
	 */
	private int     m_iFractionDigits             = 0;
	private boolean m_bErrorFlag                  = false;
	/**
	 * Copied from the parameter database when a read or write is initialised; stays 0 for null
	 * requests and bounds the Vector copies below.
	 */
	private int		m_iNoOfElements               = 0;
	private String  m_strMessage                  = null;
	private boolean m_bSuppressUnitConversion     = false;

	// Gets

	public byte getRequestType()
	{
		return m_byRequestType;
	}

	public IControllerReplyListener getControllerReplyListener()
	{
		return m_oControllerReplyListener;
	}

	public int getRequestId()
	{
		return m_iRequestId;
	}

	public int getParameterNumber()
	{
		return m_iParameterNumber;
	}

	public String getStatusString()
	{
		return m_strStatusString;
	}

	public void setStatusString(String strStatusString)
	{
		m_strStatusString = strStatusString;
	}

	public int getFractionDigits()
	{
		return m_iFractionDigits;
	}

	public void setFractionDigits(int iFractionDigits)
	{
		m_iFractionDigits = iFractionDigits;
	}

	public boolean getErrorFlag()
	{
		return m_bErrorFlag;
	}

	public void setErrorFlag(boolean bErrorFlag)
	{
		m_bErrorFlag = bErrorFlag;
	}

	public String getMessageString()
	{
		return m_strMessage;
	}

	public boolean getSuppressUnitConversion()
	{
		return m_bSuppressUnitConversion;
	}

	// Parameter read request initialisation

	public void initialiseParameterReadRequest(IControllerReplyListener oControllerReplyListener,
                                               int iRequestId,
                                               int iParameterNumber,
				                               boolean bSuppressUnitConversion)
	{
		initialiseParameterReadRequest(oControllerReplyListener, iRequestId, iParameterNumber);
		// Set after delegating; the three-argument form leaves the flag false.
		m_bSuppressUnitConversion = bSuppressUnitConversion;
		return;
	}

	public void initialiseParameterReadRequest(IControllerReplyListener oControllerReplyListener,
                                               int iRequestId,
                                               int iParameterNumber)
	{
		// Looked up now, so the count reflects the database when the request is built, not when
		// the controller runs it.
		m_iNoOfElements = getNoOfElements(iParameterNumber);
		m_byRequestType = RT_READ_PARAM;
		m_oControllerReplyListener = oControllerReplyListener;
		m_iRequestId = iRequestId;
		m_iParameterNumber = iParameterNumber;
		return;
	}

	// Parameter write request initialisation

	public void initialiseParameterWriteRequest(IControllerReplyListener oControllerReplyListener,
                                                int iRequestId,
                                                int iParameterNumber,
			                                    String strValueString,
                                                boolean bSuppressUnitConversion)
	{
		initialiseParameterWriteRequest(oControllerReplyListener, iRequestId, iParameterNumber, strValueString);
		m_bSuppressUnitConversion = bSuppressUnitConversion;
		return;
	}

	public void initialiseParameterWriteRequest(IControllerReplyListener oControllerReplyListener,
                                                int iRequestId,
                                                int iParameterNumber,
			                                    String strValueString)
	{
		m_iNoOfElements = getNoOfElements(iParameterNumber);
		m_astrValueStrings = new String[m_iNoOfElements];
		m_byRequestType = RT_WRITE_PARAM;
		m_oControllerReplyListener = oControllerReplyListener;
		m_iRequestId = iRequestId;
		m_iParameterNumber = iParameterNumber;
		// Only element 0 is filled; a 3-element parameter written with "5" gives {"5", null, null}
		// until setValueStrings fills the rest.
		m_astrValueStrings[0] = strValueString;
		return;
	}

	// Null request initialisation

	public void initialiseNullRequest(
		IControllerReplyListener oControllerReplyListener,
		int iRequestId)
	{
		m_byRequestType = RT_NULL;
		m_oControllerReplyListener = oControllerReplyListener;
		m_iRequestId = iRequestId;
		return;
	}

	public void initialiseNullRequest(
		IControllerReplyListener oControllerReplyListener,
		int iRequestId,
		String strMessage)
	{
		m_byRequestType = RT_NULL;
		m_oControllerReplyListener = oControllerReplyListener;
		m_iRequestId = iRequestId;
		m_strMessage = strMessage;
		return;
	}

	// String gets and sets

	public String getValueString()
	{
		// Returns only the first element; for read requests the array is null until the controller
		// has stored a reply.
		return m_astrValueStrings[0];
	}

	public void setValueString(String strValueString)
	{
		if (m_astrValueStrings == null)
		{
			// Allocated here when no initialise call or reply has created the array, using the
			// element count held at this point.
			m_astrValueStrings = new String[m_iNoOfElements];
		}
		m_astrValueStrings[0] = strValueString;
		return;
	}

	public Vector getValueStrings()
	{
		Vector oVectorValueStrings = new Vector();
		// Copies the first m_iNoOfElements entries into a new Vector; the array must hold at least
		// that many.
		for (int iCount = 0; iCount < m_iNoOfElements; ++iCount)
		{
			oVectorValueStrings.add(m_astrValueStrings[iCount]);
		}
		return oVectorValueStrings;
	}

	public void setValueStrings(Vector oVectorValueStrings)
	{
		// Requires the array to be allocated and the Vector to hold at least m_iNoOfElements
		// strings; extra entries are ignored.
		for (int iCount = 0; iCount < m_iNoOfElements; ++iCount)
		{
			m_astrValueStrings[iCount] = (String)oVectorValueStrings.get(iCount);
		}
		return;
	}

	public String[] getValueStringArray()
	{
		// Returns the stored array itself, so changes made by the caller show in the request.
		return m_astrValueStrings;
	}

	public void setValueStringArray(String[] astrValueStrings)
	{
		m_astrValueStrings = astrValueStrings;
		return;
	}

	// Get the number of elements from the parameter database

	private int getNoOfElements(int iParameterNumber)
	{
		Integer oParameterNumber = new Integer(iParameterNumber);
		CDravaVik oParameterDatabase = CDravaVik.getInstance();
	    IControllerParameter oParameter = oParameterDatabase.getParameter(oParameterNumber);
	    return oParameter.getNoOfElements();
	}
}
