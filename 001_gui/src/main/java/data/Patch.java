/*
 * Applies a versioned set of SQL scripts to a database connection, can back the database up first,
 * and can later restore it from that backup. A Patch holds its own version and the version it
 * builds on. applyPatch stores the connection, optionally calls backup, and then runs patch.sql
 * followed by views.sql from the version's directory. restore reads the stored connection and
 * backupFile, so applyPatch must have run first, and backupFile must have been set by backup or
 * setBackupFile.
 */
package data;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Zip;

public class Patch
{
	private String version;
	private String preVersion;
	private DBConnection dbConn;
	private File backupFile;
	private Logger logger = Logger.getLogger(getClass());
	private Globals globals = Globals.getInstance();
	
	public final static String PATCH_PATH = "./patches";
	public final static String BACKUP_PATH = "./data_patch_backup";
	
	public Patch(String version, String preVersion)
			throws Exception
	{
		this.version = version;
		this.preVersion = preVersion;
		
	}
	
	public void applyPatch(DBConnection dbConn, boolean doBackup)
			throws Exception
	{
		this.dbConn = dbConn;
		if (!this.dbConn.isConnected())
			this.dbConn.openConnection();
		if (doBackup)
			backup();
		// patch.sql always runs before views.sql; applyPatchFile logs a missing file and skips it.
		applyPatchFile(new File(getDirectoryName() + "/patch.sql"));
		applyPatchFile(new File(getDirectoryName() + "/views.sql"));
	}
	
	// Finds the first backup file name (counter 000-999) that does not exist yet
	private File checkBackupFile()
	{
		int counter = 0;
		boolean doReturn = false;
		File file = null;
		while (!doReturn && counter < 1000)
		{
			// Example: database race at version 1.2 with counter 7 gives
			// ./data_patch_backup/race_1_2_007.zip, since the dots become underscores and the
			// counter is padded to three digits.
			String fileName = BACKUP_PATH + "/" + dbConn.getDBName() + "_" + 
					String.valueOf(dbConn.getDBVersion()).replace(".", "_")
					+ "_" + Format.lpad(String.valueOf(counter), '0', 3) + ".zip";
			file = new File(fileName);
			doReturn = !file.exists();
			counter++;
		}
		return file;
	}
	
	private void backup()
			throws Exception
	{
		File backupDir = new File(BACKUP_PATH);
		// mkdirs creates the backup folder when it is missing, so checkBackupFile and the BACKUP
		// TO command have a directory to write into.
		backupDir.mkdirs();
		backupFile = checkBackupFile();
		logger.info("Sichere Datenbank in " + 
				backupFile.getPath().replace("\\", "/"));
		// Backslashes are replaced with forward slashes before a Windows path is placed inside the
		// quoted SQL literal.
		dbConn.exec("BACKUP TO '" + backupFile.getPath().replace("\\", "/")
				+ "'");
	}
	
	public void restore()
			throws Exception
	{
		boolean reactivateDB = false;
		String dbFile = dbConn.getDBFile();
		logger.info("Starte Wiederherstellung der Datenbank aus " + 
				backupFile.getPath());
		if (!backupFile.exists())
			throw new FileNotFoundException("Die Backupdatei " + 
					backupFile.getPath() + " ist nicht vorhanden.");
		logger.debug("dbFile " + dbFile);
		// The directory is the database file path minus its last three characters, so data/race.db
		// gives data/race. Every entry in it is deleted and then replaced by the unzipped backup.
		File dbDir = new File(dbFile.substring(0, dbFile.length() - 3));
		// When the patched connection is the application's active one, its windows are closed and
		// the global members reset before the connection closes. The global connection is reopened
		// after unzipping.
		if (dbConn.getDBFile().equals(globals.getDBConn().getDBFile()))
		{
			logger.debug("Datenbank ist aktiv, innere Fenster werden geschlossen.");
			globals.getMain().closeManagers(globals.getDatabasePatchManager().getClass());
			globals.resetMembers();
			reactivateDB = true;
		}
		dbConn.closeConnection(true);
		File[] files = dbDir.listFiles();
		for (int f = 0; f < files.length; f++)
		{
			logger.debug("Lösche Verzeichniseintrag " + files[f].getName());
			files[f].delete();
		}
		logger.debug("Entpacke Backupdatei" + backupFile.getPath());
		Zip.unzip(backupFile, dbDir);
		logger.debug("Lösche Backupdatei" + backupFile.getPath());
		if (reactivateDB)
			globals.getDBConn().openConnection();
		logger.info("Datenbankwiederherstellung abgeschlossen");
	}
	
	private void applyPatchFile(File file)
			throws Exception
	{
		logger.info("Verarbeite Patchdatei" + file.getPath());
		if (file.exists())
			dbConn.exec("RUNSCRIPT FROM '" + file.getPath() + "'");
	}
	
	public String getDirectoryName()
	{
		// Example: version 2.1 maps to ./patches/V2_1.
		return PATCH_PATH + "/V" + version.replace(".", "_");
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public String getPreVersion()
	{
		return preVersion;
	}
	public void setBackupFile(File backupFile)
	{
		this.backupFile = backupFile;
	}
	public File getBackupFile()
	{
		return backupFile;
	}
}
