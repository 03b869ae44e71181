/*
 * Read-only table of import errors: one row per failed line, holding a running id, the line
 * number, the line text and the message.
 */
package data.model;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ImportErrorListModel extends DefaultTableModel
{
	/**
	 * Keeps counting across clearList, so after three rows and a clear the next row gets id 4.
	 */
	private int rowID = 0;
	
	public static final String COL_ROW_ID = "ROWID"; 
	public static final String COL_ROW_NR = "Zeile Nr.";
	public static final String COL_LINE = "Zeile";
	public static final String COL_ERROR_MESSAGE = "Fehlermeldung";
	
	
	public ImportErrorListModel()
	{
			super();
		
			addColumn(COL_ROW_ID);
			addColumn(COL_ROW_NR);
			addColumn(COL_LINE);
			addColumn(COL_ERROR_MESSAGE);
	}

    public boolean isCellEditable(int row, int column) 
    {        
        return false;
    }    
	
	public void addRow(String rowNr, String line, String errorMsg)
	{
		Vector rowData = new Vector();
		rowID++;
		
		rowData.add(new Integer(rowID));
		rowData.add(rowNr);
		rowData.add(line); 
		rowData.add(errorMsg);
		 
		addRow(rowData);
	}
	
	public int clearList()
	{
		int i = 0;
		while (getRowCount() > 0) {removeRow(0); i++;}
		
		return i;
	}
}
