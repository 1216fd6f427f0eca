/*
 * Coded exception whose description is formatted from the LScriptException bundle in the package's
 * i18n folder, or taken from a wrapped cause with code 99. getMessage returns only the
 * description.
 */
package com.tordevo.sys.exception;

import com.tordevo.sys.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * ScriptException异常
 *
 */
public class LScriptException extends Exception{
	
	private static final long serialVersionUID = 1L;
	private String code;
	private String desc;
	
	@SuppressWarnings("rawtypes")
	public LScriptException(String code,Object... args){
		this.code=code;
		String desc="";
		Locale locale=Locale.getDefault();
		ResourceBundle resource=ResourceBundle.getBundle(getClass().getPackage().getName().replaceAll("\\.", "/")+"/i18n/LScriptException", locale);
		if(resource.containsKey(this.code)){
			desc=resource.getString(this.code);
		}
		// With no bundle entry the template becomes "%s" when arguments exist, so the first
		// argument is shown, or an empty string when there are none.
		desc=StringUtil.isNull(desc)?(args.length==0?"":"%s"):desc;
		this.desc=String.format(desc, args);
	}
	
	public LScriptException(Throwable cause){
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
