/*
 * Loads, saves and deletes one row of team_classes, keyed by class code and event ID, and holds
 * its name, description and three optional ranges (capacity, age, laps), each switched on by a Y/N
 * flag. The statements set in prepareStatements are used by requery, saveData, checkExists and
 * deleteData. The isNew field decides whether saveData inserts, after checkExists rejects a
 * duplicate key, or updates. A range bound is written only when its flag reads Y and the bound is
 * set; otherwise SQL NULL is stored. A static helper turns a comma-separated class list into SQL
 * conditions that limit laps_in to each listed class's lap range.
 */
package data;

import data.exception.TeamClassExistsException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import util.Globals;
import util.JDBCConnection;
import util.Nvl;

public class TeamClass extends Data {

    /**
     * True until requery finds the row or saveData has run; saveData uses it to choose between
     * insert and update.
     */
    private boolean isNew = true;
    private int eventID;
    private String classCode = "";
    private String className;
    private String description;
    /**
     * Flags hold "Y" or "N"; the is...Enabled getters treat null and any value other than Y
     * (case-insensitive) as disabled.
     */
    private String capacityEnabledFlag;
    private String ageEnabledFlag;
    /**
     * Starts as N, while the capacity and age flags stay null until they are set or queried.
     */
    private String lapsEnabledFlag = "N";
    /**
     * Range bounds are nullable; null means that side of the range is open and is stored as SQL
     * NULL.
     */
    private Integer capacityFrom;
    private Integer capacityTo = null;
    private Integer ageFrom;
    private Integer ageTo = null;
    private Integer lapsFrom;
    private Integer lapsTo = null;

    /**
     * Takes the current event from Globals as the event ID.
     */
    public TeamClass(String classCode) throws Exception {
        this(classCode, Globals.getInstance().getCurrentEventID());
    }

    public TeamClass(String classCode, int eventID) throws Exception {
        // A null code becomes an empty string and surrounding blanks are trimmed, so the key bound
        // into SQL carries no padding.
        this.classCode = Nvl.nvl(classCode, "").trim();
        this.eventID = eventID;
        if (this.classCode.isEmpty()) {
            requery();
        }
    }

    @Override
    public void prepareStatements() throws Exception {
        // All five statements use the same key pair, class_code then event_id.
        setQueryStatement(getConn().prepareStatement("select * from team_classes where class_code = ? and event_id = ?"));
        setExistsStatement(getConn().prepareStatement("select 1 from team_classes where class_code = ? and event_id = ?"));
        setUpdateStatement(getConn().prepareStatement("update team_classes set class_name=?, description=?, capacity_enabled_flag=?, capacity_from=?, capacity_to=?, age_enabled_flag=?, age_from=?, age_to=?, laps_enabled_flag=?, laps_from=?, laps_to=?  where class_code = ? and event_id = ?"));
        // Columns follow the order of the update's SET list and WHERE keys, so saveData binds
        // parameters 1 to 13 the same way for both statements.
        setInsertStatement(getConn().prepareStatement("insert into team_classes (class_name, description, capacity_enabled_flag, capacity_from, capacity_to, age_enabled_flag, age_from, age_to, laps_enabled_flag, laps_from, laps_to, class_code, event_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?)"));
        setDeleteStatement(getConn().prepareStatement("delete from team_classes where class_code = ? and event_id = ?"));
    }

