package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.common.rowset.BKRowSet;

/** A document's data as a data-access object: filters, rowsets and its string form. */
public interface IBillDocument {
	void setTableFilter(int tableIndex, String filter);

	BKRowSet getRst(int tableIndex);

	String saveToStr();
}
