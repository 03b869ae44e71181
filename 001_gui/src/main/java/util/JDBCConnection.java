/*
 * Declares what a database connection offers: opening, closing and checking it, committing or
 * rolling back, and running statements with or without a ResultSet, optionally committing or
 * reusing statements.
 */
package util;

import java.sql.Connection;
import java.sql.ResultSet;

public interface JDBCConnection 
{
	public Connection getConn();
	
	public void openConnection() throws Exception;

	public void closeConnection();

	public boolean isConnected();

	public void commit();

	public void rollback();

	public void exec(String sql) throws Exception;

	public void exec(String sql, boolean commit) throws Exception;

	public ResultSet execResultSet(String statement) throws Exception;

	public ResultSet execResultSet(String statement, boolean reuseStatements) throws Exception;
}
