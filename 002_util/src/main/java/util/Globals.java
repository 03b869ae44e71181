/*
 * Holds process-wide static settings: the shared DBConnection, the loaded Headers and whether team
 * classes are cycled. They are plain static fields, so the last setter call wins for every caller.
 */
package util;

public class Globals
{
	public static final String FILENAME = "index.jsp";
	
	/**
	 * Defaults to true; when false, TeamClass.getNextTeamClass returns its argument unchanged.
	 */
	private static boolean loopTeamClasses = true;
	private static DBConnection db = null;
	private static Headers headers = null;
	
	public static void setDBConnection(DBConnection _db)
	{
		db = _db;
	}
	
	public static DBConnection getDBConnection()
	{
		return db;
	}
	
	public static Headers getHeaders()
	{
		return headers;
	}
	
	public static void setHeaders(Headers _headers)
	{
		headers = _headers;
	}
	
	public static void setLoopTeamClasses(boolean _loopTeamClasses)
	{
		loopTeamClasses = _loopTeamClasses;
	}
	
	public static boolean isLoopTeamClasses()
	{
		return loopTeamClasses;
	}
}
