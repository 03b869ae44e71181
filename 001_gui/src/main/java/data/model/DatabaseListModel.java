package data.model;

import data.model.common.JxTableModel;

import java.io.File;
import java.util.Vector;

import util.Globals;

/**
 * Lists the subfolders of ./data, relative to the working directory, that hold a db.data.db file.
 */
public class DatabaseListModel extends JxTableModel {

	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_PATH = "path";
	public static final String COL_ACTIVE = "active";

	private Globals globals = Globals.getInstance();

	private String path = "./data";

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	protected void createModelData() {

		File file = new File(path);
		File[] dirs = file.listFiles();
		if (dirs == null) return;
		int rows = 0;

		for (int i=0; i<dirs.length; i++) {
			//	Wenn es ein Verzeichnis ist
			if (checkDirectory(dirs[i])) {
				// Backslashes become '/', so e.g. .\data\race1 gives ./data/race1/db, comparable
				// with the open file.
				String db = dirs[i].getPath().replace("\\", "/") + "/" + "db";
				Vector row = new Vector();
				// The id and path columns both hold the same db path.
				row.add(db);
				row.add(dirs[i].getName());
				row.add(db);
				//	Wenn es sich um das aktuelle DB File handelt
				if (db.equals(globals.getDBConn().getDBFile())) {
					row.add("Y");
				} else {
					row.add("N");
				}
				this.addRow(row);
				rows ++;
			}
		}

	}

	@Override
	public void requery() {
		// Rows are cleared first so a requery never duplicates entries.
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

		// The name is matched ignoring case. The row path ends in /db, without this '.data.db'
		// suffix.
		if (file.getName().equalsIgnoreCase("db.data.db")) return true;
		else return false;

	}

	@Override
	protected void initColumns() {
		addColumn(COL_ID, COL_ID);
		addColumn(COL_NAME, "Datenbank");
		addColumn(COL_PATH, "Pfad");
		addColumn(COL_ACTIVE, "Aktiv");
	}

}
