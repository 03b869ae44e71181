package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.help.JHelp;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import data.Database;
import util.Config;
import util.Globals;

/** The program as a user starts it (needs a display; CI runs the tests under Xvfb). */
public class MainTest
{
  /** Waits for a condition, dismissing the modal notices on the way. */
  private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception
  {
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

  private static JInternalFrame frame(String title)
  {
    for (JInternalFrame f : Globals.getInstance().getMain().getDesktopPane().getAllFrames())
      if (f.getTitle().equals(title))
        return f;
    return null;
  }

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
    database.setName("gui" + System.nanoTime());
    database.createData();
    Config config = new Config(Globals.CONFIG_PATH);
    config.setProperty("lastDBMode", "1");
    config.setProperty("lastDBFile", Database.PATH + "/" + database.getName() + "/db");
    config.setProperty("lastDBName", database.getName());
    config.saveConfig();

    new Thread(new Runnable()
    {
      public void run()
      {
        Main.main(new String[0]);
      }
    }).start();
    await(() -> Globals.getInstance().getMain() != null && Globals.getInstance().getMain().isShowing() && frame("Veranstaltungen") != null);
    assertTrue(Globals.getInstance().getMain().getTitle().contains(database.getName()));
    assertEquals(1.16, Globals.getInstance().getDBConn().getDBVersion(), 0.0001);

    click("Hilfe", "Inhalt");
    await(() -> frame("Hilfe") != null);
    assertTrue(frame("Hilfe").getContentPane().getComponent(0) instanceof JHelp);
    assertEquals("help/intro.html", ((JHelp) frame("Hilfe").getContentPane().getComponent(0)).getModel().getCurrentURL().getPath().replaceAll(".*/help/", "help/"));
  }
}
