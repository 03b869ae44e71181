/*
 * Profile pairing a Feig terminal with its option editor under key FEIG.
 */
package data.terminal.profile;

import data.terminal.FeigTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.FeigTerminalOptionEditor;

public class FeigProfile
    extends TerminalProfile
{
  public final static String KEY = "FEIG";
  public final static String NAME = "Feig";

  public FeigProfile() {
    super(KEY, NAME, new FeigTerminal(), new FeigTerminalOptionEditor());
    // The editor gets this profile after super, where this is not yet usable.
    optionEditor.setProfile(this);
  }
}
