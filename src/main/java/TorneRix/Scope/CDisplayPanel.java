package TorneRix.Scope;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

/**
 * Class that provides a screen that displays recorded data in a multi-channel-oscilloscope like manner.
 *
 */
public class CDisplayPanel extends JPanel implements IScopeListener {

    //Members
    private static final long serialVersionUID = 1L;
    /**
     * Read on every repaint; the panel keeps no copy of the data.
     */
    private IScopeModel m_oScopeModel;

    /**
     * Constructor.
     */
    public CDisplayPanel(IScopeModel a_oScopeModel)
    {
        //Set up panel
        setOpaque(false);
        //Store
        m_oScopeModel = a_oScopeModel;
    }

    /**
     * Panel redraw method.
     */
    @Override
    public void paint(Graphics a_oGraphics)
    {
        //Create colors for the plot
        Color oDarkGreen = new Color(0.0f, 0.5f, 0.0f);
        // Channel index selects the colour, so this array must stay at least as long as the
        // channel loop bound of 4.
        Color[] oColors = new Color[4];
        oColors[0] = oDarkGreen;
        oColors[1] = Color.RED;
        oColors[2] = Color.MAGENTA;
        oColors[3] = Color.BLUE;

        //Create graphics object
        Graphics2D oGraphics2D = (Graphics2D) a_oGraphics;

        //Draw trigger line
        drawTriggerLine(oGraphics2D);

        //Draw vertical cursor lines
        drawVerticalCursorLines(oGraphics2D);

        //Draw horizontal cursor lines
        drawHorizontalCursorLines(oGraphics2D);

        //Plot the channels
        for (int i = 0; i < 4; i++) {
            //Set stroking colour
            oGraphics2D.setColor(oColors[i]);
            //Plot if channel enabled
            if (m_oScopeModel.getChannelEnable(i) == 1) {
                // Only the value 1 counts as enabled.
                plotChannel(oGraphics2D, i);
            }
        }

        //Finally, draw the grid over the plot
        drawGrid(oGraphics2D);

    }

    /**
     * Interface for notifying the listener of changes in the scope model.
     * 
     * @param  a_iNotificationType - the notification type
     */
    @Override
    public void onScopeModelChanged(int a_iNotificationType)
    {
        //React to scope model change
        switch (a_iNotificationType) {
            // Only these notification types repaint; others are ignored.
            case CHANGED_CHANNELENABLE:
            case CHANGED_CHANNELSCALING:
            case CHANGED_CHANNELOFFSET:
            case CHANGED_TRIGGERDELAY:
            case CHANGED_TIMEBASETIMEPERDIVISION:
            case CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN:
            case CHANGED_DATALOGGERFREQUENCY:
            case CHANGED_DATALOGGERDIVIDER:
            case CHANGED_CURSORSTATE:
            case CHANGED_CURSORPOSITION:
            case CHANGED_CHANNELDATA:
                //Redraw the display panel
                repaintDisplay();
                break;
        }
    }

    /**
     * Repaint method for custom display panel.
     */
    private void repaintDisplay()
    {
        int iX = getWidth();
        int iY = getHeight();
        // The rectangle starts at 0,0 and spans the whole panel, so this repaints everything.
        repaint(new Rectangle(iX, iY));
    }

    /**
     * Draws the grid, for axes and divisions.
     */
    private void drawGrid(Graphics2D a_oGraphics2D)
    {
        //Plot horizontal and vertical dashed lines
        drawVerticalGridLines(a_oGraphics2D);
        drawHorizontalGridLines(a_oGraphics2D);
    }

