/*
 * Shows a dialog that creates or edits one participant. customize() takes the party ID from the
 * table parameter (-1 for a new one), sets size and title, and builds the form. Loading and
 * editing the participant's data are left to a PartyPanel built with that ID, so fillFields() has
 * nothing to do. handleSave() moves the panel values into the panel's party object and, for a
 * party without a team, assigns the parent's parameter as its team ID. It then saves, closes the
 * dialog, requeries every TeamList and selects the saved party in the parent.
 */
package gui.dialog;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.PartyPanel;
import gui.element.button.JxButton;
import gui.element.list.PartyList;
import gui.element.list.TeamList;
import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class PartyEditor extends Editor
{
    private JxButton saveButton;
    /**
     * -1 for a new participant until handleSave() replaces it with the ID the party has after
     * saving.
     */
    private int partyID;
    private PartyPanel partyPanel;

    public PartyEditor()
    {
    }

    public PartyEditor(Requeryable parent)
    {
        super(parent);
    }

    public PartyEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }

    public void customize()
    {
        if (parameters == null)
        {
            partyID = -1;
        }
        else
        {
            partyID = parameters.getSimpleInterValue();
        }
        setSize(395, 365);
        setLocation(150, 150);
        // A positive ID gets the edit title; 0 or less gets the title for a new participant.
        if (partyID <= 0)
        {
            setTitle("Neuer Teilnehmer");
        }
        else
        {
            setTitle("Teilnehmer ändern");
        }
        createForm();
        fillFields();
    }

    public void createForm()
    {
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 5, 5, 5),
                        BorderFactory.createEtchedBorder()),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        //Panel für die Eingabe der Teilnehmerdaten
        partyPanel = new PartyPanel(saveButton, partyID, 0);
        // The panel loads the participant for partyID when it is created, so the ID must be set
        // before createForm() runs.
        mainPanel.add(partyPanel);
        add(mainPanel);

        //BUTTON PANEL
        saveButton = new JxButton("Speichern");
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        //Listener definieren
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The save button calls handleSave() directly.
                handleSave();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleCancel();
            }
        });
        add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void fillFields()
    {
        //Da im Panel gleichzeitig die Daten geladen werden, muss hier
        //nichts passieren!
    }

    public void handleSave()
    {
        try
        {
            // The original ID is kept because partyID is overwritten after saving, and only a new
            // participant (-1) triggers the extra PartyList selection.
            int partyIDTemp = partyID;
            partyPanel.transferToParty();
            // A party with no team (-1) takes the parent's integer parameter as its team ID.
            // Without a parent the team stays unset.
            if (parent != null && partyPanel.getParty().getTeamID() == -1)
            {
                partyPanel.getParty().setTeamID(parent.getParameter().getSimpleInterValue());
            }
            // The party is saved before its ID is read, so a new party has its stored ID by the
            // time the lists are refreshed.
            partyPanel.getParty().saveData();
            //ID des gespeicherten Teilnehmers holen
            partyID = partyPanel.getParty().getPartyID();

            //Fenster anschließend schließen
            dispose();
            //zugehörige Listenansichten neu laden
            requeryLists();
            //Einen neuen Teilnehmer in der Teilnehmerliste selektieren
            if (partyIDTemp == -1)
            {
                if (parent instanceof PartyList)
                {
                    ((PartyList) parent).setSelectedParameter(JxTableParameter.createSimple(partyID));
                }
            }
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Teilnehmers: " + e.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void requeryLists()
    {
        //Alle Teamlisten neu laden
        @SuppressWarnings("unchecked")
        Vector<JxTable> jxTables = globals.getMain().getJxTables();
        // Every table registered with the main window is checked, and only TeamList tables are
        // requeried.
        for (int i = 0; i < jxTables.size(); i++)
        {
            if (jxTables.get(i) instanceof TeamList)
            {
                jxTables.get(i).requery();
            }
        }
        // If the parent is a table, the saved participant is selected in it by its ID.
        if (parent instanceof JxTable)
        {
            ((JxTable) parent).setSelectedParameter(JxTableParameter.createSimple(partyID));
        }
    }

    public void handleCancel()
    {
        dispose();
    }

    @Override
    protected void setLogger()
    {
        // Replaces the inherited logger with one named after the concrete class.
        Logger l = logger;
        this.logger = Logger.getLogger(getClass());
    }
}
