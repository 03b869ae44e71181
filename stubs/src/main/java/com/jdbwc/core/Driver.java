/*
 * Stand-in for the JDBWC driver (JDBC over HTTP to the public results web service), which no
 * registry serves. Its only caller gets its connection data from the licence, which always
 * refuses, so this driver accepts jdbc:jdbwc: URLs but reaches no service: connect fails.
 */
package com.jdbwc.core;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    throw new SQLException("JDBWC stand-in: the web service at " + info.getProperty("url") + " cannot be reached");
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:jdbwc:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 0;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
