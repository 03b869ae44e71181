/*
 * Holds a leader's standing as team class, lap count and running time, with laps as a double so
 * that fractional counts fit. The shorter constructor uses class ALL, and toString joins the
 * fields with pipes, for example ALL|12.0|3600000.
 */
package data;

public class LeaderInfo {
	private String teamClass;
	private double laps;
	private long runningTime;
		
	public LeaderInfo(double laps, long runningTime) {
        this("ALL", laps, runningTime);
	}

	public LeaderInfo(String teamClass, double laps, long runningTime) {
        this.teamClass = teamClass;
		this.laps = laps;
		this.runningTime = runningTime;
	}
	
	
	public String toString() {
		return this.teamClass + "|" +laps + "|" + runningTime;
	}
    
    public void setTeamClass(String teamClass) {
        this.teamClass = teamClass;
    }

    public String getTeamClass() {
        return teamClass;
    }
	
	public void setLaps(double laps) {
		this.laps = laps;
	}

	public double getLaps() {
		return laps;
	}
	
	public void setRunningTime(long runningTime) {
		this.runningTime = runningTime;
	}

	public long getRunningTime() {
		return runningTime;
	}
	
}
