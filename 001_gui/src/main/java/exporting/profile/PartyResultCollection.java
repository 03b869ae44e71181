/*
 * Builds one result sheet per team for a race. The first query keeps each team number that is in
 * the chosen classes and number range and has at least one lap row with start_flag N and
 * status_flag A. Each number becomes a TeamResults element of this Vector, in ascending
 * team-number order. A TeamResults bundles several table models, and each model runs its own SQL
 * while it is constructed: the team's laps, its penalties, a ranking excerpt around the team, and
 * lap statistics with an optional deficit row. The outer fields teamClasses and resultMode are
 * read by these inner models while they are built, so they must be set before collectData runs.
 * All database work happens during construction, and a failure surfaces as an exception from the
 * constructor.
 */
package exporting.profile;

import data.Race;
import data.Team;
import data.model.RaceResultListModel;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

import util.DBConnection;
import util.Globals;
import util.JxMath;
import util.Nvl;

/**
 * Elements are added only inside collectData. Each index holds one team's complete sheet, so
 * callers can iterate the collection like any Vector.
 */
public class PartyResultCollection extends Vector<PartyResultCollection.TeamResults>
{
  /**
   * Singleton handle that supplies the database connection to every query here and the
   * configuration lookup used by fillDeficit.
   */
  private Globals globals = Globals.getInstance();
  /**
   * Race whose teams are collected. The inner profiles receive the same value as a constructor
   * argument and keep their own copy.
   */
  private int raceID;
  /**
   * Lower bound of the inclusive team-number range. The constructor guarantees it is never greater
   * than teamNumberTo.
   */
  private int teamNumberFrom;
  private int teamNumberTo;
  /**
   * SQL fragment pasted verbatim inside the IN (...) clauses of collectData and of the ranking and
   * leader queries. It must therefore already be a comma-separated list of SQL literals, in the
   * quoted form the default '0' shows.
   */
  String teamClasses;
  /**
   * Ranking rule selector. FASTEST_LAP and MIXED are matched exactly and case-sensitively, and any
   * other value, including the default RACE, selects the laps-and-time ranking. equals is called
   * on it, so a null value raises a NullPointerException when the first team sheet is built.
   */
  String resultMode;

  /**
   * Convenience form that takes the class filter from the current selection in the race team class
   * list and always uses the RACE ranking.
   */
  public PartyResultCollection(int raceID, int teamNumberFrom, int teamNumberTo) throws Exception
  {
    // Globals.getInstance() is called directly because an explicit this(...) call cannot read the
    // instance field globals yet. The selected classes pass through
    // RaceResultListModel.getTeamClasses and then Nvl.nvl, with the quoted literal '0' as its
    // second argument.
    this(raceID, teamNumberFrom, teamNumberTo, Nvl.nvl(RaceResultListModel.getTeamClasses(Globals.getInstance().getRaceTeamClassList().getSelectedTeamClasses())
                                                       , "'0'")
         , "RACE");
  }

  /**
   * Stores the filters and immediately loads every matching team. Any SQL or model failure
   * propagates out of this constructor, so no half-built collection is returned.
   */
  public PartyResultCollection(int raceID, int teamNumberFrom, int teamNumberTo, String teamClasses, String resultMode) throws Exception
  {
    this.raceID = raceID;
    // teamClasses and resultMode are assigned before collectData on purpose. The TeamResults built
    // there create ranking and statistics profiles whose SQL and deficit logic read these outer
    // fields during their own construction.
    this.teamClasses = teamClasses;
    this.resultMode = resultMode;
    
    // The bounds are swapped when given in reverse because SQL BETWEEN with a larger lower bound
    // matches nothing. A request for 20 down to 5 is stored as 5 to 20, so both argument orders
    // return teams 5 through 20.
    if (teamNumberTo < teamNumberFrom)
    {
      this.teamNumberFrom = teamNumberTo;
      this.teamNumberTo = teamNumberFrom;
    }
    else
    {
      this.teamNumberFrom = teamNumberFrom;
      this.teamNumberTo = teamNumberTo;
    }
    // Runs the team query and builds every sheet right away. Constructing a collection therefore
    // costs one query here plus several per team.
    collectData();
  }

  /**
   * Queries the team numbers that pass the race, class and number-range filters and appends one
   * TeamResults per number. The queries run once per call.
   */
  private void collectData() throws Exception
  {
    // The innermost query joins laps to team rows and team-list rows and groups by team. It counts
    // laps, sums lap_time, and uses three scalar subqueries for penalties. out_flag is the maximum
    // flag with nulls read as N, so a single Y wins because Y sorts after N. Penalty seconds and
    // penalty laps are sums that default to 0. The middle level derives laps_in and penalised
    // racing_time, and only team_number reaches the outer select. Example: 42 laps with 0.5
    // penalty laps give laps_in 41.5, and racing_time 3600000 with 30 penalty seconds becomes
    // 3630000. The factor 1000 puts seconds on the scale of the summed lap times.
    String sql="select res.team_number "
       + "from ( \n"
       + "select\n"
       + "       a.team_id,\n"
       + "       a.team_number,\n"
       + "       a.team_class,\n"
       + "       a.party_name,\n"
       + "       a.teamname,\n"
       + "       a.sponsor,\n"
       + "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n"
       + "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n"
       + "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n"
       + "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n"
       + "       a.laps,\n"
       + "       a.laps - a.penalty_laps laps_in,\n"
       + "       a.racing_time + a.penalty_sec*1000 racing_time,\n"
       + "       a.fastest_lap_time,\n"
       + "       a.avg_lap_time,\n"
       + "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"
       + "       a.penalty_sec,\n"
       + "       a.finished_flag,\n"
       + "       a.group_code,\n"
       + "       a.out_flag,\n"
       + "       a.event_id,\n"
       + "       a.race_id\n"
       + "from\n"
       + "(\n"
       + "  select t.team_id,\n"
       + "         t.team_number,\n"
       + "         t.team_class,\n"
       + "         tl.party_name,\n"
       + "         t.teamname,\n"
       + "         t.sponsor,\n"
       + "         t.member_number1,\n"
       + "         t.first_name1,\n"
       + "         t.last_name1,\n"
       + "         t.street1,\n"
       + "         t.postal_code1,\n"
       + "         t.city1,\n"
       + "         t.country_code1,\n"
       + "         t.vehicle_brand1,\n"
       + "         t.vehicle_model1,\n"
       + "         t.member_number2,\n"
       + "         t.first_name2,\n"
       + "         t.last_name2,\n"
       + "         t.street2,\n"
       + "         t.postal_code2,\n"
       + "         t.city2,\n"
       + "         t.country_code2,\n"
       + "         t.vehicle_brand2,\n"
       + "         t.vehicle_model2,\n"
       + "         t.member_number3,\n"
       + "         t.first_name3,\n"
       + "         t.last_name3,\n"
       + "         t.street3,\n"
       + "         t.postal_code3,\n"
       + "         t.city3,\n"
       + "         t.country_code3,\n"
       + "         t.vehicle_brand3,\n"
       + "         t.vehicle_model3,\n"
       + "         t.member_number4,\n"
       + "         t.first_name4,\n"
       + "         t.last_name4,\n"
       + "         t.street4,\n"
       + "         t.postal_code4,\n"
       + "         t.city4,\n"
       + "         t.country_code4,\n"
       + "         t.vehicle_brand4,\n"
       + "         t.vehicle_model4,\n"
       + "         t.box_offset,\n"
       + "         t.finished_flag,\n"
       + "         t.group_code,\n"
       + "         count(1) laps,\n"
       + "         max(l.booking_time) last_booking,\n"
       + "         min(l.lap_time) fastest_lap_time,\n"
       + "         avg(l.lap_time) avg_lap_time,\n"
       + "         l.event_id,\n"
       + "         l.race_id,\n"
       + "         sum(l.lap_time) racing_time,\n"
       + "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"
       + "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n"
       + "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n"
       + "  from jexa.laps l\n"
       + "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"
       + "  join jexa.teams_list tl on t.team_id = tl.team_id\n"
       + "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n"
       + "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n"
       + "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n"
       + "           t.box_offset, l.event_id,l.race_id\n"
       + ") a) res"
       + " where res.race_id = " + raceID
       + " and res.team_class in (" + teamClasses + ")"
       + " and res.team_number between " + teamNumberFrom + " and " + teamNumberTo + ""
       + " order by res.team_number";

    // Rows arrive ordered by team number, so element 0 is always the lowest matching start number.
    ResultSet rs = globals.getDBConn().execResultSet(sql);
    while(rs.next())
    {
      // Each row triggers a full TeamResults build that runs its own several queries. raceID and
      // the outer resultMode are forwarded, so every sheet in one collection uses the same ranking
      // rule.
      add(new TeamResults(raceID, rs.getInt("TEAM_NUMBER"), resultMode));
    }
    DBConnection.closeResultSet(rs, true);
  }

