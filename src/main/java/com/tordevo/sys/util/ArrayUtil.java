/*
 * Static helpers for arrays: emptiness checks that treat null and length 0 the same way, joining
 * strings with a separator, and merging several string arrays into one.
 */
package com.tordevo.sys.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {

	public static boolean isNull(Object[] arr) {

		// Counts an empty array as null too, so connect returns "" for both.
		return arr == null || arr.length == 0;
	}

	public static boolean isNotNull(Object[] arr) {

		return !isNull(arr);
	}

	/**
	 * 用分隔符连接数组
	 */
	public static String connect(String[] arr, String sep) {

		if (isNull(arr)) {

			return "";
		}

		// String.valueOf and append both print a null element as "null"; {"a",null} joined with
		// "," gives "a,null".
		StringBuilder sb = new StringBuilder(String.valueOf(arr[0]));

		for (int i = 1; i < arr.length; i++) {

			sb.append(sep).append(arr[i]);
		}

		return sb.toString();
	}

	/**
	 * 合并多个数组
	 */
	public static String[] add(String[][] arrs) {

		List<String> list = new ArrayList<String>();

		// A null outer array, or any null inner array, is skipped; null elements inside arrays are
		// kept.
		for (int i = 0; arrs != null && i < arrs.length; i++) {

			for (int j = 0; arrs[i] != null && j < arrs[i].length; j++) {

				list.add(arrs[i][j]);
			}
		}

		// The result is always a new array, empty when nothing was added.
		return list.toArray(new String[list.size()]);
	}
}
