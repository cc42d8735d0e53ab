/*
 * Draws a horizontal margin strip holding draggable arrow markers for the trigger delay and two
 * vertical cursors. The outer panel converts between model values and pixel positions. Model
 * change events reposition the arrows, and mouse drags on an arrow move it and write the derived
 * value back to the model. Each arrow is a 20-by-20 child panel placed absolutely, with its tip at
 * its horizontal centre, so every conversion adds or subtracts half the arrow width. Dragging
 * reports to the model on each move and commits on release, and all arrows share one enable flag
 * set from the trigger mode.
 */
package TorneRix.Scope;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

public class CDisplayXMarginPanel extends JPanel implements IScopeListener {
	private IScopeModel m_oScopeModel;
	/**
	 * Nominal strip width in pixels; the trigger and time scaling use this fixed value, not the
	 * laid-out width.
	 */
	private int m_iWidth = 541;
	private int m_iHeight = 20;
	private CArrowPanelCursor[] m_aoArrowPanelCursor;
	private CArrowPanelTrigger m_oArrowPanelTrigger;
	/**
	 * Read by every arrow's mouse handlers; while false, presses, drags and releases are ignored.
	 * Starts true.
	 */
	private boolean m_bEnableArrows = true;
	private static final long serialVersionUID = 1L;
	
	public CDisplayXMarginPanel(IScopeModel oScopeModel) {
		m_oScopeModel = oScopeModel;
				
		setPreferredSize(new Dimension(m_iWidth, m_iHeight));
		// Null layout so the arrows keep exactly the positions given by setLocation.
		setLayout(null);

		createArrowControls();
		// Positioning reads the arrows' sizes, so createArrowControls must run first.
		updateTriggerArrowPanelPositionFromModel();		
		updateCursorArrowPanelPositionsFromModel();
	}	
	
	// Implementation of IScopeListener interface
	public void onScopeModelChanged(int iChangeEvent) {
		// Events not listed here still fall through to the repaint below.
		switch(iChangeEvent) {
			case CHANGED_TRIGGERDELAY:
			case CHANGED_TIMEBASETIMEPERDIVISION:
			case CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN:
			case CHANGED_DATALOGGERFREQUENCY:
			case CHANGED_DATALOGGERDIVIDER:
				// A timebase or sampling change alters the pixel scale, so both kinds of marker
				// are moved.
				updateTriggerArrowPanelPositionFromModel();
				updateCursorArrowPanelPositionsFromModel();
				break;
			case CHANGED_TRIGGERMODE:
				readTriggerMode();
				break;
			case CHANGED_CURSORSTATE:
			case CHANGED_CURSORPOSITION:
				updateCursorArrowPanelPositionsFromModel();
				break;
		}		
		repaintPanel();
	}	
	
	private void readTriggerMode() {
		// Modes 1 and 2 disable dragging and mode 3 enables it; any other value leaves the flag as
		// it was.
		int iTriggerMode = m_oScopeModel.getTriggerMode();
		if(iTriggerMode == 1) {
			m_bEnableArrows = false;
		}
		else if(iTriggerMode == 2) {
			m_bEnableArrows = false;
		} 
		else if(iTriggerMode == 3) {
			m_bEnableArrows = true;
		}
	}	
		
	/**
	 * Array index of each cursor arrow matches the model cursor index passed to it.
	 */
	private void createArrowControls() {
		m_aoArrowPanelCursor = new CArrowPanelCursor[2];
		m_aoArrowPanelCursor[0] = new CArrowPanelCursor(0);  		
		m_aoArrowPanelCursor[0].setText("1");
		m_aoArrowPanelCursor[0].setColor(Color.BLUE);
		add(m_aoArrowPanelCursor[0]);
		m_aoArrowPanelCursor[1] = new CArrowPanelCursor(1);
		m_aoArrowPanelCursor[1].setText("2");
		m_aoArrowPanelCursor[1].setColor(Color.BLUE);
		add(m_aoArrowPanelCursor[1]);
		
		m_oArrowPanelTrigger = new CArrowPanelTrigger();
		m_oArrowPanelTrigger.setText("T");
		m_oArrowPanelTrigger.setColor(Color.ORANGE);
		add(m_oArrowPanelTrigger);		
	}

	private void updateTriggerArrowPanelPositionFromModel() {
		double dWidth = m_iWidth;
		int iArrowWidth = m_oArrowPanelTrigger.getWidth();
		int iTriggerDelay = m_oScopeModel.getTriggerDelay();
		double dXScaling = calculateXScaling();
		double dWindowLeftX = calculateXTranslation(dXScaling);
		// The negated sum of the delay and the window offset, in pixels, gives the tip position.
		// For example, 54.1 pixels per sample, first sample 0 and delay -5 put the tip at 270.5,
		// so the left edge is 270 - 10 = 260.
		double dXTriggerPos = (-1) * (iTriggerDelay * dXScaling + dWindowLeftX);		
		m_oArrowPanelTrigger.setLocation((int)dXTriggerPos - iArrowWidth/2, 0);		
	}

