/*
 * Shows terminal bookings for the gate of the terminal profile chosen in the combo box, with a
 * menu entry that switches between that gate's bookings and all bookings. requery derives the gate
 * from the profile and passes it to the model as a prefix pattern, and filterGate flips the mode
 * and requeries. Deletion works as in the other booking lists. Sorting is off, so rows keep the
 * model's order.
 */
package gui.element.list;

import data.TerminalBooking;
import data.model.TerminalReaderModel;

import gui.dialog.TerminalBookingEditor;
import gui.element.combobox.TerminalProfileComboBox;
import gui.element.list.common.JxTableParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import util.Nvl;

public class TerminalReaderList
    extends BookingList {

  private JMenuItem gateMenuItem;
  private TerminalProfileComboBox profileComboBox;
  /**
   * When true, the next requery restricts rows to the profile's gate.
   */
  private boolean filterGate = true;
  /**
   * Empty while all bookings are shown; otherwise holds the gate prefix used in the last query.
   */
  private String gate = "";

  public TerminalReaderList(TerminalProfileComboBox profileComboBox) throws Exception {
    super(null, TerminalBookingEditor.class);
    this.profileComboBox = profileComboBox;
    setBookingType("TERM");
    setJxModel(new TerminalReaderModel(globals.getDBConn()));

    initHeader();

    // The inherited filter entry is removed because filter() here does nothing; the gate toggle
    // takes its place.
    removeMenuItem(getMenu(), "FILTER", true);
    // This first toggle runs with an empty gate, so the list starts out filtered by gate.
    filterGate();
  }

  public void initComponent() {
    super.initComponent();
    menu.addSeparator();
    // The text is left empty here and set by filterGate on each toggle.
    gateMenuItem = menu.CreateMenuItem("GATE","",' ',null,null);
    gateMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        filterGate();
      }
    });
  }

  public void filterGate() {

    // An empty gate, meaning all bookings are shown, switches to gate filtering, and a set gate
    // switches back. The item text then names the other mode, which the next click will select.
    if (gate.isEmpty()) {
      filterGate = true;
      gateMenuItem.setText("Alle Buchungen anzeigen");
    } else {
      filterGate = false;
      gateMenuItem.setText("Buchungen nach Gate filtern");
    }
    requery();
  }

  public void filter() {
  } // filter

  public void handleDelete() {
    try {
      if (getSelectedParameter().getSimpleInterValue() > 0) {
        int confirm = JOptionPane.showConfirmDialog(getRootPane(),
                                                    "Diese Buchung wirklich löschen",
                                                    "Achtung",
                                                    JOptionPane.YES_NO_OPTION);
        if (confirm == JOptionPane.YES_OPTION) {
          TerminalBooking booking = new TerminalBooking(getSelectedParameter().getSimpleInterValue());
          booking.deleteData();
          requery();
        }
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(getRootPane(),
                                    "Fehler beim Löschen der Buchung: " + e.getMessage(), "Fehler",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Löscht alle Buchungen in der Liste
   */
  protected void handleDeleteAll() {
    int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Wirklich alle Terminal-Buchungen löschen?");
    if (confirm == JOptionPane.YES_OPTION) {
      for (int i = 0; i < getRowCount(); i++) {
        // Rows whose column 0 holds 0 are skipped. A failed row is reported and the loop
        // continues, with one commit after it.
        if (getIntegerValueAt(i, 0) != 0) {
          int bookingID = getIntegerValueAt(i, 0).intValue();
          try {
            TerminalBooking booking = new TerminalBooking(bookingID);
            booking.deleteData(false);
            booking = null;
          } catch (Exception e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(getRootPane(),
                                          "Fehler beim Löschen der Buchung: " + e.getMessage(), "Fehler",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
      globals.getDBConn().commit();
      requery();
    }
  }

  /**
   * Erstellt die Sortierreihenfolge
   */
  protected void initSortOrder() {
    setSortable(false);
  }

  public void requery() {
    // With filtering on and at least one profile registered, the gate comes from the "Gate" key of
    // the selected profile's terminal config and defaults to "A", so the parameter becomes "A%".
    // Otherwise the gate is empty and the parameter is just "%".
    if (filterGate && globals.getTerminalProfileRegister().size() > 0) {
      gate = Nvl.nvl(globals.getTerminalProfileRegister().getProfile(this.profileComboBox.getValue()).getTerminal().getConfig().
                           getProperty("Gate"),
                           "A");
    } else {
      gate = "";
    }
    setParameter(JxTableParameter.createSimple(gate + "%"));
    super.requery();
  }

  /**
   * Erstellt den Tabellenkopf
   */
  protected void initHeader() {
    hideColumn("booking_id");
    addPrimaryColumn("booking_id");

    getColumn("start_flag").setPreferredWidth(30);
    getColumn("start_flag").setCellRenderer(new CheckBoxRenderer("Y"));

    getColumn("booking_time").setMinWidth(145);
    getColumn("booking_time").setMaxWidth(145);
    getColumn("booking_time").setCellRenderer(new TimestampRenderer("yyyy-MM-dd HH:mm:ss,SSS"));

    getColumn("address").setMinWidth(30);
    getColumn("address").setMaxWidth(30);

    getColumn("token").setPreferredWidth(200);

    getColumn("team_number").setMinWidth(50);
    getColumn("team_number").setMaxWidth(50);
    getColumn("team_number").setCellRenderer(new NumberRenderer());
  }
}
