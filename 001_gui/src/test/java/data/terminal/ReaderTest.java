/*
 * Tests each terminal class against a reader from the devices package that listens on loopback and
 * sends whatever text is written into its pipe. A test builds the reader, writes a config file
 * holding the reader's port, opens the terminal and writes "tag antenna" lines into the
 * PipedOutputStream. It then collects the bookings, closes the terminal before the reader and
 * checks the transponder, gate, start flag, antenna and time. Booking times are only required to
 * lie within two seconds of the moment the tag was typed.
 */
package data.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import org.junit.Test;

import devices.DeisterReader;
import devices.FeigReader;
import devices.SiemensReader;
import devices.SpeedwayReader;
import devices.TimeTouchReader;

/** Each terminal class against its device stand-in on a free loopback port. */
public class ReaderTest
{
  /**
   * Overwrites ./cfg/terminal/test_<name>.cfg with the given text and returns its path, which the
   * terminal constructors read.
   */
  static String config(String name, String text) throws Exception
  {
    String file = "./cfg/terminal/test_" + name + ".cfg";
    FileWriter w = new FileWriter(file);
    w.write(text);
    w.close();
    return file;
  }

  /** Reads bookings until n have come or five seconds are up. */
  static Vector<Booking> read(Terminal terminal, int n) throws Exception
  {
    Vector<Booking> bookings = new Vector<Booking>();
    // The loop polls every 50 ms and stops at the deadline even when fewer than n bookings came,
    // so a missing booking shows up as a failed get in the caller instead of a hang.
    for (long end = System.currentTimeMillis() + 5000; bookings.size() < n && System.currentTimeMillis() < end;)
    {
      bookings.addAll(terminal.readNewBookings());
      Thread.sleep(50);
    }
    return bookings;
  }

  @Test
  public void deisterReadsTypedTransponders() throws Exception
  {
    PipedOutputStream typed = new PipedOutputStream();
    // Port 0 lets the reader bind a free port, which getPort then reports for the config.
    DeisterReader reader = new DeisterReader(0, new PipedInputStream(typed));
    DeisterTerminal terminal = new DeisterTerminal(config("deister", "Host = 127.0.0.1\nPort = " + reader.getPort() + "\nGate = B\nStartFlag = Y\n"));
    terminal.openConnection();
    long before = System.currentTimeMillis();
    assertTrue(Math.abs(terminal.readDateTime() - before) < 2000);
    // Nothing has been typed yet, so the first read must return no bookings.
    assertEquals(0, terminal.readNewBookings().size());
    typed.write("123\n4711\n".getBytes());
    typed.flush();
    Vector<Booking> bookings = read(terminal, 2);
    terminal.closeConnection();
    reader.close();
    // The three-digit tag "123" comes back with a leading zero, while the four-digit "4711" is
    // unchanged; both take gate B and start flag Y from the config.
    assertEquals("0123", bookings.get(0).getTransponderNumber());
    assertEquals("4711", bookings.get(1).getTransponderNumber());
    assertEquals("B", bookings.get(0).getGate());
    assertEquals("Y", bookings.get(0).getStartFlag());
    assertTrue(Math.abs(bookings.get(0).getBookingTime() - before) < 2000);
  }

  @Test
  public void deisterCrcIsTheIsoCrc()
  {
    DeisterTerminal terminal = new DeisterTerminal("./cfg/terminal/deister/A.cfg");
    // CRC-16/X-25 check value of "123456789" before the final inversion: 0x906E ^ 0xFFFF = 0x6F91
    int[] crc = terminal.buildCRC(new int[] {'1', '2', '3', '4', '5', '6', '7', '8', '9'});
    assertEquals(0x91, crc[0]);
    assertEquals(0x6F, crc[1]);
    // Each "F8 xx" pair collapses into one byte, so four input bytes become the two bytes "FE FD".
    assertEquals("FE FD", Terminal.getHexValues(DeisterTerminal.replaceShiftCommands("F8 03 F8 02")));
  }

