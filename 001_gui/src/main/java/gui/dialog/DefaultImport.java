/*
 * Builds and shows a dialog where the user picks an import file, and optionally an import profile,
 * and then runs an Importer over that file. The constructor lays out the form and makes the dialog
 * visible. Pressing the import button calls handleOk, which picks the importer from the profile
 * box when there is one, connects it to the error list's model, hands it the file and opens a
 * DefaultImportProgress for it. Afterward the importer's success and error counts go into the two
 * counter fields. Selecting a row in the error list shows that row's message text in the message
 * field.
 */
package gui.dialog;

import data.exception.NoValidFileException;
import data.model.ImportErrorListModel;

import gui.Layout;
import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.PartyImportProfileComboBox;
import gui.element.combobox.common.JxComboBox;
import gui.element.list.ImportErrorList;

import importing.CCAPartyImporter;
import importing.Importer;
import importing.JxPartyImporter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;

import util.FileFilterFactory;

public class DefaultImport extends JxDialog 
{
    private FileField          FileInput;
    private LabeledTextField   errorMsg;
    private LabeledTextField   okCount;
    private LabeledTextField   errorCount;
    private ImportErrorList    ErrorList;
    
    /**
     * Created with the field, so the button already exists when createForm adds it to the button
     * panel and attaches its listener.
     */
    private JxButton OkButton = new JxButton("Importieren");            
    
    /**
     * Either supplied by the constructor or, when the profile box is a PartyImportProfileComboBox,
     * replaced in handleOk on each import from the selected profile key.
     */
    private Importer importer;
    
    /**
     * Null means no profile row is shown and the importer passed to the constructor is used as it
     * is.
     */
    private JxComboBox profileComboBox = null;
    
    static int progress;
    static Timer timer;

    /**
     * Shows the dialog at once. The form is built before setVisible(true), so every field the
     * listeners use exists by the time the user can act.
     */
    public DefaultImport(Importer importer, JxComboBox profileCB, String title)
    {
    	super(title);
    	this.importer = importer;
    	profileComboBox = profileCB;
        
        setSize( 800, 600 );
        setLocation( 150, 150 );
        createForm();
        setResizable(true);
        setVisible(true); 
    }
    
    public DefaultImport(Importer importer, String title)
    {
    	this(importer, null, title);
    }
    
    /**
     * Leaves the importer null, so handleOk has to derive it from the box; for an import to run,
     * the box passed here must be a PartyImportProfileComboBox.
     */
    public DefaultImport(JxComboBox profileCB, String title)
    {
    	this(null, profileCB, title);
    }
    
    public void createForm()
    {
    	setLayout(new BorderLayout());
    	
    	JPanel MainPanel = new JPanel();
    	MainPanel.setLayout(new BorderLayout());
    	
  // Option Panel    	
    	JPanel OptionPanel = new JPanel();
    	OptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 1));
    	OptionPanel.setLayout(new VerticalLayout(3));
    	
    	// The profile row appears above the file chooser only when a profile box was given.
    	if(profileComboBox != null)
    	{
    	    JPanel profilePanel = new JPanel();
    	    profilePanel.setLayout(new VerticalLayout(3));
    		profilePanel.add(new JLabel("Import-Format:"));
    		profilePanel.add(profileComboBox);
    		OptionPanel.add(profilePanel);
    	}
    	
    	OptionPanel.add(new JLabel("Import-Datei:"));
    	FileInput = new FileField(globals.getMain()
                                  , globals.getOutputDirectory()
                                  ,30, 0
                                  , FileFilterFactory.createImportFileFilter());
    	OptionPanel.add(FileInput);
    	
    	

    	MainPanel.add(OptionPanel, BorderLayout.NORTH);
    	
 // Error Panel    	
    	JPanel errorListPanel = new JPanel();
    	errorListPanel.setLayout(new GridLayout(1,1));
    	errorListPanel.setBorder(Layout.createListBorder());
    	
        ErrorList = new ImportErrorList();
    	
        // Reacts only once the selection settles, copying column 3 of the selected row into the
        // message field. Any exception, such as no row being selected, is swallowed and leaves the
        // message as it was.
        ErrorList.getSelectionModel().addListSelectionListener(
           new ListSelectionListener() 
           {
               public void valueChanged(ListSelectionEvent e) 
               {
                   if(!e.getValueIsAdjusting()) 
                   {
                      try 
                      {
                         errorMsg.getTextField().setText((String) ErrorList.getValueAt(ErrorList.getSelectedRow(),3).toString());
                      }
                      catch(Exception ex) 
                      {
                      }
                   }
               }
            });
       errorListPanel.add(ErrorList);
       errorListPanel.add(new JScrollPane(ErrorList));
       
    	MainPanel.add(errorListPanel, BorderLayout.CENTER);
    	
