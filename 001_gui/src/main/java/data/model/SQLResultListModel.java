/*
 * Read-only Swing table model for the result of an arbitrary SQL statement. initList stores the
 * statement, and createModelData runs it on the global connection. It adds a leading row-number
 * column, then one column per result column, then one row per record.
 */
package data.model;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import util.DBConnection;
import util.Format;
import util.Globals;
import util.Nvl;

public class SQLResultListModel extends DefaultTableModel
{
	private String sql;
	private Globals globals = Globals.getInstance();

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	private void createModelData() throws Exception
	{
		ResultSet rs = globals.getDBConn().execResultSet(sql);
		
		int rows = 0;
		
		try
		{
			ResultSetMetaData md = rs.getMetaData();
			
			addColumn(" ");
			
			for (int i=1; i<=md.getColumnCount(); i++)
			{
				addColumn(md.getColumnLabel(i));
			}
			
			while (rs.next())
			{
				rows++;
				
				Vector row = new Vector();
				
				// Index 0 holds the 1-based row counter, so the loop runs up to the column count
				// inclusive and i doubles as the JDBC column index.
				for (int i=0; i<=md.getColumnCount(); i++)
				{
					if (i == 0)
					{
						row.add(i, rows);
					}
					else if ((md.getColumnType(i) == java.sql.Types.INTEGER) || (md.getColumnType(i) == java.sql.Types.SMALLINT) || (md.getColumnType(i) == java.sql.Types.TINYINT))
					{
						row.add(i, new Integer(rs.getInt(i)));
					}
					else if (md.getColumnType(i) == java.sql.Types.BIGINT)
					{
						row.add(i, new Long(rs.getLong(i)));
					}
					else if (md.getColumnType(i) == java.sql.Types.DOUBLE)
					{
						row.add(i, new Double(rs.getDouble(i)));
					}
					else if (md.getColumnType(i) == java.sql.Types.DATE)
					{
						row.add(i, Format.formatDate(rs.getDate(i)));
					}
					else if (md.getColumnType(i) == java.sql.Types.TIMESTAMP)
					{
						// Timestamps keep milliseconds in their display text.
						row.add(i, Format.formatTimestamp(rs.getTimestamp(i)
								, "dd.MM.yyyy HH:mm:ss,SSS"));
					}
					else
					{
						// Any other type is read as a string, with null shown as an empty string.
						row.add(i, Nvl.nvl(rs.getString(i),""));
					}
				}
				
				super.addRow(row);
			}
		}
		catch (NullPointerException npe)
		{
			// The exception is swallowed only when the connection returned no result set, which
			// leaves the model unchanged.
			if (rs != null)
			{
				throw npe;
			}
		}
		finally
		{
			if (rs != null)
			{
				DBConnection.closeResultSet(rs,true);
			}
		}
	}
	
	public void initList(String sql) throws Exception
	{
		this.sql = sql;
		createModelData();
	}
}
