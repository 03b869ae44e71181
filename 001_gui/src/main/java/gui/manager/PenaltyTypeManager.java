/*
 * Opens a small window that shows the penalty types from PenaltyTypeList, queried once in
 * createForm. No filter, refresh or editing code is here, and dispose only delegates to the
 * superclass.
 */
package gui.manager;

import gui.element.list.PenaltyTypeList;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PenaltyTypeManager extends Manager {
    public static final String ACTION = "PenaltyTypeManager";

    public PenaltyTypeManager() {
        super("Straftypen");
        setMinimumSize(new Dimension(300, 100));
        setMaximumSize(new Dimension(500, 2000));
        defaultPosX = 30;
        defaultPosY = 60;
        defaultWidth = 300;
        defaultHeight = 430;
    }

    @Override
    public void createForm() {
        setPosition();

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(1, 1));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // A failure while building or querying the list is logged, printed and shown in an error
        // dialog, and the window still opens with an empty panel.
        try {
            PenaltyTypeList penaltyTypeTable = new PenaltyTypeList();
            penaltyTypeTable.requery();
            mainPanel.add(penaltyTypeTable);
            mainPanel.add(new JScrollPane(penaltyTypeTable));
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler in Straftypenliste: " + e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
        add(mainPanel);
        setVisible(true);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