// Info Panel
    	JPanel InfoPanel = new JPanel();
    	InfoPanel.setLayout(new GridLayout(2,1));
    	// Made read-only, with no border or background, so it reads as plain text under the list.
    	errorMsg = new LabeledTextField("Meldung:", "", 200, 70);
    	errorMsg.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
    	errorMsg.getTextField().setEditable(false);
    	errorMsg.getTextField().setFont(new Font("Arial", Font.BOLD, 12));
    	errorMsg.getTextField().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    	errorMsg.getTextField().setBackground(null);
    	
    	InfoPanel.add(errorMsg);

    	JPanel CounterPanel = new JPanel();
    	CounterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    	
    	// Both counters start at "0" and change only when handleOk writes the importer's counts
    	// after a run.
    	okCount = new LabeledTextField("Erfolgreich:", "0", 5, 70);
    	okCount.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
    	okCount.getTextField().setEditable(false);
    	okCount.getTextField().setFont(new Font("Arial", Font.BOLD, 12));
    	okCount.getTextField().setForeground(Layout.COLOR_GREEN);
    	okCount.getTextField().setBackground(null);
    	okCount.getTextField().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    	
    	CounterPanel.add(okCount);
    	
    	errorCount = new LabeledTextField("Fehler:", "0", 5, 45);
    	errorCount.getTextField().setEditable(false);
    	errorCount.getTextField().setFont(new Font("Arial", Font.BOLD, 12));
    	errorCount.getTextField().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    	errorCount.getTextField().setForeground(Layout.COLOR_RED);
    	errorCount.getTextField().setBackground(null);
    	
    	CounterPanel.add(errorCount);
    	
    	InfoPanel.add(CounterPanel);
    	
    	MainPanel.add(InfoPanel, BorderLayout.SOUTH);
    	
    	MainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	
    	add(MainPanel, BorderLayout.CENTER);
    	
// Button Panel        
        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout( new FlowLayout());
        
        JxButton CancelButton = new JxButton("Schließen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);
        
        ButtonPanel.add(OkButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);
        
        OkButton.addActionListener
               (new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     handleOk();		
                  }
               });
        CancelButton.addActionListener
               (new ActionListener()
               {
                  public void actionPerformed(ActionEvent e)
                  {
                     handleCancel();		
                  }
               });
        add(ButtonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Any exception in here, including an unknown profile key or an unusable file, is caught at
     * the end, logged and shown with its localized message, and the dialog stays open.
     */
    public void handleOk()
    {
        try
        {
            // A new importer object is created on each press, so the one used by an earlier run is
            // not reused.
            if(profileComboBox != null && profileComboBox instanceof PartyImportProfileComboBox)
            {
                PartyImportProfileComboBox partyImportProfileComboBox = (PartyImportProfileComboBox) profileComboBox;
                // The JEXA key selects JxPartyImporter and the CCA key selects CCAPartyImporter.
                // Any other key throws, and its message saying the profile is not implemented is
                // what the error dialog shows.
                if (partyImportProfileComboBox.getValue().equals("01_JEXA_PARTY_IMPORT_PROFILE"))
                {
                    importer = new JxPartyImporter();
                }
                else if(partyImportProfileComboBox.getValue().equals("02_CCA_PARTY_IMPORT_PROFILE"))
                {
                    importer = new CCAPartyImporter();
                }
                else
                {
                    throw new Exception("Importprofil für Schlüssel " + partyImportProfileComboBox.getValue() + " wurde nicht implementiert. Wenden Sie sich an den Entwickler.");
                }
            }

            // The importer writes its errors straight into the list's model, so they show up in
            // this dialog's list. The cast needs ImportErrorList to hold an ImportErrorListModel.
            importer.setErrorLog((ImportErrorListModel) ErrorList.getModel());

            try
            {
                // Whatever setInputFile throws is logged and replaced by a NoValidFileException,
                // whose message then reaches the error dialog at the end of this method.
                importer.setInputFile(new File(FileInput.getFileName()));
            }
            catch(Exception eFile)
            {
                logger.warn(eFile.getMessage());
                eFile.printStackTrace();
                throw new NoValidFileException();
            }
            
            // The counts below are read as soon as this constructor returns, so they hold the
            // final figures only if it returns after the progress dialog has closed.
            new DefaultImportProgress(this.importer);
            
            okCount.getTextField().setText(importer.getOkCount() + "");
            errorCount.getTextField().setText(importer.getErrorCount() + "");
            
            // Example: 40 ok and 0 errors shows the success message and closes this dialog. 38 ok
            // and 2 errors shows the "with errors" message and keeps the dialog open, so the
            // entries in the error list can be inspected.
            if(importer.getErrorCount() == 0)
            {
                JOptionPane.showMessageDialog(this, 
                                              "Die Datei wurde fehlerfrei importiert.", 
                                              "Import",
                                              JOptionPane.PLAIN_MESSAGE );
                dispose();
            }
            else
            {
                JOptionPane.showMessageDialog(this, 
                                              "Die Datei wurde mit Fehlern importiert.", 
                                              "Import",
                                              JOptionPane.PLAIN_MESSAGE );
            } 
        }
        catch(Exception e)
        {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, 
                                          e.getLocalizedMessage(),
                                          "Fehler beim Importieren",
                                          JOptionPane.ERROR_MESSAGE );
        }
    }

    public void handleCancel()
    {
    	dispose();
    }

    /**
     * Replaces the importer for the next run; when a PartyImportProfileComboBox is present,
     * handleOk overwrites it again.
     */
    public void setImporter(Importer importer) {
        this.importer = importer;
    }

    public Importer getImporter() {
        return importer;
    }
}
