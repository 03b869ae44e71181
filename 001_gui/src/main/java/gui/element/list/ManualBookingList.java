package gui.element.list;

import data.ManualBooking;
import data.model.ManualBookingModel;

import gui.dialog.ManualBookingEditor;
import gui.dialog.ManualBookingFilter;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

public class ManualBookingList extends BookingList {

	/**
	 * Default Konstruktor
	 * Wird von derivierten Klassen benoetigt
	 */
	public ManualBookingList() {
		
	}	

	/* (non-Javadoc)
	 * @see gui.element.list.BookingList#initComponent()
	 */
	@Override
	public void initComponent() {

		// The base setup runs first; the model set afterwards replaces any model it assigned.
		super.initComponent();

		setBookingType("MAN");
		
		// JxModel zuweisen
		setJxModel(new ManualBookingModel(globals.getDBConn()));
		
		// Navigator zuweisen
		if (navigator != null) {
			setNavigator(navigator);
			navigator.setSearchColumn(getColumnIndex("token"));
		}
		
		// Header initialisieren
		initHeader();
		
		// Alle Spalten sortieren
		setSortable(true);
	}


	public ManualBookingList (ListNavigator navigator) throws Exception {
		super(navigator, ManualBookingEditor.class);

		// Buchungstyp setzen
		setBookingType("MAN");
		
		// JxModel zuweisen
		setJxModel(new ManualBookingModel(globals.getDBConn()));
		
		// Navigator zuweisen
		if (navigator != null) {
			setNavigator(navigator);
			navigator.setSearchColumn(getColumn("token").getModelIndex());
		}
		
		// Header initialisieren
		initHeader();
		
		// Alle Spalten sortieren
		setSortable(true);	
	}

	@Override
	public void filter() {
		new ManualBookingFilter(getPrimaryIntegerValue(), this);
	}	

	/**
	 * Einzelloeschen
	 */
	@Override
	public void handleDelete() {
		
		try {
			// Only IDs greater than zero are deleted; otherwise nothing happens and no dialog is
			// shown.
			if (getSelectedParameter().getSimpleInterValue() > 0) {
				if (JOptionPane.showConfirmDialog(getRootPane(), 
						"Diese Buchung wirklich löschen", "Achtung",
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					
					ManualBooking booking = new ManualBooking(getSelectedParameter().getSimpleInterValue());
					booking.deleteData();
					requery();

				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler beim Löschen der Buchung", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Alle Manuellen Buchungen löschen
	 */
	@Override
	protected void handleDeleteAll() {
		
		// The dialog offers yes, no and cancel; only yes starts the deletion.
		int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Wirklich alle manuellen Buchungen löschen?");
		if (confirm == JOptionPane.YES_OPTION) {

			boolean failed = false;

			// jetzt alle Zeilen abarbeiten
			for (int i = 0; i < getRowCount(); i++) {
				
				// Rows with ID 0 hold no booking and are skipped.
				if (getIntegerValueAt(i, 0) != 0) {
					
					int bookingID = getIntegerValueAt(i, 0);

					// A booking that fails to load or delete is logged and skipped, so the remaining
					// rows are still processed. All deletions are committed together after the
					// loop, and the user is told afterwards if any booking was not deleted.
					try {
						
						// Buchungsdaten einlesen
						ManualBooking booking = new ManualBooking(bookingID);
						// die Buchung loeschen
						booking.deleteData(false);
						booking = null;
						
					} catch (Exception e) {
						logger.error(e.getMessage());
						failed = true;
					}
					
					
				}
			}

			// committen
			globals.getDBConn().commit();
			
			// neuabfrage
			requery();

			if (failed) {
				JOptionPane.showMessageDialog(getRootPane(), "Einige Buchungen konnten nicht gelöscht werden.", "Fehler beim Löschen der Buchung", JOptionPane.ERROR_MESSAGE);
			}
		}

	}	

	@Override
	protected void initSortOrder() {
		// Tokens are compared as numbers, not text, so 9 sorts before 10.
		sorter.setComparator(getColumn("token").getModelIndex(), new NumericComparator());
		setDefaultSortedColumn("booking_number", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {

		hideColumn("booking_id");
		
		addPrimaryColumn("booking_id");
		
		getColumn("booking_number").setPreferredWidth(58);
		getColumn("booking_number").setCellRenderer(new NumberRenderer());

		getColumn("token").setPreferredWidth(92);
		getColumn("token").setCellRenderer(new NumberRenderer());
		
		getColumn("booking_time").setPreferredWidth(155);
		// Includes milliseconds, e.g. 2000-01-01 12:00:00,123.
		getColumn("booking_time").setCellRenderer(
				new TimestampRenderer("yyyy-MM-dd HH:mm:ss,SSS"));
		
		getColumn("start_flag").setPreferredWidth(44);
		getColumn("start_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		
		getColumn("status").setPreferredWidth(44);
		getColumn("status").setCellRenderer(new AlignCenterRenderer());
	}
	
}
