package TorneRix.Scope;

import Controller.IController;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;

/**
 * Specifies the interface for a TOPS Scope model, keeping the main User
 * Interface independent of the TOPS-specific model implementation.
 */
public interface IScopeModel {
	
    /**
     * Saves the TOPS Scope model state persistently in the specified file.
     * 
     * @param       p_oObjectOutputStream : ObjectOutputStream to write to
     * 
     * @exception   IOException : Thrown if any I/O errors occur.
     * 
     * @see         #load
     */
    public void save(ObjectOutputStream p_oObjectOutputStream) throws IOException;

    /**
     * Loads the TOPS Scope model state from a previously saved persistent file.
     * 
     * @param p_oObjectInputStream : ObjectInputStream to read from
     * 
     * @exception   IOException :Thrown if any I/O errors occur.
     * @exception   ClassNotFoundException : Thrown if the file contains references to classes of unknown types.
     * 
     * @see         #save
     */
    public void load(ObjectInputStream p_oObjectInputStream)
                                                             throws IOException, ClassNotFoundException;

    /**
     * Exports the TOPS Scope display data in ASCII format to a specified output
     * file.
     * 
     * @param       p_strFilename String identifying the output file
     * @exception   IOException :Thrown if any I/O errors occur.
     */
    public void exportData(String p_strFilename) throws IOException;
    
    /**
     * Reads and exports DLGMEM scope data in ASCII format to a specified output file.
     * 
     * @param       p_strFilename String identifying the output file
     * @exception   IOException :Thrown if any I/O errors occur.
     */
    public void exportDataDlgmem(String p_strFilename) throws IOException;
    
    /**
     * Saves the reference to the controller that the TOPS Scope model should
     * use for read and write operations.
     * 
     * @param       p_oController IController to use
     * @param       p_oFrame JFrame of the application
     */
    public void initialise(IController p_oController, JFrame p_oFrame);
    
    /**
     * Adds the specified object to the TOPS Scope Model list of listeners to be
     * notified of changes to the model.
     * 
     * @param       p_oListener IScopeListener to attach
     * 
     * @see         #detachScopeListener
     */
    public void attachScopeListener(IScopeListener p_oListener);
    
    /**
     * Removes the specified object from the TOPS Scope Model list of listeners
     * to be notified of changes to the model.
     * 
     * @param       p_oListener IScopeListener to detach
     * 
     * @see         #attachScopeListener
     */
    public void detachScopeListener(IScopeListener p_oListener);
    
    /**
     * Triggers notifications to interested listeners of changes to the TOPS
     * Scope Model.
     * 
     * @param       p_nChanged index of the change which occurred
     * 
     */
    public void notifyScopeListenersModelChanged(int p_nChanged);
    
    /**
     * Updates the Scope Model to reflect changes in the values of real time
     * Controller parameters in the environment.
     */
    public void updateParametersFromController();
    
    /**
     * Writes any changed parameters out to the connected Controller.
     */
    public void writeParameterstoController();
    
    /**
     * Starts the model's timers.
     */
    public void startTimers();
    
    /**
     * Stops the model's timers.
     */
    public void stopTimers();
    
    /**
     * Commits settings to persistent storage on behalf of the Scope, so that
     * they may be re-applied upon system restart.
     */
    public void savePersistentSettings();
    
    
    
    
    
    // -BEGIN-
    // Interface definition between model and View and Controller components.

    /**
     * Returns the enable state of a Scope channel.
     * 
     * @param       p_nChannel the Scope channel
     * @return      0 or 1, with 1 meaning the channel is enabled
     */
    public int getChannelEnable(int p_nChannel);

    /**
     * Returns the source for a Scope channel.
     * 
     * @param       p_nChannel the Scope channel
     * 
     * @return      one of the <code>CHANNELSOURCE_*</code> values
     * 
     */
    public int getChannelSource(int p_nChannel);

    /**
     * Returns the vertical scaling for a Scope channel.
     * 
     * @param p_nChannel
     *            the Scope channel
     * @return double value representing the vertical scale
     */
    public double getChannelScaling(int p_nChannel);

    /**
     * Returns the vertical offset for a Scope channel.
     * 
     * @param p_nChannel
     *            the Scope channel
     * @return double value representing the vertical offset
     */
    public double getChannelOffset(int p_nChannel);
    
    /**
     * Returns the vertical offset increment for a Scope channel.
     *
     * @param p_nChannel
     *            the Scope channel
     * @return vertical offset increment
     */
    public double getChannelOffsetIncrement(int p_nChannel);
    // -END-
    
    
    
    
    
    // -BEGIN-
    
