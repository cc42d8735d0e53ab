/*
 * Writes a plain-text record of parameter events to one log file while attached to an event
 * source. startLogging opens the file and then registers this object with the IEventLoggable.
 * After that, logEvent writes a block of lines for each event and logMessage writes free lines.
 * stopLogging unregisters before flushing and closing, so later events do not reach a closed
 * writer. Both write methods need startLogging to have succeeded, because the writer is only
 * created there.
 */
package Custom;

import EventLogger.CEvent;
import EventLogger.IEventLoggable;
import EventLogger.IEventLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

// Class used to log a CT361 configuration download

public class CT361ConfigurationDownloadLogger implements IEventLogger
{
public CT361ConfigurationDownloadLogger(IEventLoggable oEventLoggable, String strLogFile)
	{
	m_oEventLoggable = oEventLoggable;
	m_strLogFile = strLogFile;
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
		JOptionPane.showMessageDialog(null, "IOException trying to log configuration download message!");
		}
	}

/**
 * Only write-request events get a real value, the first value string. Every other event type is
 * logged with "N/A".
 */
public void logEvent(CEvent oEvent)
	{
	String strEventType = oEvent.getEventTypeString();
	String strParameterName = oEvent.getName();
	String strParameterNumber = oEvent.getNumber();
	String strValue = "N/A";
	String[] aValueStrings = oEvent.getValueStrings();
	// Assumes getValueStrings returns a non-empty array whenever the event is a write request; no
	// null or length check is made.
	if (oEvent.getEventType() == CEvent.ET_PARAM_WRITE_REQUEST)
		strValue = aValueStrings[0];
	String strStatus = oEvent.getStatus();
	try
		{
		// Each event becomes four "key = value" lines followed by the blank separator line.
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
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to log configuration download event!");
		}
	}

public void startLogging()
	{
	try
		{
		// The file is opened before attaching, so events can only arrive once the writer exists.
		// If the open throws, attaching is skipped and only the dialog appears.
		openLogFile();
		attachLoggerToController();
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to start logging configuration download");
		}
	}

public void stopLogging()
	{
	try
		{
		detachLoggerFromController();
		closeLogFile();
		}
	catch(IOException oException)
		{
		JOptionPane.showMessageDialog(null, "IOException trying to stop logging configuration download");
		}
	}

private void openLogFile() throws IOException
	{
	// A FileWriter given only a path truncates an existing file, so each start produces a fresh
	// log.
	FileWriter oFileWriter = new FileWriter(m_strLogFile);
	m_oBufferedWriter = new BufferedWriter(oFileWriter);
	}

public void closeLogFile() throws IOException
	{
	// After close, the writer cannot be written to until startLogging creates a new one.
	m_oBufferedWriter.flush();
	m_oBufferedWriter.close();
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
}
