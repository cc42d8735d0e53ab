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
	 * "db.xml" and "DB.XML" in one working directory.
	 */
	public IGarneRel getGarneRel(String _strFileLocation)
	{
		String strAbsoluteFileLocation = (new File(_strFileLocation)).getAbsolutePath().toLowerCase();
		IGarneRel oGarneRel = m_oHashtableMotorDatabases.get(strAbsoluteFileLocation);
		if (oGarneRel == null)
		{
			oGarneRel = new CGarneRel((new File(_strFileLocation)).getAbsolutePath());
			m_oHashtableMotorDatabases.put(strAbsoluteFileLocation, oGarneRel);
		}
		return oGarneRel;
	}

}
