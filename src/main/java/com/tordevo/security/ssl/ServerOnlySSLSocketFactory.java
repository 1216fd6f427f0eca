/*
 * Provides TLS sockets to commons-httpclient 3.x through its SecureProtocolSocketFactory
 * interface, all taken from one SSLSocketFactory built in the constructor. The context gets no key
 * managers, the nested trust manager and the default random source. Three of the createSocket
 * overloads pass straight through to that factory. The overload that takes HttpConnectionParams
 * adds a connect step limited by the configured timeout.
 */
package com.tordevo.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * https单向认证socket工厂(httpclient 3.1):只认证服务端,不提供客户端证书.
 * 注意:服务端证书链一律接受(含自签名证书),不校验签发者和主机名.
 */
public class ServerOnlySSLSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Built once and shared by every socket this instance creates.
	 */
	private final SSLSocketFactory factory;

	public ServerOnlySSLSocketFactory() {
		try {
			// "TLS" lets the JRE's provider pick among the protocol versions it enables by
			// default.
			SSLContext context = SSLContext.getInstance("TLS");
			// 无KeyManager:不发送客户端证书
			context.init(null, new TrustManager[] { new ServerTrustManager() }, null);
			// Any failure in getInstance or init is rethrown as IllegalStateException, so a
			// constructed instance always has a factory.
			factory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("SSLContext初始化失败", e);
		}
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
		return factory.createSocket(host, port, localAddress, localPort);
	}

	/**
	 * 按HttpConnectionParams的连接超时建立连接,0表示不限时
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// httpclient passes its connection params here; a null is rejected before the timeout is
		// read.
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		// A timeout of 0 means no limit, so the plain four-argument overload is used.
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// An unconnected socket lets bind and connect run as separate steps, which is needed to
		// pass a timeout to connect.
		Socket socket = factory.createSocket();
		try {
			// A null localAddress with localPort 0 binds to any local address and a free port.
			socket.bind(new InetSocketAddress(localAddress, localPort));
			// The TLS handshake does not happen here; an SSLSocket starts it on the first read or
			// write, or on startHandshake.
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (SocketTimeoutException e) {
			// The half-open socket is closed before rethrowing, so a failed attempt does not leave
			// it open.
			socket.close();
			// Converted to ConnectTimeoutException, the type this interface declares, e.g.
			// "连接host:443超时(5000ms)".
			throw new ConnectTimeoutException("连接" + host + ":" + port + "超时(" + timeout + "ms)", e);
		} catch (IOException e) {
			socket.close();
			// Other I/O errors, such as a refused connection, are rethrown unchanged after the
			// close.
			throw e;
		}
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		// Wraps an existing connected socket in TLS; with autoClose true, closing the TLS socket
		// also closes the one underneath.
		return factory.createSocket(socket, host, port, autoClose);
	}

	/*
	 * 接受服务端证书链的信任管理器
	 */
	private static class ServerTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// An empty array names no issuers to the peer.
			return new X509Certificate[0];
		}
	}
}
