/*
 * Fills a combo box with the races of the current event, keyed by race_id and showing race_number,
 * optionally preceded by an empty entry.
 */
package data.model;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

/**
 * Diese Klasse liest alle Läufe für die ComboBox aus
 */

public class RaceComboBoxModel extends JxComboBoxModel
{
    public RaceComboBoxModel()
    {
        this(false);
    }

    public RaceComboBoxModel(boolean showNullRace)
    {
        try {
            if (showNullRace) {
                // Added before initList, so the -1 entry comes first.
                JxComboBoxModelValue nullRace = new JxComboBoxModelValue("-1", "");
                addElement(nullRace);
            }
            initList("select race_id,race_number from races where event_id = " + globals.getCurrentEventID() + " order by race_number");
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }
}
