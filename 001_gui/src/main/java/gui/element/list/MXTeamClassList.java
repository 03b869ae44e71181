/*
 * Team class table on an MXTeamClassListModel that allows several ranges of rows to be selected;
 * sorting is off, and the header and sort-order hooks do nothing.
 */
package gui.element.list;

import data.model.MXTeamClassListModel;

import gui.element.list.common.CommonTeamClassList;

import javax.swing.ListSelectionModel;

public class MXTeamClassList extends CommonTeamClassList {


	public MXTeamClassList() {

		// Modell erzeugen 
		setJxModel(new MXTeamClassListModel(globals.getDBConn()));
		
		// Multiple Interval Selektion
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		setSortable(false);
	}
	
	@Override
	public void initSortOrder() {

	}

	@Override
	public void initHeader() {
		
	}

}
