/*
 * Lists result definitions from MXResultDefinitionListModel in a sortable single-selection table
 * keyed on the hidden definition_id column, and registers itself with the shared Globals instance
 * before loading its model. The race1 to race3 columns use NumberRenderer, and deleting removes
 * the selected definition through MXResultDefinition, then reloads the rows.
 */
package gui.element.list;

import data.MXResultDefinition;
import data.model.MXResultDefinitionListModel;

import gui.common.Deleteable;
import gui.dialog.MXResultDefinitionEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

/**
 * Liste zur Darstellung der verwendeten Auswertungsdefinitionen
 */
public class MXResultDefinitionList extends JxTable implements Deleteable {

	protected Globals globals	 	 = Globals.getInstance();

	/**
	 * Konstruktor
	 */
	public MXResultDefinitionList() throws Exception {
		super();

		// Runs before the model is loaded, so the Globals reference is already set if a later step
		// throws.
		globals.setMXResultDefinitionList(this);

		// Standard TableModel
		setJxModel(new MXResultDefinitionListModel(globals.getDBConn()));

		// Nur Einer Zeile reihe kann markiert werden
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		menu = new DefaultPopupMenu(this,"definition_id",MXResultDefinitionEditor.class);

		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		initHeader();
		// Sorting is switched on only after initHeader here, the reverse of the order in the point
		// lists.
		setSortable(true);
	}

	@Override
	public void setSelection() {}

	@Override
	public void handleDelete() {
		try {
			// The id is read by column name from the selected row, not through the primary column;
			// a value of zero or less skips the delete and the reload.
			int definitionID = this.getIntegerValueAt(getSelectedRow(), "definition_id");
			if(definitionID>0 ) {
				MXResultDefinition def = new MXResultDefinition(definitionID);
				def.deleteData();
				requery();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		setDefaultSortedColumn("definition_id",SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {
		hideColumn("definition_id");
		addPrimaryColumn("definition_id");
		getColumn("team_class").setPreferredWidth(50);
		getColumn("race1").setCellRenderer(new NumberRenderer());
		getColumn("race2").setCellRenderer(new NumberRenderer());
		getColumn("race3").setCellRenderer(new NumberRenderer());
	}
}
