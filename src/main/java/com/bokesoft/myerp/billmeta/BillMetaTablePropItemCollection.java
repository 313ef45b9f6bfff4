/*
 * Keeps a bill's tables in file order and maps 1-based table indexes onto the list.
 */
package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.ArrayList;

/** The tables of a bill by 1-based index. */
public class BillMetaTablePropItemCollection implements Serializable {
	private static final long serialVersionUID = 1L;
	final ArrayList<BillMetaTablePropItem> items = new ArrayList<BillMetaTablePropItem>();

	public BillMetaTablePropItem Item(int tableIndex) {
		// Index 1 reads element 0; an index of 0 or one past size throws
		// IndexOutOfBoundsException.
		return items.get(tableIndex - 1);
	}

	public int size() {
		return items.size();
	}
}
