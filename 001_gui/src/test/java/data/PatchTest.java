/*
 * Tests patching. PatchRegister chains registered patches from a current to a target version, the
 * shipped patch upgrades a database from 1.15 to 1.16 and leaves a backup file, and a failing
 * patch script is undone from that backup. Every database test works on a fresh copy opened
 * through openAt, so the active test database keeps its version.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Test;

import data.exception.PatchPathNotExistsException;
import util.DBConnection;
import util.FileUtil;
import util.TestDatabase;

public class PatchTest
{
  /**
   * Copies the active test database under a unique name and opens the copy in file mode. It then
   * forces DB_VERSION to the given value, inserts event 77 as a marker row and commits, so both
   * are in the files before any patch or backup.
   */
  private DBConnection openAt(String version) throws Exception
  {
    DBConnection active = TestDatabase.open();
    Database copy = new Database("p");
    copy.setName("patch" + System.nanoTime());
    copy.copyData(active);
    DBConnection conn = new DBConnection();
    conn.setDBMode(DBConnection.FILE_MODE);
    conn.setDBFile(Database.PATH + "/" + copy.getName() + "/db");
    conn.setDBName(copy.getName());
    conn.openConnection();
    conn.exec("update db_infos set info_value = '" + version + "' where info_type = 'DB_VERSION'");
    conn.exec("insert into events (event_id, title) values (77, 'Alt')");
    conn.commit();
    return conn;
  }

  private String version(DBConnection conn) throws Exception
  {
    ResultSet rs = conn.execResultSet("select info_value from db_infos where info_type = 'DB_VERSION'");
    rs.next();
    return rs.getString(1);
  }

  @Test
  public void patchPathRunsFromCurrentToTarget() throws Exception
  {
    PatchRegister register = new PatchRegister();
    // A Patch is built as (version, from-version). For the path 1.1 to 1.3, the 1.0 to 1.1 step is
    // left out and the steps come in order 1.2, then 1.3.
    register.registerPatch(new Patch("1.1", "1.0"));
    register.registerPatch(new Patch("1.2", "1.1"));
    register.registerPatch(new Patch("1.3", "1.2"));
    Vector<Patch> path = register.getPatchPath("1.1", "1.3");
    assertEquals(2, path.size());
    assertEquals("1.2", path.get(0).getVersion());
    assertEquals("1.3", path.get(1).getVersion());
    try
    {
      // No registered patch starts from 0.9, so no chain can begin there and
      // PatchPathNotExistsException is expected.
      register.getPatchPath("0.9", "1.3");
      fail("no path from an unregistered version");
    }
    catch (PatchPathNotExistsException e)
    {
    }
  }

  @Test
  public void shippedPatchBringsADatabaseFrom115To116WithBackup() throws Exception
  {
    DBConnection conn = openAt("1.15");
    // The register built with true is expected to hold exactly one step from 1.15 to 1.16.
    Vector<Patch> path = new PatchRegister(true).getPatchPath("1.15", "1.16");
    assertEquals(1, path.size());
    // With true, applyPatch must leave a backup file that getBackupFile points to.
    path.get(0).applyPatch(conn, true);
    assertEquals("1.16", version(conn));
    assertTrue(path.get(0).getBackupFile().isFile());
    // The teams_all query only has to run on the patched schema; its count is not checked.
    ResultSet rs = conn.execResultSet("select count(1) from teams_all");
    rs.next();
    conn.closeConnection(false);
  }

  @Test
  public void failingScriptIsUndoneFromTheBackup() throws Exception
  {
    DBConnection conn = openAt("1.16");
    // Patch("9.99", ...) reads its script from V9_99 below PATCH_PATH. The script first changes
    // the version and drops events, then fails on a missing table, so the database is already
    // altered when the error comes.
    new File(Patch.PATCH_PATH + "/V9_99").mkdirs();
    FileWriter w = new FileWriter(Patch.PATCH_PATH + "/V9_99/patch.sql");
    w.write("UPDATE JEXA.db_infos SET info_value = '9.99';\nDROP TABLE JEXA.events;\nSELECT * FROM no_such_table;\n");
    w.close();
    Patch patch = new Patch("9.99", "1.16");
    try
    {
      patch.applyPatch(conn, true);
      fail("the script fails");
    }
    catch (Exception e)
    {
      // restore() puts the database back from the backup that applyPatch(conn, true) made.
      patch.restore();
    }
    FileUtil.deleteFolderRecursive(new File(Patch.PATCH_PATH + "/V9_99"));
    // A new connection reads the restored files. Version 1.16 and the presence of event 77 show
    // that both the update and the DROP TABLE were undone.
    DBConnection restored = new DBConnection();
    restored.setDBMode(DBConnection.FILE_MODE);
    restored.setDBFile(conn.getDBFile());
    restored.openConnection();
    assertEquals("1.16", version(restored));
    ResultSet rs = restored.execResultSet("select title from events where event_id = 77");
    assertTrue(rs.next());
    restored.closeConnection(false);
    // The copy's folder must be fully deletable afterwards, with no .data.db file left beside the
    // database path.
    assertTrue(FileUtil.deleteFolderRecursive(new File(conn.getDBFile()).getParentFile()));
    assertFalse(new File(conn.getDBFile() + ".data.db").exists());
  }
}