    /**
     * Draws the horizontal grid lines.
     */
    private void drawHorizontalGridLines(Graphics2D a_oGraphics2D)
    {
        //Set up stroking colour
        a_oGraphics2D.setColor(Color.BLACK);
        //Save old stroke
        Stroke oOldStroke = a_oGraphics2D.getStroke();
        //Set up dashed stroke
        setDashedStroke(a_oGraphics2D);

        //Get panel size
        double dWidth = getWidth();
        double dHeight = getHeight();
        //Number of divisions
        double dNoOfVDivisions = 8.0;
        //Compute height of one division in pixels
        double dPixelsPerVDivision = dHeight / dNoOfVDivisions;
        // Starts at 1 and stops before 8, drawing the 7 inner lines; the panel edges get none.
        for (double dCounter = 1; dCounter < dNoOfVDivisions; dCounter++) {
            double dVerticalAxisCoordinate = 0 + dPixelsPerVDivision * dCounter;
            //Plot line
            Line2D oLine = new Line2D.Double(0.0, dVerticalAxisCoordinate, dWidth, dVerticalAxisCoordinate);
            a_oGraphics2D.draw(oLine);
        }

        //Restore old stroke
        a_oGraphics2D.setStroke(oOldStroke);
    }

    /**
     * Draws the vertical grid lines.
     */
    private void drawVerticalGridLines(Graphics2D a_oGraphics2D)
    {
        //Set up stroking colour
        a_oGraphics2D.setColor(Color.BLACK);
        //Save old stroke
        Stroke oOldStroke = a_oGraphics2D.getStroke();
        //Set up dashed stroke
        setDashedStroke(a_oGraphics2D);

        //Get panel size
        double dWidth = getWidth();
        double dHeight = getHeight();
        //Number of divisions
        double dNoOfHDivisions = 10.0;
        //Compute width of one division in pixels
        double dPixelsPerHDivision = dWidth / dNoOfHDivisions;
        // Draws the 9 inner lines of 10 divisions; e.g. width 541 gives lines every 54.1 pixels.
        for (double dCounter = 1; dCounter < dNoOfHDivisions; dCounter++) {
            double dHorizontalAxisCoordinate = 0 + dPixelsPerHDivision * dCounter;
            //Plot line
            Line2D oLine = new Line2D.Double(dHorizontalAxisCoordinate, 0.0, dHorizontalAxisCoordinate, dHeight);
            a_oGraphics2D.draw(oLine);
        }

        //Restore old stroke
        a_oGraphics2D.setStroke(oOldStroke);
    }

