/*
 * Rounds a double to a fixed number of decimal places by formatting it with DecimalFormat and
 * parsing the text back through StringUtil.getDouble; the one-argument overload uses two places.
 */
package com.tordevo.sys.util;

import java.text.DecimalFormat;

public class NumberUtil {

	public static double decimal(double value) {

		return decimal(value, 2);
	}

	public static double decimal(double value, int scale) {

		DecimalFormat df = new DecimalFormat();

		// Setting both minimum and maximum pins the text to exactly scale digits, e.g. 3.14159
		// gives "3.14" and 3 gives "3.00"; DecimalFormat rounds half-even and uses the default
		// locale's grouping.
		df.setMaximumFractionDigits(scale);
		df.setMinimumFractionDigits(scale);

		return StringUtil.getDouble(df.format(value));
	}
}
