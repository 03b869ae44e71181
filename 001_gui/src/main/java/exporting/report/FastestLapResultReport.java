/*
 * Builds a PDF table of fastest-lap results for one race, with a title block at the top and a
 * footer line on each page. initArgs and initMembers take the race ID and team-class filter from
 * globals, let the raceID and teamClasses arguments override them, and choose column widths from
 * the showVehicle setting. createReport needs those widths, since the cells it adds per row must
 * match their count. createHeader and createFooter draw their tables straight onto the page
 * through writer, placed by the document margins. The methods share the arial font objects and
 * resize them as they go.
 */
package exporting.report;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import data.Event;
import data.Race;
import data.model.FastestLapResultListModel;
import data.model.ListTableModel;

import exporting.profile.FastestLapResultExportProfile;

import java.util.Date;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Nvl;

/**
 * Report: fastest lap results list
 */
public class FastestLapResultReport extends Report
{
  /**
   * Keys searched in args; each value is expected in the element right after its key.
   */
  public static final String ARG_RACE_ID = "raceID";
  public static final String ARG_TEAM_CLASSES = "teamClasses";

  /**
   * Starts as the current race from globals and is replaced only by a parsable raceID argument.
   */
  private int raceID;
  /**
   * Filter string handed to FastestLapResultExportProfile; set to "'0'" when the team-class
   * selection cannot be read.
   */
  private String teamClasses;

  private Event event;
  private Race race;

  private Font font;

  /**
   * Taken once in initMembers, so every page footer shows the same evaluation time.
   */
  private Date date;

  /**
   * Relative column widths; the array length fixes the table's column count and must equal the
   * cells added per row in createReport.
   */
  private float[] listWidths;

  private boolean showVehicle = true;

  public FastestLapResultReport() throws Exception
  {
    super("./reports/fastest_lap_results.pdf");
  }

  public FastestLapResultReport(String fileName, String[] args) throws Exception
  {
    super(fileName, args);
  }

  @Override
  public void initMembers() throws Exception
  {
    initArgs();

    // The config key is optional; when it is absent the vehicle columns are shown.
    showVehicle = Globals.getInstance().getConfig().getBooleanProperty("showVehicleOnReport", true);

    // The 140-point top margin leaves room for the title block that createHeader draws above the
    // body, and the 50-point bottom margin leaves room for the footer.
    this.document = new Document(PageSize.A4, 40, 40, 140, 50);
    this.event = new Event(globals.getCurrentEventID());
    this.race = new Race(raceID);
    this.date = new Date();

    if (showVehicle)
    {
      // Eleven columns: place, start number, class, nation, name, make, type, lap time, penalty,
      // AdW and M. The widths add up to 92 and the table spreads them over its full width.
      this.listWidths = new float[11];
      this.listWidths[0] = 5;
      this.listWidths[1] = 5;
      this.listWidths[2] = 5;
      // Nat
      this.listWidths[3] = 4;
      // Name
      this.listWidths[4] = 29;
      this.listWidths[5] = 10;
      this.listWidths[6] = 10;
      this.listWidths[7] = 11;
      // Strafe
      this.listWidths[8] = 5;
      // AdW
      this.listWidths[9] = 5;
      this.listWidths[10] = 3;
    } else
    {
      // Nine columns without make and type; their 20 width units go to the name column (29 + 20 =
      // 49), so the total stays 92.
      this.listWidths = new float[9];
      this.listWidths[0] = 5;
      this.listWidths[1] = 5;
      this.listWidths[2] = 5;
      // Nat
      this.listWidths[3] = 4;
      // Name
      this.listWidths[4] = 49;
      // Rundenzeit
      this.listWidths[5] = 11;
      // Strafe
      this.listWidths[6] = 5;
      // AdW
      this.listWidths[7] = 5;
      this.listWidths[8] = 3;

    }
    
  }

