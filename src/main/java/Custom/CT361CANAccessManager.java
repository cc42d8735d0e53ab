/*
 * Overrides the two protected getters of CT361AccessManager so they return this CAN variant's
 * password and access parameter numbers.
 */
package Custom;

public class CT361CANAccessManager extends CT361AccessManager
{

	private final int m_iPasswordParameterNumber = 0x2EE1;  //12001
	private final int m_iAccessParameterNumber = 0x2EE3;	//12003
	
	@Override
	protected int getPasswordParameterNumber()
	{
		return m_iPasswordParameterNumber;
	}
	
	
	@Override
	protected int getAccessParameterNumber()
	{
		return m_iAccessParameterNumber;
	}
	
	
}
