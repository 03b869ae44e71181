package gui.manager;

import data.ManualBooking;
import data.Race;
import data.Team;
import data.TerminalBooking;

import gui.Layout;
import gui.dialog.BookingExport;
import gui.dialog.DefaultImport;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.list.ListNavigator;
import gui.element.list.ManualBookingList;
import gui.element.list.TerminalBookingList;
import gui.element.list.common.JxTableParameter;

import importing.BookingImporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import projet.util.TabbedPane.JMyTabbedPane;

import util.Config;

/**
 * This class contains the control of the booking manager.
 * The control handles creating the form and include lists.
 * 
 */
public class BookingManager  extends Manager {
	public static final String ACTION						= "BookingManager";

	private JLabel manualInfo = null;
	private JLabel terminalInfo = null;
	
	private ManualBookingList			manualBookingList			= null;
	private TerminalBookingList		terminalBookingList		= null;
	
	private JMyTabbedPane 				bookingTab;
	
	private final String manualTitle 	= "Manuell";
	private final String terminalTitle 	= "Terminal";
	
	public static final String MANUAL_BOOKING_TAB_POS_NAME 	= "ManualBookingTabPos";
	public static final String TERMINAL_BOOKING_TAB_POS_NAME 	= "TerminalBookingTabPos";
	public static final String ACTIVE_BOOKING_TAB_POS_NAME 	= "BookingActiveTabPos";
	
	private JLabel			filterLabel							= new JLabel("Aktiver Filter: ");

	
	/**
	 * The constructor sets the title and some formattings
	 */
	public BookingManager() {
		super("Buchungen");
		// Registers this window globally; dispose clears the reference again.
		globals.setBookingManager(this);
		setMinimumSize(new Dimension(595, 200)); 
		
		defaultPosX 	= 30;
		defaultPosY 	= 60;
		defaultWidth 	= 595;
		defaultHeight 	= 530;
	}

