package com.bokesoft.myerp.itemservice;

import com.bokesoft.myerp.common.EnumItemMatchMask;

/**
 * A dictionary seen from the client. Masks: eimmAll matches every item, eimmNormalSelect the
 * items put in use (a deleted item that records still refer to stays findable, so it can be
 * recovered). Text values match ignoring case; -1 means not found.
 */
public interface IDictionary {
	/** Every item of the dictionary. */
	Integer[] getAllChildren();

	/** All descendants of the item. */
	Integer[] getAllChildren(int itemID);

	/** The item's children (0: the root's) in tree order; arg is unused (null). */
	Integer[] getChildren(int itemID, Object arg, EnumItemMatchMask mask);

	int getChildSize(int itemID);

	/** The first item in use whose field holds the value. */
	int locate(String value, String fieldKey);

	/** The first item matching the mask whose field holds the value; arg is unused (null). */
	int locate(String value, String fieldKey, Object arg, EnumItemMatchMask mask);

	Object getFieldValue(int itemID, String fieldKey);

	/** The value an item property control takes for the item: its field value (as text when asText). */
	Object getCtlDefValue(int itemID, String itemPropKey, boolean asText);
}
