/*
 * Builds a PDF result list for one race: the base class constructor calls initMembers, then opens
 * the writer, loads the fonts and calls createReport, which fills a single table from a
 * RaceResultExportProfile model. The page event registered by the base class calls createHeader
 * and createFooter at the end of every page, and both draw straight into the page margins.
 * initMembers therefore has to set raceID, race, event, date and listWidths before any page is
 * written. The fonts do not exist yet at that point, so initMembers must not use them. The three
 * create methods share the base class Font objects and change their sizes in place.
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
import data.model.ListTableModel;
import data.model.RaceResultListModel;

import exporting.profile.RaceResultExportProfile;

import java.util.Date;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Nvl;

/**
 * Drucken des laufergebnis as PDF
 */
public class RaceResultReport extends Report
{
	/**
	 * Argument key for the race; initArgs takes the array element that follows it as the value.
	 */
	public static final String ARG_RACE_ID = "raceID";
	/**
	 * Argument key for the team classes; initArgs also takes the following element as the value.
	 */
	public static final String ARG_TEAM_CLASSES = "teamClasses";
	
	private int raceID;
	/**
	 * Passed unchanged to RaceResultExportProfile; when no selection list is available it falls
	 * back to the quoted string '0'.
	 */
	private String teamClasses;
	private Event event;
	private Race race;
	private Font font;
	/**
	 * Captured once in initMembers, so every page footer shows the same generation time rather
	 * than the time each page was written.
	 */
	private Date date; // date for footer
	/**
	 * Relative widths that PdfPTable scales to the table width; their count must equal the cells
	 * added per row, which is 13 with vehicle columns and 11 without.
	 */
	private float[] listWidths; // widths for resultlist
	private boolean showVehicle = true;

	/**
	 * Constructing the report produces the whole PDF, because the base constructor runs
	 * initMembers and openDocument; here args stays null, so only the defaults apply.
	 */
	public RaceResultReport() throws Exception
	{
		super( "./reports/results.pdf" );
	}
	
	public RaceResultReport( String filename, String[] args) throws Exception
	{
		super( filename, args );
	}

	/**
	 * Called by the base constructor before openDocument, so the writer and fonts are not
	 * available here.
	 */
	public void initMembers() throws Exception
	{
		// Must run first, because race at 68 is built from the raceID that initArgs resolves.
		initArgs();
		// Einstellungen für Report
		showVehicle = Globals.getInstance().getConfig().getBooleanProperty(
				"showVehicleOnReport", true );

		// The top margin of 140 leaves room for the header that createHeader draws above the
		// content area; the bottom margin of 50 is where the footer hangs.
		document = new Document( PageSize.A4, 40, 40, 140, 50 );

		event = new Event( globals.getCurrentEventID() );
		
		race = new Race( raceID );
		
		
		// ermitteln des aktuellen Datums für Footer
		date = new Date();
		
		// definieren der Spaltenbreiten (mit bzw. ohne Fahrzeugspalten)
		if ( showVehicle )
		{
			// Both layouts sum to 92, so the name column gets 20/92 (about 22%) of the width here.
			listWidths = new float[13];	
			listWidths[0] = 5; 
			listWidths[1] = 5;
			listWidths[2] = 5;
			listWidths[3] = 4;
			listWidths[4] = 20;
			listWidths[5] = 10;
			listWidths[6] = 10;
			listWidths[7] = 11;
			listWidths[8] = 4;
			listWidths[9] = 5;
			listWidths[10] = 5;
			listWidths[11] = 5;
			listWidths[12] = 3;
		
		}
		else
		{
			listWidths = new float[11];
			// Without vehicle data, the name column takes the 20 plus the 10 and 10 of the Marke
			// and Typ columns, giving 40/92.
			listWidths[0] = 5; listWidths[1] = 5; listWidths[2] = 5; listWidths[3] = 4; listWidths[4] = 40; listWidths[5] = 11;
			listWidths[6] = 4; listWidths[7] = 5; listWidths[8] = 5; listWidths[9] = 5; listWidths[10] = 3;
		}
	}

