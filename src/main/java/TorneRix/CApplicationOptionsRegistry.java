/*
 * Reads an XML application configuration file into one shared instance and exposes each setting as
 * a string through getters. Callers set the file path, and optionally the frame used as parent for
 * error dialogs, through static setters, and then call getInstance, whose first call runs the
 * constructor and so parses the file at once. The path must therefore be set before that first
 * call. Parsing builds a JDOM tree with external entities switched off and looks up every element
 * in one fixed namespace. When automatic identification is "TRUE" it also fills a list of nested
 * lookup records, and it substitutes default strings for a set of optional elements. Parse and I/O
 * errors are shown in message dialogs rather than thrown, and a separate helper finds a file name
 * along a delimited search path.
 */
package TorneRix;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 *  This is a singleton class which contains information about the application options specified in an xml file.
 */
public class CApplicationOptionsRegistry
{
   //Start of instance data members.
   private static Frame s_oMainApplicationFrame = null;  //Reference to main application frame
   /**
    * Path handed to FileInputStream on each load; static so it can be set before any instance
    * exists, and read again on every call to loadApplicationConfigurationFile.
    */
   private static String s_strApplicationConfigurationFile = null;
   /**
    * The lazily created shared instance; it stays null until the first getInstance call, which is
    * also when the file is first read.
    */
   private static CApplicationOptionsRegistry s_oApplicationOptionsRegistry = null;
   private String m_strControllerName = null;
   /**
    * Raw text of AutomaticIdentificationEnabled. Only the exact strings "TRUE" and "CUSTOM" select
    * extra parsing, and the comparison is case-sensitive, so "true" reads neither the
    * identification parameters nor the manager class.
    */
   private String m_strAutomaticIdentificationEnabled = null;
   private String m_strDefaultDatabase = null;
   private String m_strDefaultDatabasePreferencesKey = null;
   private String m_strDefaultDatabasePreferencesInitialValue = null;
   /**
    * Starts as the DefaultMacroDirectory text on each load and may later be replaced through
    * setActiveMacroDirectory.
    */
   private String m_strActiveMacroDirectory = null;
   private String m_strDatabaseIdentificationParameter1Number = null;
   private String m_strDatabaseIdentificationParameter1FractionDigits;
   private String m_strDatabaseIdentificationParameter2Number = null;
   private String m_strDatabaseIdentificationParameter2FractionDigits;
   /**
    * Filled, in document order, only in the "TRUE" branch of the load; with that branch taken and
    * zero ParameterDatabase elements it is an empty Vector rather than null.
    */
   private Vector<CDravaVikLookupInfo>  m_oVectorParameterDatabaseLookupInfo = null;
   private String m_strDatabaseManagerClass = null;
   private String m_strConfigurationPath = null;
   private String m_strConfigurationDirectory = null;
   private String m_strApplicationTitle = null;
   private String m_strApplicationIcon = null;
   private String m_strToolbarDefinitionFile = null;
   private String m_strNavigatorTabDefinitionFile = null;
   private String m_strNavigatorTabLabel = null;
   private String m_strDefaultDriver = null;
   private String m_strMotorParameterDialogTemplate = null;
   private String m_strMotorParameterDownloadTemplate = null;
   private String m_strMotorParameterLabelsTemplate = null;
   private String m_strConfigurationUploadTemplate = null;
   private String m_strConfigurationUploadClass = null;
   private String m_strConfigurationDownloadClass = null;
   private String m_strUnitConverterAvailableUnitsFile = null;
   private String m_strStatusPollParameter = null;
   private String m_strStatusPollClass = null;
   private String m_strEmergencyStopParameterNumber = null;
   private String m_strEmergencyStopParameterAction = null;
   private String m_strEmergencyStopParameterValue = null;
   private String m_strControllerDecorator = null;
   private String m_strAccessManager = null;
   private String m_strAccessLevel1Password = null;
   private String m_strAccessLevel2Password = null;
   private String m_strAccessLevel3Password = null;
   private String m_strConfigurationUnlockPassword = null;
   private String m_strInitialPanelFileName = null;
   private String m_strInitialPanelNodeLabel = null;
   private String m_strStartupScript = null;
   private String m_strMinimalZalveVia = null;
   private String m_strEnableRenreLix = null;
   private String m_strEnableNewNavigator = null;
   private String m_strProgramAddressDefault = null;
   private String m_strProgramAddressFpga = null;
   private String m_strProgramAddressModel = null;
   private String m_strProgramAddressModelExtMemory = null;
   private String m_strProgramName1 = null;
   private String m_strProgramAddress1 = null;
   private String m_strProgramName2 = null;
   private String m_strProgramAddress2 = null;
   private String m_strProgramName3 = null;
   private String m_strProgramAddress3 = null;
   private String m_strProgramName4 = null;
   private String m_strProgramAddress4 = null;
   private String m_strConfigDownloadOptionsParam = null;
   private String m_strUpgradeBaudRate = null;
   private String m_strEnableConfigUpDownUnitConverter = null;
   private String m_strEnableConfigUpDisplayHex = null;
    
