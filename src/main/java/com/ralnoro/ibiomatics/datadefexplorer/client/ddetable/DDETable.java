package com.ralnoro.ibiomatics.datadefexplorer.client.ddetable;

import com.ralnoro.actionprovider.SwingActionProvider;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.swing.visuals.tableview.TableRowModel;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//======================================================================================================
/** The JTable of the Data Definition Explorer. Every model it is given is shown through a
	DDETableModelAdapter, which hides the ROWID column (column 0) from view; the selected rows
	are read back as their ROWID values. Every row selection event is passed on to
	rowSelectionChanged, which subclasses override.
*/
public class DDETable 
	extends JTable 
	{
    //----- begin reusable block for logging --------------------------------------
    // private, so that the inner subclasses of MetadataSelector keep using their outer class's log
    private static final String CLASS_NAME = DDETable.class.getName();
    private static final Log log = LogFactory.getLog(CLASS_NAME);

    //----- end reusable block for logging ----------------------------------------

	private SelectorController selectorController = null;
	private SwingActionProvider actionProvider = null;
	private TableRowModel rowModel = null;
	private boolean rowHeaderVisible = false;
	private JList rowHeader = null;

	//----------------------------------------------------------------------------------------------------
	/** Constructor for an empty table. 
	  */
	public DDETable()
	{
		this(null);
	}

	//----------------------------------------------------------------------------------------------------
	/** Constructor. 
	  *	@param model  the TableModel to show (an empty one if null).
	  */
	public DDETable(TableModel model)
	{
		// JTable's constructor calls setModel, so the first model is already wrapped in a
		// DDETableModelAdapter, and so is JTable's default empty one when null. Overrides called
		// from here run before the field initializers below.
		super(model);
		// rowModel is built over getSelectionModel(), so the selection model has to be replaced
		// first.
		setSelectionModel(new DDEListSelectionModel());
		rowModel = new TableRowModel(getSelectionModel());
		actionProvider = new SwingActionProvider(getActionMap());
	}

	//----------------------------------------------------------------------------------------------------
	/** Shows the model through a DDETableModelAdapter (unless it is one already). 
	  *	@param model  the TableModel to show.
	  */
	public void setModel(TableModel model)
	{
		// An adapter over an adapter would take the first shown column as its column 0, and
		// getRowIDForIndex would read that instead of the ROWID.
		if (!(model instanceof DDETableModelAdapter))
		{
			model = new DDETableModelAdapter(model);
		}
		super.setModel(model);
	}

	//----------------------------------------------------------------------------------------------------
	/** Swaps the shown model. 
	  *	@param model  the new model; its column 0 holds the ROWIDs.
	  */
	public void updateTableModel(DefaultTableModel model)
	{
		log.trace("updateTableModel() rows=" + model.getRowCount() + " columns=" + model.getColumnCount());
		setModel(model);
	}

	//----------------------------------------------------------------------------------------------------
	/** Returns the ROWID values of the selected rows, in row order. 
	  *	@return ArrayList of the ROWIDs (Strings).
	  */
	public Collection getSelectedRowIDs()
	{
		ArrayList rowIDs = new ArrayList();
		int[] selectedRows = getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++)
		{
			rowIDs.add(getRowIDForIndex(selectedRows[i]));
		}
		return rowIDs;
	}

	//----------------------------------------------------------------------------------------------------
	/** Returns the ROWID of a row of the table. 
	  *	@param rowIndex  row index in the view.
	  *	@return the ROWID of that row.
	  */
	public String getRowIDForIndex(int rowIndex)
	{
		// The cast holds because setModel wraps every model. The view row goes through
		// convertRowIndexToModel, so a sorted or filtered view still yields the right row's ID.
		return ((DDETableModelAdapter) getModel()).getRowIDForRowIndex(convertRowIndexToModel(rowIndex));
	}

	//----------------------------------------------------------------------------------------------------
	/** Receives the row selection events and passes each on to rowSelectionChanged.
	  *	@param event  the row selection event.
	  */
	public void valueChanged(ListSelectionEvent event)
	{
		super.valueChanged(event);
		rowSelectionChanged(event);
	}

	//----------------------------------------------------------------------------------------------------
	/** Called on every row selection event, including those with valueIsAdjusting set.
	  *	Does nothing here; subclasses override it.
	  *	@param event  the row selection event.
	  */
	public void rowSelectionChanged(ListSelectionEvent event)
	{
	}

	//----------------------------------------------------------------------------------------------------
	/** getter. 
	  *	@return the row model, whose selection model is the row selection model of this table.
	  */
	public TableRowModel getRowModel()
	{
		return rowModel;
	}

	//----------------------------------------------------------------------------------------------------
	/** getter. 
	  *	@return the action provider over the ActionMap of this table.
	  */
	public SwingActionProvider getActionProvider()
	{
		return actionProvider;
	}

	//----------------------------------------------------------------------------------------------------
	/** setter. 
	  *	@param inSelectorController  the SelectorController (may be null).
	  */
	public void setSelectorController(SelectorController inSelectorController)
	{
		selectorController = inSelectorController;
	}

	//----------------------------------------------------------------------------------------------------
	/** Sets the font of the cells and of the header, keeping the current size. 
	  *	@param fontName  the font face name.
	  */
	public void setFormViewFont(String fontName)
	{
		// Always plain style at the current point size: a 12 pt bold font becomes 12 pt plain in
		// the new face.
		Font font = new Font(fontName, Font.PLAIN, getFont().getSize());
		setFont(font);
		getTableHeader().setFont(font);
		// Two pixels above the font's line height, e.g. 15 becomes 17. A row-number header already
		// shown takes the new height only when configureRowHeader next runs.
		setRowHeight(getFontMetrics(font).getHeight() + 2);
	}

	//----------------------------------------------------------------------------------------------------
	/** Sets the background color of the header. 
	  *	@param rgbHex  the color as hexadecimal RGB, e.g. "DDDDDD".
	  */
	public void setFormViewHeaderBackgroundColor(String rgbHex)
	{
		// Parsed as base-16 RGB with full alpha, so "DDDDDD" gives 0xDDDDDD. A leading "#" or
		// other non-hex text throws NumberFormatException.
		getTableHeader().setBackground(new Color(Integer.parseInt(rgbHex, 16)));
	}

	//----------------------------------------------------------------------------------------------------
	/** Shows (true) or hides (false) a header of row numbers in the enclosing JScrollPane. 
	  *	@param visible  boolean value indicating desired mode.
	  */
	public void setRowHeaderVisible(boolean visible)
	{
		rowHeaderVisible = visible;
		// The flag is kept, so the header is still added if the table is put into a scroll pane
		// later.
		configureRowHeader();
	}

	/**
	 * JTable calls this when the table is placed in a scroll pane, the first point where a
	 * requested row header can be put in.
	 */
	protected void configureEnclosingScrollPane()
	{
		super.configureEnclosingScrollPane();
		configureRowHeader();
	}

	public void tableChanged(TableModelEvent event)
	{
		super.tableChanged(event);
		// Row numbers are rebuilt on every model change so that their count follows the rows.
		if (rowHeader != null) rowHeader.setListData(getRowNumbers());
	}

	//----------------------------------------------------------------------------------------------------
	/** Puts the row number header into the enclosing JScrollPane, or takes it out. */
	private void configureRowHeader()
	{
		JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		// Acts only when this table is the viewport's own view. Inside any other container the
		// flag stays set and nothing is shown.
		if (scrollPane == null || scrollPane.getViewport().getView() != this) return;
		if (rowHeaderVisible)
		{
			if (rowHeader == null)
			{
				rowHeader = new JList();
				rowHeader.setFocusable(false);
				rowHeader.setFixedCellWidth(40);
			}
			// Set on every call, not only at creation, so the numbers stay level with the table's
			// rows.
			rowHeader.setFixedCellHeight(getRowHeight());
			rowHeader.setBackground(getTableHeader().getBackground());
			rowHeader.setListData(getRowNumbers());
			scrollPane.setRowHeaderView(rowHeader);
		}
		else if (rowHeader != null)
		{
			scrollPane.setRowHeader(null);
			rowHeader = null;
		}
	}

	/** @return the row numbers 1..rowCount as Strings */
	private Vector getRowNumbers()
	{
		Vector numbers = new Vector();
		// Numbers are 1-based view positions, not ROWIDs. No rows gives an empty list.
		for (int i = 1; i <= getRowCount(); i++)
		{
			numbers.add(String.valueOf(i));
		}
		return numbers;
	}

	//----------------------------------------------------------------------------------------------------
}
