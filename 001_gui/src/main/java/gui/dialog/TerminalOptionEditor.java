/*
 * Abstract base for terminal option dialogs: a fixed-size, non-resizable window whose form is
 * built in the constructor but kept hidden, with setProfile attaching a TerminalProfile and using
 * its name as the title.
 */
package gui.dialog;

import data.terminal.TerminalProfile;

import gui.Form;
import gui.dialog.common.JxDialog;
import gui.element.button.JxButton;

public abstract class TerminalOptionEditor extends JxDialog implements Form
{
    protected JxButton OkButton = new JxButton("Speichern");
    private TerminalProfile profile;

    public TerminalOptionEditor(String title)
    {
        super(title);
        setSize(260, 180);
        setLocation(150, 150);
        setResizable(false);
        // createForm runs from this constructor, before any subclass field initializers have run.
        createForm();
        setVisible(false);
    }

    public abstract void fillFields();

    public TerminalProfile getProfile()
    {
        return profile;
    }

    public void setProfile(TerminalProfile profile)
    {
        this.profile = profile;
        setTitle(profile.getName());
    }


}
