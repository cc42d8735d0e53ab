package GarneRel;

import java.io.File;
import java.util.Hashtable;

public class CGarneRelManager
{
	/**
	 * Lazily created, with no synchronisation, so getInstance should be called from one thread.
	 */
	private static CGarneRelManager s_oGarneRelManager = null;

	public static CGarneRelManager getInstance()
	{
		if (CGarneRelManager.s_oGarneRelManager == null)
		{
			CGarneRelManager.s_oGarneRelManager = new CGarneRelManager();
		}
		return CGarneRelManager.s_oGarneRelManager;
	}

	// Databases keyed by their lower-cased absolute file location
	private Hashtable<String, IGarneRel> m_oHashtableMotorDatabases;

	public CGarneRelManager()
	{
		m_oHashtableMotorDatabases = new Hashtable<String, IGarneRel>();
	}

	/**
	 * Paths differing only in case or in relative form map to the same database object, e.g.
	 * "db.xml", "DB.XML" and "../dir/db.xml" in one working directory "dir".
	 */
	public IGarneRel getGarneRel(String _strFileLocation)
	{
		String strNormalisedFileLocation = (new File(_strFileLocation)).getAbsoluteFile().toPath().normalize().toString();
		String strAbsoluteFileLocation = strNormalisedFileLocation.toLowerCase();
		IGarneRel oGarneRel = m_oHashtableMotorDatabases.get(strAbsoluteFileLocation);
		if (oGarneRel == null)
		{
			oGarneRel = new CGarneRel(strNormalisedFileLocation);
			m_oHashtableMotorDatabases.put(strAbsoluteFileLocation, oGarneRel);
		}
		return oGarneRel;
	}

}
