/*
 * Single-line status bar: an etched, padded panel holding one small label whose text mirrors the
 * stored string.
 */
package gui.element;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel
{
    private String text;
    private JLabel label;
    
    public StatusPanel(String text)
    {
        this.text = text;
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(0,5,0,5)));
        
        label = new JLabel(text);
        label.setFont(new Font("Arial",Font.PLAIN,11));
        this.add(label);
    }

    public void setText(String text)
    {
        // The string is stored as well, so getText returns exactly what was last set.
        this.text = text;
        label.setText(text);
    }
    
    public String getText()
    {
        return text;
    }
}
