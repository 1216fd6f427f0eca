package com.tordevo.sys.util;

import com.tordevo.sys.enums.CurrencyEnum;

/**
 * 货币工具
 *
 */
public class CurrencyUtil { 
	
	/**
	 * 元转分
	 * @param value ,元
	 * @return 分
	 */
	public static String yuanToFen(Double value){
		// A null value throws NullPointerException on unboxing; 12.34 yuan becomes "1234" fen.
		return StringUtil.decimal(value*100, 0);
	}
	
	/**
	 * 元转分
	 * @param value 元
	 * @return 分
	 */
	public static String yuanToFen(String value){
		return StringUtil.decimal(StringUtil.getDouble(value)*100, 0);
	}
	
	/**
	 * 分转元
	 * @param value 分
	 * @return 元
	 */
	public static String fenToYuan(Long value){
		// Dividing by 100.0 keeps the fraction; long division by 100 would turn 1230 into 12.
		return StringUtil.format(value/100.0, "#0.##");
	}
	
	/**
	 * 分转元
	 * @param value 分
	 * @return 元
	 */
	public static String fenToYuan(String value){
		return StringUtil.format(StringUtil.getLong(value)/100.0,"#0.##");
	}
	
	/**
	 * 分转 12位的string(补0)
	 * @param value 分
	 * @return 12位分
	 */
	public static String formatFen(Long value){
		// Zero-padded to twelve digits, so 1234 fen becomes "000000001234".
		return StringUtil.format(value,"000000000000");
	}
	
	/**
	 * 分转 12位的string(补0)
	 * @param value 分
	 * @return 12位分
	 */
	public static String formatFen(String value){
		return formatFen(StringUtil.getLong(value));
	}
	
	/**
	 * 格式化货币,使用默认的人民币英文格式
	 * @param value
	 * @return
	 */
	public static String formatCurrency(String value){
		return formatCurrency(value, CurrencyEnum.RMB_EN.type(),false);
	}	
	
	/**
	 * 格式化货币，不带符号
	 * @param value
	 * @param currency
	 * @return
	 */
	public static String formatCurrency(String value,int currency){
		return formatCurrency(value, currency,false);
	}	
	
	/**
	 * 格式化金额
	 * @param value
	 * @param currency
	 * @param signFlag	是否带符号
	 * @return
	 */
	public static String formatCurrency(String value,int currency,boolean signFlag){
		// An undefined currency type prints a trace and returns null.
		CurrencyEnum cenum=CurrencyEnum.getCurrency(currency);
		if(cenum==null){
			try {
				throw new Exception(String.format("货币类型(%s)没有定义", currency));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// The sign is prepended to the pattern, e.g. "￥##,##0.00", so it appears before the
		// number.
		String format=(signFlag?cenum.sign():"")+cenum.format();
		return StringUtil.format(StringUtil.getDouble(value),format);
	}

}
