/*
 * Loads one race export, Einzelauswertung.xml in ./Import/CCA/, into the database as a race's
 * teams, their riders and one manual booking per recorded lap. importData reads an hour offset
 * from cca.cfg and passes the file to parseFile. parseFile writes a character-cleaned copy, parses
 * that copy with JDOM, calls createTeam for each Team element and then turns that team's lap
 * entries into bookings. The rows are committed together at the end of the file, or the
 * uncommitted work is rolled back on any exception. Every message goes through println to the
 * import manager and to ./Import/CCA/last.log, which the constructor empties.
 */
package importing;

import data.ManualBooking;
import data.Party;
import data.Race;
import data.Team;

import gui.manager.ImportManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import util.Config;
import util.Format;

public class CCAXMLImporter extends Importer {

    public static final String PATH =  "./Import/CCA/";
    public static final String LINE0 = "";
    public static final String LINE1 = "===========================================================================";
    public static final String LINE2 = "---------------------------------------------------------------------------";
    /**
     * Built from the file's Lauf element in parseFile; createTeam reads its race ID, so it must be
     * set before any team is created.
     */
    private Race race;
    private ImportManager manager;
    // Korrektur der Buchungszeiten in Millisekunden
    private int bookingTimeAdd = 0;

    /**
     * Emptying last.log here means each importer instance logs into a blank file.
     */
    public CCAXMLImporter(ImportManager manager) {
        this.manager = manager;
        clearLog();
    }

    @Override
    public void importData() {
        try {

            Config conf = new Config("./cfg/import/cca.cfg");

            // Konfigurationsdatei auslesen
            bookingTimeAdd = conf.getIntegerProperty("BookingTimeAdd") * 60 * 60 * 1000;

            // The config value counts hours: BookingTimeAdd=2 gives 2*60*60*1000 = 7200000 ms.
            println("Zeitkorrektur: " + bookingTimeAdd + " ms");

             parseFile("Einzelauswertung.xml");
        } catch (Exception e) {
            // If the config step fails, parseFile never runs, so finished has to be set here
            // instead of in parseFile's finally block.
            println(e.getMessage());
            setFinished(true);
        }
    }

    /**
     * Copies the file line by line, turning every & into + and every apostrophe into a space, in
     * markup and text alike. newLine writes the platform line separator, and the nested finally
     * blocks close both streams even when reading or writing throws.
     */
    private void cleanupXMLFile(String XMLFileName, String XMLFileNameClean) throws Exception {

        BufferedReader r = new BufferedReader( new FileReader( XMLFileName )) ;
        try {
        BufferedWriter w = new BufferedWriter(new FileWriter(XMLFileNameClean));
        try {

        String line;

        while ((line = r.readLine()) != null) {
            line = line.replace('&', '+');
            line = line.replace('\'', ' ');

            w.write(line);
            w.newLine();
        }

        w.flush();
        } finally {
            w.close();
        }
        } finally {
            r.close();
        }
    }