   //End of Instance Data Members.  Start of public accessor methods.

   public String getControllerName() { return m_strControllerName; }
   public String getAutomaticIdentificationEnabled() { return m_strAutomaticIdentificationEnabled; }
   public String getDefaultDatabase() { return m_strDefaultDatabase; }
   public String getDefaultDatabasePreferencesKey() { return m_strDefaultDatabasePreferencesKey; }
   public String getDefaultDatabasePreferencesInitialValue() { return m_strDefaultDatabasePreferencesInitialValue; }
   public String getActiveMacroDirectory() { return m_strActiveMacroDirectory; }
   /**
    * Overrides the loaded default; a later call to loadApplicationConfigurationFile sets it back
    * to the DefaultMacroDirectory text.
    */
   public void setActiveMacroDirectory(String a_strActiveMacroDirectory) { m_strActiveMacroDirectory = a_strActiveMacroDirectory; }
   public String getDatabaseIdentificationParameter1Number() { return m_strDatabaseIdentificationParameter1Number; }
   public String getDatabaseIdentificationParameter1FractionDigits() { return m_strDatabaseIdentificationParameter1FractionDigits; }
   public String getDatabaseIdentificationParameter2Number() { return m_strDatabaseIdentificationParameter2Number; }
   public String getDatabaseIdentificationParameter2FractionDigits() { return m_strDatabaseIdentificationParameter2FractionDigits; }
   /**
    * The raw Vector return type hides the element type; its elements are
    * CDravaVikLookupInfo, and it is null unless automatic identification was
    * "TRUE".
    */
   public Vector getParameterDatabaseLookupInfoVector() { return m_oVectorParameterDatabaseLookupInfo; }
   public String getDatabaseManagerClass() { return m_strDatabaseManagerClass; }
   public String getConfigurationPath() { return m_strConfigurationPath; }
   public String getConfigurationDirectory() { return m_strConfigurationDirectory; }
   public String getApplicationTitle() { return m_strApplicationTitle; }
   public String getApplicationIcon() { return m_strApplicationIcon; }
   public String getToolbarDefinitionFile() { return m_strToolbarDefinitionFile; }
   public String getNavigatorTabDefinitionFile() { return m_strNavigatorTabDefinitionFile; }
   public String getNavigatorTabLabel() { return m_strNavigatorTabLabel; }
   public String getDefaultDriver() { return m_strDefaultDriver; }
   public String getMotorParameterDialogTemplate() { return m_strMotorParameterDialogTemplate; }
   public String getMotorParameterDownloadTemplate() { return m_strMotorParameterDownloadTemplate; }
   public String getMotorParameterLabelsTemplate() { return m_strMotorParameterLabelsTemplate; }
   public String getConfigurationUploadTemplate() { return m_strConfigurationUploadTemplate; }
   /**
    * Overrides the loaded value; a later load replaces it only when the
    * ConfigurationUploadTemplate element is present, otherwise the value set here is kept.
    */
   public void setConfigurationUploadTemplate(String a_strConfigurationUploadTemplate) { m_strConfigurationUploadTemplate = a_strConfigurationUploadTemplate; }
   public String getConfigurationUploadClass() { return m_strConfigurationUploadClass; }
   public String getConfigurationDownloadClass() { return m_strConfigurationDownloadClass; }
   public String getUnitConverterAvailableUnitsFile() { return m_strUnitConverterAvailableUnitsFile; }
   public String getStatusPollParameter() { return m_strStatusPollParameter; }
   public String getStatusPollClass() { return m_strStatusPollClass; }
   public String getEmergencyStopParameterNumber() { return m_strEmergencyStopParameterNumber; }
   public String getEmergencyStopParameterAction() { return m_strEmergencyStopParameterAction; }
   public String getEmergencyStopParameterValue() { return m_strEmergencyStopParameterValue; }
   public String getControllerDecorator() { return m_strControllerDecorator; }
   public String getAccessManager() { return m_strAccessManager; }
   public String getAccessLevel1Password() { return m_strAccessLevel1Password; }
   public String getAccessLevel2Password() { return m_strAccessLevel2Password; }
   public String getAccessLevel3Password() { return m_strAccessLevel3Password; }
   public String getConfigurationUnlockPassword() { return m_strConfigurationUnlockPassword; }
   public String getInitialPanelFileName() { return m_strInitialPanelFileName; }
   public String getInitialPanelNodeLabel() { return m_strInitialPanelNodeLabel; }
   public String getStartupScript() { return m_strStartupScript; }
   /**
    * After a load that reaches this element, this and every getter below it return a non-null
    * string, because each absent element is given a default in the load.
    */
   public String getMinimalZalveVia() { return m_strMinimalZalveVia; }
   public String getEnableRenreLix() { return m_strEnableRenreLix; }
   public String getEnableNewNavigator() { return m_strEnableNewNavigator; }
   /**
    * Each address is returned as decimal text, either from the file or from the default string in
    * the load; no numeric check is made here.
    */
   public String getProgramAddressDefault() { return m_strProgramAddressDefault; }
   public String getProgramAddressFpga() { return m_strProgramAddressFpga; }
   public String getProgramAddressModel() { return m_strProgramAddressModel; }
   public String getProgramAddressModelExtMemory() { return m_strProgramAddressModelExtMemory; }
   /**
    * An absent name or address element yields an empty string, not null, so callers can test
    * length instead of null.
    */
   public String getProgramName1() { return m_strProgramName1; }
   public String getProgramAddress1() { return m_strProgramAddress1; }
   public String getProgramName2() { return m_strProgramName2; }
   public String getProgramAddress2() { return m_strProgramAddress2; }
   public String getProgramName3() { return m_strProgramName3; }
   public String getProgramAddress3() { return m_strProgramAddress3; }
   public String getProgramName4() { return m_strProgramName4; }
   public String getProgramAddress4() { return m_strProgramAddress4; }
   public String getConfigDownloadOptionsParam() { return m_strConfigDownloadOptionsParam; }
   public String getUpgradeBaudRate() { return m_strUpgradeBaudRate; }
   public String getEnableConfigUpDownUnitConverter() { return m_strEnableConfigUpDownUnitConverter; }
   public String getEnableConfigUpDisplayHex() { return m_strEnableConfigUpDisplayHex; }

