package com.bokesoft.myerp.common;

import com.bokesoft.myerp.common.midproxy.Env;

/** Named values that formulas and jobs read from an Env. */
public class VariableFacade {
	/**
	 * (Ignoring case) OperatorID, RoleID, CorpID, DSN, SessionID or UserName of the session, else
	 * the value the Env holds under the name (null when none).
	 */
	public static Object getVariable(Env env, String name) {
		switch (name.toUpperCase()) {
		case "OPERATORID": return env.getOperatorID();
		case "ROLEID": return env.getRoleID();
		case "CORPID": return env.getCorpID();
		case "DSN": return env.getDSN();
		case "SESSIONID": return env.getSessionID();
		case "USERNAME": return env.getUserName();
		default: return env.getEnvValue(name);
		}
	}
}
