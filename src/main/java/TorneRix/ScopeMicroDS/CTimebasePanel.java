/*
 * Swing panel that shows a scope model's timebase settings and writes user edits back to it: the
 * time per division is shown in a log-increment spinner with an exponent-and-unit label, and the
 * maximum number of data points is shown in a text field. initialise must run before anything
 * else, because every read and write goes through m_oScopeModel and the spinner's custom model.
 * Model changes arrive through onScopeModelChanged, which refreshes the matching control while
 * m_bEnableListeners is false. User edits travel the other way: spinner changes are deferred to a
 * later event-queue task, and text fields are written on Enter or on focus loss when the text
 * differs from a stored snapshot.
 */
package TorneRix.ScopeMicroDS;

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
 * This class provides the timebase panel in the scope microDS GUI.
 * 
 */
public class CTimebasePanel extends JPanel implements IScopeListener, IUnitConverterListener
{
  //{{TIMEBASE_COMPONENTS
  JLabel m_oLabelTimebase = new JLabel();
  JLabel m_oLabelTimePerDivision = new JLabel();
  JSpinner m_oSpinnerTimePerDivision = new JSpinner();
  JLabel m_oLabelTimePerDivisionUnits = new JLabel();
  JLabel m_oLabelMaxNumberOfDataPoints = new JLabel();
  JTextField m_oTextFieldMaxNumberOfDataPoints = new JTextField();
  JLabel m_oLabelMaxNumberOfDataPointsUnits = new JLabel();
  JLabel m_oLabelOffset = new JLabel();
  JTextField m_oTextFieldOffset = new JTextField();

  //}}

  //{{MEMBER_VARIABLES
  IController m_oController = null;
  IScopeModel m_oScopeModel = null;
  /**
   * Snapshot of the data-points text, taken on focus gain and after each Enter write; the
   * listeners write only when the current text differs from it.
   */
  String m_strMaxNumberOfDataPoints = null;
  /**
   * Snapshot of the offset text, kept the same way as the data-points snapshot.
   */
  String m_strOffset = null;
  /**
   * Only the spinner change listener reads this flag; onScopeModelChanged clears it so refreshing
   * the controls does not write the same value back to the model.
   */
  boolean m_bEnableListeners = true;
  /**
   * Exponent label taken from the spinner model and placed in front of the unit, so an exponent
   * label "m" would show "ms".
   */
  String m_strTimePerDivisionExponent = "";
  String m_strTimePerDivisionUnit = "s";
  //}}

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   */
  public CTimebasePanel()
  {
    //{{INIT_CONTROLS
    // create the panel
    createControls();
    //}}
  }

  /**
   * This method initialises the main panel.
   * 
   * @param oController reference to the controller
   * @param oScopeModel reference to the scope model
   */
  public void initialise(IController oController, IScopeModel oScopeModel)
  {
    // store a reference to the controller and the scope model
    m_oController = oController;
    // The spinner model must be installed before the first read, because
    // readTimebaseTimePerDivision casts the spinner's model to the log-increment type.
    m_oScopeModel = oScopeModel;

    // initialise the time per division spinner
    initialiseTimePerDivisionSpinner();

    // initialise GUI contents
    readTimebaseTimePerDivision();
    readMaxNumberOfDataPoints();
    readTimebaseOffset();

    // Listeners are attached only after the initial reads, so filling the controls here cannot
    // trigger a write to the model.
    addListeners();

    disableUnusedControls();  // disable controls that are not being used
  }

  /**
   * This method is called by the scope model when it changes.
   * 
   * @param nChangeType a type that describes the type of change
   */
  public void onScopeModelChanged(int nChangeType)
  {
    // While this is false, a spinner change caused by setProduct is not sent back to the model.
    m_bEnableListeners = false;
    // Only the three timebase change types refresh this panel; any other type leaves it untouched.
    switch(nChangeType)
    {
      case CHANGED_TIMEBASETIMEPERDIVISION:
        readTimebaseTimePerDivision();
        updateExponentUnitLabels();
        break;
      case CHANGED_TIMEBASEMAXNUMBEROFDATAPOINTS:
        readMaxNumberOfDataPoints();
        break;
      case CHANGED_TIMEBASEOFFSET:
        readTimebaseOffset();
        break;
    }
    m_bEnableListeners = true;
  }

  /**
   * Unit converter callbacks leave this panel unchanged.
   */
  public void onUnitsChanged() {}

  public void onUnitTypesChanged() {}

  /**
   * Registers this panel with the shared CUnitConverter instance so that it receives the unit
   * callbacks above.
   */
  private void attachToUnitConverter()
  {
    CUnitConverter.getInstance().attachListener(this);
  }

