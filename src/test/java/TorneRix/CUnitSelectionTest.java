/*
 * Exercises DS2000's Unit Selection dialog on copies. It copies the units file to units-test.txt,
 * writes an options file naming that copy, and opens the main window with it. The test adds a
 * current unit, removes a velocity unit, picks degF for temperature and presses Ok. It then checks
 * the rewritten copy line by line, and reads and writes values through the controller in the
 * chosen units.
 */
package TorneRix;

import static TorneRix.CParameterDatabaseTest.dialog;
import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.IController;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Unit selection on "DS2000", run on a copy of the units file that a copy of the options names,
 * so that the tracked file stays as it is.
 */
public class CUnitSelectionTest
{
	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void okRewritesUnitsFileAndValuesShowInChosenUnit() throws Exception
	{
		File oUnits = new File("units-test.txt");
		// REPLACE_EXISTING overwrites a copy left by an earlier run.
		Files.copy(new File("../data/configurations/DS2000/UnitsDS2000.txt").toPath(), oUnits.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String strOptions = new String(Files.readAllBytes(new File(DS2000_OPTIONS).toPath()), "UTF-8");
		// Only the units path in the options text changes, so every other option stays as in
		// DS2000_OPTIONS.
		Files.write(new File("options-units-test.xml").toPath(), strOptions.replace("../data/configurations/DS2000/UnitsDS2000.txt", "units-test.txt").getBytes("UTF-8"));
		CMainFrame oMainFrame = openMainFrame("options-units-test.xml");
		IController oController = oMainFrame.getActiveController();
		oController.setSuppressDialogs(true);

		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Units", "UNIT_SELECTION", "-", 0, ""));
		Window oDialog = dialog("Unit Selection");
		// The types list is the one whose first entry is NOUNIT; the unit list is whichever other
		// list is found.
		JList<?> oTypes = find(oDialog, JList.class, o -> o.getModel().getSize() > 0 && "NOUNIT".equals(o.getModel().getElementAt(0)));
		JList<?> oUnitList = find(oDialog, JList.class, o -> o != oTypes);
		select(oTypes, "CURRENT");
		select(oUnitList, "mA");
		// invokeLater leaves the test thread free to find the Add Unit dialog while the click's
		// action runs.
		SwingUtilities.invokeLater(() -> find(oDialog, JButton.class, o -> "Add Unit".equals(o.getText())).doClick());
		Window oAddDialog = dialog("Add Unit");
		List<JTextField> oFields = new ArrayList<JTextField>();
		// The predicate adds each field it is given and answers false, so the search goes on and
		// collects every field it meets, in the order met.
		find(oAddDialog, JTextField.class, o -> !oFields.add(o));
		// In field order: name, factor, offset, which come back in the uA line below as 1000000.0
		// and 0.0.
		SwingUtilities.invokeAndWait(() -> { oFields.get(0).setText("uA"); oFields.get(1).setText("1000000.0"); oFields.get(2).setText("0.0"); });
		click(find(oAddDialog, JButton.class, o -> "Ok".equals(o.getText())));
		select(oTypes, "VELOCITY");
		select(oUnitList, "rps");
		click(find(oDialog, JButton.class, o -> "Remove Unit".equals(o.getText())));
		select(oTypes, "TEMPERATURE");
		select(oUnitList, "degF");
		click(find(oDialog, JButton.class, o -> "Ok".equals(o.getText())));

		List<String> oLines = new ArrayList<String>();
		for (String strLine : Files.readAllLines(oUnits.toPath()))
		{
			// Collapses runs of whitespace so the column padding in the file does not matter.
			oLines.add(String.join(" ", strLine.trim().split("\\s+")));
		}
		// One unit added and one removed leave eight lines.
		assertEquals(8, oLines.size());
		assertTrue(oLines.contains("CURRENT A - * - 1.0 0.0"));
		assertTrue(oLines.contains("CURRENT mA * - - 1000.0 0.0"));
		assertTrue(oLines.contains("CURRENT uA - - * 1000000.0 0.0"));
		assertTrue(oLines.contains("VELOCITY rpm * * - 1.0 0.0"));
		assertTrue(oLines.contains("TEMPERATURE degF * - * 1.8 32.0"));

		// Values read and written in the chosen units; the limits stay in the database's units
		assertEquals("9000.000", read(oController, 3028).getValueString());
		assertEquals("113.5", read(oController, 5002).getValueString());
		assertFalse(write(oController, 3028, "5000").getErrorFlag());
		// 5000 mA reaches the drive divided by the mA factor 1000, as the float 5.0 (0000a040,
		// little-endian).
		assertTrue(driverLog().contains("WRITE 1 4 3028 0 0 0000a040"));
		assertFalse(write(oController, 5002, "122.0").getErrorFlag());
		assertTrue(driverLog().contains("WRITE 1 2 5002 0 0 f401"));
		// 2000000 mA is 2000 in the database's unit, which the limits reject with the error flag
		// set.
		assertTrue(write(oController, 3028, "2000000").getErrorFlag());
	}

	/**
	 * Selects on the event thread the entry of the list equal to strValue.
	 */
	private static void select(JList<?> oList, String strValue) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < oList.getModel().getSize(); i++)
			{
				// Uses equals, so only an exact match is selected; with no match, the selection
				// stays as it was.
				if (strValue.equals(oList.getModel().getElementAt(i)))
				{
					oList.setSelectedIndex(i);
				}
			}
		});
	}
}
