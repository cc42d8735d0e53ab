/*
 * Downloads a hex code file to a drive through the sockets driver proxy and then restores the
 * controller's parameter database. The flow is a chain of asynchronous requests whose replies come
 * back to onProxyReply, sorted by request id. The Download button stops status polling and asks
 * for confirmation. It then sends a switch-to-run-mode request (id 10), whose reply starts the
 * file read that sends one parameter write (id 11) per 16-bit word and a final write (id 12). The
 * reply to id 12 resumes polling and, on Swing timers, reloads the database and plays three macro
 * files. The Detect button reuses the run-mode request with id 20 to reload the database only.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;
import Controller.IControllerStateListener;

import ZalveVia.CMacro;

import VelvoTo.DriverProxy.CDriverProxyRequest;
import VelvoTo.DriverProxy.CSocketsDriverProxy;
import VelvoTo.DriverProxy.IDriverProxyReplyListener;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.CMainFrame;
import TorneRix.CUndockableTabbedPane;
import TorneRix.IClassPanel;
import TorneRix.IDockablePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

/**
 * Receives both driver proxy replies, which drive the download, and controller replies and state
 * changes, which the main frame and tabbed pane send to each panel.
 */
public class CMicroDSCodeDownloadPanel extends JPanel implements IDockablePanel, IControllerReplyListener, IControllerStateListener, IClassPanel, IDriverProxyReplyListener {
    private JLabel m_oLabelCodeFile;
    private JTextField m_oTextFieldCodeFile;
    private JButton m_oButtonChooseFile;
    private JLabel m_oLabelDownloadProgress;
    private JProgressBar m_oProgressBar;
    private JButton m_oButtonDownloadFile;
    private JButton m_oButtonCancelDownload;

    private JButton m_oButtonDetectSoftwareVersion;
    
    private JPanel m_oPanel;
    private Frame m_oFrameOwner;
    private IController m_oController;
    private CUndockableTabbedPane m_oUndockableTabbedPane;
    private String m_strLabel;

    /**
     * Counts replies to the id-11 word writes during a download; resetProgressBar clears it before
     * each download and after a cancel.
     */
    private int m_iCount;

    // Playing macros
    private Vector<CMacro> m_oMacros;

    private static final long serialVersionUID = 1L;

   public IController getController() {
        return m_oController;
    }

    public String getNodeLabel() {
        return m_strLabel;
    }

    /**
     * Returns the four-letter string "null", not a null reference.
     */
    public String getIdentifier() {
        return "null";
    }

   /**
    * Builds the controls and wires the buttons only; initialise must still be called to supply the
    * owner frame and controller, which most actions and replies dereference.
    */
   public CMicroDSCodeDownloadPanel() {
        m_iCount = 0;
        setVisible(true);
        createControls();
        addActionListeners();
    }

    /**
     * Undoes the attachStateListener call made in initialise, so it needs initialise to have run
     * first.
     */
    public void onClose() {
        m_oController.detachStateListener((IControllerStateListener) this);
    }

    /**
     * Passes the controller's new address and this panel's label to the tabbed pane, which holds
     * the tab for this panel.
     */
    public void onControllerAddressChange() {
        // Called from the Controller
        int iControllerAddress;
        iControllerAddress = m_oController.getControllerAddress();
        m_oUndockableTabbedPane.onControllerAddressChange(this, iControllerAddress, m_strLabel);
    }

    public void onControllerAccessLevelChange() {
        // Called from the Controller
    }

    /**
     * Stores the collaborators and registers this panel for controller state changes; onClose
     * detaches it again.
     */
    public void initialise(Frame a_oFrameOwner, IController a_oController, String a_strLabel, CUndockableTabbedPane a_oUndockableTabbedPane) {
        m_oFrameOwner = a_oFrameOwner;
        m_oController = a_oController;
        m_strLabel = a_strLabel;
        m_oUndockableTabbedPane = a_oUndockableTabbedPane;
        m_oController.attachStateListener((IControllerStateListener) this);
    }

    public void onControllerReply(CControllerRequest a_oControllerRequest) {
        // Called from the Controller
    }

