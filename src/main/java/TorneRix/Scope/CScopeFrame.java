package TorneRix.Scope;

import Controller.IController;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class CScopeFrame extends JFrame {

	/**
	 * Single instance created lazily by getInstance; this is not synchronized, so calls must stay
	 * on one thread, such as the Swing event thread.
	 */
	private static CScopeFrame s_oScopeFrame = null;
	
	private static final long serialVersionUID = 1L;
	
	public CScopeFrame(IController oController) {
		// Place the scope panel in a scroll panel
		CScopePanel oScopePanel = new CScopePanel();	
		JScrollPane oScrollPane = new JScrollPane(oScopePanel);
		getContentPane().add(oScrollPane);

		oScopePanel.initialise(this, null, oController, "Oscilloscope");
		
		pack();		
		
		setResizable(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("main.gif")));       
		setVisible(true);
        
        addListeners(oScopePanel);
        
        // Runs after pack and setVisible, so the controller-dependent elements see real component
        // sizes.
        oScopePanel.onControllerAddressChange();	// Refresh the controller dependent elements now the frame is laid out
	}

	/**
	 * Return the single scope frame, creating it with the given controller on first use.
	 */
	public static CScopeFrame getInstance(IController oController) {
		// Later calls ignore their controller argument and return the first frame.
		if(s_oScopeFrame == null) {
			s_oScopeFrame = new CScopeFrame(oController);
		}
		return s_oScopeFrame;
	}
	
	/**
	 * Show the scope frame
	 */
	public static void displayScopePanel() {
		// Throws NullPointerException if getInstance has not run first.
		s_oScopeFrame.setVisible(true);
	}
	
	private void addListeners(final CScopePanel oScopePanel) {
		addWindowListener(new WindowAdapter() {		// Save the settings when the window is closed
			public void windowClosing(WindowEvent oWindowEvent) {
				System.out.println("CScopeFrame.windowClosing **********************");
				// The default close operation only hides the frame, so the singleton survives and
				// can be shown again.
				oScopePanel.savePersistentSettings();
			}
	    });
	}
}
