/*
 * Window for MX results, with an event combo box at the top and, below it, a list of result
 * definitions above a list of results. Dependencies chain these in order: the combo box drives the
 * definition list, which drives the result list. The definition list starts with the current event
 * ID and is first queried once the form is visible. Print and export read the selected definition,
 * the points button opens the point-scheme manager, and closing unregisters the combo box before
 * the geometry is saved.
 */
package gui.manager;

import exporting.report.MXResultReport;

import gui.Layout;
import gui.dialog.MXResultExport;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.MXResultDefinitionList;
import gui.element.list.MXResultList;
import gui.element.list.common.JxTableParameter;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Management von MX-Ergebnissen
 */
public class MXResultManager extends Manager {

  public final static String ACTION = "MXResultManager";
  /**
   * Removed from the global event combo box registry in dispose.
   */
  private EventComboBox eventComboBox;
  private MXResultDefinitionList definitionList;
  private MXResultList resultList;

  public MXResultManager() {
    super("MX Auswertungen");
    setMinimumSize(new Dimension(630, 400));
    defaultPosX = 100;
    defaultPosY = 40;
    defaultWidth = 630;
    defaultHeight = 400;
  }

  public void createForm() {
    this.setPosition();
    this.setLayout(new GridLayout(1, 1));

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    mainPanel.setLayout(new BorderLayout());

    JPanel eventPanel = new JPanel();
    // The negative left inset pulls the labelled chooser 20 pixels toward the frame edge,
    // offsetting the 30-pixel horizontal gap of the flow layout.
    eventPanel.setBorder(BorderFactory.createEmptyBorder(10, -20, 0, 10));
    eventPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 0));

    eventComboBox = new EventComboBox();
    LabeledComponent eventChooser = new LabeledComponent("Veranstaltung:",
        eventComboBox, 90);
    eventPanel.add(eventChooser);
    mainPanel.add(eventPanel, BorderLayout.NORTH);
    
    // Liste
    JPanel listPanel = new JPanel();
    listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    PercentLayout pl = new PercentLayout(); 
    listPanel.setLayout(pl);

    JPanel definitionListPanel = new JPanel();
    definitionListPanel.setLayout(new GridLayout(1, 1));
    definitionListPanel.setBorder(Layout.createListBorder());

    try {
      definitionList = new MXResultDefinitionList();
      // The initial parameter is the current event ID held in Globals, so the list starts on that
      // event before the combo box changes it.
      definitionList.setParameter(JxTableParameter.createSimple(globals.getCurrentEventID()));
      definitionListPanel.add(definitionList);
      definitionListPanel.add(new JScrollPane(definitionList));
      eventComboBox.addDependency(definitionList);
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this,
                                    e.getMessage(),
                                    "Fehler in Definitionsliste",
                                    JOptionPane.ERROR_MESSAGE);
    }
    // PercentLayout receives 30 for the definition panel and 70 for the result panel, stacked
    // vertically.
    GridBagConstraints gbc = pl.makeVertical(30);
    pl.setConstraints(definitionListPanel, gbc);
    listPanel.add(definitionListPanel);

    JPanel resultListPanel = new JPanel();
    resultListPanel.setLayout(new GridLayout(1, 1));
    resultListPanel.setBorder(Layout.createListBorder());
    try {
      resultList = new MXResultList();
      resultListPanel.add(resultList);
      resultListPanel.add(new JScrollPane(resultList));
      definitionList.addDependency(resultList);
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e);
      JOptionPane.showMessageDialog(this, "Fehler in MX Auswertung: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
    gbc = pl.makeVertical(70);
    pl.setConstraints(resultListPanel, gbc);
    listPanel.add(resultListPanel);

    mainPanel.add(listPanel);

    // ButtonPanel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    JxButton pointButton = new JxButton("Punkteschemen");
    pointButton.setToolTipText("Punkteschemen verwalten");
    pointButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openMXPointManager();
      }
    });
    buttonPanel.add(pointButton);

    JxButton printButton = new JxButton("Drucken");
    printButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handlePrint();
      }
    });
    buttonPanel.add(printButton);
    
    
    JxButton exportButton = new JxButton("Exportieren");
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleExport();
      }
    });
    buttonPanel.add(exportButton);
    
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
    // Queried last, once the whole form including the result list exists and the frame is shown.
    definitionList.requery();
  }
  
  public void handleCancel() {
    dispose();
  }
  
  /**
   * Builds the report arguments, whose first pair is the key definitionID and the selected
   * definition's ID as text; any failure is logged and shown in a dialog.
   */
  public void handlePrint() {
    try {
      String[] args = new String[4];
      args[0] = "definitionID";
      args[1] = definitionList.getSelectedParameter().getSimpleStringValue();
      new MXResultReport(args);
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(MXResultManager.this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void handleExport() {
    try {
      // The export dialog receives the selected definition's ID as an integer.
      new MXResultExport(definitionList.getSelectedParameter().getSimpleInterValue());
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(MXResultManager.this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Asks the main window to close any manager of the same class, then builds the new one with
   * createForm before adding it to the desktop, raising it and selecting it.
   */
  public void openMXPointManager() {
    MXPointManager iframe = new MXPointManager();
    globals.getMain().closeManager(iframe.getClass());
    iframe.createForm();
    globals.getMain().getDesktopPane().add(iframe);
    iframe.toFront();
    try {
      iframe.setSelected(true);
    } catch (PropertyVetoException e) {
    }
    iframe = null;
  }

  public void dispose() {
    // Unregistering happens before super.dispose, which saves the geometry and disposes the frame.
    globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
    eventComboBox = null;
    globals.setMXResultDefinitionList(null);
    super.dispose();
  }

}
