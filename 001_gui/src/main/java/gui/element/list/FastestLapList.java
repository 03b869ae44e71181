package gui.element.list;

import data.Laps;
import data.model.FastestLapListModel;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Tabellendarstellung der schnellsten Runde.
 */
public class FastestLapList extends ListTable
{

    /**
     * Nummer des Laufes.
     */
    private int raceID = 0;

    /**
     * Konstruktor.
     * 
     * @param raceID Nummer des Laufes.
     */
    public FastestLapList(int raceID)
    {
        super();
        // This must be set before requery() below, which computes and loads data for this race.
        this.raceID = raceID;

        // Nur eine einzelne Zeile selektieren
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Tabellenliste hochladen
        requery();
    }

    /* (non-Javadoc)
     * @see gui.element.list.ListTable#requery()
     */
    @Override    
    public void requery()
    {
        /*
         * Berechnung starten
         */
        try
        {
            // Final-Berechnung starten
            Laps laps = new Laps("FINAL");
            // The laps are computed before the model is built, so the model reads the freshly
            // computed data.
            laps.fillLaps(this.raceID);

        }
        catch (Exception e)
        {
            // A failed computation is reported, but the list is still reloaded and formatted
            // afterwards.
            logger.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(this,
                                          e.getMessage(),
                                          "Fehler",
                                          JOptionPane.ERROR_MESSAGE);
        }

        /*
         * Datenliste neu hochladen.
         */
        try
        {
            setModel(new FastestLapListModel(this.raceID));
        }
        catch (Exception ex)
        {
            // Try again
            try
            {
                // The second attempt uses the same race. If it also fails, only the first
                // exception is logged and the previous model stays in place.
                setModel(new FastestLapListModel(this.raceID));
            }
            catch (Exception e)
            {
                logger.error(ex.getMessage());
                ex.printStackTrace();
            }
        }
        
        /*
         * Formatierung der Listenelemente einstellen.
         */
        // Datumsanzeige
        getColumn("Buchungszeit").setMinWidth(145);
        // Minimum and maximum are equal, so the column has a fixed width of 145 and cannot be
        // resized.
        getColumn("Buchungszeit").setMaxWidth(145);
        // The pattern gives day.month.year and hours:minutes:seconds, with milliseconds after a
        // comma.
        getColumn("Buchungszeit").setCellRenderer(new ListTable.TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));

        // Rundenzeit
        getColumn("Rundenzeit").setMinWidth(80);
        // The lap time column is fixed at 80 by equal minimum and maximum.
        getColumn("Rundenzeit").setMaxWidth(80);
        getColumn("Rundenzeit").setCellRenderer(new ListTable.TimeRenderer());

    }

    /**
     * Setzt die Nummer des Rennens.
     * 
     * @param raceID die raceID zu setzen.
     */
    public void setRaceID(int raceID)
    {
        // This does not reload anything. Call requery() afterwards to show the new race.
        this.raceID = raceID;
    }

    /**
     * Gibt die Nummer des Rennens zurück.
     * 
     * @return Returns the raceID.
     */
    public int getRaceID()
    {
        return this.raceID;
    }
}