    /**
     * Returns the source for the Scope trigger.
     * 
     * @return      one of the <code>TRIGGERSOURCE_*</code> values
     */
    public int getTriggerSource();
    
    /**
     * Returns the colour of the trace corresponding to the trigger source.
     * 
     * @return      colour of the trigger source channel trace
     */
    public Color getTriggerSourceColour();
    
    /**
     * Returns the trigger level.
     * 
     * @return      double value
     */
    public double getTriggerLevel();
    
    /**
     * Returns the trigger delay.
     * 
     * @return      trigger delay value
     */
    public int getTriggerDelay();
    
    /**
     * Returns the trigger status.
     * 
     * @return      trigger status value
     */
    public int getTriggerStatus();
    
    /**
     * Returns the trigger coupling.
     * 
     * @return      AC or DC
     */
    public int getTriggerCoupling();
    
    /**
     * Returns the trigger slope.
     * 
     * @return      one of the <code>TRIGGERSLOPE_*</code> values
     */
    public int getTriggerSlope();
    
    /**
     * Returns the trigger mode.
     * 
     * @return      one of the <code>TRIGGERMODE_*</code> values
     */
    public int getTriggerMode();
    
    /**
     * Returns the timebase time per division.
     * 
     * @return      double value
     */
    public double getTimebaseTimePerDivision();
    
    /**
     * Returns the timebase number of samples.
     * 
     * @return      number of samples
     */
    public int getTimebaseNumberOfSamples();
    
    /**
     * Returns the timebase first sample on screen.
     * 
     * @return      index of the first sample on screen, with 0 being leftmost
     */
    public int getTimebaseFirstSampleOnScreen();
    
    /**
     * Returns the X,Y point data for all Scope channels.
     * 
     * @return      point data indexed by channel and sample
     * 
     */
    public CDoublePoint[][] getDataPoints();
    
    /**
     * Returns the number of Scope channel data samples.
     * 
     * @param       p_nChannel the Scope channel
     * 
     * @return      number of data samples
     * 
     */
    public int getNumberOfDataPoints(int p_nChannel);
    
    /**
     * Gets the project frequency in Hertz.
     * 
     * @return      the project frequency in Hertz
     */
    public int getDataloggerFrequency();
    
    /**
     * Returns the data logging divider value.
     * 
     * @return      data logging divider value
     * 
     */
    public int getDataloggerDivider();
    
    /**
     * Updates the enable parameter for the specified channel.
     * 
     * @param p_nChannel : Channel to update
     * @param p_nEnable : New channel enable parameter value
     */
    public void updateChannelEnable(int p_nChannel, int p_nEnable);
    
    /**
     * Updates the source parameter for the specified channel.
     * 
     * @param p_nChannel : Channel to update
     * @param p_nSource : New source parameter value
     */
    public void updateChannelSource(int p_nChannel, int p_nSource);
    
    /**
     * Updates the scaling parameter for the specified channel.
     * 
     * @param p_nChannel : Channel to update
     * @param p_dScaling : New channel scaling parameter value
     */
    public void updateChannelScaling(int p_nChannel, double p_dScaling);
    
    /**
     * Updates the offset parameter for the specified channel and also sends the required information to the Controller.
     * 
     * @param p_nChannel : Channel to update
     * @param p_dOffset : New channel offset parameter value
     */
    public void updateChannelOffset(int p_nChannel, double p_dOffset);
    
    /**
     * Updates the offset parameter for the specified channel without commit to the Controller.
     * 
     * @param p_nChannel : Channel to update
     * @param p_dOffset : New channel offset parameter value
     */
    public void updateChannelOffsetNoCommit(int p_nChannel, double p_dOffset);
    
    /**
     * Updates the source parameter for the trigger.
     * 
     * @param p_nSource : New source parameter value
     */
    public void updateTriggerSource(int p_nSource);
    
    /**
     * Updates the level parameter for the trigger.
     * 
     * @param p_dLevel : New level parameter value
     */
    public void updateTriggerLevel(double p_dLevel);
    
    /**
     * Updates the delay parameter for the trigger.
     * 
     * @param p_nDelay : New delay parameter value
     */
    public void updateTriggerDelay(int p_nDelay);
    
    /**
     * Updates the delay parameter for the trigger without commit to the Controller.
     * 
     * @param p_nDelay : New delay parameter value
     */
    public void updateTriggerDelayNoCommit(int p_nDelay);
    
    /**
     * Updates the coupling parameter for the trigger.
     * 
     * @param p_nCoupling : New coupling parameter value
     */
    public void updateTriggerCoupling(int p_nCoupling);
    
    /**
     * Updates the slope parameter for the trigger.
     * 
     * @param p_nSlope : New slope parameter value
     */
    public void updateTriggerSlope(int p_nSlope);
    
