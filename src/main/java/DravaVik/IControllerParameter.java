/*
 * Defines a controller parameter, covering identity (index, number, name), a data type code and
 * element count, three further index fields, scaling and unit settings, read and write access
 * levels, storage type, group flag and comment. It also converts between raw byte data and value
 * strings. Many properties have both an int getter and a String getter for display.
 */
package DravaVik;

import java.io.IOException;

public interface IControllerParameter
{
    /**
     * Type codes from 1 to 17, passed to setType and returned by getType. TYPE_SIGN8 through
     * TYPE_UNSIGN32 pair a signed and an unsigned code for each width.
     */
    public final int TYPE_CHAR				= 1;
    public final int TYPE_SIGN8				= 2;
    public final int TYPE_UNSIGN8			= 3;

    public final int TYPE_SIGN16			= 4;
    public final int TYPE_UNSIGN16			= 5;

    public final int TYPE_SIGN24 			= 6;       
    public final int TYPE_UNSIGN24			= 7;

    public final int TYPE_SIGN32			= 8;
    public final int TYPE_UNSIGN32			= 9;

    public final int TYPE_FLOAT				= 10;

    public final int TYPE_DOUBLE			= 11;

    public final int TYPE_STRING			= 12;

    public final int TYPE_PARAMETER			= 13;

    public final int TYPE_BOOL				= 14;

    public final int TYPE_ARRAY				= 15;

    public final int TYPE_UNKNOWN			= 16;

    public final int TYPE_FIELD				= 17;

	public int getIndex();
	public void setIndex(int iIndex);
	
	public String getName();
	public void setName(String strName);

	public int getNumber();
	public void setNumber(int iNumber);
	public String getNumberString();
	
	public int getType();
	public void setType(int iType);
	public String getTypeString();

	public int getNoOfElements();
	public void setNoOfElements(int iNoOfElements);
	public String getNoOfElementsString();

	/**
	 * The size has no setter on this interface, unlike the element count.
	 */
	public int getSize();
	public String getSizeString();

	public int getIndex1();
	public void setIndex1(int iIndex1);
	public String getIndex1String();
	public int getIndex2();
	public void setIndex2(int iIndex2);
	public String getIndex2String();
	public int getIndex3();
	public void setIndex3(int iIndex3);
	public String getIndex3String();

	/**
	 * The scaling factor can only be set through this interface, while the enabled flag can be
	 * both read and set.
	 */
	public void setScalingFactor(double dScalingFactor);
	public boolean getScalingEnabled();
	public void setScalingEnabled(boolean bScalingEnabled);
	
	public boolean getUnitOnRequestEnabled();
	public void setUnitOnRequestEnabled(boolean bUnitOnRequestEnabled);
	
	public String getUnitType();
	public void setUnitType(String strUnitType);
	
	/**
	 * The unit name, factor and offset have setters but no getters here, and the unit type has
	 * both.
	 */
	public void setUnit(String strUnit);
	public void setUnitFactor(double dUnitFactor);
	public void setUnitOffset(double dUnitOffset);

	public int getControllerReadAccessLevel();
	public void setControllerReadAccessLevel(int iAccessLevel);
	public int getControllerWriteAccessLevel();
	public void setControllerWriteAccessLevel(int iAccessLevel);
	
	public int getStorageType();
	public void setStorageType(int iStorageType);
	
	public void setGroupFlag(boolean bGroupFlag);
	public boolean getGroupFlag();

	public void setComment(String strComment);
	public String getComment();
	
	public void setSuppressUnitConversion(boolean bSuppressUnitConversion);

	/**
	 * iFractionDigits is passed to the formatter (currently unused by it).
	 */
	public String[] convertDataToValueStrings(byte[] arrData, int iFractionDigits) throws IOException;
	public String convertDataToValueString(byte[] arrData, int iFractionDigits) throws IOException;
	/**
	 * Converts strings back into the caller's byte array and can fail with
	 * CControllerParameterException as well as IOException.
	 */
	public void convertValueStringsToData(String[] oValueStringArray, byte[] arrData) throws IOException, CControllerParameterException;
	public boolean isValidValueString(String strValue);
}
