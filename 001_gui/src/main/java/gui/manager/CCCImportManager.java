package gui.manager;

import gui.dialog.DefaultImportProgress;

import importing.CCCImporter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Zeigt einen Dialog zum Import der Daten
 * aus CCC an.
 */
public class CCCImportManager extends ImportManager {
	/**
	 * Identifizierung für Ereignisse
	 */
	public static final String ACTION = "CCCImportManager"; //$NON-NLS-1$

	/** 
	 * Erzeugt einen neuen Manager zum Importieren der Daten.
	 */
	public CCCImportManager() {
		// The last log is loaded at construction, so the previous import's output is shown when
		// the dialog opens.
		super("CCC Import"); //$NON-NLS-1$
		loadImportLog();
	}
	
	// gui.manager.ImportManager

	/**
	 * Startet den Import der Daten.
	 */
	@Override
	public void handleImport() {
		clearStatusArea();
		CCCImporter importer = new CCCImporter(this);
		new DefaultImportProgress(importer);
		globals.getRaceList().requery();
	}
	
	/**
	 * Lädt das Protokoll des letzten Imports und gibt es aus
	 */
	public void loadImportLog() {
		BufferedReader r = null;
		String line;
		try {
			// The relative path depends on the working directory. A missing file is ignored
			// silently.
			r = new BufferedReader(new FileReader("./Import/CCC/last.log")); //$NON-NLS-1$
			while ((line = r.readLine()) != null) {
				println(line);
			}
		} catch (FileNotFoundException fnfe) {
			// Keine Datei
		} catch (IOException ioe) {
			// E/A Fehler aufgetreten
		} finally {
			try {
				r.close();
			} catch (Exception e) {
				// Egal, fehler beim Schließen
			}
		}
	}

}
