package com.bokesoft.myerp.itemservice;

import com.bokesoft.myerp.common.midproxy.Env;

/**
 * Makes the client's dictionaries. A dictionary may carry an SQL condition on its items
 * (whereClause), an order for its children lists (orderBy, blank: tree order), whether the env
 * role's rights limit it (withRights, see ItemUtil.convertDBRightsSQL), and whether
 * eimmNormalSelect still matches every item (allItems, for development tools).
 */
public class BKDictionarys {
	public static BKDictionarys INSTANCE = new BKDictionarys();

	public static IDictionary getDictInstance(Env env, String itemKey) {
		return INSTANCE.getDictionaryInstance(env, itemKey);
	}

	public static IDictionary getDictInstance(Env env, String itemKey, String whereClause, String orderBy,
			boolean withRights) {
		return new Dictionary(env, itemKey, whereClause, orderBy, withRights, false);
	}

	public static IDictionary getDevDictInstance(Env env, String itemKey, String whereClause, String orderBy,
			boolean withRights, boolean allItems) {
		return new Dictionary(env, itemKey, whereClause, orderBy, withRights, allItems);
	}

	public IDictionary getDictionaryInstance(Env env, String itemKey) {
		return new Dictionary(env, itemKey, "", "", false, false);
	}
}
