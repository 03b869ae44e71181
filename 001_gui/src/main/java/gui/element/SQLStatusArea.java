/*
 * Read-only monospaced text area for status lines, with a right-click popup whose single item
 * clears the text. appendLine writes a newline before each text. So when the area starts empty,
 * the first appended text sits on the second line.
 */
package gui.element;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SQLStatusArea extends JTextArea 
{
    private JxPopupMenu menu = new JxPopupMenu();
    
    public SQLStatusArea()
    {
        super();
        
        this.setMargin(new Insets(5,5,5,5));
        this.setFont(new Font("Monospaced",Font.BOLD,11));
        
        this.setEditable(false);
        // Kept focusable while not editable, so the caret and keyboard selection still work.
        this.setFocusable(true);
        // With no background of its own, the area shows its parent's background colour.
        this.setBackground(null);
        
        this.addMouseListener(new MouseAdapter() {
	        public void mousePressed(MouseEvent event) {
	        	if(SwingUtilities.isRightMouseButton(event)) {
	        		showContextMenu(event.getX(),event.getY());  
	        	}
	        }
        }
        );
        
        // The menu item is created through the JxPopupMenu helper, and its clearing listener is
        // attached here.
        JMenuItem reset = menu.CreateMenuItem("RESET", "L\u00f6schen", ' ', null, null);
        reset.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	        	reset();
	        }
        });
    }
    
    public void reset()
    {
        this.setText("");
    }

    private JxPopupMenu showContextMenu(int posx, int posy)
    {
        menu.show(this, posx, posy);
        return menu;
    }
    
    public void appendLine(String text)
    {
    	this.append("\n");
    	this.append(text);
    }
}
