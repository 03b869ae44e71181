/*
 * Stand-in for a TimeTouch reader as data.terminal.TimeTouchTerminal talks to it over TCP.
 * Frames both ways: 00 <length> 00 <data> <sum> <xor>. The reader sends 05 (ENQ) while it holds
 * unacknowledged reads; 41 ('A') is answered with '@', a count byte and one 24-byte record per
 * read (address, tag, time yyMMddHHmmssSS), 51 ('Q') acknowledges them, "@s00DU..." sets the
 * clock; every other command gets 06. The tags are the numbers typed on standard input
 * ("number [antenna]").  Start: java devices.TimeTouchReader [port]
 */
package devices;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeTouchReader extends StandIn
{
  private final List<Read> sent = new ArrayList<Read>();
  private long clockOffset = 0;
  private OutputStream out;

  public TimeTouchReader(int port, InputStream input) throws Exception
  {
    super(port, input);
    daemon("timetouch enq", new Runnable()
    {
      public void run()
      {
        announce();
      }
    });
    start();
  }

  protected void serve(Socket socket) throws Exception
  {
    synchronized (this)
    {
      out = socket.getOutputStream();
    }
    DataInputStream in = new DataInputStream(socket.getInputStream());
    while (true)
    {
      int first = in.read();
      if (first == -1)
        break;
      byte[] frame = new byte[in.readUnsignedByte()];
      frame[0] = (byte) first;
      frame[1] = (byte) frame.length;
      in.readFully(frame, 2, frame.length - 2);
      synchronized (this)
      {
        out.write(answer(frame));
        out.flush();
      }
    }
    synchronized (this)
    {
      out = null;
    }
  }

  /** Sends 05 every 300 ms while reads wait, between commands. */
  private void announce()
  {
    while (!isClosed())
    {
      try
      {
        Thread.sleep(300);
        synchronized (this)
        {
          if (out != null && (!reads.isEmpty() || !sent.isEmpty()))
          {
            out.write(5);
            out.flush();
          }
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  private byte[] answer(byte[] frame) throws Exception
  {
    String command = new String(frame, 3, frame.length - 5, "ISO-8859-1");
    if (command.equals("A"))
    {
      reads.drainTo(sent);
      if (!sent.isEmpty())
      {
        StringBuilder data = new StringBuilder("@0");
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssSSS");
        for (Read read : sent)
        {
          String tag = "0000" + read.number;
          String time = format.format(new Date(read.time + clockOffset));
          data.append(String.format("%02d", read.antenna % 100)).append("00").append(tag.substring(tag.length() - 4))
              .append(time.substring(0, 14)).append("00");
        }
        return frame(data.toString());
      }
    }
    else if (command.equals("Q"))
      sent.clear();
    else if (command.startsWith("@s00DU"))
      clockOffset = new SimpleDateFormat("ddMMyyHHmmss").parse(command.substring(6, 18)).getTime() - System.currentTimeMillis();
    return frame("\u0006");
  }

  /** 00 length 00 data sum xor; a last free record byte is changed where the check bytes would read 05. */
  private static byte[] frame(String data) throws Exception
  {
    byte[] text = data.getBytes("ISO-8859-1");
    byte[] frame = new byte[text.length + 5];
    frame[1] = (byte) frame.length;
    System.arraycopy(text, 0, frame, 3, text.length);
    for (int attempt = 0; ; attempt++)
    {
      int sum = 0, xor = 0;
      for (int i = 0; i < frame.length - 2; i++)
      {
        sum = (sum + (frame[i] & 0xFF)) & 0xFF;
        xor = i == 0 ? frame[0] & 0xFF : xor ^ (frame[i] & 0xFF);
      }
      frame[frame.length - 2] = (byte) sum;
      frame[frame.length - 1] = (byte) (xor ^ sum);
      if (frame[frame.length - 2] != 5 && frame[frame.length - 1] != 5 || text.length < 24)
        return frame;
      frame[frame.length - 3] = (byte) ('1' + attempt);
    }
  }

  public static void main(String[] args) throws Exception
  {
    run(new TimeTouchReader(args.length > 0 ? Integer.parseInt(args[0]) : 2111, System.in), "TimeTouch");
  }
}
