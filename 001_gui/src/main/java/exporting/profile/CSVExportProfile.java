/*
 * Adds CSV settings to ExportProfile: the field delimiter (semicolon by default), the text
 * delimiter (empty by default) and whether a header row is written (false unless set).
 */
package exporting.profile;

public abstract class CSVExportProfile extends ExportProfile {

    private String Delim     = ";";
    private String TextDelim = "";

    private boolean exportHeader;
    /**
     * Creates a new instance of CSVExportProfile
     */
    public CSVExportProfile() throws Exception {
    }

    public void setDelim(String delim){
        Delim = delim;
    }

    public String getDelim(){
        return Delim;
    }

    public void setTextDelim(String textDelim){
        this.TextDelim = textDelim;
    }

    public String getTextDelim(){
        return TextDelim;
    }

    public void setExportHeader(boolean exportHeader){
        this.exportHeader = exportHeader;
    }

    public boolean isExportHeader(){
        return exportHeader;
    }
}
