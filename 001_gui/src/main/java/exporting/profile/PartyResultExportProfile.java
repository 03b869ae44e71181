/*
 * Builds a per-team race result export in which every row is one semicolon-joined string in a
 * single column. The constructor composes that single header from fixed names plus fields switched
 * by the exportPenaltiesOnPartyResults and exportDeficitOnPartyResults settings. It then calls
 * buildData, which copies the rendered lap, penalty, ranking and statistic values of each team
 * from a PartyResultCollection into the nested holder classes. Next it calls buildModel, which
 * turns those holders into rows and depends on the holders and event fields that buildData fills.
 * The getBufferedInfo and getEmptyBufferedInfo methods of the nested classes each append a fixed
 * number of fields, so that every row lines up with the header.
 */
package exporting.profile;

import data.Event;
import data.Race;
import data.model.ListTableModel;

import java.util.Enumeration;
import java.util.Vector;

import util.Globals;
import util.Nvl;

/*
    Exportiert das Ergebnis eines Rennens pro Team
*/
public class PartyResultExportProfile extends CSVExportProfile {
    /**
     * The six event and race values are set by buildData and written at the start of every row by
     * getBufferedInfo.
     */
    protected String eventTitle;
    protected String location;
    protected String address;
    protected String raceName;
    protected String startDate;
    protected String startTime;
    protected Member member;
    protected boolean exportPenalty = false;  // Export Strafen
    /**
     * The value "FASTEST_LAP" makes buildData leave the laps of each ranking entry empty; the mode
     * is also passed to PartyResultCollection.
     */
    private String resultMode;
    private int raceID;
    protected String teamClasses;
    private PartyResultCollection result;
    /**
     * Start number range, passed unchanged to PartyResultCollection to limit which teams are
     * collected.
     */
    private int teamNumberFrom;
    private int teamNumberTo;



    /*
        Erzeugt ein Exportprofil für Rennen
    */
    public PartyResultExportProfile(int raceID, String teamClasses, String resultMode, int teamNumberFrom, int teamNumberTo) throws Exception {
        this.raceID = raceID;
        this.teamClasses = Nvl.nvl(teamClasses, "'0'");
        this.resultMode = resultMode;
        this.teamNumberFrom = teamNumberFrom;
        this.teamNumberTo = teamNumberTo;
        // The tab delimiter only separates columns, and this profile has just one column, so the
        // fields inside the header and each row are separated by the semicolons written into the
        // strings themselves.
        setDelim("\t");
        setExportHeader(true);
        // There are 19 fixed fields, then either four penalty fields or one Strafliste field, then
        // seven ranking and statistic fields and an optional Rückstand. With both settings on that
        // makes 31 fields; with both off it makes 27.
        String Header = "Veranstaltung;" +
                        "Ort;" +
                        "Adresse;" +
                        "Lauf;" +
                        "Datum;" +
                        "Uhrzeit;" +
                        "Startnummer;" +
                        "Klasse;" +
                        "Teamname;" +
                        "NameFahrer1;" +
                        "VornameFahrer1;" +
                        "NameFahrer2;" +
                        "VornameFahrer2;" +
                        "Sponsor;" +
                        "Motorradmarke;" +
                        "Motorradtyp;" +
                        "Runde;" +
                        "Uhrzeit2;" +
                        "Rundenzeit";
        // The same setting decides in PenaltyEntry.getEmptyBufferedInfo and buildModel how wide
        // the penalty group is, so the header and the rows stay aligned.
        if ( Globals.getInstance().getConfig().getBooleanProperty("exportPenaltiesOnPartyResults") ) {
            Header += ";Strafe;Strafrunden;Strafezeit;AdW";
        }
        else {
            Header += ";Strafliste";
        }
        Header += ";Platz;Startnummer3;Zeit;Runden;SchnellsteRunde;LangsamsteRunde;Rundendurchschnitt";
        if ( Globals.getInstance().getConfig().getBooleanProperty("exportDeficitOnPartyResults") ) {
            Header += ";Rückstand";
        }
        // The whole semicolon-joined header is registered as a single column name.
        addColumn(Header);
        // buildData must come first, because buildModel reads member and the event fields it sets.
        buildData();
        buildModel();
    }

