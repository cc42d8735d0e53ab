/*
 * Swing panel that shows and edits the oscilloscope's trigger settings: source, level, delay,
 * coupling, slope and mode, plus a read-only status. The constructor only builds and groups the
 * controls. initialise must be called before any model-dependent code runs: it stores the model,
 * installs the spinner models, fills the source list, attaches the listeners and registers with
 * the unit converter. User edits flow from the control listeners to the write methods, which push
 * values into the IScopeModel. Model notifications arrive in onScopeModelChanged and go to the
 * read methods, which set the controls. The shared flag m_bEnableListeners keeps those
 * programmatic updates from being written back to the model.
 */
package TorneRix.Scope;

import Controller.IController;

import DravaVik.CDravaVik;
import DravaVik.CParameterNotFoundException;
import DravaVik.CUnitConverter;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;
import DravaVik.IUnitConverterListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Controls for the trigger section of the oscilloscope.
 */
public class CTriggerPanel extends JPanel implements IScopeListener, IUnitConverterListener {
    /**
     * Static, so one logger is shared by every instance; each constructor call sets its level to
     * ALL again.
     */
    private static Logger m_oLogger = Logger.getLogger("TorneRix.Scope.CTriggerPanel");

    JLabel m_oLabelTrigger = new JLabel();
    JLabel m_oLabelSource = new JLabel();
    /**
     * Holds only CTriggerSourceComboBoxItem objects, because the renderer, the getter and
     * setTriggerSourceComboBoxItem all read or cast items as that type and would throw
     * ClassCastException on anything else.
     */
    JComboBox m_oComboBoxSource = new JComboBox();
    JLabel m_oLabelLevel = new JLabel();
    /**
     * Its default model is replaced in initialiseLevelSpinner. Later code casts the model both to
     * CScopeSpinnerUnitIncrementNumberModel and to SpinnerNumberModel, so the installed model must
     * satisfy both casts.
     */
    JSpinner m_oSpinnerLevel = new JSpinner();
    JLabel m_oLabelDelay = new JLabel();
    /**
     * Shows the delay in seconds, while the model stores it as a sample count; readTriggerDelay
     * and writeTriggerDelay convert between the two. Like the level spinner, its model is replaced
     * in initialise.
     */
    JSpinner m_oSpinnerDelay = new JSpinner();
    JLabel m_oLabelStatus = new JLabel();
    /**
     * Keeps the text "unknown" until the first trigger-status notification reaches
     * readTriggerStatus.
     */
    JLabel m_oLabelStatusState = new JLabel();
    JLabel m_oLabelCoupling = new JLabel();
    JLabel m_oLabelSlope = new JLabel();
    JLabel m_oLabelMode = new JLabel();
    /**
     * Shows the level exponent label followed by the level unit; the "xxx" placeholder stays until
     * updateExponentUnitLabels first runs.
     */
    JLabel m_oLabelLevelUnits = new JLabel();
    /**
     * Shows the delay exponent label followed by "s"; the "yyy" placeholder is replaced the first
     * time updateExponentUnitLabels runs.
     */
    JLabel m_oLabelDelayUnits = new JLabel();
    JRadioButton m_oRadioButtonDC = new JRadioButton();
    JRadioButton m_oRadioButtonAC = new JRadioButton();
    JRadioButton m_oRadioButtonBit = new JRadioButton();
    JRadioButton m_oRadioButtonRising = new JRadioButton();
    JRadioButton m_oRadioButtonFalling = new JRadioButton();
    JRadioButton m_oRadioButtonBoth = new JRadioButton();
    JRadioButton m_oRadioButtonSingle = new JRadioButton();
    JRadioButton m_oRadioButtonNormal = new JRadioButton();
    JRadioButton m_oRadioButtonStop = new JRadioButton();

    /**
     * Each group allows at most one selected button, so selecting one button programmatically or
     * by a click deselects the other two.
     */
    ButtonGroup m_oButtonGroupCoupling = new ButtonGroup();
    ButtonGroup m_oButtonGroupSlope = new ButtonGroup();
    ButtonGroup m_oButtonGroupMode = new ButtonGroup();

    /**
     * Stored by initialise and null until then.
     */
    IController m_oController = null;
    /**
     * Null until initialise. The read and write methods, the renderer and
     * populateTriggerSourceComboBox all dereference it, so none of them may run before initialise.
     */
    IScopeModel m_oScopeModel = null;

    /**
     * When false, every control listener ignores its event. onScopeModelChanged and
     * populateTriggerSourceComboBox clear it while they change controls programmatically.
     */
    boolean m_bEnableListeners = true;

    /**
     * Set from the spinner models' exponent labels after each level or delay read or write; both
     * stay empty until the first one.
     */
    String m_strLevelExponent = "";
    String m_strDelayExponent = "";

    /**
     * Unit that the unit converter has selected for the current source's unit type;
     * updateLevelUnitString leaves it unchanged when no source is selected.
     */
    String m_strLevelUnit = "";
    /**
     * The delay is always shown in seconds; updateDelayUnitString only ever resets this to "s".
     */
    String m_strDelayUnit = "s";

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Builds and groups the controls without a model, so no listeners are attached here; a panel
     * that is only constructed sends nothing to any model.
     */
    public CTriggerPanel() {
        // The logger is static, so this changes the level for all instances, not just this panel.
        m_oLogger.setLevel(Level.ALL);

        createControls();
        // The buttons must exist before they can be grouped, which is why this follows
        // createControls.
        createButtonGroups();
    }

