package gui.element.list;

import data.model.SQLResultListModel;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * List wrapper for any executed SQL query.
 */
public class SQLResultList extends ListTable {
  
  private String query;
  
  /**
   * Creates a new SQLResultList
   */
  public SQLResultList() {
    super();
    
    setSortable(true);
    // With auto-resize off, wide query results scroll horizontally instead of squeezing columns.
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }
  
  /**
   * Fetches database data according the entered query string.
   */
  public void requery() {
    try {
      // A fresh model is built on every requery and replaces the previous one.
      SQLResultListModel model = new SQLResultListModel();
      model.initList(query);
      setModel(model);
    } catch (Exception e) {
      // If the query fails, the previous model stays, the user is told, and the column setup below is skipped.
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, String.valueOf(e.getMessage()), "SQL Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Column 0 holds row numbers and is kept narrow.
    getColumn(0).setPreferredWidth(20);
    getColumn(0).setCellRenderer(new RowNumRenderer());
    for (int i = 0; i < getModel().getColumnCount(); i++) {
      getColumn(i).setMinWidth(20);
    }
  }
  
  /**
   * Sets the query string for this SQL result wrapper list.
   * @param query
   */
  public void setQuery(String query) {
    this.query = query;
  }
  
  /**
   * Returns the SQL query string of this SQL result wrapper list.
   * @return the query
   */
  public String getQuery() {
    return query;
  }
}
