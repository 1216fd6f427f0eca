/*
 * Loads classes, filters methods and fields by modifier bits, reads and writes fields, calls
 * methods by name and argument count and copies fields into a map. Field access goes through
 * findField, which searches up the superclass chain; getValue, setValue and objToMap build on it.
 * Caught reflection errors are logged and give null or no effect, so callers must check for null.
 */
package com.tordevo.sys.util;

import org.apache.log4j.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 反射工具，异常均记日志后返回null
 */
public class ReflectUtil {

	private static final Logger logger = Logger.getLogger(ReflectUtil.class);

	public static Class<?> getClass(String className) {

		try {

			// Tries the context class loader first, then this class's own loader; null is returned
			// only when both fail.
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {

			try {

				return Class.forName(className);
			} catch (ClassNotFoundException e1) {

				logger.error("类未找到：" + className);
				return null;
			}
		}
	}

	/**
	 * 取修饰符含modifierMask的方法（含继承的public方法）
	 */
	public static List<Method> getMethods(Class<?> clz, int modifierMask) {

		List<Method> list = new ArrayList<Method>();

		for (Method method : clz.getMethods()) {

			// Any shared bit matches, so PUBLIC | STATIC selects methods that are public or
			// static; getMethods lists only public methods.
			if ((method.getModifiers() & modifierMask) != 0) {

				list.add(method);
			}
		}

		return list;
	}

	/**
	 * 取本类声明的、修饰符含modifierMask的属性
	 */
	public static List<Field> getDeclaredFields(Class<?> clz, int modifierMask) {

		List<Field> list = new ArrayList<Field>();

		for (Field field : clz.getDeclaredFields()) {

			if ((field.getModifiers() & modifierMask) != 0) {

				list.add(field);
			}
		}

		return list;
	}

	public static Field findField(Class<?> clz, String fieldName) {

		// Stops before Object; the nearest declaration wins when a subclass hides a parent field
		// of the same name.
		for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {

			try {

				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 继续找父类
			}
		}

		return null;
	}

	public static Object getValue(Object obj, String fieldName) {

		// A null object, an unknown field and a field holding null all give null.
		Field field = obj == null ? null : findField(obj.getClass(), fieldName);

		if (field == null) {

			return null;
		}

		try {

			return field.get(obj);
		} catch (IllegalAccessException e) {

			logger.error("取值失败：" + fieldName, e);
			return null;
		}
	}

	public static void setValue(Object obj, String fieldName, Object value) {

		Field field = obj == null ? null : findField(obj.getClass(), fieldName);

		if (field == null) {

			logger.error("属性未找到：" + fieldName);
			return;
		}

		try {

			field.set(obj, value);
		} catch (IllegalArgumentException | IllegalAccessException e) {

			logger.error("赋值失败：" + fieldName, e);
		}
	}

	/**
	 * 按setter(值类型为clz)赋值，无setter时直接给属性赋值
	 */
	public static void setValue(Object obj, String fieldName, Class<?> clz, Object value) {

		// For "userName" and String this looks for setUserName(String); getMethod needs the exact
		// parameter type, and an empty fieldName throws here, outside the try.
		String setterName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

		try {

			obj.getClass().getMethod(setterName, clz).invoke(obj, value);
		} catch (NoSuchMethodException e) {

			setValue(obj, fieldName, value);
		} catch (Exception e) {

			logger.error("赋值失败：" + fieldName, e);
		}
	}

	public static <T> T newInstance(Class<T> clz) {

		try {

			return clz.newInstance();
		} catch (Exception e) {

			logger.error("实例化失败：" + clz, e);
			return null;
		}
	}

	/**
	 * 按方法名及参数个数调用方法
	 */
	public static Object invokeMethod(Object obj, String methodName, Object... args) {

		// Null args count as zero; the first name-and-count match in getMethods order is called
		// without checking argument types, and no other overload is tried after a failure.
		int argCount = args == null ? 0 : args.length;

		for (Method method : obj.getClass().getMethods()) {

			if (method.getName().equals(methodName) && method.getParameterTypes().length == argCount) {

				try {

					return method.invoke(obj, args);
				} catch (Exception e) {

					logger.error("方法调用失败：" + methodName, e);
					return null;
				}
			}
		}

		logger.error("方法未找到：" + methodName);
		return null;
	}

	/**
	 * 对象转map，属性名为key
	 */
	public static Map<String, Object> objToMap(Object obj) {

		Map<String, Object> map = new LinkedHashMap<String, Object>();

		// Subclass fields come first; static fields and names already taken are skipped, which
		// keeps the nearest declaration, the same one getValue reads.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {

			for (Field field : c.getDeclaredFields()) {

				if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {

					continue;
				}

				map.put(field.getName(), getValue(obj, field.getName()));
			}
		}

		return map;
	}
}
