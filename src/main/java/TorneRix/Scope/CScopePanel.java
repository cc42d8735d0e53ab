package TorneRix.Scope;

import Controller.IController;
import Controller.IControllerStateListener;

import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.IClassFrame;
import TorneRix.IDockablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

public class CScopePanel
	extends JPanel
	implements IDockablePanel,
		IControllerStateListener,
		IClassFrame
{
	private JFrame m_oFrameOwner;
	
	private IController m_oController;
	private String m_strLabel;	// the label for this IDockablePanel as it appears on the Tree Panel 
	
	// my model
	private IScopeModel m_oScopeModel;
	
	
	//IDockablePanel methods
	public IController getController(){ return m_oController; }
	public String getNodeLabel(){ return m_strLabel;} 
	/**
	 * This returns the four-character string "null", not a null reference.
	 */
	public String getIdentifier(){ return "null";}

	
	// my menu bar
	private JMenuBar m_oMenuBar;
	private JMenu m_oMenuPrint;
	private JMenu m_oMenuFile;
	private JMenu m_oMenuView;
	private JMenuItem m_oMenuItemPrint;
	private JMenuItem m_oMenuItemSave;
	private JMenuItem m_oMenuItemLoad;
	private JMenuItem m_oMenuItemLoadAndDownload;
	private JMenuItem m_oMenuItemExportData;
	private JMenuItem m_oMenuItemExportDataDlgmem;
	private JCheckBoxMenuItem m_oMenuItemListAllParams;
	private JCheckBoxMenuItem m_oMenuItemListByParamName;

	// my subpanels
	private JPanel m_oColumn1Panel;
	private JPanel m_oColumn1_1Panel;
	private CDisplayYMarginPanel m_oDisplayYMarginPanel;
	private JPanel m_oColumn1_2Panel;
	private CDisplayPanel m_oDisplayPanel;
	private JPanel m_oDisplayBackgroundPanel;
	private CDisplayXMarginPanel m_oDisplayXMarginPanel;
	private CSliderPanel m_oSliderPanel;
	private CTimebasePanel m_oTimebasePanel;
	private JPanel m_oColumn2Panel;
	private CChannelPanel [] m_aoChannelPanel;
	private CCursorPanel m_oCursorPanel;
	private CTriggerPanel m_oTriggerPanel;
	private CSetupPanel m_oSetupPanel;
	
	
	private static final long serialVersionUID = 1L;

	
	/**
	 * Build order matters. The model is created first because several subpanels take it in their
	 * constructors. All subpanels must exist before they are added to the content pane and
	 * attached to the model as listeners.
	 */
	public CScopePanel()
	{
		 super();   
		 
		 // create my Model
		 createModel();

		 // creat my subpanels
		 createColumn1Panel();
		 createColumn1_1Panel();
		 createColumn1_2Panel();
		 createColumn2Panel();
		 
		 // set my layout and add the subpanels 
		 addPanelsToContentPane();
		 
		 // attach the subpanels to the model
		 attachPanelsToModel();
		 
		 // set my color attributes
		 setBackground(Color.lightGray);
		 
		 // display myself on the screen
		 setVisible(true);
	}
	
	
	/**
	 * Initialise this panel
	 * @param frame JFrame
	 * @param parent JFrame
	 * @param controller IController
	 * @param strLabel String
	 */

	public void initialise( Frame frame, Frame parent, IController controller, String strLabel ) {

		 // The frame passed here must be a JFrame; any other Frame makes this cast throw
		 // ClassCastException before anything else is set up.
		 m_oFrameOwner = (JFrame)frame;

		// store my Controller
		m_oController = controller;
		// store my label
		m_strLabel = strLabel;
		
		// attach myself to the Controller's state listener list		
		m_oController.attachStateListener( this );

	
		// now initialise my model
		m_oScopeModel.initialise(m_oController, m_oFrameOwner);

		// initialise subpanels with the model
		m_oCursorPanel.initialise(m_oScopeModel);
		m_oTriggerPanel.initialise(m_oController, m_oScopeModel);
		m_oTimebasePanel.initialise(m_oController, m_oScopeModel);
		m_oSetupPanel.initialise(m_oScopeModel);
		
		
		// initialise channel panels with the model, also specifying the channel index
		for(int i=0; i<m_aoChannelPanel.length; i++)
			m_aoChannelPanel[i].initialise(m_oController, m_oScopeModel, i);
		
		// do the initial update
		m_oScopeModel.updateParametersFromController();
	
		
		// start the Periodic timer
		m_oScopeModel.startTimers();
		
		// build the menu bar
		createMenuBar();
		// The menu is built after the model is initialised because the two View check boxes take
		// their starting state from the model's flags. createMenuBar must come first because
		// createMenu adds to m_oMenuBar.
		createMenu();

	}
	
	/**
	 * User has changed the channel address, update my panel.
	 */
	public void onControllerAddressChange()
	{
		int i;

		// get the new channel address
		i = m_oController.getControllerAddress();
		
		// construct the text for my frame
		String title = m_strLabel + " : " + Integer.toString(i);

		// set the frames title
		m_oFrameOwner.setTitle( title );
		
	}
	public void onClose()
	{

		System.out.println("CScopePanel.onClose - entering ++++++++++++++++++++++++++");

		// Settings are saved before the timers stop and before any listener is detached, while the
		// model still holds its current state.
		m_oScopeModel.savePersistentSettings();
		
		// stop the timer first
		m_oScopeModel.stopTimers();
	
		m_oTriggerPanel.onClose();
		// detach from my state listener
		m_oController.detachStateListener(this);


		// detach my subpanels
		detachPanelsFromModel();
	}
	
	/**
	 * Do nothing.
	 *
	 */
	public void onControllerAccessLevelChange()
	{
		
	}

	/**
	 *	Save any settings that should be persistent. 
	 */
	public void savePersistentSettings()
	{
		System.out.println("CScopePanel.savePersistentSettings - entering ++++++++++++++++++++++++++");
		m_oScopeModel.savePersistentSettings();
	}
	
	
	// ============================= MENU =================================
	
	

	private void createMenuBar()
	{
		m_oMenuBar = new JMenuBar();
		m_oFrameOwner.setJMenuBar(m_oMenuBar);
	}
	
	private void createMenu()
	{

		/*
		 *  Menubar System
		 */

		// =======================================
		m_oMenuFile = new JMenu("File");
		m_oMenuFile.setMnemonic(KeyEvent.VK_F);
		m_oMenuBar.add(m_oMenuFile);

		// ======================================
		m_oMenuView = new JMenu("View");
		m_oMenuView.setMnemonic(KeyEvent.VK_V);
		m_oMenuBar.add(m_oMenuView);
		
		
		// =======================================
		m_oMenuPrint = new JMenu("Print");
		m_oMenuPrint.setMnemonic(KeyEvent.VK_P);
		m_oMenuBar.add(m_oMenuPrint);
		
		// =======================================
		m_oMenuItemPrint = new JMenuItem("Print...", KeyEvent.VK_P);
		m_oMenuPrint.add(m_oMenuItemPrint);
		
		// ==========================================
		m_oMenuItemSave = new JMenuItem("Save...", KeyEvent.VK_S);
		m_oMenuFile.add(m_oMenuItemSave);

		// ==========================================
		m_oMenuItemLoad = new JMenuItem("Load...", KeyEvent.VK_L);
		m_oMenuFile.add(m_oMenuItemLoad);
		
		// ===========================================
		m_oMenuItemLoadAndDownload = new JMenuItem("Load and Download to Controller...", KeyEvent.VK_D);
		m_oMenuFile.add(m_oMenuItemLoadAndDownload);
		
		// ===========================================
		m_oMenuItemExportData = new JMenuItem("Export Data (dlgdat)...", KeyEvent.VK_E);
		m_oMenuFile.add(m_oMenuItemExportData);
		
		// ===========================================
		m_oMenuItemExportDataDlgmem = new JMenuItem("Export Data (dlgmem)...", KeyEvent.VK_X);
		m_oMenuFile.add(m_oMenuItemExportDataDlgmem);
		
		// ===========================================
		m_oMenuItemListAllParams = new JCheckBoxMenuItem("List All Parameters",m_oScopeModel.getListAllParams());
		m_oMenuItemListAllParams.setMnemonic(KeyEvent.VK_A);
		m_oMenuItemListAllParams.setToolTipText("Toggle between displaying all Params or Just Signals in Channel & Trigger Source ComboBox.");
		m_oMenuView.add(m_oMenuItemListAllParams);
		
		// ===========================================
		m_oMenuItemListByParamName = new JCheckBoxMenuItem("List By Parameter Name",m_oScopeModel.getListByParamName());
		m_oMenuItemListByParamName.setMnemonic(KeyEvent.VK_P);
		m_oMenuItemListByParamName.setToolTipText("Toggle between displaying Channel & Trigger Sources as Parameter Name, or Parameter Description.");
		m_oMenuView.add(m_oMenuItemListByParamName);
		


		// ActionListener on Menu Items

		m_oMenuItemPrint.addActionListener( new MenuItemPrintActionListener());
		m_oMenuItemSave.addActionListener( new MenuItemSaveActionListener());
		m_oMenuItemLoad.addActionListener( new MenuItemLoadActionListener());
		m_oMenuItemLoadAndDownload.addActionListener( new MenuItemLoadAndDownloadActionListener());
		m_oMenuItemExportData.addActionListener( new MenuItemExportDataActionListener());
		m_oMenuItemExportDataDlgmem.addActionListener( new MenuItemExportDataDlgmemActionListener());
		m_oMenuItemListAllParams.addActionListener( new MenuItemListAllParamsActionListener());
		m_oMenuItemListByParamName.addActionListener( new MenuItemListByParamNameActionListener());

	}

	/**
	 * Listener on <em>Print</em> MenuItem Class.
	 * Listener on action performed on the Print Menu Item.
	 */
	private class MenuItemPrintActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// print the Panel
			CPrintUtilities.printComponent(CScopePanel.this);
		}
		
	}
	/**
	 * Listener on <em>Save</em> MenuItem Class.
	 */
	private class MenuItemSaveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// call the save method
			save();              
		}
		
	}
	
	/**
	 * Listener on <em>Load</em> MenuItem Class.
	 */
	private class MenuItemLoadActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// call the load method, only load the parameters, do not download to controller
			load(false);             
		}
		
	}

	/**
	 * Listener on <em>Load and Download</em> MenuItem Class.
	 */
	private class MenuItemLoadAndDownloadActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// call the load method, with the boolean set to TRUE, thus
			// download all parameters to the controller.
			load(true);             
		}
		
	}
	
	/**
	 * Listener on <em>Export Data</em> MenuItem Class.
	 */
	private class MenuItemExportDataActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// call the export data method
			exportData(true);
		}
		
	}
	
	/**
	 * Listener on <em>Export Data from dlgmem instead of dlgdat</em> MenuItem Class.
	 */
	private class MenuItemExportDataDlgmemActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// call the export data method with an override for using dlgmem
			exportData(false);
		}
		
	}
	
	/**
	 * Listener on <em>List All Parameters</em> MenuItem Class.
	 */
	private class MenuItemListAllParamsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			AbstractButton abstractButton = (AbstractButton)e.getSource();
            // Swing toggles a JCheckBoxMenuItem before firing its action, so isSelected already
            // holds the new value.
            boolean listAllParams = abstractButton.getModel().isSelected();
            
           toggleListAllParams(listAllParams) ;
		}
		
	}

	
	/**
	 * Listener on <em>List by Parameter Name</em> MenuItem Class.
	 */
	private class MenuItemListByParamNameActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			AbstractButton abstractButton = (AbstractButton)e.getSource();
            boolean listByParamName = abstractButton.getModel().isSelected();
          
           toggleListByParamName(listByParamName) ;
		}
		
	}
	private void toggleListAllParams(boolean listAllParams) 
	{
		// set the model flag
		m_oScopeModel.setListAllParams(listAllParams);
		
     	// need to refresh the ComboBox
     	m_oTriggerPanel.populateTriggerSourceComboBox();
     	
     	// The count 4 matches the size of m_aoChannelPanel set in createColumn2Panel. Both must
     	// change together.
     	for (int i=0; i<4; ++i)
     		m_aoChannelPanel[i].populateDlgparComboBox();
     	
     	// update the Scope Panel
     	m_oScopeModel.updateParametersFromController();

	}
	private void toggleListByParamName(boolean listByParamName) 
	{

		// set the model flag
		m_oScopeModel.setListByParamName(listByParamName);
		
     	// need to refresh the ComboBox
     	m_oTriggerPanel.populateTriggerSourceComboBox();
     	// The count 4 matches the size of m_aoChannelPanel set in createColumn2Panel. Both must
     	// change together.
     	for (int i=0; i<4; ++i)
         	m_aoChannelPanel[i].populateDlgparComboBox();
         
     	
     	// update the Scope Panel
     	m_oScopeModel.updateParametersFromController();
	}
	
	/**
	 * read the oscilloscope data
	 */
	private void load(boolean download)
	{
		try	
		{
			CApplicationPreferencesRegistry oApplicationPreferencesRegistry;
			oApplicationPreferencesRegistry =  CApplicationPreferencesRegistry.getInstance();
			String strCurrentFilePath = oApplicationPreferencesRegistry.getCurrentFilePath();
			JFileChooser fc = new JFileChooser(strCurrentFilePath);
			fc.setMultiSelectionEnabled(false);
			CScopeFileFilter oCEvaFileFilter = new CScopeFileFilter();
			
			fc.addChoosableFileFilter( oCEvaFileFilter );
			fc.setFileFilter( oCEvaFileFilter );
			// Putting the pattern in the name field shows the expected extension. The filter, not
			// this name, decides what is listed.
			File fl = new File("*.scp");
			fc.setSelectedFile( fl );
			
			
			
			int result	= fc.showDialog( this, "Load" );		
			// if accepted
			if ( result == JFileChooser.APPROVE_OPTION )
			{
				// The directory is remembered as soon as the dialog is approved, even if reading
				// the file then fails.
				oApplicationPreferencesRegistry.setCurrentFilePath( fc.getCurrentDirectory().getPath() );	
				String file = fc.getSelectedFile().getPath();
				
				
				FileInputStream fis = new FileInputStream( file );
				ObjectInputStream ois= new ObjectInputStream( fis);

				// restore data
				m_oScopeModel.load( ois );
				
			    // now download all parameters to the controller if the boolean is set true
			    if (download)
					m_oScopeModel.writeParameterstoController();

			    //close the stream
				ois.close();
			} 
			

		}
		catch (FileNotFoundException e)
		{
			System.out.println("FileNotFoundException trying to load oscilloscope data");
		}
		catch (IOException e)
		{
			System.out.println("IOException trying to load oscilloscope data");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("ClassNotFoundException trying to load oscilloscope data");
		}

	}
	/**
	 * save the oscilloscope data
	 */
	private void save()
	{
		try{

			CApplicationPreferencesRegistry oApplicationPreferencesRegistry;
			oApplicationPreferencesRegistry =  CApplicationPreferencesRegistry.getInstance();
			String strCurrentFilePath = oApplicationPreferencesRegistry.getCurrentFilePath();
			JFileChooser fc = new JFileChooser(strCurrentFilePath);
			fc.setMultiSelectionEnabled(false);
			CScopeFileFilter oCEvaFileFilter = new CScopeFileFilter();
			
			fc.addChoosableFileFilter( oCEvaFileFilter );
			fc.setFileFilter( oCEvaFileFilter );
			File fl = new File("*.scp");
			fc.setSelectedFile( fl );
			
			
			
			int result	= fc.showDialog( this, "Save" );			
			if ( result == JFileChooser.APPROVE_OPTION )
			{
				oApplicationPreferencesRegistry.setCurrentFilePath( fc.getCurrentDirectory().getPath() );	
				// The path is used exactly as typed. No ".scp" is appended, so a name without it
				// will not be listed by CScopeFileFilter on a later load.
				String file = fc.getSelectedFile().getPath();
				
				// FileOutputStream truncates an existing file at this path without asking first.
				FileOutputStream fis = new FileOutputStream( file );
				ObjectOutputStream ois= new ObjectOutputStream( fis);

				// save data	
				m_oScopeModel.save( ois );

				//close the stream
				ois.close();
			} 
					

		}
		catch (IOException e)
		{
			System.out.println("IOException trying to save oscilloscope data");
			String message = e.getMessage();
			System.out.println( message );
		}
	}
	
	/**
	 * export dlgdat or dlgmem data
	 */
	private void exportData(boolean bDataType)
	{
		try{

			CApplicationPreferencesRegistry oApplicationPreferencesRegistry;
			oApplicationPreferencesRegistry =  CApplicationPreferencesRegistry.getInstance();
			String strCurrentFilePath = oApplicationPreferencesRegistry.getCurrentFilePath();
			JFileChooser fc = new JFileChooser(strCurrentFilePath);
			fc.setMultiSelectionEnabled(false);
			CExportFileFilter oCEvaFileFilter = new CExportFileFilter();
			
			fc.addChoosableFileFilter( oCEvaFileFilter );
			fc.setFileFilter( oCEvaFileFilter );
			File fl = new File("*.csv");
			fc.setSelectedFile( fl );
			
			
		
			int result	= fc.showDialog( this, "Save" );			
			if ( result == JFileChooser.APPROVE_OPTION )
			{
				oApplicationPreferencesRegistry.setCurrentFilePath( fc.getCurrentDirectory().getPath() );	
				// As in save(), the path is used as typed and no ".csv" is appended.
				String file = fc.getSelectedFile().getPath();
				
				
				if (bDataType) 
					m_oScopeModel.exportData( file );
				else
					m_oScopeModel.exportDataDlgmem(file);
			} 
					

		}
		catch (IOException e)
		{
			System.out.println("IOException trying to save oscilloscope data");
			String message = e.getMessage();
			System.out.println( message );
		}
	}
	
	/**
	 * File Filter for use with my save() and load() methods
	 */
	private class CScopeFileFilter extends FileFilter
	{
		private String [] m_aExtensions = {"scp"};
		private String m_strDescription = "Scope Data Files (*.scp)";
		
		public CScopeFileFilter(){}
		
		public boolean accept(File a_oFile)
		{
			// Directories are accepted so the user can still browse into folders.
			if( a_oFile.isDirectory())
				return true;
			
			// The name is lower-cased first, so "DATA.SCP" matches. The test is on "scp" without
			// the dot, so any name ending in those letters passes.
			if( a_oFile.getName().toLowerCase().endsWith( m_aExtensions[0] ))
			  return true;
			else
			  return false;
		}
		
		public String getDescription()
		{
			return m_strDescription;
		}
	}
	/**
	 * File Filter for use with my exportData() method
	 */
	private class CExportFileFilter extends FileFilter
	{
		private String [] m_aExtensions = {"csv"};
		private String m_strDescription = "Scope Data Files (*.csv)";
		
		public CExportFileFilter(){}
		
		public boolean accept(File a_oFile)
		{
			// Directories are accepted so the user can still browse into folders.
			if( a_oFile.isDirectory())
				return true;
			
			// The name is lower-cased first, so "DATA.CSV" matches. The test is on "csv" without
			// the dot.
			if( a_oFile.getName().toLowerCase().endsWith( m_aExtensions[0] ))
			  return true;
			else
			  return false;
		}
		
		public String getDescription()
		{
			return m_strDescription;
		}
	}
	
	//============================= MENU Ennd ===============================
	
	
	private void createModel()
	{
		m_oScopeModel = new CScopeModel();
	}
	
	
	private void createColumn1Panel()
	{
		// set myself up
		m_oColumn1Panel = new JPanel();
		m_oColumn1Panel.setLayout( new BoxLayout(m_oColumn1Panel, BoxLayout.X_AXIS) );
		
		// my border
	    Border raised = BorderFactory.createBevelBorder( BevelBorder.RAISED );
	    // This adds an empty margin of 5 pixels on each side inside the raised bevel.
	    Border margin = BorderFactory.createEmptyBorder(5,5,5,5);
		m_oColumn1Panel.setBorder( new CompoundBorder(raised,margin) );
		
	}
	
	private void createColumn1_1Panel()
	{
		// set myself up
		m_oColumn1_1Panel = new JPanel();
		m_oColumn1_1Panel.setLayout( new BoxLayout( m_oColumn1_1Panel, BoxLayout.Y_AXIS) );
                
		// build the subPanel
		m_oDisplayYMarginPanel = new CDisplayYMarginPanel(m_oScopeModel);

		// add it
		m_oColumn1_1Panel.add(m_oDisplayYMarginPanel);
		
		// The vertical glue takes up the spare height, keeping the Y margin panel at the top of
		// its column.
		m_oColumn1_1Panel.add(Box.createVerticalGlue());
		
	}
	private void createColumn1_2Panel()
	{
		m_oDisplayPanel = new CDisplayPanel(m_oScopeModel);
	
		m_oDisplayBackgroundPanel = new JPanel( new BorderLayout() );
		m_oDisplayBackgroundPanel.setBackground( Color.white );
		
		// add the DisplayPanel
		m_oDisplayBackgroundPanel.add( m_oDisplayPanel );
		
		// lock down its size, as it must now be square
		m_oDisplayBackgroundPanel.setPreferredSize( new Dimension(541,541) );
		m_oDisplayBackgroundPanel.setMinimumSize( new Dimension(541,541) );
		m_oDisplayBackgroundPanel.setMaximumSize( new Dimension(541,541) );
		
		// now build the Columnn Panel holding the Display Panel
		
		// build the outer panel
		m_oColumn1_2Panel = new JPanel( new BorderLayout() );
		m_oColumn1_2Panel.setLayout( new BoxLayout( m_oColumn1_2Panel, BoxLayout.Y_AXIS) );

		// add the Display Panel
		m_oColumn1_2Panel.add( m_oDisplayBackgroundPanel );
		
		// create the DisplayXPanel
		m_oDisplayXMarginPanel = new CDisplayXMarginPanel(m_oScopeModel);
		
		// add the DisplayXPanel
		m_oColumn1_2Panel.add( m_oDisplayXMarginPanel );
		
		// Add a SpacerPanel
		m_oColumn1_2Panel.add( new CSpacerPanel() );
		
		
		// Add the SliderPanel
		m_oSliderPanel = new CSliderPanel(m_oScopeModel);
		m_oSliderPanel.setBorder( new LineBorder(Color.BLACK) );
		m_oColumn1_2Panel.add( m_oSliderPanel );
		
		// Add a SpacerPanel
		m_oColumn1_2Panel.add( new CSpacerPanel() );
		
		// Add the TimebasePanel
		m_oTimebasePanel = new CTimebasePanel();
		m_oTimebasePanel.setBorder( new LineBorder(Color.BLACK) );
		m_oColumn1_2Panel.add( m_oTimebasePanel );
		
		// Add a SpacerPanel
		m_oColumn1_2Panel.add( new CSpacerPanel() );
		
		// Add the TriggerPanel
		m_oTriggerPanel = new CTriggerPanel();
		m_oTriggerPanel.setBorder( new LineBorder(Color.BLACK) );
		m_oColumn1_2Panel.add( m_oTriggerPanel );
		
	}
	
	private void createColumn2Panel()
	{
		// set myself up
		m_oColumn2Panel = new JPanel();
		m_oColumn2Panel.setLayout( new BoxLayout(m_oColumn2Panel, BoxLayout.Y_AXIS) );
		
		// my border
	    Border raised = BorderFactory.createBevelBorder( BevelBorder.RAISED );
	    // This adds an empty margin of 5 pixels on each side inside the raised bevel.
	    Border margin = BorderFactory.createEmptyBorder(5,5,5,5);
		m_oColumn2Panel.setBorder( new CompoundBorder(raised,margin) );
		
		// create the channel Panels
		m_aoChannelPanel = new CChannelPanel[4];
		for( int i=0; i<4; i++)
		{
			// create it, add a line border and add it to the column
			m_aoChannelPanel[i] = new CChannelPanel();
			m_aoChannelPanel[i].setBorder( new LineBorder(Color.BLACK) );
			m_oColumn2Panel.add( m_aoChannelPanel[i] );
			m_oColumn2Panel.add( new CSpacerPanel() );

		}
		
		// set the channel colours and labels
		Color color = new Color( 0, 0.5f, 0);
		m_aoChannelPanel[0].setChannelColor( color );
		m_aoChannelPanel[0].setChannelLabel("Channel 1");
		m_aoChannelPanel[1].setChannelColor( Color.RED );
		m_aoChannelPanel[1].setChannelLabel("Channel 2");
		m_aoChannelPanel[2].setChannelColor( Color.MAGENTA );
		m_aoChannelPanel[2].setChannelLabel("Channel 3");
		m_aoChannelPanel[3].setChannelColor( Color.BLUE );
		m_aoChannelPanel[3].setChannelLabel("Channel 4");
		
		// create the cursor Panel
		m_oCursorPanel = new CCursorPanel();
		m_oCursorPanel.setBorder( new LineBorder(Color.BLACK) );
		m_oColumn2Panel.add( m_oCursorPanel );	
		m_oColumn2Panel.add( new CSpacerPanel() );
		
		m_oSetupPanel = new CSetupPanel();
		m_oSetupPanel.setBorder( new LineBorder(Color.BLACK) );
		m_oColumn2Panel.add( m_oSetupPanel );	
		m_oColumn2Panel.add( new CSpacerPanel() );
		
	}
	
	
	private void addPanelsToContentPane()
	{
		// set the layout manager for the content pane
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS) );			
		
		// Column 1_1 and column 1_2 sit side by side in the X-axis column 1, with the Y margin to
		// the left of the display.
		m_oColumn1Panel.add( m_oColumn1_1Panel );
		m_oColumn1Panel.add( m_oColumn1_2Panel );
		
		// add the Panels
		add( m_oColumn1Panel );
		add( m_oColumn2Panel );
		
	}

	/**
	 * Every listener attached here must also be detached in detachPanelsFromModel, so keep the two
	 * lists in step.
	 */
	private void attachPanelsToModel()
	{
		// attach the sub panels to the model
		m_oScopeModel.attachScopeListener( m_oDisplayPanel );
		m_oScopeModel.attachScopeListener( m_oDisplayXMarginPanel );
		m_oScopeModel.attachScopeListener( m_oDisplayYMarginPanel );
		m_oScopeModel.attachScopeListener( m_oSliderPanel );
		m_oScopeModel.attachScopeListener( m_oTimebasePanel );
		m_oScopeModel.attachScopeListener( m_oCursorPanel );
		m_oScopeModel.attachScopeListener( m_oTriggerPanel );
		m_oScopeModel.attachScopeListener( m_oCursorPanel );
		m_oScopeModel.attachScopeListener( m_oSetupPanel );
		
		
		// attach each channel Panel to the model
		for( int i=0; i<m_aoChannelPanel.length; i++)
		{
			m_oScopeModel.attachScopeListener( m_aoChannelPanel[i] );
		}
		
	}
	
	/**
	 * This mirrors attachPanelsToModel entry for entry.
	 */
	private void detachPanelsFromModel()
	{
		// detach the sub panels from the model
		m_oScopeModel.detachScopeListener( m_oDisplayPanel );
		m_oScopeModel.detachScopeListener( m_oDisplayXMarginPanel );
		m_oScopeModel.detachScopeListener( m_oDisplayYMarginPanel );
		m_oScopeModel.detachScopeListener( m_oSliderPanel );
		m_oScopeModel.detachScopeListener( m_oTimebasePanel );
		m_oScopeModel.detachScopeListener( m_oCursorPanel );
		m_oScopeModel.detachScopeListener( m_oTriggerPanel );
		m_oScopeModel.detachScopeListener( m_oCursorPanel );
		m_oScopeModel.detachScopeListener( m_oSetupPanel );
		
		
		// detach each channel Panel from the model
		for( int i=0; i<m_aoChannelPanel.length; i++)
		{
			m_oScopeModel.detachScopeListener( m_aoChannelPanel[i] );
		}
		
	}
	

	
	/**
	 * A Spacer Panel 
	 *
	 */
	private class CSpacerPanel
		extends JPanel
	{
		private static final long serialVersionUID = 1L;

		public CSpacerPanel()
		{
			super();
			// Only the 2-pixel height matters as a gap between stacked panels in a Y-axis
			// BoxLayout.
			setPreferredSize( new Dimension( 304, 2) );
		}
	}
	
	
	
}
