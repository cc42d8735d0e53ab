/*
 * Draws a vertical margin strip holding draggable arrows for four channel offsets and two
 * horizontal cursors. Model change events move the arrows to pixel rows derived from channel
 * offset and scaling or from cursor positions, and hide the offset arrows of disabled channels.
 * Dragging an arrow moves it vertically and sends the derived value to the model without commit on
 * each step, then commits on release. All arrows obey one enable flag set from the trigger mode.
 * Each arrow is a 20-by-20 child panel whose tip sits at its vertical centre, so conversions add
 * or subtract half its height.
 */
package TorneRix.Scope;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

/**
 * Paint the markers in the margin
 *
 */
public class CDisplayYMarginPanel extends JPanel implements IScopeListener {
	private IScopeModel m_oScopeModel;
	private int m_iWidth = 20;
	/**
	 * Nominal height in pixels; the offset conversions split it into 8 divisions around its
	 * midpoint.
	 */
	private int m_iHeight = 541;
	private CArrowPanelCursor[] m_aoArrowPanelCursor;
	private CArrowPanelOffset[] m_aoArrowPanelOffset;
	private boolean m_bEnableArrows = true;
	private static final long serialVersionUID = 1L;
	

	public CDisplayYMarginPanel(IScopeModel oScopeModel) {
		m_oScopeModel = oScopeModel;
		
		setPreferredSize(new Dimension(m_iWidth, m_iHeight));
		// Fixing the minimum, preferred and maximum size keeps a layout manager from stretching
		// the strip.
		setMinimumSize(new Dimension(m_iWidth, m_iHeight));
		setMaximumSize(new Dimension(m_iWidth, m_iHeight));
		// Null layout so the arrows keep the positions set with setLocation.
		setLayout(null);
		
		createArrowControls();
		updateOffsetArrowPanelPositionsFromModel(); 
		updateCursorArrowPanelPositionsFromModel();	
	}


	// Implementation of IScopeListener interface
	public void onScopeModelChanged(int iChangeEvent) {
		// Only the cases below that call repaintPanel repaint; a trigger mode change only updates
		// the enable flag.
		switch(iChangeEvent) {
			case CHANGED_CHANNELENABLE:						// Offset arrows may need showing or hiding
				enableArrowControls();
				repaintPanel();
				break;
			case CHANGED_CHANNELSCALING:						// Offset arrows may have moved
			case CHANGED_CHANNELOFFSET:
				updateOffsetArrowPanelPositionsFromModel();
				repaintPanel();
				break;
			case CHANGED_TRIGGERMODE:
				readTriggerMode();
				break;
			case CHANGED_CURSORSTATE:
			case CHANGED_CURSORPOSITION:
				updateCursorArrowPanelPositionsFromModel();	
				repaintPanel();
				break;
		}
	}
	
	private void readTriggerMode() {
		// Modes 1 and 2 disable dragging and mode 3 enables it; other values leave the flag
		// unchanged.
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
	 * A channel enable of exactly 1 shows that channel's offset arrow, and any other value hides
	 * it. Until the first channel enable event, the arrows keep their default visibility.
	 */
	private void enableArrowControls() {
		for(int i = 0; i < 4; i++) {
			if(m_oScopeModel.getChannelEnable(i) == 1) {
				m_aoArrowPanelOffset[i].setVisible(true);
			}
			else {
				m_aoArrowPanelOffset[i].setVisible(false);
			}
		}
	}
	
	private void repaintPanel() {
		// Repaint the entire panel every time
		int iPanelWidth = getWidth();
		int iPanelHeight = getHeight();
		repaint(new Rectangle(iPanelWidth, iPanelHeight));
	}
	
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
				
		m_aoArrowPanelOffset = new CArrowPanelOffset[4];
		// Swing paints lower child indexes on top. With the cursors added first, they overlap
		// every offset arrow, and channel 3's arrow, added before the others, sits above channels
		// 2, 1 and 0.
		for(int iChannelCnt = 3; iChannelCnt >= 0; iChannelCnt--) {
			m_aoArrowPanelOffset[iChannelCnt] = new CArrowPanelOffset(iChannelCnt);
			add(m_aoArrowPanelOffset[iChannelCnt]);
		}

		// Offset arrows get colours but no label, so their text stays empty.
		Color oChannel0Color = new Color(0.0f, 0.5f, 0.0f);
		m_aoArrowPanelOffset[0].setColor(oChannel0Color);
		m_aoArrowPanelOffset[1].setColor(Color.RED);
		m_aoArrowPanelOffset[2].setColor(Color.MAGENTA);
		m_aoArrowPanelOffset[3].setColor(Color.BLUE);
		
/*		
Channel 1:  Dark Green
Channel 2:  Red
Channel 3:  Magenta
Channel 4:  Blue  

 */
	}
	


