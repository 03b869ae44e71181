/*
 * Profile pairing a Deister terminal on the gate B config with its option editor.
 */
package data.terminal.profile;

import data.terminal.DeisterTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.DeisterTerminalOptionEditor;

public class DeisterProfileB
    extends TerminalProfile
{
  public final static String KEY = "DEISTER_B";
  public final static String NAME = "Deister Gate B";

  public DeisterProfileB() {
    super(KEY, NAME, new DeisterTerminal("./cfg/terminal/deister/B.cfg"), new DeisterTerminalOptionEditor());
    // Linked after super because this cannot be passed as a super argument.
    optionEditor.setProfile(this);
  }
}
