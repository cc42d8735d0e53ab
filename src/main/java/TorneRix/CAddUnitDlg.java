/*
 * Collects a unit name, a factor and an offset in a modal dialog that blocks its caller. The
 * constructor builds the grid, wires the buttons and shows the dialog, and setVisible only returns
 * once the dialog is closed, so the caller reads the getters after the constructor returns. Ok
 * sets the return flag only when both numbers parse; Cancel or closing the window leaves it false.
 */
package TorneRix;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class CAddUnitDlg extends JDialog {
	
	public String getUnit() { return m_strUnit; }
	
	public double getFactor() { return m_dFactor; }
	
	public double getOffset() { return m_dOffset; }
	
	/**
	 * True only after Ok parsed both numbers; check it before trusting the other getters.
	 */
	public boolean getReturn() { return m_bReturn; }
	
	public CAddUnitDlg(Frame oOwnerFrame) {
		super(oOwnerFrame, true);
		setTitle("Add Unit");
		m_oOwnerFrame = oOwnerFrame;
		
		createControls();
		addActionListeners();
		
		pack();
		setLocationRelativeTo(oOwnerFrame);
		setResizable(false);
		// Blocks here until the dialog is closed, because the super call made it modal.
		setVisible(true);
	}
	
	private void createControls() {
		m_oLabelUnit = new JLabel("Unit");
		m_oLabelFactor = new JLabel("Factor");
		m_oLabelOffset = new JLabel("Offset");
		
		m_oTextFieldUnit = new JTextField();
		m_oTextFieldFactor = new JTextField();
		m_oTextFieldOffset = new JTextField();
		
		m_oButtonOk = new JButton("Ok");
		m_oButtonCancel = new JButton("Cancel");
		
		// Zero rows with two columns lets the grid grow by rows, giving label and field pairs with
		// the two buttons on the last row.
		GridLayout oGridLayout = new GridLayout(0, 2);
		oGridLayout.setHgap(5);
		oGridLayout.setVgap(3);
		m_oPanelMain = new JPanel(oGridLayout);
		
		EmptyBorder oEmptyBorder = new EmptyBorder(5, 5, 5, 4);
		m_oPanelMain.setBorder(oEmptyBorder);
				
		m_oPanelMain.add(m_oLabelUnit);
		m_oPanelMain.add(m_oTextFieldUnit);
		
		m_oPanelMain.add(m_oLabelFactor);
		m_oPanelMain.add(m_oTextFieldFactor);
		
		m_oPanelMain.add(m_oLabelOffset);
		m_oPanelMain.add(m_oTextFieldOffset);
	
		m_oPanelMain.add(m_oButtonOk);
		m_oPanelMain.add(m_oButtonCancel);
		
		getContentPane().add(m_oPanelMain);
	}
	
	private void addActionListeners() {
		m_oButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent oEvent) { onOk(); }
		});
		m_oButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent oEvent) { onCancel(); }
		});
	}		
	
	private void onOk() {
		try {
			updateData();
			m_bReturn = true;
			dispose();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(m_oOwnerFrame, "Please enter valid numbers!");
		}		
	}
	
	private void onCancel() {
		m_bReturn = false;
		dispose();
	}
	
	private void updateData() throws NumberFormatException {
		m_strUnit = m_oTextFieldUnit.getText();	
		// Empty text also throws NumberFormatException, so both number fields must be filled in.
		m_dFactor = Double.parseDouble(m_oTextFieldFactor.getText());
		m_dOffset = Double.parseDouble(m_oTextFieldOffset.getText());
	}
	
	private String m_strUnit;

	private double m_dFactor;
	
	private double m_dOffset;

	private JLabel m_oLabelUnit;
	private JLabel m_oLabelFactor;
	private JLabel m_oLabelOffset;
	
	private JTextField m_oTextFieldUnit;
	private JTextField m_oTextFieldFactor;
	private JTextField m_oTextFieldOffset;
	
	private JButton m_oButtonOk;
	private JButton m_oButtonCancel;

	private JPanel m_oPanelMain;
	
	private Frame m_oOwnerFrame;	
	
	private boolean m_bReturn;
	
	private static final long serialVersionUID = 1L;
	
}