  /**
   * One team's result sheet: the Team record plus four table models, each filled by its own query
   * when constructed here. Being an inner class, it and the profiles it creates share the outer
   * collection's teamClasses and resultMode.
   */
  public class TeamResults
  {
    private LapProfile lapProfile;
    private PenaltyProfile penaltyProfile;
    private ExportProfile rankingProfile;
    private StatisticProfile statisticProfile;
    private Team team;      

    public TeamResults(int raceID, int teamNumber, String resultMode) throws Exception
    {
      // The Team record is loaded first, and then each profile queries independently. An exception
      // from any of them aborts this sheet and, through collectData, the whole collection.
      team = new Team(teamNumber, raceID);
      lapProfile = new LapProfile(raceID, teamNumber);
      penaltyProfile = new PenaltyProfile(raceID, teamNumber);
      // The comparison is exact and case-sensitive. FASTEST_LAP and MIXED choose their own
      // profiles, and RACE or any unrecognised string gets the laps-and-time ranking. All three
      // are stored as ExportProfile, so callers of getRankingProfile cannot tell which rule
      // produced the table.
      if (resultMode.equals("FASTEST_LAP"))
      {
        rankingProfile = new FastestLapRankingProfile(raceID, teamNumber);        
      }
      else if (resultMode.equals("MIXED"))
      {
        rankingProfile = new MixedRankingProfile(raceID, teamNumber);
      }
      else
      {
        rankingProfile = new RaceRankingProfile(raceID, teamNumber);
      }
      // Built last. Its constructor may append a deficit row chosen by the outer resultMode field,
      // which equals the argument here because collectData forwards that field.
      statisticProfile = new StatisticProfile(raceID, teamNumber);
    }

    /**
     * The accessors return the models built in the constructor and nothing is recomputed. Laps
     * booked after construction appear only in a newly created collection.
     */
    public LapProfile getLapProfile()
    {
      return lapProfile;
    }
    public PenaltyProfile getPenaltyProfile()
    {
      return penaltyProfile;
    }
    public ExportProfile getRankingProfile()
    {
      return rankingProfile;
    }
    public StatisticProfile getStatisticProfile()
    {
      return statisticProfile;
    }
    public Team getTeam()    {      return team;    }
  }

  /**
   * Table of one team's laps in booking order. Its three columns must line up by position with the
   * three columns of prepareSQL.
   */
  public class LapProfile extends ExportProfile
  {
    /**
     * Shadows the outer raceID with the same value. prepareSQL reads this copy together with
     * teamNumber.
     */
    private int raceID;
    private int teamNumber;

    public LapProfile(int raceID, int teamNumber) throws Exception
    {
      this.raceID=raceID;
      this.teamNumber = teamNumber;
      // getColumn indices follow the addColumn order. Adding or moving a column means shifting the
      // indices in the renderer calls and the SQL select list together.
      this.addColumn("Runde");
      this.getColumn(0).setCellRenderer(new ExportProfile.SequenceRenderer());
      this.addColumn("Uhrzeit");
      // The timestamp column shows date and time to the second using the given pattern.
      this.getColumn(1).setCellRenderer(new ExportProfile.TimestampRenderer("dd.MM.yyyy HH:mm:ss"));
      this.addColumn("Rundenzeit");
      this.getColumn(2).setCellRenderer(new ExportProfile.TimeRenderer(true));
      // initList receives the SQL text and fills the model. raceID and teamNumber are set just
      // above because prepareSQL concatenates them into the statement.
      this.getModel().initList(prepareSQL());
    }

    public String prepareSQL()
    {
      // The constant 0 fills the lap-number column, whose displayed value is left to the
      // SequenceRenderer on column 0. nvl(token,'NULL') keeps rows whose token is null, since a
      // bare null <> 'start' is unknown and would drop them. Only tokens equal to start in any
      // letter case are excluded. Unlike collectData, this reads party_laps by team number rather
      // than team id.
      String sql="select 0 as lab,booking_time,lap_time from party_laps"
          + " where lower(nvl(token,'NULL')) <> 'start'"
          + " and status_flag = 'A' and team_number = " + teamNumber
          + " and race_id = "+raceID+" order by booking_time";
      return sql;
    }
  }

  /**
   * Lists every penalty booked against one team in this race. The four columns are description,
   * lap deduction, seconds and an out marker, in the same order as the select list.
   */
  public class PenaltyProfile extends ExportProfile
  {
    private int raceID;
    private int teamNumber;

    public PenaltyProfile(int raceID, int teamNumber) throws Exception
    {
      this.raceID=raceID;
      this.teamNumber = teamNumber;
      this.addColumn("Strafe");
      this.addColumn("Runden");
      // Only the Runden column gets a two-decimal format, so fractional lap penalties such as 0.5
      // show as 0.50.
      this.getColumn(1).setCellRenderer(new ExportProfile.DecimalRenderer(new DecimalFormat("0.00")));
      this.addColumn("Sekunden");
      this.addColumn("AdW");
      this.getModel().initList(prepareSQL());
    }

    public String prepareSQL()
    {
      // A zero lap or second count is shown as a dash, and other values become text by
      // concatenating an empty string. An out_flag of Y is shown as X and anything else as a dash.
      // The join to teams matches the team number together with race_id, so penalties from other
      // races are left out.
      String sql="select pt.description,\n"
          + "case when pt.laps = 0 then '-' else pt.laps||'' end laps,\n"
          + "case when pt.seconds = 0 then '-' else pt.seconds||'' end seconds,\n"
          + "case when pt.out_flag = 'Y' then 'X' else '-' end out_flag\n"
          + "from jexa.penalties p join jexa.penalty_types pt on p.penalty_type_id = pt.penalty_type_id\n"
          + "join jexa.teams t on p.team_id = t.team_id and t.race_id = " + raceID + "\n"
          + "where t.team_number = " + teamNumber + "\n"
          + "order by nvl(pt.out_flag),nvl(pt.seconds,0),lower(nvl(pt.description))";
      return sql;
    }
  }

