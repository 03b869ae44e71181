/*
 * Shows a keyword search window: a text field with "Neu" and "Suche" buttons above a SearchList
 * hit table, and a button row that can rebuild the full-text index. Every search ends in
 * performSearch. It writes the trimmed keyword into slot 1 of a reused JxTableParameter, whose
 * slot 0 holds the current event ID, hands that parameter to the table and requeries it. Enter in
 * the field, the Suche button, the Neu button (after clearing the field) and handleOk all lead
 * there. performSearch uses keywordInput and searchListTable, so createForm must have run first.
 */
package gui.manager;

import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.list.SearchList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class SearchManager extends Manager {
	private JTextField keywordInput;
	private SearchList searchListTable;
	/**
	 * Reused by every search. Slot 0 is written only in the constructor, so the event ID stays the
	 * one that was current when the window was created; performSearch changes only slot 1.
	 */
	private JxTableParameter searchParameter;

	public SearchManager() {
		super("Suche");
		setMinimumSize(new Dimension(300, 200));
		// Fensterposition
		this.defaultPosX = 30;
		this.defaultPosY = 60;
		this.defaultWidth = 460;
		this.defaultHeight = 310;
		setPosition();
		searchParameter = new JxTableParameter();
		searchParameter.setValue(0, globals.getCurrentEventID());
	}

	@Override
	public void createForm() {
		setLayout(new BorderLayout());
		// -------------------------------------------------------------------
		// Hauptpanel
		// -------------------------------------------------------------------
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel KeywordPanel = new JPanel();
		KeywordPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		KeywordPanel.setLayout(new BorderLayout());
		SmallButton NewButton = new SmallButton("Neu");
		NewButton.setMargin(new Insets(0, 2, 0, 2));
		NewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Clearing the field first means the search that follows runs with an empty
				// keyword in slot 1.
				keywordInput.setText("");
				performSearch();
			}
		});
		KeywordPanel.add(NewButton, BorderLayout.WEST);
		
		keywordInput = new JTextField("", 20);
		keywordInput.setFont(new Font("Arial", Font.BOLD, 12));
		keywordInput.setText("");
		keywordInput.setMargin(new Insets(1, 2, 1, 2));
		keywordInput.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent event) {
			}

			@Override
			public void keyTyped(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
				// Only Enter starts a search; other keys just edit the text and leave the table on
				// its last result.
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					performSearch();
				}
			}
		});
		KeywordPanel.add(keywordInput, BorderLayout.CENTER);
		
		SmallButton searchButton = new SmallButton("Suche");
		searchButton.setMargin(new Insets(0, 2, 0, 2));
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				performSearch();
			}
		});
		KeywordPanel.add(searchButton, BorderLayout.EAST);
		mainPanel.add(KeywordPanel, BorderLayout.NORTH);

		// Liste für Treffer
		JPanel searchListPanel = new JPanel();
		searchListPanel.setLayout(new GridLayout(1, 1));
		try {
			searchListTable = new SearchList();
			// This first requery runs before any parameter is set on the table, so what it shows
			// depends on SearchList's own defaults.
			searchListTable.requery();
			searchListPanel.add(searchListTable);
			searchListPanel.add(new JScrollPane(searchListTable));
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler in Suchliste: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		mainPanel.add(searchListPanel, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);
		
		// -------------------------------------------------------------------
		// Button-Panel
		// -------------------------------------------------------------------
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		JxButton createIndexButton = new JxButton("Suchindex erstellen");
		buttonPanel.add(createIndexButton);
		createIndexButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleCreateIndex();
			}
		});
		JxButton CancelButton = new JxButton("Schließen");
		buttonPanel.add(CancelButton);
		CancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleCancel();
			}
		});
		add(buttonPanel, BorderLayout.SOUTH);
		// SetVisible
		setVisible(true);
		// Focus moves to the keyword field once the window is visible, so typing can start at
		// once.
		setFocus(keywordInput);
	}

	public void performSearch() {
		// Writing the trimmed text back makes the field show exactly what is searched; for
		// example, "  rally " becomes "rally" in both the field and slot 1.
		keywordInput.setText(keywordInput.getText().trim());
		searchParameter.setValue(1, keywordInput.getText());
		// The same parameter object is handed over on every search, and requery then fetches with
		// it.
		searchListTable.setParameter(searchParameter);
		searchListTable.requery();
	}

	public void handleOk() {
		// OK does the same as Suche and leaves the window open.
		performSearch();
	}

	public void handleCancel() {
		dispose();
	}

	/**
	 * Rebuilds the full-text index through the database connection from globals. The success
	 * dialog appears only if recreateFulltext returns without throwing; otherwise the exception's
	 * message is shown as an error.
	 */
	public void handleCreateIndex() {
		try {
			globals.getDBConn().recreateFulltext();
			JOptionPane.showMessageDialog(this, "Suchindex wurde erfolgreich erstellt", "Suchindex", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

}
