/*
 * Writes the rows of a profile's table model to a text file as delimited lines, optionally
 * preceded by a header line of column names. Each cell is turned into text by the cell renderer of
 * the profile's matching column. setProfile and setOutputFile must be called before exportData,
 * which reads both. Delimiters and apostrophe replacement are plain settings with getters and
 * setters.
 */
package exporting;

import data.model.ListTableModel;

import exporting.profile.CSVExportProfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import util.Nvl;

public class CSVExporter extends Exporter{

  /**
   * Field separator; it is appended after every field, the last one included.
   */
  private String Delim = ";";
  /**
   * Quote placed on both sides of every field; the default empty string leaves fields unquoted.
   */
  private String TextDelim = "";
  /**
   * When true, each apostrophe in a finished line, header included, becomes ´ before it is
   * written.
   */
  private boolean CleanApostrophe = false;

  private CSVExportProfile profile;

  public void exportData() throws Exception {
    File OutputFile = this.getOutputFile();

    // Passing false to FileWriter truncates an existing file instead of appending; the platform
    // default encoding is used.
    BufferedWriter w = new BufferedWriter(new FileWriter(OutputFile,false));

    try {
      ListTableModel model = this.profile.getModel();

      StringBuffer sb;

      for(int r=0; r < model.getRowCount();r++){
        sb = new StringBuffer();

        // The header is built into the same buffer as row 0, so a model with no rows produces an
        // empty file with no header.
        if(r==0 && this.profile.isExportHeader())
        {
          for(int c=0; c < model.getColumnCount(); c++)
          {
            sb.append(this.TextDelim);
            sb.append(model.getColumnName(c));
            sb.append(this.TextDelim);
            sb.append(this.Delim);
          }

          sb.append("\n");
        }


        // With Delim ";" and TextDelim "\"", a row holding A and B becomes "A";"B"; followed by a
        // newline.
        for(int c=0; c < model.getColumnCount(); c++)
        {
          sb.append(this.TextDelim);
          // Column c of the profile supplies the renderer for model column c, so the profile must
          // have at least as many columns as the model.
          sb.append(Nvl.nvl(this.profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(r,c),r,c),""));
          sb.append(this.TextDelim);
          sb.append(this.Delim);
        }

        sb.append("\n");

        if(this.CleanApostrophe)
          w.append(sb.toString().replace('\'','´'));
        else
          w.append(sb.toString());

      }
      w.flush();
    } catch (Exception e) {
      // Alles nach oben durchreichen
      throw e;
    } finally {
      // Flushing and closing run on success and failure alike; errors here are dropped so the
      // original exception from the try block is the one that propagates.
      try {
        w.flush();
        w.close();
      } catch (Exception e) {
  //do not care
      }
    }
  }

  public void setDelim(String delim) {
    this.Delim = delim;
  }

  public String getDelim() {
    return Delim;
  }

  public void setTextDelim(String textDelim) {
    this.TextDelim = textDelim;
  }

  public String getTextDelim() {
    return TextDelim;
  }

  public void setCleanApostrophe(boolean cleanApostrophe) {
    this.CleanApostrophe = cleanApostrophe;
  }

  public boolean isCleanApostrophe() {
    return CleanApostrophe;
  }

  public void setProfile(CSVExportProfile profile) {
    this.profile = profile;
  }

  public CSVExportProfile getProfile() {
    return profile;
  }
}
