/*
 * Country picker filled from a semicolon-separated file, plus a right-click popup for rows flagged
 * as favourites. Building a CountryCodeModel reads the file, adds the list items and creates a
 * popup entry for each favourite, whose listener calls setValue. The value field holds the chosen
 * code: picks in the list copy it there, and setSelection reapplies it.
 */
package gui.element.combobox;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.element.JxPopupMenu;
import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import util.Globals;
import util.Nvl;

/**
 * Liste der Laender
 */
public class CountryComboBox extends JxComboBox {
    
	private Logger                logger  		= Logger.getLogger(this.getClass());
    private Globals	              globals 		= Globals.getInstance();
    private String                value;
    private JxPopupMenu           menu          = new JxPopupMenu();

	public CountryComboBox() {
		super();
		setToolTipText("Schnellauswahl mit Rechtsklick.");
		// Wert aktualisieren
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
 				try {
 					value = getSelectedItem().getValue();
 				} catch (java.lang.NullPointerException ex) {
 				}
			}
		});

		addMouseListener(new MouseAdapter() { 
			@Override 
			public void mousePressed(MouseEvent e) { 
				if (SwingUtilities.isRightMouseButton(e)) { 
					e.getPoint(); 
					menu.show(CountryComboBox.this, e.getX(), e.getY()); 
				} 
				if (SwingUtilities.isLeftMouseButton(e)) { 
					if (e.getClickCount() == 2) {
						e.getPoint(); 
					} 
				} 
			} 
		});
		requery();
	}
	
	public void requery() {
		try {
			removeAllItems();
			setModel(new CountryCodeModel());
			// Each refill clears the chosen code, so the previous country is forgotten.
			value = "";
			// Selection setzen
			setSelection();
		} catch (Exception ex) {
	       	ex.printStackTrace();
		}
	}
	
	public void setSelection() {
		setSelectedItem(value);
	}

	public void setValue(String value) {
	    this.value = value;
	    setSelection();
	}

	public String getValue() {
	    return value;
	}
	
	public class CountryCodeModel extends JxComboBoxModel {
		/**
		 * Path is relative to the working directory. Each line reads code;description;favourite,
		 * for example de;Deutschland;y, which gives code DE.
		 */
		public static final String FILE_NAME = "./cfg/countries_de_DE.csv";
		String	value = null;
		
		public CountryCodeModel() {
			super();
			File    file = new File(FILE_NAME);
			BufferedReader  r  = null;
			try {
				addNullRow( "<Kein Land gewählt>" );
				
				// A missing file is only logged, leaving just the placeholder row.
				if ( !file.exists() ) {
				    logger.warn("Die Ländertabelle konnte nicht geladen werden, "
							+ "da die Datei "+FILE_NAME+" nicht vorhanden ist.");
				} else {

					r = new BufferedReader ( new FileReader ( file ) ); 
					String line;
					while ( (line = r.readLine()) != null ) {
						try {
							// StringTokenizer skips empty fields, so DE;;Y yields only DE and Y: Y
							// becomes the description and the favourite flag stays N.
							StringTokenizer st = new StringTokenizer( line, ";", false );
							String description = null;
							String favorite    = "N";
							int    col         = 0;
							while (st.hasMoreElements()) {
								if ( col == 0 )
									value = Nvl.nvl ( ((String)st.nextElement()).toUpperCase(), "" );
								else if ( col == 1 )
									description = Nvl.nvl ( (String)st.nextElement(), "" );
								else if ( col == 2 )
									favorite = Nvl.nvl ( (String)st.nextElement(), "N" );
								
								col++;
							}
							
							// The header row, whose code reads CODE in any case, stays out, as do
							// rows lacking a code or a description. A line with a single field
							// leaves description null, so isEmpty throws and the catch below skips
							// that line.
							if ( !value.isEmpty() && !value.equalsIgnoreCase("CODE") && !description.isEmpty() )
								addElement( new JxComboBoxModelValue ( value, description ) );
							
							if ( favorite.equalsIgnoreCase("Y") && !value.isEmpty() && !value.equalsIgnoreCase("CODE") && !description.isEmpty() ) {
								JMenuItem menuItem = menu.CreateMenuItem( value, description, ' ', null, null );
								// Captures this line's code, because the value field is
								// overwritten by the next line. Choosing the entry later selects
								// that country.
								menuItem.addActionListener(new CountryMenuItemActionListener( new String ( value ) ) );
							}
						} catch ( Exception lce ) 	{ }
					}
				}
			} catch (Exception e) {
				// Errors outside a single line are logged, and the rows read so far are kept.
				logger.error(e.getMessage(), e);
			} 
			finally {
				if ( r != null ) {
					try {r.close();} catch (IOException ioe) {}
				}
			}
		}
	}
	
	public class CountryMenuItemActionListener implements ActionListener {
		private String actionValue;

		public CountryMenuItemActionListener(String actionValue) {
	    		this.actionValue = actionValue;
	    }

	    public void actionPerformed(ActionEvent e) {
	    		setValue ( actionValue );
	    }
	}
}
