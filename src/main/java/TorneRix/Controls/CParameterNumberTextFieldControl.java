/*
 * Shows, as read-only text, the name of the parameter whose number is the current value of the
 * parameter in m_oParameterNumber. A read request goes through the controller with this control as
 * the reply listener. onControllerReply checks the value with the parameter's own validity test
 * and then looks the number up in the CDravaVik database to get a name. Enter and the popup Read
 * item both trigger a read.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class CParameterNumberTextFieldControl
	extends JTextField
	implements 
		IGraphicalControl,
		IControllerReplyListener 
{
	private static final long serialVersionUID = 1L;
	private Integer m_oParameterNumber;
	private IController m_oController;
	/**
	 * Set by executeReadRequest and cleared by any reply.
	 */
	private boolean m_bRequestOutstanding;
	private IStatusListener m_oStatusListener = null;
	private JPopupMenu m_oPopupMenu = null;
	private JMenuItem m_oReadMenuItem = null;
	private JMenuItem m_oWriteMenuItem = null;
	private String m_strAccess = null;


	public CParameterNumberTextFieldControl(	IController pController,
													 	  		String strAccess,
													 	  		Integer theParameterNumber)
	{
		m_oController = pController;
		m_oParameterNumber = theParameterNumber;
		m_bRequestOutstanding = false;
		
		createPopupMenu();
		addPopupListener();	
		addEnterKeyListener();
		// Must run after createPopupMenu because it disables m_oWriteMenuItem; only the exact
		// string "Read" has an effect.
		setAccessFromXML(strAccess);
		
		m_strAccess = strAccess;
	}		
	
		
		public void setStatusListener(IStatusListener pListener)
		{
			m_oStatusListener = pListener;
		}
		
		
		public void executeReadRequest()
		{
			CControllerRequest oRequest = new CControllerRequest();
			oRequest.initialiseParameterReadRequest(this, 0, m_oParameterNumber.intValue());
			m_oController.request(oRequest);
			m_bRequestOutstanding = true;
		}


		public void executeWriteRequest()
		{
		}
		
				
		public boolean isRequestOutstanding()
		{
			return m_bRequestOutstanding;
		}


		/**
		 * A reply of another type only clears the outstanding flag and leaves the text and status
		 * bar unchanged.
		 */
		public void onControllerReply(CControllerRequest pRequest)
		{
			byte iRequestType = pRequest.getRequestType();
			IDravaVik theDatabase = CDravaVik.getInstance();
			IControllerParameter theParameter = null;		
			String strStatusString = null;
			strStatusString = pRequest.getStatusString();
			
			// Only RT_READ_PARAM replies update the text; other types only clear the outstanding flag.
			if (iRequestType == CControllerRequest.RT_READ_PARAM)
			{
				String strValueString = pRequest.getValueString();
				
				theParameter = theDatabase.getParameter(m_oParameterNumber);
				
				// The value is checked against the parameter m_oParameterNumber itself before it
				// is read as a number; a value that fails the check shows "N/A" and is never
				// parsed.
				if (theParameter.isValidValueString(strValueString)) 
				{
					setText(getParameterNameFromValueString(strValueString));
				} 
				else
				{
					setText("N/A");
				}
	
				if (m_oStatusListener != null)
					m_oStatusListener.updateStatusString(strStatusString);
			}				
			m_bRequestOutstanding = false;	
		}

		
		/**
		 * Turns a value string into a parameter name, for example "12" into the name of parameter
		 * 12, and returns an error text instead of a name when parameter 12 is not in the
		 * database.
		 */
		private String getParameterNameFromValueString(String strValueString)
		{
			String strParameterName = null;
			// Relies on the isValidValueString check in onControllerReply having accepted the
			// string before this parse.
			int iParameterNumber = Integer.parseInt(strValueString);
			Integer oInteger = new Integer(iParameterNumber);				
			IDravaVik theDatabase = CDravaVik.getInstance();
			Vector paraNumbers = theDatabase.getParameterNumbers();
			
			IControllerParameter theParameter = null;
			if (theDatabase.doesParameterExist(oInteger))
				strParameterName = theDatabase.getParameter(oInteger).getName();
			else
				strParameterName = "Error: Parameter does not exist";
			
			return strParameterName;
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

		
		private void setAccessFromXML(String strAccess)
		{
			if (strAccess.equals("Read") ) 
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
		
		
		private class WriteActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				executeWriteRequest();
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
	
		
		/**
		 * Enter sends a request to the controller, and the reply refreshes the displayed name.
		 */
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
