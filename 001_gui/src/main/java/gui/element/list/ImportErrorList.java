package gui.element.list;

import data.model.ImportErrorListModel;

/**
 * Liste der aufgetretenen Fehler beim Datenimport.
 */
public class ImportErrorList extends ListTable
{

    /**
     * Konstruktor.
     */
    public ImportErrorList()
    {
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
         * Datenliste neu hochladen.
         */
        setModel(new ImportErrorListModel());

        /*
         * Formatierung der Listenelemente einstellen.
         */
        // Rowid verstecken
        hideColumn("ROWID");

        // Fehlermeldung wird aktuell nicht angezeigt
        hideColumn("Fehlermeldung");

        // Zeilennummer
        getColumn("Zeile Nr.").setPreferredWidth(50);
        // Preferred, minimum and maximum widths are all 50, so the row number column stays fixed.
        // Each requery() builds a new model and applies the hidden columns and widths again.
        getColumn("Zeile Nr.").setMinWidth(50);
        getColumn("Zeile Nr.").setMaxWidth(50);
        getColumn("Zeile Nr.").setCellRenderer(new ListTable.NumberRenderer());

        // Zeilentext
        getColumn("Zeile").setPreferredWidth(400);
    }
}
