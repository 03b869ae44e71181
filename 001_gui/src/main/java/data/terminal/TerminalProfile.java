/*
 * Groups a terminal under a key and display name together with the TerminalOptionEditor used to
 * edit its options. Key, name and terminal can be replaced through setters, while the editor is
 * fixed at construction. Subclasses also get the object returned by Globals.getInstance.
 */
package data.terminal;

import gui.dialog.TerminalOptionEditor;

import util.Globals;

public abstract class TerminalProfile {

	protected Globals globals = Globals.getInstance();
	
	protected String key;
	protected String name;
	protected Terminal terminal;
	protected TerminalOptionEditor optionEditor;
	
	public TerminalProfile( String key, String name, Terminal terminal, TerminalOptionEditor optionEditor ) {
		this.key = key;
		this.name = name;
		this.terminal = terminal;
		this.optionEditor = optionEditor;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	public Terminal getTerminal() {
		return terminal;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setKey(String code) {
		this.key = code;
	}
	
	public String getKey() {
		return key;
	}

	public TerminalOptionEditor getOptionEditor() {
		return optionEditor;
	}
	
}
