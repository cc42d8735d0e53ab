package TorneRix.Controls;

import TorneRix.CNavigatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

//----------------------------------------------------------------------
//		 		  CCustomHyperlinkControl
//----------------------------------------------------------------------
// Displays a JButton which when clicked, asks the navigator to load the
// given panel class and select the given navigator node.
//----------------------------------------------------------------------


public class CCustomHyperlinkControl extends JButton implements IGraphicalControl

{
    /**
     * Never set true. This control sends no controller requests, so it never has one outstanding.
     */
    private boolean m_bRequestOutstanding = false;
    private IStatusListener m_oStatusListener = null;
    
    // The class name of the panel to display.
    private String m_strHyperlink = null;
    
    // The node label of the navigator button to select.
    private String m_strNodeLabel = null;
    
    // The navigator controlling the main panel area.
    private CNavigatorPanel m_oNavigatorPanel;
    
    private static final long serialVersionUID = 1L;
    

    //----------------------------------------------------------------------
    //      CCustomHyperlinkControl ()
    //----------------------------------------------------------------------
    public CCustomHyperlinkControl (String strLabel, String strHyperlink, String strNodeLabel, CNavigatorPanel oNavigatorPanel)

    {
        super ();
        setHorizontalAlignment (SwingConstants.CENTER);
        setText (strLabel);
        m_strHyperlink = strHyperlink;
        m_strNodeLabel = strNodeLabel;
        m_oNavigatorPanel = oNavigatorPanel;
        // The navigator is held and used on each click, so it must be non-null before the first
        // press.
        addActionListeners ();
    }


    //----------------------------------------------------------------------
    //    setStatusListener
    //----------------------------------------------------------------------
    public void setStatusListener (IStatusListener oStatusListener)
    
    {
        m_oStatusListener = oStatusListener;
    }

    
    //----------------------------------------------------------------------
    //    executeReadRequest()
    //----------------------------------------------------------------------
    // The control is triggered by a ActionEvent.
    public void executeReadRequest ()
    
    {
        
    }


    //----------------------------------------------------------------------
    //    executeWriteRequest()
    //----------------------------------------------------------------------
    public void executeWriteRequest()
    
    {
        // The control is triggered via an ActionEvent.
    }


    //----------------------------------------------------------------------
    //    isRequestOutstanding()
    //----------------------------------------------------------------------
    public boolean isRequestOutstanding ()
    
    {
        return m_bRequestOutstanding;
    }


    //----------------------------------------------------------------------
    //    addActionListeners()
    //----------------------------------------------------------------------
    private void addActionListeners ()

    {
        // Add action listener for button presses
        addActionListener (new ActionListener ()
                {
                    public void actionPerformed (ActionEvent oActionEvent)

                    {
                        // Every press asks the navigator to load the panel class named by
                        // m_strHyperlink and select the node m_strNodeLabel.
                        openHyperlink ();
                    }
                }
                ); 

    }


    //----------------------------------------------------------------------
    //    openHyperlink()
    //----------------------------------------------------------------------
    private void openHyperlink ()
    
    {
        // Call into the navigator to load the panel class and select the node.
        m_oNavigatorPanel.loadPanelClassFile (m_strHyperlink, m_strNodeLabel);
    }    
}
