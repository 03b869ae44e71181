/*
 * Shows the races in a single-selection table and hands the selected race to the rest of the
 * program. Selecting a row writes that race's id to the shared Globals as the current race id. The
 * constructor also registers the table with Globals. The context menu enables "INSERT" only while
 * a current event id is set, and enables the entries that act on one race only when the click hits
 * a row. Those entries open editors for the selected race, count start-number digits or print the
 * starter report. A confirmed delete removes the race and then requeries both this table and the
 * race combo boxes held by Globals.
 */
package gui.element.list;

import data.Race;
import data.model.RaceListModel;
import data.model.TeamListModel;

import exporting.report.StarterReport;

import gui.common.Deleteable;
import gui.dialog.CopyTeamsEditor;
import gui.dialog.RaceEditor;
import gui.dialog.RaceStartEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;

import util.Globals;

/**
 * Special JTable instance to display all existings races of the current
 * competition.
 */
public class RaceList extends JxTable implements Deleteable {
  
  // global memory instance
  protected Globals globals = Globals.getInstance();

  // menu entry action commands
  public final static String START = "START";
  public final static String PRINT = "PRINT";
  public final static String COPY_TEAMS = "COPY_TEAMS";
  public final static String CALC_DIGITS = "CALC_DIGITS";
  

