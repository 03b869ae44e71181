/*
 * Profile pairing a TimeTouch terminal on the gate B config with its option editor.
 */
package data.terminal.profile;

import data.terminal.TerminalProfile;
import data.terminal.TimeTouchTerminal;

import gui.dialog.TimeTouchTerminalOptionEditor;

public class TimeTouchProfileB
    extends TerminalProfile
{
  public static String KEY = "TIME_TOUCH_B";
  public static String NAME = "TimeTouch Gate B";

  public TimeTouchProfileB() {
    super(KEY, NAME, new TimeTouchTerminal("./cfg/terminal/timetouch/B.cfg"), new TimeTouchTerminalOptionEditor());
    // The editor is linked after super, since this cannot appear among super's arguments.
    optionEditor.setProfile(this);
  }
}
