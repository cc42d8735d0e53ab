package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.IClassScript;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

// This class is the IClassScript object for downloading CT361 configuration to the controller

public class CT361ConfigurationDownloadScript implements IClassScript, IControllerReplyListener 
{
// Index constants for requests that could be made by this class
private final int ID_SETPASSWORD = 1;
private final int ID_CONFIG_DOWNLOAD_OPTIONS = 2;
private final int ID_DOWNLOADCONFIGURATION = 3;
private final int ID_SAVE_TO_NVM = 4;
private final int ID_RESETPASSWORD = 5;

/**
 * <p>Implement IClassScript interface</p>
 * @param oFrameOwner Frame The owner for dialogs that are displayed by this object
 * @param oController IController The controller to which the configuration is downloaded
 */
public void execute(Frame oFrameOwner, IController oController) 
	{
	m_oFrameOwner = oFrameOwner;
	m_oController = oController;
	
	// Display a warning message.
	// User can select to continue or cancel
	int iOptionSelected = JOptionPane.showConfirmDialog(m_oFrameOwner,
		"The drive will be disabled when downloading configuration! Are you sure you want to continue?", 
		"Warning",
		JOptionPane.YES_NO_OPTION);
		
	if ((iOptionSelected == JOptionPane.NO_OPTION) || (iOptionSelected == JOptionPane.CLOSED_OPTION))
		{
		return;
		}
	
	// The logger is built before the file is chosen but only started later, after setPassword has
	// sent its request.
	m_oLogger = new CT361ConfigurationDownloadUploadLogger(oController, m_strLogFile, m_strErrorLogFile);
	
	boolean bSelected = selectFile();
	if (bSelected)
		{
		// Display hourglass cursor
		m_oFrameOwner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// Dialogs stay suppressed until onReplyResetPassword; every completion and error path ends
		// in resetPassword so that reply restores them and the cursor.
		suppressControllerDialogs();
		
		// Get sequence started by setting password to Master Password
		setPassword();
		
		// Start a logger
		m_oLogger.startLogging();
		
		}
	}

/**
 * Handle replies from controller, or failure to transmit request to controller.
 *
 * @param oRequest The request the reply belongs to
 */
public void onControllerReply(CControllerRequest oRequest)
	{
	// The transmit error flag is read but not used; every reply is dispatched by request ID alone.
	boolean bFailedToTransmit = oRequest.getErrorFlag();
	
	int iRequestID = oRequest.getRequestId();
	
	switch (iRequestID) 
		{
		case ID_SETPASSWORD:
			onReplySetPassword(oRequest);
			break;
		case ID_CONFIG_DOWNLOAD_OPTIONS:
			onReplyConfigDownloadOptions(oRequest);
			break;
		case ID_DOWNLOADCONFIGURATION:
			onReplyDownloadConfiguration(oRequest);
			break;
		case ID_SAVE_TO_NVM:
			onReplySaveToNVM(oRequest);
			break;
		case ID_RESETPASSWORD:
			onReplyResetPassword(oRequest);
			break;
		default:
			// should never get here
			break;
	 	}
	}

/**
 * Reply to the master password write; the rest of the sequence only starts from here so the
 * download runs with raised access.
 */
private void onReplySetPassword(CControllerRequest oRequest)
	{
	try
		{
		// Check whether user has specified explicitly whether to save to NVM and overwrite factory
		boolean bConfigDownloadOptionsParamSpecified = checkConfigDownloadOptionsParamExists();
		
		// Without the options parameter the current field values are used, which default to
		// overwriting factory parameters and not saving to NVM.
		if (!bConfigDownloadOptionsParamSpecified)
			{
			// Default is not to save parameters to NVM, and to overwrite factory config params
			
			// Read the .cfg file and download the parameter values.
			downloadConfiguration();
					
			// Save parameters to NVM only if the user specified to do so
			if (bSaveParamsAtEnd)
				{
				saveParametersToNVM();
				}
				
			// Reset the password. 
			// Closing dialogs and re-enabling cursor should be done after password is reset.
			resetPassword();
			}
		else
			{
			// Read the DriveConfigDownloadOptions parameter to determine whether to save to NVM	
			// Other operations are performed within response function for this read
			readConfigDownloadOptions();
			}
		}
	catch(IOException oException)
		{
		// Error occurred in reading or downloading the configuration
		JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred in downloading configuration!");
		m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Return controller to state prior to start of this process
		resetPassword();
		}
	}

// No processing is performed on replies to the individual parameter writes
private void onReplyDownloadConfiguration(CControllerRequest oRequest)
	{
	}

/**
 * Final step of every path: access drops to level 4, the logs are closed and dialogs and cursor
 * are restored. Logging started in execute is stopped only here.
 */
private void onReplyResetPassword(CControllerRequest oRequest)
	{
	// Set controller access to lowest level
	m_oController.getAccessManager().setAccessLevel(4);
	
	// Close the logging file
	m_oLogger.stopLogging();
	
	// Configuration download is now complete.
	JOptionPane.showMessageDialog(m_oFrameOwner, 
		"Configuration Download Complete. Controller access has been reset to lowest level.\n\n Open "
		+ m_strLogFile + " for detailed download log. \n\n Open " + m_strErrorLogFile + " for error log."); 
	
	unsuppressControllerDialogs();
	
	m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

private void onReplyConfigDownloadOptions(CControllerRequest oRequest)
	{
	try
		{
		String strValue = oRequest.getValueString();
		// Bit 0 sets overwrite of factory parameters and bit 1 sets save to NVM; for example 3
		// sets both and 2 saves without overwriting. A non-numeric value throws
		// NumberFormatException, which the IOException handler does not catch.
		int iOptions = Integer.parseInt(strValue);
		System.out.println("CT361ConfigurationDownloadScript:onReplyConfigDownloadOptions - iOptions =" + iOptions);
		
		// First option: bit 0 - overwrite factory config params
		if ((iOptions & 1) != 0)
			bOverWriteFacParams = true;
		else
			bOverWriteFacParams = false;
			
		// Second option: bit 1 - save params to NVM at end
		if ((iOptions &	2) != 0)
			bSaveParamsAtEnd = true;
		else
			bSaveParamsAtEnd = false;
					
		// Now download configuration
		downloadConfiguration();
		
		// Save parameters to NVM only if the user specified to do so
		if (bSaveParamsAtEnd)
			{
			saveParametersToNVM();
			}
			
		// Reset the password. 
		// Closing dialogs and re-enabling cursor should be done after password is reset.
		resetPassword();
		}
		
	catch(IOException oException)
		{
		// Error occurred in reading or downloading the configuration
		JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred in downloading configuration!");
		m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Return controller to state prior to start of this process
		resetPassword();
		}
		
	}

// The following function is empty as no processing is performed after save to NVM
private void onReplySaveToNVM(CControllerRequest oRequest)
{
}


// Let the user select the .cfg file to download
private boolean selectFile()
	{
	CApplicationPreferencesRegistry oPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
	String strCurrentFilePath = oPreferencesRegistry.getCurrentFilePath();
	
	// Use JFileChooser to select CT361 Configuration .cfg file
	// Start off in directory specified by application preferences
	JFileChooser oFileChooser = new JFileChooser(strCurrentFilePath);
	oFileChooser.setDialogTitle("Load Configuration File");

	// Use a custom file filter to filter out all files except .cfg files
	CT361ConfigurationFileFilter oFilter = new CT361ConfigurationFileFilter();
	oFileChooser.addChoosableFileFilter(oFilter);
	oFileChooser.setFileFilter(oFilter);
	
	// Actually display the file selection dialog
	int iOptionSelected = oFileChooser.showSaveDialog(m_oFrameOwner);
	
	if (iOptionSelected == JFileChooser.APPROVE_OPTION)
		{
		try
			{
			// Keep track of and save current path in application preferences registry
			oPreferencesRegistry.setCurrentFilePath(oFileChooser.getCurrentDirectory().getPath());
			
			// Open .cfg file for reading
			File oFile = oFileChooser.getSelectedFile();
			FileReader oFileReader = new FileReader(oFile);
			m_oBufferedReader = new BufferedReader(oFileReader);
			}
			
		catch(IOException oException)
			{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException trying to open configuration upload file");
			return(false);
			}
		}
	else
		{
		// User cancelled
		return(false);
		}
		
	return(true);
	}

// Go through the .cfg file and download each parameter
private void downloadConfiguration() throws IOException
	{
	// Use non-Unit Converter versions of writing commands if unit conversion is disabled 
	String strEnableUpDownUnitConverter = CApplicationOptionsRegistry.getInstance().getEnableConfigUpDownUnitConverter();
	boolean bNoUnitConverterVersion;
	// Only the exact string "true" enables the unit converter; any other value selects the
	// non-converter write.
	if (strEnableUpDownUnitConverter.equals("true"))
		bNoUnitConverterVersion = false;
	else
		bNoUnitConverterVersion = true;
	
	// Read the .cfg file and download the parameter values.
	// Read a line from the configuration upload file
	String strLine = m_oBufferedReader.readLine();
	while (strLine != null)
		{
		// Use a StringTokenizer to parse it for the following whitespace-separated tokens - name, index1, index2, value.
		StringTokenizer oTokenizer = new StringTokenizer(strLine);
		if (!oTokenizer.hasMoreTokens())
			{
			// Move on to next line
			strLine = m_oBufferedReader.readLine();
			continue;
			}
		
		// First token is the parameter name; lines starting with "!" are comments
		String strToken = oTokenizer.nextToken();
		if (strToken.startsWith("!"))
			{
			strLine = m_oBufferedReader.readLine();
			continue;
			}
			
		// Each non-comment line needs at least name, index1 and index2; fewer tokens are
		// reported as an IOException.
		if (oTokenizer.countTokens() < 2)
			throw new IOException("Incomplete configuration line: " + strLine);
		String strIndex1 = oTokenizer.nextToken();
		String strIndex2 = oTokenizer.nextToken();
		
		// At this stage, value may not exist
		String strValue = "0";
		if (oTokenizer.hasMoreTokens())
			strValue = oTokenizer.nextToken();
		
		// Entries stored as decimal, in the cfg file
		// Convert index1 and index2 to integers
		int iIndex1;
		int iIndex2;
		try
			{
			iIndex1 = Integer.parseInt(strIndex1);
			iIndex2 =Integer.parseInt(strIndex2);
			}
		catch (NumberFormatException oException)
			{
			throw new IOException("Invalid index in configuration line: " + strLine);
			}
		
		// Get instance of parameter database to search parameter 
		IDravaVik oParameterDatabase = CDravaVik.getInstance();
		
		int iParameterNumber = oParameterDatabase.getParameterNumberFromIndex1Index2(iIndex1, iIndex2);

		// Check if parameter number was not found in Parameter List
		if (iParameterNumber == -1)
			{
			// Log a warning and skip the parameter
			m_oLogger.logMessage("Warning: Attempting to write to nonexistent parameter (Index = " + iIndex1 + ", Subindex = " + iIndex2 + " ).");
			m_oLogger.logMessage("");		// Create blank line
			}
		else
			{
			IControllerParameter oParameter = oParameterDatabase.getParameter(new Integer(iParameterNumber));
			
			// This parameter will only be downloaded if it is not only for factory use OR if
			// it is for factory use, and the overwrite boolean is true.
			if ( !isFactoryConfigParameter(oParameter) || (isFactoryConfigParameter(oParameter)&&bOverWriteFacParams) )
				{		
				int iNoOfElements = oParameter.getNoOfElements();
				if (iNoOfElements == 1)
					{
					// For a single element parameter, 
					// call the first stage of writing (value, not string values)
					// down to controller immediately
					CControllerRequest oWriteRequest = new CControllerRequest();
					oWriteRequest.initialiseParameterWriteRequest(this, ID_DOWNLOADCONFIGURATION, iParameterNumber, strValue, bNoUnitConverterVersion);
					m_oController.request(oWriteRequest);
					// Do not need to wait for a reply from
					// the controller; just continue.
					}
				else	// Array parameter
					{
					System.out.println("iNoOfElements > 1");
					
					Vector oStrValues = new Vector();
					// Add first element
					oStrValues.addElement(strValue);
					
					// Read the next (iNoOfElements - 1) element values (or rest of them)
					int iCurrentIndex = iIndex2 + 1;
					System.out.println("iCurrentIndex = " + iCurrentIndex);
					// For an array, the first line is element 0 and the next iNoOfElements - 1
					// non-blank, non-comment lines supply the rest in file order; their own
					// indices are not checked. For example with iIndex2 = 0 and 4 elements, three
					// more lines are read.
					for (; iCurrentIndex < iNoOfElements + iIndex2; iCurrentIndex++)
						{
						boolean bFoundCfgLine = false;
						while (!bFoundCfgLine)
							{
							// Read a line from the configuration upload file
							strLine = m_oBufferedReader.readLine();
							if (strLine == null)
								throw new IOException("Configuration file ended before all array elements were read");
							// Use a StringTokenizer to parse it for the following whitespace-separated tokens - name, index1, index2, value.
							StringTokenizer oNmbrTokenizer = new StringTokenizer(strLine);
							if (oNmbrTokenizer.hasMoreTokens())
								{
								String strNmbrToken = oNmbrTokenizer.nextToken();
								System.out.println("strName = " + strNmbrToken);
								if (!strNmbrToken.startsWith("!"))
									{
									bFoundCfgLine = true;
									oTokenizer = oNmbrTokenizer;
									}
								}
							}
						
						// Skip index1
						if (oTokenizer.countTokens() < 2)
							throw new IOException("Incomplete configuration line: " + strLine);
						oTokenizer.nextToken();
						String strElementIndex2 = oTokenizer.nextToken();
						System.out.println("strIndex2 = " + strElementIndex2);
							
						String strValueLcl;				// local version of strValue					
						if (oTokenizer.hasMoreTokens())
							strValueLcl = oTokenizer.nextToken();
						else
							strValueLcl = " ";
							
						System.out.println("strValue = " + strValueLcl);
						
						// Add value to vector of element values
						oStrValues.addElement(strValueLcl);
						}
					
					// Call the first stage of writing (value, not string values)
					// down to controller immediately
					CControllerRequest oWriteRequest = new CControllerRequest();
					// The array is written through the value strings vector, so the single value
					// argument is left empty.
					oWriteRequest.initialiseParameterWriteRequest(this, ID_DOWNLOADCONFIGURATION, iParameterNumber, "", bNoUnitConverterVersion);
					oWriteRequest.setValueStrings(oStrValues);
					m_oController.request(oWriteRequest);
					// Do not need to wait for a reply from
					// the controller; just continue.
					}
				} 			
			}		
		// Read a line from the configuration upload file
		strLine = m_oBufferedReader.readLine();
		} // end while
	}

// Sets password to Master Password
// and set parameter 15001 to Master password
private void setPassword()
	{
	int iParameterNumber = 15001;
	String strValue = "<MASTER_PASSWORD>";
	CControllerRequest oWriteRequest = new CControllerRequest();
	oWriteRequest.initialiseParameterWriteRequest(this, ID_SETPASSWORD, iParameterNumber, strValue);
	m_oController.request(oWriteRequest);
	// Do not need to wait for a reply from
	// the controller; just continue.
	
	m_oController.getAccessManager().setAccessLevel(13);
	}

// Sets parameter 15001 value to 4660
private void resetPassword()
	{
	int iParameterNumber = 15001;
	String strValue = "4660";
	CControllerRequest oWriteRequest = new CControllerRequest();
	oWriteRequest.initialiseParameterWriteRequest(this, ID_RESETPASSWORD, iParameterNumber, strValue);
	m_oController.request(oWriteRequest);
	// Do not need to wait for a reply from
	// the controller; just continue.
	}

// Read parameter value specified by ConfigDownloadOptionsParam in the options registry
// to determine whether user wants to save parameters to NVM after download
private void readConfigDownloadOptions()
	{
	CApplicationOptionsRegistry oOptions = CApplicationOptionsRegistry.getInstance();
	String strParameterNumber = oOptions.getConfigDownloadOptionsParam();
	
	// Convert to integer
	int iParameterNumber = Integer.parseInt(strParameterNumber);
	
	CControllerRequest oReadRequest = new CControllerRequest();
	oReadRequest.initialiseParameterReadRequest(this, ID_CONFIG_DOWNLOAD_OPTIONS, iParameterNumber);
	m_oController.request(oReadRequest);
	// no need to wait for a reply from the controller; just continue
	}

// Save all parameters to NVM by writing a save flag to parameter 10001
private void saveParametersToNVM()
{
	// Flag 119 is written when factory parameters are overwritten and 55 otherwise.
	int iParameterNumber = 10001;
	String strValue = "";
	// Write Flag
	if (bOverWriteFacParams)
		strValue = "119";
	else
		strValue = "55";
	CControllerRequest oWriteRequest = new CControllerRequest();
	oWriteRequest.initialiseParameterWriteRequest(this, ID_SAVE_TO_NVM, iParameterNumber, strValue);
	m_oController.request(oWriteRequest);
	// Do not need to wait for a reply from
	// the controller; just continue.
}

private void suppressControllerDialogs()
	{
	m_oController.setSuppressDialogs(true);
	}
		
private void unsuppressControllerDialogs()
	{
	m_oController.setSuppressDialogs(false);
	}

private boolean displayFileChooser() 
	{
	return false;
	}

// Check if DriveConfigDownloadOptionsParam exists in the current controller parameter database
private boolean checkConfigDownloadOptionsParamExists()
	{
	CApplicationOptionsRegistry oOptions = CApplicationOptionsRegistry.getInstance();
	String strParam = oOptions.getConfigDownloadOptionsParam();
	
	boolean bExists = CDravaVik.getInstance().doesParameterExist(new Integer(Integer.parseInt(strParam)));
	
	System.out.println("checkConfigDownloadOptionsParamExists bExists = " + (new Boolean(bExists)).toString());
	return(bExists);
	}
	
private boolean isFactoryConfigParameter(IControllerParameter oParameter)
	{
	boolean bIsFactoryConfigParam = false;
	int iStorageType = oParameter.getStorageType();
	// Masking with 0xF0 leaves bit 64 unchanged, so this tests only bit 6 of the storage type.
	if (((iStorageType & 0xF0) & 64) != 0)
		bIsFactoryConfigParam = true;
	
	return bIsFactoryConfigParam; 	
	}
		
// Class that encapsulates a CT361 Configuration file filter
private class CT361ConfigurationFileFilter extends FileFilter
	{
public CT361ConfigurationFileFilter() 
	{
	}

	public boolean accept(File oFile) 
		{
		if (oFile.isDirectory()) 
			{
			return true;
			}
			
		// Extract file extension
		String strFileName = oFile.getName();
		String strFileNameLowerCase = strFileName.toLowerCase();
	
		// Matches names ending in "cfg" without a dot, so a name like "xcfg" is also accepted.
		if (strFileNameLowerCase.endsWith(m_aExtensions[0]))
			return(true);
		
		return false;
		}

	public String getDescription() 
		{
		return m_strDescription;
		}
		
	private String[] m_aExtensions = { "cfg" };
	private String m_strDescription = "CFG Files (*.cfg)";
	}

// End of CT361ConfigurationFileFilter class definition

// Member variables
private Frame m_oFrameOwner;
private IController m_oController;
private BufferedReader m_oBufferedReader;
private CT361ConfigurationDownloadUploadLogger m_oLogger;

private String m_strLogFile = "ConfigurationDownload.log";
private String m_strErrorLogFile = "ConfigurationDownload_Error.log";

// Two boolean to specify user options
private boolean	bOverWriteFacParams = true;
private boolean bSaveParamsAtEnd = false;				

}

// end of CT361ConfigurationDownloadScript class definition
