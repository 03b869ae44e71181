package gui.common;

/**
 * Interface für alle Elemente, die einen Thread besitzen, der abbrechbar sein muß
 */
public interface RunAndCancelable extends Runnable
{
    /** @return Returnt den Thread */
    Thread getThread();

    /** Stoppt den Thread */
    void invokeCancellation();

    /** Aktuelle Sleeping-Zeit */
    long getSleepingTime();

    /** Aktiver Thread */
    boolean isRunning();
}
