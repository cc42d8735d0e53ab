package TorneRix.ScopeMicroDS;

/**
 *	This interface is implemented by the parts of the MicroDS GUI that need to respond to changes to the MicroDS parameters.
 *	The listener implements a callback that is passed a code specifying what parameter group has been changed.
 */
public interface IScopeListener
{
	/**
	 *	The {@link #onScopeModelChanged(int) onScopeModelChanged} method's parameter is one of these codes
	 *	indicating the item that has changed.
	 */
	int CHANGED_CHANNELENABLE				 = 0x01;
	/**
	 * Codes are compared for equality, not combined as bit flags. The gaps between groups leave
	 * room for further codes in each group.
	 */
	int CHANGED_CHANNELSOURCE				 = 0x02;
	int CHANGED_CHANNELSOURCEUNITS			 = 0x03;
	int CHANGED_CHANNELSCALING				 = 0x04;
	int CHANGED_CHANNELOFFSET				 = 0x05;
	int CHANGED_CHANNELOFFSETINCREMENT		 = 0x06;
	int CHANGED_TRIGGERSOURCE				 = 0x0B;
	int CHANGED_TRIGGERSOURCECOLOUR			 = 0x0C;
	int CHANGED_TRIGGERLEVEL				 = 0x0D;
	int CHANGED_TRIGGERDELAY				 = 0x0E;
	int CHANGED_TRIGGERSTATUS				 = 0x0F;
	int CHANGED_TRIGGERCOUPLING				 = 0x10;
	int CHANGED_TRIGGERSLOPE				 = 0x11;
	int CHANGED_TRIGGERMODE					 = 0x12;
	int CHANGED_TIMEBASETIMEPERDIVISION		 = 0x15;
	int CHANGED_TIMEBASEMAXNUMBEROFDATAPOINTS= 0x16;
	int CHANGED_TIMEBASEOFFSET				 = 0x17;
	int CHANGED_CURSORSTATE					 = 0x28;
	int CHANGED_CURSORPOSITION				 = 0x29;
	/**
	 * Each new code needs a distinct value, because listeners dispatch with a switch on it.
	 */
	int CHANGED_CHANNELDATA					 = 0x33;


	/**
	 *	Notification from the MicroDS model that a micro-scope parameter has changed.
	 *	@param	nChangeCode	A constant code indicating what part of the micro-scope
	 *			parameters has changed.
	*/
	void onScopeModelChanged(int nChangeCode);

}
