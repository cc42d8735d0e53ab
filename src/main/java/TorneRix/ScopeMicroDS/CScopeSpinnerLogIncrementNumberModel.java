package TorneRix.ScopeMicroDS;

/*********************************************************************************************
 * CScopeSpinnerLogIncrementNumberModel
 *
 * A concrete spinner model for use in the Scope's Timebase panels 
 *
 *	1. Suitable for timebase model use 
 *	2. Uses the log-increment idea
 *
 *********************************************************************************************/
public class CScopeSpinnerLogIncrementNumberModel extends CScopeSpinnerIncrementNumberModel
{
	/***************************************************************************************
	 * calculateNextProductValue
	 *
	 * Steps up to the next value of the 1-2-5 sequence.
	 ***************************************************************************************/	
	protected double calculateNextProductValue(double dProduct)
	{
		double dNewProductValue;
		double dLogValue;
		double dFloorValue;
		double dFractionalValue;
		
		
		double			LOGZERO	= 0;
		double			LOGTWO	= log(2);
		double			LOGFIVE	= log(5);
		double			LOGTEN	= 1;
		double			LOGFUDGE= 0.001;    // tolerance for floating-point inaccuracy
		
		
		// Works in log10 space. The fractional part places the value within its decade, for
		// example 2 becomes 0.301 and 5 becomes 0.699.
		dLogValue = log(dProduct);
		dFloorValue = Math.floor(dLogValue);
		dFractionalValue = dLogValue - dFloorValue;
		
		// Check the current dFractionalValue value...
		if(dFractionalValue < (LOGTWO-LOGFUDGE))
			dFractionalValue = LOGTWO;
		else if(dFractionalValue < (LOGFIVE-LOGFUDGE))
			dFractionalValue = LOGFIVE;
		else if(dFractionalValue < (LOGTEN-LOGFUDGE))
			dFractionalValue = LOGTEN;
		else
			dFractionalValue = LOGTEN + LOGTWO;
	
		// Calculate the new product value
		dNewProductValue = Math.pow(10, dFloorValue+dFractionalValue);
		return(dNewProductValue);
	}
	
	/***************************************************************************************
	 * calculatePreviousProductValue
	 *
	 * Steps down to the previous value of the 1-2-5 sequence.
	 ***************************************************************************************/	
	protected double calculatePreviousProductValue(double dProduct)
	{		
		double dNewProductValue;
		double dLogValue;
		double dFloorValue;
		double dFractionalValue;
		
		
		double			LOGZERO	= 0;
		double			LOGTWO	= log(2);
		double			LOGFIVE	= log(5);
		double			LOGTEN	= 1;
		double			LOGFUDGE= 0.001;    // tolerance for floating-point inaccuracy
		
		
		dLogValue = log(dProduct);
		dFloorValue = Math.floor(dLogValue);
		dFractionalValue = dLogValue - dFloorValue;
		
		// Check the current dFractionalValue value...
		if(dFractionalValue > LOGFIVE+LOGFUDGE)
			dFractionalValue = LOGFIVE;
		else if(dFractionalValue > LOGTWO+LOGFUDGE)
			dFractionalValue = LOGTWO;
		else if(dFractionalValue > LOGZERO+LOGFUDGE)
			dFractionalValue = LOGZERO;
		else
			dFractionalValue = -LOGTWO;
		
		// Calculate the new product value
		dNewProductValue = Math.pow(10, dFloorValue+dFractionalValue);
		return(dNewProductValue);
	}
	private static final long serialVersionUID = 1L;
}
