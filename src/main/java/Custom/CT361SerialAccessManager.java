/*
 * Overrides two CT361AccessManager hooks to return fixed parameter numbers: 15001 for password,
 * 15003 for access.
 */
package Custom;

public class CT361SerialAccessManager extends CT361AccessManager {
	
	private final int m_iPasswordParameterNumber = 15001;
	private final int m_iAccessParameterNumber = 15003;
		
	@Override
	protected int getPasswordParameterNumber() {
		return m_iPasswordParameterNumber;
	}
	@Override
	protected int getAccessParameterNumber() {
		return m_iAccessParameterNumber;
	}
	
}
