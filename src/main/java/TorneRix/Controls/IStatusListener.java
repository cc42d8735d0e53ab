package TorneRix.Controls;

/**
 * Interface for classes that can act as status listeners to graphical controls.
 *
 */
public interface IStatusListener {

    /**
     * Interface for updating the status string.
     */
    public void updateStatusString(String a_oStatusString);
}
