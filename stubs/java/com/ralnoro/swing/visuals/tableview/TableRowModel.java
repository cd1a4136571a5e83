package com.ralnoro.swing.visuals.tableview;

import javax.swing.ListSelectionModel;

/**
 * Stand-in for the Swing table-view library's TableRowModel: the row side of a table,
 * holding the selection model of its rows.
 */
public class TableRowModel
{
	private ListSelectionModel selectionModel = null;

	/**
	 * @param inSelectionModel the selection model of the table's rows
	 */
	public TableRowModel(ListSelectionModel inSelectionModel)
	{
		selectionModel = inSelectionModel;
	}

	/**
	 * @return the selection model of the rows
	 */
	public ListSelectionModel getSelectionModel()
	{
		return selectionModel;
	}
}
