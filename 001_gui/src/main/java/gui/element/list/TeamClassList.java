/*
 * Shows the team classes in a sortable single-selection table, with a context menu and delete
 * support. The context menu is keyed on "class_code" and opens TeamClassEditor. Its "INSERT" entry
 * is enabled only while a current event id is set. handleDelete reads the selected row's class
 * code and event id, asks for confirmation, deletes the matching TeamClass and then requeries.
 * initHeader hides the description, pk and event_id columns, uses pk as the primary column and
 * fixes the width of every visible column.
 */
package gui.element.list;

import data.TeamClass;
import data.model.TeamClassListModel;

import gui.common.Deleteable;
import gui.dialog.TeamClassEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

/**
 * JTable instance to display all found TeamClass(es) for the current event.
 */
public class TeamClassList extends JxTable implements Deleteable {
  
  private final Globals globals = Globals.getInstance();
  
  public TeamClassList() {
    super();
    
    setJxModel(new TeamClassListModel(globals.getDBConn()));
    
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setSortable(true);

    this.initHeader();
    
    // The default listener is added without a subclass, so selecting a row does not change any
    // current id in Globals.
    getSelectionModel().addListSelectionListener(new JxTable.DefaultSelectionListener());
    
    // The popup is keyed on "class_code", not on the hidden pk column that initHeader registers as
    // primary.
    menu = new DefaultPopupMenu(this, "class_code", TeamClassEditor.class) {
      protected void showContextMenu(int posx, int posy) {
        // A current event id of 0 means no event is chosen, so no class can be inserted.
        if (globals.getCurrentEventID() == 0) {
          disableMenuEntry("INSERT");
        } else {
          enableMenuEntry("INSERT");
        }
        
        super.showContextMenu(posx, posy);
      }
    };
  }
  
  
  /**
   * This method will do nothing because there is no need to
   * select a row in this table.
   * @see gui.element.list.common.JxTable#setSelection()
   */
  public void setSelection() {
    // do nothing
  }
  

  /**
   * Deletes the selected team class.
   */
  public void handleDelete() {
    try {
      // The class code is cast to String, and the event id is read as an integer from the same
      // selected row.
      String classCode = (String)this.getValueAt(this.getSelectedRow(), "class_code");
      int eventId = getIntegerValueAt(getSelectedRow(), "event_id");
      
      // The confirmation is shown before the class code is checked, so an empty code still shows
      // the question.
      int confirm = JOptionPane.showConfirmDialog(
          this.getRootPane(),
          "Soll die Klasse \"" + classCode + "\" wirklich gelöscht werden?",
          "Achtung", 
          JOptionPane.YES_NO_OPTION);

      boolean doDel = confirm == JOptionPane.YES_OPTION;

      // Deletion needs both a non-empty class code and a Yes answer.
      if(!classCode.isEmpty() && doDel) {
        // The class is built from its code and its event id together.
        TeamClass teamClass = new TeamClass(classCode, eventId);
          
        teamClass.deleteData();
        this.requery();
      }
    } catch (Exception e) {
      // Only the message is logged; the same message is shown in an error dialog.
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(
          this, 
          e.getMessage(),
          "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * @see gui.element.list.common.JxTable#initSortOrder()
   */
  protected void initSortOrder() {
    // The default sort is by class code, ascending.
    this.setDefaultSortedColumn("class_code", SortOrder.ASCENDING);
  }
  
  /**
   * Hides some columns and sets the header column layout on the class 
   * specific setup column.
   */
  protected void initHeader() {
    // hide some columns
    hideColumn("description");
    // pk stays in the model although it is hidden, so it can still serve as the primary column
    // below.
    hideColumn("pk");
    hideColumn("event_id");

    // set primary key column
    addPrimaryColumn("pk");

    // set column sizes
    getColumn("class_code").setPreferredWidth(90);
    // The preferred, minimum and maximum widths are equal, so each of these columns keeps one
    // fixed width.
    getColumn("class_code").setMinWidth(90);
    getColumn("class_code").setMaxWidth(90);
    getColumn("capacity_enabled_flag").setPreferredWidth(120);
    getColumn("capacity_enabled_flag").setMinWidth(120);
    getColumn("capacity_enabled_flag").setMaxWidth(120);
    getColumn("capacity_from").setPreferredWidth(90);
    getColumn("capacity_from").setMinWidth(90);
    getColumn("capacity_from").setMaxWidth(90);
    getColumn("capacity_to").setPreferredWidth(90);
    getColumn("capacity_to").setMinWidth(90);
    getColumn("capacity_to").setMaxWidth(90);
    getColumn("age_enabled_flag").setPreferredWidth(120);
    getColumn("age_enabled_flag").setMinWidth(120);
    getColumn("age_enabled_flag").setMaxWidth(120);
    getColumn("age_from").setPreferredWidth(80);
    getColumn("age_from").setMinWidth(80);
    getColumn("age_from").setMaxWidth(80);
    getColumn("age_to").setPreferredWidth(80);
    getColumn("age_to").setMinWidth(80);
    getColumn("age_to").setMaxWidth(80);
    getColumn("laps_enabled_flag").setPreferredWidth(120);
    getColumn("laps_enabled_flag").setMinWidth(120);
    getColumn("laps_enabled_flag").setMaxWidth(120);
    getColumn("laps_from").setPreferredWidth(80);
    getColumn("laps_from").setMinWidth(80);
    getColumn("laps_from").setMaxWidth(80);
    getColumn("laps_to").setPreferredWidth(80);
    getColumn("laps_to").setMinWidth(80);
    getColumn("laps_to").setMaxWidth(80);
    
    // The three enabled-flag columns are drawn as checkboxes, using the same "Y" renderer.
    getColumn("capacity_enabled_flag").setCellRenderer(new CheckBoxRenderer("Y"));
    getColumn("age_enabled_flag").setCellRenderer(new CheckBoxRenderer("Y"));
    getColumn("laps_enabled_flag").setCellRenderer(new CheckBoxRenderer("Y"));
    
    // The from and to bounds for capacity, age and laps all use the number renderer.
    getColumn("capacity_from").setCellRenderer(new NumberRenderer());
    getColumn("capacity_to").setCellRenderer(new NumberRenderer());
    getColumn("age_from").setCellRenderer(new NumberRenderer());
    getColumn("age_to").setCellRenderer(new NumberRenderer());
    getColumn("laps_from").setCellRenderer(new NumberRenderer());
    getColumn("laps_to").setCellRenderer(new NumberRenderer());
  }
}
