/*
 * Map helpers: null-or-empty checks, a merged copy of two maps, recursive conversion of a json-lib
 * JSONObject into a HashMap, and typed reads. Nested JSONObjects become Maps here and nested
 * JSONArrays become Lists through ListUtil.fromJsonArray, which calls back into fromJsonObject.
 * Each typed getter first reads the value as text through getString and passes that text to the
 * matching StringUtil parser.
 */
package com.tordevo.sys.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MapUtil {

	public static boolean isNull(Map<?, ?> map) {

		return map == null || map.isEmpty();
	}

	public static boolean isNotNull(Map<?, ?> map) {

		return !isNull(map);
	}

	public static <T> Map<String, T> contactMap(Map<String, T> map1, Map<String, T> map2) {

		// Always a new HashMap, never one of the inputs; map2 is copied last, so it wins on
		// duplicate keys, e.g. {a=1} and {a=2} give {a=2}.
		Map<String, T> retMap = new HashMap<String, T>();

		if (map1 != null) {

			retMap.putAll(map1);
		}

		if (map2 != null) {

			retMap.putAll(map2);
		}

		return retMap;
	}

	public static Map<String, Object> fromJsonObject(JSONObject obj) {

		Map<String, Object> retMap = new HashMap<String, Object>();

		if (obj == null) {

			// A null object yields an empty map, not null.
			return retMap;
		}

		Iterator<String> it = obj.keys();

		String key = null;

		Object tempVal = null;

		while (it.hasNext()) {

			key = it.next();

			tempVal = obj.get(key);

			if (tempVal instanceof JSONObject) {

				retMap.put(key, fromJsonObject((JSONObject) tempVal));
			} else if (tempVal instanceof JSONArray) {

				retMap.put(key, ListUtil.fromJsonArray((JSONArray) tempVal));
			} else {

				// Any other value is stored as json-lib returned it.
				retMap.put(key, tempVal);
			}
		}

		return retMap;
	}

	public static String getString(Map<String, Object> map, String key) {

		// A null or empty map, a missing key and a null value all give "", so the typed getters
		// below always pass a non-null string to StringUtil.
		if (isNull(map)) {

			return "";
		}

		Object value = map.get(key);

		if (value == null) {

			return "";
		} else {

			return value.toString();
		}
	}

	public static Integer getInteger(Map<String, Object> map, String key) {

		return StringUtil.getInteger(getString(map, key));
	}

	public static Float getFloat(Map<String, Object> map, String key) {

		return StringUtil.getFloat(getString(map, key));
	}

	public static Double getDouble(Map<String, Object> map, String key) {

		return StringUtil.getDouble(getString(map, key));
	}

	public static Long getLong(Map<String, Object> map, String key) {

		return StringUtil.getLong(getString(map, key));
	}

	public static Boolean getBoolean(Map<String, Object> map, String key) {

		return StringUtil.getBoolean(getString(map, key));
	}
}
