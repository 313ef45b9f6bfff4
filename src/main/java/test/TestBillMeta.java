package test;

import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;

/** Loads the bill metadata for the client and the middle tier. */
public class TestBillMeta {
	public static void initBillMetaData() {
		MBillMetaData.getBillMetaData();
		BillMetaUtil.getBillMetaData();
	}
}
