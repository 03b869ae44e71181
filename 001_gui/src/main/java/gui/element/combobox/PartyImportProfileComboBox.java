/*
 * Import-profile picker whose entries come from the global profile register. Picking an entry
 * makes that profile the register's active one.
 */
package gui.element.combobox;

import gui.element.combobox.common.JxComboBox;

import importing.profile.model.PartyImportProfileModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.Globals;

/**
 * Auswahl des Import-Profiles
 *  
 */
public class PartyImportProfileComboBox extends JxComboBox {

    private String    value;
    // Ggf. muss das Globals im Konstruktor gefuellt werden
    private Globals        globals = Globals.getInstance();
 
	public PartyImportProfileComboBox() {
		super();
		
		requery();
		
 		addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				try {
 					// Looks the key up in the model's profiles and activates that profile. A null
 					// selection or lookup ends in a NullPointerException, which is ignored.
 					value = getSelectedItem().getValue();
 					((PartyImportProfileModel)getModel()).getProfiles().getProfile(value).activateProfile();
 				} catch (java.lang.NullPointerException ex) {
 				}
 			}
 		});
		
		setToolTipText("Auswahl des Import-Formats");
	}
	
	public void requery() {
		try {
			removeAllItems();
			setModel(new PartyImportProfileModel ( globals.getPartyImportProfileRegister() ) );
			// Selects the register's currently active profile. If the register or its active
			// profile is missing, the NullPointerException is swallowed silently.
			setValue( globals.getPartyImportProfileRegister().getActiveProfile().getKey() );
		} catch ( NullPointerException npe ) {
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
	
}
