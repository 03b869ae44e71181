package data.model;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import util.DBConnection;
import util.Globals;
import util.Nvl;

/**
 * Tabellenmodell, das ein beliebiges ResultSet in eine Vector mit Vectors
 * umwandelt, der TableModel-Schnittstelle entspricht
 * Funktioniert hauptsächlich mit String uns Integer-Werten, 
 * da überall toString bzw, die entsprechenden Parsemethoden (parseInt, parseDouble) 
 * verwendet werden
 * Null-Werte in den Feldern werden als leerer String angezeigt
 */
public class ListTableModel extends DefaultTableModel
{
  private String sql;
  protected Logger logger = Logger.getLogger(getClass());
  protected Globals globals = Globals.getInstance();
  private Vector<Class> classes = null;
  
  public final int STRING_TYPE = 0;
  public final int INTEGER_TYPE = 1;
  public final int DATE_TYPE = 2;
  public final int TIMESTAMP_TYPE = 3;

  // Schreibschutz für alle Zellen
  public boolean isCellEditable(int row, int column) 
  {        
    return false;
  }  

  // Daten aus DB-Resultset in Vector kopieren
  public void createModelData() throws Exception
  {
    ResultSet rs = globals.getDBConn().execResultSet(this.sql);
    int rows = 0;
    try
    { 	
    	ResultSetMetaData md = rs.getMetaData();
        classes = new Vector<Class>();
        for (int c = 1; c <= md.getColumnCount(); c++)
        {
        	// These classes only feed getColumnClass. The values below are stored differently.
        	// BIGINT becomes Long, SMALLINT and TINYINT become Integer and DOUBLE becomes Double. Everything
        	// else, INTEGER included, becomes a String, with null as "".
        	if (md.getColumnType(c) == Types.BIGINT)classes.add(Class.forName("java.lang.Long"));
        	else if ((md.getColumnType(c) == Types.INTEGER) ||
        		     (md.getColumnType(c) == Types.TINYINT) ||
        		     (md.getColumnType(c) == Types.SMALLINT))classes.add(Class.forName("java.lang.Integer"));
        	else if ((md.getColumnType(c) == Types.DECIMAL) ||
        		     (md.getColumnType(c) == Types.DOUBLE)) classes.add(Class.forName("java.lang.Double"));
        	else if (md.getColumnType(c) == Types.FLOAT) classes.add(Class.forName("java.lang.Float"));
        	else if (md.getColumnType(c) == Types.VARCHAR) classes.add(Class.forName("java.lang.String"));
        	else if (md.getColumnType(c) == Types.DATE) classes.add(Class.forName("java.sql.Date"));
        	else if (md.getColumnType(c) == Types.TIME) classes.add(Class.forName("java.sql.Time"));
        	else if (md.getColumnType(c) == Types.TIMESTAMP) classes.add(Class.forName("java.sql.Timestamp"));
        	else classes.add(Class.forName("java.lang.Object"));       	
        }

        while(rs.next())
        { 
          rows++;
          Vector row = new Vector();

          for (int i=1; i <=md.getColumnCount(); i++)
          {
          	if (md.getColumnType(i) == Types.BIGINT)
          		row.add(i-1,new Long(rs.getLong(i)));
          	else if ((md.getColumnType(i) == Types.SMALLINT) || (md.getColumnType(i) == Types.TINYINT))
          		row.add(i-1,new Integer(rs.getInt(i)));
          	else if (md.getColumnType(i) == Types.DOUBLE) row.add(i-1,new Double(rs.getDouble(i))); // maximale Stellen noch einbauen
          	else
              if ((Nvl.nvl(rs.getString(i),"")).equalsIgnoreCase("!!rownum!!"))
                row.add(i-1,new Integer(rows)); 
              else 
                row.add(i-1, Nvl.nvl(rs.getString(i),""));
          }
          addRow(row);
        }
        // An empty result still yields one blank row.
        if (rows==0) addNullRow();
  
    }
    catch (NullPointerException e) 
    { }
    finally
    {
      if (rs != null) DBConnection.closeResultSet(rs,true);
    }
  }

  /**
   * Falls back to Object before createModelData has run or for an index out of range.
   */
  public Class getColumnClass(int columnIndex)
  {
  	try
  	{
  		return classes.get(columnIndex);
  	}
  	catch (Exception e)
  	{
  		try 
  		{
  			return Class.forName("java.lang.Object");
  		} 
  		catch (ClassNotFoundException cnfe) 
  		{
  			return null;
		} 
  	}
  }
  
  // Liste initialisieren (SQL-String ermitteln und in DB-Resultset speichern)
  public void initList(String sql) throws Exception
  {
    this.sql = sql;
    logger.debug(sql);
    createModelData();
  }
  
  // Eine Zeile mit leeren Einträgen einfügen (für Tabellen ohne Daten)
  public void addNullRow() throws Exception
  { 
    // The query is run again only to learn the column count.
    ResultSet rs = globals.getDBConn().execResultSet(this.sql);
  	ResultSetMetaData md = rs.getMetaData();
  	Vector v = new Vector();

  	for (int i=1; i <= md.getColumnCount(); i++)
  	{
      v.add(i-1,"");
  	}
  	addRow(v);
  	DBConnection.closeResultSet(rs,true);
  }
  
  public Integer getIntegerValueAt(int row, int col)
  { 
  	try
    { 
      Object value = getValueAt(row,col);
  		
  	  // Integer values are returned as they are, Long values are narrowed. Anything else is cast to
  	  // String and parsed, with null meaning 0. A row or column out of range also gives 0.
  	  if (value.getClass().toString().endsWith("Integer"))  return (Integer)value;
  	  if (value instanceof Long) return ((Long)value).intValue();
  	  return Integer.parseInt(Nvl.nvl((String)value,"0")); 		
  	} 
	catch (ArrayIndexOutOfBoundsException e) 
	{ 
		return 0; 
	}
  }

  public Long getLongValueAt(int row, int col)
  { 
  	try
    { 
      Object value = getValueAt(row,col);
  		
  	  // Same rule as getIntegerValueAt, for Long.
  	  if (value.getClass().toString().endsWith("Long"))  return (Long)value;
  	  return Long.parseLong(Nvl.nvl((String)value,"0")); 		
  	} 
	catch (ArrayIndexOutOfBoundsException e) 
	{ 
		return 0L; 
	}
  }
  
  /**
   * Linear search by column name. Returns null when no column matches.
   */
  public Object getValueAt(int row, String colName)
  {
  	for (int c = 0; c < getColumnCount(); c++)
  	{
  		if (getColumnName(c).equals(colName)) return getValueAt(row,c);
  	}
  	return null;
  	
  }
  /**
   * The first match wins. Returns -1 when no column matches.
   */
  public int getColumnIdbyName(String columnName)
  {
	int columnId = -1;
	  	for (int c = 0; c < getColumnCount(); c++)
	  	{
	  		if (getColumnName(c).equals(columnName))
	  		{
	  			columnId = c;
	  			break;
	  		}
	  	}
	  	
	return columnId;
  }
}
