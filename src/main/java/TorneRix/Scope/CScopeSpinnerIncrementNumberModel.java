/*
 * Keeps the spinner's shown value and a power-of-ten exponent factor apart, and treats their
 * product as the real quantity. setProduct and getProduct convert between the two. getNextValue
 * and getPreviousValue step the product using the rule a subclass supplies. They then pick a new
 * factor and return the product divided by it. When exponential display is on, the factor is a
 * power of ten with an exponent that is a multiple of 3, so getExponentLabel can give the matching
 * SI prefix letter.
 */
package TorneRix.Scope;

import javax.swing.SpinnerNumberModel;

public abstract class CScopeSpinnerIncrementNumberModel extends SpinnerNumberModel
{

	 /**
	  * Multiplies the shown spinner value to give the product; it stays 1 unless exponential
	  * display is on.
	  */
	 private double  m_dExponentFactor = 1;
	 private boolean m_bExponentialDisplay = false;
	private static final long serialVersionUID = 1L;
	
	
	
	public void setExponentialDisplay(boolean _bExponentialDisplay)
	{
		m_bExponentialDisplay = _bExponentialDisplay;
	}
	
	public CScopeSpinnerIncrementNumberModel()
     {
        // Starts at 1.0 with no bounds; the step of 0.1 is the increment the unit subclass reads
        // through getStepSize.
        super(1.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1);
     }

     
     
     
     
     
     public double getProduct()
     {
        return getCurrentValue() * m_dExponentFactor;
     }

     

     
     
              
     public void setProduct(double _dValue)
     {
        // Infinite input keeps the factor at 1, so the spinner value becomes the infinity itself.
        if ( (_dValue == Double.POSITIVE_INFINITY) || 
        	 (_dValue == Double.NEGATIVE_INFINITY) ||
        	 (_dValue == Double.NaN))
        {
           m_dExponentFactor = 1;
        }
        else
        {
            m_dExponentFactor = calculateExponentFactor(_dValue);
        }

        // Example with exponential display on: 2500 gives factor 1000, so the spinner shows 2.5.
        double dValue = _dValue / m_dExponentFactor;
        setValue(new Double(dValue));
     }

     



     
     /**
      * The factor is replaced here, before the spinner sets the returned value, so getProduct and
      * getExponentLabel already describe the new product.
      */
     public Object getNextValue()
     {
        // determine next product value
        double dProductValue = calculateNextProductValue(getCurrentValue() * m_dExponentFactor);

        // calculate new factor and next spinner value
        m_dExponentFactor = calculateExponentFactor(dProductValue);

        double dValue = dProductValue / m_dExponentFactor;

        return new Double(dValue);
     }


     


     
     public Object getPreviousValue()
     {
        // determine previous product value
        double dProductValue = calculatePreviousProductValue(getCurrentValue() * m_dExponentFactor);

        // calculate new factor and previous spinner value
        m_dExponentFactor = calculateExponentFactor(dProductValue);

        double dValue = dProductValue / m_dExponentFactor;

        return new Double(dValue);
     }


     
     protected abstract double calculateNextProductValue(double _dCurrent);

     
     protected abstract double calculatePreviousProductValue(double _dCurrent);


     
     /**
      * Returns 1 when exponential display is off or the product is zero. Otherwise it returns a
      * power of ten whose exponent is a multiple of 3. Example: 12345 has log 4.09, which
      * truncates in thirds to 1, giving factor 1000; 0.005 has log -2.30, and -5.30/3 truncates to
      * -1, giving factor 0.001, shown as 5.
      */
     private double calculateExponentFactor(double _dProductValue)
     {
        double dFactor = 1;
        double dAbsProductValue = Math.abs(_dProductValue);

        if (!m_bExponentialDisplay)
        {
           dFactor = 1;
        }
        else if (dAbsProductValue > Double.MIN_VALUE)
        {
           if (log(dAbsProductValue) > 0)
           {
               // Adding 0.001 keeps an exact power such as 1000 from landing just under log 3
               // through rounding error.
               dFactor = Math.pow(10,3 * (int)(log(dAbsProductValue + 0.001) / 3));
           }
           else
           {
               // Subtracting 3 before truncating toward zero moves values below 1 to the next
               // lower prefix, for example 0.5 shows as 500 with factor 0.001.
               dFactor = Math.pow(10,3 * (int)((log(dAbsProductValue) - 3 + 0.001) / 3));
           }
        }

        return dFactor;
     }


     private double getCurrentValue()
     {
        return getNumber().doubleValue();
     }
     
     
    protected double log(double x) { return Math.log(x)/Math.log(10); }
    
    public String  getExponentLabel()
    {
    	// Rounding absorbs small errors in the logarithm. Exponents from -24 to 24 in steps of 3
    	// map to SI prefix letters, with u for micro; any other exponent, including 0, gives an
    	// empty label.
    	int iVal = (int)Math.round(log(m_dExponentFactor));
    	
    	String s = "";
    	
    	switch(iVal)
    	{
    	case -24:
			s = "y";
			break;
    	case -21:
			s = "z";
			break;
    	case -18:
			s = "a";
			break;
    	case -15:
			s = "f";
			break;
    	case -12:
			s = "p";
			break;
    	case -9:
			s = "n";
			break;
    	case -6:
			s = "u";
			break;
    	case -3:
			s = "m";
			break;
    	case 3:
			s = "k";
			break;
    	case 6:
			s = "M";
			break;
    	case 9:
			s = "G";
			break;
    	case 12:
			s = "T";
			break;
    	case 15:
			s = "P";
			break;
    	case 18:
			s = "E";
			break;
    	case 21:
			s = "Z";
			break;
    	case 24:
			s = "Y";
			break;
    	default:    			
    		break;
    	}
    	return s;
   
    }
    

     
}
