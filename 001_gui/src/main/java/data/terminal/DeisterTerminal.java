/*
 * Talks to a reader over a TCP socket. It sends byte commands that end in 0xFE and checks each
 * reply for that end byte and a two-byte CRC. openConnection must run before any command: it
 * reloads the config, connects, and writes the configured operating mode. readDateTime stores the
 * offset between the local clock and the reader clock in timeDiff, and readNewBooking adds that
 * offset to each booking time it decodes. Replies are unescaped by replaceShiftCommands before
 * they are validated.
 */
package data.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import util.Config;
import util.Format;
import util.Nvl;

public class DeisterTerminal extends Terminal {
    public static final String CONFIG_FILE_A = "./cfg/terminal/deister/A.cfg";
    public static final String CONFIG_FILE_B = "./cfg/terminal/deister/B.cfg";
    /**
     * Path passed to Config on each readConfig call; a change made through setConfigFile takes
     * effect at the next openConnection.
     */
    private String configFile;
    private String host = "192.168.4.101";
    private int port = 2101;
    /**
     * Milliseconds; used both as the connect timeout and as the socket read timeout.
     */
    private int timeout = 10000;
    private String startFlag = "N";
    private String gate = "A";
    /**
     * Mode written to the reader on connect; -1 skips the write.
     */
    private int operatingMode = 2;
    private Socket socket = null;
    private InputStream in = null;
    private OutputStream out = null;
    /**
     * Local time minus reader time, in milliseconds, set by readDateTime. It stays 0 until a
     * successful read, so booking times are raw reader times until then.
     */
    private long timeDiff = 0L;

    public DeisterTerminal(String configFile) {
        this.configFile = configFile;
        readConfig();
    }

