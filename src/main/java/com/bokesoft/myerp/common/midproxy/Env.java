package com.bokesoft.myerp.common.midproxy;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Who and where a call runs for: the DSN and its database type, the session, operator, role and
 * corporation, and named values. It travels with every request.
 */
public class Env implements Serializable {
	private static final long serialVersionUID = 1L;
	private static String gServer, gService;

	private String dsn, dsnSessionID, clientID = "", contextID, userName;
	private int dbType, sessionID, operatorID, roleID, corpID;
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public static void setGServer(String server) {
		gServer = server;
	}

	public static String getGServer() {
		return gServer;
	}

	public static void setGService(String service) {
		gService = service;
	}

	public static String getGService() {
		return gService;
	}

	public String getDSN() {
		return dsn;
	}

	public void setDSN(String dsn) {
		this.dsn = dsn;
	}

	/** The DSN without the "prefix:" a caller may put before it. */
	public String getDSNWithNoPrefix() {
		return dsn == null ? null : dsn.substring(dsn.lastIndexOf(':') + 1);
	}

	public int getDBType() {
		return dbType;
	}

	public void setDBType(int dbType) {
		this.dbType = dbType;
	}

	public String getDSNSessionID() {
		return dsnSessionID;
	}

	public void setDSNSessionID(String dsnSessionID) {
		setDSNSessionID(dsnSessionID, true);
	}

	/**
	 * Sets the DSN session ID (clientID|DSN|sessionID); with takeIDs true the client and session IDs are
	 * taken from it.
	 */
	public void setDSNSessionID(String dsnSessionID, boolean takeIDs) {
		this.dsnSessionID = dsnSessionID;
		if (takeIDs && dsnSessionID != null) {
			String[] parts = dsnSessionID.split("\\|");
			if (parts.length == 3) {
				clientID = parts[0];
				sessionID = Integer.parseInt(parts[2]);
			}
		}
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/** The context ID; with create true one is made from the client ID when none is set. */
	public String getContextID(boolean create) {
		if (contextID == null && create) {
			contextID = clientID + "_" + System.nanoTime();
		}
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public int getRoleID() {
		return roleID;
	}

	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}

	public int getCorpID() {
		return corpID;
	}

	public void setCorpID(int corpID) {
		this.corpID = corpID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** A named value; the session's own names (RoleID, OperatorID, ...) read its fields. */
	public String getEnvValue(String key) {
		switch (key.toUpperCase()) {
		case "ROLEID": return String.valueOf(roleID);
		case "OPERATORID": return String.valueOf(operatorID);
		case "SESSIONID": return String.valueOf(sessionID);
		case "CORPID": return String.valueOf(corpID);
		case "DSNSESSIONID": return dsnSessionID;
		case "USERNAME": return userName;
		default:
			Object v = values.get(key);
			return v == null ? null : v.toString();
		}
	}

	/** Sets a named value; the session's own names (RoleID, OperatorID, ...) set its fields. */
	public void setEnvValue(String key, Object value) {
		String s = value == null ? null : value.toString();
		switch (key.toUpperCase()) {
		case "ROLEID": roleID = Integer.parseInt(s); break;
		case "OPERATORID": operatorID = Integer.parseInt(s); break;
		case "SESSIONID": sessionID = Integer.parseInt(s); break;
		case "CORPID": corpID = Integer.parseInt(s); break;
		case "DSNSESSIONID": setDSNSessionID(s); break;
		case "USERNAME": userName = s; break;
		default: values.put(key, value);
		}
	}

	/** Takes every value of the other Env (the one a call brought back). */
	public void copyFrom(Env from) {
		dsn = from.dsn;
		dbType = from.dbType;
		dsnSessionID = from.dsnSessionID;
		clientID = from.clientID;
		contextID = from.contextID;
		userName = from.userName;
		sessionID = from.sessionID;
		operatorID = from.operatorID;
		roleID = from.roleID;
		corpID = from.corpID;
		values.clear();
		values.putAll(from.values);
	}

	@Override
	public String toString() {
		return "Env[DSN=" + dsn + ", DBType=" + dbType + ", DSNSessionID=" + dsnSessionID + ", operatorID="
				+ operatorID + ", roleID=" + roleID + ", corpID=" + corpID + ", values=" + values + "]";
	}
}
