package com.bokesoft.myerp.billmeta;

/** Push edges by key. */
public class BillMetaEdgeCollection extends KeyedCollection<BillMetaEdge> {
	private static final long serialVersionUID = 1L;
}
