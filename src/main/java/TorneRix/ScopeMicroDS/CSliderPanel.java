package TorneRix.ScopeMicroDS;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Horizontal scrollbar for the timebase offset. It starts disabled and is only updated on model
 * events 21 and 23.
 */
public class CSliderPanel extends JPanel implements IScopeListener
{
	private IScopeModel		m_oScopeModel;
	private boolean			m_bUpdatingFromModel = false;
	
	
	/*****************************************************************************
	 * constructor
	 *
	 *****************************************************************************/
	public CSliderPanel(IScopeModel oScopeModel)
	{
		m_oScopeModel = oScopeModel; 
		createControls();
		addListeners();
		disableControls();
	}


/*****************************************************************************
 * onScopeModelChanged
 *
 * Implements IScopeListener; refreshes the scrollbar on the relevant
 *	model changes
 *****************************************************************************/
public void onScopeModelChanged(int nWhat)
{
	switch(nWhat)
	{
	case CHANGED_TIMEBASETIMEPERDIVISION:
	case CHANGED_TIMEBASEOFFSET:
	{
		updateScrollbarFromModel();
		break;
	}

	default:
	{
		break;
	}
	}
		
}



	/*****************************************************************************
	 * createControls
	 * 
	 *****************************************************************************/
	private void createControls()
	{		
		// A null layout means the scrollbar is placed by the setBounds call below. The panel size
		// is fixed at 541x26 to match the display width.
		setLayout(null);		
		
		// Slider
		m_oScrollbar.setOrientation(JScrollBar.HORIZONTAL);
		m_oScrollbar.setBounds(new Rectangle(3, 3, 535, 20));
		
		setMaximumSize(new Dimension(541, 26));
		setMinimumSize(new Dimension(541, 26));
		setPreferredSize(new Dimension(541, 26));
		
		add(m_oScrollbar, null);
			
	}
	
	
	/*****************************************************************************
	 * addListeners
	 *
	 *****************************************************************************/
	private void addListeners()
	{
		// Every change to the scrollbar value writes back to the model, except the changes made
		// in updateScrollbarFromModel.
		m_oScrollbar.addAdjustmentListener(new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent e) 
			{
				if (!m_bUpdatingFromModel)
				{
					updateModelFromScrollbar();	
				}
			}
		});
		
	}	
	
	
	/*****************************************************************************
	 * disableControls
	 *
	 *****************************************************************************/
	private	void disableControls()
	{
		m_oScrollbar.setEnabled(false);
	}	
	
	
	/*****************************************************************************
	 * updateScrollbarFromModel
	 *
	 *****************************************************************************/
	private	void updateScrollbarFromModel()
	{
		double dTimePerDivision	= m_oScopeModel.getTimebaseTimePerDivision();
		int	nTimebaseOffset		= m_oScopeModel.getTimebaseOffset();

		int nNumberOfDivisions	= 10;

		double y_Min			= 0;
		double y_Max			= 500;
		// The range is fixed at 0 to 500. The visible window is ten divisions of the time per
		// division, truncated to int, so a time per division below 0.1 gives a visible amount of
		// 0.
		double y_Shown			= nNumberOfDivisions * dTimePerDivision;// Ten divisions' worth of time
		double y_Value			= nTimebaseOffset;						// The value represented by the scrollbar's knob
		
		
		// Set scrollbar from model...
		m_bUpdatingFromModel = true;
		try
		{
			m_oScrollbar.setMaximum((int)y_Max);
			m_oScrollbar.setMinimum((int)y_Min);
			m_oScrollbar.setVisibleAmount((int)y_Shown);				// Shown
			m_oScrollbar.setBlockIncrement((int)(y_Shown));	// Set the block size to the value of visibleAmount
			m_oScrollbar.setUnitIncrement((int)(y_Shown));				// Set the unit size to the value of visibleAmount
			m_oScrollbar.setValue((int)y_Value);						// The value represented by the scrollbar's knob
		}
		finally
		{
			m_bUpdatingFromModel = false;
		}
	}
	
	
	/*****************************************************************************
	 * updateModelFromScrollbar
	 *
	 *****************************************************************************/
	private	void	updateModelFromScrollbar()
	{
		int nNewOffset	= m_oScrollbar.getValue();
		m_oScopeModel.updateTimebaseOffset(nNewOffset);
	}
	
	
	/*****************************************************************************
	 * Constant data members...
	 *****************************************************************************/
	private static final long serialVersionUID = 1L;
	
	// Left-hand panel components......
	JScrollBar 				m_oScrollbar		= new JScrollBar();

}
