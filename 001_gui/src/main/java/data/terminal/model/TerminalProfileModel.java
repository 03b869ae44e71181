/*
 * Fills a combo box model with one entry per registered terminal profile, pairing each key with
 * its display name.
 */
package data.terminal.model;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;
import data.terminal.profile.TerminalProfileRegister;

import java.util.Iterator;

public class TerminalProfileModel
    extends JxComboBoxModel
{
  TerminalProfileRegister profiles;

  public TerminalProfileModel(TerminalProfileRegister profiles)
  {
    this.profiles = profiles;
    // Entries follow the register's sorted key order and are read once; profiles registered later
    // do not appear.
    for (Iterator it = profiles.keySet().iterator(); it.hasNext(); ) {
      String key = (String)it.next();
      addElement(new JxComboBoxModelValue(key, profiles.getProfile(key).getName()));
    }
  }

  public TerminalProfileRegister getProfiles() {
    return profiles;
  }
}