  /**
   * Two-column table of one team's fastest, slowest and average lap. When the configuration flag
   * is on, a final deficit row compares the team with the leader under the current ranking rule.
   */
  public class StatisticProfile extends ExportProfile
  {
    private int raceID;
    private int teamNumber;
    /**
     * Loaded once in the constructor. Only its isRunning flag is used, as the last argument to
     * JxMath.calcDeficit.
     */
    private Race race;
    /**
     * Receives errors that the leader and rider lookups catch instead of throwing.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    public StatisticProfile(int raceID, int teamNumber) throws Exception
    {
      this.raceID=raceID;
      this.race=new Race(raceID);
      this.teamNumber = teamNumber;

      // --------- Define Columns --------------------------------------------
      this.addColumn("STATS_TITLE");
      this.addColumn("VALUE");
      // Both the three statistics and the deficit text land in this VALUE column, which uses a
      // TimeRenderer built with two true flags.
      this.getColumn(1).setCellRenderer(new ExportProfile.TimeRenderer(true,true));       
      this.getModel().initList(prepareSQL());
      // Must follow initList. fillDeficit inserts at getRowCount, so running it first would put
      // the deficit row above the statistics instead of after them.
      fillDeficit();
    }

    public String prepareSQL()
    {
      // Three single-row aggregates are joined with union all, and each part always yields a row.
      // With no matching laps, min, max and avg are null and the case turns that into null. A
      // figure of exactly 0 also becomes null, so the cell stays blank instead of showing a zero
      // time. The start-token and status filters match those of LapProfile.
      String sql="select 'Schnellste Runde:' as stats_title,\n"
          + "       case when min(lap_time) > 0 then min(lap_time) else null end as value\n"
          + "from party_laps\n"
          + "where lower(nvl(token,'NULL')) <> 'start'\n"
          +"  and status_flag = 'A'"
          + "  and team_number = " + teamNumber + "\n"
          + "  and race_id = "+raceID+"\n"
          + "union all\n"
          + "select 'Langsamste Runde:' as stats_title,\n"
          + "       case when max(lap_time) > 0 then max(lap_time) else null end as value\n"
          + "from party_laps\n"
          + "where lower(nvl(token,'NULL')) <> 'start'\n"
          + "  and status_flag = 'A'"
          + "  and team_number = " + teamNumber + "\n"
          + "  and race_id = "+raceID+"\n"
          + "union all\n"
          + "select 'Rundendurchschnitt:' as stats_title,\n"
          + "       case when avg(lap_time) > 0 then avg(lap_time) else null end as value\n"
          + "from party_laps\n"
          + "where lower(nvl(token,'NULL')) <> 'start'\n"
          + "  and status_flag = 'A'"
          + "  and team_number = " + teamNumber + "\n"
          + "  and race_id = "+raceID;
      return sql;
    }

    /**
     * Finds the leading team of the selected classes under the laps-and-time rule. It returns that
     * team's number, penalised laps and penalised time, or null when no team qualifies.
     */
    private ResultInfo getLeaderInfoRace()
    {
      ResultInfo leaderInfo = null;
      // Orders by out flag first, so teams flagged Y rank last and can lead only when every team
      // is out. Ties are broken by most laps_in, then shortest penalised racing_time, and top 1
      // keeps the leader. The penalty text is unused here; for 0 penalty laps and 30 seconds it
      // would be ' ' || '30sec ', trimmed to 30sec.
      String sql = "select top 1 r.team_number, r.laps_in, r.racing_time\n" +
                   "from ( \n" +
                   "select\n" +
                   "       a.team_id,\n" +
                   "       a.team_number,\n" +
                   "       a.team_class,\n" +
                   "       a.party_name,\n" +
                   "       a.teamname,\n" +
                   "       a.sponsor,\n" +
                   "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
                   "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
                   "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
                   "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
                   "       a.laps,\n" +
                   "       a.laps - a.penalty_laps laps_in,\n" +
                   "       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
                   "       a.fastest_lap_time,\n" +
                   "       a.avg_lap_time,\n" +
                   "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
                   "       a.penalty_sec,\n" +
                   "       a.finished_flag,\n" +
                   "       a.group_code,\n" +
                   "       a.out_flag,\n" +
                   "       a.event_id,\n" +
                   "       a.race_id\n" +
                   "from\n" +
                   "(\n" +
                   "  select t.team_id,\n" +
                   "         t.team_number,\n" +
                   "         t.team_class,\n" +
                   "         tl.party_name,\n" +
                   "         t.teamname,\n" +
                   "         t.sponsor,\n" +
                   "         t.member_number1,\n" +
                   "         t.first_name1,\n" +
                   "         t.last_name1,\n" +
                   "         t.street1,\n" +
                   "         t.postal_code1,\n" +
                   "         t.city1,\n" +
                   "         t.country_code1,\n" +
                   "         t.vehicle_brand1,\n" +
                   "         t.vehicle_model1,\n" +
                   "         t.member_number2,\n" +
                   "         t.first_name2,\n" +
                   "         t.last_name2,\n" +
                   "         t.street2,\n" +
                   "         t.postal_code2,\n" +
                   "         t.city2,\n" +
                   "         t.country_code2,\n" +
                   "         t.vehicle_brand2,\n" +
                   "         t.vehicle_model2,\n" +
                   "         t.member_number3,\n" +
                   "         t.first_name3,\n" +
                   "         t.last_name3,\n" +
                   "         t.street3,\n" +
                   "         t.postal_code3,\n" +
                   "         t.city3,\n" +
                   "         t.country_code3,\n" +
                   "         t.vehicle_brand3,\n" +
                   "         t.vehicle_model3,\n" +
                   "         t.member_number4,\n" +
                   "         t.first_name4,\n" +
                   "         t.last_name4,\n" +
                   "         t.street4,\n" +
                   "         t.postal_code4,\n" +
                   "         t.city4,\n" +
                   "         t.country_code4,\n" +
                   "         t.vehicle_brand4,\n" +
                   "         t.vehicle_model4,\n" +
                   "         t.box_offset,\n" +
                   "         t.finished_flag,\n" +
                   "         t.group_code,\n" +
                   "         count(1) laps,\n" +
                   "         max(l.booking_time) last_booking,\n" +
                   "         min(l.lap_time) fastest_lap_time,\n" +
                   "         avg(l.lap_time) avg_lap_time,\n" +
                   "         l.event_id,\n" +
                   "         l.race_id,\n" +
                   "         sum(l.lap_time) racing_time,\n" +
                   "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
                   "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
                   "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
                   "  from jexa.laps l\n" +
                   "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
                   "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
                   "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
                   "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
                   "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
                   "           t.box_offset, l.event_id,l.race_id\n" +
                   ") a) r\n" +
                   "where race_id = " + raceID + "\n" +
                   "  and team_class in (" + teamClasses + ")\n" +
                   "order by nvl(out_flag,'N'), laps_in desc, racing_time";
      ResultSet rs = null;
      try
      {
        rs = globals.getDBConn().execResultSet(sql);
        if (rs.next())
        {
          // Columns are read by position: team number, laps_in as a double because lap penalties
          // can be fractional, and racing_time as a long.
          leaderInfo = new ResultInfo(rs.getInt(1), rs.getDouble(2), rs.getLong(3));
        }
        DBConnection.closeResultSet(rs, true);

      }
      catch (Exception e)
      {
        // Errors are logged and printed rather than thrown. A failed lookup therefore returns null
        // and reaches fillDeficit as a missing leader, which leaves the deficit blank.
        this.logger.error(e);
        e.printStackTrace();
      }
      return leaderInfo;
    }

