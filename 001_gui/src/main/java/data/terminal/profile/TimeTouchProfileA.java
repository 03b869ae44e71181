/*
 * Profile pairing a TimeTouch terminal on the gate A config with its option editor.
 */
package data.terminal.profile;

import data.terminal.TerminalProfile;
import data.terminal.TimeTouchTerminal;

import gui.dialog.TimeTouchTerminalOptionEditor;

public class TimeTouchProfileA
    extends TerminalProfile
{
  public final static String KEY = "TIME_TOUCH_A";
  public final static String NAME = "TimeTouch Gate A";

  public TimeTouchProfileA() {
    super(KEY, NAME, new TimeTouchTerminal("./cfg/terminal/timetouch/A.cfg"), new TimeTouchTerminalOptionEditor());
    // The editor is linked after super, since this cannot appear among super's arguments.
    optionEditor.setProfile(this);
  }
}
