package gui.manager;

import data.model.DatabaseServerListModel;

import gui.element.button.JxButton;
import gui.element.combobox.NetworkAdapterComboBox;
import gui.element.list.DatabaseList;
import gui.element.list.DatabaseServerList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import projet.util.TabbedPane.JMyTabbedPane;

/**
 * Dialog for choosing which database to open. The DB mode of the global connection decides which
 * list is active, and every button acts on that list.
 */
public class DatabaseManager extends Manager {
	
	/** Action */
	public static final String ACTION = "DatabaseManager";
	
	/** Titel des Tabs für Datenbankdatei */
	private static final String FILE_TAB_TITLE = "Datei";
	/** Titel des Tabs für Datenbankserver */
	private static final String SERVER_TAB_TITLE = "Server";
	/** Titel des Tabs für Netzwerkdatenbank */
	private static final String NETWORK_TAB_TITLE = "Netzwerk";
	
	/** Auswahl des Tabs für den Datenbanktyp */
	private JMyTabbedPane dbTypeTab;
	
	/** die Liste, die aktuell für die Auswahl einer Datenbank aktiv ist */
	private DatabaseList dbList;
	
	/** Liste der verfügbaren Datenbankdateien */
	private DatabaseList dbFileList;
	
	/** Liste der Datenbankserver */
	private DatabaseList dbServerList;
	
	/** Liste der Netzwerkdatenbankserver */
	private DatabaseServerList dbNetworkList;
	
	/** der ausgewählte Netzwerkadapter für die Suche nach Netzwerkdatenbanken */
	private NetworkAdapterComboBox networkAdapterComboBox;
	
	/**
	 * Konstruktor von DatabaseManager
	 */
	public DatabaseManager() {
		super("Datenbank öffnen");
		// Registers this instance with globals in the constructor, so it is reachable there before
		// createForm builds any list.
		globals.setDatabaseManager(this);
		setMinimumSize(new Dimension(400,200));
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 400;
		defaultHeight = 530;
	}
	
