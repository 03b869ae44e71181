package gui.element.list.common;

import java.util.ArrayList;

import util.Globals;

/**
 * This class handles common used methods of all teamclass lists.
 * 
 */
public abstract class CommonTeamClassList extends JxTable {
	protected Globals globals = Globals.getInstance();

	/**
	 * This methods returns an <code>ArrayList</code> contains all currently selected
	 * teamclasses.
	 * 
	 * @return
	 * 			<code>ArrayList</code> contains all selected teamclasses.
	 */
	public ArrayList<String> getSelectedTeamClasses() {
		// Returns column 0 of each selected row in row order; the list is empty, never null, when
		// nothing is selected.
		ArrayList<String> teamClasses = new ArrayList<String>();

		for(int i=0;i<this.getRowCount();i++) {
			if(this.isSelectedRow(i) == true) {
				teamClasses.add((String)this.getValueAt(i,0));
			}
		}
		return teamClasses;
	}
	
	
	/**
	 * This method selects all specified teamclasses in list.
	 * 
	 * @param teamClasses
	 * 			teamclass to select in list
	 */
	public void setSelectedTeamClasses(ArrayList<String> teamClasses) {
		if(this.getRowCount() > 0){
		for(int i=0;i<this.getRowCount();i++) {
			String tc = (String)this.getValueAt(i,0);
			for(int c=0;c<teamClasses.size();c++) {
			// Matching ignores case, so an entry "abc" selects a row showing "ABC".
			if(tc.equalsIgnoreCase((String)teamClasses.get(c))){
			this.setSelectedRow(i);
			}
			}
		}
		}
	}
	
	
	/**
	 * This method returnes <code>true</code> if the 
	 * row is currently selected otherwise <code>false</code>
	 * 
	 * @param row
	 * 			row to check
	 * @return
	 * 			<code>true</code> if row is selected otherwise <code>false</code>
	 */
	private boolean isSelectedRow(int row) {
		// The selected rows are fetched again on every call, so the caller's loop costs rows times
		// selected rows.
		int[] rows = this.getSelectedRows();
		for(int i=0;i<rows.length;i++) {
			if(row == rows[i]) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setSelection () {
	}

}
