package util;

import java.sql.Timestamp;

import data.Event;
import data.ManualBooking;
import data.Party;
import data.Race;
import data.Team;
import data.TerminalBooking;
import data.Transponder;

/**
 * Test helper: an event with a race that started an hour ago (lap minimum 30 s), teams of class A
 * with one party and transponder each, and bookings made through the program's data classes.
 */
public class RaceFixture
{
  public Event event;
  public Race race;
  public long start;

  public RaceFixture() throws Exception
  {
    TestDatabase.open();
    addEvent();
  }

  /** A further event with its race 1, made the current event and race. */
  public void addEvent() throws Exception
  {
    event = new Event();
    event.setTitle("Testrennen");
    event.setLocation("Testort");
    event.setAddress("");
    event.setEventCode("T");
    event.setExportPath("./Ergebnisse");
    event.setLogo("");
    event.saveData();
    start = (System.currentTimeMillis() / 1000 - 3600) * 1000;
    race = new Race();
    race.setEventID(event.getEventID());
    race.setRaceNumber(1);
    race.setStartDate(new Timestamp(start));
    race.setEndDate(new Timestamp(start + 3 * 3600000L));
    race.setDurationString("02:00:00");
    race.setRoundMinimum("00:00:30");
    race.setLapProfile("LAP");
    race.setAutoFinishMode("NONE");
    race.setDefaultResultMode("RACE");
    race.saveData();
    Globals.getInstance().setCurrentEventID(event.getEventID());
    Globals.getInstance().setCurrentRaceID(race.getRaceID());
  }

  /** A team with start number n, party "Fahrer n" from the given country and transponder 00000n. */
  public Team team(int number, String country) throws Exception
  {
    Team team = new Team();
    team.setRaceID(race.getRaceID());
    team.setTeamNumber(number);
    team.setTeamClass("A");
    team.setTeamName("Team " + number);
    team.saveData();
    Party party = new Party();
    party.setTeamID(team.getTeamID());
    party.setLastName("Fahrer" + number);
    party.setFirstName("Max");
    party.setCountryCode(country);
    party.saveData();
    Transponder transponder = new Transponder();
    transponder.setPartyID(party.getPartyID());
    transponder.setRaceID(race.getRaceID());
    transponder.setTransponderNumber("" + number);
    transponder.saveData();
    return team;
  }

  /** A reader booking of transponder n, seconds after the race start. */
  public TerminalBooking read(int number, long seconds) throws Exception
  {
    TerminalBooking booking = new TerminalBooking();
    booking.setToken("" + number);
    booking.setTokenFull("" + number);
    booking.setBookingTime(new Timestamp(start + seconds * 1000));
    booking.saveData();
    return booking;
  }

  /** A manual booking of start number n, seconds after the race start. */
  public ManualBooking manual(int number, long seconds) throws Exception
  {
    ManualBooking booking = new ManualBooking();
    booking.setToken("" + number);
    booking.setBookingTime(new Timestamp(start + seconds * 1000));
    booking.saveData();
    return booking;
  }
}
