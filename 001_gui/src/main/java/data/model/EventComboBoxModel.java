/*
 * Combo box model of every event, id and title ordered by id, loaded in the constructor; failures
 * are logged and printed.
 */
package data.model;

import data.model.common.JxComboBoxModel;

public class EventComboBoxModel extends JxComboBoxModel {

    public EventComboBoxModel() {

        try {

            //	Lade alle Veranstaltungen
            initList("select event_id,title from events order by event_id");

        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }

    }
    
}