	/**
	 * For each channel, pixels per offset unit are an eighth of the height divided by the channel
	 * scaling. The offset is negated so positive values rise above the midpoint. For example,
	 * scaling 1 and offset 2 give 67.625 pixels per unit and a top edge of -135 + 270 - 10 = 125.
	 */
	private void updateOffsetArrowPanelPositionsFromModel() {
		int iChannelCnt;

		for(iChannelCnt = 0; iChannelCnt < 4; iChannelCnt++) {
			int iArrowHeight = m_aoArrowPanelOffset[iChannelCnt].getHeight();

			double dYVoltageScaling = m_oScopeModel.getChannelScaling(iChannelCnt);
			double dNoPixelsPerDivision = (m_iHeight / 8.0) * (1 / dYVoltageScaling);
			
			int iYPositionOffsetArrowPixels = (int)(-1.0 * m_oScopeModel.getChannelOffset(iChannelCnt) * dNoPixelsPerDivision) + (int)(m_iHeight / 2.) - iArrowHeight/2;
			m_aoArrowPanelOffset[iChannelCnt].setLocation(0, iYPositionOffsetArrowPixels);

		}	
	}	
	
	private void updateModelFromOffsetArrowPanelPosition(int iArrowIndex) {
		double dNewOffset = calculateOffsetFromArrowPanelPosition(iArrowIndex);
		m_oScopeModel.updateChannelOffset(iArrowIndex, dNewOffset);
	}
	
									
	private void updateModelFromOffsetArrowPanelPositionNoCommit(int iArrowIndex) {
		double dNewOffset = calculateOffsetFromArrowPanelPosition(iArrowIndex);
		m_oScopeModel.updateChannelOffsetNoCommit(iArrowIndex, dNewOffset);			
	}
	
	
	/**
	 * Inverse of the placement: the arrow's centre row is measured from the midpoint, negated and
	 * divided by pixels per unit. A top edge of 125 gives centre 135 and -(135 - 270.5) / 67.625 =
	 * 2.004, just off 2 because placement truncated its terms to int.
	 */
	private double calculateOffsetFromArrowPanelPosition(int iArrowIndex) {
		Point oArrowPoint = m_aoArrowPanelOffset[iArrowIndex].getLocation();
		double dTriggerArrowX1 = (double)m_aoArrowPanelOffset[iArrowIndex].getHeight();
		double dTriggerArrowX2 = (double)oArrowPoint.y;
		double dTriggerArrowX = dTriggerArrowX2 + dTriggerArrowX1 / 2.;
		double dXYVoltageScaling = m_oScopeModel.getChannelScaling(iArrowIndex);
		double dNoPixelsPerDivision = (m_iHeight / 8.0) * (1 / dXYVoltageScaling);		
		double dNewOffset = -1.0 * (dTriggerArrowX - m_iHeight / 2.0) / dNoPixelsPerDivision;
		return dNewOffset;
	}
	
	/**
	 * Model horizontal cursor positions are pixel rows, and each arrow is centred on its row for
	 * as many positions as the model returns.
	 */
	private void updateCursorArrowPanelPositionsFromModel() {
		int iArrowHeight = m_aoArrowPanelCursor[0].getHeight();
		double[] adCursorY = m_oScopeModel.getHorizontalCursorPositions();
		for(int iCnt = 0; iCnt < adCursorY.length; iCnt++) {
			m_aoArrowPanelCursor[iCnt].setLocation(0, (int)adCursorY[iCnt] - iArrowHeight/2);
		}
	}
	
	private void updateModelFromCursorArrowPanelPosition(int iArrowIndex) {
		int iNewCursorDelay = calculateCursorPositionFromCursorArrowPosition(iArrowIndex);
		m_oScopeModel.setHorizontalCursorPosition(iArrowIndex, iNewCursorDelay);
	}	
	
