package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/** A bill's work flow: the status field and the steps. */
public class BillMetaWorkFlow implements Serializable {
	private static final long serialVersionUID = 1L;
	public String StatusFieldKey;
	final ArrayList<BillMetaWorkFlowItem> items = new ArrayList<BillMetaWorkFlowItem>();

	public Collection<BillMetaWorkFlowItem> values() {
		return items;
	}

	/** The step that the UI operation runs, or null. */
	public BillMetaWorkFlowItem getItemByOpt(String optKey) {
		for (BillMetaWorkFlowItem item : items) {
			if (item.OptKey.equalsIgnoreCase(optKey)) {
				return item;
			}
		}
		return null;
	}
}
