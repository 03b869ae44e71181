/*
 * Builds the Swing FileFilter objects used by file-chooser dialogs. The directory, logo and import
 * filters share one private extension filter that compares the lowercased file name with each
 * ".ext" and always lets directories through. The executable filter has its own test.
 */
package util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Erzeugt die Dateifilter der Dateiauswahl-Dialoge.
 */
public class FileFilterFactory
{
  /**
   * Filter, der Verzeichnisse und Dateien mit einer der Endungen zeigt.
   */
  private static FileFilter createExtensionFilter(final String description, final String... extensions)
  {
    return new FileFilter()
    {
      public boolean accept(File file)
      {
        // Only the file name is lowercased, so the extensions passed in must be lowercase:
        // "LOGO.PNG" matches "png", but an extension "PNG" would match nothing.
        for (String extension : extensions)
          if (file.getName().toLowerCase().endsWith("." + extension))
            return true;
        // Directories pass even without a match, so the user can move between folders in the
        // dialog.
        return file.isDirectory();
      }

      public String getDescription()
      {
        return description;
      }
    };
  }

  public static FileFilter createExecutableFileFilter()
  {
    return new FileFilter()
    {
      public boolean accept(File file)
      {
        // Accepts any directory, any file that File.canExecute reports as executable, and any name
        // ending in .exe in any case.
        return file.isDirectory() || file.canExecute() || file.getName().toLowerCase().endsWith(".exe");
      }

      public String getDescription()
      {
        return "Programme";
      }
    };
  }

  public static FileFilter createDirectoryFilter()
  {
    // With no extensions the loop never matches, so only directories pass.
    return createExtensionFilter("Verzeichnisse");
  }

  public static FileFilter createLogoFileFilter()
  {
    return createExtensionFilter("Bilder (jpg, gif, png, bmp)", "jpg", "jpeg", "gif", "png", "bmp");
  }

  public static FileFilter createImportFileFilter()
  {
    return createExtensionFilter("Importdateien (csv, txt)", "csv", "txt");
  }
}
