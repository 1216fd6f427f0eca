/*
 * Contract for a check that passes or fails a string value, given optional extra arguments.
 */
package com.tordevo.plugin.webmvc.validator;

public interface IValidator {

	/** 验证 **/
	public boolean execute(String value, Object... args);

}
