/*
 * Export-target picker built from the configuration files in ./cfg/remote. Each file's ExportType
 * decides its entries: a PUBLIC file adds one entry per public export profile in the licence, and
 * a LOCAL file adds one entry for itself. The model constructor writes the outer value field for
 * the file named DEFAULT_FILENAME before requery calls setSelection, so that file's entry is
 * preselected.
 */
package gui.element.combobox;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.common.Requeryable;
import gui.element.combobox.common.JxComboBox;
import gui.element.list.common.JxTableParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import util.Config;
import util.Globals;
import util.Licence;

/**
 * Auswahl des Websites
 */
@SuppressWarnings("serial")
public class RemoteExportProfileComboBox extends JxComboBox implements Requeryable {

	/**
	 * Recognised ExportType values; files with any other type add no entry.
	 */
	public static final String EXPORT_TYPE_PUBLIC = "PUBLIC";
	public static final String EXPORT_TYPE_LOCAL  = "LOCAL";
	
	/**
	 * When this file contributes an entry, every refill selects it and overwrites the previous
	 * value.
	 */
	public static final String DEFAULT_FILENAME   = "a_local_race.cfg";
	
	private final String CONFIG_PATH   = "./cfg/remote";

    private String  value;

	public RemoteExportProfileComboBox() {
		super();
		requery();
 		addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				try {
 					setValue(getSelectedItem().getValue());
 				} catch (java.lang.NullPointerException ex) 
 				{ }
 			}
 		});
	}
	
	@Override
	public void requery() {
		try {
			removeAllItems();
			setModel(new RemoteExportProfileComboBoxModel ());
			setSelection();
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
	
	public class RemoteExportProfileComboBoxModel extends JxComboBoxModel {
		public RemoteExportProfileComboBoxModel () {
			super();
			
			File dir = new File(CONFIG_PATH);
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i=0; i<files.length; i++) {
					// Computed for every file but used only by the LOCAL branch.
					String profileName = getProfileName(files[i]);
					try {
						Config conf = new Config(files[i].getAbsolutePath(), false);
						String exportType = conf.getProperty("ExportType");
						String resultMode = conf.getProperty("ResultMode");
						
						// Wenn öffentlicher Exportservice genutzt werden soll,
						// dann muss für jedes freigeschaltete Webportal
						// ein Eintrag in der Auswahlliste vorhanden sein
						if (exportType.equals(EXPORT_TYPE_PUBLIC)) {
							// One list entry per licensed portal, all sharing this file's
							// settings.
							final Vector<Licence.PublicExportProfile> profiles = Globals.getInstance().getLicence().getPublicExportProfiles();
							for (int p=0; p<profiles.size(); p++) {
								
								String myProfileName = profiles.get(p).getProfileName();
								
								// ResultMode adds a suffix: a profile named Portal with RACE
								// becomes Portal (Rennen). Other modes keep the bare name.
								if ( resultMode.equals( "FASTEST_LAP" ) )
									myProfileName += " (Schnellste Runden)";
								if ( resultMode.equals( "RACE" ) )
									myProfileName += " (Rennen)";
								if ( resultMode.equals( "MIXED" ) )
									myProfileName += " (Lichtenberg Mixed)";
								
								addElement(new JxComboBoxModelValue( 
												profiles.get(p).getProfileId(), 
												profiles.get(p).getCustomerCode() + "###"+files[i].getAbsolutePath(), 
												myProfileName ));
								
								// Wenn ein lokales Rennen abgespeichert wurde,
								// dann hinterlegen wir das in dieser Mappe mit
								// einem definierten Namen, damit dieses wieder aufgefunden werden kann
								if (files[i].getName().equalsIgnoreCase(DEFAULT_FILENAME))
									value = profiles.get(p).getCustomerCode() + "###"+files[i].getAbsolutePath();
							}
						} else if (exportType.equals(EXPORT_TYPE_LOCAL)) {
							// An empty name means a non-.cfg file or a config that failed to read,
							// and such files stay out of the list.
							if (!profileName.isEmpty()) {
								// Mixed result mode only if enabled in the config
								if (!resultMode.equals("MIXED") || Globals.getInstance().getConfig().getBooleanProperty("MixedResultModeEnabled")) {
									addElement(new JxComboBoxModelValue( files[i].getAbsolutePath(), profileName ));

									// Wenn ein lokales Rennen abgespeichert wurde,
									// dann hinterlegen wir das in dieser Mappe mit
									// einem definierten Namen, damit dieses wieder aufgefunden werden kann
									if (files[i].getName().equalsIgnoreCase(DEFAULT_FILENAME))
										value = files[i].getAbsolutePath();
								}
							}
						}
						
					} catch (Exception ex) {
						// A file that fails is logged and skipped, and the remaining files still
						// load.
						logger.error (ex);
					}
				}
		    }
		}
		
		/**
		 * Returns "" for non-.cfg files and on any read error. Otherwise it returns the
		 * ProfileName property when that is not blank, and the file name when it is.
		 */
		private String getProfileName(final File file) {
			if (!file.getName().toLowerCase().endsWith(".cfg"))
				return "";
			
			try {
				Config conf = new Config(file.getAbsolutePath(), false);
				String profileName = conf.getProperty("ProfileName");
				if (profileName.trim().isEmpty())
					return file.getName();
				else
					return profileName;
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Requeryable method with no effect here; the entries come only from requery.
	 */
	@Override
	public void setParameter(JxTableParameter parameter) {		
	}

	/**
	 * Always returns null, since the box keeps no table parameter.
	 */
	@Override
	public JxTableParameter getParameter() {
		return null;
	}
}
