/*
 * Edits the connection settings of the terminal attached to the inherited profile: host, port,
 * timeout in milliseconds and a start-booking flag. createForm builds the fields and then calls
 * fillFields, which loads them from the terminal's Config or clears them when no terminal is
 * associated. handleOk writes the values back into that same Config, saves it and closes the
 * dialog. The flag is stored as "Y" or "N".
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

/**
 * Einstellungen.
 */
public class TimeTouchTerminalOptionEditor extends TerminalOptionEditor {
	
	private LabeledTextField hostInput;
	private LabeledTextField portInput;
	private LabeledTextField timeoutInput;
	private LabeledCheckBox startFlagInput;

	/**
	 * Shared label width so the four rows line up in one column.
	 */
	private final int labelWidth = 100;
	
	public TimeTouchTerminalOptionEditor() {
		super("Einstellungen");
		setSize(260, 220);
	}

	/* (non-Javadoc)
	 * @see gui.dialog.TerminalOptionEditor#createForm()
	 */
	public void createForm() {

		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5, 5),
						BorderFactory.createEtchedBorder()), 
						BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
		mainPanel.add(hostInput);
		// These defaults are overwritten by fillFields, which runs at the end of createForm,
		// unless it fails before reaching the fields.
		portInput = new LabeledTextField("Port:", "2101", 10, labelWidth);
		mainPanel.add(portInput);
		timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
		mainPanel.add(timeoutInput);
		// The label is left empty and the checkbox's own text carries "Startbuchung", so the box
		// stays aligned under the text fields.
		startFlagInput = new LabeledCheckBox("", false, labelWidth);
		startFlagInput.getCheckBox().setText("Startbuchung");
		mainPanel.add(startFlagInput);

		add(mainPanel);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");// noch ohne Funktion
		helpButton.setEnabled(false);
		// OkButton is inherited from TerminalOptionEditor; only its placement and listener are set
		// up here.
		buttonPanel.add(OkButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		OkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleOk();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		add(buttonPanel, BorderLayout.SOUTH);

		// Must come after every field has been created, since fillFields writes into all four of
		// them.
		fillFields();
		
	}
	
	/* (non-Javadoc)
	 * @see gui.dialog.TerminalOptionEditor#fillFields()
	 */
	public void fillFields() {
		logger.debug("fillFields");
		Config conf = null;
		try {

			// A null profile or terminal raises a NullPointerException here, which is swallowed,
			// so conf stays null and the fields are cleared.
			try {
				conf = getProfile().getTerminal().getConfig();
			} catch (NullPointerException npe) {
				// noch kein Terminal assoziiert
			}
			if (conf == null) {
				// keine neuen Default-Daten
				hostInput.getTextField().setText("");
				portInput.getTextField().setText("");
				timeoutInput.getTextField().setText("");
				startFlagInput.getCheckBox().setSelected(false);
			} else {
				hostInput.getTextField().setText(conf.getProperty("Host"));
				portInput.getTextField().setText(conf.getProperty("Port"));
				timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
				// The box is checked only for "Y" in any letter case; anything else leaves it
				// unchecked, matching the "Y"/"N" that handleOk writes.
				startFlagInput.getCheckBox().setSelected(conf.getProperty("StartFlag").equalsIgnoreCase("Y"));
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/* (non-Javadoc)
	 * @see gui.dialog.TerminalOptionEditor#handleOk()
	 */
	public void handleOk() {

		try {

			// Unlike fillFields, a missing profile or terminal is not tolerated here: the
			// resulting exception is shown and the dialog stays open.
			Config config = getProfile().getTerminal().getConfig();
			config.setProperty("Host", hostInput.getTextField().getText());
			config.setProperty("Port", portInput.getTextField().getText());
			config.setProperty("Timeout", timeoutInput.getTextField().getText());
			if (startFlagInput.getCheckBox().isSelected()) {
				config.setProperty("StartFlag", "Y");
			} else {
				config.setProperty("StartFlag", "N");
			}
			// Port and timeout are stored as the raw text typed; saveConfig persists all four
			// values before the dialog closes.
			config.saveConfig();

			dispose();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see gui.dialog.TerminalOptionEditor#handleCancel()
	 */
	public void handleCancel() {
		dispose();
	}


}
