/*
 * Edits the connection settings for a Feig terminal, kept under the keys Host, Port and Timeout in
 * ./cfg/terminal/feig.cfg. createForm builds three text fields and the button bar, then calls
 * fillFields, which replaces the built-in default texts with the stored values. Pressing OK runs
 * handleOk, which writes the three field texts back to the same file and closes the dialog only
 * when saving succeeds. Cancel closes it without writing anything.
 */
package gui.dialog;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

import util.Config;

public class FeigTerminalOptionEditor extends TerminalOptionEditor {

	/** Konfiguration für Host **/
	private LabeledTextField HostInput;
	/** Konfiguration Port **/
	private LabeledTextField PortInput;
	/** Timeout für Leser-Verbindung **/
	private LabeledTextField TimeoutInput;
	/** Breite der Beschriftung **/
	private final int LabelWidth = 100;	

	/** Standard-Konstruktor **/
	public FeigTerminalOptionEditor() {
		super("Einstellungen für Feig");
	}
	
	/** GUI erstellen **/
	public void createForm() {
		// Layout: Border			
		this.setLayout(new BorderLayout());
		JPanel MainPanel = new JPanel(); 
		MainPanel.setLayout(new VerticalLayout());
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10,5,5,5),
				BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(10,10,10,10))); 
		//
		// Felder einsetzen
		//
		HostInput = new LabeledTextField("Host:", "", 10, LabelWidth);
		MainPanel.add(HostInput);
		// Port 10001 and a 1000 ms timeout are only initial texts; fillFields, called at the end
		// of createForm, overwrites them with whatever the configuration file holds.
		PortInput = new LabeledTextField("Port:", "10001", 10, LabelWidth);
		MainPanel.add(PortInput);
		TimeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, LabelWidth);
		MainPanel.add(TimeoutInput);
		this.add(MainPanel);			
		// Untere Leiste für Buttons erzeugen
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout()); 
		// Button "Abbruch"
		JxButton CancelButton = new JxButton("Abbrechen");
		// Button "Hilfe", z. Zt. nicht bedienbar
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		// OkButton is not declared in this class, so it comes from TerminalOptionEditor; adding it
		// first gives the order OK, Cancel, Help in the bar.
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);
		// Button Ok verdrahten
		OkButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleOk(); 
				} 
		} ); 
		// Button Cancel verdrahten
		CancelButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleCancel(); 
				} 
		} );
		this.add(ButtonPanel, BorderLayout.SOUTH);
		//
		// Daten anzeigen
		//
		fillFields();
	}

	/* (non-Javadoc)
	 * @see gui.dialog.TerminalOptionEditor#fillFields()
	 */
	public void fillFields() {
		logger.debug("fillFields");
		try {
			// Konfiguration laden und Felder fuellen
			Config conf = new Config("./cfg/terminal/feig.cfg");						
			HostInput.getTextField().setText(conf.getProperty("Host"));
			PortInput.getTextField().setText(conf.getProperty("Port"));
			TimeoutInput.getTextField().setText(conf.getProperty("Timeout"));
		}
		catch (Exception e) {
			// Any failure while loading the file is logged and shown in an error box, and the
			// dialog stays usable with the texts already in the fields.
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(
					this,
					e.getMessage(), 
					"Fehler", 
					JOptionPane.ERROR_MESSAGE);
		}		
	}

	/* (non-Javadoc)
	 * @see gui.dialog.TerminalOptionEditor#handleOk()
	 */
	public void handleOk() {
		try {
			Config config = new Config("./cfg/terminal/feig.cfg");
			//
			// Konfiguration aufbauen
			//
			config.setProperty("Host", HostInput.getTextField().getText());
			// Port and Timeout are stored as the typed text; nothing here checks that they are
			// numbers.
			config.setProperty("Port", PortInput.getTextField().getText());
			config.setProperty("Timeout", TimeoutInput.getTextField().getText());

			// Konfiguration speichern
			config.saveConfig();
			// Disposing only after saveConfig returns keeps the dialog open when saving throws, so
			// the user can correct the values after the error box.
			dispose();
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
	 * @see gui.dialog.TerminalOptionEditor#handleCancel()
	 */
	public void handleCancel() {
		dispose();
	}

}