    /**
     * Initialises the models collaborative object.
     *
     * @param oController
     *
     *            Reference to the controller.
     *
     * @param oScopeModel
     *
     *            Reference to the oscilloscopes model.
     */
    public void initialise(IController oController, IScopeModel oScopeModel) {
        m_oController = oController;
        m_oScopeModel = oScopeModel;

        // Spinner models are installed first because the listeners and read methods cast to them.
        // The source list is filled before addListeners, so its removeAllItems and addItem events
        // reach no listener. The converter registration comes last, so a unit notification can
        // only arrive once a source may be selected.
        initialiseSpinners();
        populateTriggerSourceComboBox();
        addListeners();
        createToolTips();
        attachToUnitConverter();
    }

    /**
     * Called when the oscilloscope window closes.
     */
    public void onClose() {
    }

    /**
     * Dispatches one model change to the read method for that setting, then refreshes the unit
     * labels where the displayed unit or exponent may have moved. Change types not listed fall to
     * the default branch and do nothing.
     */
    @Override
    public void onScopeModelChanged(int nChangeType) {
        // Model-driven updates set the controls programmatically, and the control listeners would
        // otherwise write the same values straight back to the model. The flag is cleared for the
        // whole switch and restored at the end, even when a read method throws.
        m_bEnableListeners = false;

        try {
        switch (nChangeType) {
            case CHANGED_TIMEBASETIMEPERDIVISION:
                // The time per division only sets the delay spinner's step size, but the delay
                // labels are rebuilt too so they show the current exponent and "s".
                readTimebaseTimePerDivision();
                updateDelayUnitString();
                updateExponentUnitLabels();
                break;
            case CHANGED_TRIGGERSOURCE:
                // A new source can have a different unit type, so the level unit is looked up
                // again after the combo box selection changes, and then both labels are redrawn.
                readTriggerSource();
                updateLevelUnitString();
                updateExponentUnitLabels();
                break;
            case CHANGED_TRIGGERSOURCECOLOUR:
                readTriggerSourceColour();
                break;
            case CHANGED_TRIGGERLEVEL:
                readTriggerLevel();
                break;
            case CHANGED_TRIGGERDELAY:
            // The datalogger changes recompute the delay display as well, since the delay in seconds
            // depends on the datalogger divider and frequency.
            case CHANGED_DATALOGGERFREQUENCY:
            case CHANGED_DATALOGGERDIVIDER:
                readTriggerDelay();
                updateDelayUnitString();
                updateExponentUnitLabels();
                break;
            case CHANGED_TRIGGERSTATUS:
                readTriggerStatus();
                break;
            case CHANGED_TRIGGERCOUPLING:
                readTriggerCoupling();
                break;
            case CHANGED_TRIGGERSLOPE:
                readTriggerSlope();
                break;
            case CHANGED_TRIGGERMODE:
                readTriggerMode();
                break;
            // Only channel 0's offset increment is read, and it becomes the step size of the level
            // spinner, not of any channel control.
            case CHANGED_CHANNELOFFSETINCREMENT:
                readOffsetIncrement();
                break;
            default:
                break;
        }
        } finally {
            m_bEnableListeners = true;
        }
    }

    /**
     * Called by the unit converter when the selected units change. Only unit strings and labels
     * are rebuilt and no spinner value changes, so no listener fires and the flag is left as it
     * is.
     */
    @Override
    public void onUnitsChanged() {
        updateLevelUnitString();
        updateDelayUnitString();
        updateExponentUnitLabels();
    }

    @Override
    public void onUnitTypesChanged() {
    }

    /**
     * Attaches this container to the unit converter to receive notifications.
     */
    private void attachToUnitConverter() {
        // Registers with the converter's single shared instance, which then calls onUnitsChanged
        // and onUnitTypesChanged on this panel.
        CUnitConverter.getInstance().attachListener(this);
    }