    /**
     * Reads the same penalised laps and racing time for this sheet's own team, selected by number
     * within the race. There is no class filter, so the figures exist even if the team's class is
     * not in teamClasses.
     */
    private ResultInfo getRiderInfoRace()
    {
      ResultInfo riderInfo = null;
      // The where clause uses race_id and team_number without the r alias. Both resolve to columns
      // of the derived table, and at most the first returned row is used.
      String sql = "select r.team_number, r.laps_in, r.racing_time\n" +
                   "from ( \n" +
                   "select\n" +
                   "       a.team_id,\n" +
                   "       a.team_number,\n" +
                   "       a.team_class,\n" +
                   "       a.party_name,\n" +
                   "       a.teamname,\n" +
                   "       a.sponsor,\n" +
                   "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
                   "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
                   "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
                   "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
                   "       a.laps,\n" +
                   "       a.laps - a.penalty_laps laps_in,\n" +
                   "       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
                   "       a.fastest_lap_time,\n" +
                   "       a.avg_lap_time,\n" +
                   "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
                   "       a.penalty_sec,\n" +
                   "       a.finished_flag,\n" +
                   "       a.group_code,\n" +
                   "       a.out_flag,\n" +
                   "       a.event_id,\n" +
                   "       a.race_id\n" +
                   "from\n" +
                   "(\n" +
                   "  select t.team_id,\n" +
                   "         t.team_number,\n" +
                   "         t.team_class,\n" +
                   "         tl.party_name,\n" +
                   "         t.teamname,\n" +
                   "         t.sponsor,\n" +
                   "         t.member_number1,\n" +
                   "         t.first_name1,\n" +
                   "         t.last_name1,\n" +
                   "         t.street1,\n" +
                   "         t.postal_code1,\n" +
                   "         t.city1,\n" +
                   "         t.country_code1,\n" +
                   "         t.vehicle_brand1,\n" +
                   "         t.vehicle_model1,\n" +
                   "         t.member_number2,\n" +
                   "         t.first_name2,\n" +
                   "         t.last_name2,\n" +
                   "         t.street2,\n" +
                   "         t.postal_code2,\n" +
                   "         t.city2,\n" +
                   "         t.country_code2,\n" +
                   "         t.vehicle_brand2,\n" +
                   "         t.vehicle_model2,\n" +
                   "         t.member_number3,\n" +
                   "         t.first_name3,\n" +
                   "         t.last_name3,\n" +
                   "         t.street3,\n" +
                   "         t.postal_code3,\n" +
                   "         t.city3,\n" +
                   "         t.country_code3,\n" +
                   "         t.vehicle_brand3,\n" +
                   "         t.vehicle_model3,\n" +
                   "         t.member_number4,\n" +
                   "         t.first_name4,\n" +
                   "         t.last_name4,\n" +
                   "         t.street4,\n" +
                   "         t.postal_code4,\n" +
                   "         t.city4,\n" +
                   "         t.country_code4,\n" +
                   "         t.vehicle_brand4,\n" +
                   "         t.vehicle_model4,\n" +
                   "         t.box_offset,\n" +
                   "         t.finished_flag,\n" +
                   "         t.group_code,\n" +
                   "         count(1) laps,\n" +
                   "         max(l.booking_time) last_booking,\n" +
                   "         min(l.lap_time) fastest_lap_time,\n" +
                   "         avg(l.lap_time) avg_lap_time,\n" +
                   "         l.event_id,\n" +
                   "         l.race_id,\n" +
                   "         sum(l.lap_time) racing_time,\n" +
                   "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
                   "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
                   "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
                   "  from jexa.laps l\n" +
                   "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
                   "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
                   "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
                   "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
                   "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
                   "           t.box_offset, l.event_id,l.race_id\n" +
                   ") a) r\n" +
                   "where race_id = " + raceID + "\n" +
                   "  and team_number = " + teamNumber;
      ResultSet rs = null;
      try
      {
        rs = globals.getDBConn().execResultSet(sql);
        if (rs.next())
        {
          // Values are read in the same positions and types as in the leader lookup, so
          // calcDeficit receives comparable figures for both teams.
          riderInfo = new ResultInfo(rs.getInt(1), rs.getDouble(2), rs.getLong(3));
        }
        DBConnection.closeResultSet(rs, true);

      }
      catch (Exception e)
      {
        // As with the leader, a failure is logged and leaves riderInfo null, which blanks the
        // deficit.
        this.logger.error(e);
        e.printStackTrace();
      }
      return riderInfo;
    }

    /**
     * Leader under the fastest-lap rule: each team's smallest lap_time plus all its penalty
     * seconds times 1000. The lowest value wins among teams that are not out, limited to the
     * selected classes.
     */
    private ResultInfo getLeaderInfoFastestLap()
    {
      ResultInfo leaderInfo = null;
      // Example: a best lap of 61500 with 2 penalty seconds counts as 63500 and loses to a clean
      // 62000. This derived table carries no lap count or penalty laps, and unlike the race
      // version it groups by all four members' columns.
      String sql = "select top 1 r.team_number, r.lap_time\n" +
                   "from ( \n" +
                   "select\n" +
                   "       a.team_id,\n" +
                   "       a.team_number,\n" +
                   "       a.team_class,\n" +
                   "       a.party_name,\n" +
                   "       a.teamname,\n" +
                   "       a.sponsor,\n" +
                   "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
                   "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
                   "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
                   "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
                   "       (a.lap_time+a.penalty_sec*1000) lap_time,\n" +
                   "       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
                   "       a.finished_flag,\n" +
                   "       a.group_code,\n" +
                   "       a.out_flag out_flag,\n" +
                   "       a.event_id,\n" +
                   "       a.race_id\n" +
                   "from\n" +
                   "(\n" +
                   "  select t.team_id,\n" +
                   "         t.team_number,\n" +
                   "         t.team_class,\n" +
                   "         tl.party_name,\n" +
                   "         t.teamname,\n" +
                   "         t.sponsor,\n" +
                   "         t.member_number1,\n" +
                   "         t.first_name1,\n" +
                   "         t.last_name1,\n" +
                   "         t.street1,\n" +
                   "         t.postal_code1,\n" +
                   "         t.city1,\n" +
                   "         t.country_code1,\n" +
                   "         t.vehicle_brand1,\n" +
                   "         t.vehicle_model1,\n" +
                   "         t.member_number2,\n" +
                   "         t.first_name2,\n" +
                   "         t.last_name2,\n" +
                   "         t.street2,\n" +
                   "         t.postal_code2,\n" +
                   "         t.city2,\n" +
                   "         t.country_code2,\n" +
                   "         t.vehicle_brand2,\n" +
                   "         t.vehicle_model2,\n" +
                   "         t.member_number3,\n" +
                   "         t.first_name3,\n" +
                   "         t.last_name3,\n" +
                   "         t.street3,\n" +
                   "         t.postal_code3,\n" +
                   "         t.city3,\n" +
                   "         t.country_code3,\n" +
                   "         t.vehicle_brand3,\n" +
                   "         t.vehicle_model3,\n" +
                   "         t.member_number4,\n" +
                   "         t.first_name4,\n" +
                   "         t.last_name4,\n" +
                   "         t.street4,\n" +
                   "         t.postal_code4,\n" +
                   "         t.city4,\n" +
                   "         t.country_code4,\n" +
                   "         t.vehicle_brand4,\n" +
                   "         t.vehicle_model4,\n" +
                   "         t.box_offset,\n" +
                   "         t.finished_flag,\n" +
                   "         t.group_code,\n" +
                   "         min(l.lap_time) as lap_time,\n" +
                   "         l.event_id,\n" +
                   "         l.race_id,\n" +
                   "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
                   "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n" +
                   "  from jexa.laps l\n" +
                   "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
                   "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
                   "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
                   "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
                   "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
                   "           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
                   "           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
                   "           t.box_offset, l.event_id,l.race_id\n" +
                   ") a) r\n" +
                   "where race_id = " + raceID + "\n" +
                   "  and team_class in (" + teamClasses + ")\n" +
                   "order by nvl(out_flag,'N'), lap_time";
      ResultSet rs = null;
      try
      {
        rs = globals.getDBConn().execResultSet(sql);
        if (rs.next())
        {
          // The laps slot is fixed at 1 because this rule ranks by a single lap. The penalised
          // best lap travels in the running-time slot.
          leaderInfo = new ResultInfo(rs.getInt(1), 1, rs.getLong(2));
        }
        DBConnection.closeResultSet(rs, true);

      }
      catch (Exception e)
      {
        this.logger.error(e);
        e.printStackTrace();
      }
      return leaderInfo;
    }

