/*
 * Lists terminal bookings of type "TERM" in a sortable table, with an optional navigator that
 * searches the token column, a filter dialog, and single or bulk deletion. Both delete paths
 * confirm first, log and show any error, and requery afterwards.
 */
package gui.element.list;

import data.TerminalBooking;
import data.model.TerminalBookingModel;

import gui.dialog.TerminalBookingEditor;
import gui.dialog.TerminalBookingFilter;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

public class TerminalBookingList
    extends BookingList {

  /**
   * Erstellt eine neue Liste der Terminal-Buchungen
   * @throws Exception
   */
  public TerminalBookingList(ListNavigator navigator) throws Exception {
    super(navigator, TerminalBookingEditor.class);
    setBookingType("TERM");
    setJxModel(new TerminalBookingModel(globals.getDBConn()));
    // Without a navigator the list still builds, just with no search field bound.
    if (navigator != null) {
      setNavigator(navigator);
      navigator.setSearchColumn(getColumnIndex("token"));
    }
    initHeader();

    setSortable(true);
  }

  public void filter() {
    new TerminalBookingFilter(getPrimaryIntegerValue(), this);
  } // filter

  public void handleDelete() {
    try {
      if (getSelectedParameter().getSimpleInterValue() > 0) {
        // Only an explicit Yes deletes; No or closing the dialog leaves the booking in place.
        int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Diese Buchung wirklich löschen", "Achtung", JOptionPane.YES_NO_OPTION);
        if (confirm == JOptionPane.YES_OPTION) {
          TerminalBooking booking = new TerminalBooking(getSelectedParameter().getSimpleInterValue());
          booking.deleteData();
          requery();
        }
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(getRootPane(), "Fehler beim Löschen der Buchung: "+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Löscht alle Buchungen in der Liste
   */
  protected void handleDeleteAll() {
    int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Wirklich alle Terminal-Buchungen löschen?");
    if (confirm == JOptionPane.YES_OPTION) {
      for (int i = 0; i < getRowCount(); i++) {
        // Rows whose column 0 holds 0 are skipped. A failing row shows an error, and the loop goes
        // on with the next row.
        if (getIntegerValueAt(i, 0) != 0) {
          int bookingID = getIntegerValueAt(i, 0).intValue();
          try {
            TerminalBooking booking = new TerminalBooking(bookingID);
            booking.deleteData(false);
            booking = null;
          } catch (Exception e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(getRootPane(), "Fehler beim Löschen der Buchung: "+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      // The deletes made with deleteData(false) are followed by this one commit before the reload.
      globals.getDBConn().commit();
      requery();
    }
  }

  /**
   * Erstellt die Sortierreihenfolge
   */
  protected void initSortOrder() {
    setDefaultSortedColumn("booking_number", SortOrder.ASCENDING);
  }

  /**
   * Erstellt den Tabellenkopf
   */
  protected void initHeader() {
    hideColumn("booking_id");
    addPrimaryColumn("booking_id");

    getColumn("booking_number").setPreferredWidth(58);
    getColumn("booking_number").setCellRenderer(new NumberRenderer());

    getColumn("token").setPreferredWidth(200);

    getColumn("booking_time").setPreferredWidth(140);
    // Booking times show down to milliseconds, after a comma.
    getColumn("booking_time").setCellRenderer(new TimestampRenderer("yyyy-MM-dd HH:mm:ss,SSS"));

    getColumn("start_flag").setPreferredWidth(44);
    getColumn("start_flag").setCellRenderer(new CheckBoxRenderer("Y"));

    getColumn("status").setPreferredWidth(44);
    getColumn("status").setCellRenderer(new AlignCenterRenderer());

  }
}
