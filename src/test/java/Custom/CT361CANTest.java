/*
 * Drives the application against the T361 CAN configuration through the program fixture, with one
 * test per behaviour. Each test starts with startWithUpload, which gets the two upload messages in
 * order, and then checks the driver's request log and the database file the upload wrote. canTable
 * narrows the shared parameter table to the rows a CAN record can hold. The tests compare that
 * table with the file line by line, skipping the file's first line. The driver keeps running
 * across the tests and is stopped once at the end.
 */
package Custom;

import static Custom.CT361SerialTest.logHas;
import static Custom.CT361SerialTest.table;
import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import DravaVik.CDravaVik;

import TorneRix.CMainFrame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The "T361 CAN" configuration: the parameter database uploaded from the drive at the start and
 * from its panel, password and access level, firmware download and the bootloader dialogs.
 */
public class CT361CANTest
{
	/**
	 * Relative path, so the tests expect to run from a working directory next to the data folder.
	 */
	private static final String OPTIONS = "../data/configurations/T361CAN/ApplicationOptionsT361CAN.xml";
	private static final File UPLOADS = new File("../data/configurations/T361CAN/Uploads");
	/**
	 * The database file that the upload writes and the next start loads; uploadPanelForcesAnUpload
	 * cuts it to one line before uploading again.
	 */
	private static final File DATABASE = new File(UPLOADS, "DatabaseControllerParametersT361CAN.T361C-0102.txt");
	/**
	 * The two messages passed to startWithUpload and answerLater, in the order the upload shows
	 * them.
	 */
	private static final String NOT_ON_PC = "Parameter set not available on PC. Parameter set will be uploaded from controller.";
	private static final String COMPLETE = "Parameter set upload complete.";
	/**
	 * A request that appears in the log when an upload runs; the second start in the first test
	 * asserts that it is absent.
	 */
	private static final String DATA = "WRITE 0 4 12294 1 1 64617461";

	/**
	 * Runs once after the last test, so one driver serves every test in the class.
	 */
	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void startUploadsEveryRecordAndTheNextStartLoadsTheFile() throws Exception
	{
		startWithUpload(OPTIONS, NOT_ON_PC, COMPLETE);
		List<String[]> oTable = canTable();
		List<String> oDatabase = Files.readAllLines(DATABASE.toPath());
		// The file has one line more than the table because its first line holds no record: for
		// example, 120 CAN rows give 121 lines.
		assertEquals(oTable.size() + 1, oDatabase.size());
		for (int i = 0; i < oTable.size(); i++)
		{
			// name, number, type, elements and the three indexes, the last subindex a byte on CAN
			assertEquals(Arrays.asList(Arrays.copyOfRange(oTable.get(i), 0, 7)), Arrays.asList(oDatabase.get(i + 1).trim().split("\\s+")).subList(0, 7));
		}
		// Reading 15003 back by name shows that getParameter now serves the uploaded database.
		assertEquals("AccessLevel", CDravaVik.getInstance().getParameter(15003).getName());
		// one 3007h read more than the drive's records
		long lRecords = table("").stream().filter(astrRow -> Integer.parseInt(astrRow[6]) < 256).count();
		// This count takes every row with a subindex below 256, structures included, unlike
		// canTable.
		assertEquals(lRecords + 1, driverLog().stream().filter(s -> s.startsWith("READ 0 200 12295 1 1")).count());

		// the next start identifies the drive and loads the file without uploading
		openMainFrame(OPTIONS);
		waitFor(() -> logHas("READ 0 100 4106 0 0 5433363143"), 10000);
		// The pause gives an upload time to begin, if one were going to, before the log is checked
		// for its marker.
		Thread.sleep(1000);
		assertFalse(logHas(DATA));
		assertEquals("Speed", CDravaVik.getInstance().getParameter(1020).getName());
	}

	@Test
	public void uploadPanelForcesAnUpload() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(OPTIONS, NOT_ON_PC, COMPLETE);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Database Upload", "PANEL_CLASS", "Custom.CT361CANDatabaseUploadPanel", 0, ""));
		// With the file cut to one line, the size check below passes only if the panel rewrote
		// every record.
		Files.write(DATABASE.toPath(), Arrays.asList(";Name"));
		// answerLater answers the two messages on its own thread while click blocks; join waits at
		// most 30 s and does not fail on timeout, so the size assertion is what catches an upload
		// that has not finished.
		Thread oAnswers = answerLater(NOT_ON_PC, COMPLETE);
		click(button("Upload"));
		oAnswers.join(30000);
		assertEquals(canTable().size() + 1, Files.readAllLines(DATABASE.toPath()).size());