	/**
	 * Erzeugt das gesamte Formular
	 */
	public void createForm() {
		setPosition();
		setLayout(new GridLayout(1, 1));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		mainPanel.setLayout(new BorderLayout());
		
		// Tab für den Datenbanktyp
		dbTypeTab = new JMyTabbedPane(true);
		dbTypeTab.addTab(FILE_TAB_TITLE, getFilelListPanel());
		dbTypeTab.addTab(SERVER_TAB_TITLE, getServerListPanel());
		dbTypeTab.addTab(NETWORK_TAB_TITLE, getNetworkListPanel());
		// Neither branch does anything, so switching tabs never changes dbList.
		dbTypeTab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
			// Status des Tabs geändert
			if (dbTypeTab.getTitleAt(dbTypeTab.getSelectedIndex()).equals(FILE_TAB_TITLE)) {
				// Datenbankdateien ausgewählt, keine weiteren Aktionen nötig
			} else if (dbTypeTab.getTitleAt(dbTypeTab.getSelectedIndex()).equals(
					SERVER_TAB_TITLE)) {
				// Datenbankserver ausgewählt, keine weiteren Aktionen nötig
			}
			}
			});
		// dbList follows the DB mode. Mode 1 picks the file list and mode 0 picks the server list
		// at tab index 1. Any other mode leaves dbList null.
		if (globals.getDBConn().getDBMode() == 1) {
			dbTypeTab.setSelectedIndex(0);
			dbList = dbFileList;
		} else if (globals.getDBConn().getDBMode() == 0) {
			dbTypeTab.setSelectedIndex(1);
			dbList = dbServerList;
		}
		
		mainPanel.add(dbTypeTab, BorderLayout.CENTER);
		
		// unteres Panel mit Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,-4));
		
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		
		JxButton cancelButton = new JxButton("Abbrechen");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				handleCancel();
			}
		});
		buttonPanel.add(cancelButton);
		
		JxButton newButton = new JxButton("Neu");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				handleNew();
			}
		});
		buttonPanel.add(newButton);
		
		JxButton copyButton = new JxButton("Kopie");
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				handleCopy();
			}
		});
		buttonPanel.add(copyButton);
		
		JxButton openButton = new JxButton("Öffnen");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				handleOpen();
			}
		});
		buttonPanel.add(openButton);
		
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(mainPanel);
		setVisible(true);
	}
	
	/**
	 * Erzeugt das Panel mit der Dateidatenbank Liste
	 * @return Panel
	 */
	private JPanel getFilelListPanel() {
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new GridLayout(1, 1));
		// The argument 1 matches DB mode 1, which createForm maps to the file list.
		dbFileList = new DatabaseList(1);
		// Fills the list before it is shown.
		dbFileList.requery();
		dbListPanel.add(dbFileList);
		// A Swing component has only one parent. Wrapping the list in the scroll pane moves it out
		// of dbListPanel again, so the panel ends up holding only the scroll pane.
		dbListPanel.add(new JScrollPane(dbFileList));
		return dbListPanel;
	}
	
	/**
	 * Erzeugt das Panel mit der Datenbankserver Liste
	 * @return Panel
	 */
	private JPanel getServerListPanel() {
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new GridLayout(1,1));
		// The argument 0 matches DB mode 0, which createForm maps to the server list.
		dbServerList = new DatabaseList(0);
		dbServerList.requery();
		dbListPanel.add(dbServerList);
		dbListPanel.add(new JScrollPane(dbServerList));
		return dbListPanel;
	}
	
	/**
	 * Erzeugt das Panel mit der Liste für die Netzwerkdatenbankserver
	 * @return Panel
	 */
	private JPanel getNetworkListPanel() {
		dbNetworkList = new DatabaseServerList();
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new BorderLayout());
		
		JPanel adapterListPanel = new JPanel();
		adapterListPanel.setLayout(new BorderLayout());
		
		adapterListPanel.add(new JLabel("Netzwerkkarte wählen"), BorderLayout.NORTH);
		
		networkAdapterComboBox = new NetworkAdapterComboBox();
		// The chosen adapter value is stored as NetworkHostMainPart and the config is saved before
		// the network list is requeried. With no selection, getSelectedItem() is null and the
		// resulting NullPointerException is ignored.
		networkAdapterComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
			try {
				String value = networkAdapterComboBox.getSelectedItem().getValue();
				globals.getConfig().setProperty("NetworkHostMainPart",
						value);
				globals.getConfig().saveConfig();
				dbNetworkList.requery();
			} catch (NullPointerException e1) {
				// keine Auswahl vorhanden
			}
				
			}});
		adapterListPanel.add(networkAdapterComboBox, BorderLayout.SOUTH);
		
		dbListPanel.add(adapterListPanel, BorderLayout.NORTH);
		dbListPanel.add(dbNetworkList, BorderLayout.CENTER);
		// The second add with BorderLayout.CENTER replaces the first, so the centre shows the
		// scroll pane around the list.
		dbListPanel.add(new JScrollPane(dbNetworkList), BorderLayout.CENTER);
		return dbListPanel;
	}
	
	/**
	 * Öffnet die ausgewählte Datenbank
	 */
	public void handleOpen() {
		handleOpen(false);
	}
	
	/**
	 * Öffnet die ausgewählte Datenbank
	 * @param noConfirm wird derzeit nicht ausgewertet
	 */
	public void handleOpen(boolean noConfirm) {
		dbList.handleOpen();
	}
	
	/**
	 * Beendet den Manager
	 */
	public void handleCancel() {
		this.dispose();
	}
	
	/**
	 * Erzeugt eine neue Datenbank
	 */
	public void handleNew() {
		dbList.createDatabase();
	}
	
	/**
	 * Kopiert die ausgewählte Datenbank
	 */
	public void handleCopy() {
		dbList.copyDatabase();
	}
	
	/**
	 * dbNetworkList is only set by getNetworkListPanel. Any exception, including a null list, is
	 * swallowed so super.dispose() always runs.
	 */
	public void dispose() {
		try {
			((DatabaseServerListModel) dbNetworkList.getModel()).interrupt();
		} catch (Exception e) {}
		
		super.dispose();
	}

}
