/*
 * Loads event codes from T361EventCodes.txt in the configured directory into a table keyed by
 * code, and turns codes into description strings. getInstance builds one shared table the first
 * time it is called, and the constructor runs load at once. A missing or unreadable file is
 * reported with a message dialog rather than thrown. The table is created before the file is
 * opened, so a missing file leaves it empty and every lookup returns "unknown".
 */
package Custom;

import TorneRix.CApplicationOptionsRegistry;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class CT361EventTable {

	/**
	 * Rebuilt from scratch by each load call; when a code appears twice in the file, put keeps the
	 * later line.
	 */
	private Hashtable<Integer, CT361Event> m_oEventHashtable;
	
	private static CT361EventTable s_oEventTable = null;
	
	public static CT361EventTable getInstance() {
		if (s_oEventTable == null) {
			s_oEventTable = new CT361EventTable();
		}
		return s_oEventTable;
	}
	
	public CT361EventTable() {
		try {
			load();
		}	
		catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "FileNotFoundException occurred loading Event Table.");
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(null, "IOException occurred loading Event Table.");
		}	
	}
	
	/**
	 * Skips lines starting with ";" or holding only whitespace, and turns each other line into one
	 * entry, for example "12 Door open" gives 12 mapped to "Door open". A ";" after leading spaces
	 * does not mark a comment.
	 */
	public void load() throws FileNotFoundException, IOException {
		
		// Construct path/file and try to open file.
		String strConfigDirectory = CApplicationOptionsRegistry.getInstance().getConfigurationDirectory();
		String strFileName = strConfigDirectory + "/" + "T361" + "EventCodes" + ".txt";
		
		// Initialise hashtable ready for loading.
		m_oEventHashtable = new Hashtable<Integer, CT361Event>();
		
		// Open file.
		FileReader oFileReader = new FileReader(strFileName);
		// Create buffered reader.
		BufferedReader oFileBufferedReader = new BufferedReader(oFileReader);

		String strLine = oFileBufferedReader.readLine();       
		
		// Keep reading file until end of file reached.
		while (strLine != null) {
			
			// Strip out comment and blank lines.
			while (strLine != null && (strLine.startsWith(";") || strLine.trim().length() == 0)) {
				strLine = oFileBufferedReader.readLine();       		
			}
			// The file ended while comment or blank lines were being skipped, so there is no line
			// left to parse.
			if (strLine == null) {
				break;
			}
			
			// Have non-comment line, so retrieve table entry.
			StringTokenizer oStringTokenizer = new StringTokenizer(strLine);

			int iEventNumber = getEventNumber(oStringTokenizer);
			String strEventString = getEventString(oStringTokenizer);

			CT361Event oT361Event = new CT361Event(iEventNumber, strEventString);

			// Add to hashtable.
			Integer oEventNumber = new Integer(iEventNumber);
			m_oEventHashtable.put(oEventNumber, oT361Event);
			
			strLine = oFileBufferedReader.readLine();        		
		}
	}
	
	private class CT361Event {
		
		private int m_iNumber;
		private String m_strEventString;
		
		public int getNumber() {
			return m_iNumber;
		}
		
		public String getEventString() {
			return m_strEventString;
		}
		
		public CT361Event(int iNumber, String strEventString) {
			m_iNumber = iNumber;
			m_strEventString = strEventString;
		}
	}
	
	private String getEventString(StringTokenizer oStringTokenizer) {
		// Get event string, delimited by a tab.
		String strEventString = oStringTokenizer.nextToken("\t\n\r\f");
		strEventString = strEventString.trim();
		return strEventString;

	}
	
	private int getEventNumber(StringTokenizer oStringTokenizer) {
		
		String strNumber = oStringTokenizer.nextToken(" \t\n\r\f").toLowerCase();
		// parseInt throws NumberFormatException when the first token is not a decimal integer.
		return Integer.parseInt(strNumber);
	}	
		
	/**
	 * Public lookup, separate from the private tokenizer overload, returning "unknown" for any
	 * code not loaded.
	 */
	public String getEventString(int i_iEventCode) {
		String strEventString;
		
		// Generate hashtable key.
		Integer oEventCode = new Integer(i_iEventCode);
		
		// Assign default string value.
		strEventString = "unknown";
		
		// Get corresponding event from hashtable.
		CT361Event oT361Event = m_oEventHashtable.get(oEventCode);
		if (oT361Event != null) {
			strEventString = oT361Event.getEventString();
		
		}
		
		return strEventString;	
	}
	
}
