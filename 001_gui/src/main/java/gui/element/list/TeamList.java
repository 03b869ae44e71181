/*
 * Shows the teams in a sortable single-selection table, with a context menu to edit a team, move
 * or copy it into another race, delete all teams, or open penalties. The constructor binds the
 * model, navigator and menu, and the menu actions route to private handlers that open dialogs or
 * delete rows. Each delete path ends with requery, so the table reloads from the database.
 * columnMoved keeps the navigator's search column on team_number when columns are dragged. The
 * instance registers itself in Globals, which the penalty handler also uses to reach the main
 * window.
 */
package gui.element.list;

import data.Team;
import data.model.TeamListModel;

import gui.common.Deleteable;
import gui.dialog.CopyRaceTeamEditor;
import gui.dialog.MoveRaceTeamEditor;
import gui.dialog.TeamEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;
import gui.manager.PenaltyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.TableColumnModelEvent;

import util.Globals;

public class TeamList extends JxTable implements Deleteable {

  public static final String CHANGE_RACE = "CHANGE_RACE";
  public static final String PENALTY = "PENALTY";
  public static final String DEL_ALL = "DEL_ALL";

  protected Globals globals = Globals.getInstance();

  public TeamList(ListNavigator navigator) {
    // The model must be set first, because the search column index on the following lines is
    // looked up in it.
    setJxModel(new TeamListModel(globals.getDBConn()));
    setNavigator(navigator);

    navigator.setSearchColumn(getJxModel().getColumnIndex("team_number"));
    globals.setTeamList(this);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setSortable(true);
    getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

    // Kontextmenü
    menu = new DefaultPopupMenu(this, "team_id", TeamEditor.class) {

      // A current race ID of 0 disables the race-bound entries; the check runs each time before
      // the menu shows.
      protected void showContextMenu(int posx, int posy) {
        if (globals.getCurrentRaceID() == 0) {
          disableMenuEntry(CHANGE_RACE);
          disableMenuEntry(DEL_ALL);
        } else {
          enableMenuEntry(CHANGE_RACE);
          enableMenuEntry(DEL_ALL);
        }
        super.showContextMenu(posx, posy);
      }
    };
    // Move and copy are both created under the CHANGE_RACE key, the key that showContextMenu
    // enables or disables.
    JMenuItem moveToRace = menu.CreateMenuItem(CHANGE_RACE, "Verschieben in anderen Lauf", ' ', null, null);
    JMenuItem copyToRace = menu.CreateMenuItem(CHANGE_RACE, "Kopieren in anderen Lauf", ' ', null, null);
    menu.addSeparator();
    JMenuItem delAll = menu.CreateMenuItem(DEL_ALL, "Alle Löschen", ' ', null, null);
    menu.addSeparator();
    JMenuItem penalty = menu.CreateMenuItem(PENALTY, "Strafen", ' ', null, null);

    moveToRace.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        moveTeamToRace();
      }
    });
    copyToRace.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        copyTeamToRace();
      }
    });
    penalty.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handlePenalties();
      }
    });
    delAll.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        deleteAllTeams();
      }
    });
  }

  public void setSelection() {
    setSelection(true);
  }

  /**
   * Clears the search input of the navigator if requested
   * @param resetSearch
   */
  public void setSelection(boolean resetSearch) {
    // Passing false keeps whatever text is in the search field; the no-argument overload always
    // clears it.
    if (resetSearch) {
      getNavigator().getSearchInput().setText("");
    }
  }

  private void moveTeamToRace() {
    new MoveRaceTeamEditor(this, getSelectedParameter());
  }

  private void copyTeamToRace() {
    new CopyRaceTeamEditor(this, getSelectedParameter());
  }

  private void handlePenalties() {
    // The manager is opened first so the desktop scan below can find it. Each PenaltyManager frame
    // found gets the selected team's primary key as its selection.
    globals.getMainMenu().openPenaltyManager();
    int count = globals.getMain().getDesktopPane().getComponentCount();
    for (int i = 0; i < count; i++) {
      if (globals.getMain().getDesktopPane().getComponent(i) instanceof PenaltyManager) {
        PenaltyManager penaltyManager = (PenaltyManager) globals.getMain().getDesktopPane().getComponent(i);
        penaltyManager.getPenaltyTeamList().setSelectedParameter(JxTableParameter.createSimple(getPrimaryIntegerValue()));
      }
    }
  }

  public void handleDelete() {
    try {
      int id = getPrimaryIntegerValue();
      // Only positive keys delete, and there is no confirmation prompt here, unlike
      // deleteAllTeams; errors are logged and shown in a dialog.
      if (id > 0) {
        Team team = new Team(id);
        team.deleteData();
        team = null;
        requery();
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void deleteAllTeams() {
    try {
      // ANALYZE runs before the prompt, and a failure is only printed, so it does not stop the
      // delete.
      globals.getDBConn().exec("ANALYZE");
    } catch (Exception e) {
      e.printStackTrace();
    }
    int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Wirklich alle Teilnehmer aus diesem Lauf löschen?");
    if (confirm == JOptionPane.YES_OPTION) {
      Team team = null;
      try {
        // One Team object supplies a delete statement that is reused for every row, with each
        // row's key bound to parameter 1 in turn.
        team = new Team();
      } catch (Exception e) {
        team = null;
      }
      // Runs over the rows currently in the table. Rows whose key is 0 or less are skipped, and a
      // failed row delete is logged and shown.
      for (int i = 0; i < getRowCount(); i++) {
        if (getIntegerValueAt(i, getSimplePrimaryColumnIndex()).intValue() > 0) {
          int teamID = getIntegerValueAt(i, getSimplePrimaryColumnIndex());
          try {
            team.getDeleteStatement().setInt(1, teamID);
            team.getDeleteStatement().executeUpdate();
          } catch (Exception e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      try {
        // After every row is processed, last bookings are reset, then a single commit and requery
        // follow.
        globals.resetAllLastBookings(false, false);
      } catch (Exception e) {
        team = null;
      }
      globals.getDBConn().commit();
      requery();
    }
  }

  /**
   * Only when a column really changed position does the navigator's search column change: it follows
   * the search column to its new index, or shifts by one when another column crosses it.
   */
  public void columnMoved(TableColumnModelEvent e) {
    super.columnMoved(e);
    if (e.getFromIndex() != e.getToIndex()) { // Falls pos geändert
      int searchColumn = getNavigator().getSearchColumn();
      if (e.getFromIndex() == searchColumn) { // und war Suchcolumn
        getNavigator().setSearchColumn(e.getToIndex());
      } else if (e.getFromIndex() < searchColumn && e.getToIndex() >= searchColumn) {
        getNavigator().setSearchColumn(searchColumn - 1);
      } else if (e.getFromIndex() > searchColumn && e.getToIndex() <= searchColumn) {
        getNavigator().setSearchColumn(searchColumn + 1);
      }
    }
  }

  protected void initSortOrder() {
    logger.debug("ModelIndex: "+getColumn("team_number").getModelIndex());
    // The comparator is keyed by the model index, because the sorter works on model columns and
    // these can differ from view positions.
    sorter.setComparator(getColumn("team_number").getModelIndex(), new NumericComparator());
    setDefaultSortedColumn("team_number", SortOrder.ASCENDING);
  }

  protected void initHeader() {
    // team_id stays hidden but is the primary column, so getPrimaryIntegerValue and the popup menu
    // read the team key from it.
    hideColumn("team_id");
    addPrimaryColumn("team_id");

    // Breite der Spalte ändern
    getColumn("team_number").setMinWidth(50);
    getColumn("team_number").setPreferredWidth(50);
    getColumn("team_number").setCellRenderer(new NumberRenderer());

    // Breite der Spalte ändern
    getColumn("team_class").setMinWidth(30);
    getColumn("team_class").setPreferredWidth(30);
    getColumn("team_class").setCellRenderer(new AlignCenterRenderer());

    // Breite der Spalte ändern
    getColumn("member_ship_flag").setMinWidth(25);
    getColumn("member_ship_flag").setMaxWidth(25);
    getColumn("member_ship_flag").setCellRenderer(new CheckBoxRenderer("Y"));

    getColumn("box").setMinWidth(30);
    getColumn("box").setPreferredWidth(30);
    getColumn("box").setCellRenderer(new NumberRenderer());

    // The large preferred width lets party_name take the space that the narrower columns leave.
    getColumn("party_name").setPreferredWidth(2000);
  }
}
