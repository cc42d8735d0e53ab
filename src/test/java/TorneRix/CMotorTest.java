/*
 * Drives the motor database functions end to end through the Swing user interface. Each test opens
 * a main frame with DS2000_OPTIONS on a fresh copy of the user motor file and acts through buttons
 * and dialogs on the event thread. It then checks the result by reading the file back with a new
 * CGarneRel, or by reading the driver log. The static s_oMainFrame is shared by the tests and the
 * helpers, so a test must open a frame before motorTable or openMotorDialog can reach it. Windows
 * and fields are found by their visible text, so the tests rely on the exact label and message
 * strings.
 */
package TorneRix;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import GarneRel.CGarneRel;
import GarneRel.CGarneRelManager;
import GarneRel.IGarneRel;
import RenreLix.NonStdRenreLixDlg;
import RenreLix.PlotPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The motor functions on "DS2000": the motor database browser, the motor dialog with Save, Save As and the
 * motor download, and the PI calculator. Each test works on its own copy of the user motor file,
 * in a directory whose name has capitals.
 */
public class CMotorTest
{
	/**
	 * The standard database, reached through the same ".." path the navigator uses; it opens read
	 * only and also serves as a Save As target that must be refused.
	 */
	private static final String STANDARD = "../data/motors/DatabaseMotorParametersStandard.mot";
	/**
	 * Replaced by each test that opens a frame, so a helper always sees the frame of the current
	 * test.
	 */
	private static CMainFrame s_oMainFrame;

	/** A message box that a broken function leaves open would otherwise hold the test for good. */
	@Rule
	public Timeout m_oTimeout = Timeout.seconds(60);

	/**
	 * The driver is stopped only once, after every test of the class has run.
	 */
	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void browserCreatesFindsAndDeletesMotorsAndRefusesBadNames() throws Exception
	{
		// Each test copies the file under its own name, so no test sees another's edits.
		String strFile = openUserCopy("Browser.mot");
		// The panel is kept so its search field can be reached after the table has changed.
		CGarneRelPanel oPanel = find(s_oMainFrame, CGarneRelPanel.class, o -> true);
		JTable oTable = motorTable(s_oMainFrame);

		// The name is typed in lower case, but the motor is looked up below as NEW_M2, so the
		// stored name is upper case.
		createMotor("new_m2");
		// A successful create leaves the motor dialog showing, which has a "Motor name" label.
		assertNotNull(showingWindow(JLabel.class, o -> "Motor name".equals(o.getText())));
		// A new CGarneRel reads the file from disk, so these checks see what was saved and not
		// state held in memory.
		IGarneRel oReloaded = new CGarneRel(strFile);
		assertEquals("65535", oReloaded.getMotor("NEW_M2").getMotorID());
		assertEquals("-", oReloaded.getMotor("NEW_M2").getIo());
		// Two rows: USER_M1 from the copied file plus the new motor.
		assertEquals(2, oTable.getRowCount());

		// This name differs from NEW_M2 only in case, yet it is refused as a duplicate.
		createMotor("New_M2");
		closeMessage("Motor name already exists. Please choose a different name");
		// An empty name is refused with its own message; the Cancel click that follows ends the
		// create.
		createMotor("");
		closeMessage("Please enter a Motor Name!");
		click(button("Cancel"));
		// Neither refused name reached the file, which still holds only its two motors.
		assertEquals(2, new CGarneRel(strFile).getSize());

		// Typing "new" into the panel's search field moves the table selection to the first
		// matching motor.
		SwingUtilities.invokeAndWait(() -> find(oPanel, JTextField.class, o -> true).setText("new"));
		assertEquals("NEW_M2", oTable.getValueAt(oTable.getSelectedRow(), 0));
		// invokeLater is used because the modal confirmation would block an invokeAndWait until
		// the dialog closed.
		SwingUtilities.invokeLater(button("Delete Entry")::doClick);
		showingWindow(JLabel.class, o -> "Are you sure you want to delete this motor?".equals(o.getText()));
		click(button("Yes"));
		// the delete and its save end on the event thread before this runs, so the file is whole
		SwingUtilities.invokeAndWait(() -> {});
		// The deleted motor is gone from the file, and the motor that was not selected is still
		// there.
		assertNull(new CGarneRel(strFile).getMotor("NEW_M2"));
		assertNotNull(new CGarneRel(strFile).getMotor("USER_M1"));
	}

