package com.bokesoft.myerp.billmeta;

import java.io.Serializable;

import com.bokesoft.myerp.common.EGridColType;

/** How a detail field shows in its grid. */
public class BillMetaUIGridCell implements Serializable {
	private static final long serialVersionUID = 1L;
	public EGridColType CellType = EGridColType.eGCT_TEXT;
}
