/*
 * Describes one controller parameter and converts its values between the controller's raw byte
 * layout and display strings. setType creates the CType codec that every size and conversion
 * method then reuses. On read, each element's bytes are decoded by that codec and, unless the
 * factors are neutral, multiplied by the scaling factor and the unit factor, the unit offset is
 * added, and the result is formatted. On write the inverse runs, with optional min/max checks and
 * an integer range check before the codec encodes the value. setType must be called before any
 * size or conversion call, and the scaling factor, unit factor and unit offset must be set too,
 * since their doubles start at 0.
 */
package DravaVik;

import DravaVik.Types.CChar;
import DravaVik.Types.CDouble;
import DravaVik.Types.CField;
import DravaVik.Types.CFloat;
import DravaVik.Types.CParameter;
import DravaVik.Types.CSign16;
import DravaVik.Types.CSign24;
import DravaVik.Types.CSign32;
import DravaVik.Types.CSign8;
import DravaVik.Types.CString;
import DravaVik.Types.CType;
import DravaVik.Types.CUnsign16;
import DravaVik.Types.CUnsign24;
import DravaVik.Types.CUnsign32;
import DravaVik.Types.CUnsign8;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Arrays are handled element by element: the byte buffer is treated as getNoOfElements slices of
 * getElementSize bytes each.
 */
public class CControllerParameter implements IControllerParameter
{
  // Member Definition
  // ******************

  private int            m_iIndex;

  private String         m_strName;
  private int            m_iNumber;

  /**
   * Codec created by setType and shared by all conversions; each conversion overwrites the value
   * held in it, and it is null until setType selects a type.
   */
  private CType          m_oType;
  /**
   * Type code read by the switches in isValidValueString, checkForOverflow, getMax and getMin, and
   * by setScalingEnabled.
   */
  private int            m_iType;
  private int            m_iNoOfElements;

  private int            m_iIndex1;
  private int            m_iIndex2;
  private int            m_iIndex3;

  /**
   * Has no initializer, so it is 0.0 until setScalingFactor runs; both conversion paths compare it
   * with exactly 1.0 to choose their branch.
   */
  private double         m_dScalingFactor;
  private boolean        m_bScalingEnabled = false;
  /**
   * checkRange throws only when a value is strictly below the minimum or strictly above the
   * maximum, so the limits themselves are accepted.
   */
  private double         m_dMinValue       = 0;
  private double         m_dMaxValue       = 0;
  private boolean        m_bMinCheckingEnabled = false;
  private boolean        m_bMaxCheckingEnabled = false;
  private boolean        m_bUnitOnRequestEnabled = false;

  private String         m_strUnitType;
  private String         m_strUnit;
  /**
   * On read the shown value is raw * scaling * unit factor + unit offset; on write the same steps
   * are undone in reverse order.
   */
  private double         m_dUnitFactor;
  private double         m_dUnitOffset;

  private int            m_iControllerReadAccessLevel  = 0;
  private int            m_iControllerWriteAccessLevel = 0;
  private int            m_iStorageType                = 0;
  private boolean        m_bGroupFlag                  = false;
  private String         m_strComment;
  /**
   * When true, unit factor and offset are skipped in both directions, and the read path formats
   * with a fixed 6 fraction digits.
   */
  private boolean        m_bSuppressUnitConversion     = false;

 // Methods Definitions
  // ******************
  
    public int          getIndex()          { return m_iIndex;        }
    public void         setIndex(int iIndex) { m_iIndex = iIndex;     }
    
    public String       getName()           { return m_strName;       }
    public void         setName(String strName)  { m_strName = strName;}

    public int          getNumber()          { return m_iNumber;                }
    public void         setNumber(int iNumber) { m_iNumber = iNumber;           }
    public String       getNumberString()    { return Integer.toString(m_iNumber); }

    public int          getType()          { return m_iType;               }
    public int          getNoOfElements()           { return m_iNoOfElements;                               }
    public void         setNoOfElements(int iNoOfElements) { m_iNoOfElements = iNoOfElements;}

