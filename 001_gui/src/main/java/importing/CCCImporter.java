/*
 * Imports a race event into the database in three stages. A semicolon-separated enrolment list is
 * loaded into a freshly recreated jexa.xcc table, the fixed-width starter files listed in
 * classes.xls become teams and parties, and the fixed-width lap files e1.txt to e3.txt become
 * manual bookings. importData fixes the order: importXCC must run first, because createXCCTable
 * prepares the statements that matchMemberNumber uses for every party. Each message goes both to
 * the ImportManager and to last.log under PATH, and progress is reported through
 * setProcessedCount.
 */
package importing;

import data.ManualBooking;
import data.Party;
import data.Race;
import data.Team;

import gui.manager.ImportManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import util.Config;
import util.Nvl;
import util.ReaderFactory;

/**
 * Importer for CCC-Events.
 *
 */
public class CCCImporter extends Importer
{
	// PATH should end with a file separator!
	public final static String PATH = "./Import/CCC/";
	/**
	 * Read by importXCC; unlike the other input files it is not under PATH.
	 */
	public final static String XCC_FILE = "./Einschreibung/xcc.csv";
	public final static String LINE0 = "";
	public final static String LINE1 = "===========================================================================";
	public final static String LINE2 = "---------------------------------------------------------------------------";
	
	/**
	 * Receives every output line through println.
	 */
	private ImportManager manager;
	
	/**
	 * These three statements stay null until createXCCTable runs, so matchMemberNumber only works
	 * after importXCC has started.
	 */
	private PreparedStatement pstmtXCCIns=null;
	private PreparedStatement pstmtXCCMatch=null;
	private PreparedStatement pstmtXCCMatchSoundex=null;
	
	/**
	 * Create this Importer
	 * @param manager ImportManager to use
	 */
	public CCCImporter(ImportManager manager)
	{
		this.manager=manager;
		// The log is emptied once per instance, so repeated importData calls on the same instance
		// append to one last.log.
		clearLog();
	}
	
	/*
	 * (non-Javadoc)
	 * @see importing.Importer#importData()
	 */
	public void importData()
	{
		setFinished(false);
		logger.debug("Starting CCC Data Import");
		isCancelled=false;
		try
		{
			// If importXCC throws, importFiles is skipped and the message reaches the catch below.
			importXCC();
			importFiles();
		}
		catch(Exception e)
		{
			println(e.getMessage());
			logger.error(e.getMessage(),e);
			
		}
		finally
		{
			// Committing in finally keeps every row written before a failure.
			globals.getDBConn().commit();
			setFinished(true);
		}
	}
	
	/**
	 * Get number of rows to import. No maximum is known, so a
	 * fixed value is returned.
	 * @returns Number of rows to import
	 */
	protected int getMaxRows()
	{
		//no max known, use default
		return 100;
	}
	
