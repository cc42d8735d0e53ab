/*
 * Exercises the DS2000 custom panels through the navigator, checking each one against the drive
 * values and the driver log. Every test opens a fresh main frame, opens a leaf through the active
 * navigator and finds fields by the text they show. A panel opened from a button is checked
 * through the frame's current panel, and select brings the original tab back before the next
 * click. Writes are confirmed by waiting for their WRITE line, whose value bytes are hex in
 * little-endian order. Values a panel refuses are checked by closing the range message and making
 * sure the line never appears.
 */
package Custom;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import TorneRix.CMainFrame;
import TorneRix.IDockablePanel;

import java.awt.Container;
import java.awt.Window;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The DS2000 custom panels, opened from the "Drive Panels" node of the DS2000 navigator, on the
 * values of the drive stand-in (stubs/driver/DriveValues.txt).
 */
public class CDS2000PanelsTest
{
	/**
	 * Replaced before each test by openProgram.
	 */
	private CMainFrame m_oMainFrame;

	@Before
	public void openProgram() throws Exception
	{
		m_oMainFrame = openMainFrame(DS2000_OPTIONS);
	}

	/** Lets the panels' requests finish before the next test closes the socket under them. */
	@After
	public void finishRequests() throws Exception
	{
		// Two round trips on the active controller give requests already sent by the panels time
		// to be answered before the next test starts.
		for (int i = 0; i < 2; i++)
		{
			read(m_oMainFrame.getActiveController(), 2001);
		}
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void buttonPanelShowsMotorAndDriveSizeAndOpensItsFivePanels() throws Exception
	{
		// The name and the drive size fields fill in from the drive, so waiting on them shows that
		// the panel's reads finished.
		Container oPanel = open("Drive", "PANEL_CLASS", "Custom.CDS2000ButtonPanel");
		field(oPanel, "STD_A030");
		field(oPanel, "3/9 A");
		// Each pair holds a button's tooltip and the end of the node label of the panel that
		// button opens.
		String[][] astrButtons = { { "Reference Source", "Reference Source" }, { "Tuning", "Tuning" }, { "Limits", "Combined Limits" },
				{ "Motor", "Standard Motors" }, { "Encoder", "Motor Position Feedback" } };
		for (String[] astrButton : astrButtons)
		{
			click(find(oPanel, AbstractButton.class, o -> astrButton[0].equals(o.getToolTipText())));
			assertTrue(currentPanel().getNodeLabel().endsWith(astrButton[1]));
			// Each button opens another tab, so the button panel must be brought back to the front
			// before the next click.
			select(oPanel);
		}
	}

	@Test
	public void macroButtonPanelOpensTheMacroPanels() throws Exception
	{
		Container oPanel = open("Macro Drive", "PANEL_CLASS", "Custom.CDS2000MacroButtonPanel");
		field(oPanel, "STD_A030");
		field(oPanel, "3/9 A");
		click(find(oPanel, AbstractButton.class, o -> "Reference Source".equals(o.getToolTipText())));
		assertTrue(currentPanel() instanceof CDS2000MacroReferenceSourcePanel);
		select(oPanel);
		click(find(oPanel, AbstractButton.class, o -> "Tuning".equals(o.getToolTipText())));
		// The tuning panel is recognised by a field showing 2.0 rather than by its class.
		field((Container) currentPanel(), "2.0");
		select(oPanel);
		click(find(oPanel, AbstractButton.class, o -> "Limits".equals(o.getToolTipText())));
		assertTrue(currentPanel() instanceof CDS2000MacroCombinedLimitsPanel);
	}

	@Test
	public void combinedLimitsReadsWritesAndRefusesAValueAboveItsBound() throws Exception
	{
		Container oPanel = open("Combined Limits", "PANEL_CLASS", "Custom.CDS2000CombinedLimitsPanel");
		// Fields are found by the values the drive reports: 3000.0 for maximum speed and 9.0 for
		// maximum current.
		JTextField oMaxSpeed = field(oPanel, "3000.0");
		JTextField oMaxCurrent = field(oPanel, "9.0");
		field(oPanel, "100.0");
		setText(oMaxSpeed, "2500");
		click(button("Write All"));
		waitForLog("WRITE 1 4 3074 0 0 " + hexFloat(2500));
		// Write All goes on after 3074, so this line shows that the whole write ran.
		waitForLog("WRITE 1 2 6134 0 0 0100");

		// 5048 (18 A) caps the current.
		setText(oMaxCurrent, "20");
		// invokeLater because the click shows the range message, which this thread must close.
		SwingUtilities.invokeLater(button("Write All")::doClick);
		closeMessage("Error: Attempting to write parameter value outside allowable range.");
		// The rest of Write All still runs, but 3028 with the refused 20 A never reaches the
		// drive.
		waitForLog("WRITE 1 2 6121 0 0 0000");
		assertFalse(driverLog().contains("WRITE 1 4 3028 0 0 " + hexFloat(20)));
	}

	@Test
	public void basicDriveSetupNextWritesEachLimitsPanel() throws Exception
	{
		open("Drive Panels Setup", "BASIC_DRIVE_SETUP", "BasicDriveSetupDS2000Panels.xml");
		assertTrue(currentPanel() instanceof CDS2000MacroReferenceSourcePanel);
		// Next writes the shown panel's 2001 value before it moves on.
		click(button("Next >"));
		waitForLog("WRITE 1 2 2001 0 0 0000");
		Container oLimits = (Container) currentPanel();
		assertTrue(oLimits instanceof CDS2000CombinedLimitsPanel);
		field(oLimits, "100.0");
		// The 2000 written here is what the next panel reads back, which is why it is then found
		// as 2000.0 and set to 1500.
		setText(field(oLimits, "3000.0"), "2000");
		click(button("Next >"));
		waitForLog("WRITE 1 4 3074 0 0 " + hexFloat(2000));
		Container oMacroLimits = (Container) currentPanel();
		assertTrue(oMacroLimits instanceof CDS2000MacroCombinedLimitsPanel);
		field(oMacroLimits, "100.0");
		setText(field(oMacroLimits, "2000.0"), "1500");
		click(button("Next >"));
		waitForLog("WRITE 1 4 3074 0 0 " + hexFloat(1500));
		assertTrue(currentPanel() instanceof CDS2000RegenResistorPanel);
	}

	@Test
	public void referenceSourceSwitchSetsOnlyBit2AndEnablesTheMatchingLink() throws Exception
	{
		// 33 is 0x0021, logged little-endian as 2100; it starts with bit 2 clear, so the digital
		// link is enabled.
		assertFalse(write(m_oMainFrame.getActiveController(), 2001, "33").getErrorFlag());
		Container oPanel = open("Reference Source", "PANEL_CLASS", "Custom.CDS2000ReferenceSourcePanel");
		AbstractButton oAnalog = find(oPanel, AbstractButton.class, o -> "Setup Analog Input...".equals(o.getText()));
		AbstractButton oDigital = find(oPanel, AbstractButton.class, o -> "Setup Digital Input...".equals(o.getText()));
		waitFor(() -> oDigital.isEnabled() && !oAnalog.isEnabled(), 5000);
		JComboBox<?> oSource = find(oPanel, JComboBox.class, o -> true);
		SwingUtilities.invokeAndWait(() -> oSource.setSelectedItem("Analog"));
		// Analog sets bit 2: 33 + 4 = 37 = 0x0025, logged as 2500; the other bits are kept.
		waitForLog("WRITE 1 2 2001 0 0 2500");
		waitFor(() -> oAnalog.isEnabled() && !oDigital.isEnabled(), 5000);
		click(oAnalog);
		assertEquals("Analog Input", currentPanel().getNodeLabel());
		select(oPanel);
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> oSource.setSelectedItem("Digital"));
		// Digital clears bit 2 again, giving back 33, logged as 2100.
		waitForLog("WRITE 1 2 2001 0 0 2100");
		waitFor(() -> oDigital.isEnabled() && !oAnalog.isEnabled(), 5000);
		click(oDigital);
		assertTrue(currentPanel() instanceof CDS2000DigitalInputPanel);
	}

