package gui;

import com.codeminders.hidapi.ClassPathLibraryLoader;

import gui.dialog.PDFViewChooser;
import gui.element.list.common.JxTable;
import gui.manager.Manager;
import gui.util.WindowClosingAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.sf.image4j.codec.ico.ICODecoder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import util.DBConnection;
import util.DBConnectionHandler;
import util.Globals;

/**
 * Main class. This class sets up the structural view and all other things, that
 * have to be loaded when starting the program
 */
public class Main extends JFrame implements Runnable
{
    private JPanel mainPanel;

    private JDesktopPane desktopPane;

    private Globals globals;

    private Logger logger;

    private Thread thread;

    /**
     * Main constructor.
     */
    public Main()
    {
        super( "jExa" );
        setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

        // The native HID library is loaded before any other setup, so a loading failure stops
        // construction before the window or database are touched.
        ClassPathLibraryLoader.loadNativeHIDLibrary();
      
        // Loggt Ausgaben in log4j
        logger = Logger.getLogger( getClass() );
        
        globals = Globals.getInstance();
        mainPanel = new JPanel( new BorderLayout( 0, 0 ) );

        // created an DesktopPane where all frames are in
        desktopPane = new JDesktopPane();
        desktopPane.setDesktopManager( new DefaultDesktopManager() );
        desktopPane.setBackground( new Color( 80, 80, 80 ) );
        mainPanel.add( desktopPane, BorderLayout.CENTER );

        addWindowListener( new WindowClosingAdapter( true ) );

        // Defines the position of the window
        setLocation( 25, 25 );

        // Screensize
        Dimension dim = getToolkit().getScreenSize();
        // The stored size is 100 pixels smaller than the screen in each direction, e.g. 1920x1080
        // gives 1820x980; it is the size used when the maximized window is restored.
        dim.setSize( getToolkit().getScreenSize().getWidth() - 100, getToolkit().getScreenSize().getHeight() - 100 );
        setSize( dim );
        setExtendedState( Frame.MAXIMIZED_BOTH );

        // Logo for taskbar
        try
        {
            // Liest Programm Icon für die Taskleiste ein
            List<BufferedImage> imageList = ICODecoder.read( new File( "./icon/jexa.ico" ) );
            Iterator<BufferedImage> iter = imageList.iterator();

            // Es wird ein icon ausgewählt, welches nicht automatisch von
            // windows reskaliert werden muss.
            BufferedImage bimg;
            while ( iter.hasNext() )
            {
                bimg = iter.next();

                // Takes the first image that is 16 to 23 pixels high; if the file holds no such
                // image, no icon is set.
                if ( ( bimg.getHeight() >= 16 ) && ( bimg.getHeight() < 24 ) )
                {
                    setIconImage( bimg );
                    break;
                }
            }
        }
        catch ( IOException ioe )
        {
            logger.error( ioe.getMessage(), ioe );
        }

        // Registered before the menu and the database setup, which may reach this frame through
        // the globals.
        this.globals.setMain( this );

        /* Debugging auf DEBUG setzen, wenn in der Konfiguration so eingestellt */
        try
        {
            // If the configuration cannot be read, the program shows the error and ends with code
            // 1 before the menu or database are created.
            if ( this.globals.getConfig().getBooleanProperty( "DebugLevel" ) )
            {
                // Overrides the ERROR level that main() sets on the root logger.
                Logger.getRootLogger().setLevel( Level.DEBUG );
            }
        }
        catch ( Exception e )
        {
            logger.error( e.getMessage() );
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            System.exit( 1 );
        }

        // Create menu
        MainMenu menu = new MainMenu();
        menu.createMenu();

        // Adds the main panel to content panel
        setContentPane( mainPanel );

        // Aufbau der DB Connection
        globals.setDBConn( new DBConnection() );
        DBConnectionHandler connHandler = new DBConnectionHandler();


        // read last configuration
        this.globals.getDBConn().setDBMode( this.globals.getConfig().getIntegerProperty( "lastDBMode" ) );
        // The database is opened with the settings of the last session.
        this.globals.getDBConn().setDBFile( this.globals.getConfig().getProperty( "lastDBFile" ) );
        this.globals.getDBConn().setDBHost( this.globals.getConfig().getProperty( "lastDBHost" ) );
        this.globals.getDBConn().setDBName( this.globals.getConfig().getProperty( "lastDBName" ) );

        try
        {
            // versucht eine Verbindung zu einer Datenbank aufzubauen
            connHandler.openConnection();
            
            // Check, ob die Datenbank 1.16 kompatibel ist.
            double dbVersion = this.globals.getDBConn().getDBVersion();
            // Versions below 1.16 only produce a warning; startup continues and the event manager
            // still opens.
            if ( dbVersion < 1.16 )
            {
                JOptionPane.showMessageDialog( 
                        this, 
                        "Die Datenbankdatei liegt in einer falschen Version vor." +
                        "\nGefunden: " + dbVersion + "\n" +
                        "Erwartet: " + 1.16 + "\n" +
                        "Die Datenbankdatei ist zur bestehenden Anwendung nicht vollständig kompatibel.\n" +
                        "Patchen Sie diese Datenbankdatei über \"Menü->Datei->Datenbank patchen\".", 
                        "Achtung", 
                        JOptionPane.WARNING_MESSAGE );
            }  
            
            // Öffnet den EventManager
            menu.openEventManager();            
        }
        catch ( Exception ex )
        {
            // Any failure while opening or checking the database leads to the database manager
            // instead of the event manager.
            logger.error( ex.getMessage() );
            JOptionPane.showMessageDialog( this, ex.getMessage(), "Datenbankfehler", JOptionPane.ERROR_MESSAGE );
            
            // Öffnet den DatabaseManager
            menu.openDatabaseManager();
        }
        
        /* Testen der Lizenz für das Programm */
        if ( !this.globals.getLicence().isValid() )
        {
            JOptionPane.showMessageDialog( this, 
                    "Dieses Produkt ist nicht registeriert oder die Lizenzierung ist abgelaufen.\n\nDas Programm wird nach 15 Minuten beendet.", 
                    "Registerungsfehler", 
                    JOptionPane.INFORMATION_MESSAGE );
            // This starts a local thread; the thread field stays untouched. run() ends the program
            // after 15 minutes.
            Thread thread = new Thread( this );
            thread.start();
        }
        
        /* Prüft, ob ein Programm zum Anzeigen von PDF-Dokumenten verfügbar ist. */
        PDFViewChooser.checkExecutable( this.globals );
                
        /* Zeigt einen Dialog an, wenn ein Debug-Modus aktiv ist */
        if ( Logger.getRootLogger().getLevel().equals( Level.DEBUG ) )
        {
            JOptionPane.showMessageDialog( 
                    this, 
                    "Debugmodus ist aktiviert. Es werden umfangreiche Logdateien geschrieben.\n" +
                    "Deaktivieren Sie bei Bedarf den Debugmodus über \"Extras -> Debug ausschalten\".", 
                    "Achtung", 
                    JOptionPane.INFORMATION_MESSAGE );
        }
        
        // The frame is made visible only after all startup dialogs, which use it as parent.
        setVisible( true );
        menu.run();
    }