  @Override
  public void createReport() throws Exception
  {
    // Holds the model column index looked up by name before each cell is read.
    int c = 0;

    // Refers to the same object as arial, so setting size 9 changes it for every other use of
    // arial as well.
    Font font = this.arial;

    font.setSize(9);
    // Builds the table with one column per entry in listWidths.
    PdfPTable td = new PdfPTable(this.listWidths);
    td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
    td.getDefaultCell().setPaddingBottom(3);

    FastestLapResultExportProfile profile = new FastestLapResultExportProfile(raceID, teamClasses);

    ListTableModel model = profile.getModel();

    td.setWidthPercentage(100);

    td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));

    // Header.
    td.addCell(new Paragraph("Platz", font));
    td.addCell(new Paragraph("Start", font));
    td.addCell(new Paragraph("Kl.", font));
    td.addCell(new Paragraph("Nat", font));
    td.addCell(new Paragraph("Name / [Team]", font));
    // Adds Marke and Typ only when listWidths has eleven entries, which keeps each row aligned
    // with the columns.
    if (this.showVehicle)
    {
      td.addCell(new Paragraph("Marke", font));
      td.addCell(new Paragraph("Typ", font));
    }
    td.addCell(new Paragraph("Rundenzeit", font));
    td.addCell(new Paragraph("Strafe", font));
    td.addCell(new Paragraph("AdW", font));
    td.addCell(new Paragraph("M", font));
    // Marks the first row as the header, so the table repeats it on every page it spans.
    td.setHeaderRows(1);

    td.getDefaultCell().setBackgroundColor(null);
    
    //Rows
    for (int i = 0; i < profile.getModel().getRowCount(); i++)
    {
      // PLATZ
      c = model.getColumnIdbyName("PLATZ");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      // Text comes from the export profile's cell renderer for that column, so values are
      // formatted as the profile formats them.
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
      // START_NR.
      c = model.getColumnIdbyName("START_NR");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
      // KLASSE
      c = model.getColumnIdbyName("KLASSE");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
      // Nation
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      StringBuffer sb = new StringBuffer();
      // One nation per driver slot, up to four, separated by line breaks. A LAND value is written
      // only when the matching surname is non-empty, so a team with drivers one and three shows
      // LAND and LAND3 on two lines.
      if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME")),"").isEmpty())
      {
        sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND")));
      }
      if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND2")));
      }
      if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND3")));
      }
      if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i, model.getColumnIdbyName("LAND4")));
      }
     
      // Alignment for this cell was set just before it; the default cell settings are read when
      // each cell is added.
      td.addCell(new Paragraph(sb.toString(), font));

      //Name
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
      // Each driver becomes "surname, first name" on its own line, and the team follows in
      // brackets on a final line. For example two drivers and a team give "A, B\nC, D\n[T]".
      sb = new StringBuffer();
      c = model.getColumnIdbyName("NACHNAME");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME");
      // The first name is checked independently of the surname, so a first name without a surname
      // shows as ", first name".
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }
      
      c = model.getColumnIdbyName("NACHNAME2");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME2");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }

      c = model.getColumnIdbyName("NACHNAME3");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME3");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }

      c = model.getColumnIdbyName("NACHNAME4");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME4");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }


      // The team line is added only for a non-empty team value.
      c = model.getColumnIdbyName("TEAM");
      if (!Nvl.nvl((String) model.getValueAt(i, c),"").isEmpty())
      {
        sb.append("\n");
        sb.append("[");
        sb.append(model.getValueAt(i, c));
        sb.append("]");
      }
      
      
      
      td.addCell(new Paragraph(sb.toString(), font));

      if (this.showVehicle)
      {
        td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

        //Marke
        sb = new StringBuffer();
        // Make and type follow the nation logic: one line per driver slot whose surname is set,
        // taken from the FAHRZEUG_MARKE or FAHRZEUG_TYP column with the same suffix.
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME")),"").isEmpty())
        {
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE")));
        }
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")),"").isEmpty())
        {
          sb.append("\n");
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE2")));
        }
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")),"").isEmpty())
        {
          sb.append("\n");
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE3")));
        }
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")),"").isEmpty())
        {
          sb.append("\n");
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE4")));
        }
       
        td.addCell(new Paragraph(sb.toString(), font));

        td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

        //Typ
        sb = new StringBuffer();
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME")),"").isEmpty())
        {
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP")));
        }
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")),"").isEmpty())
        {
          sb.append("\n");
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP2")));
        }
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")),"").isEmpty())
        {
          sb.append("\n");
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP3")));
        }
        if (!Nvl.nvl((String) model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")),"").isEmpty())
        {
          sb.append("\n");
          sb.append(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP4")));
        }
       
        td.addCell(new Paragraph(sb.toString(), font));

      }
      //Rundenzeit
      c = model.getColumnIdbyName("ZEIT");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      // Lap time, penalty and AdW use the profile renderers; right alignment keeps the numbers
      // lined up.
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
      // STRAFE
      c = model.getColumnIdbyName("STRAFE");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
      // ADW
      c = model.getColumnIdbyName("ADW");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));
      // M (Mitglied)
      
      c = model.getColumnIdbyName("EINSCHR_NR");
      // Each driver's membership number is rendered by its own column renderer, and a result may
      // be null.
      String mn1 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
      c = model.getColumnIdbyName("EINSCHR_NR2");
      String mn2 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
      c = model.getColumnIdbyName("EINSCHR_NR3");
      String mn3 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);
      c = model.getColumnIdbyName("EINSCHR_NR4");
      String mn4 = profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c);

       
      String isMember = "";
      // Gives Y when any of the four rendered numbers is non-blank. For example null, "123", "",
      // "" concatenate to "123", giving Y; all null or blank trim to "", giving N.
      if (!(Nvl.nvl(mn1,"") + Nvl.nvl(mn2,"") + Nvl.nvl(mn3,"") + Nvl.nvl(mn4,"")).trim().equals(""))
      {
        isMember = "Y";
      } else
      {
        isMember = "N";
      }
      
      
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(isMember, font));


    }
    // The table is added to the document once, after all rows are built.
    document.add(td);
  }

  @Override
  public void createHeader()
  {
    Rectangle page = document.getPageSize();
    // Two header columns in a 2:1 ratio: event and race text on the left, logo on the right.
    float[] widths = { 2f, 1f };
    PdfPTable head = new PdfPTable(widths);
    try
    {
      // Sets the font field to arialBlack and resizes that shared object, then switches it to
      // arialBold for the remaining lines.
      font = this.arialBlack;
      font.setSize(14);
      Paragraph p = new Paragraph();
      p.add(new Chunk(event.getTitle() + "\n", font));
      font = this.arialBold;
      font.setSize(10);
      p.add(new Chunk(event.getLocation() + "\n\n", font));

      String mode;
      // The heading wording depends on the global official-report setting.
      if (globals.isOfficialReportMode())
      {
        mode = "Offizielles Ergebnis:";
      } else
      {
        mode = "Inoffizielles Ergebnis:";

      }
      // A blank race name falls back to "Lauf" followed by the race number.
      if (race.getRaceName().trim().isEmpty())
      {
        p.add(new Chunk(mode + " Lauf " + race.getRaceNumber() + "\n", font));
      } else
      {
        p.add(new Chunk(mode + " " + race.getRaceName() + "\n", font));
      }

      // Weekday, date and start time of the race, separated by four spaces.
      p.add(new Chunk(Format.format(race.getStartDate(), "EEEEE") + "    " + Format.formatDate(race.getStartDate()) + "    "
          + Format.formatTime(race.getStartDate()) + "\n", font));
      PdfPCell c = new PdfPCell(p);
      c.setPadding(0);
      // A fixed 16-point leading sets the spacing between the header lines.
      c.setLeading(16, 0);
      c.setBorderWidth(0);
      head.addCell(c);

    } catch (Exception e)
    {
      logger.error(e.getMessage());
      e.printStackTrace();
      // An empty cell keeps the first row at two cells, so the logo cell still lands in the
      // right-hand column.
      head.addCell("");
    }
    PdfPCell c = new PdfPCell();
    c.setBorderWidth(0);
    c.setPadding(0);
    try
    {
      // Without a logo the right-hand cell stays an empty, borderless cell.
      if (event.getLogo().isEmpty())
      {
        head.addCell(c);
      } else
      {
        // If loading the image throws, c is still the blank borderless cell and the catch adds it
        // instead.
        Image image = Image.getInstance(event.getLogo());

        c = new PdfPCell(image, true);
        c.setBorderWidth(0);
        c.setPadding(0);
        head.addCell(c);
      }
    } catch (Exception e)
    {
      logger.error(e.getMessage());
      head.addCell(c);
    }
    // Spacer row
    c = new PdfPCell(new Paragraph("\n\n"));
    c.setColspan(2);
    c.setBorderWidth(0);
    c.setPadding(0);
    head.addCell(c);

    // The table fills the width between the margins; on A4 that is 595 − 40 − 40 = 515 points.
    head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
    // The y value is the table's top edge. With an A4 height of 842 and a top margin of 140, the
    // top sits at 702 + table height, so the table ends just where the body begins.
    head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), writer.getDirectContent());
  }

  @Override
  public void createFooter()
  {
    try
    {
      Rectangle page = document.getPageSize();
      // The footer puts the evaluation time on the left in 3 parts of the width and the page
      // number on the right in 1 part.
      float[] widths = { 3f, 1f };
      PdfPTable foot = new PdfPTable(widths);
      font = arial;
      font.setSize(9);
      Paragraph p = new Paragraph();
      // Uses the date fixed in initMembers, not the time each page is written.
      p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + " " + " " + Format.formatTime(date) + " Uhr", font));
      PdfPCell c = new PdfPCell(p);
      c.setPadding(0);
      c.setBorderWidth(0);
      foot.addCell(c);
      c = null;

      p = new Paragraph();
      // The page number is read from the writer when the footer is drawn.
      p.add(new Chunk("Seite " + writer.getPageNumber(), font));
      c = new PdfPCell(p);
      p = null;
      c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      c.setBorderWidth(0);
      c.setPadding(0);
      foot.addCell(c);
      c = null;

      foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
      // y is the footer's top edge, so with a 50-point bottom margin the footer is drawn from 50
      // points downward into the margin.
      foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());

    } catch (Exception e)
    {
      logger.error(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Runs the report outside the GUI. It opens a database connection and sets event 1 and race 1 in
   * globals, because initArgs and initMembers read those values.
   */
  public static void main(String[] args)
  {
    try
    {
      Globals g = Globals.getInstance();
      DBConnection conn = new DBConnection();
      conn.openConnection();
      g.setCurrentEventID(1);
      g.setCurrentRaceID(1);
      g.setDBConn(conn);
      new FastestLapResultReport();
      System.exit(0);
    } catch (Exception e)
    {
      e.printStackTrace();
    }

  }

 private void initArgs()
 {
   
   // Takes the global default first; arguments may override it below.
   raceID = globals.getCurrentRaceID();
   try
   {
     // A NullPointerException here, such as a missing team-class list, is caught and replaced by
     // the fallback filter "'0'".
     teamClasses = FastestLapResultListModel.getTeamClasses(globals.getRaceTeamClassList().getSelectedTeamClasses());
     
   } catch (NullPointerException npe)
   {
     teamClasses = "'0'";
   }
   try
   {
     // Extract arguments.
     for (int i = 0; i < args.length; i++)
     {
       // When a key is the last element or its value is not an integer, the inner catch ignores
       // the error and the earlier value stays. A null args array ends the loop through the outer
       // catch.
       if (args[i].equals(FastestLapResultReport.ARG_RACE_ID))
       {
         try
         {
           raceID = Integer.parseInt(args[i + 1]);
         } catch (Exception e)
         {
         }
       }
       if (args[i].equals(FastestLapResultReport.ARG_TEAM_CLASSES))
       {
         try
         {
           // Takes the value as given, with no check on its format.
           teamClasses = args[i + 1];
         } catch (Exception e)
         {
         }
       }
     }
   } catch (NullPointerException npe)
   {
     
   }
 }
 
 
 
}
