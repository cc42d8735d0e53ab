/*
 * Non-modal dialog for choosing which unit is selected in each unit type, and for adding or
 * removing units. The constructor loads the types from the CUnitConverter singleton, fills the
 * type list and selects the first type, then fills the unit list and selects that type's current
 * unit. Selection changes and Add/Remove edit the CUnitType and CUnit objects in
 * m_oVectorUnitTypes. Only Ok passes that vector to setUnitTypes and saves it; Cancel just
 * disposes. Both lists show names whose indexes follow the order of the underlying vectors.
 */
package TorneRix;

import DravaVik.CUnitConverter;
import DravaVik.CUnitConverter.CUnit;
import DravaVik.CUnitConverter.CUnitType;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CUnitSelectionDlg  extends JDialog
{	
	private JPanel 		m_oMainPanel 			= new JPanel();
	private JLabel   	m_oLabelUnitType 		= new JLabel();
	private JLabel		m_oLabelUnit	 		= new JLabel();
	private JScrollPane m_oScrollPaneUnitType ;
	private JList 		m_oListUnitType	 		= new JList();
	private JScrollPane m_oScrollPaneUnit	 ;
	private JList		m_oListUnit		 		= new JList();
	private JButton		m_oButtonOk		 		= new JButton();
	private JButton		m_oButtonCancel	 		= new JButton();
	private JButton     m_oButtonAddUnit	 		= new JButton();
	private JButton     m_oButtonRemoveUnit		= new JButton();
	/**
	 * Starts at 0 to match selectFirstUnitTypeListItem. Selecting the first type at startup
	 * therefore fires no repopulation from the listener; the constructor fills the unit list
	 * itself.
	 */
	private int 		m_iUnitTypeLastIndex	= 0;
	/**
	 * Name of the last selected unit. onUnitSelectionChanged updates the flags only when the name
	 * differs, which filters repeated selection events for the same unit.
	 */
	private String 		m_strUnitLastValue 		= null;
	private Vector<CUnitType> m_oVectorUnitTypes = null;
	private Frame      m_oOwnerFrame           = null;

    private static final long serialVersionUID = 1L;
	public CUnitSelectionDlg(Frame oFrame)
	{
		// false makes the dialog non-modal, so setVisible below returns at once and the lists are
		// filled after the dialog appears.
		super(oFrame, "Unit Selection", false);
		
		m_oOwnerFrame = oFrame;
		
		createControls();
		addActionListeners();
		addEventListeners();
		pack(); 	
		// The fixed size replaces whatever pack computed; the absolute bounds in createControls
		// are laid out to fit it.
		setSize(new Dimension(395, 260));
		setLocationRelativeTo(oFrame);
		setVisible(true);
		setResizable(false);
		
		// Order matters. The type vector must be loaded before any list is filled. A type must be
		// selected before populateUnitList and selectCurrentUnit run, because both return early
		// when none is.
		getUnitTypesClone();
		populateUnitTypeList();
		selectFirstUnitTypeListItem();
		populateUnitList();
		selectCurrentUnit();
	}

	private void createControls()
	{
		// Null layout, so each control is placed only by the absolute bounds set below.
		m_oMainPanel.setLayout(null);
		
		m_oLabelUnitType.setText("Unit Type");
		m_oLabelUnitType.setBounds(new Rectangle(13, 14, 88, 17));	
		
		m_oLabelUnit.setText("Unit");
		m_oLabelUnit.setBounds(new Rectangle(203, 13, 66, 17));
		
		m_oListUnitType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_oListUnitType.setBounds(new Rectangle(13, 39, 178, 149));		
		m_oScrollPaneUnitType = new JScrollPane(m_oListUnitType);
		m_oScrollPaneUnitType.setBounds(new Rectangle(13, 39, 178, 149));
		
		m_oListUnit.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_oListUnit.setBounds(new Rectangle(204, 39, 170, 149));
		m_oScrollPaneUnit = new JScrollPane(m_oListUnit);
		m_oScrollPaneUnit.setBounds(new Rectangle(204, 39, 170, 149));
		
		m_oButtonOk.setText("Ok");
		m_oButtonOk.setBounds(new Rectangle(13, 197, 69, 27));
		
		m_oButtonCancel.setText("Cancel");
		m_oButtonCancel.setBounds(new Rectangle(93, 197, 79, 27));
     
		m_oButtonAddUnit.setText("Add Unit");
		m_oButtonAddUnit.setBounds(new Rectangle(183, 197, 79, 27));
		
		m_oButtonRemoveUnit.setText("Remove Unit");
		m_oButtonRemoveUnit.setBounds(new Rectangle(273, 197, 100, 27));
		
		getContentPane().add(m_oMainPanel);
		m_oMainPanel.add(m_oLabelUnitType, null);
		m_oMainPanel.add(m_oScrollPaneUnitType, null);
		m_oMainPanel.add(m_oLabelUnit, null);
		m_oMainPanel.add(m_oScrollPaneUnit, null);
		m_oMainPanel.add(m_oButtonOk, null);	
		m_oMainPanel.add(m_oButtonCancel, null);
		m_oMainPanel.add(m_oButtonAddUnit, null);
		m_oMainPanel.add(m_oButtonRemoveUnit, null);		
	}	
	
	private void getUnitTypesClone()
	{
		CUnitConverter oUnitConverter = CUnitConverter.getInstance();
		m_oVectorUnitTypes = oUnitConverter.getUnitTypesClone();
	}
	
	/**
	 * Collects type names in vector order, so list index i is element i of m_oVectorUnitTypes.
	 */
	private void populateUnitTypeList()
	{
		Vector oVectorUnitTypes = new Vector();
		CUnitType oUnitType = null;
		
		Enumeration oElementEnum = m_oVectorUnitTypes.elements();		
		while(oElementEnum.hasMoreElements())
		{
			oUnitType = (CUnitType) oElementEnum.nextElement();
			oVectorUnitTypes.add(oUnitType.getUnitType());
		}
		m_oListUnitType.setListData(oVectorUnitTypes);
	}
	
	private void selectFirstUnitTypeListItem()
	{
		if (m_oListUnitType.getModel().getSize() > 0)
		{
			m_oListUnitType.setSelectedIndex(0);
		}
	}
	
	/**
	 * Lists the selected type's unit names in getUnits order. onUnitSelectionChanged relies on
	 * that order to map a list index back to a CUnit.
	 */
	private void populateUnitList()
	{
		String strUnitType = (String) m_oListUnitType.getSelectedValue();		
		if (strUnitType == null) return;

		CUnitConverter.getInstance();
		CUnitType oUnitType = getUnitType(strUnitType);		
		Vector oVectorUnits = oUnitType.getUnits();		
		Vector oVectorUnitNames = new Vector();
		CUnit oUnit = null;		
		
		Enumeration oElementEnum = oVectorUnits.elements();		
		while(oElementEnum.hasMoreElements())
		{
			oUnit = (CUnit) oElementEnum.nextElement();
			oVectorUnitNames.add(oUnit.getUnit());
		}
		m_oListUnit.setListData(oVectorUnitNames);
	}
	
	/**
	 * Selects the type's current unit by index, and an index of -1 leaves the unit list
	 * unselected. A successful selection fires onUnitSelectionChanged, which updates the flags and
	 * the Remove button.
	 */
	private void selectCurrentUnit()
	{
		String strUnitType = (String) m_oListUnitType.getSelectedValue();
		if (strUnitType == null) return;
		
		CUnitConverter.getInstance();
		CUnitType oUnitType = getUnitType(strUnitType);
		int iSelectedIndex = oUnitType.getSelectedUnitIndex();
		if (iSelectedIndex == -1) return;
		m_oListUnit.setSelectedIndex(iSelectedIndex);
	}
	
	/**
	 * Linear search by name that returns the first match, or null when no type has that name.
	 */
	private CUnitType getUnitType(String strUnitType)
	{
		CUnitType oUnitType = null;
		CUnitType oUnitType_it = null;
		int iUnitTypeCount = m_oVectorUnitTypes.size();		
		Enumeration oElementEnum = m_oVectorUnitTypes.elements();
		
		while(oElementEnum.hasMoreElements())
		{
			oUnitType_it = (CUnitType) oElementEnum.nextElement();			
			String strUnitType_it = oUnitType_it.getUnitType();			
			if (strUnitType.equals(strUnitType_it))
			{
				oUnitType = oUnitType_it;
				break;
			}
		}		
		return oUnitType;
	}

	private void addActionListeners()
	{		
	   m_oButtonOk.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onOk();
				}
			});		
		m_oButtonCancel.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onCancel();
					}
				});		
		m_oButtonAddUnit.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						addUnit();
					}
				});		
		m_oButtonRemoveUnit.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						removeUnit();
					}
				});
	}
	
	private void addEventListeners()
	{
		m_oListUnitType.addListSelectionListener(			
				new ListSelectionListener()
				{					
					public void valueChanged(ListSelectionEvent e)
					{						
						onUnitTypeSelectionChanged();
					}
				});
		m_oListUnit.addListSelectionListener(			
				new ListSelectionListener()
				{					
					public void valueChanged(ListSelectionEvent e)
					{						
						onUnitSelectionChanged();
					}
				});		
	}
		
	/**
	 * setUnitTypes runs before saveUnits so the edited vector is what gets saved. On IOException a
	 * message is shown and the dialog is still disposed, while the converter keeps the unsaved
	 * types.
	 */
	private void onOk()
	{
		CUnitConverter oUnitConverter = CUnitConverter.getInstance();
		oUnitConverter.setUnitTypes(m_oVectorUnitTypes);
		try
		{
			oUnitConverter.saveUnits();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(m_oMainPanel, "IO exception occured trying to save units");
		}
		dispose();
	}
	
	private void onCancel()
	{		
		dispose();
	}
	
	/**
	 * Repopulates only when the selected index really changed, since one change can fire several
	 * selection events.
	 */
	private void onUnitTypeSelectionChanged()
	{
		int iUnitTypeIndex = m_oListUnitType.getSelectedIndex();
		if (iUnitTypeIndex != m_iUnitTypeLastIndex)
		{
			populateUnitList();
			selectCurrentUnit();
		}
		m_iUnitTypeLastIndex = iUnitTypeIndex;
	}
	
	private void onUnitSelectionChanged()
	{
		System.out.println("onUnitSelectionChanged - entering");
		String strUnit = (String) m_oListUnit.getSelectedValue();
		if (strUnit == null) return;
		// Moves the selected flag from the type's previously selected unit to the unit at the
		// list's index, then enables Remove only if that unit is editable.
		if (!strUnit.equals(m_strUnitLastValue))
		{
			CUnitType oSelectedUnitType = getUnitType((String) m_oListUnitType.getSelectedValue());			
			oSelectedUnitType.getSelectedUnit().setSelected(false);
			int iSelectedUnitIndex = m_oListUnit.getSelectedIndex();		
			CUnit oUnit = oSelectedUnitType.getUnits().get(iSelectedUnitIndex);			
			oUnit.setSelected(true);
			updateRemoveButtonState(oUnit);			
		}
		m_strUnitLastValue = strUnit;
	}
	
	private void addUnit()
	{
		CAddUnitDlg oAddUnitDlg = new CAddUnitDlg(m_oOwnerFrame);		
		// getReturn is read once the add dialog's constructor returns; when it is true, the new
		// unit joins the selected type, and the unit list and its selection are rebuilt.
		if (oAddUnitDlg.getReturn())
		{
			String strNewUnitName = oAddUnitDlg.getUnit();
			double fltNewFactor = oAddUnitDlg.getFactor();
			double fltNewOffset = oAddUnitDlg.getOffset();
			
			CUnit oUnit = new CUnit(strNewUnitName, false, false, true, fltNewFactor, fltNewOffset);    			    			
			CUnitType oCurrentUnitType = getUnitType((String) m_oListUnitType.getSelectedValue());
			oCurrentUnitType.add(oUnit);
			populateUnitList();
			selectCurrentUnit();
			
	    }
		
	}
	
	/**
	 * Removes the type's selected unit, then marks the first remaining unit selected so that
	 * selectCurrentUnit finds a selection again. At least one unit must remain.
	 */
	private void removeUnit()
	{    
		CUnitType oCurrentUnitType = getUnitType((String) m_oListUnitType.getSelectedValue());
		CUnit oUnit = oCurrentUnitType.getSelectedUnit();
		oCurrentUnitType.remove(oUnit);
		CUnit oFirstUnit = oCurrentUnitType.getUnits().get(0);
		oFirstUnit.setSelected(true);
		populateUnitList();
		selectCurrentUnit();
	}
	
	/**
	 * Remove is enabled only for units whose isEditable returns true.
	 */
	private void updateRemoveButtonState(CUnit oUnit)
	{
		if (oUnit.isEditable())
		{
			m_oButtonRemoveUnit.setEnabled(true);
		}
		else
		{
			m_oButtonRemoveUnit.setEnabled(false);
		}
	}
	
	
}
