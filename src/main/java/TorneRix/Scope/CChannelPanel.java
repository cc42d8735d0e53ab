package TorneRix.Scope;

import Controller.IController;

import DravaVik.CDravaVik;
import DravaVik.CParameterNotFoundException;
import DravaVik.CUnitConverter;
import DravaVik.IControllerParameter;
import DravaVik.IDravaVik;
import DravaVik.IUnitConverterListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Channel panel for scope tool.<br>
 * <br>
 * @see IScopeListener
 * @see IScopeModel
 */
public class CChannelPanel
  extends JPanel
  implements IScopeListener, IUnitConverterListener
{
  private static final long serialVersionUID  = 1L;

  /**
   * Every panel sets this shared logger to Level.ALL when it is built.
   */
  private static Logger m_oLogger = Logger.getLogger("TorneRix.Scope.CChannelPanel"); 

  JLabel       m_oLabelChannel         = new JLabel();
  ButtonGroup  m_oButtonGroupEnable    = new ButtonGroup();
  JRadioButton m_oRadioButtonVisible   = new JRadioButton();
  JRadioButton m_oRadioButtonHidden    = new JRadioButton();
  JRadioButton m_oRadioButtonOff       = new JRadioButton();
  JLabel       m_oLabelSource          = new JLabel();
  JComboBox    m_oComboBoxSource       = new JComboBox();
  JLabel       m_oLabelScaling         = new JLabel();
  JSpinner     m_oSpinnerScaling       = new JSpinner();
  JLabel       m_oLabelOffset          = new JLabel();
  JSpinner     m_oSpinnerOffset        = new JSpinner();
  JLabel       m_oLabelScalingUnits    = new JLabel();
  JLabel       m_oLabelOffsetUnits     = new JLabel();  
  JLabel       m_oLabelPerDivision     = new JLabel();  

  IController                      m_oController           = null;
  IScopeModel                      m_oScopeModel           = null;
  int                              m_iChannelNumber        = 0;
  boolean                          m_bEnableListeners      = true;
  
  String                           m_strScalingExponent    = "";
  String                           m_strOffsetExponent     = "";
  String                           m_strUnit               = "";
  
  JLabel                           m_oLabelFilterEnable    = new JLabel();
  JCheckBox                        m_oCheckBoxFilterEnable = new JCheckBox();
  JLabel                           m_oLabelFilterFcf       = new JLabel();
  JTextField                       m_oTextFieldFilterFcf   = new JTextField();
  
  boolean                          m_bFilterSupported     = false;
  
  /**
   * Setup the channel colour.<br>
   * <br>
   * @param oColor The Colour
   */
  public void setChannelColor(Color oColor)
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    this.m_oLabelChannel.setForeground(oColor);
  }//end of setChannelColor

  /**
   * Setup the channel label.<br>
   * <br>
   * @param strLabel the label
   */
  public void setChannelLabel(String strLabel)
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    this.m_oLabelChannel.setText(strLabel);
  }//end of setChannelLabel

  /**
   * Creates a new instance of ChannelPanel.<br>
   * <br>
   */
  public CChannelPanel()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    m_oLogger.setLevel(Level.ALL);
    
    createControls();
    createButtonGroups();
  }//end of CChannelPanel

  /**
   * Initialises scope members.<br>
   * Must be the first function called.<br>
   * <br>
   * @param oController The scope controller
   * @param oScopeModel The scope model
   * @param iChannelNumber The channel
   */
  public void initialise
  (
    IController oController,
    IScopeModel oScopeModel,
    int         iChannelNumber
  )
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    // The model must be set before the spinners and the combo box are set up, since both read from
    // it.
    m_oController           = oController;
    m_oScopeModel           = oScopeModel;
    m_iChannelNumber        = iChannelNumber;

    //do late init of spinners after model instantiated
    initialiseSpinners();

    // The combo box is filled before the listeners are added, so loading the list never writes to
    // the model.
    populateDlgparComboBox();

    addListeners();
    
    createToolTips();
    
    checkFilterSupported();
  }//end of initialise
  
  /**
   * Listener to detect scope model changes.<br>
   * <br>
   * @param iItem Constant representing item which has changed
   */
  public void onScopeModelChanged
  (
    int iItem
  )
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    // Listeners are switched off while the controls are set from the model, so that setting a
    // control does not write the same value straight back to the model. Any new case must keep
    // this pairing, and the reset below must always be reached.
    m_bEnableListeners = false;
    try
    {
    
    switch (iItem) 
    {
      case CHANGED_CHANNELENABLE             :  readEnable();
                                                break;
      case CHANGED_CHANNELSOURCE             :  readSource();
                                                // The source decides the unit type, so the unit
                                                // string and the exponent labels are rebuilt after
                                                // each source change, not only when the unit
                                                // converter reports one.
                                                onUnitsChanged(); //make sure exponent units are correctly set after init of channel source
                                                break;
      case CHANGED_CHANNELSCALING            :  readScaling();
                                                break;
      case CHANGED_CHANNELOFFSET             :  readOffset();
                                                break;
      case CHANGED_CHANNELOFFSETINCREMENT    :  readOffsetIncrement();
                                                break;
      case CHANGED_TRIGGERMODE               :  readTriggerMode();
                                                break;
      case CHANGED_FILTERENABLE              :  readFilterEnable();
                                                break;
      case CHANGED_FILTERFCF                 :  readFilterFcf();
                                                break;
      default                                :  break;
    }
    
    }
    finally
    {
      m_bEnableListeners = true;
    }
  }//end of onScopeModelChanged
  
