/*
 * Stand-in for a Siemens SIMATIC RF670R reader as data.terminal.SiemensTerminal talks to it over
 * TCP: XML frames <frame><cmd><id>n</id>...</cmd></frame>, each answered by
 * <frame><reply><id>n</id><resultCode>0</resultCode><command><returnValue>...</returnValue>
 * </command></reply></frame> (hostGreetings, getReaderStatus, startReader, getAllSources, getTime,
 * hostGoodbye). Tags typed on standard input ("number [antenna]") go out as tag event reports
 * (<report><ter>) in front of the next reply; a receipt is answered with the last reply again.
 * Start: java devices.SiemensReader [port] [source name]
 */
package devices;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiemensReader extends StandIn
{
  private static final Pattern COMMAND = Pattern.compile("<(cmd|reply)><id>(\\d+)</id>(?:<resultCode>[^<]*</resultCode>)?<(\\w+)");
  private final String sourceName;
  private String readerMode = "Stop";
  private int reportId = 5000;

  public SiemensReader(int port, String sourceName, InputStream input) throws Exception
  {
    super(port, input);
    this.sourceName = sourceName;
    start();
  }

  protected void serve(Socket socket) throws Exception
  {
    InputStream in = socket.getInputStream();
    OutputStream out = socket.getOutputStream();
    StringBuilder text = new StringBuilder();
    String lastReply = "";
    for (int c; (c = in.read()) != -1;)
    {
      text.append((char) c);
      if (!text.toString().endsWith("</frame>"))
        continue;
      Matcher m = COMMAND.matcher(text.toString());
      text.setLength(0);
      if (!m.find())
        continue;
      if (m.group(1).equals("cmd"))
        lastReply = reply(m.group(2), m.group(3));
      StringBuilder answer = new StringBuilder();
      for (Read read; (read = reads.poll()) != null;)
        answer.append("<frame><report><id>").append(reportId++).append("</id><ter><source><sourceName>").append(sourceName)
            .append("</sourceName><tag><event>Observed</event><tagID>").append(read.number).append("</tagID><utcTime>")
            .append(utc(read.time)).append("</utcTime><antennaName>Antenna").append(read.antenna)
            .append("</antennaName><rSSI>60</rSSI></tag></source></ter></report></frame>");
      out.write(answer.append(lastReply).toString().getBytes("ISO-8859-1"));
      out.flush();
    }
  }

  private String reply(String id, String command)
  {
    String value = "";
    if (command.equals("hostGreetings"))
      value = "<version>V1.0</version><configType>user</configType>";
    else if (command.equals("getReaderStatus"))
      value = "<readerType>SIMATIC_RF670R</readerType><readerMode>" + readerMode
          + "</readerMode><mLFB>6GT2811-6AA10-0AA0</mLFB><hWVersion>1</hWVersion><fWVersion>V1.0</fWVersion>";
    else if (command.equals("startReader"))
      readerMode = "Run";
    else if (command.equals("getAllSources"))
      value = "<sourceName>" + sourceName + "</sourceName>";
    else if (command.equals("getTime"))
      value = "<utcTime>" + utc(System.currentTimeMillis()) + "</utcTime>";
    // Every command, even one with a name the reader does not have, gets resultCode 0 and its own
    // name echoed back here.
    return "<frame><reply><id>" + id + "</id><resultCode>0</resultCode><" + command + "><returnValue>" + value
        + "</returnValue></" + command + "></reply></frame>";
  }

  private static String utc(long millis)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  public static void main(String[] args) throws Exception
  {
    run(new SiemensReader(args.length > 0 ? Integer.parseInt(args[0]) : 10001, args.length > 1 ? args[1] : "JexaDataSource", System.in),
        "Siemens RF670R");
  }
}
