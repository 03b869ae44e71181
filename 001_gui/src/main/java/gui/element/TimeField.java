/*
 * Text field for an HH:mm:ss time that starts at 00:00:00 unless given a value. The Up and Down
 * arrow keys shift the time by one minute. The text is parsed on a fixed date, adjusted with a
 * Calendar and formatted back. A ParseException leaves the text unchanged.
 */
package gui.element;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTextField;

import util.Format;

public class TimeField extends JTextField
{
	public static final int DEFAULT_COLS = 6;
	
    public TimeField()
    {
        this(DEFAULT_COLS);
    }
    
    public TimeField(int columns)
    {
    	this("00:00:00", columns);
    }
    
    public TimeField(String value, int columns)
    {
        super();
        this.setColumns(columns);
        this.setText(value);
        this.addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent event) {
				GregorianCalendar cal = new GregorianCalendar();
				if (event.getKeyCode()==KeyEvent.VK_UP && getText()!=null) {
					try {
						// Prefixing a fixed date gives a full date-time for the pattern. For
						// example, 23:59:30 plus one minute becomes 00:00:30 on the next day, and
						// only the time is written back.
						cal.setTimeInMillis(Format.parseDate("01.01.2000 "+getText(), "dd.MM.yyyy HH:mm:ss").getTime());
						cal.add(Calendar.MINUTE, 1);
						setText(Format.format(cal.getTime(), "HH:mm:ss"));
					} catch (ParseException pe) {}
				}
				if (event.getKeyCode()==KeyEvent.VK_DOWN && getText()!=null) {
					try {
						cal.setTimeInMillis(Format.parseDate("01.01.2000 "+getText(), "dd.MM.yyyy HH:mm:ss").getTime());
						// Going down from 00:00:10 rolls back to 23:59:10 as the fixed date moves
						// to the previous day.
						cal.add(Calendar.MINUTE, -1);
						setText(Format.format(cal.getTime(), "HH:mm:ss"));
					} catch (ParseException pe) {}
				}
			}
			@Override
			public void keyReleased(KeyEvent event) {}
			@Override
			public void keyTyped(KeyEvent event) {}
        });
    }
}
