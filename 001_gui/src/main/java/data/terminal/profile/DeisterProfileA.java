/*
 * Profile pairing a Deister terminal on the gate A config with its option editor.
 */
package data.terminal.profile;

import data.terminal.DeisterTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.DeisterTerminalOptionEditor;

public class DeisterProfileA
    extends TerminalProfile
{
  public final static String KEY = "DEISTER_A";
  public final static String NAME = "Deister Gate A";

  public DeisterProfileA() {
    super(KEY, NAME, new DeisterTerminal("./cfg/terminal/deister/A.cfg"), new DeisterTerminalOptionEditor());
    // The editor is linked after super, since this cannot appear in its arguments.
    optionEditor.setProfile(this);
  }
}
