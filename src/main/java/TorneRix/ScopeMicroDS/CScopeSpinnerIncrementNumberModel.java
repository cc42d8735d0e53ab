package TorneRix.ScopeMicroDS;

import javax.swing.SpinnerNumberModel;

/*********************************************************************************************
 * CScopeSpinnerIncrementNumberModel
 *
 * An abstract spinner model base for use in the Scope's panels 
 *
 *	1. Support for scope's UI slider/spinner 
 *	2. Involves exponent of 3 idea
 *
 *********************************************************************************************/
public abstract class CScopeSpinnerIncrementNumberModel extends SpinnerNumberModel
// ( value, minimum, maximum, stepSize )
{
	// Key instance variables
	private double 		m_dExponentFactor;
	/**
	 * When this is false, calculateExponentFactor always returns 1, so the displayed number equals
	 * the product.
	 */
	private boolean     m_bExponentialDisplay;
	

    /***************************************************************************************
     * setExponentialDisplay
     *
     * Enables or disables scaling of the displayed number by powers of 1000
     ***************************************************************************************/
    public void setExponentialDisplay(boolean bExponentialDisplay)
    {
    	m_bExponentialDisplay = bExponentialDisplay;
    }
	
	
	/***************************************************************************************
	 * CScopeSpinnerIncrementNumberModel
	 *
	 * Constructor
	 *
	 ***************************************************************************************/
	public CScopeSpinnerIncrementNumberModel()
	{
		// Starts at value 1 with unbounded limits and a step size of 0.1. Subclasses that read the
		// step size get 0.1 unless they change it.
		super(1, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1);
		m_dExponentFactor = 1.0; // Default
		m_bExponentialDisplay = false;
	}	
	
	/***************************************************************************************
	 * getProduct
	 *
	 * Returns the product of the current number and the exponent factor
	 *
	 ***************************************************************************************/
	public double getProduct()
	{
		// The product is the real quantity, for example displayed 2.5 with factor 1000 gives 2500.
		return (getCurrentValue() * m_dExponentFactor);
	}
	
	
	/***************************************************************************************
	 * setProduct
	 *
	 * Sets the current number from the supplied product. That is, the current number
	 * is set to product / m_dExponentFactor
	 * Note the correct exponent factor must be calculated.
	 *
	 ***************************************************************************************/
	public void setProduct(double dProduct)
	{
		// Calculate the relevant exponent factor...	
		if( (dProduct==Double.POSITIVE_INFINITY) ||
			(dProduct==Double.NEGATIVE_INFINITY) ||
			(dProduct==Double.NaN))
				m_dExponentFactor = 1;
		else
			m_dExponentFactor = calculateExponentFactor(dProduct); 
		
		// With exponential display, 2500 gets factor 1000, so the spinner shows 2.5 and
		// getExponentLabel returns "k".
		double dNewCurrentValue;
		dNewCurrentValue = dProduct / m_dExponentFactor;
		
		// Set the number...
		setValue(new Double(dNewCurrentValue));
	}
	

	/***************************************************************************************
	 * getNextValue
	 * This is a very, very important part of the SpinnerModel structure
	 * Returns the next number value to the UI
	 *
	 ***************************************************************************************/
	public Object getNextValue()
	{
		double dNewProductValue;
		// The step is taken on the product, not on the displayed number, so stepping can cross a
		// factor of 1000. The factor is recomputed from the new product before the displayed value
		// is derived.
		dNewProductValue = calculateNextProductValue(getCurrentValue() * m_dExponentFactor);
		m_dExponentFactor = calculateExponentFactor(dNewProductValue);
		double dNewCurrentValue;
		dNewCurrentValue = dNewProductValue / m_dExponentFactor;
		return (new Double(dNewCurrentValue));
	}
	
	
	/***************************************************************************************
	 * getPreviousValue
	 * This is a very, very, very important part of the SpinnerModel structure
	 * Returns the previous number value to the UI
	 *	 
	 ***************************************************************************************/
	public Object getPreviousValue()
	{
		double dNewProductValue;
		// This mirrors getNextValue: the model steps the product down, then rescales it into the
		// new exponent factor.
		dNewProductValue = calculatePreviousProductValue(getCurrentValue() * m_dExponentFactor);
		m_dExponentFactor = calculateExponentFactor(dNewProductValue);
		double dNewCurrentValue;
		dNewCurrentValue = dNewProductValue / m_dExponentFactor;
		return (new Double(dNewCurrentValue));		
	}
	
	
	/***************************************************************************************
	 * calculateNextProductValue
	 *
	 * Calculates the next product value from the supplied product value.
	 *
	 * This method must be overridden by a derived concrete class.
	 *
	 ***************************************************************************************/
	protected	abstract double calculateNextProductValue(double dProduct);
	
	
	/***************************************************************************************
	 * calculatePreviousProductValue()
	 *
	 * Calculates the previous Product value
	 *
	 * This method must be overridden by a derived concrete class.
	 *
	 ***************************************************************************************/
	protected	abstract double calculatePreviousProductValue(double dProduct);
	

	/***************************************************************************************
	 * calculateExponentFactor
	 *
	 * Calculates the relevant exponent factor (a power of 1000) based on the supplied product.
	 * That is, if the product were between 1000 and 10000, the correct factor would be 1000.
	 * Without exponential display the factor is always 1.
	 *
	 ***************************************************************************************/
	private double calculateExponentFactor(double dProduct)
	{
		// Get the product's magnitude - e.g. For 1000.1, the magnitude is 3
		// Take the log of a number > 0 to find the exponent of its scientific notation.
		// E.g., 1000 = 10^3 so log(1000)=3
		
		double dAbsProduct;		
		// The sign is dropped, so negative products get the same factor as their magnitude.
		dAbsProduct = Math.abs(dProduct);

		double dCorrectFactor;
		
		if (!m_bExponentialDisplay)
		{
			dCorrectFactor = 1;
		}
		else
		{
			// Zero, and anything too small for log, falls back to factor 1.
			if (dAbsProduct > Double.MIN_VALUE)
			{
				if(log(dAbsProduct) > 0)
					// E.g., 1001 is between 10^3 and 10^4, so answer should be 10^3.
					// The small offset guards against rounding just below an exact power of ten.
					dCorrectFactor = Math.pow(10, 3 * (int) (log(dAbsProduct + 0.001) / 3));
				else
					// E.g., 0.001 is less than 10^0, so answer should be 10^-3.
					// Subtracting 3 before the division makes the truncation toward zero
					// round down to the next lower multiple of 3.
					dCorrectFactor = Math.pow(10, 3 * (int) ((log(dAbsProduct) - 3 + 0.001) / 3));
			}
			else
			{
				dCorrectFactor = 1;
			}
		}
		return(dCorrectFactor);		
	}
	
	
	/***************************************************************************************
	 * getCurrentValue
	 *
	 * Returns the current number
	 ***************************************************************************************/
	private double getCurrentValue()
	{
		Number number = getNumber();
		return(number.doubleValue());
	}
	
	/***************************************************************************************
	 * log
	 *
	 * Base 10 logarithm; This is used by private calculateExponentFactor() 
	 ***************************************************************************************/
	protected double log(double a)
	{
		return(Math.log(a)/Math.log(10.0));
	}
	
	
	/***************************************************************************************
	 * getExponentLabel
	 *
	 * Returns the SI prefix matching the current exponent factor
	 ***************************************************************************************/
	public String getExponentLabel()
	{
		int nScale;
		// The exponent is rounded to the nearest integer, so a factor of 1000 gives 3. Any
		// exponent without a case, including 0, gives the empty string.
		nScale = (int)Math.round(log(m_dExponentFactor));
		
		String strScale="";
		
		switch(nScale)
		{
		case +24: { strScale="Y"; break; }
		case +21: { strScale="Z"; break; }
		case +18: { strScale="E"; break; }
		case +15: { strScale="P"; break; }
		case +12: { strScale="T"; break; }
		case  +9: { strScale="G"; break; }
		case  +6: { strScale="M"; break; }
		case  +3: { strScale="k"; break; }
		case   0:
		{ break; }
		case  -3: { strScale="m"; break; }
		case  -6: { strScale="u"; break; }
		case  -9: { strScale="n"; break; }
		case -12: { strScale="p"; break; }
		case -15: { strScale="f"; break; }
		case -18: { strScale="a"; break; }
		case -21: { strScale="z"; break; }
		case -23: { strScale="y"; break; }
		}
			
		return(strScale);
		
	}
	private static final long serialVersionUID = 1L;
}
