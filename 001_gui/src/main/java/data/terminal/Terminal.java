/*
 * Base class for booking terminals: subclasses supply the connection, raw command exchange, CRC,
 * clock and booking reads, and this class builds on them. Commands written as hex text become int
 * arrays of byte values, optionally extended with buildCRC's output, and go to sendCommand(int[]).
 * writeDateTime() uses the subclass's clock methods to set the terminal time with a measured delay
 * offset. Static helpers convert between signed bytes, unsigned ints and hex text, and logBooking
 * appends each booking to a shared log file.
 */
package data.terminal;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

import util.Config;

public abstract class Terminal  {
	
	public final static int SENSOR_STATUS_OFF = 0;
	public final static int SENSOR_STATUS_ON = 1;
	public final static int SENSOR_STATUS_ERROR = 2;

	// logging
	protected Logger logger = Logger.getLogger( getClass() );

	// configuration
	protected Config config;

	/**
	 * Returned as the live list by getReportedAlarms, so callers see and change this same object.
	 */
	protected ArrayList<String> reportedAlarms = new ArrayList<String>();

	// timing offset beim zeitabgleich
	private long timingOffset = 0;
	
	public abstract void openConnection() throws IOException;

	public abstract void closeConnection();

	public abstract int[] sendCommand( int[] Cmd ) throws IOException;

	public abstract int[] readResponse() throws IOException;

	public abstract int[] buildCRC(int[] Cmd);

	public abstract int getSensorStatus(int sensorNumber) throws IOException;

	public abstract void writeDateTime( long datetime ) throws IOException;

	public abstract long readDateTime() throws IOException;
	
	public abstract Vector<Booking> readNewBookings() throws IOException;
	

	/**
	 * Sends Cmd followed by buildCRC(Cmd); e.g. a 3-value command with a 2-value CRC goes out as 5
	 * values.
	 */
	public int[] sendCommandAddCRC(int[] Cmd) throws IOException {

		// crc
		int[] crc = buildCRC(Cmd);
		
		// crc anhängen
		int Cmd2[] = new int[Cmd.length + crc.length];
		
		for(int i = 0; i < Cmd.length; i++) {
			Cmd2[i] = Cmd[i];
		}
		for(int i = Cmd.length; i < Cmd.length + crc.length; i++) {
			Cmd2[i] = crc[ i - Cmd.length];
		}
		
		return sendCommand( Cmd2);
		
	}
	
	
	public int[] sendCommand(String sCmd)
		throws IOException {
		return sendCommand(sCmd, true);
	}
	
	
	/**
	 * Removes spaces, then parses each pair of hex digits: "02 1D" gives {2, 29}. An odd digit
	 * count makes the last substring call throw.
	 */
	public static int[] convertStringCommand(String sCmd) {
	
		sCmd = sCmd.replaceAll(" ", "");
	
		int[] Cmd = new int[(int) Math.round(sCmd.length() / 2)];
	
		for (int i = 0; i < sCmd.length(); i += 2) {
			Cmd[(int) Math.round(i / 2)] = Integer.parseInt(sCmd.substring(i, i + 2), 16);
		}
	
		return Cmd;
	}


	public int[] sendCommand(String sCmd, boolean addCRC)
		throws IOException {

		int[] Cmd = convertStringCommand(sCmd);

		if (addCRC) {
			return sendCommandAddCRC(Cmd);
		} else {
			return sendCommand(Cmd);
		}
	}

	
	/**
	 * writes the actual time in ms
	 */
	public void writeDateTime() throws IOException {

		// start
		long start = (new Date()).getTime();
		
		// auf eingestellte uhrzeit setzen
		writeDateTime( start );

		// ende
		long response = readDateTime();

		// differenz
		timingOffset = (response - start)/2;	
		
		// The offset is half the time from first write to read-back, e.g. start 1,000 and response
		// 1,040 give 20 ms, which is added to the time written last.
		logger.debug( "Verzögerung: " + timingOffset + " ms");
		
		// schreiben
		writeDateTime( (new Date()).getTime()  + timingOffset );
		
	}

