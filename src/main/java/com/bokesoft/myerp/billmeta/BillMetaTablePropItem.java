package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

/**
 * One table of a bill: its database table, whether it holds one record (the head) or rows, and
 * whether it is stored; BillIDField links it to the bill, the primary field keys its rows.
 */
public class BillMetaTablePropItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int TableIndex;
	public String TableName;
	public boolean Single, ForUpdateDB = true;
	/** The filter a new document starts with for this table. */
	public String DefaultFilter = "";
	public BillMetaField BillIDField, BillDtlIDField;
	BillMetaField primaryField;

	public BillMetaField GetPrimaryField() {
		return primaryField;
	}
}
