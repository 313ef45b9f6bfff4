package com.bokesoft.myerp.common;

import com.bokesoft.myerp.common.midproxy.Env;

/** Named values that formulas and jobs read from an Env. */
public class VariableFacade {
	/**
	 * A value the Env holds under the name, else (ignoring case) one of OperatorID, RoleID, CorpID,
	 * DSN, SessionID, UserName; null for any other name.
	 */
	public static Object getVariable(Env env, String name) {
		String v = env.getEnvValue(name);
		if (v != null) {
			return v;
		}
		switch (name.toUpperCase()) {
		case "OPERATORID": return env.getOperatorID();
		case "ROLEID": return env.getRoleID();
		case "CORPID": return env.getCorpID();
		case "DSN": return env.getDSN();
		case "SESSIONID": return env.getSessionID();
		case "USERNAME": return env.getUserName();
		default: return null;
		}
	}
}
