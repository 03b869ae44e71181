/*
 * Abstract base for the import windows: the constructor sets size defaults, and createForm lays
 * out a read-only status area with Importieren and Schließen buttons, where Importieren calls the
 * subclass's handleImport. Subclasses report through println and clearStatusArea, which both work
 * on the same statusArea. That field is created with the object, so subclass constructors can
 * print into it before createForm has run.
 */
package gui.manager;

import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class ImportManager extends Manager {
	private JTextArea statusArea = new JTextArea(5, 15);
	private JxButton okButton;

	public ImportManager(String title) {
		super(title);
		// The minimum equals the default width and height set below, so the window can grow but
		// not shrink below 365 by 260.
		this.setMinimumSize(new Dimension(365, 260));
		
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 365;
		defaultHeight = 260;
	}


	public void createForm() {
		setPosition();
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout(5, 5));
		formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridLayout(1, 1));
		statusPanel.setBorder(BorderFactory.createCompoundBorder(
			new JxTitledBorder("Status"),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)
		));

		statusArea.setEditable(false);
		// Stays focusable while not editable so its text can still be selected.
		statusArea.setFocusable(true);
		statusArea.setBackground(null);
		statusArea.setMargin(new Insets(5,5,5,5));
		statusArea.setFont(new Font("Monospaced", Font.BOLD, 11));
		statusPanel.add(statusArea);
		// Wrapping statusArea in a JScrollPane moves it out of statusPanel, so the panel ends up
		// holding only the scroll pane.
		statusPanel.add(new JScrollPane(statusArea));
		formPanel.add(statusPanel);

		mainPanel.add(formPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);

		okButton = new JxButton("Importieren");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleImport();
			}
		});

		buttonPanel.add(okButton);
		
		JxButton closeButton = new JxButton("Schließen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});

		buttonPanel.add(closeButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		this.add(mainPanel);
		
		setVisible(true);
	}


	/**
	 * Each call appends s as one line; nothing is removed until clearStatusArea.
	 */
	public void println(String s) {
		try {
			statusArea.append(s + "\n");
		} catch(NullPointerException npe) {
			statusArea.append("NullPointerException\n");
		}
	}


	public void handleCancel() {
		dispose();
	}


	public void clearStatusArea() {
		statusArea.setText("");
	}


	public abstract void handleImport();
}
