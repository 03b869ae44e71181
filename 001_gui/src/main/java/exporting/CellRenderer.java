/*
 * Contract for turning a table cell value at a given row and column into export text.
 */
package exporting;

public interface CellRenderer {

  public String getCellRendererString(Object value, int row, int column);
}
