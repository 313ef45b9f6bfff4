package com.bokesoft.myerp.mid.BKMSysBase;

import java.util.UUID;

import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** The clients' login on the middle tier (a core dispatch call that returns its Env). */
public class MidLogin {
	/**
	 * Logs the operator in through SysLoginV8 (password: as GO9.encryptPWD gives it) and fills the
	 * call's Env with the session: its IDs, the operator, role, corporation and user name. roleID and
	 * corpID above 0 take the place of the operator's own (a clone login). Returns the session ID.
	 */
	public static int login(MBillContext context, String userCode, String password, int roleID, int corpID,
			String computerName) {
		BKRowSet rst = context.getDBM().getPrepareResultSet(
				"select ROLEID, CORPID from GP_OPERATOR where upper(CODE) = ?", new Object[] { userCode.toUpperCase() });
		if (!rst.bkFirst()) {
			throw new BKError("unknown operator: " + userCode);
		}
		int role = roleID > 0 ? roleID : rst.bkGetInt(1), corp = corpID > 0 ? corpID : rst.bkGetInt(2);
		Env env = context.getEnv();
		RefParameter<Integer> optID = new RefParameter<Integer>(0);
		RefParameter<String> userName = new RefParameter<String>("");
		int sessionID = SysLoginV8.Login(context, userCode, password, optID, userName, env.getDSNWithNoPrefix(), corp,
				context.getRemoteAddr(), 0, env.getDBType(), computerName, 1, true, false);
		String clientID = StringUtil.isBlankOrNull(env.getClientID()) ? UUID.randomUUID().toString() : env.getClientID();
		env.setDSNSessionID(EnvUtil.createDSNSessionID(clientID, env.getDSN(), sessionID));
		env.setOperatorID(optID.refValue);
		env.setRoleID(role);
		env.setCorpID(corp);
		env.setUserName(userName.refValue);
		return sessionID;
	}
}
