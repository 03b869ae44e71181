/*
 * Opens and closes the database connection held in the shared Globals instance. On opening, it
 * stores the connection's mode, file, name and, in server mode, host as "last" settings in the
 * configuration, and shows the database name in the main window title. Closing the connection
 * resets the title to "jExa".
 */
package util;

import gui.Main;

/**
 * Kümmert sich um die Handhabung des Verbindungsaufbaus zur Datenbank
 */
public class DBConnectionHandler {

	private Globals globals = Globals.getInstance();

	public void openConnection() throws Exception {
		globals.getDBConn().openConnection();
		globals.setCurrentEventID(0);
		globals.setCurrentEventID();
		// The mode is stored as a string, for example "1" for file mode and "0" for server mode.
		globals.getConfig().setProperty("lastDBMode", globals.getDBConn().getDBMode() + "");
		globals.getConfig().setProperty("lastDBFile", globals.getDBConn().getDBFile());
		globals.getConfig().setProperty("lastDBName", globals.getDBConn().getDBName());
		if (globals.getDBConn().getDBMode() == 1) {
			// Dateimodus
			try {
				// A null main window in file mode causes a NullPointerException, which is caught
				// and ignored, so only the title update is skipped.
				Main main = globals.getMain();
				main.setTitle("jExa" + " - " + globals.getDBConn().getDBName() + " (Dateimodus)");
			} catch (NullPointerException npe) {
			}
		} else if (globals.getDBConn().getDBMode() == 0) {
			// Servermodus
			globals.getConfig().setProperty("lastDBHost", globals.getDBConn().getDBHost());
			Main main = globals.getMain();
			main.setTitle("jExa" + " - " + globals.getDBConn().getDBName() + " (Servermodus)");
		}
		// The configuration is saved only after every property, including lastDBHost, has been
		// set.
		globals.getConfig().saveConfig(); //Die geöffnete DB speichern
	}

	public void closeConnection() {
		globals.getDBConn().closeConnection();
		Main main = globals.getMain();
		main.setTitle("jExa");
	}
}
