/*
 * Holds the connection manager settings that HttpsUtil reads when it initializes. There are only
 * getters, so every instance carries the defaults written in the field initializers.
 */
package com.tordevo.sys.entities;

/**
 * httpclient连接管理器参数(HttpsUtil初始化时读取)
 */
public class HttpManagerParams {

	// 连接超时时间(ms)
	private int connectionTimeout = 30000;
	// 读数据超时时间(ms)
	private int soTimeout = 30000;
	// 过期连接检查
	private boolean staleCheckEnabled = true;
	/**
	 * true turns off Nagle's algorithm on the connections, so small writes are sent at once.
	 */
	private boolean tcpNoDelay = true;
	// 同一host最大连接数
	private int defaultMaxConnectionsPerHost = 20;
	// 所有host最大连接数
	private int maxTotalConnections = 200;

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public boolean getStaleCheckEnabled() {
		return staleCheckEnabled;
	}

	public boolean getTcpNoDelay() {
		return tcpNoDelay;
	}

	public int getDefaultMaxConnectionsPerHost() {
		return defaultMaxConnectionsPerHost;
	}

	public int getMaxTotalConnections() {
		return maxTotalConnections;
	}
}
