/*
 * Dialog for viewing and editing the settings of a remote export profile: an export interval kept
 * in a config file, plus server and database access data. customize takes the profile's id, config
 * value and description from a RemoteExportProfileComboBox parent, then builds the form and fills
 * it, in that order. A profileID of -1 marks a local export: most credential fields are disabled,
 * values come from the config file, and saving writes only Refresh and DBHost back to it. Any
 * other id loads and saves the credentials through the licence's PublicExportProfileData, while
 * Refresh still goes to the config file.
 */
package gui.dialog;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledPasswordField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.button.JxToggleButton;
import gui.element.combobox.RemoteExportProfileComboBox;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

import util.Config;
import util.Licence;

public class PublicRemoteOptionEditor extends Editor {
    private LabeledTextField profileNameInput;
    private LabeledTextField customerCodeInput;
    private LabeledTextField intervalInput;
    private LabeledTextField interfaceUrlInput;
    private LabeledTextField interfaceUserInput;
    private LabeledTextField remoteDbNameInput;
    private LabeledTextField remoteDbUserInput;
    private LabeledPasswordField interfacePassInput;
    private LabeledPasswordField remoteDbPassInput;
    /**
     * Stays 0 when the parent is not a RemoteExportProfileComboBox; -1 selects the local-export
     * branches in createForm, fillFields and handleSave.
     */
    private long profileID;
    private JxButton saveButton;
    private JxToggleButton showPassButton;
    private String profileName;
    /**
     * Combo item value; fillFields drops everything up to and including the first "###" and uses
     * the rest as a config file path.
     */
    private String configValue;
    /**
     * Remains null when the config file is missing or unreadable; handleSave's first setProperty
     * then throws, so the error dialog appears and the dialog stays open.
     */
    private Config config = null;
    private final int labelWidth = 115;
	/**
	 * Placeholder put into fields that have no meaning for the local export (profileID -1).
	 */
	private final String FOR_LOCAL_NOT_SUPPORTED = "Für lokalen Export nicht zutreffend";
    
    public PublicRemoteOptionEditor() {
        super();
    }

    public PublicRemoteOptionEditor(Requeryable parent) {
        super(parent);
    }

    public PublicRemoteOptionEditor(Requeryable parent, JxTableParameter parameters) {
        super(parent, parameters);
    }

    /**
     * The profile values must be read before createForm, which uses profileName and profileID, and
     * createForm must run before fillFields, which writes into the fields. Without the combobox
     * parent configValue stays null, so fillFields' indexOf throws and the first error dialog is
     * shown.
     */
    public void customize() {
        if (parent instanceof RemoteExportProfileComboBox) {
            RemoteExportProfileComboBox remoteExportProfileComboBox = (RemoteExportProfileComboBox) parent;
            profileID = remoteExportProfileComboBox.getSelectedItem().getId();
			configValue = remoteExportProfileComboBox.getSelectedItem().getValue();
			profileName = remoteExportProfileComboBox.getSelectedItem().getDescription();
        }

        setSize(510, 420);
        setLocation(150, 150);
        setResizable(false);
        setTitle("Einstellungen ändern");
        createForm();
        fillFields();
        setFocus(intervalInput.getTextField());
    }

    /**
     * Each check runs only if the previous one passed, so the integer check never sees an empty
     * interval.
     */
    public boolean checkForm() {
        boolean isOk = true;

        if (isOk) {
            isOk = checkFieldMandatory(intervalInput);
        }

        if (isOk) {
            isOk = checkFieldInteger(intervalInput);
        }

        return isOk;
    }

    @SuppressWarnings("serial")
	public void createForm() {
        setLayout(new BorderLayout());

        // Main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Common Panel
        JPanel commonPanel = new JPanel();
        commonPanel.setLayout(new VerticalLayout());
        commonPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

        // Server panel
        JPanel interfacePanel = new JPanel();
        interfacePanel.setLayout(new VerticalLayout());
        interfacePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Server"),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // Database panel
        JPanel dbPanel = new JPanel();
        dbPanel.setLayout(new VerticalLayout());
        dbPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Datenbank"),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // Common fields
		profileNameInput = new LabeledTextField("Exportprofil:", profileName, 30, 115);
		profileNameInput.getTextField().setEnabled(false);
		commonPanel.add(profileNameInput);

		customerCodeInput = new LabeledTextField("Mandant:", "", 30, 115);
		customerCodeInput.getTextField().setEnabled(false);
		commonPanel.add(customerCodeInput);

        // The default 30000 remains only if fillFields finds no readable config file.
        intervalInput = new LabeledTextField("Export-Intervall(ms):", "30000", 30, labelWidth);
        commonPanel.add(intervalInput);
        mainPanel.add(commonPanel);
        
        // Server fields
        interfaceUrlInput = new LabeledTextField("Url:", "", 30, 115);
        // The URL stays editable even for the local export, where it holds the config's DBHost.
        interfacePanel.add(interfaceUrlInput);
 
        interfaceUserInput = new LabeledTextField("Benutzer:", "", 30, 115);
        // Disabled for the local export; the same profileID != -1 test gates the other credential
        // fields and the show-password toggle.
        interfaceUserInput.getTextField().setEnabled(profileID != -1);
        interfacePanel.add(interfaceUserInput);

        interfacePassInput = new LabeledPasswordField("Passwort:", "", 30, 115);
        interfacePassInput.getJComponent().setEnabled(profileID != -1);
        interfacePanel.add(interfacePassInput);
        mainPanel.add(interfacePanel);

        // Database fields
        remoteDbNameInput = new LabeledTextField("Name:", "", 30, 115);
        remoteDbNameInput.getTextField().setEnabled(profileID != -1);
        dbPanel.add(remoteDbNameInput);

        remoteDbUserInput = new LabeledTextField("Benutzer:", "", 30, 115);
        remoteDbUserInput.getTextField().setEnabled(profileID != -1);
        dbPanel.add(remoteDbUserInput);

        remoteDbPassInput = new LabeledPasswordField("Passwort:", "", 30, 115);
        remoteDbPassInput.getJComponent().setEnabled(profileID != -1);
        dbPanel.add(remoteDbPassInput);
        mainPanel.add(dbPanel);

        // Add main panel to dialog
        add(mainPanel);

        // Button panel
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());

