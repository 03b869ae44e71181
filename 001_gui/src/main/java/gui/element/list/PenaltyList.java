/*
 * Lists penalty assignments from PenaltyListModel over the global DB connection, with a single
 * selection and a default popup menu. initHeader hides the penalty_id key, marks it as the primary
 * column and sets fixed widths and renderers for laps, seconds and out_flag. handleDelete reads
 * the primary key, deletes that penalty and requeries the list.
 */
package gui.element.list;

import data.Penalty;
import data.model.PenaltyListModel;

import gui.common.Deleteable;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import util.Globals;

/**
 * Listet die Strafzuordnungen.
 */
public class PenaltyList extends JxTable  implements Deleteable {
	protected Globals globals=Globals.getInstance();

	public PenaltyList() {
		this.setJxModel(new PenaltyListModel(globals.getDBConn()));

		//Einzelselektion
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		
		// Anlegen des Popup-Menüs
		menu = new DefaultPopupMenu(this);
	}


	@Override
	public void setSelection() {}


	/**
	 * A key of 0 disables the DEL entry, and any other value enables it. The key is stored on the
	 * menu before the menu is shown.
	 */
	private JxPopupMenu showContextMenu(int posx,int posy,int PenaltyTypeID) {
		if (PenaltyTypeID == 0) { //new
			menu.disableMenuEntry("DEL");
		}else {
			menu.enableMenuEntry("DEL");
		}
		menu.setPrimaryKey(PenaltyTypeID); //übernimm Schlüssel
		menu.show(this,posx,posy);
		return menu;
	}

	@Override
	protected void initSortOrder() {}

	@Override
	protected void initHeader() {
		// Ausblenden der id
		this.hideColumn("penalty_id");
		// Primärschlüsselspalte setzen
		addPrimaryColumn("penalty_id");


		this.getColumn("laps").setMinWidth(45);
		this.getColumn("laps").setMaxWidth(45);
		// Fixed widths: min and max are both 45, so the column cannot be resized.
		this.getColumn("laps").setCellRenderer(new NumberRenderer());

		this.getColumn("seconds").setMinWidth(70);
		this.getColumn("seconds").setMaxWidth(70);
		this.getColumn("seconds").setCellRenderer(new NumberRenderer());

		this.getColumn("out_flag").setMinWidth(30);
		this.getColumn("out_flag").setMaxWidth(30);
		// out_flag is drawn with CheckBoxRenderer keyed on the value "Y".
		this.getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
	}


	@Override
	public void handleDelete() {
		try {
			// Reads the value of the primary column penalty_id in the selected row. Only positive
			// IDs lead to a delete.
			int id=getPrimaryIntegerValue();
			logger.debug("PenaltyID:"+id);
			if (id>0) {
				Penalty penalty=new Penalty(id);
				penalty.deleteData(true);
				// Reloads the list so the deleted row disappears; a failure shows an error dialog
				// instead.
				requery();
			}
		} catch (Exception e) {
			logger. error(e.getMessage());
			JOptionPane.showMessageDialog(this.getRootPane(),"Fehler beim Löschen der Strafzuordnung:"+e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
		}
		
	}

  	
}
