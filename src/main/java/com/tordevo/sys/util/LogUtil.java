/*
 * Declares a public class with no fields or methods.
 */
package com.tordevo.sys.util;

public class LogUtil {

	
}
