/*
 * Keeps one DataSource per thread in a static ThreadLocal; get returns null on a thread that never
 * called set.
 */
package com.tordevo.plugin.spring.threadlocal;

import javax.sql.DataSource;

public class DatasourceThreadLocal {

	private static final ThreadLocal<DataSource> DATASOURCE = new ThreadLocal<DataSource>();

	public static void set(DataSource datasource) {
		DATASOURCE.set(datasource);
	}

	public static DataSource get() {
		return DATASOURCE.get();
	}

}
