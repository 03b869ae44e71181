/*
 * Builds a Swing window that generates a print-command sequence for transponder labels over a
 * range of start numbers, shows it in a preview tab and hands it to notepad for printing. Pressing
 * "Generieren", or Enter in any option field, runs handleOk. It reads the range, can replace the
 * transponder assignments stored for existing teams, fills the header and per-label templates, and
 * puts the result into the preview. "Drucken" is enabled only while the preview holds text;
 * handlePrint copies that text to a ./temp/tp_ file. Closing the window marks those files for
 * deletion when the JVM exits.
 */
package gui.manager;

import data.Party;
import data.Race;
import data.Team;
import data.Transponder;

import gui.element.JxTitledBorder;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

import projet.util.TabbedPane.JMyTabbedPane;

import util.DBConnection;
import util.Format;
import util.Nvl;

public class TransponderPrintManager extends Manager{
	public static final String ACTION = "TransponderPrintManager";
	private JTextArea output;
	
	private LabeledTextField startInput;	
	private LabeledTextField endInput;	
	private LabeledTextField copiesInput;
	private LabeledTextField eventCodeInput;
	
	private LabeledCheckBox teamsOnly;
	private LabeledCheckBox printNames;
	private LabeledCheckBox printRace;
	private LabeledCheckBox codeRace;
	private LabeledCheckBox assignTransponder;
	
	private JMyTabbedPane previewTab;
	private JxButton printButton;
	/**
	 * Label width shared by every option row, so the input fields line up in one column.
	 */
	private final int labelWidth = 130;
	
	/**
	 * Sets the window title and minimum size, and stores default position and size values in
	 * inherited fields.
	 */
	public TransponderPrintManager(){
		super("Transponder drucken");
		setMinimumSize(new Dimension(600,435));
		defaultPosX=30;
		defaultPosY=60;
		defaultWidth=600;
		defaultHeight=430;
	}

