/*
 * Exercises the event logger and macro player panels on DS2000 through one main frame and
 * controller opened in setUp, so tabs, driver state and access level carry over between tests.
 * newTab presses a main-window toolbar button by tooltip and returns the last tab of the named
 * tabbed pane. tool finds a panel's buttons the same way. Tests act through the controller's read
 * and write helpers and check the panel tables, the macro files written to disk and the driver
 * log.
 */
package TorneRix;

import static TorneRix.CParameterDatabaseTest.*;
import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.IController;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Event logger and macro player on "DS2000", each opened from its toolbar button.
 */
public class CLoggerMacroTest
{
	/**
	 * Shared by every test, so a password or access level set in one test is still in force in the
	 * next.
	 */
	private static CMainFrame s_oMainFrame;
	private static IController s_oController;

	@BeforeClass
	public static void setUp() throws Exception
	{
		s_oMainFrame = openMainFrame(DS2000_OPTIONS);
		s_oController = s_oMainFrame.getActiveController();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void eventLoggerListsReadsAndWritesWithStatusAndFilters() throws Exception
	{
		CEventLoggerPanel oLogger = (CEventLoggerPanel) newTab("Open Event Logger", "m_oTabbedPaneBottomLeft");
		JTable oTable = find(oLogger, JTable.class, o -> true);
		write(s_oController, 3074, "1200");
		read(s_oController, 3074);
		// One write and one read produce four rows. The write's rows show the value as typed,
		// "1200", with the ACK status on row 1. The read's value comes back as a float, "1200.0",
		// on row 3.
		waitFor(() -> oTable.getRowCount() == 4, 5000);
		assertEquals("MaxSpeed", oTable.getValueAt(0, 1));
		assertEquals("1200", oTable.getValueAt(0, 3));
		assertEquals("Write Successful (Controller ACK)", oTable.getValueAt(1, 4));
		assertEquals("1200.0", oTable.getValueAt(3, 3));

		click(tool(oLogger, "Log Read Parameter"));
		read(s_oController, 3074);
		write(s_oController, 3074, "1300");
		// After the toggle, one read and one write add only two rows, 4 to 6.
		waitFor(() -> oTable.getRowCount() == 6, 5000);
		assertEquals("1300", oTable.getValueAt(4, 3));
		click(tool(oLogger, "Stop Logging"));
		write(s_oController, 3074, "1400");
		// While logging is stopped, the write adds no row.
		assertEquals(6, oTable.getRowCount());
		click(tool(oLogger, "Start Logging"));
		click(tool(oLogger, "Clear Log"));
		assertEquals(0, oTable.getRowCount());
	}

	@Test
	public void macroPlayerRecordsSavesLoadsEditsAndPlaysMacros() throws Exception
	{
		CZalveViaPanel oPlayer = (CZalveViaPanel) newTab("Open Macro Player", "m_oTabbedPaneBottomRight");
		JTable oTable = find(oPlayer, JTable.class, o -> true);
		click(tool(oPlayer, "Record Read Parameter"));
		click(tool(oPlayer, "Record Write Parameter"));
		click(tool(oPlayer, "Start Recording"));
		write(s_oController, 3028, "7.5");
		read(s_oController, 3074);
		click(tool(oPlayer, "Stop Recording"));
		write(s_oController, 3028, "8.5");
		// Only the write and the read made between start and stop are recorded; the later 8.5
		// write is not.
		waitFor(() -> oTable.getRowCount() == 2, 5000);

		File oMacro = new File("macro-test.txt");
		// The click is queued because it opens a modal file chooser, which choose then fills in.
		SwingUtilities.invokeLater(tool(oPlayer, "Save Macro")::doClick);
		choose(oMacro);
		// The file is written only after the chooser closes, so the test waits for it to have
		// content.
		waitFor(() -> oMacro.length() > 0, 5000);
		// Lines are tab-separated in recorded order, and a read is saved with the value N/A.
		assertEquals(Arrays.asList("PARAM_WRITE\t3028\t7.5", "PARAM_READ\t3074\tN/A"), Files.readAllLines(oMacro.toPath()));
		click(tool(oPlayer, "Clear Macro"));
		assertEquals(0, oTable.getRowCount());
		SwingUtilities.invokeLater(tool(oPlayer, "Load Macro")::doClick);
		choose(oMacro);
		waitFor(() -> oTable.getRowCount() == 2, 5000);

		Window oReadDialog = macroDialog(oTable, 1);
		assertNotNull(find(oReadDialog, JTextField.class, o -> "N/A".equals(o.getText())));
		SwingUtilities.invokeAndWait(oReadDialog::dispose);
		Window oDialog = macroDialog(oTable, 0);
		// The dialog's index field is changed from 3028 to 5006, and Update Macro must carry the
		// change into the table.
		SwingUtilities.invokeAndWait(() -> find(oDialog, JTextField.class, o -> "3028".equals(o.getText())).setText("5006"));
		click(find(oDialog, JButton.class, o -> "Update Macro".equals(o.getText())));
		assertEquals("5006", oTable.getValueAt(0, 1));
		SwingUtilities.invokeAndWait(oDialog::dispose);

		s_oController.getAccessManager().updatePassword("level3");
		SwingUtilities.invokeLater(tool(oPlayer, "Play Macro")::doClick);
		closeMessage("Configuration download complete with no errors.");
		// The value 7.5 goes to 5006 as a four-byte float, little-endian: 0x40F00000 becomes
		// 0000f040.
		assertTrue(driverLog().contains("WRITE 1 4 5006 0 0 0000f040"));
		s_oController.getAccessManager().updatePassword("");
	}

	@Test
	public void configurationUploadReadsTemplateIntoMacroFileAndDownloadPlaysItBack() throws Exception
	{
		CZalveViaPanel oPlayer = (CZalveViaPanel) newTab("Open Macro Player", "m_oTabbedPaneBottomRight");
		File oUpload = new File("upload-test.txt");
		SwingUtilities.invokeLater(tool(oPlayer, "Configuration Upload")::doClick);
		choose(oUpload);
		closeMessage("Configuration upload complete with no errors.");
		// The array 5003 appears as four consecutive PARAM_WRITE lines, one per element, in
		// element order.
		assertEquals(Arrays.asList("PARAM_WRITE\t3028\t9.0", "PARAM_WRITE\t3074\t3000.0", "PARAM_WRITE\t5002\t45.3",
				"PARAM_WRITE\t5003\t10", "PARAM_WRITE\t5003\t-20", "PARAM_WRITE\t5003\t30", "PARAM_WRITE\t5003\t-40",
				"PARAM_WRITE\t5004\t3074"), Files.readAllLines(oUpload.toPath()));

		// The last array element is changed from -40 to -41. The lines are rejoined with "\n",
		// which leaves no final newline.
		Files.write(oUpload.toPath(), String.join("\n", Files.readAllLines(oUpload.toPath())).replace("\t-40", "\t-41").getBytes());
		SwingUtilities.invokeLater(tool(oPlayer, "Configuration Download")::doClick);
		closeMessage("Warning: Ensure the drive is disabled before performing configuration download");
		choose(oUpload);
		closeMessage("Configuration download complete with no errors.");
		// The four elements go out as one 8-byte write of little-endian 16-bit values: 0a00=10,
		// ecff=-20, 1e00=30, d7ff=-41.
		assertTrue(driverLog().contains("WRITE 1 8 5003 0 0 0a00ecff1e00d7ff"));
		// The value 3074 (0x0c02) is written in two bytes as 020c.
		assertTrue(driverLog().contains("WRITE 1 2 5004 0 0 020c"));
		assertEquals(0, s_oController.getAccessManager().getAccessLevel());
	}

	@Test
	public void configurationDownloadOfAnEmptyMacroFileLeavesTheAccessLevel() throws Exception
	{
		CZalveViaPanel oPlayer = (CZalveViaPanel) newTab("Open Macro Player", "m_oTabbedPaneBottomRight");
		File oEmpty = new File("empty-macro-test.txt");
		Files.write(oEmpty.toPath(), new byte[0]);
		int iLevel = s_oController.getAccessManager().getAccessLevel();
		SwingUtilities.invokeLater(tool(oPlayer, "Configuration Download")::doClick);
		closeMessage("Warning: Ensure the drive is disabled before performing configuration download");
		choose(oEmpty);
		// An empty task on the event thread runs only after the tasks queued before it, so the
		// level is read after the chooser's result has been handled.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(iLevel, s_oController.getAccessManager().getAccessLevel());
	}

	@Test
	public void configurationDownloadOfAMacroFileEndingInsideAnArrayWritesNothing() throws Exception
	{
		CZalveViaPanel oPlayer = (CZalveViaPanel) newTab("Open Macro Player", "m_oTabbedPaneBottomRight");
		File oCut = new File("cut-macro-test.txt");
		// The file ends after the first element of array 5003, so the array is incomplete.
		Files.write(oCut.toPath(), "PARAM_WRITE\t3028\t6.5\nPARAM_WRITE\t5003\t10\n".getBytes());
		SwingUtilities.invokeLater(tool(oPlayer, "Configuration Download")::doClick);
		closeMessage("Warning: Ensure the drive is disabled before performing configuration download");
		choose(oCut);
		closeMessage("Could not load macro");
		SwingUtilities.invokeAndWait(() -> {});
		read(s_oController, 3028);
		// 6.5 as a little-endian float is 0000d040; its absence shows that even the complete line
		// before the cut was not written.
		assertFalse(driverLog().contains("WRITE 1 4 3028 0 0 0000d040"));
	}

	/** Double-clicks a row of the macro player and gives the dialog it opens. */
	private static Window macroDialog(JTable oTable, int iRow) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			Rectangle oCell = oTable.getCellRect(iRow, 0, true);
			// A single MOUSE_CLICKED event with click count 2, 2 px inside the cell, is what the
			// table treats as a double-click.
			oTable.dispatchEvent(new MouseEvent(oTable, MouseEvent.MOUSE_CLICKED, 0, 0, oCell.x + 2, oCell.y + 2, 2, false));
		});
		return dialog("Macro");
	}

	/** Clicks a toolbar button of the main window and gives the tab it adds. */
	private static Component newTab(String strToolTip, String strTabbedPane) throws Exception
	{
		click(find(s_oMainFrame, JButton.class, o -> strToolTip.equals(o.getToolTipText())));
		CUndockableTabbedPane oTabs = field(s_oMainFrame, strTabbedPane);
		// The tab just added is taken to be the last one in the pane.
		return oTabs.getComponentAt(oTabs.getTabCount() - 1);
	}

	private static AbstractButton tool(Component oPanel, String strToolTip)
	{
		return find((java.awt.Container) oPanel, AbstractButton.class, o -> strToolTip.equals(o.getToolTipText()));
	}
}