	@Test
	public void vfReferenceSourceLinksOpenTheVfPanels() throws Exception
	{
		Container oPanel = open("VF Reference Source", "PANEL_CLASS", "Custom.CDS2000VFReferenceSourcePanel");
		AbstractButton oAnalog = find(oPanel, AbstractButton.class, o -> "Setup Analog Input...".equals(o.getText()));
		AbstractButton oDigital = find(oPanel, AbstractButton.class, o -> "Setup Digital Input...".equals(o.getText()));
		waitFor(() -> oDigital.isEnabled() && !oAnalog.isEnabled(), 5000);
		click(oDigital);
		assertEquals("Digital Input", currentPanel().getNodeLabel());
		field((Container) currentPanel(), "1000.0");
		select(oPanel);
		Thread.sleep(1000);
		JComboBox<?> oSource = find(oPanel, JComboBox.class, o -> true);
		SwingUtilities.invokeAndWait(() -> oSource.setSelectedItem("Analog"));
		// Unlike the panel above, the VF panel is not primed with 33, so Analog here logs 0400.
		waitForLog("WRITE 1 2 2001 0 0 0400");
		waitFor(() -> oAnalog.isEnabled() && !oDigital.isEnabled(), 5000);
		click(oAnalog);
		assertEquals("Analog Input", currentPanel().getNodeLabel());
	}

