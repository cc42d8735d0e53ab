package TorneRix;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Starts the program as the launcher does, on a configuration, with the drive stand-in that its
 * DefaultDriver command runs, and waits for what the program does in the background. Tests run
 * in target/, one level below the repo root, like the program.
 */
public class CProgramFixture
{
	/**
	 * Relative to target/, the working directory.
	 */
	public static final String DS2000_OPTIONS = "../data/configurations/DS2000/ApplicationOptionsDS2000.xml";
	public static final File DRIVER_LOG = new File("driver.log");
	public static final String T361_SERIAL_OPTIONS = "../data/configurations/T361Serial/ApplicationOptionsT361Serial.xml";
	/** The messages of the "T361 serial" database upload, answered in this order. */
	public static final String[] T361_SERIAL_UPLOAD = {"Parameter set not available on PC or Upload requested from the controller.", "Parameter Database Upload Complete"};

	/**
	 * Opens the main window on a configuration, after closing the windows, the status polling,
	 * the proxy socket and the stand-in of an earlier one, and waits until the proxy has connected to the stand-in
	 * that the new window started.
	 */
	public static CMainFrame openMainFrame(String strOptionsFile) throws Exception
	{
		for (Window oWindow : Window.getWindows())
		{
			SwingUtilities.invokeAndWait(oWindow::dispose);
		}
		CDriverProxyRequest oStopPolling = new CDriverProxyRequest();
		oStopPolling.initialiseStopPollingStatusListenersRequest(oReply -> {});
		CSocketsDriverProxy.getInstance().request(oStopPolling);
		if (isSocketOpen())
		{
			CDriverProxyRequest oRequest = new CDriverProxyRequest();
			oRequest.initialiseSocketCloseRequest(oReply -> {}, 0);
			CSocketsDriverProxy.getInstance().request(oRequest);
		}
		stopDriver();
		DRIVER_LOG.delete();
		final CMainFrame[] aoMainFrame = new CMainFrame[1];
		SwingUtilities.invokeAndWait(() -> { aoMainFrame[0] = new CMainFrame(strOptionsFile); aoMainFrame[0].setVisible(true); });
		// With automatic identification its confirmation message must be closed before the proxy
		// answers isSocketOpen.
		if (CApplicationOptionsRegistry.getInstance().getAutomaticIdentificationEnabled().equals("TRUE"))
		{
			closeIdentificationMessage();
		}
		// An identification message that an earlier window's timer shows would hold the proxy.
		waitFor(() -> { closeMessages(); return isSocketOpen(); }, 20000);
		return aoMainFrame[0];
	}

	/**
	 * Closes the message that the database identification shows after the connection; until it
	 * is closed, the proxy thread that showed it answers no request.
	 */
	public static void closeIdentificationMessage() throws Exception
	{
		// 40 s, because identification only follows the connection.
		Window oMessage = showingWindow(JLabel.class, o -> "Firmware version detected successfully!".equals(o.getText()), 40000);
		SwingUtilities.invokeAndWait(oMessage::dispose);
	}

	private static void closeMessages()
	{
		for (Window oWindow : Window.getWindows())
		{
			if (oWindow.isShowing() && find(oWindow, JLabel.class, o -> "Firmware version detected successfully!".equals(o.getText())) != null)
			{
				// Posted, not waited on, so the polling loop in waitFor goes on.
				SwingUtilities.invokeLater(oWindow::dispose);
			}
		}
	}

	/** Asks the proxy whether its socket is open; the answer comes after all queued requests. */
	public static boolean isSocketOpen()
	{
		// Capacity one: the proxy answers this request once.
		BlockingQueue<CDriverProxyRequest> oReplies = new ArrayBlockingQueue<CDriverProxyRequest>(1);
		CDriverProxyRequest oRequest = new CDriverProxyRequest();
		oRequest.initialiseSocketStatusRequest((IDriverProxyReplyListener) oReplies::add, 0);
		CSocketsDriverProxy.getInstance().request(oRequest);
		try
		{
			// No answer within 10 s counts as closed.
			CDriverProxyRequest oReply = oReplies.poll(10, TimeUnit.SECONDS);
			return oReply != null && oReply.getSocketOpen();
		}
		catch (InterruptedException oException)
		{
			return false;
		}
	}

