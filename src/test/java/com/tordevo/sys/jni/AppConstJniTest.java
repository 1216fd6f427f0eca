/*
 * Reads constants through the native AppConstJni lookup, then checks that SpringUtil.setDbParaJni
 * applies them to a c3p0 dataSource bean in a fresh Spring context and that the resulting pool
 * really connects to the test database.
 */
package com.tordevo.sys.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.tordevo.sys.util.SpringUtil;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** 本地库为stubs/native/javaappconst.c，常量由pom中surefire设置的环境变量TORDEVO_APPCONSTS给出 */
public class AppConstJniTest {

	@Test
	public void dbParaJniConfiguresTheC3p0DataSource() {
		assertEquals("tordevo", AppConstJni.getString("username"));
		assertNull(AppConstJni.getString("nokey"));
		// SpringUtil holds its context through static calls, so the previous one is saved here and
		// restored in finally to leave that shared state as it was.
		ApplicationContext saved = SpringUtil.getApplicationContext();
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBean("dataSource", ComboPooledDataSource.class);
		ctx.refresh();
		try {
			SpringUtil.setApplicationContext(ctx);
			// Runs only after the fresh context is installed, because the bean checked below is
			// read from that same context.
			new SpringUtil().setDbParaJni(true);
			ComboPooledDataSource ds = ctx.getBean("dataSource", ComboPooledDataSource.class);
			assertEquals("jdbc:mysql://127.0.0.1:3306/tordevo_test", ds.getJdbcUrl());
			// Asking the server for its current schema proves a live connection with the
			// configured settings, not just a stored URL property.
			assertEquals("tordevo_test", new JdbcTemplate(ds).queryForObject("select database()", String.class));
		} finally {
			ctx.close();
			SpringUtil.setApplicationContext(saved);
		}
	}
}
