/*
 * Dialog that creates or edits one terminal booking. customize reads the booking ID from the table
 * parameters, where no parameters means a new booking. It then sizes and titles the window, builds
 * the form with createForm and loads values with fillFields, in that order. fillFields also
 * constructs the TerminalBooking object that handleSave later fills from the fields and saves.
 * After a successful save the dialog closes and the parent is requeried. For a new booking opened
 * from a TerminalBookingList, the saved booking's row is also selected.
 */
package gui.dialog;

import data.TerminalBooking;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.BookingStatusComboBox;
import gui.element.list.TerminalBookingList;
import gui.element.list.common.JxTableParameter;
import gui.util.DateVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Format;
import util.Nvl;

/**
 * Editor subclass: the save button calls the inherited handleOk, and setLogger assigns the logger
 * field that fillFields and handleSave write errors to.
 */
public class TerminalBookingEditor extends Editor
{
    /**
     * Created in fillFields on every opening, new or existing, then filled and saved by
     * handleSave; null until fillFields has run.
     */
    private TerminalBooking booking;
    /**
     * -1 when no table parameter was given; any value <= 0 is treated as a new booking for the
     * title and for the field defaults.
     */
    private int bookingID;

    // UI
    private JxButton saveButton;
    private LabeledTextField transponderNumberInput;
    private LabeledTextField transponderFullNumberInput;
    private LabeledTextField bookingDateInput;
    private LabeledTextField bookingTimeInput;
    private LabeledTextField addressInput;
    private LabeledComponent statusInput;
    private LabeledCheckBox startFlagInput;

    /**
     * Passed to every labeled row so that all labels get the same width and the inputs line up.
     */
    private final int LabelWidth = 120;

    public TerminalBookingEditor()
    {
        super();
    }

    public TerminalBookingEditor(Requeryable parent)
    {
        super(parent);
    }

