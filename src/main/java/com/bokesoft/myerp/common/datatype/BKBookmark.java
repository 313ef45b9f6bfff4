package com.bokesoft.myerp.common.datatype;

import java.io.Serializable;

/**
 * The stable identity of a row of a BKRowSet (it survives sorting, filtering and serialization).
 */
public final class BKBookmark implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;

	private BKBookmark(int id) {
		this.id = id;
	}

	public static BKBookmark valueOf(int i) {
		return new BKBookmark(i);
	}

	public int intValue() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BKBookmark && ((BKBookmark) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