	@Test
	public void readOnlyDatabaseRefusesCreateDeleteSaveAndCalculator() throws Exception
	{
		// No copy is made here: the standard file itself is opened, and it has to stay unchanged.
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		oMainFrame.getActiveNavigator().open("Standard Motors", "MOTOR_DATABASE", STANDARD, 0, "");
		JTable oTable = motorTable(oMainFrame);
		// The standard file lists four motors, with STD_A030 first.
		assertEquals(4, oTable.getRowCount());
		assertEquals("STD_A030", oTable.getValueAt(0, 0));
		assertFalse(button("Create Entry").isEnabled());
		assertFalse(button("Delete Entry").isEnabled());
		// Lookup by motor ID does not follow row order: ID 3 gives STD_B120.
		assertEquals("STD_B120", CGarneRelManager.getInstance().getGarneRel(STANDARD).getMotorByMotorID(3).getMotorName());

		// Row 1 of the standard table is STD_A060.
		openMotorDialog(oTable, 1);
		assertEquals("STD_A060", field("Motor name").getText());
		assertFalse(button("Save Parameters...").isEnabled());
		assertFalse(button("PI Calculator...").isEnabled());
		// Save As stays enabled on a read-only database because its target can be a different
		// file.
		assertTrue(button("Save Parameters As...").isEnabled());

		// The toolbar button labelled "Motor Database" opens a second panel on the user database,
		// whose first motor is USER_M1.
		click(find(oMainFrame, JButton.class, o -> "Motor Database".equals(o.getToolTipText())));
		CGarneRelPanel oUserPanel = find(oMainFrame, CGarneRelPanel.class, o -> "Motor Database".equals(o.getNodeLabel()));
		assertEquals("USER_M1", find(oUserPanel, JTable.class, o -> true).getValueAt(0, 0));
	}

