package TorneRix.ScopeMicroDS;

import Controller.IController;

import DravaVik.CDravaVik;
import DravaVik.CUnitConverter;
import DravaVik.IUnitConverterListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *	This sub-panel allows setting up of the scope trigger parameters.
 */
public class CTriggerPanel extends JPanel implements IScopeListener, IUnitConverterListener
{
	//---------------------//
	// SWING JCOMPONENTS.
	//---------------------//
	JLabel m_oLabelTrigger = new JLabel();
	JLabel m_oLabelLevel = new JLabel();
	JSpinner m_oSpinnerLevel = new JSpinner();
	JLabel m_oLabelStatus = new JLabel();
	JLabel m_oLabelStatusState = new JLabel();
	JLabel m_oLabelSlope = new JLabel();
	JLabel m_oLabelMode = new JLabel();
	JLabel m_oLabelLevelUnits = new JLabel();
	JRadioButton m_oRadioButtonRising = new JRadioButton();
	JRadioButton m_oRadioButtonFalling = new JRadioButton();
	JRadioButton m_oRadioButtonBoth = new JRadioButton();
	JRadioButton m_oRadioButtonCont = new JRadioButton();
	JRadioButton m_oRadioButtonSingle = new JRadioButton();
	JRadioButton m_oRadioButtonRoll = new JRadioButton();
	JRadioButton m_oRadioButtonStop = new JRadioButton();
	ButtonGroup m_oButtonGroupSlope = new ButtonGroup();
	ButtonGroup m_oButtonGroupMode = new ButtonGroup();
	//-------------------------//
	// CONTROLLER AND GUI MODEL.
	//-------------------------//
	// Pointer to the top-level controller.
	IController		m_oController = null;
	// Pointer to the microDS application's GUI "back end".
	IScopeModel		m_oScopeModel = null;
	//-------------------//
	// CONTROL VARIABLES.
	//-------------------//
	// This flag allows listeners to be disabled when setting control values.
	boolean m_bEnableListeners = true;
	private static final long serialVersionUID = 1L;


	/**
	 *	Constructor.
	 */
	public CTriggerPanel()
	{
		createControls();
		createButtonGroups();
	}


	/**
	 *	Intialises a reference to the top-level controller and to the GUI model
	 *	("back end").  Also initialises composite controls (ie."spinners").
	 */
	public void initialise(IController oController, IScopeModel oScopeModel)
	{
		m_oController = oController;
		m_oScopeModel = oScopeModel;
		initialiseSpinners();
		addListeners();
		updateControlsFromModel();
	}


	/**
	 *	Reads new settings from the model for the controls that have changed.
	 */
	public void onScopeModelChanged(int nChangeCode)
	{
		// Listeners are switched off while model values are pushed into the controls, so that
		// setSelected and setProduct calls here do not echo back to the model as user edits. The
		// flag is cleared before the switch and set again after it, so codes not handled below
		// leave it enabled as before.
		m_bEnableListeners = false;
		switch(nChangeCode)
		{
		case IScopeListener.CHANGED_TRIGGERMODE:
			readTriggerMode();
			break;
		case IScopeListener.CHANGED_TRIGGERSLOPE:
			readTriggerSlope();
			break;
		case IScopeListener.CHANGED_TRIGGERLEVEL:
			readTriggerLevel();
			break;
		case IScopeListener.CHANGED_TRIGGERSTATUS:
			readTriggerStatus();
			break;
		case IScopeListener.CHANGED_CHANNELSOURCEUNITS:
			updateLevelUnitString();
			break;
		case IScopeListener.CHANGED_TRIGGERSOURCE:
			updateLevelUnitString();
			break;
		// The level spinner shares channel 0's offset increment, so the two controls step through
		// the same Y scaling.
		case IScopeListener.CHANGED_CHANNELOFFSETINCREMENT:
			readOffsetIncrement();
			break;
		}
		// Re-enabling is not in a finally block, so an exception thrown by a read method would
		// leave every listener disabled.
		m_bEnableListeners = true;
	}


	/**
		This method is invoked when channel source unit types have changed.
	*/
	public void onUnitTypesChanged()
	{
	}


	/**
	 *	Updates the units string on the screen.
	 */
	public void onUnitsChanged()
	{
		updateLevelUnitString();
	}


