/*
 * Shows a 541x20 strip of draggable upward arrows, one for each of the two vertical cursors, and
 * keeps them in step with the shared IScopeModel. The arrows sit at absolute coordinates in a null
 * layout. The model's cursor positions, in pixels, place each arrow so that its stem is centred on
 * its cursor. Dragging an arrow moves it, clamps it to the strip and writes its centre back
 * through setVerticalCursorPosition on each drag step and again on release. The model's change
 * notification then repositions the arrows, and an arrow paints only while its cursor state is 1.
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

public class CDisplayXMarginPanel
  extends
    JPanel
  implements
    IScopeListener {

  public CDisplayXMarginPanel(IScopeModel oScopeModel) {
    m_oScopeModel = oScopeModel;
    // The width of 541 matches the horizontal span used for the time scale, and the null layout
    // leaves each arrow where setLocation puts it.
    setPreferredSize(new Dimension(m_iWidth, m_iHeight));
    setLayout(null);
    createArrowControls();
    // Must follow createArrowControls, because positioning reads the arrow array that it fills.
    updateCursorArrowPanelPositionsFromModel();
  }

  public void onScopeModelChanged(int iCauseOfChange) {
    switch (iCauseOfChange) {
      // A cursor move only needs the arrows relocated. Any other cause repaints the strip, so
      // arrows appear or vanish as the cursor state changes.
      case CHANGED_CURSORPOSITION:
        updateCursorArrowPanelPositionsFromModel();
        break;
      default:
        repaintPanel();
        break;
    }
  }

  private void createArrowControls() {
    // Two arrows labelled 1 and 2, whose index ties each one to its slot in the model's cursor
    // arrays.
    m_aoArrowPanelCursor = new CArrowPanelCursor[2];
    m_aoArrowPanelCursor[0] = new CArrowPanelCursor(0);
    m_aoArrowPanelCursor[0].setText("1");
    m_aoArrowPanelCursor[0].setColor(Color.BLUE);
    add(m_aoArrowPanelCursor[0]);
    m_aoArrowPanelCursor[1] = new CArrowPanelCursor(1);
    m_aoArrowPanelCursor[1].setText("2");
    m_aoArrowPanelCursor[1].setColor(Color.BLUE);
    add(m_aoArrowPanelCursor[1]);
  }

  private double calculateXScaling() {
    return (541.0 / 10.0)
        * (1.0 / m_oScopeModel.getTimebaseTimePerDivision());
  }

  private double calculateXTranslation(double dXScaling) {
    return m_oScopeModel.getTimebaseOffset() * dXScaling;
  }

  private void repaintPanel() {
    int iW = getWidth();
    int iH = getHeight();
    repaint(new Rectangle(iW, iH));
  }

  private void updateCursorArrowPanelPositionsFromModel() {
    // All arrows get the same 20-pixel width in CArrowPanel, so the first arrow's width serves for
    // both.
    int iW = m_aoArrowPanelCursor[0].getWidth();
    double[] adX = m_oScopeModel.getVerticalCursorPositions();
    // Each position is a pixel x, and the arrow's left edge sits half a width to its left so the
    // stem is centred: x 100 gives left edge 90. The model must supply no more than two positions.
    for (int iI = 0; iI < adX.length; iI++) {
      int iX = (int) adX[iI];
      m_aoArrowPanelCursor[iI].setLocation(iX - iW / 2, 0);
    }
  }

  private void updateModelFromTriggerArrowPanelPosition() {
    double dNew = calculateTriggerDelayFromTriggerArrowPanelPosition();
    m_oScopeModel.updateTriggerDelay(dNew);
  }

  private void updateModelFromTriggerArrowPanelPositionNoCommit() {
    double dNew = calculateTriggerDelayFromTriggerArrowPanelPosition();
    m_oScopeModel.updateTriggerDelayNoCommit(dNew);
  }

  private double calculateTriggerDelayFromTriggerArrowPanelPosition() {
    m_oArrowPanelTrigger.getLocation();
    double dW = m_oArrowPanelTrigger.getWidth();
    double dXNew = (m_oArrowPanelTrigger.getXNew() + dW / 2) * -1.0;
    double dXScaling = calculateXScaling();
    double dXTranslation = calculateXTranslation(dXScaling);
    double dXSum = dXNew + dXTranslation;
    double dNew = dXSum / dXScaling;
    return dNew;
  }

  private void updateModelFromCursorArrowPanelPosition(int iCursor) {
    int iNew = calculateCursorPositionFromCursorArrowPosition(iCursor);
    m_oScopeModel.setVerticalCursorPosition(iCursor, iNew);
  }

  private int calculateCursorPositionFromCursorArrowPosition(int iCursor) {
    double dW = m_aoArrowPanelCursor[iCursor].getWidth();
    // Uses the left edge recorded at the last press or drag, not getLocation, plus half the width:
    // left edge 90 with width 20 gives 100, truncated to int.
    double dX = m_aoArrowPanelCursor[iCursor].getXNew() + dW / 2.0;
    int iX = (int) dX;
    return iX;
  }

  private abstract class CArrowPanel extends JPanel {

    public CArrowPanel() {
      // Fixed 20x20 size, which the null-layout parent keeps as set.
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
      // Draws an upward arrow: a filled triangle with its tip at (10,0) and a stem from (10,8)
      // down to the bottom edge, with the label beside the stem.
      oArrow.moveTo(5.0f, 8.0f);
      oArrow.lineTo(10.0f, 0.0f);
      oArrow.lineTo(15.0f, 8.0f);
      oArrow.lineTo(5.0f, 8.0f);
      oArrow.moveTo(10.0f, 8.0f);
      oArrow.lineTo(10.0f, 20.0f);
      oArrow.closePath();
      oGraphics2D.draw(oArrow);
      oGraphics2D.fill(oArrow);
      oGraphics2D.drawString(m_strText, 14.0f, 20.0f);
    }

    /**
     * Called on mouse release.
     */
    public abstract void updateModel();

    /**
     * Called on every drag step while the arrow moves.
     */
    public abstract void updateModelNoCommit();

    /**
     * Left edge from the last drag step, or the location captured at the last press.
     */
    public int getXNew() {
      return m_iXNew;
    }

    private void addListeners() {
      addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent oEvent) {
          // Grab point inside the arrow, which lets the arrow follow the pointer without jumping.
          m_iX1 = oEvent.getX();
          // a click without dragging keeps the current position
          m_iXNew = getLocation().x;
        }
        public void mouseReleased(MouseEvent oEvent) {
          updateModel();
        }
      });
      addMouseMotionListener(new MouseMotionAdapter() {
        public void mousePressed(MouseEvent oEvent) {
          m_iX1 = oEvent.getX();
        }
        public void mouseDragged(MouseEvent oEvent) {
          Point oLP = getLocation();
          m_iX0 = oLP.x;
          int iX = oEvent.getX();
          // Event coordinates are relative to the arrow, which moves each step, so adding the
          // pointer's offset from the grab point to the current left edge keeps the grab point
          // under the pointer.
          m_iXNew = m_iX0 + iX - m_iX1;
          int iDPW = CDisplayXMarginPanel.this.getWidth();
          int iTW = CArrowPanel.this.getWidth();
          // Clamps the left edge so the arrow's centre stays inside the strip; with a strip width
          // of 541 and an arrow width of 20, the left edge stays within -10 to 531.
          m_iXNew = Math.max(m_iXNew, 0 - iTW / 2);
          m_iXNew = Math.min(m_iXNew, iDPW - iTW / 2);
          setLocation(m_iXNew, 0);
          // The model is updated live during the drag, and mouseReleased then calls updateModel
          // for the final position.
          updateModelNoCommit();
        }

        // Left edge at the time of the current drag event.
        private int m_iX0;
      });
    }

    private int m_iX1;

    private int m_iXNew;

    private String m_strText = "?";

    private Color m_oColor = Color.BLACK;
  }

  private class CArrowPanelCursor extends CArrowPanel {

    public CArrowPanelCursor(int iIndex) {
      super();
      m_iIndex = iIndex;
    }
    public void paint(Graphics oGraphics) {
      int[] aiCursorState = m_oScopeModel.getCursorState();
      // only shown while vertical cursors are active
      if (aiCursorState[m_iIndex] == 1) {
        super.paint(oGraphics);
      }
    }
    /**
     * Both variants write the same cursor position, so the model receives it on every drag step
     * and again on release.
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

  private class CArrowPanelTrigger extends CArrowPanel {

    public CArrowPanelTrigger() {
      super();
    }
    public void updateModel() {
      updateModelFromTriggerArrowPanelPosition();
    }
    public void updateModelNoCommit() {
      updateModelFromTriggerArrowPanelPositionNoCommit();
    }

    private static final long serialVersionUID = 1L;
  }

  private IScopeModel m_oScopeModel;
  /**
   * Matches the 541-pixel span in which the vertical cursor positions are measured.
   */
  private int m_iWidth = 541;
  private int m_iHeight = 20;
  private CArrowPanelCursor[] m_aoArrowPanelCursor;
  private CArrowPanelTrigger m_oArrowPanelTrigger;
  private static final long serialVersionUID = 1L;

}
