/*
 * Uploads a controller's configuration into a fixed-width .cfg text file that the user picks in a
 * save dialog. Once the file is open, it raises access and writes the unlock password. On that
 * write's reply it reads every configuration parameter listed in the upload template. Control then
 * moves only through controller replies, routed by request id: the password reply queues the reads
 * and then the password reset, each read reply appends one or more lines, and the reset reply
 * lowers access, stops logging and closes the file. The frame, controller and writer fields are
 * shared by these callbacks, so execute must run first, and only read replies handled before the
 * reset reply reach the file.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CFormatConverter;
import TorneRix.IClassScript;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class CT361ConfigurationUploadScript implements IClassScript, IControllerReplyListener
{
	/**
	 * Ids tag each outgoing request so that onControllerReply can route its reply; they only need
	 * to differ from each other within this class.
	 */
	private final int ID_SETPASSWORD          = 1;
	private final int ID_UPLOADCONFIGURATION  = 2;
	private final int ID_RESETPASSWORD        = 3;
	
	private Frame m_oFrameOwner;
	private IController m_oController;
	/**
	 * Opened by selectFile, written by each read reply, and flushed and closed only when the reset
	 * reply arrives.
	 */
	private BufferedWriter m_oConfigurationBufferedWriter;
	private CT361ConfigurationDownloadUploadLogger m_oLogger;
	/**
	 * File names handed to the logger and repeated in the completion message.
	 */
	private String m_strLogFile = "ConfigurationUpload.log";
	private String m_strErrorLogFile = "ConfigurationUpload_Error.log";
	
	@Override
	public void execute(Frame oFrameOwner, IController oController)
	{
		m_oFrameOwner = oFrameOwner;
		m_oController = oController;
		
		// Nothing is sent to the controller unless a file was chosen and opened; cancelling the
		// dialog or failing to open the file ends the script here.
		if( selectFile() )
		{
			// The wait cursor stays until the reset reply, an error reply or a write failure
			// restores the default cursor.
			m_oFrameOwner.setCursor(new Cursor(Frame.WAIT_CURSOR));
			setPassword();
			m_oLogger = new CT361ConfigurationDownloadUploadLogger(oController,m_strLogFile,m_strErrorLogFile);
			m_oLogger.startLogging();
		}
	}

	@Override
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		try
		{
			// Request ids other than the three known values are ignored.
			switch(oControllerRequest.getRequestId())
			{
			case ID_SETPASSWORD:
				this.onReplySetPassword(oControllerRequest);
				break;
			case ID_UPLOADCONFIGURATION:
				this.onReplyUploadConfiguration(oControllerRequest);
				break;
			case ID_RESETPASSWORD:
				this.onReplyResetPassword(oControllerRequest);
				break;
			}
		}
		catch(IOException oIOException)
		{
			// Write failures from a read reply end up here; only the cursor is restored, and later
			// replies are still dispatched as usual.
			System.out.println("IOException occurred in CT361ConfigurationUploadScript::onControllerReply()");
			m_oFrameOwner.setCursor(new Cursor(Frame.DEFAULT_CURSOR));
		}
	}

	/**
	 * Runs on the reply to the unlock-password write. The finally block issues the reset request
	 * even when the template could not be read, so the wind-down on the reset reply still happens
	 * when no reads were queued.
	 */
	private void onReplySetPassword(CControllerRequest oControllerRequest) throws IOException
	{
		try
		{
			uploadConfiguration();
		}
		catch(IOException oIOException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner,"IOException occurred reading the configuration upload template!");
		}
		finally
		{
			resetPassword();
		}
	}

	private void onReplyUploadConfiguration(CControllerRequest oControllerRequest) throws IOException
	{
		int iParameterNumber;
		IControllerParameter oControllerParameter;
		String strParameterName;
		String strLowerIndex;
		String strUpperIndex;
		String strValue;
		int iNumberOfElements;
		int iElementNumber;
		int iLowerIndex;
		Vector oValues;
		
		// An error reply writes nothing for this parameter; the file simply lacks its lines, and
		// later replies still append.
		if( oControllerRequest.getErrorFlag() )
		{
			JOptionPane.showMessageDialog(m_oFrameOwner,"Error in reading controller parameter values!");
			this.m_oFrameOwner.setCursor(new Cursor(Frame.DEFAULT_CURSOR));
		}
		else
		{
			iParameterNumber 		= oControllerRequest.getParameterNumber();
			// The request carries only the parameter number and value(s); the name, index texts,
			// element count, type and unit type come from the parameter definition.
			oControllerParameter	= CDravaVik.getInstance().getParameter(new Integer(iParameterNumber));
			iNumberOfElements		= oControllerParameter.getNoOfElements();
			
			// Scalar parameter: one line with the name padded to 30 characters, index1 padded to
			// 10, index2 padded to 10, then the value. For example, a 12-character name is
			// followed by 18 spaces.
			if( iNumberOfElements == 1 )
			{
				strParameterName = oControllerParameter.getName();
				m_oConfigurationBufferedWriter.write(strParameterName);
				writeSpaces(30,strParameterName.length(),m_oConfigurationBufferedWriter);
				
				strLowerIndex = oControllerParameter.getIndex1String();
				m_oConfigurationBufferedWriter.write(strLowerIndex);
				writeSpaces(10,strLowerIndex.length(),m_oConfigurationBufferedWriter);
				
				strUpperIndex = oControllerParameter.getIndex2String();
				m_oConfigurationBufferedWriter.write(strUpperIndex);
				
				writeSpaces(10,strUpperIndex.length(),m_oConfigurationBufferedWriter);
				
				strValue = oControllerRequest.getValueString();
				m_oConfigurationBufferedWriter.write(strValue);
				
				// integer parameter types without a unit also get their value in hex
				if( CApplicationOptionsRegistry.getInstance().getEnableConfigUpDisplayHex().equals("true") && 
					(oControllerParameter.getType() == IControllerParameter.TYPE_SIGN8  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN8  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_SIGN16  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN16  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_SIGN24  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN24  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_SIGN32  ||
					 oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN32) &&
					 oControllerParameter.getUnitType().equals("NOUNIT")						)
				{
					// The hex text becomes a fifth column after the value is padded to 10; for
					// example, a value of 255 (3 characters) is followed by 7 spaces.
					writeSpaces(10,strValue.length(),m_oConfigurationBufferedWriter);
					String strValueHex = CFormatConverter.convertDecToHexString(oControllerRequest.getValueString());
					m_oConfigurationBufferedWriter.write(strValueHex);
				}
				m_oConfigurationBufferedWriter.newLine();
			}
			else      // number of parameter elements > 1.
			{
				// Array parameter: one line per element, all sharing the name and the index1 text.
				oValues = oControllerRequest.getValueStrings();
				
				strParameterName = oControllerParameter.getName();
				
				strLowerIndex = oControllerParameter.getIndex1String();
				
				// getIndex2 is the starting second index, and element n is written with index2 +
				// n; a start of 5 with 3 elements writes 5, 6 and 7.
				iLowerIndex = oControllerParameter.getIndex2();
			
				for( iElementNumber = 0; iElementNumber < iNumberOfElements; iElementNumber++ )
				{
					m_oConfigurationBufferedWriter.write(strParameterName);
					writeSpaces(30,strParameterName.length(),m_oConfigurationBufferedWriter);
					
					m_oConfigurationBufferedWriter.write(strLowerIndex);
					writeSpaces(10,strLowerIndex.length(),m_oConfigurationBufferedWriter);
					
					strUpperIndex = Integer.toString(iLowerIndex+iElementNumber);
					m_oConfigurationBufferedWriter.write(strUpperIndex);
					writeSpaces(10,strUpperIndex.length(),m_oConfigurationBufferedWriter);
					
					// The value vector is indexed by element number, so it must hold at least
					// getNoOfElements entries.
					strValue = (String)oValues.get(iElementNumber);					
					m_oConfigurationBufferedWriter.write(strValue);
					
					if( CApplicationOptionsRegistry.getInstance().getEnableConfigUpDisplayHex().equals("true") && 
						(oControllerParameter.getType() == IControllerParameter.TYPE_SIGN8  ||
						oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN8   ||
						oControllerParameter.getType() == IControllerParameter.TYPE_SIGN16   ||
						oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN16   ||
						oControllerParameter.getType() == IControllerParameter.TYPE_SIGN24   ||
						oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN24   ||
						oControllerParameter.getType() == IControllerParameter.TYPE_SIGN32   ||
						oControllerParameter.getType() == IControllerParameter.TYPE_UNSIGN32) &&
						oControllerParameter.getUnitType().equals("NOUNIT")						)
					{
						writeSpaces(10,strValue.length(),m_oConfigurationBufferedWriter);
						String strValueHex = CFormatConverter.convertDecToHexString((String)oValues.get(iElementNumber));
						m_oConfigurationBufferedWriter.write(strValueHex);
					}
					
					m_oConfigurationBufferedWriter.newLine();
				}
			}
			
			// Flushing after every reply puts each parameter's lines into the file as the replies
			// arrive, rather than only on close.
			m_oConfigurationBufferedWriter.flush();
		}
	}

	/**
	 * Final step of the sequence. The writer is closed here rather than after the reads because
	 * the reads complete asynchronously; a read reply handled after this point would write to a
	 * closed BufferedWriter and raise an IOException.
	 */
	private void onReplyResetPassword(CControllerRequest oControllerRequest)
	{
		m_oFrameOwner.setCursor(new Cursor(Frame.DEFAULT_CURSOR));
	
		m_oController.getAccessManager().setAccessLevel(4);
		
		m_oLogger.stopLogging();
		
		JOptionPane.showMessageDialog(m_oFrameOwner,"Configuration Upload Complete. Controller access has been reset to lowest level. \n\n Open " + m_strLogFile + " for detailed upload log. \n\n Open " + m_strErrorLogFile + " for error log.");
		
		try
		{
			m_oConfigurationBufferedWriter.flush();
			m_oConfigurationBufferedWriter.close();
		}
		catch(IOException oIOException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner,"Exception occurred while closing upload file");
		}
		
	}

	/**
	 * Returns true only when the user approved the dialog and the file was opened for writing; on
	 * success m_oConfigurationBufferedWriter holds the new writer.
	 */
	private boolean selectFile()
	{
		CApplicationPreferencesRegistry oApplicationPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
		File oFile;
		CT361ConfigurationFileFilter oCT361ConfigurationFileFilter;
		JFileChooser oJFileChooser;
		String strRootPath;
		String strFileName;
		FileWriter oFileWriter;
		
		strRootPath 		= oApplicationPreferencesRegistry.getCurrentFilePath(); 
		oJFileChooser 		= new JFileChooser(strRootPath);
		oJFileChooser.setDialogTitle("Save Configuration File");
		oCT361ConfigurationFileFilter = new CT361ConfigurationFileFilter();			
		oJFileChooser.addChoosableFileFilter(oCT361ConfigurationFileFilter);
		oJFileChooser.setFileFilter(oCT361ConfigurationFileFilter);
		
		if( oJFileChooser.showSaveDialog(m_oFrameOwner) == JFileChooser.APPROVE_OPTION )
		{
			try
			{
				// Storing the directory makes the next chooser open where the user last saved.
				oApplicationPreferencesRegistry.setCurrentFilePath(oJFileChooser.getCurrentDirectory().getPath());
			
				strFileName = oJFileChooser.getSelectedFile().getAbsolutePath();
				
				// The suffix check is case-sensitive: settings becomes settings.cfg, and a.CFG
				// becomes a.CFG.cfg.
				if( !strFileName.endsWith(".cfg") )
				{
					strFileName = strFileName + ".cfg";
				}
				
				oFile 						= new File(strFileName);
				// FileWriter creates the file or truncates an existing one, so any earlier content
				// of a chosen file is replaced.
				oFileWriter 				= new FileWriter(oFile);
				m_oConfigurationBufferedWriter 	= new BufferedWriter(oFileWriter);
				
				return true;
			
			}
			catch(IOException oIOException)
			{
				JOptionPane.showMessageDialog(m_oFrameOwner,"IOException trying to open configuration upload file");
				return false;
			}
		}
		else
		{
			return false;
		}	
	}

	/**
	 * Raises the local access level to 100, then writes the configured password; the reply, with
	 * id ID_SETPASSWORD, starts the reads.
	 */
	private void setPassword()
	{
	    int iEORAddress;
		String strPassword;
		
		m_oController.getAccessManager().setAccessLevel(100);
		iEORAddress		= 15001;   		//eCtrlParUnlockPassword
		strPassword		= CApplicationOptionsRegistry.getInstance().getConfigurationUnlockPassword(); //eCtrlParUnlockPassword
		
		CControllerRequest oCCR = new CControllerRequest();
		oCCR.initialiseParameterWriteRequest(this,ID_SETPASSWORD,iEORAddress,strPassword);
		
		m_oController.request(oCCR);
	}

	/**
	 * Queues one read per template entry whose parameter passes isConfigurationParameter; entries
	 * that fail the mask test are skipped without notice. Each read names this object as listener
	 * with id ID_UPLOADCONFIGURATION, so its reply is written out by onReplyUploadConfiguration.
	 */
	private void uploadConfiguration() throws IOException
	{
		Enumeration oParameterNumbers;	
		int iNumberOfParameters;
		int iParameterNumber;
		Integer oParameterNumber;
		IControllerParameter oControllerParameter;
		IDravaVik oDravaVik = CDravaVik.getInstance();
		String strParameterName;
		String strConvertToSI;
		boolean bConvertToSI;
		Vector oConfigurationParameterNumbers;
		
		iNumberOfParameters 	= oDravaVik.getSize();
		oConfigurationParameterNumbers 	= getUploadParameterNumbers();

		// get convert to SI option from application options registry
		strConvertToSI = CApplicationOptionsRegistry.getInstance().getEnableConfigUpDownUnitConverter();
		
		// An option value of true yields false for the flag passed to each read request, and any
		// other value yields true.
		if( strConvertToSI.equals("true") )
		{
			bConvertToSI = false;
		}
		else
		{
			bConvertToSI = true;
		}
		
		oParameterNumbers = oConfigurationParameterNumbers.elements();
		while( oParameterNumbers.hasMoreElements() )
		{
			oParameterNumber = (Integer)oParameterNumbers.nextElement();
			oControllerParameter = oDravaVik.getParameter(oParameterNumber);
			
			if(isConfigurationParameter(oControllerParameter))
			{
				iParameterNumber = oParameterNumber.intValue();
				strParameterName = oControllerParameter.getName();
			
				CControllerRequest oCCR = new CControllerRequest();
				oCCR.initialiseParameterReadRequest(this,ID_UPLOADCONFIGURATION,iParameterNumber,bConvertToSI);
				m_oController.request(oCCR);
			}
		}
	}
	
	
	/**
	 * Reads the parameter numbers from the first column of the upload template.
	 */
	private Vector<Integer> getUploadParameterNumbers() throws IOException
	{
		FileReader oFileReader;
		BufferedReader oBufferedReader;
		CApplicationOptionsRegistry oApplicationOptionsRegistry;
		String strConfigurationDirectory;
		String strConfigurationUploadTemplate;
		String strLine;
		String strConfigurationUploadTemplatePath;
		StringTokenizer oStringTokenizer;
		Integer oParameterNumber;
		int iParameterNumber;
		Vector oConfigurationParameterNumbers;
		
		oApplicationOptionsRegistry 		= CApplicationOptionsRegistry.getInstance();
		strConfigurationDirectory   		= oApplicationOptionsRegistry.getConfigurationDirectory();
		strConfigurationUploadTemplate 		= oApplicationOptionsRegistry.getConfigurationUploadTemplate();	
		// The template path is the configured directory, a slash, and the configured template file
		// name.
		strConfigurationUploadTemplatePath 	= strConfigurationDirectory + "/" + strConfigurationUploadTemplate;
				
		oFileReader					= new FileReader(strConfigurationUploadTemplatePath);
		oBufferedReader				= new BufferedReader(oFileReader);
		oConfigurationParameterNumbers 		= new Vector();
		
		strLine = oBufferedReader.readLine();
		
		while(strLine != null)
		{
			oStringTokenizer = new StringTokenizer(strLine);
			
			// Only the first whitespace-separated token of each line is used. An empty or blank
			// line makes nextToken throw NoSuchElementException, and a non-numeric token throws
			// NumberFormatException. Neither is caught here, though the finally block in
			// onReplySetPassword still sends the reset.
			iParameterNumber 	= Integer.parseInt(oStringTokenizer.nextToken());
			oParameterNumber 	= new Integer(iParameterNumber);
			
			// Duplicate numbers are kept, so they produce repeated reads and repeated lines.
			oConfigurationParameterNumbers.add(oParameterNumber);
			
			strLine = oBufferedReader.readLine();
		}
		
		return oConfigurationParameterNumbers;
	}
	
	/**
	 * Writes a fixed value back to parameter 15001; the ID_RESETPASSWORD reply triggers
	 * onReplyResetPassword.
	 */
	private void resetPassword()
	{
	    int iEORAddress;
		String strPassword;
		
		iEORAddress		= 15001;   //eCtrlParUnlockPassword
		strPassword		= "4660";  //eCtrlParUnlockPassword
		
		CControllerRequest oCCR = new CControllerRequest();
		oCCR.initialiseParameterWriteRequest(this,ID_RESETPASSWORD,iEORAddress,strPassword);
		m_oController.request(oCCR);
	}
	
	
	/**
	 * Because 0xf0 & 0x70 is 0x70, only bits 4 to 6 of the storage type decide the result: 0x25
	 * masks to 0x20 and counts, while 0x85 masks to 0x00 and is skipped.
	 */
	private boolean isConfigurationParameter(IControllerParameter oControllerParameter)
	{
		boolean bFlag = false;	
		
		// masks the group bits of the storage type
		if((oControllerParameter.getStorageType() & 0xf0 & 0x70) != 0)
		{
			bFlag = true;
		}
				
		return bFlag;
	}
	
	/**
	 * Pads a column up to iMaxLength, writing at least one space.
	 */
	private void writeSpaces(int iMaxLength, int iLength, BufferedWriter oBufferedWriter) throws IOException
	{
		int iNumberOfSpaces;
		int iSpace;
		
		iNumberOfSpaces = 0;
		
		// With a maximum of 30, a length of 12 gives 18 spaces; a length of 30 or 35 gives 1, so
		// an over-long field stays separated from the next column but pushes it to the right.
		if( iLength < iMaxLength )
		{
			iNumberOfSpaces = iMaxLength - iLength;
		}
		else
		{
			iNumberOfSpaces = 1;
		}
		
		for( iSpace = 0; iSpace < iNumberOfSpaces; iSpace++ )
		{
			oBufferedWriter.write(" ");
		}
		
	}
	
	/**
	 * Limits the save dialog's listing to folders and files ending in cfg.
	 */
	private class CT361ConfigurationFileFilter extends FileFilter
	{
		private String[] m_aExtensions;
		private String m_strDescription;
		
		public CT361ConfigurationFileFilter()
		{
			m_aExtensions			= new String[1];
			m_aExtensions[0] 		= "cfg";
			m_strDescription		= "CFG Files ( *.cfg)";
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
		 */
		@Override
		public boolean accept(File oFile) {
			String strName;
			boolean bReturnValue;
			
			// Directories are accepted so the user can navigate into them.
			if( oFile.isDirectory() )
			{
				bReturnValue = true;
			}
			else
			{
				strName = oFile.getName();
				strName = strName.toLowerCase();
				
				System.out.println("strName = " + strName);
				
				// The test is on the lower-cased name and does not require a dot, so Setup.CFG is
				// shown, and so is a name such as backupcfg.
				if( strName.endsWith("cfg") )
				{
					System.out.println("ends with cfg");
					bReturnValue = true;
				}
				else
				{
					System.out.println("does not end with cfg");
					bReturnValue = false;
				}
			}
			
			return bReturnValue;
		}

		/* (non-Javadoc)
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 */
		@Override
		public String getDescription()
		{
			return m_strDescription;
		}
		
	}
	
}