    /**
     * Program start point.
     * 
     * @param args
     *            the command line arguments
     */
    public static void main( String[] args )
    {
        // Stellt LOG4J mit der xml Datei als Einstellungsquelle ein.
        // Und setzt den Watcher auf eine Minute
        DOMConfigurator.configureAndWatch( "./cfg/log4j.xml", 60 * 1000 );

        // Set after the XML configuration, so the root level from the file is replaced by ERROR at
        // startup.
        Logger.getRootLogger().setLevel( Level.ERROR ); // FATAL,ERROR,INFO,DEBUG
        
        try
        {
            String lafString = "com.jtattoo.plaf.aero.AeroLookAndFeel";

            // use the look and feel
            UIManager.setLookAndFeel( lafString );

        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        // Frames without, dialogs with look and feel decoration
        JFrame.setDefaultLookAndFeelDecorated( false );
        // Frames keep the native decoration while dialogs get the look and feel decoration; both
        // must be set before the first window is created.
        JDialog.setDefaultLookAndFeelDecorated( true );
        new Main();
    }

    /**
     * checks whether an internal frame of the given class is on the desktop pane
     * 
     * @param source
     *            flag which source type, should be checked
     * @return true or false if frame exists
     */
    public boolean existsInternalFrame( Class source )
    {
        boolean exists = false;

        // Compares exact classes, so subclasses of source do not count; all children are scanned
        // without stopping at the first match.
        for ( int i = 0; i < desktopPane.getComponentCount(); i++ )
        {
            logger.debug( "class: " + desktopPane.getComponent( i ).getClass() );

            exists |= desktopPane.getComponent( i ).getClass().equals( source );
        }

        return exists;
    }

    /**
     * closes the Managers of the given class
     * 
     * @param source
     *            flag which source type, should be checked
     */
    public void closeManager( Class source )
    {
        // Works on a snapshot of the children, so disposing frames during the loop does not change
        // what is iterated.
        ArrayList components = new ArrayList( Arrays.asList( desktopPane.getComponents() ) );

        Iterator iter = components.iterator();

        Component component;
        while ( iter.hasNext() )
        {
            component = (Component) iter.next();

            // Only exact class matches are disposed; a matching component must be a Manager,
            // otherwise the cast throws.
            if ( component.getClass().equals( source ) )
            {
                ( (Manager) component ).dispose();
            }
        }
    }

    /**
     * closes all Managers but not the frame of the given class
     * 
     * @param source
     *            flag which source type, should be checked
     */
    public void closeManagers( Class source )
    {
        ArrayList components = new ArrayList( Arrays.asList( desktopPane.getComponents() ) );

        Iterator iter = components.iterator();

        Component component;
        while ( iter.hasNext() )
        {
            component = (Component) iter.next();

            // Every component whose class differs from source is cast to Manager, so all other
            // desktop children are expected to be Managers.
            if ( !component.getClass().equals( source ) )
            {
                ( (Manager) component ).dispose();
            }
        }
    }

    /**
     * closes all Managers and JInternalFrames
     */
    public void closeAllManagers()
    {
        ArrayList components = new ArrayList( Arrays.asList( desktopPane.getComponents() ) );

        Iterator iter = components.iterator();

        Component component;
        while ( iter.hasNext() )
        {
            component = (Component) iter.next();

            // Managers are checked first; other internal frames are disposed directly, and any
            // remaining children are left alone.
            if ( component instanceof Manager )
            {
                ( (Manager) component ).dispose();
            }
            else if ( component instanceof JInternalFrame )
            {
                ( (JInternalFrame) component ).dispose();
            }
        }
    }

    /**
     * @return the main panel
     */
    public JPanel getMainPanel()
    {
        return mainPanel;
    }

    /**
     * @return the desktop pane
     */
    public JDesktopPane getDesktopPane()
    {
        return desktopPane;
    }

    /**
     * Normal exit.
     */
    public void Exit()
    {
        logger.debug( "Exiting..." );

        // Windows are closed before the database connection, and the date thread is stopped before
        // the JVM exits with status 0.
        closeAllManagers();

        /* Schließt die Datenbankverbindung vollständig */
        globals.getDBConn().closeConnection();
        
        /* Stoppt den Datumsthread */
        globals.getMainMenu().stopDateThread();

        setVisible( false );
        dispose();

        System.exit( 0 );
    }

    /**
     * wird zum stoppen des Programms bei ungültiger Lizenz verwendet.
     */
    public void run()
    {
        if ( thread == null )
        {
            // nur um die Warnung loszuwerden, dass der Thread nicht benutzt wird
        }

        try
        {
            // 15 * 60 * 1000 = 900000 ms, the grace period announced in the startup dialog.
            Thread.sleep( 15 * 60 * 1000 );

            if ( !this.globals.getLicence().isValid() )
            {
                JOptionPane.showMessageDialog( this, 
                        "Dieses Produkt ist nicht registeriert oder die Lizenzierung ist abgelaufen.\n\nDas Programm wird jetzt beendet.", 
                        "Registerungsfehler", 
                        JOptionPane.INFORMATION_MESSAGE );
            }
            thread = null;
            Exit();
        }
        catch ( InterruptedException ie )
        {
            // nichts zu tun
        }
    }

    /**
     * overwrites Component to repaint all elements
     */
    public void repaint()
    {
        // Each desktop child is repainted explicitly before the frame itself.
        for ( int i = 0; i < desktopPane.getComponentCount(); i++ )
        {
            desktopPane.getComponent( i ).repaint();
        }

        super.repaint();
    }

    /**
     * Diese Methode durchsucht alle Komponenten nach Komponenten der klasse JxTable
     * 
     * @return collection with all JExaTables from MDI - Window.
     * 
     */
    public Vector<JxTable> getJxTables()
    {
        Vector<JxTable> jExaTables = new Vector<JxTable>();

        // Steigt im MDI - Fenster ein.
        findJxTables( null, jExaTables );

        return jExaTables;
    }

    /**
     * Diese Methode durchsucht alle Komponenten nach Komponenten der Klasse JxTable 
     * 
     * @param parentComponent JComponent to search in
     * @param jxTables Collection with JxTables
     * 
     */
    private void findJxTables( JComponent parentComponent, Vector<JxTable> jxTables )
    {
        if ( parentComponent == null )
        {
            // A null parent starts the search at the desktop pane.
            parentComponent = getDesktopPane();
        }
        
        // Anzahl der Kinder dieser Komponente
        int childs = parentComponent.getComponentCount();

        // Traversiert alle Kinder ab
        for ( int c = 0; c < childs; c++ )
        {
            // A JxTable's own children are not searched; other Swing components are searched
            // recursively, depth first.
            if ( parentComponent.getComponent( c ) instanceof gui.element.list.common.JxTable )
            {
                jxTables.add( (JxTable) parentComponent.getComponent( c ) );
            }
            else
            {
                // Mitten unter allen Komponenten stoesst man immer mal
                // wieder auf JPanels. In deren Kindern soll ebenfalls
                // nach JxTable's gesucht werden...

                if ( parentComponent.getComponent( c ) instanceof JComponent )
                {
                    findJxTables( (JComponent) parentComponent.getComponent( c ), jxTables );
                }
            }
        }
    }
}
