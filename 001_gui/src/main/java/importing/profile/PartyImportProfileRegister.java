/*
 * Keeps party import profiles in a TreeMap keyed by profile key, so iteration runs in ascending
 * key order, and tracks which profile is active. setActiveProfile reads the
 * ActivePartyImportProfile config setting and picks the matching registered profile, so profiles
 * must be registered before it is called. setActivePartyImportProfile writes the chosen key to the
 * config, saves it, then switches.
 */
package importing.profile;

import java.util.Iterator;
import java.util.TreeMap;

import util.Globals;
import util.Nvl;

public class PartyImportProfileRegister extends TreeMap {
	
	
	private Globals globals = Globals.getInstance();
	
	
	private PartyImportProfile activeProfile;
	

	public void registerProfile(PartyImportProfile partyImportProfile) {
		// A second profile with the same key replaces the first.
		put(partyImportProfile.getKey(), partyImportProfile);
	}
	
	public PartyImportProfile getProfile(String key) {
		// Returns null for an unknown key.
		if (containsKey(key)) return (PartyImportProfile)get(key); 
		else return null;
	}
	
	
	/**
	 * Setzt das aktive Profil anhand der Konfiguration
	 */
	public void setActiveProfile() {
		
		String cfgValue = Nvl.nvl(globals.getConfig().getProperty("ActivePartyImportProfile"), JxPartyImportProfile.KEY);
		
		Iterator i = this.keySet().iterator();
		
		String key;
		
		// If no registered key matches, activeProfile keeps its previous value, which is null
		// before any profile has been set.
		while (i.hasNext()) {
			// aktuellen Schlüssel holen...
			key = (String)i.next();
			// Vergleich mit konfiguriertem Key
			if (cfgValue.equals(key)) {
				// passende Profilregistrierung holen
				activeProfile = getProfile(key);				
			}			
		}
	}
	
	/**
	 * @return {@code activeProfile}
	 */
	public PartyImportProfile getActiveProfile() {
		return activeProfile;
	}

	/**
	 * @param activePartyImportProfile Zu setzendes Profil
	 */
	public void setActivePartyImportProfile(PartyImportProfile activePartyImportProfile) {
		globals.getConfig().setProperty("ActivePartyImportProfile", activePartyImportProfile.getKey());
		globals.getConfig().saveConfig();
		this.activeProfile = activePartyImportProfile;
	}
	
}
