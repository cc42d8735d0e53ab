package DravaVik;

//	Callbacks for DravaVik change events.
public interface IDravaVikListener
{
	/**
	 * Called when the database contents change.
	 */
	public void onDravaVikUpdate();
}
