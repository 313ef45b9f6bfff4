package com.bokesoft.myerp.mid.BillMidLib;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;

/** The middle tier's metadata, read from the data file once. */
public class MBillMetaData {
	private static BillMetaData metaData;

	public static synchronized BillMetaData getBillMetaData() {
		if (metaData == null) {
			metaData = BillMetaData.load();
		}
		return metaData;
	}

	public static BillMetaLinkedTable loadMetaTable(String key) {
		return getBillMetaData().getLinkedTable(key);
	}
}
