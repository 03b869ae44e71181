/*
 * Race picker that stores the chosen race id, starting from the global current race. When
 * syncGlobals is set, it registers itself in the global race box registry and pushes each pick to
 * the global current race. showNullRace is handed to the model.
 */
package gui.element.combobox;

import data.model.RaceComboBoxModel;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

import util.Globals;

/**
 * Liste der zur Auswahl stehenden Rennen (Teilrennen)
 */
@SuppressWarnings("serial")
public class RaceComboBox extends JxComboBox {
	
    private Globals globals = Globals.getInstance();
    private Logger  logger  = Logger.getLogger(this.getClass());

    private boolean showNullRace;
    private boolean syncGlobals;
    private int     raceID;

    public RaceComboBox() {
    	// Default setup: synchronised with the globals and without the null race entry.
    	this(true, false);
    }
    
    public RaceComboBox(boolean syncGlobals) {
		this(syncGlobals, false);
	}

	public RaceComboBox(boolean syncGlobals, boolean showNullRace) {
		super();
		
		this.syncGlobals  = syncGlobals;
		this.showNullRace = showNullRace;
		
		if ( syncGlobals )
			globals.getRaceComboBoxes().setRaceComboBox ( this, 0 );

		raceID = globals.getCurrentRaceID();
		
		requery();
		
		addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
 				try {
 					// The local id is updated first, so the global race is set from the freshly
 					// parsed value.
 					setRaceID( Integer.parseInt(getSelectedItem().getValue()) );
 					// Rennen global setzen wenn erforderlich
 					if ( RaceComboBox.this.syncGlobals )
 						globals.setCurrentRaceID( getRaceID() );
 				} catch (NullPointerException ex) { 
 				}
			}
		});
	}
	
	/**
	 * Bearbeitet die Rennen in der Klasse neu 
	 *
	 */
	public void requery() {
		try {
			// Without a database connection the old model stays in place. Otherwise the new model
			// replaces it and the stored raceID is reselected.
			if ( globals.getDBConn() != null ) {
				setModel(new RaceComboBoxModel ( showNullRace ));
				// Selection setzen
				setSelection();
			}
		} catch (Exception ex) {
		    logger.error ( ex.getMessage() );
	       	ex.printStackTrace();
		}
	}
	
	public void setSelection() {
		try {
			setSelectedItem( String.valueOf(raceID) );
		} catch (Exception ex) {
		}
	}
	
	public void setRaceID(int raceID) {
	    this.raceID = raceID;
	    // Den Selection Wert setzen
	    setSelection();
	}

	public int getRaceID() {
	    return raceID;
	}
}
