package util;

import java.io.File;

/**
 * Hilfsfunktionen für Dateien und Verzeichnisse.
 */
public class FileUtil
{
  /**
   * Löscht ein Verzeichnis mit allem, was es enthält.
   */
  public static boolean deleteFolderRecursive(File folder)
  {
    File[] files = folder.listFiles();
    if (files != null)
      for (File file : files)
        deleteFolderRecursive(file);
    return folder.delete();
  }
}
