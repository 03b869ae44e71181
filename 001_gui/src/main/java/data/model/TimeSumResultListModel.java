/*
 * Shows the time-sum ranking for one result definition, with laps and racing time per race and in
 * total for each team. requery loads the definition whose ID is the table parameter. For each of
 * that definition's three races it then rebuilds the race's places in tsum_places, and only after
 * that runs the inherited requery on tsum_results. The insert statement is prepared once in the
 * constructor and shared by every fillPlaces call, and each call commits or rolls back its own
 * race.
 */
package data.model;

import data.Laps;
import data.TimeSumResultDefinition;

import gui.element.list.common.JxTableParameter;

import java.sql.PreparedStatement;

import util.JDBCConnection;
import util.Nvl;

public class TimeSumResultListModel extends ResultListModel
{
  /** Spaltendefinitionen */
  public static final String COL_LAPS_IN1        = "laps_in1";
  public static final String COL_RACING_TIME1    = "racing_time1";
  public static final String COL_LAPS_IN2        = "laps_in2";
  public static final String COL_RACING_TIME2    = "racing_time2";
  public static final String COL_LAPS_IN3        = "laps_in3";
  public static final String COL_RACING_TIME3    = "racing_time3";
  public static final String COL_LAPS_IN_ALL     = "laps_in_all";
  public static final String COL_RACING_TIME_ALL = "racing_time_all";


  /**
   * This stays null until the first requery, so any query built before then has no real team
   * classes to filter on.
   */
  private TimeSumResultDefinition resultDefinition;
  private PreparedStatement insert;
  private PreparedStatement queryPoints;


  public TimeSumResultListModel(JDBCConnection dbConn)
  {
    super(dbConn);
    // This runs after the super constructor because the statement needs dbConn, which
    // JDBCTableModel assigns.
    prepareStatements();
  }

