/*
 * Dialog that asks for a name and creates a new database under ./data. customize reads an optional
 * ID from the parameters to pick the title, and fillFields builds the Database object from it.
 * handleSave names and creates the database, then refreshes the parent list and selects the new
 * entry by its file path. If the user agrees, it opens the database through the database manager.
 */
package gui.dialog;

import data.Database;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.DatabaseList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class DatabaseEditor extends Editor {

	private LabeledTextField dbInput;
	private JxButton saveButton = new JxButton("OK");

	private Database database; // the database to add.
	/**
	 * Empty when the dialog was opened without parameters; it only picks the title and seeds the
	 * Database object.
	 */
	private String dbID;

	public DatabaseEditor() {
		super();
	}

	public DatabaseEditor(Requeryable parent) {
		super(parent);
	}

	public DatabaseEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}

	public void customize() {
		if (parameters == null) {
			dbID = "";
		} else {
			dbID = parameters.getSimpleStringValue(); // database to open
		} // end of else

		// Fenster-Groesse
		setSize(260, 140);
		setLocation(150, 150);
		setResizable(false);

		if (dbID.isEmpty()) {
			setTitle("Neue Datenbank");
		} else {
			setTitle("Datenbank \u00e4ndern");
		}

		createForm();
		fillFields();
		setFocus(dbInput.getTextField());
	}

	public void createForm() {
		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5),
				BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		dbInput = new LabeledTextField("Name:", "", 15, 50);
		mainPanel.add(dbInput);

		add(mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		System.out.println("adding ActionListener");

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOk();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(buttonPanel, BorderLayout.SOUTH);
	}

	protected void fillFields() {
		// Runs after createForm from customize; handleSave depends on this object existing.
		database = new Database(dbID);
	}

	public void handleSave() {
		System.out.println("handleSave() called");

		try {
			// put data into bean
			database.setName(dbInput.getTextField().getText());
			database.createData();

			// path of the new database file
			String dbID = new StringBuilder().append("./data").append("/").append(database.getName()).append("/db").toString();
			logger.debug("dbID: " + dbID);

			// When the parent is not a DatabaseList no question is asked; the else branch just
			// closes and requeries.
			if (parent != null && parent instanceof DatabaseList
					&& JOptionPane.showConfirmDialog(getRootPane(), "Die Datenbank " + "\"" + database.getName() + "\" wurde angelegt.\n Soll diese jetzt geöffnet werden?", "Achtung",
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

				// The dialog is closed and the list requeried before selecting, so the new row is
				// in the list when it is selected and then opened.
				dispose();
				requeryParent();
				((DatabaseList) parent).setSelectedParameter(JxTableParameter.createSimple(dbID));
				globals.getDatabaseManager().handleOpen(true);

			} else {
				dispose();
				requeryParent();
				if (parent != null && parent instanceof DatabaseList) {
					((DatabaseList) parent).setSelectedParameter(JxTableParameter.createSimple(dbID));
				}
			} // end of else

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Anlegen der Datenbank: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void handleCancel() {
		dispose();
	}

	@Override
	protected void setLogger() {
		logger = Logger.getLogger(getClass());
	}
}
