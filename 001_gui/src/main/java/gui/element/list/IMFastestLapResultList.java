package gui.element.list;

import data.model.IMFastestLapResultListModel;

import gui.element.list.common.JxTable;

/**
 * Anzeige der Zeiten bei schnellster Runde.
 * <p>
 */
public class IMFastestLapResultList extends IMResultList
{
    /**
     * Konstruktor.
     */
    public IMFastestLapResultList()
    {
        // Datenmodell für die Tabellendaten
        setJxModel(new IMFastestLapResultListModel(globals.getDBConn()));

        // Kopfdaten einstellen
        init();
    }

    /* (non-Javadoc)
     * @see gui.element.list.common.JxTable#initSortOrder()
     */
    @Override
    protected void initSortOrder()
    {
        // Sorting is off, so rows keep the order delivered by the model.
        this.setSortable(false);
    }
    
    /**
     * Tabellenkopf und Spaltenformatierung einstellen.
     * <p>
     * Ausgeblendete Spalte: <i>class_deficit</i> (Rückstand in der Klasse).
     */
    @Override
    protected void initHeader()
    {
        // team_id verstecken
        hideColumn("team_id");
        // Spalte als Primary definieren
        addPrimaryColumn("team_id");
        
        /**
         * Formatierung der Anzeigeliste
         */
        // Platz (zentriert mit Formatierung für Gleichplatzierung)
        getColumn("place").setMinWidth(40);
        // Minimum equals maximum, so this column is fixed at 40.
        getColumn("place").setMaxWidth(40);
        getColumn("place").setCellRenderer(new JxTable.SequenceRenderer(true));

        // Rennnummer (schmal)
        getColumn("team_number").setMinWidth(55);
        getColumn("team_number").setMaxWidth(55);
        getColumn("team_number").setCellRenderer(new JxTable.NumberRenderer());

        // Klasse
        getColumn("team_class").setMinWidth(25);
        getColumn("team_class").setMaxWidth(25);
        getColumn("team_class").setCellRenderer(new JxTable.AlignCenterRenderer());

        // Nation
        getColumn("nation").setMinWidth(25);
        getColumn("nation").setMaxWidth(25);
        getColumn("nation").setCellRenderer(new JxTable.NationRenderer());

        // Fahrer
        getColumn("party_name").setPreferredWidth(150);

        // Team
        getColumn("teamname").setPreferredWidth(150);

        // Rundenzeit
        getColumn("lap_time").setMinWidth(80);
        // The lap time column is fixed at 80 here, narrower than in FastestLapResultList.
        getColumn("lap_time").setMaxWidth(80);
        getColumn("lap_time").setCellRenderer(new JxTable.TimeRenderer(true, true));

        // Rückstand
        getColumn("deficit").setMinWidth(30);
        // The deficit column can be resized between 30 and 80 and starts at 60. It is the only
        // column here with a range.
        getColumn("deficit").setMaxWidth(80);
        getColumn("deficit").setPreferredWidth(60);
        getColumn("deficit").setCellRenderer(new JxTable.AlignRightRenderer());

        // Class Rückstand
        hideColumn("class_deficit");

        // Letzte Runde
        getColumn("last_lap").setMinWidth(80);
        // The last lap column is fixed at 80.
        getColumn("last_lap").setMaxWidth(80);
        getColumn("last_lap").setCellRenderer(new JxTable.TimeRenderer());

        // Strafe
        getColumn("penalty").setMinWidth(40);
        // Penalty has no maximum, so it can widen.
        getColumn("penalty").setPreferredWidth(40);
        
        // Ausgeschieden
        getColumn("out_flag").setMinWidth(35);
        // The out column is fixed at 35 and drawn as a check box with "Y" as the flag value.
        getColumn("out_flag").setMaxWidth(35);
        getColumn("out_flag").setCellRenderer(new JxTable.CheckBoxRenderer("Y"));
    }
}
