/*
 * Creates a new box or edits an existing one, with its number and a minute offset, for the current
 * race. customize reads the box ID from the table parameters, or -1 when none are given, then
 * builds the form and calls fillFields, which loads the Box and fills the two fields. createForm
 * must run before fillFields, because fillFields writes into the text fields. handleSave writes
 * the fields back into that same Box, saves it, closes the dialog and requeries the parent. For a
 * new box it also selects the box in a BoxList parent.
 */
package gui.dialog;

import data.Box;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.list.BoxList;
import gui.element.list.common.JxTableParameter;
import gui.util.IntegerVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import util.Globals;

// ======================================================== public ========= 
/**
 * Dialog, um eine Box anzulegen oder zu bearbeiten.
 */
public class BoxEditor
extends Editor
{
    
    
    // =================================================== private attributes === 
    private JTextField boxInput, offsetInput;
    
    /**
     * -1 marks a new box; otherwise this is the ID passed in through the table parameters.
     */
    private int boxID;

    /**
     * Loaded in fillFields and reused by handleSave, so saving updates the object that was loaded,
     * not a fresh one.
     */
    private Box box;
    private JxButton saveButton;
    

    // ================================================== public constructors === 
    public BoxEditor() { }
    public BoxEditor(Requeryable parent) { super(parent); }
    public BoxEditor(Requeryable parent, JxTableParameter parameters) { super(parent, parameters); }

    
    // ======================================================= public methods === 
    public void customize() {
        // Without parameters the dialog opens in create mode.
        if (parameters == null) {
            boxID = -1;
        } else {
            boxID = parameters.getSimpleInterValue();
        }

        setSize(240, 140);
        setLocation(150,150);
        setResizable(false);
        // The title joins the field name from Box.getBoxFieldName with create or change wording,
        // chosen by boxID.
        if (boxID == -1) {
            setTitle(Box.getBoxFieldName() + " anlegen");
        } else {
            setTitle(Box.getBoxFieldName() + " ändern");
        }
        createForm();
        fillFields();
        setFocus(boxInput);
    }


    // --- Erstellt das Formular
    public void createForm() {
        // The save button exists before the field verifiers that enable and disable it.
        saveButton = new JxButton("Speichern");

        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        mainPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(10, 5, 5, 5),
                    BorderFactory.createEtchedBorder()
                    ),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
            )
        );
        // --- Eingabe für Box
        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel boxLabel = new JLabel(Box.getBoxFieldName());
        boxLabel.setLabelFor(boxInput);
        boxPanel.add(boxLabel);

        boxInput = new JTextField("", 3);
        boxInput.setInputVerifier(new IntegerVerifier(saveButton));
        boxPanel.add(boxInput);

        mainPanel.add(boxPanel);

        // --- Eingabe für Offset
        JPanel offsetPanel = new JPanel();
        offsetPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        offsetPanel.add(new JLabel("+Min."));

        offsetInput = new JTextField("", 3);
        offsetInput.setInputVerifier(new IntegerVerifier(saveButton));
        offsetPanel.add(offsetInput);

        mainPanel.add(offsetPanel);

        add(mainPanel, BorderLayout.CENTER);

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


    // --- Füllt Formularfelder mit aktuellen Daten
    protected void fillFields() {
        try {
            // new Box(boxID) is used in both modes; getBoxID() > 0 afterwards decides whether an
            // existing record is shown.
            box = new Box(boxID);
            
            if (box.getBoxID() > 0) {
                // Vorhandene Box
                boxInput.setText(""+ box.getBoxNumber());
                offsetInput.setText("" + box.getOffset());
            } else {
                // Neue Box
                boxInput.setText("" + box.getNextBoxNumber());
                // The offset defaults to the same text as the box number, for example next box 7
                // gets offset 7.
                offsetInput.setText(boxInput.getText());
            }
        } catch (Exception e) {
            // A load failure is logged and shown, and the dialog stays open with whatever the
            // fields hold.
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(
                this, 
                e.getMessage(), 
                "Fehler",
                JOptionPane.ERROR_MESSAGE
            );
        }
    } // fillFields()
    
    
    // ---
    public void handleSave() {
        try {
            Globals globals = Globals.getInstance();
            // A non-integer in either field throws NumberFormatException into the catch below, so
            // nothing is saved and the dialog stays open.
            box.setBoxNumber(Integer.parseInt(boxInput.getText()));
            box.setOffset(Integer.parseInt(offsetInput.getText()));
            // The race ID always comes from the current race, also when an existing box is edited.
            box.setRaceID(globals.getCurrentRaceID());
            box.saveData();
            this.dispose();
            // The requery runs before the selection, so the selection is applied to the reloaded
            // list.
            requeryParent();
            // Only a newly created box is selected, using the ID it has after saveData, and only
            // when the parent is a BoxList.
            if (boxID == -1) {
                if (parent instanceof BoxList) {
                    ((BoxList)parent).setSelectedParameter(JxTableParameter.createSimple(box.getBoxID()));
                }
            }            
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                this, 
                e.getMessage(), 
                "Fehler beim Speichern der Boxendaten",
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
        // Replaces the logger with one named after the runtime class.
        Logger logger = this.logger;
        this.logger = Logger.getLogger(this.getClass());
    }


} // Klasse BoxEditor
