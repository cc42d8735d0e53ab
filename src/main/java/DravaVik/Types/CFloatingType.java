/*
 * Stores each floating value as a double shared with subclasses; integral access converts to and
 * from it.
 */
package DravaVik.Types;

/**
 * This class provides functionality common to all floating point types.
 */
public abstract class CFloatingType extends CType {

    protected double m_dValue = 0.0;

    @Override
    public long getIntegralValue() {
        // The cast truncates toward zero, so -2.7 returns -2.
        return (long)m_dValue;
    }

    @Override
    public void setIntegralValue(long value) {
        m_dValue = (double)value;
    }

    @Override
    public double getFloatingValue() {
        return m_dValue;
    }

    @Override
    public void setFloatingValue(double value) {
        this.m_dValue = value;
    }
}
