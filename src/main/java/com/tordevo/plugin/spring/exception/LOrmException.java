/*
 * Wraps ORM-layer failures in the base exception, either around a cause or as a code with
 * arguments.
 */
package com.tordevo.plugin.spring.exception;

import com.tordevo.sys.exception.LBaseException;

public class LOrmException extends LBaseException {

	private static final long serialVersionUID = 1L;

	public LOrmException(Throwable cause) {
		super(cause);
	}

	public LOrmException(String code, Object... args) {
		super(code, args);
	}

}
