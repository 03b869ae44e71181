/*
 * Shows a window that searches team classes by event, class code, name, capacity and age, with
 * results in a TeamClassList. Every search path ends in handleSearch: the Suche button, Enter in
 * any input through SearchListener, the X reset button, and the call at the end of createForm.
 * handleSearch trims the inputs, turns them into a seven-value JxTableParameter and requeries the
 * list. Age can come from a birth date, a four-digit birth year or a plain number, and getAge
 * turns dates into whole years. On dispose, the event combo box is unregistered from the
 * collection in globals.
 */
package gui.manager;

import data.Laps;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledDateField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.TeamClassList;
import gui.element.list.common.JxTableParameter;
import gui.util.DateVerifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;

import util.Format;

/**
 * Verwaltet das Fenster zum Anzeigen von Klassen
 */
@SuppressWarnings("serial")
public class TeamClassManager extends Manager {
	// Konstanten
	public static final String ACTION = "TeamClassManager";
	// Eigenschaften
	private Laps laps;
	// Bereiche, die per Datenbank gefüllt werden
	private EventComboBox eventComboBox;
	private TeamClassList teamClassList;
	private LabeledTextField teamClassCodeInput;
	private LabeledTextField teamClassNameInput;
	private LabeledTextField capacityInput;
	private LabeledTextField ageInput;
	private LabeledDateField dateOfBirthInput;

	/**
	 * Passed to all five labeled inputs so that they share one label width.
	 */
	private final int labelWidth = 115;

	/**
	 * Konstruktor
	 */
	public TeamClassManager() {
		super("Klassen");
		// Minimum Size
		setMinimumSize(new Dimension(420, 200));
		// Fensterposition
		this.defaultPosX = 100;
		this.defaultPosY = 40;
		this.defaultWidth = 850;
		this.defaultHeight = 365;
	}

