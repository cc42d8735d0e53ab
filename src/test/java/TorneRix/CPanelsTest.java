/*
 * Drives the "DS2000" program through its Swing components and checks each action against the
 * request lines that the driver appends to its log. Most steps post a UI event, then poll that log
 * or a field's text until the expected line or value appears or five seconds pass. Each test's
 * window comes from the fixture, which closes earlier windows and restarts the driver and its log,
 * and the class-wide teardown stops the last driver. Component lookups go depth-first through the
 * window, so a test that picks a control by index depends on that order.
 */
package TorneRix;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import Custom.CDS2000CombinedLimitsPanel;

import TorneRix.Controls.CArrayTableControl;
import TorneRix.Controls.CComboBoxControl;
import TorneRix.Controls.CEditControl;
import TorneRix.Controls.CParameterNumberComboBoxControl;
import TorneRix.Controls.CParameterNumberTextFieldControl;
import TorneRix.Controls.CPasswordControl;
import TorneRix.Controls.CStringControl;
import TorneRix.ScopeMicroDS.CScopeMicroDSPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * XML panels, the graphic panel, basic drive setup, the toolbar buttons and the macro buttons of
 * the "DS2000" configuration, opened from the navigator tree and the toolbar as a user does.
 */
public class CPanelsTest
{
	/**
	 * JUnit builds a new instance for each test, so this starts null in every test; a test that
	 * needs setup before any panel opens the window itself, and otherwise openLeaf opens it on
	 * first use.
	 */
	private CMainFrame m_oMainFrame;

	@AfterClass
	public static void tearDown() throws Exception
	{
		// Stops the driver that the last test's window started, since openMainFrame only stops the
		// driver of the window before it.
		stopDriver();
	}

	/**
	 * Lets the requests a test left queued reach the stand-in before the next test closes the
	 * socket; the status field's reads of 4012 and 4013 go on all the time and don't count.
	 */
	@After
	public void settle() throws Exception
	{
		// Starting at -1 makes the loop run at least once; it ends when two counts taken 500 ms
		// apart match, e.g. 12 then 12 ends it after one sleep, while 12 then 14 keeps it going.
		long lSize = -1;
		while (lSize != log().stream().filter(strLine -> !strLine.matches("READ 1 2 401[23] 0 0 .*")).count())
		{
			lSize = log().stream().filter(strLine -> !strLine.matches("READ 1 2 401[23] 0 0 .*")).count();
			Thread.sleep(500);
		}
	}

	@Test
	public void xmlPanelLeafReadsEveryControlAndWritesOnEnterAndSelection() throws Exception
	{
		Container oPanel = openLeaf("Drive Panel");
		// Depth-first order of the panel's components decides which edit box is index 0 and which
		// is index 1; the checks expect the first to show a decimal value and the second a hex
		// one.
		List<CEditControl> oEdits = all(oPanel, CEditControl.class);
		// Waiting for the read of 2041 gives the panel's reads time to come back before the fields
		// are compared.
		waitForLog("READ 1 2 2041 0 0 d40b");
		assertEquals("3000.0", oEdits.get(0).getText());
		assertEquals("0xa5", oEdits.get(1).getText());
		assertEquals("1234", new String(find(oPanel, CPasswordControl.class, o -> true).getPassword()));
		assertEquals("Velocity", find(oPanel, CComboBoxControl.class, o -> true).getSelectedItem().toString());
		JTable oTable = find(find(oPanel, CArrayTableControl.class, o -> true), JTable.class, o -> true);
		assertEquals("-20", oTable.getValueAt(1, 1).toString());
		assertEquals("DS2000", find(oPanel, CStringControl.class, o -> true).getText());
		assertEquals("MaxSpeed", find(oPanel, CParameterNumberTextFieldControl.class, o -> true).getText());
		assertTrue(find(oPanel, CParameterNumberComboBoxControl.class, o -> true).getSelectedItem().toString().contains("PeakCurrent"));
		assertNotNull(find(oPanel, JTextField.class, o -> "Disabled".equals(o.getText()) && !o.isEnabled()));

		// Enter on the first edit box sends the write, and the box then shows the value in its
		// read form, 2500 becoming 2500.0.
		enter(oEdits.get(0), "2500");
		waitForLog("WRITE 1 4 3074 0 0 00401c45");
		waitForText(oEdits.get(0), "2500.0");

		CComboBoxControl oCombo = find(oPanel, CComboBoxControl.class, o -> true);
		// Posted rather than run with invokeAndWait, because the selection raises a modal message
		// box that holds the call until closeMessage presses OK; the write of index 2 is expected
		// once that box has closed.
		SwingUtilities.invokeLater(() -> oCombo.setSelectedIndex(2));
		closeMessage("Check the position loop gains before enabling the drive.");
		waitForLog("WRITE 1 2 2002 0 0 0200");
	}