    private void parseFile(String fileName) throws Exception {

        try {

            int bookingCount = 0;
            int teamCount = 0;
            // replaceAll removes every ".xml": Einzelauswertung.xml gives
            // ./Import/CCA/clean_Einzelauswertung.xml below.
            String filePreName = fileName.replaceAll("\\.xml","");

            String fileNameClean = PATH + "clean_" + filePreName + ".xml";

            println("Bereinige XML nach " + fileNameClean);

            cleanupXMLFile(PATH + fileName, fileNameClean);

            println(LINE1);
            println("Importiere Datei " + fileNameClean);

            File file = new File(fileNameClean);

            SAXBuilder builder = new SAXBuilder();
            // Keine externen Entities nachladen
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(file);

            Element root = doc.getRootElement();

            setProcessedCount(0);

            // If the Lauf, Teilnehmer or Rundenliste child is absent, getChild returns null and
            // the chained call throws, which the catch turns into a rollback.
            race = new Race(root.getChild("Lauf").getTextTrim());

            List teamList = doc.getRootElement().getChild("Teilnehmer").getChildren("Team");

            for (int t = 0; t < teamList.size(); t++) {

                Element teamElement = (Element) teamList.get(t);

                Team team = createTeam(teamElement);
                teamCount++;

                // Buchungen aus der Rundenliste erzeugen

                List roundList = teamElement.getChild("Rundenliste").getChildren("Rundeneintrag");

                for (int r = 0; r < roundList.size(); r++) {

                    Element roundElement = (Element) roundList.get(r);

                    ManualBooking booking = new ManualBooking(0);

                    // The team's start number, as text, is the token that ties each lap booking to
                    // its team.
                    booking.setToken("" + team.getTeamNumber());
                    // Each lap is dated on the race start day, with the clock time taken from
                    // Uhrzeit and its dots turned into colons: 14.05.33 becomes "<start date>
                    // 14:05:33,000".
                    booking.setBookingTime(Format.format(race.getStartDate(),"dd.MM.yyyy")+ " " + roundElement.getChild("Uhrzeit").getTextTrim().replace('.',':') + ",000");

                    // With an offset of 7200000 ms, a lap read as 14:05:33 is stored as 16:05:33.
                    booking.setBookingTime(new Timestamp(booking.getBookingTime().getTime() + bookingTimeAdd)); // Uhrzeit um die Zeitkorrektur verschieben

                    booking.saveData(false);

                    bookingCount++;

                }

            }

            // This is the only commit, placed after all teams and laps, so an exception anywhere
            // in the file reaches the rollback before any of its work is committed here.
            globals.getDBConn().commit();

            println(teamCount + " Starter importiert");
            println(bookingCount + " Buchungen importiert");
            println("");

            // The count was reset to 0 above, so it ends at 50 against the 100 returned by
            // getMaxRows.
            setProcessedCount(getProcessedCount() + 50);

        } catch (Exception e) {
            globals.getDBConn().rollback();
            println(e.getMessage());
            println("Alle Änderungen wurden rückgängig gemacht.");
        } finally {
            // Runs on success and on failure, so the manager always sees the import as finished.
            setFinished(true);
        }
    }



    /**
     * Saves the team before its riders because each Party takes team.getTeamID(). A non-numeric
     * Startnummer throws NumberFormatException and aborts the whole file.
     */
    private Team createTeam(Element teamElement) throws Exception {

        // Team

        Team team = new Team(0);
        team.setRaceID(race.getRaceID());

        team.setTeamNumber(Integer.parseInt(teamElement.getChild("Startnummer").getTextTrim()));
        team.setTeamClass(teamElement.getChild("Klasse").getTextTrim());
        team.setBoxNumber(0);
        team.setTeamName(teamElement.getChild("Teamname").getTextTrim());

        team.saveData(false);

        // Party 1

        if (!teamElement.getChild("NameFahrer1").getTextTrim().isEmpty()) {

            // A rider is created only when its last name is non-empty. Rider 1 also gets the
            // motorcycle make and type; rider 2 gets names only.
            Party party1 = new Party(0);
            party1.setTeamID(team.getTeamID());

            party1.setPartyNumber(1);
            party1.setFirstName(teamElement.getChild("VornameFahrer1").getTextTrim());
            party1.setLastName(teamElement.getChild("NameFahrer1").getTextTrim());
            party1.setVehicleBrand(teamElement.getChild("Motorradmarke").getTextTrim());
            party1.setVehicleModel(teamElement.getChild("Motorradtyp").getTextTrim());

            party1.saveData(false);

        }


        // Party 2

        if (!teamElement.getChild("NameFahrer2").getTextTrim().isEmpty()) {

            Party party2 = new Party(0);

            party2.setPartyNumber(2);
            party2.setTeamID(team.getTeamID());
            party2.setFirstName(teamElement.getChild("VornameFahrer2").getTextTrim());
            party2.setLastName(teamElement.getChild("NameFahrer2").getTextTrim());

            party2.saveData(false);

        }

        return team;
    }


    /**
     * Each message is shown by the manager and also appended to last.log.
     */
    public void println(String s) {
        manager.println(s);
        printlog(s);
    }



    public void clearLog() {
        try {
            BufferedWriter w = new BufferedWriter(new FileWriter(PATH + "last.log", false));
            w.write(LINE0);

            w.close();

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
    }

    /**
     * Reopens last.log in append mode for every line. A null message, such as an exception's
     * missing message, makes write throw NullPointerException, so an empty line is written
     * instead.
     */
    public void printlog(String s) {
        try {
            BufferedWriter w = new BufferedWriter(new FileWriter(PATH + "last.log", true));
            try {
                w.write(s);
            } catch (NullPointerException npe) {
                w.write("");
            }

            w.write('\n');

            w.close();

        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
    }






    /**
     * Fixed at 100 whatever the number of teams or laps in the file.
     */
    @Override
    protected int getMaxRows() {
        return 100;
    }
}
