package com.bokesoft.myerp.soa.ed;

import java.io.Serializable;
import java.util.HashMap;

import com.bokesoft.myerp.common.midproxy.Env;

/**
 * A message or a unit of work: its ID, subject, action (what the receiver does: a formula for
 * cloud.CloudJob, the map class for a job's cloud.CloudTask), parameter and named values.
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The classes a task that comes from another node may hold (ByteUtil.toObject's filter). */
	public static final String FILTER = "com.bokesoft.myerp.**;java.lang.*;java.util.*;java.math.*;java.sql.*;!*";
	private String msgID, subject, action, msgType, tablename;
	private boolean msgonly;
	private Object parameter;
	private Env env;
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	/** The task is known by its message ID. */
	public String getTaskID() {
		return msgID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/** A message-only task is kept and not run. */
	public boolean isMsgonly() {
		return msgonly;
	}

	public void setMsgonly(boolean msgOnly) {
		this.msgonly = msgOnly;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}

	/** The table the message is meant for. */
	public void setTablename(String tableName) {
		this.tablename = tableName;
	}

	/** The Env the task was made in; it travels with the task. */
	public void setEnv(Env env) {
		this.env = env;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return "Task[" + msgID + ", " + subject + ", " + action + ", " + parameter + ", " + values + "]";
	}
}
