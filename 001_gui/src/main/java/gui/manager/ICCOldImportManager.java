/*
 * Import window whose handleImport clears the status area, runs an ICCOldImporter through
 * DefaultImportProgress and then requeries any open race list; the constructor first lists
 * ./Import/ICC/last.log in the status area.
 */
package gui.manager;

import gui.dialog.DefaultImportProgress;

import importing.ICCOldImporter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ICCOldImportManager extends ImportManager {
	public static final String ACTION = "ICCOldImportManager";
	
	public ICCOldImportManager() {
		super("ICC Import von alter Zeitnahme");
		loadImportLog();
	}
	

	public void handleImport() {
		clearStatusArea();
		ICCOldImporter importer = new ICCOldImporter(this);
		new DefaultImportProgress(importer);
		if (globals.getRaceList() != null) {
			globals.getRaceList().requery();
		}
	}
	

	public void loadImportLog() {
		String line = "";
		BufferedReader r = null;
		
		try {
			// A read error ends the listing silently, keeping the lines already printed.
			r = new BufferedReader(new FileReader("./Import/ICC/last.log"));
			while((line = r.readLine()) != null) {
				println(line);
			}
		} catch(FileNotFoundException fnfe) {
			
		} catch(IOException ioe) {
			
		} finally {
			try { r.close(); } catch(Exception e){};
		}
	}
}
