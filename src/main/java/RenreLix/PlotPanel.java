package RenreLix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

public class PlotPanel extends JPanel {
	private final int m_borderTop = 30;
	private final int m_borderLeft = 70;
	private final int m_borderBottom = 30;
	private int m_xAxisLength;
	private int m_yAxisLength;
	private int m_functionCode;
	private boolean m_drawFunctions = false;
	private double [] m_AMPL;
	private double [] m_T;
	private double [] m_MAG;
	private double [] m_W;
	private double [] m_P;
	private double m_Ts;
	private int m_minus3dBY;
	private static final long serialVersionUID = 1L;
	
	 PlotPanel(int width, int height, int p_functionCode) {
		super();
		setLayout( null );
		m_drawFunctions = false;
		m_functionCode = p_functionCode;
		m_xAxisLength = width - m_borderLeft ;
		m_yAxisLength = height - m_borderTop - m_borderBottom ;
	}

	 
	 PlotPanel(int width, int height, double[] p_AMPL, double [] p_T, double p_Ts ) {
			super();
			setLayout( null );
			m_drawFunctions = true;
			m_functionCode = 1;
			m_xAxisLength = width - m_borderLeft ;
			m_yAxisLength = height - m_borderTop - m_borderBottom ;
			m_AMPL = p_AMPL;
			m_T = p_T;
			m_Ts = p_Ts;

	 }

	 PlotPanel(int width, int height, double[] p_MAG, double [] p_W, double [] p_P ) {
			super();
			setLayout( null );
			m_drawFunctions = true;
			m_functionCode = 2;
			m_xAxisLength = width - m_borderLeft ;
			m_yAxisLength = height - m_borderTop - m_borderBottom ;
			m_MAG = p_MAG;
			m_W = p_W;
			m_P = p_P;
			

	 }

	public void paint(Graphics g) {
		GeneralPath path = new GeneralPath();
		GeneralPath path1 = new GeneralPath();

		float dashingPattern1[] = { 10f, 6f };
		BasicStroke dottedLineStroke = new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.5f, dashingPattern1, 0.0f);
		BasicStroke normalLineStroke = new BasicStroke(2);
		BasicStroke rectangleStroke = new BasicStroke();
		Graphics2D g2 = (Graphics2D) g;
		super.paint(g);
		// fill the Plot with white color
		g2.setColor(Color.white);
		g2.fillRect(m_borderLeft, m_borderTop, m_xAxisLength - 1, m_yAxisLength - 1);
		g2.setColor(Color.black);
		