    @Override
    public String prepareSQL() {
		// No query is used; the rows come from buildModel instead.
		return 	"";
	}


    /*
        Sammelt Runden, Strafen, Platzierungen und Statistik je Team
    */
    public void buildData() throws Exception {
        Race race = new Race(raceID);
        Event event = new Event(race.getEventID());
        // Yields one TeamResults per team for the race, the start number range, the classes and
        // the mode.
        result = new PartyResultCollection(race.getRaceID(), this.teamNumberFrom, this.teamNumberTo, teamClasses, resultMode);
        eventTitle = event.getTitle();
        location = event.getLocation();
        address = event.getAddress();
        // Concatenating with "" turns the race number into text.
        raceName = "" + race.getRaceNumber();
        startDate = race.getStartDateDsp();
        startTime = race.getStartTimeDsp();
        member = new Member();
        // For each team a new Team is appended and then filled through getLastTeam, which returns
        // the one just added.
        for (int i = 0; i < result.size(); i++) { // Für alle Team
            PartyResultCollection.TeamResults teamResults = (PartyResultCollection.TeamResults)result.get(i);
            member.addTeam(new Team());
            member.getLastTeam().teamNumber = "" + teamResults.getTeam().getTeamNumber();
            member.getLastTeam().teamClass = teamResults.getTeam().getTeamClass();
            member.getLastTeam().teamName = teamResults.getTeam().getTeamName();
            // Only the party name is filled in, as the first last name; the other three name
            // fields are set to empty strings, so their header columns stay blank.
            member.getLastTeam().lastName1 = teamResults.getTeam().getPartyName();
            member.getLastTeam().firstName1 = "";
            member.getLastTeam().lastName2 = "";
            member.getLastTeam().firstName2 = "";
            member.getLastTeam().sponsor = teamResults.getTeam().getSponsor();
            member.getLastTeam().vehicleBrand = teamResults.getTeam().getVehicleBrand();
            member.getLastTeam().vehicleModel = teamResults.getTeam().getVehicleModel();
            PartyResultCollection.LapProfile lapProfile = teamResults.getLapProfile();
            ListTableModel lapModel = lapProfile.getModel();
            member.getLastTeam().lapList = new LapList();
            for (int l=0; l<lapModel.getRowCount(); l++) { // Für alle Rundenzeiten
                member.getLastTeam().lapList.addLapEntry(new LapEntry());
                int c=0;
                // Each value is turned into text by the renderer of its own column in the lap
                // profile: column 0 is the lap number, 1 the booking time and 2 the lap time.
                member.getLastTeam().lapList.getLastLapEntry().lap = lapProfile.getColumn(c).getCellRenderer().getCellRendererString(lapModel.getValueAt(l, c), l, c);
                c=1;
                member.getLastTeam().lapList.getLastLapEntry().bookingTime = lapProfile.getColumn(c).getCellRenderer().getCellRendererString(lapModel.getValueAt(l, c), l, c);
                c=2;
                member.getLastTeam().lapList.getLastLapEntry().lapTime = lapProfile.getColumn(c).getCellRenderer().getCellRendererString(lapModel.getValueAt(l, c), l, c);
            }
            member.getLastTeam().penalties = new Penalties();
            PartyResultCollection.PenaltyProfile penaltyProfile = teamResults.getPenaltyProfile();
            ListTableModel penaltyModel = penaltyProfile.getModel();
            for (int l=0; l<penaltyModel.getRowCount(); l++) { // Für alle Strafen
                // Penalty columns 0 to 3 hold description, laps, seconds and out flag, again taken
                // as renderer text.
                PenaltyEntry penaltyEntry = new PenaltyEntry();
                int c=0;
                penaltyEntry.description = penaltyProfile.getColumn(c).getCellRenderer().getCellRendererString(penaltyModel.getValueAt(l, c), l, c);
                c=1;
                penaltyEntry.laps = penaltyProfile.getColumn(c).getCellRenderer().getCellRendererString(penaltyModel.getValueAt(l, c), l, c);
                c=2;
                penaltyEntry.seconds = penaltyProfile.getColumn(c).getCellRenderer().getCellRendererString(penaltyModel.getValueAt(l, c), l, c);
                c=3;
                penaltyEntry.outFlag = penaltyProfile.getColumn(c).getCellRenderer().getCellRendererString(penaltyModel.getValueAt(l, c), l, c);
                member.getLastTeam().penalties.addPenalty(penaltyEntry);

            }
            ExportProfile rankingProfile = teamResults.getRankingProfile();
            ListTableModel rankingModel = rankingProfile.getModel();
            member.getLastTeam().ranking = new Ranking();
            for (int l=0; l<rankingModel.getRowCount(); l++) { // Für alle Platzierungen
                member.getLastTeam().ranking.addRankingEntry(new RankingEntry());
                int c = 0;
                member.getLastTeam().ranking.getLastRankingEntry().place = rankingProfile.getColumn(c).getCellRenderer().getCellRendererString(rankingModel.getValueAt(l, c), l, c);
                c = 1;
                member.getLastTeam().ranking.getLastRankingEntry().teamNumber = rankingProfile.getColumn(c).getCellRenderer().getCellRendererString(rankingModel.getValueAt(l, c), l, c);
                c = 2;
                member.getLastTeam().ranking.getLastRankingEntry().time = rankingProfile.getColumn(c).getCellRenderer().getCellRendererString(rankingModel.getValueAt(l, c), l, c);
                c = 3;
                // In FASTEST_LAP mode column 3 is not read, and the laps field is left empty.
                if (resultMode.equals("FASTEST_LAP")) {
                    member.getLastTeam().ranking.getLastRankingEntry().laps = "";
                }
                else {
                    member.getLastTeam().ranking.getLastRankingEntry().laps = rankingProfile.getColumn(c).getCellRenderer().getCellRendererString(rankingModel.getValueAt(l, c), l, c);
                }
            }
            PartyResultCollection.StatisticProfile statisticProfile = teamResults.getStatisticProfile();
            ListTableModel StatistikModel = statisticProfile.getModel();
            member.getLastTeam().statistic = new Statistic();
            // Statistikwerte stehen zeilenweise in Spalte 1
            int c = 0;
            member.getLastTeam().statistic.fastestLap = statisticProfile.getColumn(1).getCellRenderer().getCellRendererString(StatistikModel.getValueAt(c, 1), c, 1);
            c = 1;
            member.getLastTeam().statistic.slowestLap = statisticProfile.getColumn(1).getCellRenderer().getCellRendererString(StatistikModel.getValueAt(c, 1), c, 1);
            c = 2;
            member.getLastTeam().statistic.lapAverage = statisticProfile.getColumn(1).getCellRenderer().getCellRendererString(StatistikModel.getValueAt(c, 1), c, 1);
            if (Globals.getInstance().getConfig().getBooleanProperty("exportDeficitOnPartyResults") ) {
                c = 3;
                // This flag makes Statistic.getBufferedInfo write the Rückstand field that the
                // constructor adds to the header under the same setting.
                member.getLastTeam().statistic.exportDeficit = true;
                member.getLastTeam().statistic.deficit = statisticProfile.getColumn(1).getCellRenderer().getCellRendererString(StatistikModel.getValueAt(c, 1), c, 1);
            }
        }
    }

