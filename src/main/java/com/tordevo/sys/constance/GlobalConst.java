/*
 * Singleton for the constants stored under application name "global", loaded from the database
 * when the class initializes.
 */
package com.tordevo.sys.constance;

public class GlobalConst extends ApplicationConst {

	private static final long serialVersionUID = 1L;

	private GlobalConst() {
		super("global");
	}

	private static GlobalConst gconst = new GlobalConst();

	public static GlobalConst getInstance() {
		return gconst;
	}
	
}
