/*
 * Talks to a second kind of reader over TCP. Each reply must end in a two-byte CRC over the bytes
 * before it. openConnection must be called first; it reloads settings from a fixed config file and
 * opens the socket. readNewBookings pulls a block of fixed-size entries, decodes each one into a
 * Booking, then sends a clear command. Dates are exchanged as decimal-split fields and converted
 * through one shared GregorianCalendar.
 */
package data.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import util.Config;
import util.Format;
import util.Nvl;

public class FeigTerminal extends Terminal {
    public static final String CONFIG_FILE = "./cfg/terminal/feig.cfg";
    private String Host = "192.168.4.101";
    private int Port = 10001;
    private int Timeout = 1000;
    private Socket socket = null;
    private InputStream in = null;
    private OutputStream out = null;
    /**
     * Shared by writeDateTime, readDateTime and readNewBookings. Each sets every field it relies
     * on before reading the time, and all of them use the default time zone.
     */
    private GregorianCalendar cal = new GregorianCalendar();

    public FeigTerminal() {
    }

    public void openConnection() throws IOException {
        readConfig();
        socket = new Socket(Host, Port);
        // The read timeout comes from the configuration, 1000 ms by default.
        socket.setSoTimeout(Timeout);        //Timeout
        logger.debug("Verbindung hergestellt");
        out = socket.getOutputStream();
    }

    public void closeConnection() {
        // Each close is guarded separately; in stays null until readResponse has run once.
        try { in.close();
        } catch (Exception e) {}
        try { out.close();
        } catch (Exception e) {}
        try { socket.close();
            logger.debug("Socket closed");
        } catch (Exception e) {}
    }

    public void writeDateTime(long datetime) throws IOException {
        cal.setTimeInMillis(datetime);
        int cmd[] = new int[12];
        cmd[0] = 0x0e;
        cmd[1] = 0xff;
        cmd[2] = 0x87;
        //Jahr
        String year = ""+cal.get(java.util.GregorianCalendar.YEAR);
        // The year is sent as two decimal numbers, so 2023 gives 20 and 23; this relies on a
        // four-digit year.
        cmd[3] = Integer.parseInt(year.substring(0,2));
        cmd[4] = Integer.parseInt(year.substring(2,4));
        //Monat
        cmd[5] = cal.get(java.util.Calendar.MONTH)+1;
        //Tag
        cmd[6] = cal.get(java.util.Calendar.DAY_OF_MONTH);
        //Wochentag
        cmd[7] =  0x00;
        //Stunde
        cmd[8] = cal.get(java.util.Calendar.HOUR_OF_DAY);
        //Minute
        cmd[9] = cal.get(java.util.Calendar.MINUTE);
        //Sekunden in Millisekunden
        int sm = 1000*cal.get(java.util.Calendar.SECOND)+cal.get(java.util.Calendar.MILLISECOND);
        // Seconds and milliseconds share one 16-bit value, sent high byte first: 12.345 s gives
        // 12345 = 0x3039, so 0x30 then 0x39.
        cmd[10] = sm>>8;
        cmd[11] = sm&0xff;
        logger.debug("Schreibe Terminaldatum");
        sendCommandAddCRC(cmd);
    }

    public long readDateTime() throws IOException {
        logger.debug("Lese Terminaldatum");
        int[] response = sendCommand ("05 FF 88");
        // The year bytes are the century and the year within it, so 20 and 23 give 2023. The month
        // is 1-based on the wire but 0-based in Calendar, hence the minus one. Byte 10 is not
        // used.
        int year = (response[6]*100)+response[7];
        int month = response[8]-1;
        int day = response[9];

        int hour = response[11];
        int minute = response[12];
        //53 FF 0E 07 D7 07 06 00 06 10 09 00 09 04 00 36 7E
        cal.set(year, month, day, hour, minute, 0);
        // Bytes 13 and 14 form one big-endian value of seconds times 1000 plus milliseconds.
        // Seconds were set to 0, and the lenient calendar rolls the excess over, so 12345 becomes
        // 12 s 345 ms.
        int MilliSec = response[13]*16*16+response[14];
        cal.set(cal.MILLISECOND,MilliSec);

        return cal.getTimeInMillis();
    }

