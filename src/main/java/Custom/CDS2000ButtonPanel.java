/*
 * Landing panel for a drive. It shows a grid of buttons that open the reference source, tuning,
 * limits, motor database and motor position feedback views in the active navigator, plus a motor
 * model name and a drive current size control. The constructor builds the buttons and the motor
 * name row. initialise must follow, because it stores the owner frame and controller and adds the
 * current size row. Each time the panel is shown, it reads parameter 5083, turns the result into a
 * name through the motor database loaded at construction, and re-reads the current size control.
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

public class CDS2000ButtonPanel extends JPanel
		implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener  
{
	/**
	 * Request id for the motor ID read. onControllerReply acts only on replies with this id.
	 */
	private final int  ID_READPARAM = 1; 
    private static final long serialVersionUID = 1L;

	/**
	 * Must be a CMainFrame, because getNavigatorPanel casts it to reach the active navigator.
	 */
	private Frame m_oFrameOwner;

	private IController m_oController;
	
	/**
	 * Tab label given to initialise and forwarded on address changes.
	 */
	private String              			m_strLabel;   

    private JPanel                          m_oPanelMain;
    
    private JButton                         m_oButtonReferenceSource;
    private JButton                         m_oButtonTuning;
    private JButton                         m_oButtonLimits;
    private JButton                         m_oButtonMotor;
    private JButton                         m_oButtonEncoder;
    
    private JLabel                          m_oLabelMotorName;
	private JTextField                      m_oTextFieldMotorName;
	
    /**
     * Motor database loaded from the standard motor file, used to map a motor ID to a name.
     */
    private IGarneRel           		m_oGarneRel;  
	
    private JPopupMenu                      m_oPopupMenu = null;
    private JMenuItem                       m_oReadMenuItem = null;
    
    /**
     * Null until initialise creates it. readCurrentSize depends on initialise having run first.
     */
    private CEditControl					m_oDriveSizeControl = null;
    
    private CButtonActionReferenceSource    m_oButtonActionReferenceSource;
    private CButtonActionTuning             m_oButtonActionTuning;
    private CButtonActionLimits             m_oButtonActionLimits;
    private CButtonActionMotor              m_oButtonActionMotor;
    private CButtonActionEncoder            m_oButtonActionEncoder;
    
		
	
	public IController getController()
	{
		return m_oController;
	}
	
	public String getNodeLabel()
	{
		return m_strLabel;
	}

	
	/***
	 * getIdentifier() 
	 * 
	 * Gets the identifier that identifies the class of panel.
	 */
	
    public String getIdentifier()
    {
        // Returns the four-letter text "null", not a null reference.
        return "null";
    } // getIdentifier
	
    
    public CDS2000ButtonPanel()
	{
	    setVisible( true );
                
            // Order matters here. The actions and the motor name widgets are created before the
            // panels and listeners that use them, and the current size row waits for initialise,
            // which supplies the controller.
            loadGarneRel("../data/motors/DatabaseMotorParametersStandard.mot");
            createButtonActions();
            addListeners();
	    createMainPanel();
	    createButtonControls();
	    createFiller();
	    createMotorNameControls();
	    createPopupMenu();
	    addPopupListener(); 

	}
	
	/**
	 * Undoes the attachStateListener call made in initialise, so m_oController must already be
	 * set.
	 */
	public void onClose()
    {
        m_oController.detachStateListener( this );
    } // onClose
    
    public void onControllerAddressChange()
    {
        // Forwards this panel, the controller's current address and the tab label to the tabbed
        // pane.
        int iControllerAddress = m_oController.getControllerAddress();
       
        m_oUndockableTabbedPane.onControllerAddressChange( this, iControllerAddress, m_strLabel );
    } // onControllerAddressChange
    
    public void onControllerAccessLevelChange()
    {
    } // onControllerAccessLevelChange
    
    private CUndockableTabbedPane 			m_oUndockableTabbedPane;
    
    /**
     * Must be called once after construction and before the panel is shown. The show handler reads
     * through m_oController and m_oDriveSizeControl, and both are set here.
     */
    public void initialise( Frame oFrameOwner, IController oController, String strLabel, CUndockableTabbedPane oUndockableTabbedPane )
    {
        m_oFrameOwner = oFrameOwner;
        m_strLabel = strLabel;
        
        m_oUndockableTabbedPane = oUndockableTabbedPane;
        
	m_oController = oController;
	m_oController.attachStateListener( this );
        
        createCurrentSizeControl();
    } // initialise

        
    /**
     * Besides the five button actions, creates the motor name label and text field that
     * createMotorNameControls and addPopupListener use later.
     */
    private void createButtonActions()
        {
            m_oButtonActionReferenceSource = new CButtonActionReferenceSource();
	    m_oButtonActionTuning      = new CButtonActionTuning();
            m_oButtonActionLimits      = new CButtonActionLimits();
            m_oButtonActionMotor       = new CButtonActionMotor();
            m_oButtonActionEncoder     = new CButtonActionEncoder();
	    
            m_oLabelMotorName = new JLabel( "Motor Model" );
            m_oTextFieldMotorName = new JTextField();
            
        } // createButtonActions
    
    private void addListeners()
    {
	// Reads are triggered when the panel is shown, by which time initialise has supplied the
	// controller.
	addComponentListener( new CDS2000ButtonPanelComponentListener() );
    } // addListeners
        
    /**
     * Each button action looks up the active navigator on every click through getNavigatorPanel,
     * so it opens its view in whichever navigator is active at that moment.
     */
    private class CButtonActionReferenceSource extends AbstractAction
	{
            private static final long serialVersionUID = 1L;

        public CButtonActionReferenceSource()
            {
                super();
            }
	    public void actionPerformed( ActionEvent aactionevent )
                {
                    getNavigatorPanel().loadPanelClassFile( "Custom.CDS2000ReferenceSourcePanel", "Reference Source" );
                } // actionPerformed
	} // CButtonActionReferenceSource
    
        
    private class CButtonActionTuning extends AbstractAction
		{
            private static final long serialVersionUID = 1L;

            public CButtonActionTuning()
			{
				super();
			}
			
			public void actionPerformed( ActionEvent aactionevent )
	        {
	            // Tuning and encoder open XML panel descriptions by file name, while reference
	            // source and limits load panel classes by class name.
	            getNavigatorPanel().loadXMLFile( "PanelDS2000Tuning.xml", "Tuning" );
	        } // actionPerformed
			
		} // CButtonActionTuning
    
    
    private class CButtonActionLimits extends AbstractAction
		{
            private static final long serialVersionUID = 1L;

            public CButtonActionLimits()
			{
				super();
			}
			
			public void actionPerformed( ActionEvent aactionevent )
	        {
                    getNavigatorPanel().loadPanelClassFile( "Custom.CDS2000CombinedLimitsPanel", "Combined Limits" );
	        } // actionPerformed
			
		} // CButtonActionLimits
	
	private class CButtonActionMotor extends AbstractAction
		{
		    private static final long serialVersionUID = 1L;

            public CButtonActionMotor()
			{
				super();
			}
			
			public void actionPerformed( ActionEvent aactionevent )
	        {
                    // Shows the same standard motor file this panel loads for motor names, with an
                    // empty second argument.
                    getNavigatorPanel().displayGarneRel( "../data/motors/DatabaseMotorParametersStandard.mot", "", "Moog Standard Motors" );
	        } // actionPerformed
			
		} // CButtonActionMotor
	
	private class CButtonActionEncoder extends AbstractAction
		{
		    private static final long serialVersionUID = 1L;

            public CButtonActionEncoder()
			{
				super();
			}
			
			public void actionPerformed( ActionEvent aactionevent )
	        {
                    getNavigatorPanel().loadXMLFile( "PanelDS2000MotorPositionFeedback.xml", "Motor Position Feedback" );
	        } // actionPerformed
			
		} // CButtonActionEncoder
    
    private void createMainPanel()  
	{       
        m_oPanelMain = new JPanel();
        m_oPanelMain.setLayout( new BoxLayout( m_oPanelMain, BoxLayout.Y_AXIS ) );
	    
        this.add( m_oPanelMain );
	} // createMainPanel
	
	private void createButtonControls()
	{
        JPanel oPanelButtons = new JPanel();
        
        // Three rows of four cells with 10-pixel gaps, filled in order. Four blank labels fill row
        // one. The reference source, tuning, limits and motor buttons fill row two. Three blank
        // labels then put the encoder button in the last cell of row three, for 12 cells in all.
        oPanelButtons.setLayout( new GridLayout( 3, 4, 10, 10 ) );
        
        oPanelButtons.add( new JLabel() );
        oPanelButtons.add( new JLabel() );
        oPanelButtons.add( new JLabel() );
        oPanelButtons.add( new JLabel() );
        
       
        //Reference Source
        String strResReferenceSource = "largereferencesource.gif";
	
	    Toolkit oToolkitReferenceSource = Toolkit.getDefaultToolkit();
	    // Each icon is looked up by the system class loader at the classpath root by its bare file
	    // name.
	    Image oImageReferenceSource = oToolkitReferenceSource.getImage( ClassLoader.getSystemResource( strResReferenceSource ) );

        m_oButtonReferenceSource = new JButton();
        m_oButtonReferenceSource.setAction( m_oButtonActionReferenceSource );
        m_oButtonReferenceSource.setToolTipText( "Reference Source" );
        m_oButtonReferenceSource.setIcon( new ImageIcon( oImageReferenceSource ) );

        oPanelButtons.add( m_oButtonReferenceSource );

	
	    //Tuning
        String strResTuning = "largetuning.gif";
	
	    Toolkit oToolkitTuning = Toolkit.getDefaultToolkit();
	    Image oImageTuning = oToolkitTuning.getImage( ClassLoader.getSystemResource( strResTuning ) );

        m_oButtonTuning = new JButton();
        m_oButtonTuning.setAction( m_oButtonActionTuning );
        m_oButtonTuning.setToolTipText( "Tuning" );
        m_oButtonTuning.setIcon( new ImageIcon( oImageTuning ) );

        oPanelButtons.add( m_oButtonTuning );
        
        
        //Limits
        String strResLimits = "largelimits.gif";
    
        Toolkit oToolkitLimits = Toolkit.getDefaultToolkit();
	    Image oImageLimits = oToolkitLimits.getImage( ClassLoader.getSystemResource( strResLimits ) );

	    m_oButtonLimits = new JButton();
	    m_oButtonLimits.setAction( m_oButtonActionLimits );
        m_oButtonLimits.setToolTipText( "Limits" );
        m_oButtonLimits.setIcon( new ImageIcon( oImageLimits ) );
        
        oPanelButtons.add( m_oButtonLimits ); 
         
        //Motor
        String strResMotor = "largemotor.gif";
    
        Toolkit oToolkitMotor = Toolkit.getDefaultToolkit();
	    Image oImageMotor = oToolkitMotor.getImage( ClassLoader.getSystemResource( strResMotor ) );

	    m_oButtonMotor = new JButton();
	    m_oButtonMotor.setAction( m_oButtonActionMotor );
	    m_oButtonMotor.setToolTipText( "Motor" );
	    m_oButtonMotor.setIcon( new ImageIcon( oImageMotor ) );
        
        oPanelButtons.add( m_oButtonMotor ); 
        
        oPanelButtons.add( new JLabel() );
        oPanelButtons.add( new JLabel() );
        oPanelButtons.add( new JLabel() );

        //Encoder
        String strResEncoder = "largeencoder.gif";
    
        Toolkit oToolkitEncoder = Toolkit.getDefaultToolkit();
	    Image oImageEncoder = oToolkitEncoder.getImage( ClassLoader.getSystemResource( strResEncoder ) );

        m_oButtonEncoder = new JButton();
        m_oButtonEncoder.setAction( m_oButtonActionEncoder );
        m_oButtonEncoder.setToolTipText( "Encoder" );
        m_oButtonEncoder.setIcon( new ImageIcon( oImageEncoder ) );
    
        oPanelButtons.add( m_oButtonEncoder ); 
         
        
        
        m_oPanelMain.add( oPanelButtons );
	} // createButtonControls
	
	
    private void createFiller()
	{		
		// Fixed 5 by 25 spacer between the button grid and the motor name row.
		Dimension size = new Dimension(5, 25);
		m_oPanelMain.add( new Box.Filler( size, size, size ) );
   } // createFiller

    
    private void createMotorNameControls()
	{
        JPanel oPanelMotorName = new JPanel();
        oPanelMotorName.setLayout( new BoxLayout( oPanelMotorName, BoxLayout.X_AXIS ) );
        
        
        oPanelMotorName.add( m_oLabelMotorName );

		Dimension size = new Dimension(5, 25);

	    oPanelMotorName.add( new Box.Filler( size, size, size ) );
        
        oPanelMotorName.add( m_oTextFieldMotorName );
        
        m_oPanelMain.add( oPanelMotorName );
        
    } // createMotorNameControls

    /**
     * Called from initialise, so the current size row lands below the motor name row, with a
     * spacer before it.
     */
    private void createCurrentSizeControl()
    {
        JPanel oPanelPeakCurrent = new JPanel();
        oPanelPeakCurrent.setLayout( new BoxLayout( oPanelPeakCurrent, BoxLayout.X_AXIS ) );

        JLabel oLabel = new JLabel( "Drive Current Size" );
        oPanelPeakCurrent.add( oLabel );
        
        Dimension size = new Dimension(5, 25);
        
        oPanelPeakCurrent.add( new Box.Filler( size, size, size ) );
        
        // Parameter 3085 is shown in decimal.
        m_oDriveSizeControl = new CEditControlDS2000DriveSize( m_oController, 1, "Read", new Integer( 3085 ), "Dec" );
        oPanelPeakCurrent.add( m_oDriveSizeControl );
        
        m_oPanelMain.add( new Box.Filler( size, size, size ) );
        m_oPanelMain.add( oPanelPeakCurrent );       
    }
    
    /**
     * Delegates to the current size control's executeReadRequest. This throws NullPointerException
     * if initialise has not run.
     */
    private void readCurrentSize()
    {
    	m_oDriveSizeControl.executeReadRequest();
    }
    
    private CNavigatorPanel getNavigatorPanel()
    {
    	// Throws ClassCastException if the owner frame is not a CMainFrame.
    	return ( (CMainFrame) m_oFrameOwner ).getActiveNavigator();
    }
    
    private class CDS2000ButtonPanelComponentListener extends ComponentAdapter
		{
			public void componentShown( ComponentEvent acomponentevent )
		        {
                            // Each show refreshes both values: the motor ID read, whose reply
                            // comes back to onControllerReply, and the current size control.
                            executeReadRequest();
                            readCurrentSize();
		        } // componentShown
		} // CDS2000ButtonPanelComponentListener

	
	public void onControllerReply( CControllerRequest oControllerRequest )
	{
                // Replies with other ids are ignored.
                switch (oControllerRequest.getRequestId())
                {
                case ID_READPARAM:
                    updateMotorNameFromController( oControllerRequest);
                    break;
                }
        }  
	
    private void updateMotorNameFromController( CControllerRequest oControllerRequest )
        {
            String strMotorID = oControllerRequest.getValueString();	
            int iMotorID;
            try
            {
            iMotorID = Integer.parseInt(strMotorID);
            // The displayed text depends on the value. 65535 (0x0000FFFF) and 0 both show
            // "Nonstandard Motor". Any other number is looked up in the motor database; for
            // example, 12 shows the name stored for motor ID 12. Text that is not an integer shows
            // "N/A".
            if ( iMotorID == 0x0000FFFF)
                m_oTextFieldMotorName.setText( "Nonstandard Motor");
            else if ( iMotorID != 0 )
                {
                    String strMotorName = m_oGarneRel.getMotorByMotorID(iMotorID).getMotorName();
                    m_oTextFieldMotorName.setText(strMotorName);
                }
                else
                    m_oTextFieldMotorName.setText( "Nonstandard Motor");
            }
                catch( NumberFormatException oNumberFormatException )
            {
                    System.out.println( "updateMotorNameFromController() - NumberFormatException" );
                    m_oTextFieldMotorName.setText( "N/A");
            } // Catch 
}
        
        
        private void executeReadRequest()
                {
                    // The reply value for parameter 5083 is treated as the motor ID by
                    // updateMotorNameFromController.
                    int iParameterNumber = 5083;
                    
                    CControllerRequest oControllerRequestPeakCurrent = new CControllerRequest();
		
                    oControllerRequestPeakCurrent.initialiseParameterReadRequest( this, ID_READPARAM, iParameterNumber );
                    m_oController.request( oControllerRequestPeakCurrent );
	
                } // executeReadRequest
        
        private void loadGarneRel(String path)
                {
                CGarneRelManager oGarneRelManager = CGarneRelManager.getInstance();
                m_oGarneRel = oGarneRelManager.getGarneRel( path );
            }
        
        private void createPopupMenu()
        {
            m_oPopupMenu = new JPopupMenu();
            // Right-click menu on the motor name field with a single Read item, mnemonic R, that
            // repeats the motor ID read.
            m_oReadMenuItem = new JMenuItem( "Read", KeyEvent.VK_R );
            m_oPopupMenu.add(m_oReadMenuItem);
            m_oReadMenuItem.addActionListener( new ReadActionListener() );
        }
       
       
       
       private void addPopupListener()
       {
           CPopupListener oPopupListener = new CPopupListener();
           // Only the motor name field opens the menu; the rest of the panel has no popup.
           m_oTextFieldMotorName.addMouseListener( oPopupListener );
       }
       
       private class CPopupListener extends MouseAdapter 
        {
                /**
                 * Both press and release are checked because platforms differ on which of the two
                 * is the popup trigger.
                 */
                public void mousePressed( MouseEvent oMouseEvent ) 
                {
                	maybeShowPopup(oMouseEvent);
                }

                public void mouseReleased( MouseEvent oMouseEvent )
                {
                	maybeShowPopup(oMouseEvent);
                }

                private void maybeShowPopup( MouseEvent oMouseEvent )
                {
                    if ( oMouseEvent.isPopupTrigger() )
                    {
                    	// Opens the menu at the click point, relative to the component that was
                    	// clicked.
                    	m_oPopupMenu.show( oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY() );
                    }
                }
        }
		
       private class ReadActionListener implements ActionListener
	   {
	         public void actionPerformed( ActionEvent oActionEvent)
	         {
                     // Sends a fresh motor ID read. The name field updates when the reply arrives.
                     executeReadRequest();
	         }
		}
        
}