   //End of public accessor methods.  Start of static inner classes.

   /**
    * This is a static inner class whose purpose is to Wrap information about a parameter database.
    */
   public static class CDravaVikLookupInfo
   {
      //Start of instance data members.
      private String m_strIdentificationParameter1Value;
      /**
       * No setters exist for these four values, so a record keeps the values it was constructed
       * with.
       */
      private String m_strIdentificationParameter2Value;
      private String m_strDatabaseFileName;
      private String m_strMacroDirectory;

   //End of instance data members.  Start of public methods.

      public String getIdentificationParameter1Value() { return m_strIdentificationParameter1Value; }
      public String getIdentificationParameter2Value() { return m_strIdentificationParameter2Value; }
      public String getDatabaseFileName() { return m_strDatabaseFileName; }
      public String getMacroDirectory() { return m_strMacroDirectory; }

      //Start of constructor.
      public CDravaVikLookupInfo(String a_strIdentificationParameter1Value,
                                                    String a_strIdentificationParameter2Value,
                                                    String a_strDatabaseFileName,
                                                    String a_strMacroDirectory)
      {
         // Stores the four strings as given; the load passes the text of the matching child
         // elements, in the same order as the getters.
         m_strIdentificationParameter1Value = a_strIdentificationParameter1Value;
         m_strIdentificationParameter2Value = a_strIdentificationParameter2Value;
         m_strDatabaseFileName = a_strDatabaseFileName;
         m_strMacroDirectory = a_strMacroDirectory;
      }

   } //End definition of class "CDravaVikLookupInfo".

   //Start of constructor.
   public CApplicationOptionsRegistry()
   {
      // Parsing happens inside construction, so the configuration path and, if wanted, the dialog
      // frame must be set first; a directly constructed instance reads the file again and is
      // separate from the shared one.
      loadApplicationConfigurationFile();
   }

