package com.tordevo.sys.constance;

/**
 * 时间格式化常量
 * 
 */
public class DateFormatConst {

	/**
	 * yyyy格式化
	 */
	public final static String Y = "yyyy";

	/**
	 * yyyyMM格式化
	 */
	public final static String YM = Y + "MM";

	/**
	 * yyyy-MM格式化
	 */
	public final static String YM_ = Y + "-MM";

	/**
	 * yyyyMMdd格式化
	 */
	public final static String YMD = YM + "dd";

	/**
	 * yyyy-MM-dd格式化
	 */
	public final static String YMD_ = YM_ + "-dd";

	/**
	 * yyyyMMddHH格式化
	 */
	public final static String YMDH = YMD + "HH";

	/**
	 * yyyyMMdd HH格式化
	 */
	public final static String YMDH0 = YMD + " HH";

	/**
	 * yyyy-MM-dd HH格式化
	 */
	public final static String YMDH_ = YMD_ + " HH";

	/**
	 * yyyyMMddHHmm格式化
	 */
	public final static String YMDHM = YMDH + "mm";

	/**
	 * yyyyMMdd HHmm格式化
	 */
	public final static String YMDHM0 = YMDH0 + "mm";

	/**
	 * yyyy-MM-dd HH:mm格式化
	 */
	public final static String YMDHM_ = YMDH_ + ":mm";

	/**
	 * yyyyMMddHHmmss格式化
	 */
	public final static String YMDHMS = YMDHM + "ss";

	/**
	 * yyyyMMdd HHmmss格式化
	 */
	public final static String YMDHMS0 = YMDHM0 + "ss";

	/**
	 * yyyy-MM-dd HH:mm:ss格式化
	 */
	public final static String YMDHMS_ = YMDHM_ + ":ss";

	/**
	 * yyyyMMddHHmmssms格式化
	 */
	public final static String YMDHMSMS = YMDHMS + "ms";

	/**
	 * yyyyMMdd HHmmss ms格式化
	 */
	public final static String YMDHMSMS0 = YMDHMS0 + " ms";

	/**
	 * yyyy-MM-dd HH:mm:ss ms格式化
	 */
	public final static String YMDHMSMS_ = YMDHMS_ + " ms";

	/**
	 * HHmm格式化
	 */
	public final static String HM = "HHmm";

	/**
	 * HH:mm格式化
	 */
	public final static String HM_ = "HH:mm";

	/**
	 * HHmmss格式化
	 */
	public final static String HMS = "HHmmss";

	/**
	 * HH:mm:ss格式化
	 */
	public final static String HMS_ = "HH:mm:ss";

	/**
	 * 秒
	 */
	public final static String SECOND = "SECOND";
	
	/**
	 * 毫秒
	 */
	public final static String MILL_SECOND = "MILL_SECOND";
}
