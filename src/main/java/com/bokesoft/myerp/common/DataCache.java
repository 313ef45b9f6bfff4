/*
 * Keeps Envs in memory as two levels of concurrent maps, cache ID then key. Entries stay until
 * deleted, and an inner map, once made, is kept even when it becomes empty.
 */
package com.bokesoft.myerp.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bokesoft.myerp.common.intf.IDataCache;
import com.bokesoft.myerp.common.midproxy.Env;

/** The default IDataCache: a map a cache ID in memory; setting null drops the key. */
public class DataCache implements IDataCache {
	private final Map<String, Map<String, Env>> caches = new ConcurrentHashMap<String, Map<String, Env>>();

	@Override
	public void setLocalData(String cacheID, String key, Env value) {
		if (value == null) {
			delLocalData(cacheID, key);
		} else {
			// computeIfAbsent creates the inner map atomically, so two threads writing first under
			// the same cache ID share one map.
			caches.computeIfAbsent(cacheID, k -> new ConcurrentHashMap<String, Env>()).put(key, value);
		}
	}

	@Override
	public Object getLocalData(String cacheID, String key) {
		Map<String, Env> m = caches.get(cacheID);
		return m == null ? null : m.get(key);
	}

	@Override
	public void delLocalData(String cacheID, String key) {
		Map<String, Env> m = caches.get(cacheID);
		if (m != null) {
			m.remove(key);
		}
	}
}