  @Test
  public void timeTouchReadsTypedTranspondersWithAntenna() throws Exception
  {
    PipedOutputStream typed = new PipedOutputStream();
    TimeTouchReader reader = new TimeTouchReader(0, new PipedInputStream(typed));
    TimeTouchTerminal terminal = new TimeTouchTerminal(config("timetouch", "Host = 127.0.0.1\nPort = " + reader.getPort() + "\nTimeout = 500\nGate = A\n"));
    terminal.openConnection();
    terminal.readDateTime();
    long before = System.currentTimeMillis();
    typed.write("815 2\n".getBytes());
    typed.flush();
    Vector<Booking> bookings = read(terminal, 1);
    terminal.closeConnection();
    reader.close();
    // The tag "815" is returned left-padded with zeros, and the number after the space becomes the
    // antenna.
    assertEquals("00000000000000000000000815", bookings.get(0).getTransponderNumber());
    assertEquals(2, bookings.get(0).getAntenna());
    assertTrue(Math.abs(bookings.get(0).getBookingTime() - before) < 2000);
  }

  @Test
  public void siemensReportsTypedTagsWithTheClockRead() throws Exception
  {
    PipedOutputStream typed = new PipedOutputStream();
    SiemensReader reader = new SiemensReader(0, "JexaDataSource", new PipedInputStream(typed));
    SiemensTerminal terminal = new SiemensTerminal(config("siemens", "Host = 127.0.0.1\nPort = " + reader.getPort() + "\nGate = C\nsendTagEventResponse = true\n"));
    terminal.openConnection();
    terminal.readDateTime();
    long before = System.currentTimeMillis();
    typed.write("E2003412 3\n".getBytes());
    typed.flush();
    // The Siemens test does not poll: it waits 200 ms for the tag to arrive, reads the clock again
    // and then fetches the bookings with one call.
    Thread.sleep(200);
    terminal.readDateTime();
    Vector<Booking> bookings = terminal.readNewBookings();
    terminal.closeConnection();
    reader.close();
    assertEquals("E2003412", bookings.get(0).getTransponderNumber());
    assertEquals(3, bookings.get(0).getAntenna());
    assertEquals("C", bookings.get(0).getGate());
    assertTrue(Math.abs(bookings.get(0).getBookingTime() - before) < 2000);
  }

  @Test
  public void feigReadsTypedTagsFromItsBuffer() throws Exception
  {
    PipedOutputStream typed = new PipedOutputStream();
    FeigReader reader = new FeigReader(0, new PipedInputStream(typed));
    // The Feig terminal is built without a path, so the host and port go into its fixed
    // CONFIG_FILE.
    FileWriter w = new FileWriter(FeigTerminal.CONFIG_FILE);
    w.write("Host = 127.0.0.1\nPort = " + reader.getPort() + "\n");
    w.close();
    FeigTerminal terminal = new FeigTerminal();
    terminal.openConnection();
    // The clock is written first, so the value read back must be within two seconds of now.
    terminal.writeDateTime();
    long before = System.currentTimeMillis();
    assertTrue(Math.abs(terminal.readDateTime() - before) < 2000);
    assertEquals(0, terminal.readNewBookings().size());
    typed.write("ABC123 3\n".getBytes());
    typed.flush();
    Vector<Booking> bookings = read(terminal, 1);
    terminal.closeConnection();
    reader.close();
    assertEquals("000000000000000000ABC123", bookings.get(0).getTransponderNumber());
    assertEquals(3, bookings.get(0).getAntenna());
    assertTrue(Math.abs(bookings.get(0).getBookingTime() - before) < 2000);
  }

  @Test
  public void speedwayReportsTypedTagsOverLlrp() throws Exception
  {
    PipedOutputStream typed = new PipedOutputStream();
    // Port 5084 is the standard LLRP port; reader and config both name it, since no free port is
    // handed over.
    SpeedwayReader reader = new SpeedwayReader(5084, new PipedInputStream(typed));
    SpeedwayTerminal terminal = new SpeedwayTerminal(config("speedway", "Host = 127.0.0.1\nPort = 5084\nGate = B\nStartFlag = Y\n"));
    terminal.openConnection();
    long before = System.currentTimeMillis();
    typed.write("3008 4\n".getBytes());
    typed.flush();
    Vector<Booking> bookings = read(terminal, 1);
    terminal.closeConnection();
    reader.close();
    assertEquals("3008", bookings.get(0).getTransponderNumber());
    assertEquals(4, bookings.get(0).getAntenna());
    assertEquals("Y", bookings.get(0).getStartFlag());
    assertTrue(Math.abs(bookings.get(0).getBookingTime() - before) < 2000);
  }
}
