package Custom;

import Controller.IController;

import TorneRix.IClassDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * Dialog for viewing and setting the controller's unit-on-request state; the controller passed in
 * must be a CT361Controller or the casts fail.
 */
public class CT361UnitOnRequestDlg extends JDialog implements IClassDialog {

	private static final long serialVersionUID = 1L;


	private ButtonGroup m_oButtonGroupUnitOnRequest;
	private JRadioButton m_oRadioButtonEnabled;
	private JRadioButton m_oRadioButtonDisabled;
	private JButton m_oButtonOk;
	private JButton m_oButtonCancel;
	
	private JPanel m_oPanelMain;
	
	private Frame m_oFrameOwner;
	private IController m_oController;
		
	public CT361UnitOnRequestDlg() {
		setTitle("Unit On Request");
	}
	
	/**
	 * setVisible is called before the default button and radio state are set, so the dialog shows
	 * briefly with neither radio button selected.
	 */
	public void initialise(Frame oFrameOwner, IController oController) {
		// Keep reference to parent frame.
		m_oFrameOwner = oFrameOwner;
		m_oController = oController;
		
		// Create dialog controls.
		createControls();
		// Add action listeners to controls.
		addActionListeners();
		// Add key listener to dialog itself.
		addKeyListener();
		// Calculate min size.
		pack();
		// Centre wrt parent.
		setLocationRelativeTo(m_oFrameOwner);
		// Do not allow dialog to be resized.
		setResizable(false);
		// And finally become visible.
		setVisible(true);
		
		// Set own default button.
		getRootPane().setDefaultButton(m_oButtonOk);
		
		// Reflects the controller's current state; one of the two buttons is always selected
		// afterwards.
		updateRadioButtonsFromController();
	
	}
	
	private void createControls() {
		m_oRadioButtonEnabled = new JRadioButton("Enabled");
		m_oRadioButtonDisabled = new JRadioButton("Disabled");
		m_oButtonOk = new JButton("Ok");
		m_oButtonCancel = new JButton("Cancel");
		
		// The group makes Enabled and Disabled mutually exclusive.
		m_oButtonGroupUnitOnRequest = new ButtonGroup();
		m_oButtonGroupUnitOnRequest.add(m_oRadioButtonEnabled);
		m_oButtonGroupUnitOnRequest.add(m_oRadioButtonDisabled);
		
		m_oPanelMain = new JPanel();
		// Populate main panel.
		m_oPanelMain.add(m_oRadioButtonEnabled);
		m_oPanelMain.add(m_oRadioButtonDisabled);
		m_oPanelMain.add(m_oButtonOk);
		m_oPanelMain.add(m_oButtonCancel);
		// Add it to dialog.
		getContentPane().add(m_oPanelMain);
	}
	
	/**
	 * Only Ok writes to the controller; Cancel and Escape close without changes.
	 */
	private void addActionListeners() {
		m_oButtonOk.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Update Controller from the radio buttons.
						updateControllerFromRadioButtons();

						// Ok.
						exitFromDialog();
					}
				}
		);		
		
		m_oButtonCancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
				
					// Cancel.
					exitFromDialog();
				}
			}
		);		
	}


	// Close dialog on Esc key.
	private void addKeyListener() {

		// Fires on key release, and is bound in the root pane's focused-component input map.
		KeyStroke oEscapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0, true);
		getRootPane().getInputMap().put(oEscapeKeyStroke, "CloseAction");
		getRootPane().getActionMap().put("CloseAction",
			new AbstractAction() {

				private static final long serialVersionUID = 1L;
	
				@Override
				public void actionPerformed(ActionEvent e) {
					exitFromDialog();				
				}
				
			}
		);
		
	}

	
	private void exitFromDialog() {
		// Immediately dispose.
		dispose();
	}
	
	private void updateRadioButtonsFromController() {
		// Read Unit on request state from controller and
		// set corresponding radio button.		
		boolean bUnitOnRequestState = ((CT361Controller) m_oController).getControllerUnitOnRequestEnabled();
		if (bUnitOnRequestState == true) {
			// Enabled
			m_oRadioButtonEnabled.setSelected(true);
		}
		
		else {
			// Disabled
			m_oRadioButtonDisabled.setSelected(true);
		}
	}
	
	/**
	 * Anything other than Enabled selected, including nothing selected, writes disabled.
	 */
	private void updateControllerFromRadioButtons() {
		
		CT361Controller oController = (CT361Controller) m_oController;
		
		if (m_oRadioButtonEnabled.isSelected() == true) {
			oController.setControllerUnitOnRequestEnabled(true);
		}
		else {
			oController.setControllerUnitOnRequestEnabled(false);			
		}
	}

}
