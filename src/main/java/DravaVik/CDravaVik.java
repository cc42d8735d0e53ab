/*
 * Keeps a parameter database in memory, filled by load from a text file with one
 * whitespace-separated parameter per line. For each line, a chain of private readers consumes
 * tokens in a fixed column order. Converters then turn "-" placeholders into default values plus
 * disabled flags, and a CControllerParameter is built and stored under its number. One shared
 * instance is reached through getInstance. After parsing, load registers it with the unit
 * converter, copies the selected units onto every parameter and then tells its own listeners.
 * Lookups by name, index or index pair scan the table, and the sorted views sort a fresh vector
 * copied from it.
 */
package DravaVik;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

public class CDravaVik
implements IDravaVik, IUnitConverterListener
{
	/**
	 * Parameters keyed by parameter number; a later line with the same number replaces the earlier
	 * entry. The table is created anew on each load.
	 */
	private Hashtable<Integer,CControllerParameter>	m_oParameterHashtable;
    /**
     * Parameter numbers in file order, one element per stored line, so a number repeated in the
     * file appears here once per occurrence.
     */
    private Vector<Integer>	m_oParameterNumbers;

	/**
	 * Shared instance, created on first use by getInstance.
	 */
	private static CDravaVik s_oDravaVik = null;
	/**
	 * Listeners called by notifyDravaVikListenersDatabaseUpdated at the end of each successful
	 * load.
	 */
	private Vector <IDravaVikListener> m_oVectorDravaVikListeners = new Vector<IDravaVikListener>();
	
	//Singleton
	public static CDravaVik getInstance()
	{
		// The first caller creates the instance; later callers get the same object.
		if(s_oDravaVik == null)
			s_oDravaVik = new CDravaVik();
		
		return s_oDravaVik;
	}
	
	/**
	 * Unit converter callback that also runs at the end of load: for each stored parameter it asks
	 * for the selected unit of that parameter's unit type and copies the unit name, factor and
	 * offset onto it. The table it walks is created in load.
	 */
	public void onUnitsChanged() {
		Enumeration<CControllerParameter> enumeration = null;

		enumeration = m_oParameterHashtable.elements();
		while(enumeration.hasMoreElements())
		{
			IControllerParameter currentControllerParameter = enumeration.nextElement();
			String unitType = currentControllerParameter.getUnitType();
			CUnitConverter.CUnit unit = CUnitConverter.getInstance().getSelectedUnit(unitType);
			String selectedUnit;
			double unitFactor;
            double unitOffset;
            // With no selected unit, the parameter shows "-" with neutral factor 1.0 and offset
            // 0.0.
            if (unit == null) {
                selectedUnit = "-";
                unitFactor = 1.0;
                unitOffset = 0.0;

            } else {
				selectedUnit = unit.getUnit();
				unitFactor = unit.getFactor();
                unitOffset = unit.getOffset();
            }

			currentControllerParameter.setUnit(selectedUnit);
			currentControllerParameter.setUnitFactor(unitFactor);
            currentControllerParameter.setUnitOffset(unitOffset);
		}
	}
	/**
	 * Empty body: changes to the set of unit types leave the parameters as they are.
	 */
	public void onUnitTypesChanged() {
	}

	/**
	 * Replaces the whole database with the file's contents. Each non-comment line must hold at
	 * least fifteen tokens in fixed order; a short line throws NoSuchElementException and a bad
	 * number throws NumberFormatException, leaving the table partly filled. The reader is
	 * closed on every path.
	 */
	public void load(String p_strFilename) 
	throws FileNotFoundException, IOException
	{
		FileReader oFileReader = null;
		BufferedReader oBufferedReader = null;
		StringTokenizer oStringTokenizer = null;
		String strReadLine = null;
		
		CControllerParameter oControllerParameter = null;
		Integer oParameterNumber = null;
		
		// Running position given to each data line in file order, starting at 1 and independent of
		// the parameter number; getParameterByIndex searches on it.
		int iParameterIndex = 1;
		
		String strParameterName;
		int iParameterNumber;
		int iParameterType;
		int iParameterNoOfElements;
		int iParameterIndex1;
		int iParameterIndex2;
		int iParameterIndex3;
		String strParameterScalingFactor;
		String strParameterMinValue;
		String strParameterMaxValue;
		String strParameterUnitType;
		int iParameterControllerReadAccessLevel;
		int iParameterControllerWriteAccessLevel;
		int iParameterStorageType;
		boolean bParameterGroupFlag;
		String strParameterComment;

        double fScalingFactor;
        boolean bScalingEnabled;
		double fMinValue;
        double fMaxValue;
        boolean bMinCheckingEnabled;
        boolean bMaxCheckingEnabled;
        boolean bUnitOnRequestEnabled;
		
		// Both collections are replaced before the file is opened, so if FileReader throws
		// FileNotFoundException the database is left empty rather than holding the previous
		// contents.
		m_oParameterHashtable = new Hashtable<Integer,CControllerParameter>();
        m_oParameterNumbers = new Vector<Integer>();
		// Opened before the try, so a failure here leaves nothing to close.
		oFileReader = new FileReader(p_strFilename);
		oBufferedReader = new BufferedReader(oFileReader);
		try
		{
		
		strReadLine = oBufferedReader.readLine();
		while(strReadLine != null)
		{
			// Skip comment and blank lines
			while(strReadLine != null && (strReadLine.startsWith(";") || strReadLine.trim().length() == 0))
				strReadLine = oBufferedReader.readLine();
			// Comment or blank lines at the end of the file run the reader out; stop without
			// parsing.
			if(strReadLine == null)
				break;
			
			// The default StringTokenizer splits on whitespace, and each getter below takes the
			// next token, so the order of these calls is the column order of the file.
			oStringTokenizer = new StringTokenizer(strReadLine);
			
			// Worked line "Speed 0x1A SIGN16 1 0 0 0 0.1 - 1000 RPM 1 2 - 0 motor speed": name
			// Speed, number 26, type SIGN16, 1 element, indexes 0 0 0, scaling 0.1 enabled, min
			// 0.0 with checking off, max 1000.0 with checking on, unit type RPM, read level 1,
			// write level 2, storage 0, group false, comment "motor speed ".
			strParameterName = getParameterName(oStringTokenizer);
			iParameterNumber = getParameterNumber(oStringTokenizer);
			iParameterType = getParameterType(oStringTokenizer);
			iParameterNoOfElements = getParameterNoOfElements(oStringTokenizer);
			iParameterIndex1 = getParameterIndex1(oStringTokenizer);
			iParameterIndex2 = getParameterIndex2(oStringTokenizer);
			iParameterIndex3 = getParameterIndex3(oStringTokenizer);
			strParameterScalingFactor = getParameterScalingFactor(oStringTokenizer);
			strParameterMinValue = getParameterMinValue(oStringTokenizer);
			strParameterMaxValue = getParameterMaxValue(oStringTokenizer);
			strParameterUnitType = getParameterUnitType(oStringTokenizer);
			iParameterControllerReadAccessLevel = getParameterControllerReadAccessLevel(oStringTokenizer);
			iParameterControllerWriteAccessLevel = getParameterControllerWriteAccessLevel(oStringTokenizer);
			iParameterStorageType = getParameterStorageType(oStringTokenizer);
			bParameterGroupFlag = getParameterGroupFlag(oStringTokenizer);
			strParameterComment = getParameterComment(oStringTokenizer);
			
			// Scaling, min and max stay as strings until here because "-" must become both a
			// default value and a disabled flag.
			fScalingFactor = convertStringToScalingFactor(strParameterScalingFactor);
            bScalingEnabled = isScalingEnabled(strParameterScalingFactor);
			fMinValue = convertStringToDoubleMinValue(strParameterMinValue, iParameterType);
            fMaxValue = convertStringToDoubleMaxValue(strParameterMaxValue, iParameterType);
            bMinCheckingEnabled = isMinCheckingEnabled(strParameterMinValue, iParameterType);
            bMaxCheckingEnabled = isMaxCheckingEnabled(strParameterMaxValue, iParameterType);
            bUnitOnRequestEnabled = isUnitOnRequestEnabled(strParameterUnitType);

			oControllerParameter = new CControllerParameter();
			
			// Post-increment: the first data line gets index 1 and the counter moves on to 2.
			oControllerParameter.setIndex(iParameterIndex++);
			oControllerParameter.setName(strParameterName);
			oControllerParameter.setNumber(iParameterNumber);
			oControllerParameter.setType(iParameterType);
			oControllerParameter.setNoOfElements(iParameterNoOfElements);
			oControllerParameter.setIndex1(iParameterIndex1);
			oControllerParameter.setIndex2(iParameterIndex2);
			oControllerParameter.setIndex3(iParameterIndex3);
			oControllerParameter.setScalingFactor(fScalingFactor);
            oControllerParameter.setScalingEnabled(bScalingEnabled);
			oControllerParameter.setMinValue(fMinValue);
            oControllerParameter.setMaxValue(fMaxValue);
			oControllerParameter.setUnitType(strParameterUnitType);
			oControllerParameter.setControllerReadAccessLevel(iParameterControllerReadAccessLevel);
			oControllerParameter.setControllerWriteAccessLevel(iParameterControllerWriteAccessLevel);
			oControllerParameter.setStorageType(iParameterStorageType);
			oControllerParameter.setGroupFlag(bParameterGroupFlag);
			oControllerParameter.setComment(strParameterComment);
            oControllerParameter.setMinCheckingEnabled(bMinCheckingEnabled);
            oControllerParameter.setMaxCheckingEnabled(bMaxCheckingEnabled);
            oControllerParameter.setUnitOnRequestEnabled(bUnitOnRequestEnabled);
			
			// Keyed by number, so a repeated number overwrites the table entry while the vector
			// below gains another element; getSize and getParameterNumbers().size() can then
			// differ.
			oParameterNumber = new Integer(iParameterNumber);
			m_oParameterHashtable.put(oParameterNumber, oControllerParameter);

            oParameterNumber = new Integer(iParameterNumber);
            m_oParameterNumbers.addElement(oParameterNumber);
			
			// The next line goes back to the top of the loop, where comment and blank lines are
			// skipped again.
			strReadLine = oBufferedReader.readLine();
		}
		
		// Units are applied before listeners are told, so during the callback parameters already
		// carry unit, factor and offset.

		attachToUnitConverter();
		onUnitsChanged();
		notifyDravaVikListenersDatabaseUpdated();
		}
		finally
		{
			// Closing the BufferedReader also closes the FileReader it wraps; this runs whether
			// parsing finished or threw.
			oBufferedReader.close();
		}
    }
	
	/**
	 * First column, taken as-is with its case kept.
	 */
	private String getParameterName(StringTokenizer p_oStringtokenizer)
	{
		return p_oStringtokenizer.nextToken();
	}
	
	/**
	 * Accepts decimal, or hex with a 0x or 0X prefix; lowercasing lets "0X1A" match the prefix
	 * test. For example, "0x1A" gives 26 and "26" gives 26.
	 */
	private int getParameterNumber(StringTokenizer p_oStringTokenizer)
	{
		int iParameterNumber = 0;
		String strToken = p_oStringTokenizer.nextToken();
		strToken = strToken.toLowerCase();
		
		if (strToken.startsWith("0x"))
			iParameterNumber = Integer.parseInt(strToken.substring(2),16);
		else
			iParameterNumber = Integer.parseInt(strToken);
		
		return iParameterNumber;
	}
	
	/**
	 * Matches case-sensitive keywords, so "sign16" is not recognised. An unknown word trips the
	 * assert only when assertions are enabled; otherwise TYPE_UNKNOWN is returned and the line is
	 * still stored.
	 */
	private int getParameterType(StringTokenizer p_oStringTokenizer)
	{
		int iParameterType=IControllerParameter.TYPE_UNKNOWN; // Invalid
		String strToken;
		
		strToken = p_oStringTokenizer.nextToken();
		
		if(strToken.equals("CHAR"))
			iParameterType = IControllerParameter.TYPE_CHAR;
		else if(strToken.equals("SIGN8"))
			iParameterType = IControllerParameter.TYPE_SIGN8;
		else if(strToken.equals("UNSIGN8"))
			iParameterType = IControllerParameter.TYPE_UNSIGN8;
		else if(strToken.equals("SIGN16"))
			iParameterType = IControllerParameter.TYPE_SIGN16;
		else if(strToken.equals("UNSIGN16"))
			iParameterType = IControllerParameter.TYPE_UNSIGN16;
		else if(strToken.equals("SIGN24"))
			iParameterType = IControllerParameter.TYPE_SIGN24;
		else if(strToken.equals("UNSIGN24"))
			iParameterType = IControllerParameter.TYPE_UNSIGN24;
		else if(strToken.equals("SIGN32"))
			iParameterType = IControllerParameter.TYPE_SIGN32;
		else if(strToken.equals("UNSIGN32"))
			iParameterType = IControllerParameter.TYPE_UNSIGN32;
		else if(strToken.equals("FLOAT"))
			iParameterType = IControllerParameter.TYPE_FLOAT;
		else if(strToken.equals("DOUBLE"))
			iParameterType = IControllerParameter.TYPE_DOUBLE;
		else if(strToken.equals("STRING"))
			iParameterType = IControllerParameter.TYPE_STRING;
		else if(strToken.equals("PARAMETER"))
			iParameterType = IControllerParameter.TYPE_PARAMETER;
		else if(strToken.equals("FIELD"))
			iParameterType = IControllerParameter.TYPE_FIELD;
		else if(strToken.equals("BOOL"))
			iParameterType = IControllerParameter.TYPE_BOOL;
		else if(strToken.equals("ARRAY"))
			iParameterType = IControllerParameter.TYPE_ARRAY;
        else {
            assert false; // Parameter type not found!
        }

		return iParameterType;
	}
	
	/**
	 * Same decimal-or-0x rule as the parameter number.
	 */
	private int getParameterNoOfElements(StringTokenizer p_oStringTokenizer)
	{
		int iNoOfElements = 0;
		String strToken = p_oStringTokenizer.nextToken();
		strToken = strToken.toLowerCase();
		
		if (strToken.startsWith("0x"))
			iNoOfElements = Integer.parseInt(strToken.substring(2),16);
		else
			iNoOfElements = Integer.parseInt(strToken);
		
		return iNoOfElements;
	}
	
	/**
	 * Fifth column; same decimal-or-0x rule. getParameterNumberFromIndex1Index2 matches on it.
	 */
	private int getParameterIndex1(StringTokenizer p_oStringTokenizer)
	{
		int iIndex = 0;
		String strToken = p_oStringTokenizer.nextToken();
		strToken = strToken.toLowerCase();
		
		if (strToken.startsWith("0x"))
			iIndex = Integer.parseInt(strToken.substring(2),16);
		else
			iIndex = Integer.parseInt(strToken);
		
		return iIndex;
	}

	/**
	 * Sixth column; same rule.
	 */
	private int getParameterIndex2(StringTokenizer p_oStringTokenizer)
	{
		int iIndex = 0;
		String strToken = p_oStringTokenizer.nextToken();
		strToken = strToken.toLowerCase();
		
		if (strToken.startsWith("0x"))
			iIndex = Integer.parseInt(strToken.substring(2),16);
		else
			iIndex = Integer.parseInt(strToken);
		
		return iIndex;
	}
	
	/**
	 * Seventh column; same rule.
	 */
	private int getParameterIndex3(StringTokenizer p_oStringTokenizer)
	{
		int iIndex = 0;
		String strToken = p_oStringTokenizer.nextToken();
		strToken = strToken.toLowerCase();
		
		if (strToken.startsWith("0x"))
			iIndex = Integer.parseInt(strToken.substring(2),16);
		else
			iIndex = Integer.parseInt(strToken);
		
		return iIndex;
	}
	
	/**
	 * Raw scaling token, either "-" or a decimal such as 0.1.
	 */
	private String getParameterScalingFactor(StringTokenizer p_oStringTokenizer)
	{
		String strScalingFactor = p_oStringTokenizer.nextToken();
		return strScalingFactor;
	}

    /**
     * "-" yields 1.0; any other text goes to Double.parseDouble, so a word such as "none" throws
     * NumberFormatException and aborts the load.
     */
    private double convertStringToScalingFactor(String strScalingFactor) {

        double fScalingFactor = 1.0;
        if (strScalingFactor.equals("-"))
            fScalingFactor = 1.0;
        else {
            fScalingFactor = Double.parseDouble(strScalingFactor);
        }
        return fScalingFactor;
    }

    /**
     * Only "-" disables scaling; "1" or "1.0" still counts as enabled.
     */
    private boolean isScalingEnabled(String oScalingString) {

        boolean bScalingEnabled = true;

        if (oScalingString.equals("-")) {
            bScalingEnabled = false;
        } else {
            bScalingEnabled = true;
        }
        return bScalingEnabled;
    }

	/**
	 * Kept raw; the type read earlier decides how it is converted.
	 */
	private String getParameterMinValue(StringTokenizer p_oStringTokenizer)
	{
		return p_oStringTokenizer.nextToken();
	}

    private String getParameterMaxValue(StringTokenizer p_oStringTokenizer)
	{
		return p_oStringTokenizer.nextToken();
	}
	
	/**
	 * Unit type token; isUnitOnRequestEnabled also inspects it.
	 */
	private String getParameterUnitType(StringTokenizer p_oStringTokenizer)
	{
		return p_oStringTokenizer.nextToken();
	}
	
	/**
	 * "-" means level 0; otherwise only decimal is accepted, unlike the number columns, so "0x2"
	 * throws NumberFormatException.
	 */
	private int getParameterControllerReadAccessLevel(StringTokenizer p_oStringTokenizer)
	{
		int iLevel = 0;
		String strToken = p_oStringTokenizer.nextToken();
		
		if (strToken.equals("-"))
			iLevel = 0;
		else
			iLevel = Integer.parseInt(strToken);
		
		return iLevel;
	}
	
	/**
	 * Same rule as the read level: "-" gives 0, otherwise decimal only.
	 */
	private int getParameterControllerWriteAccessLevel(
			StringTokenizer p_oStringTokenizer)
	{
		int iLevel = 0;
		String strToken = p_oStringTokenizer.nextToken();
		
		if (strToken.equals("-"))
			iLevel = 0;
		else
			iLevel = Integer.parseInt(strToken);
		
		return iLevel;
	}
	
	/**
	 * Same rule: "-" gives 0, otherwise decimal only.
	 */
	private int getParameterStorageType(StringTokenizer p_oStringTokenizer)
	{
		int iStorageType = 0;
		String strToken = p_oStringTokenizer.nextToken();
		
		if (strToken.equals("-"))
			iStorageType = 0;
		else
			iStorageType = Integer.parseInt(strToken);
		
		return iStorageType;
	}
	
	/**
	 * Only the exact token "1" sets the flag; "true", "01" or "-" all give false.
	 */
	private boolean getParameterGroupFlag(StringTokenizer p_oStringTokenizer)
	{
		boolean bGroupFlag = false;
		String strToken = p_oStringTokenizer.nextToken();
		
		if (strToken.equals("1"))
			bGroupFlag = true;
		else
			bGroupFlag = false;
		
		return bGroupFlag;
	}

	/**
	 * Joins every remaining token with single spaces and a trailing space: "motor   speed" becomes
	 * "motor speed ". The original spacing is lost, and with no tokens left the result is "".
	 */
	private String getParameterComment(StringTokenizer p_oStringTokenizer)
	{
		String strComment = "";
		
		while(p_oStringTokenizer.hasMoreTokens())
		strComment = strComment + p_oStringTokenizer.nextToken() +
			" ";
		
		return strComment;
	}
	
	/**
	 * "-" gives 0.0. For CHAR the token is ignored without parsing, so any text is accepted there.
	 * Other types go through Double.parseDouble. The 0.0 cases pair with isMinCheckingEnabled
	 * returning false.
	 */
	private double convertStringToDoubleMinValue(String p_strMinValue, int p_iParameterType)
	{
        double dMinValue = 0.0;

        if (p_strMinValue.equals("-")) {
            dMinValue = 0.0;
        } else {
            if (p_iParameterType == IControllerParameter.TYPE_CHAR) {
                dMinValue = 0.0;
            } else {
                dMinValue = Double.parseDouble(p_strMinValue);
            }
        }

		return dMinValue;
	}
	
    /**
     * Mirror of the min conversion for the maximum column.
     */
    private double convertStringToDoubleMaxValue(String p_strMaxValue, int p_iParameterType)
	{
        double dMaxValue = 0.0;

        if (p_strMaxValue.equals("-")) {
            dMaxValue = 0.0;
        } else {
            if (p_iParameterType == IControllerParameter.TYPE_CHAR) {
                dMaxValue = 0.0;
            } else {
                dMaxValue = Double.parseDouble(p_strMaxValue);
            }
        }

		return dMaxValue;
	}

    /**
     * Checking is on only when a value was given and the type is not CHAR, which are exactly the
     * cases where the min conversion parsed a number.
     */
    private boolean isMinCheckingEnabled(String oMinString, int iParameterType) {

        boolean bCheckingEnabled = true;
        
        if (oMinString.equals("-")) {
            bCheckingEnabled = false;
        } else {
            if (iParameterType == IControllerParameter.TYPE_CHAR) {
                bCheckingEnabled = false;
            } else {
                bCheckingEnabled = true;
            }
        }
        return bCheckingEnabled;
    }

    /**
     * Same rule for the maximum.
     */
    private boolean isMaxCheckingEnabled(String oMaxString, int iParameterType) {

        boolean bCheckingEnabled = true;

        if (oMaxString.equals("-")) {
            bCheckingEnabled = false;
        } else {
            if (iParameterType == IControllerParameter.TYPE_CHAR) {
                bCheckingEnabled = false;
            } else {
                bCheckingEnabled = true;
            }
        }
        return bCheckingEnabled;
    }

    /**
     * Set only by the exact token UNITONREQUEST. That token is still stored as the unit type, so
     * onUnitsChanged also looks it up as one.
     */
    private boolean isUnitOnRequestEnabled(String oUnitTypeString) {

        boolean bUnitOnRequest = false;

        if (oUnitTypeString.equals("UNITONREQUEST")) {
            bUnitOnRequest = true;
        } else {
            bUnitOnRequest = false;
        }
        return bUnitOnRequest;
    }
	
	/**
	 * Called from load, so it runs once for each load.
	 */
	private void attachToUnitConverter() {
		CUnitConverter.getInstance().attachListener(this);
	}

	/**
	 * Sorts the fresh copy from getParameters and leaves the table untouched. Case is ignored, so
	 * "alpha" comes before "Beta".
	 */
	public Vector<CControllerParameter> getParametersSortedByName()
	{
		Vector<CControllerParameter> vector = getParameters();
		Collections.sort(vector, new CControllerParameterNameComparator()); 
		return vector;
	}
	
	/**
	 * Ascending by parameter number.
	 */
	public Vector<CControllerParameter> getParametersSortedByNumber()
	{
		Vector<CControllerParameter> vector = getParameters();
		Collections.sort(vector, new CControllerParameterNumberComparator()); 
		return vector;
	}
	
	/**
	 * Case-insensitive order of comments, each of which carries the trailing space added by
	 * getParameterComment.
	 */
	public Vector<CControllerParameter> getParametersSortedByComment()
	{
		Vector<CControllerParameter> vector = getParameters();
		Collections.sort(vector, new CControllerParameterCommentComparator()); 
		return vector;
	}
	
	public Vector<CControllerParameter> getParametersSortedByFunction()
	{
		// No ordering by function; returns the parameters unsorted
		return getParameters();
	}

	/**
	 * A new vector on each call, filled in Hashtable enumeration order rather than file order. The
	 * elements are the stored parameter objects themselves, so changes to them show in the
	 * database.
	 */
	public Vector<CControllerParameter> getParameters()
	{
		Vector<CControllerParameter> vector = new Vector<CControllerParameter>();
		Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
		while(enumeration.hasMoreElements())
		{
			vector.add(enumeration.nextElement());
		}
		return vector;
	}
	
	/**
	 * Used by getParametersSortedByName.
	 */
	private class CControllerParameterNameComparator implements Comparator<CControllerParameter>
	{
		@Override
		public int compare(CControllerParameter o1, CControllerParameter o2)
		{
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
		
		public boolean equals(CControllerParameter that)
		{
			return this.equals(that);
		}
	}
	
	private class CControllerParameterNumberComparator implements Comparator<CControllerParameter>
	{
		@Override
		public int compare(CControllerParameter o1, CControllerParameter o2)
		{
			// The sign of the difference sets the order: 5 against 12 gives -7, so 5 comes first.
			return o1.getNumber() - o2.getNumber();
		}

		public boolean equals(CControllerParameter that)
		{
			return this.equals(that);
		}
	}
	
	private class CControllerParameterCommentComparator implements Comparator<CControllerParameter>
	{
		@Override
		public int compare(CControllerParameter o1, CControllerParameter o2)
		{
			return o1.getComment().compareToIgnoreCase(o2.getComment());
		}

		public boolean equals(CControllerParameter that)
		{
			return this.equals(that);
		}
	}

    /**
     * Returns the field itself, not a copy, so changes made by a caller alter the database's
     * number list.
     */
    public Vector<Integer> getParameterNumbers() {
        return m_oParameterNumbers;
    }

    /**
     * One name per stored parameter, in table enumeration order.
     */
    public Vector<String> getParameterNames() {

        Vector<String> vector = new Vector<String>();
        Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
        while (enumeration.hasMoreElements()) {
            IControllerParameter parameter = enumeration.nextElement();
            vector.add(parameter.getName());
        }
        return vector;
    }

    /**
     * Load positions in table enumeration order; a parameter added through addParameter
     * contributes whatever index it already holds.
     */
    public Vector<Integer> getParameterIndexes() {

        Vector<Integer> vector = new Vector<Integer>();
        Integer index = null;
        Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
        while (enumeration.hasMoreElements()) {
            CControllerParameter parameter = enumeration.nextElement();
            index = new Integer(parameter.getIndex());
            vector.add(index);
        }
        return vector;
    }

    /**
     * Scans every parameter. If several match, the last one enumerated wins; if none match, the
     * result is -1.
     */
    public int getParameterNumberFromIndex1Index2(int iIndex1, int iIndex2) {

        int iParameterNumber = -1;
        Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
        while (enumeration.hasMoreElements()) {
            CControllerParameter parameter = enumeration.nextElement();
            if (parameter.getIndex1() == iIndex1 && parameter.getIndex2() == iIndex2) {
                iParameterNumber = parameter.getNumber();
            }
        }
        return iParameterNumber;
    }

    /**
     * Exact, case-sensitive match; Objects.equals lets a null name match a null argument. The
     * first match in table order is returned.
     */
    public CControllerParameter getParameterByName(String strParameterName)
        throws CParameterNotFoundException {

		Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
		while(enumeration.hasMoreElements())
		{
			CControllerParameter parameter = enumeration.nextElement();
			if( Objects.equals(parameter.getName(), strParameterName))
				return parameter;
		}
		throw new CParameterNotFoundException();
	}

	/**
	 * A null argument throws NullPointerException at intValue before any search.
	 */
	public CControllerParameter getParameterByIndex(Integer index)
	throws CParameterNotFoundException
	{
        int idx = index.intValue();
        Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
			while(enumeration.hasMoreElements())
			{
                CControllerParameter parameter = enumeration.nextElement();
				if( parameter.getIndex() == idx)
					return parameter;
			}
			throw new CParameterNotFoundException();
	}

	/**
	 * Direct key lookup by parameter number.
	 */
	public boolean doesParameterExist(Integer p_oParameterNumber)
	{
		return m_oParameterHashtable.containsKey(p_oParameterNumber);
	}

	/**
	 * Returns null when the number is absent, whereas the name and index lookups throw instead.
	 */
	public CControllerParameter getParameter(Integer p_oParameterNumber)
	{
		return m_oParameterHashtable.get(p_oParameterNumber);
	}
	
	/**
	 * Replaces any table entry with the same number but appends the number to the list again. It
	 * does not set an index, apply units or notify listeners, and it needs the collections created
	 * by load.
	 */
	public void addParameter(CControllerParameter p_oParameter)
	{
		int iParameterNumber = p_oParameter.getNumber();
		Integer oParameterNumber = new Integer(iParameterNumber);
		m_oParameterHashtable.put(oParameterNumber, p_oParameter);
        m_oParameterNumbers.addElement(oParameterNumber);
	}

	/**
	 * Counts distinct numbers in the table, not lines read.
	 */
	public int getSize()
	{
		return m_oParameterHashtable.size();
	}

	/**
	 * Counts parameters whose group flag is set.
	 */
	public int getNumberOfGroups() {

        int iNumberOfGroups = 0;
        Enumeration<CControllerParameter> enumeration = m_oParameterHashtable.elements();
        while (enumeration.hasMoreElements()) {
            CControllerParameter parameter = enumeration.nextElement();
            if (parameter.getGroupFlag()) {
                iNumberOfGroups++;
            }
        }
        return iNumberOfGroups;
    }

    /**
     * There is no duplicate check; a listener attached twice is called twice per update.
     */
    public void attachDravaVikListener(IDravaVikListener oDravaVikListener) {
        m_oVectorDravaVikListeners.addElement(oDravaVikListener);
    }

    /**
     * Vector.removeElement removes only the first occurrence.
     */
    public void detachDravaVikListener(IDravaVikListener oDravaVikListener) {
        m_oVectorDravaVikListeners.removeElement(oDravaVikListener);
    }

    /**
     * Calls the listeners in attach order, on the thread that ran load.
     */
    private void notifyDravaVikListenersDatabaseUpdated() {
        IDravaVikListener oDravaVikListener = null;
        Enumeration<IDravaVikListener> enumeration = m_oVectorDravaVikListeners.elements();
        while (enumeration.hasMoreElements()) {
            oDravaVikListener = enumeration.nextElement();
            oDravaVikListener.onDravaVikUpdate();
        }
    }
}
