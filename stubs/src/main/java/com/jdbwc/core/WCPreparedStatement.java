/*
 * Stand-in for the JDBWC driver's prepared statement (see Driver): a PreparedStatement that
 * gives its SQL with the bound values filled in, for sending as one batch.
 */
package com.jdbwc.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface WCPreparedStatement extends PreparedStatement
{
  String getBindedQuery() throws SQLException;
}
