/*
 * Settings dialog for a terminal's host, port, timeout in milliseconds and start-booking flag,
 * kept as string properties of the terminal's Config. createForm lays out the inputs and buttons
 * and ends by calling fillFields, which replaces the field defaults with stored values or clears
 * them. handleOk copies the inputs back into the config, saves it and disposes the dialog. Any
 * exception is logged and shown, and the dialog stays open.
 */
package gui.dialog;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

import util.Config;

public class SpeedwayTerminalOptionEditor extends TerminalOptionEditor {

	private LabeledTextField hostInput;
	private LabeledTextField portInput;
	private LabeledTextField timeoutInput;
	private LabeledCheckBox startFlagInput;

	/**
	 * One label width for all rows, so the inputs start in the same column.
	 */
	private final int labelWidth = 100;
	
	
	public SpeedwayTerminalOptionEditor() {
		super("Einstellungen");

		setSize(260,220);
	}
	
	public void createForm() {
		setLayout(new BorderLayout());
		
		// Main Panel
		JPanel MainPanel = new JPanel();

		MainPanel.setLayout(new VerticalLayout());
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
				
		hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
		MainPanel.add(hostInput);

		// These defaults only last until fillFields runs at the end of createForm.
		portInput = new LabeledTextField("Port:", "2101", 10, labelWidth);
		MainPanel.add(portInput);

		timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
		MainPanel.add(timeoutInput);

		// The caption goes on the checkbox rather than the label, which stays empty to keep the
		// alignment.
		startFlagInput = new LabeledCheckBox("", false, labelWidth);
		startFlagInput.getCheckBox().setText("Startbuchung");
		MainPanel.add(startFlagInput);
		
		add(MainPanel);
		
		// Button panel
		JPanel	ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());
		
		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");

		HelpButton.setEnabled(false);
		
		// OkButton is not declared in this class, so it comes from the superclass.
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);
		
		OkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleOk();
				}
		});

		CancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleCancel();
				}
		});

		add(ButtonPanel, BorderLayout.SOUTH);
		
		// Called last, because it needs the input fields built above.
		fillFields();
	}

	@Override
	public void fillFields() {
		logger.debug("fillFields");
		Config conf = null;
		try {
			try {
				// A NullPointerException from a missing profile or terminal is ignored. conf stays
				// null, and all fields are emptied.
				conf = getProfile().getTerminal().getConfig();
			} catch (NullPointerException npe) {
			}
			
			if (conf == null) {
				hostInput.getTextField().setText("");
				portInput.getTextField().setText("");
				timeoutInput.getTextField().setText("");
				startFlagInput.getCheckBox().setSelected(false);
			} else {
				hostInput.getTextField().setText(conf.getProperty("Host"));
				portInput.getTextField().setText(conf.getProperty("Port"));
				timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
				// Calling equalsIgnoreCase on the "Y" literal means a null StartFlag leaves the
				// box unchecked instead of throwing.
				startFlagInput.getCheckBox().setSelected("Y".equalsIgnoreCase(conf.getProperty("StartFlag")));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	@Override
	public void handleOk() {
		try {
			// A missing profile or terminal here is not caught separately. It ends in the catch
			// below, which shows the error.
			Config config = getProfile().getTerminal().getConfig();
			config.setProperty("Host", hostInput.getTextField().getText());
			config.setProperty("Port", portInput.getTextField().getText());
			// Text is stored unparsed, so the config holds whatever the user typed.
			config.setProperty("Timeout", timeoutInput.getTextField().getText());
			// Stored as "Y" or "N", matching the check in fillFields.
			if (startFlagInput.getCheckBox().isSelected()) {
				config.setProperty("StartFlag", "Y");
			} else {
				config.setProperty("StartFlag", "N");
			}
			// dispose follows saveConfig, so a failed save keeps the dialog open with the user's
			// input.
			config.saveConfig();
			dispose();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Closes without writing anything to the config.
	 */
	public void handleCancel() {
		dispose();
	}

}
