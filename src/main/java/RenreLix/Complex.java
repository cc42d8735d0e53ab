package RenreLix;

public class Complex
{
	private double m_real, m_imag;

	Complex()
	{
		m_real = 0.0;
		m_imag = 0.0;
	}

	/**
	 * The imaginary part is left at the field default of 0.0.
	 */
	Complex(double _real)
	{
		m_real = _real;
	}

	Complex(double _real, double _imag)
	{
		m_real = _real;
		m_imag = _imag;
	}

	Complex add(Complex _val)
	{
		double real = m_real + _val.m_real;
		double imag = m_imag + _val.m_imag;
		return new Complex(real, imag);
	}

	public Complex add(double _val)
	{
		return new Complex(m_real + _val, m_imag);
	}

	public Complex mult(double _val)
	{
		return new Complex(_val * m_real, _val * m_imag);
	}

	public Complex mult(Complex _val)
	{
		double real = m_real * _val.m_real - m_imag * _val.m_imag;
		double imag = m_real * _val.m_imag + m_imag * _val.m_real;
		return new Complex(real, imag);
	}

	/**
	 * Uses cos(a+ib) = cos a cosh b - i sin a sinh b.
	 */
	public Complex cosine(double _argreal, double _argimag) // get the cosine
															// of a complex
															// number as a
															// complex number
	{
		double real = Math.cos(_argreal) * (Math.pow(Math.E, _argimag) + Math.pow(Math.E, -_argimag)) / 2;
		double imag = -Math.sin(_argreal) * (Math.pow(Math.E, _argimag) - Math.pow(Math.E, -_argimag)) / 2;
		return new Complex(real, imag);
	}

	/**
	 * The argument is ignored; the cosine is taken of this instance, by the identity above.
	 */
	public Complex cosine(Complex _val) // get the cosine of this complex number
										// as a complex number
	{
		double real = Math.cos(m_real) * (Math.pow(Math.E, m_imag) + Math.pow(Math.E, -m_imag)) / 2;
		double imag = -Math.sin(m_real) * (Math.pow(Math.E, m_imag) - Math.pow(Math.E, -m_imag)) / 2;
		return new Complex(real, imag);
	}

	public double getReal()
	{
		return m_real;
	}

	public double getImag()
	{
		return m_imag;
	}
}
