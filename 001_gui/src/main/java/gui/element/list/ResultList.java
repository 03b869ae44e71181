/*
 * Base for result tables. A subclass sets its model and then calls init, which sets single
 * selection, runs the subclass's initHeader and builds a team context menu. In that menu "INSERT"
 * is hidden and "UPDATE" is relabelled. A further entry opens the party laps manager for the
 * selected row's team number.
 */
package gui.element.list;

import gui.dialog.TeamEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;
import gui.manager.PartyLapManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

import util.Globals;

/**
 * Base list for results, with a context menu to edit a team and to show its
 * single laps.
 */
public abstract class ResultList extends JxTable {
  
  protected Globals globals = Globals.getInstance();

  public final static String PLAP = "PLAP";
  
  protected void init() {
    // only allow one selection
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // initHeader runs inside init, so a subclass has to set its model before calling init.
    this.initHeader();
    
    JMenuItem item;
    
    menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), TeamEditor.class) {
      @Override
      protected void showContextMenu(int posx, int posy) {
        int row = getRowAtPoint(posx, posy);
        
        // The laps entry is disabled when the right-click misses every row.
        if (row == -1) {
          disableMenuEntry(PLAP);
        } else {
          enableMenuEntry(PLAP);
        } 
        
        super.showContextMenu(posx, posy); // let the parent do their job, make popup visible
      }
    };
    
    menu.hideMenuEntry("INSERT");
    item = menu.CreateMenuItem(PLAP, "Einzelrunden anzeigen", ' ', null, null);
    menu.addSeparator();
    menu.getMenuEntry("UPDATE").setText("Team ändern");
    
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openPartyLapsManager();
      }
    });
  }
  
  public void openPartyLapsManager() {
    // When the selected row has no team number, nothing is opened.
    Integer teamNumber = getIntegerValueAt(getSelectedRow(), "team_number");
    if (teamNumber != null) {
      PartyLapManager partyLapManager = globals.getMainMenu().openPartyLapsManager();
      // The team number has to be in the search field before handleSearch runs, because the search
      // is made on that text.
      partyLapManager.getTeamNumberInput().getTextField().setText(teamNumber.toString());
      partyLapManager.handleSearch();
    }
  }
  
  /**
   * Left empty, so this table does not restore a selection on its own.
   */
  public void setSelection() {
  }
}
