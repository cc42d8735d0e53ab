package TorneRix.ToolbarControls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * This class is responsible for handling low level controller bit write requests
 * from an associated button control on the toolbar.  Note it is different to writing
 * a parameter.  It is writing specifically write one bit, External Output 2 for example, of
 * a parameter.
 * 
 *
 */
public class CBitWriteButtonAction extends AbstractAction implements IControllerReplyListener
{
	/**
	 * Parsed once in the constructor, so a non-numeric parameter number fails when the button is
	 * built, not when it is pressed.
	 */
	private Integer m_oParameterNumber;
	private byte m_byBitNumber;
	private boolean m_bBitValue;
	private IControllerManager m_oControllerManager;
	private boolean [] m_abBits;
	private boolean m_bReadValueValid;
	private IController m_oController;
	
	private static final long serialVersionUID = 1l;

	public CBitWriteButtonAction(String strName, Icon oIcon, String strParameterNumber, 
								String strBitNumber, String strBitValue, IControllerManager oControllerManager)
	{
		super(strName, oIcon);
		
		m_oParameterNumber = new Integer(Integer.parseInt(strParameterNumber));
		// Used directly as an index into the 32-entry bits array, so it must be 0 to 31.
		m_byBitNumber = Byte.parseByte(strBitNumber);
		
		// Only the exact, case-sensitive string "On" sets the bit; any other value clears it.
		if(strBitValue.equals("On")==true)
			m_bBitValue = true;
		else
			m_bBitValue = false;
		
		m_oControllerManager = oControllerManager;
		
		//Max of 32 different bits in the bit analalyser input
		m_abBits = new boolean [32];
		
		//This reference will be set up when actionPerformed() is called
		m_oController = null;
	}
	
	public void actionPerformed(ActionEvent oActionEvent)
	{
		//Get active controller
		m_oController = m_oControllerManager.getActiveController();
		
		if(m_oController == null)
		{
			JOptionPane.showMessageDialog(null, "Error: No Controller is currently active.");
		}
		else
		{
			readValueBeforeBitWrite();
		}
	}
	
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		int iRequestId = oControllerRequest.getRequestId();
		Vector oResultVector = null;
		
		// Only the reply to the read (id 1) triggers the write; the reply to the write itself (id
		// 2) is ignored.
		switch(iRequestId)
		{
		//Controller has replied to the first part of a read/write process
		//Controller must be read first to pick up all the current bit configurations
		//of the parameter
		case 1:
			// The write is only sent if the read value parsed, so the other bits of the
			// parameter are never overwritten with stale contents.
			updateBitsArrayFromValueString(oControllerRequest.getValueString());
			if(m_bReadValueValid)
				writeModifiedBits();
			break;
			
		default:break;
		}
	}
	
	private void readValueBeforeBitWrite()
	{
		CControllerRequest oControllerRequest = new CControllerRequest();
		// The write cannot be sent here, because the other bits of the parameter are only known
		// once the controller answers this read.
		oControllerRequest.initialiseParameterReadRequest(this, 1, m_oParameterNumber.intValue());
		m_oController.request(oControllerRequest);
	}
	
	private void writeModifiedBits()
	{
		//Apply the desired bit write operation to the bits array,
		//which already holds the bits of the read parameter value
		updateBitsArrayFromBitWriteValue();
		
		//Translate the bits array into a parameter value
		String strParameterValue = getValueStringFromBitsArray();
		
		//Write entire parameter back to current state of multi-bit parameter
		//with the desired bit/bits inserted
		CControllerRequest oControllerRequest = new CControllerRequest();
		oControllerRequest.initialiseParameterWriteRequest(this, 2, m_oParameterNumber.intValue(), strParameterValue);
		m_oController.request(oControllerRequest);
	}
	
	private void updateBitsArrayFromValueString(String strValueString)
	{
		//Convert param value obtained to bits
		int iParameterValue = 0;
		m_bReadValueValid = false;
		try
		{
			iParameterValue = Integer.parseInt(strValueString);	
		}
		catch(NumberFormatException oNumberFormatException)
		{
			System.out.println("CBitWriteButtonAction : NumberFormatException occured trying to parse " + strValueString);
			return;
		}

		m_bReadValueValid = true;

		//Clear bits left over from a previous read
		Arrays.fill(m_abBits, false);

		// Gives the digits most significant first, without leading zeros, so the loop walks it
		// backwards to put bit 0 at index 0. For example, 6 gives "110", so indexes 1 and 2 are
		// set. A negative value gives 32 digits, so index 31 holds the sign bit.
		String strBinary = Integer.toBinaryString(iParameterValue);
		int iStrBinaryLength = strBinary.length();
		
		for(int iLoop=iStrBinaryLength-1; iLoop >= 0; iLoop--)
		{
			char cBit = strBinary.charAt(iLoop);
			
			if(cBit == '1')
				m_abBits[iStrBinaryLength - iLoop - 1] = true;
			else
				m_abBits[iStrBinaryLength - iLoop - 1] = false;
		}
	}
	
	private String getValueStringFromBitsArray()
	{
		//Translate bit array to binary number string
		String strBinaryNumber = "";
		
		// Builds a fixed 32-digit string, with index 31 first, so the result does not depend on
		// how many bits the value read back had.
		for(int iLoop = 31; iLoop >= 0; iLoop--)
		{
			if(m_abBits[iLoop] == true)
				strBinaryNumber += "1";
			else
				strBinaryNumber += "0";
		}
		
		//Translate binary to integer string, bit 31 being the sign bit
		int iNumber = (int) Long.parseLong(strBinaryNumber, 2);
		return Integer.toString(iNumber);
	}

	private void updateBitsArrayFromBitWriteValue()
	{
		// Changes only the one requested bit and leaves every other bit as it was read.
		m_abBits[m_byBitNumber] = m_bBitValue;
	}

}
