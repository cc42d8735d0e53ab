/*
 * Exercises the MicroDS streaming scope, its channel source dialog and the code download on
 * DS2000, with each test opening its own main frame against the logged driver. openScope checks
 * that opening the scope reads 3074, 3028, 3048 and then 4016 in that order, then pulls the scope
 * model out of the panel's private field by reflection so that samples can be inspected. count
 * matches whole log lines exactly. Tests use it to wait for the SCOPE_ON and SCOPE_OFF writes and
 * the CONFIGURE lines around a stream. The download tests pick out raw writes, the "WRITE 0 "
 * lines, and the macros played afterwards.
 */
package TorneRix;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Custom.CMicroDSCodeDownloadPanel;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import TorneRix.Controls.CComboBoxControl;
import TorneRix.Controls.CMacroButtonControl;
import TorneRix.ScopeMicroDS.CCursorPanel;
import TorneRix.ScopeMicroDS.CScopeMicroDSPanel;
import TorneRix.ScopeMicroDS.IScopeModel;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The MicroDS functions on "DS2000", each opened from its navigator leaf: the streaming scope with its
 * channel source dialog, and the code download.
 */
public class CMicroDSTest
{
	private static final String SCOPE_ON = "WRITE 1 2 6043 0 0 aa55";
	private static final String SCOPE_OFF = "WRITE 1 2 6043 0 0 0000";

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void scopeStartStreamsSamplesIntoThePlotAndStopEndsStreaming() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		IScopeModel oModel = openScope(oMainFrame);
		// The main window stays disabled while the scope is open; a later test shows that closing
		// the scope enables it again.
		assertFalse(oMainFrame.isEnabled());
		assertNotNull(find(window(CScopeMicroDSPanel.class), JTextField.class, o -> "Speed Error".equals(o.getText())));

		click(radio("roll"));
		waitFor(() -> oModel.getNumberOfDataPoints(0) > 1000, 10000);
		List<String> oLog = driverLog();
		// The CONFIGURE 2 line must come before the stream-on write.
		assertTrue(oLog.indexOf("CONFIGURE 2 0 0") >= 0 && oLog.indexOf("CONFIGURE 2 0 0") < oLog.indexOf(SCOPE_ON));
		// A request made while streaming is answered, and the stream goes on.
		assertEquals("9.0", read(oMainFrame.getActiveController(), 3028).getValueString());
		int iPoints = oModel.getNumberOfDataPoints(0);
		waitFor(() -> oModel.getNumberOfDataPoints(0) > iPoints + 200, 5000);

		// Each byte b is (4b - 512) x Velmax / 10 / 450 (speed error) at 1 ms a sample; a full period of the sine.
		double dMin = 0.0;
		double dMax = 0.0;
		Point2D.Double[] aoPoints = oModel.getDataPoints()[0];
		for (int i = 0; i < 1000; i++)
		{
			// This inverts y = (4b - 512) × 300 / 450, where 300 is Velmax 3000 divided by 10: b =
			// y × 450 / 300 / 4 + 128. For example, b = 128 gives y = 0, and b = 200 gives y =
			// 192.
			double dByte = aoPoints[i].y * 450.0 / 300.0 / 4.0 + 128.0;
			// b must come out as a whole byte, and x must step by exactly 1 ms per sample.
			assertEquals(Math.rint(dByte), dByte, 1e-6);
			assertEquals(i * 0.001, aoPoints[i].x, 1e-9);
			dMin = Math.min(dMin, aoPoints[i].y);
			dMax = Math.max(dMax, aoPoints[i].y);
		}
		assertEquals(-160.0, dMin, 3.0);
		assertEquals(160.0, dMax, 3.0);

