/*
 * Lists transponders sorted by number, with a context menu that opens the transponder editor and
 * deletion of the selected entry by its hidden key.
 */
package gui.element.list;

import data.Transponder;
import data.model.TransponderListModel;

import gui.common.Deleteable;
import gui.dialog.TransponderEditor;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

public class TransponderList extends JxTable implements Deleteable {
  protected Globals globals = Globals.getInstance();
  private JxPopupMenu menu;

  public TransponderList() {
    setJxModel(new TransponderListModel(globals.getDBConn()));
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    initHeader();
    getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
    menu = new DefaultPopupMenu(this,"transponder_id",TransponderEditor.class);
  }

  public void setSelection() {
  }

  public void handleDelete() {
    try {
      // Only positive keys delete, and without a prompt. Errors are logged and shown, and a
      // successful delete reloads the table.
      int id = getPrimaryIntegerValue();
      if (id > 0) {
        Transponder transp = new Transponder(id);
        transp.deleteData();
        requery();
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(getRootPane(),e.getMessage(),"Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  protected void initSortOrder() {
    setDefaultSortedColumn("transponder_number",SortOrder.ASCENDING);
  }

  protected void initHeader() {
    hideColumn("transponder_id");
    // transponder_id is hidden yet serves as the primary key column used by getPrimaryIntegerValue
    // and the menu.
    addPrimaryColumn("transponder_id");
  }
}