	/**
	 * returns the hex values in string format
	 */
	public static String getHexValues(int[] iData) {

		// Each value is written as upper-case hex, padded to two digits and separated by spaces:
		// {2, 29, 255} gives "02 1D FF".
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < iData.length; i++) {

			String value = Integer.toHexString(iData[i]).toUpperCase();
			
			if( i > 0 ) {
				sb.append(" ");
			}

			if( value.length() == 1 ) {
				sb.append("0");
			}
			
			sb.append( value );

		}

		return sb.toString();
	}

	/**
	 * Returns a fixed sample frame, parsed the same way as convertStringCommand.
	 */
	public final static int[] simulateResponse() {

		String cmd = "02 00 45 00 22 00 71 00 02 00 1D 84 00 0E 30 00 00 00 00 00 00 00 00 00 00 00 05 89 0F 38 80 E8 14 07 0C 10 00 01 00 1D 84 00 0E 30 00 30 08 33 B2 DD D9 01 40 35 05 00 00 0F 38 84 5D 14 07 0C 10 00 01 42 F6";
		
		cmd = cmd.replaceAll(" ", "");

		int[] Cmd = new int[ (int) Math.round( cmd.length() / 2) ];

		for (int i = 0; i < cmd.length(); i += 2) {
			Cmd[ (int) Math.round(i / 2)] = Integer.parseInt( cmd.substring(i, i + 2), 16);
		}

		return Cmd;

	}

	/**
	 * Wandelt ein Byte in einen vorzeichenlosen int um
	 */
	public static final int xint(byte b) {

		// Masks the byte to its unsigned value, e.g. (byte) 0xFF becomes 255 rather than -1.
		byte[] bData = new byte[4];

		bData[0] = (byte) 0x00;
		bData[1] = (byte) 0x00;
		bData[2] = (byte) 0x00;
		bData[3] = b;

		int iData = 0;

		for (int i = 0; i < 4; i++) {

			iData = iData | ( ( (int) bData[3 - i]) & 0xFF) << (i * 8);
		}

		return iData;
	}

	public static final int[] xint(byte[] bData) {

		int[] iData = new int[bData.length];
		
		for(int i = 0; i < bData.length; i++ ) {
			iData[i] = xint( bData[i]);
		}
		
		return iData;
	}
	
	public static final byte xbyte(int data) {

		// Only the low 8 bits survive: 0x1FF gives (byte) 0xFF.
		byte[] bData = new byte[4];

		for (int i = 0; i < 2; i++) {

			int shift = i * 8;

			bData[3 - i] = (byte) ( (data & (0xFF << shift)) >>> shift);
		}

		return bData[3];
	}

	public static final byte[] xbyte(int[] iData) {
		
		byte[] bData = new byte[ iData.length ];
		
		for(int i = 0; i < iData.length; i++) {
			bData[i] = xbyte( iData[i] ); 
		}
		
		return bData;
	}
	
	
	/**
	 * Any nonzero value counts as true.
	 */
	public static final boolean parseBoolean( int i ) {
		if( i == 0 ) {
			return false;
		} else {
			return true;
		}
	}
	
	public long getTimingOffset() {
		return timingOffset;
	}
	
	public void logBooking( long bookingTime, String booking ) {
		try {

			// Opens the file in append mode on each call, relative to the working directory; write
			// errors are printed, not thrown.
			BufferedWriter w = new BufferedWriter( new FileWriter("./log/bookings.log", true ));
			try {
				w.write( new SimpleDateFormat("dd.MM.yyyy HH:mm:ss,SSS").format( new Date(bookingTime) ) + "\t" + booking + "\n" );
				w.flush();
			} finally {
				w.close();
			}

		} catch( Exception e ) {
			e.printStackTrace();
		}
		
	}


	public Config getConfig() {
		return config;
	}


	public ArrayList<String> getReportedAlarms() {
		return reportedAlarms;
	}
}
