/*
 * Empty placeholder type with only a no-argument constructor.
 */
package exporting;

public class ExportColumn {
  public ExportColumn() {
  }
}