	@Override
	public void createForm() {
		setPosition();

		// Panel central
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(5,5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
			
		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new VerticalLayout(2));
		optionPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(14,-2,0,-2),
        		BorderFactory.createCompoundBorder(new JxTitledBorder("Optionen"), BorderFactory.createEmptyBorder(5,10,5,10))));

		startInput = new LabeledTextField("Startnummer von: ", "", 3, labelWidth);
		// Every option field and checkbox gets an EnterListener, so pressing Enter anywhere in the
		// options regenerates the preview.
		startInput.getTextField().addKeyListener(new EnterListener());
		optionPanel.add(startInput);
		endInput = new LabeledTextField("Startnummer bis: ", "", 3, labelWidth);
		endInput.getTextField().addKeyListener(new EnterListener());
		optionPanel.add(endInput);	
		
		eventCodeInput = new LabeledTextField("Veranstaltungscode:", "D1", 2, labelWidth);				
		eventCodeInput.getTextField().addKeyListener(new EnterListener());
		optionPanel.add(eventCodeInput);	
		
		copiesInput = new LabeledTextField("Kopien: ", "2", 3, labelWidth);
		copiesInput.getTextField().addKeyListener(new EnterListener());
		optionPanel.add(copiesInput);

		printRace = new LabeledCheckBox("Lauf eindrucken:", true, labelWidth);
		printRace.getCheckBox().addKeyListener(new EnterListener());
		optionPanel.add(printRace);		
		
		codeRace = new LabeledCheckBox("Lauf kodieren:", true, labelWidth);
		codeRace.getCheckBox().addKeyListener(new EnterListener());
		optionPanel.add(codeRace);			
		
		teamsOnly = new LabeledCheckBox("Nur Nennungen:", true, labelWidth);
		teamsOnly.getCheckBox().addKeyListener(new EnterListener());
		// Keeps "Transp. zuordnen" and "Namen drucken" enabled only while "Nur Nennungen" is
		// ticked, because only the team path uses them; this reacts to left-button mouse releases
		// only.
		teamsOnly.getCheckBox().addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent event){
				if (SwingUtilities.isLeftMouseButton(event)){
					assignTransponder.setEnabled(teamsOnly.getCheckBox().isSelected());					
					printNames.setEnabled(teamsOnly.getCheckBox().isSelected());
				}
			}
		});	
		optionPanel.add(teamsOnly);		
		
		printNames = new LabeledCheckBox("Namen drucken:", true, labelWidth);
		printNames.getCheckBox().addKeyListener(new EnterListener());
		printNames.getCheckBox().setSelected(true);
		optionPanel.add(printNames);	
		
		assignTransponder = new LabeledCheckBox("Transp. zuordnen:", true, labelWidth);
		assignTransponder.getCheckBox().addKeyListener(new EnterListener());
		optionPanel.add(assignTransponder);			
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new VerticalLayout(2));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -1, 0));
		JxButton okButton = new JxButton("Generieren");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				handleOk();
			}
		});
		buttonPanel.add(okButton);
		
		printButton = new JxButton("Drucken");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				handlePrint();
			}
		});	
		// Stays disabled until handleOk has produced a non-empty sequence.
		printButton.setEnabled(false);
		buttonPanel.add(printButton);	
		
		
		JxButton cancelButton = new JxButton("Schließen");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				handleCancel();
			}
		});
		buttonPanel.add(cancelButton);
		
		rightPanel.add(optionPanel, BorderLayout.CENTER);
		rightPanel.add(buttonPanel, BorderLayout.SOUTH);
		mainPanel.add(rightPanel, BorderLayout.EAST);
		
		JPanel outputPanel = new JPanel();
		outputPanel.setLayout(new BorderLayout(0,5));
		outputPanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));

		output = new JTextArea();
		previewTab = new JMyTabbedPane(true);
		previewTab.addTab("Ausgabesequenz", outputPanel);

		mainPanel.add(previewTab, BorderLayout.CENTER);
		outputPanel.add(output, BorderLayout.CENTER);
		outputPanel.add(new JScrollPane(output));
		
		add(mainPanel);

		setVisible(true);		
	}
	
	/**
	 * Closing the window also marks the temp print files for deletion on exit.
	 */
	public void dispose(){
		super.dispose();
		deleteTempFiles();
	}

	private void handleCancel(){
		dispose();
	}
	
	/**
	 * Builds the whole label sequence from the current options and writes it into the preview
	 * area; any exception is logged and shown in an error dialog.
	 */
	private void handleOk(){
		try{
			int start = 0;
			int end = 0;
			int copies = 0;
			// Unparsable input falls back to defaults that are written back into the field: start
			// 0, end 999, copies 3 (the copies field itself starts at "2").
			try{
				start = Integer.parseInt(startInput.getTextField().getText());
			} catch (Exception e1){
				start = 0;
				startInput.getTextField().setText("0");
			}
			try{
				end = Integer.parseInt(endInput.getTextField().getText());
			} catch (Exception e1){
				end = 999;
				endInput.getTextField().setText("999");
			}
			try{
				copies = Integer.parseInt(copiesInput.getTextField().getText());
			} catch (Exception e1){
				copies = 3;
				copiesInput.getTextField().setText("3");
			}

			//RFID-Output:
			String headerTemplate = 
							"{D0300,0980,0270|}\n" +
							"{C|}\n" +
							"{@003;+0090|}\n" +
							"{XB00;0000,0000,r,P5,F0,T24,D00,G2,RF0F1E214,L31,V1|}\n" +
							"{PV01;0030,0170,0100,0150,B,00,B|}\n" +
							"{PV02;0250,0170,0040,0060,B,00,B|}\n" +
							"{PV03;0740,0230,0030,0045,B,00,B|}\n" +
							"{PV04;0030,0230,0020,0030,B,00,B|}\n";
			String lineTemplate = 
							"{RB00;<RFID>|}\n" +
							"{RV01;<NO>|}\n" +
							"{RV02;<PARTY>|}\n" +
							"{RV03;ID: <RFID_PRINT>|}\n" +
							"{RV04;<RACENUMBER>|}\n" +
							"{XS;I,<COPIES>,0003C5101|}\n\n";
			
			// Without race coding, labels print "Lauf 1" and the number segment uses 0; a failed
			// race lookup is swallowed and leaves race null, which keeps these defaults.
			int raceNumber = 1;
			int raceNumberCode = 0;
			Race race = null;
			if (codeRace.getCheckBox().isSelected() || printRace.getCheckBox().isSelected()){
				try{
					race = new Race(globals.getCurrentRaceID());	
				} catch (Exception e){}
			}
				
			if (codeRace.getCheckBox().isSelected() && race != null){
				raceNumber = race.getRaceNumber();
				raceNumberCode = race.getRaceNumber();
			}
				
			// "000" pads start numbers to at least three digits, so 7 becomes "007", while 1234
			// stays "1234"; "0000" turns 2 copies into "0002".
			String dfRFIDFormat ="000";
			DecimalFormat dfRFID = new DecimalFormat(dfRFIDFormat);			
			DecimalFormat dfCopies =  new DecimalFormat("0000");
						
			StringBuffer sb = new StringBuffer();
			int i = 0;
			// When reassignment is requested and the range already has transponders, answering No
			// unticks "Transp. zuordnen", so existing assignments are kept and reused.
			if (teamsOnly.getCheckBox().isSelected() && assignTransponder.getCheckBox().isSelected()){
				boolean transponderExists = transponderExists(start, end);
				if (transponderExists){
					int reassignTransponder = JOptionPane.showConfirmDialog(this, 
							"In diesem Startnummernbereich wurden bereits Transponder zugeordnet,\n"+
							"Sollen diese Zuordnungen überschrieben werden?",
							"Achtung", JOptionPane.YES_NO_OPTION);
					
					if (reassignTransponder == JOptionPane.NO_OPTION){
						assignTransponder.getCheckBox().setSelected(false);
					}
				}
			}
			// Conversely, when no transponders exist yet, answering Yes ticks the box so the
			// generated numbers get stored; both answers stay on the checkbox for later runs.
			if (teamsOnly.getCheckBox().isSelected() && !assignTransponder.getCheckBox().isSelected()){
				boolean transponderExists = transponderExists(start, end);
				if (!transponderExists){					
					int reassignTransponder = JOptionPane.showConfirmDialog(this, 
							"In diesem Startnummernbereich wurden noch keine Transponder zugeordnet.\n"+
							"Sollen die generierten Transpondernummern zugeordnet werden?",
							"Achtung", JOptionPane.YES_NO_OPTION);

					if (reassignTransponder == JOptionPane.YES_OPTION){ //ok
						assignTransponder.getCheckBox().setSelected(true);
					}
				}
			}
			boolean teamExists = false;
			// The range is inclusive; if start is greater than end, no labels are produced, the
			// preview is empty and printing stays disabled.
			for (int snr = start; snr <= end; snr++){
				logger.debug("start: " + snr);
				Team team = new Team();
				team.setRaceID(globals.getCurrentRaceID());
				team.setTeamNumber(snr);
				
				teamExists = team.exists();				
				logger.debug("exists: " + teamExists);
				
				// Prefix for the encoded RFID value: the licence id padded with '0' to 18
				// characters by Format.rpad; it is prepended only to the encoded value, not to the
				// printed ID.
				String transpOffset = Format.rpad(globals.getLicence().getId(), '0', 18);

				// With "Nur Nennungen" unticked, every number in the range gets a label whether or
				// not a team exists; otherwise, numbers without a team are skipped.
				if (!teamsOnly.getCheckBox().isSelected() || teamExists){
					if (teamExists){
						team = new Team(snr, globals.getCurrentRaceID()); 
					} 	
					
					i++;
					if (i == 1){
						sb.append(headerTemplate);
					}
					
					if (teamsOnly.getCheckBox().isSelected()){
						ArrayList<Party> parties = team.queryParties();
						
						// Assignment deletes all transponders of every party of the team,
						// committing after each party, and then creates one new transponder only
						// for the first party.
						if (assignTransponder.getCheckBox().isSelected()){							
							for (int p = 0; p < parties.size(); p++){
								ArrayList<Transponder> transponders = parties.get(p).queryTransponders();	
								for (int tr = 0; tr < transponders.size(); tr++){
									transponders.get(tr).deleteData(false);
								}
								globals.getDBConn().commit();
							}

							for (int p = 0; p < parties.size() && p < 1; p++){
								Transponder tr = new Transponder();
								// Number layout: event code, race number, padded start number;
								// "D1", race 3 and start number 7 give "D13007".
								tr.setTransponderNumber(eventCodeInput.getTextField().getText() + raceNumberCode + dfRFID.format(snr));
								tr.setPartyID(parties.get(p).getPartyID());
								tr.saveData(false);
							}											
							globals.getDBConn().commit();							
						}						
						
						// Each stored transponder of each party yields one label, so after
						// assignment only the first party gets a label; without assignment, a team
						// whose parties have no transponders yields none.
						for (int p = 0; p < parties.size(); p++){
							ArrayList<Transponder> transponders = parties.get(p).queryTransponders();								
							for (int tr = 0; tr < transponders.size(); tr++){
								String transponderNumber = transponders.get(tr).getTransponderNumber();
									
								String tmp = lineTemplate;
								tmp = tmp.replaceAll("<NO>", ""+snr);
								tmp = tmp.replaceAll("<RFID>", transpOffset+transponderNumber);
								tmp = tmp.replaceAll("<RFID_PRINT>", transponderNumber);
								if (printNames.getCheckBox().isSelected()){
									tmp = tmp.replaceAll("<PARTY>", cleanUp(parties.get(p).getFirstName() + " " + parties.get(p).getLastName()));
								} else {
									tmp = tmp.replaceAll("<PARTY>", "");									
								}
								
								if (printRace.getCheckBox().isSelected()){
									// The stored race name takes precedence, and "Lauf <n>" is
									// used only when no race or no name is available.
									String raceName = Nvl.nvl(race != null ? race.getRaceName() : null, "Lauf " + raceNumber);									
									tmp = tmp.replaceAll("<RACENUMBER>", raceName);
								} else {
									tmp = tmp.replaceAll("<RACENUMBER>", "");
								}
								tmp = tmp.replaceAll("<COPIES>", dfCopies.format(copies));									
								sb.append(tmp);
							}
						}
					} else {
						// Outside the team path, nothing is read from or written to the database;
						// the number is derived the same way and no name is printed.
						String transponderNumber = eventCodeInput.getTextField().getText() + raceNumberCode + dfRFID.format(snr);
						
						String tmp = lineTemplate;
						tmp = tmp.replaceAll("<NO>", ""+snr);
						tmp = tmp.replaceAll("<RFID>", transpOffset+transponderNumber);
						tmp = tmp.replaceAll("<RFID_PRINT>", transponderNumber);
						tmp = tmp.replaceAll("<PARTY>", "");
						
						if (printRace.getCheckBox().isSelected()){
							tmp = tmp.replaceAll("<RACENUMBER>", "Lauf " + raceNumber);									
						} else {
							tmp = tmp.replaceAll("<RACENUMBER>", "");
						}
						tmp = tmp.replaceAll("<COPIES>", dfCopies.format(copies));	
						sb.append(tmp);	
					}
				}
			}
			output.setText(sb.toString());
			
			// Printing is possible only when some text was generated.
			if (output.getText().length() > 0){
				printButton.setEnabled(true);
			} else {
				printButton.setEnabled(false);
			}
		} catch (Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes the preview to a timestamped file and opens it with notepad; the printer name decides
	 * whether notepad prints directly or only shows the file.
	 */
	private void handlePrint(){
		File file = null;
		BufferedWriter bw = null;
		try{
			file = new File("./temp/tp_"+(new Date().getTime())+".txt");
			bw = new BufferedWriter(new FileWriter(file));
			
			BufferedReader r = new BufferedReader(new StringReader(output.getText()));
			String line;
			// Lines are rewritten with CRLF endings whatever line breaks the text area holds.
			while ((line = r.readLine()) != null){
				bw.write(line);
				bw.write("\r\n");
			}
			r.close();
			// Closing before exec ensures notepad reads a complete file; the close in finally then
			// has nothing left to flush.
			bw.close(); // the whole file is written before notepad gets it
			
			PrintService service = PrintServiceLookup.lookupDefaultPrintService();
			// With no default printer, the name is empty, so the file is only opened, never
			// printed directly.
			String serviceName = (service != null) ? service.getName() : "";
			logger.debug("Druckername: " + serviceName);
			
			logger.debug("service.getName(): " + serviceName);
			// Printer names containing "text" or "sx4", in any case, trigger notepad's /p option,
			// which prints without opening an editor.
			if (serviceName.toLowerCase().indexOf("text") > -1 || serviceName.toLowerCase().indexOf("sx4") > -1 ){				
				String [] cmd = {"notepad", "/p", file.getAbsolutePath()};
				Runtime.getRuntime().exec(cmd);
			} else {
				String [] cmd = {"notepad", file.getAbsolutePath()};
				Runtime.getRuntime().exec(cmd);				
			}
		} catch (Exception e){
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		} finally {
			try{
				bw.close();
			} catch (Exception e){}
		}
	}

	/**
	 * Counts transponders belonging to parties of teams in the current race whose start number
	 * lies in the inclusive range; any non-zero count means true.
	 */
	private boolean transponderExists(int start, int end) throws Exception {
		int exists = 0;
		ResultSet rs = globals.getDBConn().execResultSet("select count(1) from transponders tr "
				+ "join parties p on tr.party_id = p.party_id "
				+ "join teams t on p.team_id = t.team_id and t.race_id = " + globals.getCurrentRaceID() +
				" and t.team_number >= " + start + " and t.team_number <= " + end);
		rs.next();
		exists = rs.getInt(1);
		DBConnection.closeResultSet(rs, true);
		
		return exists != 0;
	}
	
	/**
	 * Trims the name and replaces é, ß and German umlauts with ASCII spellings before it goes into
	 * a label, so "Müller " becomes "Mueller"; other characters pass through unchanged.
	 */
	private String cleanUp(String text){
		text = text.trim();
    	text = text.replaceAll("é", "e");
    	text = text.replaceAll("ß", "ss");
    	text = text.replaceAll("ä", "ae");
    	text = text.replaceAll("ü", "ue");
    	text = text.replaceAll("ö", "oe");
    	text = text.replaceAll("Ä", "Ae");
    	text = text.replaceAll("Ü", "Ue");
    	text = text.replaceAll("Ö", "Oe");
		
		return text;
	}
	
	private class EnterListener implements KeyListener {
		
		public void keyReleased(KeyEvent event) {
		}

		public void keyTyped(KeyEvent event) {
		}

		/**
		 * Only the key press of Enter triggers regeneration; release and typed events are ignored.
		 */
		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_ENTER) {
				handleOk();
			}
		}
	}
	
	/**
	 * Uses deleteOnExit, so the files stay until the JVM ends; this matches every tp_ file in
	 * ./temp, including files left by earlier runs.
	 */
	private void deleteTempFiles(){
		File dir = new File("./temp");
		File [] files = dir.listFiles();

		if (dir.exists() && dir.isDirectory()){
			for (int f = 0; f < files.length; f++){
				if (files[f].isFile() && files[f].getName().startsWith("tp_"))
					files[f].deleteOnExit();
			}
		}
	}
}
