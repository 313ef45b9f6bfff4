/*
 * Wraps a case-insensitive map of text values, so get("CODE") finds a value put under "code";
 * keySet gives the keys as first put, in insertion order.
 */
package com.bokesoft.myerp.common;

import java.io.Serializable;

/** Named text parameters of a document, keys matched ignoring case. */
public class ParaCollection implements Serializable {
	private static final long serialVersionUID = 1L;
	private final HashMapKeyIgnoreCase<String> map = new HashMapKeyIgnoreCase<String>();

	public int size() {
		return map.size();
	}

	public String get(String key) {
		return map.get(key);
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	public java.util.Set<String> keySet() {
		return map.keySet();
	}
}
