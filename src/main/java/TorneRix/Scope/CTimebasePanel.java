package TorneRix.Scope;

import Controller.IController;

import DravaVik.CUnitConverter;
import DravaVik.IUnitConverterListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel that encapsulates the user interface components for the
 * timebase-related controls in the TOPS Scope. The following parameters and
 * user interface components are part of that: (a) time per division, (b) number
 * of samples and (c) first sample to be displayed. The time per division is
 * changed through a spinner whose number model also supplies the unit prefix
 * ("exponent" in this context) shown next to it.
 * 
 * @see CScopeSpinnerLogIncrementNumberModel
 * @see CUnitConverter
 */
public class CTimebasePanel extends JPanel
    implements IScopeListener, IUnitConverterListener {
    private static final long serialVersionUID = 1L;

    // User interface components.
    JLabel m_oLabelTimebase = new JLabel();
    JLabel m_oLabelTimePerDivision = new JLabel();
    JSpinner m_oSpinnerTimePerDivision = new JSpinner();
    JLabel m_oLabelTimePerDivisionUnits = new JLabel();
    JLabel m_oLabelNumberOfSamples = new JLabel();
    JTextField m_oTextFieldNumberOfSamples = new JTextField();
    JLabel m_oLabelDlgDiv = new JLabel();
    JTextField m_oTextFieldDlgDiv = new JTextField();
    JLabel m_oLabelFirstSampleOnScreen = new JLabel();
    JTextField m_oTextFieldFirstSampleOnScreen = new JTextField();

    // Framework management.
    IController m_oController = null;
    IScopeModel m_oScopeModel = null;

    // Text field values remembered outside the scope of an event handler, so
    // that only actual changes are written back (as opposed to time per
    // division, which is tracked by the spinner number model).
    String m_strTimebaseNumberOfSamples = null;
    String m_strFirstSampleOnScreen = null;

    // Suppresses spinner writes while the panel is being updated from the model.
    boolean m_bEnableListeners = true;

    // Units formatting for the time per division label.
    String m_strTimePerDivisionExponent = "";
    String m_strTimePerDivisionUnit = "s";

    /**
     * Constructor for the TOPS Scope timebase panel control.
     */
    public CTimebasePanel() {
        createControls();
    }

    /**
     * Performs initialisation operations that are specific to TOPS Scope
     * timebase-related user interface components.
     * 
     * @param p_oController
     *            : IController for the T2K application
     * @param p_oScopeModel
     *            : IScopeModel for the T2K application
     */
    public void initialise(IController p_oController, IScopeModel p_oScopeModel) {
        m_oController = p_oController;
        m_oScopeModel = p_oScopeModel;

        initialiseTimePerDivisionSpinner();
        
        addListeners();
    }
    
    /**
     * Implements the <code>onScopeModelChanged</code> method of the
     * IScopeListener interface.
     *
     * @param p_nChanged int being one of the <code>CHANGED_...</code>
     *            identifiers defined in the IScopeListener interface
     */
    public void onScopeModelChanged(int p_nChanged) {
        // The flag is cleared for the whole dispatch so that spinner change events raised by
        // setProduct while the model is being read are not written back to the model. That would
        // echo every model update back as a new write.
        m_bEnableListeners = false;
        switch (p_nChanged) {
        	case CHANGED_TRIGGERMODE:
            readTriggerMode();
            break;
            
        	// The reader already refreshes the units label. The second refresh repeats it with the
        	// same exponent and unit, so it leaves the text unchanged.
        	case CHANGED_TIMEBASETIMEPERDIVISION:
            readTimebaseTimePerDivision();
            // Time per display has unique requirements with regard to
            // units formatting.
            updateExponentUnitLabels();
            break;
            
        	case CHANGED_TIMEBASENUMBEROFSAMPLES:
            readTimebaseNumberOfSamples();
            break;
            
        	case CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN:
            readTimebaseFirstSampleOnScreen();
            break;
            
        	case CHANGED_DATALOGGERDIVIDER:
            readDataloggerDivider();
            break;
            
        	default:
            // No response to other notifications.
            break;
        }
        // Restored after every notification, including ignored ones. A reader that throws would
        // leave it false and stop all later spinner writes.
        m_bEnableListeners = true;
    }

    /**
     * Implements the <code>onUnitsChanged</code> method of the
     * IUnitConverterListener interface. This implementation does nothing.
     */
    public void onUnitsChanged() {
    }
    
    /**
     * Implements the <code>onUnitTypesChanged</code> method of the
     * IUnitConverterListener interface. This implementation does nothing.
     */
    public void onUnitTypesChanged() {
    }

    /**
     * Adds instances of this class as listeners to the CUnitConverter class so
     * that the corresponding <code>onUnitsChanged</code> and
     * <code>onUnitTypesChanged</code> methods will be called upon relevant notifications
     * from the CUnitConverter class.
     * 
     * @see CUnitConverter#attachListener
     */
    private void attachToUnitConverter() {
        CUnitConverter l_oUnitConverter = CUnitConverter.getInstance();
        l_oUnitConverter.attachListener(this);
    }

    /**
     * Creates the user interface components for the timebase-related controls in
     * the TOPS Scope.
     */
    private void createControls() {
        // With a null layout, each component is placed only by the absolute bounds set below. The
        // panel size is fixed to match them.
        this.setLayout(null);
        m_oLabelTimebase.setFont(new Font("Dialog", Font.BOLD, 14));
        m_oLabelTimebase.setText("Timebase");
        m_oLabelTimebase.setBounds(new Rectangle(5, 6, 99, 17));
        m_oLabelTimePerDivision.setFont(new Font("Dialog", Font.PLAIN, 11));
        m_oLabelTimePerDivision.setText("Time/div.");
        m_oLabelTimePerDivision.setBounds(new Rectangle(7, 26, 70, 17));
        m_oSpinnerTimePerDivision.setBounds(new Rectangle(55, 26, 70, 21));
        m_oLabelTimePerDivisionUnits.setBounds(new Rectangle(135, 26, 20, 21));
        m_oLabelTimePerDivisionUnits.setFont(new Font("Dialog", Font.PLAIN, 11));
        // This text is a placeholder. It stays until the first time per division notification or
        // spinner write sets the exponent and unit.
        m_oLabelTimePerDivisionUnits.setText("xxxx");
        m_oLabelNumberOfSamples.setFont(new Font("Dialog", Font.PLAIN, 11));
        m_oLabelNumberOfSamples.setText("Samples");
        m_oLabelNumberOfSamples.setBounds(new Rectangle(160, 28, 50, 17));
        m_oTextFieldNumberOfSamples.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldNumberOfSamples.setBounds(new Rectangle(215, 26, 35, 21));
        m_oLabelDlgDiv.setFont(new Font("Dialog", Font.PLAIN, 11));
        m_oLabelDlgDiv.setText("usecs/sample");
        m_oLabelDlgDiv.setBounds(new Rectangle(265, 28, 70, 17));
        m_oTextFieldDlgDiv.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldDlgDiv.setBounds(new Rectangle(340, 26, 70, 21));
        // The divider field starts disabled. enableControls below only ever disables it, so it
        // stays read-only.
        m_oTextFieldDlgDiv.setEnabled(false);
        m_oLabelFirstSampleOnScreen.setFont(new Font("Dialog", Font.PLAIN, 11));
        m_oLabelFirstSampleOnScreen.setText("1st sample");
        m_oLabelFirstSampleOnScreen.setBounds(new Rectangle(430, 29, 55, 17));
        m_oTextFieldFirstSampleOnScreen.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldFirstSampleOnScreen.setBounds(new Rectangle(490, 27, 35, 21));
        
        // Maximum, minimum and preferred sizes are equal, so enclosing layouts keep the panel at
        // exactly 541 x 63, which fits the absolute bounds above.
        this.setMaximumSize(new Dimension(541, 63));
        this.setMinimumSize(new Dimension(541, 63));
        this.setPreferredSize(new Dimension(541, 63));

        this.add(m_oLabelTimebase, null);
        this.add(m_oLabelTimePerDivision, null);
        this.add(m_oSpinnerTimePerDivision, null);
        this.add(m_oLabelTimePerDivisionUnits, null);
        this.add(m_oTextFieldNumberOfSamples, null);
        this.add(m_oLabelNumberOfSamples, null);
        this.add(m_oLabelDlgDiv, null);
        this.add(m_oTextFieldDlgDiv, null);
        this.add(m_oLabelFirstSampleOnScreen, null);
        this.add(m_oTextFieldFirstSampleOnScreen, null);
    }

    /**
     * Responds to display mode changes by enabling or disabling editing of
     * certain fields.
     * 
     * @param       p_bEnable When <code>true</code>, editing of otherwise enabled fields shall be enabled.
     */
    private void enableControls(boolean p_bEnable) {
        m_oSpinnerTimePerDivision.setEnabled(p_bEnable);
        m_oTextFieldNumberOfSamples.setEnabled(p_bEnable);
        m_oTextFieldFirstSampleOnScreen.setEnabled(p_bEnable);

        // Only the disabling path touches the divider field. Enabling the other controls leaves
        // this field as it is.
        if (p_bEnable == false) {
            m_oTextFieldDlgDiv.setEnabled(p_bEnable);
        }
    }

    /**
     * Adds all required event handlers for the user interface components.
     */
    private void addListeners() {
        addTimePerDivisionChangeListener();
        addNumberOfSamplesKeyListener();
        addNumberOfSamplesFocusListener();
        addFirstSampleOnScreenKeyListener();
        addFirstSampleOnScreenFocusListener();
        addFirstSampleOnScreenKeyListener();
    }
    
    /**
     * Adds <code>ChangeEvent</code> handling for the time per division
     * spinner.
     */
    private void addTimePerDivisionChangeListener() {
        // ChangeListeners fire for programmatic setValue calls as well as user edits. The
        // m_bEnableListeners check is what separates the two.
        m_oSpinnerTimePerDivision.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent evt) {
            // Create the runnable that will deal with the associated
            // Controller parameter update operation.
            Runnable l_oRunnable = new Runnable() {
                
                public void run() {
                    writeTimebaseTimePerDivision();
                }
            };
            
            // Only write back changes that did not come from the model itself.
            if( m_bEnableListeners){
                // The write is deferred, so it runs after this event finishes and reads the
                // spinner model's product as it stands then, not at the moment of the event.
                SwingUtilities.invokeLater(l_oRunnable);
            }
        }});
    }
    
    /**
     * Adds <code>KeyEvent</code> handling for detecting the [RETURN] key for
     * the number of samples.
     */
    private void addNumberOfSamplesKeyListener() {
        m_oTextFieldNumberOfSamples.addKeyListener(new KeyAdapter() {
            
            // Responds to ENTER key events.
            public void keyPressed(KeyEvent p_oKeyEvent) {
                if (p_oKeyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    String l_strNewValue = m_oTextFieldNumberOfSamples.getText();
                    
                    // An unchanged value is not sent. Pressing ENTER twice on the same text writes
                    // only once.
                    if (l_strNewValue.equals(m_strTimebaseNumberOfSamples) == false) {
                        writeTimebaseNumberOfSamples();
                        // The field's text is recorded only after the write returns. A write that
                        // throws leaves the old value, so the next ENTER retries.
                        m_strTimebaseNumberOfSamples = l_strNewValue;
                    }
                }
            }
        });
    }
    
    /**
     * Adds <code>FocusEvent</code> handling for the number of samples.
     */
    private void addNumberOfSamplesFocusListener() {
        m_oTextFieldNumberOfSamples.addFocusListener(new FocusListener() {
            
            // Responds to focus gained events.
            public void focusGained(FocusEvent p_oFocusEvent) {
                // Records the text on entry, so focusLost can tell whether the user actually
                // edited the field.
                m_strTimebaseNumberOfSamples = m_oTextFieldNumberOfSamples.getText();
            }
            
            // Responds to focus lost events.
            public void focusLost(FocusEvent p_oFocusEvent) {
                
                // The comparison is against the text recorded when focus was gained, or after the
                // last ENTER. If the field never gained focus and the value is still null, any
                // text counts as changed.
                if (m_oTextFieldNumberOfSamples.getText().equals(m_strTimebaseNumberOfSamples) == false) {
                    // Treat the focus loss like a pseudo-ENTER event.
                    writeTimebaseNumberOfSamples();
                }
            }
        });
    }
    
    /**
     * Adds <code>KeyEvent</code> handling for detecting the [RETURN] key for
     * the first sample on screen.
     */
    private void addFirstSampleOnScreenKeyListener() {
        m_oTextFieldFirstSampleOnScreen.addKeyListener(new KeyAdapter() {
            
            // Responds to ENTER key events.
            public void keyPressed( KeyEvent p_oKeyEvent) {
                if (p_oKeyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    String l_strNewValue = m_oTextFieldFirstSampleOnScreen.getText();
                    
                    // Same rule as for the number of samples: only a text different from the last
                    // one recorded is written.
                    if (l_strNewValue.equals(m_strFirstSampleOnScreen) == false) {
                        writeTimebaseFirstSampleOnScreen();
                        m_strFirstSampleOnScreen = l_strNewValue;
                    }
                }
            }
        });
    }
    
    /**
     * Adds <code>FocusEvent</code> handling for the first sample on screen.
     */
    private void addFirstSampleOnScreenFocusListener() {
        m_oTextFieldFirstSampleOnScreen.addFocusListener(new FocusListener() {
            
            // Responds to focus gained events.
            public void focusGained(FocusEvent p_oFocusEvent) {
                // Records the text on entry, so leaving the field without editing sends nothing.
                m_strFirstSampleOnScreen = m_oTextFieldFirstSampleOnScreen.getText();
            }
            
            // Responds to focus lost events.
            public void focusLost(FocusEvent p_oFocusEvent) {
                // A value already sent by ENTER compares equal here, so leaving the field
                // afterwards does not send it again.
                if (m_oTextFieldFirstSampleOnScreen.getText().equals(m_strFirstSampleOnScreen) == false) {
                    // Treat the focus loss like a pseudo-ENTER event.
                    writeTimebaseFirstSampleOnScreen();
                }
            }
        });
    }
    
    /**
     * Links the time per division spinner control with a
     * CScopeSpinnerLogIncrementNumberModel.
     */
    private void initialiseTimePerDivisionSpinner() {
        // The model must be a CScopeSpinnerLogIncrementNumberModel. The reads and writes below
        // cast the spinner model to it without checking.
        CScopeSpinnerLogIncrementNumberModel l_oModel =
        new CScopeSpinnerLogIncrementNumberModel(true);
        m_oSpinnerTimePerDivision.setModel(l_oModel);
    }

    /**
     * Formats the units exponent string that precedes the configured display
     * units for the timebase time per division label.
     */
    private void updateExponentUnitLabels() {
        // The label is the exponent prefix followed by the unit. With an empty exponent it shows
        // just "s".
        m_oLabelTimePerDivisionUnits.setText(m_strTimePerDivisionExponent
            + m_strTimePerDivisionUnit);
    }

    /**
     * Responds to the display mode changing by managing the control enablement
     * accordingly.
     */
    private void readTriggerMode() {
        // Any mode other than 1, 2 or 3 leaves the current enablement unchanged.
        int l_nMode = m_oScopeModel.getTriggerMode();
        // Modes 1 and 2 disable editing, mode 3 enables it.
        if (l_nMode == 1) {
            enableControls(false);
        } else if (l_nMode == 2) {
            enableControls(false);
        } else if (l_nMode == 3) {
            enableControls(true);
        }
    }

    /**
     * Updates the time per division spinner control.
     */
    private void readTimebaseTimePerDivision() {
        double l_dValue = m_oScopeModel.getTimebaseTimePerDivision();
        CScopeSpinnerLogIncrementNumberModel l_oModel =
        (CScopeSpinnerLogIncrementNumberModel)m_oSpinnerTimePerDivision.getModel();
        
        // The model value is pushed into the spinner model. The resulting change event is not
        // written back, because onScopeModelChanged has cleared m_bEnableListeners.
        l_oModel.setProduct(l_dValue);
        
        // The exponent label is read after setProduct, so it matches the value just set.
        m_strTimePerDivisionExponent = l_oModel.getExponentLabel();
        updateExponentUnitLabels();
    }

    /**
     * Updates the number of samples text field control.
     */
    private void readTimebaseNumberOfSamples() {
        // The text is set without updating m_strTimebaseNumberOfSamples. A model refresh while the
        // field has focus therefore counts as an edit when focus is lost.
        String l_strValue = Integer.toString(m_oScopeModel.getTimebaseNumberOfSamples());
        m_oTextFieldNumberOfSamples.setText(l_strValue);
    }

    /**
     * Updates the effective digitising period display, shown as the data
     * logging divider scaled by 125.
     */
    private void readDataloggerDivider() {
        // For example, a divider of 4 is shown as "500". The product is plain int arithmetic and
        // is not range-checked.
        String l_strValue = Integer.toString(m_oScopeModel.getDataloggerDivider()
            * 125);
        
        m_oTextFieldDlgDiv.setText(l_strValue);
    }

    /**
     * Updates the first sample on screen text field control.
     */
    private void readTimebaseFirstSampleOnScreen() {
        String l_strValue = Integer.toString(m_oScopeModel.getTimebaseFirstSampleOnScreen());
        m_oTextFieldFirstSampleOnScreen.setText(l_strValue);
    }
   
    /**
     * Updates the timebase time per division Controller parameter value setting
     * in response to user interaction with the time per division spinner
     * control.
     */
    private void writeTimebaseTimePerDivision() {
        CScopeSpinnerLogIncrementNumberModel l_oModel =
        (CScopeSpinnerLogIncrementNumberModel)m_oSpinnerTimePerDivision.getModel();
        // The product is read when the deferred runnable runs. Several quick spinner steps can
        // each send the same latest value.
        double l_dTimePerDivision = l_oModel.getProduct();
        
        m_oScopeModel.updateTimebaseTimePerDivision(l_dTimePerDivision);
        
        // The label is refreshed from the model after the write, so the exponent always matches
        // the value that was sent.
        m_strTimePerDivisionExponent = l_oModel.getExponentLabel();
        updateExponentUnitLabels();
    }
    
    /**
     * Updates the timebase number of samples Controller parameter value setting
     * in response to user interaction with the number of samples text display.
     */
    private void writeTimebaseNumberOfSamples() {
        // Empty or non-numeric text is not sent, and the field is reset from the model. The value
        // is passed on without range checks.
        try {
            int l_nValue = Integer.parseInt(m_oTextFieldNumberOfSamples.getText());
            m_oScopeModel.updateTimebaseNumberOfSamples(l_nValue);
        } catch (NumberFormatException l_oException) {
            readTimebaseNumberOfSamples();
        }
    }

    /**
     * Updates the timebase first sample on screen Controller parameter value setting
     * in response to user interaction with the first sample on screen text display.
     */
    private void writeTimebaseFirstSampleOnScreen() {
        // Empty or non-numeric text is not sent, and the field is reset from the model. Any int
        // is passed through unchanged.
        try {
            int l_nValue = Integer.parseInt(m_oTextFieldFirstSampleOnScreen.getText());
            m_oScopeModel.updateTimebaseFirstSampleOnScreen(l_nValue);
        } catch (NumberFormatException l_oException) {
            readTimebaseFirstSampleOnScreen();
        }
    }
}
