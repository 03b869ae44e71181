package gui.element.list;

import gui.dialog.TeamEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;
import gui.manager.PartyLapManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

import util.Globals;

/**
 * Basis der Ergebnislisten mit Einzelrunden-Anzeige im Rechtsklick-Menü.
 * <p>
 */
public abstract class IMResultList extends JxTable
{

    /**
     * Globals-Instanz.
     */
    protected Globals globals = Globals.getInstance();

    /**
     * Menüschlüssel: Einzelrunden anzeigen
     */
    public static final String PLAP = "PLAP";

    /**
     * Tabellenelemente initialisieren.
     */
    protected void init()
    {        
        // Nur eine einzelne Zeile selektieren
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Tabellenkopf initialisieren
        initHeader();
        
        // Rechtsklick-Menü hinzufügen, abweichendes GUI gegenüber Standard-Popup-Menü
        menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(),
                TeamEditor.class)
        {
            /* (non-Javadoc)
             * @see gui.element.common.DefaultPopupMenu#showContextMenu(int, int)
             */
            @Override
            protected void showContextMenu(int posx, int posy)
            {
                // Prüfen, ob ein Eintrag selektiert wurde
                int row = getRowAtPoint(posx, posy);
                // -1 means the click was not on a row, so the single-lap entry is disabled there.
                if (row == -1)
                {
                    disableMenuEntry(PLAP);
                }
                else
                {
                    enableMenuEntry(PLAP);
                }
                // The entry's state is set before the base class shows the menu, so it matches
                // this click.
                super.showContextMenu(posx, posy);
            }
        };
        
        // Kein Einfügen-Eintrag im Menü
        menu.hideMenuEntry("INSERT");
        
        // Menüeintrag hinzufügen
        JMenuItem plap = menu.CreateMenuItem(PLAP, "Einzelrunden anzeigen", ' ', null, null);
        // The separator follows the new single-lap entry.
        menu.addSeparator();
        
        // Layout anpassen
        menu.getMenuEntry("UPDATE").setText("Team ändern");
        
        /**
         * PartyLapManager (PLAP) über den Menüeintrag starten
         */
        plap.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // This reads the selected row, not the row under the pointer.
                openPartyLapsManager();
            }
        });

    }

    /**
     * {@inheritDoc}
     * <p>
     * Keine Zeilen-spezifische Auswahl.
     */
    @Override
    public void setSelection()
    {
    }   

    /**
     * Öffnet den <i>gui.manager.PartyLapManager</i> mit den Daten der ausgewählten Zeile.
     */
    public void openPartyLapsManager()
    {
        // If no team number is found, nothing is opened.
        Integer teamNumber = getIntegerValueAt(getSelectedRow(), "team_number");
        if (teamNumber != null)
        {
            // The fields are filled after the manager is opened and before the search, so the
            // search uses this team number and race.
            final PartyLapManager manager =
                globals.getMainMenu().openPartyLapsManager();
            // Startnummer in Textfeld eintragen
            manager.getTeamNumberInput().getTextField().setText(teamNumber.toString());
            // Selektierten Lauf eintragen
            manager.getRaceComboBox().setRaceID(getParameter().getSimpleInterValue());
            // The search runs last, after both inputs are set.
            manager.handleSearch();
        }

    }
}
