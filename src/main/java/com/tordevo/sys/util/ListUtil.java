/*
 * Helpers that treat a null or empty list alike, build a typed array from a list, and convert a
 * json-lib JSONArray into plain Java lists, recursing with MapUtil.fromJsonObject for nested
 * objects.
 */
package com.tordevo.sys.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ListUtil {

	public static boolean isNull(List<?> list) {

		return list == null || list.size() == 0;
	}

	public static boolean isNotNull(List<?> list) {

		return !isNull(list);
	}

	/**
	 * Returns null for a null or empty list; otherwise the array's element type is the nearest
	 * superclass shared by every non-null element.
	 */
	public static <T> T[] toArray(List<T> list) {

		if (isNull(list)) {

			return null;
		}

		// 数组元素类型取各元素共同的类
		Class<?> clz = null;

		for (T t : list) {

			if (t != null) {

				clz = clz == null ? t.getClass() : clz;

				// Climbs superclasses until this element fits too, e.g. Integer then Double ends
				// at Number, so a Number[] is built; interfaces are never considered.
				while (!clz.isInstance(t)) {

					clz = clz.getSuperclass();
				}
			}
		}

		// If every element is null, clz stays null and an Object[] is created.
		return list.toArray((T[]) Array.newInstance(clz == null ? Object.class : clz, list.size()));
	}

	public static List<Object> fromJsonArray(JSONArray arr) {

		List<Object> list = new ArrayList<>();

		// Null or empty input gives an empty list, not null.
		if (arr == null || arr.size() <= 0) {

			return list;
		}

		Object tempVal = null;

		for (int i = 0; i < arr.size(); i++) {

			tempVal = arr.get(i);

			if (tempVal instanceof JSONObject) {

				// Nested objects and arrays recurse, so the result holds only Java maps, lists and
				// leaf values.
				list.add(MapUtil.fromJsonObject((JSONObject) tempVal));
			} else if (tempVal instanceof JSONArray) {

				list.add(ListUtil.fromJsonArray((JSONArray) tempVal));
			} else {

				list.add(tempVal);
			}
		}

		return list;
	}
}
