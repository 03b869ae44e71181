/*
 * Shows a dialog that creates or edits one manual booking: a token entered as the start number, a
 * date, a time, a start-booking flag and a status. customize() reads the booking ID from the table
 * parameter, sets size and title, then calls createForm() and fillFields() in that order, because
 * fillFields writes into the fields that createForm builds. fillFields() loads a ManualBooking for
 * the ID and either copies its values into the form or fills in defaults. handleSave() checks the
 * three text fields, writes the form back into that same booking object and saves it. It then
 * closes the dialog, requeries the parent and, for a new booking, selects the new row.
 */
package gui.dialog;

import data.ManualBooking;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.BookingStatusComboBox;
import gui.element.list.ManualBookingList;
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

public class ManualBookingEditor extends Editor
{
    /**
     * Created in fillFields() and written back in handleSave(), so saving depends on fillFields()
     * having built this instance.
     */
    private ManualBooking booking;
    /**
     * -1 when the dialog has no parameters. Any value of 0 or less gets the "new" title and
     * default values, but handleSave() selects the new row only for exactly -1.
     */
    private int bookingID;
        
    private JxButton saveButton;

    private LabeledTextField teamNumberInput;
    private LabeledTextField bookingDateInput;
    private LabeledTextField bookingTimeInput;
    private LabeledComponent statusInput;
    private LabeledCheckBox startFlagInput;

    /**
     * One label width is shared by every labeled row so the input columns line up.
     */
    private final int labelWidth = 115;

    public ManualBookingEditor()
    {
    }

    public ManualBookingEditor(Requeryable parent)
    {
        super(parent);
    }

    public ManualBookingEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }

    public void customize()
    {
        // Without a table parameter the dialog opens for a new booking.
        if (parameters == null)
        {
            this.bookingID = -1;
        }else
        {
            this.bookingID = parameters.getSimpleInterValue();
        }
        setSize(270, 230);
        setLocation(150,150);
        // A positive ID means an existing booking ("Buchung ändern"); anything else means a new
        // one ("Neue Buchung").
        if (this.bookingID <= 0)
        {
            setTitle("Neue Buchung");
        }else
        {
            setTitle("Buchung \u00e4ndern");
        }
        // The fields must exist before fillFields() sets their text.
        createForm();
        fillFields();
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
        // The save button is created before the inputs because each DateVerifier below is given a
        // reference to it.
        saveButton = new JxButton("Speichern");
        MainPanel.add(teamNumberInput = new LabeledTextField("Startnummer:", "", 8, labelWidth));
        MainPanel.add(bookingDateInput = new LabeledTextField("Datum:", "", 8, labelWidth));
        // The date must match day.month.four-digit-year, the same shape fillFields() puts in
        // through Format.formatDate.
        bookingDateInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy", saveButton));
        MainPanel.add(bookingTimeInput = new LabeledTextField("Zeit:", "", 8, labelWidth));
        // The time pattern includes milliseconds after a comma, matching the Format.formatLongTime
        // default.
        bookingTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss,SSS", saveButton));
        MainPanel.add(startFlagInput = new LabeledCheckBox("Startbuchung:", false, labelWidth));
        MainPanel.add(statusInput = new LabeledComponent("Status:", new BookingStatusComboBox(), labelWidth));
        
        add(MainPanel);
        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());
        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);
        ButtonPanel.add(saveButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);
        // Save goes through the inherited handleOk() rather than calling handleSave() directly.
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleOk();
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

    protected void fillFields()
    {
        try
        {
            // The booking object is constructed for new bookings too (ID -1), so handleSave()
            // always has an instance to fill.
            booking = new ManualBooking(this.bookingID);
            if (this.bookingID > 0)
            {
                teamNumberInput.getTextField().setText(booking.getToken());
                bookingDateInput.getTextField().setText(booking.getBookingDateDsp());
                bookingTimeInput.getTextField().setText(booking.getBookingTimeDsp());
                ((BookingStatusComboBox)statusInput.getJComponent()).setValue(booking.getStatus());
                startFlagInput.getCheckBox().setSelected(booking.isStartBooking());
            }else
            {
                teamNumberInput.getTextField().setText("");
                // A new booking defaults to the current date and time, with status "A" and the
                // start flag cleared.
                bookingDateInput.getTextField().setText(Format.formatDate(new Date()));
                bookingTimeInput.getTextField().setText(Format.formatLongTime(new Date()));
                ((BookingStatusComboBox)statusInput.getJComponent()).setValue("A");
                startFlagInput.getCheckBox().setSelected(false);
            }
        }catch(Exception e)
        {
            // On a load failure the error is logged and shown, and the fields keep whatever text
            // they had.
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in der Anzeige des Laufs", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void handleSave()
    {
        try
        {
            // Nvl turns a null text into "" before the emptiness test. Text made only of spaces
            // passes this check.
            if (Nvl.nvl(teamNumberInput.getTextField().getText(), "").isEmpty())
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
            // Date and time are joined with a single space into one string in the form "dd.MM.yyyy
            // HH:mm:ss,SSS".
            booking.setBookingTime(bookingDateInput.getTextField().getText() + " " +
                                    bookingTimeInput.getTextField().getText());
            booking.setToken(Nvl.nvl(teamNumberInput.getTextField().getText(), ""));
            // The address is always cleared for a booking entered by hand.
            booking.setAddress("");
            booking.setStartBooking(startFlagInput.getCheckBox().isSelected());
            booking.setStatus(((BookingStatusComboBox)statusInput.getJComponent()).getValue());
            booking.saveData();
            // The dialog closes and the parent reloads only after saveData() returns without
            // throwing.
            dispose();
            requeryParent();
            // After saveData() the booking carries its stored ID, which is used to select the
            // newly created row in the list.
            if (bookingID == -1 && parent instanceof ManualBookingList)
            {
                ((ManualBookingList)parent).setSelectedParameter(JxTableParameter.createSimple(booking.getBookingID()));
            }
        }catch (Exception e)
        {
            // Any validation or save exception keeps the dialog open, so the user can correct the
            // input and save again.
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(),
                                          "Fehler beim Anlegen der Buchung", JOptionPane.ERROR_MESSAGE);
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
