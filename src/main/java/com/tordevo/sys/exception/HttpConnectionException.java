/*
 * Carries an HTTP status with an optional message, or a wrapped cause marked by status -1.
 * getMessage turns the status into text, looking up statuses of 200 and above in a locale bundle
 * under this package's i18n folder.
 */
package com.tordevo.sys.exception;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Http连接异常
 *
 */
public class HttpConnectionException extends Exception {
	private static final long serialVersionUID = 1L;
	private int status;
	private String msg;
	
	public HttpConnectionException(int status){
		this.status=status;
	}
	
	public HttpConnectionException(int status,String msg){
		this.status=status;
		this.msg=msg;
	}
	
	public HttpConnectionException(Throwable cause){
		super(cause);
		// -1 marks a wrapped cause, so getMessage falls back to the cause's message.
		this.status=-1;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	/**
	 * 获取异常信息，使用异常所在包下，i18n下的配置文件获取
	 * @return
	 */
	@Override
	public String getMessage(){
		// Dots in the package name become slashes, giving the bundle base name
		// com/tordevo/sys/exception/i18n/HttpConnectionException.
		return getMessage(this.getClass().getPackage().getName().replaceAll("\\.", "/")+"/i18n/HttpConnectionException");
	}
	
	/**
	 * 获取异常信息
	 * @param propFilePath	系统编码对应本地化信息的配置文件路径
	 * @return
	 */
	public String getMessage(String propFilePath){
		//无状态信息，直接使用提示信息
		if(-1==this.status){
			return super.getMessage();
		}else if(this.status<200){
			return msg;
		}
		
		Locale locale=Locale.getDefault();
		ResourceBundle resource=ResourceBundle.getBundle(propFilePath,locale);
		String msgStr="";
		if(resource.containsKey(this.status+"")){
			msgStr=resource.getString(this.status+"");
		}else{
			// A status with no bundle entry is returned as its digits, e.g. "503".
			msgStr=this.status+"";
		}
		return msgStr;
	}

}
