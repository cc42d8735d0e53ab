package TorneRix.Controls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;

import ZalveVia.CMacro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Button that replays macros loaded from a text file once, at construction. Each line is
 * PARAM_READ, PARAM_WRITE or MESSAGE followed by space-separated tokens; array writes continue on
 * the following lines.
 */
public class CMacroButtonControl extends JButton implements IGraphicalControl, IControllerReplyListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Request ids echoed back in replies; onControllerReply acts only on ID_MESSAGE.
	 */
	private final int ID_READ = 1;
    
    private final int ID_WRITE = 2;
    
    private final int ID_MESSAGE = 3;
    
    // The m_oController instance passed in to the contructor enables
    // communication with the controller
    private IController m_oController;
    
    private boolean m_bRequestOutstanding;
    
    // The m_oMacros vector contains an ordered list of macro instances
    // that are played in sequence when the button is clicked
    private Vector<CMacro> m_oMacros;
    
    // The m_strMacroFile and m_strActiveMacroDirectory attributes define the location
    // of the macro file
    private String m_strMacroFile;
    private String m_strActiveMacroDirectory;
    
    // The status listener passed in by setStatusListener()
    private IStatusListener m_oStatusListener = null;
    
    public CMacroButtonControl(IController oController, String strText, String strActiveMacroDirectory, String strMacroFile)
    {
        m_oController  = oController;
        m_strActiveMacroDirectory   = strActiveMacroDirectory;
        m_strMacroFile   = strMacroFile;
        
        m_bRequestOutstanding   = false;
        // Must exist before loadMacro adds to it.
        m_oMacros   = new Vector<CMacro>();

        // Load in all the macros
        loadMacro();
        
        // Set alignment and display text
        setHorizontalAlignment(SwingConstants.LEFT);
        setText(strText);
        
        addActionListeners();
    }
    
    public void setStatusListener(IStatusListener oStatusListener) 
    {
        m_oStatusListener = oStatusListener;
    }
    
    public void executeReadRequest()
    {

    }
    
    public void executeWriteRequest()
    {
     
    }

    public boolean isRequestOutstanding()
    {
        return m_bRequestOutstanding;
    }
    
    public void onControllerReply(CControllerRequest oRequest)
    {
        int iId = oRequest.getRequestId();
      
        switch(iId)
        {
            case ID_MESSAGE:
            {
                // Display the message string in a dialog box
                JOptionPane.showMessageDialog(null,oRequest.getMessageString()); 
                break;
            }
            default:
            {
                break;
            }
        }
    }

    // addActionListeners() catches the mouse click events and
    // calls playMacro() to play the macro.
    protected void addActionListeners()
    {
        // Add an action listener
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            {   
               playMacro();
            }
        });
    }
    
    private void loadMacro()
    {
        try 
        {
            // Set up the Filereader to read the data from the appropriate TXT files
            String strFilename  = m_strActiveMacroDirectory+"/"+m_strMacroFile;
            // If the file cannot be opened, a dialog
            // is shown and the button plays nothing.
            FileReader oFileReader = new FileReader(strFilename);
            System.out.println("PanelControl: strMacroFile = "+strFilename);
            BufferedReader oInputReader = new BufferedReader(oFileReader);
                        
            // Cycle through all of the lines in the file

            String strString = oInputReader.readLine();
            // A line with an unknown leading token, or a PARAM_WRITE for a parameter not in the
            // database, still adds an uninitialised CMacro. Its type then falls to the default
            // case in playMacro. Blank lines are skipped.
            while(strString!=null)
            {
                // Create a new macro instance
                CMacro oMacro = new CMacro();

                // Create a string tokenizer to extract the fields
                StringTokenizer strTokenizer = new StringTokenizer(strString);
                
                // Skip blank lines
                if (!strTokenizer.hasMoreTokens())
                {
                    strString = oInputReader.readLine();
                    continue;
                }
                
                // Look at the leading token to determine the macro type
                String strString2   = strTokenizer.nextToken();
                
                // String 2 will indicate the macro type
                if (strString2.equals("PARAM_READ"))
                {
                    // Read the next token to get the parameter number
                    String strParameterNumber   = strTokenizer.nextToken();
                    
                    // Now skip the parameter value (this is ignored for read requests)
                    strTokenizer.nextToken();
                    
                    // Initialise the macro
                    oMacro.initialiseParameterReadMacro(strParameterNumber);
                }
                else if (strString2.equals("PARAM_WRITE"))
                {
                    // Read the next token to get the starting parameter number
                    String strParameterNumber   = strTokenizer.nextToken();
                    
                    // Check if the parameter is valid
                    if (doesParameterExist(strParameterNumber))
                    {
                        // Now read the parameter value (note that this is not ignored for write requests)
                        String strParameterValue    = strTokenizer.nextToken();
                      
                        // Read in the parameter values (even for write macros this can be
                        // an array of values)                        
                        // Use the parameter number to determine the number of elements for the parameter
                        int iNoOfElements   = getNoOfElements(Integer.parseInt(strParameterNumber));
                            
                        // Set up the array of value strings
                        String astrValueStringArray[]   = new String[iNoOfElements];
                        
                        // Read in the value strings
                        astrValueStringArray[0]  = strParameterValue;
                        // A parameter with N elements uses N lines: the first holds the value, and
                        // each of the N-1 following lines holds an index, a parameter number and a
                        // value. The parameter number from the last line is the one passed to the
                        // macro. End of file here gives a null line, and the StringTokenizer
                        // constructor throws, which is reported at the end of loadMacro.
                        for(int i=1;i<iNoOfElements;i++)
                        {
                            // Read in the next line
                            String strStringLine    = oInputReader.readLine();


                            // Create a string tokenizer to extract the fields
                            strTokenizer = new StringTokenizer(strStringLine);
                            
                            // The first token should be the array index
                            strTokenizer.nextToken();   
                            
                            // Get the next parameter number
                            strParameterNumber = strTokenizer.nextToken();
                            
                            // Read in the parameter value
                            astrValueStringArray[i]  = strTokenizer.nextToken();
                        }

                        // Initialise the macro
                        oMacro.initialiseParameterWriteMacro(strParameterNumber, astrValueStringArray);
                    }                    
                }
                else if (strString2.equals("MESSAGE"))
                {
                    // Read the rest of the tokens to get the message
                    String strMessage = "";
                    // The message loop ends only when the tokenizer runs out, so the exception is
                    // the normal exit path. The message keeps a trailing space, and tokens are
                    // joined with single spaces.
                    try 
                    {
                        while(true) 
                        {
                           strMessage   += strTokenizer.nextToken();
                           strMessage   += " ";
                        }
				    } 
                    catch (NoSuchElementException e) 
                    {
                        System.out.println("CMacroButtonControl::loadMacro() - NoSuchElementException on "+strFilename);
                        oMacro.initialiseMessageMacro(strMessage);
				    }
                }
                
                // Add the macro to the list
                m_oMacros.addElement(oMacro);
            
                // Read in the next line
                strString = oInputReader.readLine();
            }
            
        }
        catch(IOException e)
        {
            JOptionPane.showMessageDialog(this, "Could not load macro "+m_strMacroFile);
        }
        catch(NoSuchElementException e)
        {
            m_oMacros.removeAllElements();
            JOptionPane.showMessageDialog(this, "Could not load macro "+m_strMacroFile);
        }
        catch(NumberFormatException e)
        {
            m_oMacros.removeAllElements();
            JOptionPane.showMessageDialog(this, "Could not load macro "+m_strMacroFile);
        }
        catch(NullPointerException e)
        {
            m_oMacros.removeAllElements();
            JOptionPane.showMessageDialog(this, "Could not load macro "+m_strMacroFile);
        }
    }
    
    private boolean doesParameterExist(String strParameterNumber)
    {
        // A non-numeric parameter token throws NumberFormatException, which loadMacro reports.
        Integer oParameterNumber = new Integer(strParameterNumber);
        return CDravaVik.getInstance().doesParameterExist(oParameterNumber);
    }
    
    private int getNoOfElements(int iParameterNumber)
    {
        Integer oParameterNumber = new Integer(iParameterNumber);
        return CDravaVik.getInstance().getParameter(oParameterNumber).getNoOfElements();
    }

    protected void playMacro()
    {
        // Obtain the number of macros to be played. Then execute all macros
        int iObjectIndex = 0;
        int iNoOfObjects     = m_oMacros.size();
        
        CControllerRequest oRequest = null;
        byte bMacroType;
        int iParameterNumber;
        String[] astrValueStringArray  = null;

        // All requests are queued back-to-back without waiting for replies. Order within the file
        // is the order sent, and m_bRequestOutstanding is never set.
        for(iObjectIndex=0;iObjectIndex<iNoOfObjects;iObjectIndex++)
        {
            // Get a reference to this command
            CMacro oMacro    = m_oMacros.elementAt(iObjectIndex);
            
            bMacroType  = oMacro.getMacroType();
            
            // Create a new generic command request
            oRequest    = new CControllerRequest();
            
            // Dispatch on the macro type
            switch(bMacroType)
            {
                case CMacro.MT_PARAM_READ:
                {
                    // A parameter read command has been received so send to controller
                    // Pass this instance so that the reply comes back here
                    oRequest.initialiseParameterReadRequest(this, ID_READ, Integer.parseInt(oMacro.getParameterNumber()));
                    
                    // Send to controller
                    m_oController.request(oRequest);
                    
                    break;
                }
                case CMacro.MT_PARAM_WRITE:
                {
                    // A parameter write command has been received so send to controller
                    iParameterNumber    = Integer.parseInt(oMacro.getParameterNumber());
                    
                    // Get the array of parameter value strings
                    astrValueStringArray   = oMacro.getValueStrings();
                    
                    // Create the command request
                    oRequest.initialiseParameterWriteRequest(this, ID_WRITE, iParameterNumber, "");
                    
                    // Set the string array
                    oRequest.setValueStringArray(astrValueStringArray);
                    
                    // Send to controller
                    m_oController.request(oRequest);
                    
                    break;
                }
                case CMacro.MT_MESSAGE:
                {
                    // A message type command has been received so initialise the command request
                    oRequest.initialiseNullRequest(this, ID_MESSAGE, oMacro.getMessage());
                    
                    // Send to controller
                    m_oController.request(oRequest);
                    
                    break;
                }
                default:
                {
                }
            }
        }
    }
}
