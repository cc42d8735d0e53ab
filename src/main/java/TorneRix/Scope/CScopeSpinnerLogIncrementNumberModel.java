/*
 * Steps the product through the values 1, 2 and 5 of each decade. When limiting is enabled, it
 * never goes below 0.001.
 */
package TorneRix.Scope;

public class CScopeSpinnerLogIncrementNumberModel extends CScopeSpinnerIncrementNumberModel
{
   private boolean m_bEnableLimiting = false;
	private static final long serialVersionUID = 1L;
	     
  public CScopeSpinnerLogIncrementNumberModel()
  {
  }
  
  public CScopeSpinnerLogIncrementNumberModel(boolean bEnableLimiting)
  {
     m_bEnableLimiting = bEnableLimiting;
  }
 

  protected double calculateNextProductValue(double _dCurrent)
  {
     // The current value is split into decade dE and fraction dNorm, which is compared with log10
     // of 1, 2, 5 and 10. dEps lets a value a hair below a step count as that step.
     double dNorm = log(_dCurrent);
     double dE = Math.floor(dNorm);
     dNorm -= dE;
     // need to allow for some floating point errors
     double dV1 = 0;
     double dV2 = log(2.0);
     double dV3 = log(5.0);
     double dV4 = 1;
     double dEps = 1e-3;

     double dAdd;
     if (dNorm < dV2 - dEps)
     {
        dAdd = dV2;
     }
     else if (dNorm < dV3 - dEps)
     {
        dAdd = dV3;
     }
     else if (dNorm < dV4 - dEps)
     {
        dAdd = dV4;
     }
     else
     {
        // Example: 9.9999 has a fraction above 0.999, so it counts as 10 and the next value is 20;
        // 3 gives 5, and 5 gives 10.
        dAdd = dV4 + dV2;
     }

     double dResult = Math.pow(10, dE + dAdd);
           
     // With limiting on, results below 0.001 are raised to 0.001.
     if (m_bEnableLimiting)
     {
       if (dResult < 0.001)
       {
    	   dResult = 0.001;
       }
     }
     
     return dResult;
  }

  

  

  protected double calculatePreviousProductValue(double _dCurrent)
  {
     double dNorm = log(_dCurrent);
     double dE = Math.floor(dNorm);
     dNorm -= dE;

     
     // need to allow for some floating point errors
     double dV1 = 0;
     double dV2 = log(2.0);
     double dV3 = log(5.0);
     double dV4 = 1;
     double dEps = 1e-3;

     double dAdd;
     
     if (dNorm > dV3 + dEps)
     {
         dAdd = dV3;
     }
     else if (dNorm > dV2 + dEps)
     {
       dAdd = dV2;
     }
     else if (dNorm > dV1 + dEps)
     {
       dAdd = dV1;
     }
     else
     {  	 
        // At the bottom of a decade the step goes down into the previous decade: 1 gives 0.5, 2
        // gives 1, and 5 gives 2.
        dAdd = -dV2;
     }

     double dResult = Math.pow(10, dE + dAdd);
     
     
     if (m_bEnableLimiting)
     {
       if (dResult <  0.001)
       {
    	   dResult = 0.001;
       }
     }
       
     return dResult;
  }
  
  
  

  
}
