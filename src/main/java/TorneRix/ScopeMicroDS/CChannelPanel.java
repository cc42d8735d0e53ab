/*
 * Swing panel that shows and edits one scope channel: its source name, its scaling per division
 * and its offset. The owner constructs it, which lays out fixed-position controls, then calls
 * initialise to attach the controller, the scope model and a channel number. From then on the
 * model's change events arrive through onScopeModelChanged, which copies values into the controls.
 * User edits on the two spinners go back to the model through deferred writeScaling and
 * writeOffset calls. A shared flag, m_bEnableListeners, stops the model-to-control copy from being
 * sent back to the model as if it were a user edit.
 */
package TorneRix.ScopeMicroDS;

import Controller.IController;

import DravaVik.IUnitConverterListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CChannelPanel extends JPanel implements IScopeListener, IUnitConverterListener
{
	/*************************************************************************** 
	* Data.                                                                    *
	***************************************************************************/
	JLabel 				m_oLabelChannel = new JLabel();
	JLabel 				m_oLabelSource = new JLabel();
	/**
	 * Display-only: it is disabled at creation and its text is set only by readChannelSource, so
	 * the source is changed through the setup dialog, not by typing.
	 */
	JTextField 			m_oTextFieldSource = new JTextField();
	JButton				m_oButtonSetupSource = new JButton();
	JLabel 				m_oLabelScaling = new JLabel();
	JSpinner 			m_oSpinnerScaling = new JSpinner();
	JLabel 				m_oLabelOffset = new JLabel();
	JSpinner 			m_oSpinnerOffset = new JSpinner();
	JLabel 				m_oLabelScalingUnits = new JLabel();
	JLabel 				m_oLabelOffsetUnits = new JLabel();
	
	IController			m_oController = null;
	IScopeModel			m_oScopeModel = null;
	/**
	 * Index passed to every per-channel getter and updater on the model; it stays 0 until
	 * initialise sets it.
	 */
	int					m_iChannelNumber = 0;

	/**
	 * Cleared for the whole of onScopeModelChanged so that spinner change events raised while
	 * model values are copied into the controls are ignored instead of written back to the model.
	 * It is set to true again at the end of that method.
	 */
	boolean 			m_bEnableListeners = true;
	
	String				m_strScalingExponent = "";
	String				m_strOffsetExponent = "";
	String				m_strUnit = "";
			
	/*************************************************************************** 
	* Constants.                                                               *
	***************************************************************************/
	final private static long 		serialVersionUID = 1;

	/**************************************************************************
	* setChannelColor.
	*
	* Sets the color of a channel.
	*
	* @param color color
	***************************************************************************/
	public void setChannelColor( Color color )
	{
		m_oLabelChannel.setForeground( color );	
	}
	/**************************************************************************
	* setChannelLabel.
	*
	* Sets the label of a channel.
	*
	* @param strLabel label
	***************************************************************************/
	public void setChannelLabel( String strLabel )
	{
		m_oLabelChannel.setText( strLabel );	
	}
	/**************************************************************************
	* constructor.
	*
	*
	***************************************************************************/
	public CChannelPanel( )
	{
		// Only builds and positions the controls; the spinners keep their default models and
		// nothing is bound to a scope model until initialise runs.
		createControls();
	}
	/**************************************************************************
	* initialise.
	*
	* 
	***************************************************************************/
	public void initialise( IController oController, IScopeModel oScopeModel, int iChannelNumber )
	{
		m_oController = oController;
		m_oScopeModel = oScopeModel;
		m_iChannelNumber = iChannelNumber;

		// Order matters: the scope spinner models must be installed before
		// updateControlsFromModel, because the read methods cast the spinner models to those
		// classes. Listeners are attached before the initial fill, but the fill runs with
		// listeners disabled, so it writes nothing back.
		initialiseSpinners();
		addListeners();
		updateControlsFromModel();	
	}
	/**************************************************************************
	* onScopeModelChanged.
	*
	* Called when the state of a scope has changed.   
	*
	***************************************************************************/
	public void onScopeModelChanged ( int iEventNumber )
	{
		// Every case below runs with listeners off, so a spinner value set from the model does not
		// trigger a write back to the same model.
		m_bEnableListeners = false;
		switch( iEventNumber )
		{
			case CHANGED_TRIGGERMODE :
				updateSetupSourceButton();
				break;
				
			case CHANGED_CHANNELSOURCE :
				readChannelSource();
				break;
							
			case CHANGED_CHANNELSOURCEUNITS :
				updateChannelSourceUnits();
				break;
								
			// Events carry no channel number, so on any scaling event each panel re-reads the
			// scaling of its own channel from the model.
			case CHANGED_CHANNELSCALING :
				readScaling();
				break;
												
			case CHANGED_CHANNELOFFSET :
				readOffset();
				break;
												
			case CHANGED_CHANNELOFFSETINCREMENT :
				readOffsetIncrement();
				break;
												
			// Event numbers with no matching case leave the controls untouched.
			default :
				break;
		}
		m_bEnableListeners = true;
	}
	/**************************************************************************
	* createControls.
	*
	***************************************************************************/
	private void createControls()
	{
		// With a null layout, each control is placed by the absolute bounds below. The panel's
		// minimum, maximum and preferred sizes are all pinned to 400 by 84 to match those bounds.
		setLayout( null );
		m_oLabelChannel.setFont(new java.awt.Font("Dialog", Font.BOLD, 14));
		m_oLabelChannel.setForeground(Color.red);
		// This default text and the red color stay until setChannelLabel and setChannelColor are
		// called.
		m_oLabelChannel.setText("Channel 1");
		m_oLabelChannel.setBounds(new Rectangle(9, 7, 76, 17));
		m_oLabelSource.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		m_oLabelSource.setText("Source (Analog Output)");
		m_oLabelSource.setBounds(new Rectangle(10, 27, 120, 20));
		m_oTextFieldSource.setBounds(new Rectangle(140, 27, 120, 20));
		m_oTextFieldSource.setEnabled(false);
		m_oButtonSetupSource.setBounds(new Rectangle(270, 27, 120, 20));
		m_oButtonSetupSource.setText("Setup Source...");
		m_oLabelScaling.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		m_oLabelScaling.setText("Scaling");
		m_oLabelScaling.setBounds(new Rectangle(10, 56, 50, 17));
		m_oSpinnerScaling.setBounds(new Rectangle(56, 54, 71, 21));
		m_oSpinnerOffset.setBounds(new Rectangle(285, 54, 62, 21));
		m_oLabelOffset.setBounds(new Rectangle(247, 56, 41, 17));
		m_oLabelOffset.setText("Offset");
		m_oLabelOffset.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		m_oLabelScalingUnits.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		m_oLabelScalingUnits.setText("Units per division");
		m_oLabelScalingUnits.setBounds(new Rectangle(133, 56, 100, 17));
		m_oLabelOffsetUnits.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		m_oLabelOffsetUnits.setText("Units");
		m_oLabelOffsetUnits.setBounds(new Rectangle(358, 56, 50, 17));
		setMaximumSize(new Dimension(400, 84));
		setMinimumSize(new Dimension(400, 84));
		setPreferredSize(new Dimension(400, 84));
		add(m_oLabelChannel, null);
		add(m_oLabelSource, null);
		add(m_oTextFieldSource, null);
		add(m_oButtonSetupSource, null);
		add(m_oLabelScalingUnits, null);
		add(m_oSpinnerScaling, null);
		add(m_oLabelOffset, null);
		add(m_oSpinnerOffset, null);
		add(m_oLabelOffsetUnits, null);
		add(m_oLabelScaling, null);
	}
	/**************************************************************************
	* addListeners.
	*
	* Adds listeners to controls.
	*
	***************************************************************************/
	private void addListeners( )
	{
		addScalingChangeListener();
		addOffsetChangeListener();
		addSetupSourceButtonActionListener();
	}
	/**************************************************************************
	* addScalingChangeListener.
	*
	***************************************************************************/
	private void addScalingChangeListener()
	{	
		m_oSpinnerScaling.addChangeListener( new ChangeListener() {
	                public void stateChanged( ChangeEvent oEvent ) {
		    			Runnable oRunnable = new Runnable() {
		    				public void run(){
								writeScaling();                   
			    			}
						};
	   	  				// The enable flag is checked when the change event fires, not when the
	   	  				// runnable runs, so the suppression works only for events raised
	   	  				// synchronously inside onScopeModelChanged.
	   	  				if ( m_bEnableListeners )
	   	  					SwingUtilities.invokeLater( oRunnable );
	                }
	        } );
	}	
	/**************************************************************************
	* addOffsetChangeListener.
	*
	***************************************************************************/
	private void addOffsetChangeListener()
	{	
		// Same pattern as the scaling listener: the write is deferred with invokeLater and skipped
		// while the model is being copied into the controls.
		m_oSpinnerOffset.addChangeListener( new ChangeListener() {
	                public void stateChanged( ChangeEvent oEvent ) {
		    			Runnable oRunnable = new Runnable() {
		    				public void run(){
								writeOffset();                   
			    			}
						};
	   	  				if ( m_bEnableListeners )
	   	  					SwingUtilities.invokeLater( oRunnable );
	                }
	        } );
	}
	/**************************************************************************
	* addSetupSourceButtonActionListener.
	*
	***************************************************************************/
	private void addSetupSourceButtonActionListener()
	{
		m_oButtonSetupSource.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent oEvent) { 
					// Requires initialise to have run first, since m_oScopeModel is null until
					// then.
					m_oScopeModel.displayChannelSourceDialog();                   
				}
	        } );
	}
	/**************************************************************************
	* initialiseSpinners.
	*
	***************************************************************************/
	private void initialiseSpinners()
	{
		initialiseScalingSpinner();
		initialiseOffsetSpinner();
	}
	/**************************************************************************
	* initialiseScalingSpinner.
	*
	***************************************************************************/
	private void initialiseScalingSpinner()
	{
		// readScaling and writeScaling cast the spinner model back to
		// CScopeSpinnerLogIncrementNumberModel, so installing a different model class here would
		// make those casts throw.
		CScopeSpinnerLogIncrementNumberModel oModel = new CScopeSpinnerLogIncrementNumberModel();
		m_oSpinnerScaling.setModel( oModel );		
	}	
	/**************************************************************************
	* initialiseOffsetSpinner.
	*
	***************************************************************************/
	private void initialiseOffsetSpinner()
	{
		// readOffset and writeOffset cast back to this class, and readOffsetIncrement casts it to
		// SpinnerNumberModel, so it must satisfy both casts.
		CScopeSpinnerUnitIncrementNumberModel oModel = new CScopeSpinnerUnitIncrementNumberModel();
		m_oSpinnerOffset.setModel( oModel );		
	}
	/**************************************************************************
	* updateControlsFromModel.
	*
	* Updates all the controls from the model.
	*
	***************************************************************************/
	private void updateControlsFromModel()
	{
		// The events are replayed one by one to fill every control from the model. The units event is not
		// replayed, so the unit labels keep their default text until the model sends it.
		onScopeModelChanged( CHANGED_TRIGGERMODE );
		onScopeModelChanged( CHANGED_CHANNELSOURCE );
		onScopeModelChanged( CHANGED_CHANNELSCALING );
		onScopeModelChanged( CHANGED_CHANNELOFFSET );
		onScopeModelChanged( CHANGED_CHANNELOFFSETINCREMENT );
	}
	/**************************************************************************
	* onUnitsChanged.
	*
	* Called when the units used for conversion change.
	*
	***************************************************************************/
	public void onUnitsChanged ()
	{		
	}
	/**************************************************************************
	* onUnitTypesChanged.
	*
	* Called when the types of units that are allowed to be stored change.
	*
	***************************************************************************/
	public void onUnitTypesChanged ()
	{		
	}
	/**************************************************************************
	* disableAllControls.
	*
	* Disables all the controls on this panel.
	*
	***************************************************************************/
	public void disableAllControls()
	{
		// Only the scaling and offset labels and spinners are disabled. The source field, the
		// setup button and the channel label keep their state, and nothing in this class enables
		// these controls again.
		m_oLabelScaling.setEnabled( false );
		m_oSpinnerScaling.setEnabled( false );
		m_oLabelOffset.setEnabled( false );
		m_oSpinnerOffset.setEnabled( false );		
	}
	/**************************************************************************
	* updateSetupSourceButton.
	*
	* Updates the setup source button.
	*
	***************************************************************************/
	private void updateSetupSourceButton()
	{
		// The setup button is enabled only when the trigger mode is stop. It is re-evaluated only
		// when the trigger mode changes.
		if ( m_oScopeModel.getTriggerMode() == CScopeModel.TM_STOP )
			m_oButtonSetupSource.setEnabled( true );
		else
			m_oButtonSetupSource.setEnabled( false );		
	}

	/**************************************************************************
	* readChannelSource.
	*
	* Reads the source from the model.
	*
	***************************************************************************/
	private void readChannelSource()
	{
		String strSource = m_oScopeModel.getChannelSource( m_iChannelNumber );
		m_oTextFieldSource.setText( strSource );
	}
	/**************************************************************************
	* updateChannelSourceUnits.
	*
	* Reads the source units from the model.
	*
	***************************************************************************/
	private void updateChannelSourceUnits()
	{
		// The units are fetched without a channel number, so every channel panel shows the same
		// unit. For example, "V" gives "V per division" and "V". An empty string leaves both
		// labels empty rather than showing " per division" alone.
		String strUnits = m_oScopeModel.getChannelSourceUnits();
		String strLabelUnits = strUnits;
		if ( strLabelUnits.length() > 0 )
			strLabelUnits += " per division";
		m_oLabelScalingUnits.setText( strLabelUnits );
		m_oLabelOffsetUnits.setText( strUnits );	
	}
	/**************************************************************************
	* readScaling.
	*
	***************************************************************************/
	private void readScaling(  )
	{
		double dblValue = m_oScopeModel.getChannelScaling( m_iChannelNumber );
		CScopeSpinnerLogIncrementNumberModel oModel = (CScopeSpinnerLogIncrementNumberModel) m_oSpinnerScaling.getModel();		
		// The model value is handed over as one number. The exponent label is read after
		// setProduct so that it matches the value just set.
		oModel.setProduct( dblValue );
		m_strScalingExponent = oModel.getExponentLabel();
	}
	/**************************************************************************
	* readOffset.
	*
	***************************************************************************/
	private void readOffset(  )
	{
		double dblValue = m_oScopeModel.getChannelOffset( m_iChannelNumber );
		CScopeSpinnerUnitIncrementNumberModel oModel = (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerOffset.getModel();
		oModel.setProduct( dblValue );
		// Taken after setProduct, like the scaling exponent, so it reflects the offset just read.
		m_strOffsetExponent = oModel.getExponentLabel();
	}
	/**************************************************************************
	* readOffsetIncrement.
	*
	***************************************************************************/
	private void readOffsetIncrement(  )
	{
		double dblValue = m_oScopeModel.getChannelOffsetIncrement( m_iChannelNumber );
		// Only the step size changes, so the base SpinnerNumberModel cast is enough. The new step
		// applies to later arrow clicks and does not change the current value.
		SpinnerNumberModel oModel = (SpinnerNumberModel) m_oSpinnerOffset.getModel();		
		oModel.setStepSize( new Double( dblValue ) );
	}
	/**************************************************************************
	* writeScaling.
	*
	***************************************************************************/
	private void writeScaling()
	{
		CScopeSpinnerLogIncrementNumberModel oModel = (CScopeSpinnerLogIncrementNumberModel) m_oSpinnerScaling.getModel();		
		// This runs later on the event thread via invokeLater, so it reads the product the spinner
		// holds at that moment, which may already include further clicks made since the event
		// fired.
		double dblValue = oModel.getProduct();
		// If the model answers with a scaling change event, this panel re-reads the value with
		// listeners off, so the exchange does not loop.
		m_oScopeModel.updateChannelScaling( m_iChannelNumber, dblValue );		
		m_strScalingExponent = oModel.getExponentLabel();
	}
	/**************************************************************************
	* writeOffset.
	*
	***************************************************************************/
	private void writeOffset()
	{
		// Get the new value for the offset from GUI.

		CScopeSpinnerUnitIncrementNumberModel oModel = (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerOffset.getModel();
		double dblValue = oModel.getProduct();
		// As with scaling, any offset event the model sends back is handled with listeners
		// disabled and does not cause another write.
		m_oScopeModel.updateChannelOffset( m_iChannelNumber, dblValue );		
		m_strOffsetExponent = oModel.getExponentLabel();
	}	
}
