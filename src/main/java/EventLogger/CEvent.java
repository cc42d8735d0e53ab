/*
 * Records one parameter-access event as display strings: a type code, parameter name and number,
 * value strings, status and a timestamp. Each initialise method first resets the fields through
 * clearEvent, then sets the type and the fields that kind of event carries, and finally stamps the
 * current time. Because of this, one object can be reused for a new event. getEventTypeString
 * turns the stored type code into a label for display.
 */
package EventLogger;

import java.util.Date;

public class CEvent {
	/**
	 * Type codes run from 1 to 6; 0 marks an event that no initialise method has set up.
	 */
	public static final byte ET_PARAM_READ_REQUEST = 1;
	public static final byte ET_PARAM_READ_REPLY = 2;
	public static final byte ET_PARAM_WRITE_REQUEST = 3;
	public static final byte ET_PARAM_WRITE_REPLY = 4;
	public static final byte ET_ACCESS_VIOLATION = 5;
	public static final byte ET_RANGE_VIOLATION = 6;
		
	private byte m_byEventType = 0;
	private String m_strName = "N/A";
	private String m_strNumber = "N/A";
	/**
	 * Only read reply and write request assign this, and they store the caller's array itself, not
	 * a copy.
	 */
	private String[] m_astrValueStrings = null;
	private String m_strStatus = "N/A";
	private String m_strDate = "N/A";
	
	public byte getEventType() { return m_byEventType; }
	public String getName() { return m_strName; }
	public String getNumber() { return m_strNumber; }
	public String[] getValueStrings() { return m_astrValueStrings; }
	public String getStatus() { return m_strStatus; }
	public String getDate() { return m_strDate; }
	
	
	public CEvent() {
		
	}
	
	
	public void initialiseParameterReadRequestEvent(String i_strName, String i_strNumber) {
		clearEvent();
		m_byEventType = ET_PARAM_READ_REQUEST;
		m_strName = i_strName;
		m_strNumber = i_strNumber;
		timestampEvent();
		
	}
	
	public void initialiseParameterReadReplyEvent(String i_strName, String i_strNumber, String[] i_oValueStrings, String i_strStatus) {
		clearEvent();
		m_byEventType = ET_PARAM_READ_REPLY;
		m_strName = i_strName;
		m_strNumber = i_strNumber;
		m_astrValueStrings = i_oValueStrings;
		m_strStatus = i_strStatus;
		timestampEvent();		
	}
	
	public void initialiseParameterWriteRequestEvent(String i_strName, String i_strNumber, String[] i_oValueStrings) {
		clearEvent();
		m_byEventType = ET_PARAM_WRITE_REQUEST;
		m_strName = i_strName;
		m_strNumber = i_strNumber;
		m_astrValueStrings = i_oValueStrings;
		timestampEvent();		
	}	
	
	public void initialiseParameterWriteReplyEvent(String i_strName, String i_strNumber, String i_strStatus) {
		clearEvent();
		m_byEventType = ET_PARAM_WRITE_REPLY;
		m_strName = i_strName;
		m_strNumber = i_strNumber;
		m_strStatus = i_strStatus;
		timestampEvent();		
	}	
	
	public void initialiseAccessViolationEvent(String i_strName, String i_strNumber, String i_strStatus) {
		clearEvent();
		m_byEventType = ET_ACCESS_VIOLATION;
		m_strName = i_strName;
		m_strNumber = i_strNumber;
		m_strStatus = i_strStatus;
		timestampEvent();		
	}	
	
	public void initialiseRangeViolationEvent(String i_strName, String i_strNumber, String i_strStatus) {
		clearEvent();
		m_byEventType = ET_RANGE_VIOLATION;
		m_strName = i_strName;
		m_strNumber = i_strNumber;
		m_strStatus = i_strStatus;
		timestampEvent();		
	}	

	
	/**
	 * A freshly constructed CEvent still has type 0, so it falls to default and yields "Unknown
	 * Event". The assert there fails only when assertions are enabled with -ea.
	 */
	public String getEventTypeString() {
		String strEventTypeString = null;
		
		switch (m_byEventType) {
			case ET_PARAM_READ_REQUEST:
				strEventTypeString = "Parameter Read Request";
				break;			
			case ET_PARAM_READ_REPLY:
				strEventTypeString = "Parameter Read Reply";
				break;			
			case ET_PARAM_WRITE_REQUEST:
				strEventTypeString = "Parameter Write Request";
				break;			
			case ET_PARAM_WRITE_REPLY:
				strEventTypeString = "Parameter Write Reply";
				break;			
			case ET_ACCESS_VIOLATION:
				strEventTypeString = "Access Violation";
				break;			
			case ET_RANGE_VIOLATION:
				strEventTypeString = "Range Violation";
				break;			
			default:
				strEventTypeString = "Unknown Event";
				assert(false);
				break;
			
		}
		
		return strEventTypeString;
	}

	/**
	 * Returns type, name, number, status and date to their constructed defaults, so each
	 * initialise method starts from them; the value array is left as it is.
	 */
	private void clearEvent() {
		m_byEventType = 0;
		m_strName = "N/A";
		m_strNumber = "N/A";
		m_strStatus = "N/A";		
		m_strDate = "N/A";
	}
	
	/**
	 * Date.toString gives day, month, time, zone and year in the default time zone, taken when the
	 * event is initialised.
	 */
	private void timestampEvent() {
		
		m_strDate = new Date().toString();
	}

}
