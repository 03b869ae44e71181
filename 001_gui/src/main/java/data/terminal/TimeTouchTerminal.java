/*
 * Drives a terminal over a TCP socket: it sends byte commands, reads raw replies, turns pending
 * records into Booking objects and keeps the terminal clock in step with the local one. Settings
 * come from a config file read at construction and again on every openConnection. openConnection
 * must run first, because it creates the socket and output stream that sendCommand and the reads
 * use; the input stream is fetched from the socket on each read. readNewBookings alternates
 * checkNewBookings, which looks for a byte of value 5, with readNewBooking, which parses the
 * 24-byte records of one reply.
 */
package data.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import util.Config;
import util.Format;
import util.Nvl;

public class TimeTouchTerminal
        extends Terminal {
    public static final String CONFIG_FILE_A = "./cfg/terminal/timetouch/A.cfg";
    public static final String CONFIG_FILE_B = "./cfg/terminal/timetouch/B.cfg";
    /**
     * Path reread by readConfig, so edits to the file take effect on the next openConnection.
     */
    private String configFile;
    private String host = "192.168.4.111";
    private int port = 101;
    private int timeout = 3000;
    private String startFlag = "N";
    private String gate = "A";

    /**
     * Socket and streams stay null until openConnection; in is only set by the first read.
     */
    private Socket socket = null;
    private InputStream in = null;
    private OutputStream out = null;

    /**
     * Epoch milliseconds of the last clock write; the initial 0 makes the first autoWriteDateTime
     * call write.
     */
    private long lastWritten = 0;

    public TimeTouchTerminal(String configFile) {
        this.configFile = configFile;
        readConfig();
    }

    @Override
    public void openConnection() throws IOException {
        // Rereading here lets a changed host, port or timeout apply without building a new object.
        readConfig();
        socket = new Socket();
        socket.bind(null);
        // The same timeout bounds the connect and every later read, so a silent terminal makes
        // read throw SocketTimeoutException after that many milliseconds.
        socket.setSoTimeout(timeout);
        socket.connect(new InetSocketAddress(host, port), timeout);
        logger.debug("Verbindung hergestellt");
        out = socket.getOutputStream();
        sendCommand("48 57 01", true);
    }

    @Override
    public void closeConnection() {
        // Each close has its own try, so a null or failing stream does not skip the others; in is
        // still null if nothing was ever read.
        try {in.close();} catch (Exception e) {}
        try {out.close();} catch (Exception e) {}
        try {socket.close(); logger.debug("Socket closed");} catch (Exception e) {}
    }

    @Override
    public int[] sendCommand(int[] cmd) throws IOException {
        out.write(xbyte(cmd));
        out.flush();
        logger.debug(">> "+Terminal.getHexValues(cmd));
        // Every command waits for exactly one read of the reply.
        return readResponse();
    }

    @Override
    public int[] readResponse() throws IOException {
        pause();
        in = socket.getInputStream();
        byte[] bytes = new byte[10000];
        // A single read of up to 10000 bytes; at end of stream len is -1, the loop adds nothing
        // and the length check below throws.
        int len = in.read(bytes);
        // bytes with value 5 are dropped from the response
        Vector<Integer> filteredResponse = new Vector<Integer>();
        for (int i=0; i<len; i++)
        if (xint(bytes[i]) != 5)
        filteredResponse.add(xint(bytes[i]));

        int[] response = new int[filteredResponse.size()];
        for (int i=0; i<filteredResponse.size(); i++)
            response[i] = filteredResponse.get(i);
        logger.debug("<< "+Terminal.getHexValues(response));

        if (response.length < 2)
            throw new IOException("Response too short: "+response.length);
        // The checksum over all but the last two bytes is computed and only logged, for comparison
        // with the two trailing bytes; the reply is returned unchanged.
        int[] check = new int[response.length - 2];
        for (int i=0; i<response.length - 2; i++)
            check[i] = response[i];
        int[] crc = buildCRC(check);
        logger.debug("crc "+Terminal.getHexValues(crc));

        return response;
    }

    /**
     * Sleeps 50 ms before each read or send; an interrupt is swallowed and the caller carries on.
     */
    private void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {} catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public int[] sendCommandAddCRC(int[] cmd) throws IOException {
        pause();
        // Frame layout is 0, total frame length, 0, the command bytes, then two checksum bytes
        // over everything before them. Example: a 2-byte command gives crcCmd of length 5 and a
        // frame of 7, so crcCmd is [0, 7, 0, c0, c1].
        int[] crcCmd = new int[cmd.length + 3];
        int[] fullCmd = new int[crcCmd.length + 2];
        crcCmd[0] = 0;
        crcCmd[1] = fullCmd.length;
        crcCmd[2] = 0;
        for (int i=0; i<cmd.length; i++)
            crcCmd[i+3] = cmd[i];
        int[] crc = buildCRC(crcCmd);
        for (int i=0; i<crcCmd.length; i++)
            fullCmd[i] = crcCmd[i];
        fullCmd[fullCmd.length-2] = crc[0];
        fullCmd[fullCmd.length-1] = crc[1];
        return sendCommand(fullCmd);
    }

    @Override
    public int[] buildCRC(int[] data) {
        int[] Crc = new int[2];
        for (int i=0; i<data.length; i++)
        {
            Crc[0] += data[i];
            if (Crc[0] > 255) Crc[0] -= 256;
            if (i == 0) Crc[1] = (int)data[0]; else Crc[1] = (int)(Crc[1] ^ data[i]);
        }
        Crc[1] = (int)(Crc[1] ^ Crc[0]);
        return Crc;
    }

    /**
     * Appends the bookings of one reply to the given vector and returns it; records are parsed,
     * and command 51 sent, only when byte 3 of the reply is 64.
     */
    public Vector<Booking> readNewBooking(Vector<Booking> bookings) throws IOException {
        int[] response = sendCommand("41", true);
        if (response[3] == 64) {
            String transponderNumber;
            long bookingTimestamp;
            int address = 1;
            int offset = 0;
            // The reply holds (length - 5) / 24 records: a 53-byte reply gives 48 / 24 = 2, and
            // leftover bytes short of a full record are ignored.
            for (int n=0; n<(response.length - 5)/24; n++)
            {
                offset = n*24;
                StringBuffer transponderBuffer = new StringBuffer("0000000000000000000000");
                // The transponder number is a fixed run of zeros with the four characters at
                // record offsets 9 to 12 appended.
                for (int i = 9 + offset; i<13 + offset; i++) transponderBuffer.append((char)response[i]);
                transponderNumber = transponderBuffer.toString();
                transponderBuffer = null;
                System.out.println("Transponder: "+transponderNumber);
                StringBuffer addressBuffer = new StringBuffer();
                addressBuffer.append((char)response[(5 + offset)]);
                addressBuffer.append((char)response[(6 + offset)]);
                // The address is the two ASCII digits at offsets 5 and 6; non-digits make parseInt
                // throw NumberFormatException out of this method.
                address = Integer.parseInt(addressBuffer.toString());
                addressBuffer = null;
                // The record holds 14 date digits without the century, so the first two digits of
                // the current year are prefixed and a 0 appended: 2 + 14 + 1 = 17 characters,
                // matching yyyyMMddHHmmssSSS.
                StringBuffer dateTimeBuffer = new StringBuffer(Format.format(new Date(), "yyyy").substring(0, 2));
                for (int i = 13 + offset; i<27 + offset; i++) dateTimeBuffer.append((char)response[i]);
                dateTimeBuffer.append("0");
                try
                {
                    bookingTimestamp = Format.parseDate(dateTimeBuffer.toString(), "yyyyMMddHHmmssSSS").getTime();
                    dateTimeBuffer = null;
                }
                catch (ParseException pe)
                {
                    logger.error(pe);
                    // An unparsable date falls back to the current local time instead of dropping
                    // the booking.
                    bookingTimestamp = new Date().getTime();
                }
                bookings.add(new Booking(transponderNumber, bookingTimestamp, gate, address, startFlag));
            }
            sendCommand("51");
        }
        return bookings;
    }

    @Override
    public Vector<Booking> readNewBookings() throws IOException {
        Vector<Booking> bookings = new Vector<Booking>();
        while (checkNewBookings()) readNewBooking(bookings);
        return bookings;
    }

    @Override
    public long readDateTime() throws IOException {
        // Nothing is read from the terminal: the clock is written at most every 10 s and the local
        // time is returned.
        autoWriteDateTime();
        return new Date().getTime();
    }

    @Override
    public void writeDateTime() throws IOException {
        writeDateTime(new Date().getTime() - 50);
    }

    @Override
    public void writeDateTime(long datetime) throws IOException {
        String dateString = Format.format(new Date(datetime), "ddMMyyHHmmss0");
        GregorianCalendar t = new GregorianCalendar();
        t.setTimeInMillis(datetime);
        // Payload is the date as ddMMyyHHmmss plus a 0, then Calendar's day of week minus one, so
        // Sunday is 0 and Saturday 6.
        String cmdString = "@s00DU"+dateString+(t.get(Calendar.DAY_OF_WEEK)-1);
        int[] cmd = xint(cmdString.getBytes());
        // The string's ASCII bytes are sent as their hex form, followed by command 51.
        sendCommand(Terminal.getHexValues(cmd), true);
        sendCommand("51");
    }

    public void autoWriteDateTime() throws IOException {
        long now = new Date().getTime();
        // lastWritten is set only after writeDateTime returns, so a failed write is retried on the
        // next call rather than after 10 s.
        if (now - lastWritten > 10000) {
            writeDateTime();
            lastWritten = now;
        }
    }

    @Override
    public int getSensorStatus(int sensorNumber) {
        // Reports 1 for any sensor number.
        return 1;
    }

    /**
     * Each setting keeps its current value when the key is missing, except StartFlag, which falls
     * back to N. An exception such as a non-numeric Port is logged and leaves the remaining keys
     * unread and unchanged.
     */
    private void readConfig() {
        try {
            config = new Config(configFile);
            host = Nvl.nvl(config.getProperty("Host"), host);
                logger.debug("Host: "+host);
            port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), ""+port));
                logger.debug("Port: "+port);
            timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), ""+timeout));
                logger.debug("Timeout: "+timeout);
            gate = Nvl.nvl(config.getProperty("Gate"), gate);
                logger.debug("Gate: "+gate);
            startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        // Debug entry: connects with the B config and prints each character code the socket
        // delivers, pausing 500 ms between reads; read errors print a dot and the loop never ends
        // by itself.
        DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
        Logger.getRootLogger().setLevel(Level.DEBUG);

        TimeTouchTerminal t = null;
        try {
            // einzelne zeichen lesen
            t = new TimeTouchTerminal("./cfg/terminal/timetouch/B.cfg");
            t.openConnection();
            InputStream is = t.getSocket().getInputStream();
            InputStreamReader br = new InputStreamReader(is);
            while (true) {
                try {
                    System.out.print(br.read()+" ");
                    Thread.sleep(500);
                } catch (Exception e) {System.out.print(". ");}
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            t.closeConnection();
        }
    }

    /**
     * Reads whatever arrives within the socket timeout and reports whether any byte equals 5; the
     * bytes are consumed, and socket errors, timeouts and end of stream all give false.
     */
    private boolean checkNewBookings() {
        boolean newBookings = false;
        try {
            pause();
            in = socket.getInputStream();
            byte[] bytes = new byte[10000];
            int len = in.read(bytes);
            for (int i=0; i<len; i++) {
            if (xint(bytes[i]) == 5) {
                newBookings = true;
            }
            }
        } catch (SocketException se) {
        } catch (SocketTimeoutException stoe) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBookings;
    }

    /**
     * Exposes the socket for main's raw read loop.
     */
    public Socket getSocket() {
        return socket;
    }
}