    /**
     * Dispatches on the id given when each request was built: 10 and 20 are the run-mode replies,
     * 11 each word write, 12 the final write. Replies with any other id, such as the polling
     * requests built without an id here, fall through and are ignored.
     */
    public void onProxyReply(CDriverProxyRequest a_oRequest) {
        int iRequestId;

        iRequestId = a_oRequest.getRequestId();
        switch(iRequestId) {
            case 10 : {
                try {
                    downloadCodeToControllerStep2();
                } catch (FileNotFoundException oException) {
                    JOptionPane.showMessageDialog(m_oFrameOwner, "Error: code file not found");
                } catch (IOException oException) {
                    JOptionPane.showMessageDialog(m_oFrameOwner, "Error reading code file");
                }
                break;
            }
            case 11 : {
                // Update progress bar
                m_iCount++;
                // The bar runs from 0 to 10240, the number of id-11 writes in one download (0x5000
                // hex pairs, two per word). It is moved only on every 100th reply, so it steps
                // 100, 200, and so on.
                if (m_iCount % 100 == 0) {
                    m_oProgressBar.setValue(m_iCount);
                }
                break;
            }
            case 12 : {
                // Controller rebooted after code download
                reloadDravaVik();
                startPollingDriverProxyListeners(); // Stopped before code download
                break;
            }
            case 20: {
                detectSoftwareVersionStep2();
                break;
            }
        }
    }

    /**
     * Lays out a vertical panel holding the file row, the progress row and the Cancel and Detect
     * buttons; the rows and labels are left aligned and capped at 25 pixels high.
     */
    private void createControls() {
        // Label Code File 
        m_oLabelCodeFile = new JLabel();
        m_oLabelCodeFile.setText("Code File");

        // Text Field Code File
        m_oTextFieldCodeFile = new JTextField();

        // Button Choose File
        m_oButtonChooseFile = new JButton();
        m_oButtonChooseFile.setText("Choose File...");

        // Label Download Progress
        m_oLabelDownloadProgress = new JLabel();
        m_oLabelDownloadProgress.setText("Download Progress");

        // Progress Bar
        m_oProgressBar = new JProgressBar(0, 10240);

        // Button Download File
        m_oButtonDownloadFile = new JButton();
        m_oButtonDownloadFile.setText("Download File");

        // Button Cancel Download
        m_oButtonCancelDownload = new JButton();
        m_oButtonCancelDownload.setText("Cancel Download");
        
        // Button Detect Software Version
        m_oButtonDetectSoftwareVersion = new JButton();
        m_oButtonDetectSoftwareVersion.setText("Detect Software Version");

        // Panel to hold rows and columns
        Dimension oVerticalDimension = new Dimension(5, 25);
        
        // Each row is a horizontal BoxLayout, with a 5 by 25 filler as a fixed gap between the
        // field or bar and its button.
        JPanel oPanelRowCodeFile = new JPanel();
        oPanelRowCodeFile.setLayout(new BoxLayout(oPanelRowCodeFile, BoxLayout.X_AXIS));
        oPanelRowCodeFile.add(m_oTextFieldCodeFile);
        oPanelRowCodeFile.add(new Box.Filler(oVerticalDimension, oVerticalDimension, oVerticalDimension));
        oPanelRowCodeFile.add(m_oButtonChooseFile);
        
        JPanel oPanelRowDownloadProgress = new JPanel();
        oPanelRowDownloadProgress.setLayout(new BoxLayout(oPanelRowDownloadProgress, BoxLayout.X_AXIS));
        oPanelRowDownloadProgress.add(m_oProgressBar);
        oPanelRowDownloadProgress.add(new Box.Filler(oVerticalDimension, oVerticalDimension, oVerticalDimension));
        oPanelRowDownloadProgress.add(m_oButtonDownloadFile);
        
        m_oPanel = new JPanel();
        m_oPanel.setLayout(new BoxLayout(m_oPanel, BoxLayout.Y_AXIS));
        // The preferred size is set on the inner panel, which is the only child added to this
        // JPanel.
        m_oPanel.setPreferredSize(new java.awt.Dimension(600, 300));

        // Align left
        m_oLabelCodeFile.setAlignmentX(Component.LEFT_ALIGNMENT);
        oPanelRowCodeFile.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_oLabelDownloadProgress.setAlignmentX(Component.LEFT_ALIGNMENT);
        oPanelRowDownloadProgress.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Sizes for components
        m_oLabelCodeFile.setMaximumSize(new Dimension(600, 25));
        m_oTextFieldCodeFile.setMaximumSize(new Dimension(400, 25));
        m_oButtonChooseFile.setMaximumSize(new Dimension(150, 25));
        m_oLabelDownloadProgress.setMaximumSize(new Dimension(600, 25));
        m_oProgressBar.setMaximumSize(new Dimension(400, 25));
        m_oButtonDownloadFile.setMaximumSize(new Dimension(150, 25));
        
        m_oPanel.add(m_oLabelCodeFile);
        m_oPanel.add(oPanelRowCodeFile);
        m_oPanel.add(m_oLabelDownloadProgress);
        m_oPanel.add(oPanelRowDownloadProgress);
        m_oPanel.add(new Box.Filler(oVerticalDimension, oVerticalDimension, oVerticalDimension));
        m_oPanel.add(m_oButtonCancelDownload);
        m_oPanel.add(new Box.Filler(oVerticalDimension, oVerticalDimension, oVerticalDimension));
        m_oPanel.add(m_oButtonDetectSoftwareVersion);
        
        add(m_oPanel);
    }

