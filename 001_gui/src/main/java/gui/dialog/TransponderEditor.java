/*
 * Edits a transponder's number and assigns it to the party that the parent table's parameter
 * names, while a background thread polls a USB HID reader and writes each tag it reads into the
 * number field. customize picks new or existing mode from the parameters, builds the form, loads
 * the transponder and only then starts the thread on run. run reopens the reader through
 * initReader whenever no device is open, reads frames with readResponse, which verifies them with
 * buildCRC, and closes the device after any error so the next pass retries. dispose clears the
 * volatile flags the loop tests and releases the HID resources before closing the window.
 */
package gui.dialog;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;

import data.Transponder;
import data.terminal.CRCException;
import data.terminal.DeisterTerminal;
import data.terminal.Terminal;

import gui.common.Requeryable;
import gui.common.RunAndCancelable;
import gui.common.ThreadCanceller;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.TransponderList;
import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Format;
import util.Globals;

/**
 * GUI: Transpondereditor.
 */
public class TransponderEditor extends Editor implements RunAndCancelable {

	private Transponder transponder;
	private int transponderID;
	
	private JxButton saveButton;
	private LabeledTextField transponderNumberInput;
	private LabeledTextField readerStatusMsg;
	private LabeledCheckBox readerActivationBox;
	
	private final int labelWidth = 140;

	private Thread thread;
	/**
	 * These flags are shared with the reader thread: dispose clears checkReader and sets doCancel
	 * to end the loop, and run holds isRunning true while it is inside the loop.
	 */
	private volatile boolean checkReader;
	private volatile boolean doCancel;
	private volatile boolean isRunning;
	/**
	 * Pause between reader polls, set to 100 in customize.
	 */
	private long sleepingTime;// in ms

	/**
	 * Set by initReader and released in dispose; device is null whenever no reader is open, which
	 * run treats as the signal to call initReader again.
	 */
	private HIDManager hidManager;
	private HIDDevice device;
	
	/**
	 * Parameterloser Konstruktor.
	 */
	public TransponderEditor() {
		super();
	}

	/**
	 * Konstruktor.
	 * @param parent Parent-Dialog
	 */
	public TransponderEditor(Requeryable parent) {
		super(parent);
	}
	
