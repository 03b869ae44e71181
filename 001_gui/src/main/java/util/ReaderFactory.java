/*
 * Opens an import text file as a BufferedReader. The whole file is read into memory first so the
 * encoding can be chosen before any character is decoded: a UTF-8 byte-order mark is skipped,
 * valid UTF-8 is kept, and anything else is read as Windows-1252.
 */
package util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Öffnet Textdateien der Importe: UTF-8 (mit oder ohne BOM), sonst Windows-1252.
 */
public class ReaderFactory
{
  public static BufferedReader getReader(File file) throws Exception
  {
    byte[] bytes = Files.readAllBytes(file.toPath());
    int offset = 0;
    Charset charset = Charset.forName("UTF-8");
    // A file starting with the bytes EF BB BF is taken as UTF-8 without a trial decode. The offset
    // keeps these three bytes out of the stream, so the first line does not start with U+FEFF.
    if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
      offset = 3;
    else
    {
      try
      {
        // This is a trial decode whose result is thrown away. A fresh decoder reports malformed
        // input, so one invalid byte switches the whole file to windows-1252.
        charset.newDecoder().decode(ByteBuffer.wrap(bytes));
      }
      catch (CharacterCodingException e)
      {
        charset = Charset.forName("windows-1252");
      }
    }
    return new BufferedReader(new InputStreamReader(
        new ByteArrayInputStream(bytes, offset, bytes.length - offset), charset));
  }
}