	@Test
	public void advancedSetupNeedsLevel2AndDspAndWritesTheCurrentReference() throws Exception
	{
		Container oPanel = open("Macro Reference Source", "PANEL_CLASS", "Custom.CDS2000MacroReferenceSourcePanel");
		AbstractButton oAdvanced = find(oPanel, AbstractButton.class, o -> "Advanced Setup...".equals(o.getText()));
		JComboBox<?> oSource = find(oPanel, JComboBox.class, o -> true);
		// The source shows DSP, yet the button stays disabled at the starting access level.
		waitFor(() -> "DSP".equals(oSource.getSelectedItem()), 5000);
		assertFalse(oAdvanced.isEnabled());

		// The level 2 password enables the button while the dialog stays open; Close removes the
		// dialog.
		open("Password", "PASSWORD", "-");
		Window oDialog = showingWindow(JPasswordField.class, o -> true);
		JPasswordField oPassword = find(oDialog, JPasswordField.class, o -> true);
		SwingUtilities.invokeAndWait(() -> oPassword.setText("level2"));
		click(find(oDialog, AbstractButton.class, o -> "Submit Password".equals(o.getText())));
		waitFor(() -> oAdvanced.isEnabled(), 5000);
		click(find(oDialog, AbstractButton.class, o -> "Close".equals(o.getText())));

		SwingUtilities.invokeAndWait(() -> oSource.setSelectedItem("DPRAM"));
		// DPRAM disables the button even at level 2; it takes both level 2 and DSP to enable it.
		waitForLog("WRITE 1 2 2001 0 0 2000");
		Thread.sleep(1000);
		assertFalse(oAdvanced.isEnabled());
		SwingUtilities.invokeAndWait(() -> oSource.setSelectedItem("DSP"));
		waitForLog("WRITE 1 2 2001 0 0 0000");
		Thread.sleep(1000);
		assertTrue(oAdvanced.isEnabled());
		click(oAdvanced);
		Container oAdvancedPanel = (Container) currentPanel();
		assertTrue(oAdvancedPanel.getClass().getName(), oAdvancedPanel instanceof CDS2000MacroAdvancedReferenceSourcePanel);
		setText(field(oAdvancedPanel, "2.0"), "1.5");
		click(find(oAdvancedPanel, AbstractButton.class, o -> "Write All".equals(o.getText())));
		// 3053 is the current reference, here written from the advanced panel's 2.0 field as 1.5.
		waitForLog("WRITE 1 4 3053 0 0 " + hexFloat(1.5f));
	}

