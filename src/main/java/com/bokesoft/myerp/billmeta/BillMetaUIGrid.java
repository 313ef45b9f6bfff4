package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

/** A grid of a bill form: the table it shows, its height and the rows shown a page. */
public class BillMetaUIGrid implements Serializable {
	private static final long serialVersionUID = 1L;
	public int GridIndex, TableIndex, Height, ShowRowCount;

	public int getShowRowCount() {
		return ShowRowCount;
	}

	/** A grid with rows to fill: one that shows a table of rows. */
	public boolean existDataRowORExpandRow() {
		return TableIndex > 0;
	}
}