    /**
     * Updates the mode parameter for the trigger.
     * 
     * @param p_nMode : New mode parameter value
     */
    public void updateTriggerMode(int p_nMode);
    
    /**
     * Updates the time per division parameter for the timebase setting.
     * 
     * @param p_dTimePerDivision : New time per division parameter value
     */
    public void updateTimebaseTimePerDivision(double p_dTimePerDivision);
    
    /**
     * Updates the number of samples parameter.
     * 
     * @param p_nNumberOfSamples : New number of samples parameter value
     */
    public void updateTimebaseNumberOfSamples(int p_nNumberOfSamples);
    
    /**
     * Updates the first sample on screen parameter.
     * 
     * @param p_nFirstSampleOnScreen : New first sample on screen parameter value
     */
    public void updateTimebaseFirstSampleOnScreen(int p_nFirstSampleOnScreen);
    
   
    
    /**
     * Gets the current enable states of the two cursors.
     *
     * @return array of ints containing enable states of the two cursors (zero if the relevant cursor is not enabled).
     */
    public int[] getCursorState();
    
    
    /**
     * Gets the current vertical positions of the two cursors.
     *
     * @return array of doubles containing vertical positions of the two cursors.
     */
    public double[] getVerticalCursorPositions();
    
    
    /**
     * gets the current horizontal positions of the two cursors.
     *
     * @return array of doubles containing horizontal positions of the two cursors.
     */
    public double[] getHorizontalCursorPositions();
    // -END-

    
    /**
     * Sets the specified cursor enable state.
     *
     * @param p_nCursorNumber number of cursor to set
     * 
     * @param p_nCursorState new cursor state
     */
    public void setCursorState(int p_nCursorNumber, int p_nCursorState);

    
    /**
     * Sets the specified vertical cursor position.
     *
     * @param p_nCursorNumber number of cursor to set
     * 
     * @param p_nCursorPosition
     *            : position to set
     */
    public void setVerticalCursorPosition(int p_nCursorNumber,
                                          double p_nCursorPosition);

    
    /**
     * Sets the specified horizontal cursor position.
     *
     * @param p_nCursorNumber number of cursor to set
     * 
     * @param p_nCursorPosition
     *            : position to set
     */
    public void setHorizontalCursorPosition(int p_nCursorNumber,
                                            double p_nCursorPosition);
    
    
    
    /**
     * Gets current state of the persistent "list all parameters" flag.
     *
     * @return true or false depending on state of the flag.
     */
    public boolean getListAllParams();
    
    
    
    
    /**
     * Sets persistent flag to determine whether output from the parameters database list command
     * should be filtered to retain only those parameters that are relevant to the Scope.
     *
     * @param  p_bListAllParams
     *
     * @see #getListAllParams
     */
    public void setListAllParams(boolean p_bListAllParams);
    
    
    
    /**
     * Gets current state of the persistent "list by name" flag.
     *
     * @return true or false depending on state of the flag.
     */
    public boolean getListByParamName();
    
    
    
    
    /**
     * Sets persistent flag used to control whether list of parameters is sorted by name or sorted by order of ascending number.
     *
     * @param  p_bListByParamName
     *
     * @see #getListByParamName
     */
    public void setListByParamName(boolean p_bListByParamName);
    
    
    /**
     * Returns a boolean reflecting whether or not the TOPS Scope filter is supported
     * on the configured hardware.
     * 
     * @return <code>true</code> if the filter is supported; else <code>false</code>
     *
     */
    public boolean getFilterSupported();
    
    /**
     * Returns the filter state for a Scope channel.
     * 
     * @param p_nChannel the relevant Scope channel
     * 
     * @return filter enable state for the specified Scope channel
     * 
     */
    public int getChannelFilterEnable(int p_nChannel);
    
    
    
    /**
     * Returns the filter cut-off frequency for a Scope channel in Hz.
     * 
     * @param p_nChannel the relevant Scope channel
     * 
     * @return digital filter cut-off frequency in Hz for the specified Scope channel
     */
    public double getChannelFilterFcf(int p_nChannel);
    
    
    /**
     * Updates the digital filter enable state for a specified Scope channel.
     * 
     * @param p_nChannel Scope channel to be modified
     * 
     * @param p_nEnable new filter enable state
     */
    public void updateChannelFilterEnable(int p_nChannel, int p_nEnable);
    
    /**
     * Updates the digital filter cut-off frequency in Hz for a specified Scope channel.
     * 
     * @param p_nChannel Scope channel to be modified
     * 
     * @param p_dFcf filter cut-off frequency in Hz
     */
    public void updateChannelFilterFcf(int p_nChannel, double p_dFcf);
}
