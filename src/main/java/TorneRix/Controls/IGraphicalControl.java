package TorneRix.Controls;

/**
 * Interface for all GUI controls that communicate with the controller.
 *
 */
public interface IGraphicalControl {

    /**
     * Interface for registering a status listener
     */
    public void setStatusListener(IStatusListener a_oStatusListener);

    /**
     * Interface for executing a read request.
     */
    public void executeReadRequest();

    /**
     * Interface for executing a write request.
     */
    public void executeWriteRequest();

    /**
     * Interface for checking if a request is outstanding for this control.
     */
    public boolean isRequestOutstanding();
}
