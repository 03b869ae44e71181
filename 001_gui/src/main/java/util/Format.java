package util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Kümmert sich um das Formatieren von Objekten und Strings
 */
public class Format {
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String LONG_TIME_FORMAT = "HH:mm:ss,SSS";
	public static final String DATETIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;
	public static final String LONG_DATETIME_FORMAT = DATE_FORMAT + " " + LONG_TIME_FORMAT;

	/**
	 * Formatiert ein Date-Objekt mittels dem angegebenen Formatierungsstring
	 * @param time
	 * @param format Formatierungsstring
	 * @return String
	 */
	public static String format(Date time, String format) {
		// Any failure, including a null date, yields null here, while formatTimestamp yields an
		// empty string.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			String datum = formatter.format(time);
			return datum;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formatiert ein Date-Objekt als Datum
	 * @param date
	 * @return String
	 */
	public static String formatDate(Date date) {
		return format(date, DATE_FORMAT);
	}

	/**
	 * Formatiert ein Date-Objekt als Zeit
	 * @param time
	 * @return String
	 */
	public static String formatTime(Date time) {
		return format(time, TIME_FORMAT);
	}

	/**
	 * Formatiert ein Date-Objekt als Zeit mit Millisekunden
	 * @param time
	 * @return String
	 */
	public static String formatLongTime(Date time) {
		return format(time, LONG_TIME_FORMAT);
	}

	/**
	 * Formatiert einen Timestamp als Datum mit Zeit
	 * @param ts
	 * @return String
	 */
	public static String formatDateTime(Timestamp ts) {
		return Format.formatTimestamp(ts, DATETIME_FORMAT);
	}

	/**
	 * Formatiert einen Timestamp im langen Format
	 * @param ts
	 * @return String
	 */
	public static String formatLongDateTime(Timestamp ts) {
		return Format.formatTimestamp(ts, LONG_DATETIME_FORMAT);
	}

	/**
	 * Formatiert einen Timestamp mittels dem angegebenen Formatierungsstring
	 * @param time
	 * @param format
	 * @return String
	 */
	public static String formatTimestamp(Timestamp time, String format) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			return formatter.format(time);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Formatiert eine Fließkommazahl
	 * @param value
	 * @return String
	 */
	public static String formatDecimal(Double value) {
		// Prints at most six fraction digits and drops trailing zeros, so 2.50 gives "2.5" and 1.0
		// gives "1". The decimal separator comes from the default locale.
		return formatDecimal(value, "0.######");
	}

	/**
	 * Formatiert eine Fließkommazahl mit einem anderen Formatierungs-String
	 * @param value
	 * @param format
	 * @return String
	 */
	public static String formatDecimal(Double value, String format) {
		DecimalFormat formatter = new DecimalFormat(format);
		return formatter.format(value);
	}

	/**
	 * Wandelt einen String in eine Fließkommazahl um; schlägt das fehl,
	 * werden Punkt und Komma vertauscht und erneut geparst
	 * @param value
	 * @return Double
	 */
	public static Double parseDecimal(String value) {
		Double d = null;
		try {
			d = Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			value = value.replace(".","\t");
			value = value.replace(",",".");
			value = value.replace("\t",",");
			d = Double.parseDouble(value);
		}
		return d;
	}

	/**
	 * Parsed ein Datum
	 * @param text
	 * @param format
	 * @return Date
	 * @throws ParseException
	 */
	public static Date parseDate(String text, String format) throws ParseException {
		if (!Nvl.nvl(text,"").isEmpty()) {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			return formatter.parse(text);
		}
		return null;
	}

	/**
	 * Ergänzt ein unvollständige Datumsangabe zu einer vollständigen Datumsangabe (TT.MM.JJJJ)
	 * @param Date
	 * @return String
	 */
	public static String completeDate(String Date) {
		return completeDate(Date,false);
	}

	/**
	 * Ergänzt ein unvollständige Datumsangabe zu einer vollständigen Datumsangabe (TT.MM.JJJJ)
	 * @param Date
	 * @param DateofBirthCorrection - Der Indikator <code>DateofBirthCorrection</code> verhindert, dass z.B. die Eingabe "010101" zum Jahr 2001 interpretiert wird!!
	 * @return String
	 */
	public static String completeDate(String Date, boolean DateofBirthCorrection) {
		String Date1=Date;
		GregorianCalendar now = new GregorianCalendar();
		String Century;
		if(DateofBirthCorrection){
		  Century="" + (now.get(Calendar.YEAR)-100);
		  Century=Century.substring(0, 2);
		}else{
			Century="" + now.get(Calendar.YEAR);
			Century=Century.substring(0, 2);
		}

		if (Date1.length() == 8 && Date1.matches("[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]")) {
			// XXXXXXXX --> XX.XX.XXXX
			Date1= Date1.substring(0, 2) + "."+ Date1.substring(2, 4) + "." + Date1.substring(4);
		}
		if (Date1.length() == 8 && Date1.matches("[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]")) {
			// XX.XX.XX --> XX.XX.XXXX
		    Date1= Date1.substring(0, 6) + Century + Date1.substring(6);
		}
		if (Date1.length() == 7 && Date1.matches("[0-9]\\.[0-9][0-9]\\.[0-9][0-9]")) {
			// X.XX.XX --> X.XX.XXXX
		    Date1= Date1.substring(0, 5) + Century + Date1.substring(5);
		}
		if (Date1.length() == 7 && Date1.matches("[0-9][0-9]\\.[0-9]\\.[0-9][0-9]")) {
			// XX.X.XX --> XX.X.XXXX
		    Date1= Date1.substring(0, 5) + Century + Date1.substring(5);
		}
		if (Date1.length() == 6 && Date1.matches("[0-9]\\.[0-9]\\.[0-9][0-9]")) {
			// X.X.XX --> X.X.XXXX
		    Date1= Date1.substring(0, 4) + Century + Date1.substring(4);
		}

		if (Date1.length() == 6 && Date1.matches("[0-9][0-9][0-9][0-9][0-9][0-9]")) {
			// XXXXXX --> XX.XX.XXXX
			Date1= Date1.substring(0, 2) + "."+ Date1.substring(2, 4) + "." + Century + Date1.substring(4);
		}


		if (Date1.length() == 6 && Date1.matches("[0-9][0-9]\\.[0-9][0-9]\\.")) {
			// XX.XX. --> XX.XX.XXXX
			Date1 += now.get(Calendar.YEAR);
		}
		if (Date1.length() == 5 && Date1.matches("[0-9]\\.[0-9][0-9]\\.")) {
			// X.XX. --> X.XX.XXXX
			Date1 += now.get(Calendar.YEAR);
		}
		if (Date1.length() == 5 && Date1.matches("[0-9][0-9]\\.[0-9]\\.")) {
			// XX.X. --> XX.X.XXXX
			Date1 += now.get(Calendar.YEAR);
		}
		if (Date1.length() == 4 && Date1.matches("[0-9]\\.[0-9]\\.")) {
			// X.X. --> X.X.XXXX
			Date1 += now.get(Calendar.YEAR);
		}
		if (Date1.length() == 5 && Date1.matches("[0-9][0-9]\\.[0-9][0-9]")) {
			// XX.XX --> XX.XX.XXXX
			Date1 += "." + now.get(Calendar.YEAR);
		}
		if (Date1.length() == 4 && Date1.matches("[0-9][0-9][0-9][0-9]")) {
			// XXXX --> XX.XX.XXXX
			Date1= Date1.substring(0, 2) + "."+ Date1.substring(2) + "." + now.get(Calendar.YEAR);
		}
		if (Date1.length() == 4 && Date1.matches("[0-9]\\.[0-9][0-9]")) {
			// X.XX --> X.XX.XXXX
			Date1 += "." + now.get(Calendar.YEAR);
		}
		if (Date1.length() == 4 && Date1.matches("[0-9][0-9]\\.[0-9]")) {
			// XX.X --> XX.X.XXXX
			Date1 += "." + now.get(Calendar.YEAR);
		}
		if (Date1.length() == 3 && Date1.matches("[0-9]\\.[0-9]")) {
			// X.X --> X.X.XXXX
			Date1 += "." + now.get(Calendar.YEAR);
		}
		// Parsing is lenient and uses the default-locale date format, so out-of-range parts roll
		// over, e.g. 31.02.2023 becomes 03.03.2023. Any text that still does not parse is returned
		// exactly as given.
		try {
			DateFormat df = DateFormat.getDateInstance();
			df.setLenient(true);
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
			Date d = df.parse(Date1);
			return formatter.format(d);
		} catch (ParseException e) {
			return Date;
		}
	}

	/**
	 * Pads to the 23 characters of the pattern, so a trailing ".5" reads as 500 ms, not 5 ms.
	 */
	public static Date parseH2Date(String date) throws ParseException {
		int index = date.lastIndexOf(".");
		StringBuffer sb = new StringBuffer(date);
		// Millisekunden auf drei Stellen mit Nullen auffüllen
		for (int i = date.length(); i < 23; i++) {
			sb.append("0");
		}
		return parseDate(sb.toString(),"yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * Ergänzt eine unvollständige Zeitangabe zu einer vollständigen Zeitangabe (hh:mm:ss)
	 * @param time
	 * @return String
	 */
	public static String completeTime(String time) {
		String Time=time;
		try {
			if (Time.length() == 6 && Time.matches("[0-2][0-9][0-9][0-9][0-9][0-9]")) {
				// XXXXXX --> XX:XX:XX
				Time = Time.substring(0, 2) + ":" + Time.substring(2, 4)+ ":" + Time.substring(4);
			}
			if (Time.length() == 5 && Time.matches("[0-2][0-9]:[0-9][0-9]")) {
				// XX:XX --> XX:XX:XX
				Time = Time + ":00";
			}
			if (Time.length() == 4 && Time.matches("[0-2][0-9][0-9][0-9]")) {
				// XXXX --> XX:XX:XX
				Time = Time.substring(0, 2) + ":" + Time.substring(2)
						+ ":00";
			}
			// A single-digit hour gets a leading zero, e.g. "9:30" becomes "09:30:00".
			if (Time.length() == 4 && Time.matches("[0-9]:[0-9][0-9]")) {
				// X:XX --> XX:XX:XX
				Time = "0" + Time + ":00";
			}
			if (Time.length() == 4 && Time.matches("[0-2][0-9]:[0-9]")) {
				// XX:X --> XX:X:XX
				Time = Time + ":00";
			}
			if (Time.length() == 3 && Time.matches("[0-9]:[0-9]")) {
				// X:X --> X:X:XX
				Time = Time + ":00";
			}
			if (Time.length() == 2 && Time.matches("[0-2][0-9]")) {
				// XX --> XX:XX:XX
				Time = Time + ":00:00";
			}
			if (Time.length() == 1 && Time.matches("[0-9]")) {
				// X --> XX:XX:XX
				Time = "0" + Time + ":00:00";
			}

			DateFormat df = DateFormat.getTimeInstance();
			df.setLenient(true);
			SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
			return formatter.format(df.parse(Time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * Prints "100".
	 */
	public static void main(String[] args) {
		try {
			System.out.println(rpad("1", '0', 3));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fügt einem String links einen Char solange hinzu, bis der String die angegebene Länge hat
	 * @param input
	 * @param padding
	 * @param length
	 * @return String
	 */
	public static String lpad(String input, char padding, int length) {
		for (int i = input.length(); i < length; i++) {
			input = padding + input;
		}
		return input;
	}

	/**
	 * Fügt einem String rechts einen Char solange hinzu, bis der String die angegebene Länge hat
	 * @param input
	 * @param padding
	 * @param length
	 * @return String
	 */
	public static String rpad(String input, char padding, int length) {
		for (int i = input.length(); i < length; i++) {
			input = input + padding;
		}
		return input;
	}

	/**
	 * Wandelt einen Integer-Wert in eine Hex-Darstellung um
	 * @param n
	 * @return String
	 */
	public static String toHex(int n) {
		if (n < 0) {
			n = 256 + n;
		}
		return Integer.toHexString(n).toUpperCase();
	}
}
