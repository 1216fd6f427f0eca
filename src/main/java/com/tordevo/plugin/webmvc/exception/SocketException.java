/*
 * Socket error with a code and description. These are read from an "i18n/SocketException" bundle
 * under this package path, or set to code "99" with a wrapped cause's message.
 */
package com.tordevo.plugin.webmvc.exception;

import com.tordevo.sys.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * socket异常
 */
public class SocketException extends Exception {

	private static final long serialVersionUID = 1L;

	// 错误编码
	private String code;
	// 错误描述
	private String desc;

	public SocketException(String code, Object... args) {
		super();
		this.code = code;

		// The default is "%s" whatever the arg count, so without a bundle entry the first arg
		// becomes the description, e.g. ("timeout") gives "timeout".
		String desc = "%s";
		Locale locale = Locale.getDefault();

		ResourceBundle resource = ResourceBundle.getBundle(getClass().getPackage().getName().replaceAll("\\.", "/")
				+ "/i18n/SocketException", locale);
		if (resource.containsKey(this.code)) {
			desc = resource.getString(this.code);
		}

		this.desc = StringUtil.isNull(desc) ? "" : String.format(desc, args);
	}

	public SocketException(Throwable cause) {
		super(cause);
		// Every wrapped cause gets code "99", whatever its type.
		this.code = "99";
		this.desc = cause.getMessage();
	}

	@Override
	public String getMessage() {
		return this.desc;
	}

	public String getCode() {
		return code;
	}
}