  public RaceList() {
    super();
    setJxModel(new RaceListModel(globals.getDBConn()));
    
    globals.setRaceList(this);

    // only allow one selection
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    this.initHeader();

    this.getSelectionModel().addListSelectionListener(new JxTable.DefaultSelectionListener() {
      /**
       * If a row in this list is selected (by the active user), then set the id
       * of the selected record as the currentRaceID in {@link Globals}
       */
      @Override
      public void valueChanged(ListSelectionEvent evt) {
        // Adjusting events fire while a selection is still being dragged; only the final event
        // updates the current race id.
        if (!evt.getValueIsAdjusting()) {
          // If the lookup fails or yields 0, the current race id in Globals keeps its previous
          // value; the parent listener still runs in both cases.
          int identity = 0;
          try {
            identity = getPrimaryIntegerValue();
          } catch (Exception e) {
            logger.error(e.getMessage(), e);
          }
          if (identity != 0) {
            globals.setCurrentRaceID(identity);
          }
        }
        super.valueChanged(evt);
      }
    });

    menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), RaceEditor.class) {
      @Override
      protected void showContextMenu(int posx, int posy) {
        int row = getRowAtPoint(posx, posy);

        // A current event id of 0 means no event is chosen, so a new race cannot be inserted.
        if (globals.getCurrentEventID() == 0) {
          disableMenuEntry("INSERT");
        } else {
          enableMenuEntry("INSERT");
        }

        // A row of -1 means the click hit empty space; copying, starting and printing all need a
        // selected race.
        if (row == -1) {
          disableMenuEntry(COPY_TEAMS);
          disableMenuEntry(START);
          disableMenuEntry(PRINT);
        } else {
          enableMenuEntry(COPY_TEAMS);
          enableMenuEntry(START);
          enableMenuEntry(PRINT);
        }

        super.showContextMenu(posx, posy); // let the parent do their job,
                                            // make popup visible
      }
    };


    // Items appear in the order they are created here, with separators splitting copy, start and
    // the digit/print group.
    JMenuItem copyTeams = menu.CreateMenuItem(COPY_TEAMS, "Teilnehmer von Lauf kopieren", ' ', null, null);
    menu.addSeparator();
    JMenuItem start = menu.CreateMenuItem(START, "Starten", ' ', null, null);
    menu.addSeparator();
    JMenuItem calcDigits = menu.CreateMenuItem(CALC_DIGITS, "Ziffernanz. Startnummern berechnen", ' ', null, null);
    JMenuItem print = menu.CreateMenuItem(PRINT, "Startaufstellung drucken", ' ', null, null);
    
    copyTeams.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleCopyTeams();
      }
    });
    start.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleStart();
      }
    });
    calcDigits.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleCalcDigits();
      }
    });
    print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handlePrintStarterReport();
      }
    });
  }

  /**
   * Selects (highlights) the row with the race_id of the
   * currentRaceID, fetched from {@link Globals}
   */
  public void setSelection() {
    // Set selection to the row which contains the current_race_id from Globals
    for (int i = 0; i < jxModel.getRowCount(); i++) {
      // Each row's primary key is compared with the current race id; on a match the old selection
      // is cleared before row i is selected, and with no match the selection stays as it was.
      if (getIntegerValueAt(i, getSimplePrimaryColumn()) == globals.getCurrentRaceID()) {
        if (getSelectedRow() != -1) {
          removeRowSelectionInterval(getSelectedRow(), getSelectedRow());
        }
        setSelectedRow(i);
      }
    }
  }
  
  private void handleCopyTeams() {
    // The editor receives the selected row's parameter, so it works on the race under the cursor.
    new CopyTeamsEditor(this, getSelectedParameter());
  }

  /**
   * Counts how often each digit occurs in the start numbers of the selected
   * race and shows the result in a dialog.
   */
  private void handleCalcDigits() {
    // A separate team model is filled for the selected race only, so the table's own model is not
    // touched.
    TeamListModel teams = new TeamListModel(globals.getDBConn());
    teams.setParameter(getSelectedParameter());
    teams.requery();

    // All ten digit keys start at 0, so the message always lists 0 to 9 and each digit already has
    // a count to increment.
    HashMap<String, Integer> digits = new HashMap<String, Integer>();
    for (int i = 0; i < 10; i++) {
      digits.put(String.valueOf(i), 0);
    }

    // Each character of a team number counts once; team numbers 12 and 101 give 1:3, 0:1, 2:1 and
    // 0 for the other digits.
    for (int r = 0; r < teams.getRowCount(); r++) {
      String teamNumber = String.valueOf(teams.getValueAt(r, "team_number"));
      for (int i = 0; i < teamNumber.length(); i++) {
        String digit = teamNumber.substring(i, i + 1);
       digits.put(digit, digits.get(digit) + 1);
      }
    }

    // The counts are joined as "0:1 | 1:3 | 2:1 | 3:0 ...", in digit order.
    StringBuilder sb = new StringBuilder("Für diesen Lauf werden bei einem Startnummernsatz pro Fahrer folgende Ziffern benötigt:\n");
    for (int i = 0; i < 10; i++) {
      if (i > 0) {
        sb.append(" | ");
      }
      sb.append(i);
      sb.append(":");
      sb.append(digits.get(String.valueOf(i)));
    }


    JOptionPane.showMessageDialog(this, sb.toString(), "Ziffernanzahl Startnummern", JOptionPane.INFORMATION_MESSAGE);
  }

  private void handleStart() {
    new RaceStartEditor(this, getSelectedParameter());
  }

  /**
   * Creates the {@link StarterReport}; errors are shown in a dialog.
   */
  public void handlePrintStarterReport() {
    try {
      // Constructing the report does the work; any failure is logged at debug level and its
      // localized message is shown.
      new StarterReport();
    } catch (Exception ex) {
      logger.debug(ex.getMessage(), ex);
      JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Deletes the selected race
   */
  public void handleDelete() {
    try {
      // The id comes from the selected row; when it is not positive, no dialog appears and nothing
      // is deleted.
      int id = this.getPrimaryIntegerValue();

      if(id > 0) {
        int confirm = JOptionPane.showConfirmDialog(
            this.getRootPane(),
            "Diesen Lauf wirklich löschen?\nAlle Teilnehmer dieses Laufes " +
                "werden ebenfalls gelöscht.",
            "Achtung", 
            JOptionPane.YES_NO_OPTION);
  
        boolean doDel = confirm == JOptionPane.YES_OPTION;
  
        if(doDel) {
          // After the delete, this table and the global race combo boxes are requeried so that
          // neither still lists the removed race.
          Race race = new Race(id);
          
          race.deleteData();
          requery();
          globals.getRaceComboBoxes().requery();
        }
      }
    } catch (Exception e) {
      // Failures in the id lookup, the delete or either requery all end here; only the message is
      // logged, without the stack trace.
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(
          this.getRootPane(), 
          e.getMessage(),
          "Fehler beim Löschen des Laufs",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * @see gui.element.list.common.JxTable#initSortOrder()
   */
  protected void initSortOrder() {
    // Races are sorted by race number, ascending, by default.
    setDefaultSortedColumn("race_number", SortOrder.ASCENDING);
  }
  

  /**
   * Hides some columns (ids) and sets the column width for the header columns.
   */
  protected void initHeader() {
    // hide some columns
    this.hideColumn("race_id");

    // set primary key column
    this.addPrimaryColumn("race_id");

    // set column sizes
    getColumn("race_number").setPreferredWidth(30);
    getColumn("race_number").setCellRenderer(new NumberRenderer());

    getColumn("start_date").setPreferredWidth(115);
    // Start and end dates are shown as day.month.year with hours, minutes and seconds.
    getColumn("start_date").setCellRenderer(
        new TimestampRenderer("dd.MM.yyyy HH:mm:ss"));
    getColumn("round_minimum").setPreferredWidth(45);
    getColumn("end_date").setPreferredWidth(115);
    getColumn("end_date").setCellRenderer(
        new TimestampRenderer("dd.MM.yyyy HH:mm:ss"));
  }
}
