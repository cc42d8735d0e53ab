package TorneRix;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.CUnitConverter;
import DravaVik.IDravaVik;
import DravaVik.IDravaVikManager;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.ToolbarControls.CBitWriteButtonAction;
import TorneRix.ToolbarControls.CMacroButtonAction;
import TorneRix.ToolbarControls.CParameterReadButtonAction;
import TorneRix.ToolbarControls.CParameterWriteButtonAction;
import TorneRix.ToolbarControls.CStatusControl;
import TorneRix.ToolbarControls.IControllerManager;
import TorneRix.ToolbarControls.IStatusControl;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 *
 * Title: CMainFrame
 *
 * Description: This class is the application's main frame.
 *
 */
public class CMainFrame extends JFrame implements IDriverProxyReplyListener, IControllerManager, IControllerReplyListener
{
	// This object is used for logging
	// The log level is set programmatically in the constructor
	private static Logger m_oLogger = Logger.getLogger("TorneRix.CMainFrame");

	// Components
	private JMenuBar        m_oMenuBar;
	private JMenu           m_oMenuFile;
	private JMenu           m_oMenuNavigator;
	private JMenu           m_oMenuDriver;
	private JMenu           m_oMenuView;
	private JMenu           m_oMenuHelp;

	private JMenuItem       m_oMenuItemFileExit;
	private JMenuItem       m_oMenuItemNavigatorNew;
	private JMenuItem       m_oMenuItemDriverConnection;
	private JMenuItem       m_oMenuItemViewCloseAllPanels;

	private JCheckBoxMenuItem m_oMenuItemViewNavigatorPanel;
	private JCheckBoxMenuItem m_oMenuItemViewDialogPanel;
	private JCheckBoxMenuItem m_oMenuItemViewEventLoggerPanel;
	private JCheckBoxMenuItem m_oMenuItemViewZalveViaPanel;

	private JMenuItem       m_oMenuItemHelpAbout;

	private JToolBar        m_oToolBar;

	private CUndockableTabbedPane m_oTabbedPaneTopLeft;
	private CUndockableTabbedPane m_oTabbedPaneTopRight;
	private CUndockableTabbedPane m_oTabbedPaneBottomLeft;
	private CUndockableTabbedPane m_oTabbedPaneBottomRight;

	private CBasicDriveSetupPanel m_oBasicDriveSetupPanel;

	// Holds m_oTabbedPaneTopRight and m_oBasicDriveSetupPanel as the upper split pane's right side
	private JPanel m_oDialogPanel;

	private JSplitPane m_oMainSplitPane;
	private JSplitPane m_oUpperSplitPane;
	private JSplitPane m_oLowerSplitPane;

	private int m_iUpperSplitPaneDividerLocation;
	private int m_iLowerSplitPaneDividerLocation;
	private int m_iMainSplitPaneDividerLocation;

	private String m_strValueStringDatabaseIdentificationParameter1;
	private String m_strValueStringDatabaseIdentificationParameter2;

	// Number of times a connection to the driver has been attempted
	private int m_iConnectionAttempts = 0;

	// Status control
	private IStatusControl m_oStatusControl;

	private static final long serialVersionUID = 1L;

	/*****************
	* Public methods
	*****************/

	/****************************
	* Constructor (entry point)
	****************************/
	public CMainFrame(String strConfigurationFile)
	{
		m_oLogger.setLevel(Level.ALL);
		m_oLogger.info("entering");

		// Load the application's options
		loadApplicationOptionsRegistry(strConfigurationFile);

		// Launch the driver
		launchDriver();

		loadUnitConverter();
		loadDefaultDravaVik();

		createMenuBar();
		createMenu();
		createToolbarStart();

		createXMLToolbar();

		createToolbarFixedButtons();
		createToolbarStatusArea();
		createSplitPanes();
		openNavigatorTab();
		setWindowSize();
		centerFrame();
		addWindowListener();
		addEmergencyStopListeners();
		setApplicationTitle();
		setApplicationIcon();

		// Connect to the driver
		connectToDriver();

		m_oLogger.info("exiting");

	}

	/********************************************
	* implementation of CDriverProxy listener
	********************************************/
	public void onProxyReply(CDriverProxyRequest oProxyRequest)
	{
		// Request ids are the ones this frame passes when it builds each proxy request: 1 is the
		// socket open from connectToDriver, 2 the socket close from disconnectFromDriver, 3 the
		// driver close from closeDriver, and 4 the demo-mode switch from switchToDemoMode. Any
		// other id is ignored.
		switch (oProxyRequest.getRequestId())
		{
		case 1:
			// If an error occured whilst trying to connect to the server
			if (oProxyRequest.didErrorOccur() == true)
			{
				// If we have not yet exceeded the number of retries
				if (m_iConnectionAttempts < 4)
				{
					// Try to connect again
					connectToDriver();
				}
				else
				{
					// Display error message
					JOptionPane.showMessageDialog(this, "Error: Could not connect to driver! Please try to connect manually");
					// Resetting the counter lets a later manual connection get the full set of
					// retries again.
					m_iConnectionAttempts = 0;
				}
			}
			else
			{
				// Execute the startup script
				executeStartupScript();

				// If automatic identification is enabled
				autoLoadDravaVik();

				// Load an initial panel, if one has been defined
				autoLoadInitialPanel();

				// Request an update of the current command level
				requestAccessLevelUpdate();

				// Indicate to the status control object that parameter polling
				// can commence.  If polling has been configured it will commence
				// after a time delay determined in the status control.
				m_oStatusControl.commenceStatusPolling();
			}
			break;
		case 2:
			m_oLogger.info("case 2");
			break;
		case 3:
			m_oLogger.info("case 3");
			// The process ends only when the driver-close reply comes back. The Exit menu item and
			// the window-close handler both just send that request, so the application stays open
			// if the reply never arrives.
			System.exit(0);
			break;
		case 4:
			m_oLogger.info("case 4");
			break;
		}
	}

