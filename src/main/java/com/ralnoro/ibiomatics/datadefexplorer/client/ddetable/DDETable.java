package com.ralnoro.ibiomatics.datadefexplorer.client.ddetable;

import com.ralnoro.actionprovider.SwingActionProvider;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.swing.visuals.tableview.TableRowModel;

import java.util.Collection;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/** SKELETON */
public class DDETable extends JTable
{
	public DDETable() { }
	public DDETable(TableModel model) { super(model); }
	public void setSelectorController(SelectorController sc) { }
	public SwingActionProvider getActionProvider() { return null; }
	public void setRowHeaderVisible(boolean visible) { }
	public TableRowModel getRowModel() { return null; }
	public void setFormViewFont(String fontName) { }
	public void setFormViewHeaderBackgroundColor(String rgbHex) { }
	public void updateTableModel(DefaultTableModel model) { }
	public Collection getSelectedRowIDs() { return null; }
	public String getRowIDForIndex(int rowIndex) { return null; }
	public void rowSelectionChanged(ListSelectionEvent e) { }
}
