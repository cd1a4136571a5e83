package com.ralnoro.swing.visuals.tableview;

import javax.swing.ListSelectionModel;

/** SKELETON */
public class TableRowModel
{
	public ListSelectionModel getSelectionModel() { return null; }
}
