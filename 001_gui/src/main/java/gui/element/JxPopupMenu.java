/*
 * Popup menu that creates its own entries and finds them again by name. CreateMenuItem builds a
 * plain, check box or radio item and uses the command name as both the component name and the
 * action command. It adds the item to the menu and returns it, so callers can attach their own
 * listeners. The hide, show, enable, disable and get methods then locate entries by that name, and
 * an integer and a string key can be stored for callers.
 */
package gui.element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class JxPopupMenu extends JPopupMenu implements ActionListener {
	
	 /**
	  * Instance fields, but final with constant initializers, so they are compile-time constants
	  * and can serve as case labels below.
	  */
	 public final int ITEM_PLAIN = 0;
	 public final int ITEM_CHECK = 1;
	 public final int ITEM_RADIO = 2;	
	 
	 private int PrimaryKey;
	 private String PrimaryKeyString;
	 
	
	public JMenuItem CreateMenuItem(String CmdName,String Text){
		return CreateMenuItem(CmdName, Text,' ',null,null,ITEM_PLAIN);
	}
	
    public JMenuItem CreateMenuItem(String CmdName,String Text,char AcceleratorKey,String ToolTip,ImageIcon image){
        return CreateMenuItem(CmdName, Text,AcceleratorKey,ToolTip,image,ITEM_PLAIN);
    }
	
	/**
	 * Any Type other than ITEM_CHECK or ITEM_RADIO gives a plain JMenuItem. A space as
	 * AcceleratorKey means no mnemonic, and a null tooltip or image is skipped.
	 */
	public JMenuItem CreateMenuItem(String CmdName,String Text,char AcceleratorKey,String ToolTip,ImageIcon image,int Type){
		
		JMenuItem MenuItem = null;
		
		switch (Type) {
            case ITEM_CHECK :
				MenuItem = new JCheckBoxMenuItem();
				break;
			case ITEM_RADIO :
				MenuItem = new JRadioButtonMenuItem();
				break;
            default :
				MenuItem = new JMenuItem();
				break;
		}
		
		//Setzen des MenuUnterEntrys
        MenuItem.setName(CmdName);
		MenuItem.setText(Text);
        if (image!=null)
          MenuItem.setIcon(image);
       
		if (AcceleratorKey != ' '){
			MenuItem.setMnemonic(AcceleratorKey);		
		}
		
		if (ToolTip != null){
			MenuItem.setToolTipText(ToolTip);
		}
		
		//Ereignisbehandlung setzen
		MenuItem.setActionCommand(CmdName);
		// The menu's own actionPerformed is empty, so behaviour comes only from listeners the
		// caller adds to the returned item.
		MenuItem.addActionListener(this);
		
		add(MenuItem);
		
		return MenuItem;
		
	}
	
	public void actionPerformed(ActionEvent event) {

	}

	/**
	 * Widened to public and replaced, so a cancel simply hides the menu.
	 */
	public void firePopupMenuCanceled(){
	  this.setVisible(false);
	}

	/**
	 * Only stored here; nothing in this class reads it except the getter.
	 */
	public void setPrimaryKey(int ID){
	    PrimaryKey = ID;
	}
	
	public int getPrimaryKey(){
	    return PrimaryKey; 
	}
	
	//Sichtbarkeit
	public void hideMenuEntry(String EntryName){
		// Hides every child whose name matches. A child without a name makes getName().equals
		// throw a NullPointerException, which the catch skips.
		for(int i=0;i < this.getComponentCount();i++){
			try{
				if (getComponent(i).getName().equals(EntryName)){
					this.getComponent(i).setVisible(false);
				}
			}
			catch(NullPointerException e){
			}
		}
	}

	public void showMenuEntry(String EntryName){
		for(int j=0;j < this.getComponentCount();j++){
			try{
				if (getComponent(j).getName().equals(EntryName)){
					this.getComponent(j).setVisible(true);
				}
			}
			catch(NullPointerException e){
			}
		}
	}
	
	//Nutzbarkeit
	public void disableMenuEntry(String EntryName){
		// Uses the same name matching as hideMenuEntry, so all entries sharing the name are
		// affected.
		for(int k=0;k < this.getComponentCount();k++){
			try{
				if (getComponent(k).getName().equals(EntryName)){
					this.getComponent(k).setEnabled(false);
				}
			}
			catch(NullPointerException e){
			}
		}
	}

    public void enableMenuEntry(String EntryName){
        for(int l=0;l < this.getComponentCount();l++){
            try{
                if (getComponent(l).getName().equals(EntryName)){
                    this.getComponent(l).setEnabled(true);
                }
            }
            catch(NullPointerException e){
            }
        }
    }

	
	//Get Usw.
	public JMenuItem getMenuEntry(String EntryName){
		
		// Returns the first JMenuItem with that name. Other child types, such as separators, are
		// passed over, and when nothing matches an exception is thrown.
		for(int n=0;n < this.getComponentCount();n++){
			if (getComponent(n) instanceof JMenuItem){
				JMenuItem entry = (JMenuItem)getComponent(n);
				if (entry.getName().equals(EntryName)){
					return entry;
				}
			}
		}
		//Exception werfen, wenn der PopUpEntry nicht gefunden wurde!
		throw new RuntimeException("JMenuItem not found: " + EntryName);
	}
	public void setPrimaryKeyString(String primaryKeyString) {
		this.PrimaryKeyString = primaryKeyString;
	}
	public String getPrimaryKeyString() {
		return PrimaryKeyString;
	}

}
