/*
 * Shows manual bookings from a ManualInputListModel. It reuses ManualBookingList's setup, then
 * swaps in its own model, an unsortable header, the ManualBookingEditor and a menu without the
 * filter entry. Token cells are drawn bold and centered, and in red when Team.checkExists accepts
 * that number for the current race.
 */
package gui.element.list;

import data.Team;
import data.model.ManualInputListModel;

import gui.dialog.ManualBookingEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ManualInputList extends ManualBookingList {

	public ManualInputList() throws Exception {
		super();
	}

	@Override
	public void initComponent() {
		// The parent sets up a ManualBookingModel and its header first; the model and header set
		// below replace them, so this call must come first.
		super.initComponent();

		// JxModel zuweisen
		setJxModel(new ManualInputListModel(globals.getDBConn()));
		
		// Header initialisieren
		initHeader();
		
		// Nicht sortierbar
		setSortable(false);
		
		// Editor
		menu.setEditorClass(ManualBookingEditor.class);

		// Filter
		removeMenuItem(menu, "FILTER", true);
	}	

	@Override
	protected void initSortOrder() {
		// Nicht sortierbar
		setSortable(false);
	}
	
	/* 
	 * Init Tabellenkopf
	 * 
	 * (non-Javadoc)
	 * @see gui.element.list.common.JxTable#initHeader()
	 */
	@Override
	protected void initHeader() {

		hideColumn("booking_id");

		addPrimaryColumn("booking_id");

		getColumn("token").setPreferredWidth(100);
		getColumn("token").setCellRenderer(new TeamNumberRenderer());
	}


	public class TeamNumberRenderer extends DefaultTableCellRenderer
	{


	    public TeamNumberRenderer()
	    {
	    }

	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
	        
	    	JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    	
	    	label.setFont(new Font("Arial", Font.BOLD , 14));
	    	
			// The colour must be reset because the renderer is reused for every cell. A
			// non-numeric or empty token makes parseInt throw, so that cell keeps the default
			// colour.
			label.setForeground(null);
			
			// foreground rot setzen, wenn checkExists ohne Fehler durchlaeuft
			try {
				
				Team team = new Team();
				team.setTeamNumber(Integer.parseInt(label.getText()));
				team.setRaceID(globals.getCurrentRaceID());
				team.checkExists();
				label.setForeground(Color.RED);
				
			} catch (Exception e) {
			}
			

	    	// The label is centered in a panel that takes over the cell background, so the
	    	// selection colour fills the whole cell. The -2 top inset offsets the layout's 2-pixel
	    	// vertical gap.
	    	JPanel panel = new JPanel();
	    	panel.setBorder(BorderFactory.createEmptyBorder(-2,2,2,2));
	    	panel.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
	    	panel.setBackground(label.getBackground());
	    	label.setBackground(null);

	    	// Label hinterlegen
	    	panel.add(label);
	    	
	    	// Panel zurückgeben
	        return panel;
	    }

	}

	
}