	/**
	 * Returns the arrow's centre row as the cursor position, truncated to int.
	 */
	private int calculateCursorPositionFromCursorArrowPosition(int iArrowIndex) { 
		Point oArrowPoint = m_aoArrowPanelCursor[iArrowIndex].getLocation();
		double dCursorArrowY1 = (double)m_aoArrowPanelCursor[iArrowIndex].getHeight();
		return (int)(oArrowPoint.y + dCursorArrowY1 / 2.);
	}
	
	
	/**
	 * Base for one draggable marker. It paints a rightward arrow with an optional label and maps
	 * vertical drags onto the two model hooks.
	 */
	private abstract class CArrowPanel extends JPanel {
		/**
		 * Press y inside the arrow, the grab point for dragging.
		 */
		private int m_iY1;
		private Color m_oColor = Color.BLACK;
		private String m_strText = "";		
		
		public CArrowPanel() {
			setSize(20, 20);
			addListeners();
		}
		
		public void setText(String strText) { m_strText = strText; }
		
		public void setColor(Color oColor) { m_oColor = oColor; }
		
		/**
		 * The tip at (20, 10) lies on the vertical centre, matching the half-height offsets used
		 * when placing the arrow.
		 */
		public void paint(Graphics oGraphics) {
			Graphics2D g2d = (Graphics2D) oGraphics;
			g2d.setColor(m_oColor);
	      	BasicStroke basicStroke = new BasicStroke(1.0f);
			g2d.setStroke(basicStroke);
			GeneralPath oPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			// Draw an arrow pointing at the y axis
			oPath.moveTo(12, 5);
			oPath.lineTo(20, 10);
			oPath.lineTo(12, 15);
			oPath.lineTo(12, 5);
			oPath.moveTo(12, 10);
			oPath.lineTo(0, 10);
			oPath.closePath();
			g2d.draw(oPath);
			g2d.fill(oPath);		
			g2d.drawString(m_strText, 5.0f, 8.0f);
		}
		
		public abstract void updateModel();
		public abstract void updateModelNoCommit();
		
		private void addListeners() {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {
						m_iY1 = oMouseEvent.getY();
					}					
				}
				public void mouseReleased(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {
						updateModel();
					}					
				}
			});			
			
			addMouseMotionListener(new MouseMotionAdapter() {
				private int m_iY0;
				
				public void mouseDragged(MouseEvent oMouseEvent) {
					if(m_bEnableArrows) {					
						m_iY0 = getLocation().y;				
						int iYTemp = oMouseEvent.getY();
						// Event y is relative to the moving arrow, so the current top plus the
						// distance from the grab point gives the new top.
						int iYNew = m_iY0 + iYTemp - m_iY1;
						int iPanelHeight = CDisplayYMarginPanel.this.getHeight();
						int iArrowHeight = getHeight();
						// Keep the arrow tip within the margin panel
						iYNew = Math.min(Math.max(iYNew, 0 - iArrowHeight/2), iPanelHeight - iArrowHeight/2);
						setLocation(0, iYNew);
						// Live update on each step; mouseReleased makes the committing call.
						updateModelNoCommit();
					}										
				}
			});
		}
	}
	
	/**
	 * Cursor arrow for one model cursor index; painted only while that cursor's state is 2.
	 */
	private class CArrowPanelCursor extends CArrowPanel {
		private int m_iIndex;
		
		private static final long serialVersionUID = 1L;
		
		public CArrowPanelCursor(int iIndex) {
			super();
			m_iIndex = iIndex;
		}

		public void paint(Graphics oGraphics) {
			if(m_oScopeModel.getCursorState()[m_iIndex] == 2) {
				super.paint(oGraphics);
			}
		}
		
		public void updateModel() { updateModelFromCursorArrowPanelPosition(m_iIndex); }	
		/**
		 * Both hooks set the cursor position directly, so each drag step changes the model.
		 */
		public void updateModelNoCommit() { updateModelFromCursorArrowPanelPosition(m_iIndex); }
	}
	
	/**
	 * Offset arrow for the channel at m_iIndex: no-commit updates while dragging, committed on
	 * release.
	 */
	private class CArrowPanelOffset extends CArrowPanel {
		private int m_iIndex;
		
		private static final long serialVersionUID = 1L;
		
		public CArrowPanelOffset(int iIndex) {
			super();
			m_iIndex = iIndex;
		}		
		
		public void updateModel() { updateModelFromOffsetArrowPanelPosition(m_iIndex); }
		public void updateModelNoCommit() { updateModelFromOffsetArrowPanelPositionNoCommit(m_iIndex); }
	}
		
	
}
