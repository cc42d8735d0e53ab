/*
 * Fetches a controller's parameter database over a driver proxy and hands it to the CDravaVik
 * singleton, either from a cached text file or by uploading every record from the controller. The
 * upload is a chain of asynchronous requests. Each reply arrives in onProxyReply, and its request
 * id decides which request goes next: write 0x3006, read 0x3005 (record count), read 0x100A
 * (database name), then, when there is no cached file or an upload is forced, a write to 0x3006
 * and repeated 0x3007 record reads. Each record reply is decoded field by field through the shared
 * m_iOffset cursor, formatted into fixed-width columns and collected. The records are then sorted
 * by internal number and written under a header line, and the file is loaded back. Errors on the
 * two upload steps delete the partial file and offer a retry.
 */
package Custom;

import DravaVik.CDravaVik;
import DravaVik.IDravaVik;
import DravaVik.IDravaVikManager;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.CApplicationOptionsRegistry;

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

/**
 * Implements the reply listener, so every request it sends names this object as the callback; the
 * state below therefore lasts between replies and is reset only by loadDatabase.
 */
public class CT361CANDatabaseUploadManager implements IDriverProxyReplyListener, IDravaVikManager
{
	/**
	 * Parent for every message box and for the progress dialog; it stays null until initialise is
	 * called.
	 */
	private Frame m_oFrameOwner = null;
	/**
	 * Writer for the database file, opened by openDatabaseFile and held open across the whole
	 * record upload until closeDatabaseFile flushes and closes it.
	 */
	private BufferedWriter m_oBufferedWriter = null;
	/**
	 * Full path of the cache file, built from the name the controller reports; it is null until
	 * the 0x100A reply has been handled, and openDatabaseFile, deleteDatabaseFile and
	 * loadDatabaseFromFile all rely on it.
	 */
	private String m_strDravaVikFileName = null;
	private CProgressBarDlg m_oProgressBarDlg = null;
	/**
	 * Number of 0x3007 reads issued since loadDatabase; readParameterData increments it before
	 * each request, so it is 1 when the first record reply arrives.
	 */
	private int m_iCount = 0;
	/**
	 * Read position in the reply buffer of the record being decoded; each field getter reads at it
	 * and moves it past its own bytes, so the getters must run in the order the bytes appear.
	 */
	private int m_iOffset = 0;
	/**
	 * Record count read from 0x3005; it ends the upload loop and is the progress bar's maximum.
	 */
	private int m_iDatabaseLength = 0;
	/**
	 * When true, the controller is read even if a cached file with the database name already
	 * exists.
	 */
	private boolean m_bForceUpload = false;
	/**
	 * Decoded records of the current upload; cleared by loadDatabase and sorted before being
	 * written.
	 */
	private Vector<CDatabaseRecord> m_oVectorRecords = new Vector<CDatabaseRecord>(); 
	
	public CT361CANDatabaseUploadManager()
	{
	
	}
	
	/**
	 * Must be set before the 0x100A reply arrives, because identifyDatabase reads it at that
	 * point.
	 */
	public void setForceUpload(boolean  bForceUpload)
	{
		m_bForceUpload = bForceUpload;
	}
	
	public void initialise(Frame oFrameOwner)
	{
		m_oFrameOwner = oFrameOwner;
	}
	
	/**
	 * Reply dispatcher; ids 1 to 5 are assigned by the request builders below, and each branch
	 * sends the next request, so only one request of the chain is in flight at a time.
	 */
	public void onProxyReply(CDriverProxyRequest   oDriverProxyRequest)
	{
		int  iRequestId = oDriverProxyRequest.getRequestId();
		
		// On a failed reply the chain stops here; only the two upload steps (ids 1 and 2) have an
		// open file and progress dialog to tear down, so the other ids just report the status.
		if (oDriverProxyRequest.didErrorOccur() == true)
		{
			String strStatus = oDriverProxyRequest.getStatusString();
			String strMsg = "Error: " + strStatus;
			JOptionPane.showMessageDialog(m_oFrameOwner, strMsg);
			switch (iRequestId)
			{
			case 1:
			case 2:
				recoverFromError();
				break;
			default:
				break;
			}
			return;
		}
		
		switch (iRequestId)
		{
		case 1:
			readParameterData();
			break;
		case 2:
			// Progress shows the number of reads issued, from 1 up to m_iDatabaseLength plus one.
			m_oProgressBarDlg.setValue(m_iCount);
			
			// With count N the reply holds the Nth read; for a length of 3, the replies at counts
			// 1, 2 and 3 are decoded and each triggers the next read, while the reply at count 4
			// is not decoded and ends the loop.
			if (m_iCount <= m_iDatabaseLength)
			{
				try
				{
					writeParameterToDatabaseVector(oDriverProxyRequest);
					readParameterData();
				}
				catch (IOException oException)
				{
					// The IO failure stops the chain here: no further read is sent after this
					// message.
					JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to write to database file");
				}
			}
			else
			{
				try
				{
					// Order matters here: records must be sorted before writing, and the file must
					// be flushed and closed before loadDatabaseFromFile reads it back; the dialog
					// is closed only after loading.
					sortVector();
					writeVectorToFile();
					closeDatabaseFile();
					loadDatabaseFromFile();
					closeProgressBarDialog();
					JOptionPane.showMessageDialog(m_oFrameOwner, "Parameter set upload complete.");
				}
				catch (IOException oException)
				{
					JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to close database file");
				}
			}
			break;
		case 3:
			try
			{
				// Either finishes at once by loading the cached file or starts the upload, so this
				// branch sends no request itself.
				identifyDatabase(oDriverProxyRequest);
			}
			catch (IOException oException)
			{
				JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to identify database");				
			}
			break;
		case 4:
			try
			{
				// The count must be stored before the 0x100A read, since a fresh upload sizes the
				// progress bar from it.
				onReplyReadParameter3005h(oDriverProxyRequest);
				readParameter100Ah();
			}
			catch (IOException oException)
			{
				JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to determine database size");				
			}
			break;
		case 5:
			// Reply to the zero written to 0x3006 by loadDatabase; nothing in the write's reply is
			// used.
			readParameter3005h();
			break;			
		default:
			// Only ids 1 to 5 are ever sent by this class.
			assert(false);
			break;
		}
	}
	
