/*
 * Creates the folder of a new database under ./data, named through setName, either from the
 * template files in ./xdb or as a copy of an open database. Both paths first check that a name is
 * set and that the folder does not exist yet.
 */
package data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

import util.DBConnection;
import util.Nvl;
import util.Zip;

public class Database {
	public static final String PATH = "./data";
	
	private String dbID 	= null;
	private String name		= null;
	
	protected Logger 	logger 		= Logger.getLogger(getClass());
	
	public Database(String dbID){
		this.dbID = dbID;
	}
	
	public void createData() throws Exception {
		// Name and folder are checked before anything is copied; the two template files are copied
		// byte for byte.
		newDirectory().mkdir();
		
		// Copy Core DB
		copyFile(new File("./xdb/db.data.db"), new File(PATH + "/" + name + "/db.data.db"));
		copyFile(new File("./xdb/db.index.db"), new File(PATH + "/" + name + "/db.index.db"));
	}
	
	/**
	 * Creates the database directory as a copy of the given open database: H2 BACKUP into
	 * ./temp, unpacked into the new directory.
	 */
	public void copyData(DBConnection source) throws Exception {
		File dir = newDirectory();
		File backup = new File("./temp/" + name + ".zip");
		try {
			PreparedStatement backupStmt = source.getConn().prepareStatement("BACKUP TO ?");
			try {
				backupStmt.setString(1, backup.getPath());
				backupStmt.execute();
			} finally {
				backupStmt.close();
			}
			// The folder is created only after the backup succeeded, so a failed backup leaves
			// none behind, and the zip in ./temp is removed in every case.
			dir.mkdir();
			Zip.unzip(backup, dir);
		} finally {
			backup.delete();
		}
	}

	/**
	 * The directory of a new database: needs a non-empty name and a directory that does not
	 * exist yet.
	 */
	private File newDirectory() throws Exception {
		if (Nvl.nvl(name, "").isEmpty())
			throw new Exception("Name der Datenbank nicht angegeben");
		File dir = new File(PATH + "/" + name);
		if (dir.exists())
			throw new Exception("Das Databankverzeichnis ist bereits vorhanden");
		return dir;
	}

	public void deleteData() throws Exception {
		
	}
	
	private void copyFile(File source, File dest) throws IOException {
		logger.debug("Source: " + source.getAbsolutePath());
		logger.debug("Dest: " + dest.getAbsolutePath());
		FileChannel in = null;
		FileChannel out = null;
		try{
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			
			long size = in.size();
			// The whole source file is mapped read-only and written to the destination in one
			// write call; both channels are closed even when copying fails.
			MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
			out.write(buf);
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
