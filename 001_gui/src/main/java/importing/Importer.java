/*
 * Base class for imports that run on their own thread and that a UI polls for progress.
 * importDataThread starts a thread whose run calls the subclass's importData and then interrupts
 * that thread. cancelImportData sets isCancelled for the subclass to check. The counters and flags
 * are volatile so another thread can read them while the import runs. getMaxCount gives the
 * progress total: an explicitly set maxCount, or else getMaxRows, which counts input-file lines
 * unless a subclass overrides it. Per-row problems are collected in an ImportErrorListModel
 * through addError.
 */
package importing;

import data.exception.NoValidFileException;
import data.model.ImportErrorListModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Logger;

import util.Globals;

/********************************************************************************
 * Abstrakte Basisklasse fuer die Import-Funktion
 * 
 * Die von Importer abgeleiteten Klassen erledigen den Import der CSV- bzw. XLS-Daten.
 * 
 * Es werden die im View angezeigte Liste über die format-spezifischen Imports mit den Fehler
 * gefüllt
 * 
 *******************************************************************************/
public abstract class Importer implements Runnable {

  // Globals und Logger
  protected Globals globals = Globals.getInstance();
  /**
   * Uses the runtime class, so log output is attributed to the concrete importer subclass.
   */
  protected Logger logger = Logger.getLogger(this.getClass());

  /**
   * Remains null until setInputFile accepts a file; getMaxRows then returns 0, because the read
   * fails.
   */
  private File InputFile; // Inputdatei
  private ImportErrorListModel errorLog; // Protokolleintraege
  /**
   * These fields are volatile because the import thread writes them while another thread reads
   * them for progress display.
   */
  protected volatile int rowCount = 0; // Anzahl gelesener Zeilen = Anzahl Verarbeitungsschritte
  protected volatile int processedCount = 0; // Anzahl verarbeiteter Daten
  /**
   * -1 means "not set", and makes getMaxCount fall back to getMaxRows.
   */
  protected volatile int maxCount = -1;
  protected volatile boolean finished = false;
  protected volatile int okCount = 0;
  protected volatile int errorCount = 0;
  protected volatile boolean isCancelled = false;

  // Thread
  private Thread thread;

  /****************************************************************************
   * Konstruktor
   ***************************************************************************/
  public Importer() {
    // Erzeuge Liste fuer Protokolleintraege
    errorLog = new ImportErrorListModel();
  }

  /****************************************************************************
   * Abstrakte Methode zum Datenimport
   ***************************************************************************/
  public abstract void importData();

  /****************************************************************************
   * Erzeuge Protokolleintrag
   ***************************************************************************/
  public void addError(String rowNr, String line, String errorMsg) {
    // Appends a row-level problem to the list model that the view displays.
    errorLog.addRow(rowNr, line, errorMsg);
  }

  /****************************************************************************
   * set Input File
   ***************************************************************************/
  public void setInputFile(File inputFile) throws Exception {
    // Rejects directories and nonexistent paths, leaving any previously set file unchanged.
    if (!inputFile.isFile()) {
      throw new NoValidFileException();
    }
    InputFile = inputFile;
  }

  /****************************************************************************
   * Get Input File
   ***************************************************************************/
  public File getInputFile() {
    return InputFile;
  }

  /****************************************************************************
   * get Error Log
   ***************************************************************************/
  public ImportErrorListModel getErrorLog() {
    return errorLog;
  }

  /****************************************************************************
   * set Error Log
   ***************************************************************************/
  public void setErrorLog(ImportErrorListModel errorLog) {
    this.errorLog = errorLog;
  }

  /****************************************************************************
   * Aufruf Import via Thread
   ***************************************************************************/
  public void importDataThread() {
    // A new thread is created on each call; thread holds only the most recent one, which is the
    // one run and cancelImportData interrupt.
    thread = new Thread(this);
    thread.start();
  }

  /****************************************************************************
   * Liefere Anzahl Zeilen
   ***************************************************************************/
  protected int getMaxRows() {
    // Counts the lines of the input file as the default progress total; any read failure,
    // including having no input file, yields 0.
    File file = this.getInputFile();
    try (BufferedReader r = new BufferedReader(new FileReader(file))) {

      int rownum = 0;
      String line;
      while ((line = r.readLine()) != null) {
        rownum++;
      }

      return rownum;
    } catch (Exception e) {
      return 0;
    }
  }

  /****************************************************************************
   * ThreadRun: Aufruf Import
   ***************************************************************************/
  @Override
  public void run() {
    importData();
    // Interrupts the thread that just finished the import.
    thread.interrupt();
  }

  /****************************************************************************
   * Import cancel
   ***************************************************************************/
  public void cancelImportData() {
    try {
      // The flag is set before the interrupt, so even if no thread was started and the interrupt
      // throws, the cancel request is still recorded.
      this.isCancelled = true;
      thread.interrupt();
    } catch (Exception e) {
      // noop
    }
  }

  /****************************************************************************
   * Liefere Anzahl erfolgreich verarbeiteter Zeilen
   ***************************************************************************/
  public int getOkCount() {
    return okCount;
  }

  /****************************************************************************
   * Liefere Anzahl fehlerhafter Zeilen
   ***************************************************************************/
  public int getErrorCount() {
    return errorCount;
  }

  /****************************************************************************
   * Setze Anzahl verarbeiteter Datensaetze
   ***************************************************************************/
  public void setProcessedCount(int processedCount) {
    this.processedCount = processedCount;
  }

  /****************************************************************************
   * getProcessedCount()
   ***************************************************************************/
  public int getProcessedCount() {
    return processedCount;
  }

  /****************************************************************************
   * setFinished()
   ***************************************************************************/
  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  /****************************************************************************
   * isFinished()
   ***************************************************************************/
  public boolean isFinished() {
    return finished;
  }

  /****************************************************************************
   * getMaxCount()
   ***************************************************************************/
  public int getMaxCount() {
    // Computes the default total on every call instead of caching it, so the file is recounted
    // each time maxCount is -1.
    if (maxCount != -1) {
      return maxCount;
    } else {
      return this.getMaxRows();
    }
  }

  /****************************************************************************
   * setCancelled()
   ***************************************************************************/
  public void setCancelled(boolean isCancelled) {
    this.isCancelled = isCancelled;
  }

  /****************************************************************************
   * getCancelled()
   ***************************************************************************/
  public boolean getCancelled() {
    return isCancelled;
  }
}
