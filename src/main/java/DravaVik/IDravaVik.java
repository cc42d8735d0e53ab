/*
 * Describes a parameter database that is loaded from a named source and then queried by number,
 * name, index or an index pair. It also takes added parameters, notifies attached listeners, and
 * returns parameter lists in several sort orders.
 */
package DravaVik;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public interface IDravaVik
{
	public void load(String strDatabaseName) throws FileNotFoundException, IOException;
		
	public Vector<CControllerParameter> getParameters();
	public Vector<Integer> getParameterNumbers();
	public Vector<String> getParameterNames();
	public Vector<Integer> getParameterIndexes();
	public int getParameterNumberFromIndex1Index2(int iIndex1, int iIndex2);
	
	public boolean doesParameterExist(Integer iParameterNumber);
	
	public IControllerParameter getParameter(Integer oNumber);
	/**
	 * Lookups by name and by index declare CParameterNotFoundException, but lookup by number does
	 * not.
	 */
	public IControllerParameter getParameterByName(String strParameterName) throws CParameterNotFoundException;
	public IControllerParameter getParameterByIndex(Integer oIndex) throws CParameterNotFoundException;
	public int getNumberOfGroups();

	public void addParameter(CControllerParameter oControllerParameter);
	public int getSize();
	
	public void attachDravaVikListener(IDravaVikListener oIDravaVikListener);
	public void detachDravaVikListener(IDravaVikListener oIDravaVikListener);
	
	/**
	 * The sorted lists are returned as raw Vectors, so callers must cast their elements.
	 */
	public Vector getParametersSortedByName();
	public Vector getParametersSortedByNumber();
	public Vector getParametersSortedByComment();
	public Vector getParametersSortedByFunction();
}
