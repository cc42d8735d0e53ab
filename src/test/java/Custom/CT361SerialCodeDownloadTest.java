/*
 * Tests the serial firmware download panel against the driver's bootloader by reading the request
 * log. Each test opens the panel after a fresh start, records the log length, drives the dialogs,
 * and compares the bootloader requests made after that point. bootloaderRequests keeps the
 * CONFIGURE lines and the requests on 12294 and 12295 whose sixth token is not 0, so signature
 * writes, argument writes and data transfers appear in order. The download test also joins the
 * bytes of every data write longer than 4 bytes, then checks the program information block and the
 * program body within them.
 */
package Custom;

import static TorneRix.CProgramFixture.*;
import static org.junit.Assert.*;

import TorneRix.CMainFrame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The "T361 serial" firmware download panel and its bootloader dialogs: the stand-in's bootloader
 * keeps what they send and answers from it.
 */
public class CT361SerialCodeDownloadTest
{
	private static final File PROGRAM = new File("../data/configurations/T361Serial/Firmware/T361App.pgm");
	/**
	 * Writes to 12294 carry a signature; BOOT opens each bootloader sequence and EXIT closes the
	 * sequences that end with it.
	 */
	private static final String BOOT = "WRITE 0 4 12294 4 1 626f6f74";
	private static final String EXIT = "WRITE 0 4 12294 4 1 65786974";

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopDriver();
	}

	@Test
	public void downloadLeavesTheProgramOnTheDriveAndViewPibShowsIt() throws Exception
	{
		openPanel();
		int iLines = driverLog().size();
		chooseProgram(PROGRAM);
		// For this file the panel writes the address itself, then reports the value it wrote.
		answer("Address Value of 65536 Written successfully!", "OK");
		assertEquals(Arrays.asList(BOOT, "WRITE 0 4 12294 4 1 61646472", "WRITE 0 4 12295 4 1 00010000"), bootloaderRequests(iLines));

		iLines = driverLog().size();
		SwingUtilities.invokeLater(button("Download File")::doClick);
		answer("Are you sure you really want to download new firmware to the controller?", "Yes");
		answer("Firmware download complete!", "OK");
		answer("About to check controller parameter database version", "OK");
		List<String> oRequests = bootloaderRequests(iLines);
		// Only the requests up to and including the first CONFIGURE 2 0 0 are checked, so later
		// database reads are left out.
		oRequests = oRequests.subList(0, oRequests.indexOf("CONFIGURE 2 0 0") + 1);
		List<String> oSteps = new ArrayList<String>();
		byte[] abSent = new byte[0];
		for (String strRequest : oRequests)
		{
			String[] astrTokens = strRequest.split(" ");
			boolean bSignature = astrTokens[3].equals("12294");
			// Signature writes are shown as their ASCII text, configure lines whole, and every
			// other request as its operation and byte count.
			oSteps.add(bSignature ? new String(hex(astrTokens[6]), "US-ASCII") : strRequest.startsWith("CONFIGURE") ? strRequest : astrTokens[0] + " " + astrTokens[2]);
			// Token 2 is the byte count, so 4-byte writes such as the address and the 12295
			// arguments are skipped and only data blocks are joined into abSent.
			if (astrTokens[0].equals("WRITE") && !bSignature && Integer.parseInt(astrTokens[2]) > 4)
			{
				abSent = concat(abSent, hex(astrTokens[6]));
			}
		}
		// the version's bit 15 selects 240-byte program blocks; the program's 1000 bytes take five
		assertEquals(Arrays.asList("boot", "baud", "WRITE 4", "CONFIGURE 1 0 0", "vers", "READ 2", "info", "READ 64", "READ 64", "READ 64", "READ 64",
				"prog", "WRITE 64", "WRITE 64", "WRITE 64", "WRITE 64", "WRITE 240", "WRITE 240", "WRITE 240", "WRITE 240", "WRITE 240", "exit", "CONFIGURE 2 0 0"), oSteps);
		assertTrue(oRequests.contains("WRITE 0 4 12295 4 1 0000e100"));
		byte[] abFile = Files.readAllBytes(PROGRAM.toPath());
		// the program information block the panel built: length, the file's CRC, first write, header
		assertArrayEquals(new byte[] { 0, 1, 0, 0, 3, (byte) 0xe8 }, Arrays.copyOfRange(abSent, 0, 6));
		assertArrayEquals(Arrays.copyOfRange(abFile, 64, 68), Arrays.copyOfRange(abSent, 6, 10));
		assertArrayEquals(new byte[4], Arrays.copyOfRange(abSent, 10, 14));
		assertArrayEquals(Arrays.copyOfRange(abFile, 0, 64), Arrays.copyOfRange(abSent, 22, 86));
		// The body after the file's first 68 bytes starts at offset 256, after the four 64-byte
		// block writes.
		assertArrayEquals(Arrays.copyOfRange(abFile, 68, abFile.length), Arrays.copyOfRange(abSent, 256, 256 + abFile.length - 68));
		// the database check after the download
		int iDownloadLines = iLines;
		waitFor(() -> logAfter(iDownloadLines).stream().anyMatch(s -> s.startsWith("READ 0 100 4106 0 100")), 10000);

		int iViewLines = driverLog().size();
		click(button("View Program Information Block..."));
		Window oDialog = showingWindow(JLabel.class, o -> o.getText().equals("Program Length"));
		// The exit signature marks the end of the dialog's bootloader reads; the short sleep then
		// lets the fields fill.
		waitFor(() -> logAfter(iViewLines).contains(EXIT), 10000);
		Thread.sleep(500);
		assertEquals("1000", field(oDialog, "Program Length"));
		// The checksum is shown in hex without leading zeros, built here from file bytes 64 to 67.
		assertEquals(String.format("%02x%02x%02x%02x", abFile[64], abFile[65], abFile[66], abFile[67]).replaceFirst("^0+", ""), field(oDialog, "Program Checksum"));
		assertEquals("0", field(oDialog, "Number Of Write Cycles Flash"));
		assertEquals("T361 serial application 1.02", field(oDialog, "Software Version Firmware"));
		assertEquals(System.getProperty("user.name"), field(oDialog, "Name Of Operator Last Programming"));
	}

	@Test
	public void aDriveRefusingTheProgramAbortsTheDownload() throws Exception
	{
		openPanel();
		byte[] abFile = Files.readAllBytes(PROGRAM.toPath());
		// Changing one byte in the body makes the drive answer with a NACK, and the download is
		// aborted before its final configure.
		abFile[100]++;
		File oDamaged = new File("t361app_damaged.pgm");
		Files.write(oDamaged.toPath(), abFile);
		chooseProgram(oDamaged);
		answer("Address Value of 65536 Written successfully!", "OK");
		SwingUtilities.invokeLater(button("Download File")::doClick);
		answer("Are you sure you really want to download new firmware to the controller?", "Yes");
		answer("Error in firmware download. Aborting download. Error: Controller NACK", "OK");
		assertFalse(driverLog().contains("CONFIGURE 2 0 0"));
	}

	@Test
	public void aFileNoOptionNamesOpensTheAddressDialogWhichWritesTheAddress() throws Exception
	{
		openPanel();
		// The copied file has a name the options do not give, so the panel opens the address
		// dialog instead of writing the address itself.
		File oOther = new File("other.pgm");
		Files.copy(PROGRAM.toPath(), oOther.toPath(), StandardCopyOption.REPLACE_EXISTING);
		int iLines = driverLog().size();
		chooseProgram(oOther);
		Window oDialog = showingWindow(JButton.class, o -> "Write Address".equals(o.getText()));
		// Nothing reaches the bootloader until an address is entered.
		assertEquals(Arrays.asList(), bootloaderRequests(iLines));
		SwingUtilities.invokeAndWait(() -> find(oDialog, JTextField.class, o -> true).setText("4096"));
		click(find(oDialog, JButton.class, o -> "Write Address".equals(o.getText())));
		answer("Address Value of 4096 Written successfully!", "OK");
		assertEquals(Arrays.asList(BOOT, "WRITE 0 4 12294 4 1 61646472", "WRITE 0 4 12295 4 1 00001000"), bootloaderRequests(iLines));
		assertTrue(button("Download File").isEnabled());
	}

	@Test
	public void eraseAllNvmAndSystemResetRunTheirSequences() throws Exception
	{
		openPanel();
		click(button("Erase Commands..."));
		// Each command's button text paired with the argument written to 12295.
		String[][] aastrCommands = { { "Erase All NVM", "0000003f" }, { "System Reset", "00000000" } };
		for (String[] astrCommand : aastrCommands)
		{
			int iLines = driverLog().size();
			click(button(astrCommand[0]));
			answer("Operation performed successfully!", "OK");
			// Each command runs its own boot, signature, argument and exit sequence.
			assertEquals(Arrays.asList(BOOT, "WRITE 0 4 12294 4 1 61707030", "WRITE 0 4 12295 4 1 " + astrCommand[1], EXIT), bootloaderRequests(iLines));
		}
	}

	private static CMainFrame openPanel() throws Exception
	{
		CMainFrame oMainFrame = startWithUpload(T361_SERIAL_OPTIONS, T361_SERIAL_UPLOAD);
		SwingUtilities.invokeAndWait(() -> oMainFrame.getActiveNavigator().open("Code Download", "PANEL_CLASS", "Custom.CT361SerialCodeDownloadPanel", 0, ""));
		return oMainFrame;
	}

	/** Picks the file in the chooser that "Choose File + Establish Comms..." opens. */
	private static void chooseProgram(File oFile) throws Exception
	{
		// invokeLater keeps the modal chooser from blocking the thread that calls choose.
		SwingUtilities.invokeLater(button("Choose File + Establish Comms...")::doClick);
		choose(oFile);
	}

	/**
	 * Wraps the checked exception from driverLog, so the method can be called inside waitFor
	 * lambdas.
	 */
	private static List<String> logAfter(int iFrom)
	{
		try
		{
			List<String> oLog = driverLog();
			return oLog.subList(iFrom, oLog.size());
		}
		catch (Exception oException)
		{
			throw new RuntimeException(oException);
		}
	}

	/** The bootloader's requests and the driver's configure requests after the first iFrom lines. */
	private static List<String> bootloaderRequests(int iFrom)
	{
		List<String> oRequests = new ArrayList<String>();
		for (String strLine : logAfter(iFrom))
		{
			String[] astrTokens = strLine.split(" ");
			// && binds tighter than ||, so CONFIGURE lines are kept as they are; other lines need
			// more than three tokens, parameter 12294 or 12295, and a sixth token other than 0.
			if (strLine.startsWith("CONFIGURE") || astrTokens.length > 3 && (astrTokens[3].equals("12294") || astrTokens[3].equals("12295")) && !astrTokens[5].equals("0"))
			{
				oRequests.add(strLine);
			}
		}
		return oRequests;
	}

	private static String field(Window oDialog, String strLabel)
	{
		JLabel oLabel = find(oDialog, JLabel.class, o -> o.getText().equals(strLabel));
		// The value field is the first text field in the label's parent container.
		return find(oLabel.getParent(), JTextField.class, o -> true).getText();
	}

	private static byte[] concat(byte[] abFirst, byte[] abSecond)
	{
		// copyOf pads the first array with zeros to the combined length, and arraycopy then fills
		// that tail with the second array.
		byte[] abData = Arrays.copyOf(abFirst, abFirst.length + abSecond.length);
		System.arraycopy(abSecond, 0, abData, abFirst.length, abSecond.length);
		return abData;
	}
}
