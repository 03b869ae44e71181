package gui.dialog;

import data.Event;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.EventList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.FileFilterFactory;
import util.Globals;

/**
 * Dialog to create or edit one Event. eventID -1 marks a new event, and the later steps branch on
 * that value.
 */
public class EventEditor extends Editor {
	/** Veranstaltungs-ID **/
	private int eventID;
	/** Bearbeitete Veranstaltung **/
	private Event event;
	/** Speichern-Button **/
	private JxButton saveButton;
	private LabeledTextField titleInput;
	private LabeledTextField locationInput;

	/** Text Adresse **/
	private LabeledTextField addressInput;
	private LabeledTextField eventCodeInput;
	private LabeledComponent exportPathInput;
	private LabeledComponent logoInput;
	
	/** Breite der Beschriftung **/
	private final int labelWidth = 100;	
	
	/** Default-Konstruktor **/
	public EventEditor() {
	}

	/**
	 * Konstruktor
	 * @param parent Elternobjekt im GUI, das sich requerien muss wenn 
	 * 				 das Speichern erfolgreich war.
	 */
	public EventEditor(Requeryable parent) {
		super(parent);
	}

	/**
	 * Konstruktor
	 * @param parent Elternobjekt im GUI, das sich requerien muss wenn 
	 * 				 das Speichern erfolgreich war.
	 * @param parameters Parameter für das Öffnen des Editors
	 */	
	public EventEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}

	/**
	 * Anpassen des Dialogs
	 */	
	public void customize() {
		// Pruefen ob wir eine neue Veranstaltung ueber die Liste anlegen oder
		// die vorhandene bearbeiten wollen
		if ( parameters == null ) {
			eventID = -1;
		}
		else {
			// When opened from the list, the parameter carries the ID of the event to edit.
			eventID = parameters.getSimpleInterValue();
		}
		// Dialog positionieren und dimensionieren
		setSize(475, 250);
		setLocation(150, 150);
		if (eventID == -1) {
			setTitle("Neue Veranstaltung");
		}
		else {	
			setTitle("Veranstaltung ändern");
		}
		// GUI erstellen und Felder fuellen
		createForm();
		// fillFields writes into the inputs built by createForm, so it must run after it. The
		// focus call likewise needs titleInput to exist.
		fillFields();
		setFocus(titleInput.getTextField());		
	}

	/**
	 * GUI erstellen
	 */
	public void createForm() {
		// Layout: Border			
		this.setLayout(new BorderLayout());
		JPanel MainPanel = new JPanel(); 
		MainPanel.setLayout(new VerticalLayout());
		// Outer empty margin, then an etched line, then 10 px inner padding around the fields.
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createEmptyBorder(10,5,5,5),
				  BorderFactory.createEtchedBorder()),
				  BorderFactory.createEmptyBorder(10,10,10,10))); 
		//
		// Felder einsetzen
		//
		eventCodeInput = new LabeledTextField("Kennung:", "", 10, labelWidth);
		MainPanel.add(eventCodeInput);
		titleInput = new LabeledTextField("Titel:", "", 30, labelWidth);
		MainPanel.add(titleInput);
		locationInput = new LabeledTextField("Ort:", "", 30, labelWidth);
		MainPanel.add(locationInput);
		addressInput = new LabeledTextField("Adresse:", "", 30, labelWidth);
		MainPanel.add(addressInput);
		// The default export directory is a relative path, resolved against the working directory.
		exportPathInput = new LabeledComponent("Exportpfad:",
				new FileField(globals.getMain(), "./Ergebnisse", 23,
				JFileChooser.DIRECTORIES_ONLY, FileFilterFactory.createDirectoryFilter()),
				labelWidth);
		MainPanel.add(exportPathInput);
		logoInput = new LabeledComponent("Logo:",
				new FileField(globals.getMain(), "./images/logo.jpg", 23,
				JFileChooser.FILES_ONLY, FileFilterFactory.createLogoFileFilter()),
				labelWidth);
		MainPanel.add(logoInput);	
		this.add(MainPanel);			
		// Untere Leiste für Buttons erzeugen
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout()); 
		// Button "Speichern"
		saveButton = new JxButton("Speichern");
		// Button "Abbruch"
		JxButton CancelButton = new JxButton("Abbrechen");
		// Button "Hilfe", z. Zt. nicht bedienbar
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		ButtonPanel.add(saveButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);
		// Button Speichern verdrahten
		saveButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleSave(); 
				} 
		} ); 
		// Button Cancel verdrahten
		CancelButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleCancel(); 
				} 
		} );
		this.add(ButtonPanel, BorderLayout.SOUTH);
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#fillFields()
	 */
	protected void fillFields() {
		try {
			// Built from eventID in both the new and the edit case. handleSave writes into this
			// instance rather than creating its own.
			event = new Event(eventID);
			titleInput.getTextField().setText(event.getTitle());
			locationInput.getTextField().setText(event.getLocation());
			addressInput.getTextField().setText(event.getAddress());
			eventCodeInput.getTextField().setText(event.getEventCode());
			// A new event keeps the FileField defaults ("./Ergebnisse", "./images/logo.jpg"). Only
			// an existing event overwrites them with its stored paths.
			if (eventID != -1) {
				((FileField) exportPathInput.getJComponent()).setFileName(event.getExportPath());
				((FileField) logoInput.getJComponent()).setFileName(event.getLogo());
			}
		}
		catch (Exception e) {
			// If loading fails, the error is shown and the dialog stays open with whatever fields
			// were filled so far.
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(
					this,
					e.getMessage(), 
					"Fehler", 
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#handleSave()
	 */
	public void handleSave() {
		try {
			event.setTitle(titleInput.getTextField().getText());
			event.setLocation(locationInput.getTextField().getText());
			event.setAddress(addressInput.getTextField().getText());
			event.setExportPath(((FileField) exportPathInput.getJComponent()).getFileName());
			event.setEventCode(eventCodeInput.getTextField().getText());
			event.setLogo(((FileField) logoInput.getJComponent()).getFileName());
			// If saveData throws, nothing below runs. The dialog stays open with the entries kept,
			// and the current event and list are left untouched. After a successful save, the
			// current event ID and the new list selection are both read from this instance.
			event.saveData();
			// Dialog schließen
			dispose();
			// Veranstaltung setzen
			Globals.getInstance().setCurrentEventID(event.getEventID());
			// Parent(Liste) neu laden
			requeryParent();			
			// Falls neuer Wert, diesen als selektiert setzen
			if ( eventID == -1 && parent instanceof EventList ) {
				((EventList) parent).setSelectedParameter(JxTableParameter.createSimple(event.getEventID()));
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					this,
					e.getMessage(), 
					"Fehler", 
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#handleCancel()
	 */
	public void handleCancel() {
		// Edits only reach the Event in handleSave, so closing here stores nothing.
		dispose();
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#setLogger()
	 */
	protected void setLogger() {
		// The logger is named after the concrete class.
		logger = Logger.getLogger(this.getClass());
	}	
	
	
}
