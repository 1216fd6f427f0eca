/*
 * Runs scripts through javax.script engines looked up by name in one shared ScriptEngineManager.
 * evalScript returns the value of a one-off evaluation. loadScript evaluates a script to define
 * its functions and returns the engine only if it is Invocable. execScript can then call those
 * functions by name with zero to nine arguments.
 */
package com.tordevo.sys.util;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptUtil {

	private static final ScriptEngineManager EngineManager = new ScriptEngineManager();

	public static Object evalScript(String engineName, String script) throws ScriptException {

		ScriptEngine engine = EngineManager.getEngineByName(engineName);

		return engine.eval(script);
	}

	public static Object loadScript(String engineName, String script) throws ScriptException {

		ScriptEngine engine = EngineManager.getEngineByName(engineName);

		if (engine == null) {

			return null;
		} else {

			// Evaluated before the Invocable check, so the script's top-level functions already
			// exist in this engine when callers invoke them.
			engine.eval(script);

			if (engine instanceof Invocable) {

				// Returned as Object; callers cast it to Invocable or use the typed overload
				// below.
				return engine;
			} else {

				return null;
			}
		}
	}

	public static <T> T loadScript(String engineName, String script, Class<T> clz) throws ScriptException {

		Object obj = loadScript(engineName, script);

		if (obj == null) {

			return null;
		} else if (clz.isAssignableFrom(obj.getClass())) {

			return (T) obj;
		} else {

			return null;
		}
	}

	public static Object execScript(Invocable invo, String funcName, Object[] paramArr) throws ScriptException, NoSuchMethodException {

		Object retValue = null;

		if (paramArr == null) {

			// A null array is treated as a call with no arguments.
			paramArr = new Object[0];
		}

		// Each array length from 0 to 9 maps to one invokeFunction call with that many arguments;
		// with 10 or more no case matches, nothing is invoked and null is returned.
		switch (paramArr.length) {
		case 0:

			retValue = invo.invokeFunction(funcName);

			break;

		case 1:

			retValue = invo.invokeFunction(funcName, paramArr[0]);

			break;

		case 2:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1]);

			break;

		case 3:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2]);

			break;

		case 4:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2], paramArr[3]);

			break;

		case 5:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2], paramArr[3], paramArr[4]);

			break;

		case 6:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2], paramArr[3], paramArr[4], paramArr[5]);

			break;

		case 7:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2], paramArr[3], paramArr[4], paramArr[5], paramArr[6]);

			break;

		case 8:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2], paramArr[3], paramArr[4], paramArr[5], paramArr[6], paramArr[7]);

			break;

		case 9:

			retValue = invo.invokeFunction(funcName, paramArr[0], paramArr[1], paramArr[2], paramArr[3], paramArr[4], paramArr[5], paramArr[6], paramArr[7], paramArr[8]);

		default:
			break;
		}

		if (retValue != null) {

			boolean isNativeDate = "class sun.org.mozilla.javascript.internal.NativeDate".equals(retValue.getClass().toString());

			if (isNativeDate) {

			}
		}

		return retValue;
	}
}
