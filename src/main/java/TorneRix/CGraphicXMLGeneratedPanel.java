/*
 * Builds a panel from an XML definition file that gives a title, a background image and a list of
 * hotspots. The image goes into a panel with no layout manager, pinned at its top-left corner.
 * Each hotspot becomes a transparent, hand-cursor region placed on the image at fixed pixel
 * coordinates; clicking it asks the navigator panel to load the hotspot's linked XML file. The
 * constructor needs the main panel to exist before loading, because loading adds the image label
 * to it. It attaches to the controller last. Address changes are passed to the tabbed pane
 * together with the title read from the file.
 */
package TorneRix;

import Controller.IController;
import Controller.IControllerStateListener;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Graphical panel generated from an XML configuration file.
 */
public class CGraphicXMLGeneratedPanel extends JPanel implements IDockablePanel,
        IControllerStateListener
{
    /**
     * Holds the image label at absolute bounds; its preferred size is fixed at 1000 by 1000
     * whatever the image size.
     */
    private JPanel m_oPanelMain;

    /**
     * The controller class.
     */
    private IController m_oController;
    private String m_strNodeLabel;
    /**
     * Read from the file's DialogTitle element; it stays null until loadConfigFile reaches that
     * element.
     */
    private String m_strDialogTitle;
    private CUndockableTabbedPane m_oUndockableTabbedPane;
    private boolean m_bClosing = false;
    private CNavigatorPanel m_oNavigatorPanel;
    /**
     * Parent of every hotspot, so hotspot coordinates are relative to the image's top-left pixel.
     */
    private JLabel m_oLabel;
    private static final long serialVersionUID = 1L;

    public String getDialogTitle()
    {
        return m_strDialogTitle;
    }

    public IController getController()
    {
        return m_oController;
    }

    public String getNodeLabel()
    {
        return m_strNodeLabel;
    }

    public String getIdentifier()
    {
        return "null";
    }

    /**
     * Class constructor.
     */
    public CGraphicXMLGeneratedPanel(Frame oOwnerFrame, IController oController,
            String strNodeLabel, String strConfigFile,
            CUndockableTabbedPane oUndockableTabbedPane,
            CNavigatorPanel oNavigatorPanel)
    {
        m_oController = oController;
        m_oUndockableTabbedPane = oUndockableTabbedPane;
        m_strNodeLabel = strNodeLabel;
        m_oNavigatorPanel = oNavigatorPanel;

        // The main panel must exist before loadConfigFile, since loadImageFile adds the label to
        // it and loadHotspot then adds hotspots to that label.
        createLayout();
        createMainPanel();

        loadConfigFile(strConfigFile);

        // Attaching after loading means an address change can only arrive once the dialog title
        // has been read.
        attachToController();

        this.setVisible(true);
    }

    public void onClose()
    {
        m_bClosing = true;
        m_oController.detachStateListener(this);
    }

    /**
     * This gets called when the controller board address changes, so update the
     * tab pane.
     */
    public void onControllerAddressChange()
    {
        int nControllerAddress = m_oController.getControllerAddress();
        // The tab is labelled with the title from the XML file, not the node label given to the
        // constructor.
        m_oUndockableTabbedPane.onControllerAddressChange(this,
                nControllerAddress, m_strDialogTitle);
    }

    public void onControllerAccessLevelChange()
    {

    }

    /**
     * Setup the layout of the panel.
     * 
     */
    private void createLayout()
    {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    private void createMainPanel()
    {
        m_oPanelMain = new JPanel();
        // With no layout manager, the label and hotspots keep exactly the bounds and locations set
        // on them instead of being rearranged.
        m_oPanelMain.setLayout(null);
        m_oPanelMain.setPreferredSize(new Dimension(1000, 1000));

        this.add(m_oPanelMain);
    }

    private void loadConfigFile(String strConfigFile)
    {
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(strConfigFile);
        } catch (FileNotFoundException e1)
        {
            JOptionPane.showMessageDialog(this,
                    "XML dialog definition file not found");
        }

        SAXBuilder saxBuilder = new SAXBuilder(
                "org.apache.xerces.parsers.SAXParser");
        // Do not resolve external entities.
        saxBuilder.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
        try
        {
            Document document = saxBuilder.build(fileInputStream);
            Element rootElement = document.getRootElement();			
            Namespace namespace = Namespace.getNamespace("VendorGUI",
                    "http://www.vendor.example");
            
            // The expected structure is Dialog containing DialogTitle, ImageFile and Hotspots,
            // with one Hotspot per region, all in this namespace.
            Element dialogElement = rootElement.getChild("Dialog", namespace);
            m_strDialogTitle = dialogElement.getChild("DialogTitle", namespace)
                    .getText();
            loadImageFile(dialogElement.getChild("ImageFile", namespace)
                    .getText());
            
            // Each Hotspot needs Label, Link, X, Y, Width and Height children; they are read as
            // text and the four geometry values are then parsed as integers.
            for(Element hotspot : (List<Element>) dialogElement.getChild("Hotspots", namespace).
                    getChildren("Hotspot", namespace))
            {
                String strLabel = hotspot.getChild("Label", namespace)
                        .getText();
                String strLink = hotspot.getChild("Link", namespace).getText();
                String strX = hotspot.getChild("X", namespace).getText();
                String strY = hotspot.getChild("Y", namespace).getText();
                String strWidth = hotspot.getChild("Width", namespace)
                        .getText();
                String strHeight = hotspot.getChild("Height", namespace)
                        .getText();

                // Example: X 40, Y 25, Width 60, Height 30 gives a region covering image pixels 40
                // to 99 across and 25 to 54 down.
                loadHotspot(strLabel, strLink, Integer.parseInt(strX),
                        Integer.parseInt(strY), Integer.parseInt(strWidth),
                        Integer.parseInt(strHeight));
            }
            

        } catch (JDOMException e)
        {
            JOptionPane.showMessageDialog(this, "SAXBuilder.build exception on file " + strConfigFile);
        } catch (IOException e)
        {
            JOptionPane.showMessageDialog(this,
                    "IO Exception: Error opening XML dialog definition file");
        }
    }

    private void loadImageFile(String strImageFile)
    {
        CApplicationOptionsRegistry oApplicationOptionsRegistry = CApplicationOptionsRegistry
                .getInstance();
        String strConfigurationPath = oApplicationOptionsRegistry
                .getConfigurationPath();

        try
        {
            // Resolves the image name against the configuration path; if that fails, the
            // unresolved name from the XML is used as is.
            strImageFile = oApplicationOptionsRegistry.getPathForFile(
                    strConfigurationPath, strImageFile);
        } catch (FileNotFoundException e)
        {
            JOptionPane.showMessageDialog(this,
                    "Could not load image file " + strImageFile);
        }

        Image oImage = Toolkit.getDefaultToolkit().getImage(strImageFile);

        // An ImageIcon built from an Image waits for it to load, so the height and width below are
        // the picture's real pixel size.
        ImageIcon oImageIcon = new ImageIcon(oImage);
        int nImageHeight = oImageIcon.getIconHeight();
        int nImageWidth = oImageIcon.getIconWidth();

        m_oLabel = new JLabel(oImageIcon);
        m_oPanelMain.add(m_oLabel);
        m_oLabel.setBounds(0, 0, nImageWidth, nImageHeight);
    }

    private void loadHotspot(String strLabel, String strLink, int nLeft,
            int nTop, int nWidth, int nHeight)
    {
        CHotspot oHotspot = new CHotspot(strLink);
        // Size and location are set separately; together they give the region the same result as a
        // single setBounds call.
        oHotspot.setSize(new Dimension(nWidth, nHeight));
        m_oLabel.add(oHotspot);
        oHotspot.setLocation(nLeft, nTop); 
        // Non-opaque, so the image under the region stays visible and only the cursor and tooltip
        // reveal the region.
        oHotspot.setOpaque(false);
        oHotspot.setToolTipText(strLabel);
    }

    private void attachToController()
    {
        m_oController.attachStateListener(this);
    }

    /**
     * A clickable region with no painting of its own; it only carries a hand cursor and a mouse
     * listener holding its link.
     */
    private class CHotspot extends JPanel
    {
        private static final long serialVersionUID = 1L;

        public CHotspot(String strLink)
        {
            initialiseCursor();
            initialiseHyperlink(strLink);
        }
        
        private void initialiseCursor()
        {
            Cursor oCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            this.setCursor(oCursor);
        }  
        
        private void initialiseHyperlink(final String strLink)
        {
            addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent me)
                {
                    // The node label passed is the fixed text "none", unlike the navigation
                    // buttons, which carry their own label.
                    m_oNavigatorPanel.loadXMLFile(strLink, "none");
                }
            });             
        }

    }

}
