/*
 * Wraps a JxTable in a panel with first, previous, next and last buttons around a read-only search
 * field. setTable must run before the other methods, since it stores the table, registers the key
 * listener and builds the layout. Digit and backspace keys pressed in the table edit the field's
 * text, and each edit runs search. Both the buttons and search select rows through selectRowNum.
 */
package gui.element.list;

import gui.element.button.JxButton;
import gui.element.list.common.JxTable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import util.Nvl;

public class ListNavigator extends JPanel{

	private JxTable table;
	private JScrollPane jp;
	private JTextField SearchInput = new JTextField();
	/**
	 * View column index, since JTable.getValueAt takes view coordinates.
	 */
	private int SearchColumn=0;
	private Logger logger = Logger.getLogger(getClass());
	
	public void setTable(JxTable table){
		this.table=table;
		// The listener is on the table, so typing searches only while the table has keyboard
		// focus.
		this.table.addKeyListener(new NavigatorKeyListener());
		setLayout(new BorderLayout(0, 0));

		ListControlButton first = new ListControlButton(new ImageIcon("./images/nav_first.gif"));
		ListControlButton prev = new ListControlButton(new ImageIcon("./images/nav_prev.gif"));
		ListControlButton next = new ListControlButton(new ImageIcon("./images/nav_next.gif"));
		ListControlButton last = new ListControlButton(new ImageIcon("./images/nav_last.gif"));
		// Not editable, so its text changes only through the key listener or a caller's setText.
		SearchInput.setEditable(false);
		SearchInput.setText("");
		SearchInput.setFont(new java.awt.Font("Arial", 1, 11));
		SearchInput.setMargin(new Insets(1,2, 1, 2));

		SearchInput.setHorizontalAlignment(SwingConstants.CENTER);
		// A Swing component has one parent, so adding the field to controlInnerPanel later takes
		// it out of this panel. controlOuterPanel then takes the SOUTH slot.
		add(SearchInput, BorderLayout.SOUTH);

		first.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ListNavigator.this.table.getModel().getRowCount()>0){
					selectRowNum(0);
				}
			}
		});

		prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 with no selection, so the test below leaves the
				// selection unchanged in that case, as it does on row 0.
				int selRow=0;
				try {
					selRow=ListNavigator.this.table.getSelectedRow();
				}catch (Exception ex){
					
				}
				if (selRow>0){
					selectRowNum(selRow-1);
				}
			}
		});

		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no selection, selRow becomes -1. With 5 rows, -1 < 4 holds, so row 0 is
				// selected; with row 4 selected, 4 < 4 fails and nothing moves.
				int selRow=0;
				try {
					selRow=ListNavigator.this.table.getSelectedRow();
				}catch (Exception ex){
					
				}
				logger.debug("selRow "+selRow);
				if (selRow<(ListNavigator.this.table.getModel().getRowCount()-1)){
					selectRowNum(selRow+1);	
				}
			}
		});

		last.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Keeps selectRowNum from receiving -1 on an empty table.
				if (ListNavigator.this.table.getModel().getRowCount()>0){
					selectRowNum(ListNavigator.this.table.getModel().getRowCount()-1);
				}
			}
		});
		
		final JPanel controlOuterPanel = new JPanel();
		controlOuterPanel.setLayout(new BorderLayout());
		controlOuterPanel.add(first,BorderLayout.WEST);
		JPanel controlInnerPanel = new JPanel();
		controlInnerPanel.setLayout(new BorderLayout());
		controlInnerPanel.add(prev,BorderLayout.WEST);
		controlInnerPanel.add(SearchInput,BorderLayout.CENTER);
		controlInnerPanel.add(next,BorderLayout.EAST);
		controlOuterPanel.add(controlInnerPanel, BorderLayout.CENTER);
		controlOuterPanel.add(last,BorderLayout.EAST);
		// addScrollPane moves the table into the scroll pane's viewport. add with no constraint
		// puts the scroll pane in CENTER, where it replaces the table.
		add(table, BorderLayout.CENTER);
		add(controlOuterPanel, BorderLayout.SOUTH);
		addScrollPane();
		
	}
	public void addScrollPane(){
	    jp = new JScrollPane(table);
		add(jp);
	}
	/**
	 * rowNum must be a valid row index. The row replaces the current selection.
	 */
	public void selectRowNum(int rowNum){
		table.setRowSelectionInterval(rowNum, rowNum);
		table.scrollRowToCenter(rowNum);
	}
	public void setSearchColumn(int SearchColumn) {
		this.SearchColumn = SearchColumn;
	}

	public int getSearchColumn() {
		return SearchColumn;
	}
	
	/**
	 * The key listener and search use the field held here, while setTable lays out the field held
	 * when it runs.
	 */
	public void setSearchInput(JTextField searchInput) {
		SearchInput = searchInput;
	}

	public JTextField getSearchInput() {
		return SearchInput;
	}
	
	public JTable getTable(){
		return table;
	}
	
	private class ListControlButton extends JxButton {
		public ListControlButton() {
			super();
			customize();
		}

		public ListControlButton(Action action) {
			super(action);
			customize();
		}

		/**
		 * Each constructor calls customize after super, so every button gets bold 12-point Arial
		 * and narrow side margins.
		 */
		public ListControlButton(Icon icon) {
			super(icon);
			customize();
		}

		public ListControlButton(String text) {
			super(text);
			customize();
		}

		public ListControlButton(String text, Icon icon) {
			super(text, icon);
			customize();
		}

		@Override
		protected void customize() {
			Font font = new Font("Arial", Font.BOLD, 12);
			this.setFont(font);	
			this.setMargin(new Insets(0,2, 0, 2));
		}
	}
	
	/**
	 * Matches the whole cell text ignoring case, not a prefix, so "12" finds 12 but not 123. Each
	 * matching row is selected in turn, so the last one stays selected and is scrolled to.
	 */
	public void search(){
		String searchTerm=Nvl.nvl(SearchInput.getText(), "");
		boolean found=false;
		// An empty term, such as after backspacing the last digit, leaves the current selection as
		// it is.
		if (!searchTerm.isEmpty()){
			Object cell;
			String cellValue="";
			// Scans view rows, so a sorted or filtered table is searched in its displayed order.
			for (int  i=0; i<getTable().getRowCount();i++){
				cell = getTable().getValueAt(i, this.SearchColumn);
				cellValue="";
				// Integer and Long give their decimal digits and any other non-null value gives
				// its toString. Null gives an empty string, which never equals a non-empty term.
				if (cell instanceof Integer){
					cellValue = String.valueOf((Integer)cell);
				}else if (cell instanceof Long){
					cellValue = String.valueOf((Long)cell);
				}else if (cell instanceof String){
					cellValue = (String)cell;
				}else if (cell != null){
					cellValue = cell.toString();
				}
				if (cellValue.equalsIgnoreCase(searchTerm)){
					found = true;
					selectRowNum(i);
				}
			}
		}
	}
	// Digit keys extend the search term, backspace shortens it; each change re-runs the search.
	public class NavigatorKeyListener implements KeyListener{

		@Override
		public void keyPressed(KeyEvent event) {
			// Typing 1 then 2 makes the term "12", and each key searches with the whole term.
			// Top-row and numpad digits act the same.
			if (event.getKeyCode()==KeyEvent.VK_0
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD0 ){
				SearchInput.setText(SearchInput.getText()+"0");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_1
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD1 ){
				SearchInput.setText(SearchInput.getText()+"1");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_2
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD2 ){
				SearchInput.setText(SearchInput.getText()+"2");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_3
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD3 ){
				SearchInput.setText(SearchInput.getText()+"3");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_4
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD4 ){
				SearchInput.setText(SearchInput.getText()+"4");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_5
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD5 ){
				SearchInput.setText(SearchInput.getText()+"5");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_6
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD6 ){
				SearchInput.setText(SearchInput.getText()+"6");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_7
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD7 ){
				SearchInput.setText(SearchInput.getText()+"7");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_8
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD8 ){
				SearchInput.setText(SearchInput.getText()+"8");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_9
					|| event.getKeyCode()==KeyEvent.VK_NUMPAD9 ){
				SearchInput.setText(SearchInput.getText()+"9");
				search();
			}else if (event.getKeyCode()==KeyEvent.VK_BACK_SPACE){
				// Backspace on an empty field still calls search, which then returns without
				// selecting.
				int length = SearchInput.getText().length();
				if (length>0){
					SearchInput.setText(SearchInput.getText().substring(0,SearchInput.getText().length()-1));
				}
				search();
			}
		}

		/**
		 * Released and typed events are ignored, so each digit is counted once, on key press.
		 */
		@Override
		public void keyReleased(KeyEvent event) {
			
		}

		@Override
		public void keyTyped(KeyEvent event) {
			
		}
		
	}
}