    public TerminalBookingEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }

    public void customize()
    {
        // No parameters means the dialog was opened to create a booking rather than edit one.
        if (parameters == null)
        {
            bookingID = -1;
        } else
        {
            bookingID = parameters.getSimpleInterValue();
        }

        setSize(400, 280);
        setLocation(150, 150);

        // Zero and negative IDs both count as new, matching the check in fillFields.
        if (bookingID <= 0)
        {
            setTitle("Neue Buchung");
        } else
        {
            setTitle("Buchung ändern");
        }

        // createForm must run first, because fillFields writes into the input components it
        // creates.
        createForm();
        fillFields();
    }

    public void createForm()
    {
        // The save button exists before the field verifiers that enable and disable it.
        saveButton = new JxButton("Speichern");
        setLayout(new BorderLayout());

        // Input
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 5, 5, 5),
                        BorderFactory.createEtchedBorder()),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // Transponder
        transponderNumberInput = new LabeledTextField("Transponder:", "", 20, LabelWidth);
        mainPanel.add(transponderNumberInput);

        // Transponder full
        transponderFullNumberInput = new LabeledTextField("Transp. (vollständig):", "", 20, LabelWidth);
        mainPanel.add(transponderFullNumberInput);

        // Date
        bookingDateInput = new LabeledTextField("Datum:", "", 8, LabelWidth);
        // The verifier is tied to the save button and checks the text against dd.MM.yyyy, the same
        // date shape handleSave later joins with the time.
        bookingDateInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy", saveButton));
        mainPanel.add(bookingDateInput);

        // Time
        bookingTimeInput = new LabeledTextField("Zeit:", "", 8, LabelWidth);
        // Time is checked to millisecond precision, with a comma before the milliseconds, as in
        // HH:mm:ss,SSS.
        bookingTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss,SSS", saveButton));
        mainPanel.add(bookingTimeInput);

        // Address
        addressInput = new LabeledTextField("Adresse:", "", 8, LabelWidth);
        mainPanel.add(addressInput);

        // Start-Booking
        startFlagInput = new LabeledCheckBox("Startbuchung:", false, LabelWidth);
        mainPanel.add(startFlagInput);

        // Status
        statusInput = new LabeledComponent("Status:", new BookingStatusComboBox(), LabelWidth);
        mainPanel.add(statusInput);

        add(mainPanel);

        // Buttons
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());

        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        // Help is shown, but it has no listener and stays disabled.
        helpButton.setEnabled(false);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Event-Listeners
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleOk();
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
        try
        {
            // The booking object is built for every ID, including -1, so handleSave has an
            // instance to fill even for a new booking.
            booking = new TerminalBooking(bookingID);
            if (bookingID > 0)
            {
                transponderNumberInput.getTextField().setText(booking.getToken());
                transponderFullNumberInput.getTextField().setText(booking.getTokenFull());
                bookingDateInput.getTextField().setText(booking.getBookingDateDsp());
                bookingTimeInput.getTextField().setText(booking.getBookingTimeDsp());
                addressInput.getTextField().setText(booking.getAddress());
                ((BookingStatusComboBox) (statusInput.getJComponent())).setValue(booking.getStatus());
                startFlagInput.getCheckBox().setSelected(booking.isStartBooking());
            } else
            {
                // New booking defaults: empty transponder fields, the current date and time
                // formatted by Format, address "0", status "A" and the start flag cleared.
                transponderNumberInput.getTextField().setText("");
                transponderFullNumberInput.getTextField().setText("");
                bookingDateInput.getTextField().setText(Format.formatDate(new Date()));
                bookingTimeInput.getTextField().setText(Format.formatLongTime(new Date()));
                addressInput.getTextField().setText("0");
                ((BookingStatusComboBox) (statusInput.getJComponent())).setValue("A");
                startFlagInput.getCheckBox().setSelected(false);
            }
        } catch (Exception e)
        {
            // A load failure is logged and shown, but the dialog stays open with whatever fields
            // were already set.
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, "Fehler in der Anzeige des Laufs: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void handleSave()
    {
        try
        {
            // Nvl turns null text into an empty string. Only empty text is rejected, so a field
            // holding just spaces passes. The first failing check throws, and the catch below
            // shows its message without saving anything.
            if (Nvl.nvl(transponderNumberInput.getTextField().getText(), "").isEmpty())
            {
                throw new Exception("Transpondernummer muss angegeben werden");
            }
            if (Nvl.nvl(bookingDateInput.getTextField().getText(), "").isEmpty())
            {
                throw new Exception("Buchungsdatum muss angegeben werden");
            }
            if (Nvl.nvl(bookingTimeInput.getTextField().getText(), "").isEmpty())
            {
                throw new Exception("Buchungszeit muss angegeben werden");
            }
            // Date and time are joined with one space, giving a value of the form dd.MM.yyyy
            // HH:mm:ss,SSS when both verifiers accepted their fields.
            booking.setBookingTime(bookingDateInput.getTextField().getText() + " " + bookingTimeInput.getTextField().getText());
            // The full transponder number is optional; an empty field is stored as an empty
            // string.
            booking.setTokenFull(Nvl.nvl(transponderFullNumberInput.getTextField().getText(), ""));
            booking.setToken(Nvl.nvl(transponderNumberInput.getTextField().getText(), ""));
            booking.setAddress(Nvl.nvl(addressInput.getTextField().getText(), ""));
            booking.setStartBooking(startFlagInput.getCheckBox().isSelected());
            booking.setStatus(((BookingStatusComboBox) (statusInput.getJComponent())).getValue());
            // None of the setters above is followed by a save until this call. If any step throws,
            // the catch shows the error and the dialog stays open.
            booking.saveData();

            // Closing and requerying happen only after saveData returned without an exception.
            dispose();
            requeryParent();

            // Only an ID of exactly -1, the no-parameter case, triggers selecting the saved
            // booking's ID in the parent list.
            if (bookingID == -1 && parent instanceof TerminalBookingList)
            {
                ((TerminalBookingList) parent).setSelectedParameter(JxTableParameter.createSimple(booking.getBookingID()));
            }
        } catch (Exception e)
        {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, "Fehler beim Anlegen der Buchung: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void handleCancel()
    {
        // Cancel closes the dialog without saving the booking object.
        dispose();
    }

    protected void setLogger()
    {
        logger = Logger.getLogger(getClass());
    }
}
