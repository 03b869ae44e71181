/*
 * Builds the semicolon-separated race result export for one race and a chosen set of team classes.
 * The constructor stores race and classes, declares the output columns, then runs the query from
 * prepareSQL once to fill the model. The query counts each team's valid laps, subtracts penalty
 * laps, adds penalty seconds to the time, and ranks teams still in the race by laps and then time,
 * with teams taken out last. Columns and select list pair by position, so both must change in the
 * same order.
 */
package exporting.profile;

import data.TeamClass;
import data.model.RaceResultListModel;

import util.Globals;
import util.Nvl;

public class RaceResultExportProfile extends CSVExportProfile {

    /**
     * Race whose laps are exported; prepareSQL pastes it into the where clause as a plain number.
     */
    int raceID;
    /**
     * A comma-separated list of quoted class literals, pasted as is into team_class in (...) and
     * also handed to TeamClass.getTeamClassLapClause; the empty default is replaced by every
     * constructor.
     */
    String teamClasses="";

    /**
     * Both fields must be set before the last line, because prepareSQL builds the query from them
     * and the model is filled here only once; changing raceID or teamClasses afterwards does not
     * reload the rows. true is passed as the default for ResultExportHeader.
     */
    public RaceResultExportProfile(int raceID, String teamClasses) throws Exception {
        this.raceID = raceID;
        this.teamClasses = teamClasses;
        setDelim(";");
        setExportHeader(globals.getConfig().getBooleanProperty("ResultExportHeader", true));
        addColumns();
        getModel().initList(prepareSQL());
    }
    
    /**
     * Takes the current race and the classes selected in the race team class list. Nvl.nvl falls
     * back to the literal "'0'", so the in-list still holds one entry.
     */
    public RaceResultExportProfile() throws Exception {
        this(Globals.getInstance().getCurrentRaceID(),
             Nvl.nvl(
              RaceResultListModel.getTeamClasses(
              Globals.getInstance().getRaceTeamClassList().getSelectedTeamClasses()),"'0'")   // not '*'!
             );
    }
    
    /**
     * Adds the columns in exactly the order of the select list in prepareSQL: result fields, then
     * nine fields for each of four members, then the group code. Adding or moving a column here
     * without the same change there shifts every later value into the wrong column.
     */
    private void addColumns() {
        addColumn(ResultColumns.PLACE);
        // The query puts only 0 into this column, or 999 for teams taken out, not a rank, so the
        // place shown comes from this renderer and the row order.
        getColumn(ResultColumns.PLACE).setCellRenderer(new ExportProfile.SequenceRenderer(true));
        addColumn(ResultColumns.TEAM_CLASS);
        addColumn(ResultColumns.TEAM_NUMBER);
        addColumn(ResultColumns.TEAMNAME);
        addColumn(ResultColumns.SPONSOR);
        addColumn(ResultColumns.TIME);
        // racing_time is in thousandths of a second, since penalty seconds are multiplied by 1000
        // before being added: 3,600,000 plus a 30 s penalty gives 3,630,000.
        getColumn(ResultColumns.TIME).setCellRenderer(new ExportProfile.TimeRenderer(true));
        addColumn(ResultColumns.LAPS);
        addColumn(ResultColumns.LAPS_IN);
        // laps_in can be fractional because penalty laps are summed as decimals: 42 laps less 0.5
        // penalty laps gives 41.5.
        getColumn(ResultColumns.LAPS_IN).setCellRenderer(new ExportProfile.DecimalRenderer());
        addColumn(ResultColumns.PENALTY);
        addColumn(ResultColumns.OUT_FLAG);


        addColumn(ResultColumns.MEMBER_NUMBER);
        addColumn(ResultColumns.LAST_NAME);
        addColumn(ResultColumns.FIRST_NAME);
        addColumn(ResultColumns.STREET);
        addColumn(ResultColumns.POSTAL_CODE);
        addColumn(ResultColumns.CITY);
        addColumn(ResultColumns.COUNTRY);
        addColumn(ResultColumns.VEHICLE_BRAND);
        addColumn(ResultColumns.VEHICLE_TYPE);

        addColumn(ResultColumns.MEMBER_NUMBER2);
        addColumn(ResultColumns.LAST_NAME2);
        addColumn(ResultColumns.FIRST_NAME2);
        addColumn(ResultColumns.STREET2);
        addColumn(ResultColumns.POSTAL_CODE2);
        addColumn(ResultColumns.CITY2);
        addColumn(ResultColumns.COUNTRY2);
        addColumn(ResultColumns.VEHICLE_BRAND2);
        addColumn(ResultColumns.VEHICLE_TYPE2);

        addColumn(ResultColumns.MEMBER_NUMBER3);
        addColumn(ResultColumns.LAST_NAME3);
        addColumn(ResultColumns.FIRST_NAME3);
        addColumn(ResultColumns.STREET3);
        addColumn(ResultColumns.POSTAL_CODE3);
        addColumn(ResultColumns.CITY3);
        addColumn(ResultColumns.COUNTRY3);
        addColumn(ResultColumns.VEHICLE_BRAND3);
        addColumn(ResultColumns.VEHICLE_TYPE3);

        addColumn(ResultColumns.MEMBER_NUMBER4);
        addColumn(ResultColumns.LAST_NAME4);
        addColumn(ResultColumns.FIRST_NAME4);
        addColumn(ResultColumns.STREET4);
        addColumn(ResultColumns.POSTAL_CODE4);
        addColumn(ResultColumns.CITY4);
        addColumn(ResultColumns.COUNTRY4);
        addColumn(ResultColumns.VEHICLE_BRAND4);
        addColumn(ResultColumns.VEHICLE_TYPE4);
        // Last column, matching group_code at the end of the select list.
        addColumn(ResultColumns.GROUP);

    }

