package TorneRix;

import java.util.prefs.Preferences;

/**
 * Utility class used to manage application preference settings that need
 * to be persistent.
 */
public class CApplicationPreferencesRegistry {

    /**
     * Holds the single shared registry created on first call to getInstance; it is never reset.
     */
    private static CApplicationPreferencesRegistry s_oApplicationPreferencesRegistry = null;
    private Preferences m_oSystemPreferences = null;

    /**
     * Creates the instance lazily without synchronization, so two threads calling this at the same
     * time could each build one; call it from one thread.
     */
    public static CApplicationPreferencesRegistry getInstance() {
        if (s_oApplicationPreferencesRegistry == null) {
            s_oApplicationPreferencesRegistry = new CApplicationPreferencesRegistry();
        }
        return s_oApplicationPreferencesRegistry;
    }

        
    /**
     * Public as well, so callers may build extra registries; all of them read and write the same
     * system preference node.
     */
    public CApplicationPreferencesRegistry() {
        // Uses the system tree, not the user tree, so every user of the machine shares these
        // values, and writing may need rights the user lacks.
        m_oSystemPreferences = Preferences.systemNodeForPackage(CApplicationPreferencesRegistry.class);
    }

    /**
     * Get the driver host name
     */
    public String getDriverHostName() {
        return m_oSystemPreferences.get("DriverHostName", "localhost");
    }
    
    /**
     * Set the driver host name
     * @param strDriverHostName
     */
    public void setDriverHostName(String strDriverHostName) {
        m_oSystemPreferences.put("DriverHostName", strDriverHostName);
    }
    
    /**
     * Get the driver port
     */
    public int getDriverPort() {
        return m_oSystemPreferences.getInt("DriverPort", 12001);
    }
    
    /**
     * Set the driver port
     * @param iDriverPort
     */
    public void setDriverPort(int iDriverPort) {
        m_oSystemPreferences.putInt("DriverPort", iDriverPort);
    }

    /**
     * Get the path of the last file read from or written to by the user
     */
    public String getCurrentFilePath() {
        // The default is a Windows drive root; on other platforms it is returned as it stands when
        // nothing has been stored.
        return m_oSystemPreferences.get("CurrentFilePath", "c:\\");
        }
    
    /**
     * Set the path of the last file read from or written to by the user
     * @param sCurrentFilePath
     */
    public void setCurrentFilePath(String sCurrentFilePath) {
        m_oSystemPreferences.put("CurrentFilePath", sCurrentFilePath);
    }
    
    /**
     * Get the timebase time per division setting used when setting up the
     * oscillograph
     */
    public double getTimebaseTimePerDivision() {
        // Default of .001 is used until a value has been stored.
        return m_oSystemPreferences.getDouble("TimebaseTimePerDivision", .001);
    }

    /**
     * Set the timebase time per division setting used when setting up the
     * oscillograph
     * @param dTimebaseTimePerDivision
     */
    public void setTimebaseTimePerDivision(double dTimebaseTimePerDivision) {
        m_oSystemPreferences.putDouble("TimebaseTimePerDivision", dTimebaseTimePerDivision);
    }


    /**
     * Get the setting of the 'list all parameters' selection in the
     * oscillograph option panel
     */
    public boolean getListAllParams () {
        return m_oSystemPreferences.getBoolean("ListAllParams", false);
    }
    
    /**
     * Set the state of the 'list all parameters' selection in the
     * oscillograph option panel
     */
    public void setListAllParams (boolean bListAllParams) {
        m_oSystemPreferences.putBoolean("ListAllParams", bListAllParams);
    }
    
    /**
     * Get the setting of the 'list parameters by name' selection in the
     * oscillograph option panel
     */
    public boolean getListByParamName() {
        return m_oSystemPreferences.getBoolean("ListByParamName", false);
    }

    /**
     * Set the setting of the 'list parameters by name' selection in the
     * oscillograph option panel
     */
    public void setListByParamName(boolean bListByParamName) {
        m_oSystemPreferences.putBoolean("ListByParamName", bListByParamName);
    }

    /**
     * Get the name of the last controller parameters database identified using
     * the specified database key
     * @param strDravaVikKey
     */
    public String getLastUsedDravaVik(String strDravaVikKey, String strDefault) {
        // The key comes from the caller and shares the node with the fixed keys above, so a key
        // such as "DriverPort" would overwrite that setting.
        return m_oSystemPreferences.get(strDravaVikKey, strDefault);
    }

    /**
     * Keep track of the last database used with the specified database key
     * @param strDravaVikKey
     * @param strDravaVik
     */
    public void setLastUsedDravaVik(
            String strDravaVikKey, String strDravaVik) {
        // Preferences.put rejects a null key or value with NullPointerException.
        m_oSystemPreferences.put(strDravaVikKey, strDravaVik);
    }


}
