/*
 * Holds plain double values for control-panel settings, overshoot compensation and motor
 * parameters. Each value is set and read through a matching setter and getter, with no checks and
 * no derived values. All fields start at 0.0 except m_ODr, which starts at 1.0, so getODr gives
 * 1.0 until setODr is called.
 */
package RenreLix;

public class Motor
{
	// Control Panel
	private double m_Ts;
	private double m_BwMin;
	private double m_TsMax;
	private double m_MpL;
	private double m_MpH;
	// Overshoot Compensation Panel
	private double m_OBw;
	private double m_ODr = 1.0;
	// Motor Parameters
	private double m_Rtt;
	private double m_Ld;
	private double m_Lq;

	/**
	 * Leaves every field at its initializer. Callers fill values through the setters in any order,
	 * since no setter depends on another.
	 */
	public Motor()
	{
	}

	//
	// Control panel
	//
	public void setTs(double _Parameter)
	{
		m_Ts = _Parameter;
	}

	public void setBwMin(double _Parameter)
	{
		m_BwMin = _Parameter;
	}

	public void setMpL(double _Parameter)
	{
		m_MpL = _Parameter;
	}

	public void setMpH(double _Parameter)
	{
		m_MpH = _Parameter;
	}

	public void setTsMax(double _Parameter)
	{
		m_TsMax = _Parameter;
	}

	//
	// Overshoot compensation
	//
	public void setOBw(double _Parameter)
	{
		m_OBw = _Parameter;
	}

	/**
	 * Accepts any double, including zero or negative values, since no range is checked.
	 */
	public void setODr(double _Parameter)
	{
		m_ODr = _Parameter;
	}

	//
	// Motor parameters
	//
	public void setRtt(double _Parameter)
	{
		m_Rtt = _Parameter;
	}

	public void setLd(double _Parameter)
	{
		m_Ld = _Parameter;
	}

	public void setLq(double _Parameter)
	{
		m_Lq = _Parameter;
	}

	//
	// Control panel
	//
	public double getTs()
	{
		return m_Ts;
	}

	public double getBwMin()
	{
		return m_BwMin;
	}

	public double getTsMax()
	{
		return m_TsMax;
	}

	public double getMpL()
	{
		return m_MpL;
	}

	public double getMpH()
	{
		return m_MpH;
	}

	//
	// Overshoot compensation
	//
	public double getOBw()
	{
		return m_OBw;
	}

	public double getODr()
	{
		return m_ODr;
	}

	//
	// Motor parameters
	//
	public double getRtt()
	{
		return m_Rtt;
	}

	public double getLd()
	{
		return m_Ld;
	}

	public double getLq()
	{
		return m_Lq;
	}
}
