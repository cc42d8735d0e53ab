/*
 * Swing window that turns filter settings into digital filter coefficients, plots their frequency
 * response and writes them to a text file. The frame holds three tabs. On Calculate, the input
 * pane fills five-entry numerator and denominator arrays and hands them to the Bode pane. The Bode
 * pane's dbode evaluates magnitude and phase over a logarithmic frequency sweep, and PlotPanel
 * draws the result. The output pane later reads the same arrays through getCoeffNumer,
 * getCoeffDenom, getMode and getDescription. The coefficient arrays and the sample period m_fTsamp
 * are shared state that each Calculate overwrites in place, and the plot and file tabs stay
 * disabled until a Calculate passes its input checks.
 */
package WelriTec;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Frame that owns the three panes; the inner panes reach each other through these fields, for
 * example the input pane calls m_oBodePane.plot and enables tabs on m_otabbedPane.
 */
public class FilterGUI extends JFrame
{
	private JTabbedPane m_otabbedPane;
	private CInputPane 	m_oInputPane;
	private CBodePane 	m_oBodePane;
	private COutputPane m_oOutputPane;
	/**
	 * Sample period in seconds; seeds the Tsamp field and is overwritten from that field on every
	 * Calculate whose inputs all parse.
	 */
	private float m_fTsamp;
	
	private static final long serialVersionUID = 1L;

	public FilterGUI(float fTsamp)
	{
		super("Filter Calculator");
	        
	        // Must be assigned before createControls, which builds CInputPane and formats this
	        // value into the Tsamp field.
	        m_fTsamp = fTsamp;
	        
		setVisible(true);
		
		createControls();
		addWindowListeners();
	}

	/**
	 * Returns the input pane's own array rather than a copy, so later Calculate presses change
	 * what a caller already holds.
	 */
	public double[] getCoeffNumer()
	{
		return m_oInputPane.getCoeffNumer();
	}

	public double[] getCoeffDenom()
	{
		return m_oInputPane.getCoeffDenom();
	}
    
	/**
	 * Parses the mode field, which Calculate sets to 1, or to 2 for the notch plus low pass type.
	 */
	public int getMode()
	{
		return m_oInputPane.getMode();
	}

    private void createControls()
	{
		// Create a tabbed pane to display input, bode etc
		// -----------------------------------------------
		m_otabbedPane = new JTabbedPane(JTabbedPane.TOP);
	    
	    // The input pane's Calculate handler uses m_oBodePane and m_otabbedPane; both are assigned
	    // here, before any button can be pressed.
	    m_oBodePane = new CBodePane();
	    m_oInputPane = new CInputPane();
	    m_oOutputPane = new COutputPane();
	    
	    m_otabbedPane.addTab("Inputs and Coefficients", m_oInputPane);
	    m_otabbedPane.addTab("Bode Plot", m_oBodePane);
	    m_otabbedPane.addTab("Write Filter Parameters to File", m_oOutputPane);
	    
	    // Disable the bode plot and output tabs until the calculate button is pressed for the first time 
		m_otabbedPane.setEnabledAt(1, false);
		m_otabbedPane.setEnabledAt(2, false);

		pack();
		
		// Add the tabbed pane to contentPane
		// ----------------------------------
		getContentPane().add(m_otabbedPane);
		
		// set the size of the frame
		// -------------------------
		this.setSize(700,550);
		// Size is fixed at 700 by 550; PlotPanel computes its axes from fixed 600 by 450 values
		// rather than from the panel's actual size.
		this.setResizable(false);
		this.setVisible(true);
		
	}
    
    private void addWindowListeners()
	{
		// Adds a windowlistener to the frame, to dispose of it when the
		// user clicks the close button
		// -----------------------------------------------------------------------------
		
		addWindowListener( new WindowAdapter()
			{
				// Closing disposes only this frame; no exit call is made here.
				public void windowClosing( WindowEvent e ) {
					dispose();
				}
			}
		);
		
    }
    
    // Class To define the Input Pane
    // ==============================
    class CInputPane extends JPanel implements ActionListener
	{
		/**
		 * Sample rate in Hz, recomputed as 1/m_fTsamp on each Calculate; 1000 holds only until the
		 * first one.
		 */
		double m_dFreqSamp = 1000;
		/**
		 * fs divided by a frequency, so PI/samplesPerCycle equals PI·f/fs; reused and reassigned
		 * across the branches of Calculate.
		 */
		double samplesPerCycle;
		/**
		 * cot(PI·f/fs), called K below, the constant every coefficient formula uses; for fs 1000
		 * Hz and f 50 Hz the angle is 0.15708 and K ≈ 6.3138.
		 */
		double cotangent;
		
		// First order coefficients
		// * coeff[0] + coeff[1]*z^-1
		
		// Second order coefficients
		// * coeff[0] + coeff[1]*z^-1 + coeff[2]*z^-2
		
		double[] denomCoeffs = {0,0,0,0,0};
		/**
		 * Five slots, index k holding the coefficient of z^-k. Calculate zeroes both arrays first,
		 * so lower-order filters leave the higher slots at 0, and it changes them in place, so
		 * every holder sees the new values.
		 */
		double[] numerCoeffs = {1,0,0,0,0};
		
		private JLabel freq1Label;
		private JLabel freq2Label;
		private JLabel freq3Label;
		
		private JTextField tsampText;
		private JTextField freq1Text;
		private JTextField freq2Text;
		private JTextField freq3Text;
		
		private JTextField b0Text;
		private JTextField b1Text;
		private JTextField b2Text;
		private JTextField b3Text;
		private JTextField b4Text;
		
		private JTextField a0Text;
		private JTextField a1Text;
		private JTextField a2Text;
		private JTextField a3Text;
		private JTextField a4Text;
		
		private JTextField ModeText;
		
		public JButton buttonCalculate;
		
		private JComboBox filterType;
		/**
		 * The combo handler and Calculate compare the selected item against these exact strings,
		 * so renaming an entry means changing those comparisons too.
		 */
		private String typeStrings[] = {"Low Pass - first order", "Low Pass - second order", "Low Pass - second order - poles placed", "High Pass - first order", "High Pass - second order", "Notch - second order", "Notch - second order + Low Pass first order"};
		
		private JPanel input;
		private JPanel coeff;
		private JPanel input_coeff;
		private JPanel buttons;
		
