package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.Collection;

import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;

/** Metadata items by key, matched ignoring case, in the order they were added. */
public class KeyedCollection<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	final HashMapKeyIgnoreCase<T> map = new HashMapKeyIgnoreCase<T>();

	public T Item(String key) {
		return map.get(key);
	}

	public boolean exists(String key) {
		return map.containsKey(key);
	}

	public Collection<T> values() {
		return map.values();
	}

	public int size() {
		return map.size();
	}

	void add(String key, T item) {
		map.put(key, item);
	}
}
