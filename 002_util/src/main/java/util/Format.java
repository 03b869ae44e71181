/*
 * Formats and parses dates, timestamps and times with fixed day.month.year and 24-hour patterns,
 * and expands short typed dates and times into full ones. completeDate and completeTime run a
 * chain of length-and-pattern checks in which one rewrite can feed a later check, then parse
 * leniently and reformat; on a parse failure they hand back the input unchanged. String padding
 * and hex output sit alongside.
 */
package util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Format
{
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String LONG_TIME_FORMAT = TIME_FORMAT + ",SSS";
	public static final String DATETIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;
	public static final String LONG_DATETIME_FORMAT = DATE_FORMAT + " " + LONG_TIME_FORMAT;
	
	/**
	 * Any formatting failure, such as a null date or an invalid pattern, yields null here, whereas
	 * formatTimestamp yields an empty string.
	 */
	public static String format(Date d, String format)
	{
		try
		{
			return new SimpleDateFormat(format).format(d);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String formatDate(Date d)
	{
		return format(d, DATE_FORMAT);
	}

	public static String formatTime(Date d)
	{
		return format(d, TIME_FORMAT);
	}
	
	public static String formatLongTime(Date d)
	{
		return format(d, LONG_TIME_FORMAT);
	}
	
	public static String formatDateTime(Timestamp t)
	{
		return formatTimestamp(t, DATETIME_FORMAT);
	}
	
	public static String formatLongDateTime(Timestamp t)
	{
		return formatTimestamp(t, LONG_DATETIME_FORMAT);
	}
	
	public static String formatTimestamp(Timestamp t, String format)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(t);
		}
		catch (Exception e)
		{
			// Failures give an empty string, unlike format, which gives null.
			return "";
		}
	}
	
	/**
	 * Null or empty text returns null; other text that does not fit the pattern throws
	 * ParseException to the caller.
	 */
	public static Date parseDate(String text, String format) throws ParseException
	{
		if (!Nvl.nvl(text, "").equals(""))
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(text);
		}
		else
		{
			return null;
		}
	}
		
	public static String completeDate(String date)
	{
		return completeDate(date, false);
	}
	
	public static String completeDate(String date, boolean DateofBirthCorrection)
	{
		String Date1 = date;
		GregorianCalendar cal;
		String Century;
		cal = new GregorianCalendar();
		cal.setTime(new Date());
		if (DateofBirthCorrection)
		{
			// The prefix is the first two digits of the current year, or of the year 100 years
			// earlier with the correction, so in a year 20xx "01.01.40" becomes "01.01.2040", or
			// "01.01.1940" with the correction.
			Century = ((cal.get(Calendar.YEAR) - 100) + "").substring(0, 2);
		}
		else
		{
			Century = (cal.get(Calendar.YEAR) + "").substring(0, 2);
		}
		try
		{
			// Each check tests the current length, so the order decides which rewrite applies:
			// "01011940" becomes "01.01.1940" (10 chars) and matches nothing later, while
			// "01.01.40" skips this check and gets its century in the next one.
			if (Date1.length() == 8)
			{
				// Datum ohne Delimiter, 01011940
				if (Date1.matches("[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]"))
					Date1 = Date1.substring(0, 2) + "." + Date1.substring(2, 4) + "." + Date1.substring(4);
			}
			if (Date1.length() == 8)
			{
				// 2-stelliges Jahr, 01.01.40
				if (Date1.matches("[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]"))
					Date1 = Date1.substring(0, 6) + Century + Date1.substring(6);
			}

			if (Date1.length() == 7)
			{
				// 1-stelliger Kalendertag, 1.01.40
				if (Date1.matches("[0-9]\\.[0-9][0-9]\\.[0-9][0-9]"))
					Date1 = Date1.substring(0, 5) + Century + Date1.substring(5);
			}
			if (Date1.length() == 7)
			{
				// 1-stelliger Monat, 01.1.40
				if (Date1.matches("[0-9][0-9]\\.[0-9]\\.[0-9][0-9]"))
					Date1 = Date1.substring(0, 5) + Century + Date1.substring(5);
			}
			// Here "1.1.40" becomes "1.1.2040"; at length 8 it matches no later check and is
			// padded to "01.01.2040" by the final reformat.
			if (Date1.length() == 6)
			{
				// 1-stelliger Kalendertag+Monat, 1.1.40
				if (Date1.matches("[0-9]\\.[0-9]\\.[0-9][0-9]"))
					Date1 = Date1.substring(0, 4) + Century + Date1.substring(4);
			}
			// "010140" fails the dotted check above and becomes "01.01.2040" here.
			if (Date1.length() == 6)
			{
				// Datum ohne Delimiter und 2-stelliges Jahr, 010140
				if (Date1.matches("[0-9][0-9][0-9][0-9][0-9][0-9]"))
					Date1 = Date1.substring(0, 2) + "." + Date1.substring(2, 4) + "." + Century + Date1.substring(4);
			}

			// Dates without a year take the current full year, so "24.12." gets the current year
			// appended.
			if (Date1.length() == 6)
			{
				// Ohne Jahreszahl
				if (Date1.matches("[0-9][0-9]\\.[0-9][0-9]\\."))
					Date1 = Date1 + cal.get(Calendar.YEAR);
			}
			if (Date1.length() == 5)
			{
				// 1-stelliger Kalendertag, ohne Jahreszahl
				if (Date1.matches("[0-9]\\.[0-9][0-9]\\."))
					Date1 = Date1 + cal.get(Calendar.YEAR);
			}
			if (Date1.length() == 5)
			{
				// 1-stelliger Monat, ohne Jahreszahl
				if (Date1.matches("[0-9][0-9]\\.[0-9]\\."))
					Date1 = Date1 + cal.get(Calendar.YEAR);
			}
			if (Date1.length() == 4)
			{
				// 1-stelliger Kalendertag+Monat, ohne Jahreszahl
				if (Date1.matches("[0-9]\\.[0-9]\\."))
					Date1 = Date1 + cal.get(Calendar.YEAR);
			}
			// "24.12" gets the missing dot plus the year, and the bare "2412" below becomes
			// "24.12." plus the year.
			if (Date1.length() == 5)
			{
				// Ohne abschließenden Punkt, ohne Jahreszahl
				if (Date1.matches("[0-9][0-9]\\.[0-9][0-9]"))
					Date1 = Date1 + "." + cal.get(Calendar.YEAR);
			}
			if (Date1.length() == 4)
			{
				// Ohne Punkt, ohne Jahreszahl
				if (Date1.matches("[0-9][0-9][0-9][0-9]"))
					Date1 = Date1.substring(0, 2) + "." + Date1.substring(2) + "." + cal.get(Calendar.YEAR);
			}
			if (Date1.length() == 4)
			{
				// Ohne 'führende' 0, ohne Jahreszahl
				if (Date1.matches("[0-9]\\.[0-9][0-9]"))
					Date1 = Date1 + "." + cal.get(Calendar.YEAR);
			}
			if (Date1.length() == 4)
			{
				// Ohne 'führende' 0, ohne Jahreszahl
				if (Date1.matches("[0-9][0-9]\\.[0-9]"))
					Date1 = Date1 + "." + cal.get(Calendar.YEAR);
			}
			// Shortest accepted form: "1.5" becomes "1.5." followed by the current year.
			if (Date1.length() == 3)
			{
				// Ohne 'führende' 0, ohne Jahreszahl
				if (Date1.matches("[0-9]\\.[0-9]"))
					Date1 = Date1 + "." + cal.get(Calendar.YEAR);
			}
		
			// Parsing uses the dotted day.month.year format leniently, so out-of-range days or
			// months roll over. If that format rejects the input, the ParseException returns
			// the input.
			DateFormat df = new SimpleDateFormat(DATE_FORMAT);
			df.setLenient(true);
	
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			Date d = df.parse(Date1);
			// The output always has two-digit day and month, so "1.1.2040" comes back as
			// "01.01.2040".
			return sdf.format(d);
		}
		catch (ParseException e)
		{
			// Returns the caller's original text, not the partly rewritten one.
			return date;
		}
	}
	
	/**
	 * Pads with zeros to 23 characters, the length of "yyyy-MM-dd HH:mm:ss.SSS", so a value ending
	 * in ":00.5" becomes ":00.500" and is read as 500 milliseconds.
	 */
	public static Date parseH2Date(String date) throws ParseException
	{
		StringBuffer sb = new StringBuffer(date);
		
		for (int i=date.length();i<23;i++)
		{
			sb.append("0");
		}
		
		return parseDate(sb.toString(),"yyyy-MM-dd HH:mm:ss.SSS");
	}
		
	/**
	 * Expands short time input into HH:mm:ss through an ordered chain of length checks like
	 * completeDate. The result is parsed with the default locale's medium time format, so the
	 * accepted shape depends on the locale, and then reformatted; a parse failure returns the
	 * input unchanged.
	 */
	public static String completeTime(String time)
	{
		String Time = time;
		try
		{
			if (Time.length() == 6)
			{
				// The first hour digit must be 0 to 2, so "123456" becomes "12:34:56", while
				// "345678" is left for the final parse.
				if (Time.matches("[0-2][0-9][0-9][0-9][0-9][0-9]"))
					Time = Time.substring(0, 2) + ":" + Time.substring(2,4) + ":" + Time.substring(4);
			}
			if (Time.length() == 5)
			{
				if (Time.matches("[0-2][0-9]:[0-9][0-9]"))
					Time = Time + ":00";
			}
			if (Time.length() == 4)
			{
				if (Time.matches("[0-2][0-9][0-9][0-9]"))
					Time = Time.substring(0, 2) + ":" + Time.substring(2) + ":00";
			}
			// Einstellige Stunde bzw. einstellige Minute, ohne Sekunden
			if (Time.length() == 4)
			{
				// "9:30" gets a leading zero and seconds: "09:30:00".
				if (Time.matches("[0-9]:[0-9][0-9]"))
					Time = "0" + Time + ":00";
			}
			if (Time.length() == 4)
			{
				// "12:5" becomes "12:5:00"; the single-digit minute is kept as typed.
				if (Time.matches("[0-2][0-9]:[0-9]"))
					Time = Time + ":00";
			}

			if (Time.length() == 3)
			{
				if (Time.matches("[0-9]:[0-9]"))
					Time = Time + ":00";
			}
			if (Time.length() == 2)
			{
				if (Time.matches("[0-2][0-9]"))
					Time = Time + ":00:00";
			}
			if (Time.length() == 1)
			{
				if (Time.matches("[0-9]"))
					Time = "0" + Time + ":00:00";
			}
			DateFormat df = DateFormat.getTimeInstance();
			df.setLenient(true);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			return sdf.format(df.parse(Time));
		}
		catch (ParseException e)
		{
			return time;
		}
	}

	/**
	 * Prints rpad("1", '0', 3), which is "100".
	 */
	public static void main(String[] args)
	{
		try
		{
			System.out.println(Format.rpad("1", '0', 3));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Prepends padding one character at a time until the length is reached, so lpad("7", '0', 3)
	 * gives "007"; input already that long or longer is returned unchanged.
	 */
	public static String lpad(String input, char padding, int length)
	{
		for (int i=input.length();i<length;i++)
		{
			input = padding + input;
		}
		return input;
	}

	/**
	 * Appends instead of prepending, so rpad("7", '0', 3) gives "700".
	 */
	public static String rpad(String input, char padding, int length)
	{
		for (int i=input.length();i<length;i++)
		{
			input += padding;
		}
		return input;
	}

	/**
	 * Hex-Darstellung in Großbuchstaben. Negative Zahlen werden als
	 * Byte-Wert (256 + n) konvertiert.
	 */
	public static String toHex(int n)
	{
		// For example -1 becomes 255 and gives "FF"; there is no zero padding, so 10 gives "A".
		if (n < 0)
			n = 256 + n;
		String hex = Integer.toHexString(n).toUpperCase();
		return hex;
	}
}
