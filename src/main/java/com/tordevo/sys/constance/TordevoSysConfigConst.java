/*
 * Keeps process-wide base settings, the default encoding and the cache backend choice, in one
 * private static instance reached through static methods. Until loadConfig runs, the encoding is
 * UTF-8 and the cache type is none, so CfgAppConsts uses no cache. loadConfig overrides only the
 * keys that are present and starts the memcached or redis client for the chosen type.
 */
package com.tordevo.sys.constance;

import com.tordevo.sys.util.MemcachedUtil;
import com.tordevo.sys.util.PropUtil;
import com.tordevo.sys.util.RedisUtil;
import com.tordevo.sys.util.StringUtil;

import java.util.Properties;

/**
 * LOOCME系统基础配置加载
 * 
 */
public class TordevoSysConfigConst {
	
	/**
	 * 缓存类型：无
	 */
	private final static String CACHETYPE_NONE = "none";
	
	/**
	 * 缓存类型：memcached
	 */
	private final static String CACHETYPE_MEMCACHED = "memcached";
	
	/**
	 * 缓存类型：redis
	 */
	private final static String CACHETYPE_REDIS = "redis";

	/**
	 * 默认编码
	 */
	private String encoding = "UTF-8";

	/**
	 * 缓存类型 none:没有、memcached、redis
	 */
	private String cachedType = CACHETYPE_NONE;

	/**
	 * MEMCACHED缓存地址
	 */
	private String[] memcachedServers = null;

	/**
	 * REDIS主机字符串
	 */
	private String[] redisHosts = null;

	/**
	 * REDIS端口地址
	 */
	private int[] redisPorts = null;

	/**
	 * 构造方法
	 * 
	 */
	private TordevoSysConfigConst() {
	}

	/**
	 * 默认编码
	 * 
	 * @return
	 */
	public static String getEncoding() {
		return data.encoding;
	}

	/**
	 * 缓存是否是MEMCACHED
	 * 
	 * @return
	 */
	public static boolean isCacheMemcached() {
		// The comparison is exact and case-sensitive, so a value such as "Redis" matches neither
		// backend.
		return CACHETYPE_MEMCACHED.equals(data.cachedType);
	}

	/**
	 * 缓存是否是REDIS
	 * 
	 * @return
	 */
	public static boolean isCacheRedis() {
		return CACHETYPE_REDIS.equals(data.cachedType);
	}

	/**
	 * 全局数据源
	 */
	private static TordevoSysConfigConst data = new TordevoSysConfigConst();

	/**
	 * 读取配置
	 * 
	 * @param path
	 */
	public static void loadConfig(String path) {
		// The path is resolved into Properties by PropUtil, and the result goes to the overload
		// below.
		loadConfig(PropUtil.getPropFile(path));
	}

	/**
	 * 读取配置
	 * 
	 * @param prop
	 */
	public static void loadConfig(Properties prop) {
		// Absent keys leave the earlier or default value, so calling loadConfig again only
		// overrides what the new properties contain.
		if (prop.containsKey("encoding")) {
			data.encoding = PropUtil.getString(prop, "encoding");
		}

		if (prop.containsKey("cachedType")) {
			data.cachedType = PropUtil.getString(prop, "cachedType");
		}

		// The client starts only when the type matches and its server list key is present; if the
		// type is memcached but memcachedServers is absent, no client is started here.
		if (CACHETYPE_MEMCACHED.equals(data.cachedType)
				&& prop.containsKey("memcachedServers")) {
			data.memcachedServers = PropUtil.getString(prop, "memcachedServers")
					.split(",");
			MemcachedUtil.init(data.memcachedServers);
		} else if (CACHETYPE_REDIS.equals(data.cachedType)
				&& prop.containsKey("redisServers")) {
			// Entries are comma-separated "host:port" pairs; for example, "hostA:6379,hostB:6380"
			// gives hosts [hostA, hostB] and ports [6379, 6380].
			String[] servers = PropUtil.getString(prop, "redisServers").split(
					",");
			data.redisHosts = new String[servers.length];
			data.redisPorts = new int[servers.length];
			String[] tempArr = null;
			for (int i = 0; i < servers.length; i++) {
				tempArr = servers[i].split(":");
				// An entry that does not split into exactly two parts leaves a null host and port
				// 0 at its index, so both arrays keep one slot per entry.
				if (2 == tempArr.length) {
					data.redisHosts[i] = tempArr[0];
					data.redisPorts[i] = StringUtil.getInteger(tempArr[1]);
				}
			}

			RedisUtil.initDefaultClient(data.redisHosts, data.redisPorts);
		}
	}
}
