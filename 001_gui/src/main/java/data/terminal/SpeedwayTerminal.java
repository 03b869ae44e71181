/*
 * Drives an LLRP RFID reader over the network and turns the tags it reports into Booking objects.
 * openConnection reads the config file, connects, and installs one ROSpec built by buildROSpec.
 * Tag reports then arrive asynchronously through messageReceived and collect in reportedTags,
 * while reader event notifications set the offset between host clock and reader timestamps. Each
 * readNewBookings call asks the reader for a report, then drains the collected tags under the same
 * lock. It converts their last-seen timestamps to host time and drops repeat reads of a tag within
 * 20 seconds, and connection errors reported by the library surface from readDateTime.
 */
package data.terminal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.llrp.ltk.generated.enumerations.AISpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.ROReportTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecStartTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecState;
import org.llrp.ltk.generated.enumerations.ROSpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.interfaces.Timestamp;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.ADD_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.GET_REPORT;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.messages.START_ROSPEC;
import org.llrp.ltk.generated.messages.START_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AISpecStopTrigger;
import org.llrp.ltk.generated.parameters.EventsAndReports;
import org.llrp.ltk.generated.parameters.InventoryParameterSpec;
import org.llrp.ltk.generated.parameters.ROBoundarySpec;
import org.llrp.ltk.generated.parameters.ROReportSpec;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ROSpecStartTrigger;
import org.llrp.ltk.generated.parameters.ROSpecStopTrigger;
import org.llrp.ltk.generated.parameters.TagReportContentSelector;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.UTCTimestamp;
import org.llrp.ltk.generated.parameters.Uptime;
import org.llrp.ltk.net.LLRPConnection;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPConnector;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

import util.Config;
import util.Nvl;

/**
 * Implements LLRPEndpoint so the LLRP connector can deliver incoming messages and errors to this
 * object.
 */
public class SpeedwayTerminal extends Terminal implements LLRPEndpoint {
	
	/**
	 * Config file paths relative to the working directory; main uses the first one.
	 */
	public static final String CONFIG_FILE_A = "./cfg/terminal/speedway/A.cfg";
	public static final String CONFIG_FILE_B = "./cfg/terminal/speedway/B.cfg";

	/**
	 * Path read by readConfig on construction and again on every openConnection, so setConfigFile
	 * takes effect on the next connect.
	 */
	private String configFile;

	// Config values
	private String host = "10.2.3.200";
	/**
	 * These defaults stand until readConfig replaces them; timeout is the wait passed to every
	 * reader.transact call, and gate and startFlag are copied into each Booking.
	 */
	private int port = 14150;
	private int timeout = 3000;
	private String startFlag = "N";
	private String gate = "A";

	/**
	 * Milliseconds to add to a reader timestamp (after converting it from microseconds) to get
	 * host time; set from each READER_EVENT_NOTIFICATION and zero until one arrives.
	 */
	private long timeDiff = 0;
	
	/**
	 * The only ROSpec this class adds, enables and starts; deleteROSpecs clears all others first.
	 */
	private final static int ROSPEC_ID = 123;
	
	private LLRPConnection reader;

	/**
	 * Whether the reader's last notification carried a UTC timestamp; chooses which last-seen
	 * timestamp field readNewBooking reads.
	 */
	private boolean useUTCTimestamp = false;
	
	/**
	 * Filled by messageReceived and emptied by readNewBooking; all access is synchronized on this
	 * list.
	 */
	private ArrayList<TagReportData> reportedTags = new ArrayList<TagReportData>();
	
	/**
	 * Last booking time per tag ID in host ms, kept for the life of the object to suppress repeat
	 * reads.
	 */
	private HashMap< String, Long > lastBookings = new HashMap< String, Long >();
	
	/**
	 * Set by errorOccured and cleared on a successful connect; while set, readDateTime fails with
	 * the stored message.
	 */
	private boolean isReaderError = false;
	private String readerErrorMessage = "";
	
	/**
	 * Creates a new <code>SpeedwayTerminal</code> object
	 */
	public SpeedwayTerminal(String configFile) {
		this.configFile = configFile;
		readConfig();
	}

