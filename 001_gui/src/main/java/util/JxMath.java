package util;

import java.sql.Timestamp;

/**
 * Zeitrechnungen: Millisekunden in Zeittexte (HH:mm:ss bzw. HH:mm:ss,SSS) und zurück,
 * Rückstände und Minutenaddition.
 */
public class JxMath
{
  /**
   * Millisekunden als HH:mm:ss,SSS (Stunden auch über 24).
   */
  public static String convertMillisToTime(long millis)
  {
    return convertMillisToTime(millis, true);
  }

  /**
   * Millisekunden als HH:mm:ss, mit showMillis als HH:mm:ss,SSS.
   */
  public static String convertMillisToTime(long millis, boolean showMillis)
  {
    String sign = millis < 0 ? "-" : "";
    millis = Math.abs(millis);
    long hours = millis / 3600000;
    long minutes = millis / 60000 % 60;
    long seconds = millis / 1000 % 60;
    String time = sign + Format.lpad(String.valueOf(hours), '0', 2) + ":"
        + Format.lpad(String.valueOf(minutes), '0', 2) + ":"
        + Format.lpad(String.valueOf(seconds), '0', 2);
    if (showMillis)
      time += "," + Format.lpad(String.valueOf(millis % 1000), '0', 3);
    return time;
  }

  /**
   * Liest einen Zeittext [[H:]m:]s[,f] (z. B. "2:05,3" oder "01:02:05,300") in Millisekunden.
   * Die Nachkommastellen sind Sekundenbruchteile.
   */
  public static long convertTimeToMillis(String time)
  {
    String[] parts = time.trim().split("[,.]", 2);
    long millis = 0;
    for (String part : parts[0].split(":"))
      millis = millis * 60 + (part.trim().isEmpty() ? 0 : Long.parseLong(part.trim()));
    millis *= 1000;
    if (parts.length > 1 && !parts[1].trim().isEmpty())
      millis += Long.parseLong(Format.rpad(parts[1].trim(), '0', 3).substring(0, 3));
    return millis;
  }

  /**
   * Rückstand gegenüber dem Führenden: bei weniger Runden die Rundenzahl ("+1 Runde",
   * "+2 Runden"), sonst die Zeitdifferenz; solange der Lauf läuft ohne Millisekunden.
   */
  public static String calcDeficit(double laps, long runningTime, double leaderLaps, long leaderRunningTime, boolean raceRunning)
  {
    long lapDiff = (long) Math.floor(leaderLaps - laps);
    if (lapDiff >= 1)
      return "+" + lapDiff + (lapDiff == 1 ? " Runde" : " Runden");
    return "+" + convertMillisToTime(Math.max(0, runningTime - leaderRunningTime), !raceRunning);
  }

  /**
   * Addiert Minuten auf einen Zeitstempel.
   */
  public static Timestamp DateAddMinute(Timestamp time, int minutes)
  {
    return new Timestamp(time.getTime() + minutes * 60000L);
  }
}
