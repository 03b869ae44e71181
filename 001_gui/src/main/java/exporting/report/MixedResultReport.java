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
import data.Race;
import data.model.ListTableModel;
import data.model.MixedResultListModel;

import exporting.profile.MixedResultExportProfile;

import java.util.Date;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Nvl;

/**
 * Class creates a PDF-Document with a MixedResultReport
 */
public class MixedResultReport extends Report {
    /**
     * Argument keys that initArgs looks for in the args array, where each key is followed by its
     * value, for example {"raceID", "7", "teamClasses", "'2','3'"}.
     */
    public static final String ARG_RACE_ID = "raceID";
    public static final String ARG_TEAM_CLASSES = "teamClasses";

    /**
     * Race whose results are printed; initArgs first sets it to the current race from globals, and
     * a raceID argument can then replace it.
     */
    private int raceID;
    /**
     * Team class selection passed to MixedResultExportProfile; it falls back to "'0'" when globals
     * has no selected team class list.
     */
    private String teamClasses;
    private Event event;
    private Race race;

    /**
     * Font for the header and footer; createHeader and createFooter reassign it and set its size
     * before each use.
     */
    private Font font;
    /**
     * Set once in initMembers, so every page footer shows the same evaluation timestamp rather
     * than the time each page was written.
     */
    private Date date;

    /**
     * Relative column widths for the result table; the array length must equal the number of cells
     * createReport adds per row (13 with vehicle columns, 11 without).
     */
    private float listWidths[];
    /**
     * Read from the configuration in initMembers; it decides both the width array and whether
     * createReport emits the brand and type heading and cells.
     */
    private boolean showVehicle = true;

    /**
     * Creates the report with the default file name.
     */
    public MixedResultReport() throws Exception {
        // Passes no args, so initArgs reaches its NullPointerException branch and keeps the
        // defaults from globals.
        super("./reports/mixed_results.pdf");
    }

    public MixedResultReport(String fileName, String[] args) throws Exception {
        // The args array is kept by the superclass and parsed later in initArgs.
        super(fileName, args);
    }

    /**
     * initArgs must run before the Race is built, because race uses raceID, which initArgs may
     * override.
     */
    @Override
    public void initMembers() throws Exception {
        /**
         * Scan for arguments.
         */
        initArgs();
        /**
         * get info from properties.
         */
        showVehicle = Globals.getInstance().getConfig().getBooleanProperty("showVehicleOnReport", true);

        // A4 page with left and right margins of 40 points and bottom margin 50; the 140-point top
        // margin reserves the band that createHeader fills above the table.
        document = new Document(PageSize.A4, 40, 40, 140, 50);
        // The event comes from globals, while the race comes from raceID, which may come from the
        // arguments.
        event = new Event(globals.getCurrentEventID());
        race = new Race(raceID);
        date = new Date();

        //init list widths according to the property
        if(showVehicle){
            // The widths total 92, so the name column gets 20/92, about 22% of the table width.
            listWidths = new float[13];
            listWidths[0] = 5f; // platz
            listWidths[1] = 5f; // startnr
            listWidths[2] = 5f; // klasse
            listWidths[3] = 4f; // nat
            listWidths[4] = 20f; // name
            listWidths[5] = 10f; // car brand
            listWidths[6] = 10f; // car type
            listWidths[7] = 11f; // zeit
            listWidths[8] = 4f; // rnd
            listWidths[9] = 5f; // gew
            listWidths[10] = 5f; // strafe
            listWidths[11] = 5f; // adw
            listWidths[12] = 3f; // M            
        } else {
            // The name column widens to 40 to absorb the 20 freed by dropping brand and type, so
            // the total stays 92 and every other column keeps its share.
            listWidths = new float[11];
            listWidths[0] = 5f; // platz
            listWidths[1] = 5f; // startnr
            listWidths[2] = 5f; // klasse
            listWidths[3] = 4f; // nat
            listWidths[4] = 40f; // name
            listWidths[5] = 11f; // zeit
            listWidths[6] = 4f; // rnd
            listWidths[7] = 5f; // gew
            listWidths[8] = 5f; // strafe
            listWidths[9] = 5f; // adw
            listWidths[10] = 3f; // M            
        }
    }

