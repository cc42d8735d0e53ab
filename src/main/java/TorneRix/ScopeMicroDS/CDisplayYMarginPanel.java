/*
 * Shows a 20x541 strip beside the display holding right-pointing draggable arrows: two for the
 * horizontal cursors and four for the channel offsets. Model values place the arrows, and dragging
 * an arrow turns its position back into a model value, so each placement has an inverse here.
 * Cursor positions are pixel y values used directly. Offsets use 541/8 divided by the channel
 * scaling as pixels per value unit, measured from mid-height. Offsets are sent uncommitted while
 * dragging and committed on release, while cursor positions are set in both cases. Model
 * notifications move, show or hide the arrows and repaint the strip.
 */
package TorneRix.ScopeMicroDS;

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

public class CDisplayYMarginPanel
  extends
    JPanel
  implements
    IScopeListener {

  public CDisplayYMarginPanel(IScopeModel oScopeModel) {
    m_oScopeModel = oScopeModel;
    // Preferred, minimum and maximum sizes are all 20x541, so layouts keep the height equal to the
    // 541-pixel span that the offset mapping assumes.
    setPreferredSize(new Dimension(m_iWidth, m_iHeight));
    setMinimumSize(new Dimension(m_iWidth, m_iHeight));
    setMaximumSize(new Dimension(m_iWidth, m_iHeight));
    setLayout(null);
    createArrowControls();
    // Arrows are placed right after creation; offset arrow visibility is not set here and follows
    // the enable flags once an enable change arrives.
    updateOffsetArrowPanelPositionsFromModel();
    updateCursorArrowPanelPositionsFromModel();
  }

  public void onScopeModelChanged(int iCauseOfChange) {
    switch (iCauseOfChange) {
      case CHANGED_CHANNELENABLE:
        enableArrowControls();
        repaintPanel();
        break;
      case CHANGED_CHANNELSCALING:
      // Scaling changes also move the offset arrows, because the pixel distance of an offset
      // depends on the scaling.
      case CHANGED_CHANNELOFFSET:
        updateOffsetArrowPanelPositionsFromModel();
        repaintPanel();
        break;
      case CHANGED_CURSORSTATE:
      case CHANGED_CURSORPOSITION:
        updateCursorArrowPanelPositionsFromModel();
        repaintPanel();
      default:
        break;
    }
  }

  private void enableArrowControls() {
    // Each offset arrow's visibility follows its channel's enable flag, where 1 means shown.
    for (int iI = 0; iI < 4; iI++) {
      if (m_oScopeModel.getChannelEnable(iI) == 1) {
        m_aoArrowPanelOffset[iI].setVisible(true);
      } else {
        m_aoArrowPanelOffset[iI].setVisible(false);
      }
    }
  }

  private void repaintPanel() {
    int iW = getWidth();
    int iH = getHeight();
    repaint(new Rectangle(iW, iH));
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
    // Four offset arrows, one per channel, coloured like the traces in the display. No text is set
    // on them, so their label stays empty.
    m_aoArrowPanelOffset = new CArrowPanelOffset[4];
    for (int iI = 0; iI < 4; iI++) {
      m_aoArrowPanelOffset[iI] = new CArrowPanelOffset(iI);
      add(m_aoArrowPanelOffset[iI]);
    }
    Color oCYellow = new Color(0.0f, 0.5f, 0.0f);
    m_aoArrowPanelOffset[0].setColor(oCYellow);
    m_aoArrowPanelOffset[1].setColor(Color.RED);
    m_aoArrowPanelOffset[2].setColor(Color.MAGENTA);
    m_aoArrowPanelOffset[3].setColor(Color.BLUE);
  }

  private void updateOffsetArrowPanelPositionsFromModel() {
    for (int iI = 0; iI < 4; iI++) {
      int iTH = m_aoArrowPanelOffset[iI].getHeight();
      double dScaling = m_oScopeModel.getChannelScaling(iI);
      // Distance of the offset from the centre line at 67.625 / scaling pixels per value unit,
      // negated because screen y grows downward.
      double dY = -1.0 * (m_iHeight / 8.0 * (1.0 / dScaling))
          * m_oScopeModel.getChannelOffset(iI);
      // The centre of 270 (541 / 2 truncated) minus half the arrow height puts the stem on the
      // offset line. Scaling 2 and offset 1 give -33.8, truncated to -33, so the top edge lands at
      // 227 and the stem at 237.
      int iY = (int) dY + (int) (m_iHeight / 2.0) - iTH / 2;
      m_aoArrowPanelOffset[iI].setLocation(0, iY);
    }
  }

  private void updateModelFromOffsetArrowPanelPosition(int iChannel) {
    double dNew = calculateOffsetFromArrowPanelPosition(iChannel);
    // Used on release; the NoCommit variant below is used during a drag.
    m_oScopeModel.updateChannelOffset(iChannel, dNew);
  }

  private void updateModelFromOffsetArrowPanelPositionNoCommit(int iChannel) {
    double dNew = calculateOffsetFromArrowPanelPosition(iChannel);
    m_oScopeModel.updateChannelOffsetNoCommit(iChannel, dNew);
  }

  private double calculateOffsetFromArrowPanelPosition(int iChannel) {
    Point oLP = m_aoArrowPanelOffset[iChannel].getLocation();
    double dH = m_aoArrowPanelOffset[iChannel].getHeight();
    // Arrow centre relative to the mid-height of 270.5, positive downward.
    double dLCY = (oLP.y + dH / 2) - m_iHeight / 2.0;
    double dScaling = m_oScopeModel.getChannelScaling(iChannel);
    double dPixelPerDivision = m_iHeight / 8.0 * (1.0 / dScaling);
    // Inverse of the placement above: top edge 227 with scaling 2 gives a centre of -33.5, which
    // becomes 33.5 / 33.8125, about 0.99. Integer truncation therefore makes a round trip slightly
    // inexact.
    double dNew = -1.0 * dLCY / dPixelPerDivision;
    return dNew;
  }

  private void updateCursorArrowPanelPositionsFromModel() {
    int iH = m_aoArrowPanelCursor[0].getHeight();
    double[] adY = m_oScopeModel.getHorizontalCursorPositions();
    for (int iI = 0; iI < adY.length; iI++) {
      // Each position is a pixel y, and the arrow's top edge sits half a height above it so the
      // stem lies on the cursor line. The model must supply no more than two positions.
      int iY = (int) adY[iI];
      m_aoArrowPanelCursor[iI].setLocation(0, iY - iH / 2);
    }
  }

  private void updateModelFromCursorArrowPanelPosition(int iCursor) {
    int iNew = calculateCursorPositionFromCursorArrowPosition(iCursor);
    m_oScopeModel.setHorizontalCursorPosition(iCursor, iNew);
  }

  private int calculateCursorPositionFromCursorArrowPosition(int iCursor) {
    Point oLP = m_aoArrowPanelCursor[iCursor].getLocation();
    double dH = m_aoArrowPanelCursor[iCursor].getHeight();
    // Reads the arrow's current location, which the drag handler has already set, and returns its
    // vertical centre truncated to int.
    double dY = oLP.y + dH / 2.0;
    int iY = (int) dY;
    return iY;
  }

  private abstract class CArrowPanel extends JPanel {

    public CArrowPanel() {
      setSize(20, 20);
      addListeners();
    }

    public void setText(String strText) {
      m_strText = strText;
    }

    public void setColor(Color oColor) {
      m_oColor = oColor;
    }

    public void paint(Graphics oGraphics) {
      Graphics2D oGraphics2D = (Graphics2D) oGraphics;
      oGraphics2D.setColor(m_oColor);
      oGraphics2D.setStroke(new BasicStroke(1.0f));
      GeneralPath oArrow = new GeneralPath(GeneralPath.WIND_NON_ZERO);
      // Draws a right-pointing arrow: a filled triangle with its tip at (20,10) and a stem from
      // its base to the left edge, with the label above the stem.
      oArrow.moveTo(12.0f, 5.0f);
      oArrow.lineTo(20.0f, 10.0f);
      oArrow.lineTo(12.0f, 15.0f);
      oArrow.lineTo(12.0f, 5.0f);
      oArrow.moveTo(12.0f, 10.0f);
      oArrow.lineTo(0.0f, 10.0f);
      oArrow.closePath();
      oGraphics2D.draw(oArrow);
      oGraphics2D.fill(oArrow);
      oGraphics2D.drawString(m_strText, 5.0f, 8.0f);
    }

    public abstract void updateModel();

    public abstract void updateModelNoCommit();

    private void addListeners() {
      addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent oEvent) {
          // Grab point inside the arrow, used by the drag handler to keep that point under the
          // pointer.
          m_iY1 = oEvent.getY();
        }
        public void mouseReleased(MouseEvent oEvent) {
          updateModel();
        }
      });
      addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent oEvent) {
          Point oLP = getLocation();
          m_iY0 = oLP.y;
          int iY = oEvent.getY();
          // Event y is relative to the arrow, so the pointer's offset from the grab point is added
          // to the current top edge.
          int iDragNew = m_iY0 + iY - m_iY1;
          int iDH = CDisplayYMarginPanel.this.getHeight();
          int iTH = CArrowPanel.this.getHeight();
          // Keeps the arrow's centre inside the strip; with a height of 541, the top edge stays
          // within -10 to 531.
          iDragNew = Math.max(iDragNew, 0 - iTH / 2);
          iDragNew = Math.min(iDragNew, iDH - iTH / 2);
          setLocation(0, iDragNew);
          // Live update on each step; mouseReleased calls updateModel for the final position.
          updateModelNoCommit();
        }
        private int m_iY0;
      });
    }

    private int m_iY1;

    private Color m_oColor = Color.BLACK;

    private String m_strText = "";

  }

  private class CArrowPanelCursor extends CArrowPanel {

    public CArrowPanelCursor(int iIndex) {
      super();
      m_iIndex = iIndex;
    }
    public void paint(Graphics oGraphics) {
      int[] aiCursorState = m_oScopeModel.getCursorState();
      // only shown while horizontal cursors are active
      if (aiCursorState[m_iIndex] == 2) {
        super.paint(oGraphics);
      }
    }
    /**
     * Both variants set the horizontal cursor position directly, so the model sees every drag
     * step.
     */
    public void updateModel() {
      updateModelFromCursorArrowPanelPosition(m_iIndex);
    }
    public void updateModelNoCommit() {
      updateModelFromCursorArrowPanelPosition(m_iIndex);
    }

    private int m_iIndex;
    private static final long serialVersionUID = 1L;
  }

  private class CArrowPanelOffset extends CArrowPanel {

    public CArrowPanelOffset(int iChannel) {
      super();
      m_iIndex = iChannel;
    }
    /**
     * Release commits the offset, while dragging sends uncommitted updates.
     */
    public void updateModel() {
      updateModelFromOffsetArrowPanelPosition(m_iIndex);
    }
    public void updateModelNoCommit() {
      updateModelFromOffsetArrowPanelPositionNoCommit(m_iIndex);
    }

    private int m_iIndex;
    private static final long serialVersionUID = 1L;
  }

  private IScopeModel m_oScopeModel;
  private int m_iWidth = 20;
  /**
   * Height of the 541-pixel span that the offset mapping splits into 8 divisions.
   */
  private int m_iHeight = 541;
  private CArrowPanelCursor[] m_aoArrowPanelCursor;
  private CArrowPanelOffset[] m_aoArrowPanelOffset;
  private static final long serialVersionUID = 1L;

}
