package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.common.midproxy.Env;

/** Data kept in this JVM by cache ID and key (the login Envs of a server). */
public interface IDataCache {
	void setLocalData(String cacheID, String key, Env value);

	Object getLocalData(String cacheID, String key);

	void delLocalData(String cacheID, String key);
}
