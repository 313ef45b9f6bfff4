package com.bokesoft.myerp.billmeta;

/** Bill statuses by key. */
public class BillMetaStatusCollection extends KeyedCollection<BillMetaStatus> {
	private static final long serialVersionUID = 1L;
}
