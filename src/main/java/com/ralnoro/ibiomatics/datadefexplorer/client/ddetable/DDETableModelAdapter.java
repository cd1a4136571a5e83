package com.ralnoro.ibiomatics.datadefexplorer.client.ddetable;

import javax.swing.table.AbstractTableModel;

/** SKELETON */
public class DDETableModelAdapter extends AbstractTableModel
{
	public boolean isRowIDHidden() { return false; }
	public void setIsRowIDHidden(boolean hidden) { }
	public String getRowIDForRowIndex(int rowIndex) { return null; }
	public int getRowCount() { return 0; }
	public int getColumnCount() { return 0; }
	public Object getValueAt(int row, int column) { return null; }
}
