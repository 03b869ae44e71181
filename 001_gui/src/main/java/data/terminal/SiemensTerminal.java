/*
 * Connects to an RFID reader over TCP and talks to it in XML frames: each command goes out as a
 * frame with a numeric id, and the reply is taken from a single socket read. openConnection loads
 * settings, connects, greets the reader, checks its type, starts it if needed and confirms that
 * the configured data source exists. Replies to getTime and goodbye are split into frames, so tag,
 * alarm, RSSI and IO reports that arrive mixed in are handled and, if configured, acknowledged.
 * Tag events collected there wait in reportedTags until readNewBookings turns them into bookings,
 * with times shifted by the clock offset that readDateTime measures.
 */
package data.terminal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jdom.Element;
import org.jdom.JDOMException;

import util.Config;
import util.Format;
import util.Nvl;

/**
 * A Terminal that works over the XML frame protocol; the binary sendCommand/readResponse pair of
 * the base type is only stubbed here.
 */
public class SiemensTerminal extends Terminal {

    /**
     * Relative path, so it resolves against the process working directory; used by the no-argument
     * constructor.
     */
    public static final String CONFIG_FILE = "./cfg/terminal/siemens.cfg";
    /**
     * Must appear among the names the reader lists for getAllSources, or openConnection fails;
     * openConnection reloads it from the "sourceName" property.
     */
    private String sourceName = "JexaDataSource";
    private String configFile;
    /**
     * These defaults stay in effect when the config file lacks the matching key.
     */
    private String host = "192.168.0.254";
    private int port = 10001;
    /**
     * Milliseconds; used both as the connect timeout and as the socket read timeout.
     */
    private int timeout = 1000;
    private String startFlag = "N";
    /**
     * Copied unchanged into every Booking, together with startFlag.
     */
    private String gate = "A";
    /**
     * The four flags decide, per report type, whether a receipt frame is sent back to the reader.
     */
    private boolean sendTagEventResponse = false;
    private boolean sendRssiEventResponse = false;
    private boolean sendIOEventResponse = false;
    private boolean sendAlarmEventResponse = false;
    private Socket socket = null;
    /**
     * Set on each readXMLResponse call and kept here only so closeConnection can close it; stays
     * null until the first read.
     */
    private InputStream in = null;
    private OutputStream out = null;
    /**
     * Filled by TagEventReport.parse and emptied by readNewBooking.
     */
    private ArrayList<Tag> reportedTags = new ArrayList<Tag>();
    /**
     * Last booking time per tag ID, read and updated only by checkLastBooking.
     */
    private HashMap<String, Long> lastBookings = new HashMap<String, Long>();
    /**
     * System clock minus reader clock in ms, added to every tag time; zero until readDateTime has
     * parsed a time.
     */
    private long timeDiff = 0;
    
    public SiemensTerminal() {
    	this(CONFIG_FILE);
    }

    public SiemensTerminal(String configFile) {
		this.configFile = configFile;
		// Reading the config here makes host, port and the other fields valid before
		// openConnection is called.
		readConfig();
	}

	@Override
    public void openConnection() throws IOException {

        // Konfiguration auslesen
        readConfig();
        sourceName = Nvl.nvl(config.getProperty("sourceName"), "JexaDataSource");
	
		// Socket connect
		socket = new Socket();
		// Binding to null picks an ephemeral local port and a local address before the connect.
		socket.bind(null);
		// Set before any read, so every later readXMLResponse gives up with a
		// SocketTimeoutException after timeout ms instead of blocking.
		socket.setSoTimeout(timeout);
		socket.connect((new InetSocketAddress(host, port)), timeout);

		logger.debug("Verbindung hergestellt");
		out = socket.getOutputStream();

		// Every failure in the handshake, including missing XML elements that surface as
		// NullPointerException, leaves as an IOException.
		try {

			GreetingResponse greetingResponse = sendGreetingCommand();
			greetingResponse.parse();
			if (!greetingResponse.getResultCode().equals("0")) {
				throw new IOException("Greeting nicht erfolgreich");
			}

			GetStatusResponse getStatusResponse = sendGetStatusCommand();
			getStatusResponse.parse();
			// Only one reader type is accepted, compared case-insensitively; a null type would
			// throw and be rewrapped below.
			if (!getStatusResponse.getReaderType().equalsIgnoreCase("SIMATIC_RF670R")) {
				throw new IOException("Falscher Reader angeschlossen: " + getStatusResponse.getReaderType());
			}
			// A reader not in Run mode gets one start command; the status is then queried again
			// and a second non-Run answer aborts the connect.
			if (!getStatusResponse.getReaderMode().equalsIgnoreCase("Run")) {
				StartReaderResponse startReaderResponse = sendStartReaderCommand();
				startReaderResponse.parse();
				getStatusResponse = sendGetStatusCommand();
				getStatusResponse.parse();
				if (getStatusResponse.getReaderMode().equalsIgnoreCase("Run")) {
					logger.info("Reader gestartet");
				} else {
					throw new IOException("Reader startet nicht");
				}
			} else {
				logger.info("Reader gestartet");
			}
			
		} catch (Exception e) {
			throw new IOException(e);
		}

		// Runs only after the reader is in Run mode, since the handshake block either returns
		// normally or throws.
		checkSource();
	
	}
	
