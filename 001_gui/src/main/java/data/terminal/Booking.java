/*
 * Holds one transponder read: the transponder number, the time of the read, the gate and antenna
 * it came in on, and a start flag. It is a plain mutable value with a getter and setter for each
 * field.
 */
package data.terminal;

public class Booking {

  /**
   * based on reader UnixTime in milliseconds
   */
  private long bookingTime;
  private String transponserNumber;
  private int antenna;
  private String gate;
  /**
   * Defaults to "N", but the only constructor always overwrites it with its argument, including
   * null.
   */
  private String startFlag = "N";

  public Booking(String transponserNumber,
                 long bookingTime,
                 String gate,
                 int antenna,
                 String startFlag) {

    this.transponserNumber = transponserNumber;
    this.bookingTime = bookingTime;
    this.gate = gate;
    this.antenna = antenna;
    this.startFlag = startFlag;
  }

  public void setBookingTime(long BookingTime) {
    this.bookingTime = BookingTime;
  }

  public long getBookingTime() {
    return bookingTime;
  }

  public void setTransponserNumber(String TransponserNumber) {
    this.transponserNumber = TransponserNumber;
  }

  public String getTransponderNumber() {
    return transponserNumber;
  }


  public void setAntenna(int Antenna) {
    this.antenna = Antenna;
  }

  public int getAntenna() {
    return antenna;
  }

  public void setStartFlag(String StartFlag) {
    this.startFlag = StartFlag;
  }

  public String getStartFlag() {
    return startFlag;
  }

  public void setGate(String Gate) {
    this.gate = Gate;
  }

  public String getGate() {
    return gate;
  }
}