	/**
	 * Opens the main window on a T361 configuration with nothing in its Uploads/, answers the
	 * messages of the database upload that this starts with OK and waits for the last of them.
	 */
	public static CMainFrame startWithUpload(String strOptionsFile, String... astrMessages) throws Exception
	{
		// .gitignore stays so that the folder remains in the repository.
		for (File oFile : new File(new File(strOptionsFile).getParentFile(), "Uploads").listFiles())
		{
			if (!oFile.getName().equals(".gitignore"))
			{
				oFile.delete();
			}
		}
		// The answering thread starts first: the messages show while openMainFrame waits for the
		// socket, and the proxy answers nothing until they are closed.
		Thread oAnswers = answerLater(astrMessages);
		CMainFrame oMainFrame = openMainFrame(strOptionsFile);
		// Returns after 30 s even if a message was not answered.
		oAnswers.join(30000);
		return oMainFrame;
	}

	/** Presses OK on each message in turn, from a thread of its own: they block the proxy's thread. */
	public static Thread answerLater(String... astrMessages)
	{
		Thread oThread = new Thread(() -> {
			try
			{
				for (String strMessage : astrMessages)
				{
					closeMessage(strMessage);
				}
			}
			catch (Exception oException)
			{
				throw new RuntimeException(oException);
			}
		});
		oThread.start();
		return oThread;
	}

	/** Waits for the message box with the text, blanks around it aside, and presses the button. */
	public static void answer(String strMessage, String strButton) throws Exception
	{
		// String.valueOf turns a label with null text into "null" instead of throwing.
		Window oDialog = showingWindow(JLabel.class, o -> strMessage.trim().equals(String.valueOf(o.getText()).trim()));
		Thread.sleep(300);
		click(find(oDialog, AbstractButton.class, o -> strButton.equals(o.getText())));
	}

	public static void closeMessage(String strMessage) throws Exception
	{
		answer(strMessage, "OK");
	}

	/** Picks the file in the showing file chooser, the one with the title if one is given, and waits until it has closed. */
	public static void choose(String strTitle, File oFile) throws Exception
	{
		Window oWindow = showingWindow(JFileChooser.class, o -> strTitle == null || strTitle.equals(o.getDialogTitle()));
		JFileChooser oChooser = find(oWindow, JFileChooser.class, o -> true);
		// The absolute path keeps the choice independent of the chooser's current directory.
		SwingUtilities.invokeAndWait(() -> { oChooser.setSelectedFile(oFile.getAbsoluteFile()); oChooser.approveSelection(); });
		waitFor(() -> !oWindow.isShowing(), 5000);
	}

	public static void choose(File oFile) throws Exception
	{
		choose(null, oFile);
	}

	/** Clicks the button or menu item, picks the file in the chooser it opens and waits until its action has ended. */
	public static void clickAndChoose(AbstractButton oButton, File oFile) throws Exception
	{
		AtomicBoolean oDone = new AtomicBoolean();
		// Posted, because the click blocks in the modal chooser; oDone marks the end of its
		// action.
		SwingUtilities.invokeLater(() -> { oButton.doClick(); oDone.set(true); });
		choose(oFile);
		waitFor(oDone::get, 5000);
	}

	/** The file's lines, none while it can't be read. */
	public static List<String> lines(File oFile)
	{
		try
		{
			return Files.readAllLines(oFile.toPath());
		}
		catch (IOException oException)
		{
			return new ArrayList<String>();
		}
	}

	/** The bytes of a hex string, e.g. of a value in the stand-in's log. */
	public static byte[] hex(String strHex)
	{
		// Two hex digits per byte, e.g. "2c00" gives 0x2c, 0x00; an odd last digit is dropped.
		byte[] abData = new byte[strHex.length() / 2];
		for (int i = 0; i < abData.length; i++)
		{
			abData[i] = (byte) Integer.parseInt(strHex.substring(2 * i, 2 * i + 2), 16);
		}
		return abData;
	}

