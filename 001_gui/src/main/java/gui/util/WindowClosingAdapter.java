package gui.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import util.Globals;

/**
 * Frame Adapter.
 */
public class WindowClosingAdapter extends WindowAdapter
{
    private boolean exitSystem;

    /**
     * Constructor for window closing.
     * 
     * @param exitSystem
     *            flag if the system should close after the window
     */
    public WindowClosingAdapter( boolean exitSystem )
    {
        this.exitSystem = exitSystem;
    }

    /**
     * Construtor, which does not exit the system after the window is closed
     */
    public WindowClosingAdapter()
    {
        this( false );
    }

    /**
     * Setzt die Anwendung auf inaktiv und bei >exitSystem wird das
     * Programm beendet
     * 
     * @param e
     *            window event
     */
    public void windowClosing( WindowEvent e )
    {
        // The window is hidden and disposed before Exit() runs, so it disappears even if the
        // exit steps take time.
        e.getWindow().setVisible( false );
        e.getWindow().dispose();

        if ( exitSystem )
        {
            Globals.getInstance().getMain().Exit();
        }
    }
}
