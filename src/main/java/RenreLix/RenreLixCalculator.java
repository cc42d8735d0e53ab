/*
 * Tunes discrete PI current-controller and observer gains for one motor axis by repeated
 * simulation. calculateGains reads the motor limits and computes Kp once from the starting
 * bandwidth. It then finds Ki by an integer scan, places controller and observer poles, builds a
 * second-order closed-loop model, and measures overshoot, settling samples and -3 dB bandwidth
 * from its step and frequency responses. A first loop widens the bandwidth until settling fits,
 * and a second rescales Ki until the overshoot falls inside the band. Results land in fields read
 * by the getters, and dstep and dbode also store their arrays in m_step and m_bode.
 */
package RenreLix;

import java.util.ArrayList;

/**
 *
 * Program always uses the R value which is half of the RTT.
 *
 */

public class RenreLixCalculator {

	/**
	 * Kp and Ki are the continuous PI gains; the _C pair belongs to the discrete controller and
	 * the _O pair to the observer.
	 */
	private double m_Kp, m_Ki, m_Kp_C, m_Ki_C, m_Kp_O, m_Ki_O;
	/**
	 * m_fbw starts as the motor's minimum bandwidth and ends as the measured -3 dB bandwidth.
	 * m_MpL and m_MpH bound the overshoot in percent, and m_TsMax is compared against settling
	 * measured in samples.
	 */
	private double m_fbw, m_Mp, m_MpL, m_MpH, m_ts, m_TsMax, m_OBw, m_ODr;
	private double m_Rtt, m_R, m_L, m_Ts;
	private double[][] m_step, m_bode;

