package importing.profile;

import util.Globals;

/**
 * Basis der Teilnehmer-Importprofile: Schlüssel und Name, unter denen das Profil
 * im PartyImportProfileRegister steht.
 */
public abstract class PartyImportProfile {

	protected String key;
	protected String name;

	public PartyImportProfile(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * Macht dieses Profil zum aktiven Profil des Registers und speichert es in der Konfiguration.
	 */
	public void activateProfile() {
		Globals.getInstance().getPartyImportProfileRegister().setActivePartyImportProfile(this);
	}
}