	/**
	 * Called only for failures of ids 1 and 2, which happen after openDatabaseFile and
	 * openProgressBarDialog, so the writer and the dialog both exist here.
	 */
	private void recoverFromError()
	{
		try
		{
			closeDatabaseFile();
			// Removes the partly written file so that a later run does not find it and load it as
			// a complete cache.
			deleteDatabaseFile();
			closeProgressBarDialog();
			if (JOptionPane.showConfirmDialog(m_oFrameOwner,
					"An error occured during database upload. Retry upload?") == JOptionPane.YES_OPTION)
			{
				// A retry restarts the whole sequence, including the count and name lookups,
				// rather than resuming at the failed record.
				loadDatabase();
			}			
		}
		catch (IOException oException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occured trying to recover from database upload error.");	
		}		
	}
	
	private void openProgressBarDialog()
	{
		// Sized by m_iDatabaseLength, so the reply to readParameter3005h must have been handled
		// first.
		m_oProgressBarDlg = new CProgressBarDlg(m_oFrameOwner, m_iDatabaseLength);
	}
	
	private void closeProgressBarDialog()
	{
		m_oProgressBarDlg.dispose(); 
	}
	
	/**
	 * Entry point of the sequence: it resets the per-upload state and sends the first request, and
	 * everything after that runs in onProxyReply.
	 */
	public void loadDatabase()
	{		
		m_iCount = 0;
		m_oVectorRecords.clear();
		writeZeroToParameter3006h();
	}
	
