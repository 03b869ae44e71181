/*
 * Lists the transponders of one party, bound through the single placeholder to party_id and
 * ordered by transponder ID.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class TransponderListModel extends JDBCTableModel
{
  /* Spaltendefinitionen */
  public static final String COL_TRANSPONDER_ID     = "transponder_id";
  public static final String COL_TRANSPONDER_NUMBER = "transponder_number";

  public TransponderListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    query =
      "select t.transponder_id, t.transponder_number from\n" +
      "transponders t\n" +
      "where party_id = ?\n" +
      "order by t.transponder_id";
  }
@Override
  protected void initColumns()
  {
    // The ID column comes first to match the select order, since the base model fills columns by
    // position.
    addColumn(COL_TRANSPONDER_ID,     "transponder_id");
    addColumn(COL_TRANSPONDER_NUMBER, "Transponder");
  }
}
