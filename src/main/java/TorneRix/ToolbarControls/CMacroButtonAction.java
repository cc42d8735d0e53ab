package TorneRix.ToolbarControls;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import ZalveVia.CMacro;

import TorneRix.CApplicationOptionsRegistry;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CMacroButtonAction extends AbstractAction implements IControllerReplyListener
{
	/**
	 * These ids travel with each request and come back in the reply, so they must match the cases
	 * in onControllerReply.
	 */
	private final int ID_READ = 1;
	private final int ID_WRITE = 2;
	private final int ID_MESSAGE = 3;
	
	private IControllerManager m_oControllerManager;
	private IController m_oController;
	private String m_strMacroFile;
	private Vector<CMacro> m_oMacros;
	private boolean m_bMacroLoaded = false;
	
	private static final long serialVersionUID = 1l;

	public CMacroButtonAction(String strName, Icon oIcon, IControllerManager oControllerManager, 
			String strMacroFile)
	{
		super(strName, oIcon);
		
		m_oControllerManager = oControllerManager;
		m_oController = null;
		m_strMacroFile = strMacroFile;
		
		m_oMacros = new Vector<CMacro>();
	}
	
	public void actionPerformed(ActionEvent oActionEvent)
	{
		//Get active controller
		m_oController = m_oControllerManager.getActiveController();
		
		if(m_oController == null)
		{
			JOptionPane.showMessageDialog(null, "Error: No Controller is currently active.");
		}
		else
		{
			playMacro();
		}
	}
	
	public void onControllerReply(CControllerRequest oControllerRequest)
	{
		int iRequestId = oControllerRequest.getRequestId();
		
		switch(iRequestId)
		{
		// Read and write replies need no handling; only message requests have a visible effect.
		case ID_READ:
			break;
			
		case ID_WRITE:
			break;
			
		case ID_MESSAGE:
			JOptionPane.showMessageDialog(null, oControllerRequest.getMessageString());
			break;
			
		default:break;
		}
	}
	
	private void loadMacro(String strMacroDir)
	{
		try
		{
			String strFilePath = strMacroDir + "/" + m_strMacroFile;
			FileReader oFileReader = new FileReader(strFilePath);
			BufferedReader oBufferedReader = new BufferedReader(oFileReader);
			
			//Read first line
			String strLine = oBufferedReader.readLine();
			
			while(strLine != null)
			{
				//The first word in the line defined the macro type
				StringTokenizer oStringTokenizer = new StringTokenizer(strLine);		
				// A blank line has no tokens and is skipped, as the macro player does.
				if(oStringTokenizer.hasMoreTokens() == false)
				{
					strLine = oBufferedReader.readLine();
					continue;
				}
				String strType = oStringTokenizer.nextToken();
				
				//Create macro object
				CMacro oMacro = new CMacro();
	
				//Construct appropriate macro object based on macro type
				if(strType.equals("PARAM_READ"))
				{
					String strParamNumber = oStringTokenizer.nextToken();
					String strValueString = oStringTokenizer.nextToken();
					// A malformed number fails the load here rather than when the macro is played.
					Integer.parseInt(strParamNumber);
					// The value token is read but not used; a read macro keeps only the parameter
					// number.
					oMacro.initialiseParameterReadMacro(strParamNumber);
				}
				else if(strType.equals("PARAM_WRITE"))
				{
					//Parameter number and first value are on same line to start with, all other values
					//are on following lines for same parameter
					String strParamNumber = oStringTokenizer.nextToken();
					String strValueString1 = oStringTokenizer.nextToken();
					
					//Determine number of elements in this parameter based on parameter number
					int iNoOfElements = getNoOfElements(Integer.parseInt(strParamNumber));

					//Build up an array of value strings for this parameter
					//Create strings for as many elements exist
					String [] astrValueStrings = new String [iNoOfElements];
					astrValueStrings[0] = strValueString1;
					
					//Store all other values which are on subsequent lines
					for(int iLoop=1; iLoop<iNoOfElements; iLoop++)
					{
						strLine = oBufferedReader.readLine();
						oStringTokenizer = new StringTokenizer(strLine);
						
						//Parameter Type is irrelevant
						oStringTokenizer.nextToken();
						// The number on the last continuation line is the one stored, so every
						// line of the group is expected to repeat the same parameter number.
						strParamNumber = oStringTokenizer.nextToken();
						strValueString1 = oStringTokenizer.nextToken();
						
						//Store value string in array
						astrValueStrings[iLoop] = strValueString1;
					}
					
					//Initialise parameter write macro
					oMacro.initialiseParameterWriteMacro(strParamNumber, astrValueStrings);
				}
				else if(strType.equals("MESSAGE"))
				{
					//Message could be made up of more than one token, so consider all to end of line as message
					String strMessage = "";
					
					try
					{
						// The loop ends only when the tokens run out, so the exception and its log
						// line happen for every message. The message keeps a trailing space.
						while(true)
						{
							strMessage += oStringTokenizer.nextToken();
							strMessage += " ";
						}		
					}
					catch(NoSuchElementException oException)
					{
						System.out.println("CMacroButtonAction::loadMacro() - NoSuchElementException on " + m_strMacroFile);
					}
					
					oMacro.initialiseMessageMacro(strMessage);
				}
				
				//Add to vector of macro objects
				m_oMacros.addElement(oMacro);
				
				//Read next line
				strLine = oBufferedReader.readLine();
				
			} //End of while loop
		}
		catch(IOException oIOException)
		{
			m_oMacros.clear();
			JOptionPane.showMessageDialog(null, "Could not load macro " + m_strMacroFile);
		}
		catch(NoSuchElementException oException)
		{
			m_oMacros.clear();
			JOptionPane.showMessageDialog(null, "Could not load macro " + m_strMacroFile);
		}
		catch(NumberFormatException oException)
		{
			m_oMacros.clear();
			JOptionPane.showMessageDialog(null, "Could not load macro " + m_strMacroFile);
		}
	}
	
	private int getNoOfElements(int iParamNumber)
	{
		Integer oParameterNumber = new Integer(iParamNumber);
		IControllerParameter oParameter = CDravaVik.getInstance().getParameter(oParameterNumber);
		// An unknown parameter number gives no database entry, so the file format depends on every
		// written parameter being known.
		return oParameter.getNoOfElements();
	}

	private void playMacro()
	{
		//Have to load the macro from directory the first time this method
		//gets called
		if(m_bMacroLoaded == false)
		{
			loadMacro(CApplicationOptionsRegistry.getInstance().getActiveMacroDirectory());
			m_bMacroLoaded = true;
		}

		int iMacros = m_oMacros.size();
		
		int iLoop;
		
		// All requests are queued without waiting for replies, so their order of execution is left
		// to the controller.
		for(iLoop=0; iLoop<iMacros; iLoop++)
		{
			CMacro oMacro = m_oMacros.get(iLoop);
			byte byType = oMacro.getMacroType();
			
			CControllerRequest oControllerRequest = new CControllerRequest();
			
			switch(byType)
			{
			//Parameter read macro
			case CMacro.MT_PARAM_READ:
				oControllerRequest.initialiseParameterReadRequest(this, ID_READ, 
									Integer.parseInt(oMacro.getParameterNumber()));
				m_oController.request(oControllerRequest);
				break;
				
			//Parameter write macro
			case CMacro.MT_PARAM_WRITE:
				int iParameterNumber = Integer.parseInt(oMacro.getParameterNumber());
				String [] astrValueStrings = oMacro.getValueStrings();
				
				// The single value string is left empty because the values travel in the array set
				// on the next line.
				oControllerRequest.initialiseParameterWriteRequest(this, ID_WRITE, 
						iParameterNumber, "");
				oControllerRequest.setValueStringArray(astrValueStrings);
				m_oController.request(oControllerRequest);
				
				break;
				
			//Message macro
			case CMacro.MT_MESSAGE:
				oControllerRequest.initialiseNullRequest(this, ID_MESSAGE, oMacro.getMessage());
				m_oController.request(oControllerRequest);
				break;
				
			default:break;
			}
		}
	}
}
