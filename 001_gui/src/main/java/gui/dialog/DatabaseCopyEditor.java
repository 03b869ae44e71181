/*
 * Creates a new database as a copy of the one selected in the parent database list, letting the
 * user adjust each event's settings for the copy. customize first switches the global connection
 * to the selected source database, and the event tabs then read from it. fillFields disables
 * saving if no source connection was set. handleSave copies the data under a new name, closes the
 * connection, points the global connection at the copy and reopens it. Only then does it write
 * each tab's event fields, so they land in the copy rather than the source.
 */
package gui.dialog;

import data.Database;
import data.Event;
import data.model.EventListModel;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.DatabaseList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import projet.util.TabbedPane.JMyTabbedPane;

import util.DBConnection;
import util.DBConnectionHandler;
import util.FileFilterFactory;
import util.Globals;

@SuppressWarnings("serial")
public class DatabaseCopyEditor extends Editor {

	private JxButton saveButton = new JxButton("OK");
	/**
	 * Set only when openSrcConnection goes ahead; null means the user cancelled or no file was
	 * selected, and saving then stays disabled.
	 */
	private DBConnection srcDbConnection;
	private LabeledTextField srcDbNameField;
	private LabeledTextField trgDbNameInput;
	/**
	 * One tab per event of the source database, in the order the event list returns them;
	 * handleSave writes them all.
	 */
	private ArrayList<OptionPanel> optionPanelList;
	private JMyTabbedPane optionTab;

	/**
	 * Shared by the labels in every OptionPanel.
	 */
	private final int labelWidth = 100;

	public DatabaseCopyEditor() {
		super();
	}

	public DatabaseCopyEditor(Requeryable parent) {
		super(parent);
	}

