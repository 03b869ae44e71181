/*
 * Tests the list tables and their helpers without a database where possible: ListTable and JxTable
 * on DefaultTableModels, the ListNavigator, sort orders, child tables and the cell renderers with
 * null values. A second test uses a RaceFixture and checks that EventList follows the current
 * event set in Globals.
 */
package gui.element.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import data.Event;
import gui.element.list.common.JxTable;
import util.Globals;
import util.RaceFixture;

/** The lists of the program: selection, sorting, the navigator and the cell renderers. */
public class ListTest
{
  /**
   * Counts requery calls of every table built by the table helper; it is reset just before the
   * step it checks.
   */
  private static int requeries = 0;

  /**
   * Builds a ListTable over an empty rows × 2 model whose requery only counts, so no database is
   * queried.
   */
  private static ListTable table(int rows)
  {
    return new ListTable(new DefaultTableModel(rows, 2))
    {
      public void requery()
      {
        requeries++;
      }
    };
  }

  @Test
  public void selectionAndSortFollowTheGivenRowAndColumn()
  {
    ListTable table = table(3);
    assertEquals(3, table.getRowCount());
    table.setSelectedRow(0);
    table.setSelectedRow(2);
    // Selecting a row replaces the earlier selection instead of adding to it, for the table and
    // the navigator alike.
    assertArrayEquals(new int[] { 2 }, table.getSelectedRows());
    ListNavigator navigator = new ListNavigator();
    navigator.setTable(table);
    navigator.selectRowNum(0);
    navigator.selectRowNum(1);
    assertArrayEquals(new int[] { 1 }, table.getSelectedRows());

    table.setSortOrder(0, SortOrder.ASCENDING);
    table.setSortOrder(1, SortOrder.DESCENDING);
    assertEquals(SortOrder.DESCENDING, table.getSortOrder(1));
    assertEquals(SortOrder.ASCENDING, table.getSortOrder(0));
    JxTable jxTable = new JxTable(new DefaultTableModel(3, 2))
    {
      // These overrides skip the table's own sort, header and selection setup, so a JxTable works
      // on a plain model.
      protected void initSortOrder() {}
      protected void initHeader() {}
      public void setSelection() {}
    };
    jxTable.setSortable(true);
    jxTable.setSortOrder(0, SortOrder.ASCENDING);
    jxTable.setSortOrder(1, SortOrder.DESCENDING);
    assertEquals(SortOrder.DESCENDING, jxTable.getSortOrder(1));

    table.addChildTable(table(1));
    table.setModel(new DefaultTableModel(0, 2));
    requeries = 0;
    table.setSelectedRow(0);
    // After a child table is added and the model emptied, selecting row 0 must lead to exactly one
    // requery.
    assertEquals(1, requeries);

    // Each renderer must turn a null value into an empty label; the NationRenderer call below only
    // has to complete without an exception.
    assertEquals("", ((JLabel) table.new SequenceRenderer(true).getTableCellRendererComponent(table, null, false, false, 0, 0)).getText());
    assertEquals("", ((JLabel) table.new TimestampRenderer("dd.MM.yyyy").getTableCellRendererComponent(table, null, false, false, 0, 0)).getText());
    assertEquals("", ((JLabel) table.new TimeRenderer().getTableCellRendererComponent(table, null, false, false, 0, 0)).getText());
    assertEquals("", ((JLabel) jxTable.new SequenceRenderer(true).getTableCellRendererComponent(jxTable, null, false, false, 0, 0)).getText());
    assertEquals("", ((JLabel) jxTable.new TimestampRenderer("dd.MM.yyyy").getTableCellRendererComponent(jxTable, null, false, false, 0, 0)).getText());
    jxTable.new NationRenderer().getTableCellRendererComponent(jxTable, null, false, false, 0, 0);
  }

  @Test
  public void eventListSelectsTheCurrentEventWhateverTheColumnOrder() throws Exception
  {
    new RaceFixture();
    Event other = new Event();
    other.setTitle("Zweites Rennen");
    other.saveData();
    EventList list = new EventList();
    list.requery();
    // The event_id column is moved to the end, so the selected value must be found by column name,
    // not by position.
    list.getColumnModel().moveColumn(list.getColumnIndex("event_id"), list.getColumnCount() - 1);
    list.clearSelection();
    // Setting the current event must move the list's selection to that event's row.
    Globals.getInstance().setCurrentEventID(other.getEventID());
    assertEquals(other.getEventID(), list.getPrimaryIntegerValue().intValue());
    assertEquals(other.getEventID(), list.getSelectedParameter().getSimpleInterValue());
  }
}