	@Test
	public void digitalInputWritesWithinItsBoundsAndRefusesAbove() throws Exception
	{
		Container oPanel = open("Digital Input", "PANEL_CLASS", "Custom.CDS2000DigitalInputPanel");
		JTextField oCurrent = field(oPanel, "2.0");
		JTextField oSpeed = field(oPanel, "1000.0");
		setText(oCurrent, "8.5");
		setText(oSpeed, "3000");
		click(button("Write All"));
		// The speed on 3049 is awaited; by then the current on 3053 has been written too.
		waitForLog("WRITE 1 4 3049 0 0 " + hexFloat(3000));
		assertTrue(driverLog().contains("WRITE 1 4 3053 0 0 " + hexFloat(8.5f)));

		// 3074 (3000 rpm) caps the speed reference.
		setText(oSpeed, "3001");
		SwingUtilities.invokeLater(button("Write All")::doClick);
		closeMessage("Error: Attempting to write parameter value outside allowable range.");
		// A short pause so that a wrongly sent 3001 would have reached the log before the check.
		Thread.sleep(500);
		assertFalse(driverLog().contains("WRITE 1 4 3049 0 0 " + hexFloat(3001)));
	}

	@Test
	public void motorIdentificationRefreshShowsTheMotorName() throws Exception
	{
		Container oPanel = open("Motor Identification", "PANEL_CLASS", "Custom.CDS2000MotorIdentificationPanel");
		AbstractButton oRefresh = find(oPanel, AbstractButton.class, o -> "Refresh".equals(o.getText()));
		click(oRefresh);
		field(oPanel, "STD_A030");
		// A motor code of 65535 shows as a nonstandard motor, and 2 shows as STD_A060; each
		// Refresh reads the code again.
		assertFalse(write(m_oMainFrame.getActiveController(), 5083, "65535").getErrorFlag());
		click(oRefresh);
		field(oPanel, "Nonstandard Motor");
		assertFalse(write(m_oMainFrame.getActiveController(), 5083, "2").getErrorFlag());
		click(oRefresh);
		field(oPanel, "STD_A060");
	}

	@Test
	public void parameterButtonsPlayTheirMacrosOnlyWithTheDriveDisabled() throws Exception
	{
		Container oPanel = open("Parameters", "PANEL_CLASS", "Custom.CDS2000ParametersPanel");
		// Each row holds the button text, the macro code written to 2090 as its low byte, and the
		// start of the message shown on success.
		String[][] astrButtons = { { "Save", "01", "Parameters saved" }, { "Restore", "02", "Parameters restored" }, { "Set Defaults", "03", "Parameter defaults set" } };
		for (String[] astrButton : astrButtons)
		{
			AbstractButton oButton = find(oPanel, AbstractButton.class, o -> astrButton[0].equals(o.getText()));
			waitFor(oButton::isEnabled, 5000);
			SwingUtilities.invokeLater(oButton::doClick);
			closeMessage(astrButton[2] + " ");
			assertTrue(driverLog().contains("WRITE 1 2 2090 0 0 " + astrButton[1] + "00"));
		}

		// With 2001 at 8 the panel counts the drive as enabled, so Save must refuse; iLines marks
		// where the log stood so only later lines are checked.
		assertFalse(write(m_oMainFrame.getActiveController(), 2001, "8").getErrorFlag());
		int iLines = driverLog().size();
		SwingUtilities.invokeLater(find(oPanel, AbstractButton.class, o -> "Save".equals(o.getText()))::doClick);
		closeMessage("Error: Drive must be disabled before attempting this operation!");
		assertFalse(driverLog().subList(iLines, driverLog().size()).stream().anyMatch(o -> o.startsWith("WRITE 1 2 2090")));

		// Shown again with the drive enabled, the panel disables its buttons.
		open("Drive", "PANEL_CLASS", "Custom.CDS2000ButtonPanel");
		select(oPanel);
		// Showing the panel again makes it read the drive state and disable every button; find
		// gives null once none is enabled.
		waitFor(() -> find(oPanel, AbstractButton.class, o -> o.isEnabled()) == null, 5000);
	}

