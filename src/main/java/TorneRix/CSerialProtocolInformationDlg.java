/*
 * Shows a dialog for viewing and changing a controller's serial-protocol address. The constructor
 * builds the controls, shows the dialog and then fills the address field from the controller, so
 * each instance is created, shown and loaded in one step. OK parses the field and sends the number
 * to the controller before disposing. Cancel and Escape dispose without writing anything.
 */
package TorneRix;

import Controller.IController;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class CSerialProtocolInformationDlg extends JDialog
{
	private JLabel m_oLabelControllerAddress;
	private JTextField m_oTextFieldControllerAddress;
	private JButton m_oButtonOK;
	private JButton m_oButtonCancel;
	private JPanel m_oPanelMain;
	private Frame m_oOwnerFrame;
	private IController m_oController;
	
	private static final long serialVersionUID = 1L;

	public CSerialProtocolInformationDlg(Frame oOwnerFrame, IController oController)
	{
		super(oOwnerFrame,"Serial Protocol Information");
		m_oController = oController;
		createControls();
		addActionListeners();
		addKeyListener();
		pack();
		setLocationRelativeTo(m_oOwnerFrame);
		// No modality is passed to super, so the dialog is modeless and setVisible returns at
		// once. The address field is filled just after the window appears.
		setVisible(true);
		setResizable(false);
		updateDialogFieldsFromController();
	}

	private void createControls()
	{
		m_oLabelControllerAddress = new JLabel("Controller Address");
		m_oTextFieldControllerAddress = new JTextField();
		m_oButtonOK = new JButton("OK");
		m_oButtonCancel = new JButton("Cancel");

		GridLayout oLayout = new GridLayout(0,2);
		oLayout.setHgap(5);
		oLayout.setVgap(3);
		m_oPanelMain = new JPanel(oLayout);
		EmptyBorder oEmptyBorder = new EmptyBorder(5,5,5,4);
		m_oPanelMain.setBorder(oEmptyBorder);

		m_oPanelMain.add(m_oLabelControllerAddress);
		m_oPanelMain.add(m_oTextFieldControllerAddress);

		m_oPanelMain.add(m_oButtonOK);
		m_oPanelMain.add(m_oButtonCancel);

		getContentPane().add(m_oPanelMain);
		// Pressing Enter anywhere in the dialog acts as OK, which writes the address.
		getRootPane().setDefaultButton(m_oButtonOK);
	}
	
	private void addActionListeners()
	{
		m_oButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Writing comes before dispose. If the text is not a valid int, parseInt throws
				// NumberFormatException, dispose is not reached, and the dialog stays open with
				// the entered text.
				updateControllerFromDialogFields();
				dispose();
			}
		});

		m_oButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
	}

	private void addKeyListener()
	{
		KeyStroke oStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		Object strKey = "CloseAction";
		getRootPane().getInputMap().put(oStroke,strKey);
		getRootPane().getActionMap().put(strKey,new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
	}
	
	private void updateDialogFieldsFromController()
	{
		// Example: an address of 12 appears in the field as "12".
		String strControllerAddress = Integer.toString(m_oController.getControllerAddress());
		m_oTextFieldControllerAddress.setText(strControllerAddress);
	}
	
	private void updateControllerFromDialogFields()
	{
		String strControllerAddress = m_oTextFieldControllerAddress.getText();
		// parseInt accepts an optional sign, so "+7" becomes 7. Spaces, an empty field or a value
		// outside the int range throw NumberFormatException before updateControllerAddress is
		// called.
		int iControllerAddress = Integer.parseInt(strControllerAddress);
		m_oController.updateControllerAddress(iControllerAddress);		
	}
	
}
