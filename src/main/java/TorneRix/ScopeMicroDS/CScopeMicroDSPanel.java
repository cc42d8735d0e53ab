package TorneRix.ScopeMicroDS;

import Controller.IController;
import Controller.IControllerStateListener;

import TorneRix.CMainFrame;
import TorneRix.IClassFrame;
import TorneRix.IDockablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Swing panel for the scope window. It owns one IScopeModel and wires every display and control
 * panel to it as a scope listener. The constructor builds only the layout; initialise() must run
 * before any controller callback or menu action, because m_oController, m_oFrameOwner and
 * m_oMenuBar are null until then.
 */
public class CScopeMicroDSPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassFrame
{
	// Owner	
	private JFrame 				m_oFrameOwner;
	private CMainFrame 			m_oMainFrame;
	private IController 		m_oController;
	private String				m_strLabel;
	
	// Model
	private IScopeModel m_oScopeModel;

	// Panels
	private JPanel m_oColumn1Panel;

	private JPanel m_oColumn1_1Panel;
	private CDisplayYMarginPanel m_oDisplayYMarginPanel;

	private JPanel m_oColumn1_2Panel;
	private CDisplayPanel 	m_oDisplayPanel;

	private JPanel 				m_oDisplayBackgroundPanel;				// A panel whose purpose is to draw a
																	// thin
	// border around the CDisplayPanel
	private CDisplayXMarginPanel m_oDisplayXMarginPanel;
	private CSliderPanel m_oSliderPanel;
	private CTimebasePanel m_oTimebasePanel;

	private JPanel m_oColumn2Panel;
	private CChannelPanel[] m_aoChannelPanel;
	private CCursorPanel m_oCursorPanel;
	private CTriggerPanel m_oTriggerPanel;
	
	
	// Others...
    private JMenuBar	m_oMenuBar;
	private JMenu		m_oMenuTest;
	private JMenu		m_oMenuTest2;
	
	private JMenuItem	m_oMenuItemPrint;
	private JMenuItem	m_oMenuItemStartScopeMode;
	private JMenuItem	m_oMenuItemStopScopeMode;
	
	private static final long serialVersionUID = 1L;
	
	/******************************************************************************************
	 * getController
	 *
	 ******************************************************************************************/
	public	IController	getController()
	{
		return(m_oController);
	}

	
	/******************************************************************************************
	 * getNodeLabel
	 *
	 ******************************************************************************************/
	public	String getNodeLabel()
	{
		return(m_strLabel);
	}


	/******************************************************************************************
	 * getIdentifier
	 *
	 ******************************************************************************************/
	public	String	getIdentifier()
	{
		return("null");
	}


	/******************************************************************************************
	 * constructor
	 *
	 ******************************************************************************************/
	public CScopeMicroDSPanel()
	{
		// Create the model...
		createModel();		
		
		// Create the panels,...
		createColumn1Panel();
		// The order matters: column 1_1 and 1_2 create the panels that attachPanelsToModel
		// registers. Column 2 creates the channel, cursor and trigger panels that initialise()
		// later dereferences.
		createColumn1_1Panel();
		createColumn1_2Panel();
		createColumn2Panel();

		// Pull the panels together,...	
		addPanelsToContentPane();

		// Attach the panels to the model...
		attachPanelsToModel();

		// Frame Setup...
		setBackground(Color.lightGray);
		setVisible(true);
		
	}



	/******************************************************************************************
	 * initialise
	 *
	 * Main Responsibilities:
	 *
	 *	1. Grab a reference to my state listener interface, thus,
	 *		allowing the InputController to notify me of state changes to the controller
	 *	2. Update my model with the current settings of the controller
	 *
	 ******************************************************************************************/
	public	void	initialise(Frame frameOwner, Frame mainFrame, IController oController, String strLabel)
	{
		// Both casts throw ClassCastException unless the caller passes a CMainFrame and a JFrame.
		// The menu bar and the window title both depend on the JFrame.
		m_oMainFrame = (CMainFrame)mainFrame;
		m_oFrameOwner = (JFrame) frameOwner;
		m_oController = oController;
		m_strLabel    = strLabel;
		
		// Grab a reference to my state listener interface, thus, allowing the InputController
		// to notify me of state changes to the controller
		m_oController.attachStateListener(this);
		
		// Initialise the model...
		m_oScopeModel.initialise(m_oController, m_oFrameOwner);
		
		// Initialise the panels that need it...
		m_oCursorPanel.initialise(m_oScopeModel);
		// The sub-panels are initialised before updateParametersFromController(). That way they
		// already hold the controller and model when the first parameter update reaches them.
		m_oTriggerPanel.initialise(m_oController, m_oScopeModel);
		m_oTimebasePanel.initialise(m_oController, m_oScopeModel);
		
		// Each channel panel receives its array index as its channel number, 0 to 3.
		for(int i=0; i<m_aoChannelPanel.length; i++)
			m_aoChannelPanel[i].initialise(m_oController, m_oScopeModel, i);
		
		// Update the model with the current setting of the controller...
		m_oScopeModel.updateParametersFromController();
		
		// Create menus
		createMenuBar();
		// createMenu adds to m_oMenuBar, so createMenuBar must run first.
		createMenu();

		// The main frame stays disabled while this panel is open. onClose re-enables it, so every
		// initialise needs a matching onClose.
		m_oMainFrame.closeAllPanels();
		m_oMainFrame.setEnabled(false);
		
	}

	
	/******************************************************************************************
	 * onControllerAccessLevelChange
	 *
	 * Implements the IControllerStateListener interface.
	 *
	 ******************************************************************************************/
	public	void onControllerAccessLevelChange()
	{
		
	}


