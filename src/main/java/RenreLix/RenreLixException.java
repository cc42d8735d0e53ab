package RenreLix;

// PI Calculator Exception
public class RenreLixException extends Exception
{
	/**
	 * Holds the same text passed to the superclass, so getMessage and getLocalizedMessage agree.
	 */
	private String m_error; // use this String to detail the exception error

	RenreLixException(String error)
	{
		super(error);
		m_error = error;
	}

	public String getLocalizedMessage()
	{
		return m_error;
	}
	private static final long serialVersionUID = 1L;
}
