/*
 * Converts between a parameter map and an ampersand-joined key=value string. getReqContent writes
 * the string and getReqParams parses it back with a regex through PatternUtil.getMatches.
 */
package com.tordevo.sys.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestUtil {

	/**
	 * Group 2 is a key of characters other than & and =, and group 3 is a value without &; the
	 * lookbehind and lookahead require each pair to start at the beginning or after & and to end
	 * at the end or before &.
	 */
	private static final String ContentExp = "(?<=(^|&))([^&=]+)=([^&]*)(?=($|&))";

	public static String getReqContent(Map<String, String> params) {

		StringBuffer content = new StringBuffer();

		if (MapUtil.isNotNull(params)) {

			Iterator<String> it = params.keySet().iterator();

			String key = null;

			for (int count = 0; it.hasNext(); count++) {

				key = it.next();

				// Keys and values are appended without URL encoding, in the map's iteration order,
				// and a null value is written as "null"; a null or empty map gives "".
				content.append(count == 0 ? "" : "&").append(key)
						.append("=").append(params.get(key));
			}
		}

		return content.toString();
	}

	public static Map<String, String> getReqParams(String content) {

		Map<String, String> params = new HashMap<>();

		List<String[]> list = PatternUtil.getMatches(content, ContentExp);
		
		if (ListUtil.isNotNull(list)) {
			
			String[] tempArr = null;

			for (int i = 0; i < list.size(); i++) {

				tempArr = list.get(i);

				// Uses the key and value groups, so a later duplicate key overwrites an earlier
				// one; e.g. "a=1&b=&c" gives {a=1, b=""}, and c is dropped because it has no '='.
				params.put(tempArr[2], tempArr[3]);
			}

			return params;
		} else {
			
			return params;
		}
	}
}