   /******************************************************************************
    * This method is used to set the name and path for the configuration file.
    */
   public static void setApplicationConfigurationFile(String a_strConfigFile)
   {
      // Only stores the path; it takes effect on the next construction or the next explicit call
      // to loadApplicationConfigurationFile.
      s_strApplicationConfigurationFile = a_strConfigFile;
   }

   /*****************************************************************************************
    * This method is used to return the singleton reference.
    */
   public static CApplicationOptionsRegistry getInstance()
   {
      // The first call creates the instance and so reads the file; later calls return the same
      // object without rereading, even if the path has changed in between.
      if(s_oApplicationOptionsRegistry == null)
         s_oApplicationOptionsRegistry = new CApplicationOptionsRegistry();
      return s_oApplicationOptionsRegistry;
   }

   /****************************************************************
    * This method is used to set the reference to the main application frame, which is used
    * to locate dialog boxes displayed by this class.
    */
   public static void setMainApplicationFrame(Frame a_oMainApplicationFrame)
   {
      // Used as the parent of every error dialog shown by the load; if it is still null,
      // JOptionPane falls back to its default frame.
      s_oMainApplicationFrame = a_oMainApplicationFrame;
   }

   /************************************************************************************
    *  This method load all of the information from the application configuration file.
    */
   public void loadApplicationConfigurationFile()
   {
      FileInputStream oInputPortsConfigurationFile = null;
      try
      {
         // Opens the configured file as a byte stream that the SAX builder reads in full.
         oInputPortsConfigurationFile = new FileInputStream(s_strApplicationConfigurationFile);
      } catch(FileNotFoundException e)
      {
         // Reports the missing file in a dialog that names the configured path; the method does
         // not return here.
         JOptionPane.showMessageDialog(s_oMainApplicationFrame, "Application configuration file not found " + s_strApplicationConfigurationFile);
      }

      // Names the Xerces SAX parser class explicitly, so that parser must be available on the
      // class path when the builder runs.
      SAXBuilder oBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
      //Do not resolve external entities referenced from the configuration file.
      oBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Together with the line above this stops the parser from fetching general and parameter
      // entities referenced by the file.
      oBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try
      {
         // Builds the whole document tree before any field is assigned, so a malformed file leaves
         // every field at its previous value.
         Document oDocument = oBuilder.build(oInputPortsConfigurationFile);
         Element oConfigurationRootElement = oDocument.getRootElement();
         // Every lookup below passes this namespace, so an element with the right name but a
         // different or no namespace counts as absent.
         Namespace oNamespace = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");
         // Elements read with a chained getText, like this one, must be present: getChild returns
         // null for a missing element, and the call on null throws an exception that the catch
         // blocks below do not handle.
         m_strControllerName = oConfigurationRootElement.getChild("ControllerName", oNamespace).getText();

         // The identification element is required; each of its children is read through this
         // reference.
         Element oDravaVikElement = oConfigurationRootElement.getChild("DravaVikIdentification", oNamespace);
         m_strAutomaticIdentificationEnabled = oDravaVikElement.getChild("AutomaticIdentificationEnabled", oNamespace).getText();
         m_strDefaultDatabase                = oDravaVikElement.getChild("DefaultDatabase", oNamespace).getText();
         // Exact, case-sensitive match; for any other value the two preference fields are not
         // assigned and stay null after a first load.
         if(m_strDefaultDatabase.equals("LASTUSED"))
         {
            //This tells the database selection dialog to default to the last used database.

            m_strDefaultDatabasePreferencesKey          = oDravaVikElement.getChild("DefaultDatabasePreferencesKey", oNamespace).getText();
            m_strDefaultDatabasePreferencesInitialValue = oDravaVikElement.getChild("DefaultDatabasePreferencesInitialValue", oNamespace).getText();
         }

         // Read whatever the identification mode is, so DefaultMacroDirectory is required in every
         // configuration.
         m_strActiveMacroDirectory = oDravaVikElement.getChild("DefaultMacroDirectory", oNamespace).getText(); //This is the default, until overriden by parameter database selection dialog.
         // In "TRUE" mode the four identification parameters and the ParameterDatabases element
         // are all required; in any other mode none of them is read.
         if(m_strAutomaticIdentificationEnabled.equals("TRUE"))
         {
            m_strDatabaseIdentificationParameter1Number = oDravaVikElement.getChild("DatabaseIdentificationParameter1Number", oNamespace).getText();
            m_strDatabaseIdentificationParameter1FractionDigits = oDravaVikElement.getChild("DatabaseIdentificationParameter1FractionDigits", oNamespace).getText();
            m_strDatabaseIdentificationParameter2Number = oDravaVikElement.getChild("DatabaseIdentificationParameter2Number", oNamespace).getText();
            m_strDatabaseIdentificationParameter2FractionDigits = oDravaVikElement.getChild("DatabaseIdentificationParameter2FractionDigits", oNamespace).getText();

            // Only ParameterDatabase children in the configured namespace are returned, and
            // iteration follows their order in the file.
            Iterator<Element> oIterator = oDravaVikElement.getChild("ParameterDatabases", oNamespace).getChildren("ParameterDatabase", oNamespace).iterator(); //All of the parameter databases.
            // A fresh Vector on each "TRUE" load, so records from an earlier load are not mixed
            // in.
            m_oVectorParameterDatabaseLookupInfo = new Vector<CDravaVikLookupInfo>();
            while(oIterator.hasNext())
            {
               //Iterate through each "ParameterDatabase" element in the xml file.

               Element oParameterDatabaseElement = oIterator.next();
               // All four children are required for every ParameterDatabase entry; the text is
               // taken exactly as written, including surrounding whitespace.
               String strIdentificationParameter1Value = oParameterDatabaseElement.getChild("IdentificationParameter1Value", oNamespace).getText();
               String strIdentificationParameter2Value = oParameterDatabaseElement.getChild("IdentificationParameter2Value", oNamespace).getText();
               String strDatabaseFileName = oParameterDatabaseElement.getChild("DatabaseFileName", oNamespace).getText();
               String strMacroDirectory = oParameterDatabaseElement.getChild("MacroDirectory", oNamespace).getText();

               // Appending keeps file order, for example a second ParameterDatabase element
               // becomes index 1 of the Vector.
               m_oVectorParameterDatabaseLookupInfo.add(new CDravaVikLookupInfo(strIdentificationParameter1Value,
                                                                                                   strIdentificationParameter2Value,
                                                                                                   strDatabaseFileName,
                                                                                                   strMacroDirectory));

            } //Iterate through each "ParameterDatabase" element in the xml file.
         } else
         {
            // Only "CUSTOM" reads DatabaseManagerClass; then the lookup Vector is not built in
            // this pass.
            if(m_strAutomaticIdentificationEnabled.equals("CUSTOM"))
               m_strDatabaseManagerClass = oDravaVikElement.getChild("DatabaseManagerClass", oNamespace).getText();
         }
         
         // Required, unlike ConfigurationDirectory just below, which may be absent and then stays
         // null.
         m_strConfigurationPath = oConfigurationRootElement.getChild("ConfigurationPath", oNamespace).getText();
         Element oConfigurationDirectoryElement = oConfigurationRootElement.getChild("ConfigurationDirectory", oNamespace);
         if(oConfigurationDirectoryElement != null)
             m_strConfigurationDirectory = oConfigurationDirectoryElement.getText();
         // These nine settings, up to MotorParameterLabelsTemplate, are all required.
         m_strApplicationTitle = oConfigurationRootElement.getChild("ApplicationTitle", oNamespace).getText();
         m_strApplicationIcon = oConfigurationRootElement.getChild("ApplicationIcon", oNamespace).getText();
         m_strToolbarDefinitionFile = oConfigurationRootElement.getChild("ToolbarDefinitionFile", oNamespace).getText();
         m_strNavigatorTabDefinitionFile = oConfigurationRootElement.getChild("NavigatorTabDefinitionFile", oNamespace).getText();
         m_strNavigatorTabLabel = oConfigurationRootElement.getChild("NavigatorTabLabel", oNamespace).getText();
         m_strDefaultDriver = oConfigurationRootElement.getChild("DefaultDriver", oNamespace).getText();
         m_strMotorParameterDialogTemplate = oConfigurationRootElement.getChild("MotorParameterDialogTemplate", oNamespace).getText();
         m_strMotorParameterDownloadTemplate = oConfigurationRootElement.getChild("MotorParameterDownloadTemplate", oNamespace).getText();
         m_strMotorParameterLabelsTemplate = oConfigurationRootElement.getChild("MotorParameterLabelsTemplate", oNamespace).getText();

         // From here to StartupScript each element is optional; when it is absent the field is not
         // assigned, so it stays null on a first load or keeps the value of an earlier load.
         Element oConfigurationUploadTemplate = oConfigurationRootElement.getChild("ConfigurationUploadTemplate", oNamespace);
         if(oConfigurationUploadTemplate != null)
            m_strConfigurationUploadTemplate = oConfigurationUploadTemplate.getText();
         
         Element oConfigurationUploadClass = oConfigurationRootElement.getChild("ConfigurationUploadClass", oNamespace);
         if(oConfigurationUploadClass != null)
            m_strConfigurationUploadClass = oConfigurationUploadClass.getText();
         
         Element oConfigurationDownloadClass = oConfigurationRootElement.getChild("ConfigurationDownloadClass", oNamespace);
         if(oConfigurationDownloadClass != null)
            m_strConfigurationDownloadClass = oConfigurationDownloadClass.getText();

         m_strUnitConverterAvailableUnitsFile = oConfigurationRootElement.getChild("UnitConverterAvailableUnitsFile", oNamespace).getText();
         m_strStatusPollParameter = oConfigurationRootElement.getChild("StatusPollParameter", oNamespace).getText();

         Element oStatusPollClass = oConfigurationRootElement.getChild("StatusPollClass", oNamespace);
         if(oStatusPollClass != null)
            m_strStatusPollClass = oStatusPollClass.getText();
         
         // Both the EmergencyStop block and each of its three children are optional; without the
         // block all three fields stay unassigned.
         Element oEmergencyStopElement = oConfigurationRootElement.getChild("EmergencyStop", oNamespace);
         if(oEmergencyStopElement != null)
         {
             Element oEmergencyStopParameterNumber = oEmergencyStopElement.getChild("ParameterNumber", oNamespace);
             if(oEmergencyStopParameterNumber != null)
                m_strEmergencyStopParameterNumber = oEmergencyStopParameterNumber.getText();

             Element oEmergencyStopParameterAction = oEmergencyStopElement.getChild("ParameterAction", oNamespace);
             if(oEmergencyStopParameterAction != null)
                m_strEmergencyStopParameterAction = oEmergencyStopParameterAction.getText();

             Element oEmergencyStopParameterValue = oEmergencyStopElement.getChild("ParameterValue", oNamespace);
             if(oEmergencyStopParameterValue != null)
                m_strEmergencyStopParameterValue = oEmergencyStopParameterValue.getText();
         }
         
         Element oControllerDecorator = oConfigurationRootElement.getChild("ControllerDecorator", oNamespace);
         if(oControllerDecorator != null)
            m_strControllerDecorator = oControllerDecorator.getText();
         
         Element oAccessManager = oConfigurationRootElement.getChild("AccessManager", oNamespace);
         if(oAccessManager != null)
            m_strAccessManager = oAccessManager.getText();
         
         // The passwords are read from the configuration file, so they change without a rebuild;
         // an absent one stays null.
         Element oAccessLevel1Password = oConfigurationRootElement.getChild("AccessLevel1Password", oNamespace);
         // Each level is independent, so for example level 2 may be set while levels 1 and 3
         // remain null.
         if(oAccessLevel1Password != null)
            m_strAccessLevel1Password = oAccessLevel1Password.getText();
         
         Element oAccessLevel2Password = oConfigurationRootElement.getChild("AccessLevel2Password", oNamespace);
         if(oAccessLevel2Password != null)
            m_strAccessLevel2Password = oAccessLevel2Password.getText();
         
         Element oAccessLevel3Password = oConfigurationRootElement.getChild("AccessLevel3Password", oNamespace);
         if(oAccessLevel3Password != null)
            m_strAccessLevel3Password = oAccessLevel3Password.getText();
         
         Element oConfigurationUnlockPassword = oConfigurationRootElement.getChild("ConfigurationUnlockPassword", oNamespace);
         if(oConfigurationUnlockPassword != null)
            m_strConfigurationUnlockPassword = oConfigurationUnlockPassword.getText();
         
         Element oInitialPanelFileName = oConfigurationRootElement.getChild("InitialPanelFileName", oNamespace);
         if(oInitialPanelFileName != null)
            m_strInitialPanelFileName = oInitialPanelFileName.getText();
         
         Element oInitialPanelNodeLabel = oConfigurationRootElement.getChild("InitialPanelNodeLabel", oNamespace);
         if(oInitialPanelNodeLabel != null)
            m_strInitialPanelNodeLabel = oInitialPanelNodeLabel.getText();
         
         Element oStartupScript = oConfigurationRootElement.getChild("StartupScript",oNamespace);
         if(oStartupScript != null)
            m_strStartupScript = oStartupScript.getText();
         
         //Minimal version of the macro player.
         Element oMinimalZalveVia = oConfigurationRootElement.getChild("MinimalZalveVia",oNamespace);
         // From here on every optional element has a default: an absent element yields the fixed
         // string in the else branch instead of null.
         if(oMinimalZalveVia != null)
            m_strMinimalZalveVia = oMinimalZalveVia.getText();
         else
             m_strMinimalZalveVia = "false";

         Element oEnableRenreLix = oConfigurationRootElement.getChild("EnableRenreLix",oNamespace);
         if(oEnableRenreLix != null)
            m_strEnableRenreLix = oEnableRenreLix.getText();
         else
             m_strEnableRenreLix = "false";

         //Enable-Disable the new Navigator.
         Element oEnableNewNavigator = oConfigurationRootElement.getChild("EnableNewNavigator",oNamespace);
         // Unlike the two flags above, this one defaults to "true", so the new navigator is on
         // unless the file says otherwise.
         if(oEnableNewNavigator != null)
            m_strEnableNewNavigator = oEnableNewNavigator.getText();
         else
             m_strEnableNewNavigator = "true";

         // The defaults for this and the next three addresses are plain decimal strings; a value
         // given in the file replaces them verbatim, whatever its format.
         Element oProgramAddressDefault = oConfigurationRootElement.getChild("ProgramAddressDefault",oNamespace);
         if(oProgramAddressDefault != null)
            m_strProgramAddressDefault = oProgramAddressDefault.getText();
         else
             m_strProgramAddressDefault = "65536";

         Element oProgramAddressFpga = oConfigurationRootElement.getChild("ProgramAddressFpga",oNamespace);
         if(oProgramAddressFpga != null)
            m_strProgramAddressFpga = oProgramAddressFpga.getText();
         else
             m_strProgramAddressFpga = "67108864";

         Element oProgramAddressModel = oConfigurationRootElement.getChild("ProgramAddressModel",oNamespace);
         if(oProgramAddressModel != null)
            m_strProgramAddressModel = oProgramAddressModel.getText();
         else
             m_strProgramAddressModel = "458752";

         Element oProgramAddressModelExtMemory = oConfigurationRootElement.getChild("ProgramAddressModelExtMemory",oNamespace);
         if(oProgramAddressModelExtMemory != null)
            m_strProgramAddressModelExtMemory = oProgramAddressModelExtMemory.getText();
         else
             m_strProgramAddressModelExtMemory = "67305472";

         // The four name and address pairs default to empty strings; each element is looked up
         // independently, so a name may be present without its address.
         Element oProgramName1 = oConfigurationRootElement.getChild("ProgramName1",oNamespace);
         if(oProgramName1 != null)
            m_strProgramName1 = oProgramName1.getText();
         else
             m_strProgramName1 = "";

         Element oProgramAddress1 = oConfigurationRootElement.getChild("ProgramAddress1",oNamespace);
         if(oProgramAddress1 != null)
            m_strProgramAddress1 = oProgramAddress1.getText();
         else
             m_strProgramAddress1 = "";

         Element oProgramName2 = oConfigurationRootElement.getChild("ProgramName2",oNamespace);
         if(oProgramName2 != null)
            m_strProgramName2 = oProgramName2.getText();
         else
             m_strProgramName2 = "";

         Element oProgramAddress2 = oConfigurationRootElement.getChild("ProgramAddress2",oNamespace);
         if(oProgramAddress2 != null)
            m_strProgramAddress2 = oProgramAddress2.getText();
         else
             m_strProgramAddress2 = "";

         Element oProgramName3 = oConfigurationRootElement.getChild("ProgramName3",oNamespace);
         if(oProgramName3 != null)
            m_strProgramName3 = oProgramName3.getText();
         else
             m_strProgramName3 = "";

         Element oProgramAddress3 = oConfigurationRootElement.getChild("ProgramAddress3",oNamespace);
         if(oProgramAddress3 != null)
            m_strProgramAddress3 = oProgramAddress3.getText();
         else
             m_strProgramAddress3 = "";

         Element oProgramName4 = oConfigurationRootElement.getChild("ProgramName4",oNamespace);
         if(oProgramName4 != null)
            m_strProgramName4 = oProgramName4.getText();
         else
             m_strProgramName4 = "";

         Element oProgramAddress4 = oConfigurationRootElement.getChild("ProgramAddress4",oNamespace);
         if(oProgramAddress4 != null)
            m_strProgramAddress4 = oProgramAddress4.getText();
         else
             m_strProgramAddress4 = "";

         // Various configuration upload/download parameters
         Element oConfigDownloadOptionsParam = oConfigurationRootElement.getChild("ConfigDownloadOptionsParam",oNamespace);
         // Absent element gives the default string "21996".
         if(oConfigDownloadOptionsParam != null)
            m_strConfigDownloadOptionsParam = oConfigDownloadOptionsParam.getText();
         else
             m_strConfigDownloadOptionsParam = "21996";

         // Absent element gives the default string "57600"; the file value is stored as text
         // without checking that it is a number.
         Element oUpgradeBaudRate = oConfigurationRootElement.getChild("UpgradeBaudRate",oNamespace);
         if(oUpgradeBaudRate != null)
             m_strUpgradeBaudRate = oUpgradeBaudRate.getText();
         else
             m_strUpgradeBaudRate = "57600";

         Element oEnableConfigUpDownUnitConverter = oConfigurationRootElement.getChild("EnableConfigUpDownUnitConverter",oNamespace);
         // Defaults to "true"; the display-hex flag below defaults to "false".
         if(oEnableConfigUpDownUnitConverter != null)
            m_strEnableConfigUpDownUnitConverter = oEnableConfigUpDownUnitConverter.getText();
         else
             m_strEnableConfigUpDownUnitConverter = "true";

         Element oEnableConfigUpDisplayHex = oConfigurationRootElement.getChild("EnableConfigUpDisplayHex",oNamespace);
         if(oEnableConfigUpDisplayHex != null)
            m_strEnableConfigUpDisplayHex = oEnableConfigUpDisplayHex.getText();
         else
             m_strEnableConfigUpDisplayHex = "false";

      } catch(JDOMException j)
      {
         // Catches JDOM build errors such as malformed XML; the dialog carries no detail from the
         // exception and the method returns normally with fields assigned so far.
         JOptionPane.showMessageDialog(s_oMainApplicationFrame, "SAXBuilder.build exception");
      } catch(IOException i)
      {
         // Catches read errors raised while the builder consumes the stream; as above, the method
         // then returns without rethrowing.
         JOptionPane.showMessageDialog(s_oMainApplicationFrame, "IO Exception: Error opening Application configuration file");
      }
   }
   
