/*
 * Builds the main window's menu bar, a quick-access button bar and a status bar, and opens the
 * internal manager windows that these controls select. Menu items carry string action commands
 * that all route to this class's actionPerformed, which calls the matching open method. Most open
 * methods close any window of the same class through Main before adding the new one to the
 * desktop. A second thread, started once the status bar exists, redraws the date and time panels
 * until stopDateThread ends it. The constructor needs Globals to already hold the Main instance,
 * because every build step adds components to it.
 */
package gui;

import data.Box;

import gui.dialog.InfoDialog;
import gui.element.StatusPanel;
import gui.element.button.JxButton;
import gui.element.combobox.RaceComboBox;
import gui.manager.BookingManager;
import gui.manager.BoxAssignManager;
import gui.manager.BulkResultExportManager;
import gui.manager.CCAXMLImportManager;
import gui.manager.CCAXMLImportManager24H;
import gui.manager.CCCImportManager;
import gui.manager.DatabaseManager;
import gui.manager.DatabasePatchManager;
import gui.manager.EventManager;
import gui.manager.HelpManager;
import gui.manager.ICCImportManager;
import gui.manager.ICCOldImportManager;
import gui.manager.IMResultManager;
import gui.manager.MXResultManager;
import gui.manager.Manager;
import gui.manager.ManualInputManager;
import gui.manager.PartyLapManager;
import gui.manager.PenaltyManager;
import gui.manager.PenaltyTypeManager;
import gui.manager.PlausiManager;
import gui.manager.RemoteExportManager;
import gui.manager.ResultManager;
import gui.manager.SQLManager;
import gui.manager.SearchManager;
import gui.manager.StatisticManager;
import gui.manager.TeamClassManager;
import gui.manager.TerminalReaderManager;
import gui.manager.TimeSumResultManager;
import gui.manager.TransponderPrintManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import util.Format;
import util.Globals;

public class MainMenu extends JMenu implements ActionListener, Runnable {

	/**
	 * Values for the last CreateMenuItem parameter; any value other than ITEM_CHECK or ITEM_RADIO
	 * gives a plain JMenuItem.
	 */
	public final int ITEM_PLAIN = 0;
	public final int ITEM_CHECK = 1;
	public final int ITEM_RADIO = 2;
	
	private Globals globals 			= Globals.getInstance();
	/**
	 * Taken from Globals when the object is built; every build method and open method adds
	 * components to this window or its desktop pane.
	 */
	private Main main 					= null;
	/**
	 * Created in createStatusBar and rewritten by run on each pass, so run must not start before
	 * both panels exist.
	 */
	private StatusPanel datePanel 		= null;
	private StatusPanel timePanel 		= null;
	/**
	 * The clock thread; cleared by stopDateThread once the thread is stopped or interrupted.
	 */
	private Thread thread				= null;
	private Logger logger				= Logger.getLogger(getClass());
	/**
	 * Ends up holding the debug toggle item, because createMenuExtras assigns it again after the
	 * database tool item; switchDebugMode relabels it.
	 */
	private JMenuItem debugMenuItem		= null;
		
	
	/**
	 * Set only by stopDateThread; run checks it both in the loop condition and before each sleep.
	 */
	private volatile boolean doCancel = false; // if true, stop signals thread to stop (threadsafe)
	/**
	 * True while run's loop is active; run clears it on exit, so stopDateThread can tell whether
	 * waiting was enough or an interrupt is needed.
	 */
	private volatile boolean isRunning= false;
    /**
     * Milliseconds between clock refreshes; stopDateThread waits one interval plus one so a normal
     * loop pass can see the cancel flag and end.
     */
    private final long sleepingTime   = 200;

	    
	/**
	 * Reads Main from Globals and registers this object there, so other code can reach the menu
	 * through Globals after construction.
	 */
	public MainMenu() {
		main = globals.getMain();
		globals.setMainMenu(this);
	}
	
