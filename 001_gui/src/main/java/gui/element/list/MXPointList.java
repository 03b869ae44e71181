/*
 * Shows point rows from MXPointListModel, loaded over the global database connection, in a
 * sortable single-selection table keyed on the hidden point_id column. The context menu is bound
 * to that id column and to MXPointEditor, and deleting removes the selected point through MXPoint,
 * then reloads the rows.
 */
package gui.element.list;

import data.MXPoint;
import data.model.MXPointListModel;

import gui.common.Deleteable;
import gui.dialog.MXPointEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

/**
 * JxTable Klasse zur Darstellung der Punkte
 */
public class MXPointList extends JxTable implements Deleteable{

	protected Globals globals 	= Globals.getInstance();

	/**
	 * Konstruktor
	 */
	public MXPointList() {
		super();

		// Standard TableModel
		setJxModel(new MXPointListModel(globals.getDBConn()));

		// Nur Einer Zeile reihe kann markiert werden
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setSortable(true);

		// Header initialisieren
		initHeader();

		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		// Kontextmenue
		menu = new DefaultPopupMenu(this,"point_id",MXPointEditor.class);

	}

	/*****************************************************************
	 * Method-Override
	 */

	@Override
	public void setSelection() {}

	@Override
	public void handleDelete() {
		try {
			// A non-positive id deletes nothing and skips the reload.
			int id = getPrimaryIntegerValue();
			if(id>0) {
				MXPoint point = new MXPoint(id);
				point.deleteData();
				requery();
			}
		} catch (Exception e) {
			// Any failure, including one from deleteData, is logged and shown to the user in an
			// error dialog instead of being thrown on.
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		setDefaultSortedColumn("place",SortOrder.ASCENDING);
	}

	/**
	 * Looks up columns by the names the model supplies, so the constructor calls it only after
	 * setJxModel.
	 */
	@Override
	protected void initHeader() {
		hideColumn("point_id");
		addPrimaryColumn("point_id");
		getColumn("place").setPreferredWidth(20);
		getColumn("points").setPreferredWidth(20);
	}
}
