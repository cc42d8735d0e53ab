/*
 * Shows a Swing window that takes current-loop design targets and motor data, works out PI
 * controller and observer gains for the d and q axes on a background thread, and shows the gains
 * next to step-response and Bode plots. Calculate locks the inputs, removes the old plots and
 * starts two threads: one animates the status bar, the other parses the fields, runs one
 * RenreLixCalculator per axis that has an inductance, and stores the plot arrays in fields of the
 * frame. That thread then hands plot building and result display to the event thread. If parsing
 * or the calculation fails, a message dialog appears and the inputs unlock. Clear restores the
 * defaults and empty plots, and the plot tabs stay disabled until a run succeeds.
 */
package RenreLix;

import TorneRix.CMotorDlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The frame is its own ActionListener for every button and radio button it wires up, and
 * actionPerformed tells them apart by event source.
 */
public class NonStdRenreLixDlg extends JFrame implements ActionListener {
	private JLabel m_oJLabelStatus = new JLabel();
	/**
	 * The first nine fields are the editable inputs: design targets followed by Rtt, Ld and Lq.
	 * The remaining fourteen hold results and are made read-only by setDefaultComponents.
	 */
	private JTextField m_oJTextFieldMinBandwidth, m_oJTextFieldMinOvershoot, m_oJTextFieldMaxOvershoot, m_oJTextFieldMaxSettlingTime, m_oJTextFieldSamplingRate, m_oJTextFieldObserverBandwidth, m_oJTextFieldRtt, m_oJTextFieldLd, m_oJTextFieldLq, m_oJTextFieldControllerKpDAxis, m_oJTextFieldControllerKiDAxis, m_oJTextFieldObserverKpDAxis, m_oJTextFieldObserverKiDAxis, m_oJTextFieldBandwidthDAxis, m_oJTextFieldOvershootDAxis, m_oJTextFieldSettlingTimeDAxis, m_oJTextFieldControllerKpQAxis, m_oJTextFieldControllerKiQAxis, m_oJTextFieldObserverKpQAxis, m_oJTextFieldObserverKiQAxis, m_oJTextFieldBandwidthQAxis, m_oJTextFieldOvershootQAxis, m_oJTextFieldSettlingTimeQAxis;
	private Font m_oFontArial = new Font("Arial", Font.PLAIN, 14);
	private JButton m_oJButtonCalculate, m_oJButtonClear, m_oJButtonClose, m_oJButtonTransferValues, m_oJButtonCalculate2, m_oJButtonClear2, m_oJButtonClose2, m_oJButtonCalculate3, m_oJButtonClear3, m_oJButtonClose3;
	private JRadioButton m_oJRadioButtonStepDAxis, m_oJRadioButtonStepQAxis, m_oJRadioButtonBodeDAxis, m_oJRadioButtonBodeQAxis;

	/**
	 * Panels named Settings hold the input grids and panels named Results hold the output grids.
	 * The constructor nests them, and their names do not always match the axis they end up
	 * showing.
	 */
	private JPanel m_oJPanelTitle1 = new JPanel(), m_oJPanelTitle2 = new JPanel(), m_oJPanelTitle3 = new JPanel(),
			m_oJPanelStepResponse = new JPanel(), m_oJPanelBodeDiagram = new JPanel(),
			m_oJPanelButtons = new JPanel(), m_oJPanelSettings1 = new JPanel(), m_oJPanelSettings2 = new JPanel(),
			m_oJPanelSettings3 = new JPanel(), m_oJPanelSettings4 = new JPanel(), m_oJPanelResults1 = new JPanel(),
			m_oJPanelResults2 = new JPanel(), m_oJPanelResults3 = new JPanel(), m_oJPanelResults4 = new JPanel(),
			m_oJPanelResults5 = new JPanel(), m_oJPanelResults6 = new JPanel(), m_oJPanelResults7 = new JPanel(),
			m_oJPanelResults8 = new JPanel(), m_oJPanelResults9 = new JPanel(), m_oJPanelResults10 = new JPanel(),
			m_oJPanelResults11 = new JPanel(), m_oJPanelResults12 = new JPanel(), m_oJPanelValues = new JPanel();

	private JTabbedPane m_oJTabbedPane = new JTabbedPane();
	/**
	 * A new thread object is stored here on each Calculate. The calculation thread and
	 * printResults reach the status thread through this field to interrupt it.
	 */
	private StatusBarThread m_oStatusBarThread;
	private CalculationThread m_oCalculationThread;
	private ExceptionThread m_oExceptionThread;
	private PlotPanel m_oPlotPanelStep, m_oPlotPanelBode;
	/**
	 * The calculation thread writes the caught exception here just before it starts the
	 * ExceptionThread that reads it.
	 */
	private Exception m_oException;

	/**
	 * The plot size also places the radio buttons, which sit 15 and 40 pixels below the plot
	 * height.
	 */
	private final int m_PLOTPANEL_WIDTH = 600, m_PLOTPANEL_HEIGHT = 450;

	/**
	 * d-axis plot data: the step arrays (time, amplitude) and the Bode arrays (magnitude,
	 * frequency, phase), filled by the calculation thread. The event thread reads them both after
	 * a run and on each radio-button switch. Clear does not reset them, so they keep the last
	 * successful run's data.
	 */
	private double[] m_T_d;
	private double[] m_AMPL_d;
	private double[] m_MAG_d;
	private double[] m_W_d;
	private double[] m_P_d;

	/**
	 * The q-axis counterparts of the d arrays above, filled only when an Lq value was given.
	 */
	private double[] m_T_q;
	private double[] m_AMPL_q;
	private double[] m_MAG_q;
	private double[] m_W_q;
	private double[] m_P_q;

	/**
	 * One sampling time serves both step plots; when both axes are calculated, the q calculator's
	 * value overwrites the d value.
	 */
	private double m_Ts;

