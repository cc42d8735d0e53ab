package TorneRix.ScopeMicroDS;

import Controller.IController;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.swing.JFrame;

/**
 *	This Interface is implemented by the class that serves as the "back end" of our GUI.
 *	It uses the IScopeListener interface to notify concerned GUI components that data has changed,
 *	so that the components can decide how to deal with the changed parameter.
 */
public interface IScopeModel
{
	void			initialise(IController oController, JFrame oOwnerFrame);

	void onClose();

	void			attachScopeListener(IScopeListener oScopeListener);
	void			detachScopeListener(IScopeListener oScopeListener);
	/**
	 * The change code passed here is one of the IScopeListener constants and is forwarded to every
	 * attached listener.
	 */
	void			notifyScopeListenersModelChanged(int nChangeCode);
	void			updateParametersFromController();

	void			displayChannelSourceDialog();
	int				getChannelEnable(int nChannel);
	String			getChannelSource(int nChannel);
	/**
	 * Takes no channel index, unlike the other channel getters; the trigger panel shows it as the
	 * level units.
	 */
	String			getChannelSourceUnits();
	double			getChannelScaling(int nChannel);
	double			getChannelOffset(int nChannel);
	/**
	 * The returned increment is applied directly as the trigger-level spinner step size.
	 */
	double			getChannelOffsetIncrement(int nChannel);

	int				getTriggerSource();
	Color			getTriggerSourceColour();
	double			getTriggerLevel();
	double			getTriggerDelay();

	/**
	 * Codes: 0 initialising, 1 waiting, 2 sampling, 3 stopped, as read by the trigger panel.
	 */
	int				getTriggerStatus();
	int				getTriggerCoupling();
	/**
	 * Codes: 1 rising, 2 falling, 3 both.
	 */
	int				getTriggerSlope();
	/**
	 * Codes: 1 stop, 2 roll, 3 single, 4 cont.
	 */
	int				getTriggerMode();
	double			getTimebaseTimePerDivision();
	int				getTimebaseMaxNumberOfDataPoints();
	int				getTimebaseOffset();
	Point2D.Double[][]	getDataPoints();
	int				getNumberOfDataPoints(int nChannel);

	void			updateChannelEnable(int nChannel, int nStatus);
	void			updateChannelSource(String strSource);
	void			updateChannelScaling(int nChannel, double dScaling);
	void			updateChannelOffset(int nChannel, double dOffset);
	/**
	 * The NoCommit variants take the same value as their committing counterparts but are separate
	 * calls.
	 */
	void			updateChannelOffsetNoCommit(int nChannel, double dOffset);

	void			updateTriggerSource(int nSource);
	void			updateTriggerLevel(double dLevel);
	/**
	 * Updates the trigger delay.
	 * @param	dDelay	the new trigger delay
	 */
	void			updateTriggerDelay(double dDelay);
	void			updateTriggerDelayNoCommit(double dDelay);
	void			updateTriggerCoupling(int nCoupling);
	void			updateTriggerSlope(int nSlope);
	void			updateTriggerMode(int nMode);

	void			updateTimebaseTimePerDivision(double dTimePerDivision);
	void			updateTimebaseMaxNumberOfDataPoints(int nMaxNumberOfDataPoints);
	void			updateTimebaseOffset(int nOffset);

	void startScopeMode();
	void stopScopeMode();

	int[]	getCursorState();
	double[]	getVerticalCursorPositions();
	double[]	getHorizontalCursorPositions();
	void setCursorState(int nCursor, int nState);
	void setVerticalCursorPosition(int nCursor, double dValue);
	void setHorizontalCursorPosition(int nCursor, double dValue);

}
