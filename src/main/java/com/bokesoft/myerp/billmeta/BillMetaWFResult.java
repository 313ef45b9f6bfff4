package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

/** A result of a work-flow step: the status it leads to. */
public class BillMetaWFResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String NextStatusKey;
}
