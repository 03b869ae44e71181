/*
 * Lists point schemes from MXPointTypeListModel in a sortable single-selection table keyed on the
 * hidden point_type_id column, with a context menu tied to that id and to MXPointTypeEditor.
 * Deleting asks the user to confirm first, then removes the scheme through MXPointType and reloads
 * the rows.
 */
package gui.element.list;

import data.MXPointType;
import data.model.MXPointTypeListModel;

import gui.common.Deleteable;
import gui.dialog.MXPointTypeEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

/**
 * JxTable Klasse zur Darstellung der Punkteschemas
 */
public class MXPointTypeList extends JxTable implements Deleteable{

	protected Globals globals 	= Globals.getInstance();

	/**
	 * Konstruktor
	 */
	public MXPointTypeList() {
		super();

		// Standard TableModel
		setJxModel(new MXPointTypeListModel(globals.getDBConn()));

		// Nur Einer Zeile reihe kann markiert werden
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setSortable(true);

		// Header initialisieren
		initHeader();

		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		// Kontextmenue
		menu = new DefaultPopupMenu(this,"point_type_id",MXPointTypeEditor.class);

	}

	/*****************************************************************
	 * Method-Override
	 */

	@Override
	public void setSelection() {}

	@Override
	public void handleDelete() {
		try {
			int id = getPrimaryIntegerValue();
			// Both conditions must hold; because of the short-circuit, the confirmation dialog
			// appears only for an id above zero, and Cancel or closing the dialog leaves the data
			// untouched.
			if(id>0 && JOptionPane.showConfirmDialog(getRootPane(),
					"Dieses Punkteschema wirklich löschen?\n"
					+ "Alle zugeordneten Punkte und Auswertungszusammenstellungen werden ebenfalls gelöscht."
					,"Achtung",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION ) {
				MXPointType type = new MXPointType(id);
				type.deleteData();
				requery();
			}
		} catch (Exception e) {
			// When deleteData throws, the reload is skipped and the error is logged and shown in a
			// dialog.
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		setDefaultSortedColumn("title",SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {
		hideColumn("point_type_id");
		addPrimaryColumn("point_type_id");
	}
}