	/**
	 * writes the content of the report
	 * @throws Exception 
	 */
	public void createReport() throws Exception
	{
		// The local variable hides the field; setSize changes the shared arial object, so the
		// footer has to reset its size itself.
		Font font = arial;
		font.setSize( 9 );

		// The column count comes from listWidths.length, which is set by showVehicle in
		// initMembers.
		PdfPTable td = new PdfPTable( listWidths );  

		// Kopfzeile
		td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
		// Default cell settings only affect cells added later via addCell(Paragraph), which is why
		// the alignment is set again before each data cell.
		td.getDefaultCell().setPaddingBottom( 3 );
		
		RaceResultExportProfile profile = new RaceResultExportProfile( raceID, teamClasses );
		ListTableModel model = profile.getModel();
		
		// Reused as the model column index, looked up by name for each field in each row.
		int c = 0;
		
		td.setWidthPercentage( 100 );
		
		// The grey background applies only to the header row below and is cleared again at 142.
		td.getDefaultCell().setBackgroundColor( new BaseColor( 200, 200, 200 ) );
		td.addCell( new Paragraph( "Platz", font ) );
		td.addCell( new Paragraph( "Start", font ) );
		td.addCell( new Paragraph( "Kl", font ) );
		td.addCell( new Paragraph( "Nat", font ) );
		td.addCell( new Paragraph( "Name / [Team]", font ) );
		if( showVehicle )
		{
			td.addCell( new Paragraph( "Marke", font ) );
			td.addCell( new Paragraph( "Typ", font ) );
		}
		td.addCell( new Paragraph( "Zeit", font ) );
		td.addCell( new Paragraph( "Rnd", font ) );
		td.addCell( new Paragraph( "gew", font ) );
		td.addCell( new Paragraph( "Strafe", font ) );
		td.addCell( new Paragraph( "AdW", font ) );
		td.addCell( new Paragraph( "M" , font ) );
		
		// Marks the first row as a header so iText repeats it on every page the table spans.
		td.setHeaderRows( 1 );
		td.getDefaultCell().setBackgroundColor( null );
		
		// Zeilenweises bearbeiten der Daten aus der ListTableModel
		for( int i = 0; i < profile.getModel().getRowCount(); i++ )
		{
			// Für jede Zeile der Tabelle die Spalten hinzufügen
			c = model.getColumnIdbyName( "PLATZ" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
			// The value is formatted by the cell renderer of the profile column, so the PDF shows
			// the same strings as the list view.
			td.addCell( new Paragraph(
						profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ),
						font)
					);
			
			c = model.getColumnIdbyName( "START_NR" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ),
					font )
				);
			