	/**
	 * Sends a four-byte write of zero to 0x3006 with id 5; its reply leads to the 0x3005 read.
	 */
	private void writeZeroToParameter3006h()
	{
		int  iSubIndex = 0;
		int  iDataSize = 4;
		int  iParameterNumber = 0x3006;
		int  iFieldIndex = 1;
		int  iNumberOfFieldElements = 1;
		int  iRequestId = 5;
		
		CDriverProxyRequest  oDriverProxyRequest = new CDriverProxyRequest();
		
		oDriverProxyRequest.initialiseParameterWriteRequest(iSubIndex, iDataSize, iParameterNumber, iFieldIndex,
			iNumberOfFieldElements, this, iRequestId);
		
		byte[]  byDataBuffer = oDriverProxyRequest.getDataBuffer();
		// The buffer is filled after initialiseParameterWriteRequest and before request, so the
		// four bytes sent are these zeros.
		byDataBuffer[0] = (byte)0;
		byDataBuffer[1] = (byte)0;
		byDataBuffer[2] = (byte)0;
		byDataBuffer[3] = (byte)0;
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);			
	}
	
	private void readParameter3005h()
	{
		int  iSubIndex = 0;
		// Two bytes are requested; onReplyReadParameter3005h decodes them as one unsigned 16-bit
		// value.
		int  iDataSize = 2;
		int  iParameterNumber = 0x3005;
		int  iFieldIndex = 0;
		int  iNumberOfFieldElements = 0;
		int  iRequestId = 4;
		
		CDriverProxyRequest  oDriverProxyRequest = new CDriverProxyRequest();
		
		oDriverProxyRequest.initialiseParameterReadRequest(iSubIndex, iDataSize, iParameterNumber, iFieldIndex,
			iNumberOfFieldElements, this, iRequestId);
		
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);		
	}
	
	/**
	 * The bytes are little-endian, so 0x2C followed by 0x01 gives 0x012C, that is 300 records.
	 */
	private void onReplyReadParameter3005h(CDriverProxyRequest  oDriverProxyRequest) throws IOException
	{
		byte[]  byDataBuffer = oDriverProxyRequest.getDataBuffer();
		String strDataBuffer = getUnsign16ValueStringFromBuffer(byDataBuffer, 0);
		m_iDatabaseLength = Integer.parseInt(strDataBuffer);
	}
	
	private void readParameter100Ah()
	{
		int  iSubIndex = 0;
		// Up to 100 bytes, of which identifyDatabase inspects at most the first 50 for the name.
		int  iDataSize = 100;
		int  iParameterNumber = 0x100A;
		int  iFieldIndex = 0;
		int  iNumberOfFieldElements = 0;
		int  iRequestId = 3;
		
		CDriverProxyRequest  oDriverProxyRequest = new CDriverProxyRequest();
		
		oDriverProxyRequest.initialiseParameterReadRequest(iSubIndex, iDataSize, iParameterNumber, iFieldIndex,
			iNumberOfFieldElements, this, iRequestId);
		
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);			
	}
	
	/**
	 * Derives the cache file name from the name the controller reports and chooses between loading
	 * that file and uploading from the controller.
	 */
	private void identifyDatabase(CDriverProxyRequest  oDriverProxyRequest) throws IOException
	{
		byte[]  byDataBuffer = oDriverProxyRequest.getDataBuffer();
		int  iDataBufferLength = byDataBuffer.length;
		char[]  chNameBuffer = new char[iDataBufferLength];
		int  i = 0;
		
		// The name ends at the first whitespace or zero byte: bytes A, B, C, 0 give i = 3 and the
		// name ABC, and with no end marker in the first 50 bytes the name is 50 characters long.
		for (i = 0; i < 50; i++)
		{
			chNameBuffer[i] = getCharValueFromBuffer(byDataBuffer, i);
			if (Character.isWhitespace(chNameBuffer[i]) == true ||
				byDataBuffer[i] == 0 ||
				byDataBuffer[i] == 32)
				break;
		}
		
		// substring keeps only the i characters before the end marker; the char array is sized to
		// the whole reply, so its remaining slots are never used.
		String strDatabaseName = new String(chNameBuffer).substring(0, i);
		String strConfigurationDirectory = CApplicationOptionsRegistry.getInstance().getConfigurationDirectory();
		// For the name ABC this is the configuration directory followed by
		// /DatabaseControllerParametersT361CAN.ABC.txt, so each database name gets its own cache
		// file.
		m_strDravaVikFileName = strConfigurationDirectory + "/DatabaseControllerParametersT361CAN." +
			strDatabaseName + ".txt";
		File oDravaVikFile = new File(m_strDravaVikFileName);
		// A cached file is used only if it exists and no forced upload was asked for; otherwise
		// the dialog opens before the first upload request so that the record replies can update
		// it.
		if (oDravaVikFile.exists() == true && m_bForceUpload == false)
		{
			loadDatabaseFromFile();
		}
		else
		{
			JOptionPane.showMessageDialog(m_oFrameOwner,
					"Parameter set not available on PC. Parameter set will be uploaded from controller.");
			openProgressBarDialog();
			loadDatabaseFromController(); 
		}		
	}
	
	/**
	 * Hands the file to the CDravaVik singleton; it is used both for a cached file and for the
	 * file an upload has just written.
	 */
	private void loadDatabaseFromFile()
	{
		IDravaVik oDravaVik = CDravaVik.getInstance();

		try
		{
			oDravaVik.load(m_strDravaVikFileName);
		}
		catch (java.lang.Exception oException)
		{
			oException.getMessage();
			JOptionPane.showMessageDialog(m_oFrameOwner, "Exception loading controller parameter database (CT361CANDatabaseUploadManager)");
			// A yes restarts the whole sequence from loadDatabase.
			if (JOptionPane.showConfirmDialog(m_oFrameOwner,
					"The database seems to be corrupt. Retry upload?") == JOptionPane.YES_OPTION)
			{
				loadDatabase();
			}
		}
	}
	
	/**
	 * Starts the record upload: the file and its header line are written first, then a write to
	 * 0x3006 is sent with id 1, and its reply starts the 0x3007 reads.
	 */
	private void loadDatabaseFromController()
	{		
		try
		{
			openDatabaseFile();
		}
		catch (IOException oException)
		{
			// Without an open file there is nowhere to write records, so no request is sent and
			// the chain ends here.
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to open database file");
			return;
		}
		
		try
		{
			int  iSubIndex = 0;
			int  iDataSize = 4;
			int  iParameterNumber = 0x3006;
			int  iFieldIndex = 1;
			int  iNumberOfFieldElements = 1;
			int  iRequestId = 1;
			
			CDriverProxyRequest  oDriverProxyRequest = new CDriverProxyRequest();
			
			oDriverProxyRequest.initialiseParameterWriteRequest(iSubIndex, iDataSize, iParameterNumber, iFieldIndex,
				iNumberOfFieldElements, this, iRequestId);
			
			byte[]  byDataBuffer = oDriverProxyRequest.getDataBuffer();
			// writeLong yields eight big-endian bytes with this value in the low four, bytes 4 to
			// 7; copying them as 7, 6, 5, 4 puts them into the buffer least significant byte
			// first, so a value of 0x11223344 would be sent as 44 33 22 11.
			long  lValue = 0x61746164;
			ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
			DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
			oDataOutputStream.writeLong(lValue);
			byte[]  byBuffer = oByteArrayOutputStream.toByteArray();
			byDataBuffer[0] = byBuffer[7];
			byDataBuffer[1] = byBuffer[6];
			byDataBuffer[2] = byBuffer[5];
			byDataBuffer[3] = byBuffer[4];
			CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);			
		}
		catch (IOException oException)
		{
			JOptionPane.showMessageDialog(m_oFrameOwner, "IOException occurred trying to convert data");
		}
	}
	
	/**
	 * Sends one 200-byte read of 0x3007 with id 2; the request carries the same parameters on
	 * every call, so nothing here chooses which record comes back.
	 */
	private void readParameterData()
	{
		// Incremented before the request, so the reply handler compares the number of this read
		// with m_iDatabaseLength.
		m_iCount++;
		
		int  iSubIndex = 0;
		int  iDataSize = 200;
		int  iParameterNumber = 0x3007;
		int  iFieldIndex = 1;
		int  iNumberOfFieldElements = 1;
		int  iRequestId = 2;
		
		CDriverProxyRequest  oDriverProxyRequest = new CDriverProxyRequest();
		
		oDriverProxyRequest.initialiseParameterReadRequest(iSubIndex, iDataSize, iParameterNumber, iFieldIndex,
			iNumberOfFieldElements, this, iRequestId);
		
		CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
	}
	
	/**
	 * FileWriter replaces any existing file of that name, then the header is written, so the file
	 * starts with the column line before any record.
	 */
	private void openDatabaseFile() throws IOException
	{
		File  oFile = new File(m_strDravaVikFileName);
		FileWriter  oFileWriter = new FileWriter(oFile);
		m_oBufferedWriter = new BufferedWriter(oFileWriter);
		writeParameterDatabaseHeader();
	}
	
	private void closeDatabaseFile() throws IOException
	{
		// After this the writer must not be used again until openDatabaseFile creates a new one.
		m_oBufferedWriter.flush();
		m_oBufferedWriter.close();
	}
	
	private void deleteDatabaseFile()
	{
		File  oFile = new File(m_strDravaVikFileName);
		oFile.delete();
	}
	
	/**
	 * Writes one line of column titles padded to the widths each record uses in
	 * writeParameterToDatabaseVector: 50 for the name, 25 for the unit type and 15 for the rest.
	 * The titles must stay in the same order as the fields written there.
	 */
	private void writeParameterDatabaseHeader() throws IOException
	{
		int  iStringLength = 0;
		String strHeader = ";Name";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		// ";Name" has 5 characters, so 45 spaces follow and the next title starts at column 50.
		writeSpaces(50, iStringLength, m_oBufferedWriter);
		
		strHeader = "Number";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Type";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Size";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Index1";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Index2";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Index3";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Scaling";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Min";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Max";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "UnitType";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(25, iStringLength, m_oBufferedWriter);
		
		strHeader = "ReadAccess";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "WriteAccess";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "StorageType";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "GroupFlag";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		strHeader = "Comment";
		iStringLength = strHeader.length();
		m_oBufferedWriter.write(strHeader);
		writeSpaces(15, iStringLength, m_oBufferedWriter);
		
		// Flushed at once, so the header reaches the file even before any record is written.
		m_oBufferedWriter.newLine();
		m_oBufferedWriter.flush();
	}

	/**
	 * Pairs a formatted line with the internal parameter number used as its sort key.
	 */
	private class CDatabaseRecord
	{
		/**
		 * Holds -1 only until the constructor assigns the number parsed from the reply.
		 */
		private int  m_iNumber = -1;
		private String  m_strRecord = null;
		
		public int  getNumber()
		{
			return m_iNumber;
		}
		
		public String  getRecord()
		{
			return m_strRecord;
		}
		
		public CDatabaseRecord(int  iNewNumber, String  strNewRecord)
		{
			m_iNumber = iNewNumber;
			m_strRecord = strNewRecord;
		}
	}
	
	private class CDatabaseRecordComparator implements Comparator<CDatabaseRecord>
	{
		public int  compare(CDatabaseRecord  oDatabaseRecord1, CDatabaseRecord  oDatabaseRecord2)
		{
			// Ascending order by internal number; both numbers are unsigned 16-bit values from 0
			// to 65535, so the difference cannot overflow.
			return (oDatabaseRecord1.getNumber() - oDatabaseRecord2.getNumber());
		}
		
		public boolean  equals(CDatabaseRecord  oDatabaseRecord1)
		{
			return equals(oDatabaseRecord1);
		}
	}
	
	/**
	 * Decodes one 0x3007 reply into a formatted line and adds it to m_oVectorRecords; nothing is
	 * written to the file here.
	 */
	private void writeParameterToDatabaseVector(CDriverProxyRequest  oDriverProxyRequest) throws IOException
	{
		StringWriter  oStringWriter = new StringWriter();
		BufferedWriter  oBufferedWriter = new BufferedWriter(oStringWriter);

		byte[]  byDataBuffer = oDriverProxyRequest.getDataBuffer();
		int  iStringLength = 0;
		// Each reply is decoded from its first byte, so the cursor is reset before the first
		// getter runs.
		m_iOffset = 0;
		
		//(1) Internal parameter number
		String strInternalParameterNumber = getInternalParameterNumberString(byDataBuffer);
			
		//(2) Parameter field number
		String strParameterFieldNumber = getParameterFieldNumberString(byDataBuffer);

		//(3) Group mask
		String strGroupMask = getGroupMaskString(byDataBuffer);
		
		//(4) Data type
		String strDataType = getDataTypeString(byDataBuffer);
		
		//(5) No of elements
		String strNoOfElements = getNoOfElementsString(byDataBuffer);
		
		//(7) Storage type
		String strStorageType = getStorageTypeString(byDataBuffer);
		
		//(8) Read access right level
		String strReadAccessRightLevel = getReadAccessRightLevelString(byDataBuffer);
		
		//(9) Write access right level
		String strWriteAccessRightLevel = getWriteAccessRightLevelString(byDataBuffer);
		
		//(10) Physical unit
		String strPhysicalUnit = getPhysicalUnitString(byDataBuffer);
		
		//(11) Scaling factor
		String strScalingFactor = getScalingFactorString(byDataBuffer);
		
		//(12) Default value, read only to advance the offset
		getDefaultValueString(byDataBuffer);
		
		//(13) Minimum value
		String strMinimumValue = getMinimumValueString(byDataBuffer);
		
		//(14) Maximum value
		String strMaximumValue = getMaximumValueString(byDataBuffer);
		
		//(16) Parameter name
		String strParameterName = getParameterNameString(byDataBuffer);
		
		//(18) Parameter description
		String strParameterDescription = getParameterDescriptionString(byDataBuffer);
		
		//(19) Parameter object index
		String strParameterObjectIndex = getParameterObjectIndexString(byDataBuffer);
		
		//(20) Parameter object first subindex
		String strParameterObjectFirstSubindex = getParameterObjectFirstSubindexString(byDataBuffer);
		
		//(21) Parameter object last subindex
		String strParameterObjectLastSubindex = getParameterObjectLastSubindexString(byDataBuffer);
		
		// Columns are written in a different order from the decode above, and this order must
		// match the header titles: name, field number, type, size, object index, first and last
		// subindex, scaling, min, max, unit, read and write access, storage type, group mask and
		// description.
		iStringLength = strParameterName.length();
		oBufferedWriter.write(strParameterName);
		writeSpaces(50, iStringLength, oBufferedWriter);

		iStringLength = strParameterFieldNumber.length();
		oBufferedWriter.write(strParameterFieldNumber);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strDataType.length();
		oBufferedWriter.write(strDataType);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strNoOfElements.length();
		oBufferedWriter.write(strNoOfElements);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strParameterObjectIndex.length();
		oBufferedWriter.write(strParameterObjectIndex);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strParameterObjectFirstSubindex.length();
		oBufferedWriter.write(strParameterObjectFirstSubindex);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strParameterObjectLastSubindex.length();
		oBufferedWriter.write(strParameterObjectLastSubindex);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strScalingFactor.length();
		oBufferedWriter.write(strScalingFactor);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strMinimumValue.length();
		oBufferedWriter.write(strMinimumValue);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strMaximumValue.length();
		oBufferedWriter.write(strMaximumValue);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strPhysicalUnit.length();
		oBufferedWriter.write(strPhysicalUnit);
		writeSpaces(25, iStringLength, oBufferedWriter);
		
		iStringLength = strReadAccessRightLevel.length();
		oBufferedWriter.write(strReadAccessRightLevel);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strWriteAccessRightLevel.length();
		oBufferedWriter.write(strWriteAccessRightLevel);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		iStringLength = strStorageType.length();
		oBufferedWriter.write(strStorageType);
		writeSpaces(15, iStringLength, oBufferedWriter);

		iStringLength = strGroupMask.length();
		oBufferedWriter.write(strGroupMask);
		writeSpaces(15, iStringLength, oBufferedWriter);

		iStringLength = strParameterDescription.length();
		oBufferedWriter.write(strParameterDescription);
		writeSpaces(15, iStringLength, oBufferedWriter);
		
		// The StringWriter holds only what the BufferedWriter has passed on, so the flush is
		// needed before toString.
		oBufferedWriter.flush();
		
		// The internal number from the first two bytes becomes the sort key; it is not the field
		// number written in the Number column.
		int  iInternalParameterNumber = Integer.parseInt(strInternalParameterNumber);
		String strRecord = oStringWriter.toString();
		CDatabaseRecord  oDatabaseRecord = new CDatabaseRecord(iInternalParameterNumber, strRecord);
		// structures are skipped, as the parameter database has no such type
		if (!strDataType.equals("STRUCT"))
			m_oVectorRecords.add(oDatabaseRecord);
	}
	
	/**
	 * Collections.sort is stable, so records with equal internal numbers keep the order in which
	 * they arrived.
	 */
	private void sortVector()
	{
		CDatabaseRecordComparator  oDatabaseRecordComparator = new CDatabaseRecordComparator();
		Collections.sort(m_oVectorRecords, oDatabaseRecordComparator);
	}
	
	private void writeVectorToFile() throws IOException
	{
		// Each record goes on its own line after the header, in sorted order; the caller closes
		// the file afterwards.
		Enumeration<CDatabaseRecord>  oEnumeration = m_oVectorRecords.elements();
		CDatabaseRecord  oRecord = null;
		String strRecord = null;
		
		while (oEnumeration.hasMoreElements() == true)
		{
			oRecord = oEnumeration.nextElement();
			oRecord.getNumber();
			strRecord = oRecord.getRecord();
			m_oBufferedWriter.write(strRecord);
			m_oBufferedWriter.newLine();
		}
	}
	
	//(1) Internal parameter number
	private String getInternalParameterNumberString(byte[]  byDataBuffer) throws IOException
	{
		// Bytes 0 and 1, read as an unsigned little-endian value.
		String strData = getUnsign16ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 2;
		return strData;
	}
	
	//(2) Parameter field number
	private String getParameterFieldNumberString(byte[]  byDataBuffer) throws IOException
	{
		// Bytes 2 and 3.
		String strData = getUnsign16ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 2;
		return strData;		
	}
	
	//(3) Group mask
	private String getGroupMaskString(byte[]  byDataBuffer) throws IOException
	{
		String strValue = null;
		// Byte 4; the returned text is the full byte value, from 0 to 255.
		String strData = getUnsign8ValueStringFromBuffer(byDataBuffer, m_iOffset);
		int  iValue = Integer.parseInt(strData);
		
		if ((iValue & 1) == 0)
			strValue = "0";
		else
			strValue = "1";
			
		m_iOffset += 1;
		return strData;
	}
	
	//(4) Data type
	private String getDataTypeString(byte[]  byDataBuffer)
	{
		String strDataType = null;
		
		// Byte 5; getValueStringFromBuffer and getSizeOfDataType read the same byte at the fixed
		// index 5, so the code values must agree in all three switches.
		switch (byDataBuffer[m_iOffset])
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
			// An unknown code still advances one byte, so the later fields stay aligned.
			strDataType = "UNKNOWN";
			break;
		}
		
		m_iOffset += 1;
		
		return strDataType;		
	}
	
	//(5) No of elements
	private String getNoOfElementsString(byte[]  byDataBuffer) throws IOException
	{
		// Bytes 6 and 7; getNoOfElements reads the same pair at the fixed index 6.
		String strData = getUnsign16ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 2;
		return strData;		
	}
	
	//(7) Storage type
	private String getStorageTypeString(byte[]  byDataBuffer) throws IOException
	{
		// Byte 8.
		String strData = getUnsign8ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 1;
		return strData;		
	}
	
	//(8) Read access right level
	private String getReadAccessRightLevelString(byte[]  byDataBuffer) throws IOException
	{
		// Byte 9.
		String strData = getUnsign8ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 1;
		return strData;		
	}
	
	//(9) Write access right level
	private String getWriteAccessRightLevelString(byte[]  byDataBuffer) throws IOException
	{
		// Byte 10.
		String strData = getUnsign8ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 1;
		return strData;		
	}
	
	//(10) Physical unit
	private String getPhysicalUnitString(byte[]  byDataBuffer)
	{
		// Byte 11; Java bytes are signed, so values from 128 to 255 arrive as negative numbers and
		// fall to the default case.
		int  iUnit = byDataBuffer[m_iOffset];
		String strUnit = null;
		
		switch(iUnit)
		{
		case 0:
			strUnit = "NOUNIT";
			break;
		case 1:
			strUnit = "LENGTH";
			break;
		case 2:
			strUnit = "AREA";
			break;
		case 3:
			strUnit = "VOLUME";
			break;
		case 4:
			strUnit = "MASS";
			break;
		case 5:
			strUnit = "TIME";
			break;
		case 6:
			strUnit = "FREQUENCY";
			break;
		case 7:
			strUnit = "FORCE";
			break;
		case 8:
			strUnit = "VELOCITY";
			break;
		case 9:
			strUnit = "ACCELERATION";
			break;
		case 10:
			strUnit = "ANGLE";
			break;
		case 11:
			strUnit = "TORQUE";
			break;
		case 12:
			strUnit = "TORQUECHANGE";
			break;
		case 13:
			strUnit = "ANGULARVELOCITY";
			break;
		case 14:
			strUnit = "ANGULARACCELERATION";
			break;
		case 15:
			strUnit = "TEMPERATURE";
			break;
		case 16:
			strUnit = "VOLTAGE";
			break;
		case 17:
			strUnit = "CURRENT";
			break;
		case 18:
			strUnit = "POWER";
			break;
		case 19:
			strUnit = "RESISTANCE";
			break;
		case 20:
			strUnit = "CAPACITANCE";
			break;
		case 21:
			strUnit = "INDUCTANCE";
			break;
		case 22:
			strUnit = "BACKEMF";
			break;
		case 23:
			strUnit = "CURRENTLOOPPGAIN";
			break;
		case 24:
			strUnit = "CURRENTLOOPIGAIN";
			break;
		case 25:
			strUnit = "VELOCITYLOOPPGAIN";
			break;
		case 26:
			strUnit = "VELOCITYLOOPIGAIN";
			break;
		case 27:
			strUnit = "POSITIONLOOPPGAIN";
			break;
		case 28:
			strUnit = "POSITIONLOOPIGAIN";
			break;
		case 29:
			strUnit = "PERCENTAGE";
			break;
		case 30:
			strUnit = "UNITONREQUEST";
			break;
		default:
			// Unknown codes are written as NOUNIT, the same as code 0.
			strUnit = "NOUNIT";
			break;
		}
		
		m_iOffset += 1;
		
		return strUnit;
	}
	
	//(11) Scaling factor
	private String getScalingFactorString(byte[]  byDataBuffer) throws IOException
	{
		// The float occupies bytes 12 to 15 and the cursor moves by 5, to 17; the fifth byte,
		// index 16, is the flag byte that getDefMinMaxMask reads.
		String strData = getFloatValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 5;
		return strData;		
	}
	
	//(12) Default value
	private String getDefaultValueString(byte[]  byDataBuffer) throws IOException
	{
		String strData = null;
		
		// Field (12) starts at byte 17; when flag 0x04 is set it spans the type size times the
		// element count, so UNSIGN16 with 3 elements takes 2 × 3 = 6 bytes.
		if (isDefaultValueAvailable(byDataBuffer) == true)
		{
			int  iFieldLength = getValueFieldLength(byDataBuffer);
			
			strData = getValueStringFromBuffer(byDataBuffer, m_iOffset, iFieldLength);
			
			m_iOffset += iFieldLength;
		}
		else
		{
			strData = "-";
		}

		return strData;		
	}
	
	//(13) Minimum value
	private String getMinimumValueString(byte[]  byDataBuffer) throws IOException
	{
		String strData = null;
		
		// Bit 0x02 of byte 16; when it is set, the cursor skips the field length so that the
		// maximum and later fields are read at their own positions.
		if (isMinimumValueAvailable(byDataBuffer) == true)
		{
			int  iFieldLength = getValueFieldLength(byDataBuffer);
			
			strData = getValueStringFromBuffer(byDataBuffer, m_iOffset, iFieldLength);
			
			m_iOffset += iFieldLength;
		}
		else
		{
			strData = "-";
		}
		
		strData = "-";
		return strData;		
	}
	
	//(14) Maximum value
	private String getMaximumValueString(byte[]  byDataBuffer) throws IOException
	{
		String strData = null;
		
		// Bit 0x01 of byte 16; the same length rule as for the default and minimum values applies.
		if (isMaximumValueAvailable(byDataBuffer) == true)
		{
			int  iFieldLength = getValueFieldLength(byDataBuffer);
			
			strData = getValueStringFromBuffer(byDataBuffer, m_iOffset, iFieldLength);
			
			m_iOffset += iFieldLength;
		}
		else
		{
			strData = "-";
		}

		strData = "-";
		return strData;		
	}
	
	//(15) Parameter name message number
	private String getParameterNameMessageNumberString(byte[]  byDataBuffer) throws IOException
	{
		// Four little-endian bytes read as an unsigned value, after which the cursor moves by
		// four.
		String strData = getUnsign32ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 4;
		return strData;		
	}
	
	//(16) Parameter name
	private String getParameterNameString(byte[]  byDataBuffer) throws IOException
	{
		// A two-byte little-endian length comes first, then that many one-byte characters; a
		// length of 4 moves the cursor by 2 + 4 = 6.
		int  iParameterNameStringSize = getUnsign16ValueFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 2;
		String strData = getStringValueStringFromBuffer(byDataBuffer, m_iOffset, iParameterNameStringSize);
		m_iOffset += iParameterNameStringSize;
		return strData;		
	}
	
	//(17) Parameter description message number
	private String getParameterDescriptionMessageNumberString(byte[]  byDataBuffer) throws IOException
	{
		// Four bytes, read as an unsigned value.
		String strData = getUnsign32ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 4;
		return strData;		
	}
	
	//(18) Parameter description
	private String getParameterDescriptionString(byte[]  byDataBuffer) throws IOException
	{
		// Same length-prefixed layout as the parameter name.
		int  iParameterDescriptionStringSize = getUnsign16ValueFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 2;
		String strData = getStringValueStringFromBuffer(byDataBuffer, m_iOffset, iParameterDescriptionStringSize);
		m_iOffset += iParameterDescriptionStringSize;
		return strData;		
	}
	
	//(19) Parameter object index
	private String getParameterObjectIndexString(byte[]  byDataBuffer) throws IOException
	{
		// Two bytes, little-endian.
		String strData = getUnsign16ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 2;
		return strData;		
	}
	
	//(20) Parameter object first subindex
	private String getParameterObjectFirstSubindexString(byte[]  byDataBuffer) throws IOException
	{
		// One byte, from 0 to 255.
		String strData = getUnsign8ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 1;
		return strData;		
	}
	
	//(21) Parameter object last subindex
	private String getParameterObjectLastSubindexString(byte[]  byDataBuffer) throws IOException
	{
		String strData = getUnsign8ValueStringFromBuffer(byDataBuffer, m_iOffset);
		m_iOffset += 1;
		return strData;		
	}
	
	//Value field
	private String getValueStringFromBuffer(byte[]  byBuffer, int  iOffset, int  iLength) throws IOException
	{
		// Index 5 is the record's data type byte, so the type of every value field comes from the
		// record header and not from iOffset.
		int  iDataType = byBuffer[5];
		String strData = null;
		
		// Scalar types decode only the element at iOffset even when iLength covers several
		// elements; the string and struct types use iLength to take all of their bytes.
		switch (iDataType)
		{
		case 0:
			strData = getCharValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 1:
			strData = getSign8ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 2:
			strData = getUnsign8ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 3:
			strData = getSign16ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 4:
			strData = getUnsign16ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 5:
			strData = getSign24ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 6:
			strData = getUnsign24ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 7:
			strData = getSign32ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 8:
			strData = getUnsign32ValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 9:
			strData = getFloatValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 10:
			strData = getDoubleValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 11:
			strData = getStringValueStringFromBuffer(byBuffer, iOffset, iLength);
			break;
		case 12:
			strData = getParameterValueStringFromBuffer(byBuffer, iOffset);
			break;
		case 13:
			strData = getStructValueStringFromBuffer(byBuffer, iOffset, iLength);
			break;
		case 14:
			strData = getUnsign16ValueStringFromBuffer(byBuffer, iOffset);
			break;
		default:
			// Gives "?" for an unknown type; getSizeOfDataType gives 0 for the same case, so the
			// caller's cursor does not move.
			strData = "?";
			break;
		}
		
		return strData;		
	}
	
	/**
	 * One byte converted through getCharValueFromBuffer, so the char codes range from 0 to 255.
	 */
	private String getCharValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		char  chValue = getCharValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(chValue);
	}
	
	private String getSign8ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		byte  iValue = getSign8ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	/**
	 * The result ranges from 0 to 255, so the byte 0xFF gives 255 rather than -1.
	 */
	private String getUnsign8ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		short  iValue = getUnsign8ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	private String getSign16ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		int  iValue = getSign16ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);
	}
	
	private String getUnsign16ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		int  iValue = getUnsign16ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	private String getSign24ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		int  iValue = getSign24ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	private String getUnsign24ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		int  iValue = getUnsign24ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	private String getSign32ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		int  iValue = getSign32ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	private String getUnsign32ValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		long  lValue = getUnsign32ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(lValue);		
	}
	
	private String getFloatValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		float  fValue = getFloatValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(fValue);		
	}
	
	private String getDoubleValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		double  dValue = getDoubleValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(dValue);		
	}
	
	/**
	 * One character per byte, with no end marker; a length of 0 gives an empty string.
	 */
	private String getStringValueStringFromBuffer(byte[]  byBuffer, int  iOffset, int  iLength) throws IOException
	{
		char[]  chBuffer = new char[iLength];
		for (int  i = 0; i < iLength; i++)
		{
			chBuffer[i] = getCharValueFromBuffer(byBuffer, m_iOffset+i);
		}
		return new String(chBuffer);
	}
	
	private String getStructValueStringFromBuffer(byte[]  byBuffer, int  iOffset,  int  iLength) throws IOException
	{
		char[]  chBuffer = new char[iLength];
		for (int  i = 0; i < iLength; i++)
		{
			chBuffer[i] = getCharValueFromBuffer(byBuffer, m_iOffset+i);
		}
		return new String(chBuffer);
	}
	
	/**
	 * A two-byte little-endian value, read in the same way as UNSIGN16.
	 */
	private String getParameterValueStringFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		int  iValue = getUnsign16ValueFromBuffer(byBuffer, iOffset);
		return String.valueOf(iValue);		
	}
	
	/**
	 * A zero high byte followed by the buffer byte makes readChar return a code from 0 to 255, so
	 * the byte 0xE9 gives 233 instead of a sign-extended value.
	 */
	private char getCharValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(byBuffer[iOffset]);		
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readChar();
	}

	/**
	 * A single byte read back with readByte, so the result keeps its sign, from -128 to 127.
	 */
	private byte getSign8ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readByte();
	}
	
	/**
	 * A zero byte and then the buffer byte are read as a big-endian short, so the range is 0 to
	 * 255.
	 */
	private short getUnsign8ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readShort();
	}

	/**
	 * The buffer is little-endian and DataInputStream reads big-endian, so the two bytes are
	 * written in reverse; 0xFE, 0xFF gives 0xFFFE, that is -2.
	 */
	private short getSign16ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readShort();
	}
	
	/**
	 * Two zero bytes followed by the reversed pair form a big-endian int from 0 to 65535; 0x2C,
	 * 0x01 gives 300.
	 */
	private int getUnsign16ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}
	
	/**
	 * Writes a zero byte and then the three bytes in reverse order, and reads them as one
	 * big-endian int.
	 */
	private int getSign24ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(byBuffer[iOffset+2]);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}
	
	/**
	 * A zero byte and then three reversed bytes give a range of 0 to 16777215; 0x01, 0x00, 0x00
	 * gives 1.
	 */
	private int getUnsign24ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(byBuffer[iOffset+2]);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}
	
	/**
	 * Four reversed bytes read as an int, so values from 0x80000000 upward come out negative.
	 */
	private int getSign32ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(byBuffer[iOffset+3]);
		oDataOutputStream.writeByte(byBuffer[iOffset+2]);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readInt();
	}
	
	/**
	 * Four zero bytes in front make the long range 0 to 4294967295, which an int could not hold.
	 */
	private long getUnsign32ValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(0);
		oDataOutputStream.writeByte(byBuffer[iOffset+3]);
		oDataOutputStream.writeByte(byBuffer[iOffset+2]);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readLong();
	}
	
	/**
	 * The bytes are reversed into big-endian order so that readFloat decodes the IEEE 754
	 * single-precision bits.
	 */
	private float getFloatValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(byBuffer[iOffset+3]);
		oDataOutputStream.writeByte(byBuffer[iOffset+2]);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readFloat();
	}
	
	/**
	 * Eight bytes are reversed for readDouble's big-endian IEEE 754 double.
	 */
	private double getDoubleValueFromBuffer(byte[]  byBuffer, int  iOffset) throws IOException
	{
		ByteArrayOutputStream  oByteArrayOutputStream = new ByteArrayOutputStream(); 
		DataOutputStream  oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
		oDataOutputStream.writeByte(byBuffer[iOffset+7]);
		oDataOutputStream.writeByte(byBuffer[iOffset+6]);
		oDataOutputStream.writeByte(byBuffer[iOffset+5]);
		oDataOutputStream.writeByte(byBuffer[iOffset+4]);
		oDataOutputStream.writeByte(byBuffer[iOffset+3]);
		oDataOutputStream.writeByte(byBuffer[iOffset+2]);
		oDataOutputStream.writeByte(byBuffer[iOffset+1]);
		oDataOutputStream.writeByte(byBuffer[iOffset]);
		DataInputStream  oDataInputStream = getDataInputStream(oByteArrayOutputStream);
		return oDataInputStream.readDouble();
	}
	
	/**
	 * Wraps the bytes just written so that each reader above can decode them with DataInputStream.
	 */
	private DataInputStream  getDataInputStream(ByteArrayOutputStream  oByteArrayOutputStream)
	{
		byte[]  byBuffer = oByteArrayOutputStream.toByteArray();
		ByteArrayInputStream  oByteArrayInputStream = new ByteArrayInputStream(byBuffer);
		return new DataInputStream(oByteArrayInputStream);		
	}
	
	/**
	 * Gives the bytes taken by a default, minimum or maximum value: the type size from byte 5
	 * times the element count from bytes 6 and 7, so a FLOAT with 2 elements takes 4 × 2 = 8.
	 */
	private int getValueFieldLength(byte[]  byDataBuffer) throws IOException
	{
		int  iSizeOfDataType = getSizeOfDataType(byDataBuffer);
		int  iNoOfElements = getNoOfElements(byDataBuffer);
		return iSizeOfDataType * iNoOfElements;
	}
	
	private int getNoOfElements(byte[]  byDataBuffer) throws IOException
	{
		// Fixed index 6, the little-endian element count of field (5).
		return getUnsign16ValueFromBuffer(byDataBuffer, 6);
	}
	
	private int getSizeOfDataType(byte[]  byDataBuffer)
	{
		// Stays 0 for an unknown type code, which makes the value field length 0.
		int  iSize = 0;
		
		switch (byDataBuffer[5])
		{
		case 0:
			iSize = 1;
			break;
			
		case 1:
			iSize = 1;
			break;
			
		case 2:
			iSize = 1;
			break;
			
		case 3:
			iSize = 2;
			break;
			
		case 4:
			iSize = 2;
			break;
			
		case 5:
			iSize = 3;
			break;
			
		case 6:
			iSize = 3;
			break;
			
		case 7:
			iSize = 4;
			break;
			
		case 8:
			iSize = 4;
			break;
			
		case 9:
			iSize = 4;
			break;
			
		case 10:
			iSize = 8;
			break;
			
		// STRING and STRUCT count one byte per element, so their element count is their length in
		// bytes.
		case 11:
			iSize = 1;
			break;
			
		case 12:
			iSize = 2;
			break;
			
		case 13:
			iSize = 1;
			break;
			
		case 14:
			iSize = 2;
			break;
			
		default:
			break;
		}
		
		return iSize;
	}
	
	private boolean isDefaultValueAvailable(byte[]  byDataBuffer)
	{
		// Bit 0x04 of the flag byte marks a default value.
		int  iMask = getDefMinMaxMask(byDataBuffer);
		
		if ((iMask & 0x04) == 0)
			return false;
		return true;
	}
	
	private boolean isMinimumValueAvailable(byte[]  byDataBuffer)
	{
		int  iMask = getDefMinMaxMask(byDataBuffer);
		
		if ((iMask & 0x02) == 0)
			return false;
		return true;
	}
	
	private boolean isMaximumValueAvailable(byte[]  byDataBuffer)
	{
		int  iMask = getDefMinMaxMask(byDataBuffer);
		
		if ((iMask & 0x01) == 0)
			return false;
		return true;
	}
	
	private byte getDefMinMaxMask(byte[]  byDataBuffer)
	{
		// Index 16 is the byte after the four float bytes of the scaling factor, inside the five
		// bytes that getScalingFactorString skips.
		return byDataBuffer[16];
	}

	/**
	 * The first argument is the column width and the second is the text length; "Number" (6
	 * characters) in a width of 15 gets 9 spaces.
	 */
	private void writeSpaces(int  iStringLength, int  iLength, BufferedWriter oBufferedWriter) throws IOException
	{
		char  chSpace = 32;
		// At least one space, so a field that fills its column stays apart from the next one.
		int  iNoOfSpaces = Math.max(1, iStringLength - iLength); 
		for (int  i = 0; i < iNoOfSpaces; i++)
		{
			oBufferedWriter.write(chSpace);
		}
	}
	
	/**
	 * Progress window shown during an upload; JDialog(Frame, String) makes it modeless, so showing
	 * it in the constructor does not block the request chain.
	 */
	private class CProgressBarDlg extends JDialog 
	{
		private JProgressBar  m_oProgressBar;	

		private static final long serialVersionUID = 1L;
	    
		public CProgressBarDlg(Frame oFrame, int iMax)
		{
			super(oFrame, "Uploading Database");
			createControls(iMax);
			displayDialog(oFrame);
			// The user cannot close it; closeProgressBarDialog disposes it when the upload ends or
			// fails.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);			
		}

		public void  setValue(int  iValue)
		{
			m_oProgressBar.setValue(iValue);
		}

		private void createControls(int  iMax)
	    {        
			// Ranges from 0 to the record count; setValue gets m_iCount, which reaches one more
			// than the maximum on the last reply, and JProgressBar's model keeps the value within
			// its range.
			m_oProgressBar = new JProgressBar(0, iMax);
	        m_oProgressBar.setValue(0);
	        m_oProgressBar.setStringPainted(true);

	        JPanel panel = new JPanel();
	        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	        panel.add(m_oProgressBar);
	        setContentPane(panel);            
	    }
	    
	    private void  displayDialog(Frame oFrame)
	    {
			pack();  
			setLocationRelativeTo(oFrame);			
			// setVisible on a modeless dialog returns at once, so the constructor finishes and the
			// caller goes on to send the upload request.
			setVisible(true);
	    }
	}
}
