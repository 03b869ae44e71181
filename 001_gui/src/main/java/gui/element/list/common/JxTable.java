/*
 * Abstract JXTable base that wraps a JxTableModel, keeps its own TableRowSorter attached across
 * model swaps, and pushes the selected row's primary-column values to dependent Requeryable views.
 * requery() reloads the model through applyModel, then restores the selection and sort column,
 * calling the subclass hooks initSortOrder and initHeader around the reload. setSelectedRow and
 * DefaultSelectionListener both end in requeryDependencies, which builds a parameter with
 * getSelectedParameter and requeries only the dependencies whose current parameter differs.
 * Columns are found by code through their header values. Nested renderers format numbers,
 * sequences, times, decimals, checkboxes and flag images.
 */
package gui.element.list.common;

import data.model.common.JxTableModel;

import gui.Layout;
import gui.common.Requeryable;
import gui.common.Selectable;
import gui.dialog.common.Editor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.ListNavigator;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValues;

import util.Format;
import util.JxMath;
import util.Nvl;

/**
 * Master/detail table: it is itself Requeryable, so another JxTable can list it as a dependency
 * and feed it a parameter.
 */
public abstract class JxTable extends JXTable
  implements Requeryable, Selectable {
  /**
   * Set through setNavigator; the focus listener in initOptions tints its search input while this
   * table has focus.
   */
  protected ListNavigator navigator;
  /**
   * Requeried in list order by requeryDependencies, but only those whose parameter differs from
   * the current selection's.
   */
  protected Vector<Requeryable> dependencies = new Vector<Requeryable>();
  protected JxTableModel jxModel;
  protected DefaultPopupMenu menu;
  protected Logger logger = Logger.getLogger(this.getClass());
  /**
   * The instance made here is replaced in initOptions; setJxModel rebinds whichever instance is
   * current to each new model.
   */
  protected TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>();
  /**
   * Model indices of the key columns, added by addPrimaryColumn; null until the first is added.
   * getSelectedParameter and setSelectedParameter both walk this set, so parameter positions line
   * up between them as long as the set is not changed in between.
   */
  protected HashSet<Integer> primaryColumns;

  /**
   * Each constructor hands its arguments to JXTable and then applies initOptions.
   */
  public JxTable() {
    super();
    initOptions();
  }

  public JxTable(int pNumRows, int pNumColumns) {
    super(pNumRows, pNumColumns);
    initOptions();
  }

  public JxTable(Object[][] pRowData, Object[] pColumnNames) {
    super(pRowData, pColumnNames);
    initOptions();
  }

  public JxTable(TableModel pDm) {
    super(pDm);
    initOptions();
  }

  public JxTable(TableModel pDm, TableColumnModel pCm) {
    super(pDm, pCm);
    initOptions();
  }

  public JxTable(TableModel pDm, TableColumnModel pCm, ListSelectionModel pSm) {
    super(pDm, pCm, pSm);
    initOptions();
  }

  public JxTable(Vector<Object> pRowData, Vector<String> pColumnNames) {
    super(pRowData, pColumnNames);
    initOptions();
  }

  /**
   * The model must be a JxTableModel, because its column codes and labels become the
   * JxTableHeaderValue objects that getColumn and getColumnIndex compare against.
   */
  public void setJxModel(JxTableModel pModel) {

    jxModel = pModel;
    super.setModel(jxModel);

    int colCount = jxModel.getColumnCount();
    for (int c = 0; c < colCount; c++)
      this.getTableHeader().getColumnModel().getColumn(c).setHeaderValue(new JxTableHeaderValue(jxModel.getColumnCode(c), jxModel.getColumnLabel(c)));

    int sortedColumnIndex = -1;
    SortOrder sortOrder = SortOrder.UNSORTED;

    // getSortedColumn returns null when nothing is sorted, so getModelIndex throws and the catch
    // treats that as unsorted.
    if (this.isSortable())
      try {
        sortedColumnIndex = this.getSortedColumn().getModelIndex();
        sortOrder = this.getSortOrder(sortedColumnIndex);
      }
      catch (NullPointerException npe) {
        sortedColumnIndex = -1;
        sortOrder = SortOrder.UNSORTED;
      }

    // The sort column and order are captured before the sorter is reattached and bound to the new
    // model, and reapplied at the end so an existing sort survives the model change.
    this.setRowSorter(this.sorter);

    sorter.setModel(jxModel);

    if (this.isSortable())
      if (sortedColumnIndex != -1) this.setSortOrder(sortedColumnIndex, sortOrder);
  }

  /**
   * Also reached from the superclass constructor, before field initializers run, which is why
   * logger is checked for null. A null model is ignored entirely.
   */
  @Override public void setModel(TableModel tableModel) {
    if (tableModel != null)
      if (tableModel instanceof JxTableModel)
        setJxModel((JxTableModel)tableModel);
      else {
        if (logger != null) logger.warn("Use setJxModel() instead of setModel()!");
        super.setModel(tableModel);
      }
  }

  public JxTableModel getJxModel() {
    return jxModel;
  }

  /**
   * Subclass hook; requery calls it both before reading the sort state and after the reload.
   */
  protected abstract void initSortOrder();

  /**
   * The override of setModel ignores null, so the first call leaves the model attached. After
   * requery, setModel(jxModel) goes through setJxModel again, rebuilding the header values and
   * restoring the sort. A failure is logged and shown in an error dialog instead of propagating.
   */
  protected void applyModel() {
    if (jxModel != null) {
      try {
        setModel(null);
        jxModel.requery();
        setModel(jxModel);
      }
      catch (Exception e) {
        logger.error(e.getMessage(), e);
        JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Order matters. The selected view row and sort state are read before applyModel replaces the
   * data. Afterwards, the selection is clamped to the new row count: for example, row 7 with only
   * 5 rows left selects row 4, and -1 selects the first row when there are rows.
   */
  public void requery() {
    initSortOrder();

    int selrow = this.getSelectedRow();
    int sortedCol = -1;
    SortOrder sortOrder = SortOrder.UNSORTED;
    if (this.getSortedColumn() != null) {
      sortedCol = this.getSortedColumn().getModelIndex();
      sortOrder = this.getSortOrder(sortedCol);
    }

    applyModel();

    initSortOrder();

    initHeader();
    if (jxModel != null) {
      if (selrow < this.getRowCount()) {
        setSelectedRow(selrow);
      }
      else {
        setSelectedRow(this.getRowCount()-1);
      }
    }

    setSelection(); // Invoke selection operations for this table

    // Reapplying the order and calling allRowsChanged re-sorts the freshly loaded rows by the
    // column that was sorted before.
    if (sortedCol != -1) {
      this.setSortOrder(sortedCol, sortOrder);
      this.sorter.allRowsChanged();
    }
  }

  public boolean isEditable(){
    return false;
  }

  /**
   * Subclass hook run by requery after the reload; the subclass decides what it sets up on the
   * header.
   */
  protected abstract void initHeader();

  /**
   * Only whole rows are selectable, rows are striped light grey and white, and rollover is on.
   */
  private void initOptions() {
    setShowVerticalLines(true);
    setShowHorizontalLines(false);
    setCellSelectionEnabled(false);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    // Built from whatever model the superclass constructor installed, so the sorter is never
    // without a model.
    sorter = new TableRowSorter<TableModel>(getModel());
    this.setRowSorter(sorter);
    // Sorting is off by default and has to be enabled explicitly; setSortable affects only the
    // columns present when it is called, on the sorter made just above.
    setSortable(false);
    setHighlighters(new Highlighter[]{
        HighlighterFactory.createAlternateStriping(new Color(235, 235, 235), new Color(255, 255, 255))
    });
    setRolloverEnabled(true);

    this.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
          if (navigator != null)
            navigator.getSearchInput().setBackground(new Color(250, 240, 210));
        }
        public void focusLost(FocusEvent e) {
          if (navigator != null)
            navigator.getSearchInput().setBackground(new Color(238, 238, 238));
        }
    });

    // Ctrl+R runs a full requery, including the dependency refresh that follows the selection
    // reset.
    this.addKeyListener(new KeyListener() {
      public void keyReleased(KeyEvent event) { }
      public void keyTyped(KeyEvent event) { }
      public void keyPressed(KeyEvent event) {
        // Ctrl+R reloads the table
        if (event.getKeyCode() == KeyEvent.VK_R && event.isControlDown()) requery();
      }
    });
  }

  /**
   * Returns the owned TableRowSorter itself, so callers get the typed instance that setJxModel
   * rebinds.
   */
  public TableRowSorter<TableModel> getRowSorter() {
    return sorter;
  }

  /**
   * Row indices are view rows. Nothing is selected when pRow is not below the model's row count;
   * otherwise a negative pRow selects row 0, a pRow past the view's last row selects the last row,
   * and any other value selects exactly that row. requeryDependencies runs in every case.
   * Exceptions are only logged at debug level, so a failed selection or dependency refresh is
   * silent.
   */
  public void setSelectedRow(int pRow) {
    try {
      if (jxModel != null && pRow < jxModel.getRowCount()) {
        logger.debug("Selected row set to" + pRow);

        if (pRow < 0 && getRowCount() == 0) {
          // nothing to select
        }
        else if (pRow < 0 && getRowCount() > 0) {
          removeRowSelectionInterval(0, getRowCount()-1);
          addRowSelectionInterval(0, 0);
        }
        else if (pRow >= getRowCount()) {
          removeRowSelectionInterval(0, getRowCount()-1);
          addRowSelectionInterval(getRowCount()-1, getRowCount()-1);
        }
        else {
          removeRowSelectionInterval(0, getRowCount()-1);
          addRowSelectionInterval(pRow, pRow);
        }
      }
      requeryDependencies();
    }
    catch (Exception e) {
      logger.debug(e.getMessage(), e);
    }
  }



  /**
   * The column stays in the column model with zero width, so view and model indices are unchanged.
   * setDefaultSortedColumn recognises a hidden column by exactly these three settings.
   */
  public void hideColumn(String columnCode) {
    TableColumn col = getColumn(columnCode);
    col.setMinWidth(0);
    col.setMaxWidth(0);
    col.setResizable(false);
  }

  /**
   * Compares each column's header value with the code through equals; throws a RuntimeException
   * when no column matches.
   */
  public TableColumn getColumn(String pColumnCode) {
    int colCount = this.getTableHeader().getColumnModel().getColumnCount();
    for (int c = 0; c < colCount; c++)
      if (this.getTableHeader().getColumnModel().getColumn(c).getHeaderValue().equals(pColumnCode))
        return this.getTableHeader().getColumnModel().getColumn(c);
    throw new RuntimeException("Identifier not found: " + pColumnCode);
  }

  /**
   * Returns the position in the column model, which is a view index, not a model index.
   */
  public int getColumnIndex(String pColumnCode) {
    int colCount = this.getTableHeader().getColumnModel().getColumnCount();
    for (int c = 0; c < colCount; c++)
      if (this.getTableHeader().getColumnModel().getColumn(c).getHeaderValue().equals(pColumnCode))
        return c;
    throw new RuntimeException("Identifier not found: " + pColumnCode);
  }

  /**
   * Links both ways, so the navigator also knows this table; pNavigator must not be null.
   */
  public void setNavigator(ListNavigator pNavigator) {
    navigator = pNavigator;
    pNavigator.setTable(this);
  }

  public ListNavigator getNavigator() {
    return navigator;
  }

  /**
   * columnIndex is a model index, as sort keys use model indices. If several keys name the column,
   * the last one wins; UNSORTED is returned when none does.
   */
  public SortOrder getSortOrder(int columnIndex) {
    List<? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();
    SortOrder so = null;
    for (int k=0; k<sortKeys.size(); k++)
       if (sortKeys.get(k).getColumn() == columnIndex) so = sortKeys.get(k).getSortOrder();

    if (so == null) return SortOrder.UNSORTED;
    else return so;
  }

  /**
   * DefaultRowSorter toggles a column to ascending first and then alternates between ascending and
   * descending, so three checked toggles are enough for either order. For example, going from
   * unsorted to descending takes two toggles, and the third check matches. Toggling has no effect
   * on a column the sorter marks as not sortable.
   */
  public void setSortOrder(int columnIndex, SortOrder sortOrder) {
    // Toggles the sort order until the requested one is reached
    for (int i = 0; i < 3; i++)
      if (!getSortOrder(columnIndex).equals(sortOrder))
        sorter.toggleSortOrder(columnIndex);
  }

  public SortOrder getSortOrder(String pColumnCode) {
    return getSortOrder(getColumn(pColumnCode).getModelIndex());
  }

  public void setSortOrder(String pColumnCode, SortOrder sortOrder) {
    setSortOrder(getColumn(pColumnCode).getModelIndex(), sortOrder);
  }

  public void setDefaultSortedColumn(String pColumnCode, SortOrder sortOrder) {
    setDefaultSortedColumn(getColumn(pColumnCode).getModelIndex(), sortOrder);
  }

  /**
   * Applies the default only when no column is sorted (getSortedColumn returns null, reaching the
   * catch) or the sorted column is hidden as hideColumn leaves it. A user's sort on a visible
   * column is therefore kept.
   */
  public void setDefaultSortedColumn(int columnIndex, SortOrder sortOrder) {
    logger.debug("setDefaultSortedColumn called");

    try {
      TableColumn col = getSortedColumn();
      if (col.getMinWidth() == 0 && col.getMaxWidth() == 0 && !col.getResizable()) {
        logger.debug("Setting Sort to colIndex:" + columnIndex);
        setSortOrder(columnIndex, sortOrder);
      }
    }
    catch (NullPointerException npe) {
      logger.debug("Setting Sort to colIndex:" + columnIndex);
      setSortOrder(columnIndex, sortOrder);
    }
  }

  /**
   * Matches the component name without regard to case, treating a null name as empty; the last
   * match is the one removed. After the first removal, the next component moves into the same
   * index, so the second remove takes the item that followed it.
   */
  public static void removeMenuItem(JPopupMenu menu, String itemName, boolean removeNextItemToo) {
    int found = -1;
    for (int i=0; i < menu.getComponentCount(); i++)
      if (Nvl.nvl(menu.getComponent(i).getName(), "").equalsIgnoreCase(itemName)) found = i;

    if (found >= 0) {
      menu.remove(found);
      if (removeNextItemToo) menu.remove(found);
    }
  }

  public void addDependency(Requeryable dependency) {
    dependencies.add(dependency);
  }

  /**
   * getSelectedParameter never returns null, so the middle test never fires. A dependency whose
   * parameter is null is always updated, and otherwise equals decides. An exception raised by one
   * dependency is caught inside the loop, so the rest are still processed.
   */
  protected void requeryDependencies() {
    logger.debug("requeryDependencies() called");
    logger.debug("primaryColumns: " + primaryColumns);
    JxTableParameter parameters = getSelectedParameter();
    logger.debug("dependencies.size:" + dependencies.size());
    for (int t=0; t < dependencies.size(); t++)
      try {
        if ((dependencies.get(t).getParameter() == null && parameters != null) || (dependencies.get(t).getParameter() != null &&  parameters == null) || (!dependencies.get(t).getParameter().equals(parameters))) {
          dependencies.get(t).setParameter(parameters);
          dependencies.get(t).requery();
        }
      }
      catch (NullPointerException npe) { npe.printStackTrace(); }
  }

  /**
   * Only hands the parameter to the model; the data is reloaded when requery is called afterwards,
   * as requeryDependencies does.
   */
  public void setParameter(JxTableParameter parameter) {
    if (jxModel != null) jxModel.setParameter(parameter);
  }

  /**
   * Reads each primary column at the selected view row after mapping its model index to the view.
   * Long and Integer values keep their type, and anything else becomes a String. Null cells are
   * skipped, so the result can be shorter than primaryColumns. Without a selection, a model or any
   * columns, it holds one Long -1 per primary column: for example [-1] for a single key. It is
   * empty when no primary column was ever added.
   */
  public JxTableParameter getSelectedParameter() {
    JxTableParameter parameters = new JxTableParameter();
    if (primaryColumns != null && jxModel != null && jxModel.getColumnCount() >= 1 && getSelectedRow() != -1) {
      logger.debug("Have primaryColumns");
      Iterator iter = primaryColumns.iterator();
      while (iter.hasNext()) {
        int next = convertColumnIndexToView((Integer)iter.next());
        Object value = getValueAt(getSelectedRow(), next);

        if (value != null) {
          if (value instanceof Long) parameters.add(getLongValueAt(getSelectedRow(), next));
          else if (value instanceof Integer) parameters.add(getIntegerValueAt(getSelectedRow(), next));
          else if (value instanceof String) parameters.add(value);
          else parameters.add(value.toString());
          logger.debug("adding Parameter: " + parameters.get(parameters.size()-1));
        }
      }
    }
    else if (primaryColumns != null) {
      Iterator iter = primaryColumns.iterator();
      while (iter.hasNext()) {
        iter.next();
        parameters.add(Long.valueOf(-1L));
      }
    }


    logger.debug("parameter size: " + parameters.size());
    return parameters;
  }

  /**
   * Compares the parameter's entries, as text, with each view row's primary cells in the set's
   * iteration order, and stops at the first mismatch. Every matching row is selected, centred and
   * passed to setSelection. The loop does not stop, so the last match stays selected, and each
   * match also refreshes the dependencies.
   */
  public void setSelectedParameter(JxTableParameter parameter) {
    if (parameter != null && parameter.size() > 0 && primaryColumns != null && !primaryColumns.isEmpty() && jxModel != null) {
      for (int row = 0; row < getRowCount(); row++) {
        boolean found = true;
        boolean search = true;

        Iterator it = primaryColumns.iterator();
        int i=0;

        while (it.hasNext() && search) {
          int col = convertColumnIndexToView((Integer)it.next());
          if (found) {
            found = parameter.get(i).toString().equals(getValueAt(row, col).toString());
          }
          else { search = false; found = false; };
          i++;
        }

        if (found) {
          setSelectedRow(row);
          scrollRowToCenter(row);
          setSelection();
        }
      }
    }
  }

  /**
   * jxModel must already be set, since the code is resolved to a model index; adding the same
   * column twice keeps one entry.
   */
  public void addPrimaryColumn(String columnCode) {
    if (primaryColumns == null) primaryColumns = new HashSet<Integer>(1);
    primaryColumns.add(jxModel.getColumnIndex(columnCode));
  }

  /**
   * The view index of the single primary column, so it follows a dragged column; -1 without one.
   */
  public int getSimplePrimaryColumnIndex() {
    // Only a single-column key qualifies; with zero or several keys the result is -1.
    if (primaryColumns != null && primaryColumns.size() == 1) {
      Iterator it = primaryColumns.iterator();
      return convertColumnIndexToView((Integer)it.next());
    }
    return -1;
  }

  /**
   * Gives the model's column code of the single key column, or an empty string when there is not
   * exactly one key.
   */
  public String getSimplePrimaryColumn() {
    if (primaryColumns != null && primaryColumns.size() == 1) {
      Iterator it = primaryColumns.iterator();
      return getJxModel().getColumnCode((Integer)it.next());
    }
    return "";
  }

  /**
   * Reads the single key column at the selected view row and converts the value with
   * String.valueOf.
   */
  public String getPrimaryValue() {
    return String.valueOf(getValueAt(this.getSelectedRow(), this.getSimplePrimaryColumnIndex()));
  }

  public Integer getPrimaryIntegerValue() {
    return getIntegerValueAt(this.getSelectedRow(), this.getSimplePrimaryColumnIndex());
  }

  /**
   * This is the value a master table's requeryDependencies compares against before pushing a new
   * parameter.
   */
  public JxTableParameter getParameter() {
    if (jxModel != null) return jxModel.getParameter();
    return null;
  }

  /**
   * Delegates to the popup menu held in menu.
   */
  public Editor getEditor() {
    return menu.getEditor();
  }

  /**
   * The code is resolved to a view column index through the header values.
   */
  public Integer getIntegerValueAt(int row, String colCode) {
    return getIntegerValueAt(row, getColumnIndex(colCode));
  }

  /**
   * An Integer is returned as is; any other value is parsed from its text, so "12" gives 12. A row
   * or column out of range yields 0 instead of an exception.
   */
  public Integer getIntegerValueAt(int row, int col) {
    try {
      Object value = getValueAt(row, col);
      if (value instanceof Integer) return (Integer)value;
      else return Integer.parseInt(Nvl.nvl(value.toString(), "0"));
    }
    catch (ArrayIndexOutOfBoundsException e) {
      return 0;
    }
    catch (IndexOutOfBoundsException e) {
      return 0;
    }
  }

  public Long getLongValueAt(int row, String colCode) {
    return getLongValueAt(row, getColumnIndex(colCode));
  }

  /**
   * A Long is returned as is; any other value is cast to String and parsed. Only an out-of-range
   * index is turned into 0.
   */
  public Long getLongValueAt(int row, int col) {
    try {
      Object value = getValueAt(row, col);
      if (value instanceof Long) return (Long)value;
      else return Long.parseLong(Nvl.nvl((String)value, "0"));

    }
    catch (ArrayIndexOutOfBoundsException e) { return 0L; }
  }

  /**
   * The code is resolved to a view column index, matching the (row, int) overload of getValueAt.
   */
  public Object getValueAt(int row, String colCode) {
    return getValueAt(row, getColumnIndex(colCode));
  }

  /* Inner classes */
  public class NumberRenderer extends DefaultTableRenderer {

    public NumberRenderer() {
      super(StringValues.NUMBER_TO_STRING, SwingConstants.RIGHT);
    }

  }

  public class AlignCenterRenderer extends DefaultTableRenderer {

    public AlignCenterRenderer() {
      super(StringValues.NUMBER_TO_STRING, SwingConstants.CENTER);
    }

  }

  /**
   * The literal "[...]" is shown blue. A numeric string below 1.16 is shown red. Text that does
   * not parse keeps the default colour.
   */
  public class DBVersionRenderer extends DefaultTableRenderer {

    public DBVersionRenderer() {
      super(StringValues.NUMBER_TO_STRING, SwingConstants.CENTER);
    }

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (value instanceof String) {
        String valueString = (String)value;
        if (value.equals("[...]")) label.setForeground(Layout.COLOR_BLUE);
        else try {
          if (Double.parseDouble(valueString) < 1.16) label.setForeground(Layout.COLOR_RED);
        }
        catch (Exception pe) { }
      }
      return label;
    }

  }


  public class AlignRightRenderer extends DefaultTableRenderer {

    public AlignRightRenderer() {
      super(StringValues.NUMBER_TO_STRING, SwingConstants.RIGHT);
    }

  }


  /**
   * Ignores the cell value and shows the one-based view row number, bold and dark-backed, with the
   * header's border.
   */
  public class RowNumRenderer extends DefaultTableRenderer {

    public RowNumRenderer() {
      super(StringValues.NUMBER_TO_STRING, SwingConstants.RIGHT);
    }

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      label.setText(String.valueOf(row + 1));
      label.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
      label.setBorder(getTableHeader().getBorder());
      label.setBackground(Color.DARK_GRAY);
      label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
      return label;
    }

  }


    /**
     * Numbers non-empty cells consecutively and skips empty ones. The shown value is start + (row
     * - empty cells above) * step. With start 1 and step 1, rows holding a, "", b, c show 1,
     * blank, 2, 3. When ignoreValue999 is set, a "999" cell shows 999 but still counts as
     * non-empty, so it uses up a number.
     */
    public class SequenceRenderer extends NumberRenderer {
        private int start;
        private int step;
        private boolean ignoreValue999 = false;
        
        public SequenceRenderer() { this(1, 1, false); }
        public SequenceRenderer(boolean ignoreValue999) { this(1, 1, ignoreValue999); }
        public SequenceRenderer(int start) { this(start, 1, false); }
        public SequenceRenderer(int start, boolean ignoreValue999) { this(start, 1, ignoreValue999); }
        public SequenceRenderer(int start, int step) { this(start, step, false); }
        
        public SequenceRenderer(int start, int step, boolean ignoreValue999) {
            super();
            this.start = start;
            this.step = step;
            this.ignoreValue999 = ignoreValue999;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            String Value = "";

            if (value == null || Nvl.nvl(value.toString(), "").isEmpty()) {
                Value = "";
            }
            else if (Nvl.nvl(value.toString(), "").equals("999") && ignoreValue999) {
                Value = "999";
            }
            else {
                try {
                      Value = "" + (start + (row - getNullCount(row, column)) * step);
                }
                catch (NullPointerException e) {
                    Value = "" + start;
                }
            }
            
            return super.getTableCellRendererComponent(table, Value, isSelected, hasFocus, row, column);
        }
        
        
    }
    
    /**
     * Counts null or empty-string cells in rows 0 to row-1 at the given index of the table model.
     * This is rescanned for every rendered cell, so cost grows with the row number.
     */
    private int getNullCount(int row, int column) {
        TableModel m = this.getModel();
        int count = 0;
        for (int i = 0; i < row; i++) {
            if (m.getValueAt(i, column) == null)
                count++;
            else if (m.getValueAt(i, column) instanceof String && ((String)m.getValueAt(i, column)).isEmpty())
                count++;
        }
        
        return count;
    }

  /**
   * Events flagged as still adjusting are skipped, so dragging a selection refreshes the
   * dependencies once, when the drag ends.
   */
  public class DefaultSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) requeryDependencies();
    }
  }

  /**
   * The superclass first puts the value's text on the label; that text is parsed with
   * Format.parseH2Date and reformatted with the given pattern. On a ParseException, a plain label
   * holding the error message replaces the cell.
   */
  public class TimestampRenderer extends DefaultTableCellRenderer {

    private String format;
    public TimestampRenderer(String format) { this.format = format; }

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      try {
        if (value == null || Nvl.nvl(String.valueOf(value), "").isEmpty()) label.setText("");
        else label.setText(Format.format(Format.parseH2Date(label.getText()), format));
        return label;
      }
      catch (ParseException e) {
        return new JLabel(e.getLocalizedMessage());
      }
    }
  }

  /**
   * The value's text must be a whole number of milliseconds, which JxMath.convertMillisToTime
   * formats, with or without the millisecond part; empty cells show nothing.
   */
  public class TimeRenderer extends DefaultTableCellRenderer {

    private boolean showMillis;
    private boolean bold = false;

    public TimeRenderer() { showMillis = true; bold = false; }
    public TimeRenderer(boolean showMillis) { this.showMillis = showMillis; bold = false; }
    public TimeRenderer(boolean showMillis, boolean bold) { this.showMillis = showMillis; this.bold = bold; }

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (value != null && !Nvl.nvl(value.toString(), "").isEmpty()) {
        label.setText(JxMath.convertMillisToTime(Long.parseLong(value.toString()), showMillis));
      }
      else {
        label.setText("");
      }

      if (bold) {
        label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
      }

      return label;
    }
  }

  /**
   * The label sits in a right-aligned panel that takes over its background, so striping and
   * selection colours still show. Doubles go through Format.formatDecimal, and anything else is
   * shown as text. A null value throws inside the try and is shown as empty.
   */
  public class DecimalRenderer extends DefaultTableCellRenderer {

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JPanel panel = new JPanel();
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      panel.setBackground(label.getBackground());
      label.setBackground(null);
      panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, -2));

      try {
        if (value instanceof Double)
          label.setText(Format.formatDecimal((Double)value));
        else label.setText(value.toString());
      } catch (Exception e) {
        label.setText("");
      }

      panel.add(label);
      return panel;
    }
  }

  /**
   * Checked only when the value, cast to String, equals checkedValue; a null value is unchecked.
   * The box is centred on a panel that carries the row's background.
   */
  public class CheckBoxRenderer extends DefaultTableCellRenderer {

    private String checkedValue;
    public CheckBoxRenderer(String checkedValue) { this.checkedValue = checkedValue; }

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      JCheckBox checkBox = new JCheckBox();

      if(value!=null) checkBox.setSelected(((String)value).equals(checkedValue));
      else checkBox.setSelected(false);

      checkBox.setBackground(null);

      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, -3));
      panel.setBackground(label.getBackground());
      panel.add(checkBox);
      return panel;
    }
  }

  /**
   * Upper-cases the value into a path such as ./images/countries/XX.gif, relative to the working
   * directory. ImagePanel loads that file on every render, and a missing file leaves the cell
   * blank. The label's text is not shown, since only the panel is returned.
   */
  public class NationRenderer extends DefaultTableCellRenderer {

    @Override public Component getTableCellRendererComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             boolean hasFocus,
                                                             int row, int column) {
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      StringBuffer sb = new StringBuffer();
      sb.append("./images/countries/");
      sb.append(Nvl.nvl((String)value, "").toUpperCase());
      sb.append(".gif");
      JPanel panel = new ImagePanel(sb.toString());
      panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, -2));
      panel.setBackground(label.getBackground());

      return panel;
    }
  }

  /**
   * Both values are left-padded with '0' to 30 characters, so numeric strings compare by
   * magnitude: "9" and "10" become ...09 and ...10, so 9 sorts first.
   */
  public class NumericComparator implements Comparator {
    public int compare(Object emp1, Object emp2) {
      String e1 = Format.lpad(emp1.toString(), '0', 30);
      String e2 = Format.lpad(emp2.toString(), '0', 30);

      return e1.compareTo(e2);
    }
  }

  /**
   * Holds no image when the file is missing or cannot be read, and then paints only its
   * background.
   */
  private class ImagePanel extends JPanel {
    private BufferedImage image = null;
    public ImagePanel(String fileName) {
      try {
        File file = new File(fileName);
        if(file.exists())
          image = ImageIO.read(new File(fileName));
        else
          image = null;
      } catch (IOException ex) {
        image = null;
      }
    }

    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (image != null) {
        g.drawImage(image, 2, 2, null);
      }
    }
  }

  /**
   * Does nothing unless the table sits directly in a JViewport. The cell rectangle is moved into
   * viewport coordinates and shifted by half the spare space, so scrollRectToVisible leaves the
   * row centred. For example, with a 200 px view and a 20 px row 10 px from the top, the shift is
   * -90, the view scrolls up by 80, and the row lands at 90.
   */
  public void scrollRowToCenter(int rowIndex) {
    if (!(this.getParent() instanceof JViewport)) return;
    JViewport viewport = (JViewport)this.getParent();

    Rectangle rect = getCellRect(rowIndex, 0, true);
    Rectangle viewRect = viewport.getViewRect();

    rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);

    int centerX = (viewRect.width-rect.width)/2;
    int centerY = (viewRect.height-rect.height)/2;

    if(rect.x < centerX) centerX = -centerX;
    if(rect.y < centerY) centerY = -centerY;
    rect.translate(centerX, centerY);

    viewport.scrollRectToVisible(rect);
  }

  /**
   * Sets the flag on the owned sorter for each column present now. Columns added later keep the
   * sorter's defaults.
   */
  public void setSortable(boolean value) {
    // The superclass constructor calls this before the sorter field is set.
    for (int c = 0; sorter != null && c < this.getColumnCount(); c++)
      sorter.setSortable(c, value);
  }

}