///////////////////////////////////////////////////////////////////////////////
// IUnitConverterListener implementation
 /****************************************************************************/
  /**
   * Responds to units changed.<br>
   * <br>
   */
  public void onUnitsChanged()
  {
    updateUnitString();
    updateExponentUnitLabels();
  }//end of onUnitsChanged

  /**
   * Responds to unit types changed.<br>
   * Not used in this application.<br>
   * <br>
   */
  public void onUnitTypesChanged()
  {
  }//end of onUnitTypesChanged
///////////////////////////////////////////////////////////////////////////////
    
  
  /**
   * Attaches scope channel panel as a listener to the unit converter 
   */
  private void attachToUnitConverter()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    CUnitConverter.getInstance().attachListener(this);
  }//end of attachToUnitConverter
   
  /**
   * Creates panel channel controls.<br>
   * <br>
   */
  private void createControls()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    this.setLayout(null);
    
    //Label
    m_oLabelChannel.setFont(new Font("Dialog", Font.BOLD, 14));
    m_oLabelChannel.setForeground(Color.red);
    m_oLabelChannel.setText("Channel 1");
    m_oLabelChannel.setBounds(new Rectangle(9, 7, 76, 17));
    
    //Visible/Hidden/Off Radio Buttons
    m_oRadioButtonVisible.setText("Visible");
    m_oRadioButtonVisible.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oRadioButtonVisible.setBounds(new Rectangle(92, 3, 62, 25));
    m_oRadioButtonHidden.setText("Hidden");
    m_oRadioButtonHidden.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oRadioButtonHidden.setBounds(new Rectangle(157, 3, 65, 25));
    m_oRadioButtonOff.setText("Off");
    m_oRadioButtonOff.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oRadioButtonOff.setBounds(new Rectangle(225, 3, 48, 25));
    
    //Channel Source
    m_oLabelSource.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelSource.setText("Source");
    m_oLabelSource.setBounds(new Rectangle(10, 31, 41, 17));
    m_oComboBoxSource.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oComboBoxSource.setBounds(new Rectangle(56, 28, 322, 22));
    
    //Channel Scaling/Offset
    m_oLabelScaling.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelScaling.setText("Scaling");
    m_oLabelScaling.setBounds(new Rectangle(10, 56, 50, 17));
    m_oSpinnerScaling.setBounds(new Rectangle(56, 54, 62, 21));
    m_oSpinnerOffset.setBounds(new Rectangle(255, 54, 62, 21));
    m_oLabelOffset.setBounds(new Rectangle(217, 56, 41, 17));
    m_oLabelOffset.setText("Offset");
    m_oLabelOffset.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelScalingUnits.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelScalingUnits.setText("xxx");
    m_oLabelScalingUnits.setBounds(new Rectangle(123, 56, 60, 17));
    m_oLabelPerDivision.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelPerDivision.setText("per div.");
    m_oLabelPerDivision.setBounds(new Rectangle(173, 56, 48, 17));
    m_oLabelOffsetUnits.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelOffsetUnits.setText("yyy");
    m_oLabelOffsetUnits.setBounds(new Rectangle(328, 56, 50, 17));
    
    //Digital Filter 
    m_oLabelFilterEnable.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelFilterEnable.setText("Filter Enable");
    m_oLabelFilterEnable.setBounds(new Rectangle(10, 79, 60, 17));
    m_oCheckBoxFilterEnable.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oCheckBoxFilterEnable.setBounds(new Rectangle(80, 79, 20, 17));
    m_oLabelFilterFcf.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oLabelFilterFcf.setText("Filter Cut-off Factor");
    m_oLabelFilterFcf.setBounds(new Rectangle(150, 79, 105, 17));
    m_oTextFieldFilterFcf.setFont(new Font("Dialog", Font.PLAIN, 11));
    m_oTextFieldFilterFcf.setBounds(new Rectangle(255, 79, 62, 21));
    
    //Panel
    this.setMaximumSize(new Dimension(400, 105));
    this.setMinimumSize(new Dimension(400, 105));
    this.setPreferredSize(new Dimension(400, 105));

    //Add components
    this.add(m_oLabelChannel, null);
    this.add(m_oComboBoxSource, null);
    this.add(m_oLabelScalingUnits, null);
    this.add(m_oLabelPerDivision, null);
    this.add(m_oSpinnerScaling, null);
    this.add(m_oLabelOffset, null);
    this.add(m_oSpinnerOffset, null);
    this.add(m_oLabelOffsetUnits, null);
    this.add(m_oRadioButtonHidden, null)  ;
    this.add(m_oRadioButtonVisible, null);
    this.add(m_oRadioButtonOff, null);
    this.add(m_oLabelSource, null)   ;
    this.add(m_oLabelScaling, null)  ;
    this.add(m_oLabelFilterEnable, null);
    this.add(m_oCheckBoxFilterEnable, null);
    this.add(m_oLabelFilterFcf, null);
    this.add(m_oTextFieldFilterFcf, null);
  }//end of createControls

  /**
   * Enables/Disables the main channel controls (dependent on the trigger mode).<br>
   * <br>
   * @param bEnable Enable/Disable
   * 
   * @see #readTriggerMode()
   */
  private void enableControls(boolean bEnable)
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    m_oRadioButtonVisible.setEnabled(bEnable);
    m_oRadioButtonHidden.setEnabled(bEnable);
    m_oRadioButtonOff.setEnabled(bEnable);
    m_oComboBoxSource.setEnabled(bEnable);
    m_oSpinnerScaling.setEnabled(bEnable);
    m_oSpinnerOffset.setEnabled(bEnable);
    
    // Filter controls follow the enable flag only when the model supports the filter. The cut-off
    // field also needs the filter checkbox ticked, so it is never enabled while the filter is off.
    if (m_oScopeModel.getFilterSupported())
    {
      m_oLabelFilterEnable.setEnabled(bEnable);
      m_oCheckBoxFilterEnable.setEnabled(bEnable);
      
      if (m_oCheckBoxFilterEnable.isSelected())
      {
        m_oLabelFilterFcf.setEnabled(bEnable);
        m_oTextFieldFilterFcf.setEnabled(bEnable);
      }
      else
      {
        m_oLabelFilterFcf.setEnabled(false);
        m_oTextFieldFilterFcf.setEnabled(false);
      }
    }
    else 
    {
      m_oLabelFilterEnable.setEnabled(false);
      m_oCheckBoxFilterEnable.setEnabled(false);
      m_oLabelFilterFcf.setEnabled(false);
      m_oTextFieldFilterFcf.setEnabled(false);
    }
   
  }//end of enableControls

  /**
   * Disables filter controls if the filter is not supported.<br>
   * <br>
   */
  private void checkFilterSupported()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
  
     if (m_oScopeModel.getFilterSupported())
     {
       
     }
     else 
     {
       m_oLabelFilterEnable.setEnabled(false);
       m_oCheckBoxFilterEnable.setEnabled(false);
       m_oLabelFilterFcf.setEnabled(false);
       m_oTextFieldFilterFcf.setEnabled(false);
     }
    
   }//end of checkFilterSupported

  
  /**
   * Add the controls to the Visible/Hidden/Off control group<br>
   * <br>
   */
  private void createButtonGroups()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    m_oButtonGroupEnable.add(m_oRadioButtonVisible);
    m_oButtonGroupEnable.add(m_oRadioButtonHidden);
    m_oButtonGroupEnable.add(m_oRadioButtonOff);
  }//end of createButtonGroups

  /**
   * Adds listeners to controls.<br>
   * <br>
   */
  private void addListeners()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    addEnableItemListeners();
    
    addSourceActionListener();
    addSourcePopupMenuListener();
    
    addScalingChangeListener();
    addOffsetChangeListener();
    
    addFilterEnableItemListener();
    addFilterFcfActionListener();
  }//end of addListeners
  
  /**
   * Create tooltips for components.<br>
   * <br>
   */
  private void createToolTips()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    m_oComboBoxSource.setRenderer(new ChannelSourceComboBoxRenderer());
  }//end of createToolTips
  
  /**
   * Used to produce channel source combi box tooltips.<br>
   * <br>
   */
  class ChannelSourceComboBoxRenderer extends BasicComboBoxRenderer 
  {
  
      private static final long serialVersionUID  = 1L;
      
      /* (non-Javadoc)
       * @see javax.swing.plaf.basic.BasicComboBoxRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
       */
    @Override
    public Component getListCellRendererComponent
      (
        JList   oJlist, 
        Object  oValue, 
        int     iIndex, 
        boolean bIsSelected, 
        boolean bCellHasFocus
      ) 
    {
      IDravaVik    oDravaVik = CDravaVik.getInstance();
      
        if (bIsSelected) 
        {
          setBackground(oJlist.getSelectionBackground());
          setForeground(oJlist.getSelectionForeground());
          
          // Index -1 is the combo box's own display area rather than a list row, so no tooltip is
          // set for it.
          if ( -1 < iIndex)
          {
            try
            {
              if (m_oScopeModel.getListByParamName())
              {
                // When the list shows parameter names, the tooltip is the parameter's comment from
                // the database. A name that cannot be found only logs a message, and the tooltip
                // from the last hit stays in place.
                oJlist.setToolTipText(oValue == null ? "" : oDravaVik.getParameterByName(oValue.toString()).getComment());
              }
              else
              {
                oJlist.setToolTipText(oValue == null ? "" : oValue.toString());
              }
            }
            catch (CParameterNotFoundException e)
            {
              System.out.println("oDravaVik.getParameterByName - parameter not found");
            }
          }
        } 
        else 
        {
          setBackground(oJlist.getBackground());
          setForeground(oJlist.getForeground());
        }  
    
        setFont(oJlist.getFont());
        setText((oValue == null) ? "" : oValue.toString());
        
        return this;
    }
    
   }//end of ChannelSourceComboBoxRenderer class
  
  /**
   * Add change listeners to Visible/Hidden/Off controls.<br>
   * <br>
   */
  private void addEnableItemListeners()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    m_oRadioButtonVisible.addItemListener
    (
      new java.awt.event.ItemListener() 
      {
        public void itemStateChanged(ItemEvent e) 
        {
          // A ButtonGroup fires a deselect on the old button and a select on the new one. Only the
          // newly selected button writes, so each user choice gives one model update.
          if (m_oRadioButtonVisible.isSelected() && m_bEnableListeners)
          {
            writeEnable();
          }
        }
      }
    );

    m_oRadioButtonHidden.addItemListener
    (
      new java.awt.event.ItemListener() 
      {
        public void itemStateChanged(ItemEvent e) 
        {
          if (m_oRadioButtonHidden.isSelected() && m_bEnableListeners)
          {
            writeEnable();
          }
        }
      }
    );

    m_oRadioButtonOff.addItemListener
    (
      new java.awt.event.ItemListener() 
      {
        public void itemStateChanged(ItemEvent e) 
        {
          if (m_oRadioButtonOff.isSelected() && m_bEnableListeners)
          {
            writeEnable();
          }
        }
      }
    );

  }//end of addEnableItemListeners
  
  /**
   * Adds change listener to channel source combi box.<br>
   * <br>
   */
  private void addSourceItemListener()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    //Add listener to components
    m_oComboBoxSource.addItemListener
    (
      new java.awt.event.ItemListener() 
      {
        public void itemStateChanged(ItemEvent e)
        {
          // This listener is never registered. Source changes come from the action and popup
          // listeners instead.
          if (e.getStateChange() == ItemEvent.SELECTED && m_bEnableListeners)
          {
            writeSource();
          }
        }
      }
    );
    
  
  }//end of addSourceItemListener
  
  /**
   * Adds action listener to channel source combi box .<br>
   * <br>
   */
  private void addSourceActionListener()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    //Add listener to components
    m_oComboBoxSource.addActionListener
    (
      new java.awt.event.ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        {
          // While the popup is open, arrowing through the list also fires actions. Those are
          // ignored here, and the popup listener writes the final choice once the popup closes. An
          // Enter with the popup closed writes at once.
          if (m_bEnableListeners && !m_oComboBoxSource.isPopupVisible()) 
          {
            //action performed on Enter as well as item selected
            writeSource();
          }
        }
      }
    );
  }//end of addSourceActionListener
  
  /**
   * Add popup menu listener to channel source combi box.<br>
   * <br>
   */
  private void addSourcePopupMenuListener()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    m_oComboBoxSource.addPopupMenuListener(
        new PopupMenuListener() 
        {
          // This fires on every close, including a cancel, so the current selection is written
          // again even when it has not changed.
          public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
          {
            if (m_bEnableListeners)
            {
              writeSource();
            }
          }
          public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          }
          public void popupMenuCanceled(PopupMenuEvent e) {
          }
        }
      );    
  }//end of addSourcePopupMenuListener
  
  /**
   * Adds change listener to channel scaling spinner.<br>
   * <br>
   */
  private void addScalingChangeListener()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    //Add listener to components
    m_oSpinnerScaling.addChangeListener(
        new ChangeListener() 
        {
          public void stateChanged(ChangeEvent evt) 
          {
            Runnable oRunnable = new Runnable() 
            {
              public void run() 
              {
                writeScaling();
              }
            };
            
            if (m_bEnableListeners)
            {
              // The write is queued rather than run at once, so it happens after the spinner has
              // finished its own change handling. The flag is checked now, at event time, so
              // changes made while reading from the model are never queued.
              SwingUtilities.invokeLater(oRunnable);
            }
          }
        }
      );    
  }//end of addScalingChangeListener
  
     
  /**
   * Adds change listener to channel offset spinner.<br>
   * <br>
   */
  private void addOffsetChangeListener()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    //Add listener to components
    m_oSpinnerOffset.addChangeListener(
        new ChangeListener() 
        {
          public void stateChanged(ChangeEvent evt) 
          {
            Runnable oRunnable = new Runnable() 
            {
              public void run() 
              {
                writeOffset();
              }
            };
            
            if (m_bEnableListeners)
            {
              // As with scaling, the write is queued to run after the spinner's change handling,
              // and is only queued while listeners are on.
              SwingUtilities.invokeLater(oRunnable);
            }
          }
        }
      );    
  }//end of addOffsetChangeListener
  
  /**
   * Adds item listener to digital filter enable checkbox
   */
  private void addFilterEnableItemListener()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
     //Add listener to components
     m_oCheckBoxFilterEnable.addItemListener
     (
       new java.awt.event.ItemListener() 
       {
         // This fires for both select and deselect, so each change of the checkbox writes the
         // enable state.
         public void itemStateChanged(ItemEvent e)
         {
           if (m_bEnableListeners)
           {
             writeFilterEnable();
           }
         }
       }
     );
   }//end of addFilterEnableItemListener
  
  /**
   * Adds action listener to digital filter cut-off factor
   */
  private void addFilterFcfActionListener()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
     //Add listener to components
     m_oTextFieldFilterFcf.addActionListener
     (
       new java.awt.event.ActionListener() 
       {
         public void actionPerformed(ActionEvent e)
         {
           if (m_bEnableListeners)
           {
             writeFilterFcf();
           }
         }
       }
     );
   }//end of addFilterFcfActionListener
  
  /**
   * Initialises the scaling and offset spinners.<br>
   * <br>
   */
  private void initialiseSpinners()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    initialiseScalingSpinner();
    initialiseOffsetSpinner();
  }//end of initialiseSpinners
  
  /**
   * Initialises the scaling spinner.<br>
   * <br>
   */
  private void initialiseScalingSpinner()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    CScopeSpinnerLogIncrementNumberModel oSpinnerLogNumberModel = 
    	new CScopeSpinnerLogIncrementNumberModel();

    m_oSpinnerScaling.setModel(oSpinnerLogNumberModel);
  }//end of initialiseScalingSpinner
  
  /**
   * Initialises the offset spinner.<br>
   * <br>
   */
  private void initialiseOffsetSpinner()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    CScopeSpinnerUnitIncrementNumberModel oSpinnerUnitNumberModel = 
    	new CScopeSpinnerUnitIncrementNumberModel();

    m_oSpinnerOffset.setModel(oSpinnerUnitNumberModel);
  }//end of initialiseOffsetSpinner
  
  /**
   * Called when the units are changed to update the unit type.<br>
   * <br> 
   * @see #onUnitsChanged()
   */
  private void updateUnitString()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int                             iParameterNumber;
    IControllerParameter            oControllerParameter;
    String                          strUnit = "";
    CUnitConverter.CUnit            oUnit;
    CScopeSpinnerIncrementNumberModel      oSpinnerNumberModel;
    CScopeSpinnerIncrementNumberModel      oSpinnerOffsetNumberModel;
    
    // The unit follows the parameter currently selected in the combo box, not the source stored in
    // the model.
    iParameterNumber = getDlgparComboBoxItem();
    System.out.println("CChannelPanel.updateUnitString - iParameterNumber = " + iParameterNumber);
    
    Integer oParameterNumber = new Integer( iParameterNumber);
    oControllerParameter = CDravaVik.getInstance().getParameter(oParameterNumber);
    // An unknown parameter number leaves the unit string and the exponent display mode unchanged.
    if( oControllerParameter == null) 
    {
      return;
    }

    String strUnitType =  oControllerParameter.getUnitType();
    CUnitConverter oUnitConverter = CUnitConverter.getInstance();
    oUnit =  oUnitConverter.getDefaultUnit(strUnitType);     

    // Both casts assume that initialise has already installed the custom spinner models. Calling
    // this before initialise throws a ClassCastException.
    oSpinnerNumberModel = (CScopeSpinnerIncrementNumberModel)m_oSpinnerScaling.getModel(); 
    oSpinnerOffsetNumberModel = (CScopeSpinnerIncrementNumberModel)m_oSpinnerOffset.getModel(); 
  
    // A unit type with no default unit gets plain (non-exponential) spinner display and an empty
    // unit string. The exponent prefix labels are still shown.
    if (oUnit != null)
    { 
      strUnit = oUnit.getUnit();
      oSpinnerNumberModel.setExponentialDisplay(true);
      oSpinnerOffsetNumberModel.setExponentialDisplay(true);
    }
    else
    {
      oSpinnerNumberModel.setExponentialDisplay(false);
      oSpinnerOffsetNumberModel.setExponentialDisplay(false);
    }
         
    m_strUnit = strUnit;
  }//end of updateUnitString
  
  /**
   * Updates the exponent unit labels.<br>
   * <br>
   */
  private void updateExponentUnitLabels()
  {
    m_oLabelScalingUnits.setText(m_strScalingExponent + m_strUnit);
    m_oLabelOffsetUnits.setText(m_strOffsetExponent + m_strUnit);
  }
  
  /**
   * Reads the trigger mode and updates the channel controls.<br>
   * <br>
   * @see #enableControls(boolean)
   */
  private void readTriggerMode()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int iTriggerMode;
    
    iTriggerMode = m_oScopeModel.getTriggerMode();
    
    // Modes 1 and 2 lock the channel controls and mode 3 unlocks them. Any other mode leaves them
    // as they are.
    if (iTriggerMode == 1)
    {
      enableControls(false);
    }
    else if (iTriggerMode == 2)
    {
      enableControls(false);
    }
    else if (iTriggerMode == 3)
    {
      enableControls(true);
    }
    
  }//end of readTriggerMode
  
  /**
   * Reads channel enabled from scope model and updates radiobuttons.<br>
   * <br>
   */
  private void readEnable()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int                    iEnable;
    
    iEnable = m_oScopeModel.getChannelEnable(m_iChannelNumber);
    
    // 0 maps to Off and 1 to Visible. Every other value, including negative ones, shows as Hidden.
    // writeEnable sends 2 for Hidden.
    if (iEnable == 0)
    {
      m_oRadioButtonOff.setSelected(true);
    }
    else if (iEnable == 1)
    {
      m_oRadioButtonVisible.setSelected(true);
    }
    else
    {
      m_oRadioButtonHidden.setSelected(true);
    }

  }//end of readEnable

  /**
   * Reads channel source from scope model and updates combi box.<br>
   * <br>
   * @see #updateUnitString()
   */
  private void readSource()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int    iSource;
    iSource = m_oScopeModel.getChannelSource(m_iChannelNumber);
    setDlgparComboBoxItem(iSource);
  }//end of readSource

  /**
   * Reads channel scaling from scope model and updates spinner.<br>
   * <br>
   */
  private void readScaling()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    double dScaling;
    CScopeSpinnerLogIncrementNumberModel oSpinnerNumberModel;

    dScaling = m_oScopeModel.getChannelScaling(m_iChannelNumber);
    
    // The model returned by getModel is assumed to be the log-increment model installed in
    // initialiseScalingSpinner.
    oSpinnerNumberModel = (CScopeSpinnerLogIncrementNumberModel) m_oSpinnerScaling.getModel();
    oSpinnerNumberModel.setProduct(dScaling);
    
    m_strScalingExponent = oSpinnerNumberModel.getExponentLabel();
    updateExponentUnitLabels();
  }//end of readScaling

  /**
   * Reads channel offset from scope model and updates spinner.<br>
   * <br>
   */
  private void readOffset()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    double dOffset;
    CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;

    dOffset = m_oScopeModel.getChannelOffset(m_iChannelNumber);
    
    oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerOffset.getModel();
    oSpinnerNumberModel.setProduct(dOffset);
    m_strOffsetExponent = oSpinnerNumberModel.getExponentLabel();
    updateExponentUnitLabels();
        
  }


  /**
   * Reads channel offset step from scope model and updates spinner increment.<br>
   * <br>
   */
  private void readOffsetIncrement()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    double dIncr;
    SpinnerNumberModel oSpinnerNumberModel;

    dIncr = m_oScopeModel.getChannelOffsetIncrement(m_iChannelNumber);

    // The offset spinner model is assumed to extend SpinnerNumberModel. The step is set without
    // going through the model's product or exponent handling.
    oSpinnerNumberModel = (SpinnerNumberModel) m_oSpinnerOffset.getModel();
    oSpinnerNumberModel.setStepSize(new Double(dIncr));
  }

  /**
   * Reads digital filter enable status from scope model and updates checkbox and labels.<br>
   * <br>
   */
  private void readFilterEnable()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
     int iFilterEnable;
     
     iFilterEnable = m_oScopeModel.getChannelFilterEnable(m_iChannelNumber);
     
     if (iFilterEnable == 0)
     {
       m_oCheckBoxFilterEnable.setSelected(false);
       m_oLabelFilterFcf.setEnabled(false);
       m_oTextFieldFilterFcf.setEnabled(false);
     }
     else
     {
       m_oCheckBoxFilterEnable.setSelected(true);
       m_oLabelFilterFcf.setEnabled(true);
       m_oTextFieldFilterFcf.setEnabled(true); 
     }
     
   }//end of readFilterEnable
  
  /**
   * Reads digital filter cut off factor from scope model and updates text field.<br>
   * <br>
   */
  private void readFilterFcf()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
     double dFcf;
     
     dFcf = m_oScopeModel.getChannelFilterFcf(m_iChannelNumber);
     // The value is shown in Double.toString form, for example 0.001 is shown as "0.001" and
     // 1.0E-4 for 0.0001. writeFilterFcf parses either form back.
     m_oTextFieldFilterFcf.setText(Double.toString(dFcf));
     
     // This runs after every cut-off update, so the filter controls stay disabled on models
     // without filter support.
     checkFilterSupported();
     
   }//end of readFilterFcf

  /**
   * Updates channel enable scope model with controller.<br>
   * <br>
   */
  private void writeEnable()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    // These codes mirror readEnable: Visible is 1, Hidden is 2, and anything else is 0.
    int iOn = 0;
    
    if (m_oRadioButtonVisible.isSelected())
    {
      iOn = 1;
    }
    else if (m_oRadioButtonHidden.isSelected())
    {
      iOn = 2;
    }
    else
    {
      iOn = 0;
    }
    
    m_oScopeModel.updateChannelEnable(m_iChannelNumber,iOn);
  }//end of writeEnable

  /**
   * Updates channel source in scope model with controller.<br>
   * <br>
   * @see #updateUnitString()
   */
  private void writeSource()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int iParameterNumber;
    
    iParameterNumber = getDlgparComboBoxItem();
    m_oScopeModel.updateChannelSource(m_iChannelNumber,iParameterNumber);
  }//end of writeSource

  /**
   * Updates channel scaling in scope model with controller.<br>
   * <br>
   */
  private void writeScaling()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    double dScaling;
    CScopeSpinnerLogIncrementNumberModel oSpinnerNumberModel;
    
    oSpinnerNumberModel = (CScopeSpinnerLogIncrementNumberModel) m_oSpinnerScaling.getModel();
    dScaling = oSpinnerNumberModel.getProduct();
    
    // A zero scaling is never sent to the model. The spinner is then reset from the model by the
    // read-back below.
    if (dScaling != 0) 
    {
      m_oScopeModel.updateChannelScaling(m_iChannelNumber,dScaling);
      m_strScalingExponent = oSpinnerNumberModel.getExponentLabel();
      updateExponentUnitLabels();
    }
    //Check what the user actually entered
    readScaling();
    
    
  }//end of writeScaling

    
  /**
   * Updates channel offset in scope model with controller.<br>
   * <br>
   */
  private void writeOffset()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    double dOffset;
    CScopeSpinnerUnitIncrementNumberModel oSpinnerNumberModel;
    
    oSpinnerNumberModel = (CScopeSpinnerUnitIncrementNumberModel) m_oSpinnerOffset.getModel();

    dOffset = oSpinnerNumberModel.getProduct();
    m_oScopeModel.updateChannelOffset(m_iChannelNumber,dOffset);
    m_strOffsetExponent = oSpinnerNumberModel.getExponentLabel();
    updateExponentUnitLabels();
    
  }


  
  /**
   * Updates digital filter enable in scope model with controller.<br>
   * <br>
   */
  private void writeFilterEnable()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
     int iEnable = 0;
      
     // The cut-off controls are enabled together with the checkbox and disabled with it. The model
     // is updated after the UI.
     if (m_oCheckBoxFilterEnable.isSelected())
     {
       iEnable = 1;
       m_oLabelFilterFcf.setEnabled(true);
       m_oTextFieldFilterFcf.setEnabled(true);
     }
     else
     {
       iEnable = 0;
       m_oLabelFilterFcf.setEnabled(false);
       m_oTextFieldFilterFcf.setEnabled(false);
     }
      
     m_oScopeModel.updateChannelFilterEnable(m_iChannelNumber, iEnable);
   }//end of writeFilterEnable
  
  /**
   * Updates filter cut off factor in scope model with controller.<br>
   * <br>
   */
  private void writeFilterFcf()
  /*****************************************************************************
   *
   ****************************************************************************/
   {
     double dFcf;
      
     // Text that is not a number is not written to the model, and the field is reset from the
     // model. Values like "1e-3" and "NaN" are accepted by parseDouble.
     try
     {
       dFcf = Double.parseDouble(m_oTextFieldFilterFcf.getText());
     }
     catch (NumberFormatException oException)
     {
       readFilterFcf();
       return;
     }
      
     m_oScopeModel.updateChannelFilterFcf(m_iChannelNumber, dFcf);
     
     checkFilterSupported();
   }//end of writeFilterFcf
  
  
  /**
   * Populates combi box with controller parameters:<br>
   * - if "list all parameters" is false, then only single element parameters<br>
   *   whose storage type has flag 0x80 set are listed<br>
   * - if "list all parameters" is true, then all parameters are listed regardless<br>
   *   of the storage type and number of elements<br>
   * <br>
   */
  public void populateDlgparComboBox()
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int                                   iSize;
    int                                   iIndex;
    int                                   iStorageType;
    int                                   iNoOfElements;
    Vector                                oParameterNumbers;
    Integer                               oParameterNumber;
    IControllerParameter                  oControllerParameter;
    IDravaVik          oDravaVik;
    Vector                                oValues           = null;
    String                                strValue          = null;
    String                                strParameterName  = null;
    String                                strParameterLabel = null;
    Vector                                oShortList        = new Vector();
    
    //Debug
    m_oLogger.info("populateDlgparComboBox. - getListAllParams = " + m_oScopeModel.getListAllParams()); 

    oDravaVik = CDravaVik.getInstance();
    iSize = oDravaVik.getSize();
    oParameterNumbers = oDravaVik.getParameterNumbers();
    // Assumes getSize matches the length of getParameterNumbers. If the vector were shorter,
    // elementAt would throw.
    for (iIndex = 0;iIndex < iSize;iIndex++ )
    {
      //Get controller parameter and controller parameter number.
      oParameterNumber = (Integer)oParameterNumbers.elementAt(iIndex);
      oControllerParameter = oDravaVik.getParameter(oParameterNumber);
      
      if (m_oScopeModel.getListByParamName())
      {
        strParameterLabel = oControllerParameter.getName();
      }
      else
      {
        strParameterLabel = oControllerParameter.getComment();
      }

      if (m_oScopeModel.getListAllParams())
      {
        // List all parameters
        oShortList.add(new CSourceComboBoxItem(oParameterNumber, strParameterLabel));
      }
      else
      {
        iStorageType  = oControllerParameter.getStorageType();
        
        // Keep single element parameters whose storage type has flag 0x80 set
        if ( ( iStorageType & 0x80 ) != 0 )
        {
          iNoOfElements = oControllerParameter.getNoOfElements();
          if ( iNoOfElements == 1 )
          {
            //Add to the combo
            oShortList.add(new CSourceComboBoxItem(oParameterNumber, strParameterLabel));
          } 
        }
      }
    }
    
    //Sort the combo box items by name
    Collections.sort(oShortList, new CSourceComboBoxItemComparator());
    
    //Populate the combobox
    m_bEnableListeners = false;
    m_oComboBoxSource.removeAllItems();
    
    // The unchecked cast holds because every element added to the list above is a
    // CSourceComboBoxItem. Listeners stay off while the list is rebuilt, so removeAllItems and
    // addItem never write a source back to the model.
    for (CSourceComboBoxItem oSourceComboBoxItem :  (Vector<CSourceComboBoxItem>) oShortList)
    {
      m_oComboBoxSource.addItem(oSourceComboBoxItem);
    }
        
    m_bEnableListeners = true;
    
  } //end of populateDlgparComboBox

  /**
   * Comparator to order content of combi box by parameter name.<br>
   * <br>
   */
  private class CSourceComboBoxItemComparator implements Comparator<CSourceComboBoxItem>
  {
   /*
    * (non-Javadoc)
    * 
    * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
    */
    public int compare
      (
        CSourceComboBoxItem oSourceA, 
        CSourceComboBoxItem oSourceB
      )
    {
      // The comparison assumes every item has a non-null label. A parameter with a null name or
      // comment would throw here.
      return oSourceA.getParameterName().compareToIgnoreCase(oSourceB.getParameterName());
    }

    public boolean equals(CSourceComboBoxItem oSourceA)
    {
      // This method calls itself, so it recurses until a StackOverflowError. It does not override
      // Object.equals, because its parameter type differs.
      return equals(oSourceA);
    }
    
  }//end of CSourceComboBoxItemComparator class
 
  /**
   * Sets the selected combi box item - based on parameter number.<br>
   * <br>
   * @param iDlgparNo Parameter number
   */
  private void setDlgparComboBoxItem
  (
    int iDlgparNo
  )
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    int                            iItemCount;
    int                            iIndex;
    boolean                        bFound = false;
    
    iItemCount = m_oComboBoxSource.getItemCount();
    
    for (iIndex = 0; iIndex < iItemCount; iIndex++)
    {
      //Integer == int
      if (((CSourceComboBoxItem)m_oComboBoxSource.getItemAt(iIndex)).getParameterNumber() == iDlgparNo)
      {
        m_oComboBoxSource.setSelectedIndex(iIndex);
        bFound = true;
        break;
      }
    }
     
    // A source number that is not in the list leaves the previous selection as it was and shows an
    // error dialog. With a filtered list, this happens for any parameter that the filter drops.
    if (bFound == false)
    {
      JOptionPane.showMessageDialog(null,"Error: Could not determine channel source");
    }

  }//end of setDlgparComboBoxItem
  
  /**
   * Returns the parameter number of selected combi box item.<br>
   * <br>
   */
  private int getDlgparComboBoxItem() 
 /*****************************************************************************
  *
  ****************************************************************************/
  {
    // This throws a NullPointerException when the combo box is empty, because then nothing is
    // selected. That can happen when the filter leaves no parameters in the list.
    return ((CSourceComboBoxItem)m_oComboBoxSource.getSelectedItem()).getParameterNumber();
  }//end of getDlgparComboBoxItem 

  
  /**
   * Represents an item in the channel source combi box.<br>
   * <br>
   */
  private class CSourceComboBoxItem
  {
    private Integer             m_oParameterNumber;
    private String              m_strParameterName;
  
    /**
     * Returns item parameter number.<br>
     * <br>
     * @return Parameter Number
     */
    public Integer getParameterNumber()
    {
      return m_oParameterNumber;
    }//end of getParameterNumber
    
    /**
     * Returns item parameter name.<br>
     * <br>
     * @return Parameter Name
     */
    public String getParameterName()
    {
      return m_strParameterName;
    }//end of getParameterName

    /**
     * Creates an instance of Item.<br>
     * <br>
     * @param oParameterNumber Parameter number
     * @param strParameterName Parameter name
     */
    public CSourceComboBoxItem(Integer oParameterNumber, String strParameterName)
    {
      m_oParameterNumber = oParameterNumber;
      m_strParameterName = strParameterName;
    }
    
    /**
     * Returns the string to display in the combi box.<br>
     * <br>
     */
    public String toString()
    {
      return m_strParameterName;
    }
    
  }//end of CSourceComboBoxItem class 
  
}//end of CChannelPanel class
