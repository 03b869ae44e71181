/*
 * Profile pairing a Speedway terminal on the gate B config with its option editor.
 */
package data.terminal.profile;

import data.terminal.SpeedwayTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.SpeedwayTerminalOptionEditor;

public class SpeedwayProfileB
    extends TerminalProfile
{
  public final static String KEY = "SPEEDWAY_B";
  public final static String NAME = "Speedway Gate B";

  public SpeedwayProfileB() {
    super(KEY, NAME, new SpeedwayTerminal("./cfg/terminal/speedway/B.cfg"), new SpeedwayTerminalOptionEditor());
    // The editor is linked after super, since this cannot appear among super's arguments.
    optionEditor.setProfile(this);
  }
}