	/*
	 * Create table for Einschreibeliste in database
	 */
	private void createXCCTable() throws Exception
	{
		String sql;
		println(LINE1);
		println("Erstelle Tabelle für Einschreibeliste ...");
		// Every run discards the previous enrolment list.
		globals.getDBConn().exec("drop table jexa.xcc if exists");
		sql="create cached table jexa.xcc\n" +
			"(\n" +
			" member_number varchar(30),\n" +
			" team_class varchar(10),\n" +
			" team_name varchar(200),\n" +
			" first_name varchar(200),\n" +
			" last_name varchar(200),\n" +
			" date_of_birth date,\n" +
			" street varchar(200),\n" +
			" postal_code varchar(200),\n" +
			" city varchar(200),\n" +
			" vehicle_brand varchar(200),\n" +
			" vehicle_model varchar(200)\n" +
			")";
		globals.getDBConn().exec(sql);
		println("Tabelle für Einschreibeliste erfolgreich erstellt.");
		println("Indiziere Einschreibeliste ...");
		// Because of this unique index, a repeated member number makes the insert throw, which
		// ends the enrolment import at that row.
		globals.getDBConn().exec("create unique index jexa.xcc_u1 on jexa.xcc (member_number asc)");
		println("Einschreibeliste erfolreich indiziert.");
		sql="insert into jexa.xcc\n" +
			"(member_number, team_class, team_name, first_name, last_name, date_of_birth, " +
			"street, postal_code, city, vehicle_brand, vehicle_model)\n" +
			"values(?,?,?,?,?,?,?,?,?,?,?)";
		pstmtXCCIns=globals.getDBConn().getConn().prepareStatement(sql);
		// Each of the two given names must equal the first or the last name, ignoring case, so a
		// swapped first/last order still matches.
		sql="select member_number " +
			"from jexa.xcc " +
			"where team_class=? and (upper(?) in (upper(first_name),upper(last_name)) and upper(?) in (upper(first_name),upper(last_name)))";
		pstmtXCCMatch=globals.getDBConn().getConn().prepareStatement(sql);
		// Same test on soundex codes, used by matchMemberNumber only when the exact query finds
		// nothing.
		sql="select member_number " +
			"from jexa.xcc " +
			"where team_class=? and (soundex(upper(?)) in (soundex(upper(first_name)),soundex(upper(last_name))) " +
			"and soundex(upper(?)) in (soundex(upper(first_name)),soundex(upper(last_name))))";
		pstmtXCCMatchSoundex=globals.getDBConn().getConn().prepareStatement(sql);
		println(LINE0);
	}
	
	/*
	 * Import Einschreibeliste
	 */
	private void importXCC() throws Exception
	{
		BufferedReader r=null;
		String line;
		String teamClass;
		String memberNumber;
		Date dateOfBirth;
		java.util.Date parsedDate;
		int rows=0;
		int c,i,k;
		StringTokenizer st;
		Vector<String> v;
		File FileIn;
		
		try
		{
			createXCCTable();
			println(LINE1);
			println("Importiere Einschreibeliste: " + XCC_FILE);
			FileIn = new File(XCC_FILE);
			r=ReaderFactory.getReader(FileIn);
			while((line=r.readLine())!=null)
			{
				// replace all empty fields with <space>
				line=line.replaceAll(";", " ; ");
				st = new StringTokenizer(line,";",false);
				v = new Vector<String>();
				i=0;
				while(st.hasMoreElements())
				{
					v.add(((String)st.nextElement()).trim());
					i++;
				}
				// add empty strings if last field(s) are empty
				for(k=i;k<27;k++)
				{
					v.add("");
				}
				// The member number is the tenth field (index 9).
				memberNumber = v.get(9);
				
				// Skip "GCC_Nr" as well as membership numbers without a known prefix
				if(!memberNumber.equalsIgnoreCase("GCC_Nr") &&  
						(memberNumber.startsWith("ACC") ||
						 memberNumber.startsWith("CCC") || 
						 memberNumber.startsWith("GCC") ||
						 memberNumber.startsWith("ICC") ||
						 memberNumber.startsWith("WCS")
						)
				   )
				{
					teamClass = matchClassXCC(memberNumber);
					// c tracks the parameter position, 1 to 11, in the column order of the insert
					// statement.
					c=0;
					c++;pstmtXCCIns.setString(c, memberNumber);
					c++;pstmtXCCIns.setString(c, teamClass);
					// Fields 6, 12 and 11 go to team name, first name and last name.
					c++;pstmtXCCIns.setString(c, v.get(6));
					c++;pstmtXCCIns.setString(c, v.get(12));
					c++;pstmtXCCIns.setString(c, v.get(11));
					// c is advanced before the try so both the parsed and the null branch bind
					// parameter 6.
					c++;
					try
					{
						// A birth date that fails to parse is stored as null after its message is
						// printed; the row is still inserted.
						SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
						parsedDate = sdf.parse(v.get(13));
						dateOfBirth = new Date(parsedDate.getTime());
						pstmtXCCIns.setDate(c, dateOfBirth);
					}
					catch(Exception e)
					{
						//Could not parse date
						println(e.getMessage());
						pstmtXCCIns.setNull(c, Types.DATE);
					}
						
					c++;pstmtXCCIns.setString(c, v.get(14));
					c++;pstmtXCCIns.setString(c, v.get(15));
					c++;pstmtXCCIns.setString(c, v.get(16));
					// Fields 25 and 26 hold vehicle brand and model.
					c++;pstmtXCCIns.setString(c, v.get(25));
					c++;pstmtXCCIns.setString(c, v.get(26));
					pstmtXCCIns.execute();
					rows++;
				}
			}
			
		}
		catch(Exception e)
		{
			// Any failure, including a missing file, is rethrown with only its message.
			throw new Exception("Fehler beim Importieren der Einschreibeliste: " + e.getMessage());
		}
		finally
		{
			// The row count is printed and committed even when the loop failed part way.
			globals.getDBConn().commit();
			println(rows + " Zeilen der Einschreibeliste importiert");
			println(LINE0);
			setProcessedCount(33);
			try
			{
				// r is still null if the failure came before the reader was opened; the empty
				// catch absorbs that.
				r.close();
			}
			catch(Exception e)
			{
				//nothing
			}
		}
			
	}
	