	@Override
	public void createForm() {
		try {
			// If Laps cannot be built for "FINAL", the error is logged and shown, and the form is
			// still built.
			laps = new Laps("FINAL");
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

		// macht das eigentliche Setzen des Fensters
		setPosition();
		// Layout setzen
		setLayout(new GridLayout(1, 1));
		// -------------------------------------------------------------------
		// Hauptpanel
		// -------------------------------------------------------------------
		// Panel anlegen
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout());
		// -----------------------------
		// Top Sceen
		// -----------------------------
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Ereignis Auswahl
		eventComboBox = new EventComboBox();
		filterPanel.add(eventComboBox, BorderLayout.NORTH);
		// Such Panel
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BorderLayout());
		inputPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		JPanel leftInputPanel = new JPanel();
		leftInputPanel.setLayout(new VerticalLayout(0));
		JPanel rightInputPanel = new JPanel();
		rightInputPanel.setLayout(new VerticalLayout(0));
		// Eingabefelder
		teamClassCodeInput = new LabeledTextField("Klasse:", "", 5, labelWidth);
		// Each input gets its own SearchListener, so Enter in any of the five fields runs
		// handleSearch.
		teamClassCodeInput.getTextField().addKeyListener(new SearchListener());
		leftInputPanel.add(teamClassCodeInput);
		teamClassNameInput = new LabeledTextField("Bezeichnung:", "", 40, labelWidth);
		teamClassNameInput.getTextField().addKeyListener(new SearchListener());
		rightInputPanel.add(teamClassNameInput);
		ageInput =  new LabeledTextField("Alter/Geburtsjahr:", "", 5, labelWidth);
		ageInput.getTextField().addKeyListener(new SearchListener());
		leftInputPanel.add(ageInput);
		dateOfBirthInput = new LabeledDateField("Geburtsdatum:", null, 7, labelWidth, true);
		dateOfBirthInput.getTextField().addKeyListener(new SearchListener());
		rightInputPanel.add(dateOfBirthInput);
		capacityInput = new LabeledTextField("Hubraum:", "", 5, labelWidth);
		capacityInput.getTextField().addKeyListener(new SearchListener());
		leftInputPanel.add(capacityInput);
		// Such Panel
		JPanel lastRightInputPanel = new JPanel();
		lastRightInputPanel.setLayout(new BorderLayout());
		lastRightInputPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lastRightInputPanel.add(new JLabel(""), BorderLayout.WEST);
		JPanel searchButtonPanel = new JPanel();
		searchButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		searchButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		JxButton resetButton = new JxButton("X");
		resetButton.setToolTipText("Zurücksetzen");
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleReset();
			}
		});
		searchButtonPanel.add(resetButton);
		JxButton searchButton = new JxButton("Suche");
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleSearch();
			}
		});
		searchButtonPanel.add(searchButton);
		lastRightInputPanel.add(searchButtonPanel, BorderLayout.EAST);
		rightInputPanel.add(lastRightInputPanel);
		inputPanel.add(leftInputPanel, BorderLayout.WEST);
		inputPanel.add(rightInputPanel, BorderLayout.EAST);
		filterPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(filterPanel, BorderLayout.NORTH);
		// Klassen Liste
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridLayout(1, 1));
		listPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 9));
		teamClassList = new TeamClassList();
		listPanel.add(teamClassList);
		listPanel.add(new JScrollPane(teamClassList));
		mainPanel.add(listPanel, BorderLayout.CENTER);
		// -------------------------------------------------------------------
		// Button-Panel
		// -------------------------------------------------------------------
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		JxButton closeButton = new JxButton("Schließen");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleCancel();
			}
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Hauptpanel einfügen
		add(mainPanel);
		dateOfBirthInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy", searchButton, false, true));
		// Runs one search before the window appears, so the list is already filled for the
		// selected event with every filter empty.
		handleSearch();
		// SetVisible
		setVisible(true);
	}

	/**
	 * Behandelt die Reset-Aktion
	 */
	public void handleReset() {
		// Clears all five filters, the date through setDate(null), and then searches again so the
		// list shows the unfiltered result for the event.
		teamClassCodeInput.getTextField().setText("");
		teamClassNameInput.getTextField().setText("");
		ageInput.getTextField().setText("");
		capacityInput.getTextField().setText("");
		dateOfBirthInput.setDate(null);
		handleSearch();
	}

	/**
	 * Behandelt die Suchanfrage
	 */
	public void handleSearch() {
		// Values are added in a fixed order: event ID, class code, name pattern, capacity pair,
		// age pair, for seven in all. The list receives them by position, so reordering or
		// dropping an add shifts every value after it.
		JxTableParameter parameter = new JxTableParameter();
		// Formatiere und trimme Eingaben
		teamClassCodeInput.trim();		
		teamClassNameInput.trim();
		ageInput.trim();
		capacityInput.trim();
		// When both a birth date and an age are filled, the date is cleared so that the age field
		// decides. For example, a filled date plus age "30" sends an upper age value of 30.
		if (!dateOfBirthInput.getDateField().getText().isEmpty() && !ageInput.getText().isEmpty()) {
			// Alter/Geburtsjahr hat Vorrang vor dem Datum
			dateOfBirthInput.setDate(null);
		}
		// Ereignis ID
		parameter.add(eventComboBox.getSelectedItem().getValue());
		// Klassencode
		parameter.add(teamClassCodeInput.getText());
		// Klassenname
		if (teamClassNameInput.getText().isEmpty()) {
			// An empty name sends "%" alone; a name "Open" is sent as "%Open%".
			parameter.add("%");
		} else {
			parameter.add("%" + teamClassNameInput.getText() + "%");
		}		
		// Hubraum von bis
		if (!capacityInput.getText().isEmpty()) {
			// The first value of the capacity pair is empty in both branches; only the second
			// carries the entered text. For example, "125" sends "" and "125".
			parameter.add("");
			parameter.add(capacityInput.getText());
		} else {
			parameter.add("");
			parameter.add("");
		}
		// Alter von bis
		if (!dateOfBirthInput.getDateField().getText().isEmpty()) {
			// A birth date is converted to an age in whole years. If parsing throws a
			// ParseException, or getAge throws because the date lies in the future, the date field
			// is cleared and an empty pair is sent.
			try {
				Date dateOfBirth = Format.parseDate(dateOfBirthInput.getText(), "dd.MM.yyyy");
				int age = getAge(dateOfBirth);
				parameter.add("");
				parameter.add(String.valueOf(age));
			} catch (ParseException | IllegalArgumentException pe) {
				dateOfBirthInput.setDate(null);
				parameter.add("");
				parameter.add("");
			}
		} else if (!ageInput.getText().isEmpty()){			
			// A value of exactly four characters is read as a birth year, taken as 1 January of
			// that year, and converted to an age. Any other length is sent unchanged as the age;
			// for example, "17" sends "" and "17". If a four-character value fails to parse or
			// lies in the future, an empty pair is sent, and unlike the date path the field keeps
			// its text.
			if (ageInput.getText().length() == 4) {
				try {
					Date dateOfBirth = Format.parseDate("01.01." + ageInput.getText(), "dd.MM.yyyy");
					int age = getAge(dateOfBirth);
					parameter.add("");
					parameter.add(String.valueOf(age));
				} catch (ParseException | IllegalArgumentException pe) {
					parameter.add("");
					parameter.add("");
				}
			} else {						
				parameter.add("");
				parameter.add(ageInput.getText());
			}			
		} else {
			parameter.add("");
			parameter.add("");
		}
		
		// The list gets a fresh parameter object on every search and then reloads with it.
		teamClassList.setParameter(parameter);
		teamClassList.requery();
	}

	public void handleCancel() {
		dispose();
	}

	/**
	 * Unregisters the event combo box from the collection in globals before the window is
	 * disposed. handleCancel also ends here.
	 */
	@Override
	public void dispose() {
		// Entferne mich aus den Listen
		globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
		eventComboBox = null;
		super.dispose();
	}

	/**
	 * Berechnet das Alter aus einem Geburtsdatum
	 * 
	 * @param date
	 *            = Geburtsdatum
	 * @return Alter
	 */
	private int getAge(final Date date) {
		// Subtracts the birth year from the current year, then takes one off if this year's
		// birthday is still ahead. It compares months first and compares the day only when the
		// months are equal. For example, a birth on month 5, day 10 checked on month 5, day 9
		// gives the year difference minus one. "Today" comes from the system clock through
		// GregorianCalendar.
		final GregorianCalendar birthd, today;
		// create the new calendars
		birthd = new GregorianCalendar();
		// set the birth date
		birthd.setTime(date);
		today = new GregorianCalendar();
		// the difference between today's year and birth year
		int year = today.get(GregorianCalendar.YEAR) - birthd.get(GregorianCalendar.YEAR);
		// birthday not yet reached this year
		if (today.get(GregorianCalendar.MONTH) < birthd.get(GregorianCalendar.MONTH)
				|| (today.get(GregorianCalendar.MONTH) == birthd.get(GregorianCalendar.MONTH)
				&& today.get(GregorianCalendar.DATE) < birthd.get(GregorianCalendar.DATE))) {
			year--;
		}
		// A negative result means a birth date after today. It is thrown rather than returned, and
		// both age paths in handleSearch catch it and send an empty age pair.
		if (year < 0) {
			throw new IllegalArgumentException("invalid age: " + year);
		}
		return year;
	}

	/**
	 * Suchlistener
	 */
	private class SearchListener implements KeyListener {
		@Override
		public void keyReleased(KeyEvent event) {
		}

		@Override
		public void keyTyped(KeyEvent event) {
		}

		@Override
		public void keyPressed(KeyEvent event) {
			// Enter runs the full search with every current input, not just this field; the other
			// two callbacks stay empty because KeyListener requires them.
			if (event.getKeyCode() == KeyEvent.VK_ENTER) {
				handleSearch();
			}
		}
	}	
}
