package com.bokesoft.myerp.billmeta;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A push edge from a source bill to a target bill: the focus tables and the fields copied, the
 * first pair being the focus (amount) fields.
 */
public class BillMetaEdge implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Key, SrcBillKey, TgtBillKey;
	int srcTableIndex, tgtTableIndex;
	final ArrayList<String> srcFieldKeys = new ArrayList<String>(), tgtFieldKeys = new ArrayList<String>();
	BillMetaData parent;

	public BillMetaData getParentMetaData() {
		return parent;
	}

	public ArrayList<String> getSrcFieldKeys() {
		return srcFieldKeys;
	}

	public ArrayList<String> getTgtFieldKeys() {
		return tgtFieldKeys;
	}

	public int getSrcTableIndex() {
		return srcTableIndex;
	}

	public int getTgtTableIndex() {
		return tgtTableIndex;
	}
}
