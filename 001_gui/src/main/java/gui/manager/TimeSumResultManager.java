/*
 * Builds a window where the user picks an event, sees the time-sum definitions for it in an upper
 * list and the results of the selected definition in a lower list. Selection passes along
 * registered dependencies: the event combo box drives the definition list, which in turn drives
 * the result list. Printing and exporting both act on the definition currently selected. dispose
 * unregisters the combo box from the global register and clears the global definition list
 * reference before closing.
 */
package gui.manager;

import exporting.report.TimeSumResultReport;

import gui.Layout;
import gui.dialog.TimeSumResultExport;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.TimeSumResultDefinitionList;
import gui.element.list.TimeSumResultList;
import gui.element.list.common.JxTableParameter;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TimeSumResultManager extends Manager
{
	public static final String ACTION = "TimeSumResultManager";
  
  private EventComboBox eventComboBox;
  private TimeSumResultDefinitionList definitionList;
  private TimeSumResultList resultList;
  
  public TimeSumResultManager()
  {
    super("Laufzeiten summieren");
    this.setMinimumSize(new Dimension(630,400));
    defaultPosX = 100; 
    defaultPosY = 40;
    defaultWidth = 630;
    defaultHeight = 400;
    
    
  }
  
  @Override
  public void createForm()
  {
    setPosition();
    setLayout(new GridLayout(1,1));
    
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    mainPanel.setLayout(new BorderLayout());
    
    // Container für die Auswahl der Veranstaltung
    JPanel eventPanel = new JPanel();
    eventPanel.setBorder(BorderFactory.createEmptyBorder(10,-20,0,10));
    eventPanel.setLayout(new FlowLayout(FlowLayout.LEFT,30,0));

    eventComboBox = new EventComboBox();
    LabeledComponent eventChooser = new LabeledComponent("Veranstaltung:",eventComboBox,90);
    
    eventPanel.add(eventChooser);
    mainPanel.add(eventPanel, BorderLayout.NORTH);
    
    JPanel listPanel = new JPanel();
    listPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    PercentLayout pl = new PercentLayout();
    listPanel.setLayout(pl);
    JPanel definitionListPanel = new JPanel();
    definitionListPanel.setLayout(new GridLayout(1,1));
    definitionListPanel.setBorder(Layout.createListBorder());        
    try
    {
      definitionList = new TimeSumResultDefinitionList();
      // The list starts on the globally current event; later event changes arrive through the
      // combo box dependency registered below.
      definitionList.setParameter(JxTableParameter.createSimple(globals.getCurrentEventID()));
      definitionListPanel.add(definitionList);
      definitionListPanel.add(new JScrollPane(definitionList));
      
      eventComboBox.addDependency(definitionList);    
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Definitionsliste", JOptionPane.ERROR_MESSAGE);
    }
    
    // The definition list gets 30 percent of the height, and the result list gets the remaining 70
    // percent at the second makeVertical call.
    GridBagConstraints gbc = pl.makeVertical(30);
    pl.setConstraints(definitionListPanel, gbc);
    listPanel.add(definitionListPanel);
      
    JPanel resultListPanel = new JPanel();
    resultListPanel.setLayout(new GridLayout(1,1));
    resultListPanel.setBorder(Layout.createListBorder());        
    try
    {
      resultList = new TimeSumResultList();
      resultListPanel.add(resultList);
      resultListPanel.add(new JScrollPane(resultList));
      
      // If the definition list failed to build, definitionList is null here, and the resulting
      // exception is reported through this block's catch.
      definitionList.addDependency(resultList);    
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logger.error(e);
      JOptionPane.showMessageDialog(this, "Fehler in Auswertung: "+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  
    gbc = pl.makeVertical(70);
    pl.setConstraints(resultListPanel, gbc);
    listPanel.add(resultListPanel);      

    mainPanel.add(listPanel);

    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);
    
    // Drucken
    JxButton printButton = new JxButton("Drucken");
    printButton.addActionListener(new ActionListener(){
      @Override
	public void actionPerformed(ActionEvent event)
      {
        handlePrint();
      }
    });
    buttonPanel.add(printButton);
    
    // Export
    JxButton exportButton = new JxButton("Exportieren");
    exportButton.addActionListener(new ActionListener(){
      @Override
	public void actionPerformed(ActionEvent event)
      {
        handleExport();
      }
    });
    buttonPanel.add(exportButton);

    // Schließen
    JxButton closeButton = new JxButton("Schlie\u00dfen");
    closeButton.addActionListener(new ActionListener(){
      @Override
	public void actionPerformed(ActionEvent event)
      {
        handleCancel();
      }
    });
    buttonPanel.add(closeButton);
    
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    
    this.add(mainPanel);
    this.setVisible(true);
    
    // Guarded because definitionList stays null when its construction failed; the requery fills
    // the upper list once the window is visible.
    if (definitionList != null)
      definitionList.requery();
  }
  
  /** 
   * Close the dialog 
   */
  public void handleCancel()
  {
    // This calls the overridden dispose below, so closing also performs its global cleanup.
    this.dispose();
  }
  
  
  public void handlePrint()
  {
    try
    {
      // Erstmal die definitionID als Parameter holen
      String[] args = new String[4];

      // The first two slots hold a name/value pair, definitionID and the selected definition's
      // value as a string; slots 2 and 3 stay null.
      args[0] = "definitionID";
      args[1] = definitionList.getSelectedParameter().getSimpleStringValue();
      
      // The report object is created only for what its constructor does; no reference to it is
      // kept.
      new TimeSumResultReport(args);      
    }
    catch (Exception e)
    {      
      logger.error(e.getMessage());
      e.printStackTrace();
      
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void handleExport()
  {
    try
    {
      // Export uses the same selected definition as printing but passes its value through
      // getSimpleInterValue instead of the string form.
      new TimeSumResultExport(
          definitionList.getSelectedParameter().getSimpleInterValue());
    }
    catch (Exception e)
    {      
      logger.error(e.getMessage());
      e.printStackTrace();     
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }  
    
  @Override
  public void dispose()
  {    
    // Keeps the global register from holding this window's combo box after it closes; the field is
    // nulled so it is not used afterwards.
    globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
    eventComboBox = null;
    
    globals.setTimeSumResultDefinitionList(null);
    super.dispose();
  }  
}