    /*
        Liefert die buffered Veranstaltungsinformationen
    */
    public StringBuffer getBufferedInfo(StringBuffer sb) {
        // Writes six event fields, each followed by a semicolon. Any semicolon inside a value is
        // replaced by a space so that it cannot split the field.
        sb = append(sb, eventTitle.replace(';', ' '));
        sb.append(";");
        sb = append(sb, location.replace(';', ' '));
        sb.append(";");
        sb = append(sb, address.replace(';', ' '));
        sb.append(";");
        sb = append(sb, raceName.replace(';', ' '));
        sb.append(";");
        sb = append(sb, startDate.replace(';', ' '));
        sb.append(";");
        sb = append(sb, startTime.replace(';', ' '));
        sb.append(";");
        return sb;
    }

    /*
        Erzeugt das Model
    */
    public void buildModel() throws Exception {
        ListTableModel model = getModel();
        try {
            // Per team the rows come in three groups: one per lap, then one per penalty when
            // exportPenaltiesOnPartyResults is set, then one per ranking entry. Each row repeats
            // the event, team and statistic fields, fills only its own group and writes empty
            // placeholders for the others. A team with 3 laps, 1 penalty and 1 ranking gives 5
            // rows, or 4 with the setting off.
            for (Enumeration teamEnum = member.getTeams().elements(); teamEnum.hasMoreElements();) { // Für alle Team
                Team team = (Team)teamEnum.nextElement();
                for (Enumeration RundenListeEnum = team.lapList.getLapList().elements(); RundenListeEnum.hasMoreElements();) { // Für alle Rundenzeiten
                    LapEntry lapEntry = (LapEntry)RundenListeEnum.nextElement();
                    StringBuffer sb = new StringBuffer();
                    sb = getBufferedInfo(sb);
                    sb = team.getBufferedInfo(sb);
                    sb = lapEntry.getBufferedInfo(sb);
                    // When penalties are not exported, this adds the single empty Strafliste
                    // field.
                    sb = (new PenaltyEntry()).getEmptyBufferedInfo(sb);
                    sb = (new RankingEntry()).getEmptyBufferedInfo(sb);
                    sb = team.statistic.getBufferedInfo(sb);
                    ExportVector row = new ExportVector();
                    // Each row is a one-element ExportVector holding the whole line.
                    row.add(sb.toString());
                    model.addRow(row);
                }
                if ( Globals.getInstance().getConfig().getBooleanProperty("exportPenaltiesOnPartyResults") ) {
                    for (Enumeration PenaltyListEnum = team.penalties.getPenaltyList().elements(); PenaltyListEnum.hasMoreElements();) { // Für alle Strafen
                        PenaltyEntry penaltyEntry = (PenaltyEntry)PenaltyListEnum.nextElement();
                        StringBuffer sb = new StringBuffer();
                        // EintragVeranstaltung
                        sb = getBufferedInfo(sb);
                        // EintragTeam
                        sb = team.getBufferedInfo(sb);
                        // EintragRunde
                        sb = (new LapEntry()).getEmptyBufferedInfo(sb);
                        // EintragStrafe
                        sb = penaltyEntry.getBufferedInfo(sb);
                        // EintragPlatzierung
                        sb = (new RankingEntry()).getEmptyBufferedInfo(sb);
                        // EintragStatistik
                        sb = team.statistic.getBufferedInfo(sb);
                        ExportVector row = new ExportVector();
                        row.add(sb.toString());
                        model.addRow(row);
                    }
                }
                for (Enumeration PlatzierungListeEnum = team.ranking.getRankingList().elements(); PlatzierungListeEnum.hasMoreElements();) { // Für alle Platzierungen
                    RankingEntry rankingEntry = (RankingEntry)PlatzierungListeEnum.nextElement();
                    StringBuffer sb = new StringBuffer();
                    // EintragVeranstaltung
                    sb = getBufferedInfo(sb);
                    // EintragTeam
                    sb = team.getBufferedInfo(sb);
                    // EintragRunde
                    sb = (new LapEntry()).getEmptyBufferedInfo(sb);
                    // EintragStrafe
                    sb = (new PenaltyEntry()).getEmptyBufferedInfo(sb);
                    // EintragPlatzierung
                    sb = rankingEntry.getBufferedInfo(sb);
                    // EintragStatistik
                    sb = team.statistic.getBufferedInfo(sb);
                    ExportVector row = new ExportVector();
                    row.add(sb.toString());
                    model.addRow(row);
                }
            }
        }
        catch (Exception e) {
            // The exception is printed and passed on, so the constructor sees the error.
            e.printStackTrace();
            throw e;
        }
    }

