/*
 * Wraps one process-wide memcached pool and client held in static fields. init must run first: it
 * configures and starts the shared SockIOPool for the given servers and then creates the client
 * that every set, get and status call uses; before that the client field is null. getPoolinfo
 * reads settings back from the same pool.
 */
package com.tordevo.sys.util;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class MemcachedUtil {

	private static SockIOPool pool;

	private static MemCachedClient memCachedClient;

	public static void init(String[] servers) {

		pool = SockIOPool.getInstance();

		pool.setServers(servers);

		pool.setFailover(true);

		// 初始化连接池中的连接数
		pool.setInitConn(10);

		// 设置连接池的最小连接数
		pool.setMinConn(5);

		// 设置连接池的最大连接数
		pool.setMaxConn(250);

		// 设置连接池维护线程的睡眠时间(ms)
		pool.setMaintSleep(30);

		// 设置TCP是否使用Nagle算法
		pool.setNagle(false);

		// 设置套接字超时(ms)
		pool.setSocketTO(3000);

		// 设置使用连接前是否检查其可用
		pool.setAliveCheck(true);

		// 创建连接池
		pool.initialize();

		// Created after pool.initialize(); the no-argument client draws connections from the
		// default pool, the same one SockIOPool.getInstance() returned above.
		memCachedClient = new MemCachedClient();
	}

	public static void set(String key, Object value) {

		// Stores the value with no expiry argument.
		memCachedClient.set(key, value);
	}

	public static void set(String key, Object value, int seconds) {

		// seconds is widened to long before multiplying, so large values do not overflow int, e.g.
		// 3,000,000 becomes 3,000,000,000 ms.
		memCachedClient.set(key, value, new Date(seconds * 1000L));
	}

	public static Object get(String key) {

		return memCachedClient.get(key);
	}

	public static String getString(String key) {

		Object obj = get(key);

		// Null for a missing key, otherwise the cached object's toString.
		return obj == null ? null : obj.toString();
	}

	public static String getPoolinfo() {

		StringBuilder builder = new StringBuilder();

		builder.append(new StringBuilder("servers:").append(Arrays.toString(pool.getServers())).toString());

		builder.append("\n");

		builder.append(new StringBuilder("init connect:").append(pool.getInitConn()).toString());

		builder.append("\n");

		builder.append(new StringBuilder("max connect:").append(pool.getMaxConn()).toString());

		builder.append("\n");

		return builder.toString();
	}

	public static String status() {

		Map<String, Map<String, String>> state = memCachedClient.stats();

		// The stats map is keyed by server and then by stat name, and is returned as its
		// Map.toString text.
		return state.toString();
	}
}