    public int          getIndex1()            { return m_iIndex1;                              }
    public void         setIndex1(int iIndex1) { m_iIndex1 = iIndex1;}
    public String       getIndex1String()      { return Integer.toString(m_iIndex1);            }
    public int          getIndex2()            { return m_iIndex2;                              }
    public void         setIndex2(int iIndex2) { m_iIndex2 = iIndex2;                          }
    public String       getIndex2String()      { return Integer.toString( m_iIndex2);     }
    public int          getIndex3()                { return m_iIndex3;                              }
    public void         setIndex3(int iIndex3)      { m_iIndex3 = iIndex3;}
    public String       getIndex3String()          { return Integer.toString(m_iIndex3);            }

    public void         setScalingFactor(double dScalingFactor) { m_dScalingFactor = dScalingFactor;  }

    // string parameters (TYPE_STRING) are never scaled
    public boolean      getScalingEnabled()                              { return m_bScalingEnabled;                 }
    /**
     * This has no effect while the type is TYPE_STRING, so it depends on setType having been called
     * already.
     */
    public void         setScalingEnabled(boolean bScalingEnabled)       { if(m_iType != TYPE_STRING)m_bScalingEnabled = bScalingEnabled;}

    public void         setMinValue(double dMinValue) { m_dMinValue = dMinValue;  }

    public void         setMaxValue(double dMaxValue) { m_dMaxValue = dMaxValue;  }

    public void         setMinCheckingEnabled(boolean bMinCheckingEnabled) { m_bMinCheckingEnabled = bMinCheckingEnabled;  }

    public void         setMaxCheckingEnabled(boolean bMaxCheckingEnabled) { m_bMaxCheckingEnabled = bMaxCheckingEnabled;  }

    public boolean      getUnitOnRequestEnabled()                          { return m_bUnitOnRequestEnabled;               }
    public void         setUnitOnRequestEnabled(boolean bUnitOnRequestEnabled){m_bUnitOnRequestEnabled = bUnitOnRequestEnabled;}

    public String       getUnitType()                          { return m_strUnitType;                }
    public void         setUnitType(String oUnitType)          { m_strUnitType = oUnitType;           }
    public void         setUnit(String oUnit)                  { m_strUnit = oUnit;                   }
    public void         setUnitFactor(double dUnitFactor)      { m_dUnitFactor = dUnitFactor;         }
    public void         setUnitOffset(double dUnitOffset)      { m_dUnitOffset = dUnitOffset;         }

    public int          getControllerReadAccessLevel()                        { return m_iControllerReadAccessLevel;   }
    public void         setControllerReadAccessLevel(int iControllerReadAccessLevel){ m_iControllerReadAccessLevel = iControllerReadAccessLevel;}
    public int          getControllerWriteAccessLevel()                       { return m_iControllerWriteAccessLevel;  }
    public void         setControllerWriteAccessLevel(int iControllerWriteAccessLevel){m_iControllerWriteAccessLevel = iControllerWriteAccessLevel;}
    public int          getStorageType()                       { return m_iStorageType;               }
    public void         setStorageType(int iStorageType)       { m_iStorageType = iStorageType;       }
    public boolean      getGroupFlag()                         { return m_bGroupFlag;                 }
    public void         setGroupFlag(boolean bGroupFlag)       { m_bGroupFlag = bGroupFlag;           }
    public void         setComment(String strComment)             { m_strComment = strComment;              }
    public String       getComment()                              { return m_strComment;                    }
    public void         setSuppressUnitConversion(boolean bSuppressUnitConversion){ m_bSuppressUnitConversion = bSuppressUnitConversion;}

    /**
     * TYPE_CHAR to TYPE_PARAMETER and TYPE_FIELD select a type. TYPE_UNKNOWN and other codes keep the previous m_oType,
     * which stays null if none was set; they only fail when assertions are enabled. Call this
     * before setScalingEnabled, which reads m_iType.
     */
    public void setType (int iType)
    {
      m_iType = iType;
    
      switch(m_iType)
      {
        case TYPE_CHAR:
          m_oType = new CChar();
          break;
        case TYPE_SIGN8:
          m_oType = new CSign8();
          break;
        case TYPE_UNSIGN8:
          m_oType = new CUnsign8();
          break;
        case TYPE_SIGN16:
          m_oType = new CSign16();
          break;
        case TYPE_UNSIGN16:
          m_oType = new CUnsign16();
          break;
        case TYPE_SIGN24:
          m_oType = new CSign24();
          break;
        case TYPE_UNSIGN24:
          m_oType = new CUnsign24();
          break;
        case TYPE_SIGN32:
          m_oType = new CSign32();
          break;
        case TYPE_UNSIGN32:
          m_oType = new CUnsign32();
          break;
        case TYPE_FLOAT:
          m_oType = new CFloat();
          break;
        case TYPE_DOUBLE:
          m_oType = new CDouble();
          break;
        case TYPE_STRING:
          m_oType = new CString();
          break;
        case TYPE_PARAMETER:
          m_oType = new CParameter();
          break;
        case TYPE_UNKNOWN:
          assert(false);
          break;
        case TYPE_FIELD:
          m_oType = new CField();
          break;
        default:
          assert(false);
      }
    }
    
