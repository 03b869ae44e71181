/*
 * Shows the messages of the plausibility check in a table. The constructor registers the instance
 * through globals.setPlausiList, loads the data and adds a right-click popup menu with a single
 * Refresh entry. requery replaces the model, hides the ID column, sets widths and restores the
 * previously selected row by its position.
 */
package gui.element.list;

import data.model.PlausiListModel;

import gui.element.JxPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Listet die Meldungen der Plausibilitätsprüfung.
 */
@SuppressWarnings("serial")
public class PlausiList extends ListTable {
	private JxPopupMenu menu;
	
	public PlausiList() {
		menu = new JxPopupMenu ();
		// Registration happens before the first requery, so the global holds this table from the
		// moment it is built.
		globals.setPlausiList(this);

		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		requery();

		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					// The key 0 is only passed through; the menu has no key-dependent entries to
					// enable or disable.
					PlausiList.this.showContextMenu(e.getX(), e.getY(),0);
				}
			}
		});
		JMenuItem refresh = menu.CreateMenuItem("REFRESH", "Aktualisieren", ' ', null, null);

		//
		// Listener
		//
		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) {
				requery();
			}
		});

	}

	/**
	 * Aktuallisiert die Datentabelle.  
	 */
	public void requery() {
		// The selected index is saved because replacing the model drops the selection. It is
		// restored by position, not by ID, so after new data arrives a different message may end
		// up selected.
		int selrow=this.getSelectedRow();
		try {
			// Construction is retried once. If both attempts fail, the first exception is shown
			// and the old model stays in place.
			this.setModel(new PlausiListModel());
		} catch (Exception e) {
			try {
				this.setModel(new PlausiListModel());
			} catch (Exception e1) {
				logger.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}

		// Ausblenden der internen Spalten
		this.hideColumn("ID");

		this.getColumn("Meldung").setPreferredWidth(180);
		this.getColumn("Fraglicher Wert").setPreferredWidth(120);
		this.setSelectedRow(selrow);
		setSelection();
	}

	private JxPopupMenu showContextMenu(int posx,int posy,int PenaltyTypeID) {
		menu.show(this,posx,posy);
		return menu;
	}


	@Override
	public void setSelection() {}

}