	@Test
	public void regenStandardListFollowsTheDriveAndDownloadWritesTheChosenRow() throws Exception
	{
		Container oPanel = open("Regen Resistor", "PANEL_CLASS", "Custom.CDS2000RegenResistorPanel");
		JList<?> oList = find(oPanel, JList.class, o -> true);
		// The standard list keeps only rows matching the drive's size, which leaves a single row.
		waitFor(() -> oList.getModel().getSize() == 1, 5000);
		assertEquals("CZ1000 (3/9)", oList.getModel().getElementAt(0));
		assertEquals("Internal", find(oPanel, JComboBox.class, o -> o.getItemCount() == 2 && o.getItemAt(0).equals("Internal")).getSelectedItem());
		SwingUtilities.invokeAndWait(() -> oList.setSelectedIndex(0));
		SwingUtilities.invokeLater(find(oPanel, AbstractButton.class, o -> "Download Configuration".equals(o.getText()))::doClick);
		closeMessage("Configuration Download Complete. No errors occurred.");
		// Download also switches the enable combo to Enabled, which shows as its selected item.
		assertEquals("Enabled", find(oPanel, JComboBox.class, o -> "Enabled".equals(o.getItemAt(1))).getSelectedItem());
		for (String strLine : new String[] { "WRITE 1 4 3083 0 0 " + hexFloat(82), "WRITE 1 2 6165 0 0 9600", "WRITE 1 2 6164 0 0 5400", "WRITE 1 2 6160 0 0 0100" })
		{
			assertTrue(strLine, driverLog().contains(strLine));
		}

		// New drive values for 5049 and 3085 make Read choose the 4/12 row, and downloading it
		// writes a different 6164 value.
		assertFalse(write(m_oMainFrame.getActiveController(), 5049, "230").getErrorFlag());
		assertFalse(write(m_oMainFrame.getActiveController(), 3085, "12.0").getErrorFlag());
		click(find(oPanel, AbstractButton.class, o -> "Read".equals(o.getText())));
		waitFor(() -> oList.getModel().getSize() == 1 && "CZ1001 (4/12)".equals(oList.getModel().getElementAt(0)), 5000);
		SwingUtilities.invokeAndWait(() -> oList.setSelectedIndex(0));
		SwingUtilities.invokeLater(find(oPanel, AbstractButton.class, o -> "Download Configuration".equals(o.getText()))::doClick);
		closeMessage("Configuration Download Complete. No errors occurred.");
		assertTrue(driverLog().contains("WRITE 1 2 6164 0 0 5700"));
	}

	@Test
	public void regenStandardSelectsExternalForA42DriveAndListsItsRow() throws Exception
	{
		// the table has only External rows for 42.0; the stand-in starts again from its values file for the next case
		assertFalse(write(m_oMainFrame.getActiveController(), 3085, "42.0").getErrorFlag());
		Container oPanel = open("Regen Resistor", "PANEL_CLASS", "Custom.CDS2000RegenResistorPanel");
		JList<?> oList = find(oPanel, JList.class, o -> true);
		waitFor(() -> oList.getModel().getSize() == 1, 5000);
		assertEquals("CZ1008 (14/42)", oList.getModel().getElementAt(0));
		assertEquals("External", find(oPanel, JComboBox.class, o -> o.getItemCount() == 2 && o.getItemAt(0).equals("Internal")).getSelectedItem());
	}

