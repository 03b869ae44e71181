/*
 * Builds a PDF of per-team race results. For each team it prints an info block and its lap times,
 * split into slices of at most maxLapRowsPerPage rows with one slice per page; the first slice of
 * a team also shows its penalties, statistics and a ranking table whose layout depends on the
 * result mode. initMembers resolves the race, team classes, mode and team number range from
 * globals and optional name/value arguments, then loads event and race and creates the A4
 * document. createReport fills the shared result field and then calls the table builders per team
 * and page; every builder reads that field and the shared font objects. createHeader and
 * createFooter draw absolutely positioned tables into the top and bottom margins.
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
import data.Race;
import data.Team;
import data.model.ListTableModel;
import data.model.RaceResultListModel;

import exporting.profile.PartyResultCollection;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import util.DBConnection;
import util.DBConnectionHandler;
import util.Format;
import util.Globals;
import util.Nvl;

/**
 * Fields used here but not declared in this class (document, writer, globals, args, logger and the
 * arial fonts) come from Report.
 */
public class PartyResultReport extends Report
{
	/**
	 * Argument names recognised by initArgs; the value for each name is the next element of args.
	 */
	public static final String ARG_RACE_ID = "raceID";
	public static final String ARG_TEAM_CLASSES = "teamClasses";
	public static final String ARG_RESULT_MODE = "resultMode";
	public static final String ARG_TEAM_NUMBER_FROM = "teamNumberFrom";
	public static final String ARG_TEAM_NUMBER_TO = "teamNumberTo";
    
	/**
	 * Starts as the globally selected race and may be overridden by the raceID argument;
	 * initMembers loads race from it.
	 */
	private int raceID;
	/**
	 * Passed unchanged to PartyResultCollection as a single string, either built from the selected
	 * team classes or taken from the teamClasses argument.
	 */
	private String teamClasses;
	private String resultMode;
	private Event event;
	private Race race;
	private Font font;
	private Date date;
    /**
     * Set only by createReport and read by every create*Table method, so those methods need
     * createReport to have run first; resultRow parameters index into it.
     */
    private PartyResultCollection result;
    /**
     * Governs both the slice size in createLapTable and the page rounding in createReport, so
     * changing it changes the rows per page and the page count together.
     */
    private int maxLapRowsPerPage;
    /**
     * Stays 0 unless a teamNumberFrom argument parses as an int; teamNumberTo works the same way.
     */
    private int teamNumberFrom;
    private int teamNumberTo;
	
	/**
	 * Writes to the default path; the constructor taking a file name lets the caller choose the
	 * output file.
	 */
	public PartyResultReport() throws Exception
	{
		super("./reports/party_lap_results.pdf");
	}

	public PartyResultReport(String[] args) throws Exception {
		super("./reports/party_lap_results.pdf", args);
	}
	
	public PartyResultReport(String fileName, String[] args) throws Exception
	{
		super(fileName, args);
	}
    
    /**
     * initArgs must run first, because race is built from raceID and that value may come from the
     * arguments.
     */
    public void initMembers() throws Exception
    {
		initArgs();
		
		// A4 with left, right, top and bottom margins of 40, 40, 140 and 50 points; the tall top
		// margin leaves the band that createHeader draws into, and the bottom margin holds the
		// footer.
		document = new Document(PageSize.A4, 
								40, 
								40, 
								140, 
								50);

		// The event always comes from the global current event; only the race can be switched by
		// argument.
		event = new Event(globals.getCurrentEventID());
		race = new Race(raceID);
		// Captured once, so every page footer shows the same evaluation timestamp.
		date = new Date();
		
		// Example: 95 laps with 40 rows per page give slices starting at rows 0, 40 and 80.
		maxLapRowsPerPage = 40;	// Rundentabelle
    }

