/*
 * Lists parties in a table backed by PartyListModel over the global DB connection. The table
 * allows a single selection, cannot be sorted and hides the party_id key column. Its popup menu is
 * a DefaultPopupMenu tied to PartyEditor through party_id. Deleting removes the selected party and
 * then requeries every open TeamList.
 */
package gui.element.list;

import data.Party;
import data.model.PartyListModel;

import gui.common.Deleteable;
import gui.dialog.PartyEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import util.Globals;

/**
 * Zeigt im Ergebnisfenster die Fahrer einer Mannschaft an.
 */
public class PartyList extends JxTable implements Deleteable{
	protected Globals globals=Globals.getInstance();

	public PartyList() throws Exception {
		this.setJxModel(new PartyListModel(globals.getDBConn()));

		//Einzelselektion
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		
		// Anlegen des Popup-Menüs
		menu = new DefaultPopupMenu(this,"party_id", PartyEditor.class);
	}


	@Override
	public void setSelection() {}


	@Override
	protected void initSortOrder() {
		// Sorting is turned off, so rows keep the order the model delivers.
		this.setSortable(false);
	}

	@Override
	protected void initHeader() {
		// Ausblenden der id
		this.hideColumn("party_id");
		// Primärschlüsselspalte setzen
		addPrimaryColumn("party_id");
	}


	@Override
	public void handleDelete() {
		try {
			// Reads the key of the selected row. IDs of 0 or below skip the delete.
			int partyID = getIntegerValueAt(getSelectedRow(),"party_id");
			if (partyID>0) {
				Party party=new Party(partyID);
				party.deleteData();
				// Only tables in the main window that are TeamList instances are requeried here;
				// this list itself is not reloaded by this method.
				Vector<JxTable> jxTables=globals.getMain().getJxTables();
				for (int i=0;i<jxTables.size();i++) {
					if (jxTables.get(i) instanceof TeamList) {
						jxTables.get(i).requery();
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this.getRootPane(),"Fehler beim Löschen des Teilnehmers: "+e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
		}		
	}

  	
}
