/*
 * Runs the password dialog, the parameter database browser with its sorting and parameter dialogs,
 * and direct controller reads and writes against one "DS2000" window opened once for the class. UI
 * actions are posted to the event thread and checked by waiting on dialog fields or on the
 * driver's log. Controller requests go through the fixture's read and write, which wait up to ten
 * seconds for a reply. The access level lives in the shared controller's access manager, so a step
 * that raises it changes what later steps and tests may do.
 */
package TorneRix;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Controller.CControllerRequest;
import Controller.IController;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Password, parameter database browser and parameter dialog on "DS2000", and the rules they rest
 * on: value scaling, min/max and access-level refusal.
 */
public class CParameterDatabaseTest
{
	/**
	 * Shared by both tests, so state one leaves, such as the access level, is seen by the other.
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
	public void passwordRaisesAccessLevelAndDatabaseBrowserOpensParameterDialogs() throws Exception
	{
		// The browser is refused at the starting access level, so this open only shows a message
		// and adds no browser panel.
		open("Parameter Database", "PARAMETER_DATABASE");
		closeMessage("Insufficient access level to display parameter database!");
		assertNull(find(s_oMainFrame, CDravaVikPanel.class, o -> true));

		open("Password", "PASSWORD");
		Window oPasswordDlg = dialog("Controller Access Level");
		JPasswordField oPassword = find(oPasswordDlg, JPasswordField.class, o -> true);
		SwingUtilities.invokeAndWait(() -> oPassword.setText("wrong"));
		// A wrong password leaves the level at 0; level3 raises it to 3, and the dialog's level
		// field then shows 3.
		click(find(oPasswordDlg, JButton.class, o -> "Submit Password".equals(o.getText())));
		assertEquals(0, s_oController.getAccessManager().getAccessLevel());
		SwingUtilities.invokeAndWait(() -> oPassword.setText("level3"));
		click(find(oPasswordDlg, JButton.class, o -> "Submit Password".equals(o.getText())));
		assertEquals(3, s_oController.getAccessManager().getAccessLevel());
		assertNotNull(find(oPasswordDlg, JTextField.class, o -> "3".equals(o.getText())));
		click(find(oPasswordDlg, JButton.class, o -> "Close".equals(o.getText())));

		open("Parameter Database", "PARAMETER_DATABASE");
		JTable oTable = find(find(s_oMainFrame, CDravaVikPanel.class, o -> true), JTable.class, o -> true);
		// isSorted checks as many rows as the database holds; the table starts in number order.
		int iRows = DravaVik.CDravaVik.getInstance().getSize();
		assertTrue(iRows >= 15);
		assertTrue(isSorted(oTable, 1, iRows));
		// A click on the header over the first column sorts by name; the context menu's "Sort by
		// number" brings back the number order.
		SwingUtilities.invokeAndWait(() -> oTable.getTableHeader().dispatchEvent(new MouseEvent(oTable.getTableHeader(),
				MouseEvent.MOUSE_CLICKED, 0, 0, oTable.getCellRect(0, 0, true).x + 2, 2, 1, false)));
		assertTrue(isSorted(oTable, 0, iRows));
		// A right-button release with the popup-trigger flag set opens the table's menu, and
		// button() finds its items among the open windows.
		SwingUtilities.invokeAndWait(() -> oTable.dispatchEvent(new MouseEvent(oTable, MouseEvent.MOUSE_RELEASED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		click(button("Sort by number"));
		assertTrue(isSorted(oTable, 1, iRows));
		// "Sort by function" puts a row with an empty name first, here followed by ControlWord and
		// PeakCurrent.
		click(button("Sort by function"));
		assertEquals("", oTable.getValueAt(0, 0));
		assertEquals("ControlWord", oTable.getValueAt(1, 0));
		assertEquals("PeakCurrent", oTable.getValueAt(2, 0));

		// A FLOAT value: read, then written in decimal
		Window oDialog = parameterDialog(oTable, "3074");
		click(find(oDialog, JButton.class, o -> "Read".equals(o.getText())));
		waitFor(() -> "3000.0".equals(textField(oDialog, "m_oTextFieldRead").getText()), 5000);
		SwingUtilities.invokeAndWait(() -> textField(oDialog, "m_oTextFieldWrite").setText("1500"));
		click(find(oDialog, JButton.class, o -> "Write".equals(o.getText())));
		waitFor(() -> logged("WRITE 1 4 3074 0 0 0080bb44"), 5000);
		SwingUtilities.invokeAndWait(oDialog::dispose);

		// An integer value in Hex
		Window oHexDialog = parameterDialog(oTable, "2001");
		// With the format set to Hex, the write field takes 0x2c and the read field shows the
		// value back in that form; it goes out as 2c00, low byte first.
		SwingUtilities.invokeAndWait(() -> find(oHexDialog, JComboBox.class, o -> true).setSelectedItem("Hex"));
		SwingUtilities.invokeAndWait(() -> textField(oHexDialog, "m_oTextFieldWrite").setText("0x2c"));
		click(find(oHexDialog, JButton.class, o -> "Write".equals(o.getText())));
		waitFor(() -> logged("WRITE 1 2 2001 0 0 2c00"), 5000);
		click(find(oHexDialog, JButton.class, o -> "Read".equals(o.getText())));
		waitFor(() -> "0x2c".equals(textField(oHexDialog, "m_oTextFieldRead").getText()), 5000);
		SwingUtilities.invokeAndWait(oHexDialog::dispose);

		// An array through its tables
		Window oArrayDialog = parameterDialog(oTable, "5003");
		JTable[] aoTables = new JTable[2];
		// The first table found holds the read values and the second, any other table, the values
		// to write, both in column 1.
		aoTables[0] = find(oArrayDialog, JTable.class, o -> true);
		aoTables[1] = find(oArrayDialog, JTable.class, o -> o != aoTables[0]);
		click(find(oArrayDialog, JButton.class, o -> "Read".equals(o.getText())));
		waitFor(() -> "-40".equals(aoTables[0].getValueAt(3, 1)), 5000);
		// Rows 0 to 3 get 1 to 4, which the log shows as four two-byte values, 0100 0200 0300
		// 0400, low byte first.
		SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < 4; i++) aoTables[1].setValueAt(Integer.toString(i + 1), i, 1); });
		click(find(oArrayDialog, JButton.class, o -> "Write".equals(o.getText())));
		waitFor(() -> logged("WRITE 1 8 5003 0 0 0100020003000400"), 5000);
		SwingUtilities.invokeAndWait(oArrayDialog::dispose);

		// A PARAMETER value through its name combo
		Window oParameterDialog = parameterDialog(oTable, "5004");
		click(find(oParameterDialog, JButton.class, o -> "Read".equals(o.getText())));
		waitFor(() -> find(oParameterDialog, JTextField.class, o -> "MaxSpeed".equals(o.getText())) != null, 5000);
		// The name combo is the one with more than two items, which tells it apart from any
		// smaller combo box in the dialog; PeakCurrent is then picked by its text.
		JComboBox<?> oCombo = find(oParameterDialog, JComboBox.class, o -> o.getItemCount() > 2);
		SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < oCombo.getItemCount(); i++) if (oCombo.getItemAt(i).toString().equals("PeakCurrent")) oCombo.setSelectedIndex(i); });
		click(find(oParameterDialog, JButton.class, o -> "Write".equals(o.getText())));
		waitFor(() -> logged("WRITE 1 2 5004 0 0 d40b"), 5000);
		SwingUtilities.invokeAndWait(oParameterDialog::dispose);
	}

	@Test
	public void scaledValuesConvertBothWaysAndLimitsAndAccessLevelRefuseWrites() throws Exception
	{
		// Dialogs are suppressed for this test and turned back on at its end; refusals are checked
		// through the reply's error flag and status string.
		s_oController.setSuppressDialogs(true);
		// 5002 is scaled: 50.0 goes out as f401, that is 0x01f4 or 500, so the sent value is ten
		// times the shown one.
		assertEquals("45.3", read(s_oController, 5002).getValueString());
		assertFalse(write(s_oController, 5002, "50.0").getErrorFlag());
		assertTrue(driverLog().contains("WRITE 1 2 5002 0 0 f401"));

		// 2000 is outside 3028's range, so the reply carries the refusal and no write of 3028
		// reaches the driver.
		CControllerRequest oRefused = write(s_oController, 3028, "2000");
		assertTrue(oRefused.getErrorFlag());
		assertEquals("Attempting to write parameter value outside allowable range.", oRefused.getStatusString());
		assertFalse(driverLog().stream().anyMatch(o -> o.startsWith("WRITE 1 4 3028")));

		s_oController.getAccessManager().updatePassword("level2");
		CControllerRequest oDenied = new CControllerRequest();
		// At level 2 the write of 5006 gets no reply, so the listener fails if one arrives; the
		// read queued after it returns only once the controller has handled the write, so the log
		// check below is final.
		oDenied.initialiseParameterWriteRequest(o -> fail("a refused write has no reply"), 1, 5006, "10");
		s_oController.request(oDenied);
		read(s_oController, 5006);
		assertFalse(driverLog().stream().anyMatch(o -> o.startsWith("WRITE 1 4 5006")));
		// Level 3 lets the same write through.
		s_oController.getAccessManager().updatePassword("level3");
		assertFalse(write(s_oController, 5006, "10").getErrorFlag());
		assertTrue(driverLog().contains("WRITE 1 4 5006 0 0 00002041"));
		// The password is cleared before dialogs come back on, since the controller's state
		// carries over to the other test.
		s_oController.getAccessManager().updatePassword("");
		s_oController.setSuppressDialogs(false);
	}

	/** Whether the stand-in received the request. */
	static boolean logged(String strLine)
	{
		try
		{
			return driverLog().contains(strLine);
		}
		catch (java.io.IOException oException)
		{
			// An unreadable log counts as not yet logged, so waitFor keeps polling.
			return false;
		}
	}

