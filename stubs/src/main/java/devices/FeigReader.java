/*
 * Stand-in for a Feig reader in ISO host mode as data.terminal.FeigTerminal talks to it over TCP:
 * requests <length> FF <command> <data> <CRC>, answers 02 <length:2> 00 <command> <status> <data>
 * <CRC> (CRC-16 polynomial 0x8408 from 0xFFFF, low byte first). Commands: 88 read clock,
 * 87 set clock, 22 read buffer (29-byte records: 12-byte tag ID, time, date, antenna bit; status 92
 * when empty), 32 clear buffer. The tags are the numbers typed on standard input
 * ("number [antenna]").  Start: java devices.FeigReader [port]
 */
package devices;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FeigReader extends StandIn
{
  private final List<Read> buffer = new ArrayList<Read>();
  private long clockOffset = 0;

  public FeigReader(int port, InputStream input) throws Exception
  {
    super(port, input);
    start();
  }

  protected void serve(Socket socket) throws Exception
  {
    DataInputStream in = new DataInputStream(socket.getInputStream());
    OutputStream out = socket.getOutputStream();
    for (int length; (length = in.read()) != -1;)
    {
      byte[] request = new byte[length];
      request[0] = (byte) length;
      in.readFully(request, 1, length - 1);
      out.write(answer(request));
      out.flush();
    }
  }

  private byte[] answer(byte[] request)
  {
    int command = request[2] & 0xFF;
    int status = 0;
    int[] data = new int[0];
    if (command == 0x88)
    {
      Calendar now = new GregorianCalendar();
      now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
      data = concat(date(now), time(now));
    }
    else if (command == 0x87)
    {
      Calendar set = new GregorianCalendar((request[3] & 0xFF) * 100 + (request[4] & 0xFF), (request[5] & 0xFF) - 1,
          request[6] & 0xFF, request[8] & 0xFF, request[9] & 0xFF);
      clockOffset = set.getTimeInMillis() + ((request[10] & 0xFF) << 8 | (request[11] & 0xFF)) - System.currentTimeMillis();
    }
    else if (command == 0x22)
    {
      reads.drainTo(buffer);
      if (buffer.isEmpty())
      {
        status = 0x92;
        data = new int[] {0x71, 0x00, 0x00};
      }
      else
      {
        data = new int[] {0x00, 0x00, buffer.size()};
        for (Read read : buffer)
        {
          Calendar time = new GregorianCalendar();
          time.setTimeInMillis(read.time + clockOffset);
          String number = "000000000000000000000000" + read.number;
          int[] id = new int[12];
          for (int i = 0; i < 12; i++)
            id[i] = Integer.parseInt(number.substring(number.length() - 24 + 2 * i, number.length() - 22 + 2 * i), 16);
          int[] date = date(time);
          int[] record = concat(concat(new int[7], id), concat(concat(time(time), new int[] {date[0], date[1], date[2], date[3]}), new int[] {0x00, 1 << (read.antenna - 1)}));
          data = concat(data, record);
        }
      }
    }
    else if (command == 0x32)
      buffer.clear();
    int[] frame = concat(new int[] {0x02, 0x00, 8 + data.length, 0x00, command, status}, data);
    frame[1] = frame[2] >> 8;
    frame[2] &= 0xFF;
    frame = concat(frame, crc(frame));
    byte[] bytes = new byte[frame.length];
    for (int i = 0; i < frame.length; i++)
      bytes[i] = (byte) frame[i];
    return bytes;
  }

  /** century, year, month, day, 00 */
  private static int[] date(Calendar c)
  {
    return new int[] {c.get(Calendar.YEAR) / 100, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0x00};
  }

  /** hour, minute, milliseconds of the minute (2 bytes) */
  private static int[] time(Calendar c)
  {
    int ms = c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND);
    return new int[] {c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), ms >> 8, ms & 0xFF};
  }

  public static void main(String[] args) throws Exception
  {
    run(new FeigReader(args.length > 0 ? Integer.parseInt(args[0]) : 10002, System.in), "Feig");
  }
}
