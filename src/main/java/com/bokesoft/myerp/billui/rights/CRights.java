package com.bokesoft.myerp.billui.rights;

import javax.sql.RowSetMetaData;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;

/** The roles' rights on metadata entries. */
public class CRights {
	/**
	 * The rights of the role (rows ROLEID, METAKEY) out of all roles' rights (BillMetaData.MergeRoleRights;
	 * null: read through the Env, see MBillMetaData.getRoleRights), as a rowset of their own.
	 */
	public static BKRowSet getMetaRightByRole(Env env, Object mergeRoleRights, int roleID) {
		BKRowSet all = mergeRoleRights != null ? (BKRowSet) mergeRoleRights : MBillMetaData.getRoleRights(env);
		BKRowSet r = new BKRowSet();
		synchronized (all) {
			r.setMetaData((RowSetMetaData) all.getMetaData());
			for (all.bkBeforeFirst(); all.bkNext();) {
				if (all.bkGetInt("ROLEID") == roleID) {
					r.bkInsertRow();
					for (int i = 1; i <= all.getColumnCount(); i++) {
						r.bkUpdateObject(i, all.bkGetObject(i));
					}
				}
			}
		}
		r.clearRowInsertFlag();
		r.bkUpdateBatch();
		r.bkBeforeFirst();
		return r;
	}
}
