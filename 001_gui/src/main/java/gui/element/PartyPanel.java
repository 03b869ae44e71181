/*
 * Form panel for editing one Party: name, birth date, address, country, vehicle and member number.
 * A constructor either loads the party by ID or takes an existing object. It then builds the
 * inputs in createForm and fills them from the party in fillFields. transferToParty copies the
 * edited values back into that same Party object when a caller invokes it. The save button is
 * handed to the birth-date verifier.
 */
package gui.element;

import data.Party;

import gui.element.button.JxButton;
import gui.element.combobox.CountryComboBox;
import gui.util.DateVerifier;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class PartyPanel extends JPanel {
	private Logger logger = Logger.getLogger(this.getClass());
		
	private LabeledTextField firstNameInput;
	private LabeledTextField lastNameInput;
	private LabeledTextField dateOfBirthInput;
	private LabeledTextField streetInput;
	private LabeledTextField postalCodeInput;
	private LabeledTextField cityInput;
	private LabeledTextField memberNumberInput;
	private LabeledTextField vehicleBrandInput;
	private LabeledTextField vehicleModelInput;
	private CountryComboBox countryComboBox;
	private LabeledComponent countryInput;
	
	/**
	 * Shared label column width in pixels for every row, so all inputs line up.
	 */
	private final int labelWidth=100;

	private JxButton saveButton;
	private Party party;

	/**
	 * Loads the party by ID; a partyNumber of 0 leaves the number the Party already has.
	 */
	public PartyPanel(JxButton saveButton, int partyID, int partyNumber) {
		this.saveButton = saveButton;
	
		try {
			party = new Party(partyID);
			if (partyNumber!=0) {
				party.setPartyNumber(partyNumber);
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"Fehler bei Teilnehmer: "+e.getMessage(),"Fehler", JOptionPane.ERROR_MESSAGE);
			// After logging and showing the error, construction is aborted, so no panel is left
			// without a party.
			throw new IllegalStateException("Teilnehmer " + partyID + " konnte nicht geladen werden", e);
		}

		// createForm must run before fillFields, because filling writes into the inputs it
		// creates.
		createForm();
		fillFields();
	}

	/**
	 * Uses the given Party object directly, so transferToParty writes its edits into the caller's
	 * object.
	 */
	public PartyPanel(JxButton saveButton, Party party) {
		this.saveButton = saveButton;
		this.party = party;
		
		createForm();
		fillFields();
	}

	private void createForm() {
		
		// VerticalLayout stacks rows in the order they are added, so the add calls below set the
		// on-screen order.
		setLayout(new VerticalLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		lastNameInput = new LabeledTextField("Nachname:", "", 20, labelWidth);
		add(lastNameInput);

		firstNameInput = new LabeledTextField("Vorname:", "", 20, labelWidth);
		add(firstNameInput);

		// Eight columns fit the dd.MM.yyyy pattern that the DateVerifier is given along with the
		// save button.
		dateOfBirthInput = new LabeledTextField("Geburtsdatum:", "", 8, labelWidth);
		dateOfBirthInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy", saveButton, false, true));
		add(dateOfBirthInput);
		
		streetInput = new LabeledTextField("Strasse:", "", 20, labelWidth);
		add(streetInput);

		postalCodeInput = new LabeledTextField("PLZ:", "", 5, labelWidth);
		add(postalCodeInput);
		
		cityInput = new LabeledTextField("Ort:", "", 20, labelWidth);
		add(cityInput);

		// Wrapped in a plain LabeledComponent so the combo box gets the same label column as the
		// text rows.
		countryComboBox = new CountryComboBox();
		countryComboBox.setSize(50,20);
		countryInput = new LabeledComponent("Land:", countryComboBox, labelWidth);
		add(countryInput);
		
		vehicleBrandInput = new LabeledTextField("Marke:", "", 20, labelWidth);
		add(vehicleBrandInput);

		vehicleModelInput = new LabeledTextField("Typ:", "", 20, labelWidth);
		add(vehicleModelInput);
		
		memberNumberInput = new LabeledTextField("Einschreibe-Nr.:", "", 10, labelWidth);
		add(memberNumberInput);
	}
	
	/**
	 * Only a party with a non-zero ID is copied in; for ID 0 the inputs stay empty as created.
	 */
	public void fillFields() {
		try {
			if (party.getPartyID()!=0) {
				getFirstNameInput().getTextField().setText(party.getFirstName());
				getLastNameInput().getTextField().setText(party.getLastName());
				getDateOfBirthInput().getTextField().setText(party.getDateOfBirthDsp());
				getStreetInput().getTextField().setText(party.getStreet());
				getPostalCodeInput().getTextField().setText(party.getPostalCode());
				getCityInput().getTextField().setText(party.getCity());

				getCountryComboBox().setValue(party.getCountryCode());
				
				getMemberNumberInput().getTextField().setText(party.getMemberNumber());

				getVehicleBrandInput().getTextField().setText(party.getVehicleBrand());
				getVehicleModelInput().getTextField().setText(party.getVehicleModel());
			}
		}
		catch (Exception e) {
			// The error is logged and shown, but the panel stays usable with whatever inputs were
			// filled before the failure.
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this,"Fehler in Teilnehmerdaten:"+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Copies the current input values back into the party. An exception from any Party setter
	 * propagates to the caller, and the fields after it are not copied.
	 */
	public void transferToParty() throws Exception {
		party.setPartyNumber(getPartyNumber());
		party.setFirstName(getFirstNameInput().getTextField().getText());
		party.setLastName(getLastNameInput().getTextField().getText());
		party.setFirstName(getFirstNameInput().getTextField().getText());
		party.setDateOfBirth(getDateOfBirthInput().getTextField().getText());
		party.setStreet(getStreetInput().getTextField().getText());
		party.setPostalCode(getPostalCodeInput().getTextField().getText());
		party.setCity(getCityInput().getTextField().getText());
		party.setCountryCode(getCountryComboBox().getValue());
		party.setMemberNumber(getMemberNumberInput().getTextField().getText());
		party.setVehicleBrand(getVehicleBrandInput().getTextField().getText());
		party.setVehicleModel(getVehicleModelInput().getTextField().getText());
	}

	/**
	 * These setters only swap references; the input shown in the panel stays the one added by
	 * createForm.
	 */
	public void setFirstNameInput(LabeledTextField firstNameInput) {
		this.firstNameInput = firstNameInput;
	}

	public LabeledTextField getFirstNameInput() {
		return firstNameInput;
	}

	public void setLastNameInput(LabeledTextField lastNameInput) {
		this.lastNameInput = lastNameInput;
	}

	public LabeledTextField getLastNameInput() {
		return lastNameInput;
	}

	public void setDateOfBirthInput(LabeledTextField dateOfBirthInput) {
		this.dateOfBirthInput = dateOfBirthInput;
	}

	public LabeledTextField getDateOfBirthInput() {
		return dateOfBirthInput;
	}

	public void setStreetInput(LabeledTextField streetInput) {
		this.streetInput = streetInput;
	}

	public LabeledTextField getStreetInput() {
		return streetInput;
	}

	public void setPostalCodeInput(LabeledTextField postalCodeInput) {
		this.postalCodeInput = postalCodeInput;
	}

	public LabeledTextField getPostalCodeInput() {
		return postalCodeInput;
	}

	public void setCityInput(LabeledTextField cityInput) {
		this.cityInput = cityInput;
	}

	public LabeledTextField getCityInput() {
		return cityInput;
	}

	public void setMemberNumberInput(LabeledTextField memberNumberInput) {
		this.memberNumberInput = memberNumberInput;
	}

	public LabeledTextField getMemberNumberInput() {
		return memberNumberInput;
	}

	public void setVehicleBrandInput(LabeledTextField vehicleBrandInput) {
		this.vehicleBrandInput = vehicleBrandInput;
	}

	public LabeledTextField getVehicleBrandInput() {
		return vehicleBrandInput;
	}

	public void setVehicleModelInput(LabeledTextField vehicleModelInput) {
		this.vehicleModelInput = vehicleModelInput;
	}

	public LabeledTextField getVehicleModelInput() {
		return vehicleModelInput;
	}

	public void setSaveButton(JxButton saveButton) {
		this.saveButton = saveButton;
	}

	/**
	 * Returns the save button given to the constructor or to setSaveButton.
	 */
	public JxButton getOkButton() {
		return saveButton;
	}

	/**
	 * Writes straight to the party; no input field shows this number.
	 */
	public void setPartyNumber(int partyNumber) {
		party.setPartyNumber(partyNumber);
	}

	public int getPartyNumber() {
		return party.getPartyNumber();
	}

	/**
	 * Does not refill the inputs; call fillFields afterwards to show the new party.
	 */
	public void setParty(Party party) {
		this.party = party;
	}

	public Party getParty() {
		return party;
	}
	
	public CountryComboBox getCountryComboBox() {
		return countryComboBox;
	}

}
