/*
 * Builds a modal Swing dialog for entering or editing one item of a custom screen, and the item
 * type string passed in decides which controls it shows. The constructor lays out labelled rows
 * for that type and fills them from the caller's array when its first entry is non-empty. It then
 * attaches listeners and shows the dialog, which blocks until OK or Cancel disposes it. Parameter
 * rows are filled from the CDravaVik parameter list as "name:number:comment" strings, and bit
 * entries live in a list whose order matches the bit number combo box. When OK is accepted,
 * updateData writes the item type and its values into a 100-slot array that the caller reads
 * through getValues.
 */
package Custom;

import Controller.IController;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javax.swing.border.EmptyBorder;

public class CT361CustomScreenEditorEntryDlg extends JDialog
{

	private static final long serialVersionUID = 1L;
	private static Logger m_oLogger = Logger.getLogger("Custom.CT361CustomScreenEditorEntryDlg");
	/**
	 * Item type string that picks the row set in createControls, the input layout in initControls
	 * and the output layout in updateData; a type that none of the three chains matches gets no
	 * rows and writes nothing.
	 */
	private String m_strItemType;
	/**
	 * Created only by createParameterNameNumberGroup, so it stays null for types without a
	 * parameter row; addActionListeners and onOk test it for null, and that test is what separates
	 * the two kinds of item.
	 */
	private JComboBox m_oComboBoxParameterName;
	/**
	 * Read-only field that holds the number part of the chosen parameter; only initControls and
	 * the parameter combo listener write it, and onOk refuses an empty value.
	 */
	private JTextField m_oTextFieldParameterNumber;
	private JTextField m_oTextFieldItemLabel;

	private JTextField m_oTextFieldFractionDigits;
	private JComboBox m_oComboBoxAccess;
	private JComboBox m_oComboBoxBase;
	private JTextField m_oTextFieldWidth;
	private JTextField m_oTextFieldDigits;
	/**
	 * Editable list of "value:label" pairs for ComboBox items; updateData splits each entry back
	 * into two output slots.
	 */
	private JComboBox m_oComboBoxComboBoxItems;
	private JTextField m_oTextFieldParameterValue;
	private JTextField m_oTextFieldButtonLabel;
	private JTextField m_oTextFieldMacroFile;

	/**
	 * Bit number selector for BitDisplay and BitModify. Entry i always describes the same bit as
	 * m_alBitData element i, because every listener looks up bit data through getSelectedIndex.
	 */
	private JComboBox m_oComboBoxBitNumber;
	private JTextField m_oTextFieldBitLabel;
	private JTextField m_oTextFieldBitOff;
	private JTextField m_oTextFieldBitOn;
	private JComboBox m_oComboBoxBitOffColor;
	private JComboBox m_oComboBoxBitOnColor;
	/**
	 * One CBitData per bit number entry, kept in the same order as m_oComboBoxBitNumber; the text
	 * field and color listeners edit the element at the selected index, and updateData serialises
	 * the whole list in order.
	 */
	private ArrayList<CBitData> m_alBitData = new ArrayList<CBitData>();

	private JTextField m_oTextFieldWidthOffset;
	private JTextField m_oTextFieldRows;

	private JTextField m_oTextFieldHyperlink;
	private JTextField m_oTextFieldNodeLabel;
	private JTextField m_oTextFieldIconFile;
	private JTextField m_oTextFieldMainLabel;
	private JTextField m_oTextFieldColumns;
	private JTextField m_oTextFieldSectionLabel;
	private JTextField m_oTextFieldText;
	private JTextField m_oTextFieldNumberOfRows;
	private JTextField m_oTextFieldExecutable;
	private JTextField m_oTextFieldArguments;

	/**
	 * Output array returned by getValues. Slot 0 gets the item type and the values follow, so the
	 * output is shifted one place from the input layout. Slots that updateData does not write stay
	 * null, and a dialog closed by Cancel leaves the whole array null.
	 */
	String[] m_astrVals = new String[100];
	private JButton m_oButtonOK;
	private JButton m_oButtonCancel;
	private JPanel m_oPanelMain;
	private Frame m_oOwnerFrame;
	private IController m_oController;
	/**
	 * True only after OK passed its check and updateData ran; onCancel sets it false, and it is
	 * read through getReturn once the modal dialog has closed.
	 */
	private boolean m_bReturn;

	// CT361CustomScreenEditorEntryDlg:Constructor
	public CT361CustomScreenEditorEntryDlg(Frame oOwnerFrame, IController oController, String strItemType, String[] astrVals) {
		// The third argument makes the dialog modal, which is why setVisible further down blocks.
		super(oOwnerFrame, "Entry Dialog for :" + strItemType, true);
		// The logger is static, so setting the level here affects every instance that shares it.
		m_oLogger.setLevel(Level.ALL);
		m_oController = oController;
		m_oOwnerFrame = oOwnerFrame;
		m_strItemType = strItemType;
		// The rows must exist before initControls writes into them, and initControls must run
		// before addActionListeners. Otherwise its setSelectedItem calls would fire the listeners,
		// and the parameter listener would overwrite the loaded item label with the parameter
		// comment.
		createControls();
		// A null or empty first entry means a new item, so the rows keep their built-in defaults.
		// astrVals itself must be non-null and hold at least one element.
		if (!(astrVals[0] == null || astrVals[0].equals("")))
			initControls(astrVals);
		addActionListeners();

		pack();
		setLocationRelativeTo(m_oOwnerFrame);
		// Because the dialog is modal, this call returns only after onOk or onCancel has disposed
		// it; the caller then reads getReturn and getValues.
		setVisible(true);
		setResizable(false);
		getRootPane().setDefaultButton(m_oButtonOK);
	}
	// End of CT361CustomScreenEditorEntryDlg:Constructor

	public boolean getReturn() {
		// False both after Cancel and when the window is closed without OK, because the field is
		// never set true on those paths.
		return m_bReturn;
	}

	public String[] getValues() {
		// Returns the live array itself, filled by updateData when OK is accepted.
		return m_astrVals;
	}

