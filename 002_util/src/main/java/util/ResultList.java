/*
 * Copies every row of a result set into memory as a map from column name to value, storing null
 * values as empty strings. Values are then read by 1-based row number and column name.
 */
package util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Vector;

public class ResultList
{
	private Vector<HashMap> v = new Vector<HashMap>();

	public ResultList(ResultSet rs)
	{
		readResultSet(rs);
	}

	private Vector<HashMap> readResultSet(ResultSet rs)
	{
		try
		{
			ResultSetMetaData md = rs.getMetaData();

			while (rs.next())
			{
				HashMap m = new HashMap();
				
				for (int i=1;i<= md.getColumnCount();i++)
				{
					m.put(md.getColumnName(i), Nvl.nvl(rs.getString(i), ""));
				}
				
				v.addElement(m);
			}
			
			return v;
		}
		catch (Exception e)
		{
			// Errors while reading are passed on to the caller.
			throw new RuntimeException("Failed to read result set", e);
		}

	}

	public String getValue(int row, String value)
	{
		// The name is upper-cased before lookup, so it matches only columns whose metadata name is
		// upper case; an unknown column gives null, and a row outside 1 to getCount() throws.
		return (String) v.get(row-1).get(value.toUpperCase());
	}

	public int getCount()
	{
		return v.size();
	}

}
