/*
 * Point-type picker that stores the chosen type as an int id, where -1 means none chosen yet.
 * requery fills the list from the database model, and the action listener copies each pick into
 * the id.
 */
package gui.element.combobox;

import data.model.MXPointTypeComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

import util.Globals;

/**
 * Liste der Funkmesspunkte
 */
@SuppressWarnings("serial")
public class MXPointTypeComboBox extends JxComboBox {
	
	private Globals globals = Globals.getInstance();
    private Logger  logger = Logger.getLogger(this.getClass()); 

    private int    mxPointTypeID = -1;

    public MXPointTypeComboBox() {
    	this(-1);
	}
	
	/**
	 * Bearbeitet die MXPointTypes in der Klasse neu
	 *
	 */
	public void requery() {
		try {
			// Without a database connection the current list is left as it is.
			if ( globals.getDBConn() != null ) {
				removeAllItems();
				setModel(new MXPointTypeComboBoxModel ());

				try {
					// With no id given, the first entry wins. If element 0 has value "4", the id
					// becomes 4 and setSelection selects that entry.
					if ( mxPointTypeID == -1 && getModel().getSize() > 0 )
						mxPointTypeID = Integer.parseInt( ((JxComboBoxModelValue)getModel().getElementAt(0)).getValue() );
				} catch ( NullPointerException npe ) {}
				
				setSelection();
			}
		} catch (Exception ex) {
		    logger.error ( ex.getMessage() );
	       	ex.printStackTrace();
		}
	}
	
	public void setSelection() {
		try {
		    setSelectedItem ( String.valueOf(mxPointTypeID) );
		} catch (Exception ex) {
		}
	}
	
	public void setMXPointTypeID(int pointTypeID) {
	    this.mxPointTypeID = pointTypeID;
	    // Den Selection Wert setzen
	    setSelection();
	}

	public int getMXPointTypeID() {
	    return mxPointTypeID;
	}
	
	/**
	 * Stores the id before requery so that the first fill selects it. Passing -1 lets requery fall
	 * back to the first entry.
	 */
	public MXPointTypeComboBox( int pointTypeID ) {
		super();
		
		this.mxPointTypeID = pointTypeID;
		
		requery();
		
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					setMXPointTypeID( Integer.parseInt(getSelectedItem().getValue()) );
				} catch (java.lang.NullPointerException ex) {
				}
			}
		});
	}
}