	/**
	 * Assigned last in the constructor; the Transfer Values button calls through this reference.
	 */
	private CMotorDlg m_oMotorDlg = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the three tabs, sizes and centres the frame, and makes it visible before returning.
	 */
	public NonStdRenreLixDlg(CMotorDlg oMotorDlg) {
		super("PI Calculator");

		JPanel oJPanelPIValuesD = new JPanel(), oJPanelPIValuesQ = new JPanel(),
				oJPanelObserverValuesD = new JPanel(), oJPanelObserverValuesQ = new JPanel(),
				oJPanelBandwidthD = new JPanel(), oJPanelBandwidthQ = new JPanel(),
				oJPanelOvershootD = new JPanel(), oJPanelOvershootQ = new JPanel(),
				oJPanelSettlingTimeD = new JPanel(), oJPanelSettlingTimeQ = new JPanel(),
				oJPanelPI = new JPanel(),
				oJPanelObserverValues = new JPanel(), oJPanelResponseValues = new JPanel();

		// Order matters: createSettingPanel creates the text fields that setDefaultValues and
		// setDefaultComponents write to. Each empty plot panel must also exist before its buttons
		// method adds radio buttons into it.
		createSettingPanel();
		createEmptyStepResponsePanel();
		createStepResponseButtons();
		createEmptyBodeDiagramPanel();
		createBodeDiagramButtons();
		setDefaultValues();
		setDefaultComponents();
		// GridLayouts
		m_oJPanelValues.setLayout(new BoxLayout(m_oJPanelValues, BoxLayout.Y_AXIS));
		// Each title row holds two gray labels, so the d and q headings sit in two equal columns.
		m_oJPanelTitle1.setLayout(new GridLayout(1, 2, 0, 5));
		m_oJPanelTitle2.setLayout(new GridLayout(1, 2, 0, 5));
		m_oJPanelTitle3.setLayout(new GridLayout(1, 2, 0, 5));
		oJPanelPI.setLayout(new GridLayout(1, 2, 0, 5));
		// A GridLayout with fixed rows works out its own column count: the 12 label and field
		// components give (12 + 5) / 6 = 2 columns, so there are six label-field rows. Settings2
		// then lines up one unit label per row.
		m_oJPanelSettings1.setLayout(new GridLayout(6, 3, 0, 5));
		m_oJPanelSettings2.setLayout(new GridLayout(6, 1, 0, 5));
		// Six components in three rows again yield two columns: Rtt, Ld and Lq, each with its
		// field.
		m_oJPanelSettings3.setLayout(new GridLayout(3, 3, 0, 5));
		m_oJPanelSettings4.setLayout(new GridLayout(3, 1, 0, 5));
		oJPanelResponseValues.setLayout(new BoxLayout(oJPanelResponseValues, BoxLayout.Y_AXIS));
		oJPanelObserverValues.setLayout(new GridLayout(1, 2, 0, 5));
		oJPanelOvershootQ.setLayout(new GridLayout(1, 2, 0, 5));
		oJPanelSettlingTimeQ.setLayout(new GridLayout(1, 2, 0, 5));
		m_oJPanelResults1.setLayout(new GridLayout(2, 2, 0, 5));
		m_oJPanelResults2.setLayout(new GridLayout(3, 2, 0, 5));
		m_oJPanelResults3.setLayout(new GridLayout(3, 1, 0, 5));
		m_oJPanelResults4.setLayout(new GridLayout(2, 2, 0, 5));
		m_oJPanelResults5.setLayout(new GridLayout(3, 2, 0, 5));
		m_oJPanelResults6.setLayout(new GridLayout(3, 1, 0, 5));
		// Results7 through Results12 are declared with one column, but Results7 and Results8 each
		// receive four components, so their grids become (4 + 1) / 2 = 2 columns wide.
		m_oJPanelResults7.setLayout(new GridLayout(2, 1, 0, 5));
		m_oJPanelResults8.setLayout(new GridLayout(2, 1, 0, 5));
		m_oJPanelResults9.setLayout(new GridLayout(2, 1, 0, 5));
		m_oJPanelResults10.setLayout(new GridLayout(2, 1, 0, 5));
		m_oJPanelResults11.setLayout(new GridLayout(2, 1, 0, 5));
		m_oJPanelResults12.setLayout(new GridLayout(2, 1, 0, 5));
		// FlowLayouts
		oJPanelPIValuesD.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelPIValuesQ.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelObserverValuesD.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelObserverValuesQ.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelBandwidthD.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelBandwidthQ.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelOvershootD.setLayout(new FlowLayout(FlowLayout.LEADING));
		oJPanelSettlingTimeD.setLayout(new FlowLayout(FlowLayout.LEADING));
		m_oJPanelButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		// BorderLayouts
		m_oJPanelStepResponse.setLayout(new BorderLayout());
		m_oJPanelBodeDiagram.setLayout(new BorderLayout());

		// Set titles of the settings and results panels
		TitledBorder title = BorderFactory.createTitledBorder("Settings");
		title.setTitleColor(Color.gray);
		oJPanelPI.setBorder(title);
		TitledBorder title1 = BorderFactory.createTitledBorder("Calculation Results");
		title1.setTitleColor(Color.gray);
		title1.setTitleJustification(TitledBorder.RIGHT);
		oJPanelResponseValues.setBorder(title1);

		// Add Content
		oJPanelPIValuesD.add(m_oJPanelSettings1);
		oJPanelPIValuesD.add(m_oJPanelSettings2);

		// First results row: d bandwidth, overshoot and settling time (Results2) with units
		// (Results3). The q counterparts (Results5 and Results6) go in the second column.
		oJPanelObserverValuesD.add(m_oJPanelResults2);
		oJPanelObserverValuesD.add(m_oJPanelResults3);

		oJPanelBandwidthD.add(m_oJPanelSettings3);
		oJPanelBandwidthD.add(m_oJPanelSettings4);

		// Holds the d-axis controller gain fields (Results1) with their V/A and V/A/s units
		// (Results9), shown under the "d-Axis/ controller" heading.
		oJPanelPIValuesQ.add(m_oJPanelResults1);
		oJPanelPIValuesQ.add(m_oJPanelResults9);

		oJPanelObserverValuesQ.add(m_oJPanelResults5);
		oJPanelObserverValuesQ.add(m_oJPanelResults6);

		// Holds the q-axis controller gain fields (Results4) with their units (Results10), shown
		// under "q-Axis/ controller".
		oJPanelBandwidthQ.add(m_oJPanelResults4);
		oJPanelBandwidthQ.add(m_oJPanelResults10);

		// Holds the d-axis observer gain fields (Results7) with their units (Results11), shown
		// under "alpha/ observer".
		oJPanelOvershootD.add(m_oJPanelResults7);
		oJPanelOvershootD.add(m_oJPanelResults11);

		// Holds the q-axis observer gain fields (Results8) with their units (Results12), shown
		// under "beta/ observer".
		oJPanelSettlingTimeD.add(m_oJPanelResults8);
		oJPanelSettlingTimeD.add(m_oJPanelResults12);

		oJPanelPI.add(oJPanelPIValuesD);
		oJPanelPI.add(oJPanelBandwidthD);

		oJPanelObserverValues.add(oJPanelObserverValuesD);
		oJPanelObserverValues.add(oJPanelObserverValuesQ);

		oJPanelSettlingTimeQ.add(oJPanelPIValuesQ);
		oJPanelSettlingTimeQ.add(oJPanelBandwidthQ);

		oJPanelOvershootQ.add(oJPanelOvershootD);
		oJPanelOvershootQ.add(oJPanelSettlingTimeD);

		// The results box stacks three heading rows, each followed by its pair of d and q panels:
		// response figures, controller gains, then observer gains.
		oJPanelResponseValues.add(m_oJPanelTitle1);
		oJPanelResponseValues.add(oJPanelObserverValues);
		oJPanelResponseValues.add(m_oJPanelTitle2);
		oJPanelResponseValues.add(oJPanelSettlingTimeQ);
		oJPanelResponseValues.add(m_oJPanelTitle3);
		oJPanelResponseValues.add(oJPanelOvershootQ);

		m_oJPanelValues.add(oJPanelPI);
		m_oJPanelValues.add(oJPanelResponseValues);
		m_oJPanelValues.add(m_oJPanelButtons);
		m_oJTabbedPane.addTab("PI Values", m_oJPanelValues);
		m_oJTabbedPane.addTab("Step Response", m_oJPanelStepResponse);
		m_oJTabbedPane.addTab("Bode Diagram", m_oJPanelBodeDiagram);
		// The plot tabs have nothing to show yet; printResults enables them after a successful
		// run, and Clear disables them again.
		m_oJTabbedPane.setEnabledAt(1, false);
		m_oJTabbedPane.setEnabledAt(2, false);
		getContentPane().add(m_oJTabbedPane);
		getContentPane().add(m_oJLabelStatus, BorderLayout.SOUTH);

		printStatus("Ready");

		setResizable(true);
		// pack sets the frame to its preferred size. The next lines enlarge that by 10 percent,
		// for example 700 x 600 becomes 770 x 660.
		pack();

		// Calculate Framesize
		int ySize = getHeight(), xSize = getWidth();

		setSize(new Dimension((int) (xSize * 1.1), (int) (ySize * 1.1)));
		centerFrame();
		setVisible(true);
		// The motor dialog is set after setVisible, but the Transfer Values button can only use it
		// once construction has returned.
		m_oMotorDlg = oMotorDlg;
	}

        
	/**
	 * Creates every label, input and result field, and the four buttons of the first tab, then
	 * fills the grid panels. Only the fields and buttons are kept in members; the labels stay
	 * local.
	 */
	private void createSettingPanel() {
		JLabel oJLabelMinBandwidth = new JLabel("Min. Bandwidth:"), oJLabelMinOvershoot = new JLabel(
				"Min. Overshoot:"), oJLabelMaxOvershoot = new JLabel("Max. Overshoot:"), oJLabelMaxSettlingTime = new JLabel(
				"Max. Settling Time:"), oJLabelSamplingRate = new JLabel("Sampling Rate:"), oJLabelObserverBandwidth = new JLabel(
				"Observer Bandwidth:"), oJLabelRtt = new JLabel("Rtt:"), oJLabelLd = new JLabel("Ld:"), oJLabelLq = new JLabel(
				"Lq:"), oJLabelHz1 = new JLabel(" Hz "), oJLabelpct1 = new JLabel(
				" %"), oJLabelpct2 = new JLabel(" %"), oJLabelms1 = new JLabel(" ms"), oJLabelms2 = new JLabel(
				" ms"), oJLabelHz2 = new JLabel(" Hz"), oJLabelOhm = new JLabel(" Ohm"), oJLabelmH1 = new JLabel(
				" mH"), oJLabelmH2 = new JLabel(" mH"), oJLabelHz3 = new JLabel(" Hz "), oJLabelpct3 = new JLabel(
				" %"), oJLabelms3 = new JLabel(" ms"), oJLabelKpDAxis = new JLabel(
				"P Gain:"), oJLabelKiDAxis = new JLabel("I Gain:"), oJLabel3dbDAxis = new JLabel(
				"3dB Bandwidth:"), oJLabelOvershootDAxis = new JLabel("Overshoot:"), oJLabelSettlingTimeDAxis = new JLabel(
				"Settling Time:"), oJLabelKpQAxis = new JLabel("P Gain:"), oJLabelKiQAxis = new JLabel(
				"I Gain:"), 
				oJLabel3dbQAxis = new JLabel("3dB Bandwidth:"), oJLabelOvershootQAxis = new JLabel(
				"Overshoot:"), oJLabelSettlingTimeQAxis = new JLabel("Settling Time:"), 
				oJLabelRangeFbw = new JLabel(" Hz "), oJLabelRangeOver = new JLabel(" %"), oJLabelRangeTs = new JLabel(
				" ms"), oJLabelPIProportionalD1 = new JLabel(
				"P Gain:"), oJLabelPIIntegralD = new JLabel("I Gain:"), oJLabelPIProportionalQ1 = new JLabel(
				"P Gain:"), oJLabelPIIntegralQ = new JLabel("I Gain:"), oJLabelRangeKp = new JLabel(
				"V/A"), oJLabelRangeKi = new JLabel("V/A/s"), oJLabelRangeKp1 = new JLabel(
				"V/A"), oJLabelRangeKi1 = new JLabel("V/A/s"), oJLabelkp1 = new JLabel(""), oJLabelki1 = new JLabel(
				"1/s"), oJLabelkp2 = new JLabel(""), oJLabelki2 = new JLabel("1/s"), oJLabelTextD = new JLabel(
				"d-Axis"), oJLabelTextQ = new JLabel("q-Axis"), oJLabelTextD1 = new JLabel(
				"d-Axis/ controller"), oJLabelTextQ1 = new JLabel("q-Axis/ controller"), oJLabelTextD2 = new JLabel(
				"alpha/ observer"), oJLabelTextQ2 = new JLabel("beta/ observer");
		// Gray marks the six heading labels apart from the field labels.
		oJLabelTextD.setForeground(Color.gray);
		oJLabelTextQ.setForeground(Color.gray);
		oJLabelTextD1.setForeground(Color.gray);
		oJLabelTextQ1.setForeground(Color.gray);
		oJLabelTextD2.setForeground(Color.gray);
		oJLabelTextQ2.setForeground(Color.gray);

		// All text fields are four columns wide; because they are created here, this method must
		// run before anything sets their text.
		m_oJTextFieldMinBandwidth = new JTextField(4);
		m_oJTextFieldMinOvershoot = new JTextField(4);
		m_oJTextFieldMaxOvershoot = new JTextField(4);
		m_oJTextFieldMaxSettlingTime = new JTextField(4);
		m_oJTextFieldSamplingRate = new JTextField(4);
		m_oJTextFieldObserverBandwidth = new JTextField(4);
		m_oJTextFieldRtt = new JTextField(4);
		m_oJTextFieldLd = new JTextField(4);
		m_oJTextFieldLq = new JTextField(4);
		m_oJTextFieldControllerKpDAxis = new JTextField(4);
		m_oJTextFieldControllerKiDAxis = new JTextField(4);
		m_oJTextFieldObserverKpDAxis = new JTextField(4);
		m_oJTextFieldObserverKiDAxis = new JTextField(4);
		m_oJTextFieldBandwidthDAxis = new JTextField(4);
		m_oJTextFieldOvershootDAxis = new JTextField(4);
		m_oJTextFieldSettlingTimeDAxis = new JTextField(4);
		m_oJTextFieldControllerKpQAxis = new JTextField(4);
		m_oJTextFieldControllerKiQAxis = new JTextField(4);
		m_oJTextFieldObserverKpQAxis = new JTextField(4);
		m_oJTextFieldObserverKiQAxis = new JTextField(4);
		m_oJTextFieldBandwidthQAxis = new JTextField(4);
		m_oJTextFieldOvershootQAxis = new JTextField(4);
		m_oJTextFieldSettlingTimeQAxis = new JTextField(4);
		m_oJButtonCalculate = new JButton("Calculate");
		m_oJButtonClear = new JButton("   Clear   ");
		m_oJButtonClose = new JButton("   Close   ");
		m_oJButtonTransferValues = new JButton("   Transfer Values   ");

		// Set Empty Borders
		oJLabelObserverBandwidth.setBorder(BorderFactory.createEmptyBorder(
				5, 0, 5, 28));
		// Empty borders give fixed gaps: the right insets of 28, 118, 98 and 55 pixels pad the
		// label cells. The status label gets a 5-pixel left inset, and each tab panel gets a
		// 15/30/2/30 margin.
		oJLabelRtt.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 118));
		oJLabelPIProportionalD1.setBorder(BorderFactory.createEmptyBorder(5,
				0, 5, 98));
		oJLabel3dbDAxis.setBorder(BorderFactory
				.createEmptyBorder(5, 0, 5, 55));
		oJLabel3dbQAxis.setBorder(BorderFactory
				.createEmptyBorder(5, 0, 5, 55));
		oJLabelPIProportionalQ1.setBorder(BorderFactory.createEmptyBorder(5,
				0, 5, 98));
		oJLabelKpDAxis.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 98));
		oJLabelKpQAxis.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 98));
		oJLabelHz1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelpct1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelpct2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelms1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelms2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelOhm.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 23));
		oJLabelmH2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 23));
		oJLabelHz3.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelpct3.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelms3.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 20));
		oJLabelRangeFbw.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelRangeOver
				.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelRangeTs.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelRangeKp.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelRangeKi.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelRangeKp1
				.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelRangeKi1
				.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelkp1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelki1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelkp2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		oJLabelki2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		m_oJLabelStatus.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		m_oJPanelValues.setBorder(BorderFactory
				.createEmptyBorder(15, 30, 2, 30));
		m_oJPanelStepResponse.setBorder(BorderFactory.createEmptyBorder(15, 30,
				2, 30));
		m_oJPanelBodeDiagram.setBorder(BorderFactory.createEmptyBorder(15, 30,
				2, 30));

		// Add Labels
		m_oJPanelTitle1.add(oJLabelTextD);
		m_oJPanelTitle1.add(oJLabelTextQ);
		m_oJPanelTitle2.add(oJLabelTextD1);
		m_oJPanelTitle2.add(oJLabelTextQ1);
		m_oJPanelTitle3.add(oJLabelTextD2);
		m_oJPanelTitle3.add(oJLabelTextQ2);


		// GridLayout fills left to right, so each label and field pair forms one row. The unit
		// labels in Settings2 match by position: Hz, %, %, ms, ms, Hz.
		m_oJPanelSettings1.add(oJLabelMinBandwidth);
		m_oJPanelSettings1.add(m_oJTextFieldMinBandwidth);
		m_oJPanelSettings1.add(oJLabelMinOvershoot);
		m_oJPanelSettings1.add(m_oJTextFieldMinOvershoot);
		m_oJPanelSettings1.add(oJLabelMaxOvershoot);
		m_oJPanelSettings1.add(m_oJTextFieldMaxOvershoot);
		m_oJPanelSettings1.add(oJLabelMaxSettlingTime);
		m_oJPanelSettings1.add(m_oJTextFieldMaxSettlingTime);
		m_oJPanelSettings1.add(oJLabelSamplingRate);
		m_oJPanelSettings1.add(m_oJTextFieldSamplingRate);
		m_oJPanelSettings1.add(oJLabelObserverBandwidth);
		m_oJPanelSettings1.add(m_oJTextFieldObserverBandwidth);
		m_oJPanelSettings2.add(oJLabelHz1);
		m_oJPanelSettings2.add(oJLabelpct1);
		m_oJPanelSettings2.add(oJLabelpct2);
		m_oJPanelSettings2.add(oJLabelms1);
		m_oJPanelSettings2.add(oJLabelms2);
		m_oJPanelSettings2.add(oJLabelHz2);
		// Rtt, Ld and Lq pair with the Ohm, mH and mH labels placed in Settings4 below.
		m_oJPanelSettings3.add(oJLabelRtt);
		m_oJPanelSettings3.add(m_oJTextFieldRtt);
		m_oJPanelSettings3.add(oJLabelLd);
		m_oJPanelSettings3.add(m_oJTextFieldLd);
		m_oJPanelSettings3.add(oJLabelLq);
		m_oJPanelSettings3.add(m_oJTextFieldLq);
		m_oJPanelSettings4.add(oJLabelOhm);
		m_oJPanelSettings4.add(oJLabelmH1);
		m_oJPanelSettings4.add(oJLabelmH2);
		m_oJPanelResults1.add(oJLabelPIProportionalD1);
		m_oJPanelResults1.add(m_oJTextFieldControllerKpDAxis);
		m_oJPanelResults1.add(oJLabelPIIntegralD);
		m_oJPanelResults1.add(m_oJTextFieldControllerKiDAxis);
		m_oJPanelResults9.add(oJLabelRangeKp);
		m_oJPanelResults9.add(oJLabelRangeKi);

		// Results7 holds the d-axis observer gain fields, even though it uses the label named
		// PIProportionalQ1.
		m_oJPanelResults7.add(oJLabelPIProportionalQ1);
		m_oJPanelResults7.add(m_oJTextFieldObserverKpDAxis);
		m_oJPanelResults7.add(oJLabelPIIntegralQ);
		m_oJPanelResults7.add(m_oJTextFieldObserverKiDAxis);
		m_oJPanelResults11.add(oJLabelkp1);
		m_oJPanelResults11.add(oJLabelki1);
		m_oJPanelResults2.add(oJLabel3dbDAxis);
		m_oJPanelResults2.add(m_oJTextFieldBandwidthDAxis);
		m_oJPanelResults2.add(oJLabelOvershootDAxis);
		m_oJPanelResults2.add(m_oJTextFieldOvershootDAxis);
		m_oJPanelResults2.add(oJLabelSettlingTimeDAxis);
		m_oJPanelResults2.add(m_oJTextFieldSettlingTimeDAxis);
		m_oJPanelResults3.add(oJLabelHz3);
		m_oJPanelResults3.add(oJLabelpct3);
		m_oJPanelResults3.add(oJLabelms3);
		m_oJPanelResults4.add(oJLabelKpQAxis);
		m_oJPanelResults4.add(m_oJTextFieldControllerKpQAxis);
		m_oJPanelResults4.add(oJLabelKiQAxis);
		m_oJPanelResults4.add(m_oJTextFieldControllerKiQAxis);
		m_oJPanelResults10.add(oJLabelRangeKp1);
		m_oJPanelResults10.add(oJLabelRangeKi1);
		// Results8 holds the q-axis observer gain fields, even though it uses the label named
		// KpDAxis.
		m_oJPanelResults8.add(oJLabelKpDAxis);
		m_oJPanelResults8.add(m_oJTextFieldObserverKpQAxis);
		m_oJPanelResults8.add(oJLabelKiDAxis);
		m_oJPanelResults8.add(m_oJTextFieldObserverKiQAxis);
		m_oJPanelResults12.add(oJLabelkp2);
		m_oJPanelResults12.add(oJLabelki2);
		m_oJPanelResults5.add(oJLabel3dbQAxis);
		m_oJPanelResults5.add(m_oJTextFieldBandwidthQAxis);
		m_oJPanelResults5.add(oJLabelOvershootQAxis);

		m_oJPanelResults5.add(m_oJTextFieldOvershootQAxis);
		m_oJPanelResults5.add(oJLabelSettlingTimeQAxis);
		m_oJPanelResults5.add(m_oJTextFieldSettlingTimeQAxis);
		m_oJPanelResults6.add(oJLabelRangeFbw);
		m_oJPanelResults6.add(oJLabelRangeOver);
		m_oJPanelResults6.add(oJLabelRangeTs);
		// All four buttons of the first tab route to actionPerformed.
		m_oJPanelButtons.add(m_oJButtonCalculate);
		m_oJPanelButtons.add(m_oJButtonClear);
		m_oJPanelButtons.add(m_oJButtonClose);
		m_oJPanelButtons.add(m_oJButtonTransferValues);

		// Add listeners
		m_oJButtonCalculate.addActionListener(this);
		m_oJButtonClear.addActionListener(this);
		m_oJButtonClose.addActionListener(this);
		m_oJButtonTransferValues.addActionListener(this);
	}

	/**
	 * Restores the design defaults: 1200 Hz bandwidth, 8 to 16 % overshoot, 2 ms settling time,
	 * 0.1 ms sampling and 400 Hz observer bandwidth. Runs from the constructor and from Clear.
	 */
	private void setDefaultValues() {
		m_oJTextFieldMinBandwidth.setText("1200");
		m_oJTextFieldMinOvershoot.setText("8");
		m_oJTextFieldMaxOvershoot.setText("16");
		m_oJTextFieldMaxSettlingTime.setText("2");
		m_oJTextFieldSamplingRate.setText("0.1");
		m_oJTextFieldObserverBandwidth.setText("400");
		// Blanking Rtt means the next Calculate fails when parsing it, because Double.parseDouble
		// throws on an empty string. Blank Ld or Lq only skip that axis. Clear therefore also
		// erases values set through setRtt, setLd and setLq.
		m_oJTextFieldRtt.setText("");
		m_oJTextFieldLd.setText("");
		m_oJTextFieldLq.setText("");
		m_oJTextFieldControllerKpDAxis.setText("");
		m_oJTextFieldControllerKiDAxis.setText("");
		m_oJTextFieldObserverKpDAxis.setText("");
		m_oJTextFieldObserverKiDAxis.setText("");
		m_oJTextFieldBandwidthDAxis.setText("");
		m_oJTextFieldOvershootDAxis.setText("");
		m_oJTextFieldSettlingTimeDAxis.setText("");
		m_oJTextFieldControllerKpQAxis.setText("");
		m_oJTextFieldControllerKiQAxis.setText("");
		m_oJTextFieldObserverKpQAxis.setText("");
		m_oJTextFieldObserverKiQAxis.setText("");
		m_oJTextFieldBandwidthQAxis.setText("");
		m_oJTextFieldOvershootQAxis.setText("");
		m_oJTextFieldSettlingTimeQAxis.setText("");
		printStatus("Ready");
	}

	/**
	 * Resets the look of the fields: inputs are enabled on white, results are disabled on light
	 * gray. Used after a failed run to unlock the inputs. It re-enables Clear but leaves Calculate
	 * as it is.
	 */
	private void setDefaultComponents() {
		m_oJTextFieldMinBandwidth.setFont(m_oFontArial);
		m_oJTextFieldMinOvershoot.setFont(m_oFontArial);
		m_oJTextFieldMaxOvershoot.setFont(m_oFontArial);
		m_oJTextFieldMaxSettlingTime.setFont(m_oFontArial);
		m_oJTextFieldSamplingRate.setFont(m_oFontArial);
		m_oJTextFieldObserverBandwidth.setFont(m_oFontArial);
		m_oJTextFieldRtt.setFont(m_oFontArial);
		m_oJTextFieldLd.setFont(m_oFontArial);
		m_oJTextFieldLq.setFont(m_oFontArial);
		m_oJTextFieldControllerKpDAxis.setFont(m_oFontArial);
		m_oJTextFieldControllerKiDAxis.setFont(m_oFontArial);
		m_oJTextFieldObserverKpDAxis.setFont(m_oFontArial);
		m_oJTextFieldObserverKiDAxis.setFont(m_oFontArial);
		m_oJTextFieldBandwidthDAxis.setFont(m_oFontArial);
		m_oJTextFieldOvershootDAxis.setFont(m_oFontArial);
		m_oJTextFieldSettlingTimeDAxis.setFont(m_oFontArial);
		m_oJTextFieldControllerKpQAxis.setFont(m_oFontArial);
		m_oJTextFieldControllerKiQAxis.setFont(m_oFontArial);
		m_oJTextFieldObserverKpQAxis.setFont(m_oFontArial);
		m_oJTextFieldObserverKiQAxis.setFont(m_oFontArial);
		m_oJTextFieldBandwidthQAxis.setFont(m_oFontArial);
		m_oJTextFieldOvershootQAxis.setFont(m_oFontArial);
		m_oJTextFieldSettlingTimeQAxis.setFont(m_oFontArial);
		m_oJTextFieldMinBandwidth.setEnabled(true);
		m_oJTextFieldMinOvershoot.setEnabled(true);
		m_oJTextFieldMaxOvershoot.setEnabled(true);
		m_oJTextFieldMaxSettlingTime.setEnabled(true);
		m_oJTextFieldSamplingRate.setEnabled(true);
		m_oJTextFieldObserverBandwidth.setEnabled(true);
		m_oJTextFieldRtt.setEnabled(true);
		m_oJTextFieldLq.setEnabled(true);
		m_oJTextFieldLd.setEnabled(true);
		// Result fields are disabled so they cannot be typed into; the black disabled-text colour
		// set below keeps their values readable.
		m_oJTextFieldControllerKpDAxis.setEnabled(false);
		m_oJTextFieldControllerKiDAxis.setEnabled(false);
		m_oJTextFieldObserverKpDAxis.setEnabled(false);
		m_oJTextFieldObserverKiDAxis.setEnabled(false);
		m_oJTextFieldBandwidthDAxis.setEnabled(false);
		m_oJTextFieldOvershootDAxis.setEnabled(false);
		m_oJTextFieldSettlingTimeDAxis.setEnabled(false);
		m_oJTextFieldControllerKpQAxis.setEnabled(false);
		m_oJTextFieldControllerKiQAxis.setEnabled(false);
		m_oJTextFieldObserverKpQAxis.setEnabled(false);
		m_oJTextFieldObserverKiQAxis.setEnabled(false);
		m_oJTextFieldBandwidthQAxis.setEnabled(false);
		m_oJTextFieldOvershootQAxis.setEnabled(false);
		m_oJTextFieldSettlingTimeQAxis.setEnabled(false);
		// Result fields show calculated values in black, as editable fields do.
		m_oJTextFieldControllerKpDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldControllerKiDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldObserverKpDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldObserverKiDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldBandwidthDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldOvershootDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldSettlingTimeDAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldControllerKpQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldControllerKiQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldObserverKpQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldObserverKiQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldBandwidthQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldOvershootQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldSettlingTimeQAxis.setDisabledTextColor(Color.black);
		m_oJTextFieldMinBandwidth.setBackground(Color.white);
		m_oJTextFieldMinOvershoot.setBackground(Color.white);
		m_oJTextFieldMaxOvershoot.setBackground(Color.white);
		m_oJTextFieldMaxSettlingTime.setBackground(Color.white);
		m_oJTextFieldSamplingRate.setBackground(Color.white);
		m_oJTextFieldObserverBandwidth.setBackground(Color.white);
		m_oJTextFieldRtt.setBackground(Color.white);
		m_oJTextFieldLq.setBackground(Color.white);
		m_oJTextFieldLd.setBackground(Color.white);
		m_oJTextFieldControllerKpDAxis.setBackground(Color.lightGray);
		m_oJTextFieldControllerKiDAxis.setBackground(Color.lightGray);
		m_oJTextFieldObserverKpDAxis.setBackground(Color.lightGray);
		m_oJTextFieldObserverKiDAxis.setBackground(Color.lightGray);
		m_oJTextFieldBandwidthDAxis.setBackground(Color.lightGray);
		m_oJTextFieldOvershootDAxis.setBackground(Color.lightGray);
		m_oJTextFieldSettlingTimeDAxis.setBackground(Color.lightGray);
		m_oJTextFieldControllerKpQAxis.setBackground(Color.lightGray);
		m_oJTextFieldControllerKiQAxis.setBackground(Color.lightGray);
		m_oJTextFieldObserverKpQAxis.setBackground(Color.lightGray);
		m_oJTextFieldObserverKiQAxis.setBackground(Color.lightGray);
		m_oJTextFieldBandwidthQAxis.setBackground(Color.lightGray);
		m_oJTextFieldOvershootQAxis.setBackground(Color.lightGray);
		m_oJTextFieldSettlingTimeQAxis.setBackground(Color.lightGray);
		m_oJButtonClear.setEnabled(true);
	}

	/**
	 * Replaces the step plot reference with an empty panel and adds it. Callers that rebuild must
	 * first removeAll, as Clear does, so the old panel does not stay in the container.
	 */
	private void createEmptyStepResponsePanel() {
		m_oPlotPanelStep = new PlotPanel(m_PLOTPANEL_WIDTH,
				m_PLOTPANEL_HEIGHT, 1);
		m_oJPanelStepResponse.add(m_oPlotPanelStep);
	}

	private void createEmptyBodeDiagramPanel() {
		m_oPlotPanelBode = new PlotPanel(m_PLOTPANEL_WIDTH,
				m_PLOTPANEL_HEIGHT, 2);
		m_oJPanelBodeDiagram.add(m_oPlotPanelBode);
	}

	/**
	 * Creates new buttons, radio buttons and a new ButtonGroup on each call. Each plot rebuild
	 * therefore gets fresh components with fresh listeners, and the preceding removeAll discards
	 * the old ones. Radio buttons start enabled on each call.
	 */
	private void createStepResponseButtons() {
		m_oJButtonCalculate2 = new JButton("Calculate");
		m_oJButtonClear2 = new JButton("   Clear   ");
		m_oJButtonClose2 = new JButton("   Close   ");
		m_oJRadioButtonStepDAxis = new JRadioButton("Display d-Axis");
		m_oJRadioButtonStepQAxis = new JRadioButton("Display q-Axis");
		JPanel oJPanelStepButtons = new JPanel();
		oJPanelStepButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		oJPanelStepButtons.add(m_oJButtonCalculate2);
		oJPanelStepButtons.add(m_oJButtonClear2);
		oJPanelStepButtons.add(m_oJButtonClose2);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(m_oJRadioButtonStepDAxis);
		buttonGroup.add(m_oJRadioButtonStepQAxis);
		// The radio buttons are placed with setBounds inside the plot panel at x 70 and y 465 and
		// 490 (450 + 15, 450 + 40), at their preferred size.
		Dimension size = new Dimension(m_oJRadioButtonStepDAxis
				.getPreferredSize());
		m_oJRadioButtonStepDAxis.setBounds(70, m_PLOTPANEL_HEIGHT + 15,
				size.width, size.height);
		m_oPlotPanelStep.add(m_oJRadioButtonStepDAxis);
		size = new Dimension(m_oJRadioButtonStepQAxis.getPreferredSize());
		m_oJRadioButtonStepQAxis.setBounds(70, m_PLOTPANEL_HEIGHT + 40,
				size.width, size.height);
		m_oPlotPanelStep.add(m_oJRadioButtonStepQAxis);
		m_oJPanelStepResponse.add(oJPanelStepButtons, BorderLayout.PAGE_END);
		m_oJButtonCalculate2.setEnabled(false);
		m_oJButtonClear2.addActionListener(this);
		m_oJButtonClose2.addActionListener(this);
		m_oJRadioButtonStepDAxis.addActionListener(this);
		m_oJRadioButtonStepQAxis.addActionListener(this);
	}

	private void createBodeDiagramButtons() {
		m_oJButtonCalculate3 = new JButton("Calculate");
		m_oJButtonClear3 = new JButton("   Clear   ");
		m_oJButtonClose3 = new JButton("   Close   ");
		m_oJRadioButtonBodeDAxis = new JRadioButton("Display d-Axis");
		m_oJRadioButtonBodeQAxis = new JRadioButton("Display q-Axis");
		JPanel oJPanelBodeButtons = new JPanel();

		oJPanelBodeButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		oJPanelBodeButtons.add(m_oJButtonCalculate3);
		oJPanelBodeButtons.add(m_oJButtonClear3);
		oJPanelBodeButtons.add(m_oJButtonClose3);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(m_oJRadioButtonBodeDAxis);
		buttonGroup.add(m_oJRadioButtonBodeQAxis);
		Dimension size = new Dimension(m_oJRadioButtonBodeDAxis
				.getPreferredSize());
		m_oJRadioButtonBodeDAxis.setBounds(70, m_PLOTPANEL_HEIGHT + 15,
				size.width, size.height);

		m_oPlotPanelBode.add(m_oJRadioButtonBodeDAxis);
		size = new Dimension(m_oJRadioButtonBodeQAxis.getPreferredSize());
		m_oJRadioButtonBodeQAxis.setBounds(70, m_PLOTPANEL_HEIGHT + 40,
				size.width, size.height);

		m_oPlotPanelBode.add(m_oJRadioButtonBodeQAxis);
		m_oJPanelBodeDiagram.add(oJPanelBodeButtons, BorderLayout.PAGE_END);
		m_oJButtonCalculate3.setEnabled(false);
		m_oJButtonClear3.addActionListener(this);
		m_oJButtonClose3.addActionListener(this);
		m_oJRadioButtonBodeDAxis.addActionListener(this);
		m_oJRadioButtonBodeQAxis.addActionListener(this);
	}

	/**
	 * Every branch below is tested independently without else. A radio-button event is acted on
	 * only while its own tab is the selected one.
	 */
	public void actionPerformed(ActionEvent e) {
		if ((e.getSource() == m_oJRadioButtonStepDAxis)
				&& (m_oJTabbedPane.getSelectedIndex() == 1)) {
			// Switching axes discards the whole step tab and builds a new PlotPanel from the
			// stored arrays. createStepResponseButtons replaces the clicked radio button with a
			// fresh copy, so the new copy is the one marked selected.
			m_oJPanelStepResponse.removeAll();
			m_oPlotPanelStep = new PlotPanel(m_PLOTPANEL_WIDTH,
					m_PLOTPANEL_HEIGHT, m_AMPL_d, m_T_d, m_Ts);
			m_oJPanelStepResponse.add(m_oPlotPanelStep);
			createStepResponseButtons();
			m_oJRadioButtonStepDAxis.setSelected(true);
			// The tab is showing, so the new plot is laid out and drawn at once.
			m_oJPanelStepResponse.revalidate();
			m_oJPanelStepResponse.repaint();
		}

		if ((e.getSource() == m_oJRadioButtonStepQAxis)
				&& (m_oJTabbedPane.getSelectedIndex() == 1)) {
			m_oJPanelStepResponse.removeAll();
			m_oPlotPanelStep = new PlotPanel(m_PLOTPANEL_WIDTH,
					m_PLOTPANEL_HEIGHT, m_AMPL_q, m_T_q, m_Ts);
			m_oJPanelStepResponse.add(m_oPlotPanelStep);
			createStepResponseButtons();
			m_oJRadioButtonStepQAxis.setSelected(true);
			m_oJPanelStepResponse.revalidate();
			m_oJPanelStepResponse.repaint();
		}

		if ((e.getSource() == m_oJRadioButtonBodeDAxis)
				&& (m_oJTabbedPane.getSelectedIndex() == 2)) {
			m_oJPanelBodeDiagram.removeAll();
			m_oPlotPanelBode = new PlotPanel(m_PLOTPANEL_WIDTH,
					m_PLOTPANEL_HEIGHT, m_MAG_d, m_W_d, m_P_d);
			m_oJPanelBodeDiagram.add(m_oPlotPanelBode);
			createBodeDiagramButtons();
			m_oJRadioButtonBodeDAxis.setSelected(true);
			m_oJPanelBodeDiagram.revalidate();
			m_oJPanelBodeDiagram.repaint();
		}

		if ((e.getSource() == m_oJRadioButtonBodeQAxis)
				&& (m_oJTabbedPane.getSelectedIndex() == 2)) {
			m_oJPanelBodeDiagram.removeAll();
			m_oPlotPanelBode = new PlotPanel(m_PLOTPANEL_WIDTH,
					m_PLOTPANEL_HEIGHT, m_MAG_q, m_W_q, m_P_q);

			m_oJPanelBodeDiagram.add(m_oPlotPanelBode);
			createBodeDiagramButtons();
			m_oJRadioButtonBodeQAxis.setSelected(true);
			m_oJPanelBodeDiagram.revalidate();
			m_oJPanelBodeDiagram.repaint();
		}

		// Any of the three Close buttons disposes the frame.
		if ((e.getSource() == m_oJButtonClose)
				|| (e.getSource() == m_oJButtonClose2)
				|| (e.getSource() == m_oJButtonClose3))
			dispose();

		// Passes this frame to the owning motor dialog, which can use the public getters.
		if ((e.getSource() == m_oJButtonTransferValues))
			m_oMotorDlg.updateGainsFromRenreLix(this);

		// Clear resets the input and result text, the field styles, both plots and the plot tabs.
		if ((e.getSource() == m_oJButtonClear)
				|| (e.getSource() == m_oJButtonClear2)
				|| (e.getSource() == m_oJButtonClear3)) {
			// Clear2 and Clear3 sit on the plot tabs, so the view moves to the first tab before
			// those tabs are disabled below.
			if ((e.getSource() == m_oJButtonClear2)
					|| (e.getSource() == m_oJButtonClear3))
				m_oJTabbedPane.setSelectedIndex(0);
			setDefaultValues();
			setDefaultComponents();
			m_oJButtonCalculate.setEnabled(true);
			// Both plot tabs are emptied, then rebuilt with empty panels and new buttons.
			m_oJPanelStepResponse.removeAll();
			m_oJPanelBodeDiagram.removeAll();
			createEmptyStepResponsePanel();
			createEmptyBodeDiagramPanel();
			createStepResponseButtons();
			createBodeDiagramButtons();
			m_oJButtonCalculate.setEnabled(true);
			m_oJTabbedPane.setEnabledAt(1, false);
			m_oJTabbedPane.setEnabledAt(2, false);

		}

		// Calculate locks the inputs, clears the plots and starts the background work.
		if (e.getSource() == m_oJButtonCalculate) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Calculate stays disabled after this run, on success and on failure; only Clear
			// enables it again. Clear is disabled here as well, and printResults or the error
			// path's setDefaultComponents enables it again.
			m_oJButtonCalculate.setEnabled(false);
			m_oJButtonClear.setEnabled(false);
			m_oJTextFieldMinBandwidth.setEnabled(false);
			m_oJTextFieldMinOvershoot.setEnabled(false);
			m_oJTextFieldMaxOvershoot.setEnabled(false);
			m_oJTextFieldMaxSettlingTime.setEnabled(false);
			m_oJTextFieldSamplingRate.setEnabled(false);
			m_oJTextFieldObserverBandwidth.setEnabled(false);
			m_oJTextFieldRtt.setEnabled(false);
			m_oJTextFieldLq.setEnabled(false);
			m_oJTextFieldLd.setEnabled(false);
			// Locked inputs take the same black-on-light-gray look as the result fields.
			m_oJTextFieldMinBandwidth.setDisabledTextColor(Color.black);
			m_oJTextFieldMinOvershoot.setDisabledTextColor(Color.black);
			m_oJTextFieldMaxOvershoot.setDisabledTextColor(Color.black);
			m_oJTextFieldMaxSettlingTime.setDisabledTextColor(Color.black);
			m_oJTextFieldSamplingRate.setDisabledTextColor(Color.black);
			m_oJTextFieldObserverBandwidth.setDisabledTextColor(Color.black);
			m_oJTextFieldRtt.setDisabledTextColor(Color.black);
			m_oJTextFieldLq.setDisabledTextColor(Color.black);
			m_oJTextFieldLd.setDisabledTextColor(Color.black);
			m_oJTextFieldMinBandwidth.setBackground(Color.lightGray);
			m_oJTextFieldMinOvershoot.setBackground(Color.lightGray);
			m_oJTextFieldMaxOvershoot.setBackground(Color.lightGray);
			m_oJTextFieldMaxSettlingTime.setBackground(Color.lightGray);
			m_oJTextFieldSamplingRate.setBackground(Color.lightGray);
			m_oJTextFieldObserverBandwidth.setBackground(Color.lightGray);
			m_oJTextFieldRtt.setBackground(Color.lightGray);
			m_oJTextFieldLq.setBackground(Color.lightGray);
			m_oJTextFieldLd.setBackground(Color.lightGray);
			// The old plots go now; the calculation thread's event-thread task adds the new ones.
			m_oJPanelStepResponse.removeAll();
			m_oJPanelBodeDiagram.removeAll();
			// A Thread can be started only once, so each Calculate makes new thread objects. The
			// status animation starts before the calculation.
			m_oStatusBarThread = new StatusBarThread();
			m_oCalculationThread = new CalculationThread();
			m_oStatusBarThread.start();
			m_oCalculationThread.start();
		}
	}

	/**
	 * Example: on a 1920 x 1080 screen, a 770 x 660 frame is placed at ((1920 - 770) / 2, (1080 -
	 * 660) / 2) = (575, 210).
	 */
	private void centerFrame() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2);
	}

	/**
	 * Updates the status label from any thread.
	 */
	private void printStatus(final String status) {
		// The status thread calls this too; its text is handed to the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			m_oJLabelStatus.setText(status);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					m_oJLabelStatus.setText(status);
				}
			});
		}
	}

	/**
	 * Animates the status label while a calculation runs.
	 */
	public class StatusBarThread extends Thread {
		private String m_status;
		private boolean m_goOn = true;

		StatusBarThread() {
		}

		/**
		 * Each round resets the text to "Calculating " and adds one dot every 250 ms. After ten
		 * dots, 2.5 s, the round starts over until the loop is stopped or interrupted.
		 */
		public void run() {
			while (m_goOn && !this.isInterrupted()) {
				m_status = "Calculating ";
				for (int i = 1; i <= 10; ++i) {
					m_status += ".";
					printStatus(m_status);
					try {
						sleep(250);
					} catch (InterruptedException oIE) {
						// Sleep clears the interrupt flag when it throws, so the flag is set again
						// for the while test. The remaining sleeps of the round then throw at
						// once, so the leftover dots print without pause before the loop ends.
						interrupt();
					}
				}
			}
			// "Ready" is shown whichever way the loop ended.
			printStatus("Ready");
		}

		/**
		 * Takes effect only when the current round of ten dots finishes, up to 2.5 s later;
		 * interrupting the thread ends it sooner.
		 */
		public void stopStatusBar() {
			m_goOn = false;
		}
	}

	/**
	 * Runs one calculation off the event thread. It keeps the results in its own fields until its
	 * event-thread task displays them.
	 */
	public class CalculationThread extends Thread {
		private Motor m_oMotor;
		/**
		 * Gains copied from the calculators: d controller, d observer, q controller and q
		 * observer. printResults reads them on the event thread.
		 */
		private double m_DS2100_dp, m_DS2100_di, m_DS2100_oap, m_DS2100_oai;
		private double m_DS2100_qp, m_DS2100_qi, m_DS2100_obp, m_DS2100_obi;
		private double m_fbw_d, m_Mp_d, m_ts_d;
		private double m_fbw_q, m_Mp_q, m_ts_q;
		/**
		 * Set when Ld or Lq holds a value. A new thread is made per Calculate, so both start false
		 * on every run.
		 */
		private boolean m_haveDAxis = false;
		private boolean m_haveQAxis = false;

		CalculationThread() {
		}

		public void run() {
			double ld = 0, lq = 0;
			try {
				// Integer.parseInt accepts only whole numbers, so "1200" passes but "1200.5"
				// throws NumberFormatException and leads to the error dialog. Max settling time
				// behaves the same: "2" passes and "2.5" fails.
				double dBwMin = Integer.parseInt(m_oJTextFieldMinBandwidth
						.getText());
				double dMpL = Double.parseDouble(m_oJTextFieldMinOvershoot
						.getText());
				double dMpH = Double.parseDouble(m_oJTextFieldMaxOvershoot
						.getText());
				double dTsMax = Integer
						.parseInt(m_oJTextFieldMaxSettlingTime.getText());
				double ts = Double.parseDouble(m_oJTextFieldSamplingRate
						.getText());
				double obw = Double.parseDouble(m_oJTextFieldObserverBandwidth
						.getText());
				// Parsing stops at the first bad field. Rtt is required, so a blank Rtt ends the
				// run here.
				double rtt = Double.parseDouble(m_oJTextFieldRtt.getText());
				// Both "-" (the text printResults writes for a missing axis) and blank skip an
				// axis; any other text must parse as a double. When both are skipped, no
				// calculator runs.
				String sLd = m_oJTextFieldLd.getText();

				// Allow that no input of Ld and Lq is mandatory
				if (!sLd.equals("-") && !sLd.equals("")) {
					ld = Double.parseDouble(sLd);
					m_haveDAxis = true;
				}
				String sLq = m_oJTextFieldLq.getText();
				if (!sLq.equals("-") && !sLq.equals("")) {
					lq = Double.parseDouble(sLq);
					m_haveQAxis = true;
				}

				// A separate calculator per axis keeps the d results intact while q is calculated;
				// both calculators get the same Motor.
				RenreLixCalculator oCalculatorD = new RenreLixCalculator();
				RenreLixCalculator oCalculatorQ = new RenreLixCalculator();

				m_oMotor = new Motor();
				m_oMotor.setBwMin(dBwMin);
				m_oMotor.setMpL(dMpL);
				m_oMotor.setMpH(dMpH);
				// The settling time is passed scaled by 10, so "2" becomes 20. printResults
				// divides the calculated settling time by 10 for display.
				m_oMotor.setTsMax(dTsMax * 10);
				// The ms and mH inputs are converted to seconds and henries: 0.1 ms gives 0.0001
				// s, and 0.5 mH passed to setLd gives 0.0005 H.
				m_oMotor.setTs(ts / 1000);
				m_oMotor.setOBw(obw);
				m_oMotor.setRtt(rtt);

				if (m_haveDAxis) {
					m_oMotor.setLd(ld / 1000);
					oCalculatorD.calculateGains(m_oMotor, "d");

					m_DS2100_dp = oCalculatorD.getKp_C();
					m_DS2100_di = oCalculatorD.getKi_C();
					m_DS2100_oap = oCalculatorD.getKp_O();
					m_DS2100_oai = oCalculatorD.getKi_O();
					m_fbw_d = oCalculatorD.getFbw();
					m_Mp_d = oCalculatorD.getMp();
					m_ts_d = oCalculatorD.getTs();
				}

				// If d was calculated first, the Motor still carries Ld when the q calculation
				// runs.
				if (m_haveQAxis) {
					m_oMotor.setLq(lq / 1000);
					oCalculatorQ.calculateGains(m_oMotor, "q");
					m_DS2100_qp = oCalculatorQ.getKp_C();
					m_DS2100_qi = oCalculatorQ.getKi_C();
					m_DS2100_obp = oCalculatorQ.getKp_O();
					m_DS2100_obi = oCalculatorQ.getKi_O();
					m_fbw_q = oCalculatorQ.getFbw();
					m_Mp_q = oCalculatorQ.getMp();
					m_ts_q = oCalculatorQ.getTs();
				}

				// The plot arrays are taken by index: step [0] time and [1] amplitude; Bode [0]
				// magnitude, [1] frequency and [2] phase.
				if (m_haveDAxis) {
					double[][] oStepPlotValues_d = oCalculatorD
							.getStep();
					m_T_d = oStepPlotValues_d[0];
					m_AMPL_d = oStepPlotValues_d[1];
					m_Ts = oCalculatorD.getTsamp();
					double[][] oBodePlotValues_d = oCalculatorD
							.getBode();
					m_MAG_d = oBodePlotValues_d[0];
					m_W_d = oBodePlotValues_d[1];
					m_P_d = oBodePlotValues_d[2];

				}
				if (m_haveQAxis) {
					double[][] oStepPlotValues_q = oCalculatorQ
							.getStep();

					m_T_q = oStepPlotValues_q[0];
					m_AMPL_q = oStepPlotValues_q[1];
					// When both axes are present, the q sampling time replaces the d value stored
					// just before.
					m_Ts = oCalculatorQ.getTsamp();
					double[][] oBodePlotValues_q = oCalculatorQ
							.getBode();
					m_MAG_q = oBodePlotValues_q[0];
					m_W_q = oBodePlotValues_q[1];
					m_P_q = oBodePlotValues_q[2];
				}

				// The plots, result fields and tabs are changed on the event thread, which paints
				// them.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				// Without q, the d plots are shown and the q radio buttons are disabled. Otherwise
				// the q plots are preselected, and the d radio buttons are disabled only when d is
				// missing.
				if (!m_haveQAxis) {
					m_oPlotPanelStep = new PlotPanel(m_PLOTPANEL_WIDTH,
							m_PLOTPANEL_HEIGHT, m_AMPL_d, m_T_d, m_Ts);
					m_oPlotPanelBode = new PlotPanel(m_PLOTPANEL_WIDTH,
							m_PLOTPANEL_HEIGHT, m_MAG_d, m_W_d, m_P_d);
					m_oJPanelStepResponse.add(m_oPlotPanelStep);
					m_oJPanelBodeDiagram.add(m_oPlotPanelBode);
					createStepResponseButtons();
					createBodeDiagramButtons();
					m_oJRadioButtonStepDAxis.setSelected(true);
					m_oJRadioButtonBodeDAxis.setSelected(true);
					m_oJRadioButtonStepQAxis.setEnabled(false);
					m_oJRadioButtonBodeQAxis.setEnabled(false);
				} else {

					m_oPlotPanelStep = new PlotPanel(m_PLOTPANEL_WIDTH,
							m_PLOTPANEL_HEIGHT, m_AMPL_q, m_T_q, m_Ts);
					m_oPlotPanelBode = new PlotPanel(m_PLOTPANEL_WIDTH,
							m_PLOTPANEL_HEIGHT, m_MAG_q, m_W_q, m_P_q);
					m_oJPanelStepResponse.add(m_oPlotPanelStep);
					m_oJPanelBodeDiagram.add(m_oPlotPanelBode);
					createStepResponseButtons();
					createBodeDiagramButtons();
					m_oJRadioButtonStepQAxis.setSelected(true);
					m_oJRadioButtonBodeQAxis.setSelected(true);

					if (!m_haveDAxis) {
						m_oJRadioButtonStepDAxis.setEnabled(false);
						m_oJRadioButtonBodeDAxis.setEnabled(false);
					}
				}
				// The results are filled in by the same event-thread task, after the plots are
				// added.
				printResults();
					}
				});
			} catch (NumberFormatException e) {
				// On a bad number, the dialog runs on its own thread and the animation is
				// interrupted. The event thread then restores the cursor and unlocks the inputs,
				// while the plots stay removed and the plot tabs stay disabled.
				m_oException = e;
				m_oExceptionThread = new ExceptionThread();
				m_oExceptionThread.start();
				m_oStatusBarThread.interrupt();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				setDefaultComponents();
					}
				});
				interrupt();
			} catch (RenreLixException e) {
				// A calculation error is handled in the same way as a bad number.
				m_oException = e;
				m_oExceptionThread = new ExceptionThread();
				m_oExceptionThread.start();
				m_oStatusBarThread.interrupt();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				setDefaultComponents();
					}
				});
				interrupt();
			}
		}

		/**
		 * Runs on the event thread inside the calculation thread's task. It stops the animation,
		 * fills both axes' result fields, enables Clear and the plot tabs, beeps and sets the
		 * status to Ready.
		 */
		private void printResults() {
			m_oStatusBarThread.interrupt();

			if (m_haveDAxis) {
				// Values are formatted by Double.toString: 12.5 shows as "12.5", while 0.0001
				// shows as "1.0E-4" because values below 0.001 use exponent form.
				m_oJTextFieldControllerKpDAxis.setText(new Double(m_DS2100_dp)
						.toString());
				m_oJTextFieldControllerKiDAxis.setText(new Double(m_DS2100_di)
						.toString());
				m_oJTextFieldObserverKpDAxis.setText(new Double(m_DS2100_oap)
						.toString());
				m_oJTextFieldObserverKiDAxis.setText(new Double(m_DS2100_oai)
						.toString());
				m_oJTextFieldBandwidthDAxis.setText(new Double(m_fbw_d)
						.toString());
				m_oJTextFieldOvershootDAxis.setText(new Double(m_Mp_d)
						.toString());
				// Undoes the factor of 10 applied to the input: a calculated 20 shows as "2.0".
				m_oJTextFieldSettlingTimeDAxis.setText(new Double(m_ts_d / 10)
						.toString());
			} else {
				// A missing axis shows "-" in each of its fields, and the getters then return "-".
				m_oJTextFieldControllerKpDAxis.setText("-");
				m_oJTextFieldControllerKiDAxis.setText("-");
				m_oJTextFieldObserverKpDAxis.setText("-");
				m_oJTextFieldObserverKiDAxis.setText("-");
				m_oJTextFieldBandwidthDAxis.setText("-");
				m_oJTextFieldOvershootDAxis.setText("-");
				m_oJTextFieldSettlingTimeDAxis.setText("-");
			}

			if (m_haveQAxis) {
				m_oJTextFieldControllerKpQAxis.setText(new Double(m_DS2100_qp)
						.toString());
				m_oJTextFieldControllerKiQAxis.setText(new Double(m_DS2100_qi)
						.toString());
				m_oJTextFieldObserverKpQAxis.setText(new Double(m_DS2100_obp)
						.toString());
				m_oJTextFieldObserverKiQAxis.setText(new Double(m_DS2100_obi)
						.toString());
				m_oJTextFieldBandwidthQAxis.setText(new Double(m_fbw_q)
						.toString());
				m_oJTextFieldOvershootQAxis.setText(new Double(m_Mp_q)
						.toString());
				m_oJTextFieldSettlingTimeQAxis.setText(new Double(m_ts_q / 10)
						.toString());

			} else {
				m_oJTextFieldControllerKpQAxis.setText("-");
				m_oJTextFieldControllerKiQAxis.setText("-");
				m_oJTextFieldObserverKpQAxis.setText("-");
				m_oJTextFieldObserverKiQAxis.setText("-");
				m_oJTextFieldBandwidthQAxis.setText("-");
				m_oJTextFieldOvershootQAxis.setText("-");
				m_oJTextFieldSettlingTimeQAxis.setText("-");
			}

                        
			// Calculate is not re-enabled here; Clear must be pressed before another run.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			m_oJButtonClear.setEnabled(true);
			m_oJTabbedPane.setEnabledAt(1, true);
			m_oJTabbedPane.setEnabledAt(2, true);
			Toolkit.getDefaultToolkit().beep();
			printStatus("Ready");
		}
	}

	/**
	 * Shows the stored exception text in a message dialog with no parent. Because
	 * showMessageDialog blocks its calling thread, this separate thread keeps the calculation
	 * thread from waiting for OK.
	 */
	public class ExceptionThread extends Thread {

		ExceptionThread() {
		}

		public void run() {
			JOptionPane.showMessageDialog(null, m_oException.toString(),
					"Exception occurred.", JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * The setters store raw text; it is parsed only on the next Calculate, and "-" or blank for Ld
	 * or Lq skips that axis.
	 */
	public void setRtt(String rtt) {
		m_oJTextFieldRtt.setText(rtt);
	}

	public void setLd(String ld) {
		m_oJTextFieldLd.setText(ld);
	}

	public void setLq(String lq) {
		m_oJTextFieldLq.setText(lq);
	}

	/**
	 * The getters return the current field text, including any edits the user has made.
	 */
	public String getRtt() {
		return m_oJTextFieldRtt.getText();
	}

	public String getLd() {
		return m_oJTextFieldLd.getText();
	}

	public String getLq() {
		return m_oJTextFieldLq.getText();
	}

	/**
	 * Each gain getter returns its result field's text: blank before a run or after Clear, "-" for
	 * an axis without inductance, otherwise the Double.toString form.
	 */
	public String getDS2100_dp() {
		return m_oJTextFieldControllerKpDAxis.getText();
	}

	public String getDS2100_di() {
		return m_oJTextFieldControllerKiDAxis.getText();
	}

	/**
	 * The oap and oai getters read the d-axis observer fields shown under "alpha/ observer".
	 */
	public String getDS2100_oap() {
		return m_oJTextFieldObserverKpDAxis.getText();
	}

	public String getDS2100_oai() {
		return m_oJTextFieldObserverKiDAxis.getText();
	}

	/**
	 * The qp and qi getters read the q-axis controller gain fields.
	 */
	public String getDS2100_qp() {
		return m_oJTextFieldControllerKpQAxis.getText();
	}

	public String getDS2100_qi() {
		return m_oJTextFieldControllerKiQAxis.getText();
	}

	/**
	 * The obp and obi getters read the q-axis observer fields shown under "beta/ observer".
	 */
	public String getDS2100_obp() {
		return m_oJTextFieldObserverKpQAxis.getText();
	}

	public String getDS2100_obi() {
		return m_oJTextFieldObserverKiQAxis.getText();
	}

}