	/**
	 * motor_axis is expected to be "d" or "q"; any other value leaves m_L unchanged. Throws
	 * RenreLixException when Kp is not positive or after 200 tuning passes.
	 */
	public void calculateGains(Motor motor , String motor_axis) throws RenreLixException {
		m_fbw = motor.getBwMin();
		m_MpL = motor.getMpL();
		m_MpH = motor.getMpH();
		m_TsMax = motor.getTsMax();
		m_OBw = motor.getOBw();
		m_ODr = motor.getODr();
		m_R = motor.getRtt()/2.0;

		if ( "d".equals(motor_axis) ) {
			m_L = motor.getLd();
		}
		if ( "q".equals(motor_axis) ){
			m_L = motor.getLq();
		}
		m_Ts = motor.getTs();

		// R is rounded to 6 decimals and L to 9, e.g. L = 0.0012345678 becomes 0.001234568.
		m_R = (double) Math.round(m_R * 1000000)/1000000;
		m_L = (double) Math.round(m_L * 1000000000)/1000000000;

		boolean parameters_ok = false;
		boolean Mp_ok = false;
		double Mp = 0;
		double Mp_incrementer = 1;
		double settling_time = 0;
		double bw = 0;
		int counter = 0;

		// Kp is computed here only, from the starting m_fbw; later bandwidth changes affect Ki but
		// not Kp.
		this.calculateKp();

		// Both inner loops share counter, so the 200-pass limit covers them together.
		while ((parameters_ok == false) | (Mp_ok == false)) {
			while (parameters_ok == false) {
				counter++;
				if(counter == 201) {
					throw new RenreLixException("No result. Calculation cancelled.");
				}
				m_Ki = this.calculateKi(motor);
				double[] kp_ki_C = this.placePolesForController();
				m_Kp_C = kp_ki_C[0];
				m_Ki_C = kp_ki_C[1];
				double[] kp_ki_O = this.calculateObserverGains();
				m_Kp_O = kp_ki_O[0];
				m_Ki_O = kp_ki_O[1];
				double[] discreteCurrentLoop = this.calculateDiscreteMotorModel();
				double[] ts_mp_k_calculated = this.simulateCurrentLoop(discreteCurrentLoop);
				// Overshoot is floored to whole percent and settling to whole samples, while
				// bandwidth is rounded to 2 decimals.
				Mp = Math.floor(ts_mp_k_calculated[0]);
				settling_time = Math.floor(ts_mp_k_calculated[1]);
				bw = Math.round(ts_mp_k_calculated[2]*100)/(double)100;

				// Each slow result widens the target bandwidth by 50, e.g. 500 to 550, which
				// changes the Ki found on the next pass.
				if (settling_time > m_TsMax) {
					m_fbw = m_fbw + 50;
					m_fbw = Math.floor(m_fbw);
				}else {
					parameters_ok = true;
				}
			}
			while (Mp_ok == false) {
				counter++;
				if(counter == 201) {
					throw new RenreLixException("No result. Calculation cancelled.");
				}

				// The factor multiplies the current m_Ki on every pass, so its effect compounds.
				// It is changed by 0.05, starting again from 1 when the overshoot crosses the band so
				// that Ki always moves toward it, and rounded to 2 decimals to avoid drift.
				m_Ki = m_Ki * Mp_incrementer;
				double[] kp_ki_C = this.placePolesForController();
				m_Kp_C = kp_ki_C[0];
				m_Ki_C = kp_ki_C[1];
				double[] kp_ki_O = this.calculateObserverGains();
				m_Kp_O = kp_ki_O[0];
				m_Ki_O = kp_ki_O[1];
				double[] discreteCurrentLoop = this.calculateDiscreteMotorModel();
				double[] ts_mp_k_calculated = this.simulateCurrentLoop(discreteCurrentLoop);
				Mp = Math.floor(ts_mp_k_calculated[0]);
				settling_time = Math.floor(ts_mp_k_calculated[1]);
				bw = Math.round(ts_mp_k_calculated[2]*100)/(double)100;

				if ((( Mp >= m_MpL ) & ( Mp <= m_MpH ))) {
					Mp_ok = true;
				}
				// Example: overshoot above the band gives min(1,1)-0.05 = 0.95, then 0.90, so Ki
				// is scaled by 0.95 and then 0.90. A later undershoot resets the factor to
				// max(0.90,1)+0.05 = 1.05.
				if (Mp > m_MpH) {
					Mp_ok = false;
					Mp_incrementer =   (double) Math.round((Math.min(Mp_incrementer, 1) - 0.05) * 100) / (double)100;
				}
				if (Mp < m_MpL) {
					Mp_ok = false;
					Mp_incrementer =  (double) Math.round((Math.max(Mp_incrementer, 1) + 0.05) * 100) / (double) 100;
				}
			}
			// Both branches break, so the outer loop body runs once; a slow result only raises
			// m_MpL by 2 and sets Mp_ok before leaving.
			if (settling_time > m_TsMax) {
				m_MpL = m_MpL + 2;
				if (m_MpL == m_MpH) {
					Mp_ok = true;
				}else {
					Mp_ok = false;
				}
				break;
			}else {
				break;
			}
		}

		m_Kp_C = (double) Math.round(m_Kp_C * 10000) / (double)10000;
		// Integral gains are divided by the sample time to give per-second values, e.g. 0.01 /
		// 0.0001 = 100, then rounded to 4 decimals.
		m_Ki_C = (double) Math.round((m_Ki_C/m_Ts) * 10000) / (double)10000;
		m_Kp_O = (double) Math.round(m_Kp_O * 10000)/(double)10000;
		m_Ki_O = (double) Math.round((m_Ki_O/m_Ts) * 10000)/(double)10000;
		bw = (double) Math.round(bw*100)/(double)100;
		Mp = Math.round(Mp);
		settling_time = Math.round(settling_time);
		// The reported bandwidth is the measured one, not the target that was searched.
		m_fbw = bw;
		m_Mp = Mp;
		m_ts = settling_time;
	}

	/**
	 * Example: fbw 1000, L 0.001, R 0.5 gives 2π·1000·0.001 − 0.5 ≈ 5.783.
	 */
	private double calculateKp() throws RenreLixException{
		this.m_Kp = 2*Math.PI*this.m_fbw*this.m_L - this.m_R;
		if ( this.m_Kp <= 0 ) {
			throw new RenreLixException("Calculation failed. Kp <= 0");
		}
		return this.m_Kp;
	}

	private double calculateKi(Motor motor) {
		MatlabLike matlab = new MatlabLike();
		return matlab.fzero(motor);
	}


