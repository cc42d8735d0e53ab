/*
 * Steps the product to the next or previous whole multiple of the spinner's step size.
 * m_dTolerance treats a value within that fraction of a multiple as already on it.
 */
package TorneRix.Scope;

public class CScopeSpinnerUnitIncrementNumberModel extends CScopeSpinnerIncrementNumberModel
{
   private double m_dTolerance = 1e-3;
   
	private static final long serialVersionUID = 1L;


	public void setTolerance(double _dTolerance)
   {
      m_dTolerance = _dTolerance;
   }
	
	

	protected double calculateNextProductValue(double _dCurrent)
	{
		double dIncrement = getIncrement();

		double dNorm = _dCurrent / dIncrement;
		double dE = Math.floor(dNorm);

		double dResult;

		// Example with step 0.1: 0.25 gives 0.3, while 0.29999 is within tolerance of 0.3 and so
		// gives 0.4.
		if (dNorm - dE < 1 - m_dTolerance)
		{
			dResult = dIncrement * (dE + 1);
		} 
		else
		{
			dResult = dIncrement * (dE + 2);
		}

		return dResult;
	}

	
	private double getIncrement()
	{	
		return getStepSize().doubleValue();
	}
	

	protected double calculatePreviousProductValue(double _dCurrent)
	{
		double dIncrement = getIncrement();

		double dNorm = _dCurrent / dIncrement;
		double dE = Math.floor(dNorm);

		double dResult;

		// Example with step 0.1: 0.25 gives 0.2, and 0.30001, within tolerance of 0.3, also gives
		// 0.2.
		if (dNorm - dE > m_dTolerance)
		{
			dResult = dIncrement * dE;
		} 
		else
		{
			dResult = dIncrement * (dE - 1);
		}

		return dResult;
	}
}