    /**
     * Helper method for setting up a dashed stroke.
     */
    private void setDashedStroke(Graphics2D a_oGraphics2D)
    {
        float dash[] = {4.0f, 4.0f};
        a_oGraphics2D.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                                BasicStroke.JOIN_MITER, 2.0f, dash, 0.0f));
    }

    /**
     * Draws the trigger line in orange.
     */
    private void drawTriggerLine(Graphics2D a_oGraphics2D)
    {
        //Set up stroking colour
        a_oGraphics2D.setColor(Color.ORANGE);

        //Get panel size
        double dHeight = getHeight();
        //Get trigger delay
        int iTriggerDelay = m_oScopeModel.getTriggerDelay();
        //Get timebase time per division (value not used)
        m_oScopeModel.getTimebaseTimePerDivision();

        //Compute scaling constant
        double dXScaling = calculateXScaling();
        //Compute translating constant
        double dXTranslation = calculateXTranslation(dXScaling);
        //Compute trigger position
        double dTriggerPosition = iTriggerDelay * dXScaling + dXTranslation;
        //Note that the sign must be flipped to point to the right position !
        dTriggerPosition *= -1.0;
        //Plot line
        Line2D oLine = new Line2D.Double(dTriggerPosition, 0.0, dTriggerPosition, dHeight);
        a_oGraphics2D.draw(oLine);
    }

    /**
     * Draws the vertical cursor lines in blue.
     */
    private void drawVerticalCursorLines(Graphics2D a_oGraphics2D)
    {
        //Get cursor state
        int[] oCursorState = m_oScopeModel.getCursorState();

        //Set up stroking colour
        a_oGraphics2D.setColor(Color.BLUE);

        //Get panel size
        double dHeight = getHeight();

        //Get cursor positions
        double[] dCursorPositions = m_oScopeModel.getVerticalCursorPositions();

        //Plot cursor lines if cursor is in vertical state
        for (int i = 0; i < dCursorPositions.length; i++) {
            // Cursor state 1 marks a vertical cursor; the state array must be at least as long as
            // the position array.
            if (oCursorState[i] == 1) {
                double dXPosition = dCursorPositions[i];
                //Plot line
                Line2D oLine = new Line2D.Double(dXPosition, 0.0, dXPosition, dHeight);
                a_oGraphics2D.draw(oLine);
            }
        }
    }

    /**
     * Draws the horizontal cursor lines in blue.
     */
    private void drawHorizontalCursorLines(Graphics2D a_oGraphics2D)
    {
        //Get cursor state
        int[] oCursorState = m_oScopeModel.getCursorState();

        //Set up stroking colour
        a_oGraphics2D.setColor(Color.BLUE);

        //Get panel size
        double dWidth = getWidth();

        //Get cursor positions
        double[] dCursorPositions = m_oScopeModel.getHorizontalCursorPositions();

        //Plot cursor lines if cursor is in horizontal state
        for (int i = 0; i < dCursorPositions.length; i++) {
            // State 2 marks a horizontal cursor; the same state array is shared with the vertical
            // cursors.
            if (oCursorState[i] == 2) {
                double dYPosition = dCursorPositions[i];
                //Plot line
                Line2D oLine = new Line2D.Double(0.0, dYPosition, dWidth, dYPosition);
                a_oGraphics2D.draw(oLine);
            }
        }
    }

    /**
     * Draws the waveform for the specified channel.
     *
     * @param  a_oGraphics2D - the graphics object
     * @param  a_iChannel - the channel into question
     */
    private void plotChannel(Graphics2D a_oGraphics2D, int a_iChannel)
    {
        //Get data points from scope model
        CDoublePoint[][] oDataPoints = m_oScopeModel.getDataPoints();
        //Determine how many points are to be plotted
        int iNumberOfDataPoints = m_oScopeModel.getNumberOfDataPoints(a_iChannel);

        //Compute scaling and translating constants in X direction (time)
        double dXScaling = calculateXScaling();
        double dXTranslation = calculateXTranslation(dXScaling);
        //Y direction
        double dYScaling = 1.0;
        double dYTranslation = 0.0;
        //Compute translation to drawing area
        double dHeight = getHeight();
        // Value 0 sits at the vertical middle; positive values go up because screen Y grows
        // downward.
        double dTranslationToDrawingArea = dHeight / 2.0;

        //Plot the points
        for (int i = 0; i < iNumberOfDataPoints - 1; i++) {
            double dX1 = oDataPoints[a_iChannel][i].getX() * dXScaling - dXTranslation;
            //Flip sign for Y to accomodate (0,0) position of panel
            double dY1 = oDataPoints[a_iChannel][i].getY() * dYScaling * (-1.0) + dYTranslation + dTranslationToDrawingArea;
            double dX2 = oDataPoints[a_iChannel][i + 1].getX() * dXScaling - dXTranslation;
            //Flip sign for Y to accomodate (0,0) position of panel
            double dY2 = oDataPoints[a_iChannel][i + 1].getY() * dYScaling * (-1.0) + dYTranslation + dTranslationToDrawingArea;
            //Draw line
            Line2D.Double oLine = new Line2D.Double(dX1, dY1, dX2, dY2);
            a_oGraphics2D.draw(oLine);
        }
    }

    /**
     * Computes the scaling constant for the x-axis (time axis).
     */
    private double calculateXScaling()
    {
        //Horizontal display range
        double dXRange = 541.0;
        //Scale by the datalogger sampling interval
        double dXScaling = dXRange / 10.0 * ((double) m_oScopeModel.getDataloggerDivider() / (double) m_oScopeModel.getDataloggerFrequency());
        //Correct with the timebase time per division
        dXScaling *= 1.0 / m_oScopeModel.getTimebaseTimePerDivision();

        return dXScaling;
    }

    /**
     * Computes the translation constant for the x-axis (time axis).
     */
    private double calculateXTranslation(double a_dXScaling)
    {
        // Shifts by the first on-screen sample so that sample lands at x = 0.
        return m_oScopeModel.getTimebaseFirstSampleOnScreen() * a_dXScaling;
    }
}
