/*
 * Shows a window listing database files and brings the selected one to schema version 1.16 by
 * applying a chain of patches. createForm builds the list and the cancel and patch buttons.
 * handlePatch reads the selected row's version, name, active flag and id, asks for confirmation,
 * and opens its own file-mode connection on that file. It then asks the patch register for the
 * patches between the row's version and "1.16" and applies them in order. Every step shares the
 * first patch's backup file, so a failure restores that backup, and a success writes the new
 * version into the row's version cell.
 */
package gui.manager;

import data.Patch;

import gui.element.button.JxButton;
import gui.element.list.DatabasePatchList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.DBConnection;

public class DatabasePatchManager extends Manager {
	
	/** Action */
	public static final String ACTION = "DatabasePatchManager";
	
	/** Liste der verfügbaren Datenbankdateien */
	private DatabasePatchList dbFileList;
	
	/**
	 * Konstruktor von DatabasePatchManager
	 */
	public DatabasePatchManager() {
		// Registers this instance with the shared globals object before any layout is done.
		super("Datenbank patchen");
		globals.setDatabasePatchManager(this);
		setMinimumSize(new Dimension(400,200));
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 400;
		defaultHeight = 530;
	}
	
	/**
	 * Erzeugt das gesamte Formular
	 */
	public void createForm() {
		setPosition();
		setLayout(new GridLayout(1, 1));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		mainPanel.setLayout(new BorderLayout());
		
		// The list sits in CENTER and takes all space the SOUTH button row leaves free.
		mainPanel.add(getFilelListPanel(), BorderLayout.CENTER);
		
		// unteres Panel mit Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		// The negative right inset lets the right-aligned buttons reach 4 pixels past the panel
		// edge, partly cancelling the 5-pixel FlowLayout gap.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,-4));
		
		JxButton helpButton = new JxButton("Hilfe");
		// The help button is shown but disabled and has no listener.
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		
		JxButton cancelButton = new JxButton("Abbrechen");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				handleCancel();
			}
		});
		buttonPanel.add(cancelButton);
		
		JxButton patchButton = new JxButton("Patchen");
		patchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				handlePatch();
			}
		});
		buttonPanel.add(patchButton);
		
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(mainPanel);
		setVisible(true);
	}
	
	/**
	 * Erzeugt das Panel mit der Dateidatenbank Liste
	 * @return Panel
	 */
	private JPanel getFilelListPanel() {
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new GridLayout(1, 1));
		dbFileList = new DatabasePatchList();
		dbListPanel.add(dbFileList);
		dbListPanel.add(new JScrollPane(dbFileList));
		// The rows are loaded only after the list is placed in its scroll pane.
		dbFileList.requery();
		return dbListPanel;
	}
	
	/**
	 * Beendet den Manager
	 */
	public void handleCancel() {
		this.dispose();
	}
	
	/**
	 * Patcht die Datenbank
	 */
	public void handlePatch() {
		// Fallbacks for a failed read. If the version cell cannot be parsed, version stays 1.0 and
		// never equals 1.16, so the user still gets the patch prompt instead of the up-to-date
		// message.
		String active = "N";
		String dbVersion = "1.0";
		String dbName = "";
		double version = 1.0;
		String msg = "Diese Datenbank jetzt patchen?";
		// getSelectedRow is -1 when nothing is selected; the method then does nothing.
		if (dbFileList.getSelectedRow() < 0) {
			return;
		}
		
		try {
			dbVersion = (String) dbFileList.getValueAt(
					dbFileList.getSelectedRow(), "version");
			// A cell such as "1.15" parses to 1.15. A non-numeric cell throws and is printed,
			// version stays 1.0, dbVersion keeps the read text, and dbName stays empty because the
			// name is never read.
			version = Double.parseDouble(dbVersion);
			dbName = (String) dbFileList.getValueAt(dbFileList.getSelectedRow(),
					"name");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 1.16 is also the target passed to getPatchPath below, so a row already at it only gets
		// an information message.
		if (version == 1.16) {
			JOptionPane
					.showMessageDialog(
							this,
							"Diese Datenbank befindet sich auf dem aktuellen Stand.",
							"Patch", JOptionPane.INFORMATION_MESSAGE);
		} else {
			try {
				// Only a value of "Y", in any letter case, adds the warning about an active
				// database. Any other value, or a failed read, keeps the plain question.
				active = (String) dbFileList.getValueAt(dbFileList.getSelectedRow(),
						"active");
				if (active.equalsIgnoreCase("Y")) {
					msg = "Die Datenbank \"" + dbName + "\" ist gerade aktiv!\n"
							+ "Vermeiden Sie das Patchen während eines Rennens.\n\n"
							+ msg;
				} else {
					msg = "Die Datenbank \"" + dbName + "\" jetzt patchen?";
				}
			} catch (Exception e) {}
			// Only OK goes on; cancelling or closing the dialog leaves the database untouched.
			if (JOptionPane
				.showConfirmDialog(this.getRootPane(), msg, "Achtung",
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				String dbFile = (String) dbFileList.getValueAt(dbFileList.getSelectedRow(),
						"id");
				Vector<Patch> patches = null;
				try {
					// A separate connection in mode 1 is opened on the selected file, so patching
					// does not use the globally shared connection.
					DBConnection dbConn = new DBConnection();
					dbConn.setDBMode(1);
					dbConn.setDBFile(dbFile);
					dbConn.openConnection();
					patches = globals.getPatchRegister().getPatchPath(
							dbVersion, String.valueOf(1.16));
					for (int i = 0; i < patches.size(); i++) {
						// Only the first patch is called with true as its second argument. Every
						// later patch is handed the first patch's backup file, which is the one
						// restored on failure below.
						if (i > 0) {
							patches.get(i).setBackupFile(
									patches.get(0).getBackupFile());
						}
						patches.get(i).applyPatch(dbConn, i == 0);
					}

					// The row is looked up again in the model by its id, and columns are mapped to
					// model indices, so the update hits the right row even when view and model
					// order differ.
					int modelRow = dbFileList.getJxModel().findRowByValue(
							dbFileList.getColumn("id").getModelIndex(),
							dbFileList.getValueAt(dbFileList.getSelectedRow(),
									"id"));
					// The version of the last applied patch is written into the version cell, so
					// the list shows the new version without a requery.
					dbFileList.getJxModel().setValueAt(
							patches.get(patches.size() - 1).getVersion(),
							modelRow,
							dbFileList.getColumn("version").getModelIndex());
					
					JOptionPane.showMessageDialog(this,
							"Der Datenbankpatch wurde erfolgreich abgeschlossen.",
							"Patch", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					e.printStackTrace();
					JOptionPane.showMessageDialog(this,
							"Der Datenbankpatch war nicht erfolgreich:\n"
									+ e.getMessage() + "\n\n"
									+ "Die Sicherung wird jetzt eingespielt.",
							"Fehler", JOptionPane.ERROR_MESSAGE);
					try {
						// patches is still null if the failure came before getPatchPath returned,
						// for example while opening the connection; then only the error is shown.
						if (patches != null) {
							patches.get(0).restore();
						}
					} catch (Exception e1) {
						// If the restore itself fails, the message shows the backup file's path so
						// the database can be restored by hand.
						JOptionPane
								.showMessageDialog(
										this,
										"Die Sicherung konnte nicht eingespielt werden:\n"
												+ e1.getMessage()
												+ "\n\n"
												+ "Sie müssen die Datenbank manuell wiederherstellen.\n"
												+ "Die Sicherung befindet sich unter "
												+ patches.get(0)
														.getBackupFile()
														.getPath(),
										"Kritischer Fehler",
										JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}
	
	public void dispose() {
		super.dispose();
	}

}
