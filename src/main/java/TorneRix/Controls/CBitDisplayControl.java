/*
 * Shows the bits of one integer parameter read from a controller as a set of text fields, each
 * giving one bit its own on/off text and colour. addBit registers the fields, and
 * executeReadRequest asks the controller for the value. onControllerReply parses the value into a
 * 32-entry bit array, which the inner CBit objects read to refresh their fields. Each field has a
 * popup whose Read item reloads the whole parameter. Writing does nothing, and setParameterNumber
 * must be called before the first read.
 */
package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class CBitDisplayControl implements IGraphicalControl, IControllerReplyListener
{
	private Integer m_oParameterNumber;
	private IController m_oController;
	private boolean m_bRequestOutstanding;
	private Vector<CBit> m_oVectorBits;
	/**
	 * Index 0 is the least significant bit; the 32 entries match the width of an int.
	 */
	private boolean m_abBits[];
	private IStatusListener m_oStatusListener = null;
	
	public void setParameterNumber(Integer oParameterNumber)
	{
		m_oParameterNumber = oParameterNumber;
	}
		
	public CBitDisplayControl(IController oController)
	{
		m_oController = oController;
		m_bRequestOutstanding = false;
		m_oVectorBits = new Vector<CBit>();
		m_abBits = new boolean[32];
	}
	
	public void setStatusListener(IStatusListener oStatusListener)
	{
		m_oStatusListener = oStatusListener;
	}	
	
	public void executeReadRequest()
	{
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterReadRequest(this, 0, m_oParameterNumber.intValue());
		m_oController.request(oRequest);
		
		m_bRequestOutstanding = true;		
	}
	
	/**
	 * Sends nothing and leaves the outstanding flag untouched.
	 */
	public void executeWriteRequest()
	{
	}
	
	public boolean isRequestOutstanding()
	{
		return m_bRequestOutstanding;
	}	
	
	/**
	 * Unlike the array table, this reply handler never notifies the status listener; the
	 * outstanding flag is cleared for any reply type.
	 */
	public void onControllerReply(CControllerRequest oRequest)
	{
		byte iRequestType = oRequest.getRequestType();
		String strValue = null;
		
		// Only RT_READ_PARAM replies carry a value; the error flag is not checked, so an unparsable value
		// is dropped in updateBits.
		if (iRequestType == CControllerRequest.RT_READ_PARAM)
		{
			strValue = oRequest.getValueString();
			updateBits(strValue);
		}
		
		m_bRequestOutstanding = false;
	}	

	/**
	 * iBitNumber indexes m_abBits, so it must be 0 to 31. A field keeps its initial text until the
	 * first successfully parsed read.
	 */
	public void addBit(int iBitNumber, String strBitOff, String strBitOn, String strBitOffColor, String strBitOnColor, JTextField oTextField)
	{
		CBit oBit = new CBit(iBitNumber, strBitOff, strBitOn, strBitOffColor, strBitOnColor, oTextField);
		
		m_oVectorBits.add(oBit);
	}
	
	private void updateBits(String strValue)
	{
		int iValue;
		
		// Try and parse the value string.
		
		try
		{
			iValue = Integer.parseInt(strValue);
		}
		catch (NumberFormatException oException)
		{
			System.out.println("CBitDisplayControl : NumberFormatException occured trying to parse "+strValue);
			
			return;
		}
		
		// Evaluate the individual bit values.
		
		String strBinaryValue = Integer.toBinaryString(iValue);
		int iNumberOfBinaryBits = m_abBits.length;
		
		// Clearing first matters when the new binary string is shorter: after reading 8 and then
		// 1, bit 3 would otherwise stay set.
		for (int iBinaryBit=0; iBinaryBit<iNumberOfBinaryBits; ++iBinaryBit)
		{
			m_abBits[iBinaryBit] = false;
		}
		
		int iStringLength = strBinaryValue.length();
		
		// Walks the string from its right end. For "5" the string is "101": position 2 gives bit 0
		// true, position 1 gives bit 1 false, and position 0 gives bit 2 true. A negative value
		// yields exactly 32 characters, so every entry is written.
		for (int iStringPosition=iStringLength-1; iStringPosition>=0; --iStringPosition)
		{
			if (strBinaryValue.charAt(iStringPosition) == '1')
			{
				m_abBits[iStringLength-iStringPosition-1] = true;
			}
			else
			{
				m_abBits[iStringLength-iStringPosition-1] = false;
			}
		}
		
		// Update the individual bit displays using the values above.
		
		int iNumberOfBits = m_oVectorBits.size();
		
		for (int iBit=0; iBit<iNumberOfBits; ++iBit)
		{
			CBit oBit = m_oVectorBits.get(iBit);
			oBit.updateBit();
		}
	}
	
	/**
	 * Binds one bit number to one text field and reads the outer control's m_abBits, so it must
	 * not be used outside its control.
	 */
	private class CBit
	{
		private int m_iBitNumber;
		private String m_strBitOff;
		private String m_strBitOn;
		private String m_strBitOffColor;
		private String m_strBitOnColor;
		private JTextField m_oTextField;
		private JPopupMenu m_oPopupMenu = null;
		private JMenuItem m_oReadMenuItem = null;
		
		public CBit(int iBitNumber, String strBitOff, String strBitOn, String strBitOffColor, String strBitOnColor, JTextField oTextField)
		{
			m_iBitNumber = iBitNumber;
			m_strBitOff = strBitOff;
			m_strBitOn = strBitOn;
			m_strBitOffColor = strBitOffColor;
			m_strBitOnColor = strBitOnColor;
			m_oTextField = oTextField;
			
			createPopupMenu();
			addPopupListener();			
		}
		
		private void createPopupMenu()
		{
			m_oPopupMenu = new JPopupMenu();
			m_oReadMenuItem = new JMenuItem("Read", KeyEvent.VK_R);
			m_oPopupMenu.add(m_oReadMenuItem);
			m_oReadMenuItem.addActionListener(new ReadActionListener());			
		}
		
		private void addPopupListener()
		{
			CPopupListener oPopupListener = new CPopupListener();
			m_oTextField.addMouseListener(oPopupListener);	
		}		
		
		/**
		 * One read covers the whole parameter, so Read from any bit's popup refreshes every field.
		 */
		private class ReadActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent oEvent)
			{
				executeReadRequest();
			}
		}		
		
		private class CPopupListener extends MouseAdapter 
		{
			public void mousePressed(MouseEvent oMouseEvent) 
			{
				maybeShowPopup(oMouseEvent);
			}

			public void mouseReleased(MouseEvent oMouseEvent) 
			{
				maybeShowPopup(oMouseEvent);
			}

			private void maybeShowPopup(MouseEvent oMouseEvent) 
			{
				if (oMouseEvent.isPopupTrigger())
				{
					m_oPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
				}
			}
		}			
		
		public void updateBit()
		{
			if (m_abBits[m_iBitNumber])
			{
				m_oTextField.setText(m_strBitOn);
				updateBackgroundColor(m_strBitOnColor);
			}
			else
			{
				m_oTextField.setText(m_strBitOff);
				updateBackgroundColor(m_strBitOffColor);				
			}
		}
		
		/**
		 * Colour names are case-sensitive; any unlisted name gives a white background. The
		 * disabled text colour is set as well because fields may be shown disabled.
		 */
		private void updateBackgroundColor(String strBitColor)
		{
			if (strBitColor.equals("Green"))
			{
				m_oTextField.setBackground(Color.green);
				m_oTextField.setDisabledTextColor(Color.black);
			}
			else if (strBitColor.equals("Red"))
			{
				m_oTextField.setBackground(Color.red);
				m_oTextField.setDisabledTextColor(Color.black);				
			}
			else if (strBitColor.equals("Blue"))
			{
				m_oTextField.setBackground(Color.blue);
				m_oTextField.setDisabledTextColor(Color.black);				
			}
			else if (strBitColor.equals("Orange"))
			{
				m_oTextField.setBackground(Color.orange);
				m_oTextField.setDisabledTextColor(Color.black);				
			}
			else if (strBitColor.equals("Yellow"))
			{
				m_oTextField.setBackground(Color.yellow);
				m_oTextField.setDisabledTextColor(Color.black);				
			}
			else if (strBitColor.equals("Grey"))
			{
				// "Grey" leaves the background unchanged and disables the field. No other branch
				// re-enables it, so the field stays disabled after later reads.
				m_oTextField.setEnabled(false);
				m_oTextField.setDisabledTextColor(Color.gray);	
			}
			else
			{
				m_oTextField.setBackground(Color.white);
				m_oTextField.setDisabledTextColor(Color.black);				
			}
		}
	}	
}