    /**
     * Penalised best lap of this sheet's team, computed with the same formula as the leader query
     * but selected by team number with no class filter.
     */
    private ResultInfo getRiderInfoFastestLap()
    {
      ResultInfo riderInfo = null;
      String sql = "select r.team_number, r.lap_time\n" +
                   "from ( \n" +
                   "select\n" +
                   "       a.team_id,\n" +
                   "       a.team_number,\n" +
                   "       a.team_class,\n" +
                   "       a.party_name,\n" +
                   "       a.teamname,\n" +
                   "       a.sponsor,\n" +
                   "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
                   "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
                   "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
                   "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
                   "       (a.lap_time+a.penalty_sec*1000) lap_time,\n" +
                   "       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
                   "       a.finished_flag,\n" +
                   "       a.group_code,\n" +
                   "       a.out_flag out_flag,\n" +
                   "       a.event_id,\n" +
                   "       a.race_id\n" +
                   "from\n" +
                   "(\n" +
                   "  select t.team_id,\n" +
                   "         t.team_number,\n" +
                   "         t.team_class,\n" +
                   "         tl.party_name,\n" +
                   "         t.teamname,\n" +
                   "         t.sponsor,\n" +
                   "         t.member_number1,\n" +
                   "         t.first_name1,\n" +
                   "         t.last_name1,\n" +
                   "         t.street1,\n" +
                   "         t.postal_code1,\n" +
                   "         t.city1,\n" +
                   "         t.country_code1,\n" +
                   "         t.vehicle_brand1,\n" +
                   "         t.vehicle_model1,\n" +
                   "         t.member_number2,\n" +
                   "         t.first_name2,\n" +
                   "         t.last_name2,\n" +
                   "         t.street2,\n" +
                   "         t.postal_code2,\n" +
                   "         t.city2,\n" +
                   "         t.country_code2,\n" +
                   "         t.vehicle_brand2,\n" +
                   "         t.vehicle_model2,\n" +
                   "         t.member_number3,\n" +
                   "         t.first_name3,\n" +
                   "         t.last_name3,\n" +
                   "         t.street3,\n" +
                   "         t.postal_code3,\n" +
                   "         t.city3,\n" +
                   "         t.country_code3,\n" +
                   "         t.vehicle_brand3,\n" +
                   "         t.vehicle_model3,\n" +
                   "         t.member_number4,\n" +
                   "         t.first_name4,\n" +
                   "         t.last_name4,\n" +
                   "         t.street4,\n" +
                   "         t.postal_code4,\n" +
                   "         t.city4,\n" +
                   "         t.country_code4,\n" +
                   "         t.vehicle_brand4,\n" +
                   "         t.vehicle_model4,\n" +
                   "         t.box_offset,\n" +
                   "         t.finished_flag,\n" +
                   "         t.group_code,\n" +
                   "         min(l.lap_time) as lap_time,\n" +
                   "         l.event_id,\n" +
                   "         l.race_id,\n" +
                   "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
                   "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n" +
                   "  from jexa.laps l\n" +
                   "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
                   "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
                   "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
                   "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
                   "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
                   "           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
                   "           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
                   "           t.box_offset, l.event_id,l.race_id\n" +
                   ") a) r\n" +
                   "where race_id = " + raceID + "\n" +
                   "  and team_number = " + teamNumber;
      ResultSet rs = null;
      try
      {
        rs = globals.getDBConn().execResultSet(sql);
        if (rs.next())
        {
          // Uses the same constant 1 for laps as the leader lookup, so both sides of the deficit
          // carry equal lap counts.
          riderInfo = new ResultInfo(rs.getInt(1), 1, rs.getLong(2));
        }
        DBConnection.closeResultSet(rs, true);

      }
      catch (Exception e)
      {
        this.logger.error(e);
        e.printStackTrace();
      }
      return riderInfo;
    }

    /**
     * Leader under the mixed rule: teams that are not out come first, then the most laps_in, then
     * the smallest best lap with penalty seconds times 1000 added, within the selected classes.
     */
    private ResultInfo getLeaderInfoMixed()
    {
      ResultInfo leaderInfo = null;
      // Example: with 41 and 40 laps_in, the 41-lap team leads whatever its lap times are. Only at
      // equal laps_in does a best lap of 60000 with no penalty beat 58000 with 3 seconds, which
      // counts as 61000. The fastest_lap expression uses the derived columns fastest_lap_time and
      // penalty_sec.
      String sql = "select top 1 r.team_number, r.laps_in, (fastest_lap_time + penalty_sec*1000) fastest_lap\n" +
                   "from ( \n" +
                   "select\n" +
                   "       a.team_id,\n" +
                   "       a.team_number,\n" +
                   "       a.team_class,\n" +
                   "       a.party_name,\n" +
                   "       a.teamname,\n" +
                   "       a.sponsor,\n" +
                   "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
                   "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
                   "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
                   "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
                   "       a.laps,\n" +
                   "       a.laps - a.penalty_laps laps_in,\n" +
                   "       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
                   "       a.fastest_lap_time,\n" +
                   "       a.avg_lap_time,\n" +
                   "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
                   "       a.penalty_sec,\n" +
                   "       a.finished_flag,\n" +
                   "       a.group_code,\n" +
                   "       a.out_flag,\n" +
                   "       a.event_id,\n" +
                   "       a.race_id\n" +
                   "from\n" +
                   "(\n" +
                   "  select t.team_id,\n" +
                   "         t.team_number,\n" +
                   "         t.team_class,\n" +
                   "         tl.party_name,\n" +
                   "         t.teamname,\n" +
                   "         t.sponsor,\n" +
                   "         t.member_number1,\n" +
                   "         t.first_name1,\n" +
                   "         t.last_name1,\n" +
                   "         t.street1,\n" +
                   "         t.postal_code1,\n" +
                   "         t.city1,\n" +
                   "         t.country_code1,\n" +
                   "         t.vehicle_brand1,\n" +
                   "         t.vehicle_model1,\n" +
                   "         t.member_number2,\n" +
                   "         t.first_name2,\n" +
                   "         t.last_name2,\n" +
                   "         t.street2,\n" +
                   "         t.postal_code2,\n" +
                   "         t.city2,\n" +
                   "         t.country_code2,\n" +
                   "         t.vehicle_brand2,\n" +
                   "         t.vehicle_model2,\n" +
                   "         t.member_number3,\n" +
                   "         t.first_name3,\n" +
                   "         t.last_name3,\n" +
                   "         t.street3,\n" +
                   "         t.postal_code3,\n" +
                   "         t.city3,\n" +
                   "         t.country_code3,\n" +
                   "         t.vehicle_brand3,\n" +
                   "         t.vehicle_model3,\n" +
                   "         t.member_number4,\n" +
                   "         t.first_name4,\n" +
                   "         t.last_name4,\n" +
                   "         t.street4,\n" +
                   "         t.postal_code4,\n" +
                   "         t.city4,\n" +
                   "         t.country_code4,\n" +
                   "         t.vehicle_brand4,\n" +
                   "         t.vehicle_model4,\n" +
                   "         t.box_offset,\n" +
                   "         t.finished_flag,\n" +
                   "         t.group_code,\n" +
                   "         count(1) laps,\n" +
                   "         max(l.booking_time) last_booking,\n" +
                   "         min(l.lap_time) fastest_lap_time,\n" +
                   "         avg(l.lap_time) avg_lap_time,\n" +
                   "         l.event_id,\n" +
                   "         l.race_id,\n" +
                   "         sum(l.lap_time) racing_time,\n" +
                   "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
                   "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
                   "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
                   "  from jexa.laps l\n" +
                   "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
                   "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
                   "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
                   "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
                   "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
                   "           t.box_offset, l.event_id,l.race_id\n" +
                   ") a) r\n" +
                   "where race_id = " + raceID + "\n" +
                   "  and team_class in (" + teamClasses + ")\n" +
                   "order by nvl(out_flag,'N'), laps_in desc, fastest_lap";
      ResultSet rs = null;
      try
      {
        rs = globals.getDBConn().execResultSet(sql);
        if (rs.next())
        {
          // The time slot holds the penalised best lap, not the total racing time, so this deficit
          // compares laps_in and best laps.
          leaderInfo = new ResultInfo(rs.getInt(1), rs.getDouble(2), rs.getLong(3));
        }
        DBConnection.closeResultSet(rs, true);

      }
      catch (Exception e)
      {
        this.logger.error(e);
        e.printStackTrace();
      }
      return leaderInfo;
    }

