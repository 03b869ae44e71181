/*
 * Stand-in for an Impinj Speedway reader as data.terminal.SpeedwayTerminal talks to it over LLRP
 * (TCP, default port 5084), with the messages built and read by the LTK classes: on connect a
 * READER_EVENT_NOTIFICATION (connection attempt succeeded, reader clock in UTC); each request of
 * the ROSpec set-up (SET_READER_CONFIG, DELETE_/ADD_/ENABLE_/START_ROSPEC, CLOSE_CONNECTION) is
 * answered by its _RESPONSE with status M_Success; GET_REPORT by an RO_ACCESS_REPORT that holds
 * the tags typed on standard input ("number [antenna]") as EPC-96 with antenna and last-seen time.
 * Start: java devices.SpeedwayReader [port]
 */
package devices;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.llrp.ltk.generated.LLRPMessageFactory;
import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.messages.GET_REPORT;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.parameters.AntennaID;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.LastSeenTimestampUTC;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationData;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.UTCTimestamp;
import org.llrp.ltk.types.Integer96_HEX;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.UTF8String_UTF_8;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;

public class SpeedwayReader extends StandIn
{

  public SpeedwayReader(int port, InputStream input) throws Exception
  {
    super(port, input);
    start();
  }

  protected void serve(Socket socket) throws Exception
  {
    DataInputStream in = new DataInputStream(socket.getInputStream());
    OutputStream out = socket.getOutputStream();
    READER_EVENT_NOTIFICATION hello = new READER_EVENT_NOTIFICATION();
    ReaderEventNotificationData data = new ReaderEventNotificationData();
    UTCTimestamp now = new UTCTimestamp();
    now.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000));
    data.setTimestamp(now);
    ConnectionAttemptEvent attempt = new ConnectionAttemptEvent();
    attempt.setStatus(new ConnectionAttemptStatusType(ConnectionAttemptStatusType.Success));
    data.setConnectionAttemptEvent(attempt);
    hello.setReaderEventNotificationData(data);
    out.write(hello.encodeBinary());
    out.flush();
    while (true)
    {
      byte[] header = new byte[10];
      in.readFully(header);
      int length = (header[2] & 0xFF) << 24 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 8 | (header[5] & 0xFF);
      byte[] message = new byte[length];
      System.arraycopy(header, 0, message, 0, 10);
      in.readFully(message, 10, length - 10);
      LLRPMessage request = LLRPMessageFactory.createLLRPMessage(message);
      LLRPMessage answer = answer(request);
      if (answer != null)
      {
        out.write(answer.encodeBinary());
        out.flush();
      }
      if (request.getName().equals("CLOSE_CONNECTION"))
        return;
    }
  }

  private LLRPMessage answer(LLRPMessage request) throws Exception
  {
    if (request instanceof GET_REPORT)
    {
      // Reports go out only as the answer to GET_REPORT, holding all reads queued so far, and the
      // ROSpec's own report settings are ignored.
      RO_ACCESS_REPORT report = new RO_ACCESS_REPORT();
      for (Read read; (read = reads.poll()) != null;)
      {
        TagReportData tag = new TagReportData();
        EPC_96 epc = new EPC_96();
        String number = "000000000000000000000000" + read.number;
        epc.setEPC(new Integer96_HEX(number.substring(number.length() - 24), 16));
        tag.setEPCParameter(epc);
        AntennaID antenna = new AntennaID();
        antenna.setAntennaID(new UnsignedShort(read.antenna));
        tag.setAntennaID(antenna);
        LastSeenTimestampUTC seen = new LastSeenTimestampUTC();
        seen.setMicroseconds(new UnsignedLong_DATETIME(read.time * 1000));
        tag.setLastSeenTimestampUTC(seen);
        report.addToTagReportDataList(tag);
      }
      return report;
    }
    Class<?> responseClass;
    try
    {
      responseClass = Class.forName("org.llrp.ltk.generated.messages." + request.getName() + "_RESPONSE");
    }
    catch (ClassNotFoundException e)
    {
      // A message with no matching _RESPONSE class gets no answer here, whereas an LLRP reader
      // answers a message type it does not support with ERROR_MESSAGE.
      return null;
    }
    LLRPMessage response = (LLRPMessage) responseClass.newInstance();
    LLRPStatus status = new LLRPStatus();
    // Every request gets M_Success here, whatever its parameters; an LLRP reader checks them and
    // answers invalid ones with an error status code.
    status.setStatusCode(new StatusCode("M_Success"));
    status.setErrorDescription(new UTF8String_UTF_8(""));
    responseClass.getMethod("setLLRPStatus", LLRPStatus.class).invoke(response, status);
    response.setMessageID(request.getMessageID());
    return response;
  }

  public static void main(String[] args) throws Exception
  {
    run(new SpeedwayReader(args.length > 0 ? Integer.parseInt(args[0]) : 5084, System.in), "Speedway (LLRP)");
  }
}
