/*
 * Builds the events window. The left column stacks the event, race and box lists with a search
 * button, party import and export buttons, and the help and close buttons. The right column holds
 * the team, party and transponder lists. Each list is registered with addDependency on the list
 * above it: race on event, box and team on race, party on team, transponder on party. Each list is
 * built in its own try block, so a failure is logged and shown and the rest of the form is still
 * built. Only the event list is requeried at the end, and dispose clears the event, race and team
 * list entries in globals.
 */
package gui.manager;

import data.model.ListTableModel;

import gui.Layout;
import gui.dialog.DefaultImport;
import gui.dialog.PartyExport;
import gui.element.button.JxButton;
import gui.element.combobox.PartyImportProfileComboBox;
import gui.element.list.BoxList;
import gui.element.list.EventList;
import gui.element.list.ListNavigator;
import gui.element.list.PartyList;
import gui.element.list.RaceList;
import gui.element.list.TeamList;
import gui.element.list.TransponderList;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.Globals;

public class EventManager extends Manager {
	
	/** Action */
	public static final String ACTION = "EventManager";

	/** Liste der Boxen */
	private BoxList boxList;
	
	
	/**
	 * Erzeugt eine neue Instanz von EventManager.
	 */
	public EventManager() {
		super("Veranstaltungen");
		// The default* fields set the initial position and size: x 20, y 50, 790 by 600.
		setMinimumSize(new Dimension(725, 430));
		defaultPosX = 20;
		defaultPosY = 50;
		defaultWidth = 790;
		defaultHeight = 600;
	}
	
