package gui.manager;

import exporting.LocalRemoteExporter;
import exporting.PublicRemoteExporter;
import exporting.RemoteExporter;

import gui.dialog.PublicRemoteOptionEditor;
import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.button.JxButton;
import gui.element.button.JxToggleButton;
import gui.element.combobox.RemoteExportProfileComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import util.Config;
import util.Format;

/**
 * <p>
 * Mit diesem Manager wird der Export zur Fernanzeige bedient.
 * </p>
 *
 */
public class RemoteExportManager extends Manager implements Runnable {

  	/**
   * Action Id
   */
  public static final String ACTION = "RemoteExportManager";

  // Komponenten

  /**
   * Anzeigebereich f&uuml;r aktuellen Status
   */
  private JTextArea statusArea = new JTextArea(5, 15);

  /**
   * Aktualisierungsintervall
   */
  private long refresh = 10000;

  /**
   * An/Aus wird mit diesem Knopf erledigt
   */
  private JxToggleButton onOffButton;

  /**
   * Thread, der regelm&auml;ssig den Export ausf&uuml;hrt.
   */
  private Thread thread;

  // Flags

  /**
   * flag, das den Abbruch anzeigt; der Import wird
   * danach nicht mehr gestartet
   */
  private volatile boolean doCancel = false;

  /**
   * flag, das anzeigt, ob der Import aktiv ist
   */
  private volatile boolean isRunning = false;

  /**
   * The local exporter set in the constructor gives stopImport an exporter to close before the
   * first run.
   */
  private RemoteExporter remoteExporter;
    private RemoteExportProfileComboBox profileBox;
    private JxButton profileEditButton;

    /**
   * Konstruktor
   */
  public RemoteExportManager() {
    super("Export zur Fernanzeige");
    setMinimumSize(new Dimension(330, 210));
    defaultPosX = 30;
    defaultPosY = 60;
    defaultWidth = 330;
    defaultHeight = 280;
      // Default, changed later
      remoteExporter = new LocalRemoteExporter();
  }

