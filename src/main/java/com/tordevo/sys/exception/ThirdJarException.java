/*
 * Coded exception whose description is formatted from the ThirdJarException bundle in the
 * package's i18n folder, or copied from a wrapped cause with code 99.
 */
package com.tordevo.sys.exception;

import com.tordevo.sys.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 第三方包异常
 *
 */
public class ThirdJarException extends Exception{
	private static final long serialVersionUID = 1L;
	private String code;
	private String desc;
	
	public ThirdJarException(String code,Object... args){
		this.code=code;
		String desc="";
		Locale locale=Locale.getDefault();
		ResourceBundle resource=ResourceBundle.getBundle(getClass().getPackage().getName().replaceAll("\\.", "/")+"/i18n/ThirdJarException", locale);
		if(resource.containsKey(this.code)){
			desc=resource.getString(this.code);
		}
		// A missing entry falls back to "%s" when arguments exist and to an empty text when there
		// are none.
		this.desc=String.format(StringUtil.isNull(desc)?(args.length==0?"":"%s"):desc, args);
	}
	
	public ThirdJarException(Throwable cause){
		super(cause);
		code="99";
		desc=cause.getMessage();
	}
	
	public String getCode() {
		return code;
	}
		
	public String getMessage(){
		return desc;
	}
}
