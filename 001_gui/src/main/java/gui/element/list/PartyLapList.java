/*
 * Shows the laps of one team in one race as a table that is rebuilt on every requery. The
 * constructor stores the race ID and team number, builds the first model through requery and wires
 * up a popup menu. The menu's primary key is set to the booking ID of the row last right-clicked,
 * and the menu actions and a double-click lead to requery, updateBooking or openBookingManager.
 * requery first refills the race's laps through Laps, then installs a new PartyLapListModel with
 * the current filter flag and sets column widths, hidden columns and renderers again.
 */
package gui.element.list;

import data.Booking;
import data.DefaultBooking;
import data.Laps;
import data.Race;
import data.model.PartyLapListModel;

import gui.dialog.ManualBookingEditor;
import gui.dialog.TerminalBookingEditor;
import gui.element.JxPopupMenu;
import gui.element.list.common.JxTableParameter;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import util.Config;
import util.Nvl;

/**
 * Zeigt die Runden einer Mannschaft in einem Rennen an.
 */

@SuppressWarnings("serial")
public class PartyLapList extends ListTable {
	/**
	 * raceID and teamNumber are read only when requery builds a model, so changing them through
	 * the setters has no visible effect until requery is called.
	 */
	private int raceID=0;
	private int teamNumber;
	private JMenuItem lapFilter;
	/**
	 * The menu item's text names the action its next click performs. While the filter is on, it
	 * offers to show all laps; after a toggle, it offers to hide the minimums again.
	 */
	private final String lapFilterActivateLabel="Rundenminimums ausblenden";
	private final String lapFilterDeactivateLabel="Alle Runden anzeigen";

	/**
	 * Passed to PartyLapListModel on each requery. It starts as true, so the first requery in the
	 * constructor already builds a filtered model.
	 */
	private boolean isLapFilterActive=true;

	private JxPopupMenu	menu;

