/*
 * Builds the main button page, stacking its parts vertically in one inner panel. At the top is a 3
 * by 4 grid of image buttons that open other screens, followed by a motor-model text field and,
 * once a controller is supplied, a drive-size field. The constructor loads the motor database and
 * builds everything that does not need a controller. initialise stores the frame, tabbed pane and
 * controller and appends the drive-size row. Each time the panel is shown it requests parameter
 * 5083 and refreshes the drive size; the 5083 reply comes back through onControllerReply and is
 * turned into a motor name via the database. A popup Read menu on the motor field repeats the 5083
 * request.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import GarneRel.CGarneRelManager;
import GarneRel.IGarneRel;

import TorneRix.CMainFrame;
import TorneRix.CNavigatorPanel;
import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CEditControl;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class CDS2000MacroButtonPanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener
{

    /**
     * Request id attached to the 5083 read so onControllerReply can recognise its reply.
     */
    private final int ID_READPARAM = 1;
    private Frame 					m_oFrameOwner;
    private CUndockableTabbedPane 	m_oUndockableTabbedPane;
    private IController 			m_oController;
    private String 					m_strLabel;

    private JPanel 					m_oPanelMain;
    private JButton 				m_oButtonReferenceSource;
    private JButton 				m_oButtonTuning;
    private JButton 				m_oButtonLimits;
    private JButton 				m_oButtonMotor;
    private JButton 				m_oButtonEncoder;
	private JLabel              	m_oLabelMotorName;
	private JTextField          	m_oTextFieldMotorName;

	/**
	 * Motor database used to turn the motor ID read from the controller into a name; it is fetched
	 * once, in the constructor.
	 */
	private IGarneRel 			m_oGarneRel;
    private JPopupMenu     			m_oPopupMenu  			= null;
    private JMenuItem          		m_oReadMenuItem 		= null;

	/**
	 * Null until initialise, because the control needs the controller; readCurrentSize depends on
	 * it.
	 */
	private CEditControl       		m_oDriveSizeControl 	= null;


 
    /**
     * Each action opens one target screen through the active navigator; they are created before
     * the buttons so that createButtonControls can attach them.
     */
    private CButtonActionReferenceSource m_oButtonActionReferenceSource;
    private CButtonActionTuning m_oButtonActionTuning;
    private CButtonActionLimits m_oButtonActionLimits;
    private CButtonActionMotor m_oButtonActionMotor;
    private CButtonActionEncoder m_oButtonActionEncoder;
    private static final long serialVersionUID = 1L;

    // IDockablePanel
    public IController getController() {
        return m_oController;
    }

    // IDockablePanel
    public String getNodeLabel() {
        return m_strLabel;
    }

    // IClassPanel
    public String getIdentifier() {
        // Literal text "null", not a null reference.
        return "null";
    }

    public CDS2000MacroButtonPanel() {
        super();
        setVisible(true);

        // The same file path is opened again by the Motor button's action.
        loadGarneRel("../data/motors/DatabaseMotorParametersStandard.mot");

        // Also creates the motor-name label and field that createMotorNameControls and
        // addPopupListener use, so it must run before both.
        createButtonActions();
        addListeners();
        
        // The main panel must exist before the next three calls, which all add rows to it; their
        // order fixes the layout from top to bottom: button grid, 25-pixel gap, motor name row.
        createMainPanel();
        createButtonControls();
        createFiller();
        
        createMotorNameControls();

		// The menu is built before the listener that shows it is attached to the motor field.
		createPopupMenu();
		addPopupListener();
		

        
    }

    // IDockablePanel
    public void onClose() {
        // Needs initialise to have run, since m_oController is null before then.
        m_oController.detachStateListener(this);
    }

    // Handle node address change
    public void onControllerAddressChange() {
        int nAddress = m_oController.getControllerAddress();
        // Forwards the new address with this panel and its label to the tabbed pane.
        m_oUndockableTabbedPane.onControllerAddressChange(this, nAddress, m_strLabel);
    }

    // IClassPanel
    public void onControllerAccessLevelChange() {
    }

    // IClassPanel
    public void initialise(Frame oFrameOwner, IController oController, String strLabel, CUndockableTabbedPane oUndockableTabbedPane) {
        m_oFrameOwner 			= oFrameOwner;
        m_strLabel 				= strLabel;
        m_oUndockableTabbedPane = oUndockableTabbedPane;
        m_oController 			= oController;
        // Stays attached until onClose detaches it.
        m_oController.attachStateListener(this);
        
        // Added after the constructor's rows, so the drive-size row ends up at the bottom of the
        // main panel; it is built here because it needs the controller.
        createCurrentSizeControl();
        
    }
    

	private void createButtonActions()
	{
        m_oButtonActionReferenceSource = new CButtonActionReferenceSource();
        m_oButtonActionTuning = new CButtonActionTuning();
        m_oButtonActionLimits = new CButtonActionLimits();
        m_oButtonActionMotor = new CButtonActionMotor();
        m_oButtonActionEncoder = new CButtonActionEncoder();
        m_oLabelMotorName = new JLabel("Motor Model");
		m_oTextFieldMotorName = new JTextField();
	}
    
    private void addListeners()
    {
        addComponentListener(new CDS2000MacroButtonPanelComponentListener());
    }

    private class CButtonActionReferenceSource extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public CButtonActionReferenceSource()
        {
            super();
        }

        public void actionPerformed(ActionEvent oActionEvent) {
            // Opens a panel by class name and tab title; getNavigatorPanel needs initialise to
            // have set the frame owner first.
            getNavigatorPanel().loadPanelClassFile("Custom.CDS2000MacroReferenceSourcePanel", "Reference Source");
        }
    }

    private class CButtonActionTuning extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public CButtonActionTuning()
        {
            super();
        }

        public void actionPerformed(ActionEvent oActionEvent) {
        	// Loads the screen from an XML description rather than from a panel class.
        	getNavigatorPanel().loadXMLFile("PanelDS2000MacroTuningNew.xml", "Tuning");
        }
    }

    private class CButtonActionLimits extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public CButtonActionLimits()
        {
            super();
        }

        public void actionPerformed(ActionEvent oActionEvent) 
        {
            getNavigatorPanel().loadPanelClassFile("Custom.CDS2000MacroCombinedLimitsPanel", "Combined Limits");
        }
    }

    private class CButtonActionMotor extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public CButtonActionMotor()
        {
            super();
        }

        public void actionPerformed(ActionEvent oActionEvent) 
        {
            // Shows the same motor database file that the constructor loads, passing an empty
            // second argument.
            getNavigatorPanel().displayGarneRel("../data/motors/DatabaseMotorParametersStandard.mot", "" ,"Vendor Standard Motors");
        }
    }
    
    private class CButtonActionEncoder extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public CButtonActionEncoder()
        {
            super();
        }

        public void actionPerformed(ActionEvent oActionEvent) 
        {
        	getNavigatorPanel().loadXMLFile("PanelDS2000MotorPositionFeedback.xml", "Motor Position Feedback");
        }
    }
    
	private void createMainPanel()
	{
    	m_oPanelMain = new JPanel();
    	
	    BoxLayout oBox = new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS);
	    // Y_AXIS stacks the children from top to bottom in the order they are added.
	    m_oPanelMain.setLayout(oBox);
	    add(m_oPanelMain);
	}
	
	private void createButtonControls()
	{
	    JPanel oPanel = new JPanel();
	    // The 12 cells fill row by row: row 1 gets four blank labels, row 2 the Reference Source,
	    // Tuning, Limits and Motor buttons, and row 3 three blanks then Encoder in the last
	    // column. Adding or removing a component shifts every one after it.
	    oPanel.setLayout(new GridLayout(3, 4, 10, 10));             // rows, cols, hgap, vgap
	
	    oPanel.add(new JLabel());
	    oPanel.add(new JLabel());
	    oPanel.add(new JLabel());
	    oPanel.add(new JLabel());
	
	    // The image is looked up by file name on the system class path.
	    Image oLargeReferenceSource = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("largereferencesource.gif"));
	    m_oButtonReferenceSource = new JButton();
	    // The tooltip and icon are set after setAction because setAction copies the action's own
	    // properties onto the button and would overwrite earlier values; this action has no name,
	    // so the button shows only its icon.
	    m_oButtonReferenceSource.setAction(m_oButtonActionReferenceSource);
	    m_oButtonReferenceSource.setToolTipText("Reference Source");
	    m_oButtonReferenceSource.setIcon(new ImageIcon(oLargeReferenceSource));
	    oPanel.add(m_oButtonReferenceSource);
	
	    
	    
	    Image oLargeTuning = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("largetuning.gif"));
	    m_oButtonTuning = new JButton();
	    m_oButtonTuning.setAction(m_oButtonActionTuning);
	    m_oButtonTuning.setToolTipText("Tuning");
	    m_oButtonTuning.setIcon(new ImageIcon(oLargeTuning));
	    oPanel.add(m_oButtonTuning);
	
	    
	    
	    Image oLargeLimits = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("largelimits.gif"));
	    m_oButtonLimits = new JButton();
	    m_oButtonLimits.setAction(m_oButtonActionLimits);
	    m_oButtonLimits.setToolTipText("Limits");
	    m_oButtonLimits.setIcon(new ImageIcon(oLargeLimits));
	    oPanel.add(m_oButtonLimits);
	
	    
	    
	    Image oLargeMotor = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("largemotor.gif"));
	    m_oButtonMotor = new JButton();
	    m_oButtonMotor.setAction(m_oButtonActionMotor);
	    m_oButtonMotor.setToolTipText("Motor");
	    m_oButtonMotor.setIcon(new ImageIcon(oLargeMotor));
	    oPanel.add(m_oButtonMotor);
	    
	
	    // These three blanks push the encoder button into the fourth column of row 3.
	    oPanel.add(new JLabel());
	    oPanel.add(new JLabel());
	    oPanel.add(new JLabel());
	    
	
	    
	    Image oLargeEncoder = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("largeencoder.gif"));
	    m_oButtonEncoder = new JButton();
	    m_oButtonEncoder.setAction(m_oButtonActionEncoder);
	    m_oButtonEncoder.setToolTipText("Encoder");
	    m_oButtonEncoder.setIcon(new ImageIcon(oLargeEncoder));
	    oPanel.add(m_oButtonEncoder);
	    
	
	    
	    
	   
	    m_oPanelMain.add(oPanel);
	
	}


	private void createFiller()
	{
		Dimension 	oDimFiller = new Dimension(5, 25);
		// Minimum, preferred and maximum are all 5 by 25, so the layout keeps exactly this size,
		// giving a fixed 25-pixel vertical gap in the Y-axis main panel.
		Box.Filler 	oFiller = new Box.Filler(oDimFiller, oDimFiller, oDimFiller);
		
		m_oPanelMain.add(oFiller);	    
	}

	
	private void createMotorNameControls()
	{
		// Create the database controls
	    JPanel oPanelMotorName = new JPanel();
	    BoxLayout oBox = new BoxLayout(oPanelMotorName, BoxLayout.X_AXIS);
	    oPanelMotorName.setLayout(oBox);
	    oPanelMotorName.add(m_oLabelMotorName);
	    
		Dimension 	oDimFiller = new Dimension(5, 25);
		// In this X-axis row the same filler gives a fixed 5-pixel horizontal gap between the
		// label and the field.
		Box.Filler 	oFiller = new Box.Filler(oDimFiller, oDimFiller, oDimFiller);
		
	    oPanelMotorName.add(oFiller);
	    oPanelMotorName.add(m_oTextFieldMotorName);
	    
	    m_oPanelMain.add(oPanelMotorName);
	}
	


	private void createCurrentSizeControl()
	{
		JPanel oPanel = new JPanel();
	    BoxLayout oBox = new BoxLayout(oPanel, BoxLayout.X_AXIS);
	    oPanel.setLayout(oBox);
	    oPanel.add(new JLabel("Drive Current Size"));
		Dimension 	oDimFiller = new Dimension(5, 25);
		Box.Filler 	oFiller = new Box.Filler(oDimFiller, oDimFiller, oDimFiller);
		
	    oPanel.add(oFiller);
	    
	    int 		nFractionDigits 		= 1;
	    String 		strAccessType 		= "Read";
	    Integer 	oParameterId 		= new Integer(3085);
	    String 		strFormat 			= "Dec";
	    
	    // Reads parameter 3085 through a CEditControl subclass set up with one fraction digit,
	    // "Read" access and "Dec" format.
	    m_oDriveSizeControl = new CEditControlDS2000DriveSize(m_oController, nFractionDigits, strAccessType, oParameterId, strFormat);
	    oPanel.add(m_oDriveSizeControl);

		// Adds another 25-pixel vertical gap between the motor name row and the drive-size row.
		m_oPanelMain.add(new Box.Filler(oDimFiller, oDimFiller, oDimFiller));
	    m_oPanelMain.add(oPanel);

	}
	
	private void readCurrentSize()
	{
		// Requires initialise to have created the control.
		m_oDriveSizeControl.executeReadRequest();
		
	}
    
    private CNavigatorPanel getNavigatorPanel()
    {
        // The cast assumes initialise received a CMainFrame; any other Frame makes it throw
        // ClassCastException when a button is first clicked.
        CMainFrame oMainFrame = (CMainFrame) m_oFrameOwner;
        return oMainFrame.getActiveNavigator();
    }

    private class CDS2000MacroButtonPanelComponentListener extends ComponentAdapter {
        public void componentShown(ComponentEvent e) {
            // Each showing sends two requests: the motor ID read for 5083, answered through
            // onControllerReply, and the drive-size read handled by its own control.
            executeReadRequest();
            readCurrentSize();
        }
    }

    // IControllerReplyListener
    public void onControllerReply(CControllerRequest oRequest) {
        int nRequestId = oRequest.getRequestId();
        // Only ID_READPARAM is handled; a reply with any other id falls through the switch and
        // nothing happens.
        switch (nRequestId) {
            case ID_READPARAM:
                updateMotorNameFromController(oRequest);
                break;
        }
    }

    // Update the Motor Name based on the Controller Parameter
    // Based on libraryId being available get Motor Name from Database
    private void updateMotorNameFromController(CControllerRequest oRequest) {
        String strValue = oRequest.getValueString();
        try {
            // Example: "65535" and "0" both give Nonstandard Motor, "1234" looks up motor ID 1234
            // in the database and shows its name, and "abc" throws NumberFormatException, which is
            // caught below and shows N/A.
            int nMsBD = Integer.parseInt(strValue);
            if (nMsBD == 65535) {
                m_oTextFieldMotorName.setText("Nonstandard Motor");
            } else if (nMsBD != 0x0000) {
                int nLibraryId = nMsBD;
                String strMotorName = m_oGarneRel.getMotorByMotorID(nLibraryId).getMotorName();
                m_oTextFieldMotorName.setText(strMotorName);
            } else {
            	m_oTextFieldMotorName.setText("Nonstandard Motor");
            }
        } catch (NumberFormatException oException) {
        	// Only parse failures are caught here; a failure inside the database lookup is not.
        	m_oTextFieldMotorName.setText("N/A");
            System.out.println("CDS2000MacroButtonPanel::updateMotorNameFromController() - NumberFormatException");
        }
    }

    // Execute Read Request
    private void executeReadRequest() {
        // The reply value is a motor ID, interpreted by updateMotorNameFromController.
        int nParameter = 5083;	// ParamID
        CControllerRequest oRequest = new CControllerRequest();
        oRequest.initialiseParameterReadRequest(this, ID_READPARAM, nParameter);
        m_oController.request(oRequest);
    }

    // Load the slection of motors from the database
    private void loadGarneRel(String strFileName) {
        // Fetched by file name through the manager's shared instance.
        m_oGarneRel = CGarneRelManager.getInstance().getGarneRel(strFileName);
    }


	/**
	 * Create a popup menu and the menu items
	 */
	 private void createPopupMenu() {
	    m_oPopupMenu = new JPopupMenu();
	    
	    // Create the menu items
	    m_oReadMenuItem  	= new JMenuItem( "Read",   KeyEvent.VK_R );
	    m_oPopupMenu.add(m_oReadMenuItem);
	    m_oReadMenuItem.addActionListener( new ReadActionListener() );
	
	} // createPopupMenu()


	/**
	 * Add a PopupListener to the motor name field, so that it is
	 * listening for the operating-system specific Popup Menu Trigger events
	 */
	 private void addPopupListener() {
	
		CPopupListener oPopListen 		= new CPopupListener();
		// Only the motor name field gets the popup; the rest of the panel shows no menu.
		m_oTextFieldMotorName.addMouseListener( oPopListen );
		
	} // addPopupListener()
	
	
	private class CPopupListener extends MouseAdapter {

		public void mousePressed(MouseEvent e){
			maybeShowPopup(e);
		}
		
		public void mouseReleased(MouseEvent e){
			maybeShowPopup(e);
		}
		
		 private void maybeShowPopup(MouseEvent e) {

			// Checked on both press and release because platforms differ in which of the two
			// events is the popup trigger.
			if (e.isPopupTrigger()) {
				// Shown at the click position, relative to the component that received the event.
				m_oPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		
		} // maybeShowPopup()
	
	} // private class CPopupListener extends MouseAdapter
	
	
	
	private class ReadActionListener implements ActionListener {
	    @Override
	    public void actionPerformed(ActionEvent oActionEvent) {
	    	// Sends the same 5083 read as showing the panel does, so the motor name is refreshed
	    	// through the normal reply path.
	    	executeReadRequest();
	    } // actionPerformed()
	}

	
	
} // public class CDS2000MacroButtonPanel extends JPanel implements