	/*
	 * Extract the class from a membership number (the part after the last '-').
	 */
	private String matchClassXCC(String memberNumber)
	{
		String match;
		// Example: "ABC-12345" has pos 3 and length 9, and 3<4 gives "12"; "ABC-1234" gives 3<3
		// false and "1". Without a '-', pos is -1, and "CCC1234" gives "CC". A number ending in
		// '-' makes substring throw, which ends the enrolment import.
		int pos = memberNumber.lastIndexOf("-");
		
		// More than five characters after the last '-' -> take two characters as class
		if (pos<memberNumber.length()-5)
		{
			match = memberNumber.substring(pos + 1, pos + 3);
		}
		// otherwise take one character as class
		else
		{
			match = memberNumber.substring(pos + 1, pos + 2);
		}
		if (match.equals("8"))
		{
			match = "8";
		}
		return match;
	}
	
	/*
	 * Import teams and laptimes from files.
	 * This method reads classes.xls, the starter files listed there
	 * and the lap files e1.txt, e2.txt and e3.txt
	 */
	private void importFiles() throws Exception
	{
		File file;
		POIFSFileSystem fs;
		HSSFWorkbook wb;
		HSSFSheet sheet;
		int rownum;
		String teamClass;
		String raceNumber;
		String fileName;
		int teamCount=0;
		
		println("Lese Klassen-Information aus classes.xls ...");
		file = new File(PATH + "classes.xls");
		fs = new POIFSFileSystem(new FileInputStream(file));
		wb = new HSSFWorkbook(fs);
		// If no sheet has this name, getSheet returns null and getValueAt yields "" for every
		// cell, so no teams are created.
		sheet = wb.getSheet("classes");
		// Row 0 is treated as a header; blank rows do not stop the scan.
		for(rownum=1;rownum<32000;rownum++)
		{
			teamClass=getValueAt(sheet,rownum,0);
			raceNumber=getValueAt(sheet,rownum,1);
			// Column 2 names the starter file relative to PATH.
			fileName=PATH + getValueAt(sheet,rownum,2);
			if(!Nvl.nvl(teamClass,"").isEmpty())
			{
				// A missing starter file throws out of this loop and skips the remaining classes
				// and all lap files.
				teamCount+=importTeamClassFile(teamClass,raceNumber,new File(fileName));
			}
		}
		println(teamCount + " Team(s) angelegt.");
		setProcessedCount(66);
		// The lap files are read in race order; a missing one throws and skips the rest.
		importLaptimeFile("1");
		setProcessedCount(77);
		importLaptimeFile("2");
		setProcessedCount(88);
		importLaptimeFile("3");
		setProcessedCount(99);
	}
	
