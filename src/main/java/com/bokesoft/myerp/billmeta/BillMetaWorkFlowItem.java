package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.ArrayList;

/** A work-flow step: from a status, through a UI operation, to its results' statuses. */
public class BillMetaWorkFlowItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String StatusKey, OptKey;
	final ArrayList<BillMetaWFResult> results = new ArrayList<BillMetaWFResult>();

	public int Count() {
		return results.size();
	}

	public Object Item(int index) {
		return results.get(index);
	}
}
