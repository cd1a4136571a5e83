package com.ralnoro.ibiomatics.datadefexplorer.client.ddetable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//======================================================================================================
/** A read-only TableModel over another TableModel that can hide the ROWID column (column 0)
	of the model it adapts. The ROWID values stay in the adapted model and can still be read
	with getRowIDForRowIndex.
*/
public class DDETableModelAdapter 
	extends AbstractTableModel 
	implements TableModelListener
	{
    //----- begin reusable block for logging --------------------------------------
    private static final String CLASS_NAME = DDETableModelAdapter.class.getName();
    private static final Log log = LogFactory.getLog(CLASS_NAME);

    //----- end reusable block for logging ----------------------------------------

	/** name of the column that holds the row IDs */
	public static final String ROWID_COLUMN_NAME = "ROWID";

	protected TableModel model = null;
	protected boolean rowIDHidden = false;

	//----------------------------------------------------------------------------------------------------
	/** Constructor. The ROWID column is hidden when column 0 of the model is named ROWID;
	  *	a model without one (e.g. a one-cell message table) is shown whole.
	  *	@param inModel  the TableModel to adapt.
	  */
	public DDETableModelAdapter(TableModel inModel)
	{
		model = inModel;
		// Needs an exact, case-sensitive match on "ROWID". The count check keeps getColumnName(0)
		// from being asked of a model with no columns. This is decided once; a later structure
		// change of the adapted model does not re-check it.
		rowIDHidden = (model.getColumnCount() > 0 && ROWID_COLUMN_NAME.equals(model.getColumnName(0)));
		model.addTableModelListener(this);
		log.trace("DDETableModelAdapter() rowIDHidden=" + rowIDHidden);
	}

	//----------------------------------------------------------------------------------------------------
	/** getter. 
	  *	@return true if column 0 of the adapted model is hidden.
	  */
	public boolean isRowIDHidden()
	{
		return rowIDHidden;
	}

	//----------------------------------------------------------------------------------------------------
	/** setter. Hides (true) or shows (false) column 0 of the adapted model; listeners are told
	  *	the structure changed.
	  *	@param hidden  boolean value indicating desired mode.
	  */
	public void setIsRowIDHidden(boolean hidden)
	{
		if (hidden != rowIDHidden)
		{
			rowIDHidden = hidden;
			// Fires a structure change because every shown column index shifts by one, so the
			// table has to rebuild its columns.
			fireTableStructureChanged();
		}
	}

	//----------------------------------------------------------------------------------------------------
	/** Returns the row ID (column 0 of the adapted model) of the given row, hidden or not.
	  *	@param rowIndex  row index in the model.
	  *	@return the row ID as a String (null if the cell is null).
	  */
	public String getRowIDForRowIndex(int rowIndex)
	{
		// Always reads column 0 of the adapted model. Without a ROWID column this is the first
		// shown value.
		Object value = model.getValueAt(rowIndex, 0);
		return (value == null) ? null : value.toString();
	}

	//----------------------------------------------------------------------------------------------------
	/** number of leading columns of the adapted model that are not shown */
	private int hiddenColumns()
	{
		return rowIDHidden ? 1 : 0;
	}

	public int getRowCount()
	{
		return model.getRowCount();
	}

	public int getColumnCount()
	{
		return model.getColumnCount() - hiddenColumns();
	}

	public String getColumnName(int column)
	{
		// While hidden, shown column c is model column c + 1, so shown column 0 is model column 1.
		return model.getColumnName(column + hiddenColumns());
	}

	public Class getColumnClass(int column)
	{
		return model.getColumnClass(column + hiddenColumns());
	}

	public Object getValueAt(int row, int column)
	{
		return model.getValueAt(row, column + hiddenColumns());
	}

	//----------------------------------------------------------------------------------------------------
	/** Passes the adapted model's changes on to this adapter's listeners, with the column
	  *	index as seen through the adapter.
	  *	@param event  the change in the adapted model.
	  */
	public void tableChanged(TableModelEvent event)
	{
		int column = event.getColumn();
		if (column != TableModelEvent.ALL_COLUMNS)
		{
			// Model column 3 becomes shown column 2; model column 0 becomes -1.
			column = column - hiddenColumns();
			// a change in the hidden ROWID column is passed on as a change of the whole row
			if (column < 0) column = TableModelEvent.ALL_COLUMNS;
		}
		// The event is reissued with this adapter as its source. Rows are not remapped, so row
		// indexes pass through unchanged.
		fireTableChanged(new TableModelEvent(this, event.getFirstRow(), event.getLastRow(), column, event.getType()));
	}

	//----------------------------------------------------------------------------------------------------
}
