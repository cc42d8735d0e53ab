package DravaVik;

//	Callbacks for unit converter change notifications.
public interface IUnitConverterListener
{
	/**
	 * Fired by setUnitTypes after the unit set is replaced.
	 */
	public void onUnitsChanged();
	public void onUnitTypesChanged();
}
