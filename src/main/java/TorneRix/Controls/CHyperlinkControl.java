/*
 * A button that, when pressed, makes the navigator panel load the linked XML file at the given
 * node label. Its read and write requests do nothing, so no controller traffic ever comes from it.
 */
package TorneRix.Controls;

import TorneRix.CNavigatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class CHyperlinkControl extends JButton implements IGraphicalControl
{
	private static final long serialVersionUID = 1L;
	/**
	 * Only set at initialisation, so isRequestOutstanding always returns false for this control.
	 */
	private boolean m_bRequestOutstanding = false;
    private IStatusListener m_oStatusListener = null;
    private String m_strHyperlink = null;
    private String m_strNodeLabel = null;
    private CNavigatorPanel m_oNavigatorPanel;
    
    public CHyperlinkControl(String strDisplayText, String strHyperlink, String strNodeLabel, CNavigatorPanel oNavigator)
    {
        setHorizontalAlignment(SwingConstants.CENTER);

        // Set the hyperlink label
        setText(strDisplayText);

        // Both strings are stored unchanged and handed to the navigator on every click.
        m_strHyperlink  = strHyperlink;
        m_strNodeLabel = strNodeLabel;
        m_oNavigatorPanel = oNavigator;

        addActionListeners();
    }
    
    public void setStatusListener(IStatusListener oStatusListener) 
    {
        m_oStatusListener = oStatusListener;
    }
    
    /**
     * Left empty because a link has no controller parameter to read or write.
     */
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

    // addActionListeners() catches the mouse click events and
    // deals with them appropriately by calling the relevant
    // methods
    private void addActionListeners()
    {
        // Add an action listener
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            {   
                openHyperlink();
            }
        });
    }

    // openHyperlink() opens up the hyperlinked page in the main panel.
    private void openHyperlink()
    {
        // The navigator is stored without a check in the constructor, so a null navigator fails
        // here on the first click.
        m_oNavigatorPanel.loadXMLFile(m_strHyperlink,m_strNodeLabel);    
    }
}
