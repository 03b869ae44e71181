/*
 * Computes points standings for one result definition. requery loads the definition named by the
 * parameter. For each of its up to three races, fillPlaces ranks the race through
 * RaceResultListModel, assigns consecutive places, looks up the points per place and rewrites that
 * race's mx_places rows. Only then does the inherited requery read the totals from mx_results with
 * the query built in initQuery. The two prepared statements are created once in the constructor
 * and reused for every inserted place.
 */
package data.model;

import data.Laps;
import data.MXResultDefinition;

import gui.element.list.common.JxTableParameter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import util.JDBCConnection;
import util.Nvl;

public class MXResultListModel extends ResultListModel
{
    public static final String COL_POINTS1 = "points1";
    public static final String COL_POINTS2 = "points2";
    public static final String COL_POINTS3 = "points3";
    public static final String COL_POINTS_ALL = "points_all";

    /**
     * Set by requery before the places are filled; initQuery and fillPlaces both read it.
     */
    private MXResultDefinition resultDefinition;
    private PreparedStatement insert;
    private PreparedStatement queryPoints;
    
    public MXResultListModel(JDBCConnection dbConn)
    {
        super(dbConn);
        prepareStatements();
    }

    public void requery()
    {
        try
        {
        	int resultDefinitionID = parameter.getSimpleInterValue();
        	
        	logger.debug("Definition-ID: " + resultDefinitionID);
        
        	resultDefinition = new MXResultDefinition(resultDefinitionID);
        	
        	// All three races are refreshed before super.requery, so the standings are read after
        	// mx_places has been rewritten; a race id of 0 or below leaves that slot's rows
        	// untouched.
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

    protected void initQuery()
    {
        // Before any definition is loaded, the class in-list holds only '0'.
        String teamClassesString = "'0'";
        
        if (resultDefinition != null) teamClassesString = getTeamClasses(resultDefinition.getTeamClasses());
        
    	// Teams without positive total points are left out. Ties on points_all are broken by race
    	// 3 points, then race 2, then race 1, with a missing value sorting as -1. place is a fixed
    	// 0 in every row.
    	query = "select team_id as team_id,\n" +
    			"       0 as place,\n" +
    			"       team_number as team_number,\n" +
    	        "       team_class as team_class,\n" +
    	        "       country_code1 nation,\n" +
    	        "       party_name as party_name,\n" +
    	        "       teamname as teamname,\n" +
    	        "       points1 as points1,\n" +
    	        "       points2 as points2,\n" +
    	        "       points3 as points3,\n" +
    	        "       points_all points_all\n" +
                "from mx_results\n" +
    	        "where definition_id = ?\n" +
    	        "  and team_class in (" + teamClassesString + ")\n" +
    	        "  and points_all > 0\n" +
    	        "order by nvl(points_all,-1) desc, nvl(points3,-1) desc, nvl(points2,-1) desc, nvl(points1,-1) desc";
    }

    /**
     * A failure here is rethrown unchecked, so the model cannot be built without both statements.
     */
    private void prepareStatements()
    {
        try
        {
        	insert = dbConn.getConn().prepareStatement("insert into mx_places (definition_id, race_id, team_number, place, team_class, laps, laps_in, racing_time, points) values (?,?,?,?,?,?,?,?,?)"); 
        	queryPoints = dbConn.getConn().prepareStatement("select p.points from mx_points p where p.point_type_id = ? and p.place= ? ");
        	
        }
        catch (Exception e)
        {
            e.printStackTrace();
        	throw new RuntimeException(e);
        }

    }
    
    
    protected void initColumns()
    {
		addColumn(COL_TEAM_ID, COL_TEAM_ID);
		addColumn(COL_PLACE, "Platz");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		addColumn(COL_TEAM_CLASS, "Kl.");
		addColumn(COL_NATION, "Nat.");
		addColumn(COL_PARTY_NAME, "Teilnehmer");
		addColumn(COL_TEAMNAME, "Team");
		addColumn(COL_POINTS1, "Pkt. 1");
		addColumn(COL_POINTS2, "Pkt. 2");
		addColumn(COL_POINTS3, "Pkt. 3");
		addColumn(COL_POINTS_ALL, "Gesamt");
    }
        
    /**
     * Left empty: this table has no deficit columns.
     */
    protected void fillDeficit()
	{
	}
  
    private void fillPlaces(int raceID) throws Exception
    {
    	logger.debug("Fülle Zwischenspeicher für Rennergebnis, raceID: " + raceID);
    	
    	// The laps are loaded on every call, before the race id is checked.
    	Laps laps = new Laps("FINAL");
    	laps.fillLaps(raceID);
    	
	   	if (raceID > 0) 
     	{
	   	    try
	     	{ 
	   	    	RaceResultListModel raceResultListModel = new RaceResultListModel(dbConn);
	   	    	JxTableParameter raceResultParameter = JxTableParameter.createSimple(raceID);
	   	    	// The definition's team classes become the second parameter of the race result
	   	    	// query.
	   	    	raceResultParameter.setValue(1,resultDefinition.getTeamClasses());
	   	    	
	   	    	raceResultListModel.setParameter(raceResultParameter);
	   	    	raceResultListModel.requery(); 
	   	    	
	   	    	// Old places for this race and definition are deleted first, so a rerun replaces
	   	    	// them instead of adding duplicates; the delete and the inserts are committed
	   	    	// together below.
	   	    	dbConn.exec("delete from mx_places where race_id = " + raceID + " and definition_id = " + resultDefinition.getDefinitionID());
	       		int place = 0;
	       		int points = 0;
	       		for (int i=0; i < raceResultListModel.getRowCount(); i++)
	       		{
	       			// Rows without a class and rows flagged out are skipped and use up no place,
	       			// so places stay consecutive: with A in, B out and C in, A gets place 1 and C
	       			// gets place 2.
	       			if(!Nvl.nvl((String)raceResultListModel.getValueAt(i,COL_TEAM_CLASS),"NULL").equals("NULL"))
	       			{
	       				if (Nvl.nvl((String)raceResultListModel.getValueAt(i,COL_OUT),"N").equals("N"))
	       				{
	       					place++;
	       					
	       					insert.clearParameters();
	       					insert.setInt(1,resultDefinition.getDefinitionID());
	       					insert.setInt(2,raceID);
	       					insert.setInt(3,raceResultListModel.getIntegerValueAt(i,COL_TEAM_NUMBER));
	       					insert.setInt(4,place);
	       					insert.setString(5,(String)raceResultListModel.getValueAt(i,COL_TEAM_CLASS));
	       					insert.setInt(6,raceResultListModel.getIntegerValueAt(i, COL_LAPS));
	       					insert.setDouble(7,raceResultListModel.getDoubleValueAt(i, COL_LAPS_IN));
	       					insert.setLong(8,raceResultListModel.getLongValueAt(i, COL_RACING_TIME));
	       					
	       					queryPoints.clearParameters();
	       					queryPoints.setInt(1,resultDefinition.getPointTypeID());
	       					queryPoints.setInt(2, place);
	       					ResultSet rs = queryPoints.executeQuery();
	       					
	       					// A place with no mx_points row for this point type scores 0, e.g.
	       					// 11th place when the scheme lists only ten places.
	       					if (rs.next())
	       					{
	       						points = rs.getInt(1);
	       					}
	       					else
	       					{
	       						points = 0;
	       					}
	       					
	       					insert.setInt(9,points);
	       					insert.executeUpdate();
	       				}
	       			}

	       		}
	       		// Committed only after every place is inserted; on any failure, rollback is called
	       		// and the exception is rethrown.
	       		dbConn.commit();
	     	} 
	   	    catch (Exception e)
           {
	   	    	dbConn.rollback();
	   	    	e.printStackTrace();
	   	    	throw e;
          } 
     	}
    }
  
}