		click(radio("stop"));
		waitFor(() -> count("CONFIGURE 3 0 0") == 1, 5000);
		oLog = driverLog();
		// The last stop write must fall after the stream start and before CONFIGURE 3.
		assertTrue(oLog.lastIndexOf(SCOPE_OFF) > oLog.indexOf(SCOPE_ON) && oLog.lastIndexOf(SCOPE_OFF) < oLog.indexOf("CONFIGURE 3 0 0"));
		assertEquals("3000.0", read(oMainFrame.getActiveController(), 3074).getValueString());
		// Cursor 1 stands vertical at pixel 50 of 541 for 10 divisions of 0.5 s: 0.462 s, sample 462; its reading is 8 divisions of the channel's scaling per 541.
		JTextField oCursor1Level = find(find(window(CScopeMicroDSPanel.class), CCursorPanel.class, o -> true), JTextField.class, o -> o.getX() == 119 && o.getY() == 100);
		assertEquals(Float.toString((float) (8 * oModel.getChannelScaling(0) * aoPoints[462].y / 541)), oCursor1Level.getText());
	}

	@Test
	public void scopeSingleTriggersOnTheRisingLevelAndStopsWhenFull() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		IScopeModel oModel = openScope(oMainFrame);
		click(radio("single"));
		waitFor(() -> count("CONFIGURE 3 0 0") == 1, 15000);
		assertEquals(1, oModel.getTriggerMode());
		assertTrue(oModel.getNumberOfDataPoints(0) > 4500);
		Point2D.Double[] aoPoints = oModel.getDataPoints()[0];
		// The first sample sits just above zero and the signal rises after it, which is what a
		// trigger on a rising level produces.
		assertTrue(aoPoints[0].y >= 0.0 && aoPoints[0].y < 3.0);
		assertTrue(aoPoints[100].y > aoPoints[0].y);
	}

	@Test
	public void closingTheScopeEndsStreamingAndGivesTheMainWindowBack() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openScope(oMainFrame);
		click(radio("cont"));
		waitFor(() -> count(SCOPE_ON) == 1, 5000);
		Window oScope = window(CScopeMicroDSPanel.class);
		// A WINDOW_CLOSING event takes the same path as the window's close button.
		SwingUtilities.invokeAndWait(() -> oScope.dispatchEvent(new WindowEvent(oScope, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> count("CONFIGURE 3 0 0") == 1, 5000);
		assertEquals(4, count(SCOPE_OFF));
		assertTrue(oMainFrame.isEnabled());
	}

	@Test
	public void channelSourceSelectPlaysItsMacroAndCloseRereadsTheSource() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		IScopeModel oModel = openScope(oMainFrame);
		SwingUtilities.invokeLater(button("Setup Source...")::doClick);
		Window oDialog = showingWindow(JLabel.class, o -> "Channel Source".equals(o.getText()));
		CComboBoxControl oAnalogOut = find(oDialog, CComboBoxControl.class, o -> true);
		waitFor(() -> "Speed Error".equals(String.valueOf(oAnalogOut.getSelectedItem())), 5000);

		List<CMacroButtonControl> oSelectButtons = new ArrayList<CMacroButtonControl>();
		// The predicate returns false for every button after adding it, so the search visits all
		// of them and collects the four.
		find(oDialog, CMacroButtonControl.class, o -> !oSelectButtons.add(o));
		assertEquals(4, oSelectButtons.size());
		click(oSelectButtons.get(2));
		// The third select button's macro writes 13 (0d00) to 4016.
		waitFor(() -> count("WRITE 1 2 4016 0 0 0d00") == 1, 5000);
		click(find(oDialog, JButton.class, o -> "Read All".equals(o.getText())));
		waitFor(() -> "Bus Voltage".equals(String.valueOf(oAnalogOut.getSelectedItem())), 5000);

		click(find(oDialog, JButton.class, o -> "Close".equals(o.getText())));
		waitFor(() -> find(window(CScopeMicroDSPanel.class), JTextField.class, o -> "Bus Voltage".equals(o.getText())) != null, 5000);
		// On close, the scope rereads the source and takes a scaling of 200 for channel 0.
		assertEquals(200.0, oModel.getChannelScaling(0), 0.0);
	}

	@Test
	public void codeDownloadWritesTheCodeWordsRebootsAndPlaysTheUtilityMacros() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openLeaf(oMainFrame, "Code Download");
		assertNotNull(find(oMainFrame, CMicroDSCodeDownloadPanel.class, o -> true));
		SwingUtilities.invokeLater(button("Choose File...")::doClick);
		choose(new File("../data/configurations/DS2000/MicroDS.hex"));
		waitFor(() -> find(oMainFrame, JTextField.class, o -> o.getText().endsWith("MicroDS.hex")) != null, 5000);

		SwingUtilities.invokeLater(button("Download File")::doClick);
		Window oConfirm = showingWindow(JLabel.class, o -> String.valueOf(o.getText()).startsWith("Are you sure"));
		click(find(oConfirm, JButton.class, o -> "Yes".equals(o.getText())));
		// The download is complete once the final 5555 write to 789 appears; the 60 s limit covers
		// the full run of writes.
		waitFor(() -> count("WRITE 0 2 789 1 0 5555") == 1, 60000);
		List<String> oRaw = new ArrayList<String>();
		for (String strLine : driverLog())
		{
			if (strLine.startsWith("WRITE 0 "))
			{
				oRaw.add(strLine);
			}
		}
		// That makes 10240 code words, at addresses 36864 to 47103, plus the closing write to 789.
		assertEquals(10241, oRaw.size());
		for (int i = 0; i < 10240; i += 1111)
		{
			// Every 1111th word is checked. Word i holds the value i, sent low byte first: for i =
			// 1111 (0x0457) the address is 37975 and the data is "5704".
			assertEquals(String.format("WRITE 0 2 %d 1 0 %02x%02x", 36864 + i, i & 0xff, i >> 8), oRaw.get(i));
		}
		// The last code word breaks that pattern and is checked on its own.
		assertEquals("WRITE 0 2 47103 1 0 ff27", oRaw.get(10239));
		closeIdentificationMessage();

		// Every showing window is searched, because the completion message may come from any of
		// them.
		waitFor(() -> {
			for (Window oWindow : Window.getWindows())
			{
				if (oWindow.isShowing() && find(oWindow, JLabel.class, o -> "Code download complete".equals(o.getText())) != null)
				{
					return true;
				}
			}
			return false;
		}, 40000);
		List<String> oLog = driverLog();
		// Only writes after the 5555 write are searched, so the macros must be played after the
		// code.
		assertMacroWrites(oLog.subList(oLog.indexOf("WRITE 0 2 789 1 0 5555"), oLog.size()),
				"MacroUtilitySaveProgram.txt", "MacroUtilitySetParameterDefaults.txt", "MacroUtilitySaveParameters.txt");
		showingWindow(JLabel.class, o -> "Code download complete".equals(o.getText())).dispose();
	}

	@Test
	public void downloadOfAMissingCodeFileSendsNothingAndSaysSo() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openLeaf(oMainFrame, "Code Download");
		SwingUtilities.invokeAndWait(() -> find(find(oMainFrame, CMicroDSCodeDownloadPanel.class, o -> true), JTextField.class, o -> true).setText("missing.hex"));
		SwingUtilities.invokeLater(button("Download File")::doClick);
		click(find(showingWindow(JLabel.class, o -> String.valueOf(o.getText()).startsWith("Are you sure")), JButton.class, o -> "Yes".equals(o.getText())));
		showingWindow(JLabel.class, o -> "Error: code file not found".equals(o.getText())).dispose();
		assertTrue(driverLog().stream().noneMatch(strLine -> strLine.startsWith("WRITE 0 ")));
	}

	@Test
	public void downloadOfAShortCodeFileSendsNothingAndSaysSo() throws Exception
	{
		File oShort = new File("short.hex");
		// A file holding only the first line of the hex file is too short to download, which
		// should raise the read error.
		Files.write(oShort.toPath(), lines(new File("../data/configurations/DS2000/MicroDS.hex")).subList(0, 1));
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openLeaf(oMainFrame, "Code Download");
		SwingUtilities.invokeAndWait(() -> find(find(oMainFrame, CMicroDSCodeDownloadPanel.class, o -> true), JTextField.class, o -> true).setText(oShort.getPath()));
		SwingUtilities.invokeLater(button("Download File")::doClick);
		click(find(showingWindow(JLabel.class, o -> String.valueOf(o.getText()).startsWith("Are you sure")), JButton.class, o -> "Yes".equals(o.getText())));
		showingWindow(JLabel.class, o -> "Error reading code file".equals(o.getText())).dispose();
		assertTrue(driverLog().stream().noneMatch(strLine -> strLine.startsWith("WRITE 0 ")));
	}

	@Test
	public void cancelEmptiesTheProxyQueueAndDetectReloadsTheDatabase() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openLeaf(oMainFrame, "Code Download");
		// The old parameter object is kept so that a new instance after detection shows the
		// database was reloaded.
		IControllerParameter oParameter = CDravaVik.getInstance().getParameter(4016);
		click(button("Detect Software Version"));
		closeIdentificationMessage();
		waitFor(() -> CDravaVik.getInstance().getParameter(4016) != oParameter, 5000);

		// Hold the dispatcher in a reply so that a raw write waits in the queue.
		CountDownLatch oHeld = new CountDownLatch(1);
		CountDownLatch oRelease = new CountDownLatch(1);
		CDriverProxyRequest oHold = new CDriverProxyRequest();
		// The status reply callback signals oHeld, then blocks until oRelease, which keeps the
		// dispatcher busy.
		oHold.initialiseSocketStatusRequest(oReply -> { oHeld.countDown(); try { oRelease.await(); } catch (InterruptedException oException) {} }, 0);
		CSocketsDriverProxy.getInstance().request(oHold);
		CDriverProxyRequest oWrite = new CDriverProxyRequest();
		// A raw write to 36864 is queued behind the held reply.
		oWrite.initialiseParameterWriteRequest(0, 2, 36864, 1, 0, oReply -> {}, 11);
		CSocketsDriverProxy.getInstance().request(oWrite);
		oHeld.await();
		SwingUtilities.invokeLater(button("Cancel Download")::doClick);
		// The cancel message appears while the dispatcher is still held; only then is it released.
		Window oMessage = showingWindow(JLabel.class, o -> String.valueOf(o.getText()).startsWith("Code download cancelled"));
		oRelease.countDown();
		assertTrue(isSocketOpen());
		// The socket is still open and no raw write went out, so cancelling removed the queued
		// write.
		assertTrue(driverLog().stream().noneMatch(strLine -> strLine.startsWith("WRITE 0 ")));
		SwingUtilities.invokeAndWait(oMessage::dispose);
	}

	/** The log holds the PARAM_WRITE lines of the macro files as integer writes, in order. */
	private static void assertMacroWrites(List<String> oLog, String... astrMacroFiles) throws IOException
	{
		// iLine moves past each match, so the writes must appear in macro order, though other
		// lines may sit between them.
		int iLine = 0;
		for (String strMacroFile : astrMacroFiles)
		{
			for (String strMacroLine : Files.readAllLines(new File("../data/configurations/DS2000/macros", strMacroFile).toPath()))
			{
				String[] astrTokens = strMacroLine.trim().split("\\s+");
				if (astrTokens[0].equals("PARAM_WRITE"))
				{
					IControllerParameter oParameter = CDravaVik.getInstance().getParameter(Integer.valueOf(astrTokens[1]));
					StringBuilder oHex = new StringBuilder();
					for (int i = 0; i < oParameter.getSize(); i++)
					{
						// The integer is written little-endian in getSize() bytes; size 2 with
						// value 3074 gives "020c".
						oHex.append(String.format("%02x", (Long.parseLong(astrTokens[2]) >> (8 * i)) & 0xff));
					}
					String strWrite = String.format("WRITE 1 %d %d %d %d %s", oParameter.getSize(), oParameter.getIndex1(), oParameter.getIndex2(), oParameter.getIndex3(), oHex);
					int iFound = oLog.subList(iLine, oLog.size()).indexOf(strWrite);
					assertTrue(strWrite, iFound >= 0);
					iLine += iFound + 1;
				}
			}
		}
	}

	/** Opens the MicroDS scope leaf, waits for its four reads and gives its model. */
	private static IScopeModel openScope(CMainFrame oMainFrame) throws Exception
	{
		openLeaf(oMainFrame, "MicroDS Scope");
		// The 4016 read is the last of the four, so waiting for it means all four have been
		// logged.
		waitFor(() -> count("READ 1 2 4016 0 0 0200") == 1, 5000);
		List<String> oLog = driverLog();
		int iVelmax = oLog.indexOf("READ 1 4 3074 0 0 00803b45");
		int iIrefmax = oLog.indexOf("READ 1 4 3028 0 0 00001041");
		int iTachoscale = oLog.indexOf("READ 1 4 3048 0 0 0080bb45");
		assertTrue(iVelmax >= 0 && iVelmax < iIrefmax && iIrefmax < iTachoscale && iTachoscale < oLog.indexOf("READ 1 2 4016 0 0 0200"));
		// The model is not exposed, so it is read from the private field m_oScopeModel.
		Field oField = CScopeMicroDSPanel.class.getDeclaredField("m_oScopeModel");
		oField.setAccessible(true);
		return (IScopeModel) oField.get(find(window(CScopeMicroDSPanel.class), CScopeMicroDSPanel.class, o -> true));
	}

	private static Window window(Class<? extends Component> oClass)
	{
		try
		{
			return showingWindow(oClass, o -> true);
		}
		catch (InterruptedException oException)
		{
			// The interruption is rethrown unchecked, so window can be called inside the lambdas
			// passed to waitFor.
			throw new AssertionError(oException);
		}
	}

	private static JRadioButton radio(String strText) throws Exception
	{
		return find(window(CScopeMicroDSPanel.class), JRadioButton.class, o -> strText.equals(o.getText()));
	}

	private static int count(String strLine)
	{
		try
		{
			return (int) driverLog().stream().filter(strLine::equals).count();
		}
		catch (IOException oException)
		{
			// A failure to read the log counts as zero, so a waitFor that polls this keeps
			// polling.
			return 0;
		}
	}
}