    @Override
    public void requery() throws Exception {
        // Binds the key; relies on prepareStatements having set the query statement.
        getQueryStatement().setString(1, classCode);
        getQueryStatement().setInt(2, eventID);

        ResultSet rs = getQueryStatement().executeQuery();
        if (rs.next()) {
            isNew = false;
            className = rs.getString("class_name");
            description = rs.getString("description");

            capacityEnabledFlag = rs.getString("capacity_enabled_flag");
            // Each bound is read as text first, so SQL NULL, an empty string or the literal text
            // null all become a Java null; getInt alone would turn NULL into 0.
            if (rs.getString("capacity_from") == null || rs.getString("capacity_from").isEmpty() || rs.getString("capacity_from").equalsIgnoreCase("null")) {
                capacityFrom = null;
            } else {
                capacityFrom = rs.getInt("capacity_from");
            }
            if (rs.getString("capacity_to") == null || rs.getString("capacity_to").isEmpty() || rs.getString("capacity_to").equalsIgnoreCase("null")) {
                capacityTo = null;
            } else {
                capacityTo = rs.getInt("capacity_to");
            }

            ageEnabledFlag = rs.getString("age_enabled_flag");
            if (rs.getString("age_from") == null || rs.getString("age_from").isEmpty() || rs.getString("age_from").equalsIgnoreCase("null")) {
                ageFrom = null;
            } else {
                ageFrom = rs.getInt("age_from");
            }
            if (rs.getString("age_to") == null || rs.getString("age_to").isEmpty() || rs.getString("age_to").equalsIgnoreCase("null")) {
                ageTo = null;
            } else {
                ageTo = rs.getInt("age_to");
            }

            lapsEnabledFlag = rs.getString("laps_enabled_flag");
            if (rs.getString("laps_from") == null || rs.getString("laps_from").isEmpty() || rs.getString("laps_from").equalsIgnoreCase("null")) {
                lapsFrom = null;
            } else {
                lapsFrom = rs.getInt("laps_from");
            }
            if (rs.getString("laps_to") == null || rs.getString("laps_to").isEmpty() || rs.getString("laps_to").equalsIgnoreCase("null")) {
                lapsTo = null;
            } else {
                lapsTo = rs.getInt("laps_to");
            }

        } else {
            // TeamClass existiert nicht -> Daten anpassen

            setCapacityEnabled(false);
            // When no row matches, the capacity flag above and the age and laps flags are set to
            // N, while isNew and the bounds keep their current values.
            setAgeEnabled(false);
            setLapsEnabled(false);
        }
    }

    @Override
    public void saveData() throws Exception {
        // Commits by default.
        saveData(true);
    }

    @Override
    public void saveData(boolean commit) throws Exception {
        PreparedStatement saveStmt;
        // A new class first goes through checkExists, which throws TeamClassExistsException if the
        // code already exists for this event, so no insert is attempted on a duplicate key.
        if (isNew) {
            // Klasse soll neu angelegt werden -> Existenz prüfen
            checkExists();
            saveStmt = getInsertStatement();
        } else {
            saveStmt = getUpdateStatement();
        }

        // Parameters 1 to 11 are the data columns, in the order both statements share.
        saveStmt.setString(1, className);
        saveStmt.setString(2, description);
        saveStmt.setString(3, capacityEnabledFlag);

        // A bound is stored only if its range is enabled; for example capacityFrom 10 with the
        // capacity flag N is saved as NULL, while the value 10 stays in memory.
        if (isCapacityEnabled() && capacityFrom != null) {
            saveStmt.setInt(4, capacityFrom);
        } else {
            saveStmt.setNull(4, Types.INTEGER);
        }
        if (isCapacityEnabled() && capacityTo != null) {
            saveStmt.setInt(5, capacityTo);
        } else {
            saveStmt.setNull(5, Types.INTEGER);
        }
        saveStmt.setString(6, ageEnabledFlag);

        if (isAgeEnabled() && ageFrom != null) {
            saveStmt.setInt(7, ageFrom);
        } else {
            saveStmt.setNull(7, Types.INTEGER);
        }
        if (isAgeEnabled() && ageTo != null) {
            saveStmt.setInt(8, ageTo);
        } else {
            saveStmt.setNull(8, Types.INTEGER);
        }
        saveStmt.setString(9, lapsEnabledFlag);

        if (isLapsEnabled() && lapsFrom != null) {
            saveStmt.setInt(10, lapsFrom);
        } else {
            saveStmt.setNull(10, Types.INTEGER);
        }
        if (isLapsEnabled() && lapsTo != null) {
            saveStmt.setInt(11, lapsTo);
        } else {
            saveStmt.setNull(11, Types.INTEGER);
        }

        // The key goes last, matching the update's WHERE clause and the insert's final two
        // columns.
        saveStmt.setString(12, classCode);
        saveStmt.setInt(13, eventID);
        saveStmt.executeUpdate();

        // After a successful write, later saves update this row instead of inserting it again.
        isNew = false;

        // With commit false the caller owns the transaction and must commit or roll back on the
        // connection.
        if (commit) {
            getDBConn().commit();
        }
    }

