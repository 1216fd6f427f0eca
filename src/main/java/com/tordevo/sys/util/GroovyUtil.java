/*
 * Evaluates Groovy script text with a new GroovyShell on each call, optionally with variables
 * bound from a map, and returns the script's result.
 */
package com.tordevo.sys.util;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.Map;

public class GroovyUtil {

	public static Object evaluate(String script) {

		// Returns the value of the script's last expression, or of its return statement.
		return new GroovyShell().evaluate(script);
	}

	/**
	 * 带变量绑定执行脚本
	 */
	public static Object evaluate(String script, Map<String, Object> params) {

		Binding binding = new Binding();

		// A null map gives an empty binding, so the script sees only its own variables.
		if (params != null) {

			for (Map.Entry<String, Object> entry : params.entrySet()) {

				binding.setVariable(entry.getKey(), entry.getValue());
			}
		}

		return new GroovyShell(binding).evaluate(script);
	}
}