		/**
		 * Shows at most eight decimals and drops trailing zeros, so 1.0 is displayed as 1.
		 */
		private NumberFormat m_oFormat = new DecimalFormat("#.########");
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * buildInputCoeffPanel sizes the input and coeff panels, so both of their builders must
		 * run before it.
		 */
		public CInputPane()
		{
			buttonCalculate = new JButton("Calculate");
			
			setLayout(new BorderLayout());
			buildInputPanel();
			buildCoeffPanel();
			buildInputCoeffPanel();
			buildButtonPanel();
			
			add(input_coeff, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}
		
		public double[] getCoeffNumer()
		 	{return numerCoeffs;}
		
		public double[] getCoeffDenom()
		 	{return denomCoeffs;}

		public int getMode()
                    {return Integer.parseInt(ModeText.getText());}
                
                /**
                 * Builds the '#'-prefixed header that COutputPane writes before the coefficients,
                 * e.g. '# Low Pass - first order', '# Tsamp = 0.00100000', '# Freq1 = 50', then '#
                 * '. Freq2 and Freq3 appear only while their fields are visible. It reads the
                 * fields as currently typed, which need not match the last Calculate.
                 */
                public String getDescription(){
                    String s = "# " + (String)filterType.getSelectedItem() + "\n";
                    s += "# Tsamp = " + tsampText.getText() + "\n";
                    s += "# Freq1 = " + freq1Text.getText();
                    if (freq2Text.isVisible()) 
                        s+= "\n# Freq2 = " + freq2Text.getText();
                    if (freq3Text.isVisible()) 
                        s+= "\n# Freq3 = " + freq3Text.getText();
                    s += "\n# \n";
                    return s;
                }
	
		private void buildInputPanel()
		{
			input = new JPanel();
			// Five rows of label and field pairs: type, Tsamp and up to three frequencies.
			input.setLayout(new GridLayout(5,2, 0, 5));
				
			JLabel typeLabel = new JLabel("Filter Type");
			filterType = new JComboBox(typeStrings);
			filterType.setSelectedIndex(0);
			input.add(typeLabel);
			input.add(filterType);
			
			JLabel tsampLabel = new JLabel("Sample Period (secs)");
                        // One integer digit and exactly eight decimals with '.' as separator, e.g.
                        // 0.001 shows as 0.00100000; Calculate parses this text back with
                        // Float.parseFloat.
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
                        numberFormat.setMinimumFractionDigits(8);
                        numberFormat.setMaximumFractionDigits(8);
                        numberFormat.setMinimumIntegerDigits(1);
                        numberFormat.setMaximumIntegerDigits(1);

			tsampText = new JTextField  (numberFormat.format(m_fTsamp));
			input.add(tsampLabel);
			input.add(tsampText);
			
			freq1Label = new JLabel("Freq - Cut-off (Hz)");
			freq1Text = new JTextField("50");
			input.add(freq1Label);
			input.add(freq1Text);
			
			freq2Label = new JLabel("Freq2 (Hz)");
			freq2Text = new JTextField("10");
			// Invisible until required
			freq2Label.setVisible(false);
			freq2Text.setVisible(false);
			input.add(freq2Label);
			input.add(freq2Text);
			
			freq3Label = new JLabel("Freq3 (Hz)");
			freq3Text = new JTextField("100");
			// Invisible until required
			freq3Label.setVisible(false);
			freq3Text.setVisible(false);
			input.add(freq3Label);
			input.add(freq3Text);
			
			TitledBorder border = BorderFactory.createTitledBorder("Inputs");
			input.setBorder(border);
			
			// Add listener to filterType combo to vary the sub-caption of the first parameter
			// as required
			filterType.addActionListener(this);
			
			// Enter in these text fields also reaches actionPerformed, but only the combo and the
			// Calculate button are acted on there.
			tsampText.addActionListener(this);
			
			freq1Text.addActionListener(this);
			freq2Text.addActionListener(this);
			freq3Text.addActionListener(this);
		}
		
		private void buildCoeffPanel()
		{	
			coeff = new JPanel();
			// Eleven rows: b0 to b4, a0 to a4 and the mode. All the fields are read-only and
			// change only through updateCoeffText or Calculate.
			coeff.setLayout(new GridLayout(11,2, 0, 5));
			
			JLabel b0Label = new JLabel("Numerator Coefficient - b0");
			b0Text = new JTextField("1");
			b0Text.setEditable(false);
			coeff.add(b0Label);
			coeff.add(b0Text);
			
			JLabel b1Label = new JLabel("Numerator Coefficient - b1");
			b1Text = new JTextField("0");
			b1Text.setEditable(false);
			coeff.add(b1Label);
			coeff.add(b1Text);
			
			JLabel b2Label = new JLabel("Numerator Coefficient - b2");
			b2Text = new JTextField("0");
			b2Text.setEditable(false);
			coeff.add(b2Label);
			coeff.add(b2Text);
			
			JLabel b3Label = new JLabel("Numerator Coefficient - b3");
			b3Text = new JTextField("0");
			b3Text.setEditable(false);
			coeff.add(b3Label);
			coeff.add(b3Text);
			
			JLabel b4Label = new JLabel("Numerator Coefficient - b4");
			b4Text = new JTextField("0");
			b4Text.setEditable(false);
			coeff.add(b4Label);
			coeff.add(b4Text);
			
			JLabel a0Label = new JLabel("Denominator Coefficient - a0");
			a0Text = new JTextField("0");
			a0Text.setEditable(false);
			coeff.add(a0Label);
			coeff.add(a0Text);
			
			JLabel a1Label = new JLabel("Denominator Coefficient - a1");
			a1Text = new JTextField("0");
			a1Text.setEditable(false);
			coeff.add(a1Label);
			coeff.add(a1Text);
			
			JLabel a2Label = new JLabel("Denominator Coefficient - a2");
			a2Text = new JTextField("0");
			a2Text.setEditable(false);
			coeff.add(a2Label);
			coeff.add(a2Text);
			
			JLabel a3Label = new JLabel("Denominator Coefficient - a3");
			a3Text = new JTextField("0");
			a3Text.setEditable(false);
			coeff.add(a3Label);
			coeff.add(a3Text);
			
			JLabel a4Label = new JLabel("Denominator Coefficient - a4");
			a4Text = new JTextField("0");
			a4Text.setEditable(false);
			coeff.add(a4Label);
			coeff.add(a4Text);
                        
                        //mode text
                        JLabel modeLabel = new JLabel("Filter Mode");
			ModeText = new JTextField("1");
			ModeText.setEditable(false);
			coeff.add(modeLabel);
			coeff.add(ModeText);
			
			TitledBorder border = BorderFactory.createTitledBorder("Filter Coefficients + Mode");
			coeff.setBorder(border);
		}
		
		private void buildInputCoeffPanel()
		{	
			input_coeff = new JPanel();
			// Stacks input above coeff; equal minimum, preferred and maximum sizes keep BoxLayout
			// from stretching either panel.
			input_coeff.setLayout(new BoxLayout(input_coeff, BoxLayout.PAGE_AXIS)); 
			
			input.setMinimumSize(new Dimension(680, 140));
			input.setPreferredSize(new Dimension(680, 140));
			input.setMaximumSize(new Dimension(680, 140));
			
			coeff.setMinimumSize(new Dimension(680, 290));
			coeff.setPreferredSize(new Dimension(680, 290));
			coeff.setMaximumSize(new Dimension(680, 290));
			
			input_coeff.add(input);
			input_coeff.add(coeff);
		}
		
		
		private void buildButtonPanel()
		{	
			buttons = new JPanel();
			buttons.setLayout(new FlowLayout());
			
			buttons.add(buttonCalculate);
			
			buttonCalculate.addActionListener(this);
		}
		
		/**
		 * Both arrays need at least five entries; fields b0..b4 and a0..a4 map one to one onto
		 * indices 0..4.
		 */
		private void updateCoeffText(double[] n, double[] d)
		{
			b0Text.setText(m_oFormat.format(n[0]));
			b1Text.setText(m_oFormat.format(n[1]));
			b2Text.setText(m_oFormat.format(n[2]));
			b3Text.setText(m_oFormat.format(n[3]));
			b4Text.setText(m_oFormat.format(n[4]));

			a0Text.setText(m_oFormat.format(d[0]));
			a1Text.setText(m_oFormat.format(d[1]));
			a2Text.setText(m_oFormat.format(d[2]));
			a3Text.setText(m_oFormat.format(d[3]));
			a4Text.setText(m_oFormat.format(d[4]));
		}
		
		
		/**
		 * Handles two sources. The type combo only relabels the frequency fields and shows or
		 * hides them. The Calculate button parses the inputs, checks them against half the sample
		 * rate, recomputes both coefficient arrays, replots and enables the other tabs.
		 */
		public void actionPerformed(ActionEvent e)
		{
                    
                    
			if (e.getSource() == filterType)
			{	
				// Change the sub caption for the first frequency as required
				JComboBox cb = (JComboBox)e.getSource();
		        String iType = (String)cb.getSelectedItem();
		        // The type decides visibility: the poles-placed and plain notch types show freq2,
		        // the combined notch shows freq2 and freq3, and all others show freq1 only.
		        // Visibility also decides which fields Calculate checks and which getDescription
		        // writes.
		        if (iType.equals("Low Pass - second order - poles placed"))
		        {
		        	freq1Label.setText("Freq - First Pole (Hz)");
		        	freq2Label.setText("Freq - Second Pole (Hz)");
		        	freq2Label.setVisible(true);
		        	freq2Text.setVisible(true);
		        	freq3Label.setVisible(false);
		        	freq3Text.setVisible(false);
		        }
		        else if (iType.equals("Notch - second order"))
		        {
		        	freq1Label.setText("Freq - Center of Notch (Hz)");
		        	freq2Label.setText("Freq - Width of Notch @ 3dB (Hz)");
		        	freq2Label.setVisible(true);
		        	freq2Text.setVisible(true);
		        	freq3Label.setVisible(false);
		        	freq3Text.setVisible(false);
		        }
		        else if (iType.equals("Notch - second order + Low Pass first order"))
		        {
		        	freq1Label.setText("Freq - Center of Notch (Hz)");
		        	freq2Label.setText("Freq - Width of Notch @ 3dB (Hz)");
		        	freq3Label.setText("Freq - Cut-off - Low Pass (Hz)");
		        	freq2Label.setVisible(true);
		        	freq2Text.setVisible(true);
		        	freq3Label.setVisible(true);
		        	freq3Text.setVisible(true);
		        }
		        
						
		        else
		        {
		        	freq1Label.setText("Freq - Cut-off");
		        	freq2Label.setVisible(false);
		        	freq2Text.setVisible(false);
		        	freq3Label.setVisible(false);
		        	freq3Text.setVisible(false);
		        }
		        
			}
            
			if (e.getSource() == buttonCalculate)
			{
				// Calculate filter coefficients based on the filter sort 
				// (low pass/high pass etc) selected
				// -----------------------------------------------------
				double freq1Val = 50;
				double freq2Val = 10;
				double freq3Val = 100;
				
				try{
				// All three frequency fields are parsed even when hidden, so a non-numeric hidden
				// value still aborts with the error dialog. m_fTsamp is assigned last, only after
				// every frequency has parsed.
				freq1Val	= (Double.parseDouble(freq1Text.getText()));
				freq2Val	= (Double.parseDouble(freq2Text.getText()));
				freq3Val	= (Double.parseDouble(freq3Text.getText()));
                                m_fTsamp	= (Float.parseFloat(tsampText.getText()));
				}
				catch (NumberFormatException ne )
				{JOptionPane.showMessageDialog	( this, "Inputs must be numerical values : " + " " + ne.toString() , "Error", JOptionPane.ERROR_MESSAGE); return; }

				// Check that Fsamp is twice max frequency
				// ---------------------------------------
				m_dFreqSamp = 1/m_fTsamp;
				// Every visible frequency must be below fs/2: with Tsamp 0.001, fs is 1000 Hz and
				// 500 Hz or more is rejected. On rejection nothing is recomputed and the previous
				// coefficients stay.
				String iType = (String)filterType.getSelectedItem();
		    	if ( (freq1Val >= 0.5*m_dFreqSamp)||
		    		 ((freq2Text.isVisible())&&(freq2Val >= 0.5*m_dFreqSamp))||
		    		 ((freq3Text.isVisible())&&(freq3Val >= 0.5*m_dFreqSamp)))
		    	{
		    		JOptionPane.showMessageDialog(this,
								      "Frequencies must be less than half the sampling frequency.",
								      "Error", JOptionPane.ERROR_MESSAGE);
		    	}
		    	else
		    	{
		    		// K from freq1: fs 1000 and freq1 50 give samplesPerCycle 20 and K =
		    		// cot(PI/20) ≈ 6.3138. The branches that use freq2 or freq3 recompute it.
		    		samplesPerCycle = m_dFreqSamp/freq1Val;
		    		cotangent = Math.cos(Math.PI/samplesPerCycle)/Math.sin(Math.PI/samplesPerCycle );
		    		
					// Mode is 1 for every type; only the combined notch branch sets 2.
					ModeText.setText("1");
					// Clearing all five slots matters because the types fill different numbers of
					// entries, e.g. a first-order type after the third-order one would otherwise
					// keep stale index 2 and 3 values.
					for(int i=0; i<denomCoeffs.length; i++) denomCoeffs[i] = 0;
					for(int i=0; i<numerCoeffs.length; i++) numerCoeffs[i] = 0;

					// Reset coefficients and then set based on the filter requirements
					// ----------------------------------------------------------------
					// Firstly Set Numerator and Denominator Coefficients to zero - just to make sure
					//
					updateCoeffText(numerCoeffs, denomCoeffs);
					
					// NOW CALCULATE FOR DIFFERENT FORMS OF FILTER
					// ===========================================
					if (iType.equals("Low Pass - first order"))
		        	{	        	
						// Calculate Coefficients
						// ----------------------
			    		numerCoeffs[0] =  1/(cotangent + 1 );
			    		// First-order low pass: b0 = b1 = 1/(K+1) and a1 = (1−K)/(1+K). For K ≈
			    		// 6.3138, b0 = b1 ≈ 0.13673 and a1 ≈ −0.72654, and the DC gain
			    		// (b0+b1)/(1+a1) comes to 1.
			    		numerCoeffs[1] =  1/(cotangent + 1 );
			    		
			    		denomCoeffs[0] =  1;
			    		denomCoeffs[1] =  (-cotangent + 1)/(cotangent+1);
						
			    		// Update text boxes in coeff tab to display the correct values
						// -----------------------------------------------------------
						updateCoeffText(numerCoeffs, denomCoeffs);
			    		
						
		        	}
					else if (iType.equals("Low Pass - second order"))
					{	        	
						// Calculate Coefficients
			    		// ----------------------
			    		numerCoeffs[0] =  1/(cotangent*cotangent + Math.sqrt(2)*cotangent + 1 );
			    		// Second-order low pass with D = K²+√2·K+1: b0 = b2 = 1/D and b1 = 2·b0.
			    		// For K ≈ 6.3138, D ≈ 49.79 and b0 ≈ 0.02008.
			    		numerCoeffs[1] =  2* numerCoeffs[0] ;
			    		numerCoeffs[2] =  numerCoeffs[0];
			    		
			    		denomCoeffs[0] =  1;
			    		denomCoeffs[1] =  -2*(cotangent*cotangent - 1)/(cotangent*cotangent + Math.sqrt(2)*cotangent + 1);
			    		denomCoeffs[2] =  (cotangent*cotangent - Math.sqrt(2)*cotangent + 1)/(cotangent*cotangent + Math.sqrt(2)*cotangent + 1);
						
			    	// Update text boxes in coeff tab to display the correct values
					// -----------------------------------------------------------
					updateCoeffText(numerCoeffs, denomCoeffs);
					}			
					else if (iType.equals("Low Pass - second order - poles placed"))
					{	
					
						// Two params: freq1Val Hz for Pole 1 , freq2Val Hz for Pole 2
						double[] polM1Denomy = {0,0};
						// Builds two first-order low passes, the first with K from freq1 and the
						// second with K from freq2, then multiplies them into one second-order
						// filter.
						double[] polM1Numery = {0,0};
						
						double[] polM2Denomy = {0,0};
						double[] polM2Numery = {0,0};
						
						// Calculate Coefficients
				    		// ----------------------
			    		polM1Numery[0] =  1/(cotangent + 1 );
			    		polM1Numery[1] =  1/(cotangent + 1 );
			    		
			    		polM1Denomy[0] =  1;
			    		polM1Denomy[1] =  (-cotangent + 1)/(cotangent + 1);
					
						
						// Reassigning samplesPerCycle and cotangent here leaves both at the freq2
						// values once Calculate finishes.
						samplesPerCycle = m_dFreqSamp/freq2Val;
			    			cotangent = Math.cos(Math.PI/samplesPerCycle )/Math.sin(Math.PI/samplesPerCycle );		    		
			    		polM2Numery[0] =  1/(cotangent + 1 );
			    		polM2Numery[1] =  1/(cotangent + 1 );
			    		
			    		polM2Denomy[0] =  1;
			    		polM2Denomy[1] =  (-cotangent + 1)/(cotangent + 1);

                                        
                    // Multiply A and B polynomial coefficients for the two filters
                    // -------------------------------------------------------------
                  
                    // Multiplying two 1st order polynomials 
                    numerCoeffs[0] = polM1Numery[0] * polM2Numery[0];
                    // (p0 + p1·z^-1)(q0 + q1·z^-1) = p0q0 + (p0q1 + p1q0)·z^-1 + p1q1·z^-2; the
                    // denominator below follows the same rule.
                    numerCoeffs[1] = polM1Numery[0] * polM2Numery[1] + polM1Numery[1] * polM2Numery[0];
                    numerCoeffs[2] = polM1Numery[1] * polM2Numery[1];

                    denomCoeffs[0] = polM1Denomy[0] * polM2Denomy[0];
                    denomCoeffs[1] = polM1Denomy[0] * polM2Denomy[1] + polM1Denomy[1] * polM2Denomy[0];
                    denomCoeffs[2] = polM1Denomy[1] * polM2Denomy[1];
                                        
                                        
			    	// Update text boxes in coeff tab to display the correct values
					// -----------------------------------------------------------
					updateCoeffText(numerCoeffs, denomCoeffs);
					}
			    		
					else if (iType.equals("High Pass - first order"))
					{	        	
						// Calculate Coefficients
			    		// ----------------------
			    		numerCoeffs[0] =  cotangent/(cotangent + 1 );
			    		// First-order high pass: b0 = K/(K+1) and b1 = −b0, with the same a1 as
			    		// the low pass, so b0 + b1 = 0 and the gain at DC is zero.
			    		numerCoeffs[1] =  (-cotangent)/(cotangent + 1 );
			    		
			    		denomCoeffs[0] =  1;
			    		denomCoeffs[1] =  (-cotangent + 1)/(cotangent+1);
									
			    		// Update text boxes in coeff tab to display the correct values
						// -----------------------------------------------------------
						updateCoeffText(numerCoeffs, denomCoeffs);
					}
					
			    	else if (iType.equals("High Pass - second order"))
					{	        	
						// Calculate Coefficients
			    		// ----------------------
			    		numerCoeffs[0] =  cotangent*cotangent/(cotangent*cotangent + Math.sqrt(2)*cotangent + 1 );
			    		// Second-order high pass sharing the low-pass denominator D: b0 = K²/D, b1
			    		// = −2·b0 and b2 = b0, so the numerator sums to zero at z = 1.
			    		numerCoeffs[1] =  -2* numerCoeffs[0] ;
			    		numerCoeffs[2] =  numerCoeffs[0];
		    		
			    		denomCoeffs[0] =  1;
			    		denomCoeffs[1] =  -2*(cotangent*cotangent - 1)/(cotangent*cotangent + Math.sqrt(2)*cotangent + 1);
			    		denomCoeffs[2] =  (cotangent*cotangent - Math.sqrt(2)*cotangent + 1)/(cotangent*cotangent + Math.sqrt(2)*cotangent + 1);
						
			    	// Update text boxes in coeff tab to display the correct values
					// -----------------------------------------------------------
					updateCoeffText(numerCoeffs, denomCoeffs);
					}
					
					else if (iType.equals("Notch - second order"))
					{	
					double width = freq2Val;
					double center = freq1Val;
					// widthratio r = width/center; a notch 10 Hz wide at 50 Hz gives r = 0.2.
					double widthratio  = 1/((center/width));

					
			    	// Calculate Coefficients
			    		// ----------------------
					cotangent = Math.cos(Math.PI/samplesPerCycle )/Math.sin(Math.PI/samplesPerCycle );
			    	// K is recomputed from samplesPerCycle, which still holds the freq1 value, so
			    	// it is the notch-centre constant. With D = r·K + K² + 1: b0 = b2 = (K²+1)/D,
			    	// b1 = a1 = −2(K²−1)/D and a2 = (K² − r·K + 1)/D. For centre 50, width 10 and
			    	// fs 1000, D ≈ 42.127 and b0 ≈ 0.9700.
			    	numerCoeffs[0] =  ( cotangent*cotangent + 1 )/(widthratio*cotangent + cotangent*cotangent + 1 );
			    	numerCoeffs[1] =  ( -2 *( cotangent*cotangent - 1) )/(widthratio*cotangent + cotangent*cotangent + 1 );
					numerCoeffs[2] =  numerCoeffs[0]  ;
		    			
			    	denomCoeffs[0] =  1;
			    	denomCoeffs[1] =  numerCoeffs[1];
			    	denomCoeffs[2] =  ( -widthratio*cotangent + cotangent*cotangent + 1 )/(widthratio*cotangent + cotangent*cotangent + 1 );
						
			   	// Update text boxes in coeff tab to display the correct values
					// -----------------------------------------------------------
					updateCoeffText(numerCoeffs, denomCoeffs);
					}
		
					else if (iType.equals("Notch - second order + Low Pass first order"))
					{	
					// polM1 is the three-term notch built with K from freq1; polM2 is the two-term
					// first-order low pass built with K from freq3; their product fills indices 0
					// to 3.
					double[] polM1Denomy = {0,0,0};
					double[] polM1Numery = {0,0,0};
					double[] polM2Denomy = {0,0};
					double[] polM2Numery = {0,0};
					
					// Compute Notch Coefficients
					
					double width = freq2Val;
					double center = freq1Val;
					double widthratio  = 1/((center/width));
					
			    	// Calculate Coefficients
			    	// ----------------------
					cotangent = Math.cos(Math.PI/samplesPerCycle )/Math.sin(Math.PI/samplesPerCycle );
			    	polM1Numery[0] =  ( cotangent*cotangent + 1 )/(widthratio*cotangent + cotangent*cotangent + 1 );
			    	polM1Numery[1] =  ( -2 *( cotangent*cotangent - 1) )/(widthratio*cotangent + cotangent*cotangent + 1 );
					polM1Numery[2] =  polM1Numery[0]  ;
		    			
			    	polM1Denomy[0] =  1;
			    	polM1Denomy[1] =  polM1Numery[1];
			    	polM1Denomy[2] =  ( -widthratio*cotangent + cotangent*cotangent + 1 )/(widthratio*cotangent + cotangent*cotangent + 1 );
					
						
					// Compute Low Pass Coefficients
					// Calculate Coefficients
			    	// ----------------------
					samplesPerCycle = m_dFreqSamp/freq3Val;
			    	cotangent = Math.cos(Math.PI/samplesPerCycle )/Math.sin(Math.PI/samplesPerCycle );		    		
			    		polM2Numery[0] =  1/(cotangent + 1 );
			    		polM2Numery[1] =  1/(cotangent + 1 );
			    		
			    		polM2Denomy[0] =  1;
			    		polM2Denomy[1] =  (-cotangent + 1)/(cotangent + 1);
                                        
                                        
                    // Multiply A and B polynomial coefficients for the two filters
                    // -------------------------------------------------------------
                  
                        // Multiplying 2nd and 1st order polynomials 
                        numerCoeffs[0] = polM1Numery[0] * polM2Numery[0];
                        // Product of a 3-term and a 2-term polynomial: c0 = a0b0, c1 = a0b1 +
                        // a1b0, c2 = a1b1 + a2b0 and c3 = a2b1. Index 4 stays 0 from the reset.
                        numerCoeffs[1] = polM1Numery[0] * polM2Numery[1] + polM1Numery[1] * polM2Numery[0];
                        numerCoeffs[2] = polM1Numery[1] * polM2Numery[1] + polM1Numery[2] * polM2Numery[0] ;
			numerCoeffs[3] = polM1Numery[2] * polM2Numery[1];

                        denomCoeffs[0] = polM1Denomy[0] * polM2Denomy[0];
                        denomCoeffs[1] = polM1Denomy[0] * polM2Denomy[1] + polM1Denomy[1] * polM2Denomy[0];
			denomCoeffs[2] = polM1Denomy[1] * polM2Denomy[1] + polM1Denomy[2] * polM2Denomy[0];
                        denomCoeffs[3] = polM1Denomy[2] * polM2Denomy[1];
                                        
		   	// Update text boxes in coeff tab to display the correct values
			// -----------------------------------------------------------
					updateCoeffText(numerCoeffs, denomCoeffs);
                                        // Mode 2 marks this combined result; getMode reports it to
                                        // the file writer.
                                        ModeText.setText("2");
					}

		        	
					// Update/produce the plot
					m_oBodePane.plot(numerCoeffs, denomCoeffs, 1.0/m_dFreqSamp);
					
					// Enable the bode plot and output tabs as this button has been pressed
					// ------------------------------------------------------------
					m_otabbedPane.setEnabledAt(1, true);
					// Reached only when the frequency check passed, so the plot and file tabs
					// first become usable once computed coefficients exist; the plot call above
					// passes 1.0/m_dFreqSamp, the sample period.
					m_otabbedPane.setEnabledAt(2, true);

		    	}
            	}
        }
        
    }
    
