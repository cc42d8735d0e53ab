package TorneRix.ScopeMicroDS;

/*********************************************************************************************
 * CScopeSpinnerUnitIncrementNumberModel
 *
 * A concrete spinner model for use in the Scope's Timebase panels 
 *
 * 1. Suitable for the trigger levels, trigger pre, channel vertical offset values. 
 * 2. Uses a step-increment idea
 *
 *********************************************************************************************/
public class CScopeSpinnerUnitIncrementNumberModel extends CScopeSpinnerIncrementNumberModel
{
	
	/***************************************************************************************
	 * calculateNextProductValue
	 *
	 * Calculates the next product value.
	 *
	 ***************************************************************************************/	
	protected double calculateNextProductValue(double dProduct)
	{
		double			FUDGE	= 0.001;    // tolerance for floating-point inaccuracy
		
		double dNewProductValue;
		double dIncrement;
		double dRatio;
		double dFloorRatio;
		
		dIncrement = getIncrement();
		// This rounds up to the next multiple of the step size. A value within 0.001 of a step
		// below a multiple skips that multiple, so with step 0.1, 0.25 becomes 0.3, and 0.3
		// becomes 0.4 rather than staying at 0.3.
		dRatio = dProduct / dIncrement;
		dFloorRatio = Math.floor(dRatio);
		if((dRatio-dFloorRatio) < (1.0-FUDGE))
			dNewProductValue = (dFloorRatio+1) * dIncrement;
		else
			dNewProductValue = (dFloorRatio+2) * dIncrement;	
		return(dNewProductValue);
	}

	/***************************************************************************************
	 * calculatePreviousProductValue
	 *
	 * Calculates the previous product value.
	 *
	 ***************************************************************************************/	
	protected double calculatePreviousProductValue(double dProduct)
	{
		double			FUDGE	= 0.001;    // tolerance for floating-point inaccuracy
		
		double dNewProductValue;
		double dIncrement;
		double dRatio;
		double dFloorRatio;
		
		dIncrement = getIncrement();
		// This rounds down to the previous multiple of the step size. A value already on a
		// multiple, within tolerance, moves a whole step lower, for example 0.3 becomes 0.2.
		dRatio = dProduct / dIncrement;
		dFloorRatio = Math.floor(dRatio);
		if((dRatio-dFloorRatio) > FUDGE)
			dNewProductValue = (dFloorRatio) * dIncrement;
		else
			dNewProductValue = (dFloorRatio-1) * dIncrement;	
		return(dNewProductValue);
		
	}
	
	/***************************************************************************************
	 * getIncrement
	 * Returns the model's step size
	 *
	 ***************************************************************************************/	
	private double getIncrement()
	{
		Number number;
		number = getStepSize();
		return(number.doubleValue());
	}
	private static final long serialVersionUID = 1L;
}
