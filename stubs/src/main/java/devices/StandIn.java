/*
 * Base of the timing reader stand-ins (devices.*): a TCP server on 127.0.0.1 that serves one
 * client at a time, and the tags it reports. Each line of the input ("number [antenna]") becomes
 * one read at the time it was read; the stand-ins hand the reads out in that order.
 */
package devices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class StandIn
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

  protected final LinkedBlockingQueue<Read> reads = new LinkedBlockingQueue<Read>();
  private final ServerSocket server;

  protected StandIn(int port, final InputStream input) throws Exception
  {
    server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    daemon("tag input", new Runnable()
    {
      public void run()
      {
        readTags(new BufferedReader(new InputStreamReader(input)));
      }
    });
  }

  /** Starts serving; the subclass calls it at the end of its constructor. */
  protected void start()
  {
    daemon(getClass().getSimpleName(), new Runnable()
    {
      public void run()
      {
        while (!server.isClosed())
        {
          try
          {
            Socket socket = server.accept();
            serve(socket);
            socket.close();
          }
          catch (Exception e)
          {
          }
        }
      }
    });
  }

  /** Talks to one connected client until it disconnects. */
  protected abstract void serve(Socket socket) throws Exception;

  private void readTags(BufferedReader in)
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

  protected static void daemon(String name, Runnable task)
  {
    Thread thread = new Thread(task, name);
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort()
  {
    return server.getLocalPort();
  }

  public boolean isClosed()
  {
    return server.isClosed();
  }

  public void close() throws Exception
  {
    server.close();
  }

  /** CRC-16 with polynomial 0x8408 from 0xFFFF, low byte first (Deister and Feig frames). */
  protected static int[] crc(int[] data)
  {
    int crc = 0xFFFF;
    for (int value : data)
    {
      crc ^= value;
      for (int j = 0; j < 8; j++)
        crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
    }
    return new int[] {crc & 0xFF, crc >> 8};
  }

  protected static int[] concat(int[] a, int[] b)
  {
    int[] c = new int[a.length + b.length];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  /** Runs a stand-in from the command line until it is ended. */
  protected static void run(StandIn reader, String description) throws Exception
  {
    System.out.println(description + " stand-in on 127.0.0.1:" + reader.getPort() + ", type transponder numbers [antenna]");
    Thread.currentThread().join();
  }
}
