package gui.manager;

import gui.dialog.DefaultImportProgress;

import importing.CCAXMLImporter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Zeigt einen Dialog zum Import der Daten aus CCA-Zeitsystem
 * im XML-Format an.
 */
public class CCAXMLImportManager extends ImportManager {
	/**
	 * Identifizierung für Ereignisse
	 */
	public static final String ACTION = "CCAXMLImportManager"; //$NON-NLS-1$

	/** 
	 * Erzeugt einen Manager zum Importieren der Daten.
	 */
	public CCAXMLImportManager() {
		// The last log is printed as soon as the dialog is built, so the output of the previous
		// import is visible before a new one starts.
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
		CCAXMLImporter importer = new CCAXMLImporter(this);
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
			r = new BufferedReader(new FileReader("./Import/CCA/last.log")); //$NON-NLS-1$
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