    private void checkSource() throws IOException {
		try {

			GetAllSourcesResponse getAllSources = sendGetAllSourcesCommand();
			getAllSources.parse();

			if (!getAllSources.getResultCode().equals("0")) {
				throw new IOException("Datenquellen konnten nicht abgerufen werden.");
			}

			// The name must match exactly; sourceName comes from the config property, default
			// "JexaDataSource".
			if (!getAllSources.getSources().contains(sourceName)) {
                throw new IOException("Datenquelle " + sourceName + " nicht vorhanden. Überprüfen Sie die eingespielte Konfiguration des Readers.");
            } else {
				logger.debug("Datenquelle wurde überprüft.");
			}
			
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void closeConnection() {

		try {

			// The getTime round trip before goodbye also passes through readXMLResponses, so tag
			// events still pending on the connection can end up in reportedTags.
			if (socket != null && !socket.isClosed()) {

				GetTimeResponse getTimeResponse = sendGetTimeCommand();
				getTimeResponse.parse();

				GoodbyeResponse goodbyeResponse = sendGoodbyeCommand();
				goodbyeResponse.parse();
				// A missing goodbye reply makes sendGoodbyeCommand return null; the resulting
				// exception here, like a non-zero result code, is only logged as a warning.
				if (!goodbyeResponse.getResultCode().equals("0")) {
					throw new IOException("Goodbye nicht erfolgreich.");
				}

			}
		} catch (SocketException se) {
		} catch (Exception e) {
			logger.warn("Goodbye konnte nicht zum Reader gesendet werden: " + e.getMessage(), e);
		}

		// Each close has its own try so a failure, or a null stream when nothing was ever read,
		// does not stop the rest from being closed.
		try {
			in.close();
		} catch (Exception e) {
		}

		try {
			out.close();
		} catch (Exception e) {
		}

		try {
			socket.close();
			logger.debug("Socket closed");
		} catch (Exception e) {
		}

	}

	@Override
	public void writeDateTime(long datetime) throws IOException {
	}

	@Override
	public long readDateTime() throws IOException {

		try {
			// Taken before the round trip, so the request's travel time is folded into timeDiff.
			long systemTime = new Date().getTime();
			logger.debug("Lese Terminaldatum");
			GetTimeResponse getTimeResponse = sendGetTimeCommand();
			
			// A null result means no getTime reply was found in the read; timeDiff then keeps its
			// previous value.
			if(getTimeResponse!=null){
				getTimeResponse.parse();
				
				//Zeitbereinigung
				timeDiff =  systemTime - getTimeResponse.getTime();
				logger.debug("ReaderTimestamp:"+getTimeResponse.getTime());
				logger.debug("DiffTime:"+ timeDiff );
			}

		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}

		return new Date().getTime();
	}

	@Override
	public Vector<Booking> readNewBookings() throws IOException {
		Vector<Booking> bookings = new Vector<Booking>();
		readNewBooking(bookings);
		return bookings;
	}

	/**
	 * Appends one Booking per collected tag and returns the same vector. Tags arrive only while
	 * getTime or goodbye replies are read, so new bookings show up only after such a call, for
	 * example readDateTime.
	 */
	public Vector<Booking> readNewBooking(Vector<Booking> bookings) throws IOException {

		logger.debug("Lese Buchung");

		for (Tag tag : reportedTags) {
			// The booking time is the reader timestamp shifted onto the local clock by timeDiff.
			logBooking(timeDiff+tag.getTime(), tag.getTagID());
			bookings.add(new Booking(tag.getTagID(), timeDiff+tag.getTime(), gate, tag.getAntennaNumber(), startFlag));
		}
		
		// Clearing after the loop, not inside it, avoids modifying the list during iteration and
		// ensures each tag is booked once.
		reportedTags.clear();

		return bookings;
	}

	/**
	 * Returns true if the tag is new or was last seen more than 20,000 ms earlier, and always
	 * stores the new time. Example: sightings at 0, 15,000, 40,000 and 55,000 give true, false,
	 * true, false; a gap of exactly 20,000 gives false.
	 */
	private boolean checkLastBooking(String tagID, long bookingTime) {
		if (lastBookings.containsKey(tagID)) {
			long lastBookingTime = lastBookings.get(tagID);
			lastBookings.put(tagID, bookingTime);
			if (bookingTime - lastBookingTime > 20000) {
				return true;
			} else {
				return false;
			}
		} else {
			lastBookings.put(tagID, bookingTime);
			return true;
		}
	}

	/**
	 * Wraps cmd in a cmd frame with the given id, writes it, then returns whatever one read
	 * delivers, which can hold several frames or part of one.
	 */
	public String sendXMLCommand(String cmd, int id) throws IOException {

		StringBuilder sb = new StringBuilder();
		sb.append("<frame><cmd><id>");
		sb.append(id);
		sb.append("</id>");
		sb.append(cmd);
		sb.append("</cmd></frame>");
		// A fresh writer is made per call on the shared stream; it is flushed but not closed,
		// because closing it would close the socket's output stream. It uses the platform default
		// charset.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));

		String cmdString = sb.toString();
		logger.debug(">> " + cmdString);
		bw.write(cmdString);
		bw.flush();

		String response = readXMLResponse();

		return response.toString();

	}

	/**
	 * Blocks for at most timeout ms and returns the bytes of a single read of up to 10,000 bytes.
	 */
	public String readXMLResponse() throws IOException {

		try {

			in = socket.getInputStream();

			byte[] buffer = new byte[10000];
			int len = in.read(buffer);
			// A negative count means the reader closed the connection (end of stream).
			if (len < 0) {
				throw new IOException("Verbindung vom Reader geschlossen");
			}

			StringBuilder sb = new StringBuilder();
			char[] chars = new char[len];
			for (int i = 0; i < len; i++) {
				// Each byte becomes one char directly, with no charset decoding.
				chars[i] = (char) buffer[i];
				sb.append(chars[i]);
			}

		    String responseString = sb.toString();
			logger.debug("<< " + responseString);

		    return responseString;

		} catch (IOException ioe) {
			throw ioe;
		}

	}

	@Override
	public int getSensorStatus(int sensorNumber) {
		return 1;
	}

	@Override
	public int[] buildCRC(int[] data) {
		int crcPolynom = 33800;
		int crc = 0xffff;
		// Only the low 8 bits of each entry are meant as input; larger values also change the high
		// byte of crc.
		int[] Crc = new int[2];

		for (int i = 0; i < data.length; i++) {
			crc = crc ^ data[i]; /* XOR byte into least sig. byte of crc */
			for (int j = 0; j < 8; j++) { /* Loop over each bit */
				if (parseBoolean(crc & 0x01)) /* If the LSB is set */
					crc = (crc >> 1) ^ crcPolynom; /* Shift right and XOR 0x8408 */
				else
					/* Else LSB is not set */
					crc = crc >> 1; /* Just shift right */
			}
		}

		Crc[0] = crc & 0xff;
		Crc[1] = crc >> 8;
		return Crc;

	}

	/**
	 * Properties are applied in order inside one try, so a bad value stops the rest. Example:
	 * Port=abc throws NumberFormatException after host is updated, leaving port, timeout, gate and
	 * the flags as they were; the error is only logged.
	 */
	private void readConfig() {

		try {

			config = new Config(configFile);

			host = Nvl.nvl(config.getProperty("Host"), host);
			logger.debug("Host: " + host);

	  		port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), "" + port));
	  		logger.debug("Port: " + port);

	  		timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), "" + timeout));
	  		logger.debug("Timeout: " + timeout);
	
	  		gate = Nvl.nvl(config.getProperty("Gate"), gate);
	  		logger.debug("Gate: " + gate);
	
	  		// Unlike the other keys, a missing StartFlag resets to "N" rather than keeping the
	  		// current value.
	  		startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
	
	  		sendTagEventResponse = config.getBooleanProperty("sendTagEventResponse", false);
	  		logger.debug("sendTagEventResponse: "+sendTagEventResponse);
	
	  		sendRssiEventResponse = config.getBooleanProperty("sendRssiEventResponse", false);
	  		logger.debug("sendRssiEventResponse: "+sendRssiEventResponse);
	
	  		sendIOEventResponse = config.getBooleanProperty("sendIOEventResponse", false);
	  		logger.debug("sendIOEventResponse: "+sendIOEventResponse);
	
	  		sendAlarmEventResponse = config.getBooleanProperty("sendAlarmEventResponse", false);
	  		logger.debug("sendAlarmEventResponse: "+sendAlarmEventResponse);
	
		} catch (Exception e) {
	    logger.error(e.getMessage(), e);
	  }
	}

  public static void main(String[] args) {

  	// The log4j file is checked for changes every 60,000 ms.
  	DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
  	Logger.getRootLogger().setLevel(Level.DEBUG);
  	 	
  	SiemensTerminal t=null;
  	try {

  	    t = new SiemensTerminal();
  	    t.openConnection();
  	    
  		// Ten getTime round trips, one second apart; each also handles any reports that arrive
  		// mixed into the replies.
  		for (int i=0; i<10; i++){
  			GetTimeResponse rt = t.sendGetTimeCommand();
  			if (rt != null) {
  				rt.parse();
  			}
  			Thread.sleep(1000);
  		}
  		
                      
      } catch (Exception e) {
          e.printStackTrace();
      } finally{
    	  t.closeConnection();
        }
  	}
  
  
    /* Commands */

	public GreetingResponse sendGreetingCommand() throws IOException {
		// The raw read is handed straight to GreetingResponse without frame splitting, so a report
		// arriving in the same read would be parsed as the greeting. The same holds for
		// getReaderStatus, startReader and getAllSources.
		return new GreetingResponse(sendXMLCommand("<hostGreetings><supportedVersions><version>V1.0</version></supportedVersions></hostGreetings>", GreetingResponse.CMD_ID));
	}

	public GoodbyeResponse sendGoodbyeCommand() throws IOException {
		// Returns null when no type 0 frame with id 999 is found in the read or in the reads that
		// follow receipts.
		String response = sendXMLCommand("<hostGoodbye/>", GoodbyeResponse.CMD_ID);
		SiemensXMLResponse xmlResponse = readXMLResponses(response, GoodbyeResponse.CMD_ID);
		if (xmlResponse != null && xmlResponse.getCmdId() == GoodbyeResponse.CMD_ID) {
			return new GoodbyeResponse(xmlResponse.getResponse());
		} else {
			return null;
		}
	}

	public void resetToDefault() throws IOException{
		// Sent with id 10; the reply is wrapped but never parsed, so its content is not checked.
		new GoodbyeResponse(sendXMLCommand("<resetReader><resetType>Default</resetType></resetReader>", 10));
		System.out.println("reset send");
	}
	
	public GetStatusResponse sendGetStatusCommand() throws IOException {
		return new GetStatusResponse(sendXMLCommand("<getReaderStatus/>", GetStatusResponse.CMD_ID));
	}

	public StartReaderResponse sendStartReaderCommand() throws IOException {
		logger.info("Starte Siemens Reader ...");
		StartReaderResponse response = new StartReaderResponse(sendXMLCommand("<startReader/>", StartReaderResponse.CMD_ID));
		logger.info("Siemens Reader gestartet");
		return response;
	}

	/**
	 * Returns the reader's next read after a receipt has been sent, or null when no receipt was
	 * sent or handling failed; a parse error is logged and yields null.
	 */
	private String readAsynchXMLResponse(SiemensXMLResponse xmlResponse) {

	    logger.debug("readAsynchXMLResponse started");
	
	    String asynchXMLResponse = null;
	    // 1: Alarm, 10: Tag-Event, 11: RSSI, 12: IO
	    if (xmlResponse.getType() == 1) {
	
	        // Alarne vom Reader
	        try {
	        	
		    	logger.debug("read alarm");
		    	// Parsing also records the alarm in reportedAlarms, except error number 500051.
		    	AlarmReport alarmReport = new AlarmReport(xmlResponse.getResponse());
		    	alarmReport.parse();
		    	logger.warn("Alarm from Siemens Reader: " + alarmReport.getErrorNumer() + ":" + alarmReport.getErrorText());
			    if(sendAlarmEventResponse){
			    	// The receipt echoes the report's own id, so the reader can match it.
			    	asynchXMLResponse = sendReceipt(alarmReport.getCmdId(), "<error/>");
			    } else {
	        		asynchXMLResponse = null;
	            }
	
	        } catch (Exception e) {
	            logger.error("Error while parsing alarm from Siemens Reader: " + e.getMessage(), e);
	        }
	
	    } else if (xmlResponse.getType() == 10) {
	
	        // Tags vom Reader
	        try {
	        	
	         	logger.debug("read tagEvent");
	         	TagEventReport tagEventReport = new TagEventReport(xmlResponse.getResponse());
	         	// Parsing is what adds the observed tags to reportedTags; the receipt is optional.
	         	tagEventReport.parse();
	     	    if(sendTagEventResponse){
	     	    	asynchXMLResponse = sendReceipt(tagEventReport.getCmdId(), "<ter/>");
	     	    } else {
	        		asynchXMLResponse = null;
	            }
	         	
	        } catch (Exception e) {
	        	logger.error("Error while parsing tag event from Siemens Reader: " + e.getMessage(), e);
	            logger.info(xmlResponse.getResponse());
	        }
	
	
	    } else if (xmlResponse.getType() == 11) {
	    	
	    	try {
	    		
	    		if(sendRssiEventResponse){
	    			asynchXMLResponse = sendReceipt(xmlResponse.getCmdId(), "<rssier/>");
		        } else {
	        		asynchXMLResponse = null;
	            }
	    		
	    	} catch (Exception e) {
	            logger.error("Error while parsing rssi report from Siemens Reader: " + e.getMessage(), e);
	            logger.info(xmlResponse.getResponse());
	        }
	    	
	    } else if (xmlResponse.getType() == 12) {
	
	    	try {
	    		
	    		if(sendIOEventResponse){
	    			asynchXMLResponse = sendReceipt(xmlResponse.getCmdId(), "<ioer/>");
		        } else {
	        		asynchXMLResponse = null;
	            }
	    		
	    	} catch (Exception e) {
	            logger.error("Error while parsing io report from Siemens Reader: " + e.getMessage(), e);
	            logger.info(xmlResponse.getResponse());
	        }
	
	    } else {
	
	        logger.warn("Unhandeled XMLResponse: " + xmlResponse.getResponse());
	        asynchXMLResponse = null;
	    }
	
	    return asynchXMLResponse;
	}

	/**
	 * Splits the read on "<frame>", restores the prefix and parses each piece. A type 0 frame with
	 * id cmdID becomes the result, with a later match replacing an earlier one, and every other
	 * frame goes to readAsynchXMLResponse. Returns null when nothing matches.
	 */
	private SiemensXMLResponse readXMLResponses(String response, int cmdID) throws IOException {

	    SiemensXMLResponse xmlResponse = null;
	
	    // Example: "<frame>A</frame><frame>B</frame>" splits into "", "A</frame>" and "B</frame>";
	    // the leading empty piece is skipped by the length check.
	    String[] msgArray = response.split("<frame>");
	    for (int i = 0; i < msgArray.length; i++) {
	
	        if (msgArray[i].length() > 0) {
	
	            try {
	
	                SiemensXMLResponse tempXmlResponse = new SiemensXMLResponse("<frame>" + msgArray[i]);
	                tempXmlResponse.parse();
	
	                // type 0: Antwort auf ein Kommando
	                if (tempXmlResponse.getType() == 0 && tempXmlResponse.getCmdId() == cmdID) {
	                	
	                    xmlResponse = tempXmlResponse;
	
	                } else {
	
	                    String asyncReponse = readAsynchXMLResponse(tempXmlResponse);
	                    if (asyncReponse == null) {
	                        continue;
	                    } else {
	                        // Once a receipt has been sent, the reader's answer to it is searched
	                        // too, and frames still left in this array are not looked at.
	                        SiemensXMLResponse receiptXmlResponse = readXMLResponses(asyncReponse, cmdID);
	                        return xmlResponse != null ? xmlResponse : receiptXmlResponse;
	                    }
	                }
	
	            } catch (Exception e) {
	                // A piece that fails to parse is logged and skipped; the remaining pieces are
	                // still examined.
	                logger.error(e);
	            }
	
	        }
	    }
	
	    return xmlResponse;
	}

	public GetTimeResponse sendGetTimeCommand() throws IOException {
		String response = sendXMLCommand("<getTime/>", GetTimeResponse.CMD_ID);
		// Reports mixed into this read are handled here, which is how tag events reach
		// reportedTags.
		SiemensXMLResponse xmlResponse = readXMLResponses(response, GetTimeResponse.CMD_ID);
		if (xmlResponse != null && xmlResponse.getCmdId() == GetTimeResponse.CMD_ID) {
			return new GetTimeResponse(xmlResponse.getResponse());
		} else {
			return null;
		}
	}

	public GetAllSourcesResponse sendGetAllSourcesCommand() throws IOException {
		return new GetAllSourcesResponse(sendXMLCommand("<getAllSources/>", GetAllSourcesResponse.CMD_ID));
	}

	/**
	 * Acknowledges a report with a reply frame whose resultCode is always 0, then returns the next
	 * read, which can hold the awaited command reply or further reports; readXMLResponses parses
	 * it again.
	 */
	public String sendReceipt(int cmdId, String cmd) throws IOException {
	
	    StringBuilder sb = new StringBuilder();
	    sb.append("<frame><reply><id>");
	    sb.append(cmdId);
	    sb.append("</id>");
	    sb.append("<resultCode> 0 </resultCode>");
	    sb.append(cmd);
	    sb.append("</reply></frame>");
	
	    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));
	
	    String cmdString = sb.toString();
	    logger.debug(">> " + cmdString);
	    bw.write(cmdString);
	    bw.flush();
	
	    return readXMLResponse();
	}

	public ReadTagIDsResponse sendReadTagIDsCommand() throws IOException {
		// No command is sent; callers always get null.
		return null;
	}

	/**
	 * parse needs reply/resultCode and reply/hostGreetings/returnValue with version and
	 * configType. A missing element throws NullPointerException, which openConnection rewraps.
	 */
	private class GreetingResponse extends SiemensXMLResponse {
		public static final int CMD_ID = 100;

		private String resultCode;
		private String version;
		private String configType = "";

		public GreetingResponse(String response) {
			super(response);
		}

		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			resultCode = doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:" + resultCode);

			Element returnValue = doc.getRootElement().getChild("reply").getChild("hostGreetings").getChild("returnValue");

			version = returnValue.getChild("version").getTextTrim();
			configType = returnValue.getChild("configType").getTextTrim();
			
			logger.debug("version:" + version);
			logger.debug("configType:" + configType);
			
		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
		
		public String getResultCode() {
			return resultCode;
		}

		public String getVersion() {
			return version;
		}

		public String getConfigType() {
			return configType;
		}
	}
		
	private class GoodbyeResponse extends SiemensXMLResponse {
		public static final int CMD_ID = 999;

		private String resultCode;

		public GoodbyeResponse(String response) {
			super(response);
		}

		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			resultCode = doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:" + resultCode);
			
		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
		
		public String getResultCode() {
			return resultCode;
		}

	}

	/**
	 * parse requires all five returnValue children, including the three stored but unused ones;
	 * any missing one throws NullPointerException.
	 */
	private class GetStatusResponse extends SiemensXMLResponse {
		public static final int CMD_ID = 101;

		private String resultCode;
		private String readerType;
		private String readerMode;
		@SuppressWarnings("unused")
		private String mLFB;
		@SuppressWarnings("unused")
		private String hWVersion;
		@SuppressWarnings("unused")
		private String fWVersion = "";

		public GetStatusResponse(String response) {
			super(response);
		}

		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			resultCode = doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:" + resultCode);

			Element returnValue = doc.getRootElement().getChild("reply").getChild("getReaderStatus").getChild("returnValue");

			readerType = returnValue.getChild("readerType").getTextTrim();
			readerMode = returnValue.getChild("readerMode").getTextTrim();
			mLFB = returnValue.getChild("mLFB").getTextTrim();
			hWVersion = returnValue.getChild("hWVersion").getTextTrim();
			fWVersion = returnValue.getChild("fWVersion").getTextTrim();

			logger.debug("readerType:" + readerType);
			logger.debug("readerMode:" + readerMode);
			logger.debug("mLFB:" + mLFB);
			logger.debug("hWVersion:" + hWVersion);
			logger.debug("fWVersion:" + fWVersion);
			
		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
		
		public String getReaderType() {
			return readerType;
		}

		public String getReaderMode() {
			return readerMode;
		}
	}

	private class StartReaderResponse extends SiemensXMLResponse {

		public static final int CMD_ID = 102;

		@SuppressWarnings("unused")
		private String resultCode = "";

		public StartReaderResponse(String response) {
			super(response);
		}

		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			resultCode = doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:" + resultCode);
			
		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
		
	}
	
	/**
	 * parse takes the first 23 characters of utcTime, down to milliseconds, replaces 'T' with a
	 * space and drops any suffix. A shorter string throws StringIndexOutOfBoundsException, which
	 * is not wrapped in IOException.
	 */
	private class GetTimeResponse extends SiemensXMLResponse {
		public static final int CMD_ID = 201;
		
		private String resultCode="";
		private long time = 0;

		public GetTimeResponse(String response){
			super(response);
		}
		
		@Override
		protected void parse() throws JDOMException, IOException {

			super.parse();
			
			resultCode=doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:"+resultCode);

			Element returnValue = doc.getRootElement().getChild("reply").getChild("getTime").getChild("returnValue");

			try {
				String timeString = returnValue.getChild("utcTime").getTextTrim().substring(0, 23).replace('T', ' ');
				time = Format.parseDate(timeString, "yyyy-MM-dd HH:mm:ss.SSS").getTime();
				logger.debug("time: "+time);
			} catch (ParseException pe) {
				throw new IOException(pe);
			}

		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
				
		public long getTime(){
			return time;
		}
		
	}

	/**
	 * Collects every sourceName child in document order; duplicates are kept and no children give
	 * an empty list.
	 */
	private class GetAllSourcesResponse extends SiemensXMLResponse {
		public static final int CMD_ID = 300;

		private String resultCode = "";
		private ArrayList<String> sources = new ArrayList<String>();

		public GetAllSourcesResponse(String response) {
			super(response);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void parse() throws JDOMException, IOException {

			super.parse();
			
			resultCode = doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:" + resultCode);

			Element returnValue = doc.getRootElement().getChild("reply").getChild("getAllSources").getChild("returnValue");

			List<Element> children = returnValue.getChildren("sourceName");
			for (Element child : children) {

				String source = child.getTextTrim();
				logger.debug("Source: " + child.getTextTrim());

				this.sources.add(source);
			}
			
		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
		
		public String getResultCode() {
			return resultCode;
		}
		
		public ArrayList<String> getSources() {
			return sources;
		}
	}
	
	/**
	 * Each source/tag whose event is "Observed" becomes a Tag appended directly to the outer
	 * reportedTags; other events are ignored. Any failure becomes an IOException, but tags added
	 * before it stay in the list.
	 */
	private class TagEventReport extends SiemensXMLResponse {
		private long time = 0;

		public TagEventReport(String response) {
			super(response);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			try {
				
				Element ter = doc.getRootElement().getChild("report").getChild("ter");
				
				List<Element> sources = ter.getChildren("source");
				for (Element child : sources) {
					
					Tag tag = new Tag();
					Element tagElement = child.getChild("tag");
					
					String event = tagElement.getChild("event").getTextTrim();
					if (event.equals("Observed")) {
						
						tag.setTagID(tagElement.getChild("tagID").getTextTrim());
						
						String timeString = tagElement.getChild("utcTime").getTextTrim().substring(0, 23).replace('T', ' ');
						// Stored in the field as well, so it ends up holding the time of the last
						// observed tag.
						time = Format.parseDate(timeString, "yyyy-MM-dd HH:mm:ss.SSS").getTime();
						tag.setTime(time);
						
						tag.setAntennaName(tagElement.getChild("antennaName").getTextTrim());
						tag.setRSSi(tagElement.getChild("rSSI").getTextTrim());
	
						reportedTags.add(tag);
						
					}	
					
				}
				
			} catch (Exception e) {
				throw new IOException(e);
			}

		}
		
		protected int getDefaultCmdId() {
			// Reports have no fixed command id, so -1 is returned instead.
			return -1;
		}
						
	}

	/**
	 * Parses alarm/error into number, text and time; every failure, including a non-numeric
	 * errorNumber, becomes an IOException.
	 */
	private class AlarmReport extends SiemensXMLResponse {
		
		private long time = 0;
		private int errorNumer = 0;
		private String errorText = "";

		public AlarmReport(String response) {
			super(response);
		}

		@SuppressWarnings("unused")
		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			try {
				
				Element error = doc.getRootElement().getChild("alarm").getChild("error");
				errorNumer = Integer.parseInt(error.getChild("errorNumber").getTextTrim());
				errorText = error.getChild("errorText").getTextTrim();
				
				String timeString = error.getChild("utcTime").getTextTrim().substring(0, 23).replace('T', ' ');
				time = Format.parseDate(timeString, "yyyy-MM-dd HH:mm:ss.SSS").getTime();
				
				if (errorNumer != 500051) {
					reportedAlarms.add(errorNumer + ": " + errorText);
				}
				
			} catch (Exception e) {
				throw new IOException(e);
			}

		}
		
		protected int getDefaultCmdId() {
			return -1;
		}
				
		public long getTime(){
			return time;
		}
		
		public int getErrorNumer(){
            return errorNumer;
        }
		
		public String getErrorText(){
            return errorText;
        }
		
	}
	private class Tag {

	    private String tagID = "";
	    /**
	     * -1 until setTime is called.
	     */
	    private long time = -1;
	    private String antennaName = "";
	    private String rSSi;

	    public void setTagID(String tagID) {
	        this.tagID = tagID;
	    }

	    public String getTagID() {
	        return tagID;
	    }

	    public void setTime(long time) {
	        this.time = time;
	    }

	    public long getTime() {
	        return time;
	    }

	    public void setAntennaName(String antennaName) {
	        this.antennaName = antennaName;
	    }

	    public String getAntennaName() {
	        return antennaName;
	    }

	    public void setRSSi(String rSSi) {
	        this.rSSi = rSSi;
	    }

	    public String getRSSi() {
	        return rSSi;
	    }

	    /**
	     * Removes every "Antenna" substring and parses the rest, so "Antenna3" gives 3. Null,
	     * empty or unparsable names such as "Ant3" fall back to antenna 1.
	     */
	    public int getAntennaNumber() {
	        
	    	if(antennaName==null || antennaName.isEmpty()){
	    		
	    		return 1;
	    		
	    	} else {
	    	
		        try{
		        	
		        	return Integer.parseInt(antennaName.replaceAll("Antenna", ""));
		        	
		        } catch (Exception e){
		        	
		        	return 1;
		        }
	        
	    	}
	    }

	}
	
	/**
	 * Reads tag ID, time, antenna name and RSSI for each tag in reply/readTagIDs/returnValue. An
	 * empty readTagIDs element yields no tags, and a tag without utcTime aborts with an
	 * IOException.
	 */
	private class ReadTagIDsResponse extends SiemensXMLResponse {
		public static final int CMD_ID = 301;

		private ArrayList<Tag> tags = new ArrayList<Tag>();
		@SuppressWarnings("unused")
		private String resultCode = "";

		public ReadTagIDsResponse(String response) {
			super(response);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void parse() throws JDOMException, IOException {
			
			super.parse();

			resultCode = doc.getRootElement().getChild("reply").getChild("resultCode").getTextTrim();
			logger.debug("resultCode:" + resultCode);

			// getContentSize counts all content, whitespace text included, so only a truly empty
			// element takes this branch.
			if (doc.getRootElement().getChild("reply").getChild("readTagIDs").getContentSize() == 0) {
				logger.debug("Keine neuen Tags");
			} else {
				Element returnValue = doc.getRootElement().getChild("reply").getChild("readTagIDs").getChild("returnValue");

				List<Element> children = returnValue.getChildren("tag");

				for (Element child : children) {

					Tag tag = new Tag();

					String tagID = child.getChild("tagID").getTextTrim();
					logger.debug("tagID: " + tagID);
					tag.setTagID(tagID);

					// UTC Time
					try {
						
						String utcTime = child.getChild("utcTime").getTextTrim();
						logger.debug("utcTime: " + utcTime);
						
						utcTime = utcTime.substring(0, 23).replace('T', ' ');
						long time = Format.parseDate(utcTime, "yyyy-MM-dd HH:mm:ss.SSS").getTime();
						tag.setTime(time);
						
					} catch (ParseException pe) {
						throw new IOException(pe);
					} catch (NullPointerException npe) {
						throw new IOException("Buchung ohne Zeitstempel. Bitte Konfiguration des Readers überprüfen.");
					}

					// Antenna Name
					try {
						String antennaName = child.getChild("antennaName").getTextTrim();
						logger.debug("antennaName: " + antennaName);
						tag.setAntennaName(antennaName);
					} catch (NullPointerException npe) {
						tag.setRSSi("");
					}

					// RSSI
					try {
						String rSSi = child.getChild("rSSi").getTextTrim();
						logger.debug("rSSi: " + rSSi);
						tag.setRSSi(rSSi);
					} catch (NullPointerException npe) {
						tag.setRSSi("");
					}

					tags.add(tag);
				}
			}
		}
		
		protected int getDefaultCmdId() {
			return CMD_ID;
		}
		
		public String getResultCode() {
			return resultCode;
		}
		
		public void setTags(ArrayList<Tag> tags) {
			this.tags = tags;
		}

		public ArrayList<Tag> getTags() {
			return tags;
		}
	}

    /**
     * Takes effect only at the next readConfig, that is, in the constructor or the next
     * openConnection.
     */
    public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public String getConfigFile() {
		return configFile;
	}

	@Override
    public int[] sendCommand(int[] cmd) throws IOException {
	    return new int[0];
    }

	@Override
    public int[] readResponse() throws IOException {
		
		in = socket.getInputStream();

		byte[] buffer = new byte[10000];
		@SuppressWarnings("unused")
        int len = in.read(buffer);
		
	    return new int[0];
	    
    }

}
