/*
 * Checked exception offering an empty constructor and one that takes a detail message.
 */
package DravaVik;

public class CControllerParameterException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public CControllerParameterException() {
		super();
	}
	
	public CControllerParameterException(String message) {
		super(message);
	}
}
