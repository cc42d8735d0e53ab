/*
 * Builds a fixed-layout panel with a red caution text, a heading label and one editable controller
 * parameter field, plus Read All and Write All buttons. The constructor lays out the static
 * widgets and wires the buttons and a shown-listener. The parameter field itself only exists after
 * initialise supplies the controller and calls createControls. Both buttons and every showing of
 * the panel go through readParameters or writeParameters, which hand the actual request to the
 * edit control. So initialise must run before the panel is shown or clicked, and onClose undoes
 * the listener registration that initialise makes.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CEditControl;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Plugged into the dockable tab framework through IDockablePanel and IClassPanel; it attaches
 * itself to the controller as a state listener in initialise and detaches in onClose.
 */
public class CDS2000MacroAdvancedReferenceSourcePanel extends JPanel implements IDockablePanel, IControllerStateListener, IClassPanel, IControllerReplyListener
{

	private static final long serialVersionUID = 1L;
    private Frame 					m_oFrameOwner;
    private IController 			m_oController;
    private CUndockableTabbedPane 	m_oUndockableTabbedPane;
    private String 					m_strLabel;

	private JTextArea m_oTextAreaCaution;

	/**
	 * Null until initialise calls createControls, because the control needs the controller when it
	 * is built; readParameters and writeParameters both depend on it.
	 */
	private CEditControl m_oTextFieldCurrentReference;
	private JButton m_oButtonReadAll;
	private JLabel m_oLabelCurrentReference;

	private JLabel m_oLabelDSP;
	private JButton m_oButtonWriteAll;

	// IDockablePanel
	public String getIdentifier()
	{
	    // Returns the four-character text "null", not a null reference.
	    return "null";
	}

	// Constructor
	public CDS2000MacroAdvancedReferenceSourcePanel()
	{
	    super();
	    // initGUI must come before addActionListeners because the listeners are attached to the
	    // buttons it creates; otherwise those calls would hit null fields.
	    initGUI();
	    setVisible(true);
	    addActionListeners();
	    // Once this listener is added, any showing of the panel before initialise would reach
	    // readParameters while the edit control is still null.
	    addComponentListeners();
	}

	// IDockablePanel
	public void onClose()
	{
	    // Requires initialise to have run, since m_oController is null before then; it pairs with
	    // the attachStateListener call in initialise.
	    m_oController.detachStateListener(this);
	}

	// IDockablePanel
	public IController getController()
	{
	    return m_oController;
	}

	// IDockablePanel
	public String getNodeLabel()
	{
	    return m_strLabel;
	}

	// Handle node address change
	// IDockablePanel
	public void onControllerAddressChange()
	{
	    int nAddress = m_oController.getControllerAddress();
	    // Passes the new address together with this panel and its label, so the tabbed pane can
	    // react for this particular panel.
	    m_oUndockableTabbedPane.onControllerAddressChange(this, nAddress, m_strLabel);
	}

	// IDockablePanel
	public void onControllerAccessLevelChange()
	{
	}

	// IDockablePanel
	public void initialise(Frame oFrameOwner, IController oController, String strLabel, CUndockableTabbedPane oUndockableTabbedPane)
	{
	    m_oFrameOwner 				= oFrameOwner;
	    m_oController 				= oController;
	    m_strLabel 					= strLabel;
	    m_oUndockableTabbedPane 	= oUndockableTabbedPane;
	    
	    // Stays registered until onClose detaches it.
	    m_oController.attachStateListener(this);
	    
	    // Built here rather than in the constructor because CEditControl takes the controller,
	    // which only becomes known now.
	    createControls();
	}

	// IControllerReplyListener
	public void onControllerReply(CControllerRequest oRequest)
	{
	    int 		nRequestId 	= oRequest.getRequestId();
	    
	    String 		strValue 	= oRequest.getValueString();
	}

