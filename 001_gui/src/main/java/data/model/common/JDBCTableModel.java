/*
 * Base for table models that are filled from one parameterized SQL query. Subclasses set query in
 * initQuery, which this constructor calls. They define their columns in initColumns, which the
 * JxTableModel constructor calls even earlier, before dbConn is assigned. requery prepares the
 * statement on first use and binds the table parameter by position. It then replaces all rows with
 * the result and adds a column for any result column beyond the defined ones.
 */
package data.model.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import util.JDBCConnection;

public abstract class JDBCTableModel extends JxTableModel
{
  protected String query    = "";
  /**
   * The statement is prepared on the first requery and kept. A later change to query only takes
   * effect after this field is set back to null.
   */
  protected PreparedStatement pStmt = null;
  private   Vector<Class<?>> columnClasses = new Vector<Class<?>>();
  protected JDBCConnection dbConn;


  // Konstruktor
  public JDBCTableModel(JDBCConnection dbConn)
  {
    this.dbConn = dbConn;
    // This runs before any subclass field initializers, so initQuery sees the subclass fields at
    // their default values.
    initQuery();
  }

  protected abstract void initQuery();

  protected void prepareQuery() throws SQLException
  {
    logger.debug("Prepare Query...");
    logger.debug(query);
    pStmt = dbConn.getConn().prepareStatement(query);
    logger.debug("Query perpared");
  }

  @Override
  public void requery()
  {
    try
    {
      if (pStmt == null)
      {
        prepareQuery();
      }

      createModelData(createResultSet());
    }
    catch (SQLException e)
    {
      logger.error("query was: ");
      logger.error(query);
      throw new RuntimeException(e.getMessage());
    }
  }


  protected ResultSet createResultSet() throws SQLException
  {
      ResultSet rs;

    pStmt.clearParameters();
    int paramCount = pStmt.getParameterMetaData().getParameterCount();


    // Alle Parameter mit dem passenden Parametertyp auf NULL setzen
    for (int p = 1; p <= paramCount; p++)
    {
      // Every placeholder starts as NULL of its declared type, so any placeholder the table
      // parameter does not cover stays NULL. For example, with two placeholders and a parameter
      // list holding only 5, the query runs with 5 and NULL.
      pStmt.setNull(p, pStmt.getParameterMetaData().getParameterType(p));
    }


    if (parameter != null)
    {
      // Parameter values beyond the placeholder count are ignored.
      for (int p = 0; p < parameter.size() && p < paramCount; p++)
      {
        Object paramValue = parameter.get(p);
        if (paramValue == null || (paramValue instanceof String && ((String)paramValue).isEmpty()))
        {
          // Wenn NULL oder ein leerer String, dann NULL setzen
          pStmt.setNull(p + 1, pStmt.getParameterMetaData().getParameterType(p + 1));
        }
        else
        {
          pStmt.setObject(p + 1, paramValue);
        }
      }
    }

    rs = pStmt.executeQuery();

    return rs;
  }


  protected void createModelData(ResultSet rs) throws SQLException
  {
    setNumRows(0);

    int rows=0;

    // A null result set raises a NullPointerException, which is swallowed and leaves the model
    // without rows.
    try
    {
      Vector<Object> row = null;

      // Get metadata
      ResultSetMetaData md = rs.getMetaData();

      // Spaltenklassen aus den Metadaten übernehmen
      for (int i = 1; i <= md.getColumnCount(); i++)
      {
        try
        {
          // Column classes come from the JDBC metadata by position. A class name that cannot be
          // loaded falls back to Object.
          setColumnClass(i-1, Class.forName(md.getColumnClassName(i)));
        }
        catch (ClassNotFoundException cnfe)
        {
          System.out.println(cnfe.getMessage());
          setColumnClass(i-1, Object.class);
        }
      }

        /* Noch nicht definierte Columns ergänzen */
      int start = getColumnCount();

      // Columns already defined by initColumns are kept. Only result columns past that count get a
      // new header, named after the result column.
      for (int i = start + 1; i <= md.getColumnCount(); i++)
      {
        addColumn(md.getColumnName(i));
      }

      while (rs.next())
      {
        rows++;
        row = new Vector<Object>();

        for (int i = 1; i  <= md.getColumnCount(); i++)
        {
          row.add(i-1, rs.getObject(i));
        }
        addRow(row);
      }
    }
    catch (NullPointerException e)
    { }
  }

  private void setColumnClass(int columnIndex, Class<?> columnClass)
  {
      columnClasses.add(columnIndex, columnClass);
  }



  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    // An index with no recorded class reports Object.
    if (columnIndex < columnClasses.size() && columnClasses.get(columnIndex) != null)
    {
      return columnClasses.get(columnIndex);
    }
    else return java.lang.Object.class;
  }
}