	/**
	 * Default Konstruktor.
	 * 
	 * @param raceID ID des aktuellen Rennens
	 * @param teamNumber Startnummer der Mannschaft
	 */
	public PartyLapList (int raceID, int teamNumber) {
		// Parent Konstruktor implizit aufrufen

		menu = new JxPopupMenu ();
		// Both fields must be assigned before the requery call below, because requery reads them
		// to build the model.
		this.raceID = raceID;
		this.teamNumber = teamNumber;
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		requery();

		// Maus-Listener
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					// If reading column 0 of this row throws, for example when the click lands
					// below the last row, the exception is swallowed and bookingID stays 0.
					// showContextMenu then disables the booking-specific entries.
					int row = rowAtPoint(p);
					int bookingID=0;
					try {
						bookingID = getIntegerValueAt(row, 0); //BookingID
						logger.debug("BookingID: "+bookingID);
						// The table is in SINGLE_SELECTION mode, so adding this interval replaces
						// any earlier selection with the clicked row.
						addRowSelectionInterval(row, row);
					} catch (Exception ex) {/* ok */}
					menu.setPrimaryKey(bookingID);
					PartyLapList.this.showContextMenu(e.getX(), e.getY(),bookingID);
				}
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2) {
					Point p = e.getPoint();
					int row = rowAtPoint(p);
					int bookingID=0;
					try {
						bookingID = getIntegerValueAt(row, 0); //BookingID
					} catch (Exception ex) {/* ok */}
					// A double-click opens an editor only when the booking ID could be read and is
					// not 0.
					if (bookingID!=0) updateBooking(bookingID);
				}
			}
		});

		//REFRESH
		JMenuItem refresh = menu.CreateMenuItem("REFRESH", "Aktualisieren", ' ', null, null);

		menu.addSeparator();

		//UPDATE
		JMenuItem upd = menu.CreateMenuItem("UPD", "Ändern", ' ', null, null);
		JMenuItem booking = menu.CreateMenuItem("BOOKING", "Buchungen filtern", ' ', null, null);

		menu.addSeparator();

		//lapFilter
		lapFilter = menu.CreateMenuItem("LAP_FILTER", lapFilterDeactivateLabel, ' ', null, null);

		//
		// Listener
		//
		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) {
				requery();
			}
		});
		booking.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) {
				// Uses the menu's stored key, which is the booking ID of the row last
				// right-clicked, not the current table selection.
				openBookingManager(menu.getPrimaryKey());
			}
		});
		upd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) {
				updateBooking(menu.getPrimaryKey());
			}
		});
		lapFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) {
				// Flips the flag, swaps the label to the opposite action and rebuilds the model,
				// so the table always matches the label.
				if (isLapFilterActive) {
					isLapFilterActive=false;
					lapFilter.setText(lapFilterActivateLabel);
					requery();
				} else {
					isLapFilterActive=true;
					lapFilter.setText(lapFilterDeactivateLabel);
					requery();
				}
			}
		});
	}

	/**
	 * Aktuallisiert die Datentabelle.  
	 */
	public void requery() {
		// first of requery laps
		try {
			// Lap data for the whole race is refilled before the model is read. If this fails, an
			// error dialog is shown, but the model is still built from whatever data exists.
			Laps laps = new Laps("PARTY_LAP");
			laps.fillLaps(raceID);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

		try {
			// Model construction is retried once. If the retry also fails, the first exception is
			// logged and shown, and the table keeps its previous model.
			this.setModel(new PartyLapListModel(this.raceID,this.teamNumber,this.isLapFilterActive));
		} catch (Exception e) {
			try {
				this.setModel(new PartyLapListModel(this.raceID,this.teamNumber,this.isLapFilterActive));
			} catch (Exception e1) {
				logger.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}

		// Ausblenden der internen Spalten
		this.hideColumn("BOOKING_ID");

		this.getColumn("Runde").setMinWidth(40);
		this.getColumn("Runde").setMaxWidth(40);
		// Renderer
		try {
			// The START_FINISH lap profile selects the start/finish numbering. Any other profile,
			// or any exception while loading the race, falls back to SequenceRenderer(0).
			if (new Race(raceID).getLapProfile().equals("START_FINISH"))
				this.getColumn("Runde").setCellRenderer(new StartFinishSequenceRenderer());
			else
				this.getColumn("Runde").setCellRenderer(new SequenceRenderer(0));
		} catch (Exception e) {
			this.getColumn("Runde").setCellRenderer(new SequenceRenderer(0));
		}

		this.getColumn("Zeit").setMinWidth(145);
		this.getColumn("Zeit").setMaxWidth(145);
		// The timestamp is shown down to milliseconds.
		this.getColumn("Zeit").setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));

		this.getColumn("Transponder").setMinWidth(40);
		this.getColumn("Transponder").setPreferredWidth(50);

		this.getColumn("Rundenzeit").setMinWidth(80);
		this.getColumn("Rundenzeit").setMaxWidth(80);
		this.getColumn("Rundenzeit").setCellRenderer(new TimeRenderer());
		
		this.hideColumn("STATUS_FLAG");
	}

	/** 
	 * Setzt die Rennen ID
	 * 
	 * @param raceID
	 */
	public void setRaceID (int raceID){
		// Does not requery; the caller must call requery to reload the table.
		this.raceID = raceID;
	}

	/** 
	 * Liefert die Rennen ID
	 * 
	 * @return raceID Rennen ID
	 */
	public int getRaceID (){
		return this.raceID;
	}

	/** 
	 * Setzt die Startnummer
	 * 
	 * @param teamNumber Startnummer
	 */
	public void setTeamNumber (int teamNumber){
		this.teamNumber = teamNumber;
	}

	/** 
	 * Liefert die Startnummer
	 * 
	 * @return teamNumber Startnummer
	 */
	public int getTeamNumber (){
		return this.teamNumber;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private class StartFinishSequenceRenderer extends NumberRenderer {
		// The lap number for view row r is round(start + r*step). Row 0 gives round(0.5)=1, row 1
		// gives round(1.0)=1, row 2 gives round(1.5)=2 and row 3 gives round(2.0)=2, so each lap
		// number covers two consecutive rows.
		private double start=0.5,step=0.5;

		public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			String Value;
			// A cell whose value text is empty renders as blank.
			if (Nvl.nvl(value.toString(),"").isEmpty()) {
				Value="";
			} else
				try {
					// A row whose Transponder cell reads START, in any case, is shown as lap 0.
					if (Nvl.nvl(table.getValueAt(row,PartyLapList.this.getColumn("Transponder").getModelIndex()).toString(),"").equalsIgnoreCase("START"))
						Value="0";
					else
						Value=""+Math.round(start+row*step);
				} catch (NullPointerException e) {
					// If the Transponder value is null, the double start is rendered as the text
					// "0.5".
					Value=""+start;
				}
			return super.getTableCellRendererComponent(table,Value,isSelected,hasFocus,row,column);
		}
	}


	/**
	 * A booking ID of 0 disables the BOOKING and UPD entries. REFRESH and LAP_FILTER stay as they
	 * are, so they remain usable on empty space.
	 */
	private JxPopupMenu showContextMenu(int posx,int posy,int bookingID) {
		if (bookingID == 0) { //neu
			menu.disableMenuEntry("BOOKING");
			menu.disableMenuEntry("UPD");
		}else { //Bearbeiten
			menu.enableMenuEntry("BOOKING");
			menu.enableMenuEntry("UPD");
		}
		menu.setPrimaryKey(bookingID); //übernimm Schlüssel
		menu.show(this,posx,posy);
		return menu;
	}
	
	protected void updateBooking(int BookingID) {
		try {
			Booking Booking=new DefaultBooking(BookingID);
			logger.debug("BookingType: "+Booking.getBookingType());
			// Type MAN opens the manual booking editor and TERM opens the terminal editor. Any
			// other type does nothing. Errors, including a failed booking load, are shown in a
			// dialog.
			if (Booking.getBookingType().equals("MAN"))
				new ManualBookingEditor(this,JxTableParameter.createSimple(BookingID));
			else if (Booking.getBookingType().equals("TERM"))
				new TerminalBookingEditor(this,JxTableParameter.createSimple(BookingID));
		} catch (Exception ec) {
			logger.error(ec.getMessage());
			ec.printStackTrace();
			JOptionPane.showMessageDialog(this,ec.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes the booking's token into the filter property for its type and copies that type's tab
	 * position into BookingActiveTabPos. It saves the config before opening the booking manager.
	 * Bookings of any other type leave the config untouched.
	 */
	public void openBookingManager(int BookingID) {
		try {
			Booking Booking=new DefaultBooking(BookingID);
			logger.debug("BookingType: "+Booking.getBookingType());
			Config config=globals.getConfig();
			if (Booking.getBookingType().equals("MAN")) {
				config.setProperty("ManualBookingFilterTeamNumber",Booking.getToken());
				int pos=config.getIntegerProperty("ManualBookingTabPos");
				config.setProperty("BookingActiveTabPos",""+pos);
				config.saveConfig();		
				globals.getMainMenu().openBookingManager();
			} else if (Booking.getBookingType().equals("TERM")) {
				config.setProperty("TerminalBookingFilterTransponderNumber",Booking.getToken());
				int pos=config.getIntegerProperty("TerminalBookingTabPos");
				config.setProperty("BookingActiveTabPos",""+pos);
				config.saveConfig();		
				globals.getMainMenu().openBookingManager();
			}
		} catch (Exception ec) {
			logger.error(ec.getMessage());
			ec.printStackTrace();
			JOptionPane.showMessageDialog(this,ec.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
		}
	}
}
