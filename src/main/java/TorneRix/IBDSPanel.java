/*
 * Contract for panels that expose a single writeAll operation.
 */
package TorneRix;

public interface IBDSPanel 
{
    public void writeAll();
}
