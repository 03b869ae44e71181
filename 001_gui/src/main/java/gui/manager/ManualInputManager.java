/*
 * Window for entering manual time bookings. The user types a numeric token and presses Enter, and
 * a booking stamped with the current system time is saved and the list on the left is requeried.
 * Selecting a booking in the list shows its stored date and time on the right and returns focus to
 * the input field, which is also focused when the frame is shown. Changing the race in the combo
 * box requeries the list. Closing unregisters the event and race combo boxes from their global
 * registries before Manager saves the geometry.
 */
package gui.manager;

import data.ManualBooking;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.ManualInputList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import util.Nvl;

/**
 * Management von Hand-Zeiten
 */
public class ManualInputManager extends Manager {

  public final static String ACTION = "ManualInputManager";
  private RaceComboBox raceComboBox;
  private EventComboBox eventComboBox;
  private LabeledComponent raceChooser;
  private ManualInputList bookingList;
  private JLabel dateLabel, timeLabel;
  private JTextField input;
  private JCheckBox startBookingInput;

  public ManualInputManager() {
    super("Handeingabe");
    defaultPosX = 80;
    defaultPosY = 80;
    // These defaults also serve below as both the minimum and the maximum size.
    defaultWidth = 272;
    defaultHeight = 536;
    setMinimumSize(new Dimension(defaultWidth, defaultHeight));
    setMaximumSize(new Dimension(defaultWidth, defaultHeight));
  }