	/**
	 * Returns the closed-loop magnitude at the target frequency minus 0.707, so a sign change
	 * marks the Ki where the gain reaches the -3 dB level. It uses zero Ki/Kp, natural frequency
	 * sqrt(Ki/L) and damping (R+Kp)/(2·sqrt(Ki·L)).
	 */
	private double functionOfKi(double Ki) {
		double y, z;

		z = Ki/this.m_Kp;
		double Mp_temp = (this.m_R+this.m_Kp)/(2*Math.sqrt(Ki*this.m_L));
		double wn = Math.sqrt(Ki/this.m_L);
		double w = 2*Math.PI*this.m_fbw;
		y = Math.sqrt(1+(w/z)*(w/z))/Math.sqrt((1-(w/wn)*(w/wn))*(1-(w/wn)*(w/wn))+(2*Mp_temp*w/wn)*(2*Mp_temp*w/wn)) - 0.707;
		return y;

	}

	/**
	 * C1 and C2 discretise the R-L plant over one sample. M1 is real for damping up to 1 and
	 * imaginary above it, so the cosine receives a real or an imaginary argument. Kp_C = (C2 −
	 * e^(−2ζωnT))/C1, and Ki_C is the real part of (1 + C2 − 2e^(−ζωnT)·cos)/C1 minus Kp_C.
	 */
	private double[] placePolesForController() {
		double wn = Math.sqrt(this.m_Ki/this.m_L);
		double Mp = (this.m_R+this.m_Kp)/(2*wn*this.m_L);

		double C1 = (1/this.m_R)*(1-(Math.pow(Math.E,((-this.m_R*this.m_Ts)/this.m_L))));
		double C2 = Math.pow(Math.E,((-this.m_R*this.m_Ts)/this.m_L));

		Complex M1;

		if ( Mp <= 1 ) {
			M1 = new Complex(Math.sqrt(1-Mp*Mp));
		} else {
			M1 = new Complex(0, Math.sqrt(Mp*Mp - 1));

		}

		Complex M2 = new Complex();
		Complex M3 = new Complex(this.m_Ts*wn);
		Complex M5 = M1.mult(M3);

		double M51 = M5.getReal();
		double M52 = M5.getImag();

		Complex M7 = M2.cosine(M51, M52);

		Complex M8 = new Complex(-2*Math.pow(Math.E,((-Mp*wn)*this.m_Ts)));
		Complex M10 = M7.mult(M8);
		double K_p_controller =  ( C2 - Math.pow(Math.E,((-2*Mp*wn)*this.m_Ts)))/C1;
		Complex M11 = new Complex(1 + C2);
		Complex M13 = M11.add(M10);
		Complex M14 = new Complex(1/C1);
		Complex M16 = M13.mult(M14);
		Complex M18 = M16.add(-K_p_controller);
		double K_i_controller = M18.getReal();

		return new double[]{K_p_controller, K_i_controller};
	}

	/**
	 * Uses the same pole-placement form as the controller, with damping m_ODr and bandwidth m_OBw
	 * in Hz, but the gains are not divided by C1.
	 */
	private double[] calculateObserverGains() {
		double M = this.m_ODr;
		double W0 = 2*Math.PI * this.m_OBw;
		double T = m_Ts;
		double C1 = (1/this.m_R)*(1-(Math.pow(Math.E,((-this.m_R*this.m_Ts)/this.m_L))));
		double C2 = Math.pow(Math.E,((-this.m_R*this.m_Ts)/this.m_L));

		Complex M1;

		if ( M <= 1 ) {
			M1 = new Complex(Math.sqrt(1-M*M));
		} else {
			M1 = new Complex(0, Math.sqrt(M*M - 1));

		}

		Complex M3 = new Complex(T * W0);
		Complex M5 = M1.mult(M3);

		double M51 = M5.getReal();
		double M52 = M5.getImag();

		Complex M7 = new Complex().cosine(M51, M52); //calculate cos

		Complex M8 = new Complex(-2*Math.pow(Math.E,(-M*W0*T)));
		Complex M10 = M7.mult(M8);

		double K_p_observer =  C2 - Math.pow(Math.E,(-2*M*W0*T));
		Complex M11 =  new Complex(1+C2);
		Complex M13 = M11.add(M10);

		double K_i_observer =  (M13.getReal() - K_p_observer);

		return new double[]{K_p_observer, K_i_observer};
	}
	/**
	 * Coefficients are ordered {z² denominator, z¹ denominator, z⁰ denominator, z¹ numerator, z⁰
	 * numerator}, the order dstep and dbode read them in.
	 */
	private double[] calculateDiscreteMotorModel() {
		double C1 = (1/m_R)*(1-(Math.pow(Math.E,((-m_R*m_Ts)/m_L))));
		double C2 = Math.pow(Math.E,((-m_R*m_Ts)/m_L));
		double Kp_mult_C1 = C1*(m_Kp_C+m_Ki_C);
		double Kp__div_Kp_plus_Ki = (m_Kp_C/(m_Kp_C + m_Ki_C));

		return new double[]{1, (-(1+C2-Kp_mult_C1)),(C2-(Kp__div_Kp_plus_Ki*Kp_mult_C1)),Kp_mult_C1,-(Kp__div_Kp_plus_Ki*Kp_mult_C1)};
	}


