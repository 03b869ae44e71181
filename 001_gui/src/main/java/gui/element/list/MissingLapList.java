/*
 * Lists missing laps from a MissingLapListModel and registers itself in Globals. Right-clicking a
 * row selects it and opens a menu to refresh the list or show that team's single laps;
 * double-clicking opens the lap manager directly. Both paths read the team number from column 1,
 * put it into the PartyLapManager's search field and start its search. requery rebuilds the model
 * and the column setup each time and restores the previous selection index.
 */
package gui.element.list;

import data.model.MissingLapListModel;

import gui.element.JxPopupMenu;
import gui.manager.PartyLapManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class MissingLapList extends ListTable {

	private JxPopupMenu menu = new JxPopupMenu();
	
	
	public MissingLapList() {
		
		globals.setMissingLapList(this);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		requery();

		// Mouselistener
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if ((SwingUtilities.isRightMouseButton(e))) {
					Point p = e.getPoint();
					int row = rowAtPoint(p);

					String teamNumber = "";

					// A click below the last row makes rowAtPoint return -1 and getValueAt throw,
					// so teamNumber stays empty and the lap entry is disabled. With single
					// selection, adding an interval replaces the current selection.
					try {
						teamNumber = getValueAt(row, 1).toString();
						addRowSelectionInterval(row, row);
					} catch (Exception ex) {
					}

					menu.setPrimaryKeyString(teamNumber); // Hier Nr.
					showContextMenu(e.getX(), e.getY(), teamNumber);
				}
				if ((SwingUtilities.isLeftMouseButton(e))
						&& (e.getClickCount() == 2)) {
					Point p = e.getPoint();
					int row = rowAtPoint(p);

					String teamNumber = "";

					// A failed lookup leaves teamNumber empty, and the lap manager still opens,
					// with an empty search field.
					try {
						teamNumber = getValueAt(row, 1).toString();
					} catch (Exception ex) {
					}

					openPartyLapsManager(teamNumber); // Hier Startnummer
				}
			}
		});
		
		
		JMenuItem refresh = menu.CreateMenuItem("REFRESH", "Aktualisieren",
				' ', null, null);
		menu.addSeparator();
		JMenuItem plap = menu.CreateMenuItem("PLAP",
				"Einzelrunden anzeigen", ' ', null, null);

		
		refresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				requery();
			}
		});

		
		plap.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Von menu Nummer holen
				openPartyLapsManager(menu.getPrimaryKeyString());
			}
		});
		
		
	}

	
	/**
	 * Zeigt die Runden des eines Teams im Manager. Es wird die Startnummer an
	 * den PartyLapsManager uebergeben
	 * 
	 * @param teamNumber
	 */
	public void openPartyLapsManager(String teamNumber) {

		// Anforderung ueber Menu Klasse
		PartyLapManager manager = globals.getMainMenu()
				.openPartyLapsManager();
		// Team-Nr uebergeben
		manager.getTeamNumberInput().getTextField().setText(teamNumber);
		// Suche starten
		manager.handleSearch();
	}	

	
	@Override
	public void requery() {

		int selrow = getSelectedRow();
		// Model gemaess MissingLapListModel erzeugen
		try {
			// A failed model build is retried once. Only a second failure is logged and reported,
			// and the method then returns before the columns are configured.
			setModel(new MissingLapListModel());
		} catch (Exception e) {
			try {
				setModel(new MissingLapListModel());
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
				JOptionPane.showMessageDialog(this, 
						e1.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);				
				return;
			}
		}

		
		
		// Column settings are reapplied after every rebuild, because setting a new model recreates
		// the table's columns.
		hideColumn("BOOKING_ID");

		getColumn("Start-Nr.").setPreferredWidth(40);
		getColumn("Start-Nr.").setCellRenderer(new NumberRenderer());

		getColumn("Rundenzeit").setPreferredWidth(80);
		getColumn("Rundenzeit").setCellRenderer(new TimeRenderer());

		getColumn("Schnitt").setPreferredWidth(80);
		getColumn("Schnitt").setCellRenderer(new TimeRenderer());

		// setSelection is overridden to do nothing in this class, so only the saved row index is
		// restored.
		setSelectedRow(selrow);
		setSelection();
	}

	
	// --- Popup ----------------------------------------------
	@Override
	public void setSelection() {
		// MissingLap nimmt keine Selection auf!
		// wird überschrieben; keine Function
	}
	
	// Kontextmenue anzeigen
	private JxPopupMenu showContextMenu(int posx, int posy, String teamNumber) {

		if (teamNumber.isEmpty()) {
			menu.disableMenuEntry("PLAP");
		} else {
			menu.enableMenuEntry("PLAP");
		}

		menu.setPrimaryKeyString(teamNumber);
		menu.show(this, posx, posy);

		return menu;
	}
	
}
