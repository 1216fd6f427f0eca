/*
 * Currency kinds, each holding a numeric type code, a display sign and a number pattern;
 * getCurrency maps a stored code back to its constant.
 */
package com.tordevo.sys.enums;

/**
 * 货币枚举
 * 1.格式请保持正确性，否则可能引起不测的后果
 * 
 *
 */
public enum CurrencyEnum {
	RMB_EN(1,"￥","##,##0.00"),
	RMB_ZH(2,"￥","###,###0.00"),
	DOLLAR(3,"$","##,##0.00"),
	RMB_EN_0(11,"￥","##,##0.##")
	;
	
	private int type;
	private String sign;
	private String format;
	private CurrencyEnum(int type,String sign,String format){
		this.type=type;
		this.sign=sign;
		this.format=format;
	}
	public int type(){
		return type;
	};
	public String sign(){
		return sign;
	}
	public String format(){
		return format;
	}

	/**
	 * 根据货币类型获取货币枚举
	 * @param type
	 * @return
	 */
	public static CurrencyEnum getCurrency(int type){
		CurrencyEnum[] arr=CurrencyEnum.values();
		for(int i =0;i<arr.length;i++){
			// Matching uses the type field, not the ordinal, because codes jump from 3 to 11. An
			// unknown code falls through to null.
			if(arr[i].type==type){
				return arr[i];
			}
		}
		return null;
	}
}
