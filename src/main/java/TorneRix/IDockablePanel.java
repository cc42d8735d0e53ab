/*
 * Contract every CUndockableTabbedPane tab meets: close hook plus the values its lookups compare.
 */
package TorneRix;

import Controller.IController;

public interface IDockablePanel 
{
    public void onClose();
    public IController getController();
    public String getNodeLabel();
    public String getIdentifier();
}
