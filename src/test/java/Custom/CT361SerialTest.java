/*
 * Runs the program against the T361 serial configuration and checks what it writes under UPLOADS,
 * what it loads into the CDravaVik singleton and what it sends to the driver. Each test starts
 * with startWithUpload. It then compares those results with the parameter table that table reads,
 * and with the driver's request log from driverLog. requests and logHas filter that log, so a test
 * notes the log size before an action and looks only at later lines. The driver is shared by all
 * tests and is stopped once, after the last one.
 */
package Custom;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.CControllerRequest;
import Controller.IController;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CDravaVikPanel;
import TorneRix.CMainFrame;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The "T361 serial" configuration: the parameter database uploaded from the drive at the start
 * and from its panel, unit on request, password and access level, demo mode.
 */
public class CT361SerialTest
{
	static final File UPLOADS = new File("../data/configurations/T361Serial/Uploads");
	/**
	 * Drive identifier embedded in the uploaded file names; it must match the identity the drive
	 * gives, or none of the file lookups below find anything.
	 */
	private static final String ID = "T361S-0102";

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void startUploadsEveryRecordAndTheNextStartLoadsTheFile() throws Exception
	{
		startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		// Parameter rows only: comments, blank lines and PASSWORD, EVENT and FAULT rows are
		// dropped by table("").
		List<String[]> oTable = table("");
		List<String> oDatabase = Files.readAllLines(new File(UPLOADS, "DatabaseControllerParametersT361Serial." + ID + ".txt").toPath());
		// The first line is a header, so records start at index 1, which is why iRow starts at 1.
		assertTrue(oDatabase.get(0).startsWith(";Name"));
		List<String> oTemplate = new ArrayList<String>();
		int iRow = 1;
		for (String[] astrRow : oTable)
		{
			// A STRUCT row has neither a database line nor a loaded parameter, so iRow is not
			// advanced for it and the next row is matched against the same file line.
			if (astrRow[2].equals("STRUCT"))
			{
				assertFalse(CDravaVik.getInstance().doesParameterExist(Integer.valueOf(astrRow[1])));
				continue;
			}
			// the file's columns, every type's default/min/max skipped correctly
			String strUnit = astrRow[8].split("=")[0];
			// Column 7 goes through Float so that a table value 25 is expected as 25.0. File
			// columns 8 and 9 are always "-", whatever the table holds. Table column 8 supplies
			// only the unit, at file column 10. Table columns 13 to 15 are not compared here.
			List<String> oExpected = Arrays.asList(astrRow[0], astrRow[1], astrRow[2], astrRow[3], astrRow[4], astrRow[5], astrRow[6],
					String.valueOf(Float.parseFloat(astrRow[7])), "-", "-", strUnit, astrRow[9], astrRow[10], astrRow[11], astrRow[12]);
			// Each non-STRUCT row consumes the next file line, so the file must list records in
			// table order.
			List<String> oColumns = Arrays.asList(oDatabase.get(iRow++).trim().split("\\s+"));
			assertEquals(oExpected, oColumns.subList(0, 15));
			// The tail of each line, after 15 columns, is compared as tokens joined by single
			// spaces, so spacing differences in the file do not matter.
			assertEquals(String.join(" ", Arrays.copyOfRange(astrRow, 16, astrRow.length)), String.join(" ", oColumns.subList(15, oColumns.size())));
			IControllerParameter oParameter = CDravaVik.getInstance().getParameter(Integer.valueOf(astrRow[1]));
			assertEquals(astrRow[0], oParameter.getName());
			assertEquals(strUnit, oParameter.getUnitType());
			// Sort key "ttt lll index", where ttt is 255 minus column 11 and lll is the already
			// advanced line number. For example, column 11 = 3 on the fifth record gives "252 006
			// 1020", and a type 7 row gives "248 ..." and sorts ahead of it. The zero padding
			// keeps string order numeric only while both numbers fit in three digits.
			oTemplate.add(String.format("%03d %03d %s", 255 - Integer.parseInt(astrRow[11]), iRow, astrRow[1]));
		}
		// After the loop, iRow is one more than the number of non-STRUCT rows, so this proves the
		// file has no extra lines.
		assertEquals(iRow, oDatabase.size());
		// the template: by storage type, highest first, then in table order
		oTemplate.sort(null);
		List<String> oTemplateFile = Files.readAllLines(new File(UPLOADS, "ConfigurationUploadTemplate." + ID + ".txt").toPath());
		assertEquals(oTemplate.size(), oTemplateFile.size());
		for (int i = 0; i < oTemplate.size(); i++)
		{
			// substring(8) drops the eight characters "ttt lll " and leaves only the parameter
			// index that the template file holds.
			assertEquals(oTemplate.get(i).substring(8), oTemplateFile.get(i));
		}
		List<String> oEvents = new ArrayList<String>();
		for (String[] astrEvent : table("EVENT"))
		{
			// An event line is the code from column 1, left-justified to 10 characters, followed
			// by the remaining tokens joined with spaces.
			oEvents.add(String.format("%-10s%s", astrEvent[1], String.join(" ", Arrays.copyOfRange(astrEvent, 2, astrEvent.length))));
		}
		assertEquals(oEvents, Files.readAllLines(new File(UPLOADS, "T361EventCodes.txt").toPath()));
		// one 3007h read more than the records, as the manager asks
		assertEquals(oTable.size() + oEvents.size() + 2, driverLog().stream().filter(s -> s.startsWith("READ 0 200 12295 4 0")).count());
		// The database file name is recorded as the last one used under "T361SerialDatabase"; the
		// next start relies on it.
		assertEquals("DatabaseControllerParametersT361Serial." + ID + ".txt",
				CApplicationPreferencesRegistry.getInstance().getLastUsedDravaVik("T361SerialDatabase", "none"));

		// the next start identifies the drive and loads the file without uploading
		new File(UPLOADS, "T361EventCodes.txt").delete();
		openMainFrame(T361_SERIAL_OPTIONS);
		waitFor(() -> logHas("READ 0 100 4106 0 100"), 10000);
		// The extra second gives any upload write time to show up in the log before its absence is
		// asserted.
		Thread.sleep(1000);
		assertFalse(logHas("WRITE 0 4 12294 4 1 64617461"));
		assertFalse(new File(UPLOADS, "T361EventCodes.txt").exists());
		// Parameter 1020 is known by name even though no upload ran, so it came from the file.
		assertEquals("Speed", CDravaVik.getInstance().getParameter(1020).getName());
	}

