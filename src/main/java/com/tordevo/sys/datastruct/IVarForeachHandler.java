package com.tordevo.sys.datastruct;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations, and any state they hold, must be serializable to be
 * written out.
 */
public interface IVarForeachHandler extends Serializable {

	/**
	 * 执行
	 * 
	 * @param key
	 * @param val
	 */
	public void execute(String key, Var val);
}
