/*
 * Checked exception thrown when a parameter lookup by name or index fails.
 */
package DravaVik;

public class CParameterNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CParameterNotFoundException() {
        super();
    }
}
