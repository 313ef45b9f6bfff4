package com.bokesoft.myerp.billmeta;

/** The kinds of metadata table. */
public enum EBillTableType {
	ebttBill, ebttDictionary, ebttView, ebttReport
}
