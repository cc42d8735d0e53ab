/*
 * Drives the program's start and end through its real Swing windows, checking the results in
 * widgets and in the driver log. It covers the launcher's configuration list and Open button, the
 * main window's controller writes and reads, the connection dialog, and the View and Help menus.
 * Each test that needs a main window gets one from openMainFrame. The two exit paths run
 * CProgramFixture.main in a separate JVM through runFixture, because they end the process and its
 * exit code is what gets asserted.
 */
package TorneRix;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.IController;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Building and starting: the launcher, the main window on "DS2000" with its drive stand-in, the
 * connection dialog, the View and Help menus, and the two ways the program ends.
 */
public class CStartTest
{
	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void launcherListsConfigurationsAndOpenShowsMainWindow() throws Exception
	{
		// Stops any driver left by an earlier test, so isSocketOpen below only turns true for the
		// connection this launcher's Open makes.
		stopDriver();
		// A one-element array lets the lambda, run on the event thread, hand the new frame back to
		// the test thread.
		final CT2KFrame[] aoLauncher = new CT2KFrame[1];
		SwingUtilities.invokeAndWait(() -> aoLauncher[0] = new CT2KFrame());
		// The first list found in the launcher holds the configurations, and its first entry must
		// be DS2000.
		JList<?> oList = find(aoLauncher[0], JList.class, o -> true);
		assertEquals("DS2000", oList.getModel().getElementAt(0).toString());
		click(find(aoLauncher[0], JButton.class, o -> "Open".equals(o.getText())));
		// Open disposes the launcher, so it is no longer displayable once click returns.
		assertFalse(aoLauncher[0].isDisplayable());
		// Closes the identification message that follows Open, then allows up to 20 seconds for
		// the socket to open.
		closeIdentificationMessage();
		waitFor(() -> isSocketOpen(), 20000);
		boolean bMainFrameShowing = false;
		for (Frame oFrame : Frame.getFrames())
		{
			// The |= keeps the flag true once any frame matches, so the order of Frame.getFrames()
			// does not matter.
			bMainFrameShowing |= oFrame instanceof CMainFrame && oFrame.isShowing() && oFrame.getTitle().contains("DS2000 Drive Setup");
		}
		assertTrue(bMainFrameShowing);
	}

	@Test
	public void mainWindowConnectsAndValuesGoThroughTheController() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		IController oController = oMainFrame.getActiveController();
		// The DS2000 main frame's active controller uses address 1, which is also the second token
		// of each driver log line below.
		assertEquals(1, oController.getControllerAddress());
		assertNotNull(find(oMainFrame, JTabbedPane.class, o -> o.indexOfTab("DS2000 : 1") >= 0));
		assertNotNull(find(oMainFrame, JButton.class, o -> "Read the drive status word (2001)".equals(o.getToolTipText())));

		assertFalse(write(oController, 3074, "1000").getErrorFlag());
		// A log line reads as op, address, length in bytes, index, two further fields and the
		// value in hex; 1000 goes out as the 4-byte float 1000.0, little-endian (00007a44).
		assertTrue(driverLog().contains("WRITE 1 4 3074 0 0 00007a44"));
		assertEquals("1000.0", read(oController, 3074).getValueString());

		// The status text field reports the acknowledged read within 5 seconds.
		waitFor(() -> find(oMainFrame, JTextField.class, o -> o.getText().equals("Read Successful (Controller ACK)")) != null, 5000);
	}

	@Test
	public void connectionDialogDisconnectsAndConnects() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		// Driver Connection... opens the dialog whose Disconnect and Connect buttons close and
		// reopen the socket, checked right after each click.
		click(button("Driver Connection..."));
		click(button("Disconnect"));
		assertFalse(isSocketOpen());
		click(button("Connect"));
		assertTrue(isSocketOpen());
	}

	@Test
	public void viewMenuHidesPanelsAndHelpShowsAbout() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		JCheckBoxMenuItem oNavigatorItem = (JCheckBoxMenuItem) button("Navigator Panel");
		assertNotNull(button("Event Logger Panel"));
		assertNotNull(button("Macro Player Panel"));
		click(oNavigatorItem);
		assertFalse(oNavigatorItem.isSelected());
		assertNull(find(oMainFrame, CNavigatorPanel.class, o -> o.isShowing()));
		click(oNavigatorItem);
		// Lays the frame out again before checking that the navigator panel is showing once more.
		SwingUtilities.invokeAndWait(oMainFrame::validate);
		assertNotNull(find(oMainFrame, CNavigatorPanel.class, o -> o.isShowing()));
		// the dialog area goes with its basic drive setup bar, and comes back with it
		JCheckBoxMenuItem oDialogItem = (JCheckBoxMenuItem) button("Dialog Panel");
		click(oDialogItem);
		assertNull(find(oMainFrame, CBasicDriveSetupPanel.class, o -> true));
		click(oDialogItem);
		assertNotNull(find(oMainFrame, CBasicDriveSetupPanel.class, o -> true));

		// An Event Logger panel is opened first, so Close All Panels has something to close and
		// getCurrentPanel becomes null.
		oMainFrame.getActiveNavigator().open("Event Logger", "EVENT_LOGGER", "-", 0, "");
		click(button("Close All Panels"));
		assertNull(oMainFrame.getCurrentPanel());

		// invokeLater keeps the test thread free while the About action runs, so it can poll for
		// the window; the window is then disposed on the event thread.
		SwingUtilities.invokeLater(button("About WinDrive...")::doClick);
		Window oAbout = showingWindow(JLabel.class, o -> o.getText() != null && o.getText().startsWith("Example WinDrive"));
		SwingUtilities.invokeAndWait(oAbout::dispose);
	}

	@Test
	public void exitSendsShutdownAndEndsStandInAndProgram() throws Exception
	{
		// The child exits with code 0, the driver's last logged line is SHUTDOWN, and nothing
		// accepts connections on its port any more.
		assertEquals(0, runFixture("exit"));
		List<String> oLog = driverLog();
		assertEquals("SHUTDOWN", oLog.get(oLog.size() - 1));
		assertFalse(isListening());
	}

	@Test
	public void closingTheLauncherExits() throws Exception
	{
		// Closing the launcher without opening a configuration also ends the child with code 0.
		assertEquals(0, runFixture("launcher"));
	}

	/** Runs CProgramFixture.main in a JVM of its own and gives its exit code, -1 if it hangs. */
	private static int runFixture(String strAction) throws Exception
	{
		// Stops this JVM's driver so the child starts without it.
		stopDriver();
		// Uses the java executable of the runtime running the tests.
		String strJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child gets the same class path, Preferences roots pointing at a local prefs
		// directory, and the fixture's class name with the action as its argument; inheritIO sends
		// its output to this console.
		Process oProcess = new ProcessBuilder(strJava, "-cp", System.getProperty("java.class.path"),
				"-Djava.util.prefs.systemRoot=prefs", "-Djava.util.prefs.userRoot=prefs",
				CProgramFixture.class.getName(), strAction).inheritIO().start();
		// Waits up to 40 seconds; a child still running is killed and reported as -1, which fails
		// the comparison with 0.
		if (!oProcess.waitFor(40, TimeUnit.SECONDS))
		{
			oProcess.destroyForcibly();
			return -1;
		}
		return oProcess.exitValue();
	}

	private static boolean isListening()
	{
		// Any connection accepted on localhost port 12001 counts as listening; try-with-resources
		// closes the socket at once.
		try (java.net.Socket oSocket = new java.net.Socket("localhost", 12001))
		{
			return true;
		}
		catch (java.io.IOException oException)
		{
			return false;
		}
	}
}
