/*
 * Base class for exporters: keeps the target file and leaves the export itself to subclasses
 * through exportData.
 */
package exporting;

import java.io.File;

public abstract class Exporter {

  private File OutputFile;

  public abstract void exportData() throws Exception;

  /**
   * Rejects a directory with an exception; any other path, including one that does not exist yet,
   * is accepted.
   */
  public void setOutputFile(File outputFile) throws Exception{
    if(outputFile.isDirectory())
      throw new Exception("Bitte geben Sie eine gültige Datei für den Export an!");

    this.OutputFile = outputFile;
  }

  public File getOutputFile(){
    return this.OutputFile;
  }
}
