/*
 * Checked exception for a missing participant; its message puts partyNumber before teamNumber.
 */
package data.exception;

public class PartyNotExistsException extends Exception {

	public PartyNotExistsException(int teamNumber, int partyNumber) {
		super(partyNumber + ". Teilnehmer mit Startnummer " + teamNumber + " nicht vorhanden");
	}
}
