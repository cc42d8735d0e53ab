/*
 * Builds a modal Swing dialog for choosing the analog-output channel source of a drive controller.
 * The rows it shows depend on the controller name read from the application options registry. The
 * constructor only stores the scope model. initialise must be called next: it builds the
 * fixed-position components, centres the dialog, attaches listeners and finally shows it. Showing
 * the dialog triggers a read of parameter 4016 through the combo box control. Closing with the
 * Close button or the window's close box asks the scope model to update its parameters from the
 * controller.
 */
package Custom;

import Controller.IController;

import TorneRix.CApplicationOptionsRegistry;
import TorneRix.CUndockableTabbedPane;
import TorneRix.Controls.CComboBoxControl;
import TorneRix.Controls.CMacroButtonControl;
import TorneRix.ScopeMicroDS.IScopeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CDS2000ChannelSourceDialog extends JDialog {

	private final int ID_READRPMMOT = 1;
	private final int ID_READTGLMOT = 2;

	/**
	 * Owner frame stored by initialise; used only to centre the dialog over it.
	 */
	private Frame			m_oFrameOwner;

	/**
	 * Supplied at construction and used only when the dialog closes, to refresh parameters from
	 * the controller.
	 */
	private IScopeModel		m_oScopeModel;

	/**
	 * Null until initialise runs; every macro button and the combo box receive it when they are
	 * created, so it must be set before createButtons.
	 */
	private IController		m_oController;

	private CUndockableTabbedPane	m_oUndockableTabbedPane;

	// Definition na du Labels.
	//
	private JLabel					m_oLabelChannelSource;

	/**
	 * The labels and macro buttons below are created only for the rows the current controller name
	 * selects; the others stay null.
	 */
	private JLabel					m_oLabelSpeedReference;
	private JLabel					m_oLabelCurrentReference;
	private JLabel					m_oLabelBusVoltage;
	private JLabel					m_oLabelTacho;
	private JLabel					m_oLabelAnalogOut;
	private JLabel					m_oLabelStatorRms;

	private CMacroButtonControl		m_oMacroButtonControlSpeedReference;
	private CMacroButtonControl		m_oMacroButtonControlCurrentReference;
	private CMacroButtonControl		m_oMacroButtonControlBusVoltage;
	private CMacroButtonControl		m_oMacroButtonControlTacho;
	private CMacroButtonControl		m_oMacroButtonControlStatorRms;
	/**
	 * Unlike the macro buttons, this combo box is created for every controller name, and readAll
	 * relies on that.
	 */
	private CComboBoxControl		m_oComboBoxControlAnalogOut;

	private JButton					m_oButtonReadAll;
	private JButton					m_oButtonClose;

	private static final long serialVersionUID = 1L;

	/**
	 * The dialog title is always "Channel Source", and the third argument to super makes the
	 * dialog modal. No components are built here; that waits for initialise.
	 */
	public CDS2000ChannelSourceDialog(Frame oFrame, String sTitle, IScopeModel oScopeModel) {
		super(oFrame, "Channel Source", true);

		m_oScopeModel = oScopeModel;
	}

	/**
	 * The order of steps matters. The controller is stored first because createButtons passes it
	 * to each control. setLocationRelativeTo comes after the pack inside createButtons, so the
	 * final size is known when centring. Listeners are added before setVisible so that
	 * componentShown fires readAll. Because the dialog is modal, setVisible(true) blocks the
	 * caller until the dialog is hidden or disposed.
	 */
	public void initialise(Frame oFrameOwner, IController oController) {
		m_oFrameOwner = oFrameOwner;
		m_oController = oController;

		createButtons();

		setLocationRelativeTo(m_oFrameOwner);

		addComponentListeners();
		addActionListeners();
		addWindowListener();

		setVisible(true);
	}

	/**
	 * Uses a null layout, so every component is placed with absolute bounds inside a 404 by 250
	 * preferred-size panel. Macro rows sit at y = 43, 73, 103 and 133, 30 pixels apart. The
	 * analog-out row is fixed at y = 163 and the buttons at y = 213. For example, DS2000VF fills
	 * only y = 43 and 73, leaving the gap above the analog-out row empty.
	 */
	private void createButtons() {
		String sControllerName = getControllerName();

		JPanel oContentPane = new JPanel();
		oContentPane.setPreferredSize(new Dimension(404, 250));
		oContentPane.setLayout(null);

		m_oLabelChannelSource = new JLabel("Channel Source", SwingConstants.CENTER);
		oContentPane.add(m_oLabelChannelSource);
		m_oLabelChannelSource.setBounds(15, 10, 374, 25);
		m_oLabelChannelSource.setOpaque(true);
		m_oLabelChannelSource.setBackground(Color.orange);

		m_oLabelAnalogOut = new JLabel();
		oContentPane.add(m_oLabelAnalogOut);
		m_oLabelAnalogOut.setText("Channel Source (Analog Out)");
		m_oLabelAnalogOut.setBounds(15, 163, 249, 25);

		// Read once and handed to every macro button, each paired with its own macro file name.
		String sDirectoryName = CApplicationOptionsRegistry.getInstance().getActiveMacroDirectory();

		// Names match exactly and case-sensitively; DS2000 and MicroDS share the same four rows. A
		// name matching no branch adds no macro rows, leaving only the analog-out row and the
		// buttons. A null controller name throws NullPointerException here.
		if (sControllerName.equals("DS2000") || sControllerName.equals("MicroDS")) {
			m_oLabelSpeedReference = new JLabel();
			oContentPane.add(m_oLabelSpeedReference);
			m_oLabelSpeedReference.setText("Speed Reference [10V/Velmax]");
			m_oLabelSpeedReference.setBounds(15, 43, 249, 25);

			m_oMacroButtonControlSpeedReference = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut2.txt");
			oContentPane.add(m_oMacroButtonControlSpeedReference);
			m_oMacroButtonControlSpeedReference.setBounds(276, 43, 108, 25);

			m_oLabelCurrentReference = new JLabel();
			oContentPane.add(m_oLabelCurrentReference);
			m_oLabelCurrentReference.setText("Current Reference [10V/Imax]");
			m_oLabelCurrentReference.setBounds(15, 73, 249, 25);

			m_oMacroButtonControlCurrentReference = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut4.txt");
			oContentPane.add(m_oMacroButtonControlCurrentReference);
			m_oMacroButtonControlCurrentReference.setBounds(276, 73, 108, 25);

			m_oLabelBusVoltage = new JLabel();
			oContentPane.add(m_oLabelBusVoltage);
			m_oLabelBusVoltage.setText("Bus Voltage [10V/100V]");
			m_oLabelBusVoltage.setBounds(15, 103, 249, 25);

			m_oMacroButtonControlBusVoltage = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut14.txt");
			oContentPane.add(m_oMacroButtonControlBusVoltage);
			m_oMacroButtonControlBusVoltage.setBounds(276, 103, 108, 25);

			m_oLabelTacho = new JLabel();
			oContentPane.add(m_oLabelTacho);
			m_oLabelTacho.setText("Tacho [Maxspeed/Scale]");
			m_oLabelTacho.setBounds(15, 133, 249, 25);

			m_oMacroButtonControlTacho = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut15.txt");
			oContentPane.add(m_oMacroButtonControlTacho);
			m_oMacroButtonControlTacho.setBounds(276, 133, 108, 25);
		} else if (sControllerName.equals("DS2000Macro")) {
			m_oLabelCurrentReference = new JLabel();
			oContentPane.add(m_oLabelCurrentReference);
			m_oLabelCurrentReference.setText("Current Reference [10V/Imax]");
			m_oLabelCurrentReference.setBounds(15, 43, 249, 25);

			m_oMacroButtonControlCurrentReference = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut4.txt");
			oContentPane.add(m_oMacroButtonControlCurrentReference);
			m_oMacroButtonControlCurrentReference.setBounds(276, 43, 108, 25);

			m_oLabelBusVoltage = new JLabel();
			oContentPane.add(m_oLabelBusVoltage);
			m_oLabelBusVoltage.setText("Bus Voltage [10V/100V]");
			m_oLabelBusVoltage.setBounds(15, 73, 249, 25);

			m_oMacroButtonControlBusVoltage = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut14.txt");
			oContentPane.add(m_oMacroButtonControlBusVoltage);
			m_oMacroButtonControlBusVoltage.setBounds(276, 73, 108, 25);

			m_oLabelTacho = new JLabel();
			oContentPane.add(m_oLabelTacho);
			m_oLabelTacho.setText("Tacho [Maxspeed/Scale]");
			m_oLabelTacho.setBounds(15, 103, 249, 25);

			m_oMacroButtonControlTacho = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut15.txt");
			oContentPane.add(m_oMacroButtonControlTacho);
			m_oMacroButtonControlTacho.setBounds(276, 103, 108, 25);
		} else if (sControllerName.equals("DS2000VF")) {
			m_oLabelBusVoltage = new JLabel();
			oContentPane.add(m_oLabelBusVoltage);
			m_oLabelBusVoltage.setText("Bus Voltage [10V/100V]");
			m_oLabelBusVoltage.setBounds(15, 43, 249, 25);

			m_oMacroButtonControlBusVoltage = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut14.txt");
			oContentPane.add(m_oMacroButtonControlBusVoltage);
			m_oMacroButtonControlBusVoltage.setBounds(276, 43, 108, 25);

			m_oLabelStatorRms = new JLabel();
			oContentPane.add(m_oLabelStatorRms);
			m_oLabelStatorRms.setText("Stator RMS Current");
			m_oLabelStatorRms.setBounds(15, 73, 249, 25);

			m_oMacroButtonControlStatorRms = new CMacroButtonControl(m_oController, "Select", sDirectoryName, "MacroAnalogOut16.txt");
			oContentPane.add(m_oMacroButtonControlStatorRms);
			m_oMacroButtonControlStatorRms.setBounds(276, 73, 108, 25);
		}

		// Created for every controller name, at the same x position and width as the macro buttons
		// so the columns line up.
		m_oComboBoxControlAnalogOut = new CComboBoxControl(m_oController, "Read");
		oContentPane.add(m_oComboBoxControlAnalogOut);
		m_oComboBoxControlAnalogOut.setBounds(276, 163, 108, 25);
		Integer oParamNumber = new Integer(4016);
		// Ties this control to parameter 4016; readAll later reads this parameter through the
		// control.
		m_oComboBoxControlAnalogOut.setParameterNumber(oParamNumber);

		// Runs after the parameter number is set; the entries added depend on the controller name.
		populateAnalogOutComboBox();

		m_oButtonReadAll = new JButton("Read All");
		oContentPane.add(m_oButtonReadAll);
		m_oButtonReadAll.setBounds(92, 213, 100, 25);

		m_oButtonClose = new JButton("Close");
		oContentPane.add(m_oButtonClose);
		m_oButtonClose.setBounds(210, 213, 100, 25);

		this.getContentPane().add(oContentPane);

		// Sizes the dialog around the panel's preferred size, which a null layout would otherwise
		// leave at zero.
		pack();
	}

	/**
	 * Queries the registry on every call, so createButtons and populateAnalogOutComboBox each read
	 * the name separately.
	 */
	private String getControllerName() {
		String sName = CApplicationOptionsRegistry.getInstance().getControllerName();

		return sName;
	}

	/**
	 * Each item pairs a string key, numbered consecutively from "0", with a display text. The same
	 * text maps to different keys per controller: "Bus Voltage" is "13" for DS2000 and MicroDS,
	 * "3" for DS2000VF and "11" for DS2000Macro. An unrecognised controller name leaves the combo
	 * box empty.
	 */
	private void populateAnalogOutComboBox() {
		String sControllerName = getControllerName();

		if (sControllerName.equals("DS2000")) {
			m_oComboBoxControlAnalogOut.addComboBoxItem("0", "Zero Setting Analog Out");
			m_oComboBoxControlAnalogOut.addComboBoxItem("1", "Speed Reference");
			m_oComboBoxControlAnalogOut.addComboBoxItem("2", "Speed Error");
			m_oComboBoxControlAnalogOut.addComboBoxItem("3", "Current Ref.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("4", "ILimit");
			m_oComboBoxControlAnalogOut.addComboBoxItem("5", "U Phase El.Pos.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("6", "V Phase El.Pos.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("7", "U Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("8", "V Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("9", "U Phase B.E.M.F.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("10", "V Phase B.E.M.F.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("11", "U Phase Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("12", "V Phase Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("13", "Bus Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("14", "Tacho");
		} else if (sControllerName.equals("MicroDS")) {
			m_oComboBoxControlAnalogOut.addComboBoxItem("0", "Zero Setting Analog Out");
			m_oComboBoxControlAnalogOut.addComboBoxItem("1", "Speed Reference");
			m_oComboBoxControlAnalogOut.addComboBoxItem("2", "Speed Error");
			m_oComboBoxControlAnalogOut.addComboBoxItem("3", "Current Ref.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("4", "ILimit");
			m_oComboBoxControlAnalogOut.addComboBoxItem("5", "U Phase El.Pos.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("6", "V Phase El.Pos.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("7", "U Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("8", "V Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("9", "U Phase B.E.M.F.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("10", "V Phase B.E.M.F.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("11", "U Phase Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("12", "V Phase Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("13", "Bus Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("14", "Tacho");
		} else if (sControllerName.equals("DS2000VF")) {
			m_oComboBoxControlAnalogOut.addComboBoxItem("0", "Zero Setting Analog Out");
			m_oComboBoxControlAnalogOut.addComboBoxItem("1", "U Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("2", "V Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("3", "Bus Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("4", "Stator RMS Cur.");
		} else if (sControllerName.equals("DS2000Macro")) {
			m_oComboBoxControlAnalogOut.addComboBoxItem("0", "Zero Setting Analog Out");
			m_oComboBoxControlAnalogOut.addComboBoxItem("1", "Current Ref.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("2", "ILimit");
			m_oComboBoxControlAnalogOut.addComboBoxItem("3", "U Phase El.Pos.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("4", "V Phase El.Pos.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("5", "U Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("6", "V Phase Det. Cur.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("7", "U Phase B.E.M.F.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("8", "V Phase B.E.M.F.");
			m_oComboBoxControlAnalogOut.addComboBoxItem("9", "U Phase Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("10", "V Phase Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("11", "Bus Voltage");
			m_oComboBoxControlAnalogOut.addComboBoxItem("12", "Tacho");
		}
	}

	private void addComponentListeners() {
		this.addComponentListener(new CComponentListener());
	}

	/**
	 * componentShown fires when the dialog becomes visible, so the current value is read on
	 * opening without pressing Read All.
	 */
	private class CComponentListener extends ComponentAdapter {
		public void componentShown(ComponentEvent oComponentEvent) {
			readAll();
		}
	}

	private void addActionListeners() {
		m_oButtonReadAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent oActionEvent) {
				readAll();
			}
		});

		// The model is refreshed before dispose, so it reflects any selections made in the dialog
		// once the dialog is gone.
		m_oButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent oActionEvent) {
				// Update parameters on close.
				//
				m_oScopeModel.updateParametersFromController();

				dispose();
			}
		});
	}

	/**
	 * Covers the window close box, which bypasses the Close button. With JDialog's default close
	 * operation the window is then hidden rather than disposed.
	 */
	private void addWindowListener() {
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_oScopeModel.updateParametersFromController();
			}
		});
	}

	/**
	 * Reads only the combo box's parameter; the macro buttons are not read here.
	 */
	private void readAll() {
		m_oComboBoxControlAnalogOut.executeReadRequest();
	}

}
