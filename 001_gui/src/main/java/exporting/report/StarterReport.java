/*
 * Builds a PDF starting list for one race of an event with iText. initMembers picks the event, the
 * race and the table column widths. createReport then fills one table row per starter from the
 * StarterExportProfile model, and builds the names and vehicle cells from fixed model columns.
 * createHeader and createFooter draw tables at fixed positions in the top and bottom page margins.
 * The fonts arial, arialBold and arialBlack come from Report and are resized in place, so each
 * method sets the size it needs before using one. The configured showVehicle flag decides both the
 * column widths and whether the fifth column is filled.
 */
package exporting.report;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import data.Box;
import data.Event;
import data.Race;
import data.model.ListTableModel;

import exporting.profile.StarterExportProfile;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import util.DBConnection;
import util.DBConnectionHandler;
import util.Format;
import util.Globals;
import util.Nvl;

public class StarterReport extends Report {
    private Event event;
    private Race race;
    private Font font;
    private Date date;
    /**
     * Relative column widths for the starter table; their count is the table's column count.
     */
    private float[] 	listWidths;
    /**
     * The default is overwritten in initMembers from configuration.
     */
    private boolean showVehicle = true;


    /**
     * With no IDs, args stays null and initMembers falls back to the current event and race in
     * Globals.
     */
    public StarterReport () throws Exception {
        super ("./reports/starter.pdf");
    }

    public StarterReport (int eventID, int raceID) throws Exception {
        super ("./reports/starter.pdf", new String[] { String.valueOf(eventID), String.valueOf(raceID) });
    }

    @Override
    public void initMembers () throws Exception {

        // The showVehicleOnReport key defaults to true when it is not configured.
        this.showVehicle  = Globals.getInstance().getConfig().getBooleanProperty("showVehicleOnReport", true);
        // The A4 margins are 40 on the left and right, 140 at the top and 50 at the bottom; the
        // large top margin leaves room for the header table that createHeader draws above it.
        this.document     = new Document(PageSize.A4, 40f, 40f, 140f, 50f);
        // The IDs given to the constructor arrive as args, as initMembers runs before it ends;
        // without them the current event and race in Globals are used.
        this.event        = new Event(args == null ? globals.getCurrentEventID() : Integer.parseInt(getParam(0)));
        this.race         = new Race(args == null ? globals.getCurrentRaceID() : Integer.parseInt(getParam(1)));
        this.date         = new Date();
        // Both layouts sum to 100: 5/5/5/55/30 with vehicles, or 5/5/5/85 when the vehicle share
        // goes to the names column. Each data row in createReport must add exactly as many cells
        // as there are widths here.
        if (showVehicle)
        {
            this.listWidths   = new float [5];
            this.listWidths[0] = 5f;
            this.listWidths[1] = 5f;
            this.listWidths[2] = 5f;
            this.listWidths[3] = 55f;
            this.listWidths[4] = 30f;
        }
        else
        {
            this.listWidths   = new float [4];
            this.listWidths[0] = 5f;
            this.listWidths[1] = 5f;
            this.listWidths[2] = 5f;
            this.listWidths[3] = 85f;
        }
    }

