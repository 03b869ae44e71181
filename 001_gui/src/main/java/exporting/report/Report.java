package exporting.report;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactoryImp;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

import util.Globals;

public abstract class Report
{
	public static final String  FONT_ARIAL = "arial";
    public static final String  FONT_ARIAL_BOLD = "arial bold";
    public static final String  FONT_ARIAL_ITALIC = "arial italic";
    public static final String  FONT_ARIAL_BOLD_ITALIC = "arial bold italic";
    public static final String  FONT_ARIAL_BLACK = "arial-black";
    public static final String ARG_NO_VIEW = "noView";
	protected Logger logger = Logger.getLogger( getClass() );
	protected Globals globals = Globals.getInstance();
	private String filename;
	private FontFactoryImp fontFactoryImp;
	protected String[] args;
	private boolean isViewable = true;
	
	protected Document document;
	protected PdfWriter writer;
	
	public Font arial;
	public Font arialBold;
	public Font arialItalic;
	public Font arialBoldItalic;
	public Font arialBlack;
	
	/**
	 * Construction produces the whole report: args are read, the subclass initialises, the PDF is
	 * written, closed and possibly shown, all before subclass constructors and field initializers
	 * run. With this constructor args stays null, which every argument reader tolerates.
	 */
	public Report( String filename ) throws Exception
	{
		this.filename = filename;
		// liest den Parameter für's Anzeigen ein
		initViewable();
		initMembers();
		openDocument();
	}

	/**
	 * Konstruktor mit Argumenten.
	 * Übergabe von noView hat die Bedeutung, dass das Dokument nach Erstellung nicht angezeigt wird
	 * @param filename Name der zu erzeugenden PDF Datei
	 * @param args Mögliche Strings: noView
	 */
	public Report( String filename, String[] args ) throws Exception
	{
		// args must be stored before initViewable and initMembers, which read it.
		this.args = args;
		this.filename = filename;
		// liest den Parameter für's Anzeigen ein
		initViewable();
		initMembers();
		openDocument();
	}
	
	public void openDocument() throws Exception
	{
		logger.debug( "filename:" + filename );
		FileOutputStream fos = null;
		try
		{
		try
		{
			// A FileNotFoundException is replaced by one whose message says another output is
			// already open.
			fos = new FileOutputStream( filename );
			writer = PdfWriter.getInstance( document, fos );
		}
		catch( FileNotFoundException fnf )
		{
			throw new FileNotFoundException( "Die Ausgabe konnte nicht erstellt werden, " +
					"da bereits eine andere Ausgabe geöffnet ist." );
		}
		
		// Registered before open so the header and footer are drawn on every page, including the
		// first.
		writer.setPageEvent( new JxPdfPageEventHelper() );
		
		document.open();
		
		// Einlesen der standard fonts
 		initFonts();

 		// Fonts are loaded after initMembers and before this call, so only createReport and the
 		// page events may use them.
 		createReport();
		
		}
		catch( Exception e )
		{
			// Releases the output file if the report could not be completed.
			try { document.close(); } catch( Exception ce ) { }
			if ( fos != null ) fos.close();
			throw e;
		}
		
		// Closing ends the last page, which fires onEndPage once more, and completes the file
		// before the viewer starts.
		document.close();
		
		if ( isViewable )
		{
			// Öffnen des PDF Readers
			try
			{
				// The viewer command comes from the PDFViewer setting and runs without a shell;
				// the filename gets a "./" prefix, so it must be relative to the working
				// directory.
				String[] cmd = { globals.getConfig().getProperty( "PDFViewer" ), "./" + filename };
				Runtime.getRuntime().exec( cmd );
			} catch ( Exception e )
			{
				logger.error( e.getMessage() );
				e.printStackTrace();
			}
		}
	}
	
	public abstract void createReport() throws Exception;
	
	private void initFonts() throws Exception
	{
		fontFactoryImp = new FontFactoryImp();
		// The font directory is resolved relative to the working directory.
		fontFactoryImp.registerDirectory( "./lib/fonts" );
		arial = fontFactoryImp.getFont( FONT_ARIAL );
		arialBold = fontFactoryImp.getFont( FONT_ARIAL_BOLD );
		arialItalic = fontFactoryImp.getFont( FONT_ARIAL_ITALIC );
		arialBoldItalic = fontFactoryImp.getFont( FONT_ARIAL_BOLD_ITALIC );
		arialBlack = fontFactoryImp.getFont( FONT_ARIAL_BLACK );
	}

	/**
	 * @return the fontFactoryImp
	 */
	public FontFactoryImp getFontFactoryImp()
	{
		return fontFactoryImp;
	}

	public abstract void initMembers() throws Exception;
	
	public abstract void createHeader();
	
	public abstract void createFooter();
	
	/**
	 * Setzt den PdfWriter des Dokuments
	 * @param writer
	 */
	public void setWriter( PdfWriter writer )
	{
		this.writer = writer;
	}
	public PdfWriter getWriter()
	{
		return writer;
	}
	
	/**
	 * Generieren der jeweiligen Events für jede Seite. z.B. Footer
	 */
	private class JxPdfPageEventHelper extends PdfPageEventHelper
	{
	   /** 
	    * Schreibt Header und Footer der Seite
	    */
	   public void onEndPage( PdfWriter writer, Document document )
	   {
			// Uses the report's own document and writer rather than the parameters.
			createHeader();
			createFooter();
	   }
	}
	
	public String getParam( int i )
	{
		// Returns "" for an out-of-range index or when no args were given.
		try {
			return args[i];
		} catch ( Exception e) {
			return "";
		} // try
	}
	
	private void initViewable()
	{
		isViewable = true;
		int i = 0;
		try
		{
			// übergebene Parameter nach noView durchsuchen
			for( i = 0; i < args.length; i++ )
			{
				// noView anywhere in args suppresses the viewer.
				if ( args[i].equals( Report.ARG_NO_VIEW ) )
				{
					isViewable = false;
				}
			}
		}
		catch( NullPointerException npe )
		{
			// keine Argumente übergeben
		}
	}
}
