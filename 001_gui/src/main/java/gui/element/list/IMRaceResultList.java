/*
 * Shows the result list ranked by racing time. The constructor installs an IMRaceResultListModel
 * on the shared database connection and calls the inherited init(), which sets single-row
 * selection, runs initHeader() and only then builds the right-click menu around the primary
 * column. initHeader() hides team_id, registers it as that primary column and then formats each
 * visible column by name, so every name must exist in the model. Unlike the mixed list,
 * racing_time is shown here, and apart from team_id only class_deficit stays hidden.
 */
package gui.element.list;

import data.model.IMRaceResultListModel;

import gui.element.list.common.JxTable;

/**
 * Anzeige der Ergebnisliste (Fahrzeit / Race).
 * <p>
 */
public class IMRaceResultList extends IMResultList
{

    /**
     * Konstruktor.
     */
    public IMRaceResultList()
    {
        // Datenmodell für die Tabellendaten bereitstellen
        setJxModel(new IMRaceResultListModel(globals.getDBConn()));

        // Kopfdaten einstellen
        init();
    }

    /* (non-Javadoc)
     * @see gui.element.list.common.JxTable#initSortOrder()
     */
    @Override
    protected void initSortOrder()
    {
        // Sorting is disabled, so the list keeps the row order of the model.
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
        getColumn("place").setMaxWidth(40);
        getColumn("place").setCellRenderer(new JxTable.SequenceRenderer(true));

        // Rennnummer (schmal)
        getColumn("team_number").setMinWidth(55);
        getColumn("team_number").setMaxWidth(55);
        // team_number has to remain in the model because the inherited openPartyLapsManager reads
        // it by name, and a null value there means the lap manager is not opened.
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

        // Fahrzeit
        getColumn("racing_time").setMinWidth(90);
        // racing_time is fixed at 90 pixels, 10 more than the 80 used for the lap time columns
        // below.
        getColumn("racing_time").setMaxWidth(90);
        getColumn("racing_time").setCellRenderer(new JxTable.TimeRenderer());

        // Rückstand
        getColumn("deficit").setMinWidth(30);
        getColumn("deficit").setMaxWidth(80);
        // Deficit opens at 60 pixels and can be dragged anywhere between 30 and 80, while its
        // fixed-width neighbours cannot be resized.
        getColumn("deficit").setPreferredWidth(60);
        getColumn("deficit").setCellRenderer(new JxTable.AlignRightRenderer());

        // Class Rückstand
        hideColumn("class_deficit");

        // Rundenanzahl
        getColumn("laps").setMinWidth(50);
        getColumn("laps").setMaxWidth(50);
        getColumn("laps").setCellRenderer(new JxTable.NumberRenderer());

        // Rundenanzahl Ausgleich
        getColumn("laps_in").setMinWidth(50);
        getColumn("laps_in").setMaxWidth(50);
        getColumn("laps_in").setCellRenderer(new JxTable.DecimalRenderer());

        // Letzte Runde
        getColumn("last_lap").setMinWidth(80);
        getColumn("last_lap").setMaxWidth(80);
        getColumn("last_lap").setCellRenderer(new JxTable.TimeRenderer());

        // Bestzeit
        getColumn("fastest_lap").setMinWidth(80);
        getColumn("fastest_lap").setMaxWidth(80);
        getColumn("fastest_lap").setCellRenderer(new JxTable.TimeRenderer());
        
        // Rundendurchschnitt
        getColumn("avg_lap").setMinWidth(80);
        getColumn("avg_lap").setMaxWidth(80);
        getColumn("avg_lap").setCellRenderer(new JxTable.TimeRenderer());
        
        // Fertig gefahren
        getColumn("finished_flag").setMinWidth(35);
        getColumn("finished_flag").setMaxWidth(35);
        getColumn("finished_flag").setCellRenderer(new JxTable.CheckBoxRenderer("Y"));
        
        // Strafe
        getColumn("penalty").setMinWidth(40);
        // Penalty has a minimum but no maximum, so it opens at 40 pixels and can be widened.
        getColumn("penalty").setPreferredWidth(40);
        
        // Ausgeschieden
        getColumn("out_flag").setMinWidth(35);
        getColumn("out_flag").setMaxWidth(35);
        // out_flag and finished_flag both get a fixed 35 pixels and a CheckBoxRenderer given "Y".
        getColumn("out_flag").setCellRenderer(new JxTable.CheckBoxRenderer("Y"));
    }
}
