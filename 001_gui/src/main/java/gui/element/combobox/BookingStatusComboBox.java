/*
 * Combo box with two fixed booking states, code A and code I. It copies the picked code into value
 * and reselects that code on request.
 */
package gui.element.combobox;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Auswahl des Buchungsstatus
 *  
 */
public class BookingStatusComboBox extends JxComboBox {

    private String value;
    
	public BookingStatusComboBox() {
		super();
		requery();
 		// Attached after requery, so the first fill does not write value. A null selection throws
 		// inside the handler and leaves value unchanged.
 		addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				try {
 					value = getSelectedItem().getValue();
 				} catch (java.lang.NullPointerException ex) {
 				}
 			}
 		});
	}
	
	/**
	 * Drops the items and installs a fresh two-entry model. value is kept but not reselected here;
	 * setSelection does that.
	 */
	public void requery() {
		try {
			removeAllItems();
			setModel(new BookingStatusModel());
		} catch (Exception ex) {
	       	ex.printStackTrace();
		} 
	}
	
	public void setSelection() {
		setSelectedItem(value);
	}
	
	public void setValue(String value) {
	    this.value = value;
	    setSelection();
	}

	public String getValue() {
	    return value;
	}
	
	public class BookingStatusModel extends JxComboBoxModel {
		public BookingStatusModel() {
			super();
			addElement(new JxComboBoxModelValue("A", "Aktiv"));
			addElement(new JxComboBoxModelValue("I", "Inaktiv"));
		}
	}

}
