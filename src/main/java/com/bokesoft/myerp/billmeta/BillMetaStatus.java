package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

/** A bill status: its key, number and caption. */
public class BillMetaStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Key, Caption;
	public int Value;
}
