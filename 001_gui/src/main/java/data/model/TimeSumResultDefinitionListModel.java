/*
 * Lists the time-sum result definitions of one event, bound through the single placeholder to
 * event_id, and shows each definition's team classes and up to three scoring races.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class TimeSumResultDefinitionListModel extends JDBCTableModel
{
  /* Spaltendefinitionen */
  public static final String COL_DEFINITION_ID = "definition_id";
  public static final String COL_TEAM_CLASS    = "team_class";
  public static final String COL_RACE1         = "race1";
  public static final String COL_RACE2         = "race2";
  public static final String COL_RACE3         = "race3";


  public TimeSumResultDefinitionListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    // A race slot whose ID is 0 or less shows an empty string instead of "Lauf" plus its race
    // number. The left outer joins keep a definition row even when a slot names no race.
    query =
      "select d.definition_id as definition_id,\n" +
      "d.team_classes as team_class,\n" +
      "case when d.race_id1 > 0 then 'Lauf ' || r1.race_number else '' end as race1,\n" +
      "case when d.race_id2 > 0 then 'Lauf ' || r2.race_number else '' end as race2,\n" +
      "case when d.race_id3 > 0 then 'Lauf ' || r3.race_number else '' end as race3\n" +
      "from tsum_result_definitions d\n" +
      "left outer join races r1 on d.race_id1 = r1.race_id\n" +
      "left outer join races r2 on d.race_id2 = r2.race_id\n" +
      "left outer join races r3 on d.race_id3 = r3.race_id\n" +
      "where d.event_id = ?";
  }

  @Override
  protected void initColumns()
  {
    // The headers must follow the select order, because the base model copies result columns into
    // the table by position.
    addColumn(COL_DEFINITION_ID, "definition_id");
    addColumn(COL_TEAM_CLASS, "Klassen");
    addColumn(COL_RACE1, "1. Wertungslauf");
    addColumn(COL_RACE2, "2. Wertungslauf");
    addColumn(COL_RACE3, "3. Wertungslauf");
  }

}
