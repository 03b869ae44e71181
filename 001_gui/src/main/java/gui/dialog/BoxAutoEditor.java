/*
 * Creates a run of numbered boxes for the current race in one step, from three integer fields:
 * first box number, number of boxes and minutes between boxes. customize sizes the dialog, builds
 * the form and focuses the first field. The save button runs handleSave, which saves one Box per
 * number, skips numbers that already exist, then closes the dialog and asks the parent to requery.
 * Cancel only disposes the dialog.
 */
package gui.dialog;

import data.Box;
import data.exception.BoxExistsException;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.common.JxTableParameter;
import gui.util.IntegerVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Globals;

// ======================================================== public ========= 
/**
 * Dialog, um für ein Rennen automatisch Boxen anzulegen.
 */
public class BoxAutoEditor
extends Editor
{
    
    
    // =================================================== private attributes === 
    private JxButton saveButton;
    /**
     * The three inputs are read only in handleSave, and each gets its own IntegerVerifier bound to
     * the save button.
     */
    private LabeledTextField firstBoxInput;
    private LabeledTextField boxCountInput;
    private LabeledTextField offsetInput;
    
    
    /**
     * Shared label width, so the three text fields line up.
     */
    private final int labelWidth = 160;

    

    // ================================================== public constructors === 
    public BoxAutoEditor() { }
    public BoxAutoEditor(Requeryable parent) { super(parent); }
    public BoxAutoEditor(Requeryable parent, JxTableParameter parameters) { super(parent, parameters); }

    
    // ======================================================= public methods === 
    public void customize() {
        setSize(260, 180);
        setLocation(150,150);
        setTitle("Autom. erstellen");
        createForm();
        fillFields();
        setFocus(firstBoxInput.getTextField());
    }


    // --- Erstellt das Formular
    public void createForm() {

        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(10, 5, 5, 5),
                    BorderFactory.createEtchedBorder()
                    ),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)
            )
        );

        // Created here, before the verifiers below receive it as an argument.
        saveButton = new JxButton("Anlegen");

        // The defaults start at box 0, with one box and a gap of one minute.
        firstBoxInput = new LabeledTextField("Nummer der ersten Box:", "0", 3, labelWidth);
        firstBoxInput.getTextField().setInputVerifier(new IntegerVerifier(this.saveButton));
        mainPanel.add(firstBoxInput);

        boxCountInput = new LabeledTextField("Anzahl Boxen:", "1", 3, labelWidth);
        boxCountInput.getTextField().setInputVerifier(new IntegerVerifier(this.saveButton));
        mainPanel.add(boxCountInput);
        
        offsetInput = new LabeledTextField("Abstand in Minuten:", "1", 3, labelWidth);
        offsetInput.getTextField().setInputVerifier(new IntegerVerifier(this.saveButton));
        mainPanel.add(offsetInput);
        
        add(mainPanel);

        // --- Feld für Buttons an der Unterseite des Fensters

        JPanel buttonPanel = new DefaultButtonPanel();

        buttonPanel.setLayout(new FlowLayout());

        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleSave();
                }
            });

        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleCancel();
                }
            });

        add(buttonPanel, BorderLayout.SOUTH);

    } // createForm
    

    // --- Bei dieser Klasse nicht benötigt
    protected void fillFields() { }
    
    
    // ---
    public void handleSave() {
        try {
            // All three fields are parsed before the loop, so a non-integer throws
            // NumberFormatException before any box is saved, and the dialog stays open with the
            // error shown.
            int firstBox = Integer.parseInt(firstBoxInput.getTextField().getText());
            int boxCount = Integer.parseInt(boxCountInput.getTextField().getText());
            int offset = Integer.parseInt(offsetInput.getTextField().getText());
            // Covers box numbers firstBox to firstBox+boxCount-1. Example: first 3 and count 2
            // give boxes 3 and 4. A count of 0 or less saves nothing but still closes the dialog.
            for (int i = firstBox; i < boxCount+firstBox; i++) {
                Box box = new Box();
                box.setBoxNumber(i);
                // The offset is the box number times the minute gap, not the position in the run:
                // with a gap of 5, box 3 gets 15 and box 4 gets 20.
                box.setOffset(i*offset);
                
                // Each box is tied to whichever race is current at save time.
                box.setRaceID(Globals.getInstance().getCurrentRaceID());
                
                try {
                    // A box number that already exists throws BoxExistsException, which is
                    // swallowed so the rest of the run is still created.
                    box.saveData();
                } catch (BoxExistsException e) {
                    // Box existiert bereits ... Nichts tun.
                }
            }
            // Dispose and requery run only after the whole loop. Any other exception while saving
            // stops the remaining boxes and keeps the dialog open, while boxes saved before it
            // stay saved.
            dispose();
            requeryParent();
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                this, 
                "Fehler beim automatischen Anlegen von Boxen: " + e.getMessage(), 
                "Fehler",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    // ---
    public void handleCancel() {
        dispose();
    }


    // ---
    protected void setLogger() {
        Logger logger = this.logger;
        // Replaces the logger with one named after the runtime class.
        this.logger = Logger.getLogger(this.getClass());
    }


} // Klasse BoxAutoEditor
