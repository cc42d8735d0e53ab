/*
 * Keeps the value as text and converts it on demand to and from numbers.
 */
package DravaVik.Types;

/**
 * This class provides functionality common to all string types.
 */
public abstract class CStringType extends CType {

    protected String m_strValue = "";

    @Override
    public long getIntegralValue() {
        // Throws NumberFormatException if the text is not a decimal integer, such as "3.5".
        return Long.parseLong(m_strValue);
    }

    @Override
    public void setIntegralValue(long value) {
        m_strValue = Long.toString(value);
    }

    @Override
    public double getFloatingValue() {
        return Double.parseDouble(m_strValue);
    }

    @Override
    public void setFloatingValue(double value) {
        // Double.toString turns 3 into "3.0", which getIntegralValue cannot parse back.
        m_strValue = Double.toString(value);
    }

    @Override
    public String getStringValue() {
        return m_strValue;
    }

    @Override
    public void setStringValue(String value) {
        this.m_strValue = value;
    }
}