	/**
	 *	Registers this panel with the unit converter as a listener for unit changes.
	 */
	private void attachToUnitConverter()
	{
		// Not called anywhere in this class, so onUnitsChanged only fires if the panel is attached
		// elsewhere.
		CUnitConverter.getInstance().attachListener(this);
	}



	//****************************************************************************************
	//
	// M E T H O D S   T H A T   P E R F O R M   S P E C I F I C   P A R T S   O F   S E T U P.
	//
	//****************************************************************************************
	/**
	 *	Prepare all the controls.
	 */
	private void createControls()
	{
		// Absolute positioning: every control below relies on its setBounds values, and the panel
		// size is fixed at 400 by 115 to fit them.
		setLayout(null);
		m_oLabelTrigger.setFont(new Font("Dialog", Font.BOLD, 14));
		m_oLabelTrigger.setText("Trigger");
		m_oLabelTrigger.setBounds(new Rectangle(5, 5, 77, 17));
		m_oLabelLevel.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oLabelLevel.setText("Level");
		m_oLabelLevel.setBounds(new Rectangle(6, 61, 58, 17));
		m_oSpinnerLevel.setBounds(new Rectangle(43, 59, 90, 21));
		m_oLabelStatus.setFont(new Font("Dialog", Font.PLAIN, 14));
		m_oLabelStatus.setText("Status:");
		m_oLabelStatus.setBounds(new Rectangle(228, 10, 80, 17));
		m_oLabelStatusState.setFont(new Font("Dialog", Font.BOLD, 14));
		m_oLabelStatusState.setText("unknown");
		m_oLabelStatusState.setBounds(new Rectangle(285, 10, 80, 17));
		m_oLabelSlope.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oLabelSlope.setText("Slope");
		m_oLabelSlope.setBounds(new Rectangle(200, 62, 40, 17));
		m_oLabelMode.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oLabelMode.setText("Mode");
		m_oLabelMode.setBounds(new Rectangle(180, 85, 35, 17));
		m_oLabelLevelUnits.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oLabelLevelUnits.setBounds(new Rectangle(145, 61, 40, 17));
		m_oRadioButtonRising.setText("rising");
		m_oRadioButtonRising.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonRising.setBounds(new Rectangle(233, 58, 59, 25));
		m_oRadioButtonFalling.setText("falling");
		m_oRadioButtonFalling.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonFalling.setBounds(new Rectangle(290, 58, 55, 25));
		m_oRadioButtonBoth.setText("both");
		m_oRadioButtonBoth.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonBoth.setBounds(new Rectangle(349, 58, 49, 25));
		m_oRadioButtonCont.setText("cont");
		m_oRadioButtonCont.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonCont.setBounds(new Rectangle(210, 82, 48, 25));
		m_oRadioButtonSingle.setText("single");
		m_oRadioButtonSingle.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonSingle.setBounds(new Rectangle(255, 82, 54, 25));
		m_oRadioButtonRoll.setText("roll");
		m_oRadioButtonRoll.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonRoll.setBounds(new Rectangle(306, 82, 40, 25));
		m_oRadioButtonStop.setText("stop");
		m_oRadioButtonStop.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oRadioButtonStop.setBounds(new Rectangle(349, 82, 46, 25));
		this.setMaximumSize(new Dimension(400, 115));
		this.setMinimumSize(new Dimension(400, 115));
		this.setPreferredSize(new Dimension(400, 115));
		this.add(m_oLabelTrigger, null);
		this.add(m_oSpinnerLevel, null);
		this.add(m_oLabelLevel, null);
		this.add(m_oLabelStatus, null);
		this.add(m_oLabelStatusState, null);
		this.add(m_oRadioButtonCont, null);
		this.add(m_oRadioButtonSingle, null);
		this.add(m_oLabelMode, null);
		this.add(m_oRadioButtonRoll, null);
		this.add(m_oRadioButtonStop, null);
		this.add(m_oRadioButtonFalling, null);
		this.add(m_oRadioButtonBoth, null);
		this.add(m_oLabelSlope, null);
		this.add(m_oRadioButtonRising, null);
		this.add(m_oLabelLevelUnits, null);
	}


