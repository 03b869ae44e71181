/*
 * Window for managing MX point schemes, with a point-type list on the left that drives a point
 * list on the right through addDependency. The import button passes the selected type's ID to an
 * MXPointImporter inside a DefaultImport dialog and then requeries the points. Closing first saves
 * the geometry through Manager and then clears the global references to both lists.
 */
package gui.manager;

import gui.Layout;
import gui.dialog.DefaultImport;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.list.MXPointList;
import gui.element.list.MXPointTypeList;

import importing.MXPointImporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Management von Punkteschemen
 */
public class MXPointManager extends Manager {

  public final static String ACTION = "MXPointManager";
  private MXPointTypeList pointTypeList;
  private MXPointList pointList;

  public MXPointManager() {
    super("MX Punkteschemen");
    setMinimumSize(new Dimension(420, 400));
    // These defaults apply only when no stored geometry exists for this class name; see
    // Manager.setPosition.
    defaultPosX = 100;
    defaultPosY = 40;
    defaultWidth = 600;
    defaultHeight = 500;
  }

  public void createForm() {
    this.setPosition();
    // A 1x1 grid makes the main panel fill the whole frame.
    this.setLayout(new GridLayout(1, 1));

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    mainPanel.setLayout(new BorderLayout());

    // Liste
    JPanel listPanel = new JPanel();
    listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Two equal columns with a 10-pixel horizontal gap hold the type list and the point list.
    listPanel.setLayout(new GridLayout(1, 2, 10, 0));

    JPanel pointTypeListPanel = new JPanel();
    pointTypeListPanel.setLayout(new GridLayout(1, 1));
    pointTypeListPanel.setBorder(Layout.createListBorder());

    // If the type list cannot be built, the error is logged and shown and pointTypeList stays
    // null, so the dependency and the initial requery below are skipped.
    try {
      pointTypeList = new MXPointTypeList();
      pointTypeListPanel.add(pointTypeList);
      pointTypeListPanel.add(new JScrollPane(pointTypeList));
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this,
                                    e.getMessage(),
                                    "Fehler in Punkteschemaliste",
                                    JOptionPane.ERROR_MESSAGE);
    }
    listPanel.add(pointTypeListPanel);

    JPanel pointListPanel = new JPanel();
    pointListPanel.setBorder(Layout.createListBorder());
    pointListPanel.setLayout(new GridLayout(1, 1));
    pointList = new MXPointList();
    pointListPanel.add(pointList);
    pointListPanel.add(new JScrollPane(pointList));
    if (pointTypeList != null) {
      pointTypeList.addDependency(pointList);
      pointTypeList.requery();
    }
    listPanel.add(pointListPanel);

    mainPanel.add(listPanel);

    // ButtonPanel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    JxButton importButton = new JxButton("Importieren");
    importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleImport();
      }
    });
    buttonPanel.add(importButton);

    JxButton closeButton = new JxButton("Schlie\u00dfen");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleCancel();
      }
    });
    buttonPanel.add(closeButton);

    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    this.add(mainPanel);
    this.setVisible(true);
  }

  public void handleImport() {
    int mxPointTypeID = pointTypeList.getPrimaryIntegerValue();
    // A value of zero or less is treated as no scheme selected, and the user is asked to create
    // and select one first.
    if (mxPointTypeID > 0) {
      new DefaultImport(new MXPointImporter(mxPointTypeID),
                        "Punkte importieren");
      // Refreshes the points after the import dialog is constructed; any failure of this refresh
      // is ignored.
      try {
        pointList.requery();
      } catch (Exception e) {
        
      }
    } else {
      JOptionPane.showMessageDialog(this,
                                    "Bitte legen Sie zuerst ein Punkteschema an und w\u00e4hlen Sie dieses aus.",
                                    "Fehler in Punkteliste",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void handleCancel() {
    dispose();
  }

  /**
   * super.dispose runs first, so the geometry is saved before the global list references are
   * cleared.
   */
  public void dispose() {
    super.dispose();
    globals.setMXPointTypeList(null);
    globals.setMXPointList(null);
  }

}