   /**
    * This method searches the passed-in path for the passed-in filename
    * and, if the file is found, returns the full-path to the file.
    * 
    * @param a_strSearchPath An XML style, semi-colon or colon separated search path
    *                        which will be searched in turn for the file.
    * @param a_strFilename The name of the file to search for in the search path.
    * @return The first fully-qualified file name in the passed-in search path that
    *         matches the passed-in file name.
    * @throws java.io.FileNotFoundException if the file doesn't exist in any of
    *         the paths specified in the search path.
    */
    public String getPathForFile(String a_strSearchPath, String a_strFilename) 
         throws FileNotFoundException
    {
        //Search the specified search path for the specified filename.
        StringTokenizer oSearchPathTokenizer = new StringTokenizer(a_strSearchPath,";:");
        // Directories are tried in the order they appear and the first match wins; StringTokenizer
        // skips empty tokens, so ";;" or a leading ":" adds no extra entry, and an empty search
        // path goes straight to the exception.
        while(oSearchPathTokenizer.hasMoreTokens())
        {
            String strPath = oSearchPathTokenizer.nextToken();
            // Joins with a forward slash, for example path "/etc/app:/opt/app" with name "a.xml"
            // tries "/etc/app/a.xml" and then "/opt/app/a.xml".
            String strFullPathToFilename = strPath + "/" + a_strFilename;
            File   oFile= new File(strFullPathToFilename);
            // File.exists is true for a directory as well as a file, so a directory with the
            // wanted name also ends the search.
            if(oFile.exists())
            {
                //File found return full path.
                return strFullPathToFilename;
            }
        }
        //File not found in any of the paths.
        FileNotFoundException oFileNotFoundException = new FileNotFoundException();
        // Thrown with no message, so the caller gets no indication of which name or path was
        // searched.
        throw oFileNotFoundException;
    }
    
} //End of class definition "CApplicationOptionsRegistry".