	/**
	 * Gives pixels per sample. Take a tenth of the width per division, multiply by the sample
	 * period (divider over frequency), and divide by the time per division. For example, width
	 * 541, divider 1, frequency 1000 and 0.001 per division give 54.1 * 0.001 / 0.001 = 54.1.
	 */
	private double calculateXScaling() {
		double dWidth = m_iWidth;
		// Scale the window by the number of points on the screen
		return ((dWidth / 10.)
			// Convert the sampling rate into a time rate
			* ((double)m_oScopeModel.getDataloggerDivider() / (double)m_oScopeModel.getDataloggerFrequency())
			// Convert into a time scale by scaling by the timebase
			* (1. / m_oScopeModel.getTimebaseTimePerDivision()));
	}
	
	/**
	 * Pixel offset of the first on-screen sample, subtracted in effect from every position
	 * computed from a sample count.
	 */
	private double calculateXTranslation(double dXScaling) {					
		// The total time offset is the uppermost x index * the scaling
		return m_oScopeModel.getTimebaseFirstSampleOnScreen() * dXScaling;
	}
		
	private void repaintPanel() {
		// Repaint the entire panel every time
		int iPanelWidth = getWidth();
		int iPanelHeight = getHeight();
		// A rectangle built from width and height alone sits at the origin, so this covers the
		// whole panel.
		repaint(new Rectangle(iPanelWidth, iPanelHeight));
	}

	/**
	 * Model cursor positions are already pixel columns, and each arrow is centred on its column.
	 * The loop follows the model array's length, which must not exceed the two arrows.
	 */
	private void updateCursorArrowPanelPositionsFromModel() {
		int iArrowWidth = m_aoArrowPanelCursor[0].getWidth();
		double[] adCursorX = m_oScopeModel.getVerticalCursorPositions();
		for(int iCnt = 0; iCnt < adCursorX.length; iCnt++) {
			m_aoArrowPanelCursor[iCnt].setLocation((int)adCursorX[iCnt] - iArrowWidth/2, 0);
		}
	}
	
	private void updateModelFromTriggerArrowPanelPosition() {
		int iNewTriggerDelay = calculateTriggerDelayFromTriggerArrowPanelPosition();		
		m_oScopeModel.updateTriggerDelay(iNewTriggerDelay);		
	}

	private void updateModelFromTriggerArrowPanelPositionNoCommit() {
		int iNewTriggerDelay = calculateTriggerDelayFromTriggerArrowPanelPosition();		
		m_oScopeModel.updateTriggerDelayNoCommit(iNewTriggerDelay);		
	}	
	
	/**
	 * Inverse of updateTriggerArrowPanelPositionFromModel: the tip x plus the window offset is
	 * negated and divided by pixels per sample. The int cast truncates toward zero, so a left edge
	 * of 260 at 54.1 pixels per sample gives -270 / 54.1 = -4.99, stored as -4.
	 */
	private int calculateTriggerDelayFromTriggerArrowPanelPosition() {
		double dTriggerArrowX1 = (double)m_oArrowPanelTrigger.getWidth();
		// Uses the left edge recorded at the last press or drag, which matches the current
		// location.
		double dTriggerArrowX2 = (double)m_oArrowPanelTrigger.getXNew();
		double dTriggerArrowX = dTriggerArrowX2 + dTriggerArrowX1 / 2.;
		
		double dXScaling = calculateXScaling();
		double dWindowLeftX = calculateXTranslation(dXScaling);		
		return (int)(-(dTriggerArrowX + dWindowLeftX)/ dXScaling);
	}
	
	private void updateModelFromCursorArrowPanelPosition(int iArrowIndex) {		
		int iNewCursorDelay = calculateCursorPositionFromCursorArrowPosition(iArrowIndex);
		m_oScopeModel.setVerticalCursorPosition(iArrowIndex, iNewCursorDelay);
	}	
	