	/**
	 * Implementation of the method from superclass <code>Manager</code>
	 * Creation of the form for booking manager.
	 */
	public void createForm() {
		setPosition();
		
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0,0));

		final JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout());			
		formPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
								BorderFactory.createEmptyBorder(10,5,5,5),
								BorderFactory.createEtchedBorder()),
								BorderFactory.createEmptyBorder(10,10,10,10)));
		
		bookingTab = new JMyTabbedPane(true);

		final Config config = globals.getConfig();

		// Manual comes first only when the stored positions are exactly 0 and 1; every other
		// stored combination puts Terminal first.
		if (config.getIntegerProperty(MANUAL_BOOKING_TAB_POS_NAME) == 0 && 
				config.getIntegerProperty(TERMINAL_BOOKING_TAB_POS_NAME) == 1) {
			bookingTab.addTab(manualTitle, buildManualPanel());
			bookingTab.addTab(terminalTitle, buildTerminalPanel());
		} else {
			bookingTab.addTab(terminalTitle, buildTerminalPanel());
			bookingTab.addTab(manualTitle, buildManualPanel());
		}
		// ChangeListener to stateChanged events
		bookingTab.addChangeListener(
			new ChangeListener() {
				// Fires on every change of the selected tab, including the restore below, because
				// this listener is attached before it.
				public void stateChanged(final ChangeEvent e) {
					logger.debug("stateChanged() called");

					//set parameter for selected tab
					requeryActiveList();
					setFilterLabel();
					
					//Save sequence of tabs
					final Config config = globals.getConfig();
					// Positions are read back by title, so the stored order follows the order the
					// pane currently shows; a property is written only when it differs.
					for (int i=0; i<bookingTab.getTabCount(); i++) {
						if (bookingTab.getTitleAt(i).equals(manualTitle) && 
								config.getIntegerProperty(MANUAL_BOOKING_TAB_POS_NAME) != i) {
							config.setProperty(MANUAL_BOOKING_TAB_POS_NAME, "" + i);
						}
						if (bookingTab.getTitleAt(i).equals(terminalTitle) && 
								config.getIntegerProperty(TERMINAL_BOOKING_TAB_POS_NAME) != i) {
							config.setProperty(TERMINAL_BOOKING_TAB_POS_NAME, "" + i);
						}
					}
					config.setProperty(ACTIVE_BOOKING_TAB_POS_NAME, "" + bookingTab.getSelectedIndex());
					// The config is written to storage on every tab change.
					config.saveConfig();
				}
			}
		);
		// Restoring a different tab already requeries and saves through the listener; any stored
		// value other than -1 must be a valid tab index, or JTabbedPane throws.
		if (config.getIntegerProperty(ACTIVE_BOOKING_TAB_POS_NAME) != -1) {
			bookingTab.setSelectedIndex(config.getIntegerProperty(ACTIVE_BOOKING_TAB_POS_NAME));
		}
		// Requeries even when the restored tab did not change, since no change event fires then.
		requeryActiveList();
		formPanel.add(bookingTab,BorderLayout.CENTER);
		
		setFilterLabel();
		filterLabel.addMouseListener(new MouseAdapter() {
			 public void mousePressed(MouseEvent me) {
			 // Only a left double-click opens the filter of the list on the active tab.
			 if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2) {
			// These literals must stay equal to manualTitle and terminalTitle, or no list is
			// matched.
			if(bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals("Manuell")){
				manualBookingList.filter();
				}	
			if(bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals("Terminal")){
				terminalBookingList.filter();
				}	   
			  }				

			 }
		});
		
		formPanel.add(filterLabel,BorderLayout.NORTH);
		
		mainPanel.add(formPanel,BorderLayout.CENTER);
		
		// ButtonPanel
		final JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		// ImportButton
		final JxButton importButton = new JxButton("Importieren");
		importButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						handleImport();
					}
				}
		);
		buttonPanel.add(importButton);
		// ExportButton
		final JxButton exportButton = new JxButton("Exportieren");
		exportButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						handleExport();
					}
				}
		);
		buttonPanel.add(exportButton);
		// Hilfebutton
		final JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		// Cancel
		final JxButton closeButton = new JxButton("Schließen");
		closeButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					handleCancel();
				}
			}
		);
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
		this.add(mainPanel);
		this.setVisible(true);
	}

	
	/** 
	 * This method forces the active list to requery.
	 */
	private void requeryActiveList() {
		
		// Only the list on the active tab is loaded; the other one is requeried when its tab is
		// selected.
		if(bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals("Manuell")){
		final Config config = globals.getConfig();
		// The filter value is read from the config each time, so the list and the filter label
		// show the same value.
		final JxTableParameter parameter = JxTableParameter.createSimple(config.getProperty("ManualBookingFilterTeamNumber"));
		manualBookingList.setParameter(parameter);
		manualBookingList.requery();	
		}
		
		if(bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals("Terminal")){
			final Config config = globals.getConfig();
			JxTableParameter parameter = JxTableParameter.createSimple(config.getProperty("TerminalBookingFilterTransponderNumber"));
			terminalBookingList.setParameter(parameter);
			terminalBookingList.requery();	
			}
	}
	
	/**
	 * This methods handles creating of panel that contains the
	 * manual booking list.
	 * 
	 * @return
	 * 			<code>JPanel</code> contains manual booking list
	 */
	private JPanel buildManualPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1,1));
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		final JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout(0,5));
		listPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
		
		try {
			final ListNavigator navigation = new ListNavigator();
			// If construction fails, the error is shown and the panel is still returned, but the
			// list field and info label stay null.
			manualBookingList = new ManualBookingList(navigation);
			manualBookingList.getSelectionModel().addListSelectionListener(new ManualSelectionListener());
			navigation.addScrollPane();
			listPanel.add(navigation, BorderLayout.CENTER);
			// A single space keeps the label one line tall while it has no info.
			manualInfo = new JLabel(" ");
			listPanel.add(manualInfo, BorderLayout.SOUTH);
		}
		catch (final Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Manualliste", JOptionPane.ERROR_MESSAGE);
		}
		
		panel.add(listPanel);
		return panel;
	}

	/**
	 * This methods handles creating of panel that contains the
	 * terminal booking list.
	 * 
	 * @return
	 * 			<code>JPanel</code> contains terminal booking list
	 */
	private JPanel buildTerminalPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1,1));
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		final JPanel listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout(0,5));
		listPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
		
		try {
			final ListNavigator navigation = new ListNavigator();
			terminalBookingList = new TerminalBookingList(navigation);
			terminalBookingList.getSelectionModel().addListSelectionListener(new TerminalSelectionListener());
			navigation.addScrollPane();
			listPanel.add(navigation, BorderLayout.CENTER);
			terminalInfo = new JLabel(" ");
			listPanel.add(terminalInfo, BorderLayout.SOUTH);
		}
		catch (final Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Terminalliste", JOptionPane.ERROR_MESSAGE);
		}
		
		panel.add(listPanel);
		return panel;
	}
	
	/**
	 * This method closes the manager window on 
	 * clicking the close-button.
	 */
	public void handleCancel() {
		this.dispose();
	}
	
	/**
	 * This method handles importing of bookings via an 
	 * instance of class <code>DefaultImport</code>
	 * Requery Manual and Terminal list after import.
	 */
	public void handleImport() {
		new DefaultImport(new BookingImporter(), "Buchungen importieren");
		try {
			// Both lists requery, whichever tab is active.
			manualBookingList.requery();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Manualliste", JOptionPane.ERROR_MESSAGE);
		}
		try {
			terminalBookingList.requery();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Terminalliste", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * This method handles exporting of bookings via an 
	 * instance of class <code>BookingExport</code>
	 */
	public void handleExport() {
		new BookingExport();
	}
	
	
	/**
	 * Before disposing set reference of booking manager
	 *  to null. 
	 */
	public void dispose() {
		// Cleared first, so the global reference is gone before the window is torn down; a newer
		// window that has already registered itself keeps its reference.
		if (globals.getBookingManager() == this)
			globals.setBookingManager(null);
		super.dispose();
	}
	
	/**
	 * This method sets the informations for filtered booking list.
	 */
	public void setFilterLabel(){
		final Config config = globals.getConfig();
		// Only the active tab's filter is shown.
		if(bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals("Manuell")){
			filterLabel.setText("Aktiver Filter: "+ config.getProperty("ManualBookingFilterTeamNumber"));
		}
		if(bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals("Terminal")){
			filterLabel.setText("Aktiver Filter: "+ config.getProperty("TerminalBookingFilterTransponderNumber"));
		}
		// Only an empty filter value leaves the bare prefix, shown in black; any other value,
		// including a null property rendered as "null", shows red.
		if(filterLabel.getText().equals("Aktiver Filter: ")){			
			filterLabel.setForeground(Color.BLACK);
		}else{
			filterLabel.setForeground(Layout.COLOR_RED);
		}	
	}
	
	/**
	 * Class ManualSelectionListener
	 * 
	 * This is the listener that listens for selections in manual booking list.
	 * 
	 */
	private class ManualSelectionListener implements ListSelectionListener
	{
		
		/**
		 * This method is the handler, when the position in manualBookingList
		 * changes. The complete manualInfo will be fill up with the race and
		 * team informations.
		 * 
		 */
		public void valueChanged(final ListSelectionEvent e) {
			// Intermediate events while the selection is still changing are skipped, so the lookup
			// runs once per final selection.
			if (e.getValueIsAdjusting() == false) {
				// The booking id is read from column 0 of the selected row.
				final int bookingID = manualBookingList.getIntegerValueAt(manualBookingList.getSelectedRow(), 0);
				try {
					final ManualBooking booking = new ManualBooking(bookingID);
					// The race is resolved from the booking time, and the team from the booking
					// token within that race.
					final Race race = new Race(booking.getBookingTime());
					// Manual tokens are parsed as integers; a non-numeric token throws and clears
					// the label through the catch.
					final Team team = new Team(Integer.parseInt(booking.getToken()), race.getRaceID());
					manualInfo.setText("Lauf: " + race.getRaceNumber() + 
											 " | Start-Nr.: " + team.getTeamNumber() + 
											 " | " + team.getPartyName() + 
											 " | " + team.getTeamName());
				}
				catch (final Exception e1) {
					// Any failure while loading booking, race or team clears the info line instead
					// of showing partial data.
					manualInfo.setText(" ");
				}
			}
		}
	}
	/**
	 * Class TerminalSelectionListener
	 * 
	 * This is the listener that listens for selections in terminal booking list.
	 * 
	 */
	private class TerminalSelectionListener implements ListSelectionListener
	{
		/**
		 * This method is the handler, when the position in terminalBookingList
		 * changes. The complete terminalInfo will be fill up with the race and
		 * team informations.
		 * 
		 */
		public void valueChanged(final ListSelectionEvent e) {
			if (e.getValueIsAdjusting() == false) {
				final int bookingID = terminalBookingList.getIntegerValueAt(terminalBookingList.getSelectedRow(), 0);
				try {
					final TerminalBooking booking = new TerminalBooking(bookingID);
					logger.debug(booking.getBookingTime());
					final Race race = new Race(booking.getBookingTime());
					// Unlike the manual list, the terminal token is passed to Team as is.
					final Team team = new Team(booking.getToken(), race.getRaceID());
					terminalInfo.setText("Lauf: " + race.getRaceNumber() + 
											   " | Start-Nr.: " + team.getTeamNumber() + 
											   " | " + team.getPartyName() + 
											   " | " + team.getTeamName());
				}
				catch (final Exception e1) {
					// Same reset as for manual bookings when any lookup fails.
					terminalInfo.setText(" ");
				}
			}
		}
	}
}