	public DatabaseCopyEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}

	public void customize() {
		// Fenster-Groesse
		setSize(500, 600);
		setLocation(150, 150);
		setResizable(false);

		setTitle("Neue Datenbank aus bestehender kopieren");

		// Must run before createForm, because the option tabs query events through the global
		// connection this call replaces.
		openSrcConnection();
		createForm();
		fillFields();
		setFocus(trgDbNameInput.getTextField());
	}

	public void createForm() {
		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel dbInfoPanel = new JPanel();
		dbInfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		dbInfoPanel.setLayout(new VerticalLayout());

		srcDbNameField = new LabeledTextField("Quell-Datenbank:", "", 30, 100);
		srcDbNameField.getTextField().setEnabled(false);
		dbInfoPanel.add(srcDbNameField);

		trgDbNameInput = new LabeledTextField("Ziel-Datenbank:", "", 30, 100);
		dbInfoPanel.add(trgDbNameInput);

		mainPanel.add(dbInfoPanel, BorderLayout.NORTH);

		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		optionPanel.setLayout(new GridLayout(1, 1));

		// A failure while building the tabs is shown, but the rest of the form is still laid out.
		try {
			optionTab = createOptionPane();
			optionPanel.add(optionTab);

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Anzeigen der Optionsregister:\n" + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

		mainPanel.add(optionPanel, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		// This replaces the button created at field initialization; fillFields runs after
		// createForm and so acts on this instance.
		saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		System.out.println("adding ActionListener");

		// The save button goes through the inherited handleOk rather than calling handleSave
		// itself.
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
		// Without a source connection the form stays visible but cannot be saved.
		if (srcDbConnection == null) {
			saveButton.setEnabled(false);
			return;
		}
		srcDbNameField.setText(srcDbConnection.getDBName());
	}

	/**
	 * Copies the source database to ./data/<Ziel-Datenbank>, opens the copy and saves each
	 * event's settings from its tab in it.
	 */
	public void handleSave() {
		// An empty target name stops here before any copying.
		if (!checkFieldMandatory(trgDbNameInput))
			return;
		try {
			// The trimmed name is both the constructor argument and the stored name, so " Cup "
			// becomes "Cup".
			String name = trgDbNameInput.getTextField().getText().trim();
			Database database = new Database(name);
			database.setName(name);
			// Copies from the source connection while it is still the open one.
			database.copyData(srcDbConnection);
			DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
			// The global connection is closed, retargeted to Database.PATH/<name>/db and reopened,
			// so later reads and writes go to the copy.
			dbConnectionHandler.closeConnection();
			globals.getDBConn().setDBFile(Database.PATH + "/" + database.getName() + "/db");
			globals.getDBConn().setDBName(database.getName());
			dbConnectionHandler.openConnection();
			// Runs after the reopen; each OptionPanel saves by event ID against whatever database
			// is open now, here the copy.
			for (OptionPanel optionPanel : optionPanelList)
				optionPanel.saveEvent();
			parent.requery();
			dispose();
		} catch (Exception e) {
			// Any failure, including one after the copy has been made, leaves the dialog open and
			// shows the message.
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Kopieren", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void queryOptions() throws Exception {
		EventListModel elm = new EventListModel(Globals.getInstance().getDBConn());
		elm.requery();
		System.out.println("elm.getRowCount(): " + elm.getRowCount());
		optionPanelList = new ArrayList<OptionPanel>();
		// The loop counts from 1 and reads row i - 1, so with 3 events rows 0, 1 and 2 become
		// panels in that order.
		for (int i = 1; i <= elm.getRowCount(); i++) {
			System.out.println("Titel: " + elm.getValueAt(i - 1, "title"));
			optionPanelList.add(new OptionPanel(elm.getIntegerValueAt(i - 1, "event_id")));
		} // end of for ()
	}

	public JMyTabbedPane createOptionPane() throws Exception {
		queryOptions();

		optionTab = new JMyTabbedPane(true);

		int i = 1;
		for (i = 1; i <= optionPanelList.size(); i++) {
			OptionPanel op = optionPanelList.get(i - 1);
			// Tab titles come from each event as loaded, not from later edits in its title field.
			optionTab.addTab(op.getEvent().getTitle(), op);
		}

		return optionTab;
	}

	public void handleCancel() {
		dispose();
	}

	private void openSrcConnection() {
		openSrcConnection(false);
	}

	/**
	 * The parent must be a DatabaseList with a selected row; its selected parameter holds the file
	 * path and its name column the displayed name.
	 */
	private void openSrcConnection(boolean noConfirm) {
		DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
		String dbFile = "";
		String dbName = "";

		DatabaseList databaseList = (DatabaseList) parent;

		dbFile = databaseList.getSelectedParameter().getSimpleStringValue();
		logger.debug("dbFile: " + dbFile);
		dbName = (String) databaseList.getValueAt(databaseList.getSelectedRow(), "name");
		logger.debug("dbName: " + dbName);

		// An empty path skips everything, leaving srcDbConnection null.
		if (!dbFile.isEmpty()) {

			// noConfirm skips the question; the one call in this class passes false, so the user
			// always has to confirm.
			if (noConfirm
					|| JOptionPane.showConfirmDialog(getRootPane(), "Von dieser Datenbank wirklich kopieren?\n" + " Die bestehende Datenbankverbindung und alle Fenster werden geshlossen.", "Achtung",
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

				// Open windows and global state are cleared before the old connection closes. The
				// new connection is then published through Globals, so other code and the event
				// queries use the source database.
				globals.getMain().closeManagers(getClass());
				globals.resetMembers();
				dbConnectionHandler.closeConnection(); // close old connection
														// if exist

				srcDbConnection = new DBConnection();
				srcDbConnection.setDBFile(dbFile);
				srcDbConnection.setDBName(dbName);

				Globals.getInstance().setDBConn(srcDbConnection); // allows access to
													// updated
													// connection from
													// elsewhere

				try {
					globals.getDBConn().setDBMode(1);
					dbConnectionHandler.openConnection();

					// Check DB Version
					double dbVersion = globals.getDBConn().getDBVersion();

					// Versions below 1.16 only get a warning; the connection stays open and the
					// copy can still proceed.
					if (dbVersion < 1.16) {

						JOptionPane
								.showMessageDialog(
										this,
										"Die Datenbankdatei liegt in einer falschen Version vor.\n" + "Gefunden: " + dbVersion + "\n" + "Erwartet: " + 1.16 + "\n"
												+ "Die Datenbankdatei ist zur bestehenden Anwendung nicht vollständig kompatibel.\n"
												+ "Patchen Sie diese Datenbankdatei über \"Menü->Datei->Datenbank patchen\".", "Achtung", JOptionPane.WARNING_MESSAGE);
					} // end of if ()

				} catch (Exception e) {
					// An open failure is shown, but srcDbConnection is already set, so fillFields
					// does not disable saving.
					logger.error(e.getMessage());
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.getMessage(), "Datenbankfehler", JOptionPane.ERROR_MESSAGE);
				}
			} // end of if ()
		}
	}

	/**
	 * Editable tab for one event: the constructor loads the event and fills the fields from it,
	 * and saveEvent writes the current field values back under the same event ID.
	 */
	private class OptionPanel extends JPanel {

		private Event event;
		private LabeledTextField titleInput;
		private LabeledTextField locationInput;
		private LabeledTextField addressInput;
		private LabeledTextField eventCodeInput;
		private LabeledComponent exportPathInput;
		private LabeledComponent logoInput;

		public OptionPanel(int eventID) throws Exception {
			event = new Event(eventID);
			event.requery();

			setLayout(new VerticalLayout());
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));

			eventCodeInput = new LabeledTextField("Kennung:", event.getEventCode(), 10, labelWidth);
			add(eventCodeInput);

			titleInput = new LabeledTextField("Titel:", event.getTitle(), 30, labelWidth);
			add(titleInput);

			locationInput = new LabeledTextField("Ort:", event.getLocation(), 30, labelWidth);
			add(locationInput);

			addressInput = new LabeledTextField("Adresse:", event.getAddress(), 30, labelWidth);
			add(addressInput);

			exportPathInput = new LabeledComponent("Exportpfad:", new FileField(globals.getMain(), "./Ergebnisse", 23, 1,
					FileFilterFactory.createDirectoryFilter()), labelWidth);
			((FileField) exportPathInput.getJComponent()).setFileName(event.getExportPath());
			add(exportPathInput);

			logoInput = new LabeledComponent("Logo:", new FileField(globals.getMain(), "./images/logo.jpg", 23, 0,
					FileFilterFactory.createLogoFileFilter()), labelWidth);
			((FileField) logoInput.getJComponent()).setFileName(event.getLogo());
			add(logoInput);
		}

		public Event getEvent() {
			return event;
		}

		/**
		 * Saves this tab's fields into the event of the open database.
		 */
		public void saveEvent() throws Exception {
			// A new Event is built from the ID alone and filled only from this tab's fields. The
			// event loaded in the constructor serves just for the initial values and the tab
			// title.
			Event copy = new Event(event.getEventID());
			copy.setEventCode(eventCodeInput.getTextField().getText());
			copy.setTitle(titleInput.getTextField().getText());
			copy.setLocation(locationInput.getTextField().getText());
			copy.setAddress(addressInput.getTextField().getText());
			copy.setExportPath(((FileField) exportPathInput.getJComponent()).getFileName());
			copy.setLogo(((FileField) logoInput.getJComponent()).getFileName());
			copy.saveData();
		}
	}

	@Override
	protected void setLogger() {
		logger = Logger.getLogger(getClass());
	}
}
