package com.bokesoft.myerp.soa;

import java.util.Map;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.soa.ed.Task;

/**
 * The cloud services: a shared cache, this server's local cache, rows by table and row key,
 * small files, messages (tasks), Envs by session ID, and cloud formulas over all of these.
 */
public interface ICloudProvider {
	void setCache(String key, Object value);

	Object getCache(String key);

	void delCache(String key);

	void setLocalCache(String cacheID, String key, Env env);

	Object getLocalCache(String cacheID, String key);

	void delLocalCache(String cacheID, String key);

	/** Replaces the row by its columns. */
	void setOneRow(String tableName, String rowKey, Map<String, Object> data);

	/** The row's columns, or null when there is no such row. */
	Object getOneRow(String tableName, String rowKey);

	/** Sets one column, named family:qualifier, of the row. */
	void setData(String tableName, String rowKey, String family, String qualifier, Object value);

	void saveFile(Env env, String path, byte[] bytes);

	byte[] loadFile(Env env, String path);

	/** Keeps the task as a message under its msgID and, unless it is message-only, runs it. */
	void setMessage(Env env, String message, Task task);

	void setEnv(String cacheID, String sid, Env env);

	Env getEnv(String cacheID, String sid);

	/** A cloud formula; Para(name) reads paras. */
	Object evaluateExp(String exp, Map<String, Object> paras);
}
