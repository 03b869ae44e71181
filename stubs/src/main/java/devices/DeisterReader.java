/*
 * Stand-in for a Deister reader (DCU) as data.terminal.DeisterTerminal talks to it over TCP:
 * frames "FF FF FD 3F 11 <cmd> ..." + CRC + FE, answered by "FF FF FB 11 3F <cmd> ..." + CRC + FE
 * with F8/FB/FD/FE after the header sent as F8 00..03. Commands: 09 operation mode (read 88 40,
 * write 88 18 <mode>), 34 clock (10 ms units), 0B next booking (answered as command 8B with
 * time and tag when there is one). The tags are the numbers typed on standard input.  Start: java devices.DeisterReader [port]
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DeisterReader extends StandIn
{
  private final long start = System.currentTimeMillis();
  private int operatingMode = 0;

  public DeisterReader(int port, InputStream input) throws Exception
  {
    super(port, input);
    start();
  }

  protected void serve(Socket socket) throws Exception
  {
    InputStream in = socket.getInputStream();
    OutputStream out = socket.getOutputStream();
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1;)
    {
      byte[] cmd = frame.toByteArray();
      if (b != 0xFE || !crcMatches(cmd))
      {
        frame.write(b);
        continue;
      }
      frame.reset();
      out.write(answer(cmd));
      out.flush();
    }
  }

  /** The answer to one command frame (without its FE): the header, the command's data, CRC, FE. */
  private byte[] answer(byte[] cmd)
  {
    int command = cmd[5] & 0xFF;
    int[] data;
    if (command == 0x09 && (cmd[7] & 0xFF) == 0x18)
    {
      operatingMode = Integer.parseInt(Integer.toHexString(cmd[8] & 0xFF));
      data = new int[] {0x00};
    }
    else if (command == 0x09)
      data = new int[] {0x00, 0x40, operatingMode};
    else if (command == 0x34)
      data = concat(new int[] {0x00}, time(System.currentTimeMillis()));
    else if (command == 0x0B && !reads.isEmpty())
    {
      Read read = reads.poll();
      String number = read.number.length() % 2 == 0 ? read.number : "0" + read.number;
      int[] tag = new int[number.length() / 2];
      for (int i = 0; i < tag.length; i++)
        tag[i] = Integer.parseInt(number.substring(2 * i, 2 * i + 2), 16);
      data = concat(concat(new int[] {0x00}, time(read.time)), concat(new int[9], tag));
    }
    else
      data = new int[0];
    if (command == 0x0B && data.length > 0)
      command = 0x8B;
    int[] message = concat(new int[] {0xFF, 0xFF, 0xFB, 0x11, 0x3F, command}, data);
    int[] crc = crc(message);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int[] body = concat(message, crc);
    for (int i = 0; i < body.length; i++)
    {
      if (i >= 3 && (body[i] == 0xF8 || body[i] == 0xFB || body[i] == 0xFD || body[i] == 0xFE))
      {
        bytes.write(0xF8);
        bytes.write(body[i] == 0xF8 ? 0 : body[i] == 0xFB ? 1 : body[i] == 0xFD ? 2 : 3);
      }
      else
        bytes.write(body[i]);
    }
    bytes.write(0xFE);
    return bytes.toByteArray();
  }

  /** The command's own CRC (its last two bytes) matches, so an FE read is its end. */
  private static boolean crcMatches(byte[] frame)
  {
    if (frame.length < 8)
      return false;
    int[] data = new int[frame.length - 2];
    for (int i = 0; i < data.length; i++)
      data[i] = frame[i] & 0xFF;
    int[] crc = crc(data);
    return crc[0] == (frame[frame.length - 2] & 0xFF) && crc[1] == (frame[frame.length - 1] & 0xFF);
  }

  /** Reader time in 10 ms units since the stand-in started, lowest byte first. */
  private int[] time(long millis)
  {
    long units = (millis - start) / 10;
    return new int[] {(int) (units & 0xFF), (int) (units >> 8 & 0xFF), (int) (units >> 16 & 0xFF), (int) (units >> 24 & 0x7F)};
  }

  public static void main(String[] args) throws Exception
  {
    run(new DeisterReader(args.length > 0 ? Integer.parseInt(args[0]) : 2101, System.in), "Deister");
  }
}