    /*
        Haengt das Feld an den Buffer an, sofern es weder null noch "null" ist
    */
    public static StringBuffer append(StringBuffer sb, String what) {
        try {
            // A null value or the literal text "null" adds nothing. With a null value, equals
            // raises a NullPointerException, which is caught, so sb is left unchanged. The same
            // buffer is returned so that calls can be chained.
            if (!what.equals("null")) {
                sb.append(what);
            }
        }
        catch (NullPointerException npe) {
        }
        return sb;
    }

    /*
        Vektor, der bei gesetztem CleanApostrophe alle Hochkommas durch ´ ersetzt
    */
    protected class ExportVector extends Vector<String> {
        @Override
        public boolean add(String element) {
            if (globals.getConfig().getBooleanProperty("CleanApostrophe")) {
                return super.add(element.replace('\'', (char)0x00B4));
            }
            else {
                return super.add(element);
            }
        }

        @Override
        public void add(int index, String element) {
            if (globals.getConfig().getBooleanProperty("CleanApostrophe")) {
                super.add(index, element.replace('\'', (char)0x00B4));
            }
            else {
                super.add(index, element);
            }
        }
    }

    /*
        Liste der Teams
    */
    protected class Member {
        /**
         * Holds the teams in the order buildData adds them. getLastTeam relies on
         * Vector.lastElement, which throws NoSuchElementException on an empty list, so addTeam has
         * to be called first.
         */
        private Vector Liste = new Vector();

