package com.bokesoft.myerp.common;

import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.db.DBUtil;

public class EnvUtil {
	/** An Env on the DSN, its database type asked of the middle tier. */
	public static Env createEnv(String dsn) {
		Env env = createEnv(dsn, 0);
		Request r = Request.create(EnvUtil.class.getName(), "getDBTypeByDSN", env, false);
		r.addPara(0, dsn);
		r.addReturnInt();
		r.request();
		env.setDBType((Integer) r.getReturnValue());
		return env;
	}

	public static Env createEnv(String dsn, int dbType) {
		Env env = new Env();
		env.setDSN(dsn);
		env.setDBType(dbType);
		return env;
	}

	/** server.dsn.default, else server.dsn.name. */
	public static String getDefaultDSN() {
		String dsn = SharedBundle.getProperties("server.dsn.default");
		return StringUtil.isBlankOrNull(dsn) ? SharedBundle.getProperties("server.dsn.name") : dsn;
	}

	public static int getDefaultDBType() {
		return getDBTypeByDSN(getDefaultDSN());
	}

	/** The database type that the dbcp bundle gives the DSN (server.db.DSN.dbtype). */
	public static int getDBTypeByDSN(String dsn) {
		return VarUtil.toInt(DBUtil.getDBProperty(dsn.substring(dsn.lastIndexOf(':') + 1), "dbtype"));
	}

	/** clientID|DSN|sessionID. */
	public static String createDSNSessionID(String clientID, String dsn, int sessionID) {
		return clientID + "|" + dsn + "|" + sessionID;
	}
}
