/*
 * Paints the scope's trace area as a transparent overlay: the active cursor lines first, then a
 * polyline for each of the four channels whose enable flag is 1, and last a dashed grid of 10 by 8
 * divisions. Every drawn value is read from the shared IScopeModel during paint, and no copy is
 * kept here. Time maps to x at 54.1 pixels per division and values map to y at 67.625 pixels per
 * division. Both factors are fixed numbers taken from a 541-pixel span, not from the panel's
 * current size. Model notifications that change any drawn element schedule a full repaint.
 */
package TorneRix.ScopeMicroDS;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public class CDisplayPanel
  extends
    JPanel
  implements
    IScopeListener {

  public CDisplayPanel(IScopeModel oScopeModel) {
    // Not opaque, so Swing paints whatever lies behind the panel and only the lines drawn here
    // cover it.
    setOpaque(false);
    m_oScopeModel = oScopeModel;
  }

  public void paint(Graphics oGraphics) {
    // Colour per channel index: 0 is dark green, 1 red, 2 magenta and 3 blue. The colour is set
    // before the enable check but is only used when the channel is plotted.
    Color oCYellow = new Color(0.0f, 0.5f, 0.0f);
    Color[] aoCColors = { oCYellow, Color.RED, Color.MAGENTA, Color.BLUE };
    Graphics2D oGraphics2D = (Graphics2D) oGraphics;
    drawVerticalCursorLines(oGraphics2D);
    drawHorizontalCursorLines(oGraphics2D);
    for (int iI = 0; iI < 4; iI++) {
      oGraphics2D.setColor(aoCColors[iI]);
      if (m_oScopeModel.getChannelEnable(iI) == 1) {
        plotChannel(oGraphics2D, iI);
      }
    }
    // The grid is drawn last so its dashed lines lie above the traces and cursors.
    drawGrid(oGraphics2D);
  }

  public void onScopeModelChanged(int iCauseOfChange) {
    // only changes that affect the plotted traces, cursors or grid trigger a repaint
    switch (iCauseOfChange) {
      case CHANGED_CHANNELENABLE:
      case CHANGED_CHANNELSCALING:
      case CHANGED_CHANNELOFFSET:
      case CHANGED_TRIGGERDELAY:
      case CHANGED_TIMEBASETIMEPERDIVISION:
      case CHANGED_TIMEBASEOFFSET:
      case CHANGED_CURSORSTATE:
      case CHANGED_CURSORPOSITION:
      case CHANGED_CHANNELDATA:
        repaintDisplay();
        break;
      default:
        break;
    }
  }

  private void repaintDisplay() {
    int iW = getWidth();
    int iH = getHeight();
    // Rectangle(width, height) starts at 0,0, so the whole panel is marked for repainting.
    repaint(new Rectangle(iW, iH));
  }

  private void drawGrid(Graphics2D oGraphics2D) {
    drawVerticalGridLines(oGraphics2D);
    drawHorizontalGridLines(oGraphics2D);
  }

  private void drawHorizontalGridLines(Graphics2D oGraphics2D) {
    oGraphics2D.setColor(Color.BLACK);
    Stroke oOldStroke = oGraphics2D.getStroke();
    setDashedStroke(oGraphics2D);
    double dX0 = 0.0;
    double dW = getWidth();
    // Seven interior lines are drawn at 1/8 to 7/8 of the height, and the top and bottom edges are
    // left undrawn; with height 541 the first line lies at y 67.625.
    double dStepSizeH = (double) getHeight() / 8.0;
    for (double dY = 1.0; dY < 8.0; dY++) {
      Line2D oLine = new Line2D.Double(dX0, dY * dStepSizeH, dW, dY
          * dStepSizeH);
      oGraphics2D.draw(oLine);
    }
    // Restoring the stroke stops the dash pattern from carrying over to later drawing with the
    // same Graphics2D.
    oGraphics2D.setStroke(oOldStroke);
  }

  private void drawVerticalGridLines(Graphics2D oGraphics2D) {
    oGraphics2D.setColor(Color.BLACK);
    Stroke oOldStroke = oGraphics2D.getStroke();
    setDashedStroke(oGraphics2D);
    double dW = getWidth();
    double dH = getHeight();
    // Nine interior lines are drawn at tenths of the width, for example every 54.1 pixels on a
    // 541-pixel-wide panel.
    double dStepSizeX = dW / 10.0;
    for (double dX = 1.0; dX < 10.0; dX++) {
      Line2D oLine = new Line2D.Double(dX * dStepSizeX, 0.0, dX * dStepSizeX, dH);
      oGraphics2D.draw(oLine);
    }
    oGraphics2D.setStroke(oOldStroke);
  }

  private void setDashedStroke(Graphics2D oGraphics2D) {
    float fLineDash = 4.0f;
    float fMiterLimit = 2.0f;
    float fDashPhase = 0.0f;
    // Dash pattern of 4 pixels drawn and 4 pixels skipped, starting with a drawn segment.
    float[] afDash = new float[] { fLineDash, fLineDash };
    Stroke oStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, fMiterLimit, afDash, fDashPhase);
    oGraphics2D.setStroke(oStroke);
  }

  private void drawVerticalCursorLines(Graphics2D oGraphics2D) {
    // The cursor state and position arrays share the same index, and the positions are already in
    // pixels, so they are drawn without conversion.
    int[] aiCursorState = m_oScopeModel.getCursorState();
    oGraphics2D.setColor(Color.BLUE);
    double dY0 = 0.0;
    double dY1 = getHeight();
    double[] adX = m_oScopeModel.getVerticalCursorPositions();
    for (int iI = 0; iI < adX.length; iI++) {
      // cursor state 1: vertical cursor lines
      if (aiCursorState[iI] == 1) {
        double dX0 = adX[iI];
        Line2D oLine = new Line2D.Double(dX0, dY0, dX0, dY1);
        oGraphics2D.draw(oLine);
      }
    }
  }

  private void drawHorizontalCursorLines(Graphics2D oGraphics2D) {
    int[] aiCursorState = m_oScopeModel.getCursorState();
    oGraphics2D.setColor(Color.BLUE);
    double dX0 = 0.0;
    double dX1 = getWidth();
    double[] adY = m_oScopeModel.getHorizontalCursorPositions();
    for (int iI = 0; iI < adY.length; iI++) {
      // cursor state 2: horizontal cursor lines
      if (aiCursorState[iI] == 2) {
        double dY0 = adY[iI];
        Line2D oLine = new Line2D.Double(dX0, dY0, dX1, dY0);
        oGraphics2D.draw(oLine);
      }
    }
  }

  private void plotChannel(Graphics2D oGraphics2D, int iChannel) {
    // Only the first getNumberOfDataPoints entries of the channel's row are used, and each
    // consecutive pair becomes one segment, so fewer than two points draws nothing.
    Point2D.Double[][] aaoDataPoints = m_oScopeModel.getDataPoints();
    int iNoOfDataPoints = m_oScopeModel.getNumberOfDataPoints(iChannel);
    double dXScaling = calculateXScaling();
    double dXOffset = calculateXTranslation(dXScaling);
    double dYScaling = calculatePixelsPerDivision();
    double dScaling = m_oScopeModel.getChannelScaling(iChannel);
    double dOffset = m_oScopeModel.getChannelOffset(iChannel);
    // Maps a value to pixels: y = -(v + offset) * (67.625 / scaling) + height/2. For example, with
    // scaling 2 and offset 0, the value 1 lands 33.8 px above the centre line. The sign flip is
    // needed because screen y grows downward.
    double dMuliplier = dYScaling / dScaling;
    double dAddend = -dOffset * dYScaling / dScaling;
    double dYH = getHeight() / 2.0;
    for (int iI = 0; iI < iNoOfDataPoints - 1; iI++) {
      // The x pixel is time times 54.1 divided by time per division, minus the timebase offset
      // times the same factor. With 1 ms per division, a point at 2 ms and an offset of 0.5 ms
      // lands at 108.2 - 27.05 = 81.15.
      double dX0 = aaoDataPoints[iChannel][iI].getX() * dXScaling - dXOffset;
      double dY0 = -1.0 * aaoDataPoints[iChannel][iI].getY() * dMuliplier
          + dAddend + dYH;
      double dX1 = aaoDataPoints[iChannel][iI + 1].getX() * dXScaling
          - dXOffset;
      double dY1 = -1.0 * aaoDataPoints[iChannel][iI + 1].getY() * dMuliplier
          + dAddend + dYH;
      Line2D oLine2D = new Line2D.Double(dX0, dY0, dX1, dY1);
      oGraphics2D.draw(oLine2D);
    }
  }

  private double calculatePixelsPerDivision() {
    // A fixed 541-pixel span over 8 vertical divisions gives 67.625 pixels each, regardless of the
    // panel's current height.
    return 541.0 / 8.0;
  }

  private double calculateXScaling() {
    // Gives pixels per unit of time: 54.1 pixels per division divided by the model's time per
    // division.
    return (541.0 / 10.0)
        * (1.0 / m_oScopeModel.getTimebaseTimePerDivision());
  }

  private double calculateXTranslation(double dXScaling) {
    // Converts the timebase offset into the pixel shift subtracted from every x, so a point at
    // exactly that time appears at x = 0.
    return m_oScopeModel.getTimebaseOffset() * dXScaling;
  }

  /**
   * Shared model, read during each paint.
   */
  private IScopeModel m_oScopeModel;
  private static final long serialVersionUID = 1L;

}
