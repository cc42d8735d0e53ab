/*
 * A Swing panel that shows two measurement cursors and lets the user set each cursor's mode and
 * position, keeping an IScopeModel in step in both directions. User input flows from the radio
 * buttons and time spinners through the write methods into the model. Model change events arrive
 * at onScopeModelChanged, which reads the cursor modes and positions back, converts them to times
 * and channel levels, and fills the read-only text fields. Cursor state 1 goes with the vert
 * button and the spinner time, state 2 with the hor button, and 0 with neither. The shared
 * m_bEnableListeners flag is cleared while the panel updates itself, so those updates are not
 * written back to the model. initialise must be given a model after construction, because every
 * read and write method goes through that model.
 */
package TorneRix.ScopeMicroDS;

import DravaVik.CDravaVik;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements IScopeListener so it can receive onScopeModelChanged. The constructor builds and
 * wires the components, and all model access waits until initialise has run.
 */
public class CCursorPanel extends JPanel implements IScopeListener
{
   // Components of a panel which displays and controls two cursors, each of
   // which can be vertical or horizontal
   JSpinner m_oSpinnerTimeCursor1 = new JSpinner();
   JSpinner m_oSpinnerTimeCursor2 = new JSpinner();
   /**
    * The time, frequency and channel text fields are outputs only: enableControls disables them,
    * and the update methods write their text.
    */
   JTextField m_oTextFieldTimeDifference = new JTextField();
   JTextField m_oTextFieldFrequencyDifference = new JTextField();
   JTextField m_oTextFieldChannel1Label = new JTextField();
   JTextField m_oTextFieldChannel1Cursor1 = new JTextField();
   JTextField m_oTextFieldChannel1Cursor2 = new JTextField();
   JTextField m_oTextFieldChannel1Difference = new JTextField();
   JLabel m_oLabelCursor = new JLabel();
   JLabel m_oLabelFrequency = new JLabel();
   JLabel m_oLabelTime = new JLabel();
   JLabel m_oLabelCursor1 = new JLabel();
   JLabel m_oLabelCursor2 = new JLabel();
   JLabel m_oLabelDifference = new JLabel();
   JLabel m_oLabelCursor1Minus2 = new JLabel();
   /**
    * One ButtonGroup per cursor keeps its vert and hor buttons mutually exclusive. Neither button
    * is selected until readCursor1State or readCursor2State picks one.
    */
   ButtonGroup m_oButtonGroupCursor1 = new ButtonGroup();
   ButtonGroup m_oButtonGroupCursor2 = new ButtonGroup();
   JRadioButton m_oRadioButtonCursor1Vert = new JRadioButton();
   JRadioButton m_oRadioButtonCursor1Hor = new JRadioButton();
   JRadioButton m_oRadioButtonCursor2Vert = new JRadioButton();
   JRadioButton m_oRadioButtonCursor2Hor = new JRadioButton();

   /**
    * Null until initialise is called. The read and write methods all dereference it, so a listener
    * firing before then would throw NullPointerException.
    */
   IScopeModel m_oScopeModel = null;
   /**
    * Cleared by onScopeModelChanged while it sets controls from the model, so the item and change
    * listeners skip writing those programmatic changes back into the model. It is true at all
    * other times.
    */
   boolean m_bEnableListeners = true;
   
   private static final long serialVersionUID = 1L;

   public CCursorPanel()
   {
      // Listeners are added last, so setting bounds, groups and enabled state cannot trigger
      // writes to the still-null model.
      createControls();        // Create components and position them
      createButtonGroups();
      enableControls();        // Enable or disable components
      addListeners();          // Add listeners to components
   }

   /**
    * Installs CScopeSpinnerUnitIncrementNumberModel on both spinners before reading the cursor
    * states, because the read and write paths cast each spinner model to that class.
    * readCursor1State selects buttons while listeners are enabled, so it fires writeCursor1State,
    * which sends the same state back to the model.
    */
   public void initialise(IScopeModel p_oScopeModel)
   {
      m_oScopeModel = p_oScopeModel;
      initialiseSpinners();
      readCursor1State();
      readCursor2State();
   }