	/**
	 * Installs a new menu bar on the main window and fills it in display order. It then adds the
	 * quick bar at the top and the status bar at the bottom. The status bar step also starts the
	 * clock thread, so this method should be called only once.
	 */
	public void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		main.setJMenuBar(menuBar);

		// The trailing comments give each menu's on-screen title.
		createMenuFile(menuBar);		// Datei
		createMenuSetup(menuBar);		// Vorbereitung
		createMenuRace(menuBar);		// Lauf
		createMenuResult(menuBar);		// Ergebnis
		createMenuWindows(menuBar);		// Fenster
		createMenuExtras(menuBar);		// Extras
		createMenuHelp(menuBar);		// Hilfe

		createQuickBar();
		createStatusBar();
	}
	
	/**
	 * Puts one row of shortcut buttons in a toolbar that cannot float. Each button calls the same
	 * open method as its menu counterpart. A race selector sits at the end of the row.
	 */
	private void createQuickBar() {
		JToolBar quickBar = new JToolBar();
		quickBar.setFloatable(false);
		quickBar.setPreferredSize(new Dimension(100, 35));
		// A 1x1 grid stretches the single inner panel across the whole toolbar, and FlowLayout
		// then packs the buttons from the left.
		quickBar.setLayout(new GridLayout(1,1));
		quickBar.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		
		JPanel quickPanel = new JPanel();
		quickPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(2,0,2,2))
				);
		quickPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3,0));
		quickPanel.setBackground(new Color(222,222,222));
		
		// Quickbar

		// Veranstaltungsmanager
		JxButton eventButton = new JxButton("Veranst.");
		eventButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openEventManager();
			}
		});
		quickPanel.add(eventButton);
		
		// Klassenmanager
		JxButton teamClassButton = new JxButton("Klassen");
		teamClassButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openTeamClassManager();
			}
		});
		quickPanel.add(teamClassButton);
		
		// Readerview
		JxButton readerButton = new JxButton("Leser");
		readerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This button and the manual input, booking and single-lap buttons each call an
				// open method; the reader, manual input and single-lap methods do not close
				// earlier windows, so repeated clicks stack several copies.
				openTerminalReaderManager();
			}
		});
		quickPanel.add(readerButton);
		
		// Manualview
		JxButton manualButton = new JxButton("Hand");
		manualButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openManualInputManager();
			}
		});
		quickPanel.add(manualButton);
		
		// Buchungsview
		JxButton bookingButton = new JxButton("Buchungen");
		bookingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openBookingManager();
			}
		});
		quickPanel.add(bookingButton);

		// Einzelrundenview
		JxButton partyLapsButton = new JxButton("Einzelrunden");
		partyLapsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openPartyLapsManager();
			}
		});
		quickPanel.add(partyLapsButton);

		// Intermediate
		JxButton IMResultButton = new JxButton("Stand");
		IMResultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openIMResultManager();
			}
		});
		quickPanel.add(IMResultButton);	
		
		// Statistikview
		JxButton StatisticButton = new JxButton("Statistiken");
		quickPanel.add(StatisticButton);
		StatisticButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openStatisticManager();
			}
		});
		
		// Auswertung
		JxButton ResultButton = new JxButton("Auswertung");
		quickPanel.add(ResultButton);
		ResultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openResultManager();
			}
		});		
		
		// Rennauswahl in Quick-Bar
		RaceComboBox raceComboBox = new RaceComboBox();
		raceComboBox.setFont(new Font("Arial", Font.BOLD, 12));
		JLabel raceLabel = new JLabel("   Aktueller Lauf: ");
		// Binds the label to the combo box for accessibility; the combo box manages its own race
		// selection.
		raceLabel.setLabelFor(raceComboBox);
		quickPanel.add(raceLabel);
		quickPanel.add(raceComboBox);

		quickBar.add(quickPanel);
		
		main.getMainPanel().add(quickBar, BorderLayout.NORTH);
	}
	
	/**
	 * Lays out the right-aligned version, date and time panels. It then starts this object's run
	 * method on a new thread. isRunning is set before start, so a stopDateThread call made right
	 * after startup still sees a live thread.
	 */
	private void createStatusBar() {

		JToolBar statusBar = new JToolBar();
		statusBar.setFloatable(false);
		statusBar.setPreferredSize(new Dimension(100,26));
		statusBar.setLayout(new GridLayout(1,1));
		statusBar.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		statusPanel.setBorder(BorderFactory.createCompoundBorder(
				new BevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(2,2,2,2))
				);

		StatusPanel rightsPanel = new StatusPanel("Version: " + "1.11.0" + "    " + "\u00a9 Copyrights Jan Beispiel, 2007-2017");
		statusPanel.add(rightsPanel);
		
		// Filled at once with the current date and time, so the panels are not blank before the
		// first thread pass.
		datePanel = new StatusPanel(Format.formatDate(new Date()));
		statusPanel.add(datePanel);
		
		timePanel = new StatusPanel(Format.formatTime(new Date()));
		statusPanel.add(timePanel);
		
		statusBar.add(statusPanel);
		
		main.getMainPanel().add(statusBar, BorderLayout.SOUTH);

		// Starte Thread zur Datums-/Zeitanzeige in Statusbar
		thread = new Thread(this);
		isRunning = true;
		thread.start();
	}

	/**
	 * File menu. The import submenu appears only when the configuration property showImportMenu is
	 * true; otherwise the exit item follows the database items after a single separator.
	 */
	private void createMenuFile(JMenuBar menuBar) {
		JMenu menu = new JMenu("Datei");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);	
		CreateMenuItem(menu, "FileOpen", "Datenbank öffnen");
		CreateMenuItem(menu, "FilePatch", "Datenbank patchen");
		
		// Importmenü
		if (globals.getConfig().getBooleanProperty("showImportMenu")) {
			menu.addSeparator();
			
			JMenu impMenu = new JMenu("Import");				// Import
			// Reuses the parent menu's font family and size but forces plain style, as every menu
			// and item here does.
			impMenu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
			menu.add(impMenu);	
			CreateMenuItem(impMenu, "ICCOldImportManager", "Italian Cross-Country (Alt)"); 
			CreateMenuItem(impMenu, "ICCImportManager", "Italian Cross-Country"); 
			CreateMenuItem(impMenu, "FileCCCImport", "Czech Cross-Country"); 
			impMenu.addSeparator();
			CreateMenuItem(impMenu, "FileCCAXMLImport", "CCA XML");
			CreateMenuItem(impMenu, "FileCCAXMLImport24H", "CCA XML 24H");
		}
		menu.addSeparator();
		CreateMenuItem(menu, "FileExit", "Beenden");
	}
		
	private void createMenuSetup(JMenuBar menuBar) {
		JMenu menu = new JMenu("Vorbereitung");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);		
		CreateMenuItem(menu, "EventManager", "Veranstaltung einrichten");	
		CreateMenuItem(menu, "TeamClassManager", "Klassen einrichten");
		CreateMenuItem(menu, "PenaltyTypeManager", "Straftypen einrichten");
		menu.addSeparator();
		// The item label begins with the box field name supplied by Box, so the text follows
		// whatever that method returns.
		CreateMenuItem(menu, "BoxAssignManager", Box.getBoxFieldName() + " zuweisen");
		menu.addSeparator();
		CreateMenuItem(menu, "TransponderPrintManager", "Transponder drucken");
	}

	private void createMenuRace(JMenuBar menuBar) {
		JMenu menu = new JMenu("Lauf");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);	
		CreateMenuItem(menu, "TerminalReaderManager", "Leser");
		CreateMenuItem(menu, "ManualInputManager", "Handeingabe");
		menu.addSeparator();
		CreateMenuItem(menu, "BookingManager", "Buchungen");
		CreateMenuItem(menu, "IMResultManager", "Zwischenstand");
		CreateMenuItem(menu, "RemoteExportManager", "Fernanzeige");
		menu.addSeparator();
		CreateMenuItem(menu, "PenaltyManager", "Strafen zuordnen");
	}
		
	/**
	 * The command string here is StatisticsManager, with an s, and actionPerformed matches that
	 * spelling, not the StatisticManager class name.
	 */
	private void createMenuResult(JMenuBar menuBar) {
		JMenu menu = new JMenu("Ergebnis");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);		
		CreateMenuItem(menu, "StatisticsManager", "Statistiken");
		CreateMenuItem(menu, "PlausiManager", "Plausibilität");
		menu.addSeparator();
		CreateMenuItem(menu, "PartyLapManager", "Einzelrunden");
		CreateMenuItem(menu, "ResultManager", "Auswertung");
		CreateMenuItem(menu, "MXResultManager", "MX Auswertung");
		CreateMenuItem(menu, "TimeSumResultManager", "Laufzeiten addieren");
		CreateMenuItem(menu, "BulkResultExportManager", "Sammelexport");
	}
	
	private void createMenuWindows(JMenuBar menuBar) {
		JMenu menu = new JMenu("Fenster");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);		
		CreateMenuItem(menu, "WindowPositionReset", "Positionen zurücksetzen");
	}

	/**
	 * Sets the debug item's first label from the root logger's current level, so the label always
	 * offers the opposite state. switchDebugMode keeps it in step afterwards.
	 */
	private void createMenuExtras(JMenuBar menuBar) {
		JMenu menu = new JMenu("Extras");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);
		debugMenuItem = CreateMenuItem(menu, "SQLManager", "Datenbankwerkzeug");
		menu.addSeparator();
		
		if (Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
			debugMenuItem = CreateMenuItem(menu, "DebugMode", "Debug ausschalten");
		} else {
			debugMenuItem = CreateMenuItem(menu, "DebugMode", "Debug einschalten");
		}
	}

	/**
	 * The help content item and its separator appear only when the configuration property showHelp
	 * is true; the info item is always present.
	 */
	private void createMenuHelp(JMenuBar menuBar) {
		JMenu menu = new JMenu("Hilfe");
		menu.setFont(new Font(menu.getFont().getFamily(), Font.PLAIN, menu.getFont().getSize()));
		menuBar.add(menu);
		if (globals.getConfig().getBooleanProperty("showHelp")) {
			CreateMenuItem(menu, "HelpContent", "Inhalt");
			menu.addSeparator();
		}
		CreateMenuItem(menu, "HelpInfo", "Info");
	}

	/**
	 * Shortcut for a plain item with no mnemonic, tooltip or icon; the space character is the
	 * value meaning "no mnemonic".
	 */
	public JMenuItem CreateMenuItem(JMenu menu, String CmdName, String Text) {
		return CreateMenuItem(menu, CmdName, Text, ' ', null, null, 0);
	}
	
	public JMenuItem CreateMenuItem(JMenu menu, String CmdName, String Text, char AcceleratorKey,
			String ToolTip, ImageIcon Image) {
		return CreateMenuItem(menu, CmdName, Text, AcceleratorKey, ToolTip, Image, 0);
	}
	
	/**
	 * Creates the item type chosen by Type, sets its optional parts, and attaches the command and
	 * this listener. It then appends the item to the given menu and returns it, so callers such as
	 * createMenuExtras can keep a reference. Null Image or ToolTip and a space AcceleratorKey are
	 * simply skipped.
	 */
	public JMenuItem CreateMenuItem(JMenu menu, String CmdName, String Text, char AcceleratorKey,
			String ToolTip, ImageIcon Image, int Type) {				

		JMenuItem menuItem;
		switch(Type) {
			case ITEM_CHECK: menuItem = new JCheckBoxMenuItem(); break;
			case ITEM_RADIO: menuItem = new JRadioButtonMenuItem(); break;
			default: menuItem = new JMenuItem();
		}
		
		menuItem.setText(Text);
		if (Image != null) { menuItem.setIcon(Image); }
		if (AcceleratorKey != ' ') { menuItem.setMnemonic(AcceleratorKey); }		
		if (ToolTip != null) { menuItem.setToolTipText(ToolTip); }
		menuItem.setActionCommand(CmdName);
		menuItem.addActionListener(this);
		menuItem.setFont(new Font(menuItem.getFont().getFamily(), Font.PLAIN, menuItem.getFont().getSize()));
		
		menu.add(menuItem);
		
		return menuItem;		
	}

	/**
	 * Sends each menu command to its handler. The checks are separate ifs rather than an else
	 * chain, but because the strings differ, at most one handler runs. An unknown command does
	 * nothing.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getActionCommand().equals("FileOpen")) 					{ openDatabaseManager(); }
		if (actionEvent.getActionCommand().equals("FilePatch"))					{ openDatabasePatchManager(); }
		if (actionEvent.getActionCommand().equals("ICCOldImportManager")) 		{ openICCOldImportManager(); }
		if (actionEvent.getActionCommand().equals("ICCImportManager")) 			{ openICCImportManager(); }
		if (actionEvent.getActionCommand().equals("FileCCCImport")) 			{ openCCCImportManager(); }
		if (actionEvent.getActionCommand().equals("FileCCAXMLImport")) 			{ openCCAXMLImportManager(); }
		if (actionEvent.getActionCommand().equals("FileCCAXMLImport24H")) 		{ openCCAXMLImportManager24H(); }
		if (actionEvent.getActionCommand().equals("FileExit")) 					{ Exit(); }
		if (actionEvent.getActionCommand().equals("EventManager"))				{ openEventManager(); }
		if (actionEvent.getActionCommand().equals("TeamClassManager"))			{ openTeamClassManager(); }
		if (actionEvent.getActionCommand().equals("PenaltyTypeManager"))		{ openPenaltyTypeManager(); }
		if (actionEvent.getActionCommand().equals("BoxAssignManager"))			{ openBoxAssignManager(); }
		if (actionEvent.getActionCommand().equals("TransponderPrintManager"))	{ openTransponderPrintManager(); }
		if (actionEvent.getActionCommand().equals("TerminalReaderManager"))		{ openTerminalReaderManager(); }
		if (actionEvent.getActionCommand().equals("ManualInputManager"))		{ openManualInputManager(); }
		if (actionEvent.getActionCommand().equals("BookingManager"))			{ openBookingManager(); }
		if (actionEvent.getActionCommand().equals("IMResultManager"))			{ openIMResultManager(); }
		if (actionEvent.getActionCommand().equals("RemoteExportManager"))		{ openRemoteExportManager(); }
		if (actionEvent.getActionCommand().equals("PenaltyManager"))			{ openPenaltyManager(); }
		if (actionEvent.getActionCommand().equals("PartyLapManager"))			{ openPartyLapsManager(); }
		if (actionEvent.getActionCommand().equals("StatisticsManager"))			{ openStatisticManager(); }
		if (actionEvent.getActionCommand().equals("PlausiManager"))				{ openPlausiManager(); }
		if (actionEvent.getActionCommand().equals("ResultManager"))				{ openResultManager(); }
		if (actionEvent.getActionCommand().equals("TimeSumResultManager"))		{ openTimeSumResultManager(); }
		if (actionEvent.getActionCommand().equals("MXResultManager"))			{ openMXResultManager(); }
		if (actionEvent.getActionCommand().equals("BulkResultExportManager"))		{ openBulkResultExportManager(); }
		
		
		
		// Resets the stored window positions, then asks every open desktop window to reposition
		// itself. The cast requires that every component on the desktop pane is a Manager; any
		// other component would throw ClassCastException.
		if (actionEvent.getActionCommand().equals("WindowPositionReset")) {
			globals.getPositions().resetProperties();
			for (int i=0; i< main.getDesktopPane().getComponentCount(); i++) {
				Manager manager = (Manager)main.getDesktopPane().getComponent(i);
				manager.setPosition();				
			}
		}
		if (actionEvent.getActionCommand().equals("SQLManager")) 				{ openSQLManager(); }
		if (actionEvent.getActionCommand().equals("HelpContent")) 				{ openHelp(); }
		if (actionEvent.getActionCommand().equals("HelpInfo"))					{ new InfoDialog(); }
		if (actionEvent.getActionCommand().equals("DebugMode"))					{ switchDebugMode(); }
	}

	/**
	 * Pattern used by most open methods. First construct the frame. Then ask Main to close any
	 * open window of the same class, before the new frame is on the desktop. Then build the form,
	 * add the frame, bring it to front and select it. A vetoed selection is ignored, and the frame
	 * stays open but unselected.
	 */
	public void openDatabaseManager() {
		DatabaseManager iframe = new DatabaseManager();	
		// Runs before add, so the frame just built is not yet on the desktop when same-class
		// windows are closed.
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openDatabasePatchManager() {
		DatabasePatchManager iframe = new DatabasePatchManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openICCOldImportManager() {
		ICCOldImportManager iframe = new ICCOldImportManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openICCImportManager() {
		ICCImportManager iframe = new ICCImportManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openCCCImportManager() {
		CCCImportManager iframe = new CCCImportManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openCCAXMLImportManager24H() {
		CCAXMLImportManager24H iframe = new CCAXMLImportManager24H();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openCCAXMLImportManager() {
		CCAXMLImportManager iframe = new CCAXMLImportManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openEventManager() {
		EventManager iframe = new EventManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openTeamClassManager() {
		TeamClassManager iframe = new TeamClassManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();		
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
	}
	
	/**
	 * Unlike most open methods, this one closes no existing reader window and returns the new
	 * frame, so several may be open at once and callers can use the returned instance.
	 */
	public TerminalReaderManager openTerminalReaderManager() {
		TerminalReaderManager iframe = new TerminalReaderManager();
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		return iframe;
	}

	public void openPenaltyTypeManager() {
		PenaltyTypeManager iframe = new PenaltyTypeManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	/**
	 * Likewise keeps existing manual input windows and returns the new one to the caller.
	 */
	public ManualInputManager openManualInputManager() {
		ManualInputManager iframe = new ManualInputManager();
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		return iframe;
	}

	public void openBookingManager() {
		BookingManager iframe = new BookingManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openBoxAssignManager() {
		BoxAssignManager iframe = new BoxAssignManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	/**
	 * Opens an additional remote display window each call without closing others, and returns it.
	 */
	public RemoteExportManager openRemoteExportManager() {
		RemoteExportManager iframe = new RemoteExportManager();
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		return iframe;
	}

	public void openIMResultManager() {
		IMResultManager iframe = new IMResultManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openPlausiManager() {
		PlausiManager iframe = new PlausiManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openSearchManager() {
		SearchManager iframe = new SearchManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}
	
	public void openStatisticManager() {
		StatisticManager iframe = new StatisticManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openResultManager() {
		ResultManager iframe = new ResultManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}
	
	public void openMXResultManager() {
		MXResultManager iframe = new MXResultManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}
	
	public void openTimeSumResultManager() {
		TimeSumResultManager iframe = new TimeSumResultManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}	
	
	public void openBulkResultExportManager() {
		BulkResultExportManager iframe = new BulkResultExportManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}	
	
	/**
	 * Opens another single-lap window without closing existing ones and returns it; both the quick
	 * bar button and the menu item reach it.
	 */
	public PartyLapManager openPartyLapsManager() {
		PartyLapManager iframe = new PartyLapManager();
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		return iframe;
	}

	public void openTransponderPrintManager() {
		TransponderPrintManager iframe = new TransponderPrintManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openPenaltyManager() {
		PenaltyManager iframe = new PenaltyManager();	
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}

	public void openSQLManager() {
		SQLManager iframe = new SQLManager();
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}
	
	/**
	 * Same sequence as the other open methods, with debug log lines before and after building the
	 * help frame.
	 */
	public void openHelp() {
		logger.debug("openHelp() called");
		HelpManager iframe = new HelpManager();	
		logger.debug("iframe created");
		main.closeManager(iframe.getClass());
		iframe.createForm();
		main.getDesktopPane().add(iframe);
		iframe.toFront();
		try { iframe.setSelected(true); }
		catch (PropertyVetoException e) {}
		iframe = null;
	}
	
	/**
	 * Leaves shutdown to Main; this class only forwards the request.
	 */
	public void Exit() {
		main.Exit();
	}

    /**
     * Clock loop. Each pass formats one Date for both panels so date and time agree, then sleeps
     * 200 ms. An InterruptedException just leads to the loop condition being checked again. Other
     * exceptions are logged at debug level and the loop goes on. isRunning is cleared only when
     * the loop ends.
     */
    public void run() {
		isRunning = true;
		while (isRunning && !doCancel) {
			try {
				Date date = new Date();
				datePanel.setText(Format.formatDate(date));
				timePanel.setText(Format.formatTime(date));
				date = null;
				// Skips the sleep when cancel was requested during the update, so the loop exits
				// on its next check without an extra 200 ms delay.
				if (!doCancel) { Thread.sleep(sleepingTime); }

			} catch (InterruptedException ie) {
			} catch (Exception e) {
				logger.debug("Fehler in Datumsaktualisierung", e);
			}
		}
		isRunning = false;
	}

	/**
	 * Stops the clock thread in two steps. It sets doCancel and, if the loop is still running,
	 * waits 201 ms (200 + 1) so a normal pass can notice the flag and exit. If the thread is still
	 * running after that wait, the method clears isRunning and interrupts a sleep that may be in
	 * progress; run then exits at its next loop check.
	 */
	public void stopDateThread() {
		doCancel = true;
		if (isRunning) { try { Thread.sleep(sleepingTime +1); } catch (InterruptedException ie) {} }
		if (isRunning) {
			isRunning=false;
			this.thread.interrupt();
		}
		thread = null;
		// isRunning is false on both paths by this point, so this message is logged on every call
		// where logging at debug level is enabled.
		if (!isRunning) { logger.debug("DateThread is stopped."); }
	}

	
	/**
	 * Flips the root logger between DEBUG and INFO, stores the new state as DebugLevel in the
	 * configuration and saves it. It then relabels the toggle item and shows a confirmation
	 * dialog. debugMenuItem must already exist, so createMenu has to run before this is called.
	 */
	public void switchDebugMode() {

		if (Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
			// Logged before the level is lowered, so the message is still written at DEBUG.
			logger.debug("Debug switched off");
			Logger.getRootLogger().setLevel(Level.INFO);
			globals.getConfig().setProperty("DebugLevel", "false");
			globals.getConfig().saveConfig();
			debugMenuItem.setText("Debug einschalten");			
				JOptionPane.showMessageDialog(this, "Debugmodus wurde deaktiviert", "Debugmodus", JOptionPane.INFORMATION_MESSAGE);
		}
		else {
			Logger.getRootLogger().setLevel(Level.DEBUG);
			globals.getConfig().setProperty("DebugLevel", "true");
			globals.getConfig().saveConfig();
			debugMenuItem.setText("Debug ausschalten");
			// Logged after the level is raised, for the same reason: at INFO this debug message
			// would be dropped.
			logger.debug("Debug switched on");
			JOptionPane.showMessageDialog(this, "Debugmodus wurde aktiviert. Logdatei: ./log/jexa.log", "Debugmodus", JOptionPane.INFORMATION_MESSAGE);
		}
 	}
	
}
