/*
 * Keeps a second map from each upper-cased key to the spelling first stored. get, put, containsKey
 * and remove are routed through it, so the inherited map holds only those first spellings, in
 * insertion order.
 */
package com.bokesoft.myerp.common;

import java.util.LinkedHashMap;

/**
 * A map whose String keys are matched ignoring case; the key first put is the one kept.
 */
public class HashMapKeyIgnoreCase<V> extends LinkedHashMap<String, V> {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();

	private static String fold(Object key) {
		return key == null ? null : key.toString().toUpperCase();
	}

	public boolean exists(String key) {
		return keys.containsKey(fold(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return exists((String) key);
	}

	@Override
	public V get(Object key) {
		String real = keys.get(fold(key));
		return real == null ? null : super.get(real);
	}

	@Override
	public V put(String key, V value) {
		// For example, put("Name", 1) then put("NAME", 2) finds "Name" through NAME and replaces
		// its value, leaving the key "Name".
		String real = keys.get(fold(key));
		if (real == null) {
			keys.put(fold(key), key);
			real = key;
		}
		return super.put(real, value);
	}

	@Override
	public V remove(Object key) {
		String real = keys.remove(fold(key));
		return real == null ? null : super.remove(real);
	}

	@Override
	public void clear() {
		keys.clear();
		super.clear();
	}
}