	/*
	 * Try to find fitting MemberNumber for team and party names
	 */
	private String matchMemberNumber(String teamNumber, String teamClass, String firstName, String lastName) throws Exception
	{
		// Stays "" when nothing matches; ambiguous results are also reset to "" at the end.
		String memberNumber="";
		ResultSet rs;
		int hits;
		
		// try to find exact matching, exactly one name must match in each field
		pstmtXCCMatch.clearParameters();
		pstmtXCCMatch.setString(1,teamClass);
		pstmtXCCMatch.setString(2,firstName);
		pstmtXCCMatch.setString(3,lastName);
		rs = pstmtXCCMatch.executeQuery();
		hits=0;
		while(rs.next())
		{
			hits++;
			// On the second hit the first number is printed as well, so the log lists every
			// candidate.
			if(hits>1)
			{
				if(hits==2)
				{
					println("Startnummer " + teamNumber +
						": Es wurden mehrere passende Einschreibenummern gefunden: " +
						memberNumber + " (" + (hits-1) + ")");
				}
				memberNumber=rs.getString(1);
				println("Startnummer " + teamNumber +
					": Es wurden mehrere passende Einschreibenummern gefunden: " +
					memberNumber + " (" + hits + ")");
			}
			else
			{
				memberNumber=rs.getString(1);
			}
		}
		if(hits==1)
		{
			println("Startnummer " + teamNumber + ": Einschreibenummer gefunden (" + memberNumber + ")");
		}
		// try to find using soundex()
		if(hits==0)
		{
			pstmtXCCMatchSoundex.clearParameters();
			pstmtXCCMatchSoundex.setString(1,teamClass);
			pstmtXCCMatchSoundex.setString(2,firstName);
			pstmtXCCMatchSoundex.setString(3,lastName);
			rs = pstmtXCCMatchSoundex.executeQuery();
			hits=0;
			while(rs.next())
			{
				hits++;
				if(hits>1)
				{
					if(hits==2)
					{
						println("Startnummer " + teamNumber +
							": Es wurden phonetisch mehrere passende Einschreibenummern gefunden: " +
							memberNumber + " (" + (hits-1) + ")");
					}
					memberNumber=rs.getString(1);
					println("Startnummer " + teamNumber +
						": Es wurden phonetisch mehrere passende Einschreibenummern gefunden: " +
						memberNumber + " (" + hits + ")");
				}
				else
				{
					memberNumber=rs.getString(1);
				}
			}
			if(hits==1)
			{
				println("Startnummer " + teamNumber + ": Einschreibenummer phonetisch gefunden (" + memberNumber + ")");
			}
		}
		// Only a unique match is kept, so the party is never linked to a guessed member.
		if(hits>1)
		{
			memberNumber="";
		}
		return memberNumber;
	}
	
