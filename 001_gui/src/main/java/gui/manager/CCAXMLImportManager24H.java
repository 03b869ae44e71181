package gui.manager;

import gui.dialog.DefaultImportProgress;

import importing.CCAXMLImporter24H;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Zeigt einen Dialog zum Import der Daten aus CCA-Zeitsystem
 * im XML-Format an.
 */
public class CCAXMLImportManager24H extends ImportManager {
	/**
	 * Identifizierung für Ereignisse
	 */
	public static final String ACTION = "CCAXMLImportManager24H"; //$NON-NLS-1$

	/** 
	 * Erzeugt einen Manager zum Importieren der Daten.
	 */
	public CCAXMLImportManager24H() {
		// Same title as the regular CCA import. Only the importer class and the log file tell the
		// two apart.
		super("CCA XML Import"); //$NON-NLS-1$
		loadImportLog();
	}
	
	// gui.manager.ImportManager

	/**
	 * Startet den Import der Daten.
	 */
	@Override
	public void handleImport() {
		clearStatusArea();
		CCAXMLImporter24H importer = new CCAXMLImporter24H(this);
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
			r = new BufferedReader(new FileReader("./Import/CCA/last24.log")); //$NON-NLS-1$
			while ((line = r.readLine()) != null) {
				println(line);
			}
		} catch (FileNotFoundException fnfe) {
			// Keine Datei
		} catch (IOException ioe) {
			// E/A Fehler aufgetreten
		} finally {
			// The broad catch also covers r being null when the file could not be opened.
			try {
				r.close();
			} catch (Exception e) {
				// Egal, fehler beim Schließen
			}
		}
	}

}
