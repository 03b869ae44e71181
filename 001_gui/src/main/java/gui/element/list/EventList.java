package gui.element.list;

import data.Event;
import data.model.EventListModel;

import gui.common.Deleteable;
import gui.dialog.EventEditor;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import util.Globals;

/**
 * Anzeige der Veranstaltungsliste.
 */
public class EventList extends JxTable implements Deleteable
{

    /**
     * Globals-Instanz.
     */
    protected Globals globals = Globals.getInstance();
    
    /**
     * Rechtsklick-Menü.
     */
    private JxPopupMenu menu;

    /**
     * Konstruktor.
     * 
     * @throws Exception 
     */
    public EventList() throws Exception
    {
        // Datenmodell für die Tabellendaten
        setJxModel(new EventListModel(globals.getDBConn()));

        // Instanz zur Anzeige innerhalb der Applikation verfügbar machen
        globals.setEventList(this);

        // Nur eine einzelne Zeile selektieren
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Tabellenkopf initialisieren
        initHeader();

        // sobald eine Zeile in der Liste selektiert wird, wird die entsprechende Veranstaltungs-ID erfasst
        getSelectionModel().addListSelectionListener(new JxTable.DefaultSelectionListener()
        {
            // Runs on every selection change, so the global current event follows the row the user
            // picks.
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events while the selection is still changing are skipped, so the
                // current event ID is set only once the selection has settled.
                if (!e.getValueIsAdjusting())
                {
                    // Zero stands for "no event read". If the lookup below fails, the value stays
                    // zero.
                    int identity = 0;
                    try
                    {
                        // When reading the ID fails, the exception is logged and handling
                        // continues with zero.
                        identity = EventList.this.getIntegerValueAt(EventList.this.getSelectedRow(),
                                                                    EventList.this.getSimplePrimaryColumn());
                    }
                    catch (Exception ex)
                    {
                        EventList.this.logger.error(ex.getMessage(), ex);
                    }
                    // The global current event is overwritten only with a nonzero ID, so a cleared
                    // selection or a failed read keeps the previous event.
                    if (identity != 0)
                    {
                        EventList.this.globals.setCurrentEventID(identity);
                    }
                }
                // The base listener is always called, even for adjusting events and after a failed
                // read.
                super.valueChanged(e);
            }
        });

        // Rechtsklick-Menü hinzufügen
        this.menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(),
                                         EventEditor.class)
        {
        };

    }

    /* (non-Javadoc)
     * @see gui.element.list.common.JxTable#initSortOrder()
     */
    @Override
    protected void initSortOrder()
    {
        // This list cannot be sorted, so rows stay in the order the model delivers them.
        this.setSortable(false);
    }

    /**
     * Tabellenkopf anpassen: Zeilen-ID verstecken, Spalte als Primary definieren.
     */
    @Override
    protected void initHeader()
    {
        hideColumn("event_id");
        // The ID column is hidden but stays the primary column. The constructor calls this before
        // the listener and the popup menu read getSimplePrimaryColumn().
        addPrimaryColumn("event_id");
    }
    /* (non-Javadoc)
     * @see gui.element.list.common.JxTable#setSelection()
     */
    @Override
    public void setSelection()
    {
        // Zeile der aktuellen Veranstaltung selektieren
        for(int i = 0; i < this.jxModel.getRowCount(); i++)
        {
            // Every row is compared with the global current event ID. The loop does not stop at a
            // match, so if several rows match, the last one ends up selected.
            if(getIntegerValueAt(i, getSimplePrimaryColumn()).intValue() == globals.getCurrentEventID())
            {
                // The existing selection, if any, is removed before the matching row is selected.
                if (getSelectedRow() != -1)
                    this.removeRowSelectionInterval(getSelectedRow(), getSelectedRow());
                setSelectedRow(i);
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Veranstaltung und damit verbundene Läufe und Teilnehmer löschen.
     */
    @Override
    public void handleDelete()
    {
        // Zeilendaten löschen
        try
        {
            // Because of short-circuit evaluation, the confirmation dialog appears only for a
            // positive ID.
            int id = getPrimaryIntegerValue();
            if(id > 0
                && JOptionPane.showConfirmDialog(getRootPane(),
                                                 "Die Veranstaltung wirklich löschen?\nAlle Läufe und Teilnehmer dieser Veranstaltung werden ebenfalls gelöscht.",
                                                 "Achtung",
                                                 JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
            {
                // The dialog warns that the event's runs and participants are deleted along with
                // it.
                Event event = new Event(id);
                // Löschung veranlassen
                event.deleteData();
                event = null;

                // Liste aktualisieren
                requery();
            }
        }
        catch (Exception e)
        {
            // Failures in reading the ID, deleting or requerying are shown to the user and logged
            // without a stack trace. If the delete fails, requery() does not run.
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
}
