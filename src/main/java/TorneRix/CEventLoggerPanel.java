/*
 * Displays a live table of controller events in a dockable panel, with toolbar buttons and a
 * matching popup menu that start and stop logging, clear the log and filter parameter read and
 * write events. Starting logging registers the panel with the event source, and each incoming
 * event passes through logEvent, which drops filtered events and hands the rest to the table model
 * on the Swing event thread. The model keeps the newest 600 events and formats values by looking
 * up each parameter's type. The panel also listens to the controller to forward address changes to
 * the tabbed pane, and onClose removes both registrations.
 */
package TorneRix;

import Controller.IController;
import Controller.IControllerStateListener;

import DravaVik.CDravaVik;
import DravaVik.IControllerParameter;

import EventLogger.CEvent;
import EventLogger.IEventLoggable;
import EventLogger.IEventLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class CEventLoggerPanel extends JPanel implements IEventLogger, IDockablePanel, IControllerStateListener {

	public IController getController() {
		return m_oController;
	}

	public String getNodeLabel() {
		return m_strLabel;
	}

	/**
	 * Returns a four-letter string, not a null reference.
	 */
	public String getIdentifier() {
		return "null";
	}

	public CEventLoggerPanel(Frame f, IEventLoggable _oEventLoggable, IController _oController, CUndockableTabbedPane _oUndockableTabbedPane, String _strLabel)
	{
		m_oEventLoggable = _oEventLoggable;
		m_oController = _oController;
		m_oUndockableTabbedPane = _oUndockableTabbedPane;
		m_strLabel = _strLabel;

		// Calls the private no-argument overload, not the inherited setLayout(LayoutManager).
		setLayout();
		createActions();
		createToolbar();
		createTable();
		createMenu();
		setSize(new Dimension(600,200));
		setVisible(true);
		setBackground(Color.green);

		// Puts the actions into the not-logging state, with stop disabled and start enabled,
		// before the start button is clicked below.
		detachEventLoggerFromEventLoggable();
		// This registration stays in place whether or not logging is running, and is removed only
		// in onClose.
		attachControllerStateListenerToController();

		addPopupListeners();

		// for initialisation
		m_oStartLoggingButton.doClick();
		// Each toggle starts unselected, so one click selects it and read and write events are
		// logged from the start; createMenu has already run, so the shared models tick the
		// matching menu items too.
		m_oLogReadButton.doClick();
		m_oLogWriteButton.doClick();
	}

	/**
	 * Events other than parameter read and write requests and replies are never filtered out and
	 * are always logged.
	 */
	public void logEvent(CEvent _oEvent)
	{
		// The filters read the toggle button models, which the popup check-box items share, so
		// changing either control changes the filter; all other event types fall through the
		// switch.
		switch(_oEvent.getEventType())
		{
			case CEvent.ET_PARAM_READ_REQUEST:
			case CEvent.ET_PARAM_READ_REPLY:
			{
				if(!m_oLogReadButton.getModel().isSelected())
				{
					return;
				}
				break;
			}
			case CEvent.ET_PARAM_WRITE_REQUEST:
			case CEvent.ET_PARAM_WRITE_REPLY:
			{
				if(!m_oLogWriteButton.getModel().isSelected())
				{
					return;
				}
				break;
			}
		}	

		// Events come from the driver proxy's reply thread; the table is updated on the event thread
		final CEvent oEvent = _oEvent;
		// Filtering runs on the caller's thread, while adding, trimming and scrolling run later on
		// the event thread in the order the events arrived.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_oEventLoggerTableModel.logEvent(oEvent);
			}
		});
	}

	/**
	 * Undoes both registrations made by this panel so neither the event source nor the controller
	 * calls it after it is closed.
	 */
	public void onClose()
	{
		detachEventLoggerFromEventLoggable();

		detachControllerStateListenerFromController();
	}

	/**
	 * Reads the controller's current address and passes it, together with this panel and its
	 * label, to the tabbed pane.
	 */
	public void onControllerAddressChange()
	{
		// obtain new address
		int iAddress = m_oController.getControllerAddress();

		m_oUndockableTabbedPane.onControllerAddressChange(this, iAddress, m_strLabel);
	}

	public void onControllerAccessLevelChange()
	{
		// ignored
	}

	private void attachControllerStateListenerToController()
	{
		m_oController.attachStateListener(this);
	}

	private void detachControllerStateListenerFromController()
	{
		m_oController.detachStateListener(this);
	}

	/**
	 * The vertical box stacks the toolbar row added in createToolbar above the table scroll pane
	 * added in createTable.
	 */
	private void setLayout()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Actions must exist before createToolbar and createMenu, since the button and menu item for
	 * each command share one action, and enabling or disabling it updates both.
	 */
	private void createActions()
	{
		m_oStartLoggingButtonAction = new StartLoggingButtonAction();
		m_oStopLoggingButtonAction = new StopLoggingButtonAction();
		m_oClearLogButtonAction = new ClearLogButtonAction();
	}

	private void createToolbar()
	{
		m_oToolBar = new JToolBar();
		m_oToolBar.setLayout(new BoxLayout(m_oToolBar, BoxLayout.X_AXIS));

		// -------------------------------------------------------------------------------------------------------------------------
		Image iconImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("startlog.gif"));
		m_oStartLoggingButton = new JButton();
		// The custom model lets the start button be drawn held down while logging is running.
		m_oStartLoggingButton.setModel( new CStartLoggingButtonModel() );
		m_oStartLoggingButton.setMaximumSize(new Dimension(50,50));
		m_oStartLoggingButton.setAction(m_oStartLoggingButtonAction);
		// Tooltip and icon come after setAction because installing an action copies its properties
		// onto the button, and these actions define none, which would clear values set earlier.
		m_oStartLoggingButton.setToolTipText("Start Logging");
		m_oStartLoggingButton.setIcon( new ImageIcon(iconImage) );
		m_oToolBar.add(m_oStartLoggingButton);

		// -------------------------------------------------------------------------------------------------------------------------
		iconImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("stoplog.gif"));
		m_oStopLoggingButton = new JButton();
		m_oStopLoggingButton.setAction(m_oStopLoggingButtonAction);
		m_oStopLoggingButton.setToolTipText("Stop Logging");
		m_oStopLoggingButton.setIcon( new ImageIcon(iconImage) );
		m_oToolBar.add(m_oStopLoggingButton);

		// -------------------------------------------------------------------------------------------------------------------------
		iconImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("clearlog.gif"));
		JButton oButton = new JButton();
		oButton.setAction(m_oClearLogButtonAction);
		oButton.setToolTipText("Clear Log");
		oButton.setIcon( new ImageIcon(iconImage) );
		m_oToolBar.add(oButton);

		// -------------------------------------------------------------------------------------------------------------------------
		iconImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("logread.gif"));
		// The toggle buttons have no action; logEvent reads their selected state directly.
		m_oLogReadButton = new JToggleButton();
		m_oLogReadButton.setMaximumSize(new Dimension(50,50));
		m_oLogReadButton.setToolTipText("Log Read Parameter");
		m_oLogReadButton.setIcon( new ImageIcon(iconImage) );
		m_oToolBar.add(m_oLogReadButton);

		// -------------------------------------------------------------------------------------------------------------------------
		iconImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("logwrite.gif"));
		m_oLogWriteButton = new JToggleButton();
		m_oLogWriteButton.setMaximumSize(new Dimension(50,50));
		m_oLogWriteButton.setToolTipText("Log Write Parameter");
		m_oLogWriteButton.setIcon( new ImageIcon(iconImage) );
		m_oToolBar.add(m_oLogWriteButton);

		// -------------------------------------------------------------------------------------------------------------------------
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.add(m_oToolBar);

		add(p);
	}

	/**
	 * Reports pressed and armed while m_bPushed is set, so a plain JButton looks held down during
	 * logging; once cleared, normal mouse handling decides again.
	 */
	private class CStartLoggingButtonModel extends DefaultButtonModel {

		public CStartLoggingButtonModel() {
		}

		public boolean isPressed()
		{
			if(m_bPushed)
			{
				return true;
			}

			return super.isPressed();
		}

		public boolean isArmed()
		{
			if(m_bPushed)
			{
				return true;
			}

			return super.isArmed();
		}

		/**
		 * Fires no change event of its own.
		 */
		public void setPushed(boolean _bPushed)
		{
			m_bPushed = _bPushed;
		}

		private boolean m_bPushed = false;

		private static final long serialVersionUID = 1L;
	}

	private class StartLoggingButtonAction extends AbstractAction {
		public StartLoggingButtonAction() {
		}

		/**
		 * Attaching disables this action and enables stop, so start cannot run twice in a row from
		 * the button or the menu.
		 */
		public void actionPerformed(ActionEvent e) {
			attachEventLoggerToEventLoggable();

			((CStartLoggingButtonModel)m_oStartLoggingButton.getModel()).setPushed(true);
		}

		private static final long serialVersionUID = 1L;
	}

	private class StopLoggingButtonAction extends AbstractAction {
		public StopLoggingButtonAction() {
		}

		/**
		 * Mirrors the start action: detaches, swaps which action is enabled and releases the
		 * held-down look.
		 */
		public void actionPerformed(ActionEvent e) {
			detachEventLoggerFromEventLoggable();

			((CStartLoggingButtonModel)m_oStartLoggingButton.getModel()).setPushed(false);
		}

		private static final long serialVersionUID = 1L;
	}

	private class ClearLogButtonAction extends AbstractAction {
		public ClearLogButtonAction() {
		}

		/**
		 * Empties only the displayed rows; logging and filter states stay as they are.
		 */
		public void actionPerformed(ActionEvent e) {
			m_oEventLoggerTableModel.clearTable();
		}

		private static final long serialVersionUID = 1L;
	}

	private void createTable()
	{
		m_oEventLoggerTableModel = new CEventLoggerTableModel();
		m_oTable = new JTable(m_oEventLoggerTableModel);
		
		JTableHeader header = m_oTable.getTableHeader();
		// Fixed column order keeps view columns equal to the model indices used in getValueAt.
		header.setReorderingAllowed(false);
		
		m_oScrollPane = new JScrollPane(m_oTable);
		add(m_oScrollPane);
	}

	/**
	 * The popup menu shares actions and toggle models with the toolbar rather than holding state
	 * of its own, so both controls always show the same state.
	 */
	private void createMenu()
	{
		m_oPopupMenu = new JPopupMenu();

		m_oMenuAction = new JMenu("Action");
		m_oMenuAction.setMnemonic(KeyEvent.VK_A);
		m_oPopupMenu.add(m_oMenuAction);

		// -------------------------------------------------------------------------
		m_oMenuItemStartLogging = new JMenuItem();

		// -------------------------------------------------------------------------
		m_oMenuItemStopLogging = new JMenuItem();

		// -------------------------------------------------------------------------
		m_oMenuItemLogRead = new JCheckBoxMenuItem();


		// -------------------------------------------------------------------------
		m_oMenuItemLogWrite = new JCheckBoxMenuItem();

		// -------------------------------------------------------------------------
		m_oMenuItemClearLog = new JMenuItem();

		// -------------------------------------------------------------------------

		m_oMenuAction.add(m_oMenuItemStartLogging);
		m_oMenuAction.add(m_oMenuItemStopLogging);
		m_oMenuAction.add(m_oMenuItemLogRead);
		m_oMenuAction.add(m_oMenuItemLogWrite);
		m_oMenuAction.add(m_oMenuItemClearLog);

		// -------------------------------------------------------------------------

		m_oMenuItemStartLogging.setAction(m_oStartLoggingButtonAction);

		m_oMenuItemStopLogging.setAction(m_oStopLoggingButtonAction);

		// All item texts are assigned further down, after the setAction calls, because installing
		// an action copies its empty name onto the item and would clear earlier text.
		m_oMenuItemClearLog.setAction(m_oClearLogButtonAction);

		// One shared model makes the check mark and the toolbar toggle a single state, which
		// logEvent reads.
		m_oMenuItemLogRead.setModel(m_oLogReadButton.getModel());

		m_oMenuItemLogWrite.setModel(m_oLogWriteButton.getModel());

		// -------------------------------------------------------------------------

		m_oMenuItemStartLogging.setText("Start Logging");

		m_oMenuItemStopLogging.setText("Stop Logging");

		m_oMenuItemLogRead.setText("Log Read Parameter");

		m_oMenuItemLogWrite.setText("Log Write Parameter");

		m_oMenuItemClearLog.setText("Clear Log");
	}

	/**
	 * Registers this panel for events, then enables only the stop action.
	 */
	private void attachEventLoggerToEventLoggable()
	{
		m_oEventLoggable.attachEventLogger(this);

		m_oStartLoggingButtonAction.setEnabled(false);
		m_oStopLoggingButtonAction.setEnabled(true);
	}

	/**
	 * Unregisters this panel, then enables only the start action; the constructor calls it before
	 * any attach to set the initial state.
	 */
	private void detachEventLoggerFromEventLoggable()
	{
		m_oEventLoggable.detachEventLogger(this);

		m_oStartLoggingButtonAction.setEnabled(true);
		m_oStopLoggingButtonAction.setEnabled(false);
	}

	/**
	 * The same listener is added to the panel, table and scroll pane so a popup click over any
	 * visible area opens the menu.
	 */
	private void addPopupListeners()
	{
		CPopupListener oPopupListener = new CPopupListener();
		addMouseListener(oPopupListener);
		m_oTable.addMouseListener(oPopupListener);
		m_oScrollPane.addMouseListener(oPopupListener);
	}

	private class CPopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Checked on both press and release because platforms differ on which of the two is the
		 * popup trigger.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				m_oPopupMenu.show(e.getComponent(),
						e.getX(), e.getY());
			}
		}
	}

	/**
	 * Looks up the number in the CDravaVik singleton and returns the parameter's declared type,
	 * with TYPE_UNKNOWN as the fallback when no entry is found.
	 */
	private int getParameterType(int _iNumber)
	{
		Integer oNumber = new Integer(_iNumber);
		IControllerParameter param = CDravaVik.getInstance().getParameter(oNumber);
    	
		// unknown parameters are reported with TYPE_UNKNOWN
		if(param == null)
		{
			// TYPE_UNKNOWN is never TYPE_STRING, so values of unknown parameters are joined with commas.
			return IControllerParameter.TYPE_UNKNOWN;
		}

		return param.getType();
	}

	/**
	 * Called by the table model on the event thread just before it fires its change, so the
	 * maximum read here is the scroll bar's current one.
	 */
	private void scrollToEnd()
	{
		JScrollBar v = m_oScrollPane.getVerticalScrollBar();
		int imax = v.getMaximum();

		// A failure is printed instead of propagated so the event is still added and the table
		// still refreshes.
		try {
			v.setValue(imax);
		} catch (Exception ex) {
			System.out.println("CEventLoggerPanel::scrollToEnd - Exception");
			ex.printStackTrace();
		}
	}

	private class CEventLoggerTableModel extends AbstractTableModel {

		public CEventLoggerTableModel() {
			super();
			m_oEvents = new Vector<CEvent>();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getRowCount() {
			return m_oEvents.size();
		}

		public int getColumnCount() {
			return 6;
		}

		/**
		 * Rows past the end yield null; columns 0 to 5 follow m_oaColumnNames and any other index
		 * shows "N/A".
		 */
		public Object getValueAt(int row, int column) {
			String strValue = null;

			if(row >= m_oEvents.size())
			{
				return strValue;
			}

			CEvent oEvent = m_oEvents.get(row);
			switch (column) {
			case 0:
				strValue = oEvent.getEventTypeString();
				break;
			case 1:
				strValue = oEvent.getName();
				break;
			case 2:
				strValue = oEvent.getNumber();
				break;
			// Values of TYPE_STRING are joined as is and all others with commas, for example
			// {"1","2","3"} gives "123" or "1,2,3"; the event number must be a decimal integer
			// string, since parseInt throws otherwise.
			case 3: 
				{
					String[] strings = oEvent.getValueStrings();

					if(strings == null)
					{
						strValue = "N/A";
						break;
					}

					// lookup parameter type
					int iParamNum = Integer.parseInt(oEvent.getNumber());
					int iType = getParameterType(iParamNum);

					// values of TYPE_STRING are joined without separators
					int iEntries = strings.length;
					// An empty value array leaves the cell as an empty string, unlike a null
					// array, which shows "N/A".
					strValue = "";
					for(int iIndex = 0; iIndex < iEntries; iIndex++)
					{
						strValue = strValue + strings[iIndex];
						if((iIndex < iEntries - 1) && (iType != IControllerParameter.TYPE_STRING))
						{
							strValue = strValue + ",";
						}
					}
					break;
				}
			case 4:
				strValue = oEvent.getStatus();
				break;
			case 5:
				strValue = oEvent.getDate();
				break;
			default:
				strValue = "N/A";
				break;
			}

			return strValue;
		}

		public String getColumnName(int col) {
			return m_oaColumnNames[col];
		}

		/**
		 * Appends first and trims afterwards, so the list never holds more than 600 events: the
		 * 601st event removes row 0 and the table keeps events 2 to 601.
		 */
		public void logEvent(CEvent _oEvent)
		{
			m_oEvents.addElement(_oEvent);

			// only keep the last 600 logged events in the log
			if(m_oEvents.size() > 600)
			{
				// Removing from the front of a Vector shifts every remaining element, which costs
				// up to 600 moves per event once the limit is reached.
				m_oEvents.remove(0);
			}

			// auto scroll
			scrollToEnd();

			// A whole-table change event makes the JTable reread every row, covering both the
			// append and any removal at the front.
			fireTableChanged(new TableModelEvent(this));
		}

		public void clearTable()
		{
			// Fires the same whole-table change so the view drops all rows at once.
			m_oEvents.clear();
			fireTableChanged(new TableModelEvent(this));
		}

		/**
		 * Read and changed only from the event thread, through logEvent's invokeLater and the
		 * clear action.
		 */
		Vector<CEvent> m_oEvents = null;
		String[] m_oaColumnNames =  {"Event Type", "Name", "Number", "Value", "Status", "Timestamp"};

		private static final long serialVersionUID = 1L;
	}

	private JToolBar m_oToolBar;
	private JPopupMenu m_oPopupMenu;

	private JMenu m_oMenuAction;
	private JMenu m_oMenuOptions;

	private JMenuItem m_oMenuItemStartLogging;
	private JMenuItem m_oMenuItemStopLogging;
	private JCheckBoxMenuItem m_oMenuItemLogRead;
	private JCheckBoxMenuItem m_oMenuItemLogWrite;
	private JMenuItem m_oMenuItemClearLog;

	private CEventLoggerTableModel m_oEventLoggerTableModel;
	private JTable m_oTable;
	private JScrollPane m_oScrollPane;

	private IEventLoggable m_oEventLoggable;

	private IController m_oController;
	private CUndockableTabbedPane m_oUndockableTabbedPane;
	private String m_strLabel;

	private JButton m_oStartLoggingButton;
	private JButton m_oStopLoggingButton;
	/**
	 * The selected state of these toggle models decides which parameter read and write events
	 * logEvent keeps.
	 */
	private JToggleButton m_oLogReadButton;
	private JToggleButton m_oLogWriteButton;

	private StartLoggingButtonAction m_oStartLoggingButtonAction;
	private StopLoggingButtonAction m_oStopLoggingButtonAction;
	private ClearLogButtonAction m_oClearLogButtonAction;

	private static final long serialVersionUID = 1L;
}