    private void initArgs()
    {
		// Defaults come first; any argument that is missing, unparsable or has no value keeps
		// them.
		raceID = globals.getCurrentRaceID();
		
        // If the global team class list is not available, the resulting NullPointerException is
        // caught and the fallback string below is used.
        try {
            teamClasses = RaceResultListModel.getTeamClasses(globals.getRaceTeamClassList().getSelectedTeamClasses());
        } catch (NullPointerException npe) {
            teamClasses = "'0'";
        }
        
        // Any mode other than FASTEST_LAP or MIXED ends up in the race ranking layout in
        // createRankingTable.
        resultMode = "RACE";
        
		// Catches the NullPointerException thrown when args is null, so a report built without
		// arguments keeps all defaults.
		try
		{
			// Scans every element for a known name and reads the value at i+1; a name in the last
			// position throws ArrayIndexOutOfBoundsException, which the inner catch swallows.
			// Example: {"raceID","5","resultMode","MIXED"} gives raceID 5 and mode MIXED.
			for(int i=0; i<args.length; i++)
			{
				if(args[i].equals(ARG_RACE_ID))
				{
					try
					{
						// A non-numeric value throws NumberFormatException, which is ignored, so
						// raceID keeps the global race.
						raceID = Integer.parseInt(args[i+1]);
					}
					catch(Exception e)
					{
					}
				}
                else if(args[i].equals(ARG_TEAM_CLASSES))
                {
                    try
                    {
                        teamClasses = args[i+1];
                    }
                    catch(Exception e)
                    {
                    }
                }
                else if(args[i].equals(ARG_RESULT_MODE))
                {
                    try
                    {
                        resultMode = args[i+1];
                    }
                    catch(Exception e)
                    {
                    }
                }
                else if(args[i].equals(ARG_TEAM_NUMBER_FROM))
                {
                    try
                    {
                        // As for raceID, a bad value leaves the field at its previous value, which
                        // is 0 unless set earlier.
                        teamNumberFrom = Integer.parseInt(args[i+1]);
                    }
                    catch(Exception e)
                    {
                    }
                }
                else if(args[i].equals(ARG_TEAM_NUMBER_TO))
                {
                    try
                    {
                        teamNumberTo = Integer.parseInt(args[i+1]);
                    }
                    catch(Exception e)
                    {
                    }
                }
			}
		}
        catch (NullPointerException npe) { }
    }
    
    /**
     * Returns a one-column table holding a borderless four-column grid of label/value pairs, two
     * pairs per row, for the team at resultRow.
     */
    public PdfPTable createTeamTable(int resultRow)
    {
        PdfPTable border = new PdfPTable(1);
        border.setWidthPercentage(100);
        float[] listWidths = new float[4];
        listWidths[0] = 12f;
        listWidths[1] = 38f;
        listWidths[2] = 12f;
        listWidths[3] = 38f;
        // font and fontb alias the shared arial objects, so setSize changes them for every user;
        // each builder therefore sets the size again before adding text.
        Font font = arial;
        Font fontb;
        font.setSize(9);
        fontb = arialBold;
        fontb.setSize(10);
        Team team = result.get(resultRow).getTeam();
        
        // The column widths 12/38/12/38 are relative, giving each label a narrow column and each
        // value a wide one.
        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setBorder(0);
        
        // Cells fill left to right, so these six pairs form three rows: number and participant,
        // class and team, brand and model.
        td.addCell(new Paragraph("Start-Nr.:", font));
        td.addCell(new Paragraph("" + team.getTeamNumber(), fontb));
        
        td.addCell(new Paragraph("Teilnehmer:", font));
        td.addCell(new Paragraph(team.getPartyName(), fontb));
        
        td.addCell(new Paragraph("Klasse:", font));
        td.addCell(new Paragraph(team.getTeamClass(), fontb));
        
        td.addCell(new Paragraph("Team:", font));
        td.addCell(new Paragraph(team.getTeamName(), fontb));
        
        td.addCell(new Paragraph("Marke:", font));
        td.addCell(new Paragraph(team.getVehicleBrand(), fontb));
        
        td.addCell(new Paragraph("Typ:", font));
        td.addCell(new Paragraph(team.getVehicleModel(), fontb));
        
        // Wrapping the borderless grid in a single cell of the outer table puts one frame around
        // the whole block.
        border.addCell(td);
        return border;
    }
    
