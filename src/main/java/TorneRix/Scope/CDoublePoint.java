/*
 * Serializable point with double x and y coordinates, built on Point2D.Double.
 */
package TorneRix.Scope;

import java.awt.geom.Point2D;
import java.io.Serializable;

public class CDoublePoint extends Point2D.Double implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	public CDoublePoint() {
	}
	
	public CDoublePoint(double x, double y) {
		super(x, y);
	}		
}
