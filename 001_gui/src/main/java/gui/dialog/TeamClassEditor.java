/*
 * Dialog for creating or editing a team class of an event: a code, a name and three optional
 * from/to limits (age, capacity and laps), each switched on by a check box. customize picks create
 * or edit mode from the selected row of a TeamClassList. It then builds the form with createForm
 * and loads it with fillFields, which must run after the form exists. The check boxes drive
 * handleAgeEnabled, handleCapacityEnabled and handleLapsEnabled, which enable or clear the
 * matching fields. The save button runs checkForm and, only if it passes, handleSave copies every
 * field into a TeamClass, saves it, closes the dialog and requeries the parent.
 */
package gui.dialog;

import data.TeamClass;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.TeamClassList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class TeamClassEditor extends Editor {
	private LabeledTextField classCodeInput;
	private LabeledTextField classNameInput;
	private LabeledCheckBox capacityEnabledInput;
	private LabeledCheckBox ageEnabledInput;
	private LabeledCheckBox lapsEnabledInput;
	private LabeledTextField ageFromInput;
	private LabeledTextField ageToInput;
	private LabeledTextField capacityFromInput;
	private LabeledTextField capacityToInput;
	private LabeledTextField lapsFromInput;
	private LabeledTextField lapsToInput;
	/**
	 * Key of the edited class, together with eventID; an empty string means a new class, which
	 * customize turns into isNew.
	 */
	private String classCode;
	private int eventID;
	/**
	 * Loaded by fillFields in edit mode and reused by handleSave; in create mode handleSave builds
	 * a fresh one from the typed code.
	 */
	private TeamClass teamClass;
	private JxButton saveButton;

	/**
	 * Shared label column width so all labeled rows line up.
	 */
	private final int labelWidth = 115;
	/**
	 * True while creating; decides the title, the initial focus, whether the class code stays
	 * editable and the flag passed to TeamClass.setNew.
	 */
	private boolean isNew = true;

	public TeamClassEditor() {
	}

	public TeamClassEditor(Requeryable parent) {
		super(parent);
	}

	public TeamClassEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}

	@Override
	public void customize() {

		// Edit mode needs both a non-empty parameter set and a TeamClassList parent; the class
		// code and event ID are read from the list's selected row, not from the parameters
		// themselves.
		if (parameters != null && parameters.size() != 0) {
			if (parent instanceof TeamClassList) {
				TeamClassList teamClassList = (TeamClassList) parent;
				classCode = (String) teamClassList.getValueAt(teamClassList
						.getSelectedRow(), "class_code");
				eventID = teamClassList
						.getIntegerValueAt(teamClassList.getSelectedRow(),
								"event_id").intValue();
			}
		} else {
			// Create mode: the empty code marks the class as new, and it is attached to the
			// globally current event.
			classCode = "";
			eventID = globals.getCurrentEventID();
		}

		setSize(380, 375);
		setLocation(150, 150);
		setResizable(false);

		if (classCode.isEmpty()) {
			setTitle("Klasse anlegen");
			isNew = true;
		} else {
			setTitle("Klasse ändern");
			isNew = false;
		}
		// createForm must run before fillFields, which writes into the input fields it creates.
		createForm();
		fillFields();

		// Editing disables the class code field in fillFields, so focus goes to the name instead.
		if (isNew) {
			setFocus(classCodeInput.getTextField());
		} else {
			setFocus(classNameInput.getTextField());
		}
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure, since each later check is
	 * gated on isOk. Limits whose check box is off are skipped entirely. The from/to comparisons
	 * come after all integer checks, so they are reached only when every enabled field holds an
	 * integer. The class name is not checked.
	 */
	public boolean checkForm() {
		boolean isOk = true;
		if (isOk) {
			isOk = checkFieldMandatory(classCodeInput);
		}
		if (isOk && capacityEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldInteger(capacityFromInput);
		}
		if (isOk && capacityEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldInteger(capacityToInput);
		}
		if (isOk && ageEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldInteger(ageFromInput);
		}
		if (isOk && ageEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldInteger(ageToInput);
		}
		if (isOk && lapsEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldInteger(lapsFromInput);
		}
		if (isOk && lapsEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldInteger(lapsToInput);
		}
		if (isOk && ageEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldGreaterEvenInt(ageFromInput, ageToInput);
		}
		if (isOk && capacityEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldGreaterEvenInt(capacityFromInput, capacityToInput);
		}
		if (isOk && lapsEnabledInput.getCheckBox().isSelected()) {
			isOk = checkFieldGreaterEvenInt(lapsFromInput, lapsToInput);
		}

		return isOk;
	}

	@Override
	public void createForm() {

		setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());

		// Outer empty margin, etched frame and inner padding, nested as two compound borders.
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory
						.createEmptyBorder(10, 5, 5, 5), BorderFactory
						.createEtchedBorder()), BorderFactory.createEmptyBorder(
						10, 10, 10, 10)));
		classCodeInput = new LabeledTextField("Klasse:", "", 5, labelWidth);
		mainPanel.add(classCodeInput);

		classNameInput = new LabeledTextField("Bezeichnung:", "", 20, labelWidth);

		mainPanel.add(classNameInput);

		ageEnabledInput = new LabeledCheckBox("Altersgrenze:", false, labelWidth);
		// Toggling the box immediately enables, or disables and clears, the age fields.
		ageEnabledInput.getCheckBox().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleAgeEnabled();
			}
		});
		mainPanel.add(ageEnabledInput);

		ageFromInput = new LabeledTextField("Alter von:", "", 5, labelWidth);
		mainPanel.add(ageFromInput);

		ageToInput = new LabeledTextField("Alter bis:", "", 5, labelWidth);
		mainPanel.add(ageToInput);

		capacityEnabledInput = new LabeledCheckBox("Hubraumgrenze:", false,
				labelWidth);
		capacityEnabledInput.getCheckBox().addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						handleCapacityEnabled();
					}
				});
		mainPanel.add(capacityEnabledInput);

		capacityFromInput = new LabeledTextField("Hubraum von:", "", 5,
				labelWidth);
		mainPanel.add(capacityFromInput);

		capacityToInput = new LabeledTextField("Hubraum bis:", "", 5, labelWidth);
		mainPanel.add(capacityToInput);
		
		lapsEnabledInput = new LabeledCheckBox("Wertung einschr.:", false,
				labelWidth);
		lapsEnabledInput.getCheckBox().addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						handleLapsEnabled();
					}
				});
		mainPanel.add(lapsEnabledInput);
		
		
		lapsFromInput = new LabeledTextField("Rundenanzahl von:", "", 5,
				labelWidth);
		mainPanel.add(lapsFromInput);
		
		lapsToInput = new LabeledTextField("Rundenanzahl bis:", "", 5, labelWidth);
		mainPanel.add(lapsToInput);

		
		

		add(mainPanel);
		// Create Buttons
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		// The help button is shown but disabled.
		helpButton.setEnabled(false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		// handleSave does no validation of its own, so this check is the only one applied before
		// saving.
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (checkForm()) {
					handleSave();
				}
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void fillFields() {
		try {
			// Only edit mode loads data; a new class keeps the empty fields created by createForm.
			if (!isNew) {
				// The class is looked up by code and event ID; requery fills the object before its
				// getters are read.
				teamClass = new TeamClass(classCode, eventID);
				teamClass.requery();
				classCodeInput.getTextField().setText(classCode);
				// The code is the key of an existing class and is locked here, so handleSave
				// writes the same code back.
				classCodeInput.getTextField().setEnabled(false);
				classNameInput.getTextField().setText(teamClass.getClassName());
				ageEnabledInput.getCheckBox().setSelected(
						teamClass.isAgeEnabled());
				ageFromInput.getTextField().setText(
						teamClass.getAgeFromString());
				ageToInput.getTextField()
						.setText(teamClass.getAgeToString());
				capacityEnabledInput.getCheckBox().setSelected(
						teamClass.isCapacityEnabled());
				capacityFromInput.getTextField().setText(
						teamClass.getCapacityFromString());
				capacityToInput.getTextField().setText(
						teamClass.getCapacityToString());
				lapsEnabledInput.getCheckBox().setSelected(
						teamClass.isLapsEnabled());
				lapsFromInput.getTextField().setText(
						teamClass.getLapsFromString());
				lapsToInput.getTextField().setText(
						teamClass.getLapsToString());
			} 
			// Runs in both modes to sync the fields with the check boxes. For a new class every
			// box is off, so all limit fields start disabled and empty. When editing, a limit
			// whose flag is off has any loaded from/to text cleared.
			handleAgeEnabled();
			handleCapacityEnabled();
			handleLapsEnabled();

		} catch (Exception e) {
			// A load failure shows the message and leaves the dialog open with whatever was filled
			// so far.
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleSave() {
		try {
			// A new class is built from the typed code and the event chosen in customize; an
			// existing one reuses the object loaded by fillFields.
			if (isNew) {
				teamClass = new TeamClass(classCodeInput.getTextField()
						.getText(), eventID);
			} else {
				teamClass.setClassCode(classCodeInput.getTextField().getText());
			}

			teamClass.setClassName(classNameInput.getTextField().getText());
			teamClass.setAgeEnabled(ageEnabledInput.getCheckBox().isSelected());
			// From/to values are passed as raw text; for a disabled limit that text is empty
			// because the handle methods cleared it.
			teamClass.setAgeFrom(ageFromInput.getTextField().getText());
			teamClass.setAgeTo(ageToInput.getTextField().getText());
			teamClass.setCapacityEnabled(capacityEnabledInput.getCheckBox()
					.isSelected());
			teamClass.setCapacityFrom(capacityFromInput.getTextField().getText());
			teamClass.setCapacityTo(capacityToInput.getTextField().getText());
			teamClass.setLapsEnabled(lapsEnabledInput.getCheckBox()
					.isSelected());
			teamClass.setLapsFrom(lapsFromInput.getTextField().getText());
			teamClass.setLapsTo(lapsToInput.getTextField().getText());
			// Tells TeamClass whether this save is for a new class or an existing one.
			teamClass.setNew(isNew);
			teamClass.saveData();
			// The dialog closes and the parent reloads only after saveData returns; any exception
			// skips both, keeps the dialog open and shows the message.
			this.dispose();
			requeryParent();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler beim Speichern der Klasse",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleCancel() {
		dispose();
	}

	/**
	 * Same pattern for each limit: the check box state enables both from and to fields, and
	 * unchecking also erases their text so no stale value is saved.
	 */
	public void handleCapacityEnabled() {
		boolean enabled = capacityEnabledInput.getCheckBox().isSelected();

		capacityFromInput.getTextField().setEnabled(enabled);
		capacityToInput.getTextField().setEnabled(enabled);

		if (!enabled) {
			// clear fields of Input-Fields
			capacityFromInput.getTextField().setText("");
			capacityToInput.getTextField().setText("");
		}
	}

	public void handleAgeEnabled() {
		boolean enabled = ageEnabledInput.getCheckBox().isSelected();

		ageFromInput.getTextField().setEnabled(enabled);
		ageToInput.getTextField().setEnabled(enabled);

		if (!enabled) {
			// clear fields of Input-Fields
			ageFromInput.getTextField().setText("");
			ageToInput.getTextField().setText("");
		}
	}

	public void handleLapsEnabled() {
		boolean enabled = lapsEnabledInput.getCheckBox().isSelected();

		lapsFromInput.getTextField().setEnabled(enabled);
		lapsToInput.getTextField().setEnabled(enabled);

		if (!enabled) {
			// clear fields of Input-Fields
			lapsFromInput.getTextField().setText("");
			lapsToInput.getTextField().setText("");
		}
	}

	@Override
	protected void setLogger() {

		Logger logger = this.logger;

		// Replaces the inherited logger with one named after the runtime class, so a subclass logs
		// under its own name.
		this.logger = Logger.getLogger(this.getClass());
	}

}
