/*
 * Exercises the AiF functions of the DS2000 configuration through the program's own UI. Each test
 * opens the main frame with DS2000_OPTIONS and then opens a navigator leaf or presses a button on
 * the AiF client panel. It then polls an output file until the expected lines appear: the editor
 * log, a written profile file or the driver log. Message dialogs are closed by their exact text
 * before the checks go on. The driver the fixture runs is shared by all tests and is stopped once
 * after the class.
 */
package Custom;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import TorneRix.CMainFrame;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The AiF functions on "DS2000", each started from its navigator leaf or the AiF client panel's buttons:
 * the EXECUTABLE leaf starting the AiF editor stand-in, the client answering its commands, the
 * upload of a template into a profile file and the download of a profile to the drive stand-in.
 */
public class CAIFTest
{
	/**
	 * Relative to the working directory; the editor started by the EXECUTABLE leaf appends its
	 * lines here.
	 */
	private static final File EDITOR_LOG = new File("aifeditor.log");

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void executableLeafStartsEditorAndClientAnswersItWithDriveValues() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		// Deleting the log first keeps lines from an earlier run from satisfying the waits below.
		EDITOR_LOG.delete();
		openLeaf(oMainFrame, "AiF Profile Editor");
		// The client can only connect once the editor listens on 1001; the next test shows the
		// error given when nothing listens.
		waitFor(() -> editorLog().contains("LISTENING 1001"), 10000);
		openLeaf(oMainFrame, "AiF Client");
		waitFor(() -> button("Connect to AiF Profile Editor") != null, 5000);
		click(button("Connect to AiF Profile Editor"));
		// The editor logs each reply the client sends it; both position commands must come back
		// with the same pair of drive values.
		waitFor(() -> editorLog().contains("REPLY (getposnfz;1500;-250)"), 10000);
		assertTrue(editorLog().contains("REPLY (getposobs;1500;-250)"));
		assertNotNull(find(oMainFrame, JLabel.class, o -> "State : Connected".equals(o.getText())));
	}

	@Test
	public void clientShowsItsErrorWhereNothingListens() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openLeaf(oMainFrame, "AiF Client");
		waitFor(() -> button("Connect to AiF Profile Editor") != null, 5000);
		// The port field is found by its default text 1001 and moved to 1002, a port where no
		// editor listens.
		JTextField oPort = find(oMainFrame, JTextField.class, o -> "1001".equals(o.getText()));
		SwingUtilities.invokeAndWait(() -> oPort.setText("1002"));
		// invokeLater leaves this thread free to look for the error window while the click runs on
		// the event thread.
		SwingUtilities.invokeLater(button("Connect to AiF Profile Editor")::doClick);
		Window oError = showingWindow(JLabel.class, o -> "Ensure profile editor is running and TCP/IP port is correct!".equals(o.getText()));
		SwingUtilities.invokeAndWait(oError::dispose);
		assertNotNull(find(oMainFrame, JLabel.class, o -> "State : Disconnected".equals(o.getText())));
	}

	@Test
	public void panelUploadWritesOneProfileLinePerElementOfEachTemplateParameter() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		// Absolute path so the save chooser gets a full location; deleting it keeps an old profile
		// from matching early.
		File oProfile = new File("aif-upload.can").getAbsoluteFile();
		oProfile.delete();
		openLeaf(oMainFrame, "AiF Client");
		waitFor(() -> button("AiF Upload ...") != null, 5000);
		SwingUtilities.invokeLater(button("AiF Upload ...")::doClick);
		choose("Open Aiming and Firing Profile Template", new File("../data/configurations/DS2000/aif/TemplateDS2000.txt"));
		choose("Save Aiming and Firing Profile File", oProfile);
		// One line per element: index, element number, value; 20303 has two elements, so it gives
		// two lines.
		List<String> oExpected = Arrays.asList("20301 1 12.5", "20302 1 -40", "20303 1 -900", "20303 2 900");
		waitFor(() -> oExpected.equals(lines(oProfile)), 10000);

		// an index pair the database lacks ends the template with a message; the replies already asked for still close the profile
		File oTemplate = new File("aif-unknown.txt");
		// Known index 20301, then the pair 99 99 that the database lacks, then 20302, which is
		// never reached.
		Files.write(oTemplate.toPath(), Arrays.asList("20301", "99 99", "20302"));
		SwingUtilities.invokeLater(button("AiF Upload ...")::doClick);
		choose("Open Aiming and Firing Profile Template", oTemplate);
		choose("Save Aiming and Firing Profile File", oProfile);
		closeMessage("IOException in CAIFUploadScript::uploadConfiguration()");
		// Both must hold: the profile holds only the 20301 line, and the busy cursor is back to
		// the default after the failure.
		waitFor(() -> lines(oProfile).equals(oExpected.subList(0, 1)) && oMainFrame.getCursor().getType() == Cursor.DEFAULT_CURSOR, 10000);
	}

	@Test
	public void downloadLeafWritesEachProfileValueToTheDrive() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		openLeaf(oMainFrame, "AiF Download");
		choose("Open Aiming and Firing Profile File", new File("../data/configurations/DS2000/aif/ProfileDS2000.can"));
		// Each WRITE line gives the byte count, the index pair and the value bytes in hex; both
		// elements of 20303 go out as one 8-byte value.
		waitFor(() -> lines(DRIVER_LOG).contains("WRITE 1 8 20303 1 0 50fbffff58020000"), 10000);
		assertTrue(driverLog().contains("WRITE 1 4 20301 1 0 0000f041"));
		assertTrue(driverLog().contains("WRITE 1 4 20302 1 0 4b000000"));
	}

	@Test
	public void downloadRefusedValueGivesTheCursorBack() throws Exception
	{
		CMainFrame oMainFrame = openMainFrame(DS2000_OPTIONS);
		File oProfile = new File("aif-refused.can");
		// A single entry whose value the drive refuses as out of range.
		Files.write(oProfile.toPath(), Arrays.asList("3028 0 30000"));
		openLeaf(oMainFrame, "AiF Download");
		choose("Open Aiming and Firing Profile File", oProfile);
		// The two messages come in this order; each must be closed before the next is shown.
		closeMessage("Error in writing controller parameter values!");
		closeMessage("Error: Attempting to write parameter value outside allowable range.");
		// An empty invokeAndWait returns only after the events queued before it have run, so the
		// cursor reset has happened.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(Cursor.DEFAULT_CURSOR, oMainFrame.getCursor().getType());
	}

	private static List<String> editorLog()
	{
		return lines(EDITOR_LOG);
	}
}
