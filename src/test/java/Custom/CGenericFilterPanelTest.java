package Custom;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.CControllerRequest;

import TorneRix.CMainFrame;

import WelriTec.FilterGUI;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filter coefficients panel on "T361 serial", opened from its navigator leaf, against the drive
 * stand-in (version T361-1.02, veldiv 4, swifrq 16000: a 250 us sample time), and the filter
 * calculator that its Calculator button opens.
 */
public class CGenericFilterPanelTest
{
	/**
	 * Sample time in seconds, veldiv over swifrq: 4 / 16000 = 0.00025 s. The calculator shows it
	 * as "0.00025000", and r, gain and the hand-made coefficients all use it, so it must match
	 * what the drive returns.
	 */
	private static final double TSAMP = 4.0 / 16000;
	/** The panel's fields in their order on the panel, and the parameters they stand for. */
	private static final List<String> PARAMETERS = Arrays.asList("1355", "1356", "1357", "1358", "1359", "1351", "1352", "1353", "1354", "1360");

	/**
	 * Set once in openPanel and shared by every test of the class.
	 */
	private static CMainFrame s_oMainFrame;
	/**
	 * The panel opened from the leaf; the MCXD test opens a second one beside it.
	 */
	private static GenericFilterPanel s_oPanel;

	@BeforeClass
	public static void openPanel() throws Exception
	{
		s_oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		// the coefficients are written at access level 4
		password("4660", 4);
		clickLeaf("Filter Coefficients");
		// The assignment inside the lambda keeps the panel once it appears. Waiting for 13 reads
		// (version, veldiv, swifrq and the ten) lets the panel's first reads finish before any
		// test counts log lines.
		waitFor(() -> (s_oPanel = find(s_oMainFrame, GenericFilterPanel.class, o -> true)) != null && writesOrReads("READ", 0).size() == 13, 10000);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void panelReadsVersionSampleTimeAndCoefficientsThenWritesAndReadsTheTen() throws Exception
	{
		// the version first: not MCXD, so the generic filter's fields; then veldiv, swifrq and the ten
		List<String> oReads = writesOrReads("READ", 0);
		// The version read comes first, ahead of everything else the panel reads.
		assertEquals("READ 1 10 12018 1 10 543336312d312e303200", oReads.get(0));
		assertEquals(Arrays.asList("READ 1 2 1136 1 1 0400", "READ 1 2 1194 1 1 803e"), oReads.subList(1, 3));
		// PARAMETERS order: b0-b4 (1355-1359) before a1-a4 (1351-1354), then the mode (1360).
		assertEquals(PARAMETERS, index1(oReads.subList(3, 13)));
		JComboBox<?> oFilters = find(s_oPanel, JComboBox.class, o -> true);
		assertEquals(1, oFilters.getItemCount());
		assertEquals("Velocity Loop - Generic Filter", oFilters.getItemAt(0));

		List<String> oValues = Arrays.asList("0.5", "0.25", "-0.125", "2.0", "0.0", "-1.5", "0.75", "0.0625", "-3.0", "2");
		List<JTextField> oFields = fields();
		SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < 10; i++) oFields.get(i).setText(oValues.get(i)); });
		// Only lines logged from here on count, so reads and writes of earlier tests are left out.
		int iFrom = driverLog().size();
		click(panelButton("Write"));
		waitFor(() -> writesOrReads("WRITE", iFrom).size() == 10, 5000);
		List<String> oExpected = new ArrayList<String>();
		// The nine coefficients go as 4-byte floats and the mode as one byte. The third field
		// matches the byte count of the hex value, so the mode is expected separately.
		for (int i = 0; i < 9; i++)
		{
			// Parsed as float, so the expected bytes are rounded to single precision as the panel
			// sends them.
			oExpected.add("WRITE 1 4 " + PARAMETERS.get(i) + " 1 1 " + hex(Float.parseFloat(oValues.get(i))));
		}
		oExpected.add("WRITE 1 1 1360 1 1 02");
		assertEquals(oExpected, writesOrReads("WRITE", iFrom));

		// Cleared first, so only the Read can bring the values back. The wait is on the mode field
		// because 1360 is the last parameter read.
		SwingUtilities.invokeAndWait(() -> { for (JTextField oField : oFields) oField.setText(""); });
		click(panelButton("Read"));
		waitFor(() -> oFields.get(9).getText().equals("2"), 5000);
		for (int i = 0; i < 9; i++)
		{
			// Delta 0: each value is an exact binary fraction, so the float round trip must return
			// it unchanged.
			assertEquals(Float.parseFloat(oValues.get(i)), Float.parseFloat(oFields.get(i).getText()), 0);
		}
	}

	@Test
	public void calculatorComputesEachFilterTypeAtThePanelsSampleTimeAndWritesTheFileAndThePanel() throws Exception
	{
		click(panelButton("Calculator..."));
		// Frame.getFrames also lists frames already disposed, so only a showing calculator counts.
		FilterGUI oGUI = (FilterGUI) Arrays.stream(Frame.getFrames()).filter(o -> o instanceof FilterGUI && o.isShowing()).findFirst().get();
		Object oInputs = field(oGUI, "m_oInputPane");
		// The panel hands its sample time to the calculator, shown with eight decimals.
		assertEquals("0.00025000", ((JTextField) field(oInputs, "tsampText")).getText());

		// type, frequencies, mode, then frequency and gain pairs: r = tan(pi f T) / tan(pi fc T)
		// gives 1/sqrt(1+r^2) for a first order low pass, 1/sqrt(1+r^4) for a Butterworth one; the
		// float sample time that the calculator works with leaves errors of about 1e-8
		Object[][] aoCases = {
			{"Low Pass - second order", "200", "", "", 1, 300.0, 1 / Math.sqrt(1 + Math.pow(r(300, 200), 4)), 0.0, 1.0},
			{"Low Pass - second order - poles placed", "50", "400", "", 1, 120.0, lowPass(120, 50) * lowPass(120, 400), 0.0, 1.0},
			{"High Pass - first order", "50", "", "", 1, 120.0, r(120, 50) * lowPass(120, 50), 0.0, 0.0},
			{"High Pass - second order", "200", "", "", 1, 300.0, Math.pow(r(300, 200), 2) / Math.sqrt(1 + Math.pow(r(300, 200), 4)), 0.0, 0.0},
			{"Notch - second order", "300", "60", "", 1, 300.0, 0.0, 120.0, notch(120, 300, 60)},
			{"Notch - second order + Low Pass first order", "300", "60", "1000", 2, 300.0, 0.0, 120.0, notch(120, 300, 60) * lowPass(120, 1000)},
			{"Low Pass - first order", "50", "", "", 1, 50.0, Math.sqrt(0.5), 0.0, 1.0}};
		// Each case: type, freq1-3, expected mode, then two pairs of frequency and expected gain.
		for (Object[] aoCase : aoCases)
		{
			SwingUtilities.invokeAndWait(() -> {
				((JComboBox<?>) field(oInputs, "filterType")).setSelectedItem(aoCase[0]);
				// A blank frequency is entered as 1, so every field holds a number.
				for (int i = 1; i <= 3; i++) ((JTextField) field(oInputs, "freq" + i + "Text")).setText(aoCase[i].toString().isEmpty() ? "1" : aoCase[i].toString());
			});
			click(button("Calculate"));
			// The filter type is the message, so a failure names its case.
			assertEquals(aoCase[0].toString(), aoCase[4], oGUI.getMode());
			// The denominator's leading coefficient must be 1; gain divides by the denominator's
			// sum.
			assertEquals(aoCase[0].toString(), 1.0, oGUI.getCoeffDenom()[0], 0);
			// 1e-6 leaves room for the errors of about 1e-8 from the float sample time.
			assertEquals(aoCase[0].toString(), (Double) aoCase[6], gain(oGUI, (Double) aoCase[5]), 1e-6);
			assertEquals(aoCase[0].toString(), (Double) aoCase[8], gain(oGUI, (Double) aoCase[7]), 1e-6);
		}
		// the low pass at 50 Hz as a bilinear transform by hand, pre-warped: c = cot(pi fc T)
		double dC = 1 / Math.tan(Math.PI * 50 * TSAMP);
		double[] adNumerator = oGUI.getCoeffNumer();
		double[] adDenominator = oGUI.getCoeffDenom();
		// Five places each; the orders the filter doesn't use stay zero.
		assertArrayEquals(new double[] {1 / (1 + dC), 1 / (1 + dC), 0, 0, 0}, adNumerator, 1e-6);
		assertArrayEquals(new double[] {1, (1 - dC) / (1 + dC), 0, 0, 0}, adDenominator, 1e-6);
		// the magnitude plot: -3 dB at the cut-off, swept from 1 Hz up to half the sample rate
		Object oBode = field(oGUI, "m_oBodePane");
		double[] adMagnitude = (double[]) field(oBode, "m_MAG");
		double[] adFrequency = (double[]) field(oBode, "m_W");
		int iCutOff = 0;
		// Finds the first sweep point at or above 50 Hz. This relies on the sweep reaching 50 Hz,
		// since the loop has no bound.
		while (adFrequency[iCutOff] < 50)
		{
			iCutOff++;
		}
		// -3.01 dB is 20 log10(sqrt(0.5)); 0.02 dB covers the point landing just past 50 Hz.
		assertEquals(-3.01, adMagnitude[iCutOff], 0.02);
		assertEquals(1.0, adFrequency[0], 1e-9);
		// Half the sample rate: 1 / (2 * 0.00025) = 2000 Hz.
		assertEquals(2000, adFrequency[adFrequency.length - 1], 5);

		// Browse: the chosen folder and the file's name make the path the file is written to
		File oFolder = new File("filters").getAbsoluteFile();
		oFolder.mkdirs();
		// Deleted first, so the lines read below are the ones this test wrote.
		new File(oFolder, "coefficients.txt").delete();
		// invokeLater: Browse opens a modal chooser, and the call would not return until choose
		// answers it.
		SwingUtilities.invokeLater(button("Browse")::doClick);
		choose(new File(oFolder, "coefficients.txt"));
		SwingUtilities.invokeLater(button("Write to File")::doClick);
		closeMessage("File saved successfully!");
		List<String> oExpected = new ArrayList<String>(Arrays.asList("# Low Pass - first order", "# Tsamp = 0.00025000", "# Freq1 = 50", "# "));
		String[] astrNames = {"b0", "b1", "b2", "b3", "b4", "a1", "a2", "a3", "a4"};
		for (int i = 0; i < 9; i++)
		{
			// The file holds each coefficient's full double text. a1-a4 are denominator places
			// 1-4; a0 is not written.
			oExpected.add("filveldr1_g." + astrNames[i] + " " + (i < 5 ? adNumerator[i] : adDenominator[i - 4]));
		}
		oExpected.add("filveldr1_g.mode 1");
		assertEquals(oExpected, Files.readAllLines(new File(oFolder, "coefficients.txt").toPath()));

		// Update From Calculator, then Write: the drive gets the calculated coefficients
		click(panelButton("Update From Calculator"));
		int iFrom = driverLog().size();
		click(panelButton("Write"));
		waitFor(() -> writesOrReads("WRITE", iFrom).size() == 10, 5000);
		List<String> oWrites = writesOrReads("WRITE", iFrom);
		// Place 0 is b0 (1355), place 5 is a1 (1351), place 9 is the mode.
		assertEquals("WRITE 1 4 1355 1 1 " + hex((float) adNumerator[0]), oWrites.get(0));
		assertEquals("WRITE 1 4 1351 1 1 " + hex((float) adDenominator[1]), oWrites.get(5));
		assertEquals("WRITE 1 1 1360 1 1 01", oWrites.get(9));
		// Disposed so the next test's search finds only its own calculator.
		SwingUtilities.invokeAndWait(oGUI::dispose);
	}

	@Test
	public void calculatorKeepsItsCoefficientsWhenAFrequencyIsNotANumber() throws Exception
	{
		click(panelButton("Calculator..."));
		FilterGUI oGUI = (FilterGUI) Arrays.stream(Frame.getFrames()).filter(o -> o instanceof FilterGUI && o.isShowing()).findFirst().get();
		Object oInputs = field(oGUI, "m_oInputPane");
		JTextField oFreq1 = (JTextField) field(oInputs, "freq1Text");
		SwingUtilities.invokeAndWait(() -> { ((JComboBox<?>) field(oInputs, "filterType")).setSelectedItem("Low Pass - first order"); oFreq1.setText("200"); });
		click(button("Calculate"));
		// Copies, so the comparison holds even if the calculator reuses its arrays.
		double[] adNumerator = oGUI.getCoeffNumer().clone();
		double[] adDenominator = oGUI.getCoeffDenom().clone();
		// not the calculator's default 50 Hz: the 200 Hz coefficients stay
		SwingUtilities.invokeAndWait(() -> oFreq1.setText("abc"));
		// invokeLater because the error message is modal.
		SwingUtilities.invokeLater(button("Calculate")::doClick);
		closeMessage("Inputs must be numerical values :  java.lang.NumberFormatException: For input string: \"abc\"");
		// Flushes the event queue, so the Calculate handler has ended before the coefficients are
		// compared.
		SwingUtilities.invokeAndWait(() -> {});
		assertArrayEquals(adNumerator, oGUI.getCoeffNumer(), 0);
		assertArrayEquals(adDenominator, oGUI.getCoeffDenom(), 0);
		SwingUtilities.invokeAndWait(oGUI::dispose);
	}

	@Test
	public void mcxdVersionSwitchesToTheEightFiltersAndTheirFields() throws Exception
	{
		// the drive reports an MCXD version (written at the factory level); a panel opened now reads it
		password("2171757396", 100);
		CControllerRequest oVersion = new CControllerRequest();
		BlockingQueue<CControllerRequest> oReplies = new ArrayBlockingQueue<CControllerRequest>(1);
		// Writes the version parameter 12018. The split gives one element per character, the
		// trailing NUL included.
		oVersion.initialiseParameterWriteRequest(listener(oReplies), 0, 12018, "");
		oVersion.setValueStringArray("MCXD-2.00\0".split(""));
		assertFalse(request(s_oMainFrame.getActiveController(), oVersion, oReplies).getErrorFlag());
		int iFrom = driverLog().size();
		// Opened under its own label, so find can tell it from s_oPanel by getNodeLabel.
		SwingUtilities.invokeAndWait(() -> s_oMainFrame.getActiveNavigator().open("MCXD Filters", "PANEL_CLASS", "Custom.GenericFilterPanel", 0, ""));
		GenericFilterPanel oPanel = find(s_oMainFrame, GenericFilterPanel.class, o -> o.getNodeLabel().equals("MCXD Filters"));
		// 5809 is the mode of block(5800) and the last of its reads.
		waitFor(() -> reads(iFrom).contains("5809"), 5000);
		JComboBox<?> oFilters = find(oPanel, JComboBox.class, o -> true);
		assertEquals(8, oFilters.getItemCount());
		assertEquals("Drive 1 - Velocity Filter", oFilters.getSelectedItem());
		List<String> oReads = reads(iFrom);
		// The version first, then 4150 and 4402, all before the filter's block.
		assertEquals(Arrays.asList("12018", "4150", "4402"), oReads.subList(0, 3));
		assertEquals(block(5800), oReads.subList(oReads.size() - 10, oReads.size()));
		// An MCXD panel never reads the generic filter's parameters.
		assertFalse(oReads.contains("1355"));

		// each filter of the list reads its own block
		String[] astrFilters = {"Drive 1 - Stab. Filter", "Drive 1 - Tracking. Filter", "Drive 1 - Gyro Feedback Filter", "Drive 2 - Velocity Filter",
				"Drive 2 - Stab. Filter", "Drive 2 - Tracking. Filter", "Drive 2 - Gyro Feedback Filter"};
		// The block start of each entry of astrFilters, in the same order.
		int[] aiBlocks = {5900, 6000, 6065, 5850, 5950, 6050, 6085};
		for (int i = 0; i < astrFilters.length; i++)
		{
			// Counted from each selection, so exactly ten reads means the selection read its own
			// block and nothing else.
			int iSelected = driverLog().size();
			String strFilter = astrFilters[i];
			SwingUtilities.invokeAndWait(() -> oFilters.setSelectedItem(strFilter));
			waitFor(() -> reads(iSelected).size() == 10, 5000);
			assertEquals(strFilter, block(aiBlocks[i]), reads(iSelected));
		}
		// the calculator gets the MCXD sample time, 2 / 10000 s
		click(find(oPanel, JButton.class, o -> o.getText().equals("Calculator...")));
		FilterGUI oGUI = (FilterGUI) Arrays.stream(Frame.getFrames()).filter(o -> o instanceof FilterGUI && o.isShowing()).findFirst().get();
		// 2 / 10000 s = 0.0002 s, shown as "0.00020000".
		assertEquals("0.00020000", ((JTextField) field(field(oGUI, "m_oInputPane"), "tsampText")).getText());
		SwingUtilities.invokeAndWait(oGUI::dispose);
	}

	/** A button of the panel that the leaf opened (an MCXD panel may be open beside it). */
	private static JButton panelButton(String strText)
	{
		// Searched only inside s_oPanel, since an MCXD panel with the same buttons may be open
		// too.
		return find(s_oPanel, JButton.class, o -> strText.equals(o.getText()));
	}

	/** Logs in with the password through the navigator's password dialog. */
	private static void password(String strPassword, int iLevel) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> s_oMainFrame.getActiveNavigator().open("Password", "PASSWORD", "-", 0, ""));
		// Waits for the dialog to show. It is disposed at the end, so a later call can't find this
		// one.
		Window oDialog = showingWindow(JPasswordField.class, o -> true);
		SwingUtilities.invokeAndWait(() -> find(oDialog, JPasswordField.class, o -> true).setText(strPassword));
		click(find(oDialog, JButton.class, o -> o.getText().equals("Submit Password")));
		waitFor(() -> s_oMainFrame.getActiveController().getAccessManager().getAccessLevel() == iLevel, 5000);
		SwingUtilities.invokeAndWait(oDialog::dispose);
	}

	/** The parameter numbers the stand-in was asked to read from line iFrom of its log on. */
	private static List<String> reads(int iFrom)
	{
		try
		{
			List<String> oLog = driverLog();
			List<String> oReads = new ArrayList<String>();
			// Reads of 15003 are left out, so the counts and orders hold only the panel's
			// parameters.
			oLog.subList(iFrom, oLog.size()).stream().filter(s -> s.startsWith("READ 1 ") && !s.startsWith("READ 1 2 15003 ")).forEach(oReads::add);
			return index1(oReads);
		}
		catch (Exception oException)
		{
			throw new RuntimeException(oException);
		}
	}

	/** A filter's ten parameters in the order the panel reads them: b0-b4, a1-a4, mode. */
	private static List<String> block(int iStart)
	{
		List<String> oBlock = new ArrayList<String>();
		// Offsets b0-b4 = +4..+8, a1-a4 = +0..+3, mode = +9. block(1351) equals PARAMETERS;
		// block(5800) gives 5804-5808, 5800-5803, 5809.
		for (int i : new int[] {4, 5, 6, 7, 8, 0, 1, 2, 3, 9})
		{
			oBlock.add(String.valueOf(iStart + i));
		}
		return oBlock;
	}

	/** Clicks the navigator leaf with the label, as the user does. */
	private static void clickLeaf(String strLabel) throws Exception
	{
		JTree oTree = find(s_oMainFrame, JTree.class, o -> true);
		SwingUtilities.invokeAndWait(() -> {
			// Expanded first, so leaves under collapsed nodes have rows. getRowCount grows as rows
			// expand.
			for (int i = 0; i < oTree.getRowCount(); i++)
			{
				oTree.expandRow(i);
			}
		});
		for (int i = 0; i < oTree.getRowCount(); i++)
		{
			Object oInfo = ((DefaultMutableTreeNode) oTree.getPathForRow(i).getLastPathComponent()).getUserObject();
			// Plain string user objects have no node label and are skipped.
			if (oInfo instanceof String)
			{
				continue;
			}
			// Called by reflection on whatever class the node holds; setAccessible lets the call
			// work on a class that isn't public.
			Method oLabel = oInfo.getClass().getMethod("getNodeLabel");
			oLabel.setAccessible(true);
			if (strLabel.equals(oLabel.invoke(oInfo)))
			{
				Rectangle oRow = oTree.getRowBounds(i);
				// Clicked 5 pixels inside the row, as a user would.
				SwingUtilities.invokeAndWait(() -> oTree.dispatchEvent(new MouseEvent(oTree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, oRow.x + 5, oRow.y + 5, 1, false)));
				return;
			}
		}
		fail("no leaf " + strLabel);
	}

	/** The panel's text fields: b0-b4, a1-a4, mode. */
	private static List<JTextField> fields()
	{
		List<JTextField> oFields = new ArrayList<JTextField>();
		for (String strName : new String[] {"B0", "B1", "B2", "B3", "B4", "A1", "A2", "A3", "A4"})
		{
			oFields.add((JTextField) field(s_oPanel, "m_oTextCoeff" + strName));
		}
		oFields.add((JTextField) field(s_oPanel, "m_oTextMode"));
		return oFields;
	}

	/** The stand-in's reads or writes of the panel's parameters, from line iFrom of its log on. */
	private static List<String> writesOrReads(String strRequest, int iFrom)
	{
		List<String> oLines = new ArrayList<String>();
		try
		{
			List<String> oLog = driverLog();
			for (String strLine : oLog.subList(iFrom, oLog.size()))
			{
				// A line with fewer than four tokens gives "", which matches no parameter.
				String strIndex1 = strLine.split(" ").length > 3 ? strLine.split(" ")[3] : "";
				// The version and sample time parameters are included, so openPanel's count of 13
				// holds them.
				if (strLine.startsWith(strRequest + " 1 ") && (PARAMETERS.contains(strIndex1) || Arrays.asList("12018", "1136", "1194").contains(strIndex1)))
				{
					oLines.add(strLine);
				}
			}
		}
		catch (Exception oException)
		{
			throw new RuntimeException(oException);
		}
		return oLines;
	}

	private static List<String> index1(List<String> oLines)
	{
		List<String> oIndexes = new ArrayList<String>();
		oLines.forEach(s -> oIndexes.add(s.split(" ")[3]));
		return oIndexes;
	}

	/** A float as the stand-in logs it: little-endian hex. */
	private static String hex(float fValue)
	{
		// reverseBytes puts the float's bytes in little-endian order; %08x keeps leading zeros.
		// 2.0f, bits 0x40000000, becomes "00000040".
		return String.format("%08x", Integer.reverseBytes(Float.floatToIntBits(fValue)));
	}

	private static double r(double dFrequency, double dCutOff)
	{
		// Ratio of the two pre-warped frequencies; r(50, 50) = 1 makes lowPass give sqrt(0.5).
		return Math.tan(Math.PI * dFrequency * TSAMP) / Math.tan(Math.PI * dCutOff * TSAMP);
	}

	private static double lowPass(double dFrequency, double dCutOff)
	{
		return 1 / Math.sqrt(1 + Math.pow(r(dFrequency, dCutOff), 2));
	}

	/** The notch: |1-r^2| / sqrt((1-r^2)^2 + (r width/centre)^2). */
	private static double notch(double dFrequency, double dCentre, double dWidth)
	{
		double dR = r(dFrequency, dCentre);
		// At the centre r = 1, so the gain is 0; far from it the gain tends to 1.
		return Math.abs(1 - dR * dR) / Math.hypot(1 - dR * dR, dR * dWidth / dCentre);
	}

	/** |H| of the calculator's coefficients at the frequency: sum b z^-k / sum a z^-k. */
	private static double gain(FilterGUI oGUI, double dFrequency)
	{
		// z^-k = cos(k w T) - j sin(k w T). Each row holds the real and imaginary sum of the
		// numerator (0) or denominator (1), over places 0 to 4.
		double[][] aadParts = new double[2][2];
		double[][] aadCoefficients = {oGUI.getCoeffNumer(), oGUI.getCoeffDenom()};
		for (int j = 0; j < 2; j++)
		{
			for (int k = 0; k < 5; k++)
			{
				aadParts[j][0] += aadCoefficients[j][k] * Math.cos(2 * Math.PI * dFrequency * TSAMP * k);
				aadParts[j][1] -= aadCoefficients[j][k] * Math.sin(2 * Math.PI * dFrequency * TSAMP * k);
			}
		}
		return Math.hypot(aadParts[0][0], aadParts[0][1]) / Math.hypot(aadParts[1][0], aadParts[1][1]);
	}

	private static Object field(Object oObject, String strName)
	{
		try
		{
			// Looks only at fields declared by the object's own class, not its superclasses.
			// Failures become unchecked, so the lambdas can call it.
			Field oField = oObject.getClass().getDeclaredField(strName);
			oField.setAccessible(true);
			return oField.get(oObject);
		}
		catch (Exception oException)
		{
			throw new RuntimeException(oException);
		}
	}
}
