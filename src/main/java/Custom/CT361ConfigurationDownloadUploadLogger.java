/*
 * Records parameter events from an event source into two text files: a full log of every event and
 * an error log of events whose status is not acknowledged. startLogging opens the main log,
 * attaches to the IEventLoggable, then opens the error log. stopLogging detaches first and then
 * closes both files. For each event, logEvent writes a five-line block to the main log. When a
 * status other than "N/A" lacks "Controller ACK", it also adds one line to the error log. Both
 * files start empty on every start, because FileWriter is given only a path.
 */
package Custom;

import EventLogger.CEvent;
import EventLogger.IEventLoggable;
import EventLogger.IEventLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

// Class used to log a CT361 configuration download or upload

public class CT361ConfigurationDownloadUploadLogger implements IEventLogger
{
public CT361ConfigurationDownloadUploadLogger(IEventLoggable oEventLoggable, String strLogFile, String strErrorLogFile)
	{
	m_oEventLoggable = oEventLoggable;
	m_strLogFile = strLogFile;
	m_strErrorLogFile = strErrorLogFile;
	}

// Logs one message
public void logMessage(String strMessage)
	{
	try
		{
		m_oBufferedWriter.write(strMessage);
		m_oBufferedWriter.newLine();
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to log configuration download or upload message!");
		}
	}

/**
 * The value is the first value string for write requests and, when the array is non-null, for read
 * replies; other event types log "N/A".
 */
public void logEvent(CEvent oEvent)
	{
	String strEventType = oEvent.getEventTypeString();
	String strParameterName = oEvent.getName();
	String strParameterNumber = oEvent.getNumber();
	String strValue = "N/A";
	String[] aValueStrings = oEvent.getValueStrings();
	if (oEvent.getEventType() == CEvent.ET_PARAM_WRITE_REQUEST)
		strValue = aValueStrings[0];
	
	// For CT361 configuration upload
	if (aValueStrings != null)
		{
		if (oEvent.getEventType() == CEvent.ET_PARAM_READ_REPLY)
			strValue = aValueStrings[0];
		}
	
	String strStatus = oEvent.getStatus();
	try
		{
		m_oBufferedWriter.write("Parameter Name = " + strParameterName);
		m_oBufferedWriter.newLine();
		m_oBufferedWriter.write("Parameter Number = " + strParameterNumber);
		m_oBufferedWriter.newLine();
		m_oBufferedWriter.write("Value = " + strValue);
		m_oBufferedWriter.newLine();
		m_oBufferedWriter.write("Status = " + strStatus);
		m_oBufferedWriter.newLine();
		
		// Make an empty line between items
		m_oBufferedWriter.newLine();
		
		// String.matches tests the whole status against a regex. The "N/A" check therefore skips
		// error logging only for that exact text, and ".*Controller ACK.*" accepts any status
		// containing that phrase. For example, status "Timeout" on parameter P writes "Error with
		// P: Timeout".
		if (!strStatus.matches("N/A"))  	// status available 
			{
			if (!strStatus.matches(".*Controller ACK.*"))			// status not ok, report error 
			{
			m_oBufferedErrorLogWriter.write("Error with " + strParameterName + ": " + strStatus);
			m_oBufferedErrorLogWriter.newLine();
				}
			}
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to log configuration download or upload event!");
		}
	}

public void startLogging()
	{
	try
		{
		openLogFile();
		attachLoggerToController();
		// If openLogFile throws, neither attaching nor opening the error log happens, and only the
		// dialog is shown.
		openErrorLogFile();
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to start logging configuration download or upload ");
		}
	}

public void stopLogging()
	{
	try
		{
		// Detaching first stops further logEvent calls before the writers close. An exception
		// while closing the main log skips closing the error log.
		detachLoggerFromController();
		closeLogFile();
		closeErrorLogFile();
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to stop logging configuration download or upload ");
		}
	}

private void openLogFile() throws IOException
	{
	FileWriter oFileWriter = new FileWriter(m_strLogFile);
	m_oBufferedWriter = new BufferedWriter(oFileWriter);
	}

public void closeLogFile() throws IOException
	{
	m_oBufferedWriter.flush();
	m_oBufferedWriter.close();
	}

private void openErrorLogFile() throws IOException
	{
	FileWriter oFileWriter = new FileWriter(m_strErrorLogFile);
	m_oBufferedErrorLogWriter = new BufferedWriter(oFileWriter);
	}

public void closeErrorLogFile() throws IOException
	{
	m_oBufferedErrorLogWriter.flush();
	m_oBufferedErrorLogWriter.close();
	}

private void attachLoggerToController()
	{
	m_oEventLoggable.attachEventLogger(this);
	}

private void detachLoggerFromController()
	{
	m_oEventLoggable.detachEventLogger(this);
	}

// Member variables
private IEventLoggable m_oEventLoggable;
private BufferedWriter m_oBufferedWriter;
private String m_strLogFile;
private BufferedWriter m_oBufferedErrorLogWriter;
private String m_strErrorLogFile;

}
