/*
 * Builds a Swing form from an XML dialog definition file and connects each generated control to a
 * controller, so that parameter values can be read from it and written to it. The constructor
 * creates a toolbar and an absolutely positioned main panel, then walks the DialogItem list. Each
 * ItemType goes to a load method, which pulls the item's fields, and then to an add method, which
 * creates the control and places it on a label/control grid tracked by m_iCurrentColumnPair and
 * m_iCurrentRow. Controller-bound controls are collected in one vector, which Read All, Write All
 * and a 300 ms continuous-update timer iterate. Showing the panel starts a read or the timer,
 * hiding it stops the timer, and onClose also detaches from the controller.
 */
package TorneRix;

import Controller.IAccessManager;
import Controller.IController;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;
import DravaVik.CControllerParameterException;
import DravaVik.IDravaVik;

import TorneRix.Controls.CArrayTableControl;
import TorneRix.Controls.CBitDisplayControl;
import TorneRix.Controls.CBitModifyControl;
import TorneRix.Controls.CButtonControl;
import TorneRix.Controls.CComboBoxControl;
import TorneRix.Controls.CCustomHyperlinkControl;
import TorneRix.Controls.CEditControl;
import TorneRix.Controls.CHyperlinkControl;
import TorneRix.Controls.CMacroButtonControl;
import TorneRix.Controls.CParameterNumberComboBoxControl;
import TorneRix.Controls.CParameterNumberTextFieldControl;
import TorneRix.Controls.CPasswordControl;
import TorneRix.Controls.CRunButtonControl;
import TorneRix.Controls.CStringControl;
import TorneRix.Controls.CUnitSensitiveLabel;
import TorneRix.Controls.IGraphicalControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * A dockable tab that receives controller state callbacks and is rebuilt from one XML file per
 * instance; getIdentifier returns that file path, so two panels built from the same file report
 * the same identifier.
 */
