/*
 * Shows a window that polls a terminal reader on a background thread, displays the reader's clock
 * and its offset from the system clock, and stores newly read bookings in the database. The
 * profile combo box selects the terminal, and getActiveProfile resolves it afresh on every call,
 * so the combo box is disabled while polling runs. start opens the connection and launches run,
 * which loops with 250 ms of sleep per cycle plus the time the reads take, reading the time,
 * saving bookings and showing alarms. stop closes the connection, interrupts the thread and resets
 * the controls; it is reached from the button, from dispose, from a failed start and from run's
 * finally block. An optional beep sounds for each saved booking.
 */
package gui.manager;

import data.TerminalBooking;
import data.terminal.Booking;
import data.terminal.TerminalProfile;

import gui.Layout;
import gui.element.JxTitledBorder;
import gui.element.LabeledTextField;
import gui.element.button.JxToggleButton;
import gui.element.button.SmallButton;
import gui.element.combobox.LabeledComboBox;
import gui.element.combobox.TerminalProfileComboBox;
import gui.element.list.TerminalReaderList;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;

import util.Format;

/**
 * Manager class for terminal reading.
 */
public class TerminalReaderManager extends Manager implements Runnable
{
	public static final String ACTION = "TerminalReaderManager";

  /**
   * Worker that executes run; a new one is created by each call to start.
   */
  private Thread thread;
  /**
   * Loop condition for run and toggle state for handleStartStop; set true only after the
   * connection has opened, and cleared by stop.
   */
  private boolean isRunning = false;
  /**
   * When true, the next loop cycle writes the date and time to the terminal once and then clears
   * the flag; stop also resets it.
   */
  private boolean resyncDate = false;

  private TerminalReaderList terminalReaderList;

  private LabeledTextField readerTimeInput;
  private LabeledTextField readerDiffInput;
  private JxToggleButton StartStopButton;
  private JxToggleButton SoundButton;
  private LabeledComboBox terminalProfileComboBox;
  private TerminalProfileComboBox terminalProfileComboBoxPvt;

  /**
   * Beep file, set by enableSound and nulled by disableSound, so it is non-null exactly while
   * isSoundOn is true.
   */
  private File soundFile = null;
  private boolean isSoundOn;
  
  public TerminalReaderManager()
  {
    super("Leser");
    this.setMinimumSize(new Dimension(346,555));
    // The default geometry fields are set here, before createForm calls setPosition.
    defaultPosX = 20; 
    defaultPosY = 50;
    defaultWidth = 366;
    defaultHeight = 555;
  }   

  /**
   * Initialize components
   */
  @Override
  public void createForm()
  {
    setPosition();
  
    JPanel MainPanel = new JPanel();
    MainPanel.setLayout(new BorderLayout(5, 5));
    MainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel readerListPanel = new JPanel();
    readerListPanel.setLayout(new GridLayout(1, 1));
    readerListPanel.setBorder(Layout.createListBorder());
    // getInfoPanel must run before the list is built, because it creates
    // terminalProfileComboBoxPvt, which the TerminalReaderList constructor receives.
    JPanel infoPanel = getInfoPanel();

    try
    {
      terminalReaderList = new TerminalReaderList(terminalProfileComboBoxPvt);
      readerListPanel.add(terminalReaderList);
      readerListPanel.add(new JScrollPane(terminalReaderList));
      // The reader list is registered as a dependency of the same private combo box it was built
      // with.
      terminalProfileComboBoxPvt.addDependency(terminalReaderList);

    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Terminalliste", JOptionPane.ERROR_MESSAGE);
    }

    MainPanel.add(infoPanel, BorderLayout.NORTH);
    MainPanel.add(readerListPanel, BorderLayout.CENTER);

    this.add(MainPanel);
    this.setVisible(true);
  }

