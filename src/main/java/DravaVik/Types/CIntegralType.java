/*
 * Stores each integral value in a long field that subclasses read and write during their raw
 * conversions.
 */
package DravaVik.Types;

/**
 * This class provides functionality common to all integral types.
 */
public abstract class CIntegralType extends CType {

    protected long m_lValue = 0;

    @Override
    public long getIntegralValue() {
        return m_lValue;
    }

    @Override
    public void setIntegralValue(long value) {
        this.m_lValue = value;
    }

    @Override
    public double getFloatingValue() {
        return (double)m_lValue;
    }

    @Override
    public void setFloatingValue(double value) {
        // Rounds to the nearest long with halves going up, so 2.5 becomes 3 and -2.5 becomes -2.
        m_lValue = Math.round(value);
    }

    @Override
    public String getStringValue() {
        return Long.toString(m_lValue);
    }

    @Override
    public void setStringValue(String s) {
        m_lValue = Long.parseLong(s);
    }
}
