/*
 * Abstract base for coded exceptions. A subclass passes a code and format arguments, and the
 * description is read from a bundle named after the concrete subclass in its package's i18n
 * folder. Otherwise the code and description are taken over from a wrapped cause.
 */
package com.tordevo.sys.exception;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.sys.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 基础异常类
 *
 */
public abstract class LBaseException extends Exception{

	private static final long serialVersionUID = 1L;

	/** 编号 */
	protected String code;
	/** 描述 */
	protected String desc;
	
	@SuppressWarnings("rawtypes")
	protected LBaseException(String code,Object... args){
		this.code=code;
		// With no bundle entry the template stays "%s", so the first argument becomes the
		// description.
		String desc="%s";
		Locale locale=Locale.getDefault();
		// getClass() is the runtime subclass, so each subclass reads its own bundle, e.g. a
		// subclass Foo in package a.b reads a/b/i18n/Foo.
		ResourceBundle resource=ResourceBundle.getBundle(getClass().getPackage().getName().replaceAll("\\.", "/")+"/i18n/"+getClass().getSimpleName(), locale);
		if(resource.containsKey(this.code)){
			desc=resource.getString(this.code);
		}
		this.desc=StringUtil.isNull(desc)?"":String.format(desc, args);
	}
	
	@SuppressWarnings("rawtypes")
	protected LBaseException(Throwable cause){
		super(cause);
		// Known coded exceptions keep their own code. An LBaseException cause contributes its
		// formatted getMessage, so its text gets wrapped in code【】:msg【】 a second time.
		if(cause instanceof LBaseException){
			LBaseException temp=(LBaseException)cause;
			code=temp.getCode();
			desc=temp.getMessage();
		}else if(cause instanceof WeektypeCastException){
			WeektypeCastException temp=(WeektypeCastException)cause;
			code=temp.getCode();
			desc=temp.getMessage();
		}else if(cause instanceof HttpConnectionException){
			HttpConnectionException temp=(HttpConnectionException)cause;
			code=temp.getStatus()+"";
			desc=temp.getMessage();
		}else if (cause instanceof RequestException){
			RequestException temp = (RequestException)cause;
			code = temp.getCode();
			desc = temp.getMessage();
		}else{
			// Any other cause gets the generic code 99 and keeps its own message.
			code="99";
			desc=cause.getMessage();
		}
	}
		
	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * 获取异常信息
	 * @return
	 */
	public String getMessage(){
		return String.format("code【%s】:msg【%s】", code,desc);
	}
}