	// CT361CustomScreenEditorEntryDlg:createControls
	private void createControls() {
		m_oPanelMain = new JPanel();
		EmptyBorder oEmptyBorder = new EmptyBorder(5, 5, 5, 4);
		m_oPanelMain.setBorder(oEmptyBorder);

		// Stacks the type-specific rows above the OK/Cancel button row.
		m_oPanelMain.setLayout(new BoxLayout(m_oPanelMain, BoxLayout.Y_AXIS));
		JPanel oPanelCommandPanel = new JPanel();
		oPanelCommandPanel.setLayout(new BoxLayout(oPanelCommandPanel, BoxLayout.Y_AXIS));

		// Only one branch runs, so only the fields for that type are created; every other control
		// field stays null, which the listener wiring relies on.
		if (m_strItemType.equals("EditBox")) {
			createEditBoxControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("PasswordBox")) {
			createPasswordBoxControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("ComboBox")) {
			createComboBoxControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("Button")) {
			createButtonControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("RunButton")) {
			createRunButtonControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("MacroButton")) {
			createMacroButtonControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("BitDisplay")) {
			createBitDisplayControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("BitModify")) {
			createBitModifyControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("ArrayTableControl")) {
			createArrayTableControlControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("StringControl")) {
			createStringControlControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("ParameterNumberTextFieldControl")) {
			createParameterNumberTextFieldControlControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("ParameterNumberComboBoxControl")) {
			createParameterNumberComboBoxControlControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("Hyperlink")) {
			createHyperlinkControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("CustomHyperlink")) {
			createCustomHyperlinkControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("Icon")) {
			createIconControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("MainLabel")) {
			createMainLabelControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("SectionLabel")) {
			createSectionLabelControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("Text")) {
			createTextControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("ColumnSeparator")) {
			createColumnSeparatorControls(oPanelCommandPanel);
		} else if (m_strItemType.equals("EmptyLine")) {
			createEmptyLineControls(oPanelCommandPanel);
		}

		m_oButtonOK = new JButton("OK");
		m_oButtonCancel = new JButton("Cancel");

		JPanel oPanelControls = new JPanel();
		oPanelControls.add(m_oButtonOK);
		oPanelControls.add(m_oButtonCancel);

		m_oPanelMain.add(oPanelCommandPanel);
		m_oPanelMain.add(oPanelControls);

		// Add components to parent control
		this.getContentPane().add(m_oPanelMain);
		// Lets Enter press OK. A JTextField that has its own ActionListener, such as the bit text
		// fields, takes the Enter key itself and fires that listener instead.
		getRootPane().setDefaultButton(m_oButtonOK);

	}

	// End of CT361CustomScreenEditorEntryDlg:createControls

