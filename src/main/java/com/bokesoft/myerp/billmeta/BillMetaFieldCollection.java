/*
 * Finds a field by database column, ignoring case; fields with no column never match, and no match
 * gives null.
 */
package com.bokesoft.myerp.billmeta;

/** Fields by key. */
public class BillMetaFieldCollection extends KeyedCollection<BillMetaField> {
	private static final long serialVersionUID = 1L;

	public BillMetaField GetFieldByDBColumn(String dbColumnName) {
		for (BillMetaField f : values()) {
			if (dbColumnName.equalsIgnoreCase(f.DBColumnName)) {
				return f;
			}
		}
		return null;
	}
}