	/********************************************
	* implementation of CController listener
	********************************************/
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		// Ids 1 and 2 are the two identification reads sent by
		// autoLoadDravaVik. Id 3 is the emergency-stop read from
		// executeEmergencyStop, and its reply is deliberately not handled here.
		switch (oControllerRequest.getRequestId())
		{
		case 1:
			m_oLogger.info("case 1");
			// Only the first value is stored here. The check runs when reply 2 arrives, so this
			// value must be set before then for onParameterDatabaseIDResponse to read it.
			m_strValueStringDatabaseIdentificationParameter1 = oControllerRequest.getValueString();
			break;
		case 2:
			m_oLogger.info("case 2");
			m_strValueStringDatabaseIdentificationParameter2 = oControllerRequest.getValueString();
			// Reply 2 is treated as the last of the pair, so the database lookup is triggered from
			// here and not from case 1.
			onParameterDatabaseIDResponse();
			break;
		}
	}

	/***************************************
	* implementation of IControllerManager
	***************************************/
	public IController getActiveController()
	{
		CNavigatorScrollPane oScrollPane;
		IController oController;

		oController = null;

		// Get the currently active navigator panel
		oScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

		if (oScrollPane != null)
		{
			oController = oScrollPane.getController();
		}

		return oController;
	}

	public CNavigatorPanel getActiveNavigator()
	{
		CNavigatorPanel oNavigatorPanel;
		CNavigatorScrollPane oNavigatorScrollPane;

		// There is no null check here, unlike getActiveController, so a navigator tab must be
		// selected when this is called.
		oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();
		oNavigatorPanel = oNavigatorScrollPane.getNavigatorPanel();

		return oNavigatorPanel;
	}

	/*****************
	* Private methods
	*****************/

	private void createMenuBar()
	{
		// Create a new menu bar
		m_oMenuBar = new JMenuBar();

		// Set the frame menu bar
		setJMenuBar(m_oMenuBar);
	}

	/************************************************************
	* This method is to create the top-level menus & menu items
	************************************************************/
	private void createMenu()
	{
		// Get the enable-NewNavigator option
		String strEnableNewNavigator = CApplicationOptionsRegistry.getInstance().getEnableNewNavigator();

		// Define menus
		m_oMenuFile = new JMenu("File");
		m_oMenuNavigator = new JMenu("Navigator");
		m_oMenuDriver = new JMenu("Driver");
		m_oMenuView = new JMenu("View");
		m_oMenuHelp = new JMenu("Help");

		// Set mnemonic keys for menus
		m_oMenuFile.setMnemonic(KeyEvent.VK_F);
		m_oMenuNavigator.setMnemonic(KeyEvent.VK_N);
		m_oMenuDriver.setMnemonic(KeyEvent.VK_D);
		m_oMenuView.setMnemonic(KeyEvent.VK_V);
		m_oMenuHelp.setMnemonic(KeyEvent.VK_H);

		// Add menus to menu bar
		m_oMenuBar.add(m_oMenuFile);

		// If the option to enable a new navigator has been specified,
		// add the menu.
		if (strEnableNewNavigator.equals("true"))
		{
			m_oMenuBar.add(m_oMenuNavigator);
		}

		m_oMenuBar.add(m_oMenuDriver);
		m_oMenuBar.add(m_oMenuView);
		m_oMenuBar.add(m_oMenuHelp);

		// Create menu items
		m_oMenuItemFileExit = new JMenuItem("Exit", KeyEvent.VK_E);
		m_oMenuItemNavigatorNew = new JMenuItem("New...", KeyEvent.VK_N);
		m_oMenuItemDriverConnection = new JMenuItem("Driver Connection...", KeyEvent.VK_D);
		m_oMenuItemViewCloseAllPanels = new JMenuItem("Close All Panels", KeyEvent.VK_C);

		m_oMenuItemViewNavigatorPanel = new JCheckBoxMenuItem("Navigator Panel");
		m_oMenuItemViewNavigatorPanel.setMnemonic(KeyEvent.VK_N);
		m_oMenuItemViewNavigatorPanel.setSelected(true);

		m_oMenuItemViewDialogPanel = new JCheckBoxMenuItem("Dialog Panel");
		m_oMenuItemViewDialogPanel.setMnemonic(KeyEvent.VK_D);
		m_oMenuItemViewDialogPanel.setSelected(true);

		m_oMenuItemViewEventLoggerPanel = new JCheckBoxMenuItem("Event Logger Panel");
		m_oMenuItemViewEventLoggerPanel.setMnemonic(KeyEvent.VK_E);
		m_oMenuItemViewEventLoggerPanel.setSelected(true);

		m_oMenuItemViewZalveViaPanel = new JCheckBoxMenuItem("Macro Player Panel");
		m_oMenuItemViewZalveViaPanel.setMnemonic(KeyEvent.VK_M);
		m_oMenuItemViewZalveViaPanel.setSelected(true);


		m_oMenuItemHelpAbout = new JMenuItem("About WinDrive...", KeyEvent.VK_A);

		// Add menu items to menus
		m_oMenuFile.add(m_oMenuItemFileExit);
		m_oMenuNavigator.add(m_oMenuItemNavigatorNew);
		m_oMenuDriver.add(m_oMenuItemDriverConnection);

		m_oMenuView.add(m_oMenuItemViewCloseAllPanels);
		m_oMenuView.addSeparator();
		m_oMenuView.add(m_oMenuItemViewNavigatorPanel);
		m_oMenuView.add(m_oMenuItemViewDialogPanel);
		m_oMenuView.add(m_oMenuItemViewEventLoggerPanel);
		m_oMenuView.add(m_oMenuItemViewZalveViaPanel);

		m_oMenuHelp.add(m_oMenuItemHelpAbout);

		// Add action listeners for menu items
		m_oMenuItemFileExit.addActionListener(new MenuItemFileExitActionListener());
		m_oMenuItemNavigatorNew.addActionListener(new MenuItemNavigatorNewActionListener());
		m_oMenuItemDriverConnection.addActionListener(new MenuItemDriverConnectionActionListener());

		m_oMenuItemViewCloseAllPanels.addActionListener(new MenuItemViewCloseAllPanels());
		m_oMenuItemViewNavigatorPanel.addActionListener(new MenuItemViewNavigatorPanel());
		m_oMenuItemViewDialogPanel.addActionListener(new MenuItemViewDialogPanel());
		m_oMenuItemViewEventLoggerPanel.addActionListener(new MenuItemViewEventLoggerPanel());
		m_oMenuItemViewZalveViaPanel.addActionListener(new MenuItemViewZalveViaPanel());

		m_oMenuItemHelpAbout.addActionListener(new MenuItemHelpAboutActionListener());
	}


	/***************************************************
	* These methods are to create the hard-coded part
	* of the toolbar (the XML part is done inbetween).
	***************************************************/
	private void createToolbarStart()
	{
		// Create a new toolbar
		m_oToolBar = new JToolBar();

		// Set a horizontal BoxLayout for the toolbar
		// This is to override the default FlowLayout, which
		// enforces an unwanted wrap onto multiple lines if the
		// toolbar is wider than the frame
		m_oToolBar.setLayout(new BoxLayout(m_oToolBar, BoxLayout.X_AXIS));

		// Get the image for the Driver Connection button and create a new
		// ImageIcon
		Image oImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("connection.gif"));

		// Create a new button action
		DriverConnectionButtonAction oButtonAction = new DriverConnectionButtonAction("Server Connection", new ImageIcon(oImage));

		// Add the action to the toolbar and set its tool tip text
		m_oToolBar.add(oButtonAction).setToolTipText("Driver Connection");

	}

	/**
	 * Builds the configurable middle section of the toolbar. It runs between createToolbarStart and
	 * createToolbarFixedButtons, so the buttons appear in that order: connection button,
	 * XML-defined buttons, then the fixed buttons. The file layout it expects is a root element
	 * with a Buttons child holding Button elements, all in the namespace below. Each Button needs
	 * a ButtonType, plus the child elements its type reads.
	 */
	private void createXMLToolbar()
	{
		String strPathFileName;
		FileInputStream oInputStream;

		// Open an input stream on the toolbar configuration file
		try
		{
			CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();
			// getPathForFile signals a missing file with FileNotFoundException, which is why that
			// exception is caught here. If it is thrown, the stream is left null and parsing still
			// goes ahead; any resulting error is reported by the catch blocks below.
			strPathFileName = oRegistry.getPathForFile(oRegistry.getConfigurationPath(), oRegistry.getToolbarDefinitionFile());
			oInputStream = new FileInputStream(strPathFileName);
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			oInputStream = null;
			JOptionPane.showMessageDialog(this, "Toolbar definition file not found");
		}

		// Create SAX builder
		SAXBuilder oSAXBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");

		// Open the toolbar config XML input stream
		try
		{
			String strButtonType;
			String strIconFile;
			String strDescription;

			Document oDocument = oSAXBuilder.build(oInputStream);
			Element oRootElement = oDocument.getRootElement();

			// Elements are matched by namespace URI, so a definition file with no namespace, or a
			// different one, yields no Buttons element.
			Namespace oNamespace = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");

			// Get the list of Button elements
			Element oElementButtons = oRootElement.getChild("Buttons", oNamespace);
			if (oElementButtons == null)
			{
				JOptionPane.showMessageDialog(this, "Buttons element not found in XML Toolbar definition file");
				return;
			}
			List<Element> oListButtons = oElementButtons.getChildren("Button", oNamespace);

			// Iterate through the list of Button elements
			// We could also use the getChildren method without argument
			// (because there are no elements other than buttons) but let's do it properly
			for (Element oElementButton : oListButtons)
			{
				// Get the button type
				Element oElementButtonType = oElementButton.getChild("ButtonType", oNamespace);
				strButtonType = oElementButtonType.getText();

				// If this is a separator definition
				if (strButtonType.equals("Separator"))
				{
					// Add the separator to the toolbar and continue
					m_oToolBar.addSeparator();
					continue;
				}

				// Get the icon file name
				Element oElementIconFile = oElementButton.getChild("IconFile", oNamespace);
				strIconFile = oElementIconFile.getText();
				// Get the button description
				Element oElementDescription = oElementButton.getChild("Description", oNamespace);
				strDescription = oElementDescription.getText();

				// The type checks below are independent ifs, but the type strings are distinct, so
				// at most one of them matches. An unrecognised type is read for its icon and
				// description and then adds nothing. Type names are case-sensitive.
				if (strButtonType.equals("BitModify"))
				{
					String strParameterNumber;
					String strBitNumber;
					String strBitValue;

					// Get the parameter number
					Element oElementParameterNumber = oElementButton.getChild("ParameterNumber", oNamespace);
					strParameterNumber = oElementParameterNumber.getText();

					// Get the bit number
					Element oElementBitNumber = oElementButton.getChild("BitNumber", oNamespace);
					strBitNumber = oElementBitNumber.getText();

					// Get the bit value
					Element oElementBitValue = oElementButton.getChild("BitValue", oNamespace);
					strBitValue = oElementBitValue.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CBitWriteButtonAction oButtonAction = new CBitWriteButtonAction(
						strDescription, new ImageIcon(oImage), strParameterNumber, strBitNumber, strBitValue, this);

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

				if (strButtonType.equals("Macro"))
				{
					// Get the macro file element
					Element oElementMacroFile = oElementButton.getChild("MacroFile", oNamespace);
					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));
					// Create a new button action
					CMacroButtonAction oButtonAction = new CMacroButtonAction(strDescription, new ImageIcon(oImage), this, oElementMacroFile.getText());
					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

				if (strButtonType.equals("ParameterWrite"))
				{
					String strParameterNumber;
					String strParameterValue;

					// Get the parameter number
					Element oElementParameterNumber = oElementButton.getChild("ParameterNumber", oNamespace);
					strParameterNumber = oElementParameterNumber.getText();

					// Get the parameter value
					Element oElementParameterValue = oElementButton.getChild("ParameterValue", oNamespace);
					strParameterValue = oElementParameterValue.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CParameterWriteButtonAction oButtonAction = new CParameterWriteButtonAction(
						strDescription, new ImageIcon(oImage), strParameterNumber, strParameterValue, this);

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

				if (strButtonType.equals("ParameterRead"))
				{
					String strParameterNumber;

					// Get the parameter number
					Element oElementParameterNumber = oElementButton.getChild("ParameterNumber", oNamespace);
					strParameterNumber = oElementParameterNumber.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CParameterReadButtonAction oButtonAction = new CParameterReadButtonAction(
						strDescription, new ImageIcon(oImage), strParameterNumber, this);

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

				if (strButtonType.equals("XMLPanel"))
				{
					String strPanelFile;

					// Get the panel XML file
					Element oElementPanelFile = oElementButton.getChild("PanelFile", oNamespace);
					strPanelFile = oElementPanelFile.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CXMLPanelButtonAction oButtonAction = new CXMLPanelButtonAction(strDescription, strPanelFile, new ImageIcon(oImage));

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

				if (strButtonType.equals("BasicDriveSetup"))
				{
					String strPanelFile;

					// Get the panel XML file
					Element oElementPanelFile = oElementButton.getChild("PanelFile", oNamespace);
					strPanelFile = oElementPanelFile.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CBasicDriveSetupButtonAction oButtonAction = new CBasicDriveSetupButtonAction(strDescription, strPanelFile, new ImageIcon(oImage));

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

				if (strButtonType.equals("GarneRel"))
				{
					String strPanelFile;

					// Get the panel XML file
					Element oElementPanelFile = oElementButton.getChild("PanelFile", oNamespace);
					strPanelFile = oElementPanelFile.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CGarneRelButtonAction oButtonAction = new CGarneRelButtonAction(strDescription, strPanelFile, new ImageIcon(oImage));

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

			// Panel class support
				if (strButtonType.equals("PanelClass"))
				{
					String strPanelClass;

					// Get the panel class
					Element oElementPanelClass = oElementButton.getChild("PanelClass", oNamespace);
					strPanelClass = oElementPanelClass.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CPanelClassButtonAction oButtonAction = new CPanelClassButtonAction(strDescription, strPanelClass, new ImageIcon(oImage));

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

			// Frame class support
				if (strButtonType.equals("FrameClass"))
				{
					String strFrameClass;

					// Get the frame class
					Element oElementFrameClass = oElementButton.getChild("FrameClass", oNamespace);
					strFrameClass = oElementFrameClass.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CFrameClassButtonAction oButtonAction = new CFrameClassButtonAction(strDescription, strFrameClass, new ImageIcon(oImage));

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

			// Script class support
				if (strButtonType.equals("ScriptClass"))
				{
					String strScriptClass;

					// Get the script class
					Element oElementScriptClass = oElementButton.getChild("ScriptClass", oNamespace);
					strScriptClass = oElementScriptClass.getText();

					// Create a new image
					Image oImage = Toolkit.getDefaultToolkit().getImage(getImageFile(strIconFile));

					// Create a new button action
					CScriptClassButtonAction oButtonAction = new CScriptClassButtonAction(strDescription, strScriptClass, new ImageIcon(oImage));

					// Add the action to the toolbar and set its tool tip text (description)
					m_oToolBar.add(oButtonAction).setToolTipText(strDescription);
				}

			}
		}
		catch (JDOMException oException)
		{
			JOptionPane.showMessageDialog(this, "SAXBuilder.build exception in CMainFrame.createXMLToolbar");
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			JOptionPane.showMessageDialog(this, "FileNotFoundException in CMainFrame.createXMLToolbar");
		}
		catch (IOException oIOException)
		{
			JOptionPane.showMessageDialog(this, "IO Exception: Error opening XML Toolbar definition file");
		}

	}



	/**
	 * Turns a short file name into a full path in the configuration directory. It throws
	 * FileNotFoundException when getPathForFile cannot find the file; createXMLToolbar catches
	 * that for the whole file, so one missing icon stops the rest of the buttons from being read.
	 */
	private String getImageFile(String strShortName)
	throws FileNotFoundException
	{
		CApplicationOptionsRegistry oRegistry;
		String strPathFileName;

		// Get the registry and build the image path and file name
		oRegistry = CApplicationOptionsRegistry.getInstance();
		strPathFileName = oRegistry.getPathForFile(oRegistry.getConfigurationPath(), strShortName);

		return strPathFileName;
	}

	private void createToolbarFixedButtons()
	{
		// Add a separator
		m_oToolBar.addSeparator();

		// Add the tool bar to the north panel of the content pane of the frame.
		getContentPane().add(m_oToolBar, "North");

		// Only add the remaining buttons if the MinimalZalveVia option is not set
		if (!CApplicationOptionsRegistry.getInstance().getMinimalZalveVia().equals("true"))
		{
			// Add an open Event Logger button and action
			{
				// Get the image for the Open Event Logger button and create a new ImageIcon
				Image oImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("eventlogger.gif"));
				// Create a new button action
				EventLoggerButtonAction oButtonAction = new EventLoggerButtonAction("Close All", new ImageIcon(oImage));
				// Add the action to the toolbar and set its tool tip text
				m_oToolBar.add(oButtonAction).setToolTipText("Open Event Logger");
			}

			// Add an open Macro Player panel button and action
			{
				// Get the image for the Open Macro Player button and create a new ImageIcon
				Image oImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("zalvevia.gif"));
				// Create a new button action
				ZalveViaButtonAction oButtonAction = new ZalveViaButtonAction("Close All", new ImageIcon(oImage));
				// Add the action to the toolbar and set its tool tip text
				m_oToolBar.add(oButtonAction).setToolTipText("Open Macro Player");
			}
		}

		// Get the image for the Close All button and create a new ImageIcon
		Image oImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("closeall.gif"));
		// Create a new button action
		CloseAllButtonAction oButtonAction = new CloseAllButtonAction("Close All", new ImageIcon(oImage));
		// Add the action to the toolbar and set its tool tip text
		m_oToolBar.add(oButtonAction).setToolTipText("Close All Panels");
	}

	// This method creates the status display area in the toolbar
	private void createToolbarStatusArea()
	{
		// Add a separator
		m_oToolBar.addSeparator();

		// Add a horizontal glue component
		m_oToolBar.add(Box.createHorizontalGlue());

		// Add the label
		JLabel oLabel = new JLabel(" Status: ");
		m_oToolBar.add(oLabel);

		// Get the CLASS used to instantiate the status control object
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();
		// A configured class must implement IStatusControl, extend JTextField so it can be added
		// to the toolbar, and have a public no-argument constructor.
		String strStatusPollClass = oRegistry.getStatusPollClass();

		if (strStatusPollClass != null)
		{
			try
			{
				// Instantiate the status control object
				m_oStatusControl = (IStatusControl) Class.forName(strStatusPollClass).newInstance();
				// Indicate to the status object who the manager is
				m_oStatusControl.initialise(this);
				// Add the status object to the toolbar
				m_oToolBar.add((JTextField)m_oStatusControl);
			}
			catch (ClassNotFoundException oException)
			{
				System.out.println("Class " + strStatusPollClass + " not found exception");
			}
			catch (InstantiationException oException)
			{
				System.out.println("Instantiation Exception when trying to instantiate class " + strStatusPollClass);
			}
			catch (IllegalAccessException oException)
			{
				System.out.println("IllegalAccessException when trying to instantiate class " + strStatusPollClass);
			}
		}
		else
		{
			// The status poll class was not specified, so use CStatusControl,
			// the default status control class provided in the library

			// Get the status poll parameter stored in the application options registry
			String strParam = oRegistry.getStatusPollParameter();
			// Convert the status polling parameter number from string to integer
			int iParam = Integer.parseInt(strParam);

			// Create the status control object
			m_oStatusControl = new CStatusControl(30, this, iParam);

			// Add the status object to the toolbar
			m_oToolBar.add((JTextField)m_oStatusControl);
		}

	}

	// This method creates the default layout, in the form of
	// two cascaded split panes positioned vertically to one another
	// A JTabbedPane is used as the component of the left and right
	// sides of the split panes
	private void createSplitPanes()
	{
		JPanel oJPanel;

		// Create tabbed panes
		m_oTabbedPaneTopLeft = new CUndockableTabbedPane();
		m_oTabbedPaneTopRight = new CUndockableTabbedPane();
		m_oTabbedPaneBottomLeft = new CUndockableTabbedPane();
		m_oTabbedPaneBottomRight = new CUndockableTabbedPane();

		// The basic drive setup panel is not a tab per se, but we do use it as though it were one
		m_oBasicDriveSetupPanel = new CBasicDriveSetupPanel(this);

		// Create the upper and lower split panes
		oJPanel = new JPanel();
		oJPanel.setLayout(new BoxLayout(oJPanel, BoxLayout.Y_AXIS));
		oJPanel.add(m_oTabbedPaneTopRight);
		oJPanel.add(m_oBasicDriveSetupPanel);
		m_oDialogPanel = oJPanel;
		m_oUpperSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_oTabbedPaneTopLeft, oJPanel);

		m_oLowerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_oTabbedPaneBottomLeft, m_oTabbedPaneBottomRight);

		// Create the main split pane
		m_oMainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_oUpperSplitPane, m_oLowerSplitPane);

		// Add the main split pane to the frame's content pane;
		getContentPane().add(m_oMainSplitPane);
	}

	private void setWindowSize()
	{
		// This must run before centerFrame, which centres using getWidth and getHeight.
		setSize(1000, 700);
	}

	private void centerFrame()
	{
		Dimension oScreenDim;

		oScreenDim = Toolkit.getDefaultToolkit().getScreenSize();
		int iScreenWidth = oScreenDim.width;
		int iScreenHeight = oScreenDim.height;

		// For example, a 1920x1080 screen and a 1000x700 frame give (460, 190). On a screen
		// smaller than the frame the offset goes negative.
		setLocation((iScreenWidth - getWidth()) / 2, (iScreenHeight - getHeight()) / 2);
	}

	/**
	 * This does not end the process itself. It asks the driver to close, and System.exit runs when
	 * that request's reply (id 3) arrives in onProxyReply.
	 */
	private void exitApplication()
	{
		System.out.println("exit Application");
		closeDriver();
	}


	/**
	 * Can run more than once: at start-up and from Navigator > New. Each call adds another
	 * navigator tab and repoints the shared basic drive setup panel at the newest navigator.
	 */
	private void openNavigatorTab()
	{
		CNavigatorPanel oNavigatorPanel;
		CNavigatorScrollPane oNavigatorScrollPane;
		JPanel oJPanel;

		// Errors are reported to the user with a modal dialog rather than a return code

		//  Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		// Get the path name for the navigator definition file
		String strPathName = oRegistry.getConfigurationPath();

		// Get the navigator definition file name and stick the path name on the front of it
		String strFileName = oRegistry.getNavigatorTabDefinitionFile();

		try
		{
			strFileName = oRegistry.getPathForFile(strPathName, strFileName);
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			// Alert the user that the file does not exist
			JOptionPane.showMessageDialog(this, "Error: Could not find navigator definition file " + strFileName);
			// On a missing file no tab is added, so getActiveController will return null until a
			// tab exists.
			return;
		}

		// Get the navigator tab label
		String strLabel = oRegistry.getNavigatorTabLabel();

		// Create a new JPanel to hold the navigator panel
		// A FlowLayout with a left alignment is used to prevent centring of the navigator panel
		// which is undesirable when the navigator width exceeds the viewport width
		oJPanel = new JPanel();
		oJPanel.setBackground(Color.white);
		oJPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Create a new navigator panel
		oNavigatorPanel = new CNavigatorPanel(m_oTabbedPaneTopLeft, this, strFileName, strLabel);
		oNavigatorPanel.setTabbedPaneTopRight(m_oTabbedPaneTopRight);
		oNavigatorPanel.setTabbedPaneBottomLeft(m_oTabbedPaneBottomLeft);
		oNavigatorPanel.setTabbedPaneBottomRight(m_oTabbedPaneBottomRight);
		oNavigatorPanel.setBasicDriveSetupPanel(m_oBasicDriveSetupPanel);
		// The setup panel and the navigator refer to each other, so both links have to be set
		// before the panel is used.
		m_oBasicDriveSetupPanel.setNavigatorPanel(oNavigatorPanel);

		// Add the navigator panel to the JPanel
		oJPanel.add(oNavigatorPanel);

		// Create a new CNavigatorScrollPane
		// We use a CNavigatorScrollPane rather than a regular JScrollPane so that we can
		// treat it as a special type of IDockablePanel, aware of the presence of the navigator panel
		oNavigatorScrollPane = new CNavigatorScrollPane(oJPanel);
		oNavigatorScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		oNavigatorScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		oNavigatorScrollPane.setNavigatorPanel(oNavigatorPanel);

		// Add a tab in the JTabbedPane
		// We pass the CNavigatorScrollPane rather than the CNavigatorPanel so
		// that we can treat it as an IDockablePanel (aware of the navigator panel)
		m_oTabbedPaneTopLeft.addUndockableTab(strLabel, oNavigatorScrollPane);

		// Let the navigator panel know what its owner component is
		oNavigatorPanel.setOwnerComponent(oNavigatorScrollPane);

		// Indicate that a new controller has been selected
		oNavigatorPanel.onControllerAddressChange();

		// Display the event logger and the macro player
		oNavigatorPanel.displayEventLogger();
		oNavigatorPanel.displayZalveVia();
	}


	/**
	 * Wraps a navigator panel in a scroll pane and forwards the IDockablePanel calls and the load
	 * requests to it. setNavigatorPanel must be called before any forwarding method, otherwise
	 * those methods dereference null.
	 */
	private class CNavigatorScrollPane extends JScrollPane implements IDockablePanel
	{
		private CNavigatorPanel m_oNavigatorPanel;
		private static final long serialVersionUID = 1L;

		/************************
		* Constructor
		************************/
		public CNavigatorScrollPane(JPanel oViewPort)
		{
			super(oViewPort);
		}

		public void onClose()
		{
			m_oNavigatorPanel.onClose();
		}

		public IController getController()
		{
			return m_oNavigatorPanel.getController();
		}

		public String getNodeLabel()
		{
			return m_oNavigatorPanel.getNodeLabel();
		}

		public void setNavigatorPanel(CNavigatorPanel oNavigatorPanel)
		{
			m_oNavigatorPanel = oNavigatorPanel;
		}

		public CNavigatorPanel getNavigatorPanel()
		{
			return m_oNavigatorPanel;
		}

		// This method tells the navigator panel to display the event logger
		public void displayEventLogger()
		{
			m_oNavigatorPanel.displayEventLogger();
		}

		// This method tells the navigator panel to display the macro player
		public void displayZalveVia()
		{
			m_oNavigatorPanel.displayZalveVia();
		}

		public void loadXMLFile(String strName, String strLabel)
		{
			m_oNavigatorPanel.loadXMLFile(strName, strLabel);
		}

		public void loadBasicDriveSetup(String strLabel)
		{
			m_oNavigatorPanel.loadBasicDriveSetup(strLabel);
		}

		public void displayGarneRel(String strName, String strIdentifier, String strLabel)
		{
			m_oNavigatorPanel.displayGarneRel(strName, strIdentifier, strLabel);
		}

		// Panel class support
		public void loadPanelClassFile(String strName, String strLabel)
		{
			m_oNavigatorPanel.loadPanelClassFile(strName, strLabel);
		}

		// Frame class support
		public void loadFrameClassFile(String strName, String strLabel)
		{
			m_oNavigatorPanel.loadFrameClassFile(strName, strLabel);
		}

		public void loadScriptClassFile(String strName)
		{
			m_oNavigatorPanel.loadScriptClassFile(strName);
		}

		// This method satisfies the IDockablePanel requirement of an
		// identifying string, which is used in undocking.
		// The scroll pane always returns the fixed string "null".
		public String getIdentifier()
		{
			// The value is the four-character string, not a null reference.
			return "null";
		}
	}


	private void openDriverConnectionDlg()
	{
		// The dialog is reached through getInstance with this frame as its parent.
		CSocketConnectionDlg.getInstance(this);
	}


	/***********************************************************
	* Returns the currently active tab (a special type of pane)
	* in the tabbed pane on the top right
	************************************************************/
	public IDockablePanel getCurrentPanel()
	{
		IDockablePanel oDockablePanel;

		// The cast requires every tab in the top-right pane to implement IDockablePanel. Returns
		// null when that pane has no tabs.
		oDockablePanel = (IDockablePanel) m_oTabbedPaneTopRight.getSelectedComponent();

		return oDockablePanel;
	}


	// Closes all of the panels (tabs) in the top-right tabbed pane
	public void closeAllPanels()
	{
		IDockablePanel oDockablePanel;
		int iTabCount;
		int i;

		// Get the number of tabs
		iTabCount = m_oTabbedPaneTopRight.getTabCount();

		// For each of the tabs
		for (i = 0; i < iTabCount; i++)
		{
			// Get the first panel in the tabbed pane
			oDockablePanel = (IDockablePanel) m_oTabbedPaneTopRight.getComponentAt(0);
			// Remove it from the tabbed pane
			m_oTabbedPaneTopRight.remove( (Component) oDockablePanel);
			// Tell the panel to do its cleanup operations
			oDockablePanel.onClose();
		}

		// Close the basic drive setup panel (even though it isn't technically a tab)
		m_oBasicDriveSetupPanel.setVisible(false);
	}


	/*******************************************
	* Private classes
	*******************************************/

	private class MenuItemFileExitActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			exitApplication();
		}
	}

	private class MenuItemNavigatorNewActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			openNavigatorTab();
		}
	}

	private class MenuItemDriverConnectionActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			openDriverConnectionDlg();
		}
	}

	private class MenuItemViewCloseAllPanels implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			closeAllPanels();
		}
	}

	private class MenuItemViewNavigatorPanel implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			// The checkbox item has already changed its selection state
			// by the time we get here.  Therefore, the test is
			// if the item is de-selected, we remove the tabbed pane.
			if (m_oMenuItemViewNavigatorPanel.isSelected() != true)
			{
				// Remove the tabbed pane
				m_oUpperSplitPane.remove(m_oTabbedPaneTopLeft);
			}
			else
			{
				m_oUpperSplitPane.setLeftComponent(m_oTabbedPaneTopLeft);
			}

		}
	}

	private class MenuItemViewDialogPanel implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			// If the item is de-selected, we remove the tabbed pane
			if (m_oMenuItemViewDialogPanel.isSelected() != true)
			{
				// Remove the dialog panel, with its tabbed pane and basic drive setup bar
				m_oUpperSplitPane.remove(m_oDialogPanel);
			}
			else
			{
				m_oUpperSplitPane.setRightComponent(m_oDialogPanel);
			}
		}
	}

	private class MenuItemViewEventLoggerPanel implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			// If the item is de-selected, we remove the tabbed pane
			if (m_oMenuItemViewEventLoggerPanel.isSelected() != true)
			{
				// Save the current divider location of the lower split pane
				m_iLowerSplitPaneDividerLocation = m_oLowerSplitPane.getDividerLocation();
				// Remove the left component from the split pane
				m_oLowerSplitPane.remove(m_oTabbedPaneBottomLeft);
			}
			else
			{
				// Restore the previous divider location
				m_oLowerSplitPane.setDividerLocation(m_iLowerSplitPaneDividerLocation);
				// Return the tabbed pane to the split pane
				m_oLowerSplitPane.setLeftComponent(m_oTabbedPaneBottomLeft);
			}
		}
	}

	private class MenuItemViewZalveViaPanel implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			// If the item is de-selected, we remove the tabbed pane
			if (m_oMenuItemViewZalveViaPanel.isSelected() != true)
			{
				// Save the current divider location of the lower split pane
				m_iLowerSplitPaneDividerLocation = m_oLowerSplitPane.getDividerLocation();
				// Remove the right component from the split pane
				m_oLowerSplitPane.remove(m_oTabbedPaneBottomRight);
			}
			else
			{
				// Restore the previous divider location
				m_oLowerSplitPane.setDividerLocation(m_iLowerSplitPaneDividerLocation);
				// Return the tabbed pane to the split pane
				m_oLowerSplitPane.setRightComponent(m_oTabbedPaneBottomRight);
			}
		}
	}

	private class MenuItemHelpAboutActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			JOptionPane.showMessageDialog(CMainFrame.this, "Example WinDrive R009-04-02 (May-10-2019)");
		}
	}

	/**
	 * Builds a Windows-only command: it uses a backslash path separator and cmd start, and looks
	 * for the help file in the working directory.
	 */
	private class MenuItemWinDriveHelpActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent oEvent)
		{
			String strFileName;

			// Get the runtime object
			Runtime oRuntime = Runtime.getRuntime();

			// Get the user's current working directory
			String strCurrentPath =
			System.getProperties().getProperty("user.dir");

			// Create the name of the help file, including the first topic
			strFileName = strCurrentPath + "\\"
			+ "windrive.html#Test1";

			// Open the help file in the browser
			try
			{
				oRuntime.exec("cmd /c start iexplore.exe "
				+ strFileName);
			}
			catch (IOException oException)
			{
				System.out.println("IOException trying to launch WinDrive Help");
			}
		}
	}


	/*************************************************
	* This class is the action class associated with
	* the defined toolbar button
	**************************************************/
	private class DriverConnectionButtonAction extends AbstractAction
	{
		private static final long serialVersionUID = 1;

		public DriverConnectionButtonAction(String strName, Icon oIcon)
		{
			super(strName, oIcon);
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			openDriverConnectionDlg();
		}
	}

	/**************************************************
	* This is the action class associated with the
	* close-all button, which closes all panels in
	* the tabbed pane on the right.
	*************************************************/
	private class CloseAllButtonAction extends AbstractAction
	{
		private static final long serialVersionUID = 1;

		public CloseAllButtonAction(String strName, Icon oIcon)
		{
			super(strName, oIcon);
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			// Close all panels in the tabbed pane on the top right
			closeAllPanels();
		}
	}

	/*******************************************************
	* This class is the action class associated with the
	* Open Event Logger button on the toolbar.
	********************************************************/
	private class EventLoggerButtonAction extends AbstractAction
	{
		private static final long serialVersionUID = 1;

		public EventLoggerButtonAction(String strName, Icon oIcon)
		{
			super(strName, oIcon);
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to open the event logger panel
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.displayEventLogger();
			}
		}
	}


	/**************************************************
	* This class is the action class associated with
	* the Open Macro Player button on the toolbar.
	**************************************************/
	private class ZalveViaButtonAction extends AbstractAction
	{
		private static final long serialVersionUID = 1;

		public ZalveViaButtonAction(String strName, Icon oIcon)
		{
			super(strName, oIcon);
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to open the macro player panel
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.displayZalveVia();
			}
		}
	}


	/*************************************************
	* This class is the action class associated with
	* a defined button to instantiate an XML panel
	* It gets the active navigator from the top left
	* tabbed pane.
	**************************************************/
	private class CXMLPanelButtonAction extends AbstractAction
	{
		private String m_strFileName;
		private String m_strText;
		private static final long serialVersionUID = 1;

		public CXMLPanelButtonAction(String strText, String strFileName, Icon oIcon)
		{
			super(strText, oIcon);
			m_strText = strText;
			m_strFileName = strFileName;
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to open the XML panel
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.loadXMLFile(m_strFileName, m_strText);
			}
		}
	}


	/********************************************************
	* This class is the action class associated with
	* the basic drive setup button.  It gets the active
	* navigator from the top left tabbed pane.
	*********************************************************/
	private class CBasicDriveSetupButtonAction extends AbstractAction
	{
		private String m_strFileName;
		private static final long serialVersionUID = 1;

		public CBasicDriveSetupButtonAction(String strText, String strFileName, Icon oIcon)
		{
			super(strText, oIcon);
			m_strFileName = strFileName;
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to open the drive setup panel
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.loadBasicDriveSetup(m_strFileName);
			}
		}
	}


	/***********************************************
	* This class is the action class associated with
	* the motor database button.  It gets the active
	* navigator from the top left tabbed pane.
	***********************************************/
	private class CGarneRelButtonAction extends AbstractAction
	{
		private String m_strFileName;
		private String m_strText;
		private static final long serialVersionUID = 1;

		public CGarneRelButtonAction(String strText, String strFileName, Icon oIcon)
		{
			super(strText, oIcon);
			m_strText = strText;
			m_strFileName = strFileName;
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to display the motor database
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.displayGarneRel(m_strFileName, "", m_strText);
			}
		}
	}