    // Class To define the Bode Diagram Pane
    // ==============================
	class CBodePane extends JPanel
	{
		private PlotPanel plot;
		private final int m_PLOTPANEL_WIDTH = 600;
		private final int m_PLOTPANEL_HEIGHT= 450;
		/**
		 * Written by dbode from the sample rate and then passed to PlotPanel.drawPlot, so dbode
		 * must run before each drawPlot.
		 */
		private int numDecades = 4; // controls number of decades on display, set by dbode
		
		/**
		 * Latest dbode output, index for index: magnitude in dB, frequency in Hz and phase in
		 * degrees.
		 */
		private double[] m_MAG;
		private double[] m_W;
		private double[] m_P;
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Draws a fixed starting response before any Calculate.
		 */
		public CBodePane()
		{
			// dbode reads four numerator entries and five denominator entries, which is why the
			// four-element d is passed first below. T = 0.001 gives 1/T = 1000, which is not above
			// 1000, so dbode sets three decades.
			double[] n = {32.78688, -30.7901,0,0,0};
			double[] d = {1, 1,0,0};
			
			setLayout(new BorderLayout());

			// Call dbode
			double[][] bodeParams = dbode(d, n, 0.001);
		
			// Assign Params
			m_MAG = bodeParams[0]; m_W = bodeParams[1]; m_P = bodeParams[2];

			
			// numDecades is not passed here, so PlotPanel keeps its default of 4 decades until the
			// first drawPlot.
			plot = new PlotPanel(m_PLOTPANEL_WIDTH, m_PLOTPANEL_HEIGHT, m_MAG, m_W, m_P);
			TitledBorder border = BorderFactory.createTitledBorder("Plot");
			plot.setBorder(border);
			
			add(plot, BorderLayout.CENTER);
		}
		
