package com.bokesoft.myerp.common.intf;

/** What a web login brings: the operator, the (encrypted) password, role, corporation and session options. */
public interface ILoginInfo {
	Integer getSessionID();

	void setSessionID(Integer sessionID);

	String getUserCode();

	void setUserCode(String userCode);

	/** The password as GO9.encryptPWD stores it. */
	String getPassword();

	Integer getRoleID();

	void setRoleID(Integer roleID);

	Boolean getNeedPwd();

	Integer getOperatorID();

	void setOperatorID(int operatorID);

	String getUserName();

	void setUserName(String userName);

	String getComputerName();

	/** Above 0: one session per operator. */
	Integer getSessionMode();

	Boolean getKillOld();

	Boolean isWebInMid();

	Integer getCorpID();
}
