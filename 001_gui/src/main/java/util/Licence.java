package util;

import java.util.Date;
import java.util.Vector;

/**
 * Stand-in for the licence check. No licence can be verified here and none may be made, so it
 * always refuses: the product is unregistered (the program ends after 15 minutes), it has no
 * licencee, ID or end date, and it offers no public export profiles and no connection data.
 */
public class Licence
{
	public boolean isValid() {
		return false;
	}

	public String getLicencee() {
		return "";
	}

	public String getId() {
		return "";
	}

	public boolean isLimited() {
		return false;
	}

	public Date getEndDate() {
		return null;
	}

	public Vector<PublicExportProfile> getPublicExportProfiles() {
		return new Vector<PublicExportProfile>();
	}

	public PublicExportProfileData getPublicExportProfileData(long profileId) throws Exception {
		throw new Exception("Keine gültige Lizenz: Das Exportprofil " + profileId + " ist nicht freigeschaltet.");
	}

	/**
	 * Ein Profil des öffentlichen Ergebnisdienstes.
	 */
	public class PublicExportProfile
	{
		private long profileId;
		private String profileName;
		private String customerCode;

		public long getProfileId() {
			return profileId;
		}

		public String getProfileName() {
			return profileName;
		}

		public String getCustomerCode() {
			return customerCode;
		}
	}

	/**
	 * Verbindungsdaten eines öffentlichen Exportprofils.
	 */
	public class PublicExportProfileData
	{
		private String customerCode, interfaceUrl, interfaceUser, interfacePass, remoteDbName, remoteDbUser, remoteDbPass;

		public String getCustomerCode() { return customerCode; }
		public String getInterfaceUrl() { return interfaceUrl; }
		public String getInterfaceUser() { return interfaceUser; }
		public String getInterfacePass() { return interfacePass; }
		public String getRemoteDbName() { return remoteDbName; }
		public String getRemoteDbUser() { return remoteDbUser; }
		public String getRemoteDbPass() { return remoteDbPass; }
		public void setInterfaceUrl(String interfaceUrl) { this.interfaceUrl = interfaceUrl; }
		public void setInterfaceUser(String interfaceUser) { this.interfaceUser = interfaceUser; }
		public void setInterfacePass(String interfacePass) { this.interfacePass = interfacePass; }
		public void setRemoteDbName(String remoteDbName) { this.remoteDbName = remoteDbName; }
		public void setRemoteDbUser(String remoteDbUser) { this.remoteDbUser = remoteDbUser; }
		public void setRemoteDbPass(String remoteDbPass) { this.remoteDbPass = remoteDbPass; }

		public void saveData(boolean commit) throws Exception {
			throw new Exception("Keine gültige Lizenz: Die Profildaten können nicht gespeichert werden.");
		}
	}
}
