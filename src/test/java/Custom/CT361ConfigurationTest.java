/*
 * Exercises the T361 serial configuration's configuration upload and download, fault history panel
 * and custom screen editor. Each test starts fresh with startWithUpload and records the driver
 * log's length before its action, so the statically imported requests helper sees only the
 * requests that action caused. Files land in the working directory and in UPLOADS. The local
 * helpers collect text fields in the order find visits them, copy table cells, and insert editor
 * items through the popup menu and its entry dialog. The driver is stopped once after all the
 * tests.
 */
package Custom;

import static Custom.CT361SerialTest.*;
import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.IController;

import EventLogger.CEvent;
import EventLogger.IEventLogger;

import TorneRix.CMainFrame;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The "T361 serial" configuration's configuration upload and download from the macro player, the
 * fault history panel and the custom screen editor. Files go to target/ and the ignored Uploads/.
 */
public class CT361ConfigurationTest
{
	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void uploadReadsEveryTemplateParameterUnlockedAndLocksAgain() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		IController oController = oMainFrame.getActiveController();
		List<Integer> oLevels = new ArrayList<Integer>();
		// Records the access level each time a parameter read reply arrives, which shows the level
		// that held while the upload was reading.
		IEventLogger oLogger = o -> { if (o.getEventType() == CEvent.ET_PARAM_READ_REPLY) oLevels.add(oController.getAccessManager().getAccessLevel()); };
		oController.attachEventLogger(oLogger);
		int iLines = driverLog().size();
		// Removing the earlier output keeps a file from a previous run from satisfying the checks
		// below.
		new File("T361Upload.cfg").delete();
		// The toolbar button is found by its tooltip and clicked through invokeLater, because it
		// opens a modal chooser.
		SwingUtilities.invokeLater(find(oMainFrame, JButton.class, o -> "Configuration Upload".equals(o.getToolTipText()))::doClick);
		// The name is given without an extension; the upload writes T361Upload.cfg, which is read
		// below.
		choose(new File("T361Upload"));
		click(find(showingWindow(JLabel.class, o -> o.getText().startsWith("Configuration Upload Complete.")), JButton.class, o -> o.getText().equals("OK")));
		// Detached before the assertions so that later reads do not add to the recorded levels.
		oController.detachEventLogger(oLogger);
		// each template parameter with its storage type in 0x70, in the template's order, with the stand-in's value
		List<String> oLines = Files.readAllLines(new File("T361Upload.cfg").toPath());
		// The first line is compared with its exact column spacing; later lines are compared with
		// their whitespace collapsed.
		assertEquals("EncoderLines                  1016      1         4096", oLines.get(0));
		List<String> oTokens = new ArrayList<String>();
		// Runs of whitespace become single spaces, so "DriveName 1000 5" shows an element with no
		// value.
		oLines.forEach(s -> oTokens.add(String.join(" ", s.trim().split("\\s+"))));
		List<String> oExpected = Arrays.asList("EncoderLines 1016 1 4096", "Inertia 1032 1 0.125", "DriveName 1000 1 T", "DriveName 1000 2 3",
				"DriveName 1000 3 6", "DriveName 1000 4 1", "DriveName 1000 5", "DriveName 1000 6", "DriveName 1000 7", "DriveName 1000 8",
				"DriveName 1000 9", "DriveName 1000 10", "DriveName 1000 11", "DriveName 1000 12", "OperatingMode 1006 1 -1",
				"InputMap 1008 1 3", "InputMap 1008 2 3", "InputMap 1008 3 3", "InputMap 1008 4 3", "Speed 1020 1 1500.00",
				"CurrentGain 1030 1 2.5", "MonitorParam 1034 1 1010", "OutputField 1036 1 3");
		// (the table's later blocks add parameters after these)
		assertEquals(oExpected, oTokens.subList(0, oExpected.size()));
		// unlocked before the reads, locked after them; level 100 while they run, 4 after
		List<String> oWrites = requests(iLines, "15001");
		// Exactly two writes to 15001 after the upload starts: the unlock, then the value that
		// locks again.
		assertEquals(Arrays.asList("WRITE 1 4 15001 1 1 54637281", "WRITE 1 4 15001 1 1 34120000"), oWrites);
		// At least nine read replies were seen, and every one of them arrived at level 100.
		assertTrue(oLevels.size() >= 9);
		assertTrue(oLevels.stream().allMatch(i -> i == 100));
		assertEquals(4, oController.getAccessManager().getAccessLevel());
		// The upload also writes a log naming each parameter it read.
		assertTrue(new String(Files.readAllBytes(new File("ConfigurationUpload.log").toPath())).contains("Parameter Number = 1006"));
	}

	@Test
	public void uploadWithoutItsTemplateSaysSoAndLocksAgain() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		IController oController = oMainFrame.getActiveController();
		// the template that the database upload wrote for the drive's id, gone
		new File(UPLOADS, "ConfigurationUploadTemplate.T361S-0102.txt").delete();
		int iLines = driverLog().size();
		SwingUtilities.invokeLater(find(oMainFrame, JButton.class, o -> "Configuration Upload".equals(o.getToolTipText()))::doClick);
		choose(new File("T361Upload"));
		closeMessage("IOException occurred reading the configuration upload template!");
		click(find(showingWindow(JLabel.class, o -> o.getText().startsWith("Configuration Upload Complete.")), JButton.class, o -> o.getText().equals("OK")));
		// unlocked, then locked again with nothing read between
		assertEquals(Arrays.asList("WRITE 1 4 15001 1 1 54637281", "WRITE 1 4 15001 1 1 34120000"), requests(iLines, "15001", "1006"));
		assertEquals(4, oController.getAccessManager().getAccessLevel());
	}

	@Test
	public void downloadStopsAtTheWithheldUnlockValue() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		IController oController = oMainFrame.getActiveController();
		// A one-line download file that sets 1006 element 1 to 2.
		Files.write(new File("T361Download.cfg").toPath(), Arrays.asList("OperatingMode                 1006      1         2"));
		int iLines = driverLog().size();
		SwingUtilities.invokeLater(find(oMainFrame, JButton.class, o -> "Configuration Download".equals(o.getToolTipText()))::doClick);
		// The confirmation comes before the file chooser.
		answer("The drive will be disabled when downloading configuration! Are you sure you want to continue?", "Yes");
		choose(new File("T361Download.cfg"));
		// Level 13 means the download has started its unlock step.
		waitFor(() -> oController.getAccessManager().getAccessLevel() == 13, 5000);
		// the unlock write can't be encoded, so nothing reaches the drive and the download waits for its reply
		assertFalse(read(oController, 15003).getErrorFlag());
		assertEquals(Arrays.asList(), requests(iLines, "15001", "1006", "10001"));
		assertTrue(new File("ConfigurationDownload.log").exists());
	}

	@Test
	public void faultHistoryShowsTheDriveLogWithEventTextAndExportsIt() throws Exception
	{
		// UTC fixes the calendar-time strings compared below.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Fault History", "PANEL_CLASS", "Custom.CT361FaultHistoryPanel", 0, ""));
		CT361FaultHistoryPanel oPanel = find(oMainFrame, CT361FaultHistoryPanel.class, o -> true);
		List<JTextField> oFields = fields(oPanel);
		// Field 2 reading 0 means the panel's first reads have come back.
		waitFor(() -> oFields.get(2).getText().equals("0"), 5000);
		assertEquals(Arrays.asList("4", "4"), Arrays.asList(oFields.get(0).getText(), oFields.get(1).getText()));
		JTable oTable = find(oPanel, JTable.class, o -> true);
		List<JButton> oUploads = new ArrayList<JButton>();
		// The predicate adds each button and returns false, so find visits every button and
		// oUploads holds both upload buttons in visit order.
		find(oPanel, JButton.class, o -> o.getText().equals("Upload from Controller") && !oUploads.add(o));
		SwingUtilities.invokeAndWait(() -> oFields.get(3).setText("4"));
		click(oUploads.get(0));
		// Polled until the fourth row's last column is filled, which means all four records are
		// in.
		waitFor(() -> "0x7".equals(oTable.getValueAt(3, 5)), 5000);
		assertEquals(Arrays.asList(
				Arrays.asList("0", "1700000000", "41", "Overvoltage", "Set", "0x12"),
				Arrays.asList("1", "1700000060", "-5", "Overvoltage", "Clear", "0x0"),
				Arrays.asList("2", "1700003600", "87", "Heatsink over temperature", "Set", "0xBEEF"),
				Arrays.asList("3", "1700007200", "30", "Following error", "Set", "0x7")), rows(oTable));
		// the most recent two, from the current position back; the time as calendar time
		SwingUtilities.invokeAndWait(() -> oFields.get(4).setText("2"));
		// The second upload button reads the number of most recent records given in field 4,
		// counting back from the current position.
		click(oUploads.get(1));
		waitFor(() -> oTable.getRowCount() == 2 && "0x7".equals(oTable.getValueAt(1, 5)), 5000);
		click(find(oPanel, JRadioButton.class, o -> o.getText().equals("Calendar Time")));
		assertEquals(Arrays.asList(
				Arrays.asList("0", "11/14/2023 23:13:20", "87", "Heatsink over temperature", "Set", "0xBEEF"),
				Arrays.asList("1", "11/15/2023 00:13:20", "30", "Following error", "Set", "0x7")), rows(oTable));
		SwingUtilities.invokeAndWait(() -> oFields.get(5).setText("T361Faults.csv"));
		click(find(oPanel, JButton.class, o -> o.getText().trim().equals("Export to File")));
		assertEquals(Arrays.asList("Seq,Time,Time (Calendar),Temp,Action,Event (Status Code),Error Code",
				"0,1700003600,11/14/2023 23:13:20,87,Set,Heatsink over temperature,0xBEEF",
				"1,1700007200,11/15/2023 00:13:20,30,Set,Following error,0x7"), Files.readAllLines(new File("T361Faults.csv").toPath()));
		// none of the most recent to read, then a plain upload: its records and the current position, the read position written once
		SwingUtilities.invokeAndWait(() -> { oFields.get(1).setText(""); oFields.get(2).setText("0"); oFields.get(3).setText("1"); oFields.get(4).setText("0"); });
		int iLines = driverLog().size();
		click(oUploads.get(1));
		// requests throws a checked exception, so the lambda treats a failure as not done yet.
		waitFor(() -> { try { return requests(iLines, "1498").size() == 1; } catch (Exception o) { return false; } }, 5000);
		click(oUploads.get(0));
		// Field 2 reaching 1 shows the plain upload finished.
		waitFor(() -> oFields.get(2).getText().equals("1"), 5000);
		// (a read queued after the upload's requests)
		read(oMainFrame.getActiveController(), 1495);
		assertEquals("4", oFields.get(1).getText());
		assertEquals(Arrays.asList(Arrays.asList("0", "11/14/2023 22:13:20", "41", "Overvoltage", "Set", "0x12")), rows(oTable));
		// The read position is written twice in all, once per recent-record upload, and then read
		// back.
		assertEquals(Arrays.asList("WRITE 1 2 1498 1 1 3200", "WRITE 1 2 1498 1 1 0200", "READ 1 2 1498 1 1 0e00"), requests(iLines, "1498"));
	}

	@Test
	public void savedScreenOpensFromItsLeafAndReadsItsParameter() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		// the editor rewrites the navigator it finds first on the configuration path: a copy in Uploads/
		Files.copy(new File(UPLOADS, "../NavigatorT361Serial.xml").toPath(), new File(UPLOADS, "NavigatorT361Serial.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Custom Screen Editor", "PANEL_CLASS", "Custom.CT361CustomScreenEditorPanel", 0, ""));
		CT361CustomScreenEditorPanel oEditor = find(oMainFrame, CT361CustomScreenEditorPanel.class, o -> true);
		JTable oItems = find(oEditor, JTable.class, o -> true);
		// A right-button press with the popup-trigger flag set opens the editor's item menu.
		SwingUtilities.invokeAndWait(() -> oItems.dispatchEvent(new MouseEvent(oItems, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		SwingUtilities.invokeLater(button("Insert Edit Box")::doClick);
		// The entry dialog is recognised by a combo box whose first item contains a colon,
		// matching the name:number entries searched below.
		Window oEntry = showingWindow(JComboBox.class, o -> String.valueOf(o.getItemAt(0)).contains(":"));
		JComboBox<?> oNames = find(oEntry, JComboBox.class, o -> String.valueOf(o.getItemAt(0)).contains(":"));
		SwingUtilities.invokeAndWait(() -> {
			// Selects the entry for parameter 1010; if several entries matched, the last one would
			// win.
			for (int i = 0; i < oNames.getItemCount(); i++)
			{
				if (String.valueOf(oNames.getItemAt(i)).startsWith("Temperature:1010:"))
				{
					oNames.setSelectedIndex(i);
				}
			}
		});
		click(find(oEntry, JButton.class, o -> o.getText().equals("OK")));
		List<JTextField> oFields = fields(oEditor);
		SwingUtilities.invokeAndWait(() -> { oFields.get(0).setText("T361Screen.xml"); oFields.get(1).setText("Heatsink"); });
		click(button("Save/Create Screen"));
		// The screen file is saved under UPLOADS with the name typed into the first field.
		assertTrue(new File(UPLOADS, "T361Screen.xml").exists());

		JTree oTree = find(oMainFrame, JTree.class, o -> true);
		int iLines = driverLog().size();
		// a click on the new leaf under "Custom Screens"
		SwingUtilities.invokeAndWait(() -> {
			// Closes any popup left open by the editor, so the tree receives the click.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			// getRowCount grows as rows expand, so this loop also expands the nested rows it
			// uncovers.
			for (int iRow = 0; iRow < oTree.getRowCount(); iRow++)
			{
				oTree.expandRow(iRow);
			}
			for (int iRow = 0; iRow < oTree.getRowCount(); iRow++)
			{
				if (oTree.getPathForRow(iRow).getLastPathComponent().toString().equals("Heatsink"))
				{
					Rectangle oBounds = oTree.getRowBounds(iRow);
					// A single left click at the row's inside corner opens the leaf's screen.
					oTree.dispatchEvent(new MouseEvent(oTree, MouseEvent.MOUSE_CLICKED, 0, 0, oBounds.x + 5, oBounds.y + 5, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		// The screen's open is shown by a read of 1010 with the expected reply in the log.
		waitFor(() -> { try { return requests(iLines, "1010").contains("READ 1 2 1010 1 1 fa00"); } catch (Exception o) { return false; } }, 5000);
		assertNotNull(showingWindow(JTextField.class, o -> o.getText().equals("25.0")));
	}

	@Test
	public void itemInsertedIntoAReopenedScreenIsSavedAtItsRow() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		Files.copy(new File(UPLOADS, "../NavigatorT361Serial.xml").toPath(), new File(UPLOADS, "NavigatorT361Serial.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Custom Screen Editor", "PANEL_CLASS", "Custom.CT361CustomScreenEditorPanel", 0, ""));
		CT361CustomScreenEditorPanel oEditor = find(oMainFrame, CT361CustomScreenEditorPanel.class, o -> true);
		JTable oItems = find(oEditor, JTable.class, o -> true);
		// Two column separators at rows 0 and 1 give a screen whose item order can be checked
		// after reopening.
		insert(oItems, 0, "Column Separator");
		insert(oItems, 1, "Column Separator");
		List<JTextField> oFields = fields(oEditor);
		SwingUtilities.invokeAndWait(() -> { oFields.get(0).setText("T361Order.xml"); oFields.get(1).setText("Order"); });
		click(button("Save/Create Screen"));
		// opened again from the saved file, with blanks between its items, and an empty line put in at row 1
		File oScreen = new File(UPLOADS, "T361Order.xml");
		// Reopening loads the saved file into the editor, where blank rows appear between the
		// items, so row 1 falls between the separators.
		clickAndChoose(button("Open Screen..."), oScreen);
		insert(oItems, 1, "Empty Line");
		SwingUtilities.invokeLater(button("Save/Create Screen")::doClick);
		answer("Are you sure you really want to over-write XML screen file?", "Yes");
		// Waits until the overwritten file has three item types, then checks that the empty line
		// sits between the separators.
		waitFor(() -> lines(oScreen).stream().filter(s -> s.contains("ItemType>")).count() == 3, 5000);
		assertEquals(Arrays.asList("<VendorGUI:ItemType>ColumnSeparator</VendorGUI:ItemType>", "<VendorGUI:ItemType>EmptyLine</VendorGUI:ItemType>",
				"<VendorGUI:ItemType>ColumnSeparator</VendorGUI:ItemType>"), lines(oScreen).stream().filter(s -> s.contains("ItemType>")).map(String::trim).collect(Collectors.toList()));
	}

	/** Inserts an item without arguments at the row from the editor's popup menu and presses OK in its entry dialog. */
	private static void insert(JTable oItems, int iRow, String strItem) throws Exception
	{
		// The row is selected before the popup is opened, so the insert goes in at that row.
		SwingUtilities.invokeAndWait(() -> { oItems.setRowSelectionInterval(iRow, iRow); oItems.dispatchEvent(new MouseEvent(oItems, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)); });
		SwingUtilities.invokeLater(button("Insert " + strItem)::doClick);
		// Items without arguments show a dialog whose label starts with "No Arguments"; OK
		// confirms the insert.
		click(find(showingWindow(JLabel.class, o -> String.valueOf(o.getText()).startsWith("No Arguments")), JButton.class, o -> o.getText().equals("OK")));
	}

	private static List<JTextField> fields(java.awt.Container oContainer)
	{
		List<JTextField> oFields = new ArrayList<JTextField>();
		// Same trick as for the buttons: add returns true and is negated, so find walks every text
		// field and keeps them in visit order.
		find(oContainer, JTextField.class, o -> !oFields.add(o));
		return oFields;
	}

	/**
	 * Copies every cell row by row, so a whole table can be compared with one assertEquals.
	 */
	private static List<List<Object>> rows(JTable oTable)
	{
		List<List<Object>> oRows = new ArrayList<List<Object>>();
		for (int iRow = 0; iRow < oTable.getRowCount(); iRow++)
		{
			List<Object> oRow = new ArrayList<Object>();
			for (int iColumn = 0; iColumn < oTable.getColumnCount(); iColumn++)
			{
				oRow.add(oTable.getValueAt(iRow, iColumn));
			}
			oRows.add(oRow);
		}
		return oRows;
	}
}
