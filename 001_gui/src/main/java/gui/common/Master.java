package gui.common;

/**
 * Interface für alle Elemente, die jemandem nachfolgen! Master = Jemand im Selektionszustand over = Das Kind
 * 
 */
public interface Master
{
    /**
     * Fügt einen Abhängigen hinzu.
     * 
     * @param over
     *            das Kind
     */
    public void addDependency( Requeryable over );

    /**
     * Fügt einen Abhängigen hinzu.
     * 
     * @param over
     *            das Kind
     * @param parameterIndex
     *            an den Index an den die Werte der Selektion reingecastet werden.
     */
    public void addDependency( Requeryable over, int parameterIndex );

    /** Entfernt einen Abhängigen */
    public void removeDependency( Requeryable requeryable );

    /** Hiermit werden alle Abhängingen requeriert */
    public void requeryDependencies();
}
