package com.bokesoft.myerp.mid.BKMSysBase;

import java.sql.Timestamp;

import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** Login: checks the operator's password and records a new session in S_LOGIN. */
public class SysLoginV8 {
	/**
	 * Logs the operator (code matched ignoring case) in with the already encrypted password;
	 * fills optID and userName and returns the new session ID.
	 */
	public static int Login(MBillContext context, String userCode, String password, RefParameter<Integer> optID,
			RefParameter<String> userName, String dsn, int corpID, String remoteAddr, int arg8, int dbType,
			String computerName, int arg11, boolean arg12, boolean arg13) {
		BKRowSet rst = context.getDBM().getPrepareResultSet(
				"select ID, NAME, PASSWORD from GP_OPERATOR where upper(CODE) = ?",
				new Object[] { userCode.toUpperCase() });
		if (!rst.bkFirst()) {
			throw new BKError("unknown operator: " + userCode);
		}
		String stored = rst.bkGetString(3);
		if (!(stored == null ? "" : stored).equals(password == null ? "" : password)) {
			throw new BKError("wrong password for " + userCode);
		}
		optID.refValue = rst.bkGetInt(1);
		userName.refValue = rst.bkGetString(2);
		int sessionID = SysAutoNumber.requestID(context, "S_LOGIN", 1);
		context.getDBM().executePrepareUpdate(
				"insert into S_LOGIN (SESSIONID, OPERATORID, DSN, CORPID, REMOTEADDR, COMPUTERNAME, LOGINTIME)"
						+ " values (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { sessionID, optID.refValue, dsn, corpID, remoteAddr, computerName,
						new Timestamp(System.currentTimeMillis()) });
		return sessionID;
	}
}