	// CT361CustomScreenEditorEntryDlg:createEditBoxControls
	private void createEditBoxControls(JPanel oPanelCommandPanel) {
		// Shared choice lists; the default selection is applied by createComboBoxGroup and only
		// takes effect because the value is in the list.
		String[] astrAccess = { "Read", "Write", "ReadWrite" };
		String[] astrBase = { "Dec", "Hex" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		// Default text shown for a new item; initControls replaces it when existing values are
		// loaded.
		m_oTextFieldFractionDigits = createEditBoxGroup("Fraction Digits", "0",
				"Enter Number of Decimal Places to be displayed.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
		m_oComboBoxBase = createComboBoxGroup("Base", astrBase, "Dec",
				"Enter Base for the item to be displayed i.e. Hexadecimal, or Decimal. Default=Dec", oPanelCommandPanel);
		m_oTextFieldWidth = createEditBoxGroup("Width", "100",
				"Enter Width of the Item displayed on screen in pixels. Default=100", oPanelCommandPanel);
		m_oTextFieldDigits = createEditBoxGroup("Digits", "0",
				"Enter total number of digits to be displayed in item. Default=0=>All Digits", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createEditBoxControls

	// CT361CustomScreenEditorEntryDlg:createPasswordBoxControls
	private void createPasswordBoxControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };
		String[] astrBase = { "Dec", "Hex" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oTextFieldFractionDigits = createEditBoxGroup("Fraction Digits", "0",
				"Enter Number of Decimal Places to be displayed.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
		m_oComboBoxBase = createComboBoxGroup("Base", astrBase, "Dec",
				"Enter Base for the item to be displayed i.e. Hexadecimal, or Decimal. Default=Dec", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createPasswordBoxControls

	// CT361CustomScreenEditorEntryDlg:createComboBoxControls
	private void createComboBoxControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
		// Starts with no entries. The "ReadWrite" selection has no effect, because a non-editable
		// empty box only accepts items that are already in its list.
		m_oComboBoxComboBoxItems = createComboBoxGroup("ComboBox Items", null, "ReadWrite",
				"Enter Pairs of values for Items in Combo Box, Separated by a colon (i.e. :)", oPanelCommandPanel);
		// Made editable after creation so the user can type "value:label" pairs; the listener adds
		// each new pair to the list.
		m_oComboBoxComboBoxItems.setEditable(true);
	}

	// End of CT361CustomScreenEditorEntryDlg:createComboBoxControls

	// CT361CustomScreenEditorEntryDlg:createButtonControls
	private void createButtonControls(JPanel oPanelCommandPanel) {
		createParameterNameNumberGroup(oPanelCommandPanel);
		// Value written to output slot 2 for Button items, between the parameter number and the
		// item label.
		m_oTextFieldParameterValue = createEditBoxGroup("Parameter Value", "0",
				"Enter Value to set the parameter to, when button is pressed.", oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oTextFieldButtonLabel = createEditBoxGroup("Button Label", "",
				"Enter Label Text to be displayed in the Button.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createButtonControls

	// CT361CustomScreenEditorEntryDlg:createRunButtonControls
	private void createRunButtonControls(JPanel oPanelCommandPanel) {
		// No parameter row is built here, so m_oTextFieldParameterNumber stays null and onOk skips
		// the parameter check for this type.
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oTextFieldButtonLabel = createEditBoxGroup("Button Label", "",
				"Enter Label Text to be displayed in the Button.", oPanelCommandPanel);
		m_oTextFieldExecutable = createEditBoxGroup("Executable", "",
				"Enter path and name of executable to Run when button pressed.", oPanelCommandPanel);
		m_oTextFieldArguments = createEditBoxGroup("Arguments", "",
				"Command line Arguments to be passed into executable.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createRunButtonControls

	// CT361CustomScreenEditorEntryDlg:createMacroButtonControls
	private void createMacroButtonControls(JPanel oPanelCommandPanel) {
		// Macro file comes first so that it lands in output slot 1, matching initControls reading
		// it from input slot 0.
		m_oTextFieldMacroFile = createEditBoxGroup("Macro File", "",
				"Enter the Name of the Macro File to be called, when button is pressed.", oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oTextFieldButtonLabel = createEditBoxGroup("Button Label", "",
				"Enter Label Text to be displayed in the Button.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createMacroButtonControls

	// CT361CustomScreenEditorEntryDlg:createBitDisplayControls
	private void createBitDisplayControls(JPanel oPanelCommandPanel) {
		String[] astrColors = { "Green", "Red", "Grey", "White", "Blue", "Orange", "Yellow" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		// Starts empty; bit numbers enter either through initControls or by typing into the
		// editable box, which the bit number listener turns into a new CBitData.
		m_oComboBoxBitNumber = createComboBoxGroup("Bit Number", null, "",
				"Enter Bit Number for this control (0 = LSB).", oPanelCommandPanel);
		m_oTextFieldBitLabel = createEditBoxGroup("Bit Label", "",
				"Enter Label Text to be displayed next to the item. Must Press Enter to Change.", oPanelCommandPanel);
		m_oTextFieldBitOff = createEditBoxGroup("Bit Off", "Off",
				"Enter Text to be displayed when Bit Value is False. Must Press Enter to Change.", oPanelCommandPanel);
		m_oTextFieldBitOn = createEditBoxGroup("Bit On", "On",
				"Enter Text to be displayed when Bit Value is True. Must Press Enter to Change.", oPanelCommandPanel);
		// The same color names appear in both boxes, and their defaults match the no-argument
		// CBitData constructor: Green when off, Red when on.
		m_oComboBoxBitOffColor = createComboBoxGroup("Bit Off Color", astrColors, "Green",
				"Enter Color to be displayed when Bit Value is False.", oPanelCommandPanel);
		m_oComboBoxBitOnColor = createComboBoxGroup("Bit On Color", astrColors, "Red",
				"Enter Color to be displayed when Bit Value is True.", oPanelCommandPanel);
		// Editability is set after the group is built, so the empty default selection above has no
		// effect.
		m_oComboBoxBitNumber.setEditable(true);
	}

	// End of CT361CustomScreenEditorEntryDlg:createBitDisplayControls

	// CT361CustomScreenEditorEntryDlg:createBitModifyControls
	private void createBitModifyControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
		// BitModify has no color boxes, so those fields stay null and the color listeners and
		// color writes are skipped for this type.
		m_oComboBoxBitNumber = createComboBoxGroup("Bit Number", null, "",
				"Enter Bit Number for this control (0 = LSB).", oPanelCommandPanel);
		m_oTextFieldBitLabel = createEditBoxGroup("Bit Label", "",
				"Enter Label Text to be displayed next to the item. Must Press Enter to Change.", oPanelCommandPanel);
		m_oTextFieldBitOff = createEditBoxGroup("Bit Off", "Off",
				"Enter Text to be displayed when Bit Value is to be set False. Must Press Enter to Change.",
				oPanelCommandPanel);
		m_oTextFieldBitOn = createEditBoxGroup("Bit On", "On",
				"Enter Text to be displayed when Bit Value is to be set True. Must Press Enter to Change.",
				oPanelCommandPanel);
		m_oComboBoxBitNumber.setEditable(true);
	}

	// End of CT361CustomScreenEditorEntryDlg:createBitModifyControls

	// CT361CustomScreenEditorEntryDlg:createArrayTableControlControls
	private void createArrayTableControlControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };
		String[] astrBase = { "Dec", "Hex" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
		m_oComboBoxBase = createComboBoxGroup("Base", astrBase, "Dec",
				"Enter Base for the item to be displayed i.e. Hexadecimal, or Decimal. Default=Dec", oPanelCommandPanel);
		// Defaults of 30 and 4 apply to new items only; initControls overwrites them from input
		// slots 4 and 5.
		m_oTextFieldWidthOffset = createEditBoxGroup("WidthOffset", "30",
				"Enter WidthOffset for the Array Table. Default=30", oPanelCommandPanel);
		m_oTextFieldRows = createEditBoxGroup("Rows", "4", "Enter Number of Rows in the Array Table. Default=4",
				oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createArrayTableControlControls

	// CT361CustomScreenEditorEntryDlg:createStringControlControls
	private void createStringControlControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };
		String[] astrBase = { "Dec", "Hex" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
		m_oComboBoxBase = createComboBoxGroup("Base", astrBase, "Dec",
				"Enter Base for the item to be displayed i.e. Hexadecimal, or Decimal. Default=Dec", oPanelCommandPanel);
		m_oTextFieldWidth = createEditBoxGroup("Width", "100",
				"Enter Width of the Item displayed on screen in pixels. Default=100", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createStringControlControls

	// CT361CustomScreenEditorEntryDlg:createParameterNumberTextFieldControlControls
	private void createParameterNumberTextFieldControlControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createParameterNumberTextFieldControlControls

	// CT361CustomScreenEditorEntryDlg:createParameterNumberComboBoxControlControls
	private void createParameterNumberComboBoxControlControls(JPanel oPanelCommandPanel) {
		String[] astrAccess = { "Read", "Write", "ReadWrite" };

		createParameterNameNumberGroup(oPanelCommandPanel);
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oComboBoxAccess = createComboBoxGroup("Access", astrAccess, "ReadWrite",
				"Enter Access Rights for the item, i.e. Read, Write, or ReadWrite.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createParameterNumberComboBoxControlControls

	// CT361CustomScreenEditorEntryDlg:createHyperlinkControls
	private void createHyperlinkControls(JPanel oPanelCommandPanel) {
		// Hyperlink and CustomHyperlink share the same three fields and the same slot layout, and
		// differ only in tooltip text.
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oTextFieldHyperlink = createEditBoxGroup("Hyperlink", "",
				"Enter name of XML Panel in Navigator Tree, to be opened when the Hyperlink Button is pressed.",
				oPanelCommandPanel);
		m_oTextFieldNodeLabel = createEditBoxGroup("Node Label", "",
				"Enter the Text to be displayed as the Node label (i.e. Text on Tab of Tabbed Window).",
				oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createHyperlinkControls

	// CT361CustomScreenEditorEntryDlg:createCustomHyperlinkControls
	private void createCustomHyperlinkControls(JPanel oPanelCommandPanel) {
		m_oTextFieldItemLabel = createEditBoxGroup("Item Label", "",
				"Enter Label Text to be displayed next to the item.", oPanelCommandPanel);
		m_oTextFieldHyperlink = createEditBoxGroup("Hyperlink", "",
				"Enter name of Custom Panel in Navigator Tree, to be opened when the Hyperlink Button is pressed.",
				oPanelCommandPanel);
		m_oTextFieldNodeLabel = createEditBoxGroup("Node Label", "",
				"Enter the Text to be displayed as the Node label(i.e. Text on Tab of Tabbed Window).",
				oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createCustomHyperlinkControls
	// CT361CustomScreenEditorEntryDlg:createIconControls
	private void createIconControls(JPanel oPanelCommandPanel) {
		// Number Of Rows shares its field with the Text type; only one of the two types is ever
		// built in a dialog.
		m_oTextFieldIconFile = createEditBoxGroup("Icon File", "",
				"Enter Name of the Icon File (Only GIF format supported) to be displayed in screen.", oPanelCommandPanel);
		m_oTextFieldNumberOfRows = createEditBoxGroup("Number Of Rows", "",
				"Enter Number of Rows to be used to display Icon.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createIconControls

	// CT361CustomScreenEditorEntryDlg:createMainLabelControls
	private void createMainLabelControls(JPanel oPanelCommandPanel) {
		m_oTextFieldMainLabel = createEditBoxGroup("Main Label", "",
				"Enter Text to be displayed as the Main Label for this screen.", oPanelCommandPanel);
		// Columns defaults to 2 for a new main label.
		m_oTextFieldColumns = createEditBoxGroup("Columns", "2",
				"Enter the number of columns to be displayed in the screen.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createMainLabelControls
	// CT361CustomScreenEditorEntryDlg:createSectionLabelControls
	private void createSectionLabelControls(JPanel oPanelCommandPanel) {
		m_oTextFieldSectionLabel = createEditBoxGroup("Section Label", "",
				"Enter Text to be displayed as the Section Label for this screen.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createSectionLabelControls
	// CT361CustomScreenEditorEntryDlg:createTextControls
	private void createTextControls(JPanel oPanelCommandPanel) {
		m_oTextFieldText = createEditBoxGroup("Text", "", "Enter Text to be displayed as the Text for this Item.", oPanelCommandPanel);
		m_oTextFieldNumberOfRows = createEditBoxGroup("Number Of Rows", "2",
				"Enter the number of Number Of Rows to be displayed in the screen.", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createTextControls

	// CT361CustomScreenEditorEntryDlg:createColumnSeparatorControls
	private void createColumnSeparatorControls(JPanel oPanelCommandPanel) {
		// Adds only an explanatory label; updateData writes just the item type for this type.
		createCommentGroup("No Arguments are Require for ColumnSeparator Items. Press OK to Continue", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createColumnSeparatorControls

	// CT361CustomScreenEditorEntryDlg:createEmptyLineControls
	private void createEmptyLineControls(JPanel oPanelCommandPanel) {
		createCommentGroup("No Arguments are Require for EmptyLine Items. Press OK to Continue", oPanelCommandPanel);
	}

	// End of CT361CustomScreenEditorEntryDlg:createEmptyLineControls
	// CT361CustomScreenEditorEntryDlg:createParameterNameNumberGroup
	private void createParameterNameNumberGroup(JPanel oPanelCommandPanel) {
		// Builds two rows: a combo box listing every parameter and a read-only field that shows
		// the chosen parameter's number.
		JLabel oLabelParameterName = new JLabel("Parameter Name", JLabel.RIGHT);
		JLabel oLabelParameterNumber = new JLabel("Parameter Number", JLabel.RIGHT);

		m_oComboBoxParameterName = new JComboBox();
		m_oTextFieldParameterNumber = new JTextField("");

		m_oComboBoxParameterName.setToolTipText("Select Parameter Name for the Parameter to be displayed in the item.");
		m_oTextFieldParameterNumber.setToolTipText("Field Number for the Parameter to be displayed in the item.");

		// Filled before any listener exists, so adding items here fires nothing. The combo box may
		// show its first entry as selected while the number field is still empty, and onOk rejects
		// that empty number.
		initParameterNameComboBox();
		// Read-only because the number must come from a listed parameter; only code writes it.
		m_oTextFieldParameterNumber.setEditable(false);

		JPanel oPanel1 = new JPanel();
		oPanel1.setLayout(new BoxLayout(oPanel1, BoxLayout.X_AXIS));
		// Every row uses the same sizes (a 120 px label, a 5 px gap and a 400 px control, all 27
		// px high), which keeps the labels aligned down the dialog.
		oLabelParameterName.setPreferredSize(new Dimension(120, 27));
		m_oComboBoxParameterName.setPreferredSize(new Dimension(400, 27));
		oPanel1.add(oLabelParameterName);
		oPanel1.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel1.add(m_oComboBoxParameterName);
		oPanel1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelCommandPanel.add(oPanel1);

		JPanel oPanel2 = new JPanel();
		oPanel2.setLayout(new BoxLayout(oPanel2, BoxLayout.X_AXIS));
		oLabelParameterNumber.setPreferredSize(new Dimension(120, 27));
		oPanel2.add(oLabelParameterNumber);
		oPanel2.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel2.add(m_oTextFieldParameterNumber);
		oPanel2.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelCommandPanel.add(oPanel2);
	}

	// End of CT361CustomScreenEditorEntryDlg:createParameterNameNumberGroup

	// CT361CustomScreenEditorEntryDlg:createEditBoxGroup
	JTextField createEditBoxGroup(String strLabel, String strValue, String strToolTip, JPanel oPanelCommandPanel) {
		// Adds one labelled text row to the given panel and returns the field, so the caller can
		// keep it in the matching member.
		JLabel oLabel = new JLabel(strLabel, JLabel.RIGHT);
		JTextField oTextField = new JTextField(strValue);
		oTextField.setToolTipText(strToolTip);
		JPanel oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));

		oLabel.setPreferredSize(new Dimension(120, 27));
		oTextField.setPreferredSize(new Dimension(400, 27));
		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel.add(oTextField);
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelCommandPanel.add(oPanel);

		return oTextField;
	}

	// End of CT361CustomScreenEditorEntryDlg:createEditBoxGroup

	// CT361CustomScreenEditorEntryDlg:createComboBoxGroup
	JComboBox createComboBoxGroup(String strLabel, String[] astrValues, String strSelect, String strToolTip,
			JPanel oPanelCommandPanel) {
		JLabel oLabel = new JLabel(strLabel, JLabel.RIGHT);
		JComboBox oComboBox;
		// A null list gives an empty box, used for boxes that are filled later by code or by
		// typing.
		if (astrValues != null)
			oComboBox = new JComboBox(astrValues);
		else
			oComboBox = new JComboBox();
		oComboBox.setToolTipText(strToolTip);
		// On a non-editable box this only selects a value already in the list, so a default
		// missing from the list leaves nothing selected.
		oComboBox.setSelectedItem(strSelect);
		JPanel oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(120, 27));
		oComboBox.setPreferredSize(new Dimension(400, 27));

		oPanel.add(oLabel);
		oPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		oPanel.add(oComboBox);
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelCommandPanel.add(oPanel);
		return oComboBox;
	}

	// End of CT361CustomScreenEditorEntryDlg:createComboBoxGroup

	// CT361CustomScreenEditorEntryDlg:createCommentGroup
	void createCommentGroup(String strLabel, JPanel oPanelCommandPanel) {
		// Adds a label-only row with no input control, used for types that take no values.
		JLabel oLabel = new JLabel(strLabel, JLabel.RIGHT);
		JPanel oPanel = new JPanel();
		oPanel.setLayout(new BoxLayout(oPanel, BoxLayout.X_AXIS));
		oLabel.setPreferredSize(new Dimension(400, 27));
		oPanel.add(oLabel);
		oPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		oPanelCommandPanel.add(oPanel);
	}
	// End of CT361CustomScreenEditorEntryDlg:createCommentGroup

	// CT361CustomScreenEditorEntryDlg:initControls
	private void initControls(String[] astrVals) {
		// Reads the input layout, in which slot 0 holds the first value (usually the parameter
		// number) and there is no item type slot. For EditBox, slots 0 to 6 are number, label,
		// fraction digits, access, base, width and digits.
		if (m_strItemType.equals("EditBox")) {
			// Looks up the parameter by number and selects its combo entry; a non-numeric slot 0
			// throws NumberFormatException out of the constructor.
			initParameterNameComboBoxInitVal(astrVals[0]);
			// Set directly because the parameter listener is not attached yet and would not copy
			// the number.
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oTextFieldFractionDigits.setText(astrVals[2]);
			m_oComboBoxAccess.setSelectedItem(astrVals[3]);
			m_oComboBoxBase.setSelectedItem(astrVals[4]);

			m_oTextFieldWidth.setText(astrVals[5]);
			m_oTextFieldDigits.setText(astrVals[6]);
		} else if (m_strItemType.equals("PasswordBox")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oTextFieldFractionDigits.setText(astrVals[2]);
			m_oComboBoxAccess.setSelectedItem(astrVals[3]);
			m_oComboBoxBase.setSelectedItem(astrVals[4]);
		} else if (m_strItemType.equals("ComboBox")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oComboBoxAccess.setSelectedItem(astrVals[2]);
			// Remaining values come in value/label pairs until the first empty entry
			int i = 0;
			while (astrVals[3 + 2 * i] != null && astrVals[4 + 2 * i] != null && !astrVals[3 + 2 * i].equals("")
					&& !astrVals[4 + 2 * i].equals("")) {
				String strItemVal = astrVals[3 + 2 * i];
				String strItemLbl = astrVals[4 + 2 * i];
				m_oComboBoxComboBoxItems.addItem(strItemVal + ":" + strItemLbl);
				i++;
			}
		} else if (m_strItemType.equals("Button")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldParameterValue.setText(astrVals[1]);
			m_oTextFieldItemLabel.setText(astrVals[2]);
			m_oTextFieldButtonLabel.setText(astrVals[3]);
		} else if (m_strItemType.equals("RunButton")) {
			m_oTextFieldItemLabel.setText(astrVals[0]);
			m_oTextFieldButtonLabel.setText(astrVals[1]);
			m_oTextFieldExecutable.setText(astrVals[2]);
			m_oTextFieldArguments.setText(astrVals[3]);
		} else if (m_strItemType.equals("MacroButton")) {
			m_oTextFieldMacroFile.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oTextFieldButtonLabel.setText(astrVals[2]);
		} else if (m_strItemType.equals("BitDisplay")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			// Six values per bit: number, label, off text, on text, off color, on color
			int i = 0;
			while (astrVals[1 + 6 * i] != null && !astrVals[1 + 6 * i].equals("")) {
				m_oComboBoxBitNumber.addItem(astrVals[1 + 6 * i]);
				CBitData oBitData = new CBitData();
				oBitData.m_strBitNumber = astrVals[1 + 6 * i];
				oBitData.m_strBitLabel = astrVals[2 + 6 * i];
				oBitData.m_strBitOff = astrVals[3 + 6 * i];
				oBitData.m_strBitOn = astrVals[4 + 6 * i];
				oBitData.m_strBitOffColor = astrVals[5 + 6 * i];
				oBitData.m_strBitOnColor = astrVals[6 + 6 * i];
				// Each pass shows the bit just read, so after the loop the fields and selection
				// show the last bit in the input.
				m_oComboBoxBitNumber.setSelectedItem(oBitData.m_strBitNumber);
				m_oTextFieldBitLabel.setText(oBitData.m_strBitLabel);
				m_oTextFieldBitOff.setText(oBitData.m_strBitOff);
				m_oTextFieldBitOn.setText(oBitData.m_strBitOn);
				m_oComboBoxBitOffColor.setSelectedItem(oBitData.m_strBitOffColor);
				m_oComboBoxBitOnColor.setSelectedItem(oBitData.m_strBitOnColor);
				// Appended right after the matching addItem, which keeps the list index equal to
				// the combo box index.
				m_alBitData.add(oBitData);
				i++;
			}
		} 
		else if (m_strItemType.equals("BitModify")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oComboBoxAccess.setSelectedItem(astrVals[1]);
			// Four values per bit: number, label, off text, on text
			int i = 0;
			// BitModify bits take four slots starting at 2 (number, label, off text, on text),
			// after the access value in slot 1.
			while (astrVals[2 + 4 * i] != null && !astrVals[2 + 4 * i].equals("")) {
				m_oComboBoxBitNumber.addItem(astrVals[2 + 4 * i]);
				CBitData oBitData = new CBitData();
				oBitData.m_strBitNumber = astrVals[2 + 4 * i];
				oBitData.m_strBitLabel = astrVals[3 + 4 * i];
				oBitData.m_strBitOff = astrVals[4 + 4 * i];
				oBitData.m_strBitOn = astrVals[5 + 4 * i];
				m_oComboBoxBitNumber.setSelectedItem(oBitData.m_strBitNumber);
				m_oTextFieldBitLabel.setText(oBitData.m_strBitLabel);
				m_oTextFieldBitOff.setText(oBitData.m_strBitOff);
				m_oTextFieldBitOn.setText(oBitData.m_strBitOn);
				m_alBitData.add(oBitData);
				i++;
			}
		} else if (m_strItemType.equals("ArrayTableControl")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oComboBoxAccess.setSelectedItem(astrVals[2]);
			m_oComboBoxBase.setSelectedItem(astrVals[3]);
			m_oTextFieldWidthOffset.setText(astrVals[4]);
			m_oTextFieldRows.setText(astrVals[5]);
		} else if (m_strItemType.equals("StringControl")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oComboBoxAccess.setSelectedItem(astrVals[2]);
			m_oComboBoxBase.setSelectedItem(astrVals[3]);
			m_oTextFieldWidth.setText(astrVals[4]);
		} else if (m_strItemType.equals("ParameterNumberTextFieldControl")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oComboBoxAccess.setSelectedItem(astrVals[2]);
		} else if (m_strItemType.equals("ParameterNumberComboBoxControl")) {
			initParameterNameComboBoxInitVal(astrVals[0]);
			m_oTextFieldParameterNumber.setText(astrVals[0]);
			m_oTextFieldItemLabel.setText(astrVals[1]);
			m_oComboBoxAccess.setSelectedItem(astrVals[2]);
		} else if (m_strItemType.equals("Hyperlink")) {
			m_oTextFieldItemLabel.setText(astrVals[0]);
			m_oTextFieldHyperlink.setText(astrVals[1]);
			m_oTextFieldNodeLabel.setText(astrVals[2]);
		} else if (m_strItemType.equals("CustomHyperlink")) {
			m_oTextFieldItemLabel.setText(astrVals[0]);
			m_oTextFieldHyperlink.setText(astrVals[1]);
			m_oTextFieldNodeLabel.setText(astrVals[2]);
		} else if (m_strItemType.equals("Icon")) {
			m_oTextFieldIconFile.setText(astrVals[0]);
			m_oTextFieldNumberOfRows.setText(astrVals[1]);
		} else if (m_strItemType.equals("MainLabel")) {
			m_oTextFieldMainLabel.setText(astrVals[0]);
			m_oTextFieldColumns.setText(astrVals[1]);
		} else if (m_strItemType.equals("SectionLabel")) {
			m_oTextFieldSectionLabel.setText(astrVals[0]);
		} else if (m_strItemType.equals("Text")) {
			m_oTextFieldText.setText(astrVals[0]);
			m_oTextFieldNumberOfRows.setText(astrVals[1]);
		}
	}
	// End of CT361CustomScreenEditorEntryDlg:initControls

	private void initParameterNameComboBox() {
		// Fill parameter combo box
		Enumeration oEnum = CDravaVik.getInstance().getParametersSortedByName().elements();

		while (oEnum.hasMoreElements()) {
			IControllerParameter oParameter = (IControllerParameter) oEnum.nextElement();
			String strName = oParameter.getName();
			String strNumber = oParameter.getNumberString();
			String strComment = oParameter.getComment();
			m_oComboBoxParameterName.addItem(strName + ":" + strNumber + ":" + strComment);
		}
	}

	private void initParameterNameComboBoxInitVal(String strNumber) {
		// Select the combo box entry of the given parameter number
		String strVal;
		// Throws NumberFormatException for empty or non-numeric text. The constructor does not
		// catch it, so it reaches whoever opened the dialog.
		Integer oParamNumber = new Integer(strNumber);
		IControllerParameter oParameter = CDravaVik.getInstance().getParameter(oParamNumber);
		String strName = oParameter.getName();
		strNumber = oParameter.getNumberString();
		String strComment = oParameter.getComment();
		// Rebuilds the entry in exactly the format of initParameterNameComboBox, so
		// setSelectedItem finds the matching equal string in the list.
		strVal = strName + ":" + strNumber + ":" + strComment;
		m_oComboBoxParameterName.setSelectedItem(strVal);
	}

	/**
	 * Called after initControls, so loading existing values fires none of these listeners. Each
	 * optional listener is attached only if its control was created for the current item type.
	 */
	private void addActionListeners() {
		m_oButtonOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent oActionEvent) {
				onOk();
			}
		});

		m_oButtonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent oActionEvent) {
				onCancel();
			}
		});

		if (m_oComboBoxParameterName != null)
			m_oComboBoxParameterName.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					JComboBox oComboBox = (JComboBox) oActionEvent.getSource();
					String strParam = (String) oComboBox.getSelectedItem();
					// The entry is "name:number:comment", so part 1 is the parameter number and
					// part 2, the comment, becomes the item label. For example, "Speed:12:Motor
					// speed" sets the number to 12 and the label to "Motor speed".
					String[] astrParams = strParam.split(":");
					m_oTextFieldParameterNumber.setText(astrParams[1]);
					// Types such as BitDisplay and BitModify have no item label row, so only the
					// number is updated for them.
					if (m_oTextFieldItemLabel != null)
						m_oTextFieldItemLabel.setText(astrParams[2]);
				}
			});
		if (m_oComboBoxComboBoxItems != null)
			m_oComboBoxComboBoxItems.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					JComboBox oComboBox = (JComboBox) oActionEvent.getSource();
					String strParam = (String) oComboBox.getSelectedItem();
					// Accepts only text that contains a colon; anything else gets a message and is
					// not added to the list.
					if (strParam.indexOf(":") != -1) {
						boolean bSet = true;
						// Scans the list for an equal entry, so choosing an existing pair or
						// entering a duplicate adds nothing.
						for (int i = 0; i < oComboBox.getItemCount(); i++)
							if (((String) oComboBox.getItemAt(i)).equals(strParam))
								bSet = false;
						if (bSet)
							m_oComboBoxComboBoxItems.addItem(strParam);
					} else
						JOptionPane.showMessageDialog(m_oOwnerFrame,
								"Values must be two strings separated by a colon (i.e. :)");
				}
			});
		if (m_oComboBoxBitNumber != null)
			m_oComboBoxBitNumber.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					JComboBox oComboBox = (JComboBox) oActionEvent.getSource();
					String strBitNumber = (String) oComboBox.getSelectedItem();
					// Taken before any item is added, so on the existing-bit path it indexes the
					// matching CBitData in the parallel list.
					int nIndex = oComboBox.getSelectedIndex();
					boolean bSet = true;
					// A typed number counts as new only if no entry in the list equals it exactly,
					// so "3" and "03" count as different bits.
					for (int i = 0; i < oComboBox.getItemCount(); i++)
						if (((String) oComboBox.getItemAt(i)).equals(strBitNumber))
							bSet = false;
					if (bSet) {
						// A new bit number was typed in: add it with default settings
						oComboBox.addItem(strBitNumber);
						// A new bit starts with an empty label, "Off"/"On" texts and Green/Red
						// colors, the same defaults as the no-argument constructor.
						CBitData oBitData = new CBitData(strBitNumber, "", "Off", "On", "Green", "Red");
						m_oComboBoxBitNumber.setSelectedItem(oBitData.m_strBitNumber);
						m_oTextFieldBitLabel.setText(oBitData.m_strBitLabel);
						m_oTextFieldBitOff.setText(oBitData.m_strBitOff);
						m_oTextFieldBitOn.setText(oBitData.m_strBitOn);
						// Added at the end together with addItem above, which keeps the combo box
						// and list indexes in step.
						m_alBitData.add(oBitData);
						m_oLogger.info("oBitData.Added in listener.");

					} else {
						// Selecting an existing bit shows its stored texts and colors; the color
						// boxes are skipped for BitModify, which has none.
						CBitData oBitData = m_alBitData.get(nIndex);
						m_oTextFieldBitLabel.setText(oBitData.m_strBitLabel);
						m_oTextFieldBitOff.setText(oBitData.m_strBitOff);
						m_oTextFieldBitOn.setText(oBitData.m_strBitOn);
						if (m_oComboBoxBitOffColor != null)
							m_oComboBoxBitOffColor.setSelectedItem(oBitData.m_strBitOffColor);
						if (m_oComboBoxBitOnColor != null)
							m_oComboBoxBitOnColor.setSelectedItem(oBitData.m_strBitOnColor);
					}
				}
			});
		if (m_oTextFieldBitLabel != null)
			m_oTextFieldBitLabel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					// Enter in this field stores its text into the bit at the selected index, so
					// the edit is lost if the user switches bits without pressing Enter first.
					int nIndex = m_oComboBoxBitNumber.getSelectedIndex();
					CBitData oBitData = m_alBitData.get(nIndex);
					oBitData.m_strBitLabel = m_oTextFieldBitLabel.getText();
				}
			});
		if (m_oTextFieldBitOff != null)
			m_oTextFieldBitOff.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					// Same rule as the label field: only Enter copies the off text into the
					// selected bit.
					int nIndex = m_oComboBoxBitNumber.getSelectedIndex();
					CBitData oBitData = m_alBitData.get(nIndex);
					oBitData.m_strBitOff = m_oTextFieldBitOff.getText();
				}
			});
		if (m_oTextFieldBitOn != null)
			m_oTextFieldBitOn.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					// Only Enter copies the on text into the selected bit.
					int nIndex = m_oComboBoxBitNumber.getSelectedIndex();
					CBitData oBitData = m_alBitData.get(nIndex);
					oBitData.m_strBitOn = m_oTextFieldBitOn.getText();
				}
			});
		if (m_oComboBoxBitOffColor != null)
			m_oComboBoxBitOffColor.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					int nIndex = m_oComboBoxBitNumber.getSelectedIndex();
					CBitData oBitData = m_alBitData.get(nIndex);
					// Copies the color into the selected bit as soon as the selection changes; no
					// Enter is needed for combo boxes.
					oBitData.m_strBitOffColor = m_oComboBoxBitOffColor.getSelectedItem().toString();
				}
			});
		if (m_oComboBoxBitOnColor != null)
			m_oComboBoxBitOnColor.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent oActionEvent) {
					int nIndex = m_oComboBoxBitNumber.getSelectedIndex();
					CBitData oBitData = m_alBitData.get(nIndex);
					// Copies the color as soon as the selection changes, like the off color box.
					oBitData.m_strBitOnColor = m_oComboBoxBitOnColor.getSelectedItem().toString();
				}
			});
	}

	// CT361CustomScreenEditorEntryDlg:onOk
	private void onOk() {

		try {

			// Only types with a parameter row must have a number before OK closes the dialog; the
			// other types always go straight to updateData.
			if (m_oTextFieldParameterNumber != null) {
				if (m_oTextFieldParameterNumber.getText().equals(""))
					JOptionPane.showMessageDialog(m_oOwnerFrame, "Please Select Parameter from Parameter Name");
				else {
					updateData();
					// Set only after updateData has finished, so a true result always comes with a
					// filled array.
					m_bReturn = true;
					dispose();
				}
			} else {
				updateData();
				m_bReturn = true;
				dispose();
			}

		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(m_oOwnerFrame, "Please enter valid values!");
		}

	}

	// CT361CustomScreenEditorEntryDlg:onCancel
	private void onCancel() {
		// Clears the flag and closes the dialog; m_astrVals is left as it was.
		m_bReturn = false;
		dispose();
	}

	// CT361CustomScreenEditorEntryDlg:updateData
	private void updateData() throws NumberFormatException {
		// Writes the output layout: slot 0 holds the item type and each input slot n moves to slot
		// n+1. For EditBox, slots 1 to 7 hold number, label, fraction digits, access, base, width
		// and digits.
		if (m_strItemType.equals("EditBox")) {
			// The type tag lets the caller read back which layout the rest of the array follows.
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oTextFieldFractionDigits.getText();
			m_astrVals[4] = m_oComboBoxAccess.getSelectedItem().toString();
			m_astrVals[5] = m_oComboBoxBase.getSelectedItem().toString();
			m_astrVals[6] = m_oTextFieldWidth.getText();
			m_astrVals[7] = m_oTextFieldDigits.getText();
		} else if (m_strItemType.equals("PasswordBox")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oTextFieldFractionDigits.getText();
			m_astrVals[4] = m_oComboBoxAccess.getSelectedItem().toString();
			m_astrVals[5] = m_oComboBoxBase.getSelectedItem().toString();
		} else if (m_strItemType.equals("ComboBox")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oComboBoxAccess.getSelectedItem().toString();
			JComboBox oJComboBox = m_oComboBoxComboBoxItems;
			// Pair i goes into slots 4+2i and 5+2i. For example, the entries "0:Off" and "1:On"
			// fill slots 4 to 7 with "0","Off","1","On". A 100-slot array holds 48 pairs, and a
			// 49th would index past the end.
			for (int i = 0; i < oJComboBox.getItemCount(); i++) {
				String strItem = (String) oJComboBox.getItemAt(i);
				// Entries with no colon, or with a colon in first place, are skipped, but i still
				// advances, so their two slots stay null.
				if (strItem.indexOf(":") > 0) {
					// The -1 limit keeps a trailing empty part, so "2:" gives "2" and "". Text
					// after a second colon is dropped.
					String[] astrItem = strItem.split(":", -1);
					m_astrVals[4 + 2 * i] = astrItem[0];
					m_astrVals[5 + 2 * i] = astrItem[1];
				}
			}
		} else if (m_strItemType.equals("Button")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldParameterValue.getText();
			m_astrVals[3] = m_oTextFieldItemLabel.getText();
			m_astrVals[4] = m_oTextFieldButtonLabel.getText();
		} else if (m_strItemType.equals("RunButton")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldItemLabel.getText();
			m_astrVals[2] = m_oTextFieldButtonLabel.getText();
			m_astrVals[3] = m_oTextFieldExecutable.getText();
			m_astrVals[4] = m_oTextFieldArguments.getText();
		} else if (m_strItemType.equals("MacroButton")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldMacroFile.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oTextFieldButtonLabel.getText();
		} else if (m_strItemType.equals("BitDisplay")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			JComboBox oJComboBox = m_oComboBoxBitNumber;

			// Bit i goes into slots 2+6i to 7+6i, in list order. For example, two bits fill slots
			// 2 to 13. Sixteen bits fit in 100 slots; a seventeenth would write past index 99 and
			// throw, and onOk does not catch that exception.
			for (int i = 0; i < m_alBitData.size(); i++) {
				m_astrVals[2 + 6 * i] = m_alBitData.get(i).m_strBitNumber;
				m_astrVals[3 + 6 * i] = m_alBitData.get(i).m_strBitLabel;
				m_astrVals[4 + 6 * i] = m_alBitData.get(i).m_strBitOff;
				m_astrVals[5 + 6 * i] = m_alBitData.get(i).m_strBitOn;
				m_astrVals[6 + 6 * i] = m_alBitData.get(i).m_strBitOffColor;
				m_astrVals[7 + 6 * i] = m_alBitData.get(i).m_strBitOnColor;
			}
		} 
		else if (m_strItemType.equals("BitModify")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oComboBoxAccess.getSelectedItem().toString();
			JComboBox oJComboBox = m_oComboBoxBitNumber;
			// Bit i goes into slots 3+4i to 6+4i after the access value in slot 2. Twenty-four
			// bits fit before the array ends.
			for (int i = 0; i < m_alBitData.size(); i++) {
				m_astrVals[3 + 4 * i] = m_alBitData.get(i).m_strBitNumber;
				m_astrVals[4 + 4 * i] = m_alBitData.get(i).m_strBitLabel;
				m_astrVals[5 + 4 * i] = m_alBitData.get(i).m_strBitOff;
				m_astrVals[6 + 4 * i] = m_alBitData.get(i).m_strBitOn;
			}
		} else if (m_strItemType.equals("ArrayTableControl")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oComboBoxAccess.getSelectedItem().toString();
			m_astrVals[4] = m_oComboBoxBase.getSelectedItem().toString();
			m_astrVals[5] = m_oTextFieldWidthOffset.getText();
			m_astrVals[6] = m_oTextFieldRows.getText();
		} else if (m_strItemType.equals("StringControl")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oComboBoxAccess.getSelectedItem().toString();
			m_astrVals[4] = m_oComboBoxBase.getSelectedItem().toString();
			m_astrVals[5] = m_oTextFieldWidth.getText();
		} else if (m_strItemType.equals("ParameterNumberTextFieldControl")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oComboBoxAccess.getSelectedItem().toString();
		} else if (m_strItemType.equals("ParameterNumberComboBoxControl")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldParameterNumber.getText();
			m_astrVals[2] = m_oTextFieldItemLabel.getText();
			m_astrVals[3] = m_oComboBoxAccess.getSelectedItem().toString();
		} else if (m_strItemType.equals("Hyperlink")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldItemLabel.getText();
			m_astrVals[2] = m_oTextFieldHyperlink.getText();
			m_astrVals[3] = m_oTextFieldNodeLabel.getText();
		} else if (m_strItemType.equals("CustomHyperlink")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldItemLabel.getText();
			m_astrVals[2] = m_oTextFieldHyperlink.getText();
			m_astrVals[3] = m_oTextFieldNodeLabel.getText();
		} else if (m_strItemType.equals("Icon")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldIconFile.getText();
			m_astrVals[2] = m_oTextFieldNumberOfRows.getText();
		} else if (m_strItemType.equals("MainLabel")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldMainLabel.getText();
			m_astrVals[2] = m_oTextFieldColumns.getText();
		} else if (m_strItemType.equals("SectionLabel")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldSectionLabel.getText();
		} else if (m_strItemType.equals("Text")) {
			m_astrVals[0] = m_strItemType; // Item type
			m_astrVals[1] = m_oTextFieldText.getText();
			m_astrVals[2] = m_oTextFieldNumberOfRows.getText();
		} else if (m_strItemType.equals("ColumnSeparator")) {
			// Types with no values still get their type tag, so the caller can tell them apart
			// from an empty array.
			m_astrVals[0] = m_strItemType; // Item type
		} else if (m_strItemType.equals("EmptyLine")) {
			m_astrVals[0] = m_strItemType; // Item type
		}
	}

	// End of CT361CustomScreenEditorEntryDlg:updateData

	private class CBitData
	{
		/**
		 * The six fields hold the values of one bit entry, and updateData writes them out in this
		 * order (four of them for BitModify).
		 */
		public String m_strBitNumber;
		public String m_strBitLabel;
		public String m_strBitOff;
		public String m_strBitOn;
		public String m_strBitOffColor;
		public String m_strBitOnColor;

		// CBitData:Constructor
		CBitData() {
			// Defaults used by initControls before it copies the input values in; an empty bit
			// number marks an entry that has not been filled yet.
			m_strBitNumber = "";
			m_strBitLabel = "";
			m_strBitOff = "Off";
			m_strBitOn = "On";
			m_strBitOffColor = "Green";
			m_strBitOnColor = "Red";

		}

		// End of CBitData:Constructor

		CBitData(String strBitNumber, String strBitLabel, String strBitOff, String strBitOn, String strBitOffColor,
				String strBitOnColor) {
			// Used by the bit number listener to create a bit entry for a newly typed number.
			m_strBitNumber = strBitNumber;
			m_strBitLabel = strBitLabel;
			m_strBitOff = strBitOff;
			m_strBitOn = strBitOn;
			m_strBitOffColor = strBitOffColor;
			m_strBitOnColor = strBitOnColor;
		}
	}

}

// End of CT361CustomScreenEditorEntryDlg
