/*
 * Base table for booking lists that fixes the context menu, keyboard shortcuts and sort behaviour,
 * while subclasses supply filtering and bulk deletion. Either constructor ends in initComponent.
 * It builds a DefaultPopupMenu from the editor class and primary column, then appends filter and
 * delete-all entries wired to the abstract filter and handleDeleteAll. Alt+F or Alt+F7 on the
 * focused table also calls filter. The booking type string is only stored and returned here.
 */
package gui.element.list;

import gui.common.Deleteable;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

import util.Globals;

public abstract class BookingList extends JxTable implements Deleteable
{
	protected Globals globals=Globals.getInstance();

	private String BookingType;

	private Class editorClass;
	public static final String BOOKING_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";


	/**
	 * Constructor
	 */
	public BookingList(ListNavigator bookinglistnavigator, Class bookingeditor) throws Exception
	{

		super();
  		// This must be assigned before initComponent runs, because the popup menu is built from
  		// editorClass; the no-argument constructor leaves it null.
  		editorClass = bookingeditor;

		// only one row can be selected
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		initComponent();
		setSearchable(null);
	} // end of BookingList


	public BookingList()
	{
		super();
		initComponent();
	}

	public void initComponent()
	{
		setSortable(true);

		addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				// Both shortcuts lead to the same filter call, and the same keys without Alt are
				// ignored.
				if (e.getKeyCode()==KeyEvent.VK_F && e.isAltDown())
				{
					filter();
				}
				if (e.getKeyCode()==KeyEvent.VK_F7 && e.isAltDown())
				{
					filter();
				}
			}
		});

		menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), editorClass);
		menu.addSeparator();
		JMenuItem filter = menu.CreateMenuItem("FILTER", "Filtern", ' ', null, null);

		menu.addSeparator();
		JMenuItem delAll = menu.CreateMenuItem("DEL_ALL", "Alle Löschen", ' ', null, null);

		filter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				filter();
			}});
		delAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				handleDeleteAll();
			}});
	}

	public void setSelection() {
		setSelection(true);
	}

	public void setSelection(boolean evtrequery)
	{
	}

	protected abstract void handleDeleteAll();

	public abstract void filter();

	public void setBookingType(String type)
	{
		this.BookingType=type;
	}

	public String getBookingType()
	{
		return this.BookingType;
	}
    public JxPopupMenu getMenu()
    {
    	return menu;
    }

} // end of class BookingList
