package com.bokesoft.myerp.mid.db;

import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.db.DBManager;

public class DBManagerFactory {
	/** A manager of its own (its own transaction) on the context's DSN; the caller closes it. */
	public static DBManager getDBManager(IContext context) {
		return new DBManager(context.getEnv());
	}
}