  /**
   * Uses absolute positioning with fixed bounds and a fixed 541x63 size, so moving or resizing any
   * control means editing these rectangles.
   */
  private void createControls()
  {
    //{{CONTROLS
    setLayout(null);
    m_oLabelTimebase.setFont(new Font("Dialog", Font.BOLD, 14));
    m_oLabelTimebase.setText("Timebase");
    m_oLabelTimebase.setBounds(new Rectangle(5, 6, 99, 17));
    m_oLabelTimePerDivision.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelTimePerDivision.setText("Time per division");
    m_oLabelTimePerDivision.setBounds(new Rectangle(7, 26, 105, 17));
    m_oSpinnerTimePerDivision.setBounds(new Rectangle(95, 26, 81, 21));
    m_oLabelTimePerDivisionUnits.setBounds(new Rectangle(182, 26, 20, 21));
    m_oLabelTimePerDivisionUnits.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelTimePerDivisionUnits.setText("xxx");
    m_oLabelMaxNumberOfDataPoints.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelMaxNumberOfDataPoints.setText("Number of Samples");
    m_oLabelMaxNumberOfDataPoints.setBounds(new Rectangle(296, 28, 105, 17));
    m_oTextFieldMaxNumberOfDataPoints.setFont(new Font("SansSerif", Font.PLAIN, 11));
    m_oTextFieldMaxNumberOfDataPoints.setBounds(new Rectangle(400, 26, 63, 21));
    m_oLabelMaxNumberOfDataPointsUnits.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelMaxNumberOfDataPointsUnits.setText("Data Points");
    m_oLabelMaxNumberOfDataPointsUnits.setBounds(new Rectangle(470, 28, 140, 17));
    m_oLabelOffset.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelOffset.setText("Offset");
    m_oLabelOffset.setBounds(new Rectangle(420, 29, 40, 17));
    m_oTextFieldOffset.setFont(new Font("SansSerif", Font.PLAIN, 11));
    m_oTextFieldOffset.setBounds(new Rectangle(466, 27, 63, 21));
    setMaximumSize(new Dimension(541, 63));
    setMinimumSize(new Dimension(541, 63));
    setPreferredSize(new Dimension(541, 63));
    add(m_oLabelTimebase, null);
    add(m_oLabelTimePerDivision, null);
    add(m_oSpinnerTimePerDivision, null);
    add(m_oLabelTimePerDivisionUnits, null);
    add(m_oTextFieldMaxNumberOfDataPoints, null);
    add(m_oLabelMaxNumberOfDataPoints, null);
    add(m_oLabelMaxNumberOfDataPointsUnits, null);
    //}}
  }

  private void addListeners()
  {
    addTimePerDivisionChangeListener();
    addMaxNumberOfDataPointsKeyListener();    
    addMaxNumberOfDataPointsFocusListener();
    addOffsetKeyListener();
    addOffsetFocusListener();
    addOffsetKeyListener();
  }

  private void addTimePerDivisionChangeListener()
  {
    m_oSpinnerTimePerDivision.addChangeListener(new ChangeListener() 
    {
      public void stateChanged(ChangeEvent oEvent)
      {
        // write the new time per division later on the event dispatch thread
        Runnable oWriteTimePerDivision = new Runnable() 
        {
          public void run()
          {
            writeTimebaseTimePerDivision();
          }
        };
        // The flag is checked when the change event arrives, not when the deferred task runs, so
        // events raised during a model refresh are dropped.
        if(m_bEnableListeners == true)
        {
          // invokeLater defers the write until the current event has finished processing.
          SwingUtilities.invokeLater(oWriteTimePerDivision);
        }

      }
    });
  }

  private void addMaxNumberOfDataPointsKeyListener() 
  {
    m_oTextFieldMaxNumberOfDataPoints.addKeyListener(new KeyAdapter() 
    {
      // Enter commits only changed text; the snapshot is then updated, so pressing Enter again on
      // the same text does nothing. E.g. the field holds 1000 on focus, the user types 2000 and
      // presses Enter: one write happens, the snapshot becomes 2000, and the later focus loss sees
      // no change.
      public void keyPressed(KeyEvent oEvent) 
      {
        if(oEvent.getKeyCode() == KeyEvent.VK_ENTER) 
        {
          String strCurrent = m_oTextFieldMaxNumberOfDataPoints.getText();
          if(strCurrent.equals(m_strMaxNumberOfDataPoints) == false) 
          {
            writeMaxNumberOfDataPoints();
            m_strMaxNumberOfDataPoints = strCurrent;
          }
        }
      }
    });
  }
  
  private void addMaxNumberOfDataPointsFocusListener() 
  {
    m_oTextFieldMaxNumberOfDataPoints.addFocusListener(new FocusListener() 
    {
      public void focusGained(FocusEvent oEvent) 
      {
        // The snapshot is retaken on every focus gain, which resets the comparison after a
        // focus-loss write.
        m_strMaxNumberOfDataPoints = m_oTextFieldMaxNumberOfDataPoints.getText();
      }
      public void focusLost(FocusEvent oEvent) 
      {
        // Focus loss writes changed text but leaves the snapshot as it is; the next focus gain
        // replaces it.
        if(m_oTextFieldMaxNumberOfDataPoints.getText().equals(m_strMaxNumberOfDataPoints) == false) 
        {
          writeMaxNumberOfDataPoints();
        }
      }
    });
  }
  