	/*
	 * Import teams and parties from text file
	 */
	private int importTeamClassFile(String teamClass, String raceNumber, File file) throws Exception
	{
		String line="";
		String partyName="";
		String teamNumber="";
		String teamName="";
		String location="";
		String vehicleBrand="";
		int teamCount=0;
		BufferedReader r;
		Config conf;
		Team team;
		Party party;
		Race race;
		int spacePos;
		
		println("Importiere Starterliste Klasse " + teamClass + ", Lauf " + raceNumber + ", Datei " + file.getName());
		// Opened before the try, so a missing file throws straight to importFiles.
		r = new BufferedReader(new FileReader(file));
		try
		{
		// Column positions come from format_starter.conf and are read again for each file.
		conf = new Config(PATH + "format_starter.conf");
		race = new Race(raceNumber);
		
		while((line=r.readLine())!=null)
		{
			// A line too short to hold a start number, such as an empty one, is skipped.
			if(line.length()<conf.getIntegerProperty("teamNumberEnd"))
				continue;
			// Only the start-number bounds are checked; a line too short for a later field throws
			// inside the inner try below.
			teamNumber=line.substring(conf.getIntegerProperty("teamNumberStart"),conf.getIntegerProperty("teamNumberEnd")).trim();
			
			if(!teamNumber.isEmpty())
			{
				try
				{
					team = new Team();
					team.setRaceID(race.getRaceID());
					team.setBoxNumber(0);
					team.setTeamClass(teamClass);
					// A non-numeric start number throws here; the catch logs it and the next line
					// is processed.
					team.setTeamNumber(Integer.parseInt(teamNumber));
					teamName=line.substring(conf.getIntegerProperty("teamNameStart"),conf.getIntegerProperty("teamNameEnd")).trim();
					team.setTeamName(teamName);
					team.setSponsor("");
					// If a later step throws, this team stays saved without a party and is not
					// counted.
					team.saveData(false);
					party = new Party();
					party.setTeamID(team.getTeamID());
					party.setPartyNumber(1);
					partyName=line.substring(conf.getIntegerProperty("partyNameStart"),conf.getIntegerProperty("partyNameEnd")).trim();
					// Example: "van Dijk Jan" gives last name "van Dijk" and first name "Jan"; a
					// single word becomes the last name with an empty first name.
					spacePos=partyName.lastIndexOf(' ');
					// Name is in format "last name first name"
					if(spacePos>-1)
					{
						party.setLastName(partyName.substring(0,spacePos));
						party.setFirstName(partyName.substring(spacePos+1));
					}
					else
					{
						party.setFirstName("");
						party.setLastName(partyName);
					}

					location=line.substring(conf.getIntegerProperty("locationStart"),conf.getIntegerProperty("locationEnd")).trim();
					party.setCity(location);
					vehicleBrand=line.substring(conf.getIntegerProperty("vehicleStart"),conf.getIntegerProperty("vehicleEnd")).trim();
					party.setVehicleBrand(vehicleBrand);
					// Matching uses the class of this starter file and the names just split.
					party.setMemberNumber(matchMemberNumber(teamNumber, teamClass, party.getFirstName(), party.getLastName()));
					party.saveData(false);
					teamCount++;
				}
				catch(Exception e)
				{
					println("Fehler beim Anlegen des Teams, Startnummer " + teamNumber);
					println(e.getMessage());
				}
			}
		}
		}
		finally
		{
			r.close();
		}
		println(LINE2);
		return teamCount;
	}
	
