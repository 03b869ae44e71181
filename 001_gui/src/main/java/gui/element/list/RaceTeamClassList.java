package gui.element.list;

import data.model.RaceTeamClassListModel;

import gui.element.list.common.CommonTeamClassList;

import javax.swing.ListSelectionModel;

/**
 * Team class list of the current race.
 */
public class RaceTeamClassList extends CommonTeamClassList {
  
  /**
   * Standard constructor to create a list of team classes.
   */
  public RaceTeamClassList() {
    // Registers this instance in Globals before the model is set.
    globals.setRaceTeamClassList(this);
    setJxModel(new RaceTeamClassListModel(globals.getDBConn()));
    // Several team classes can be selected at once; sorting stays off.
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setSortable(false);
  }

  /**
   * No sort order is set.
   */
  public void initSortOrder() {
    //do nothing
  }
  
  /**
   * No header setup is done.
   */
  public void initHeader() {
    // do nothing
  }
}
