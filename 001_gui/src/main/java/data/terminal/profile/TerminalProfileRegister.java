/*
 * Sorted map from profile key to profile; registering a key again replaces the earlier profile.
 */
package data.terminal.profile;

import data.terminal.TerminalProfile;

import java.util.Iterator;
import java.util.TreeMap;

import util.Globals;
import util.Nvl;

public class TerminalProfileRegister
extends TreeMap {
  private Globals globals = Globals.getInstance();
  private TerminalProfile activeProfile;
  
  public void registerProfile(TerminalProfile profile) {
    put(profile.getKey(), profile);
  }
  
  public TerminalProfile getProfile(String key) {
    // TreeMap with natural ordering throws on a null key, hence the null check.
    if (key != null && containsKey(key))
      return (TerminalProfile) get(key);
    return null;
  }
  
  public void setActiveProfile() {
    // Defaults to DEISTER_A; if no registered key matches, activeProfile keeps its previous value.
    String cfgValue = Nvl.nvl(globals.getConfig().getProperty("ActiveTerminalProfile"), DeisterProfileA.KEY);
    for (Iterator it = keySet().iterator(); it.hasNext(); ) {
      String key = (String)it.next();
      if (cfgValue.equals(key))
        activeProfile = getProfile(key);
    }
  }
}
