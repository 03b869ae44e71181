/*
 * Shows search results and, on request, jumps to the race and team of the selected result. A
 * left-button double click or the "Anzeigen" menu entry calls handleSHow. That method sets the
 * current race id in Globals from the row's race_id and passes the row's team_id to every TeamList
 * among the main window's tables. applyModel reruns the search and turns a "FULLTEXT" error into a
 * hint about leading wildcards.
 */
package gui.element.list;

import data.model.SearchListModel;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import util.Globals;

/**
 * Displays the results of a search.
 */
public class SearchList extends JxTable {
  
  // global memory instance
  protected Globals globals = Globals.getInstance();
  
  // menu entry action commands
  public final static String SHOW = "SHOW";
  
  public SearchList() throws Exception {
    super();
    
    // The search model is built on the shared database connection.
    this.setJxModel(new SearchListModel(globals.getDBConn()));
    
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // set event handlers
    getSelectionModel().addListSelectionListener(new JxTable.DefaultSelectionListener());
    this.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Only a left-button press with a click count of 2 triggers the jump; single clicks just
        // select.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
          // double click
          handleSHow();
        }
      }
    });

    // This popup is given only the table, with no key column or editor, and gets one extra
    // "Anzeigen" entry.
    menu = new DefaultPopupMenu(this);
    
    menu.addSeparator();
    JMenuItem show = menu.CreateMenuItem(SHOW, "Anzeigen", ' ', null, null);
    
    show.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleSHow();
      }
    });
  }
  
  /**
   * Selects the race and the team of the selected search result.
   */
  private void handleSHow() {
    logger.debug("handleSHow() called");
    // These stay -1 when a lookup throws; the exception is swallowed, so nothing visible happens.
    int selectedRaceID = -1;
    int selectedTeamID = -1;
    
    try {
      selectedRaceID = getIntegerValueAt(getSelectedRow(), "race_id");
      logger.debug("selectedRaceID: " + selectedRaceID);
      selectedTeamID = getIntegerValueAt(getSelectedRow(), "team_id");
      logger.debug("selectedTeamID: " + selectedTeamID);

      // The current race id changes only for a positive race id, otherwise the previous race stays
      // current.
      if(selectedRaceID > 0) {
        globals.setCurrentRaceID(selectedRaceID);
      }
        
      // Every TeamList among the main window's tables is told to select the team; other tables are
      // skipped.
      Vector<JxTable> jxTables = globals.getMain().getJxTables();
      for (int i=0; i<jxTables.size(); i++) {
        if (jxTables.get(i) instanceof gui.element.list.TeamList) {
          jxTables.get(i).setSelectedParameter(JxTableParameter.createSimple(selectedTeamID));
        }
      }
    } catch (Exception e) {
      // ignored
    }
  }
  
  
  /**
   * Re-executes the search and applies the model; errors are shown in a dialog.
   */
  protected void applyModel() {
    if (jxModel != null) {
      try {
        // The model is detached during requery and reattached afterwards, so the table rebuilds
        // from the new rows.
        setModel(null);
        this.jxModel.requery();
        setModel(jxModel);
      } catch (Exception e) {
        // An exception whose message is exactly "FULLTEXT", ignoring case, gets a fixed hint that
        // search terms may not start with * or ?.
        if ("FULLTEXT".equalsIgnoreCase(e.getMessage())) {
          JOptionPane.showMessageDialog(
              globals.getMain(),
              "Platzhalter (* oder ?) an 1. Stelle von Suchbegriffen sind nicht zulässig.",
              "Fehler", 
              JOptionPane.ERROR_MESSAGE);
        } else {
          logger.error(e.getMessage(), e);
          JOptionPane.showMessageDialog(globals.getMain(), e.getMessage(),
              "Fehler", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }

  /**
   * No need here.
   * @see gui.element.list.common.JxTable#setSelection()
   */
  public void setSelection() {
    //do nothing
  }

  
  /**
   * @see gui.element.list.common.JxTable#initSortOrder()
   */
  protected void initSortOrder() {
    //do nothing
  }

  /**
   * Hides some necessary columns and sets header column layout on the 
   * class specific setup column.
   * @see gui.element.list.common.JxTable#initHeader()
   */
  protected void initHeader() {
    // set column sizes
    this.getColumn("team_id").setMinWidth(0);
    // A width fixed at 0 hides the column but keeps it in the table, so handleSHow can still read
    // team_id and race_id by name.
    this.getColumn("team_id").setMaxWidth(0);
    this.getColumn("team_id").setResizable(false);

    this.getColumn("race_id").setMinWidth(0);
    this.getColumn("race_id").setMaxWidth(0);
    this.getColumn("race_id").setResizable(false);

    
    // Numeric columns get narrow widths and number rendering, while the party name takes most of
    // the space.
    this.getColumn("team_number").setPreferredWidth(30);
    this.getColumn("team_number").setCellRenderer(new NumberRenderer());
    this.getColumn("team_class").setPreferredWidth(15);
    this.getColumn("team_class").setCellRenderer(new NumberRenderer());
    this.getColumn("race_number").setPreferredWidth(15);
    this.getColumn("race_number").setCellRenderer(new NumberRenderer());

    this.getColumn("party_name").setPreferredWidth(230);
  }
}