    @Override
    public void createReport() throws Exception {
        // A local font that shadows the field; the heading and every data cell use it at size 9.
        Font font = arial;
        font.setSize(9);
        // Later addCell(Paragraph) calls take alignment, padding and background from the default
        // cell as it stands at that moment, so each data column sets its alignment right before
        // adding.
        PdfPTable table = new PdfPTable(listWidths);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table.getDefaultCell().setPaddingBottom(3.0f);

        // The profile supplies both the row data and per-column renderers; renderers turn raw
        // values into display text for the formatted columns.
        MixedResultExportProfile profile = new MixedResultExportProfile(raceID, teamClasses);
        ListTableModel model = profile.getModel();

        table.setWidthPercentage(100f);
        table.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));

        //set heading
        table.addCell(new Paragraph("Platz", font));
        table.addCell(new Paragraph("Start", font));
        table.addCell(new Paragraph("Kl", font));
        table.addCell(new Paragraph("Nat", font));
        table.addCell(new Paragraph("Name / [Team]", font));
        if(showVehicle){
            table.addCell(new Paragraph("Marke", font));
            table.addCell(new Paragraph("Typ", font));            
        }
        table.addCell(new Paragraph("Zeit", font));
        table.addCell(new Paragraph("Rnd", font));
        table.addCell(new Paragraph("gew", font));
        table.addCell(new Paragraph("Strafe", font));
        table.addCell(new Paragraph("AdW", font));
        table.addCell(new Paragraph("M", font));

        //make sure it's repeated on every page 
        table.setHeaderRows(1);

        table.getDefaultCell().setBackgroundColor(null);
        int columnId=0, registrationColumn1, registrationColumn2, registrationColumn3, registrationColumn4;
        String registrationNo1, registrationNo2, registrationNo3, registrationNo4;

        // Each model row becomes one table row; PdfPTable starts a new row after listWidths.length
        // cells, so a skipped or extra cell would shift every later cell.
        for (int i = 0; i < profile.getModel().getRowCount(); i++) {
            //platz
            columnId = model.getColumnIdbyName("PLATZ");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // The model value is formatted by this column's renderer from the profile, not printed
            // raw.
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //start nr
            columnId = model.getColumnIdbyName("START_NR");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //Klasse
            columnId = model.getColumnIdbyName("KLASSE");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //land
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            StringBuffer sb = new StringBuffer();
            // The cast requires the surname value to be a String or null; a blank surname counts
            // as no member in this slot.
            if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty()) {
                sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND")));
            }

            if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND2")));
            }

            if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND3")));
            }

            if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND4")));
            }
            table.addCell(new Paragraph(sb.toString(), font));

            //namen
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            sb = new StringBuffer();
            columnId = model.getColumnIdbyName("NACHNAME");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append(model.getValueAt(i, columnId));
            }

            // The first name is checked separately from the surname, so a first name is appended
            // with ", " even when the surname is empty.
            columnId = model.getColumnIdbyName("VORNAME");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("NACHNAME2");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("VORNAME2");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("NACHNAME3");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("VORNAME3");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("NACHNAME4");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("VORNAME4");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, columnId));
            }

            columnId = model.getColumnIdbyName("TEAM");
            if (!Nvl.nvl((String)model.getValueAt(i, columnId), "").isEmpty()) {
                sb.append("\n");
                sb.append("[");
                sb.append(model.getValueAt(i, columnId));
                sb.append("]");
            }

            table.addCell(new Paragraph(sb.toString(), font));

            //only add car brand and car type if property is set to true.
            if (showVehicle) {
                //marke
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                sb = new StringBuffer();
                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty()) {
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE")));
                }

                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty()) {
                    sb.append("\n");
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE2")));
                }

                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty()) {
                    sb.append("\n");
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE3")));
                }

                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty()) {
                    sb.append("\n");
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE4")));
                }

                table.addCell(new Paragraph(sb.toString(), font));

                //typ
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                sb = new StringBuffer();
                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty()) {
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP")));
                }

                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty()) {
                    sb.append("\n");
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP2")));
                }

                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty()) {
                    sb.append("\n");
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP3")));
                }

                if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty()) {
                    sb.append("\n");
                    sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP4")));
                }

                table.addCell(new Paragraph(sb.toString(), font));                
            }
            //Zeit
            columnId = model.getColumnIdbyName("ZEIT");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //Rnd
            columnId = model.getColumnIdbyName("RND_GEF");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //gewertet
            columnId = model.getColumnIdbyName("RND_GEW");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //Strafe
            columnId = model.getColumnIdbyName("STRAFE");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //adw
            columnId = model.getColumnIdbyName("ADW");
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(new Paragraph(profile.getColumn(columnId).getCellRenderer().getCellRendererString(model.getValueAt(i, columnId), i, columnId), font));

            //Mitglied?
            registrationColumn1 = model.getColumnIdbyName("EINSCHR_NR");
            registrationNo1 = profile.getColumn(registrationColumn1).getCellRenderer().getCellRendererString(model.getValueAt(i, registrationColumn1), i, registrationColumn1);
            registrationColumn2 = model.getColumnIdbyName("EINSCHR_NR2");
            registrationNo2 = profile.getColumn(registrationColumn2).getCellRenderer().getCellRendererString(model.getValueAt(i, registrationColumn2), i, registrationColumn2);
            registrationColumn3 = model.getColumnIdbyName("EINSCHR_NR3");
            registrationNo3 = profile.getColumn(registrationColumn3).getCellRenderer().getCellRendererString(model.getValueAt(i, registrationColumn3), i, registrationColumn3);
            registrationColumn4 = model.getColumnIdbyName("EINSCHR_NR4");
            registrationNo4 = profile.getColumn(registrationColumn4).getCellRenderer().getCellRendererString(model.getValueAt(i, registrationColumn4), i, registrationColumn4);

            String isMember = "";
            // The four strings are concatenated and trimmed, so one non-blank number is enough:
            // "", null, "123", "" gives "123" and so "Y"; values that are all empty, null or
            // spaces give "N".
            if (!(Nvl.nvl(registrationNo1, "") + Nvl.nvl(registrationNo2, "") + Nvl.nvl(registrationNo3, "") + Nvl.nvl(registrationNo4, "")).trim().equals("")) {
                isMember = "Y";
            } else {
                isMember = "N";
            }

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(new Paragraph(isMember, font));
        }

        // The table is added to the document once, after every row is built; the header and footer
        // are drawn separately by createHeader and createFooter.
        document.add(table);
    }

    /**
     * Builds a two-column table at a 2:1 width ratio, with event and race text on the left and the
     * logo on the right. A full-width blank row follows, and the whole table is drawn directly
     * into the reserved top margin.
     */
    @Override
    public void createHeader() {
        Rectangle page = document.getPageSize();
        PdfPCell cell;

        //define column width ratios
        //the first column is twice as wide
        // as the second one.
        float widths[] = {2.0f, 1.0f};
        PdfPTable head = new PdfPTable(widths);
        try {
            //Heading Layout
            font = arialBlack;
            font.setSize(14);

            // The title, location, result mode and race date are added as chunks of one paragraph,
            // so they share a single cell.
            Paragraph p = new Paragraph();
            p.add(new Chunk(event.getTitle() + "\n", font));
            font = arialBold;
            font.setSize(10);
            p.add(new Chunk(event.getLocation() + "\n\n", font));

            String mode; //official result or unofficial result
            // The result mode from globals chooses whether the race line reads official or
            // unofficial.
            if(globals.isOfficialReportMode()){
                mode = "Offizielles Ergebnis:";
            } else {
                mode = "Inoffizielles Ergebnis:";
            }

            //race name vs race number
            if(race.getRaceName().trim().isEmpty()){
                p.add(new Chunk(mode+" Lauf " + race.getRaceNumber() +"\n", font));
            } else {
                p.add(new Chunk(mode+" " + race.getRaceName() +"\n", font));
            }
            
            // The date line shows the weekday, the date and the start time, separated by four
            // spaces each.
            p.add(new Chunk(Format.format(race.getStartDate(), "EEEEE") + "    " + Format.formatDate(race.getStartDate()) + "    " + Format.formatTime(race.getStartDate()) + "\n", font));

            cell = new PdfPCell(p);
            cell.setPadding(0);
            // Fixed 16-point leading with no font-relative factor gives even line spacing
            // regardless of the mixed font sizes.
            cell.setLeading(16, 0);
            cell.setBorderWidth(0f);
            head.addCell(cell);

        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            head.addCell("");
        }

        cell = new PdfPCell();
        cell.setBorderWidth(0f);
        cell.setPadding(0);

        try {
            // Without a logo an empty borderless cell is added; otherwise the image is loaded and
            // the true flag makes the cell scale it to fit the column.
            if (event.getLogo().isEmpty()) {
                head.addCell(cell);
            } else {
                Image image = Image.getInstance(event.getLogo());
                cell = new PdfPCell(image, true);
                cell.setBorderWidth(0f);
                cell.setPadding(0);
                head.addCell(cell);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            head.addCell(cell);
        }

        //complete the grid
        cell = new PdfPCell(new Paragraph("\n\n"));
        cell.setColspan(2);
        cell.setBorderWidth(0f);
        cell.setPadding(0);
        head.addCell(cell);

        //calculate total width
        head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());

        //write to file
        head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), writer.getDirectContent());
    }

    @Override
    public void createFooter() {
        try {
            Rectangle page = document.getPageSize();
            PdfPCell cell;
            float widths[] = {3.0f, 1.0f};
            PdfPTable foot = new PdfPTable(widths);
            Paragraph p;

            font = arial;
            font.setSize(9);

            p = new Paragraph();
            p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + " " + " " + Format.formatTime(date) + " Uhr", font));

            cell = new PdfPCell(p);
            cell.setPadding(0);
            cell.setBorderWidth(0f);
            foot.addCell(cell);
            cell = null;


            p = new Paragraph();
            // The page number is read from the writer at the moment the footer is drawn.
            p.add(new Chunk("Seite " + writer.getPageNumber(), font));

            cell = new PdfPCell(p);
            p = null;
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorderWidth(0f);
            cell.setPadding(0);
            foot.addCell(cell);
            cell = null;

            foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
            // Rows 0 to -1 write every row of the footer table.
            foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Standalone entry point: it opens a database connection, sets event and race 1 in globals and
     * constructs the report with the default file name.
     */
    public static void main(String[] args) {
        try {
            Globals instance = Globals.getInstance();
            DBConnection conn = new DBConnection();

            conn.openConnection();
            instance.setCurrentEventID(1);
            instance.setCurrentRaceID(1);
            instance.setDBConn(conn);

            new MixedResultReport();

            // The exit call runs only after the constructor returns without an exception.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scans the args array for arguments named raceID and teamClasses.
     * Sets the appropriate field member. If the arguments are not found
     * the default values (from the globals) are used.
     */
    private void initArgs() {

        raceID = globals.getCurrentRaceID();
        //check selected team classes.
        try {
            // A missing team class list in globals raises a NullPointerException that is caught
            // here.
            teamClasses = MixedResultListModel.getTeamClasses(globals.getRaceTeamClassList().getSelectedTeamClasses());
        } catch (NullPointerException npe) {
            teamClasses = "'0'";
        }

        try {
            //check passed parameters
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals(ARG_RACE_ID)) {
                    try {
                        // A value that is not an integer, e.g. "abc", fails to parse and leaves
                        // raceID unchanged.
                        this.raceID = Integer.parseInt(args[i + 1]);
                    } catch (Exception e) {
                        /*leave as is*/
                    }
                }

                if (args[i].equals(ARG_TEAM_CLASSES)) {
                    try {
                        // The team classes value is taken as is, with no format check.
                        this.teamClasses = args[i + 1];
                    } catch (Exception e) {
                        /*leave as is*/
                    }
                }
            }

        } catch (NullPointerException npe) {
            /*no arguments: keep the default values from above*/
        }
    }
}
