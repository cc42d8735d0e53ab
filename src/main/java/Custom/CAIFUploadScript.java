/*
 * Builds an aiming and firing profile from a template. The user picks a template text file and an
 * output file. Each template line names a parameter by an index pair, and uploadConfiguration
 * sends one controller read request for it. onControllerReply then writes each answered value to
 * the profile as "index1 index2 value" lines. Both methods share the profile writer and the
 * outstanding-request count, which together drive the wait cursor and decide when the writer is
 * closed. execute must run first, because it stores the frame and controller that both methods
 * use.
 */
package Custom;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import TorneRix.CApplicationPreferencesRegistry;
import TorneRix.IClassScript;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Serves as both the script that starts the upload and the listener that receives every read reply
 * it causes. Both roles meet in the instance fields below.
 */
public class CAIFUploadScript implements IClassScript, IControllerReplyListener
    {
        
        /**
         * Parent for every dialog and the frame whose cursor follows the request count. It is set
         * by execute.
         */
        private Frame m_oFrameOwner;
            /**
             * Target of every read request. It is set by execute before uploadConfiguration runs.
             */
            private IController              m_oController;
            /**
             * Profile output, opened only after the user approves the save dialog. The reply
             * handler writes to it, and whichever path brings the count to zero closes it.
             */
            private BufferedWriter          m_oConfigurationBufferedWriter;


    /**
     * Does no setup; execute fills in all state.
     */
    public CAIFUploadScript()
        {
        } // CAIFUploadScript

    /**
     * Stores the owner frame and controller before uploadConfiguration, which needs both for its
     * dialogs and its requests. The profile lines are written by onControllerReply, not here.
     */
    public void execute( Frame oFrameOwner, IController oController )
        {
            m_oFrameOwner = oFrameOwner;
            m_oController = oController;
            uploadConfiguration();
        } // execute


    /**
     * Counts read requests sent but not yet answered, plus one for the template while its lines
     * are being sent; it drives the wait cursor and the closing of the profile.
     */
    private int         m_iOutstandingRequests = 0;
    
    /**
     * Called once per reply. The count is lowered before the request id is checked, so a reply of
     * any id releases one count. Only id 1, the parameter read sent by uploadConfiguration, writes
     * to the profile.
     */
    public synchronized void onControllerReply( CControllerRequest oControllerRequest )
        {

            m_iOutstandingRequests--;
            // Switches back to the default cursor when this reply was the last one due.
            updateCursorState();
            
            System.out.println( "m_iOutstandingRequests = " + m_iOutstandingRequests );
            
            switch( oControllerRequest.getRequestId() )
                {
                    case 1:

                                        try
                                                {
                                                    if( oControllerRequest.getErrorFlag() == false )
                                                        {
                                                            int iParameterNumber = oControllerRequest.getParameterNumber();  
                                                            Integer oParameterNumber = new Integer( iParameterNumber );
                                                            
                                                            // The reply carries only the parameter number. The
                                                            // index strings and the element count come from the
                                                            // parameter description that the CDravaVik instance
                                                            // holds for that number.
                                                            CDravaVik oDravaVik = CDravaVik.getInstance();
                                                            IControllerParameter         oControllerParameter         = oDravaVik.getParameter( oParameterNumber );
                                                            
                                                            int iNoOfElements = oControllerParameter.getNoOfElements();
                                                            
                                                            // A single-element parameter gives one line from the
                                                            // stored index pair and the reply value. For
                                                            // example, indices "12" and "3" with value "250"
                                                            // give the line "12 3 250".
                                                            if( iNoOfElements == 1 )
                                                                {
                                                                    String strControllerIndex1 = oControllerParameter.getIndex1String();
                                                                    m_oConfigurationBufferedWriter.write( strControllerIndex1 );
                                                                    m_oConfigurationBufferedWriter.write( " " );
                                                                    
                                                                    String strControllerIndex2 = oControllerParameter.getIndex2String();
                                                                    m_oConfigurationBufferedWriter.write( strControllerIndex2 );
                                                                    m_oConfigurationBufferedWriter.write( " " );
                                                                    
                                                                    String strControllerValue = oControllerRequest.getValueString();
                                                                    m_oConfigurationBufferedWriter.write( strControllerValue );
                                                                    
                                                                    m_oConfigurationBufferedWriter.newLine();
                                                                }
                                                            else
                                                                {
                                                                    // An array parameter gives one line per element:
                                                                    // index1 is repeated and index2 counts up from the
                                                                    // parameter's own index2. With index1 "7", index2 4
                                                                    // and values v0, v1, v2, the lines are "7 4 v0", "7
                                                                    // 5 v1" and "7 6 v2". The vector must hold at least
                                                                    // iNoOfElements strings, or get throws.
                                                                    Vector oVectorValues = oControllerRequest.getValueStrings();
                                                                    
                                                                    String strControllerIndex1 = oControllerParameter.getIndex1String();
                                                                    int    iDisplacementIndex2 = oControllerParameter.getIndex2();
                                                                    
                                                                    for( int i = 0; i < iNoOfElements; i++ )
                                                                        {
                                                                            m_oConfigurationBufferedWriter.write( strControllerIndex1 );
                                                                            m_oConfigurationBufferedWriter.write( " " );

                                                                            String strControllerIndex2 = Integer.toString( iDisplacementIndex2 + i );
                                                                            m_oConfigurationBufferedWriter.write( strControllerIndex2 );
                                                                            m_oConfigurationBufferedWriter.write( " " );


                                                                            String strControllerValue = (String) oVectorValues.get( i );
                                                                            m_oConfigurationBufferedWriter.write( strControllerValue );

                                                                            m_oConfigurationBufferedWriter.newLine();
                                                                        }
                                                                    
                                                                }
                                                            // The writer is flushed after each successful reply
                                                            // and closed below once the last outstanding reply
                                                            // has come.
                                                            m_oConfigurationBufferedWriter.flush();
                                                        }
                                                    else
                                                        {
                                                            // A failed read writes nothing for that parameter.
                                                            JOptionPane.showMessageDialog( m_oFrameOwner, "Error in reading controller parameter values!" );                                     
                                                        }

                                                    // The writer is closed either here or in
                                                    // uploadConfiguration's finally block, by whichever
                                                    // one brings the count to zero. While the template
                                                    // still holds its count, this branch does not fire.
                                                    if( m_iOutstandingRequests == 0 )
                                                        {
                                                            m_oConfigurationBufferedWriter.close();
                                                        }
                                                }
                                            catch( IOException oIOException )
                                                {
                                                    // The count was already lowered at the top of the
                                                    // method, so a failed write still lets the last
                                                    // reply close the writer below. A failed close is
                                                    // only logged.
                                                    System.out.println( "IOException occurred in CAIFUploadScript::onControllerReply()" );
                                                    JOptionPane.showMessageDialog( m_oFrameOwner, "Error in writing the profile file!" );

                                                    if( m_iOutstandingRequests == 0 )
                                                        {
                                                            try
                                                                {
                                                                    m_oConfigurationBufferedWriter.close();
                                                                }
                                                            catch( IOException oCloseException )
                                                                {
                                                                    System.out.println( "IOException occurred in CAIFUploadScript::onControllerReply()" );
                                                                }
                                                        }
                                                }
            
                        // Replies with any other id leave with only the count lowered and the
                        // cursor updated.
                        break;
                }
        } // onControllerReply
    
    // Synchronized with onControllerReply, so the replies are handled once every request is sent.
    private synchronized void uploadConfiguration()
        {
            System.out.println( "CAIFUploadScript::uploadConfiguration - entering" );
            
            // Records whether the template's count was taken, so that the finally block gives it
            // back only in that case.
            boolean bTemplateHeld = false;

            try
                {
                    // The template chooser starts in the application's current file path. The save
                    // chooser below starts in the default directory.
                    String strCurrentFilePath = CApplicationPreferencesRegistry.getInstance().getCurrentFilePath();
                    
                    JFileChooser oJFileChooser = new JFileChooser( strCurrentFilePath );
                    
                    oJFileChooser.setDialogTitle( "Open Aiming and Firing Profile Template" );
                    CAIFUploadTemplateFileFilter oFileFilter = new CAIFUploadTemplateFileFilter();
                    oJFileChooser.addChoosableFileFilter( oFileFilter );
                    oJFileChooser.setFileFilter( oFileFilter );
                    
                    // Cancelling the open dialog skips all work and goes straight to the exit
                    // print. No count is taken and no writer is opened.
                    if( oJFileChooser.showOpenDialog( m_oFrameOwner ) == JFileChooser.APPROVE_OPTION  )
                        {
                    
                            File oFile = oJFileChooser.getSelectedFile();
                            
                            // The template is opened before the save dialog appears. An unreadable
                            // template therefore raises IOException before the user is asked for
                            // an output file.
                            FileReader         oFileReader         = new FileReader( oFile );
                            BufferedReader     oBufferedReader     = new BufferedReader( oFileReader );
                            
                            JFileChooser oJFileChooser2 = new JFileChooser();
                            
                            oJFileChooser2.setDialogTitle( "Save Aiming and Firing Profile File" );
                            CAIFUploadProfileFileFilter oFileFilter2 = new CAIFUploadProfileFileFilter();
                            oJFileChooser2.addChoosableFileFilter( oFileFilter2 );
                            oJFileChooser2.setFileFilter( oFileFilter2 );
                            
                            if( oJFileChooser2.showSaveDialog( m_oFrameOwner ) == JFileChooser.APPROVE_OPTION  )
                                {
                                    File oFileOut = oJFileChooser2.getSelectedFile();

                                    // FileWriter creates the chosen file or truncates an existing
                                    // one, so a profile already at that path is replaced.
                                    FileWriter oFileWriter = new FileWriter( oFileOut );

                                    m_oConfigurationBufferedWriter = new BufferedWriter( oFileWriter );

                                    String strReadBuffer = oBufferedReader.readLine();

                                    // The template holds one count until its last request is sent,
                                    // so the profile is closed only after the last reply.
                                    m_iOutstandingRequests++;
                                    bTemplateHeld = true;

                                    // Each line is split on whitespace, and blank lines are
                                    // skipped. The first token is index1 and an optional second
                                    // token is index2, which defaults to 1. For example, "12 3"
                                    // reads the pair (12, 3), "12" reads (12, 1), and any further
                                    // tokens are ignored.
                                    while( strReadBuffer != null )
                                        {
                                            System.out.println( "CAIFUploadScript::uploadConfiguration - entering while loop..." );

                                            StringTokenizer oStringTokenizer = new StringTokenizer( strReadBuffer );

                                            if( oStringTokenizer.hasMoreTokens() )
                                                {
                                                    String strToken = oStringTokenizer.nextToken();

                                                    if( strToken.startsWith( "!" ) ) // comment character
                                                        {
                                                            strReadBuffer = oBufferedReader.readLine();

                                                            continue;
                                                        }

                                                    // A first token that is not an integer throws
                                                    // NumberFormatException, which no catch here
                                                    // handles. The finally block still releases the
                                                    // template's count, and the exception then leaves
                                                    // execute.
                                                    int iIndex1 = Integer.parseInt( strToken );
                                                    int iIndex2 = 1;

                                                    if( oStringTokenizer.hasMoreTokens() )
                                                        {
                                                            iIndex2 = Integer.parseInt( oStringTokenizer.nextToken() );
                                                        }

                                                    CDravaVik oDravaVik = CDravaVik.getInstance();

                                                    // An index pair the parameter table does not know
                                                    // gives -1. That is turned into an IOException,
                                                    // which ends the loop. Requests already sent still
                                                    // get their replies written.
                                                    int iParameterNumber = oDravaVik.getParameterNumberFromIndex1Index2( iIndex1, iIndex2 );

                                                    if( iParameterNumber == -1 )
                                                        {
                                                            throw new IOException();
                                                        }

                                                    CControllerRequest oControllerRequest = new CControllerRequest();


                                                    // Request id 1 is the one case onControllerReply
                                                    // writes to the profile. This object is registered
                                                    // as the reply listener.
                                                    oControllerRequest.initialiseParameterReadRequest( this, 1, iParameterNumber );
                      
                                                    m_oController.request( oControllerRequest );
                                                    
                                                    // Raised once per request sent and lowered once per
                                                    // reply. The wait cursor stays on while the count is
                                                    // above zero.
                                                    m_iOutstandingRequests++;
                                                    updateCursorState();

                                                    strReadBuffer = oBufferedReader.readLine();
                                                }
                                            else
                                                {
                                                    strReadBuffer = oBufferedReader.readLine();
                                                }
                                        }
                                    
                                }
                            else
                                {
                                    // Cancelling the save dialog returns before the template's
                                    // count is taken, so the finally block does nothing.
                                    return;
                                }
                            
                            
                         
                        
                        }

                }
            catch( IOException oIOException )
                {
                    // Reached for an unreadable template, a file that cannot be created, a
                    // template read error or an unknown index pair. The user sees the same message
                    // for each.
                    System.out.println( "CAIFUploadScript::uploadConfiguration() - oIOException" );
                    JOptionPane.showMessageDialog( m_oFrameOwner, "IOException in CAIFUploadScript::uploadConfiguration()" );                  
                }
            finally
                {
                    // The template's count is released on every path, an unknown index pair or a
                    // line that is not a number included, so the cursor comes back and the profile
                    // is closed once the replies already asked for have come.
                    if( bTemplateHeld )
                        {
                            m_iOutstandingRequests--;
                            updateCursorState();
                            try
                                {
                                    // If every reply arrived before the loop ended, the template's
                                    // count was the last one left, so the writer is closed here.
                                    if( m_iOutstandingRequests == 0 )
                                        {
                                            m_oConfigurationBufferedWriter.close();
                                        }
                                }
                            catch( IOException oIOException )
                                {
                                    System.out.println( "IOException occurred in CAIFUploadScript::uploadConfiguration()" );
                                }
                        }
                }
            
            System.out.println( "CAIFUploadScript::uploadConfiguration - exiting" );
        } // uploadConfiguration
    
      /**
       * Filter for the template chooser. Directories stay listed for navigation. A file is listed
       * when its lower-cased name ends in txt, so "A.TXT" is shown; the ending is checked without
       * the dot.
       */
      private class CAIFUploadTemplateFileFilter extends FileFilter
              {

                @Override
                  public boolean accept( File oFile )
                          {
                              if( oFile.isDirectory() )
                                      {
                                          return true;
                                      }

                              String strFileName = oFile.getName().toLowerCase();

                              if( !strFileName.endsWith( "txt" ) )
                                      {
                                          return false;
                                      }
                            
                                      return true;
                          }

                private String[] m_aExtensions = { "txt" };

                /**
                 * Text shown for this filter in the chooser's file-type list.
                 */
                private String m_strDescription = "Text Files (*.txt)";


                  public CAIFUploadTemplateFileFilter()
                          {
                          }

                @Override
                  public String getDescription()
                          {
                              return m_strDescription;
                          }
              } // CAIFUploadTemplateFileFilter



      /**
       * Filter for the profile chooser. It lists directories plus names ending in can or eui,
       * ignoring case and checked without the dot. It only narrows what the dialog lists: a typed
       * name with neither ending is still returned by the save dialog.
       */
      private class CAIFUploadProfileFileFilter extends FileFilter
              {

                @Override
                  public boolean accept( File oFile )
                          {
                              if( oFile.isDirectory() )
                                      {
                                          return true;
                                      }

                              String strFileName = oFile.getName().toLowerCase();

                              if( strFileName.endsWith( "can" ) == false )
                                  {
                                      if( strFileName.endsWith( "eui" ) == false )
                                          {
                                              return false;
                                          }
                                  }
                            
                                      return true;
                          }

                private String[] m_aExtensions = { "can", "eui" };

                /**
                 * Text shown for this filter in the chooser's file-type list.
                 */
                private String m_strDescription = "CAN and EUI Files (*.can and *.eui)";


                  public CAIFUploadProfileFileFilter()
                          {
                          }

                @Override
                  public String getDescription()
                          {
                              return m_strDescription;
                          }
              } // CAIFUploadProfileFileFilter


    
    /***
      setWaitCursor
      
      Sets the frame cursor to the wait cursor.
    */

    private void setWaitCursor()
            {
                m_oFrameOwner.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
            } // setWaitCursor


    /***
      setDefaultCursor
      
      Sets the frame cursor to the default cursor.
    */

    private void setDefaultCursor()
            {
                m_oFrameOwner.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
            } // setDefaultCursor

    
    /**
     * Chooses the cursor from the count alone. It must be called after every change to
     * m_iOutstandingRequests so the cursor stays in step with the count.
     */
    private void updateCursorState()
        {
            if( m_iOutstandingRequests > 0 )
                {
                    setWaitCursor();
                }
            else
                {
                    setDefaultCursor();
                }
        } // updateCursorState
    
    } // CAIFUploadScript
