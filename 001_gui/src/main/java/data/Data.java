/*
 * Base of the table-backed objects: each subclass prepares its statements through the setters and
 * implements load, save, existence check and delete against them. The connection comes from the
 * Globals singleton on each call, and each instance holds its own five statements.
 */
package data;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

import util.DBConnection;
import util.Globals;

public abstract class Data implements Cloneable {

	protected Logger	logger		= Logger.getLogger(getClass());
	/**
	 * Initialized before the constructor body, so a subclass's prepareStatements can already reach
	 * the connection through globals.
	 */
	protected Globals	globals		= Globals.getInstance();
		
	
	private PreparedStatement ExistsStatement, QueryStatement, InsertStatement, UpdateStatement, DeleteStatement;
	
	public Data() throws Exception {
		// Runs before any subclass field initializer or constructor body, so a subclass's
		// prepareStatements sees its own fields at their default values.
		prepareStatements();
	}
	
	public abstract void requery() throws Exception;
	public abstract void saveData() throws Exception;
	public abstract void saveData(boolean commit) throws Exception;
	public abstract void checkExists() throws Exception;
	public abstract void deleteData() throws Exception;
	public abstract void deleteData(boolean commit) throws Exception;
	public abstract void prepareStatements() throws Exception;
	
	public void setExistsStatement(PreparedStatement existsStatement) {
		ExistsStatement = existsStatement;
	}

	public PreparedStatement getExistsStatement() {
		return ExistsStatement;
	}

	public void setQueryStatement(PreparedStatement queryStatement) {
		QueryStatement = queryStatement;
	}

	public PreparedStatement getQueryStatement() {
		return QueryStatement;
	}

	public void setInsertStatement(PreparedStatement insertStatement) {
		InsertStatement = insertStatement;
	}

	public PreparedStatement getInsertStatement() {
		return InsertStatement;
	}

	public void setUpdateStatement(PreparedStatement updateStatement) {
		UpdateStatement = updateStatement;
	}

	public PreparedStatement getUpdateStatement() {
		return UpdateStatement;
	}

	public void setDeleteStatement(PreparedStatement deleteStatement) {
		DeleteStatement = deleteStatement;
	}

	public PreparedStatement getDeleteStatement() {
		return DeleteStatement;
	}

	public Connection getConn(){
		return globals.getDBConn().getConn();
	}
	
	public DBConnection getDBConn(){
		return globals.getDBConn();
	}
}
