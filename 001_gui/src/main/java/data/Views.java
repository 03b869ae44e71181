/*
 * Builds the SQL text of four per-team result queries and one mixed variant, kept as string
 * constants on an interface so callers can read them without an instance. Each query reads
 * accepted, non-start laps, groups them by team, event and race, and adds penalties from the
 * penalties_out, penalties_second and penalties_lap tables. RESULTS and FL_RESULTS read laps and
 * teams_all with up to four members per team; the IM_ variants read im_laps and teams and also
 * join races for start_date. Every string opens with "(" and closes with ")", so the text can be
 * embedded as a parenthesized subquery inside a larger statement.
 */
package data;

/**
 * Holds only constant fields: fields declared in an interface are implicitly public, static and
 * final, so each query string is fixed when the type loads and is shared by all readers.
 */
public interface Views {
    String RESULTS = "( \n" +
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
            ") a)";

    /**
     * Reports each team's fastest qualifying lap instead of race totals, using the same lap filter
     * and the same team and member columns as RESULTS. In the inner query, min(l.lap_time) picks
     * the best lap per team, event and race. The outer select adds penalty_sec times 1000 to it,
     * so a 62,000 fastest lap with 5 penalty seconds is reported as 67,000. Lap penalties are not
     * read here, so the penalty text can only show seconds. For example, 5 seconds becomes "5sec",
     * and zero seconds becomes a blank that trim removes. out_flag comes from the nvl-wrapped
     * scalar subquery, so it is 'N' when the team has no penalties_out row, and penalty_sec is 0
     * when the team has no penalties_second row. This group by lists the member 3 and member 4
     * columns and all country codes, so every non-aggregated column of the inner select appears in
     * it.
     */
    String FL_RESULTS = "( \n" +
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
            ")" +
            " a)";

    /**
     * Computes race totals from im_laps joined to teams, taking country_code and box_offset from
     * teams_list instead of the team row. Beyond the RESULTS columns, it returns last_booking as
     * the latest booking_time and last_lap_time from a correlated subquery. That subquery orders
     * the same team's qualifying laps in the same race by booking_time descending and keeps the
     * top row, so it returns the most recently booked lap. It reads im_laps without the jexa
     * prefix, so it resolves against the session's default schema. Penalties follow RESULTS:
     * nvl-wrapped scalar subqueries per team, laps_in as laps minus penalty laps, and racing_time
     * increased by penalty seconds times 1000. The final join to races on race_id adds start_date
     * and is an inner join, so a race id absent from races removes that team's row.
     */
    String IM_RESULTS = "( \n" +
            "select\n" +
            "       a.team_id,\n" +
            "       a.team_number,\n" +
            "       a.team_class,\n" +
            "       a.party_name,\n" +
            "       a.teamname,\n" +
            "       a.country_code,\n" +
            "       a.laps,\n" +
            "       a.laps - a.penalty_laps laps_in,\n" +
            "       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
            "       a.last_booking,\n" +
            "       r.start_date,\n" +
            "       a.last_lap_time,\n" +
            "       a.fastest_lap_time,\n" +
            "       a.avg_lap_time,\n" +
            "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
            "       a.finished_flag,\n" +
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
            "         tl.country_code,\n" +
            "         tl.box_offset,\n" +
            "         count(1) laps,\n" +
            "         max(l.booking_time) last_booking,\n" +
            "         (\n" +
            "           select top 1 lap_time\n" +
            "           from im_laps l1\n" +
            "           where l1.start_flag = 'N'\n" +
            "             and l1.status_flag='A'\n" +
            "             and l1.race_id = l.race_id\n" +
            "             and l1.team_id = l.team_id\n" +
            "          order by l1.booking_time desc\n" +
            "         ) last_lap_time,\n" +
            "         min(l.lap_time) fastest_lap_time,\n" +
            "         avg(l.lap_time) avg_lap_time,\n" +
            "         l.event_id,\n" +
            "         l.race_id,\n" +
            "         sum(l.lap_time) racing_time,\n" +
            "         t.finished_flag,\n" +
            "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
            "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
            "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
            "  from jexa.im_laps l\n" +
            "  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
            "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
            "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n" +
            ") a join jexa.races r on a.race_id = r.race_id\n" +
            ")";

