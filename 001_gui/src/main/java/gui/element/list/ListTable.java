package gui.element.list;

import gui.Layout;
import gui.element.list.common.JxTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValues;

import util.Format;
import util.Globals;
import util.JxMath;
import util.Nvl;

/**
 * Base for the list tables: vertical grid lines only, whole-row selection, its own row sorter,
 * grey and white striping, rollover, Ctrl+R to requery, and child tables that are requeried
 * whenever setSelectedRow runs.
 */
public abstract class ListTable extends JxTable {
	// Logger
	protected Logger logger = Logger.getLogger(getClass());

	// GlobOptions
	protected Globals globals = Globals.getInstance();

	// Navigator für Verwaltung von Programmspezifischen Options
	private ListNavigator navigator;

	// Sorter für zeilensortierung
	protected TableRowSorter<TableModel> sorter = null;


	/**
	 * Konstruktor
	 */
	public ListTable() {
		super();
		initOptions();
	}

	/**
	 * Konstruktor
	 */
	public ListTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	 	initOptions();
	}

	/**
	 * Konstruktor
	 */
	public ListTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		initOptions();
	}

	/**
	 * Konstruktor
	 */
	public ListTable(TableModel dm) {
		super(dm);
		initOptions();
	}

	/**
	 * Konstruktor
	 */
	public ListTable(TableModel dm, TableColumnModel cm) {
		super(dm,cm);
		initOptions();
	}

	/**
	 * Konstruktor
	 */
	public ListTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		initOptions();
	}

	/**
	 * Konstruktor
	 */
	public ListTable(Vector<Object> rowData, Vector<String> columnNames) {
		super(rowData, columnNames);
		initOptions();
	}

	/**
	 * Neu einlesen der Tabellendaten
	 */
	@Override
	public abstract void requery();
	/**
	 * Requeries every registered child table. initChildTable runs first so this also works before
	 * any child has been added.
	 */
	public void requeryDetail() {
		initChildTable();
		for(int i=0;i<childTables.size();i++) {
			childTables.get(i).requery();
		}
	}

	/**
	 * Initialisiert die Tabelle mit den benötigten Optionen
	 */
	private void initOptions() {
		// Vertikale Linien anzeigen
		setShowVerticalLines(true);

		// Horizwontale Linien nicht anzeigen
		setShowHorizontalLines(false);

		// Zellenauswahl nicht erlauben
		setCellSelectionEnabled(false);

		// Spaltenauswahl nicht erlauben
		setColumnSelectionAllowed(false);

		// Zeilenauswahl erlauben
		setRowSelectionAllowed(true);

		// Einfaches Sortieren nicht erlauben
		setSortable(false);

		// The explicit "= null" initializer of sorter runs after super() returns. That discards
		// any sorter setModel created during the super constructor, so a new one is made here,
		// on the model the constructor was given.
		sorter = new TableRowSorter<TableModel>(getModel());
		setRowSorter(sorter);

		// Highlighting für alternate Row Colors
		setHighlighters(HighlighterFactory.createAlternateStriping(new Color(235,235,235),new Color(255,255,255)));

		// Enable Highlighting für Mouse Over
		setRolloverEnabled(true);

		// Füge einen FocusListener hinzu, der den Navigator erkennt
		addFocusListener(new FocusListener() {
			// The search field is tinted only when a navigator has been set. Without one, focus
			// changes have no visible effect.
			public void focusGained(FocusEvent event) {
				// Wenn der Fokus auf der Tabelle ist soll das Suchfeld in gelb leuchten
				if(navigator!=null) {
					navigator.getSearchInput().setBackground(new Color(250,240,210));
				}
			}

			public void focusLost(FocusEvent event) {
				if(navigator!=null) {
					navigator.getSearchInput().setBackground(new Color(238,238,238));
				}
			}
		});

		// Strg+R liest die Tabelle neu ein
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent event) {
				// Ctrl+R calls the subclass's requery(). keyReleased and keyTyped are deliberately
				// empty.
				if(event.getKeyCode()==KeyEvent.VK_R && event.isControlDown()) {
					requery();
				}
			}
			public void keyReleased(KeyEvent event) {}
			public void keyTyped(KeyEvent event) {}
		});
	}

	/**
	 * Gibt den Rowsorter zurück
	 * @return the sorter
	 */
	@Override
	public TableRowSorter<TableModel> getRowSorter() {
		// Returns the field rather than JTable's own sorter, so callers always get the
		// TableRowSorter kept by initOptions and setModel.
		return sorter;
	}

	/**
	 * Selektiert die gegebene Reihe (Row) und liest die Kindtabellen neu ein
	 * @param row
	 */
	@Override
	public void setSelectedRow(int row) {
		try {
			logger.debug("Selected row set to" + row);
			// A negative row selects the first row and a row past the end selects the last one.
			// For example, -1 with 5 rows selects row 0, and 7 selects row 4. The row replaces the
			// selection. An empty table selects nothing, but the children are still requeried.
			if(getRowCount()!=0) {
				if(row<0 && getRowCount()>0)
					setRowSelectionInterval(0,0);
				else
					if(row>=getRowCount())
						setRowSelectionInterval(getRowCount()-1,getRowCount()-1);
					else
						setRowSelectionInterval(row,row);
			}
			requeryChilds();
		}
		catch(Exception e) {
			// Any failure is only logged at debug level, and the child requery is skipped.
			logger.debug(e.getMessage(),e);
		}
	}

	/***************************************************************************
	 * Methoden für Tabellenformatierung
	 */

	/**
	 * Versteckt die übergebene Spalte
	 * @param column Name der Spalte
	 */
	@Override
	public void hideColumn(String column) {
		// A column is hidden by fixing its width to 0 and blocking resize. It stays in the model
		// and the column model. setDefaultSortedColumn tests exactly these three properties to
		// detect a hidden column.
		getColumn(column).setMinWidth(0);
		getColumn(column).setMaxWidth(0);
		getColumn(column).setResizable(false);
	}

	/**
	 * Setzt Navigator der Tabelle
	 * @param navigator
	 */
	@Override
	public void setNavigator(ListNavigator navigator) {
		// Links both ways, so the navigator sees this table too. A null navigator throws here.
		this.navigator = navigator;
		navigator.setTable(this);
	}

	/**
	 * Gibt Navigator zurück
	 * @return navigator
	 */
	@Override
	public ListNavigator getNavigator() {
		return navigator;
	}

	/**
	 * Gibt getValueAt formatiert als Integiervalue zurück
	 * @param row Row
	 * @param col int
	 * @return Value formatiert als Integer
	 */
	@Override
	public Integer getIntegerValueAt(int row,int col) {
		// A null cell gives 0 and an Integer is returned unchanged. Anything else is parsed from
		// its string form, and a non-numeric value throws NumberFormatException to the caller. A
		// row or column out of range gives 0.
		try {
			Object value = getValueAt(row, col);
			if(value==null) {
				return 0;
			}
			else
				if(value instanceof Integer) {
					return (Integer) value;
				}
				else
					return Integer.parseInt(Nvl.nvl(String.valueOf(value),"0"));
		}
		catch(ArrayIndexOutOfBoundsException e) {
			return 0;
		}
		catch(IndexOutOfBoundsException ex) {
			return 0;
		}
	}

	/**
	 * Liest die aktuelle Sortierreihenfolge aus
	 *
	 * @param columnIndex (modelIndex)
	 * @return SortOrder
	 */
	@Override
	public SortOrder getSortOrder(int columnIndex) {
		// The result is the order of the sort key of columnIndex, or UNSORTED when the column has
		// none.
		List<? extends RowSorter.SortKey> sortKeys	= sorter.getSortKeys();
		SortOrder so = null;
		for(int k=0;k<sortKeys.size();k++) {
			if(sortKeys.get(k).getColumn()==columnIndex)
				so = sortKeys.get(k).getSortOrder();
		}

		if(so==null) {
			return SortOrder.UNSORTED;
		}
		else {
			return so;
		}
	}

	/**
	 * Setzt die Sortierung für Spalte columnIndex
	 * @param columnIndex (modelIndex)
	 * @param sortOrder SortOrder
	 */
	@Override
	public void setSortOrder(int columnIndex,SortOrder sortOrder) {
		// toggleSortOrder cycles the order, so at most three toggles are tried. The loop stops as
		// soon as getSortOrder reports the wanted order.
		for(int i=0;i<3;i++) {
			if(!getSortOrder(columnIndex).equals(sortOrder)) {
				sorter.toggleSortOrder(columnIndex);
			}
			else {
				break;
			}
		}
	}

	/**
	 * Setzt das Datenmodell der Tabelle, übergibt es auch dem Sorter
	 * und stellt eine vorhandene Sortierung wieder her
	 * @param dataModel the dataModel to set
	 */
	@Override
	public void setModel(TableModel dataModel) {
		// The current sorted column and order are read before super.setModel, then reapplied to
		// the new model. Without a sorted column, getSortedColumn yields null, the NPE is caught
		// and nothing is restored.
		int sortedColumnIndex = -1;
		SortOrder sortOrder = SortOrder.UNSORTED;
		if(isSortable()) {
			try {
				sortedColumnIndex = getSortedColumn().getModelIndex();
				sortOrder = getSortOrder(sortedColumnIndex);
			} catch (NullPointerException npe) {
				sortedColumnIndex = -1;
				sortOrder = SortOrder.UNSORTED;
			}
		}
		super.setModel(dataModel);
		// When JTable's constructor calls setModel, field initializers have not run yet, so sorter
		// can still be null here.
		if(sorter==null) {
			this.sorter = new TableRowSorter<TableModel>();
			setRowSorter(sorter);
		}
		// A null model is not handed to the sorter.
		if(dataModel!=null)
			sorter.setModel(dataModel);
		if(isSortable() && sortedColumnIndex!=-1) {
			setSortOrder(sortedColumnIndex,sortOrder);
		}
	}

	/**
	 * Gibt die Anzahl der Zeilen zurück. Ist die erste Zelle leer,
	 * wird eine Zeile weniger gezählt.
	 * @return int
	 */
	public int getRealRowCount() {
		// A blank first cell counts as a placeholder row, so 10 rows with an empty cell (0,0) give
		// 9. A null first cell or any other failure returns -1.
		try {
			if(getRowCount()==0) {
				return 0;
			}
			else
				if(Nvl.nvl(getValueAt(0, 0).toString(),"").isEmpty()) {
					return getRowCount()-1;
				}
				else {
					return getRowCount();
				}
		}
		catch(Exception e) {
			logger.error("Fehler",e);
			return -1;
		}
	}

	/*************************************************************************************
	 * Popup
	 * */

	/**
	 * Entfernt menüeninträge
	 * @param itemName
	 */
	public static void removeMenuItem(JPopupMenu menu, String itemName, boolean removeNextItemToo) {
		// Names are compared ignoring case, with a null name treated as "". Only the last match is
		// removed.
		int found = -1;
		for(int i=0;i<menu.getComponentCount();i++) {
			if(Nvl.nvl(menu.getComponent(i).getName()	,"").equalsIgnoreCase(itemName)) {
				found = i;
			}
		}
		if(found>=0) {
			menu.remove(found);
			if(removeNextItemToo) {
				// After the first removal the following item has moved to index found, so this
				// removes the entry that came right after the match.
				menu.remove(found);
			}
		}
	}

	/**
	 * Intentionally empty. ListTable sets up no default sort or header; subclasses may override
	 * these.
	 */
	@Override
	protected void initSortOrder() {
	}

	@Override
	protected void initHeader() {
	}

	/**
	 * Setzt die Defaultsortierung
	 * @param columnIndex
	 * @param sortOrder
	 */
	@Override
	public void setDefaultSortedColumn(int columnIndex,SortOrder sortOrder) {
		// The default sort is applied only when no column is sorted (getSortedColumn gives null,
		// caught as NPE) or the sorted column is hidden as hideColumn does it.
		logger.debug("setDefaultSortedColumn called");
		try {
			TableColumn col = getSortedColumn();
			if(col.getMinWidth()==0 && col.getMaxWidth()==0 && !col.getResizable()) {
				logger.debug("Setting Sort to colIndex:" + columnIndex);
				setSortOrder(columnIndex,sortOrder);
			}
		} catch (NullPointerException npe) {
			logger.debug("Setting Sort to colIndex:" + columnIndex);
			setSortOrder(columnIndex,sortOrder);
		}
	}

	// Abhängige Tabellen, die bei Auswahländerung neu eingelesen werden
	private Vector<ListTable> childTables;

	/**
	 * Children are requeried by requeryChilds and requeryDetail, in the order they were added.
	 */
	public void addChildTable(ListTable table) {
		initChildTable();
		childTables.add(table);
	}

	private void initChildTable() {
		if(childTables==null) {
			childTables = new Vector<ListTable>();
		}
	}

	/**
	 * An NPE from one child is swallowed so the remaining children are still requeried.
	 */
	protected void requeryChilds() {
		initChildTable();
		for(int t=0;t<childTables.size();t++) {
			try {
				childTables.get(t).requery();
			}
			catch(NullPointerException npe) {
			}
		}
	}

	/**************************************************************************************************************************************
	 * Renderer-Klassen für die Tabellen
	 */

	public class NumberRenderer extends DefaultTableRenderer {

	    public NumberRenderer() {
	        super(StringValues.NUMBER_TO_STRING, SwingConstants.RIGHT);
	    }

	}

	/**
	 * Centered number renderer. The string "[...]" is shown in blue and a numeric string below
	 * 1.16 in red. Non-numeric strings and non-String values keep the default colour.
	 */
	public class DBVersionRenderer extends DefaultTableRenderer {

		public DBVersionRenderer() {
			super(StringValues.NUMBER_TO_STRING,SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(value instanceof String) {
				String valueString = (String)value;
				if(value.equals("[...]")) {
					label.setForeground(Layout.COLOR_BLUE);
				}
				else {
					try {
						if(Double.parseDouble(valueString)<1.16) {
							label.setForeground(Layout.COLOR_RED);
						}
					} catch (Exception pe) {
					}
				}
			}
			return label;
		}
	}

	/**
	 * Normale Alignment-Klasse für Rechtsbündige Ausrichtung
	 */
	public class AlignRightRenderer extends DefaultTableRenderer {

	    public AlignRightRenderer() {
	        super(StringValues.NUMBER_TO_STRING, SwingConstants.RIGHT);
	    }

	}

	public class AlignCenterRenderer extends DefaultTableRenderer {

		public AlignCenterRenderer() {
			super(StringValues.NUMBER_TO_STRING, SwingConstants.CENTER);
		}

	}

	/**
	 * Shows the view row number plus one (row 0 shows "1") whatever the cell value, styled bold
	 * with the table header's border.
	 */
	public class RowNumRenderer extends DefaultTableRenderer {

		public RowNumRenderer() {
			super(StringValues.NUMBER_TO_STRING,SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setText(String.valueOf(row+1));
			label.setAlignmentX(1.0f);
			label.setBorder(getTableHeader().getBorder());
			label.setBackground(Color.DARK_GRAY);
			label.setFont(new Font(label.getFont().getName(),Font.BOLD,label.getFont().getSize()));
			return label;
		}

	}

	/**
	 * Numbers rows as start + (row - empty cells above) * step. With start 1 and step 1, row 4
	 * with one empty cell above shows 1 + 3*1 = 4. Empty cells stay blank, and with ignoreValue999
	 * a "999" is shown as is.
	 */
	public class SequenceRenderer extends NumberRenderer {

		private int start;
		private int step;
		private boolean ignoreValue999 = false;

		public SequenceRenderer() {
			this(1,1);
		}

		public SequenceRenderer(boolean ignoreValue999) {
			this(1, 1,ignoreValue999);
		}

		public SequenceRenderer(int start) {
			this(start, 1);
		}
		
		public SequenceRenderer(int start,boolean ignoreValue999) {
			this(start, 1,ignoreValue999);
		}

		public SequenceRenderer(int start, int step) {
			this(start,step,false);
		}
		
		public SequenceRenderer(int start, int step,boolean ignoreValue999) {
			super();
			this.start = start;
			this.step = step;
			this.ignoreValue999 = ignoreValue999;
		}


		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			String Value;
			if(value==null || Nvl.nvl(value.toString(),"").isEmpty()) {
				Value = "";
			}
			else {
				if(Nvl.nvl(value.toString(),"").equals("999") && ignoreValue999) {
					Value = "999";
				}
				else {
					try {
						Value = "" + (start + (row-getNullCount(row, column)) * step);
					}
					catch(NullPointerException e) {
						// If counting the empty cells fails, the cell shows just the start value.
						Value = "" + start;
					}
				}
			}
			return super.getTableCellRendererComponent(table, Value, isSelected, hasFocus, row, column);
		}

	}


	/**
	 * Gibt die Anzahl der vorangehenden leeren Zellen in der gegebenen Spalte zurück
	 * @param row
	 * @param column
	 * @return
	 */
	private int getNullCount(int row,int column) {
		TableModel m = getModel();
		int count = 0;
		for(int i=0;i<row;i++) {
			if(m.getValueAt(i, column) == null) {
				count++;
			}
			else
				if(m.getValueAt(i, column) instanceof String && ((String)m.getValueAt(i,column)).isEmpty()) {
					count++;
				}
		}
		return count;
	}

	public class TimestampRenderer extends DefaultTableCellRenderer {

		private String format;

		public TimestampRenderer(String format) {
			this.format = format;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			// The label text, i.e. the value's string form, is parsed as an H2 date and
			// reformatted with the given pattern. A parse failure returns a fresh label showing
			// the error message instead.
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			try {
				if(value==null || Nvl.nvl(String.valueOf(value),"").isEmpty()) {
					label.setText("");
				} else {
					label.setText(Format.format(Format.parseH2Date(label.getText()),format));
				}
				return label;
			}
			catch(ParseException e) {
				return new JLabel(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Für Rundenzeiten in Millisekunden
	 */
	public class TimeRenderer extends DefaultTableCellRenderer {

		private boolean showMillis;
		private boolean bold = false;

		public TimeRenderer() {
			showMillis = true;
			bold = false;
		}

		public TimeRenderer(boolean showMillis) {
			this.showMillis = showMillis;
			bold = false;
		}

		public TimeRenderer(boolean showMillis, boolean bold) {
			this.showMillis = showMillis;
			this.bold = bold;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {

			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(value==null || Nvl.nvl(value.toString(),"").isEmpty()) {
				label.setText("");
			}
			else {
				label.setText(JxMath.convertMillisToTime(Long.parseLong(value.toString()),showMillis));
			}
			if(bold) {
				label.setFont(new Font(label.getFont().getName(),Font.BOLD,label.getFont().getSize()));
			}
			return label;
		}

	}


	/**
	 * Für Dezimalzahlen
	 */
	public class DecimalRenderer extends DefaultTableCellRenderer {
		public DecimalRenderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			JPanel panel = new JPanel();
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			panel.setBackground(label.getBackground());
			label.setBackground(null);
			DecimalFormat df = new DecimalFormat("0.0");
			panel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,-2));
			try {
				if(value instanceof Double) {
					label.setText(df.format(value));
				}
				else {
					label.setText(df.format(Double.parseDouble(value.toString())));
				}
			}
			catch(Exception e) {
				label.setText("");
			}
			panel.add(label);

			return panel;
		}
	}

	/**
	 * The value must be a non-null String. The box is ticked only when it equals checkedValue
	 * exactly.
	 */
	public class CheckBoxRenderer extends DefaultTableCellRenderer {

		private String checkedValue;

		public CheckBoxRenderer(String checkedValue) {
			this.checkedValue = checkedValue;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table,value,isSelected, hasFocus,row, column);
			JCheckBox checkBox = new JCheckBox();
			checkBox.setSelected(((String)value).equals(checkedValue));
			checkBox.setBackground(null);
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.CENTER,0,-4));
			panel.setBackground(label.getBackground());
			panel.add(checkBox);

			return panel;
		}
	}

	/**
	 * The value must be a non-null String. The flag path is relative to the working directory,
	 * e.g. "abc" gives ./images/countries/ABC.gif. A new ImagePanel, and so a file read, is
	 * created on every render call.
	 */
	public class NationRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			StringBuffer sb = new StringBuffer();
			sb.append("./images/countries/");
			sb.append(((String)value).toUpperCase());
			sb.append(".gif");
			JPanel panel = new ImagePanel(sb.toString());
			panel.setLayout(new FlowLayout(FlowLayout.CENTER,0,-2));
			panel.setBackground(label.getBackground());

			return panel;
		}
	}

	/**
	 * Zum darstellen einer Flagge in der Zelle
	 */
	private class ImagePanel extends JPanel {
		private BufferedImage image = null;

		/**
		 * A missing or unreadable file leaves image null, and the panel then paints only its
		 * background.
		 */
		public ImagePanel(String fileName) {
			try {
				File file = new File(fileName);
				if(file.exists()) {
					image = ImageIO.read(new File(fileName));
				}
				else {
					image = null;
				}
			}
			catch(IOException ex) {
				image = null;
			}
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if(image!=null) {
				// Drawn unscaled with a 2-pixel inset from the top-left corner.
				g.drawImage(image,2,2,null);
			}
		}
	}



	@Override
	public void setSelection() {
	}

}
