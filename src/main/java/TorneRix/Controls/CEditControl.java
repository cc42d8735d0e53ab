package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.CUnitConverter;
import DravaVik.IDravaVik;
import DravaVik.IUnitConverterListener;

import TorneRix.CFormatConverter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Text field bound to one controller parameter. Reads fill the text, and writes send the text;
 * Enter or the Write menu item triggers a write followed by a read-back. Accepts "0x"/"0X" hex
 * input and can show replies as hex trimmed to a digit count.
 */
public class CEditControl extends javax.swing.JTextField implements IGraphicalControl, 
                                                                   IControllerReplyListener,
                                                                   IUnitConverterListener
{
	private Integer m_oParameterNumber;
    private IController m_oController;
    private int m_iFractionDigits;
	private JPopupMenu m_oPopupMenu = null;
	private JMenuItem m_oReadMenuItem = null;
	private JMenuItem m_oWriteMenuItem = null;
    protected boolean m_bRequestOutstanding;
    private IStatusListener m_oStatusListener = null;
    private String m_strAccess = null;
    protected String m_strBase = "Dec";
    private int m_iDigits = 0;
    private boolean m_bMaxCheckingEnabled = false;
    private double m_dMaxValue = 0.0;
    
	private static final long serialVersionUID = 1L;
   
   /**
    * strAccess must be non-null, because setAccessFromXML and executeWriteRequest call equals on
    * it. A non-positive iDigits leaves reply strings untrimmed.
    */
   public CEditControl(IController oController,
                       int iFractionDigits,
                       String strAccess,
					   Integer oParameterNumber,
					   String strBase,
					   int iDigits)
   {
    super();
    m_oController = oController;
    m_iFractionDigits = iFractionDigits;
    m_bRequestOutstanding = false;
    m_oParameterNumber = oParameterNumber;
    setHorizontalAlignment(SwingConstants.LEFT);

    // Add the handling of the popup menu
    createPopupMenu();
    addPopupListener();
    addEnterKeyListener();

    // Disable or enable the control depending on the parameter
	// write access level
	setAccessFromController();
	
    // Disable or enable the control depending on the XML file
	setAccessFromXML(strAccess);
	
	m_strAccess = strAccess;

	m_strBase = strBase;
	m_iDigits = iDigits;

    // Add this instance to the observers of the unit converter
    attachToUnitConverter();
   }


   public void setStatusListener(IStatusListener oStatusListener) {m_oStatusListener = oStatusListener;}

   public void executeReadRequest()
   {
    // Read back the value       
    CControllerRequest oRequest = new CControllerRequest();
    // Read requests use type 0; onControllerReply updates the text only for type 1. A read reply
    // therefore only clears m_bRequestOutstanding here.
    oRequest.initialiseParameterReadRequest(this,
                                            0,
                                            m_oParameterNumber.intValue());
    oRequest.setFractionDigits(m_iFractionDigits);
    m_oController.request(oRequest);
    m_bRequestOutstanding = true;
   }

   /*
    * isParameterWritable() determines if the parameter is writable according
	* to the controller access manager.
    */
   private boolean isParameterWritable(Integer oParameterNumber)
   {
	// Determine if we have write access
	IAccessManager oAccessManager = m_oController.getAccessManager();
	// A parameter missing from the database is treated as not writable, so the control starts
	// disabled.
	IDravaVik oDatabase = CDravaVik.getInstance();
	
	if (oDatabase.doesParameterExist(oParameterNumber))
	{
	 int iParameterWriteAccessLevel = oDatabase.getParameter(oParameterNumber).getControllerWriteAccessLevel();
	 int iCurrentWriteAccessLevel = oAccessManager.getAccessLevel();
	 
	 // Equal levels grant access; for example, current level 2 can write a parameter whose write
	 // level is 2.
	 if (iCurrentWriteAccessLevel>=iParameterWriteAccessLevel)
	 {
	  return true;
	 }
	 else
	 {
	  return false;
	 }
	}
	else
	{
	 return false;
	}
   }

   public void executeWriteRequest()
   {
	// No point in proceeding if the control access has been set to "Read"
	// in the XML file
	if (m_strAccess.equals("Read"))
	{
	 return;
	}

    // Send write request to controller with contents of text box
	String strValue = getText();
	// If use entered hex number then convert appropriately
    if (  strValue.startsWith("0x") || strValue.startsWith("0X"))
    {
     String strHexValue = strValue.substring(2);
     String strDecValue = CFormatConverter.convertHexToDecString(strHexValue);
     strValue = strDecValue;
    }

	// If enabled then check that parameter value is within range
	if (m_bMaxCheckingEnabled)
	{
	 // A non-numeric entry makes parseDouble throw NumberFormatException here, and no request is
	 // sent. Only the upper bound is checked; there is no minimum.
	 if (Double.parseDouble(strValue)>m_dMaxValue)
	 {
	  JOptionPane.showMessageDialog(null,"Error: Attempting to write parameter value outside allowable range.");
	  return;
	 }
	}
	
    CControllerRequest oRequest = new CControllerRequest();
    // The write request carries type 1, which is the type onControllerReply renders into the text
    // field.
    oRequest.initialiseParameterWriteRequest(this,
                                             1,
                                             m_oParameterNumber.intValue(),
                                             strValue);
    m_oController.request(oRequest);
    m_bRequestOutstanding=true;
   }

   public boolean isRequestOutstanding() {return m_bRequestOutstanding;}
   
   public void onControllerReply(CControllerRequest oReply)
   {
    byte bReqType = oReply.getRequestType();

    // Only RT_READ_PARAM replies change the displayed text; all other replies just clear the outstanding
    // flag.
    if (bReqType == CControllerRequest.RT_READ_PARAM)
    {
     // Read the new parameter value from reply
     String strValue = null;
     
     strValue = oReply.getValueString();

     // Update the display with the new parameter value  
     if (m_strBase.equals("Hex"))
     {
      String strHexValue = CFormatConverter.convertDecToHexString(strValue);
      strValue = strHexValue;
     }

     // Keep only the last m_iDigits characters
     if (m_iDigits>0) 
     {
      int iStringLength = strValue.length(); 
      int iIndex = Math.max(0,iStringLength-m_iDigits);
      strValue = strValue.substring(iIndex,iStringLength);
     } 

     setText(strValue);
    }   
    
    // Cleared for every reply type, so the flag only tracks the most recent request, not a count
    // of them.
    m_bRequestOutstanding = false;
   }

   public void onUnitsChanged()
   {
    // A units change re-reads the parameter, so the value is shown in the new units.
    executeReadRequest();  
   }

   public void onUnitTypesChanged()
   {
   }

   /*
    * enableMaxRangeChecking() allows a maximum value to be set on the parameter.
    * The parameter can then never be written with a value 
    * greater than the maximum specified.
    */
   public void enableMaxRangeChecking(double dMaxValue)
   {
	m_bMaxCheckingEnabled = true;
	m_dMaxValue = dMaxValue;
   }
   
   /*
    * attachToUnitConverter() adds this instance to the observers of the unit
	* converter
    */
   private void attachToUnitConverter()
   {
	CUnitConverter oUnitConverter = CUnitConverter.getInstance();
    
    oUnitConverter.attachListener(this);
   }
   
   /*
    * Right-Click popup menu section
    */
   
   private class ReadActionListener implements ActionListener
   {
	public void actionPerformed(ActionEvent oEvent)
	{
	 executeReadRequest();
	}
   }

   private class WriteActionListener implements ActionListener
   {
	public void actionPerformed(ActionEvent oEvent)
	{
	 executeWriteRequest();
	 // The read follows the write immediately, so the field shows the value the controller
	 // reports, even when the write was rejected locally.
	 executeReadRequest();
	}
   }
   
   private void createPopupMenu() 
   {
    // Create the popup menu.
    m_oPopupMenu = new JPopupMenu();
	m_oReadMenuItem = new JMenuItem("Read", KeyEvent.VK_R);
	m_oWriteMenuItem = new JMenuItem("Write", KeyEvent.VK_W);
	m_oPopupMenu.add(m_oReadMenuItem);
	m_oPopupMenu.add(m_oWriteMenuItem);

	// Add an action listener to the menu item
	m_oReadMenuItem.addActionListener(new ReadActionListener());
	m_oWriteMenuItem.addActionListener(new WriteActionListener());
    }
   
    // Add a mouse listener to the panel to the catch 
    // right mouse clicks
    private void addPopupListener() 
    {
	 MouseListener oPopupListener = new CPopupListener();
	 addMouseListener(oPopupListener);       
    }
    
   private class CPopupListener extends MouseAdapter 
   {
	//if platform supports it, showing the popup ensures that it is not
	//showing before the double click action has occurred.
	public void mousePressed(MouseEvent e)
    {
	 maybeShowPopup(e);
	}
    
	//if platform supports it, showing the popup ensures that it is not
	//showing before the double click action has occurred.
	public void mouseReleased(MouseEvent e) 
    {
	 maybeShowPopup(e);
	}
    
	private void maybeShowPopup(MouseEvent e) 
    {
	 // Check for the operating systems response to the mouse
	 if (e.isPopupTrigger())
	 {
	  // Display the popup at relative position to the clicked component.
	  m_oPopupMenu.show(e.getComponent(),
	  	         	    e.getX(), e.getY());
	 }
	}
   }
   
   /*
    * setAccessFromController() enables or disables the control based
	* on the parameter write access level. If the current access level 
	* is lower than the parameter write access level then the control is 
    * disabled.
    */
   private void setAccessFromController()
   {
	boolean bEnabled = false;
	
	bEnabled = isParameterWritable(m_oParameterNumber);
	
	// If the parameter is not writable then disable the menu item
	// and the control itself
	if (!bEnabled)
	{
	 setEnabled(false);
	 // Black disabled text keeps the value readable while editing is blocked.
	 setDisabledTextColor(Color.black);
	 m_oWriteMenuItem.setEnabled(false);
	}
   }

   /*
    * setAccessFromXML() enables or disables the control based
	* on the XML file defined access level.
    */
   private void setAccessFromXML(String strAccessLevel)
   {
    if (strAccessLevel.equals("Read"))
    {
    	setEnabled(false);
    	setDisabledTextColor(Color.black);
    	m_oWriteMenuItem.setEnabled(false);
    }
   }
   
   private void addEnterKeyListener()
   {
   	this.addKeyListener(new KeyAdapter() {
   		// Keys are handled on key press, so each Enter press sends one write followed by one read.
   		public void keyPressed(KeyEvent oEvent) {
       		int iKeyCode = oEvent.getKeyCode();
       		if (iKeyCode == KeyEvent.VK_ENTER) 
       		{
       			executeWriteRequest();
       			executeReadRequest();
       		}
       	}
   	});
   	
   }
}
