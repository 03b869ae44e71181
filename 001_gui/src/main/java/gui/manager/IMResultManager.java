/*
 * Shows the running race's intermediate standings in a window built by createForm and refreshed by
 * a background worker. The worker in run calls handleRefresh on the Swing event thread every
 * sleepTime milliseconds; handleRefresh reloads race and event through the shared Laps instance,
 * requeries the current IMResultList and updates the header labels and finish tab. The Gesamt and
 * Klasse tabs each hold a table of one type, chosen by the race's default result mode or the mode
 * combo box, and switching tabs changes viewMode, currentResultList and the interval. handleHalt
 * and dispose stop the worker through isHalt and an interrupt.
 */
package gui.manager;

import data.Event;
import data.Laps;
import data.Race;

import gui.element.button.JxButton;
import gui.element.button.JxToggleButton;
import gui.element.combobox.ResultModeComboBox;
import gui.element.list.IMFastestLapResultList;
import gui.element.list.IMMixedResultList;
import gui.element.list.IMRaceResultList;
import gui.element.list.IMResultList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import projet.util.TabbedPane.JMyTabbedPane;

/**
 * This manager shows the intermediate results.<br>
 * It uses the IMResultList classes and the Laps class for the lap times.
 */
public class IMResultManager extends Manager implements Runnable {
	public final static String ACTION = "IMResultManager";

	public final static String CYCLE_TIME_NAME = "Zykluszeit: ";
	public final static String PROCESS_TIME_NAME = "Rechenzeit: ";
	
	public final static String TAB_TITLE_CLASS = "Klasse";
	public final static String TAB_TITLE_ALL = "Gesamt";
	public final static String TAB_FINISH = "Zielinfo";
	
	/**
	 * Values of viewMode: MODE_ALL pairs with the Gesamt table and an empty team class, MODE_CLASS
	 * with the Klasse table and a team class.
	 */
	public final static int MODE_ALL = 0;
	public final static int MODE_CLASS = 1;
		
	/**
	 * Worker sleep times in milliseconds: 10 s on the Klasse tab, 5 s otherwise.
	 */
	public final static int SLEEP_TIME_CLASS = 10000;
	public final static int SLEEP_TIME_ALL = 5000;
	
	private JMyTabbedPane resultTab;
	private JTextField msgInput = new JTextField(30);
	private JLabel eventTitleLabel = new JLabel();
	private JLabel raceNumberLabel = new JLabel();
	private JLabel raceStartDateLabel = new JLabel();
	private JLabel raceStartTimeLabel = new JLabel();
	private JLabel raceEndDateLabel = new JLabel();
	private JLabel raceEndTimeLabel = new JLabel();
	private JLabel raceTimeLabel = new JLabel("00:00:00,000");
	private JLabel cycleTimeLabel = new JLabel(CYCLE_TIME_NAME + " s");
	private JLabel processTimeLabel = new JLabel(PROCESS_TIME_NAME + "0 ms");
	private Laps laps;
	private Event event;
	private Race race;
	private ResultModeComboBox resultModeComboBox;

	private JPanel resultAllPane = new JPanel();
	private JPanel resultClassPane = new JPanel();
	private JPanel finishPane = new JPanel();

	/**
	 * Replaced, not updated, whenever the result mode changes, after which currentResultList is
	 * pointed at the matching new one.
	 */
	private IMResultList resultAllTable;
	private IMResultList resultClassTable;

	private JScrollPane resultAllTableScrollPane;
	private JScrollPane resultClassTableScrollPane;

	/**
	 * Points at resultAllTable or resultClassTable; handleRefresh requeries only this one, and the
	 * other is refreshed when its tab is selected.
	 */
	private IMResultList currentResultList;
	
	/**
	 * Written on the event thread and read by the worker loop, hence volatile; a worker keeps
	 * looping only while it is the thread stored here.
	 */
	private volatile Thread thread;
	private volatile boolean isHalt = false;
	private long sleepTime = SLEEP_TIME_ALL;
	private int viewMode = 0;
	
