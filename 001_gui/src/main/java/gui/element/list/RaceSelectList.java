package gui.element.list;

import data.model.RaceListModel;

import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;

import javax.swing.ListSelectionModel;

import util.Globals;

/**
 * Lists the races of the current event, allowing multiple selection.
 */
public class RaceSelectList extends JxTable {
  
  protected Globals globals = Globals.getInstance();
  
  public RaceSelectList() throws Exception {
    super();
    
    setJxModel(new RaceListModel(globals.getDBConn()));
    // Shows only the races of the event that is current at construction time; the event id is read
    // once.
    setParameter(JxTableParameter.createSimple(globals.getCurrentEventID()));
    // Unlike RaceList, this list allows several races to be selected.
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setShowVerticalLines(false);
  }

  /**
   * @see gui.element.list.common.JxTable#setSelection()
   */
  public void setSelection() {
    // do nothing
  }

  /**
   * @see gui.element.list.common.JxTable#initSortOrder()
   */
  protected void initSortOrder() {
    // do nothing
  }

  /**
   * @see gui.element.list.common.JxTable#initHeader()
   */
  @Override
  public void initHeader() {
    // set primary key column
    addPrimaryColumn("race_id");

    // race_id stays the primary column even though it is hidden.
    hideColumn("race_id");
    hideColumn("start_date");
    hideColumn("end_date");
    hideColumn("round_minimum");

    // set column sizes
    getColumn("race_number").setPreferredWidth(30);
    getColumn("race_number").setCellRenderer(new NumberRenderer());

  }
}
