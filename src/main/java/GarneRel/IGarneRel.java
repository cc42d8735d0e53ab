/*
 * Contract for a collection of motor records that can be counted, listed by name, looked up, added
 * to, deleted from and saved, with state listeners attached or detached.
 */
package GarneRel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public interface IGarneRel
{
	public void attachStateListener(IGarneRelStateListener _oSL);

	public void detachStateListener(IGarneRelStateListener _oSL);

	public void save() throws FileNotFoundException, IOException;

	public int getSize();

	public Vector<String> getMotorNames();

	public IMotor getMotor(String _strMotorName);

	/**
	 * Takes an int, while IMotor.getMotorID holds its value as a string, so a record whose
	 * getMotorID is "7" pairs with the argument 7.
	 */
	public IMotor getMotorByMotorID(int _ID);

	public void deleteMotor(String _strMotorName);

	public void addMotor(IMotor _oNewMotor);

	/**
	 * Returns true if the underlying motor database is writable; false otherwise.
	 */
	public boolean getWriteAccess();
}
