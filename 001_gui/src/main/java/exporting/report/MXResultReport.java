/*
 * Builds an A4 PDF of overall results for one result definition of the current event. initMembers
 * resolves the definition ID and team classes through initArgs, loads the event and definition,
 * and fixes column widths and a timestamp. createReport, createHeader and createFooter all read
 * those fields, so initMembers must run before them. createReport fills one ten-column table from
 * the model of an MXResultExportProfile and adds it to the document. createHeader and createFooter
 * draw their own tables at fixed positions in the page margins through the writer's direct
 * content. The inherited fonts are shared objects, and each method resizes them in place before
 * use.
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
import data.MXResultDefinition;
import data.model.ListTableModel;
import data.model.RaceResultListModel;

import exporting.profile.MXResultExportProfile;

import java.util.Date;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Nvl;

public class MXResultReport extends Report {
	
	/**
	 * initArgs matches these same literal strings, and each key must be followed by its value in
	 * args.
	 */
	public static final String ARG_DEFINITION_ID = "definitionID";
	public static final String ARG_TEAM_CLASSES = "teamClasses";
	
	private int definitionID;
	private String teamClasses;

	private Event event;
	private MXResultDefinition definition;
	private Font font;
	/**
	 * Set once in initMembers, so every footer shows the same evaluation time.
	 */
	private Date date;
	
	private float[] listWidths;

	/**
	 * Writes to the default path ./reports/mx_results.pdf.
	 */
	public MXResultReport(String[] args) throws Exception {
		
		super("./reports/mx_results.pdf", args);
		
	}
	
	public MXResultReport(String fileName, String[] args) throws Exception {
		
		super(fileName, args);
		
	}
	
	@Override
	public void initMembers() throws Exception {

		// Must come first, because the definition below is loaded with the definitionID that
		// initArgs resolves.
		initArgs();

		// The margins are 40 left and right, 140 top and 50 bottom; createHeader draws into the
		// top band and createFooter into the bottom one.
		document = new Document(PageSize.A4,40,40,140,50);
		event = new Event(globals.getCurrentEventID());
		definition = new MXResultDefinition(definitionID);
		date = new Date();
		
		// These are relative widths for the ten columns and total 84. On the 515 pt usable width
		// (595 − 40 − 40), each 20 gets about 123 pt, each 6 about 37 pt and each 5 about 31 pt.
		listWidths = new float[10];
		listWidths[0] = 5;
		listWidths[1] = 5;
		listWidths[2] = 5;
		listWidths[3] = 5;
		listWidths[4] = 20;
		listWidths[5] = 20;
		listWidths[6] = 6;
		listWidths[7] = 6;
		listWidths[8] = 6;
		listWidths[9] = 6;

	}
	
	@Override
	public void createReport() throws Exception { 
		
		// This is the shared arial object itself, so size 9 also applies wherever else arial is
		// used.
		Font font = arial; 
		font.setSize(9);
		
		// The column count comes from listWidths, so every row below must add exactly ten cells or
		// later cells shift.
		PdfPTable td = new PdfPTable(listWidths);
		
		// addCell with a paragraph copies the default cell at that moment, which is why alignment
		// and background are set on the default cell before the matching addCell.
		td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		td.getDefaultCell().setPaddingBottom(3);
		
		MXResultExportProfile profile = new MXResultExportProfile(definition);
		ListTableModel model = profile.getModel();
		
		td.setWidthPercentage(100);

		/* Set Headers */

		// Header define the background color
		// ---------------------------------------------------------------------------------------
		td.getDefaultCell().setBackgroundColor( new BaseColor(200,200,200) );
		
		// Place
		td.addCell( new Paragraph("Platz", font) );
		
		// Start No.
		td.addCell( new Paragraph("Start", font) );
		
		// Team Class
		td.addCell( new Paragraph("Kl", font) );
		
		// Nationality
		td.addCell( new Paragraph("Nat", font) );
		
		//Name
		td.addCell( new Paragraph("Name / Team", font) );
		
		//Brand + Type
		td.addCell( new Paragraph("Marke / Typ", font) );
		
		//Pkt. 1
		td.addCell( new Paragraph("Pkt. 1", font) );

		//Pkt. 2
		td.addCell( new Paragraph("Pkt. 2", font) );

		//Pkt. 3
		td.addCell( new Paragraph("Pkt. 3", font) );

		//Total
		td.addCell( new Paragraph("Gesamt", font) );

		// The first row becomes a header row that repeats on each page the table spans.
		td.setHeaderRows(1);

		// Remove background color
		// ---------------------------------------------------------------------------------------
		td.getDefaultCell().setBackgroundColor(null);

		/* Set Numbers and Texts */
		
		int c = 0;
		
		for (int i = 0; i < profile.getModel().getRowCount(); i++) { 
			
			// place
			c = 0;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );
			
			// Start Number
			c = 2;
			// The start number comes from model column 2 and the team class from model column 1,
			// so the model column order differs from the printed order.
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );
			
			// Team Class
			c = 1;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );
			
			// Nationality
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			
			// Riders sit in four model blocks starting at columns 11, 20, 29 and 38, nine apart.
			// Within a block, offsets 0 and 1 are name parts, offset 5 is nationality and offsets
			// 6 and 7 are brand and type. A rider counts as present when its offset-0 column is
			// non-empty. The nationality, name and brand cells all use that test, so their lines
			// match rider by rider.
			StringBuffer sb = new StringBuffer();
			// The first rider gets no leading line break and riders 2 to 4 each start with "\n";
			// for example, riders in blocks 11 and 20 give "nat1\nnat2".
			if (!Nvl.nvl((String)model.getValueAt(i,11), "").isEmpty()) sb.append(model.getValueAt(i,16));
			if (!Nvl.nvl((String)model.getValueAt(i,20), "").isEmpty()) { sb.append("\n"); sb.append(model.getValueAt(i,25)); }
			if (!Nvl.nvl((String)model.getValueAt(i,29), "").isEmpty()) { sb.append("\n"); sb.append(model.getValueAt(i,34)); }
			if (!Nvl.nvl((String)model.getValueAt(i,38), "").isEmpty()) { sb.append("\n"); sb.append(model.getValueAt(i,43)); }
			
			td.addCell( new Paragraph(sb.toString(), font) );
			
			//Name / Team
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// Each rider line is the offset-0 value, then ", " and the offset-1 value; for
			// example, "Muster" and "Max" give "Muster, Max".
			sb = new StringBuffer();
			
			// First Rider
			if (!Nvl.nvl((String)model.getValueAt(i,11), "").isEmpty()) sb.append(model.getValueAt(i,11));
			if (!Nvl.nvl((String)model.getValueAt(i,12), "").isEmpty()) { sb.append(", "); sb.append(model.getValueAt(i,12)); }

			// Second Rider
			if (!Nvl.nvl((String)model.getValueAt(i,20), "").isEmpty()) { sb.append("\n"); sb.append(model.getValueAt(i,20)); }
			if (!Nvl.nvl((String)model.getValueAt(i,21), "").isEmpty()) { sb.append(", "); sb.append(model.getValueAt(i,21)); }

			// Third Rider
			if (!Nvl.nvl((String)model.getValueAt(i,29), "").isEmpty()) { sb.append("\n"); sb.append(model.getValueAt(i,29)); }
			if (!Nvl.nvl((String)model.getValueAt(i,30), "").isEmpty()) { sb.append(", "); sb.append(model.getValueAt(i,30)); }

			// Fourth Rider
			if (!Nvl.nvl((String)model.getValueAt(i,38), "").isEmpty()) { sb.append("\n"); sb.append(model.getValueAt(i,38)); }
			if (!Nvl.nvl((String)model.getValueAt(i,39), "").isEmpty()) { sb.append(", "); sb.append(model.getValueAt(i,39)); }

			//append team name
			if (!Nvl.nvl((String)model.getValueAt(i,3), "").isEmpty()) { sb.append("\n"); sb.append("["); sb.append(model.getValueAt(i,3)); sb.append("]"); }

			// The team name from model column 3 has already been appended in brackets on its own
			// line below the riders.
			td.addCell( new Paragraph(sb.toString(), font ) );
			
			//Brand and Type
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
			// Brand and type are joined with a space and trimmed, so "KTM" with an empty type
			// gives "KTM" without a trailing space.
			sb = new StringBuffer();
			
			// First Rider
			if (!Nvl.nvl((String)model.getValueAt(i,11), "").isEmpty()) sb.append( (model.getValueAt(i,17) + " " + model.getValueAt(i,18)).trim());
			
			// Second Rider
			if (!Nvl.nvl((String)model.getValueAt(i,20), "").isEmpty()) { sb.append("\n"); sb.append( (model.getValueAt(i,26) + " " + model.getValueAt(i,27)).trim()); }

			// Third Rider
			if (!Nvl.nvl((String)model.getValueAt(i,29), "").isEmpty()) { sb.append("\n"); sb.append( (model.getValueAt(i,35) + " " + model.getValueAt(i,36)).trim()); }

			// Fourth Rider
			if (!Nvl.nvl((String)model.getValueAt(i,38), "").isEmpty()) { sb.append("\n"); sb.append( (model.getValueAt(i,44) + " " + model.getValueAt(i,45)).trim()); }
			
			td.addCell( new Paragraph(sb.toString(), font ) );
					
			//Points 1
			c = 5;
			// Model columns 5 to 8 hold the three point columns and the total, formatted by the
			// profile's own column renderers.
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );

			//Points 2
			c = 6;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );
			
			//Points 3
			c = 7;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );

			//Total
			c = 8;
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell( new Paragraph(
					profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font
			) );

		}

		// The table is added once, after all rows, and iText breaks it across pages.
		document.add(td);		
	}
	
	@Override
	public void createHeader() {

		PdfPCell c;
		Rectangle page = document.getPageSize();
		float[] widths = {2f,1f};
		// The header has two columns in a 2:1 ratio, with text on the left and the logo on the
		// right, followed by a spacer row spanning both.
		PdfPTable head = new PdfPTable(widths);
		
		try {
			// arialBlack and arialBold are resized in place, which affects any other user of them.
			font = arialBlack;
			font.setSize(14);
			
			// The paragraph holds the title, location and class line. The label reads "Klasse"
			// only when exactly one team class is defined, and "Klassen" otherwise, including for
			// none.
			Paragraph p = new Paragraph();
			p.add( new Chunk( event.getTitle() + "\n", font) );
			font = arialBold;
			font.setSize(10);
			p.add( new Chunk( event.getLocation() + "\n\n", font) );
			
			// Offizielle Gesamtwertung: Klasse / Klassen: 
			if (definition.getTeamClasses().size() == 1)
				p.add( new Chunk("Offizielle Gesamtwertung: Klasse: " + definition.getTeamClassesString() + "\n", font) );
			else
				p.add( new Chunk("Offizielle Gesamtwertung: Klassen: " + definition.getTeamClassesString() + "\n", font) );
			
			c = new PdfPCell(p);
			c.setPadding(0);
			// Sets a fixed 16 pt leading with no multiple of the font size.
			c.setLeading(16f, 0f);
			c.setBorderWidth(0);
			head.addCell(c);
			c = null;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			// The empty cell keeps the first row at two cells, so the logo still lands in the
			// right column.
			head.addCell("");
		}
		
		// This borderless empty cell is used when there is no logo or the image fails to load.
		c = new PdfPCell();
		c.setBorderWidth(0);
		c.setPadding(0);
		
		try {
			if (event.getLogo().isEmpty()) {
				head.addCell(c);
			} else {
				Image image = Image.getInstance(event.getLogo());
				// The true argument scales the image to fit the cell width.
				c = new PdfPCell(image, true);
				c.setBorderWidth(0);
				c.setPadding(0);
				head.addCell(c);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			head.addCell(c);
		}
		
		PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
		spacer.setColspan(2);
		spacer.setBorderWidth(0);
		spacer.setPadding(0);
		
		head.addCell(spacer);
		
		head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
		// y = page height − top margin + table height puts the table's bottom on the top-margin
		// line, so it is drawn upward into the 140 pt band. On A4 (842 pt tall) the bottom sits at
		// 702 pt, and a header taller than 140 pt would run past the page top.
		head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight()-document.topMargin()+head.getTotalHeight(), writer.getDirectContent());
	}
	
	@Override
	public void createFooter() {

		try {
			
			PdfPCell c;
			Rectangle page = document.getPageSize();
			// Three to one: the timestamp on the left, the page number on the right.
			float[] widths = {3f, 1f};
			PdfPTable foot = new PdfPTable(widths);
			
			font = arial;
			font.setSize(9);
			
			Paragraph p = new Paragraph();
			p.add( new Chunk("Auswertung vom: " + Format.formatDate(date) + " " + " " +  Format.formatTime(date) + " Uhr", font) );
			c = new PdfPCell(p);
			c.setPadding(0);
			c.setBorderWidth(0);
			
			foot.addCell(c);
			c = null;
			
			p = new Paragraph();
			// This is the number of the page currently being written.
			p.add( new Chunk("Seite " + writer.getPageNumber(), font) );
			
			c = new PdfPCell(p);
			p = null;
			c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			c.setBorderWidth(0);
			c.setPadding(0);
			foot.addCell(c);
			c = null;
		
			foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
			// The top edge is at y = bottomMargin (50 pt), so the row is drawn downward into the
			// bottom margin.
			foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());

		} catch (Exception e) {
			
			logger.error(e.getMessage());
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Standalone run: opens a database connection, sets event 1 and definition 1 in globals, then
	 * constructs the report; main itself calls no create method.
	 */
	public static void main(String[] args) {
		
		try {
			
			Globals globals = Globals.getInstance();
			DBConnection dbConn = new DBConnection();
			dbConn.openConnection();
			
			globals.setCurrentEventID(1);
			
			globals.setCurrentMXDefinitionID(1);
			globals.setDBConn(dbConn);
			
			new MXResultReport(args);
			
			// Reached only without an exception; otherwise main just prints the stack trace.
			System.exit(0);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	private void initArgs() {
		
		// Defaults come from globals, and the arguments scanned below override them.
		definitionID = globals.getCurrentMXDefinitionID();

		try {
			
			teamClasses = RaceResultListModel.getTeamClasses( globals.getRaceTeamClassList().getSelectedTeamClasses() );
			
		} catch (NullPointerException npe) {
			
			// Fallback used when the selected team class list is unavailable.
			teamClasses = "'0'";
			
		}
		
		try {
			
			// Each key is read with the element after it as its value; if a key appears twice, the
			// later one wins.
			for (int i = 0; i < args.length; i++) {
				
				/*
				 * Definition ID
				 */
				if (args[i].equals("definitionID") ) {
					
					try {	
						// A missing value (key as the last element) or a non-number is swallowed
						// and keeps the previous ID; for example, "definitionID", "7" yields 7.
						this.definitionID = Integer.parseInt(args[i+1]);
					} catch (Exception e) {}
				}

				/*
				 * Team classes
				 */
				if (args[i].equals("teamClasses") ) {
					
					try {						
						this.teamClasses = args[i+1];
					} catch (Exception e) {}
					
				}

			}
			
		} catch (NullPointerException npe ) {}
		
	}
	
}
