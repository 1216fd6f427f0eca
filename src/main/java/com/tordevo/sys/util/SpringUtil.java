/*
 * Holds the Spring application context, a version number and a database type in static fields, and
 * looks beans up through that context. setApplicationContext must run before any lookup, because
 * every bean method calls the stored context directly. The instance setters write the same static
 * state as the static ones, so a call on any instance changes the values every caller sees.
 */
package com.tordevo.sys.util;

import com.tordevo.sys.jni.AppConstJni;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class SpringUtil {

	private static ApplicationContext applicationContext;
	public static final int Version_25 = 25;
	public static final int Version_40 = 40;
	/**
	 * Starts at 25. getBean(Class) uses the direct typed lookup only when this equals 40.
	 */
	private static AtomicInteger Version = new AtomicInteger(Version_25);
	/**
	 * A shared buffer is used so setDbType can overwrite it in place: it is cleared and refilled,
	 * never replaced.
	 */
	private static StringBuffer DbType = new StringBuffer("mysql");

	public static void setApplicationContext(
			ApplicationContext applicationContext) throws BeansException {
		SpringUtil.applicationContext = applicationContext;

	}

	public void setVersion(int Version) {
		SpringUtil.Version.set(Version);
	}

	public void setDbType(String dbType) {
		SpringUtil.DbType.setLength(0);
		SpringUtil.DbType.append(dbType);
	}

	/**
	 * When true, this fetches the bean named dataSource as a c3p0 pool and sets its driver class,
	 * URL, user and password from AppConstJni by key. When false, the pool is left untouched. If
	 * setDriverClass throws a PropertyVetoException, the trace is printed and the later setters
	 * are skipped.
	 */
	public void setDbParaJni(boolean dbParaJni) {
		if (dbParaJni) {
			try {
				ComboPooledDataSource ds = getBean("dataSource", ComboPooledDataSource.class);
				ds.setDriverClass(AppConstJni.getString("driverClass"));
				ds.setJdbcUrl(AppConstJni.getString("jdbcUrl"));
				ds.setUser(AppConstJni.getString("username"));
				ds.setPassword(AppConstJni.getString("password"));
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getCurrentVersion() {
		return SpringUtil.Version.get();
	}

	public static void setCurrentVersion(int Version) {
		SpringUtil.Version.set(Version);
	}

	public static String getCurrentDbType() {
		return DbType.toString();
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}

	public static <T> T getBean(String name, Class<T> requiredType) {
		if (Version_40 == SpringUtil.Version.get()) {
			return applicationContext.getBean(name, requiredType);
		} else {
			return applicationContext.getBean(name, requiredType);
		}
	}

	/**
	 * At version 40 this asks the context for the single bean of the type. Otherwise it collects
	 * the names of beans of that type and returns the bean for the first name, so several matches
	 * give that first bean rather than an error. It returns null when ArrayUtil.isNull holds for
	 * the name array.
	 */
	public static <T> T getBean(Class<T> clz) {

		if (Version_40 == SpringUtil.Version.get()) {
			return applicationContext.getBean(clz);
		} else {

			String[] tempArr = applicationContext.getBeanNamesForType(clz);

			if (ArrayUtil.isNull(tempArr)) {
				return null;
			} else {
				return (T) applicationContext.getBean(tempArr[0]);
			}
		}
	}

	public static boolean containsBean(String name) {
		return applicationContext.containsBean(name);
	}

	public static boolean isSingleton(String name) {
		return applicationContext.isSingleton(name);
	}

	public static Class<?> getType(String name) {
		return applicationContext.getType(name);
	}
}
