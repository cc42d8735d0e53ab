/*
 * Shows one controller parameter's descriptive data and lets the user read or write its value on
 * the controller. The constructor looks the parameter up through the CDravaVik singleton and
 * builds every widget. It then lays out one of three editors chosen by the parameter's shape: an
 * array table pair, a parameter-number pair, or a plain read/write pair with a Dec/Hex format
 * choice. The plain buttons send requests with ids 1 and 2 through makeRequest, and
 * onControllerReply sends each reply back to the matching fields by that id. The array and
 * parameter-number controls issue their own requests and report into the same status field, so the
 * status line is shared by all three editors.
 */
package TorneRix;

import Controller.CControllerRequest;
import Controller.IController;
import Controller.IControllerReplyListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import TorneRix.Controls.CArrayTableControl;
import TorneRix.Controls.CParameterNumberComboBoxControl;
import TorneRix.Controls.CParameterNumberTextFieldControl;
import TorneRix.Controls.CStatusTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Registers itself as the reply listener by passing this into each plain read and write request it
 * builds, so only those two request kinds come back through onControllerReply.
 */
public class CControllerParameterDlg extends JDialog implements IControllerReplyListener
{
	/**
	 * Same controller instance is handed to every sub-control created in createControls, so all
	 * requests from this dialog go to one controller.
	 */
	private IController												m_oController;
	private JLabel														m_oLabelName;
	private JLabel														m_oLabelNumber;
	private JLabel														m_oLabelType;
	private JLabel														m_oLabelNoOfElements;
	private JLabel														m_oLabelIndex1;
	private JLabel														m_oLabelIndex2;
	private JLabel														m_oLabelIndex3;
	private JLabel														m_oLabelComment;
	private JLabel														m_oLabelStatus;
	private JLabel														m_oLabelFormat;
	private JTextField												m_oTextFieldName;
	private JTextField												m_oTextFieldNumber;
	private JTextField												m_oTextFieldType;
	private JTextField												m_oTextFieldNoOfElements;
	private JTextField												m_oTextFieldIndex1;
	private JTextField												m_oTextFieldIndex2;
	private JTextField												m_oTextFieldIndex3;
	private JTextField												m_oTextFieldComment;
	/**
	 * Shared status sink: the four sub-controls get it as their status listener, and
	 * onControllerReply and clearRequestFields write to it directly.
	 */
	private CStatusTextField									m_oTextFieldStatus;
	/**
	 * Holds the items "Dec" and "Hex", and is read only when a read reply arrives, so it affects
	 * display, not what is sent.
	 */
	private JComboBox													m_oComboBoxFormat;
	private JButton														m_oButtonRead;
	private JButton														m_oButtonWrite;
	private JTextField												m_oTextFieldRead;
	private JTextField												m_oTextFieldWrite;
	private JButton														m_oButtonParameterNumberControlRead;
	private JButton														m_oButtonParameterNumberControlWrite;
	private CParameterNumberTextFieldControl	    m_oParameterNumberTextFieldRead;
	private CParameterNumberComboBoxControl				m_oParameterNumberComboBoxWrite;
	private JButton														m_oButtonArrayTableControlRead;
	private JButton														m_oButtonArrayTableControlWrite;
	private CArrayTableControl                m_oArrayTableControlRead;
    private CArrayTableControl                m_oArrayTableControlWrite;
	private JPanel														m_oPanelMain;
	/**
	 * Metadata cached once at construction; it decides which editor is laid out and supplies the
	 * number used by the plain read and write requests.
	 */
	private IControllerParameter							m_oControllerParameter;
    private static final long                 serialVersionUID = 1L;

	/**
	 * Order matters: the parameter must be cached before createControls branches on it, widgets
	 * must exist before updateControls fills them, and pack needs the finished layout. The
	 * JDialog(Frame, String) constructor makes the dialog modeless, so setVisible returns at once
	 * and setResizable runs on the already shown dialog.
	 */
	public CControllerParameterDlg(Frame iParentFrame, IController iController, Integer iParameterNumber)
	{
		super(iParentFrame, "Controller Parameter");
		
		m_oController = iController;
		// If the lookup gives null, the first dereference inside createControls throws
		// NullPointerException and the dialog is never shown.
		m_oControllerParameter = getControllerParameter(iParameterNumber);
		
		createControls(iParameterNumber);
		updateControls(iParameterNumber);
		addActionListeners();
		addKeyListener();
		setDialogSize();
		setLocationRelativeTo(iParentFrame);
		setVisible(true);
		setResizable(false);
	}
	
