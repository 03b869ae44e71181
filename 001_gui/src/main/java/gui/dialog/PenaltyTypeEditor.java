/*
 * Edits one penalty type: either a new one or an existing one identified by the table parameter,
 * with a description, a lap count, a number of seconds and an out flag. customize decides the
 * mode, builds the form and fills it from a PenaltyType loaded by id. switchPenalty runs after
 * filling and again on every key release in the laps and seconds fields and every left click on
 * the flag, keeping these three penalty kinds mutually exclusive. handleSave copies the inputs
 * into the PenaltyType and saves it. It then closes the dialog and refreshes the parent, also
 * selecting a newly created row when the parent is a PenaltyTypeList.
 */
package gui.dialog;

import data.PenaltyType;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.PenaltyTypeList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Format;
import util.Nvl;

/**
 * Editor für Straftypen<br>
 * <p>Designinformationen:<br>
 * <br>
 * Text in den Feldern 'Runden' und 'Sekunden' bewirkt inaktivierung der anderen
 * </p>
 */
public class PenaltyTypeEditor extends Editor {

	/**
	 * Label width for the out flag check box.
	 */
	private final int labelWidth = 80;

	private LabeledTextField descriptionInput;
	private LabeledTextField lapInput;
	private LabeledTextField secondInput;
	private LabeledCheckBox outFlagInput;

	/**
	 * -1 marks a new record; otherwise it is the id taken from the table parameter.
	 */
	private int penaltyTypeID;

	/**
	 * Created in fillFields and reused by handleSave, so fillFields must run before saving.
	 */
	private PenaltyType penaltyType;

	private JxButton saveButton;

	public PenaltyTypeEditor () {}

	public PenaltyTypeEditor (Requeryable parent) {
		super(parent);
	}
	
	public PenaltyTypeEditor (Requeryable parent, JxTableParameter parameters) {
		super (parent,parameters);
	}

	@Override
	public void customize () {
		// Without parameters the editor works on a new record with id -1, which also selects the
		// "new" title below.
		if (parameters == null)
			penaltyTypeID = -1;
		else
			penaltyTypeID = parameters.getSimpleInterValue ();

		setSize(340,200);
		setLocation(150,150);

		if (penaltyTypeID == -1) setTitle("Neuer Straftyp");
		else setTitle ("Straftyp ändern");

		// The inputs must exist before fillFields writes into them and before focus can be set on
		// the description field.
		createForm();
		fillFields ();
		setFocus(descriptionInput.getTextField ());
	}

	//-- Methoden -----------------

	@Override
	public void createForm () {
		setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new VerticalLayout ());
		mainPanel.setBorder (BorderFactory.createCompoundBorder (
				BorderFactory.createCompoundBorder (
						BorderFactory.createEmptyBorder(10,5,5,5), BorderFactory.createEtchedBorder()),
						BorderFactory.createEmptyBorder (5,5,5,5)));

		// Bezeichnung
		descriptionInput = new LabeledTextField ("Bezeichnung","",20,80);
		mainPanel.add (descriptionInput);

		// LapInput
		lapInput = new LabeledTextField ("Runden","",5,80);
		lapInput.getTextField ().addKeyListener (new KeyListener () {
			public void keyReleased (KeyEvent event) {
				switchPenalty ();
			}
			public void keyTyped (KeyEvent event) {}
			public void keyPressed (KeyEvent event) {}
		});
		mainPanel.add (lapInput);

		// SecondInput
		secondInput = new LabeledTextField ("Sekunden","",5,80);
		secondInput.getTextField ().addKeyListener (new KeyListener () {
			public void keyReleased (KeyEvent event) {
				switchPenalty ();
			}
			public void keyTyped (KeyEvent event) {}
			public void keyPressed (KeyEvent event) {}
		});
		mainPanel.add (secondInput);

