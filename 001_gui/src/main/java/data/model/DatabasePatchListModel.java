/*
 * Builds a read-only table of databases found under ./data: every direct subdirectory holding a
 * file named db.data.db, in any letter case, becomes a row. The row whose path equals the open
 * connection's file gets its version read at once and is marked Y. Every other row starts with
 * "[...]" and N, and a VersionFiller thread opens that database, writes its version or "Fehler"
 * into the row and fires a cell update. requery clears the rows and rebuilds them.
 */
package data.model;

import data.model.common.JxTableModel;

import java.io.File;
import java.util.Vector;

import util.DBConnection;
import util.Globals;

public class DatabasePatchListModel extends JxTableModel {

	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_PATH = "path";
	public static final String COL_VERSION = "version";
	public static final String COL_ACTIVE = "active";

	private Globals globals = Globals.getInstance();

	private String path = "./data";

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void createModelData() {

		File file = new File(path);
		File[] dirs = file.listFiles();
		// Counts only added rows, so after requery has emptied the table it is the table index
		// each VersionFiller updates.
		int rows = 0;
		// listFiles gives null when ./data is missing or not a directory; the table then stays
		// empty.
		if (dirs == null) return;

		for (int i=0; i<dirs.length; i++) {
			//	Wenn es ein Verzeichnis ist
			if (checkDirectory(dirs[i])) {
				// Id and path, e.g. ".\data\cup" becomes "./data/cup/db", compared as a plain
				// string with the open connection's file.
				String db = dirs[i].getPath().replace("\\", "/") + "/" + "db";
				Vector row = new Vector();
				row.add(db);
				row.add(dirs[i].getName());
				row.add(db);
				try {
					//	Wenn es sich um das aktuelle DB File handelt
					if (db.equals(globals.getDBConn().getDBFile())) {
						row.add(String.valueOf(globals.getDBConn().getDBVersion()));
						row.add("Y");
					} else {
						// The placeholder must be added before the filler starts, so the version
						// slot exists for row.set to replace.
						row.add("[...]");
						new VersionFiller(rows,row,db);
						row.add("N");
					}
				} catch (Exception e) {
					// A failure looking up the open connection or its version still yields a row,
					// with "Fehler" and N.
					row.add("Fehler");
					row.add("N");
				}
				this.addRow(row);
				rows ++;
			}
		}

	}

	@Override
	public void requery() {
		this.removeAllRows();
		createModelData();
	}

	private boolean checkDirectory(File dir) {

		//	Wenn es sich nicht um ein Verzeichnis handelt, beende
		if (!dir.isDirectory()) return false;

		File[] files = dir.listFiles();

		for (int i=0; i<files.length; i++) {
			//	Wenn es sich um das richtige File handelt, beende
			if (checkFile(files[i])) return true;
		}

		return false;

	}

	private boolean checkFile(File file) {

		//	Wenn es kein File ist, beende
		if (!file.isFile()) return false;

		if (file.getName().equalsIgnoreCase("db.data.db")) return true;
		else return false;

	}

	@Override
	protected void initColumns() {
		addColumn(COL_ID, COL_ID);
		addColumn(COL_NAME, "Datenbank");
		addColumn(COL_PATH, "Pfad");
		addColumn(COL_VERSION, "Version");
		addColumn(COL_ACTIVE, "Aktiv");
	}

	/**
	 * Each instance starts its own thread in the constructor, so creating one is the only call
	 * needed.
	 */
	public class VersionFiller implements Runnable {

		private Vector row;
		private String db;
		private int rownum = 0;

		public VersionFiller(int rownum, Vector row, String db) {
			this.rownum = rownum;
			this.row = row;
			this.db = db;
			Thread thread = new Thread(this);
			thread.start();
		}

		public void run() {

			DBConnection dbConn = null;

			try {
				dbConn = new DBConnection();
				dbConn.setDBMode(1);
				dbConn.setDBFile(db);
				dbConn.openConnection();
				//	Version setzen
				row.set(DatabasePatchListModel.this.getColumnIndex(DatabasePatchListModel.COL_VERSION), String.valueOf(dbConn.getDBVersion()));
				dbConn.closeConnection(true);
				// Fired only after the connection is closed, from the worker thread.
				DatabasePatchListModel.this.fireTableCellUpdated(rownum, DatabasePatchListModel.this.getColumnIndex(COL_VERSION));
			} catch(Exception e) {
				row.set(DatabasePatchListModel.this.getColumnIndex(DatabasePatchListModel.COL_VERSION), "Fehler");
				// A failing close is swallowed so the cell still shows "Fehler" and the update
				// still fires.
				if (dbConn != null) {
					try {
						dbConn.closeConnection(true);
					} catch (Exception ex) {
					}
				}
				DatabasePatchListModel.this.fireTableCellUpdated(rownum, DatabasePatchListModel.this.getColumnIndex(COL_VERSION));
			}

		}

	}

}
