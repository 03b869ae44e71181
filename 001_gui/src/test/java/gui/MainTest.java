/*
 * Starts the whole program the way a user does and checks the start screen, the booking editor and
 * the help. A new database is created and recorded in the config as the last one used. Main runs
 * on its own thread while the test polls until the main window shows the "Veranstaltungen" frame.
 * Swing components are touched only on the event thread through invokeLater or invokeAndWait, with
 * the results carried out in an array. The test is skipped when no display is available.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import data.Database;
import gui.dialog.TerminalBookingEditor;
import gui.util.DateVerifier;
import util.Config;
import util.Globals;

/** The program as a user starts it (needs a display; CI runs the tests under Xvfb). */
public class MainTest
{
  /** Waits for a condition, dismissing the modal notices on the way. */
  private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception
  {
    // Polls every 200 ms for up to 30 seconds, disposing every showing modal dialog in each round
    // so notices shown at startup cannot block the condition.
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200))
    {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())
          w.dispose();
      if (condition.call())
        return;
    }
    throw new AssertionError("timed out");
  }

  /**
   * Returns the first internal frame on the main desktop whose title matches exactly, or null.
   */
  private static JInternalFrame frame(String title)
  {
    for (JInternalFrame f : Globals.getInstance().getMain().getDesktopPane().getAllFrames())
      if (f.getTitle().equals(title))
        return f;
    return null;
  }

  /** The showing window of the given class, or null. */
  private static Window window(Class<?> type)
  {
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing())
        return w;
    return null;
  }

  /**
   * Searches depth first and returns the first component that passes the test, or null.
   */
  private static Component find(Container container, Predicate<Component> test)
  {
    for (Component c : container.getComponents())
    {
      if (test.test(c))
        return c;
      if (c instanceof Container && find((Container) c, test) != null)
        return find((Container) c, test);
    }
    return null;
  }

  /**
   * doClick is posted with invokeLater, so a dialog opened by the item cannot block the test
   * thread; the method returns at once, and callers wait with await.
   */
  private static void click(String menuText, String itemText)
  {
    for (int m = 0; m < Globals.getInstance().getMain().getJMenuBar().getMenuCount(); m++)
    {
      JMenu menu = Globals.getInstance().getMain().getJMenuBar().getMenu(m);
      if (menu.getText().equals(menuText))
        for (int i = 0; i < menu.getItemCount(); i++)
          if (menu.getItem(i) != null && menu.getItem(i).getText().equals(itemText))
          {
            final JMenuItem item = menu.getItem(i);
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                item.doClick();
              }
            });
          }
    }
  }

  @Test
  public void startReopensTheLastDatabaseAndOffersEventsAndHelp() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    Database database = new Database("gui");
    // The nanoTime suffix gives each run a new database name.
    database.setName("gui" + System.nanoTime());
    database.createData();
    Config config = new Config(Globals.CONFIG_PATH);
    // These settings mark the new database as the last one opened, so Main opens it on start and
    // its name shows in the title.
    config.setProperty("lastDBMode", "1");
    config.setProperty("lastDBFile", Database.PATH + "/" + database.getName() + "/db");
    config.setProperty("lastDBName", database.getName());
    config.saveConfig();

    new Thread(new Runnable()
    {
      public void run()
      {
        // Main runs on a separate thread so the test thread stays free to poll for the window.
        Main.main(new String[0]);
      }
    }).start();
    await(() -> Globals.getInstance().getMain() != null && Globals.getInstance().getMain().isShowing() && frame("Veranstaltungen") != null);
    assertTrue(Globals.getInstance().getMain().getTitle().contains(database.getName()));
    assertEquals(1.16, Globals.getInstance().getDBConn().getDBVersion(), 0.0001);

    SwingUtilities.invokeLater(() -> new TerminalBookingEditor());
    // Waits up to 150 × 200 ms, 30 seconds, for the editor window to show.
    for (int i = 0; i < 150 && window(TerminalBookingEditor.class) == null; i++)
      Thread.sleep(200);
    final Object[] found = new Object[3];
    SwingUtilities.invokeAndWait(() -> {
      Window editor = window(TerminalBookingEditor.class);
      // The date field is the text field whose input verifier is a DateVerifier; "xx" must fail
      // verification and leave "Speichern" disabled.
      JTextField date = (JTextField) find(editor, c -> c instanceof JTextField && ((JTextField) c).getInputVerifier() instanceof DateVerifier);
      date.setText("xx");
      found[0] = date.getInputVerifier().verify(date);
      found[1] = find(editor, c -> c instanceof JButton && ((JButton) c).getText().equals("Speichern")).isEnabled();
      // Counts how often the editor itself is registered as a key listener on the date field;
      // exactly one is expected.
      found[2] = Arrays.stream(date.getKeyListeners()).filter(l -> l == editor).count();
      editor.dispose();
    });
    assertEquals(false, found[0]);
    assertEquals(false, found[1]);
    assertEquals(1L, found[2]);

    click("Hilfe", "Inhalt");
    await(() -> frame("Hilfe") != null);
    assertTrue(frame("Hilfe").getContentPane().getComponent(0) instanceof JHelp);
    // Everything before "/help/" is cut away, so the check does not depend on where the program is
    // installed.
    assertEquals("help/intro.html", ((JHelp) frame("Hilfe").getContentPane().getComponent(0)).getModel().getCurrentURL().getPath().replaceAll(".*/help/", "help/"));
  }
}
