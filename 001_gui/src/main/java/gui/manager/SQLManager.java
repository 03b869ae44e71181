/*
 * Opens a window for typing SQL and running it on the shared JDBC connection from globals, with
 * commit and rollback buttons. createForm stacks three titled panels in nested vertical split
 * panes: the query editor on top, then a status area above a result list. handleRun executes the
 * trimmed editor text; statements beginning with SELECT or SHOW are handed to the result list, and
 * any others report an update count. Commit and rollback act on the whole connection, and every
 * error message is appended to the status area instead of being thrown.
 */
package gui.manager;

import gui.element.JxTitledBorder;
import gui.element.SQLStatusArea;
import gui.element.button.JxButton;
import gui.element.list.SQLResultList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Manager window for running SQL statements on the database connection.
 */
public class SQLManager extends Manager {

  public static final String ACTION = "SQLManager";

  // SQL query
  private JTextArea sqlArea;

  // Status area
  private SQLStatusArea statusArea;

  // Result list
  private SQLResultList resultList;

  // Buttons
  private JxButton runButton;
  private JxButton commitButton;
  private JxButton rollbackButton;

  // Connection
  private Connection conn = globals.getDBConn().getConn();

  /**
   * Creates a new Manager.
   */
  public SQLManager() {
    super("Datenbankwerkzeug");
    setMinimumSize(new Dimension(595, 200));
    defaultPosX = 30;
    defaultPosY = 60;
    defaultWidth = 595;
    defaultHeight = 530;
  }

  /** {@inheritDoc} */
  public void createForm() {

    setPosition();

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    mainPanel.setLayout(new BorderLayout(0, 0));

    // The outer split puts the query panel on top; its bottom half is a second split with status
    // above the results.
    JSplitPane splitPaneA = new JSplitPane();
    splitPaneA.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPaneA.setBorder(null);

    JSplitPane splitPaneB = new JSplitPane();
    splitPaneB.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPaneB.setBorder(null);
    splitPaneB.setLeftComponent(createStatusPanel());
    splitPaneB.setRightComponent(createResultPanel());

    splitPaneA.setLeftComponent(createQueryPanel());
    splitPaneA.setRightComponent(splitPaneB);
    mainPanel.add(splitPaneA, BorderLayout.CENTER);
    
    add(mainPanel);
    setVisible(true);
  }

  /**
   * Builds the run, COMMIT and ROLLBACK buttons in a row above the monospaced SQL editor.
   */
  private JPanel createQueryPanel() {
    JPanel queryPanel = new JPanel();
    queryPanel.setLayout(new BorderLayout(0, 0));
    queryPanel.setBorder(BorderFactory.createCompoundBorder(
        new JxTitledBorder("SQL"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    runButton = new JxButton("Ausf\u00fchren");
    runButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handleRun();
      }
    });
    buttonPanel.add(runButton);
    commitButton = new JxButton("COMMIT");
    commitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handleCommit();
      }
    });
    buttonPanel.add(commitButton);
    rollbackButton = new JxButton("ROLLBACK");
    rollbackButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handleRollback();
      }
    });
    buttonPanel.add(rollbackButton);
    
    queryPanel.add(buttonPanel, BorderLayout.NORTH);
    sqlArea = new JTextArea(5, 15);
    sqlArea.setMargin(new Insets(5, 5, 5, 5));
    sqlArea.setFont(new Font(Font.MONOSPACED, Font.BOLD, 11));
    queryPanel.add(sqlArea, BorderLayout.CENTER);
    queryPanel.add(new JScrollPane(sqlArea));

    return queryPanel;
  }

  private JPanel createStatusPanel() {
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new GridLayout(1, 1));
    statusPanel.setBorder(BorderFactory.createCompoundBorder(
        new JxTitledBorder("Status"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    statusArea = new SQLStatusArea();
    statusPanel.add(statusArea);
    statusPanel.add(new JScrollPane(statusArea));
    return statusPanel;
  }

  private JPanel createResultPanel() {
    JPanel resultPanel = new JPanel();
    resultPanel.setLayout(new GridLayout(1, 1));
    resultPanel.setBorder(BorderFactory.createCompoundBorder(
        new JxTitledBorder("Ergebnis"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    resultList = new SQLResultList();
    resultPanel.add(resultList);
    resultPanel.add(new JScrollPane(resultList));
    return resultPanel;    
  }

  /**
   * Executes the editor text in a statement that try-with-resources closes again, then shows
   * either the result list or an update count.
   */
  private void handleRun() {
    try {
      String query = sqlArea.getText().trim();
      try (Statement stmt = conn.createStatement()) {
        stmt.execute(query);
        // Only the prefix is checked after uppercasing, so a query starting with WITH or a comment
        // takes the update branch; JDBC then reports -1 as the update count, shown as "-1 Zeile(n)
        // aktualisiert".
        if (query.toUpperCase().startsWith("SELECT") || query.toUpperCase().startsWith("SHOW")) {
          // The query is given to the result list by its text, and the list loads the rows itself
          // on requery.
          resultList.setQuery(query);
          resultList.requery();
        } else {
          statusArea.appendLine(stmt.getUpdateCount() + " Zeile(n) aktualisiert");
        }
      }
    } catch (Exception e) {
      // Driver errors such as syntax errors are shown as their message only; nothing is rethrown.
      statusArea.appendLine(e.getMessage());
    }
  }

  /**
   * Commits all open work on the shared connection; JDBC throws if the connection is in
   * auto-commit mode, and that message then appears in the status area.
   */
  private void handleCommit() {
    try {
      conn.commit();
      statusArea.appendLine("Alle Transaktionen wurden festgeschrieben.");
    } catch (Exception e) {
      statusArea.appendLine(e.getMessage());
    }
  }

  /**
   * Rolls back all uncommitted work on the shared connection, with the same auto-commit rule as
   * commit.
   */
  private void handleRollback() {
    try {
      conn.rollback();
      statusArea.appendLine("Alle Transaktionen wurden zur\u00fcckgerollt.");
    } catch (Exception e) {
      statusArea.appendLine(e.getMessage());
    }
  }

}
