/*
 * Combo box model of the current race's boxes, id and number ordered by number, loaded once in the
 * constructor; a failing query is logged and printed, not thrown.
 */
package data.model;

import data.model.common.JxComboBoxModel;

public class BoxComboBoxModel extends JxComboBoxModel {

    public BoxComboBoxModel() {

        try {

            initList(
                    "select box_id,box_number from boxes " +
                           "where race_id = " + globals.getCurrentRaceID() + " " +
                           "order by box_number");

        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }

    }

}
