/*
 * Keeps one shared registry of unit types, each holding a list of units with three flags and a
 * factor and offset, read from a whitespace-separated text file. loadUnits parses the file line by
 * line and groups units under their type name in the order the types first appear. It also
 * remembers the path, so it must run before saveUnits, which writes the same column format back to
 * that path. Editors work on deep copies from getUnitTypesClone and hand the result to
 * setUnitTypes, which swaps the whole list and fires onUnitsChanged to every attached listener.
 */
package DravaVik;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class CUnitConverter
{
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static CUnitConverter		s_oUnitConverter = null;
	/**
	 * Set by loadUnits and used by saveUnits as its target, so it is null until loadUnits has been
	 * called.
	 */
	private String						m_strUnitConverterFile = null;

	/**
	 * Listeners are called in the order they were attached, and one attached twice is called
	 * twice.
	 */
	private Vector<IUnitConverterListener>	m_oVectorUnitConverterListeners = new Vector<IUnitConverterListener>();
	// Replaced as a whole only by setUnitTypes(); loadUnits() adds to it.
	private Vector<CUnitType>			m_oVectorUnitTypes = new Vector<CUnitType>();

	public static CUnitConverter getInstance()
	{
		if (s_oUnitConverter == null)
			s_oUnitConverter = new CUnitConverter();
		return s_oUnitConverter;
	}

	public void attachListener(IUnitConverterListener oIUnitConverterListener)
	{
		m_oVectorUnitConverterListeners.addElement(oIUnitConverterListener);
	}

	/**
	 * Each data line holds seven tokens: type, unit, selected, default, editable, factor and
	 * offset, where "*" sets a flag and any other token leaves it false. For example, "Length mm *
	 * - * 0.001 0" adds unit mm to type Length as selected, not default, editable, with factor
	 * 0.001 and offset 0. Units are appended, so loading twice doubles every unit.
	 */
	public void loadUnits(String strUnitConverterFile) throws FileNotFoundException, IOException
	{
		// The path is stored before the file is opened, so it changes even when the open fails.
		m_strUnitConverterFile = strUnitConverterFile;

		FileReader oFR = new FileReader(strUnitConverterFile);
        BufferedReader oBR = new BufferedReader(oFR);
        // The finally block closes the reader even when a line fails to parse, and units from the
        // lines before that line stay in the list.
        try
        {

        // Read the first entry.
        String strLine = oBR.readLine();

        // Repeat processing for all lines.
        while (strLine != null)
        {
            String strUnitType = null;
            String strUnit = null;

            boolean bSelected = false;
            boolean bDefault = false;
            boolean bEditable = false;
            
            double dFactor = 0.0f;
            double dOffset = 0.0f;

        	// Skip comment and blank lines.
        	while (strLine != null && (strLine.startsWith(";") || strLine.trim().length() == 0))
            // Get next line.
            strLine = oBR.readLine();
            // Reached when only comments or blank lines remain before the end of the file.
            if (strLine == null)
            	break;

            // A line with fewer than seven tokens throws
            // NoSuchElementException; a non-numeric factor or offset throws NumberFormatException.
            StringTokenizer oStringTokenizer = new StringTokenizer(strLine);

            // StringTokenizer splits on whitespace, so tokens after the seventh are ignored.
            strUnitType = oStringTokenizer.nextToken();

            strUnit	= oStringTokenizer.nextToken();

        	String strLabel = oStringTokenizer.nextToken();
	        if (strLabel.equals("*"))
	        	bSelected = true;
        	
        	strLabel = oStringTokenizer.nextToken();
	        if (strLabel.equals("*"))
	        	bDefault = true;
        	
        	strLabel = oStringTokenizer.nextToken();
	        if (strLabel.equals("*"))
	        	bEditable = true;
        	
        	strLabel = oStringTokenizer.nextToken();
        	dFactor = Double.parseDouble(strLabel);
        	
        	strLabel = oStringTokenizer.nextToken();
        	dOffset = Double.parseDouble(strLabel);
        	
        	// Looking the type up by name lets units of one type sit on lines that are not next to
        	// each other.
        	CUnitType oUnitType = getUnitType(strUnitType);
        	if (oUnitType == null)
        	{
        		oUnitType = new CUnitType(strUnitType);
        		m_oVectorUnitTypes.add(oUnitType);
        	}

        	CUnit oUnit = new CUnit(strUnit, bSelected, bDefault, bEditable, dFactor, dOffset);
        	oUnitType.add(oUnit);

            // Read the next entry.
            strLine = oBR.readLine();
        }
        }
        finally
        {
            oBR.close();
        }
	}

	/**
	 * Writes every unit of every type on its own line, in the same token order loadUnits reads,
	 * with flags written as "*" or "-", so the file can be read back. The previous contents of the
	 * file are replaced.
	 */
	public void saveUnits() throws IOException
	{
		FileWriter oFW = new FileWriter(m_strUnitConverterFile);
        BufferedWriter oBW = new BufferedWriter(oFW);

        CUnitType oUnitType = null;
        CUnit oUnit = null;
        String strUnitType = null;
        String strUnit = null;
        String strSelected = "-";
        String strDefault = "-";
        String strEditable = "-";
        Vector<CUnit> oVectorUnits = null;

        Enumeration<CUnitType> oEnumerationUnitTypes = m_oVectorUnitTypes.elements();
        while (oEnumerationUnitTypes.hasMoreElements())
        {
        	oUnitType = oEnumerationUnitTypes.nextElement();
        	strUnitType = oUnitType.getUnitType();

        	oVectorUnits = oUnitType.getUnits();
        	
        	oUnit = null;
        	
        	Enumeration<CUnit> oEnumerationUnits = oVectorUnits.elements();
            while (oEnumerationUnits.hasMoreElements())
            {
            	oUnit = oEnumerationUnits.nextElement();
            	
            	strUnit = oUnit.getUnit();
            	
            	strSelected = "-";
            	if (oUnit.isSelected())
            		strSelected = "*";
            		
            	strDefault = "-";
            	if (oUnit.isDefault())
            		strDefault = "*";
            		
            	strEditable = "-";
            	if (oUnit.isEditable())
            		strEditable = "*";
            	
            	// Double.toString gives forms such as "0.001" or "1.0E-4", and Double.parseDouble
            	// reads both back in loadUnits.
            	String strFactor = Double.toString(oUnit.getFactor());
            	String strOffset = Double.toString(oUnit.getOffset());

            	// Save unit data...
            	oBW.write(strUnitType);
            	// Pads each field to 25 columns so the file stays aligned; a value of 25 or more
            	// characters is followed by a single space so the tokens stay separated.
            	writeSpaces(25, strUnitType.length(), oBW);
                oBW.write(strUnit);
            	writeSpaces(25, strUnit.length(), oBW);
            	oBW.write(strSelected);
            	writeSpaces(25, strSelected.length(), oBW);
            	oBW.write(strDefault);
            	writeSpaces(25, strDefault.length(), oBW);
            	oBW.write(strEditable);
            	writeSpaces(25, strEditable.length(), oBW);
            	oBW.write(strFactor);
            	writeSpaces(25, strFactor.length(), oBW);
            	oBW.write(strOffset);
            	// Put each line on a separate row...
                oBW.newLine();
            }
        }

        oBW.flush();
        oBW.close();
	}

	/**
	 * Writes a single space when the actual length is at or above the default length.
	 */
	private void writeSpaces(int iDefaultLength, int iActualLength, BufferedWriter oBW) throws IOException
	{
        // Pad out the field to the given length...
    	int iSpacesToPad = iDefaultLength - iActualLength;
    	// For example, writeSpaces(25, 2, w) writes 23 spaces, while a 30-character value gets one
    	// space.
    	if (iSpacesToPad < 1)
    		iSpacesToPad = 1;
    	for (int i = 0; i < iSpacesToPad; i++)
        	oBW.write(" ");
	}

	/**
	 * Copies each type together with each of its units, so edits to the result leave the live list
	 * untouched until it is passed to setUnitTypes.
	 */
	public Vector<CUnitType> getUnitTypesClone()
	{
		Vector<CUnitType> oVectorUnitTypes = new Vector<CUnitType>();
		CUnitType oUnitTypeCopy = null;
		
		CUnitType oUnitType = null;
		
		Enumeration<CUnitType> oEnumerationUnitTypes = m_oVectorUnitTypes.elements();
	    while (oEnumerationUnitTypes.hasMoreElements())
	    {
	    	oUnitType = oEnumerationUnitTypes.nextElement();
	    	oUnitTypeCopy = oUnitType.copy();
	    	oVectorUnitTypes.add(oUnitTypeCopy);
	    }
	    return oVectorUnitTypes;
	}

	/**
	 * Keeps the given vector itself as the live list, so the caller's later changes to it show
	 * through. Only onUnitsChanged is fired, not onUnitTypesChanged.
	 */
	public void setUnitTypes(Vector<CUnitType> oVectorUnitTypes)
	{
		m_oVectorUnitTypes = oVectorUnitTypes;
		notifyUnitConverterListenersUnitsChanged();
	}
	
	/**
	 * Returns null for an unknown type or when no unit is selected, and the first selected unit
	 * when several are marked.
	 */
	public CUnit getSelectedUnit(String strUnitType)
	{
		CUnitType oUnitType = getUnitType(strUnitType);
		if (oUnitType == null)
			return null;
	    return oUnitType.getSelectedUnit();
	}

	/**
	 * Same lookup as getSelectedUnit, but it checks the default flag.
	 */
	public CUnit getDefaultUnit(String strUnitType)
	{
		CUnitType oUnitType = getUnitType(strUnitType);
		if (oUnitType == null)
			return null;
	    return oUnitType.getDefaultUnit();
	}

	/**
	 * Case-sensitive linear search that returns the first type with an equal name. A null name
	 * throws NullPointerException.
	 */
	private CUnitType getUnitType(String strUnitType)
	{
		CUnitType oUnitType = null;

		int iUnitTypes = m_oVectorUnitTypes.size();
		Enumeration<CUnitType> oUnitTypesEnumeration = m_oVectorUnitTypes.elements();
	    while (oUnitTypesEnumeration.hasMoreElements())
	    {
	    	oUnitType = oUnitTypesEnumeration.nextElement();
	    	if (strUnitType.equals(oUnitType.getUnitType()))
	    		return oUnitType;
	    }
	    return null;	    
	}

	public void notifyUnitConverterListenersUnitsChanged()
	{
        IUnitConverterListener oListener = null;
        Enumeration<IUnitConverterListener> oListenerEnumeration = m_oVectorUnitConverterListeners.elements();
        while (oListenerEnumeration.hasMoreElements())
        {
        	oListener = oListenerEnumeration.nextElement();
        	oListener.onUnitsChanged();
        }
	}

	/**
	 * Fires onUnitTypesChanged, which no method in this class calls itself.
	 */
	public void notifyUnitConverterListenersUnitTypesChanged()
	{
        IUnitConverterListener oListener = null;
        Enumeration<IUnitConverterListener> oListenerEnumeration = m_oVectorUnitConverterListeners.elements();
        while (oListenerEnumeration.hasMoreElements())
        {
        	oListener = oListenerEnumeration.nextElement();
        	oListener.onUnitTypesChanged();
        }
	}

	/**
	 * Named group of units kept in insertion order. As a non-static inner class, it can only be
	 * created through a CUnitConverter instance.
	 */
	public class CUnitType
	{
		private Vector<CUnit> m_oVectorUnits = new Vector<CUnit>();
		private String m_strUnitType = null;

		/**
		 * Returns the live vector, so adding or removing through it changes this type directly.
		 */
		public Vector<CUnit> getUnits()
		{
			return m_oVectorUnits;
		}

		public String getUnitType()
		{
			return m_strUnitType;
		}

		public CUnitType(String strUnitType)
		{
			m_strUnitType = strUnitType;
		}

		/**
		 * The copy gets the same name and a fresh copy of each unit, in the same order.
		 */
		public CUnitType copy()
		{
			CUnitType oUnitTypeCopy = new CUnitType(m_strUnitType);
			Vector<CUnit> oVectorUnitsCopy = oUnitTypeCopy.getUnits();
			
			// Copy all the embedded CUnit...
			CUnit oUnitCopy = null;
			CUnit oUnit = null;
			
			Enumeration<CUnit> oEnumerationUnits = m_oVectorUnits.elements();
		    while (oEnumerationUnits.hasMoreElements())
		    {
		    	oUnit = oEnumerationUnits.nextElement();
		    	oUnitCopy = oUnit.copy();
			    oVectorUnitsCopy.add(oUnitCopy);
		    }
	    
			return oUnitTypeCopy;
		}

		public void add(CUnit oUnit)
		{
			m_oVectorUnits.add(oUnit);
		}
		
		/**
		 * CUnit does not override equals, so this removes the same object, not a unit that only
		 * has the same values.
		 */
		public void remove(CUnit oUnit)
		{
			m_oVectorUnits.remove(oUnit);
		}
		
		public CUnit getSelectedUnit()
		{
			CUnit oUnit = null;
			Enumeration<CUnit> oVectorUnitsEnumeration = m_oVectorUnits.elements();
		    while (oVectorUnitsEnumeration.hasMoreElements())
		    {
		    	oUnit = oVectorUnitsEnumeration.nextElement();
		    	if (oUnit.isSelected())
		    		return oUnit;
		    }
		    return null;
		}

		public CUnit getDefaultUnit()
		{
			CUnit oUnit = null;
			Enumeration<CUnit> oEnumerationUnits = m_oVectorUnits.elements();
		    while (oEnumerationUnits.hasMoreElements())
		    {
		    	oUnit = oEnumerationUnits.nextElement();
		    	if (oUnit.isDefault())
		    		return oUnit;
		    }
		    return null;	    
		}

		/**
		 * The position matches the order of getUnits(), and the method returns -1 when no unit is
		 * selected.
		 */
		public int getSelectedUnitIndex()
		{
			int i = 0;
			CUnit oUnit = null;
			Enumeration<CUnit> oEnumerationUnits = m_oVectorUnits.elements();
		    while (oEnumerationUnits.hasMoreElements())
		    {
		    	oUnit = oEnumerationUnits.nextElement();
		    	if (oUnit.isSelected())
		    		return i;
		    	i++;
		    }
		    return -1;	    
		}
	}

	public static class CUnit
	{
		private	String m_strUnit = null;

		private	boolean m_bSelected = false;
		
		private	boolean m_bDefault = false;
		
		private	boolean m_bEditable = false;
		
		// Linear conversion: factor and offset.
		private double m_dFactor = 0.0f;
		private double m_dOffset = 0.0f;

		public String getUnit()
		{
			return m_strUnit;
		}

		public boolean isSelected()
		{
			return m_bSelected;
		}

		/**
		 * Selected is the only flag with a setter. Setting it does not clear the flag on other
		 * units of the type, so the caller must do that to keep one selection.
		 */
		public void setSelected(boolean bSelected)
		{
			m_bSelected = bSelected;
		}

		public boolean isDefault()
		{
			return m_bDefault;
		}

		public boolean isEditable()
		{
			return m_bEditable;
		}

		public double getFactor()
		{
			return m_dFactor;
		}

		public double getOffset()
		{
			return m_dOffset;
		}

		public CUnit(String strUnit, boolean bSelected, boolean bDefault, boolean bEditable, double dFactor, double dOffset)
		{
			m_strUnit = strUnit;
			m_bSelected = bSelected;
			m_bDefault = bDefault;
			m_bEditable = bEditable;
			
			m_dFactor = dFactor;
			m_dOffset = dOffset;
		}

		/**
		 * Copies all six fields and prints trace lines to standard output on entry and exit.
		 */
		public CUnit copy()
		{
			System.out.println("CUnit::copy - entering");
			CUnit oUnitCopy = new CUnit(m_strUnit, m_bSelected, m_bDefault, m_bEditable, m_dFactor, m_dOffset);  
			System.out.println("CUnit::copy - leaving");
			return oUnitCopy;
		}
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing CUnitConverter.
	 */
	public class CUnitNotAvailableException extends Exception
	{
		private static final long serialVersionUID = 1L;
		
		public CUnitNotAvailableException()
		{
			super();
		}

		public CUnitNotAvailableException(String strMessage)
		{
			super(strMessage);
		}
	}
}
