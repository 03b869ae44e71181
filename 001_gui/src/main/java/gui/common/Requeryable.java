package gui.common;

import gui.element.list.common.JxTableParameter;

/**
 * Diese Klasse besitzt alle Methoden, damit die Elemente untereinadner abhängig sind.
 */
public interface Requeryable
{
    /** Setzte die Parameter. */
    void setParameter( JxTableParameter parameter );

    /** Liefert die Parameter. */
    JxTableParameter getParameter();

    /** Führe ein erneutes Reselect aus. */
    void requery();
}