		// OutFlag
		outFlagInput = new LabeledCheckBox ("AdW",false,labelWidth);
		outFlagInput.getCheckBox ().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				if(SwingUtilities.isLeftMouseButton(event))
					switchPenalty();
			}
		});
		mainPanel.add (outFlagInput);

		add(mainPanel,BorderLayout.CENTER);

		// ---------------     Buttons      -----------------------

		// OK und Abbrechen
		JPanel buttonPanel = new DefaultButtonPanel ();
		buttonPanel.setLayout(new FlowLayout());
		saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled (false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleSave();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});

		add(buttonPanel,BorderLayout.SOUTH);
	}

	@Override
	protected void fillFields () {
		try {
			// A PenaltyType is built for every id, including -1, so handleSave always has an
			// object to fill. Only ids above zero copy stored values into the fields; any other id
			// shows blank fields.
			penaltyType = new PenaltyType (penaltyTypeID);
			if (penaltyTypeID > 0) {
				descriptionInput.getTextField ().setText (penaltyType.getDescription () + "");
				// Laps go through Format.formatDecimal so fractional laps are shown, while seconds
				// are printed as a plain integer.
				lapInput.getTextField ().setText (Format.formatDecimal (penaltyType.getLaps ()));
				secondInput.getTextField ().setText (penaltyType.getSeconds () + "");
				outFlagInput.getCheckBox ().setSelected (penaltyType.getOutFlagBoolean ());
			}
			else {
				descriptionInput.getTextField ().setText ("");
				lapInput.getTextField ().setText ("");
				secondInput.getTextField ().setText ("");
				outFlagInput.getCheckBox ().setSelected (false);
			}

			// Sets the enabled states to match the loaded values; for example, a stored lap count
			// disables the seconds field and the flag.
			switchPenalty ();
		}
		catch (Exception e) {
			logger.error (e.getMessage ());
			JOptionPane.showMessageDialog (this,"Fehler bei Anzeige des Straftyps: " + e.getMessage (), "Fehler",JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Speichert den Datensatz in die Datenbank
	 */
	@Override
	public void handleSave () {
		try {

			// The description is set before the numbers are parsed, so a parse error below leaves
			// it changed on the in-memory object, but saveData is not reached.
			penaltyType.setDescription (descriptionInput.getTextField ().getText ());

			// Eingabewerte holen
			try {
				// Laps may be decimal and are parsed by Format.parseDecimal, with "0" as the
				// Nvl.nvl fallback. Any parse failure is replaced by a message naming the field,
				// which the outer catch shows while the dialog stays open.
				penaltyType.setLaps (Format.parseDecimal	(Nvl.nvl (lapInput.getTextField ().getText (),"0")));
			}
			catch (Exception e) {
				e.printStackTrace ();
				throw new Exception ("Ungültige Zahl im Feld Runden");
			}

			try {
				// Seconds must be a whole number: Integer.parseInt rejects input such as "1.5",
				// which then reports the field-specific message.
				penaltyType.setSeconds (Integer.parseInt (Nvl.nvl (secondInput.getTextField ().getText (),"0")));
			}
			catch (Exception e) {
				throw new Exception ("Ungültige Zahl im Feld Sekunden");
			}

			penaltyType.setOutFlagBoolean (outFlagInput.getCheckBox ().isSelected ());

			// Datensatz speichern
			penaltyType.saveData ();

			// Dialog beenden
			this.dispose ();

			// Runs after the save, so the parent list reloads with the stored values.
			requeryParent ();
			
			// Only for a new record: the parent list selects the just-saved row using the id read
			// from penaltyType after saveData.
			if (penaltyTypeID == -1 && parent instanceof PenaltyTypeList)
				((PenaltyTypeList)parent).setSelectedParameter (JxTableParameter.createSimple (penaltyType.getPenaltyTypeID ()));
		}
		catch (Exception e) {
			logger.error (e.getMessage ());
			JOptionPane.showMessageDialog (this,e.getMessage (), "Fehler",JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleCancel () {
		this.dispose ();
	}

	public void switchPenalty () {
		// Each field counts as unset when Nvl.nvl(text, "0") equals "0". Example: laps "2" clears
		// and disables seconds and the flag, the seconds block then takes its else branch and
		// keeps the flag disabled because laps is set, and the flag block is skipped.
		if (! Nvl.nvl (lapInput.getTextField ().getText (),"0").equals ("0")) {
			secondInput.getTextField ().setText ("");
			secondInput.getTextField ().setEnabled (false);
			outFlagInput.getCheckBox ().setSelected (false);
			outFlagInput.getCheckBox ().setEnabled (false);
		}
		else {
			secondInput.getTextField ().setEnabled (true);
			outFlagInput.getCheckBox ().setEnabled (true);
		}

		// Example: seconds "30" with laps empty clears and disables laps and clears and disables
		// the flag, so laps and seconds can never both hold values.
		if (! Nvl.nvl (secondInput.getTextField ().getText (),"0").equals ("0")) {
			lapInput.getTextField ().setText ("");
			lapInput.getTextField ().setEnabled (false);		
			lapInput.repaint ();
			secondInput.getTextField ().setEnabled (true);
			outFlagInput.getCheckBox ().setSelected (false);
			outFlagInput.getCheckBox ().setEnabled (false);
		}
		else {
			lapInput.getTextField ().setEnabled (true);
			// The flag is offered only while laps is also unset, so it is enabled only when both
			// numeric fields are unset.
			outFlagInput.getCheckBox ().setEnabled (Nvl.nvl (lapInput.getTextField ().getText (),"0").equals ("0"));
		}
		
		// A checked, enabled flag clears and disables both numeric fields, so the out flag stands
		// alone as the penalty; the box itself stays enabled so it can be unchecked.
		if (outFlagInput.getCheckBox ().isEnabled () && outFlagInput.getCheckBox ().isSelected ()) {
			lapInput.getTextField ().setText ("");
			lapInput.getTextField ().setEnabled (false);
			secondInput.getTextField ().setText ("");
			secondInput.getTextField ().setEnabled (false);
			outFlagInput.getCheckBox ().setEnabled (true);
		}
	}

	@Override
	protected void setLogger () {
		Logger logger = this.logger;
		// Replaces the inherited logger with one named after the runtime class, so log lines
		// identify this editor.
		this.logger = Logger.getLogger (this.getClass ());
	}
}
