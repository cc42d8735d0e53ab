/*
 * Loads a profile text file chosen by the user and writes each parameter it lists to the
 * controller. execute() stores the frame and controller, then parses the file on the calling
 * thread; each parsed entry becomes a write request, with this object as reply listener. A count
 * of requests awaiting replies drives the frame cursor: it rises as requests are sent and falls in
 * onControllerReply, and the wait cursor shows while it is above zero. A parse or read error stops
 * the file at that point and shows a dialog, while requests already sent stay in flight.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IDravaVik;

import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.IClassScript;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class CAIFDownloadScript
implements IClassScript,
		   IControllerReplyListener
{
    
    private Frame m_oFrameOwner;
    private IController m_oController;
    
    /**
     * Goes up once per request sent and down once per reply; the cursor is busy while
     * it is above zero.
     */
    private int m_iOutstandingRequests = 0;
    
    /**
     * The frame must be non-null, because it parents the dialogs and receives the cursor changes.
     */
    public void execute(
        Frame oFrameOwner,
        IController oController)
    {
    	m_oFrameOwner = oFrameOwner;
    	m_oController = oController;    

       	downloadConfiguration();
    }
    
    /**
     * Request ids are not checked, since every request sent here gets the same reply handling. On
     * error the count is lowered before the modal dialog, so the cursor is updated even while the
     * dialog waits for the user.
     */
    public void onControllerReply(
        CControllerRequest oControllerRequest)
    {
        // On error the count is also lowered, so the wait cursor is cleared.
        if (oControllerRequest.getErrorFlag() == true)
        {
            m_iOutstandingRequests--;
            updateCursorState();
            JOptionPane.showMessageDialog(m_oFrameOwner,"Error in writing controller parameter values!");
            return;
        }
        else
        {
            // reduce number of outstanding requests
            m_iOutstandingRequests--;
            updateCursorState();
        }
    }
    
    
    /*
     * Reads a profile file and writes each listed parameter to the controller.
     */
    private void downloadConfiguration()
    {
        int iReturnVal;
        File oFile;
        FileReader oFileReader;
        BufferedReader oBufferedReader = null;
        String strLine;
        StringTokenizer oStringTokenizer;
        String strToken1;
        String strToken2;
        String strToken3;
        Vector<String> oVectorParameterValues;
        int iIndex1;
        int iIndex2;
        int iParameterIndex;
        int iNoOfElements;
        int i;
        IDravaVik oDatabase;

        // Each line that is not blank and does not start with "!" is read as "index1 index2
        // value". The database maps the two indices to a parameter number and reports how many
        // elements that parameter has.
        try
        {
            
            // choose file to open
            CApplicationPreferencesRegistry dataRegistry = CApplicationPreferencesRegistry.getInstance();
            String strCurrentFilePath = dataRegistry.getCurrentFilePath();        
            JFileChooser oFileChooser = new JFileChooser(strCurrentFilePath);
            oFileChooser.setDialogTitle("Open Aiming and Firing Profile File");
            CAIFDownloadFileFilter oFilter = new CAIFDownloadFileFilter();
            oFileChooser.addChoosableFileFilter(oFilter);
            oFileChooser.setFileFilter(oFilter);
            iReturnVal = oFileChooser.showOpenDialog(m_oFrameOwner);
            // Cancelling the chooser skips everything, including storing the chosen directory in
            // the preferences registry.
            if(iReturnVal == JFileChooser.APPROVE_OPTION)
            {
                dataRegistry.setCurrentFilePath(oFileChooser.getCurrentDirectory().getPath());
                oFile = oFileChooser.getSelectedFile();
                oFileReader = new FileReader(oFile);
                oBufferedReader = new BufferedReader(oFileReader);
        
                strLine = oBufferedReader.readLine();
                while( strLine != null )
                {
                    oStringTokenizer = new StringTokenizer(strLine);
                    //only need to run parse algorithm if the line isnt empty
                    if ( oStringTokenizer.hasMoreTokens() )
                    {
                        strToken1 = oStringTokenizer.nextToken();
                        //a commented line begins with "!"
                        if ( !(strToken1.startsWith("!")) )
                        {
                            // A line with fewer than three tokens, or non-numeric indices, throws
                            // an unchecked exception that is reported below.
                            strToken2 = oStringTokenizer.nextToken();
                            strToken3 = oStringTokenizer.nextToken();
                            iIndex1 = Integer.parseInt(strToken1);
                            iIndex2 = Integer.parseInt(strToken2);
                            // find matching parameter number from databse
                            oDatabase = CDravaVik.getInstance();
                            iParameterIndex = oDatabase.getParameterNumberFromIndex1Index2(iIndex1,iIndex2);
                            // A single-element parameter is written at once with the third token;
                            // otherwise the following lines supply the remaining elements.
                            iNoOfElements = oDatabase.getParameter(new Integer(iParameterIndex)).getNoOfElements();
                            // is this a vector?
                            if (iNoOfElements == 1)
                            {
                                // No - initialise request
                                CControllerRequest oControllerRequest = new CControllerRequest();
                                oControllerRequest.initialiseParameterWriteRequest(
                                        this,
                                        1, //dummyrequestno
                                        iParameterIndex,
                                        strToken3);
                                // write the parameter to apm
                                m_oController.request(oControllerRequest); 
                                // increment number of outstanding requests
                                m_iOutstandingRequests++;
                                // display busy cursor if necessary
                                updateCursorState();
                            }
                            else
                            {
                                // Yes - the request is made up of following actions
                                //  1. create vector of values to download
                                //  2. initialise coontroller request
                                // create vector of values to download
                                oVectorParameterValues = new Vector<String>();
                                // add first token (first index in vector)
                                oVectorParameterValues.addElement(strToken3);
                                // now read and add remaining elements
                                for ( i = iIndex2+1; i < (iNoOfElements+iIndex2); i++ )
                                {
                                    // This loop runs iNoOfElements-1 times, skipping blank and "!"
                                    // lines before each value. For example, with index2 of 5 and 3
                                    // elements, i takes the values 6 and 7, so two more lines are
                                    // read and the vector holds three values. Only the third token
                                    // of each continuation line is kept, and its indices are not
                                    // compared with i.
                                    boolean bExitMethod = true;
                                    while ( bExitMethod )
                                    {
                                        // Reaching end of file here is reported as an
                                        // IOException.
                                        strLine = oBufferedReader.readLine();
                                        if ( strLine == null )
                                        {
                                            throw new EOFException();
                                        }
                                        oStringTokenizer = new StringTokenizer(strLine);
                                        if ( oStringTokenizer.hasMoreTokens() )
                                        {
                                            strToken1 = oStringTokenizer.nextToken();
                                            if ( !(strToken1.startsWith("!")) )
                                            {
                                                bExitMethod = false;
                                            }
                                        }
                                    }
                                    // The first token was already taken inside the loop above, so
                                    // this call takes the second token and the next call takes the
                                    // third.
                                    strToken1 = oStringTokenizer.nextToken();
                                    strToken3 = oStringTokenizer.nextToken();
                                    oVectorParameterValues.addElement(strToken3);
                                }
                                
                                // initialise the write request
                                CControllerRequest oControllerRequest = new CControllerRequest();
                                // The single value is left empty because the element values are
                                // supplied through setValueStrings.
                                oControllerRequest.initialiseParameterWriteRequest(
                                        this,
                                        2, //dummyrequestno
                                        iParameterIndex,
                                        "");
                               // set up the value strings
                                oControllerRequest.setValueStrings(oVectorParameterValues);
                              // write the parameter to apm
                                m_oController.request(oControllerRequest); 
                                // increment number of outstanding requests
                                m_iOutstandingRequests++;
                                // display busy cursor if necessary
                                updateCursorState();
                            }
                        }
                    }
                    // Moves to the line after the full entry, including any lines consumed for a
                    // vector.
                    strLine = oBufferedReader.readLine();
                }
                // Close the file
                oBufferedReader.close();
            }
        }
        catch(IOException oException)
        {
            System.out.println("CAIFDownloadScript::downloadConfiguration - IOException");
            JOptionPane.showMessageDialog(m_oFrameOwner, "IOException in CAIFDownloadScript::downloadConfiguration()");
        }
        catch(NoSuchElementException oException)
        {
            System.out.println("CAIFDownloadScript::downloadConfiguration - NoSuchElementException");
            JOptionPane.showMessageDialog(m_oFrameOwner, "Missing value in profile file in CAIFDownloadScript::downloadConfiguration()");
        }
        catch(NumberFormatException oException)
        {
            System.out.println("CAIFDownloadScript::downloadConfiguration - NumberFormatException");
            JOptionPane.showMessageDialog(m_oFrameOwner, "Invalid index in profile file in CAIFDownloadScript::downloadConfiguration()");
        }
        finally
        {
            // Closes the reader on every path, including after an exception; closing a
            // BufferedReader that is already closed has no effect.
            if (oBufferedReader != null)
            {
                try
                {
                    oBufferedReader.close();
                }
                catch(IOException oException)
                {
                }
            }
        }
    }
    
    /**
     * inner class representing file chooser filter for this dialog
     */    
    private class CAIFDownloadFileFilter extends FileFilter
    {
        
        private String[] m_aExtensions = {"can","eui"};
        private String m_strDescription = "CAN and EUI Files (*.can and *.eui)";
        
        public CAIFDownloadFileFilter()
        {
        }
        
        /**
         * Directories are always accepted so the user can browse into them. Names are lowercased
         * and matched on their last three letters, so "PROFILE.CAN" is shown.
         */
        public boolean accept(File oFile)
        {
            if(oFile.isDirectory())
            {
                return true;
            }
            String strFileName = oFile.getName().toLowerCase();
            if(!(strFileName.endsWith("can") || strFileName.endsWith("eui")))
            {
                return false;
            }
            return true;
        }
        
        public String getDescription()
        {
            return m_strDescription;
        }
    }
    
    private void setWaitCursor()
    {
        m_oFrameOwner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    private void setDefaultCursor()
    {
        m_oFrameOwner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Called after every send and every reply, so the cursor matches the count at its latest
     * change.
     */
    private void updateCursorState()
    {
        if (m_iOutstandingRequests > 0)
        {
            setWaitCursor();
        }
        else
        {
            setDefaultCursor();
        }
    }
    
}
