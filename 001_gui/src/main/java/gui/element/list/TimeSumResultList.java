/*
 * Displays time-sum results per team: place, number, class, nation and names, then laps and racing
 * time for three races and their totals. It has a context menu keyed by team_id with no editor
 * class. Sorting is off, so rows appear in the order the model returns them.
 */
package gui.element.list;

import data.model.TimeSumResultListModel;

import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;

import util.Globals;

public class TimeSumResultList extends JxTable {
  protected Globals globals = Globals.getInstance();

  public TimeSumResultList() {
    setJxModel(new TimeSumResultListModel(globals.getDBConn()));
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    initHeader();
    getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
    menu = new DefaultPopupMenu(this,"team_id");
  }

  private JxPopupMenu showContextMenu(int posx, int posy) {
    menu.show(this,posx,posy);
    return menu;
  }

  protected void initSortOrder() {
    // Sorting is switched off here, so the rows and the place column stay in model order.
    setSortable(false);
  }

  public void setSelection() {
  }

  protected void initHeader() {
    hideColumn("team_id");
    // The hidden team_id is the primary column that the context menu reads.
    addPrimaryColumn("team_id");

    getColumn("place").setMinWidth(40);
    getColumn("place").setMaxWidth(40);
    // SequenceRenderer(true) draws the place column, fixed at 40 pixels.
    getColumn("place").setCellRenderer(new SequenceRenderer(true));

    getColumn("team_number").setMinWidth(55);
    getColumn("team_number").setMaxWidth(55);
    getColumn("team_number").setCellRenderer(new NumberRenderer());

    getColumn("team_class").setMinWidth(25);
    getColumn("team_class").setMaxWidth(25);
    getColumn("team_class").setCellRenderer(new AlignCenterRenderer());

    getColumn("nation").setMinWidth(25);
    getColumn("nation").setMaxWidth(25);
    getColumn("nation").setCellRenderer(new NationRenderer());

    getColumn("party_name").setPreferredWidth(150);
    getColumn("teamname").setPreferredWidth(150);

    // Each race has a laps column and a time column, fixed at 50 and 80 pixels; the same pattern
    // repeats for races 2 and 3 and for the totals.
    getColumn("laps_in1").setMinWidth(50);
    getColumn("laps_in1").setMaxWidth(50);
    getColumn("laps_in1").setCellRenderer(new NumberRenderer());

    getColumn("racing_time1").setMinWidth(80);
    getColumn("racing_time1").setMaxWidth(80);
    getColumn("racing_time1").setCellRenderer(new TimeRenderer());

    getColumn("laps_in2").setMinWidth(50);
    getColumn("laps_in2").setMaxWidth(50);
    getColumn("laps_in2").setCellRenderer(new NumberRenderer());

    getColumn("racing_time2").setMinWidth(80);
    getColumn("racing_time2").setMaxWidth(80);
    getColumn("racing_time2").setCellRenderer(new TimeRenderer());

    getColumn("laps_in3").setMinWidth(50);
    getColumn("laps_in3").setMaxWidth(50);
    getColumn("laps_in3").setCellRenderer(new NumberRenderer());

    getColumn("racing_time3").setMinWidth(80);
    getColumn("racing_time3").setMaxWidth(80);
    getColumn("racing_time3").setCellRenderer(new TimeRenderer());

    getColumn("laps_in_all").setMinWidth(50);
    getColumn("laps_in_all").setMaxWidth(50);
    getColumn("laps_in_all").setCellRenderer(new NumberRenderer());

    getColumn("racing_time_all").setMinWidth(80);
    getColumn("racing_time_all").setMaxWidth(80);
    getColumn("racing_time_all").setCellRenderer(new TimeRenderer());
  }
}
