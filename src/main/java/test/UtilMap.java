package test;

import java.util.LinkedHashMap;
import java.util.Map;

/** Test helper: maps written inline. */
public class UtilMap {
	/** toMap(k1, v1, k2, v2, ...): the pairs in the order given. */
	public static Map<String, Object> toMap(Object... keyValues) {
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("toMap takes keys and values in pairs");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
