package TorneRix.Scope;

/**
 * Specifies an interface that must be implemented by classes that wish to
 * receive notifications of changes of a TOPS Scope Model. All notifications
 * are received through the <code>onScopeModelChanged()</code> method.
 */
public interface IScopeListener
{
    // Notifications relating to the scope model changing.
    static final int CHANGED_CHANNELENABLE                      = 1;
    /**
     * Values are grouped in tens by area: channel (1 to 5), trigger (11 to 18), timebase (21 to
     * 23), datalogger (31, 32), cursor (40, 41) and data/filter (51 to 53). The gaps leave room
     * for new members of each group.
     */
    static final int CHANGED_CHANNELSOURCE                      = 2;
    static final int CHANGED_CHANNELSCALING                     = 3;
    static final int CHANGED_CHANNELOFFSET                      = 4;
    static final int CHANGED_CHANNELOFFSETINCREMENT             = 5;
    /**
     * Trigger notifications start at 11 so they stay apart from the channel group.
     */
    static final int CHANGED_TRIGGERSOURCE                      = 11;
    static final int CHANGED_TRIGGERSOURCECOLOUR                = 12;
    static final int CHANGED_TRIGGERLEVEL                       = 13;
    static final int CHANGED_TRIGGERDELAY                       = 14;
    static final int CHANGED_TRIGGERSTATUS                      = 15;
    static final int CHANGED_TRIGGERCOUPLING                    = 16;
    static final int CHANGED_TRIGGERSLOPE                       = 17;
    /**
     * Listeners such as CTimebasePanel switch on these values. They must stay distinct
     * compile-time constants, or case labels would clash.
     */
    static final int CHANGED_TRIGGERMODE                        = 18;
    /**
     * The timebase values are handled one by one in CTimebasePanel.onScopeModelChanged.
     * Renumbering them changes nothing there, because the switch uses the names.
     */
    static final int CHANGED_TIMEBASETIMEPERDIVISION            = 21;
    static final int CHANGED_TIMEBASENUMBEROFSAMPLES            = 22;
    static final int CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN        = 23;
    static final int CHANGED_DATALOGGERFREQUENCY                = 31;
    /**
     * CTimebasePanel responds to the divider but not to the frequency at 31.
     */
    static final int CHANGED_DATALOGGERDIVIDER                  = 32;
    static final int CHANGED_CURSORSTATE						= 40;
    static final int CHANGED_CURSORPOSITION						= 41;
    /**
     * Channel data shares the 50s with the filter values below, so new filter notifications must
     * avoid 51.
     */
    static final int CHANGED_CHANNELDATA						= 51;

    
    // Filter enable/disable
    static final int CHANGED_FILTERENABLE                       = 52;
    // Filter cutoff frequency
    static final int CHANGED_FILTERFCF                          = 53;
    
    
    
    /**
     * Called by the TOPS scope model when changes to the model must be signalled
     * to interested objects.
     * 
     * @param p_nChanged identifies the nature of the change to the model
     * 
     */
    public void onScopeModelChanged(int p_nChanged);
}
