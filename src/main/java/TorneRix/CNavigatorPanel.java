package TorneRix;

import Controller.CAccessManagerDefault;
import Controller.CController;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerStateListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class CNavigatorPanel extends JPanel implements IDockablePanel, IControllerStateListener
{
	private static final long serialVersionUID = 1L;
	
	// owner Frame
	private Frame m_oOwnerFrame;
	// the controller associated with this navigator
	private IController m_oController;
	// the tree
	private JTree m_oTree = null;
	// our panel is in a tabbed pane (but not literally) 
	private CUndockableTabbedPane m_oTabbedPaneTopLeft;
	// additional panels we use
	private CUndockableTabbedPane m_oTabbedPaneTopRight;
	private CUndockableTabbedPane m_oTabbedPaneBottomLeft;
	private CUndockableTabbedPane m_oTabbedPaneBottomRight;
	private CBasicDriveSetupPanel m_oBasicDriveSetupPanel;
	// class members for set up
	private String m_strLabel;
	private Component m_oOwnerComponent;		// for controller address change notifications
	
	public void setTabbedPaneTopRight(CUndockableTabbedPane a_oTabbedPaneTopRight)
	{
		m_oTabbedPaneTopRight = a_oTabbedPaneTopRight;
	}
	public void setTabbedPaneBottomLeft(CUndockableTabbedPane a_oTabbedPaneBottomLeft)
	{
		m_oTabbedPaneBottomLeft = a_oTabbedPaneBottomLeft;
	}
	public void setTabbedPaneBottomRight(CUndockableTabbedPane a_oTabbedPaneBottomRight)
	{
		m_oTabbedPaneBottomRight = a_oTabbedPaneBottomRight;
	}
	public void setBasicDriveSetupPanel(CBasicDriveSetupPanel a_oBasicDriveSetupPanel)
	{
		m_oBasicDriveSetupPanel = a_oBasicDriveSetupPanel;
	}
	public void setOwnerComponent(Component a_oOwnerComponent)
	{
		m_oOwnerComponent = a_oOwnerComponent;
	}
	public IController getController()
	{
		return m_oController;
	}
	/*
	 ***************************************************************************
	 * IDockablePanel implementation
	 ***************************************************************************
	 */
	public String getNodeLabel()
	{
		return m_strLabel;
	}
	public String getIdentifier()
	{
		return "null";
	}
	
	/**
	 * We'll generally have one controller and one tree
	 * In certain circumstances we may have more than one tree, but even so they'll all use the same
	 * controller. So we'll put everything in the CONTROLLER panel.
	 */
	public CNavigatorPanel(CUndockableTabbedPane a_oTabbedPane,
						   Frame				 a_oOwnerFrame,
						   String				 a_strNavigatorFile,
						   String				 a_strLabel)
	{
		// The order below matters. The controller must exist before the access manager and the
		// tree, because createTree updates the controller address. The listener is attached last.
		m_oTabbedPaneTopLeft = a_oTabbedPane;
		m_oOwnerFrame = a_oOwnerFrame;
		m_strLabel = a_strLabel;
		
		// instantiate our controller object
		instantiateController();
		// and our access manager
		IAccessManager oAccessManager = instantiateAccessManager();
		// and connect them
		m_oController.setAccessManager(oAccessManager);
		// at last, load up the navigation tree
		createTree(a_strNavigatorFile);
		// and make ourselves visible
		setBackground(Color.white);
		setVisible(true);
		// attach ourselves to the controller
		attachToController();
	}
	
	// actions we have to perform on close
	public void onClose()
	{
		// This must balance attachToController in the constructor, or the controller keeps a
		// reference to a closed panel.
		m_oController.detachStateListener(this);
	}
	
	// IControllerStateListener implementation
	// we generate this pseudo-event when the controller address changes
	public void onControllerAddressChange()
	{
		int iControllerAddress = m_oController.getControllerAddress();
		// notify the JTabbedPane that the controller address changed
		m_oTabbedPaneTopLeft.onControllerAddressChange(m_oOwnerComponent, iControllerAddress, m_strLabel);
	}
	
	// this we don't care about
	// IControllerStateListener implementation
	// we generate this pseudo-event when the access level changes
	public void onControllerAccessLevelChange(){}
	
	/**
	 * Create controller object
	 * The controller object may be a decorator
	 */
	private void instantiateController()
	{
		// We support both controllers and decorated controllers
		String strControllerDecorator = CApplicationOptionsRegistry.getInstance().getControllerDecorator();
		
		// With no decorator configured, the plain controller is used. The decorator must be the
		// fully qualified name of an IController class that has a public no-argument constructor.
		if (strControllerDecorator == null)		// normal controller
			m_oController = new CController();
		else									// wrapped controller
		{
	        try
	        {
	        	// get a reference to the class
	        	Class<?> oControllerClass = Class.forName(strControllerDecorator);
	        	// instantiate an object of the class
	        	m_oController = (IController)(oControllerClass.newInstance());
 			}
			catch(ClassNotFoundException oException) {System.out.println("Class " + strControllerDecorator + " not found exception");}
	        catch(InstantiationException oException) {System.out.println("Instantiation Exception when trying to instantiate class " + strControllerDecorator);}
	        catch(IllegalAccessException oException) {System.out.println("IllegalAccessException when trying to instantiate class " + strControllerDecorator);}
	        // fall back to the plain controller if the decorator could not be created
	        if (m_oController == null)
	        {
	        	JOptionPane.showMessageDialog(m_oOwnerFrame, "Controller decorator " + strControllerDecorator + " could not be created, the standard controller is used");
	        	m_oController = new CController();
	        }
		}
	}
	
	/**
	 * Create access manager object
	 * The access manager object may be a custom type
	 */
	private IAccessManager instantiateAccessManager()
	{
		IAccessManager oAccessManager = null;
		// We support both out of the box and custom accessManagers
		String strAccessManager = CApplicationOptionsRegistry.getInstance().getAccessManager();
		
		// Either way, the access manager gets the controller, so the controller must be created
		// first. A failed custom load falls back to the standard access manager.
		if (strAccessManager == null)		// standard access manager
		{
			oAccessManager = new CAccessManagerDefault();
			// tell it about the controller
			oAccessManager.setController(m_oController);
		}
		else								// custom access manager
		{
	        try
	        {
	        	// get a reference to the class
	        	Class<?> accessManagerClass = Class.forName(strAccessManager);
	        	// instantiate an object of the class
	        	oAccessManager = (IAccessManager)(accessManagerClass.newInstance());
	        	// tell it about the controller
	        	oAccessManager.setController(m_oController);
 			}
			catch(ClassNotFoundException oException) {System.out.println("Class " + strAccessManager + " not found exception");}
	        catch(InstantiationException oException) {System.out.println("Instantiation Exception when trying to instantiate class " + strAccessManager);}
	        catch(IllegalAccessException oException) {System.out.println("IllegalAccessException when trying to instantiate class " + strAccessManager);}
	        // fall back to the standard access manager if the custom one could not be created
	        if (oAccessManager == null)
	        {
	        	JOptionPane.showMessageDialog(m_oOwnerFrame, "Access manager " + strAccessManager + " could not be created, the standard access manager is used");
	        	oAccessManager = new CAccessManagerDefault();
	        	oAccessManager.setController(m_oController);
	        }
		}
		return oAccessManager;
	}
	
	
	/**
	 * Create the links between us and the controller and vice versa
	 */
	private void attachToController()
	{
		// connect tree panel to controller as a state listener
		m_oController.attachStateListener(this);
	}
	
	/**
	 * Load the contents of the navigation tree from an XML file
	 */
	public void createTree(String a_strNavFile)
	{
		FileInputStream oInputStream = null;
		try
		{
			// If the file is missing, the dialog is shown but parsing still goes ahead with a null
			// stream. The outcome then depends on how SAXBuilder handles a null input.
			oInputStream = new FileInputStream(a_strNavFile);
		}
		catch(FileNotFoundException oException) {JOptionPane.showMessageDialog(this, "XML navigator definition file not found " + a_strNavFile);}
		// load into JDOM
		final SAXBuilder oBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		Document oDoc = null;
		try
		{
			oDoc = oBuilder.build(oInputStream);
			Element oRootElement = oDoc.getRootElement();
			Namespace oNameSpace = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");
			Element oNavigatorElement = oRootElement.getChild("Navigator", oNameSpace);
			// Navigator, RootLabel and DefaultControllerAddress must all be present in the
			// namespace above. A missing one leads to getText or getChild on null.
			String strRootNodeLabel = (oNavigatorElement.getChild("RootLabel", oNameSpace)).getText();
			// there may be an associated controller address
			int iControllerAddress = Integer.parseInt((oNavigatorElement.getChild("DefaultControllerAddress", oNameSpace)).getText());
			// The default address is pushed to the controller before the tree exists. Registered
			// listeners may be notified here, but this panel is not attached until the end of the
			// constructor.
			m_oController.updateControllerAddress(iControllerAddress);
			// Create the root node.
			DefaultMutableTreeNode oRootNode = new DefaultMutableTreeNode(strRootNodeLabel);
			// We'll simply add all the nodes, maintaining the same order as in the XML
			addNodes(oNavigatorElement.getChildren(), oRootNode, oNameSpace);
			// remove existing tree if necessary
			if (m_oTree != null)
				remove(m_oTree);
			// Create a tree that allows one selection at a time.
			final JTree oTree = new JTree(oRootNode);
			m_oTree = oTree;
			// With single selection, getSelectionPath in the Enter handler returns the one node
			// the user picked.
			oTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			add(oTree, BorderLayout.CENTER);
			// add listener for clicks on the tree node
			addDoubleClickListener(oTree);
			// add listener for enter key
			addEnterKeyListener(oTree);
			// Validate
			revalidate();
		}
		catch(JDOMException oException){JOptionPane.showMessageDialog(this, "SAXBuilder.build exception on " + a_strNavFile);}
		catch(IOException oException){JOptionPane.showMessageDialog(this, "IO Exception: Error opening XML navigator definition file");}
	}
	
	/**
	 * Add nodes from under "Node" element to node root.
	 */
	private void addNodes(List<?> a_oElementListChildren, DefaultMutableTreeNode a_oRootNode, Namespace a_oNameSpace)
	{
		// Each child is cast to Element, so the list must contain only Elements. JDOM
		// getChildren() returns element children only.
		for (Iterator<?> oIter = a_oElementListChildren.iterator(); oIter.hasNext();)
		{
			Element oNodeElement = (Element)(oIter.next());
			String strType = oNodeElement.getName();
			// The name is compared to "Node" and "Leaf" exactly and case-sensitively. Elements
			// with other names, such as RootLabel or DefaultControllerAddress under Navigator, are
			// skipped.
			if (strType.equals("Node"))
			{
				String strLabel = (oNodeElement.getChild("Label", a_oNameSpace)).getText();
				// Branch nodes carry empty type and file strings. So if one is ever opened as a
				// leaf, the type matches nothing in open().
				DefaultMutableTreeNode oBranchNode = new DefaultMutableTreeNode(new CLeafNodeInfo(strLabel, "", ""));
				a_oRootNode.add(oBranchNode);
				// Recursion: add child nodes from Node Element
				addNodes(oNodeElement.getChildren(), oBranchNode, a_oNameSpace);
			}
			else if (strType.equals("Leaf"))
			{
				// Label, Type and File must all be present on a Leaf; if one is missing, getText
				// is called on null. Extra and AccessLevel are optional. Their defaults are an
				// empty string and 0.
				String strLabel = (oNodeElement.getChild("Label", a_oNameSpace)).getText();
				String strTypeValue = (oNodeElement.getChild("Type", a_oNameSpace)).getText();
				String strFile = (oNodeElement.getChild("File", a_oNameSpace)).getText();
				String strExtra = "";
				int iAccessLevel = 0;
				Element oExtraElement = oNodeElement.getChild("Extra", a_oNameSpace);
				Element oAccessElement = oNodeElement.getChild("AccessLevel", a_oNameSpace);
				if (oAccessElement != null)
					iAccessLevel = Integer.parseInt(oAccessElement.getText());
				// A leaf with an Extra element gets the constructor that takes the extra string,
				// so its access level stays 0. This happens even when an AccessLevel element is
				// present and was parsed just above.
				if (oExtraElement != null)
				{
					strExtra = oExtraElement.getText();
					a_oRootNode.add(new DefaultMutableTreeNode(new CLeafNodeInfo(strLabel, strTypeValue, strFile, strExtra)));
				}
				else
					a_oRootNode.add(new DefaultMutableTreeNode(new CLeafNodeInfo(strLabel, strTypeValue, strFile, iAccessLevel)));
			}
		}
	}
	
	/**
	 * Define the action to take when enter is pressed on the tree node (same as a click)
	 */
	private void addEnterKeyListener(final JTree a_oTree)
	{
		a_oTree.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
			    if (e.getKeyCode()==KeyEvent.VK_ENTER)
			    {
			    	System.out.println("enter key pressed");
					// get the selected leaf
					TreePath selPath = a_oTree.getSelectionPath();
					if (selPath != null)
						openLeaf(selPath);
			    }
			}
		});
	}
	
	/**
	 * Define the action to take when something is clicked on the tree node
	 */
	private void addDoubleClickListener(final JTree a_oTree)
	{
		a_oTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Row and path are both looked up from the same click point; a row of -1 means the
				// click missed every node, and then the path is null, so the row test is what
				// keeps openLeaf from getting a null path.
				int iSelRow = a_oTree.getRowForLocation(e.getX(), e.getY());
				TreePath oSelPath = a_oTree.getPathForLocation(e.getX(), e.getY());
				// Any single click opens the node, so the name "double click" does not match the
				// behaviour. Extra clicks in the same burst (count 2 and up) are ignored, so a
				// double click opens the item once, not twice.
				if (iSelRow != -1 && e.getClickCount() == 1)
					openLeaf(oSelPath);
			}
		});
	}
	
	/**
	 * Action to take when opening leaf node
	 */
	private void openLeaf(TreePath a_oTreePath)
	{
		// Every node in the tree holds a CLeafNodeInfo, except the root, which holds a plain
		// String label. A root with no children counts as a leaf, and then this cast fails.
		DefaultMutableTreeNode oNode = (DefaultMutableTreeNode)(a_oTreePath.getLastPathComponent());
		// only activate for leaf nodes
		if (!oNode.isLeaf())
		{
			return;
		}
		else
		{
			CLeafNodeInfo oLeafNodeInfo = (CLeafNodeInfo)(oNode.getUserObject());
			String strFile = oLeafNodeInfo.getFileName();
			String strType = oLeafNodeInfo.getType();
			open(oLeafNodeInfo.getNodeLabel(), strType, strFile, oLeafNodeInfo.getAccessLevel(), oLeafNodeInfo.getExtra());
		}
	}
	
	/**
	 * Open the item of a tree leaf according to its type
	 */
	public void open(String a_strNodeLabel, String a_strType, String a_strFile, int a_iAccessLevel, String a_strExtra)
	{
		// The type strings are matched exactly and case-sensitively. An unknown type is silently
		// ignored. a_strType must not be null.
		if (a_strType.equals("XML"))
			loadXMLFile(a_strFile, a_strNodeLabel, a_iAccessLevel);
		else if (a_strType.equals("GRAPHIC_XML"))
			loadGraphicXMLFile(a_strFile, a_strNodeLabel);
		else if (a_strType.equals("PANEL_CLASS"))
			loadPanelClassFile(a_strFile, a_strNodeLabel);
		else if (a_strType.equals("FRAME_CLASS"))
			loadFrameClassFile(a_strFile, a_strNodeLabel);
		else if (a_strType.equals("SCRIPT_CLASS"))
			loadScriptClassFile(a_strFile);
		else if (a_strType.equals("DIALOG_CLASS"))
			loadDialogClassFile(a_strFile);
		else if (a_strType.equals("EXECUTABLE"))
			launchExecutable(a_strFile);
		else if (a_strType.equals("PARAMETER_DATABASE"))
			displayDravaVik(a_strNodeLabel);
		else if (a_strType.equals("MOTOR_DATABASE"))
			displayGarneRel(a_strFile, a_strExtra, a_strExtra+a_strNodeLabel);
		else if (a_strType.equals("BASIC_DRIVE_SETUP"))
			loadBasicDriveSetup(a_strFile);
		else if (a_strType.equals("EVENT_LOGGER"))
			displayEventLogger(a_strNodeLabel);
		else if (a_strType.equals("MACRO_PLAYER"))
			displayZalveVia(a_strNodeLabel);
		else if (a_strType.equals("SERIAL_PROTOCOL_INFORMATION"))
			displaySerialProtocolInformationDlg();
		else if (a_strType.equals("PASSWORD"))
			displayPasswordDlg();
		else if (a_strType.equals("UNIT_SELECTION"))
			displayUnitSelectionDlg();
	}
	
	/**
	 * Load and render a panel with controls
	 */
	public void loadXMLFile(String a_strXMLFile, String a_strNodeLabel)
	{
        loadXMLFile(a_strXMLFile, a_strNodeLabel, 0);
	}
	
	/**
	 * Load and render a panel with controls
	 */
	public void loadXMLFile(String a_strXMLFile, String a_strNodeLabel, int a_iAccessLevel)
	{
		// check access level first
		if (m_oController.getAccessManager().getAccessLevel() < a_iAccessLevel)
		{
			JOptionPane.showMessageDialog(m_oOwnerFrame, "Insufficient access level to display panel!");
			return;
		}
		try
		{
			// get path from config path and XML file name
			CApplicationOptionsRegistry oAppRegistry = CApplicationOptionsRegistry.getInstance();
			String strConfigPath = oAppRegistry.getConfigurationPath();
			// getPathForFile joins the configuration path and the file name, so the duplicate
			// check below uses the resolved path.
			a_strXMLFile = oAppRegistry.getPathForFile(strConfigPath, a_strXMLFile);
			
			// check if the panel is already loaded
			// key is a_strNodeLabel
			if (!(m_oTabbedPaneTopRight.isPanelLoaded(m_oController, a_strNodeLabel, a_strXMLFile)))
			{
				CXMLGeneratedPanel oPanel = new CXMLGeneratedPanel(m_oOwnerFrame,
																   m_oController,
																   a_strNodeLabel,
																   a_strXMLFile,
																   m_oTabbedPaneTopRight,
																   this);
	        	// get panel dialog title
	        	String strTitle = oPanel.getDialogTitle();
	        	// add the tab
	        	m_oTabbedPaneTopRight.addUndockableTab(strTitle, oPanel);
	        	// tell the controls on the tab the controller address
	        	oPanel.onControllerAddressChange();
			}
		}
		catch(FileNotFoundException oException) {JOptionPane.showMessageDialog(null, "XML dialog definition file not found " + a_strXMLFile);}
	}
	
	/**
	 * Load and render a panel with graphic controls
	 */
	public void loadGraphicXMLFile(String a_strXMLFile, String a_strNodeLabel)
	{
		// check if the panel is already loaded
		if (!(m_oTabbedPaneTopRight.isPanelLoaded(m_oController, a_strNodeLabel)))
		{
			// The full file path will be the config path plus the file path, except where the
			// full path name has already been specified in the navigation tree
			CApplicationOptionsRegistry oAppRegistry = CApplicationOptionsRegistry.getInstance();
			String strConfigPath = oAppRegistry.getConfigurationPath();
			try
			{
				a_strXMLFile = oAppRegistry.getPathForFile(strConfigPath, a_strXMLFile);
				CGraphicXMLGeneratedPanel oPanel = new CGraphicXMLGeneratedPanel(m_oOwnerFrame,
																				 m_oController,
																				 a_strNodeLabel,
																				 a_strXMLFile,
																				 m_oTabbedPaneTopRight,
																				 this);
	        	// get panel dialog title
	        	String strTitle = oPanel.getDialogTitle();
	        	// add the tab
	        	m_oTabbedPaneTopRight.addUndockableTab(strTitle, oPanel);
	        	// tell the controls on the tab the controller address
				oPanel.onControllerAddressChange();
			}
			catch(FileNotFoundException oException) {JOptionPane.showMessageDialog(null, "XML dialog definition file not found " + a_strXMLFile);}
		}
	}
	
	/**
	 * Load the class that must be derived from a panel.
	 */
	public void loadPanelClassFile(String a_strClassFile, String a_strNodeLabel)
	{
		// check if the panel is already loaded
		if (!(m_oTabbedPaneTopRight.isPanelLoaded(m_oController, a_strNodeLabel)))
		{
	        try
	        {
	        	// get a reference to the class
	        	Class<?> oIClassClass = Class.forName(a_strClassFile);
	        	// instantiate an object of the class
	        	IClassPanel oClassPanel = (IClassPanel)(oIClassClass.newInstance());
	        	// tell it about ourselves
	        	oClassPanel.initialise(m_oOwnerFrame, m_oController, a_strNodeLabel, m_oTabbedPaneTopRight);
	        	IDockablePanel oDockablePanel = (IDockablePanel)oClassPanel;
	        	// The class named in the leaf must implement IClassPanel, IDockablePanel and
	        	// IControllerStateListener. Otherwise one of these casts throws
	        	// ClassCastException, which is not caught here.
	        	m_oTabbedPaneTopRight.addUndockableTab("", oDockablePanel);
	        	// tell the controls on the tab the controller address
	        	((IControllerStateListener)oClassPanel).onControllerAddressChange();
 			}
			catch(ClassNotFoundException oException) {System.out.println("Class " + a_strClassFile + " not found exception");}
	        catch(InstantiationException oException) {System.out.println("Instantiation Exception when trying to instantiate class " + a_strClassFile);}
	        catch(IllegalAccessException oException) {System.out.println("IllegalAccessException when trying to instantiate class " + a_strClassFile);}
		}
	}
	
	/**
	 * Load the class that must be derived from a frame.
	 */
	public void loadFrameClassFile(String a_strClassFile, String a_strNodeLabel)
	{
        try
        {
        	// create a new frame
        	JFrame oFrame = new JFrame(a_strNodeLabel);
        	// get a reference to the class
        	Class<?> oIClassClass = Class.forName(a_strClassFile);
        	// instantiate an object of the class
        	IClassFrame oClassFrame = (IClassFrame)(oIClassClass.newInstance());
        	// tell it about ourselves
        	oClassFrame.initialise(oFrame, m_oOwnerFrame, m_oController, a_strNodeLabel);
        	// show the frame
        	// get a reference of this panel to implement onClose
        	final IDockablePanel oDockablePanel = (IDockablePanel)oClassFrame;
            oFrame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    // onClose runs when the window is closing, so the frame class can detach from
                    // the controller.
                    oDockablePanel.onClose();
                }
            });
        	oFrame.getContentPane().add(new JScrollPane((JPanel)oDockablePanel));
        	oFrame.pack();
        	oFrame.setResizable(true);
        	oFrame.setLocationRelativeTo(m_oOwnerFrame);
        	oFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("main.gif")));
        	oFrame.setVisible(true);
        	// tell the controls on the frame the controller address
        	((IControllerStateListener)oClassFrame).onControllerAddressChange();
		}
		catch(ClassNotFoundException oException) {System.out.println("Class " + a_strClassFile + " not found exception");}
        catch(InstantiationException oException) {System.out.println("Instantiation Exception when trying to instantiate class " + a_strClassFile);}
        catch(IllegalAccessException oException) {System.out.println("IllegalAccessException when trying to instantiate class " + a_strClassFile);}
	}
	
	/**
	 * Load the class that must be derived from IClassScript to execute a script on the controller.
	 */
	public void loadScriptClassFile(String a_strClassFile)
	{
        try
        {
        	// get a reference to the class
        	Class<?> oIClassClass = Class.forName(a_strClassFile);
        	// instantiate an object of the class
        	IClassScript oClassScript = (IClassScript)(oIClassClass.newInstance());
        	// tell it about ourselves
        	oClassScript.execute(m_oOwnerFrame, m_oController);
		}
		catch(ClassNotFoundException oException) {System.out.println("Class " + a_strClassFile + " not found exception");}
        catch(InstantiationException oException) {System.out.println("Instantiation Exception when trying to instantiate class " + a_strClassFile);}
        catch(IllegalAccessException oException) {System.out.println("IllegalAccessException when trying to instantiate class " + a_strClassFile);}
	}
	
	/**
	 * Load the class that must be derived from IClassDialog.
	 */
	private void loadDialogClassFile(String a_strClassFile)
	{
        try
        {
        	// get a reference to the class
        	Class<?> oIClassClass = Class.forName(a_strClassFile);
        	// instantiate an object of the class
        	IClassDialog oClassDialog = (IClassDialog)(oIClassClass.newInstance());
        	// tell it about ourselves
        	oClassDialog.initialise(m_oOwnerFrame, m_oController);
		}
		catch(ClassNotFoundException oException) {System.out.println("Class " + a_strClassFile + " not found exception");}
        catch(InstantiationException oException) {System.out.println("Instantiation Exception when trying to instantiate class " + a_strClassFile);}
        catch(IllegalAccessException oException) {System.out.println("IllegalAccessException when trying to instantiate class " + a_strClassFile);}
	}
	
	/**
	 * Launch an exe
	 */
	private void launchExecutable(String a_strEXE)
	{
		try
		{
			// The whole leaf File text is passed to exec as one command line, which exec splits on
			// whitespace.
			Runtime.getRuntime().exec(a_strEXE); 
		}
		catch(IOException oException) {System.out.println("IOException trying to launch executable " + a_strEXE);}
	}

	/**
	 * Load the controllers parameter database.
	 * @param a_strTabLabel
	 */
	private void displayDravaVik(String a_strTabLabel)
	{
		// check access level first
		if (m_oController.getAccessManager().getAccessLevel() < 3)
		{
			JOptionPane.showMessageDialog(m_oOwnerFrame, "Insufficient access level to display parameter database!");
			return;
		}
		// check if the panel is already loaded
		if (!(m_oTabbedPaneTopRight.isPanelLoaded(m_oController, a_strTabLabel)))
		{
			CDravaVikPanel oParameterDBPanel = new CDravaVikPanel(m_oOwnerFrame,
																						   				m_oController,
																									    m_oTabbedPaneTopRight,
																									    a_strTabLabel);
        	// add the tab
        	m_oTabbedPaneTopRight.addUndockableTab("", oParameterDBPanel);
        	// set controller address after the panel is added
        	oParameterDBPanel.onControllerAddressChange();
		}
	}
	
	/**
	 * Display A motor database
	 */
	public void displayGarneRel(String a_strMotorKeycodeSheet,
									 String a_strDriveKeycodeSheet,
									 String a_strTabLabel)
	{
		// check if the panel is already loaded
		if (!(m_oTabbedPaneTopRight.isPanelLoaded(m_oController, a_strTabLabel)))
		{
			//creates the wait cursor
			m_oOwnerFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			CGarneRelPanel oMotorPanel;
			oMotorPanel = new CGarneRelPanel(m_oOwnerFrame,
												  m_oController,
												  m_oTabbedPaneTopRight,
												  a_strMotorKeycodeSheet,
												  a_strDriveKeycodeSheet,
												  a_strTabLabel);
        	// add the tab
        	m_oTabbedPaneTopRight.addUndockableTab("", oMotorPanel);
        	// set controller address after the panel is added
        	oMotorPanel.onControllerAddressChange();
			//sets the cursor back
        	m_oOwnerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));				
		}
	}
	
	/**
	 * Display the drive setup wizard dialog
	 */
	public void loadBasicDriveSetup(String a_strParamFile)
	{
		// setBasicDriveSetupPanel must be called before a BASIC_DRIVE_SETUP leaf is opened, or
		// this call meets a null.
		m_oBasicDriveSetupPanel.start(a_strParamFile);
	}
	
	/**
	 * Display the event logger panel
	 */
	public void displayEventLogger()
	{
		displayEventLogger("Event Logger");
	}
	/**
	 * Display the event logger panel with a configurable tab label
	 */
	public void displayEventLogger(String a_strTabLabel)
	{
		// Create CEventLoggerPanel and add it to the bottom left tabbed pane
		CEventLoggerPanel oEventLoggerPanel = new CEventLoggerPanel(m_oOwnerFrame,
																	m_oController,
																	m_oController,
																	m_oTabbedPaneBottomLeft,
																	a_strTabLabel);
    	// add the tab
    	m_oTabbedPaneBottomLeft.addUndockableTab("", oEventLoggerPanel);
    	// tell the controls on the panel the controller address
    	oEventLoggerPanel.onControllerAddressChange();		
	}
	
	/**
	 * Display the macro player panel
	 */
	public void displayZalveVia()
	{
		displayZalveVia("Macro Player");
	}
	/**
	 * Display the macro player panel with a configurable tab label
	 */
	public void displayZalveVia(String a_strTabLabel)
	{
		// Create CZalveViaPanel and add it to the bottom right tabbed pane
		CZalveViaPanel oZalveViaPanel = new CZalveViaPanel(m_oOwnerFrame,
																	m_oController,
																	m_oController,
																	m_oTabbedPaneBottomRight,
																	a_strTabLabel);
    	// add the tab
    	m_oTabbedPaneBottomRight.addUndockableTab("", oZalveViaPanel);
    	// tell the controls on the panel the controller address
    	oZalveViaPanel.onControllerAddressChange();	
	}
	
	/**
	 * Display the serial protocol dialog panel
	 */
	private void displaySerialProtocolInformationDlg()
	{
		new CSerialProtocolInformationDlg(m_oOwnerFrame, m_oController);
	}
	
	private void displayPasswordDlg()
	{
		CPasswordDlg.getInstance(m_oOwnerFrame, m_oController);
	}
	
	private void displayUnitSelectionDlg()
	{
		new CUnitSelectionDlg(m_oOwnerFrame);
	}
	
	/**
	 * This holds each tree node's data. toString supplies the text that JTree shows for the node.
	 * Fields a constructor does not set keep their defaults: access level 0 and an empty extra
	 * string.
	 */
	private class CLeafNodeInfo
	{
		private String m_strNodeLabel;
		private String m_strType;
		private String m_strFileName;
		private int    m_iAccessLevel = 0;
		private String m_strExtra = "";
		
		public String getNodeLabel()
		{
			return m_strNodeLabel;
		}
		public String getType()
		{
			return m_strType;
		}
		public String getFileName()
		{
			return m_strFileName;
		}
		
		public int getAccessLevel()
		{
			return m_iAccessLevel;
		}
		
		public String getExtra()
		{
			return m_strExtra;
		}
		
		public CLeafNodeInfo(String a_strNodeLabel, String a_strType, String a_strFileName)
		{
			m_strNodeLabel = a_strNodeLabel;
			m_strType = a_strType;
			m_strFileName = a_strFileName;
		}
		
		public CLeafNodeInfo(String a_strNodeLabel, String a_strType, String a_strFileName, int a_iAccessLevel)
		{
			m_strNodeLabel = a_strNodeLabel;
			m_strType = a_strType;
			m_strFileName = a_strFileName;
			m_iAccessLevel = a_iAccessLevel;
		}
		
		public CLeafNodeInfo(String a_strNodeLabel, String a_strType, String a_strFileName, String a_strExtra)
		{
			m_strNodeLabel = a_strNodeLabel;
			m_strType = a_strType;
			m_strFileName = a_strFileName;
			m_strExtra = a_strExtra;
		}
		
		public String toString()
		{
			return m_strNodeLabel;
		}
	}
}