    @Override
    public void checkExists() throws TeamClassExistsException, Exception {
        // Any row with this code and event counts as a clash; saveData calls this only for new
        // classes.
        getExistsStatement().setString(1, classCode);
        getExistsStatement().setInt(2, eventID);
        ResultSet rs = getExistsStatement().executeQuery();
        if (rs.next()) {
            // Exists
            throw new TeamClassExistsException();
        }
    }

    /**
     * @param dbConn     Connection
     * @param teamClasses Klassenliste (kommasepariert), für die die Rundengrenzen ermittelt werden sollen
     * @return SQL-Fragment, welches die Rundengrenzen der übergebenen Klassen als
     * Where-Bedingung ausdrückt (andernfalls "" (Rundengrenzen der übergebenen
     * teamClasses unbekannt))
     */
    public static String getTeamClassLapClause(JDBCConnection dbConn, String teamClasses) {
        // Results go into this builder, so whatever was appended before an exception is still
        // returned; the catch only prints the stack trace.
        StringBuilder sb = new StringBuilder();
        try {
            StringBuilder inList = new StringBuilder();
            // Each comma-separated entry is trimmed, and an entry wrapped in single quotes loses
            // them and has doubled quotes undone, so 'A' and A both yield code A; for example "
            // 'A', B ,," gives A and B, and empty entries are skipped.
            for (String part : Nvl.nvl(teamClasses, "").split(",")) {
                String code = part.trim();
                if (code.length() >= 2 && code.startsWith("'") && code.endsWith("'")) {
                    code = code.substring(1, code.length() - 1).replace("''", "'");
                }
                if (code.isEmpty()) {
                    continue;
                }
                if (inList.length() > 0) {
                    inList.append(",");
                }
                // Each code is quoted again through toSqlLiteral, giving an IN list such as
                // 'A','B'.
                inList.append(toSqlLiteral(code));
            }
            // No usable code means no lap limits, so the empty string is returned without a query.
            if (inList.length() == 0) {
                return "";
            }
            // Only classes with laps enabled contribute conditions; listed classes without that
            // flag add nothing.
            String query = "select class_code, laps_from, laps_to\n"
                + "from team_classes\n"
                + "where laps_enabled_flag = 'Y'\n"
                + "  and class_code in (" + inList + ")";
            ResultSet rs = dbConn.execResultSet(query);
            // Two conditions per class are added, each starting with and, so the result can be
            // appended to an existing where clause; for class A with laps 5 to 8 this gives
            // laps_in >= case when team_class = 'A' then 5 else laps_in end plus the matching <=
            // with 8, while rows of other classes compare laps_in with itself.
            while (rs.next()) {
                sb.append("and laps_in >= case when team_class = ");
                sb.append(toSqlLiteral(Nvl.nvl(rs.getString("class_code"), "")));
                sb.append(" then ");
                // A null bound falls back to laps_in, leaving that side of the range open.
                sb.append(Nvl.nvl(rs.getString("laps_from"), "laps_in"));
                sb.append(" else laps_in end\n");
                sb.append("and laps_in <= case when team_class = ");
                sb.append(toSqlLiteral(Nvl.nvl(rs.getString("class_code"), "")));
                sb.append(" then ");
                sb.append(Nvl.nvl(rs.getString("laps_to"), "laps_in"));
                sb.append(" else laps_in end\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Wraps the value in single quotes and doubles each quote inside, so it's becomes 'it''s'.
     */
    private static String toSqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public void deleteData() throws Exception {
        deleteData(true);
    }

    @Override
    public void deleteData(boolean commit) throws Exception {
        // Deletes by the same code and event key; commits unless the caller passes false.
        getDeleteStatement().setString(1, classCode);
        getDeleteStatement().setInt(2, eventID);
        getDeleteStatement().executeUpdate();

        if (commit) {
            getDBConn().commit();
        }
    }

    /**
     * Stored as Y or N; the bounds are kept, but saveData writes NULL for them while the flag is
     * N.
     */
    public void setCapacityEnabled(boolean enabled) {
        if (enabled) {
            capacityEnabledFlag = "Y";
        } else {
            capacityEnabledFlag = "N";
        }
    }

    public void setAgeEnabled(boolean enabled) {
        if (enabled) {
            ageEnabledFlag = "Y";
        } else {
            ageEnabledFlag = "N";
        }
    }

    public void setLapsEnabled(boolean enabled) {
        if (enabled) {
            lapsEnabledFlag = "Y";
        } else {
            lapsEnabledFlag = "N";
        }
    }

    public boolean isCapacityEnabled() {
        // Null counts as N; Y matches case-insensitively.
        return Nvl.nvl(capacityEnabledFlag, "N").equalsIgnoreCase("Y");
    }

    public boolean isAgeEnabled() {
        return Nvl.nvl(ageEnabledFlag, "N").equalsIgnoreCase("Y");
    }

    public boolean isLapsEnabled() {
        return Nvl.nvl(lapsEnabledFlag, "N").equalsIgnoreCase("Y");
    }

    /**
     * Lets a caller force an insert or an update in saveData, whatever requery found.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getEventID() {
        return eventID;
    }

    /**
     * Trims like the constructor, but keeps null as null instead of turning it into an empty
     * string.
     */
    public void setClassCode(String classCode) {
        if (classCode != null) {
            classCode = classCode.trim();
        }
        this.classCode = classCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCapacityFrom(Integer capacityFrom) {
        this.capacityFrom = capacityFrom;
    }

    /**
     * Form text overload: blank text clears the bound, other text goes to Integer.parseInt and
     * throws NumberFormatException if it is not an integer; a null argument throws
     * NullPointerException at trim.
     */
    public void setCapacityFrom(String capacityFrom) {
        if (capacityFrom.trim().isEmpty()) {
            this.capacityFrom = null;
        } else {
            this.capacityFrom = Integer.parseInt(capacityFrom);
        }
    }

    public Integer getCapacityFrom() {
        return capacityFrom;
    }

    /**
     * Returns an empty string for a null bound, the counterpart of the blank handling in the
     * String setter.
     */
    public String getCapacityFromString() {
        if (capacityFrom == null) {
            return "";
        }
        return String.valueOf(capacityFrom);
    }

    public void setCapacityTo(Integer capacityTo) {
        this.capacityTo = capacityTo;
    }

    public void setCapacityTo(String capacityTo) {
        if (capacityTo.trim().isEmpty()) {
            this.capacityTo = null;
        } else {
            this.capacityTo = Integer.parseInt(capacityTo);
        }
    }

    public Integer getCapacityTo() {
        return capacityTo;
    }

    public String getCapacityToString() {
        if (capacityTo == null) {
            return "";
        }
        return String.valueOf(capacityTo);
    }

    public void setAgeFrom(Integer ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeFrom(String ageFrom) {
        if (ageFrom.trim().isEmpty()) {
            this.ageFrom = null;
        } else {
            this.ageFrom = Integer.parseInt(ageFrom);
        }
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public String getAgeFromString() {
        if (ageFrom == null) {
            return "";
        }
        return String.valueOf(ageFrom);
    }

    public void setAgeTo(Integer ageTo) {
        this.ageTo = ageTo;
    }

    public void setAgeTo(String ageTo) {
        if (ageTo.trim().isEmpty()) {
            this.ageTo = null;
        } else {
            this.ageTo = Integer.parseInt(ageTo);
        }
    }

    public Integer getAgeTo() {
        return ageTo;
    }

    public String getAgeToString() {
        if (ageTo == null) {
            return "";
        }
        return String.valueOf(ageTo);
    }

    public void setLapsFrom(Integer lapsFrom) {
        this.lapsFrom = lapsFrom;
    }

    public void setLapsFrom(String lapsFrom) {
        if (lapsFrom.trim().isEmpty()) {
            this.lapsFrom = null;
        } else {
            this.lapsFrom = Integer.parseInt(lapsFrom);
        }
    }

    public Integer getLapsFrom() {
        return lapsFrom;
    }

    public String getLapsFromString() {
        if (lapsFrom == null) {
            return "";
        }
        return String.valueOf(lapsFrom);
    }

    public void setLapsTo(Integer lapsTo) {
        this.lapsTo = lapsTo;
    }

    public void setLapsTo(String lapsTo) {
        if (lapsTo.trim().isEmpty()) {
            this.lapsTo = null;
        } else {
            this.lapsTo = Integer.parseInt(lapsTo);
        }
    }

    public Integer getLapsTo() {
        return lapsTo;
    }

    public String getLapsToString() {
        if (lapsTo == null) {
            return "";
        }
        return String.valueOf(lapsTo);
    }
}
