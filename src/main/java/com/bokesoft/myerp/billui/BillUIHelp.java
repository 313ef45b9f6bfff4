/*
 * Static pass-throughs that give the UI layer the bill metadata, and a linked table by key, each
 * returned unchanged from BillMetaUtil.
 */
package com.bokesoft.myerp.billui;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;

/** The client's access to the bill metadata. */
public class BillUIHelp {
	/**
	 * An unknown key behaves exactly as BillMetaUtil's lookup does.
	 */
	public static BillMetaLinkedTable getMetaTable(String key) {
		return BillMetaUtil.getMetaTable(key);
	}

	public static BillMetaData getBillMetaData() {
		return BillMetaUtil.getBillMetaData();
	}
}
