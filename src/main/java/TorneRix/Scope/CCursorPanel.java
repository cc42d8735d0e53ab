/*
 * Shows a two-cursor readout for a scope model. Each cursor can be vertical, giving a time in a
 * spinner, or horizontal, and the panel lists, for four channels, the value at each cursor and the
 * difference between the two. After construction, initialise must be called with the IScopeModel
 * before anything reads the model. From then on, onScopeModelChanged pulls cursor states,
 * positions, timebase and channel data from the model and rewrites the fields. User edits flow the
 * other way: the radio buttons write cursor states and the time spinners write cursor positions
 * back into the model. m_bEnableListeners is cleared while a model-driven refresh runs, so control
 * changes made by the refresh are not written back.
 */
package TorneRix.Scope;

import DravaVik.CDravaVik;
import DravaVik.IDravaVik;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fixed-size panel with absolutely placed controls. As an IScopeListener it receives one change
 * code per onScopeModelChanged call.
 */
public class CCursorPanel
    extends JPanel
    implements IScopeListener
{
    /**
     * Time readouts for cursor 1 and cursor 2. After initialise their models are
     * CScopeSpinnerUnitIncrementNumberModel instances, whose product holds the cursor time that
     * the rest of the class reads and writes.
     */
    JSpinner m_oSpinnerTimeCursor1 = new JSpinner();
    JSpinner m_oSpinnerTimeCursor2 = new JSpinner();
    /**
     * Read-only time difference and its reciprocal. They are made visible when both cursors are
     * vertical and hidden when either is horizontal.
     */
    JTextField m_oTextFieldTimeDifference = new JTextField();
    JTextField m_oTextFieldFrequencyDifference = new JTextField();
    /**
     * One row per channel: parameter name, value at cursor 1, value at cursor 2, and cursor 2
     * minus cursor 1. The rows for channels 2 to 4 follow the same pattern and map to model
     * channel indices 1 to 3.
     */
    JTextField m_oTextFieldChannel1Label = new JTextField();
    JTextField m_oTextFieldChannel1Cursor1 = new JTextField();
    JTextField m_oTextFieldChannel1Cursor2 = new JTextField();
    JTextField m_oTextFieldChannel1Difference = new JTextField();
    JTextField m_oTextFieldChannel2Label = new JTextField();
    JTextField m_oTextFieldChannel2Cursor1 = new JTextField();
    JTextField m_oTextFieldChannel2Cursor2 = new JTextField();
    JTextField m_oTextFieldChannel2Difference = new JTextField();
    JTextField m_oTextFieldChannel3Label = new JTextField();
    JTextField m_oTextFieldChannel3Cursor1 = new JTextField();
    JTextField m_oTextFieldChannel3Cursor2 = new JTextField();
    JTextField m_oTextFieldChannel3Difference = new JTextField();
    JTextField m_oTextFieldChannel4Label = new JTextField();
    JTextField m_oTextFieldChannel4Cursor1 = new JTextField();
    JTextField m_oTextFieldChannel4Cursor2 = new JTextField();
    JTextField m_oTextFieldChannel4Difference = new JTextField();

    JLabel m_oLabelCursor = new JLabel();
    JLabel m_oLabelFrequency = new JLabel();
    JLabel m_oLabelTime = new JLabel();
    JLabel m_oLabelCursor1 = new JLabel();
    JLabel m_oLabelCursor2 = new JLabel();
    JLabel m_oLabelDifference = new JLabel();
    JLabel m_oLabelCursor1Minus2 = new JLabel();

    /**
     * One group per cursor, so vert and hor exclude each other only within that cursor. No button
     * is selected until readCursor1State or readCursor2State selects one.
     */
    ButtonGroup m_oButtonGroupCursor1 = new ButtonGroup();
    ButtonGroup m_oButtonGroupCursor2 = new ButtonGroup();

    JRadioButton m_oRadioButtonCursor1Vert = new JRadioButton();
    JRadioButton m_oRadioButtonCursor1Hor = new JRadioButton();
    JRadioButton m_oRadioButtonCursor2Vert = new JRadioButton();
    JRadioButton m_oRadioButtonCursor2Hor = new JRadioButton();

    /**
     * Set by initialise. Every method that reads the model assumes it is non-null, so initialise
     * must run before the first onScopeModelChanged call or user edit.
     */
    IScopeModel m_oScopeModel = null;

    // To avoid getting into an endless loop when updating listener (which sends a state changed
    // loop to the listeners again and again).

    boolean m_bEnableListeners = true;

    private static final long serialVersionUID = 1L;

    // Construct the panel
    public CCursorPanel()
    {
        // None of these steps touches the scope model, which is still null at this point.
        createControls();
        createButtonGroups();
        enableControls();
        addListeners();
    }

    /**
     * Binds the panel to its model, installs the spinner models and selects the radio buttons that
     * match the model's cursor states.
     */
    public void initialise(IScopeModel oScopeModel)
    {
        m_oScopeModel = oScopeModel;

        // Spinner models are replaced before any reads, so that the casts to
        // CScopeSpinnerUnitIncrementNumberModel elsewhere find that type.
        initialiseSpinners();

        // m_bEnableListeners is still true here, so selecting a button fires its item listener and
        // writes the same state back through writeCursor1State. State 0 selects nothing. Cursor
        // times, readings and channel labels stay empty until the model reports a change.
        readCursor1State();
        readCursor2State();
    }

    /**
     * Refreshes only the controls affected by the given change code, reading everything fresh from
     * the model.
     */
    public void onScopeModelChanged(int nChanges)
    {
        // Cleared before any control is touched, so spinner and button events raised by the
        // refresh are ignored instead of being written back to the model. It is set again only
        // after the switch has finished.
        m_bEnableListeners = false;

        switch (nChanges)
        {
            case CHANGED_CHANNELSOURCE:
                updateChannelSourceControls();
                break;
            // Time per division also refreshes the spinner step size from the timebase. The other
            // cursor codes only refresh the readings. Any other code leaves the panel unchanged.
            case CHANGED_TIMEBASETIMEPERDIVISION:
                // readCursorTimes fills the spinners first because
                // updateTimeAndFrequencyDifferenceControls reads their products.
                // updateChannelCursorControls writes the texts that
                // updateChannelCursorDifferenceControls then parses.
                readCursorTimes();
                updateTimeAndFrequencyDifferenceControls();
                updateChannelCursorControls();
                updateChannelCursorDifferenceControls();
                // Runs last. The readings above already use the new time per division through
                // getCursorVerticalScalingFactor; only the spinners' step size depends on this
                // call.
                readTimebaseTimePerDivision();
                break;
            case CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN:
            case CHANGED_CURSORSTATE:
            case CHANGED_CURSORPOSITION:
            case CHANGED_CHANNELDATA:
                // Same sequence as the time-per-division case, without the step size update.
                readCursorTimes();
                updateTimeAndFrequencyDifferenceControls();
                updateChannelCursorControls();
                updateChannelCursorDifferenceControls();
                break;
            default:
                break;
        }

        m_bEnableListeners = true;
    }

    private void createControls()
    {
        // With a null layout every control is placed by the setBounds calls below. Columns sit at
        // x 5 (channel name), 119 (cursor 1), 219 (cursor 2) and 318 (difference). The time row is
        // at y 51, frequency at y 76, and channels 1 to 4 at y 100, 125, 150 and 175.
        setLayout(null);

        m_oSpinnerTimeCursor1.setBounds(new Rectangle(119, 51, 77, 21));
        m_oSpinnerTimeCursor1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oSpinnerTimeCursor2.setBounds(new Rectangle(219, 51, 77, 21));
        m_oSpinnerTimeCursor2.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldFrequencyDifference.setBounds(new Rectangle(318, 76, 77, 21));
        m_oTextFieldFrequencyDifference.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldTimeDifference.setBounds(new Rectangle(318, 51, 77, 21));
        m_oTextFieldTimeDifference.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel1Label.setBounds(new Rectangle(5, 100, 108, 21));
        m_oTextFieldChannel1Label.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel1Cursor1.setBounds(new Rectangle(119, 100, 77, 21));
        m_oTextFieldChannel1Cursor1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel1Cursor2.setBounds(new Rectangle(219, 100, 77, 21));
        m_oTextFieldChannel1Cursor2.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel1Difference.setBounds(new Rectangle(318, 100, 77, 21));
        m_oTextFieldChannel1Difference.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel2Label.setBounds(new Rectangle(5, 125, 108, 21));
        m_oTextFieldChannel2Label.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel2Cursor1.setBounds(new Rectangle(119, 125, 77, 21));
        m_oTextFieldChannel2Cursor1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel2Cursor2.setBounds(new Rectangle(219, 125, 77, 21));
        m_oTextFieldChannel2Cursor2.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel2Difference.setBounds(new Rectangle(318, 125, 77, 21));
        m_oTextFieldChannel2Difference.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel3Label.setBounds(new Rectangle(5, 150, 108, 21));
        m_oTextFieldChannel3Label.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel3Cursor1.setBounds(new Rectangle(119, 150, 77, 21));
        m_oTextFieldChannel3Cursor1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel3Cursor2.setBounds(new Rectangle(219, 150, 77, 21));
        m_oTextFieldChannel3Cursor2.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel3Difference.setBounds(new Rectangle(318, 150, 77, 21));
        m_oTextFieldChannel3Difference.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel4Label.setBounds(new Rectangle(5, 175, 108, 21));
        m_oTextFieldChannel4Label.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel4Cursor1.setBounds(new Rectangle(119, 175, 77, 21));
        m_oTextFieldChannel4Cursor1.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel4Cursor2.setBounds(new Rectangle(219, 175, 77, 21));
        m_oTextFieldChannel4Cursor2.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oTextFieldChannel4Difference.setBounds(new Rectangle(318, 175, 77, 21));
        m_oTextFieldChannel4Difference.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));

        m_oLabelCursor.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        m_oLabelCursor.setText("Cursor");
        m_oLabelCursor.setBounds(new Rectangle(6, 8, 68, 17));
        m_oLabelFrequency.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oLabelFrequency.setText("Frequency (1/Diff)");
        m_oLabelFrequency.setBounds(new Rectangle(7, 77, 124, 17));
        m_oLabelTime.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        m_oLabelTime.setText("Time");
        m_oLabelTime.setBounds(new Rectangle(6, 53, 88, 17));
        m_oLabelCursor1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelCursor1.setText("Cursor 1");
        m_oLabelCursor1.setBounds(new Rectangle(121, 8, 56, 17));
        m_oLabelCursor2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelCursor2.setText("Cursor2");
        m_oLabelCursor2.setBounds(new Rectangle(221, 8, 56, 17));
        m_oLabelDifference.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelDifference.setText("Difference");
        m_oLabelDifference.setBounds(new Rectangle(321, 9, 63, 17));
        m_oLabelCursor1Minus2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelCursor1Minus2.setText("(cursor 2 - 1)");
        m_oLabelCursor1Minus2.setBounds(new Rectangle(316, 28, 72, 17));

        m_oRadioButtonCursor1Vert.setText("vert");
        m_oRadioButtonCursor1Vert.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonCursor1Vert.setBounds(new Rectangle(119, 24, 44, 25));
        m_oRadioButtonCursor1Hor.setText("hor");
        m_oRadioButtonCursor1Hor.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonCursor1Hor.setBounds(new Rectangle(167, 24, 42, 25));

        m_oRadioButtonCursor2Vert.setText("vert");
        m_oRadioButtonCursor2Vert.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonCursor2Vert.setBounds(new Rectangle(219, 24, 48, 25));
        m_oRadioButtonCursor2Hor.setText("hor");
        m_oRadioButtonCursor2Hor.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonCursor2Hor.setBounds(new Rectangle(266, 24, 46, 25));

        // Minimum, maximum and preferred size are all 400 by 202, the area the bounds above fit
        // in: the rightmost field ends at x 395 and the lowest at y 196.
        setMaximumSize(new Dimension(400, 202));
        setMinimumSize(new Dimension(400, 202));
        setPreferredSize(new Dimension(400, 202));

        // Difference for channel 1.

        this.add(m_oTextFieldChannel1Difference, null);

        // Difference for channel 2.

        this.add(m_oTextFieldChannel2Difference, null);

        // Difference for channel 3.

        this.add(m_oTextFieldChannel3Difference, null);

        // Difference for channel 4.

        this.add(m_oTextFieldChannel4Difference, null);

        // Channel labels.

        this.add(m_oTextFieldChannel1Label, null);
        // Where each control appears comes from its bounds, not from the order of these add calls.
        this.add(m_oTextFieldChannel1Cursor1, null);
        this.add(m_oTextFieldChannel2Cursor1, null);
        this.add(m_oTextFieldChannel2Label, null);
        this.add(m_oTextFieldChannel3Cursor1, null);
        this.add(m_oTextFieldChannel3Label, null);
        this.add(m_oTextFieldChannel4Cursor1, null);
        this.add(m_oTextFieldChannel4Label, null);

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
        this.add(m_oTextFieldChannel2Cursor2, null);
        this.add(m_oTextFieldChannel3Cursor2, null);
        this.add(m_oTextFieldChannel4Cursor2, null);

        this.add(m_oRadioButtonCursor2Vert, null);
        this.add(m_oRadioButtonCursor2Hor, null);

        this.add(m_oTextFieldTimeDifference, null);
        this.add(m_oTextFieldFrequencyDifference, null);
    }

    private void enableControls()
    {
        // Every value and label field is disabled so the user cannot type into it; only the
        // spinners and radio buttons take input. The update methods still fill these fields
        // through setText.
        m_oTextFieldFrequencyDifference.setEnabled(false);
        m_oTextFieldTimeDifference.setEnabled(false);

        m_oTextFieldChannel1Label.setEnabled(false);
        m_oTextFieldChannel2Label.setEnabled(false);
        m_oTextFieldChannel3Label.setEnabled(false);
        m_oTextFieldChannel4Label.setEnabled(false);

        m_oTextFieldChannel1Cursor1.setEnabled(false);
        m_oTextFieldChannel2Cursor1.setEnabled(false);
        m_oTextFieldChannel3Cursor1.setEnabled(false);
        m_oTextFieldChannel4Cursor1.setEnabled(false);

        m_oTextFieldChannel1Cursor2.setEnabled(false);
        m_oTextFieldChannel2Cursor2.setEnabled(false);
        m_oTextFieldChannel3Cursor2.setEnabled(false);
        m_oTextFieldChannel4Cursor2.setEnabled(false);

        m_oTextFieldChannel1Difference.setEnabled(false);
        m_oTextFieldChannel2Difference.setEnabled(false);
        m_oTextFieldChannel3Difference.setEnabled(false);
        m_oTextFieldChannel4Difference.setEnabled(false);
    }

    private void createButtonGroups()
    {
        // Each group holds only its own cursor's pair, so cursor 1 and cursor 2 are chosen
        // independently.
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
        // Both buttons call the same writer, which reads the current selection rather than the
        // event. Any select or deselect event from either button therefore writes the state the
        // group now shows. Events are dropped while m_bEnableListeners is false.
        m_oRadioButtonCursor1Vert.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (m_bEnableListeners)
                {
                    writeCursor1State();
                }
            }
        });
        m_oRadioButtonCursor1Hor.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (m_bEnableListeners)
                {
                    writeCursor1State();
                }
            }
        });
    }

    private void addCursor2Listeners()
    {
        // Mirror of addCursor1Listeners for cursor 2, which writes model cursor index 1.
        m_oRadioButtonCursor2Vert.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (m_bEnableListeners)
                {
                    writeCursor2State();
                }
            }
        });
        m_oRadioButtonCursor2Hor.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (m_bEnableListeners)
                {
                    writeCursor2State();
                }
            }
        });
    }

    private void addTimeCursor1Listener()
    {
        // The flag is tested when the event arrives, not when the deferred write runs. invokeLater
        // queues writeTimeCursor1 on the event thread, so the write runs after the spinner's own
        // change handling has finished.
        m_oSpinnerTimeCursor1.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent oChangeEvent)
            {
                Runnable oRunnable = new Runnable()
                {
                    public void run()
                    {
                        writeTimeCursor1();
                    }
                };

                if (m_bEnableListeners)
                {
                    SwingUtilities.invokeLater(oRunnable);
                }
            }
        });
    }

    private void addTimeCursor2Listener()
    {
        // Mirror of addTimeCursor1Listener for cursor 2, deferring writeTimeCursor2.
        m_oSpinnerTimeCursor2.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent oChangeEvent)
            {
                Runnable oRunnable = new Runnable()
                {
                    public void run()
                    {
                        writeTimeCursor2();
                    }
                };

                if (m_bEnableListeners)
                {
                    SwingUtilities.invokeLater(oRunnable);
                }
            }
        });
    }

    // Cursor states: 0 = none, 1 = vertical, 2 = horizontal.

    private void readCursor1State()
    {
        // Index 0 of the state array belongs to cursor 1. State 0 and any unknown value leave both
        // buttons as they are; nothing is deselected.
        switch (m_oScopeModel.getCursorState()[0])
        {
            case 0:
                break;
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
        // Same mapping for cursor 2, read from index 1.
        switch (m_oScopeModel.getCursorState()[1])
        {
            case 0:
                break;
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

        // Defaults to 0 when neither button is selected, which is the reverse of
        // readCursor1State's mapping.
        int nState = 0;

        if (m_oRadioButtonCursor1Vert.isSelected())
        {
            nState = 1;
        }
        else if (m_oRadioButtonCursor1Hor.isSelected())
        {
            nState = 2;
        }
        // Model cursor index 0 is cursor 1.
        m_oScopeModel.setCursorState(0, nState);
    }

    private void writeCursor2State()
    {
        System.out.println("writeCursor2State");

        // Same mapping as writeCursor1State, written to model cursor index 1.
        int nState = 0;

        if (m_oRadioButtonCursor2Vert.isSelected())
        {
            nState = 1;
        }
        else if (m_oRadioButtonCursor2Hor.isSelected())
        {
            nState = 2;
        }
        m_oScopeModel.setCursorState(1, nState);
    }

    private void writeTimeCursor1()
    {
        // The spinner's product is the time the user sees. It requires the spinner model installed
        // by initialiseSpinner1.
        double dTimeNS = ((CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor1.getModel()).getProduct();
        int[] areCursorModes = m_oScopeModel.getCursorState();

        // Set either vertical or horizontal cursor depending on mode.

        if (areCursorModes[0] == 1)
        {
            // Example: a time per division of 1.0 gives 10/541 ≈ 0.01848 per pixel. A time of 5.0
            // then becomes 5.0/0.01848 = 270.5, which Math.round turns into pixel 271.
            double dVerticalScaling = getCursorVerticalScalingFactor();

            // The spinner gives a time reading so we have to
            // divide by the scaling in time per pixel.

            m_oScopeModel.setVerticalCursorPosition(0, Math.round(dTimeNS / dVerticalScaling));
        }
        else if (areCursorModes[0] == 2)
        {
            // A horizontal cursor takes the spinner value as it is, with no pixel conversion.
            // State 0 writes nothing.
            m_oScopeModel.setHorizontalCursorPosition(0, dTimeNS);
        }
    }

    private void writeTimeCursor2()
    {
        // Same conversion as writeTimeCursor1, for cursor 2 and model index 1.
        double dTimeNS = ((CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor2.getModel()).getProduct();
        int[] areCursorModes = m_oScopeModel.getCursorState();

        // Set either vertical or horizontal cursor depending on mode.

        if (areCursorModes[1] == 1)
        {
            double dVerticalScaling = getCursorVerticalScalingFactor();

            // The spinner gives a time reading so we have to
            // divide by the scaling in time per pixel.

            m_oScopeModel.setVerticalCursorPosition(1, Math.round(dTimeNS / dVerticalScaling));
        }
        else if (areCursorModes[1] == 2)
        {
            m_oScopeModel.setHorizontalCursorPosition(1, dTimeNS);
        }
    }

    private void initialiseSpinners()
    {
        initialiseSpinner1();
        initialiseSpinner2();
    }

    private void initialiseSpinner1()
    {
        CScopeSpinnerUnitIncrementNumberModel oNumberModel = new CScopeSpinnerUnitIncrementNumberModel();
        // A fresh model for each spinner, so the two spinners keep independent values and step
        // sizes.
        oNumberModel.setTolerance(0.05); // Five percent.

        m_oSpinnerTimeCursor1.setModel(oNumberModel);
    }

    private void initialiseSpinner2()
    {
        CScopeSpinnerUnitIncrementNumberModel oNumberModel = new CScopeSpinnerUnitIncrementNumberModel();
        oNumberModel.setTolerance(0.05); // Five percent.

        m_oSpinnerTimeCursor2.setModel(oNumberModel);
    }

    private void readCursorTimes()
    {
        // Together these show the time and frequency difference fields only when both cursors are
        // vertical, and hide them when either is horizontal. A cursor in state 0 leaves their
        // visibility as it was.
        readTimeCursor1();
        readTimeCursor2();
    }

    private void readTimeCursor1()
    {
        int[] nCursorStates = m_oScopeModel.getCursorState();
        double[] dVertCursorPositions = m_oScopeModel.getVerticalCursorPositions();
        double[] dHorCursorPositions = m_oScopeModel.getHorizontalCursorPositions();
        // Cast to the spinner model type installed by initialiseSpinner1.
        CScopeSpinnerUnitIncrementNumberModel oSpinnerModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor1.getModel();

        if (nCursorStates[0] == 1)
        {
            if (nCursorStates[1] == 1)
            {
                m_oTextFieldTimeDifference.setVisible(true);
                m_oTextFieldFrequencyDifference.setVisible(true);
            }

            m_oSpinnerTimeCursor1.setVisible(true);

            // Calculate the vertical scaling (time per pixel).
            // Multiply the scaling with the pixel position returned by the cursor to
            // get the time reading.

            double dVertScaling = getCursorVerticalScalingFactor();
            // Example: pixel 271 at a time per division of 1.0 gives 271 × 10/541 ≈ 5.009. During
            // onScopeModelChanged the listeners are disabled, so this setProduct does not write
            // back to the model.
            oSpinnerModel.setProduct(dVertCursorPositions[0] * dVertScaling);
        }
        else if (nCursorStates[0] == 2)
        {
            // A horizontal cursor has no time reading, so its spinner is hidden and keeps its last
            // value.
            m_oSpinnerTimeCursor1.setVisible(false);
            m_oTextFieldTimeDifference.setVisible(false);
            m_oTextFieldFrequencyDifference.setVisible(false);
        }
    }

    private void readTimeCursor2()
    {
        int[] nCursorStates = m_oScopeModel.getCursorState();
        double[] dVertCursorPositions = m_oScopeModel.getVerticalCursorPositions();
        double[] dHorCursorPositions = m_oScopeModel.getHorizontalCursorPositions();
        CScopeSpinnerUnitIncrementNumberModel oSpinnerModel = (CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor2.getModel();

        // Mirror of readTimeCursor1 for cursor 2 (model index 1), with the same visibility rules.
        if (nCursorStates[1] == 1)
        {
            if (nCursorStates[0] == 1)
            {
                m_oTextFieldTimeDifference.setVisible(true);
                m_oTextFieldFrequencyDifference.setVisible(true);
            }

            m_oSpinnerTimeCursor2.setVisible(true);

            // Calculate the vertical scaling (time per pixel).
            // Multiply the scaling with the pixel position returned by the cursor to
            // get the time reading.

            double dVertScaling = getCursorVerticalScalingFactor();
            oSpinnerModel.setProduct(dVertCursorPositions[1] * dVertScaling);
        }
        else if (nCursorStates[1] == 2)
        {
            m_oSpinnerTimeCursor2.setVisible(false);
            m_oTextFieldTimeDifference.setVisible(false);
            m_oTextFieldFrequencyDifference.setVisible(false);
        }
    }

    /**
     * Time per pixel: time per division × 10.0 / 541.0, the same per-division and width constants
     * that calculateXScaling uses. Example: 2.0 per division gives 20/541 ≈ 0.03697 per pixel. It
     * converts vertical cursor pixels into spinner times and spinner times back into pixels.
     */
    private double getCursorVerticalScalingFactor()
    {
        return (m_oScopeModel.getTimebaseTimePerDivision() * 10.0)
            / 541.0;
    }

    /**
     * Fills the time difference and frequency fields from the two spinner times.
     */
    private void updateTimeAndFrequencyDifferenceControls()
    {
        // Reads the spinner products, so readCursorTimes must have refreshed them first. A
        // horizontal cursor's spinner still holds whatever time it last had.
        double dTimeCursor1 = ((CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor1.getModel()).getProduct();
        double dTimeCursor2 = ((CScopeSpinnerUnitIncrementNumberModel)m_oSpinnerTimeCursor2.getModel()).getProduct();
        int[] nCursorStates = m_oScopeModel.getCursorState();

        // Equal states include both vertical, both horizontal and both 0; in each case the fields
        // show cursor 2 minus cursor 1 from the spinner values. Example: times 1.0 and 3.0 give a
        // difference of 2.0 and a frequency of 0.5. Equal times give N/A instead of a division by
        // zero.
        if (nCursorStates[0] == nCursorStates[1])
        {
            double dDifference = dTimeCursor2 - dTimeCursor1;

            m_oTextFieldTimeDifference.setText(Float.toString( (float)dDifference));

            if (dDifference != 0.0)
            {
                m_oTextFieldFrequencyDifference.setText(Float.toString( ( (float)(1.0 / dDifference))));
            }
            else
            {
                m_oTextFieldFrequencyDifference.setText("N/A");
            }
        }
        else
        {
            // Mixed states, such as one vertical and one horizontal, blank both fields.
            m_oTextFieldTimeDifference.setText("");
            m_oTextFieldFrequencyDifference.setText("");
        }
    }

    /**
     * This parses the texts written by updateChannelCursorControls, so it must run after that
     * method. Cursors in state 0 have no readings, so no difference is parsed for them and the
     * difference fields are cleared.
     */
    private void updateChannelCursorDifferenceControls()
    {
        int[] nCursorStates = m_oScopeModel.getCursorState();

        if (nCursorStates[0] == nCursorStates[1] && nCursorStates[0] != 0)
        {
            // Difference for channel 1.

            String str1 = m_oTextFieldChannel1Cursor1.getText();
            String str2 = m_oTextFieldChannel1Cursor2.getText();
            float f1 = Float.parseFloat(str1);
            float f2 = Float.parseFloat(str2);
            // Each difference is cursor 2 minus cursor 1, matching the "(cursor 2 - 1)" heading.
            // Example: 1.5 and 4.0 give 2.5.
            float fDiff = f2 - f1;

            m_oTextFieldChannel1Difference.setText(Float.toString(fDiff));

            // Difference for channel 2.

            str1 = m_oTextFieldChannel2Cursor1.getText();
            str2 = m_oTextFieldChannel2Cursor2.getText();
            f1 = Float.parseFloat(str1);
            f2 = Float.parseFloat(str2);
            fDiff = f2 - f1;

            m_oTextFieldChannel2Difference.setText(Float.toString(fDiff));

            // Difference for channel 3.

            str1 = m_oTextFieldChannel3Cursor1.getText();
            str2 = m_oTextFieldChannel3Cursor2.getText();
            f1 = Float.parseFloat(str1);
            f2 = Float.parseFloat(str2);
            fDiff = f2 - f1;

            m_oTextFieldChannel3Difference.setText(Float.toString(fDiff));

            // Difference for channel 4.

            str1 = m_oTextFieldChannel4Cursor1.getText();
            str2 = m_oTextFieldChannel4Cursor2.getText();
            f1 = Float.parseFloat(str1);
            f2 = Float.parseFloat(str2);
            fDiff = f2 - f1;

            m_oTextFieldChannel4Difference.setText(Float.toString(fDiff));
        }
        else
        {
            m_oTextFieldChannel1Difference.setText("");
            m_oTextFieldChannel2Difference.setText("");
            m_oTextFieldChannel3Difference.setText("");
            m_oTextFieldChannel4Difference.setText("");
        }
    }

    /**
     * Sets the four channel label fields from the source IDs of model channels 0 to 3.
     */
    private void updateChannelSourceControls()
    {
        // Names come from the CDravaVik instance, looked up by each channel's source ID.
        IDravaVik oParameterDatabase = CDravaVik.getInstance();
        String strParameterName = null;
        boolean bParameterExists = false;

        int nChannelSource = m_oScopeModel.getChannelSource(0);
        Integer oID = new Integer(nChannelSource);

        // getParameter is called only for IDs the database reports as existing; any other ID shows
        // "unknown parameter".
        bParameterExists = oParameterDatabase.doesParameterExist(oID);
        if (bParameterExists)
        {
            strParameterName
                = oParameterDatabase.getParameter(oID).getName();
            m_oTextFieldChannel1Label.setText(strParameterName);
        }
        else
        {
            m_oTextFieldChannel1Label.setText("unknown parameter");
        }

        nChannelSource = m_oScopeModel.getChannelSource(1);
        oID = new Integer(nChannelSource);

        bParameterExists = oParameterDatabase.doesParameterExist(oID);
        if (bParameterExists)
        {
            strParameterName
                = oParameterDatabase.getParameter(oID).getName();
            m_oTextFieldChannel2Label.setText(strParameterName);
        }
        else
        {
            m_oTextFieldChannel2Label.setText("unknown parameter");
        }

        nChannelSource = m_oScopeModel.getChannelSource(2);
        oID = new Integer(nChannelSource);

        bParameterExists = oParameterDatabase.doesParameterExist(oID);
        if (bParameterExists)
        {
            strParameterName
                = oParameterDatabase.getParameter(oID).getName();
            m_oTextFieldChannel3Label.setText(strParameterName);
        }
        else
        {
            m_oTextFieldChannel3Label.setText("unknown parameter");
        }

        nChannelSource = m_oScopeModel.getChannelSource(3);
        oID = new Integer(nChannelSource);

        bParameterExists = oParameterDatabase.doesParameterExist(oID);
        if (bParameterExists)
        {
            strParameterName
                = oParameterDatabase.getParameter(oID).getName();
            m_oTextFieldChannel4Label.setText(strParameterName);
        }
        else
        {
            m_oTextFieldChannel4Label.setText("unknown parameter");
        }
    }

    /**
     * Fills the eight per-channel readings, choosing the vertical or horizontal conversion from
     * each cursor's own state.
     */
    private void updateChannelCursorControls()
    {
        double dValue = 0.0;  // The value to display in the text field.
        String strValue = null; // Value as a string.


        // Index 0 of these arrays is cursor 1 and index 1 is cursor 2. A cursor in state 0 matches
        // neither branch below, so its four fields keep their previous text.
        int[] nCursorStates = m_oScopeModel.getCursorState();
        double[] dVertCursorPositions = m_oScopeModel.getVerticalCursorPositions();
        double[] dHorCursorPositions = m_oScopeModel.getHorizontalCursorPositions();

        // Cursor1.

        if (nCursorStates[0] == 1)
        {
            // Channel 1

            dValue = calculateChannelValueFromVerticalCursorPosition(0, dVertCursorPositions[0]);
            // Vertical cursor: the value is each channel's sample at the cursor's time, converted
            // to display units. It goes through float before toString, which shortens the text.
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel1Cursor1.setText(strValue);

            // Channel 2

            dValue = calculateChannelValueFromVerticalCursorPosition(1, dVertCursorPositions[0]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel2Cursor1.setText(strValue);

            // Channel 3

            dValue = calculateChannelValueFromVerticalCursorPosition(2, dVertCursorPositions[0]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel3Cursor1.setText(strValue);

            // Channel 4

            dValue = calculateChannelValueFromVerticalCursorPosition(3, dVertCursorPositions[0]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel4Cursor1.setText(strValue);

        }
        else if (nCursorStates[0] == 2)
        {
            // Channel 1

            dValue = calculateChannelValueFromHorizontalCursorPosition(0, dHorCursorPositions[0]);
            // Horizontal cursor: the value is the level that the cursor's pixel height represents
            // on each channel's own scaling and offset, so the four channels can differ for the
            // same cursor.
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel1Cursor1.setText(strValue);

            // Channel 2

            dValue = calculateChannelValueFromHorizontalCursorPosition(1, dHorCursorPositions[0]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel2Cursor1.setText(strValue);

            // Channel 3

            dValue = calculateChannelValueFromHorizontalCursorPosition(2, dHorCursorPositions[0]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel3Cursor1.setText(strValue);

            // Channel 4

            dValue = calculateChannelValueFromHorizontalCursorPosition(3, dHorCursorPositions[0]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel4Cursor1.setText(strValue);
        }

        // Cursor2.


        if (nCursorStates[1] == 1)
        {
            // Channel 1

            dValue = calculateChannelValueFromVerticalCursorPosition(0, dVertCursorPositions[1]);
            // Same as cursor 1, using position index 1 and the Cursor2 fields.
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel1Cursor2.setText(strValue);

            // Channel 2

            dValue = calculateChannelValueFromVerticalCursorPosition(1, dVertCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel2Cursor2.setText(strValue);

            // Channel 3

            dValue = calculateChannelValueFromVerticalCursorPosition(2, dVertCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel3Cursor2.setText(strValue);

            // Channel 4

            dValue = calculateChannelValueFromVerticalCursorPosition(3, dVertCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel4Cursor2.setText(strValue);

        }
        else if (nCursorStates[1] == 2)
        {
            // Channel 1

            dValue = calculateChannelValueFromHorizontalCursorPosition(0, dHorCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel1Cursor2.setText(strValue);

            // Channel 2

            dValue = calculateChannelValueFromHorizontalCursorPosition(1, dHorCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel2Cursor2.setText(strValue);

            // Channel 3

            dValue = calculateChannelValueFromHorizontalCursorPosition(2, dHorCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel3Cursor2.setText(strValue);

            // Channel 4

            dValue = calculateChannelValueFromHorizontalCursorPosition(3, dHorCursorPositions[1]);
            strValue = Float.toString( (float)dValue);
            m_oTextFieldChannel4Cursor2.setText(strValue);
        }
    }

    /**
     * Maps a vertical cursor's pixel position to a sample index, using the same x scaling and
     * translation as rendering. It then converts that sample's Y to display units.
     */
    private double calculateChannelValueFromVerticalCursorPosition(int nChannel, double dPosition)
    {
        // The value is calculated using the scaling that will be in use when rendering the data.

        double dXScaling = calculateXScaling();
        double dXTranslation = calculateXTranslation(dXScaling);

        // This equals the first sample on screen plus position / scaling, and the int cast
        // truncates toward zero. Example: scaling 0.0541 and first sample 100 (translation 5.41)
        // put pixel 54.1 at index (54.1 + 5.41) / 0.0541 = 1100.
        int nIndex = (int)((dPosition + dXTranslation) / dXScaling);

        CDoublePoint[][] aoChannelDataPoints = m_oScopeModel.getDataPoints();
        double dChannelValue = 0.0;

        // Any exception is caught, such as an index outside the channel's data. The method then
        // returns 0.0, or the unconverted Y if only the conversion failed, and prints the channel
        // number.
        try
        {
            dChannelValue = aoChannelDataPoints[nChannel][nIndex].getY();
            dChannelValue = calculateYValueFromEmbeddedValue(nChannel, dChannelValue);
        }
        catch(Exception oException)
        {
            System.out.println("CCursorPanel::calculateChannelValueFromVerticalCursorPosition() - Exception Channel " + nChannel);
        }
        return dChannelValue;
    }

    private double calculateYValueFromEmbeddedValue(int nChannel, double dEmbeddedValue)
    {
        // Example: channel scaling 0.5 and a value of 541 give (8 × 0.5 × 541) / 541 = 4.0. The
        // constants 8 and 541 match dDivisions and dHeight in
        // calculateChannelValueFromHorizontalCursorPosition.
        double dChannelScaling = m_oScopeModel.getChannelScaling(nChannel);

        return (((8 * dChannelScaling) * dEmbeddedValue) / (double)541);
    }

    private double calculateXScaling()
    {
        // The result is the pixel step between successive sample indices: 541/10 pixels per
        // division, times divider/frequency, divided by the time per division. Example: divider 1,
        // frequency 1000 and 1.0 per division give 54.1 × 0.001 × 1.0 = 0.0541.
        int nWidth = 541;
        double SP_PER_DIV = 10.0;

        double dStuff = (double)nWidth / SP_PER_DIV;
        double dDaqScaling = (double)m_oScopeModel.getDataloggerDivider()
            / (double)m_oScopeModel.getDataloggerFrequency();
        double dTimebaseMSPerDivision = m_oScopeModel.getTimebaseTimePerDivision();
        double dTimebaseScaling = 1.0 / dTimebaseMSPerDivision;
        return ( (dStuff * dDaqScaling) * dTimebaseScaling);
    }

    private double calculateXTranslation(double dXScaling)
    {
        // Pixel offset of the first on-screen sample. Example: first sample 100 at scaling 0.0541
        // gives 5.41, which calculateChannelValueFromVerticalCursorPosition adds back to the
        // cursor position.
        return ( (double)m_oScopeModel.getTimebaseFirstSampleOnScreen() * dXScaling);
    }

    private double calculateChannelValueFromHorizontalCursorPosition(int nChannel, double dPosition)
    {
        double dChannelScaling = m_oScopeModel.getChannelScaling(nChannel);
        double dChannelOffset = m_oScopeModel.getChannelOffset(nChannel);
        double dDivisions = 8.0;
        double dHeight = 541.0;

        double dMaxValue = dChannelScaling * dDivisions;

        // Smaller positions give larger values: the fraction runs from +0.5 at position 0 to −0.5
        // at position 541. Example: scaling 1.0, offset 0.0 and position 135.25 give 0.25 × 8 =
        // 2.0, and the channel offset is then subtracted.
        double dPercentage = ( (dHeight / 2.0) - dPosition) / dHeight;

        double dValue = (dMaxValue * dPercentage) - dChannelOffset;
        return dValue;
    }

    private void readTimebaseTimePerDivision()
    {
        // Sets both spinners' step size to the current time per division, through a cast to
        // SpinnerNumberModel. Only the CHANGED_TIMEBASETIMEPERDIVISION case calls this, so until
        // that change arrives the step stays at whatever the spinner model started with.
        double dTimePerDivision = m_oScopeModel.getTimebaseTimePerDivision();
        ((SpinnerNumberModel)m_oSpinnerTimeCursor1.getModel()).setStepSize(new Double(dTimePerDivision));
        ((SpinnerNumberModel)m_oSpinnerTimeCursor2.getModel()).setStepSize(new Double(dTimePerDivision));
    }

}