	/**
	 * Written as parameter 1 of the current list on each refresh; kept empty while in MODE_ALL.
	 */
	private String currentTeamClass = "";
	
	
	/**
	 * Constructor which init the manager.
	 */
	public IMResultManager() {
		super("Zwischenstand");

		this.setMinimumSize(new Dimension(512, 200));
		
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 815;
		defaultHeight = 600;
	}

	
	/**
	 * This method creates the result form.
	 */	
	public void createForm() {
		// set the position of this form
		setPosition();
		
		msgInput.setEditable(false);
		
		JPanel contentPanel = new JPanel();  // main panel

		contentPanel.setLayout(new BorderLayout(0, 5));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		 
		JPanel topPanel = new JPanel(); // panel with info stuff
		topPanel.setLayout(new BorderLayout());
		
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(BorderFactory.createEmptyBorder(-10, -10, 0, 0));
		infoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		
		eventTitleLabel.setPreferredSize(new Dimension(300, 16)); 
		infoPanel.add(eventTitleLabel);
		
		infoPanel.add(new JLabel("Lauf:"));
		infoPanel.add(raceNumberLabel);
		raceNumberLabel.setPreferredSize(new Dimension(10, 16));
		
		infoPanel.add(new JLabel("Start:"));
		infoPanel.add(raceStartDateLabel);
		infoPanel.add(raceStartTimeLabel);
	
		headerPanel.add(infoPanel, BorderLayout.NORTH);

		JPanel cyclePanel = new JPanel();
		cyclePanel.setBorder(BorderFactory.createEmptyBorder(-10, -10, 0, 0));
		cyclePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		cycleTimeLabel.setFont(new Font("Arial", Font.ITALIC, 10));
		processTimeLabel.setFont(new Font("Arial", Font.ITALIC, 10));
		cycleTimeLabel.setPreferredSize(new Dimension(150, 16)); 
		processTimeLabel.setPreferredSize(new Dimension(198, 16));

		cyclePanel.add(processTimeLabel);
				cyclePanel.add(cycleTimeLabel);
		cyclePanel.add(new JLabel("Ende:"));
		cyclePanel.add(raceEndDateLabel);
		cyclePanel.add(raceEndTimeLabel);
		
		headerPanel.add(cyclePanel, BorderLayout.CENTER);
		
		topPanel.add(headerPanel, BorderLayout.CENTER);

		JPanel raceTimePanel = new JPanel();
		raceTimePanel.setLayout(new BorderLayout());

		raceTimePanel.add(new JLabel("Stand nach:"), BorderLayout.NORTH);
		raceTimeLabel.setFont(new Font("Arial", Font.BOLD, 27));
		raceTimePanel.add(raceTimeLabel, BorderLayout.CENTER);

		resultModeComboBox = new ResultModeComboBox();
		resultModeComboBox.setMixedModeEnabled(this.globals.getConfig().getBooleanProperty("MixedResultModeEnabled"));
		// On a mode change both tables are rebuilt as FASTEST_LAP, MIXED or race lists with the
		// race ID as parameter, swapped into their panes, and the one matching viewMode is
		// requeried.
		resultModeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// A NullPointerException anywhere below is swallowed, so the rebuild simply stops
				// at the step that failed.
				try {
					String value = resultModeComboBox.getSelectedItem().getValue();
	
					// create the result table
					if(value.equals("FASTEST_LAP")) {
						resultAllTable = new IMFastestLapResultList();
						resultClassTable = new IMFastestLapResultList();
					} else if(value.equals("MIXED")) {
						resultAllTable = new IMMixedResultList();
						resultClassTable = new IMMixedResultList();
					} else {
						resultAllTable = new IMRaceResultList();
						resultClassTable = new IMRaceResultList();
					}
	
					resultAllTable.setParameter(JxTableParameter.createSimple(race.getRaceID()));
					resultClassTable.setParameter(JxTableParameter.createSimple(race.getRaceID()));

					// move on to the next team class
					currentTeamClass = race.getNextTeamClass(currentTeamClass);
									
					// Parameter 1 of the class table carries the team class, the same slot
					// handleRefresh writes.
					resultClassTable.getParameter().setValue(1, currentTeamClass);
					
					// Removing the old scroll pane takes the old table with it; the new table is
					// added and at once moved into a fresh JScrollPane, so the pane ends holding
					// only that scroll pane.
					resultAllPane.remove(resultAllTableScrollPane);
					resultAllPane.remove(resultAllTable);
					resultAllPane.add(resultAllTable, BorderLayout.CENTER);
					resultAllTableScrollPane = new JScrollPane(resultAllTable);
					resultAllPane.add(resultAllTableScrollPane);
					
					resultClassPane.remove(resultClassTableScrollPane);
					resultClassPane.remove(resultClassTable);
					resultClassPane.add(resultClassTable, BorderLayout.CENTER);
					resultClassTableScrollPane = new JScrollPane(resultClassTable);
					resultClassPane.add(resultClassTableScrollPane);
	
					if(viewMode == MODE_ALL) {
						currentResultList = resultAllTable;
					} else if(viewMode == MODE_CLASS) {
						currentResultList = resultClassTable;
					}
					
					currentResultList.requery();
				} catch(NullPointerException e) {}
			
			}
		});
		
		raceTimePanel.add(resultModeComboBox, BorderLayout.SOUTH);

		topPanel.add(raceTimePanel, BorderLayout.EAST);
		
		contentPanel.add(topPanel, BorderLayout.NORTH);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 1));
		
		// If Laps cannot be obtained laps stays null and later refreshes fail inside their own
		// catches. The refresh that follows runs before resultTab and the tables exist:
		// handleFinishTab returns at once and the table requery fails quietly, so it only loads
		// race data and labels.
		try {
			// init the laps instance
			laps = globals.getIMResultLaps();
		} catch(Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(IMResultManager.this, e.getMessage(), "Fehler im Zwischenstand", JOptionPane.ERROR_MESSAGE);
		}

		// now get first data from laps engine
		handleRefresh();

		// create the tab panel
		resultTab = new JMyTabbedPane(false);
		// Selecting Klasse switches to class mode with the 10 s cycle; any other title, Zielinfo
		// included, switches to all mode with 5 s. Either way handleRefresh runs at once so the
		// new table fills without waiting for the worker.
		resultTab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The mode is keyed on the tab title, so TAB_TITLE_CLASS must match the title used
				// in addTab.
				final String currentTitle = resultTab.getTitleAt(resultTab.getSelectedIndex());
				
				if(currentTitle.equals(TAB_TITLE_CLASS)) {
					viewMode = MODE_CLASS;
					currentResultList = resultClassTable;
					sleepTime = SLEEP_TIME_CLASS;
					
					// force an immediate refresh
					handleRefresh();
				} else {
					viewMode = MODE_ALL;
					currentResultList = resultAllTable;
					sleepTime = SLEEP_TIME_ALL;

					// force an immediate refresh
					handleRefresh();
				}
			}
		});

		// create result table and init it
		resultAllPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		resultAllPane.setLayout(new GridLayout(1, 1));

		// detect current race and get the defaultResultMode for this race
		int raceID = 0;
		
		// Any failure reading the race leaves race null, which keeps raceID at 0 and skips setting
		// the combo box.
		try { race = laps.getRace(); } catch(Exception e) { race = null; }

		if(race != null) {
			raceID = race.getRaceID();
			resultModeComboBox.setValue(race.getDefaultResultMode());
		}
		
		// With race null the first call throws, the catch shows the error and the Gesamt tab is
		// added without a table; otherwise FASTEST_LAP and MIXED pick their list types and any
		// other mode gets a race list.
		try {
			if(race.getDefaultResultMode().equals("FASTEST_LAP")) {
				resultAllTable = new IMFastestLapResultList();
			} else if(race.getDefaultResultMode().equals("MIXED")) {
				resultAllTable = new IMMixedResultList();
			} else {
				resultAllTable = new IMRaceResultList();
			}
			
			resultAllTable.setParameter(JxTableParameter.createSimple(raceID));
			resultAllTable.requery();
			resultAllPane.add(resultAllTable);
			resultAllTableScrollPane = new JScrollPane(resultAllTable);
			resultAllPane.add(resultAllTableScrollPane);
			// Gesamt is the tab added first, matching the initial viewMode of MODE_ALL.
			currentResultList = resultAllTable;
		} catch(Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(IMResultManager.this, e.getMessage(), "Fehler im Zwischenstand", JOptionPane.ERROR_MESSAGE);
		}
		
		// add result table to the tab panel
		resultTab.addTab(TAB_TITLE_ALL, resultAllPane);

		// create result table and init it
		resultClassPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		resultClassPane.setLayout(new GridLayout(1, 1));

		// Same choice as for the Gesamt table; this one becomes current only when the Klasse tab
		// is selected.
		try {
			if(race.getDefaultResultMode().equals("FASTEST_LAP")) {
				resultClassTable = new IMFastestLapResultList();
			} else if(race.getDefaultResultMode().equals("MIXED")) {
				resultClassTable = new IMMixedResultList();
			} else {
				resultClassTable = new IMRaceResultList();
			}

			resultClassTable.setParameter(JxTableParameter.createSimple(raceID));
			resultClassTable.requery();
			resultClassPane.add(resultClassTable);
			resultClassTableScrollPane = new JScrollPane(resultClassTable);
			resultClassPane.add(resultClassTableScrollPane);
		} catch(Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(IMResultManager.this, e.getMessage(), "Fehler im Zwischenstand", JOptionPane.ERROR_MESSAGE);
		}

		// add result table to the tab panel
		resultTab.addTab(TAB_TITLE_CLASS, resultClassPane);

		// Adds the Zielinfo tab right away if the leader had already finished when the window
		// opened.
		handleFinishTab();
		
		mainPanel.add(resultTab);
		contentPanel.add(mainPanel, BorderLayout.CENTER);
		
		JPanel bottomPanel = new JPanel();  // panel with button stuff
		bottomPanel.setLayout(new BorderLayout());

		msgInput.setBackground(null);
		msgInput.setFont(new Font("Arial", Font.BOLD, 12));
		msgInput.setMargin(new Insets(0, 2, 0, 2));
		bottomPanel.add(msgInput, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, -3));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 0));

		JxButton buttonRemoteExport = new JxButton("Fernanzeige");
		buttonRemoteExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				IMResultManager.this.globals.getMainMenu().openRemoteExportManager();
			}
		});
		buttonPanel.add(buttonRemoteExport);


		JxButton buttonClearCache = new JxButton("Cache leeren");
		buttonClearCache.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleClearCache();
			}
		});
		buttonPanel.add(buttonClearCache);

		JxButton buttonRefresh = new JxButton("Aktualisieren");
		buttonRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleRefresh();
			}
		});
		buttonPanel.add(buttonRefresh);

		JxToggleButton holdButton = new JxToggleButton("Halt");
		holdButton.setFont(buttonRefresh.getFont());
		holdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleHalt();
			}
		});
		buttonPanel.add(buttonRefresh);
		buttonPanel.add(holdButton);

		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		
		JxButton cancelBotton = new JxButton("Schließen");
		cancelBotton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		buttonPanel.add(cancelBotton);
		
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);
		
		this.add(contentPanel);
		setVisible(true);
		pack();
		
		repaint();
		
		// The worker starts last, once the tables and tabs it refreshes exist.
		thread = new Thread(this);
		thread.start();
	}
	
	
	/**
	 * Toggles the automatic refresh.
	 */
	public void handleHalt() {
		// Halting interrupts the worker's sleep so run sees isHalt and ends; resuming stores the
		// new Thread before starting it, because run loops only while it is the stored thread, and
		// refreshes immediately instead of waiting a full cycle.
		isHalt = !isHalt;
		
		if(isHalt) {
			thread.interrupt();
		} else {
			thread = new Thread(this);
			handleRefresh();
			thread.start();
		}
	}
	

	/**
	 * on button cancel action.
	 */
	public void handleCancel() {
		dispose();
	}


	/**
	 * Disposing current form.
	 */
	public void dispose() {
		// isHalt is set before the interrupt so the woken worker leaves its loop instead of
		// sleeping again; clearing thread also fails the loop's identity check.
		isHalt = true;
		thread.interrupt();
		thread = null;

		logger.debug("Zwischenstand geschlossen");
		super.dispose();
	}


	public void handleClearCache() {
		try {
			// Nothing is reset unless the user confirms with OK.
			int check = javax.swing.JOptionPane.showConfirmDialog(
				getRootPane(), "Die Funktion löscht alle bisher berechneten Rundenzeiten und fordert deren Neuberechnung an.\nBitte setzen Sie diese Funktion sparsam ein, da die Datenbank-Performance beeinträchtigt werden kann.", "Achtung", JOptionPane.OK_CANCEL_OPTION);
	
			if(check == JOptionPane.OK_OPTION) {
				// resetAllLastBookings runs before the lap table is truncated; any failure is
				// logged and shown in an error dialog.
				globals.resetAllLastBookings(true, true);
				Laps.truncateLaps();
			}
		} catch(Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(IMResultManager.this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}


	public void handleRefresh() {
		try {
			// Start of the span shown in processTimeLabel, covering loading, the requery and the
			// finish tab.
			final long start = new Date().getTime();
			long process;
			
			// Without a current race an empty Race is used and the exception message goes to
			// msgInput; a NullPointerException is ignored and other exceptions are printed,
			// leaving race and event as they were.
			try {
				laps.fillLaps();
				race = laps.getRace();
				event = new Event(race.getEventID());
			} catch(Laps.NoCurrentRaceException nre) {
				// we have no current race -> create new race instance
				race = new Race();
				msgInput.setText(nre.getMessage());
			} catch(NullPointerException npe) {
			} catch(Exception e) {
				e.printStackTrace();
			}
					
			try {
				// In class mode each refresh, from the worker or a button, replaces
				// currentTeamClass with race.getNextTeamClass of the previous value; all mode
				// passes the empty string.
				if(viewMode == MODE_CLASS) {
					currentTeamClass = race.getNextTeamClass(currentTeamClass);
				} else {
					currentTeamClass = "";
				}
				
				// A null currentResultList, as on the refresh before the tables exist, ends this
				// step through the empty catch.
				currentResultList.getParameter().setValue(1, currentTeamClass);
				currentResultList.requery();
			} catch(NullPointerException e) {
			}
			
			handleFinishTab();
			
			// Process time in milliseconds: a start of 1000 and an end of 1042 show "Rechenzeit:
			// 42 ms".
			process = new Date().getTime() - start;

			// show basic stuff
			eventTitleLabel.setText(event.getTitle());
			raceNumberLabel.setText(race.getRaceNumber() + "");
			raceStartDateLabel.setText(race.getStartDateDsp());
			raceStartTimeLabel.setText(race.getStartTimeDsp());
			raceEndDateLabel.setText(race.getEndDateDsp());
			raceEndTimeLabel.setText(race.getEndTimeDsp());
			
			msgInput.setText(race.getFinishedMessage());

			// show cycleTimes stuff
			processTimeLabel.setText(PROCESS_TIME_NAME + process + " ms");
			// sleepTime / 1000 is long division before rounding: 10000 shows "Zykluszeit: 10 s"
			// and 5000 shows "5 s".
			cycleTimeLabel.setText(CYCLE_TIME_NAME + Math.round((sleepTime / 1000)) + " s");
			raceTimeLabel.setText(race.getTimeElapsed());
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}

	
	/**
	 * Shows the finish tab once the race leader has finished, otherwise removes it. finishPane
	 * is only added while its tab is missing, so it never appears twice.
	 */
	public void handleFinishTab() {
		// resultTab is null until createForm builds the tabs, which covers the refresh run earlier
		// in createForm.
		if(resultTab == null) {
			return;
		}
		if(race!= null && race.isLeaderFinish()) {
			// show finish info
			if(resultTab.indexOfTab(TAB_FINISH) == -1) {
				resultTab.addTab(TAB_FINISH, finishPane);
			}
		} else {
			// remove tabbed pane
			int index = resultTab.indexOfTab(TAB_FINISH );
			
			if(index > -1) {
				resultTab.removeTabAt(index);
			}
		}
	}


	/**
	 * Worker loop that refreshes and repaints on the event thread and sleeps sleepTime until
	 * isHalt is set or another worker replaces it. Exceptions, including the InterruptedException
	 * from handleHalt or dispose, are swallowed and the loop checks isHalt again.
	 */
	public void run() {
		while(!isHalt && thread == Thread.currentThread()) {
			try {
				// invokeAndWait blocks the worker until refresh and repaint finish on the event
				// thread, so refreshes never overlap and each sleep starts after a finished
				// refresh.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						handleRefresh();
						repaint();
					}
				});
				Thread.sleep(sleepTime);
			} catch(Exception e) {};
		}
	}
}