        public Member() {
        }

        public void addTeam(Team team) {
            Liste.addElement(team);
        }

        public Vector getTeams() {
            return Liste;
        }

        public Team getLastTeam() {
            return (Team)Liste.lastElement();
        }
    }

    /*
        Teamklasse
    */
    protected class Team {
        private String teamNumber;
        private String teamClass;
        private String teamName;
        private String lastName1;
        private String firstName1;
        private String lastName2;
        private String firstName2;
        private String sponsor;
        private String vehicleBrand;
        private String vehicleModel;
        private LapList lapList;
        private Penalties penalties;
        private Ranking ranking;
        private Statistic statistic;

        public Team() {
        }

        /**
         * Writes ten team fields, each ending with a semicolon, which fill the header positions
         * from Startnummer to Motorradtyp; a null or "null" value gives an empty field.
         */
        public StringBuffer getBufferedInfo(StringBuffer sb) {
            sb = append(sb, teamNumber); // Startnummer
            sb.append(";");
            sb = append(sb, teamClass); // Startklasse
            sb.append(";");
            sb = append(sb, teamName); // Team
            sb.append(";");
            sb = append(sb, lastName1); // Nachname1
            sb.append(";");
            sb = append(sb, firstName1); // Vorname1
            sb.append(";");
            sb = append(sb, lastName2); // Nachname2
            sb.append(";");
            sb = append(sb, firstName2); // Vorname2
            sb.append(";");
            sb = append(sb, sponsor); // Sponsor
            sb.append(";");
            sb = append(sb, vehicleBrand); // Hersteller
            sb.append(";");
            sb = append(sb, vehicleModel); // Modell
            sb.append(";");
            return sb;
        }

    }

    /*
        Rundenliste_klasse
    */
    protected class LapList {
        private Vector<LapEntry> list = new Vector<LapEntry>();

        public LapList() {
        }

        public void addLapEntry(LapEntry re) {
            list.addElement(re);
        }

        public Vector<LapEntry> getLapList() {
            return list;
        }

        public LapEntry getLastLapEntry() {
            return list.lastElement();
        }
    }

    /*
        Rundeneintrag_klasse
    */
    protected class LapEntry {
        private String lap;
        private String bookingTime;
        private String lapTime;

        public LapEntry() {
        }

        public StringBuffer getBufferedInfo(StringBuffer sb) {
            sb = append(sb, lap); // Rundennummer
            sb.append(";");
            sb = append(sb, bookingTime); // Buchungszeit
            sb.append(";");
            sb = append(sb, lapTime); // Rundenzeit
            sb.append(";");
            return sb;
        }

        public StringBuffer getEmptyBufferedInfo(StringBuffer sb) {
            // Three separators keep the three lap columns empty in penalty and ranking rows.
            sb.append(";;;"); // Leere Rundendaten
            return sb;
        }
    }

    /*
        Strafenlisteklasse
    */
    protected class Penalties {
        private Vector<PenaltyEntry> list = new Vector<PenaltyEntry>();

        public Penalties() {
        }

        public void addPenalty(PenaltyEntry penaltyEntry) {
            list.addElement(penaltyEntry);
        }

        public Vector<PenaltyEntry> getPenaltyList() {
            return list;
        }

        public PenaltyEntry getLastPenalty() {
            return list.lastElement();
        }

    }

    /*
        Strafeneintragklasse
    */
    protected class PenaltyEntry {
        private String description;
        private String laps;
        private String seconds;
        private String outFlag;

        public PenaltyEntry() {
        }

