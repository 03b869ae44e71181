package gui.dialog;

import data.MXPoint;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.MXPointList;
import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Editor for one points entry, consisting of a place and its number of points.
 */
public class MXPointEditor extends Editor {

	/** Platz (Wertung) **/
	private LabeledTextField placeInput;
	/** Anzahl der Punkte **/
	private LabeledTextField pointsInput;
	/** ID des Punkteeintrags **/
	private int mxPointID;
	/** Bearbeiteter Punkteeintrag **/
	private MXPoint mxPoint;
	/** Button speichern **/
	private JxButton saveButton;
	/** Breite der Beschriftung **/
	private final int labelWidth = 100;	
	
	/** Default-Konstruktor **/
	public MXPointEditor() {
	}

	/**
	 * Konstruktor
	 * @param parent Elternobjekt im GUI, das sich requerien muss wenn 
	 * 				 das Speichern erfolgreich war.
	 */
	public MXPointEditor(Requeryable parent) {
		super(parent);
	}

	/**
	 * Konstruktor
	 * @param parent Elternobjekt im GUI, das sich requerien muss wenn 
	 * 				 das Speichern erfolgreich war.
	 * @param parameters Parameter für das Öffnen des Editors
	 */	
	public MXPointEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}
	
	/**
	 * Anpassen des Dialogs
	 */	
	public void customize() {
		// Pruefen ob wir einen neuen Punkteeintrag ueber die Liste anlegen oder
		// den vorhandenen bearbeiten wollen
		if ( parameters == null ) {
			mxPointID = -1;
		}
		else {
			// Without parameters the ID is -1, meaning a new entry.
			mxPointID = parameters.getSimpleInterValue();
		}
		// Dialog positionieren und dimensionieren
		setSize(240, 160);
		setLocation(150, 150);
		setResizable(false);

		// Any ID of 0 or below counts as new here, matching the > 0 test in fillFields.
		if (mxPointID <= 0) {
			setTitle("Neuer Punkteeintrag");
		}
		else {	
			setTitle("Punkteeintrag ändern");
		}
		// GUI erstellen und Felder fuellen
		createForm();
		fillFields();
		setFocus(placeInput.getTextField());		
	}	

	/**
	 * GUI erstellen
	 */
	public void createForm() {
		// Layout: Border			
		this.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel(); 
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createEmptyBorder(10,5,5,5),
				  BorderFactory.createEtchedBorder()),
				  BorderFactory.createEmptyBorder(5,5,5,5))); 
		//
		// Felder einsetzen
		//
		placeInput = new LabeledTextField("Platz:", "", 5, labelWidth);
		mainPanel.add(placeInput);
		pointsInput = new LabeledTextField("Punkte:", "", 5, labelWidth);
		mainPanel.add(pointsInput);
		
		this.add(mainPanel);			
			
		// Untere Leiste für Buttons erzeugen
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout()); 
		// Button "Speichern"
		saveButton = new JxButton("Speichern");
		// Button "Abbruch"
		JxButton cancelButton = new JxButton("Abbrechen");
		// Button "Hilfe", z. Zt. nicht bedienbar
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		// Button Speichern verdrahten
		saveButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleOk(); 
				} 
		} ); 
		// Button Cancel verdrahten
		cancelButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleCancel(); 
				} 
		} );
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#fillFields()
	 */
	protected void fillFields() {
		try {
			// Built in both the new and the edit case. handleSave writes into this instance.
			mxPoint = new MXPoint(mxPointID);
			// Platz
			if (mxPointID > 0) {
				placeInput.getTextField().setText(String.valueOf(mxPoint.getPlace()));
			}
			else {
				// For a new entry the point type comes from the parent table's parameter, so
				// parent must be a JxTable. The type is set before getNextPlace is asked for a
				// place proposal. Without a parent the place field stays empty.
				if ( parent != null ) {
					mxPoint.setPointTypeID(((JxTable) parent).getParameter().getSimpleInterValue());
					placeInput.getTextField().setText(String.valueOf(mxPoint.getNextPlace()));
				}
			}
			// Punkte
			pointsInput.getTextField().setText(String.valueOf(mxPoint.getPoints()));
						
		}
		catch (Exception e) {
			e.printStackTrace();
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
			// parseInt throws on empty or non-numeric text. The error is shown and nothing is
			// saved. If only the points are invalid, the place is already set on mxPoint but not
			// stored.
			mxPoint.setPlace(Integer.parseInt(placeInput.getTextField().getText()));
			mxPoint.setPoints(Integer.parseInt(pointsInput.getTextField().getText()));
			// If saving throws, the dialog stays open and neither the list refresh nor the
			// selection runs. Only an ID of exactly -1 selects the new entry in an MXPointList
			// parent.
			mxPoint.saveData();
			// Dialog schließen
			dispose();
			// Parent(Liste) neu laden
			requeryParent();			
			// Falls neuer Wert, diesen als selektiert setzen
			if ( mxPointID == -1 && parent instanceof MXPointList ) {
				((MXPointList) parent).setSelectedParameter(JxTableParameter.createSimple(mxPoint.getPointID()));
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					this,
					e.getMessage(), 
					"Fehler beim Speichern der Punktedaten", 
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#handleCancel()
	 */
	public void handleCancel() {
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