    /**
     * Creates the trigger panel controls.
     */
    private void createControls() {
        // Every control is placed with setBounds in pixel coordinates; these positions take effect
        // only because the panel's layout is set to null a few lines below.
        m_oLabelTrigger.setFont(new Font("Dialog", Font.BOLD, 14));
        m_oLabelTrigger.setText("Trigger");
        m_oLabelTrigger.setBounds(new Rectangle(5, 5, 77, 17));
        // A null layout means nothing is resized or repositioned automatically, so moving a
        // control means editing its Rectangle by hand.
        this.setLayout(null);
        m_oLabelSource.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelSource.setText("Source");
        m_oLabelSource.setBounds(new Rectangle(5, 34, 49, 17));
        m_oComboBoxSource.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oComboBoxSource.setBounds(new Rectangle(95, 32, 156, 22));
        m_oLabelLevel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelLevel.setText("Level");
        m_oLabelLevel.setBounds(new Rectangle(6, 61, 58, 17));
        m_oSpinnerLevel.setBounds(new Rectangle(95, 59, 116, 21));
        m_oLabelDelay.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelDelay.setText("Delay");
        m_oLabelDelay.setBounds(new Rectangle(6, 87, 41, 17));
        m_oSpinnerDelay.setBounds(new Rectangle(95, 85, 116, 21));
        m_oLabelStatus.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
        m_oLabelStatus.setText("Status:");
        m_oLabelStatus.setBounds(new Rectangle(275, 10, 80, 17));
        m_oLabelStatusState.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
        m_oLabelStatusState.setText("unknown");
        m_oLabelStatusState.setBounds(new Rectangle(332, 10, 80, 17));
        m_oLabelCoupling.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelCoupling.setText("Coupling");
        m_oLabelCoupling.setBounds(new Rectangle(275, 38, 60, 17));
        m_oLabelSlope.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelSlope.setText("Slope");
        m_oLabelSlope.setBounds(new Rectangle(275, 62, 40, 17));
        m_oLabelMode.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelMode.setText("Mode");
        m_oLabelMode.setBounds(new Rectangle(275, 85, 35, 17));
        m_oLabelLevelUnits.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelLevelUnits.setText("xxx");
        m_oLabelLevelUnits.setBounds(new Rectangle(217, 61, 20, 17));
        m_oLabelDelayUnits.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oLabelDelayUnits.setText("yyy");
        m_oLabelDelayUnits.setBounds(new Rectangle(217, 87, 20, 17));
        m_oRadioButtonDC.setText("DC");
        m_oRadioButtonDC.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonDC.setBounds(new Rectangle(323, 34, 49, 25));
        m_oRadioButtonAC.setText("AC");
        m_oRadioButtonAC.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonAC.setBounds(new Rectangle(391, 34, 54, 25));
        m_oRadioButtonBit.setText("Bit");
        m_oRadioButtonBit.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonBit.setBounds(new Rectangle(459, 34, 42, 25));
        m_oRadioButtonRising.setText("rising");
        m_oRadioButtonRising.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonRising.setBounds(new Rectangle(323, 58, 59, 25));
        m_oRadioButtonFalling.setText("falling");
        m_oRadioButtonFalling.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonFalling.setBounds(new Rectangle(391, 58, 55, 25));
        m_oRadioButtonBoth.setText("both");
        m_oRadioButtonBoth.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonBoth.setBounds(new Rectangle(459, 58, 49, 25));
        m_oRadioButtonSingle.setText("single");
        m_oRadioButtonSingle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonSingle.setBounds(new Rectangle(323, 82, 54, 25));
        m_oRadioButtonNormal.setText("normal");
        m_oRadioButtonNormal.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonNormal.setBounds(new Rectangle(391, 82, 57, 25));
        m_oRadioButtonStop.setText("stop");
        m_oRadioButtonStop.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        m_oRadioButtonStop.setBounds(new Rectangle(459, 82, 46, 25));
        // Maximum, minimum and preferred sizes are all set to 541 by 113, so a parent layout that
        // honours them keeps the panel at exactly that size.
        this.setMaximumSize(new Dimension(541, 113));
        this.setMinimumSize(new Dimension(541, 113));
        this.setPreferredSize(new Dimension(541, 113));
        this.add(m_oLabelTrigger, null);
        this.add(m_oSpinnerLevel, null);
        this.add(m_oSpinnerDelay, null);
        this.add(m_oLabelLevel, null);
        this.add(m_oLabelDelay, null);
        this.add(m_oLabelSource, null);
        this.add(m_oComboBoxSource, null);
        this.add(m_oLabelStatus, null);
        this.add(m_oLabelStatusState, null);
        this.add(m_oRadioButtonSingle, null);
        this.add(m_oLabelMode, null);
        this.add(m_oRadioButtonNormal, null);
        this.add(m_oRadioButtonStop, null);
        this.add(m_oRadioButtonFalling, null);
        this.add(m_oRadioButtonBoth, null);
        this.add(m_oRadioButtonBit, null);
        this.add(m_oRadioButtonAC, null);
        this.add(m_oRadioButtonDC, null);
        this.add(m_oLabelCoupling, null);
        this.add(m_oLabelSlope, null);
        this.add(m_oRadioButtonRising, null);
        this.add(m_oLabelLevelUnits, null);
        this.add(m_oLabelDelayUnits, null);
    }

    /**
     * Enables/disables the trigger source, level, delay, coupling and slope
     * controls.
     *
     * @param bEnable
     *
     *            true will enable the controls, false will disable them.
     */
    private void enableControls(boolean bEnable) {
        // The Single, Normal and Stop buttons are not touched here; readTriggerMode enables and
        // disables those itself, so the Stop button stays usable when this disables everything
        // else.
        m_oComboBoxSource.setEnabled(bEnable);
        m_oSpinnerLevel.setEnabled(bEnable);
        m_oSpinnerDelay.setEnabled(bEnable);
        m_oRadioButtonDC.setEnabled(bEnable);
        m_oRadioButtonAC.setEnabled(bEnable);
        m_oRadioButtonBit.setEnabled(bEnable);
        m_oRadioButtonRising.setEnabled(bEnable);
        m_oRadioButtonFalling.setEnabled(bEnable);
        m_oRadioButtonBoth.setEnabled(bEnable);
    }

    /**
     * Creates the button groups used by the radio buttons.
     */
    private void createButtonGroups() {
        // Grouping makes a selection change fire item events on two buttons, the one selected and
        // the one deselected. The item listeners check isSelected, so only the newly selected
        // button's listener writes to the model.
        m_oButtonGroupCoupling.add(m_oRadioButtonDC);
        m_oButtonGroupCoupling.add(m_oRadioButtonAC);
        m_oButtonGroupCoupling.add(m_oRadioButtonBit);
        m_oButtonGroupSlope.add(m_oRadioButtonRising);
        m_oButtonGroupSlope.add(m_oRadioButtonFalling);
        m_oButtonGroupSlope.add(m_oRadioButtonBoth);
        m_oButtonGroupMode.add(m_oRadioButtonSingle);
        m_oButtonGroupMode.add(m_oRadioButtonNormal);
        m_oButtonGroupMode.add(m_oRadioButtonStop);
    }

    /**
     * Adds the controls listeners.
     */
    private void addListeners() {
        // The source combo box gets two listeners: the action listener for changes made with the
        // popup closed, and the popup listener, which writes when the popup closes.
        addSourceActionListener();
        addSourcePopupMenuListener();
        addLevelChangeListener();
        addDelayChangeListener();
        addCouplingItemListeners();
        addSlopeItemListeners();
        addModeItemListeners();
    }

