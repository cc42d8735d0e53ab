package TorneRix.Scope;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class CSliderPanel extends JPanel implements IScopeListener
{
	/** The scope model */
	private IScopeModel m_oScopeModel = null;
	
	private static final long serialVersionUID = 1L;
	JScrollBar m_oScrollbar = new JScrollBar(); // the scroll bar
	boolean m_bEnableAdjustmentListener = true;

	/** Constructor */
	public CSliderPanel(IScopeModel _oScopeModel)
	{	
		// Keep copy of scope model
		m_oScopeModel = _oScopeModel;
		
		// Create controls
		createControls();
		
		// Listen for events
		addListeners();
	}
	
	
	/**
	 * Event when value of the model has changed.
	 */
	public void onScopeModelChanged(int _iType)
	{
		// Scrollbar is rebuilt on the timebase and datalogger event types; any other type is
		// ignored.
		switch (_iType)
		{
		case CHANGED_TIMEBASETIMEPERDIVISION:
			updateScrollbarFromModel();
			break;
		case CHANGED_TIMEBASENUMBEROFSAMPLES:
			updateScrollbarFromModel();
			break;
		case CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN:
			updateScrollbarFromModel();
			break;
		case CHANGED_DATALOGGERFREQUENCY:
			updateScrollbarFromModel();
			break;
		case CHANGED_DATALOGGERDIVIDER:
			updateScrollbarFromModel();
			break;
		}
	}
	
	
	
	/** Create the controls */
	private void createControls()
	{
		// Remove layout
		this.setLayout(null);
		
		// Create the widget
		m_oScrollbar.setOrientation(JScrollBar.HORIZONTAL);
		m_oScrollbar.setBounds(new Rectangle(3, 3, 535, 20));
		
		// Set panel size
	    this.setMaximumSize(new Dimension(541, 26));
	    this.setMinimumSize(new Dimension(541, 26));	
	    this.setPreferredSize(new Dimension(541, 26));

	    // Add to panel
		this.add(m_oScrollbar, null);	
	}
	
	/** Add listeners */
	private void addListeners()
	{
		// Add adjustment listener
		m_oScrollbar.addAdjustmentListener(new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent _oEvent)
			{
				if (m_bEnableAdjustmentListener)
				{
					updateModelFromScrollbar();
				}
			}
		});
	}
	
	/** Function to update the scrollbar on the panel from the scope model */
	private void updateScrollbarFromModel()
	{
		// Read values for the time axis from the model
		double dDivider = m_oScopeModel.getDataloggerDivider();
		double dFrequency = m_oScopeModel.getDataloggerFrequency();
		double dTimePerDivision = m_oScopeModel.getTimebaseTimePerDivision();
		int iNumberOfSamples = m_oScopeModel.getTimebaseNumberOfSamples();
		int iFirstSampleOnScreen = m_oScopeModel.getTimebaseFirstSampleOnScreen();
		int iNumberOfDivisions = 10;
		
		final double MILLISECONDS_TO_MICROSECONDS = 1e4;
		
		// Initialise scroll bar		
		double dMin = 0;
		// Scrollbar units are scaled time: samples times the divider over the frequency, times
		// 1e4. For example 1000 samples, divider 1 and frequency 10000 give a maximum of 1000.
		double dMax = iNumberOfSamples * (dDivider/dFrequency) * MILLISECONDS_TO_MICROSECONDS;
		double dVisibleAmount = iNumberOfDivisions * dTimePerDivision * MILLISECONDS_TO_MICROSECONDS;
		double dValue = iFirstSampleOnScreen * (dDivider/dFrequency) * MILLISECONDS_TO_MICROSECONDS;
		
		// Disable listeners until we get the scrollbar widget updated
		m_bEnableAdjustmentListener = false;
		
		// The scaled doubles are cut to int, so very small ranges can round down to zero.
		m_oScrollbar.setMaximum((int)dMax);
		m_oScrollbar.setMinimum((int)dMin);
		m_oScrollbar.setVisibleAmount((int)dVisibleAmount);
		m_oScrollbar.setBlockIncrement((int)dVisibleAmount);
		m_oScrollbar.setUnitIncrement((int)dVisibleAmount);
		m_oScrollbar.setValue((int)dValue);
		
		// Re-enable listeners
		m_bEnableAdjustmentListener = true;
	}
	
	/** Function to update the model from the scrollbar */
	private void updateModelFromScrollbar()
	{
		// Read the current value
		double dValue = m_oScrollbar.getValue();
			
		// Convert to number of samples
		final double MILLISECONDS_TO_MICROSECONDS = 1e4;
		double dDivider = m_oScopeModel.getDataloggerDivider();
		double dFrequency = m_oScopeModel.getDataloggerFrequency();
		// Reverses the scale used in the scrollbar update, giving a first sample index rounded
		// down.
		double dTemp = dValue * dFrequency / (MILLISECONDS_TO_MICROSECONDS * dDivider);
		int iNumberOfSamples = (int)(dTemp);
		
		// Update the model (after all we are the view now)
		m_oScopeModel.updateTimebaseFirstSampleOnScreen(iNumberOfSamples);
	}
}
