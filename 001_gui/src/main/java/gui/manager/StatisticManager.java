/*
 * Shows a statistics window that lists fastest laps, with an event combo box, a race combo box
 * with an "Anzeigen" button, and a FastestLapList below. The list starts on the race that globals
 * reports as current. Pressing Anzeigen reads the chosen race's value, sets it as the list's race
 * ID and requeries. Disposing the window unregisters both combo boxes from the shared collections
 * in globals, and the close button goes through that same dispose.
 */
package gui.manager;

import data.Laps;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.FastestLapList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.Nvl;

/**
 * Verwaltet das Fenster zum Anzeigen von Statistiken
 *
 */
@SuppressWarnings("serial")
public class StatisticManager extends Manager {
	// Konstanten
	public static final String ACTION = "StatisticsManager";

	private Laps laps;
	// Bereiche, die per Datenbank gefüllt werden
	private RaceComboBox raceComboBox;
	private EventComboBox eventComboBox;
	private LabeledComponent raceChooser;
	private FastestLapList fastestLapList;

	public StatisticManager() {
		// The constructor only records default bounds; setPosition is called later, in createForm.
		super("Statistiken");
		// Minimum Size
		setMinimumSize(new Dimension(420, 200));
		// Fensterposition
		this.defaultPosX = 100;
		this.defaultPosY = 40;
		this.defaultWidth = 420;
		this.defaultHeight = 600;
	}

	@Override
	public void createForm() {
		// If Laps cannot be built for "FINAL", the error is logged and shown, and the form is
		// still built.
		try {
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
		filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		// Ereignis Auswahl
		eventComboBox = new EventComboBox();
		filterPanel.add(eventComboBox, BorderLayout.NORTH);
		// Such Panel
		JPanel filterPanel2 = new JPanel();
		filterPanel2.setLayout(new BorderLayout(10, 0));
		filterPanel2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		raceComboBox = new RaceComboBox();
		raceComboBox.setFont(new Font("Arial", Font.BOLD, 12));
		raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
		filterPanel2.add(raceChooser, BorderLayout.WEST);
		SmallButton searchButton = new SmallButton("Anzeigen");
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleSearch();
			}
		});
		searchButton.setFont(new Font("Arial", Font.BOLD, 11));
		searchButton.setMargin(new Insets(0, 5, 0, 5));
		filterPanel2.add(searchButton, BorderLayout.EAST);
		
		filterPanel.add(filterPanel2, BorderLayout.CENTER);
		mainPanel.add(filterPanel, BorderLayout.NORTH);
		// Liste der schnellsten Runden
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridLayout(1, 1));
		listPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 9));
		// The list starts on the race that is current in globals, whatever the race combo shows,
		// and keeps it until Anzeigen is pressed.
		fastestLapList = new FastestLapList(globals.getCurrentRaceID());
		listPanel.add(fastestLapList);
		listPanel.add(new JScrollPane(fastestLapList));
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
		// SetVisible
		setVisible(true);
	}

	public void handleCancel() {
		dispose();
	}
	
	public void handleSearch() {
		// Any exception is swallowed with no message: a selected value that is not an integer, a
		// missing selection or a failing requery. The list then keeps its previous race.
		try {
			// The selected item's value is parsed as a decimal integer; for example, a value "12"
			// sets race ID 12 before the requery.
			fastestLapList.setRaceID(Integer.parseInt(Nvl.nvl(raceComboBox.getSelectedItem().getValue(), "")));
			fastestLapList.requery();
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters both combo boxes from the shared collections in globals and drops the window's
	 * references to them before the normal window disposal. The close button reaches this through
	 * handleCancel.
	 */
	@Override
	public void dispose() {
		// Entferne mich aus den Listen
		globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
		eventComboBox = null;
		globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
		raceComboBox = null;
		// Runs last, after both boxes have been removed.
		super.dispose();
	}
}
