/*
 * Shows a race's result rows without sorting, reusing ResultList for single selection, the team
 * context menu and laps lookup. Most columns have equal minimum and maximum widths, so they keep a
 * fixed size, while the name columns take the remaining space.
 */
package gui.element.list;

import data.model.RaceResultListModel;

/**
 * Displays the results of a currently selected race parameter.
 * This list is not sortable.
 */
public class RaceResultList extends ResultList {
  
  public RaceResultList() {
    // The model must be set before init, because init calls initHeader, which looks columns up by
    // name.
    setJxModel(new RaceResultListModel(globals.getDBConn()));
    
    init();
    
    // Sorting is switched off here after init, and the initSortOrder override also switches it
    // off.
    setSortable(false);
  }
  
  protected void initSortOrder() {
    setSortable(false);
  }
  
  /**
   * Hides some columns (ids) and sets the column width for the header columns.
   */
  protected void initHeader() {
    
    // hide some columns
    this.hideColumn("team_id");
    
    // set primary key column
    this.addPrimaryColumn("team_id");

    // Setting the minimum and maximum to the same value pins the column at 40 pixels.
    getColumn("place").setMinWidth(40);
    getColumn("place").setMaxWidth(40);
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
    getColumn("racing_time").setMinWidth(90);
    getColumn("racing_time").setMaxWidth(90);
    getColumn("racing_time").setCellRenderer(new TimeRenderer());
    getColumn("laps").setMinWidth(50);
    getColumn("laps").setMaxWidth(50);
    getColumn("laps").setCellRenderer(new NumberRenderer());
    getColumn("laps_in").setMinWidth(50);
    getColumn("laps_in").setMaxWidth(50);
    // Laps entered are shown with a decimal renderer, unlike the whole-number laps column.
    getColumn("laps_in").setCellRenderer(new DecimalRenderer());
    getColumn("finished_flag").setMinWidth(35);
    getColumn("finished_flag").setMaxWidth(35);
    // The finished, out and membership flag columns all use the same checkbox renderer, built with
    // "Y".
    getColumn("finished_flag").setCellRenderer(new CheckBoxRenderer("Y"));
    getColumn("penalty").setMinWidth(40);
    // Penalty has a minimum and a preferred width but no maximum, so it can widen.
    getColumn("penalty").setPreferredWidth(40);
    getColumn("out_flag").setMinWidth(35);
    getColumn("out_flag").setMaxWidth(35);
    getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
    getColumn("membership_flag").setMinWidth(25);
    getColumn("membership_flag").setMaxWidth(25);
    getColumn("membership_flag").setCellRenderer(new CheckBoxRenderer("Y"));
  }
}