	/**
	 * The tip column, from the left edge recorded by the mouse handlers, becomes the cursor's
	 * pixel position unchanged.
	 */
	private int calculateCursorPositionFromCursorArrowPosition(int iArrowIndex) {
		double dCursorArrowX1 = (double)m_aoArrowPanelCursor[iArrowIndex].getWidth();
		double dCursorArrowX2 = (double)m_aoArrowPanelCursor[iArrowIndex].getXNew();
		return (int)(dCursorArrowX2 + dCursorArrowX1 / 2.);
	}
	
	
	/**
	 * Base for one draggable marker. It paints an upward arrow in its colour with a label and
	 * turns mouse gestures into model updates through the two abstract hooks.
	 */
	private abstract class CArrowPanel extends JPanel {
		/**
		 * Press x inside the arrow, used as the grab point while dragging.
		 */
		private int m_iX1;
		/**
		 * Left edge set on press and after each drag step; the outer panel's conversions read it
		 * back.
		 */
		private int m_iXNew;
		private String m_strText = "?";
		private Color m_oColor = Color.BLACK;
				
		public int getXNew() { return m_iXNew; }
		
		public CArrowPanel() {
			setSize(20, 20);
			addListeners();
		}
		
		public void setText(String strText) { m_strText = strText; }
		
		public void setColor(Color oColor) { m_oColor = oColor; }
		
		/**
		 * The tip at (10, 0) lies on the arrow's horizontal centre, matching the half-width
		 * offsets used when placing it.
		 */
		public void paint(Graphics oGraphics) {
			Graphics2D g2d = (Graphics2D) oGraphics;
			g2d.setColor(m_oColor);
	      	BasicStroke basicStroke = new BasicStroke(1.0f);
			g2d.setStroke(basicStroke);
			GeneralPath oPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			// Draw an arrow up pointing at the top of the window
			oPath.moveTo(5, 8);
			oPath.lineTo(10, 0);
			oPath.lineTo(15, 8);
			oPath.lineTo(5, 8);
			oPath.moveTo(10, 8);
			oPath.lineTo(10, 20);
			oPath.closePath();
			g2d.draw(oPath);
			g2d.fill(oPath);
			g2d.drawString(m_strText, 14.0f, 20.0f);
		}
		
		/**
		 * Writes the arrow's value to the model with commit; called on release.
		 */
		public abstract void updateModel();
		/**
		 * Called on every drag step for live updates.
		 */
		public abstract void updateModelNoCommit();
		
		private void addListeners() {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {
						m_iX1 = oMouseEvent.getX();
						m_iXNew = getLocation().x;
					}					
				}
				public void mouseReleased(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {
						updateModel();
					}					
				}
			});

			addMouseMotionListener(new MouseMotionAdapter() {
				private int m_iX0;
				public void mousePressed(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {
						m_iX1 = oMouseEvent.getX();
					}					
				}
				public void mouseDragged(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {
						m_iX0 = getLocation().x;
						int iXTemp = oMouseEvent.getX();
						// Event x is relative to the arrow, which moves with the drag, so the
						// current left edge plus the distance from the grab point gives the new
						// left edge.
						m_iXNew = m_iX0 + iXTemp - m_iX1;
						int iPanelWidth = CDisplayXMarginPanel.this.getWidth();
						int iArrowWidth = getWidth();
						// Keep the arrow tip within the margin panel
						m_iXNew = Math.max(m_iXNew, 0 - iArrowWidth/2);
						// For a 20-pixel arrow the left edge is held within -10 .. width - 10, so
						// at width 541 the maximum is 531.
						m_iXNew = Math.min(m_iXNew, iPanelWidth - iArrowWidth/2);											
						setLocation(m_iXNew, 0);

						// Live update before release; the committing call comes from
						// mouseReleased.
						updateModelNoCommit();
					}					
				}
			});			
		}
	}

	/**
	 * Routes the hooks to the trigger delay: no-commit while dragging, commit on release.
	 */
	private class CArrowPanelTrigger extends CArrowPanel {		
		private static final long serialVersionUID = 1L;
		
		public CArrowPanelTrigger() {
			super();			
		}

		public void updateModel() { updateModelFromTriggerArrowPanelPosition(); }

		public void updateModelNoCommit() { updateModelFromTriggerArrowPanelPositionNoCommit(); }		
	}
	
	/**
	 * Cursor arrow bound to one model cursor index; painted only while that cursor's state is 1.
	 */
	private class CArrowPanelCursor extends CArrowPanel {
		private int m_iIndex;
		
		private static final long serialVersionUID = 1L;
		
		public CArrowPanelCursor(int iIndex) {
			super();			
			m_iIndex = iIndex;
		}
		
		public void paint(Graphics oGraphics) {
			if(m_oScopeModel.getCursorState()[m_iIndex] == 1) {
				super.paint(oGraphics);
			}
		}		
		
		public void updateModel() { updateModelFromCursorArrowPanelPosition(m_iIndex); }

		/**
		 * Both hooks set the cursor position, so every drag step moves the model cursor.
		 */
		public void updateModelNoCommit() { updateModelFromCursorArrowPanelPosition(m_iIndex); }		
	}	
}
