/*
 * Converts strings to numbers and booleans with lenient defaults, formats numbers with
 * DecimalFormat, pads and measures text, and renders objects, arrays, lists and maps as bracketed
 * text. The number and boolean parsers go through isNull, and all but the integer path of getLong
 * go through getDouble. As a result, blank or unparsable input gives zero or false instead of an
 * exception.
 */
package com.tordevo.sys.util;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtil {

	/**
	 * True for null, whitespace-only text and the literal string null, so "null" counts as empty
	 * wherever this check is used.
	 */
	public static boolean isNull(String str) {

		if (null == str || PatternUtil.isMatch(str, "^\\s*$")) {

			return true;

		}else if("null".equals(str)){
			
			return true;
		}

		return false;
	}

	public static boolean isNotNull(String str) {

		return !isNull(str);
	}

	public static int getInteger(String str) {

		Double d = getDouble(str);
		// The value is truncated toward zero through the double, so "3.9" gives 3 and "-3.9" gives
		// -3.
		return d.intValue();
	}

	public static boolean isInteger(String str) {
		return PatternUtil.isMatch(str, "^\\s*(-?[0-9]+)\\s*$");
	}

	public static long getLong(String str) {

		// Whole numbers skip the double, so long values above 2^53 keep every digit.
		// Long.parseLong still throws for digit strings beyond the long range.
		if (isInteger(str)) {
			return Long.parseLong(str.trim());
		}
		Double d = getDouble(str);
		return d.longValue();
	}

	public static float getFloat(String str) {

		Double d = getDouble(str);
		return d.floatValue();
	}

	public static double getDouble(String str) {

		if (isNull(str)) {

			return 0;
		}

		// Only an optional minus, digits, an optional fraction and an optional exponent are
		// accepted. Inputs such as "+5", ".5" and "1,000" fall to the else branch.
		if (PatternUtil.isMatch(str, "^\\s*(-?\\d+)(\\.\\d+)?([eE]-?\\d+)?\\s*$")) {

			return Double.parseDouble(str);

		} else {

			try {

				// The exception is built only to print a trace naming the bad value; the method
				// then returns 0 instead of throwing.
				throw new Exception(String.format("数据转换异常:从类型(String)值(%s)转换为类型(Double)", str));

			} catch (Exception e) {
				
				e.printStackTrace();
				return 0;
			}
		}

	}

	public static boolean getBoolean(String str) {

		if (isNull(str)) {

			return false;
		}

		// "0" is false, and "1", "true" or "on" in any case is true. Everything else, such as
		// "yes", is false.
		if (str.trim().equals("0")) {

			return false;
		}

		if (str.trim().equals("1") || str.trim().equalsIgnoreCase("true")
				|| str.trim().equalsIgnoreCase("on")) {

			return true;
		}

		return false;
	}

	public static String decimal(String str) {

		return decimal(str, 2);
	}

	public static String decimal(Double f) {

		return decimal(f, 2);
	}

	public static String decimal(String str, int n) {

		double f = getDouble(str);
		return decimal(f, n);
	}

	public static String decimal(Double f, int n) {

		// Builds "#0" followed by a point and n zeros, so n = 2 gives "#0.00" and n = 0 gives
		// "#0". At least one integer digit is always shown, and with n = 0 the value 2.5 prints as
		// 2 under DecimalFormat's default half-even rounding.
		String formatstr = "#0";
		for (int i = 0; i < n; i++)
			formatstr += ((i == 0 ? "." : "") + "0");
		return StringUtil.format(f, formatstr);
	}

	public static String format(Long l, String formatstr) {

		DecimalFormat df = new DecimalFormat(formatstr);
		return df.format(l);
	}

	public static String format(Integer i, String formatstr) {

		DecimalFormat df = new DecimalFormat(formatstr);
		return df.format(i);
	}

	public static String format(Double f, String formatstr) {

		DecimalFormat df = new DecimalFormat(formatstr);
		return df.format(f);
	}

	public static String getFilePathByClassName(String clzname) {

		// Maps a class name such as a.b.C to the classes path followed by a/b/C.class.
		return new StringBuilder(SystemUtil.getClassesPath()).append(
				clzname.replaceAll("\\.", "/")).append(".class").toString();

	}

	public static String lpad(String src, char cha, int len) {

		// Text already at or beyond len is returned unchanged, not cut. Otherwise cha is
		// prepended, so lpad("7", '0', 3) gives "007".
		if (src.length() >= len)
			return src;

		StringBuffer s_buf = new StringBuffer();

		for (int i = 0; i < (len - src.length()); i++) {

			s_buf.append(cha);
		}

		s_buf.append(src);

		return s_buf.toString();

	}

	public static void appendXmlElement(StringBuffer sb, String elementName, String elementValue) {

		sb.append("<").append(elementName).append(">").append(elementValue).append("</").append(elementName).append(">");

	}

	public static int getWordLength(String word) {

		if (isNull(word))
			return 0;

		// Each character above 0xFF is replaced by two characters and so counts as two; "ab" plus
		// one Chinese character measures 4.
		return word.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	public static String toString(Object obj) {

		if (obj == null)
			return null;

		if (ClassUtil.isString(obj)) {

			return (String) obj;

		} else if (ClassUtil.isInteger(obj) || ClassUtil.isFloat(obj)
				|| ClassUtil.isDouble(obj)) {

			return obj + "";

		} else if (ClassUtil.isDate(obj)) {

			return (DateUtil.getFormat((Date)obj,"yyyy-MM-dd HH:mm:ss"));

		}else if (ClassUtil.isArray(obj)) {

			StringBuffer strbuf = new StringBuffer();

			strbuf.append("[");

			// Elements are converted recursively and joined by commas with no spaces, so an array
			// of 1 and 2 gives [1,2].
			Object[] _obj = (Object[])obj;

			for (int i = 0;i < _obj.length; i++) {

				strbuf.append((i == 0 ? "" : ",")).append(toString(_obj[i]));
			}

			strbuf.append("]");

			return strbuf.toString();

		} else if (ClassUtil.isList(obj)) {

			StringBuffer strbuf = new StringBuffer();

			strbuf.append("[");

			@SuppressWarnings("unchecked")
			List<Object> _obj = (List<Object>) obj;

			for (int i = 0;i < _obj.size(); i++) {

				strbuf.append((i == 0 ? "" : ",")).append(
						toString(_obj.get(i)));
			}

			strbuf.append("]");

			return strbuf.toString();

		}else if (ClassUtil.isMap(obj)) {

			StringBuffer strbuf = new StringBuffer();

			strbuf.append("{");

			@SuppressWarnings("unchecked")
			Map<Object,Object> _obj = (Map<Object,Object>) obj;

			Iterator<Object> it = _obj.keySet().iterator();

			int i = 0;

			while(it.hasNext()){

				Object key = it.next();

				// Keys and converted values are each wrapped in double quotes as they stand, so a
				// map of a to 1 gives {"a":"1"}. Entry order follows the map's own iteration.
				strbuf.append((i++ == 0 ? "" : ","))
				.append("\"").append(key).append("\":\"").append(toString(_obj.get(key))).append("\"");
			}

			strbuf.append("}");

			return strbuf.toString();

		}else{

			return obj.toString();
		}
	}
}