	@Test
	public void uploadPanelForcesAnUpload() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		new File(UPLOADS, "T361EventCodes.txt").delete();
		// Only log lines added after this point are searched below.
		int iLines = driverLog().size();
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Database Upload", "PANEL_CLASS", "Custom.CT361SerialDatabaseUploadPanel", 0, ""));
		// The answers are set going on their own thread before the click. The join waits at most
		// 30 s for them.
		Thread oAnswers = answerLater(T361_SERIAL_UPLOAD);
		click(button("Upload"));
		oAnswers.join(30000);
		List<String> oLog = driverLog().subList(iLines, driverLog().size());
		// endsWith accepts this write whatever its leading fields are.
		assertTrue(oLog.stream().anyMatch(s -> s.endsWith(" 4 12294 4 1 64617461")));
		assertTrue(new File(UPLOADS, "T361EventCodes.txt").exists());
	}

	@Test
	public void unitOnRequestParameterIsReadInTheUnitTheDriveReports() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		IController oController = oMainFrame.getActiveController();
		// Before any read the unit is unresolved; the read below replaces it with the unit the
		// drive reports.
		assertEquals("UNITONREQUEST", CDravaVik.getInstance().getParameter(1020).getUnitType());
		int iLines = driverLog().size();
		assertEquals("1500.00", read(oController, 1020).getValueString());
		assertEquals("VELOCITY", CDravaVik.getInstance().getParameter(1020).getUnitType());
		// requests keeps log order, so this fixes the sequence: write 10003, read 10004 and 10005,
		// then read 1020 itself.
		assertEquals(Arrays.asList("WRITE 1 2 10003 1 1 fc03", "READ 1 4 10004 1 1 0ad7233c", "READ 1 1 10005 1 1 08", "READ 1 4 1020 1 1 f0490200"),
				requests(iLines, "10003", "10004", "10005", "1020"));
		// other parameters pass straight through
		iLines = driverLog().size();
		assertEquals("25.0", read(oController, 1010).getValueString());
		// For 1010 no 10003 write appears, only the plain read.
		assertEquals(Arrays.asList("READ 1 2 1010 1 1 fa00"), requests(iLines, "10003", "1010"));
	}

	@Test
	public void unitOnRequestDialogSwitchesTheLookupOff() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Unit On Request", "DIALOG_CLASS", "Custom.CT361UnitOnRequestDlg", 0, ""));
		// The dialog opens with Enabled selected, which is the state being switched off.
		Window oDialog = showingWindow(JRadioButton.class, o -> o.getText().equals("Enabled") && o.isSelected());
		click(find(oDialog, JRadioButton.class, o -> o.getText().equals("Disabled")));
		click(find(oDialog, JButton.class, o -> o.getText().equals("Ok")));
		CT361Controller oController = (CT361Controller) oMainFrame.getActiveController();
		assertFalse(oController.getControllerUnitOnRequestEnabled());
		int iLines = driverLog().size();
		assertEquals("1500.00", read(oController, 1020).getValueString());
		// With the lookup disabled, only the plain 1020 read is sent.
		assertEquals(Arrays.asList("READ 1 4 1020 1 1 f0490200"), requests(iLines, "10003", "1020"));
	}

	@Test
	public void passwordSetsTheAccessLevelThatOpensTheParameterDatabase() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		IController oController = oMainFrame.getActiveController();
		assertEquals(2, oController.getAccessManager().getAccessLevel());
		// invokeLater rather than invokeAndWait: the open shows a modal message that answer must
		// close. invokeAndWait would block this thread until the message closed, so answer would
		// never run.
		SwingUtilities.invokeLater(() -> oMainFrame.getActiveNavigator().open("Parameters", "PARAMETER_DATABASE", "-", 0, ""));
		answer("Insufficient access level to display parameter database!", "OK");

		int iLines = driverLog().size();
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Password", "PASSWORD", "-", 0, ""));
		Window oDialog = showingWindow(JPasswordField.class, o -> true);
		SwingUtilities.invokeAndWait(() -> find(oDialog, JPasswordField.class, o -> true).setText("4660"));
		click(find(oDialog, JButton.class, o -> o.getText().equals("Submit Password")));
		waitFor(() -> oController.getAccessManager().getAccessLevel() == 4, 5000);
		// The level is read as 0200, which is 2 little-endian. The password 4660 (0x1234) is
		// written as four little-endian bytes, 34120000. The level is then read again as 0400,
		// which is 4.
		assertEquals(Arrays.asList("READ 1 2 15003 1 1 0200", "WRITE 1 4 15001 1 1 34120000", "READ 1 2 15003 1 1 0400"),
				requests(iLines, "15001", "15003"));

		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Parameters", "PARAMETER_DATABASE", "-", 0, ""));
		assertNotNull(find(oMainFrame, CDravaVikPanel.class, o -> o.isShowing()));
	}

	@Test
	public void demoModePanelStopsRequestsReachingTheDrive() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		IController oController = oMainFrame.getActiveController();
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Demo Mode", "PANEL_CLASS", "Custom.CT361DemoModePanel", 0, ""));
		// doClick is queued because the confirmation it opens is modal and is answered from this
		// thread.
		SwingUtilities.invokeLater(button("Switch To Demo Mode")::doClick);
		answer("WinDrive will be set into demo mode. To resume communications you will need to restart WinDrive. Are you sure you want to continue?", "Yes");
		try
		{
			// The test takes access level 100 as the sign that demo mode is on.
			waitFor(() -> oController.getAccessManager().getAccessLevel() == 100, 5000);
			int iLines = driverLog().size();
			CControllerRequest oReply = read(oController, 1010);
			assertTrue(oReply.getErrorFlag());
			assertEquals("Demo mode, no actual request made.", oReply.getStatusString());
			// An unchanged log size proves the failed read never reached the driver.
			assertEquals(iLines, driverLog().size());
		}
		finally
		{
			// The driver lives for the whole class, so it is switched back to run mode even if an
			// assertion fails; otherwise later tests would meet demo mode.
			CDriverProxyRequest oRunMode = new CDriverProxyRequest();
			oRunMode.initialiseSwitchToRunModeRequest(o -> {}, 0);
			CSocketsDriverProxy.getInstance().request(oRunMode);
		}
	}

	/** The requests for the given index1 values that the stand-in got after the first iFrom lines. */
	static List<String> requests(int iFrom, String... astrIndex1) throws Exception
	{
		List<String> oRequests = new ArrayList<String>();
		List<String> oLog = driverLog();
		for (String strLine : oLog.subList(iFrom, oLog.size()))
		{
			// Token 3 of a log line is index1; for example, "READ 1 4 1020 1 1 f0490200" gives
			// "1020". Matching lines keep their log order.
			if (Arrays.asList(astrIndex1).contains(strLine.split(" ")[3]))
			{
				oRequests.add(strLine);
			}
		}
		return oRequests;
	}

	static boolean logHas(String strPrefix)
	{
		try
		{
			return driverLog().stream().anyMatch(s -> s.startsWith(strPrefix));
		}
		catch (Exception oException)
		{
			// A failure to read the log counts as "not found", so the check can be polled inside
			// waitFor lambdas.
			return false;
		}
	}

	/** The stand-in's table: parameter rows (strKeyword "") or the rows of a keyword, split in tokens. */
	static List<String[]> table(String strKeyword) throws Exception
	{
		List<String[]> oRows = new ArrayList<String[]>();
		for (String strLine : Files.readAllLines(new File("../stubs/driver/T361Parameters.txt").toPath()))
		{
			String[] astrTokens = strLine.trim().split("\\s+");
			boolean bKeyword = astrTokens[0].equals("PASSWORD") || astrTokens[0].equals("EVENT") || astrTokens[0].equals("FAULT");
			// An empty keyword keeps rows whose first token is not a keyword; otherwise it keeps
			// rows starting with that keyword. The keyword stays at token 0, so an event's code is
			// at token 1.
			if (!strLine.startsWith(";") && !strLine.trim().isEmpty() && (strKeyword.isEmpty() ? !bKeyword : astrTokens[0].equals(strKeyword)))
			{
				oRows.add(astrTokens);
			}
		}
		return oRows;
	}
}