	private static void open(String strLabel, String strType) throws Exception
	{
		// Posted, then followed by an empty call, so this returns once the open has run or has
		// stopped in a modal box such as the refusal message.
		SwingUtilities.invokeLater(() -> s_oMainFrame.getActiveNavigator().open(strLabel, strType, "-", 0, ""));
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The showing dialog with the title. */
	static Window dialog(String strTitle) throws Exception
	{
		// showingWindow searches a window's components, so a match is in practice a component
		// whose parent is the dialog with that title, e.g. its root pane.
		return showingWindow(Component.class, o -> o instanceof Dialog && strTitle.equals(((Dialog) o).getTitle()) || o.getParent() instanceof Dialog && strTitle.equals(((Dialog) o.getParent()).getTitle()));
	}

	/** Double-clicks the row of the parameter and gives the dialog it opens. */
	private static Window parameterDialog(JTable oTable, String strNumber) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Each row whose number column matches gets a double click (click count 2) on its name
			// cell; with no match nothing is sent, and showingWindow times out after ten seconds.
			for (int iRow = 0; iRow < oTable.getRowCount(); iRow++)
			{
				if (strNumber.equals(oTable.getValueAt(iRow, 1)))
				{
					Rectangle oCell = oTable.getCellRect(iRow, 0, true);
					oTable.dispatchEvent(new MouseEvent(oTable, MouseEvent.MOUSE_CLICKED, 0, 0, oCell.x + 2, oCell.y + 2, 2, false));
				}
			}
		});
		// The dialog is found by a text field inside a dialog window that shows the parameter
		// number.
		return showingWindow(JTextField.class, o -> strNumber.equals(o.getText()) && SwingUtilities.getWindowAncestor(o) instanceof Dialog);
	}

	/** A private field of an object, e.g. a dialog's text field. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object oObject, String strName)
	{
		try
		{
			// getDeclaredField looks only at the runtime class itself, so a field declared in a
			// superclass is not found and ends in an AssertionError.
			java.lang.reflect.Field oField = oObject.getClass().getDeclaredField(strName);
			oField.setAccessible(true);
			return (T) oField.get(oObject);
		}
		catch (ReflectiveOperationException oException)
		{
			throw new AssertionError(oException);
		}
	}

	private static JTextField textField(Object oObject, String strName)
	{
		return field(oObject, strName);
	}

	/** Whether the table's first rows are in order by the column: names as text, numbers as numbers. */
	private static boolean isSorted(JTable oTable, int iColumn, int iRows)
	{
		// Column 1 is compared as integers, so 9 comes before 10, and other columns as text
		// ignoring case; every value must be a String, or the cast throws.
		for (int i = 1; i < iRows; i++)
		{
			String strPrevious = (String) oTable.getValueAt(i - 1, iColumn);
			String strNext = (String) oTable.getValueAt(i, iColumn);
			if (iColumn == 1 ? Integer.parseInt(strPrevious) > Integer.parseInt(strNext) : strPrevious.compareToIgnoreCase(strNext) > 0)
			{
				return false;
			}
		}
		return true;
	}
}
