/*
 * Builds the mixed ranking for one race and a class pattern. The query counts each team's valid
 * laps and subtracts penalty laps to get credited laps. It adds penalty seconds to both the total
 * racing time and the fastest lap. Teams are sorted with out_flag 'N' first, then by credited laps
 * descending, then by fastest lap. fillDeficit walks the rows in that order and compares each team
 * with its class leader and the overall leader, using credited laps and the penalized fastest lap.
 */
package data.model;

import data.LeaderInfo;

import java.util.Hashtable;

import util.JDBCConnection;
import util.JxMath;

public class IMMixedResultListModel extends IMResultListModel{

	public IMMixedResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}
	/**
	 * race_id is bound first, then a LIKE pattern for team_class. Each penalty table is
	 * pre-grouped to one row per team, so the left joins do not multiply a team's row, and nvl
	 * turns a missing penalty into 0. Example: 12 valid laps, 2 penalty laps, 10 penalty seconds
	 * and a racing time of 900000 give laps 12, laps_in 10.0 and racing_time 910000. The fastest
	 * lap also gets +10000. avg_lap and last_lap stay raw.
	 */
	@Override
		protected void initQuery(){
		// The penalty text joins a lap part and a seconds part, each with a trailing space, and
		// trim strips the outer blanks. replace swaps the decimal point in the lap count for a
		// comma before "Rnd.". laps_in is cast to double, which matches the getDoubleValueAt reads
		// in fillDeficit.
		query = "select team_id as team_id,\n" +
                "     case when out_flag = 'Y' then 999 else 0 end as place,\n" +
	            "     team_number as team_number,\n" +
	            "     team_class as team_class,\n" +
	            "     country_code as nation,\n" +
	            "     party_name as party_name,\n" +
	            "     teamname as teamname,\n" +
	            "     laps laps,\n" +
	            "     cast(laps_in as double) laps_in,\n" +
	            "     racing_time as racing_time,\n" +
	            "     fastest_lap_time as fastest_lap,\n" +
	            "     ' ' as deficit,\n" +
	            "     ' ' as class_deficit,\n" +
	            "     last_lap_time as last_lap,\n" +
	            "     avg_lap_time as avg_lap,\n" +
	            "     finished_flag as finished_flag,\n" +
	            "     penalty as penalty\n" +
	            ",     out_flag as out_flag\n" +
	            "from ( \n" +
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
	            "  left outer join (select team_id, max(out_flag) out_flag from jexa.penalties_out group by team_id) po on a.team_id = po.team_id\n" +
	            "  left outer join (select team_id, sum(seconds) seconds from jexa.penalties_second group by team_id) ps on a.team_id = ps.team_id\n" +
	            "  left outer join (select team_id, sum(laps) laps from jexa.penalties_lap group by team_id) pl on a.team_id = pl.team_id\n" +
	            "group by a.team_id,\n" +
	            "         a.team_number,\n" +
	            "         a.team_class,\n" +
	            "         a.party_name,\n" +
	            "         a.teamname)\n" +
	            "where race_id = ?\n" +
	            "  and team_class like ?\n" +
	            "order by nvl(out_flag,'N'), laps_in desc, fastest_lap_time";
		}
		/**
		 * laps is the raw count of valid laps and laps_in is the count after lap penalties. The
		 * keys match the query aliases that fillDeficit looks up.
		 */
		@Override
		protected void initColumns(){
		this.addColumn("team_id", "team_id");
		this.addColumn("place","Platz");
		this.addColumn("team_number","Start-Nr.");
		this.addColumn("team_class","Kl.");
		this.addColumn("nation","Nat.");
		this.addColumn("party_name","Teilnehmer");
		this.addColumn("teamname","Team");
		this.addColumn("laps","Rnd.");
		this.addColumn("laps_in","gew.");
		this.addColumn("racing_time","Fahrzeit");
		this.addColumn("fastest_lap","Zeit");
		this.addColumn("deficit","Rückstand");
		this.addColumn("class_deficit","Rückstand Klasse");
		this.addColumn("last_lap","letzte Rnd.");
		this.addColumn("avg_lap","Schnitt");
		this.addColumn("finished_flag","Ziel");
		this.addColumn("penalty","Strafe");
		this.addColumn("out_flag", "AdW");
	}
		/**
		 * The guard here needs a race id greater than zero, not just nonzero. Each leader stores
		 * its laps_in and its fastest_lap value.
		 */
		@Override
		protected void fillDeficit(){
			if(this.getRowCount() > 0 && race != null && race.getRaceID() > 0){

				Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();

				int colIdDeficit = this.getColumnIndex("deficit");
				int colIdClassDeficit = this.getColumnIndex("class_deficit");
				int colIdLaps = this.getColumnIndex("laps_in");
				int colIdTeamClass = this.getColumnIndex("team_class");
				// This index points at fastest_lap, so the time compared is the penalized fastest
				// lap, not racing_time.
				int colIdRunningTime = this.getColumnIndex("fastest_lap");
				
				// This is a double because laps_in can be fractional once lap penalties are
				// subtracted.
				double lapsCurrent = 0;
				long runningTimeCurrent =0L;
				
				String deficit = "";
				String classDeficit = "";
				// fill class and overall deficits
				for(int row = 0;row < this.getRowCount();row++){
					
					String teamClass =  (String) this.getValueAt(row, colIdTeamClass);
					if(!leaderInfos.containsKey(teamClass)){
						// first row of this class becomes the class leader
						leaderInfos.put(teamClass, new LeaderInfo(teamClass, getDoubleValueAt(row,colIdLaps), getLongValueAt(row,colIdRunningTime)));
						classDeficit = "";
					}else{
						// get lead info and calculate for this laptime
						lapsCurrent = getDoubleValueAt(row,colIdLaps);
						runningTimeCurrent = getLongValueAt(row,colIdRunningTime);
						// Example: a class leader with 10.0 laps and 61000, and this row with 9.5
						// laps and 60000, gives calcDeficit(9.5, 60000, 10.0, 61000,
						// race.isRunning()).
						classDeficit = JxMath.calcDeficit(lapsCurrent,
								runningTimeCurrent,
								leaderInfos.get(teamClass).getLaps(),
								leaderInfos.get(teamClass).getRunningTime(),
								race.isRunning());
					}
					
					// set deficit into model
					this.setValueAt(classDeficit,row,colIdClassDeficit);
					
					// calculate overall deficit
					if(row == 0){
						// set first value as leader-information
						leaderInfos.put("ALL", new LeaderInfo("ALL", getDoubleValueAt(row,colIdLaps), getLongValueAt(row,colIdRunningTime)));
						deficit = "";
					}else{
						// get lead info and calculate for this laptime
						lapsCurrent = getDoubleValueAt(row,colIdLaps);
						runningTimeCurrent = getLongValueAt(row,colIdRunningTime);
						// The overall gap also passes race.isRunning() here. Row 0 is the overall
						// leader because it has the most credited laps among teams not out.
						deficit = JxMath.calcDeficit(lapsCurrent,
								runningTimeCurrent,
								leaderInfos.get("ALL").getLaps(),
								leaderInfos.get("ALL").getRunningTime(),
								race.isRunning());
					}
					// The overall gap goes to deficit and the class gap to class_deficit, so both
					// values stay in the row.
					this.setValueAt(deficit,row,colIdDeficit);
				}
				
			}
		}	
}