		/**
		 * T is the sample period. drawPlot only stores the new arrays; they appear the next time
		 * Swing repaints the panel, such as when the Bode tab is selected.
		 */
		public void plot(double[] n, double[] d, double T)
		{
			// Call dbode
			double[][] bodeParams = dbode(n, d, T);
			
			// Assign Params
			m_MAG = bodeParams[0]; m_W = bodeParams[1]; m_P = bodeParams[2];

			// Note: plot is already added to Class BodePane
			plot.drawPlot(m_PLOTPANEL_WIDTH, m_PLOTPANEL_HEIGHT, m_MAG, m_W, m_P, numDecades);
			TitledBorder border = BorderFactory.createTitledBorder("Plot");
			plot.setBorder(border);
			
			add(plot, BorderLayout.CENTER);
		}
		
		/**
		 * Returns {magnitude dB, frequency Hz, phase degrees}; the three arrays have equal length,
		 * at most 4999.
		 */
		public double [][] dbode(double[]numerCoeffs, double[] denomCoeffs, double T)
	    	{
		    	// Starts at −1 because the loop increments first, so the first sample is i = 0 at
		    	// 1 Hz.
		    	int i = -1;
		    	double numerr;
		    	double numeri;
		    	double denomr;
		    	double denomi;

		    	double Hr;
		    	double Hi;
		    	double W;

		    	int n = 5000;
		    	double[] mag_temp = new double [n];
		    	double[] p_temp   = new double [n];
		    	double[] w_temp   = new double [n];

		    	// Decade count from the sample rate: 1/T = 5000 gives 4 decades, so the sweep can
		    	// span 1 Hz to 10 kHz. Exact powers of ten fall into the lower band, so 1000 gives
		    	// 3.
		    	if (1/T > 10000) numDecades = 5;
		    	else if (1/T > 1000) numDecades = 4;
		    	else if (1/T > 100) numDecades = 3;
		    	else if (1/T > 10) numDecades = 2;
		    	else if (1/T > 1) numDecades = 1;
		    	else numDecades =1;

		    	double dDegreesPerTurn = 360.0;

	    		// Calculates frequency response from 1 Hz up to half the sampling frequency

	    		do 
	    		{
	    			i++;
	    			
				// Sample i sits at f = 10^(numDecades·i/5000) Hz, with W = 2πf; with 3 decades, i
				// = 2500 is 10^1.5 ≈ 31.6 Hz.
				W = Math.pow(10.0 ,((double)numDecades/(double)n)*i)*2*Math.PI;
	    			
	    			// Numerator evaluated at z = e^{jWT} as n0·z³ + n1·z² + n2·z + n3, with the
	    			// cos and sin of 3WT expanded by angle addition; only indices 0 to 3 are read.
	    			numerr = numerCoeffs[0]*(Math.cos(2*W*T)*Math.cos(W*T)-Math.sin(2*W*T)*Math.sin(W*T)) + numerCoeffs[1]*Math.cos(2*W*T) + numerCoeffs[2]*Math.cos(W*T) + numerCoeffs[3];
	    			numeri = numerCoeffs[0]*(Math.cos(2*W*T)*Math.sin(W*T) + Math.sin(2*W*T)*Math.cos(W*T)) + numerCoeffs[1]*Math.sin(2*W*T)   + numerCoeffs[2]*Math.sin(W*T);
	    			
	    			
	    			// Denominator evaluated as d0·z⁴ + d1·z³ + d2·z² + d3·z + d4, reading all five
	    			// entries.
	    			denomr = denomCoeffs[0]*(Math.cos(4*W*T)) + denomCoeffs[1]*(Math.cos(2*W*T)*Math.cos(W*T)-Math.sin(2*W*T)*Math.sin(W*T)) + denomCoeffs[2]*Math.cos(2*W*T) + denomCoeffs[3]*Math.cos(W*T) + denomCoeffs[4] ;
	    			denomi = denomCoeffs[0]*(Math.sin(4*W*T)) + denomCoeffs[1]*(Math.cos(2*W*T)*Math.sin(W*T) + Math.sin(2*W*T)*Math.cos(W*T)) + denomCoeffs[2]*Math.sin(2*W*T) + denomCoeffs[3]*Math.sin(W*T);
	    			
	    			
	    			// Complex division (a+bi)/(c+di) = ((ac+bd) + (bc−ad)i)/(c²+d²).
	    			Hr = (numerr*denomr + numeri*denomi)/(denomr*denomr + denomi*denomi);
	    			Hi = (numeri*denomr - numerr*denomi)/(denomr*denomr + denomi*denomi);
	    			
	    			double Hm = Math.sqrt(Hr*Hr + Hi*Hi);
	    			
	    			double phase;
	    			// atan alone covers only −90 to 90 degrees; the checks below add or subtract
	    			// 180 when Hr is negative so the phase lands in the right quadrant. Hr = 0
	    			// with a nonzero Hi gives atan of ±infinity, i.e. ±90.
	    			if ((Hr == 0) && (Hi == 0))
	    			{phase = 0;}
	    			else
	    			{phase = Math.atan(Hi/Hr)/(2*Math.PI)*dDegreesPerTurn;}

	    			if ((Hr < 0) & (Hi > 0))
	    				phase += 180;
				
				else if ((Hr < 0) & (Hi < 0))
					phase -= 180;
				
				// 20·log10 of the magnitude; a zero magnitude gives negative infinity.
				mag_temp[i] = 20*Math.log(Hm)/Math.log(10);
				w_temp[i] = W/(2*Math.PI);
	    			p_temp[i] = phase;
				
	    		} while (i < n - 1 && w_temp[i] < 1/T/2);
				
	    		// The loop stops after the first sample at or above fs/2, or at i = 4999. Copying
	    		// only k < i drops that last sample, so every returned frequency is below fs/2.
	    		// With 1/T = 1000 and 3 decades, 500 Hz is first reached at i = 4499.
	    		double[] returnDf = new double [i];
			double[] returnAf = new double [i];
	    		double[] returnTf = new double [i];
				
	    		for (int k = 0; k < returnDf.length; k++)
	    		{
	    			returnDf[k] = mag_temp[k];
				returnAf[k] = p_temp[k];
				returnTf[k] = w_temp[k];
	    		}
			
	    		// Order is magnitude, frequency, phase, which is how both callers unpack it.
	    		double [][] returnBodeParams = new double [3][];

	    		returnBodeParams[0] = returnDf;
			returnBodeParams[1] = returnTf;
			returnBodeParams[2] = returnAf;

	    		return returnBodeParams;
		}
		
	}
	    
