/*
 * Callback with a single method, for objects attached through IGarneRel.attachStateListener.
 */
package GarneRel;

public interface IGarneRelStateListener
{
	public void onGarneRelSaved();
}