    /**
     * Builds a three-layer query. The innermost layer groups each team's laps that have start_flag
     * 'N' and status_flag 'A', counts them and sums their lap times, and looks up the out flag,
     * penalty seconds and penalty laps per team, with 'N', 0 and 0.0 when there are none. The
     * middle layer derives laps_in and the penalised time and writes the penalty text, with the
     * decimal point turned into a comma: 1.5 laps and 30 s give "1,5Rnd. 30sec", and both zero
     * give an empty string after trim. The outer layer adds the place and filters by race and
     * class.
     */
    @Override
    public String prepareSQL() {
        // Appended verbatim after the class filter and before order by, so any text it returns
        // must carry its own connective and end in whitespace.
        String teamClassLapClause = TeamClass.getTeamClassLapClause(Globals.getInstance().getDBConn(),teamClasses);

        // teams taken out of the race get place 999 and are sorted after all others
        String sql = 
                "select  case when out_flag='Y' then 999 else 0 end place,\n" +
                    "        team_class,\n" +
                    "        team_number,\n" +
                    "        teamname,\n" +
                    "        sponsor,\n" +
                    "        racing_time,\n" +
                    "        laps,\n" +
                    "        laps_in,\n" +
                    "        penalty,\n" +
                    "        out_flag,\n" +
                    "        member_number1,\n" +
                    "        last_name1,\n" +
                    "        first_name1,\n" +
                    "        street1,\n" +
                    "        postal_code1,\n" +
                    "        city1,\n" +
                    "        country_code1,\n" +
                    "        vehicle_brand1,\n" +
                    "        vehicle_model1,\n" +
                    "        member_number2,\n" +
                    "        last_name2,\n" +
                    "        first_name2,\n" +
                    "        street2,\n" +
                    "        postal_code2,\n" +
                    "        city2,\n" +
                    "        country_code2,\n" +
                    "        vehicle_brand2,\n" +
                    "        vehicle_model2,\n" +
                    "        member_number3,\n" +
                    "        last_name3,\n" +
                    "        first_name3,\n" +
                    "        street3,\n" +
                    "        postal_code3,\n" +
                    "        city3,\n" +
                    "        country_code3,\n" +
                    "        vehicle_brand3,\n" +
                    "        vehicle_model3,\n" +
                    "        member_number4,\n" +
                    "        last_name4,\n" +
                    "        first_name4,\n" +
                    "        street4,\n" +
                    "        postal_code4,\n" +
                    "        city4,\n" +
                    "        country_code4,\n" +
                    "        vehicle_brand4,\n" +
                    "        vehicle_model4,\n" +
                    "        group_code\n"+
                    "from ( \n"+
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
                    "       a.fastest_lap_time,\n"+
                    "       a.avg_lap_time,\n"+
                    "       trim(" +
                    "case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end " +
                    "|| case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end" +
                    ")  penalty,\n" +
                    "       a.penalty_sec,\n" +
                    "       a.finished_flag,\n"+
                    "       a.group_code,\n"+
                    "       a.out_flag,\n"+
                    "       a.event_id,\n" +
                    "       a.race_id\n" +
                    "from\n" +
                    "(\n" +
                    "  select t.team_id,\n" +
                    "         t.team_number,\n" +
                    "         t.team_class,\n" +
                    "         tl.party_name,\n"+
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
                    "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
                    "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
                    "           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
                    "           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
                    "           t.box_offset,t.finished_flag,t.group_code, l.event_id,l.race_id\n" +
                    ") a"+
                    ")\n" +
                    "where race_id = " +raceID +"\n"+
                    "  and team_class in ("+teamClasses+")\n"+
                    teamClassLapClause+
                    "order by nvl(out_flag,'N'), laps_in desc, racing_time"
                ;
        // Rows come sorted with teams still in first, because 'N' sorts before 'Y'. Next comes
        // laps_in, descending, and then the penalised time, ascending. With 42 laps in 3,500,000
        // and 42 laps in 3,600,000, the faster team leads, and a team taken out with 43 laps
        // follows both. Teams without a single counted lap are absent, since the innermost layer
        // starts from the laps table.
        return sql;
    }
}