        // Disabled for the local export, where fillFields already shows both password fields in
        // plain text.
        showPassButton = new JxToggleButton("Passwörter anzeigen");
        showPassButton.setEnabled(profileID != -1);
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);

        buttonPanel.add(showPassButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Add listeners to buttons
        saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (checkForm()) {
                        handleSave();
                    }
                }
            });

        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleCancel();
                }
            });

        showPassButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handlePassShown();
                }
            });

        add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void fillFields() {
        try {
            // Example: "abc###/x/export.cfg" becomes "/x/export.cfg"; a value without "###" is
            // used whole.
            if (configValue.indexOf("###") != -1){
                configValue = configValue.substring(configValue.indexOf("###") + 3);
            }
            File configFile = new File(configValue);
            // A missing or unreadable file is skipped without any message, leaving config null.
            if (configFile.exists() && configFile.isFile() && configFile.canRead()){
                config = new Config(configFile);
                intervalInput.setText(config.getProperty("Refresh"));
                if (profileID == -1){
                    interfaceUrlInput.setText(config.getProperty("DBHost"));
                    // For the local export the database name is always the fixed "XDB", not read
                    // from the file.
                    remoteDbNameInput.setText("XDB");
                    remoteDbUserInput.setText(config.getProperty("DBUser"));
                    remoteDbPassInput.setPassword(config.getProperty("DBPass"));
                }
			}

            // Runs whether or not the config file was read, so placeholders appear even without a
            // file.
            if (profileID == -1){
                customerCodeInput.setText(FOR_LOCAL_NOT_SUPPORTED);
                interfaceUserInput.setText(FOR_LOCAL_NOT_SUPPORTED);
                interfacePassInput.setPassword(FOR_LOCAL_NOT_SUPPORTED);
                // The local export shows both password fields in plain text, so the placeholder is
                // readable.
                interfacePassInput.showPassword();
                remoteDbPassInput.showPassword();
            }
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

        // Kept in its own try so a config file failure does not stop the licence data from
        // loading.
        try {
            if (profileID != -1){
				// These values replace anything fillFields set earlier; for a remote profile the
				// config file supplies only the interval.
				Licence.PublicExportProfileData profileData = globals.getLicence().getPublicExportProfileData(profileID);

				customerCodeInput.setText(profileData.getCustomerCode());
				interfaceUrlInput.setText(profileData.getInterfaceUrl());
				interfaceUserInput.setText(profileData.getInterfaceUser());
				interfacePassInput.setPassword(profileData.getInterfacePass());

                remoteDbNameInput.setText(profileData.getRemoteDbName());
                remoteDbUserInput.setText(profileData.getRemoteDbUser());
                remoteDbPassInput.setPassword(profileData.getRemoteDbPass());
            }
		} catch (Exception e) {
			logger.error(e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
    }
    
    /**
     * On any exception dispose is skipped, so the dialog stays open with the entered values and
     * shows the error.
     */
    public void handleSave() {
        try {
			// The local branch stores only interval and URL; the database user and password shown
			// are not written back.
			if (profileID == -1){
                config.setProperty("Refresh", intervalInput.getText());
                config.setProperty("DBHost", interfaceUrlInput.getText());
                config.saveConfig();
            }
            else {
                // The config file is saved before the licence data, so if the profile save then
                // fails the new interval is already on disk.
                config.setProperty("Refresh", intervalInput.getText());
                config.saveConfig();

                Licence.PublicExportProfileData profileData = globals.getLicence().getPublicExportProfileData(profileID);

                profileData.setInterfaceUrl(interfaceUrlInput.getText());
                profileData.setInterfaceUser(interfaceUserInput.getText());
                profileData.setInterfacePass(interfacePassInput.getPassword());

                profileData.setRemoteDbName(remoteDbNameInput.getText());
                profileData.setRemoteDbUser(remoteDbUserInput.getText());
                profileData.setRemoteDbPass(remoteDbPassInput.getPassword());
                // saveData is only called after all six credential values are copied from the
                // form.
                profileData.saveData(true);
            }
            dispose();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Speichern", JOptionPane.ERROR_MESSAGE);
		}
    }

    public void handlePassShown(){
        // The toggle's selected state decides whether both password fields are shown or hidden
        // together.
        if (showPassButton.isSelected()){
		    interfacePassInput.showPassword();
            remoteDbPassInput.showPassword();
		} else {
            interfacePassInput.hidePassword();
            remoteDbPassInput.hidePassword();
        }
    }

    public void handleCancel() {
        dispose();
    }

	/**
	 * Fetches a logger for the runtime class; calling getLogger through the instance field is what
	 * needs the deprecation suppression.
	 */
	@SuppressWarnings("deprecation")
	protected void setLogger() {
		logger = logger.getLogger(this.getClass());
	}
}
