/*
 * Regex helpers that compile the pattern on every call and search with Matcher.find, so a match
 * anywhere in the input counts unless the regex is anchored. isMatch answers yes or no, getMatch
 * reads the first match and getMatches reads every match, either as arrays of all groups or as one
 * chosen group. A null input string gives false or null rather than an exception. Flags of 0
 * compile the pattern without flags.
 */
package com.tordevo.sys.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtil {

	public static boolean isMatch(String str, String regex) {

		return isMatch(str, regex, 0);
	}

	public static boolean isMatch(String str, String regex, int flags) {

		if (str == null) {

			return false;
		}

		Pattern p = flags == 0 ? Pattern.compile(regex) : Pattern.compile(regex, flags);

		Matcher m = p.matcher(str);

		return m.find();
	}

	public static boolean isNotMatch(String str, String regex) {

		return !isMatch(str, regex, 0);
	}

	public static boolean isNotMatch(String str, String regex, int flags) {

		return !isMatch(str, regex, flags);
	}

	public static List<String[]> getMatches(String str, String regex) {

		return getMatches(str, regex, 0);
	}

	public static List<String[]> getMatches(String str, String regex, int flags) {

		if (str == null) {

			return null;
		}

		List<String[]> list = new ArrayList<>();

		String[] tempArr = null;

		int tempLength = 0;

		Pattern p = flags == 0 ? Pattern.compile(regex) : Pattern.compile(regex, flags);

		Matcher m = p.matcher(str);

		while (m.find()) {

			// Index 0 holds the whole match and indices 1 to groupCount hold the groups, with null
			// for a group that took no part; e.g. "a=1&b=2" with "(\\w)=(\\d)" gives [a=1, a, 1]
			// and [b=2, b, 2].
			tempLength = m.groupCount() + 1;

			tempArr = new String[tempLength];

			for (int i = 0; i < tempLength; i++) {

				tempArr[i] = m.group(i);
			}

			list.add(tempArr);
		}

		// An empty list, not null, when nothing matches.
		return list;
	}

	public static List<String> getMatches(String str, String regex, int flags, int groupNum) {

		if (str == null) {

			return null;
		}

		List<String> list = new ArrayList<>();

		Pattern p = flags == 0 ? Pattern.compile(regex) : Pattern.compile(regex, flags);

		Matcher m = p.matcher(str);

		while (m.find()) {

			if (groupNum > m.groupCount()) {

				try {

					// The exception is thrown and caught in place only to print a stack trace
					// naming both numbers; it does not leave the method from this block.
					throw new Exception(String.format("获取的group数量(%s)超出了正则表达式中定义的group数量(%s)", groupNum, m.groupCount()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			list.add(m.group(groupNum));
		}

		return list;
	}

	public static String[] getMatch(String str, String regex) {

		return getMatch(str, regex, 0);
	}

	public static String[] getMatch(String str, String regex, int flags) {

		if (str == null) {

			return null;
		}

		String[] tempArr = null;

		int tempLength = 0;

		Pattern p = flags == 0 ? Pattern.compile(regex) : Pattern.compile(regex, flags);

		Matcher m = p.matcher(str);

		if (m.find()) {

			tempLength = m.groupCount() + 1;

			tempArr = new String[tempLength];

			for (int i = 0; i < tempLength; i++) {

				tempArr[i] = m.group(i);
			}

			return tempArr;
		} else {

			// tempArr is still null here, so no match returns null.
			return tempArr;
		}
	}

	public static String getMatch(String str, String regex, int flags, int groupNum) {

		if (str == null) {

			return null;
		}

		String res = null;

		Pattern p = flags == 0 ? Pattern.compile(regex) : Pattern.compile(regex, flags);

		Matcher m = p.matcher(str);

		if (m.find()) {

			if (groupNum > m.groupCount()) {

				try {

					throw new Exception(String.format("获取的group数量(%s)超出了正则表达式中定义的group数量(%s)", groupNum, m.groupCount()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Group 0 returns the whole match.
			res = m.group(groupNum);
		}

		return res;
	}
}
