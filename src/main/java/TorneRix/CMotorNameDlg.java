/*
 * Modal dialog that asks for the name of a new motor. Because it is modal, setVisible in the
 * constructor blocks until the dialog is closed. When the constructor returns, the caller reads
 * getOkStatus and, only if that is true, getMotorName. OK upper-cases the entered text and keeps
 * the dialog open while the text is empty; Cancel and closing the window both leave the status
 * false.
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

public class CMotorNameDlg extends JDialog
{
    private JLabel         m_oLabelMotorName;
    private JTextField     m_oTextFieldMotorName;
    private JButton        m_oButtonOK;
    private JButton        m_oButtonCancel;
    private JPanel         m_oPanelMain;
    private Frame          m_oOwnerFrame;
    /**
     * Stays empty unless OK was pressed with non-empty text.
     */
    private String         m_strMotorName = "";
    /**
     * False by default, so closing the window from its title bar counts the same as Cancel.
     */
    private boolean          m_bOkStatus = false;
    
	private static final long serialVersionUID = 1L;
    
    /*
     * Get the motor name. This will be used if m_bOkStatus = true
     */
	public String getMotorName()
	{
		return m_strMotorName;
	}
	
	/*
	 * Has the user pressed OK.
	 */
	public boolean getOkStatus()
	{
		return m_bOkStatus;
	}

	/*
	 * Class constructor.
	 */
    public CMotorNameDlg(Frame oOwnerFrame)
    {
        // The true flag makes the dialog modal, which is what lets the caller read the result
        // right after construction.
        super(oOwnerFrame, "New Motor Name", true);
        
        m_oOwnerFrame = oOwnerFrame;
        
        createControls();
        addActionListeners();

        pack();
        setLocationRelativeTo(m_oOwnerFrame);
        // Blocks here until OK or Cancel disposes the dialog or the window is closed.
        setVisible(true);
        setResizable(false);
    }

    private void createControls()
    {
        m_oLabelMotorName = new JLabel("Please enter a motor name");
        m_oTextFieldMotorName  = new JTextField();
        m_oButtonOK   = new JButton("OK");
        m_oButtonCancel   = new JButton("Cancel");

        GridLayout oGridLayout = new GridLayout(0,2); 
        oGridLayout.setHgap(5);
        oGridLayout.setVgap(3);    
        
        m_oPanelMain = new JPanel(oGridLayout);  
        EmptyBorder oEmptyBorder = new EmptyBorder(5,5,5,4);
        m_oPanelMain.setBorder(oEmptyBorder);        
        
        m_oPanelMain.add(m_oLabelMotorName);
        m_oPanelMain.add(m_oTextFieldMotorName);
        m_oPanelMain.add(m_oButtonOK);
        m_oPanelMain.add(m_oButtonCancel);
      
        getContentPane().add(m_oPanelMain);        
    }

    private void addActionListeners()
    {
    	m_oButtonOK.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent oActionEvent)
           {
        	   m_strMotorName = m_oTextFieldMotorName.getText();
        	   // Names are stored in upper case, so "m12a" becomes "M12A" before the duplicate
        	   // check done by the caller.
        	   m_strMotorName = m_strMotorName.toUpperCase();
        	   // Only completely empty text is rejected; a name made only of spaces passes this
        	   // check.
        	   if(m_strMotorName.equals(""))
        	   {
                   // The dialog stays open so the user can type a name or cancel.
                   JOptionPane.showMessageDialog(m_oOwnerFrame, "Please enter a Motor Name!");        		   
        	   }
        	   else
        	   {
        		   m_bOkStatus = true;
        		   CMotorNameDlg.this.dispose();
        	   }
           }
        });   	

        m_oButtonCancel.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent oActionEvent)
           {
        	   // Cleared explicitly, so the result is false even if an earlier OK had set it.
        	   m_bOkStatus = false;
        	   CMotorNameDlg.this.dispose();
           }
        });   	

    }
    
}