    @Override
    public void createReport () throws Exception {
        // This is the shared inherited arial object, so setSize(9) also changes it for any other
        // user.
        Font font = arial;
        font.setSize(9);


        // The number of columns comes from listWidths, so there are 5 with vehicles and 4 without.
        PdfPTable td = new PdfPTable (listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        // The profile built for this race supplies both the row model and the per-column cell
        // renderers that are used below.
        StarterExportProfile profile = new StarterExportProfile(race.getRaceID());

        ListTableModel model = profile.getModel();

        td.setWidthPercentage(100f);

        // The grey background applies only to the cells added next. setHeaderRows(1) repeats that
        // first row on every page, and resetting the background to null leaves the data rows
        // unshaded.
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        td.addCell(new Paragraph ("Start", font));
        td.addCell(new Paragraph (Box.getBoxFieldName(), font));
        td.addCell(new Paragraph ("Kl.", font));
        td.addCell(new Paragraph ("Teilnehmer / Team / Verein", font));
        if(this.showVehicle)
            td.addCell(new Paragraph ("Marke / Typ", font));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);

        // Model columns 0 to 2 are formatted through the profile's renderers; the names and
        // vehicle cells read columns 3 and 5 to 20 directly.
        int c= 0;
        for (int i = 0; i < profile.getModel().getRowCount(); i++) {
            c = 0;
            // The default cell alignment is set again before each cell because the previous row
            // left it at ALIGN_LEFT.
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph (profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
            c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph (profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
            c= 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph (profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // Example for the single-line form: "Doe John\nRoe Ann\n[ 12 ]" becomes "Doe John, Roe
            // Ann, [ 12 ]" after the first replace, and then "Doe John, Roe Ann [ 12 ]".
            if(this.showVehicle)
                td.addCell(new Paragraph (this.getNames(model, i), font));
            else
                // without the vehicle column the names are joined into a single line
                td.addCell(new Paragraph (this.getNames(model, i).replaceAll("\n",", ").replaceAll(", \\[", " ["), font));
            if(this.showVehicle)
            {
                td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                td.addCell(new Paragraph (this.getVehicles(model, i), font));
            }
        }

        // The whole table is added in one step after every row is built; iText then splits it
        // across pages.
        this.document.add(td);
    }

    @Override
    public void createHeader() {
        // The header is a borderless two-column table with widths 2:1: the event text sits on the
        // left and the logo on the right.
        Rectangle page = this.document.getPageSize();
        float[] widths = {2f,1f};
        PdfPTable head = new PdfPTable(widths);
        head.getDefaultCell().setBorder(0);

        try {
            // The title uses arialBlack at 14 pt; the location and race lines switch to arialBold
            // at 10 pt.
            this.font = arialBlack;
            this.font.setSize(14);
            Paragraph p = new Paragraph();
            p.add(new Chunk(this.event.getTitle() + "\n", this.font));
            this.font = arialBold;
            this.font.setSize(10);
            p.add(new Chunk(this.event.getLocation() + "\n\n", this.font));
            // Trimming makes a name of only spaces count as blank, so the race number is shown
            // instead.
            if(this.race.getRaceName().trim().isEmpty())
                p.add(new Chunk("Startaufstellung: Lauf " + this.race.getRaceNumber() + "\n", this.font));
            else
                p.add(new Chunk("Startaufstellung: " + this.race.getRaceName() + "\n", this.font));
            // The start date is printed three times, through the "EEEEE" pattern, formatDate and
            // formatTime, separated by four spaces.
            p.add(new Chunk(Format.format(this.race.getStartDate(), "EEEEE") + "    " + Format.formatDate(this.race.getStartDate()) + "    " + Format.formatTime(this.race.getStartDate()) + "\n", this.font));
            PdfPCell c = new PdfPCell(p);
            c.setPadding(0);
            // This gives a fixed leading of 16 points with no multiple of the font size.
            c.setLeading(16f, 0);
            c.setBorderWidth(0);
            head.addCell(c);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            // The empty cell keeps the first column filled when building the text fails, so the
            // logo still lands in the second column.
            head.addCell("");
        }

        // This empty borderless cell is used both when the event has no logo and when loading the
        // image throws, so the second column is always filled.
        PdfPCell c = new PdfPCell();
        c.setBorderWidth(0);
        c.setPadding(0);
        try {
            if (this.event.getLogo().isEmpty())
                head.addCell(c);
            else
            {
                Image image = Image.getInstance (this.event.getLogo());
                // The true flag scales the image to fit the cell width.
                c = new PdfPCell (image, true);
                c.setBorderWidth(0);
                c.setPadding(0);
                head.addCell(c);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            head.addCell(c);
        }

        // A blank row spanning both columns adds space below the title and logo.
        c = new PdfPCell(new Paragraph("\n\n"));
        c.setColspan(2);
        c.setBorderWidth(0);
        c.setPadding(0);
        head.addCell(c);

        // writeSelectedRows needs a total width; page width minus both margins is 595 - 40 - 40 =
        // 515 points on A4.
        head.setTotalWidth(page.getWidth()-this.document.leftMargin()-this.document.rightMargin());
	    // Rows 0 to -1 means all rows. Rows are drawn downward from y, so adding the table height
	    // to 842 - 140 = 702 puts the table's bottom edge on the top margin line.
	    head.writeSelectedRows(0, -1, this.document.leftMargin(), page.getHeight()-this.document.topMargin()+head.getTotalHeight(), this.writer.getDirectContent());
    }

    @Override
    public void createFooter() {
        try {
            // The footer is a 3:1 table: the report time sits on the left and the page number on
            // the right.
            Rectangle page = this.document.getPageSize();
            float[] widths = {3f,1f};
            PdfPTable foot = new PdfPTable(widths);
            this.font = arial;
            this.font.setSize(9);
            Paragraph p = new Paragraph();
            // The date is set once in initMembers, so every page shows the same time.
            p.add(new Chunk ("Aufstellung vom: " + Format.formatDate(date) + " " + " " + Format.formatTime(date) + " Uhr", this.font));
            PdfPCell c = new PdfPCell (p);
            c.setPadding(0);
            c.setBorderWidth(0);
            foot.addCell(c);
            c = null;
            p = new Paragraph();
            // The page number is read from the writer each time the footer is drawn.
            p.add(new Chunk ("Seite " + this.writer.getPageNumber(), this.font));
            c = new PdfPCell (p);
            p = null;
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
            c.setBorderWidth(0);
            c.setPadding(0);
            foot.addCell(c);
            c = null;
            foot.setTotalWidth(page.getWidth()-this.document.leftMargin()-this.document.rightMargin());
            // y is the bottom margin (50), so the footer hangs down from the margin line into the
            // margin area.
            foot.writeSelectedRows(0, -1, this.document.leftMargin(), this.document.bottomMargin(), this.writer.getDirectContent());
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs the report from the command line: it reloads the log4j config every 60000 ms and points
     * the shared connection at the last used database settings. A failure to open the connection
     * is ignored, and the no-argument constructor then uses event 1 and race 1.
     */
    public static void main (String args[]) {
        try {
            DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
            Logger.getRootLogger().setLevel(Level.DEBUG);
            Globals g = Globals.getInstance();
            g.setDBConn(new DBConnection());
            DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
            g.getDBConn().setDBMode(g.getConfig().getIntegerProperty("lastDBMode"));
            g.getDBConn().setDBFile(g.getConfig().getProperty("lastDBFile"));
            g.getDBConn().setDBHost(g.getConfig().getProperty("lastDBHost"));
            g.getDBConn().setDBName(g.getConfig().getProperty("lastDBName"));
            try { dbConnectionHandler.openConnection();	} catch (Exception e) {}
            g.setCurrentEventID(1);
            g.setCurrentRaceID(1);
            new StarterReport ();
            System.exit(0);
        } catch (Exception e)	{
            e.printStackTrace();
        }
    }

    /**
     * Builds the names cell. Each person is a pair of columns: the driver is 5/6, and co-drivers 1
     * to 3 are 7/8, 9/10 and 11/12. The value in the first column of a pair is followed by a space
     * and the second column's value. Every pair after the first starts on a new line if either of
     * its values is non-empty. Column 3 follows last, in brackets. Example:
     * "Doe","John","Roe","Ann" and "12" give "Doe John\nRoe Ann\n[ 12 ]". A value is skipped when
     * Nvl.nvl of it with "" is empty; values are cast to String.
     */
    private String getNames(ListTableModel model, int row) {
        StringBuffer sb = new StringBuffer();
        boolean doBreak = false;
        if(!Nvl.nvl((String) model.getValueAt(row, 5),"").isEmpty())
        {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 5));
            doBreak = false;
        }
        //column 6: firstname of driver
        if(!Nvl.nvl((String) model.getValueAt(row, 6),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(" ");
            sb.append(model.getValueAt(row, 6));
        }
        // Setting doBreak to true here makes the next non-empty value begin a new line.
        doBreak = true;
        //column 7: name of co driver1
        if(!Nvl.nvl((String) model.getValueAt(row, 7),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 7));
            doBreak = false;
        }
        //column 8: firstname of co driver1
        if(!Nvl.nvl((String) model.getValueAt(row, 8),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(" ");
            sb.append(model.getValueAt(row, 8));
        }
        doBreak = true;
        if(!Nvl.nvl((String) model.getValueAt(row, 9),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 9));
            doBreak = false;
        }
        //column 10: firstname of co driver2
        if(!Nvl.nvl((String) model.getValueAt(row, 10),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(" ");
            sb.append(model.getValueAt(row, 10));
        }
        doBreak = true;
        //column 11: name of co driver3
        if(!Nvl.nvl((String) model.getValueAt(row, 11),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 11));
            doBreak = false;
        }
        //column 12: firstname of co driver3
        if(!Nvl.nvl((String) model.getValueAt(row, 12),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(" ");
            sb.append(model.getValueAt(row, 12));
        }
        doBreak = true;
        //column 3: long startnumber
        if(!Nvl.nvl((String) model.getValueAt(row, 3),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append("[ ");
            sb.append(model.getValueAt(row, 3));
            sb.append(" ]");
            doBreak = true;
        }
        return sb.toString();
    }

    /**
     * Builds the vehicle cell in the same way as getNames, from the brand/type pairs 13/14, 15/16,
     * 17/18 and 19/20. Each non-empty brand is followed by a space, so a brand without a type
     * keeps a trailing space. Example: "VW","Golf","BMW","M3" give "VW Golf\nBMW M3".
     */
    private String getVehicles(ListTableModel model, int row) {
        StringBuffer sb = new StringBuffer();
        boolean doBreak = false;
        //column 13: brand of car driver
        if(!Nvl.nvl((String) model.getValueAt(row, 13),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 13));
            sb.append(" ");
            doBreak = false;
        }
        //column 14: type of car driver
        if(!Nvl.nvl((String) model.getValueAt(row, 14),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 14));
        }
        doBreak = true;
        //column 15: brand of car co driver1
        if(!Nvl.nvl((String) model.getValueAt(row, 15),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 15));
            sb.append(" ");
            doBreak = false;
        }
        //column 16: type of car co driver1
        if(!Nvl.nvl((String) model.getValueAt(row, 16),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 16));
        }
        doBreak = true;
        //column 17: brand of car co driver2
        if(!Nvl.nvl((String) model.getValueAt(row, 17),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 17));
            sb.append(" ");
            doBreak = false;
        }
        //column 18: type of car co driver2
        if(!Nvl.nvl((String) model.getValueAt(row, 18),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 18));
        }
        doBreak = true;
        //column 19: brand of car co driver3
        if(!Nvl.nvl((String) model.getValueAt(row, 19),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 19));
            sb.append(" ");
            doBreak = false;
        }
        //column 20: type of car co driver3
        if(!Nvl.nvl((String) model.getValueAt(row, 20),"").isEmpty()) {
            if(doBreak) sb.append("\n");
            sb.append(model.getValueAt(row, 20));
        }
        doBreak = true;
        return sb.toString();
    }
}