	/**
	 *	Groups the radio buttons together so only one is selected at a time.
	 */
	private void createButtonGroups()
	{
		m_oButtonGroupSlope.add(m_oRadioButtonRising);
		m_oButtonGroupSlope.add(m_oRadioButtonFalling);
		m_oButtonGroupSlope.add(m_oRadioButtonBoth);
		m_oButtonGroupMode.add(m_oRadioButtonCont);
		m_oButtonGroupMode.add(m_oRadioButtonSingle);
		m_oButtonGroupMode.add(m_oRadioButtonRoll);
		m_oButtonGroupMode.add(m_oRadioButtonStop);
	}


	/**
	 *	Adds the listeners for when controls are changed by the user.
	 *	Create the individual listener methods.
	 */
	private void addListeners()
	{
		addLevelChangeListener();
		addSlopeItemListeners();
		addModeItemListeners();
	}


	/**
	 *	Writes the trigger level to the model whenever the level spinner changes.
	 */
	private void addLevelChangeListener()
	{
		m_oSpinnerLevel.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent oEvent)
			{
				Runnable oWriteValuesTask = new Runnable()
				{
					public void run()
					{
						writeTriggerLevel();
					}
				};
				// The flag is tested when the event arrives, not when the task runs. A change made
				// while listeners are disabled is dropped, while a queued write still runs later
				// even if the flag is false by then.
				if(m_bEnableListeners)
				{
					// The write is deferred to a later event-queue pass, so it reads the spinner
					// product after the current change has finished propagating.
					SwingUtilities.invokeLater(oWriteValuesTask);
				}
			}
		});
	}


	/**
	 *	Writes the trigger slope to the model when a slope option is selected.
	 */
	private void addSlopeItemListeners()
	{
		m_oRadioButtonRising.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				// Each radio button fires for both deselection and selection. Writing only on
				// selection means one change of choice sends a single update, not two.
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonRising.isSelected())
					{
						writeTriggerSlope();
					}
				}
			}
		});
		m_oRadioButtonFalling.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonFalling.isSelected())
					{
						writeTriggerSlope();
					}
				}
			}
		});
		m_oRadioButtonBoth.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonBoth.isSelected())
					{
						writeTriggerSlope();
					}
				}
			}
		});
	}


	/**
	 *	Writes the trigger mode to the model when a mode option is selected.
	 */
	private void addModeItemListeners()
	{
		m_oRadioButtonCont.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonCont.isSelected())
					{
						writeTriggerMode();
					}
				}
			}
		});
		m_oRadioButtonSingle.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonSingle.isSelected())
					{
						writeTriggerMode();
					}
				}
			}
		});
		m_oRadioButtonRoll.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonRoll.isSelected())
					{
						writeTriggerMode();
					}
				}
			}
		});
		m_oRadioButtonStop.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent oEvent)
			{
				if(m_bEnableListeners)
				{
					if(m_oRadioButtonStop.isSelected())
					{
						writeTriggerMode();
					}
				}
			}
		});
	}


	/**
	 *	Obtains a list of all the available parameters that can be used as the trigger source from the parameter database.
	 *	@return	A list of {@link Integer Integer} parameter numbers.
	 */
	private Vector getTriggerSourceParameterNumbersFromDatabase()
	{
		CDravaVik oParameterDatabase = CDravaVik.getInstance();
		return oParameterDatabase.getParameterNumbers();
	}


	/**
		Adapter that allows Collections.sort to operate on combo box items.
	*/
	private class CTriggerSourceComboBoxItemComparator implements Comparator<CTriggerSourceComboBoxItem>
	{

		// Compares two items by their parameter names.

		public int compare(CTriggerSourceComboBoxItem o1, CTriggerSourceComboBoxItem o2)
		{
			// Ordering is by name only. Two items with equal names compare as 0 whatever their
			// parameter numbers.
			return o1.getParameterName().compareTo(o2.getParameterName());
		}

		public boolean equals(CTriggerSourceComboBoxItem path)
		{
			return equals(path);
		}

	}


	//**************************************************************************
	//
	// M E T H O D S   T H A T   I N I T I A L I S E   S P I N N E R   M O D E L S.
	//
	//**************************************************************************
	/**
	 *	Creates the spinner model for the level spinner and adds it to the spinner.
	 */
	private void initialiseSpinners()
	{
		initialiseLevelSpinner();
	}


	/**
	 *	Creates the spinner model for the level spinner and adds it.
	 */
	private void initialiseLevelSpinner()
	{
		// The level spinner must hold this model type: readTriggerLevel and writeTriggerLevel cast
		// to it, and readOffsetIncrement casts it to SpinnerNumberModel.
		CScopeSpinnerUnitIncrementNumberModel oLevelSpinnerNumberModel = new CScopeSpinnerUnitIncrementNumberModel();
		m_oSpinnerLevel.setModel(oLevelSpinnerNumberModel);
	}



	//************************************
	//
	// M E T H O D S  A F F E C T I N G   T H E   U I .
	//
	//************************************
	/**
	 *	Updates the level units label with the channel source units from the model.
	 */
	private void updateLevelUnitString()
	{
		// Must run after initialise has set the model; the constructor alone leaves m_oScopeModel
		// null.
		String strUnits = m_oScopeModel.getChannelSourceUnits();
		m_oLabelLevelUnits.setText(strUnits);
	}



	//************************************
	//
	// M E T H O D S  A F F E C T I N G   T H E   M O D E L.
	//
	//************************************
	/**
	 *	Fetches the current values of trigger parameters from the model and displays them.
	 */
	private void updateControlsFromModel()
	{
		// Replays each change code so the controls match the model on start-up. Codes not handled
		// in onScopeModelChanged (delay, time per division) have no effect here, and the offset
		// increment is not replayed.
		onScopeModelChanged(CHANGED_TRIGGERMODE);
		onScopeModelChanged(CHANGED_TRIGGERSOURCE);
		onScopeModelChanged(CHANGED_TRIGGERSLOPE);
		onScopeModelChanged(CHANGED_TRIGGERSTATUS);
		onScopeModelChanged(CHANGED_TRIGGERLEVEL);
		onScopeModelChanged(CHANGED_TRIGGERDELAY);
		onScopeModelChanged(CHANGED_TIMEBASETIMEPERDIVISION);
	}


	/**
	 *	Provides encapsulation for paired information describing a potential trigger source.
	 */
	private class CTriggerSourceComboBoxItem
	{
		private Integer m_oParameterNumber;
		private String m_strParameterName;

		public Integer getParameterNumber()
		{
			return m_oParameterNumber;
		}

		public String getParameterName()
		{
			return m_strParameterName;
		}

		public CTriggerSourceComboBoxItem(Integer oParameterNumber, String strParameterName)
		{
			m_oParameterNumber = oParameterNumber;
			m_strParameterName = strParameterName;
		}
		public String toString()
		{
			return m_strParameterName;
		}
	}

	/**
	*	Determines the current trigger level and displays it on the screen.
	*/
	private void readTriggerLevel()
	{
		double dTriggerLevel = m_oScopeModel.getTriggerLevel();
		CScopeSpinnerUnitIncrementNumberModel oLevelSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)(m_oSpinnerLevel.getModel());
		// Sets the value through the model while listeners are disabled, so the change listener
		// does not write the same level back.
		oLevelSpinnerNumberModel.setProduct(dTriggerLevel);
	}


	/**
	 *	Tells the user what the scope is doing.
	 */
	private void readTriggerStatus()
	{
		int nTriggerStatus = m_oScopeModel.getTriggerStatus();
		if(nTriggerStatus == CScopeModel.TSTS_INIT)
		{
			m_oLabelStatusState.setText("initialising");
			m_oLabelStatusState.setForeground(Color.pink);

		}
		else if(nTriggerStatus == CScopeModel.TSTS_WAITING)
		{
			m_oLabelStatusState.setText("waiting");
			m_oLabelStatusState.setForeground(Color.orange);
		}
		else if(nTriggerStatus == CScopeModel.TSTS_SAMPLING)
		{
			m_oLabelStatusState.setText("sampling");
			m_oLabelStatusState.setForeground(Color.green);
		}
		else if(nTriggerStatus == CScopeModel.TSTS_STOPPED)
		{
			m_oLabelStatusState.setText("stopped");
			m_oLabelStatusState.setForeground(Color.red);
		}
		else
		{
			// An unknown status code leaves the previous text and colour in place and shows a
			// modal dialog on every such notification.
			JOptionPane.showMessageDialog(null, "Error: Could not determine trigger status");
		}
	}


	/**
	 *	Determines trigger slope and displays it.
	 */
	private void readTriggerSlope()
	{
		int nTriggerSlope = m_oScopeModel.getTriggerSlope();
		if(nTriggerSlope == CScopeModel.TS_RISING)
		{
			m_oRadioButtonRising.setSelected(true);
		}
		else if(nTriggerSlope == CScopeModel.TS_FALLING)
		{
			m_oRadioButtonFalling.setSelected(true);
		}
		else if(nTriggerSlope == CScopeModel.TS_BOTH)
		{
			m_oRadioButtonBoth.setSelected(true);
		}
		else
		{
			// For an unknown slope code the previous selection stays.
			JOptionPane.showMessageDialog(null, "Error: Could not determine trigger slope");
		}
	}


	/**
	 *	Determines trigger mode and displays it.
	 */
	private void readTriggerMode()
	{
		int nTriggerMode = m_oScopeModel.getTriggerMode();
		if(nTriggerMode == CScopeModel.TM_ROLL)
		{
			m_oRadioButtonRoll.setSelected(true);
		}
		else if(nTriggerMode == CScopeModel.TM_SINGLE)
		{
			m_oRadioButtonSingle.setSelected(true);
		}
		else if(nTriggerMode == CScopeModel.TM_CONTINUOUS)
		{
			m_oRadioButtonCont.setSelected(true);
		}
		else if(nTriggerMode == CScopeModel.TM_STOP)
		{
			m_oRadioButtonStop.setSelected(true);
		}
		else
		{
			// For an unknown mode code the previous selection stays.
			JOptionPane.showMessageDialog(null, "Error: Could not determine trigger mode");
		}
	}


	/**
	 *	Determines the channel 1 offset increment and sets the trigger level spinner increment
	 *	to match (as these two controls operate in the same Y-range/scaling factor.
	 */
	private void readOffsetIncrement()
	{
		// Channel index 0 is the first channel; only its increment is used.
		double dIncrement = m_oScopeModel.getChannelOffsetIncrement(0);
		SpinnerNumberModel oSpinnerModel = (SpinnerNumberModel)m_oSpinnerLevel.getModel();
		// The step size is always replaced with the current increment; the spinner value is left
		// unchanged.
		oSpinnerModel.setStepSize(new Double(dIncrement));
	}


	/**
	 *	Fetches the current value of trigger level and updates it in the model.
	 */
	private void writeTriggerLevel()
	{
		CScopeSpinnerUnitIncrementNumberModel oLevelSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel)(m_oSpinnerLevel.getModel());
		// The product, not the raw spinner value, is sent, so the model gets the same quantity
		// that readTriggerLevel set with setProduct.
		double dLevel = oLevelSpinnerNumberModel.getProduct();
		m_oScopeModel.updateTriggerLevel(dLevel);
	}


	/**
	 *	Fetches the user's slope choice and updates the model.
	 */
	private void writeTriggerSlope()
	{
		// Defaults to both when neither rising nor falling is selected.
		int nSelectedSlope = CScopeModel.TS_BOTH;
		if(m_oRadioButtonRising.isSelected())
		{
			nSelectedSlope = CScopeModel.TS_RISING;
		}
		else if(m_oRadioButtonFalling.isSelected())
		{
			nSelectedSlope = CScopeModel.TS_FALLING;
		}
		m_oScopeModel.updateTriggerSlope(nSelectedSlope);
	}


	/**
	 *	Fetches the user's mode choice and updates the model.
	 */
	private void writeTriggerMode()
	{
		// Defaults to stop when roll, single and cont are all unselected.
		int nSelectedMode = CScopeModel.TM_STOP;
		if(m_oRadioButtonRoll.isSelected())
		{
			nSelectedMode = CScopeModel.TM_ROLL;
		}
		else if(m_oRadioButtonSingle.isSelected())
		{
			nSelectedMode = CScopeModel.TM_SINGLE;
		}
		else if(m_oRadioButtonCont.isSelected())
		{
			nSelectedMode = CScopeModel.TM_CONTINUOUS;
		}
		m_oScopeModel.updateTriggerMode(nSelectedMode);
	}


}
