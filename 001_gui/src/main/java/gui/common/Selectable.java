package gui.common;

import gui.element.list.common.JxTableParameter;

/**
 * Diese Klasse besitzt alle Methoden, damit die Elemente untereinadner abhängig sind.
 */
public interface Selectable extends Requeryable
{
    /** Mark Selektion */
    void setSelection();

    /** get Selektion */
    JxTableParameter getSelectedParameter();
}