    /**
     * Throws a NullPointerException if setType has not yet selected a codec.
     */
    public String getTypeString()
    {
      return m_oType.getTypeString();
    }
    
    public String getNoOfElementsString()
    {
      return Integer.toString(m_iNoOfElements);
    }

    public int getElementSize()
    {
      return m_oType.getSize();
    }
    /**
     * Total byte length of the parameter: an element size of 2 with 3 elements gives 6.
     */
    public int getSize()
    {
      return getElementSize() * m_iNoOfElements;
    }
    public String getSizeString()
    {
      return Integer.toString(getSize());
    }

    /**
     * Returns one string per element, each produced by convertDataToValueString. bytController
     * must hold at least getSize() bytes, or the copy loop throws ArrayIndexOutOfBoundsException.
     */
    public String[] convertDataToValueStrings(byte[] bytController, int iFractionDigits) throws java.io.IOException
    {
      String[] strValueStrings = new String[m_iNoOfElements];
      
      String  strValueString;
      int     iElement;
      int     iByteElement;
      int     iCByteElementSize = getElementSize();
      byte[]  bytCElement       = new byte[iCByteElementSize];
      int     iByteControllerIndex;

      for(iElement = 0; iElement < m_iNoOfElements; ++iElement)
      {
        // Element i starts at i * element size; with size 2, element 2 reads bytes 4 and 5.
        iByteControllerIndex = iCByteElementSize * iElement;
        for(iByteElement = 0; iByteElement < iCByteElementSize; ++iByteElement)
        {
          bytCElement[iByteElement] = bytController[iByteControllerIndex + iByteElement];
        }
        // The one bytCElement buffer is refilled for every element, which works because each slice
        // is fully decoded before the next copy.
        strValueString     = convertDataToValueString(bytCElement, iFractionDigits);
        strValueStrings[iElement] = strValueString;
      }
      return strValueStrings;
    }


    public String convertDataToValueString(byte[] bytController, int iFractionDigits) throws java.io.IOException
    {
      String strValueString;
  
      // Decodes into the shared codec; both branches below read the value from it.
      m_oType.convertFromCByteArray(bytController);
  
      // Exact comparisons: only factors of exactly 1.0 and an offset of exactly 0.0 keep the
      // codec's own text, so char and string values stay textual.
      if ((m_dUnitFactor == 1.0) && (m_dUnitOffset == 0.0) && (m_dScalingFactor == 1.0))
      {
        strValueString = m_oType.getStringValue();    // kein Skalieren notwendig
      }
      else
      {
        // Example: raw 300, scaling 0.1, unit factor 1.8, offset 32 gives 300 * 0.1 = 30, then 30
        // * 1.8 + 32 = 86, shown as "86.0".
        double dValue = m_oType.getFloatingValue();
        
        dValue *= m_dScalingFactor;
  
        // With unit conversion suppressed only the scaling is applied, and the digit count is
        // fixed rather than derived from the factors.
        if(m_bSuppressUnitConversion == true)
        {
          strValueString = formatFractionDigits_SettableFractionDigits(dValue, 6);
        }
        else
        {
          dValue *= m_dUnitFactor;
          dValue += m_dUnitOffset;
      
          // The digit count comes from the factors in formatFractionDigits, not from
          // iFractionDigits.
          strValueString = formatFractionDigits(dValue, iFractionDigits);
        }
      }
  
      return strValueString;
    }
  