  public void createForm() {
    this.setPosition();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));

    JPanel formPanel = new JPanel();
    formPanel.setLayout(new BorderLayout(5, 5));
    // The form has a 10/5/5/5 outer empty border, then an etched line, then 10 pixels of inner
    // padding.
    formPanel
        .setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5),
                BorderFactory.createEtchedBorder()), BorderFactory
            .createEmptyBorder(10, 10, 10, 10)));
    
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(5, 5));

    eventComboBox = new EventComboBox();
    topPanel.add(eventComboBox, BorderLayout.CENTER);
    formPanel.add(topPanel, BorderLayout.NORTH);
    
    // Linkes Panel
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new GridLayout(1, 1));

    try {
      bookingList = new ManualInputList();
      // The selection listener fills the date and time labels and sends focus back to the input
      // field.
      bookingList.getSelectionModel().addListSelectionListener(
          new InputFocusSelectionListener());
      bookingList.requery();
      leftPanel.add(bookingList);
      leftPanel.add(new JScrollPane(bookingList));
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(),
          "Fehler in Manualliste", JOptionPane.ERROR_MESSAGE);
    }
    formPanel.add(leftPanel, BorderLayout.WEST);

    // rechtes Panel
    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout(0, 10));
    
    JPanel raceChooserPanel = new JPanel();
    raceChooserPanel.setLayout(new BorderLayout(0, 10));
    
    // ComboBox
    raceComboBox = new RaceComboBox();
    // Every change of race reloads the booking list.
    raceComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bookingList.requery();
      }
    });
    raceChooser = new LabeledComponent("Lauf:", raceComboBox, 70);
    raceChooserPanel.add(raceChooser, BorderLayout.NORTH);
    
    // Eingabefeld
    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new BorderLayout(0, 5));
    input = new JTextField();

    input.setFont(new Font("Arial", Font.BOLD, 20));
    input.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveBooking();
      }
    });
    inputPanel.add(input, BorderLayout.NORTH);

    // Startbuchung ankreuzen
    JPanel startBookingPanel = new JPanel();
    startBookingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    startBookingPanel.setBorder(BorderFactory.createEmptyBorder(0, -4, 0, 0));
    startBookingInput = new JCheckBox();
    startBookingInput.setToolTipText("Als Startbuchung eingeben");
    startBookingPanel.add(startBookingInput);
    startBookingPanel.add(new JLabel("Startbuchung"));

    inputPanel.add(startBookingPanel, BorderLayout.SOUTH);

    raceChooserPanel.add(inputPanel, BorderLayout.SOUTH);
    // Panels zusammenfügen
    rightPanel.add(raceChooserPanel, BorderLayout.NORTH);

    // Zeitanzeige
    JPanel timePanel = new JPanel();
    timePanel.setLayout(new BorderLayout(0, 10));
    dateLabel = new JLabel("");
    // This text is the placeholder shown before a booking is selected and after a failed lookup.
    timeLabel = new JLabel("00:00:00,000");
    timePanel.add(dateLabel, BorderLayout.NORTH);
    timePanel.add(timeLabel, BorderLayout.SOUTH);
    rightPanel.add(timePanel, BorderLayout.SOUTH);

    formPanel.add(rightPanel, BorderLayout.EAST);

    mainPanel.add(formPanel, BorderLayout.CENTER);

    // ButtonPanel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    helpButton.addActionListener(new InputFocusActionListener());
    buttonPanel.add(helpButton);

    JxButton closeButton = new JxButton("Schlie\u00dfen");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleCancel();
      }
    });
    buttonPanel.add(closeButton);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    this.add(mainPanel);
    
    // Focus goes to the input field whenever the frame becomes visible, so typing can start
    // without a click.
    addComponentListener(new ComponentListener(){

			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentResized(ComponentEvent e) {}

			public void componentShown(ComponentEvent e) {
				input.requestFocus();
			}
    	
    });

    this.setVisible(true);
  }

  public void saveBooking() {
    try {
      // The trimmed text is the token, so leading and trailing spaces are dropped before
      // validation.
      String token = Nvl.nvl(input.getText().trim(), "");
      boolean check;
      // Only text that Integer.parseInt accepts counts: 123 and -5 pass, while 12a, an empty
      // field, or a value beyond the int range such as 99999999999 are ignored without any
      // message.
      try {
        Integer.parseInt(token);
        check = true;
      } catch (Exception e) {
        check = false;
      }
      if (!token.isEmpty() && check) {
        ManualBooking booking = new ManualBooking();
        Date date = new Date();
        // The booking time comes from the system clock at the moment Enter is pressed, not from
        // the input.
        booking.setBookingTime(new Timestamp(date.getTime()));
        booking.setToken(token);
        booking.setStartBooking(startBookingInput.isSelected());
        // After a successful save the list is reloaded and the field cleared and refocused for the
        // next entry; an exception skips these steps and is shown in a dialog.
        booking.saveData(true);
        bookingList.requery();
        input.setText("");
        input.requestFocus();
      }
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Buchen",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  public void handleCancel() {
    dispose();
  }

  /**
   * Both combo boxes leave their global registries before super.dispose saves the geometry and
   * disposes the frame.
   */
  public void dispose() {
    globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
    globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
    super.dispose();
  }

  /**
   * Wechselt das Focus in die Input-Zeile
   */
  private class InputFocusActionListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      input.requestFocus();
    }
  }

  /**
   * Zeigt Datum und Zeit der gewählten Buchung an und setzt den Fokus zurück
   * in die Input-Zeile
   */
  private class InputFocusSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent event) {
      // Acts only on the final event of a selection change; the booking ID is read from column 0
      // of the selected row.
      if (!event.getValueIsAdjusting()) {
        int bookingID = bookingList.getIntegerValueAt(bookingList
            .getSelectedRow(), 0);
        try {
          ManualBooking booking = new ManualBooking(bookingID);
          dateLabel.setText(booking.getBookingDateDsp());
          timeLabel.setText(booking.getBookingTimeDsp());
        } catch (Exception e) {
          dateLabel.setText("");
          timeLabel.setText("00:00:00,000");
        }
        // Focus returns to the input even after a failed lookup, so a click on the list does not
        // interrupt entry.
        input.requestFocus();
      }
    }
  }

}
