/*
 * Holds the display state of a four-channel scope view and keeps it in step with controller
 * parameters through asynchronous read and write requests. Setters called from the UI store a
 * display value, convert it into the matching parameter-side copy (the Dlg*, Trg* and DlgFil*
 * fields) and queue a write. Each reply comes back through onControllerReply, which routes on the
 * request id, copies the parameter-side values back into display fields and notifies the attached
 * IScopeListener objects. A one-second Swing timer polls trigger status; when a capture completes,
 * the sample data is read back in segments into per-channel point arrays. The model can also be
 * saved to or loaded from an object stream, exported as CSV, or have its raw sample memory decoded
 * into a text file.
 */
package TorneRix.Scope;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import TorneRix.CApplicationPreferencesRegistry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class CScopeModel implements Serializable, IScopeModel, IControllerReplyListener {

    /**
     * Target of every read and write request; it is set only in initialise, so initialise must run
     * before any read, write or update method.
     */
    private IController m_oController = null;	
    /**
     * Parent for the error and confirmation dialogs, and the window whose cursor is switched to
     * the wait cursor during a memory export and back to the default cursor when it ends or fails.
     */
    private JFrame m_oFrameOwner = null;
    
    /**
     * Listeners are called in the order they were attached; the same listener can be added more
     * than once and is then notified once per entry.
     */
    private Vector<IScopeListener> m_oVectorScopeListeners = new Vector<IScopeListener>();

    /**
     * Created by createTrgstsPollingTimer through startTimers; stopTimers dereferences it, so
     * startTimers must have run before stopTimers is called.
     */
    private Timer m_oTimerTrgsts = null;
    /**
     * Gates the timer's trigger-status read. It is set when trigger mode 2 is written, and cleared
     * when a capture finishes outside simulated normal mode or when the user declines to retry
     * after an error reply.
     */
    private boolean m_bPollTriggerStatus = false;
    /**
     * Incremented once per channel read queued by readDlgdatSegment and decremented once per
     * matching reply; a new capture read starts only at zero, and the plot is refreshed only when
     * the count returns to zero. Writing trigger mode 1 or 2 resets it to zero.
     */
    private int m_iOutstandingDlgdatReadRequests = 0;
    /**
     * True while trigger mode 1, chosen in the UI, is carried out by writing mode 2; it makes the
     * capture re-arm after each readback and makes the mode read back as 1.
     */
    private boolean m_bTriggerModeNormalSimulation = false;

    /**
     * Offset of each requested segment, measured from the trigger delay, in the order the segments
     * were requested; readDlgdat clears it before each capture.
     */
    private Vector<Integer> m_oVectorDlgdatSectionIndex = new Vector<Integer>(); // keep a vector of current dlgdat sections to define the data on-screen offset
    /**
     * Per channel, the position in m_oVectorDlgdatSectionIndex that the next sample reply for that
     * channel is placed at. This matches replies to segments only while one channel's replies
     * arrive in the order they were requested.
     */
    private int[] m_aiCurrentDlgdatSection = {0, 0, 0, 0}; // current section being read back, starts at zero

    /**
     * Two cursor states and their positions; the arrays are returned directly by the getters, so a
     * caller writing into them changes the model without a listener notification.
     */
    private int[] m_aiCursorState = {1, 2} ;
    private double[] m_adVerticalCursorPosition = {50.0, 100.0};
    private double[] m_adHorizontalCursorPosition = {50.0, 100.0};

    /**
     * Display-side enable per channel. Besides 0 and 1, value 2 is written to the controller as
     * enabled and survives a readback that reports 1, but sample data is read only for channels
     * holding exactly 1.
     */
    private int[] m_aiChannelEnable = {0, 0, 0, 0};
    private int[] m_aiChannelSource = {0, 0, 0, 0};
    /**
     * Display scaling per channel, derived from m_adDlgscl and the unit scaling; it starts at
     * zero, so an offset or scaling conversion before the first readback divides by zero and gives
     * infinite or NaN values.
     */
    private double[] m_adChannelScaling = {0, 0, 0, 0};
    private double[] m_adChannelOffset = {0, 0, 0, 0};
    /**
     * Computed with the same formula as m_adChannelScaling, from the same inputs.
     */
    private double[] m_adChannelOffsetIncrement = {0, 0, 0, 0};
    private int m_iTriggerSource = 0;
    /**
     * Trace colour of the first channel whose source equals the trigger source, or black when no
     * channel matches.
     */
    private Color m_oTriggerSourceColour = Color.BLACK;
    private double m_dTriggerLevel = 0.0;
    private int m_iTriggerDelay = 0;
    private int m_iTriggerStatus = 0;
    private int m_iTriggerCoupling = 0;
    private int m_iTriggerSlope = 0;
    private int m_iTriggerMode = 0;
    /**
     * Initial value is replaced by the registry value in initialise; the value is saved both to
     * the registry and to the model stream.
     */
    private double m_dTimebaseTimePerDivision= 0.001;
    private int m_iTimebaseNumberOfSamples = 0;
    private int m_iTimebaseFirstSampleOnScreen = 0;
	
    /**
     * Point buffer of 64000 slots per channel. Only the first 5000 per channel are pre-filled by
     * initialiseDataPoints; higher slots stay null until a sample reply writes them at section
     * offset plus index.
     */
    private CDoublePoint[][] m_aDataPoints = new CDoublePoint[4][64000];
    /**
     * Points per channel that save, load and the CSV export iterate over; the last sample reply
     * sets it to its own end position.
     */
    private int[] m_aiNumberOfDataPoints = {0, 0, 0, 0};

    /**
     * Display copies of the sample frequency and divider; the frequency defaults to 1 and
     * multiplies into the divider computed by updateDlgdivFromDialog.
     */
    private int m_iDataloggerFrequency = 1;
    private int m_iDataloggerDivider = 1;
    
    // Filters
    private int[] m_aiChannelFilterEnable = {0,0,0,0};
    /**
     * Cut-off value per channel, as shown in the display; copied to m_adDlgFilFcf before a write.
     */
    private double[] m_adChannelFilterFcf = {0,0,0,0};

    /**
     * Parameter-side copies holding what was last written to or read from the controller; write
     * helpers send these and read replies fill them, and the display fields above are always
     * rebuilt from them.
     */
    private int[] m_aiDlgena = {0, 0, 0, 0};
    private int[] m_aiDlgpar = {0, 0, 0, 0};
    private double[] m_adDlgscl = {0, 0, 0, 0};
    private double[] m_adDlgofs = {0, 0, 0, 0};
    private int m_iDlgmax = 0;
    private int m_iDlgfrq = 0;
    private int m_iDlgsmp = 0;
    private int m_iDlgdiv = 0;
    private int m_iTrgpar = 0;
    private double m_dTrglvl = 0.0;
    private int m_iTrgdel = 0;
    private int m_iTrgsts = 0;
    private int m_iTrgcpl = 0;
    private int m_iTrgslp = 0;
    private int m_iTrgmod = 0;
    /**
     * Trigger position read just before a memory dump; calculateStartOfTrace combines it with
     * m_iTrgdel.
     */
    private int m_iTrgpos = 0;
    
    // Filters
    private int[] m_aiDlgFilEna = {0,0,0,0};
    /**
     * Parameter-side cut-off values, sent and received as decimal strings.
     */
    private double[] m_adDlgFilFcf = {0,0,0,0};
    
    /**
     * Position in the circular sample memory, in samples, where the exported trace begins; kept in
     * the range 0 to m_iDlgmax.
     */
    private int m_iStartOfTrace = 0;

    /**
     * Unit scaling per channel as read back from the controller; 1 means no scaling. It multiplies
     * into the dlgscl conversions and into values in the memory dump, and it is not part of the
     * saved stream.
     */
    private double m_afUORScaling[] = {1,1,1,1}; // 1 == disabled
    /**
     * Unit scaling of the trigger source, used to convert the trigger level both when writing and
     * when reading it back.
     */
    private double m_afUORScalingTrigger = 1; // 1 == disabled

    /**
     * Multiplies every raw sample into its plotted Y value, and appears in every scaling and
     * offset conversion between display and parameter values.
     */
    private static final double DISPLAYSCALINGFACTOR = 2.1215686274509804;
    
    /**
     * Set by an error reply; the next successful reply clears it and starts a full re-read of the
     * parameters.
     */
    boolean m_bDisplayInconsistent = false;
    
    /**
     * Set by exportDataDlgmem and read only when the memory reply arrives, so a second export
     * started before that reply redirects the first one's output.
     */
    private String m_strDlgmemFile = "dlgmem.txt"; // filename for the dlgmem readback, used in the reply callback
    
	/////////////////////// Persistent settings
    private static final long serialVersionUID = 1L;
    /**
     * Both list flags are persisted through the preferences registry, not through save and load.
     */
    private boolean m_bListAllParams;
    private boolean m_bListByParamName;
 
    /////////////////
    boolean m_bFilterSupported = false;
    
    // retrieve functions
    public int getChannelEnable(int iChannel) {
        return m_aiChannelEnable[iChannel];
    }
   
    public int getChannelSource(int iChannel) {
        return m_aiChannelSource[iChannel];
    }
   
    public double getChannelScaling(int iChannel) {
        return m_adChannelScaling[iChannel];
    }
   
    public double getChannelOffset(int iChannel) {
        return m_adChannelOffset[iChannel];
    }
    
    public double getChannelOffsetIncrement(int iChannel) {
        return m_adChannelOffsetIncrement[iChannel];
    }
    
    public int getTriggerSource() {
        return m_iTriggerSource;
    }

    public Color getTriggerSourceColour() {
        return m_oTriggerSourceColour;
    }

    public double getTriggerLevel() {
        return m_dTriggerLevel;
    }

    public int getTriggerDelay() {
        return m_iTriggerDelay;
    }

    public int getTriggerStatus() {
        return m_iTriggerStatus;
    }

    public int getTriggerCoupling() {
        return m_iTriggerCoupling;
    }

    public int getTriggerSlope() {
        return m_iTriggerSlope;
    }

    public int getTriggerMode() {
        return m_iTriggerMode;
    }

    public double getTimebaseTimePerDivision() {
        return m_dTimebaseTimePerDivision;
    }

    public int getTimebaseNumberOfSamples() {
        return m_iTimebaseNumberOfSamples;
    }

    public int getTimebaseFirstSampleOnScreen() {
        return m_iTimebaseFirstSampleOnScreen;
    }
    
    /**
     * Returns the live 4 x 64000 buffer, not a copy; entries past each channel's point count may
     * be null or left over from earlier captures.
     */
    public CDoublePoint[][] getDataPoints() {
        return m_aDataPoints;
    }

    public int getNumberOfDataPoints(int iChannelIndex) {
        // Only entries below this count were written by the current capture or load.
        return m_aiNumberOfDataPoints[iChannelIndex];
    }

    public int getDataloggerFrequency() {
        return m_iDataloggerFrequency;
    }

    public int getDataloggerDivider() {
        return m_iDataloggerDivider;
    }
    
    public int[] getCursorState() {
        return m_aiCursorState;
    }
    
    public double[] getVerticalCursorPositions() {
        return m_adVerticalCursorPosition;
    }

    public double[] getHorizontalCursorPositions() {
        return m_adHorizontalCursorPosition;
    }
    
    /////////////////////////////////////////////////////////
    /////////// persistent settings retrieve functions
    public boolean getListAllParams() {
        return m_bListAllParams;
    }
   
    public void setListAllParams(boolean b) {
    	this.m_bListAllParams = b;
    }
   
    public boolean getListByParamName() {
        return m_bListByParamName;
    }
   
    public void setListByParamName(boolean b) {
    	this.m_bListByParamName = b;
    }
    
    // Filter
    public boolean getFilterSupported() {
        return m_bFilterSupported;
    }
    
    public int getChannelFilterEnable(int iChannel) {
        return m_aiChannelFilterEnable[iChannel];
    }
    
    public double getChannelFilterFcf(int iChannel) {
        return m_adChannelFilterFcf[iChannel];
    }

    /**
     * Stores the controller and owner frame, then decides filter support before anything can call
     * updateParametersFromController or writeParameterstoController, which both test
     * m_bFilterSupported. Persistent settings load last and override the timebase default.
     */
    public void initialise(IController oController, JFrame oFrameOwner) {
    	m_oController = oController;
    	m_oFrameOwner = oFrameOwner;
    	
    	checkFilterSupported();
    	
    	initialiseDataPoints();
    	
    	loadPersistentSettings();
    }
    
    
    private void checkFilterSupported() {
    	// Filter support follows from whether parameter 21772, the one read and written for filter
    	// enable, is known to the CDravaVik parameter lookup.
    	if (CDravaVik.getInstance().doesParameterExist(new Integer(21772))) {
    		m_bFilterSupported = true;
    	}
    	else {
    		m_bFilterSupported = false;
    	}
    	
    	System.out.println("checkFilterSupported m_bFilterSupported = " + m_bFilterSupported);
    }

    private void loadPersistentSettings() {
    	// Only the time per division and the two list flags come from the registry; nothing else
    	// is persisted this way.
    	CApplicationPreferencesRegistry oRegistry = CApplicationPreferencesRegistry.getInstance();
    	m_dTimebaseTimePerDivision = oRegistry.getTimebaseTimePerDivision();
    	m_bListAllParams = oRegistry.getListAllParams();
    	m_bListByParamName = oRegistry.getListByParamName();
    	System.out.println("loadPersistentSettings m_bListByParamName = " + m_bListByParamName);
        	
    }
    
    public void savePersistentSettings() {
    	// Writes back the same three values that loadPersistentSettings reads.
    	CApplicationPreferencesRegistry oRegistry = CApplicationPreferencesRegistry.getInstance();
    	oRegistry.setTimebaseTimePerDivision(m_dTimebaseTimePerDivision); 
    	oRegistry.setListAllParams(m_bListAllParams);
    	oRegistry.setListByParamName(m_bListByParamName);
    	System.out.println("savePersistentSettings m_bListByParamName = " + m_bListByParamName);
    }

    /**
     * The write order defines the stream layout and load must read in exactly the same order: four
     * parameter arrays, eleven scalar parameters (trigger level as a double, the rest as ints),
     * time per division, first sample on screen, the point count array, two filter arrays, then X
     * and Y doubles for each stored point. For counts {3, 0, 0, 2} the tail holds five pairs, ten
     * doubles in all.
     */
    public void save(ObjectOutputStream oOutputStream) throws IOException {
        ////////////////////////////////
        // parameters
        // arrays
    	oOutputStream.writeObject(m_aiDlgena);
    	oOutputStream.writeObject(m_aiDlgpar);
    	oOutputStream.writeObject(m_adDlgscl);
    	oOutputStream.writeObject(m_adDlgofs);
        // single values
    	oOutputStream.writeInt(m_iDlgmax);
    	oOutputStream.writeInt(m_iDlgfrq);
    	oOutputStream.writeInt(m_iDlgsmp);
    	oOutputStream.writeInt(m_iDlgdiv);
    	oOutputStream.writeInt(m_iTrgpar);
    	oOutputStream.writeDouble(m_dTrglvl);
    	oOutputStream.writeInt(m_iTrgdel);
    	oOutputStream.writeInt(m_iTrgsts);
    	oOutputStream.writeInt(m_iTrgcpl);
    	oOutputStream.writeInt(m_iTrgslp);
    	oOutputStream.writeInt(m_iTrgmod);
    	
        ////////////////////////////////
        // model variables
        oOutputStream.writeDouble(m_dTimebaseTimePerDivision);
    	oOutputStream.writeInt(m_iTimebaseFirstSampleOnScreen);
    	
        ////////////////////////////////
        // data points
        oOutputStream.writeObject(m_aiNumberOfDataPoints);
        // filters
        oOutputStream.writeObject(m_aiDlgFilEna);
        oOutputStream.writeObject(m_adDlgFilFcf);
        // points
        for (int iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
            // Points are written channel by channel, so load needs the counts array before it can
            // know how many doubles belong to each channel.
            for (int i = 0; i < m_aiNumberOfDataPoints[iChannelIndex]; i++) {
            	double dX = m_aDataPoints[iChannelIndex][i].getX();
            	double dY = m_aDataPoints[iChannelIndex][i].getY();
            	oOutputStream.writeDouble(dX);
            	oOutputStream.writeDouble(dY);
            }
        }
    }

    /**
     * Reads the layout written by save, then rebuilds every display field from the loaded
     * parameter copies using the same update methods the replies use, and notifies the timebase
     * and plot listeners. Only IOException is handled here; a class mismatch or a cast of a wrong
     * stored object is thrown to the caller.
     */
    public void load(ObjectInputStream oInputStream) throws IOException, ClassNotFoundException {
    	try {
        	 ////////////////////////////////
        	// parameters
        	// arrays
        	m_aiDlgena = (int[]) oInputStream.readObject();
        	m_aiDlgpar = (int[]) oInputStream.readObject();
        	m_adDlgscl = (double[]) oInputStream.readObject();
        	m_adDlgofs = (double[]) oInputStream.readObject();
        	// single values
        	m_iDlgmax = oInputStream.readInt();
        	m_iDlgfrq = oInputStream.readInt();
        	m_iDlgsmp = oInputStream.readInt();
        	m_iDlgdiv = oInputStream.readInt();
        	m_iTrgpar = oInputStream.readInt();
        	m_dTrglvl = oInputStream.readDouble();
        	m_iTrgdel = oInputStream.readInt();
        	m_iTrgsts = oInputStream.readInt();
        	m_iTrgcpl = oInputStream.readInt();
        	m_iTrgslp = oInputStream.readInt();
        	m_iTrgmod = oInputStream.readInt();

        	////////////////////////////////
        	// model variables      
        	m_dTimebaseTimePerDivision = oInputStream.readDouble();
        	m_iTimebaseFirstSampleOnScreen = oInputStream.readInt();

        	////////////////////////////////
        	// CDoublePoint variables
        	m_aiNumberOfDataPoints = (int[]) oInputStream.readObject();
        	// filters
        	m_aiDlgFilEna = (int[]) oInputStream.readObject();
        	m_adDlgFilFcf = (double[]) oInputStream.readObject();
        	// points
        	for (int iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
        		// Points land in the existing 64000-slot buffer; a stored count above that size
        		// throws an index exception.
        		for (int i = 0; i < m_aiNumberOfDataPoints[iChannelIndex]; i++) {
        			double dX = oInputStream.readDouble();
        			double dY = oInputStream.readDouble();            	
        			m_aDataPoints[iChannelIndex][i] = new CDoublePoint(dX, dY);
        		}
        	}
        	
        	////////////////////////////////
        	// update model
        	updateChannelEnableFromController();
        	updateChannelSourceFromController();
        	updateChannelScalingFromController();
        	updateChannelOffsetFromController();
        	updateChannelOffsetIncrementFromController();
        	updateTriggerSourceFromController();
        	updateTriggerSourceColourFromController();
        	updateTriggerLevelFromController();
        	updateTriggerDelayFromController();
        	updateTriggerStatusFromController();
        	updateTriggerCouplingFromController();
        	updateTriggerSlopeFromController();
        	updateTriggerModeFromController();
        	updateTimebaseNumberOfSamplesFromController();
        	updateDataloggerFrequencyFromController();
        	updateDataloggerDividerFromController();
        	
        	//filters
        	updateChannelFilterEnableFromController();
        	updateChannelFilterFcfFromController();
        	
        	// update display views
        	notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASETIMEPERDIVISION);
            notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN);
        	notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELDATA);
		} catch (IOException e) {
			System.out.println("IOException in CScopeModel.load");
			String strException = e.getMessage();
			System.out.println(strException);
			JOptionPane.showMessageDialog(m_oFrameOwner, "Exception Occurred Loading .scp file.  Ensure .scp file was saved with current version of Windrive.");
		}
    }

    /**
     * Writes a CSV whose first column is the X of the last channel that has points, followed by
     * the Y of every channel with points. For counts {100, 0, 80, 0} the heading is "Index,
     * Channel 1, Channel 3, ", iChannel2 ends as 2 and 80 rows follow. With no points anywhere
     * only the heading line is written.
     */
    public void exportData(String strFile) throws IOException {
        int iChannel;
        int iChannel2 = 0; // last channel with data, provides the x-data points on the left of the csv file
        int i; 
        
        System.out.println("strFile = " + strFile);
        File oFile = new File(strFile);
        // FileWriter replaces any existing file of that name.
        FileWriter oFileWriter = new FileWriter(oFile);
        BufferedWriter oBufferedWriter = new BufferedWriter(oFileWriter);
        
        // write headings
        oBufferedWriter.write("Index, ");
        for(iChannel = 0; iChannel < 4; iChannel++) {
        	// Channels are labelled 1 to 4 in this export.
        	int iChannel2To4 = iChannel + 1; // channels are numbered 1 - 4 in the csv file
        	if (m_aiNumberOfDataPoints[iChannel] != 0) {
        		oBufferedWriter.write("Channel " + iChannel2To4 + ", ");
        		iChannel2 = iChannel; // use last iChannel value
        	}
        }
        oBufferedWriter.newLine();

        // write the data
        for(i = 0; i < m_aiNumberOfDataPoints[iChannel2]; i++) {
        	// write x-data points, using iChannel2 data to provide all x-data
    		String strPointX = Double.toString(m_aDataPoints[iChannel2][i].getX());
    		oBufferedWriter.write(strPointX + ", ");
        	for(iChannel = 0; iChannel < 4; iChannel++) {
        		// write y-data points
        		if (m_aiNumberOfDataPoints[iChannel] != 0) {
        			String strPointY = Double.toString(m_aDataPoints[iChannel][i].getY());
        			oBufferedWriter.write(strPointY + ", ");
        		}
        	}
        	oBufferedWriter.newLine();
        }
        oBufferedWriter.flush();
        oBufferedWriter.close();
    }
    
    /**
     * Starts an asynchronous chain and returns at once: the trigger position read (id 96) triggers
     * calculateStartOfTrace and the memory read (id 81), and that reply writes the file and
     * restores the cursor. The wait cursor stays until then or until an error reply.
     */
    public void exportDataDlgmem(String strFile) throws IOException {
    	System.out.println("CScopeModel.exportDataDlgmem - entering");
    	m_oFrameOwner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	m_strDlgmemFile = strFile;
    	readTrgpos(); // read trgpos before dlgmem
    	System.out.println("CScopeModel.exportDataDlgmem - exiting");
    }

    /**
     * Reads parameter 1799 as request id 81; the reply is decoded by writeDlgmemToFile, which
     * needs m_iTrgpos and m_iStartOfTrace set first, so it is normally reached through the id 96
     * reply.
     */
    public void readDlgmem() {
		System.out.println("CScopeModel.readDlgmem - entering");
    	
    	CControllerRequest oControllerRequest = new CControllerRequest();

    	oControllerRequest.initialiseParameterReadRequest(this, 81, 1799);
    	m_oController.request(oControllerRequest);
    	
    	System.out.println("CScopeModel.readDlgmem - exiting");
    }
    
    
    
    
    /**
     * Gives each channel 5000 points at X = index and Y = 0 so the first slots are non-null before
     * any capture.
     */
    private void initialiseDataPoints() {
        int iChannelIndex;
        int i;
        for(iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
            for(i = 0; i < 5000; i++) {
                m_aDataPoints[iChannelIndex][i] = new CDoublePoint(i, 0.0);
            }
        }
    }

    public void setCursorState(int iCursor, int iState) {
        // An index outside 0 to 1 throws before listeners are notified.
        m_aiCursorState[iCursor] = iState;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CURSORSTATE);
    }

    public void setVerticalCursorPosition(int iIndex, double dPosition) {
        // Both cursor position setters share the CHANGED_CURSORPOSITION notification, so listeners
        // cannot tell which axis moved.
        m_adVerticalCursorPosition[iIndex] = dPosition;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CURSORPOSITION);
    }

    public void setHorizontalCursorPosition(int iIndex, double dPosition) {
        m_adHorizontalCursorPosition[iIndex] = dPosition;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CURSORPOSITION);
    }

    public void attachScopeListener(IScopeListener oScopeListener) {
    	m_oVectorScopeListeners.addElement(oScopeListener);
    }

    public void detachScopeListener(IScopeListener oScopeListener) {
    	// Removes only the first matching entry.
    	m_oVectorScopeListeners.removeElement(oScopeListener);
    }

    /**
     * Listeners run synchronously on the calling thread; an exception in one stops the rest from
     * being notified.
     */
    public void notifyScopeListenersModelChanged(int iNotificationType) {
    	IScopeListener oChangedWrapper = null;
    	Enumeration oVectorEnumeration = m_oVectorScopeListeners.elements();
    	while (oVectorEnumeration.hasMoreElements()) {
    		oChangedWrapper = (IScopeListener)oVectorEnumeration.nextElement();
    		oChangedWrapper.onScopeModelChanged(iNotificationType);
    	}
    }

    /**
     * Only queues read requests; values arrive later through onControllerReply. The two
     * notifications at the end therefore report the current timebase values, not the replies. The
     * trigger source reply itself queues a further trigger level read, and filter reads are sent
     * only when filter support was detected.
     */
    public void updateParametersFromController() {
        // parameters
        readDlgena();
        readDlgscl();
        readDlgofs();
        readDlgpar();
        readTrgpar();
        readTrglvl();
        readTrgdel();
        readDlgmax();
        readTrgsts();
        readTrgcpl();
        readTrgslp();
        readTrgmod();
        readDlgsmp();
        readDlgfrq();
        readDlgdiv();
        
        // check filters are supported
        if(m_bFilterSupported)
        {
        	readDlgFilEna();
        	readDlgFilFcf();
        }

        // update display views
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASETIMEPERDIVISION);
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN);
    }	
	
    /**
     * Pushes the current display values to the controller through the same conversions the
     * individual setters use; filter values are written only when filter support was detected.
     */
    public void writeParameterstoController() {
        updateDlgenaFromDialog();
        updateDlgsclFromDialog();
        updateDlgofsFromDialog();
        updateDlgparFromDialog();
        updateTrgparFromDialog();
        updateTrglvlFromDialog();
        updateTrgdelFromDialog();
        updateTrgcplFromDialog();
        updateTrgslpFromDialog();
        updateTrgmodFromDialog();
        updateDlgmaxFromDialog();
        updateDlgdivFromDialog();
        
        // check filters are supported
        if(m_bFilterSupported)
        {
        	updateDlgFilEnaFromDialog();
        	updateDlgFilFcfFromDialog();
        }
    }
    
    /**
     * Creates a new timer on every call before starting it, so stopTimers stops only the most
     * recently created one.
     */
    public void startTimers() {
    	createTrgstsPollingTimer();
        startPollingTrgsts();
    }   
    
    public void stopTimers() {
    	stopPollingTrgsts();
    }
    	
    public void updateChannelEnable(int iChannel, int iChannelEnable) {
    	// Each update setter stores the display value and queues a write; the display is refreshed
    	// from the parameter copy when the write reply arrives.
    	m_aiChannelEnable[iChannel] = iChannelEnable;
    	updateDlgenaFromDialog();
    }

    public void updateChannelSource(int iChannel, int iChannelSource) {
    	m_aiChannelSource[iChannel] = iChannelSource;
    	updateDlgparFromDialog();
    }
	
    public void updateChannelScaling(int iChannel, double dChannelScaling) {
    	// The offset is rescaled before the new scaling is stored because recalculateChannelOffset
    	// divides by the old scaling; both converted arrays are then written, since the parameter
    	// offset depends on the scaling too.
    	recalculateChannelOffset(iChannel, dChannelScaling);
    	m_adChannelScaling[iChannel] = dChannelScaling;
    	updateDlgsclFromDialog();
    	updateDlgofsFromDialog();
    }
    	
    private void recalculateChannelOffset(int iChannel, double dChannelScaling) {
		// Keeps the offset's ratio to the scaling unchanged; for an offset of 2, old scaling 0.5
		// and new scaling 1, the offset becomes (2 / 0.5) * 1 = 4.
		m_adChannelOffset[iChannel] = (m_adChannelOffset[iChannel] / m_adChannelScaling[iChannel]) * dChannelScaling;
	}
    	
    public void updateChannelOffset(int iChannel, double dChannelOffset) {
    	m_adChannelOffset[iChannel] = dChannelOffset;
    	updateDlgofsFromDialog();
    }
    
    public void updateChannelOffsetNoCommit(int iChannel, double dChannelOffset) {
    	// The offset is written for all channels, not just this one, because
    	// updateDlgofsFromDialog converts the whole array.
    	m_adChannelOffset[iChannel] = dChannelOffset;
    	// Changes only the display value and notifies listeners; the controller keeps its old
    	// offset until updateChannelOffset or writeParameterstoController is called.
    	notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELOFFSET);
    }

    public void updateTriggerSource(int iTriggerSource) {
    	m_iTriggerSource = iTriggerSource;
    	updateTrgparFromDialog();
    }

    public void updateTriggerLevel(double dTriggerLevel) {
    	m_dTriggerLevel = dTriggerLevel;
    	updateTrglvlFromDialog();
    }

    public void updateTriggerDelay(int iTriggerDelay) {
    	m_iTriggerDelay = iTriggerDelay;
    	updateTrgdelFromDialog();
    }

    public void updateTriggerDelayNoCommit(int iTriggerDelay) {
    	m_iTriggerDelay = iTriggerDelay;
    	// Like the offset variant, this only updates the display; no trigger delay write is
    	// queued.
    	notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERDELAY);
    }

    public void updateTriggerCoupling(int iTriggerCoupling) {
    	m_iTriggerCoupling = iTriggerCoupling;
    	updateTrgcplFromDialog();
    }

    public void updateTriggerSlope(int iTriggerSlope) {
    	m_iTriggerSlope = iTriggerSlope;
    	updateTrgslpFromDialog();
    }

    public void updateTriggerMode(int iTriggerMode) {
    	m_iTriggerMode = iTriggerMode;
    	// The divider is recomputed and written before the trigger mode, so the new divider is
    	// queued ahead of the mode change.
    	updateDlgdivFromDialog();
    	updateTrgmodFromDialog();
    }

    public void updateTimebaseTimePerDivision(double dTimebaseTimePerDivision) {
    	m_dTimebaseTimePerDivision = dTimebaseTimePerDivision;
    	// Only notifies; the controller divider derived from this value is recalculated only when
    	// the trigger mode is next set.
    	notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASETIMEPERDIVISION);
    }

    public void updateTimebaseNumberOfSamples(int iTimebaseNumberOfSamples) {
    	m_iTimebaseNumberOfSamples = iTimebaseNumberOfSamples;
    	// The sample count is written as the controller's maximum sample count.
    	updateDlgmaxFromDialog();
    }

    public void updateTimebaseFirstSampleOnScreen(int iTimebaseFirstSampleOnScreen) {
    	m_iTimebaseFirstSampleOnScreen = iTimebaseFirstSampleOnScreen;
    	notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASEFIRSTSAMPLEONSCREEN);
    }

    /**
     * Resets every unit scaling to 1, then for each channel whose source parameter has
     * unit-on-request enabled, queues a write of the source number to parameter 10003 followed by
     * a read of parameter 10004 with request id 92 plus the channel index. The scales arrive later
     * through onDatsclReadReply; channels whose source is unknown or not flagged keep 1.
     */
    private void updateUnitOnRequestData() {
        int iChannelIndex = 0;
       
        for(iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
            m_afUORScaling[iChannelIndex] = 1; // disabled channel scaling
        }
       
        for(iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
            Integer oChannelSourceWrapper = new Integer(m_aiChannelSource[iChannelIndex]);
            IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(oChannelSourceWrapper);
            if (oControllerParameter != null && oControllerParameter.getUnitOnRequestEnabled() == true) {
                writeDatfld(iChannelIndex);
                readDatscl(iChannelIndex);
            } else {
                // do nothing as default scaling (1)
                // this is already set at the beginning of this method
            }
        }
    }
    
    /**
     * Same pattern for the trigger source, using request ids 101 and 102; the result is only used
     * by later trigger level conversions.
     */
    private void updateUnitTriggerOnRequestData() {
        m_afUORScalingTrigger = 1; // disabled channel scaling

        Integer oChannelSourceWrapper = new Integer(m_iTriggerSource);
        IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(oChannelSourceWrapper);
        if (oControllerParameter != null && oControllerParameter.getUnitOnRequestEnabled() == true) {
            writeDatfldTrigger();
            readDatsclTrigger();
        }else{
        	// do nothing as default scaling (1)
            // this is already set at the beginning of this method
        }
    }
    
    // Filters
    public void updateChannelFilterEnable(int iChannel, int iChannelFilterEnable) {
        // Filter enable and cut-off setters write the whole filter array, not only the changed
        // channel.
        m_aiChannelFilterEnable[iChannel] = iChannelFilterEnable;
        updateDlgFilEnaFromDialog();
    	}
    
    public void updateChannelFilterFcf(int iChannel, double ChannelFilterFcf) {
    	m_adChannelFilterFcf[iChannel] = ChannelFilterFcf;
        updateDlgFilFcfFromDialog();
    	}

    /**
     * Builds the enable array sent to the controller; a dialog-only value 2 is sent as 1, and 0
     * and 1 pass through unchanged.
     */
    private void updateDlgenaFromDialog() {
    	int iChannelIndex;
    	int iLength = m_aiDlgena.length;
    	for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
    		if (m_aiChannelEnable[iChannelIndex] == 2) { // dialog-only channel is logged as enabled
    			m_aiDlgena[iChannelIndex] = 1;
    		} else {
    		m_aiDlgena[iChannelIndex] = m_aiChannelEnable[iChannelIndex];
    		}
    	}
    	writeDlgena();
    }

    private void updateDlgparFromDialog() {
        int iChannelIndex;
        int iLength = m_aiDlgpar.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            m_aiDlgpar[iChannelIndex] = m_aiChannelSource[iChannelIndex];
        }
        writeDlgpar();
    }

    /**
     * Converts display scaling into the controller value: dlgscl = (541 / 8) * unit scaling /
     * (DISPLAYSCALINGFACTOR * scaling). The ratio of the two constants is 31.875, so unit scaling
     * 1 and scaling 2 give 15.9375. A zero scaling gives an infinite result.
     */
    private void updateDlgsclFromDialog() {
        int iChannelIndex;
        int iLength;
        double dConstant = 541.0 / 8;
        iLength = m_adDlgscl.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
        	System.out.println("updateDlgsclFromDialog::m_afUORScaling [" + iChannelIndex +"] = " + m_afUORScaling[iChannelIndex]);
            m_adDlgscl[iChannelIndex] = dConstant * m_afUORScaling[iChannelIndex] / (DISPLAYSCALINGFACTOR * m_adChannelScaling[iChannelIndex]);
        }
        writeDlgscl();
    }

    /**
     * Uses the same constants: dlgofs = offset * (541 / 8) / (DISPLAYSCALINGFACTOR * scaling), so
     * an offset of 1 with scaling 2 gives 31.875 / 2 = 15.9375. Unit scaling is not part of this
     * formula.
     */
    private void updateDlgofsFromDialog() {
        int iChannelIndex;
        int iLength;
        double dConstant = 541.0 / 8;
        iLength = m_adDlgofs.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            m_adDlgofs[iChannelIndex] = m_adChannelOffset[iChannelIndex] * dConstant / (DISPLAYSCALINGFACTOR * m_adChannelScaling[iChannelIndex]);
        }
        writeDlgofs();
    }

    private void updateDlgmaxFromDialog() {
    	// The display sample count is sent as is; the readback sets it again from m_iDlgmax.
    	m_iDlgmax = m_iTimebaseNumberOfSamples;
    	writeDlgmax();
    }
    
    private void updateDlgfrqFromDialog() {
    	writeDlgfrq();
    }

    /**
     * Derives the divider from time per division: samples per division is the segment size over
     * 10, and divider = (int)(time per division * frequency / samples per division + 1), never
     * below 1. With a segment size of 200, 0.1 s per division and frequency 1000, this is
     * (int)(100 / 20 + 1) = 6.
     */
    private void updateDlgdivFromDialog() {
    	// getSizeofDlgdat dereferences the parameter lookup directly, so parameter 1771 must be
    	// known to CDravaVik before this runs.
    	double dSamplesPerDivision = (double) getSizeofDlgdat() / 10;
    	m_iDlgdiv = (int) (m_dTimebaseTimePerDivision * m_iDataloggerFrequency / dSamplesPerDivision + 1.0);
    	if(m_iDlgdiv < 1)
    		m_iDlgdiv = 1;
    	writeDlgdiv();
    }
    
    private void updateTrgparFromDialog() {
    	// The trigger source is sent as its parameter number; the level number and its encoding
    	// both depend on this value.
    	m_iTrgpar = m_iTriggerSource;
    	writeTrgpar();
    }

    private void updateTrglvlFromDialog() {
    	m_dTrglvl = m_dTriggerLevel;
    	writeTrglvl();
    }

    private void updateTrgdelFromDialog() {
    	m_iTrgdel = m_iTriggerDelay;
    	writeTrgdel();
    }

    private void updateTrgcplFromDialog() {
    	m_iTrgcpl = m_iTriggerCoupling;
    	writeTrgcpl();
    }

    private void updateTrgslpFromDialog() {
    	m_iTrgslp = m_iTriggerSlope;
    	writeTrgslp();
    }

    private void updateTrgmodFromDialog() {
    	System.out.println("CScopeModel::updateTrgmodFromDialog - m_iTrgmod = " + m_iTrgmod);
    	System.out.println("CScopeModel::updateTrgmodFromDialog - m_iTriggerMode = " + m_iTriggerMode);
    	
    	// Mode 1 from the UI is written as mode 2 and flagged as simulated, so the
    	// completed-capture handler re-arms it instead of stopping. Any other value is written
    	// unchanged.
    	if (m_iTriggerMode == 1) {
    		// simulate normal mode using trigger mode 2
    		m_iTrgmod = 2;
    		m_bTriggerModeNormalSimulation = true;
    	}
    	else {
    		m_iTrgmod = m_iTriggerMode;
    		m_bTriggerModeNormalSimulation = false; // not simulating normal mode
    	}

    	// poll the trigger status in mode 2
    	if (m_iTrgmod == 2) {
    		// Polling starts for mode 2, whether chosen directly or simulated; switching to
    		// another mode does not clear the flag here.
    		m_bPollTriggerStatus = true;
    		System.out.println("CScopeModel::updateTrgmodFromDialog - m_bPollTriggerStatus = " + m_bPollTriggerStatus);
    	}
    	
		// clear the outstanding request counter
    	if ((m_iTrgmod == 1) || (m_iTrgmod == 2)) {
    		// Starting an armed mode drops any count left over from an interrupted capture, so the
    		// next completed trigger can start a readback.
    		m_iOutstandingDlgdatReadRequests = 0;
    	}
    	writeTrgmod();
    }
    // Filter
    private void updateDlgFilEnaFromDialog() {
    	// Copies display filter enables verbatim before writing them.
    	int iChannelIndex;
    	int iLength = m_aiDlgFilEna.length;
    	for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
    		m_aiDlgFilEna[iChannelIndex] = m_aiChannelFilterEnable[iChannelIndex];
    	}
    	writeDlgFilEna();
    }
    
    // Filter
    private void updateDlgFilFcfFromDialog() {
    	// Copies display cut-off values verbatim before writing them.
    	int iChannelIndex;
    	int iLength = m_adDlgFilFcf.length;
    	for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
    		m_adDlgFilFcf[iChannelIndex] = m_adChannelFilterFcf[iChannelIndex];
    	}
    	writeDlgFilFcf();
    }

    /**
     * Copies controller enables into the display, except that a display value of 2 is kept while
     * the controller reports 1. If the controller reports 0, the 2 is replaced by 0.
     */
    private void updateChannelEnableFromController() {
        int iChannelIndex;
        int iLength = m_aiDlgena.length;
        
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
        	if (!((m_aiChannelEnable[iChannelIndex] == 2) && (m_aiDlgena[iChannelIndex] == 1))) {
        		m_aiChannelEnable[iChannelIndex] = m_aiDlgena[iChannelIndex]; // don't allow controller value to overwrite dialog value if dlgonly and dlgena is ON 
        	}
        }
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELENABLE);
    }

    private void updateChannelSourceFromController() {
        int iChannelIndex;
        int iLength = m_aiDlgpar.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            // Channel sources become the controller's parameter numbers directly.
            m_aiChannelSource[iChannelIndex] = m_aiDlgpar[iChannelIndex];
        }
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELSOURCE);
    }

    /**
     * Inverse of updateDlgsclFromDialog: scaling = 31.875 * unit scaling / dlgscl, so dlgscl
     * 15.9375 with unit scaling 1 gives 2. A dlgscl of 0 makes the scaling positive infinity.
     */
    private void updateChannelScalingFromController() {
        int iChannelIndex;
        int iLength;

        double dConstant = 541.0 / 8;
        iLength = m_adDlgscl.length;

        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            m_adChannelScaling[iChannelIndex] = dConstant * m_afUORScaling[iChannelIndex] / (DISPLAYSCALINGFACTOR * m_adDlgscl[iChannelIndex]); // x controller units/division
        }
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELSCALING);
    }

    /**
     * Inverse of updateDlgofsFromDialog, using the scaling already derived; it must run after
     * updateChannelScalingFromController when both change.
     */
    private void updateChannelOffsetFromController() {
        int iChannelIndex;
        int iLength;
        double dConstant = 541.0 / 8;

        iLength = m_adDlgofs.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
        	// Prevent NaN
        	if (m_adChannelScaling[iChannelIndex] == Double.POSITIVE_INFINITY) { 
        		// An infinite scaling would make the offset infinite or NaN (when dlgofs is 0), so
        		// the offset is forced to 0 instead.
        		m_adChannelOffset[iChannelIndex] = 0;
        	} else {
        		// For dlgofs 15.9375 and scaling 2 this gives 15.9375 * 2 / 31.875 = 1.
        		m_adChannelOffset[iChannelIndex] = (m_adDlgofs[iChannelIndex] * DISPLAYSCALINGFACTOR * m_adChannelScaling[iChannelIndex]) / dConstant;
        	}
        }
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELOFFSET);
    }

    private void updateChannelOffsetIncrementFromController() {
        int iChannelIndex;
        int iLength;
        double dConstant = 541.0 / 8;
        iLength = m_adDlgscl.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            // Same value as the channel scaling, so one offset step equals one division of that
            // channel.
            m_adChannelOffsetIncrement[iChannelIndex] = dConstant * m_afUORScaling[iChannelIndex] / (DISPLAYSCALINGFACTOR * m_adDlgscl[iChannelIndex]);
        }
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELOFFSETINCREMENT);
    }

    private void updateTriggerSourceFromController() {
        m_iTriggerSource = m_iTrgpar;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERSOURCE);
    }

    /**
     * Scans channels 0 to 3 for the first source equal to the trigger source and gives it that
     * channel's colour: dark green, red, magenta or blue. For sources {5, 7, 7, 9} and trigger 7
     * the scan stops at channel 1 and picks red; with no match the colour stays black after all
     * four checks.
     */
    private void updateTriggerSourceColourFromController() {
        int iChannelIndex = 0;
        boolean bFoundTriggerInChannelTrace = false;
        do {
            if (m_iTrgpar == m_aiDlgpar[iChannelIndex]) {
                bFoundTriggerInChannelTrace = true;
                switch (iChannelIndex) {
                case 0:
                    m_oTriggerSourceColour = new Color(0.0f, 0.5f, 0.0f);
                    break;
                case 1:
                    m_oTriggerSourceColour = Color.RED;
                    break;
                case 2:
                    m_oTriggerSourceColour = Color.MAGENTA;
                    break;
                case 3:
                    m_oTriggerSourceColour = Color.BLUE;
                    break;
                }
            } else {
                m_oTriggerSourceColour = Color.BLACK;
                iChannelIndex++;
            }
        } while (bFoundTriggerInChannelTrace == false && iChannelIndex < 4);

        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERSOURCECOLOUR);
    }

    private void updateTriggerLevelFromController() {
        m_dTriggerLevel = m_dTrglvl;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERLEVEL);
    }

    private void updateTriggerDelayFromController() {
        m_iTriggerDelay = m_iTrgdel;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERDELAY);
    }

    private void updateTriggerStatusFromController() {
        m_iTriggerStatus = m_iTrgsts;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERSTATUS);
    }

    private void updateTriggerCouplingFromController() {
        m_iTriggerCoupling = m_iTrgcpl;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERCOUPLING);
    }

    private void updateTriggerSlopeFromController() {
        m_iTriggerSlope = m_iTrgslp;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERSLOPE);
    }

    /**
     * Reverses the mode 1 simulation when reporting: mode 2 is shown as 1 while the simulation
     * flag is set, and any other mode is shown as read.
     */
    private void updateTriggerModeFromController() {

    	System.out.println("CScopeModel::updateTriggerModeFromController - m_iTrgmod = " + m_iTrgmod);
    	System.out.println("CScopeModel::updateTriggerModeFromController - m_bTriggerModeNormalSimulation = " + m_bTriggerModeNormalSimulation);
    	
    	if (m_iTrgmod == 2 && m_bTriggerModeNormalSimulation == true) {	
    		// report the simulated normal mode as mode 1
    		m_iTriggerMode = 1;
    		
    	}
    	else {
    		// all other modes are reported using their actual value
    		m_iTriggerMode = m_iTrgmod;
    	}
    	notifyScopeListenersModelChanged(IScopeListener.CHANGED_TRIGGERMODE);
    }

    private void updateTimebaseNumberOfSamplesFromController() {
        // The controller maximum sample count becomes the display sample count.
        m_iTimebaseNumberOfSamples = m_iDlgmax;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_TIMEBASENUMBEROFSAMPLES);
    }

    /**
     * Only notifies; the point arrays have already been filled by the sample replies.
     */
    private void updatePlotFromController() {
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_CHANNELDATA);
    }

    private void updateDataloggerFrequencyFromController() {
        m_iDataloggerFrequency = m_iDlgfrq;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_DATALOGGERFREQUENCY);
    }
    
    private void updateDataloggerDividerFromController() {
        // Display divider shown to listeners is the controller's value, not the one computed from
        // the timebase.
        m_iDataloggerDivider = m_iDlgdiv;
        notifyScopeListenersModelChanged(IScopeListener.CHANGED_DATALOGGERDIVIDER);
    }
    
    // Filter
    private void updateChannelFilterEnableFromController() {
        int iChannelIndex;
        int iLength = m_aiDlgFilEna.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            // Filter enables copied from the controller without mapping.
            m_aiChannelFilterEnable[iChannelIndex] = m_aiDlgFilEna[iChannelIndex];
        }

        notifyScopeListenersModelChanged(IScopeListener.CHANGED_FILTERENABLE);
    }
    
    private void updateChannelFilterFcfFromController() {
        int iChannelIndex;
        int iLength = m_adDlgFilFcf.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            // Cut-off values copied from the controller unchanged.
            m_adChannelFilterFcf[iChannelIndex] = m_adDlgFilFcf[iChannelIndex];
        }

        notifyScopeListenersModelChanged(IScopeListener.CHANGED_FILTERFCF);
    }
    
    /**
     * Each read helper pairs a fixed request id with a parameter number; the id is what
     * onControllerReply switches on, so ids must stay unique and match the dispatch.
     */
    private void readDlgena() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 11, 1753);
        m_oController.request(oControllerRequest);
    }

    private void readDlgpar() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 12, 1754);
        m_oController.request(oControllerRequest);
    }

    private void readDlgscl() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 13, 1768);
        m_oController.request(oControllerRequest);
    }

    private void readDlgofs() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 14, 1769);
        m_oController.request(oControllerRequest);
    }

    private void readDlgmax() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 51, 1752);
        m_oController.request(oControllerRequest);
    }
    
    private void readDlgfrq() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 52, 1751);
        m_oController.request(oControllerRequest);
    }

    private void readDlgsmp() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 53, 1770);
        m_oController.request(oControllerRequest);
    }

    private void readDlgdiv() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 54, 1750);
        m_oController.request(oControllerRequest);
    }    
    
    private void readTrgpar() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 31, 1756);
        m_oController.request(oControllerRequest);
    }

    private void readTrglvl() {
    	// The parameter number is chosen from the trigger source's data type, so this read must
    	// follow any change of m_iTrgpar.
    	int iNumber = getTrglvlParameterNumber();
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 32, iNumber);
        m_oController.request(oControllerRequest);
    }

    private void readTrgdel() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 33, 1765);
        m_oController.request(oControllerRequest);
    }

    private void readTrgsts() {
        // Called by the polling timer; the reply drives the capture state machine in
        // onTrgstsReadReply.
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 34, 1767);
        m_oController.request(oControllerRequest);
    }

    private void readTrgcpl() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 35, 1757);
        m_oController.request(oControllerRequest);
    }

    private void readTrgslp() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 36, 1758);
        m_oController.request(oControllerRequest);
    }

    private void readTrgmod() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 37, 1755);
        m_oController.request(oControllerRequest);
    }
    
    /**
     * First step of the memory export; its reply (id 96) continues the chain.
     */
    private void readTrgpos() {
    	System.out.println("CScopeModel.readTrgpos - entering");
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 96, 1766);
        m_oController.request(oControllerRequest);
        System.out.println("CScopeModel.readTrgpos - exiting");
    }
    
    /**
     * Reads the capture in segments of getSizeofDlgdat samples, starting at the trigger delay.
     * With m_iDlgmax 1000, segment size 300 and delay 0 the last start is 700; the loop requests
     * 0, 300 and 600, ends at 900, and the final request at 700 overlaps the previous one by 100
     * samples. Point counts and section cursors are reset first so replies refill from the start.
     */
    private void readDlgdat() {
    	System.out.println("CScopeModel::readDlgdat - entering");
    	
    	int iDlgsmpMax;
    	int iDlgsmpIncrement;
    	
    	// get the size of dlgdat
    	int iSizeofDlgdat = getSizeofDlgdat();
    	iDlgsmpIncrement = iSizeofDlgdat;
    	
    	int iDlgsmpMin = m_iTrgdel;
    	iDlgsmpMax = m_iDlgmax - iSizeofDlgdat + m_iTrgdel; // start of the last segment
    	
    	System.out.println("m_iDlgmax = " + m_iDlgmax);
    	System.out.println("m_iTrgdel = " + m_iTrgdel);
    	System.out.println("iDlgsmpMin = " + iDlgsmpMin);
    	System.out.println("iDlgsmpMax = " + iDlgsmpMax);
    	System.out.println("iDlgsmpIncrement = " + iDlgsmpIncrement);
    	
    	// empty the current dlgdatsection index vector
    	m_oVectorDlgdatSectionIndex.clear();
    	
    	// reset the current dlgdat section to be read back
    	int iChannelIndex;
        // Section cursors and point counts are reset before any request is queued, so replies of
        // this capture start from the first recorded section.
        for (iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
            m_aiCurrentDlgdatSection[iChannelIndex] = 0; 
            // reset the data point vector length counters
            m_aiNumberOfDataPoints[iChannelIndex] = 0;
        }

    	// request the dlgsmp sections
        m_iDlgsmp = m_iTrgdel;
    	// After the loop m_iDlgsmp is past iDlgsmpMax, so the check below then requests the last
    	// segment at exactly iDlgsmpMax.
    	while (m_iDlgsmp <= iDlgsmpMax) {
    		System.out.println("m_iDlgsmp = " + m_iDlgsmp);
    		readDlgdatSegment();
        	m_iDlgsmp += iDlgsmpIncrement;
    	}
    	
    	// last segment
    	if (m_iDlgsmp != iDlgsmpMax) {
    		m_iDlgsmp = iDlgsmpMax;
    		System.out.println("final dlgsmp: m_iDlgsmp = " + m_iDlgsmp);
    		readDlgdatSegment();
    	}
    }
    
    /**
     * Writes the start sample, then queues a read for each channel whose enable is exactly 1,
     * using request id 71 plus the channel index and parameter 1771 plus the channel index. The
     * start offset is recorded before the reads so their replies can find it.
     */
    private void readDlgdatSegment() {
    	String strDlgsmp = Integer.toString(m_iDlgsmp);
    	System.out.println("strDlgsmp = " + strDlgsmp);
    	
    	// write the DLGSMP parameter
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 63, 1770, strDlgsmp);
        m_oController.request(oControllerRequest);
        
        // record the section offset for this dlgsmp
    	int iDlgdatSectionIndex = m_iDlgsmp - m_iTrgdel;
    	// The offset is negative only for the final segment when one segment is longer than
    	// m_iDlgmax; its start is still written but no channel read or section entry is added.
    	if (iDlgdatSectionIndex < 0) {
    		return; // send requests only if data point to be added to the plot doesn't appear before the trigger 
    	}
    	Integer oDlgdatSectionIndex = new Integer(iDlgdatSectionIndex);
    	m_oVectorDlgdatSectionIndex.add(oDlgdatSectionIndex);
    		
    	int iChannelIndex;
    	for(iChannelIndex = 0; iChannelIndex < 4; iChannelIndex++) {
    		if (m_aiChannelEnable[iChannelIndex] == 1) {
    			System.out.println("CScopeModel::readDlgdatSegment - requesting segment iChannel = " + iChannelIndex);
    			// carryout the dlgdat read
    		    oControllerRequest = new CControllerRequest();
    		    oControllerRequest.initialiseParameterReadRequest(this, 71 + iChannelIndex, 1771 + iChannelIndex);
    		    m_oController.request(oControllerRequest);	
    		    
    			// each request is counted as outstanding until its reply is received
                m_iOutstandingDlgdatReadRequests++; 
                System.out.println("CScopeModel::readDlgdatSegment - m_iOutstandingDlgdatReadRequests = " + m_iOutstandingDlgdatReadRequests);
    		}
    	}
    }
    
    /**
     * Filter reads are sent only when filter support was detected at initialise.
     */
    private void readDlgFilEna() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 97, 21772);
        m_oController.request(oControllerRequest);
    }
    
    private void readDlgFilFcf() {
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterReadRequest(this, 98, 21773);
        m_oController.request(oControllerRequest);
    }
    
    /**
     * Array writes pass one string per channel through setValueStrings; the empty single value
     * given to the request is not used for the data.
     */
    private void writeDlgena() {
        int iChannelIndex;
        String strValue;
        Vector<String> oStrings = new Vector<String>();

        int iLength = m_aiDlgena.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            strValue = Integer.toString(m_aiDlgena[iChannelIndex]);
            oStrings.add(strValue);
        }
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 21, 1753, "");
        oControllerRequest.setValueStrings(oStrings);
        m_oController.request(oControllerRequest);
    }

    private void writeDlgpar() {
        int iChannelIndex;
        String strValue;
        Vector<String> oStrings = new Vector<String>();

        int iLength = m_aiDlgpar.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            strValue = Integer.toString(m_aiDlgpar[iChannelIndex]);
            oStrings.add(strValue);
        }
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 22, 1754, "");
        oControllerRequest.setValueStrings(oStrings);
        m_oController.request(oControllerRequest);
    }

    private void writeDlgscl() {
        int iChannelIndex;
        String strValue;
        Vector<String> oStrings = new Vector<String>();

        int iLength = m_adDlgscl.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            strValue = Double.toString(m_adDlgscl[iChannelIndex]);
            oStrings.add(strValue);
        }
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 23, 1768, "");
        oControllerRequest.setValueStrings(oStrings);
        m_oController.request(oControllerRequest);
    }

    private void writeDlgofs() {
        int iChannelIndex;
        String strValue;
        Vector<String> oStrings = new Vector<String>();

        int iLength = m_adDlgofs.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            strValue = Double.toString(m_adDlgofs[iChannelIndex]);
            oStrings.add(strValue);
        }
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 24, 1769, "");
        oControllerRequest.setValueStrings(oStrings);
        m_oController.request(oControllerRequest);
    }
  
	private void writeDlgmax() {
		// Scalar writes send the value as its decimal string.
		String strValue = Integer.toString(m_iDlgmax);
		CControllerRequest oControllerRequest = new CControllerRequest();

		oControllerRequest.initialiseParameterWriteRequest(this, 61, 1752,
				strValue);
		m_oController.request(oControllerRequest);
	}
	
	private void writeDlgfrq() {
		String strValue = Integer.toString(m_iDlgfrq);
		CControllerRequest oControllerRequest = new CControllerRequest();

		oControllerRequest.initialiseParameterWriteRequest(this,
				62, 1751,
				strValue);
		m_oController.request(oControllerRequest);
	}
	
	private void writeDlgdiv() {
		String strValue = Integer.toString(m_iDlgdiv);
		CControllerRequest oControllerRequest = new CControllerRequest();

		oControllerRequest.initialiseParameterWriteRequest(this,
				64, 1750,
				strValue);
		m_oController.request(oControllerRequest);
	}

    private void writeTrgpar() {
        String strValue = Integer.toString(m_iTrgpar);
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterWriteRequest(this, 41, 1756, strValue);
        m_oController.request(oControllerRequest);
    }

    /**
     * Scales the level back to raw units and clamps it to the signed range of the trigger source's
     * type; the clamped value also replaces m_dTrglvl. Negatives are sent as two's-complement
     * unsigned values, truncated toward zero first. For an 8-bit signed source with scaling 1,
     * -5.7 becomes (int) -5 + 256 = 251, sent as "251.0", and 200 is clamped to 127.
     */
    private void writeTrglvl() {
    	/**
    	 * The Trigger Level value is sent to the DSP in integer format.  However,
    	 * the UI handles this value differently depending on the type of data in
    	 * the selected source - TRGPAR.  The maximum and minimum values that can
    	 * be entered are dependent on the type of data and if that data is signed
    	 * or unsigned.  These values range from -2^31 to 2^31-1 for 32-bit signed
    	 * data, for example.
    	 * 
    	 * It is important to note that the above assumes that the UI has checked 
    	 * the m_dTrglvl value against UORScaling.  So no such checking is done here 
    	 * aside from when values need to be checked against max/min values.
    	 * 
    	 * The logic here must be followed closely for correct behaviour when
    	 * typing in negative values.
    	 */
    	String strValue; // to be passed to TRGLVL
    	 
    	Integer oChannelSourceWrapper = new Integer(m_iTrgpar); //this could be chan1, chan2, time etc.
    	IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(oChannelSourceWrapper);
    	
    	// Sources unknown to CDravaVik skip clamping and send the level divided by the trigger
    	// scaling.
    	if (oControllerParameter != null) {
    		if (oControllerParameter.getType() == IControllerParameter.TYPE_SIGN8){
    			// The incoming data are an 8-bit signed format.

    			// Check TRGLVL value is not larger than max sample value.
				// The source of the data determines the scaling factor.
    			if (m_dTrglvl > ((Math.pow(2, 7)-1)*m_afUORScalingTrigger)) { 
    				// value to be passed to TRGLVL cannot be larger than the max sample value
    				// multiplied by scaling factor
    				m_dTrglvl = ((Math.pow(2, 7)-1)*m_afUORScalingTrigger);
    				// The clamped value is divided back by the scaling, so the sent string is the
    				// raw maximum, e.g. "127.0".
    				strValue = Double.toString(m_dTrglvl / m_afUORScalingTrigger);
    			}
    			// This is where the logic for converting negative values is important.
    			else if (m_dTrglvl < 0) {
    				// Check value isn't less than max -ve sample value.
    				if (m_dTrglvl < -(Math.pow(2, 7)*m_afUORScalingTrigger)) {
    					m_dTrglvl = (-(Math.pow(2, 7)*m_afUORScalingTrigger));
    				}
    				// Convert result to +ve value for TRGLVL.
    				strValue = Double.toString(((int) (m_dTrglvl /m_afUORScalingTrigger)) + Math.pow(2,8));
    			} else {
    				// Normal values - just divide by scaling factor.
    				strValue = Double.toString((m_dTrglvl /m_afUORScalingTrigger));
    			}
    		}
    		else if (oControllerParameter.getType() == IControllerParameter.TYPE_SIGN16) {
    			// The incoming data are a 16-bit signed format.
    			
    			// Check TRGLVL value is not larger than max sample value.
    			// The source of the data determines the scaling factor.
    			// The scaling factor should have been set in the calling method.
    			if (m_dTrglvl > ((Math.pow(2, 15) - 1) * m_afUORScalingTrigger)) {
    				// value to be passed to TRGLVL cannot be larger than the max sample value
    				// multiplied by scaling factor
    				m_dTrglvl = ((Math.pow(2, 15) - 1) * m_afUORScalingTrigger);
    				// For a 16-bit source the clamp is 32767 raw; -1 is sent as 65535.0.
    				strValue = Double.toString(m_dTrglvl / m_afUORScalingTrigger);
    			}
    			// This is where the logic for converting negative values is important.
    			else if (m_dTrglvl < 0) {
    				// Check value isn't less than max -ve sample value.
    				if (m_dTrglvl < -(Math.pow(2, 15) * m_afUORScalingTrigger)) {
    					m_dTrglvl = (-(Math.pow(2, 15) * m_afUORScalingTrigger));
    				}
    				// Convert result to +ve value for TRGLVL.
    				strValue = Double.toString(((int) (m_dTrglvl / m_afUORScalingTrigger)) + Math.pow(2, 16));
    			} else {
    				// Normal values - just divide by scaling factor
    				strValue = Double.toString((m_dTrglvl / m_afUORScalingTrigger));
    			}
    		}
        	else if (oControllerParameter.getType() == IControllerParameter.TYPE_SIGN32) {
        		// The incoming data are a 32-bit signed format.
        		
    			// Check TRGLVL value is not larger than max sample value.
				// The source of the data determines the scaling factor.
				// The scaling factor should have been set in the calling method.
        		if (m_dTrglvl > ((Math.pow(2, 31)-1)*m_afUORScalingTrigger)) { 
    				// value to be passed to TRGLVL cannot be larger than the max sample value
    				// multiplied by scaling factor
        			m_dTrglvl = ((Math.pow(2, 31)-1)*m_afUORScalingTrigger);
        			// For a 32-bit source, -1 is sent as 2^32 - 1; Double.toString renders that as
        			// "4.294967295E9".
        			strValue = Double.toString(m_dTrglvl / m_afUORScalingTrigger);
        		}
        		// This is where the logic for converting negative values is important.
        		else if (m_dTrglvl < 0) {
        			// Check value isn't less than max -ve sample value.
        			if (m_dTrglvl < -(Math.pow(2, 31)*m_afUORScalingTrigger)) {
        				m_dTrglvl = (-(Math.pow(2, 31)*m_afUORScalingTrigger));
        			}
        			// Convert result to +ve value for TRGLVL.
        			strValue = Double.toString(((int)(m_dTrglvl /m_afUORScalingTrigger)) + Math.pow(2,32));
        		} else {
        			// Normal values - just divide by scaling factor.
        			strValue = Double.toString((m_dTrglvl /m_afUORScalingTrigger));
        		}
        	}    
        	else {
        		// No +ves or -ves to handle, just divide by scaling factor.
        		strValue = Double.toString((m_dTrglvl /m_afUORScalingTrigger));
        	}
    	}
    	else {
    		// No info about data type exists.  This may fail.
    		strValue = Double.toString((m_dTrglvl /m_afUORScalingTrigger));
    	}
    	
        // The write goes to the same type-dependent parameter number used for reading.
        int iNumber = getTrglvlParameterNumber();
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 42, iNumber, strValue);
        m_oController.request(oControllerRequest);
    }

    private void writeTrgdel() {
        String strValue = Integer.toString(m_iTrgdel);
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterWriteRequest(this, 43, 1765, strValue);
        m_oController.request(oControllerRequest);
    }

    private void writeTrgcpl() {
        String strValue = Integer.toString(m_iTrgcpl);
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterWriteRequest(this, 45, 1757, strValue);
        m_oController.request(oControllerRequest);
    }

    private void writeTrgslp() {
        String strValue = Integer.toString(m_iTrgslp);
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterWriteRequest(this, 46, 1758, strValue);
        m_oController.request(oControllerRequest);
    }

    private void writeTrgmod() {
        // Sent as stored, so a simulated normal mode goes out as 2.
        String strValue = Integer.toString(m_iTrgmod);
        CControllerRequest oControllerRequest = new CControllerRequest();

        oControllerRequest.initialiseParameterWriteRequest(this, 47, 1755, strValue);
        m_oController.request(oControllerRequest);
    }

    private void writeDatfld(int channeltocheck) {
    	// Writes the channel's source number to parameter 10003 (request id 91); the following
    	// read of 10004 answers for that source.
    	String strValue;
    	strValue = Integer.toString(m_aiChannelSource[channeltocheck]);
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 91, 10003, strValue);
        m_oController.request(oControllerRequest);
    }
    
    private void writeDatfldTrigger() {
    	// Trigger version of the same write, using request id 101.
    	String strValue;
    	strValue = Integer.toString(m_iTriggerSource);
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 101, 10003, strValue);
        m_oController.request(oControllerRequest);
    }
    
    private void writeDlgFilEna() {
        int iChannelIndex;
        String strValue;
        Vector<String> oStrings = new Vector<String>();

        // Filter enables sent one string per channel to parameter 21772.
        int iLength = m_aiDlgFilEna.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            strValue = Integer.toString(m_aiDlgFilEna[iChannelIndex]);
            oStrings.add(strValue);
        }
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 99, 21772, "");
        oControllerRequest.setValueStrings(oStrings);
        m_oController.request(oControllerRequest);
    }
    
    private void writeDlgFilFcf() {
        int iChannelIndex;
        String strValue;
        Vector<String> oStrings = new Vector<String>();

        // Cut-off values sent one string per channel to parameter 21773.
        int iLength = m_adDlgFilFcf.length;
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            strValue = Double.toString(m_adDlgFilFcf[iChannelIndex]);
            oStrings.add(strValue);
        }
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterWriteRequest(this, 100, 21773, "");
        oControllerRequest.setValueStrings(oStrings);
        m_oController.request(oControllerRequest);
    }
    
    
    /**
     * Request id 92 plus the channel index lets the reply know which channel's unit scaling it
     * carries.
     */
    private void readDatscl(int iChannel) {
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterReadRequest(this, 92 + iChannel, 10004);
        m_oController.request(oControllerRequest);
    }
    
    private void readDatsclTrigger() {
        CControllerRequest oControllerRequest = new CControllerRequest();
        oControllerRequest.initialiseParameterReadRequest(this, 102, 10004);
        m_oController.request(oControllerRequest);
    }
  
    /**
     * Entry point for every reply. An error reply restores the default cursor, reports the status
     * string and asks whether to retry; answering No stops trigger polling. Either way the
     * controller queue is emptied, nothing is resent here, and the display is marked for a full
     * re-read on the next successful reply. Successful replies are routed by request id; unknown
     * ids are ignored.
     */
    public void onControllerReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onControllerReply - entering");
    	
    	if (oControllerRequest.getErrorFlag()) {
    		// Reset cursor if arrow clock icon.
    		m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    		String strError = oControllerRequest.getStatusString();
    		System.out.println("CScopeModel.onControllerReply - error: " + strError);
    		System.out.println("CScopeModel.onControllerReply - parameter number = " + oControllerRequest.getParameterNumber());
			JOptionPane.showMessageDialog(m_oFrameOwner, "Error: " + strError);
			if (JOptionPane.showConfirmDialog(m_oFrameOwner, "Retry request?", "Error", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				m_bPollTriggerStatus = false; // ensure we don't poll trigger status
			}
			
			// ensure the controller doesn't have any requests in it's queue
			m_oController.emptyRequestQueue();
			
			// the display may now be inconsistent with the controller, refresh it on the next successful reply
			m_bDisplayInconsistent = true; 
    		return;
    	}
    	
    	// Ids group by function: 1x channel reads, 2x channel writes, 3x trigger reads, 4x trigger
    	// writes, 5x and 6x sample settings, 71 to 74 sample data, 81 memory, 9x and 10x unit
    	// scaling and filters.
    	switch (oControllerRequest.getRequestId()) {
    	
        case 11:
        	onDlgenaReadReply(oControllerRequest);
            break;
            case 12:
            	onDlgparReadReply(oControllerRequest);
            	break;
            case 13:
            	onDlgsclReadReply(oControllerRequest);
            	break;
            case 14:
            	onDlgofsReadReply(oControllerRequest);
            	break;
            	
            case 21: 
            	onDlgenaWriteReply(oControllerRequest);
            	break;
            case 22: 
            	onDlgparWriteReply(oControllerRequest);
            	break;
            case 23: 
            	onDlgsclWriteReply(oControllerRequest);
            	break;
            case 24: 
            	onDlgofsWriteReply(oControllerRequest);
            	break;
            	
            case 31:
            	onTrgparReadReply(oControllerRequest);
            	break;
            case 32:
            	onTrglvlReadReply(oControllerRequest);
            	break;
            case 33:
            	onTrgdelReadReply(oControllerRequest);
            	break;
            case 34:
            	onTrgstsReadReply(oControllerRequest);
            	break;    
            case 35:
            	onTrgcplReadReply(oControllerRequest);
            	break;
            case 36:
            	onTrgslpReadReply(oControllerRequest);
            	break;
            case 37:
            	onTrgmodReadReply(oControllerRequest);
            	break;
            	
            case 41:
        	    onTrgparWriteReply(oControllerRequest);
        	    break;
        	case 42:
        		onTrglvlWriteReply(oControllerRequest);
        		break;
        	case 43:
        		onTrgdelWriteReply(oControllerRequest);
        		break;
        	case 45:
        	    onTrgcplWriteReply(oControllerRequest);
        	    break;
        	case 46:
        	    onTrgslpWriteReply(oControllerRequest);
        	    break;
        	case 47:
        		onTrgmodWriteReply(oControllerRequest);
        		break;
            	
            case 51:
            	onDlgmaxReadReply(oControllerRequest);
            	break;
            case 52:
            	onDlgfrqReadReply(oControllerRequest);
            	break;
            case 53:
            	onDlgsmpReadReply(oControllerRequest);
            	break;
            case 54:
            	onDlgdivReadReply(oControllerRequest);
            	break;            	

            case 61:
            	onDlgmaxWriteReply(oControllerRequest);
            	break;

            case 62: 
            	onDlgfrqWriteReply(oControllerRequest);
            	break;

            case 63: 
            	onDlgsmpWriteReply(oControllerRequest);
            	break;

            case 64: 
            	onDlgdivWriteReply(oControllerRequest);
            	break;            	
            	
            case 71:
            case 72:
            case 73:
            case 74:
            	onDlgdatReadReply(oControllerRequest);
            	break;
            	
            case 81:
            	onDlgmemReadReply(oControllerRequest);
            	break; 	
            	
            case 91:
            	onDatfldWriteReply(oControllerRequest);
            	break;
            	
            case 92:
        	case 93:
        	case 94:
        	case 95:
            	onDatsclReadReply(oControllerRequest);
            	break;
            	
            case 96:
            	onTrgposReadReply(oControllerRequest);
            	// The start of trace needs the just-parsed trigger position, and the memory read
            	// is queued only now so its reply sees both values set.
            	calculateStartOfTrace();
            	readDlgmem();
            	break; 
            	
            case 101:
            	onDatfldTriggerWriteReply(oControllerRequest);      
            	break;    
            	
            case 102: 
            	onDatsclTriggerReadReply(oControllerRequest);
            	break; 
            	
            case 97:
            	onDlgFilEnaReadReply(oControllerRequest);
            	break;      
            case 98:
            	onDlgFilFcfReadReply(oControllerRequest);
            	break;   
            case 99:
            	onDlgFilEnaWriteReply(oControllerRequest);
            	break;      
            case 100:
            	onDlgFilFcfWriteReply(oControllerRequest);
            	break;   
        }
    	
    	// refresh the display if it was marked inconsistent after an error
    	if (m_bDisplayInconsistent) {
    		m_bDisplayInconsistent = false;
    		updateParametersFromController();
    	}
    }

    private void onDlgenaReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgenaReadReply - entering");
    	int iChannelIndex;
        int iLength;
        // Array replies fill positions from 0 upward; more than four values would overrun the
        // four-element arrays.
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        iLength = oStrings.size();
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            String strValue = oStrings.get(iChannelIndex);
            m_aiDlgena[iChannelIndex] = Integer.parseInt(strValue);
        }
        updateChannelEnableFromController();
    }

    private void onDlgparReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgparReadReply - entering");
    	int iChannelIndex;
        int iLength;
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        iLength = oStrings.size();
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            String strValue = oStrings.get(iChannelIndex);
            m_aiDlgpar[iChannelIndex] = Integer.parseInt(strValue);
        }
        // Source, then trigger colour, then unit scaling requests; the colour compares the new
        // sources against m_iTrgpar.
        updateChannelSourceFromController();
        updateTriggerSourceColourFromController();
        updateUnitOnRequestData();
    }

    private void onDlgsclReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgsclReadReply - entering");
    	int iChannelIndex;
        int iLength;
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        iLength = oStrings.size();
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            String strValue = oStrings.get(iChannelIndex);
            m_adDlgscl[iChannelIndex] = Double.parseDouble(strValue);
        }
        updateChannelScalingFromController();
        updateChannelOffsetIncrementFromController();
    }

    private void onDlgofsReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgofsReadReply - entering");
    	int iChannelIndex;
        int iLength;
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        iLength = oStrings.size();
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            String strValue = oStrings.get(iChannelIndex);
            m_adDlgofs[iChannelIndex] = Double.parseDouble(strValue);
        }
        updateChannelOffsetFromController();
    }

    private void onDlgmaxReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgmaxReadReply - entering");
    	// Scalar replies are parsed as int, so a non-integer string throws NumberFormatException.
    	m_iDlgmax = Integer.parseInt(oControllerRequest.getValueString());
    	updateTimebaseNumberOfSamplesFromController();
    }
    
    private void onDlgfrqReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgfrqReadReply - entering");
    	m_iDlgfrq = Integer.parseInt(oControllerRequest.getValueString());
    	updateDataloggerFrequencyFromController();
    }
    
    private void onDlgsmpReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgsmpReadReply - entering");
    	// Stored only; no display field depends on the segment start.
    	m_iDlgsmp = Integer.parseInt(oControllerRequest.getValueString());
    }
    
    private void onDlgdivReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgdivReadReply - entering");
    	m_iDlgdiv = Integer.parseInt(oControllerRequest.getValueString());
    	updateDataloggerDividerFromController();
    }    	

    /**
     * After the trigger source changes, the trigger unit scaling requests are queued and then the
     * level is read again, because both the level's parameter number and its encoding depend on
     * the source.
     */
    private void onTrgparReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrgparReadReply - entering");
    	m_iTrgpar = Integer.parseInt(oControllerRequest.getValueString());
        updateTriggerSourceFromController();
        updateTriggerSourceColourFromController();
    	updateUnitTriggerOnRequestData();
        readTrglvl();
    }
    
    
  
    
    /**
     * Inverse of writeTrglvl: raw values above the positive maximum are treated as
     * two's-complement negatives and multiplied by the trigger scaling. For an 8-bit signed
     * source, 251 gives -(256 - 251) = -5; 100 gives 100. The 32-bit case parses with Long because
     * raw values up to 2^32 - 1 exceed int.
     */
    private void onTrglvlReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrglvlReadReply - entering");
    	/**
    	 * The Trigger Level value is received from the DSP in integer format.  However,
    	 * the UI handles this value differently depending on the type of data in
    	 * the selected source - TRGPAR.  The maximum and minimum values
    	 * are dependent on the type of data and if that data is signed
    	 * or unsigned.  These values range from -2^31 to 2^31-1 for 32-bit signed
    	 * data, for example.
    	 * 
    	 * The logic here must be followed closely for correct behaviour with
    	 * negative values.
    	 */
    	String strValue = oControllerRequest.getValueString(); // value read from TRGLVL
    	
    	Integer oChannelSourceWrapper = new Integer(m_iTrgpar); //this could be chan1, chan2, time etc.
    	IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(oChannelSourceWrapper);
    	
    	if (oControllerParameter != null) {
    		if (oControllerParameter.getType() == IControllerParameter.TYPE_SIGN8){
    			// The incoming data are an 8-bit signed format.

    			// Values above the max positive sample value represent negative values.
    			if (Integer.parseInt(strValue) > ((Math.pow(2, 7)-1))) { 
    				m_dTrglvl = -(Math.pow(2, 8)-Integer.parseInt(strValue))*m_afUORScalingTrigger;
    			}
    			else {	
    				// Normal values - just multiply by scaling factor.
    				m_dTrglvl = ((Double.parseDouble(strValue))*m_afUORScalingTrigger);
    				
    			}
    		}
    		else if (oControllerParameter.getType() == IControllerParameter.TYPE_SIGN16) {
    			// The incoming data are a 16-bit signed format.
    			
    			// Values above the max positive sample value represent negative values.
    			if (Integer.parseInt(strValue) > ((Math.pow(2, 15)-1))) { 
    				
    				m_dTrglvl = -(Math.pow(2, 16)-Integer.parseInt(strValue))*m_afUORScalingTrigger;
    			}
    			else {
    				// Normal values - just multiply by scaling factor.
    				m_dTrglvl = ((Double.parseDouble(strValue))*m_afUORScalingTrigger);
    			}
    		}
    		else if (oControllerParameter.getType() == IControllerParameter.TYPE_SIGN32) {
    			// The incoming data are a 32-bit signed format.
    			
    			// Values above the max positive sample value represent negative values.
    			if (Long.parseLong(strValue) > ((Math.pow(2, 31)-1))) { 
    				m_dTrglvl = -(Math.pow(2, 32)-Long.parseLong(strValue))*m_afUORScalingTrigger;
    			}
    			else {
    				// Normal values - just multiply by scaling factor.
    				m_dTrglvl = ((Double.parseDouble(strValue))*m_afUORScalingTrigger);
    			}
    		}
    		else {
    			// No +ves or -ves to handle, just multiply by scaling factor.
    			m_dTrglvl = Double.parseDouble(strValue)*m_afUORScalingTrigger;
    		}
    	}
    	else {
    		// No info about data type exists.
    		m_dTrglvl = Double.parseDouble(strValue)*m_afUORScalingTrigger;
    	}
    	
    	System.out.println("CScopeModel::onTrglvlReadReply - m_dTrglvl = " + m_dTrglvl);
    	System.out.println("CScopeModel::onTrglvlReadReply - m_afUORScalingTrigger = " + m_afUORScalingTrigger);

    	// Listeners see the converted level, not the raw string.
    	updateTriggerLevelFromController();
	}
   
    private void onTrgdelReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrgdelReadReply - entering");
    	m_iTrgdel = Integer.parseInt(oControllerRequest.getValueString());
		updateTriggerDelayFromController();
	}
    	
    /**
     * Drives a capture from the polled trigger status: 0, 1 and 2 need no action; 3 means a
     * capture is ready. Any other value is only logged.
     */
    private void onTrgstsReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrgstsReadReply - entering");
    	m_iTrgsts = Integer.parseInt(oControllerRequest.getValueString());
        updateTriggerStatusFromController();
        System.out.println("CScopeModel::onTrgstsReadReply - m_iTrgsts = " + m_iTrgsts);
        System.out.println("CScopeModel::onTrgstsReadReply - m_bPollTriggerStatus = " + m_bPollTriggerStatus);
        System.out.println("CScopeModel::onTrgstsReadReply - m_iOutstandingDlgdatReadRequests = " + m_iOutstandingDlgdatReadRequests);
        if (m_iTrgsts == 0 || m_iTrgsts == 1 || m_iTrgsts == 2) { 
        	// no action
        }
        else if (m_iTrgsts == 3) { 

        	// only start a new read once all dlgdat segments have been received
    		if (m_iOutstandingDlgdatReadRequests == 0) {
		        // The segment requests are queued before the trigger mode write, so the data is
		        // read before the controller is re-armed or stopped.
		        readDlgdat(); // reading the dlgdat sections we enter into m_oVectorDlgdatSectionIndex 
	        	
				if (m_bTriggerModeNormalSimulation) { // keep triggering if we are simulating normal mode
		            // Simulated normal mode re-arms with mode 2 and keeps polling; otherwise mode
		            // 3 is written and polling stops, which ends a single capture.
		            m_iTrgmod = 2;
				}
				else { // not simulating normal mode, stop polling, logging is complete
	            	m_bPollTriggerStatus = false;
        			System.out.println("CScopeModel::onTrgstsReadReply - m_bPollTriggerStatus = " + m_bPollTriggerStatus);
		            m_iTrgmod = 3;
				}
		        writeTrgmod();
    		}
        }
        else {
	        System.out.println("Error: Invalid trigger status");
        }
    }
    
    private void onTrgcplReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrgcplReadReply - entering");
    	m_iTrgcpl = Integer.parseInt(oControllerRequest.getValueString());
		updateTriggerCouplingFromController();
	}
    
    private void onTrgslpReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrgslpReadReply - entering");
    	m_iTrgslp = Integer.parseInt(oControllerRequest.getValueString());
		updateTriggerSlopeFromController();
	}
     
    private void onTrgmodReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onTrgmodReadReply - entering");
    	m_iTrgmod = Integer.parseInt(oControllerRequest.getValueString());
    	updateTriggerModeFromController();
   }
    
    /**
     * Request id minus 71 gives the channel; the channel's section cursor picks the segment
     * offset. Each value is scaled by DISPLAYSCALINGFACTOR and stored at X = offset plus index.
     * For offset 300 and 300 values, points 300 to 599 are written and the count becomes 600.
     */
    private void onDlgdatReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgdatReadReply - entering");
    	m_iOutstandingDlgdatReadRequests--;
    	System.out.println("CScopeModel::onDlgdatReadReply - m_iOutstandingDlgdatReadRequests = " + m_iOutstandingDlgdatReadRequests);
    	
    	int iChannelIndex = oControllerRequest.getRequestId() - 71; // 71 is the base DLGDAT read request
    	System.out.println("CScopeModel::onDlgdatReadReply - iChannel = " + iChannelIndex);
    	System.out.println("CScopeModel::onDlgdatReadReply - m_aiCurrentDlgdatSection[iChannel] = " + m_aiCurrentDlgdatSection[iChannelIndex]);
    	
    	// Assumes the reply belongs to the next unanswered segment for this channel; replies
    	// arriving out of order would land at the wrong offset.
    	int iDlgdatSectionIndex = m_oVectorDlgdatSectionIndex.get(m_aiCurrentDlgdatSection[iChannelIndex]).intValue();
    	m_aiCurrentDlgdatSection[iChannelIndex]++; // now used for next reading
    	
    	int i;
    	double dY;
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        int iLength = oStrings.size();
        
        for (i = 0; i < iLength; i++) {
            String strValue = oStrings.get(i);
            dY = Double.parseDouble(strValue) * DISPLAYSCALINGFACTOR;
            //filling m_dataPoints in order of iChannel value
            m_aDataPoints[iChannelIndex][i + iDlgdatSectionIndex] = new CDoublePoint(i + iDlgdatSectionIndex, dY);
        }
        
        // keep track of the number of data points in each channels plot vector 
        m_aiNumberOfDataPoints[iChannelIndex] = i + iDlgdatSectionIndex; // i added to offset iDlgdatSectionIndex
        
        // we report model changed at this point only if we know we have no outstanding requests for dlgdatsegments
	 	if (m_iOutstandingDlgdatReadRequests == 0) {
	 		updatePlotFromController();
	 	}

    }
    
    // Filter
    private void onDlgFilEnaReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgFilEnaReadReply - entering");
    	
    	int iChannelIndex;
        int iLength;
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        iLength = oStrings.size();
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            String strValue = oStrings.get(iChannelIndex);
            m_aiDlgFilEna[iChannelIndex] = Integer.parseInt(strValue);
        }
        
        // Filter enable reply handled like the channel enable reply, without dialog-only mapping.
        updateChannelFilterEnableFromController();
    }
    
    // Filter
    private void onDlgFilFcfReadReply(CControllerRequest oControllerRequest) {
    	System.out.println("CScopeModel::onDlgFilFcfReadReply - entering");
    	
    	int iChannelIndex;
        int iLength;
        Vector<String> oStrings = oControllerRequest.getValueStrings();
        iLength = oStrings.size();
        for (iChannelIndex = 0; iChannelIndex < iLength; iChannelIndex++) {
            String strValue = oStrings.get(iChannelIndex);
            m_adDlgFilFcf[iChannelIndex] = Double.parseDouble(strValue);
        }
        
        updateChannelFilterFcfFromController();
    }

    /**
     * Write replies refresh the display from the parameter copies that were just sent, with no
     * extra read.
     */
    private void onDlgenaWriteReply(CControllerRequest oControllerRequest) {
        updateChannelEnableFromController();
    }
    
    private void onDlgparWriteReply(CControllerRequest oControllerRequest) {
        // Same follow-up as a source read: sources, trigger colour, then unit scaling requests for
        // the new sources.
        updateChannelSourceFromController();
        updateTriggerSourceColourFromController();
        updateUnitOnRequestData();
    }
    
    private void onDlgsclWriteReply(CControllerRequest oControllerRequest) {
        updateChannelScalingFromController();
        updateChannelOffsetIncrementFromController();
    }

    private void onDlgofsWriteReply(CControllerRequest oControllerRequest) {
        updateChannelOffsetFromController();
    }

    private void onDlgmaxWriteReply(CControllerRequest oControllerRequest) {
        updateTimebaseNumberOfSamplesFromController();
    }

    private void onDlgfrqWriteReply(CControllerRequest oControllerRequest) {
        updateDataloggerFrequencyFromController();
    }

    /**
     * A segment start write needs no display update.
     */
    private void onDlgsmpWriteReply(CControllerRequest oControllerRequest) {
    }

    private void onDlgdivWriteReply(CControllerRequest oControllerRequest) {
        updateDataloggerDividerFromController();
    }    	
    
    private void onTrgparWriteReply(CControllerRequest oControllerRequest) {
        updateTriggerSourceFromController();
        updateTriggerSourceColourFromController();
        updateUnitTriggerOnRequestData();
        readTrglvl();
    }
    
    private void onTrglvlWriteReply(CControllerRequest oControllerRequest) {
        updateTriggerLevelFromController();
    }

    private void onTrgdelWriteReply(CControllerRequest oControllerRequest) {
        updateTriggerDelayFromController();
    }

    private void onTrgcplWriteReply(CControllerRequest oControllerRequest) {
        updateTriggerCouplingFromController();
    }
    
    private void onTrgslpWriteReply(CControllerRequest oControllerRequest) {
        updateTriggerSlopeFromController();
    }
    
    private void onTrgmodWriteReply(CControllerRequest oControllerRequest) {
        updateTriggerModeFromController();
    }
    
    private void onDatfldWriteReply(CControllerRequest oControllerRequest) {
    }
    
    private void onDatfldTriggerWriteReply(CControllerRequest oControllerRequest) {
    }
    
    /**
     * The request id minus 92 gives the channel. The value is parsed as a float before being
     * stored as a double, so "0.1" becomes 0.10000000149011612.
     */
    private void onDatsclReadReply(CControllerRequest oControllerRequest) {

    	//Parse scaling to the storage variable
    	String strValue = oControllerRequest.getValueString();
    	int iChannelIndex = oControllerRequest.getRequestId() - 92;
    	m_afUORScaling[iChannelIndex] = Float.parseFloat(strValue);
    	
    	//DEBUG CODE
    	for (int i=0; i<4; ++i)
    		System.out.println("m_afUORScaling[" + i + "] = " + m_afUORScaling[i]);
    }
    
    private void onDatsclTriggerReadReply(CControllerRequest oControllerRequest) {
    	// Parsed as a float as well, with the same precision limit.
    	m_afUORScalingTrigger = Float.parseFloat(oControllerRequest.getValueString());
    	System.out.println("m_afUORScalingTrigger =" + m_afUORScalingTrigger); 
    }
    
    private void onTrgposReadReply(CControllerRequest oControllerRequest) {
    	// Used only by calculateStartOfTrace, which runs directly after this in the id 96 branch.
    	m_iTrgpos = Integer.parseInt(oControllerRequest.getValueString());
    }
    
    // Filter
    private void onDlgFilEnaWriteReply(CControllerRequest oControllerRequest) {
    	updateChannelFilterEnableFromController();
    }
    
    // Filter
    private void onDlgFilFcfWriteReply(CControllerRequest oControllerRequest) {
    	updateChannelFilterFcfFromController();
    }
    
    /**
     * Start = trigger position minus trigger delay, wrapped into 0 to m_iDlgmax by adding or
     * subtracting m_iDlgmax. With max 1000, position 100 and delay 300, -200 becomes 800; with
     * position 2500 and delay 0, the result becomes 500. A result equal to m_iDlgmax is left as
     * is, and writeDlgmemToFile maps it to row 0.
     */
    private void calculateStartOfTrace() {
    	
    	System.out.println("m_iDlgmax = " + m_iDlgmax);
    	System.out.println("m_iTrgpos = " + m_iTrgpos);
    	System.out.println("m_iTrgdel = " + m_iTrgdel);
    	m_iStartOfTrace = m_iTrgpos - m_iTrgdel;
    	if(m_iStartOfTrace < 0)
    	{
    		for(;;m_iStartOfTrace += m_iDlgmax)
    			// for negatives, modulo is not the right approach, better substract size until it is positive 
    			if(m_iStartOfTrace >= 0) break;
    	}
    	else if (m_iStartOfTrace > m_iDlgmax)
    	{
    		for(;;m_iStartOfTrace -= m_iDlgmax)
    			if(m_iStartOfTrace <= m_iDlgmax) break;
    	}
    }
    
    /**
     * Restores the cursor on both outcomes; an IOException is shown to the user and not rethrown.
     */
    private void onDlgmemReadReply(CControllerRequest oControllerRequest) {
      	try {
      		writeDlgmemToFile(oControllerRequest);
      		// Reset cursor if arrow clock icon.
      		m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} catch (IOException e) {
			System.out.println("IOException in CScopeModel.onDlgmemReadReply");
			String strException = e.getMessage();
			System.out.println(strException);
			m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showMessageDialog(m_oFrameOwner, "Error writing file: " + strException);
		}
    }
    
    /**
     * Decodes the memory dump into one CSV row per sample. The reply holds byte values as strings,
     * sample after sample, each sample holding the bytes of every enabled channel in channel
     * order. Bytes are split per channel, reversed within each sample, converted by the source
     * parameter, scaled by unit scaling if not 1, and placed in circular order so row 0 is the
     * trace start.
     */
    private void writeDlgmemToFile(CControllerRequest oControllerRequest) throws IOException {
      	// write the dlgmem readback to m_strDlgmemFile
    	int i;
      	
      	String[] astrDlgmem = oControllerRequest.getValueStringArray();
      	int iD = astrDlgmem.length;


      	int[] aiChannelLengthInBytes = {0, 0, 0, 0};
      	IControllerParameter[] aoControllerParameter = new IControllerParameter[4];
      	
      	for (i = 0; i < 4; i++) {
      		// Byte widths come from each enabled channel's source parameter; an unknown source
      		// aborts the export with an IOException before the file is opened.
      		if (m_aiChannelEnable[i] != 0) {
      			int iChannelParameter = m_aiChannelSource[i];
      			Integer oChannelSourceWrapper = new Integer(iChannelParameter);
      			aoControllerParameter[i] = CDravaVik.getInstance().getParameter(oChannelSourceWrapper);
      			if (aoControllerParameter[i] == null) {
      				throw new IOException("Unknown channel source " + iChannelParameter);
      			}
      			aiChannelLengthInBytes[i] = aoControllerParameter[i].getSize(); 
      		}
       	}

      	int iNumberOfChannelResults = 4;
      	int j;
      	int k;
      	int m;
      	ArrayList<ArrayList<String>> olStrChannelResults = new ArrayList<ArrayList<String>>(iNumberOfChannelResults);

		for (i = 0; i < iNumberOfChannelResults; i++) {
      		olStrChannelResults.add(i, new ArrayList<String>());
      	}
      	
      	// get dlgmem sample size
      	int iSampleLengthInBytes = 0;
      	for (i = 0; i < 4; i++) {
      		iSampleLengthInBytes += aiChannelLengthInBytes[i];
      	}
      	
      	// extract each sample value to that elements channel ArrayList
      	j = 0;
      	k = 0;
      	// With no enabled channel the sample width is 0 and m would never advance, so the split is
      	// skipped.
      	if (iSampleLengthInBytes > 0) {
	      	// Whole samples are taken while at least one full sample remains; for widths 2 and 4 a
	      	// sample is 6 bytes, and a 20-byte dump gives 3 samples with 2 bytes left unused.
	      	for (m = 0; m <= (iD - iSampleLengthInBytes);) {
		      	for (k = 0; k < 4; k++) {
		      		for (j = 0; j < aiChannelLengthInBytes[k]; j++) {
		      			olStrChannelResults.get(k).add(astrDlgmem[m++]); // we increment m here...	
		  	      	}
		      	}
	      	}
      	}
      	
      	File oFile = new File(m_strDlgmemFile);
      	FileWriter oFileWriter = new FileWriter(oFile);
      	BufferedWriter oBufferedWriter = new BufferedWriter(oFileWriter);
      	
	    String strHeadings = "Index, ";
	    oBufferedWriter.write(strHeadings);
	    for (i = 0; i < 4; i++) {
            if (m_aiChannelEnable[i] != 0) {
		    	// Channels are labelled from 0 here, unlike exportData.
		    	String strHeading = "Channel " + i + ", ";
		    	oBufferedWriter.write(strHeading);
            }
	    }
	    oBufferedWriter.newLine();
	    
	    // convert the channel data to their values at each dlgmem sample, rows are built per sample index
	    String[] astrRows = new String[m_iDlgmax];
	    for (k = 0; k < 4; k++) {
	    	if (m_aiChannelEnable[k] != 0) {
	    		int iChannelLengthInBytes = aiChannelLengthInBytes[k];
	    		byte[] abBytesChannel = new byte[iChannelLengthInBytes];
	    		String[] astrChannelResults = new String[m_iDlgmax];

	            // samples are stored circularly, starting at the start of the trace
	            int iSampleIndex = m_iDlgmax - m_iStartOfTrace;
	            if (iSampleIndex >= m_iDlgmax) {
	            	iSampleIndex = 0;
	            }

	            int iSuperIndex = 0;
	            // Exactly m_iDlgmax samples are decoded per channel, so the dump must hold at
	            // least that many for every enabled channel.
	            int iEndIndex = iChannelLengthInBytes * (m_iDlgmax - 1); // super index of the last sample
	            
	            while (iSuperIndex <= iEndIndex) {
	            	// grab a sample of length iChannelLengthInBytes, least significant byte first
	            	for (m = 0; m < iChannelLengthInBytes; m++) {
	            		// Each byte string is parsed as a short and narrowed to a byte, keeping
	            		// the low eight bits: "200" becomes -56, the same bit pattern. The first
	            		// byte received goes to the last array position.
	            		abBytesChannel[iChannelLengthInBytes - 1 - m] = (byte) Short.parseShort(olStrChannelResults.get(k).get(iSuperIndex));
	            		++iSuperIndex; // increment the super index
	            	}

	            	String strValue = aoControllerParameter[k].convertDataToValueString(abBytesChannel, 0);

	            	// if unit on request scale channel value
	            	if (m_afUORScaling[k] != 1) {
	            		double dResult = Double.parseDouble(strValue);
	            		dResult *= m_afUORScaling[k];
	            		strValue = String.valueOf(dResult);
	            	}

	            	astrChannelResults[iSampleIndex] = strValue;
	            	iSampleIndex++;
	            	if (iSampleIndex >= m_iDlgmax) {
	            		iSampleIndex = 0;
	            	}
	            }

	            for (i = 0; i < m_iDlgmax; i++) {
	            	if (astrChannelResults[i] != null) {
	            		// The row index is written only once, by the first channel with a value
	            		// for that row; later channels append.
	            		if (astrRows[i] == null) {
	            			astrRows[i] = Integer.toString(i) + " , ";
	            		}
	            		astrRows[i] = astrRows[i] + astrChannelResults[i] + " , ";
	            	}
	            }
	    	}
	    }
	    
	    // Write the dlgmem data
	    for (i = 0; i < m_iDlgmax; i++) {
	    	if (astrRows[i] != null) {
				oBufferedWriter.write(astrRows[i]);
				oBufferedWriter.newLine();
	    	}
	    }

	    oBufferedWriter.flush();
	    oBufferedWriter.close();
    }
    
    // Retrieve trglvl parameter number depending on source type
    private int getTrglvlParameterNumber()
    {
    	// create a controller wrapper 
        Integer oChannelSourceWrapper = new Integer(m_iTrgpar); //this could be chan1, chan2, time etc.
        IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(oChannelSourceWrapper);
	 	int type = 1; // default to 8 bit unsigned
	 	if(oControllerParameter != null)
	 	{
	 		type = oControllerParameter.getType();
	 	}
		int iNumber = 1759;
	   	switch (type) {
		case 1:
		case 2:
		case 3:
			iNumber = 1759;
			break;
		case 4:
		case 5:
			iNumber = 1760;
			break;
		case 8:
		case 9:
			iNumber = 1762;
			break;
		case 10:
			iNumber = 1763;
			break;	
		}
    return iNumber;
    }
    
	/**
	 * The Swing timer fires every 1000 ms on the event dispatch thread, so the trigger-status read
	 * and all model updates it causes run there. It keeps firing while idle and only skips the
	 * read while polling is off.
	 */
	private void createTrgstsPollingTimer() {
		ActionListener oActionListenerControllerPortStatus = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_bPollTriggerStatus == true) {
	            	readTrgsts();
				}
	        }
	    };
	    m_oTimerTrgsts = new Timer(1000, oActionListenerControllerPortStatus);
	    m_oTimerTrgsts.setRepeats(true);		
	}	

	private void startPollingTrgsts() {
        m_oTimerTrgsts.start();
	}

	private void stopPollingTrgsts() {
		m_oTimerTrgsts.stop();
	}
	
    /**
     * Size of parameter 1771, the first channel's sample parameter, used as the number of samples
     * per segment and per ten divisions.
     */
    private int getSizeofDlgdat() {
		Integer oParameterNumberWrapper = new Integer(1771);
		IControllerParameter oControllerParameter = CDravaVik.getInstance().getParameter(oParameterNumberWrapper);
		return (oControllerParameter.getSize());
	}
}
