/*
 * Tests the datalogger scope by clicking its controls and reading the driver log. A control's
 * change must show as a WRITE of its index1, and an upload as READs of the setup indices.
 * openScope starts T361 serial with its upload, opens the scope through a navigator leaf and takes
 * the panel's private model by reflection; all tests share that frame and model. Each test first
 * records the log's size and only looks at lines after it. settle waits after each test until the
 * log stops growing, so late requests do not land in the next test's lines.
 */
package TorneRix.Scope;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import TorneRix.CMainFrame;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The datalogger scope on "T361 serial", opened from its navigator leaves, against the drive
 * stand-in's datalogger: setup upload, the controls' writes, a Single capture, the setup panel,
 * the File menu and Print. The scope window is a singleton of the JVM, so one start serves all.
 */
public class CScopeTest
{
	/**
	 * The twelve setup indices the scope reads on upload and writes on download; 1751 is read on
	 * upload but is left out of this list.
	 */
	private static final String[] SETUP = {"1753", "1768", "1769", "1754", "1756", "1760", "1765", "1757", "1758", "1755", "1752", "1750"};

	private static CMainFrame s_oMainFrame;
	private static CScopeFrame s_oScopeFrame;
	private static IScopeModel s_oModel;

	@BeforeClass
	public static void openScope() throws Exception
	{
		s_oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		SwingUtilities.invokeLater(() -> s_oMainFrame.getActiveNavigator().open("Oscilloscope", "SCRIPT_CLASS", "TorneRix.Scope.CScopeLauncher", 0, ""));
		// The open runs through invokeLater, so the test polls Frame.getFrames for up to 20
		// seconds for a showing scope frame.
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(o -> o instanceof CScopeFrame && o.isShowing()), 20000);
		// getInstance is called on the event thread, and the frame it returns is kept for all
		// tests.
		SwingUtilities.invokeAndWait(() -> s_oScopeFrame = CScopeFrame.getInstance(null));
		// m_oScopeModel is private; reflection reads it from the first CScopePanel in the frame,
		// so tests can compare control effects with model state.
		Field oField = CScopePanel.class.getDeclaredField("m_oScopeModel");
		oField.setAccessible(true);
		s_oModel = (IScopeModel) oField.get(find(s_oScopeFrame, CScopePanel.class, o -> true));
		// The upload is finished when each setup index has been read at least once and 1751, 1767
		// and 1770 together have been read exactly three times.
		waitFor(() -> requests(0, "READ", SETUP).size() >= SETUP.length && requests(0, "READ", "1751", "1767", "1770").size() == 3, 10000);
	}

	/** Lets the scope finish what a test started (a read-back, say) before the next test clicks. */
	@After
	public void settle() throws Exception
	{
		// Starting at -1 makes the first round always take a sample; the loop ends when two
		// samples 1.5 seconds apart agree, or after 10 rounds, so it waits between 1.5 and 15
		// seconds.
		int iSize = -1;
		for (int i = 0; i < 10 && driverLog().size() != iSize; i++)
		{
			iSize = driverLog().size();
			Thread.sleep(1500);
		}
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void leavesOpenTheScopeWhichUploadsItsSetupFromTheDrive() throws Exception
	{
		assertEquals("Oscilloscope : 1", s_oScopeFrame.getTitle());
		// The model holds the values uploaded from the drive in openScope.
		assertEquals(1000, s_oModel.getTimebaseNumberOfSamples());
		assertEquals(250.0, s_oModel.getChannelScaling(0), 1e-9);
		assertEquals(1, s_oModel.getChannelEnable(1));
		assertEquals(3, s_oModel.getTriggerMode());

		// A FRAME_CLASS leaf opens the panel in a window of its own, titled after the leaf.
		SwingUtilities.invokeLater(() -> s_oMainFrame.getActiveNavigator().open("Scope Window", "FRAME_CLASS", "TorneRix.Scope.CScopePanel", 0, ""));
		waitFor(() -> showing("Scope Window : 1") != null, 10000);
		Frame oFrame = showing("Scope Window : 1");
		assertNotNull(find(oFrame, CScopePanel.class, o -> true));
		// WINDOW_CLOSING runs the window's listeners before dispose removes it, so later tests do
		// not find it.
		SwingUtilities.invokeAndWait(() -> { oFrame.dispatchEvent(new WindowEvent(oFrame, WindowEvent.WINDOW_CLOSING)); oFrame.dispose(); });
	}

	@Test
	public void channelTriggerTimebaseAndModeControlsWriteTheirParameters() throws Exception
	{
		int iFrom = driverLog().size();
		// Channel 3's panel is the CChannelPanel that holds a label with that text.
		Container oChannel3 = find(s_oScopeFrame, CChannelPanel.class, o -> find(o, JLabel.class, l -> "Channel 3".equals(l.getText())) != null);
		click(find(oChannel3, AbstractButton.class, o -> "Visible".equals(o.getText())));
		waitForWrites(iFrom, "1753", 1);
		click(find(oChannel3, AbstractButton.class, o -> "Off".equals(o.getText())));
		waitForWrites(iFrom, "1753", 2);
		click(button("falling"));
		waitForWrites(iFrom, "1758", 1);
		click(button("rising"));
		waitForWrites(iFrom, "1758", 2);
		JSpinner oLevel = find(s_oScopeFrame, CTriggerPanel.class, o -> true).m_oSpinnerLevel;
		// One spinner step up, then one back down.
		SwingUtilities.invokeAndWait(() -> oLevel.setValue(oLevel.getNextValue()));
		waitForWrites(iFrom, "1760", 1);
		SwingUtilities.invokeAndWait(() -> oLevel.setValue(oLevel.getPreviousValue()));
		waitForWrites(iFrom, "1760", 2);
		JTextField oSamples = find(s_oScopeFrame, CTimebasePanel.class, o -> true).m_oTextFieldNumberOfSamples;
		String[] astrSamples = {"500", "1000"};
		for (int i = 0; i < astrSamples.length; i++)
		{
			String strSamples = astrSamples[i];
			// Sets the text and sends an Enter press to the field itself, which commits the count;
			// each round expects one more write of 1752.
			SwingUtilities.invokeAndWait(() -> { oSamples.setText(strSamples); oSamples.dispatchEvent(new KeyEvent(oSamples, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')); });
			waitForWrites(iFrom, "1752", i + 1);
		}
		// Visible and then Off on channel 3 change only the third of the four bytes, from 01 to
		// 00.
		assertEquals(Arrays.asList("01010100", "01010000"), values(requests(iFrom, "WRITE", "1753")));
		// Falling writes 02 and rising writes 01, the slopes the model later reports as 2 and 1.
		assertEquals(Arrays.asList("02", "01"), values(requests(iFrom, "WRITE", "1758")));
		// the level goes to the 16-bit level of the 16-bit source: one offset step of 250 rpm, then back
		assertEquals(Arrays.asList("fa00", "0000"), values(requests(iFrom, "WRITE", "1760")));
		// Sample counts as little-endian 16-bit values: f401 is 500, e803 is 1000.
		assertEquals(Arrays.asList("f401", "e803"), values(requests(iFrom, "WRITE", "1752")));
		capture();
		// the mode control writes DLGDIV, then TRGMOD 2 (Single)
		List<String> oMode = requests(iFrom, "WRITE", "1750", "1755");
		// Finds the first divider write within the merged 1750 and 1755 list, so the entry after
		// it must be the Single mode write.
		int iDivider = oMode.indexOf(requests(iFrom, "WRITE", "1750").get(0));
		assertTrue(oMode.get(iDivider + 1).startsWith("WRITE 1 1 1755 1 1 02"));
	}

	@Test
	public void singleCaptureReadsEachVisibleChannelIntoTheModelAndTheCursorsMeasureOnIt() throws Exception
	{
		int iFrom = capture();
		double[][] adExpected = new double[4][1000];
		int iFirst = 0;
		// An empty start matches READs and WRITEs: the WRITE of 1770 gives the first sample index,
		// and each READ of 1771 to 1774 is a segment of channel index1 - 1771.
		for (String strLine : requests(iFrom, "", "1770", "1771", "1772", "1773", "1774"))
		{
			String[] astrTokens = strLine.split(" ");
			byte[] abValue = hex(astrTokens[6]);
			if (astrTokens[0].equals("WRITE"))
			{
				// The written value is a little-endian int; minus the trigger delay, it is the
				// capture position where the following segments start.
				iFirst = java.nio.ByteBuffer.wrap(abValue).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() - s_oModel.getTriggerDelay();
				// Only later READ lines use iFirst, so the WRITE must come before its segments in
				// the log.
				continue;
			}
			for (int i = 0; i < abValue.length; i++)
			{
				// Java bytes are signed, so each raw sample lies in -128..127 before the fixed
				// factor is applied.
				adExpected[Integer.parseInt(astrTokens[3]) - 1771][iFirst + i] = abValue[i] * 2.1215686274509804;
			}
		}
		for (int iChannel = 0; iChannel < 4; iChannel++)
		{
			boolean bVisible = s_oModel.getChannelEnable(iChannel) == 1;
			// A hidden channel holds no points, and a visible one holds all 1000.
			assertEquals(bVisible ? 1000 : 0, s_oModel.getNumberOfDataPoints(iChannel));
			for (int i = 0; bVisible && i < 1000; i++)
			{
				assertEquals(adExpected[iChannel][i], s_oModel.getDataPoints()[iChannel][i].getY(), 1e-9);
			}
		}
		// triggered on the rising zero crossing of the speed
		assertTrue(s_oModel.getDataPoints()[0][0].getY() >= 0 && s_oModel.getDataPoints()[0][1].getY() > 0);
		// cursor 1 is vertical: the sample at its pixel in channel 1's units
		int iSample = (int) (s_oModel.getVerticalCursorPositions()[0] / (54.1 * s_oModel.getDataloggerDivider() / s_oModel.getDataloggerFrequency() / s_oModel.getTimebaseTimePerDivision()));
		// The expected text is that sample in channel 1's units, formatted through float, and the
		// wait below matches it exactly.
		String strValue = Float.toString((float) (s_oModel.getDataPoints()[0][iSample].getY() * 8 * s_oModel.getChannelScaling(0) / 541));
		waitFor(() -> find(s_oScopeFrame, CCursorPanel.class, o -> true).m_oTextFieldChannel1Cursor1.getText().equals(strValue), 5000);
	}

	@Test
	public void normalModeArmsTheDriveAgainAfterEachCaptureUntilStop() throws Exception
	{
		int iFrom = driverLog().size();
		click(button("normal"));
		// Three Single writes (02) of 1755 mean the drive was armed again at least twice after the
		// first capture.
		waitFor(() -> Collections.frequency(values(requests(iFrom, "WRITE", "1755")), "02") >= 3, 10000);
		int iStop = driverLog().size();
		click(button("stop"));
		// Stop writes TRGMOD 3; the next stopped status reads the capture back once more and ends the polling
		waitFor(() -> Collections.frequency(values(requests(iStop, "WRITE", "1755")), "03") == 2, 10000);
		// Stopped again, with the last capture of 1000 points kept in the model.
		assertEquals(3, s_oModel.getTriggerMode());
		assertEquals(1000, s_oModel.getNumberOfDataPoints(0));
	}

	@Test
	public void setupDownloadWritesTheSetupAndUploadReadsItBack() throws Exception
	{
		int iFrom = driverLog().size();
		click(button("Download to Controller"));
		waitFor(() -> requests(iFrom, "WRITE", SETUP).size() == SETUP.length, 5000);
		// Download leaves out 1751, which upload still reads once.
		assertTrue(requests(iFrom, "WRITE", "1751").isEmpty());
		int iUpload = driverLog().size();
		// The label's two spaces are matched as they stand.
		click(button("Upload  from Controller"));
		waitFor(() -> requests(iUpload, "READ", SETUP).size() >= SETUP.length && requests(iUpload, "READ", "1751").size() == 1, 5000);
	}

	@Test
	public void savedSetupLoadsBackAndLoadAndDownloadWritesIt() throws Exception
	{
		File oFile = new File("scope.scp").getAbsoluteFile();
		// Deleted first, so the length check proves that Save wrote the file.
		oFile.delete();
		chooseFromMenu("Save...", oFile);
		assertTrue(oFile.length() > 0);
		int iSlope = driverLog().size();
		// Changing the slope after saving gives Load a difference to undo.
		click(button("falling"));
		waitFor(() -> requests(iSlope, "WRITE", "1758").size() == 1 && s_oModel.getTriggerSlope() == 2, 5000);
		int iFrom = driverLog().size();
		chooseFromMenu("Load...", oFile);
		assertEquals(1, s_oModel.getTriggerSlope());
		assertEquals(1000, s_oModel.getTimebaseNumberOfSamples());
		// Plain Load changes only the model; no slope write reaches the drive.
		assertTrue(requests(iFrom, "WRITE", "1758").isEmpty());
		chooseFromMenu("Load and Download to Controller...", oFile);
		waitFor(() -> requests(iFrom, "WRITE", SETUP).size() == SETUP.length, 5000);
		// Load and Download writes the whole setup, with the saved rising slope 01.
		assertEquals(Arrays.asList("01"), values(requests(iFrom, "WRITE", "1758")));
	}

	@Test
	public void exportsWriteThePlotAndTheCaptureMemoryOneRowPerSample() throws Exception
	{
		capture();
		File oPlot = new File("plot.csv").getAbsoluteFile();
		chooseFromMenu("Export Data (dlgdat)...", oPlot);
		List<String> oRows = Files.readAllLines(oPlot.toPath());
		assertEquals("Index, Channel 1, Channel 2, ", oRows.get(0));
		// A header plus one row for each of the 1000 samples.
		assertEquals(1001, oRows.size());
		assertEquals("999.0, " + s_oModel.getDataPoints()[0][999].getY() + ", " + s_oModel.getDataPoints()[1][999].getY() + ", ", oRows.get(1000));

		File oMemory = new File("memory.csv").getAbsoluteFile();
		// Deleted first, so the wait below only sees rows from this export.
		oMemory.delete();
		chooseFromMenu("Export Data (dlgmem)...", oMemory);
		// The memory export finishes after its action returns, so the test polls the file, then
		// allows half a second to finish writing.
		waitFor(() -> lines(oMemory).size() >= 1000, 10000);
		Thread.sleep(500);
		List<String> oMemoryRows = lines(oMemory);
		assertEquals("Index, Channel 0, Channel 1, ", oMemoryRows.get(0));
		assertEquals(1001, oMemoryRows.size());
		// row i is the raw sample i of the capture (from the trigger on, TRGDEL 0), which the plot shows scaled
		for (int i = 0; i + 1 < oMemoryRows.size(); i++)
		{
			// Data rows separate columns with " , ", unlike the header.
			String[] astrColumns = oMemoryRows.get(i + 1).split(" , ");
			assertEquals(Integer.toString(i), astrColumns[0]);
			for (int iChannel = 0; iChannel < 2; iChannel++)
			{
				// Both sides go back to raw counts: the plot value through the capture's byte
				// factor, the exported value through the channel scaling, clamped to a signed byte
				// and compared to within about half a count.
				double dCounts = s_oModel.getDataPoints()[iChannel][i].getY() / 2.1215686274509804;
				double dScaled = Double.parseDouble(astrColumns[iChannel + 1]) * 31.875 / s_oModel.getChannelScaling(iChannel);
				assertEquals(dCounts, Math.max(-128, Math.min(127, dScaled)), 0.51);
			}
		}
	}

	@Test
	public void captureMemoryExportOfACaptureThatFillsTheMemoryHasEverySample() throws Exception
	{
		// 8000 samples of the two 16-bit channels fill the drive's 32000 bytes of DLGMEM
		int iFrom = driverLog().size();
		JTextField oSamples = find(s_oScopeFrame, CTimebasePanel.class, o -> true).m_oTextFieldNumberOfSamples;
		SwingUtilities.invokeAndWait(() -> { oSamples.setText("8000"); oSamples.dispatchEvent(new KeyEvent(oSamples, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')); });
		waitForWrites(iFrom, "1752", 1);
		click(button("single"));
		// Allows 20 seconds for the larger capture to reach the model.
		waitFor(() -> requests(iFrom, "WRITE", "1755").size() == 2 && s_oModel.getTriggerMode() == 3 && s_oModel.getNumberOfDataPoints(0) == 8000, 20000);
		File oMemory = new File("memory.csv").getAbsoluteFile();
		oMemory.delete();
		int iExport = driverLog().size();
		chooseFromMenu("Export Data (dlgmem)...", oMemory);
		// Waits for the export's one read of 1799, then a second for the file to be written.
		waitFor(() -> requests(iExport, "READ", "1799").size() == 1, 10000);
		Thread.sleep(1000);
		List<String> oMemoryRows = lines(oMemory);
		// Rows and cursor are taken before the count goes back to 1000 and asserted only after, so
		// the shared scope is back at 1000 samples even when these asserts fail.
		int iCursor = s_oScopeFrame.getCursor().getType();
		SwingUtilities.invokeAndWait(() -> { oSamples.setText("1000"); oSamples.dispatchEvent(new KeyEvent(oSamples, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')); });
		waitForWrites(iFrom, "1752", 2);
		// A header plus all 8000 samples.
		assertEquals(8001, oMemoryRows.size());
		assertEquals(Cursor.DEFAULT_CURSOR, iCursor);
	}

	@Test
	public void printGoesThroughThePrintDialog() throws Exception
	{
		// invokeLater keeps the test thread free to find and cancel the dialog while Print's
		// action runs.
		SwingUtilities.invokeLater(find(s_oScopeFrame, AbstractButton.class, o -> "Print...".equals(o.getText()))::doClick);
		// the JDK's print dialog, offering the print service that the tests register
		Window oDialog = showingWindow(JComboBox.class, o -> o.getItemCount() > 0 && CTestPrintServiceLookup.NAME.equals(String.valueOf(o.getItemAt(0))));
		// Cancel closes the dialog without printing.
		click(find(oDialog, JButton.class, o -> "Cancel".equals(o.getText())));
	}

	/** Arms a Single capture and waits until its segments are in the model; gives the log's length before. */
	private static int capture() throws Exception
	{
		int iFrom = driverLog().size();
		click(button("single"));
		// Two writes of 1755 since iFrom, trigger mode 3 again, and channel 1 holding 1000 points.
		waitFor(() -> requests(iFrom, "WRITE", "1755").size() == 2 && s_oModel.getTriggerMode() == 3 && s_oModel.getNumberOfDataPoints(0) == 1000, 10000);
		// An empty task run by invokeAndWait returns only after the events queued before it, so
		// the capture's UI updates are done.
		SwingUtilities.invokeAndWait(() -> {});
		return iFrom;
	}

	/** Chooses a menu item of the scope's menus, answers its file chooser with the file and waits for the item's action. */
	private static void chooseFromMenu(String strItem, File oFile) throws Exception
	{
		clickAndChoose(find(s_oScopeFrame, AbstractButton.class, o -> strItem.equals(o.getText())), oFile);
	}

	/**
	 * Waits for the stand-in's iCount-th write of the index1 since iFrom, and a little for its reply:
	 * the scope updates its controls from the reply's thread, and a control changed meanwhile may
	 * not be written.
	 */
	private static void waitForWrites(int iFrom, String strIndex1, int iCount) throws Exception
	{
		waitFor(() -> requests(iFrom, "WRITE", strIndex1).size() == iCount, 5000);
		Thread.sleep(300);
	}

	private static Frame showing(String strTitle)
	{
		// Returns the first showing frame with exactly that title, or null.
		return Arrays.stream(Frame.getFrames()).filter(o -> o.isShowing() && strTitle.equals(o.getTitle())).findFirst().orElse(null);
	}

	/** The stand-in's log lines from line iFrom on that start with strStart and name one of the index1 values. */
	private static List<String> requests(int iFrom, String strStart, String... astrIndex1)
	{
		List<String> oRequests = new ArrayList<String>();
		// Reads the whole log file on each call; Math.min turns an iFrom past the end into an
		// empty list instead of an exception.
		List<String> oLog = lines(DRIVER_LOG);
		for (String strLine : oLog.subList(Math.min(iFrom, oLog.size()), oLog.size()))
		{
			String[] astrTokens = strLine.split(" ");
			// Token 3 is the index1; lines with fewer than four tokens are skipped.
			if (strLine.startsWith(strStart) && astrTokens.length > 3 && Arrays.asList(astrIndex1).contains(astrTokens[3]))
			{
				oRequests.add(strLine);
			}
		}
		return oRequests;
	}

	private static List<String> values(List<String> oRequests)
	{
		List<String> oValues = new ArrayList<String>();
		// Token 6 is the value in hex; a line with fewer tokens throws.
		oRequests.forEach(o -> oValues.add(o.split(" ")[6]));
		return oValues;
	}
}
