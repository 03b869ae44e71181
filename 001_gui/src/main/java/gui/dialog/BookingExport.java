/*
 * Shows a small fixed-size dialog where the user enters a target file path and exports bookings to
 * it as CSV. The constructor builds the form, shows the dialog and then focuses the path field.
 * The export button calls handleOk, which asks before overwriting an existing file, runs a
 * CSVExporter with a BookingExportProfile, closes the dialog and reports success on the main
 * window. Cancel only disposes the dialog, and the help button stays disabled.
 */
package gui.dialog;

import exporting.CSVExporter;
import exporting.profile.BookingExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

// ======================================================== public ========= 
/**
 * Dialog, um Buchungen in eine Datei zu exportieren.
 */
public class BookingExport
extends JxDialog
{


    // =================================================== private attributes === 
    private JxButton OkButton = new JxButton("Exportieren");

    /**
     * Holds the target path; it is created in createForm, so it stays null until the constructor
     * has called createForm.
     */
    private JTextField FileNameInput;

    private Logger logger;


    // ================================================== public constructors === 
    public BookingExport() {
        super("Buchungen exportieren");
        // The logger is named after the runtime class, so a subclass logs under its own name.
        logger = Logger.getLogger(this.getClass());
        setSize(424, 140);
        setResizable(false);
        setLocation(150, 150);
        // The form is built before setVisible and setFocus, because setFocus needs FileNameInput
        // to exist.
        createForm();
        setVisible(true);
        setFocus(FileNameInput);
    }


    // ======================================================= public methods === 
    public void createForm() {


        this.setLayout(new BorderLayout());

        // --- Mittlerer Bereich für Eingaben
        JPanel MainPanel = new JPanel();
        // A 1x1 grid lets the single file-name panel fill the whole center area.
        MainPanel.setLayout(new GridLayout(1,1));
        MainPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(10, 5, 5, 5),
                    BorderFactory.createEtchedBorder()
                    ),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
            )
        );

        JPanel FileNamePanel = new JPanel();
        FileNamePanel.setLayout(new VerticalLayout());
        FileNamePanel.setBorder(
            BorderFactory.createEmptyBorder(0, 10, 0, 0)
        );

        // Prefilled with the configured output directory and 30 columns wide, so the user usually
        // only adds a file name.
        FileNameInput = new JTextField(globals.getOutputDirectory(),30);

        FileNamePanel.add(new JLabel("Exportieren in Datei"));
        FileNamePanel.add(FileNameInput);

        MainPanel.add(FileNamePanel);

        add(MainPanel,BorderLayout.CENTER);

        // --- Feld für Buttons an der Unterseite des Fensters

        JPanel ButtonPanel = new DefaultButtonPanel();

        ButtonPanel.setLayout(new FlowLayout());



        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);

        ButtonPanel.add(OkButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);

        OkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleOk();
                }
            });

        CancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleCancel();
                }
            });

        add(ButtonPanel, BorderLayout.SOUTH);

    }

    // ---
    public void handleOk() {
        try {
            File file = new File(FileNameInput.getText());
            // Starts at JOptionPane.OK_OPTION (0), so a path that does not name an existing
            // regular file is exported without a question.
            int check = 0;
            if (file.exists() && file.isFile()) {
                check = JOptionPane.showConfirmDialog(
                    this.getRootPane(), 
                    "Die Datei ist bereits vorhanden. Soll diese überschrieben werden?", 
                    "Achtung", 
                    JOptionPane.OK_CANCEL_OPTION
                );
            }
            
            // Cancel or closing the confirm dialog gives a value other than OK_OPTION, so nothing
            // is written and the dialog stays open for another path.
            if (check == JOptionPane.OK_OPTION) {
                CSVExporter exp;
                exp = new CSVExporter();
                
                // Output file and profile are both set before exportData is called.
                exp.setOutputFile(file);
                exp.setProfile(new BookingExportProfile());
                exp.exportData();

                // The dialog is disposed before the success message, which is therefore parented
                // to the main window instead of this dialog.
                this.dispose();
                JOptionPane.showMessageDialog(
                    globals.getMain(), 
                    "Der Buchungsexport wurde durchgeführt.", 
                    "Erfolgreich", 
                    JOptionPane.INFORMATION_MESSAGE
                );
            }
        } catch (FileNotFoundException e1) {
            // A FileNotFoundException from the export gets a fixed message instead of the
            // exception text, and the dialog stays open.
            JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Buchungen", JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // Any other failure is logged, printed and shown with its own message, and the dialog
            // stays open.
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Buchungen", JOptionPane.ERROR_MESSAGE);
        }
 
    } // handleOk



    // ---
    public void handleCancel() {
        dispose();
    }


} // Klasse BookingExport
