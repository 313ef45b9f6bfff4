/*
 * Holds one web login's values: of fills them from the request's parameters, with defaults for
 * what is missing, and the login code reads them through the ILoginInfo getters. The setters let a
 * caller overwrite the session, user, role and operator.
 */
package com.bokesoft.myerp.mid.web.util;

import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginInfo;
import com.bokesoft.myerp.core.GO9;

/** A web login's data, from the login request's parameters (see of). */
public class LoginInfo implements ILoginInfo {
	/**
	 * sessionID stays null when no parameter gave one, while roleID, corpID and sessionMode
	 * default to 0; operatorID is set only through setOperatorID.
	 */
	private Integer sessionID, roleID, operatorID, corpID, sessionMode;
	private String userCode, password, userName, computerName;
	/**
	 * needPwd and webInMid have no setter, so every instance reports true for both.
	 */
	private Boolean needPwd = true, killOld = false, webInMid = true;

	/**
	 * user, password (plain: kept encrypted), roleID, corpID, sessionMode, killOld, computer (default
	 * "NVL": the client ID) and sessionID (none: a new session).
	 */
	public static LoginInfo of(IContext context) {
		LoginInfo info = new LoginInfo();
		String pwd = (String) context.getParameter("password");
		info.userCode = (String) context.getParameter("user");
		// A missing password is encrypted as the empty string, so password is never null after of.
		info.password = GO9.encryptPWD(pwd == null ? "" : pwd, context.getEnv());
		info.roleID = num(context, "roleID", 0);
		info.corpID = num(context, "corpID", 0);
		info.sessionMode = num(context, "sessionMode", 0);
		info.sessionID = num(context, "sessionID", null);
		// Only the exact lower-case text "true" turns it on; "TRUE", "1" or no parameter give
		// false.
		info.killOld = "true".equals(context.getParameter("killOld"));
		String pc = (String) context.getParameter("computer");
		info.computerName = StringUtil.isBlankOrNull(pc) ? "NVL" : pc;
		return info;
	}

	/**
	 * Blank or missing text gives def; otherwise the trimmed text is parsed, e.g. " 12 " gives 12,
	 * and text that is not an integer throws NumberFormatException.
	 */
	private static Integer num(IContext context, String name, Integer def) {
		String v = (String) context.getParameter(name);
		return StringUtil.isBlankOrNull(v) ? def : Integer.valueOf(v.trim());
	}

	public Integer getSessionID() {
		return sessionID;
	}

	public void setSessionID(Integer sessionID) {
		this.sessionID = sessionID;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getPassword() {
		return password;
	}

	public Integer getRoleID() {
		return roleID;
	}

	public void setRoleID(Integer roleID) {
		this.roleID = roleID;
	}

	public Boolean getNeedPwd() {
		return needPwd;
	}

	public Integer getOperatorID() {
		return operatorID;
	}

	/**
	 * Takes a primitive int that is boxed into the field, so it cannot set the ID back to null.
	 */
	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComputerName() {
		return computerName;
	}

	public Integer getSessionMode() {
		return sessionMode;
	}

	public Boolean getKillOld() {
		return killOld;
	}

	public Boolean isWebInMid() {
		return webInMid;
	}

	public Integer getCorpID() {
		return corpID;
	}
}