	@Test
	public void regenNonstandardDownloadWritesTheTypedValues() throws Exception
	{
		Container oPanel = open("Regen Resistor", "PANEL_CLASS", "Custom.CDS2000RegenResistorPanel");
		// The non-standard fields are found by the values read from the drive before they are
		// edited.
		JTextField oResistance = field(oPanel, "75.0");
		JTextField oPower = field(oPanel, "100");
		JTextField oCoefficient = field(oPanel, "71");
		click(find(oPanel, JRadioButton.class, o -> "Non-Standard".equals(o.getText())));
		setText(oResistance, "33.5");
		setText(oPower, "250");
		setText(oCoefficient, "40");
		SwingUtilities.invokeAndWait(() -> find(oPanel, JComboBox.class, o -> "Enabled".equals(o.getItemAt(1))).setSelectedItem("Disabled"));
		SwingUtilities.invokeLater(find(oPanel, AbstractButton.class, o -> "Download Configuration".equals(o.getText()))::doClick);
		closeMessage("Configuration Download Complete. No errors occurred.");
		// Typed values go out as written: 250 = 0xfa gives fa00, 40 = 0x28 gives 2800; Disabled
		// gives 0000 on 6160.
		for (String strLine : new String[] { "WRITE 1 2 6160 0 0 0000", "WRITE 1 4 3083 0 0 " + hexFloat(33.5f), "WRITE 1 2 6165 0 0 fa00", "WRITE 1 2 6164 0 0 2800" })
		{
			assertTrue(strLine, driverLog().contains(strLine));
		}
	}

	/** Opens a navigator leaf as a double-click does and gives the panel it shows. */
	private Container open(String strLabel, String strType, String strFile) throws Exception
	{
		// Runs on the event thread with index 0 and an empty extra string, and returns after the
		// panel is shown.
		SwingUtilities.invokeAndWait(() -> m_oMainFrame.getActiveNavigator().open(strLabel, strType, strFile, 0, ""));
		return (Container) currentPanel();
	}

	private IDockablePanel currentPanel() throws Exception
	{
		// A one-element array carries the value out of the lambda, which reads the frame on the
		// event thread.
		final IDockablePanel[] aoPanel = new IDockablePanel[1];
		SwingUtilities.invokeAndWait(() -> aoPanel[0] = m_oMainFrame.getCurrentPanel());
		return aoPanel[0];
	}

	/** Brings a panel's tab to the front again. */
	private static void select(Container oPanel) throws Exception
	{
		// This relies on the panel's parent being the tabbed pane that holds it.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JTabbedPane) oPanel.getParent()).setSelectedComponent(oPanel));
	}

	/** Waits until a text field of the container shows the text, and gives it. */
	private static JTextField field(Container oContainer, String strText) throws Exception
	{
		try
		{
			waitFor(() -> find(oContainer, JTextField.class, o -> strText.equals(o.getText())) != null, 5000);
		}
		catch (AssertionError oError)
		{
			StringBuilder oTexts = new StringBuilder();
			// The predicate always returns false, so find visits every field and the failure
			// message lists all texts shown.
			find(oContainer, JTextField.class, o -> { oTexts.append("[" + o.getText() + "]"); return false; });
			throw new AssertionError("no field " + strText + " in " + oTexts);
		}
		// The field is found again because waitFor gives back no result.
		return find(oContainer, JTextField.class, o -> strText.equals(o.getText()));
	}

	private static void setText(JTextField oField, String strText) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> oField.setText(strText));
	}

	private static void waitForLog(String strLine) throws Exception
	{
		try
		{
			// A log that can't be read yet counts as not found, so polling goes on until the
			// timeout.
			waitFor(() -> { try { return driverLog().contains(strLine); } catch (IOException oException) { return false; } }, 5000);
		}
		catch (AssertionError oError)
		{
			throw new AssertionError("no " + strLine + " in " + driverLog());
		}
	}

	/** The stand-in's log text of a FLOAT value: its little-endian bytes in hex. */
	private static String hexFloat(float fValue)
	{
		// e.g. 2500f has bits 0x451c4000; reversed that is 0x00401c45, and %08x keeps the leading
		// zeros: "00401c45".
		return String.format("%08x", Integer.reverseBytes(Float.floatToIntBits(fValue)));
	}
}
