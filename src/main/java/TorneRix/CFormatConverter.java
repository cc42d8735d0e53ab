/*
 * Converts number strings between decimal and hexadecimal as longs, returning "N/A" when parsing
 * fails; for example "255" gives "0xff" and "ff" gives "255".
 */
package TorneRix;

public class CFormatConverter {

	public CFormatConverter() {
	}
	
	public static String convertDecToHexString(String _strDecimalString)
	{
		try
		{
			String strPrefix = "0x";
			long lDec = Long.parseLong(_strDecimalString);
	
			// Negative input prints as two's complement, so "-1" gives "0xffffffffffffffff".
			return strPrefix + Long.toHexString(lDec);
		}
		catch(NumberFormatException e)
		{
			return "N/A";
		}
	}

	public static String convertHexToDecString(String _strHexString)
	{
		try
		{
			return Long.toString(Long.parseLong(_strHexString, 16));
		}
		catch(NumberFormatException e)	
		{
			return "N/A";
		}
	}
}
