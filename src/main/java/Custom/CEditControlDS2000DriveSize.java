package Custom;

import Controller.CControllerRequest;
import Controller.IController;

import TorneRix.CFormatConverter;
import TorneRix.Controls.CEditControl;

/**
* This is a sub-class of CEditControl which converts the value read
* from the controller into one of the following:-<br>
* 3/9 A
* 4/12 A
* 6/15 A
* 8/22 A
* 14/42 A
* 20/45 A
* 25/70 A
* 30/90 A
* 50/140 A
* 60/180 A
* 100/240 A
* <br>
* or "Unknown" for any other value.
*/
public class CEditControlDS2000DriveSize extends CEditControl
	{

   /**
    * Make the compiler happy.
    */
   private static final long serialVersionUID = 1L;


	/**
	 * Constructor.
	 *
	 * @param a_oController 	A reference to the controller.
	 * @param a_iFractionDigits 	Fraction digits for the value.
	 * @param a_strAccess 		ReadOnly/WriteOnly/ReadWrite.
	 * @param a_oParameterNumber 	The parameter number.
	 * @param a_strMessageBase 	The base to use when writing the data.
	 * */
	public CEditControlDS2000DriveSize(IController a_oController, int a_iFractionDigits, String a_strAccess, Integer a_oParameterNumber, 
        	String a_strMessageBase)
		{
		// The trailing 0 is passed on to the base class unchanged.
		super(a_oController, a_iFractionDigits, a_strAccess, a_oParameterNumber, a_strMessageBase, 0);
		}


	/**
	 * Called by the CControllerRequest thread when the main
	 * thread is trying to update the GUI. You should
	 * never select anything in the AWT event queue from a
	 * thread as the main thread can access it too,
	 * you should instead provide an onControllerReply_() method
	 * so we will do the work for you.
	 *  @param a_oRequest A reference to the class that generated the response
	 * */
	public void onControllerReply(CControllerRequest a_oRequest)
		{
		byte bytRequestType = a_oRequest.getRequestType();
		Exception exception = null;

		switch (bytRequestType)
			{
			// Parameter read reply.
			case CControllerRequest.RT_READ_PARAM:
         		// For a parameter read reply, the value string is matched as text by
         		// lookupDriveSizes().
         		String strValueString = a_oRequest.getValueString();
				// Now if the m_strBase is hex get the hex string representation.
				if (m_strBase.equals("Hex"))
					{
					// After hex conversion the string will seldom match the decimal forms such as
					// "9.0", so the result is usually "Unknown".
					strValueString = CFormatConverter.convertDecToHexString(strValueString);
				 	}
            	// Convert value and update text field.
            	setText(lookupDriveSizes(strValueString));
				break;    
			}
        	
      	// This is cleared for every request type, not just reads, so the control can issue its
      	// next request.
      	m_bRequestOutstanding = false;
    	}


	/**
	 * A function which converts the value read into the drive size.
	 * @param strValueString A string which is the result of reading the value 
	 * that stores the size of the drive.
	 * @return A string containing the converted value.
	 */
	private String lookupDriveSizes(String strValueString)
		{
		// The match is exact string equality, so "9" or "9.00" does not match "9.0" and gives
		// "Unknown".
		String strDriveSize = "Unknown";
		
		// Now lookup the different position.
		if (strValueString.equals("9.0"))
			{
			strDriveSize = "3/9 A";
			}
		else if (strValueString.equals("12.0"))
			{
			strDriveSize = "4/12 A";
			}
		else if (strValueString.equals("15.0"))
			{
			strDriveSize = "6/15 A";
			}
		else if (strValueString.equals("22.0"))
			{
			strDriveSize = "8/22 A";
			}
		else if (strValueString.equals("42.0"))
			{
			strDriveSize = "14/42 A";
			}
		else if (strValueString.equals("45.0"))
			{
			strDriveSize = "20/45 A";
			}
		else if (strValueString.equals("70.0"))
			{
			strDriveSize = "25/70 A";
			}
		else if (strValueString.equals("90.0"))
			{
			strDriveSize = "30/90 A";
			}
		else if (strValueString.equals("140.0"))
			{
			strDriveSize = "50/140 A";
			}
		else if (strValueString.equals("180.0"))
			{
			strDriveSize = "60/180 A";
			}
		else if (strValueString.equals("240.0"))
			{
			strDriveSize = "100/240 A";
			}
			
		return strDriveSize;
		}


	}