    /**
     * Fills the caller's bytController in place; strValueStrings needs at least getNoOfElements
     * entries, and bytController at least getSize() bytes.
     */
    public void convertValueStringsToData(String[] strValueStrings, byte[] bytController) throws java.io.IOException
                                                                                                  , CControllerParameterException
    {
      String  strValueString;
      int     iElement;
      int     iByteElement;
      int     iCByteElementSize = getElementSize();
      byte[]  bytCElement       = new byte[iCByteElementSize];
      int     iByteControllerIndex;
    
      for(iElement = 0; iElement < m_iNoOfElements; ++iElement)
      {
        strValueString     = strValueStrings[iElement];
        // Each element is encoded into the shared slice buffer first and then copied to its offset
        // of i * element size.
        convertValueStringToData(strValueString, bytCElement);
        
        iByteControllerIndex = iCByteElementSize * iElement;
        for(iByteElement = 0; iByteElement < iCByteElementSize; ++iByteElement)
        {
          bytController[iByteControllerIndex + iByteElement] = bytCElement[iByteElement]; 
        }
      }
    }

    /**
     * The range check runs on the value in the database's units: scaled, but before any unit
     * conversion, so a value entered in another unit is converted back first.
     */
    private void convertValueStringToData(String strValueString, byte[] bytController) throws java.io.IOException, CControllerParameterException
    {
      // The string is parsed for the limits only when a limit is enabled; a non-numeric string
      // then throws NumberFormatException here.
      if((m_bMinCheckingEnabled == true) || (m_bMaxCheckingEnabled == true))
      {
        double dValue = Double.parseDouble(strValueString);
        if(m_bSuppressUnitConversion == false)
        {
          // Example: input 86 with unit factor 1.8 and offset 32 gives (86 - 32) / 1.8 = 30, which
          // is then compared with the limits.
          dValue = (dValue - m_dUnitOffset) / m_dUnitFactor;
        }
    
        checkRange(dValue);
      }
  
      // This branch tests m_bScalingEnabled as well as m_dScalingFactor, so any factor that the
      // read path applies is also undone on write.
      if ( (m_dUnitFactor == 1.0) && (m_dUnitOffset == 0.0) && (m_bScalingEnabled != true) && (m_dScalingFactor == 1.0))
      {
        // Writes a trace line to standard output on every write that takes this branch.
        System.out.println("strValueString = " + strValueString);
        m_oType.setStringValue(strValueString);
      }
      else
      {
        // Example: input "86" with offset 32, unit factor 1.8 and scaling 0.1 gives 54, then 30,
        // then 300 as the raw value.
        double dValue = Double.parseDouble(strValueString);
        
        if(m_bSuppressUnitConversion == false)
        {
          dValue -= m_dUnitOffset;
          dValue /= m_dUnitFactor;
        }
  
        dValue /= m_dScalingFactor;

        // Runs after every conversion step, so the type's integer limits apply to the raw value
        // handed to the codec.
        checkForOverflow(dValue);
        
        m_oType.setFloatingValue(dValue);
      }

      // Encoding happens on both branches, after the codec holds the new value.
      m_oType.convertToCByteArray(bytController);
    }
    
    /**
     * This only checks that the string parses with the chosen Java parser, or meets the length
     * rule for TYPE_CHAR and TYPE_STRING. It does not apply the min/max limits or the byte-range limits used
     * on write.
     */
    public boolean isValidValueString(String strValueString)
    {
      // Stays true unless a length rule fails or a parser throws.
      boolean bReturnValue = true;
      
      try
      {
        switch(m_iType)
        {
          case TYPE_CHAR:
            // A char value must be exactly one character long.
            if(strValueString.length() != 1)
              bReturnValue = false;
            break;
          case TYPE_SIGN8:
            // Byte.parseByte rejects text outside -128 to 127, so "200" is invalid here.
            byte byVal = Byte.parseByte(strValueString);
            break;
          case TYPE_UNSIGN8:
            short shVal = Short.parseShort(strValueString);
            break;
          case TYPE_SIGN16:
            // A float parser accepts fractional text such as "1.5".
            float fVal = Float.parseFloat(strValueString);
            break;
          case TYPE_UNSIGN16:
          case TYPE_FIELD: 
            fVal = Float.parseFloat(strValueString);
            break;
          case TYPE_SIGN24:
            int iVal = Integer.parseInt(strValueString);
            break;
          case TYPE_UNSIGN24:
            iVal = Integer.parseInt(strValueString);
            break;
          case TYPE_SIGN32:
            iVal = Integer.parseInt(strValueString);
            break;
          case TYPE_UNSIGN32:
            // Long is used because the unsigned 32-bit range exceeds int.
            long lVal = Long.parseLong(strValueString);
            break;
          case TYPE_FLOAT:
            fVal = Float.parseFloat(strValueString);
            break;
          case TYPE_DOUBLE:
            double dVal = Double.parseDouble(strValueString);
            break;
          case TYPE_STRING:
            if(strValueString.length() < 1)
              bReturnValue = false;
            break;
          case TYPE_PARAMETER:
            int iParameterIndex = Integer.parseInt(strValueString);
            break;
          // These codes accept any string.
          case TYPE_BOOL:
          case TYPE_ARRAY:
          case TYPE_UNKNOWN:
            break;
          default:
            assert(false);
        }
      }
      catch(java.lang.NumberFormatException except)
      { // come here on number format error
        System.out.println("CControllerParameter.isValidValueString - NumberFormatException");
        bReturnValue = false;
      }
      
      return bReturnValue;
    }

