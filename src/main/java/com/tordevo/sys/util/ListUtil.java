package com.tordevo.sys.util;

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

	public static <T> T[] toArray(List<T> list) {

		return isNull(list) ? null : (T[]) list.toArray();
	}

	public static List<Object> fromJsonArray(JSONArray arr) {

		List<Object> list = new ArrayList<>();

		if (arr == null || arr.size() <= 0) {

			return list;
		}

		Object tempVal = null;

		for (int i = 0; i < arr.size(); i++) {

			tempVal = arr.get(i);

			if (tempVal instanceof JSONObject) {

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
