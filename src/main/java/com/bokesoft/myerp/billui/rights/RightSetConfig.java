package com.bokesoft.myerp.billui.rights;

import java.util.HashSet;

import com.bokesoft.myerp.common.SharedBundle;

/**
 * The rights settings: the dictionaries whose rights go to the whole dictionary, never item by
 * item (rights.wholeDicts in the config bundle: item keys, comma separated, any case).
 */
public class RightSetConfig {
	private static RightSetConfig instance;
	private final HashSet<String> wholeDicts = new HashSet<String>();

	private RightSetConfig() {
		for (String s : SharedBundle.getProperties("rights.wholeDicts", true).split(",")) {
			if (!s.trim().isEmpty()) {
				wholeDicts.add(s.trim().toUpperCase());
			}
		}
	}

	public static synchronized RightSetConfig getInstance() {
		if (instance == null) {
			instance = new RightSetConfig();
		}
		return instance;
	}

	public boolean existsDict(String itemKey) {
		return itemKey != null && wholeDicts.contains(itemKey.toUpperCase());
	}
}