    /**
     * Mixed-rule figures for this sheet's team: laps_in and penalised best lap, selected by number
     * within the race and without the class filter.
     */
    private ResultInfo getRiderInfoMixed()
    {
      ResultInfo riderInfo = null;
      String sql = "select r.team_number, r.laps_in, (fastest_lap_time + penalty_sec*1000) fastest_lap\n" +
                   "from ( \n" +
                   "select\n" +
                   "       a.team_id,\n" +
                   "       a.team_number,\n" +
                   "       a.team_class,\n" +
                   "       a.party_name,\n" +
                   "       a.teamname,\n" +
                   "       a.sponsor,\n" +
                   "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
                   "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
                   "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
                   "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
                   "       a.laps,\n" +
                   "       a.laps - a.penalty_laps laps_in,\n" +
                   "       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
                   "       a.fastest_lap_time,\n" +
                   "       a.avg_lap_time,\n" +
                   "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
                   "       a.penalty_sec,\n" +
                   "       a.finished_flag,\n" +
                   "       a.group_code,\n" +
                   "       a.out_flag,\n" +
                   "       a.event_id,\n" +
                   "       a.race_id\n" +
                   "from\n" +
                   "(\n" +
                   "  select t.team_id,\n" +
                   "         t.team_number,\n" +
                   "         t.team_class,\n" +
                   "         tl.party_name,\n" +
                   "         t.teamname,\n" +
                   "         t.sponsor,\n" +
                   "         t.member_number1,\n" +
                   "         t.first_name1,\n" +
                   "         t.last_name1,\n" +
                   "         t.street1,\n" +
                   "         t.postal_code1,\n" +
                   "         t.city1,\n" +
                   "         t.country_code1,\n" +
                   "         t.vehicle_brand1,\n" +
                   "         t.vehicle_model1,\n" +
                   "         t.member_number2,\n" +
                   "         t.first_name2,\n" +
                   "         t.last_name2,\n" +
                   "         t.street2,\n" +
                   "         t.postal_code2,\n" +
                   "         t.city2,\n" +
                   "         t.country_code2,\n" +
                   "         t.vehicle_brand2,\n" +
                   "         t.vehicle_model2,\n" +
                   "         t.member_number3,\n" +
                   "         t.first_name3,\n" +
                   "         t.last_name3,\n" +
                   "         t.street3,\n" +
                   "         t.postal_code3,\n" +
                   "         t.city3,\n" +
                   "         t.country_code3,\n" +
                   "         t.vehicle_brand3,\n" +
                   "         t.vehicle_model3,\n" +
                   "         t.member_number4,\n" +
                   "         t.first_name4,\n" +
                   "         t.last_name4,\n" +
                   "         t.street4,\n" +
                   "         t.postal_code4,\n" +
                   "         t.city4,\n" +
                   "         t.country_code4,\n" +
                   "         t.vehicle_brand4,\n" +
                   "         t.vehicle_model4,\n" +
                   "         t.box_offset,\n" +
                   "         t.finished_flag,\n" +
                   "         t.group_code,\n" +
                   "         count(1) laps,\n" +
                   "         max(l.booking_time) last_booking,\n" +
                   "         min(l.lap_time) fastest_lap_time,\n" +
                   "         avg(l.lap_time) avg_lap_time,\n" +
                   "         l.event_id,\n" +
                   "         l.race_id,\n" +
                   "         sum(l.lap_time) racing_time,\n" +
                   "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
                   "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
                   "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
                   "  from jexa.laps l\n" +
                   "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
                   "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
                   "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
                   "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
                   "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
                   "           t.box_offset, l.event_id,l.race_id\n" +
                   ") a) r\n" +
                   "where race_id = " + raceID + "\n" +
                   "  and team_number = " + teamNumber;
      ResultSet rs = null;
      try
      {
        rs = globals.getDBConn().execResultSet(sql);
        if (rs.next())
        {
          // Read in the same shape as the mixed leader, so rider and leader figures line up in
          // calcDeficit.
          riderInfo = new ResultInfo(rs.getInt(1), rs.getDouble(2), rs.getLong(3));
        }
        DBConnection.closeResultSet(rs, true);

      }
      catch (Exception e)
      {
        this.logger.error(e);
        e.printStackTrace();
      }
      return riderInfo;
    }

    /**
     * Appends a Rückstand row whose text comes from JxMath.calcDeficit. It uses the leader and
     * rider lookups that belong to resultMode, and it adds nothing when the
     * showDeficitOnPartyResults configuration flag is false.
     */
    protected void fillDeficit()
    {
      if (globals.getConfig().getBooleanProperty("showDeficitOnPartyResults"))
      {
        Vector row = new Vector();

        ResultInfo leaderInfo = null;
        ResultInfo riderInfo = null;
        // Same exact-string choice as in TeamResults. The deficit therefore always follows the
        // ranking rule shown on the same sheet.
        if (resultMode.equals("FASTEST_LAP"))
        {
          leaderInfo = getLeaderInfoFastestLap();
          riderInfo = getRiderInfoFastestLap();
        }
        else if (resultMode.equals("MIXED"))
        {
          leaderInfo = getLeaderInfoMixed();
          riderInfo = getRiderInfoMixed();
        }
        else
        {
          leaderInfo = getLeaderInfoRace();
          riderInfo = getRiderInfoRace();
        }

        String deficit = "";
        // The deficit stays blank when either lookup returned null, meaning no qualifying team or
        // a logged error. It also stays blank when this team is itself the leader, so the leader's
        // sheet shows an empty cell rather than a zero.
        if (leaderInfo != null && riderInfo != null && leaderInfo.getTeamNumber() != riderInfo.getTeamNumber())
        {
          // Arguments go rider first and leader second, each as laps then time, with the race's
          // running flag last. The layout of the returned text is defined by JxMath.
          deficit = JxMath.calcDeficit(riderInfo.getLaps(), riderInfo.getRunningTime(), leaderInfo.getLaps(), leaderInfo.getRunningTime(), race.isRunning());
        }
        else
        {
          deficit = "";
        }

        // The row holds the label and the deficit text in the two columns defined in the
        // constructor. insertRow at getRowCount appends it below the statistics rows.
        row.add(0, "Rückstand:");
        row.add(1, deficit);
        getModel().insertRow(getModel().getRowCount(), row);
      }
    }
  }

  /**
   * Excerpt of the laps-and-time ranking around this team. The full ranking of the selected
   * classes is loaded, then cut down to at most seven rows.
   */
  public class RaceRankingProfile extends ExportProfile
  {
    private int raceID;
    private int teamNumber;

    public RaceRankingProfile(int raceID, int teamNumber) throws Exception
    {
      this.raceID = raceID;
      this.teamNumber=teamNumber;
      // Column order must match place, team_number, racing_time and laps_in in the select list.
      // limitModel also expects the start number at index 1.
      this.addColumn("Platzierung");
      this.addColumn("Start-Nr.");
      this.addColumn("Zeit");
      this.getColumn(2).setCellRenderer(new ExportProfile.TimeRenderer(true));
      this.addColumn("Runden");
      // laps_in can be fractional after lap penalties, so the lap column uses a decimal renderer.
      this.getColumn(3).setCellRenderer(new ExportProfile.DecimalRenderer());
      this.getModel().initList(prepareSQL());
      // Must run after initList, because it trims rows that have already been loaded.
      limitModel();
    }

    // keeps only the rows from three places before to three places after the team's own row
    private void limitModel()
    {
      // Stays 0 if the team is not found in the ranking. In that case only the first four rows
      // survive the trimming below.
      int position=0;
      // Reads the start number in column 1 of each row. Setting i to the row count ends the loop
      // at the first match.
      for (int i=0;i<this.getModel().getRowCount();i++)
      {
        int teamNumberCheck=this.getModel().getIntegerValueAt(i,1);
        if (teamNumberCheck==teamNumber)
        {
          position=i;
          i=this.getModel().getRowCount();
        }
      }
      // The end is trimmed first so that position and rowCount stay valid. Removing top rows first
      // would shift the team's index and spoil the bottom bound.
      int rowCount=this.getModel().getRowCount();
      // Example: with 20 rows and the team at index 10, i runs from 14 to 19 and removes six rows
      // from the end, leaving indices 0 to 13. The last kept row is position plus 3, and near the
      // end, for example at position 18, the loop does not run.
      for (int i=position+4;i<rowCount;i++)
      {
        this.getModel().removeRow(this.getModel().getRowCount()-1);
      }
      // Continuing the example, i runs from 7 down to 1 and removes row 0 seven times, leaving old
      // rows 7 to 13: three above, the team, three below. For positions 0 to 3 nothing is removed
      // from the top.
      for (int i=position-3;i>0;i--)
      {
        this.getModel().removeRow(0);
      }
    }

