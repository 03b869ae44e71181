/*
 * Box picker that stores the chosen box as an int id. Picks are parsed into boxID, and setBoxID
 * reselects the matching item and then calls the inherited requeryDependencies.
 */
package gui.element.combobox;

import data.model.BoxComboBoxModel;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class BoxComboBox extends JxComboBox {

    private Logger logger = Logger.getLogger(getClass());
    /**
     * Starts at 0 until a pick or setBoxID changes it. setSelection matches it as its decimal
     * string.
     */
    private int boxID;

    public BoxComboBox() {
        super();
        requery();
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Item values are numeric strings, so "12" gives boxID 12. A missing selection
                    // throws a NullPointerException that is ignored.
                    setBoxID(Integer.parseInt(getSelectedItem().getValue()));
                } catch (java.lang.NullPointerException ex) {
                }
            }
        });

    }

    /**
     * Bearbeitet die Boxen in der Liste neu
     * 
     */
    public void requery() {
        // The id survives a refill because setSelection reapplies it to the new model. Failures
        // are logged and printed, not rethrown.
        try {
            removeAllItems();
            setModel(new BoxComboBoxModel());
            // Selection setzen
            setSelection();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void setSelection() {
        try {
            setSelectedItem(String.valueOf(boxID));
        } catch (Exception ex) {
        }
    }

    public void setBoxID(int boxID) {
        this.boxID = boxID;
        // Den Selection Wert setzen
        setSelection();
        requeryDependencies();
    }

    public int getBoxID() {
        return boxID;
    }
}