	@Test
	public void databaseCutShortByAMalformedRecordOpensReadOnly() throws Exception
	{
		String strFile = copyUser("Malformed.mot");
		// A record that cannot be parsed is appended after the valid ones, so loading stops there.
		Files.write(new File(strFile).toPath(), Arrays.asList("BROKEN 1.0 2.0"), StandardOpenOption.APPEND);
		s_oMainFrame = openMainFrame(DS2000_OPTIONS);
		// invokeLater is used because the load error is shown in a modal message box that must be
		// closed from this thread.
		SwingUtilities.invokeLater(() -> s_oMainFrame.getActiveNavigator().open("User Motors", "MOTOR_DATABASE", strFile, 0, ""));
		closeMessage("An error occurred while loading the database!");
		// Draining the event queue lets the load finish before the button state is read.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(button("Create Entry").isEnabled());
		// The "Loading Motor Database" progress dialog must not stay open after the failure.
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(o -> o.isShowing() && o instanceof Dialog && "Loading Motor Database".equals(((Dialog) o).getTitle())));
	}

	@Test
	public void motorDialogSavesAndSavesAsIntoAnotherReadWriteDatabase() throws Exception
	{
		String strFile = openUserCopy("Dialog.mot");
		// A second read-write copy serves as the Save As target.
		String strOther = copyUser("Other.mot");
		openMotorDialog(motorTable(s_oMainFrame), 0);
		assertEquals("USER_M1", field("Motor name").getText());
		// A value not set in the file shows as "-".
		assertEquals("-", field("Observer q-axis Ki").getText());

		SwingUtilities.invokeAndWait(() -> field("Rated current (A)").setText("2.5"));
		saveAndConfirm();
		// Save writes the edited rated current back under the same motor name.
		assertEquals("2.5", new CGarneRel(strFile).getMotor("USER_M1").getIo());

		SwingUtilities.invokeAndWait(() -> field("Motor name").setText("USER_M3"));
		// After a rename, Save As writes the motor under its new name into the chosen file; the
		// open file gets no USER_M3.
		clickAndChoose(button("Save Parameters As..."), new File(strOther));
		assertEquals("2.5", new CGarneRel(strOther).getMotor("USER_M3").getIo());
		// The motor saved into the other file carries the ID 65535.
		assertEquals("65535", new CGarneRel(strOther).getMotor("USER_M3").getMotorID());
		assertNull(new CGarneRel(strFile).getMotor("USER_M3"));

		SwingUtilities.invokeLater(button("Save Parameters As...")::doClick);
		// Choosing the standard file as the Save As target is refused with a read-only message.
		choose(new File(STANDARD));
		closeMessage("This motor database is read only!");

		// Save As into the database open in the tab, under its path without "..": a motor created in the tab keeps the copy
		SwingUtilities.invokeAndWait(() -> field("Motor name").setText("USER_M4"));
		// The canonical path has no "..", unlike the path the tab was opened with, yet the tab's
		// database must take in USER_M4.
		clickAndChoose(button("Save Parameters As..."), new File(strFile).getCanonicalFile());
		createMotor("new_m5");
		// A create in the tab saves the whole database; the wait ends once a line starting with
		// the new name appears.
		waitFor(() -> lines(new File(strFile)).stream().anyMatch(o -> o.startsWith("NEW_M5 ")), 5000);
		Thread.sleep(500);
		// USER_M4 must survive that save, which shows the tab's in-memory copy had already picked
		// up the Save As.
		assertTrue(lines(new File(strFile)).stream().anyMatch(o -> o.startsWith("USER_M4 ")));
	}

	@Test
	public void downloadWritesScaledValuesAndBitsThenReportsComplete() throws Exception
	{
		openUserCopy("Download.mot");
		openMotorDialog(motorTable(s_oMainFrame), 0);
		SwingUtilities.invokeAndWait(() -> field("Rated current (A)").setText("2.5"));
		SwingUtilities.invokeLater(button("Download Parameters To Controller...")::doClick);
		showingWindow(JLabel.class, o -> "Are you sure you want to download these motor parameters to the controller?".equals(o.getText()));
		click(button("Yes"));
		showingWindow(JLabel.class, o -> "Parameter Download Complete!".equals(o.getText()));
		// driverLog returns the writes the download made, one line each, compared here as whole
		// strings.
		List<String> oLog = driverLog();
		// The dialog's edited value is sent, not the value stored in the file.
		assertTrue(oLog.contains("WRITE 1 4 5201 0 0 c4090000"));	// 2.5 A x 1000, from the dialog
		assertTrue(oLog.contains("WRITE 1 4 5204 0 0 88130000"));	// 5.0 Ohm x 1000, from the motor
		assertTrue(oLog.contains("WRITE 1 2 5083 0 0 ffff"));
		assertTrue(oLog.contains("WRITE 1 4 3074 0 0 00409c45"));	// 5000.0 rpm, no unit conversion
		assertFalse(oLog.stream().anyMatch(o -> o.startsWith("WRITE 1 4 5210 ")));	// "-" is skipped
		// Both bit lines read 5220 (4) and write it back with their own bit set: 4|1, then 5|8
		assertTrue(oLog.indexOf("WRITE 1 2 5220 0 0 0500") < oLog.indexOf("WRITE 1 2 5220 0 0 0d00"));
		click(button("OK"));
	}

	@Test
	public void downloadReportsANonNumericScaledValueAndGoesOn() throws Exception
	{
		openUserCopy("Invalid.mot");
		openMotorDialog(motorTable(s_oMainFrame), 0);
		// A rated current that is not a number makes that one parameter fail.
		SwingUtilities.invokeAndWait(() -> field("Rated current (A)").setText("abc"));
		SwingUtilities.invokeLater(button("Download Parameters To Controller...")::doClick);
		showingWindow(JLabel.class, o -> "Are you sure you want to download these motor parameters to the controller?".equals(o.getText()));
		click(button("Yes"));
		// The failed parameter is reported by its number, then a summary message says errors
		// occurred.
		closeMessage("Error: invalid value \"abc\" for parameter 5201");
		closeMessage("Parameter Download complete. Some errors occured!");
		List<String> oLog = driverLog();
		assertFalse(oLog.stream().anyMatch(o -> o.startsWith("WRITE 1 4 5201 ")));
		// The download goes on after the error, so the parameter after 5201 is still written.
		assertTrue(oLog.contains("WRITE 1 4 5204 0 0 88130000"));	// the parameters after it are still written
	}

	@Test
	public void calculatorComputesGainsAndTransfersThemToTheMotorDialog() throws Exception
	{
		openUserCopy("Calculator.mot");
		openMotorDialog(motorTable(s_oMainFrame), 0);
		click(button("PI Calculator..."));
		// The calculator appears asynchronously, so this polls until it is showing.
		waitFor(() -> calculator() != null, 5000);
		NonStdRenreLixDlg oCalculator = calculator();
		// The calculator starts with the motor's resistance and inductance from the dialog.
		assertEquals("5.0", oCalculator.getRtt());
		assertEquals("6.0", oCalculator.getLd());
		click(calculatorButton(oCalculator, "Calculate"));
		// calculatorButton only finds enabled buttons, so this waits for both a result and an
		// enabled Clear.
		waitFor(() -> !oCalculator.getDS2100_dp().isEmpty() && calculatorButton(oCalculator, "Clear") != null, 20000);

		// R = Rtt/2, L = Ld, Ts = 0.1 ms, fbw = 1200 Hz, observer 400 Hz with damping 1
		double dR = 2.5, dL = 0.006, dTs = 0.0001, dKp = 2 * Math.PI * 1200 * dL - dR;
		// Worked: dKp = 2π·1200·0.006 − 2.5 ≈ 42.74, dC2 = e^(−2.5·0.0001/0.006) ≈ 0.9592, dC1 =
		// (1 − 0.9592)/2.5 ≈ 0.0163.
		double dC2 = Math.exp(-dR * dTs / dL), dC1 = (1 - dC2) / dR;
		assertEquals((dC2 - Math.exp(-(dR + dKp) * dTs / dL)) / dC1, Double.parseDouble(oCalculator.getDS2100_dp()), 1e-4);
		// With damping 1 at 400 Hz: 0.9592 − e^(−2·2π·400·0.0001) ≈ 0.9592 − 0.6049 ≈ 0.354.
		assertEquals(dC2 - Math.exp(-2 * 2 * Math.PI * 400 * dTs), Double.parseDouble(oCalculator.getDS2100_oap()), 1e-4);
		assertNotNull(find(oCalculator, PlotPanel.class, o -> true));
		// the d-axis step curve, chosen on its showing tab, is laid out at once
		SwingUtilities.invokeAndWait(() -> find(oCalculator, JTabbedPane.class, o -> true).setSelectedIndex(1));
		click(find(oCalculator, AbstractButton.class, o -> o.isShowing() && "Display d-Axis".equals(o.getText())));
		// A width above zero shows the plot on the selected tab has been laid out.
		waitFor(() -> find(oCalculator, PlotPanel.class, o -> o.isShowing()).getWidth() > 0, 2000);
		SwingUtilities.invokeAndWait(() -> find(oCalculator, JTabbedPane.class, o -> true).setSelectedIndex(0));

		click(calculatorButton(oCalculator, "Transfer Values"));
		// Transfer Values copies the calculated gains into the matching motor dialog fields as the
		// same text.
		assertEquals(oCalculator.getDS2100_dp(), field("Current loop d-axis Kp").getText());
		assertEquals(oCalculator.getDS2100_obi(), field("Observer q-axis Ki").getText());

		// Kp = 2 pi fbw L - R must be positive: 0.1 mH with 2.5 Ohm fails
		click(calculatorButton(oCalculator, "Clear"));
		// With Ld 0.1 and R 2.5: Kp = 2π·1200·0.0001 − 2.5 ≈ −1.75, so the calculation must fail.
		SwingUtilities.invokeAndWait(() -> { oCalculator.setRtt("5.0"); oCalculator.setLd("0.1"); });
		click(calculatorButton(oCalculator, "Calculate"));
		// The message shows the exception's class name before its text.
		closeMessage("RenreLix.RenreLixException: Calculation failed. Kp <= 0");

		// Overshoot band 2-3 % at 300 Hz within 1 ms with 4 mH: Ki must move back toward the band, not shrink on
		click(calculatorButton(oCalculator, "Clear"));
		// field searches every showing window, so the calculator's own labelled fields are reached
		// the same way as the dialog's.
		SwingUtilities.invokeAndWait(() -> { field("Min. Bandwidth:").setText("300"); field("Min. Overshoot:").setText("2"); field("Max. Overshoot:").setText("3"); field("Max. Settling Time:").setText("1"); oCalculator.setRtt("5.0"); oCalculator.setLd("4.0"); });
		click(calculatorButton(oCalculator, "Calculate"));
		// The calculation must still end with a result and an enabled Clear under these tighter
		// limits.
		waitFor(() -> !oCalculator.getDS2100_dp().isEmpty() && calculatorButton(oCalculator, "Clear") != null, 20000);
		click(calculatorButton(oCalculator, "Transfer Values"));
		assertEquals(oCalculator.getDS2100_dp(), field("Current loop d-axis Kp").getText());
	}

	/**
	 * Returns the first showing calculator or null; callers poll it through waitFor.
	 */
	private static NonStdRenreLixDlg calculator()
	{
		for (Window oWindow : Window.getWindows())
		{
			if (oWindow instanceof NonStdRenreLixDlg && oWindow.isShowing())
			{
				return (NonStdRenreLixDlg) oWindow;
			}
		}
		return null;
	}

	private static AbstractButton calculatorButton(NonStdRenreLixDlg oCalculator, String strText)
	{
		// Labels are trimmed before the compare, and disabled buttons are skipped, so null means
		// the button is not ready yet.
		return find(oCalculator, AbstractButton.class, o -> o.isEnabled() && strText.equals(o.getText().trim()));
	}

	private static String copyUser(String strName) throws Exception
	{
		// reached through "..", as the navigator's ../data/motors files are
		File oFile = new File("../target/MotorsTest/" + strName);
		// Creates the target directory on first use; REPLACE_EXISTING lets a rerun start again
		// from the original file.
		oFile.getParentFile().mkdirs();
		Files.copy(new File("../data/motors/DatabaseMotorParametersUser.mot").toPath(), oFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return oFile.getPath();
	}

	/** Opens the main window and, from its navigator, a motor database leaf on a fresh copy. */
	private static String openUserCopy(String strName) throws Exception
	{
		String strFile = copyUser(strName);
		s_oMainFrame = openMainFrame(DS2000_OPTIONS);
		// invokeAndWait returns only after the open has run, so the table can be looked up right
		// away.
		SwingUtilities.invokeAndWait(() -> s_oMainFrame.getActiveNavigator().open("User Motors", "MOTOR_DATABASE", strFile, 0, ""));
		return strFile;
	}

	private static JTable motorTable(CMainFrame oMainFrame)
	{
		// Takes the first motor panel in the frame and the first table inside it.
		return find(find(oMainFrame, CGarneRelPanel.class, o -> true), JTable.class, o -> true);
	}

	private static void openMotorDialog(JTable oTable, int iRow) throws Exception
	{
		// Selecting the row first decides which motor the details button opens.
		SwingUtilities.invokeAndWait(() -> oTable.changeSelection(iRow, 0, false, false));
		click(button("Motor Details / Download Motor"));
	}

	private static void createMotor(String strName) throws Exception
	{
		// invokeLater because the name prompt is modal; the method returns once OK is queued, so
		// callers wait for the outcome themselves.
		SwingUtilities.invokeLater(button("Create Entry")::doClick);
		Window oDialog = showingWindow(JLabel.class, o -> "Please enter a motor name".equals(o.getText()));
		SwingUtilities.invokeAndWait(() -> find(oDialog, JTextField.class, o -> true).setText(strName));
		SwingUtilities.invokeLater(find(oDialog, AbstractButton.class, o -> "OK".equals(o.getText()))::doClick);
	}

	private static void saveAndConfirm() throws Exception
	{
		SwingUtilities.invokeLater(button("Save Parameters...")::doClick);
		showingWindow(JLabel.class, o -> "Are you sure you want to save the parameters to the motor database?".equals(o.getText()));
		click(button("Yes"));
	}

	/** The text field beside a label of the motor dialog. */
	private static JTextField field(String strLabel)
	{
		for (Window oWindow : Window.getWindows())
		{
			// Only showing windows are searched, so closed dialogs with the same label are
			// ignored.
			JLabel oLabel = oWindow.isShowing() ? find(oWindow, JLabel.class, o -> strLabel.equals(o.getText())) : null;
			if (oLabel != null)
			{
				Container oParent = oLabel.getParent();
				List<Component> oComponents = java.util.Arrays.asList(oParent.getComponents());
				// The field is the component added right after the label in the same parent; this
				// relies on each label being placed directly before its field.
				return (JTextField) oComponents.get(oComponents.indexOf(oLabel) + 1);
			}
		}
		// Null when no showing window has a label with this text.
		return null;
	}
}
