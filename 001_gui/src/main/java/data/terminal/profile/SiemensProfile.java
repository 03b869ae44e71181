/*
 * Profile pairing a Siemens terminal with its option editor under key SIEMENS.
 */
package data.terminal.profile;

import data.terminal.SiemensTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.SiemensTerminalOptionEditor;

public class SiemensProfile
    extends TerminalProfile
{
  public final static String KEY = "SIEMENS";
  public final static String NAME = "Siemens RF670R";

  public SiemensProfile() {
    super(KEY, NAME, new SiemensTerminal(), new SiemensTerminalOptionEditor());
    // The editor gets this profile after super, where this is not yet usable.
    optionEditor.setProfile(this);
  }
}
