/*
 * Attaches a context menu and mouse and keyboard handling to a JxTable. Refresh is always offered,
 * insert and update only when the menu is editable, and delete only when the table implements
 * Deleteable. Insert and update build the editor by reflection, passing the table as the
 * Requeryable, and for update also the selected row's parameter. Entries are enabled or disabled
 * each time the menu is shown, depending on whether a row with a usable key is selected. A
 * double-click opens update or insert, and the Delete key calls the table's handleDelete.
 */
package gui.element.common;

import gui.common.Deleteable;
import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.JxPopupMenu;
import gui.element.list.common.JxTable;
import gui.element.list.common.JxTableParameter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DefaultPopupMenu extends JxPopupMenu
{
	public static final String REFRESH = "REFRESH";
	public static final String INSERT = "INSERT";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";

	private JxTable table;
	private Class editorClass;
	private Editor editor = null;
	private boolean editable;
	private String identityColumnCode;

	public boolean isEditable()
	{
		return editable;
	}

	protected Logger logger = Logger.getLogger(DefaultPopupMenu.class);

	public DefaultPopupMenu(JxTable table)
	{
		// Without an editor class the menu is not editable, so only refresh and, for Deleteable
		// tables, delete are offered.
		this(table, null, null, false);
	}

	public DefaultPopupMenu(JxTable table, String identityColumnCode)
	{
		this(table, identityColumnCode, null, false);
	}

	public DefaultPopupMenu(JxTable table, String identityColumnCode, Class editorClass)
	{
		// Passing an editor class makes the menu editable.
		this(table, identityColumnCode, editorClass, true);
	}
	
	public DefaultPopupMenu(JxTable table, String identityColumnCode, Class editorClass, boolean editable)
	{
		super();
		
		this.table = table;
		this.identityColumnCode = identityColumnCode;
		this.editorClass = editorClass;
		this.editable = editable;

		// erzeuge MenuPunkte
		JMenuItem refresh = CreateMenuItem(REFRESH, "Aktualisieren", ' ', null, null);

		if (this.editable)
		{
			addSeparator();

			JMenuItem add = CreateMenuItem(INSERT, "Anlegen", ' ', null, null);
			JMenuItem upd = CreateMenuItem(UPDATE, "Ändern", ' ', null, null);

			add.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					handleInsert();
				}
			});

			upd.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					handleUpdate();
				}
			});
		}

		if ((this.table) instanceof Deleteable)
		{
			// The separator before delete is added only when no editor class is set; otherwise
			// delete follows the editable entries directly.
			if (this.editorClass == null)
				addSeparator();

			// delete item only if Deleteable
			JMenuItem del = CreateMenuItem(DELETE, "Löschen", ' ', null, null);

			del.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					((Deleteable)(DefaultPopupMenu.this.table)).handleDelete();
				}
			});
		}

		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DefaultPopupMenu.this.table.requery();
			}
		});

		addListeners();
	}

	public void handleInsert()
	{
		logger.debug("handleInsert() called");

		if (editable)
		{
			Class[] formparas = new Class[1];
			formparas[0] = Requeryable.class;

			try
			{
				// Only a public constructor taking exactly one Requeryable is found; if it is
				// missing, the exception is logged and shown in an error dialog.
				Constructor cons = editorClass.getConstructor(formparas);

				Object[] actargs = {table};
				cons.newInstance(actargs);
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void handleUpdate()
	{
		logger.debug("handleUpdate() called");

		if (editable)
		{
			Class[] formparas = new Class[2];
			formparas[0] = Requeryable.class;
			formparas[1] = JxTableParameter.class;

			try
			{
				// The editor class needs a public constructor with the parameter types
				// (Requeryable, JxTableParameter), in that order.
				Constructor cons = editorClass.getConstructor(formparas);

				Object[] actargs = {table, table.getSelectedParameter()};
				cons.newInstance(actargs);
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void addListeners()
	{
		table.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					Point p = e.getPoint();
					int row = table.rowAtPoint(p);

					// A right-click first selects the row under the pointer so that the menu acts
					// on that row; a click outside any row keeps the current selection.
					if (row != -1)
						table.setSelectedRow(row);

					showContextMenu(e.getX(), e.getY());
				}

				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
				{
					Point p = e.getPoint();
					int row = table.rowAtPoint(p);

					// A double-click on a row with a usable key opens update, and any other
					// double-click opens insert; both do nothing unless the menu is editable.
					if (isSelected() && row != -1)
						handleUpdate();
					else
						handleInsert();
				}
			}
		});

		table.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{}

			public void keyTyped(KeyEvent e)
			{}

			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE && table instanceof Deleteable)
					((Deleteable) table).handleDelete();
			}
		});
	}

	private boolean isSelected()
	{
		// A selection counts only if the parameter exists, is not empty, and its simple string
		// value is neither "" nor "-1"; for example, a row keyed "-1" counts as no selection, so a
		// double-click there inserts.
		return ! (table.getSelectedParameter() == null ||
			table.getSelectedParameter().size() == 0 ||
			table.getSelectedParameter().getSimpleStringValue().isEmpty() ||
			table.getSelectedParameter().getSimpleStringValue().equals("-1"));
	}

	protected int getRowAtPoint(int posx, int posy)
	{
		int row = table.rowAtPoint(new Point(posx, posy));

		// A point below the last row falls back to the currently selected row, so the menu still
		// targets that row.
		if (row == -1 && table.getRowCount() > 0 && table.getSelectedRow() >= 0)
			row = table.getSelectedRow();

		return row;
	}

	protected void showContextMenu(int posx, int posy)
	{
		int row = getRowAtPoint(posx, posy);

		// Insert is enabled whenever the menu is shown, whatever the selection.
		if (editable)
			enableMenuEntry(INSERT);

		if (isSelected() && row != -1)
		{
			if (editable)
				enableMenuEntry(UPDATE);

			if (table instanceof Deleteable)
				enableMenuEntry(DELETE);
		}
		else
		{
			if (editable)
				disableMenuEntry(UPDATE);

			if (table instanceof Deleteable)
				disableMenuEntry(DELETE);
		}

		show(table, posx, posy);
	}

	public Editor getEditor()
	{
		return editor;
	}

	public void setEditorClass(Class editorClass)
	{
		this.editorClass = editorClass;
	}

	public Class getEditorClass()
	{
		return editorClass;
	}
}