	/**
	 * Returns {overshoot percent, settling sample index, -3 dB frequency in Hz}.
	 */
	private double[] simulateCurrentLoop(double[] DiscreteModel) {
		MatlabLike matlab = new MatlabLike();
		double[][] step = matlab.dstep(DiscreteModel,this.m_Ts);
		double[] step_t = step[0];
		double[] step_y = step[1];

		double rise_temp;
		double rise_max = step_y[0];
		int index = 0;

		// The last sample is not checked; index points one past the peak sample.
		for (int i=0;i<(step_y.length - 1);i++) {
			rise_temp = step_y[i];

			if (rise_temp > rise_max) {
				rise_max = rise_temp;
				index = i+1;
			}
		}

		// Example: a peak of 1.15 gives 15 percent overshoot.
		double Mp = ((rise_max-1)*100);


		int index2 = 0;


		// index2 ends one past the first sample at or after index with a value of at most 1.02. If
		// none qualifies, it ends at length − 1, which is 39.
		for (int i=0;i<(step_y.length - 1);i++) {

			index2 = i+1;
			if (step_y[i] <= 1.02 && index2 > index) {
				break;
			}
		}

		double bode_y = 0;
		double[][] bode = matlab.dbode(DiscreteModel,this.m_Ts);
		double[] mag_db = bode[0];
		double[] freq = bode[1];

		// frequency at which the magnitude first drops to -3 dB
		for (int i=0;i<(mag_db.length);i++) {
			if ( mag_db[i] <= -3 ) {
				bode_y = freq[i];
				break;
			}
		}

		return new double[] {Mp, index2, bode_y};
	}

	public double getKp_C() {return this.m_Kp_C;}
	public double getKi_C() {return this.m_Ki_C;}
	public double getKp_O() {return this.m_Kp_O;}
	public double getKi_O() {return this.m_Ki_O;}
	public double getFbw() {return this.m_fbw;}
	public double getMp() {return this.m_Mp;}
	public double getTs() {return this.m_ts;}
	public double getTsamp() {return this.m_Ts;}
	public double[][] getStep() {return this.m_step;}
	public double[][] getBode() {return this.m_bode;}

	class MatlabLike {
		private int m_i;

		/**
		 * Scans integer Ki upward from 1 while functionOfKi stays negative. Because the counter is
		 * incremented after each evaluation, the result is one above the first Ki that gave a
		 * non-negative value, or 1 if Ki = 1 already did.
		 */
		public double fzero(Motor motor) {
			this.m_i=1;
			double y;
			y = functionOfKi(this.m_i);


			if (y < 0) {
				this.m_i = 2;
				while (y < 0) {
					y = functionOfKi(this.m_i);
					this.m_i++;
				}
			}else {
				if (y < 0) {
					this.m_i = 2;
					while (y > 0) {
						y = functionOfKi(this.m_i);
						this.m_i++;
					}
				}
			}
			return this.m_i;
		}





