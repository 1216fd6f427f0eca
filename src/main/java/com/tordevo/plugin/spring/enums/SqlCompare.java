/*
 * Lists SQL comparison operators, each holding the operator text with its ? placeholders to append
 * after a column; IN holds no placeholder and NESTING holds a word, not an operator.
 */
package com.tordevo.plugin.spring.enums;

import com.tordevo.sys.util.ArrayUtil;

public enum SqlCompare {
	LESS(" < ? "), LESS_EQ(" <= ? "), MORE(" > ? "), MORE_EQ(" >= ? "), EQ(" = ? "), NOT_EQ(" != ? "), LIKE(" like ? "), IN(
			" in "), BETWEEN_AND(" between ? and ?"), ISNULL(" is null "), ISNOTNULL(" is not null "), NESTING(" nesting ");

	private String opt;

	SqlCompare(String opt) {
		this.opt = opt;
	}

	public String operational() {
		return this.opt;
	}

	/**
	 * Case-insensitive lookup: "like" gives LIKE, while an unknown or null name gives null.
	 */
	public static SqlCompare getInstance(String name) {
		SqlCompare[] comps = SqlCompare.values();
		if (ArrayUtil.isNotNull(comps)) {
			for (int i = 0; i < comps.length; i++) {
				if (comps[i].name().equalsIgnoreCase(name)) {
					return comps[i];
				}
			}
			return null;
		}
		return null;
	}

	public static void main(String[] args) {
		System.out.println(LESS.name());
	}

}
