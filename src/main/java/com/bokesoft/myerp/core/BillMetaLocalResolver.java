package com.bokesoft.myerp.core;

/** Where the client finds metadata files. */
public class BillMetaLocalResolver {
	/** The module of a linked table's file: its folder ("meta/sale/x.txt" gives "meta/sale"; none: ""). */
	public static String getModulePath_S(String linkedTableFile) {
		String f = linkedTableFile == null ? "" : linkedTableFile.replace('\\', '/');
		return f.lastIndexOf('/') < 0 ? "" : f.substring(0, f.lastIndexOf('/'));
	}
}
