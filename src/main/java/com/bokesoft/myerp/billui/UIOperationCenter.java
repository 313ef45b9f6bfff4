package com.bokesoft.myerp.billui;

import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.exception.BKError;

/**
 * The UI operations a viewer's metadata offers: its OPTS keys, its work flow's operation keys and
 * the keys of the push edges from its bill; and its entry operation.
 */
public class UIOperationCenter {
	private final BillViewer viewer;

	UIOperationCenter(BillViewer viewer) {
		this.viewer = viewer;
	}

	public UIOperation getEntryUIOperation() {
		return new UIOperation(null);
	}

	/** The operation of the key; one that the metadata does not offer is an error. */
	public UIOperation getUIOperation(String optKey) {
		BillMetaLinkedTable mt = viewer.getMetaTable();
		for (String k : mt.getUIOptKeys()) {
			if (k.equalsIgnoreCase(optKey)) {
				return new UIOperation(k);
			}
		}
		if (mt.MetaWorkFlow != null && mt.MetaWorkFlow.getItemByOpt(optKey) != null) {
			return new UIOperation(optKey);
		}
		if (BillUIHelp.getBillMetaData().MetaEdgeCollection.exists(optKey)
				&& BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(optKey).SrcBillKey.equalsIgnoreCase(mt.Key)) {
			return new UIOperation(optKey);
		}
		throw new BKError("UI operation " + optKey + " is not offered by " + mt.Key);
	}
}