	@Test
	public void sortingTheParameterNumberComboWritesNothing() throws Exception
	{
		Container oPanel = openLeaf("Drive Panel");
		CParameterNumberComboBoxControl oCombo = find(oPanel, CParameterNumberComboBoxControl.class, o -> true);
		waitForLog("READ 1 2 2041 0 0 d40b");
		// the controller answers in turn, so the combo box has taken its read value by now
		read(m_oMainFrame.getActiveController(), 2041);
		// A right-button press with the popup-trigger flag set opens the combo box's context menu,
		// and button() then finds its "Sort by number" item among the open windows.
		SwingUtilities.invokeAndWait(() -> oCombo.dispatchEvent(new MouseEvent(oCombo, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		click(button("Sort by number"));
		// A second read queued after the sort makes any write the sort had queued reach the log
		// first, so the count of writes below is final.
		read(m_oMainFrame.getActiveController(), 2041);
		assertEquals(0, count("WRITE 1 2 2041 "));
	}

	@Test
	public void hexEditBoxShowsHexAndTakes0xInput() throws Exception
	{
		// Index 1 is the hex edit box in the panel's depth-first component order.
		CEditControl oHex = all(openLeaf("Drive Panel"), CEditControl.class).get(1);
		waitForText(oHex, "0xa5");
		// Input with the 0x prefix is taken as hex: 0x1F3 goes out as f301, low byte first, and
		// comes back shown in lower case.
		enter(oHex, "0x1F3");
		waitForLog("WRITE 1 2 2010 0 0 f301");
		waitForText(oHex, "0x1f3");
		// Input without the prefix is taken as decimal: 12 goes out as 0c00 and is shown as 0xc.
		enter(oHex, "12");
		waitForLog("WRITE 1 2 2010 0 0 0c00");
		waitForText(oHex, "0xc");
	}

	@Test
	public void hyperlinksOpenTheirXmlAndCustomPanels() throws Exception
	{
		Container oPanel = openLeaf("Drive Panel");
		// The hyperlink replaces the current panel, and the second link is looked up in the Drive
		// Panel container captured before the first click.
		click(find(oPanel, AbstractButton.class, o -> "Limits...".equals(o.getText())));
		assertEquals("Limits", ((CXMLGeneratedPanel) m_oMainFrame.getCurrentPanel()).getDialogTitle());
		waitForLog("READ 1 4 3028 0 0 00001041");
		click(find(oPanel, AbstractButton.class, o -> "Combined Limits...".equals(o.getText())));
		assertTrue(m_oMainFrame.getCurrentPanel() instanceof CDS2000CombinedLimitsPanel);
	}

	@Test
	public void bitModifyChangeSetsExactlyThatBit() throws Exception
	{
		// Opened here, ahead of openLeaf, so 2001 can be set to 40 before the panel reads it; 40
		// is 0x28, which the read below shows as 2800.
		m_oMainFrame = openMainFrame(DS2000_OPTIONS);
		assertFalse(write(m_oMainFrame.getActiveController(), 2001, "40").getErrorFlag());
		Container oPanel = openLeaf("Drive Panel");
		JComboBox<?> oBit = find(oPanel, JComboBox.class, o -> "Digital".equals(o.getSelectedItem()));
		waitForLog("READ 1 2 2001 0 0 2800");
		// Index 1 adds one bit to the read 0x28, giving 0x2c (2c00); index 0 takes it away again,
		// giving back 2800.
		SwingUtilities.invokeAndWait(() -> oBit.setSelectedIndex(1));
		waitForLog("WRITE 1 2 2001 0 0 2c00");
		SwingUtilities.invokeAndWait(() -> oBit.setSelectedIndex(0));
		waitForLog("WRITE 1 2 2001 0 0 2800");
	}

	@Test
	public void xmlPanelToolbarReadsWritesAndUpdatesContinuously() throws Exception
	{
		Container oPanel = openLeaf("Limits");
		CEditControl oPeak = find(oPanel, CEditControl.class, o -> true);
		// Waiting for 9.0 lets the panel's opening read finish, so the count taken next grows only
		// by the toolbar's own read.
		waitForText(oPeak, "9.0");
		int iReads = count("READ 1 4 3028 ");
		click(tooltip(oPanel, "Read All"));
		waitFor(() -> count("READ 1 4 3028 ") == iReads + 1, 5000);

		// The text is set without Enter, so nothing is written until Write All sends the box's
		// value.
		SwingUtilities.invokeAndWait(() -> oPeak.setText("7"));
		click(tooltip(oPanel, "Write All"));
		waitForLog("WRITE 1 4 3028 0 0 0000e040");
		assertEquals(0, count("WRITE 1 4 3085 "));

		AbstractButton oContinuous = tooltip(oPanel, "Continuous Update");
		click(oContinuous);
		int iPolled = count("READ 1 4 3028 ");
		// While continuous update is on, 3028 is read again and again; three more reads within
		// five seconds show the polling runs.
		waitFor(() -> count("READ 1 4 3028 ") >= iPolled + 3, 5000);
		click(oContinuous);
		// The first pause lets a read already under way when polling stopped reach the log; the
		// count must then stay the same across the second pause.
		Thread.sleep(700);
		int iStopped = count("READ 1 4 3028 ");
		Thread.sleep(700);
		assertEquals(iStopped, count("READ 1 4 3028 "));
	}

	@Test
	public void leafAboveTheAccessLevelIsRefused() throws Exception
	{
		m_oMainFrame = openMainFrame(DS2000_OPTIONS);
		// openLeaf returns while the refusal's modal box is up, because that box runs the empty
		// call; no panel is then current and no request naming 5083 reaches the driver.
		openLeaf("Service");
		closeMessage("Insufficient access level to display panel!");
		assertNull(m_oMainFrame.getCurrentPanel());
		assertFalse(driverLog().stream().anyMatch(o -> o.contains(" 5083 ")));
	}

	@Test
	public void graphicPanelShowsItsImageAndHotspotOpensItsPanel() throws Exception
	{
		Container oPanel = openLeaf("Overview");
		assertTrue(oPanel instanceof CGraphicXMLGeneratedPanel);
		// The graphic is shown as a label with a 300-pixel-wide icon, and each hotspot is a panel
		// whose tooltip names the panel a click on it opens.
		assertNotNull(find(oPanel, JLabel.class, o -> o.getIcon() != null && o.getIcon().getIconWidth() == 300));
		JPanel oHotspot = find(oPanel, JPanel.class, o -> "Limits".equals(o.getToolTipText()));
		SwingUtilities.invokeAndWait(() -> oHotspot.dispatchEvent(new MouseEvent(oHotspot, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		assertEquals("Limits", ((CXMLGeneratedPanel) m_oMainFrame.getCurrentPanel()).getDialogTitle());
		waitForLog("READ 1 4 3028 0 0 00001041");
	}

	@Test
	public void basicDriveSetupStepsWritingEachStepOnNext() throws Exception
	{
		m_oMainFrame = openMainFrame(DS2000_OPTIONS);
		// The toolbar button opens the first setup step, whose first edit box shows 9.0 as the
		// Limits panel's does.
		click(tooltip(m_oMainFrame, "Basic Drive Setup"));
		CEditControl oPeak = find((Container) m_oMainFrame.getCurrentPanel(), CEditControl.class, o -> true);
		waitForText(oPeak, "9.0");
		SwingUtilities.invokeAndWait(() -> oPeak.setText("7"));
		// The same Next button is used on each step and writes the step's values before moving on,
		// so the 3028 write precedes the combined limits step and the 6121 write precedes the
		// graphic step, the last one, where Next is disabled.
		AbstractButton oNext = button("Next >");
		click(oNext);
		waitForLog("WRITE 1 4 3028 0 0 0000e040");
		assertTrue(m_oMainFrame.getCurrentPanel() instanceof CDS2000CombinedLimitsPanel);
		waitForLog("READ 1 2 6121 0 0 0000");
		click(oNext);
		waitForLog("WRITE 1 2 6121 0 0 0000");
		assertTrue(m_oMainFrame.getCurrentPanel() instanceof CGraphicXMLGeneratedPanel);
		assertFalse(oNext.isEnabled());
		// Previous goes back one step; Close ends the setup and leaves no current panel.
		click(button("< Previous"));
		assertTrue(m_oMainFrame.getCurrentPanel() instanceof CDS2000CombinedLimitsPanel);
		click(button("Close"));
		assertNull(m_oMainFrame.getCurrentPanel());
	}

	@Test
	public void toolbarButtonsActOnTheStandIn() throws Exception
	{
		m_oMainFrame = openMainFrame(DS2000_OPTIONS);
		// 2001 is set to 36, 0x24, with bit 3 clear; enabling sets it, 0x2c (2c00), and disabling
		// clears it, 0x24 (2400).
		assertFalse(write(m_oMainFrame.getActiveController(), 2001, "36").getErrorFlag());
		click(tooltip(m_oMainFrame, "Enable the drive (2001 bit 3 on)"));
		waitForLog("WRITE 1 2 2001 0 0 2c00");
		click(tooltip(m_oMainFrame, "Disable the drive (2001 bit 3 off)"));
		waitForLog("WRITE 1 2 2001 0 0 2400");
		// Other reads of 2001 may already be in the log, so the count is taken first and only an
		// increase is asserted.
		int iReads = count("READ 1 2 2001 ");
		click(tooltip(m_oMainFrame, "Read the drive status word (2001)"));
		waitFor(() -> count("READ 1 2 2001 ") > iReads, 5000);
		click(tooltip(m_oMainFrame, "Save the parameters (2003 = 1)"));
		waitForLog("WRITE 1 2 2003 0 0 0100");
		click(tooltip(m_oMainFrame, "Drive Panel"));
		assertEquals("Drive Panel", ((CXMLGeneratedPanel) m_oMainFrame.getCurrentPanel()).getDialogTitle());
		click(tooltip(m_oMainFrame, "Combined Limits"));
		assertTrue(m_oMainFrame.getCurrentPanel() instanceof CDS2000CombinedLimitsPanel);
		click(tooltip(m_oMainFrame, "Stop the scope mode"));
		waitForLog("WRITE 1 2 6043 0 0 0000");
		click(tooltip(m_oMainFrame, "Scope"));
		// The scope opens a window of its own, found by its CScopeMicroDSPanel, and reads 4016 on
		// opening.
		Window oScope = showingWindow(CScopeMicroDSPanel.class, o -> true);
		waitForLog("READ 1 2 4016 0 0 0200");
		// The window first gets a closing event, as a user's close would send, and is then
		// disposed.
		SwingUtilities.invokeAndWait(() -> oScope.dispatchEvent(new WindowEvent(oScope, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(oScope::dispose);
	}

	@Test
	public void macroButtonsPlayTheirFiles() throws Exception
	{
		Container oPanel = openLeaf("Drive Panel");
		// The macro writes 3074, then the 2020 array, and reads 3074 back; indexOf and lastIndexOf
		// check that order in the log, not just that the lines are there.
		click(find(oPanel, AbstractButton.class, o -> "Play Defaults".equals(o.getText())));
		closeMessage("Panel defaults written");
		List<String> oLog = driverLog();
		int iWrite = oLog.indexOf("WRITE 1 4 3074 0 0 00401c45");
		assertTrue(iWrite >= 0);
		assertTrue(oLog.indexOf("WRITE 1 8 2020 0 0 0100020003000400") > iWrite);
		assertTrue(oLog.lastIndexOf("READ 1 4 3074 0 0 00401c45") > iWrite);

		// Posted because the macro ends with a modal message box that closeMessage answers; its
		// write and read of 3028 are expected in the log once that box is closed.
		SwingUtilities.invokeLater(tooltip(m_oMainFrame, "Play the peak current macro")::doClick);
		closeMessage("Peak current set to 6 A");
		assertTrue(driverLog().contains("WRITE 1 4 3028 0 0 0000c040"));
		assertTrue(driverLog().contains("READ 1 4 3028 0 0 0000c040"));
	}

	/**
	 * Opens a navigator leaf as a user does, by selecting it and pressing Enter, and gives the
	 * top-right panel.
	 */
	private Container openLeaf(String strLabel) throws Exception
	{
		// Opens DS2000 on first use, so a test that needs other setup before its first leaf must
		// open the window itself.
		if (m_oMainFrame == null)
		{
			m_oMainFrame = openMainFrame(DS2000_OPTIONS);
		}
		JTree oTree = find(m_oMainFrame, JTree.class, o -> true);
		Runnable oOpen = () -> {
			// Every node is visited breadth-first and each one with the label is selected in turn,
			// so the last match in that order is the one Enter opens.
			Enumeration<?> oNodes = ((DefaultMutableTreeNode) oTree.getModel().getRoot()).breadthFirstEnumeration();
			while (oNodes.hasMoreElements())
			{
				DefaultMutableTreeNode oNode = (DefaultMutableTreeNode) oNodes.nextElement();
				if (strLabel.equals(oNode.toString()))
				{
					oTree.setSelectionPath(new TreePath(oNode.getPath()));
				}
			}
			// Enter is sent even when no node has the label.
			oTree.dispatchEvent(new KeyEvent(oTree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		};
		// a message box on the way waits for the user, but lets the empty call through
		SwingUtilities.invokeLater(oOpen);
		SwingUtilities.invokeAndWait(() -> {});
		// Null when the leaf was refused or nothing opened.
		return (Container) m_oMainFrame.getCurrentPanel();
	}

	private static void enter(JTextField oField, String strText) throws Exception
	{
		// Text and Enter go in one event-thread task, so the control handles Enter on exactly this
		// text.
		SwingUtilities.invokeAndWait(() -> {
			oField.setText(strText);
			oField.dispatchEvent(new KeyEvent(oField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	private static AbstractButton tooltip(Container oContainer, String strToolTip)
	{
		// The first button in depth-first order with that tooltip, or null if there is none.
		return find(oContainer, AbstractButton.class, o -> strToolTip.equals(o.getToolTipText()));
	}

	private static void waitForText(JTextComponent oField, String strText) throws Exception
	{
		waitFor(() -> strText.equals(oField.getText()), 5000);
	}

	private static void waitForLog(String strLine) throws Exception
	{
		try
		{
			waitFor(() -> log().contains(strLine), 5000);
		}
		catch (AssertionError oError)
		{
			// The timeout is rethrown with the expected line, the whole log and the time, to show
			// what the driver did receive.
			throw new AssertionError(strLine + " not in " + log() + " (" + System.currentTimeMillis() + ")");
		}
	}

	private static int count(String strPrefix)
	{
		// Callers end the prefix with a space so that, e.g., "READ 1 4 3028 " doesn't also count a
		// parameter number that starts with 3028.
		return (int) log().stream().filter(o -> o.startsWith(strPrefix)).count();
	}

	private static List<String> log()
	{
		try
		{
			// Turns the checked IOException into an AssertionError so the log can be read inside
			// lambdas such as waitFor's condition.
			return driverLog();
		}
		catch (java.io.IOException oException)
		{
			throw new AssertionError(oException);
		}
	}

	private static <T extends Component> List<T> all(Container oContainer, Class<T> oClass)
	{
		List<T> oFound = new ArrayList<T>();
		// ArrayList.add returns true, so the test is always false and find walks the whole tree,
		// nested matches included, adding each instance in depth-first order.
		find(oContainer, oClass, o -> !oFound.add(o));
		return oFound;
	}
}
