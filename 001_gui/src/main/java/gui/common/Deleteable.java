package gui.common;

/**
 * Interface für alle Elemente, die löschbar sein müssen. Die Methode handleDelete sollte die Selektion löschen und
 * dann ein Requery an alle Abhängingen schicken...
 */
public interface Deleteable
{
    /** Wird vom Löschbutton aufgerufen */
    void handleDelete();
}
