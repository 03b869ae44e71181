/*
 * Small dialog that sets a transponder-number filter for a TerminalBookingList. The constructor
 * builds the form, loads the last filter text from the global config, shows the dialog and focuses
 * the input. Applying the filter, by button or by Enter, saves the text under
 * FILTER_TRANSPONDER_NUMBER and refreshes the booking manager's filter label. It then closes the
 * dialog and requeries the list with the text as its parameter.
 */
package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.TerminalBookingList;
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

public class TerminalBookingFilter extends JxDialog
{
    /**
     * Config key under which the filter text is kept, so the next opening of this dialog prefills
     * it.
     */
    public static final String FILTER_TRANSPONDER_NUMBER = "TerminalBookingFilterTransponderNumber";

    private int BookingID;
    /**
     * The list whose parameter and query this dialog changes when the filter is applied.
     */
    private TerminalBookingList bookingList;

    private JxButton OkButton = new JxButton("Anwenden");
    private JxButton ResetButton = new JxButton("Zurücksetzen");
    private LabeledTextField TransponderNumberInput;

    private final int LabelWidth = 115;

    public TerminalBookingFilter(int BookingID, TerminalBookingList bookingList)
    {
        super("Buchungsfilter");
        this.BookingID = BookingID;
        this.bookingList = bookingList;

        setSize(395, 135);
        setLocation(150, 150);
        setResizable(false);
        // createForm must run before fillFields and setFocus, since both use the text field it
        // creates.
        createForm();
        fillFields(BookingID);
        setVisible(true);
        setFocus(TransponderNumberInput.getTextField());
    }

    public void createForm()
    {
        setLayout(new BorderLayout());

        // Input
        JPanel MainPanel = new JPanel();
        MainPanel.setLayout(new VerticalLayout());
        MainPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 5, 5, 5),
                        BorderFactory.createEtchedBorder()),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // Transponder
        TransponderNumberInput = new LabeledTextField("Transponder:", "", 20, LabelWidth);
        // Enter in the text field applies the filter just as the Anwenden button does; the other
        // two key callbacks do nothing.
        TransponderNumberInput.getTextField().addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent event)
            {
            }

            public void keyTyped(KeyEvent event)
            {
            }

            public void keyPressed(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    handleOk();
                }
            }
        });
        MainPanel.add(TransponderNumberInput);

        add(MainPanel);

        // Buttons
        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());

        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);

        ButtonPanel.add(OkButton);
        ButtonPanel.add(ResetButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);

        // Event-Listeners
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
        // Prefills the field with the filter text last stored in the config.
        TransponderNumberInput.getTextField().setText(globals.getConfig().getProperty(FILTER_TRANSPONDER_NUMBER));
    }

    public void handleOk()
    {
        // The text is stored and the config saved before the list is touched, so the stored value
        // does not depend on the later steps.
        globals.getConfig().setProperty(FILTER_TRANSPONDER_NUMBER, TransponderNumberInput.getTextField().getText());
        globals.getConfig().saveConfig();

        // The list is requeried twice: once here, before the new parameter is set, and again after
        // setParameter below with the current text.
        bookingList.requery();
        globals.getBookingManager().setFilterLabel();
        dispose();
        // An empty field yields an empty-string parameter rather than no parameter.
        bookingList.setParameter(JxTableParameter.createSimple(TransponderNumberInput.getTextField().getText()));
        bookingList.requery();
    }

    private void handleReset()
    {
        // Reset only clears the field and keeps focus on it. Nothing is stored or requeried until
        // the filter is applied.
        TransponderNumberInput.getTextField().setText("");
        TransponderNumberInput.getTextField().requestFocusInWindow();
    }

    public void handleCancel()
    {
        // Cancel leaves both the stored filter and the list unchanged.
        dispose();
    }
}
