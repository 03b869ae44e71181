/*
 * Prints what the display database holds. It prints a header line, then the first class and the
 * one after it. Then it prints one line per result row, in place order, with place, number, name,
 * laps, time, deficit and the lap list.
 */
package example;

import util.DBConnection;
import util.Globals;
import util.Headers;
import util.Laps;
import util.Place;
import util.ResultList;
import util.TeamClass;

/**
 * Example of the live-results page's reading side: prints what the program exported into the
 * display database (HSQLDB on localhost, database xdb) through this library.
 */
public class DisplayExample
{
  public static void main(String[] args) throws Exception
  {
    DBConnection db = new DBConnection();
    db.openConnection();
    // Registers the connection globally so that the static reads of Headers, TeamClass, Laps and
    // DBConnection use it.
    Globals.setDBConnection(db);
    Headers headers = new Headers();
    System.out.println("Lauf " + headers.getRaceNumber() + " - " + headers.getEventDescription()
        + " (" + headers.getResultMode() + "), Laufzeit " + headers.getRunningTime());
    // An empty argument asks for the first class, which the test shows as the class of the first
    // result row.
    String teamClass = TeamClass.getTeamClass("");
    System.out.println("Klasse " + teamClass + ", danach " + TeamClass.getNextTeamClass(teamClass));
    ResultList results = new ResultList(DBConnection.execResultSet("select * from results order by place"));
    // ResultList rows are numbered from 1 to getCount, so the loop starts at 1.
    for (int row = 1; row <= results.getCount(); row++)
    {
      // team_number must hold an integer text, or parseInt throws NumberFormatException.
      int teamNumber = Integer.parseInt(results.getValue(row, "team_number"));
      // getPlace gets the row index as well as the stored place; a stored 999 turns into the text
      // AdW.
      System.out.println(Place.getPlace(results.getValue(row, "place"), row) + ". " + teamNumber + " "
          + results.getValue(row, "last_name1") + " " + results.getValue(row, "laps") + " Rd. "
          + results.getValue(row, "running_time") + " " + results.getValue(row, "deficit")
          + "  Runden: " + Laps.getLaps(teamNumber, results.getValue(row, "fastest_lap"), headers.getShowLaps()));
    }
    db.closeConnection();
  }
}
