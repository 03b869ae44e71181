/*
 * Declares a class with no members; it adds nothing to Object.
 */
package gui.element;

public class JxTabbedPane {

}