	@Override
	public void openConnection() throws IOException {
		// Rereading here picks up config file changes made since construction.
		readConfig();
		reader = new LLRPConnector(this, host, port);
		try {
			logger.debug("Connecting to the reader.");
		    ((LLRPConnector)reader).connect();
		    isReaderError = false;
		    readerErrorMessage = "";
		} catch (LLRPConnectionAttemptFailedException e1) {
		    logger.error(e1.getMessage(), e1);
		    throw new IOException(e1.getMessage());
		}
		// Order matters: any ROSpec left on the reader is deleted before ROSPEC_ID is added,
		// enabled and started. A failure of these steps aborts the connect; one of configReader
		// is only logged.
		configReader();
		deleteROSpecs();
		addROSpec();
		enableROSpec();
		startROSpec();
	}

	@Override
	public void closeConnection() {
		try {
			((LLRPConnector)reader).disconnect();
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void errorOccured(String s) {
		// Called by the LLRP connector on communication errors; the flag is checked by
		// readDateTime, not by readNewBookings.
		logger.error("Fehler in Kommunication mit Speedway Reader: " + s);
		isReaderError = true;
		readerErrorMessage = s;
	}
	
	public ROSpec buildROSpec() throws IOException {
		logger.debug("Building the ROSpec.");
		ROSpec roSpec = new ROSpec();

		roSpec.setPriority( new UnsignedByte(0) );
		roSpec.setCurrentState(new ROSpecState(0) );
		roSpec.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		ROBoundarySpec roBoundarySpec = new ROBoundarySpec();
		
		ROSpecStartTrigger startTrig = new ROSpecStartTrigger();
		// Under LLRP, start trigger type 0 is the null trigger, so the spec only starts on the
		// START_ROSPEC sent by startROSpec.
		startTrig.setROSpecStartTriggerType( new ROSpecStartTriggerType(0) );
		roBoundarySpec.setROSpecStartTrigger( startTrig );
		
		ROSpecStopTrigger stopTrig = new ROSpecStopTrigger();
		stopTrig.setDurationTriggerValue( new UnsignedInteger(0));
		stopTrig.setROSpecStopTriggerType( new ROSpecStopTriggerType(0) );
		roBoundarySpec.setROSpecStopTrigger( stopTrig );

		roSpec.setROBoundarySpec( roBoundarySpec );

		AISpec aispec = new AISpec();

		AISpecStopTrigger aiStopTrigger = new AISpecStopTrigger();
		aiStopTrigger.setAISpecStopTriggerType( new AISpecStopTriggerType(0) );
		aiStopTrigger.setDurationTrigger( new UnsignedInteger(0));
		aispec.setAISpecStopTrigger( aiStopTrigger);
		UnsignedShortArray antennaIDs = new UnsignedShortArray();
		// Antenna ID 0 selects all antennas of the reader.
		antennaIDs.add( new UnsignedShort(0) );
		aispec.setAntennaIDs(antennaIDs);

		InventoryParameterSpec inventoryParam = new InventoryParameterSpec();
		// Air protocol 1 is EPC Class 1 Gen2 under LLRP.
		inventoryParam.setProtocolID( new AirProtocols(1) );
		inventoryParam.setInventoryParameterSpecID( new UnsignedShort(1) );
		
		aispec.addToInventoryParameterSpecList(inventoryParam);

		roSpec.addToSpecParameterList(aispec);

		ROReportSpec roReportSpec = new ROReportSpec();
		
		// Report trigger 0 (None) leaves reports to be requested, which readTags does with
		// GET_REPORT.
		roReportSpec.setROReportTrigger( new ROReportTriggerType(0) );
		roReportSpec.setN(new UnsignedShort(1));
		
		TagReportContentSelector reportContent = new TagReportContentSelector();
		reportContent.setEnableAccessSpecID(new Bit(0)); 
		// Only antenna ID and last-seen timestamp are switched on; these are exactly the two
		// fields readNewBooking reads from each TagReportData.
		reportContent.setEnableAntennaID(new Bit(1)); 
		reportContent.setEnableChannelIndex(new Bit(0)); 
		reportContent.setEnableFirstSeenTimestamp(new Bit(0)); 
		reportContent.setEnableInventoryParameterSpecID(new Bit(0)); 
		reportContent.setEnableLastSeenTimestamp(new Bit(1)); 
		reportContent.setEnablePeakRSSI(new Bit(0)); 
		reportContent.setEnableROSpecID(new Bit(0)); 
		reportContent.setEnableSpecIndex(new Bit(0)); 
		reportContent.setEnableTagSeenCount(new Bit(0));

		roReportSpec.setTagReportContentSelector(reportContent);
		
		roSpec.setROReportSpec(roReportSpec);

		return roSpec;
	}

	/**
	 * Sends ADD_ROSPEC and waits up to timeout ms; any failure, including a non-success status or
	 * a reply of another type failing the cast, ends in IOException.
	 */
	public void addROSpec() throws IOException {
		ROSpec roSpec = buildROSpec();

		logger.debug("Adding the ROSpec.");
		try {
			ADD_ROSPEC roSpecMsg = new ADD_ROSPEC();
			roSpecMsg.setROSpec(roSpec);
			
			ADD_ROSPEC_RESPONSE response = (ADD_ROSPEC_RESPONSE) reader.transact(roSpecMsg,timeout);

			logger.debug(response.toXMLString());
			
			StatusCode status = response.getLLRPStatus().getStatusCode();
	
			// The thrown IOException is logged below and aborts openConnection.
			if( !status.equals( new StatusCode("M_Success") ) ) {
				throw new IOException("Error adding ROSpec.");
			}
			
			logger.debug("Successfully added ROSpec.");
		} catch(Exception e) {
			logger.error("Error adding ROSpec.", e);
			throw new IOException("Error adding ROSpec.");
		}
	}
	
	/**
	 * The response is only logged; only a transport error or failed cast throws.
	 */
	public void enableROSpec() throws IOException {

		logger.debug("Enabling the ROSpec.");

		ENABLE_ROSPEC enable = new ENABLE_ROSPEC();
		enable.setROSpecID( new UnsignedInteger( ROSPEC_ID) );

		try {
			ENABLE_ROSPEC_RESPONSE response =  (ENABLE_ROSPEC_RESPONSE) reader.transact(enable, timeout);
			logger.debug(response.toXMLString());
		} catch(Exception e) {
			logger.error("Error enabling ROSpec.",e);
			throw new IOException("Error enabling ROSpec.");
		}
	}

	public void startROSpec() throws IOException {
		logger.debug("Starting the ROSpec.");

		START_ROSPEC start = new START_ROSPEC();
		start.setROSpecID(  new UnsignedInteger( ROSPEC_ID) );

		try {
			START_ROSPEC_RESPONSE response =  (START_ROSPEC_RESPONSE) reader.transact(start, timeout);
			logger.debug( response.toXMLString() );
		} catch(Exception e) {
			logger.error("Error enabling ROSpec.",e);
			throw new IOException("Error starting ROSpec.");
		}
	}

	/**
	 * GET_REPORT is sent without waiting, and the tags it triggers arrive through messageReceived,
	 * so a readNewBookings call may only see them on a later call.
	 */
	public void readTags() {
		logger.debug("Starting the readTags.");

		GET_REPORT cmd = new GET_REPORT();
		reader.send(cmd);
	}
	
	/**
	 * Asks the reader not to hold events and reports across reconnects and not to reset to factory
	 * defaults; the IOException for a non-success status is caught by this method's own catch.
	 */
	public void configReader() throws IOException {
		logger.debug("Starting the configReader.");

		SET_READER_CONFIG config = new SET_READER_CONFIG();
		EventsAndReports eventsAndReports = new EventsAndReports();
		eventsAndReports.setHoldEventsAndReportsUponReconnect(new Bit(0));
		config.setEventsAndReports(eventsAndReports);
		config.setResetToFactoryDefault(new Bit(0));

		try {
			logger.debug( config.toXMLString() );
			SET_READER_CONFIG_RESPONSE response =  (SET_READER_CONFIG_RESPONSE) reader.transact(config, timeout);
			StatusCode status = response.getLLRPStatus().getStatusCode();
			if( !status.equals( new StatusCode("M_Success") ) ) {
				throw new IOException("Error setting reader config.");
			}
			logger.debug(response.toXMLString());
		} catch(Exception e) {
			logger.error("Error config Reader.",e);
		}
	}
	
	public void deleteROSpecs() throws IOException {
		logger.debug("Deleting all ROSpecs.");
			// ROSpec ID 0 addresses all rospecs
		DELETE_ROSPEC del = new DELETE_ROSPEC();
		del.setROSpecID(new UnsignedInteger(0));

		try {
			DELETE_ROSPEC_RESPONSE response = (DELETE_ROSPEC_RESPONSE)	reader.transact(del, timeout);
			logger.debug(response.toXMLString());
		 } catch(Exception e) {
			 // Like the ROSpec steps after it, a failure here aborts openConnection.
			 throw new IOException("Error deleting ROSpec.");
		 }
	}
	
	@Override
	public void writeDateTime(long datetime) throws IOException {
		
	}
	
	@Override
	public long readDateTime() throws IOException {
		// The time returned is the host clock, not read from the reader; the check only lets a
		// stored connection error reach callers.
		if( isReaderError ) {
			throw new IOException( readerErrorMessage );
		}
		return (new Date()).getTime();
	}

	@Override
	public void messageReceived(LLRPMessage message) {
		if (message != null ) {
			if( message.getTypeNum() == RO_ACCESS_REPORT.TYPENUM ) {
				RO_ACCESS_REPORT report = (RO_ACCESS_REPORT) message;
				List<TagReportData> tags = report.getTagReportDataList();
				// Lock shared with readNewBooking, which iterates and clears this list.
				synchronized( reportedTags ) {
					for( TagReportData tag : tags ) {
						reportedTags.add( tag );
					}
				}
			} else if( message.getTypeNum() == READER_EVENT_NOTIFICATION.TYPENUM ) {
				READER_EVENT_NOTIFICATION notification = (READER_EVENT_NOTIFICATION) message;
				Timestamp timestamp = notification.getReaderEventNotificationData().getTimestamp();
				// The notification's timestamp type is taken as the clock format of all later tag
				// reports.
				useUTCTimestamp = ( timestamp instanceof UTCTimestamp );
				if( useUTCTimestamp ) {
					// Offset in ms, e.g. host time 1,000,000 ms and reader time 400,000,000 µs
					// give 1,000,000 − 400,000 = 600,000.
					timeDiff = (new Date()).getTime() - ((UTCTimestamp)timestamp).getMicroseconds().toLong()/1000;
				} else {
					timeDiff = (new Date()).getTime() - ((Uptime)timestamp).getMicroseconds().toLong()/1000;
				}				
			} else {
				logger.info( "Message TypeNum from Reader: "  + message.getTypeNum() );
				logger.info(message);
			}
		}
	}

	@Override
	public Vector<Booking> readNewBookings() throws IOException {
		
		Vector<Booking> bookings = new Vector<Booking>();
		
		// Requests a report first, then drains whatever has already arrived.
		readTags();
		readNewBooking(bookings);
		
		return bookings;
	}
	
	/**
	 * Appends to and returns the given vector. The whole pass runs under the reportedTags lock, so
	 * reports arriving meanwhile wait, and every processed tag is removed at the end, whether
	 * booked or suppressed.
	 */
	public Vector<Booking> readNewBooking(Vector<Booking> bookings) throws IOException {
		logger.debug("Lese Buchung");

		synchronized( reportedTags ) {
		for( TagReportData tag : reportedTags ) {

			String tagId = tag.getEPCParameter().toString();
			
			// Keeps the text after the last colon, trimmed and upper-cased, e.g. "EPC: 3000ab"
			// becomes "3000AB"; an ID without a colon is used unchanged, case included.
			if( tagId.indexOf(":") != -1 ) {
				tagId = tagId.substring( tagId.lastIndexOf(":")+1 ).trim().toUpperCase();
			}
			
			long tagTime = 0;
			
			if( useUTCTimestamp ) {
				// Continuing the offset example: last seen at 410,000,000 µs gives 410,000 ms +
				// 600,000 = 1,010,000 host ms.
				tagTime = timeDiff + tag.getLastSeenTimestampUTC().getMicroseconds().toLong()/1000;
			} else {
				tagTime = timeDiff + tag.getLastSeenTimestampUptime().getMicroseconds().toLong()/1000;				
			}
			
			// Defaults to antenna 1 when the report carries no antenna ID.
			short antennaId = 1;
			if( tag.getAntennaID() != null && tag.getAntennaID().getAntennaID() != null ) {
				antennaId = tag.getAntennaID().getAntennaID().toShort();
			}
			
			// Every read goes to the booking log, including those suppressed below.
			logBooking( tagTime, tagId );

			if( checkLastBooking( tagId, tagTime ) ) {
				bookings.add( new Booking( tagId, tagTime, gate, antennaId, startFlag ) );
			} else {
				logger.info( "Unterdrückt: " + tagId );
			}
		}
		
		reportedTags.clear();
		}
		
		return bookings;		
	}
	
	/**
	 * Returns true for a tag's first read or one more than 20,000 ms after its previous read. The
	 * stored time is updated on every call, suppressed or not: reads at 0, 15,000 and 30,000 ms
	 * give true, false, false, since each gap is only 15,000 ms.
	 */
	private boolean checkLastBooking( String tagID, long bookingTime ) {
		if( lastBookings.containsKey(tagID) ) {
			long lastBookingTime = lastBookings.get(tagID);
			lastBookings.put(tagID, bookingTime);			
			return bookingTime - lastBookingTime > 20*1000;
		} else {
			lastBookings.put(tagID, bookingTime);
			return true;
		}
	}
	
	@Override
	public int getSensorStatus(int sensorNumber) {
		
		// Always reports 1, the value of Terminal.SENSOR_STATUS_ON.
		return 1;
		
	}

	/**
	 * read config
	 */
	private void readConfig() {
		// A bad value, e.g. a non-numeric Port, is logged, and the keys read after it keep their
		// previous values while those before it are already applied.
		try {
			config = new Config( configFile );
			
			// host
			host = Nvl.nvl(config.getProperty("Host"), host);
			logger.debug( "Host: " + host );

			// Port
			port = Integer.parseInt( Nvl.nvl(config.getProperty("Port"), ""+port ) );
			logger.debug( "Port: " + port );

			// Timeout
			timeout = Integer.parseInt( Nvl.nvl(config.getProperty("Timeout"), ""+timeout ) );
			logger.debug( "Timeout: " + timeout );
			
			// gate
			gate = Nvl.nvl(config.getProperty("Gate"), gate);
			logger.debug( "Gate: " + gate );
			
			// startflag
			startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
			
		} catch(Exception e) {
			logger.error( e.getMessage(), e );
		}
	}

	/**
	 * The int-array command methods of Terminal have no role in this LLRP-based class and return
	 * empty arrays.
	 */
	public int[] buildCRC(int[] data) {
		return new int[0];
	}

	public int[] sendCommand(int[] cmd) throws IOException {
		return new int[0];
	}

	public int[] readResponse() throws IOException {
		return new int[0];
	}

	public static void main(String[] args) {
	    // Loads log4j settings and rechecks the file every 60,000 ms, then connects once with
	    // config A and disconnects, as a standalone run.
	    DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);		
        Logger.getRootLogger().setLevel(Level.DEBUG);		
			
		SpeedwayTerminal t = null;
		try {
			t = new SpeedwayTerminal( CONFIG_FILE_A );
			t.openConnection();
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			t.closeConnection();
		}
	}	
	
	
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	public String getConfigFile() {
		return configFile;
	}
}
