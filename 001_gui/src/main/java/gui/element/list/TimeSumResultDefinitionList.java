/*
 * Lists the definitions of time-sum results, each with a team class and three race columns. The
 * context menu opens the definition editor, and the selected definition can be deleted. The list
 * registers itself in Globals at construction.
 */
package gui.element.list;

import data.TimeSumResultDefinition;
import data.model.TimeSumResultDefinitionListModel;

import gui.common.Deleteable;
import gui.dialog.TimeSumResultDefinitionEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

public class TimeSumResultDefinitionList extends JxTable implements Deleteable {
  protected Globals globals = Globals.getInstance();

  public TimeSumResultDefinitionList() throws Exception {
    globals.setTimeSumResultDefinitionList(this);
    setJxModel(new TimeSumResultDefinitionListModel(globals.getDBConn()));

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    menu = new DefaultPopupMenu(this,"definition_id",TimeSumResultDefinitionEditor.class);
    getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
    initHeader();

    setSortable(true);
  }

  public void setSelection() {
  }

  public void handleDelete() {
    try {
      // The key is read by column name from the selected row rather than through
      // getPrimaryIntegerValue. Only positive keys delete, and errors are logged and shown.
      int definitionID = getIntegerValueAt(getSelectedRow(),"definition_id");
      if (definitionID > 0) {
        TimeSumResultDefinition def = new TimeSumResultDefinition(definitionID);
        def.deleteData();
        requery();
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(getRootPane(),e.getMessage(),"Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  protected void initSortOrder() {
    // Sorting by the hidden key shows definitions in key order.
    setDefaultSortedColumn("definition_id",SortOrder.ASCENDING);
  }

  protected void initHeader() {
    hideColumn("definition_id");
    addPrimaryColumn("definition_id");

    getColumn("team_class").setPreferredWidth(50);

    getColumn("race1").setCellRenderer(new NumberRenderer());
    getColumn("race2").setCellRenderer(new NumberRenderer());
    getColumn("race3").setCellRenderer(new NumberRenderer());
  }
}
