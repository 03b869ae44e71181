package gui.element.combobox;

import data.model.EventComboBoxModel;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

import util.Globals;

/**
 * Liste der zur Auswahl stehenden Events
 */
@SuppressWarnings("serial")
public class EventComboBox extends JxComboBox {
	
    private Globals       globals  = Globals.getInstance();
    private Logger        logger   = Logger.getLogger(this.getClass());

    public EventComboBox() {
		super();
		
		// Registers this box in the global event combo box list at position 0 before it loads.
		globals.getEventComboBoxes().setEventComboBox ( this, 0 );

		requery();
		
 		addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				try {
 					// Selecting an event makes it the globally current event. A null selection is
 					// ignored, and so is the current event reselected when the box is refilled.
 					int eventID = Integer.parseInt( getSelectedItem().getValue());
 					if ( eventID != globals.getCurrentEventID() )
 						globals.setCurrentEventID( eventID );
 				} catch (NullPointerException ex) { 
 				}
 			}
 		});
	}
	
	/**
	 * Bearbeitet die Events in der Liste neu 
	 *
	 */
	public void requery() {
		try {
			removeAllItems();
			setModel(new EventComboBoxModel ());

			setSelection();
		} catch (Exception ex) {
		    logger.error ( ex.getMessage() );
	       	ex.printStackTrace();
		}
	}
	
	public void setSelection() {
		try {
			// Reselects the globally current event by matching its ID as a string.
			setSelectedItem(this.globals.getCurrentEventID() + "");
		} catch (Exception ex) {
		}
	}
	
}
