package com.lantenix.access_viewer;

/**
 * One row of table memo: its rowid and its path.
 */
public class MyDBEntity {
	private int rowId;
	private String value;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
