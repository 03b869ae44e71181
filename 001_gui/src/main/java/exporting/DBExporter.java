/*
 * Holds the global settings instance and a config file resolved under ./cfg/remote/ in the working
 * directory.
 */
package exporting;

import java.io.File;

import util.Globals;

public class DBExporter {
  public static final String iniFilePath = "./cfg/remote/";
  protected Globals globals = Globals.getInstance();

  private File iniFile;
  public DBExporter(String fileName) {
    this.iniFile = new File(iniFilePath+fileName);

  }
}