		// the panel keeps its manager: a second upload writes each record once again
		oAnswers = answerLater(NOT_ON_PC, COMPLETE);
		click(button("Upload"));
		oAnswers.join(30000);
		assertEquals(canTable().size() + 1, Files.readAllLines(DATABASE.toPath()).size());
	}

	@Test
	public void passwordSetsTheAccessLevel() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(OPTIONS, NOT_ON_PC, COMPLETE);
		assertEquals(2, oMainFrame.getActiveController().getAccessManager().getAccessLevel());
		// The log length before the dialog, so only the requests the password causes are checked.
		int iLines = driverLog().size();
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Password", "PASSWORD", "-", 0, ""));
		Window oDialog = showingWindow(JPasswordField.class, o -> true);
		SwingUtilities.invokeAndWait(() -> find(oDialog, JPasswordField.class, o -> true).setText("4660"));
		click(find(oDialog, JButton.class, o -> o.getText().equals("Submit Password")));
		// The level changes only after the driver replies, so it is polled for up to 5 s instead
		// of being asserted at once.
		waitFor(() -> oMainFrame.getActiveController().getAccessManager().getAccessLevel() == 4, 5000);
		List<String> oLog = driverLog().subList(iLines, driverLog().size());
		assertTrue(oLog.contains("WRITE 1 4 12001 1 1 34120000"));
		assertTrue(oLog.contains("READ 1 2 12003 1 1 0400"));
	}

	@Test
	public void downloadLeavesTheProgramOnTheDriveAndTheDialogsShowIt() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(OPTIONS, NOT_ON_PC, COMPLETE);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Code Download", "PANEL_CLASS", "Custom.CT361CANCodeDownloadPanel", 0, ""));
		// invokeLater lets the button show its file chooser without blocking this thread, which
		// then selects the file through choose.
		SwingUtilities.invokeLater(button("Choose File...")::doClick);
		choose(new File("../data/configurations/T361Serial/Firmware/T361App.pgm"));
		int iLines = driverLog().size();
		SwingUtilities.invokeLater(button("Download File")::doClick);
		answer("Are you sure you really want to download new firmware to the controller?", "Yes");
		answer("Firmware download complete!", "OK");
		// CONFIGURE 2 0 0 is the last request of a download, so waiting for it means every step
		// before it is already in the log.
		waitFor(() -> logHas("CONFIGURE 2 0 0"), 5000);
		List<String> oLog = driverLog().subList(iLines, driverLog().size());
		// boot goes straight to info; the exit the stand-in accepted only with the whole program
		assertEquals(Arrays.asList("WRITE 0 4 12294 1 1 626f6f74", "WRITE 0 4 12294 1 1 696e666f"), oLog.subList(0, 2));
		// The request just before the final configure must be the exit signature.
		assertEquals("WRITE 0 4 12294 1 1 65786974", oLog.get(oLog.indexOf("CONFIGURE 2 0 0") - 1));

		click(button("View Program Information Block..."));
		Window oDialog = showingWindow(JLabel.class, o -> o.getText().equals("Program Length"));
		JLabel oLabel = find(oDialog, JLabel.class, o -> o.getText().equals("Program Length"));
		// The field is located through the label's parent container and polled for up to 10 s,
		// because the dialog fills it only after its reads.
		waitFor(() -> "1000".equals(find(oLabel.getParent(), JTextField.class, o -> true).getText()), 10000);
		// the count read from the erased block (-1), one higher
		JLabel oCycles = find(oDialog, JLabel.class, o -> o.getText().equals("Number Of Write Cycles Flash"));
		assertEquals("0", find(oCycles.getParent(), JTextField.class, o -> true).getText());

		click(button("System Command..."));
		// The system command dialog is recognised by its erase button.
		assertNotNull(showingWindow(JButton.class, o -> "Erase All NVM".equals(o.getText())));
	}

	/** The stand-in's parameter rows that a CAN record can hold (last subindex below 256), structures left out. */
	private static List<String[]> canTable() throws Exception
	{
		List<String[]> oTable = table("");
		// Column 6 holds the last subindex and column 2 the type, as the first test's field
		// comparison uses them; rows above 255 or of type STRUCT are dropped.
		oTable.removeIf(astrRow -> Integer.parseInt(astrRow[6]) > 255 || astrRow[2].equals("STRUCT"));
		return oTable;
	}
}
