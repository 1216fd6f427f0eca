/*
 * Turns SQL text with named parameters either into text for a prepared statement or into text with
 * the values written in. With a parameter list, it first rewrites ?name markers into bare ? and
 * appends their values. It then rewrites :name markers into ? and inserts each value at the
 * position of its ?. Without a list, each :name is replaced by its value as text.
 */
package com.tordevo.sys.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUtil {

	public static String getPstmtSql(String sqlLink, Map<String, Object> map) {
		return SqlUtil.getPstmtSql(sqlLink, map, null);
	}

	public static String getPstmtSql(String sqlLink,
			Map<String, Object> map, List<Object> pstmtParams) {

		if (pstmtParams != null) {
			pstmtParams.clear();

			// The code keeps the match parts at indices 1, 2 and 4 (the prefix, the ? and the
			// trailing character) and uses index 3, the name, as the map key. For example, "id =
			// ?uid)" becomes "id = ?)" and the value of uid is appended.
			String[] paramMatch = PatternUtil.getMatch(
					sqlLink,
					"(=|>|<|-|\\+|/|\\*|\\(|between|and|,)(\\s*\\?)([0-9a-zA-Z_-]+)(\\s|,|\\)|$)",
					Pattern.CASE_INSENSITIVE);

			while (paramMatch != null) {

				// The matched text is reused as a regex, so its parentheses, ?, * and + are
				// escaped to match literally. The loop ends once getMatch finds no marker and
				// returns null.
				sqlLink = sqlLink.replaceFirst(paramMatch[0].replaceAll("(\\(|\\?|\\)|\\*|\\+)",
						"\\\\$1"), new StringBuilder(paramMatch[1]).append(
						paramMatch[2]).append(paramMatch[4]).toString());

				pstmtParams.add(map.get(paramMatch[3]));

				paramMatch = PatternUtil
						.getMatch(
								sqlLink,
								"(=|>|<|-|\\+|/|\\*|\\(|between|and|,)(\\s*\\?)([0-9a-zA-Z_-]+)(\\s|,|\\)|$)",
								Pattern.CASE_INSENSITIVE);
			}
		}

		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {

			String paramName = iter.next();

			if (pstmtParams != null) {
				// :name(或':name')同样改为?占位，值按其前面?的个数插入预编译参数
				Pattern namePattern = Pattern.compile("':" + Pattern.quote(paramName) + "'|(?<=[=\\s(']):" + Pattern.quote(paramName) + "(?=[\\s,)'])");
				for (Matcher m = namePattern.matcher(sqlLink); m.find(); m = namePattern.matcher(sqlLink)) {
					// The value is inserted at the count of ? before the match, so parameters stay
					// in SQL order whatever order the HashMap yields its keys. For example, with
					// "a=? and b=:y" after the first pass, y goes in at index 1.
					pstmtParams.add(sqlLink.substring(0, m.start()).replaceAll("[^?]", "").length(), map.get(paramName));
					sqlLink = sqlLink.substring(0, m.start()) + "?" + sqlLink.substring(m.end());
				}
				continue;
			}

			// Values are written in through String.valueOf, so a missing key becomes the text
			// null. quoteReplacement keeps any $ and \ in a value literal.
			sqlLink = sqlLink.replaceAll("([=\\s(']):" + paramName
					+ "([\\s,)'])", "$1" + Matcher.quoteReplacement(String.valueOf(map.get(paramName))) + "$2");
		}

		return sqlLink;
	}

	public static String getPstmtSql(String sqlLink, String[] nameArr, Object[] value) {
		return SqlUtil.getPstmtSql(sqlLink, nameArr, value, null);
	}

	public static String getPstmtSql(String sqlLink, String[] nameArr,
			Object[] value, List<Object> pstmtParams) {

		Map<String, Object> map = new HashMap<String, Object>();

		if(ArrayUtil.isNotNull(nameArr))

		for(int i = 0;i < nameArr.length;i++){

			// Names and values pair by index, so value needs at least as many entries as nameArr.
			// A repeated name keeps its last value.
			map.put(nameArr[i], value[i]);
		}

		return SqlUtil.getPstmtSql(sqlLink, map, pstmtParams);
	}

}
