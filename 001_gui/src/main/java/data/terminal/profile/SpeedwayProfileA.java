/*
 * Profile pairing a Speedway terminal on the gate A config with its option editor.
 */
package data.terminal.profile;

import data.terminal.SpeedwayTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.SpeedwayTerminalOptionEditor;

public class SpeedwayProfileA
    extends TerminalProfile
{
  public final static String KEY = "SPEEDWAY_A";
  public final static String NAME = "Speedway Gate A";

  public SpeedwayProfileA() {
    super(KEY, NAME, new SpeedwayTerminal("./cfg/terminal/speedway/A.cfg"), new SpeedwayTerminalOptionEditor());
    // The editor is linked after super, since this cannot appear among super's arguments.
    optionEditor.setProfile(this);
  }
}