    // FileFilter for the JFileChooser - filters files for hex files
    private class CCodeDownloadFileFilter extends FileFilter {
        /**
         * Only the first entry of this array is checked in accept.
         */
        private String[] m_aExtensions = {"hex"};
        private String m_strDescription = "Hex Files (*.hex)";

        /**
         * Directories always pass, so the chooser can navigate. A file passes when its lowercased
         * name ends in "hex", with no dot required, so both "code.HEX" and "codehex" are shown.
         */
        public boolean accept(File a_oFile) {
            // Allow all directories
            if (a_oFile.isDirectory()) return true;

            // Get extension name, convert to lowercase
            String strName = a_oFile.getName();
            // Lowercasing makes the extension match case-insensitive.
            strName = strName.toLowerCase();

            // Allow only with matching extension
            if (strName.endsWith(m_aExtensions[0])) {
                return true;
            }
            else {
                return false;
            }
        }

        public String getDescription() {
            return m_strDescription;
        }
    }

    /**
     * Wires the four buttons; the Download and Detect handlers only start request chains, whose
     * later steps run in onProxyReply.
     */
    private void addActionListeners() {
        System.out.println("CMicroDSCodeDownloadPanel.addActionListeners - entering");
        // Choose File button ActionListener
        m_oButtonChooseFile.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent a_oEvent) {
                    String strPath;
                    CApplicationPreferencesRegistry oPreferencesRegistry;

                    // Set up file chooser - allow only opening of hex files
                    oPreferencesRegistry = CApplicationPreferencesRegistry.getInstance();
                    // The chooser opens in the directory remembered in the shared preferences
                    // registry, which the approve branch below updates.
                    strPath = oPreferencesRegistry.getCurrentFilePath();
                    JFileChooser oFileChooser = new JFileChooser(strPath);
                    oFileChooser.setMultiSelectionEnabled(false);
                    CCodeDownloadFileFilter oCodeFileFilter = new CCodeDownloadFileFilter();
                    oFileChooser.addChoosableFileFilter(oCodeFileFilter);
                    oFileChooser.setFileFilter(oCodeFileFilter);
                    // Display the open dialog
                    if (oFileChooser.showDialog(m_oFrameOwner, "Select Code File") == JFileChooser.APPROVE_OPTION) {
                        // Stores the directory, not the file, so the next chooser opens beside the
                        // file just picked.
                        oPreferencesRegistry.setCurrentFilePath(oFileChooser.getCurrentDirectory().getPath());
                        strPath = oFileChooser.getSelectedFile().getPath();
                        m_oTextFieldCodeFile.setText(strPath);
                    }
                }
            }
        );

        // Download File button ActionListener
        m_oButtonDownloadFile.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent a_oEvent) {
                    // Polling stops before the confirm dialog is shown, so if the user declines,
                    // polling is turned back on straight away.
                    stopPollingDriverProxyListeners();
                    // Only the Yes button proceeds, since OK_OPTION and YES_OPTION share a value;
                    // No, Cancel or closing the dialog resumes polling.
                    if (JOptionPane.showConfirmDialog(m_oFrameOwner, "Are you sure you really want to download new code?       \nTo be able to download code you need to set the drive    \ninto download mode.") == JOptionPane.OK_OPTION) {
                        downloadCodeToControllerStep1();
                    }
                    else {
                        startPollingDriverProxyListeners();
                    }
                }
            }
        );
        
        // Cancel Download button ActionListener
        m_oButtonCancelDownload.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent a_oEvent) {
                    try {
                        // A cancel is possible at any point, even with no download running; it
                        // clears the proxy queue and restores polling and controller requests.
                        cancelDownload();
                    } catch (IOException oException) {
                        JOptionPane.showMessageDialog(m_oFrameOwner, "Error cancelling download");
                    }
                }
            }
        );
        
        // Detect Software Version button ActionListener
        m_oButtonDetectSoftwareVersion.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent a_oEvent) {
                    detectSoftwareVersionStep1();
                }
            }
        );
        System.out.println("CMicroDSCodeDownloadPanel.addActionListeners - exiting");
    }

    /**
     * Only requests the switch to run mode; the file is read when the reply with id 10 reaches
     * onProxyReply.
     */
    private void downloadCodeToControllerStep1() {
        System.out.println("CMicroDSCodeDownloadPanel.downloadCodeToControllerStep1 - entering");
        CDriverProxyRequest oRequest = new CDriverProxyRequest();
        oRequest.initialiseSwitchToRunModeRequest(this, 10);
        CSocketsDriverProxy.getInstance().request(oRequest);
        System.out.println("CMicroDSCodeDownloadPanel.downloadCodeToControllerStep1 - exiting");
    }
    
    /**
     * Runs from the id-10 reply. It reads the file as a stream of characters, skips a fixed
     * header, and queues one write per 16-bit word, then the final write. The writes are only
     * queued here; their replies arrive later with ids 11 and 12.
     */
    private void downloadCodeToControllerStep2() throws FileNotFoundException, IOException {
        int iDriveAddress;
        String strPath;
        File oFile;
        FileReader oFileReader;
        BufferedReader oBufferedReader;
        int i;

        System.out.println("CMicroDSCodeDownloadPanel.downloadCodeToControllerStep2 - entering");
        // Reset the progress bar
        resetProgressBar();
        
        // download from file
        iDriveAddress = 0;
        // The path is taken from the text field when the reply arrives; a path that cannot be
        // opened throws FileNotFoundException, which case 10 of onProxyReply shows as a dialog.
        strPath = m_oTextFieldCodeFile.getText();
        oFile = new File(strPath);
        oFileReader = new FileReader(oFile);
        oBufferedReader = new BufferedReader(oFileReader);

        int iHex;
        int iHexByte;
        int iParameterNumber;
        int iValue;

        // Skip the first 0x2000 hex bytes of the file
        i = 0;
        // read() returns -1 at the end, which never matches a digit, so a file holding fewer
        // than 0x2000 digit pairs is reported as a read error.
        while (true) {
           // Characters that are not hex digits, such as record marks, colons and line breaks, are
           // read and dropped without counting.
           iHex = oBufferedReader.read();
           if (iHex == -1) {
               throw new IOException("Unexpected end of code file");
           }
           // Only uppercase A to F are matched, so lowercase hex digits are dropped like any other
           // non-digit.
           if (
                   (iHex >= 48 && iHex <= 57) // 0-9
                   || (iHex >= 65 && iHex <= 70) // A-F
           ) {
               // The second character of a pair is consumed without being checked or compared with
               // -1.
               iHex = oBufferedReader.read(); // Skip next byte
               i++;
               // 0x2000 pairs is 8192 skipped bytes, 16384 hex characters.
               if (i >= 0x2000) {
                   break; // OK, out of while loop
               }
           }
        }
        
        // Downloading data
        String strFirstByte = "";
        String strSecondByte;
        String strHex;
        i = 0;
        // Like the skip loop, this loop checks for -1. A file that ends before 0x5000 pairs
        // have been read is reported as a read error.
        while (true) {
            // The reader continues from where the skip loop stopped, so data starts at the 8193rd
            // pair.
            iHex = oBufferedReader.read();
            if (iHex == -1) {
                throw new IOException("Unexpected end of code file");
            }
            if (
                    (iHex >= 48 && iHex <= 57) // 0-9
                    || (iHex >= 65 && iHex <= 70) // A-F
            ) {
                // Pair i is kept as the first half of a word when even and completes the word when
                // odd, so two pairs make one 16-bit value.
                if (i % 2 == 0) {
                    strFirstByte = "";
                    strFirstByte += (char) iHex;
                    iHexByte = oBufferedReader.read();
                    strFirstByte += (char) iHexByte;
                }
                else {
                    strSecondByte = "";
                    strSecondByte += (char) iHex;
                    iHexByte = oBufferedReader.read();
                    strSecondByte += (char) iHexByte;

                    strHex = strFirstByte + strSecondByte;
                    // For example, pairs "12" then "AB" make "12AB", which parses to 0x12AB =
                    // 4779.
                    iValue = Integer.parseInt(strHex, 16);
                    // The parameter number rises by one per word: i = 1 gives 36864, i = 3 gives
                    // 36865, and the last word, i = 0x4FFF, gives 47103.
                    iParameterNumber = 36864 + (i / 2);

                    // Send the request
                    writeDataToDrive(iDriveAddress, iParameterNumber, iValue, 11);
                    // Do NOT optimise system by using containers like vector and release!
                }
                
                i++;
                // i reaches 0x5000 just after the last odd pair, so the final write follows the
                // 10240th word write.
                if (i >= 0x5000) { // Each piece of data is two bytes
                    // Finished downloading data, reboot the controller
                    iParameterNumber = 789;
                    iValue = 0x5555;
                    // Request id 12 makes its reply start reloadDravaVik and resume polling in
                    // onProxyReply.
                    writeDataToDrive(iDriveAddress, iParameterNumber, iValue, 12);

                    // Not interested any more; stop sending requests to the controller
                    m_oController.setAcceptRequests(false);

                    System.out.println("CMicroDSCodeDownloadPanel.downloadCodeToControllerStep2 - exiting");
                    break; // OK, out of while loop
                }
            }
        }
    }

    /**
     * Schedules the recovery work after the id-12 reply. A one-shot 20-second timer resets the
     * bar, lets the controller accept requests again, reloads the database through the main frame
     * and schedules the macros.
     */
    private void reloadDravaVik() {
        System.out.println("CMicroDSCodeDownloadPanel.reloadDravaVik - entering");
        ActionListener oActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent a_oEvent) {
                // Resume accepting requests again
                resetProgressBar();
                // Undoes the setAcceptRequests(false) made at the end of
                // downloadCodeToControllerStep2.
                m_oController.setAcceptRequests(true);
                // Reload controller parameter database
                ((CMainFrame)(m_oFrameOwner)).autoLoadDravaVik();
                // Play delayed macros after reload of database
                playDelayedMacros();
            }
        };
        // Swing timers fire on the event dispatch thread, so the callback may touch the controls
        // and show dialogs; setRepeats(false) makes it run once.
        Timer oTimer = new Timer(20000, oActionListener); // Activate after 20 seconds
        oTimer.setRepeats(false);
        oTimer.start();
        System.out.println("CMicroDSCodeDownloadPanel.reloadDravaVik - entering");
    }

    /**
     * All four timers are started in the same call, so each delay is measured from the same
     * moment, giving 3, 6, 9 and 12 seconds after the database reload rather than gaps added to
     * one another.
     */
    private void playDelayedMacros() {
        System.out.println("CMicroDSCodeDownloadPanel.playDelayedMacros - entering");
        playMacroWithDelay("MacroUtilitySaveProgram.txt", 3000); // Play after 3 seconds
        playMacroWithDelay("MacroUtilitySetParameterDefaults.txt", 3000 + 3000); // Play after 6 seconds
        playMacroWithDelay("MacroUtilitySaveParameters.txt", 3000 + 3000 + 3000); // Play after 9 seconds
        displayMessageWithDelay("Code download complete", 3000 + 3000 + 3000 + 3000); // Complete message after 12 seconds.
        System.out.println("CMicroDSCodeDownloadPanel.playDelayedMacros - exiting");
    }

    /**
     * Each timer callback loads the file into the shared m_oMacros vector and plays it at once.
     * Load and play run together in one callback on the event thread, so one macro's list cannot
     * replace another's between loading and playing.
     */
    private void playMacroWithDelay(String a_strMacroFile, int a_iDelay) {
        System.out.println("CMicroDSCodeDownloadPanel.playMacroWithDelay - entering");
        final String strMacroFile = a_strMacroFile;
        ActionListener oActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent a_oEvent) {
                loadMacro(strMacroFile);
                playMacro();
            }
        };
        // The delay is in milliseconds, as Timer takes it.
        Timer oTimer = new Timer(a_iDelay, oActionListener); // Activate after a_iDelay milliseconds
        oTimer.setRepeats(false);
        oTimer.start();
        System.out.println("CMicroDSCodeDownloadPanel.playMacroWithDelay - exiting");
    }

    /**
     * Shows the message once after a_iDelay milliseconds, on the event thread.
     */
    private void displayMessageWithDelay(String a_strMessage, int a_iDelay) {
        System.out.println("CMicroDSCodeDownloadPanel.displayMessageWithDelay - entering");
        final String strMessage = a_strMessage;
        ActionListener oActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent a_oEvent) {
                JOptionPane.showMessageDialog(m_oFrameOwner, strMessage);
            }
        };
        Timer oTimer = new Timer(a_iDelay, oActionListener); // Activate after a_iDelay milliseconds
        oTimer.setRepeats(false);
        oTimer.start();
        System.out.println("CMicroDSCodeDownloadPanel.displayMessageWithDelay - exiting");
    }

    /**
     * Builds a parameter write whose reply comes back to onProxyReply with a_iRequestId. The value
     * is written into the request's own buffer before initialisation, as two bytes from
     * convertValueToDataArray.
     */
    private void writeDataToDrive(int a_iDriveAddress, int a_iParameterNumber, int a_iValue, int a_iRequestId) throws IOException {
        CDriverProxyRequest oDriverProxyRequest;
        byte[] abDataBuffer;

        // Send the request
        oDriverProxyRequest = new CDriverProxyRequest();
        abDataBuffer = oDriverProxyRequest.getDataBuffer();
        convertValueToDataArray(a_iValue, abDataBuffer);
        oDriverProxyRequest.initialiseParameterWriteRequest(a_iDriveAddress, 2,
                                        a_iParameterNumber, 1, 0, this, a_iRequestId);

        CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
    }

    /**
     * Puts the low 16 bits of the value into the first two buffer slots, low byte first; bits
     * above 16 are dropped, and the buffer must hold at least two bytes.
     */
    private void convertValueToDataArray(int a_iValue, byte[] a_abBuffer) throws IOException {
        ByteArrayOutputStream oByteArrayOutputStream;
        DataOutputStream oDataOutputStream;
        byte[] abByteArrayBuffer;

        oByteArrayOutputStream = new ByteArrayOutputStream();
        oDataOutputStream = new DataOutputStream(oByteArrayOutputStream);
        // DataOutputStream writes the int big-endian, so index 3 holds the lowest byte and index 2
        // the next.
        oDataOutputStream.writeInt(a_iValue); // 4 bytes in length
        abByteArrayBuffer = oByteArrayOutputStream.toByteArray();

        // For 0x12AB the stream holds 00 00 12 AB, so the buffer gets 0xAB then 0x12.
        a_abBuffer[0] = abByteArrayBuffer[3]; // Discard first two
        a_abBuffer[1] = abByteArrayBuffer[2];
    }
    
    /**
     * Clears both the bar and the reply counter so the next download counts from zero.
     */
    private void resetProgressBar() {        
        m_oProgressBar.setValue(0);
        m_iCount = 0;
    }
    
    /**
     * Discards queued proxy requests, including any unsent word writes, then restores polling and
     * controller requests as the end of a download would, but without reloading or macros.
     */
    private void cancelDownload() throws IOException {
        emptyRequestQueue();
        JOptionPane.showMessageDialog(m_oFrameOwner, "Code download cancelled! Please reset the controller.");
        resetProgressBar();
        startPollingDriverProxyListeners();
        m_oController.setAcceptRequests(true);
    }
    
    private void emptyRequestQueue() {
        CSocketsDriverProxy.getInstance().emptyRequestQueue();
    }
    
    /**
     * The same run-mode request as a download, tagged 20 so the reply only reloads the database.
     */
    private void detectSoftwareVersionStep1() {
        CDriverProxyRequest oRequest = new CDriverProxyRequest();
        oRequest.initialiseSwitchToRunModeRequest(this, 20);
        CSocketsDriverProxy.getInstance().request(oRequest);
    }
    
    /**
     * The cast needs the owner frame passed to initialise to be a CMainFrame.
     */
    private void detectSoftwareVersionStep2() {
        System.out.println("CMicroDSCodeDownloadPanel.detectSoftwareVersionStep2 - entering");
        ((CMainFrame)(m_oFrameOwner)).autoLoadDravaVik();
    }

    /**
     * Replaces m_oMacros with a new list read from the named file in the active macro directory,
     * one macro per line. If reading fails part way, the list keeps the lines read so far, and
     * playMacro sends those.
     */
    private void loadMacro(String a_strMacroFile) {
        m_oMacros = new Vector<CMacro>();
        try {
            FileReader oFileReader;
            BufferedReader oBufferedReader;
            CMacro oMacro;
            String strLine;
            StringTokenizer oStringTokenizer;

            String strCommand;
            String strParameterNumber;
            String strValue;
            String strMacroDirectory;

            // The file name is taken as relative to the directory set in the options registry.
            strMacroDirectory = CApplicationOptionsRegistry.getInstance().getActiveMacroDirectory();
            String strFileName = strMacroDirectory + "/" + a_strMacroFile;
            oFileReader = new FileReader(strFileName);
            oBufferedReader = new BufferedReader(oFileReader);
            strLine = oBufferedReader.readLine();
            while (strLine != null) {
                oStringTokenizer = new StringTokenizer(strLine);
                // A blank line has no tokens and is skipped.
                if (!oStringTokenizer.hasMoreTokens()) {
                    strLine = oBufferedReader.readLine();
                    continue;
                }
                // Each other line must hold at least three tokens: command, parameter number and
                // value. A shorter line throws NoSuchElementException, and that exception is not
                // caught here.
                strCommand = oStringTokenizer.nextToken();
                strParameterNumber = oStringTokenizer.nextToken();
                strValue = oStringTokenizer.nextToken();

                oMacro = new CMacro();
                // PARAM_READ ignores the value token, but the line must still have it, since all
                // three tokens are read first.
                if(strCommand.equals("PARAM_READ")) {
                    oMacro.initialiseParameterReadMacro(strParameterNumber);
                }
                else if(strCommand.equals("PARAM_WRITE")) {
                    String[] astrValueString = new String[1];
                    astrValueString[0] = strValue;
                    oMacro.initialiseParameterWriteMacro(strParameterNumber, astrValueString);
                }

                // A macro is added for any command word, including one that matched neither branch
                // above.
                m_oMacros.addElement(oMacro);

                strLine = oBufferedReader.readLine();
            }
        }
        catch(IOException e) {
            JOptionPane.showMessageDialog(this, "Could not load macro");
        }
    }

    /**
     * Sends each macro as a controller request, in file order and without waiting for replies; the
     * replies reach the empty onControllerReply and are ignored.
     */
    private void playMacro() {
        int iMacros;
        CMacro oMacro;
        int iMacroType;
        CControllerRequest oControllerRequest;

        iMacros = m_oMacros.size();
        oMacro = null;
        oControllerRequest = null;
        for (int i = 0; i < iMacros; i++) {
            oMacro = m_oMacros.get(i);
            iMacroType = oMacro.getMacroType();

            oControllerRequest = new CControllerRequest();
            switch(iMacroType) {
                case CMacro.MT_PARAM_READ: { // Parameter read
                    // Request ids 1 and 2 are tags for read and write; parameter numbers are
                    // parsed here, so a non-numeric one throws NumberFormatException.
                    oControllerRequest.initialiseParameterReadRequest(this,
                                                          1, Integer.parseInt(oMacro.getParameterNumber()));
                    m_oController.request(oControllerRequest);
                    break;
                }
                case CMacro.MT_PARAM_WRITE: { // Parameter write
                    oControllerRequest.initialiseParameterWriteRequest(this,
                                                          2, Integer.parseInt(oMacro.getParameterNumber()), oMacro.getValueStrings()[0]);
                    m_oController.request(oControllerRequest);
                    break;
                }
            }
        }
    }

    // Resume status requests
    private void startPollingDriverProxyListeners() {
        System.out.println("CMicroDSCodeDownloadPanel.startPollingDriverProxyListeners - entering");
        CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
        oDriverProxyRequest.initialiseStartPollingStatusListenersRequest(this);
        CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
    }
    
    // Stop status requests
    private void stopPollingDriverProxyListeners() {
        // Called before the confirm dialog; the id-12 reply, a declined dialog and a cancel each
        // turn polling back on.
        CDriverProxyRequest oDriverProxyRequest = new CDriverProxyRequest();
        oDriverProxyRequest.initialiseStopPollingStatusListenersRequest(this);
        CSocketsDriverProxy.getInstance().request(oDriverProxyRequest);
    }
}
