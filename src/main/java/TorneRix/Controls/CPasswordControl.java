/*
 * Edits a parameter as a masked password field, reading its value from the controller and writing
 * what the user types. Writing is disabled either when the operator's access level is below the
 * parameter's write level or when the configured access is "Read". Values may be typed with a 0x
 * prefix and shown in hex when the base is "Hex", and the conversions are done by CFormatConverter
 * in both directions. The control also listens to CUnitConverter and reads again whenever units
 * change.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.CUnitConverter;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;
import DravaVik.IUnitConverterListener;

import TorneRix.CFormatConverter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class CPasswordControl 
extends JPasswordField 
implements 
		IGraphicalControl,
		IControllerReplyListener,
		IUnitConverterListener
{
	private static final long serialVersionUID = 1L;
	private Integer m_oParameterNumber;
	private IController m_oController;
	/**
	 * Passed on with every read request so that the controller can format the reply value.
	 */
	private int m_iFractionDigits;
	private JPopupMenu m_oPopupMenu = null;
	private JMenuItem m_oReadMenuItem = null;
	private JMenuItem m_oWriteMenuItem = null;
	private boolean m_bRequestOutstanding;
	private IStatusListener m_oStatusListener = null;
	private String m_strAccess = null;
	/**
	 * Only the value "Hex" changes how replies are displayed; the default is replaced by the
	 * constructor argument.
	 */
	private String m_strBase = "Dec";
	
	public CPasswordControl(IController pController,
							 	  		int iFractionDigits,
							 	  		String strAccess,
							 	  		Integer theParameterNumber,
							 	  		String strBase)
	{
		m_oController = pController;
		m_iFractionDigits = iFractionDigits;
		m_bRequestOutstanding = false;
		
		m_oParameterNumber = theParameterNumber;
		
		setHorizontalAlignment(JTextField.LEFT);
		createPopupMenu();
		addPopupListener();	
		addEnterKeyListener();
		// The two access checks are applied one after the other and either one alone disables the
		// field and the Write item; neither enables anything again.
		setAccessFromController();
		setAccessFromXML(strAccess);
		
		m_strAccess = strAccess;
		m_strBase = strBase;
		
		// Registered last, so a units change can only trigger a read once the controller and
		// parameter number are set.
		attachToUnitConverter();
	}		
	
		
		public void setStatusListener(IStatusListener pListener)
		{
			m_oStatusListener = pListener;
		}
		
		
		public void executeReadRequest()
		{			
			CControllerRequest oRequest = new CControllerRequest();
			oRequest.initialiseParameterReadRequest(this, 0, m_oParameterNumber.intValue());
			oRequest.setFractionDigits(m_iFractionDigits);
			m_oController.request(oRequest);
			m_bRequestOutstanding = true;
		}

		
		/**
		 * For example, an operator level of 3 against a required level of 2 gives true; a
		 * parameter number that is not in the database always gives false.
		 */
		private boolean isParameterWritable(Integer theParameterNumber)
		{
			// Writable when the operator's access level reaches the parameter's write access level.
			IAccessManager theAccessManager = m_oController.getAccessManager();
			IDravaVik oParaDB = CDravaVik.getInstance();
			if (oParaDB.doesParameterExist(theParameterNumber)) 
			{
				IControllerParameter oParameter = oParaDB.getParameter(theParameterNumber);
				int iParameterWriteAccessLevel = oParameter.getControllerWriteAccessLevel();
								
				if (theAccessManager.getAccessLevel() >= iParameterWriteAccessLevel)
					return true;
				else
					return false;
			} 
			else
				return false;
		}
				

		public void executeWriteRequest()
		{
			// Don't execute if parameter is read access only.
			if (m_strAccess.equals("Read"))
				return;
			
			// Get the password from the JPasswordField control
			char[] thePassword = getPassword();		
			String strPassword = new String(thePassword);
			
			// Convert hex password string to decimal string if required.
			if (strPassword.startsWith("0x") || strPassword.startsWith("0X")) {
				String strHexValue = strPassword.substring(2);
				strPassword = CFormatConverter.convertHexToDecString(strHexValue);
			}
				
			// Send the write request
			CControllerRequest oRequest = new CControllerRequest();
			oRequest.initialiseParameterWriteRequest(this, 1, m_oParameterNumber.intValue(), strPassword); 
			m_oController.request(oRequest);
			m_bRequestOutstanding = true;
		}
		
				
		public boolean isRequestOutstanding()
		{
			return m_bRequestOutstanding;
		}

		
		public void onControllerReply(CControllerRequest pRequest)
		{
			byte iRequestType = pRequest.getRequestType();
			IControllerParameter theParameter = null;		
			
			// Only RT_READ_PARAM replies change the text; the value arrives in decimal and is converted
			// for hex display.
			if (iRequestType == CControllerRequest.RT_READ_PARAM)
			{
				String strParameterValue = pRequest.getValueString();
				// Any base other than the exact string "Hex" shows the value exactly as received.
				if (m_strBase.equals("Hex")) {
					strParameterValue = CFormatConverter.convertDecToHexString(strParameterValue);
				}
				setText(strParameterValue);
			}
			m_bRequestOutstanding = false;	
		}

	
		/**
		 * A units change triggers a fresh read so the shown value uses the new units.
		 */
		public void onUnitsChanged() 
		{
			executeReadRequest();
		}
		
		// Unused
		public void onUnitTypesChanged() 
		{
		}

		private void attachToUnitConverter()
		{
			// Attach to the unit converter so we are notified when units change
			CUnitConverter oConverter = CUnitConverter.getInstance();
			oConverter.attachListener(this);
		}

		
		private void createPopupMenu()
		{
			m_oPopupMenu = new JPopupMenu();
			m_oReadMenuItem = new JMenuItem("Read", KeyEvent.VK_R);
			m_oWriteMenuItem = new JMenuItem("Write", KeyEvent.VK_W);
			m_oPopupMenu.add(m_oReadMenuItem);
			m_oPopupMenu.add(m_oWriteMenuItem);
			m_oReadMenuItem.addActionListener(new ReadActionListener());
			m_oWriteMenuItem.addActionListener(new WriteActionListener());
		}


		private void addPopupListener()
		{
			addMouseListener(new CPopupListener());
		}


		private void setAccessFromController()
		{
			if (!isParameterWritable(m_oParameterNumber)) 
			{
				setEnabled(false);
				m_oWriteMenuItem.setEnabled(false);
			}
		}

		
		private void setAccessFromXML(String strAccess)
		{
			if (strAccess.equals("Read")) 
			{
				setEnabled(false);
				m_oWriteMenuItem.setEnabled(false);
			}
		}

		
		private class ReadActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				executeReadRequest();
			}
		}
		
		
		/**
		 * Unlike the Enter key path, which does the same, the menu's Write is always followed by a
		 * read so the field shows the value the controller reports after the write.
		 */
		private class WriteActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				executeWriteRequest();
				executeReadRequest();
			}
		}


		// ContextMenu control
		private class CPopupListener extends MouseAdapter
		{
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}
			
			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e);
			}
			
			private void maybeShowPopup(MouseEvent e)
			{
				if (e.isPopupTrigger()) 
				{
					m_oPopupMenu.show(e.getComponent(), e.getX() , e.getY() );
				}
			}
		}	
	
		
		private void addEnterKeyListener()
		{
			addKeyListener(
				new KeyAdapter() 
				{
					public void keyPressed(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_ENTER) 
						{
							executeWriteRequest();
							executeReadRequest();
						}
					}
				}
			);
		}	
		
	}
