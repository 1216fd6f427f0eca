/*
 * Request error with a code and a description. The description is read from a locale bundle
 * "i18n/RequestException" under this package path and formatted with the args, or it is copied
 * from a wrapped exception.
 */
package com.tordevo.plugin.webmvc.exception;

import com.tordevo.sys.exception.HttpConnectionException;
import com.tordevo.sys.exception.WeektypeCastException;
import com.tordevo.sys.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	// 错误编码
	private String code;
	// 错误描述
	private String desc;

	public RequestException(String code, Object... args) {
		super();
		this.code = code;

		// The format defaults to "%s" when args exist and to "" otherwise; a bundle entry for the
		// code overrides it. With no entry, args ("x") give "x" and no args give "".
		String desc = args.length == 0 ? "" : "%s";
		Locale locale = Locale.getDefault();

		// Package dots become slashes to form the bundle base name; ResourceBundle.getBundle
		// throws MissingResourceException if no such bundle exists.
		ResourceBundle resource = ResourceBundle.getBundle(getClass().getPackage().getName().replaceAll("\\.", "/")
				+ "/i18n/RequestException", locale);
		if (resource.containsKey(this.code)) {
			desc = resource.getString(this.code);
		}

		this.desc = StringUtil.isNull(desc) ? "" : String.format(desc, args);
	}

	public RequestException(Throwable cause) {
		super(cause);

		// The three known cause types pass on their code (an HTTP status as text) and message; any
		// other cause gets code "99" with its own message.
		if(cause instanceof WeektypeCastException){
			WeektypeCastException temp = (WeektypeCastException)cause;
			this.code = temp.getCode();
			this.desc = temp.getMessage();
		}else if(cause instanceof HttpConnectionException){
			HttpConnectionException temp = (HttpConnectionException)cause;
			this.code = temp.getStatus() + "";
			this.desc = temp.getMessage();
		}else if(cause instanceof RequestException){
			RequestException temp = (RequestException)cause;
			this.code = temp.getCode();
			this.desc = temp.getMessage();
		}else{
			this.code = "99";
			this.desc = cause.getMessage();
		}
	}

	@Override
	public String getMessage() {
		return this.desc;
	}

	public String getCode() {
		return code;
	}
}
