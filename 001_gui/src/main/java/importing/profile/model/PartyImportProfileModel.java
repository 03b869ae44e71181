/*
 * Fills a combo-box model from a PartyImportProfileRegister. Each registered profile becomes one
 * entry holding its key and display name, added in the register's ascending key order.
 */
package importing.profile.model;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import importing.profile.PartyImportProfileRegister;

import java.util.Iterator;

public class PartyImportProfileModel extends JxComboBoxModel {
	
	PartyImportProfileRegister profiles;
	
	public PartyImportProfileModel(PartyImportProfileRegister profiles) {
		super();
		this.profiles = profiles;
		
		// Entries are copied once, here. A profile registered after construction does not appear
		// in this model.
		Iterator partyImportProfileIterator = profiles.keySet().iterator();
		
		String key;
		
		// Profile aufsteigend sortiert zum ComboBoxModel hinzufügen
		while(partyImportProfileIterator.hasNext()) {
			// Schlüssel des aktuellen Iterationsprofils holen
			key = (String)partyImportProfileIterator.next();
			// ComboBoxEntry hinzufügen
			addElement(new JxComboBoxModelValue(key, profiles.getProfile(key).getName()));
		}
	}
	
	/**
	 * @return {@code profiles}
	 */
	public PartyImportProfileRegister getProfiles() {
		return profiles;
	}

}
