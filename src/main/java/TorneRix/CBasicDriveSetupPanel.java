/*
 * Shows a horizontal toolbar that walks the user through setup steps read from an XML definition
 * file. start loads the steps, resets to the first one and opens it through the navigator panel,
 * so setNavigatorPanel must be called before start. Next writes back the current panel when it
 * implements IBDSPanel, then advances and opens the next step; Previous steps back without
 * writing. The step list and the current index are shared by all the button handlers, and
 * updateButtonStatus enables or disables the buttons to match the position after each move.
 */
package TorneRix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class CBasicDriveSetupPanel extends JPanel{

    private CNavigatorPanel m_oNavigatorPanel;
    private JLabel m_oLabel = new JLabel("Basic Drive Setup: ");
    private JButton m_oButtonPrevious = new JButton("< Previous");
    private JButton m_oButtonNext = new JButton("Next >");    
    private JButton m_oButtonClose = new JButton("Close");
    /**
     * Steps in file order; loadConfigurationFile replaces this list on each call, and openPanel
     * reads it by index.
     */
    private Vector<CStepInfo> m_oVectorSteps;
    /**
     * Index of the step currently shown; incrementIndex and decrementIndex keep it within
     * 0..size-1.
     */
    private int m_iCurrentIndex = 0;

    private CMainFrame m_oMainFrame = null;
	private static final long serialVersionUID = 1L;

	
	public CBasicDriveSetupPanel(CMainFrame oMainFrame)
	{
		m_oMainFrame = oMainFrame;
		
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(m_oLabel);
        add(m_oButtonPrevious);
        add(m_oButtonNext);
        add(m_oButtonClose);
        // Hidden until start is called; stop hides it again.
        setVisible(false);
        addActionListeners();
	}
	
	
    public void setNavigatorPanel(CNavigatorPanel oNavigatorPanel)
    {
    	m_oNavigatorPanel = oNavigatorPanel;    	
    }

    
	public void start(String strFileName)
	{		
    	setVisible(true);
    	loadConfigurationFile(strFileName);
    	// Reset after loading so each start begins at the first step of the newly read list.
    	m_iCurrentIndex = 0;
    	// With an empty step list there is no step to open, so the toolbar is hidden again.
    	if(m_oVectorSteps.isEmpty())
    	{
    		stop();
    		return;
    	}
    	openPanel();
    	updateButtonStatus();
	}

	
	public void stop()
	{
		setVisible(false);
	}
	
	
	/**
	 * Resolves the name against the configured path and parses it with JDOM; for a missing file, a
	 * parse error or a read error it shows a message dialog and returns, and the caller then sees
	 * an empty step list.
	 */
	private void loadConfigurationFile(String strFileName)
	{       
	    FileInputStream oInputStream = null;
	    try
	    {
	    	System.out.println("strFileName = " + strFileName);
	    	String  strAbsFileName = getBasicDriveSetupFileFullPath(strFileName);
	    	System.out.println("strFileName = " + strAbsFileName);
	        oInputStream = new FileInputStream (strAbsFileName);
	    }
	    catch(FileNotFoundException e)
	    {
	    	// Leaves an empty step list after this message, so start does not open a step.
	    	JOptionPane.showMessageDialog(this, "Basic Drive Setup definition file not found");	        
	    	m_oVectorSteps = new Vector<CStepInfo>();
	    	return;
	    }
	    
	    // The SAX driver class is named explicitly, so the Xerces parser must be on the classpath.
	    SAXBuilder         oBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
	    // do not resolve external entities from the definition file
	    oBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    oBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	           
	    try
	    {			
            // Created before parsing, so after a parse error the list exists and is left empty.
            m_oVectorSteps = new Vector<CStepInfo>();
	        Element                oRootElement          = oBuilder.build(oInputStream).getRootElement();	
		    Namespace              oNamespace            = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");
		    // Each child of the BasicDriveSetup element in this namespace is one step, whatever
		    // that child element is called.
		    Element                oElement              = oRootElement.getChild("BasicDriveSetup", oNamespace);
	        @SuppressWarnings("rawtypes")
	        List                   oPanels               = oElement.getChildren();
            for(Object StepObject : oPanels)
            {                
                Element            oStepElement          = (Element)StepObject;
                                
                // Each step element needs Label, Type and File children in the same namespace;
                // their text goes unchanged to CNavigatorPanel.open.
                String             strLabel              = oStepElement.getChild("Label", oNamespace).getText();
                System.out.println("strLabel = " + strLabel);
                String             strType               = oStepElement.getChild("Type", oNamespace).getText();
                String             strFile               = oStepElement.getChild("File", oNamespace).getText();
                
                CStepInfo          oStepInfo               = new CStepInfo(strLabel, strType, strFile);
            	m_oVectorSteps.add(oStepInfo);
            }
	    }
	    catch(JDOMException e)
	    {
	        JOptionPane.showMessageDialog(this, "SAXBuilder.build exception");
	    }
	    catch(IOException e)
	    {
	        JOptionPane.showMessageDialog(this, "IO Exception: Error opening Basic Drive Setup definition file");	        
	    }
	}
	
	
	
	/**
	 * Holds one step's label, type and file strings as read from the definition file.
	 */
	private class CStepInfo
	{
		public String   m_strLabel;
		public String   m_strType;
		public String   m_strFile;
		
	    public CStepInfo(String strLabel, String strType, String strFile)
	    {
	    	m_strLabel = strLabel;
	    	m_strType = strType;
	    	m_strFile = strFile;
	    }
	}

	
    /**
     * Joins the configured configuration path with the given name through the options registry; a
     * FileNotFoundException from it reaches the handler in loadConfigurationFile.
     */
    private String getBasicDriveSetupFileFullPath(String strFile) throws FileNotFoundException
    {
    	CApplicationOptionsRegistry oApplicationRegistry = CApplicationOptionsRegistry.getInstance();
        String sPath  = oApplicationRegistry.getConfigurationPath();
        return oApplicationRegistry.getPathForFile(sPath, strFile);
    }

	
	private void addActionListeners()
	{
        m_oButtonClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent oAE)
            {       
            	m_oMainFrame.closeAllPanels();
            }
        });

        m_oButtonNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent oAE)
            {
            	// The current panel is written back before it is left; the Previous handler below
            	// moves without writing.
            	writeAllCurrentPanel();
            	incrementIndex();
            	openPanel();
            	updateButtonStatus();
            }
        });

        m_oButtonPrevious.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent oAE)
            {
            	decrementIndex();
            	openPanel();
            	updateButtonStatus();
            }
        });
	}
	
	
	/**
	 * Only a panel that implements IBDSPanel gets writeAll; any other panel, or no panel, is left
	 * untouched.
	 */
	private void writeAllCurrentPanel()
	{
		IDockablePanel oPanel = m_oMainFrame.getCurrentPanel();
		
		if(oPanel != null)
		{
			if(oPanel instanceof IBDSPanel)
			{
				((IBDSPanel)oPanel).writeAll();
			}
		}
	}
	
	
	/**
	 * Stops at the last step, so the index never passes size-1.
	 */
	private void incrementIndex()
	{
	    int      iSize = m_oVectorSteps.size();
	    
	    if(m_iCurrentIndex < iSize-1)
	    {
	    		m_iCurrentIndex++;
	    }	    	    
	}
	
	
	private void decrementIndex()
	{
	    int      iSize = m_oVectorSteps.size();
	    
	    if(m_iCurrentIndex > 0)
	    {
	    		m_iCurrentIndex--;
	    }	    	    
	}
	
	
	private void openPanel()
	{
		CStepInfo oStepInfo = m_oVectorSteps.get(m_iCurrentIndex);		
		String strLabel = oStepInfo.m_strLabel;
		String strType = oStepInfo.m_strType;
		String strFile = oStepInfo.m_strFile;
    	m_oNavigatorPanel.open(strLabel, strType, strFile, 0,"");		
	}

	
	/**
	 * The last-step test comes first, so with a single step (index 0 equals size-1) Previous is
	 * enabled and Next is disabled. With three steps, index 0 gives Previous off and Next on,
	 * index 1 turns both on, and index 2 gives Previous on and Next off.
	 */
	private void updateButtonStatus()
	{
	    int      iSize = m_oVectorSteps.size();

	    if(m_iCurrentIndex == iSize-1)
	    {
        	m_oButtonPrevious.setEnabled(true);
        	m_oButtonNext.setEnabled(false);
	    }
	    else if(m_iCurrentIndex == 0)
	    {
        	m_oButtonPrevious.setEnabled(false);
        	m_oButtonNext.setEnabled(true);
	    }
	    else
	    {
        	m_oButtonPrevious.setEnabled(true);
        	m_oButtonNext.setEnabled(true);
	    }
	}
}