		if ( m_drawFunctions ) {
			// calculate the extreme values of the data, they are used to scale the axis accordingly
			// as painting begins at the top left corner the y axis has its top value at 0,
			// so the y coordinates are subtracted from the bottom line of the plot

			// function code 1 means discrete step response
			if ( m_functionCode == 1 ) {
				double  dMax = m_AMPL[0];
				// obtain max value
				for (int i = 0; i < m_AMPL.length; i++)  {
					if ( m_AMPL[i] > dMax )
						dMax = m_AMPL[i];
				}
				
				// rounding max value, better scaling
				dMax = Math.rint(dMax*10.0)/10.0;
				int scaled = 0;
				int counter = 1;
				// Picks the first multiple of 0.2 above the rounded maximum and adds one more 0.2
				// of headroom; e.g. a max of 1.03 rounds to 1.0, the first multiple above is 1.2,
				// so the axis tops out at 1.4.
				while (scaled == 0) {
					if ( dMax < 0.2*counter) {
						dMax = dMax + (0.2*counter-dMax)+0.2;
						scaled = 1;
					} else {
						counter++;
					}
				}
				
				float xstart = m_borderLeft + 2;
				float ystart = m_borderTop + m_yAxisLength;

				for( int i = 0; i < m_AMPL.length; i++ ) {
					// calculating x and y coordinates that scale exactly into the painting area
					float x = m_xAxisLength * i / m_AMPL.length + xstart;
					float y = ystart - (float) (m_AMPL[i] / dMax * m_yAxisLength);
					if ( i == 0 )
						path.moveTo(x, y);
					else
					{
						float y0 = ystart - (float) (m_AMPL[i-1] / dMax * m_yAxisLength);
						path.lineTo(x,y0);
						path.lineTo(x,y);						
					}	
					// adds x axis values
					switch ( i % 5 ) {
					case 0:
						if (i !=0) {
							g2.setColor(Color.lightGray);
							g2.setStroke(dottedLineStroke);
							g2.drawLine((int)x, (int)ystart , (int)x, m_borderTop);
							g2.setColor(Color.gray);
							// The label is the sample time in ms rounded to one decimal: with m_Ts
							// = 0.01 and i = 5 it prints 50.0.
							g2.drawString(String.valueOf(Math.rint(m_Ts*1000*i*10)/10.0), x-5, ystart + 20);
						}
					// case 0 falls through to an empty default, so only every fifth sample gets a
					// grid line and a time label, and the first sample never does.
					default:
					}
				}

				
				// adds y axis values to the left
				double n = dMax/0.2 + 1;
				for (int i = 1 ; i < n ; i++ ) {
					// round values according to delta
					// create string to print text 
					String value = String.valueOf(Math.rint(i*0.2*10.0)/10.0);							
					g2.setColor(Color.gray);
					g2.drawString(value,(int)xstart-25, (int)(ystart-m_yAxisLength/(n-1)*i) + 3);
					g2.setColor(Color.lightGray);
					g2.setStroke(dottedLineStroke);
					g2.drawLine((int)xstart,(int)(ystart-m_yAxisLength/(n-1)*i), (int)(xstart + m_xAxisLength), (int)(ystart-m_yAxisLength/(n-1)*i));	

				}

				
				// draw plot/curve 
				g2.setColor(Color.red);
				g2.setStroke(normalLineStroke);
				g2.draw(path);

			}
			// function code 2 means Bode diagram
			if ( m_functionCode == 2 ) {
				double  dMax = m_MAG[0];
				// obtain min and max values
				double minMag = m_MAG[0];
				for (int i = 0; i < m_MAG.length; i++)  {
					if ( m_MAG[i] > dMax )
						dMax = m_MAG[i];
					if ( m_MAG[i] < minMag )
						minMag = m_MAG[i];
				}
				
				double minValAbs = Math.abs(minMag);

				int scaled = 0;
				int minCounter = 1;
				// Rounds the size of the lowest magnitude up to the next multiple of 5 dB strictly
				// above it, so an exact multiple such as 10 becomes 15.
				while (scaled == 0) {
					if ( minValAbs < 5*minCounter) {
						minValAbs = minValAbs + (5*minCounter-minValAbs);
						scaled = 1;
					} else {
						minCounter++;
					}
				}

				scaled = 0;
				int counter = 1;
				while (scaled == 0) {
					if ( dMax < 5*counter) {
						dMax = dMax + (5*counter-dMax);
						scaled = 1;
					} else {
						counter++;
					}
				}
				
				float xstart = m_borderLeft + 2;
				// The zero-dB line sits counter grid rows of the five below the top, since each
				// row spans 5 dB; with a max of 12 dB counter is 3 and zero dB is three fifths of
				// the way down.
				float ystart = m_borderTop + (float)m_yAxisLength*counter/5.0f ;
				double phase_before = 0;
				int max_index = m_P.length;
				// unwrap phase jumps of 360 degrees and find the first index whose phase drops below -100 degrees
				for( int i = 0; i < m_P.length; i++ ) {
					double phase_val = m_P[i];
					if ( i > 0 )
						phase_before = m_P[i-1];
					
					if ( m_P[i] < -100 ) {
						max_index = i;
						break;
					}
					

					if ( Math.abs(phase_val-phase_before ) > 359 )  {
						m_P[i] = m_P[i] - 360;					
					}				
				}
				
				// maxy, miny and mid are computed but nothing below reads them.
				double maxy = m_P[0];
				double miny = m_P[0];
				double mid = m_P[0];

				for( int i = 0; i < m_P.length; i++ ) {	
					if ( m_P[i] > maxy )
						maxy = m_P[i];
					
					if ( m_P[i] < miny )
						miny = m_P[i];
				}
						
				mid = maxy;
				
				double midabs = Math.abs(miny);
				
				if ( midabs > mid) {
					mid = midabs;
				}


				
				double unten = 0.0f;
				double oben = 100;
				
				// drawing the dotted lines and draw the axis text for magnitude and phase
				
				for (int i = 0 ; i < 6 ; i++ ) {
					g2.setColor(Color.lightGray);
					g2.setStroke(dottedLineStroke);
					g2.drawLine((int)xstart, (int)(m_borderTop + m_yAxisLength/5.0f*i), (int)(xstart + m_xAxisLength), (int)(m_borderTop + m_yAxisLength/5.0f*i));
					g2.setColor(Color.gray);
					g2.drawString(String.valueOf((int)Math.rint(dMax- i*5)), (int)xstart-25, (int)(m_borderTop + m_yAxisLength/5.0f*i) + 3);
					// Phase labels run from 0 down to -100 degrees in 20-degree steps, matching
					// the fixed scale used for y_phase below.
					g2.drawString(String.valueOf((int)Math.rint(unten- i*(oben-unten)/5.0)),(int) xstart + 25 + m_xAxisLength, (int)(m_borderTop + m_yAxisLength/5.0f*i) + 3);

				}
				
				// -3 dB reference line
				g2.setColor(Color.gray);
				// -3 dB lies dMax+3 dB below the top label, and each 1/25 of the height is 1 dB.
				m_minus3dBY = m_borderTop + (int)(m_yAxisLength*(dMax+3)/25);
				g2.drawLine((int)xstart, m_minus3dBY, (int)xstart + m_xAxisLength - 1, m_minus3dBY);

				// The larger of the two rounded extremes replaces the scale before the curve is
				// drawn, while the axis labels above already used the rounded maximum.
				if ( minValAbs > dMax ) {
					dMax = minValAbs;
					counter = minCounter;
				}
				
				path.moveTo(xstart, ystart);

				float y_phase = (float)m_borderTop;
				path1.moveTo(xstart, y_phase);
				int wlast = 0;
				float shift_x = 0;
				int wlast_r = 0;
				for( int i = 0; i < m_W.length; i++ ) {
					boolean draw = false;
					wlast = (int)Math.rint(m_W[i]);
					
					if ( i > 0 )
						wlast_r = (int)Math.rint(m_W[i-1]);
					
					// points whose rounded frequency equals the previous one are skipped
					if ( wlast_r  == wlast ) 
						draw =true;
					
					// From the eleventh point on, every x is shifted left by the width of log(2)
					// on the log(10001) axis.
					if ( i >10 ) {
						shift_x = (float)( ((double)m_xAxisLength)*(Math.log((double) 2 )) / Math.log(10001)) ;
					}
					
					if ( draw == false) {
						// calculating x and y coordinates that scale exactly into the painting area
						float x = xstart + (float)( ((double)m_xAxisLength)*(Math.log((double) i)) / Math.log(10001) - shift_x);
						// the rest of the sweep lies right of the frame
						if ( x > xstart + m_xAxisLength )
							break;
						float y = ystart - (float)(m_MAG[i]/dMax*m_yAxisLength/5.0*counter);
						path.lineTo(x + 1.0f,y);
						
						if ( i < max_index ) {							
							y_phase = m_borderTop - (float)(m_P[i]/oben*m_yAxisLength);
							path1.lineTo(x + 1.0f,y_phase);							
						}
					}
				}

				// width of one frequency decade in pixels
				int winkel = m_xAxisLength/4;
				for ( int i = 1; i <=10; i++) {
					g2.setStroke(dottedLineStroke);
					int base = (int)(Math.log(i)*winkel/Math.log(10)+xstart+0.5);
					for ( int j = 0; j < 4; j++) {
						g2.setColor(Color.lightGray);
						g2.drawLine(base + j*winkel, m_borderTop+m_yAxisLength,base  + j*winkel, m_borderTop);
					}
					
				}
				
				for ( int i = 0; i < 5; i++) {
					int number = (int)(Math.pow(10, i));
					String value = String.valueOf(number);
					g2.setColor(Color.gray);
					g2.drawString(value, (int)(Math.log(number)*winkel/Math.log(10)+xstart)-5, m_borderTop + m_yAxisLength + 20);

				}
				
				// draw plot/curve 
				g2.setColor(Color.red);
				g2.setStroke(normalLineStroke);
				g2.draw(path);

				// draw phase line
				g2.setColor(Color.blue);
				g2.setStroke(normalLineStroke);
				g2.draw(path1);
					
			}

		}
				