    public Vector<Booking> readNewBookings() throws IOException  {
        Vector<Booking> bookings = new Vector<Booking>();
        int[] response = sendCommand("07 FF 22 00 0F");
        // Only this exact reply, compared as hex text ignoring case, means there are no bookings;
        // any other reply is parsed.
        if (getHexValues(response).equalsIgnoreCase("02 00 0B 00 22 92 71 00 00 C4 D8")) {
            logger.debug ("Keine neuen Buchungen");
        }
        else {
            // Byte 8 gives the entry count, and entries of 29 bytes start at byte 9. Entry c
            // covers bytes 9+29c to 9+29c+28, so entry 1 is bytes 38 to 66.
            int offset = 9;
            int entryLength = 29;
            // Reused for every entry; each pass overwrites all 29 slots.
            int[] entry = new int[entryLength];
            int count = response[8];
            for (int c=0; c<count; c++) { //First parse the buffer for TID  , count->Anzahl der Transaktionen
                int e = 0;
                for (int t = offset + (c * entryLength); t < offset + ((c + 1) * entryLength); t++) {
                    entry[e] = response[t];
                    e++;
                }
                //Umrechnen der Transponderdaten
                StringBuffer TransponserNumber = new StringBuffer();
                // Bytes 7 to 18 of an entry give the 12-byte transponder number as 24 hex digits.
                for (int i = 7; i < 19; i++) {
                    String tmp = Integer.toHexString(entry[i]).toUpperCase();
                    if (tmp.length() == 1) TransponserNumber.append("0");
                    TransponserNumber.append(tmp.toString());
                }
                //Umrechnen der Zeit
                int year = (entry[23]*100)+entry[24];
                int month = entry[25]-1;
                int day = entry[26];
                int hour = entry[19];
                int minute = entry[20];
                cal.set(year, month, day, hour, minute, 0);
                cal.set(cal.MILLISECOND,entry[21]*16*16+entry[22]);
                System.out.println("BookingTime:"+Format.format(cal.getTime(), "dd.MM.yyyy HH:mm:ss,SSS"));
                logBooking(cal.getTimeInMillis(), TransponserNumber.toString());
                int ant = transformAnt(entry[28]);
                System.out.println("Antenne: "+ant);
                // Gate "A" and start flag "N" are fixed here, not read from the config.
                bookings.add(new Booking(TransponserNumber.toString(), cal.getTimeInMillis(), "A", ant, "N"));
            }
            // Clearing runs only after every entry has been decoded, so a decoding exception
            // leaves the bookings on the reader. A failed clear throws, and the decoded list is
            // not returned.
            clearBookings();
        }
        return bookings;
    }


    /**
     * sends a command to the DCU and returns its response.
     */
    public int[] sendCommand(int[] cmd) throws IOException {
        // Bytes go out unchanged; nothing is appended to them here.
        out.write(xbyte(cmd));
        out.flush();
        logger.debug(">> "+getHexValues(cmd));
        return readResponse();
    }

    /**
     * reads the result of an command
     */
    public int[] readResponse() throws IOException {
        in = socket.getInputStream();
        // Buffer
        byte[] bo = new byte[10000];
        int len;
        // A single read must hold the whole reply; fewer than two bytes cannot even carry the CRC.
        len = in.read(bo);
        if (len < 2)
            throw new IOException("response too short: " + len);
        int response[] = new int[len];
        for (int i=0; i<len; i++)
            response[i] = xint(bo[i]);
        logger.debug("<< "+getHexValues(response));
        //CRC-Check
        int[] check = new int[response.length-2];
        for (int i=0; i<response.length-2; i++)
            check[i] = response[i];
        // The CRC covers all bytes but the last two and is compared low byte first, then high
        // byte.
        int crc[] = buildCRC(check);
        if (crc[0] == response[response.length-2] && crc[1] == response[response.length-1])
            return response;
        else
            throw new CRCException();
    }


    public int getSensorStatus(int sensorNumber) {
        // TODO: change implementation
        return 1;
    }


    /**
     * calculates the ISO CRC from a given input array
     */
    public int[] buildCRC(int[] data1) {
        // Reflected CRC-16 with initial value 0xFFFF and polynomial 0x8408, with no final XOR; the
        // result is returned low byte first.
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
        Crc[0] = crc&0xff;
        Crc[1] = crc>>8;
        return Crc;
    }


    private void clearBookings() throws IOException {
        int[] response = this.sendCommand("05 FF 32");
        // Success is recognised only by this exact reply; anything else aborts readNewBookings.
        if (!getHexValues(response).equalsIgnoreCase("02 00 08 00 32 00 EC 60"))
            throw new IOException("clearBookings failed");
    }

    public static void main(String args[]) {
        DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
        Logger.getRootLogger().setLevel(Level.DEBUG);
        FeigTerminal t = null;
        try {
            String test = "123456789";
            System.out.println(test.substring(test.length()-4));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (t != null)
                t.closeConnection();
        }
    }

    private void readConfig () {
        try {
            // The path is fixed, so every instance reads the same file. Errors are logged, and the
            // defaults or earlier values stay in place.
            config = new Config(CONFIG_FILE);
            Host = Nvl.nvl(config.getProperty("Host"), Host);
            logger.debug ("Host: "+Host);
            Port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), ""+Port));
            logger.debug ("Port: "+Port);
            Timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), ""+Timeout));
            logger.debug ("Timeout: "+Timeout);
        }
        catch (Exception e) {
            logger.error (e.getMessage(), e);
        }
    }

    private static int transformAnt(int in){
        // Rounds log2(2*in), which is log2(in)+1: 1 gives 1, 2 gives 2, 4 gives 3, 8 gives 4, and
        // 3 rounds up to 3. An input of 0 gives negative infinity; Math.round then returns
        // Long.MIN_VALUE and parseInt throws NumberFormatException.
        return Integer.parseInt(""+Math.round(Math.log10(in*2)/Math.log10(2)));
    }


}