    public void openConnection() throws IOException {
        readConfig();
        socket = new Socket();
        // Binding to null picks an ephemeral local address and port before connecting.
        socket.bind(null);
        socket.setSoTimeout(timeout);
        socket.connect(new InetSocketAddress(host, port), timeout);
        logger.debug("Verbindung hergestellt");
        // Only the output stream is taken here; readResponse fetches the input stream on each
        // reply.
        out = socket.getOutputStream();
        try {
            // A failed mode write is logged rather than thrown, so the connection stays open.
            saveOperationMode();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Each close is guarded separately so that a null or already closed stream does not stop the
     * others; in stays null until the first reply has been read.
     */
    public void closeConnection() {
        try { in.close();
        } catch (Exception e) {}
        try { out.close();
        } catch (Exception e) {}
        try { socket.close();
            logger.debug("Socket closed");
        } catch (Exception e) {}
    }

    public void writeDateTime(long datetime) throws IOException {
    }


    private long calcReaderTimestamp(int[] time) {
        // Combines four bytes least significant first and scales the result by 10. For example,
        // {0x10, 0x27, 0, 0} gives 10000, then 100000. The 256L makes the top term a long.
        long reader_time = ((time[3]*256L*256*256) +(time[2]*256*256)+(time[1]*256)+(time[0]*1))*10;
        return reader_time;
    }

    public long readDateTime() throws IOException {
        try {
            long systemTime = new java.util.Date().getTime();
            logger.debug("Lese Terminaldatum");
            int[] response = sendCommand("FF FF FD 3F 11 34");
            // 52 is 0x34, the last byte of the request; any other value leaves timeDiff unchanged.
            if (response[5] != 52) {
                logger.debug("Falsches Response");
            }
            else {
               //Umrechnen der Readerzeit
                int[] readerTimeArray = new int[4];
                // Bytes 7 to 10 hold the reader clock, least significant byte first.
                readerTimeArray[0] = response[7];
                readerTimeArray[1] = response[8];
                readerTimeArray[2] = response[9];
                readerTimeArray[3] = response[10];
                long readerTime = calcReaderTimestamp(readerTimeArray);
                // Positive when the reader clock lags the local clock; readNewBooking adds it to
                // every decoded booking time.
                this.timeDiff = systemTime - readerTime;
                logger.debug("ReaderTimestamp:" + readerTime);
                logger.debug("DiffTime:" + timeDiff);
            }
        } catch (CRCException crc) {
            // A checksum failure is only logged, so timeDiff keeps its previous value; other I/O
            // errors propagate.
            logger.debug(crc.getMessage());
        }

        // The local clock is returned, not the reader's; the reader value survives only through
        // timeDiff.
        return new Date().getTime();
    }

    public Vector<Booking> readNewBookings() throws IOException {
        Vector<Booking> bookings = new Vector<Booking>();
        // Polls ten times, and each call adds at most one booking, so the result holds 0 to 10
        // entries. An exception in any poll discards the entries already collected.
        for (int i=0; i<10; i++)
            readNewBooking(bookings);
        return bookings;
    }

    public Vector<Booking> readNewBooking(Vector<Booking> bookings) throws IOException  {
        logger.debug("Lese Buchung");
        int[] response = sendCommand("FF FF FD 3F 11 0B");
        // A reply starting with this exact prefix means nothing is queued; any other reply is
        // parsed as one booking.
        if(getHexValues(response).startsWith("FF FF FB 11 3F 0B")) {
            logger.debug ("Keine neuen Buchungen");
        }
        else {
            try {
                StringBuffer TransponserNumber = new StringBuffer();
                //Umrechnen der Zeit
                int t = 0;
                int[] bookingTimestampArray = new int[4];
                // The booking timestamp sits at the same byte positions as the reader clock in
                // readDateTime.
                for (int i = 7; i < 11; i++) {
                    bookingTimestampArray[t] = response[i];
                    t++;
                }
                long bookingTimestamp = calcReaderTimestamp(bookingTimestampArray);
                //Umrechnen der Transponderdaten
                for (int i = 20; i < response.length-3; i++) {
                    // Transponder bytes run from index 20 up to, but not including, the CRC pair
                    // and the end byte. Each byte becomes two uppercase hex digits, so 0x0A
                    // becomes "0A".
                    String tmp = Integer.toHexString(response[i]).toUpperCase();
                    if (tmp.length() == 1)
                        TransponserNumber.append("0");
                    TransponserNumber.append(tmp.toString());
                }
                logBooking(timeDiff+bookingTimestamp, TransponserNumber.toString());
                // The antenna is fixed at 1; the gate and start flag come from the config.
                bookings.add(new Booking(TransponserNumber.toString(), timeDiff + bookingTimestamp, this.gate, 1, startFlag));
            } catch (Exception e) {
                // Any decoding error, such as a reply too short for the fixed indices, is logged
                // with the raw bytes and rethrown as an IOException.
                logger.error("response was :" + getHexValues(response));
                throw new IOException("Communication error", e);
            }

        }
        return bookings;
    }

    /**
     * adds the end byte, sends a command to the DCU and returns its response.
     */
    public int[] sendCommand(int[] cmd) throws IOException {
        //adds the end byte to the command
        int[] Cmd = new int[cmd.length+1];
        int i = 0;
        for (i = 0; i< cmd.length; i++) {
            Cmd[i] = cmd[i];
        }
        // After the loop i equals cmd.length, so the end byte lands in the one extra slot.
        Cmd[i] = 0xfe;
        logger.debug(">> "+getHexValues(Cmd));
        out.write(xbyte(Cmd));
        out.flush();
        return readResponse();
    }

    public static int[] replaceShiftCommands(String responseStr) {
        // Each two-byte escape beginning with F8 collapses to a single byte. F8 00 is handled last
        // so that an escaped F8 followed by 03, 02 or 01 is not decoded twice: F8 00 03 becomes F8
        // 03, not FE.
        responseStr = responseStr.replaceAll("F8 03", "FE");
        responseStr = responseStr.replaceAll("F8 02", "FD");
        responseStr = responseStr.replaceAll("F8 01", "FB");
        responseStr = responseStr.replaceAll("F8 00", "F8");
        return convertStringCommand(responseStr);
    }

    /**
     * reads the result of an command
     */
    public int[] readResponse() throws IOException {
        try {

            try {
                in = socket.getInputStream();
                // Buffer
                byte[] bo = new byte[10000];
                int len;
                // A single read returns whatever is available, up to 10000 bytes; -1 means the
                // peer closed the stream.
                len = in.read(bo);
                if (len < 0) throw new IOException("Communication error");
                Vector<Integer> v = new Vector<Integer>();
                for (int i=0; i<len; i++)
                    v.add(xint(bo[i]));

                //MessageComplete?
                if (v.get(v.size()-1) != 254) {
                    // If the last byte is not 0xFE, exactly one further read is appended. A
                    // timeout or error on that read is ignored, and the end-byte check below
                    // decides the outcome.
                    try {
                        logger.debug("Nachricht wird vervollst\u00e4ndigt");
                        len = in.read(bo);
                        for (int i = 0; i < len; i++)
                            v.add(xint(bo[i]));
                    }catch (Exception e) {}
                }

                //Response convert to int-Array
                int response[] = new int[v.size()];
                for (int i=0; i<v.size(); i++)
                    response[i] = v.get(i);

                logger.debug("<= "+getHexValues(response));
                // Unescaping goes through the hex text form, so the "<=" log line shows the raw
                // bytes and the "<<" line shows the decoded ones.
                response = replaceShiftCommands(getHexValues(response));
                logger.debug("<< "+getHexValues(response));

                //keine Endekennung
                if (response[response.length-1] != 254) {
                    // A missing end byte is also reported as CRCException, so callers handle both
                    // failures alike.
                    throw new CRCException();
                }
                //CRC-Check
                int[] check = new int[response.length-3];
                // The CRC covers every byte except the two CRC bytes and the end byte.
                for (int i=0; i<response.length-3; i++)
                    check[i] = response[i];
                int crc[] = buildCRC(check);
                // The low byte is at length-3 and the high byte at length-2, matching the order
                // buildCRC returns.
                if (crc[0] != response[response.length-3] || crc[1] != response[response.length-2])
                    throw new CRCException();

                return response;
            } catch (IOException ioe) {
                throw ioe;
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    public int getSensorStatus(int sensorNumber) {
        // TODO: change implementation
        return 1;
    }

    /**
     * calculates the ISO CRC from a given input array
     */
    public int[] buildCRC(int[] data1) {
        // Reflected CRC-16: starts at 0xFFFF and XORs each byte in. Then, for each bit, it shifts
        // right and XORs in 0x8408 when parseBoolean reports the low bit; no final XOR is applied.
        int crcPolynom = 0x8408;
        int crc = 0xffff;
        int[] Crc = new int[2];
        for (int i = 0; i < data1.length; i++) {
            crc = crc ^ data1[i];
            for (int j = 0; j < 8; j++) {
                if (parseBoolean(crc & 1)) {
                    crc = (crc >> 1) ^ crcPolynom;
                }
                else {
                    crc = crc >> 1;
                }
            }
        }
        // Returned low byte first, as the reply stores it.
        Crc[0] = crc&0xff;
        Crc[1] = crc>>8;
        return Crc;
    }

    /**
     * reads the DCUs operation mode.
     */
    public int readOperationMode() throws IOException {
        int[] response = sendCommand("FF FF FD 3F 11 09 88 40");
        // A reply shorter than 9 bytes cannot hold the mode at index 8.
        if (response.length < 9) throw new IOException("No valid response from DCU");
        // A status byte above 0x1F at index 6 is treated as an error code from the device.
        if (response[6] > 0x1f) throw new IOException("Error from DCU: " + response[6]);
        return response[8];
    }


    /**
     * saves the Operation Mode if the parameter
     * differs from the actual value
     */
    public void saveOperationMode(int mode) throws IOException {
        // Reading first means an unchanged mode costs no write; the second read verifies any
        // write, giving two or three round trips in all.
        if (readOperationMode() != mode) {
            // Integer.toHexString(10) gives "a", which is upper-cased to "A" and then padded by
            // Format.lpad toward two characters.
            sendCommand("FF FF FD 3F 11 09 88 18 " + Format.lpad(Integer.toHexString(mode).toUpperCase(), '0', 2));
        }
        if (readOperationMode() != mode) {
            throw new IOException("Operation Mode " + mode + " could not be set correctly.");
        }
    }

    /**
     * saves this readers operation mode
     * (if operatingMode != -1).
     *
     * values may be set by config-file
     */
    public void saveOperationMode() throws IOException {
        // -1 from the config disables the mode write entirely.
        if (operatingMode != -1) {
            saveOperationMode(operatingMode);
        }
    }

    private void readConfig() {
        try {
            // Any failure, such as an unreadable file or a non-numeric Port, is logged. Settings
            // parsed before the failure stay applied, and the remaining ones keep their earlier
            // values.
            config = new Config(configFile);
            host = Nvl.nvl(config.getProperty("Host"), host);
            logger.debug("Host: " + host);
            port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"),
                    "" + port));
            logger.debug("Port: " + port);
            timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"),
                    "" + timeout));
            logger.debug("Timeout: " + timeout);
            gate = Nvl.nvl(config.getProperty("Gate"), gate);
            logger.debug("Gate: " + gate);
            // Unlike the other settings, StartFlag falls back to "N" rather than to its current
            // value.
            startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
            operatingMode = config.getIntegerProperty("OperatingMode", 2);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    public static void main(String args[]) {
        // Manual check: loads the logging config, watched every 60000 ms, connects with file A and
        // sends one command.
        DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
        Logger.getRootLogger().setLevel(Level.DEBUG);
        DeisterTerminal t = null;
        try {
            t = new DeisterTerminal(CONFIG_FILE_A);
            t.openConnection();
            t.sendCommand("FF FF FD 3F 11 0D");

        } catch (Exception e) {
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