    /**
     * Creates the tool tips for each control that requires it.
     */
    private void createToolTips() {
        // The renderer is installed as part of tooltip setup because it sets the list's tooltip
        // for the highlighted row.
        m_oComboBoxSource.setRenderer(new TriggerComboBoxRenderer());
    }

    /**
     * Renderer for the trigger source combo items.
     */
    class TriggerComboBoxRenderer extends BasicComboBoxRenderer {

        /**
         * Serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Draws each row with the list's own colours and font and uses the item's toString as its
         * text. For a highlighted popup row it also sets the list tooltip: the parameter's comment
         * when rows show names, or the row text itself when rows already show comments.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            IDravaVik oDravaVik =
                CDravaVik.getInstance();

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // JComboBox renders the closed box's current item with index -1, so tooltips are
                // set only for rows inside the popup list.
                if (-1 < index) {
                    try {
                        // When rows show parameter names, the row text is a name and can be looked
                        // up with getParameterByName. Otherwise the text is already the comment
                        // and is used directly.
                        if (m_oScopeModel.getListByParamName())
                            list.setToolTipText(value == null ? "" :
                                oDravaVik
                                    .getParameterByName(value.
                                    toString()).getComment());
                        else
                            list.setToolTipText(value == null ? "" : value
                                .toString());
                    } catch (CParameterNotFoundException ex) {
                        // A failed lookup only prints to standard output, and the list keeps
                        // whatever tooltip it had before.
                        System.out.println(
                        "oDravaVik.getParameterByName - parameter not found");
                    }
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // A null value, which can come from an empty combo box, renders as an empty string
            // instead of throwing.
            setText(value == null ? "" : value.toString());
            return this;
        }
    }

    /**
     * Adds the listener to detect source selection changes.
     */
    private void addSourceItemListener() {
        // A single selection change fires a DESELECTED event for the old item and a SELECTED event
        // for the new one; only the second one writes, so each change is written once.
        m_oComboBoxSource.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (oItemEvent.getStateChange() == ItemEvent.SELECTED) {
                    if (m_bEnableListeners) {
                        writeTriggerSource();
                    }
                }
            }
        });
    }

    /**
     * Adds the listener to detect source combo box changes.
     */
    private void addSourceActionListener() {
        m_oComboBoxSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oEvent) {
                // While the popup is open, selection changes are not written from here; the popup
                // listener writes the final choice once the popup closes.
                if (m_bEnableListeners && !m_oComboBoxSource.isPopupVisible()) {
                    writeTriggerSource();
                }
            }
        });
    }

    /**
     * Adds the listener to detect changes to the state of the trigger source
     * drop down list.
     */
    private void addSourcePopupMenuListener() {
        m_oComboBoxSource.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent oEvent) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent oEvent) {
            }
            // Writes the currently selected source whenever the popup closes. This includes
            // cancelling the popup, which sends the unchanged source to the model again.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent oEvent) {
                if (m_bEnableListeners) {
                    writeTriggerSource();
                }
            }
        });
    }

    /**
     * Adds the level changed listener.
     */
    private void addLevelChangeListener() {
        // The flag is tested when the change event arrives, so a value set while model updates are
        // suppressed queues nothing. A queued write runs later on the event thread and reads the
        // spinner's product at that time, not at the time of the event.
        m_oSpinnerLevel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                Runnable oRunnable = new Runnable() {
                    public void run() {
                        writeTriggerLevel();
                    }
                };

                if (m_bEnableListeners) {
                    SwingUtilities.invokeLater(oRunnable);
                }
            }
        });
    }

    /**
     * Adds the delay changed listener.
     */
    private void addDelayChangeListener() {
        // Works like the level listener: the flag is checked at event time, and the deferred
        // writeTriggerDelay converts whatever value the spinner holds when it runs.
        m_oSpinnerDelay.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                Runnable oRunnable = new Runnable() {
                    public void run() {
                        writeTriggerDelay();
                    }
                };

                if (m_bEnableListeners) {
                    SwingUtilities.invokeLater(oRunnable);
                }
            }
        });
    }

    /**
     * Adds the listeners to detect coupling changes.
     */
    private void addCouplingItemListeners() {
        // Each coupling button's listener runs on both selection and deselection, and the
        // isSelected test keeps it to one write per change. For example, going from DC to AC calls
        // writeTriggerCoupling only from the AC listener.
        m_oRadioButtonDC.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonDC.isSelected()) {
                        writeTriggerCoupling();
                    }
                }
            }
        });
        m_oRadioButtonAC.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonAC.isSelected()) {
                        writeTriggerCoupling();
                    }
                }

            }
        });

        m_oRadioButtonBit.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonBit.isSelected()) {
                        writeTriggerCoupling();
                    }
                }

            }
        });
    }

    /**
     * Adds the listeners to detect slope changes.
     */
    private void addSlopeItemListeners() {
        // Same pattern as coupling: only the listener of the newly selected slope button calls
        // writeTriggerSlope.
        m_oRadioButtonRising.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonRising.isSelected()) {
                        writeTriggerSlope();
                    }
                }
            }
        });
        m_oRadioButtonFalling.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonFalling.isSelected()) {
                        writeTriggerSlope();
                    }
                }

            }
        });

        m_oRadioButtonBoth.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonBoth.isSelected()) {
                        writeTriggerSlope();
                    }
                }

            }
        });

    }

    /**
     * Adds the listeners to detect changes in the trigger mode.
     */
    private void addModeItemListeners() {
        // Same pattern for mode: one writeTriggerMode call per change, made by the newly selected
        // button's listener.
        m_oRadioButtonSingle.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonSingle.isSelected()) {
                        writeTriggerMode();
                    }
                }
            }
        });

        m_oRadioButtonNormal.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonNormal.isSelected()) {
                        writeTriggerMode();
                    }
                }
            }
        });

        m_oRadioButtonStop.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent oItemEvent) {
                if (m_bEnableListeners) {
                    if (m_oRadioButtonStop.isSelected()) {
                        writeTriggerMode();
                    }
                }
            }
        });
    }

    /**
     * Populates the triggers source combo box.
     */
    public void populateTriggerSourceComboBox() {
        // Rebuilds the source list from every parameter in the shared DravaVik instance. It
        // filters them by the model's list-all flag, labels them by name or by comment, sorts them
        // case-insensitively and replaces the combo box contents. It is public and can be called
        // again to refresh the list.
        int nLoop;

        // Logs the list-all flag, because that flag decides how many parameters pass the filter
        // below.
        m_oLogger.info(
                "populateTriggerSourceComboBox. - getListAllParams = " +
                m_oScopeModel.getListAllParams());

        boolean bAddItem;
        String strItemName = null;

        IDravaVik oDravaVik;
        int nDravaVikSize;
        Vector oParameterNumbers;
        Integer oParameterNumber;
        IControllerParameter oControllerParameter;

        CTriggerSourceComboBoxItem oNewItem;
        Vector oTriggerSourceComboBoxItems = new Vector();
        CTriggerSourceComboBoxItem oTriggerSourceComboBoxItem;

        oDravaVik =
            CDravaVik.getInstance();
        // The loop reads the parameter-number vector by position from 0 to getSize minus 1, so the
        // vector must hold at least getSize entries.
        nDravaVikSize = oDravaVik.getSize();
        oParameterNumbers = oDravaVik.getParameterNumbers();

        /**
         * Create items.
         */
        for (nLoop = 0; nLoop < nDravaVikSize; nLoop++) {
            bAddItem = false;
            oParameterNumber = (Integer) oParameterNumbers.elementAt(nLoop);
            oControllerParameter =
                oDravaVik.getParameter(oParameterNumber);

            /**
             * Choose list box item string based on paramdesc flag.
             */
            if (m_oScopeModel.getListByParamName())
                strItemName = oControllerParameter.getName();
            else
                strItemName = oControllerParameter.getComment();


            // With list-all off, a parameter is kept only if bit 0x80 of its storage type is set
            // and it has exactly one element. For example, storage type 0x81 with one element
            // passes (0x81 & 0x80 is 0x80), type 0x01 fails, and type 0x80 with four elements
            // fails.
            if (m_oScopeModel.getListAllParams()) {
                /**
                 * Allow all parameters, even multiple element types.
                 */
                bAddItem = true;
            } else {
                /**
                 * Check for storage type flag 0x80 and single element.
                 */
                if ((oControllerParameter.getStorageType() & 0x80) != 0) {
                    if (oControllerParameter.getNoOfElements() == 1) {
                        /**
                         * Parameter has single element.
                         */
                        bAddItem = true;
                    }
                }
            }

            // Each item keeps the parameter number for writing to the model and the chosen text
            // for display, sorting and tooltips.
            if (bAddItem) {
                oTriggerSourceComboBoxItem =
                    new CTriggerSourceComboBoxItem(
                        oParameterNumber,
                        strItemName);
                oTriggerSourceComboBoxItems.add(oTriggerSourceComboBoxItem);
            }

        }

        /**
         * Sort items in alphabetical order
         */
        Collections.sort(oTriggerSourceComboBoxItems,
            new CTriggerSourceComboBoxItemComparator());

        /**
         * Populate combo box.
         */
        m_bEnableListeners = false;
        // removeAllItems and addItem fire selection and action events; the flag cleared just above
        // keeps the source listeners from writing during the refill. Adding the first item to the
        // now-empty combo box selects that item.
        m_oComboBoxSource.removeAllItems();
        for (Iterator itItem = oTriggerSourceComboBoxItems.iterator(); itItem.hasNext(); ) {
            oNewItem = (CTriggerSourceComboBoxItem) itItem.next();
            m_oComboBoxSource.addItem(oNewItem);
        }
        // Listeners are live again. The combo box now shows the first item in sorted order, which
        // need not be the model's source until a trigger-source notification calls
        // readTriggerSource.
        m_bEnableListeners = true;
    }

    /**
     * Comparator for Trigger Source Combo Box Items.
     */
    private class CTriggerSourceComboBoxItemComparator
        implements Comparator<CTriggerSourceComboBoxItem> {

        /**
         * Orders items by their displayed text, ignoring case, so "adc" and "ADC" compare equal.
         * Collections.sort is stable, so items with equal text keep the parameter-number order
         * they were added in.
         */
        @Override
        public int compare(CTriggerSourceComboBoxItem oTriggerSourceComboBoxItem1,
                CTriggerSourceComboBoxItem oTriggerSourceComboBoxItem2) {
            int nCompare =
                oTriggerSourceComboBoxItem1.getParameterName().
                compareToIgnoreCase(oTriggerSourceComboBoxItem2.getParameterName());

            return nCompare;
        }

        public boolean equals(CTriggerSourceComboBoxItem oObj) {
            boolean bEqual = this.equals(oObj);
            return bEqual;
        }

    }

    /**
     * Initialises the level and delay spinners.
     */
    private void initialiseSpinners() {
        // Both spinners get a fresh CScopeSpinnerUnitIncrementNumberModel. They differ only in the
        // tolerance that the delay model is given.
        initialiseLevelSpinner();
        initialiseDelaySpinner();
    }

    /**
     * Initialises the level spinner.
     */
    private void initialiseLevelSpinner() {
        CScopeSpinnerUnitIncrementNumberModel oLevelSpinnerModel;

        oLevelSpinnerModel = new CScopeSpinnerUnitIncrementNumberModel();
        m_oSpinnerLevel.setModel(oLevelSpinnerModel);
    }

    /**
     * Initialises the delay spinner.
     */
    private void initialiseDelaySpinner() {
        CScopeSpinnerUnitIncrementNumberModel
            oDelaySpinnerModel = new CScopeSpinnerUnitIncrementNumberModel();
        // Only the delay model gets this tolerance; the level model keeps whatever its constructor
        // sets.
        oDelaySpinnerModel.setTolerance( 0.05d );
        m_oSpinnerDelay.setModel(oDelaySpinnerModel);
    }

    /**
     * Updates the unit strings when the trigger source is changed.
     */
    private void updateLevelUnitString() {
        // Finds the selected source's parameter, reads its unit type and asks the unit converter
        // for the unit currently selected for that type. The result is stored in m_strLevelUnit,
        // and an empty string is stored when the converter has no unit selected for the type.
        int nParameterNumber;
        Integer oParameterNumber;
        String strUnitType;
        CUnitConverter.CUnit oUnit;
        CUnitConverter oUnitConverter;
        String strDesiredUnit;

        // An empty combo box, or a source that the loaded database does not hold, leaves the unit
        // string as it is.
        if (m_oComboBoxSource.getSelectedItem() == null) {
            return;
        }
        nParameterNumber = getTriggerSourceComboBoxItem();
        oParameterNumber = new Integer(nParameterNumber);

        IControllerParameter oControllerParameter =
            CDravaVik.getInstance().getParameter(oParameterNumber);
        if (oControllerParameter == null) {
            return;
        }
        strUnitType = oControllerParameter.getUnitType();

        strDesiredUnit = "";
        oUnitConverter = CUnitConverter.getInstance();

        // A null unit from the converter leaves strDesiredUnit empty, so the level label then
        // shows only the exponent.
        oUnit = oUnitConverter.getSelectedUnit(strUnitType);
        if (oUnit != null) {
            strDesiredUnit = oUnit.getUnit();
        }

        m_strLevelUnit = strDesiredUnit;
    }

    /**
     * Updates the delay units string.
     */
    private void updateDelayUnitString() {
        // Unlike the level unit, this ignores the unit converter, so the delay unit never follows
        // a units change.
        m_strDelayUnit = "s";
    }

    /**
     * Updates the level & delay labels to show units.
     */
    private void updateExponentUnitLabels() {
        // Exponent label and unit are joined with no separator. Both labels are rebuilt on every
        // call, so it is harmless to call this after changing only one of them.
        m_oLabelLevelUnits.setText(m_strLevelExponent + m_strLevelUnit);
        m_oLabelDelayUnits.setText(m_strDelayExponent + m_strDelayUnit);
    }

    /**
     * Encapsulates the trigger source combo box items.
     */
    private class CTriggerSourceComboBoxItem {
        /**
         * Pairs a parameter number with the text shown for it; the number is what is written to
         * the model, and the text is what is shown and sorted.
         */
        private Integer m_oParameterNumber;
        private String m_strParameterName;

        /**
         * Get the parameter number.
         *
         * @return
         *
         *         the parameter number.
         */
        public Integer getParameterNumber() {
            return m_oParameterNumber;
        }

        /**
         * Get the parameter name.
         *
         * @return
         *
         *         the parameter name.
         */
        public String getParameterName() {
            return m_strParameterName;
        }

        /**
         * Constructs the combo box item from a parameter number and name.
         *
         * @param oParameterNumber
         *
         *            Parameters internal number.
         *
         * @param strParameterName
         *
         *            Parameters name.
         */
        public CTriggerSourceComboBoxItem(Integer oParameterNumber,
                String strParameterName) {
            m_oParameterNumber = oParameterNumber;
            m_strParameterName = strParameterName;
        }

        /**
         * The combo box, the renderer and the name-based tooltip lookup all use this text, so it
         * must be the parameter name when the list shows names.
         */
        public String toString() {
            return m_strParameterName;
        }
    }

    /**
     * Reads the trigger source from the model and updates the trigger source
     * combo box.
     */
    private void readTriggerSource() {
        // Runs only from onScopeModelChanged with listeners suppressed, so the combo box events
        // fired by the selection do not send the source back to the model.
        this.setTriggerSourceComboBoxItem(m_oScopeModel.getTriggerSource());
    }

    /**
     * Reads the trigger source colour from the model and updates the trigger
     * source combo box text colour.
     */
    private void readTriggerSourceColour() {
        Color oTriggerSourceColour;

        // The colour applies to the whole combo box's text, not only to the selected item.
        oTriggerSourceColour = m_oScopeModel.getTriggerSourceColour();
        m_oComboBoxSource.setForeground(oTriggerSourceColour);
    }

    /**
     * Reads the trigger level from the model and updates the trigger level
     * spinner.
     */
    private void readTriggerLevel() {
        double dLevel;
        CScopeSpinnerUnitIncrementNumberModel oLevelSpinnerModel;

        // The model's level goes into the spinner through setProduct. The exponent label is then
        // read back from the spinner model, because it may change with the new value.
        dLevel = m_oScopeModel.getTriggerLevel();

        oLevelSpinnerModel =
            (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerLevel.getModel();
        oLevelSpinnerModel.setProduct(dLevel);

        m_strLevelExponent = oLevelSpinnerModel.getExponentLabel();
        updateExponentUnitLabels();
    }

    /**
     * Reads the trigger delay from the model and updates the trigger delay
     * spinner.
     */
    private void readTriggerDelay() {
        double dDelay;
        CScopeSpinnerUnitIncrementNumberModel oDelaySpinnerModel;

        // The model holds the delay in samples, and samples times divider over frequency gives
        // seconds. For example, 500 samples with divider 2 at frequency 1000 gives 500 * 0.002 =
        // 1.0 s. The double cast keeps the division from truncating when both getters return
        // integers.
        dDelay =
            m_oScopeModel.
            getTriggerDelay() *
            ((double) m_oScopeModel.getDataloggerDivider() /
            m_oScopeModel.getDataloggerFrequency());

        oDelaySpinnerModel =
            (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerDelay.getModel();
        oDelaySpinnerModel.setProduct(dDelay);

        m_strDelayExponent = oDelaySpinnerModel.getExponentLabel();
        updateExponentUnitLabels();
    }

    /**
     * Reads the trigger status from the model and updates the trigger status
     * display.
     */
    private void readTriggerStatus() {
        int nTriggerStatus;

        // Each known status code sets both the text and the colour, so the colour always matches
        // the text shown.
        nTriggerStatus = m_oScopeModel.getTriggerStatus();
        switch (nTriggerStatus) {
            case 0:
                m_oLabelStatusState.setText("initialising");
                m_oLabelStatusState.setForeground(Color.orange);
                break;

            case 1:
                m_oLabelStatusState.setText("waiting");
                m_oLabelStatusState.setForeground(Color.orange);
                break;

            case 2:
                m_oLabelStatusState.setText("sampling");
                m_oLabelStatusState.setForeground(Color.green);
                break;

            case 3:
                m_oLabelStatusState.setText("stopped");
                m_oLabelStatusState.setForeground(Color.red);
                break;

            default:
                // The dialog has no parent and is modal, so it blocks the event thread until
                // dismissed; the listener flag stays cleared until the enclosing switch ends.
                JOptionPane.showMessageDialog(null, "Error: Could not determine trigger status");
                break;
        }
    }

    /**
     * Reads the trigger coupling mode from the model and updates the
     * coupling radio buttons.
     */
    private void readTriggerCoupling() {
        int nTriggerCoupling;

        // setSelected fires the coupling item listeners, but this runs with listeners suppressed,
        // so the value is not written back.
        nTriggerCoupling = m_oScopeModel.getTriggerCoupling();

        // 0 = AC, 1 = DC, 2 = bit
        if (nTriggerCoupling == 0)
            m_oRadioButtonAC.setSelected(true);
        else if (nTriggerCoupling == 1)
            m_oRadioButtonDC.setSelected(true);
        else if (nTriggerCoupling == 2)
            m_oRadioButtonBit.setSelected(true);
        else
            JOptionPane.showMessageDialog(null, "Error: Could not determine trigger coupling");
    }

    /**
     * Reads the trigger slope from the model and updates the slope radio
     * buttons.
     */
    private void readTriggerSlope() {
        int nTriggerSlope;

        // As with coupling, the button selection here is not written back because listeners are
        // suppressed; an unknown code leaves the old selection and shows a modal error.
        nTriggerSlope = m_oScopeModel.getTriggerSlope();

        // 1 = rising, 2 = falling, 3 = both
        if (nTriggerSlope == 1)
            m_oRadioButtonRising.setSelected(true);
        else if (nTriggerSlope == 2)
            m_oRadioButtonFalling.setSelected(true);
        else if (nTriggerSlope == 3)
            m_oRadioButtonBoth.setSelected(true);
        else
            JOptionPane.showMessageDialog(null, "Error: Could not determine trigger slope");
    }

    /**
     * Reads the trigger mode from the model and updates the radio buttons.
     */
    private void readTriggerMode() {
        int nTriggerMode;

        // In normal (1) or single (2) mode, the source, level, delay, coupling and slope controls
        // are locked, as is the other run button, so only Stop remains usable. Stop (3) unlocks
        // everything, so settings can be changed only while stopped.
        nTriggerMode = m_oScopeModel.getTriggerMode();

        // 1 = normal, 2 = single, 3 = stop
        if (nTriggerMode == 1) {
            m_oRadioButtonNormal.setSelected(true);
            m_oRadioButtonSingle.setEnabled(false);
            enableControls(false);
        } else if (nTriggerMode == 2) {
            m_oRadioButtonSingle.setSelected(true);
            m_oRadioButtonNormal.setEnabled(false);
            enableControls(false);
        } else if (nTriggerMode == 3) {
            m_oRadioButtonStop.setSelected(true);
            m_oRadioButtonSingle.setEnabled(true);
            m_oRadioButtonNormal.setEnabled(true);
            enableControls(true);
        } else
            JOptionPane.showMessageDialog(null, "Error: Could not determine trigger mode");
    }

    /**
     * Reads the offset increment from the model and updates the spinner.
     */
    private void readOffsetIncrement() {
        double dOffsetIncrement;

        // The cast requires the model installed by initialiseLevelSpinner to be a
        // SpinnerNumberModel; setStepSize changes only how far one arrow click moves the level.
        dOffsetIncrement = m_oScopeModel.getChannelOffsetIncrement(0);

        SpinnerNumberModel oSpinnerNumberModel =
            (SpinnerNumberModel) m_oSpinnerLevel.getModel();
        oSpinnerNumberModel.setStepSize(new Double (dOffsetIncrement));
    }

    /**
     * Reads the time per division from the model and updates the spinner.
     */
    private void readTimebaseTimePerDivision() {
        double dTimePerDivision;

        // The step size of the delay spinner is set to the time per division; the delay value
        // itself is not changed.
        dTimePerDivision = m_oScopeModel.getTimebaseTimePerDivision();

        SpinnerNumberModel oSpinnerNumberModel =
            (SpinnerNumberModel) m_oSpinnerDelay.getModel();
        oSpinnerNumberModel.setStepSize(new Double (dTimePerDivision));

    }

    /**
     * Writes the currently selected trigger source to the model.
     */
    private void writeTriggerSource() {
        int nTriggerSource;

        // Needs a selected item; the getter below casts and unboxes the selection without a null
        // check.
        nTriggerSource = getTriggerSourceComboBoxItem();
        m_oScopeModel.updateTriggerSource(nTriggerSource);
    }

    /**
     * Writes the currently selected trigger level to the model.
     */
    private void writeTriggerLevel() {
        double dLevel;
        CScopeSpinnerUnitIncrementNumberModel oLevelSpinnerModel;

        oLevelSpinnerModel =
            (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerLevel.getModel();
        // Sends the spinner's product to the model, then refreshes the exponent label, which can
        // change with the value.
        dLevel = oLevelSpinnerModel.getProduct();

        m_oScopeModel.updateTriggerLevel(dLevel);

        m_strLevelExponent = oLevelSpinnerModel.getExponentLabel();
        updateExponentUnitLabels();
    }

    /**
     * Writes the currently selected trigger delay to the model.
     */
    private void writeTriggerDelay() {
        int nDelay;
        double dDataloggerDivider;
        double dDataloggerFrequency;
        CScopeSpinnerUnitIncrementNumberModel oDelaySpinnerModel;

        dDataloggerDivider = m_oScopeModel.getDataloggerDivider();
        dDataloggerFrequency = m_oScopeModel.getDataloggerFrequency();

        oDelaySpinnerModel =
            (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerDelay.getModel();

        // This is the inverse of readTriggerDelay: seconds times frequency over divider gives
        // samples, rounded to the nearest whole sample. For example, 0.0037 s at 1000 with divider
        // 2 gives 1.85, which is sent as 2 samples. Math.round returns a long, which is narrowed
        // to int here.
        nDelay =
            (int) Math.round(
                oDelaySpinnerModel.getProduct() *
                (dDataloggerFrequency / dDataloggerDivider));

        m_oScopeModel.updateTriggerDelay(nDelay);

        m_strDelayExponent = oDelaySpinnerModel.getExponentLabel();
        updateExponentUnitLabels();
    }

    /**
     * Writes the currently selected trigger coupling to the model.
     */
    private void writeTriggerCoupling() {
        int nCoupling = 0;

        // The buttons are checked in AC, DC order, and anything else counts as bit (2), including
        // the case where no button is selected.
        if (m_oRadioButtonAC.isSelected()) {
            nCoupling = 0;
        } else if (m_oRadioButtonDC.isSelected()) {
            nCoupling = 1;
        } else { //bit mode
            nCoupling = 2;
        }

        m_oScopeModel.updateTriggerCoupling(nCoupling);
    }

    /**
     * Writes the currently selected trigger slope to the model.
     */
    private void writeTriggerSlope() {
        int nSlope = 0;

        // Rising gives 1 and falling gives 2. Any other state, including no selection, gives 3
        // (both).
        if (m_oRadioButtonRising.isSelected()) {
            nSlope = 1;
        } else if (m_oRadioButtonFalling.isSelected()) {
            nSlope = 2;
        } else
            nSlope = 3;

        m_oScopeModel.updateTriggerSlope(nSlope);
    }

    /**
     * Writes the currently selected trigger mode to the model.
     */
    private void writeTriggerMode() {
        int nMode = 0;

        // Normal gives 1 and single gives 2. Any other state, including no selection, gives 3
        // (stop).
        if (m_oRadioButtonNormal.isSelected()) {
            nMode = 1;
        } else if (m_oRadioButtonSingle.isSelected()) {
            nMode = 2;
        } else
            nMode = 3;

        m_oScopeModel.updateTriggerMode(nMode);
    }

    /**
     * Sets the currently selected item in the trigger source combo box by
     * searching for an item that has its parameter number set to
     * nParameterNumber.
     *
     * @param nParameterNumber
     *
     *            The parameter number representing the trigger source.
     */
    private void setTriggerSourceComboBoxItem(int nParameterNumber) {
        int nNoOfItems;
        int nLoop;
        CTriggerSourceComboBoxItem oItem;

        boolean bItemFound = false;

        nNoOfItems = m_oComboBoxSource.getItemCount();
        // Linear search that selects the first item with a matching parameter number. When no item
        // matches, the current selection is left unchanged and a modal error dialog is shown.
        for (nLoop = 0; nLoop < nNoOfItems; nLoop++) {
            oItem = (CTriggerSourceComboBoxItem)
                m_oComboBoxSource.getItemAt(nLoop);
            if (oItem.getParameterNumber().intValue() == nParameterNumber) {
                m_oComboBoxSource.setSelectedIndex(nLoop);
                bItemFound = true;
                break;
            }
        }

        if (!bItemFound) {
            JOptionPane.showMessageDialog(null, "Error: Could not determine trigger source");
        }
    }

    /**
     * Retrieves the trigger source parameter number from the currently selected
     * combo box item.
     */
    private int getTriggerSourceComboBoxItem() {
        int nParameterNumber;

        // Casts the selected item and unboxes its Integer parameter number, so a selection must
        // exist when this is called.
        nParameterNumber =
            ((CTriggerSourceComboBoxItem) m_oComboBoxSource.getSelectedItem()).
            getParameterNumber();

        return (nParameterNumber);
    }
}