	/** Ends a stand-in still listening on the default port, as the shutdown request does. */
	public static void stopDriver() throws Exception
	{
		try (Socket oSocket = new Socket("localhost", 12001))
		{
			DataOutputStream oOutput = new DataOutputStream(oSocket.getOutputStream());
			oOutput.writeInt(4);
			oOutput.writeInt(0);
			oOutput.flush();
		}
		catch (IOException oException)
		{
			return;
		}
		waitFor(() -> { try (Socket oSocket = new Socket("localhost", 12001)) { return false; } catch (IOException oException) { return true; } }, 5000);
	}

	/** The requests the stand-in received, one line each, e.g. "WRITE 1 4 3074 0 0 00007a44". */
	public static List<String> driverLog() throws IOException
	{
		// No file yet means no request received.
		return DRIVER_LOG.exists() ? Files.readAllLines(DRIVER_LOG.toPath()) : new ArrayList<String>();
	}

	/** Sends a controller request and waits for its reply. */
	public static CControllerRequest request(IController oController, CControllerRequest oRequest) throws Exception
	{
		return request(oController, oRequest, new ArrayBlockingQueue<CControllerRequest>(1));
	}

	/** A reply listener for a request that is built before it is sent, and the queue it fills. */
	public static CControllerRequest request(IController oController, CControllerRequest oRequest, BlockingQueue<CControllerRequest> oReplies) throws Exception
	{
		oController.request(oRequest);
		// Ten seconds per reply; a missing reply fails with the parameter number.
		CControllerRequest oReply = oReplies.poll(10, TimeUnit.SECONDS);
		if (oReply == null)
		{
			throw new AssertionError("no reply to request " + oRequest.getParameterNumber());
		}
		return oReply;
	}

	/** Reads a parameter through the controller and gives the reply. */
	public static CControllerRequest read(IController oController, int iNumber) throws Exception
	{
		BlockingQueue<CControllerRequest> oReplies = new ArrayBlockingQueue<CControllerRequest>(1);
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterReadRequest(listener(oReplies), 1, iNumber);
		return request(oController, oRequest, oReplies);
	}

	/** Writes a parameter through the controller and gives the reply. */
	public static CControllerRequest write(IController oController, int iNumber, String strValue) throws Exception
	{
		BlockingQueue<CControllerRequest> oReplies = new ArrayBlockingQueue<CControllerRequest>(1);
		CControllerRequest oRequest = new CControllerRequest();
		oRequest.initialiseParameterWriteRequest(listener(oReplies), 1, iNumber, strValue);
		return request(oController, oRequest, oReplies);
	}

	public static IControllerReplyListener listener(BlockingQueue<CControllerRequest> oReplies)
	{
		return oReplies::add;
	}