    public String prepareSQL()
    {
      // The subquery sorts by out flag, laps_in descending and racing_time, and the outer select
      // numbers rows in that order with rownum. Teams flagged Y get place 999 instead, after all
      // others. Example: two teams with 50 laps_in finishing in 3550000 and 3600000 take places 1
      // and 2 in that order, and a 49-lap team is 3.
      String sql= "select case when sub.out_flag = 'Y' then 999 else rownum end as place,\n"+
        "       sub.team_number,\n"+
        "       sub.racing_time,\n"+
        "       sub.laps_in\n"+
        "from\n"+
        "( \n"+
        "    select res.team_number,\n"+
        "           res.racing_time,\n"+
        "           res.laps_in,\n"+
        "           res.out_flag\n"+
        "    from ( \n"+
        "select\n"+
        "       a.team_id,\n"+
        "       a.team_number,\n"+
        "       a.team_class,\n"+
        "       a.party_name,\n"+
        "       a.teamname,\n"+
        "       a.sponsor,\n"+
        "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n"+
        "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n"+
        "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n"+
        "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n"+
        "       a.laps,\n"+
        "       a.laps - a.penalty_laps laps_in,\n"+
        "       a.racing_time + a.penalty_sec*1000 racing_time,\n"+
        "       a.fastest_lap_time,\n"+
        "       a.avg_lap_time,\n"+
        "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"+
        "       a.penalty_sec,\n"+
        "       a.finished_flag,\n"+
        "       a.group_code,\n"+
        "       a.out_flag,\n"+
        "       a.event_id,\n"+
        "       a.race_id\n"+
        "from\n"+
        "(\n"+
        "  select t.team_id,\n"+
        "         t.team_number,\n"+
        "         t.team_class,\n"+
        "         tl.party_name,\n"+
        "         t.teamname,\n"+
        "         t.sponsor,\n"+
        "         t.member_number1,\n"+
        "         t.first_name1,\n"+
        "         t.last_name1,\n"+
        "         t.street1,\n"+
        "         t.postal_code1,\n"+
        "         t.city1,\n"+
        "         t.country_code1,\n"+
        "         t.vehicle_brand1,\n"+
        "         t.vehicle_model1,\n"+
        "         t.member_number2,\n"+
        "         t.first_name2,\n"+
        "         t.last_name2,\n"+
        "         t.street2,\n"+
        "         t.postal_code2,\n"+
        "         t.city2,\n"+
        "         t.country_code2,\n"+
        "         t.vehicle_brand2,\n"+
        "         t.vehicle_model2,\n"+
        "         t.member_number3,\n"+
        "         t.first_name3,\n"+
        "         t.last_name3,\n"+
        "         t.street3,\n"+
        "         t.postal_code3,\n"+
        "         t.city3,\n"+
        "         t.country_code3,\n"+
        "         t.vehicle_brand3,\n"+
        "         t.vehicle_model3,\n"+
        "         t.member_number4,\n"+
        "         t.first_name4,\n"+
        "         t.last_name4,\n"+
        "         t.street4,\n"+
        "         t.postal_code4,\n"+
        "         t.city4,\n"+
        "         t.country_code4,\n"+
        "         t.vehicle_brand4,\n"+
        "         t.vehicle_model4,\n"+
        "         t.box_offset,\n"+
        "         t.finished_flag,\n"+
        "         t.group_code,\n"+
        "         count(1) laps,\n"+
        "         max(l.booking_time) last_booking,\n"+
        "         min(l.lap_time) fastest_lap_time,\n"+
        "         avg(l.lap_time) avg_lap_time,\n"+
        "         l.event_id,\n"+
        "         l.race_id,\n"+
        "         sum(l.lap_time) racing_time,\n"+
        "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"+
        "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n"+
        "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n"+
        "  from jexa.laps l\n"+
        "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"+
        "  join jexa.teams_list tl on t.team_id = tl.team_id\n"+
        "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n"+
        "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n"+
        "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n"+
        "           t.box_offset, l.event_id,l.race_id\n"+
        ") a) res\n"+
        "    where race_id = " + raceID + "\n"+
        "      and team_class in (" + teamClasses + ")\n"+
        "    order by nvl(out_flag,'N'), laps_in desc, racing_time \n"+
        ") sub";
      return sql;
    }
  }
  
  /**
   * Same excerpt mechanism as the race ranking, but ranked by penalised best lap alone, with three
   * columns and no lap count.
   */
  public class FastestLapRankingProfile extends ExportProfile
  {
    private int raceID;
    private int teamNumber;

    public FastestLapRankingProfile(int raceID, int teamNumber) throws Exception
    {
      this.raceID = raceID;
      this.teamNumber=teamNumber;
      this.addColumn("Platzierung");
      // Start number at column index 1, which limitModel searches for this team.
      this.addColumn("Start-Nr.");
      this.addColumn("Zeit");
      this.getColumn(2).setCellRenderer(new ExportProfile.TimeRenderer(true));
      // The ranking is loaded in full and then trimmed, so limitModel must come after initList.
      this.getModel().initList(prepareSQL());
      limitModel();
    }

    // keeps only the rows from three places before to three places after the team's own row
    private void limitModel()
    {
      // Example: with 5 rows and the team at index 0, the end loop runs for i = 4 only, leaving
      // rows 0 to 3, and the top loop does not run.
      int position=0;
      for (int i=0;i<this.getModel().getRowCount();i++)
      {
        int teamNumberCheck=this.getModel().getIntegerValueAt(i,1);
        if (teamNumberCheck==teamNumber)
        {
          position=i;
          i=this.getModel().getRowCount();
        }
      }
      int rowCount=this.getModel().getRowCount();
      // Removes from the end until the last remaining row is position plus 3, or does nothing when
      // fewer rows follow.
      for (int i=position+4;i<rowCount;i++)
      {
        this.getModel().removeRow(this.getModel().getRowCount()-1);
      }
      // Removes the first row position minus 3 times, so at most three rows stay above the team.
      for (int i=position-3;i>0;i--)
      {
        this.getModel().removeRow(0);
      }
    }

    public String prepareSQL()
    {
      // Place is rownum over the subquery ordered by out flag then lap_time, with 999 for teams
      // flagged Y. lap_time is the best lap plus penalty seconds times 1000, so a time penalty can
      // push a team below others with slower raw laps.
      String sql= "select case when sub.out_flag = 'Y' then 999 else rownum end as place,\n"+
        "       sub.team_number,\n"+
        "       sub.lap_time\n"+
        "from\n"+
        "( \n"+
        "    select res.team_number,\n"+
        "           res.lap_time,\n"+
        "           res.out_flag\n"+
        "    from ( \n"+
        "select\n"+
        "       a.team_id,\n"+
        "       a.team_number,\n"+
        "       a.team_class,\n"+
        "       a.party_name,\n"+
        "       a.teamname,\n"+
        "       a.sponsor,\n"+
        "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n"+
        "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n"+
        "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n"+
        "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n"+
        "       (a.lap_time+a.penalty_sec*1000) lap_time,\n"+
        "       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"+
        "       a.finished_flag,\n"+
        "       a.group_code,\n"+
        "       a.out_flag out_flag,\n"+
        "       a.event_id,\n"+
        "       a.race_id\n"+
        "from\n"+
        "(\n"+
        "  select t.team_id,\n"+
        "         t.team_number,\n"+
        "         t.team_class,\n"+
        "         tl.party_name,\n"+
        "         t.teamname,\n"+
        "         t.sponsor,\n"+
        "         t.member_number1,\n"+
        "         t.first_name1,\n"+
        "         t.last_name1,\n"+
        "         t.street1,\n"+
        "         t.postal_code1,\n"+
        "         t.city1,\n"+
        "         t.country_code1,\n"+
        "         t.vehicle_brand1,\n"+
        "         t.vehicle_model1,\n"+
        "         t.member_number2,\n"+
        "         t.first_name2,\n"+
        "         t.last_name2,\n"+
        "         t.street2,\n"+
        "         t.postal_code2,\n"+
        "         t.city2,\n"+
        "         t.country_code2,\n"+
        "         t.vehicle_brand2,\n"+
        "         t.vehicle_model2,\n"+
        "         t.member_number3,\n"+
        "         t.first_name3,\n"+
        "         t.last_name3,\n"+
        "         t.street3,\n"+
        "         t.postal_code3,\n"+
        "         t.city3,\n"+
        "         t.country_code3,\n"+
        "         t.vehicle_brand3,\n"+
        "         t.vehicle_model3,\n"+
        "         t.member_number4,\n"+
        "         t.first_name4,\n"+
        "         t.last_name4,\n"+
        "         t.street4,\n"+
        "         t.postal_code4,\n"+
        "         t.city4,\n"+
        "         t.country_code4,\n"+
        "         t.vehicle_brand4,\n"+
        "         t.vehicle_model4,\n"+
        "         t.box_offset,\n"+
        "         t.finished_flag,\n"+
        "         t.group_code,\n"+
        "         min(l.lap_time) as lap_time,\n"+
        "         l.event_id,\n"+
        "         l.race_id,\n"+
        "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"+
        "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n"+
        "  from jexa.laps l\n"+
        "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"+
        "  join jexa.teams_list tl on t.team_id = tl.team_id\n"+
        "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n"+
        "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n"+
        "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n"+
        "           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n"+
        "           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n"+
        "           t.box_offset, l.event_id,l.race_id\n"+
        ") a) res\n"+
        "    where race_id = " + raceID + "\n"+
        "      and team_class in (" + teamClasses + ")\n"+
        "    order by nvl(out_flag,'N'), lap_time \n"+
        ") sub";
      return sql;
    }
  }
  