  private JPanel getInfoPanel()
  {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new VerticalLayout(1));
    statusPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, -2, 0, -2), BorderFactory.createCompoundBorder(new JxTitledBorder(
            "Status Lese-Einheit"), BorderFactory.createEmptyBorder(5, 10, 5, 10))));

    int labelWidth = 120;

    // The bare combo box and its labeled wrapper share one model; getActiveProfile reads the
    // selected value back through the wrapper.
    terminalProfileComboBoxPvt = new TerminalProfileComboBox();
    terminalProfileComboBox = new LabeledComboBox("Typ Lese-Einheit:", terminalProfileComboBoxPvt.getModel(), labelWidth);
    terminalProfileComboBox.setComboBox(terminalProfileComboBoxPvt);

    SmallButton optionButton = new SmallButton("E");
    optionButton.setMargin(new Insets(0, 2, 0, 2));
    optionButton.addActionListener(new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        openOptionEditor();
      }
    });
    optionButton.setToolTipText("Einstellungen");
    terminalProfileComboBox.add(optionButton, BorderLayout.EAST);
    statusPanel.add(terminalProfileComboBox);

    readerTimeInput = new LabeledTextField("Zeit Lese-Einheit: ", "", 15, labelWidth);
    // Both fields are read-only displays, filled by run on each cycle and emptied by stop.
    readerTimeInput.getTextField().setEditable(false);
    readerTimeInput.getTextField().setBackground(null);
    readerTimeInput.getTextField().setBorder(BorderFactory.createEmptyBorder());
    statusPanel.add(readerTimeInput);

    readerDiffInput = new LabeledTextField("Zeitdifferenz: ", "", 10, labelWidth);
    readerDiffInput.getTextField().setEditable(false);
    readerDiffInput.getTextField().setBackground(null);
    readerDiffInput.getTextField().setBorder(BorderFactory.createEmptyBorder());
    statusPanel.add(readerDiffInput);

    mainPanel.add(statusPanel, BorderLayout.CENTER);
    mainPanel.add(getButtonPanel(), BorderLayout.EAST);

    return mainPanel;
  }

  private JPanel getButtonPanel()
  {
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 2, 1, 0));
    mainPanel.setLayout(new BorderLayout());

    JPanel actionPanel = new JPanel();
    actionPanel.setLayout(new VerticalLayout(5));

    StartStopButton = new JxToggleButton();
    StartStopButton.setIcon(new ImageIcon("./icon/play.png"));
    StartStopButton.setToolTipText("Datenabruf starten");
    StartStopButton.setFocusPainted(false);
    StartStopButton.setMargin(new Insets(0, 0, 0, 0));
    StartStopButton.addActionListener(new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent event)
      {
        handleStartStop();
      }
    });
    actionPanel.add(StartStopButton);
    mainPanel.add(actionPanel, BorderLayout.NORTH);

    JPanel optionPanel = new JPanel();
    optionPanel.setLayout(new VerticalLayout(5));
    optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -5, 0));

    globals.getTerminalProfileRegister().setActiveProfile();

    SoundButton = new JxToggleButton();
    SoundButton.setIcon(new ImageIcon("./icon/sound_off.png"));
    SoundButton.setToolTipText("Sound aktivieren");
    SoundButton.setFocusPainted(false);
    SoundButton.setMargin(new Insets(0, 0, 0, 0));
    SoundButton.addActionListener(new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent event)
      {
        handleSound();
      }
    });
    optionPanel.add(SoundButton);
    mainPanel.add(optionPanel, BorderLayout.SOUTH);

    return mainPanel;
  }

  /**
   * Polling stops first, so the connection is closed and the worker interrupted before the window
   * goes away.
   */
  @Override
