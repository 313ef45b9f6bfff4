package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.ArrayList;

/** The grids of a bill form by 0-based index. */
public class BillMetaUIGridCollection implements Serializable {
	private static final long serialVersionUID = 1L;
	final ArrayList<BillMetaUIGrid> items = new ArrayList<BillMetaUIGrid>();

	public BillMetaUIGrid Item(int gridIndex) {
		return items.get(gridIndex);
	}

	public int size() {
		return items.size();
	}
}
