/*
 * Import window for ICC data: the constructor shows the last import log in the status area, and
 * handleImport clears it, runs an ICCImporter through DefaultImportProgress, then requeries any
 * open race list.
 */
package gui.manager;

import gui.dialog.DefaultImportProgress;

import importing.ICCImporter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ICCImportManager extends ImportManager {
	public static final String ACTION = "ICCImportManager";
	
	public ICCImportManager() {
		super("ICC Import");
		loadImportLog();
	}
	

	public void handleImport() {
		clearStatusArea();
		ICCImporter importer = new ICCImporter(this);
		new DefaultImportProgress(importer);
		if (globals.getRaceList() != null) globals.getRaceList().requery();
	}
	

	public void loadImportLog() {
		String line = "";
		BufferedReader r = null;
		
		try {
			r = new BufferedReader(new FileReader("./Import/ICC/last.log"));
			while((line = r.readLine()) != null) {
				println(line);
			}
		} catch(FileNotFoundException fnfe) {
			
		} catch(IOException ioe) {
			
		} finally {
			// A missing log file leaves r null, so close throws here and the empty catch absorbs
			// it.
			try { r.close(); } catch(Exception e){};
		}
	}
}
