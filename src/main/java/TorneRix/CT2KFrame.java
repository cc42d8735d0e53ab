/*
 * Starts the application with a launcher window that lists the available configurations and opens
 * the chosen one in a CMainFrame. main sets the system look and feel before any component is
 * created, then builds the frame. The constructor builds the list and button and fills the list
 * from an XML configurations file. It then wires the Open button and double-click, and sizes,
 * centres and shows the window. Opening passes the selected item's file path to a new CMainFrame
 * and disposes the launcher, while closing the launcher window ends the program.
 */
package TorneRix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class CT2KFrame extends JFrame
{
	/**
	 * Holds CListItem entries; each row shows its label through toString.
	 */
	private JList m_oListControllerType;
	/**
	 * Backing data for the list, filled once by populateControllerTypeComboBox and passed to
	 * setListData.
	 */
	private Vector<CListItem> m_oVectorListData;
	private JButton m_oButtonOpen;
	private JPanel m_oPanelMain;
	
	private static final long serialVersionUID = 1L;

	public static void main(String straArgs[])
	{
    	// Runs before any Swing component exists, because components created earlier keep the
    	// previous look and feel.
    	setWindowsLookAndFeel();
    	new CT2KFrame().setVisible(true);
	}

	public CT2KFrame()
	{
    	super("Acme WinDrive Launcher");
    	m_oVectorListData = new Vector<CListItem>();
    	createControls();
		populateControllerTypeComboBox();
		addActionListeners();
		pack();
		// Runs after pack and replaces its computed size with a fixed 300x300, which centerFrame
		// then uses.
		setWindowSize();
		centerFrame();
		setVisible(true);
		setWindowIcon();
		addWindowListener();
	}
	
	private static void setWindowsLookAndFeel()
	{
        try
        {
        	// Any failure, such as an unsupported look and feel, is only printed, and Swing keeps
        	// its default look.
        	UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception exc)
        {
            System.out.println("Exception while trying to set the look and feel");
        }
	}

	private void createControls()
	{
		m_oListControllerType = new JList();
		// Single selection means getSelectedValue refers to at most one configuration.
		m_oListControllerType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_oButtonOpen = new JButton("Open");

		JScrollPane oScrollPane = new JScrollPane(m_oListControllerType);
		// The preferred size of 250x80 pixels decides how much of the list shows before scrolling.
		Dimension oDimension = new Dimension(250, 80);
		oScrollPane.setPreferredSize(oDimension);
		// BoxLayout lines children up by alignmentX, so the scroll pane is set to left alignment
		// to match the label.
		oScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel oListPane = new JPanel();
		oListPane.setLayout(new BoxLayout(oListPane, BoxLayout.PAGE_AXIS));
		JLabel oListLabel = new JLabel("Select Configuration");
		oListLabel.setLabelFor(m_oListControllerType);
		oListPane.add(oListLabel);
		oListPane.add(Box.createRigidArea(new Dimension(0, 5)));
		oListPane.add(oScrollPane);
		oListPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		JPanel oButtonPane = new JPanel();
		oButtonPane.setLayout(new BoxLayout(oButtonPane, BoxLayout.LINE_AXIS));
		oButtonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
		// The glue takes up the spare width, pushing Open to the right edge.
		oButtonPane.add(Box.createHorizontalGlue());
		oButtonPane.add(m_oButtonOpen);
		
		Container oContentPane = getContentPane();
		oContentPane.add(oListPane, BorderLayout.CENTER);
		oContentPane.add(oButtonPane, BorderLayout.PAGE_END);

		// Pressing Enter in the window presses Open.
		getRootPane().setDefaultButton(m_oButtonOpen);
	}

	private void addActionListeners()
	{
		m_oButtonOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Uses the item's file path, not its label, to build the main frame. The launcher
				// is disposed only after the new frame is shown.
				String strFilename = ((CListItem) m_oListControllerType.getSelectedValue()).getFile();
				CMainFrame oMainFrame = new CMainFrame(strFilename);
				oMainFrame.setVisible(true);
				dispose();
			}
		});
		
		m_oListControllerType.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click opens, doing the same as Open; a single click just changes
				// the selection.
				if (e.getClickCount() == 2)
				{
					String strFilename = ((CListItem) m_oListControllerType.getSelectedValue()).getFile();
	        		CMainFrame oMainFrame = new CMainFrame(strFilename);
	        		oMainFrame.setVisible(true);
	        		dispose();					
				}
			}
		});		
	}
	
	private void setWindowSize()
	{
    	setSize(300,300);
	}

	private void centerFrame()
	{
    	Toolkit toolkit = Toolkit.getDefaultToolkit ();
    	Dimension screenSize = toolkit.getScreenSize();
    	// Example: a 1920x1080 screen and the 300x300 window give x = (1920-300)/2 = 810 and y =
    	// (1080-300)/2 = 390.
    	int x = (screenSize.width - getWidth()) / 2;
    	int y = (screenSize.height - getHeight()) / 2;
    	setLocation (x, y);
	}

	private void setWindowIcon()
	{
		// Loads main.gif from the classpath root through the system class loader.
		Image oImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("main.gif"));
		setIconImage(oImage);
	}

	private void addWindowListener()
	{
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e)
			{
				// Closing the launcher window ends the JVM. Open disposes it instead, which does
				// not fire windowClosing, so the main frame keeps running.
				System.exit(0);
			}
		});
	}
	
	/**
	 * Each ApplicationConfiguration element in the VendorGUI namespace becomes one list item: Label
	 * is the display text and File is the path passed to CMainFrame.
	 */
	private void populateControllerTypeComboBox()
	{
		FileInputStream oFileInputStream = null;
		try 
		{
			// The path is relative to the working directory.
			oFileInputStream = new FileInputStream("../data/configurations/ApplicationConfigurations.xml");
		}
		catch (FileNotFoundException e)
		{
			JOptionPane.showMessageDialog(this,"ApplicationConfigurations.xml not found");				
		}
		// The parser is named by class, so the Xerces SAX parser has to be on the classpath.
		SAXBuilder sb = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// Do not resolve external entities in the configuration file
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try
		{
			Document doc = sb.build(oFileInputStream);
			Element root = doc.getRootElement();
			Namespace oNamespace = Namespace.getNamespace("VendorGUI", "http://www.vendor.example");
			// Only direct children of the root in this namespace are read. Elements in other
			// namespaces or at deeper levels are skipped.
			Iterator i = root.getChildren("ApplicationConfiguration",oNamespace).iterator();
			while(i.hasNext())
			{
				Element e = (Element)i.next();
				String strLabel = e.getChild("Label",oNamespace).getText();
				String strFile = e.getChild("File",oNamespace).getText();				
				CListItem oListItem = new CListItem(strLabel,strFile);
				m_oVectorListData.addElement(oListItem);
			}
			m_oListControllerType.setListData(m_oVectorListData);
			// A non-empty list starts with its first item selected, so Open works at once. An
			// empty list disables the Open button instead.
			if (m_oListControllerType.getModel().getSize() > 0)
			{
				m_oListControllerType.setSelectedIndex(0);
			}
			else
			{
				m_oButtonOpen.setEnabled(false);
			}

		}
		catch (JDOMException e)
		{
			JOptionPane.showMessageDialog(this,"SAXBuilder.build exception");				
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this,"IO Exception: Error opening ApplicationConfigurations.xml");				
		}
		
	}

	/**
	 * List entry that pairs a display label with a configuration file path; JList shows the label
	 * because it calls toString.
	 */
	private class CListItem
	{
		private String m_strLabel;
		private String m_strFile;

		public String getFile()
		{
			return m_strFile;
		}
		
		public CListItem(String strLabel, String strFile)
		{
			m_strLabel = strLabel;
			m_strFile = strFile;
		}

		public String toString()
		{
			return m_strLabel;
		}
	}

}