	/*
	 * Import laptimes from text file
	 */
	private void importLaptimeFile(String raceNumber) throws Exception
	{
		BufferedReader r;
		String line;
		String teamNumber;
		String lapTime;
		Config conf;
		Race race;
		ManualBooking booking;
		int bookingCount=0;
		long bookingTime=0;
		long startTime;
		HashMap lastBookings;
		
		println("Starte Anlage der Buchungen für Lauf " + raceNumber + " ...");
		println(LINE2);
		// The file name is built from the race number, e.g. "2" reads e2.txt.
		r = new BufferedReader(new FileReader(new File(PATH + "e" + raceNumber + ".txt")));
		try
		{
		// Column positions come from format_laps.conf.
		conf = new Config(PATH + "format_laps.conf");
		race = new Race(raceNumber);
		startTime = race.getStartDate().getTime();
		// Keyed by the trimmed start number and created per file, so each race starts from its own
		// start time.
		lastBookings = new HashMap();
		while((line=r.readLine())!=null)
		{
			// lap times have format hh:mm:ss,SSS
			// A line too short to hold a start number, such as an empty one, is skipped.
			if(line.length()<conf.getIntegerProperty("teamNumberEnd"))
				continue;
			teamNumber=line.substring(conf.getIntegerProperty("teamNumberStart"),conf.getIntegerProperty("teamNumberEnd")).trim();
			// A '.' separator becomes ',' so that convertTimeToMillis finds the milliseconds.
			lapTime=line.substring(conf.getIntegerProperty("lapTimeStart"),conf.getIntegerProperty("lapTimeEnd")).replace('.', ',').trim();
			booking = new ManualBooking();
			// Booking time is the previous booking time of the team plus the lap time
			bookingTime=0;
			// Lap times accumulate, so a team's lines must appear in lap order. Example: start
			// 10:00:00, laps "00:05:00,000" and "00:04:30,500" give bookings at 10:05:00 and
			// 10:09:30.500.
			if(lastBookings.containsKey(teamNumber))
			{
				bookingTime=((ManualBooking)lastBookings.get(teamNumber)).getBookingTime().getTime()+convertTimeToMillis(lapTime);
			}
			else
			{
				// First lap -> use startTime + lapTime
				bookingTime=startTime+convertTimeToMillis(lapTime);
			}
			// The start number string is the booking token.
			booking.setToken(teamNumber);
			booking.setBookingTime(new Timestamp(bookingTime));
			booking.saveData(false);
			bookingCount++;
			// Replacing the entry makes the next lap of this team add to this booking time.
			lastBookings.put(teamNumber, booking);
		}
		}
		finally
		{
			r.close();
		}
		println(bookingCount + " Buchungen angelegt.");
		println(LINE0);
	}
	
	
	/*
	 * Convert String time "hh:mm:ss,SSS" to milliseconds
	 */
	public static long convertTimeToMillis(String time)
	{
		// Example: "01:02:03,456" gives h=1, then time "02:03,456", m=2, s=3 and millis=456,
		// returning 3723456. Seconds must be exactly two digits, the digits after ',' are taken as
		// a plain integer (",5" is 5 ms), and a time without ',' throws NumberFormatException.
		int h=Integer.parseInt(time.substring(0,time.indexOf(':')));
		time=time.substring(time.indexOf(':')+1);
		int m=Integer.parseInt(time.substring(0,time.indexOf(':')));
		int s=Integer.parseInt(time.substring(time.indexOf(':')+1,time.indexOf(':')+3));
		int millis=Integer.parseInt(time.substring(time.indexOf(',')+1));
		return (h*60*60*1000)+(m*60*1000)+s*1000+millis;
	}
	
	/*
	 * Get String-Data in Cell at given position
	 */
	private String getValueAt(HSSFSheet sheet, int row, int col)
	{
	    try
	    {
		    // A missing row or cell throws NullPointerException, which the catch turns into "".
		    if(sheet.getRow(row).getCell((short)col).getCellType()==HSSFCell.CELL_TYPE_STRING)
		    {
		    	return sheet.getRow(row).getCell((short)col).getRichStringCellValue().getString();
		    }
		    else if(sheet.getRow(row).getCell((short)col).getCellType()==HSSFCell.CELL_TYPE_NUMERIC)
		    {
		    	// Numbers are truncated to int, so 3.0 becomes "3" and 2.7 becomes "2"; other cell
		    	// types give "".
		    	return new Double(sheet.getRow(row).getCell((short)col).getNumericCellValue()).intValue() + "";
		    }
		    else
		    {
		    	return "";
		    }
	    }
	    catch(NullPointerException npe)
	    {
	    	return "";
	    }
	}
	
	/**
	 * Output a line to the import manager and the logfile
	 * @param s String to write
	 */
	public void println(String s)
	{
		// Every message reaches both the screen and last.log.
		manager.println(s);
		printlog(s);
	}
	
	/**
	 * Clear the logfile for this import operation
	 */
	public void clearLog()
	{
		try
		{
			// Opening in overwrite mode and writing nothing empties the log; failures are only
			// logged.
			BufferedWriter w = new BufferedWriter(new FileWriter(PATH + "last.log", false));
			w.write("");
			w.close();
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Write s to logfile
	 * @param s
	 */
	public void printlog(String s)
	{
		try
		{
			// The file is opened in append mode and closed for each line, so lines written before
			// an abort stay in the log.
			BufferedWriter w = new BufferedWriter(new FileWriter(PATH + "last.log", true));
			w.write(s);
			w.write('\n');
			w.close();
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
		}
	}
}