  /**
   * Baut Form gemäss Default-Position und Dimension auf.
   */
  public void createForm() {

    // Formular-Anordnung
    setPosition();

    // Hauptpanel
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));

    // Inhalt
    JPanel formPanel = new JPanel();
    formPanel.setLayout(new BorderLayout(5, 5));
    formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // profile
        JPanel profilePanel = new JPanel();
        profileBox = new RemoteExportProfileComboBox();
        profilePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        profilePanel.setLayout(new BorderLayout(0, 0));
        profilePanel.add(profileBox, BorderLayout.CENTER);

        profileEditButton = new JxButton("Einstellungen");
        profileEditButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    handleProfileEdit();
                }
            });
        profilePanel.add(profileEditButton, BorderLayout.EAST);

        formPanel.add(profilePanel, BorderLayout.NORTH);

    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new GridLayout(1, 1));
    statusPanel.setBorder(BorderFactory.createCompoundBorder(
        // Abstand
        BorderFactory.createEmptyBorder(0, -2, 0, -2),
        BorderFactory.createCompoundBorder(
        new JxTitledBorder("Status"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)
    )));

    // Fuer langen Text mit Scrollbalken
    statusArea.setEditable(false);
    statusArea.setFocusable(false);
    // A null background is inherited from the parent panel.
    statusArea.setBackground(null);
    statusArea.setMargin(new Insets(5, 5, 5, 5));
    statusPanel.add(statusArea);
    // A component has only one parent, so wrapping the area in the scroll pane takes it out of
    // statusPanel again.
    JScrollPane statusScrollPane = new JScrollPane(statusArea);
    statusScrollPane.setHorizontalScrollBar(null);
    statusPanel.add(statusScrollPane);
    // Status mittig
    formPanel.add(statusPanel);

    // Ins Hauptpanel
    mainPanel.add(formPanel, BorderLayout.CENTER);

    // Buttonpanel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    // Auf/Ab
    onOffButton = new JxToggleButton("Start");
    onOffButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            handleOnOff();
          }
        }
    );
    buttonPanel.add(onOffButton);
    // zeichnen
    JxButton closeButton = new JxButton("Schließen");
    closeButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            handleCancel();
          }
        }
    );
    buttonPanel.add(closeButton);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    // ins Frame
    add(mainPanel);
    setVisible(true);
  }

    /**
   * F&uuml;hrt den Export im konfigurierten Intervall aus,
   * bis abgebrochen wird.
   */
  public void run() {
    final Thread self = Thread.currentThread();
    // Schleife
    try {
        // The exporter and its config are rebuilt from the selected profile on every cycle, so
        // each export starts from a fresh exporter.
        while (isRunning && !doCancel) {

            // Locked while running and released again in stopImport.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (isRunning && !doCancel) {
                        profileBox.setEnabled(false);
                        onOffButton.setText("Stop");
                        statusArea.setText("");
                    }
                }
            });

            String fileName = null;

            // The profile name is matched case-insensitively and "LOCAL" is tested first, so a
            // name containing both words is treated as local.
            if( profileBox.getValue().toUpperCase().indexOf( "LOCAL" ) != -1 ) {
                remoteExporter = new LocalRemoteExporter();
                fileName = profileBox.getValue();
                // Config laden nach dem init
                remoteExporter.init( profileBox.getValue(), this );
            }
            else if( profileBox.getValue().toUpperCase().indexOf( "PUBLIC" ) != -1 ) {
                remoteExporter = new PublicRemoteExporter();
                // Public profiles carry the config file name after the first "###", e.g.
                // "PUBLIC###remote.cfg" gives "remote.cfg".
                fileName = profileBox.getValue().substring(profileBox.getValue().indexOf("###")+3);
                    long profileID = profileBox.getSelectedItem().getId();
                    ((PublicRemoteExporter)remoteExporter).setProfileID(profileID);
                // Initialize the remoteExporter with the new profile etc.
                remoteExporter.init(fileName, this);
            }
            else {
                throw new Exception("Falsche Bezeichnung der Konfiguration \"" + profileBox.getValue() + "\" sollte \"" + "LOCAL".toLowerCase() + "\" oder \"" + "PUBLIC".toLowerCase() + "\" enthalten.");
            }

            Config conf = new Config( fileName );

            // Refresh is re-read on every cycle and used as the sleep time in milliseconds, so
            // config changes apply from the next cycle.
            refresh = conf.getIntegerProperty("Refresh");

            exportIMResults();

            // Aktualisierungsintervall abwarten
            if (!doCancel) Thread.currentThread().sleep(refresh);
        }
    } catch (InterruptedException ie) {
      // Reached when stopImport interrupts the sleep.
      logger.info("Abgebrochen");
      isRunning = false;
    } catch (Exception e) {
      logger.error(e.getMessage());
        e.printStackTrace();
      println(e.getMessage());
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              if (thread == self) stopImport();
          }
      });
    }
  }

  /**
   * Fuegt einen String als Zeile in das Text-Gebiet ein<br>
   * Fehler werden zur Visualisierung aus dem Catch heraus ausgegeben.
   *
   * @param s zu druckender String
   */
  public void println(String s) {
    // The line break goes only between entries, so the area never starts with an empty line.
    if (!statusArea.getText().isEmpty()) {
      statusArea.append("\n");
    }
    statusArea.append("[" + Format.format(new Date(), "dd.MM.yyyy HH:mm:ss") + "] " + s);
  }

  /**
   * Reagiert auf den Abbrechen-Knopf.<br>
   * Formular wird freigegeben.
   */
  public void handleCancel() {
    // Set before dispose so the run loop starts no further cycle.
    doCancel = true;
      dispose();
  }

  /**
   * Der Import wird gestoppt, bevor das Formular, das die
   * Manager-Ressource enth&auml;lt, geschlossen wird.
   */
  public void dispose() {
    // If closing the connection throws, isRunning stays true and the window is not disposed.
    if (isRunning) stopImport();
    if (!isRunning) super.dispose();
  }

  /**
   * Der Thread wird gestartet.
   *
   * @see java.lang.Thread
   * @see Thread#Thread()
   */
  public void startImport() {
    try {
      // Throwing here lands in the catch below, which shows the dialog and then calls stopImport,
      // so a second start also stops the running export.
      if (isRunning) throw new Exception("Übernahme bereits gestartet");
      // Must be reset before the thread starts, otherwise the loop in run ends at once after an
      // earlier stop.
      doCancel = false;
      isRunning = true;
      thread = new Thread(this);
      thread.start();
    } catch (Exception e) {
      logger.error(e.getMessage());
        e.printStackTrace();
      JOptionPane.showMessageDialog(this,
          e.getMessage(),
          "Fehler", JOptionPane.ERROR_MESSAGE);
      stopImport();
    }
  }

  /**
   * Der Import wird gestoppt.
   */
  public void stopImport() {
    try {
      doCancel = true;

      // Closes the connection before the thread is interrupted.
      remoteExporter.closeRemoteDBConnection();

      if (isRunning) {
        isRunning = false;
        // Wakes the thread from its sleep, so run ends through the InterruptedException branch
        // instead of after the full interval.
        thread.interrupt();
      }
      thread = null;
    } catch (Exception e) {
      println(e.getMessage());
    } finally {
      // nur wenn er nicht weiterl&auml;uft...
      if (!isRunning) {
        // The controls are reset only once isRunning is false; otherwise the button and profile
        // box keep their running state.
        onOffButton.setText("Start");
        onOffButton.getModel().setSelected(false);
          profileBox.setEnabled(true);
        println("Übernahme gestoppt");
      }
    }
  }

  /**
   * Man kommt hierhin, wenn man den Knopf dr&uuml;ckt. Durch
   * Abfrage auf isRunning wird definiert, was zu tun ist.
   */
  public void handleOnOff() {
    // The action is chosen by isRunning, not by the toggle button's selected state.
    if (!isRunning) startImport();
    else stopImport();
  }

    /**
     * Öffnet den Profileditor
     */
    public void handleProfileEdit() {
        new PublicRemoteOptionEditor(profileBox);
    }

  /**
   * F&uuml;hrt einen Export &uuml;ber den aktuellen RemoteExporter aus.
   */
  private void exportIMResults() {
    statusArea.setText("");
    println("Interval: " + refresh + " ms");
    println("Lese Zwischenstand...");
      remoteExporter.export();
    println("fertig...");
  }

}
