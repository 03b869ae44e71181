/*
 * Builds a fastest-lap ranking from im_laps for one race and a class pattern. The query takes each
 * team's best valid lap plus penalty seconds, along with its most recently booked lap, and sorts
 * by out_flag and then that best lap. fillDeficit walks the loaded rows in that order and fills
 * the class gap and the overall gap into separate columns.
 */
package data.model;

import data.LeaderInfo;

import java.util.Hashtable;

import util.JDBCConnection;
import util.JxMath;

public class IMFastestLapResultListModel extends IMResultListModel{

	public IMFastestLapResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}
	/**
	 * Keys are the query aliases. Here the class deficit and the overall deficit each get their
	 * own column, class_deficit and deficit, so both stay visible.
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
		this.addColumn("last_lap","letzte Rnd.");
		this.addColumn("lap_time","beste Runde");
		this.addColumn("deficit","Rückstand");
		this.addColumn("class_deficit","Rückstand Klasse");
		this.addColumn("penalty","Strafe");
		this.addColumn("out_flag", "AdW");
	}
		/**
		 * There are two placeholders: race_id first, then a LIKE pattern for team_class. Only the
		 * best lap gets penalty_sec*1000 added. last_lap is the raw time of the valid lap with the
		 * latest booking_time. out_flag needs no nvl in the final order by, because the inner
		 * subquery already defaults it to 'N'.
		 */
		@Override
		protected void initQuery(){
			query = "select team_id as team_id,\n" +
					"case when out_flag = 'Y' then 999 else 0 end as place,\n" +
					"team_number as team_number,\n" +
					"team_class as team_class,\n" +
					"country_code as nation,\n" +
					"party_name as party_name,\n" +
					"teamname as teamname,\n" +
					"last_lap_time as last_lap,\n" +
					"lap_time as lap_time,\n" +
					"' ' as deficit,\n" +
				    "' ' as class_deficit,\n" +
					"penalty as penalty,\n" +
					"out_flag as out_flag\n" +
				    "from (\n" +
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
					") a join jexa.races r on a.race_id = r.race_id\n" +
					")\n" +
					"where race_id = ?\n" +
					"  and team_class like ?\n" +
					"order by out_flag, lap_time";
		}
		/**
		 * There is no output unless rows are loaded and a race with a nonzero id is set. The
		 * leaders come from the query order: the first row of each class leads that class, and row
		 * 0 leads overall. Both sides are passed as a single lap.
		 */
		@Override
		protected void fillDeficit(){
			if(this.getRowCount() > 0 && race != null && race.getRaceID() != 0){

				Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();

				int colIdDeficit = this.getColumnIndex("deficit");
				int colIdClassDeficit = this.getColumnIndex("class_deficit");
				int colIdLapTime = this.getColumnIndex("lap_time");
				int colIdTeamClass = this.getColumnIndex("team_class");
				
				int lapsCurrent = 0;
				long runningTimeCurrent =0L;
				
				String deficit = "";
				String classDeficit = "";
				// fill class and overall deficits
				for(int row = 0;row < this.getRowCount();row++){
					
					String teamClass =  (String) this.getValueAt(row, colIdTeamClass);
					if(!leaderInfos.containsKey(teamClass)){
						// first row of this class becomes the class leader
						leaderInfos.put(teamClass, new LeaderInfo(teamClass, 1.0, getLongValueAt(row,colIdLapTime)));
						classDeficit = "";
					}else{
						// get lead info and calculate for this laptime
						lapsCurrent = 1;
						runningTimeCurrent = getLongValueAt(row,colIdLapTime);
						// The class gap passes race.isRunning(), while the overall gap below
						// always passes true. Example: a class leader at 61000 and this row at
						// 62500 are compared as 1 lap each.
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
						leaderInfos.put("ALL", new LeaderInfo("ALL", 1.0, getLongValueAt(row,colIdLapTime)));
						// The overall leader is row 0 whatever its class. Its empty overall
						// deficit is written below, next to its class entry.
						deficit = "";
					}else{
						// get lead info and calculate for this laptime
						lapsCurrent = 1;
						runningTimeCurrent = getLongValueAt(row,colIdLapTime);
						deficit = JxMath.calcDeficit(lapsCurrent,
								runningTimeCurrent,
								leaderInfos.get("ALL").getLaps(),
								leaderInfos.get("ALL").getRunningTime(),
								true);
					}
					// The overall gap goes to deficit and the class gap went to class_deficit, so
					// neither write overwrites the other.
					this.setValueAt(deficit,row,colIdDeficit);
				}
				
			}
		}	
}
