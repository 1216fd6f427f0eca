/* Stand-in for the com.danga.MemCached library (not served by any registry): holds the pool
 * settings the project sets and hands the actual work on to spymemcached (net.spy.memcached). */
package com.danga.MemCached;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

public class SockIOPool {

	private static final SockIOPool INSTANCE = new SockIOPool();

	private String[] servers;
	/**
	 * In this stub initConn, minConn, maxConn, maintSleep, failover and aliveCheck are only stored
	 * and never used by initialize(), whereas the library's pool opens and maintains its sockets
	 * by them.
	 */
	private int initConn;
	private int minConn;
	private int maxConn;
	private long maintSleep;
	private boolean nagle;
	private int socketTO;
	private boolean failover;
	private boolean aliveCheck;

	private volatile MemcachedClient client;
	// spymemcached's address of each server -> the "host:port" string it was configured with
	private volatile Map<SocketAddress, String> serverNames = new HashMap<SocketAddress, String>();

	private SockIOPool() {
	}

	public static SockIOPool getInstance() {
		return INSTANCE;
	}

	public void setServers(String[] servers) {
		this.servers = servers == null ? null : servers.clone();
	}

	public String[] getServers() {
		return servers == null ? null : servers.clone();
	}

	public void setInitConn(int initConn) {
		this.initConn = initConn;
	}

	public int getInitConn() {
		return initConn;
	}

	public void setMinConn(int minConn) {
		this.minConn = minConn;
	}

	public void setMaxConn(int maxConn) {
		this.maxConn = maxConn;
	}

	public int getMaxConn() {
		return maxConn;
	}

	public void setMaintSleep(long maintSleep) {
		this.maintSleep = maintSleep;
	}

	public void setNagle(boolean nagle) {
		this.nagle = nagle;
	}

	public void setSocketTO(int socketTO) {
		this.socketTO = socketTO;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	public void setAliveCheck(boolean aliveCheck) {
		this.aliveCheck = aliveCheck;
	}

	// creates the spymemcached client for the configured servers (replacing an earlier one)
	public synchronized void initialize() {
		if (servers == null || servers.length == 0) {
			throw new IllegalStateException("no memcached servers set");
		}
		StringBuilder joined = new StringBuilder();
		for (String server : servers) {
			joined.append(server.trim()).append(' ');
		}
		List<InetSocketAddress> addresses = AddrUtil.getAddresses(joined.toString().trim());
		Map<SocketAddress, String> names = new HashMap<SocketAddress, String>();
		for (int i = 0; i < addresses.size() && i < servers.length; i++) {
			names.put(addresses.get(i), servers[i].trim());
		}
		ConnectionFactoryBuilder builder = new ConnectionFactoryBuilder().setUseNagleAlgorithm(nagle);
		// socketTO sets spymemcached's operation timeout here, not a socket read timeout as in the
		// library.
		if (socketTO > 0) {
			builder.setOpTimeout(socketTO);
		}
		MemcachedClient created;
		try {
			created = new MemcachedClient(builder.build(), addresses);
		} catch (IOException e) {
			throw new IllegalStateException("can't create memcached client", e);
		}
		MemcachedClient old = client;
		serverNames = names;
		client = created;
		if (old != null) {
			old.shutdown();
		}
	}

	MemcachedClient client() {
		MemcachedClient c = client;
		if (c == null) {
			throw new IllegalStateException("SockIOPool not initialized");
		}
		return c;
	}

	// the "host:port" form of a server address, as configured when possible
	String serverName(SocketAddress address) {
		String name = serverNames.get(address);
		if (name != null) {
			return name;
		}
		if (address instanceof InetSocketAddress) {
			InetSocketAddress inet = (InetSocketAddress) address;
			return inet.getHostString() + ":" + inet.getPort();
		}
		String text = String.valueOf(address);
		return text.startsWith("/") ? text.substring(1) : text;
	}
}