	/**
	 * Erzeugt das gesamte Formular.
	 */
	public void createForm() {
		setPosition();
		
		JPanel MainPanel = new JPanel();
		// Two equal columns: SetupPanel on the left and teamPanel on the right, added in that
		// order at the end of createForm.
		MainPanel.setLayout(new GridLayout(1, 2));
		MainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		JPanel SetupPanel = new JPanel();
		// Each child of this column gets GridBagConstraints from makeVertical; the event, race and
		// box/button rows pass 30, 60 and 10.
		PercentLayout pl = new PercentLayout();
		SetupPanel.setLayout(pl);
		SetupPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
		
		JPanel eventListPanel = new JPanel();
		eventListPanel.setLayout(new GridLayout(1, 1));
		eventListPanel.setBorder(Layout.createListBorder());
		// Declared outside the try so later steps can use it. It stays null if the constructor
		// throws.
		EventList eventList = null;
		try {
			eventList = new EventList();
			eventListPanel.add(eventList);
			eventListPanel.add(new JScrollPane(eventList));
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		GridBagConstraints gbc = pl.makeVertical(30);
		pl.setConstraints(eventListPanel, gbc);
		SetupPanel.add(eventListPanel);

		JPanel raceListPanel = new JPanel();
		raceListPanel.setLayout(new GridLayout(1, 1));
		raceListPanel.setBorder(Layout.createListBorder());
		RaceList raceList = null;
		try {
			raceList = new RaceList();
			raceListPanel.add(raceList);
			raceListPanel.add(new JScrollPane(raceList));
			// This call is inside the try, so any failure here is reported the same way as a
			// constructor failure.
			eventList.addDependency(raceList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		gbc = pl.makeVertical(60);
		pl.setConstraints(raceListPanel, gbc);
		SetupPanel.add(raceListPanel);
			
		JPanel BoxMixedPanel = new JPanel();
		BoxMixedPanel.setLayout(new GridLayout(1, 2));

		// Panel für die Box-Liste
		JPanel BoxPanel = new JPanel();
		BoxPanel.setLayout(new GridLayout(1, 1));
		BoxPanel.setBorder(Layout.createListBorder());
		try {
			boxList = new BoxList();
			BoxPanel.add(boxList);
			BoxPanel.add(new JScrollPane(boxList));
			// The box list is registered on the race list.
			raceList.addDependency(boxList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		BoxMixedPanel.add(BoxPanel);
		 
		// unteres Panel mit Buttons
		JPanel ButtonPanel = new JPanel();
		ButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 4, 0));
		ButtonPanel.setLayout(new BorderLayout());
		
		JPanel IOButtonPanel = new JPanel();
		IOButtonPanel.setLayout(new GridLayout(2, 1, 0, 10));
		
		JPanel SearchButtonPanel = new JPanel();
		SearchButtonPanel.setLayout(new GridLayout(2, 1, 0, 2));
		
		JxButton SearchButton = new JxButton("Suche");
		SearchButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				globals.getMainMenu().openSearchManager();
			}
		});
		SearchButtonPanel.add(SearchButton);
		IOButtonPanel.add(SearchButtonPanel);

		JPanel PartyButtonPanel = new JPanel();
		PartyButtonPanel.setLayout(new GridLayout(2, 1, 0, 2));
		
		JxButton PartyImportButton = new JxButton(
				"Teilnehmer importieren");
		PartyImportButton.addActionListener(new ActionListener() {
			// After the import dialog is created, the global team list is requeried, and the box
			// list too if its constructor succeeded.
			public void actionPerformed(ActionEvent ev) {
				new DefaultImport(new PartyImportProfileComboBox(),
						"Teilnehmer importieren");
				globals.getTeamList().requery();
				if (boxList != null) {
					boxList.requery();
				}
			}
		});
		PartyButtonPanel.add(PartyImportButton);

		JxButton PartyExportButton = new JxButton(
				"Teilnehmer exportieren");
		PartyExportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				new PartyExport();
			}
		});
		PartyButtonPanel.add(PartyExportButton);
		
		globals.getPartyImportProfileRegister().setActiveProfile(); 
		
		IOButtonPanel.add(PartyButtonPanel);
		
		ButtonPanel.add(IOButtonPanel, BorderLayout.NORTH);
		
		JPanel MainButtonPanel = new JPanel();
		MainButtonPanel.setLayout(new GridLayout(1, 2, 10, 0));
		MainButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		HelpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				logger.debug("Hilfe");
			}
		});
		MainButtonPanel.add(HelpButton);
		
		JxButton CloseButton = new JxButton("Schlie" + (char)223 + "en");
		CloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// close hides the window before disposing it.
				close();
			}
		});
		MainButtonPanel.add(CloseButton);
		ButtonPanel.add(MainButtonPanel, BorderLayout.SOUTH);
		
		BoxMixedPanel.add(ButtonPanel);
		
		gbc = pl.makeVertical(10);
		pl.setConstraints(BoxMixedPanel, gbc);
		SetupPanel.add(BoxMixedPanel);

		JPanel teamPanel = new JPanel();
		teamPanel.setBorder(Layout.createListBorder());
		pl = new PercentLayout();
		teamPanel.setLayout(pl);
	
		JPanel teamListPanel = new JPanel();
		teamListPanel.setLayout(new BorderLayout());
		teamListPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		TeamList teamList = null;
		try {
			// The ListNavigator, not the team list itself, is the component placed in the panel;
			// addScrollPane is called only once the team list has been built around it.
			ListNavigator listNavigator = new ListNavigator();
			teamList = new TeamList(listNavigator);
			listNavigator.addScrollPane();
			teamListPanel.add(listNavigator);
			// The team list is registered on the race list, so the race list has two dependents:
			// the box list and the team list.
			raceList.addDependency(teamList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		// The team column splits by the values 70, 20 and 10 for the team, party and transponder
		// rows.
		gbc = pl.makeVertical(70);
		pl.setConstraints(teamListPanel, gbc);
		teamPanel.add(teamListPanel);

		JPanel partyPanel = new JPanel();
		partyPanel.setLayout(new GridLayout(1, 1));
		PartyList partyList = null;
		try {
			partyList = new PartyList();
			partyPanel.add(partyList);
			partyPanel.add(new JScrollPane(partyList));
			// The party list is registered on the team list.
			teamList.addDependency(partyList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		gbc = pl.makeVertical(20);
		pl.setConstraints(partyPanel, gbc);
		teamPanel.add(partyPanel);
		
		JPanel transponderPanel = new JPanel();
		transponderPanel.setLayout(new GridLayout(1, 2));
		String[] tRow1 = { "0000", };
		ListTableModel tm = new ListTableModel();
		tm.addColumn("Transponder");
		tm.addRow(tRow1);

		try {
			TransponderList transponderList = new TransponderList();
			transponderPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			transponderPanel.add(transponderList);
			transponderPanel.add(new JScrollPane(transponderList));
			// The transponder list is registered on the party list, the last link of the chain.
			partyList.addDependency(transponderList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	
		// An empty panel fills the second cell of the 1-by-2 grid, so the transponder list takes
		// only the left half of its row.
		transponderPanel.add(new JPanel());
		gbc = pl.makeVertical(10);
		pl.setConstraints(transponderPanel, gbc);
		teamPanel.add(transponderPanel);
		
		// The event list is requeried only after every dependency is registered, and only if its
		// constructor succeeded.
		if (eventList != null) {
			eventList.requery();
		}

		MainPanel.add(SetupPanel);
		MainPanel.add(teamPanel);
		add(MainPanel);
		setVisible(true);
		
	}

	/**
	 * Schließt den Manager.
	 */
	public void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Setzt die globalen Objekte.
	 * 
	 * @param globals
	 *            globale Objekte
	 */
	public void setGlobals(Globals globals) {
		// Replaces the globals object this manager uses, including the one dispose clears entries
		// in.
		this.globals = globals;
	}

	public void dispose() {
		// The three list entries are set to null before the window is released.
		globals.setEventList(null);
		globals.setRaceList(null);
		globals.setTeamList(null);
		super.dispose();
	}

}
