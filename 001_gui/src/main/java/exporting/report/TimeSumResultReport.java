/*
 * Builds a PDF ranking of combined time-sum results for the current event, with a repeating page
 * header and footer. initMembers runs initArgs first, so the definition ID is known before the
 * event, the result definition and the column widths are built from it. createReport reads
 * TimeSumResultExportProfile's table model row by row and turns each row into ten PDF cells,
 * merging up to four driver blocks into multi-line cells. createHeader and createFooter draw fixed
 * tables straight onto the page canvas outside the margins, using the event, definition and date
 * stored in the fields.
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

import data.Event;
import data.TimeSumResultDefinition;
import data.model.ListTableModel;
import data.model.RaceResultListModel;

import exporting.profile.TimeSumResultExportProfile;

import java.util.Date;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Nvl;

public class TimeSumResultReport extends Report {
    
    /**
     * Keys looked for in the argument array; each key must be followed by its value as the next
     * element.
     */
    public static final String ARG_DEFINITION_ID = "definitionID";
    public static final String ARG_TEAM_CLASSES = "teamClasses";
    
    private int definitionID;
    private String teamClasses;
    private Event event;
    private TimeSumResultDefinition definition;
    private Font font;
    /**
     * Taken once in initMembers, so every page footer shows the same evaluation timestamp.
     */
    private Date date;
    /**
     * Relative widths, one per column of the result table; the table scales them to its full
     * width.
     */
    private float[] listWidths;
    
    public TimeSumResultReport(String[] args) throws Exception {
        
        super("./reports/time_sum_results.pdf", args);
    }
    
    public TimeSumResultReport(String fileName, String[] args) throws Exception {
        
        super(fileName, args);
    }
    
    @Override
    public void initMembers() throws Exception {
        
        initArgs();
        
        // The 140 pt top margin leaves room for the header table, which createHeader draws above
        // the body area; the 50 pt bottom margin holds the footer.
        document = new Document(PageSize.A4, 40, 40, 140, 50);
        // initArgs has already run, so definitionID holds either the global value or the one
        // passed in the arguments.
        event = new Event(globals.getCurrentEventID());
        definition = new TimeSumResultDefinition(definitionID);
        date = new Date();
        
        // Ten entries match the ten header cells and the ten cells added for each row; the sum is
        // 99, and only the ratios matter.
        listWidths = new float[10];
        listWidths[0] = 5.0f;
        listWidths[1] = 5.0f;
        listWidths[2] = 5.0f;
        listWidths[3] = 5.0f;
        listWidths[4] = 20.0f;
        listWidths[5] = 15.0f;
        listWidths[6] = 11.0f;
        listWidths[7] = 11.0f;
        listWidths[8] = 11.0f;
        listWidths[9] = 11.0f;
    }
    
    @Override
    public void createReport() throws Exception {
        
    	// boldFont is the same object as the inherited arial field, so setting size 9 here changes
    	// that shared font too.
    	Font boldFont = arial;
        boldFont.setSize(9);
        PdfPTable td = new PdfPTable(listWidths);
        // Default-cell settings apply to every later addCell call with a Paragraph until they are
        // changed again, so each alignment change below carries over to the following cells.
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);
        
        //create result list model and export profile
        TimeSumResultExportProfile profile = new TimeSumResultExportProfile(definition);
        ListTableModel model = profile.getModel();

        //set table header
        td.setWidthPercentage(100.0f);
        // Gray background is set for the header row only and cleared after setHeaderRows, which
        // repeats this first row on every page.
        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Platz", boldFont));
        td.addCell(new Paragraph("Start", boldFont));
        td.addCell(new Paragraph("Kl", boldFont));
        td.addCell(new Paragraph("Nat", boldFont));
        td.addCell(new Paragraph("Name / Team", boldFont));
        td.addCell(new Paragraph("Marke / Typ", boldFont));
        td.addCell(new Paragraph("Rd. / Zeit 1", boldFont));
        td.addCell(new Paragraph("Rd. / Zeit 2", boldFont));
        td.addCell(new Paragraph("Rd. / Zeit 3", boldFont));
        td.addCell(new Paragraph("Gesamt", boldFont));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);

        int c = 0;
        //set table content
        for (int i = 0; i < profile.getModel().getRowCount(); i++) {
            
            c = 0; //place
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Each standard value is rendered by its profile column's cell renderer, so the PDF
            // shows the same text as the result table; model column 0 holds the place.
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), boldFont));
            
            // Model columns are read out of order: the start number (2) goes before the class (1),
            // matching the header order Start, Kl.
            c = 2; //number
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), boldFont));

            c = 1; //class
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), boldFont));
            
            //nation codes
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            // Driver data sits in four blocks of nine model columns starting at 15, 24, 33 and 42;
            // a driver counts as present when the block's first column yields a non-empty string,
            // and the nation is five columns further on.
            StringBuffer sb = new StringBuffer();
            // driver 1
            if (!Nvl.nvl((String) model.getValueAt(i, 15), "").isEmpty()) {
                
                sb.append(model.getValueAt(i, 20));
            }
    
            // driver 2
            if (!Nvl.nvl((String) model.getValueAt(i, 24), "").isEmpty()) {
                
                // A line break is added only before drivers 2 to 4, so line n of the nation, name
                // and manufacturer cells belongs to the same driver.
                sb.append("\n");
                sb.append(model.getValueAt(i, 29));
            }

            // driver 3
            if (!Nvl.nvl((String) model.getValueAt(i, 33), "").isEmpty()) {
                
                sb.append("\n");
                sb.append(model.getValueAt(i, 38));
            }

            // driver 4
            if (!Nvl.nvl((String) model.getValueAt(i, 42), "").isEmpty()) {
                
                sb.append("\n");
                sb.append(model.getValueAt(i, 47));
            }
            td.addCell(new Paragraph(sb.toString(), boldFont));

            //driver names and team name
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            sb = new StringBuffer();
            // driver 1
            if (!Nvl.nvl((String) model.getValueAt(i, 15), "").isEmpty()) {
                
                sb.append(model.getValueAt(i, 15));
            }
            // The second column of the block follows the first after a comma, giving lines such as
            // "Name, Firstname".
            if (!Nvl.nvl((String) model.getValueAt(i, 16), "").isEmpty()) {
                
                sb.append(", ");
                sb.append(model.getValueAt(i, 16));
            }
    
            // driver 2
            if (!Nvl.nvl((String) model.getValueAt(i, 24), "").isEmpty()) {
                
                sb.append("\n");
                sb.append(model.getValueAt(i, 24));
            }
            if (!Nvl.nvl((String) model.getValueAt(i, 25), "").isEmpty()) {
                
                sb.append(", ");
                sb.append(model.getValueAt(i, 25));
            }
    
            
            // driver 3
            if (!Nvl.nvl((String) model.getValueAt(i, 33), "").isEmpty()) {
                
                sb.append("\n");
                sb.append(model.getValueAt(i, 33));
            }
            if (!Nvl.nvl((String) model.getValueAt(i, 34), "").isEmpty()) {
                
                sb.append(", ");
                sb.append(model.getValueAt(i, 34));
            }
        
            // driver 4
            if (!Nvl.nvl((String) model.getValueAt(i, 42), "").isEmpty()) {
                
                sb.append("\n");
                sb.append(model.getValueAt(i, 42));
            }
            if (!Nvl.nvl((String) model.getValueAt(i, 43), "").isEmpty()) {
                
                sb.append(", ");
                sb.append(model.getValueAt(i, 43));
            }
            
            //team name
            if (!Nvl.nvl((String) model.getValueAt(i, 3), "").isEmpty()) {
                
                sb.append("\n");
                sb.append("[");
                sb.append(model.getValueAt(i, 3));
                sb.append("]");
            }
            
            td.addCell(new Paragraph(sb.toString(), boldFont));
                        
            //manufacturer and type
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            sb = new StringBuffer();
            // driver 1
            if (!Nvl.nvl((String) model.getValueAt(i, 15), "").isEmpty()) {
                
                // Manufacturer and type are the sixth and seventh columns of each driver block;
                // trim drops the joining space when one part is empty, so "Honda" plus "" becomes
                // "Honda".
                sb.append((model.getValueAt(i, 21) + " " + model.getValueAt(i, 22)).trim());
            }
            
            // driver 2
            if (!Nvl.nvl((String) model.getValueAt(i, 24), "").isEmpty()) {
                
                sb.append("\n");
                sb.append((model.getValueAt(i, 30) + " " + model.getValueAt(i, 31)).trim());
            }
            
            // driver 3
            if (!Nvl.nvl((String) model.getValueAt(i, 33), "").isEmpty()) {
                
                sb.append("\n");
                sb.append((model.getValueAt(i, 39) + " " + model.getValueAt(i, 40)).trim());
            }
            
            // driver 4
            if (!Nvl.nvl((String) model.getValueAt(i, 42), "").isEmpty()) {
                
                sb.append("\n");
                sb.append((model.getValueAt(i, 48) + " " + model.getValueAt(i, 49)).trim());
            }
            
            td.addCell(new Paragraph(sb.toString(), boldFont));
            
            //laps and times
            c = 5; 
            // Each time cell stacks two model columns on two lines, laps above time: 5/6, 7/8 and
            // 9/10 for the three runs and 11/12 for the total.
            String lapsTime1 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            c = 6; 
            lapsTime1 += "\n" + profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            // Right alignment set here also holds for the three remaining time cells, since the
            // default cell is not changed again in this row.
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(lapsTime1, boldFont));
            
            c = 7; 
            String lapsTime2 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            c = 8; 
            lapsTime2 += "\n" + profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            td.addCell(new Paragraph(lapsTime2, boldFont));
            
            c = 9; 
            String lapsTime3 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            c = 10; 
            lapsTime3 += "\n" + profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            td.addCell(new Paragraph(lapsTime3, boldFont));
            
            c = 11; 
            String lapsTimeTotal = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            c = 12; 
            lapsTimeTotal += "\n" + profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
            td.addCell(new Paragraph(lapsTimeTotal, boldFont));
        }
        //add table
        document.add(td);
    }
    
    @Override
    public void createHeader() {

        // The page size is used to fit the header between the side margins and to place it from
        // the top edge.
        Rectangle page = document.getPageSize();

        float[] widths = { 2, 1 };

        // header
        PdfPTable head = new PdfPTable(widths);

        try {

            //1st collum
            font = arialBlack;
            // The inherited arialBlack and arialBold fonts are resized in place, so these sizes
            // stay on those shared objects.
            font.setSize(14);
            Paragraph p = new Paragraph();
            p.add(new Chunk(event.getTitle() + "\n", font));
            font = arialBold;
            font.setSize(10);
            p.add(new Chunk(event.getLocation() + "\n\n", font));
 
            // The wording switches between singular "Klasse" and plural "Klassen" by how many team
            // classes the definition has.
            if (definition.getTeamClasses().size() == 1) {
                
                p.add(new Chunk("Offizielle Gesamtwertung: Klasse: " + definition.getTeamClassesString() + "\n", font));
            } else {
                
                p.add(new Chunk("Offizielle Gesamtwertung: Klassen: " + definition.getTeamClassesString() + "\n", font));                
            }
            
            PdfPCell c = new PdfPCell(p);
            c.setPadding(0);
            // Fixed leading of 16 pt with no multiple of the font size, so the 14 pt title and 10
            // pt lines keep even spacing.
            c.setLeading(16, 0);
            c.setBorderWidth(0F);
            head.addCell(c);
            
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            // A blank cell takes the place of the failed text cell, so the logo still lands in the
            // second column.
            head.addCell("");
        }

        //2nd collumn
        PdfPCell c = new PdfPCell();
        c.setBorderWidth(0F);
        c.setPadding(0);
        try {

            // No logo gives an empty borderless cell, which keeps the row at two cells.
            if (event.getLogo().isEmpty()) {
                
                head.addCell(c);
            } else {

                Image image = Image.getInstance(event.getLogo());
                // The second constructor argument makes the image scale to fit the cell width.
                c = new PdfPCell(image, true);
                c.setBorderWidth(0F);
                c.setPadding(0);
                head.addCell(c);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            // On a logo load failure the blank cell prepared above is added instead, and the
            // header is still drawn.
            head.addCell(c);
        }

        //adds some space under rows 
        PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
        // Spans both columns, adding blank space below the title and logo row.
        spacer.setColspan(2);
        spacer.setBorderWidth(0F);
        spacer.setPadding(0);
        head.addCell(spacer);

        //set size
            head.setTotalWidth(page.getWidth()
                    - document.leftMargin() - document.rightMargin());

            //write to paper
        head.writeSelectedRows(0, -1, document.leftMargin(),
                page.getHeight() - document.topMargin()
                        + head.getTotalHeight(), writer.getDirectContent());
    }

    @Override
    public void createFooter() {
        
        try {
            
            Rectangle page = document.getPageSize();
            
            // Text column three times as wide as the page-number column.
            float[] widths = { 3, 1 };
            
            // footer
            PdfPTable foot = new PdfPTable(widths);
            
            //1st collumn
            font = arial;
            font.setSize(9);
            Paragraph p = new Paragraph();
            p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + " " + " " + Format.formatTime(date) + " Uhr", font));
                
            PdfPCell c = new PdfPCell(p);
            c.setPadding(0);
            c.setBorderWidth(0F);
            foot.addCell(c);
            
            //2nd collumn
            c = null;
            p = new Paragraph();
            // The writer's current page number is read each time the footer is drawn.
            p.add(new Chunk("Seite " + writer.getPageNumber(), font));
                
            c = new PdfPCell(p);
            p = null;
            //right aligned
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
            c.setBorderWidth(0F);
            c.setPadding(0);
            foot.addCell(c);
            c = null;
            
            //set size
            foot.setTotalWidth(page.getWidth()
                    - document.leftMargin() - document.rightMargin());
            
            //write to paper
            foot.writeSelectedRows(0, -1, document.leftMargin(),
                            document.bottomMargin(), writer.getDirectContent());
        
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stand-alone entry point: opens a database connection, fixes event ID 1 and definition ID 1
     * in the shared Globals instance, then builds the report with the command-line arguments.
     */
    public static void main(String[] args) {

        try {
            Globals g = Globals.getInstance();
            
            //init database
            DBConnection conn = new DBConnection();
            conn.openConnection();
            g.setCurrentEventID(1);
            g.setCurrentMXDefinitionID(1);
            g.setDBConn(conn);
            
            // Only the constructor is called here, so producing the file depends on what Report's
            // constructor does with the overridden init and create methods.
            new TimeSumResultReport(args);
            
            // Reached only on success; after an exception the stack trace is printed and main
            // returns without calling exit.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the defaults from Globals first, then lets matching command-line pairs override them; a
     * later pair for the same key wins.
     */
    private void initArgs() {
        
        definitionID = globals.getCurrentMXDefinitionID();
        
        try {
            
            // Without a selected team class list the chain throws NullPointerException, and the
            // default "'0'" is used.
            teamClasses = RaceResultListModel.getTeamClasses(globals.getRaceTeamClassList().getSelectedTeamClasses());
        } catch (NullPointerException npe) {
            
            teamClasses = "'0'";
        }
        
        try {
            
            // A null args array throws NullPointerException here, which is caught below and leaves
            // the defaults in place.
            for (int i = 0; i < args.length; i++) {
    
                //definition ID
                if (args[i].equals(ARG_DEFINITION_ID)) {
                    
                    try {
                        
                        // A non-numeric value or a key with no following element (for example just
                        // {"definitionID"}) throws, is ignored, and the global definition ID
                        // stays.
                        definitionID = Integer.parseInt(args[i + 1]);
                    } catch (Exception e) {
                        
                        // nothing to do
                    }
                }
    
                //team classes
                if (args[i].equals(ARG_TEAM_CLASSES)) {
                    
                    try {
                        
                        // A key in the last position makes args[i + 1] go out of bounds; the
                        // exception is swallowed and teamClasses keeps its default.
                        teamClasses = args[i + 1];
                    } catch (Exception e) {
                        
                        // nothing to do
                    }
                }
            }
        } catch (NullPointerException npe) {
            
            //nothings to do
        }
    }
    
}
