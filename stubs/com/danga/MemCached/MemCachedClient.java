/* Stand-in for the com.danga.MemCached library (not served by any registry): the few client
 * calls the project makes, handed on to the spymemcached client created by SockIOPool. */
package com.danga.MemCached;

import java.net.SocketAddress;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.spy.memcached.MemcachedClient;
import net.spy.memcached.OperationTimeoutException;

public class MemCachedClient {

	private final SockIOPool pool = SockIOPool.getInstance();

	public boolean set(String key, Object value) {
		return set(key, value, null);
	}

	// memcached reads an expiry up to 30 days as relative seconds and a bigger one as unix time,
	// so new Date(seconds * 1000L) means "in seconds" and a real date means "at that time"
	public boolean set(String key, Object value, Date expiry) {
		int exp = expiry == null ? 0 : (int) (expiry.getTime() / 1000L);
		MemcachedClient client = pool.client();
		try {
			Boolean done = client.set(key, exp, value).get();
			return done != null && done.booleanValue();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	// a server that does not answer in time counts as a cache miss
	public Object get(String key) {
		MemcachedClient client = pool.client();
		try {
			return client.get(key);
		} catch (OperationTimeoutException e) {
			return null;
		}
	}

	// server "host:port" (as configured) -> that server's stats
	public Map<String, Map<String, String>> stats() {
		Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<SocketAddress, Map<String, String>> entry : pool.client().getStats().entrySet()) {
			result.put(pool.serverName(entry.getKey()), entry.getValue());
		}
		return result;
	}
}
