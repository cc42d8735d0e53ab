/*
 * Holds one macro of three kinds, tagged by a byte type: a parameter read, a parameter write with
 * value strings, or a message. Each initialise method first resets shared fields through
 * clearMacro, then sets the type and the fields its kind uses. getMacroTypeString maps the type to
 * a label.
 */
package ZalveVia;

public class CMacro
{

	public final static byte MT_UNKNOWN = 0;
	public final static byte MT_PARAM_READ = 1;
	public final static byte MT_PARAM_WRITE = 2;
	public final static byte MT_MESSAGE = 3;

	private byte m_byMacroType;

	private String m_strParameterNumber;
	private String[] m_astrValueStrings;

	private String m_strMessage;

	public CMacro()
	{
		m_byMacroType = MT_UNKNOWN;
	}

	public void setMacroType(byte _byMacroType)
	{
		m_byMacroType = _byMacroType;
	}

	public void setParameterNumber(String _strPN)
	{
		m_strParameterNumber = _strPN;
	}

	public byte getMacroType()
	{
		return m_byMacroType;
	}

	public String getParameterNumber()
	{
		return m_strParameterNumber;
	}

	public String[] getValueStrings()
	{
		return m_astrValueStrings;
	}

	public String getMessage()
	{
		return m_strMessage;
	}

	public void initialiseParameterReadMacro(String _strPN)
	{
		clearMacro();
		m_byMacroType = MT_PARAM_READ;
		m_strParameterNumber = _strPN;
	}

	public void initialiseParameterWriteMacro(String _strPN, String[] _astrValueStrings)
	{
		clearMacro();
		m_byMacroType = MT_PARAM_WRITE;
		m_strParameterNumber = _strPN;
		m_astrValueStrings = _astrValueStrings;
	}

	public void initialiseMessageMacro(String _strMessage)
	{
		clearMacro();
		m_byMacroType = MT_MESSAGE;
		m_strMessage = _strMessage;
	}

	public String getMacroTypeString()
	{
		String strType = null;
		switch (m_byMacroType)
		{
		case MT_PARAM_READ:
			strType = "PARAM_READ";
			break;
		case MT_PARAM_WRITE:
			strType = "PARAM_WRITE";
			break;
		case MT_MESSAGE:
			strType = "MESSAGE";
			break;
		case MT_UNKNOWN:
		default:
			strType = "UNKNOWN";
			// With assertions enabled (java -ea), MT_UNKNOWN or any unlisted type throws
			// AssertionError here; otherwise "UNKNOWN" is returned.
			assert (false);
			break;
		}
		return strType;
	}

	/**
	 * Sets the parameter number and message to "N/A", so after initialiseMessageMacro("x")
	 * getParameterNumber returns "N/A". The type written here is overwritten by every caller.
	 */
	private void clearMacro()
	{
		m_byMacroType = MT_PARAM_READ;
		m_strParameterNumber = "N/A";
		m_strMessage = "N/A";
	}

}
