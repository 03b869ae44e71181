package data.model;

/**
 * Diese Klasse erstellt die Tabelle für die Plausis des aktuellen Laufs
 */

public class PlausiListModel extends ListTableModel {
    public final static String COL_PLAUSI_ID = "ID";
    public final static String COL_MESSAGE = "Meldung";
    public final static String COL_TOKEN = "Fraglicher Wert";

    /**
     * Liste der Plausis
     * @throws Exception
     */
    public PlausiListModel() throws Exception
    {

        addColumn(COL_PLAUSI_ID);
        addColumn(COL_MESSAGE);
        addColumn(COL_TOKEN);
        // The race ID is read once, when the model is built. The list is ordered by plausi_id and
        // then by value.
        String sql = "select plausi_id, msg, val from plausi where race_id = " + globals.getCurrentRaceID() + " order by plausi_id, val";
        initList(sql);
    }
}
