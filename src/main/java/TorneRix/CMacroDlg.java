/*
 * Dialog that shows one macro's type, parameter number and first value as editable text. Pressing
 * Update Macro writes the three fields back into that same CMacro object and then asks the owning
 * panel to refresh its table. The dialog is not modal, so the constructor returns as soon as it is
 * shown, and changes take effect only when the button is pressed.
 */
package TorneRix;

import ZalveVia.CMacro;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class CMacroDlg extends JDialog
{
    private JLabel          m_oLabelMacroType;
    private JLabel          m_oLabelParameterNumber;
    private JLabel          m_oLabelParameterValue;
    private JTextField      m_oTextFieldMacroType;
    private JTextField      m_oTextFieldParameterNumber;
    private JTextField      m_oTextFieldParameterValue;
    private JButton         m_oButtonUpdateMacro;
    private JPanel          m_oPanelMain;
    private CMacro          m_oMacro;
    private CZalveViaPanel m_oZalveViaPanel;
	private static final long serialVersionUID = 1L;
    
    // Constructor
    public CMacroDlg(Frame oOwnerFrame, CMacro oMacro, CZalveViaPanel oZalveViaPanel)
    {
        // JDialog's owner-and-title constructor makes a non-modal dialog, so the owner frame stays
        // usable while this is open.
        super(oOwnerFrame, "Macro");
        
        m_oMacro = oMacro;
        m_oZalveViaPanel = oZalveViaPanel;
        
        createControls();
        updateControls();
        addActionListeners();
        
        // Packing first gives the dialog its final size, so setLocationRelativeTo can center it
        // correctly over the owner.
        pack();
        setLocationRelativeTo(oOwnerFrame);
        setVisible(true);
        setResizable(false);
    }

    private void createControls()
    {
        m_oLabelMacroType = new JLabel("Macro Type");
        m_oLabelParameterNumber = new JLabel("Parameter Number");
        m_oLabelParameterValue = new JLabel("Parameter Value");
        
        m_oTextFieldMacroType  = new JTextField();
        m_oTextFieldParameterNumber  = new JTextField();
        m_oTextFieldParameterValue  = new JTextField();
        
		m_oButtonUpdateMacro = new JButton("Update Macro");

        // Zero rows means rows are added as needed across two columns. With seven components, the
        // button ends up alone in the left cell of the fourth row.
        GridLayout oGridLayout = new GridLayout(0,2); 
        oGridLayout.setHgap(5);
        oGridLayout.setVgap(3);    
        
        m_oPanelMain = new JPanel(oGridLayout);  
        EmptyBorder oEmptyBorder = new EmptyBorder(5,5,5,4);
        m_oPanelMain.setBorder(oEmptyBorder);        
        
        m_oPanelMain.add(m_oLabelMacroType);
		m_oPanelMain.add(m_oTextFieldMacroType);
		m_oPanelMain.add(m_oLabelParameterNumber);
		m_oPanelMain.add(m_oTextFieldParameterNumber);
		m_oPanelMain.add(m_oLabelParameterValue);
		m_oPanelMain.add(m_oTextFieldParameterValue);
		m_oPanelMain.add(m_oButtonUpdateMacro);
      
        getContentPane().add(m_oPanelMain);        
    }

    private void updateControls()
    {
    	// The type is shown as text, and updateMacro maps that text back to a numeric code.
    	m_oTextFieldMacroType.setText(m_oMacro.getMacroTypeString());
    	m_oTextFieldParameterNumber.setText(m_oMacro.getParameterNumber());
    	String aoValueString[] = m_oMacro.getValueStrings();
    	// Only the first value string is shown and edited; a read has no values and shows "N/A",
    	// as in the player's table.
    	m_oTextFieldParameterValue.setText(aoValueString == null ? "N/A" : aoValueString[0]);
    }
    
    private void addActionListeners()
    {
    	m_oButtonUpdateMacro.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent oActionEvent)
           {
               updateMacro();
           }
        }); 
    }
    
    private void updateMacro()
    {
    	String strMacroType = m_oTextFieldMacroType.getText();
    	// The match is exact and case-sensitive. Any text other than PARAM_READ or PARAM_WRITE
    	// sets type 0.
    	if (strMacroType.equals("PARAM_READ"))
    	{
    		// The codes are 1 for a read, 2 for a write and 0 for anything else.
    		m_oMacro.setMacroType((byte)1);
    	}
    	else if (strMacroType.equals("PARAM_WRITE"))
    	{
    		m_oMacro.setMacroType((byte)2);
    	}
    	else
    	{
    		m_oMacro.setMacroType((byte)0);
    	}
    	
    	// Stored as the raw text from the field; nothing here checks that it is a number.
    	m_oMacro.setParameterNumber(m_oTextFieldParameterNumber.getText());
    	// The value field is the first value string, as updateControls shows it; a macro without
    	// values keeps none.
    	String astrValueStrings[] = m_oMacro.getValueStrings();
    	if (astrValueStrings != null)
    	{
    		// Writes into element 0 of the array returned by getValueStrings; no setter on the
    		// macro is called for the value.
    		astrValueStrings[0] = m_oTextFieldParameterValue.getText();
    	}
    	
    	// Called only after all three fields have been written, so the refreshed table shows the
    	// complete edit.
    	m_oZalveViaPanel.updateTableModel();
    }
}
