package com.ralnoro.ibiomatics.datadefexplorer.client;

import javax.swing.table.DefaultTableModel;

/**
 * Simple header and message for empty tables
 *
 */
public class EmptyTableModel extends DefaultTableModel {
	/**
	 * A one-column, one-row table model that shows a header and a single message where a table has
	 * no real data.
	 */
	protected String columnHeaderText = "Message:";
	protected String cellText = "This table is empty.";

	/**
	 * EmptyTableModel default constructor
	 */
	public EmptyTableModel() {
		// Blank header and cell text, so the table shows one empty cell until setData is called.
		this.setData(" ", " ");
	}

	/**
	 * EmptyTableModel constructor
	 * 
	 * @param inTitleText, Title to show in the table header
	 * @param inCellText, Text to show in the cell
	 */
	public EmptyTableModel(String inTitleText, String inCellText) {
		this.setData(inTitleText, inCellText);
	}

	/**
	 * Set/reset the model text
	 * 
	 * @param inTitleText, Title to show in the table header
	 * @param inCellText, Text to show in the cell
	 */
	public void setData(String inTitleText, String inCellText) {
		// Replacing the data vector resets the whole model to exactly one column and one row.
		Object[] columns = { inTitleText, };
		Object[][] data = { { inCellText, }, };
		this.setDataVector(data, columns);
	}
}
