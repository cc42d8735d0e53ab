/*
 * Hosts dockable panels as tabs, and lets callers find an open panel by controller and node label
 * so that it is selected instead of opened twice. Every lookup and close path casts the tab
 * component to IDockablePanel, so each tab must implement it. A right-click popup with one Close
 * entry closes the selected tab. Both that entry and closeTab call the panel's onClose before
 * removing the tab.
 */
package TorneRix;

import Controller.IController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class CUndockableTabbedPane extends JTabbedPane
{
    
	/**
	 * Built once in the constructor and shown by CPopupListener, which refreshes the Close item's
	 * enabled state before every showing.
	 */
	private JPopupMenu          m_oPopupMenu            = null;
    private JMenuItem           m_oCloseMenuItem        = null;
    
    private String m_strIdentifier = "None";
    
    private static final long serialVersionUID = 1L;
	/**
	 * Builds the Close popup, attaches the mouse listener that shows it, and pads the pane with a
	 * 5-pixel empty border on every side.
	 */
	public CUndockableTabbedPane() 
	{
	    createPopupMenu();
	    addPopupListener();
	    addEmptyBorder();
	}
	
	/**
	 * Selecting the new tab right after adding it makes the new panel visible at once; the panel
	 * must also be a Component, or the cast throws ClassCastException.
	 */
	public void addUndockableTab(String strTitle, IDockablePanel oDockablePanel)
	{
	    addTab(strTitle, (Component) oDockablePanel);
	    setSelectedComponent((Component) oDockablePanel);
	}
	
	/**
	 * Retitles the tab holding oComponent as "new : old", so new address "B" and old address 7
	 * give "B : 7". If the component is not a tab here, indexOfComponent gives -1 and no title
	 * changes.
	 */
	public void onControllerAddressChange (Component oComponent, int iOldAddress, String strNewAddress)
	{
		int iTabIndex = indexOfComponent(oComponent);
		String strNewTitle = Integer.toString(iOldAddress);		
		strNewTitle = strNewAddress + " : " + strNewTitle;
		if (iTabIndex >= 0)
		{
			setTitleAt (iTabIndex, strNewTitle);
		}
	}
	
	/**
	 * onClose runs while the panel is still in the pane. The component must be a tab here and
	 * implement IDockablePanel, otherwise the cast or removeTabAt(-1) throws.
	 */
	public void closeTab(Component oComponent)
	{
	    IDockablePanel oDockablePanel = (IDockablePanel) oComponent;
	    oDockablePanel.onClose();
	    removeTabAt(indexOfComponent(oComponent));
	}
	
	/**
	 * Scans the tabs in order. A tab matches only when its controller is the same object (compared
	 * with ==, not equals) and both the label and the identifier are equal. The first match is
	 * selected and true is returned; otherwise false. strNodeLabel and strIdentifier must be
	 * non-null because equals is called on them.
	 */
	public boolean isPanelLoaded(IController oController, String strNodeLabel, String strIdentifier)
	{
		boolean bPanelLoaded = false;		
		System.out.println("CUndockableTabbedPane.isPanelLoaded strNodeLabel = " + strNodeLabel);
		System.out.println("CUndockableTabbedPane.isPanelLoaded strIdentifier = " + strIdentifier);
		
		int iTabCount = getTabCount();
		int iTab = 0;
		IDockablePanel oDockablePanel = null;		
		IController oExistingController = null;
		String 		strExistingNodeLabel = null;
		String 		strExistingNodeIdentifier = null;		
		for (iTab = 0; iTab < iTabCount; iTab++)
		{			
			oDockablePanel = (IDockablePanel) getComponentAt(iTab);
			oExistingController = oDockablePanel.getController();
			if (oController == oExistingController)
			{				
				strExistingNodeLabel = oDockablePanel.getNodeLabel();
				strExistingNodeIdentifier = oDockablePanel.getIdentifier();				
				System.out.println("CUndockableTabbedPane.isPanelLoaded strExistingNodeLabel = " + strExistingNodeLabel);
				System.out.println("CUndockableTabbedPane.isPanelLoaded strExistingNodeIdentifier = " + strExistingNodeIdentifier);
				
				if (strNodeLabel.equals(strExistingNodeLabel) && (strIdentifier.equals(strExistingNodeIdentifier)))
				{
				    setSelectedIndex(iTab);
				    
					return true;
				}				
			}
		} 
		return bPanelLoaded;
	}
	
	/**
	 * Same search as the three-argument overload but with no identifier check, so any tab for that
	 * controller and label matches, whatever identifier it was opened with.
	 */
	public boolean isPanelLoaded(IController oController, String strNodeLabel)
	{
		boolean bPanelLoaded = false;		
		
		int iTabCount = getTabCount();
		int iTab = 0;
		IDockablePanel oDockablePanel = null;		
		IController oExistingController = null;		
		for (iTab = 0; iTab < iTabCount; iTab++)
		{			
			oDockablePanel = (IDockablePanel) getComponentAt(iTab);
			oExistingController = oDockablePanel.getController();
			if (oController == oExistingController)
			{				
			    
				System.out.println("CUndockableTabbedPane.isPanelLoaded oController equal");
				System.out.println("CUndockableTabbedPane.isPanelLoaded strNodeLabel = ->" + strNodeLabel + "<-");
				System.out.println("CUndockableTabbedPane.isPanelLoaded oDockablePanel.getNodeLabel() = ->" + oDockablePanel.getNodeLabel() + "<-");
				
				if (strNodeLabel.equals(oDockablePanel.getNodeLabel()))
				{
				    System.out.println("CUndockableTabbedPane.isPanelLoaded strNodeLabel equal");
				    setSelectedIndex(iTab);
					return true;
				}				
			}
		} 
		return bPanelLoaded;
	}
	
	private void createPopupMenu()
	{		
        m_oPopupMenu = new JPopupMenu();
        // VK_C gives the item the mnemonic C.
        m_oCloseMenuItem  = new JMenuItem("Close", KeyEvent.VK_C);
        m_oPopupMenu.add(m_oCloseMenuItem);
        m_oCloseMenuItem.addActionListener(new CloseActionListener());
	}
	
	private void addPopupListener()
	{
	    addMouseListener(new CPopupListener());
	}
	
	private void addEmptyBorder()
	{
	   setBorder(new EmptyBorder(5, 5, 5, 5));  
	}
	
    /**
     * Closes the selected tab, which need not be the tab under the mouse. updateMenuState disables
     * the item when the pane is empty, so a selected component exists whenever the menu triggers
     * this.
     */
    private class CloseActionListener implements ActionListener 
    {
        public void actionPerformed(ActionEvent e) 
        {
            IDockablePanel oDockablePanel = (IDockablePanel) getSelectedComponent();
            oDockablePanel.onClose();
            int iSelectedIndex = getSelectedIndex();
            removeTabAt(iSelectedIndex);
        }
    }
	

    private class CPopupListener extends MouseAdapter 
	{
        /**
         * Both press and release are checked because platforms differ in which of the two reports
         * isPopupTrigger.
         */
        public void mousePressed(MouseEvent oMouseEvent) 
	    {
            maybeShowPopup(oMouseEvent);
        }

        public void mouseReleased(MouseEvent oMouseEvent) 
	    {
            maybeShowPopup(oMouseEvent);
        }

	    private void maybeShowPopup(MouseEvent oMouseEvent)
	    {
	        if (oMouseEvent.isPopupTrigger()) 
	        {
	            updateMenuState();
	            // Shows the menu at the click point, in the coordinates of the component that
	            // received the event.
	            m_oPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
            }
	    }

	    private void updateMenuState()
	    {        	        
	        int iNoOfTabs = getTabCount();
            if (iNoOfTabs > 0)
            {
                m_oCloseMenuItem.setEnabled(true);
            }
            else 
            {
                m_oCloseMenuItem.setEnabled(false);
            }
	    }
    }

	/**
	 * Replaces the identifier, which is "None" until this is called.
	 */
	public void setIdentifier(String strIdentifier) 
	{
		m_strIdentifier = strIdentifier;
	}

}
