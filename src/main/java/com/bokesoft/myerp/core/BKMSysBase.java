package com.bokesoft.myerp.core;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.rowset.BKRowSet;

/** The client's calls of system services. */
public class BKMSysBase {
	/** The rows of a query run on the middle tier (b: kept for callers; the query runs as given). */
	public static BKRowSet SysDBQuery_DBQuery(String sql, boolean b, Env env) {
		Request r = Request.create("com.bokesoft.myerp.mid.BillMidLib.MBillOperation", "dbQuery", env, false);
		r.addPara(0, sql);
		r.addReturnObject();
		r.request();
		return (BKRowSet) r.getReturnValue();
	}
}
