/*
 * Lazily builds one shared Spring context that holds a DriverManagerDataSource for the local test
 * database, then sets up the ORM on it through Config. Every context() call reinstalls that
 * context in SpringUtil, so a test that switched to a child context can restore it. jdbc() wraps
 * the same data source in a JdbcTemplate.
 */
package com.tordevo;

import com.tordevo.plugin.spring.Config;
import com.tordevo.sys.util.SpringUtil;

import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 测试共用：本机MariaDB（scripts/servers.sh启动）上的Spring上下文，按LWebPluginStartConfig的方式注册ORM
 */
public class TestDb {

	public static final String URL = "jdbc:mysql://127.0.0.1:3306/tordevo_test?createDatabaseIfNotExist=true&useSSL=false&allowPublicKeyRetrieval=true";

	private static GenericApplicationContext context;

	/** 取共用上下文，并把它设为SpringUtil的当前上下文 */
	public static synchronized GenericApplicationContext context() {
		if (context == null) {
			context = new GenericApplicationContext();
			context.registerBean("dataSource", DriverManagerDataSource.class, () -> dataSource(URL));
			context.refresh();
			// Runs after refresh, so the named dataSource bean already exists when the ORM is set
			// up on it.
			new Config(context).create("dataSource");
		}
		SpringUtil.setApplicationContext(context);
		return context;
	}

	public static DriverManagerDataSource dataSource(String url) {
		DriverManagerDataSource ds = new DriverManagerDataSource(url, "tordevo", "tordevo");
		ds.setDriverClassName("com.mysql.cj.jdbc.Driver");
		return ds;
	}

	public static JdbcTemplate jdbc() {
		return new JdbcTemplate(context().getBean("dataSource", DriverManagerDataSource.class));
	}
}