    /**
     * Called with the value after unit conversion is undone but before the scaling factor is
     * divided out.
     */
    private void checkRange(double dValue) throws CControllerParameterException
    {
      if( (m_bMinCheckingEnabled == true) && (dValue < m_dMinValue))
        throw new CControllerParameterException();
      if( (m_bMaxCheckingEnabled == true) && (dValue > m_dMaxValue))
         throw new CControllerParameterException();
    }

    private String formatFractionDigits(double dValue, int iFractionDigits)
    {
      // Example: scaling 0.1 gives 1 digit and unit factor 1.0 gives 0, so 1 digit in all, and
      // 12.34 is formatted as "12.3".
      int iScalingFactorFractionDigits = getFractionDigits(m_dScalingFactor);
      int iUnitFractionDigits          = getFractionDigits(m_dUnitFactor);
      int iFractionDigitsToDisplay     = iScalingFactorFractionDigits + iUnitFractionDigits;
  
      DecimalFormat oNumberFormat = new DecimalFormat();
      oNumberFormat.setMaximumFractionDigits(iFractionDigitsToDisplay);
      oNumberFormat.setMinimumFractionDigits(iFractionDigitsToDisplay);
      // Grouping is turned off and the separator is forced to '.' whatever the default locale, so
      // the output parses again with Double.parseDouble on write.
      oNumberFormat.setGroupingUsed(false);
      DecimalFormatSymbols oDFS = oNumberFormat.getDecimalFormatSymbols();

      oDFS.setDecimalSeparator('.');
      oNumberFormat.setDecimalFormatSymbols(oDFS);
      String strValueString = oNumberFormat.format(dValue);

      return strValueString;
    }

    /**
     * Same formatting as formatFractionDigits, but the fraction-digit count comes from the caller;
     * with 6 digits, 1.5 becomes "1.500000".
     */
    private String formatFractionDigits_SettableFractionDigits(double dValue, int iFractionDigits)
    {
      DecimalFormat oNumberFormat = new DecimalFormat();
      oNumberFormat.setMaximumFractionDigits(iFractionDigits);
      oNumberFormat.setMinimumFractionDigits(iFractionDigits);
      oNumberFormat.setGroupingUsed(false);
      DecimalFormatSymbols oDFS = oNumberFormat.getDecimalFormatSymbols();

      oDFS.setDecimalSeparator('.');
      oNumberFormat.setDecimalFormatSymbols(oDFS);
      String strValueString = oNumberFormat.format(dValue);

      return strValueString;
    }
    
    /**
     * Returns the rounded size of the factor's base-10 exponent: 0.01 gives 2, 1.0 gives 0, and
     * 1.8 gives 0 because its log10 of about 0.26 rounds to 0.
     */
    private int getFractionDigits(double dFactor)
    {
      double dNatLog        = Math.log(dFactor);
      double dLog10         = Math.log(10.0);         // 10 ist die Basis des Logarithmus
      // The absolute value makes large factors count too, so 1000 also gives 3.
      int    iFractionDigits = Math.abs((int)(double)Math.round((dNatLog/dLog10)));
      
      return iFractionDigits;
    }
    
