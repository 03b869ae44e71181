/*
 * Builds the fastest-lap ranking for one race. initQuery sets SQL that takes each team's quickest
 * valid lap and adds its penalty seconds to it, then sorts teams with out_flag 'N' ahead of those
 * with 'Y' and by that time. initColumns maps the result aliases to German table headers.
 * fillDeficit then reads classes and lap times back out of the loaded rows, in that order, to
 * write each team's gap to its leader. With no rows loaded, or no race with a nonzero id, it
 * writes nothing.
 */
package data.model;

import data.LeaderInfo;

import java.util.Hashtable;

import util.JDBCConnection;
import util.JxMath;

public class FastestLapResultListModel extends ResultListModel{

	public FastestLapResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}
	/**
	 * Only the race id is a ? placeholder; the class list from getTeamClasses is spliced straight
	 * into the IN clause text. Penalty seconds are scaled by 1000 before being added to the best
	 * lap. For example, a best lap of 61000 with penalty_sec 5 comes out as 66000, with penalty
	 * text "5sec".
	 */
	@Override
		protected void initQuery(){
		String teamClassesString = getTeamClasses();
		// Only laps with start_flag 'N' and status_flag 'A' count toward min(lap_time). out_flag
		// is the max over penalties_out and defaults to 'N'. place is 999 for out teams and 0
		// otherwise. deficit is a blank placeholder that fillDeficit fills in. membership_flag is
		// 'N' only when all four member numbers are null or blank.
		query = "select team_id,\n" +
				"       case when out_flag = 'Y' then 999 else 0 end as place,\n" +
				"       team_number,\n" +
				"       team_class,\n" +
				"       country_code1 as nation,\n" +
				"       party_name,\n" +
				"       teamname,\n" +
				"       lap_time,\n" +
				"       ' ' as deficit,\n" +
				"       penalty,\n" +
						  "       out_flag,\n" +
						   "       case when trim(ifnull(member_number1,'')) = ''" +
       		                "              and trim(ifnull(member_number2,'')) = ''" +
       		                "              and trim(ifnull(member_number3,'')) = ''" +
       		                "              and trim(ifnull(member_number4,'')) = '' then 'N' else 'Y' end membership_flag\n" +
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
				"         t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
				"         t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
				"         t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
				"         t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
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
				") a)\n" +
				"where race_id = ?\n" +
				"  and team_class in ("+ teamClassesString + ")\n" +
				"order by nvl(out_flag,'N'), lap_time";
	}
	/**
	 * The first argument is the alias from the query: nation is country_code1 and deficit is the
	 * blank placeholder. fillDeficit finds its columns through getColumnIndex with these same
	 * keys.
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
		this.addColumn("lap_time","Rundenzeit");
		this.addColumn("deficit","Rückstand");
		this.addColumn("penalty","Strafe");
		this.addColumn("out_flag", "AdW");
		this.addColumn("membership_flag", "M");
	}

	/**
	 * The model's row order is taken as the ranking, so this relies on the query's sort. Every
	 * team is compared on a single lap, so laps is 1 for both the leader and the current row.
	 */
	@Override
	protected void fillDeficit(){
		if(this.getRowCount() > 0 && race != null && race.getRaceID() != 0){

			// Holds one leader per team class, plus the key "ALL" for the overall leader. It is
			// local, so leaders from an earlier load never carry over.
			Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();

			int colIdDeficit = this.getColumnIndex("deficit");
			int colIdLapTime = this.getColumnIndex("lap_time");
			int colIdTeamClass = this.getColumnIndex("team_class");
			
			int lapsCurrent = 0;
			long runningTimeCurrent =0L;
			
			String deficit = "";
			String classDeficit = "";
			// fill class and overall deficits
			for(int row = 0;row < this.getRowCount();row++){
				String teamClass =  (String) this.getValueAt(row, colIdTeamClass);
				// Rows arrive sorted by out_flag and then lap time. So unless a class holds only
				// out teams, its first row is the fastest team in that class with out_flag 'N'.
				// That row gets an empty class deficit.
				if(!leaderInfos.containsKey(teamClass)){
					// first row of this class becomes the class leader
					leaderInfos.put(teamClass, new LeaderInfo(teamClass, 1.0, getLongValueAt(row,colIdLapTime)));
					classDeficit = "";
				}else{
					// get lead info and calculate for this laptime
					lapsCurrent = 1;
					runningTimeCurrent = getLongValueAt(row,colIdLapTime);
					// The class comparison passes race.isRunning() as the last argument, while the
					// overall comparison below always passes true.
					classDeficit = JxMath.calcDeficit(lapsCurrent,
							runningTimeCurrent,
							leaderInfos.get(teamClass).getLaps(),
							leaderInfos.get(teamClass).getRunningTime(),
							race.isRunning());
				}
				// set deficit into model
				this.setValueAt(classDeficit,row,colIdDeficit);
				
				// calculate overall deficit
				if(row == 0){
					// set first value as leader-information
					leaderInfos.put("ALL", new LeaderInfo("ALL", 1.0, getLongValueAt(row,colIdLapTime)));
					deficit = "";
				}else{
					// get lead info and calculate for this laptime
					lapsCurrent = 1;
					runningTimeCurrent = getLongValueAt(row,colIdLapTime);
					// Example: if row 0 has 62000, "ALL" holds 1.0 laps and 62000. A later row at
					// 63500 is then passed as 1 lap and 63500 against those values.
					deficit = JxMath.calcDeficit(lapsCurrent,
							runningTimeCurrent,
							leaderInfos.get("ALL").getLaps(),
							leaderInfos.get("ALL").getRunningTime(),
							true);
				}
				// The class result and the overall result both go into the deficit column, the
				// overall one second. So the overall value is what stays in the cell.
				this.setValueAt(deficit,row,colIdDeficit);
			}
			
		}
	}
}
