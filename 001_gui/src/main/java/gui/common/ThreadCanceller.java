package gui.common;

import org.apache.log4j.Logger;

/**
 * Killer-Klasse für Threads. Stoppt das Opfer und wartet dessen Sleeping-Zeit ab. Läuft das Opfer danach noch, wird
 * es interrupted.
 */
public class ThreadCanceller implements Runnable
{
    private RunAndCancelable victim;

    private Thread thread;

    private Logger logger = Logger.getLogger( ThreadCanceller.class );

    /**
     * Konstruktor. Erzeugt ein neues Thread und startet damit das run. Es wird das Abbrechen des Opfers und das
     * rausballern durchgeführt.
     * 
     * @param victim
     *            der abzubrechende Thread-Besitzer
     */
    public ThreadCanceller( RunAndCancelable victim )
    {
        this.victim = victim;

        // The cancel runs on its own thread, so the caller returns at once and is not blocked
        // during the grace period.
        thread = new Thread( this );
        thread.start();
    }

    /**
     * Stoppt das Opfer und interrupted es, wenn es nach der Schonfrist nicht stoppt
     */
    public void cancelVictim()
    {
        if ( ( victim != null ) && ( victim.isRunning() ) )
        {
            try
            {
                victim.invokeCancellation();
                logger.debug( "invokeCancellation..." );
                
                if ( victim.isRunning() )
                {
                    logger.debug( "Sleeping for " + ( victim.getSleepingTime() +1 ) );
                    // Waits one millisecond longer than the victim's sleeping time, e.g. 500 gives
                    // 501 ms, so a victim that checks its stop flag after each sleep can end on
                    // its own before being interrupted.
                    Thread.sleep( victim.getSleepingTime()+1 );

                    if ( victim.isRunning() )
                    {
                        logger.debug( "interrupting...." );
                        victim.getThread().interrupt();
                    }
                }
            }
            catch ( InterruptedException ie )
            {
            }
        }
    }

    public void run()
    {
        cancelVictim();
    }
}