  /**
   * Excerpt of the mixed ranking: laps_in descending first, then penalised best lap. Shows place,
   * start number, that lap time and laps_in.
   */
  public class MixedRankingProfile extends ExportProfile
  {
    private int raceID;
    private int teamNumber;

    public MixedRankingProfile(int raceID, int teamNumber) throws Exception
    {
      this.raceID = raceID;
      this.teamNumber=teamNumber;
      this.addColumn("Platzierung");
      this.addColumn("Start-Nr.");
      this.addColumn("Zeit");
      this.getColumn(2).setCellRenderer(new ExportProfile.TimeRenderer(true));
      this.addColumn("Runden");
      // Decimal renderer because laps_in may carry fractional lap penalties.
      this.getColumn(3).setCellRenderer(new ExportProfile.DecimalRenderer());
      this.getModel().initList(prepareSQL());
      // Called after the full ranking is loaded so it can trim the list around this team.
      limitModel();
    }

    // keeps only the rows from three places before to three places after the team's own row
    private void limitModel()
    {
      // Example: if the team sits at index 5 of 6 rows, the end loop (i from 9) does nothing. The
      // top loop then removes rows for i = 2 and 1, leaving old rows 2 to 5.
      int position=0;
      for (int i=0;i<this.getModel().getRowCount();i++)
      {
        int teamNumberCheck=this.getModel().getIntegerValueAt(i,1);
        if (teamNumberCheck==teamNumber)
        {
          position=i;
          i=this.getModel().getRowCount();
        }
      }
      int rowCount=this.getModel().getRowCount();
      // Keeps at most three rows below the team, counting from the row count read before any
      // removal.
      for (int i=position+4;i<rowCount;i++)
      {
        this.getModel().removeRow(this.getModel().getRowCount()-1);
      }
      // Then drops leading rows so at most three remain above the team.
      for (int i=position-3;i>0;i--)
      {
        this.getModel().removeRow(0);
      }
    }

    public String prepareSQL()
    {
      // The subquery adds penalty seconds times 1000 to the best lap and keeps the name
      // fastest_lap_time, so the outer select returns the penalised value. Teams flagged Y again
      // get place 999.
      String sql= "select case when sub.out_flag = 'Y' then 999 else rownum end as place,\n"+
        "       sub.team_number,\n"+
        "       sub.fastest_lap_time,\n"+
        "       sub.laps_in\n"+
        "from\n"+
        "( \n"+
        "    select res.team_number,\n"+
        "           (res.fastest_lap_time + penalty_sec*1000) fastest_lap_time,\n"+
        "           res.laps_in,\n"+
        "           res.out_flag\n"+
        "    from ( \n"+
        "select\n"+
        "       a.team_id,\n"+
        "       a.team_number,\n"+
        "       a.team_class,\n"+
        "       a.party_name,\n"+
        "       a.teamname,\n"+
        "       a.sponsor,\n"+
        "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n"+
        "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n"+
        "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n"+
        "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n"+
        "       a.laps,\n"+
        "       a.laps - a.penalty_laps laps_in,\n"+
        "       a.racing_time + a.penalty_sec*1000 racing_time,\n"+
        "       a.fastest_lap_time,\n"+
        "       a.avg_lap_time,\n"+
        "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"+
        "       a.penalty_sec,\n"+
        "       a.finished_flag,\n"+
        "       a.group_code,\n"+
        "       a.out_flag,\n"+
        "       a.event_id,\n"+
        "       a.race_id\n"+
        "from\n"+
        "(\n"+
        "  select t.team_id,\n"+
        "         t.team_number,\n"+
        "         t.team_class,\n"+
        "         tl.party_name,\n"+
        "         t.teamname,\n"+
        "         t.sponsor,\n"+
        "         t.member_number1,\n"+
        "         t.first_name1,\n"+
        "         t.last_name1,\n"+
        "         t.street1,\n"+
        "         t.postal_code1,\n"+
        "         t.city1,\n"+
        "         t.country_code1,\n"+
        "         t.vehicle_brand1,\n"+
        "         t.vehicle_model1,\n"+
        "         t.member_number2,\n"+
        "         t.first_name2,\n"+
        "         t.last_name2,\n"+
        "         t.street2,\n"+
        "         t.postal_code2,\n"+
        "         t.city2,\n"+
        "         t.country_code2,\n"+
        "         t.vehicle_brand2,\n"+
        "         t.vehicle_model2,\n"+
        "         t.member_number3,\n"+
        "         t.first_name3,\n"+
        "         t.last_name3,\n"+
        "         t.street3,\n"+
        "         t.postal_code3,\n"+
        "         t.city3,\n"+
        "         t.country_code3,\n"+
        "         t.vehicle_brand3,\n"+
        "         t.vehicle_model3,\n"+
        "         t.member_number4,\n"+
        "         t.first_name4,\n"+
        "         t.last_name4,\n"+
        "         t.street4,\n"+
        "         t.postal_code4,\n"+
        "         t.city4,\n"+
        "         t.country_code4,\n"+
        "         t.vehicle_brand4,\n"+
        "         t.vehicle_model4,\n"+
        "         t.box_offset,\n"+
        "         t.finished_flag,\n"+
        "         t.group_code,\n"+
        "         count(1) laps,\n"+
        "         max(l.booking_time) last_booking,\n"+
        "         min(l.lap_time) fastest_lap_time,\n"+
        "         avg(l.lap_time) avg_lap_time,\n"+
        "         l.event_id,\n"+
        "         l.race_id,\n"+
        "         sum(l.lap_time) racing_time,\n"+
        "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"+
        "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n"+
        "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n"+
        "  from jexa.laps l\n"+
        "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"+
        "  join jexa.teams_list tl on t.team_id = tl.team_id\n"+
        "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n"+
        "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n"+
        "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n"+
        "           t.box_offset, l.event_id,l.race_id\n"+
        ") a) res\n"+
        "    where race_id = " + raceID + "\n"+
        "      and team_class in (" + teamClasses + ")\n"+
        "    order by nvl(out_flag,'N'), laps_in desc, fastest_lap_time\n"+
        ") sub";
      return sql;
    }
  }
  
  /**
   * Holder for the three figures that fillDeficit passes to JxMath.calcDeficit for the leader and
   * for this team: start number, lap count and time.
   */
  protected class ResultInfo
  {
    /**
     * Defaults of team number -1, 0 laps and 0 time remain when the no-argument constructor is
     * used and no setter is called.
     */
    private int teamNumber = -1;
    /**
     * A double because laps_in subtracts fractional penalty laps, for example 42 minus 0.5 gives
     * 41.5. The fastest-lap lookups store 1 here.
     */
    private double laps = 0;
    /**
     * Holds the penalised racing time in RACE mode and the penalised best lap in the FASTEST_LAP
     * and MIXED modes, depending on which lookup filled it.
     */
    private long runningTime = 0;

    public ResultInfo(){}
    public ResultInfo(int teamNumber, double laps, long runningTime)
    {
      this.teamNumber = teamNumber;
      this.laps = laps;
      this.runningTime = runningTime;
    }

    public int getTeamNumber(){return teamNumber;}
    public double getLaps(){return laps;}
    public long getRunningTime(){return runningTime;}
    public void setTeamNumber(int teamNumber){this.teamNumber=teamNumber;}
    public void setLaps(double laps){this.laps = laps;}
    public void setRunningTime(long runningTime){this.runningTime = runningTime;}
  }
}