	/******************************************************************************************
	 * onControllerAddressChange
	 *
	 * Implements the IControllerStateListener interface.
	 *
	 ******************************************************************************************/
	public	void	onControllerAddressChange()
	{
		// The window title becomes label plus address, for example "Scope : 3". This uses
		// m_oFrameOwner, so the callback only works after initialise().
		int nControllerAddress	= m_oController.getControllerAddress();
		String strTitle			= m_strLabel+" : "+Integer.toString(nControllerAddress);
		m_oFrameOwner.setTitle(strTitle);
	}


	/******************************************************************************************
	 * onClose
	 *
	 *
	 ******************************************************************************************/
	public	void	onClose()
	{
		// This undoes initialise: it re-enables the main frame, closes the model and unregisters
		// from the controller and model. Skipping it leaves the main frame disabled and this panel
		// still receiving events.
		m_oMainFrame.setEnabled(true);	
		m_oScopeModel.onClose();
		m_oController.detachStateListener(this);
		detachPanelsFromModel();
	}


	/******************************************************************************************
	 * createModel
	 *
	 ******************************************************************************************/
	private void createModel()
	{
		// Construct a ScopeModel; We have an
		// instance of the actual implementing class
		m_oScopeModel = new CScopeModel();
	}

	/******************************************************************************************
	 * createColumn1Panel
	 *
	 * Creates and configures the column1 container panel. The panels inside it are
	 * created separately and are aware of the model as they are instantiated by having
	 * an instance of the CScopeModel passed to their constructor.
	 *
	 ******************************************************************************************/
	private void createColumn1Panel()
	{

		m_oColumn1Panel = new JPanel();
		m_oColumn1Panel.setLayout(new BoxLayout(m_oColumn1Panel, BoxLayout.X_AXIS)); // Horiz
		// Some formatting...
		m_oColumn1Panel.setBorder(new CompoundBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	}

	/******************************************************************************************
	 * createColumn1_1Panel
	 *
	 ******************************************************************************************/
	private void createColumn1_1Panel()
	{
		m_oColumn1_1Panel = new JPanel();
		// Y Axes that all the channels push down on...
		m_oColumn1_1Panel.setLayout(new BoxLayout(m_oColumn1_1Panel,
				BoxLayout.Y_AXIS)); // Vert

		m_oDisplayYMarginPanel = new CDisplayYMarginPanel(m_oScopeModel);
		m_oColumn1_1Panel.add(m_oDisplayYMarginPanel);
		m_oColumn1_1Panel.add(Box.createVerticalGlue());

	}

	/******************************************************************************************
	 * createColumn1_2Panel
	 *
	 ******************************************************************************************/
	private void createColumn1_2Panel()
	{

		m_oDisplayPanel = new CDisplayPanel(m_oScopeModel);

		// We need a background panel to give a nice thin border around the panel
		m_oDisplayBackgroundPanel = new JPanel(new BorderLayout());
		m_oDisplayBackgroundPanel.setBackground(Color.white);
		// The display area is pinned to 541x541 pixels so BoxLayout cannot stretch or shrink it.
		// The slider panel uses the same 541 width so the two line up.
		m_oDisplayBackgroundPanel.setPreferredSize(new Dimension(541, 541));
		m_oDisplayBackgroundPanel.setMinimumSize(new Dimension(541, 541));
		m_oDisplayBackgroundPanel.setMaximumSize(new Dimension(541, 541));

		m_oDisplayBackgroundPanel.add(m_oDisplayPanel);

		// The BorderLayout given here is replaced at once by the vertical BoxLayout on the next
		// line.
		m_oColumn1_2Panel = new JPanel(new BorderLayout());
		// Y Axes that all the channels push down on...
		m_oColumn1_2Panel.setLayout(new BoxLayout(m_oColumn1_2Panel,
				BoxLayout.Y_AXIS)); // Vert

		m_oColumn1_2Panel.add(m_oDisplayBackgroundPanel);

		m_oDisplayXMarginPanel = new CDisplayXMarginPanel(m_oScopeModel);
		m_oColumn1_2Panel.add(m_oDisplayXMarginPanel);
		m_oColumn1_2Panel.add(new CSpacerPanel());

		m_oSliderPanel = new CSliderPanel(m_oScopeModel);
		m_oSliderPanel.setBorder(new LineBorder(Color.BLACK));
		// The slider panel is built, laid out and registered as a listener, but it starts hidden.
		m_oSliderPanel.setVisible(false);
		m_oColumn1_2Panel.add(m_oSliderPanel);
		m_oColumn1_2Panel.add(new CSpacerPanel());

		m_oTimebasePanel = new CTimebasePanel();
		m_oTimebasePanel.setBorder(new LineBorder(Color.BLACK));
		m_oColumn1_2Panel.add(m_oTimebasePanel);
	}


	/******************************************************************************************
	 * createColumn2Panel
	 *
	 ******************************************************************************************/
	private void createColumn2Panel()
	{
		m_oColumn2Panel = new JPanel();
		m_oColumn2Panel.setLayout(new BoxLayout(m_oColumn2Panel, BoxLayout.Y_AXIS));
		m_oColumn2Panel.setBorder(new CompoundBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// All four channel panels are created, coloured and attached to the model. Only channel 1
		// (index 0) is added to the layout, so channels 2 to 4 receive model events but are never
		// shown.
		m_aoChannelPanel = new CChannelPanel[4];
		for (int i = 0; i < 4; i++)
		{
			m_aoChannelPanel[i] = new CChannelPanel();
			m_aoChannelPanel[i].setBorder(new LineBorder(Color.BLACK));
			if (i == 0)
			{
				m_oColumn2Panel.add(m_aoChannelPanel[i]);
				// Add a spacer panel...
				m_oColumn2Panel.add(new CSpacerPanel());
			}
		}
		
		// We'll take this opportunity to set each channel panel's colour and label and...
		Color 			GREENISH	= new Color(0.0f, 0.5f, 0.0f);
		
		
		
		// Channel colours and labels are fixed by index. Index 0 is "Channel 1", and only index 0
		// keeps its controls enabled.
		m_aoChannelPanel[0].setChannelColor(GREENISH);
		m_aoChannelPanel[0].setChannelLabel("Channel 1");
		
		m_aoChannelPanel[1].setChannelColor(Color.RED);
		m_aoChannelPanel[1].setChannelLabel("Channel 2");
		// disable all controls for channels other than channel 1
		m_aoChannelPanel[1].disableAllControls();
		
		m_aoChannelPanel[2].setChannelColor(Color.MAGENTA);
		m_aoChannelPanel[2].setChannelLabel("Channel 3");
		// disable all controls for channels other than channel 1
		m_aoChannelPanel[2].disableAllControls();
		
		m_aoChannelPanel[3].setChannelColor(Color.BLUE);
		m_aoChannelPanel[3].setChannelLabel("Channel 4");
		// disable all controls for channels other than channel 1
		m_aoChannelPanel[3].disableAllControls();
		
		
		m_oCursorPanel = new CCursorPanel();
		m_oCursorPanel.setBorder(new LineBorder(Color.BLACK));
		m_oColumn2Panel.add(m_oCursorPanel);
		
		// Add a spacer panel...
		m_oColumn2Panel.add(new CSpacerPanel());

		m_oTriggerPanel = new CTriggerPanel();
		m_oTriggerPanel.setBorder(new LineBorder(Color.BLACK));
		m_oColumn2Panel.add(m_oTriggerPanel);
	}

	/******************************************************************************************
	 * addPanelsToContentPane
	 *
	 ******************************************************************************************/
	private void addPanelsToContentPane()
	{

		// The panel is laid out horizontally: column 1 (the Y margin beside the display stack) on
		// the left and column 2 (the controls) on the right.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS)); // Horizontal
		m_oColumn1Panel.add(m_oColumn1_1Panel);
		m_oColumn1Panel.add(m_oColumn1_2Panel);
		add(m_oColumn1Panel);
		add(m_oColumn2Panel);
	}

	/******************************************************************************************
	 * attachPanelsToModel
	 *
	 ******************************************************************************************/
	private void attachPanelsToModel()
	{
		// Attach relevant panels to model; By doing so, the panels will
		// be notified when changes in the model occur
		// Note that such panels must implement IScopeListener
		m_oScopeModel.attachScopeListener(m_oDisplayPanel);
		// Every panel attached here must also be detached in detachPanelsFromModel. Otherwise the
		// model keeps references to the panel after onClose.
		m_oScopeModel.attachScopeListener(m_oDisplayXMarginPanel);
		m_oScopeModel.attachScopeListener(m_oDisplayYMarginPanel);
		m_oScopeModel.attachScopeListener(m_oSliderPanel);
		m_oScopeModel.attachScopeListener(m_oTimebasePanel);
		m_oScopeModel.attachScopeListener(m_oCursorPanel);
		m_oScopeModel.attachScopeListener(m_oTriggerPanel);
		for(int i=0; i<m_aoChannelPanel.length; i++)
			m_oScopeModel.attachScopeListener(m_aoChannelPanel[i]);
	}
	
	/**
	 * This is the exact mirror of attachPanelsToModel. Keep the two lists in step.
	 */
	private void detachPanelsFromModel()
	{
		m_oScopeModel.detachScopeListener(m_oDisplayPanel);
		m_oScopeModel.detachScopeListener(m_oDisplayXMarginPanel);
		m_oScopeModel.detachScopeListener(m_oDisplayYMarginPanel);
		m_oScopeModel.detachScopeListener(m_oSliderPanel);
		m_oScopeModel.detachScopeListener(m_oTimebasePanel);
		m_oScopeModel.detachScopeListener(m_oCursorPanel);
		m_oScopeModel.detachScopeListener(m_oTriggerPanel);
		for(int i=0; i<m_aoChannelPanel.length; i++)
			m_oScopeModel.detachScopeListener(m_aoChannelPanel[i]);
		
	}
	

	/******************************************************************************************
	 * CSpacerPanel
	 * JPanel which provides vertical spacing between panels
	 *
	 ******************************************************************************************/
	private class CSpacerPanel extends JPanel
	{
		/**
		 * Inner spacer with a fixed 2-pixel preferred height, used as a vertical gap inside the
		 * BoxLayout columns.
		 */
		public CSpacerPanel()
		{
			super();
			// Preferred Size is set in order to specify what BoxLayout
			// does with a JPanel. In this case, equivalent to the
			// Vspacing attribute of a SwingSet VBox
			setPreferredSize(new Dimension(304, 2)); 
		}
		private static final long serialVersionUID = 1L;
	}

	/******************************************************************************************
	 * createMenuBar
	 *
	 ******************************************************************************************/
	private void createMenuBar()
	{
		m_oMenuBar = new JMenuBar();
		m_oFrameOwner.setJMenuBar(m_oMenuBar);
		
	}	

	/******************************************************************************************
	 * createMenu
	 *
	 ******************************************************************************************/
	private void createMenu()
	{
		m_oMenuTest2 = new JMenu("Test");
		// The "Test" menu uses VK_F as its mnemonic, not a key matching its text.
		m_oMenuTest2.setMnemonic(KeyEvent.VK_F);
		m_oMenuBar.add(m_oMenuTest2);
		
		m_oMenuTest = new JMenu("Print");
		m_oMenuTest.setMnemonic(KeyEvent.VK_P);
		m_oMenuBar.add(m_oMenuTest);

		m_oMenuItemPrint			= new JMenuItem("Print...", KeyEvent.VK_P);
		m_oMenuTest.add(m_oMenuItemPrint);
		
		m_oMenuItemStartScopeMode			= new JMenuItem("StartScopeMode");
		m_oMenuTest2.add(m_oMenuItemStartScopeMode);

		m_oMenuItemStopScopeMode			= new JMenuItem("StopScopeMode");
		m_oMenuTest2.add(m_oMenuItemStopScopeMode);

		m_oMenuItemPrint.addActionListener(new MenuItemPrintActionListener());			
		m_oMenuItemStartScopeMode.addActionListener(new MenuItemStartScopeModeActionListener());			
		m_oMenuItemStopScopeMode.addActionListener(new MenuItemStopScopeModeActionListener());			
	}	
	
	
	/**
	 * The Print item has a listener, but choosing it does nothing.
	 */
	private class MenuItemPrintActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
		}
	} 
	
	private class MenuItemStartScopeModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			m_oScopeModel.startScopeMode();
		}
	}

	private class MenuItemStopScopeModeActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			m_oScopeModel.stopScopeMode();
		}
	}
}