	@Override
	public void onControllerReply(CControllerRequest iRequest)
	{
		int lRequestId = iRequest.getRequestId();
		Boolean lSuccess = null;
		String lStatusString = iRequest.getStatusString();
		
		switch (lRequestId)
		{
			case 1 :
				
				String lReadValueString = iRequest.getValueString();
				// The format is read when the reply arrives, not when Read was clicked, so
				// changing the combo box in between changes how that reply is shown. In Dec mode
				// the value text is shown exactly as received.
				if ( ((String)m_oComboBoxFormat.getSelectedItem()).equals("Hex") ) 
				{
					lReadValueString = CFormatConverter.convertDecToHexString(lReadValueString);
				}
				
				m_oTextFieldRead.setText(lReadValueString);
				m_oTextFieldStatus.setText(lStatusString);
				
				break;
			
			case 2 :
				
				// A write reply carries no value to show, only its status text.
				m_oTextFieldStatus.setText(lStatusString);
				
				break;
		}
	}
	
	/**
	 * Builds the widgets for all three editors even though only one set is added to the panel; the
	 * unused ones stay off screen but still exist.
	 */
	private void createControls(Integer iParameterNumber)
	{
		// Create the labels
		m_oLabelName = new JLabel("Name", SwingConstants.RIGHT);
		m_oLabelNumber = new JLabel("Number", SwingConstants.RIGHT);
		m_oLabelType = new JLabel("Type", SwingConstants.RIGHT);
		m_oLabelNoOfElements = new JLabel("No. Of Elements", SwingConstants.RIGHT);
		m_oLabelIndex1 = new JLabel("Index1", SwingConstants.RIGHT);
		m_oLabelIndex2 = new JLabel("Index2", SwingConstants.RIGHT);
		m_oLabelIndex3 = new JLabel("Index3", SwingConstants.RIGHT);
		m_oLabelComment = new JLabel("Comment", SwingConstants.RIGHT);
		m_oLabelStatus = new JLabel("Status", SwingConstants.RIGHT);
		m_oLabelFormat = new JLabel("Format", SwingConstants.RIGHT);
		
		// buttons
		m_oButtonRead = new JButton("Read");
		m_oButtonRead.setHorizontalAlignment(SwingConstants.RIGHT);
		m_oButtonWrite = new JButton("Write");
		m_oButtonWrite.setHorizontalAlignment(SwingConstants.RIGHT);
		m_oButtonParameterNumberControlRead = new JButton("Read");
		m_oButtonParameterNumberControlRead.setHorizontalAlignment(SwingConstants.RIGHT);
		m_oButtonParameterNumberControlWrite = new JButton("Write");
		m_oButtonParameterNumberControlWrite.setHorizontalAlignment(SwingConstants.RIGHT);
		m_oButtonArrayTableControlRead = new JButton("Read");
		m_oButtonArrayTableControlRead.setHorizontalAlignment(SwingConstants.RIGHT);
		m_oButtonArrayTableControlWrite = new JButton("Write");
		m_oButtonArrayTableControlWrite.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Create the text fields
		m_oTextFieldName = new JTextField();
		m_oTextFieldNumber = new JTextField();
		m_oTextFieldType = new JTextField();
		m_oTextFieldNoOfElements = new JTextField();
		m_oTextFieldIndex1 = new JTextField();
		m_oTextFieldIndex2 = new JTextField();
		m_oTextFieldIndex3 = new JTextField();
		m_oTextFieldComment = new JTextField();
		m_oTextFieldRead = new JTextField();
		m_oTextFieldWrite = new JTextField();
		m_oTextFieldStatus = new CStatusTextField();
		
		// Create the combo boxes
		m_oComboBoxFormat = new JComboBox();
		m_oComboBoxFormat.addItem("Dec");
		m_oComboBoxFormat.addItem("Hex");
		
		// Create the parameter control boxes
		m_oParameterNumberTextFieldRead = new CParameterNumberTextFieldControl(m_oController, "Read", iParameterNumber);
		m_oParameterNumberTextFieldRead.setStatusListener(m_oTextFieldStatus);
		m_oParameterNumberComboBoxWrite = new CParameterNumberComboBoxControl(m_oController, "ReadWrite", iParameterNumber);
		m_oParameterNumberComboBoxWrite.setStatusListener(m_oTextFieldStatus);
		m_oArrayTableControlRead = new CArrayTableControl(m_oController, "Read", iParameterNumber, "Dec");
		m_oArrayTableControlRead.setStatusListener(m_oTextFieldStatus);
		m_oArrayTableControlWrite = new CArrayTableControl(m_oController, "ReadWrite", iParameterNumber, "Dec");
		m_oArrayTableControlWrite.setStatusListener(m_oTextFieldStatus);

		// Disable some of the controls and set the background so they
		// appear faded
		m_oTextFieldName.setEnabled(false);
		m_oTextFieldNumber.setEnabled(false);
		m_oTextFieldType.setEnabled(false);
		m_oTextFieldNoOfElements.setEnabled(false);
		m_oTextFieldIndex1.setEnabled(false);
		m_oTextFieldIndex2.setEnabled(false);
		m_oTextFieldIndex3.setEnabled(false);
		m_oTextFieldComment.setEnabled(false);
		m_oTextFieldRead.setEnabled(false);
		m_oParameterNumberTextFieldRead.setEnabled(false);
		m_oTextFieldStatus.setEnabled(false);
		
		m_oTextFieldName.setBackground(Color.lightGray);
		m_oTextFieldNumber.setBackground(Color.lightGray);
		m_oTextFieldType.setBackground(Color.lightGray);
		m_oTextFieldNoOfElements.setBackground(Color.lightGray);
		m_oTextFieldIndex1.setBackground(Color.lightGray);
		m_oTextFieldIndex2.setBackground(Color.lightGray);
		m_oTextFieldIndex3.setBackground(Color.lightGray);
		m_oTextFieldComment.setBackground(Color.lightGray);
		m_oTextFieldRead.setBackground(Color.lightGray);
		m_oParameterNumberTextFieldRead.setBackground(Color.lightGray);		
		m_oTextFieldStatus.setBackground(Color.lightGray);
		
		m_oTextFieldName.setDisabledTextColor(Color.black);
		m_oTextFieldNumber.setDisabledTextColor(Color.black);
		m_oTextFieldType.setDisabledTextColor(Color.black);
		m_oTextFieldNoOfElements.setDisabledTextColor(Color.black);
		m_oTextFieldIndex1.setDisabledTextColor(Color.black);
		m_oTextFieldIndex2.setDisabledTextColor(Color.black);
		m_oTextFieldIndex3.setDisabledTextColor(Color.black);
		m_oTextFieldComment.setDisabledTextColor(Color.black);
		m_oTextFieldRead.setDisabledTextColor(Color.black);
		m_oParameterNumberTextFieldRead.setDisabledTextColor(Color.black);	
		m_oTextFieldStatus.setDisabledTextColor(Color.black);	
		
		// Add the controls to panels and add the panels to
		// the dialog's content pane
		m_oPanelMain = new JPanel();
		// Insets of 5 on the top, left and bottom and 4 on the right around the whole stack of
		// rows; the Y_AXIS BoxLayout stacks each row panel vertically.
		EmptyBorder lEb = new EmptyBorder(5, 5, 5, 4);
		m_oPanelMain.setBorder(lEb);
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));
		
		// Add common controls first
		addCommonControls();
		
		// Now add the special controls
		boolean lParameterTypeControl = isParameterParameterType();
		
		// Array wins over type: a parameter with 4 elements whose type is TYPE_PARAMETER gets the
		// array tables, not the parameter-number editor. The plain editor is used only when the
		// parameter is neither.
		if ( isParameterArray() ) 
		{
			addArrayControls();
		}
		else if ( !lParameterTypeControl )
		{
			addNormalParameterControls();
		}
		else
		{
			addParameterTypeControlsToPanel();
		}
		
		// Add the main panel to the dialog's content pane
		getContentPane().add(m_oPanelMain);
		
		// Makes m_oButtonRead the root pane's default button, so in the plain-value layout Enter
		// starts the id 1 read.
		getRootPane().setDefaultButton(m_oButtonRead);
	}
	
	/**
	 * Adds nine fixed rows: name, number, type, element count, three indexes, comment and status.
	 * Each row is a right-aligned label with a preferred size of 90 by 27, a 5-pixel rigid gap,
	 * then its field, so the labels line up as one column.
	 */
	private void addCommonControls()
	{
		JPanel lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelName.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelName);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldName);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelNumber.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelNumber);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldNumber);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelType.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelType);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldType);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelNoOfElements.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelNoOfElements);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldNoOfElements);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelIndex1.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelIndex1);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldIndex1);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelIndex2.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelIndex2);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldIndex2);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelIndex3.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelIndex3);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldIndex3);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelComment.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelComment);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldComment);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelStatus.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelStatus);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oTextFieldStatus);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
	}
	
	/**
	 * Two rows, each a 90 by 27 button beside a 250 by 100 table. The top row uses the "Read"
	 * table and the lower row uses the "ReadWrite" table.
	 */
	private void addArrayControls()
	{
		JPanel lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		
		m_oButtonArrayTableControlRead.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oButtonArrayTableControlRead);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		m_oArrayTableControlRead.setPreferredSize(new Dimension(250, 100));
		lPanel.add(m_oArrayTableControlRead);
		
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		
		m_oButtonArrayTableControlWrite.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oButtonArrayTableControlWrite);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		m_oArrayTableControlWrite.setPreferredSize(new Dimension(250, 100));
		lPanel.add(m_oArrayTableControlWrite);
		
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
	}
	
	/**
	 * Three rows: the Dec/Hex selector, the read button with its read-only result field, and the
	 * write button with its editable input field. Both fields prefer a width of 250 to match the
	 * other editors.
	 */
	private void addNormalParameterControls()
	{
		JPanel lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oLabelFormat.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oLabelFormat);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		lPanel.add(m_oComboBoxFormat);		
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);				
		
		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oButtonRead.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oButtonRead);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		m_oTextFieldRead.setPreferredSize(new Dimension(250, 27));
		lPanel.add(m_oTextFieldRead);				
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);		

		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oButtonWrite.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oButtonWrite);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		m_oTextFieldWrite.setPreferredSize(new Dimension(250, 27));
		lPanel.add(m_oTextFieldWrite);				
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);		
	}
	
	/**
	 * Same two-row shape as the plain editor. The read side shows the value in a disabled text
	 * control, and the write side lets the user pick a parameter number from a combo box.
	 */
	private void addParameterTypeControlsToPanel()
	{
		JPanel lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oButtonParameterNumberControlRead.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oButtonParameterNumberControlRead);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		m_oParameterNumberTextFieldRead.setPreferredSize(new Dimension(250, 27));
		lPanel.add(m_oParameterNumberTextFieldRead);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);

		lPanel = new JPanel();
		lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.X_AXIS));
		m_oButtonParameterNumberControlWrite.setPreferredSize(new Dimension(90, 27));
		lPanel.add(m_oButtonParameterNumberControlWrite);
		lPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		m_oParameterNumberComboBoxWrite.setPreferredSize(new Dimension(250, 27));
		lPanel.add(m_oParameterNumberComboBoxWrite);
		lPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		m_oPanelMain.add(lPanel);
	}
	
	/**
	 * Decides only between the plain and parameter-number editors; array parameters are caught
	 * before this result is used.
	 */
	private boolean isParameterParameterType()
	{
		// TYPE_PARAMETER is a parameter whose value is another parameter number
		if ( m_oControllerParameter.getType() == IControllerParameter.TYPE_PARAMETER ) 
		{
			return true;
		}
		
		return false;
	}
	
	private boolean isParameterArray()
	{		
		// Strictly greater than one: a parameter with 1 element, or 0, counts as a single value
		// and gets a non-array editor.
		if ( m_oControllerParameter.getNoOfElements()>1 )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Fills the descriptive fields from the cached metadata strings. Runs once, so these fields do
	 * not refresh while the dialog is open.
	 */
	private void updateControls(Integer iParameterNumber)
	{		
		m_oTextFieldName.setText(m_oControllerParameter.getName());
		m_oTextFieldNumber.setText(m_oControllerParameter.getNumberString());
		m_oTextFieldType.setText(m_oControllerParameter.getTypeString());
		m_oTextFieldNoOfElements.setText(m_oControllerParameter.getNoOfElementsString());
		m_oTextFieldIndex1.setText(m_oControllerParameter.getIndex1String());
		m_oTextFieldIndex2.setText(m_oControllerParameter.getIndex2String());
		m_oTextFieldIndex3.setText(m_oControllerParameter.getIndex3String());
		m_oTextFieldComment.setText(m_oControllerParameter.getComment());
	}
	
	/**
	 * The three plain handlers send requests through methods of this class. The sub-control
	 * handlers blank the shared status first, so a message from an earlier request does not stay
	 * beside the new one.
	 */
	private void addActionListeners()
	{
		m_oButtonRead.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent iEvent)
					{
						executeReadRequest();
					}
				}
		);
		
		m_oButtonWrite.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent iEvent)
					{
						executeWriteRequest();
					}
				}
		);
		
		m_oButtonParameterNumberControlRead.addActionListener(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent iEvent)
					{
						m_oTextFieldStatus.setText("");
						m_oParameterNumberTextFieldRead.executeReadRequest();
					}
				}
		);
		
		m_oButtonParameterNumberControlWrite.addActionListener(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent iEvent)
					{
						m_oTextFieldStatus.setText("");
						m_oParameterNumberComboBoxWrite.executeWriteRequest();
					}
				}
		);
		
		m_oButtonArrayTableControlRead.addActionListener(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent iEvent)
					{
						m_oTextFieldStatus.setText("");
						m_oArrayTableControlRead.executeReadRequest();
					}
				}
		);
		m_oButtonArrayTableControlWrite.addActionListener(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent iEvent)
					{
						m_oTextFieldStatus.setText("");
						m_oArrayTableControlWrite.executeWriteRequest();
					}
				}
		);
	}
	
	private void addKeyListener()
	{
		// The final argument true binds the release of Escape rather than the press; the binding
		// goes into the root pane's default input map.
		KeyStroke lKs = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		getRootPane().getInputMap().put( lKs, "CloseAction" );
		getRootPane().getActionMap().put("CloseAction",
				new AbstractAction()
				{
					private static final long	serialVersionUID	= 1L;

					public void actionPerformed(ActionEvent e)
					{
						// Closes the dialog with no confirmation; any request still in flight is
						// not cancelled here.
						dispose();
					}
				}
		);
	}
	
	/**
	 * Sizes the window from the preferred sizes set while building the rows. Since
	 * setResizable(false) follows, this packed size is final.
	 */
	private void setDialogSize()
	{
		pack();
	}
	
	private IControllerParameter getControllerParameter(Integer iParameterNumber)
	{
		// Resolves the number to its metadata through the application-wide CDravaVik instance.
		return CDravaVik.getInstance().getParameter(iParameterNumber);
	}
	
	private void executeReadRequest()
	{
		int lParameterNumber = m_oControllerParameter.getNumber();
		
		CControllerRequest lRequest = new CControllerRequest();
		// Id 1 is what makes onControllerReply route the reply into the read field and apply the
		// Hex conversion.
		lRequest.initialiseParameterReadRequest(this, 1, lParameterNumber);
		
		makeRequest(lRequest);
	}
	
	private void executeWriteRequest()
	{
		int lParameterNumber = m_oControllerParameter.getNumber();
		String lWriteValueString = m_oTextFieldWrite.getText();
		// Hex input is accepted whatever the format combo shows. "0x1F" has its two-character
		// prefix stripped and "1F" is converted to a decimal string. Input without the prefix is
		// passed on unchanged as decimal text.
		if ( lWriteValueString.startsWith("0x") || lWriteValueString.startsWith("0X") )
		{
			lWriteValueString = CFormatConverter.convertHexToDecString(lWriteValueString.substring(2));
		}
		
		// Validation runs on the converted decimal text. On failure the method returns before
		// clearRequestFields, so the user's entry stays in the field for correction.
		if ( !m_oControllerParameter.isValidValueString(lWriteValueString) ) 
		{
			JOptionPane.showMessageDialog(this, "Error: Please enter a valid write value!");
			return;
		}
		
		CControllerRequest lRequest = new CControllerRequest();
		// Id 2 makes the reply update only the status field.
		lRequest.initialiseParameterWriteRequest(this, 2, lParameterNumber, lWriteValueString);
		
		makeRequest(lRequest);
	}
	
	private void makeRequest(CControllerRequest iRequest)
	{
		// Clearing comes before the request, so the old read value and status vanish while the
		// request is pending. It also means a reply delivered from inside request() is not wiped
		// afterwards. The write field is emptied on every plain read or write.
		clearRequestFields();
		m_oController.request(iRequest);
	}
	
	/**
	 * Touches only the plain editor's fields and the shared status; the array and parameter-number
	 * controls keep their contents.
	 */
	private void clearRequestFields()
	{
		m_oTextFieldRead.setText("");
		m_oTextFieldWrite.setText("");
		m_oTextFieldStatus.setText("");
	}
}
