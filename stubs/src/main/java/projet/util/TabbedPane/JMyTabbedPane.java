/*
 * Stand-in for an outside tabbed pane that no registry serves: a JTabbedPane whose flag chooses
 * scrolling tabs (true) or tabs wrapped into rows (false).
 */
package projet.util.TabbedPane;

import javax.swing.JTabbedPane;

public class JMyTabbedPane extends JTabbedPane
{
  public JMyTabbedPane(boolean scrollTabs)
  {
    super(TOP, scrollTabs ? SCROLL_TAB_LAYOUT : WRAP_TAB_LAYOUT);
  }
}