	// Create the GUI
	private void initGUI()
	{
	    try {
	        // With a null layout Swing cannot compute a preferred size, so it is set explicitly to
	        // give the tab 580 by 355 pixels to show.
	        setPreferredSize(new java.awt.Dimension(580, 355));
	        // Absolute positioning means every child needs explicit setBounds, including the edit
	        // control added later in createControls, or it will have zero size.
	        setLayout(null);
	        
	        m_oButtonWriteAll = new javax.swing.JButton();
	        add(m_oButtonWriteAll);
	        m_oButtonWriteAll.setText("Write All");
	        // Write All spans x 109 to 200 and Read All starts at 205, leaving a 5-pixel gap on
	        // the same row at y 232.
	        m_oButtonWriteAll.setBounds(109, 232, 91, 25);
	        
	        m_oLabelDSP = new javax.swing.JLabel();
	        add(m_oLabelDSP);
	        m_oLabelDSP.setText("DSP (Internal Digital Source, Torque Loop Control)");
	        m_oLabelDSP.setBounds(10, 10, 374, 25);
	        // An empty-titled border draws a frame around the heading without any caption.
	        m_oLabelDSP.setBorder(BorderFactory.createTitledBorder(""));
	        
	        m_oLabelCurrentReference = new javax.swing.JLabel();
	        add(m_oLabelCurrentReference);
	        m_oLabelCurrentReference.setText("Current Reference [Apk]");
	        m_oLabelCurrentReference.setBounds(15, 176, 249, 25);
	        
	        m_oButtonReadAll = new javax.swing.JButton();
	        add(m_oButtonReadAll);
	        m_oButtonReadAll.setText("Read All");
	        m_oButtonReadAll.setBounds(205, 232, 99, 25);
	        
	        m_oTextAreaCaution = new javax.swing.JTextArea();
	        
	        m_oTextAreaCaution.setLineWrap(true);
	        m_oTextAreaCaution.setWrapStyleWord(true);
	        // Using the panel background together with word wrapping makes the text area read as a
	        // multi-line red label rather than an input box.
	        m_oTextAreaCaution.setBackground(getBackground());
	        m_oTextAreaCaution.setForeground(Color.RED);
	        
	        add(m_oTextAreaCaution);
	        m_oTextAreaCaution.setText("CAUTION! You are now attempting to jog an axis in Torque Mode. Max Speed and Max Current must be limited to prevent machine travel damage and/or dangerous operation. Reduce 'Max Speed' and 'Max Current' in LIMITS section of DRIVE SETUP or BUTTON PANEL before proceeding!");
	        // Placed at x 10 with width 374, so its right edge at 384 lines up with the DSP
	        // heading above it.
	        m_oTextAreaCaution.setBounds(10, 43, 374, 122);

	    } catch (Exception e) {
	        // Failures are only logged with a stack trace; construction carries on afterwards.
	        System.out.println("CDS2000MacroAdvancedReferenceSourcePanel::initGUI() - Exception");
	        e.printStackTrace();
	    }
	}

	// Create the T2K controls
	private void createControls()
	{
	    
    	// Ties the field to controller parameter 3053; the other arguments, access "ReadWrite" and
    	// format "Dec", are passed through as given.
    	m_oTextFieldCurrentReference = new CEditControl(m_oController, 1, "ReadWrite", new Integer(3053), "Dec", 0);
	    add(m_oTextFieldCurrentReference);
	    // Same row (y 176) as the label, which covers x 15 to 264; the field runs from x 276 to
	    // 384, matching the right edge of the widgets above.
	    m_oTextFieldCurrentReference.setBounds(276, 176, 108, 25);
	    
	}

	//  Add component listeners
	private void addComponentListeners()
	{
	    // Triggers a fresh read each time the panel receives a componentShown event.
	    addComponentListener(new CDS2000MacroAdvancedReferenceSourcePanelComponentListener());
	}

	// Add action listeners to buttons
	private void addActionListeners()
	{
	    m_oButtonReadAll.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent evt)
	    	{
	    		// Read All and the shown-listener share readParameters, so both refresh the same
	    		// field.
	    		readParameters();
	    	}
	    });
	    
	    m_oButtonWriteAll.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt)
	        {
	        	// Sends the field's current value back to the controller through the edit control.
	        	writeParameters();
	        }
	    });
	}

	private class CDS2000MacroAdvancedReferenceSourcePanelComponentListener extends ComponentAdapter
	{
		public void componentShown(ComponentEvent e)
	    {
			readParameters();
	   }
	}

	private void readParameters()
	{
	    // Hands the read of parameter 3053 to the edit control created in createControls.
	    m_oTextFieldCurrentReference.executeReadRequest();
	}

	private void writeParameters()
	{
	    // Hands the write of parameter 3053 to the same edit control.
	    m_oTextFieldCurrentReference.executeWriteRequest();
	}

}