public class CXMLGeneratedPanel extends JPanel implements IDockablePanel,
        IControllerStateListener, IBDSPanel {

    /**
     * Holds, in this order, the continuous-update toggle, Write All and Read All; it is wrapped in
     * its own left-aligned panel above the scroll pane.
     */
    private JToolBar m_oToolBar;

    /**
     * Its selected state drives both the timer (started or stopped in its action listener) and
     * whether Read All and Write All are enabled.
     */
    private JToggleButton m_oButtonContinuousUpdate;

    private JButton m_oButtonWriteAll;

    private JButton m_oButtonReadAll;

    private CButtonActionWriteAll m_oButtonActionWriteAll;

    private CButtonActionReadAll m_oButtonActionReadAll;

    /**
     * Previous and Next navigate through m_oNavigatorPanel to whatever hyperlink and node label
     * were set on them through their setters; Next writes all values before navigating.
     */
    private CButtonActionPrevious m_oButtonActionPrevious;

    private CButtonActionNext m_oButtonActionNext;

    /**
     * Uses a null layout, so every child appears only where its own setBounds call puts it; the
     * add* placement helpers below are the only code that positions children.
     */
    private JPanel m_oPanelMain;

    private IController m_oController;

    private String m_strNodeLabel;

    /**
     * Every control that takes part in Read All, Write All, the timer tick and the
     * outstanding-request check; hyperlinks, icons, labels and text areas are never added, so they
     * are skipped by all four. Controls are processed in the order the XML listed them.
     */
    private Vector<IGraphicalControl> m_oVectorGraphicalControls;

    /**
     * Set from the required DialogTitle element during loading, and passed to the tabbed pane
     * whenever the controller address changes.
     */
    private String m_strDialogTitle;

    private CUndockableTabbedPane m_oUndockableTabbedPane;

    /**
     * Grid geometry in pixels: a row step is 23 + 5 = 28 and a column step is 150 + 10 = 160. Row
     * r therefore starts at y = 10 + 28r, so row 1 is at y = 38 and row 3 is at y = 94.
     */
    private final int m_iXOrigin = 10;

    private final int m_iYOrigin = 10;

    private final int m_iColumnWidth = 150;

    private final int m_iColumnGap = 10;

    private final int m_iRowHeight = 23;

    private final int m_iRowGap = 5;

    /**
     * Index of the label/control column pair being filled; each pair is 2 * (150 + 10) + 10 = 330
     * px wide, so pair 1 starts at x = 10 + 330 = 340. Incremented only by a ColumnSeparator item.
     */
    private int m_iCurrentColumnPair = 0;

    /**
     * Next free grid row. It starts at 1, and a ColumnSeparator resets it to 1, because row 0 is
     * where addMainLabel places the main label. Each add method advances it by the rows its item
     * occupies.
     */
    private int m_iCurrentRow = 1;

    /**
     * Created first in the constructor, because the toggle's listener and the component listener
     * both call it.
     */
    private Timer m_oContinuousUpdateTimer;

    /**
     * Set by onClose so that a later componentShown event cannot restart reads or the timer on a
     * closed panel.
     */
    private boolean m_bClosing = false;

    private CNavigatorPanel m_oNavigatorPanel;

    /**
     * Path of the XML file this panel was built from; used only to open the file and as the panel
     * identifier.
     */
    private String m_strDialogXMLFile;

    private static final long serialVersionUID = 1L;

    public String getDialogTitle() {
        return m_strDialogTitle;
    }

    public IController getController() {
        return m_oController;
    }

    public String getNodeLabel() {
        return m_strNodeLabel;
    }

    public String getIdentifier() {
        return m_strDialogXMLFile;
    }

    /**
     * The call order matters. The timer and the actions must exist before the toolbar and
     * listeners that use them, and the toolbar and its listener must exist before loadConfigFile,
     * which may click or hide toolbar buttons. The main panel must exist before controls are
     * placed on it. The component listener is added last, so a show event can only read from fully
     * built controls.
     */
    public CXMLGeneratedPanel(Frame frame, IController controller,
            String strNodeLabel, String strDialogXMLFile,
            CUndockableTabbedPane oUndockableTabbedPane,
            CNavigatorPanel oNavigatorPanel) {
        m_oController = controller;
        m_oVectorGraphicalControls = new Vector<IGraphicalControl>();
        m_oUndockableTabbedPane = oUndockableTabbedPane;
        m_strNodeLabel = strNodeLabel;
        m_oNavigatorPanel = oNavigatorPanel;
        m_strDialogXMLFile = strDialogXMLFile;
        initialiseContinuousUpdateTimer();
        // Must run before createToolbar, which hands these action objects to the buttons through
        // setAction.
        createActions();
        createLayout();
        createToolbar();
        // Must precede loadConfigFile: a ContinuousUpdate value of Enabled calls doClick, and only
        // this listener turns that click into a started timer and disabled read/write buttons.
        addActionListeners();
        createMainPanel();
        loadConfigFile(strDialogXMLFile);
        // Covers the case where the XML did not click the toggle, so the read/write buttons start
        // enabled whatever order the earlier steps ran in.
        updateReadWriteButtonState();
        attachToController();
        addListeners();
        setVisible(true);
    }

    //
    // IDockablePanel implementation
    //
    public void onClose() {
        // The flag is set before the timer stops, so a show event arriving during or after closing
        // cannot start it again.
        m_bClosing = true;
        stopContinuousUpdate();
        // After detaching, address changes no longer reach this panel or its tab title.
        m_oController.detachStateListener(this);
    }

    //
    // ContollerStateListener implementation
    //

    public void onControllerAddressChange() {
        // Hands the new address, together with this panel and its title, to the tabbed pane so the
        // tab for this panel can be updated there.
        int address = m_oController.getControllerAddress();
        m_oUndockableTabbedPane.onControllerAddressChange(this, address,
                m_strDialogTitle);
    }

    /**
     * Access level changes have no effect on a built panel; the readability check that can leave
     * out edit boxes and bit-modify controls runs only while loading.
     */
    public void onControllerAccessLevelChange() {
    }

    /**
     * Write all values to the controller.
     */
    public void writeAll() {
        // Same path as the Write All toolbar button: each control writes and then reads back.
        executeWriteRequest();
    }

    private void createLayout() {
        // Stacks children vertically in the order they are added: the toolbar wrapper from
        // createToolbar, then the scroll pane from createMainPanel.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    private void createMainPanel() {
        m_oPanelMain = new JPanel();
        m_oPanelMain.setLayout(null);
        // The scroll pane uses this preferred size, so scroll bars appear only when the viewport
        // is smaller than 768 by 768; children placed beyond that area are clipped rather than
        // scrollable.
        m_oPanelMain.setPreferredSize(new Dimension(768, 768));
        add(new JScrollPane(m_oPanelMain));
    }

    /**
     * Parses the dialog file and builds every control in document order, so the order of
     * DialogItem elements decides both grid placement and the order of controller reads and
     * writes. Required children are read without null checks; only the optional ones fall back to
     * defaults.
     */
    private void loadConfigFile(String XMLFileName) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(XMLFileName);
        } catch (FileNotFoundException e) {
            // Only a message is shown here; loading then continues with a null stream into the
            // parse below.
            JOptionPane.showMessageDialog(this,
                    "XML dialog definition file not found " + XMLFileName);
        }

        // The parser is selected by class name, so the Xerces SAX parser must be on the classpath.
        SAXBuilder builder = new SAXBuilder(
                "org.apache.xerces.parsers.SAXParser");
        // With both external entity features off, entity declarations that point outside the file
        // are not fetched while parsing.
        builder.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Document doc = builder.build(fileInputStream);
            Element root = doc.getRootElement();
            // Every lookup below uses this namespace, so elements in the definition file without
            // it are not found and getChild returns null for them.
            Namespace namespace = Namespace.getNamespace("VendorGUI",
                    "http://www.vendor.example");
            Element dialog = root.getChild("Dialog", namespace);
            m_strDialogTitle = dialog.getChild("DialogTitle", namespace)
                    .getText();
            // Enabled clicks the toggle as a user would, which selects it and starts the timer
            // through its listener; Hide removes the toggle from view; any other value or a
            // missing element leaves continuous update off and visible.
            Element elem = dialog.getChild("ContinuousUpdate", namespace);
            if (elem != null) {
                String strOn = elem.getText();
                if (strOn.equals("Enabled")) {
                    m_oButtonContinuousUpdate.doClick();
                } else if (strOn.equals("Hide")) {
                    m_oButtonContinuousUpdate.setVisible(false);
                }
            }

            // Only the exact text False hides the button; any other value, or no element, leaves
            // it shown.
            elem = dialog.getChild("DisplayReadButton", namespace);
            if (elem != null) {
                String strOn = elem.getText();
                if (strOn.equals("False")) {
                    m_oButtonReadAll.setVisible(false);
                }
            }

            elem = dialog.getChild("DisplayWriteButton", namespace);
            if (elem != null) {
                String strOn = elem.getText();
                if (strOn.equals("False")) {
                    m_oButtonWriteAll.setVisible(false);
                }
            }

            // DialogItems is required. An empty list produces a panel with only the toolbar and,
            // if no item was added, an empty main panel.
            Element dialogItems = dialog.getChild("DialogItems", namespace);
            List listDialogItems = dialogItems.getChildren("DialogItem",
                    namespace);

            Iterator dialogItemIterator = listDialogItems.iterator();
            Element dialogItem;

            while (dialogItemIterator.hasNext()) {
                dialogItem = (Element) dialogItemIterator.next();
                String strItemType = dialogItem.getChild("ItemType", namespace)
                        .getText();
                // Each item has its own try, so an item whose parameter number the CDravaVik
                // lookup rejects is skipped and loading goes on with the next item. An ItemType
                // that matches none of the names below is ignored without any message.
                try {
                    if (strItemType.equals("EditBox")) {
                        loadEditBox(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("PasswordBox")) {
                        loadPasswordBox(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("ComboBox")) {
                        loadComboBox(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("Button")) {
                        loadButton(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("RunButton")) {
                        loadRunButton(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("MacroButton")) {
                        loadMacroButton(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("BitDisplay")) {
                        loadBitDisplay(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("BitModify")) {
                        loadBitModify(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("ArrayTableControl")) {
                        loadArrayTableControl(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("StringControl")) {
                        loadStringControl(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("ParameterNumberTextFieldControl")) {
                        loadParameterNumberTextFieldControl(namespace,
                                dialogItem);
                        continue;
                    }

                    if (strItemType.equals("ParameterNumberComboBoxControl")) {
                        loadParameterNumberComboBoxControl(namespace,
                                dialogItem);
                        continue;
                    }

                    if (strItemType.equals("Hyperlink")) {
                        loadHyperlink(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("CustomHyperlink")) {
                        loadCustomHyperlink(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("Icon")) {
                        loadIcon(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("MainLabel")) {
                        loadMainLabel(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("SectionLabel")) {
                        loadSectionLabel(namespace, dialogItem);
                        continue;
                    }

                    if (strItemType.equals("Text")) {
                        loadText(namespace, dialogItem);
                        continue;
                    }

                    // Starts a new column pair to the right and restarts at row 1, so the next
                    // item lines up under the main label. For example, after two separators items
                    // go at x = 10 + 2 * 330 = 670.
                    if (strItemType.equals("ColumnSeparator")) {
                        m_iCurrentColumnPair++;
                        m_iCurrentRow = 1;
                        continue;
                    }

                    // Leaves one row (28 px) blank without adding a component.
                    if (strItemType.equals("EmptyLine")) {
                        m_iCurrentRow++;
                        continue;
                    }
                } catch (CControllerParameterException e) {
                    System.out
                            .println("CXMLGeneratedPanel.loadConfigFile - Invalid parameter number encountered");
                }

            } // while

        } catch (JDOMException e) {
            // Malformed XML ends loading at the point of failure; items added before it stay on
            // the panel.
            JOptionPane.showMessageDialog(this, "SAXBuilder.build exception");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                    "IO Exception: Error opening XML dialog definition file");
        }
    }

    /**
     * The four action objects carry no name or icon of their own; their buttons supply those.
     */
    private void createActions() {
        m_oButtonActionWriteAll = new CButtonActionWriteAll();
        m_oButtonActionReadAll = new CButtonActionReadAll();
        m_oButtonActionPrevious = new CButtonActionPrevious();
        m_oButtonActionNext = new CButtonActionNext();
    }

    private void createToolbar() {
        m_oToolBar = new JToolBar();
        m_oToolBar.setLayout(new BoxLayout(m_oToolBar, BoxLayout.X_AXIS));
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Icons are found through the system class loader, so the gif files must be on the
        // classpath root.
        Image imageContinuousUpdate = toolkit.getImage(ClassLoader
                .getSystemResource("continuousupdate.gif"));
        m_oButtonContinuousUpdate = new javax.swing.JToggleButton();
        // The maximum size keeps the toggle from being stretched by the toolbar's horizontal
        // BoxLayout.
        m_oButtonContinuousUpdate.setMaximumSize(new Dimension(25, 25));
        m_oButtonContinuousUpdate.setToolTipText("Continuous Update");
        m_oButtonContinuousUpdate.setIcon(new ImageIcon(imageContinuousUpdate));
        m_oToolBar.add(m_oButtonContinuousUpdate);
        Image imageWriteAll = toolkit.getImage(ClassLoader
                .getSystemResource("writeall.gif"));
        m_oButtonWriteAll = new javax.swing.JButton();
        // setAction copies the action's text, icon and tooltip, which are unset here, so the
        // tooltip and icon are applied after it; reversing the order would clear them.
        m_oButtonWriteAll.setAction(m_oButtonActionWriteAll);
        m_oButtonWriteAll.setToolTipText("Write All");
        m_oButtonWriteAll.setIcon(new ImageIcon(imageWriteAll));
        m_oToolBar.add(m_oButtonWriteAll);
        Image imageReadAll = toolkit.getImage(ClassLoader
                .getSystemResource("readall.gif"));
        m_oButtonReadAll = new javax.swing.JButton();
        m_oButtonReadAll.setAction(m_oButtonActionReadAll);
        m_oButtonReadAll.setToolTipText("Read All");
        m_oButtonReadAll.setIcon(new ImageIcon(imageReadAll));
        m_oToolBar.add(m_oButtonReadAll);
        JPanel panel = new JPanel();
        // The FlowLayout wrapper keeps the toolbar at its preferred size and left-aligned, instead
        // of letting the outer vertical BoxLayout stretch it.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(m_oToolBar);
        add(panel);
    }

    private void addActionListeners() {
        // Runs for user clicks and for the doClick made while loading. The selected state decides
        // whether the timer runs, and the read/write buttons are then updated to match.
        m_oButtonContinuousUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (m_oButtonContinuousUpdate.isSelected()) {
                    m_oContinuousUpdateTimer.start();
                } else {
                    m_oContinuousUpdateTimer.stop();
                }
                updateReadWriteButtonState();
            }
        });
    }

    /**
     * Action behind the Write All button; the same as writeAll.
     */
    private class CButtonActionWriteAll extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public CButtonActionWriteAll() {
        }

        public void actionPerformed(ActionEvent e) {
            executeWriteRequest();
        }
    }

    /**
     * Action behind the Read All button: one read request per collected control.
     */
    private class CButtonActionReadAll extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public CButtonActionReadAll() {
        }

        public void actionPerformed(ActionEvent e) {
            executeReadRequest();
        }
    }

    /**
     * Navigation action: loads the stored hyperlink file with the stored node label through the
     * navigator panel. Both values stay null until their setters are called.
     */
    private class CButtonActionPrevious extends AbstractAction {

        String m_strHyperlink;

        String m_strNodeLabel;

        private static final long serialVersionUID = 1L;

        public void setHyperlink(String strHyperlink) {
            m_strHyperlink = strHyperlink;
        }

        public void setNodeLabel(String strNodeLabel) {
            m_strNodeLabel = strNodeLabel;
        }

        public CButtonActionPrevious() {
        }

        public void actionPerformed(ActionEvent e) {
            m_oNavigatorPanel.loadXMLFile(m_strHyperlink, m_strNodeLabel);
        }
    }

    /**
     * Like Previous, but first writes every control's value to the controller and reads it back,
     * then navigates.
     */
    private class CButtonActionNext extends AbstractAction {

        String m_strHyperlink;

        String m_strNodeLabel;

        private static final long serialVersionUID = 1L;

        public void setHyperlink(String strHyperlink) {
            m_strHyperlink = strHyperlink;
        }

        public void setNodeLabel(String strNodeLabel) {
            m_strNodeLabel = strNodeLabel;
        }

        public CButtonActionNext() {
        }

        public void actionPerformed(ActionEvent e) {
            executeWriteRequest();
            m_oNavigatorPanel.loadXMLFile(m_strHyperlink, m_strNodeLabel);
        }
    }

    /**
     * Required children are ParameterNumber, ItemLabel, FractionDigits and Access. Base defaults
     * to Dec, Width to 120 and Digits to 0. Width and Digits are parsed here; the other numbers
     * are parsed in addEditBoxToDialog.
     */
    private void loadEditBox(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("FractionDigits", namespace);
        String strFractionDigits = elem.getText();

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        String strBase = "Dec";
        elem = dialogItem.getChild("Base", namespace);
        if (elem != null)
            strBase = elem.getText();

        // The width applies to the control, and the label gets what is left of the 330 px pair;
        // see addComponent.
        int iWidth = 120;
        elem = dialogItem.getChild("Width", namespace);
        if (elem != null) {
            String strNumber = elem.getText();
            iWidth = Integer.parseInt(strNumber);
        }

        int iDigits = 0;
        elem = dialogItem.getChild("Digits", namespace);
        if (elem != null) {
            String strDigits = elem.getText();
            iDigits = Integer.parseInt(strDigits);
        }

        addEditBoxToDialog(strItemLabel, strParameterNumber,
                strFractionDigits, strAccess, strBase, iWidth, iDigits);
    }

    /**
     * Same fields as an edit box except Width and Digits, so a password box always uses the 120 px
     * default control width.
     */
    private void loadPasswordBox(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("FractionDigits", namespace);
        String strFractionDigits = elem.getText();

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        String strBase = "Dec";
        elem = dialogItem.getChild("Base", namespace);
        if (elem != null)
            strBase = elem.getText();

        addPasswordBoxToDialog(strItemLabel, strParameterNumber,
                strFractionDigits, strAccess, strBase);
    }

    private void loadComboBox(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        // The ComboBoxItems element itself is passed on; its ComboBoxItem children are read in
        // addComboBoxToDialog.
        Element comboBoxItems = dialogItem
                .getChild("ComboBoxItems", namespace);

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        addComboBoxToDialog(strItemLabel, strParameterNumber, comboBoxItems,
                namespace, strAccess);
    }

    /**
     * A button carries a fixed value string that its CButtonControl is given together with the
     * parameter number.
     */
    private void loadButton(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ParameterValue", namespace);
        String strParameterValue = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("ButtonLabel", namespace);
        String strButtonLabel = elem.getText();

        addButtonToDialog(strItemLabel, strButtonLabel, strParameterNumber,
                strParameterValue);
    }

    /**
     * Needs no parameter number; the macro file name is combined with the active macro directory
     * when the button is built.
     */
    private void loadMacroButton(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("MacroFile", namespace);
        String strMacroFile = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("ButtonLabel", namespace);
        String strButtonLabel = elem.getText();

        addMacroButtonToDialog(strItemLabel, strButtonLabel, strMacroFile);
    }

    /**
     * Has no ItemLabel; each Bit child supplies its own row label in addBitDisplayToDialog.
     */
    private void loadBitDisplay(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        Element bits = dialogItem.getChild("Bits", namespace);

        addBitDisplayToDialog(strParameterNumber, bits, namespace);
    }

    private void loadBitModify(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        Element bits = dialogItem.getChild("Bits", namespace);

        // Defaults to ReadWrite; only the exact value Read disables the per-bit combo boxes later.
        String strAccess = "ReadWrite";
        elem = dialogItem.getChild("Access", namespace);
        if (elem != null)
            strAccess = elem.getText();

        addBitModifyToDialog(strParameterNumber, bits, namespace, strAccess);
    }

    private void loadArrayTableControl(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        String strBase = "Dec";
        elem = dialogItem.getChild("Base", namespace);
        if (elem != null)
            strBase = elem.getText();

        // Defaults are kept as strings, 30 px offset and 4 rows, and parsed in
        // addArrayTableControlToDialog together with explicit values.
        String strWidthOffset = "30";
        elem = dialogItem.getChild("WidthOffset", namespace);
        if (elem != null)
            strWidthOffset = elem.getText();

        String strRows = "4";
        elem = dialogItem.getChild("Rows", namespace);
        if (elem != null)
            strRows = elem.getText();

        addArrayTableControlToDialog(strItemLabel, strParameterNumber,
                strAccess, strBase, strWidthOffset, strRows);
    }

    private void loadStringControl(Namespace namespace, Element dialogItem)
            throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        String strBase = "Dec";
        elem = dialogItem.getChild("Base", namespace);
        if (elem != null)
            strBase = elem.getText();

        // Same Width rule as the edit box: the control gets this width and the label the rest of
        // the column pair.
        int iWidth = 120;
        elem = dialogItem.getChild("Width", namespace);
        if (elem != null) {
            String strNumber = elem.getText();
            iWidth = Integer.parseInt(strNumber);
        }

        addStringControlToDialog(strItemLabel, strParameterNumber, strAccess,
                strBase, iWidth);
    }

    /**
     * Takes only ParameterNumber, ItemLabel and Access; width falls back to 120.
     */
    private void loadParameterNumberTextFieldControl(Namespace namespace,
            Element dialogItem) throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        addParameterNumberTextFieldControlToDialog(strItemLabel,
                strParameterNumber, strAccess);
    }

    private void loadParameterNumberComboBoxControl(Namespace namespace,
            Element dialogItem) throws CControllerParameterException {
        Element elem;

        elem = dialogItem.getChild("ParameterNumber", namespace);
        String strParameterNumber = elem.getText();

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("Access", namespace);
        String strAccess = elem.getText();

        addParameterNumberComboBoxControlToDialog(strItemLabel,
                strParameterNumber, strAccess);
    }

    /**
     * Needs no parameter and cannot raise the parameter exception; the link opens through the
     * navigator panel.
     */
    private void loadHyperlink(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("Hyperlink", namespace);
        String strHyperlink = elem.getText();

        elem = dialogItem.getChild("NodeLabel", namespace);
        String strNodeLabel = elem.getText();

        addHyperlinkControlToDialog(strItemLabel, strHyperlink, strNodeLabel);
    }

    /**
     * Same fields as a Hyperlink item, but builds a CCustomHyperlinkControl.
     */
    private void loadCustomHyperlink(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("Hyperlink", namespace);
        String strHyperlink = elem.getText();

        elem = dialogItem.getChild("NodeLabel", namespace);
        String strNodeLabel = elem.getText();

        addCustomHyperlinkControlToDialog(strItemLabel, strHyperlink,
                strNodeLabel);
    }

    /**
     * NumberOfRows is both the image height in grid rows and the number of rows the cursor
     * advances past it.
     */
    private void loadIcon(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("IconFile", namespace);
        String strIconFile = elem.getText();

        elem = dialogItem.getChild("NumberOfRows", namespace);
        String strNumberOfRows = elem.getText();

        addIconToDialog(strIconFile, strNumberOfRows);
    }

    /**
     * Columns selects the label width: 1 gives one column pair, any other number gives the wider
     * span; see addMainLabel.
     */
    private void loadMainLabel(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("MainLabel", namespace);
        String strMainLabel = elem.getText();

        elem = dialogItem.getChild("Columns", namespace);
        String strColumns = elem.getText();

        addMainLabelToDialog(strMainLabel, strColumns);
    }

    private void loadSectionLabel(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("SectionLabel", namespace);
        String strLabel = elem.getText();

        addSectionLabelToDialog(strLabel);
    }

    /**
     * NumberOfRows sets the text area height and the row advance, as for icons.
     */
    private void loadText(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("Text", namespace);
        String strText = elem.getText();

        elem = dialogItem.getChild("NumberOfRows", namespace);
        String strNumberOfRows = elem.getText();

        addTextToDialog(strText, strNumberOfRows);
    }

    /**
     * Executable and Arguments are required text; the button is built without the controller.
     */
    private void loadRunButton(Namespace namespace, Element dialogItem) {
        Element elem;

        elem = dialogItem.getChild("ItemLabel", namespace);
        String strItemLabel = elem.getText();

        elem = dialogItem.getChild("ButtonLabel", namespace);
        String strButtonLabel = elem.getText();

        elem = dialogItem.getChild("Executable", namespace);
        String strExecutable = elem.getText();

        elem = dialogItem.getChild("Arguments", namespace);
        String strArguments = elem.getText();

        addRunButtonToDialog(strItemLabel, strButtonLabel, strExecutable,
                strArguments);
    }

    /**
     * Registers for address and access-level callbacks; onClose undoes this.
     */
    private void attachToController() {
        m_oController.attachStateListener(this);
    }

    private void addListeners() {
        addComponentListener(new CXMLGeneratedPanelComponentListener());
    }

    private class CXMLGeneratedPanelComponentListener extends ComponentAdapter {

        CXMLGeneratedPanelComponentListener() {
        }

        /**
         * On every show of a panel that is not closing, either starts the timer, whose first tick
         * runs at once, or does a single read, so the shown values are fresh either way.
         */
        public void componentShown(ComponentEvent evt) {
            if (!m_bClosing) {
                if (m_oButtonContinuousUpdate.isSelected()) {
                    startContinuousUpdate();
                } else {
                    executeReadRequest();
                }
            }
        }

        /**
         * Hiding stops polling but leaves the toggle selected, so the next show restarts it.
         */
        public void componentHidden(ComponentEvent evt) {
            stopContinuousUpdate();
        }

    }

    private void initialiseContinuousUpdateTimer() {
        // Fires every 300 ms. A tick reads only when no control has a request outstanding, so slow
        // replies never stack up extra reads.
        m_oContinuousUpdateTimer = new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (!isRequestOutstanding()) {
                    executeReadRequest();
                }
            }
        });
        // A zero initial delay makes the first read happen as soon as start is called, rather than
        // 300 ms later.
        m_oContinuousUpdateTimer.setInitialDelay(0);
    }

    private void startContinuousUpdate() {
        m_oContinuousUpdateTimer.start();
    }

    private void stopContinuousUpdate() {
        m_oContinuousUpdateTimer.stop();
    }

    /**
     * True only when the parameter exists and the access manager's current level is at least the
     * parameter's controller read level; for example level 2 against required level 3 gives false.
     * A missing parameter also gives false.
     */
    private boolean isParameterReadable(Integer parameterNumber) {
        IAccessManager accessManager = m_oController.getAccessManager();

        IDravaVik DB = CDravaVik
                .getInstance();
        if (DB.doesParameterExist(parameterNumber)) {
            int iRequiredReadAccessLevel = DB.getParameter(parameterNumber)
                    .getControllerReadAccessLevel();
            if (accessManager.getAccessLevel() >= iRequiredReadAccessLevel)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Parses the numeric fields, rejects an unknown parameter with the exception that
     * loadConfigFile catches per item, and leaves out a parameter the current access level cannot
     * read. Otherwise it adds a label and control on the current row and advances one row.
     */
    private void addEditBoxToDialog(String strItemLabel,
            String strParameterNumber, String strFractionDigits,
            String strAccess, String strBase, int iWidth, int iDigits)
            throws CControllerParameterException {
        int iFractionDigits;

        iFractionDigits = Integer.parseInt(strFractionDigits);

        // A non-numeric ParameterNumber throws NumberFormatException here, before the existence
        // check.
        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        // An unreadable parameter adds nothing and consumes no row, so the next item moves up into
        // this row.
        if (!isParameterReadable(parameterNumber))
            return;

        CUnitSensitiveLabel label;
        label = new CUnitSensitiveLabel(strItemLabel, parameterNumber);

        CEditControl editBox;
        editBox = new CEditControl(m_oController, iFractionDigits, strAccess,
                parameterNumber, strBase, iDigits);

        // Registering the control is what lets Read All, Write All and the timer reach it.
        m_oVectorGraphicalControls.add(editBox);

        // Label and control share iWidth so they split one column pair. With iWidth 200, the label
        // is 330 - 200 - 30 = 100 px wide at x = 10, and the control starts at x = 10 + 110 = 120
        // and is 200 px wide.
        addComponent(label, 0, m_iCurrentRow, iWidth);
        addComponent(editBox, 1, m_iCurrentRow, iWidth);
        m_iCurrentRow++;
    }

    /**
     * Validated like the edit box, but without the readability check, so it is added whatever the
     * access level is.
     */
    private void addPasswordBoxToDialog(String strItemLabel,
            String strParameterNumber, String strFractionDigits,
            String strAccess, String strBase)
            throws CControllerParameterException {
        int iFractionDigits;

        iFractionDigits = Integer.parseInt(strFractionDigits);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CUnitSensitiveLabel label;
        label = new CUnitSensitiveLabel(strItemLabel, parameterNumber);

        CPasswordControl passwordBox;
        passwordBox = new CPasswordControl(m_oController, iFractionDigits,
                strAccess, parameterNumber, strBase);
        m_oVectorGraphicalControls.add(passwordBox);

        addComponent(label, 0, m_iCurrentRow);
        addComponent(passwordBox, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    /**
     * Uses a plain JLabel rather than a unit-sensitive one; the existence check runs before any
     * combo box item is read.
     */
    private void addComboBoxToDialog(String strItemLabel,
            String strParameterNumber, Element comboBoxItems,
            Namespace namespace, String strAccess)
            throws CControllerParameterException {
        JLabel label;
        label = new JLabel(strItemLabel);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CComboBoxControl comboBox;
        comboBox = new CComboBoxControl(m_oController, strAccess);
        comboBox.setParameterNumber(parameterNumber);

        // Items are added in document order. Value and String are required for each; an item
        // without Popup passes null with false.
        List listComboBoxItems = comboBoxItems.getChildren("ComboBoxItem",
                namespace);
        Iterator comboBoxItemIterator = listComboBoxItems.iterator();
        while (comboBoxItemIterator.hasNext()) {
            Element comboBoxItem = (Element) comboBoxItemIterator.next();
            String strValue = comboBoxItem.getChild("Value", namespace)
                    .getText();
            String strString = comboBoxItem.getChild("String", namespace)
                    .getText();
            String strPopup = null;
            boolean bPopup = false;
            Element elem = comboBoxItem.getChild("Popup", namespace);
            if (elem != null) {
                strPopup = elem.getText();
                // The flag reflects only whether a Popup element is present, so an empty Popup
                // element still gives true with empty text.
                bPopup = true;
            }
            comboBox.addComboBoxItem(strValue, strString, strPopup, bPopup);
        }

        m_oVectorGraphicalControls.add(comboBox);

        addComponent(label, 0, m_iCurrentRow);
        addComponent(comboBox, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    /**
     * The value string is stored on the button, which receives the controller and parameter
     * number.
     */
    private void addButtonToDialog(String strItemLabel, String strButtonLabel,
            String strParameterNumber, String strParameterValue)
            throws CControllerParameterException {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CButtonControl button;
        button = new CButtonControl(m_oController, strButtonLabel);
        button.setParameterNumber(parameterNumber);
        button.setValueString(strParameterValue);
        m_oVectorGraphicalControls.add(button);

        addComponent(itemLabel, 0, m_iCurrentRow);
        addComponent(button, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    private void addMacroButtonToDialog(String strItemLabel,
            String strButtonLabel, String strMacroFile) {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        // The directory is read once when the button is built, so a later change of the active
        // macro directory does not reach this button.
        CApplicationOptionsRegistry registry = CApplicationOptionsRegistry
                .getInstance();
        String strMacroDirectory = registry.getActiveMacroDirectory();

        CMacroButtonControl button;
        button = new CMacroButtonControl(m_oController, strButtonLabel,
                strMacroDirectory, strMacroFile);
        m_oVectorGraphicalControls.add(button);

        addComponent(itemLabel, 0, m_iCurrentRow);
        addComponent(button, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    /**
     * Builds one CBitDisplayControl for the parameter and one read-only row per Bit child, so the
     * item takes as many rows as it has bits; no Bits entry adds no rows.
     */
    private void addBitDisplayToDialog(String strParameterNumber,
            Element bits, Namespace namespace)
            throws CControllerParameterException {

        JLabel label;
        JTextField textField;

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CBitDisplayControl bitDisplayControl;
        bitDisplayControl = new CBitDisplayControl(m_oController);
        bitDisplayControl.setParameterNumber(parameterNumber);

        // The control is registered once, before its rows are made, and each bit's text field is
        // handed to it through addBit.
        m_oVectorGraphicalControls.add(bitDisplayControl);

        List listBits = bits.getChildren("Bit", namespace);
        Iterator bitIterator = listBits.iterator();
        while (bitIterator.hasNext()) {
            Element bit = (Element) bitIterator.next();
            Element elem;
            elem = bit.getChild("BitNumber", namespace);
            String strBitNumber = elem.getText();

            elem = bit.getChild("BitLabel", namespace);
            String strBitLabel = elem.getText();

            elem = bit.getChild("BitOff", namespace);
            String strBitOff = elem.getText();

            elem = bit.getChild("BitOn", namespace);
            String strBitOn = elem.getText();

            elem = bit.getChild("BitOffColor", namespace);
            String strBitOffColor = elem.getText();

            elem = bit.getChild("BitOnColor", namespace);
            String strBitOnColor = elem.getText();

            label = new JLabel(strBitLabel);

            // Disabled so the user cannot type into it; only the bit display control fills it from
            // the parameter value.
            textField = new JTextField();
            textField.setEnabled(false);

            addComponent(label, 0, m_iCurrentRow);
            addComponent(textField, 1, m_iCurrentRow);
            // Colours and on/off texts are passed as the raw strings from the XML; BitNumber must
            // be a decimal integer.
            bitDisplayControl.addBit(Integer.parseInt(strBitNumber),
                    strBitOff, strBitOn, strBitOffColor, strBitOnColor,
                    textField);
            m_iCurrentRow++;
        }
    }

    /**
     * Like the bit display but with editable combo boxes. It also applies the readability check,
     * so an unreadable parameter adds no rows at all.
     */
    private void addBitModifyToDialog(String strParameterNumber, Element bits,
            Namespace namespace, String strAccess)
            throws CControllerParameterException {

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        if (!isParameterReadable(parameterNumber))
            return;

        CBitModifyControl bitModifyControl;
        bitModifyControl = new CBitModifyControl(m_oController, parameterNumber,
                strAccess);

        m_oVectorGraphicalControls.add(bitModifyControl);

        List listBits = bits.getChildren("Bit", namespace);
        Iterator bitIterator = listBits.iterator();
        while (bitIterator.hasNext()) {
            Element bit = (Element) bitIterator.next();
            Element elem;
            elem = bit.getChild("BitNumber", namespace);
            String strBitNumber = elem.getText();

            elem = bit.getChild("BitLabel", namespace);
            String strBitLabel = elem.getText();

            elem = bit.getChild("BitOff", namespace);
            String strBitOff = elem.getText();

            elem = bit.getChild("BitOn", namespace);
            String strBitOn = elem.getText();

            JLabel label = new JLabel(strBitLabel);

            JComboBox comboBox = new JComboBox();
            comboBox.setEnabled(true);

            System.out.println("strAccess = " + strAccess);
            // Only the exact access string Read locks the combo box; every other value leaves it
            // editable.
            if (strAccess.equals("Read"))
                comboBox.setEnabled(false);

            addComponent(label, 0, m_iCurrentRow);
            addComponent(comboBox, 1, m_iCurrentRow);
            bitModifyControl.addBit(Integer.parseInt(strBitNumber), strBitOff,
                    strBitOn, comboBox);
            m_iCurrentRow++;
        }
    }

    /**
     * Places the label in column 0 and the table in column 1, spanning several rows.
     */
    private void addArrayTableControlToDialog(String strItemLabel,
            String strParameterNumber, String strAccess, String strBase,
            String strWidthOffset, String strRows)
            throws CControllerParameterException {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        int iWidthOffset = Integer.parseInt(strWidthOffset);
        int iRows = Integer.parseInt(strRows);

        CArrayTableControl table;
        table = new CArrayTableControl(m_oController, strAccess, parameterNumber, strBase);
        m_oVectorGraphicalControls.add(table);

        addComponent(itemLabel, 0, m_iCurrentRow);
        // addTableComponent already advances the row by three and the next line adds one, so the
        // item takes four rows; with the default of 4 rows the table height, 4 * 28 - 5 = 107 px,
        // fills exactly those rows.
        addTableComponent(table, 1, m_iCurrentRow, iWidthOffset, iRows);
        m_iCurrentRow++;
    }

    /**
     * Validates the parameter like the others, without a readability check, and uses the given
     * width for both label and control.
     */
    private void addStringControlToDialog(String strItemLabel,
            String strParameterNumber, String strAccess, String strBase,
            int iWidth) throws CControllerParameterException {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CStringControl stringControl;
        stringControl = new CStringControl(m_oController, strAccess, parameterNumber, strBase);
        m_oVectorGraphicalControls.add(stringControl);

        addComponent(itemLabel, 0, m_iCurrentRow, iWidth);
        addComponent(stringControl, 1, m_iCurrentRow, iWidth);
        m_iCurrentRow++;
    }

    /**
     * Control bound to the parameter number and access string; default 120 px layout.
     */
    private void addParameterNumberTextFieldControlToDialog(
            String strItemLabel, String strParameterNumber, String strAccess)
            throws CControllerParameterException {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CParameterNumberTextFieldControl parameterNumberTextField;
        parameterNumberTextField = new CParameterNumberTextFieldControl(
                m_oController, strAccess, parameterNumber);

        m_oVectorGraphicalControls.add(parameterNumberTextField);

        addComponent(itemLabel, 0, m_iCurrentRow);
        addComponent(parameterNumberTextField, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    /**
     * Combo-box counterpart of the previous method, with the same checks and layout.
     */
    private void addParameterNumberComboBoxControlToDialog(String strItemLabel,
            String strParameterNumber, String strAccess)
            throws CControllerParameterException {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        Integer parameterNumber = new Integer(strParameterNumber);

        IDravaVik DB = CDravaVik
                .getInstance();
        if (!DB.doesParameterExist(parameterNumber)) {
            throw new CControllerParameterException("Invalid Parameter Number");
        }

        CParameterNumberComboBoxControl parameterNumberComboBox;
        parameterNumberComboBox = new CParameterNumberComboBoxControl(
                m_oController, strAccess, parameterNumber);

        m_oVectorGraphicalControls.add(parameterNumberComboBox);

        addComponent(itemLabel, 0, m_iCurrentRow);
        addComponent(parameterNumberComboBox, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    /**
     * The image is loaded through the system class loader; a file that cannot be found still gets
     * its rows, showing no image.
     */
    private void addIconToDialog(String strIconFile, String strNumberOfRows) {
        int iNumberOfRows = Integer.parseInt(strNumberOfRows);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image imageIcon;
        imageIcon = toolkit.getImage(ClassLoader.getSystemResource(strIconFile));
        ImageIcon ii = new ImageIcon(imageIcon);

        // Icons take the full width of the column pair, and the cursor then moves past all their
        // rows.
        addIconLabel(new JLabel(ii), 0, m_iCurrentRow, iNumberOfRows);
        m_iCurrentRow += iNumberOfRows;
    }

    private void addMainLabelToDialog(String strLabel, String strColumns) {
        int iColumns = Integer.parseInt(strColumns);

        // Centred and opaque so the orange background actually paints behind the text.
        JLabel label = new JLabel(strLabel, SwingConstants.CENTER);
        label.setOpaque(true);
        label.setBackground(Color.orange);

        // Always placed at row 0 and x = 10, whatever the current row or column pair, and it does
        // not advance m_iCurrentRow.
        addMainLabel(label, iColumns, 0);
    }

    private void addSectionLabelToDialog(String strLabel) {
        // The etched border frames the section heading across the full pair width.
        JLabel label = new JLabel(strLabel, SwingConstants.CENTER);
        label.setBorder(new EtchedBorder());
        addSectionLabel(label, 0, m_iCurrentRow);
        m_iCurrentRow++;
    }

    private void addTextToDialog(String strText, String strNumberOfRows) {
        int iNumberOfRows = Integer.parseInt(strNumberOfRows);

        JTextArea textArea = new JTextArea(strText);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Matching the panel's background and font makes the wrapped text area look like static
        // text rather than an input field.
        textArea.setBackground(getBackground());
        textArea.setFont(getFont());

        addText(textArea, 0, m_iCurrentRow, iNumberOfRows);
        m_iCurrentRow += iNumberOfRows;
    }

    /**
     * A run button is registered in the vector like the controller-bound controls, so it is
     * included in Read All and Write All.
     */
    private void addRunButtonToDialog(String strItemLabel,
            String strButtonLabel, String strExecutable, String strArguments) {
        JLabel itemLabel;
        itemLabel = new JLabel(strItemLabel);

        CRunButtonControl button;
        button = new CRunButtonControl(strButtonLabel, strExecutable,
                strArguments);
        m_oVectorGraphicalControls.add(button);

        addComponent(itemLabel, 0, m_iCurrentRow);
        addComponent(button, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    /**
     * The link is placed only in column 1, leaving the label column of its row empty, and it is
     * not registered for read or write.
     */
    private void addHyperlinkControlToDialog(String strItemLabel,
            String strHyperlink, String strNodeLabel) {
        CHyperlinkControl hyperlinkControl;
        hyperlinkControl = new CHyperlinkControl(strItemLabel, strHyperlink,
                strNodeLabel, m_oNavigatorPanel);
        addComponent(hyperlinkControl, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    private void addCustomHyperlinkControlToDialog(String strItemLabel,
            String strHyperlink, String strNodeLabel) {
        CCustomHyperlinkControl customHyperlinkControl;
        customHyperlinkControl = new CCustomHyperlinkControl(strItemLabel,
                strHyperlink, strNodeLabel, m_oNavigatorPanel);
        addComponent(customHyperlinkControl, 1, m_iCurrentRow);
        m_iCurrentRow++;
    }

    private void updateReadWriteButtonState() {
        // While continuous update is on, both manual buttons are disabled; turning it off enables
        // both.
        if (m_oButtonContinuousUpdate.isSelected()) {
            m_oButtonReadAll.setEnabled(false);
            m_oButtonWriteAll.setEnabled(false);
        } else {
            m_oButtonReadAll.setEnabled(true);
            m_oButtonWriteAll.setEnabled(true);
        }
    }

    /**
     * Column is fixed at 0, so x = 10. columns == 1 gives width 2 * 150 + 10 = 310; any other
     * value gives 4 * 160 = 640, the span of two column pairs.
     */
    private void addMainLabel(Component component, int columns, int row) {
        int x, y, width, height;
        int column = 0;
        if (columns == 1)
            width = 2 * m_iColumnWidth + m_iColumnGap;
        else
            width = 4 * (m_iColumnWidth + m_iColumnGap);
        height = m_iRowHeight;
        x = m_iXOrigin + column * (m_iColumnWidth + m_iColumnGap);
        y = m_iYOrigin + row * (m_iRowHeight + m_iRowGap);

        m_oPanelMain.add(component);
        component.setBounds(x, y, width, height);
    }

    /**
     * The heading spans both columns of the current pair (310 px); with column 0 in pair 1, x = 10
     * + 330 = 340.
     */
    private void addSectionLabel(Component component, int column, int row) {
        int x, y, width, height;
        width = 2 * m_iColumnWidth + m_iColumnGap;
        height = m_iRowHeight;
        x = m_iXOrigin + column * (m_iColumnWidth + m_iColumnGap)
                + m_iCurrentColumnPair * (2 * (m_iColumnWidth + m_iColumnGap) + m_iColumnGap);
        y = m_iYOrigin + row * (m_iRowHeight + m_iRowGap);

        m_oPanelMain.add(component);
        component.setBounds(x, y, width, height);
    }

    /**
     * The width is 2 * 160 - 10 = 310 px and the height spans numberOfRows rows minus one gap; for
     * 3 rows that is 3 * 28 - 5 = 79 px.
     */
    private void addText(JTextArea textArea, int column, int row,
            int numberOfRows) {
        int x, y, width, height;
        width = 2 * (m_iColumnWidth + m_iColumnGap) - m_iColumnGap;
        height = numberOfRows * (m_iRowHeight + m_iRowGap) - m_iRowGap;
        x = m_iXOrigin + column * (m_iColumnWidth + m_iColumnGap)
                + m_iCurrentColumnPair * (2 * (m_iColumnWidth + m_iColumnGap) + m_iColumnGap);
        y = m_iYOrigin + row * (m_iRowHeight + m_iRowGap);

        m_oPanelMain.add(textArea);
        textArea.setBounds(x, y, width, height);
    }

    /**
     * Default control width of 120, which gives a 180 px label at x = 10 and a control at x = 200
     * within each pair.
     */
    private void addComponent(Component component, int column, int row) {
        addComponent(component, column, row, 120);
    }

    /**
     * Splits a 330 px pair into label and control with fixed gaps. Column 0 gets iGap px at the
     * pair's left edge; column 1 starts iGap + 10 px further right with width iWidth. An iWidth
     * above 300 makes iGap negative.
     */
    private void addComponent(Component component, int column, int row, int iWidth) {
        int x, y, width, height;
        int iColumnPairWidth = 2 * (m_iColumnWidth + m_iColumnGap) + m_iColumnGap;
        // the label in column 0 takes what the control leaves of the column pair
        int iGap = iColumnPairWidth - iWidth - 3 * m_iColumnGap;
        if (column == 0) {
            width = iGap;
            x = m_iXOrigin + m_iCurrentColumnPair * iColumnPairWidth;
        } else {
            x = m_iXOrigin + (iGap + m_iColumnGap) * column
                    + m_iCurrentColumnPair * iColumnPairWidth;
            width = iWidth;
        }
        y = m_iYOrigin + row * (m_iRowHeight + m_iRowGap);
        height = m_iRowHeight;

        m_oPanelMain.add(component);
        component.setBounds(x, y, width, height);
    }

    private void addTableComponent(Component c, int column, int row,
            int iWidthOffset, int iRows) {
        int x;
        int y;
        int width;
        int height;

        // For column 1 with the default offset 30 in pair 0: x = 10 + 160 + 30 = 200 and width =
        // 150 - 30 = 120, matching the default control column.
        if (column == 0) {
            x = m_iXOrigin + column * (m_iColumnWidth + m_iColumnGap)
                    + m_iCurrentColumnPair
                    * (2 * (m_iColumnWidth + m_iColumnGap) + m_iColumnGap);
            width = m_iColumnWidth + iWidthOffset;
        } else {
            x = m_iXOrigin + column * (m_iColumnWidth + m_iColumnGap)
                    + m_iCurrentColumnPair
                    * (2 * (m_iColumnWidth + m_iColumnGap) + m_iColumnGap) + iWidthOffset;
            width = m_iColumnWidth - iWidthOffset;
        }
        y = m_iYOrigin + row * (m_iRowHeight + m_iRowGap);
        height = iRows * (m_iRowHeight + m_iRowGap) - m_iRowGap;

        // The advance is a fixed three rows and does not depend on iRows; the caller adds one
        // more.
        m_iCurrentRow += 3;

        m_oPanelMain.add(c);
        c.setBounds(x, y, width, height);
    }

    /**
     * Same geometry as addText: full pair width, and a height spanning numberOfRows rows minus one
     * gap.
     */
    private void addIconLabel(JLabel label, int column, int row,
            int numberOfRows) {
        int x, y, width, height;
        width = 2 * (m_iColumnWidth + m_iColumnGap) - m_iColumnGap;
        height = numberOfRows * (m_iRowHeight + m_iRowGap) - m_iRowGap;
        x = m_iXOrigin + column * (m_iColumnWidth + m_iColumnGap)
                + m_iCurrentColumnPair * (2 * (m_iColumnWidth + m_iColumnGap) + m_iColumnGap);
        y = m_iYOrigin + row * (m_iRowHeight + m_iRowGap);

        m_oPanelMain.add(label);
        label.setBounds(x, y, width, height);
    }

    /**
     * Issues one read per registered control in list order; it does not wait for replies, which
     * isRequestOutstanding reports on.
     */
    private void executeReadRequest() {
        int count = m_oVectorGraphicalControls.size();
        for (int i = 0; i < count; i++) {
            IGraphicalControl graphicalControl = m_oVectorGraphicalControls
                    .get(i);
            graphicalControl.executeReadRequest();
        }
    }

    /**
     * Each control writes and is then read back at once, so after Write All the fields show what
     * the controller returns rather than what was typed.
     */
    private void executeWriteRequest() {
        int count = m_oVectorGraphicalControls.size();
        for (int i = 0; i < count; i++) {
            IGraphicalControl graphicalControl = m_oVectorGraphicalControls
                    .get(i);
            graphicalControl.executeWriteRequest();
            graphicalControl.executeReadRequest();
        }
    }

    /**
     * True as soon as any control reports a pending request; an empty vector gives false, so the
     * timer then calls executeReadRequest, which has nothing to read.
     */
    private boolean isRequestOutstanding() {
        int count = m_oVectorGraphicalControls.size();
        for (int i = 0; i < count; i++) {
            IGraphicalControl graphicalControl = m_oVectorGraphicalControls
                    .get(i);
            if (graphicalControl.isRequestOutstanding())
                return true;
        }
        return false;
    }
}
