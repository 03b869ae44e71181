/*
 * Checks JxMath's conversions between milliseconds and time texts, its minute addition and its
 * deficit texts against fixed values.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

public class JxMathTest
{
  @Test
  public void timeTextsRoundTrip()
  {
    assertEquals("00:01:23,456", JxMath.convertMillisToTime(83456));
    // 90005000 ms is 25 h 0 min 5 s, so the hours go past 24; false drops the milliseconds part.
    assertEquals("25:00:05", JxMath.convertMillisToTime(90005000L, false));
    assertEquals(83456, JxMath.convertTimeToMillis("00:01:23,456"));
    // A short text counts from the right, so 2:05, is 125000 ms; the digit after the comma is
    // tenths, so ,3 adds 300 ms.
    assertEquals(125000, JxMath.convertTimeToMillis("2:05,"));
    assertEquals(125300, JxMath.convertTimeToMillis("2:05,3"));
    assertEquals(new Timestamp(180000), JxMath.DateAddMinute(new Timestamp(0), 3));
  }

  @Test
  public void deficitInLapsOrTime()
  {
    // When the laps differ the text counts laps, with Runden for more than one and 10.5 - 8 shown
    // as 2. With equal laps it shows the 1500 ms gap, cut to whole seconds when true.
    assertEquals("+1 Runde", JxMath.calcDeficit(9, 500000, 10, 400000, true));
    assertEquals("+2 Runden", JxMath.calcDeficit(8, 500000, 10.5, 400000, false));
    assertEquals("+00:00:01", JxMath.calcDeficit(10, 401500, 10, 400000, true));
    assertEquals("+00:00:01,500", JxMath.calcDeficit(10, 401500, 10, 400000, false));
  }
}