	/**
	 * Konstruktor.
	 * @param parent Parent-Dialog
	 * @param parameters Zusatzparameter
	 */
	public TransponderEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}


	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#customize()
	 */
	public void customize() {

	    sleepingTime = 100;
	    doCancel = false;
	    isRunning = false;
	    
	    // Without parameters the editor works on a new transponder, marked by the ID -1.
	    if (parameters == null) {
	    	transponderID = -1;
	    }
	    else {
	    	transponderID = parameters.getSimpleInterValue();
	    }

	    setSize(420, 180);
	    setLocation(150,150);

	    if (transponderID == -1) {
	    	setTitle("Neuer Transponder");
	    }
	    else{
	    	setTitle("Transponder ändern");
	    }

	    createForm();
	    fillFields();

	    // The reader thread starts only after the form and fields exist, because run reads the
	    // activation box and writes to the status and number fields.
	    checkReader = true;
	    thread = new Thread(this);
	    thread.start();
		setFocus(transponderNumberInput.getTextField());

	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#createForm()
	 */
	public void createForm() {

		setLayout(new BorderLayout());
				
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		mainPanel.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5, 5),
		                BorderFactory.createEtchedBorder()), 
		                BorderFactory.createEmptyBorder(10, 10, 10, 10)));


		transponderNumberInput = new LabeledTextField("Transponder:", "", 16, labelWidth);
		// Keeps the field's font family but makes it bold at size 16.
		Font font = transponderNumberInput.getTextField().getFont();
		transponderNumberInput.getTextField().setFont(new Font(font.getFamily(), Font.BOLD, 16));
		font = null;
		mainPanel.add(transponderNumberInput);
		
		readerActivationBox = new LabeledCheckBox("UHF Mouse aktivieren:", 
				Globals.getInstance().getConfig().getBooleanProperty("ActivateUHFMouse"),
				labelWidth);
		// Toggling the box saves the choice to the global config at once; run checks the box on
		// every pass, so a change takes effect within one polling cycle.
		readerActivationBox.getCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Globals.getInstance().getConfig().setBooleanProperty("ActivateUHFMouse", readerActivationBox.getCheckBox().isSelected());
				Globals.getInstance().getConfig().saveConfig();
			}
		});
		mainPanel.add(readerActivationBox);
		readerStatusMsg = new LabeledTextField("", "Suche UHF Mouse ...", 20, labelWidth);
		// The status field is made to look like a label: not editable, with no border and no
		// background.
		readerStatusMsg.getTextField().setEditable(false);
		readerStatusMsg.getTextField().setBorder(null);
		readerStatusMsg.getTextField().setBackground(null);
		mainPanel.add(readerStatusMsg);
		
		add(mainPanel);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");// noch ohne Funktion
		helpButton.setEnabled(false);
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
		add(buttonPanel, BorderLayout.SOUTH);

	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#fillFields()
	 */
	protected void fillFields() {

		try {
			// With ID -1 this creates the new transponder object that handleSave later fills and
			// saves.
			transponder = new Transponder(transponderID);			
			transponderNumberInput.getTextField().setText(transponder.getTransponderNumber());
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this,
					"Fehler in der Anzeige des Transponders: " + e.getMessage(),
					"Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.Editor#handleSave()
	 */
	public void handleSave() {

		try {
			
			transponder.setTransponderNumber(transponderNumberInput.getTextField().getText());
			// The owning party is taken from the parent's table parameter, so the parent must be a
			// JxTable; any other parent fails the cast and the error dialog is shown.
			transponder.setPartyID( ((JxTable)parent).getParameter().getSimpleInterValue());
			transponder.saveData();
			// The window is disposed and the parent requeried before the new row is selected in
			// the list.
			dispose();
			requeryParent();
			
			// Only for a new transponder: the ID read after saveData is passed to a
			// TransponderList parent to select that row.
			if (transponderID == -1) {
				if (parent instanceof TransponderList) {
					((TransponderList)parent).setSelectedParameter(JxTableParameter.createSimple(transponder.getTransponderID()));
				}
			}

		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Fehler beim Speichern des Transponders: " + e.getMessage(),
					"Fehler",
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
	 * @see gui.dialog.common.Editor#dispose()
	 */
	public void dispose() {

		// Clearing checkReader and setting doCancel makes the run loop stop after its current
		// pass.
		checkReader = false;
		doCancel = true;
		
		// The anonymous ThreadCanceller is built with this editor; its cancelVictim runs the
		// inherited step, then closes the device and releases the HID manager, and closes the
		// window only once the reader loop has ended.
		new ThreadCanceller(this) {
			
			public void cancelVictim() {
				
				super.cancelVictim();
				if (hidManager != null) {
					closeDevice();
					hidManager.release();
					hidManager = null;
				}
				if (!isRunning) {
					// The qualified super call reaches Editor.dispose rather than this override,
					// which would start another cancellation.
					TransponderEditor.super.dispose();
				}
			}
			
		};
		
	}

	private boolean initReader() {
		
		 boolean success = false;
		 
		 try {
			 hidManager = HIDManager.getInstance();
		 } catch (IOException ioe) {
			 logger.error("Fehler beim Initialisieren von HIDManager", ioe);
			 readerStatusMsg.getTextField().setText("Fehler beim Initialisieren von HIDManager.");
		 }
		 // Any device opened earlier is closed before listing, so a reconnect does not leave the
		 // old handle open.
		 closeDevice();
		 
		 HIDDeviceInfo[] infos;
		try {
			infos = hidManager.listDevices();
			if (infos == null) // hidapi lists no devices at all: none is attached
				throw new IOException("UHF Mouse nicht angeschlossen.");
			for (int d = 0; d < infos.length; d++) {
			    // Picks the first device whose manufacturer is "deister electronic" and whose
			    // product name starts with "UDL 5", both compared without case; null strings never
			    // match.
			    if (infos[d].getManufacturer_string() != null && 
			    	infos[d].getManufacturer_string().equalsIgnoreCase("deister electronic") &&
			    	infos[d].getProduct_string() != null && 
			    	infos[d].getProduct_string().toUpperCase().startsWith("UDL 5")) {
			    	logger.debug("Manfacturer: " + infos[d].getManufacturer_string());
			    	logger.debug("Product: " + infos[d].getProduct_string());
			    	logger.debug("vendor-id: " + infos[d].getVendor_id());
			    	logger.debug("product-id: " + infos[d].getProduct_id());
			    	logger.debug("\n");
			    	// Opened by vendor and product ID with no serial number, then switched to
			    	// blocking reads; the loop stops at the first match.
			    	device = hidManager.openById(infos[d].getVendor_id(), infos[d].getProduct_id(), null);
			    	device.enableBlocking();
			    	success = true;
			    	break;
			    }
			}
		} catch (IOException ioe) {
			readerStatusMsg.getTextField().setText("UHF Mouse nicht angeschlossen.");
		}
	
		if (success) {
			readerStatusMsg.getTextField().setText("UHF Mouse bereit.");
		}
	    // run ignores this result and tests device instead.
	    return success;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		
		isRunning = true;
		logger.debug("run called");
		
		while (checkReader && isRunning && !doCancel) {
			
			try {
				
				if (!readerActivationBox.getCheckBox().isSelected()) {
					
					readerStatusMsg.getTextField().setText("UHF Mouse Option nicht aktiviert.");
					
				} else {
					
					if (device == null) {
						initReader();
					}
					if (device != null) {
						readerStatusMsg.getTextField().setText("UHF Mouse bereit.");
						int[] response = readResponse();
						// Only frames longer than 11 values whose second value is 0x1D count as a
						// tag read; the empty array readResponse returns for an all-zero buffer
						// fails the length test and changes nothing.
						if (response.length > 11 && response[1] == 0x1D) {
							// After whitespace is removed, the text from index 9 up to the last
							// six characters is padded on the left with '0' and cut to its last
							// six characters, e.g. a middle part "ABC" gives "000ABC" and
							// "0012345678" gives "345678".
							String tmp = Terminal.getHexValues(response).replaceAll("\\s", "");
							tmp = Format.lpad(tmp.substring(9, tmp.length()-6), '0', 6);
							tmp = tmp.substring(tmp.length() - 6);
							transponderNumberInput.setText(tmp);
						}
					}
				}
				// No sleep once a stop has been requested, so the loop condition is checked again
				// at once.
				if (checkReader && !doCancel) {
					Thread.sleep(sleepingTime);
				}
				
			} catch (InterruptedException ie) {
				
				ie.printStackTrace();
				// Every error path closes the device, so the next pass calls initReader and
				// reconnects.
				closeDevice();
				
			} catch (IOException ioe) {

				readerStatusMsg.getTextField().setText(ioe.getMessage());
				closeDevice();				
				
			} catch (Exception e) {

				logger.error("UHF Mouse Fehler", e);
				readerStatusMsg.getTextField().setText("UHF Mouse Fehler");
				closeDevice();			
				
			}
		}
		logger.debug("run end");
		// cancelVictim in dispose checks this flag before it closes the window.
		isRunning = false;
		
	}
	
	
	/**
	 * Errors while closing are ignored; device is set to null in every case, so run treats the
	 * reader as closed.
	 */
	private void closeDevice() {
		try {				
			if (device != null) {
				device.close();
			}
		} catch (IOException ioe) {
			 // nichts tun
		}
		device = null;
	}
	
   /**
   * Baut CRC-Werte.
   * @param data Commandobyte und Datenbytes
   * @return Die berechneten CRC-Werte.
   */
	public int[] buildCRC(int[] data) {
		
		// Bitwise reflected CRC-16 with polynomial 0x8408 and start value 0xFFFF over data[2] to
		// the end, skipping the first two entries; for an array of length 2 or less no byte is
		// processed and the result is {0xFF, 0xFF}.
		int crcPolynom = 0x8408;
		int crc = 0xFFFF;
		int[] Crc = new int[2];

		for (int i = 2; i < data.length; i++) {

			crc = crc ^ data[i]; // XOR

			for (int j = 0; j < 8; j++) {

				if (Terminal.parseBoolean(crc & 0x0001)) {
					crc = (crc >> 1) ^ crcPolynom;
				}
				else {
					crc = crc >> 1;
				}
			}
		}

		// Low byte first, then high byte, the order in which readResponse compares them.
		Crc[0] = (crc & 0x00FF);
		Crc[1] = (crc >> 8);

		return Crc;
	}
	
	/**
	 * Empfängt Daten vom Reader. 
	 * @return Die Bytes.
	 * @throws CRCException Fehler in der CRC-Prüfung
	 */
	private int[] readResponse() throws CRCException, IOException {

		// Reads up to 32 bytes with a 100 ms timeout; bytes after the first 0xFE end marker are
		// dropped.
		byte[] buffer = new byte[32];
		
		device.readTimeout(buffer, 100);
		boolean isNull = true;
		
		ArrayList<Integer> list = new ArrayList<Integer>();

		for (int i=0; i<buffer.length; i++) {

			int tmp = Terminal.xint(buffer[i]);
			if (tmp != 0) {
				isNull = false;
			}
			list.add(tmp);

			if (tmp == 0xFE) {// Ende
				break;
			}
		}
		// If no nonzero byte occurs up to the end marker or the buffer end, as after a timeout, an
		// empty array is returned without a CRC check.
		if (isNull) {// nur nulls
			list = new ArrayList<Integer>();
		}

		int[] response = new int[list.size()];
		if (! isNull) {
			
			for (int i=0; i<list.size(); i++) {
				response[i] = list.get(i);
			}
			
			// Shift sequences are resolved through DeisterTerminal on the hex form first, so the
			// CRC is checked on the converted values.
			response = DeisterTerminal.replaceShiftCommands(Terminal.getHexValues(response));
			logger.debug("<< " + DeisterTerminal.getHexValues(response));
			// CRC-Prüfung
			if (response[response.length-1] == 0xFE ||
					response[response.length-1] == 0x00) {
				
				// The last three values are the CRC low byte, the CRC high byte and the end
				// marker, and the CRC is computed over the rest, with buildCRC also skipping the
				// first two; a frame not ending in 0xFE or 0x00 is rejected outright.
				int[] check = new int[response.length-3];
				for(int i=0; i<response.length-3; i++) {
					check[i] =  response[i];
				}
				
				int[] crc = buildCRC(check);// Prüfwert
				if (crc[0] != response[response.length-3] || crc[1] != response[response.length-2]) {
					throw new CRCException();					
				}
			}
			else {
				throw new CRCException();
			}
		}
		
		return response;

	}


	/* (non-Javadoc)
	 * @see gui.common.Loggable#setLogger()
	 */
	protected void setLogger() {
		
	    Logger logger = this.logger;
	    // Replaces the inherited logger with one named after the runtime class.
	    this.logger = Logger.getLogger(this.getClass());
		
	}	
	
	
	/**
	 * @return the thread
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * Markiert den Laufzeitthread als abzubrechen.
	 */
	public void invokeCancellation() {
		// Only sets doCancel; the run loop notices it at its next condition check.
		this.doCancel = true;
	}

	/* (non-Javadoc)
	 * @see gui.common.RunAndCancelable#getSleepingTime()
	 */
	public long getSleepingTime() {
		return sleepingTime;
	}

	/* (non-Javadoc)
	 * @see gui.common.RunAndCancelable#isRunning()
	 */
	public boolean isRunning() {
		return isRunning;
	}


}