// Panel class support
	/*********************************************************
	* This class is the action class associated with a button
	* which instantiates a panel class.
	**********************************************************/
	private class CPanelClassButtonAction extends AbstractAction
	{
		private String m_strFileName;
		private String m_strText;
		private static final long serialVersionUID = 1;

		public CPanelClassButtonAction(String strText, String strFileName, Icon oIcon)
		{
			super(strText, oIcon);
			m_strText = strText;
			m_strFileName = strFileName;
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to open the panel class
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.loadPanelClassFile(m_strFileName, m_strText);
			}
		}
	}


// Frame class support
	/*********************************************************
	* This class is the action class associated with a button
	* which instantiates a frame class.
	**********************************************************/
	private class CFrameClassButtonAction extends AbstractAction
	{
		private String m_strFileName;
		private String m_strText;
		private static final long serialVersionUID = 1;

		public CFrameClassButtonAction(String strText, String strFileName, Icon oIcon)
		{
			super(strText, oIcon);
			m_strText = strText;
			m_strFileName = strFileName;
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to open the frame class
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.loadFrameClassFile(m_strFileName, m_strText);
			}
		}
	}


// Script class support
	/*********************************************************
	* This class is the action class associated with a button
	* which instantiates a script class.
	**********************************************************/
	private class CScriptClassButtonAction extends AbstractAction
	{
		private String m_strFileName;
		private static final long serialVersionUID = 1;

		public CScriptClassButtonAction(String strText, String strFileName, Icon oIcon)
		{
			super(strText, oIcon);
			m_strFileName = strFileName;
		}

		public void actionPerformed(ActionEvent oEvent)
		{
			CNavigatorScrollPane oNavigatorScrollPane;

			// Get the active panel in the top-left tabbed pane
			oNavigatorScrollPane = (CNavigatorScrollPane) m_oTabbedPaneTopLeft.getSelectedComponent();

			// If there is an active panel tell it to load the script class
			if (oNavigatorScrollPane != null)
			{
				oNavigatorScrollPane.loadScriptClassFile(m_strFileName);
			}
		}
	}


	/******************************************************
	* This method adds a WindowListener to the application
	*******************************************************/
	private void addWindowListener()
	{
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeDriver();
			}

			public void windowOpened(WindowEvent e)
			{
				// Proportional divider locations only take effect once the panes have a real size,
				// which is why this is called from windowOpened and not from the constructor.
				adjustSplitPanes();
			}
		});
	}

	/*************************************************************************************
	* This method adds an AWTEventListener to the toolkit (of the application's frame)
	* which is used to detect a key press for emergency stop (escape, pause or ctrl+c key)
	**************************************************************************************/
	private void addEmergencyStopListeners()
	{
		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		// The emergency stop key binding is only installed when both the parameter number and the
		// action "Read" are configured. The action comparison is case-sensitive.
		String strParameterNumber = oRegistry.getEmergencyStopParameterNumber();
		// If an emergency stop parameter has been defined
		if (strParameterNumber != null)
		{
			// Only if the emergency stop action is 'Read' is the emergency stop
			// executed in response to the key-press event
			String strAction = oRegistry.getEmergencyStopParameterAction();
			if (strAction != null && strAction.equals("Read") == true)
			{
				// Add the AWTEventListener that executes the emergency stop
				addEmergencyStopAction(Integer.parseInt(strParameterNumber));
			}
		}
	}

	/**************************************************************
	* This method adds an AWTEventListener to the toolkit of
	* the application's frame.  The event listener does the
	* emergency stop action, when it detects the escape key,
	* pause key or ctrl+c key being pressed.
	***************************************************************/
	private void addEmergencyStopAction(final int iParameterNumber)
	{
		// Get the awt toolkit for the application window
		Toolkit oToolkit = getToolkit();

		// Add an awt event listener
		oToolkit.addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent oEvent)
			{
				int     iKeyCode;
				int     id;

				// Get the awt event id
				id = oEvent.getID();

				// If the awt event was a key press action
				if (id == KeyEvent.KEY_PRESSED)
				{
					KeyEvent oKeyEvent;

					oKeyEvent = (KeyEvent) oEvent;
					// Get the key code
					iKeyCode = oKeyEvent.getKeyCode();

					// If the escape key, the pause key or ctrl+c was pressed, execute the emergency stop
					if (iKeyCode == KeyEvent.VK_ESCAPE	// escape
					|| iKeyCode == KeyEvent.VK_PAUSE	// pause
					|| (oKeyEvent.isControlDown() && iKeyCode == KeyEvent.VK_C) ) // ctrl+c
					{
						System.out.println("AWTEvent occured, iKeyCode = " + iKeyCode);
						// This runs on the event dispatch thread at the moment of the key press.
						executeEmergencyStop(iParameterNumber);
					}

				}
			}
		    }
		, AWTEvent.KEY_EVENT_MASK);
	}

	/**************************************************************
	* This method requests the execution of the set emergency stop
	***************************************************************/
	private void executeEmergencyStop(int iParameterNumber)
	{
		// Get the controller
		IController oController = getActiveController();
		// Define a read parameter request
		CControllerRequest oControllerRequest = new CControllerRequest();
		// Id 3 marks this as the emergency-stop read in onControllerReply, which does not act on
		// its reply. The request is built before the controller check, and nothing is sent when no
		// navigator tab is selected.
		oControllerRequest.initialiseParameterReadRequest(this, 3, iParameterNumber);
		// Make the request, if there is an active controller
		if (oController != null)
		{
			oController.request(oControllerRequest);
		}
	}

	/*********************************************************
	* This method positions the split pane dividers and sets
	* their resize weights, then remembers the resulting
	* divider locations.  It is called when the window is
	* first opened.
	*********************************************************/
	private void adjustSplitPanes()
	{
		// The resize weight matches the starting split, so extra space is shared in the same
		// ratio. For example, with 700 pixels available the main divider sits near 539.
		m_oMainSplitPane.setDividerLocation(0.77);
		m_oMainSplitPane.setResizeWeight(0.77);

		m_oUpperSplitPane.setDividerLocation(0.3);
		m_oUpperSplitPane.setResizeWeight(0.3);

		m_oLowerSplitPane.setDividerLocation(0.6);
		m_oLowerSplitPane.setResizeWeight(0.6);

		// The locations are saved here as the starting values for the View menu restores.
		m_iUpperSplitPaneDividerLocation = m_oUpperSplitPane.getDividerLocation();
		m_iLowerSplitPaneDividerLocation = m_oLowerSplitPane.getDividerLocation();
		m_iMainSplitPaneDividerLocation = m_oMainSplitPane.getDividerLocation();
	}

	/******************************************
	* This method launches the default driver
	******************************************/
	private void launchDriver()
	{
		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		try
		{
			// Get the name of the default driver
			String strDrivername = oRegistry.getDefaultDriver();

			// Launch the driver
			Runtime.getRuntime().exec(strDrivername);
		}
		catch (IOException oIOException)
		{
			System.out.println("IOException trying to launch driver");
		}
	}


	/******************************************************
	* This method connects to the driver using a socket
	* connection to the host and port stored in the
	* application preferences registry.
	*******************************************************/
	private void connectToDriver()
	{
		// This timer is used to give the application
		// and the driver time to start up

		ActionListener oActionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent oEvent)
			{

				// Get the application preferences registry
				CApplicationPreferencesRegistry oRegistry = CApplicationPreferencesRegistry.getInstance();

				String strHostName = oRegistry.getDriverHostName();
				int iPort = oRegistry.getDriverPort();

				CDriverProxyRequest oRequest = new CDriverProxyRequest();
				// Id 1 sends the open reply to the connection branch of onProxyReply, which
				// retries or finishes start-up.
				oRequest.initialiseSocketOpenRequest(strHostName, iPort, CMainFrame.this, 1);

				CSocketsDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();
				oDriverProxy.request(oRequest);

				// The count goes up when the attempt is sent, not when it fails, so the retry test
				// in onProxyReply sees the attempt already counted.
				m_iConnectionAttempts++;
			}
		};
		// Create a one-shot timer
		Timer oTimer = new Timer(1000, oActionListener);
		oTimer.setRepeats(false);
		oTimer.start();
	}

	private void disconnectFromDriver()
	{
		// Create a CDriverProxyRequest object
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		// Id 2 is only logged in onProxyReply.
		oRequest.initialiseSocketCloseRequest(this, 2);

		// Pass the request to the CSocketsDriverProxy object
		CSocketsDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();

		oDriverProxy.request(oRequest);
	}

	private void closeDriver()
	{
		// Create a CDriverProxyRequest object
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		// Id 3 ends the process when its reply arrives.
		oRequest.initialiseCloseDriverRequest(this, 3);

		// Pass the request to the CSocketsDriverProxy object
		CSocketsDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();

		oDriverProxy.request(oRequest);
	}

	/**************************************************************
	* This method obtains the application options registry, loaded
	* from the application's configuration options file.  It also
	* sets the main application frame in the application options
	* registry (i.e. 'this').
	***************************************************************/
	private void loadApplicationOptionsRegistry(String strConfigurationFile)
	{
		// Set the name of the application options registry file
		CApplicationOptionsRegistry.setApplicationConfigurationFile(strConfigurationFile);
		// Get the application options registry
		// The application options object will be loaded as part
		// of the call to getInstance
		CApplicationOptionsRegistry.getInstance();
		// Set the main application frame
		CApplicationOptionsRegistry.setMainApplicationFrame(this);
	}

	/****************************************************************
	* This method loads the unit conversion information (from file)
	*****************************************************************/
	private void loadUnitConverter()
	{
		// Get the pathname for the unit converter file
		String strFileName = CApplicationOptionsRegistry.getInstance().getUnitConverterAvailableUnitsFile();

		// Get the unit converter and load its definitions from file
		CUnitConverter oUnitConverter = CUnitConverter.getInstance();
		try
		{
			oUnitConverter.loadUnits(strFileName);
		}
		catch (Exception oException)
		{
			// The message is read but not used. The user only sees the generic dialog.
			String Msg = oException.getMessage();	// Helpful if we want to trace the exception
			JOptionPane.showMessageDialog(this, "Exception loading unit converter file (CMainFrame)");
		}
	}

	/************************************************************************************************
	* This method does the loading of the default controller parameter database.  The default is
	* read from the application options registry.  If the 'LASTUSED' keyword has been specified,
	* the last used database file is read from the application preferences registry, and loaded if
	* it exists in the configuration directory.  Otherwise the initial value defined in the
	* application options registry is loaded.  If the keyword was not specified, the specified
	* default database file is loaded.
	*************************************************************************************************/
	private void loadDefaultDravaVik()
	{
		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		// Get the default controller parameter database file from the default configuration settings file
		String strDatabaseFile = oRegistry.getDefaultDatabase();

		// If the keyword 'LASTUSED' was specified
		if (strDatabaseFile.equals("LASTUSED"))
		{
			// Get the key to use when retrieving the last used database from the application preferences registry
			String strDatabasePreferencesKey = oRegistry.getDefaultDatabasePreferencesKey();
			// Get the first database file to use if none specified in the application preferences registry
			String strDatabasePreferencesInitialValue = oRegistry.getDefaultDatabasePreferencesInitialValue();

			String strFileName;

			// Get the application preferences registry
			CApplicationPreferencesRegistry oPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
			// Get the last used controller parameter database
			strFileName = oPreferencesRegistry.getLastUsedDravaVik(strDatabasePreferencesKey, strDatabasePreferencesInitialValue);

			// If the database file exists
			if (doesFileExistInConfiguration(strFileName) != false)
			{
				// Load the last used database file
				loadDravaVik(strFileName);
			}
			else
			{
				// Load the initial database file defined in the default configuration settings file
				loadDravaVik(strDatabasePreferencesInitialValue);
			}

		}
		else
		{
			loadDravaVik(strDatabaseFile);
		}
	}

	/************************************************************************
	* This method determines  if a file exists in the specified configuration
	* directory
	*************************************************************************/
	private boolean doesFileExistInConfiguration(String strFileName)
	{
		boolean bFlag;

		bFlag = false;

		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();
		// Get the configuration path
		String strPathName = oRegistry.getConfigurationPath();

		// Concatenate the file name onto the path name
		try
		{
			// Existence is inferred from getPathForFile not throwing FileNotFoundException. On
			// another IOException the flag stays false after the dialog.
			strFileName = oRegistry.getPathForFile(strPathName, strFileName);

			// If we've reached this point it means that the file exists.
			bFlag = true;
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			bFlag = false;
		}
		catch (IOException oIOException)
		{
			JOptionPane.showMessageDialog(this, "IOException loading controller parameter database (CMainFrame) " + strFileName);
		}

		return bFlag;
	}

	/********************************************************************
	* This method loads the specified controller parameter database file
	*********************************************************************/
	private void loadDravaVik(String strFileName)
	{
		m_oLogger.info("entering");
		m_oLogger.info("strDatabaseFile = " + strFileName);

		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();
		// Get the configuration path
		String strPathName = oRegistry.getConfigurationPath();

		try
		{
			// Get the controller parameter database object
			IDravaVik oDravaVik = CDravaVik.getInstance();

			// Concatenate the file name onto the path name
			strFileName = oRegistry.getPathForFile(strPathName, strFileName);

			// Try to load the database from file
			oDravaVik.load(strFileName);
		}
		catch (FileNotFoundException oFileNotFoundException)
		{
			JOptionPane.showMessageDialog(this, "FileNotFoundException loading controller parameter database (CMainFrame) " + strFileName);
		}
		catch (IOException oIOException)
		{
			JOptionPane.showMessageDialog(this, "IOException loading controller parameter database (CMainFrame) " + strFileName);
		}
	}

	/***********************************************************************
	* This method executes the startup script which was defined in
	* the default configuration settings file.
	***********************************************************************/
	public void executeStartupScript()
	{
		IController oController;
		IClassScript oClassScript;

		// Get the name of the startup script, if any
		String strStartupScript = CApplicationOptionsRegistry.getInstance().getStartupScript();

		// Get the currently active controller (to pass to the startup script)
		oController = getActiveController();

		if (strStartupScript != null)
		{
			// Execute the specified script class
			try
			{
				// Instantiate the script class and execute it
				oClassScript = (IClassScript) Class.forName(strStartupScript).newInstance();
				oClassScript.execute(this, oController);
			}
			catch (ClassNotFoundException oException)
			{
				System.out.println("Class " + strStartupScript + " not found exception");
			}
			catch (InstantiationException oException)
			{
				System.out.println("Instantiation Exception when trying to instantiate class " + strStartupScript);
			}
			catch (IllegalAccessException oException)
			{
				System.out.println("IllegalAccessException when trying to instantiate class " + strStartupScript);
			}
		}
	}

	/***********************************************************************
	* This method does the autoload of the controller parameter database
	* It is called when the driver proxy successfully opens a connection,
	* so that the identification parameters can be read from the controller.
	**********************************************************************/
	public void autoLoadDravaVik()
	{
		m_oLogger.info("entering");

		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		// Get the AutomaticIdentificationEnabled option value ('TRUE', 'CUSTOM' or other)
		String strFlag = oRegistry.getAutomaticIdentificationEnabled();

		// If the flag is set to 'TRUE'
		if (strFlag.equals("TRUE"))
		{
			// Get the controller interface corresponding to the currently active connection
			IController oController = getActiveController();

			if (oController == null)
			{
				// Alert the user that there is no navigator panel
				JOptionPane.showMessageDialog(this, "Error: no currently active navigator panel!");
				return;
			}

			// Send two requests.
			// The first request is for the contents of the first ID field
			// The second request is for the contents of the second ID field
			// If both of these requests are successful we try to find an entry in the
			// lookup table within the application options registry.  If an entry is
			// found that database is loaded.  If no entry is found an information
			// is shown to the user in the form of a JOptionPane

			//
			// Note = this method doesn't actually load the database
			// file, it simply causes the parameter database ID request to
			// take place. The  loading of the database file is only
			// done in the callback procedure, dependent upon the response
			// received from the controller.
			//
			// The second (and last) parameter database ID request returns
			// with indication that the following method should be called:
			//      onParameterDatabaseIDResponse
			//

			// Get the numbers of the parameters to read in order to
			// get the two parts of the firmware identification number.
			String strParameter1Number = oRegistry.getDatabaseIdentificationParameter1Number();
			String strParameter2Number = oRegistry.getDatabaseIdentificationParameter2Number();
			// Get the number of fraction digits to use for the
			// identification parameter values
			String strParameter1NumberFractionDigits = oRegistry.getDatabaseIdentificationParameter1FractionDigits();
			String strParameter2NumberFractionDigits = oRegistry.getDatabaseIdentificationParameter2FractionDigits();

			// Convert the numbers from strings to integers
			int iParameter1Number = Integer.parseInt(strParameter1Number);
			int iParameter2Number = Integer.parseInt(strParameter2Number);
			int iParameter1NumberFractionDigits = Integer.parseInt(strParameter1NumberFractionDigits);
			int iParameter2NumberFractionDigits = Integer.parseInt(strParameter2NumberFractionDigits);

			// Instantiate a CControllerRequest object
			CControllerRequest oControllerRequest = new CControllerRequest();
			// Ids 1 and 2 are matched in onControllerReply. Request 1 is sent first because the
			// lookup starts when reply 2 arrives and needs value 1 to be stored by then.
			oControllerRequest.initialiseParameterReadRequest(this, 1, iParameter1Number);
			oControllerRequest.setFractionDigits(iParameter1NumberFractionDigits);

			// Request the first parameter
			oController.request(oControllerRequest);

			// Instantiate a second CControllerRequest object
			CControllerRequest oControllerRequest2 = new CControllerRequest();
			oControllerRequest2.initialiseParameterReadRequest(this, 2, iParameter2Number);
			oControllerRequest2.setFractionDigits(iParameter2NumberFractionDigits);

			// Request the second parameter
			oController.request(oControllerRequest2);
		}
		else if (strFlag.equals("CUSTOM"))
		{
			// Instantiate the specified class
			// Get the database manager class name
			String strDatabaseManagerClass = oRegistry.getDatabaseManagerClass();

			try
			{
				m_oLogger.info("custom database");
				// Instantiate the controller database manager class
				IDravaVikManager oControllerDatabaseManager;
				// The manager class needs a public no-argument constructor. It is given this frame
				// first so that loadDatabase can reach the frame.
				oControllerDatabaseManager = (IDravaVikManager) Class.forName(strDatabaseManagerClass).newInstance();

				// Initialise the controller database manager
				oControllerDatabaseManager.initialise(this);

				// Ask the manager to load the database
				oControllerDatabaseManager.loadDatabase();
			}
			catch (ClassNotFoundException oException)
			{
				System.out.println("Class " + strDatabaseManagerClass + " not found exception");
			}
			catch (InstantiationException oException)
			{
				System.out.println("Instantiation Exception when trying to instantiate class " + strDatabaseManagerClass);
			}
			catch (IllegalAccessException oException)
			{
				System.out.println("IllegalAccessException when trying to instantiate class " + strDatabaseManagerClass);
			}
		}
		else
		{
			// Otherwise, just load the database specified in the application options registry file
			loadDefaultDravaVik();
		}
	}

	/*************************************************
	* This function is called from within
	* onControllerReply when the reply to the second
	* parameter database ID request is received.
	**************************************************/
	private void onParameterDatabaseIDResponse()
	{
		// If an error occured and the string value obtained is 'N/A'
		if (m_strValueStringDatabaseIdentificationParameter1.equals("N/A"))
		{
			// Alert the user that communication with the controller failed
			JOptionPane.showMessageDialog(this, "Error: unable to communicate correctly with controller!");

			// Open the dialog
			CDatabaseDetectOptionDlg oDialog = new CDatabaseDetectOptionDlg(this);

			// Get the pressed return code
			int iReturnCode = oDialog.getReturnCode();
			// 1 retries the identification, 2 switches the driver to demo mode, and 3 closes the
			// driver and so exits the application. Any other code does nothing more.
			switch (iReturnCode)
			{
			case 1:
				// Re-try the auto-load of the database
				autoLoadDravaVik();
				break;

			case 2:
				switchToDemoMode();
				break;

			case 3:
				closeDriver();
				break;
			}

			return;
		}

		// If an error occured and the string value obtained is 'N/A'
		if (m_strValueStringDatabaseIdentificationParameter2.equals("N/A"))
		{
			// Alert the user that communication with the controller failed
			JOptionPane.showMessageDialog(this, "Error: unable to communicate correctly with controller!");
			return;
		}

		// Lookup the two values in the parameter and extract the filename
		String strFileName = CMainFrame.this.lookupDravaVikInfo(
			m_strValueStringDatabaseIdentificationParameter1, m_strValueStringDatabaseIdentificationParameter2);

		// If the value was found
		if (strFileName != null)
		{
			// Load the specified file
			loadDravaVik(strFileName);
			// Display an information dialog
			JOptionPane.showMessageDialog(this, "Firmware version detected successfully!" + "\nFirmware version "
				+ m_strValueStringDatabaseIdentificationParameter1 + "\n" + "Checksum "
				+ m_strValueStringDatabaseIdentificationParameter2);
		}
		else
		{
			// Alert the user that the database detection was unsuccessful
			JOptionPane.showMessageDialog(this, "The correct parameter database for this controller is not available!");
			// Switch to the demo mode connection
			switchToDemoMode();
		}
	}

	/**************************************************************************
	* This function is called from within onParameterDatabaseIDResponse when
	* the controller parameter identification information has been obtained.
	* It looks up the database file name associated with the specified
	* identification values and returns it to the caller.  If no matching
	* entry is found, then null is returned.
	***************************************************************************/
	private String lookupDravaVikInfo(String strFirmwareVersion, String strChecksum)
	{
		int iControlIndex;
		CApplicationOptionsRegistry.CDravaVikLookupInfo oInfo;

		String strFileName;
		String strLookupFirmwareVersion;
		String strLookupChecksum;

		strFileName = null;
		oInfo = null;

		// Get the application options registry
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		// Get the vector of controller parameter database lookup information
		Vector oVector = oRegistry.getParameterDatabaseLookupInfoVector();

		oInfo = null;

		// For each item in the vector
		int iCount = oVector.size();
		// The loop does not stop at the first match, so when entries are duplicated the last one
		// wins for both the file name and the macro directory.
		for (iControlIndex = 0; iControlIndex < iCount; iControlIndex++)
		{
			// Get the item
			oInfo = (CApplicationOptionsRegistry.CDravaVikLookupInfo) oVector.get(iControlIndex);

			// Get the firmware version and checksum from the item
			strLookupFirmwareVersion = oInfo.getIdentificationParameter1Value();
			strLookupChecksum = oInfo.getIdentificationParameter2Value();

			// Compare the obtained identification information
			// If it matches
			if (strLookupFirmwareVersion.equals(strFirmwareVersion) && strLookupChecksum.equals(strChecksum))
			{
				// Remember the database file name
				strFileName = oInfo.getDatabaseFileName();

				// Also set the corresponding macro directory as the active one
				oRegistry.setActiveMacroDirectory(oInfo.getMacroDirectory());
			}
		}

		// Return the file name to the caller
		return strFileName;
	}


	private void switchToDemoMode()
	{
		// Create a CDriverProxyRequest object
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		// Id 4 is only logged in onProxyReply.
		oRequest.initialiseSwitchToDemoModeRequest(this, 4);

		// Pass the request to the CSocketsDriverProxy object
		CSocketsDriverProxy oDriverProxy = CSocketsDriverProxy.getInstance();

		oDriverProxy.request(oRequest);
	}

	private void autoLoadInitialPanel()
	{
		CNavigatorPanel oNavigatorPanel;

		// Get the initial panel file name and node label
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();

		String strFileName = oRegistry.getInitialPanelFileName();
		String strNodeLabel = oRegistry.getInitialPanelNodeLabel();

		// If both strings are non-null
		if (strFileName != null && strNodeLabel != null)
		{
			oNavigatorPanel = getActiveNavigator();
			oNavigatorPanel.loadPanelClassFile(strFileName, strNodeLabel);
		}
	}

	private void setApplicationTitle()
	{
		setTitle(CApplicationOptionsRegistry.getInstance().getApplicationTitle());
	}

	private void setApplicationIcon()
	{
		String strApplicationIcon = CApplicationOptionsRegistry.getInstance().getApplicationIcon();

		// The icon is looked up on the class path under the configured name, not in the
		// configuration directory.
		setIconImage(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource(strApplicationIcon)));
	}

	private void requestAccessLevelUpdate()
	{
		System.out.println("CMainFrame.requestAccessLevelUpdate - entering");
		IController oController;

		oController = getActiveController();

		// Nothing is requested when no navigator tab is selected.
		if (oController != null)
		{
			System.out.println("CMainFrame.requestAccessLevelUpdate - oController != null");
			// Request an update of the command level
			oController.getAccessManager().requestAccessLevelUpdate();
		}
	}

}
