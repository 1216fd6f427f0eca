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

			String[] paramlk = PatternUtil.getMatch(
					sqlLink,
					"(=|>|<|-|\\+|/|\\*|\\(|between|and|,)(\\s*\\?)([0-9a-zA-Z_-]+)(\\s|,|\\)|$)",
					Pattern.CASE_INSENSITIVE);

			while (paramlk != null) {

				sqlLink = sqlLink.replaceFirst(paramlk[0].replaceAll("(\\(|\\?|\\)|\\*|\\+)",
						"\\\\$1"), new StringBuilder(paramlk[1]).append(
						paramlk[2]).append(paramlk[4]).toString());

				pstmtParams.add(map.get(paramlk[3]));

				paramlk = PatternUtil
						.getMatch(
								sqlLink,
								"(=|>|<|-|\\+|/|\\*|\\(|between|and|,)(\\s*\\?)([0-9a-zA-Z_-]+)(\\s|,|\\)|$)",
								Pattern.CASE_INSENSITIVE);
			}
		}

		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {

			String paramlk = iter.next();

			if (pstmtParams != null) {
				// :name(或':name')同样改为?占位，值按其前面?的个数插入预编译参数
				Pattern namePattern = Pattern.compile("':" + Pattern.quote(paramlk) + "'|(?<=[=\\s(']):" + Pattern.quote(paramlk) + "(?=[\\s,)'])");
				for (Matcher m = namePattern.matcher(sqlLink); m.find(); m = namePattern.matcher(sqlLink)) {
					pstmtParams.add(sqlLink.substring(0, m.start()).replaceAll("[^?]", "").length(), map.get(paramlk));
					sqlLink = sqlLink.substring(0, m.start()) + "?" + sqlLink.substring(m.end());
				}
				continue;
			}

			sqlLink = sqlLink.replaceAll("([=\\s(']):" + paramlk
					+ "([\\s,)'])", "$1" + Matcher.quoteReplacement(String.valueOf(map.get(paramlk))) + "$2");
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

			map.put(nameArr[i], value[i]);
		}

		return SqlUtil.getPstmtSql(sqlLink, map, pstmtParams);
	}

}
