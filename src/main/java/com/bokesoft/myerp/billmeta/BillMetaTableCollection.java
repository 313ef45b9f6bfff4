package com.bokesoft.myerp.billmeta;

/** The metadata tables (bills, dictionaries, views, reports) by key. */
public class BillMetaTableCollection extends KeyedCollection<BillMetaTable> {
	private static final long serialVersionUID = 1L;
}
