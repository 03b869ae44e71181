/*
 * Shows the ranking by fastest lap. The constructor installs a FastestLapResultListModel built on
 * the shared database connection, then calls init() and switches sorting off. initHeader() hides
 * team_id and registers it as the primary column. It then sets the width and renderer of each
 * visible column by name, so every name used there must match a column of the model. Most columns
 * get equal minimum and maximum widths and so keep a fixed size, while the driver and team columns
 * only get a preferred width and take up the remaining space.
 */
package gui.element.list;

import data.model.FastestLapResultListModel;

import gui.element.list.common.JxTable;

/**
 * Anzeige der Ergebnisliste nach schnellster Runde.
 * <p>
 */
public class FastestLapResultList extends ResultList
{

    /**
     * Konstruktor.
     */
    public FastestLapResultList()
    {
        // Datenmodell für die Tabellendaten
        setJxModel(new FastestLapResultListModel(globals.getDBConn()));

        // Kopfdaten einstellen
        init();

        // Sortierung deaktivieren
        setSortable(false);
    }

    /* (non-Javadoc)
     * @see gui.element.list.common.JxTable#initSortOrder()
     */
    @Override
    protected void initSortOrder()
    {
        // Sorting is turned off here and again at the end of the constructor, so allowing sorting
        // means changing both calls.
        this.setSortable(false);
    }

    /**
     * Tabellenkopf und Spaltenformatierung einstellen.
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
        // Equal minimum and maximum widths of 40 fix the place column at 40 pixels.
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
        getColumn("lap_time").setMinWidth(90);
        getColumn("lap_time").setMaxWidth(90);
        getColumn("lap_time").setCellRenderer(new JxTable.TimeRenderer(true));

        // Strafe
        getColumn("penalty").setMinWidth(40);
        // Penalty gets no maximum, so unlike its neighbours it opens at 40 pixels but can be
        // widened.
        getColumn("penalty").setPreferredWidth(40);
        
        // Ausgeschieden
        getColumn("out_flag").setMinWidth(35);
        getColumn("out_flag").setMaxWidth(35);
        getColumn("out_flag").setCellRenderer(new JxTable.CheckBoxRenderer("Y"));
        
        // Clubmitglied
        getColumn("membership_flag").setMinWidth(25);
        getColumn("membership_flag").setMaxWidth(25);
        getColumn("membership_flag").setCellRenderer(new JxTable.CheckBoxRenderer("Y"));
    }

}