	public static void waitFor(BooleanSupplier oCondition, long lTimeoutMillis) throws InterruptedException
	{
		// Polled every 100 ms on the calling thread; the condition is tested before the deadline,
		// so a last true poll still passes.
		long lEnd = System.currentTimeMillis() + lTimeoutMillis;
		while (!oCondition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
			{
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(100);
		}
	}

	/** The first component of the class under the container that passes the test, or null. */
	public static <T extends Component> T find(Container oContainer, Class<T> oClass, Predicate<T> oTest)
	{
		for (Component oComponent : oContainer.getComponents())
		{
			// A component is tested before its children, so the first match in depth-first order
			// wins.
			if (oClass.isInstance(oComponent) && oTest.test(oClass.cast(oComponent)))
			{
				return oClass.cast(oComponent);
			}
			if (oComponent instanceof Container)
			{
				// A JMenu keeps its items in its popup menu, not among its components, so the
				// search goes there.
				T oFound = find(oComponent instanceof JMenu ? ((JMenu) oComponent).getPopupMenu() : (Container) oComponent, oClass, oTest);
				if (oFound != null)
				{
					return oFound;
				}
			}
		}
		return null;
	}

	/** A button or menu item by its text, searched in every open window, menus included. */
	public static AbstractButton button(String strText)
	{
		for (Window oWindow : Window.getWindows())
		{
			AbstractButton oButton = find(oWindow, AbstractButton.class, o -> strText.equals(o.getText()));
			// Window.getWindows also lists disposed windows; only displayable ones count, and only
			// the first match in each window.
			if (oButton != null && oWindow.isDisplayable())
			{
				return oButton;
			}
		}
		return null;
	}

	/** A showing window whose components hold the test's match, e.g. a dialog with a message. */
	public static <T extends Component> Window showingWindow(Class<T> oClass, Predicate<T> oTest) throws InterruptedException
	{
		return showingWindow(oClass, oTest, 10000);
	}

	public static <T extends Component> Window showingWindow(Class<T> oClass, Predicate<T> oTest, long lTimeoutMillis) throws InterruptedException
	{
		final Window[] aoWindow = new Window[1];
		waitFor(() -> {
			for (Window oWindow : Window.getWindows())
			{
				// The first showing window in Window.getWindows order wins.
				if (oWindow.isShowing() && find(oWindow, oClass, oTest) != null)
				{
					aoWindow[0] = oWindow;
					return true;
				}
			}
			return false;
		}, lTimeoutMillis);
		return aoWindow[0];
	}

	/**
	 * Opens a navigator leaf by its label as a click on its row does. The click is posted, and
	 * this returns once it has been handled or has opened a modal dialog.
	 */
	public static void openLeaf(CMainFrame oMainFrame, String strLabel) throws Exception
	{
		JTree oTree = find(oMainFrame, JTree.class, o -> true);
		final Rectangle[] aoBounds = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			// Rows added by expanding are reached later in the same loop, so nested nodes expand
			// too.
			for (int i = 0; i < oTree.getRowCount(); i++)
			{
				oTree.expandRow(i);
			}
			for (int i = 0; i < oTree.getRowCount(); i++)
			{
				// With repeated labels the last matching row wins.
				if (oTree.getPathForRow(i).getLastPathComponent().toString().equals(strLabel))
				{
					aoBounds[0] = oTree.getRowBounds(i);
				}
			}
		});
		if (aoBounds[0] == null)
		{
			throw new AssertionError("no leaf " + strLabel);
		}
		// Posted, with an empty call waited on after it, so a modal dialog the click opens does
		// not block this call.
		SwingUtilities.invokeLater(() -> oTree.dispatchEvent(new MouseEvent(oTree, MouseEvent.MOUSE_CLICKED, 0, 0, aoBounds[0].x + 2, aoBounds[0].y + 2, 1, false)));
		SwingUtilities.invokeAndWait(() -> {});
	}

	public static void click(AbstractButton oButton) throws Exception
	{
		// Waits for the action to end; an action that opens a modal dialog would block here, so
		// such clicks are posted with invokeLater instead.
		SwingUtilities.invokeAndWait(oButton::doClick);
	}

	/**
	 * Run in a JVM of its own by tests of what ends the program: "exit" opens the DS2000 main
	 * window and chooses File > Exit; "launcher" opens the launcher and closes its window.
	 */
	public static void main(String[] astrArgs) throws Exception
	{
		try
		{
			if (astrArgs[0].equals("exit"))
			{
				openMainFrame(DS2000_OPTIONS);
				SwingUtilities.invokeLater(button("Exit")::doClick);
			}
			else
			{
				CT2KFrame.main(new String[0]);
				// The launcher is taken to be the first window listed.
				Window oLauncher = Window.getWindows()[0];
				SwingUtilities.invokeLater(() -> oLauncher.dispatchEvent(new WindowEvent(oLauncher, WindowEvent.WINDOW_CLOSING)));
			}
			Thread.sleep(20000);
		}
		finally
		{
			// Reached only if the program still runs after 20 s or the start failed, so exit code
			// 5 tells the calling test the program did not end by itself.
			System.exit(5);
		}
	}
}