    /**
     * Builds the lap table for one team, starting at model row startRow and holding at most
     * maxLapRowsPerPage rows.
     */
    public PdfPTable createLapTable(int resultRow, int startRow) throws Exception
    {
        float[] listWidths = new float[3];
        listWidths[0] = 4f;
        listWidths[1] = 12f;
        listWidths[2] = 9f;
        
        Font font = arial;
        font.setSize(9);
		
        PdfPTable td = new PdfPTable(listWidths);
        // Each added cell takes the default cell's settings as they are when it is added, which is
        // why alignment and background are switched on the default cell between calls.
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        
        int c = 0;
        PartyResultCollection.LapProfile profile = result.get(resultRow).getLapProfile();
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        
        // Spaltennamen
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        
        // Grey heading cells are added while the default background is grey.
        td.addCell(new Paragraph("Rnd", font));
        td.addCell(new Paragraph("Uhrzeit", font));
        td.addCell(new Paragraph("Rundenzeit", font));
        
        // Marks the first row as header, so iText repeats it if the table breaks across a page.
        td.setHeaderRows(1);
        // Resets the background before the data rows so they are not grey.
        td.getDefaultCell().setBackgroundColor(null);
        
        // Daten
		for(int i=startRow, countPerPage = 0; 
				i<profile.getModel().getRowCount() && countPerPage < maxLapRowsPerPage; 
				countPerPage++, i++)
		{
            // The loop stops at the model's end or after maxLapRowsPerPage rows. Example: 95 laps
            // and startRow 80 print rows 80 to 94, which is 15 rows.
            c = 0;
            // Each value is turned into text by its column's cell renderer, given the raw model
            // value and its row and column.
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), 
                                     font));
            
            c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), 
                                     font));
            
            c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), 
                                     font));
		}
		
		return td;
    }
    
    /**
     * Builds the penalty table for one team with every model row and no slicing; createReport adds
     * it only on a team's first page.
     */
    public PdfPTable createPenaltyTable(int resultRow) throws Exception
    {
        float[] listWidths = new float[4];
        listWidths[0] = 60f;
        listWidths[1] = 15f;
        listWidths[2] = 15f;
        listWidths[3] = 10f;
        
        Font font = arial;
        font.setSize(9);
		
        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        
        int c = 0;
        PartyResultCollection.PenaltyProfile profile = result.get(resultRow).getPenaltyProfile();
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        
        // Spaltennamen
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        
        td.addCell(new Paragraph("Strafe", font));
        td.addCell(new Paragraph("Runden", font));
        td.addCell(new Paragraph("Sekunden", font));
        td.addCell(new Paragraph("AdW", font));
        
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        // Daten
		for(int i=0; i<profile.getModel().getRowCount(); i++)
		{
            c = 0;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // The appended newline adds an extra line to each cell.
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     font));
            
            c = 1;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            // An empty or whitespace-only value in column 1 is printed as a blank line and the
            // renderer is skipped; the null check comes first, so String.valueOf never sees null.
            if(model.getValueAt(i, c) == null || Nvl.nvl(String.valueOf(model.getValueAt(i, c)), "").trim().isEmpty())
                td.addCell(new Paragraph("\n", font));
            else
                td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     font));
            
            c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     font));
            
            c = 3;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     font));
		}
		
		return td;
    }
    
    /**
     * Builds a two-column table of statistic rows for one team, rendered with the profile's column
     * renderers.
     */
    public PdfPTable createStatisticTable(int resultRow) throws Exception
    {
        float[] listWidths = new float[2];
        listWidths[0] = 30f;
        listWidths[1] = 70f;
        
        Font font = arial;
        font.setSize(9);
		
        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        
        int c = 0;
        PartyResultCollection.StatisticProfile profile = result.get(resultRow).getStatisticProfile();
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        
        // Spaltennamen
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        // A single heading cell spans both columns; colspan is set back to 1 right after,
        // otherwise each data cell would take a whole row.
        td.getDefaultCell().setColspan(2);
        td.addCell(new Paragraph("Statistische Werte", font));
        td.getDefaultCell().setColspan(1);
        
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        // Daten
		for(int i=0; i<profile.getModel().getRowCount(); i++)
		{
            c = 0;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     font));
            
            c = 1;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     font));
		}
		
		return td;
    }
    
    /**
     * Picks the ranking layout from resultMode; any value other than FASTEST_LAP or MIXED,
     * including the default RACE, gets the race layout.
     */
    public PdfPTable createRankingTable(int resultRow) throws Exception
    {
        if(resultMode.equals("FASTEST_LAP"))
            return createFastestLapRankingTable(resultRow);
        else if(resultMode.equals("MIXED"))
            return createMixedRankingTable(resultRow);
        else
            return createRaceRankingTable(resultRow);
    }
    
    /**
     * Builds the race ranking for the team's race and prints the row of this team in the bold
     * font.
     */
    public PdfPTable createRaceRankingTable(int resultRow) throws Exception
    {
        float[] listWidths = new float[4];
        listWidths[0] = 20f;
        listWidths[1] = 15f;
        listWidths[2] = 20f;
        listWidths[3] = 45f;
        
        Font font = arial;
        font.setSize(9);
        Font fontb = arialBold;
        fontb.setSize(10);
		
        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        
        int c = 0;
        // The cast needs the collection to hold a RaceRankingProfile for this mode; any other
        // profile type throws ClassCastException.
        PartyResultCollection.RaceRankingProfile profile = (PartyResultCollection.RaceRankingProfile)result.get(resultRow).getRankingProfile();
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        
        // Spaltennamen
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        
        td.addCell(new Paragraph("Platzierung", font));
        td.addCell(new Paragraph("Start-Nr.", font));
        td.addCell(new Paragraph("Runden", font));
        td.addCell(new Paragraph("Zeit", font));
        
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        // Daten
        Font fontTmp = font;
		for(int i=0; i<profile.getModel().getRowCount(); i++)
		{
            // Model column 1 holds the start number; the row that matches this team's number
            // switches to bold 10-point, and all other rows use regular 9-point.
            if(model.getIntegerValueAt(i, 1) == result.get(resultRow).getTeam().getTeamNumber())
                fontTmp = fontb;
            else
                fontTmp = font;
            
            c = 0;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            c = 1;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            // Model columns are printed in the order 0, 1, 3, 2, so model column 3 appears under
            // the third heading and column 2 under the fourth.
            c = 3;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
		}
		
		return td;
    }
    
    /**
     * Three-column variant for FASTEST_LAP mode; model columns print in their own order and the
     * team's row is bold.
     */
    public PdfPTable createFastestLapRankingTable(int resultRow) throws Exception
    {
        float[] listWidths = new float[3];
        listWidths[0] = 20f;
        listWidths[1] = 15f;
        listWidths[2] = 65f;
        
        Font font = arial;
        font.setSize(9);
        Font fontb = arialBold;
        fontb.setSize(10);
		
        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        
        int c = 0;
        // Requires a FastestLapRankingProfile, matching the mode passed to PartyResultCollection.
        PartyResultCollection.FastestLapRankingProfile profile = (PartyResultCollection.FastestLapRankingProfile)result.get(resultRow).getRankingProfile();
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        
        // Spaltennamen
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        
        td.addCell(new Paragraph("Platzierung", font));
        td.addCell(new Paragraph("Start-Nr.", font));
        td.addCell(new Paragraph("Zeit", font));
        
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        // Daten
        Font fontTmp = font;
		for(int i=0; i<profile.getModel().getRowCount(); i++)
		{
            // Same highlight rule as the race ranking: the model's start number in column 1 is
            // compared with the team's number.
            if(model.getIntegerValueAt(i, 1) == result.get(resultRow).getTeam().getTeamNumber())
                fontTmp = fontb;
            else
                fontTmp = font;
            
            c = 0;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            c = 1;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
		}
		
		return td;
    }
    
    /**
     * MIXED-mode variant with the same layout, highlighting and column swap as the race ranking,
     * but reading a MixedRankingProfile.
     */
    public PdfPTable createMixedRankingTable(int resultRow) throws Exception
    {
        float[] listWidths = new float[4];
        listWidths[0] = 20f;
        listWidths[1] = 15f;
        listWidths[2] = 20f;
        listWidths[3] = 45f;
        
        Font font = arial;
        font.setSize(9);
        Font fontb = arialBold;
        fontb.setSize(10);
		
        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3f);
        
        int c = 0;
        PartyResultCollection.MixedRankingProfile profile = (PartyResultCollection.MixedRankingProfile)result.get(resultRow).getRankingProfile();
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        
        // Spaltennamen
        td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        
        td.addCell(new Paragraph("Platzierung", font));
        td.addCell(new Paragraph("Start-Nr.", font));
        td.addCell(new Paragraph("Runden", font));
        td.addCell(new Paragraph("Zeit", font));
        
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        // Daten
        Font fontTmp = font;
		for(int i=0; i<profile.getModel().getRowCount(); i++)
		{
            if(model.getIntegerValueAt(i, 1) == result.get(resultRow).getTeam().getTeamNumber())
                fontTmp = fontb;
            else
                fontTmp = font;
            
            c = 0;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            c = 1;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            // As in the race ranking, model column 3 is printed before column 2.
            c = 3;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
            
            c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(
                                     profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", 
                                     fontTmp));
		}
		
		return td;
    }
    
	/**
	 * Writes every team of the collection into the document, one or more pages per team.
	 */
	public void createReport() throws Exception
	{
        Font font = arial;
        font.setSize(9);
        
		// Uses the race loaded in initMembers together with the team range, classes and mode from
		// initArgs, so initMembers must run before this.
		result = new PartyResultCollection(race.getRaceID(), teamNumberFrom, teamNumberTo, teamClasses, resultMode);
        
        for(int i=0; i<result.size(); i++)
        {
            // Rounds the lap count up to a multiple of maxLapRowsPerPage: 95 laps give
            // ceil(95/40)=3, so 120, and p takes 0, 40 and 80. Zero laps round to 0, so that team
            // gets no page at all; exactly 40 gives one page.
            int lapCount = result.get(i).getLapProfile().getModel().getRowCount();
            // normalize lapCount because of multiple page mapping
            lapCount = new Double(Math.ceil(
                                    new Double(lapCount).doubleValue() / 
                                    new Double(maxLapRowsPerPage).doubleValue()) * 
                                    maxLapRowsPerPage).intValue();
            // one page per maxLapRowsPerPage entries
            for(int p=0; p<lapCount; p+=maxLapRowsPerPage)
            {
                // Every page of a team repeats its info block above the tables.
                document.add(createTeamTable(i));
                document.add(new Paragraph("\n"));
                
                // Tabellenrahmen
                PdfPTable td = new PdfPTable(new float[] {40f, 60f});
                // The borderless frame has a 40 percent left column for laps and a 60 percent
                // right column for the other tables.
                td.setWidthPercentage(100);
                td.getDefaultCell().setNoWrap(false);
                td.getDefaultCell().setBorder(0);
                td.getDefaultCell().setPadding(0);
                
                // Tabellen Links
                PdfPTable leftSub = new PdfPTable(1);
                leftSub.setWidthPercentage(100);
                leftSub.getDefaultCell().setNoWrap(false);
                leftSub.getDefaultCell().setBorder(0);
                leftSub.getDefaultCell().setPadding(0);
                
                leftSub.addCell(createLapTable(i, p));
                leftSub.addCell(new Paragraph("\n"));
                
                td.addCell(leftSub);
                // Set after the left cell is added, so it pads only the right column, giving a
                // 10-point gap.
                td.getDefaultCell().setPaddingLeft(10f);
                
                // Tabellen Rechts
                PdfPTable rightSub = new PdfPTable(1);
                rightSub.setWidthPercentage(100);
                rightSub.getDefaultCell().setNoWrap(false);
                rightSub.getDefaultCell().setBorder(0);
                rightSub.getDefaultCell().setPadding(0);
                
                // Penalty, statistic and ranking tables appear only with the first lap slice;
                // later pages get blank placeholders in their place.
                if(p == 0)
                    rightSub.addCell(createPenaltyTable(i));
                else
                    rightSub.addCell(new Paragraph("\n"));
                rightSub.addCell(new Paragraph("\n"));
                
                if(p == 0)
                    rightSub.addCell(createStatisticTable(i));
                else
                    rightSub.addCell(new Paragraph("\n"));
                rightSub.addCell(new Paragraph("\n"));
                
                if(p == 0)
                    rightSub.addCell(createRankingTable(i));
                else
                    rightSub.addCell(new Paragraph("\n"));
                rightSub.addCell(new Paragraph("\n"));
                
                td.addCell(rightSub);
                
                document.add(td);
                
                // Starts a new page after every slice except the last. Example with 120: new pages
                // after p=0 and p=40, none after p=80.
                if(p < lapCount-maxLapRowsPerPage)
                    document.newPage();
            }
            // Page break between teams but not after the last, so no blank page is left at the
            // end.
            if(i+1 < result.size())
                document.newPage();
        }
	}
	
	/**
	 * Draws the event, race and logo header directly on the page, above the content area.
	 */
	public void createHeader()
	{
		Rectangle page = document.getPageSize();
		PdfPCell c;
		
		PdfPTable head = new PdfPTable(new float[] { 2, 1});
		try
		{
			// Writes to the shared font field and changes the size of the shared arialBlack
			// object.
			font =  arialBlack;
			font.setSize(14);
			Paragraph p = new Paragraph();
			p.add(new Chunk(event.getTitle() + "\n", font));
			
			font = arialBold;
			font.setSize(10);
			p.add(new Chunk(event.getLocation() + "\n\n", font));
			
			// A blank race name falls back to the race number, e.g. "Lauf 3".
			if(race.getRaceName().trim().isEmpty())
				p.add(new Chunk("Einzelauswertung: Lauf " + race.getRaceNumber() + "\n", font));
			else
				p.add(new Chunk("Einzelauswertung: " + race.getRaceName() + "\n", font));
			
			// Weekday formatted with the pattern "EEEEE", then the start date and start time,
			// separated by four spaces.
			p.add(new Chunk(Format.format(race.getStartDate(), "EEEEE") + "    " +
							Format.formatDate(race.getStartDate()) + "    " + 
							Format.formatTime(race.getStartDate()) + "\n", font));
			
			c = new PdfPCell(p);
			c.setPadding(0);
			c.setLeading(16, 0);
			c.setBorderWidth(0);
			
			head.addCell(c);
		}
		catch(Exception e)
		{
			// On failure an empty cell is added instead, so the first row still has its two cells.
			logger.error(e.getMessage());
			e.printStackTrace();
			head.addCell("");
		}
		
		c = new PdfPCell();
		c.setBorderWidth(0);
		c.setPadding(0);
		try
		{
			
			// No logo path leaves the right cell empty; otherwise the image is loaded from the
			// logo string.
			if(event.getLogo().isEmpty())
			{
				head.addCell(c);
			}
			else
			{
				Image image = Image.getInstance(event.getLogo());
				// The true flag scales the image to fit the cell width.
				c = new PdfPCell(image, true);
				c.setBorderWidth(0);
				c.setPadding(0);
				head.addCell(c);
			}
		}
		catch(Exception e)
		{
			// Here c is still the empty borderless cell, because it is only replaced after the
			// image has loaded.
			logger.error(e.getMessage());
			head.addCell(c);
		}
		
		// The spacer spans both columns and adds blank lines under the header.
		PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
		spacer.setColspan(2);
		spacer.setBorderWidth(0);
		spacer.setPadding(0);
		head.addCell(spacer);
		
		// A total width is needed for writeSelectedRows and getTotalHeight; on A4 it is the page
		// width minus 80 points of side margins.
		head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
		// The table's top is placed at the page height minus the top margin plus the table's own
		// height, so its bottom edge sits exactly on the top margin line.
		head.writeSelectedRows(0, -1, 
							   document.leftMargin(), 
							   page.getHeight() - document.topMargin() + head.getTotalHeight(), 
							   writer.getDirectContent());
	}
	
	/**
	 * Draws the timestamp and page number below the bottom margin; errors are only logged.
	 */
	public void createFooter()
	{
		try {
            Rectangle page = document.getPageSize();
            float[] widths = {3f, 1f};
            PdfPTable foot = new PdfPTable(widths);
            PdfPCell c;
            Paragraph p;
            
            font = arial;
            font.setSize(9);
            p = new Paragraph();
            // Uses the date captured in initMembers, with two spaces between the date and the
            // time.
            p.add(new Chunk("Auswertung vom: "
                            + Format.formatDate(date) + " "
                            + " " + Format.formatTime(date) + " Uhr", font));
            c = new PdfPCell(p);
            c.setPadding(0);
            c.setBorderWidth(0);
            foot.addCell(c);
            c = null;
            p = null;
            
            p = new Paragraph();
            // Shows the writer's current page number when this runs.
            p.add(new Chunk("Seite " + writer.getPageNumber(), font));
            c = new PdfPCell(p);
            p = null;
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
            c.setBorderWidth(0);
            c.setPadding(0);
            foot.addCell(c);
            c = null;
            
            foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
            
            // The table's top edge is placed at bottomMargin (50 points), so it fills the strip
            // below the content area.
            foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
	}
	
	/**
	 * Standalone entry point that opens the database from the last used settings and builds the
	 * report for a fixed event and race.
	 */
	public static void main(String args[])
    {
	    try {
            // Loads the log4j XML config and checks it for changes every 60000 ms; the root level
            // is then forced to DEBUG.
            DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
            Logger.getRootLogger().setLevel(Level.DEBUG);
            
            Globals g = Globals.getInstance();
            g.setDBConn(new DBConnection());
            DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
            
            // Datenbankverbindungseinstellungen ausfüllen
            g.getDBConn().setDBMode(g.getConfig().getIntegerProperty("lastDBMode"));
            // Connection mode, file, host and name come from the "last" properties in the config.
            g.getDBConn().setDBFile(g.getConfig().getProperty("lastDBFile"));
            g.getDBConn().setDBHost(g.getConfig().getProperty("lastDBHost"));
            g.getDBConn().setDBName(g.getConfig().getProperty("lastDBName"));
            
            // The connection must be open before the report loads event and race.
            dbConnectionHandler.openConnection();
            // Fixed IDs: event 1 and race 3 become the globals that initMembers and initArgs read.
            g.setCurrentEventID(1);
            g.setCurrentRaceID(3);
            
            // Construction is the only report step main performs before exiting with status 0; on
            // an exception the stack trace is printed and System.exit is skipped.
            new PartyResultReport();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