  @Override
  public void requery()
  {
    try
    {
      int  resultDefinitionID;

      resultDefinitionID = parameter.getSimpleInterValue();
      logger.debug("Definition-ID: " + resultDefinitionID);
      // Any failure here or in fillPlaces is rethrown as a RuntimeException, including a
      // NullPointerException from a missing parameter.
      resultDefinition = new TimeSumResultDefinition(resultDefinitionID);

      // Each race's places are rebuilt before super.requery runs. A race slot with an ID of 0 or
      // less writes nothing.
      fillPlaces(resultDefinition.getRaceID1());
      fillPlaces(resultDefinition.getRaceID2());
      fillPlaces(resultDefinition.getRaceID3());

      super.requery();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }


  @Override
  protected void initQuery()
  {
    // Without a loaded definition, the class filter falls back to the single literal '0'. This is
    // the case when the constructor first calls initQuery.
    String teamClassesString = "'0'";

    if (resultDefinition != null)
    {
      teamClassesString = getTeamClasses(resultDefinition.getTeamClasses());
    }


    // Only teams with at least one lap in total appear. They are ranked by most total laps, then
    // by the lower total time.
    query = "select team_id as team_id,\n" +
            "       0 as place,\n" +
            "       team_number as team_number,\n" +
            "       team_class as team_class,\n" +
            "       country_code1 nation,\n" +
            "       party_name as party_name,\n" +
            "       teamname as teamname,\n" +
            "       laps_in1 as laps_in1,\n" +
            "       racing_time1 as racing_time1,\n" +
            "       laps_in2 as laps_in2,\n" +
            "       racing_time2 as racing_time2,\n" +
            "       laps_in3 as laps_in3,\n" +
            "       racing_time3 as racing_time3,\n" +
            "       laps_all as laps_in_all,\n" +
            "       racing_time_all racing_time_all\n" +
            "from tsum_results\n" +
            "where definition_id = ?\n" +
            "  and team_class in (" + teamClassesString + ")\n" +
            "  and laps_all > 0\n" +
            "order by laps_all desc,racing_time_all";
  }

  private void prepareStatements()
  {
    try
    {
      // The statement is prepared once and reused for every row of every race. A failure here
      // aborts construction.
      insert = dbConn.getConn().prepareStatement(
         "insert into tsum_places (definition_id, race_id, team_number, place, team_class, laps, laps_in, racing_time) " +
         "values (?,?,?,?,?,?,?,?)");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
  }

  /**
   * Liefert einen Rückstand aktuell noch nicht
   */
  @Override
  protected void fillDeficit()
  {
  }

  @Override
  protected void initColumns()
  {
    addColumn("team_id", "team_id");
    addColumn("place", "Platz");
    addColumn("team_number", "Start-Nr.");
    addColumn("team_class", "Kl.");
    addColumn("nation", "Nat.");
    addColumn("party_name", "Teilnehmer");
    addColumn("teamname", "Team");

    addColumn(COL_LAPS_IN1, "Rnd. 1");
    addColumn(COL_RACING_TIME1, "Zeit 1");
    addColumn(COL_LAPS_IN2, "Rnd. 2");
    addColumn(COL_RACING_TIME2, "Zeit 2");
    addColumn(COL_LAPS_IN3, "Rnd. 3");
    addColumn(COL_RACING_TIME3, "Zeit 3");
    addColumn(COL_LAPS_IN_ALL, "Rnd. Ges.");
    addColumn(COL_RACING_TIME_ALL, "Zeit Ges.");
  }


  /**
   * Vollständiges Einlesen der Ergebnisse aus einem Rennen.
   * Dabei werden die Plätze berechnet und in die Datenbank eingetragen
   *
   * @throws Exception
   */
  private void fillPlaces(int raceID) throws Exception
  {
    Laps laps;
    RaceResultListModel raceResultListModel;
    JxTableParameter raceResultParameter;
    int place;
    int points;

    logger.debug("F\u00fclle Zwischenspeicher f\u00fcr Rennergebnis, raceID: " + raceID);

    // The lap data is filled before the raceID check, so this also runs for an empty race slot.
    laps = new Laps("FINAL");
    laps.fillLaps(raceID);

    if (raceID > 0)
    {
      try
      {
        raceResultListModel = new RaceResultListModel(dbConn);
        // The race result query gets the race ID as its first parameter and the definition's team
        // classes as its second.
        raceResultParameter = JxTableParameter.createSimple(raceID);
        raceResultParameter.setValue(1, resultDefinition.getTeamClasses());
        raceResultListModel.setParameter(raceResultParameter);
        raceResultListModel.requery();

        // Earlier places for this race and definition are removed first, so that a rerun does not
        // duplicate them. The delete and all inserts are committed together at the end.
        dbConn.exec("delete from tsum_places where race_id = " + raceID + " and definition_id = " + resultDefinition.getDefinitionID());

        place = 0;
        points = 0;
        for (int i = 0; i < raceResultListModel.getRowCount(); i++)
        {
          // Only rows that have a team class and an out_flag that is null or "N" get a place,
          // numbered one after another in the race result's row order. For example, with rows A, B
          // (out_flag "Y") and C, A gets place 1 and C gets place 2.
          if (!Nvl.nvl((String)raceResultListModel.getValueAt(i, "team_class"), "NULL").equals("NULL") &&
               Nvl.nvl((String)raceResultListModel.getValueAt(i, "out_flag"), "N").equals("N"))
          {
            place++;
            // This clears the previous row's values from the shared statement.
            insert.clearParameters();
            insert.setInt(1, resultDefinition.getDefinitionID());
            insert.setInt(2, raceID);
            insert.setInt(3, raceResultListModel.getIntegerValueAt(i, "team_number"));
            insert.setInt(4, place);
            insert.setString(5, (String)raceResultListModel.getValueAt(i, "team_class"));
            insert.setInt(6, raceResultListModel.getIntegerValueAt(i, "laps"));
            insert.setDouble(7, raceResultListModel.getDoubleValueAt(i, "laps_in"));
            insert.setLong(8, raceResultListModel.getLongValueAt(i, "racing_time"));

            insert.executeUpdate();
          }
        }
        dbConn.commit();
      }
      catch (Exception ex)
      {
        // The rollback also undoes the delete, so the earlier places survive if any insert fails.
        // The exception then reaches requery.
        dbConn.rollback();
        ex.printStackTrace();
        throw ex;
      }
    }
  }
}
