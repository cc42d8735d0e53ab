package Custom;

import DravaVik.CDravaVik;
import DravaVik.IDravaVik;
import DravaVik.IDravaVikManager;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CApplicationPreferencesRegistry;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class CT361SerialDatabaseUploadManager
	implements IDriverProxyReplyListener, IDravaVikManager
{
	// request identifiers.
	private static final int ID_WRITEZERO = 1;
	private static final int ID_READDATABASELENGTH = 2;
	private static final int ID_READDATABASEVERSION = 3;
	private static final int ID_WRITEDATACOMMAND = 4;
	private static final int ID_READPARAMETERDATA = 5;

	private static final int ID_READETBLLENGTH = 6;
	private static final int ID_WRITEETBLCOMMAND = 7;
	private static final int ID_READETBLDATA = 8;

	// instance member variables.
	private Frame m_oFrameOwner = null;
	private BufferedWriter m_oBufferedWriter = null;
	private String m_strDravaVikFileName = null;
	private CProgressBarDlg m_oProgressBarDlg = null;

	private int m_iCount = 0;
	private int m_iOffset = 0;
	private int m_iDatabaseLength = 0;
	private int m_iEtblLength = 0;
	private boolean m_bForceUpload = false;

	// vector for storing the controller parameter descriptions.
	private Vector<CDatabaseRecord> m_oVectorRecords = new Vector<CDatabaseRecord>();
	private Vector<String> m_oVectorEventCodeDefinitionTable = new Vector<String>();
	private String m_strDatabaseIdSubstring;
	private String m_strConfigurationUploadTemplate = "ConfigurationUploadTemplate.txt"; 

	// serialisation support.
	private static final long serialVersionUID = 1L;

	// address of the controller the requests are sent to.
	private int m_iControllerAddress = 0;

	/**
	 * sets the address of the controller.
	 */
	public void setControllerAddress(int iAddress)
	{
		m_iControllerAddress = iAddress;
	}

	/**
	 * sets whether the database is uploaded from the controller even if it is available on the PC.
	 */
	public void setForceUpload(boolean bForceUpload)
	{
		m_bForceUpload = bForceUpload;
	}

	/**
	 * this method is called once to initialise the database manager.
	 * 
	 * @param oFrameOwner
	 *            the parent frame.
	 */
	public void initialise(Frame oFrameOwner)
	{
		m_oFrameOwner = oFrameOwner;
	}

	/**
	 * this method is called at the end of every request to
	 * the socket driver proxy.
	 * 
	 * @param oDriverProxyRequest
	 *            the driver request.
	 */
	public void onProxyReply(CDriverProxyRequest oDriverProxyRequest)
	{
		// declare stack variables.
		int iRequestId;
		String strMessage;

		// get the request identifier.
		iRequestId = oDriverProxyRequest.getRequestId();

		// if the request has failed.
		if (oDriverProxyRequest.didErrorOccur())
		{
			// set the cursor to the default icon.
			m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

			// don't report the error if a 'read etbl length' request fails.
			if (iRequestId != ID_READETBLLENGTH)
			{
				// report the error to the user.
				strMessage = "Error: " + oDriverProxyRequest.getStatusString();
				JOptionPane.showMessageDialog(m_oFrameOwner, strMessage);
			}

			// switch on the request identifier.                                  
			switch (iRequestId)
			{
			case ID_WRITEDATACOMMAND:
			// request 'read parameter data'.
			case ID_READPARAMETERDATA:
				// A failed data command or record read deletes the partial file and offers a retry.
				// Failures at other steps only reset the cursor and show the status.
				recoverFromError();
				break;

			// request 'read etbl length' (it has failed).
			case ID_READETBLLENGTH:
				// at this stage the parameter database upload has already completed.
				JOptionPane.showMessageDialog(m_oFrameOwner, "Parameter Database Upload Complete");
				break;
			}

			// return control.
			return;
		}

		// handle the message.
		try
		{
			// switch on the request identifier.                               
			switch (iRequestId)
			{
			// request 'write zero'.
			case ID_WRITEZERO:
				readParameter3005h();
				break;

			// request 'read parameter 3005h'.
			case ID_READDATABASELENGTH:
				onReplyReadParameter3005h(oDriverProxyRequest);
				// The database length must be stored before 100Ah is read, because
				// identifyDatabase sizes the progress bar from it.
				readParameter100Ah();
				break;

			// request read 'parameter 100ah' (database identification code).
			case ID_READDATABASEVERSION:
				identifyDatabase(oDriverProxyRequest);
				break;

			// request 'write data command'.
			case ID_WRITEDATACOMMAND:
				readParameterData();
				break;

			// request 'read parameter data'.
			case ID_READPARAMETERDATA:
				// increment the progress bar.                               
				m_oProgressBarDlg.setValue(m_iCount);

				// if all the database data has been read.
				if (m_iCount > m_iDatabaseLength)
				{
					// sort the vector in storage type order.
					sortVectorForConfigurationUpload();

					// write the parameter template to a file.
					writeConfigurationUploadTemplate();

					// sort the vector so that it is written to file in parameter index order.
					sortVector();

					// write the parameter descriptions to file.
					writeVectorToFile();
					// The writer is flushed and closed before loadDatabaseFromFile. Otherwise the
					// loader could read a file whose last buffered records are missing.
					closeDatabaseFile();

					// load the database.
					loadDatabaseFromFile();
					closeProgressBarDialog();

					// initiate the event code definition table upload.
					readEtblLength();
				}
				else
				// not all the database data has been read.
				{
					// write the parameter data to a vector.
					writeParameterToDatabaseVector(oDriverProxyRequest);

					// read the next parameter's data.
					readParameterData();
				}

				break;

			// request 'read etbl length'.
			case ID_READETBLLENGTH:
				onReplyReadEtblLength(oDriverProxyRequest);
				openProgressBarDialog(m_iEtblLength, "Uploading Event Table");
				// The counter is reset here because it still holds the final value from the
				// parameter loop.
				m_iCount = 0;
				// The table is cleared so that a second upload in the same session does not append
				// to the earlier entries.
				m_oVectorEventCodeDefinitionTable.clear();
				writeEtblCommand();
				break;

			// request 'write etbl command'.
			case ID_WRITEETBLCOMMAND:
				readEtblData();
				break;

			// 'read etbl data'.
			case ID_READETBLDATA:
				// increment the progres bar.
				m_oProgressBarDlg.setValue(m_iCount);

				// if not all etbl data has been read.
				if (m_iCount <= m_iEtblLength)
				{
					// write this etbl entry to a vector.
					writeEtblDataToTableVector(oDriverProxyRequest);
					readEtblData();
				}
				else
				{
					// write the etbl entries to file.
					writeTableVectorToFile();
					closeProgressBarDialog();

					// inform the user.
					JOptionPane.showMessageDialog(m_oFrameOwner, "Parameter Database Upload Complete");
					m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}

				break;

			// should never happen.
			default:
				// Only the request identifiers defined above are issued by this class with itself
				// as listener.
				assert (false);
			}
		}
		catch (IOException oException)
		{
			// report the error to the user.
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred during database upload.");
		}
	} // end method onProxyReply

	/**
	 * error-handling.
	 */
	private void recoverFromError()
	{
		// declare stack variables.
		int iResponse;
		String strMessage;

		// stop the database upload.
		try
		{
			closeDatabaseFile();
			deleteDatabaseFile();
			closeProgressBarDialog();

			strMessage = "An error occured during database upload. Retry upload?";
			iResponse = JOptionPane.showConfirmDialog(m_oFrameOwner, strMessage);

			// Any answer other than Yes, including closing the dialog, abandons the upload.
			if (iResponse == JOptionPane.YES_OPTION)
				loadDatabase();
		}
		catch (IOException oException)
		{
			strMessage = "IOException occured trying to recover from database upload error.";
			JOptionPane.showMessageDialog(m_oFrameOwner, strMessage);
		}
	} // end method recoverFromError

	/**
	 * create and display a progress-bar to indicate the progress of database upload.
	 */
	private void openProgressBarDialog(int iMaximum, String strTitle)
	{
		// create the progress bar.                          
		m_oProgressBarDlg = new CProgressBarDlg(m_oFrameOwner, iMaximum, strTitle);
	}

	/**
	 * hide and close the progress-bar.
	 */
	private void closeProgressBarDialog()
	{
		// hide and close the progress bar.
		m_oProgressBarDlg.dispose();
	}

	/**
	 * start the database load process by writing zero to parameter 3006h.
	 */
	public void loadDatabase()
	{
		// reset the database record count.
		m_iCount = 0;

		// begin the upload process.                  
		writeZeroToParameter3006h();
	}

	/**
	 * set parameter 3006h to zero.
	 */
	private void writeZeroToParameter3006h()
	{
		// declare stack variables.
		byte[] daDataBuffer;
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;

		// initialise variables.
		// code: 0004h (write parameter).
		// data length: 4.
		// parameter number: 3006h.
		// message type: callback request.
		int iDataLength = 4;
		int iParameterNumber = 0x3006;
		int iDataSize = 4;
		int iSubindex = 1;
		int iRequestId = ID_WRITEZERO;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterWriteRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iDataSize, iSubindex, this, iRequestId);

		// set the data
		daDataBuffer = oDriverProxyRequest.getDataBuffer();
		// A zero is written to 3006h before the length is read, and the reply to this write starts
		// the 3005h read.
		daDataBuffer[0] = 0;
		daDataBuffer[1] = 0;
		daDataBuffer[2] = 0;
		daDataBuffer[3] = 0;

		// submit the request.                   
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);
	} // end method writeZeroToParameter3006h

	/**
	 * read parameter 3005h (database length).
	 */
	private void readParameter3005h()
	{
		// declare stack variables.
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;

		// initialise variables.
		// code: 0003h (read parameter).
		// data length: 2.                            
		// parameter number: 3005h.
		// message type: callback request.
		// subindex: 0.
		int iDataLength = 2;
		int iParameterNumber = 0x3005;
		int iSubindex = 0;
		int iDataSize = 1;
		int iRequestId = ID_READDATABASELENGTH;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iSubindex, iDataSize, this, iRequestId);

		// submit the request.      
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);
	}

	/**
	 * handler for driver reply to read parameter 3005h (database length).
	 */
	private void onReplyReadParameter3005h(CDriverProxyRequest oDriverProxyRequest) throws IOException
	{
		// declare stack variables.
		byte[] daBuffer;
		int iOffset;
		String strDatabaseLength;

		// get the buffer and offset.
		daBuffer = oDriverProxyRequest.getDataBuffer();
		iOffset = 0;

		// get the database length.
		strDatabaseLength = getUnsign16ValueStringFromBuffer(daBuffer, iOffset);
		// The length is a 16-bit unsigned value, so it lies between 0 and 65535. With 0 the first
		// record reply already ends the upload.
		m_iDatabaseLength = Integer.parseInt(strDatabaseLength);
	}

	/**
	 * read parameter 100ah.
	 * (determine the controller parameter database identification code).
	 */
	private void readParameter100Ah()
	{
		// declare stack variables.
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;

		// initialise variables.
		// code: 0003h (read parameter).
		// data length: 100.                            
		// parameter number: 100ah.
		// message type: callback request.
		// subindex: 0.
		int iDataLength = 100;
		int iParameterNumber = 0x100A;
		int iSubindex = 0;
		int iDataSize = 100;
		int iRequestId = ID_READDATABASEVERSION;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iSubindex, iDataSize, this, iRequestId);

		// submit the request.        
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);

	} // end method readParameter100Ah

	/**
	 * handler for driver reply to read parameter 100ah (database version).
	 */
	private void identifyDatabase(CDriverProxyRequest oDriverProxyRequest) throws IOException
	{
		// declare stack variables.
		byte[] daBuffer;
		char[] caBuffer;
		String strDatabaseVersion;
		String strDatabaseIdSubstring;
		String strConfigurationDirectory;
		int iOffset;
		int i;

		// get the buffer and offset.
		daBuffer = oDriverProxyRequest.getDataBuffer();
		caBuffer = new char[daBuffer.length];
		iOffset = 0;

		// get a string representing the database identification code.
		for (i = 0; i < 50; i++)
		{
			caBuffer[i] = getCharValueFromBuffer(daBuffer, iOffset);
			iOffset++;

			// The code stops at the first whitespace, NUL or space byte. If none appears in the
			// first 50 bytes, the loop ends with i equal to 50 and the code is the first 50
			// characters.
			if (Character.isWhitespace(caBuffer[i]) || daBuffer[i] == 0x00 || daBuffer[i] == 0x20)
				break;
		}

		strDatabaseVersion = new String(caBuffer);
		strDatabaseIdSubstring = strDatabaseVersion.substring(0, i);

		// the identification code becomes part of file names in the configuration directory.
		if (!isSingleFileName("DatabaseControllerParametersT361Serial." + strDatabaseIdSubstring + ".txt")
			|| !isSingleFileName("ConfigurationUploadTemplate." + strDatabaseIdSubstring + ".txt"))
		{
			throw new IOException("Invalid database identification code: " + strDatabaseIdSubstring);
		}

		CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
		strConfigurationDirectory = oApplicationOptionsRegistry.getConfigurationDirectory();

		// initialise the name of the controller parameter database file
		//based on the database version string.
		m_strDravaVikFileName = strConfigurationDirectory +
			"/DatabaseControllerParametersT361Serial." + strDatabaseIdSubstring + ".txt";
		
		// check for availability of the database based on the version number.
		File oFile = new File(m_strDravaVikFileName);

		//initalise the name of the auto configuration upload file.
		m_strConfigurationUploadTemplate = "ConfigurationUploadTemplate." + strDatabaseIdSubstring + ".txt";
		// The template name is stored in the options registry whether the database then comes from
		// the file or from the controller.
		oApplicationOptionsRegistry.setConfigurationUploadTemplate(m_strConfigurationUploadTemplate);
		
		// if the database is not available on the host PC OR the user has requested a database upload.
		if (!oFile.exists() || m_bForceUpload)
		{
			// notify user.
			JOptionPane.showMessageDialog(m_oFrameOwner, "Parameter set not available on PC or Upload requested from the controller.");

			// start the database upload and place the cursor into the hourglass shape.
			openProgressBarDialog(m_iDatabaseLength, "Uploading Database");
			m_oFrameOwner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			loadDatabaseFromController();
		}
		else
		// the database is available on the host PC.
		{
			// load the database from the file.
			loadDatabaseFromFile();
		}
	} // end method identifyDatabase

	/**
	 * return true if the name is a single file name without directory components.
	 */
	private static boolean isSingleFileName(String strFileName)
	{
		// A name passes only if File.getName strips nothing from it. "x.txt" passes, while
		// "../x.txt" or "d/x.txt" fail.
		return new File(strFileName).getName().equals(strFileName);
	}

	/**
	 * loads the database from an existing file.
	 */
	private void loadDatabaseFromFile()
	{
		// declare stack variables.                           
		String strMessage;
		int iDecision;

		// get the controller parameter database from
		// the singleton.
		IDravaVik oDravaVik = CDravaVik.getInstance();

		// load the database into the singleton.          
		try
		{
			// save the database file name to the registry                            
			saveDatabaseFileNameInPreferencesRegistry();

			// load the database file.
			oDravaVik.load(m_strDravaVikFileName);
		}
		catch (Exception oCorruptDatabaseException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "Exception loading controller parameter database (CT361SerialDatabaseUploadManager)");

			// construct the 'retry' message and query the user.
			strMessage = "The database seems to be corrupt. Retry upload?";
			iDecision = JOptionPane.showConfirmDialog(m_oFrameOwner, strMessage);

			// if the user wants to retry.
			if (iDecision == JOptionPane.YES_OPTION)
			{
				// retry the database load.
				loadDatabase();
			}
		}
	} // end method loadDatabaseFromFile

	/**
	 * sets the default database in the user preferences registry to the
	 * value that was just used.
	 */
	private void saveDatabaseFileNameInPreferencesRegistry()
	{
		// declare stack variables.
		CApplicationPreferencesRegistry oApplicationPreferencesRegistry;
		String strDefaultDatabase;
		String strDefaultDatabaseKey;
		int iSeperatorIndex;

		// setup local variables.
		iSeperatorIndex = m_strDravaVikFileName.lastIndexOf('/');
		strDefaultDatabase = m_strDravaVikFileName.substring(iSeperatorIndex + 1);
		strDefaultDatabaseKey = CApplicationOptionsRegistry.getInstance().getDefaultDatabasePreferencesKey();

		// store the last-used database in the user preferences registry.
		oApplicationPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
		oApplicationPreferencesRegistry.setLastUsedDravaVik(strDefaultDatabaseKey,
			strDefaultDatabase);

	} // end method saveDatabaseFileNameInPreferencesRegistry                                                                                                          

	/**
	 * loads the database from the controller.
	 */
	private void loadDatabaseFromController()
	{
		try
		{
			// open the database file.
			openDatabaseFile();
		}
		catch (IOException oException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to open database file");
			return;
		}

		try
		{
			// declare stack variables.
			byte[] daDataBuffer;
			CSocketsDriverProxy oSocketsDriverProxy;
			CDriverProxyRequest oDriverProxyRequest;
			ByteArrayOutputStream oByteArrayOutputStream;
			DataOutputStream oDataOutputStream;
			long lSignature;
			byte[] daByteBuffer;
			int i;

			// initialise variables.
			// code: 0004h (write parameter).
			// data length: 4.
			// parameter number: 3006h.
			// message type: callback request.
			int iDataLength = 4;
			int iParameterNumber = 0x3006;
			int iDataSize = 4;
			int iElementCount = 1;
			int iRequestId = ID_WRITEDATACOMMAND;

			// create the driver proxy request.
			oDriverProxyRequest = new CDriverProxyRequest();
			oDriverProxyRequest.initialiseParameterWriteRequest(m_iControllerAddress, iDataLength, iParameterNumber,
				iDataSize, iElementCount, this, iRequestId);

			// construct the signature long and convert it to a byte array.
			daDataBuffer = oDriverProxyRequest.getDataBuffer();
			// writeLong puts the value big-endian in bytes 0 to 7. The loop below copies bytes 7
			// down to 4, which places the low 32 bits in the request least-significant byte first.
			lSignature = 0x61746164L;
			oByteArrayOutputStream = new ByteArrayOutputStream();
			oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
			oDataOutputStream.writeLong(lSignature);
			daByteBuffer = oByteArrayOutputStream.toByteArray();

			// construct the data buffer (low-order bytes first).
			for (i = 0; i < 4; i++)
			{
				// For example, a value 0x11223344 would leave the request buffer holding 44 33 22
				// 11.
				daDataBuffer[i] = daByteBuffer[7 - i];
			}

			// submit the request.             
			oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
			oSocketsDriverProxy.request(oDriverProxyRequest);
		}
		catch (IOException oException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to convert database upload data");
		}
	}

	/**
	 * read the next record of the controller parameter database (parameter 3007h).
	 */
	private void readParameterData()
	{
		// declare stack variables.
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;

		// increment the 'read parameter data' request counter.
		m_iCount++;

		// initialise variables.
		// code: 0003h (read parameter).
		// data length: 200.
		// parameter number: 3007h.
		// message type: callback request.
		int iDataLength = 200;
		int iParameterNumber = 0x3007;
		int iDataSize = 4;
		int iSubindex = 0;
		int iRequestId = ID_READPARAMETERDATA;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iDataSize, iSubindex, this, iRequestId);

		// submit the request.                                                
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);

	} // end method readParameterData

	/**
	 * open the database file.         
	 */
	private void openDatabaseFile() throws IOException
	{
		// create the controller parameter database files.
		File oFile = new File(m_strDravaVikFileName);

		// if the file has already been created.
		if (oFile.exists())
		{
			// make sure the file is empty.          
			oFile.delete();
			m_oVectorRecords.clear();
		}

		// start this upload with an empty record list.
		m_oVectorRecords.clear();

		// create the parameter database file.
		oFile.createNewFile();

		// create the parameter database writers      
		FileWriter oFileWriter = new FileWriter(oFile);
		m_oBufferedWriter = new BufferedWriter(oFileWriter);

		// write the header to the parameter database file.
		writeParameterDatabaseHeader();
	} // end method openDatabaseFile

	/**
	 * close the database file.
	 */
	private void closeDatabaseFile() throws IOException
	{
		m_oBufferedWriter.flush();
		m_oBufferedWriter.close();
	}

	/**
	 * delete the database file.
	 */
	private void deleteDatabaseFile()
	{
		File oFile = new File(m_strDravaVikFileName);
		oFile.delete();
		m_oVectorRecords.clear();
	}

	/**
	 * writes the parameter database header data.
	 */
	private void writeParameterDatabaseHeader() throws IOException
	{
		// declare constants.
		final String STRING_NAME = ";Name";
		final String STRING_NUMBER = "Number";
		final String STRING_TYPE = "Type";
		final String STRING_SIZE = "Size";
		final String STRING_INDEX1 = "Index1";
		final String STRING_INDEX2 = "Index2";
		final String STRING_INDEX3 = "Index3";
		final String STRING_SCALING = "Scaling";
		final String STRING_MIN = "Min";
		final String STRING_MAX = "Max";
		final String STRING_UNITTYPE = "UnitType";
		final String STRING_READACCESS = "ReadAccess";
		final String STRING_WRITEACCESS = "WriteAccess";
		final String STRING_STORAGETYPE = "StorageType";
		final String STRING_GROUPFLAG = "GroupFlag";
		final String STRING_COMMENT = "Comment";

		final int COLUMNWIDTH_NAME = 50;
		final int COLUMNWIDTH_NUMBER = 15;
		final int COLUMNWIDTH_TYPE = 15;
		final int COLUMNWIDTH_SIZE = 15;
		final int COLUMNWIDTH_INDEX1 = 15;
		final int COLUMNWIDTH_INDEX2 = 15;
		final int COLUMNWIDTH_INDEX3 = 15;
		final int COLUMNWIDTH_SCALING = 15;
		final int COLUMNWIDTH_MAX = 15;
		final int COLUMNWIDTH_MIN = 15;
		final int COLUMNWIDTH_UNITTYPE = 25;
		final int COLUMNWIDTH_READACCESS = 15;
		final int COLUMNWIDTH_WRITEACCESS = 15;
		final int COLUMNWIDTH_STORAGETYPE = 15;
		final int COLUMNWIDTH_GROUPFLAG = 15;
		final int COLUMNWIDTH_COMMENT = 15;

		// declare stack variables.
		int iTextLength;

		// write 'Name'.            
		iTextLength = STRING_NAME.length();
		m_oBufferedWriter.write(STRING_NAME);
		writeSpaces(COLUMNWIDTH_NAME, iTextLength, m_oBufferedWriter);

		// write 'Number'.
		iTextLength = STRING_NUMBER.length();
		m_oBufferedWriter.write(STRING_NUMBER);
		writeSpaces(COLUMNWIDTH_NUMBER, iTextLength, m_oBufferedWriter);

		// write 'Type'.
		iTextLength = STRING_TYPE.length();
		m_oBufferedWriter.write(STRING_TYPE);
		writeSpaces(COLUMNWIDTH_TYPE, iTextLength, m_oBufferedWriter);

		// write 'Size'.                  
		iTextLength = STRING_SIZE.length();
		m_oBufferedWriter.write(STRING_SIZE);
		writeSpaces(COLUMNWIDTH_SIZE, iTextLength, m_oBufferedWriter);

		// write 'Index1'.
		iTextLength = STRING_INDEX1.length();
		m_oBufferedWriter.write(STRING_INDEX1);
		writeSpaces(COLUMNWIDTH_INDEX1, iTextLength, m_oBufferedWriter);

		// write 'Index2'.
		iTextLength = STRING_INDEX2.length();
		m_oBufferedWriter.write(STRING_INDEX2);
		writeSpaces(COLUMNWIDTH_INDEX2, iTextLength, m_oBufferedWriter);

		// write 'Index3'.
		iTextLength = STRING_INDEX3.length();
		m_oBufferedWriter.write(STRING_INDEX3);
		writeSpaces(COLUMNWIDTH_INDEX3, iTextLength, m_oBufferedWriter);

		// write 'Scaling'.
		iTextLength = STRING_SCALING.length();
		m_oBufferedWriter.write(STRING_SCALING);
		writeSpaces(COLUMNWIDTH_SCALING, iTextLength, m_oBufferedWriter);

		// write 'Min'.
		iTextLength = STRING_MIN.length();
		m_oBufferedWriter.write(STRING_MIN);
		writeSpaces(COLUMNWIDTH_MIN, iTextLength, m_oBufferedWriter);

		// write 'Max'.
		iTextLength = STRING_MAX.length();
		m_oBufferedWriter.write(STRING_MAX);
		writeSpaces(COLUMNWIDTH_MAX, iTextLength, m_oBufferedWriter);

		// write 'UnitType'.
		iTextLength = STRING_UNITTYPE.length();
		m_oBufferedWriter.write(STRING_UNITTYPE);
		writeSpaces(COLUMNWIDTH_UNITTYPE, iTextLength, m_oBufferedWriter);

		// write 'ReadAccess'.
		iTextLength = STRING_READACCESS.length();
		m_oBufferedWriter.write(STRING_READACCESS);
		writeSpaces(COLUMNWIDTH_READACCESS, iTextLength, m_oBufferedWriter);

		// write 'WriteAccess'.
		iTextLength = STRING_WRITEACCESS.length();
		m_oBufferedWriter.write(STRING_WRITEACCESS);
		writeSpaces(COLUMNWIDTH_WRITEACCESS, iTextLength, m_oBufferedWriter);

		// write 'StorageType'.
		iTextLength = STRING_STORAGETYPE.length();
		m_oBufferedWriter.write(STRING_STORAGETYPE);
		writeSpaces(COLUMNWIDTH_STORAGETYPE, iTextLength, m_oBufferedWriter);

		// write GroupFlag.
		iTextLength = STRING_GROUPFLAG.length();
		m_oBufferedWriter.write(STRING_GROUPFLAG);
		writeSpaces(COLUMNWIDTH_GROUPFLAG, iTextLength, m_oBufferedWriter);

		// write Comment.
		iTextLength = STRING_COMMENT.length();
		m_oBufferedWriter.write(STRING_COMMENT);
		writeSpaces(COLUMNWIDTH_COMMENT, iTextLength, m_oBufferedWriter);

		// write new-line, flush and return.
		m_oBufferedWriter.newLine();
		m_oBufferedWriter.flush();

	} // end method writeParameterDatabaseHeader

	/**
	 * CDatabaseRecord inner class.
	 */
	private class CDatabaseRecord
	{
		// member variables.
		private int m_iInternalParameterNumber;
		private int m_iParameterFieldNumber;
		private int m_iStorageType;
		private String m_strRecord;

		/**
		 * accessor method - returns the internal parameter number.
		 */
		public int getInternalParameterNumber()
		{
			return m_iInternalParameterNumber;
		}

		/**
		 * accessor method - returns the parameter field number (external parameter number).
		 */
		public int getParameterFieldNumber()
		{
			return m_iParameterFieldNumber;
		}

		/**
		 * accessor method - returns the storage type.
		 */
		public int getStorageType()
		{
			return m_iStorageType;
		}

		/**
		 * accessor method - returns the record.
		 */
		public String getRecord()
		{
			return m_strRecord;
		}

		/**
		 * constructor.
		 */
		public CDatabaseRecord(int iInternalParameterNumber, int iParameterFieldNumber, int iStorageType,
			String strRecord)
		{
			m_iInternalParameterNumber = iInternalParameterNumber;
			m_iParameterFieldNumber = iParameterFieldNumber;
			m_iStorageType = iStorageType;
			m_strRecord = strRecord;
		}

	} // end class CDatabaseRecord

	/**
	 * CDatabaseRecordComparator inner-class.
	 */
	private class CDatabaseRecordComparator
		implements
			Comparator<CDatabaseRecord>
	{
		/**
		 * compare method.
		 */
		public int compare(CDatabaseRecord oDatabaseRecord1, CDatabaseRecord oDatabaseRecord2)
		{
			// declare stack variables.
			int iParameterNumber1;
			int iParameterNumber2;

			// get the parameter numbers.
			iParameterNumber1 = oDatabaseRecord1.getInternalParameterNumber();
			iParameterNumber2 = oDatabaseRecord2.getInternalParameterNumber();

			// Subtraction cannot overflow because both numbers come from 16-bit unsigned fields in
			// the range 0 to 65535.
			return iParameterNumber1 - iParameterNumber2;
		}

		/**
		 * not relevant.
		 */
		public boolean equals(CDatabaseRecord oDatabaseRecord)
		{
			return equals(oDatabaseRecord);
		}

	} // end class CDatabaseRecordComparator

	/**
	 * CDatabaseRecordConfigurationUploadComparator inner-class.
	 */
	private class CDatabaseRecordConfigurationUploadComparator
		implements
			Comparator<CDatabaseRecord>
	{
		/**
		 * compare method.
		 */
		public int compare(CDatabaseRecord oDatabaseRecord1, CDatabaseRecord oDatabaseRecord2)
		{
			// declare stack variables.
			int iParameterNumber1;
			int iParameterNumber2;
			int iStorageType1;
			int iStorageType2;

			// get the parameter numbers.
			iParameterNumber1 = oDatabaseRecord1.getInternalParameterNumber();
			iParameterNumber2 = oDatabaseRecord2.getInternalParameterNumber();
			iStorageType1 = oDatabaseRecord1.getStorageType();
			iStorageType2 = oDatabaseRecord2.getStorageType();
			
			// if the storage types are the same.
			if(iStorageType1 == iStorageType2)
			{
				// compare the internal parameter numbers - min to max.
				return iParameterNumber1 - iParameterNumber2;
			}

			// compare the storage types (higher storage type first).
			return iStorageType2 - iStorageType1;
		}

		/**
		 * not relevant.
		 */
		public boolean equals(CDatabaseRecord oDatabaseRecord)
		{
			return equals(oDatabaseRecord);
		}

	} // end class CDatabaseRecordConfigurationUploadComparator

	/**
	 * adds a parameter's data to the database vector.
	 */
	private void writeParameterToDatabaseVector(CDriverProxyRequest oDriverProxyRequest) throws IOException
	{
		// declare stack variables.
		BufferedWriter oBufferedWriter;
		CDatabaseRecord oDatabaseRecord;
		StringWriter oStringWriter;
		String strFieldNumber;
		String strAccessRights;
		String strMaskType;
		String strDataType;
		String strSizeOfArray;
		String strStorageType;
		String strReadAccessRightLevel;
		String strWriteAccessRightLevel;
		String strUnitType;
		String strScalingFactor;
		String strDefaultValue;
		String strMinimumValue;
		String strMaximumValue;
		String strName;
		String strComment;
		String strObjectIndex;
		String strFirstSubindex;
		String strLastSubindex;
		String strRecord;
		int iTextLength;
		int iStorageType;
		int iInternalParameterNumber;
		int iParameterFieldNumber;
		byte[] daBuffer;

		// initialise StringWriter and BufferedWriter to write the record to the vector.
		oStringWriter = new StringWriter();
		oBufferedWriter = new BufferedWriter(oStringWriter);

		// get the buffer and set the offset.
		daBuffer = oDriverProxyRequest.getDataBuffer();
		// Every field reader advances the shared m_iOffset, so the calls below must stay in record
		// layout order. Reordering them shifts every later field.
		m_iOffset = 0;

		// 'Index' (internal parameter number).
		strDataType = getInternalParameterNumberString(daBuffer);

		// 'FieldNo'.        
		strFieldNumber = getParameterFieldNumberString(daBuffer);

		// 'GroupMask'.
		strAccessRights = getGroupMaskString(daBuffer);

		// 'DataType'.
		strMaskType = getDataTypeString(daBuffer);

		// 'SizeOfArray'.             
		strSizeOfArray = getNoOfElementsString(daBuffer);

		// 'StorageType'.
		strStorageType = getStorageTypeString(daBuffer);

		// 'ReadAccessRight'.
		strReadAccessRightLevel = getReadAccessRightLevelString(daBuffer);

		// 'WriteAccessRight'.
		strWriteAccessRightLevel = getWriteAccessRightLevelString(daBuffer);

		// 'UnitType'.
		strUnitType = getPhysicalUnitString(daBuffer);

		// 'ScalingFactor'
		strScalingFactor = getScalingFactorString(daBuffer);

		// 'DefaultValue'.
		strDefaultValue = getDefaultValueString(daBuffer);

		// 'MinimumValue'.
		strMinimumValue = getMinimumValueString(daBuffer);

		// 'MaximumValue'.
		strMaximumValue = getMaximumValueString(daBuffer);

		// 'Name'.
		strName = getParameterNameString(daBuffer);

		// 'Comment'.      
		strComment = getParameterDescriptionString(daBuffer);

		// 'ObjectIndex'.
		strObjectIndex = getParameterObjectIndexString(daBuffer);

		// 'FirstSubindex'.
		strFirstSubindex = getParameterObjectFirstSubindexString(daBuffer);

		// 'LastSubindex'.
		strLastSubindex = getParameterObjectLastSubindexString(daBuffer);

		// now write the record to the vector.
		// 'Name'.
		iTextLength = strName.length();
		oBufferedWriter.write(strName);
		writeSpaces(50, iTextLength, oBufferedWriter);

		// 'Fieldno'.
		iTextLength = strFieldNumber.length();
		oBufferedWriter.write(strFieldNumber);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'Type'.
		iTextLength = strMaskType.length();
		oBufferedWriter.write(strMaskType);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'Size'.
		iTextLength = strSizeOfArray.length();
		oBufferedWriter.write(strSizeOfArray);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'ObjectIndex'.
		iTextLength = strObjectIndex.length();
		// The object index and subindex values go under the Index1 to Index3 header columns. Both
		// use the same 15-wide spacing.
		oBufferedWriter.write(strObjectIndex);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'FirstSubindex'.
		iTextLength = strFirstSubindex.length();
		oBufferedWriter.write(strFirstSubindex);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'LastSubindex'.
		iTextLength = strLastSubindex.length();
		oBufferedWriter.write(strLastSubindex);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'Scaling'.
		iTextLength = strScalingFactor.length();
		oBufferedWriter.write(strScalingFactor);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'Min'.
		iTextLength = strMinimumValue.length();
		oBufferedWriter.write(strMinimumValue);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'Max'.
		iTextLength = strMaximumValue.length();
		oBufferedWriter.write(strMaximumValue);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'UnitType'.
		iTextLength = strUnitType.length();
		oBufferedWriter.write(strUnitType);
		writeSpaces(25, iTextLength, oBufferedWriter);

		// 'ReadAccess'.
		iTextLength = strReadAccessRightLevel.length();
		oBufferedWriter.write(strReadAccessRightLevel);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'WriteAccess'.
		iTextLength = strWriteAccessRightLevel.length();
		oBufferedWriter.write(strWriteAccessRightLevel);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'StorageType'.
		iTextLength = strStorageType.length();
		oBufferedWriter.write(strStorageType);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'GroupFlag'.
		iTextLength = strAccessRights.length();
		oBufferedWriter.write(strAccessRights);
		writeSpaces(15, iTextLength, oBufferedWriter);

		// 'Comment'.      
		iTextLength = strComment.length();
		oBufferedWriter.write(strComment);
		// The comment column is padded to 70 here, while the header pads it to 15.
		writeSpaces(70, iTextLength, oBufferedWriter);

		// flush the record.           
		oBufferedWriter.flush();

		// create the databse record.
		iStorageType = Integer.parseInt(strStorageType) & 0x000000f0;
		iInternalParameterNumber = Integer.parseInt(strDataType);
		iParameterFieldNumber = Integer.parseInt(strFieldNumber);
		strRecord = oStringWriter.toString();
		oDatabaseRecord = new CDatabaseRecord(iInternalParameterNumber, iParameterFieldNumber, iStorageType, strRecord);

		// add the data to the vector (structures are skipped).
		if (!strMaskType.equals("STRUCT"))
		{
			// add the parameter's data to the parameter database vector.                         
			m_oVectorRecords.add(oDatabaseRecord);
		}
	} // end method writeParameterToDatabaseVector

	/**
	 * sort the database in parameter index order.
	 */
	private void sortVector()
	{
		// declare stack variables.
		CDatabaseRecordComparator oDatabaseRecordComparator;

		// sort the parameter descriptions contained in the vector
		// so that they are in parameter index order.
		oDatabaseRecordComparator = new CDatabaseRecordComparator();
		Collections.sort(m_oVectorRecords, oDatabaseRecordComparator);
	}

	/**
	 * writes the vector data to file.
	 */
	private void writeVectorToFile() throws IOException
	{
		// declare stack variables.
		String strRecord;
		CDatabaseRecord oDatabaseRecord;
		Enumeration<CDatabaseRecord> oEnumeration;

		// get the enumerator for the parameter database vector.
		oEnumeration = m_oVectorRecords.elements();

		// while the enumerator contains more elements.
		while (oEnumeration.hasMoreElements())
		{
			// get the record from the enumerator and write it to file.
			oDatabaseRecord = oEnumeration.nextElement();
			strRecord = oDatabaseRecord.getRecord();
			
			// write to the database file.
			m_oBufferedWriter.write(strRecord);
			m_oBufferedWriter.newLine();
		}
	}

	/**
	 * sort the database vector in storage type order.
	 */
	private void sortVectorForConfigurationUpload()
	{
		// declare stack variables.
		CDatabaseRecordConfigurationUploadComparator oDatabaseRecordConfigurationUploadComparator;

		// sort the parameter descriptions contained in the vector
		// by storage type, then by parameter index.
		oDatabaseRecordConfigurationUploadComparator = new CDatabaseRecordConfigurationUploadComparator();
		Collections.sort(m_oVectorRecords, oDatabaseRecordConfigurationUploadComparator);
	}

	/**
	 * create the configuration upload template file. 
	 */
	private void writeConfigurationUploadTemplate()
	{
		// catch IOException. 
		try
		{
			
			// declare stack variables.
			String strOutputFileName;
			File oOutputFile;
			FileWriter oFileWriter; 
			BufferedWriter oBufferedWriter;
			Enumeration<CDatabaseRecord> oEnumeration;
			CDatabaseRecord oDatabaseRecord;
	
			// build the template file name in the configuration directory.
			CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
			String strConfigurationDirectory = oApplicationOptionsRegistry.getConfigurationDirectory();
			strOutputFileName = strConfigurationDirectory + "/" + m_strConfigurationUploadTemplate;

			oOutputFile = new File(strOutputFileName);

			// if the template file already exists, delete it.
			if (oOutputFile.exists())
			{
				oOutputFile.delete();
			}

			// create the template file.
			oOutputFile.createNewFile();

			// create the template file writers.
			oFileWriter = new FileWriter(oOutputFile);
			oBufferedWriter = new BufferedWriter(oFileWriter);

			// get the enumerator for the parameter database vector.
			oEnumeration = m_oVectorRecords.elements();

			// while the enumerator contains more elements.
			while (oEnumeration.hasMoreElements())
			{
				// get the record from the enumerator and write its field number to file.
				oDatabaseRecord = oEnumeration.nextElement();
				// The template holds one field number per line, in storage-then-index order.
				oBufferedWriter.write(Integer.toString(oDatabaseRecord.getParameterFieldNumber()));
				oBufferedWriter.newLine();
			}
	
			// flush and close the file.           
			oBufferedWriter.flush();
			oBufferedWriter.close();
					
		}
		catch(IOException oException)
		{
			// A failure here is only printed. The database file is still written and loaded
			// afterwards.
			System.out.println("IOException in writeConfigurationUploadTemplate");
		}

	}
	
	/**
	 * get the internal parameter number as a string.
	 */
	private String getInternalParameterNumberString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strInternalParameterNumber;

		// get the internal parameter number.
		strInternalParameterNumber = getUnsign16ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		return strInternalParameterNumber;
	}

	/**
	 * get the parameter's field number as a string - (external parameter number).
	 */
	private String getParameterFieldNumberString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterFieldNumber;

		// get the parameter field number (external parameter number).
		strParameterFieldNumber = getUnsign16ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		return strParameterFieldNumber;
	}

	/**
	 * get the parameter's group mask number as a string.
	 */
	private String getGroupMaskString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strGroupMaskString;
		String strMaskType;

		strGroupMaskString = getUnsign8ValueStringFromBuffer(daBuffer, m_iOffset);
		if ((Integer.parseInt(strGroupMaskString) & 0x01) == 0)
		{
			strMaskType = "0";
		}
		else
		{
			strMaskType = "1";
		}

		m_iOffset++;
		return strGroupMaskString;
	}

	/**
	 * get the parameter's data type as a string.
	 */
	private String getDataTypeString(byte[] daBuffer)
	{
		// declare stack variables.
		String strDataType;
		byte byDataType;

		// get the byte value specifying the parameter data type.
		byDataType = daBuffer[m_iOffset];

		// switch to determine the string that represents the data type.
		switch (byDataType)
		{
		case 0:
			strDataType = "CHAR";
			break;

		case 1:
			strDataType = "SIGN8";
			break;

		case 2:
			strDataType = "UNSIGN8";
			break;

		case 3:
			strDataType = "SIGN16";
			break;

		case 4:
			strDataType = "UNSIGN16";
			break;

		case 5:
			strDataType = "SIGN24";
			break;

		case 6:
			strDataType = "UNSIGN24";
			break;

		case 7:
			strDataType = "SIGN32";
			break;

		case 8:
			strDataType = "UNSIGN32";
			break;

		case 9:
			strDataType = "FLOAT";
			break;

		case 10:
			strDataType = "DOUBLE";
			break;

		case 11:
			strDataType = "STRING";
			break;

		case 12:
			strDataType = "PARAMETER";
			break;

		case 13:
			strDataType = "STRUCT";
			break;

		case 14:
			strDataType = "FIELD";
			break;

		default:
			strDataType = "UNKNOWN";
			break;
		}

		// update the offset and return the data-type string.
		m_iOffset++;
		return strDataType;
	}

	/**
	 * get the number of elements in the array, expressed as a string.
	 */
	private String getNoOfElementsString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strNoOfElements;

		// get the number of elements if the array.
		strNoOfElements = getUnsign16ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		return strNoOfElements;
	}

	/**
	 * get the parameter's storage type as a string.
	 */
	private String getStorageTypeString(byte[] daBuffer) throws IOException
	{
		// declare stack variables. 
		String strParameterStorageType;

		//get the parameter's storage type.
		strParameterStorageType = getUnsign8ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset++;

		return strParameterStorageType;
	}

	/**
	 * get the read access right level as a string.
	 */
	private String getReadAccessRightLevelString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strReadAccessRightLevel;

		// get the parameter's read access right level.
		strReadAccessRightLevel = getUnsign8ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset++;

		return strReadAccessRightLevel;
	}

	/**
	 * get the write access right level as a string.
	 */
	private String getWriteAccessRightLevelString(byte[] daBuffer) throws IOException
	{
		// declare stack variables. 
		String strWriteAccessRightLevel;

		// get the parameter's write access right level.
		strWriteAccessRightLevel = getUnsign8ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset++;

		return strWriteAccessRightLevel;
	}

	/**
	 * get the physical unit of the parameter as a string.
	 */
	private String getPhysicalUnitString(byte[] daBuffer)
	{
		// declare stack variables.
		String strPhysicalUnit;
		byte byPhysicalUnit;

		byPhysicalUnit = daBuffer[m_iOffset];
		switch (byPhysicalUnit)
		{
		case 0:
			strPhysicalUnit = "NOUNIT";
			break;

		case 1:
			strPhysicalUnit = "LENGTH";
			break;

		case 2:
			strPhysicalUnit = "AREA";
			break;

		case 3:
			strPhysicalUnit = "VOLUME";
			break;

		case 4:
			strPhysicalUnit = "MASS";
			break;

		case 5:
			strPhysicalUnit = "TIME";
			break;

		case 6:
			strPhysicalUnit = "FREQUENCY";
			break;

		case 7:
			strPhysicalUnit = "FORCE";
			break;

		case 8:
			strPhysicalUnit = "VELOCITY";
			break;

		case 9:
			strPhysicalUnit = "ACCELERATION";
			break;

		case 10:
			strPhysicalUnit = "ANGLE";
			break;

		case 11:
			strPhysicalUnit = "TORQUE";
			break;

		case 12:
			strPhysicalUnit = "TORQUECHANGE";
			break;

		case 13:
			strPhysicalUnit = "ANGULARVELOCITY";
			break;

		case 14:
			strPhysicalUnit = "ANGULARACCELERATION";
			break;

		case 15:
			strPhysicalUnit = "TEMPERATURE";
			break;

		case 16:
			strPhysicalUnit = "VOLTAGE";
			break;

		case 17:
			strPhysicalUnit = "CURRENT";
			break;

		case 18:
			strPhysicalUnit = "POWER";
			break;

		case 19:
			strPhysicalUnit = "RESISTANCE";
			break;

		case 20:
			strPhysicalUnit = "CAPACITANCE";
			break;

		case 21:
			strPhysicalUnit = "INDUCTANCE";
			break;

		case 22:
			strPhysicalUnit = "BACKEMF";
			break;

		case 23:
			strPhysicalUnit = "CURRENTLOOPPGAIN";
			break;

		case 24:
			strPhysicalUnit = "CURRENTLOOPIGAIN";
			break;

		case 25:
			strPhysicalUnit = "VELOCITYLOOPPGAIN";
			break;

		case 26:
			strPhysicalUnit = "VELOCITYLOOPIGAIN";
			break;

		case 27:
			strPhysicalUnit = "POSITIONLOOPPGAIN";
			break;

		case 28:
			strPhysicalUnit = "POSITIONLOOPIGAIN";
			break;

		case 29:
			strPhysicalUnit = "PERCENTAGE";
			break;

		case 30:
			strPhysicalUnit = "UNITONREQUEST";
			break;

		default:
			strPhysicalUnit = "NOUNIT";
			break;
		}

		m_iOffset++;
		return strPhysicalUnit;
	}

	/**
	 * gets the scaling factor from the buffer as a string.
	 */
	private String getScalingFactorString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strScalingFactor;

		// get the scaling factor from the buffer.
		strScalingFactor = getFloatValueStringFromBuffer(daBuffer, m_iOffset);
		// The offset moves past the 4-byte float at 12 to 15 and also the mask byte at 16 that
		// getDefMinMaxMask reads directly. The default value therefore starts at 17.
		m_iOffset += 5;

		return strScalingFactor;
	}

	/**
	 * gets the default value from the buffer as a string.
	 */
	private String getDefaultValueString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strDefaultValue;
		int iDefaultValueLength;

		if (isDefaultValueAvailable(daBuffer))
		{
			iDefaultValueLength = getValueFieldLength(daBuffer);
			strDefaultValue = getValueStringFromBuffer(daBuffer, m_iOffset, iDefaultValueLength);
			// The default value length comes from the type size times the array size. For SIGN16
			// with 3 elements the offset moves by 6.
			m_iOffset += iDefaultValueLength;
		}
		else
		{
			strDefaultValue = "-";
		}

		return strDefaultValue;
	}

	/**
	 * skips the minimum value in the buffer; always returns "-".
	 */
	private String getMinimumValueString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strMinimumValue;
		int iMinimumValueLength;

		if (isMinimumValueAvailable(daBuffer))
		{
			iMinimumValueLength = getValueFieldLength(daBuffer);
			strMinimumValue = getValueStringFromBuffer(daBuffer, m_iOffset, iMinimumValueLength);
			// The value is read only so the offset moves past it. Without this the name length and
			// text would be read from the wrong bytes.
			m_iOffset += iMinimumValueLength;
		}
		else
		{
			strMinimumValue = "-";
		}

		return "-";
	}

	/**
	 * skips the maximum value in the buffer; always returns "-".
	 */
	private String getMaximumValueString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strMaximumValue;
		int iMaximumValueLength;

		if (isMaximumValueAvailable(daBuffer))
		{
			iMaximumValueLength = getValueFieldLength(daBuffer);
			strMaximumValue = getValueStringFromBuffer(daBuffer, m_iOffset, iMaximumValueLength);
			// As with the minimum, the maximum is skipped only when its mask bit is set, keeping
			// the name field aligned.
			m_iOffset += iMaximumValueLength;
		}
		else
		{
			strMaximumValue = "-";
		}

		return "-";
	}

	/**
	 * get the parameter's name message number as a string.
	 */
	private String getParameterNameMessageNumberString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterNameMessageNumber;

		// get the parameter name message number.
		strParameterNameMessageNumber = getUnsign32ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 4;

		return strParameterNameMessageNumber;
	}

	/**
	 * get the name of the parameter as a string.
	 */
	private String getParameterNameString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterName;
		int iTextLength;

		// The name is length-prefixed: a 16-bit little-endian count, then that many single-byte
		// characters.
		iTextLength = getUnsign16ValueFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		strParameterName = getStringValueStringFromBuffer(daBuffer, m_iOffset, iTextLength);
		m_iOffset += iTextLength;

		return strParameterName;
	}

	/**
	 * get the parameter's description message number from
	 * the buffer, as a string.
	 */
	private String getParameterDescriptionMessageNumberString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterDescriptionMessageNumber;

		// get the message number from the buffer.
		strParameterDescriptionMessageNumber = getUnsign32ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 4;

		return strParameterDescriptionMessageNumber;
	}

	/**
	 * gets the parameter description string from the buffer.
	 */
	private String getParameterDescriptionString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterDescription;
		int iTextLength;

		// The description uses the same length-prefixed layout as the name.
		iTextLength = getUnsign16ValueFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		strParameterDescription = getStringValueStringFromBuffer(daBuffer, m_iOffset, iTextLength);
		m_iOffset += iTextLength;

		return strParameterDescription;
	}

	/**
	 * get the parameter's object index as a string.
	 */
	private String getParameterObjectIndexString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterObjectIndex;

		strParameterObjectIndex = getUnsign16ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		return strParameterObjectIndex;
	}

	/**
	 * get the parameter's object first subindex as a string.
	 */
	private String getParameterObjectFirstSubindexString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterObjectFirstSubindex;

		// get the parameter's object's first subindex as a string.
		strParameterObjectFirstSubindex = getUnsign8ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset++;

		return strParameterObjectFirstSubindex;
	}

	/**
	 * get the parameter's object's last subindex as a string.
	 */
	private String getParameterObjectLastSubindexString(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strParameterObjectLastSubindex;

		// get the parameter's object's last subindex as a string.
		strParameterObjectLastSubindex = getUnsign16ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		return strParameterObjectLastSubindex;
	}

	/**
	 * get a value from the buffer, as a string.
	 */
	private String getValueStringFromBuffer(byte[] daBuffer, int iOffset, int iFieldByteLength) throws IOException
	{
		// declare stack variables.
		String strValue;
		short nDataType;

		// The type always comes from byte 5 of the record, not from the current offset, so this
		// works only for parameter records.
		nDataType = daBuffer[5];

		// get the value, depending on the data type.
		switch (nDataType)
		{
		case 0:
			strValue = getCharValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 1:
			strValue = getSign8ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 2:
			strValue = getUnsign8ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 3:
			strValue = getSign16ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 4:
			strValue = getUnsign16ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 5:
			strValue = getSign24ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 6:
			strValue = getUnsign24ValueStringFromBuffer(daBuffer, iOffset);
			break;

		case 7:
			strValue = getSign32ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 8:
			strValue = getUnsign32ValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 9:
			strValue = getFloatValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 10:
			strValue = getDoubleValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 11:
			strValue = getStringValueStringFromBuffer(daBuffer, iOffset, iFieldByteLength);
			break;

		case 12:
			strValue = getParameterValueStringFromBuffer(daBuffer, iOffset);
			break;
		case 13:
			strValue = getStructValueStringFromBuffer(daBuffer, iOffset, iFieldByteLength);
			break;

		case 14:
			strValue = getUnsign16ValueStringFromBuffer(daBuffer, iOffset);
			break;

		default:
			strValue = "?";
			break;
		}

		return strValue;
	}

	/**
	 * get a char value from the buffer, as a string.
	 */
	private String getCharValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strCharValue;
		char cValue;

		// get the character value from the buffer and place
		// it in a string.
		cValue = getCharValueFromBuffer(daBuffer, iOffset);
		strCharValue = String.valueOf(cValue);

		return strCharValue;
	}

	/**
	 * get an 8-bit signed value from the buffer, as a string.
	 */
	private String getSign8ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables. 
		String strSign8Value;
		byte byValue;

		// get the byte value from the buffer.
		byValue = getSign8ValueFromBuffer(daBuffer, iOffset);
		strSign8Value = String.valueOf(byValue);

		return strSign8Value;
	}

	/**
	 * get an unsigned 8-bit value from the buffer, as a string.
	 */
	private String getUnsign8ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables. 
		String strUnsign8Value;
		short nValue;

		// get the byte value from the buffer.
		nValue = getUnsign8ValueFromBuffer(daBuffer, iOffset);
		strUnsign8Value = String.valueOf(nValue);

		return strUnsign8Value;
	}

	/**
	 * get a signed short value from the buffer, as a string.
	 */
	private String getSign16ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables. 
		String strSign16Value;
		short nValue;

		// get the short value from the buffer.
		nValue = getSign16ValueFromBuffer(daBuffer, iOffset);
		strSign16Value = String.valueOf(nValue);

		return strSign16Value;
	}

	/**
	 * get an unsigned 16-bit value from the buffer, as a string.
	 */
	private String getUnsign16ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strUnsign16Value;
		int iValue;

		// get the unsigned 16-bit int from the buffer.
		iValue = getUnsign16ValueFromBuffer(daBuffer, iOffset);
		strUnsign16Value = String.valueOf(iValue);

		return strUnsign16Value;
	}

	/**
	 * get a signed 24-bit value from the buffer, as a string.
	 */
	private String getSign24ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strSign24Value;
		int iValue;

		// get the signed integer from the buffer.
		iValue = getSign24ValueFromBuffer(daBuffer, iOffset);
		strSign24Value = String.valueOf((long) iValue);

		return strSign24Value;
	}

	/**
	 * get an unsigned 24-bit value from the buffer, as a string.
	 */
	private String getUnsign24ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strUnsign24Value;
		int iValue;

		// get the unsigned 24-bit int from the buffer.
		iValue = getUnsign24ValueFromBuffer(daBuffer, iOffset);
		strUnsign24Value = String.valueOf((long) iValue);

		return strUnsign24Value;
	}

	/**
	 * get a signed 32-bit value from the buffer, as a string.
	 */
	private String getSign32ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strSign32Value;
		int iValue;

		// get the signed integer from the buffer.
		iValue = getSign32ValueFromBuffer(daBuffer, iOffset);
		strSign32Value = String.valueOf(iValue);

		return strSign32Value;
	}

	/**
	 * get an unsigned 32-bit value from the buffer, as a string.
	 */
	private String getUnsign32ValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strUnsign32Value;
		long lValue;

		// get the unsigned long integer from the buffer.
		lValue = getUnsign32ValueFromBuffer(daBuffer, iOffset);
		strUnsign32Value = String.valueOf(lValue);

		return strUnsign32Value;
	}

	/**
	 * get a float value from the buffer, as a string.
	 */
	private String getFloatValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strFloatValue;
		float fValue;

		// get the float from the buffer.
		fValue = getFloatValueFromBuffer(daBuffer, iOffset);
		strFloatValue = String.valueOf(fValue);

		return strFloatValue;
	}

	/**
	 * get a double value from the buffer, as a string.
	 */
	private String getDoubleValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strDoubleValue;
		double dValue;

		// get the double from the buffer.
		dValue = getDoubleValueFromBuffer(daBuffer, iOffset);
		strDoubleValue = String.valueOf(dValue);

		return strDoubleValue;
	}

	/**
	 * get a string value from the buffer, starting at the current member offset.
	 */
	private String getStringValueStringFromBuffer(byte[] daBuffer, int iOffset, int iTextLength) throws IOException
	{
		// declare stack variables.
		String strStringValue;
		char[] caBuffer;
		int i;

		// Characters are read from m_iOffset plus i; the iOffset argument does not move the start.
		// Callers must leave m_iOffset at the first text byte.
		caBuffer = new char[iTextLength];

		// add each character of the text to the character buffer.
		for (i = 0; i < iTextLength; i++)
			caBuffer[i] = getCharValueFromBuffer(daBuffer, m_iOffset + i);

		// convert the character array into a string and return it.      
		strStringValue = new String(caBuffer);

		return strStringValue;
	}

	/**
	 * get a struct value from the buffer, starting at the current member offset.
	 */
	private String getStructValueStringFromBuffer(byte[] daBuffer, int iOffset, int iSize) throws IOException
	{
		char[] caBuffer;
		int i;

		// This reads from m_iOffset just like the string reader, one character per byte for iSize
		// bytes.
		caBuffer = new char[iSize];

		// add each character of the text to the character buffer.
		for (i = 0; i < iSize; i++)
			caBuffer[i] = getCharValueFromBuffer(daBuffer, m_iOffset + i);

		// convert the character array into a string and return it.
		return new String(caBuffer);
	}

	/**
	 * get the value of a parameter, from the buffer.
	 */
	private String getParameterValueStringFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		String strParameterValue;
		int iValue;

		// get the integer from the buffer.
		iValue = getUnsign16ValueFromBuffer(daBuffer, iOffset);
		strParameterValue = String.valueOf(iValue);

		return strParameterValue;
	}

	/**
	 * get a character value from the buffer.
	 */
	private char getCharValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// The leading zero byte makes readChar return 0 to 255, mapping each byte straight to the
		// same code point.
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and return the character.                  
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readChar();

	} // end method getCharValueFromBuffer

	/**
	 * get a signed 8-bit value from the buffer.
	 */
	private byte getSign8ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables. 
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables. 
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and return the signed 8-bit value.
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readByte();
	}

	/**
	 * get an unsigned 8-bit value from the buffer.
	 */
	private short getUnsign8ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// Prefixing a zero byte stops sign extension. Byte 0xFF reads as 255, not -1.
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and return the unsigned 8-bit value.                  
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readShort();

	} // end method getUnsign8ValueFromBuffer

	/**
	 * get a signed short value from the buffer.
	 */
	private short getSign16ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// The buffer is little-endian while DataInputStream is big-endian, so the bytes are
		// written high byte first. Bytes 0xFE 0xFF give -2.
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and return the signed 16-bit value.          
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readShort();
	}

	/**
	 * get an unsigned 16-bit value from the buffer.
	 */
	private int getUnsign16ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// Two zero bytes in front make readInt return 0 to 65535. Bytes 0x34 0x12 give 0x1234,
		// which is 4660.
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and return the unsigned 16-bit value.          
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}

	/**
	 * get a signed 24-bit value from the buffer.
	 */
	private int getSign24ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// The top byte is zero, so readInt returns the 24 bits as they stand in the low bits. For
		// example 0x56 0x34 0x12 gives 0x123456.
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(daBuffer[iOffset + 2]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 0]);

		// get the data input stream and return the 24-bit value.          
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}

	/**
	 * get an unsigned 24-bit value from the buffer.
	 */
	private int getUnsign24ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(daBuffer[iOffset + 2]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 0]);

		// get the data input stream and return the unsigned 24-bit value.          
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}

	/**
	 * get a signed 32-bit value from the buffer.
	 */
	private int getSign32ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(daBuffer[iOffset + 3]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 2]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and return the signed 32-bit value.          
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}

	/**
	 * get an unsigned 32-bit value from the buffer.
	 */
	private long getUnsign32ValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		DataInputStream oDataInputStream;

		// declare the output stream array.                         
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// Four zero bytes in front make readLong keep the full unsigned range. 0xFF 0xFF 0xFF 0xFF
		// gives 4294967295, not -1.
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(0x00);
		oDataOutputStream.writeByte(daBuffer[iOffset + 3]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 2]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the data input stream and get the unsigned 32-bit value.
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readLong();
	} // getUnsign32ValueFromBuffer

	/**
	 * get a float value from the buffer.
	 */
	private float getFloatValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataInputStream oDataInputStream;
		DataOutputStream oDataOutputStream;

		// initialise stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		// The reversed bytes form a big-endian IEEE 754 float for readFloat. This covers both the
		// scaling factor and FLOAT values.
		oDataOutputStream.writeByte(daBuffer[iOffset + 3]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 2]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the InputStream and read the float value from it.                
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readFloat();

	} // end method getFloatValueFromBuffer

	/**
	 * gets a double value from the buffer.
	 */
	private double getDoubleValueFromBuffer(byte[] daBuffer, int iOffset) throws IOException
	{
		// declare stack variables.
		ByteArrayOutputStream oByteArrayOutputStream;
		DataInputStream oDataInputStream;
		DataOutputStream oDataOutputStream;

		// initiase stack variables.
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);

		// All eight bytes are reversed into big-endian order for readDouble.
		oDataOutputStream.writeByte(daBuffer[iOffset + 7]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 6]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 5]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 4]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 3]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 2]);
		oDataOutputStream.writeByte(daBuffer[iOffset + 1]);
		oDataOutputStream.writeByte(daBuffer[iOffset]);

		// get the InputStream and read the double value from it.             
		oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readDouble();

	} // end method getDoubleValueFromBuffer

	/**
	 * return a data input stream over the bytes written to the output stream.
	 */
	private DataInputStream getDataInputStream(ByteArrayOutputStream oByteArrayOutputStream)
	{
		// declare stack variables.
		ByteArrayInputStream oByteArrayInputStream;
		byte[] daBuffer;

		// get the buffer and return the data input stream.                    
		daBuffer = oByteArrayOutputStream.toByteArray();
		oByteArrayInputStream = new ByteArrayInputStream(daBuffer);

		// return the data input stream.               
		return new DataInputStream(oByteArrayInputStream);
	}

	/**
	 * get the length of the parameter's value field, given the data type and
	 * array length.
	 */
	private int getValueFieldLength(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		int iSizeOfDataType;
		int iSizeOfArray;
		int iValueFieldLength;

		// calculate the value field length of the parameters.               
		iSizeOfDataType = getSizeOfDataType(daBuffer);
		iSizeOfArray = getNoOfElements(daBuffer);
		// Unknown data types have size 0, so their value field has length 0 and the offset does
		// not move.
		iValueFieldLength = iSizeOfDataType * iSizeOfArray;

		return iValueFieldLength;
	}

	/**
	 * get the parameter's array length.
	 */
	private int getNoOfElements(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		int iNoOfElements;

		// get the number of array elements for the parameter.               
		iNoOfElements = getUnsign16ValueFromBuffer(daBuffer, 6);

		return iNoOfElements;
	}

	/**
	 * get the size of the parameters data type.
	 */
	private int getSizeOfDataType(byte[] daBuffer)
	{
		// declare stack variables.
		int iSizeOfDataType;
		int iDataType;

		// determine the size (number of bytes) of the data type.            
		iDataType = daBuffer[5];

		switch (iDataType)
		{
		case 0:
			iSizeOfDataType = 1;
			break;

		case 1:
			iSizeOfDataType = 1;
			break;

		case 2:
			iSizeOfDataType = 1;
			break;

		case 3:
			iSizeOfDataType = 2;
			break;

		case 4:
			iSizeOfDataType = 2;
			break;

		case 5:
			iSizeOfDataType = 3;
			break;

		case 6:
			iSizeOfDataType = 3;
			break;

		case 7:
			iSizeOfDataType = 4;
			break;

		case 8:
			iSizeOfDataType = 4;
			break;

		case 9:
			iSizeOfDataType = 4;
			break;

		case 10:
			iSizeOfDataType = 8;
			break;

		case 11:
			iSizeOfDataType = 1;
			break;

		case 12:
			iSizeOfDataType = 2;
			break;

		case 14:
			iSizeOfDataType = 2;
			break;

		case 13:
			iSizeOfDataType = 1;
			break;

		default:
			iSizeOfDataType = 0;
			break;
		}

		return iSizeOfDataType;
	}

	/**
	 * return true if the parameter has a default value element.
	 */
	private boolean isDefaultValueAvailable(byte[] daBuffer)
	{
		// declare stack variables.
		byte byDefMinMaxMask;

		// determine if the parameter should have a default value.          
		byDefMinMaxMask = getDefMinMaxMask(daBuffer);
		if ((byDefMinMaxMask & 0x04) == 0)
			return false;

		return true;
	}

	/**
	 * return true if the parameter has a minimum value element.
	 */
	private boolean isMinimumValueAvailable(byte[] daBuffer)
	{
		// declare stack variables.
		byte byDefMinMaxMask;

		// determine if the parameter should have a minimum value.          
		byDefMinMaxMask = getDefMinMaxMask(daBuffer);
		if ((byDefMinMaxMask & 0x02) == 0)
			return false;

		return true;
	}

	/**
	 * return true if the parameter has a maximum value element.
	 */
	private boolean isMaximumValueAvailable(byte[] daBuffer)
	{
		// declare stack variables.
		byte byDefMinMaxMask;

		// determine if the parameter should have a maximum value.          
		byDefMinMaxMask = getDefMinMaxMask(daBuffer);
		if ((byDefMinMaxMask & 0x01) == 0)
			return false;

		return true;
	}

	/**
	 * return the default/min/max mask from the buffer.
	 */
	private byte getDefMinMaxMask(byte[] daBuffer)
	{
		// The fixed position 16 is the byte after the 4-byte scaling factor at 12 to 15. Bit 0x04
		// means a default value is present, 0x02 a minimum and 0x01 a maximum.
		return daBuffer[16];
	}

	/**
	 * write the specified number of whitespaces characters to the buffered writer.
	 * 
	 * @param iColumnWidth
	 *            the width of the column in spaces.
	 * 
	 * @param iTextLength
	 *            the length of the text to be printed.
	 * 
	 * @param oBufferedWriter
	 *            the buffered writer.
	 */
	private void writeSpaces(int iColumnWidth, int iTextLength, BufferedWriter oBufferedWriter) throws IOException
	{
		// declare stack variables.
		int iNoOfSpacesRequired;

		// number of spaces required to fill the column, at least one to keep the fields apart.
		iNoOfSpacesRequired = Math.max(1, iColumnWidth - iTextLength);

		// for the number of spaces required to fill the column.          
		for (int i = 0; i < iNoOfSpacesRequired; i++)
		{
			// write a space.             
			oBufferedWriter.write(" ");
		}
	}

	/**
	 * CProgressBarDlg inner class.
	 */
	private class CProgressBarDlg extends JDialog
	{
		// member-variables.
		private JProgressBar m_oProgressBar;
		private static final long serialVersionUID = 1L;

		/**
		 * constructor.
		 */
		public CProgressBarDlg(Frame oFrame, int iMaximum, String strTitle)
		{
			super(oFrame, strTitle);
			createControls(iMaximum);
			displayDialog(oFrame);
			// DO_NOTHING_ON_CLOSE stops the user from closing the dialog while replies are still
			// updating it. Only dispose closes it.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}

		/**
		 * method to update the progress bar value.
		 */
		public void setValue(int iValue)
		{
			m_oProgressBar.setValue(iValue);
		}

		/**
		 * creates the GUI controls.
		 */
		private void createControls(int iMaximumValue)
		{
			// create the progress bar and set its properties.       
			m_oProgressBar = new JProgressBar(0, iMaximumValue);
			m_oProgressBar.setValue(0);
			m_oProgressBar.setStringPainted(true);

			// create a panel and add the progress bar to it.       
			JPanel oPanel = new JPanel();
			oPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			oPanel.add(m_oProgressBar);

			// set the panel as the content pane.
			setContentPane(oPanel);
		}

		/**
		 * displays the dialog.
		 */
		private void displayDialog(Frame oFrame)
		{
			int iHeight;
			int iWidth;
			Dimension oDimension;

			// pack the dialog.
			pack();

			// resize the dialog.
			iHeight = getHeight();
			iWidth = getWidth();
			// The packed size is enlarged by 10 percent. For example, 200 by 60 becomes 220 by 66.
			oDimension = new Dimension((int) (iWidth * 1.1), (int) (iHeight * 1.1));
			setSize(oDimension);

			// position the dialog relative to its parental frame.     
			setLocationRelativeTo(oFrame);
			setVisible(true);

		} // end method displayDialog      

	}

	// request 'read etbl length'.
	private void readEtblLength()
	{
		// declare stack variables.
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;

		// initialise variables.
		// code: 0003h (read parameter).
		// data length: 2.                            
		// parameter number: 3005h.
		// message type: callback request.
		// subindex: 1.
		int iDataLength = 2;
		int iParameterNumber = 0x3005;
		// This is the same 3005h parameter, but subindex 1 gives the event table length, while
		// subindex 0 gives the database length.
		int iSubindex = 1;
		int iDataSize = 1;
		int iRequestId = ID_READETBLLENGTH;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iSubindex, iDataSize, this, iRequestId);

		// submit the request.      
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);

	} // end method readEtblLength

	/**
	 * handler for driver reply to read parameter 3005h (ETBL length).
	 */
	private void onReplyReadEtblLength(CDriverProxyRequest oDriverProxyRequest) throws IOException
	{
		// declare stack variables.
		byte[] daBuffer;
		int iOffset;
		String strEtblLength;

		// get the buffer and offset.
		daBuffer = oDriverProxyRequest.getDataBuffer();
		iOffset = 0;

		// get the etbl length.
		strEtblLength = getUnsign16ValueStringFromBuffer(daBuffer, iOffset);
		// The length is 16-bit unsigned, from 0 to 65535. With 0 the first table reply ends the
		// table with an empty file.
		m_iEtblLength = Integer.parseInt(strEtblLength);
	}

	// request write etbl command
	private void writeEtblCommand() throws IOException
	{
		// declare stack variables.
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;
		ByteArrayOutputStream oByteArrayOutputStream;
		DataOutputStream oDataOutputStream;
		byte[] daByteBuffer;
		byte[] daDataBuffer;
		long lSignature;

		// initialise variables.
		// code: 0004h (write parameter).
		// data length: 4.
		// parameter number: 3006h.
		// message type: callback request.
		int iDataLength = 4;
		int iParameterNumber = 0x3006;
		int iDataSize = 4;
		int iElementCount = 1;
		int iRequestId = ID_WRITEETBLCOMMAND;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterWriteRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iDataSize, iElementCount, this, iRequestId);

		// construct the signature long and convert it to a byte array.
		daDataBuffer = oDriverProxyRequest.getDataBuffer();
		// This uses the same little-endian packing as the database command. Only the signature
		// value differs, and it selects the event table instead of the parameter records.
		lSignature = 0x6C627465L;
		oByteArrayOutputStream = new ByteArrayOutputStream();
		oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeLong(lSignature);
		daByteBuffer = oByteArrayOutputStream.toByteArray();

		// construct the data buffer (low-order bytes first).
		for (int i = 0; i < 4; i++)
		{
			// Bytes 7 to 4 of the big-endian long are the low 32 bits, written least-significant
			// first.
			daDataBuffer[i] = daByteBuffer[7 - i];
		}

		// submit the request.             
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);
	}

	// request 'read etbl data'.
	private void readEtblData()
	{
		// declare stack variables.
		CSocketsDriverProxy oSocketsDriverProxy;
		CDriverProxyRequest oDriverProxyRequest;

		// increment the 'read etbl data' request counter.
		m_iCount++;

		// initialise variables.
		// code: 0003h (read parameter).
		// data length: 200.
		// parameter number: 3007h.
		// message type: callback request.
		int iDataLength = 200;
		int iParameterNumber = 0x3007;
		int iDataSize = 4;
		int iSubindex = 0;
		int iRequestId = ID_READETBLDATA;

		// create the driver proxy request.
		oDriverProxyRequest = new CDriverProxyRequest();
		oDriverProxyRequest.initialiseParameterReadRequest(m_iControllerAddress, iDataLength, iParameterNumber,
			iDataSize, iSubindex, this, iRequestId);

		// submit the request.                  
		oSocketsDriverProxy = CSocketsDriverProxy.getInstance();
		oSocketsDriverProxy.request(oDriverProxyRequest);
	}

	// writes the event/definition code data to a vector
	private void writeEtblDataToTableVector(CDriverProxyRequest oDriverProxyRequest) throws IOException
	{
		// declare stack variables.
		BufferedWriter oBufferedWriter;
		StringWriter oStringWriter;
		String strEventCode;
		String strEventDefinition;
		byte[] daBuffer;
		int iTextLength;
		
		// initialise StringWriter and BufferedWriter to write the record to the vector.
		oStringWriter = new StringWriter();
		oBufferedWriter = new BufferedWriter(oStringWriter);

		// get the buffer and set the offset.
		daBuffer = oDriverProxyRequest.getDataBuffer();
		m_iOffset = 0;

		// 'EventCode'.
		strEventCode = getEventCode(daBuffer);

		// 'DefinitionCode'.
		strEventDefinition = getEventDescriptionText(daBuffer);


		// now write the record to the vector.
		// 'EventCode'.
		iTextLength = strEventCode.length();
		oBufferedWriter.write(strEventCode);
		// The event code is padded to 10 columns, and the description follows without padding.
		writeSpaces(10, iTextLength, oBufferedWriter);

		// 'Description'.
		oBufferedWriter.write(strEventDefinition);

		// flush the record.           
		oBufferedWriter.flush();

		// create the table record.
		String strRecord = oStringWriter.toString();

		// add the data to the vector.
		m_oVectorEventCodeDefinitionTable.add(strRecord);

	} // end method writeEtblDataToTableVector

	// gets the event code of the current record
	private String getEventCode(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		String strEventCode;

		// get the event code.
		strEventCode = getUnsign16ValueStringFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;
		
		return strEventCode;
	}

	// get the definition text
	private String getEventDescriptionText(byte[] daBuffer) throws IOException
	{
		// declare stack variables.
		int iTextLength;

		iTextLength = getUnsign16ValueFromBuffer(daBuffer, m_iOffset);
		m_iOffset += 2;

		return getStringValueStringFromBuffer(daBuffer, m_iOffset, iTextLength);
	}

	// write the event code data to file
	private void writeTableVectorToFile() throws IOException
	{
		// declare stack variables.
		Enumeration<String> oEnumeration;
		FileWriter oFileWriter;
		BufferedWriter oBufferedWriter;


		// build the event code file name in the configuration directory.
		CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
		String strConfigurationDirectory = oApplicationOptionsRegistry.getConfigurationDirectory();
		// The file name is fixed, so each event table upload replaces the previous file.
		String strOutputFileName = strConfigurationDirectory + "/T361EventCodes" + ".txt";

		File oOutputFile = new File(strOutputFileName);

		// if the event code file already exists, delete it.
		if (oOutputFile.exists())
		{
			oOutputFile.delete();
		}

		// create the event code file.
		oOutputFile.createNewFile();

		// create the event code file writers.
		oFileWriter = new FileWriter(oOutputFile);
		oBufferedWriter = new BufferedWriter(oFileWriter);

		// get the enumerator for the event code vector.
		oEnumeration = m_oVectorEventCodeDefinitionTable.elements();

		// while the enumerator contains more elements.
		while (oEnumeration.hasMoreElements())
		{
			// get the record from the enumerator and write it to file.
			oBufferedWriter.write(oEnumeration.nextElement());

			// end the line.
			oBufferedWriter.newLine();
		}

		// flush and close the file.           
		oBufferedWriter.flush();
		oBufferedWriter.close();
	}

}