  private void addOffsetKeyListener() 
  {
    m_oTextFieldOffset.addKeyListener(new KeyAdapter() 
    {
      public void keyPressed(KeyEvent oEvent) 
      {
        if(oEvent.getKeyCode() == KeyEvent.VK_ENTER) 
        {
          String strCurrent = m_oTextFieldOffset.getText();
          if(strCurrent.equals(m_strOffset) == false) 
          {
            writeTimebaseOffset();
            m_strOffset = strCurrent;
          }
        }
      }
    });
  }
  
  private void addOffsetFocusListener() 
  {
    m_oTextFieldOffset.addFocusListener(new FocusListener() 
    {
      public void focusGained(FocusEvent oEvent) 
      {
        m_strOffset = m_oTextFieldOffset.getText();
      }
      public void focusLost(FocusEvent oEvent) 
      {
        if(m_oTextFieldOffset.getText().equals(m_strOffset) == false) 
        {
          writeTimebaseOffset();
        }
      }
    });
  }

  /**
   * The offset label and field are disabled, so neither can receive user edits.
   */
  private void disableUnusedControls()
  {
    m_oLabelOffset.setEnabled(false);
    m_oTextFieldOffset.setEnabled(false);
  }

  private void initialiseTimePerDivisionSpinner()
  {
    // Both the reads and the writes cast the spinner's model to this type; with any other model
    // they would throw ClassCastException.
    CScopeSpinnerLogIncrementNumberModel oTimePerDivisionSpinnerModel = new CScopeSpinnerLogIncrementNumberModel();
    m_oSpinnerTimePerDivision.setModel(oTimePerDivisionSpinnerModel);
  }

  private void updateExponentUnitLabels()
  {
    m_oLabelTimePerDivisionUnits.setText(m_strTimePerDivisionExponent + m_strTimePerDivisionUnit);
  }

  private void readTimebaseTimePerDivision()
  {
    double dTimebaseTimePerDivision = m_oScopeModel.getTimebaseTimePerDivision();
    CScopeSpinnerLogIncrementNumberModel oSpinnerModel = (CScopeSpinnerLogIncrementNumberModel)m_oSpinnerTimePerDivision.getModel();
    // setProduct takes the full time per division, and the exponent label is read afterwards so
    // that it matches the new value.
    oSpinnerModel.setProduct(dTimebaseTimePerDivision);
    m_strTimePerDivisionExponent = oSpinnerModel.getExponentLabel();
    updateExponentUnitLabels();
  }

  private void readMaxNumberOfDataPoints()
  {
    // The model's int count is shown as plain decimal text, the same form that
    // writeMaxNumberOfDataPoints parses.
    String strTimebaseMaxNumberOfDataPoints = Integer.toString(m_oScopeModel.getTimebaseMaxNumberOfDataPoints());
    m_oTextFieldMaxNumberOfDataPoints.setText(strTimebaseMaxNumberOfDataPoints);
  }
  

  private void readTimebaseOffset()
  {
    // The offset is shown as decimal text in the disabled offset field.
    String strTimebaseOffset = Integer.toString(m_oScopeModel.getTimebaseOffset());
    m_oTextFieldOffset.setText(strTimebaseOffset);
  }

  /**
   * Runs on the event dispatch thread through invokeLater; it sends the spinner's product to the
   * model and then refreshes the label from the spinner's current exponent.
   */
  private void writeTimebaseTimePerDivision()
  {
    CScopeSpinnerLogIncrementNumberModel oSpinnerModel = (CScopeSpinnerLogIncrementNumberModel)m_oSpinnerTimePerDivision.getModel();
    double dTimePerDivision = oSpinnerModel.getProduct();
    m_oScopeModel.updateTimebaseTimePerDivision(dTimePerDivision);
    m_strTimePerDivisionExponent = oSpinnerModel.getExponentLabel();
    updateExponentUnitLabels();
  }

  private void writeMaxNumberOfDataPoints()
  {
    // The text must parse as a decimal int; otherwise the field is reset to the model's value and
    // the model is not updated.
    int nMaxNumberOfDataPoints;
    try
    {
      // No range check is made here; a signed value such as "-5" parses and is passed to the model
      // unchanged.
      nMaxNumberOfDataPoints = Integer.parseInt(m_oTextFieldMaxNumberOfDataPoints.getText()); 
    }
    catch(NumberFormatException oException)
    {
      readMaxNumberOfDataPoints();
      return;
    }
    m_oScopeModel.updateTimebaseMaxNumberOfDataPoints(nMaxNumberOfDataPoints);
  }

  /**
   * Unlike the data-points write, this method has no catch: non-numeric text makes
   * Integer.parseInt throw NumberFormatException, which leaves the method before the model is
   * updated.
   */
  private void writeTimebaseOffset()
  {
    int nOffset = Integer.parseInt(m_oTextFieldOffset.getText());
    m_oScopeModel.updateTimebaseOffset(nOffset);
  }
}