	// Class To define the Output Files Pane
	// ==============================
	class COutputPane extends JPanel implements ActionListener
	{
		private JLabel filePathLabel;
		private JTextField filePathText;
		
		private JButton buttonWrite;
		private JButton buttonBrowse;
		
		private JLabel filterNameLabel;
		private JLabel driveNumberLabel;
		
		private JComboBox filterName;
		/**
		 * Editable combo: these are presets, and any typed name is used as-is in the written keys.
		 */
		private String typeNames[] = {"vel","stb", "stx","trk"};
		
		private JComboBox driveNumber;
		private String driveNumbers[] = {"dr1","dr2"};
		
		private JPanel input;
		private JPanel buttons;
		
		private static final long serialVersionUID = 1L;
		
		public COutputPane()
		{
			filePathLabel = new JLabel("File to be written");
			// Default target path; Browse or typing replaces it, and Write uses whatever the field
			// holds.
			filePathText  = new JTextField("c:\\filter.txt");
			buttonBrowse = new JButton("Browse");
			buttonWrite = new JButton("Write to File");
			
			filterNameLabel = new JLabel("Filter Name");
			filterName = new JComboBox(typeNames);
			filterName.setSelectedIndex(0);
			filterName.setEditable(true);
			
			driveNumberLabel = new JLabel("Drive Number");
			driveNumber = new JComboBox(driveNumbers);
			driveNumber.setSelectedIndex(0);
			
			
			setLayout(new BorderLayout());
			buildInputPanel();
			buildButtonPanel();
			
			// Setup the look of the components
			input.setMinimumSize(new Dimension(680, 140));
			input.setPreferredSize(new Dimension(680, 140));
			input.setMaximumSize(new Dimension(680, 140));
			
			add(input, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}
		
		private void buildInputPanel()
		{
			input = new JPanel();
			// Fixed row count; the 28 blank labels added below fill out the grid so the seven real
			// controls sit in its top rows.
			input.setLayout(new GridLayout(18,2, 0, 5));
	
			input.add(filterNameLabel);
			input.add(filterName);
				
			input.add(driveNumberLabel);
			input.add(driveNumber);
			
			input.add(filePathLabel);
			input.add(filePathText);
			input.add(buttonBrowse);
			
			for(int i = 0; i < 28; i++) input.add(new JLabel(" "));
			
			TitledBorder border = BorderFactory.createTitledBorder("Inputs");
			input.setBorder(border);
			
			// Add action listeners to necessary controls
			filePathText.addActionListener(this);
			buttonBrowse.addActionListener(this);
			
		}
		
		private void buildButtonPanel()
		{	
			buttons = new JPanel();
			buttons.setLayout(new FlowLayout());
			
			buttons.add(buttonWrite);
			
			buttonWrite.addActionListener(this);
		}
		
		/**
		 * Browse only fills the path field; Write builds the file from the input pane's current
		 * arrays, mode and description.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// If Browse button is hit
			if (e.getSource() == buttonBrowse)
			{
				JFileChooser fileChooser = new JFileChooser();
		
				int i = fileChooser.showOpenDialog(this);
				if (i == JFileChooser.APPROVE_OPTION) 
					{ 
					// The chosen folder and the file name, joined with the system's separator.
					String filename 
					= fileChooser.getCurrentDirectory() + File.separator 
					+ fileChooser.getSelectedFile().getName();
					filePathText.setText(filename); }
			}
			
          	// If Write button is hit
			if (e.getSource() == buttonWrite)
			{
				// Any exception, including a bad path or a mode that does not parse, ends in the
				// single error dialog below.
				try
				{
					// Get the file to be written to
					File filename = new File(filePathText.getText());
					// FileWriter replaces any existing file at this path.
					FileWriter oFileWriter = new FileWriter(filename);
					
					// Get all the filter parameters
					String fName = (String)filterName.getSelectedItem();
					String fDriveNumber = (String)driveNumber.getSelectedItem();
					
					// The arrays hold the last successful Calculate, while the header from
					// getDescription reflects the fields as currently typed.
					double[] fCoeffN = m_oInputPane.getCoeffNumer();
					double[] fCoeffD = m_oInputPane.getCoeffDenom();
					
					int fMode = m_oInputPane.getMode();
                                        
                                         oFileWriter.write(m_oInputPane.getDescription());
					// Write to the file
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.b0 " + Double.toString(fCoeffN[0]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.b1 " + Double.toString(fCoeffN[1]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.b2 " + Double.toString(fCoeffN[2]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.b3 " + Double.toString(fCoeffN[3]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.b4 " + Double.toString(fCoeffN[4]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.a1 " + Double.toString(fCoeffD[1]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.a2 " + Double.toString(fCoeffD[2]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.a3 " + Double.toString(fCoeffD[3]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.a4 " + Double.toString(fCoeffD[4]) + "\n");
					oFileWriter.write("fil" + fName + fDriveNumber + "_g.mode " + Integer.toString(fMode) + "\n");
									
					// Close the file
					oFileWriter.close();
					
					// Display a message box saying written to file
					JOptionPane.showMessageDialog	( this ,"File saved successfully!" );
				}
				
				catch (Exception ne ) 
				{JOptionPane.showMessageDialog	( this, "IO Exception in File Writer" + ne.toString() , "Error", JOptionPane.ERROR_MESSAGE); }
			}
		}
	}
	   
	// The Plot Panel class...
	// ========================
	class PlotPanel extends JPanel
	{	
		/**
		 * Fixed margins; the axis lengths are the passed size minus these, e.g. 600 − 70 = 530
		 * wide and 450 − 30 − 30 = 390 high.
		 */
		private final int m_borderTop = 30;
		private final int m_borderLeft = 70;
		private final int m_borderBottom = 30;
		
		private int m_xAxisLength;
		private int m_yAxisLength;
		private boolean m_drawFunctions;
		
		private double[] m_AMPL;
		private double[] m_T;
		
		private double[] m_MAG;
		private double[] m_W;
		private double[] m_P;
		
		/**
		 * Decades across the x axis; it must equal the count dbode used, or the curve and the grid
		 * disagree.
		 */
		private int m_iNumDecades = 4;
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Stores the array references as given; the geometry comes from the passed size, not the
		 * panel's real bounds.
		 */
		public PlotPanel(int iWidth, int iHeight, double[] AMP, double[] T , double[] P)
		{
			setLayout(null);
			m_xAxisLength = iWidth - m_borderLeft;		// take height and width as parameter
			m_yAxisLength = iHeight - m_borderTop - m_borderBottom;		// so that the PlotPanel will
		
			// fit on any size panel
			m_drawFunctions = true;
					
			m_MAG = AMP;
			m_W = T;
			m_P = P;
			
		}
		
		/**
		 * Updates geometry, decade count and data only; the drawing itself happens in paint.
		 */
		public void drawPlot(int iWidth, int iHeight, double[] AMP, double[] T, double [] P, int numDec)
		{
			setLayout(null);
			m_xAxisLength = iWidth - m_borderLeft;		// take height and width as parameter
			m_yAxisLength = iHeight - m_borderTop - m_borderBottom;		// so that the PlotPanel will
			m_iNumDecades = numDec;
		// fit on any size panel
			m_drawFunctions = true;
					
			m_MAG = AMP;
			m_W = T;
			m_P = P;
			
		}

		/**
		 * Draws the grid, labels, the red magnitude and blue phase curves, and a line of text with
		 * the −3 dB crossings, all from the stored arrays. The magnitude axis is rescaled to the
		 * data on every paint.
		 */
		public void paint(Graphics g)
		{
			// block of variables
			// --------------------
			GeneralPath magPath, phasePath;

			magPath = new GeneralPath();
			phasePath = new GeneralPath();

			// 10-pixel dashes with 6-pixel gaps for the grid lines.
			float[] dashes = { 10f, 6f };
			BasicStroke stroke = new BasicStroke ( (float) 0.5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, (float) 0.5, dashes, 0.0f);
			BasicStroke wideStroke = new BasicStroke((float) 1);
			BasicStroke dashedStroke = new BasicStroke( );
		
			Graphics2D graphics2D = (Graphics2D) g;
			// super.paint runs first so everything below is drawn over the background and border.
			super.paint( g );
			
			// white backgroud
			// ----------------
			graphics2D.setColor( Color.white ); 
			graphics2D.fillRect( m_borderLeft, m_borderTop, m_xAxisLength - 1, m_yAxisLength - 1 );
			
			graphics2D.setColor( Color.black );
			
			int n_y_axis_grids = 10;
	
			// Indices where the magnitude crosses -3 dB
			int[] indexM180 = new int[4];
		
			// Up to four crossing indices, with 0 meaning empty; that works because a crossing is
			// only recorded for j > 0.
			indexM180[0] = 0;
			indexM180[1] = 0;
			indexM180[2] = 0;
			indexM180[3] = 0;
			
			if (m_drawFunctions)
			{	   
				float startTime = 0;
				float iYVal;
			
				int MagMaxY = (int)m_MAG[0];
				int MagMinY = (int)m_MAG[0];
				// −10·log10(2) ≈ −3.01 dB, the half-power level used to detect crossings.
				double comp = -10*Math.log(2.0)/Math.log(10);
				int index = 0;
			
				// Tracks the integer-truncated maximum and minimum in dB, and records each index
				// where the magnitude passes the −3.01 dB level between neighbouring samples.
				for (int j = 0; j < m_MAG.length; j++)
				{
					if (m_MAG[j] > MagMaxY) MagMaxY = (int)(m_MAG[j]);
					if (m_MAG[j] < MagMinY) MagMinY = (int)(m_MAG[j]);		
				
					if ((j > 0)&&((m_MAG[j-1] > comp && m_MAG[j] < comp)||(m_MAG[j-1] < comp && m_MAG[j] > comp)))	
					{
						indexM180[index++] = j;
					}
				}

				// Determine the upper and lower limits and number of divisions for the axes
				if (MagMaxY == 0) MagMaxY = n_y_axis_grids;
				else if (MagMaxY > 0) MagMaxY += n_y_axis_grids - MagMaxY%n_y_axis_grids;
				else MagMaxY -= n_y_axis_grids + MagMaxY%n_y_axis_grids;
			
				// The minimum moves down to the multiple of 10 strictly below it, e.g. −57 → −60
				// and −60 → −70, while a positive minimum such as 5 goes up to 10. A minimum of 0
				// becomes −10 here and then, since the next test is separate, −20.
				if (MagMinY == 0) MagMinY = -n_y_axis_grids;
				if (MagMinY > 0) MagMinY += n_y_axis_grids  - MagMinY%n_y_axis_grids ;
				else MagMinY -= n_y_axis_grids + MagMinY%n_y_axis_grids;
			
				// The division count is forced even: a maximum of 10 and a minimum of −60 give 7,
				// so the minimum becomes −70 for 8 divisions of 10 dB.
				int n_y_axis_divisions = (MagMaxY-MagMinY)/n_y_axis_grids;
			
				if (n_y_axis_divisions%2 != 0)
				{
					MagMinY -= n_y_axis_grids;
					n_y_axis_divisions = (MagMaxY-MagMinY)/n_y_axis_grids;
				}
			
				//Phase max and min
				int PhasMaxY =  180;
				int PhasMinY =  -180;			
			
				// x origin of 72 px for the grid and both curves, two pixels right of the 70-pixel
				// left border.
				startTime	= 72;

				// Draw the horizontal grid lines
				for ( int k=0; k <= n_y_axis_divisions; k++)
				{
					 graphics2D.setColor(Color.lightGray);
					 graphics2D.setStroke(stroke);
					 // Row spacing uses integer division: 390/8 = 48, so the last grid line sits
					 // at 30 + 384.
					 graphics2D.drawLine(  (int)startTime , m_borderTop + (m_yAxisLength/n_y_axis_divisions)*k , (int)(startTime + m_xAxisLength) , m_borderTop + (m_yAxisLength/n_y_axis_divisions)*k); 
					 graphics2D.setColor(Color.gray);
					
					 graphics2D.drawString(Integer.toString(MagMaxY-(n_y_axis_grids*k)), (int)(startTime-25)  , m_borderTop + (m_yAxisLength/n_y_axis_divisions)*k + 3 );
					 graphics2D.drawString((Double.toString(PhasMaxY-k*((double)(PhasMaxY-PhasMinY)/n_y_axis_divisions)) ),(int)(startTime  + m_xAxisLength) + 25 , m_borderTop + (m_yAxisLength/n_y_axis_divisions)*k + 3);
				}		

				// draw the zero axis
	
				graphics2D.setColor( Color.pink );
				// A value v dB maps to y = top + 390·(MagMaxY − v)/(MagMaxY − MagMinY), so using
				// MagMaxY+3 puts this pink line at the −3 dB level.
				graphics2D.drawLine((int)startTime, (int)( m_borderTop + (double)m_yAxisLength/(MagMaxY-MagMinY)*(MagMaxY+3)) , (int)(startTime + m_xAxisLength -1), (int)(m_borderTop + (double)m_yAxisLength/(MagMaxY-MagMinY)*(MagMaxY+3)) );			
				// Integer pixels per decade: 530/3 = 176 with three decades.
				int decWidth = (m_xAxisLength)/m_iNumDecades;
			
				// draw log x axis grid lines
				for (int i = 1; i <=10; i++)
				{
					// Lines at log10(i) of a decade for i = 1..10, repeated in every decade; i = 2
					// lands at 0.301·176 ≈ 53 px into each one.
					int diff = (int)(Math.round(((Math.log(i)/Math.log(10)))*decWidth + startTime));
				
					for(int j =0; j < m_iNumDecades; j++)
					{
						graphics2D.setStroke(stroke);
						graphics2D.setColor(Color.lightGray);
						graphics2D.drawLine(diff+(decWidth*j), m_borderTop + m_yAxisLength, diff+(decWidth*j), m_borderTop);
					}
				}

				// draw log scale markers
				for (int i = 0; i < 5; i++)
				{
					// Labels 1 to 10000 at successive decade starts; all five are drawn whatever
					// m_iNumDecades is.
					int num = (int)Math.pow(10, i);
					String str = String.valueOf(num);
					graphics2D.setColor(Color.gray);
					graphics2D.drawString((str), ((int)(Math.log( num)*decWidth/Math.log(10)+startTime)-5), (m_borderTop +m_yAxisLength+20));
				}
			
				// label the X axis
				//------------------------			
				graphics2D.setColor( Color.black );
				graphics2D.drawString("Frequency (Hz)", (m_borderLeft+m_xAxisLength - 84), m_borderTop +m_yAxisLength+ 37);
				graphics2D.drawString("Bode Diagram", m_borderLeft, m_borderTop +m_yAxisLength+ 37);

				graphics2D.setColor(Color.red);
				graphics2D.drawString("Magnitude (dB)",10, 22);
				graphics2D.setColor(Color.blue);
				graphics2D.drawString("Phase (deg)",m_borderLeft+m_xAxisLength+25, 22);
				
				// y position of 0 dB and starting points of the curves
				iYVal = (float)m_borderTop + ((float)m_yAxisLength/(MagMaxY-MagMinY)*MagMaxY);
				// iYVal is the y of 0 dB, so the curve maps MagMaxY to the top and MagMinY to the
				// bottom. The phase maps +180 to the top and −180 to the bottom.
				magPath.moveTo(startTime, iYVal - (float)m_yAxisLength/(MagMaxY-MagMinY) *(float)m_MAG[0]);	
				phasePath.moveTo(startTime, m_borderTop + (float)m_yAxisLength/(PhasMaxY-PhasMinY)*PhasMaxY - (float)m_yAxisLength/(PhasMaxY-PhasMinY) * (float)m_P[0] );		

				for (int i = 0; i < m_W.length ; i++ )
				{
					// x advances 530/5000 px per sample. Since sample i is at log10 f =
					// numDecades·i/5000, this equals decWidth·log10 f, which lines the curve up
					// with the log grid.
					phasePath.lineTo( startTime + (m_xAxisLength/5000.0f)*i , m_borderTop + (float)m_yAxisLength/(PhasMaxY-PhasMinY)*PhasMaxY - (float)m_yAxisLength/(PhasMaxY-PhasMinY) * (float)m_P[i] );
					magPath.lineTo( startTime + (m_xAxisLength/5000.0f)*i ,  iYVal -(float) (((float)m_yAxisLength / (MagMaxY-MagMinY)) * m_MAG[i]));				
				}
				
				graphics2D.setColor(Color.red);
				graphics2D.setStroke( wideStroke );
				graphics2D.draw( magPath );
				
				graphics2D.setColor(Color.blue);
				graphics2D.setStroke( wideStroke );
				
				graphics2D.draw( phasePath );

				String s = "-3 dB  @  ";
				NumberFormat nf = new DecimalFormat("#.#"); 
				// Stops at the first empty slot, listing each recorded crossing frequency
				// formatted to one decimal.
				for (int k=0; k < indexM180.length && indexM180[k] != 0; k++)
				{
					s += nf.format(m_W[indexM180[k]]) + ",   \n\r";
				
				}
			
				// Drawn as a single string at y = 30 + (390/(divisions·5))·8.
				graphics2D.drawString(s,80,m_borderTop+(m_yAxisLength/(n_y_axis_divisions*5))*8 );

			}
		}
		
	}

}
