/*
 * Keeps one JDBC connection to an HSQLDB server in a static field and runs SQL on it through
 * static helpers. openConnection must run before exec or execResultSet, and every instance shares
 * the connection it opens. Statement errors are swallowed unless the caller passes throwException.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBConnection
{
	/**
	 * Static, so opening from any instance replaces the connection used by all static calls.
	 */
	private static Connection conn = null;

	private final String ClassName = "DBConnection";
	private final String DBHost = "localhost/xdb";
	private final String DBUser = "sa";
	private final String DBPass = "";
	private final String DBSchema = "PUBLIC";

	public void openConnection() throws Exception
	{
		try
		{
			Class.forName("org.hsqldb.jdbcDriver");
			
			conn = DriverManager.getConnection("jdbc:hsqldb:hsql://" + DBHost, DBUser, DBPass);
			// With auto-commit off, changes made through exec persist only after a commit on
			// getConn().
			conn.setAutoCommit(false);
			// Goes through exec without throwException, so a failing SET SCHEMA is silently
			// ignored.
			exec("SET SCHEMA "+ DBSchema);
		}
		catch (Exception e)
		{
			throw new Exception(ClassName + ": Die Verbindung zur Datenbank konnte nicht hergestellt werden: " + e.getMessage());
		}
	}
	
	public Connection getConn()
	{
		return conn;
	}

	public static void exec(String sql) throws Exception
	{
		exec(sql, false);
	}

	public static void exec(String sql, boolean throwException) throws Exception
	{
		try
		{
			Statement stmt = conn.createStatement();
			try
			{
				stmt.execute(sql);
			}
			finally
			{
				stmt.close();
			}
		}
		catch (Exception e)
		{
			if (throwException)
			{
				throw e;
			}
		}
	}

	public static ResultSet execResultSet(String sql) throws Exception
	{
		return execResultSet(sql, false);
	}

	public static ResultSet execResultSet(String sql, boolean throwException) throws Exception
	{
		try
		{
			Statement stmt = conn.createStatement();
			// The statement closes itself once the returned result set is closed, so closing the
			// result set is the caller's job.
			stmt.closeOnCompletion();
			ResultSet rs = stmt.executeQuery(sql);
			return rs;
		}
		catch (Exception e)
		{
			if (throwException)
			{
				throw e;
			}
		}		
		// Reached only after a swallowed failure, so callers without throwException get null.
		return null;
	}

	public void closeConnection()
	{
		try
		{
			conn.close();
		}
		catch (Exception e)
		{
			// Verbindung war noch gar nicht aufgebaut...
		}
	}
}
