/*
 * Answers each dictionary question with one request to the middle tier's MDictionary. The item
 * key, filter, order and rights flag, fixed at construction, go ahead of each method's own
 * arguments. The children, locate and fieldValue methods serve every query.
 */
package com.bokesoft.myerp.itemservice;

import com.bokesoft.myerp.common.EnumItemMatchMask;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;

/** A dictionary of an Env: each question is a request to the middle tier's MDictionary. */
class Dictionary implements IDictionary {
	static final String MID = "com.bokesoft.myerp.mid.BillMidLib.MDictionary";
	private final Env env;
	private final String itemKey, filter, orderBy;
	private final boolean rights, allItems;

	Dictionary(Env env, String itemKey, String filter, String orderBy, boolean rights, boolean allItems) {
		this.env = env;
		this.itemKey = itemKey;
		// A null filter or order becomes blank, so the request never carries null in these
		// positions.
		this.filter = filter == null ? "" : filter;
		this.orderBy = orderBy == null ? "" : orderBy;
		this.rights = rights;
		this.allItems = allItems;
	}

	/** Calls MDictionary.method(context, itemKey, filter, orderBy, rights, paras...). */
	private Object call(String method, Object... paras) {
		Request r = Request.create(MID, method, env, false);
		Object[] head = { itemKey, filter, orderBy, rights };
		// Parameters are numbered from 0, with the four head values first. For example,
		// call("locate", v, k, true) sends itemKey, filter, orderBy and rights as 0–3, and v, k,
		// true as 4–6.
		for (int i = 0; i < head.length + paras.length; i++) {
			r.addPara(i, i < head.length ? head[i] : paras[i - head.length]);
		}
		r.addReturnObject();
		r.request();
		return r.getReturnValue();
	}

	private boolean all(EnumItemMatchMask mask) {
		// A dictionary built with allItems ignores the mask and matches every item; otherwise only
		// eimmAll does.
		return allItems || mask == EnumItemMatchMask.eimmAll;
	}

	@Override
	public Integer[] getAllChildren() {
		return getAllChildren(0);
	}

	@Override
	public Integer[] getAllChildren(int itemID) {
		// Unlike getChildren, this passes true for both trailing flags, whatever the mask.
		return (Integer[]) call("children", itemID, true, true);
	}

	@Override
	public Integer[] getChildren(int itemID, Object arg, EnumItemMatchMask mask) {
		return (Integer[]) call("children", itemID, false, all(mask));
	}

	@Override
	public int getChildSize(int itemID) {
		// Counts under eimmAll, so items outside normal selection are counted too.
		return getChildren(itemID, null, EnumItemMatchMask.eimmAll).length;
	}

	@Override
	public int locate(String value, String fieldKey) {
		return locate(value, fieldKey, null, EnumItemMatchMask.eimmNormalSelect);
	}

	@Override
	public int locate(String value, String fieldKey, Object arg, EnumItemMatchMask mask) {
		return VarUtil.toInt(call("locate", value, fieldKey, all(mask)));
	}

	@Override
	public Object getFieldValue(int itemID, String fieldKey) {
		return call("fieldValue", itemID, fieldKey);
	}

	@Override
	public Object getCtlDefValue(int itemID, String itemPropKey, boolean asText) {
		Object v = getFieldValue(itemID, itemPropKey);
		// With asText, the value is converted through VarUtil.toString; otherwise the raw field
		// value is returned.
		return asText ? VarUtil.toString(v) : v;
	}
}
