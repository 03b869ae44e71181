/*
 * Extracts each entry of a zip archive below a target directory. Each file entry is streamed from
 * the ZipInputStream to disk and replaces any existing file.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Entpackt ein Zip-Archiv (z. B. ein H2-Backup) in ein Verzeichnis.
 */
public class Zip
{
  public static void unzip(File zip, File targetDir) throws Exception
  {
    ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
    try
    {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null)
      {
        File target = new File(targetDir, entry.getName());
        // The canonical path must lie below targetDir, otherwise extraction stops. An entry such
        // as "../x" is rejected, and the trailing separator stops a sibling folder like "dir2"
        // from passing as "dir".
        if (!target.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator))
          throw new Exception("Ungültiger Eintrag im Archiv: " + entry.getName());
        if (entry.isDirectory())
          target.mkdirs();
        else
        {
          // Parent folders are created here because an archive need not list directory entries
          // before the files inside them.
          target.getParentFile().mkdirs();
          // Files.copy reads only up to the end of the current entry, because the ZipInputStream
          // stops at each entry's boundary.
          Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    finally
    {
      in.close();
    }
  }
}
