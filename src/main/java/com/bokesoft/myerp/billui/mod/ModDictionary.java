package com.bokesoft.myerp.billui.mod;

import com.bokesoft.myerp.billui.BillViewer;

/** The dictionary part of a viewer's form. */
public class ModDictionary {
	/** Chooses the item in the dictionary's tree: the form shows it and the Dic operations act on it. */
	public static void expandNode(BillViewer viewer, int itemID) {
		viewer.showItem(itemID);
	}
}