    /**
     * Gives the fastest qualifying lap per team from im_laps, with the most recently booked lap
     * time and the race start date. The inner query takes min(l.lap_time), and the outer select
     * adds penalty_sec times 1000 to it; a 58,000 lap with 3 penalty seconds gives 61,000.
     * last_lap_time uses the same correlated top-1 subquery as IM_RESULTS, ordered by booking_time
     * descending, and it is returned without the penalty added. Only second penalties are read, so
     * the penalty text shows seconds or, after trim, nothing. As in IM_RESULTS, the lap filter
     * sits in the inner join condition and start_date comes from an inner join to races. A team
     * therefore appears only when it has at least one lap with start_flag 'N' and status_flag 'A'
     * and its race_id is present in races.
     */
    String IM_FL_RESULTS = "(\n" +
            "select\n" +
            "       a.team_id,\n" +
            "       a.team_number,\n" +
            "       a.team_class,\n" +
            "       a.party_name,\n" +
            "       a.teamname,\n" +
            "       a.country_code,\n" +
            "       a.lap_time + a.penalty_sec*1000 lap_time,\n" +
            "       a.last_lap_time,\n" +
            "       r.start_date,\n" +
            "       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
            "       a.finished_flag,\n" +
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
            "         t.finished_flag,\n" +
            "         tl.country_code,\n" +
            "         tl.box_offset,\n" +
            "         min(l.lap_time) as lap_time,\n" +
            "         (\n" +
            "           select top 1 lap_time\n" +
            "           from im_laps l1\n" +
            "           where l1.start_flag = 'N'\n" +
            "             and l1.status_flag='A'\n" +
            "             and l1.race_id = l.race_id\n" +
            "             and l1.team_id = l.team_id\n" +
            "          order by l1.booking_time desc\n" +
            "         ) last_lap_time,\n" +
            "         l.event_id,\n" +
            "         l.race_id,\n" +
            "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
            "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n" +
            "  from jexa.im_laps l\n" +
            "  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
            "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
            "  group by t.team_id,t.team_number,tl.country_code,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n" +
            ") a join jexa.races r on a.race_id = r.race_id" +
            "\n)";

    /**
     * Unlike IM_RESULTS, this query joins per-team penalty totals and sums them in the outer query
     * instead of reading them by scalar subqueries. Penalty seconds are added to fastest_lap_time
     * as well as to racing_time. The nvl inside max and sum turns the empty side of each left
     * outer join into 'N' or 0. A team without penalty rows therefore keeps its laps and times and
     * gets out_flag 'N'. For example, a racing time of 5,400,000 with 20 penalty seconds gives
     * 5,420,000, and a fastest lap of 58,000 becomes 78,000.
     */
    String IM_MIXED_RESULTS = "( \n" +
            "select\n" +
            "       a.team_id,\n" +
            "       a.team_number,\n" +
            "       a.team_class,\n" +
            "       a.party_name,\n" +
            "       a.teamname,\n" +
            "       a.country_code,\n" +
            "       a.laps,\n" +
            "       a.laps - sum(nvl(pl.laps,0.0)) laps_in,\n" +
            "       (a.racing_time+sum(nvl(ps.seconds,0))*1000) racing_time,\n" +
            "       a.last_booking,\n" +
            "       r.start_date,\n" +
            "       a.last_lap_time,\n" +
            "       (a.fastest_lap_time+sum(nvl(ps.seconds,0))*1000) fastest_lap_time,\n" +
            "       a.avg_lap_time,\n" +
            "       trim(case when sum(nvl(pl.laps,0)) <> 0 then replace(cast(sum(nvl(pl.laps,0)) as float),'.',',') || 'Rnd. ' else ' ' end || case when sum(nvl(ps.seconds,0)) <> 0 then sum(nvl(ps.seconds,0)) || 'sec ' else ' ' end)  penalty,\n" +
            "       a.finished_flag,\n" +
            "       max(nvl(po.out_flag,'N')) out_flag,\n" +
            "       a.event_id,\n" +
            "       a.race_id\n" +
            "from\n" +
            "(\n" +
            "  select t.team_id,\n" +
            "         t.team_number,\n" +
            "         t.team_class,\n" +
            "         tl.party_name,\n" +
            "         t.teamname,\n" +
            "         tl.country_code,\n" +
            "         tl.box_offset,\n" +
            "         count(1) laps,\n" +
            "         max(l.booking_time) last_booking,\n" +
            "         (\n" +
            "           select top 1 lap_time\n" +
            "           from im_laps l1\n" +
            "           where l1.start_flag = 'N'\n" +
            "             and l1.status_flag='A'\n" +
            "             and l1.race_id = l.race_id\n" +
            "             and l1.team_id = l.team_id\n" +
            "          order by l1.booking_time desc\n" +
            "         ) last_lap_time,\n" +
            "         min(l.lap_time) fastest_lap_time,\n" +
            "         avg(l.lap_time) avg_lap_time,\n" +
            "         l.event_id,\n" +
            "         l.race_id,\n" +
            "         sum(l.lap_time) racing_time,\n" +
            "         t.finished_flag\n" +
            "  from jexa.im_laps l\n" +
            "  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
            "  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
            "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n" +
            ") a join jexa.races r on a.race_id = r.race_id\n" +
            "  left outer join (select team_id, max(nvl(out_flag,'N')) out_flag from jexa.penalties_out group by team_id) po on a.team_id = po.team_id\n" +
            "  left outer join (select team_id, sum(nvl(seconds,0)) seconds from jexa.penalties_second group by team_id) ps on a.team_id = ps.team_id\n" +
            "  left outer join (select team_id, sum(nvl(laps,0.0)) laps from jexa.penalties_lap group by team_id) pl on a.team_id = pl.team_id\n" +
            "group by a.team_id,\n" +
            "         a.team_number,\n" +
            "         a.team_class,\n" +
            "         a.party_name,\n" +
            "         a.teamname" +
            ")";
}
