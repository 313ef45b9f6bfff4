package com.bokesoft.myerp.mid.BillMidLib;

import com.bokesoft.myerp.billmeta.BillMetaData;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;

/** The middle tier's metadata, read from the data file once. */
public class MBillMetaData {
	private static BillMetaData metaData;

	public static synchronized BillMetaData getBillMetaData() {
		if (metaData == null) {
			metaData = BillMetaData.load();
		}
		return metaData;
	}

	/** The roles' rights (S_ROLERIGHTS of the Env's database), read into MergeRoleRights on first use. */
	public static BKRowSet getRoleRights(Env env) {
		BillMetaData md = getBillMetaData();
		synchronized (md) {
			if (md.MergeRoleRights == null) {
				try (DBManager dbm = new DBManager(env)) {
					md.MergeRoleRights = dbm.getResultSet("select ROLEID, METAKEY from S_ROLERIGHTS order by ROLEID, METAKEY");
				}
			}
			return (BKRowSet) md.MergeRoleRights;
		}
	}

	public static BillMetaLinkedTable loadMetaTable(String key) {
		return getBillMetaData().getLinkedTable(key);
	}
}
