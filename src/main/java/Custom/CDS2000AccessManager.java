/*
 * Keeps an access level from 0 to 3 and tells registered listeners when it may have changed.
 * updatePassword sets the level by matching a password against the options registry, while
 * setAccessLevel sets it directly. Listeners are told on updatePassword and on
 * requestAccessLevelUpdate, and they read the new value through getAccessLevel.
 */
package Custom;

import Controller.IAccessManager;
import Controller.IAccessManagerListener;
import Controller.IController;
import TorneRix.CApplicationOptionsRegistry;

import java.util.Enumeration;
import java.util.Vector;

public class CDS2000AccessManager implements IAccessManager
    {
        
    private IController                     m_oController;

    /**
     * Holds listeners in attach order. Duplicates are kept, so a listener attached twice is told
     * twice, and detach removes only its first copy.
     */
    private Vector<IAccessManagerListener>   m_oVectorAccessManagerListeners = new Vector<IAccessManagerListener>();
    
    /**
     * Starts at 0, the level for no matching password.
     */
    private int                             m_iAccessLevel = 0;
    
 
    public CDS2000AccessManager()
        {
        } // CDS2000AccessManager
    
    public void updatePassword( String strPassword )
        {
            // The level passwords are the configuration's AccessLevel1Password to
            // AccessLevel3Password. A null password throws NullPointerException here. Any string
            // not listed drops the level to 0, and listeners are notified even when the level is
            // unchanged.
            CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry.getInstance();
            // Levels are checked from 1 upward, so if two levels share a password the lower level
            // wins.
            if( strPassword.equals( oApplicationOptionsRegistry.getAccessLevel1Password() ) )
                {
                    m_iAccessLevel = 1;
                }
            else if( strPassword.equals( oApplicationOptionsRegistry.getAccessLevel2Password() ) )
                {
                    m_iAccessLevel = 2;
                }
            else if( strPassword.equals( oApplicationOptionsRegistry.getAccessLevel3Password() ) )
                {
                    m_iAccessLevel = 3;
                }
            else
                {
                    m_iAccessLevel = 0;
                }
            notifyAccessManagerListenersAccessLevelChanged();
        } // updatePassword
    
    /**
     * Notifies listeners without changing the level, for example after setAccessLevel, which does
     * not notify.
     */
    public void requestAccessLevelUpdate()
        {
            notifyAccessManagerListenersAccessLevelChanged();
        }
    
    public void attachAccessManagerListener( IAccessManagerListener oAccesManagerListener )
        {
            m_oVectorAccessManagerListeners.addElement( oAccesManagerListener );
        } // attachAccessManagerListener
            
    public void detachAccessManagerListener( IAccessManagerListener oAccesManagerListener )
        {
            m_oVectorAccessManagerListeners.removeElement( oAccesManagerListener );
        } // detachAccessManagerListener
    
    
    private void notifyAccessManagerListenersAccessLevelChanged()
        {
            IAccessManagerListener      oAccessManagerListener = null;
            // Listeners are called one by one on the caller's thread, in attach order.
            Enumeration                 oEnumeration = m_oVectorAccessManagerListeners.elements();
            
            while( oEnumeration.hasMoreElements() )
                {
                    oAccessManagerListener = (IAccessManagerListener) oEnumeration.nextElement();
                    oAccessManagerListener.onAccessLevelChanged();
                }
        } // notifyAccessManagerListenersAccessLevelChanged
    
    public int getAccessLevel()
        {
            return m_iAccessLevel;
        } // getAccessLevel
    
    /**
     * Performs no range check and sends no notification. Call requestAccessLevelUpdate afterwards
     * for listeners to see the new value.
     */
    public void setAccessLevel( int iAccessLevel )
        {
            m_iAccessLevel = iAccessLevel;
        } // setAccessLevel
    
    public void setController( IController oController )
        {
            m_oController = oController;
        } // setController
    
    } // CDS2000AccessManager
