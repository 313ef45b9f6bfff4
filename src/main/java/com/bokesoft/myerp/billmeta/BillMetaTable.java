package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

/** An entry of the metadata: its key and kind, and its linked table (the full definition). */
public class BillMetaTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Key, Caption;
	public EBillTableType TableType;
	BillMetaLinkedTable linked;

	public BillMetaLinkedTable getLinkedTable() {
		return linked;
	}
}