		/**
		 * Evaluates (c2·z + c)/(a2·z² + a·z + b) at z = e^(jiT) for i in 1 rad/s steps. Frequency
		 * is stored as i/2π Hz, and the loop stops once that passes 10000 Hz, at i = 62839.
		 */
		public double[][] dbode(double[] DiscreteModel, double T) {
			double a2 = DiscreteModel[0]; // denominator -> z^2 cofactor
			double a =  DiscreteModel[1]; // denominator -> z^1 cofactor
			double b =  DiscreteModel[2]; // denominator -> z^0 cofactor
			double c2 = DiscreteModel[3]; // numerator -> z^1 cofactor
			double c =  DiscreteModel[4]; // numerator -> z^0 cofactor

			double numReal, mag;
			double denReal, denImag;
			double numImag;
			double hReal;
			double hImag;
			double y;

			ArrayList mag_list = new ArrayList();
			ArrayList freq_list = new ArrayList();
			ArrayList phase_list = new ArrayList();
			int bound = 0;
			int i = 0;
			do {
				numReal = c + c2*Math.cos(i*T);
				numImag = c2 * Math.sin(i*T);
				denReal = b + a*Math.cos(i*T) + a2*Math.cos(2*i*T);
				denImag = a*Math.sin(i*T) + a2*Math.sin(2*i*T);
				mag = Math.sqrt(numReal*numReal+numImag*numImag)/Math.sqrt(denReal*denReal+denImag*denImag);
				hReal = (numReal*denReal+numImag*denImag)/(denReal*denReal+denImag*denImag);
				hImag = (numImag*denReal-numReal*denImag)/(denReal*denReal+denImag*denImag);
				// atan gives only −90 to 90 degrees, so a negative real part shifts the phase by
				// 180 degrees.
				y = Math.atan(hImag/hReal)/(2*Math.PI)*360;
				if ((hReal < 0)&&(hImag >= 0)) {y = y+180;}
				if ((hReal < 0)&&(hImag < 0)) {y = y-180;}
				// ln(mag)/ln(10) is log10, so this is the magnitude in dB.
				mag_list.add( new Double(20*Math.log(mag)/Math.log(10)));
				freq_list.add( new Double(i/(2*Math.PI)));
				phase_list.add( new Double(y));
				bound = (int) (i/(2*Math.PI));
				i++;
			} while (bound <= 10000);


			Object[] mag_obj = mag_list.toArray();
			Object[] freq_obj = freq_list.toArray();
			Object[] phase_obj = phase_list.toArray();

			double[] mag_array = new double[mag_obj.length];
			double[] freq_array = new double[freq_obj.length];
			double[] phase_array = new double[phase_obj.length];
			for (i = 0; i<(mag_obj.length); i++) {
				mag_array[i] = ((Double) mag_obj[i]).doubleValue();
				freq_array[i] = ((Double) freq_obj[i]).doubleValue();
				phase_array[i] = ((Double) phase_obj[i]).doubleValue();
			}
			m_bode = new double[][] { mag_array, freq_array, phase_array };
			return m_bode;
		}

		/**
		 * Unit-step response by the difference equation y[k] = (c2 + c)·u − a·y[k−1] − b·y[k−2],
		 * with the leading denominator taken as 1. It produces 40 samples starting from y[0] = 0.
		 */
		public double[][] dstep(double[] DiscreteModel, double T) {

			int u = 1; // unit step input
			double c2 = DiscreteModel[3]; // numerator -> z^1 cofactor
			double c = DiscreteModel[4]; // numerator -> z^0 cofactor
			double b = DiscreteModel[2]; // denominator -> z^0 cofactor
			double a = DiscreteModel[1]; // denominator -> z^1 cofactor
			double a2 = DiscreteModel[0]; // denominator -> z^2 cofactor
			double[] y = new double[40];
			double[] t = new double[40];
			y[0] = 0;
			for (int i = 1; i <= 39; i++) {
				switch (i) {
				// At k = 1 only the z¹ numerator term has seen the step.
				case 1: {
					y[1] = c2 * u;
					break;
				}
				case 2: {
					y[2] = c2 * u + c * u - a * y[1];
					break;
				}
				default: {
					y[i] = c2 * u + c * u - a * y[i - 1] - b * y[i - 2];
				}

				}
				// The time axis is in seconds; t[0] keeps its default of 0.
				t[i] = i * T;
			}
			m_step = new double[][] { t, y };
			return m_step;
		}
	}
}