		// border around the plot
		g2.setColor(Color.black);
		g2.setStroke(rectangleStroke);
		g2.drawRect(m_borderLeft, m_borderTop, m_xAxisLength, m_yAxisLength);

		if ( m_functionCode == 1 ) {
			g2.drawString("Time (ms)",m_borderLeft+m_xAxisLength-45,m_borderTop + m_yAxisLength+37);
			g2.setColor(Color.black);
			g2.drawString("Discrete Step Response", m_borderLeft, m_borderTop + m_yAxisLength+37);
			g2.setColor(Color.red);
			g2.drawString("Amplitude", 25, 18);
		}
		
		if ( m_functionCode == 2 ) {
			g2.drawString("Frequency (rad/s)",m_borderLeft+m_xAxisLength-84,m_borderTop + m_yAxisLength+37);
			g2.setColor(Color.black);
			g2.drawString("Bode Diagram", m_borderLeft, m_borderTop + m_yAxisLength+37);
			g2.setColor(Color.red);
			g2.drawString("Magnitude (dB)", 0, 18);
			g2.setColor(Color.blue);
			g2.drawString("Phase (deg)",m_borderLeft+m_xAxisLength+25, 18);
			g2.setColor(Color.darkGray);
			g2.drawString("-3 dB", m_borderLeft + 10, (m_drawFunctions ? m_minus3dBY : m_borderTop+m_yAxisLength/25*8)-5);
		}
	
	}
}
