package TorneRix.Scope;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Class for the Setup panel (Button Download, Upload, etc) */
public class CSetupPanel extends JPanel implements IScopeListener
{
	/**
	 * Serialization id
	 */
	private static final long serialVersionUID = 1L;

	/** Logging class to record actions. */
	private static Logger m_oLogger = Logger.getLogger("TorneRix.Scope.CSetupPanel");

	/** Label for "Setup" text */
	JLabel m_oLabelSetup = new JLabel();

	/** Button to download to the controller */
	JButton m_oButtonDownload = new JButton();
	
	/** Button to upload from the controller */
	JButton m_oButtonUpload= new JButton();
	
	/** The Scope model */
	IScopeModel m_oScopeModel = null;

	/** Enable listeners */
	boolean m_bEnableListeners = true;

	/** Constructor */
	public CSetupPanel()
	{			
		// Turn on logging
		m_oLogger.setLevel(Level.ALL);
		
		// Create the controls
		createControls();
	}

	/** Initialise the panel */
	public void initialise(IScopeModel _oScopeModel)
	{
		// Keep copy
		m_oScopeModel = _oScopeModel;
					
		// Listen for changes
		addListeners();
		
		// Create tooltips
		createToolTips();
	}
	
	
	/**
	 * Event when value of the model has changed.
	 */
	public void onScopeModelChanged(int _iType)
	{

		// Disable listeners while the widgets are updated
		m_bEnableListeners = false;

		switch (_iType)
		{
		// Only a trigger mode change affects this panel; other event types are ignored.
		case CHANGED_TRIGGERMODE:
			// Read the trigger mode from the model
			readTriggerMode();
			break;
		}
		
		// Re-enable listeners
		m_bEnableListeners = true;
	}

	/** Function to create the controls */
	private void createControls()
	{
		// Remove layout
		setLayout(null);
		
		// Layout is null, so each widget needs its own fixed bounds to be visible.
		m_oLabelSetup.setFont(new Font("Dialog", Font.BOLD, 14));
		m_oLabelSetup.setText("Setup");
		m_oLabelSetup.setBounds(new Rectangle(9, 7, 76, 17));
		
		m_oButtonDownload.setText("Download to Controller");
		m_oButtonDownload.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oButtonDownload.setBounds(new Rectangle(80, 5, 150, 25));
		
		m_oButtonUpload.setText("Upload  from Controller");
		m_oButtonUpload.setFont(new Font("Dialog", Font.PLAIN, 11));
		m_oButtonUpload.setBounds(new Rectangle(235, 5, 150, 25));

		// Panel setup
		setMaximumSize(new Dimension(400, 35));
		// Fixed size set on all three bounds so box layouts do not stretch or shrink the panel.
		setMinimumSize(new Dimension(400, 35));
		setPreferredSize(new Dimension(400, 35));
		
		// Add the widgets to the panel 
		add(m_oLabelSetup, null);
		add(m_oButtonDownload, null);
		add(m_oButtonUpload, null);
	}

	/** Enable/Disable the controls */
	private void enableControls(boolean _bEnable)
	{
		m_oButtonDownload.setEnabled(_bEnable);
		m_oButtonUpload.setEnabled(_bEnable);
	}
	
	/**
	 * Function to create tooltips.
	 */
	private void createToolTips()
	{
		m_oButtonDownload.setToolTipText("Download Scope Setup from Windrive to Controller");
		m_oButtonUpload.setToolTipText("Upload Scope Setup from Controller to Windrive");
	}
	

	
	/** Function to add listeners. */
	private void addListeners()
	{
		// Listen for button presses
		m_oButtonDownload.addActionListener(new ActionListener()
		{
			// Clicks are ignored while the panel is updating itself from the model, so a model
			// event can never start a download.
			public void actionPerformed(ActionEvent event)
			{
				// Only act when listeners are enabled
				if (m_bEnableListeners)
				{
					// Log message
					m_oLogger.info("Download Button Clicked.");
					
					// Download parameters to controller
					m_oScopeModel.writeParameterstoController();
				}
			}
		});

		// Listen for button presses
		m_oButtonUpload.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Only act when listeners are enabled
				if (m_bEnableListeners)
				{
					// Log message
					m_oLogger.info("Upload Button Clicked.");
					
					// Upload parameters from the controller
					m_oScopeModel.updateParametersFromController();
				}
			}
		});

	}
	
	/** Function to read the scope model - Trigger Mode */
	private void readTriggerMode()
	{				
		// Set the widget state to the trigger mode
		int iTriggerMode = m_oScopeModel.getTriggerMode();
		// Modes 1 and 2 disable both buttons and mode 3 enables them; any other mode leaves the
		// buttons as they were.
		if (iTriggerMode == 1)
		{
			enableControls(false);
		}
		else if (iTriggerMode == 2)
		{
			enableControls(false);
		}
		else if (iTriggerMode == 3)
		{
			enableControls(true);
		}
	}
}