        /**
         * A "-" in laps, seconds or outFlag becomes an empty field. These four fields are written
         * with StringBuffer.append directly rather than the class-level append, so they are not
         * passed through its null and "null" filter.
         */
        public StringBuffer getBufferedInfo(StringBuffer sb) {
            if (laps.equals("-")) {
                laps = "";
            }
            if (seconds.equals("-")) {
                seconds = "";
            }
            if (laps.equals("-")) {
                laps = "";
            }
            if (outFlag.equals("-")) {
                outFlag = "";
            }
            sb = sb.append(description); // Beschreibung
            sb.append(";");
            sb = sb.append(laps); // Runden
            sb.append(";");
            sb = sb.append(seconds); // Sekunden
            sb.append(";");
            sb = sb.append(outFlag); // ADW
            sb.append(";");
            return sb;
        }

        public StringBuffer getEmptyBufferedInfo(StringBuffer sb) {
            // The width follows the same setting as the header: four empty penalty fields when
            // penalties are exported, otherwise one empty Strafliste field.
            if ( Globals.getInstance().getConfig().getBooleanProperty("exportPenaltiesOnPartyResults") ) {
                sb.append(";;;;"); // Leere Strafendaten
            }
            else {
                sb.append(";");  // Leere Strafliste
            }
            return sb;
        }
    }

    /*
        Platzierungenlisteklasse
    */
    protected class Ranking {
        private Vector<RankingEntry> Liste = new Vector<RankingEntry>();

        public Ranking() {
        }

        public void addRankingEntry(RankingEntry re) {
            Liste.addElement(re);
        }

        public Vector<RankingEntry> getRankingList() {
            return Liste;
        }

        public RankingEntry getLastRankingEntry() {
            return Liste.lastElement();
        }
    }

    /*
        Platzierungeneintragklasse
    */
    protected class RankingEntry {
        private String place;
        private String teamNumber;
        private String time;
        private String laps;

        public RankingEntry() {

        }

        /**
         * Writes four fields (place, start number, time and laps), each ending with a semicolon;
         * laps is empty in FASTEST_LAP mode.
         */
        public StringBuffer getBufferedInfo(StringBuffer sb) {
            sb = append(sb, place); // Platz
            sb.append(";");
            sb = append(sb, teamNumber); // Startnummer
            sb.append(";");
            sb = append(sb, time); // Zeit
            sb.append(";");
            sb = append(sb, laps); // Runden
            sb.append(";");
            return sb;
        }

        public StringBuffer getEmptyBufferedInfo(StringBuffer sb) {
            // Four separators keep the ranking columns empty in lap and penalty rows.
            sb.append(";;;;"); // Leere Platzierungsdaten
            return sb;
        }
    }

    /*
        Statistiklisteklasse
    */
    protected class Statistic {
        private String fastestLap;
        private String slowestLap;
        private String lapAverage;
        private String deficit;

        /**
         * Set only by buildData, when the deficit is exported; it decides whether a fourth
         * statistic field is written.
         */
        private boolean exportDeficit = false;

        public Statistic() {
        }

        /**
         * These are the last fields of a row, and no semicolon follows the final value, so a row
         * ends with the average or, when exportDeficit is set, with the deficit. Null values
         * become empty fields.
         */
        public StringBuffer getBufferedInfo(StringBuffer sb) {
            sb = append(sb, Nvl.nvl(fastestLap, "")); // schnellste Runde
            sb.append(";");
            sb = append(sb, Nvl.nvl(slowestLap, "")); // langsamste Runde
            sb.append(";");
            sb = append(sb, Nvl.nvl(lapAverage, ""));
            if (exportDeficit) {
                sb.append(";");
                sb = append(sb, Nvl.nvl(deficit, "")); // Rueckstand
            }
            return sb;
        }

        /**
         * Two separators give three empty statistic fields, because the last field has no trailing
         * semicolon, and a third separator adds the empty deficit field. This method uses its
         * parameter, not the exportDeficit field.
         */
        public StringBuffer getEmptyBufferedInfo(StringBuffer sb, boolean exportDeficit) {
            sb.append(";;"); // Leere Statistiken
            if (exportDeficit) {
                sb.append(";");
            }
            return sb;
        }
    }

}
