/*
 * Shows a dialog that edits the start-number filter of the manual booking list and stores it in
 * the application config. The constructor builds the form, fills the field from the config key
 * FILTER_TEAM_NUMBER, shows the dialog and focuses the field. Applying the filter, with the button
 * or with Enter, saves the text to the config and refreshes the booking manager's filter label. It
 * then closes the dialog and hands the text to the list as its parameter before requerying the
 * list. Reset only clears the field, and Cancel closes without saving.
 */
package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.ManualBookingList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class ManualBookingFilter extends JxDialog
{
    /**
     * Config key under which the filter text is stored, so the next dialog and later sessions
     * start with the last applied value.
     */
    public static final String FILTER_TEAM_NUMBER = "ManualBookingFilterTeamNumber";

    private int BookingID;
    private ManualBookingList bookingList;
    private JxButton OkButton = new JxButton("Anwenden");
    private JxButton ResetButton = new JxButton("Zur\u00fccksetzen");

    private LabeledTextField TeamNumberInput;

    private final int LabelWidth = 115;

    public ManualBookingFilter(int BookingID, ManualBookingList bookingList)
    {
        super("Buchungsfilter");
        this.BookingID = BookingID;
        this.bookingList = bookingList;
        setSize(395,135);
        setLocation(150,150);
        setResizable(false);
        // The form is built and filled before the dialog becomes visible, and focus is requested
        // only after setVisible.
        createForm();
        fillFields(BookingID);
        setVisible(true);
        setFocus(TeamNumberInput.getTextField());
    }

    public void createForm()
    {
        setLayout(new BorderLayout());
        JPanel MainPanel = new JPanel();
        MainPanel.setLayout(new VerticalLayout());
        MainPanel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createCompoundBorder(
                            BorderFactory.createEmptyBorder(10,5,5,5),
                            BorderFactory.createEtchedBorder()),
                            BorderFactory.createEmptyBorder(10,10,10,10)));
        TeamNumberInput = new LabeledTextField("Startnummer:", "", 20, LabelWidth);
        // Pressing Enter in the field applies the filter without clicking the button.
        TeamNumberInput.getTextField().addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent event) {}
            public void keyTyped(KeyEvent event) {}

            public void keyPressed(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    handleOk();
                }
            }
        });
        MainPanel.add(TeamNumberInput);

        add(MainPanel);
        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());
        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);
        ButtonPanel.add(OkButton);
        ButtonPanel.add(ResetButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);
        OkButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleOk();
            }
        });
        ResetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleReset();
            }
        });
        CancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleCancel();
            }
        });
        add(ButtonPanel, BorderLayout.SOUTH);
    }

    private void fillFields(int BookingID)
    {
        TeamNumberInput.getTextField().setText(globals.getConfig().getProperty(FILTER_TEAM_NUMBER));
    }

    public void handleOk()
    {
        // The filter is saved before the manager's label is refreshed, so the label reflects the
        // newly saved filter.
        globals.getConfig().setProperty(FILTER_TEAM_NUMBER,
                                        TeamNumberInput.getTextField().getText());
        globals.getConfig().saveConfig();
        globals.getBookingManager().setFilterLabel();
        dispose();
        // The raw text becomes the list parameter, including an empty string after a reset.
        bookingList.setParameter(JxTableParameter.createSimple(TeamNumberInput.getTextField().getText()));
        bookingList.requery();
    }

    private void handleReset()
    {
        // Clearing the field is not saved until the filter is applied. Cancelling after a reset
        // keeps the old filter.
        TeamNumberInput.getTextField().setText("");
        TeamNumberInput.getTextField().requestFocusInWindow();
    }

    public void handleCancel()
    {
        dispose();
    }
}
