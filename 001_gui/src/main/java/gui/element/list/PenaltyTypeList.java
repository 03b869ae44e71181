/*
 * Lists penalty types from PenaltyTypeListModel, with a single selection and a DefaultPopupMenu
 * tied to PenaltyTypeEditor. initHeader hides penalty_type_id, marks it as the primary column and
 * sets widths and renderers. handleDelete asks for confirmation, then deletes the selected type
 * and requeries the list.
 */
package gui.element.list;

import data.PenaltyType;
import data.model.PenaltyTypeListModel;

import gui.common.Deleteable;
import gui.dialog.PenaltyTypeEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import util.Globals;

/**
 * Listet die Straftypen.
 * 
 */
public class PenaltyTypeList extends JxTable implements Deleteable{
	protected Globals globals=Globals.getInstance();

	public PenaltyTypeList() throws Exception {
		this.setJxModel(new PenaltyTypeListModel(globals.getDBConn()));

		//Einzelselektion
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		
		// Anlegen des Popup-Menüs
		menu = new DefaultPopupMenu(this,"party_id", PenaltyTypeEditor.class);
	}


	@Override
	public void setSelection() {}


	@Override
	protected void initSortOrder() {}

	@Override
	protected void initHeader() {
		// Ausblenden der id
		this.hideColumn("penalty_type_id");
		// Primärschlüsselspalte setzen
		addPrimaryColumn("penalty_type_id");

		this.getColumn("laps").setMinWidth(45);
		this.getColumn("laps").setPreferredWidth(45);
		// laps may grow from 45 up to 60, while seconds and out_flag below have fixed widths.
		this.getColumn("laps").setMaxWidth(60);
		this.getColumn("laps").setCellRenderer(new NumberRenderer());

		this.getColumn("seconds").setMinWidth(70);
		this.getColumn("seconds").setMaxWidth(70);
		this.getColumn("seconds").setCellRenderer(new NumberRenderer());

		this.getColumn("out_flag").setMinWidth(30);
		this.getColumn("out_flag").setMaxWidth(30);
		this.getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
	}


	@Override
	public void handleDelete() {
		try {
			// The key comes from the primary column penalty_type_id of the selected row. With no
			// positive ID, nothing is asked and nothing is deleted.
			int id=getPrimaryIntegerValue();

			if (id>0) {
				// Only OK proceeds. Cancel or closing the dialog leaves the data unchanged. The
				// message warns that the penalties assigned to this type are deleted along with
				// it.
				if (JOptionPane.showConfirmDialog(this.getRootPane(),"Diesen Straftyp wirklich löschen?\nAlle zugeordneten Strafen werden ebenfalls gelöscht.","Achtung",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION) {
					PenaltyType penalty=new PenaltyType(id);
					penalty.deleteData();
					requery();
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Load or delete errors are logged and shown in a dialog, and the list is not
			// requeried.
			JOptionPane.showMessageDialog(this.getRootPane(),"Fehler beim Löschen des Straftyps: "+e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
		}		
	}
}
