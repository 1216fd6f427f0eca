package com.tordevo.sys.constance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordevo.TestDb;
import com.tordevo.sys.constance.entities.CfgAppConsts;
import com.tordevo.sys.util.MemcachedUtil;
import com.tordevo.sys.util.RedisUtil;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 缓存（memcached、redis、无）与mfsp.Cfg_App_Consts中的常量
 */
public class CfgAppConstsTest {

	/**
	 * All rows and cache keys use this app name, so the tests only touch their own data.
	 */
	private static final String APP = "it10";

	private JdbcTemplate jdbc;

	@Before
	public void rows() {
		jdbc = TestDb.jdbc();
		jdbc.update("delete from mfsp.Cfg_App_Consts where AppName = ?", APP);
		// Each row has four columns: app, name, value and a description.
		jdbc.update("insert into mfsp.Cfg_App_Consts values (?,?,?,?),(?,?,?,?)",
				APP, "num", "42", "整数", APP, "flag", "true", "布尔");
	}

	@After
	public void noCache() {
		jdbc.update("delete from mfsp.Cfg_App_Consts where AppName = ?", APP);
		load("cachedType", "none");
	}

	private static void load(String... kv) {
		Properties prop = new Properties();
		for (int i = 0; i < kv.length; i += 2) {
			prop.setProperty(kv[i], kv[i + 1]);
		}
		// Replaces the global config, so it affects every later cache call in the process.
		TordevoSysConfigConst.loadConfig(prop);
	}

	private void setNum(String value) {
		jdbc.update("update mfsp.Cfg_App_Consts set IndexValue = ? where AppName = ? and IndexName = 'num'", value, APP);
	}

	@Test
	public void memcached() {
		load("cachedType", "memcached", "memcachedServers", "127.0.0.1:11211");
		// The short expiry keeps the test key from lingering.
		MemcachedUtil.set("it10_k", "v1", 2);
		assertEquals("v1", MemcachedUtil.getString("it10_k"));
		assertTrue(MemcachedUtil.status(), MemcachedUtil.status().startsWith("{127.0.0.1:11211={"));

		CfgAppConsts.refreshValue(APP, "num");
		setNum("43");
		// Still 42, because getValue answers from the cache that refreshValue filled, not from the
		// table.
		assertEquals("42", CfgAppConsts.getValue(APP, "num"));
		CfgAppConsts.refreshValue(APP, "num");
		assertEquals("43", CfgAppConsts.getValue(APP, "num"));
		// Cache keys are CfgAppConsts__ plus the app, an underscore and the name, here
		// CfgAppConsts__it10_num. This line overwrites that key briefly so later runs reread the
		// table.
		MemcachedUtil.set("CfgAppConsts__" + APP + "_num", "", 1);
	}

	@Test
	public void redis() {
		load("cachedType", "redis", "redisServers", "127.0.0.1:7000");
		RedisUtil.setString("it10_k", "v1");
		assertEquals("v1", RedisUtil.getString("it10_k"));
		// remove answers how many keys it deleted.
		assertEquals(Long.valueOf(1), RedisUtil.remove("it10_k"));
		assertNull(RedisUtil.getString("it10_k"));

		CfgAppConsts.refreshValue(APP, "num");
		setNum("43");
		assertEquals("42", CfgAppConsts.getValue(APP, "num"));
		// Dropping the cache key makes the next getValue read the table and see 43.
		RedisUtil.remove("CfgAppConsts__" + APP + "_num");
		assertEquals("43", CfgAppConsts.getValue(APP, "num"));
		// 行删除后刷新：缓存""，与缺行时getValue一致
		jdbc.update("delete from mfsp.Cfg_App_Consts where AppName = ?", APP);
		CfgAppConsts.refreshValue(APP, "num");
		assertEquals("", CfgAppConsts.getValue(APP, "num"));
	}

	@Test
	public void noCacheReadsTable() {
		load("cachedType", "none");
		assertEquals("42", CfgAppConsts.getValue(APP, "num"));
		// Without a cache, a missing row reads as an empty string.
		assertEquals("", CfgAppConsts.getValue(APP, "missing"));
	}

	@Test
	public void applicationConst() throws Exception {
		// An anonymous subclass bound to it10.
		ApplicationConst consts = new ApplicationConst(APP) {
			private static final long serialVersionUID = 1L;
		};
		assertEquals(42, consts.getInteger("num"));
		assertEquals(42L, consts.getLong("num"));
		assertEquals(42.0, consts.getDouble("num"), 0);
		assertTrue(consts.getBoolean("flag"));
		// Unlike CfgAppConsts.getValue, a missing key here is null.
		assertNull(consts.getString("missing"));
		// Two keys, one for each row of the app.
		assertEquals(2, consts.getKeys().length);

		setNum("7");
		// reload rereads one key; a deleted row then reads as null.
		consts.reload("num");
		assertEquals(7, consts.getInteger("num"));
		jdbc.update("delete from mfsp.Cfg_App_Consts where AppName = ? and IndexName = 'flag'", APP);
		consts.reload("flag");
		assertNull(consts.getString("flag"));

		setNum("8");
		// Rereads every 200 ms in the background. waitFor allows each change up to 30 checks 50 ms
		// apart, about 1.5 s.
		consts.autoReload(200, TimeUnit.MILLISECONDS);
		waitFor(consts, 8);
		setNum("9");
		waitFor(consts, 9);
	}

	private static void waitFor(ApplicationConst consts, int num) throws InterruptedException {
		for (int i = 0; i < 30 && consts.getInteger("num") != num; i++) {
			Thread.sleep(50);
		}
		assertEquals(num, consts.getInteger("num"));
	}
}