			c = model.getColumnIdbyName( "KLASSE" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
					font )
				);
			
			// Writes one nation per driver slot whose surname is filled, separated by newlines.
			// These lines then match the name lines in the next cell; for example, drivers 1 and 3
			// give "X\nY".
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
			StringBuffer sb = new StringBuffer();
			if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME" ) ), "" ).isEmpty() )
			{
				sb.append( model.getValueAt( i, model.getColumnIdbyName( "LAND") ) );
			}
			if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME2" ) ), "" ).isEmpty() )
			{
				sb.append( "\n" );
				sb.append( model.getValueAt( i, model.getColumnIdbyName( "LAND2" ) ) );
			}
			if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME3" ) ), "" ).isEmpty() )
			{
				sb.append( "\n" );
				sb.append( model.getValueAt( i, model.getColumnIdbyName( "LAND3" ) ) );
			}
			if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME4" ) ), "" ).isEmpty() )
			{
				sb.append( "\n" );
				sb.append( model.getValueAt( i, model.getColumnIdbyName( "LAND4" ) ) );
			}
			td.addCell( new Paragraph( sb.toString(), font ) );
			
			// Builds "surname, first name" for each driver on its own line, then adds the team in
			// brackets on a final line when it is set.
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
			sb = new StringBuffer();
			c = model.getColumnIdbyName( "NACHNAME" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
				sb.append( model.getValueAt( i, c ) );
			c = model.getColumnIdbyName( "VORNAME" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
			{
				sb.append( ", " );
				sb.append( model.getValueAt( i, c ) );
			}
			
			c = model.getColumnIdbyName( "NACHNAME2" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
			{
				sb.append( "\n" );
				sb.append( model.getValueAt( i, c ) );
			}
			c = model.getColumnIdbyName( "VORNAME2" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
			{
				sb.append( ", " );
				sb.append( model.getValueAt( i, c ) );
			}
			
			c = model.getColumnIdbyName( "NACHNAME3" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
            {
	            sb.append( "\n" );
	            sb.append( model.getValueAt( i, c ) );
            }
			c = model.getColumnIdbyName( "VORNAME3" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
            {
	            sb.append( ", " );
	            sb.append( model.getValueAt( i, c ) );
            }
			
			c = model.getColumnIdbyName( "NACHNAME4" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
			{
				sb.append( "\n" );
				sb.append( model.getValueAt( i, c ) );
			}
			c = model.getColumnIdbyName( "VORNAME4" );
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
			{
				sb.append( ", " );
				sb.append( model.getValueAt( i, c ) );
			}
			// A blank or null team adds nothing, so single drivers without a team take only one
			// line.
			c = model.getColumnIdbyName( "TEAM" );
			
			// Team-Feld nur ausgeben, wenn ein Wert vorhanden ist
			if ( !Nvl.nvl( (String)model.getValueAt( i, c ), "" ).isEmpty() )
			{
				sb.append( "\n" );
				sb.append( "[" );
				sb.append( model.getValueAt( i, c ) );
				sb.append( "]" );
			}
			td.addCell( new Paragraph( sb.toString(), font ) );

			// Optionales Ausgeben der Fahrzeugdaten
			if ( showVehicle )
			{
				// Fahrzeug Marke
				td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
				// Make and type use the same surname checks and newlines as the nation and name
				// cells, so each line stays beside its driver.
				sb = new StringBuffer();
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME" ) ), "" ).isEmpty() )
				{
					sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_MARKE") ) );
				}
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME2" ) ), "" ).isEmpty() )
				{
					sb.append( "\n" );
					sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_MARKE2" ) ) );
				}
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME3" ) ), "" ).isEmpty() )
	            {
		            sb.append( "\n" );
		            sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_MARKE3" ) ) );
	            }
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME4" ) ), "" ).isEmpty() )
				{
					sb.append( "\n" );
					sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_MARKE4" ) ) );
				}

				td.addCell( new Paragraph( sb.toString(), font ) );
				// Fahrzeug Typ
				td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
				sb = new StringBuffer();
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME" ) ), "" ).isEmpty() )
				{
					sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_TYP") ) );
				}
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME2" ) ), "" ).isEmpty() )
				{
					sb.append( "\n" );
					sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_TYP2" ) ) );
				}
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME3" ) ), "" ).isEmpty() )
	            {
		            sb.append( "\n" );
		            sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_TYP3" ) ) );
	            }
				if ( !Nvl.nvl( (String)model.getValueAt( i, model.getColumnIdbyName( "NACHNAME4" ) ), "" ).isEmpty() )
				{
					sb.append( "\n" );
					sb.append( model.getValueAt( i, model.getColumnIdbyName( "FAHRZEUG_TYP4" ) ) );
				}
				td.addCell( new Paragraph( sb.toString(), font ) );
			}
			
			c = model.getColumnIdbyName( "ZEIT" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
					font )
					);
			
			c = model.getColumnIdbyName( "RND_GEF" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
					font )
					);
			c = model.getColumnIdbyName( "RND_GEW" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
					font )
					);
			
			c = model.getColumnIdbyName( "STRAFE" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
					font )
					);
			c = model.getColumnIdbyName( "ADW" );
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
			td.addCell( new Paragraph( 
					profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
					font )
					);
			
			// Mitglied, wenn mindestens eine Einschreibnummer vorhanden ist
			int cm1 = model.getColumnIdbyName( "EINSCHR_NR" );
			String mn1 = profile.getColumn( cm1 ).getCellRenderer().getCellRendererString( model.getValueAt( i, cm1 ), i, cm1 );
			int cm2 = model.getColumnIdbyName( "EINSCHR_NR2" );
			String mn2 = profile.getColumn( cm2 ).getCellRenderer().getCellRendererString( model.getValueAt( i, cm2 ), i, cm2 );
			int cm3 = model.getColumnIdbyName( "EINSCHR_NR3" );
			String mn3 = profile.getColumn( cm3 ).getCellRenderer().getCellRendererString( model.getValueAt( i, cm3 ), i, cm3 );
			int cm4 = model.getColumnIdbyName( "EINSCHR_NR4" );
			String mn4 = profile.getColumn( cm4).getCellRenderer().getCellRendererString( model.getValueAt( i, cm4 ), i, cm4 );
			String isMember = "";
			if ( !(Nvl.nvl( mn1, "" ) + Nvl.nvl( mn2, "" ) + Nvl.nvl( mn3, "" ) + Nvl.nvl( mn4, "" )).trim().equals( "" ) )
				isMember = "Y";
			else
				isMember = "N";
			td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
			td.addCell( new Paragraph( isMember, font ) );
		}

		// The table is added in one call; iText breaks it across pages here, and each completed
		// page fires onEndPage and so the header and footer.
		document.add( td );
	}
	
	
	/**
	 * Draws a two-column header with a 2:1 width ratio: event and race details on the left, the
	 * event logo on the right. Each column catches its own exceptions so the row always gets two
	 * cells.
	 */
	public void createHeader()
	{
		Rectangle page = document.getPageSize();

		// Konfiguration der Spaltenbreite des Headers
		float[] widths = { 2, 1 };
		// Tabelle für den Header erzeugen
		PdfPTable head = new PdfPTable( widths ); // Gesamtheader
		// Befüllen der Tabelle
		// Spalte 1: Eventdaten
		try
		{
			// Assigns the shared base class Font objects to the field and changes their sizes in
			// place.
			font = arialBlack;
			font.setSize( 14 );
			Paragraph p = new Paragraph();
			p.add( new Chunk( event.getTitle()+"\n", font ) );
			
			font = arialBold;
			font.setSize( 10 );
			p.add( new Chunk( event.getLocation()+"\n\n", font ) );
			
			String mode;
			if ( globals.isOfficialReportMode() )
				mode = "Offizielles Ergebnis:";
			else
				mode = "Inoffizielles Ergebnis:";
			// If the race has no name, the header falls back to "Lauf" followed by the race
			// number.
			if ( race.getRaceName().trim().isEmpty() )
				p.add( new Chunk( mode+" Lauf "+ race.getRaceNumber()+"\n", font ) );
			else				
				p.add( new Chunk( mode+" "+race.getRaceName()+"\n", font ) );
			// The "EEEEE" pattern gives the full weekday name before the date and the time of the
			// race start.
			p.add( new Chunk( Format.format( race.getStartDate(),"EEEEE" )+"    "+Format.formatDate( race.getStartDate() )+"    "+Format.formatTime( race.getStartDate() )+"\n", font ) );
			PdfPCell c = new PdfPCell( p );
			c.setPadding( 0 );
			c.setLeading( 16, 0 );
			c.setBorderWidth( 0 );
			head.addCell( c );
		}
		catch( Exception e )
		{
			logger.error( e.getMessage() );
			e.printStackTrace();
			// An empty cell keeps the two-column row complete when the event or race data cannot
			// be read.
			head.addCell( "" );
		}
		
		PdfPCell c = new PdfPCell();
		c.setBorderWidth( 0 );
		c.setPadding( 0 );
		// Spalte 2: Logo
		try
		{
			// With no logo path, the empty borderless cell created at 405 fills the right column.
			if ( event.getLogo().isEmpty() )
				head.addCell( c );
			else
			{
				Image logo = Image.getInstance( event.getLogo() );
				// The true flag makes the image scale to the cell width instead of using its
				// natural size.
				c = new PdfPCell( logo, true );
				c.setBorderWidth( 0 );
				c.setPadding( 0 );
				head.addCell( c );
			}
		}
		catch ( Exception e )
		{
			logger.error( e.getMessage() );
			// If loading the image fails, the empty cell from 405 is still in c and keeps the row
			// complete.
			head.addCell( c );
		}
		
		// Header Tabelle schreiben
        PdfPCell spacer = new PdfPCell( new Paragraph( "\n\n" ) );
        // This spacer spans both columns and adds two blank lines below the header, which
        // increases its total height.
        spacer.setColspan( 2 );
        spacer.setBorderWidth( 0 );
        spacer.setPadding( 0 );
        head.addCell( spacer );
        
		// The width must be set before getTotalHeight is used below, because the row heights are
		// computed from it. For A4 this gives 595 - 40 - 40 = 515 points.
		head.setTotalWidth( page.getWidth() - document.leftMargin() - document.rightMargin() );		
		// writeSelectedRows draws downward from the given y. Using pageHeight - topMargin +
		// totalHeight makes the header end exactly at the top edge of the content area.
		head.writeSelectedRows( 0, -1, document.leftMargin(), page.getHeight()-document.topMargin()+head.getTotalHeight(), writer.getDirectContent() );
	}
	
	/**
	 * Writes the generation time on the left and the current page number on the right, hanging
	 * down from the bottom margin line at y = 50.
	 */
	public void createFooter()
	{
		try
		{
			Rectangle page = document.getPageSize();
			// Konfiguration der Spaltenbreite des Footers
			float[] widths = { 3, 1 };
			// Tabelle für den Footer erzeugen
			PdfPTable foot = new PdfPTable( widths );
			
			// Befüllen der Tabelle
			// Spalte 1: Datum der Auswertung
			font = arial;
			// arial was last resized by createReport, so the size is set again here.
			font.setSize( 9 );
			Paragraph p = new Paragraph();
			p.add( new Chunk( "Auswertung vom: "+Format.formatDate( date )+" "+" "+Format.formatTime( date )+" Uhr", font ) );
			PdfPCell c = new PdfPCell( p );
			c.setPadding( 0 );
			c.setBorderWidth( 0 );
			foot.addCell( c );
			c = null;
			
			// Spalte 2: Seitennummerierung
			p = new Paragraph();
			// During onEndPage, getPageNumber returns the page being finished.
			p.add( new Chunk( "Seite " + writer.getPageNumber(), font ) );
			
			c = new PdfPCell( p );
			p = null;
			c.setHorizontalAlignment( Element.ALIGN_RIGHT );
			c.setBorderWidth( 0 );
			c.setPadding( 0 );
			foot.addCell( c );
			c = null;
			
			foot.setTotalWidth( page.getWidth() - document.leftMargin() - document.rightMargin() );		
			foot.writeSelectedRows( 0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent() );
		}
		catch( Exception e )
		{
			logger.error( e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets event and race ID 1 on a new DB connection, then builds the report, which also opens
	 * the viewer. The exit is skipped if an exception is thrown.
	 */
	public static void main( String[] args )
	{
		try
		{
			Globals g = Globals.getInstance();
			DBConnection conn = new DBConnection();
			conn.openConnection();
			g.setCurrentEventID( 1 );
			g.setCurrentRaceID( 1 );
			g.setDBConn( conn );
			
			new RaceResultReport();
			System.exit(0);
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Takes raceID and teamClasses from globals, then lets key/value pairs in args override them.
	 * For example, {"raceID","7","noView"} gives race 7, and the base class separately turns off
	 * viewing.
	 */
	private void initArgs()
	{
		raceID = globals.getCurrentRaceID();
		// A missing team class list throws a NullPointerException, which selects the '0' fallback.
		try {
			teamClasses = RaceResultListModel.getTeamClasses(
					globals.getRaceTeamClassList().getSelectedTeamClasses());
		} catch (NullPointerException npe) {
			teamClasses = "'0'";			
		}

		try
		{
			// evtl. übergebene Parameter auswerten
			for( int i = 0; i < args.length; i++ )
			{
				if ( args[i].equals( RaceResultReport.ARG_RACE_ID ) )
				{
					try
					{
						// A non-numeric value keeps the current raceID. A key in the last position
						// fails on i + 1 and is caught the same way.
						raceID = Integer.parseInt( args[i + 1] );
					} catch ( Exception e )
					{
						// keine zahl gefunden
					}
				}
				if ( args[i].equals( RaceResultReport.ARG_TEAM_CLASSES ) )
				{
					try
					{
						// When no element follows the key, the index exception is caught and the
						// previous value stays.
						teamClasses = args[i + 1];
					} catch ( Exception e )
					{
						// kein Wert übergeben
					}
				}
			}
		}
		catch( NullPointerException npe )
		{
			// keine Argumente übergeben
		}
	}
}
