/*
 * Checks what the DS2000 main window does after it connects, asserting on driver log lines and on
 * the window's widgets. One main frame, opened in setUp, serves every test. Tests that change
 * shared state (controller address, selected navigator tab, a fault word, a listener) put it back
 * before returning. Log lines read as op, controller address, length in bytes, index, two further
 * fields and the value as little-endian hex.
 */
package TorneRix;

import static TorneRix.CParameterDatabaseTest.*;
import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.IController;
import Custom.CDS2000StatusControl;
import DravaVik.CDravaVik;
import DravaVik.IDravaVikListener;

import java.awt.Color;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What "DS2000" does after the connection (start-up script, database identification, status
 * polling), the emergency stop key, the controller address and Navigator > New....
 */
public class CStartUpTest
{
	/**
	 * Opened once before all tests; each test works on this frame's active navigator and
	 * controller.
	 */
	private static CMainFrame s_oMainFrame;

	@BeforeClass
	public static void setUp() throws Exception
	{
		s_oMainFrame = openMainFrame(DS2000_OPTIONS);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void startupScriptClearsScopeModeOnTheDrive() throws Exception
	{
		// Counts over the whole log since the driver started, so any further write of this exact
		// line from a test that ran earlier in the class would break the count of three.
		assertEquals(3, driverLog().stream().filter(o -> o.equals("WRITE 1 2 6043 0 0 0000")).count());
	}

	@Test
	public void identificationLoadsMatchingDatabaseAndSetsItsMacroDirectory() throws Exception
	{
		// The identification reads: index 5000 answers d200 (210, little-endian) and 5001 answers
		// 3412 (4660), the numbers the message shows below.
		assertTrue(driverLog().contains("READ 1 2 5000 0 0 d200"));
		assertTrue(driverLog().contains("READ 1 2 5001 0 0 3412"));
		CApplicationOptionsRegistry oRegistry = CApplicationOptionsRegistry.getInstance();
		// Sets a value that autoLoadDravaVik must overwrite, so the assert below proves it set the
		// configuration's macro directory.
		oRegistry.setActiveMacroDirectory("none");
		AtomicInteger oLoads = new AtomicInteger();
		// The listener only counts notifications; it is detached at the end so later loads do not
		// reach it.
		IDravaVikListener oListener = oLoads::incrementAndGet;
		CDravaVik.getInstance().attachDravaVikListener(oListener);
		s_oMainFrame.autoLoadDravaVik();
		// Waits for the window with the firmware label, then looks for the checksum label in that
		// same window.
		Window oMessage = showingWindow(JLabel.class, o -> "Firmware version 210".equals(o.getText()));
		assertNotNull(find(oMessage, JLabel.class, o -> "Checksum 4660".equals(o.getText())));
		assertTrue(oLoads.get() > 0);
		assertEquals("../data/configurations/DS2000/macros", oRegistry.getActiveMacroDirectory());
		SwingUtilities.invokeAndWait(oMessage::dispose);
		CDravaVik.getInstance().detachDravaVikListener(oListener);
	}

	@Test
	public void statusFieldPollsFaultWordsAndShowsFaults() throws Exception
	{
		CDS2000StatusControl oStatus = find(s_oMainFrame, CDS2000StatusControl.class, o -> true);
		// The field is green while 4013 holds 0; writing 4 turns it orange, which polling picks up
		// within 5 seconds.
		waitFor(() -> Color.green.equals(oStatus.getBackground()), 5000);
		IController oController = s_oMainFrame.getActiveController();
		write(oController, 4013, "4");
		waitFor(() -> Color.orange.equals(oStatus.getBackground()), 5000);
		// The poll's read of 4013 answers the 4 as the two bytes 0400.
		assertTrue(driverLog().contains("READ 1 2 4013 0 0 0400"));
		// Clears the word so the shared frame ends green for the other tests.
		write(oController, 4013, "0");
		waitFor(() -> Color.green.equals(oStatus.getBackground()), 5000);
	}

	@Test
	public void emergencyStopKeyReadsTheStopParameter() throws Exception
	{
		// No read of 5005 happens before the key press, so the read awaited below can only come
		// from it.
		assertFalse(driverLog().stream().anyMatch(o -> o.startsWith("READ 1 2 5005")));
		// Robot key events go to the focused window, so the main frame is raised and focused
		// first; this needs a real display.
		SwingUtilities.invokeAndWait(() -> { s_oMainFrame.toFront(); s_oMainFrame.requestFocus(); });
		waitFor(() -> s_oMainFrame.isFocused(), 5000);
		Robot oRobot = new Robot();
		oRobot.keyPress(KeyEvent.VK_ESCAPE);
		oRobot.keyRelease(KeyEvent.VK_ESCAPE);
		waitFor(() -> logged("READ 1 2 5005 0 0 0000"), 5000);
	}

	@Test
	public void serialProtocolInformationSetsTheAddressOfLaterRequests() throws Exception
	{
		IController oController = s_oMainFrame.getActiveController();
		SwingUtilities.invokeAndWait(() -> s_oMainFrame.getActiveNavigator().open("Serial Protocol", "SERIAL_PROTOCOL_INFORMATION", "-", 0, ""));
		Window oDialog = dialog("Serial Protocol Information");
		// The dialog's first text field takes the new address.
		SwingUtilities.invokeAndWait(() -> find(oDialog, JTextField.class, o -> true).setText("7"));
		click(find(oDialog, JButton.class, o -> "OK".equals(o.getText())));
		assertEquals(7, oController.getControllerAddress());
		read(oController, 3074);
		// The next read carries address 7 as its second token.
		assertTrue(driverLog().stream().anyMatch(o -> o.startsWith("READ 7 4 3074 0 0")));
		// Puts back address 1, which the other tests' expected log lines use.
		oController.updateControllerAddress(1);
	}

	@Test
	public void newNavigatorHasItsOwnControllerLoggerAndMacroPlayer() throws Exception
	{
		// Reads the frame's tabbed panes through its private fields, by name.
		JTabbedPane oTopLeft = field(s_oMainFrame, "m_oTabbedPaneTopLeft");
		JTabbedPane oBottomLeft = field(s_oMainFrame, "m_oTabbedPaneBottomLeft");
		JTabbedPane oBottomRight = field(s_oMainFrame, "m_oTabbedPaneBottomRight");
		// Counts are taken before New, so only the increase of one is checked.
		int iLoggers = oBottomLeft.getTabCount();
		int iPlayers = oBottomRight.getTabCount();
		IController oFirst = s_oMainFrame.getActiveController();
		click(button("New..."));
		// Two tabs: the navigator from setUp plus the new one.
		assertEquals(2, oTopLeft.getTabCount());
		// Selecting the second tab makes its navigator's controller the active one.
		SwingUtilities.invokeAndWait(() -> oTopLeft.setSelectedIndex(1));
		IController oSecond = s_oMainFrame.getActiveController();
		assertNotSame(oFirst, oSecond);
		assertEquals(iLoggers + 1, oBottomLeft.getTabCount());
		assertEquals(iPlayers + 1, oBottomRight.getTabCount());
		write(oSecond, 3074, "2500");
		// 2500 goes out at address 1 as the float 2500.0, bytes 00401c45.
		assertTrue(driverLog().contains("WRITE 1 4 3074 0 0 00401c45"));
		// Reselects the first navigator so the shared frame's active controller is the original
		// again.
		SwingUtilities.invokeAndWait(() -> oTopLeft.setSelectedIndex(0));
	}
}