   // Called when the scope model changes
   public void onScopeModelChanged(int p_iEvent)
   {
      // Mute the listeners so that the setSelected and setProduct calls below are not treated as
      // user input and written back to the model.
      m_bEnableListeners = false;

      switch (p_iEvent)
      {
         // All three events need the same full refresh. readCursorTimes must run first, because it
         // loads the spinner models that updateTimeAndFrequencyDifferenceControls then reads; the
         // level fields must likewise be filled before their difference is parsed.
         case CHANGED_CURSORSTATE:
         case CHANGED_CURSORPOSITION:
         case CHANGED_CHANNELDATA:
            readCursorTimes();
            updateTimeAndFrequencyDifferenceControls();
            updateChannelCursorControls();
            updateChannelCursorDifferenceControls();
            break;

         // A source change only relabels the channel field and leaves the cursor values as they
         // are.
         case CHANGED_CHANNELSOURCE:
            updateChannelSourceControls();
            break;

         // Other event codes change nothing, though the flag is still cleared and restored around
         // them.
         default:
            break;
      }

      m_bEnableListeners = true;
   }

   private void createControls()
   {
      // Panel
      this.setLayout(null);
      // Under the null layout set just above, each component is placed only by these fixed bounds.
      // A component added without setBounds would have zero size and never be seen.
      m_oSpinnerTimeCursor1.setBounds(new Rectangle(119, 51, 77, 21));
      m_oSpinnerTimeCursor1.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oSpinnerTimeCursor2.setBounds(new Rectangle(219, 51, 77, 21));
      m_oSpinnerTimeCursor2.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oTextFieldFrequencyDifference.setBounds(new Rectangle(318, 76, 77, 21));
      m_oTextFieldFrequencyDifference.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oTextFieldTimeDifference.setBounds(new Rectangle(318, 51, 77, 21));
      m_oTextFieldTimeDifference.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oTextFieldChannel1Label.setBounds(new Rectangle(5, 100, 108, 21));
      m_oTextFieldChannel1Label.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oTextFieldChannel1Cursor1.setBounds(new Rectangle(119, 100, 77, 21));
      m_oTextFieldChannel1Cursor1.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oTextFieldChannel1Cursor2.setBounds(new Rectangle(219, 100, 77, 21));
      m_oTextFieldChannel1Cursor2.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oTextFieldChannel1Difference.setBounds(new Rectangle(318, 100, 77, 21));
      m_oTextFieldChannel1Difference.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oLabelCursor.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
      m_oLabelCursor.setText("Cursor");
      m_oLabelCursor.setBounds(new Rectangle(6, 8, 68, 17));
      m_oLabelFrequency.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oLabelFrequency.setText("Frequency (1/Diff)");
      m_oLabelFrequency.setBounds(new Rectangle(7, 77, 124, 17));
      m_oLabelTime.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
      m_oLabelTime.setText("Time");
      m_oLabelTime.setBounds(new Rectangle(6, 53, 88, 17));
      m_oLabelCursor1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oLabelCursor1.setText("Cursor 1");
      m_oLabelCursor1.setBounds(new Rectangle(121, 8, 56, 17));
      m_oLabelCursor2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oLabelCursor2.setText("Cursor2");
      m_oLabelCursor2.setBounds(new Rectangle(221, 8, 56, 17));
      m_oLabelDifference.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oLabelDifference.setText("Difference");
      m_oLabelDifference.setBounds(new Rectangle(321, 9, 63, 17));
      m_oLabelCursor1Minus2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oLabelCursor1Minus2.setText("(cursor 2 - 1)");
      m_oLabelCursor1Minus2.setBounds(new Rectangle(316, 28, 72, 17));
      m_oRadioButtonCursor1Vert.setText("vert");
      m_oRadioButtonCursor1Vert.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oRadioButtonCursor1Vert.setBounds(new Rectangle(119, 24, 44, 25));
      m_oRadioButtonCursor1Hor.setText("hor");
      m_oRadioButtonCursor1Hor.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oRadioButtonCursor1Hor.setBounds(new Rectangle(167, 24, 42, 25));
      m_oRadioButtonCursor2Vert.setText("vert");
      m_oRadioButtonCursor2Vert.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oRadioButtonCursor2Vert.setBounds(new Rectangle(219, 24, 48, 25));
      m_oRadioButtonCursor2Hor.setText("hor");
      m_oRadioButtonCursor2Hor.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
      m_oRadioButtonCursor2Hor.setBounds(new Rectangle(266, 24, 46, 25));

      // Minimum, maximum and preferred sizes are all 400 by 202, so a parent layout manager keeps
      // the panel at the size the fixed bounds were laid out for.
      this.setMaximumSize(new Dimension(400, 202));
      this.setMinimumSize(new Dimension(400, 202));
      this.setPreferredSize(new Dimension(400, 202));
      this.add(m_oTextFieldChannel1Difference, null);
      this.add(m_oTextFieldChannel1Label, null);
      this.add(m_oTextFieldChannel1Cursor1, null);
      this.add(m_oRadioButtonCursor1Vert, null);
      this.add(m_oRadioButtonCursor1Hor, null);
      this.add(m_oLabelCursor, null);
      this.add(m_oLabelFrequency, null);
      this.add(m_oLabelTime, null);
      this.add(m_oLabelCursor1, null);
      this.add(m_oLabelCursor2, null);
      this.add(m_oLabelDifference, null);
      this.add(m_oLabelCursor1Minus2, null);
      this.add(m_oSpinnerTimeCursor1, null);
      this.add(m_oSpinnerTimeCursor2, null);
      this.add(m_oTextFieldChannel1Cursor2, null);
      this.add(m_oRadioButtonCursor2Vert, null);
      this.add(m_oRadioButtonCursor2Hor, null);
      this.add(m_oTextFieldTimeDifference, null);
      this.add(m_oTextFieldFrequencyDifference, null);
   }