    /**
     * Only the integer types, TYPE_SIGN8 to TYPE_UNSIGN32, are limited. Char, float, double and other codes pass
     * unchecked.
     */
    private void checkForOverflow(double dValue) throws CControllerParameterException
    {
      // Throws CControllerParameterException through checkIsWithinMinMax when an integer type's
      // raw value is outside its range.
      switch(m_iType)
      {
        case TYPE_CHAR:
          break;
        case TYPE_SIGN8:
        case TYPE_UNSIGN8:
        case TYPE_SIGN16:
        case TYPE_UNSIGN16:
        case TYPE_SIGN24:
        case TYPE_UNSIGN24:
        case TYPE_SIGN32:
        case TYPE_UNSIGN32:
          checkIsWithinMinMax( dValue);
          break;
        case TYPE_FLOAT:
          break;
        case TYPE_DOUBLE:
          break;
        default:
          break;
      }
    }

    /**
     * Both limits are inclusive. For example, TYPE_SIGN8 accepts -128 to 127.
     */
    private void checkIsWithinMinMax(double dValue) throws CControllerParameterException
    {
      double dMax = getMax();
      double dMin = getMin();
    
      // Fractions count, so for TYPE_UNSIGN8 a value of 255.5 fails while 255.0 passes.
      if(dValue > dMax)
      {
        throw new CControllerParameterException();
      }
      if(dValue < dMin)
      {
        throw new CControllerParameterException();
      }
    }
    
    /**
     * This is the largest value for the integer types, e.g. 255 for TYPE_UNSIGN8 and 4294967295 for
     * TYPE_UNSIGN32. Other codes return 0 and are not range-checked.
     */
    private double getMax()
    {
      // Starts at 0, which is what non-integer codes return.
      double dMax = 0;
      
      switch(m_iType)
      {
        case TYPE_CHAR:
          break;
        case TYPE_SIGN8:
          // Signed types allow up to 2^(bits-1) - 1, and unsigned types up to 2^bits - 1; every
          // such value fits exactly in a double.
          dMax = Math.pow(2,7) - 1.0;
          break;
        case TYPE_UNSIGN8:
          dMax = Math.pow(2,8) - 1.0;
          break;
        case TYPE_SIGN16:
          dMax = Math.pow(2,15) - 1.0;
          break;
        case TYPE_UNSIGN16:
          dMax = Math.pow(2,16) - 1.0;
          break;
        case TYPE_SIGN24:
          dMax = Math.pow(2,23) - 1.0;
          break;
        case TYPE_UNSIGN24:
          dMax = Math.pow(2,24) - 1.0;
          break;
        case TYPE_SIGN32:
          dMax = Math.pow(2,31) - 1.0;
          break;
        case TYPE_UNSIGN32:
          dMax = Math.pow(2,32) - 1.0;
          break;
        case TYPE_FLOAT:
          break;
        case TYPE_DOUBLE:
          break;
        default:
          break;
      }
      return dMax;
    }

    /**
     * This is the smallest value for the integer types: negative powers of two for the signed
     * codes and 0 for the unsigned ones. Other codes return 0.
     */
    private double getMin()
    {
      // Starts at 0, which serves both the unsigned types and the unchecked codes.
      double dMin = 0;
      
      switch(m_iType)
      {
        case TYPE_CHAR:
          break;
        case TYPE_SIGN8:
          // Signed types allow down to -2^(bits-1), so TYPE_SIGN16 allows down to -32768.
          dMin = -(Math.pow(2,7));
          break;
        case TYPE_UNSIGN8:
          dMin = 0.0;
          break;
        case TYPE_SIGN16:
          dMin = -(Math.pow(2,15));
          break;
        case TYPE_UNSIGN16:
          dMin = 0.0;
          break;
        case TYPE_SIGN24:
          dMin = -(Math.pow(2,23));
          break;
        case TYPE_UNSIGN24:
          dMin = 0.0;
          break;
        case TYPE_SIGN32:
          dMin = - (Math.pow(2,31));
          break;
        case TYPE_UNSIGN32:
          dMin = 0.0;
          break;
        case TYPE_FLOAT:
          break;
        case TYPE_DOUBLE:
          break;
        default:
          break;
      }
      return dMin;
    }
}
