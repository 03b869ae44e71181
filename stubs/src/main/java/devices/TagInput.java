/*
 * Part of the timing reader stand-ins (devices.*): the tags they report. Each line of the input
 * ("number [antenna]") becomes one read at the time it was read; the stand-ins hand the reads
 * out in that order.
 */
package devices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

public class TagInput implements Runnable
{
  /** One read: tag number as typed, antenna (default 1) and the time it was typed. */
  public static class Read
  {
    public final String number;
    public final int antenna;
    public final long time;

    Read(String number, int antenna, long time)
    {
      this.number = number;
      this.antenna = antenna;
      this.time = time;
    }
  }

  public final LinkedBlockingQueue<Read> reads = new LinkedBlockingQueue<Read>();
  private final BufferedReader in;

  public TagInput(InputStream in)
  {
    this.in = new BufferedReader(new InputStreamReader(in));
    Thread thread = new Thread(this, "tag input");
    thread.setDaemon(true);
    thread.start();
  }

  public void run()
  {
    try
    {
      for (String line; (line = in.readLine()) != null;)
      {
        String[] parts = line.trim().split("\\s+");
        if (!parts[0].isEmpty())
          reads.add(new Read(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 1, System.currentTimeMillis()));
      }
    }
    catch (Exception e)
    {
      System.err.println("tag input: " + e);
    }
  }
}