   private void enableControls()
   {
      // Only the six text fields are disabled, since they display computed results; the spinners
      // and radio buttons stay enabled as the panel's inputs.
      m_oTextFieldFrequencyDifference.setEnabled(false);
      m_oTextFieldTimeDifference.setEnabled(false);
      m_oTextFieldChannel1Label.setEnabled(false); 
      m_oTextFieldChannel1Cursor1.setEnabled(false);
      m_oTextFieldChannel1Cursor2.setEnabled(false);
      m_oTextFieldChannel1Difference.setEnabled(false);
   }

   private void createButtonGroups()
   {
      m_oButtonGroupCursor1.add(m_oRadioButtonCursor1Vert);
      m_oButtonGroupCursor1.add(m_oRadioButtonCursor1Hor);
      m_oButtonGroupCursor2.add(m_oRadioButtonCursor2Vert);
      m_oButtonGroupCursor2.add(m_oRadioButtonCursor2Hor);
   }

   private void addListeners()
   {
      addCursor1Listeners();
      addCursor2Listeners();
      addTimeCursor1Listener();
      addTimeCursor2Listener();
   }

   private void addCursor1Listeners()
   {
      m_oRadioButtonCursor1Vert.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            // Item events fire for the deselected button as well as the selected one, so a single
            // click can call writeCursor1State twice. It reads the current selection rather than
            // the event each time.
            if (m_bEnableListeners)
               writeCursor1State();
         }
      });

      m_oRadioButtonCursor1Hor.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (m_bEnableListeners)
               writeCursor1State();
         }
      });
   }

   private void addCursor2Listeners()
   {
      m_oRadioButtonCursor2Vert.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            // Same guard as for cursor 1, but writing cursor index 1 instead of 0.
            if (m_bEnableListeners)
               writeCursor2State();
         }
      });

      m_oRadioButtonCursor2Hor.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (m_bEnableListeners)
               writeCursor2State();
         }
      });
   }

   private void addTimeCursor1Listener()
   {
      m_oSpinnerTimeCursor1.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent event)
         {
            // The write is deferred with invokeLater so it runs after the spinner has finished its
            // current change event. The flag is tested now, when the event arrives, so a change
            // made during onScopeModelChanged never queues a write.
            Runnable doWriteTimeCursor1 = new Runnable()
            {
               public void run()
               {
                  writeTimeCursor1();
               }
            };

            if (m_bEnableListeners)
               SwingUtilities.invokeLater(doWriteTimeCursor1);
         }
      });
   }

   private void addTimeCursor2Listener()
   {
      m_oSpinnerTimeCursor2.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent event)
         {
            Runnable doWriteTimeCursor2 = new Runnable()
            {
               public void run()
               {
                  writeTimeCursor2();
               }
            };

            // Same deferral as for cursor 1. The check uses the flag's value when the event
            // arrives, not when the Runnable runs.
            if (m_bEnableListeners)
               SwingUtilities.invokeLater(doWriteTimeCursor2);
         }
      });
   }

   private void readCursor1State()
   {
      // Element 0 of the state array is cursor 1. State 1 selects vert and 2 selects hor; any
      // other value leaves both buttons as they were, so at first neither button is selected.
      switch (m_oScopeModel.getCursorState()[0])
      {
         case 1:
            m_oRadioButtonCursor1Vert.setSelected(true);
            break;

         case 2:
            m_oRadioButtonCursor1Hor.setSelected(true);
            break;

         default:
            break;
      }
   }

   private void readCursor2State()
   {
      // Same mapping as readCursor1State, using element 1 for cursor 2.
      switch (m_oScopeModel.getCursorState()[1])
      {
         case 1:
            m_oRadioButtonCursor2Vert.setSelected(true);
            break;

         case 2:
            m_oRadioButtonCursor2Hor.setSelected(true);
            break;

         default:
            break;
      }
   }

   private void writeCursor1State()
   {
      System.out.println("writeCursor1State");
      // Stays 0 when neither button is selected, a value that no branch of the read and refresh
      // methods handles.
      int iState = 0;

      if (m_oRadioButtonCursor1Vert.isSelected())
         iState = 1;
      else if (m_oRadioButtonCursor1Hor.isSelected())
         iState = 2;

      m_oScopeModel.setCursorState(0, iState);
   }

   private void writeCursor2State()
   {
      System.out.println("writeCursor2State");
      int iState = 0;

      if (m_oRadioButtonCursor2Vert.isSelected())
         iState = 1;
      else if (m_oRadioButtonCursor2Hor.isSelected())
         iState = 2;

      m_oScopeModel.setCursorState(1, iState);
   }

   private void writeTimeCursor1()
   {
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      // The cast assumes initialiseSpinner1 has installed this model type; getProduct gives the
      // spinner's value as stored in dTimeSeconds.
      oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor1.getModel();

      double dTimeSeconds = oSpinnerNumberModel.getProduct();
      double dTimeDivisions;
      int[] iCursorState   = m_oScopeModel.getCursorState();

      // State 1 stores the time as a whole-number vertical position. For example, 0.004 at 0.001
      // per division gives 0.004 / (0.01 / 541) = 216.4, which Math.round turns into 216. State 2
      // passes the spinner value to the horizontal position unconverted, and state 0 writes
      // nothing.
      if (iCursorState[0] == 1)
      {
         double dScalingFactor = getCursorVerticalScalingFactor();
         dTimeDivisions = dTimeSeconds / dScalingFactor;
         m_oScopeModel.setVerticalCursorPosition(0, Math.round(dTimeDivisions));
      }
      else if (iCursorState[0] == 2)
         m_oScopeModel.setHorizontalCursorPosition(0, dTimeSeconds);
   }

   private void writeTimeCursor2()
   {
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor2.getModel();

      double dTimeSeconds = oSpinnerNumberModel.getProduct();
      double dTimeDivisions;
      int[] iCursorState   = m_oScopeModel.getCursorState();

      // Same conversion as writeTimeCursor1, using element 1 and cursor index 1.
      if (iCursorState[1] == 1)
      {
         double dScalingFactor = getCursorVerticalScalingFactor();
         dTimeDivisions = dTimeSeconds / dScalingFactor;
         m_oScopeModel.setVerticalCursorPosition(1, Math.round(dTimeDivisions));
      }
      else if (iCursorState[1] == 2)
         m_oScopeModel.setHorizontalCursorPosition(1, dTimeSeconds);
   }

   private void initialiseSpinners()
   {
      initialiseSpinner1();
      initialiseSpinner2();
   }

   private void initialiseSpinner1()
   {
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      // Each spinner gets its own model instance; one shared model would make both cursors show
      // the same value.
      oSpinnerNumberModel = new CScopeSpinnerUnitIncrementNumberModel();
      m_oSpinnerTimeCursor1.setModel(oSpinnerNumberModel);
   }

   private void initialiseSpinner2()
   {
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      oSpinnerNumberModel = new CScopeSpinnerUnitIncrementNumberModel();
      m_oSpinnerTimeCursor2.setModel(oSpinnerNumberModel);
   }

   private void readCursorTimes()
   {
      readTimeCursor1();
      readTimeCursor2();
   }

   private void readTimeCursor1()
   {
      // Every array here is indexed 0 for cursor 1 and 1 for cursor 2.
      int[] iCursorState   = m_oScopeModel.getCursorState();
      double[] dCursorVertical  = m_oScopeModel.getVerticalCursorPositions();
      m_oScopeModel.getHorizontalCursorPositions();
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor1.getModel();

      // In state 1 the spinner shows the position times the scaling factor, so position 541 at
      // 0.001 per division gives 541 * 0.01 / 541 = 0.01. The difference fields are shown only
      // when cursor 2 is also in state 1; otherwise their visibility is left to readTimeCursor2,
      // which runs next.
      if (iCursorState[0] == 1)
      {
         // Calculate and set time (relative to trigger point) from cursor 1 position
         
         if (iCursorState[1] == 1)
         {
            m_oTextFieldTimeDifference.setVisible(true);
            m_oTextFieldFrequencyDifference.setVisible(true);
         }
         m_oSpinnerTimeCursor1.setVisible(true);
         double dScalingFactor = getCursorVerticalScalingFactor();
         oSpinnerNumberModel.setProduct(dCursorVertical[0] * dScalingFactor);
      }
      else if (iCursorState[0] == 2)
      {
         // Significant difference in vertical and horizontal cursor modes
         m_oSpinnerTimeCursor1.setVisible(false);
         // Horizontal mode hides the spinner and both difference fields whatever the other
         // cursor's state. State 0 matches neither branch and leaves visibility unchanged.
         m_oTextFieldTimeDifference.setVisible(false);
         m_oTextFieldFrequencyDifference.setVisible(false);
      }
   }

   private void readTimeCursor2()
   {
      int[] iCursorState   = m_oScopeModel.getCursorState();
      double[] dCursorVertical  = m_oScopeModel.getVerticalCursorPositions();
      m_oScopeModel.getHorizontalCursorPositions();
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor2.getModel();

      // Mirror of readTimeCursor1 for element 1. Because it runs second, it has the last word on
      // the shared difference fields: it hides them in state 2 but shows them only when both
      // cursors are in state 1.
      if (iCursorState[1] == 1)
      {
         // Calculate and set time (relative to trigger point) from cursor 2 position
         
         if (iCursorState[0] == 1)
         {
            m_oTextFieldTimeDifference.setVisible(true);
            m_oTextFieldFrequencyDifference.setVisible(true);
         }
         m_oSpinnerTimeCursor2.setVisible(true);
         double dScalingFactor = getCursorVerticalScalingFactor();
         oSpinnerNumberModel.setProduct(dCursorVertical[1] * dScalingFactor);
      }
      else if (iCursorState[1] == 2)
      {
         // Significant difference in vertical and horizontal cursor modes
         m_oSpinnerTimeCursor2.setVisible(false);
         m_oTextFieldTimeDifference.setVisible(false);
         m_oTextFieldFrequencyDifference.setVisible(false);
      }
   }

   /**
    * The result is the reciprocal of calculateXScaling, so spinner times and data lookups share
    * one scale: at 0.001 per division it is 0.01 / 541, about 1.85e-5 per position unit. A zero
    * timebase returns 0, and the write methods would then divide by zero.
    */
   private double getCursorVerticalScalingFactor()
   {
      // Calculate and return the ratio between vertical cursor position,
      // measured in data points, and the time it stands for, in seconds

      double dTimebase = m_oScopeModel.getTimebaseTimePerDivision();

      return (dTimebase * 10.0) / 541.0;
   }
   
   /**
    * Both times come from the spinner models rather than the scope model, so readCursorTimes must
    * have refreshed them first. The difference is shown whenever the two states match, including
    * both 0 or both 2, in which case it uses the spinners' last values.
    */
   private void updateTimeAndFrequencyDifferenceControls()
   {
      CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
      oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor1.getModel();
      double dTime1 = oSpinnerNumberModel.getProduct();
      oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor2.getModel();
      double dTime2 = oSpinnerNumberModel.getProduct();
      int[] aiCursorStates = m_oScopeModel.getCursorState();

      if (aiCursorStates[0] == aiCursorStates[1])
      {
         double dTimeDifferenceSeconds = dTime2 - dTime1;
         float fTimeDifferenceSeconds = (float) dTimeDifferenceSeconds;

         m_oTextFieldTimeDifference.setText(Float.toString(fTimeDifferenceSeconds));

         // Frequency is the reciprocal of the difference: 0.003 - 0.001 = 0.002 gives 500.0. A
         // zero difference, such as two cursors at the same time, shows N/A instead of Infinity.
         if (dTimeDifferenceSeconds != 0)
            m_oTextFieldFrequencyDifference.setText(Float.toString((float) (1 / dTimeDifferenceSeconds)));
         else
            m_oTextFieldFrequencyDifference.setText("N/A");
      }
      else
      {
         // Mismatched states, such as 1 and 2 or 1 and 0, clear both fields.
         m_oTextFieldTimeDifference.setText("");
         m_oTextFieldFrequencyDifference.setText("");
      }
   }

   private void updateChannelCursorDifferenceControls()
   {
      int[] aiCursorStates = m_oScopeModel.getCursorState();

      if (aiCursorStates[0] == aiCursorStates[1] && (aiCursorStates[0] == 1 || aiCursorStates[0] == 2))
      {
         String sChannel1Level1 = m_oTextFieldChannel1Cursor1.getText();
         String sChannel1Level2 = m_oTextFieldChannel1Cursor2.getText();
         // This relies on updateChannelCursorControls having already filled both level fields. An
         // empty or non-numeric field throws NumberFormatException. Only states 1 and 2 reach
         // here, because the fields are written only for those states.
         float fChannel1Level1 = Float.parseFloat(sChannel1Level1);
         float fChannel1Level2 = Float.parseFloat(sChannel1Level2);
         // The sign follows the header text, cursor 2 minus cursor 1, so levels 1.5 and 4.0 give
         // 2.5.
         float fChannel1Level1Minus2 = fChannel1Level2 - fChannel1Level1;
         m_oTextFieldChannel1Difference.setText(Float.toString(fChannel1Level1Minus2));
      }
      else
      {
         m_oTextFieldChannel1Difference.setText("");
      }
   }

   private void updateChannelSourceControls()
   {
      CDravaVik.getInstance();
      // Only channel 0 is displayed, and its source string from the model becomes the label text.
      String sChannel1Source = m_oScopeModel.getChannelSource(0);
      m_oTextFieldChannel1Label.setText(sChannel1Source);
   }

   private void updateChannelCursorControls()
   {
      // Both cursor fields show channel 0. Each cursor is converted according to its own state:
      // vertical positions are looked up in the sampled data, and horizontal positions are
      // converted straight to a level. A state of 0 leaves that field's previous text.
      int[] aiCursorStates = m_oScopeModel.getCursorState();
      double[] adVerticalCursorPositions = m_oScopeModel.getVerticalCursorPositions();
      double[] adHorizontalCursorPositions = m_oScopeModel.getHorizontalCursorPositions();

      if (aiCursorStates[0] == 1)
      {
         double dLevel = calculateChannelValueFromVerticalCursorPosition(0, adVerticalCursorPositions[0]);
         // Converting to float before toString shortens the display; for example,
         // 2.0000000000000004 becomes 2.0.
         float fLevel = (float) dLevel;
         String sLevel = Float.toString(fLevel);
         m_oTextFieldChannel1Cursor1.setText(sLevel);
      }
      else if (aiCursorStates[0] == 2)
      {
         double dLevel = calculateChannelValueFromHorizontalCursorPosition(0, adHorizontalCursorPositions[0]);
         float fLevel = (float) dLevel;
         String sLevel = Float.toString(fLevel);
         m_oTextFieldChannel1Cursor1.setText(sLevel);
      }

      if (aiCursorStates[1] == 1)
      {
         double dLevel = calculateChannelValueFromVerticalCursorPosition(0, adVerticalCursorPositions[1]);
         float fLevel = (float) dLevel;
         String sLevel = Float.toString(fLevel);
         m_oTextFieldChannel1Cursor2.setText(sLevel);
      }
      else if (aiCursorStates[1] == 2)
      {
         double dLevel = calculateChannelValueFromHorizontalCursorPosition(0, adHorizontalCursorPositions[1]);
         float fLevel = (float) dLevel;
         String sLevel = Float.toString(fLevel);
         m_oTextFieldChannel1Cursor2.setText(sLevel);
      }
   }
   
   private double calculateChannelValueFromVerticalCursorPosition(int p_iChannel, double cursorPosition)
   {
      // For example, at 0.001 per division the scaling is about 54100, and with offset 0, position
      // 300 gives 300 / 54100 / 0.001, about 5.55, so sample 5 is read.
      double dScaling = calculateXScaling();
      double dTranslation = calculateXTranslation(dScaling);
      // The pixel position plus the offset, divided by the scaling, is the time in seconds. The
      // samples are 1 ms apart, so the time over 0.001 is the index. The (int) cast truncates
      // toward zero. An index outside the data array reads 0.0.
      double dX = (cursorPosition + dTranslation) / dScaling / 0.001;
      int iX = (int) dX;
      // Positions between -1 and 0 truncate to index 0 and read the first sample. Only lower
      // values produce a negative index and fall into this branch.
      if (iX < 0 || iX >= m_oScopeModel.getDataPoints()[p_iChannel].length)
         return 0.0;
      double dEmbeddedValue = m_oScopeModel.getDataPoints()[p_iChannel][iX].getY();
      double dChannelValue = calculateYValueFromEmbeddedValue(p_iChannel, dEmbeddedValue);
      return dChannelValue;
   }
   
   /**
    * Maps a stored sample value to a channel level as 8 divisions times the channel scaling,
    * spread over 541 units. With scaling 0.5, a stored 270.5 gives 8 * 0.5 * 270.5 / 541 = 2.0.
    */
   private double calculateYValueFromEmbeddedValue(int p_iChannel, double dY)
   {
      double dChannelScaling = m_oScopeModel.getChannelScaling(p_iChannel);
      int h = 541;
      int iDivisions = 8;
      double dChannelValue = iDivisions * dChannelScaling * dY / h;

      return dChannelValue;
   }
   
   /**
    * Gives units per unit of time along the trace: 541 over 10 divisions, divided by the time per
    * division. At 0.001 per division this is 54.1 / 0.001, about 54100. A zero timebase yields
    * Infinity.
    */
   private double calculateXScaling()
   {
      double w = 541.0;
      double dDivisions = 10.0;
      double dTimebaseTimePerDivision = m_oScopeModel.getTimebaseTimePerDivision();
      double dScaling = (w / dDivisions) * (1.0 / dTimebaseTimePerDivision);
      return dScaling;
   }
   
   /**
    * Expresses the timebase offset in the same units, so an offset of 0.002 at a scaling of 54100
    * adds about 108.2 to the position.
    */
   private double calculateXTranslation(double dScaling)
   {
      double dTimebaseOffset = m_oScopeModel.getTimebaseOffset();
      double dTranslation = dTimebaseOffset * dScaling;
      return dTranslation;
   }
   
   /**
    * Measures from the middle of the 541-unit range, with larger positions giving lower levels,
    * across 8 divisions, and then subtracts the channel offset. With scaling 1 and offset 0,
    * position 0 gives 4.0, 270.5 gives 0.0 and 541 gives -4.0.
    */
   private double calculateChannelValueFromHorizontalCursorPosition(int p_iChannel, double cursorPosition)
   {
      double dChannelScaling = m_oScopeModel.getChannelScaling(p_iChannel);
      double dChannelOffset = m_oScopeModel.getChannelOffset(p_iChannel);
      double dYValue;
      double dDivisions = 8.0;
      double h = 541.0;

      dYValue = ((h / 2.0) - cursorPosition) / h * dChannelScaling * dDivisions - dChannelOffset;
      return dYValue;
   }
   
}