public void dispose()
  {
    stop();
    super.dispose();
  }

  /**
   * Looks up the profile in the global register by the combo box's current value; stop checks this
   * result for null before using it.
   */
  private TerminalProfile getActiveProfile()
  {
    return globals.getTerminalProfileRegister().getProfile(((TerminalProfileComboBox)terminalProfileComboBox.getComboBox()).getValue()); 
  }
  
  /**
   * Show alarms from the terminal reader as message dialogs.
   */
  private void showAlarms()
  {
    // Dialogs appear only when the configuration property showReaderAlarm is true (default false),
    // one modal dialog per alarm, which blocks the calling polling thread until each is closed.
    if (globals.getConfig().getBooleanProperty("showReaderAlarm", false) == true)
    {
      for (String alarm : getActiveProfile().getTerminal().getReportedAlarms())
      {
        JOptionPane.showMessageDialog(this, alarm, "Alarm von Leseeinheit", JOptionPane.WARNING_MESSAGE);
      }
    }

    // The alarm list is cleared whether or not it was shown, so alarms already handled are dropped
    // before the next cycle.
    getActiveProfile().getTerminal().getReportedAlarms().clear();
  }

  /**
   * Save new bookings read from the terminal into the database. Only new bookings are
   * saved. The bookings are read from the terminal with readNewBookings()
   */
  private void saveNewBookings()
  {
    try
    {
      TerminalBooking tb;
      Booking booking;

      Vector<Booking> b = getActiveProfile().getTerminal().readNewBookings();
      boolean hasBookings = false;

      for (int i = 0; i < b.size(); i++)
      {
        tb = new TerminalBooking();

        booking = b.get(i);

        // The start flag counts as set for "Y" or "y"; the address joins gate and antenna, e.g.
        // gate 3 and antenna 2 give "3-2".
        tb.setStartBooking(booking.getStartFlag().equalsIgnoreCase("Y"));
        tb.setBookingTime(new Timestamp(booking.getBookingTime()));
        tb.setToken(booking.getTransponderNumber());
        tb.setTokenFull(booking.getTransponderNumber());
        tb.setAddress(booking.getGate() + "-" + booking.getAntenna());

        if (!tb.exists())
        {
          // Each new booking triggers playSound, which blocks for about 120 ms while sound is on,
          // so a batch of 10 new bookings delays the cycle by roughly 1.2 s.
          tb.saveData(false);
          hasBookings = true;

          playSound();
        }
      }

      // One commit covers every booking saved in this batch, and the list is requeried only when
      // something was saved.
      if (hasBookings)
      {
        globals.getDBConn().commit();
        terminalReaderList.requery();
      }
    }
    catch (Exception e)
    {
      // Errors are only logged; run carries on and reads again on its next cycle.
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Start or Stop retrieving data from the terminal, depending on the current run flag
   */
  private void handleStartStop()
  {
    if (isRunning)
      stop();
    else
      start();
  }

  /**
   * Start retrieving data from Terminal
   */
  public void start()
  {
    try
    {
      // The button switches to its stop look before connecting; if openConnection throws, the
      // catch calls stop, which restores the play look and the unselected state.
      StartStopButton.setToolTipText("Datenabruf stoppen");
      StartStopButton.setIcon(new ImageIcon("./icon/stop.png"));
      getActiveProfile().getTerminal().openConnection();
      // isRunning is set before the thread starts, so run's loop condition holds on its first
      // check.
      isRunning = true;

      thread = new Thread(this);
      thread.start();

      logger.debug("Leser gestartet");
      // Locked while running because getActiveProfile re-reads the combo box on every call, and a
      // changed selection would switch terminals in the middle of polling.
      terminalProfileComboBox.setEnabled(false);
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);

      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);

      stop();
    }
  }

  /**
   * Stop retrieving data from Terminal
   */
  public void stop()
  {
    resyncDate = false;

    if (getActiveProfile() != null)
      getActiveProfile().getTerminal().closeConnection();

    // Before the first start the thread is null; the resulting exception is swallowed by the empty
    // catch, so stop still goes on to reset the controls.
    try
    {
      if (thread.isAlive())
        thread.interrupt();
    }
    catch (Exception e)
    {}

    // Resetting the fields and the button here keeps the display consistent however polling ended,
    // including the error path through run's finally block.
    readerTimeInput.getTextField().setText("");
    readerDiffInput.getTextField().setText("");
    StartStopButton.getModel().setSelected(false);
    StartStopButton.setIcon(new ImageIcon("./icon/play.png"));
    StartStopButton.setToolTipText("Datenabruf starten");

    terminalProfileComboBox.setEnabled(true);

    isRunning = false;
    logger.debug("Leser gestoppt");
  }

  /**
   * Run method for the thread. Read data from Terminal and display tod date in textfields
   * on the dialog.
   */
  @Override
  public void run()
  {
    try
    {
      // Erste Anzeige
      terminalReaderList.requery();

      // Zyklsiches lesen
      while (isRunning)
      {
        if (resyncDate)
        {
          getActiveProfile().getTerminal().writeDateTime();
          resyncDate = false;
        }

        // Zeit lesen und anzeigen
        Date sysDate1 = new Date();
        Date terminalDate = new Date(getActiveProfile().getTerminal().readDateTime());
        // The timestamps taken right before and after readDateTime bound the duration of that
        // call.
        Date sysDate2 = new Date();

        // Auf Rechnung 50ms warten
        this.thread.sleep(50);

        long diff = 0;

        // Absolute offset between the system clock before the read and the terminal clock; the
        // next line subtracts the read's duration, sysDate2 minus sysDate1.
        if (sysDate1.getTime() > terminalDate.getTime())
          diff = sysDate1.getTime() - terminalDate.getTime();
        else
          diff = terminalDate.getTime() - sysDate1.getTime();
        // Example: sysDate1 = 10000, terminal = 10400, sysDate2 = 10030 gives 400, then 400 - 30 =
        // 370, shown as "370 ms".
        diff = diff - sysDate2.getTime() + sysDate1.getTime();

        readerTimeInput.getTextField().setText(Format.format(terminalDate, "dd.MM.yyyy HH:mm:ss"));
        readerDiffInput.getTextField().setText(diff + " ms");
        // Offsets above one second are shown in red, anything up to 1000 ms in black.
        if (diff > 1000)
          readerDiffInput.getTextField().setForeground(Color.RED);
        else
          readerDiffInput.getTextField().setForeground(Color.BLACK);

        // Bookings and alarms are handled on this worker thread, so slow saves, beeps or open
        // alarm dialogs lengthen the cycle.
        saveNewBookings();
        showAlarms();

        // Naechster Durchlauf nach 200ms
        this.thread.sleep(200);
      }
    }
    catch (InterruptedException ie)
    {
      // An interrupt, as sent by stop, ends the loop; the connection is closed again here, and any
      // error from that is only logged.
      try
      {
        // this is thrown when the terminal is closed.
        logger.info("Terminal interrupted, trying to close connection");
        getActiveProfile().getTerminal().closeConnection();
      }
      catch (Exception e)
      {
        logger.error(e);
      }
    }
    catch (Exception e)
    {
      // Any other failure, such as a lost connection, ends polling with an error dialog.
      logger.debug(e.getMessage(), e);
      JOptionPane.showMessageDialog(this, "Verbindung zum Terminal verloren: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
      // Runs on every exit path, so flags, fields and buttons are reset even after an error.
      this.stop();
    }
  }

  public void openOptionEditor()
  {
    // Refreshes the active profile's option editor fields and then shows the editor; this relies
    // on getActiveProfile finding a profile.
    getActiveProfile().getOptionEditor().fillFields();
    getActiveProfile().getOptionEditor().setVisible(true);
  }

  
  public void handleSound()
  {
    if (isSoundOn)
      disableSound();
    else
      enableSound();
  }
  
  /**
   * Enables sound.
   */
  public void enableSound()
  {
    isSoundOn = true;
    soundFile = new File("./sound/beep.wav");
    SoundButton.setIcon(new ImageIcon("./icon/sound_on.png"));
    SoundButton.setToolTipText("Sound deaktivieren");
    playSound();
  }

  /**
   * Disables sound.
   */
  public void disableSound()
  {
    // The beep plays before isSoundOn is cleared, so switching off gives a last audible
    // confirmation, just as enableSound beeps after switching on.
    playSound();
    isSoundOn = false;
    soundFile = null;
    SoundButton.setIcon(new ImageIcon("./icon/sound_off.png"));
    SoundButton.setToolTipText("Sound aktivieren");
  }

  /**
   * Plays a short sound.
   */
  public synchronized void playSound()
  {
    // Synchronized, so beeps from the worker thread and from button clicks play one after another;
    // nothing plays while sound is off, and errors are only logged. sleep is static and pauses
    // whichever thread called playSound.
    try
    {
      if (isSoundOn)
      {
        AudioClip sound = Applet.newAudioClip(soundFile.toURL());
        sound.play();
        // Auf Rechnung 120ms warten
        thread.sleep(120);
      }
    }
    catch (Exception e)
    {
      logger.error("Error while playing Sound", e);
    }
  }

}
